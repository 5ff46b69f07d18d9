/*
 * Static helpers that copy Remote Config flags into app preferences and send events to Firebase
 * Analytics. fetchRemoteConfig fetches and activates config, then reads three booleans and stores
 * them in AppPreferences whether or not the fetch succeeded. The event methods build a Bundle,
 * turn spaces and slashes in keys into underscores through sanitizeKey, and log it through the
 * FirebaseAnalytics instance from getFirebaseAnalytics. logStreamEvent keeps only whitelisted keys
 * and splits a comma-separated multi-value entry into numbered parameters. putSourceParams writes
 * numbered source parameters from a list, starting with its newest entry and skipping duplicates.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper2 {

    public  static void initAnalytics(Context context)
    {
    }

    public static void fetchRemoteConfig(Activity activity)
    {
        // A minimum fetch interval of 0 lets every call fetch from the backend instead of reusing
        // the values from a recent fetch.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);

        // The listener runs after the fetch finishes, so the preferences below are updated
        // asynchronously, some time after this method has returned.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    AppLogger.logVerbose("mFirebaseRemoteConfig", "Fetch and activate succeeded "+task.getResult());
                } else {
                    AppLogger.logVerbose("mFirebaseRemoteConfig", "Fetch failed");
                }
                // Values are read even when the fetch failed; in that case they come from the
                // previously activated config or from Remote Config's defaults.
                String theme = mFirebaseRemoteConfig.getString("color_theme");
                boolean use_search_es = mFirebaseRemoteConfig.getBoolean("use_search_powered_by_es");
                boolean use_alibaba = mFirebaseRemoteConfig.getBoolean("use_recommendation_by_alibaba");
                boolean use_netcore = mFirebaseRemoteConfig.getBoolean("use_recommendation_by_netcore");

                // The three flags are persisted through AppPreferences, using the activity
                // captured from the outer method as the context.
                AppPreferences.getInstance(activity).setUseSearchPoweredByEs(use_search_es);
                AppPreferences.getInstance(activity).setUseRecommendationByAlibaba(use_alibaba);
                AppPreferences.getInstance(activity).setUseRecommendationByNetcore(use_netcore);

                AppLogger.logVerbose("Remote Config:","test");
                AppLogger.logVerbose("Remote Config:"," theme - "+theme+" ES - "+use_search_es);
                AppLogger.logVerbose("Remote Config:"," alibaba - "+use_alibaba+" netcore - "+use_netcore);
            }
        });
    }


    public static FirebaseAnalytics getFirebaseAnalytics(Context context)
    {
        return FirebaseAnalytics.getInstance(context);
    }

    public static void setUserId(Context context , String userId)
    {
        AnalyticsHelper2.getFirebaseAnalytics(context).setUserId(userId);
    }


    /**
     * Example: "search more click" becomes "search_more_click". Both patterns are literal
     * characters in regex syntax, and a null key throws a NullPointerException.
     */
    private static String sanitizeKey(String key)
    {
        key = key.replaceAll(" ","_");
        key = key.replaceAll("/","_");
        return key;
    }

    public static void setUserProperty(Context context , String key, String value)
    {
        AnalyticsHelper2.getFirebaseAnalytics(context).setUserProperty(key,value);
    }

    public static void logSearchMoreClick(Context context , String contentType)
    {
        String key = sanitizeKey("search more click");
        Bundle params = new Bundle();
        params.putString("content_type", contentType);
        AnalyticsHelper2.getFirebaseAnalytics(context).logEvent(key,params);
    }

    /**
     * Matching ignores case, so "genre" and "GENRE" both pass; the trailing false only ends the
     * chain of conditions.
     */
    private static boolean isTrackedParam(String key)
    {
        if(key.equalsIgnoreCase("Last_Source") ||
                key.equalsIgnoreCase("Bucket_Name") ||
                key.equalsIgnoreCase("Song_Name") ||
                key.equalsIgnoreCase("Source_Name") ||
                key.equalsIgnoreCase("Genre") ||
                key.equalsIgnoreCase("Language") ||
                key.equalsIgnoreCase("Year_of_Release") ||
                key.equalsIgnoreCase("Singer") ||
                key.equalsIgnoreCase("Connection_Type") ||
                key.equalsIgnoreCase("Login_Status") ||
                key.equalsIgnoreCase("Subscription_Status") ||
                key.equalsIgnoreCase("Consumption_Type") ||
                key.equalsIgnoreCase("Content_Type") ||
                key.equalsIgnoreCase("Duration") ||
                key.equalsIgnoreCase("Percentage_Completion") ||
                key.equalsIgnoreCase("Content_ID") ||
                key.equalsIgnoreCase("Album_ID") ||
                key.equalsIgnoreCase("Playlist_ID") ||
                key.equalsIgnoreCase("Label") ||
                key.equalsIgnoreCase(AnalyticsTracker.KEY_MULTI_VALUE) ||
                false)
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the "stream" event from whitelisted entries only; any exception is logged rather than
     * thrown to the caller.
     */
    public static void logStreamEvent(Context context , HashMap<String, Object> clevertapMap)
    {
        try {
            String key = sanitizeKey("stream");
            Bundle params = new Bundle();

            for (Map.Entry<String, Object> entry : clevertapMap.entrySet()) {
                // Each entry has its own try, so one bad entry is logged and skipped while the
                // rest are still sent.
                try {
                    String k = sanitizeKey(entry.getKey());
                    if(isTrackedParam(k)) {
                        if (k.equalsIgnoreCase(AnalyticsTracker.KEY_MULTI_VALUE)) {
                            String v = String.valueOf(entry.getValue());
                            // Example: "A, B, C" is read from its end, giving key1=C, key2=B and
                            // key3=A; the condition n < 7 limits the output to six parameters. A
                            // value without ", " becomes key1 alone.
                            if (v.contains(", ")) {
                                String[] arr = v.split(", ");
                                int n = 1;
                                for (int i = arr.length - 1; i >= 0 && n < 7; i--) {
                                    params.putString(k + n, arr[i]);
                                    n++;
                                    //Only track top 6
                                }
                            } else {
                                params.putString(k + 1, v);
                            }
                        } else {
                            // String.valueOf turns a null value into the text "null" instead of
                            // failing.
                            params.putString(k, String.valueOf(entry.getValue()));
                        }
                    }
                }
                catch (Exception e)
                {
                    AppLogger.logException(e);
                }
            }
            AnalyticsHelper2.getFirebaseAnalytics(context).logEvent(key, params);
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    /**
     * Logs the "stream_local" event with a null Bundle, meaning the event carries no parameters.
     */
    public static void logStreamLocal(Context context )
    {
        String key = sanitizeKey("stream local");
        Bundle params = null;
        try{
            AnalyticsHelper2.getFirebaseAnalytics(context).logEvent(key, params);
        }catch (Exception e){
            AppLogger.logException(e);
        }

    }

    public static void logBundle(Context context , Bundle params)
    {
    }
    /**
     * Unlike logStreamEvent, this copies every map entry without a whitelist and then adds user
     * ID, app version and device manufacturer.
     */
    public static void logStreamStart(Context context , HashMap<String, Object> clevertapMap)
    {
        try {
            String key = sanitizeKey("stream start");
            Bundle params = new Bundle();
            for (Map.Entry<String, Object> entry : clevertapMap.entrySet()) {
                try {
                    String k = sanitizeKey(entry.getKey());
                    params.putString(k, String.valueOf(entry.getValue()));
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            // The DataManager lookups have their own try, so a failure there drops only the user
            // ID or app version; the manufacturer is still added and the event is still sent.
            try {
                DataManager dataManager = DataManager.getInstance(context);
                // The user ID is added only when it is non-empty.
                if(!TextUtils.isEmpty(dataManager.getDeviceInfo().getUserId()))
                    params.putString(sanitizeKey(AnalyticsTracker.KEY_USER_ID),dataManager.getDeviceInfo().getUserId());
                params.putString("app_version",DataManager.getAppVersionName(context));
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            params.putString(sanitizeKey(AnalyticsTracker.KEY_MANUFACTURER),android.os.Build.MANUFACTURER);
            AnalyticsHelper2.getFirebaseAnalytics(context).logEvent(key, params);
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    /**
     * putSourceParams for a track that carries a single source section instead of a list.
     */
    public static void addSourceParams(Bundle params, String sourceSection, String lastSource)
    {
        // An empty sourceSection writes nothing, and lastSource is ignored in that case.
        if (!TextUtils.isEmpty(sourceSection)) {
            ArrayList<String> sections = new ArrayList<>();
            sections.add(sourceSection);
            putSourceParams(params, sections, lastSource);
        }
    }

    /**
     * Writes source1 to source7 from the list, newest entry first. A non-empty lastSource is never
     * written itself; it reserves slot 1 and is excluded from the output. Example: list [a, b, c,
     * b] with lastSource x gives source2=b, source3=c, source4=a. Nothing is written when
     * AppUtils2.isNullOrEmpty is true for the list.
     */
    public static void putSourceParams(Bundle params,ArrayList<String> clevertapList,String lastSource )
    {
        if(!AppUtils2.isNullOrEmpty(clevertapList)) {
            ArrayList<String> addedList = new ArrayList<>();

            int k = 1;
            int n = clevertapList.size();
            int top = 7;
            if(!TextUtils.isEmpty(lastSource))
            {
                addedList.add(lastSource);
                k = 2;
            }
            for (int i = n-1; i >= 0 && k <= top; i--) {
                String source = clevertapList.get(i);
                if(!addedList.contains(source)) {
                    params.putString("source" + k, source);
                    addedList.add(source);
                    k++;
                }
            }
        }
    }
}
