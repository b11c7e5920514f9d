package app;

import static org.junit.Assert.assertEquals;

import com.EvleZa.ADMonitor.R;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void homeShowsTheCounters() {
        launch();
        waitFor("home counters", () -> shown(R.id._idc_home_web_view));
        assertEquals("AD Monitor", title());
        assertEquals("24", text(R.id._idc_home_stat_cnt_ads));
        assertEquals("27", text(R.id._idc_home_stat_cnt_channels));
        assertEquals("16", text(R.id._idc_home_stat_cnt_radio_stations));
    }
}
