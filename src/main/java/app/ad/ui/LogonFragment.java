/*
 * Collects a login and password, sends them through ApiClient.login and, on success, stores the
 * user in UserSession and tells the host activity. The button calls submitLogin, and the reply
 * arrives in onApiResponse, which either loads the session and posts host.onLoggedIn or clears the
 * session and shows a failure toast. When the view is first built, a posted step raises the soft
 * keyboard on the login field. The view is built once and kept with the retained instance.
 */
package app.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.EvleZa.ADMonitor.R;

import app.ad.model.UserSession;
import activity.HostActivity;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;
import util.ToastHelper;

public class LogonFragment extends BaseFragment {

    private EditText loginField;
    private EditText passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setRetainInstance(true);
            setHasOptionsMenu(true);

            // The title is set on every call, before the cached-view check, so it is restored when
            // the view is reused.
            host = (HostActivity) getActivity();
            host.setTitle(getString(R.string._idc_logon_title));

            if(rootView != null) {
                return rootView;
            }
            rootView = inflater.inflate(R.layout.lay_fragment_logon, container, false);

            loginField = rootView.findViewById(R.id._idc_logon_login);
            passwordField = rootView.findViewById(R.id._idc_logon_password);

            Button logonButton = rootView.findViewById(R.id._idc_logon_button_logon);
            logonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitLogin();
                }
            });

            // Posted to run later on the UI thread, once the view is in its window, so loginField
            // has a window token for the keyboard.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is shown when the configuration reports a hardware keyboard.
                    if(getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) { return; }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(loginField.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                    loginField.requestFocus();
                }
            });

            return rootView;
        } catch (Exception e) {
            Logger.error("Error loading logon fragment " + e.getMessage());
        }

        return null;
    }

    private void submitLogin() {
        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();

        // If either field is empty, no request is sent and no message is shown.
        if (login.isEmpty() || password.isEmpty()) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the request goes out.
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Request type 1 is the only type onApiResponse acts on.
        ApiClient.login(this, 1, login, password);
    }

    @Override
    public void onApiResponse(ApiResponse response) {
        super.onApiResponse(response);
        // Any failed response clears the user from UserSession and shows the authentication
        // failure message.
        if(response.errorCode == 0 || response.json == null) {
            UserSession.clearUser();
            ToastHelper.show(getString(R.string._idc_auth_fail));
            return;
        }

        if(response.type != 1) { return; }
        try {
            // An exception here is handled like a failed reply: the session is cleared and the
            // failure toast is shown.
            UserSession.loadUser(response.json);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // host.onLoggedIn runs on the UI thread through the posted runnable.
                    host.onLoggedIn();
                }
            });
        }
        catch (Exception e) {
            UserSession.clearUser();
            ToastHelper.show(getString(R.string._idc_auth_fail));
            Logger.error("Error logging in " + e.getMessage());
        }
    }
}
