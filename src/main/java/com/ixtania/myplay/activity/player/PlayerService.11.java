package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.stubs.BaseAd;
import com.ixtania.myplay.activity.stubs.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.NoConnectivityException;
import com.ixtania.myplay.activity.stubs.ParseFailedException;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.settings.AppPreferences;
import com.ixtania.myplay.activity.network.request.LiveRequest;
import com.ixtania.myplay.activity.network.request.TrackRequest;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.OnPrepareListener;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.cast.ChromeCastPlayback;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core service that controls playback.
 */
public class PlayerService extends MusicService
        implements MediaControlListener, PlayerCallback, MessageCallback
        , CastPlaybackCallback
        , ResponseListener, com.tritondigital.ads.b_2.a_2 {
    private static int retryCount;
    private static boolean adPending;
    MusicTrackLoaderTask currentLoadTask;
    private LiveStreamLoader currentLiveLoader;
    private Context context;
    /**
     * Volatile because loader tasks read it from their own threads to decide whether a cancel
     * still applies.
     */
    private volatile Track currentTrack;
    private PlayerHandler playerHandler;
    private String pendingSource;
    private LiveRadioTask liveRadioUpdater;
    private long fileSize;
    private ResetReceiver connectivityReceiver;
    private ConnectivityReceiver connectivityReceiver2;
    private long lastUpdateTime;
    private MediaTrackDetails trackDetails;
    private ChromeCastPlayback castPlayback;
    AppPreferences appSettings;
    private Object syncLock;
    private Object castClient;
    private NoisyAudioReceiver liveReceiver;
    private boolean countDownFinished;
    private boolean isPrepared;
    public boolean isCastActive;
    private Set<PlayerListener> listeners;
    private String pendingUrl;
    /**
     * Volatile because it is shared between the loader threads and the UI handler.
     */
    private volatile PlayerMode playMode;
    private volatile boolean isStopping;
    private PlayQueue backupQueue;
    private volatile boolean isAdPlaying2;
    private PlayerBarFragment playerBarFragment;
    private boolean adPlaying;
    private int adSkipCount;
    private AdItem adInfo;
    private boolean isLoading;
    private Track adTrack;
    private boolean isCastLoading;
    private boolean isCastLoaded;
    public Handler uiHandler;
    private ContentPingIxtania contentPing;
    private Runnable pendingRunnable;
    private boolean castConnected;
    com.google.android.gms.cast.framework.r castSession;
    int castState;
    int bufferRetryCount;
    private Track lastTrack;
    private LyricsFetchThread loadState2;

    /**
     * Interface to call when lyrics are fetched.
     */
    public interface StreamCallback {
        void onLyricsFailed(String message);

        void onLyricsLoaded(String taskId, LyricsResult returnLyric,
                            long streamPos);
    }

    public class TrackInfo {
        public String title;
        public long duration;

        /**
         * title holds the track's media handle and duration its ttl. They are not a display title
         * and a play length.
         */
        public TrackInfo(Track track) {
            this.title = track.getMediaHandle();
            this.duration = track.getTtl();
        }
    }

    /**
     * Every broadcast is forwarded to onConnectivityChanged regardless of the intent's contents.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            PlayerService.this.onConnectivityChanged();
        }
    }

    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails liveStationDetails);
    }

    public interface ErrorListener {
        void onAdEvent(int eventId, String data);
    }

    public class LocalBinder extends Binder {
        PlayerService service;

        public PlayerService getService() {
            return service;
        }
    }

    /**
     * Interface of Player listener
     */
    public interface PlayerListener {
        void onError2(PlayerError error);

        void onTrackPrepared(Track track);

        void onTrackChanged(Track track);

        void onAdStarted();

        void onPlaybackStopped();

        void onAdBreak(AdItem adInfo);

        void onPlaybackStarted();

        void onTrackProgress(Track track, int position);

        void onTrackRemoved(Track track);

        void onTrackCompleted(Track track);
    }

    public static enum PlayerError implements Serializable {
        NO_CONNECTIVITY(1), SERVER_ERROR(2), DATA_ERROR(3), TRACK_SKIPPED(4);

        private final int code;

        PlayerError(int code) {
            this.code = code;
        }

        /**
         * Any id that is not 1, 2 or 4, including 3 and unknown values, maps to DATA_ERROR.
         */
        public static final PlayerError getErrorById(int errorId) {
            if (errorId == NO_CONNECTIVITY.getId()) {
                return NO_CONNECTIVITY;
            } else if (errorId == SERVER_ERROR.getId()) {
                return SERVER_ERROR;
            } else if (errorId == TRACK_SKIPPED.getId()) {
                return TRACK_SKIPPED;
            } else {
                return DATA_ERROR;
            }
        }

        public int getId() {
            return code;
        }
    }

    public static enum PlayerState {
        IDLE, INTIALIZED, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, COMPLETED_QUEUE
    }

    private class LiveStreamLoader extends PlayerTask {
        boolean cancelled;

        public LiveStreamLoader(Handler uiHandler, Track track) {
            super(uiHandler, track);
            this.cancelled = false;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The loader registers itself as the current live loader before doing any work, so it
            // can be found and cancelled while running.
            currentLiveLoader = this;
            sendState(1);
            // Cancellation is checked between each step, and each check posts a cancel (5) before
            // returning.
            if (Thread.currentThread().isInterrupted() || cancelled) {
                sendState(5);
                return;
            }
            sendState(2);
            if (Thread.currentThread().isInterrupted() || cancelled) {
                sendState(5);
                return;
            }

            //If media uri is not empty
            if (!TextUtils.isEmpty(track.getMediaHandle())) {

                AppUtils.logDebug("PlayerService", "Playing Live Radio URL: " + track.getMediaHandle());

                if (Thread.currentThread().isInterrupted() || cancelled) {
                    sendState(5);
                    return;
                }
                playRadioUrl(this, track.getMediaHandle());
            }
            //If no url found according to the current loaded track
            else {
                AppUtils.logDebug("PlayerService", "No loading uri for media item: " + track.getId());
                sendError(PlayerError.DATA_ERROR);
            }
        }
    }

    private class MusicTrackLoaderTask extends PlayerTask {
        boolean cancelled = false;

        public MusicTrackLoaderTask(Handler playerHandler, Track track) {
            super(playerHandler, track);
        }

        /**
         * Runs on uiHandler. When isPrepared is set, the ad described by adInfo is played instead
         * of source. An empty source in that case returns before refreshMediaState.
         */
        private void playLocalFile(final String source) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isPrepared) {
                            if (TextUtils.isEmpty(source)) {
                                return;
                            }
                            File file = new File(source);
                            sendState(2);
                            player.onPlaybackIdle();
                            String source2 = adInfo.getMediaUrl();
                            String thumb = AppUtils2.getAdImageUrl(adInfo);
                            adTrack = new Track(0,
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement), thumb, thumb, null,
                                    -1, "");
                            adTrack.setMediaHandle(source2);

                            // While casting, the ad's cast url replaces its media url when one is
                            // present; the local file path is only used without a cast session.
                            if (isCastSessionActive() && !isCastReady()) {
                                if (!TextUtils.isEmpty(adInfo.getCastUrl())) {
                                    adTrack.setMediaHandle(adInfo.getCastUrl());
                                }
                                playOrCast();
                            } else if (isCastSessionActive()) {
                                if (!TextUtils.isEmpty(adInfo.getCastUrl())) {
                                    adTrack.setMediaHandle(adInfo.getCastUrl());
                                }
                                loadOnCastDevice();
                            } else {
                                player.setUrl(file.getAbsolutePath());
                                sendState(2);
                                player.setReadyListener(new OnPrepareListener() {

                                    @Override
                                    public void onPrepared(Object listener) {

                                        sendState(3);
                                        if (player != null) {
                                            if (!player.isPlaying()) {
                                                try {
                                                    player.resumeSafely();
                                                } catch (Exception e) {
                                                    AppUtils.logException(e);
                                                }
                                            }
                                        }
                                    }
                                });
                                playTrack(adTrack);
                            }
                        } else {
                            if (isCastSessionActive() && !isCastReady()) {
                                playOrCast();
                            } else if (isCastSessionActive()) {
                                loadOnCastDevice();
                            } else {
                                player.setUrl(source);
                                sendState(2);
                                player.setReadyListener(new OnPrepareListener() {

                                    @Override
                                    public void onPrepared(Object listener) {

                                        sendState(3);
                                        if (player != null) {
                                            if (!player.isPlaying()) {
                                                try {
                                                    player.resumeSafely();
                                                } catch (Exception e) {
                                                    AppUtils.logException(e);
                                                }
                                            }
                                        }
                                    }
                                });
                                startPlaying();
                            }
                        }
                        refreshMediaState();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            });
        }

        /**
         * Chooses where the track plays. With a cast session that is not ready, playOrCast is
         * used; with a ready session, the track goes to the cast device; otherwise it loads
         * locally from the current position.
         */
        private void loadCastTrack() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCastSessionActive() && !isCastReady()) {
                        AppUtils.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask2:");
                        playOrCast();
                    } else if (isCastSessionActive()) {
                        AppUtils.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask3:");
                        loadOnCastDevice();
                    } else {
                        AppUtils.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask4:");
                        loadTrackAt(getCurrentPosition2(), false, MusicTrackLoaderTask.this, track);
                    }
                    // This check runs on the UI thread after the load has already been issued, so
                    // it can only post a cancel and cannot stop that load.
                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        sendState(5);
                        return;
                    }
                }
            });
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                AppUtils.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask0:");
                // The task registers itself as the current load task first, so a later cancel can
                // reach it while it is still running.
                PlayerService.this.currentLoadTask = this;
                // If prepareTrack succeeds, the task stops here. It only posts cancel plus message
                // 7 or 6 when a cast session is active; otherwise it returns silently.
                isCastLoaded = prepareTrack(this, track);
                if (isCastLoaded) {

                    if (isCastSessionActive()) {
                        sendState(5);
                        if (isLoading) {
                            sendMessage(7);
                        } else {
                            sendMessage(6);
                        }
                    }
                    return;
                }

                // Track Is Not Available
                if (track.isUnavailable()) {
                    sendState(5);
                    if (isLoading) {
                        sendMessage(7);
                    } else {
                        sendMessage(6);
                    }
                    return;
                }

                // If fetchTrackUrl succeeds, the task ends only when not casting. With an active
                // cast session, loading continues below.
                isCastLoading = fetchTrackUrl(this, track);
                if (isCastLoading && !isCastSessionActive())
                    return;

                initMediaPlayer();
                // Both cast flags are cleared once the media player is initialised, so neither
                // outlives this load attempt.
                isCastLoading = false;
                isCastLoaded = false;
                // In offline mode the task stops before any ad or network step and reports the
                // same way as an unavailable track.
                if (appSettings.isOfflineMode()) {
                    sendState(5);
                    if (isLoading) {
                        sendMessage(7);
                    } else {
                        sendMessage(6);
                    }
                    return;
                }

                if (Thread.currentThread().isInterrupted() || cancelled) {
                    sendState(5);
                    return;
                }

                // Ad selection order: first an audio ad with a non-empty media url, then an
                // interstitial from the player bar. If either branch throws, adPlaying is reset
                // and loading falls through to the normal track.
                if (canPlayNext()) {
                    if (adInfo != null && adInfo.getMediaUrl() != null
                            && adInfo.getMediaUrl().length() > 0) {
                        try {
                            adPlaying = true;
                            sendState(1);
                            adPending = false;
                            // retryCount is static, so it counts ad starts across all service
                            // instances.
                            PlayerService.retryCount++;
                            player.onPlaybackIdle();
                            String source = adInfo.getMediaUrl();
                            String thumb = AppUtils2
                                    .getAdImageUrl(adInfo);
                            adTrack = new Track(
                                    0,
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    thumb, thumb, null, -1, "");
                            adTrack.setMediaHandle(source);
                            playLocalFile(source);
                            return;
                        } catch (Exception e) {
                            adPlaying = false;
                            AppUtils.logException(e);
                        }
                    } else if (playerBarFragment != null
                            && playerBarFragment.hasInterstitialAd()
                            && playerBarFragment.canShowAds()) {
                        try {
                            adPlaying = true;
                            sendState(1);
                            adPending = false;
                            PlayerService.retryCount++;
                            player.onPlaybackIdle();
                            adTrack = new Track(
                                    0,
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    null, null, null, -1, "");
                            // An interstitial has no media handle; listeners are told via
                            // onAdStarted and the task ends without loading the track.
                            adTrack.setMediaHandle(null);
                            for (PlayerListener listener : listeners) {
                                try {
                                    listener.onAdStarted();
                                } catch (Exception e) {
                                    AppUtils.logException(e);
                                }
                            }
                            return;
                        } catch (Exception e) {
                            adPlaying = false;
                            AppUtils.logException(e);
                        }
                    }
                }
                sendState(1);

                // adSkipCount grows when an ad is still pending or position 0 is not an audio ad
                // position.
                if (adPending || !isAudioAdPosition(0)) {
                    adSkipCount += 1;
                }

                Calendar calendar = Calendar.getInstance();
                long lastLoad = track.getLastRequestTime();

                // Expiry compares wall-clock milliseconds with the ttl. For example, with lastLoad
                // 10000, now 70000 and ttl 60000, the gap 60000 >= 60000 counts as expired. A ttl
                // of 0 is always expired unless the clock has gone backwards.
                boolean isDataExpired = track != null && calendar.getTimeInMillis() - lastLoad >= track.getTtl();
                if (TextUtils.isEmpty(track.getMediaHandle()) || isDataExpired) {
                    // The cached entry's title is taken as the media handle and its duration as
                    // the last request time. Expiry is then re-evaluated against those values
                    // before a network load is considered.
                    TrackInfo track2 = getCachedTrack(track);
                    if (track2 != null) {
                        track.setMediaHandle(track2.title);
                        track.setLastRequestTime(track2.duration);
                        lastLoad = track.getLastRequestTime();
                        isDataExpired = track != null && calendar.getTimeInMillis() - lastLoad >= track
                                .getTtl();
                    }
                }
                // The network fetch runs only when neither the track nor the cache yields a fresh,
                // non-empty handle, so a valid cache hit skips the request entirely.
                if (TextUtils.isEmpty(track.getMediaHandle()) || isDataExpired) {
                    long start = Calendar.getInstance().getTimeInMillis();
                    AppUtils.logInfo("MusicPlayer", "MusicPlayer Logs: Track " + track.getId()
                            + " Load Start");

                    ApiRequest apiRequest = new ApiRequest();
                    Map<String, Object> bundleHandle;
                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        sendState(5);
                        return;
                    }
                    try {
                        ApiRequest.RequestParams params = null;
                        bundleHandle = new HashMap<String, Object>();

                        // Content type "110" is fetched through LiveRequest, and every other type,
                        // including a null type, through TrackRequest.
                        if (track.getContentType() != null && track.getContentType().equalsIgnoreCase("110")) {
                            params = apiRequest.execute(new LiveRequest("" + track.getId(), false, true, false), context);
                        } else {
                            params = apiRequest.execute(new TrackRequest("" + track.getId(), false), context);
                        }

                        // A null or empty response is reported as follows: with the HTTP code and
                        // -1 if a body object exists; with -1 and -1 if there is no connectivity;
                        // otherwise with 0 and -1. The task then sends a cancel, followed by
                        // message 7 or 6 depending on isLoading.
                        if (params.response == null || params.response.length() <= 0) {
                            if (params.response != null) {
                                reportLoadError(params.responseCode, -1, 0);
                            } else {
                                if (!AppUtils2.hasConnectivity()) {
                                    reportLoadError(-1, -1, 0);
                                } else {
                                    reportLoadError(0, -1, 0);
                                }
                            }
                            sendState(5);
                            if (isLoading) {
                                sendMessage(7);
                            } else {
                                sendMessage(6);
                            }
                            return;
                        } else {

                            try {
                                JSONObject jsonObject = new JSONObject(params.response);
                                // The response must contain node.data.url. A missing key throws
                                // JSONException, which is reported as -3 and DATA_ERROR. A present
                                // but empty url is reported as -2.
                                String handle1 = jsonObject.getJSONObject("node").getJSONObject("data").getString("url");

                                if (TextUtils.isEmpty(handle1)) {
                                    reportLoadError(params.responseCode, -2, 0);
                                    sendState(5);
                                    sendMessage(6);
                                    return;
                                }
                                // optLong returns 0 when ttl is absent, so a missing ttl yields 0
                                // rather than an error.
                                long ttl = jsonObject.getJSONObject("node").getJSONObject("data").optLong("ttl");
                                bundleHandle.put("handle", handle1);
                                bundleHandle.put("ttl", ttl);

                                // Every handle loaded here gets delivery id 0 and is flagged
                                // do-not-cache.
                                bundleHandle.put("delivery_id", (long) 0);
                                bundleHandle.put("do_not_cache", Boolean.TRUE);
                            } catch (JSONException e) {
                                reportLoadError(params.responseCode, -3, 0);
                                AppUtils.logException(e);
                                sendError(PlayerError.DATA_ERROR);
                                return;
                            }
                        }
                    } catch (BaseAd e) {
                        AppUtils.logException(e);
                        sendError(PlayerError.DATA_ERROR);
                        return;
                    } catch (ParseFailedException e) {
                        AppUtils.logException(e);
                        sendError(PlayerError.SERVER_ERROR);
                        return;
                    } catch (InterruptedRequestException e) {
                        AppUtils.logException(e);
                        sendState(5);
                        return;
                    } catch (NoConnectivityException e) {
                        AppUtils.logException(e);
                        sendError(PlayerError.NO_CONNECTIVITY);
                        return;
                    }

                    // Cancellation is checked again after the blocking request, so a result that
                    // arrives for an abandoned task is never written onto the shared Track.
                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        sendState(5);
                        return;
                    }
                    track.setMediaHandle((String) bundleHandle.get("handle"));
                    track.setDeliveryId((Long) bundleHandle.get("delivery_id"));
                    track.setDoNotCache((Boolean) bundleHandle.get("do_not_cache"));
                    if (bundleHandle.containsKey("file_size") && bundleHandle.get("file_size") != null) {
                        fileSize = ((long) bundleHandle.get("file_size"));
                    }
                    calendar = Calendar.getInstance();
                    // The request time is stamped before caching, so the cached copy and later
                    // expiry checks both measure from this load.
                    track.setLastRequestTime(calendar.getTimeInMillis());
                    cacheTrack(track);

                    long end1 = Calendar.getInstance().getTimeInMillis();
                    long total = end1 - start;
                    AppUtils.logInfo("MusicPlayer", "MusicPlayer Logs: Track: " + track.getId()
                            + " Load End : " + total);
                }
                if (Thread.currentThread().isInterrupted() || cancelled) {
                    sendState(5);
                    return;
                }
                sendState(2);
                if (TextUtils.isEmpty(track.getMediaHandle())) {
                    AppUtils.logDebug("PlayerService",
                            "No loading uri for media item: " + track.getId());
                    AppUtils.logInfo("Playing Audio URL", "Audio URL DATA_ERROR: TrackId "
                            + track.getId());
                    sendError(PlayerError.DATA_ERROR);
                    return;
                } else {
                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        sendState(5);
                        return;
                    }
                    try {
                        if (player != null) {
                            player.onPlaybackIdle();
                        } else {
                            AppUtils.logInfo("PlayerService", "Current Player Null");
                        }
                        AppUtils.logInfo("PlayerService",
                                "Speedup = song URL" + track.getMediaHandle() + "  :: "
                                        + System.currentTimeMillis());
                        if (Thread.currentThread().isInterrupted() || cancelled) {
                            sendState(5);
                            return;
                        }
                        AppUtils.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask1:");
                        loadCastTrack();
                        AppUtils.logInfo("Playing Audio URL", "Audio URL MESSAGE_PREPARED: "
                                + track.getMediaHandle());
                        // Only the interrupt flag is checked here, not the cancelled field.
                        if (Thread.currentThread().isInterrupted()) {
                            sendState(5);
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        AppUtils.logException(e);
                        AppUtils.logInfo("Playing Audio URL", "Audio URL SERVER_ERROR: "
                                + track.getMediaHandle());
                        sendError(PlayerError.SERVER_ERROR);
                        return;
                    } catch (SecurityException e) {
                        AppUtils.logException(e);
                        AppUtils.logInfo("Playing Audio URL", "Audio URL SERVER_ERROR: "
                                + track.getMediaHandle());
                        sendError(PlayerError.SERVER_ERROR);
                        return;
                    } catch (IllegalStateException e) {
                        AppUtils.logException(e);
                        // An IllegalStateException posts what 4, the same code sendError uses, but
                        // without message_error_value in the bundle.
                        sendState(4);
                        return;
                    }
                }
            } catch (Exception e2) {
                AppUtils.logException(e2);
            }
        }
    }

    /**
     * Base for loader runnables. Every message carries the task's track under "message_value" so
     * the handler can tell which load it belongs to.
     */
    private abstract class PlayerTask implements Runnable {
        protected final Handler handler;
        protected final Track track;

        public PlayerTask(Handler handler, Track track) {
            this.handler = handler;
            this.track = track;
        }

        /**
         * Errors are posted as what 4, carrying the track plus the error id. Any failure to post
         * is silently dropped.
         */
        protected void sendError(PlayerError error) {
            try {
                Message message = Message.obtain(handler, 4);
                Bundle bundle = new Bundle();
                bundle.putSerializable("message_value", track);
                bundle.putInt("message_error_value", error.getId());
                message.setData(bundle);
                message.sendToTarget();
            } catch (Exception e) {
            }
        }

        protected void sendState(int state) {
            // A cancel (5) is only delivered for the track that is still the current one
            if (state == 5 && PlayerService.this.currentTrack != null && track != null) {
                try {
                    AppUtils.logInfo("", PlayerService.this.currentTrack.getId() + " Cancelled loading track ..... " + track.getId());
                    if (PlayerService.this.currentTrack.getId() != track.getId()) {
                        return;
                    }
                } catch (Exception e) {
                    AppUtils.logDebug("PlayerService:1362", e.toString());
                }
            }
            try {
                Message message = Message.obtain(handler, state);
                Bundle bundle = new Bundle();
                bundle.putSerializable("message_value", track);
                message.setData(bundle);
                message.sendToTarget();
            } catch (Exception e) {
            }
        }

        /**
         * Unlike sendState and sendError, a failure while posting here is not caught.
         */
        protected void sendMessage(int what) {
            Message message = Message.obtain(handler, what);
            Bundle bundle = new Bundle();
            bundle.putSerializable("message_value", track);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
