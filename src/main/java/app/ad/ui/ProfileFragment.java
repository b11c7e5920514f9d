/*
 * Shows the profile screen. When a user is logged in it shows their login and a logout row;
 * otherwise it shows a logon button and a comment. refreshAuthViews reads UserSession to pick
 * which of these are visible, and it runs both when the view is first built and each time the
 * cached view is returned. The remaining rows only call a host activity method to open contacts,
 * the price list, about or logon. The fragment instance is retained across configuration changes.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.EvleZa.ADMonitor.R;

import app.ad.model.UserSession;
import activity.HostActivity;
import util.Logger;

public class ProfileFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setRetainInstance(true);
            setHasOptionsMenu(true);

            host = (HostActivity) getActivity();
            host.setTitle(getString(R.string._idc_profile));

            if(rootView != null) {
                // The reused view is refreshed because a login or logout may have happened while
                // another screen was shown.
                refreshAuthViews();
                return rootView;
            }
            rootView = inflater.inflate(R.layout.lay_fragment_profile, container, false);

            RelativeLayout logoutLayout = rootView.findViewById(R.id._idc_profile_logout);
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The session is cleared before host.onLogout is called.
                    UserSession.clearUser();
                    host.onLogout();
                }
            });

            // refreshAuthViews looks up this same button again and controls its visibility.
            Button logonButton = rootView.findViewById(R.id._idc_profile_button_logon);
            logonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.openLogon();
                }
            });

            refreshAuthViews();

            RelativeLayout contactsLayout = rootView.findViewById(R.id._idc_profile_contacts);
            contactsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.openContacts();
                }
            });


            RelativeLayout pricelistLayout = rootView.findViewById(R.id._idc_profile_pricelist);
            pricelistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.openPricelist();
                }
            });

            RelativeLayout aboutLayout = rootView.findViewById(R.id._idc_profile_about);
            aboutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.openAbout();
                }
            });

            return rootView;
        } catch (Exception e) {
            Logger.error("Error loading profile fragment " + e.getMessage());
        }

        return null;
    }

    /**
     * Toggles two groups: when logged in, it shows the user and logout layouts with the login name
     * and hides the logon button and comment; otherwise it does the reverse. Each call looks the
     * views up in rootView, so the view must already be built.
     */
    private void refreshAuthViews() {
        Button logonButton = rootView.findViewById(R.id._idc_profile_button_logon);
        TextView comment = rootView.findViewById(R.id._idc_profile_comment);
        View userLayout = rootView.findViewById(R.id._idc_profile_user_layout);
        // This id differs from the clickable logout row set up in onCreateView; only this view has
        // its visibility changed here.
        View logoutLayout = rootView.findViewById(R.id._idc_profile_logout_layout);
        if(UserSession.isLoggedIn()) {
            logonButton.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
            logoutLayout. setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.VISIBLE);
            TextView login = rootView.findViewById(R.id._idc_profile_login);
            // The name is read from UserSession.login each time the views are refreshed.
            login.setText(UserSession.login);
        }
        else {
            logonButton.setVisibility(View.VISIBLE);
            comment.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            logoutLayout. setVisibility(View.GONE);
        }
    }
}
