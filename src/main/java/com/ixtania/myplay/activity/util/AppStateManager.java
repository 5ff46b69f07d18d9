package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.content.Context;

import com.ixtania.myplay.activity.IxtaniaApplication;

/**
 * The app's running state as the home screen leaves it: sent to the background with the music
 * playing on, or closed for good.
 */
public class AppStateManager {

    private static AppStateManager instance;

    private AppStateManager() {
    }

    /**
     * The one instance; the state it changes is the application's, so context is not kept.
     */
    public static synchronized AppStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    /**
     * The app is closing: it is no longer in front and the home session's state is dropped.
     */
    public void clear() {
        IxtaniaApplication.activityPaused();
        IxtaniaApplication.resetHomeSession();
        AppUtils2.setAppInBackground(false);
        IxtaniaApplication.getInstance().setCurrentActivity(null);
    }

    /**
     * The home screen (activity) goes to the background (inBackground) while playback goes on, or
     * comes back.
     */
    public void onMovedToBackground(boolean inBackground, Activity activity) {
        AppUtils2.setAppInBackground(inBackground);
        if (inBackground) {
            IxtaniaApplication.activityPaused();
            if (IxtaniaApplication.getInstance().getCurrentActivity() == activity) {
                IxtaniaApplication.getInstance().setCurrentActivity(null);
            }
        } else {
            IxtaniaApplication.activityResumed();
        }
    }
}
