package com.ixtania.myplay.activity.data.audiocaching;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlaylistVideo;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.util.AppLogger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.ixtania.myplay.activity.data.audiocaching.CacheColumns.*;

/**
 * The audio cache: which tracks, videos, albums and playlists are saved offline and in which
 * state, their stored server responses, and the small local stores that go with them (recently
 * played, pending ping events, search keywords, play and favorite counts). Every state change of a
 * track or set is broadcast, so the screens can refresh their cache badges.
 */
public class AudioCacheManager {

    static final String MUSIC = "music";
    static final String VIDEO = "video";
    static final String ALBUM = "album";
    static final String PLAYLIST = "playlist";
    static final String VIDEO_PLAYLIST_SET = "video_playlist";

    static final String ACTION_CACHE_STATE_UPDATED = "com.ixtania.myplay.activity.intent.action.cache_state_updated";
    static final String ACTION_TRACK_CACHED = "com.ixtania.myplay.activity.intent.action.track_cached";
    static final String ACTION_UPDATED_CACHE = "com.ixtania.myplay.activity.intent.action.updated_cache";
    static final String ACTION_VIDEO_CACHE_STATE_UPDATED = "com.ixtania.myplay.activity.intent.action.video_cache_state_updated";
    static final String ACTION_VIDEO_TRACK_CACHED = "com.ixtania.myplay.activity.intent.action.video_track_cached";
    static final String ACTION_UPDATED_VIDEO_CACHE = "com.ixtania.myplay.activity.intent.action.updated_video_cache";
    static final String ACTION_ALBUM_CACHED = "com.ixtania.myplay.activity.intent.action.album_cached";
    static final String ACTION_ALBUM_UPDATED = "com.ixtania.myplay.activity.intent.action.album_updated";
    static final String ACTION_PLAYLIST_CACHED = "com.ixtania.myplay.activity.intent.action.playlist_cached";
    static final String ACTION_USER_PLAYLIST_CACHED = "com.ixtania.myplay.activity.intent.action.user_playlist_cached";
    static final String ACTION_VIDEO_PLAYLIST_CACHED = "com.ixtania.myplay.activity.intent.action.video_playlist_cached";
    static final String EXTRA_PLAYLIST_ID = "playlistId";

    private static final int MAX_RECENTS = 20;
    private static final String ID_AND_TYPE = MEDIA_ID + "=? and " + MEDIA_TYPE + "=?";
    private static final String ID_AND_CONTENT = MEDIA_ID + "=? and " + CONTENT_TYPE + "=?";

    /**
     * Tags and other Object fields can point back at their owner (an item tagged with itself),
     * so they are left out of the stored JSON.
     */
    static final Gson GSON = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return field.getDeclaredClass() == Object.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private static AudioCacheManager instance;
    private static volatile boolean podcastQueue;

    public static synchronized AudioCacheManager getInstance() {
        if (instance == null) {
            instance = new AudioCacheManager();
        }
        return instance;
    }

    static CacheDatabase db(Context context) {
        return CacheDatabase.getInstance(context);
    }

    /**
     * After the subscription changed, a pro user's queued downloads are resumed and every screen
     * reloads its cache badges.
     */
    public void onSubscriptionChanged(Context context) {
        if (AudioCacheUtils.isProUser(context)) {
            AudioCacheUtils.startDownloaderService(context);
        }
        context.sendBroadcast(new Intent(ACTION_CACHE_STATE_UPDATED));
    }

    /** Marks whether the queue now playing was started from a podcast. */
    public static void setPodcastQueue(boolean podcast) {
        podcastQueue = podcast;
    }

    // ---- states -------------------------------------------------------------------------------

    public static CacheState getTrackCacheState(Context context, String trackId) {
        return getMediaState(context, trackId, MUSIC);
    }

    public static CacheState getVideoCacheState(Context context, String videoId) {
        return getMediaState(context, videoId, VIDEO);
    }

    private static CacheState getMediaState(Context context, String id, String contentType) {
        return CacheState.fromName(db(context).getString(MEDIA, CACHE_STATE, ID_AND_CONTENT, new String[]{id, contentType}));
    }

    /** Download progress of a track in percent, 0 when it is not being cached. */
    public static int getTrackCacheProgress(Context context, String trackId) {
        String progress = db(context).getString(MEDIA, PROGRESS, ID_AND_CONTENT, new String[]{trackId, MUSIC});
        return TextUtils.isEmpty(progress) ? 0 : Integer.parseInt(progress);
    }

    public static CacheState getAlbumCacheState(Context context, String albumId) {
        return CacheState.fromName(db(context).getString(MEDIA_SET, CACHE_STATE, ID_AND_TYPE, new String[]{albumId, ALBUM}));
    }

    public static CacheState getPlaylistCacheState(Context context, String playlistId) {
        return CacheState.fromName(db(context).getString(MEDIA_SET, CACHE_STATE, ID_AND_TYPE, new String[]{playlistId, PLAYLIST}));
    }

    public static CacheState getUserPlaylistCacheState(Context context, String playlistId) {
        return CacheState.fromName(db(context).getString(USER_PLAYLIST, CACHE_STATE, MEDIA_ID + "=?", new String[]{playlistId}));
    }

    public static CacheState getVideoPlaylistCacheState(Context context, String playlistId) {
        return CacheState.fromName(db(context).getString(VIDEO_PLAYLIST, CACHE_STATE, MEDIA_ID + "=?", new String[]{playlistId}));
    }

    // ---- counts -------------------------------------------------------------------------------

    public static int getAlbumCachedCount(Context context, String albumId) {
        return db(context).countSetItems(albumId, ALBUM, CacheState.CACHED.name());
    }

    public static int getPlaylistCachedCount(Context context, String playlistId) {
        return db(context).countSetItems(playlistId, PLAYLIST, CacheState.CACHED.name());
    }

    public static int getVideoPlaylistCachedCount(Context context, String playlistId) {
        return db(context).countSetItems(playlistId, VIDEO_PLAYLIST_SET, CacheState.CACHED.name());
    }

    /** Number of tracks and videos still waiting for or in download. */
    public static int getPendingCount(Context context) {
        return (int) db(context).count(MEDIA, CACHE_STATE + "=? or " + CACHE_STATE + "=?",
                new String[]{CacheState.QUEUED.name(), CacheState.CACHING.name()});
    }

    // ---- lists --------------------------------------------------------------------------------

    /** The fully cached tracks, in the order they were saved. */
    public static ArrayList<MediaItem> getCachedTracks(Context context) {
        return getMediaItems(context, MUSIC, CACHE_STATE + "=?", new String[]{CacheState.CACHED.name()});
    }

    /** The saved tracks matching where, a condition on the media table's columns. */
    public static ArrayList<MediaItem> getCachedTracks(Context context, String where) {
        return getMediaItems(context, MUSIC, where, null);
    }

    /** Every track saved offline, whether cached yet or still queued or downloading. */
    public static ArrayList<MediaItem> getDownloadedTracks(Context context) {
        return getMediaItems(context, MUSIC, CACHE_STATE + "<>?", new String[]{CacheState.NOT_CACHED.name()});
    }

    public static ArrayList<MediaItem> getCachedVideoItems(Context context) {
        return getMediaItems(context, VIDEO, CACHE_STATE + "=?", new String[]{CacheState.CACHED.name()});
    }

    private static ArrayList<MediaItem> getMediaItems(Context context, String contentType, String where, String[] whereArgs) {
        String selection = CONTENT_TYPE + "=?";
        List<String> args = new ArrayList<>();
        args.add(contentType);
        if (!TextUtils.isEmpty(where)) {
            selection += " and (" + where + ")";
            if (whereArgs != null) {
                args.addAll(Arrays.asList(whereArgs));
            }
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        Cursor cursor = db(context).query(MEDIA, selection, args.toArray(new String[0]), SR_NO);
        try {
            int column = cursor.getColumnIndex(ITEM_JSON);
            while (cursor.moveToNext()) {
                MediaItem item = fromJson(cursor.getString(column), MediaItem.class);
                if (item != null) {
                    items.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** The cached tracks as contents of the home screen's downloads bucket. */
    public static List<HomeListingContent> getDownloadedItems(Context context) {
        List<HomeListingContent> contents = new ArrayList<>();
        for (MediaItem item : getCachedTracks(context)) {
            HomeListingContent content = new HomeListingContent();
            content.setId(item.getId());
            content.setTitle(item.getTitle());
            content.setImageUrl(item.getImageUrl());
            content.setType(MediaType.TRACK.toString());
            contents.add(content);
        }
        return contents;
    }

    public static ArrayList<MediaSetDetails> getCachedAlbums(Context context) {
        return getMediaSets(context, ALBUM);
    }

    /** The catalogue playlists saved offline; the user's own playlists are in getPlaylists. */
    public static ArrayList<MediaSetDetails> getCachedPlaylists(Context context) {
        return getMediaSets(context, PLAYLIST);
    }

    private static ArrayList<MediaSetDetails> getMediaSets(Context context, String type) {
        ArrayList<MediaSetDetails> sets = new ArrayList<>();
        Cursor cursor = db(context).query(MEDIA_SET, MEDIA_TYPE + "=? and " + CACHE_STATE + "<>?",
                new String[]{type, CacheState.NOT_CACHED.name()}, SR_NO);
        try {
            int column = cursor.getColumnIndex(DETAILS);
            while (cursor.moveToNext()) {
                MediaSetDetails details = fromJson(cursor.getString(column), MediaSetDetails.class);
                if (details != null) {
                    sets.add(details);
                }
            }
        } finally {
            cursor.close();
        }
        return sets;
    }

    /**
     * The user's playlists matching where, a condition on the user playlist table's columns
     * (null for all of them).
     */
    public static ArrayList<PlaylistCM> getPlaylists(Context context, String where) {
        ArrayList<PlaylistCM> playlists = new ArrayList<>();
        Cursor cursor = db(context).query(USER_PLAYLIST, where, null, SR_NO);
        try {
            while (cursor.moveToNext()) {
                long id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MEDIA_ID)));
                playlists.add(new PlaylistCM(id, cursor.getString(cursor.getColumnIndex(TITLE)), ContentType.playlist));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /**
     * The video playlists saved offline. The id of each one is added to playlistIds.
     */
    public static ArrayList<PlaylistVideo> getCachedVideoPlaylists(Context context, List<String> playlistIds) {
        ArrayList<PlaylistVideo> playlists = new ArrayList<>();
        Type listType = new TypeToken<ArrayList<MediaItem>>() {
        }.getType();
        Cursor cursor = db(context).query(VIDEO_PLAYLIST, CACHE_STATE + "<>?", new String[]{CacheState.NOT_CACHED.name()}, SR_NO);
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MEDIA_ID));
                List<MediaItem> videos = GSON.fromJson(cursor.getString(cursor.getColumnIndex(ITEM_JSON)), listType);
                playlists.add(new PlaylistVideo(id, cursor.getString(cursor.getColumnIndex(TITLE)),
                        cursor.getString(cursor.getColumnIndex(IMAGE_URL)),
                        videos != null ? videos : new ArrayList<MediaItem>()));
                playlistIds.add(id);
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /** The most recently played albums, playlists, stations and artists, newest first. */
    public static List<ContinueListeningItem> getContinueListeningItems() {
        List<ContinueListeningItem> items = new ArrayList<>();
        Type imagesType = new TypeToken<Map<String, List<String>>>() {
        }.getType();
        Cursor cursor = db(IxtaniaApplication.getAppContext()).query(RECENTS, null, null, TIMESTAMP + " desc");
        try {
            while (cursor.moveToNext() && items.size() < MAX_RECENTS) {
                Map<String, List<String>> images = null;
                try {
                    images = GSON.fromJson(cursor.getString(cursor.getColumnIndex(IMAGES)), imagesType);
                } catch (Exception e) {
                    // Images of another shape are left out; the tile shows its placeholder.
                    AppLogger.logException(e);
                }
                ContinueListeningItem item = new ContinueListeningItem(
                        Long.parseLong(cursor.getString(cursor.getColumnIndex(MEDIA_ID))),
                        cursor.getString(cursor.getColumnIndex(MEDIA_TYPE)),
                        cursor.getString(cursor.getColumnIndex(TITLE)), images);
                if (item.getMediaType() != null) {
                    items.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    // ---- stored responses and details ---------------------------------------------------------

    /** The stored details response of a cached track, or null. */
    public static String getCachedResponse(Context context, String trackId) {
        return db(context).getString(MEDIA, RESPONSE, ID_AND_CONTENT, new String[]{trackId, MUSIC});
    }

    /**
     * Writes the given fields of a saved track's row; a null argument leaves its field as it is.
     * Nothing is written for a track that was never saved.
     */
    public static void saveCachedResponse(Context context, String trackId, String filePath, String response, CacheState state) {
        ContentValues values = new ContentValues();
        if (filePath != null) {
            values.put(FILE_PATH, filePath);
        }
        if (response != null) {
            values.put(RESPONSE, response);
        }
        if (state != null) {
            values.put(CACHE_STATE, state.name());
        }
        if (values.size() > 0) {
            db(context).update(MEDIA, values, ID_AND_CONTENT, new String[]{trackId, MUSIC});
        }
    }

    public static String getAlbumResponse(Context context, String albumId) {
        return db(context).getString(MEDIA_SET, RESPONSE, ID_AND_TYPE, new String[]{albumId, ALBUM});
    }

    public static String getPlaylistResponse(Context context, String playlistId) {
        return db(context).getString(MEDIA_SET, RESPONSE, ID_AND_TYPE, new String[]{playlistId, PLAYLIST});
    }

    public static String getVideoPlaylistResponse(Context context, String playlistId) {
        return db(context).getString(VIDEO_PLAYLIST, RESPONSE, MEDIA_ID + "=?", new String[]{playlistId});
    }

    /** The stored response of a cached track, album or playlist; null for other types. */
    public static String getCachedMediaDetails(Context context, String id, MediaType type) {
        if (type == MediaType.TRACK) {
            return getCachedResponse(context, id);
        } else if (type == MediaType.ALBUM) {
            return getAlbumResponse(context, id);
        } else if (type == MediaType.PLAYLIST) {
            return getPlaylistResponse(context, id);
        }
        return null;
    }

    /** Path of the cached (encrypted) file of a track, or null while it is not cached. */
    public static String getCachedTrackPath(Context context, String trackId) {
        return db(context).getString(MEDIA, FILE_PATH, ID_AND_CONTENT + " and " + CACHE_STATE + "=?",
                new String[]{trackId, MUSIC, CacheState.CACHED.name()});
    }

    /** Keeps the details JSON of a media item, replacing any kept earlier for the same id and type. */
    public static void saveMediaDetails(Context context, String id, String type, String detailsJson) {
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, id);
        values.put(MEDIA_TYPE, type);
        values.put(DETAILS, detailsJson);
        values.put(TIMESTAMP, System.currentTimeMillis());
        db(context).upsert(MEDIA_DETAILS, values, ID_AND_TYPE, new String[]{id, type});
    }

    /**
     * Records that a media item was played, for the continue-listening row and its play count.
     * images is stored as JSON.
     */
    public static void saveRecentlyPlayed(Context context, String id, String type, String title, Object images,
                                          Track track, String source) {
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, id);
        values.put(MEDIA_TYPE, type);
        values.put(TITLE, title);
        values.put(IMAGES, images != null ? GSON.toJson(images) : null);
        values.put(TRACK_JSON, toJson(track));
        values.put(SOURCE, source);
        values.put(TIMESTAMP, System.currentTimeMillis());
        db(context).upsert(RECENTS, values, ID_AND_TYPE, new String[]{id, type});
        addPlay(context, id, type.toLowerCase());
    }

    private static synchronized void addPlay(Context context, String id, String type) {
        String[] args = new String[]{id, type};
        String count = db(context).getString(MEDIA_STATS, PLAY_COUNT, ID_AND_TYPE, args);
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, id);
        values.put(MEDIA_TYPE, type);
        values.put(PLAY_COUNT, count == null ? 1 : Integer.parseInt(count) + 1);
        values.put(TIMESTAMP, System.currentTimeMillis());
        db(context).upsert(MEDIA_STATS, values, ID_AND_TYPE, args);
    }

    /** How often the user played this item; type is the lower-case media type. */
    public static int getPlayCount(String id, String type) {
        String count = db(IxtaniaApplication.getAppContext()).getString(MEDIA_STATS, PLAY_COUNT, ID_AND_TYPE,
                new String[]{id, type.toLowerCase()});
        return count == null ? 0 : Integer.parseInt(count);
    }

    /** 1 when the user marked this item as a favorite, else 0; type is the lower-case media type. */
    public static int getFavoriteCount(String id, String type) {
        String favorite = db(IxtaniaApplication.getAppContext()).getString(MEDIA_STATS, FAVORITE, ID_AND_TYPE,
                new String[]{id, type.toLowerCase()});
        return favorite == null ? 0 : Integer.parseInt(favorite);
    }

    /** Records the favorite flag ("1" or "0") of an item. */
    public static void updateFavoriteState(Context context, String id, String favorite, String type) {
        String[] args = new String[]{id, type.toLowerCase()};
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, id);
        values.put(MEDIA_TYPE, type.toLowerCase());
        values.put(FAVORITE, "1".equals(favorite) ? 1 : 0);
        values.put(TIMESTAMP, System.currentTimeMillis());
        db(context).upsert(MEDIA_STATS, values, ID_AND_TYPE, args);
    }

    /**
     * Adds a finished play of the given length to the totals of its kind (0 audio, 1 video).
     */
    public static synchronized void addPlayedDuration(Context context, long duration, int kind) {
        String type = kind == 1 ? VIDEO : MUSIC;
        String[] args = new String[]{"", type};
        Cursor cursor = db(context).query(MEDIA_STATS, ID_AND_TYPE, args, null);
        long total = duration;
        int plays = 1;
        try {
            if (cursor.moveToFirst()) {
                total += cursor.getLong(cursor.getColumnIndex(PLAYED_DURATION));
                plays += cursor.getInt(cursor.getColumnIndex(PLAY_COUNT));
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, "");
        values.put(MEDIA_TYPE, type);
        values.put(PLAYED_DURATION, total);
        values.put(PLAY_COUNT, plays);
        values.put(TIMESTAMP, System.currentTimeMillis());
        db(context).upsert(MEDIA_STATS, values, ID_AND_TYPE, args);
    }

    public static void saveSearchKeyword(Context context, String keyword) {
        ContentValues values = new ContentValues();
        values.put(KEYWORD, keyword);
        values.put(TIMESTAMP, System.currentTimeMillis());
        db(context).upsert(SEARCH_KEYWORDS, values, KEYWORD + "=?", new String[]{keyword});
    }

    // ---- ping events --------------------------------------------------------------------------

    /** Keeps a play event until it was sent; the event takes its row's number as its id. */
    public static void saveEvent(Context context, ContentPingIxtania event) {
        ContentValues values = new ContentValues();
        values.put(DETAILS, GSON.toJson(event));
        values.put(TIMESTAMP, System.currentTimeMillis());
        long row = db(context).insert(PING_EVENTS, values);
        event.setId(row);
        values.put(MEDIA_ID, String.valueOf(row));
        values.put(DETAILS, GSON.toJson(event));
        db(context).update(PING_EVENTS, values, SR_NO + "=?", new String[]{String.valueOf(row)});
    }

    public static void deleteEvent(Context context, String eventId) {
        db(context).delete(PING_EVENTS, MEDIA_ID + "=?", new String[]{eventId});
    }

    /** The oldest play event not sent yet, or null. */
    public static ContentPingIxtania getPendingPingEvent(Context context) {
        Cursor cursor = db(context).query(PING_EVENTS, null, null, SR_NO);
        try {
            if (cursor.moveToFirst()) {
                return fromJson(cursor.getString(cursor.getColumnIndex(DETAILS)), ContentPingIxtania.class);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // ---- user playlists -----------------------------------------------------------------------

    /**
     * Stores a playlist the user created: its server JSON, its details JSON and its cache state.
     */
    public static void saveCache(Context context, long playlistId, String name, String extra, String playlistJson,
                                 String detailsJson, CacheState state) {
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, String.valueOf(playlistId));
        values.put(TITLE, name);
        values.put(EXTRA, extra);
        values.put(ITEM_JSON, playlistJson);
        values.put(DETAILS, detailsJson);
        values.put(CACHE_STATE, state.name());
        values.put(TIMESTAMP, System.currentTimeMillis());
        db(context).upsert(USER_PLAYLIST, values, MEDIA_ID + "=?", new String[]{String.valueOf(playlistId)});
    }

    /**
     * Stores the details JSON of a user playlist (and its name unless null). With notify the
     * screens listing playlists are told to reload.
     */
    public static void savePlaylistDetails(Context context, String playlistId, String name, String detailsJson,
                                           boolean notify) {
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, playlistId);
        if (name != null) {
            values.put(TITLE, name);
        }
        values.put(DETAILS, detailsJson);
        String[] args = new String[]{playlistId};
        if (db(context).update(USER_PLAYLIST, values, MEDIA_ID + "=?", args) == 0) {
            values.put(CACHE_STATE, CacheState.NOT_CACHED.name());
            values.put(TIMESTAMP, System.currentTimeMillis());
            db(context).insert(USER_PLAYLIST, values);
        }
        if (notify) {
            sendSetBroadcast(context, ACTION_USER_PLAYLIST_CACHED, playlistId);
        }
    }

    /** The stored details of a user playlist, or null. */
    public static MediaSetDetails getUserPlaylistDetails(Context context, String playlistId) {
        return fromJson(db(context).getString(USER_PLAYLIST, DETAILS, MEDIA_ID + "=?", new String[]{playlistId}),
                MediaSetDetails.class);
    }

    public static void updatePlaylistName(Context context, String playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put(TITLE, name);
        db(context).update(USER_PLAYLIST, values, MEDIA_ID + "=?", new String[]{playlistId});
    }

    /**
     * Sets the cache state of a user playlist, and its details JSON unless null.
     */
    public static void updatePlaylistCacheState(Context context, String playlistId, CacheState state, String detailsJson) {
        ContentValues values = new ContentValues();
        values.put(CACHE_STATE, state.name());
        if (detailsJson != null) {
            values.put(DETAILS, detailsJson);
        }
        db(context).update(USER_PLAYLIST, values, MEDIA_ID + "=?", new String[]{playlistId});
        if (state == CacheState.CACHED) {
            sendSetBroadcast(context, ACTION_USER_PLAYLIST_CACHED, playlistId);
        }
    }

    // ---- sets ---------------------------------------------------------------------------------

    /**
     * Works out the state of the album or playlist from its tracks, stores it and returns true
     * when every one of the given tracks is cached.
     */
    public static boolean isMediaCached(Context context, List<Track> tracks, MediaItem mediaItem,
                                        MediaSetDetails details) {
        if (tracks == null || tracks.isEmpty()) {
            return false;
        }
        for (Track track : tracks) {
            if (getTrackCacheState(context, String.valueOf(track.getId())) != CacheState.CACHED) {
                return false;
            }
        }
        String id = String.valueOf(mediaItem.getId());
        String type = mediaItem.getMediaType() == MediaType.ALBUM ? ALBUM : PLAYLIST;
        ContentValues values = new ContentValues();
        values.put(CACHE_STATE, CacheState.CACHED.name());
        db(context).update(MEDIA_SET, values, ID_AND_TYPE, new String[]{id, type});
        if (type.equals(PLAYLIST)) {
            db(context).update(USER_PLAYLIST, values, MEDIA_ID + "=?", new String[]{id});
        }
        return true;
    }

    /**
     * Refreshes the stored list and response of a video playlist saved offline, then its state
     * from its videos. A playlist that was never saved offline is left alone.
     */
    public static void saveVideoPlaylistTracks(Context context, List<MediaItem> videos, String playlistId, String response) {
        if (db(context).count(VIDEO_PLAYLIST, MEDIA_ID + "=?", new String[]{playlistId}) == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(RESPONSE, response);
        values.put(ITEM_JSON, toJson(videos));
        values.put(TRACK_COUNT, videos.size());
        db(context).update(VIDEO_PLAYLIST, values, MEDIA_ID + "=?", new String[]{playlistId});
        refreshSetState(context, playlistId, VIDEO_PLAYLIST_SET);
    }

    // ---- availability -------------------------------------------------------------------------

    /** Cached tracks whose file is gone are set back to NOT_CACHED. */
    public static void checkTracksAvailability(Context context) {
        checkFiles(context, MUSIC);
    }

    /** Cached videos whose file is gone are set back to NOT_CACHED. */
    public static void checkVideoTracksAvailability(Context context) {
        checkFiles(context, VIDEO);
    }

    private static void checkFiles(Context context, String contentType) {
        List<String> missing = new ArrayList<>();
        Cursor cursor = db(context).query(MEDIA, CONTENT_TYPE + "=? and " + CACHE_STATE + "=?",
                new String[]{contentType, CacheState.CACHED.name()}, null);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    missing.add(cursor.getString(cursor.getColumnIndex(MEDIA_ID)));
                }
            }
        } finally {
            cursor.close();
        }
        for (String id : missing) {
            setMediaState(context, id, contentType, CacheState.NOT_CACHED, 0);
        }
    }

    // ---- queueing and state changes (used by AudioCacheUtils and DownloaderService) -----------

    /**
     * Saves a track (track non-null) or a video (track null) for caching, as QUEUED unless it is
     * already cached. Returns false when it was cached already.
     */
    static boolean queueMedia(Context context, MediaItem item, Track track) {
        String contentType = track != null ? MUSIC : VIDEO;
        String id = String.valueOf(track != null ? track.getId() : item.getId());
        CacheState current = getMediaState(context, id, contentType);
        if (current == CacheState.CACHED) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, id);
        values.put(CONTENT_TYPE, contentType);
        values.put(TITLE, track != null ? track.getTitle() : item.getTitle());
        values.put(ITEM_JSON, toJson(item));
        values.put(TRACK_JSON, toJson(track));
        if (current == CacheState.NOT_CACHED) {
            values.put(CACHE_STATE, CacheState.QUEUED.name());
            values.put(PROGRESS, 0);
        }
        values.put(TIMESTAMP, System.currentTimeMillis());
        db(context).upsert(MEDIA, values, ID_AND_CONTENT, new String[]{id, contentType});
        context.sendBroadcast(new Intent(contentType.equals(MUSIC) ? ACTION_CACHE_STATE_UPDATED : ACTION_VIDEO_CACHE_STATE_UPDATED));
        return true;
    }

    /**
     * Saves an album or playlist whose tracks are being queued, and links the tracks to it.
     */
    static void queueMediaSet(Context context, MediaSetDetails details, List<Track> tracks) {
        String id = String.valueOf(details.getId());
        String type = details.getMediaType() == MediaType.ALBUM || details.getMediaType() == MediaType.PODCAST_ALBUM ? ALBUM : PLAYLIST;
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, id);
        values.put(MEDIA_TYPE, type);
        values.put(TITLE, details.getTitle());
        values.put(DETAILS, toJson(details));
        values.put(TRACK_COUNT, Math.max(details.getNumberOfTracks(), tracks.size()));
        values.put(TIMESTAMP, System.currentTimeMillis());
        String[] args = new String[]{id, type};
        if (db(context).update(MEDIA_SET, values, ID_AND_TYPE, args) == 0) {
            values.put(CACHE_STATE, CacheState.QUEUED.name());
            db(context).insert(MEDIA_SET, values);
        }
        for (Track track : tracks) {
            linkToSet(context, id, type, String.valueOf(track.getId()), MUSIC);
        }
        refreshSetState(context, id, type);
    }

    /**
     * Saves a video playlist whose videos are being queued, and links the videos to it.
     */
    static void queueVideoPlaylist(Context context, String playlistId, String title, List<MediaItem> videos, String response) {
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, playlistId);
        values.put(TITLE, title);
        values.put(IMAGE_URL, videos.isEmpty() ? null : videos.get(0).getImageUrl());
        values.put(RESPONSE, response);
        values.put(ITEM_JSON, toJson(videos));
        values.put(TRACK_COUNT, videos.size());
        values.put(TIMESTAMP, System.currentTimeMillis());
        String[] args = new String[]{playlistId};
        if (db(context).update(VIDEO_PLAYLIST, values, MEDIA_ID + "=?", args) == 0) {
            values.put(CACHE_STATE, CacheState.QUEUED.name());
            db(context).insert(VIDEO_PLAYLIST, values);
        }
        for (MediaItem video : videos) {
            linkToSet(context, playlistId, VIDEO_PLAYLIST_SET, String.valueOf(video.getId()), VIDEO);
        }
        refreshSetState(context, playlistId, VIDEO_PLAYLIST_SET);
    }

    private static void linkToSet(Context context, String parentId, String parentType, String mediaId, String contentType) {
        ContentValues values = new ContentValues();
        values.put(PARENT_ID, parentId);
        values.put(PARENT_TYPE, parentType);
        values.put(MEDIA_ID, mediaId);
        values.put(CONTENT_TYPE, contentType);
        db(context).upsert(SET_ITEMS, values, PARENT_ID + "=? and " + PARENT_TYPE + "=? and " + MEDIA_ID + "=? and "
                + CONTENT_TYPE + "=?", new String[]{parentId, parentType, mediaId, contentType});
    }

    /**
     * The id and content type of the track or video queued first, or null when none is waiting.
     */
    static String[] nextQueued(Context context) {
        Cursor cursor = db(context).query(MEDIA, CACHE_STATE + "=?", new String[]{CacheState.QUEUED.name()}, SR_NO);
        try {
            if (cursor.moveToFirst()) {
                return new String[]{cursor.getString(cursor.getColumnIndex(MEDIA_ID)),
                        cursor.getString(cursor.getColumnIndex(CONTENT_TYPE))};
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /** Tracks and videos left CACHING by a stopped download are queued again. */
    static void requeueInterrupted(Context context) {
        ContentValues values = new ContentValues();
        values.put(CACHE_STATE, CacheState.QUEUED.name());
        values.put(PROGRESS, 0);
        db(context).update(MEDIA, values, CACHE_STATE + "=?", new String[]{CacheState.CACHING.name()});
    }

    /** Stores where a downloaded track or video was saved and the response that gave its URL. */
    static void setFile(Context context, String id, String contentType, String filePath, String response) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, filePath);
        values.put(RESPONSE, response);
        db(context).update(MEDIA, values, ID_AND_CONTENT, new String[]{id, contentType});
    }

    static void setProgress(Context context, String id, String contentType, int progress) {
        ContentValues values = new ContentValues();
        values.put(PROGRESS, progress);
        db(context).update(MEDIA, values, ID_AND_CONTENT, new String[]{id, contentType});
        context.sendBroadcast(new Intent(contentType.equals(MUSIC) ? ACTION_UPDATED_CACHE : ACTION_UPDATED_VIDEO_CACHE));
    }

    /**
     * Stores the new state of a track or video, broadcasts it and updates the albums and
     * playlists it belongs to.
     */
    static void setMediaState(Context context, String id, String contentType, CacheState state, int progress) {
        ContentValues values = new ContentValues();
        values.put(CACHE_STATE, state.name());
        values.put(PROGRESS, progress);
        if (state == CacheState.NOT_CACHED) {
            values.putNull(FILE_PATH);
        }
        db(context).update(MEDIA, values, ID_AND_CONTENT, new String[]{id, contentType});
        if (state == CacheState.CACHED || state == CacheState.NOT_CACHED) {
            CacheStateHolder.setPendingUpdate(context);
            if (contentType.equals(MUSIC)) {
                AppPreferences.getInstance(context).setCacheCount(getCachedTracks(context).size());
            }
        }

        String firstPlaylist = null;
        Cursor cursor = db(context).query(SET_ITEMS, MEDIA_ID + "=? and " + CONTENT_TYPE + "=?", new String[]{id, contentType}, null);
        try {
            while (cursor.moveToNext()) {
                String parentId = cursor.getString(cursor.getColumnIndex(PARENT_ID));
                String parentType = cursor.getString(cursor.getColumnIndex(PARENT_TYPE));
                if (firstPlaylist == null && !parentType.equals(ALBUM)) {
                    firstPlaylist = parentId;
                }
                refreshSetState(context, parentId, parentType);
            }
        } finally {
            cursor.close();
        }

        Intent intent;
        if (state == CacheState.CACHED) {
            intent = new Intent(contentType.equals(MUSIC) ? ACTION_TRACK_CACHED : ACTION_VIDEO_TRACK_CACHED);
        } else {
            intent = new Intent(contentType.equals(MUSIC) ? ACTION_CACHE_STATE_UPDATED : ACTION_VIDEO_CACHE_STATE_UPDATED);
        }
        intent.putExtra(EXTRA_PLAYLIST_ID, firstPlaylist == null ? 0 : parseId(firstPlaylist));
        context.sendBroadcast(intent);
    }

    /**
     * Derives an album's or playlist's state from its items: CACHED once none is waiting and at
     * least one is cached, CACHING or QUEUED while any is waiting, else NOT_CACHED.
     */
    private static void refreshSetState(Context context, String parentId, String parentType) {
        CacheDatabase db = db(context);
        int cached = db.countSetItems(parentId, parentType, CacheState.CACHED.name());
        int caching = db.countSetItems(parentId, parentType, CacheState.CACHING.name());
        int queued = db.countSetItems(parentId, parentType, CacheState.QUEUED.name());
        CacheState state;
        if (caching > 0) {
            state = CacheState.CACHING;
        } else if (queued > 0) {
            state = CacheState.QUEUED;
        } else if (cached > 0) {
            state = CacheState.CACHED;
        } else {
            state = CacheState.NOT_CACHED;
        }

        ContentValues values = new ContentValues();
        values.put(CACHE_STATE, state.name());
        String[] idArgs = new String[]{parentId};
        CacheState before;
        if (parentType.equals(VIDEO_PLAYLIST_SET)) {
            before = getVideoPlaylistCacheState(context, parentId);
            db.update(VIDEO_PLAYLIST, values, MEDIA_ID + "=?", idArgs);
        } else {
            before = CacheState.fromName(db.getString(MEDIA_SET, CACHE_STATE, ID_AND_TYPE, new String[]{parentId, parentType}));
            db.update(MEDIA_SET, values, ID_AND_TYPE, new String[]{parentId, parentType});
            if (parentType.equals(PLAYLIST) && db.count(USER_PLAYLIST, MEDIA_ID + "=?", idArgs) > 0) {
                db.update(USER_PLAYLIST, values, MEDIA_ID + "=?", idArgs);
                if (state == CacheState.CACHED) {
                    sendSetBroadcast(context, ACTION_USER_PLAYLIST_CACHED, parentId);
                }
            }
        }
        if (state == CacheState.CACHED) {
            if (parentType.equals(ALBUM)) {
                sendSetBroadcast(context, before == CacheState.CACHED ? ACTION_ALBUM_UPDATED : ACTION_ALBUM_CACHED, parentId);
            } else if (parentType.equals(PLAYLIST)) {
                sendSetBroadcast(context, ACTION_PLAYLIST_CACHED, parentId);
            } else {
                sendSetBroadcast(context, ACTION_VIDEO_PLAYLIST_CACHED, parentId);
            }
        }
    }

    private static void sendSetBroadcast(Context context, String action, String setId) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PLAYLIST_ID, parseId(setId));
        context.sendBroadcast(intent);
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A column of a saved track's or video's row, or null. */
    static String getStoredValue(Context context, String id, String contentType, String column) {
        return db(context).getString(MEDIA, column, ID_AND_CONTENT, new String[]{id, contentType});
    }

    static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return GSON.toJson(object);
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }

    static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }
}
