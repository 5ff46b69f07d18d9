package com.ixtania.myplay.activity.ui;

import android.content.Context;
import android.text.TextUtils;

import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the app's analytics what the user did with a content and who the user is.
 */
class AppTracker {

    private AppTracker() {
    }

    /**
     * The user did action ("favorite"...) on the content contentId of contentType.
     */
    static void trackEvent(String contentId, String contentType, String action, Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AnalyticsTracker.KEY_CONTENT_ID, contentId);
        params.put(AnalyticsTracker.KEY_CONTENT_TYPE, contentType);
        AnalyticsTracker.logEvent(context, action, params);
    }

    /**
     * Ties the analytics user to this device and, once signed in, to the user's id.
     */
    static void syncUser(Context context, String deviceId) {
        AnalyticsTracker.setUserProperty(context, "device_id", deviceId);
        String userId = AppUtils2.getUserId(context);
        if (!TextUtils.isEmpty(userId)) {
            AnalyticsHelper2.setUserId(context, userId);
        }
    }
}
