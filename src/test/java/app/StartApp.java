package app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.EvleZa.ADMonitor.R;

import org.junit.Test;

/**
 * The README's start: launches the app as its launcher does, against the API replacement of
 * stubs/, waits for the home screen and prints what it shows. Run on its own (see README.md).
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        launch();
        waitFor("the home screen", () -> shown(R.id._idc_home_web_view));
        System.out.println("Toolbar: " + title());
        System.out.println("Screen:");
        print(activity.findViewById(R.id._idc_center_fragment));
        System.out.println("Page: " + html(R.id._idc_home_web_view).replaceAll("<[^>]*>", " ").replaceAll(" +", " ").trim());
        System.out.println("Dock:");
        print(activity.findViewById(R.id._idc_dock));
    }

    /** Prints the texts that this view shows, in screen order. */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
