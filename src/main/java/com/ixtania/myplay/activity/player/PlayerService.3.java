package com.ixtania.myplay.activity.player;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import com.ixtania.myplay.activity.callbacks.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.settings.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.analytics.AnalyticsTracker;
import com.ixtania.myplay.activity.util.analytics.PlaybackAnalytics;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.cast.ChromeCastPlayback;
import java.io.Serializable;
import java.util.ArrayList;

public class PlayerService extends MusicService implements MediaControlListener, PlayerCallback, MessageCallback,
        CastPlaybackCallback, ResponseListener, com.tritondigital.ads.b_2.a_2 {

    public static boolean isCastEnabled = false;

    public static final Object stateLock = new Object();
    com.google.android.gms.cast.framework.r castFrameworkHandle;
    int castState;

    private int adSkipCount;

    PrefetchTask preloadTask;

    /**
     * Static, so the retry count is shared by every instance of the service and outlives any one
     * of them.
     */
    private static int retryCount = 0;

    private Object pendingObject;

    private String sourceScreen;

    public interface PlayerListener {

        void onTrackPrepared(Track track);

        void onTrackChanged(Track previousTrack);

        void onTrackProgress(Track track, int progress);

        void onPlaybackStarted();

        void onPlaybackStopped();

        void onTrackRemoved(Track track);

        void onTrackCompleted(Track track);

        void onAdStarted();

        void onError2(PlayerError error);

        void onAdBreak(AdItem ai);
    }

    public enum PlayerError implements Serializable {
        NO_CONNECTIVITY(1), SERVER_ERROR(2), DATA_ERROR(3), TRACK_SKIPPED(4);

        private final int code;

        private PlayerError(int value) {
            code = value;
        }

        /**
         * Any id other than 1, 2 or 4 falls back to `DATA_ERROR`.
         */
        public static final PlayerError getErrorById(int id) {
            if (id == NO_CONNECTIVITY.getId()) {
                return NO_CONNECTIVITY;
            } else if (id == SERVER_ERROR.getId()) {
                return SERVER_ERROR;
            } else if (id == TRACK_SKIPPED.getId()) {
                return TRACK_SKIPPED;

            } else {
                return DATA_ERROR;
            }
        }

        public int getId() {
            return code;
        }
    }

    public enum PlayerState {
        IDLE, INTIALIZED, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, COMPLETED_QUEUE
    }

    private Track removedTrack;

    private PlayerHandler playerHandler;
    Runnable refreshRunnable;
    public Handler uiHandler;

    private boolean pausedByUser;
    private volatile Track currentTrack;
    public Track currentChannel;
    private volatile PlayerState playerState;

    private Track lastTrack;
    private volatile PlayerMode playMode;
    AppPreferences appSettings;
    private Context context;
    private ConnectivityReceiver connectivityReceiver2;
    private ResetReceiver connectivityReceiver;
    private ContentPingIxtania contentPing;

    private ChromeCastPlayback castPlayback;
    boolean castPlaybackStarted = false;

    private Handler mainHandler;
    private boolean isAdPlaying2;

    private int backgroundStartTime;

    boolean isDownloading;

    /**
     * Precedence: the track's source name comes first, then a name derived from its section or
     * subsection, then a mapping of its source type. The `source` argument is used only when none
     * of these yields a value. `track.getSourceType()` and `source` must be non-null whenever they
     * are reached.
     */
    public static String getAnalyticsSource(Track track, String source) {
        String s = null;
        if (!TextUtils.isEmpty(track.getSourceName())) {
            s = track.getSourceName();
        } else if (!TextUtils.isEmpty(track.getSourceSection())) {
            s = AppboyEvents.getTrackSourceName(track);
        } else if (!TextUtils.isEmpty(track.getSourceSubSection())) {
            s = AppboyEvents.getTrackSourceName(track);
        }

        if (TextUtils.isEmpty(s)) {
            if (track.getSourceType().equals("recommended_album") || track.getSourceType().equals("recommended_playlist")
                    || track.getSourceType().equals("recommended_song")) {
                s = track.getSourceType();
            } else if (track.getSourceType().equals("recommended_artist_radio")) {
                s = "recommended_artists";
            } else if (track.getSourceType().equals("mood_radio")) {
                s = "radio_mood";
            } else if (track.getSourceType().equals("radio")) {
                // A radio item that is neither an era radio nor an `ARTIST_OLD` artist leaves `s`
                // null, so the caller's `source` is kept.
                MediaItem mediaItem = (MediaItem) track.getTag();
                if (mediaItem != null && mediaItem.isEraRadio()) {
                    s = "radio_era";
                } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                    s = "radio_artist";
                    int i = 0b101;
                }
            } else {
                s = AppboyEvents.getScreenName(track.getSourceType());
            }
        }
        if (!TextUtils.isEmpty(s)) {
            source = s;
        }
        // Display labels are matched ignoring case and turned into snake_case keys. Several labels
        // share one key: "Search" and "Search Songs" both give "search_songs", and "Offline Song"
        // and "Offline Music" both give "download_songs". Unmatched values are returned unchanged.
        if (source.equalsIgnoreCase("Notification")) {
            source = "notification";
        } else if (source.equalsIgnoreCase("Discover")) {
            source = "discover";
        } else if (source.equalsIgnoreCase("Offline")) {
            source = "local_songs";
        } else if (source.equalsIgnoreCase("Search Songs") || source.equalsIgnoreCase("Search")) {
            source = "search_songs";
        } else if (source.equalsIgnoreCase("Search Albums")) {
            source = "search_albums";
        } else if (source.equalsIgnoreCase("Offline Song")) {
            source = "download_songs";
        } else if (source.equalsIgnoreCase("Auto")) {
            source = "auto_play";
        } else if (source.equalsIgnoreCase("Recently Played")) {
            source = "recently_played";
        } else if (source.equalsIgnoreCase("Music Tab")) {
            source = "music_home";
        } else if (source.equalsIgnoreCase("Music Player Album")) {
            source = "player_album";
        } else if (source.equalsIgnoreCase("My Playlist")) {
            source = "my_playlist";
        } else if (source.equalsIgnoreCase("Search Playlists")) {
            source = "search_playlists";
        } else if (source.equalsIgnoreCase("Artist Playlist")) {
            source = "artist_playlists";
        } else if (source.equalsIgnoreCase("Offline Music")) {
            source = "download_songs";
        } else if (source.equalsIgnoreCase("Playlist Detail")) {
            source = "playlist_detail";
        } else if (source.equalsIgnoreCase("Similar Album")) {
            source = "similar_album";
        } else if (source.equalsIgnoreCase("Complete Playlist")) {
            source = "complete_playlist";
        } else if (source.equalsIgnoreCase("Album Detail")) {
            source = "album_detail";
        } else if (source.equalsIgnoreCase("Artist Album")) {
            source = "artist_albums";
        } else if (source.equalsIgnoreCase("Spotlight")) {
            source = "spotlight";
        } else if (source.equalsIgnoreCase("Similar Playlist")) {
            int i = 0b101;
            source = "similar_playlist";
        } else if (source.equalsIgnoreCase("User Profile") || source.equalsIgnoreCase("userprofile")) {
            source = "user_profile";
        } else if (source.equalsIgnoreCase("Complete Album")) {
            source = "complete_album";
        } else if (source.equalsIgnoreCase("Favorite Songs")) {
            source = "my_favorites";
        } else if (source.equalsIgnoreCase("Similar")) {
            source = "similar_player";
        } else if (source.equalsIgnoreCase("Full Player")) {
            source = "full_player";
        }

        return source;
    }

    /**
     * `isDownloading` is set true just above, so initialisation is always posted to the main
     * handler. `playerState` becomes `IDLE` only if `initialize()` returns without throwing;
     * otherwise the state is left as it was.
     */
    private void initMediaPlayer() {
        if (!isDownloading) {
            isDownloading = true;
        }
        if (isDownloading) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLogger.logInfo("MediaPlayer", "Selected MediaPlayer:ExoMusicPlayer");
                        refreshMediaState();
                        mediaPlayer.initialize();
                        playerState = PlayerState.IDLE;
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
        } else {
            AppLogger.logInfo("MediaPlayer", "Selected MediaPlayer:ExoMusicPlayer");
            refreshMediaState();
            if (null != mediaPlayer) {
                mediaPlayer.initialize();
            }

            playerState = PlayerState.IDLE;
        }
    }

    /**
     * Reports a stream error of the current track to analytics.
     *
     * @param what     error code returned by the player.
     * @param extra    sub error code returned by the player.
     * @param exoState player state at the time of the error.
     */
    private void reportLoadError(int what, int extra, int exoState) {

        if (currentTrack == null) {
            return;
        }

        String fileType = "";
        String typeAndStuff = "";
        String itemType = "";
        String albumId = "";
        String errorCode = "";
        String subErrorCode = "";
        String source = "";
        String connectivity = "";
        String contentType = "";

        // For a `MediaItem` tag, playlists report album id "55555" and albums report "1"; other
        // media types leave both fields empty. Without a tag, the track's own album id is used
        // when it is non-zero.
        Object obj = currentTrack.getTag();

        if (obj != null) {


            if (currentTrack.getTag() instanceof com.ixtania.myplay.activity.data.dao.ixtania.MediaItem) {
                com.ixtania.myplay.activity.data.dao.ixtania.MediaItem item = (com.ixtania.myplay.activity.data.dao.ixtania.MediaItem) currentTrack.getTag();
                if (item.getMediaType() == MediaType.PLAYLIST) {
                    itemType = String.valueOf(item.getId());
                    albumId = "55555";
                } else if (item.getMediaType() == MediaType.ALBUM) {
                    itemType = String.valueOf(item.getId());
                    albumId = "1";
                }

            }
        } else {

            if (currentTrack.getAlbumId() != 0) {
                itemType = String.valueOf(currentTrack.getAlbumId());
                albumId = "1";
            }

        }

        // File Type Local/Online/Offline
        if (currentTrack.isOffline()) {
            fileType = "Offline";
            connectivity = "0";
        } else {
            if (currentTrack.isLocal()) {
                fileType = "Local";
            } else {
                fileType = "Online";
            }
            connectivity = "1";
        }

        // Content Type Audio/Podcast/Radio
        if (currentTrack.getTypeId() != null && currentTrack.getTypeId().equalsIgnoreCase("110")) {
            contentType = "Podcast";
        } else {
            contentType = "Audio";
        }

        // Every play mode other than `MUSIC` overrides the content type with "Radio", even for a
        // podcast type id.
        if (getPlayMode() != PlayerMode.MUSIC) {
            contentType = "Radio";
        }

        errorCode = "NA";
        subErrorCode = String.valueOf(extra);
        // Mapping from the player codes to report fields. (-1, -1) means no connection, with error
        // code "0". A `what` of 0 with `extra` 0, 1 or 2 gives "Error-40", "Error-41" or
        // "Error-42"; a larger `extra` keeps its number. An `extra` of -2 or -3 means no URL.
        // Anything else reports `what` as the error code.
        if (what == -1 && extra == -1) {
            typeAndStuff = "no internet connection";
            subErrorCode = "NA";
            errorCode = "0";
        } else if (what == 0 && extra > -1) {
            if (extra == 0) {
                subErrorCode = "Error-40";
            } else if (extra == 1) {
                subErrorCode = "Error-41";
            } else if (extra == 2) {
                subErrorCode = "Error-42";
            }
            typeAndStuff = "non playable url";
        } else if (extra == -2 || extra == -3) {
            typeAndStuff = "no url";
            subErrorCode = "NA";
            errorCode = String.valueOf(what);
        } else {
            errorCode = String.valueOf(what);
            typeAndStuff = "non playable url";
        }
        // A no-internet report is sent once per offline spell. While the flag is set and the
        // device is still offline, further no-internet errors return here without reporting. Line
        // 353 then sets the flag only when the current report is itself a no-internet one.
        if (PlayerService.isCastEnabled) {
            if ("no internet connection".equals(typeAndStuff)) {
                PlayerService.isCastEnabled = !AppUtils2.isOnline();
                if (PlayerService.isCastEnabled) {
                    AppLogger.logDebug("MediaStreamError", "Blocked :: " + typeAndStuff);
                    return;
                }
            }
        }
        PlayerService.isCastEnabled = "no internet connection".equals(typeAndStuff);
        AppLogger.logDebug("MediaStreamError", "Reported :: " + typeAndStuff);

        // Local tracks skip the stream-error ping but are still counted by the tracker call below.
        if (!currentTrack.isLocal()) {
            // Tracking Impression Event Stream Error
            if(currentTrack.getReferrers() != null && currentTrack.getReferrers().size() > 0){
                // The referrers are copied so that adding or clearing entries below never changes
                // the track's own list.
                ArrayList<String> trackReferrers = new ArrayList<String>();
                trackReferrers.addAll(currentTrack.getReferrers());
                String source_2  = currentTrack.getSourceType();
                String analyticSource  = getAnalyticsSource(currentTrack, source_2);

                if (!TextUtils.isEmpty(analyticSource)) {
                    // Radio and recommendation sources are appended to the referrer chain.
                    // Notification, discover and auto-play replace the whole chain with the single
                    // source.
                    if (analyticSource.equals("radio_mood") || analyticSource.equals("radio_artist") || analyticSource.equals("radio_era") || analyticSource.equals("recommended_songs")
                            || analyticSource.equals("discover_player_right")) {
                        trackReferrers.add(analyticSource);
                    }
                    else if(!TextUtils.isEmpty(analyticSource) && (analyticSource.equals("notification") || analyticSource.equals("discover") || analyticSource.equals("auto_play"))){
                        trackReferrers.clear();
                        trackReferrers.add(analyticSource);
                    }
                }

                source = AnalyticsTracker.buildSource(trackReferrers);
            } else if (!TextUtils.isEmpty(currentTrack.getSourceName())) {
                source = currentTrack.getSourceName();
            } else if (!TextUtils.isEmpty(currentTrack.getSourceType())) {
                source = currentTrack.getSourceType();
            }
            PlaybackAnalytics.sendStreamError(String.valueOf(currentTrack.getId()), "21", itemType, albumId, errorCode, subErrorCode, source, connectivity, exoState);
        }

        // Tracking stream error event
        AnalyticsTracker.trackStreamError(fileType, contentType, currentTrack.getId(), typeAndStuff, sourceScreen, what, extra, exoState);

    }


    private void cancelPreload(boolean forceStop) {
        if (null != preloadTask) {
            preloadTask.cancel();
        }
    }

    /**
     * A runnable that starts media prefetching ( of next and previous tracks in the queue ). If the
     * runnable has been cancelled through #cancel() method, it will not perform a prefetch action.
     */
    private class PrefetchTask implements Runnable {

        boolean cancelled = false;
        boolean stopped = false;

        public void cancel() {
            markCancelled();
            stopped = true;
        }

        public void markCancelled() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled || stopped) {
                return;
            }

            // Prefetch the previous track
            if (queue.hasPrevious() && !appSettings.isPrefetchDisabled()) {
                final Track previousTrack = queue.getPrevious();
                if (previousTrack != null && !previousTrack.isLocal()) {
                    try {
                        prefetchMediaUrl(previousTrack);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                        return;
                    }
                }
            }

            // Cancellation is checked again here because `cancel()` may have been called while the
            // previous track was being prefetched.
            if (cancelled || stopped) {
                return;
            }

            // Prefetch the next track
            if (queue.hasNext() && !appSettings.isPrefetchDisabled()) {
                final Track nextTrack = queue.getNext();
                if (nextTrack != null && !nextTrack.isLocal()) {
                    try {
                        prefetchMediaUrl(nextTrack);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        }
    }

    private void pausePlaybackIfReady() {
        if (!AppUtils2.isCastSupported(context)) {
            return;
        }
        // Pausing happens only when casting is supported, audio focus is held, the cast player is
        // playing and ready, and its player state reads 2. Exceptions from the cast calls are
        // logged and swallowed.
        try {
            if (hasAudioFocus() && isCastPlaying() && isCastReady()
                    && getCastMediaPlayer().m().i0() == 2) {
                AppLogger.logVerbose("PlayerService", "handlePauseRequest: mState="
                        + castPlayback.getState());
                castPlayback.pause();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void restartCurrentTrack() {
        scheduleTrackTask(false, getCurrentQueueTrack());
    }

    /**
     * Starts cast playback, either by loading a track ( when media changes ), or resumes playback
     * for the current media.
     */
    private void startCastPlayback() {

        // When the user has paused, the local player is paused first so the device and the
        // receiver never play at the same time. The last track is then handed to the cast
        // playback.
        if (isPausedByUser()) {
            if (castPlayback != null && !isCurrentVideo() && !isLinearTv()) {

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                castPlayback.playTrack(lastTrack, false);
            } else {
                playOrCast();
            }
            return;
        }

        AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: PlayCastSong0:");

        // Play modes not listed in either branch do nothing here.
        if (playMode == PlayerMode.MUSIC || playMode == PlayerMode.TOP_ARTISTS_RADIO
                || playMode == PlayerMode.DISCOVERY_MUSIC) {
            if (null == castPlayback) {
                playOrCast();
            } else {
                AppLogger.logInfo("PlayerService", "Player Service Casting 1 :" + !isCurrentVideo()
                        + " ::: mPlayback:" + (null != castPlayback));

                // The 500 ms delay runs before the receiver is used. `castPlayback` and the media
                // kind are checked again inside the runnable because either may change during the
                // wait. Video and linear TV fall back to `playOrCast()`.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AppLogger.logInfo("PlayerService", "Player Service Casting 1 :" + !isCurrentVideo()
                                + " ::: mPlayback:" + (null != castPlayback));

                        if (castPlayback != null && !isCurrentVideo() && !isLinearTv()) {
                            castPlaybackStarted = true;
                            int seekTime = getCurrentPosition2();
                            AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: PlayCastSong:" + seekTime);
                            Track selectedTrack = getCurrentTrack();
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            if (castPlayback.isTrackLoadable(selectedTrack, true)) {

                                try {
                                    castPlayback.playTrack(selectedTrack, playMode == PlayerMode.LIVE_STATION_RADIO);

                                } catch (Exception e) {
                                    castPlayback.playTrack(selectedTrack,
                                            playMode == PlayerMode.LIVE_STATION_RADIO);
                                }

                            } else {
                                castPlayback.playTrack(selectedTrack,
                                        playMode == PlayerMode.LIVE_STATION_RADIO);
                            }
                        } else {

                            playOrCast();
                        }


                    }
                }, 500);
            }

        } else if (playMode == PlayerMode.LIVE_STATION_RADIO) {

            AppLogger.logInfo("PlayerService", "Player Service Casting: Video Playing:");

            if (null == castPlayback) {
                playOrCast();
            } else {

                // For live station radio, the local player is stopped rather than paused, and the
                // current channel is loaded instead of the current track.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AppLogger.logInfo("PlayerService", "Player Service Casting:" + !isCurrentVideo() + " ::: mPlayback:"
                                + (null != castPlayback));
                        if (castPlayback != null && !isCurrentVideo() && !isLinearTv()) {

                            castPlayback.setCallback(PlayerService.this);
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            castPlayback.connect();
                            castPlayback.playTrack(castPlayback != null ? currentChannel : null, playMode == PlayerMode.LIVE_STATION_RADIO);
                        } else {

                            playOrCast();
                        }


                    }
                }, 500);

            }
        }
    }

    /**
     * Connects the cast playback and loads the current media on it.
     */
    private void playOrCast() {
        if (null != HomeActivity.instance) {
            HomeActivity.instance.clearPendingItem();
        }

        // The cast playback is created on first use and reused after that.
        if (null == castPlayback) {
            castPlayback = new ChromeCastPlayback();
        }
        castPlayback.connect();
        // When paused by user, the media is loaded but `castPlaybackStarted` stays false.
        if (isPausedByUser()) {
            loadCastPlayback(castPlayback, true, true);
            castPlaybackStarted = false;
            return;
        }

        playerState = PlayerState.INTIALIZED;
        AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: PlayCasting1:" + getCurrentTrack() + " ::: " + playMode + " ::: " + playerState);
        AppLogger.logInfo("PlayCasting", " :::::::::::::::::::::::::::::::::::::::::::::::::::::::: PlayCasting");

        // Music modes need a current track to load anything. Live radio loads with the last flag
        // false and also leaves `castPlaybackStarted` false.
        if ((getCurrentTrack() != null && playMode != PlayerMode.LIVE_STATION_RADIO)
                && (playerState == PlayerState.INTIALIZED || playerState == PlayerState.PLAYING)) {

            loadCastPlayback(castPlayback, true, true);
            castPlaybackStarted = true;
            AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: PlayCasting2:");
        } else if ((playMode == PlayerMode.LIVE_STATION_RADIO)) {

            loadCastPlayback(castPlayback, true, false);
            castPlaybackStarted = false;
            AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: PlayCasting3:");

        }
    }

    /**
     * Loads the given track on the cast playback, guarded by {@linkplain #stateLock}.
     *
     * @param oldTrack
     */
    private void prepareCastTrack(Track oldTrack) {
        // The lock keeps the status sync and the load from interleaving with other holders of
        // `stateLock`. Tracks without a media handle have nothing to load and are skipped.
        synchronized (stateLock) {
            castPlaybackStarted = false;
            syncCastStatus();
            if (castPlayback != null) {
                Track track = oldTrack;
                if (track != null && track.getMediaHandle() != null) {
                    castPlayback.loadTrack(track);
                }
            }
        }
    }

    private void prepareCastTrackDelayed(final Track oldTrack) {
        synchronized (stateLock) {
            syncCastStatus();
            if (castPlayback != null) {
                final Track track = oldTrack;
                if (track != null && track.getMediaHandle() != null) {
                    // `new Handler()` binds to the calling thread's looper, so this must be called
                    // from a thread that has one. The delayed load runs 2000 ms later, outside the
                    // lock, and reads `castPlayback` at that time.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                castPlayback.loadTrack(track);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    }, 2000);
                }
            }
        }
    }

    public static boolean isTopArtistsRadioActive() {
        // Null checks allow this to be called before the service instance exists.
        return MusicService.instance != null && MusicService.instance.getPlayMode() != null
                && MusicService.instance.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO;
    }

    /**
     * Stops and releases the local media player.
     */
    private void resetMediaPlayer() {
        // Stop comes before release; `mediaPlayer` must be non-null here.
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    /**
     * Resumes the current track on the cast playback.
     */
    private void resumeCastPlayback() {
        if (hasAudioFocus()) {
            castPlayback.playTrack(getCurrentTrack(), playMode == PlayerMode.LIVE_STATION_RADIO);
        }
    }

    private void refreshMediaState() {
        // Cast listeners are detached before the local player's progress, end and error callbacks
        // are routed back to this service.
        detachCastListeners();
        if (null != mediaPlayer) {
            mediaPlayer.setProgressListener(this);
            mediaPlayer.setEndListener(this);
            mediaPlayer.setErrorListener(this);
        }
    }

    /**
     * `adIndex` is added to the current skip count so a later queue position can be tested ahead
     * of time. Positions come from a comma-separated setting: the first entry applies while
     * `retryCount` is 0, the second after that. For example, with "3,5" this returns true from
     * count 3 on the first pass and from count 5 after a retry.
     */
    private boolean isAudioAdPosition(int adIndex) {
        int adSkipCount = this.adSkipCount;
        if (adIndex != 0) {
            adSkipCount += adIndex;
        }

        try {
            int loginPagePosition = 4;
            AppLogger.logInfo("isAudioAdPosition", ":::::::::::::::::::::::::::::::::::::: adSkipCount:" + adSkipCount);

            // Offline, this always returns false.
            if (AppUtils2.isOnline()) {
                if (!TextUtils.isEmpty(appSettings.getAudioAdPositions())) {
                    String splitStr[] = appSettings.getAudioAdPositions().split(",");
                    if (retryCount == 0) {
                        if (adSkipCount >= Integer.parseInt(splitStr[0].trim())) {
                            return true;
                        }
                    } else {
                        if (adSkipCount >= Integer.parseInt(splitStr[1].trim()) - 1) {
                            if (adSkipCount >= Integer.parseInt(splitStr[1].trim()))
                                return true;
                        }
                    }
                } else {
                    // When no positions are configured, the default threshold of 4 applies.
                    if (adSkipCount >= loginPagePosition) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
            if (adSkipCount >= 4) {
                return true;
            }

        }

        return false;

    }

    private void stopForegroundIfIdle() {
        AppLogger.logMessage(":::::::::::::::::stopNotification::::::::::::::::::::::" + isAdPlaying2 + " :: " + isPlayingOrPaused());
        // While an ad is flagged, the foreground state is kept only if playback is neither paused
        // nor at the end of the queue, and is still playing, paused by the user or preparing.
        // Otherwise the foreground state ends and the notification is removed.
        if (isAdPlaying2) {
            if (!(getPlaybackState() == PlayerState.PAUSED || (getPlaybackState() == PlayerState.COMPLETED_QUEUE)) && (isPlayingOrPaused() || isPausedByUser() || isPreparing())) {
                AppLogger.logMessage(":::::::::::::::::stopNotification:::::::::::::::::::::: 0");
            } else {

                AppLogger.logMessage(":::::::::::::::::stopNotification:::::::::::::::::::::: 1");
                stopForeground(true);
            }
        } else {
            // Without an ad, the foreground state ends as soon as nothing is playing or paused.
            if (!isPlayingOrPaused()) {
                AppLogger.logMessage(":::::::::::::::::stopNotification:::::::::::::::::::::: 2");
                stopForeground(true);
            }
        }
    }
}
