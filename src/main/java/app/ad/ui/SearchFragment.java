/*
 * Shows the about screen. It sets the toolbar title through the host, inflates its layout only
 * once, and returns that same view on later visits.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.EvleZa.ADMonitor.R;

import activity.HostActivity;

/**
 * Screen 8, opened by the profile's "about" row: the text about the app.
 */
public class SearchFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host = (HostActivity) getActivity();
        host.setTitle(getString(R.string._idc_about));

        // Reusing rootView keeps the view when the user comes back to this screen, while the host
        // and the title are still set on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lay_fragment_search, container, false);
        }
        return rootView;
    }
}
