/*
 * Sends the app's user profile and chosen app events to the MoEngage SDK through MoEHelper, each
 * call using IxtaniaApplication.getAppContext(). initialize builds a NotificationConfig and passes
 * it to MoEngageInitializer. It then starts the SDK with the result, which is kept in the static
 * moEngage field, and afterwards sets up MyFcmMessageListenerService. trackEvent switches on a
 * TrackingEvent's name and hands its parameter map to one private builder. That builder copies the
 * non-null parameters it knows into a Properties object under fixed attribute keys and reports it
 * under the event's name. setUserAttributes writes each known, non-empty map entry as a user
 * attribute; updateUserProfile fills such a map from stored preferences, device and app info and
 * the audio cache, and trackOfflinedSong calls it with only the download count.
 */
package com.ixtania.myplay.activity.util.analytics;

import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.MyFcmMessageListenerService;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.DeviceUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.MoEngageInitializer;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.MoEngage;
import com.moengage.core.Properties;
import com.moengage.core.config.NotificationConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MoEngageTracker {

    /**
     * SDK instance returned by MoEngageInitializer. It is written and read only inside initialize,
     * where it is passed straight to MoEngage.initialise.
     */
    private static MoEngage moEngage;

    /**
     * Pushes a profile snapshot. A key that is absent or maps to null changes nothing, and most
     * keys are also skipped when their value is an empty string, so callers can send partial maps.
     * Exceptions: no_of_favourited_songs and dolby_support need only a non-null value, so an empty
     * string is still sent. name must be non-blank after trimming, and email must contain '@'.
     * Values are sent under the same key they have in the map, except for name, phone and email,
     * which go to setFirstName, setNumber and setEmail.
     */
    public static void setUserAttributes(HashMap<String, String> hashMap) {
        // Both branches pass the stored anonymous id as moe_anonymous_id, to MoEHelper and to
        // AnalyticsTracker. ixtania_id is passed only when it is non-empty.
        if (hashMap.get("ixtania_id") != null && String.valueOf(hashMap.get("ixtania_id")).length() > 0) {
            // t receives ixtania_id only when the stored status is "Logged in" (any case) and the
            // id differs from the stored anonymous id. The stored login status and anonymous id
            // must not be null here.
            if (AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getLoginStatus().equalsIgnoreCase("Logged in")) {
                if (!AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getAnonymousId().equals(hashMap.get("ixtania_id"))) {
                    MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUniqueId(String.valueOf(hashMap.get("ixtania_id")));
                }
            }
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("moe_anonymous_id", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getAnonymousId());
            AnalyticsTracker.setUserAttribute(IxtaniaApplication.getAppContext(), "moe_anonymous_id", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getAnonymousId());
            // Unlike the unique id above, the ixtania_id attribute is written whatever the stored
            // login status is. For example, a user whose stored status is "Silent" still gets this
            // attribute, but setUniqueId is not called.
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("ixtania_id", String.valueOf(hashMap.get("ixtania_id")));
        } else {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("moe_anonymous_id", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getAnonymousId());
            AnalyticsTracker.setUserAttribute(IxtaniaApplication.getAppContext(), "moe_anonymous_id", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getAnonymousId());
        }
        // Here the status comes from the map, not from preferences, and is compared
        // case-insensitively. "Silent" or "silent" sends log_in_status as given and Current_Status
        // "Anonymous". Any other non-empty value, such as "Logged in", is sent unchanged as both
        // attributes.
        if (hashMap.get("log_in_status") != null && String.valueOf(hashMap.get("log_in_status")).length() > 0) {
            if (((String) hashMap.get("log_in_status")).equalsIgnoreCase("Silent")) {
                MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("log_in_status", String.valueOf(hashMap.get("log_in_status")));
                MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("Current_Status","Anonymous");
            } else {
                MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("log_in_status", String.valueOf(hashMap.get("log_in_status")));
                MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("Current_Status", String.valueOf(hashMap.get("log_in_status")));
            }

        }

        if (hashMap.get("log_in_method") != null && String.valueOf(hashMap.get("log_in_method")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("log_in_method", String.valueOf(hashMap.get("log_in_method")));
        }

        if (hashMap.get("acquisition_source") != null && String.valueOf(hashMap.get("acquisition_source")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("acquisition_source", String.valueOf(hashMap.get("acquisition_source")));
        }

        if (hashMap.get("completed_20_free_downloads") != null && String.valueOf(hashMap.get("completed_20_free_downloads")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("completed_20_free_downloads", String.valueOf(hashMap.get("completed_20_free_downloads")));
        }

        if (hashMap.get("created_a_playlist") != null && String.valueOf(hashMap.get("created_a_playlist")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("created_a_playlist", String.valueOf(hashMap.get("created_a_playlist")));
        }

        if (hashMap.get("current_no_of_downloaded_songs") != null && String.valueOf(hashMap.get("current_no_of_downloaded_songs")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("current_no_of_downloaded_songs", String.valueOf(hashMap.get("current_no_of_downloaded_songs")));
        }
        if (hashMap.get("no_of_downloaded_songs") != null && String.valueOf(hashMap.get("no_of_downloaded_songs")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("no_of_downloaded_songs", String.valueOf(hashMap.get("no_of_downloaded_songs")));
        }
        if (hashMap.get("language_selected") != null && String.valueOf(hashMap.get("language_selected")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("language_selected", String.valueOf(hashMap.get("language_selected")));
        }
        if (hashMap.get("app_code") != null && String.valueOf(hashMap.get("app_code")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("app_code", String.valueOf(hashMap.get("app_code")));
        }
        if (hashMap.get("mobile_advertising_id") != null && String.valueOf(hashMap.get("mobile_advertising_id")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("mobile_advertising_id", String.valueOf(hashMap.get("mobile_advertising_id")));
        }
        if (hashMap.get("age_group") != null && String.valueOf(hashMap.get("age_group")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("age_group", String.valueOf(hashMap.get("age_group")));
        }
        if (hashMap.get("app_version") != null && String.valueOf(hashMap.get("app_version")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("app_version", String.valueOf(hashMap.get("app_version")));
        }

        // The trim check makes the length check redundant but harmless. A name of " " is skipped,
        // which is what updateUserProfile produces when both first and last name are stored as
        // empty strings.
        if (null != hashMap.get("name") && String.valueOf(hashMap.get("name")).length() > 0 && !String.valueOf(hashMap.get("name")).trim().isEmpty()) {

            // An e-mail address given as name: use only the part before '@'
            if (String.valueOf(hashMap.get("name")).contains("@")) {

                // split drops trailing empty pieces. "x@y" gives ["x", "y"] and first name "x";
                // "@y" gives ["", "y"] and an empty first name. A name of just "@" gives an empty
                // array, so the length check stops the call and no first name is set.
                String nameSplit[] = String.valueOf(hashMap.get("name")).split("@");

                if (nameSplit.length > 0) {
                    MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setFirstName(String.valueOf(nameSplit[0]));
                }
            } else
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setFirstName(String.valueOf(hashMap.get("name")));
        }

        // Any non-empty phone value is passed to setNumber as is, with no format check.
        if (hashMap.get("phone") != null && String.valueOf(hashMap.get("phone")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setNumber(String.valueOf(hashMap.get("phone")));
        }
        // A value without '@' is dropped silently, so a mobile number stored in the e-mail
        // preference never reaches setEmail.
        if (hashMap.get("email") != null && String.valueOf(hashMap.get("email")).length() > 0 && String.valueOf(hashMap.get("email")).contains("@")) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setEmail(String.valueOf(hashMap.get("email")));
        }
        if (hashMap.get("os") != null && String.valueOf(hashMap.get("os")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("os", String.valueOf(hashMap.get("os")));
        }
        if (hashMap.get("os_version") != null && String.valueOf(hashMap.get("os_version")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("os_version", String.valueOf(hashMap.get("os_version")));
        }
        if (hashMap.get("device_name") != null && String.valueOf(hashMap.get("device_name")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("device_name", String.valueOf(hashMap.get("device_name")));
        }
        if (hashMap.get("device_model") != null && String.valueOf(hashMap.get("device_model")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("device_model", String.valueOf(hashMap.get("device_model")));
        }
        if (hashMap.get("notification_token") != null && String.valueOf(hashMap.get("notification_token")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("notification_token", String.valueOf(hashMap.get("notification_token")));
        }

        if (hashMap.get("audio_quality") != null && String.valueOf(hashMap.get("audio_quality")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("audio_quality", String.valueOf(hashMap.get("audio_quality")));
        }

        if (hashMap.get("download_quality") != null && String.valueOf(hashMap.get("download_quality")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("download_quality", String.valueOf(hashMap.get("download_quality")));
        }

        if (hashMap.get("subscription_status") != null && String.valueOf(hashMap.get("subscription_status")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("subscription_status", String.valueOf(hashMap.get("subscription_status")));
        }

        if (hashMap.get("dominant_language") != null && String.valueOf(hashMap.get("dominant_language")).length() > 0) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("dominant_language", String.valueOf(hashMap.get("dominant_language")));
        }
        // Sent at most until the stored flag becomes true. Once sent, the flag is stored as
        // Boolean.valueOf of the value: "true" or "TRUE" sets it, so later calls skip this block.
        // "false" or "yes" stores false, so the attribute is sent again on the next call that
        // carries the key.
        if (hashMap.get("onboarding_completed") != null && String.valueOf(hashMap.get("onboarding_completed")).length() > 0) {
            if(!AppPreferences.getInstance(IxtaniaApplication.getAppContext()).isOnboardingCompleted()) {
                MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("onboarding_completed", String.valueOf(hashMap.get("onboarding_completed")));
                AppPreferences.getInstance(IxtaniaApplication.getAppContext()).setOnboardingCompleted(Boolean.valueOf(String.valueOf(hashMap.get("onboarding_completed"))));
            }
        }
        // Only a null check here. An empty string is forwarded as an empty attribute rather than
        // skipped as it is for most keys above.
        if (hashMap.get("no_of_favourited_songs") != null) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("no_of_favourited_songs", String.valueOf(hashMap.get("no_of_favourited_songs")));
        }

        // Same null-only rule as no_of_favourited_songs. updateUserProfile always puts this key,
        // so each of its calls re-sends it unless the value is null.
        if (hashMap.get("dolby_support") != null) {
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUserAttribute("dolby_support", String.valueOf(hashMap.get("dolby_support")));
        }

    }

    /**
     * Matching is exact and case-sensitive, so "Stream", "Logout" and "vendor_Pro" must keep their
     * capitals. An unknown name falls through the switch and nothing is reported. The name must
     * not be null, since a switch on a null String throws NullPointerException. Each builder
     * receives getParams() and reads it by key, so the map must be non-null for builders that read
     * from it.
     */
    public static void trackEvent(TrackingEvent trackingEvent) {
        switch (trackingEvent.getName()) {
            case "app_launch":
                trackAppLaunch(trackingEvent.getParams());
                break;
            case "Stream":
                trackStream(trackingEvent.getParams());
                break;
            case "favourited":
                trackFavourited(trackingEvent.getParams());
                break;
            case "added_to_playlist":
                trackAddedToPlaylist(trackingEvent.getParams());
                break;
            case "created_playlist":
                trackPlaylistCreated(trackingEvent.getParams());
                break;
            case "login_successful":
                trackLoginSuccessful(trackingEvent.getParams());
                break;
            case "login_forgot_password":
                trackForgotPassword(trackingEvent.getParams());
                break;
            case "offlined_song":
                trackOfflinedSong(trackingEvent.getParams());
                break;
            case "registration_success":
                trackRegistrationSuccess(trackingEvent.getParams());
                break;
            case "vendor_Pro":
                trackVendorPro(trackingEvent.getParams());
                break;
            case "Logout":
                trackLogout(trackingEvent.getParams());
                break;
            case "subscription_opened_plan_page":
                trackSubscriptionOpened(trackingEvent.getParams());
                break;
            case "subscription_back_from_plan_page":
                trackSubscriptionBack(trackingEvent.getParams());
                break;
        }

    }


    /**
     * Builds the notification settings from the app's small and large notification icons, white as
     * the color, the prefix "notify_" and three flags. The SDK is started with the instance
     * MoEngageInitializer returns for that config, and the FCM listener is set up only after
     * MoEngage.initialise returns.
     */
    public static void initialize(Application application) {
        NotificationConfig builder = new NotificationConfig(R.drawable.ic_notification, R.drawable.icon_launcher, Color.WHITE, "notify_", true, true, true);
        moEngage = MoEngageInitializer.getInstance(application, builder);
        MoEngage.initialise(moEngage);
        MyFcmMessageListenerService.initialize(application);
    }

    /**
     * Sets the unique id from the stored user id before the event is tracked, so that id is in
     * place when login_successful is sent. The only event attribute is "method", copied from
     * params when present.
     */
    private static void trackLoginSuccessful(HashMap<String, Object> params) {
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUniqueId(AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getUserId());
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.method) != null) {
            builder.addAttribute("method", params.get(AnalyticsTracker.method));
        }
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("login_successful", builder);
    }

    /**
     * The attribute key is "Source" with a capital S, unlike the lowercase "source" sent by
     * trackAppLaunch. Changing either spelling changes the attribute name seen in MoEngage.
     */
    private static void trackSubscriptionBack(HashMap<String, Object> params) {
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.source) != null) {
            builder.addAttribute("Source", params.get(AnalyticsTracker.source));
        }
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("subscription_back_from_plan_page", builder);
    }

    /**
     * Mirrors trackSubscriptionBack, using the same capitalised "Source" key, but reports
     * subscription_opened_plan_page.
     */
    private static void trackSubscriptionOpened(HashMap<String, Object> params) {
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.source) != null) {
            builder.addAttribute("Source", params.get(AnalyticsTracker.source));
        }
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("subscription_opened_plan_page", builder);
    }


    /**
     * Copies the optional name and content id. With neither present, vendor_Pro is still reported
     * with empty properties.
     */
    private static void trackVendorPro(HashMap<String, Object> params) {
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.name) != null) {
            builder.addAttribute("name", params.get(AnalyticsTracker.name));
        }
        if (params.get(AnalyticsTracker.contentId) != null) {
            builder.addAttribute("content_id", params.get(AnalyticsTracker.contentId));
        }

        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("vendor_Pro", builder);
    }


    /**
     * Same order as trackLoginSuccessful: unique id from the stored user id first, then the event
     * with an optional "method".
     */
    private static void trackRegistrationSuccess(HashMap<String, Object> params) {
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).setUniqueId(AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getUserId());
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.method) != null) {
            builder.addAttribute("method", params.get(AnalyticsTracker.method));
        }
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("registration_success", builder);
    }

    /**
     * params is not read. Logout is reported with an empty Properties object and does not touch
     * the unique id.
     */
    private static void trackLogout(HashMap<String, Object> params) {
        Properties builder = new Properties();
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("Logout", builder);
    }

    /**
     * Reports app_launch with an optional lowercase "source" attribute.
     */
    private static void trackAppLaunch(HashMap<String, Object> params) {
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.source) != null) {
            builder.addAttribute("source", params.get(AnalyticsTracker.source));
        }
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("app_launch", builder);
    }

    /**
     * Builds the Stream event from about twenty optional parameters and then decides whether to
     * send it at all, based on duration and on the isMusicTV flag set along the way.
     */
    private static void trackStream(HashMap<String, Object> params) {

        // Becomes true for a consumption type of "local" (any case) or for on-demand radio. It
        // only matters at the end, where it lets plays shorter than 30 seconds, or with no
        // duration, still be reported.
        Boolean isMusicTV = false;
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.consumptionType) != null) {
            builder.addAttribute("consumption_type", params.get(AnalyticsTracker.consumptionType));
            if(String.valueOf(params.get(AnalyticsTracker.consumptionType)).equalsIgnoreCase("local")){
                isMusicTV = true;
            }
        }
        if (params.get(AnalyticsTracker.contentType) != null) {
            // "Radio" is compared case-sensitively. For radio content the source must be non-null,
            // because equals is called on it directly. The secondary source must also be non-null
            // whenever the source is not "radio_live", since the || stops evaluating only on a
            // match.
            if(params.get(AnalyticsTracker.contentType).equals("Radio")){
                // A live match on either source gives content_type "live_radio". Anything else
                // becomes "on_demand_radio" and sets isMusicTV, so on-demand radio plays pass the
                // duration filter below.
                if(params.get(AnalyticsTracker.source).equals("radio_live") || params.get(AnalyticsTracker.secondarySource).equals("radio_live")){
                    builder.addAttribute("content_type", "live_radio");
                }else{
                    builder.addAttribute("content_type", "on_demand_radio");
                    isMusicTV = true;
                }
            }else{
                builder.addAttribute("content_type", params.get(AnalyticsTracker.contentType));
            }

            // For music_tv the name parameter is sent as song_name. If songName is also present,
            // the block below adds song_name a second time, after this one.
            if(params.get(AnalyticsTracker.contentType).equals("music_tv")){
                builder.addAttribute("song_name", params.get(AnalyticsTracker.name));
            }

        }
        if (params.get(AnalyticsTracker.contentId) != null) {
            builder.addAttribute("content_id", params.get(AnalyticsTracker.contentId));
        }
        if (params.get(AnalyticsTracker.songName) != null) {
            builder.addAttribute("song_name", params.get(AnalyticsTracker.songName));
        }
        if (params.get(AnalyticsTracker.originalAlbumName) != null) {
            builder.addAttribute("original_album_name", params.get(AnalyticsTracker.originalAlbumName));
        }
        // Sends the raw string as dup_singer and a JSON array of its comma-separated pieces as
        // singer. Pieces are not trimmed: "A, B" becomes ["A", " B"]. The actor, music director
        // and lyricist blocks below repeat this pattern with their own dup_ keys.
        if (params.get(AnalyticsTracker.singers) != null) {
            builder.addAttribute("dup_singer", params.get(AnalyticsTracker.singers));
            String singersSplit[] = String.valueOf(params.get(AnalyticsTracker.singers)).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : singersSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("singer", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.genre) != null) {
            builder.addAttribute("genre", params.get(AnalyticsTracker.genre));
        }
        if (params.get(AnalyticsTracker.mood) != null) {
            builder.addAttribute("mood", params.get(AnalyticsTracker.mood));
        }
        if (params.get(AnalyticsTracker.subgenre) != null) {
            builder.addAttribute("subgenre", params.get(AnalyticsTracker.subgenre));
        }
        // duration must be a numeric string, because Integer.valueOf throws NumberFormatException
        // otherwise. Worked values: "45" adds duration=45; "0" is skipped by the string check;
        // "12" fails the >= 30 test. "00" passes the string check but fails the numeric one, so it
        // is skipped too.
        if (null != params.get(AnalyticsTracker.duration) && !params.get(AnalyticsTracker.duration).equals("0") && Integer.valueOf(String.valueOf(params.get(AnalyticsTracker.duration))) >= 30) {
            builder.addAttribute("duration", params.get(AnalyticsTracker.duration));
        }
        if (params.get(AnalyticsTracker.playlistId) != null) {
            builder.addAttribute("playlist_id", params.get(AnalyticsTracker.playlistId));
        }
        if (params.get(AnalyticsTracker.albumId) != null) {
            builder.addAttribute("album_id", params.get(AnalyticsTracker.albumId));
        }
        if (params.get(AnalyticsTracker.playlistName) != null) {
            builder.addAttribute("playlist_name", params.get(AnalyticsTracker.playlistName));
        }
        if (params.get(AnalyticsTracker.language) != null) {
            builder.addAttribute("language", params.get(AnalyticsTracker.language));
        }
        if (params.get(AnalyticsTracker.yearOfRelease) != null) {
            builder.addAttribute("year_of_release", params.get(AnalyticsTracker.yearOfRelease));
        }
        if (params.get(AnalyticsTracker.tempo) != null) {
            builder.addAttribute("tempo", params.get(AnalyticsTracker.tempo));
        }
        if (params.get(AnalyticsTracker.actor) != null) {
            builder.addAttribute("dup_actor", params.get(AnalyticsTracker.actor));
            String actorSplit[] = params.get(AnalyticsTracker.actor).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : actorSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("actor", arrayMusicDirector);
        }
        // The key keeps the slash, "music_director/composer", and its raw-string twin is
        // "dup_music_director/composer".
        if (params.get(AnalyticsTracker.musicDirector) != null) {
            builder.addAttribute("dup_music_director/composer", params.get(AnalyticsTracker.musicDirector));
            String musicDirectorSplit[] = params.get(AnalyticsTracker.musicDirector).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : musicDirectorSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("music_director/composer", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.lyricist) != null) {
            builder.addAttribute("dup_lyricist", params.get(AnalyticsTracker.lyricist));
            String lyricist[] = params.get(AnalyticsTracker.lyricist).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : lyricist) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("lyricist", arrayMusicDirector);
        }

        // connection_type, subscription_status, login_status and audio_quality are copied as
        // given, with no mapping.
        if (params.get(AnalyticsTracker.connectionType) != null) {
            builder.addAttribute("connection_type", params.get(AnalyticsTracker.connectionType));
        }
        if (params.get(AnalyticsTracker.subscriptionStatus) != null) {
            builder.addAttribute("subscription_status", params.get(AnalyticsTracker.subscriptionStatus));
        }
        if (params.get(AnalyticsTracker.loginStatus) != null) {
            builder.addAttribute("login_status", params.get(AnalyticsTracker.loginStatus));
        }

        if (params.get(AnalyticsTracker.audioQuality) != null) {
            builder.addAttribute("audio_quality", params.get(AnalyticsTracker.audioQuality));
        }

        // Report streams of 0 or at least 30 seconds; shorter ones only for local plays and on-demand radio
        if (null != params.get(AnalyticsTracker.duration) && (Integer.valueOf(String.valueOf(params.get(AnalyticsTracker.duration))) == 0 || Integer.valueOf(String.valueOf(params.get(AnalyticsTracker.duration))) >= 30)) {
            // A zero duration reaches this branch and sends the event, but without a duration
            // attribute, because the earlier duration check excludes "0".
            MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("Stream", builder);
        }else {
            // Reached for a null duration or one from 1 to 29. Examples: "12" with consumption
            // type "local" is sent; "12" with on-demand radio is sent; "12" for an ordinary song
            // is dropped; a null duration is sent only if isMusicTV was set. A non-numeric
            // duration throws in the condition above instead.
            if(isMusicTV){
                MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("Stream", builder);
            }
        }
    }

    /**
     * Like trackStream's attribute copy, but without duration, consumption type, connection or
     * status fields, and the event is reported unconditionally.
     */
    private static void trackFavourited(HashMap<String, Object> params) {
        Properties builder = new Properties();
        // The input key is the literal "Category", while the output key is lowercase "category".
        // When it is present, the source must be non-null, since equals is called on it. Sources
        // "radio_mood", "radio_artist" and "radio_era" replace the category with "On Demand
        // Radio"; any other source keeps the given category.
        if (params.get("Category") != null) {
            if(params.get(AnalyticsTracker.source).equals("radio_mood") || params.get(AnalyticsTracker.source).equals("radio_artist") || params.get(AnalyticsTracker.source).equals("radio_era")){
                builder.addAttribute("category", "On Demand Radio" );
            }else{
                builder.addAttribute("category", params.get("Category"));
            }
        }
        if (params.get(AnalyticsTracker.name) != null) {
            builder.addAttribute("name", params.get(AnalyticsTracker.name));
        }
        if (params.get(AnalyticsTracker.contentId) != null) {
            builder.addAttribute("content_id", params.get(AnalyticsTracker.contentId));
        }
        if (params.get(AnalyticsTracker.singers) != null) {
            builder.addAttribute("dup_singer", params.get(AnalyticsTracker.singers));
            String singersSplit[] = String.valueOf(params.get(AnalyticsTracker.singers)).split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : singersSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("singer", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.genre) != null) {
            builder.addAttribute("genre", params.get(AnalyticsTracker.genre));
        }
        if (params.get(AnalyticsTracker.mood) != null) {
            builder.addAttribute("mood", params.get(AnalyticsTracker.mood));
        }
        if (params.get(AnalyticsTracker.subgenre) != null) {
            builder.addAttribute("subgenre", params.get(AnalyticsTracker.subgenre));
        }
        if (params.get(AnalyticsTracker.playlistId) != null) {
            builder.addAttribute("playlist_id", params.get(AnalyticsTracker.playlistId));
        }
        if (params.get(AnalyticsTracker.albumId) != null) {
            builder.addAttribute("album_id", params.get(AnalyticsTracker.albumId));
        }
        if (params.get(AnalyticsTracker.playlistName) != null) {
            builder.addAttribute("playlist_name", params.get(AnalyticsTracker.playlistName));
        }
        if (params.get(AnalyticsTracker.language) != null) {
            builder.addAttribute("language", params.get(AnalyticsTracker.language));
        }
        if (params.get(AnalyticsTracker.yearOfRelease) != null) {
            builder.addAttribute("year_of_release", params.get(AnalyticsTracker.yearOfRelease));
        }
        if (params.get(AnalyticsTracker.tempo) != null) {
            builder.addAttribute("tempo", params.get(AnalyticsTracker.tempo));
        }
        if (params.get(AnalyticsTracker.actor) != null) {
            builder.addAttribute("dup_actor", params.get(AnalyticsTracker.actor));
            String actorSplit[] = params.get(AnalyticsTracker.actor).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : actorSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("actor", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.musicDirector) != null) {
            builder.addAttribute("dup_music_director/composer", params.get(AnalyticsTracker.musicDirector));
            String musicDirectorSplit[] = params.get(AnalyticsTracker.musicDirector).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : musicDirectorSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("music_director/composer", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.lyricist) != null) {
            builder.addAttribute("dup_lyricist", params.get(AnalyticsTracker.lyricist));
            String lyricist[] = params.get(AnalyticsTracker.lyricist).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : lyricist) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("lyricist", arrayMusicDirector);
        }
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("favourited", builder);
    }

    /**
     * Reported unconditionally with whatever optional attributes are present. The content name is
     * read from the literal key "Content Name" rather than an AnalyticsTracker constant.
     */
    private static void trackAddedToPlaylist(HashMap<String, Object> params) {
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.contentType) != null) {
            builder.addAttribute("content_type", params.get(AnalyticsTracker.contentType));
        }
        if (params.get(AnalyticsTracker.contentId) != null) {
            builder.addAttribute("content_id", params.get(AnalyticsTracker.contentId));
        }
        if (params.get("Content Name") != null) {
            builder.addAttribute("content_name", params.get("Content Name"));
        }
        // The same dup_singer and singer split as in trackStream: "A,B" is sent both as "A,B" and
        // as ["A","B"].
        if (params.get(AnalyticsTracker.singers) != null) {
            builder.addAttribute("dup_singer", params.get(AnalyticsTracker.singers));
            String singersSplit[] = params.get(AnalyticsTracker.singers).toString().split(",");

            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : singersSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("singer", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.genre) != null) {
            builder.addAttribute("genre", params.get(AnalyticsTracker.genre));
        }
        if (params.get(AnalyticsTracker.mood) != null) {
            builder.addAttribute("mood", params.get(AnalyticsTracker.mood));
        }
        if (params.get(AnalyticsTracker.subgenre) != null) {
            builder.addAttribute("subgenre", params.get(AnalyticsTracker.subgenre));
        }
        if (params.get(AnalyticsTracker.playlistId) != null) {
            builder.addAttribute("playlist_id", params.get(AnalyticsTracker.playlistId));
        }
        if (params.get(AnalyticsTracker.albumId) != null) {
            builder.addAttribute("album_id", params.get(AnalyticsTracker.albumId));
        }
        if (params.get(AnalyticsTracker.playlistName) != null) {
            builder.addAttribute("playlist_name", params.get(AnalyticsTracker.playlistName));
        }
        if (params.get(AnalyticsTracker.language) != null) {
            builder.addAttribute("language", params.get(AnalyticsTracker.language));
        }
        if (params.get(AnalyticsTracker.yearOfRelease) != null) {
            builder.addAttribute("year_of_release", params.get(AnalyticsTracker.yearOfRelease));
        }
        if (params.get(AnalyticsTracker.tempo) != null) {
            builder.addAttribute("tempo", params.get(AnalyticsTracker.tempo));
        }
        if (params.get(AnalyticsTracker.actor) != null) {
            builder.addAttribute("dup_actor", params.get(AnalyticsTracker.actor));
            String actorSplit[] = params.get(AnalyticsTracker.actor).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : actorSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("actor", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.musicDirector) != null) {
            builder.addAttribute("dup_music_director/composer", params.get(AnalyticsTracker.musicDirector));
            String musicDirectorSplit[] = params.get(AnalyticsTracker.musicDirector).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : musicDirectorSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("music_director/composer", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.lyricist) != null) {
            builder.addAttribute("dup_lyricist", params.get(AnalyticsTracker.lyricist));
            String lyricist[] = params.get(AnalyticsTracker.lyricist).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : lyricist) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("lyricist", arrayMusicDirector);
        }
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("added_to_playlist", builder);
    }

    /**
     * Sends only the playlist name and content type when present; created_playlist is reported
     * even if both are missing.
     */
    private static void trackPlaylistCreated(HashMap<String, Object> params) {
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.playlistName) != null) {
            builder.addAttribute("playlist_name", params.get(AnalyticsTracker.playlistName));
        }
        if (params.get(AnalyticsTracker.contentType) != null) {
            builder.addAttribute("content_type", params.get(AnalyticsTracker.contentType));
        }
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("created_playlist", builder);
    }

    /**
     * params is not read; the event carries no attributes.
     */
    private static void trackForgotPassword(HashMap<String, Object> params) {
        Properties builder = new Properties();
        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("login_forgot_password", builder);
    }

    /**
     * Copies the stream-style content fields plus album_name and download_quality. It applies no
     * duration filter and reports offlined_song unconditionally, before refreshing the download
     * count.
     */
    private static void trackOfflinedSong(HashMap<String, Object> params) {
        Properties builder = new Properties();
        if (params.get(AnalyticsTracker.contentType) != null) {
            builder.addAttribute("content_type", params.get(AnalyticsTracker.contentType));
        }
        if (params.get(AnalyticsTracker.albumName) != null) {
            builder.addAttribute("album_name", params.get(AnalyticsTracker.albumName));
        }
        if (params.get(AnalyticsTracker.contentId) != null) {
            builder.addAttribute("content_id", params.get(AnalyticsTracker.contentId));
        }
        if (params.get(AnalyticsTracker.songName) != null) {
            builder.addAttribute("song_name", params.get(AnalyticsTracker.songName));
        }
        if (params.get(AnalyticsTracker.originalAlbumName) != null) {
            builder.addAttribute("original_album_name", params.get(AnalyticsTracker.originalAlbumName));
        }
        if (params.get(AnalyticsTracker.singers) != null) {
            builder.addAttribute("dup_singer", params.get(AnalyticsTracker.singers));
            String singersSplit[] = params.get(AnalyticsTracker.singers).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : singersSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("singer", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.genre) != null) {
            builder.addAttribute("genre", params.get(AnalyticsTracker.genre));
        }
        if (params.get(AnalyticsTracker.mood) != null) {
            builder.addAttribute("mood", params.get(AnalyticsTracker.mood));
        }
        if (params.get(AnalyticsTracker.subgenre) != null) {
            builder.addAttribute("subgenre", params.get(AnalyticsTracker.subgenre));
        }
        if (params.get(AnalyticsTracker.playlistId) != null) {
            builder.addAttribute("playlist_id", params.get(AnalyticsTracker.playlistId));
        }
        if (params.get(AnalyticsTracker.albumId) != null) {
            builder.addAttribute("album_id", params.get(AnalyticsTracker.albumId));
        }
        if (params.get(AnalyticsTracker.playlistName) != null) {
            builder.addAttribute("playlist_name", params.get(AnalyticsTracker.playlistName));
        }
        if (params.get(AnalyticsTracker.language) != null) {
            builder.addAttribute("language", params.get(AnalyticsTracker.language));
        }
        if (params.get(AnalyticsTracker.yearOfRelease) != null) {
            builder.addAttribute("year_of_release", params.get(AnalyticsTracker.yearOfRelease));
        }
        if (params.get(AnalyticsTracker.tempo) != null) {
            builder.addAttribute("tempo", params.get(AnalyticsTracker.tempo));
        }
        if (params.get(AnalyticsTracker.actor) != null) {
            builder.addAttribute("dup_actor", params.get(AnalyticsTracker.actor));
            String actorSplit[] = params.get(AnalyticsTracker.actor).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : actorSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("actor", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.musicDirector) != null) {
            builder.addAttribute("dup_music_director/composer", params.get(AnalyticsTracker.musicDirector));
            String musicDirectorSplit[] = params.get(AnalyticsTracker.musicDirector).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : musicDirectorSplit) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("music_director/composer", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.lyricist) != null) {
            builder.addAttribute("dup_lyricist", params.get(AnalyticsTracker.lyricist));
            String lyricist[] = params.get(AnalyticsTracker.lyricist).toString().split(",");
            JSONArray arrayMusicDirector = new JSONArray();
            for (String data : lyricist) {
                arrayMusicDirector.put(data);
            }
            builder.addAttribute("lyricist", arrayMusicDirector);
        }
        if (params.get(AnalyticsTracker.subscriptionStatus) != null) {
            builder.addAttribute("subscription_status", params.get(AnalyticsTracker.subscriptionStatus));
        }
        if (params.get(AnalyticsTracker.downloadQuality) != null) {
            builder.addAttribute("download_quality", params.get(AnalyticsTracker.downloadQuality));
        }

        MoEHelper.getInstance(IxtaniaApplication.getAppContext()).trackEvent("offlined_song", builder);

        // After the event, the downloaded-song count is refreshed from the audio cache; with 12
        // cached songs this passes "12". The map has no ixtania_id, so setUserAttributes takes its
        // else branch and passes moe_anonymous_id again.
        HashMap<String, String> moeMap = new HashMap<>();
        // getCachedTracks must return a non-null collection, because size() is called on it
        // directly.
        moeMap.put("current_no_of_downloaded_songs", String.valueOf(AudioCacheManager.getCachedTracks(IxtaniaApplication.getAppContext()).size()));
        MoEngageTracker.setUserAttributes(moeMap);
    }

    /**
     * Gathers the current profile from preferences, device info, app info, DeviceUtils and the
     * audio cache into one map and hands it to setUserAttributes. Entries whose value is null or
     * empty are dropped there, so a partly filled profile only updates what it has. Each call
     * re-sends every non-empty value.
     */
    public static void updateUserProfile() {
        HashMap<String, String> map = new HashMap<>();


        // String concatenation with a space: first "Ana" and last "" gives "Ana ", which
        // setUserAttributes sends untrimmed. Two empty parts give " ", which it skips.
        String name = AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getUserFirstName() + " " + AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getUserLastName();

        map.put("name", name);
        map.put("acquisition_source", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getAcquisitionSource());
        map.put("phone", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getMsisdn());
        map.put("email", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getUserEmail());
        // The stored user id drives the unique-id branch of setUserAttributes. It becomes the
        // unique id only when the stored status is "Logged in" and the id differs from the stored
        // anonymous id.
        map.put("ixtania_id", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getUserId());
        map.put("log_in_method", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getLoginMethod());
        // The stored status decides Current_Status there: a stored "Silent" is sent as
        // "Anonymous".
        map.put("log_in_status", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getLoginStatus());
        map.put("os", DeviceInfo.getInstance(IxtaniaApplication.getAppContext()).getOsName());
        map.put("os_version", DeviceInfo.getInstance(IxtaniaApplication.getAppContext()).getOsVersion());
        map.put("device_name", DeviceInfo.getInstance(IxtaniaApplication.getAppContext()).getDeviceName());
        map.put("device_model", DeviceInfo.getBuildModel());
        // Counted from the audio cache at call time, the same way trackOfflinedSong counts it.
        map.put("current_no_of_downloaded_songs", String.valueOf(AudioCacheManager.getCachedTracks(IxtaniaApplication.getAppContext()).size()));
        // The stored quality settings are turned into display names by
        // AppboyEvents.getAudioQualityName before being sent; the download quality below uses the
        // same mapping.
        map.put("audio_quality", AppboyEvents.getAudioQualityName(AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getAudioQuality()));
        map.put("download_quality", AppboyEvents.getAudioQualityName(AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getDownloadQuality()));
        map.put("subscription_status", AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getSubscriptionStatus());
        // String.valueOf turns the stored value into text, such as "true", so it passes the
        // non-empty check in setUserAttributes.
        map.put("completed_20_free_downloads", String.valueOf(AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getCompletedFreeDownloads()));

        map.put("app_code", AppInfo.getInstance(IxtaniaApplication.getAppContext()).getAppCode());
        map.put("app_version", AppInfo.getInstance(IxtaniaApplication.getAppContext()).getAppVersion());
        map.put("dolby_support", DeviceUtils.isDolbySupported());
        AppLogger.logVerbose("test1", "test1 = "+AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getLanguageSelectedJson());
        AppLogger.logVerbose("test1", "test1 = "+AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getLoginMethod());

        // language_selected: the values of the stored JSON map of selected languages
        String preferencesString = AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getLanguageSelectedJson();
        // The stored JSON is read as a string-to-string map. Only its values are kept, in the
        // HashMap's iteration order, which is not the insertion order.
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
        ArrayList<String> namesList = new ArrayList<>();
        // An empty or null JSON string leaves language_selected out of the map, so the attribute
        // already held by MoEngage is left unchanged.
        if (!TextUtils.isEmpty(preferencesString)) {

            HashMap<String, String> map1 = gson.fromJson(preferencesString, new TypeToken<HashMap<String, String>>() {
            }.getType());

            for (Map.Entry<String, String> entry : map1.entrySet()) {

                System.out.println("Key: " + entry.getKey() + " & Value: " + entry.getValue());
                namesList.add(String.valueOf(entry.getValue()));
            }
            // String.valueOf on the list gives bracketed, comma-separated text. For example,
            // values Hindi and Tamil become "[Hindi, Tamil]", or "[Tamil, Hindi]" depending on map
            // order, and that whole string is sent as one attribute.
            map.put("language_selected", String.valueOf(namesList));
        }

        // "true" when at least one playlist is returned, "false" otherwise. getPlaylists must
        // return a non-null list, since size() is called on it directly.
        map.put("created_a_playlist", AudioCacheManager.getPlaylists(IxtaniaApplication.getAppContext(), null).size()>0?"true":"false");

        // Sends the assembled map. no_of_favourited_songs, onboarding_completed, dominant_language
        // and the other keys not put above are not sent by this call.
        setUserAttributes(map);


    }
}
