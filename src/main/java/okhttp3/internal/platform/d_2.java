package okhttp3.internal.platform;

import android.content.Context;
import android.os.Build;

import platformcontext.ContextProvider;

import platformcheck.PlatformCheck;

public final class d_2 {
    public static final d_2 a = new d_2();

    private d_2() {

    }

    // Tries the primary platform first, then the fallback one.
    public final Platform a() {
        PlatformCheck.instance.check();
        Platform primaryPlatform = a_2.f.a();
        if (primaryPlatform != null) {
            return primaryPlatform;
        }
        Platform fallbackPlatform = b_2.f.a();
        if (fallbackPlatform != null) {
            return fallbackPlatform;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        throw new IllegalStateException("Expected Android API level 21+ but was " + sdkInt);
    }

    public final Context b() {
        Context context = null;
        Platform platform = Platform.a.e();
        // When the platform is not a ContextProvider, b() returns null and d() does nothing.
        ContextProvider contextProvider = platform instanceof ContextProvider ? (ContextProvider) platform : null;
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
        Platform platform = Platform.a.e();
        ContextProvider contextProvider = platform instanceof ContextProvider ? (ContextProvider) platform : null;
        if (contextProvider != null)
            contextProvider.attachContext(context);
    }
}
