/*
 * Keeps the app's settings and state in one private SharedPreferences file, reached through a
 * single instance per process that getInstance builds from the application context. Each public
 * accessor maps to one string key constant and goes through the small private get and put helpers
 * at the end, so an absent key reads back as that accessor's own default and each write is its own
 * apply() edit. A few methods combine keys or work out values: the login flag from the access
 * token, offline expiry from the subscription end date, a badge list joined by newlines, and pings
 * parsed from stored JSON with Gson. The home listing is the one value routed elsewhere, to
 * HomeCacheStore, and updateLocale is a static helper that changes only the resources of the
 * context it is given.
 */
package com.ixtania.myplay.activity.manager.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppboyEvents;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings, kept in SharedPreferences: the server's URL templates, which
 * AppSettingsRequest stores from music_home.php, and the user's settings and state that the
 * screens, the player and the requests read and write.
 */
public class AppPreferences {

    /**
     * Name of the single preferences file. The constructor and loadSettings both open it by this
     * name, so renaming it would make every accessor start again from its default as if nothing
     * had ever been stored.
     */
    private static final String PREFS_NAME = "app_preferences";

    /**
     * Key constants, one per stored value and kept in alphabetical order. The string is the name
     * written to disk, so changing one silently orphans the old value and its accessor falls back
     * to its default. A key must also always hold one type, because SharedPreferences throws
     * ClassCastException when a key written as one type is read as another.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ACQUISITION_SOURCE = "acquisition_source";
    private static final String KEY_ADS_ENABLED = "ads_enabled";
    private static final String KEY_ADS_FOR_LOGGED_IN_ENABLED = "ads_for_logged_in_enabled";
    private static final String KEY_ADS_OVERRIDE_ENABLED = "ads_override_enabled";
    private static final String KEY_AD_REFRESH_INTERVAL = "ad_refresh_interval";
    /**
     * Read by isAdRefreshPending and set to false by refreshAdsCache, in the same edit that
     * removes KEY_LAST_AD_URL.
     */
    private static final String KEY_AD_REFRESH_PENDING = "ad_refresh_pending";
    private static final String KEY_AD_RETRY_LIMIT = "ad_retry_limit";
    private static final String KEY_AFFILIATE_CODE = "affiliate_code";
    private static final String KEY_ALBUMS_URL = "albums_url";
    private static final String KEY_ALBUM_LIST_URL = "album_list_url";
    private static final String KEY_ALBUM_MEDIA_URL = "album_media_url";
    private static final String KEY_ALBUM_PROFILE_URL = "album_profile_url";
    private static final String KEY_APP_ACTIVE = "app_active";
    private static final String KEY_APP_CLOSED = "app_closed";
    private static final String KEY_APP_LAUNCHED = "app_launched";
    private static final String KEY_APP_MODE = "app_mode";
    private static final String KEY_APP_READY = "app_ready";
    private static final String KEY_APP_SESSION_COUNT = "app_session_count";
    /**
     * Holds the artist follow answer as raw text; hasCachedHistory counts any non-empty value here
     * as cached history without parsing it.
     */
    private static final String KEY_ARTIST_FOLLOW_RESPONSE = "artist_follow_response";
    private static final String KEY_ARTIST_PROFILE_URL = "artist_profile_url";
    /**
     * A single string; the format of the positions inside it is left to the code that writes and
     * reads it.
     */
    private static final String KEY_AUDIO_AD_POSITIONS = "audio_ad_positions";
    private static final String KEY_AUDIO_ENABLED = "audio_enabled";
    private static final String KEY_AUDIO_QUALITY = "audio_quality";
    private static final String KEY_AUTO_PLAY_ENABLED = "auto_play_enabled";
    private static final String KEY_AUTO_RENEWAL = "auto_renewal";
    private static final String KEY_AUTO_RENEWAL_MESSAGE = "auto_renewal_message";
    private static final String KEY_BANDWIDTH = "bandwidth";
    /**
     * The cached-response keys from here down to KEY_CACHED_VIDEO_RESPONSE are written through
     * their setters in the language-change block; the home response has no key here because it
     * goes to HomeCacheStore.
     */
    private static final String KEY_CACHED_ARTIST_RESPONSE = "cached_artist_response";
    private static final String KEY_CACHED_BENEFITS = "cached_benefits";
    private static final String KEY_CACHED_LYRICS_BG = "cached_lyrics_bg";
    private static final String KEY_CACHED_MUSIC_RESPONSE = "cached_music_response";
    private static final String KEY_CACHED_PLAYLIST_RESPONSE = "cached_playlist_response";
    private static final String KEY_CACHED_RADIO_RESPONSE = "cached_radio_response";
    private static final String KEY_CACHED_VIDEO_RESPONSE = "cached_video_response";
    /**
     * Cache count, limit and threshold are separate ints, each 0 on a fresh install; nothing in
     * this class compares them with one another.
     */
    private static final String KEY_CACHE_COUNT = "cache_count";
    private static final String KEY_CACHE_LIMIT = "cache_limit";
    private static final String KEY_CACHE_THRESHOLD = "cache_threshold";
    private static final String KEY_CACHING_ENABLED = "caching_enabled";
    /**
     * Besides its setter, isCastingSupportSet tests this key for presence, so a key that was never
     * written counts as a state of its own, distinct from a stored false.
     */
    private static final String KEY_CASTING_SUPPORTED = "casting_supported";
    private static final String KEY_CAST_DISABLED = "cast_disabled";
    private static final String KEY_CAST_INITIALIZED = "cast_initialized";
    private static final String KEY_CATEGORIES_JSON = "categories_json";
    private static final String KEY_COMPACT_LAYOUT = "compact_layout";
    private static final String KEY_COMPLETED_FREE_DOWNLOADS = "completed_free_downloads";
    private static final String KEY_CONFIG_CACHE_ID = "config_cache_id";
    private static final String KEY_CONTENT_DETAILS_URL = "content_details_url";
    /**
     * Holds the JSON text of a ContentPingIxtania; readPing turns it back into an object, and the
     * three other ping keys below work the same way.
     */
    private static final String KEY_CONTENT_PING = "content_ping";
    private static final String KEY_CONTINUE_LISTENING_SHOWN = "continue_listening_shown";
    private static final String KEY_CONTINUE_LISTENING_UPDATED = "continue_listening_updated";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_COUNTRY_ID = "country_id";
    private static final String KEY_CUSTOMER_DATA = "customer_data";
    private static final String KEY_DARK_MODE = "dark_mode";
    private static final String KEY_DAYS_REMAINING = "days_remaining";
    private static final String KEY_DEEPLINK = "deeplink";
    private static final String KEY_DEEPLINK_LANGUAGE = "deeplink_language";
    private static final String KEY_DEVICE_REGISTERED = "device_registered";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_DISCOVERY_INDEX = "discovery_index";
    private static final String KEY_DISCOVERY_QUEUE = "discovery_queue";
    private static final String KEY_DISCOVERY_QUEUE_SAVED = "discovery_queue_saved";
    /**
     * Shared by isDiscoveryTrendEnabled and setShowTrendDialog; it is a different value from
     * KEY_SHOW_DISCOVERY_TREND, which shouldShowDiscoveryTrend reads.
     */
    private static final String KEY_DISCOVERY_TREND_ENABLED = "discovery_trend_enabled";
    private static final String KEY_DISCOVER_CACHE = "discover_cache";
    private static final String KEY_DISCOVER_CONTENT_ETAG = "discover_content_etag";
    private static final String KEY_DISCOVER_JSON = "discover_json";
    private static final String KEY_DISCOVER_SEARCH_URL = "discover_search_url";
    private static final String KEY_DOWNLOAD_COUNT_THRESHOLD = "download_count_threshold";
    private static final String KEY_DOWNLOAD_QUALITY = "download_quality";
    private static final String KEY_DOWNLOAD_REFRESH_NEEDED = "download_refresh_needed";
    private static final String KEY_EMAIL_VERIFIED = "email_verified";
    private static final String KEY_ENGLISH_TEXT_ENABLED = "english_text_enabled";
    private static final String KEY_EQUALIZER_ALERT_ENABLED = "equalizer_alert_enabled";
    private static final String KEY_FAVORITES_EVENT_SENT = "favorites_event_sent";
    private static final String KEY_FAVOURITE_SONGS_COUNT = "favourite_songs_count";
    private static final String KEY_FB_FIRST_NAME = "fb_first_name";
    private static final String KEY_FB_LAST_NAME = "fb_last_name";
    private static final String KEY_FEATURED_CONTENT_ETAG = "featured_content_etag";
    private static final String KEY_FIRST_STREAM_TRACKED = "first_stream_tracked";
    private static final String KEY_FREE_CACHED_COUNT = "free_cached_count";
    private static final String KEY_FREE_DOWNLOADS_COMPLETED_TRACKED = "free_downloads_completed_tracked";
    private static final String KEY_FREE_LIMIT_MESSAGE = "free_limit_message";
    private static final String KEY_FREE_TRIAL_TRACKED = "free_trial_tracked";
    private static final String KEY_GAD_ID = "gad_id";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_GENRE_LANGUAGE_UPDATE_NEEDED = "genre_language_update_needed";
    private static final String KEY_GENRE_LANGUAGE_UPDATE_STATUS = "genre_language_update_status";
    private static final String KEY_GOOGLE_FIRST_NAME = "google_first_name";
    private static final String KEY_GOOGLE_LAST_NAME = "google_last_name";
    private static final String KEY_HEADER_BANNER_URL = "header_banner_url";
    private static final String KEY_HLS_ENABLED = "hls_enabled";
    private static final String KEY_HOME_ACTIVE = "home_active";
    private static final String KEY_HOME_CONTENT_CACHE_ID = "home_content_cache_id";
    private static final String KEY_HOME_CONTENT_ETAG = "home_content_etag";
    private static final String KEY_HOME_LAUNCHED = "home_launched";
    private static final String KEY_HOME_LISTING_COUNT = "home_listing_count";
    private static final String KEY_HOME_REFRESH_PENDING = "home_refresh_pending";
    private static final String KEY_HOME_SYNC_TOKEN = "home_sync_token";
    private static final String KEY_HUB_MEAN = "hub_mean";
    private static final String KEY_HUB_PHONE = "hub_phone";
    private static final String KEY_HUB_TYPE = "hub_type";
    private static final String KEY_HUID = "huid";
    private static final String KEY_IMAGE_PREFETCH_DATE = "image_prefetch_date";
    private static final String KEY_IMAGE_PREFETCH_DONE = "image_prefetch_done";
    private static final String KEY_IMAGE_PREFETCH_ENABLED = "image_prefetch_enabled";
    /**
     * Written by setMusicLanguage and read by getLanguage; KEY_SELECTED_LANGUAGE (an int) and
     * KEY_APP_LANGUAGE (a display name) are separate values that change independently.
     */
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LANGUAGE_CACHE_ID = "language_cache_id";
    private static final String KEY_LANGUAGE_SELECTED = "language_selected";
    private static final String KEY_LANGUAGE_SELECTED_JSON = "language_selected_json";
    /**
     * Removed outright, not blanked, by refreshAdsCache, so getLastAdUrl falls back to its ""
     * default afterwards.
     */
    private static final String KEY_LAST_AD_URL = "last_ad_url";
    private static final String KEY_LAST_PLAYBACK_JSON = "last_playback_json";
    /**
     * An int shared by saveLastPlayMode and getTopArtistPlayMode; KEY_PLAY_MODE is a different,
     * string-valued key.
     */
    private static final String KEY_LAST_PLAY_MODE = "last_play_mode";
    private static final String KEY_LAST_QUEUE_POSITION = "last_queue_position";
    private static final String KEY_LAST_STREAM_EVENT = "last_stream_event";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_LAST_VIDEO_EVENT = "last_video_event";
    private static final String KEY_LATEST_CONTENT_ETAG = "latest_content_etag";
    private static final String KEY_LEADERBOARD_URL = "leaderboard_url";
    private static final String KEY_LIVE_RADIO_PING = "live_radio_ping";
    private static final String KEY_LIVE_TV_ACTIVE = "live_tv_active";
    /**
     * Written directly by setLoggedIn and recomputed from the access token by syncLoginState;
     * whichever of the two ran last decides what isLoggedIn and getLoginStatus report.
     */
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LOGIN_METHOD = "login_method";
    private static final String KEY_LOGIN_STATE = "login_state";
    private static final String KEY_LYRICS_BG_CACHE_DEVICE_ID = "lyrics_bg_cache_device_id";
    private static final String KEY_LYRICS_URL = "lyrics_url";
    private static final String KEY_MEDIA_EXTRA_INFO_URL = "media_extra_info_url";
    private static final String KEY_MEDIA_INFO_URL = "media_info_url";
    private static final String KEY_MEMBERSHIP_CACHE_ID = "membership_cache_id";
    private static final String KEY_MINI_GAMES_ENABLED = "mini_games_enabled";
    private static final String KEY_MINI_PLAYER_VISIBLE = "mini_player_visible";
    private static final String KEY_MIN_PLAY_DURATION = "min_play_duration";
    private static final String KEY_MI_DIALOG_SHOWN = "mi_dialog_shown";
    private static final String KEY_MI_USER = "mi_user";
    private static final String KEY_MOOD_LABEL_WIDTH = "mood_label_width";
    private static final String KEY_MSISDN = "msisdn";
    private static final String KEY_MUSIC_HOME_CACHE = "music_home_cache";
    private static final String KEY_MUSIC_PLAYER_ACTIVE = "music_player_active";
    private static final String KEY_MUSIC_PLAYING = "music_playing";
    private static final String KEY_NEEDS_REFRESH = "needs_refresh";
    private static final String KEY_NETWORK_CHECK_ENABLED = "network_check_enabled";
    /**
     * Stores "offline", not "online": setOffline writes its argument unchanged and setOnline
     * writes the negation, so both setters target this one key.
     */
    private static final String KEY_NETWORK_OFFLINE = "network_offline";
    private static final String KEY_NEW_RELEASES_URL = "new_releases_url";
    private static final String KEY_OFFER_CODE = "offer_code";
    private static final String KEY_OFFLINE_LIMIT_MESSAGE = "offline_limit_message";
    private static final String KEY_OFFLINE_MODE = "offline_mode";
    private static final String KEY_OFFLINE_PROMPT_PENDING = "offline_prompt_pending";
    private static final String KEY_OFFLINE_TAB_MESSAGE_ENABLED = "offline_tab_message_enabled";
    private static final String KEY_ONBOARDING_COMPLETED = "onboarding_completed";
    /**
     * Milliseconds since the epoch from getCurrentTimestamp; 0 means no completion has been
     * recorded yet, which is how setOnboardingCompleted tells the first completion apart.
     */
    private static final String KEY_ONBOARDING_TIMESTAMP = "onboarding_timestamp";
    private static final String KEY_ON_BOARDING_PENDING = "on_boarding_pending";
    private static final String KEY_PARTNER_ID = "partner_id";
    private static final String KEY_PARTNER_KEY = "partner_key";
    private static final String KEY_PARTNER_NAME = "partner_name";
    private static final String KEY_PARTNER_PLAN = "partner_plan";
    private static final String KEY_PARTNER_TOKEN_DATE = "partner_token_date";
    private static final String KEY_PAYMENT_SOURCE = "payment_source";
    private static final String KEY_PAYMENT_SUBMIT_URL = "payment_submit_url";
    private static final String KEY_PENDING_STREAM_EVENT = "pending_stream_event";
    private static final String KEY_PLAN_ID = "plan_id";
    private static final String KEY_PLAN_NAME = "plan_name";
    private static final String KEY_PING_ENABLED = "ping_enabled";
    private static final String KEY_PLAYER_ACTIVE = "player_active";
    private static final String KEY_PLAYER_EXPANDED = "player_expanded";
    private static final String KEY_PLAYER_BAR_AD_DELAY = "player_bar_ad_delay";
    private static final String KEY_PLAYING_QUEUE_JSON = "playing_queue_json";
    private static final String KEY_PLAYLIST_CACHE = "playlist_cache";
    private static final String KEY_PLAYLIST_MEDIA_URL = "playlist_media_url";
    private static final String KEY_PLAYLIST_PLAYING = "playlist_playing";
    private static final String KEY_PLAYLIST_PROFILE_URL = "playlist_profile_url";
    private static final String KEY_PLAYLIST_SYNC_URL = "playlist_sync_url";
    private static final String KEY_PLAYLIST_TRACKS_URL = "playlist_tracks_url";
    private static final String KEY_PLAY_MODE = "play_mode";
    private static final String KEY_PLAY_QUEUE_LOADED = "play_queue_loaded";
    private static final String KEY_PLAY_QUEUE_RESTORED = "play_queue_restored";
    private static final String KEY_PLAY_QUEUE_SAVED = "play_queue_saved";
    private static final String KEY_PODCAST_ENABLED = "podcast_enabled";
    private static final String KEY_PREFERENCES_CHANGED = "preferences_changed";
    private static final String KEY_PREFERRED_MODE = "preferred_mode";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";
    private static final String KEY_PROFILE_CACHE_ID = "profile_cache_id";
    private static final String KEY_PROFILE_FIRST_NAME = "profile_first_name";
    private static final String KEY_PROFILE_IMAGE_URL = "profile_image_url";
    private static final String KEY_PROFILE_LAST_NAME = "profile_last_name";
    private static final String KEY_PROMO_CACHE = "promo_cache";
    private static final String KEY_PRO_REDIRECT = "pro_redirect";
    /**
     * Only addQueueCount reads and writes this key, as a running int total.
     */
    private static final String KEY_QUEUE_COUNT = "queue_count";
    private static final String KEY_RADIO_CONTENT_ETAG = "radio_content_etag";
    private static final String KEY_RADIO_HOME_CACHE = "radio_home_cache";
    private static final String KEY_RADIO_PLAYER_ACTIVE = "radio_player_active";
    private static final String KEY_RADIO_PLAYING = "radio_playing";
    private static final String KEY_RADIO_QUEUE_SAVED = "radio_queue_saved";
    private static final String KEY_RECENTLY_PLAYED_URL = "recently_played_url";
    private static final String KEY_RECENT_ALBUMS = "recent_albums";
    private static final String KEY_RECENT_ARTISTS = "recent_artists";
    private static final String KEY_RECENT_PLAYLISTS = "recent_playlists";
    private static final String KEY_RECENT_QUEUE_JSON = "recent_queue_json";
    private static final String KEY_RECENT_SONGS = "recent_songs";
    private static final String KEY_RECENT_STATIONS = "recent_stations";
    private static final String KEY_RECENT_VIDEOS = "recent_videos";
    private static final String KEY_RECOMMENDATION_BY_ALIBABA = "recommendation_by_alibaba";
    private static final String KEY_RECOMMENDATION_BY_NETCORE = "recommendation_by_netcore";
    private static final String KEY_RECOMMENDED_ITEMS_URL = "recommended_items_url";
    private static final String KEY_REGION_CODE = "region_code";
    private static final String KEY_REMEMBER_CHOICE = "remember_choice";
    private static final String KEY_RESTORE_QUEUE = "restore_queue";
    private static final String KEY_RESUME_ON_START = "resume_on_start";
    private static final String KEY_RESUME_PENDING = "resume_pending";
    private static final String KEY_RETRY_COUNT = "retry_count";
    private static final String KEY_SAVED_QUEUE = "saved_queue";
    private static final String KEY_SAVED_QUEUE_SOURCE = "saved_queue_source";
    /**
     * An int, unlike KEY_APP_LANGUAGE just below it, which holds the display name of the chosen
     * app language as a string.
     */
    private static final String KEY_SELECTED_LANGUAGE = "selected_language";
    private static final String KEY_APP_LANGUAGE = "app_language";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SESSION_STARTED = "session_started";
    private static final String KEY_SHOW_DISCOVERY_TREND = "show_discovery_trend";
    private static final String KEY_SILENT_USER = "silent_user";
    private static final String KEY_SOCIAL_IMAGE_URL = "social_image_url";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_STORAGE_PERMISSION_ASKED = "storage_permission_asked";
    private static final String KEY_STORE_ID = "store_id";
    private static final String KEY_STORE_TIMESTAMP = "store_timestamp";
    private static final String KEY_STREAMING_ENABLED = "streaming_enabled";
    private static final String KEY_STREAM_COUNT = "stream_count";
    private static final String KEY_SUBSCRIBED = "subscribed";
    private static final String KEY_SUBSCRIBE_NOW_TEMPLATE = "subscribe_now_template";
    /**
     * Text in the pattern yyyy-MM-dd HH:mm:ss, which isOfflineContentExpired parses; a value in
     * any other layout makes offline content count as expired.
     */
    private static final String KEY_SUBSCRIPTION_END_DATE = "subscription_end_date";
    private static final String KEY_SUBSCRIPTION_MESSAGE = "subscription_message";
    private static final String KEY_SUBSCRIPTION_ORDER_ID = "subscription_order_id";
    private static final String KEY_SUBSCRIPTION_START_DATE = "subscription_start_date";
    private static final String KEY_SUBSCRIPTION_STATUS = "subscription_status";
    private static final String KEY_SUBSCRIPTION_STATUS_URL = "subscription_status_url";
    private static final String KEY_SUBSCRIPTION_TYPE = "subscription_type";
    private static final String KEY_TAB_TINT_ENABLED = "tab_tint_enabled";
    /**
     * The KEY_TEMPLATE_ block holds server URL templates. The keys ending in _ES form a second set
     * for the search endpoints, and the other suffixed recommendation keys are alternative sets;
     * each suffix is stored under its own key and never falls back to the plain one.
     */
    private static final String KEY_TEMPLATE_APPIMAGES = "template_appimages";
    private static final String KEY_TEMPLATE_ARTIST_BUCKET = "template_artist_bucket";
    private static final String KEY_TEMPLATE_ARTIST_DETAIL = "template_artist_detail";
    private static final String KEY_TEMPLATE_ARTIST_MORE_BUCKET = "template_artist_more_bucket";
    private static final String KEY_TEMPLATE_BUCKET_VIEW = "template_bucket_view";
    private static final String KEY_TEMPLATE_CATEGORY_HOME = "template_category_home";
    private static final String KEY_TEMPLATE_CATEGORY_PLAYLIST = "template_category_playlist";
    private static final String KEY_TEMPLATE_CATEGORY_PODCAST = "template_category_podcast";
    /**
     * Read by getProfileDataUrl and written by setProfileDataUrl, so that pair of accessors
     * round-trips through this radio category key.
     */
    private static final String KEY_TEMPLATE_CATEGORY_RADIO = "template_category_radio";
    private static final String KEY_TEMPLATE_CATEGORY_VIDEO = "template_category_video";
    private static final String KEY_TEMPLATE_CONTENT_FAVOURITE = "template_content_favourite";
    private static final String KEY_TEMPLATE_CONTENT_PLAY_COUNT = "template_content_play_count";
    private static final String KEY_TEMPLATE_DEL_PODCAST_STREAMING_DURATION = "template_del_podcast_streaming_duration";
    private static final String KEY_TEMPLATE_EPOCH = "template_epoch";
    private static final String KEY_TEMPLATE_FOLLOW_ARTIST = "template_follow_artist";
    private static final String KEY_TEMPLATE_GETALL_PODCAST_STREAMING_DURATION = "template_getall_podcast_streaming_duration";
    private static final String KEY_TEMPLATE_GET_PODCAST_STREAMING_DURATION = "template_get_podcast_streaming_duration";
    private static final String KEY_TEMPLATE_HASH_LIST = "template_hash_list";
    private static final String KEY_TEMPLATE_LANGUAGE = "template_language";
    private static final String KEY_TEMPLATE_LINEARBUCKET_V1 = "template_linearbucket_v1";
    private static final String KEY_TEMPLATE_LIVERADIO_LIST = "template_liveradio_list";
    private static final String KEY_TEMPLATE_MOOD_RADIO_SONG_LIST = "template_mood_radio_song_list";
    private static final String KEY_TEMPLATE_PLAYLIST_LISTING_GENRE = "template_playlist_listing_genre";
    private static final String KEY_TEMPLATE_PLAYLIST_LISTING_TAG = "template_playlist_listing_tag";
    private static final String KEY_TEMPLATE_PODCAST_CATEGORY_MORE = "template_podcast_category_more";
    private static final String KEY_TEMPLATE_PODCAST_DETAILS = "template_podcast_details";
    private static final String KEY_TEMPLATE_PODCAST_LISTING_TAG = "template_podcast_listing_tag";
    private static final String KEY_TEMPLATE_PODCAST_STREAMING = "template_podcast_streaming";
    private static final String KEY_TEMPLATE_POPULAR_KEYWORD = "template_popular_keyword";
    private static final String KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST = "template_recommended_browse_playlist";
    private static final String KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST_ALIBABA = "template_recommended_browse_playlist_alibaba";
    private static final String KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST_NETCORE = "template_recommended_browse_playlist_netcore";
    private static final String KEY_TEMPLATE_RECOMMENDED_FOR_YOU = "template_recommended_for_you";
    private static final String KEY_TEMPLATE_RECOMMENDED_FOR_YOU_ALIBABA = "template_recommended_for_you_alibaba";
    private static final String KEY_TEMPLATE_RECOMMENDED_FOR_YOU_NETCORE = "template_recommended_for_you_netcore";
    private static final String KEY_TEMPLATE_SAVE_PODCAST_STREAMING_DURATION = "template_save_podcast_streaming_duration";
    private static final String KEY_TEMPLATE_SEARCH_ALBUM = "template_search_album";
    private static final String KEY_TEMPLATE_SEARCH_ALBUM_ES = "template_search_album_es";
    private static final String KEY_TEMPLATE_SEARCH_ARTIST = "template_search_artist";
    private static final String KEY_TEMPLATE_SEARCH_ARTIST_ES = "template_search_artist_es";
    private static final String KEY_TEMPLATE_SEARCH_AUTO_SUGGEST = "template_search_auto_suggest";
    private static final String KEY_TEMPLATE_SEARCH_AUTO_SUGGEST_ES = "template_search_auto_suggest_es";
    private static final String KEY_TEMPLATE_SEARCH_PLAYLIST = "template_search_playlist";
    private static final String KEY_TEMPLATE_SEARCH_PLAYLIST_ES = "template_search_playlist_es";
    private static final String KEY_TEMPLATE_SEARCH_PODCAST_MORE = "template_search_podcast_more";
    private static final String KEY_TEMPLATE_SEARCH_SONG = "template_search_song";
    private static final String KEY_TEMPLATE_SEARCH_SONG_ES = "template_search_song_es";
    private static final String KEY_TEMPLATE_SEARCH_VIDEO = "template_search_video";
    private static final String KEY_TEMPLATE_SEARCH_VIDEO_ES = "template_search_video_es";
    private static final String KEY_TEMPLATE_SIMILAR_PODCAST = "template_similar_podcast";
    private static final String KEY_TEMPLATE_STORE_API = "template_store_api";
    private static final String KEY_TEMPLATE_UNFOLLOW_ARTIST = "template_unfollow_artist";
    /**
     * Written by setUserFollowedArtist and read by getPlayHistoryUrl, so storing the
     * followed-artist template is what gives that getter a non-empty URL.
     */
    private static final String KEY_TEMPLATE_USER_FOLLOWED_ARTIST = "template_user_followed_artist";
    private static final String KEY_TEMPLATE_USER_LANG_PREF = "template_user_lang_pref";
    private static final String KEY_TEMPLATE_USER_RECOMMENDED = "template_user_recommended";
    private static final String KEY_TEMPLATE_USER_RECOMMENDED_ALIBABA = "template_user_recommended_alibaba";
    private static final String KEY_TEMPLATE_USER_RECOMMENDED_NETCORE = "template_user_recommended_netcore";
    private static final String KEY_TEMPLATE_USER_REC_ARTIST = "template_user_rec_artist";
    private static final String KEY_TEMPLATE_USER_REC_SONGS = "template_user_rec_songs";
    private static final String KEY_TEMPLATE_USER_REC_SONGS_ALIBABA = "template_user_rec_songs_alibaba";
    private static final String KEY_TEMPLATE_USER_REC_SONGS_NETCORE = "template_user_rec_songs_netcore";
    private static final String KEY_TEMPLATE_VIDEO_DETAIL = "template_video_detail";
    private static final String KEY_TEMPLATE_VIDEO_LIST = "template_video_list";
    private static final String KEY_TEMPLATE_VIDEO_PLAYLIST_DETAIL = "template_video_playlist_detail";
    private static final String KEY_TERMS_ACCEPTED = "terms_accepted";
    private static final String KEY_THEME_JSON = "theme_json";
    private static final String KEY_TOP_ARTIST_DETAILS = "top_artist_details";
    private static final String KEY_TOP_ARTIST_ID = "top_artist_id";
    private static final String KEY_TOP_CHARTS_URL = "top_charts_url";
    private static final String KEY_TOTAL_PAGES = "total_pages";
    private static final String KEY_TRACK_PROFILE_URL = "track_profile_url";
    /**
     * Shared by setTrialType, setTrialActive and isFreeTrialActive; only the exact string "free"
     * counts as an active free trial.
     */
    private static final String KEY_TRIAL_TYPE = "trial_type";
    private static final String KEY_TRIVIA_ENABLED = "trivia_enabled";
    private static final String KEY_USER_BUCKET_URL = "user_bucket_url";
    /**
     * One string with the badges joined by newline characters, built up by addUserBadge.
     */
    private static final String KEY_USER_BADGES = "user_badges";
    private static final String KEY_USER_COINS_URL = "user_coins_url";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_FIRST_NAME = "user_first_name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_INFO_URL = "user_info_url";
    private static final String KEY_USER_LAST_NAME = "user_last_name";
    private static final String KEY_USER_PERSONALISATION = "user_personalisation";
    private static final String KEY_USER_PLAYLIST_URL = "user_playlist_url";
    private static final String KEY_USER_REGISTERED = "user_registered";
    private static final String KEY_USE_SEARCH_POWERED_BY_ES = "use_search_powered_by_es";
    private static final String KEY_VENDOR_CHECK_DATE = "vendor_check_date";
    private static final String KEY_VENDOR_ID = "vendor_id";
    private static final String KEY_VENDOR_PLAN = "vendor_plan";
    private static final String KEY_VERIFIED_EMAIL = "verified_email";
    private static final String KEY_VERSION_CHECKED = "version_checked";
    private static final String KEY_VIDEO_AUTO_PLAY = "video_auto_play";
    private static final String KEY_VIDEO_CONTENT_CACHE_ID = "video_content_cache_id";
    private static final String KEY_VIDEO_CONTENT_ETAG = "video_content_etag";
    private static final String KEY_VIDEO_ENABLED = "video_enabled";
    /**
     * Defaults to true on a fresh install; clearVideoHint is the one method in this class that
     * writes it, and it only ever writes false.
     */
    private static final String KEY_VIDEO_HINT_PENDING = "video_hint_pending";
    private static final String KEY_VIDEO_HOME_CACHE = "video_home_cache";
    private static final String KEY_VIDEO_LANGUAGE = "video_language";
    private static final String KEY_VIDEO_PLAYER_ACTIVE = "video_player_active";
    private static final String KEY_VIDEO_PLAYING = "video_playing";
    private static final String KEY_VIDEO_PROFILE_URL = "video_profile_url";
    private static final String KEY_VIDEO_QUALITY = "video_quality";
    private static final String KEY_VIDEO_SECTION_VISITS = "video_section_visits";

    /**
     * The one instance per process, built lazily by getInstance and never replaced or reset, so it
     * lives as long as the process does.
     */
    private static AppPreferences instance;

    /**
     * Always the application context, never an activity, so the instance can hold it for the whole
     * process without keeping a screen alive. loadSettings, getAnonymousId and
     * setCachedHomeResponse rely on it.
     */
    private final Context context;
    /**
     * Not final because loadSettings reassigns it; every private helper reads the field at call
     * time, so all accessors move to the new object as soon as it is replaced.
     */
    private SharedPreferences prefs;

    /**
     * Synchronized so that two threads calling for the first time together cannot each build an
     * instance. Only the first caller's context is used; later calls ignore the argument entirely,
     * and a null context throws only on that first call, at getApplicationContext().
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            // Taking the application context here, rather than storing what the caller passed,
            // means the kept context is the application-wide one whichever activity or service
            // happened to ask first.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private AppPreferences(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable and writable only by this app.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // URL templates from the app settings request (music_home.php). Until that request has stored
    // them they are empty: no host is built in.

    public void setStoreApi(String value) {
        // Each setter in the template block stores the text exactly as given, with no checks.
        // Passing null removes the key, since SharedPreferences treats a null string put as a
        // remove, and the matching getter then returns "" again.
        putString(KEY_TEMPLATE_STORE_API, value);
    }

    public String getHomeListingUrl() {
        // The "" default lets callers test with TextUtils.isEmpty whether the settings request has
        // stored this template yet; building a request from "" before then would go nowhere.
        return getString(KEY_TEMPLATE_CATEGORY_HOME, "");
    }

    public void setHomeListingUrl(String value) {
        putString(KEY_TEMPLATE_CATEGORY_HOME, value);
    }

    public String getProfileDataUrl() {
        // Reads the radio category template key, the same one setProfileDataUrl writes.
        return getString(KEY_TEMPLATE_CATEGORY_RADIO, "");
    }

    public void setProfileDataUrl(String value) {
        putString(KEY_TEMPLATE_CATEGORY_RADIO, value);
    }

    public void setCategoryVideo(String value) {
        putString(KEY_TEMPLATE_CATEGORY_VIDEO, value);
    }

    public String getLanguageListUrl() {
        return getString(KEY_TEMPLATE_LANGUAGE, "");
    }

    public void setLanguageListUrl(String value) {
        putString(KEY_TEMPLATE_LANGUAGE, value);
    }

    public String getHomeBucketUrl() {
        return getString(KEY_TEMPLATE_BUCKET_VIEW, "");
    }

    public void setHomeBucketUrl(String value) {
        putString(KEY_TEMPLATE_BUCKET_VIEW, value);
    }

    public void setUserLangPref(String value) {
        putString(KEY_TEMPLATE_USER_LANG_PREF, value);
    }

    public String getLiveRadioUrl() {
        return getString(KEY_TEMPLATE_LIVERADIO_LIST, "");
    }

    public void setLiveRadioUrl(String value) {
        putString(KEY_TEMPLATE_LIVERADIO_LIST, value);
    }

    public void setVideoList(String value) {
        putString(KEY_TEMPLATE_VIDEO_LIST, value);
    }

    public String getVideoServerUrl() {
        // Reads the video detail template key, the same one setVideoServerUrl writes.
        return getString(KEY_TEMPLATE_VIDEO_DETAIL, "");
    }

    public void setVideoServerUrl(String value) {
        putString(KEY_TEMPLATE_VIDEO_DETAIL, value);
    }

    public void setHashList(String value) {
        putString(KEY_TEMPLATE_HASH_LIST, value);
    }

    public String getTrendingSearchUrl() {
        // Reads the popular-keyword template key, the same one setTrendingSearchUrl writes.
        return getString(KEY_TEMPLATE_POPULAR_KEYWORD, "");
    }

    public void setTrendingSearchUrl(String value) {
        putString(KEY_TEMPLATE_POPULAR_KEYWORD, value);
    }

    public void setEpoch(String value) {
        putString(KEY_TEMPLATE_EPOCH, value);
    }

    public String getGenreCategoriesUrl() {
        // Reads the playlist category template key, the same one setGenreCategoriesUrl writes.
        return getString(KEY_TEMPLATE_CATEGORY_PLAYLIST, "");
    }

    public void setGenreCategoriesUrl(String value) {
        putString(KEY_TEMPLATE_CATEGORY_PLAYLIST, value);
    }

    public String getGenreListUrl() {
        // Reads the playlist-by-genre listing template, written by setGenreListUrl;
        // getGenreBucketUrl below reads the separate playlist-by-tag listing key.
        return getString(KEY_TEMPLATE_PLAYLIST_LISTING_GENRE, "");
    }

    public void setGenreListUrl(String value) {
        putString(KEY_TEMPLATE_PLAYLIST_LISTING_GENRE, value);
    }

    public String getGenreBucketUrl() {
        return getString(KEY_TEMPLATE_PLAYLIST_LISTING_TAG, "");
    }

    public void setGenreBucketUrl(String value) {
        putString(KEY_TEMPLATE_PLAYLIST_LISTING_TAG, value);
    }

    public void setVideoPlaylistDetail(String value) {
        putString(KEY_TEMPLATE_VIDEO_PLAYLIST_DETAIL, value);
    }

    public void setMoodRadioSongList(String value) {
        putString(KEY_TEMPLATE_MOOD_RADIO_SONG_LIST, value);
    }

    public String getArtistInfoUrl() {
        return getString(KEY_TEMPLATE_ARTIST_DETAIL, "");
    }

    public void setArtistInfoUrl(String value) {
        putString(KEY_TEMPLATE_ARTIST_DETAIL, value);
    }

    public String getArtistTracksUrl() {
        return getString(KEY_TEMPLATE_ARTIST_BUCKET, "");
    }

    public void setArtistTracksUrl(String value) {
        putString(KEY_TEMPLATE_ARTIST_BUCKET, value);
    }

    public void setFollowArtist(String value) {
        putString(KEY_TEMPLATE_FOLLOW_ARTIST, value);
    }

    public void setUnfollowArtist(String value) {
        putString(KEY_TEMPLATE_UNFOLLOW_ARTIST, value);
    }

    public void setUserFollowedArtist(String value) {
        putString(KEY_TEMPLATE_USER_FOLLOWED_ARTIST, value);
    }

    public void setArtistMoreBucket(String value) {
        putString(KEY_TEMPLATE_ARTIST_MORE_BUCKET, value);
    }

    public void setContentFavourite(String value) {
        putString(KEY_TEMPLATE_CONTENT_FAVOURITE, value);
    }

    public void setLinearBucketV1(String value) {
        putString(KEY_TEMPLATE_LINEARBUCKET_V1, value);
    }

    public void setUserRecArtist(String value) {
        putString(KEY_TEMPLATE_USER_REC_ARTIST, value);
    }

    public String getRecommendationsUrl() {
        // Reads the user recommended songs template, which setRecommendationsUrl writes; the
        // suffixed variants further down use keys of their own.
        return getString(KEY_TEMPLATE_USER_REC_SONGS, "");
    }

    public void setRecommendationsUrl(String value) {
        putString(KEY_TEMPLATE_USER_REC_SONGS, value);
    }

    public String getMediaByTypeUrl() {
        // Reads the user recommended template, which setMediaByTypeUrl writes.
        return getString(KEY_TEMPLATE_USER_RECOMMENDED, "");
    }

    public void setMediaByTypeUrl(String value) {
        putString(KEY_TEMPLATE_USER_RECOMMENDED, value);
    }

    public String getPlayerMediaUrl() {
        // Reads the recommended browse playlist template, which setPlayerMediaUrl writes.
        return getString(KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST, "");
    }

    public void setPlayerMediaUrl(String value) {
        putString(KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST, value);
    }

    public void setContentPlayCount(String value) {
        putString(KEY_TEMPLATE_CONTENT_PLAY_COUNT, value);
    }

    public String getRecommendedContentUrl() {
        // Reads the recommended-for-you template, which setRecommendedContentUrl writes.
        return getString(KEY_TEMPLATE_RECOMMENDED_FOR_YOU, "");
    }

    public void setRecommendedContentUrl(String value) {
        putString(KEY_TEMPLATE_RECOMMENDED_FOR_YOU, value);
    }

    public String getSearchAutoSuggest() {
        // The plain and _ES auto-suggest templates sit side by side under two keys; this class
        // never picks between them, so the caller decides which one to build the request from.
        return getString(KEY_TEMPLATE_SEARCH_AUTO_SUGGEST, "");
    }

    public String getSearchAutoSuggestEs() {
        return getString(KEY_TEMPLATE_SEARCH_AUTO_SUGGEST_ES, "");
    }

    public void setSearchAutoSuggest(String value) {
        putString(KEY_TEMPLATE_SEARCH_AUTO_SUGGEST, value);
    }

    public void setSearchAutoSuggestEs(String value) {
        putString(KEY_TEMPLATE_SEARCH_AUTO_SUGGEST_ES, value);
    }

    public void setSearchAlbum(String value) {
        putString(KEY_TEMPLATE_SEARCH_ALBUM, value);
    }

    public void setSearchAlbumEs(String value) {
        putString(KEY_TEMPLATE_SEARCH_ALBUM_ES, value);
    }

    public void setSearchVideo(String value) {
        putString(KEY_TEMPLATE_SEARCH_VIDEO, value);
    }

    public void setSearchVideoEs(String value) {
        putString(KEY_TEMPLATE_SEARCH_VIDEO_ES, value);
    }

    public void setSearchPlaylist(String value) {
        putString(KEY_TEMPLATE_SEARCH_PLAYLIST, value);
    }

    public void setSearchPlaylistEs(String value) {
        putString(KEY_TEMPLATE_SEARCH_PLAYLIST_ES, value);
    }

    public void setSearchSong(String value) {
        putString(KEY_TEMPLATE_SEARCH_SONG, value);
    }

    public void setSearchSongEs(String value) {
        putString(KEY_TEMPLATE_SEARCH_SONG_ES, value);
    }

    public void setSearchArtist(String value) {
        putString(KEY_TEMPLATE_SEARCH_ARTIST, value);
    }

    public void setSearchArtistEs(String value) {
        putString(KEY_TEMPLATE_SEARCH_ARTIST_ES, value);
    }

    public String getRecommendedContentAlibabaUrl() {
        // Each of the four recommendation templates has two suffixed variants here under keys of
        // their own. The two useRecommendationBy flags further down are stored independently of
        // these and of each other, so both can be true at once and the caller decides which source
        // takes precedence.
        return getString(KEY_TEMPLATE_RECOMMENDED_FOR_YOU_ALIBABA, "");
    }

    public void setRecommendedContentAlibabaUrl(String value) {
        putString(KEY_TEMPLATE_RECOMMENDED_FOR_YOU_ALIBABA, value);
    }

    public String getRecommendedContentNetcoreUrl() {
        return getString(KEY_TEMPLATE_RECOMMENDED_FOR_YOU_NETCORE, "");
    }

    public void setRecommendedContentNetcoreUrl(String value) {
        putString(KEY_TEMPLATE_RECOMMENDED_FOR_YOU_NETCORE, value);
    }

    public String getRecommendationsAlibabaUrl() {
        return getString(KEY_TEMPLATE_USER_REC_SONGS_ALIBABA, "");
    }

    public void setRecommendationsAlibabaUrl(String value) {
        putString(KEY_TEMPLATE_USER_REC_SONGS_ALIBABA, value);
    }

    public String getRecommendationsNetcoreUrl() {
        return getString(KEY_TEMPLATE_USER_REC_SONGS_NETCORE, "");
    }

    public void setRecommendationsNetcoreUrl(String value) {
        putString(KEY_TEMPLATE_USER_REC_SONGS_NETCORE, value);
    }

    public String getMediaByTypeAlibabaUrl() {
        return getString(KEY_TEMPLATE_USER_RECOMMENDED_ALIBABA, "");
    }

    public void setMediaByTypeAlibabaUrl(String value) {
        putString(KEY_TEMPLATE_USER_RECOMMENDED_ALIBABA, value);
    }

    public String getMediaByTypeNetcoreUrl() {
        return getString(KEY_TEMPLATE_USER_RECOMMENDED_NETCORE, "");
    }

    public void setMediaByTypeNetcoreUrl(String value) {
        putString(KEY_TEMPLATE_USER_RECOMMENDED_NETCORE, value);
    }

    public String getPlayerMediaAlibabaUrl() {
        return getString(KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST_ALIBABA, "");
    }

    public void setPlayerMediaAlibabaUrl(String value) {
        putString(KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST_ALIBABA, value);
    }

    public String getPlayerMediaNetcoreUrl() {
        return getString(KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST_NETCORE, "");
    }

    public void setPlayerMediaNetcoreUrl(String value) {
        putString(KEY_TEMPLATE_RECOMMENDED_BROWSE_PLAYLIST_NETCORE, value);
    }

    public void setAppImages(String value) {
        putString(KEY_TEMPLATE_APPIMAGES, value);
    }

    public String getPodcastListUrl() {
        // Reads the podcast category template, which setPodcastListUrl writes.
        return getString(KEY_TEMPLATE_CATEGORY_PODCAST, "");
    }

    public void setPodcastListUrl(String value) {
        putString(KEY_TEMPLATE_CATEGORY_PODCAST, value);
    }

    public void setSearchPodcastMore(String value) {
        putString(KEY_TEMPLATE_SEARCH_PODCAST_MORE, value);
    }

    public void setSimilarPodcast(String value) {
        putString(KEY_TEMPLATE_SIMILAR_PODCAST, value);
    }

    public void setPodcastDetails(String value) {
        putString(KEY_TEMPLATE_PODCAST_DETAILS, value);
    }

    public void setPodcastListingTag(String value) {
        putString(KEY_TEMPLATE_PODCAST_LISTING_TAG, value);
    }

    public void setPodcastCategoryMore(String value) {
        putString(KEY_TEMPLATE_PODCAST_CATEGORY_MORE, value);
    }

    public void setPodcastStreaming(String value) {
        putString(KEY_TEMPLATE_PODCAST_STREAMING, value);
    }

    public void setGetPodcastStreamingDuration(String value) {
        // The four podcast streaming-duration templates (get, save, delete and get-all) each have
        // a key of their own; storing one leaves the other three untouched.
        putString(KEY_TEMPLATE_GET_PODCAST_STREAMING_DURATION, value);
    }

    public void setSavePodcastStreamingDuration(String value) {
        putString(KEY_TEMPLATE_SAVE_PODCAST_STREAMING_DURATION, value);
    }

    public void setDelPodcastStreamingDuration(String value) {
        putString(KEY_TEMPLATE_DEL_PODCAST_STREAMING_DURATION, value);
    }

    public void setGetAllPodcastStreamingDuration(String value) {
        putString(KEY_TEMPLATE_GETALL_PODCAST_STREAMING_DURATION, value);
    }

    // URL templates the callers read that the settings request does not carry.

    public String getAlbumListUrl() {
        // The getters in this block return "" while their key is absent, so each caller has to
        // treat an empty template as not configured before building a request from it.
        return getString(KEY_ALBUM_LIST_URL, "");
    }

    public String getAlbumMediaUrl() {
        return getString(KEY_ALBUM_MEDIA_URL, "");
    }

    public String getAlbumProfileUrl() {
        return getString(KEY_ALBUM_PROFILE_URL, "");
    }

    public String getAlbumsUrl() {
        return getString(KEY_ALBUMS_URL, "");
    }

    public String getArtistProfileUrl() {
        return getString(KEY_ARTIST_PROFILE_URL, "");
    }

    public String getContentDetailsUrl() {
        return getString(KEY_CONTENT_DETAILS_URL, "");
    }

    public String getDiscoverSearchUrl() {
        return getString(KEY_DISCOVER_SEARCH_URL, "");
    }

    public String getHeaderBannerUrl() {
        return getString(KEY_HEADER_BANNER_URL, "");
    }

    public String getLeaderboardUrl() {
        return getString(KEY_LEADERBOARD_URL, "");
    }

    public String getLyricsUrl() {
        return getString(KEY_LYRICS_URL, "");
    }

    public String getMediaExtraInfoUrl() {
        return getString(KEY_MEDIA_EXTRA_INFO_URL, "");
    }

    public String getMediaInfoUrl() {
        return getString(KEY_MEDIA_INFO_URL, "");
    }

    public String getNewReleasesUrl() {
        return getString(KEY_NEW_RELEASES_URL, "");
    }

    public String getPaymentSubmitUrl() {
        return getString(KEY_PAYMENT_SUBMIT_URL, "");
    }

    /**
     * The followed-artists template (USER_FOLLOWED_ARTIST) the artist follow list is read from.
     */
    public String getPlayHistoryUrl() {
        // Shares its key with setUserFollowedArtist, so this getter returns whatever that setter
        // last stored.
        return getString(KEY_TEMPLATE_USER_FOLLOWED_ARTIST, "");
    }

    public String getPlaylistMediaUrl() {
        return getString(KEY_PLAYLIST_MEDIA_URL, "");
    }

    public String getPlaylistProfileUrl() {
        return getString(KEY_PLAYLIST_PROFILE_URL, "");
    }

    public String getPlaylistSyncUrl() {
        return getString(KEY_PLAYLIST_SYNC_URL, "");
    }

    public String getPlaylistTracksUrl() {
        return getString(KEY_PLAYLIST_TRACKS_URL, "");
    }

    public String getRecentlyPlayedUrl() {
        return getString(KEY_RECENTLY_PLAYED_URL, "");
    }

    public String getRecommendedItemsUrl() {
        return getString(KEY_RECOMMENDED_ITEMS_URL, "");
    }

    public String getSubscriptionStatusUrl() {
        return getString(KEY_SUBSCRIPTION_STATUS_URL, "");
    }

    public String getTopChartsUrl() {
        return getString(KEY_TOP_CHARTS_URL, "");
    }

    public String getTrackProfileUrl() {
        return getString(KEY_TRACK_PROFILE_URL, "");
    }

    public String getUserBucketUrl() {
        return getString(KEY_USER_BUCKET_URL, "");
    }

    public String getUserCoinsUrl() {
        return getString(KEY_USER_COINS_URL, "");
    }

    /** The badges the user earned, oldest first, one a line. */
    public String getUserBadges() {
        return getString(KEY_USER_BADGES, "");
    }

    public void addUserBadge(String badge) {
        // The stored list is read first so the new badge is appended to it; an absent key reads as
        // "", which starts a new list.
        String badges = getUserBadges();
        // The empty check keeps the first badge from starting with a newline: "" plus "A" stores
        // "A", then adding "B" stores "A\nB". A badge that itself contains a newline reads back as
        // two entries, and a duplicate is appended again rather than skipped.
        putString(KEY_USER_BADGES, badges.isEmpty() ? badge : badges + "\n" + badge);
    }

    public String getUserInfoUrl() {
        return getString(KEY_USER_INFO_URL, "");
    }

    public String getUserPlaylistUrl() {
        return getString(KEY_USER_PLAYLIST_URL, "");
    }

    public String getVideoProfileUrl() {
        return getString(KEY_VIDEO_PROFILE_URL, "");
    }

    // User settings and state.

    public String getUserId() {
        // "" means no user id has been stored.
        return getString(KEY_USER_ID, "");
    }

    public void setUserId(String value) {
        putString(KEY_USER_ID, value);
    }

    public String getAccessToken() {
        return getString(KEY_ACCESS_TOKEN, "");
    }

    /** The session token the server gave at login; the login state follows it (syncLoginState). */
    public void setAccessToken(String value) {
        // Storing the token does not change isLoggedIn by itself; until syncLoginState or
        // setLoggedIn runs, isLoggedIn keeps reporting its previous value.
        putString(KEY_ACCESS_TOKEN, value);
    }

    public String getSessionId() {
        return getString(KEY_SESSION_ID, "");
    }

    /** The id an anonymous user goes by: the device's Android id, which the play ping sends as an_id. */
    public String getAnonymousId() {
        // Not kept in these preferences: it is asked of DeviceInfo on each call, using the
        // application context held here.
        return DeviceInfo.getInstance(context).getHardwareId();
    }

    public String getHuid() {
        return getString(KEY_HUID, "");
    }

    public String getGadId() {
        return getString(KEY_GAD_ID, "");
    }

    public String getDeviceToken() {
        return getString(KEY_DEVICE_TOKEN, "");
    }

    public String getGcmToken() {
        return getString(KEY_GCM_TOKEN, "");
    }

    public String getLoginMethod() {
        return getString(KEY_LOGIN_METHOD, "");
    }

    public int getLoginState() {
        return getInt(KEY_LOGIN_STATE, 0);
    }

    public boolean isLoggedIn() {
        // Reads the stored flag only and never looks at the access token; syncLoginState is what
        // ties the two together.
        return getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean value) {
        putBoolean(KEY_LOGGED_IN, value);
    }

    public boolean isDeviceRegistered() {
        return getBoolean(KEY_DEVICE_REGISTERED, false);
    }

    public void setDeviceRegistered(boolean value) {
        putBoolean(KEY_DEVICE_REGISTERED, value);
    }

    public boolean isUserRegistered() {
        return getBoolean(KEY_USER_REGISTERED, false);
    }

    public String getUserEmail() {
        return getString(KEY_USER_EMAIL, "");
    }

    public void setUserEmail(String value) {
        putString(KEY_USER_EMAIL, value);
    }

    public boolean isEmailVerified() {
        return getBoolean(KEY_EMAIL_VERIFIED, false);
    }

    public String getVerifiedEmail() {
        return getString(KEY_VERIFIED_EMAIL, "");
    }

    public void setVerifiedEmail(String value) {
        putString(KEY_VERIFIED_EMAIL, value);
    }

    public String getMsisdn() {
        return getString(KEY_MSISDN, "");
    }

    public void setMsisdn(String value) {
        putString(KEY_MSISDN, value);
    }

    public String getUserFirstName() {
        return getString(KEY_USER_FIRST_NAME, "");
    }

    public String getUserLastName() {
        return getString(KEY_USER_LAST_NAME, "");
    }

    public String getFbFirstName() {
        return getString(KEY_FB_FIRST_NAME, "");
    }

    public String getFbLastName() {
        return getString(KEY_FB_LAST_NAME, "");
    }

    public String getGoogleFirstName() {
        return getString(KEY_GOOGLE_FIRST_NAME, "");
    }

    public String getGoogleLastName() {
        return getString(KEY_GOOGLE_LAST_NAME, "");
    }

    public String getProfileFirstName() {
        return getString(KEY_PROFILE_FIRST_NAME, "");
    }

    public String getProfileLastName() {
        return getString(KEY_PROFILE_LAST_NAME, "");
    }

    public String getProfileImageUrl() {
        return getString(KEY_PROFILE_IMAGE_URL, "");
    }

    public String getSocialImageUrl() {
        return getString(KEY_SOCIAL_IMAGE_URL, "");
    }

    public String getCountryCode() {
        // Same as getCountryCode("") below.
        return getString(KEY_COUNTRY_CODE, "");
    }

    public String getCountryCode(String defaultValue) {
        // The default applies only when the key is absent; a stored "" comes back as "", not as
        // defaultValue.
        return getString(KEY_COUNTRY_CODE, defaultValue);
    }

    public void setCountryCode(String value) {
        putString(KEY_COUNTRY_CODE, value);
    }

    public String getCountryId() {
        return getString(KEY_COUNTRY_ID, "");
    }

    public String getRegionCode() {
        return getString(KEY_REGION_CODE, "");
    }

    public int getStoreId() {
        // 0 on a fresh install, when no store id has been saved.
        return getInt(KEY_STORE_ID, 0);
    }

    public void setStoreId(int value) {
        putInt(KEY_STORE_ID, value);
    }

    public void setPreferencesChanged(boolean value) {
        putBoolean(KEY_PREFERENCES_CHANGED, value);
    }

    public int getUserPersonalisation() {
        return getInt(KEY_USER_PERSONALISATION, 0);
    }

    public String getAffiliateCode() {
        return getString(KEY_AFFILIATE_CODE, "");
    }

    public String getSource() {
        return getString(KEY_SOURCE, "");
    }

    public String getDeeplink() {
        return getString(KEY_DEEPLINK, "");
    }

    public String getDeeplinkLanguage() {
        return getString(KEY_DEEPLINK_LANGUAGE, "");
    }

    public String getAcquisitionSource() {
        return getString(KEY_ACQUISITION_SOURCE, "");
    }

    public String getPartnerId() {
        return getString(KEY_PARTNER_ID, "");
    }

    public String getPartnerKey() {
        return getString(KEY_PARTNER_KEY, "");
    }

    public String getPartnerName() {
        return getString(KEY_PARTNER_NAME, "");
    }

    public String getPartnerPlan() {
        return getString(KEY_PARTNER_PLAN, "");
    }

    public String getPartnerTokenDate() {
        return getString(KEY_PARTNER_TOKEN_DATE, "");
    }

    public void setPartnerTokenDate(String value) {
        putString(KEY_PARTNER_TOKEN_DATE, value);
    }

    public String getVendorId() {
        return getString(KEY_VENDOR_ID, "");
    }

    public String getVendorPlan() {
        return getString(KEY_VENDOR_PLAN, "");
    }

    public void setVendorCheckDate(String value) {
        putString(KEY_VENDOR_CHECK_DATE, value);
    }

    public String getHubMean() {
        return getString(KEY_HUB_MEAN, "");
    }

    public String getHubPhone() {
        return getString(KEY_HUB_PHONE, "");
    }

    public String getHubType() {
        return getString(KEY_HUB_TYPE, "");
    }

    public boolean isMiUser() {
        return getBoolean(KEY_MI_USER, false);
    }

    public boolean isMiDialogShown() {
        return getBoolean(KEY_MI_DIALOG_SHOWN, false);
    }

    public void setMiDialogShown(boolean value) {
        putBoolean(KEY_MI_DIALOG_SHOWN, value);
    }

    public boolean isTermsAccepted() {
        return getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    public boolean isPrivacyAccepted() {
        return getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    public void setProRedirect(boolean value) {
        putBoolean(KEY_PRO_REDIRECT, value);
    }

    public void setCustomerData(String value) {
        putString(KEY_CUSTOMER_DATA, value);
    }

    public boolean isSubscribed() {
        // Also the first test in isOfflineContentExpired: while this is false, offline content
        // counts as expired whatever end date is stored.
        return getBoolean(KEY_SUBSCRIBED, false);
    }

    public void setSubscribed(boolean value) {
        putBoolean(KEY_SUBSCRIBED, value);
    }

    public boolean isPremium() {
        // Kept under a key of its own, independent of KEY_SUBSCRIBED; setting one leaves the other
        // as it was.
        return getBoolean(KEY_PREMIUM, false);
    }

    public void setPremium(boolean value) {
        putBoolean(KEY_PREMIUM, value);
    }

    public String getSubscriptionStatus() {
        return getString(KEY_SUBSCRIPTION_STATUS, "");
    }

    public void setSubscriptionStatus(String value) {
        putString(KEY_SUBSCRIPTION_STATUS, value);
    }

    public String getSubscriptionType() {
        return getString(KEY_SUBSCRIPTION_TYPE, "");
    }

    public void setSubscriptionType(String value) {
        putString(KEY_SUBSCRIPTION_TYPE, value);
    }

    public void setTrialType(String value) {
        // setTrialActive writes this same key, and only the exact value "free" makes
        // isFreeTrialActive return true; any other type stored here reads as no free trial.
        putString(KEY_TRIAL_TYPE, value);
    }

    public boolean isFreeTrialTracked() {
        return getBoolean(KEY_FREE_TRIAL_TRACKED, false);
    }

    public void setFreeTrialTracked(boolean value) {
        putBoolean(KEY_FREE_TRIAL_TRACKED, value);
    }

    public String getSubscriptionOrderId() {
        return getString(KEY_SUBSCRIPTION_ORDER_ID, "");
    }

    public void setAutoRenewal(boolean value) {
        putBoolean(KEY_AUTO_RENEWAL, value);
    }

    public void setAutoRenewalMessage(String value) {
        putString(KEY_AUTO_RENEWAL_MESSAGE, value);
    }

    public void setDaysRemaining(int value) {
        putInt(KEY_DAYS_REMAINING, value);
    }

    public void setSubscriptionEndDate(String value) {
        // Read back by isOfflineContentExpired, which parses it with the pattern yyyy-MM-dd
        // HH:mm:ss in the device's default time zone; text in another layout makes offline content
        // count as expired.
        putString(KEY_SUBSCRIPTION_END_DATE, value);
    }

    public void setSubscriptionStartDate(String value) {
        putString(KEY_SUBSCRIPTION_START_DATE, value);
    }

    public void setPlanId(String value) {
        putString(KEY_PLAN_ID, value);
    }

    public void setPlanName(String value) {
        putString(KEY_PLAN_NAME, value);
    }

    public void setPaymentSource(String value) {
        putString(KEY_PAYMENT_SOURCE, value);
    }

    public void setRetryCount(int value) {
        putInt(KEY_RETRY_COUNT, value);
    }

    public void setOfferCode(String value) {
        putString(KEY_OFFER_CODE, value);
    }

    public String getCachedBenefits() {
        return getString(KEY_CACHED_BENEFITS, "");
    }

    public String getSubscriptionMessage() {
        return getString(KEY_SUBSCRIPTION_MESSAGE, "");
    }

    public void setSubscriptionMessage(String value) {
        putString(KEY_SUBSCRIPTION_MESSAGE, value);
    }

    public String getSubscribeNowTemplate() {
        return getString(KEY_SUBSCRIBE_NOW_TEMPLATE, "");
    }

    public String getFreeLimitMessage() {
        return getString(KEY_FREE_LIMIT_MESSAGE, "");
    }

    public void setFreeLimitMessage(String value) {
        putString(KEY_FREE_LIMIT_MESSAGE, value);
    }

    public String getOfflineLimitMessage() {
        return getString(KEY_OFFLINE_LIMIT_MESSAGE, "");
    }

    public void setOfflineLimitMessage(String value) {
        putString(KEY_OFFLINE_LIMIT_MESSAGE, value);
    }

    public boolean isAdsEnabled() {
        // True on a fresh install, so ads count as enabled until something stores false.
        return getBoolean(KEY_ADS_ENABLED, true);
    }

    public void setAdsEnabled(boolean value) {
        putBoolean(KEY_ADS_ENABLED, value);
    }

    public boolean isAdsForLoggedInEnabled() {
        // False on a fresh install, as is the ads override flag below.
        return getBoolean(KEY_ADS_FOR_LOGGED_IN_ENABLED, false);
    }

    public boolean isAdsOverrideEnabled() {
        return getBoolean(KEY_ADS_OVERRIDE_ENABLED, false);
    }

    public boolean isAdRefreshPending() {
        // False until stored; refreshAdsCache resets it to false.
        return getBoolean(KEY_AD_REFRESH_PENDING, false);
    }

    public int getAdRetryLimit() {
        return getInt(KEY_AD_RETRY_LIMIT, 0);
    }

    public void setAdRetryLimit(int value) {
        putInt(KEY_AD_RETRY_LIMIT, value);
    }

    public String getAudioAdPositions() {
        // "" while no positions have been stored.
        return getString(KEY_AUDIO_AD_POSITIONS, "");
    }

    public void setAudioAdPositions(String value) {
        putString(KEY_AUDIO_AD_POSITIONS, value);
    }

    /** Seconds between the full player's ad refreshes; 30 until the app settings give one. */
    public int getAdRefreshInterval() {
        return getInt(KEY_AD_REFRESH_INTERVAL, 30);
    }

    public void setAdRefreshInterval(int value) {
        // Stores any int as given, with no lower bound; a 0 or a negative value is kept as it is.
        putInt(KEY_AD_REFRESH_INTERVAL, value);
    }

    /** Seconds of play before the player bar's first ad slot; 30 until the app settings give one. */
    public int getPlayerBarAdDelay() {
        return getInt(KEY_PLAYER_BAR_AD_DELAY, 30);
    }

    public void setPlayerBarAdDelay(int value) {
        // Stores any int as given, with no lower bound.
        putInt(KEY_PLAYER_BAR_AD_DELAY, value);
    }

    /** Whether plays are pinged to the API (mediaEventv2.py); on until the app settings say otherwise. */
    public boolean isPingEnabled() {
        return getBoolean(KEY_PING_ENABLED, true);
    }

    public void setPingEnabled(boolean value) {
        putBoolean(KEY_PING_ENABLED, value);
    }

    /** Whether the server streams HLS; off until the app settings say otherwise. */
    public boolean isHlsEnabled() {
        return getBoolean(KEY_HLS_ENABLED, false);
    }

    public void setHlsEnabled(boolean value) {
        putBoolean(KEY_HLS_ENABLED, value);
    }

    public String getLastAdUrl() {
        // Returns "" after refreshAdsCache, because that removes the key rather than storing a
        // value.
        return getString(KEY_LAST_AD_URL, "");
    }

    public void setLastAdUrl(String value) {
        putString(KEY_LAST_AD_URL, value);
    }

    public boolean isCompactLayout() {
        return getBoolean(KEY_COMPACT_LAYOUT, false);
    }

    public int getSelectedLanguage() {
        // An int, kept apart from the display-name string of getAppLanguage and the music language
        // of getLanguage; the three are separate keys and changing one leaves the others as they
        // were.
        return getInt(KEY_SELECTED_LANGUAGE, 0);
    }

    /**
     * The display name of the app language picked in the language dialog, "" for none.
     */
    public String getAppLanguage() {
        return getString(KEY_APP_LANGUAGE, "");
    }

    public void setAppLanguage(String value) {
        putString(KEY_APP_LANGUAGE, value);
    }

    public String getLanguage() {
        // Reads KEY_LANGUAGE, which setMusicLanguage writes.
        return getString(KEY_LANGUAGE, "");
    }

    public void setMusicLanguage(String value) {
        putString(KEY_LANGUAGE, value);
    }

    public void setLanguageSelected(boolean value) {
        putBoolean(KEY_LANGUAGE_SELECTED, value);
    }

    public String getLanguageSelectedJson() {
        return getString(KEY_LANGUAGE_SELECTED_JSON, "");
    }

    public void setLanguageSelectedJson(String value) {
        putString(KEY_LANGUAGE_SELECTED_JSON, value);
    }

    public String getCategoriesJson() {
        return getString(KEY_CATEGORIES_JSON, "");
    }

    public int getGenreLanguageUpdateStatus() {
        return getInt(KEY_GENRE_LANGUAGE_UPDATE_STATUS, 0);
    }

    public boolean isGenreLanguageUpdateNeeded() {
        return getBoolean(KEY_GENRE_LANGUAGE_UPDATE_NEEDED, false);
    }

    public void setLastSyncTime(long value) {
        // Stored as a long under its own key.
        putLong(KEY_LAST_SYNC_TIME, value);
    }

    public boolean isEnglishTextEnabled() {
        return getBoolean(KEY_ENGLISH_TEXT_ENABLED, false);
    }

    public boolean isDarkMode() {
        return getBoolean(KEY_DARK_MODE, false);
    }

    public String getThemeJson() {
        return getString(KEY_THEME_JSON, "");
    }

    public boolean isTabTintEnabled() {
        return getBoolean(KEY_TAB_TINT_ENABLED, false);
    }

    public int getMoodLabelWidth() {
        return getInt(KEY_MOOD_LABEL_WIDTH, 0);
    }

    public void setMoodLabelWidth(int value) {
        putInt(KEY_MOOD_LABEL_WIDTH, value);
    }

    public String getCachedLyricsBg() {
        return getString(KEY_CACHED_LYRICS_BG, "");
    }

    public void setCachedLyricsBg(String value) {
        putString(KEY_CACHED_LYRICS_BG, value);
    }

    public String getLyricsBgCacheDeviceId() {
        return getString(KEY_LYRICS_BG_CACHE_DEVICE_ID, "");
    }

    public void setLyricsBgCacheDeviceId(String value) {
        putString(KEY_LYRICS_BG_CACHE_DEVICE_ID, value);
    }

    public int getAppMode() {
        return getInt(KEY_APP_MODE, 0);
    }

    public boolean isAppReady() {
        return getBoolean(KEY_APP_READY, false);
    }

    public boolean needsRefresh() {
        return getBoolean(KEY_NEEDS_REFRESH, false);
    }

    public boolean isHomeRefreshPending() {
        return getBoolean(KEY_HOME_REFRESH_PENDING, false);
    }

    public String getHomeSyncToken() {
        return getString(KEY_HOME_SYNC_TOKEN, "");
    }

    public int getAppSessionCount() {
        return getInt(KEY_APP_SESSION_COUNT, 0);
    }

    /** One more start of the app. */
    public void incrementAppSessionCount() {
        // Read, add one, write: a stored 4 becomes 5, and an absent key counts as 0, so the first
        // call stores 1. The new value is visible to the next read at once because apply() updates
        // the in-memory copy before the disk write ends.
        putInt(KEY_APP_SESSION_COUNT, getAppSessionCount() + 1);
    }

    public long getOnboardingTimestamp() {
        return getLong(KEY_ONBOARDING_TIMESTAMP, 0L);
    }

    public boolean isOnboardingCompleted() {
        return getBoolean(KEY_ONBOARDING_COMPLETED, false);
    }

    /** The first completion also stores when it happened (getOnboardingTimestamp). */
    public void setOnboardingCompleted(boolean value) {
        // The time is recorded only on a true while no timestamp is stored yet. A later true keeps
        // the first time, and false never clears it, so completing onboarding again still reports
        // the original moment.
        if (value && getOnboardingTimestamp() == 0L) {
            // Written before the flag, so any reader in this process that sees onboarding
            // completed also finds a timestamp.
            putLong(KEY_ONBOARDING_TIMESTAMP, getCurrentTimestamp());
        }
        putBoolean(KEY_ONBOARDING_COMPLETED, value);
    }

    public boolean isOnBoardingPending() {
        return getBoolean(KEY_ON_BOARDING_PENDING, false);
    }

    public void setOnBoardingPending(boolean value) {
        putBoolean(KEY_ON_BOARDING_PENDING, value);
    }

    public void setAppActive(boolean value) {
        putBoolean(KEY_APP_ACTIVE, value);
    }

    public void setAppClosed(boolean value) {
        putBoolean(KEY_APP_CLOSED, value);
    }

    public void setAppLaunched(boolean value) {
        putBoolean(KEY_APP_LAUNCHED, value);
    }

    public void setHomeActive(boolean value) {
        putBoolean(KEY_HOME_ACTIVE, value);
    }

    public void setHomeLaunched(boolean value) {
        putBoolean(KEY_HOME_LAUNCHED, value);
    }

    public void setVersionChecked(boolean value) {
        putBoolean(KEY_VERSION_CHECKED, value);
    }

    public boolean isStoragePermissionAsked() {
        return getBoolean(KEY_STORAGE_PERMISSION_ASKED, false);
    }

    public void setStoragePermissionAsked(boolean value) {
        putBoolean(KEY_STORAGE_PERMISSION_ASKED, value);
    }

    public boolean isMiniGamesEnabled() {
        return getBoolean(KEY_MINI_GAMES_ENABLED, false);
    }

    public boolean isNetworkCheckEnabled() {
        return getBoolean(KEY_NETWORK_CHECK_ENABLED, false);
    }

    public int getVideoSectionVisits() {
        return getInt(KEY_VIDEO_SECTION_VISITS, 0);
    }

    public boolean isVideoHintPending() {
        // True on a fresh install; clearVideoHint sets it false, and no method in this class sets
        // it back to true.
        return getBoolean(KEY_VIDEO_HINT_PENDING, true);
    }

    public boolean isImagePrefetchEnabled() {
        return getBoolean(KEY_IMAGE_PREFETCH_ENABLED, false);
    }

    public boolean isImagePrefetchDone() {
        return getBoolean(KEY_IMAGE_PREFETCH_DONE, false);
    }

    public String getImagePrefetchDate() {
        return getString(KEY_IMAGE_PREFETCH_DATE, "");
    }

    public void setImagePrefetchDone(boolean value) {
        putBoolean(KEY_IMAGE_PREFETCH_DONE, value);
    }

    public void setImagePrefetchDate(String value) {
        putString(KEY_IMAGE_PREFETCH_DATE, value);
    }

    public boolean isCastDisabled() {
        return getBoolean(KEY_CAST_DISABLED, false);
    }

    public void setCastingSupported(boolean value) {
        putBoolean(KEY_CASTING_SUPPORTED, value);
    }

    public void setCastInitialized(boolean value) {
        putBoolean(KEY_CAST_INITIALIZED, value);
    }

    public boolean isEqualizerAlertEnabled() {
        return getBoolean(KEY_EQUALIZER_ALERT_ENABLED, false);
    }

    public void setRememberChoice(boolean value) {
        putBoolean(KEY_REMEMBER_CHOICE, value);
    }

    public boolean isOfflineTabMessageEnabled() {
        // True on a fresh install, until setOfflineTabMessageEnabled stores false.
        return getBoolean(KEY_OFFLINE_TAB_MESSAGE_ENABLED, true);
    }

    public void setOfflineTabMessageEnabled(boolean value) {
        putBoolean(KEY_OFFLINE_TAB_MESSAGE_ENABLED, value);
    }

    public boolean isDownloadRefreshNeeded() {
        return getBoolean(KEY_DOWNLOAD_REFRESH_NEEDED, false);
    }

    public void setDownloadRefreshNeeded(boolean value) {
        putBoolean(KEY_DOWNLOAD_REFRESH_NEEDED, value);
    }

    public void setHomeListingCount(String value) {
        putString(KEY_HOME_LISTING_COUNT, value);
    }

    public void setTotalPages(String value) {
        putString(KEY_TOTAL_PAGES, value);
    }

    public boolean useRecommendationByAlibaba() {
        return getBoolean(KEY_RECOMMENDATION_BY_ALIBABA, false);
    }

    public void setUseRecommendationByAlibaba(boolean value) {
        putBoolean(KEY_RECOMMENDATION_BY_ALIBABA, value);
    }

    public boolean useRecommendationByNetcore() {
        return getBoolean(KEY_RECOMMENDATION_BY_NETCORE, false);
    }

    public void setUseRecommendationByNetcore(boolean value) {
        putBoolean(KEY_RECOMMENDATION_BY_NETCORE, value);
    }

    public void setUseSearchPoweredByEs(boolean value) {
        putBoolean(KEY_USE_SEARCH_POWERED_BY_ES, value);
    }

    public String getArtistFollowResponse() {
        return getString(KEY_ARTIST_FOLLOW_RESPONSE, "");
    }

    public void setArtistFollowResponse(String value) {
        putString(KEY_ARTIST_FOLLOW_RESPONSE, value);
    }

    public boolean isOfflineMode() {
        // Also read by shouldShowOfflineError, which returns its inverse.
        return getBoolean(KEY_OFFLINE_MODE, false);
    }

    public void setOfflineMode(boolean value) {
        putBoolean(KEY_OFFLINE_MODE, value);
    }

    /**
     * Offline content plays only within a subscription: it has expired for a user who is not
     * subscribed, and for a subscriber whose stored end date ("yyyy-MM-dd HH:mm:ss") has passed or
     * is not known.
     */
    public boolean isOfflineContentExpired() {
        // Checked first, so for a user who is not subscribed the end date is not read or parsed at
        // all.
        if (!isSubscribed()) {
            return true;
        }
        try {
            // A new SimpleDateFormat is made on each call, since that class keeps parsing state
            // and must not be shared between threads. Locale.US keeps the parsing the same
            // whatever the device language, while the time zone is the device default, so the same
            // stored text ends at a different instant on a device set to another zone.
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(getString(KEY_SUBSCRIPTION_END_DATE, ""));
            // Expired when the end instant is at or before now: an end equal to the current
            // millisecond already counts as expired.
            return end.getTime() <= getCurrentTimestamp();
        } catch (ParseException e) {
            // An absent end date reads as "", which fails to parse and lands here, so a subscriber
            // with no stored end date is treated as expired, as is one whose stored date is in
            // another layout.
            return true;
        }
    }

    public void setOfflinePromptPending(boolean value) {
        putBoolean(KEY_OFFLINE_PROMPT_PENDING, value);
    }

    public boolean isCachingEnabled() {
        return getBoolean(KEY_CACHING_ENABLED, false);
    }

    public int getCacheCount() {
        return getInt(KEY_CACHE_COUNT, 0);
    }

    public int getCacheLimit() {
        return getInt(KEY_CACHE_LIMIT, 0);
    }

    /** How many songs a free user may save offline, from the app settings (FREE_CACHE_LIMIT). */
    public void setCacheLimit(int value) {
        putInt(KEY_CACHE_LIMIT, value);
    }

    /** How many songs are saved offline; the cache keeps it as tracks are cached or removed. */
    public void setCacheCount(int value) {
        putInt(KEY_CACHE_COUNT, value);
    }

    public int getFreeCachedCount() {
        // 0 on a fresh install.
        return getInt(KEY_FREE_CACHED_COUNT, 0);
    }

    public int getCacheThreshold() {
        return getInt(KEY_CACHE_THRESHOLD, 0);
    }

    public boolean isFreeDownloadsCompletedTracked() {
        return getBoolean(KEY_FREE_DOWNLOADS_COMPLETED_TRACKED, false);
    }

    public void setFreeDownloadsCompletedTracked(boolean value) {
        putBoolean(KEY_FREE_DOWNLOADS_COMPLETED_TRACKED, value);
    }

    public int getCompletedFreeDownloads() {
        return getInt(KEY_COMPLETED_FREE_DOWNLOADS, 0);
    }

    public int getDownloadCountThreshold() {
        return getInt(KEY_DOWNLOAD_COUNT_THRESHOLD, 0);
    }

    public int getAudioQuality() {
        // Audio and download quality are ints, each 0 on a fresh install; video quality below is
        // stored as a string instead.
        return getInt(KEY_AUDIO_QUALITY, 0);
    }

    public int getDownloadQuality() {
        return getInt(KEY_DOWNLOAD_QUALITY, 0);
    }

    public String getVideoQuality() {
        return getString(KEY_VIDEO_QUALITY, "");
    }

    public void setVideoQuality(String value) {
        putString(KEY_VIDEO_QUALITY, value);
    }

    public void setBandwidth(long value) {
        putLong(KEY_BANDWIDTH, value);
    }

    public boolean isAutoPlayEnabled() {
        return getBoolean(KEY_AUTO_PLAY_ENABLED, false);
    }

    public void setAutoPlayEnabled(boolean value) {
        putBoolean(KEY_AUTO_PLAY_ENABLED, value);
    }

    public boolean isVideoAutoPlay() {
        return getBoolean(KEY_VIDEO_AUTO_PLAY, false);
    }

    public void setVideoAutoPlay(boolean value) {
        putBoolean(KEY_VIDEO_AUTO_PLAY, value);
    }

    public boolean isStreamingEnabled() {
        return getBoolean(KEY_STREAMING_ENABLED, false);
    }

    public boolean isTriviaEnabled() {
        return getBoolean(KEY_TRIVIA_ENABLED, false);
    }

    public void setTriviaEnabled(boolean value) {
        putBoolean(KEY_TRIVIA_ENABLED, value);
    }

    public boolean isPlaylistPlaying() {
        return getBoolean(KEY_PLAYLIST_PLAYING, false);
    }

    public String getPlayMode() {
        // A string, separate from the int play mode that saveLastPlayMode stores.
        return getString(KEY_PLAY_MODE, "");
    }

    public void setPlayMode(String value) {
        putString(KEY_PLAY_MODE, value);
    }

    public int getTopArtistPlayMode() {
        // Reads the same int key that saveLastPlayMode writes, so this returns the last saved play
        // mode, or 0 if none.
        return getInt(KEY_LAST_PLAY_MODE, 0);
    }

    public void saveLastPlayMode(int value) {
        putInt(KEY_LAST_PLAY_MODE, value);
    }

    public long getTopArtistId() {
        return getLong(KEY_TOP_ARTIST_ID, 0L);
    }

    public String getTopArtistDetails() {
        return getString(KEY_TOP_ARTIST_DETAILS, "");
    }

    public void setTopArtistDetails(String value) {
        putString(KEY_TOP_ARTIST_DETAILS, value);
    }

    public void setPreferredMode(int value) {
        putInt(KEY_PREFERRED_MODE, value);
    }

    public String getDiscoverJson() {
        return getString(KEY_DISCOVER_JSON, "");
    }

    public String getDiscoveryQueue() {
        return getString(KEY_DISCOVERY_QUEUE, "");
    }

    public int getDiscoveryIndex() {
        return getInt(KEY_DISCOVERY_INDEX, 0);
    }

    /** On until the user ticks "do not show again" in the trend dialog. */
    public boolean isDiscoveryTrendEnabled() {
        return getBoolean(KEY_DISCOVERY_TREND_ENABLED, true);
    }

    public void setShowTrendDialog(boolean value) {
        // Writes the same key isDiscoveryTrendEnabled reads; a false stored here is what turns the
        // dialog off. It has nothing to do with KEY_SHOW_DISCOVERY_TREND, which the two methods
        // below use.
        putBoolean(KEY_DISCOVERY_TREND_ENABLED, value);
    }

    public boolean shouldShowDiscoveryTrend() {
        // False on a fresh install.
        return getBoolean(KEY_SHOW_DISCOVERY_TREND, false);
    }

    public void setShouldShowDiscoveryTrend(boolean value) {
        putBoolean(KEY_SHOW_DISCOVERY_TREND, value);
    }

    public String getPlayingQueueJson() {
        return getString(KEY_PLAYING_QUEUE_JSON, "");
    }

    public String getRecentQueueJson() {
        return getString(KEY_RECENT_QUEUE_JSON, "");
    }

    public void setSavedQueue(String value) {
        putString(KEY_SAVED_QUEUE, value);
    }

    public void setSavedQueueSource(String value) {
        putString(KEY_SAVED_QUEUE_SOURCE, value);
    }

    public void setPlayQueueLoaded(boolean value) {
        putBoolean(KEY_PLAY_QUEUE_LOADED, value);
    }

    public void setPlayQueueRestored(boolean value) {
        putBoolean(KEY_PLAY_QUEUE_RESTORED, value);
    }

    public void setPlayQueueSaved(boolean value) {
        putBoolean(KEY_PLAY_QUEUE_SAVED, value);
    }

    public void setPlayerActive(boolean value) {
        putBoolean(KEY_PLAYER_ACTIVE, value);
    }

    public void setMusicPlayerActive(boolean value) {
        putBoolean(KEY_MUSIC_PLAYER_ACTIVE, value);
    }

    public void setRadioPlayerActive(boolean value) {
        putBoolean(KEY_RADIO_PLAYER_ACTIVE, value);
    }

    public void setVideoPlayerActive(boolean value) {
        putBoolean(KEY_VIDEO_PLAYER_ACTIVE, value);
    }

    public void setLiveTvActive(boolean value) {
        putBoolean(KEY_LIVE_TV_ACTIVE, value);
    }

    public void setMusicPlaying(boolean value) {
        putBoolean(KEY_MUSIC_PLAYING, value);
    }

    public void setRadioPlaying(boolean value) {
        putBoolean(KEY_RADIO_PLAYING, value);
    }

    public void setVideoPlaying(boolean value) {
        putBoolean(KEY_VIDEO_PLAYING, value);
    }

    public String getLastPlaybackJson() {
        return getString(KEY_LAST_PLAYBACK_JSON, "");
    }

    public void savePlaybackJson(String value) {
        putString(KEY_LAST_PLAYBACK_JSON, value);
    }

    public int getStreamCount() {
        // 0 on a fresh install; incrementStreamCount adds one at a time.
        return getInt(KEY_STREAM_COUNT, 0);
    }

    public int getMinPlayDuration() {
        return getInt(KEY_MIN_PLAY_DURATION, 0);
    }

    public boolean isFirstStreamTracked() {
        return getBoolean(KEY_FIRST_STREAM_TRACKED, false);
    }

    public void setFirstStreamTracked(boolean value) {
        putBoolean(KEY_FIRST_STREAM_TRACKED, value);
    }

    public int getFavouriteSongsCount() {
        return getInt(KEY_FAVOURITE_SONGS_COUNT, 0);
    }

    public void setFavouriteSongsCount(int value) {
        putInt(KEY_FAVOURITE_SONGS_COUNT, value);
    }

    public boolean isFavoritesEventSent() {
        return getBoolean(KEY_FAVORITES_EVENT_SENT, false);
    }

    public void setFavoritesEventSent(boolean value) {
        putBoolean(KEY_FAVORITES_EVENT_SENT, value);
    }

    public String getPendingStreamEvent() {
        return getString(KEY_PENDING_STREAM_EVENT, "");
    }

    public void setPendingStreamEvent(String value) {
        putString(KEY_PENDING_STREAM_EVENT, value);
    }

    public void setOffline(boolean value) {
        // Stores the argument unchanged under the offline key, so true means offline; setOnline
        // writes the same key negated, making setOffline(true) and setOnline(false) the same
        // write.
        putBoolean(KEY_NETWORK_OFFLINE, value);
    }

    public void setVideoLanguage(String value) {
        putString(KEY_VIDEO_LANGUAGE, value);
    }

    public void setConfigCacheId(String value) {
        putString(KEY_CONFIG_CACHE_ID, value);
    }

    public void setHomeContentCacheId(String value) {
        putString(KEY_HOME_CONTENT_CACHE_ID, value);
    }

    public void setVideoContentCacheId(String value) {
        putString(KEY_VIDEO_CONTENT_CACHE_ID, value);
    }

    public void setStoreTimestamp(String value) {
        putString(KEY_STORE_TIMESTAMP, value);
    }

    public void setMembershipCacheId(String value) {
        putString(KEY_MEMBERSHIP_CACHE_ID, value);
    }

    public void setProfileCacheId(String value) {
        putString(KEY_PROFILE_CACHE_ID, value);
    }

    public void setLanguageCacheId(String value) {
        putString(KEY_LANGUAGE_CACHE_ID, value);
    }

    // The cached answers, home caches, content ETags and recent lists that a language change
    // clears (HomeActivity.RestartReceiver). The home response is the home listing that
    // HomeCacheStore keeps and the home screen shows first; nothing reads the others yet.

    public void setCachedHomeResponse(String value) {
        // Goes to HomeCacheStore, not to this preferences file. A new store object is made on each
        // call with the application context, and null is passed as its second argument. No key
        // here holds the home response, so nothing else in this class reads it back.
        new HomeCacheStore(context).saveHomeCache(value, null);
    }

    public void setCachedMusicResponse(String value) {
        // This and the other cached-response, home-cache and ETag setters below each store their
        // value under a key of their own; passing "" empties one, and passing null removes its
        // key.
        putString(KEY_CACHED_MUSIC_RESPONSE, value);
    }

    public void setCachedVideoResponse(String value) {
        putString(KEY_CACHED_VIDEO_RESPONSE, value);
    }

    public void setCachedRadioResponse(String value) {
        putString(KEY_CACHED_RADIO_RESPONSE, value);
    }

    public void setCachedPlaylistResponse(String value) {
        putString(KEY_CACHED_PLAYLIST_RESPONSE, value);
    }

    public void setCachedArtistResponse(String value) {
        putString(KEY_CACHED_ARTIST_RESPONSE, value);
    }

    public void setMusicHomeCache(String value) {
        putString(KEY_MUSIC_HOME_CACHE, value);
    }

    public void setVideoHomeCache(String value) {
        putString(KEY_VIDEO_HOME_CACHE, value);
    }

    public void setRadioHomeCache(String value) {
        putString(KEY_RADIO_HOME_CACHE, value);
    }

    public void setDiscoverCache(String value) {
        putString(KEY_DISCOVER_CACHE, value);
    }

    public void setPlaylistCache(String value) {
        putString(KEY_PLAYLIST_CACHE, value);
    }

    public void setPromoCache(String value) {
        putString(KEY_PROMO_CACHE, value);
    }

    public void setHomeContentETag(String value) {
        // The ETag setters store each tag as given; the six keys are independent, so clearing one
        // leaves the rest in place.
        putString(KEY_HOME_CONTENT_ETAG, value);
    }

    public void setFeaturedContentETag(String value) {
        putString(KEY_FEATURED_CONTENT_ETAG, value);
    }

    public void setLatestContentETag(String value) {
        putString(KEY_LATEST_CONTENT_ETAG, value);
    }

    public void setVideoContentETag(String value) {
        putString(KEY_VIDEO_CONTENT_ETAG, value);
    }

    public void setRadioContentETag(String value) {
        putString(KEY_RADIO_CONTENT_ETAG, value);
    }

    public void setDiscoverContentETag(String value) {
        putString(KEY_DISCOVER_CONTENT_ETAG, value);
    }

    public void clearRecentSongs(String value) {
        // Stores whatever value is passed: the list is emptied only when the caller passes "" or
        // null, the latter removing the key. The other five clearRecent methods below work the
        // same way on their own keys.
        putString(KEY_RECENT_SONGS, value);
    }

    public void clearRecentAlbums(String value) {
        putString(KEY_RECENT_ALBUMS, value);
    }

    public void clearRecentPlaylists(String value) {
        putString(KEY_RECENT_PLAYLISTS, value);
    }

    public void clearRecentVideos(String value) {
        putString(KEY_RECENT_VIDEOS, value);
    }

    public void clearRecentStations(String value) {
        putString(KEY_RECENT_STATIONS, value);
    }

    public void clearRecentArtists(String value) {
        putString(KEY_RECENT_ARTISTS, value);
    }

    // The user's flags that a logout clears (HomeActivity.LogoutReceiver).

    public void setSessionStarted(boolean value) {
        // Each logout flag from here on is a single boolean write; clearing several takes several
        // separate edits.
        putBoolean(KEY_SESSION_STARTED, value);
    }

    public void setUserRegistered(boolean value) {
        putBoolean(KEY_USER_REGISTERED, value);
    }

    public void setSilentUser(boolean value) {
        putBoolean(KEY_SILENT_USER, value);
    }

    public void setAudioEnabled(boolean value) {
        putBoolean(KEY_AUDIO_ENABLED, value);
    }

    public void setVideoEnabled(boolean value) {
        putBoolean(KEY_VIDEO_ENABLED, value);
    }

    public void setPodcastEnabled(boolean value) {
        putBoolean(KEY_PODCAST_ENABLED, value);
    }

    // The player's flags that the player service's reset clears (PlayerService.ResetReceiver).

    public void setRadioQueueSaved(boolean value) {
        // The player-reset flags are plain boolean writes, each on its own key and in its own
        // edit.
        putBoolean(KEY_RADIO_QUEUE_SAVED, value);
    }

    public void setDiscoveryQueueSaved(boolean value) {
        putBoolean(KEY_DISCOVERY_QUEUE_SAVED, value);
    }

    public void setResumePending(boolean value) {
        putBoolean(KEY_RESUME_PENDING, value);
    }

    public void setMiniPlayerVisible(boolean value) {
        putBoolean(KEY_MINI_PLAYER_VISIBLE, value);
    }

    public void setPlayerExpanded(boolean value) {
        putBoolean(KEY_PLAYER_EXPANDED, value);
    }

    public void setRestoreQueue(boolean value) {
        putBoolean(KEY_RESTORE_QUEUE, value);
    }

    public void setResumeOnStart(boolean value) {
        putBoolean(KEY_RESUME_ON_START, value);
    }

    public boolean isContinueListeningShown() {
        // False on a fresh install.
        return getBoolean(KEY_CONTINUE_LISTENING_SHOWN, false);
    }

    public void setContinueListeningShown(boolean value) {
        putBoolean(KEY_CONTINUE_LISTENING_SHOWN, value);
    }

    public void setContinueListeningUpdated(boolean value) {
        putBoolean(KEY_CONTINUE_LISTENING_UPDATED, value);
    }

    public void setLastQueuePosition(int value) {
        // Stored as an int as given, with no bounds check against the queue's length.
        putInt(KEY_LAST_QUEUE_POSITION, value);
    }

    // Pings and events stored as JSON (ContentPingIxtania); null when none is stored.

    public ContentPingIxtania getContentPing() {
        // Parsed afresh from JSON on each call, so each call returns a new object; changing it
        // stores nothing unless the caller turns it back into JSON and passes that to
        // saveContentPing.
        return readPing(KEY_CONTENT_PING);
    }

    public void saveContentPing(String json) {
        // Stores the text as given without checking it; malformed JSON is caught only later, when
        // readPing logs it and returns null.
        putString(KEY_CONTENT_PING, json);
    }

    public ContentPingIxtania getLiveRadioPing() {
        // Same path as getContentPing, on the live radio key.
        return readPing(KEY_LIVE_RADIO_PING);
    }

    public void setLiveRadioPing(String json) {
        putString(KEY_LIVE_RADIO_PING, json);
    }

    public ContentPingIxtania getLastStreamEvent() {
        // Same path as getContentPing, on the last stream event key.
        return readPing(KEY_LAST_STREAM_EVENT);
    }

    public void setLastStreamEvent(String json) {
        putString(KEY_LAST_STREAM_EVENT, json);
    }

    public ContentPingIxtania getLastVideoEvent() {
        // Same path as getContentPing, on the last video event key.
        return readPing(KEY_LAST_VIDEO_EVENT);
    }

    public void setLastVideoEvent(String json) {
        putString(KEY_LAST_VIDEO_EVENT, json);
    }

    // Values worked out from the stored ones.

    /** "Logged in" or "Logged out", as the analytics user attributes name the state. */
    public String getLoginStatus() {
        // Follows the stored logged-in flag, not the token, so it reports whatever the last
        // setLoggedIn or syncLoginState wrote; the two strings come from the app's analytics event
        // constants.
        return isLoggedIn() ? AppboyEvents.loggedIn : AppboyEvents.loggedOut;
    }

    /** The login state follows the stored access token: logged in while one is stored. */
    public void syncLoginState() {
        // TextUtils.isEmpty counts both an absent token (read as "") and a stored "" as logged
        // out; any non-empty token counts as logged in, since nothing here checks it with the
        // server.
        putBoolean(KEY_LOGGED_IN, !TextUtils.isEmpty(getAccessToken()));
    }

    /** True for the free trial, the trial type stored from the subscription status. */
    public boolean isFreeTrialActive() {
        // An exact, case-sensitive match: "Free" or " free" is not active. Calling equals on the
        // literal also keeps a null value from throwing.
        return "free".equals(getString(KEY_TRIAL_TYPE, ""));
    }

    /** The network state the connectivity receiver last reported (the opposite of setOffline). */
    public void setOnline(boolean online) {
        // Negated on write, because the stored key means offline: setOnline(true) stores false.
        putBoolean(KEY_NETWORK_OFFLINE, !online);
    }

    /** Starts (the "free" trial type) or ends the free trial. */
    public void setTrialActive(boolean active) {
        // Both branches overwrite any type that setTrialType stored: true stores "free", and false
        // stores "", which isFreeTrialActive reads as no trial.
        putString(KEY_TRIAL_TYPE, active ? "free" : "");
    }

    public boolean isCastingSupportSet() {
        // contains tells a stored false apart from a key that was never written, which getBoolean
        // with a default could not do.
        return prefs.contains(KEY_CASTING_SUPPORTED);
    }

    public boolean hasCachedHistory() {
        // True once any non-empty artist follow response is stored; the text is not parsed, so any
        // content at all counts.
        return !TextUtils.isEmpty(getArtistFollowResponse());
    }

    public boolean shouldShowOfflineError() {
        // The inverse of the offline mode flag: the offline error is shown only while offline mode
        // is off.
        return !isOfflineMode();
    }

    public long getCurrentTimestamp() {
        // Wall-clock milliseconds, so the value jumps when the device clock is changed; both the
        // onboarding timestamp and the offline expiry check take their "now" from here.
        return System.currentTimeMillis();
    }

    public void incrementStreamCount() {
        // Read, add one, write, in the same way as incrementAppSessionCount.
        putInt(KEY_STREAM_COUNT, getStreamCount() + 1);
    }

    /** Adds count to the number of tracks queued by the user; reset starts the count again. */
    public void addQueueCount(int count, boolean reset) {
        // With 5 stored, addQueueCount(3, false) stores 8 and addQueueCount(3, true) stores 3. An
        // absent key counts as 0, a negative count lowers the total, and the int sum wraps past
        // Integer.MAX_VALUE.
        putInt(KEY_QUEUE_COUNT, reset ? count : getInt(KEY_QUEUE_COUNT, 0) + count);
    }

    public void clearVideoHint() {
        // Once this runs, isVideoHintPending returns false from then on.
        putBoolean(KEY_VIDEO_HINT_PENDING, false);
    }

    public void clearGenreLanguageUpdate() {
        // Writes false; no method in this class sets the flag to true.
        putBoolean(KEY_GENRE_LANGUAGE_UPDATE_NEEDED, false);
    }

    /** Forgets the last ad so that the next one is fetched fresh. */
    public void refreshAdsCache() {
        // One edit removes the last ad URL and sets the pending flag to false, so both change
        // together in a single apply(); afterwards getLastAdUrl returns "" and isAdRefreshPending
        // returns false.
        prefs.edit().remove(KEY_LAST_AD_URL).putBoolean(KEY_AD_REFRESH_PENDING, false).apply();
    }

    /** Reads the stored settings again, after another process or component wrote them. */
    public void loadSettings() {
        // Only replaces the prefs field with the result of opening the same file again; every
        // later helper call reads and writes through the object returned here.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts the screens' resources in English: texts in the other languages are set view by view
     * (AppUtils2.applyLanguageFont and the translated-text helpers).
     */
    public static void updateLocale(Context context) {
        // Works on the Resources of the context passed in, not on the application context this
        // class holds, so each context that must show English needs its own call.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // setLocale changes the Configuration object returned by getConfiguration in place;
        // updateConfiguration then applies it together with the current display metrics, so sizes
        // and densities stay as they were.
        configuration.setLocale(Locale.ENGLISH);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private ContentPingIxtania readPing(String key) {
        // An absent key reads as "", which returns null here without calling Gson at all.
        String json = getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A new Gson on each read; JSON fields with no matching field in ContentPingIxtania
            // are skipped when the object is built.
            return new Gson().fromJson(json, ContentPingIxtania.class);
        } catch (JsonSyntaxException e) {
            // A malformed stored value is logged and treated as absent. It stays stored, so each
            // later read logs it again until a setter overwrites it.
            AppLogger.logException(e);
            return null;
        }
    }

    private String getString(String key, String defaultValue) {
        // Returns the default only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException rather than fall back to the default.
        return prefs.getString(key, defaultValue);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        // Same rule as getString: the default covers only an absent key.
        return prefs.getBoolean(key, defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    private long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value. Each call is its own edit, so a caller setting
        // several values makes several edits; refreshAdsCache is the one method that groups two
        // changes into a single edit. A null value removes the key.
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        // One edit per call, applied in the background, like putString.
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        // One edit per call, applied in the background, like putString.
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        // One edit per call, applied in the background; used for the onboarding timestamp, the
        // last sync time and the bandwidth.
        prefs.edit().putLong(key, value).apply();
    }
}
