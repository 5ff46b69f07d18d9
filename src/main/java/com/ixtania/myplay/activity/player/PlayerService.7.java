package com.ixtania.myplay.activity.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.CommunicationOperationListener;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MessageHelper;
import com.ixtania.myplay.activity.util.PlaybackBufferingListener;
import com.ixtania.myplay.activity.util.PlaybackCompletionListener;
import com.ixtania.myplay.activity.util.PlaybackErrorListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;

/**
 * Playback service that owns the play queue, player state, ad interruption and cast position, and
 * reports events to its listeners and to the player handler.
 */
public class PlayerService extends MusicService
        implements PlaybackBufferingListener, PlaybackCompletionListener, PlaybackErrorListener,
        MessageHelper.MessageCallback, CommunicationOperationListener, com.tritondigital.ads.b_2.a_2 {

    /**
     * These statics are shared across service instances and outlive any single one.
     */
    private static int retryCount;
    private static boolean adPending;
    public static Intent pendingIntent;
    static Bundle adBundle = null;
    public Discover discover;
    private LiveRadioTask liveRadioUpdater;
    private Context context;
    private DataManager mDataManager;
    private volatile PlayerState mPlayerState;
    private volatile Track currentTrack;
    private PlayerHandler playerHandler;
    private ProgressUpdater progressUpdater;
    private long fileSize;
    private PlayerService.CommandReceiver commandReceiver;
    private int bufferStartProgress;
    private ConnectivityReceiver connectivityReceiver;
    private long bufferStartTime;
    private long bufferEndTime;
    private MediaTrackDetails trackDetails;
    AppPreferences appSettings;
    private Object syncLock;
    private Object stateLock;
    private boolean widgetDisabled;
    public StreamCallback streamCallback;
    private boolean playerErrorOccurred;
    private Set<PlayerListener> mListeners;
    private volatile PlayerMode mPlayMode;
    private volatile RepeatMode repeatMode;
    private boolean isShuffled;
    private PlayQueue mQueue, mBackupQueue;
    private volatile boolean isStopping;
    private boolean bufferStartPending;
    private boolean bufferEndPending;
    private PlayerBarFragment playerBarFragment;
    private boolean adPlaying;
    private int adSkipCount;
    private AdItem adInfo;
    private Intent widgetIntent;
    private boolean isPlayingTrackCalled;
    private boolean adFinished;
    private ContentPingIxtania contentPing;
    private boolean pausedFromVideo;
    boolean castPending;
    com.google.android.gms.cast.framework.r castSession;
    int lastCastDuration;
    int lastCastPosition;
    private Track lastTrack;
    private PlayerMode pendingPlayMode;
    private List<Track> pendingQueue;
    private String pendingTitle;
    private String pendingArtist;
    private LyricsFetchThread lyricsThread;
    private HashMap<String, LyricsResult> lyricsCache;

    public class LyricsResult {
        public String text;
        public boolean isTextFile = false;
    }

    public interface StreamCallback {
        void onLyricsFailed(String errorMessage);

        void onLyricsLoaded(String streamUrl, LyricsResult result, long cuepoint);
    }

    public class TrackInfo {
        public String title;
        public long duration;

        public TrackInfo(Track origin) {
            title = origin.getTitle();
            duration = origin.getDuration();
        }
    }

    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails details);
    }

    public interface ErrorListener {
        void onAdEvent(int type, String message2);
    }

    public class LocalBinder extends Binder {
        PlayerService service;

        public PlayerService getService() {
            return service;
        }
    }

    public interface PlayerListener {
        void onPlayerError(PlayerError error);

        void onTrackLoaded(Track track);

        void onTrackPrepared(Track track);

        void onPlaybackStarted();

        void onAdCompleted();

        void onAdStarted(AdItem details);

        void onPlaybackStopped();

        void onTrackProgress(Track track, int position);

        void onTrackCompleted(Track mTrack);

        void onTrackStopped(Track track);
    }

    public enum PlayerError implements Serializable {
        NO_CONNECTIVITY(1),
        SERVER_ERROR(2),
        DATA_ERROR(3),
        TRACK_SKIPPED(4);

        private final int id;

        PlayerError(int id) {
            this.id = id;
        }

        /**
         * Unknown ids map to DATA_ERROR.
         */
        public static final PlayerError getErrorById(int errorId) {
            if (errorId == NO_CONNECTIVITY.getId()) {
                return NO_CONNECTIVITY;
            } else if (errorId == SERVER_ERROR.getId()) {
                return SERVER_ERROR;
            } else if (errorId == TRACK_SKIPPED.getId()) {
                return TRACK_SKIPPED;
            }
            return DATA_ERROR;
        }

        public int getId() {
            return id;
        }
    }

    public enum RepeatMode {OFF, ON, REAPLAY_SONG;}

    public enum PlayerState {
        IDLE,
        INTIALIZED,
        PREPARED,
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETED,
        COMPLETED_QUEUE
    }

    /**
     * Shuffle can be turned on only in MUSIC mode. Other modes can only turn it off. The queue is
     * then reapplied and listeners are told it changed.
     */
    public void toggleShuffle() {
        if (getPlayMode() == PlayerMode.MUSIC) {
            if (isShuffleEnabled()) {
                disableShuffle();
            } else {
                enableShuffle();
            }
        } else if (isShuffleEnabled()) {
            disableShuffle();
        }
        setTracks(mQueue.getTracks());
        notifyQueueChanged();
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Stops playback and ad state before the service stops itself. isStopping is set before the
     * track is stopped, and the ad and retry counters go back to zero.
     */
    public void clearQueueState() {
        Logger.info("PlayerService", "################# explicit stopping the service #################");
        cancelCurrentLoader();
        adPlaying = false;
        adInfo = null;
        isStopping = true;
        stopProgressUpdater();
        stopCurrentTrack();
        adSkipCount = 0;
        retryCount = 0;
        adPending = false;
        dismissNotification();
        // Preloading is cancelled only in MUSIC mode.
        if (mPlayMode == PlayerMode.MUSIC) {
            cancelPreload(true);
        }
        stopCastPlayback();
        updateWidget(true);
        stopSelf();
    }

    /**
     * Playback is possible only with both a pending queue and mode, or with a pending intent, and
     * only while an activity is visible.
     */
    public boolean isPlayable() {
        return ((pendingQueue != null && pendingPlayMode != null) || pendingIntent != null)
                && IxtaniaApplication.isActivityVisible();
    }

    public void playTrack(Track track) {
        if (track == null) {
            return;
        }
        currentTrack = track;
        // If the track is not in the queue, indexOf gives -1 and that is passed as the position.
        int index = mQueue.getTracks().indexOf(track);
        mQueue.setCurrentPosition(index);
        clearServiceIntent();
    }

    public void sendContentPing() {
        try {
            if (contentPing == null) {
                contentPing = appSettings.getContentPing();
            }
            // Track details are copied into the ping only while its album name is empty, so it is
            // filled once. It is then saved as JSON. A null current track throws here and the
            // exception is only logged.
            if (contentPing != null && TextUtils.isEmpty(contentPing.getAlbumName()) && currentTrack.details != null) {
                contentPing.setAlbumName(currentTrack.details.getAlbumName());
                contentPing.setArtistName(currentTrack.details.getArtistName());
                contentPing.setGenre(currentTrack.details.getGenre());
                contentPing.setLanguage(currentTrack.details.getLanguage());
                contentPing.setLabel(currentTrack.details.getLabel());
                String saveString = GsonProvider.getInstance().getGson(GsonProvider.gson).toJson(contentPing);
                appSettings.saveContentPing(saveString);
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    @Override
    public void onBufferingUpdate(Object source, int percent) {
        // The first update after bufferStartPending is armed only records the start time and
        // percent. The end is measured once, and only when buffering reaches 100 percent.
        if (bufferStartPending) {
            bufferStartPending = false;
            bufferStartTime = System.currentTimeMillis();
            bufferStartProgress = percent;
        } else if (percent == 100 && bufferEndPending) {
            bufferEndPending = false;
            long currentTimeMillis = System.currentTimeMillis();
            bufferEndTime = currentTimeMillis;
            long progressDelta = percent - bufferStartProgress;
            long startTime = bufferStartTime;
            if (startTime != 0L && currentTimeMillis != 0L) {
                // kilobits per second over the part of the file buffered since the start
                long bandwidth = (long) (fileSize * 8L * (progressDelta / 100.0F) / 1024.0F
                        / ((currentTimeMillis - startTime) / 1000.0F));
                Logger.debug("PlayerService", "BANDWIDTH = " + bandwidth);
                // A result that truncates to zero is stored as 271 rather than 0. A negative
                // result is not stored, so the previous bandwidth is kept.
                if (bandwidth == 0L) {
                    appSettings.setBandwidth(271L);
                } else if (bandwidth > 0L) {
                    appSettings.setBandwidth(bandwidth);
                }
            }
        }
        // The percent is always forwarded to the handler as message 2, whether or not a
        // measurement was taken.
        try {
            Message message = Message.obtain(playerHandler, 2);
            message.arg1 = percent;
            message.sendToTarget();
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    public Track getPreviousTrack() {
        stopCurrentTrack();
        isPlayingTrackCalled = false;
        return (currentTrack = mQueue.previous());
    }

    public boolean isShuffleEnabled() {
        return isShuffled;
    }

    public void playTrackAt(Track track, int position) {
        if (track == null) {
            return;
        }
        currentTrack = track;
        mQueue.setCurrentPosition(position);
        clearServiceIntent();
    }

    public void syncWidgetService() {
        try {
            Logger.log(" ::::::::::::::updatewidget:::::::::::::::::: " + widgetDisabled);
            // When the widget is disabled, only a widget service started earlier from here is
            // stopped.
            if (widgetDisabled) {
                if (widgetIntent != null) {
                    stopService(widgetIntent);
                }
            } else {
                widgetIntent = new Intent(getBaseContext(), PlayerUpdateWidgetService.class);
                startService(widgetIntent);
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    @Override
    public void onCompletion(Object source) {
        Logger.debug("DFP ::", "Interstitial :::::::: onClosed PlayerService : " + adPlaying);
        if (adPlaying) {
            adPlaying = false;
            adFinished = true;
            for (PlayerListener listener : mListeners) {
                try {
                    listener.onAdCompleted();
                } catch (Exception ex) {
                    Logger.printException(ex);
                }
            }
            PlayerBarFragment fragment = playerBarFragment;
            if (fragment != null && !fragment.isAdTrackingDone()) {
                com.tritondigital.ads.a_2.d(adBundle, "complete");
            }
            adInfo = null;
            adSkipCount = 0;
            // After an ad, deferred tracks or a deferred intent are played if there are any.
            // Otherwise the ad queue is closed and the interrupted track resumes.
            if (isPlayable()) {
                try {
                    Logger.debug("onCompletion", "onCompletion:::::::::::::::::: 0");
                    // Whether an intent was pending is read before playPendingTracks runs, so the
                    // follow-up below depends on the state at completion time.
                    boolean hadPendingIntent = pendingIntent != null;
                    playPendingTracks();
                    Logger.debug("onCompletion", "onCompletion:::::::::::::::::: Started Play");
                    if (hadPendingIntent) {
                        stopCurrentTrack();
                        sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                        syncWidgetService();
                    }
                } catch (Exception ex) {
                    Logger.debug("onCompletion", "onCompletion:::::::::::::::::: Exception");
                    Logger.printException(ex);
                } catch (Error err) {
                    Logger.debug("onCompletion", "onCompletion:::::::::::::::::: Error");
                    Logger.printError(err);
                }
            } else {
                Logger.debug("onCompletion", "onCompletion:::::::::::::::::: Not Play");
                onAdQueueFinished();
                resumeAfterAd();
            }
        } else {
            try {
                Logger.debug("onCompletion", "onCompletion:::::::::::::::::: Ads Not Playing");
                // Outside an ad, a "track_finished" broadcast is sent and the handler gets message
                // 5 with the track under "message_value". Any exception here is dropped.
                if (currentTrack != null) {
                    Track track = currentTrack.copy();
                    if (track != null) {
                        Message message = Message.obtain(playerHandler, 5);
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.setAction("track_finished");
                        context.sendBroadcast(intent);
                        bundle.putSerializable("message_value", track);
                        message.setData(bundle);
                        message.sendToTarget();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    public Track getNextTrack() {
        stopCurrentTrack();
        return (currentTrack = mQueue.next());
    }

    public void initPlayMode() {
        if (appSettings == null) {
            appSettings = AppPreferences.getInstance(getApplicationContext());
        }
        String mey = appSettings.getPlayMode();
        // An empty or unrecognised saved mode falls back to MUSIC.
        if (TextUtils.isEmpty(mey)) {
            mPlayMode = PlayerMode.MUSIC;
        } else {
            if (mey.equals(PlayerMode.LIVE_STATION_RADIO.toString())) {
                mPlayMode = PlayerMode.LIVE_STATION_RADIO;
            } else if (mey.equals(PlayerMode.DISCOVERY_MUSIC.toString())) {
                mPlayMode = PlayerMode.DISCOVERY_MUSIC;
            } else if (mey.equals(PlayerMode.TOP_ARTISTS_RADIO.toString())) {
                mPlayMode = PlayerMode.TOP_ARTISTS_RADIO;
            } else {
                mPlayMode = PlayerMode.MUSIC;
            }
        }
        Logger.debug("PlayerService", "Test :::::::::::::::::: mPlayMode setDefaultPlayMode = " + mPlayMode);
        mey = appSettings.getDiscoverJson();
        // The saved Discover object is restored only in discovery mode.
        if (!TextUtils.isEmpty(mey) && mPlayMode == PlayerMode.DISCOVERY_MUSIC) {
            discover = GsonProvider.getInstance().getGson(GsonProvider.gson).fromJson(mey, Discover.class);
        }

        if (mPlayMode == PlayerMode.TOP_ARTISTS_RADIO) {
            long id = appSettings.getTopArtistId();
            // A stored top artist id of 0 is treated as none, and the saved artist state is not
            // restored.
            if (id != 0) {
                PlayerBarFragment.setTopArtistId(id);
                PlayerBarFragment.setSavedPlayMode(appSettings.getTopArtistPlayMode());
            }
        }
    }

    @Override
    public boolean onError(Object source, int what, int extra) {
        Logger.log("onError :::::::::::::::::::::::::::: " + what + " :::: " + extra + " ::: " + isCastConnected());
        int position = getCurrentPosition();
        // Converts milliseconds to seconds for the error report. Zero and negative positions pass
        // through unchanged.
        if (position > 0) {
            position /= 1000;
        }
        // error -38 is ignored while casting
        if (isCastConnected() && what == -38) {
            return true;
        }
        // Marks the error before anything else, so getCurrentPosition and getDuration report 0
        // until the flag is cleared.
        playerErrorOccurred = true;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        // A failed ad is treated as finished. Listeners get onAdCompleted, the skip count grows
        // and track playback resumes, with no error report.
        if (adPlaying) {
            for (PlayerListener listener : mListeners) {
                try {
                    listener.onAdCompleted();
                } catch (Exception ex) {
                    Logger.printException(ex);
                }
            }
            adSkipCount++;
            resumeAfterAd();
            adPlaying = false;
            adInfo = null;
            return true;
        }
        // Without connectivity, a streamed track is reported with -1 codes. Offline tracks and
        // connected failures report the player's own code.
        if (currentTrack != null && !currentTrack.isOffline()) {
            if (!AppUtils.isNetworkAvailable()) {
                reportPlaybackError(-1, -1, position);
            } else {
                reportPlaybackError(0, what, position);
            }
        } else {
            reportPlaybackError(0, what, position);
        }
        // Without connectivity, a NO_CONNECTIVITY error goes to the handler as message 10 and the
        // error counts as handled.
        if (!AppUtils.isNetworkAvailable()) {
            try {
                Message message = Message.obtain(playerHandler, 10);
                Bundle bundle = new Bundle();
                bundle.putInt("message_error_value", PlayerError.NO_CONNECTIVITY.getId());
                message.setData(bundle);
                message.sendToTarget();
            } catch (Exception ex) {
            }
            return true;
        }
        // With connectivity, only codes 0, 1 and 100 count as handled and raise SERVER_ERROR. Any
        // other code returns false to the media player.
        if (what != 0 && what != 1 && what != 100) {
            return false;
        }
        try {
            Message message = Message.obtain(playerHandler, 10);
            Bundle bundle = new Bundle();
            bundle.putInt("message_error_value", PlayerError.SERVER_ERROR.getId());
            message.setData(bundle);
            message.sendToTarget();
        } catch (Exception ex) {
        }
        return true;
    }

    public AdItem getAdInfo() {
        return adInfo;
    }

    public boolean isCurrentVideo() {
        if (!AppUtils.isConnectedToNetwork(context))
            return false;
        if (getRemoteMediaClient() != null) {
            if (isRemotePlaying() || isRemotePaused()) {
                try {
                    // Reads the custom data of the cast media. A missing "itemId" or "isVideo" key
                    // throws, and the method then returns false. Only "1" means video.
                    JSONObject js1 = getRemoteMediaClient().h().Z().Z();
                    js1.get("itemId").toString();
                    String isVideo = js1.get("isVideo").toString();
                    return !TextUtils.isEmpty(isVideo) && isVideo.equals("1");
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    public void updateTrackDetails(MediaTrackDetails mTrackDetails) {
        if (getCurrentTrack() != null && getCurrentTrack().getId() == mTrackDetails.getId()) {
            // Existing details are never replaced. The image is copied only when the current track
            // has none, and the current track is then taken from the queue.
            if (getCurrentTrack().details == null) {
                getCurrentTrack().details = mTrackDetails;
            }
            if (!TextUtils.isEmpty(mTrackDetails.getImageUrl()) && TextUtils.isEmpty(getCurrentTrack().getImageUrl())) {
                if (mQueue.getCurrentTrack() != null)
                    mQueue.getCurrentTrack().setImageUrl(mTrackDetails.getImageUrl());
                currentTrack = mQueue.getCurrentTrack();
            }
        }
    }

    @TargetApi(9)
    public int getAudioSessionId() {
        // Returns 0 below API 9 or when the player cannot give a session id.
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                return mediaPlayer.getAudioSessionId();
            } catch (Exception ex) {
                Logger.error("PlayerService:2044", ex.toString());
            }
            return 0;
        } else {
            return 0;
        }
    }

    public void updatePodcastDetails(Podcast podcasts) {
        // The podcast image is applied only to the matching current track, and only when that
        // track has no image yet.
        if (getCurrentTrack() != null && getCurrentTrack().getId() == podcasts.getId()
                && !TextUtils.isEmpty(podcasts.getImageUrl()) && TextUtils.isEmpty(getCurrentTrack().getImageUrl())) {
            if (mQueue.getCurrentTrack() != null)
                mQueue.getCurrentTrack().setImageUrl(podcasts.getImageUrl());
            currentTrack = mQueue.getCurrentTrack();
        }
    }

    public void setPendingTitles(String pendingTitle, String pendingArtist) {
        this.pendingTitle = pendingTitle;
        this.pendingArtist = pendingArtist;
    }

    public int getCurrentPosition() {
        if (isCastingPlaying()) {
            try {
                long castPosition = getRemoteMediaClient().g();
                // The cast position is used only while it is below the remote duration. Otherwise
                // this falls through to the local player. Only positive positions are remembered
                // for later.
                if (castPosition < getRemoteMediaClient().p()) {
                    if (castPosition > 0)
                        lastCastPosition = (int) castPosition;
                    return (int) castPosition;
                }
            } catch (Exception ex) {
                return 0;
            }
        } else {
            // When cast is connected but not playing and not pending, the last known cast position
            // is returned instead of the local player's.
            if (isCastConnected() && !castPending) {
                return lastCastPosition > 0 ? lastCastPosition : 0;
            }
        }
        if (mediaPlayer == null) {
            return 0;
        }

        if (playerErrorOccurred) {
            return 0;
        }
        try {
            // The local position is clamped so it never exceeds the duration.
            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                return mediaPlayer.getCurrentPosition();
            } else
                return mediaPlayer.getDuration();
        } catch (Exception e) {
            Logger.printException(e);
        } catch (Error e) {
            Logger.printError(e);
        }
        return 0;
    }

    public void loadTrackAd() {
        if (currentTrack == null) {
            return;
        }
        // The ad lookup runs only in these modes or for song content.
        if ((getPlayMode() == PlayerMode.MUSIC ||
                getPlayMode() == PlayerMode.DISCOVERY_MUSIC
                || getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || currentTrack.isSongContent())) {
            // Content type "110" is fetched with the podcast track type. All others use the song
            // type.
            if (currentTrack.getContentType() != null && currentTrack.getContentType().equalsIgnoreCase("" + 110)) {
                mDataManager.fetchCachedItemsAsync(this, ("" + currentTrack.getId()), PlayerBarFragment.PODCAST_TRACK_TYPE, this);
            } else {
                mDataManager.fetchCachedItemsAsync(this, ("" + currentTrack.getId()), PlayerBarFragment.SONG_TYPE, this);
            }
        }
    }

    /**
     * While an ad plays, the request is stored to run after the ad and a toast is shown. Otherwise
     * the saved fields are cleared. Returns true when the request was deferred.
     */
    public boolean setPendingTracks(List<Track> mTracks, PlayerMode mPlayerMode) {
        if (isAdPlaying()) {
            clearServiceIntent();
            pendingPlayMode = mPlayerMode;
            pendingQueue = mTracks;
            AppUtils.makeToast(getApplicationContext(),
                    getApplicationContext().getString(com.ixtania.myplay.activimd.R.string.txt_playing_advertisement),
                    Toast.LENGTH_SHORT).show();
        } else {
            clearSavedFields();
        }
        return isAdPlaying();
    }

    public Track getCurrentTrack() {
        // A null current track is filled from the queue. A non-null track is forced to null when
        // the queue is empty, even if it was set before.
        if (currentTrack == null && mQueue != null) {
            currentTrack = mQueue.getCurrentTrack();
        } else if (mQueue != null && mQueue.size() == 0) {
            currentTrack = null;
            return null;
        }
        return currentTrack;
    }

    public void loadLyrics(StreamCallback callback, long cuepoint) {
        if (lyricsCache == null) {
            lyricsCache = new HashMap<>();
        }
        try {
            // Any earlier lyrics fetch is interrupted before a new callback replaces the old one.
            Thread thread = this.lyricsThread;
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
        this.streamCallback = callback;
        if (currentTrack != null && currentTrack.details != null
                && !TextUtils.isEmpty(currentTrack.details.getLyricsUrl())) {
            String lyricsUrl = currentTrack.details.getLyricsUrl();
            LyricsResult result = lyricsCache.get(lyricsUrl);
            // A cached entry is used only if its text is non-empty. The callback is then cleared
            // so it fires once.
            if (result != null && !TextUtils.isEmpty(result.text)) {
                StreamCallback cachedCallback = this.streamCallback;
                if (cachedCallback != null) {
                    cachedCallback.onLyricsLoaded(lyricsUrl, result, cuepoint);
                    this.streamCallback = null;
                    return;
                }
            }
            (this.lyricsThread = new LyricsFetchThread(callback, lyricsUrl, currentTrack.getId())).start();
        } else {
            // A track without a lyrics URL reports failure with a null message.
            this.streamCallback.onLyricsFailed(null);
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        checkCastQueue();
        // Turning repeat off starts a similar-tracks fetch so playback can continue past the queue
        // end.
        if (this.repeatMode == RepeatMode.OFF) {
            loadSimilarTracks2();
        }
    }

    public int getCurrentPosition2() {
        return mQueue.getCurrentPosition();
    }

    public void setPausedFromVideo(boolean pausedFromVideo) {
        Logger.log("setPausedFromVideo ::::::::::::::::::::::: " + pausedFromVideo);
        this.pausedFromVideo = pausedFromVideo;
        // Leaving video playback resumes an ad that was interrupted.
        if (!pausedFromVideo && adPlaying) {
            resumeAd();
        }
    }

    public int getPlayingPosition() {
        // Returns -1 unless the player is playing or paused.
        return mQueue != null && (isPlaying() || isPaused())
                ? mQueue.getCurrentPosition() : -1;
    }

    public void loadSimilarTracks2() {
        // No similar tracks are fetched for live radio, an empty queue, or when autoplay is not
        // allowed.
        if (isLiveRadio() || (mQueue == null || mQueue.size() == 0) || !isAutoPlayAllowed()) {
            Logger.debug("loadSimilarTrack", "loadSimilarTrack ::::::::::: Not loaded 0");
            return;
        }
        lastTrack = null;
        if (appSettings.isAutoPlayEnabled()
                && !appSettings.isOfflineMode()
                && getPlayMode() == PlayerMode.MUSIC
                && currentTrack != null
                && !currentTrack.isLocalFile()
                ) {
            if (mDataManager != null) {
                Track mTrack = getCurrentTrack();
                mTrack.getId();
                if (mTrack != null) {
                    mDataManager.fetchSimilarTracks(mTrack, String.valueOf(1),
                            String.valueOf(1), getQueueType(), this);
                }
            }
            Logger.debug("loadSimilarTrack", "loadSimilarTrack ::::::::::: Start Loading");
        } else {
            Logger.debug("loadSimilarTrack", "loadSimilarTrack ::::::::::: Not loaded 1");
        }
    }

    public void setPlayerBarFragment(PlayerBarFragment fragment) {
        playerBarFragment = fragment;
    }

    public int getDuration() {
        if (isCastingPlaying()) {
            try {
                int duration;
                if ((int) getRemoteMediaClient().p() > 0) {
                    duration = (int) getRemoteMediaClient().p();
                } else {
                    duration = 0;
                }
                if (duration > 0 && isCastConnected()) {
                    lastCastDuration = duration;
                }
                return duration;
            } catch (Exception ex) {
                return 0;
            }
        }
        // When cast is connected but idle, the last positive cast duration is kept so the UI does
        // not drop to the local player's value.
        if (isCastConnected() && !castPending) {
            return lastCastDuration > 0 ? lastCastDuration : 0;
        }
        if (mediaPlayer == null) {
            return 0;
        }
        if (playerErrorOccurred) {
            return 0;
        }
        int duration = 0;
        try {
            // A duration of -1 from the player is reported as 0.
            if (mediaPlayer.getDuration() != -1) {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception | Error e) {
        }
        return duration;
    }

    public boolean isCastingPlaying() {
        return isCastConnected() && isRemotePlaying();
    }

    public void setQueue(PlayQueue queue) {
        mQueue = queue;
        mBackupQueue = null;
        // An empty queue clears the saved play mode to "", which initPlayMode reads back as MUSIC.
        // It also resets the state to IDLE.
        if (queue.size() == 0) {
            appSettings.setPlayMode("");
            mPlayerState = PlayerState.IDLE;
            dismissNotification();
            clearPlayer();
        }
    }
}
