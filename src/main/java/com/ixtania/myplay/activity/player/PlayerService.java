package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.prefs.AppPreferences;
import com.ixtania.myplay.activity.operation.ResponseListener;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.OnPrepareListener;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.StorageUtils;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.cast.ChromeCastPlayback;
import com.ixtania.myplay.xender_encryption.FileEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Player Service manages playback of items.<br/>
 * The service can be called from any screen.
 */
public class PlayerService extends MusicService
        implements MediaControlListener, PlayerCallback, MessageCallback,
        CastPlaybackCallback, ResponseListener,
        com.tritondigital.ads.b_2.a_2 {

    public interface StreamCallback {
        void onLyricsFailed(String link);

        void onLyricsLoaded(String link, LyricsResult result, long time);
    }

    public class TrackInfo {
        public String url;
        public long duration;


        public TrackInfo(Track track) {
            url = track.getMediaUrl();
            duration = track.getDuration();
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            onNetworkChanged();
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            onConnectivityChanged();
        }
    }

    private class FavoriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            // Any broadcast delivered to this receiver pauses playback; the intent is not
            // inspected.
            pausePlayback();
        }
    }

    private class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // All three persisted play-queue flags are reset together with the in-memory queue
            // state.
            clearQueueState();

            appSettings.setPlayQueueSaved(false);
            appSettings.setPlayQueueLoaded(false);
            appSettings.setPlayQueueRestored(false);

        }
    }

    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails details);
    }

    public interface ErrorListener {
        void onAdEvent(int what, String message);
    }

    private static final class CountDownReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so a registered receiver does not keep the service alive. Once the
         * service is collected, broadcasts are ignored.
         */
        private final WeakReference<PlayerService> serviceRef;

        /**
         * Instantiates a new count down receiver.
         *
         * @param service
         *            the service
         */
        CountDownReceiver(PlayerService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched case-insensitively. When playing or paused, playback is paused
            // and the state change is broadcast. While still preparing, only countDownFinished is
            // set. In any other state the broadcast is ignored.
            if (intent.getAction().equalsIgnoreCase("com.ixtania.myplay.activity.intent.action.count_down_finished")) {
                PlayerService service = serviceRef.get();
                if (service != null) {
                    if (service.isPlayingOrPaused()) {
                        service.pausePlayback2();
                        service.sendBroadcast(new Intent(
                                "com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else if (service.isPreparing()) {
                        service.countDownFinished = true;
                    }
                }
            }
        }

    }

    /**
     * Resolves the media of the next and previous queue tracks ahead of playback.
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
            // Either cancel() or markCancelled() stops the task. The flags are checked before
            // starting and again between the next and previous tracks.
            if (cancelled || stopped) {
                return;
            }

            // Only remote tracks are prefetched, and never in offline mode.
            if (queue.hasNext() && !appSettings.isOfflineMode()) {
                Track next = queue.getNextTrack();
                if (next != null && !next.isLocal()) {
                    try {
                        prefetchMediaUrl(next);
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        // A failure on the next track ends the run, so the previous track is not
                        // prefetched. A failure on the previous track is only logged.
                        return;
                    }
                }
            }
            if (!cancelled && !stopped && queue.hasPrevious() && !appSettings.isOfflineMode()) {
                Track previous = queue.getPreviousTrack();
                if (previous != null && !previous.isLocal()) {
                    try {
                        prefetchMediaUrl(previous);
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            }
        }
    }

    private class LiveStreamLoader extends PlayerTask {

        boolean cancelled = false;

        public LiveStreamLoader(Handler handler, Track track) {
            super(handler, track);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The loader records itself as the current live loader when it starts running, not
            // when it is created.
            currentLiveLoader = this;
            sendState(1);
            if (Thread.currentThread().isInterrupted() || cancelled) {
                sendState(5);
                return;
            }
            sendState(2);
            if (!Thread.currentThread().isInterrupted() && !cancelled) {

                if (!TextUtils.isEmpty(track.getMediaUrl())) {

                    AppUtils.logDebug("PlayerService", "Playing Live Radio URL: " + track.getMediaUrl());
                    // Interruption and cancel are checked again right before playRadioUrl, since
                    // either can arrive while states are being sent. Every early stop sends state
                    // 5.
                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        sendState(5);
                        return;
                    }
                    playRadioUrl(this, track.getMediaUrl());
                } else {
                    AppUtils.logDebug("PlayerService", "No loading uri for media item: " + track.getId());
                    // An empty media url ends with DATA_ERROR and no state 5.
                    sendError(PlayerError.DATA_ERROR);

                }

            } else {
                sendState(5);
            }
        }


    }

    /**
     * Interface for notifying listeners of player events.
     */
    public interface PlayerListener {
        void onError2(PlayerError error);

        void onTrackStarted(Track track);

        void onTrackChanged(Track track);

        void onAdStarted();

        void onPlaybackStarted();

        void onAdBreak(AdItem adInfo);

        void onPlaybackStopped();

        void onTrackProgress(Track track, int progress);

        void onTrackCompleted(Track track);

        void onTrackPrepared(Track track);
    }

    public enum RepeatMode {
        OFF, ON, REAPLAY_SONG
    }

    public enum PlayerState {
        IDLE, INTIALIZED, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, COMPLETED_QUEUE
    }

    /**
     * Static like adPending, so the count is shared by every instance in the process.
     */
    private static int playAttempts;
    private static boolean adPending;
    public static boolean isCastEnabled;
    public static Intent pendingIntent;
    public static final Object stateLock = new Object();
    /**
     * Static, so cached channel info is shared by every instance and outlives a single service
     * object.
     */
    private static HashMap<String, TrackInfo> channelCache = new HashMap<>();
    static Bundle adBundle = null;
    PrefetchTask preloadTask;
    ChromecastLoader pendingTask;
    MusicTrackLoaderTask currentLoadTask;
    public Discover discover2;
    public Discover discover;
    private LiveStreamLoader currentLiveLoader;
    private Context context;
    private DataManager dataManager;
    private volatile PlayerState playerState;
    private volatile Track currentTrack;
    private PlayerTask currentLoader;
    private ServiceHandler serviceHandler;
    boolean hasPendingUpdate;
    private String sourceName;
    private CountDownReceiver countDownReceiver;
    private BackgroundTask backgroundTask;
    public Track currentChannel;
    private long bufferStartPosition;
    private ResetReceiver resetReceiver;
    private FavoriteReceiver favoriteReceiver;
    private int seekPosition;
    private ConnectivityReceiver connectivityReceiver;
    private long castUpdateTime;
    private NetworkChangeReceiver networkChangeReceiver;
    private long castSeekTime;
    private MediaTrackDetails trackDetails;
    private com.tritondigital.ads.d_2 adRequest;
    private ChromeCastPlayback castPlayback;
    private com.tritondigital.ads.b_2 adLoader;
    private Object castMediaClient;
    AppPreferences appSettings;
    private Object castCallback;
    private PlayerStateListener playerStateListener;
    private Object castClient;
    private LiveStationListener liveListener;
    private ServiceReceiver serviceReceiver;
    private boolean isAdPlaying;
    public StreamCallback streamCallback;
    private boolean isPrepared2;
    private boolean isPrepared;
    public boolean isPlayerVisible;
    private IncomingMessageHandler handler;
    private Set<PlayerListener> listeners;
    private String errorMessage;
    private String deviceId;
    private volatile PlayerMode playMode;
    private volatile RepeatMode repeatMode;
    private volatile boolean countDownFinished;
    private boolean isShuffled;
    private PlayQueue queue;
    private PlayQueue backupQueue;
    private long lastPlayedPosition;
    private boolean analyticsPending;
    private volatile boolean isStopping;
    private boolean isNetworkOk;
    private boolean canShowNotification;
    private PlayerBarFragment playerBarFragment;
    private boolean adPlaying;
    private int adSkipCount;
    private AdItem adInfo;
    private boolean isCastActive;
    private boolean wifiLock;
    public boolean isAdPlaying2;
    private Intent lastIntent;
    private boolean bufferingPending;
    boolean castPlaybackStarted;
    private Track adTrack;
    private boolean isCastLoading;
    private boolean adClosed;
    public Handler uiHandler;
    Runnable prefetchRunnable;
    Runnable refreshRunnable;
    private boolean castReady;
    private ContentPingIxtania contentPing;
    private int bufferStartProgress;
    private int bufferEndProgress;
    private int backgroundPlayedMs;
    Runnable progressRunnable;
    private Set<ErrorListener> errorListeners;
    private FileInputStream decryptedInput;
    private File cacheFile;
    /**
     * True when playback was paused because of a phone call, so that it is
     * resumed once the call is ended.
     */
    private boolean wasPlayingForCall;
    private boolean awaitingAudioFocus;
    /**
     * Phone State receiver: pauses playback when a call is active and resumes
     * it once the phone is idle again.
     */
    private BroadcastReceiver phoneStateReceiver;
    private Handler mainHandler;
    private Runnable pendingRunnable;
    private boolean castConnected;
    public int castPosition;
    public long castDuration;
    boolean castPending;
    SessionManagerListener castSession;
    int castRetryCount;
    int castErrorCount;
    boolean isDownloading;
    private Track lastTrack;
    private PlayerMode lastPlayMode;
    private List<Track> pendingTracks;
    private String pendingTitle;
    private String pendingArtist;
    private LyricsFetchThread loadState;
    private HashMap<String, LyricsResult> lyricsCache;
    private int lyricsRequestCount;

    /**
     * The handlers created here bind to the looper of the constructing thread, which is the main
     * thread for an Android service.
     */
    public PlayerService() {
        isPrepared2 = false;
        isPrepared = true;
        isPlayerVisible = false;
        handler = null;
        listeners = new HashSet<PlayerListener>();
        errorMessage = null;
        deviceId = null;
        playMode = PlayerMode.MUSIC;
        repeatMode = RepeatMode.OFF;
        countDownFinished = false;
        isShuffled = false;
        queue = null;
        backupQueue = null;
        lastPlayedPosition = -1L;
        analyticsPending = false;
        isStopping = false;
        isNetworkOk = true;
        canShowNotification = true;
        playerBarFragment = null;
        adPlaying = false;
        adSkipCount = 0;
        adInfo = null;
        isCastActive = false;
        wifiLock = false;
        isAdPlaying2 = false;
        lastIntent = null;
        bufferingPending = false;
        castPlaybackStarted = false;
        adTrack = null;
        isCastLoading = false;
        adClosed = false;
        uiHandler = new Handler();
        prefetchRunnable = new Runnable() {
            @Override
            public void run() {
                playOrCast();
            }
        };
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                ChromecastLoader loader = pendingTask;
                if (loader != null) {
                    try {
                        // The pending cast loader's track is reused only when its id matches the
                        // current track. Otherwise the track at the queue position is prepared. A
                        // null current track ends in the catch and is only logged.
                        if (loader.track.getId() == currentTrack.getId()) {
                            prepareCastTrack(currentTrack);
                        } else {
                            prepareCastTrack(getCurrentQueueTrack());
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }

                }
            }
        };
        castReady = false;
        contentPing = null;
        bufferStartProgress = -1;
        bufferEndProgress = -1;
        backgroundPlayedMs = 0;
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    updatePlaybackTiming();
                    // The runnable reschedules itself after each update. If the timing update
                    // throws, scheduleUpdate is skipped and the loop stops.
                    scheduleUpdate();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        };
        errorListeners = new HashSet<ErrorListener>();
        decryptedInput = null;
        cacheFile = null;
        wasPlayingForCall = false;
        awaitingAudioFocus = false;
        phoneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        // Phone idle. Resume if playback was paused for the call.
                        awaitingAudioFocus = false;

                        // Resumes only what the call paused, then clears the flag so a later idle
                        // broadcast does nothing.
                        if (wasPlayingForCall) {
                            playCurrent();
                        }
                        wasPlayingForCall = false;
                    } else {
                        // Phone in call. Pause.
                        try {
                            // Only a track that is actually playing, locally or on a cast device,
                            // is paused and flagged. A track the user had already paused is left
                            // alone and is not resumed when the call ends.
                            if (mediaPlayer.isPlaying() || isCastingPlaying()) {
                                pausePlayback2();
                                // Nothing in this branch clears the flag, so a second non-idle
                                // broadcast (ringing, then off-hook) keeps the pending resume.
                                wasPlayingForCall = true;
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }

                        awaitingAudioFocus = true;
                    }
                } catch (Exception e) {
                    // Any failure while reading the call state drops both flags, so no resume
                    // happens afterwards.
                    awaitingAudioFocus = false;
                    wasPlayingForCall = false;
                }

            }
        };
        mainHandler = new Handler();
        // Waits until the background task has finished before continuing.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls once a second while backgroundTask is set, and calls
                    // onBackgroundTaskDone once it is null. An exception stops the polling.
                    if (backgroundTask == null) {
                        onBackgroundTaskDone();
                    } else {
                        mainHandler.postDelayed(pendingRunnable, 1000L);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        };
        castConnected = false;
        castPosition = -1;
        castDuration = -1L;
        castPending = false;
        castSession = new SessionManagerListener<CastSession>() {

            private void onSessionReady(final CastSession session) {

                // The hand-off to the cast device runs 500 ms after the session is ready, on
                // mainHandler.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Track track = getCurrentTrack();
                        if (track != null && track.isLocal()) {
                            pausePlayback2();
                            sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                            // castPending is true only while stopCurrentTrack runs, and is reset
                            // right after it returns.
                            castPending = true;
                            stopCurrentTrack();
                            castPending = false;
                            for (int i = getCurrentPosition2() + 1; i < getQueueSize(); i++) {
                                if (!track.isLocal()) {
                                    removeTrackAt(i);
                                    return;
                                }
                            }
                            return;
                        }
                        if (playerState == PlayerState.PLAYING
                                || playerState == PlayerState.PAUSED) {
                            // Same bracket around reportPlayback, and only for a track that was
                            // playing or paused.
                            castPending = true;
                            reportPlayback(false);
                            castPending = false;
                        }

                        // Playback moves to the cast path only when castConnected is false and the
                        // music section is showing. In every other case the session is only
                        // logged.
                        if (!castConnected && HomeActivity.getCurrentSection() == LanguageConfig.MUSIC) {
                            if (isCastLoading) {
                                scheduleTrackTask(true, currentTrack);
                            } else if ((track != null && playerState == PlayerState.STOPPED) || playerState == PlayerState.PLAYING
                                    || playerState == PlayerState.PAUSED) {
                                // With an empty queue nothing is started.
                                if (getQueueSize() > 0) {

                                    playOrCast();
                                }
                            }

                        } else {
                            AppUtils.logInfo("PlayerService", "Casting Connect Call :: SKIP From Music");
                        }
                    }
                }, 500L);
            }

            private void onSessionClosed() {
                AppUtils.logVerbose("PlayerService", "onDisconnected");

                // Shared by ended, resume-failed and start-failed sessions. Casting is stopped
                // first. A player that is not stopped then drops the current track, announces the
                // state change and moves to the next track. Client references are cleared last.
                stopCasting(true);

                if (playerState != PlayerState.STOPPED) {
                    stopCurrentTrack();
                    sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    loadNextTrack();
                }
                castMediaClient = null;
                castClient = null;
            }

            @Override
            public void onSessionEnded(CastSession session, int i) {
                Log.i("onSessionStarting", "Session :: onSessionEnded");
                onSessionClosed();
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.i("onSessionEnding", "onSessionEnding");
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int i) {
                Log.i("onSessionStarting", "Session :: onSessionResumeFailed");
                onSessionClosed();
            }


            @Override
            public void onSessionResumed(final CastSession session, boolean arg1) {
                // A failure in initCast or while storing the client is logged, and onSessionReady
                // still runs.
                try {
                    initCast();
                    castMediaClient = session.p();
                    // The session is stored on MusicService.currentService, not through this
                    // reference.
                    MusicService.currentService.castClient = session;
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                Log.i("onSessionStarting", "Session :: onSessionResumed");
                onSessionReady(session);
            }


            @Override
            public void onSessionResuming(CastSession session, String arg1) {
                Log.i("onSessionResuming", "onSessionResuming");
            }


            @Override
            public void onSessionStartFailed(CastSession session, int arg1) {
                Log.i("onSessionStarting", "Session :: onSessionStartFailed");
                onSessionClosed();
            }


            @Override
            public void onSessionStarted(final CastSession session, String arg1) {
                Log.i("onSessionStarting", "Session :: onSessionStarted");
                // Unlike a resumed session, a newly started one does not call initCast here.
                castMediaClient = session.p();
                MusicService.currentService.castClient = session;
                onSessionReady(session);
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Log.i("onSessionStarting", "onSessionStarting");
            }

            @Override
            public void onSessionSuspended(CastSession session, int arg1) {
                Log.i("onSessionSuspended", "onSessionSuspended");
            }

        };
        castRetryCount = 0;
        castErrorCount = 0;
        isDownloading = false;
        lastTrack = null;
        lastPlayMode = null;
        pendingTracks = null;
        pendingTitle = null;
        pendingArtist = null;
        loadState = null;
        lyricsCache = new HashMap<>();
        lyricsRequestCount = 0;
    }

    /**
     * Plays a local track, or an ad in front of it, through loader. Returns false for a non-local
     * track and whenever an Exception or Error is caught. Returns true as soon as a cast session
     * is active, without playing anything locally.
     */
    private boolean prepareTrack(MusicTrackLoaderTask loader, Track track) throws IOException {

        try {
            if (!track.isLocal()) {
                return false;
            }
            String trackPath = track.getMediaUrl();
            if (isCastSessionActive()) {
                return true;
            }
            if (canPlayNext()) {
                // An ad with a non-empty media url takes precedence over the player bar's audio
                // ad. Either one sets adPlaying, which keeps the track itself from starting in
                // this call.
                if (adInfo != null
                        && adInfo.getMediaUrl() != null && adInfo.getMediaUrl().length() > 0) {
                    try {
                        adPlaying = true;
                        loader.sendState(1);
                        adPending = false;
                        playAttempts++;
                        // isPrepared starts out true, so the ad normally goes through
                        // loader.playLocalFile. Otherwise the player is set up and resumed here,
                        // and the loader is sent state 3 directly.
                        if (isPrepared) {
                            loader.playLocalFile(adInfo.getMediaUrl());
                        } else {
                            loader.sendState(2);
                            mediaPlayer.onPlaybackIdle();
                            mediaPlayer.setUrl(adInfo.getMediaUrl());
                            mediaPlayer.onAudioSessionChanged(3);
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                try {
                                    mediaPlayer.resumeSafely();
                                } catch (Exception e) {
                                    AppUtils.logException(e);
                                }
                            }
                            loader.sendState(3);

                        }
                        refreshMediaState();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                } else if (playerBarFragment != null && playerBarFragment.isAudioAdEnabled() && playerBarFragment.isAudioAdReady()) {
                    try {
                        adPlaying = true;
                        loader.sendState(1);
                        adPending = false;
                        playAttempts++;
                        mediaPlayer.onPlaybackIdle();
                        adTrack = new Track(0L, getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement), null, null, null, -1L, "");
                        adTrack.setMediaDetails(null);
                        for (PlayerListener listener : listeners) {
                            try {
                                listener.onAdStarted();
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        adPlaying = false;
                        AppUtils.logException(e);
                    }
                }
            }

            // The local file is played only when adPlaying is false at this point, whether it was
            // set above or by an earlier call.
            if (!adPlaying) {
                loader.sendState(1);
                // adSkipCount grows when an ad was pending or when position 0 is not an audio ad
                // position.
                if (adPending || !isAudioAdPosition(0)) {
                    adSkipCount++;
                }
                File newFile = null;
                // Encrypted downloads are decrypted into a temporary file before playback.
                if ((trackPath).endsWith(StorageUtils.FileType.HGM.getFilesuffix())) {
                    String outputFile = trackPath + ".temp";
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    FileEncryptor fileEncryption = new FileEncryptor(getApplicationContext());
                    fileEncryption.decrypt(trackPath, fos);

                    newFile = new File(outputFile);
                    // decryptedInput stays open until the player reports it is prepared, and is
                    // closed in the listener below.
                    decryptedInput = new FileInputStream(outputFile);
                } else {
                    newFile = new File(trackPath);
                }
                AppUtils.logInfo("newFile", "Local Music File path:" + newFile);
                {
                    loader.sendState(2);
                    initMediaPlayer();
                    mediaPlayer.onPlaybackIdle();
                    mediaPlayer.setUrl(newFile.getAbsolutePath());
                    mediaPlayer.onAudioSessionChanged(3);
                    mediaPlayer.setReadyListener(new OnPrepareListener() {
                        @Override
                        public void onPrepared(Object object) {

                            // Sent only once preparation completes, so state 3 follows state 2
                            // asynchronously. Resume is skipped if the player is already playing.
                            loader.sendState(3);
                            AudioPlayer player = mediaPlayer;
                            if (player != null && !player.isPlaying()) {
                                try {
                                    mediaPlayer.resumeSafely();
                                } catch (Exception e) {
                                    AppUtils.logException(e);
                                }
                            }
                            try {
                                if (decryptedInput != null) {
                                    decryptedInput.close();
                                }
                            } catch (IOException e) {
                                AppUtils.logException(e);
                            }

                        }
                    });
                    startPreparing();
                }
                refreshMediaState();
            }
            return true;
        } catch (Exception e) {
            AppUtils.logException(e);
        } catch (Error e) {
            AppUtils.logError(e);

        }


        return false;
    }

    private void pushQueueToCast(final List<Track> queue) {
        // The queue is pushed only while a cast playback exists and is playing. Otherwise the call
        // does nothing.
        if (castPlayback != null && isCastingPlaying()) {
            castPlayback.loadQueue(queue);
        }
    }

    /**
     * Static, so it works through the application's shared cast context rather than this instance.
     * With no session or client nothing happens, and every failure is logged.
     */
    public static void stopCastPlayback() {
        try {
            CastSession session = CastContext.getSharedInstance(IxtaniaApplication.getContext()).e().d();

            if (session != null) {
                RemoteMediaClient client = session.p();
                if (client != null) {
                    try {
                        client.V();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Comma separated ids of up to 20 queue tracks, starting from the last one.
     */
    private String buildRecentTrackIds() {
        // The tracks are copied into a new list before reading. Example: ids 5, 7, 9 in queue
        // order give "9,7,5". At most 20 ids are joined, and an empty queue gives an empty string.
        ArrayList<Track> trackList = new ArrayList<Track>(getQueueTracks2());

        int limit = 20;
        String recentlyPlayedIds = "";
        for (int i = 0; i < trackList.size(); i++) {
            if (TextUtils.isEmpty(recentlyPlayedIds)) {
                recentlyPlayedIds = ""
                        + trackList.get(trackList.size() - i - 1).getId();
            } else {
                recentlyPlayedIds = recentlyPlayedIds
                        + ","
                        + trackList.get(trackList.size() - i - 1).getId();
            }
            if (i + 1 >= limit)
                break;
        }
        return recentlyPlayedIds;
    }

    /**
     * add similar songs to que
     */
    private void loadSimilarTracks() {
        // Similar tracks are added only for a non-empty queue in an active state, when lastTrack
        // is set and no more tracks are queued, and only in music mode with repeat off.
        if (queue == null || queue.size() == 0 || !isActiveState()) {
            AppUtils.logInfo("loadSimilarTrack",
                    "loadSimilarTrack ::::::::::: Not added");
            return;
        }
        if (lastTrack == null) {
            return;
        }

        if (hasMoreTracks()) {
            return;
        }
        if (playMode == PlayerMode.MUSIC && repeatMode == RepeatMode.OFF) {

            ArrayList<Track> songsList = new ArrayList<>();
            songsList.add(lastTrack);
            loadTracks(songsList, 0, new LoadCallback() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onLoaded() {
                    playTracks(songsList);
                    MainActivity mainActivity = HomeActivity.activeInstance;
                    if (mainActivity != null) {
                        PlayerBarFragment fragment = mainActivity.playerBarFragment;
                        if (fragment != null) {
                            fragment.refreshQueue();
                        }
                    }
                    loadNextTrack();
                    resetSimilarState();
                    // Clearing lastTrack makes later calls return early until it is set again. A
                    // cancelled load changes nothing.
                    lastTrack = null;
                    AppUtils.logInfo("loadSimilarTrack",
                            "loadSimilarTrack ::::::::::: Added");

                }
            });
        }


    }

    private void cancelCurrentLoader() {
        if (currentLoader != null) {
            // Only the two known loader types are cancelled; any other PlayerTask is just dropped.
            // All pending callbacks and messages on handler are removed as well.
            if (currentLoader instanceof MusicTrackLoaderTask) {
                ((MusicTrackLoaderTask) currentLoader).cancel();
            } else if (currentLoader instanceof LiveStreamLoader) {
                ((LiveStreamLoader) currentLoader).cancel();
            }
            handler.removeCallbacksAndMessages(null);
            currentLoader = null;
        }
    }
}
