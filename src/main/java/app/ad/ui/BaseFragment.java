package app.ad.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import activity.HostActivity;
import api.ApiCallback;
import api.ApiResponse;
import util.Logger;

/**
 * The base of every screen: keeps its inflated view between visits and the activity that hosts it,
 * and logs a request that failed.
 */
public class BaseFragment extends Fragment implements ApiCallback {
    protected View rootView;
    protected HostActivity host;

    @Override
    public void onApiResponse(ApiResponse response) {
        if (response.errorCode == 0) {
            Logger.error("Request " + response.type + " failed, HTTP " + response.httpCode);
        }
    }
}
