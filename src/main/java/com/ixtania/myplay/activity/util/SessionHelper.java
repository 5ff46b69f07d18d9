package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.content.Context;

/**
 * The user's listening session as analytics counts it: it runs while the app's screens are in
 * front and ends when the user leaves the app, a screen stops or the app hands over to another
 * one (such as the equalizer).
 */
public class SessionHelper {

    private static SessionHelper instance;

    private SessionHelper() {
    }

    public static synchronized SessionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SessionHelper();
        }
        return instance;
    }

    /** A screen came to the front: a session starts from now. */
    public void onResume() {
        AnalyticsTracker.startSession();
    }

    /** A screen stopped: the session ends. */
    public void onStop() {
        AnalyticsTracker.endSession();
    }

    /** The user is leaving the activity (the home key); leaving ends the session. */
    public void onUserLeave(boolean leaving, Activity activity) {
        if (leaving) {
            AnalyticsTracker.endSession();
        }
    }

    /** The session starts again from now. */
    public void refreshSession() {
        AnalyticsTracker.startSession();
    }

    /** Ends the session before the app hands over to another one. */
    public void reset() {
        AnalyticsTracker.endSession();
    }
}
