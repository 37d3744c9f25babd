package com.zenbetra.base.app;

import android.app.Application;
import android.content.Context;

/**
 * Base application: keeps the running instance so that code without a Context of its own can
 * reach it through getContext().
 */
public class ChasingApplication extends Application {

    private static ChasingApplication instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    /**
     * The application itself; null before its onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }
}
