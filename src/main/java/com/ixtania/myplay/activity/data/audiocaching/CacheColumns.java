package com.ixtania.myplay.activity.data.audiocaching;

/**
 * Table and column names of the audio cache database. TABLE_COLUMNS[i] lists the columns of
 * TABLE_NAMES[i]; every table that keeps a cache state names that column CACHE_STATE, so a where
 * clause built from one table's state column also works on the others.
 */
public final class CacheColumns {

    /** Cached tracks and videos, one row per media id and content type. */
    public static final int MEDIA = 0;
    /** Albums, playlists and podcast albums saved offline. */
    public static final int MEDIA_SET = 1;
    public static final int VIDEO_PLAYLIST = 2;
    /** Playlists the user created. */
    public static final int USER_PLAYLIST = 3;
    /** Details JSON of the media last played or opened. */
    public static final int MEDIA_DETAILS = 4;
    public static final int RECENTS = 5;
    public static final int PING_EVENTS = 6;
    public static final int SEARCH_KEYWORDS = 7;
    public static final int MEDIA_STATS = 8;
    /** Which track or video belongs to which album or playlist. */
    public static final int SET_ITEMS = 9;

    public static final String SR_NO = "sr_no";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_TYPE = "media_type";
    public static final String CONTENT_TYPE = "content_type";
    public static final String TITLE = "title";
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGES = "images";
    public static final String EXTRA = "extra";
    public static final String ITEM_JSON = "item_json";
    public static final String TRACK_JSON = "track_json";
    public static final String DETAILS = "details";
    public static final String RESPONSE = "response";
    public static final String FILE_PATH = "file_path";
    public static final String CACHE_STATE = "cache_state";
    public static final String PROGRESS = "progress";
    public static final String TRACK_COUNT = "track_count";
    public static final String SOURCE = "source";
    public static final String KEYWORD = "keyword";
    public static final String PLAY_COUNT = "play_count";
    public static final String FAVORITE = "favorite";
    public static final String PLAYED_DURATION = "played_duration";
    public static final String PARENT_ID = "parent_id";
    public static final String PARENT_TYPE = "parent_type";
    public static final String TIMESTAMP = "timestamp";

    public static final String[] TABLE_NAMES = {"media_cache", "media_set_cache", "video_playlist_cache",
            "user_playlist_cache", "media_details", "recently_played", "ping_events", "search_keywords",
            "media_stats", "set_items"};

    public static final String[][] TABLE_COLUMNS = {
            {SR_NO, MEDIA_ID, CONTENT_TYPE, TITLE, ITEM_JSON, TRACK_JSON, RESPONSE, FILE_PATH, CACHE_STATE,
                    PROGRESS, TIMESTAMP},
            {SR_NO, MEDIA_ID, MEDIA_TYPE, TITLE, DETAILS, RESPONSE, CACHE_STATE, TRACK_COUNT, TIMESTAMP},
            {SR_NO, MEDIA_ID, TITLE, IMAGE_URL, RESPONSE, ITEM_JSON, CACHE_STATE, TRACK_COUNT, TIMESTAMP},
            {SR_NO, MEDIA_ID, TITLE, EXTRA, ITEM_JSON, DETAILS, CACHE_STATE, TIMESTAMP},
            {SR_NO, MEDIA_ID, MEDIA_TYPE, DETAILS, TIMESTAMP},
            {SR_NO, MEDIA_ID, MEDIA_TYPE, TITLE, IMAGES, TRACK_JSON, SOURCE, TIMESTAMP},
            {SR_NO, MEDIA_ID, DETAILS, TIMESTAMP},
            {SR_NO, KEYWORD, TIMESTAMP},
            {SR_NO, MEDIA_ID, MEDIA_TYPE, PLAY_COUNT, FAVORITE, PLAYED_DURATION, TIMESTAMP},
            {SR_NO, PARENT_ID, PARENT_TYPE, MEDIA_ID, CONTENT_TYPE}};

    private CacheColumns() {
    }
}
