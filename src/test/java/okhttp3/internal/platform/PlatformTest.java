package okhttp3.internal.platform;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiClient;

/** The API client hands the application context to OkHttp's Android platform. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    @Test
    public void findsThePlatformAndHoldsTheApplicationContext() {
        Context context = RuntimeEnvironment.getApplication();
        new ApiClient(context);
        assertTrue(PlatformRegistry.INSTANCE.findPlatform() instanceof Android10Platform);
        assertTrue(PlatformRegistry.INSTANCE.isAndroid());
        assertSame(context, PlatformRegistry.INSTANCE.getApplicationContext());
    }
}
