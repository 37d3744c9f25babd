package com.zenbetra.taste;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.SplashActivity;
import com.zenbetra.taste.app.TApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement once and points the app's HTTP at it through the JVM's proxy
 * setting; the app keeps its own host names. Helpers drive the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
    }

    /** A phone that a person touches is in touch mode: no row takes focus and scrolls the list. */
    @Before
    public void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Waits for the app's open HTTP requests (Volley) and runs their answers here: an answer that
     * comes later posts its notice (8888, 403, 450) into the next test, which then starts a screen.
     * A filter that takes no request makes cancelAll count them.
     */
    @After
    public void answered() throws Exception {
        final int[] open = {0};
        waitFor(() -> {
            open[0] = 0;
            TApplication.getRequestQueue().cancelAll(request -> {
                open[0]++;
                return false;
            });
            return open[0] == 0;
        });
    }

    /** Marks the seeded notifications of a user unread, so the counts don't hang on test order. */
    public static void unread(String userID) {
        synchronized (backend) {
            for (com.google.gson.JsonElement n : backend.data().getAsJsonArray("notifies")) {
                if (n.getAsJsonObject().get("userID").getAsString().equals(userID)) {
                    n.getAsJsonObject().addProperty("read", false);
                }
            }
        }
    }

    /** Runs the main looper until done holds: answers come back on Volley's own threads. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Moves the clock on, so that delayed posts run. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** From the launcher through the splash (and the introduction on a first run) to the main screen. */
    public static MainActivity launch() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> !ConfigManager.get().getCityMap().isEmpty());
        while (!(screen instanceof MainActivity)) {
            later(3000);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent == null) { // the introduction ends with its video
                screen.finish();
                intent = shadowOf(screen).getNextStartedActivity();
            }
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        }
        return (MainActivity) screen;
    }

    /** Starts what the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + ", started " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
        return controller.setup().get();
    }

    /** The texts of the shown views, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
