package com.ixtania.myplay.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixtania.sdk.brandhub.BrandHub;

import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;
import com.ixtania.myplay.activity.util.analytics.MoEngageTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The application: holds the app context for the code that has none at hand, and whether one of
 * the app's screens is in front (activities report their onResume/onPause here).
 */
public class IxtaniaApplication extends Application {

    private static IxtaniaApplication instance;
    private static boolean activityVisible;

    private Activity currentActivity;
    private boolean podcastScreenActive;
    /** The brand hub SDK, started with the application. */
    private BrandHub brandHub;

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

    /**
     * For background tasks that reach the app context through this class (the cache code does):
     * fails at once, before any such call, when the application object is not created yet.
     */
    public static void ensureInitialized() {
        if (instance == null) {
            throw new IllegalStateException("IxtaniaApplication is not created yet");
        }
    }

    /** Back on the home tab: no screen opened from it stays marked as open. */
    public static void resetHomeSession() {
        if (instance != null) {
            instance.podcastScreenActive = false;
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** The screen last resumed (set by the home frame), or null. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setPodcastScreenActive(boolean active) {
        podcastScreenActive = active;
    }

    public BrandHub getBrandHub() {
        return brandHub;
    }

    public static String urlEncode(String value) {
        return urlEncode(value, "UTF-8");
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
        brandHub = new BrandHub();
        AnalyticsReporter.register(this);
        MoEngageTracker.initialize(this);
        AppboyEvents.init(this);
        AdManager.warmUp(this);
    }
}
