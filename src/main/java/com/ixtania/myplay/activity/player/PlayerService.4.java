package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.settings.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.manager.settings.UserSession;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.OnPrepareListener;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.cast.ChromeCastPlayback;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

/**
 * Music service that loads tracks and live streams on background tasks, drives local or cast
 * playback, and listens for countdown, connectivity and reset broadcasts.
 */
public class PlayerService extends MusicService implements MediaControlListener, PlayerCallback, MessageCallback, CastPlaybackCallback, ResponseListener, com.tritondigital.ads.b_2.a_2 {
    public class TrackInfo {
        public String url;
        public long duration;

        /**
         * Copies url and duration when built, so later changes to the track are not reflected.
         */
        public TrackInfo(Track musicTrack) {
            this.url = musicTrack.getMediaUrl();
            this.duration = musicTrack.getDuration();
        }
    }

    /**
     * Static, so the cache is shared by every service instance and lasts as long as the process.
     */
    private static HashMap<String, TrackInfo> channelCache = new HashMap();
    ChromecastLoader pendingTask;
    MusicTrackLoaderTask currentLoadTask;
    public Discover discover;
    private Context context;
    private DataManager dataManager;
    /**
     * volatile makes a new track reference visible across the loader and handler threads. It does
     * not cover the track's own fields.
     */
    private volatile Track currentTrack;
    private PlayerTask currentLoader;
    private ServiceHandler serviceHandler;
    boolean pendingPlay;
    private CountDownReceiver countDownReceiver;
    private ResetReceiver resetReceiver;
    private ConnectivityReceiver connectivityReceiver;
    private MediaTrackDetails trackDetails;
    private ChromeCastPlayback castPlayback;
    AppPreferences appSettings;
    private Object playerLock;
    private Object queueLock;
    private StateReceiver stateReceiver;

    private boolean isAdPlaying2;

    private boolean isTrackLoaded;

    private IncomingMessageHandler handler;
    private Set<PlayerStateListener> listeners;
    private String deviceId;

    private volatile PlayerMode playMode;

    /**
     * Written by CountDownReceiver when the countdown ends while a track is still preparing.
     */
    private volatile boolean countDownFinished;

    private PlayQueue queue;
    private PlayQueue backupQueue;

    private volatile boolean isStopping;

    private PlayerBarFragment playerBarFragment;
    private AdItem adItem;
    public boolean isAdPlaying;
    public Handler playbackHandler;

    private ContentPingIxtania contentPing;
    private File cacheFile;
    private Handler mainHandler;

    private boolean isPausedFromVideo;
    com.google.android.gms.cast.framework.r castSession;
    int castState;

    int bufferRetryCount;

    private Track lastTrack;
    private HashMap<String, LyricsResult> streamCache;

    /**
     * Fetches full track details on the background executor and stores them in trackDetails. It is
     * skipped when the login state is 0 or offline mode is on. A scrollTo of 0 loads nothing
     * further. Failures are logged and leave trackDetails as it was.
     */
    private void fetchTrackDetails(final Track track, final int scrollTo) {
        if (this.appSettings.getLoginState() == 0 || this.appSettings.isOfflineModeEnabled()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
          @Override
          public void run() {
              ApiRequest apiRequest = new ApiRequest();
              try {
                  MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getTitle());
                  UserSession session = DataManager.getInstance(PlayerService.this).getUserSession();
                  MediaRequest request = new MediaRequest(session.getServerUrl(), session.getAuthKey(), AppPreferences.getInstance(PlayerService.this).getUserId(), mediaItem, null, null, "english");
                  ApiRequest.Response response = apiRequest.execute(request, PlayerService.this);
                  // Only the "response" object of the body is handed to Gson.
                  trackDetails = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT).fromJson(new JSONObject(response.body).getJSONObject("response").toString(), MediaTrackDetails.class);
                  if (scrollTo != 0) {
                      loadTrackDetailsAt(scrollTo);
                  }
              } catch (Exception e) {
                  AppLogger.logException(e);
              }
          }
      });
    }

    /**
     * Starts loading currentTrack on the background executor after cancelling any running loader.
     * When the storage permission is missing, only a permission request is made and no loader
     * starts. If neither player bar is available, nothing happens.
     */
    private void startLoadingTrack() {
        cancelCurrentLoader();
        // A local track on a device that needs runtime permissions can only play once storage may be read
        if (playMode != PlayerMode.MUSIC || currentTrack == null || !currentTrack.isLocal() || !AppUtils2.isMarshmallowOrAbove() || AppUtils2.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            // Each load gets its own handler, and the new loader reports to that handler.
            handler = new IncomingMessageHandler(this);
            isTrackLoaded = false;
            // True only for MUSIC, TOP_ARTISTS_RADIO and DISCOVERY_MUSIC. Those modes load through
            // MusicTrackLoaderTask, and every other mode loads through LiveStreamLoader.
            if (!(playMode != PlayerMode.MUSIC && playMode != PlayerMode.TOP_ARTISTS_RADIO && playMode != PlayerMode.DISCOVERY_MUSIC)) {

                try {
                    if (currentLoader != null) {
                        if (currentLoader instanceof MusicTrackLoaderTask) {
                            ((MusicTrackLoaderTask) currentLoader).cancel();
                        } else if (currentLoader instanceof LiveStreamLoader) {
                            ((LiveStreamLoader) currentLoader).cancel();
                        }
                    }
                } catch (Exception e2) {
                    AppLogger.logInfo("startLoadingTrack ", "startLoadingTrack thread Intrupt:" + e2.getMessage());
                }
                // With no current track set, the queue's current track is loaded.
                if (currentTrack == null) {
                    currentTrack = queue.getCurrentTrack();
                }
                currentLoader = new MusicTrackLoaderTask(handler, currentTrack);
            } else if (isCurrentVideo() || isLinearTv()) {
                AppUtils2.makeToast(getApplicationContext(), getString(com.ixtania.myplay.activimd.R.string.please_wait), 0).show();
                currentLoader = new LiveStreamLoader(handler, currentTrack);
            } else {
                currentLoader = new LiveStreamLoader(handler, currentTrack);
            }
            BackgroundExecutor.getInstance().execute(currentLoader);
        } else if (playerBarFragment != null) {
            playerBarFragment.requestStoragePermission();
        } else {
            MainActivity mainActivity = HomeActivity.instance;
            if (mainActivity != null && mainActivity.playerBarFragment != null) {
                mainActivity.playerBarFragment.requestStoragePermission();
            }
        }
    }

    /**
     * Only the latest task is kept, because the previous one's preload is cancelled before the new
     * one starts.
     */
    private void scheduleTrackTask(boolean cache , Track track) {
        if (pendingTask != null) {
            pendingTask.cancelPreload();
        }
        pendingTask = new ChromecastLoader();
        pendingTask.setTrack(cache, track);
        BackgroundExecutor.getInstance().execute(pendingTask);
    }

    /**
     * Delivers track details to onSuccess from the first source that has them: a fully cached
     * copy, then the current track's details when the ids match, then the track's own details, and
     * last a network fetch. Local tracks get nothing. Any exception is logged and no details are
     * delivered.
     */
    private void loadTrackDetails(final Track track) {
        try {
            if (track.isLocal()) {
                return;
            }
            MediaTrackDetails cachedDetails = null;
            if (currentTrack != null) {
                cachedDetails = currentTrack.details;
            }
            // The current track's details were read into cachedDetails before this clear, so they
            // can still be reused below.
            this.dataManager.clearAll();
            int fetchStatus = 0;
            String localPath = AudioCacheManager.getCachedFilePath(getApplicationContext(), "" + track.getId());
            // A fully cached track is served from its stored response instead of the network
            if (AudioCacheManager.getTrackCacheState(getApplicationContext(), "" + track.getId()) == CacheStateHolder.CacheState.CACHED && !TextUtils.isEmpty(localPath)) {
                MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getTitle());
                mediaItem.setAlbumId(track.getAlbumId());
                MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                ApiRequest.Response params = new ApiRequest.Response();
                // The body holds the cached file's path rather than response text, and the status
                // is set to 200 as for a successful reply.
                params.body = localPath;
                params.statusCode = 200;
                onSuccess(request.getOperationId(), request.parseResponse(params));
                if (getPlayMode() == PlayerMode.MUSIC || getPlayMode() == PlayerMode.DISCOVERY_MUSIC || getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || track.isMusicContent()) {
                    this.dataManager.fetchCachedItemsAsync(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString().toLowerCase(), this);
                }
                // Marks the cached copy as used so none of the fallbacks below run.
                fetchStatus = 1;
            }
            if (fetchStatus == 0) {
                final MediaItem item = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getTitle());
                item.setAlbumId(track.getAlbumId());
                if (cachedDetails == null || cachedDetails.getId() != track.getId()) {
                    if (track.details != null) {
                        MediaRequest request2 = new MediaRequest("", "", "", item, null, null);
                        Map<String, Object> map = new HashMap();
                        map.put("response_key_media_details", track.details);
                        onSuccess(request2.getOperationId(), map);
                        if (getPlayMode() == PlayerMode.MUSIC || getPlayMode() == PlayerMode.DISCOVERY_MUSIC || getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || track.isMusicContent()) {
                            this.dataManager.fetchCachedItemsAsync(this, "" + item.getId(), item.getMediaType().toString().toLowerCase(), this);
                        }
                    } else {
                        // The network fetch waits 500 ms on the main handler. fetchPlayerUrl and
                        // the cached-items fetch both run from there, and their failures are only
                        // logged.
                        this.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PlayerService.this.dataManager.fetchPlayerUrl(item, null, PlayerService.this);
                                    if (getPlayMode() == PlayerMode.MUSIC || getPlayMode() == PlayerMode.DISCOVERY_MUSIC || getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || track.isMusicContent()) {
                                        PlayerService.this.dataManager.fetchCachedItemsAsync(PlayerService.this, "" + item.getId(), item.getMediaType().toString().toLowerCase(), PlayerService.this);
                                    }
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                        }, 500);
                    }
                } else {
                    MediaRequest request2 = new MediaRequest("", "", "", item, null, null);
                    Map<String, Object> map = new HashMap();
                    map.put("response_key_media_details", cachedDetails);
                    onSuccess(request2.getOperationId(), map);
                    if (getPlayMode() == PlayerMode.MUSIC || getPlayMode() == PlayerMode.DISCOVERY_MUSIC || getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || track.isMusicContent()) {
                        this.dataManager.fetchCachedItemsAsync(this, "" + item.getId(), item.getMediaType().toString().toLowerCase(), this);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Does nothing once no tracks are left.
     */
    private void handleQueueEnd() {
        if (hasMoreTracks()) {
            prepareAndPlay();
        }
    }

    /**
     * Refreshes the device id and resets playback on every call, even when started is false. Live
     * station radio is never logged. Local tracks log only local-play stats and return before
     * logPlaybackEvents. When started is true outside live radio, currentTrack must not be null.
     */
    private void setTrackStarted(boolean started) {
        this.deviceId = DeviceInfo.getInstance(this.context).getDeviceId();
        resetPlayback();
        AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: " + started);
        if (started && this.playMode != PlayerMode.LIVE_STATION_RADIO) {
            if (this.currentTrack.isLocal()) {
                AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: Local song played");
                AppboyEvents.setStringAttribute(this.context, AppboyEvents.playedLocalSong, "");
                AnalyticsHelper2.logStreamLocal(this.context);
                AppsFlyerHelper.trackEvent(getApplicationContext(), "local_play");
                // A missing album name is sent as an empty string, and a copy of the track is
                // passed.
                logStreamStats(true, false, this.currentTrack.getTitle(), !TextUtils.isEmpty(this.currentTrack.getAlbumName()) ? this.currentTrack.getAlbumName() : "", this.currentTrack.copy());
                return;
            }
            AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: Song played");
            logPlaybackEvents();
        }
    }

    /**
     * Holds the service weakly, so a registered receiver does not keep it alive. When the
     * countdown ends, a playing or paused player is paused and a state-change broadcast is sent. A
     * player that is still preparing only gets countDownFinished set, and in any other state the
     * broadcast is ignored.
     */
    private static final class CountDownReceiver extends BroadcastReceiver {
        private final WeakReference<PlayerService> serviceRef;

        CountDownReceiver(PlayerService mp3Service) {
            this.serviceRef = new WeakReference<>(mp3Service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched ignoring case.
            if (intent.getAction().equalsIgnoreCase("com.ixtania.myplay.activity.intent.action.count_down_finished")) {
                PlayerService service = this.serviceRef.get();
                if (service != null) {
                    if (service.isPlayingOrPaused()) {
                        service.pausePlayback();
                        service.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else if (service.isPreparing()) {
                        service.countDownFinished = true;
                    }
                }
            }
        }
    }

    /**
     * Runs on playbackHandler's thread. With a cast session the local player is bypassed. A
     * session that is not yet ready goes through playOrCast, and a ready one resumes cast
     * playback.
     */
    private void playRadioUrl(final LiveStreamLoader loader, final String url) {
        this.playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isCastSessionActive() && !isCastReady()) {
                        playOrCast();
                    } else if (isCastSessionActive()) {
                        PlayerService.this.resumeCastPlayback();
                    } else {
                        if (currentPlayer == null) {
                            initMediaPlayer();
                        }
                        currentPlayer.onPlaybackIdle();
                        currentPlayer.setUrl(url);
                        currentPlayer.onAudioSessionChanged(3);
                        // Cancellation is checked after the URL is set but before the ready
                        // listener is attached, so a load cancelled here never starts playback
                        // through that listener.
                        if (Thread.currentThread().isInterrupted() || loader.cancelled) {
                            loader.sendState(5);
                            return;
                        }
                        try {
                            currentPlayer.setReadyListener(new OnPrepareListener() {
                                @Override
                                public void onPrepared(Object object) {
                                    loader.sendState(3);
                                    AppLogger.logMessage("RadioTrackLoaderTask :::::::::::::: isPausedFromVideo :: " + isPausedFromVideo);
                                    // Auto-start is held back while playback stays paused for
                                    // video, and it is skipped if the player is already playing.
                                    if (currentPlayer != null && !currentPlayer.isPlaying() && !isPausedFromVideo) {
                                        try {
                                            AppLogger.logMessage("RadioTrackLoaderTask :::::::::::::: currentPlayer.start");
                                            currentPlayer.resumeSafely();
                                        } catch (Exception e) {
                                            AppLogger.logException(e);
                                        }
                                    }
                                }
                            });
                            onPreparingStarted();
                        } catch (Exception e) {
                            loader.sendState(5);
                            return;
                        }
                    }
                    // A cancel that arrives after preparation began is still reported as state 5.
                    if (Thread.currentThread().isInterrupted() || loader.cancelled) {
                        loader.sendState(5);
                    }
                } catch (IllegalArgumentException e2) {
                    AppLogger.logException(e2);
                    loader.sendError(PlayerError.SERVER_ERROR);
                } catch (SecurityException e3) {
                    AppLogger.logException(e3);
                    loader.sendError(PlayerError.SERVER_ERROR);
                } catch (IllegalStateException e4) {
                    AppLogger.logException(e4);
                    loader.sendState(4);
                } catch (Exception e5) {
                    AppLogger.logException(e5);
                    loader.sendError(PlayerError.NO_CONNECTIVITY);
                }
            }
        });
    }

    /**
     * Stops a playing player even when track is null. An empty media URL ends here with no state
     * sent to the loader. Failures while setting the URL or the audio session are logged, and the
     * load is abandoned with state 5 only when immediate is false and the thread was interrupted.
     */
    private void loadTrackAt(int position, boolean immediate, final MusicTrackLoaderTask loader, Track track) {
        if (this.currentPlayer != null && this.currentPlayer.isPlaying()) {
            this.currentPlayer.release();
            this.currentPlayer.onPlaybackIdle();
        }
        if (track == null) {
            return;
        }
        String musicUri = track.getMediaUrl();
        long trackId = track.getId();
        if (!TextUtils.isEmpty(musicUri)) {
            if (this.currentPlayer == null) {
                initMediaPlayer();
            } else {
                // An existing player is reused and given the new track id instead of being
                // recreated.
                this.currentPlayer.onSeekRequest(trackId);
            }
            IllegalStateException stateError = null;
            try {
                this.currentPlayer.setUrl(musicUri);
            } catch (Exception e) {
                try {
                    AppLogger.logException(e);
                    if (!immediate && Thread.currentThread().isInterrupted()) {
                        notifyPrepared(loader, 5);
                        return;
                    }
                } catch (IllegalStateException e2) {
                    stateError = e2;
                }
            }
            if (stateError == null) {
                try {
                    if (this.currentPlayer != null) {
                        this.currentPlayer.onAudioSessionChanged(3);
                    }
                } catch (IllegalStateException e3) {
                    stateError = e3;
                }
            }
            if (stateError != null) {
                AppLogger.logException(stateError);
                if (!immediate && Thread.currentThread().isInterrupted()) {
                    notifyPrepared(loader, 5);
                    return;
                }
            }
            try {
                // Preparation is announced before the ready listener is attached.
                onPreparingStarted();
                this.currentPlayer.setReadyListener(new OnPrepareListener() {
                    @Override
                    public void onPrepared(Object object) {
                        try {
                            boolean isVideo = isVideoPlaying();
                            AppLogger.logInfo("IsVideo", "Is VideoPlaying: :: " + isVideo);
                            AppLogger.logInfo("onPrepared", " :::::::::::::::::::::::::::::::: onPrepared: -1");
                            // Without a loader, the prepared state goes to currentLoadTask
                            // instead. Playback then starts only when no video is playing.
                            if (loader != null) {
                                notifyPrepared(loader, 3);
                            } else if (currentLoadTask != null) {
                                notifyPrepared(currentLoadTask, 3);
                            }
                            if (currentPlayer != null && !isVideo) {
                                try {
                                    currentPlayer.resumeSafely();
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                        } catch (Exception e2) {
                            AppLogger.logException(e2);
                        }
                    }
                });
            } catch (Exception e5) {
                AppLogger.logException(e5);
                if (!immediate && Thread.currentThread().isInterrupted()) {
                    notifyPrepared(loader, 5);
                }
            }
        }
    }

    /**
     * Reacts to every broadcast it receives without checking the action. As an inner class it
     * holds the service strongly.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logInfo("onReceive", "onReceive");
            PlayerService.this.onConnectivityChanged();
        }
    }

    /**
     * Checks for cancellation before each step and reports state 5 when cancelled. It goes through
     * states 1 and 2, then hands a non-empty URL to playRadioUrl. An empty URL gives DATA_ERROR.
     */
    private class LiveStreamLoader extends PlayerTask {
        boolean cancelled = false;

        public LiveStreamLoader(Handler handler, Track track) {
            super(handler, track);
        }

        /**
         * Only sets the flag. The remaining steps and the work posted to the playback handler
         * check it.
         */
        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            // Registers itself as the live loader before its first state is sent.
            currentLiveLoader = this;
            sendState(1);
            if (Thread.currentThread().isInterrupted() || this.cancelled) {
                sendState(5);
                return;
            }
            sendState(2);
            if (Thread.currentThread().isInterrupted() || this.cancelled) {
                sendState(5);
            } else if (!TextUtils.isEmpty(this.track.getMediaUrl())) {
                AppLogger.logDebug("PlayerService", "Playing Live Radio URL: " + this.track.getMediaUrl());
                if (Thread.currentThread().isInterrupted() || this.cancelled) {
                    sendState(5);
                } else {
                    playRadioUrl(this, this.track.getMediaUrl());
                }
            } else {
                AppLogger.logDebug("PlayerService", "No loading uri for media item: " + this.track.getId());
                sendError(PlayerError.DATA_ERROR);
            }
        }
    }

    public enum PlayerError implements Serializable {
        NO_CONNECTIVITY(1),
        SERVER_ERROR(2),
        DATA_ERROR(3),
        TRACK_SKIPPED(4);

        private final int id;

        private PlayerError(int id) {
            this.id = id;
        }

        /**
         * Ids 1, 2 and 4 map to their own constants, and any other id gives DATA_ERROR. A new
         * constant needs its own branch here, or it decodes as DATA_ERROR.
         */
        public static final PlayerError getErrorById(int id) {
            if (id == NO_CONNECTIVITY.getId()) {
                return NO_CONNECTIVITY;
            }
            if (id == SERVER_ERROR.getId()) {
                return SERVER_ERROR;
            }
            if (id == TRACK_SKIPPED.getId()) {
                return TRACK_SKIPPED;
            }
            return DATA_ERROR;
        }

        public int getId() {
            return this.id;
        }
    }

    public interface ErrorListener {
        void onAdEvent(int i, String str);

    }

    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails liveStationDetails);
    }
}
