package com.zenbetra.taste;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.SplashActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.util.CipherUtil;
import com.zenbetra.taste.util.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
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
     * Waits for the app's open HTTP requests (Volley) and runs their answers here, then logs out
     * (which drops the local database): an answer that comes later posts its notice (8888, 403,
     * 450) into the next test, which then starts a screen. A filter that takes no request makes
     * cancelAll count them.
     */
    @After
    public void logout() throws Exception {
        final int[] open = {0};
        waitFor(() -> {
            open[0] = 0;
            TApplication.getRequestQueue().cancelAll(request -> {
                open[0]++;
                return false;
            });
            return open[0] == 0;
        });
        TApplication.quit(false);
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

    /** From the launcher to the main screen, then its third tab ("me"). */
    public static MainActivity meTab() throws Exception {
        MainActivity main = launch();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        later(500);
        return main;
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Has the backend send the mobile an SMS code, as the login screen asks for one; gives the code. */
    public static String sendSms(String mobile) throws Exception {
        post(UrlManager.getSendRegSms(), "mobile=" + mobile + "&mac=" + CipherUtil.string2MD5(mobile + "YOUR_SMS_MAC_SALT"));
        return backend.smsCode(mobile);
    }

    /** The user of the mobile (registered on its first login) from the backend's SMS login. */
    public static HDLoginResult register(String mobile) throws Exception {
        String reply = post(UrlManager.getLoginByMobile(), "mobile=" + mobile + "&code=" + sendSms(mobile));
        return new Gson().<HDData<HDLoginResult>>fromJson(reply, new TypeToken<HDData<HDLoginResult>>() { }.getType()).getData();
    }

    /** Logs in through the backend's SMS login and stores it as the login screen does. */
    public static HDLoginResult signIn(String mobile) throws Exception {
        HDLoginResult login = register(mobile);
        CommonMethod.saveRegData(login, RuntimeEnvironment.getApplication());
        return login;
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
