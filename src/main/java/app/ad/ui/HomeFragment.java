/*
 * Shows the home screen, made of three counters and an HTML block, from a single home page
 * request. onCreateView sets up the WebView and calls loadHomePage, and onApiResponse passes a
 * type 1 response to parseHomePage, which builds a HomePage from the "homepage" object and posts
 * the UI update. That update fills the counters, swaps the loading indicator for the WebView and
 * calls showHomeHtml. The view and title are built once and reused on later calls.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;

import com.EvleZa.ADMonitor.R;

import app.ad.model.HomePage;
import activity.HostActivity;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;

public class HomeFragment extends BaseFragment {
    private HomePage homePage;
    private WebView webView;
    /**
     * Kept so the title can be set again when the cached view is returned.
     */
    private String title;

    private View loadingIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setHasOptionsMenu(true);
            host = (HostActivity) getActivity();

            // A view that was already built is returned as it is, and no new request is sent.
            if (rootView != null) {
                host.setTitle(title);
                return rootView;
            }

            rootView = inflater.inflate(R.layout.lay_fragment_home, container, false);

            title = getString(R.string._idc_app_name);
            host.setTitle(title);

            loadingIndicator = rootView.findViewById(R.id._idc_home_loading_indicator);

            webView = rootView.findViewById(R.id._idc_home_web_view);
            // Link clicks go through UrlOverrideClient, which decides whether a URL stays in this
            // WebView.
            webView.setWebViewClient(new UrlOverrideClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            loadHomePage();
            return rootView;
        } catch (Exception e) {
            Logger.error("Error loading main fragment " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    private void loadHomePage() {
        // Type 1 is the value that onApiResponse checks before parsing.
        ApiClient.getHomePage(this, 1);
    }

    @Override
    public void onApiResponse(ApiResponse response) {
        super.onApiResponse(response);
        // A failed response is ignored, so the loading indicator stays visible and the WebView
        // stays as it was.
        if(response.errorCode == 0 || response.json == null) { return; }
        if(response.type == 1) {
            parseHomePage(response);
        }
    }

    private void parseHomePage(ApiResponse response) {
        try {
            // getJSONObject throws when "homepage" is missing; the catch then runs and no UI
            // update is posted.
            JSONObject homepage = response.json.getJSONObject("homepage");
            homePage = new HomePage(homepage);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs, so if a later failed parse has set
                    // it to null, the counters are skipped.
                    if(homePage != null) {
                        TextView cntAds = rootView.findViewById(R.id._idc_home_stat_cnt_ads);
                        cntAds.setText(String.valueOf(homePage.cntAds));

                        TextView cntChannels = rootView.findViewById(R.id._idc_home_stat_cnt_channels);
                        cntChannels.setText(String.valueOf(homePage.cntChannels));

                        TextView cntRadios = rootView.findViewById(R.id._idc_home_stat_cnt_radio_stations);
                        cntRadios.setText(String.valueOf(homePage.cntRadioStations));
                    }

                    // The indicator is hidden and the WebView shown even when homePage is null;
                    // showHomeHtml then loads nothing.
                    loadingIndicator.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    showHomeHtml();
                }
            });
        }
        catch (Exception e) {
            Logger.error("Error parsing home page info " + e.getMessage());
            // Cleared so that showHomeHtml and the posted update treat the page as absent.
            homePage = null;
        }
    }

    private void showHomeHtml() {
        if(homePage == null) { return; }
        // The HTML string is loaded directly as UTF-8 text, with no base URL.
        webView.loadData(homePage.html, "text/html; charset=utf-8", "UTF-8");
    }
}
