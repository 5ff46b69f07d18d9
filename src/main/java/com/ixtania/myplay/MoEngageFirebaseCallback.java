package com.ixtania.myplay;

import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;
import com.moengage.firebase.listener.FirebaseEventListener;

/**
 * Hands a new push token that MoEngage receives on to the analytics SDK.
 */
public class MoEngageFirebaseCallback implements FirebaseEventListener {

    @Override
    public void onTokenAvailable(String token) {
        AnalyticsReporter.updateFcmToken(token);
    }
}
