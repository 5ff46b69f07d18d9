/*
 * Builds a fresh string map of event values for each attribution event and passes it to
 * AnalyticsTracker.logEvent, with the caller's event name or a fixed one. Nothing is kept between
 * calls, so the methods share no state and may be called in any order.
 */
package com.ixtania.myplay.activity.util.analytics;

import android.content.Context;

import com.ixtania.myplay.activity.util.AnalyticsTracker;

import java.util.HashMap;

/**
 * The marketing-attribution events (streams, favourites, follows, subscriptions), sent through
 * AnalyticsTracker.
 */
public class AppsFlyerHelper {

    /**
     * Sends the event with no values: AnalyticsTracker.logEvent gets null, not an empty map.
     */
    public static void logEvent(Context context, String event) {
        AnalyticsTracker.logEvent(context, event, null);
    }

    /** An event about one content item, such as "first_stream". */
    public static void logContentEvent(Context context, String event, String contentId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("content_id", contentId);
        AnalyticsTracker.logEvent(context, event, values);
    }

    /**
     * A stream of the content: type ("audio", "video", "radio"), mode ("online", "offline") and
     * the seconds listened.
     */
    public static void logStream(Context context, String type, String contentId, String mode, long seconds) {
        HashMap<String, String> values = new HashMap<>();
        values.put("content_type", type);
        values.put("content_id", contentId);
        values.put("mode", mode);
        // Every value in the map is a String, so the seconds go as decimal text; 90 becomes "90".
        values.put("seconds", String.valueOf(seconds));
        AnalyticsTracker.logEvent(context, "stream", values);
    }

    /**
     * Sends "favourite" with the same two keys, content_type and content_id, that logStream uses.
     */
    public static void trackFavourite(Context context, String type, String contentId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("content_type", type);
        values.put("content_id", contentId);
        AnalyticsTracker.logEvent(context, "favourite", values);
    }

    /**
     * The same two keys as trackFavourite, under the event name "follow".
     */
    public static void trackFollow(Context context, String type, String contentId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("content_type", type);
        values.put("content_id", contentId);
        AnalyticsTracker.logEvent(context, "follow", values);
    }

    /**
     * Price and currency are passed on as the given strings; nothing here parses or formats them
     * as numbers.
     */
    public static void trackSubscription(Context context, String planName, String planId, String price,
                                         String currency) {
        HashMap<String, String> values = new HashMap<>();
        values.put("plan_name", planName);
        values.put("plan_id", planId);
        values.put("price", price);
        values.put("currency", currency);
        AnalyticsTracker.logEvent(context, "subscription", values);
    }
}
