package com.zenbetra.taste;

import android.app.Activity;

import org.junit.Test;

/**
 * The start: the backend replacement, then the app from its launcher under Robolectric, through
 * the splash (and the introduction on a first run) to the main screen; prints what it shows.
 * Run by the README's start command, not by the test run.
 */
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity screen = launch();
        for (int i = 0; i < 50; i++) {
            later(100);
            Thread.sleep(40);
        }
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
