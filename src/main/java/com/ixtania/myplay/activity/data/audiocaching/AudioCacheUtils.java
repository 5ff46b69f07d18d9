package com.ixtania.myplay.activity.data.audiocaching;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.ixtania.myplay.activity.data.audiocaching.CacheColumns.*;

/**
 * Saving tracks, albums, playlists and videos offline, playing them from the cache, and the
 * user and device conditions caching depends on.
 */
public class AudioCacheUtils {

    private static final String CACHE_FOLDER = "audio_cache";

    // ---- saving offline -----------------------------------------------------------------------

    /**
     * Saves a track (with its Track) or a video (track null) offline. An album or playlist given
     * without a track has its tracks requested first; the context, when it listens for
     * responses, then saves them as it does for the save-offline option.
     */
    public static void saveOffline(Context context, MediaItem item, Track track) {
        if (track == null && item.getMediaContentType() != MediaContentType.VIDEO
                && (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST
                || item.getMediaType() == MediaType.PODCAST_ALBUM)) {
            if (context instanceof ResponseListener) {
                DataManager.getInstance(context).fetchMediaItem(item, PlayerOption.OPTION_SAVE_OFFLINE,
                        (ResponseListener) context);
            }
            return;
        }
        if (track != null && getFreeSlots(context) <= 0) {
            showLimitMessage(context);
            return;
        }
        if (AudioCacheManager.queueMedia(context, item, track)) {
            startDownloaderService(context);
        }
    }

    /**
     * Saves the tracks of an album or playlist offline, together with the set's details. A free
     * user's tracks are saved up to the free limit.
     */
    public static void saveTracksOffline(Context context, List<Track> tracks, MediaSetDetails details) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        int freeSlots = getFreeSlots(context);
        List<Track> queued = new ArrayList<>();
        for (Track track : tracks) {
            if (AudioCacheManager.getTrackCacheState(context, String.valueOf(track.getId())) == CacheState.CACHED) {
                queued.add(track);
            } else if (freeSlots > 0 && AudioCacheManager.queueMedia(context, toMediaItem(track), track)) {
                queued.add(track);
                freeSlots--;
            }
        }
        if (queued.size() < tracks.size()) {
            showLimitMessage(context);
        }
        if (details != null && !queued.isEmpty()) {
            AudioCacheManager.queueMediaSet(context, details, queued);
        }
        startDownloaderService(context);
    }

    /**
     * Saves the videos of a video playlist offline, with the playlist's response. The playlist is
     * the one the videos are tagged with.
     */
    public static void saveVideosOffline(Context context, List<MediaItem> videos, String response) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        MediaItem first = videos.get(0);
        String playlistId = !TextUtils.isEmpty(first.getPlaylistId()) ? first.getPlaylistId() : String.valueOf(first.getId());
        for (MediaItem video : videos) {
            AudioCacheManager.queueMedia(context, video, null);
        }
        AudioCacheManager.queueVideoPlaylist(context, playlistId, first.getPlaylistName(), videos, response);
        startDownloaderService(context);
    }

    private static MediaItem toMediaItem(Track track) {
        return new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.name().toLowerCase(), 0, 0,
                track.getImages(), track.getAlbumId(), track.getSource());
    }

    /** How many more tracks the user may save: unlimited for pro users. */
    private static int getFreeSlots(Context context) {
        if (isProUser(context)) {
            return Integer.MAX_VALUE;
        }
        long saved = AudioCacheManager.db(context).count(MEDIA, CONTENT_TYPE + "=? and " + CACHE_STATE + "<>?",
                new String[]{AudioCacheManager.MUSIC, CacheState.NOT_CACHED.name()});
        return (int) Math.max(0, getFreeCacheLimit(context) - saved);
    }

    /** Tells the user the free limit stopped the save, in the app settings' words (COUNT: the limit). */
    private static void showLimitMessage(final Context context) {
        final String message = AppPreferences.getInstance(context).getOfflineLimitMessage()
                .replace("COUNT", String.valueOf(getFreeCacheLimit(context)));
        if (TextUtils.isEmpty(message)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // ---- playing from the cache ---------------------------------------------------------------

    /**
     * Plays a cached track, or the cached tracks of the album or playlist with this id.
     */
    public static void playOffline(Activity activity, long id, MediaContentType contentType) {
        String type = contentType == MediaContentType.VIDEO ? AudioCacheManager.VIDEO : AudioCacheManager.MUSIC;
        List<Track> tracks = new ArrayList<>();
        Track single = getCachedTrack(activity, String.valueOf(id), type);
        if (single != null) {
            tracks.add(single);
        } else {
            Cursor cursor = AudioCacheManager.db(activity).query(SET_ITEMS, PARENT_ID + "=? and " + CONTENT_TYPE + "=?",
                    new String[]{String.valueOf(id), type}, SR_NO);
            try {
                while (cursor.moveToNext()) {
                    Track track = getCachedTrack(activity, cursor.getString(cursor.getColumnIndex(MEDIA_ID)), type);
                    if (track != null) {
                        tracks.add(track);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (!tracks.isEmpty() && activity instanceof MainActivity) {
            ((MainActivity) activity).playerBar.playNow(tracks, null, ScreenSource.offlinesong.toString());
        }
    }

    /** Plays one cached track; nothing happens without a player service. */
    public static void playCachedTrack(Activity activity, long trackId, PlayerService playerService) {
        if (playerService != null) {
            playOffline(activity, trackId, MediaContentType.MUSIC);
        }
    }

    private static Track getCachedTrack(Context context, String id, String contentType) {
        if (!CacheState.CACHED.name().equals(AudioCacheManager.getStoredValue(context, id, contentType, CACHE_STATE))) {
            return null;
        }
        return AudioCacheManager.fromJson(AudioCacheManager.getStoredValue(context, id, contentType, TRACK_JSON), Track.class);
    }

    /**
     * Gives a cached track the path of its cached file, so whoever receives it sees where it is
     * stored.
     */
    public static void prepareTrack(Track track) {
        if (track == null) {
            return;
        }
        String path = AudioCacheManager.getCachedTrackPath(IxtaniaApplication.getAppContext(), String.valueOf(track.getId()));
        if (!TextUtils.isEmpty(path)) {
            track.setFilePath(path);
        }
    }

    // ---- user and device conditions -----------------------------------------------------------

    public static boolean isProUser(Context context) {
        return AppPreferences.getInstance(context).isSubscribed();
    }

    public static boolean isFreeTrialUser(Context context) {
        return AppPreferences.getInstance(context).isFreeTrialActive();
    }

    public static boolean isOfflineMode(Context context) {
        return AppPreferences.getInstance(context).isOfflineMode();
    }

    /** Whether the user has offline caching switched on. */
    public static boolean isCacheEnabled(Context context) {
        return AppPreferences.getInstance(context).isCachingEnabled();
    }

    /** High quality streams are for subscribed users. */
    public static boolean isHighQualityEnabled(Context context) {
        return isProUser(context);
    }

    /** Whether the cache folder can be written, so tracks can be cached at all. */
    public static boolean isCacheServiceAvailable(Context context) {
        String directory = getCacheDirectory();
        return directory != null && new File(directory).canWrite();
    }

    /** Whether tracks or videos are waiting for or in download. */
    public static boolean isCachingActive(Context context) {
        return AudioCacheManager.getPendingCount(context) > 0;
    }

    /** Whether the track now playing or paused is played from the cache. */
    public static boolean isCachedPlaybackActive(Context context) {
        PlayerService service = MusicService.playerService;
        if (service == null || !service.isPlayingOrPaused() || service.getCurrentTrack() == null) {
            return false;
        }
        return AudioCacheManager.getTrackCacheState(context, String.valueOf(service.getCurrentTrack().getId())) == CacheState.CACHED;
    }

    /** Without a network the app runs on what is cached only. */
    public static boolean isCachingOnlyMode(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return (network == null || !network.isConnected()) && !AudioCacheManager.getCachedTracks(context).isEmpty();
    }

    /** Whether a free user has used up the free downloads and should be offered to upgrade. */
    public static boolean shouldShowPrompt(Context context) {
        int limit = getFreeCacheLimit(context);
        return !isProUser(context) && limit > 0 && AudioCacheManager.getCachedTracks(context).size() >= limit;
    }

    /** How many tracks a free user may save offline. */
    public static int getFreeCacheLimit(Context context) {
        return AppPreferences.getInstance(context).getCacheLimit();
    }

    /** The folder cached files are kept in; created when missing. */
    public static String getCacheDirectory() {
        File directory = new File(IxtaniaApplication.getAppContext().getFilesDir(), CACHE_FOLDER);
        if (!directory.exists() && !directory.mkdirs()) {
            AppLogger.logMessage("Cache folder could not be created: " + directory);
        }
        return directory.getAbsolutePath();
    }

    /** Opens the cache database and creates the cache folder. */
    public static void initialize(Context context) {
        getCacheDirectory();
        CacheDatabase.getInstance(context).getWritableDatabase();
    }

    public static void startDownloaderService(Context context) {
        context.startService(new Intent(context, DownloaderService.class));
    }

    /**
     * Downloads cut off while no downloader was running are queued again, and the downloader is
     * started when anything waits.
     */
    public static void refreshCacheState(Context context) {
        if (!DownloaderService.isWorking()) {
            AudioCacheManager.requeueInterrupted(context);
        }
        if (AudioCacheManager.getPendingCount(context) > 0) {
            startDownloaderService(context);
        }
    }
}
