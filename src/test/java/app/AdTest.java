/*
 * Tests the ad screen end to end against the local API replacement. A logged-in user taps through
 * cities, channels and ads to reach an ad. The test then checks the ad's fields, the rows that
 * open other lists, how a top-level category is shown, and the media player's controls and
 * lifecycle. Robolectric's shadow media player replaces the device player: fixed durations are
 * registered before each test, and the created player is captured so its state can be checked.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.EvleZa.ADMonitor.R;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import app.ad.ui.AdFragment;
import app.ad.ui.AdsFragment;
import app.ad.ui.SubcategoriesFragment;

/** One ad with its rows, and its media player. */
public class AdTest extends AppTest {
    /**
     * Set by the create listener each time the screen makes a MediaPlayer, so it always refers to
     * the most recent player.
     */
    private ShadowMediaPlayer player;

    @Before
    public void media() {
        // The device's part: the media of ads 1 and 5 last 200 s, and the player is watched
        for (String file : new String[] {"ad1.mp3", "ad5.mp4"}) {
            // These URIs have to match the data source the app gives its player, or the shadow
            // finds no media info for it.
            Uri uri = Uri.parse("http://127.0.0.1:" + PORT + "/media/" + file);
            // MediaInfo(200000, 0) means a duration of 200,000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    /** Opens the ad in this row of the channel "Kazan FM", as a user taps to it. */
    private void openAd(int row) {
        launchAsUser();
        dock(R.id._idc_dock_channels);
        // Each list's first page holds 10 rows, so waiting for 10 makes sure the page has arrived
        // before a row is tapped.
        waitRows(R.id._idc_cities_scroll, 10);
        tapRow(R.id._idc_cities_scroll, 0);
        waitRows(R.id._idc_channels_scroll, 10);
        tapRow(R.id._idc_channels_scroll, 0);
        waitRows(R.id._idc_ads_scroll, 10);
        // Rows 10 to 12 are on the second page, which loads only after a scroll. This channel has
        // 13 ads in all, so the second wait is for 13 rows.
        if (row >= 10) {
            scrollToEnd(R.id._idc_ads_scroll);
            waitRows(R.id._idc_ads_scroll, 13);
        }
        tapRow(R.id._idc_ads_scroll, row);
        waitScreen(AdFragment.class);
        // The loading indicator must be gone as well as the title shown, or the fields could still
        // be unfilled when they are read.
        waitFor("ad", () -> shown(R.id._idc_ad_title) && !shown(R.id._idc_ad_loading_indicator));
    }

    private TextView rowView(int layoutId, int index, int textId) {
        // These rows are children of a plain LinearLayout, not a RecyclerView, so they are reached
        // by child index.
        return ((LinearLayout) activity.findViewById(layoutId)).getChildAt(index).findViewById(textId);
    }

    /** Taps a row of the ad, checks the ads it opens by their header, and comes back. */
    private void tapAndReturn(TextView row, String header) {
        row.performClick();
        waitScreen(AdsFragment.class);
        // waitScreen does not wait for the header text, so the header is polled until it matches.
        waitFor(header, () -> header.equals(text(R.id._idc_ads_parent_title)));
        back();
        waitScreen(AdFragment.class);
    }

    @Test
    public void adShowsItsFieldsAndRowsThatOpenTheirLists() {
        openAd(0);
        assertEquals("Ad", title());
        assertEquals("Fresh milk", text(R.id._idc_ad_title));
        assertEquals("spot", text(R.id._idc_ad_type_content));
        assertEquals("40", text(R.id._idc_ad_rotations));
        assertEquals("2", text(R.id._idc_ad_channels));
        assertEquals("1200", text(R.id._idc_ad_seconds));
        assertEquals("2026-03-01 08:00", text(R.id._idc_ad_start_time));
        assertEquals("00:30", text(R.id._idc_ad_duration));
        assertFalse(shown(R.id._idc_audio_player_video));
        // The ad runs on two channels, which matches the "2" shown above. Row 0 is in Kazan and
        // has 13 direct ads.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id._idc_ad_channels_layout)).getChildCount());
        assertEquals("(Kazan)", rowView(R.id._idc_ad_channels_layout, 0, R.id._idc_row_ad_channel_city).getText());
        assertEquals("13", rowView(R.id._idc_ad_channels_layout, 0, R.id._idc_row_ad_channel_ads_direct).getText());

        TextView parent = rowView(R.id._idc_ad_categories_layout, 0, R.id._idc_row_ad_category_parent);
        assertEquals("Dairy", parent.getText());
        // The parent name is its own tap target. It opens that parent's subcategories, while the
        // category itself opens its ads, as the tapAndReturn call below checks.
        parent.performClick();
        waitScreen(SubcategoriesFragment.class);
        assertEquals("Dairy", text(R.id._idc_subcategories_parent_title));
        back();
        waitScreen(AdFragment.class);
        tapAndReturn(rowView(R.id._idc_ad_categories_layout, 0, R.id._idc_row_ad_category), "Dairy / Milk");
        tapAndReturn(rowView(R.id._idc_ad_advertisers_layout, 0, R.id._idc_row_ad_advertiser), "Volga Foods Ltd");
        tapAndReturn(rowView(R.id._idc_ad_brands_layout, 0, R.id._idc_row_ad_brand), "Green Meadow");
        tapAndReturn(rowView(R.id._idc_ad_channels_layout, 1, R.id._idc_row_ad_channel_name), "Kazan TV");
    }

    @Test
    public void topCategoryShowsNoParent() {
        openAd(12);
        assertEquals("Food fair", text(R.id._idc_ad_title));
        // For a category with no parent, both the parent name and the delimiter are hidden, and
        // only the category is left.
        assertEquals(View.GONE, rowView(R.id._idc_ad_categories_layout, 0, R.id._idc_row_ad_category_parent).getVisibility());
        assertEquals(View.GONE, rowView(R.id._idc_ad_categories_layout, 0, R.id._idc_row_ad_category_delimiter).getVisibility());
        assertEquals("Food", rowView(R.id._idc_ad_categories_layout, 0, R.id._idc_row_ad_category).getText());
    }

    @Test
    public void playerPlaysPausesSeeksStopsAndIsResetOnLeaving() throws Exception {
        // Records the threads that exist before the ad opens, so the timer started by the ad
        // screen can be told apart from them.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        openAd(4);
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)).toList();
        // Opening the ad must start exactly one new timer thread, whose name begins with "Timer-".
        assertEquals(1, timers.size());
        assertTrue(shown(R.id._idc_audio_player_video));
        ImageButton play = activity.findViewById(R.id._idc_audio_player_button_play_pause);
        ImageButton stop = activity.findViewById(R.id._idc_audio_player_button_stop);
        SeekBar bar = activity.findViewById(R.id._idc_audio_player_progress_indicator);
        // On a fresh player the stop button starts out disabled.
        assertFalse(stop.isEnabled());

        play.performClick();
        // Idles the main looper so that the queued start work runs before the state is read.
        idle();
        assertEquals(State.STARTED, player.getState());
        // The button's icon switches to pause while playing and back to play when paused. Its
        // resource id is read through the drawable's shadow.
        assertEquals(R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(State.PAUSED, player.getState());
        assertEquals(R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // 125400 ms is 2 min 5.4 s, so the time reads 02:05 while the thumb is held, before any
        // seek.
        bar.setProgress(125400);
        assertEquals("02:05", text(R.id._idc_audio_player_time));
        drag.onStopTrackingTouch(bar);
        idle();
        // The player only moves to the dragged position once the drag ends.
        assertEquals(125400, player.getCurrentPositionRaw());

        play.performClick();
        // Stopping from the playing state resets the time to 00:00 and the bar to 0.
        stop.performClick();
        assertEquals(State.STOPPED, player.getState());
        assertEquals("00:00", text(R.id._idc_audio_player_time));
        assertEquals(0, bar.getProgress());

        // After a drag on the stopped player, the bar and the time follow the play
        drag.onStartTrackingTouch(bar);
        // After a drag to 30 s on the stopped player and then play, playback should start from
        // there and move on, so the wait is for the progress to leave 30000.
        bar.setProgress(30000);
        drag.onStopTrackingTouch(bar);
        play.performClick();
        waitFor("the bar to follow the play", () -> bar.getProgress() != 30000);
        int shown = bar.getProgress();
        // The time text has to match the bar. For example, a progress of 31500 gives 31500 / 60000
        // = 0 minutes and 31500 / 1000 % 60 = 31 seconds, shown as 00:31.
        assertEquals(String.format("%02d:%02d", shown / 60000, shown / 1000 % 60), text(R.id._idc_audio_player_time));
        // Pausing the activity puts the player in IDLE. Resuming gives it its data source again
        // (INITIALIZED), so play works afterwards.
        controller.pause();
        assertEquals(State.IDLE, player.getState());
        controller.resume();
        assertEquals(State.INITIALIZED, player.getState());
        play.performClick();
        assertEquals(State.STARTED, player.getState());

        // Leaving the ad ends its player's timer
        back();
        waitScreen(AdsFragment.class);
        // Waits up to 5 s for the timer thread to end once the ad screen has been left.
        timers.get(0).join(5000);
        assertFalse(timers.get(0).isAlive());
    }
}
