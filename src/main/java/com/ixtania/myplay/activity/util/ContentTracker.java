package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.playlist.ContentType;

import java.util.HashMap;

/**
 * Tracks what the user plays, searches and favourites, content by content, through
 * AnalyticsTracker. Plays carry the common parameters added by addCommonParams.
 */
public class ContentTracker {

    /** Adds the app version, user, device and platform to the given parameters. */
    public static void addCommonParams(Context context, HashMap<String, String> params) {
        params.put("app_version", DataManager.getAppVersionName(context));
        params.put("device_id", AnalyticsHelper.getDeviceId());
        params.put("platform", "android");
        params.put("manufacturer", Build.MANUFACTURER);
        try {
            String userId = DataManager.getInstance(context).getDeviceInfo().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                params.put("user_id", userId);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** The customer's details, joined with ",", kept as a user property. */
    public static void setCustomerInfo(String customerInfo) {
        AnalyticsTracker.setUserProperty(IxtaniaApplication.getAppContext(), "customer_info", customerInfo);
    }

    /**
     * A play of the content: its delivery id (or position), the context parameters, the time
     * played in milliseconds and whether it played to the end.
     */
    public static void trackContentPlay(long contentId, ContentType type, String delivery,
                                        HashMap<String, String> params, long playedMillis, boolean completed) {
        HashMap<String, String> values = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        values.put("content_id", String.valueOf(contentId));
        values.put("content_type", type.name());
        values.put("delivery", delivery);
        values.put("played_millis", String.valueOf(playedMillis));
        values.put("completed", String.valueOf(completed));
        AnalyticsTracker.logEvent("content_play", values);
    }

    /** A null params map sends the event without parameters. */
    public static void trackEvent(String event, HashMap<String, String> params) {
        AnalyticsTracker.logEvent(event, params);
    }

    public static void trackFavourite(String contentId, ContentType type) {
        HashMap<String, String> values = new HashMap<>();
        values.put("content_id", String.valueOf(contentId));
        values.put("content_type", type.name());
        AnalyticsTracker.logEvent("favourite", values);
    }

    /** A tap on a search result, at its position in the results of the query. */
    public static void trackSearchResultClick(long contentId, ContentType type, String query, int position) {
        HashMap<String, String> values = new HashMap<>();
        values.put("content_id", String.valueOf(contentId));
        values.put("content_type", type.name());
        values.put("query", query);
        values.put("position", String.valueOf(position));
        AnalyticsTracker.logEvent("search_result_click", values);
    }
}
