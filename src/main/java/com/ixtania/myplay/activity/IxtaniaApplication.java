package com.ixtania.myplay.activity;

import android.app.Application;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The application: holds the app context for the code that has none at hand, and whether one of
 * the app's screens is in front (activities report their onResume/onPause here).
 */
public class IxtaniaApplication extends Application {

    private static IxtaniaApplication instance;
    private static boolean activityVisible;

    /** True until the first screen has finished its start-up work. */
    public static boolean isColdStart = true;

    public static IxtaniaApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isAppInForeground() {
        return activityVisible;
    }

    public static String urlEncode(String value, String charset) {
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
