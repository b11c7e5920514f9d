package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.EvleZa.ADMonitor.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import app.ad.model.UserSession;
import app.ad.ui.CategoriesFragment;
import app.ad.ui.CitiesFragment;
import app.ad.ui.HomeFragment;
import app.ad.ui.ProfileFragment;

/** The start, the auto-login, the dock and back. */
public class StartTest extends AppTest {
    @Test
    public void homeShowsTheCountersAndHtml() {
        launch();
        waitFor("home", () -> shown(R.id._idc_home_web_view));
        assertEquals("AD Monitor", title());
        assertEquals(4, ((BottomNavigationView) activity.findViewById(R.id._idc_dock)).getMenu().size());
        assertEquals(R.id._idc_dock_home, selectedDock());
        assertEquals("24", text(R.id._idc_home_stat_cnt_ads));
        assertEquals("27", text(R.id._idc_home_stat_cnt_channels));
        assertEquals("16", text(R.id._idc_home_stat_cnt_radio_stations));
        String html = html(R.id._idc_home_web_view);
        assertTrue(html, html.contains("portal.sample-site.example/news"));
    }

    @Test
    public void storedUserIsLoggedInAgain() {
        launchAsUser();
        assertEquals("demo", UserSession.login);
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void refusedStoredUserIsCleared() {
        store(7, "not-the-digest");
        launch();
        waitScreen(HomeFragment.class);
        assertFalse(UserSession.isLoggedIn());
        assertEquals("", UserSession.encryptedPassword);
        // Only the session in memory is cleared: the preferences keep the user until saved
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(activity).getInt("_pr_user_id", 0));
    }

    @Test
    public void storedUserSeesHomeWhenTheServerIsDown() throws Exception {
        stopServer();
        store(7, DEMO_DIGEST);
        launch();
        waitScreen(HomeFragment.class);
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void dockOpensEachScreenAndBackFollowsTheShownScreen() {
        launch();
        waitScreen(HomeFragment.class);
        dock(R.id._idc_dock_catalog);
        waitScreen(CategoriesFragment.class);
        dock(R.id._idc_dock_channels);
        waitScreen(CitiesFragment.class);
        assertEquals(R.id._idc_dock_channels, selectedDock());

        back();
        waitScreen(CategoriesFragment.class);
        assertEquals(R.id._idc_dock_catalog, selectedDock());
        // The dock follows the catalog, so a tap on channels opens the cities again
        dock(R.id._idc_dock_channels);
        waitScreen(CitiesFragment.class);

        dock(R.id._idc_dock_profile);
        waitScreen(ProfileFragment.class);
        assertEquals("Profile", title());
        arrow();
        waitScreen(CitiesFragment.class);
        assertEquals(R.id._idc_dock_channels, selectedDock());
        back();
        back();
        waitScreen(HomeFragment.class);
        assertEquals(R.id._idc_dock_home, selectedDock());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    /** Taps the toolbar's arrow. */
    private void arrow() {
        Toolbar toolbar = activity.findViewById(R.id._idc_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }
}
