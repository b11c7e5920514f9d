/*
 * Shows one HTML page chosen by the ARG_TYPE argument: 1 asks ApiClient for the contacts page and
 * 2 for the price list, each with its own title. onApiResponse reads the "html" string and posts
 * an update that hides the loading indicator, shows the WebView and calls loadHtml. The fragment
 * instance is retained across configuration changes, and its view is built once.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.EvleZa.ADMonitor.R;

import activity.HostActivity;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;

public class HtmlFragment extends BaseFragment {
    /**
     * Bundle key for the int that selects the page. Any value other than 1 or 2 sets no title and
     * sends no request.
     */
    public static String ARG_TYPE = "_p_type";

    private WebView webView;

    private View loadingIndicator;

    private String html;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setRetainInstance(true);
            setHasOptionsMenu(true);
            host = (HostActivity) getActivity();

            if(rootView != null) {
                host.setTitle(title);
                return rootView;
            }

            rootView = inflater.inflate(R.layout.lay_fragment_html, container, false);
            loadingIndicator = rootView.findViewById(R.id._idc_html_loading_indicator);

            webView = rootView.findViewById(R.id._idc_html_web_view);
            webView.setWebViewClient(new UrlOverrideClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // If no arguments were set, getArguments() returns null, getInt throws, and the catch
            // below returns null.
            int type = getArguments().getInt(ARG_TYPE);
            if(type == 1) {
                title = getString(R.string._idc_contacts);
                // The type is also sent as the request type, so replies carry type 1 or 2;
                // onApiResponse does not check it.
                ApiClient.getContacts(this, type);
            }
            else if(type == 2) {
                title = getString(R.string._idc_pricelist);
                ApiClient.getPricelist(this, type);
            }

            host.setTitle(title);
            return rootView;
        } catch (Exception e) {
            Logger.error("Error loading html fragment " + e.getMessage());
        }

        return null;
    }

    @Override
    public void onApiResponse(ApiResponse response) {
        super.onApiResponse(response);
        if(response.errorCode == 0 || response.json == null) { return; }

        try {
            html = response.json.getString("html");
        } catch (Exception e) {
            // A missing or unreadable "html" value leaves html empty, and the posted update still
            // hides the indicator and shows the WebView.
            html = "";
            Logger.error("Error parsing html " + e.getMessage());
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                loadHtml();
            }
        });
    }

    private void loadHtml() {
        if(html == "") { return; }
        webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
    }
}
