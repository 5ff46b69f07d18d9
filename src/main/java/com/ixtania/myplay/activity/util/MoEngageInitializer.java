/*
 * Builds one MoEngage client on first use and caches it in a static field. Later calls return that
 * client. The first call configures notification metadata from the caller, tracking opt-out with
 * an empty set, and logging. It also registers a Firebase event listener.
 */
package com.ixtania.myplay.activity.util;

import android.app.Application;

import com.ixtania.myplay.MoEngageFirebaseCallback;
import com.moengage.core.MoEngage;

import java.util.HashSet;

public class MoEngageInitializer {

    /**
     * Stays null until the first getInstance call, and is never cleared afterwards.
     */
    private static MoEngage moEngageInstance = null;

    /**
     * Only the first call's arguments are used. Any later call returns the cached client and
     * ignores the application and config it receives.
     */
    public static MoEngage getInstance(Application application, com.moengage.core.config.NotificationConfig inAppListener) {
        if (moEngageInstance == null) {
            MoEngage.Builder moEngageBuilder = new MoEngage.Builder(application, "YOUR_MOENGAGE_APP_ID");
            moEngageBuilder.configureNotificationMetaData(inAppListener);
            moEngageBuilder.configureTrackingOptOut(new com.moengage.core.config.TrackingOptOutConfig(false, new HashSet<>()));
            moEngageBuilder.configureLogs(new com.moengage.core.config.LogConfig(5, false));
            moEngageInstance = moEngageBuilder.build();
            // The listener is registered inside the null check, so it is added once, together with
            // building the client.
            com.moengage.firebase.MoEFireBaseHelper.getInstance().addEventListener(new MoEngageFirebaseCallback());

            return moEngageInstance;
        }

        return moEngageInstance;
    }
}
