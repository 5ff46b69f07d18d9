package com.ixtania.myplay.activity.util;

import android.content.Context;

import java.util.Collections;

/**
 * The attribution events of the play and purchase flows, sent through AnalyticsTracker.
 */
public class ApsalarEvents {

    public static void logEvent(Context context, String event) {
        AnalyticsTracker.logEvent(context, event, null);
    }

    public static void logEventWithValue(Context context, String event, String value) {
        AnalyticsTracker.logEvent(context, event, Collections.singletonMap("value", value));
    }
}
