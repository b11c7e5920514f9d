/*
 * Base of the app tests. Before each test it clears the user session and makes sure the API
 * replacement server is running. It also provides helpers that launch the activity under
 * Robolectric, drive it the way a user would, and read views back. Answers arrive on worker
 * threads, so every wait idles the main looper in short steps and checks its condition again until
 * a 10 s deadline.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.EvleZa.ADMonitor.R;
import com.EvleZa.ADMonitor._cls_ADMonitor;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ad.model.UserSession;

/**
 * Starts the API replacement of stubs/ once, and the app as its launcher does; waits on the main
 * looper for what the worker threads post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The fixed port that the API replacement listens on. serverUp probes it, and AdTest builds
     * its media URLs on it.
     */
    protected static final int PORT = 18089;
    /** The digest of user 7's password "demo123", as the server hands it out at login. */
    protected static final String DEMO_DIGEST = "d3ad9315b7be5dd53b31a273b3b3aba5defe700808305aa16a3062b76658a791";
    protected ActivityController<_cls_ADMonitor> controller;
    protected _cls_ADMonitor activity;

    /** Each test starts with no user in the session, which outlives a test's app. */
    @Before
    public void clearSessionAndStartServer() throws Exception {
        // UserSession is static, so without this reset it would carry over from one test's
        // activity to the next.
        UserSession.userId = 0;
        UserSession.login = "";
        UserSession.encryptedPassword = "";
        startServer();
    }

    protected static void startServer() throws Exception {
        // A server that is already running is reused, so it starts only once per JVM unless
        // stopServer has ended it.
        if (serverUp()) {
            return;
        }
        // Runs the stub with the same Java as the tests, using single-file source launch, so the
        // stub needs no separate compile step.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/ApiServer.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/api-server.log")).start();
        // The shutdown hook makes sure the server does not outlive the test JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms for up to 30 s. A server process that exits early fails the setup at
        // once instead of waiting for the deadline.
        long end = System.currentTimeMillis() + 30000;
        while (!serverUp()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("API server did not start, see target/api-server.log");
            }
            Thread.sleep(100);
        }
    }

    /** Stops the API replacement, as when the server can't be reached; each test's set-up starts it
     * again. */
    protected static void stopServer() throws Exception {
        // Finds the server by its command line rather than by a stored Process, so it also stops a
        // server that another test class started.
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("stubs/ApiServer.java"))
                .forEach(ProcessHandle::destroy);
        // Returns only once the port refuses connections, so the app's next request fails.
        while (serverUp()) {
            Thread.sleep(50);
        }
    }

    private static boolean serverUp() {
        // A successful connect is the only readiness check, and the socket is closed right away.
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected _cls_ADMonitor launch() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when this returns.
        controller = Robolectric.buildActivity(_cls_ADMonitor.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Starts the app with user 7 stored, as after an earlier logon, and waits for the auto-login. */
    protected _cls_ADMonitor launchAsUser() {
        // The preferences are committed before launch, so the starting activity finds the stored
        // user.
        store(7, DEMO_DIGEST);
        launch();
        // Waits for both the session flag and the home web view, so the test continues only once
        // the logged-in home page is on screen.
        waitFor("auto-login", () -> UserSession.isLoggedIn() && shown(R.id._idc_home_web_view));
        return activity;
    }

    protected static void store(int userId, String digest) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("_pr_user_id", userId).putString("_pr_login", "demo")
                .putString("_pr_encrypted_password", digest).commit();
    }

    protected static void idle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. Each round idles the looper, checks, then
        // sleeps 20 ms so that worker threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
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

    protected Fragment screen() {
        // The current screen is whichever fragment fills the center container.
        return activity.getSupportFragmentManager().findFragmentById(R.id._idc_center_fragment);
    }

    protected void waitScreen(Class<? extends Fragment> type) {
        // The type, the attached view and isShown are all checked, so a matching fragment whose
        // view is not yet visible does not count.
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null
                && screen().getView().isShown());
    }

    protected void dock(int itemId) {
        // Finds the item inside the dock view and clicks it, the way a tap on the bottom
        // navigation would.
        activity.findViewById(R.id._idc_dock).findViewById(itemId).performClick();
        idle();
    }

    protected int selectedDock() {
        return ((BottomNavigationView) activity.findViewById(R.id._idc_dock)).getSelectedItemId();
    }

    protected void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    protected RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    protected void waitRows(int listId, int count) {
        // Waits for an exact count, so waiting for 10 and then for 12 distinguishes the first page
        // from the first two.
        waitFor(count + " rows", () -> list(listId) != null && list(listId).getAdapter() != null
                && list(listId).getAdapter().getItemCount() == count);
    }

    /** Scrolls the list down to its end, as a user's swipe does. */
    protected void scrollToEnd(int listId) {
        // 100000 px is more than the lists here span, so the scroll reaches the last row and the
        // next page starts to load.
        list(listId).scrollBy(0, 100000);
        idle();
    }

    protected View row(int listId, int position) {
        // Scrolls first so that a holder exists for the position, because
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out.
        list(listId).scrollToPosition(position);
        idle();
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    protected String rowText(int listId, int position, int textId) {
        return ((TextView) row(listId, position).findViewById(textId)).getText().toString();
    }

    protected void tapRow(int listId, int position) {
        row(listId, position).performClick();
        idle();
    }

    /** How many requests of this method the API replacement has logged. */
    protected static long requests(String method) throws Exception {
        // Counts the log lines that start with the method name followed by a space, so for example
        // requests("ad") does not count the lines for "ads".
        return Files.readAllLines(Path.of("target/api-server.log")).stream()
                .filter(line -> line.startsWith(method + " ")).count();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String title() {
        return String.valueOf(((Toolbar) activity.findViewById(R.id._idc_toolbar)).getTitle());
    }

    /** The html that this web view was last given. */
    protected String html(int id) {
        // Reads the data of the view's last loadData call through its shadow.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadData().data;
    }

    protected boolean shown(int id) {
        View view = activity.findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a hidden layout
        // counts as not shown.
        return view != null && view.isShown();
    }
}
