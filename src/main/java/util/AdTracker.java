package util;

import android.app.Activity;

/**
 * A plain stand-in for the ad-tracking service that the activity starts: that service can't be
 * had here, so this tracks nothing.
 */
public class AdTracker {
    public AdTracker(Activity activity) {
    }
}
