package app.ad.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Pages of the app's own site stay in the WebView, all other links open in an external viewer
public class UrlOverrideClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String host = uri.getHost();
        // The match is a host suffix, so subdomains also stay in the WebView. A URL without a
        // host, such as mailto:, goes to an external viewer.
        if (host != null && host.endsWith("portal.sample-site.example")) {
            return false;
        }

        // Returning true tells the WebView not to load the URL itself. A link that no installed
        // app handles, such as tel: without a dialer, is not opened.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri =  Uri.parse(url);
        String host = uri.getHost();
        if (host != null && host.endsWith("portal.sample-site.example")) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }
}
