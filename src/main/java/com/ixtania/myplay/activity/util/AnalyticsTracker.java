/*
 * Turns app actions into Firebase Analytics events. Each public method builds a Bundle, either
 * directly or from a map through toBundle, and passes it to send, which cleans the event name with
 * firebaseName before logging it. Static fields hold the open session: startSession and startTimer
 * stamp times, and endSession reports them and resets both. sourceSection and launchSource are set
 * by their setters and then added to every later play event by playParams. appendUserProperty
 * keeps, for each property name, the values appended so far in this process.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The app's event tracker. Events go to Firebase Analytics as events with their values as
 * parameters; user attributes go to MoEngage and user properties to Firebase. Failures of either
 * are logged and never reach the caller.
 */
public class AnalyticsTracker {

    // Keys of the stream and user events, as sent.
    public static final String name = "Name";
    public static final String method = "Method";
    public static final String source = "Source";
    public static final String secondarySource = "Secondary Source";
    public static final String contentType = "Content Type";
    public static final String contentId = "Content ID";
    public static final String songName = "Song Name";
    public static final String albumName = "Album Name";
    public static final String originalAlbumName = "Original Album Name";
    public static final String singers = "Singer";
    public static final String genre = "Genre";
    public static final String subgenre = "Subgenre";
    public static final String mood = "Mood";
    public static final String tempo = "Tempo";
    public static final String duration = "Duration";
    public static final String playlistId = "Playlist ID";
    public static final String playlistName = "Playlist Name";
    public static final String albumId = "Album ID";
    public static final String language = "Language";
    public static final String yearOfRelease = "Year of Release";
    public static final String actor = "Actor";
    public static final String musicDirector = "Music Director";
    public static final String lyricist = "Lyricist";
    public static final String consumptionType = "Consumption Type";
    public static final String connectionType = "Connection Type";
    public static final String loginStatus = "Login Status";
    public static final String subscriptionStatus = "Subscription Status";
    public static final String audioQuality = "Audio Quality";
    public static final String downloadQuality = "Download Quality";

    // Keys of a stored stream record.
    public static final String KEY_SOURCE = "source";
    public static final String KEY_SESSION_START = "session_start";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_CONTENT_NAME = "content_name";
    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_SCREEN = "screen";
    public static final String KEY_SUB_SCREEN = "sub_screen";
    public static final String KEY_SECTION = "section";
    public static final String KEY_SECTION_POSITION = "section_position";
    public static final String KEY_SECTION_DETAIL = "section_detail";
    public static final String KEY_BUCKET = "bucket";
    public static final String KEY_BUCKET_POSITION = "bucket_position";
    public static final String KEY_PLAY_MODE = "play_mode";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_TOTAL_DURATION = "total_duration";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_MANUFACTURER = "manufacturer";
    /** The one key whose value is a ", "-joined list, such as the source trail. */
    public static final String KEY_MULTI_VALUE = source;

    public static final String STREAM_EVENT = "Stream";
    public static final String CATEGORY_LOGIN = "Login";
    public static final String TYPE_SONG = "Song";
    public static final String TYPE_VIDEO = "Video";
    public static final String TYPE_RADIO = "Radio";
    public static final String MODE_ONLINE = "online";
    public static final String MODE_OFFLINE = "offline";

    /**
     * Used both by toSourceString for source trails and by appendUserProperty for its joined
     * lists.
     */
    private static final String SOURCE_SEPARATOR = ", ";

    /** Values appended so far to each multi-value user property. */
    private static final HashMap<String, LinkedHashSet<String>> appendedValues = new HashMap<>();

    /**
     * -1 means no session is open, and endSession then returns without sending. Other values are
     * SystemClock.elapsedRealtime milliseconds, which keep counting while the device sleeps and do
     * not move when the wall clock is changed.
     */
    private static long sessionStart = -1L;
    /**
     * -1 means no timer. startSession leaves this field alone, so a timer started before the
     * session still counts. endSession adds timed_seconds only when this is set.
     */
    private static long timerStart = -1L;
    /**
     * Reported as "screen" by endSession. The no-argument startSession keeps the previous value,
     * so it can be stale unless setScreenName is called.
     */
    private static String sessionScreen;
    /**
     * Stays set until replaced, so every later play event carries it while it is non-empty.
     */
    private static String sourceSection;
    private static String launchSource;

    /**
     * The Context passed to the logEvent and play-event overloads is not used; sends go through
     * this application context.
     */
    private static Context appContext() {
        return IxtaniaApplication.getAppContext();
    }

    /** Firebase event and parameter names: letters, digits and '_', at most 40 characters. */
    private static String firebaseName(String value) {
        // Each character outside ASCII letters, digits and '_' becomes one underscore: "Content
        // ID" gives "Content_ID" and "Played Song Online" gives "Played_Song_Online".
        // String.valueOf turns a null name into "null".
        String cleaned = String.valueOf(value).replaceAll("[^A-Za-z0-9_]", "_");
        // A longer name keeps its first 40 characters, so two names that share those 40 characters
        // end up as the same name.
        return cleaned.length() > 40 ? cleaned.substring(0, 40) : cleaned;
    }

    private static void send(String event, Bundle params) {
        try {
            // Only the event name is cleaned here. Bundle keys are cleaned by toBundle or by the
            // callers, or are literal names that are already valid. The verbose log shows the name
            // as the caller gave it.
            AnalyticsHelper2.getFirebaseAnalytics(appContext()).logEvent(firebaseName(event), params);
            AppLogger.logVerbose("AnalyticsTracker", event + " " + params);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private static Bundle toBundle(Map<String, ?> values) {
        Bundle bundle = new Bundle();
        // A null map gives an empty bundle. logEvent(event, null) therefore sends an empty bundle,
        // while logEvent(event) sends no bundle at all.
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                // Every value is sent as a string: 3 gives "3" and null gives "null". If two keys
                // clean to the same name, such as "Content ID" and "Content-ID", the one met later
                // in the map's iteration order wins.
                bundle.putString(firebaseName(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }

    public static void logEvent(String event) {
        send(event, null);
    }

    public static void logEvent(String event, Map<String, ?> params) {
        send(event, toBundle(params));
    }

    public static void logEvent(Context context, String event, Map<String, ?> params) {
        send(event, toBundle(params));
    }

    /**
     * A category/action/label event with a numeric value; a null label is sent as "".
     */
    public static void trackEvent(String category, String action, String label, long value) {
        // The category is the event name, and action, label and value are parameters.
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label != null ? label : "");
        params.putLong("value", value);
        send(category, params);
    }

    public static void trackEvent(String category, String action, Map<String, String> params) {
        Bundle bundle = toBundle(params);
        // Put after the map's values, so a map entry keyed "action" is replaced by this argument.
        bundle.putString("action", action);
        send(category, bundle);
    }

    /**
     * A tap on the item at a 1-based position of a bucket or list, with the screen it was on.
     */
    public static void trackContentClick(String screen, String bucket, String type, int position) {
        Bundle params = new Bundle();
        params.putString("screen", screen);
        params.putString("bucket", bucket);
        params.putString("type", type);
        // The position is sent as the caller gives it; callers pass the 1-based index.
        params.putInt("position", position);
        send("content_click", params);
    }

    /** As trackContentClick, for a list that names its item by id instead of a bucket. */
    public static void logItemClick(String screen, Object id, String type, int position) {
        // The id goes into the "bucket" parameter as text, so a null id is sent as "null".
        trackContentClick(screen, String.valueOf(id), type, position);
    }

    /**
     * AnalyticsHelper's scroll listener calls this when a drag comes to rest, passing the current
     * screen from AnalyticsTracker2 and the last visible position plus one.
     */
    public static void trackBucketSwipe(String screen, String bucket, int position) {
        Bundle params = new Bundle();
        params.putString("screen", screen);
        params.putString("bucket", bucket);
        params.putInt("position", position);
        send("bucket_swipe", params);
    }

    public static void trackCarouselPosition(String screen, Object carouselId, int position) {
        Bundle params = new Bundle();
        params.putString("screen", screen);
        params.putString("carousel", String.valueOf(carouselId));
        params.putInt("position", position);
        send("carousel_position", params);
    }

    public static void trackScroll(String screen, int position) {
        Bundle params = new Bundle();
        params.putString("screen", screen);
        params.putInt("position", position);
        send("scroll", params);
    }

    /** Reports the screen now in front to Firebase. */
    public static void trackScreen(Activity activity, String screenName) {
        try {
            // Uses the activity itself rather than the application context, because the screen is
            // tied to that activity. The null argument keeps the screen class as the activity's
            // own class.
            AnalyticsHelper2.getFirebaseAnalytics(activity).setCurrentScreen(activity, screenName, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The activity is not used; only the parameters are sent.
     */
    public static void logScreenLoadTime(Activity activity, String screen, long millis, String title) {
        Bundle params = new Bundle();
        params.putString("screen", screen);
        params.putString("title", title);
        params.putLong("millis", millis);
        send("screen_load_time", params);
    }

    public static void logTrackLoadTime(Activity activity, String source, long millis, String title) {
        Bundle params = new Bundle();
        params.putString("source", source);
        params.putString("title", title);
        params.putLong("millis", millis);
        send("track_load_time", params);
    }

    public static void startSession() {
        // A session already open is overwritten without being reported, so its time is not sent.
        sessionStart = SystemClock.elapsedRealtime();
    }

    public static void startSession(Context context) {
        startSession();
        // Records the context's simple class name, such as "MainActivity" for that activity.
        sessionScreen = context.getClass().getSimpleName();
    }

    /** The screen is the fragment (or other object) whose session this is. */
    public static void startSession(Context context, Object screen) {
        startSession();
        // Records the screen object's class name, so a null screen throws NullPointerException
        // here.
        sessionScreen = screen.getClass().getSimpleName();
    }

    public static void setScreenName(String screenName) {
        // Call this after startSession, because startSession(Context...) overwrites the name.
        sessionScreen = screenName;
    }

    public static void startTimer() {
        timerStart = SystemClock.elapsedRealtime();
    }

    public static void endSession() {
        if (sessionStart < 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        Bundle params = new Bundle();
        params.putString("screen", sessionScreen);
        // Integer division drops the fraction: a start at 10000 ms and an end at 75500 ms give 65
        // seconds, and 2999 ms gives 2.
        params.putLong("seconds", (now - sessionStart) / 1000);
        if (timerStart >= 0) {
            params.putLong("timed_seconds", (now - timerStart) / 1000);
        }
        send("session", params);
        // Both are reset, so a second endSession without a new startSession sends nothing.
        sessionStart = -1L;
        timerStart = -1L;
    }

    public static void endSession(Context context) {
        endSession();
    }

    public static void setSourceSection(String section) {
        sourceSection = section;
    }

    public static void setLaunchSource(String launchedFrom) {
        launchSource = launchedFrom;
        // Also stored as a Firebase user property, so the value is attached to the user as well as
        // to each play event.
        setUserProperty(appContext(), "launch_source", launchedFrom);
    }

    /** Joins a source trail, oldest first, with ", "; null or empty gives "". */
    public static String toSourceString(ArrayList<String> sources) {
        if (sources == null || sources.isEmpty()) {
            return "";
        }
        // For example, ["Home", "Search"] gives "Home, Search".
        return TextUtils.join(SOURCE_SEPARATOR, sources);
    }

    public static void setUserAttribute(Context context, String name, String value) {
        try {
            // The attribute name goes to MoEngage as given, without the firebaseName cleaning that
            // setUserProperty applies.
            MoEHelper.getInstance(context).setUserAttribute(name, value);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void setUserFlag(Context context, String name, boolean value) {
        // The flag is sent as the text "true" or "false".
        setUserAttribute(context, name, String.valueOf(value));
    }

    public static void setUserProperty(Context context, String name, String value) {
        try {
            // Only the name is cleaned; the value is passed as given.
            AnalyticsHelper2.getFirebaseAnalytics(context).setUserProperty(firebaseName(name), value);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** Adds value to the property's list, once, and sends the whole list joined with ", ". */
    public static void appendUserProperty(Context context, String name, String value) {
        LinkedHashSet<String> values;
        String joined;
        // The lock makes each read-add-join step atomic, so concurrent appends to the same
        // property do not lose values. The send happens after the lock is released.
        synchronized (appendedValues) {
            values = appendedValues.get(name);
            if (values == null) {
                values = new LinkedHashSet<>();
                appendedValues.put(name, values);
            }
            // The LinkedHashSet keeps first-insertion order and ignores repeats: appending "Home",
            // "Search" and then "Home" sends "Home, Search". The map lives only for the process,
            // so after a restart the first append sends only the new value. Values are not
            // removed.
            values.add(value);
            joined = TextUtils.join(SOURCE_SEPARATOR, values);
        }
        setUserProperty(context, name, joined);
    }

    public static void setSubscribed(boolean subscribed) {
        // The key "Subscription Status" is sent as "Subscription_Status".
        setUserProperty(appContext(), subscriptionStatus, subscribed ? "subscribed" : "free");
    }

    public static void processReferrer(Context context, String referrer) {
        Bundle params = new Bundle();
        params.putString("referrer", referrer);
        // The event is sent even for a null or empty referrer; the user property is set only when
        // there is text.
        send("install_referrer", params);
        if (!TextUtils.isEmpty(referrer)) {
            setUserProperty(context, "install_referrer", referrer);
        }
    }

    /**
     * A play of the track: its seconds listened of the total, the content type (TYPE_*), the mode
     * (MODE_*) and the details of where the play came from.
     */
    public static void logPlayEvent(Context context, String event, Track track, long listened,
                                    long total, String type, String mode, String sourceDetails) {
        // The shared play parameters are built first, and the source details are added after them.
        Bundle params = playParams(track, listened, total, type, mode);
        params.putString("source_details", sourceDetails);
        send(event, params);
    }

    /** As above, with the milliseconds the track played in the background instead of details. */
    public static void logPlayEvent(Context context, String event, Track track, long listened,
                                    long total, String type, String mode, long backgroundMillis) {
        Bundle params = playParams(track, listened, total, type, mode);
        params.putLong("background_millis", backgroundMillis);
        send(event, params);
    }

    private static Bundle playParams(Track track, long listened, long total, String type, String mode) {
        Bundle params = new Bundle();
        // Display keys are cleaned into parameter names, such as "Content_ID" and "Song_Name". A
        // null track throws NullPointerException here.
        params.putString(firebaseName(contentId), String.valueOf(track.getId()));
        params.putString(firebaseName(songName), track.getTitle());
        params.putString(firebaseName(contentType), type);
        params.putString(firebaseName(consumptionType), mode);
        // The "Duration" parameter holds the seconds listened; the track's full length goes under
        // "total".
        params.putLong(firebaseName(duration), listened);
        params.putLong("total", total);
        // Added only while a section is set, and left out entirely when it is empty.
        if (!TextUtils.isEmpty(sourceSection)) {
            params.putString("source_section", sourceSection);
        }
        if (!TextUtils.isEmpty(launchSource)) {
            params.putString("launch_source", launchSource);
        }
        return params;
    }

    /** The event is named by the play type, e.g. "Played Song Online". */
    public static void logTrack(String playType, Track track) {
        // The play type becomes the event name after cleaning, so "Played Song Online" is sent as
        // "Played_Song_Online".
        Bundle params = new Bundle();
        params.putString(firebaseName(contentId), String.valueOf(track.getId()));
        params.putString(firebaseName(songName), track.getTitle());
        send(playType, params);
    }

    public static void logContentPlayed(Context context, String type, String id) {
        Bundle params = new Bundle();
        params.putString(firebaseName(contentType), type);
        params.putString(firebaseName(contentId), id);
        send("content_played", params);
    }

    /** A track played without counting as a stream, such as an ad. */
    public static void logExemptTrack() {
        send("exempt_track", null);
    }

    public static void trackMediaEvent(MediaType mediaType, Object dao, Object object, String context) {
        // Only the media type's name and the context text are sent; the dao and object arguments
        // are not read.
        Bundle params = new Bundle();
        params.putString(firebaseName(contentType), MediaType.getMediaItemName(mediaType));
        params.putString("context", context);
        send("media_event", params);
    }

    public static void trackStreamError(String fileType, String contentType, long trackId, String error,
                                        String screen, int what, int extra, int playerState) {
        Bundle params = new Bundle();
        params.putString("file_type", fileType);
        params.putString("content_type", contentType);
        params.putString("content_id", String.valueOf(trackId));
        params.putString("error", error);
        params.putString("screen", screen);
        params.putInt("what", what);
        params.putInt("extra", extra);
        // The what, extra and playerState codes are passed through unchanged from the caller.
        params.putInt("player_state", playerState);
        send("stream_error", params);
    }

    public static void trackApiResponse(String url, int code, long millis, String message, boolean cached) {
        Bundle params = new Bundle();
        params.putString("url", url);
        params.putInt("code", code);
        params.putLong("millis", millis);
        params.putString("message", message);
        params.putBoolean("cached", cached);
        send("api_response", params);
    }

    public static void trackPromoUnitEvent(Context context, PromoUnit promoUnit, String action, String screen) {
        Bundle params = new Bundle();
        // The action argument is the event name. The promo id is sent as text, and the context is
        // not used.
        params.putString("promo_id", String.valueOf(promoUnit.getId()));
        params.putString("screen", screen);
        send(action, params);
    }

    public static void trackPlaylist(String playlist) {
        Bundle params = new Bundle();
        // Sent under "Playlist_Name", the cleaned form of the display key.
        params.putString(firebaseName(playlistName), playlist);
        send("created_playlist", params);
    }

    public static void trackSearch(String keyword) {
        Bundle params = new Bundle();
        params.putString("search_term", keyword);
        send("search", params);
    }

    public static void trackSignupTap() {
        send("signup_tap", null);
    }
}
