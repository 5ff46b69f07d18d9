package com.ixtania.myplay.activity.util;

import android.content.Context;

/**
 * Who the analytics user is.
 */
public class UserTracking {

    public static class Session {

        /**
         * Called when the device is online with a signed-in user: the user id becomes the
         * analytics user id, and the connectivity property is set to "online".
         */
        public static void identify(Context context, String connectivityProperty, String userId) {
            AnalyticsHelper2.setUserId(context, userId);
            AnalyticsTracker.setUserProperty(context, connectivityProperty, "online");
        }
    }
}
