package com.zenbetra.taste;

import android.app.Activity;
import android.content.Intent;

import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the backend replacement, then the app from its launcher under Robolectric, through
 * the splash (and the introduction on a first run) to the main screen; prints what it shows.
 * Run by the README's start command, not by the test run.
 */
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(screen instanceof MainActivity)) {
            later(3000);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent == null) {
                screen.finish();
                intent = shadowOf(screen).getNextStartedActivity();
            }
            System.out.println("screen: " + intent.getComponent().getShortClassName());
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        }
        for (int i = 0; i < 50; i++) {
            later(100);
            Thread.sleep(40);
        }
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
