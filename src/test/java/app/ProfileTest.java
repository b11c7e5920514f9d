package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.EvleZa.ADMonitor.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ad.model.UserSession;
import app.ad.ui.HomeFragment;
import app.ad.ui.HtmlFragment;
import app.ad.ui.LogonFragment;
import app.ad.ui.ProfileFragment;
import app.ad.ui.SearchFragment;

/** The profile, logon, logout, the html pages, about and the links. */
public class ProfileTest extends AppTest {
    private void openProfile() {
        dock(R.id._idc_dock_profile);
        waitScreen(ProfileFragment.class);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types into a field as a user does, tapping it first; the host's part: Robolectric's
     * activity tracks its focus only when told. */
    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    private void logon(String login, String password) {
        type(R.id._idc_logon_login, login);
        type(R.id._idc_logon_password, password);
        click(R.id._idc_logon_button_logon);
    }

    @Test
    public void guestSeesTheLogonButtonAndAUserTheLogout() {
        launch();
        openProfile();
        assertEquals("Profile", title());
        assertTrue(shown(R.id._idc_profile_button_logon));
        assertTrue(shown(R.id._idc_profile_comment));
        assertFalse(shown(R.id._idc_profile_logout));
        assertFalse(shown(R.id._idc_profile_user_layout));
        assertTrue(shown(R.id._idc_profile_about));
    }

    @Test
    public void goodLogonStoresTheSessionAndShowsHome() {
        launch();
        openProfile();
        click(R.id._idc_profile_button_logon);
        waitScreen(LogonFragment.class);
        assertEquals("Logon", title());
        logon("demo", "demo123");
        waitScreen(HomeFragment.class);
        assertEquals("You are logged on", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(7, prefs.getInt("_pr_user_id", 0));
        assertEquals(DEMO_DIGEST, prefs.getString("_pr_encrypted_password", ""));

        openProfile();
        assertEquals("demo", text(R.id._idc_profile_login));
        assertTrue(shown(R.id._idc_profile_logout));
        assertFalse(shown(R.id._idc_profile_button_logon));
    }

    @Test
    public void emptyFieldSendsNothingAndAWrongPasswordIsRefused() throws Exception {
        launch();
        openProfile();
        click(R.id._idc_profile_button_logon);
        waitScreen(LogonFragment.class);
        long asked = requests("login");
        logon("demo", "");
        Thread.sleep(300);
        assertEquals(asked, requests("login"));

        logon("demo", "wrong");
        waitFor("toast", () -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
        assertTrue(screen() instanceof LogonFragment);
    }

    @Test
    public void logoutClearsAndSavesTheSession() {
        launchAsUser();
        openProfile();
        click(R.id._idc_profile_logout);
        waitScreen(HomeFragment.class);
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("_pr_user_id", -1));
    }

    @Test
    public void contactsPriceListAndAboutOpenFromTheProfile() {
        launch();
        openProfile();
        click(R.id._idc_profile_contacts);
        waitFor("contacts", () -> shown(R.id._idc_html_web_view));
        assertEquals("Contacts", title());
        assertTrue(html(R.id._idc_html_web_view).contains("Phone"));
        back();
        click(R.id._idc_profile_pricelist);
        waitFor("price list", () -> shown(R.id._idc_html_web_view) && html(R.id._idc_html_web_view).contains("Monthly report"));
        assertEquals("Price list", title());
        back();
        click(R.id._idc_profile_about);
        waitScreen(SearchFragment.class);
        assertEquals("About", title());
        assertEquals(R.id._idc_dock_profile, selectedDock());
    }

    @Test
    public void ownSiteLinksStayInTheViewAndOthersOpenOutside() {
        launch();
        waitFor("home", () -> shown(R.id._idc_home_web_view));
        WebView view = activity.findViewById(R.id._idc_home_web_view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://news.portal.sample-site.example/a")));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://portal.sample-site.example/news"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://www.example.org/")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.org/", intent.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@sample-site.example"));
        assertEquals("mailto:info@sample-site.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // A link that no installed app handles opens nothing
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, request("tel:+78430000000")));
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+78430000000"));
    }

    /** A tapped link as the web view hands it over: only its address is read. */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
