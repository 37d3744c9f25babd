package com.zenbetra.taste;

import com.zenbetra.taste.app.TApplication;

/**
 * The phone's part that Robolectric leaves out: a phone always gives an app its native-library folder
 * (Fresco's SoLoader reads it), Robolectric leaves it null. A phone also starts each run in a fresh
 * process, where Robolectric keeps the app's static activity counter from the test before.
 * Everything else is the app's TApplication.
 */
public class HostApplication extends TApplication {
    @Override
    public void onCreate() {
        ACTIVITY_COUNTER = 0;
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        super.onCreate();
    }
}
