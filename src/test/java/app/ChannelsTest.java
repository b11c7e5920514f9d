package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.EvleZa.ADMonitor.R;

import org.junit.Test;

import app.ad.ui.AdFragment;
import app.ad.ui.AdsFragment;
import app.ad.ui.ChannelsFragment;
import app.ad.ui.ProfileFragment;

/** The cities, the channels of a city and the ads of a channel. */
public class ChannelsTest extends AppTest {
    private static final int CITIES = R.id._idc_cities_scroll;
    private static final int CHANNELS = R.id._idc_channels_scroll;
    private static final int ADS = R.id._idc_ads_scroll;

    /** Scrolls the list to its end while the server is down, then again once it is back. */
    private void failPageThenScrollAgain(int listId) throws Exception {
        stopServer();
        scrollToEnd(listId);
        Thread.sleep(300);
        idle();
        startServer();
        list(listId).scrollBy(0, -100);
        scrollToEnd(listId);
    }

    @Test
    public void citiesPageToTheLastPageAndNoFurther() throws Exception {
        launch();
        dock(R.id._idc_dock_channels);
        waitRows(CITIES, 10);
        assertEquals("Cities", title());
        assertEquals("Kazan", rowText(CITIES, 0, R.id._idc_row_cities_name));
        assertEquals("Channels: 12", rowText(CITIES, 0, R.id._idc_row_cities_count));
        // A page that failed is asked again on the next scroll to the end
        failPageThenScrollAgain(CITIES);
        waitRows(CITIES, 13);
        long asked = requests("cities");
        list(CITIES).scrollBy(0, -100);
        scrollToEnd(CITIES);
        Thread.sleep(300);
        assertEquals(asked, requests("cities"));

        // A guest who opens a city gets the profile
        tapRow(CITIES, 0);
        waitScreen(ProfileFragment.class);
    }

    @Test
    public void channelsPageAndOnlyActiveChannelsWithAdsOpenTheirAds() throws Exception {
        launchAsUser();
        dock(R.id._idc_dock_channels);
        waitRows(CITIES, 10);
        tapRow(CITIES, 0);
        waitScreen(ChannelsFragment.class);
        assertEquals("Kazan", text(R.id._idc_channels_city_title));
        waitRows(CHANNELS, 10);
        assertEquals("Ads: 13 direct, 3 sponsored", rowText(CHANNELS, 0, R.id._idc_row_channels_count));
        scrollToEnd(CHANNELS);
        waitRows(CHANNELS, 12);
        tapRow(CHANNELS, 11);
        tapRow(CHANNELS, 10);
        assertTrue(screen() instanceof ChannelsFragment);

        tapRow(CHANNELS, 0);
        waitScreen(AdsFragment.class);
        waitFor("header", () -> "Kazan FM".equals(text(R.id._idc_ads_parent_title)));
        assertEquals("Kazan", text(R.id._idc_ads_city_name));
        waitRows(ADS, 10);
        failPageThenScrollAgain(ADS);
        waitRows(ADS, 13);
        tapRow(ADS, 12);
        waitScreen(AdFragment.class);
        waitFor("ad", () -> "Food fair".equals(text(R.id._idc_ad_title)));
    }
}
