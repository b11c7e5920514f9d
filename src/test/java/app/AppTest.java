package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.EvleZa.ADMonitor.R;
import com.EvleZa.ADMonitor._cls_ADMonitor;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ad.model.UserSession;

/**
 * Starts the API replacement of stubs/ once, and the app as its launcher does; waits on the main
 * looper for what the worker threads post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final int PORT = 18089;
    protected ActivityController<_cls_ADMonitor> controller;
    protected _cls_ADMonitor activity;

    @Before
    public void startServer() throws Exception {
        UserSession.userId = 0;
        UserSession.login = "";
        UserSession.encryptedPassword = "";
        if (serverUp()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/ApiServer.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/api-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (!serverUp()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("API server did not start, see target/api-server.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean serverUp() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected _cls_ADMonitor launch() {
        controller = Robolectric.buildActivity(_cls_ADMonitor.class).setup();
        activity = controller.get();
        return activity;
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String title() {
        return String.valueOf(((Toolbar) activity.findViewById(R.id._idc_toolbar)).getTitle());
    }

    protected boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
