package okhttp3.internal.platform;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: the Android platform registry. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    @Test
    public void findsThePlatformAndHoldsTheApplicationContext() {
        assertTrue(d_2.a.a() instanceof Android10Platform);
        assertTrue(d_2.a.c());
        Context context = RuntimeEnvironment.getApplication();
        d_2.a.d(context);
        assertSame(context, d_2.a.b());
    }
}
