package util;

import android.util.Log;

/**
 * The app's error log, written to Android's log.
 */
public final class Logger {
    private static final String TAG = "ADMonitor";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
