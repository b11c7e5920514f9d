package okhttp3.internal.platform;

import android.content.Context;
import android.os.Build;

import okhttp3.internal.platform.android.AndroidLog;

public final class d_2 {
    public static final d_2 a = new d_2();

    private d_2() {

    }

    // Tries the primary platform first, then the fallback one.
    public final Platform a() {
        AndroidLog.INSTANCE.enable();
        Platform primaryPlatform = Android10Platform.Companion.buildIfSupported();
        if (primaryPlatform != null) {
            return primaryPlatform;
        }
        Platform fallbackPlatform = AndroidPlatform.Companion.buildIfSupported();
        if (fallbackPlatform != null) {
            return fallbackPlatform;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        throw new IllegalStateException("Expected Android API level 21+ but was " + sdkInt);
    }

    public final Context b() {
        Context context = null;
        Platform platform = Platform.Companion.get();
        // When the platform is not a ContextAwarePlatform, b() returns null and d() does nothing.
        ContextAwarePlatform contextProvider = platform instanceof ContextAwarePlatform ? (ContextAwarePlatform) platform : null;
        if (contextProvider != null)
            context = contextProvider.getApplicationContext();
        return context;
    }

    /**
     * Always true; no check is made here.
     */
    public final boolean c() {
        return true;
    }

    public final void d(Context context) {
        Platform platform = Platform.Companion.get();
        ContextAwarePlatform contextProvider = platform instanceof ContextAwarePlatform ? (ContextAwarePlatform) platform : null;
        if (contextProvider != null)
            contextProvider.setApplicationContext(context);
    }
}
