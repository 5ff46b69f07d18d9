/*
 * Runs the app's audio playback as an Android service. It owns the PlayQueue and the player state,
 * resolves each track's stream URL on BackgroundExecutor threads, and plays it on the local
 * ExoMediaPlayer or on a Google Cast session. Loader tasks (MusicTrackLoaderTask for on-demand
 * tracks, LiveStreamLoader for live stations) post numbered state messages to an
 * IncomingMessageHandler, which renumbers them for PlayerHandler; PlayerHandler then changes
 * playerState, moves through the queue and notifies the PlayerListener set. Audio ads are slotted
 * between tracks by a skip counter and configured positions, and the next track waits until the ad
 * completes. Live radio polls now-playing details, while ProgressUpdater and progressRunnable
 * record listened seconds for the pings that reportPlayback sends when a track stops; onCreate
 * sets up the static reference, handlers, receivers and restored queue that the rest reads.
 */
package com.ixtania.myplay.activity.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.network.request.LiveRequest;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.network.request.TrackRequest;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.stubs.BaseAd;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ApsalarEvents;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.OnPrepareListener;
import com.ixtania.myplay.activity.util.LanguageConfig.PlaybackMode;
import com.ixtania.myplay.activity.util.PlaybackTracker;
import com.ixtania.myplay.activity.util.PlayerAlarmReceiver;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.StorageUtils;
import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.cast.ChromeCastPlayback;
import com.ixtania.myplay.activity.util.EventTracker;
import com.ixtania.myplay.xender_encryption.FileEncryptor;
import com.tritondigital.ads.Ad;
import com.tritondigital.ads.AdLoader;
import com.tritondigital.ads.AdRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player Service manages playback of items.<br/>
 * The service can be called from any screen.
 * <p>
 * Music service that loads tracks and live streams on background tasks, drives local or cast
 * playback, and listens for countdown, connectivity and reset broadcasts.
 * <p>
 * Playback service that owns the play queue, player state, ad interruption and cast position, and
 * reports events to its listeners and to the player handler.
 * <p>
 * Manages playback of a single or a sequence of tracks.
 * <p>
 * Core service that controls playback.
 */
public class PlayerService extends MusicService
        implements MediaControlListener, PlayerCallback, MessageCallback,
        CastPlaybackCallback, ResponseListener,
        AdLoader.AdLoaderListener {

    /**
     * Receives the result of loadLyrics. A cached result is delivered at once on the caller's
     * thread. A fetched one comes from LyricsFetchThread through mainHandler, so it arrives on the
     * main thread, and only while the same track is still current.
     */
    public interface StreamCallback {
        void onLyricsFailed(String link);

        /**
         * The long is the cue point given to loadLyrics when the result came from streamCache, and
         * the track id when LyricsFetchThread fetched it.
         */
        void onLyricsLoaded(String link, LyricsResult result, long time);
    }

    /**
     * Entry of channelCache, filled by cacheTrack and read by getCachedTrack. The title field
     * carries the track's media handle and duration the time in milliseconds at which that handle
     * was fetched. A later load compares that time with the handle's TTL to tell whether it is
     * still fresh.
     */
    public class TrackInfo {
        public String title;
        public long duration;

        public TrackInfo(Track track) {
            title = track.getMediaHandle();
            duration = track.getHandleFetchTime();
        }
    }

    /**
     * Registered in onCreate for the rew_15_sec action; each broadcast moves playback 15 seconds
     * back through seekBackward.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppLogger.logInfo("onReceive", "onReceive");
            seekBackward();
        }
    }

    /**
     * Registered in onCreate for the for_15_sec action; each broadcast moves playback 15 seconds
     * forward through seekForward.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppLogger.logInfo("onReceive", "onReceive");
            seekForward();
        }
    }

    /**
     * Registered in onCreate for the play_fav_clicked action. It pauses through pausePlayback2,
     * which does nothing unless the player is PLAYING.
     */
    private class FavoriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppLogger.logInfo("onReceive", "onReceive");
            pausePlayback2();
        }
    }

    /**
     * Registered in onCreate under the connectivityReceiver field. It stops everything first
     * (clearQueueState ends with stopSelf). Then, in the same call, it clears every saved-queue,
     * resume and player-visibility flag kept in AppPreferences.
     */
    private class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            clearQueueState();

            appSettings.setPlayQueueSaved(false);
            appSettings.setPlayQueueLoaded(false);
            appSettings.setPlayQueueRestored(false);
            appSettings.setRadioQueueSaved(false);
            appSettings.setDiscoveryQueueSaved(false);
            appSettings.setResumePending(false);
            appSettings.setMiniPlayerVisible(false);
            appSettings.setPlayerExpanded(false);
            appSettings.setRestoreQueue(false);
            appSettings.setResumeOnStart(false);

        }
    }

    /**
     * Told about the current live station song by LiveRadioTask.onProgressUpdate on the main
     * thread. It gets the latest details while the player is PLAYING, and null otherwise. Only one
     * listener is held, set by setLiveStationListener.
     */
    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails details);
    }

    /**
     * Called once per ProgressUpdater tick while a track plays, with the played percentage and the
     * formatted position followed by " / ". The listeners are kept in errorListeners and added or
     * removed with addErrorListener and removeErrorListener.
     */
    public interface ErrorListener {
        void onAdEvent(int what, String message);
    }

    /**
     * Handles the count_down_finished broadcast registered in onCreate. It holds the service
     * through a WeakReference, so the registered receiver does not keep the service object
     * reachable, and it does nothing once that reference is cleared.
     */
    private static final class CountDownReceiver extends BroadcastReceiver {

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
            // A playing or paused player is paused and the change is broadcast. A player that is
            // still preparing cannot pause yet, so countDownFinished is set instead, and
            // PlayerHandler pauses the track when its prepared message arrives (case 3).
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
        /**
         * cancelled is set by markCancelled (ChromecastLoader.cancelPreload) and by cancel;
         * stopped is set only by cancel. run checks both before each of its two network fetches. A
         * newer prefetch can therefore stop an older one between the two tracks, but not in the
         * middle of a request.
         */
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

            // Only neighbours that need a network URL are fetched. Nothing is fetched in offline
            // mode, and local or cached tracks are skipped because they play from files.
            if (queue.hasNext() && !appSettings.isOfflineMode()) {
                Track next = queue.getNextTrack();
                if (next != null && !next.isLocal() && !next.isCached()) {
                    try {
                        // prefetchMediaUrl writes the resolved handle onto this queue Track object
                        // and stores it in channelCache, so the later load finds it. A failure
                        // here returns at once and also drops the previous-track fetch.
                        prefetchMediaUrl(next);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                        return;
                    }
                }
            }
            // The flags are read again because the first fetch may have taken long enough for
            // loadNextTrack to start a newer PrefetchTask.
            if (!cancelled && !stopped && queue.hasPrevious() && !appSettings.isOfflineMode()) {
                Track previous = queue.getPreviousTrack();
                if (previous != null && !previous.isLocal() && !previous.isCached()) {
                    try {
                        prefetchMediaUrl(previous);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Loader for live stations, run on BackgroundExecutor by startLoadingTrack. It sends state 1
     * (initialised) and then 2, and hands the track's media handle to playRadioUrl. State 5
     * reports a cancel, and a missing handle gives DATA_ERROR. IncomingMessageHandler has no case
     * for 2, so that state ends there.
     */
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
            // Records this loader as the live one being run.
            currentLiveLoader = this;
            sendState(1);
            if (Thread.currentThread().isInterrupted() || cancelled) {
                sendState(5);
                return;
            }
            sendState(2);
            if (!Thread.currentThread().isInterrupted() && !cancelled) {

                // The station stream URL is the track's media handle itself; no API request is
                // made for a live station here.
                if (!TextUtils.isEmpty(track.getMediaHandle())) {

                    AppLogger.logDebug("PlayerService", "Playing Live Radio URL: " + track.getMediaHandle());
                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        sendState(5);
                        return;
                    }
                    playRadioUrl(this, track.getMediaHandle());
                } else {
                    AppLogger.logDebug("PlayerService", "No loading uri for media item: " + track.getId());
                    sendError(PlayerError.DATA_ERROR);

                }

            } else {
                sendState(5);
            }
        }


    }

    /**
     * Interface for notifying listeners of player events. Every event has an empty default, so a
     * listener implements only the events it needs.
     */
    public interface PlayerListener {
        /**
         * Sent by PlayerHandler on a playback error (message 10), and with TRACK_SKIPPED when a
         * skip finds no next or previous track.
         */
        default void onError2(PlayerError error) {
        }

        /**
         * Sent by notifyTrackStarted after a track is prepared, and again when a finished
         * count-down paused that track.
         */
        default void onTrackStarted(Track track) {
        }

        /**
         * Sent by notifyTrackChanged, and by PlayerHandler when a load is cancelled, a track
         * completes or a skip message arrives.
         */
        default void onTrackChanged(Track track) {
        }

        /**
         * Sent when an interstitial takes the ad slot before a track (MusicTrackLoaderTask and
         * prepareTrack).
         */
        default void onAdStarted() {
        }

        /**
         * Sent when an ad ends, through notifyPlaybackEnded or a cancelled ad load; the track's
         * own playback then resumes.
         */
        default void onPlaybackStarted() {
        }

        /**
         * Sent by PlayerHandler when a prepared message arrives while an ad plays, with the AdItem
         * being played.
         */
        default void onAdBreak(AdItem adInfo) {
        }

        /**
         * Sent when the queue completes (message 6) and no next track remains.
         */
        default void onPlaybackStopped() {
        }

        /**
         * Carries the buffering percentage from onBufferingUpdate through PlayerHandler message 2;
         * the track argument is null there.
         */
        default void onTrackProgress(Track track, int progress) {
        }

        default void onTrackCompleted(Track track) {
        }

        /**
         * Sent by PlayerHandler when a track is prepared, and by notifyTrackPrepared.
         */
        default void onTrackPrepared(Track track) {
        }

        default void onTrackRemoved(Track track) {
        }

        default void onStateChanged(PlayerService.PlayerState state) {
        }

        default void onTrackAdded(Track currentTrack) {
        }

        default void onPlayerEvent(PlayerService.PlayerError event) {
        }

        default void onStartLoadingTrack(Track track) {
        }

        /**
         * Sent by notifyTrackStarted together with onTrackStarted.
         */
        default void onStartPlayingTrack(Track track) {
        }

        default void onBufferingStart() {
        }

        default void onBufferingEnd() {
        }

        default void onPlayerStopped() {
        }

        default void onQueueUpdated() {
        }

        default void onQueueCompleted() {
        }

        default void onTrackLoadingError(Track track, int errorCode) {
        }

        default void onFinishPlayingTrack(Track track) {
        }

        default void onTrackSwitched(Track track) {
        }

        default void onPlayerError(PlayerError error) {
        }

        default void onTrackLoaded(Track track) {
        }

        /**
         * Sent when an ad completes (onCompletion) or fails (onError).
         */
        default void onAdCompleted() {
        }

        default void onAdStarted(AdItem details) {
        }

        /**
         * Sent by stopCurrentTrack with the track that was current, which may be null.
         */
        default void onTrackStopped(Track track) {
        }
    }

    /**
     * ON replays the queue from its first track when it ends (PlayerHandler message 6).
     * REAPLAY_SONG plays the same track again when it completes (message 5). cycleRepeatMode steps
     * ON to OFF to REAPLAY_SONG and back to ON.
     */
    public enum RepeatMode {
        OFF, ON, REAPLAY_SONG
    }

    /**
     * Set by PlayerHandler, playCurrent, pausePlayback2 and stopCurrentTrack. isPlayingOrPaused
     * counts PLAYING, PAUSED and COMPLETED_QUEUE; isPreparing counts INTIALIZED and PREPARED.
     */
    public enum PlayerState {
        IDLE, INTIALIZED, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, COMPLETED_QUEUE
    }

    public class LocalBinder extends Binder {
        PlayerService service;

        /**
         * Gets the service.
         *
         * @return the service
         */
        public PlayerService getService() {
            return service;
        }
    }

    /**
     * Its ids travel in the "message_error_value" bundle entry of PlayerHandler message 10.
     */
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
         * Maps an id back to its constant. An id that matches none, such as 0 when a message
         * carries no error entry, gives DATA_ERROR. For example 2 gives SERVER_ERROR and 9 gives
         * DATA_ERROR.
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

    private class PauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logInfo("onReceive", "onReceive");
            PlayerService.this.pausePlayback2();
        }
    }

    /**
     * Registered in onCreate for AudioManager.ACTION_AUDIO_BECOMING_NOISY, which Android sends
     * when audio is about to move to the device speaker.
     */
    private class NoisyAudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // The state check reads the static MusicService.playerService rather than the
                // enclosing instance. While the cast device plays, the phone's own output is not
                // in use, so playback is left running.
                PlayerService service = MusicService.playerService;
                if (service != null && service.isPlayingOrPaused()) {
                    boolean isCastingPlaying = MusicService.playerService.isCastPlaying();
                    if (!isCastingPlaying) {
                        AppLogger.logInfo("ACTION_AUDIO_BECOMING_NOISY", "ACTION_AUDIO_BECOMING_NOISY:: Player Pause");
                        pausePlayback2();
                        sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else {
                        AppLogger.logInfo("ACTION_AUDIO_BECOMING_NOISY", "ACTION_AUDIO_BECOMING_NOISY:: Player Not Pause because Cast Playing");
                    }
                }
            }

        }

    }

    /**
     * Lyrics handed to StreamCallback. isTextFile is true when the lyrics path contains ".txt",
     * and text holds the cleaned response.
     */
    public class LyricsResult
    {
        public boolean isTextFile = false;
        public String  text;
    }

     /**
      * Downloads the lyrics of a track, caches them and hands them to the
      * stream callback on the main thread if that track is still playing.
      */
     class LyricsFetchThread extends Thread
     {
         /**
          * Id of the track the lyrics were requested for. Results are handed on only while
          * currentTrack still has this id, so the lyrics of a skipped track do not reach the
          * screen.
          */
         private long   trackId;
         private String lyricsUrl;

         /**
          * The streamCallback parameter is not stored. The thread reads the service's
          * streamCallback field, which loadLyrics sets before starting it.
          */
         public LyricsFetchThread(StreamCallback streamCallback, String lyricsUrl, long id)
         {
             this.lyricsUrl = lyricsUrl;
             this.trackId = id;
         }

         @Override
         public void run()
         {
             super.run();

             try
             {
                 Log.i("Lyrcs Fragment", "lrcPath :" + lyricsUrl);

                 // A new client with 60-second connect and read timeouts is built for each fetch.
                 final OkHttpClient httpClient = new OkHttpClient.Builder()
                         .connectTimeout(60000, TimeUnit.MILLISECONDS)
                         .readTimeout(60000, TimeUnit.MILLISECONDS)
                         .build();;

                 final Request request = new Request
                         .Builder()
                         .url(lyricsUrl)
                         .build();
                 try {
                     long startTime = System.currentTimeMillis();
                     // FirebasePerfOkHttpClient.execute runs the call synchronously on this thread
                     // and records it for Firebase Performance.
                     Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
                     long timeTaken = System.currentTimeMillis()-startTime;
                     // The status code and the elapsed milliseconds go to analytics before the
                     // body is read.
                     AnalyticsTracker.trackApiResponse(lyricsUrl, response.code(),  timeTaken,"",false);
                     String responseStr = response.body().string();
                     Log.i("CallApiExecute", "CallApiExecute Response got");
            // An empty body counts as a failure (the else branch below), and so does an
            // IOException (the catch).
            if (!TextUtils.isEmpty(responseStr))
            {
                // Cleaning: the ellipsis character and the Unicode replacement character U+FFFD
                // both become three dots.
                String responseToParse = responseStr.replaceAll("…", "...").replaceAll("\ufffd", "...");

                // The cache key and the ".txt" test use the lyrics path of the track that is
                // current when the response arrives.
                final String streamKey = currentTrack.details.getLyricsPath();

                final LyricsResult lyricsResult = new LyricsResult();
                lyricsResult.isTextFile = streamKey.contains(".txt");

                if (lyricsResult.isTextFile)
                {
                    // Text files are normalised: carriage returns are removed and blank lines
                    // collapsed. Each replaceAll pass halves runs of newlines, so the two passes
                    // turn up to four newlines into one: "a\n\n\n\nb" becomes "a\n\nb" and then
                    // "a\nb".
                    responseToParse = responseToParse.replaceAll("\r", "");
                    responseToParse = responseToParse.replaceAll("\n\n", "\n");
                    responseToParse = responseToParse.replaceAll("\n\n", "\n");
                    responseToParse = responseToParse.trim();
                }

                lyricsResult.text = responseToParse;
                // The result is cached even when it is not delivered below, so a later loadLyrics
                // for the same path is answered from streamCache.
                streamCache.put(streamKey, lyricsResult);

                // loadLyrics interrupts the previous thread when it starts a new fetch. An
                // interrupted thread therefore leaves the callback to the newer fetch.
                if (isInterrupted())
                {
                    AppLogger.logInfo("PlayerService", "Player Service::::: Song Interupted");
                }
                else if (streamCallback != null)
                {
                    // The track is checked here and again inside the posted Runnable, because the
                    // current track can change while the post waits for the main thread.
                    if ((currentTrack == null) || (trackId != currentTrack.getId()))
                    {
                        AppLogger.logInfo("PlayerService", "Player Service::::: Song Changed");
                    }
                    else
                    {
                    AppLogger.logInfo("PlayerService", "Player Service::::: Song Running");
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (currentTrack != null && trackId == currentTrack.getId())
                            {
                                AppLogger.logInfo("PlayerService", "Player Service::::: Song Running1");
                                try
                                {
                                    streamCallback.onLyricsLoaded(lyricsUrl, lyricsResult, trackId);
                                    // Clearing the field means the callback receives only one
                                    // result.
                                    streamCallback = null;
                                }
                                catch (Exception ex)
                                {
                                    AppLogger.logException(ex);
                                }
                            }
                            else
                            {
                                AppLogger.logInfo("PlayerService", "Player Service::::: Song Changed1");
                            }
                        }
                    });
                    }
                }
            }
            else if ((streamCallback != null))
            {
                // An empty response reports onLyricsFailed under the same current-track checks.
                if ((currentTrack == null) || (trackId != currentTrack.getId()))
                {
                    AppLogger.logInfo("PlayerService", "Player Service::::: Song Fail Changed");
                }
                else
                {
                AppLogger.logInfo("PlayerService", "Player Service::::: Song Running");
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (currentTrack != null && trackId == currentTrack.getId())
                        {
                            AppLogger.logInfo("PlayerService", "Player Service::::: Song Running1");

                            try
                            {
                                streamCallback.onLyricsFailed(lyricsUrl);
                                streamCallback = null;
                            }
                            catch (Exception ex)
                            {
                                AppLogger.logException(ex);
                            }
                        }
                        else
                        {
                            AppLogger.logInfo("PlayerService", "Player Service::::: Song Fail Changed1");
                        }
                    }
                });
                }
            }


                 } catch (IOException e) {
                     Log.i("CallApiExecute", "Exception Message:"+e.getMessage());
                     AppLogger.logException(e);
                     // A fetch that a newer one interrupted reports nothing, as on success: its
                     // failure would reach, and clear, the newer fetch's callback.
                     if (isInterrupted()) {
                         return;
                     }
                     //No Internet or other Problem
                     if ((streamCallback != null)) {
                         if ((currentTrack == null) || (trackId != currentTrack.getId())) {
                             AppLogger.logInfo("PlayerService", "Player Service::::: Song Fail Changed");
                         }
                         else {
                             AppLogger.logInfo("PlayerService", "Player Service::::: Song Running");
                         mainHandler.post(new Runnable()
                         {
                             @Override
                             public void run()
                             {
                                 if (currentTrack != null && trackId == currentTrack.getId())
                                 {
                                     AppLogger.logInfo("PlayerService", "Player Service::::: Song Running1");

                                     try
                                     {
                                         streamCallback.onLyricsFailed(lyricsUrl);
                                         streamCallback = null;
                                     }
                                     catch (Exception ex)
                                     {
                                         AppLogger.logException(ex);
                                     }
                                 }
                                 else
                                 {
                                     AppLogger.logInfo("PlayerService", "Player Service::::: Song Fail Changed1");
                                 }
                             }
                         });
                         }
                     }
                 }

             }
             catch (Exception ex)
             {
                  // Reached by failures outside the request, for example the
                  // IllegalArgumentException that OkHttp's Request.Builder.url throws for a
                  // malformed URL. These are only logged, and no callback is called.
                  AppLogger.logException(ex);
              }
         }
     }

    /**
     * Polls the now-playing details of currentChannel while live radio plays. doInBackground
     * fetches them about every ten seconds on BackgroundExecutor, and onProgressUpdate hands them
     * to liveListener on the main thread. Each time the song id changes, the previous song is
     * logged as played. lastDetails holds the latest fetch result (null after a failure);
     * pendingDetails holds the song last shown while playing, which is what gets logged.
     */
    private class LiveRadioTask implements Runnable {

        private LiveStationDetails lastDetails;
        private LiveStationDetails pendingDetails;
        private WeakReference<PlayerService> serviceRef = null;
        private boolean cancelled = false;
        private Track track;

        /**
         * Creating the task already opens a play session: prepareSession sets a session id and
         * stores a first ping for the channel.
         */
        public LiveRadioTask(PlayerService service, Track channelTrack) {
            serviceRef = new WeakReference<PlayerService>(service);
            this.track = channelTrack;
            prepareSession(service);
        }

        private boolean isCancelled() {
            return cancelled;
        }

        /**
         * Logs a finished live song. It sends an analytics event with duration 0, stream stats, a
         * cast content-play record when casting, an analytics bundle and a stream start event, and
         * queues a content ping through dataManager.addEvent. updatePosition is passed to the cast
         * record only. The session id is cleared at the end, also when track is null.
         */
        private void logPlayedRadio(PlayerService service, LiveStationDetails details, boolean updatePosition) {

            if (track != null) {
                resetPlayback();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AnalyticsKey.Title.toString(), track.getTitle());
                params.put(AnalyticsKey.Duration.toString(), String.valueOf(0));
                params.put(AnalyticsKey.Type.toString(), AnalyticsKey.LiveRadio.toString());
                AnalyticsTracker.logEvent(AnalyticsEventName.SongPlayed.toString(), params);
                AppLogger.logInfoFlag("GA Event posted.", false);
                // The mode is CAST while a cast media client exists; it decides whether the cast
                // content-play record is sent.
                PlaybackMode playbackMode = (isCastSessionActive() ? PlaybackMode.CAST : PlaybackMode.STREAM);
                AppLogger.logInfo("PlayerService", "track id:" + details.getTrackId() + " id:" + track.getId() + " " + playbackMode);

                ContentPingIxtania item = new ContentPingIxtania();
                item.setTrackId("" + details.getTrackId());
                item.setTrackName("" + details.getTrackName());
                item.setAlbumName("" + details.getAlbumName());
                item.setContentType("radio");
                item.setStreamType("stream");
                item.setSource(track.getSource());
                logStreamStats(false, false, track.getSource(), "", track.getSourceTrack());
                try {
                    if (details.getContentId() != 0L) {
                        item.setContentId("" + details.getContentId());
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                if (playbackMode == PlaybackMode.CAST) {
                    HashMap<String, String> customParams = new HashMap<>();
                    // The cast record describes the service's currentChannel through
                    // MusicService.playerService, not this task's track.
                    customParams.put("channel_index", String.valueOf(MusicService.playerService.currentChannel.getId()));
                    customParams.put("channel_name", MusicService.playerService.currentChannel.getTitle());
                    customParams.put("source", MusicService.playerService.currentChannel.getSource());
                    ContentTracker.addCommonParams(service.getApplicationContext(), customParams);

                    customParams.put("cast_device", "chromecast");
                    ContentTracker.trackContentPlay(details.getTrackId(), ContentType.track, String.valueOf(0), customParams, 0L,
                            updatePosition);
                }

                Bundle params2 = new Bundle();
                params2.putString("stream_type", "online");
                params2.putString("content_type", "song");
                params2.putString("subscription_type", appSettings.getSubscriptionType());
                params2.putString("app_version", DataManager.getAppVersionName(PlayerService.this.context));
                params2.putString("content_id", String.valueOf(details.getTrackId()));
                // The key is "source1" ("source" + 1).
                params2.putString("source" + 1, "radio_live");
                // A play from the recently played radio list keeps its own section as source; any
                // other play gets "radio_live" as the fallback source.
                if (track.getSourceSection() != null && track.getSourceSection().contains("Recently_played_radio_live")) {
                    AnalyticsHelper2.addSourceParams(params2, track.getSourceSection(), null);
                } else {
                    AnalyticsHelper2.addSourceParams(params2, track.getSourceSection(), "radio_live");
                }

                // login_type is logged_in for a logged-in user, logged_out when the stored status
                // matches the logged-out value, and silent otherwise.
                if (appSettings.isLoggedIn()) {
                    params2.putString("login_type", "logged_in");
                } else if (appSettings.getLoginStatus().equalsIgnoreCase(AppboyEvents.loggedOut)) {
                    params2.putString("login_type", "logged_out");
                } else {
                    params2.putString("login_type", "silent");
                }
                AnalyticsHelper2.logBundle(PlayerService.this.context, params2);

                AnalyticsTracker.logContentPlayed(PlayerService.this.context, "Radio", String.valueOf(details.getTrackId()));
                String contentFormat;
                String contentId;
                // A non-zero content id is sent with format "1"; without one, both stay empty.
                if (details.getContentId() != 0L) {
                    contentId = "" + details.getContentId();
                    contentFormat = "1";
                } else {
                    contentId = "";
                    contentFormat = "";
                }
                // The load duration from PlayerBarFragment is in milliseconds and is sent as whole
                // seconds, so 2750 ms gives 2.
                AnalyticsReporter.sendMediaStreamStartEvent(String.valueOf(details.getTrackId()), contentId, "21", contentFormat, "1",
                        (int) (PlayerBarFragment.getTrackLoadDuration() / 1000L), "radio_live");
                item.setDuration(PlayerBarFragment.getTrackLoadDuration());
                service.dataManager.addEvent(PlayerService.this.context, item);

                ApsalarEvents.logEvent(PlayerService.this.getApplicationContext(), "RPO");
                ApsalarEvents.logEvent(PlayerService.this.getApplicationContext(), "MPO");
                // A MediaItem is built for the radio-played event. A play whose section contains
                // "android_auto_radio" also gets that section and "radio_live" in its source list.
                MediaItem mediaItem = new MediaItem(details.getTrackId(), track.getTitle(), "", "", "", "",
                        MediaType.TRACK.toString(), 0, 0L, track.getSource());
                if (!AppUtils2.isNullOrEmpty(track.getSourceSection()) && track.getSourceSection().contains("android_auto_radio")) {
                    mediaItem.setSourceSection(track.getSourceSection());
                    mediaItem.getSourceList().add("radio_live");
                }
                AppboyEvents.logRadioPlayed(PlayerService.this.getApplicationContext(), mediaItem);
                AppLogger.logInfoFlag("Apsalar Event posted.RPO", false);
            }
            service.sessionId = null;
        }

        /**
         * onProgressUpdate touches the listener and the media player state, so it is posted to the
         * main thread rather than run on the polling thread.
         */
        private void scheduleUpdate() {

            PlayerService.this.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    LiveRadioTask.this.onProgressUpdate();
                }
            });
        }

        /**
         * Stops the periodic play-time runnable, opens a new live session id and stores a ping
         * with no song yet. updatePingDetails fills in the song once details arrive.
         */
        private void prepareSession(PlayerService service) {
            resetPlayback();
            service.sessionId = DeviceInfo.getInstance(service.context).getSessionId();
            savePingLocal();
        }

        /**
         * The ping is kept both in contentPing and, as JSON, in preferences through
         * setLiveRadioPing. updatePingDetails can then find it in preferences when the field is
         * null.
         */
        private void savePingLocal() {
            try {
                if (track != null) {
                    ContentPingIxtania item = new ContentPingIxtania();
                    item.setContentType("radio");
                    item.setStreamType("stream");
                    item.setSource(track.getSource());
                    logStreamStats(false, false, track.getSource(), "", track.getSourceTrack());
                    item.setDuration(PlayerBarFragment.getTrackLoadDuration());
                    contentPing = item;

                    String json = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(contentPing);
                    appSettings.setLiveRadioPing(json);
                    AppLogger.logInfo("LiveRadioPlayedStreamEvent", "LiveRadioPlayedStreamEvent::::: Store");
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

        /**
         * Writes the first song's details into the stored ping. It returns when the ping already
         * has a track id, so one ping describes one song until prepareSession stores the next.
         * With no ping at all, nothing is written.
         */
        private void updatePingDetails(LiveStationDetails details) {
            try {
                if (track != null) {
                    AppLogger.logInfoFlag("GA Event posted.", false);

                    if (contentPing == null) {
                        contentPing = appSettings.getLiveRadioPing();
                    }

                    if (contentPing == null) {
                        return;
                    }

                    if (!TextUtils.isEmpty(contentPing.getTrackId())) {
                        return;
                    }

                    PlaybackMode playbackMode = (isCastSessionActive() ? PlaybackMode.CAST : PlaybackMode.STREAM);
                    AppLogger.logInfo("PlayerService", "track id:" + details.getTrackId() + " id:" + track.getId() + " " + playbackMode);
                    contentPing.setTrackId("" + details.getTrackId());
                    contentPing.setTrackName("" + details.getTrackName());
                    contentPing.setAlbumName("" + details.getAlbumName());
                    try {
                        if (details.getContentId() != 0L) {
                            contentPing.setContentId("" + details.getContentId());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    contentPing.setDuration(PlayerBarFragment.getTrackLoadDuration());
                    String json = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(contentPing);
                    appSettings.setLiveRadioPing(json);
                    AppLogger.logInfo("LiveRadioPlayedStreamEvent", "LiveRadioPlayedStreamEvent::::: Detail Update");
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            } catch (Error err) {
                AppLogger.logErrorTrace(err);
            }
        }

        /**
         * Setting true stops doInBackground at its next check and logs pendingDetails, the song
         * last shown, as played with updatePosition false. stopLiveRadioUpdater calls it, and so
         * does onProgressUpdate once the service is gone.
         */
        public void cancel(boolean cancel) {
            this.cancelled = cancel;
            if (cancel) {
                try {
                    PlayerService service = serviceRef.get();
                    if (service != null) {
                        LiveStationDetails details = pendingDetails;
                        if (details != null) {
                            logPlayedRadio(service, details, false);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logInfo("PlayerService", "cancel ::::::: Exception");
                    AppLogger.logException(e);
                }
            }
        }

        /**
         * Loop timing: counter starts at 0, so the first pass fetches at once. A 200 response sets
         * counter to 10, and the next fetch comes after ten one-second sleeps. Any other outcome
         * leaves counter at or below 0, so the next fetch comes after one second. While the player
         * is neither playing nor paused nothing is fetched, but the loop keeps ticking.
         */
        protected Void doInBackground(Void... params) {
            int counter = 0;
            try {
                while (!isCancelled()) {
                    // The station details are fetched again once the one-second waits counted down
                    if (counter <= 0) {
                        PlayerService service = serviceRef.get();
                        if (service.isPlayingOrPaused()) {
                            String huid = appSettings.getHuid();
                            // The query part holds the channel title, lowercased, with spaces
                            // turned into hyphens and URL-encoded, so "Top Hits" becomes
                            // "top-hits". The user's huid is appended.
                            String url = "&platform=live&property=radio&sub_property=music_android&channel="
                                    + IxtaniaApplication.urlEncode(currentChannel.getTitle().toLowerCase()
                                    .replace(" ", "-"), "utf-8") + "&_huid=" + huid;
                            try {
                                String liveUrl = currentChannel.getMediaHandle();
                                // The base is the channel's media handle when it has one, else the
                                // live radio server URL from resources. The URL-encoded track
                                // title is appended, then the query.
                                String url1 = TextUtils.isEmpty(liveUrl)
                                        ? service.getResources()
                                        .getString(com.ixtania.myplay.activimd.R.string.ixtania_server_url_live_radio)
                                        + IxtaniaApplication.urlEncode(track.getTitle(), "utf-8")
                                        : liveUrl + IxtaniaApplication.urlEncode(track.getTitle(), "utf-8");
                                // Optional source and deep-link language parameters are appended
                                // only when they are set.
                                if (!TextUtils.isEmpty(appSettings.getSource())) {
                                    url = url + "&source=" + appSettings.getSource();
                                }
                                if (!TextUtils.isEmpty(appSettings.getDeeplinkLanguage())) {
                                    url = url + "&dlang=" + appSettings.getDeeplinkLanguage();
                                }
                                URL requestUrl = new URL(url1 + url);
                                AppLogger.logMessage("live radio URL :::: " + requestUrl.toString());

                                AppLogger.logDebug("Update", "" + track);

                                // A client from ApiRequest with 15-second connect, read and write
                                // timeouts; the request builder also comes from ApiRequest.
                                OkHttpClient.Builder client = ApiRequest.newClientBuilder();
                                client.connectTimeout(15L, TimeUnit.SECONDS);
                                client.readTimeout(15L, TimeUnit.SECONDS);
                                client.writeTimeout(15L, TimeUnit.SECONDS);
                                Request.Builder requestBuilder = ApiRequest.newRequestBuilder(PlayerService.this, requestUrl);
                                Response response = FirebasePerfOkHttpClient.execute(client.build()
                                        .newCall(requestBuilder.build()));
                                if (response.code() == 200) {
                                    String body = response.body().string();
                                    AppLogger.logMessage("live radio :::: " + body);
                                    // The parsed details become lastDetails and are written into
                                    // the stored ping before the main-thread update is posted.
                                    updatePingDetails(lastDetails = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG)
                                            .fromJson(body, LiveStationDetails.class));
                                    counter = 10;
                                    scheduleUpdate();
                                }

                            } catch (MalformedURLException ex) {
                                // On any failure lastDetails is cleared and an update is still
                                // posted, so the listener gets null details instead of the stale
                                // song.
                                AppLogger.logException(ex);
                                lastDetails = null;
                                scheduleUpdate();
                                AppLogger.logInfo("Error-response-", "" + ex);
                            } catch (IOException ex) {
                                AppLogger.logException(ex);
                                lastDetails = null;
                                scheduleUpdate();
                                AppLogger.logInfo("Error-response-", "" + ex);
                            } catch (Exception ex) {
                                AppLogger.logException(ex);
                                lastDetails = null;
                                scheduleUpdate();
                                AppLogger.logInfo("Error-response-", "" + ex);
                            }
                        }
                        // Checked after the fetch, so a cancel during the request ends the task
                        // without another sleep.
                        if (isCancelled()) {
                            return null;
                        }
                    }
                    // An interrupt during the sleep ends the loop through the InterruptedException
                    // catch.
                    counter--;
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException ex) {
                AppLogger.logVerbose("PlayerService",
                        "Cancelling playing progress update.");
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
            return null;
        }

        /**
         * Runs on the main thread. While the player is PLAYING with details, the listener gets
         * them and the media player re-applies its playback state. A changed song id logs the
         * previous song and opens a new session: with pendingDetails id 101 and lastDetails id
         * 102, song 101 is logged, prepareSession runs and pendingDetails becomes 102. In any
         * other state the listener gets null.
         */
        protected void onProgressUpdate(Void... params) {
            try {
                PlayerService service = serviceRef.get();
                if (service != null) {
                    PlayerState state = service.getPlaybackState();
                    AppLogger.logDebug("PlayerService",
                            "Live Radio onProgressUpdate " + state);
                    if (state == PlayerState.PLAYING && lastDetails != null) {
                        if (service.liveListener != null) {
                            service.liveListener.onLiveStationDetails(lastDetails);
                            PlayerService.this.mediaPlayer.reapplyPlaybackState();
                        }
                        try {
                            LiveStationDetails previous = pendingDetails;
                            if (previous != null && previous.getTrackId() != lastDetails.getTrackId()) {
                                logPlayedRadio(service, pendingDetails, true);
                                prepareSession(service);
                            }
                        } catch (Exception ex) {
                            AppLogger.logDebug("PlayerService ", "Live Radio onProgressUpdate" + ex);
                        }
                        pendingDetails = lastDetails;
                    } else if (service.liveListener != null) {
                        service.liveListener.onLiveStationDetails(null);
                    }
                } else {
                    cancel(true);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

        /**
         * After the loop ends, one more update is posted so the listener sees the final state.
         */
        @Override
        public void run() {
            doInBackground();
            scheduleUpdate();
        }
    }

    /**
     * Ticks once a second (every 300 ms during an ad) on a BackgroundExecutor thread started by
     * registerPlaybackTask, and posts each tick's work to the service's uiHandler. It holds the
     * service weakly and stops itself once the service is gone; stopProgressUpdater stops it
     * through the stopped flag.
     */
    public static class ProgressUpdater implements Runnable {

        private WeakReference<PlayerService> serviceRef = null;
        boolean stopped = false;

        private ProgressUpdater(PlayerService service) {
            serviceRef = new WeakReference<PlayerService>(service);
        }

        private void setStopped(boolean value) {
            stopped = value;
        }

        private boolean isStopped() {
            return stopped;
        }

        /**
         * isPausedByUser returns adPlaying, so the shorter 300 ms delay applies while an ad plays
         * and its quartiles are checked more often.
         */
        protected Void doInBackground(Void... params) {
            while (!isStopped()) {
                try {
                    onProgressUpdate();
                    if (!isStopped()) {
                        int delay = 1000;
                        try {
                            PlayerService service = MusicService.playerService;
                            if (service != null && service.isPausedByUser()) {
                                delay = 300;
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                        Thread.sleep(delay);
                        continue;
                    }
                } catch (Exception ex) {
                    // Any exception, including an InterruptedException from sleep, ends the loop
                    // through the break below.
                    AppLogger.logVerbose("PlayerService",
                            "Cancelling playing progress update.");
                }
                break;
            }
            return null;
        }

        /**
         * On the UI thread, listened seconds are saved first. Then, while the local player or the
         * cast device plays, progress goes to the error listeners, the ad quartiles and the
         * two-minute played report.
         */
        protected void onProgressUpdate(Void... params) {
            final PlayerService service = serviceRef.get();
            if (service != null) {
                service.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        service.updatePlaybackTiming();
                        PlayerState state = service.getPlaybackState();
                        try {
                            ExoMediaPlayer player = service.mediaPlayer;
                            if (player != null && state == PlayerState.PLAYING && (player.isPlaying() || service.isPlayingOnCast())) {
                                service.analyticsPending = false;
                                // Percent of the track played: 45000 ms of 180000 ms gives 25.
                                // With a duration of 0, the float division gives NaN for position
                                // 0, which casts to 0, and infinity otherwise, which casts to
                                // Integer.MAX_VALUE.
                                int percent = (int) ((float) service.getCurrentPosition() / service.getDuration() * 100.0F);
                                String time = AppUtils2.formatDuration(service.getCurrentPosition() / 1000) + " / ";
                                for (ErrorListener listener : service.errorListeners) {
                                    listener.onAdEvent(percent, time);
                                }

                                // During an ad, the same percentage drives the quartile events of
                                // handleAdProgress.
                                if (MusicService.playerService.isPausedByUser()) {
                                    MusicService.playerService.handleAdProgress(percent);
                                }
                                // The integer division comes first: a duration of 300000 ms gives
                                // 3000, and at 40 percent 3000 * 40 = 120000 ms, two minutes, so
                                // the play is reported. reportPlayedTrack reports each track id
                                // once, so later ticks do nothing.
                                if (service.getDuration() / 100 * percent >= 120000) {
                                    service.reportPlayedTrack();
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });
            } else {
                setStopped(true);
            }
        }

        @Override
        public void run() {
            doInBackground();
        }
    }

    /**
     * Resolves a track's media URL on BackgroundExecutor for cast playback and hands the result
     * back on uiHandler. With fromCast, the track becomes currentTrack and prefetchRunnable
     * (playOrCast) loads it. Otherwise the handle is copied onto currentTrack when the ids match,
     * or else onto the queue's current track, and refreshRunnable loads that on the cast device.
     */
    private class ChromecastLoader implements Runnable {

        private Track track;
        boolean fromCast = false;

        /**
         * Marks the neighbour prefetch cancelled, so it stops before its next network call.
         * scheduleTrackTask calls this on the previous loader before starting a new one.
         */
        public void cancelPreload() {
            PrefetchTask task = PlayerService.this.preloadTask;
            if (task != null) {
                task.markCancelled();
            }
        }

        public void setTrack(boolean cast, Track track) {
            fromCast = cast;
            this.track = track;
        }

        @Override
        public void run() {
            try {
                // prefetchMediaUrl returns null when the request fails. The log line below then
                // throws, and the catch ends the run, so nothing is handed on.
                track = PlayerService.this.prefetchMediaUrl(track);
                AppLogger.logInfo("Chromecast", "Media handle Current Track: " + track.getMediaHandle());
                Track loaded = track;
                if (loaded != null && !TextUtils.isEmpty(loaded.getMediaHandle())) {
                    if (fromCast) {
                        PlayerService.this.currentTrack = track;
                        PlayerService.this.uiHandler.post(PlayerService.this.prefetchRunnable);
                    } else if (PlayerService.this.currentTrack.getId() == track.getId()) {
                        PlayerService.this.currentTrack.setMediaHandle(track.getMediaHandle());
                        PlayerService.this.uiHandler.post(PlayerService.this.refreshRunnable);
                    } else {
                        PlayerService.this.getCurrentQueueTrack().setMediaHandle(track.getMediaHandle());
                        PlayerService.this.uiHandler.post(PlayerService.this.refreshRunnable);
                    }
                }
            } catch (Exception e) {
                AppLogger.logInfo("Chromecast", e.getMessage());
            }
        }
    }

    /**
     * Loads one on-demand track and is run on BackgroundExecutor by startLoadingTrack. The steps,
     * in order, are: a local file (prepareTrack), a cached copy (fetchTrackUrl), the ad slot
     * (canPlayNext), a media URL from channelCache or the API, and finally loadCastTrack, which
     * plays it locally or on the cast device. Every exit sends a state or an error message, and
     * cancellation is checked between blocking steps.
     */
    private class MusicTrackLoaderTask extends PlayerTask {
        boolean cancelled = false;

        public MusicTrackLoaderTask(Handler playerHandler, Track track) {
            super(playerHandler, track);
        }

        /**
         * Plays the ad set up by run. The work is posted to uiHandler, so the media player is
         * driven from the service's main-thread handler rather than the loader thread.
         */
        private void playLocalFile(final String source) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // isPrepared is set true in the constructor. On that path the ad becomes
                        // adTrack, with adInfo's media URL and its thumbnail, and source is played
                        // from its absolute file path.
                        if (isPrepared) {
                            if (TextUtils.isEmpty(source)) {
                                return;
                            }
                            File file = new File(source);
                            sendState(2);
                            mediaPlayer.onPlaybackIdle();
                            String source2 = adInfo.getMediaUrl();
                            String thumb = AppUtils2.getAdImageUrl(adInfo);
                            adTrack = new Track(0,
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement), thumb, thumb, null,
                                    -1, "");
                            adTrack.setMediaHandle(source2);

                            // Cast routing, repeated in each load path: a session without a
                            // current item is connected and loaded through playOrCast, a ready
                            // session plays through startCastPlayback, and with no session the
                            // local player is used. The ad's cast URL replaces the handle when it
                            // has one.
                            if (isCastSessionActive() && !isCastReady()) {
                                if (!TextUtils.isEmpty(adInfo.getCastUrl())) {
                                    adTrack.setMediaHandle(adInfo.getCastUrl());
                                }
                                playOrCast();
                            } else if (isCastSessionActive()) {
                                if (!TextUtils.isEmpty(adInfo.getCastUrl())) {
                                    adTrack.setMediaHandle(adInfo.getCastUrl());
                                }
                                startCastPlayback();
                            } else {
                                mediaPlayer.setUrl(file.getAbsolutePath());
                                sendState(2);
                                mediaPlayer.setReadyListener(new OnPrepareListener() {

                                    // State 3 becomes the prepared message, and PlayerHandler then
                                    // counts the ad impression because adPlaying is set. The
                                    // player is started here if preparing did not start it.
                                    @Override
                                    public void onPrepared(Object listener) {

                                        sendState(3);
                                        if (mediaPlayer != null) {
                                            if (!mediaPlayer.isPlaying()) {
                                                try {
                                                    mediaPlayer.resumeSafely();
                                                } catch (Exception e) {
                                                    AppLogger.logException(e);
                                                }
                                            }
                                        }
                                    }
                                });
                                onPreparingStarted();
                            }
                        } else {
                            if (isCastSessionActive() && !isCastReady()) {
                                playOrCast();
                            } else if (isCastSessionActive()) {
                                startCastPlayback();
                            } else {
                                mediaPlayer.setUrl(source);
                                sendState(2);
                                mediaPlayer.setReadyListener(new OnPrepareListener() {

                                    @Override
                                    public void onPrepared(Object listener) {

                                        sendState(3);
                                        if (mediaPlayer != null) {
                                            if (!mediaPlayer.isPlaying()) {
                                                try {
                                                    mediaPlayer.resumeSafely();
                                                } catch (Exception e) {
                                                    AppLogger.logException(e);
                                                }
                                            }
                                        }
                                    }
                                });
                                onPreparingStarted();
                            }
                        }
                        // refreshMediaState makes the service the media player's progress, end and
                        // error listener again.
                        refreshMediaState();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
        }

        /**
         * Plays the resolved track on uiHandler. Locally it goes through loadTrackAt with this
         * loader, so the ready listener reports prepared through this loader.
         */
        private void loadCastTrack() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCastSessionActive() && !isCastReady()) {
                        AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask2:");
                        playOrCast();
                    } else if (isCastSessionActive()) {
                        AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask3:");
                        startCastPlayback();
                    } else {
                        AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask4:");
                        // getCurrentPosition2 is the queue index, passed as the position.
                        loadTrackAt(getCurrentPosition2(), false, MusicTrackLoaderTask.this, track);
                    }
                    // This check runs after the load above has started; it only sends the cancel
                    // state.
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
                AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask0:");
                // Recorded as currentLoadTask, so loadTrackAt can report prepared through it when
                // it is called without a loader.
                PlayerService.this.currentLoadTask = this;
                isCastLoaded = prepareTrack(this, track);
                // True means prepareTrack handled a local track. While casting, local files are
                // not played, so the load is cancelled and the queue moves on. isLoading chooses
                // message 7 (skip to previous, after playPreviousTrack) or message 6 (skip to
                // next).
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
                    // A track marked unavailable is skipped in the same direction without loading.
                    sendState(5);
                    if (isLoading) {
                        sendMessage(7);
                    } else {
                        sendMessage(6);
                    }
                    return;
                }

                // fetchTrackUrl returns true when a cached copy exists. Without a cast session it
                // is already playing that copy, so the loader ends. With a session the loader goes
                // on, because the cast device needs a network URL.
                isCastLoading = fetchTrackUrl(this, track);
                if (isCastLoading && !isCastSessionActive())
                    return;

                // initMediaPlayer only posts the player set-up to mainHandler; it runs later on
                // the main thread.
                initMediaPlayer();
                isCastLoading = false;
                isCastLoaded = false;
                // In offline mode a non-local, non-cached track cannot load, so it is cancelled
                // and skipped.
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

                // The ad slot comes before the track. An audio ad with a media URL plays first and
                // the loader returns. After the ad, onCompletion either replays a request made
                // meanwhile or, through resumeAfterAd, loads the queue's current track. retryCount
                // counts the ads played and decides which configured ad position applies next.
                if (canPlayNext()) {
                    if (adInfo != null && adInfo.getMediaUrl() != null
                            && adInfo.getMediaUrl().length() > 0) {
                        try {
                            adPlaying = true;
                            sendState(1);
                            adPending = false;
                            PlayerService.retryCount++;
                            mediaPlayer.onPlaybackIdle();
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
                            AppLogger.logException(e);
                        }
                    } else if (playerBarFragment != null
                            && playerBarFragment.isInterstitialLoaded()
                            && playerBarFragment.canShowAd()) {
                        // Without an audio ad, a loaded interstitial from the player bar takes the
                        // slot. adTrack has no media handle, the listeners hear onAdStarted, and
                        // the track waits, since its load returns here.
                        try {
                            adPlaying = true;
                            sendState(1);
                            adPending = false;
                            PlayerService.retryCount++;
                            mediaPlayer.onPlaybackIdle();
                            adTrack = new Track(
                                    0,
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                    null, null, null, -1, "");
                            adTrack.setMediaHandle(null);
                            for (PlayerListener listener : listeners) {
                                try {
                                    listener.onAdStarted();
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                            return;
                        } catch (Exception e) {
                            adPlaying = false;
                            AppLogger.logException(e);
                        }
                    }
                }
                // With no ad, the track counts towards the next ad.
                sendState(1);

                // adSkipCount is the number of tracks since the last ad; isAudioAdPosition
                // compares it with the configured positions.
                if (adPending || !isAudioAdPosition(0)) {
                    adSkipCount += 1;
                }

                Calendar calendar = Calendar.getInstance();
                long lastLoad = track.getHandleFetchTime();

                // The handle has expired once its age reaches the TTL: fetched at 10:00:00 with a
                // TTL of 3600000 ms, it counts as expired from 11:00:00.
                boolean isDataExpired = track != null && calendar.getTimeInMillis() - lastLoad >= track.getHandleTtl();
                if (TextUtils.isEmpty(track.getMediaHandle()) || isDataExpired) {
                    // Before going to the network, channelCache may hold a newer handle from a
                    // prefetch. Its fetch time is adopted and the expiry is computed again.
                    TrackInfo track2 = getCachedTrack(track);
                    if (track2 != null) {
                        track.setMediaHandle(track2.title);
                        track.setHandleFetchTime(track2.duration);
                        lastLoad = track.getHandleFetchTime();
                        isDataExpired = track != null && calendar.getTimeInMillis() - lastLoad >= track
                                .getHandleTtl();
                    }
                }
                if (TextUtils.isEmpty(track.getMediaHandle()) || isDataExpired) {
                    long start = Calendar.getInstance().getTimeInMillis();
                    AppLogger.logInfo("MusicPlayer", "MusicPlayer Logs: Track " + track.getId()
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

                        // Content type id "110" (labelled Podcast elsewhere in this class) is
                        // requested with LiveRequest; any other track uses TrackRequest.
                        if (track.getContentTypeId() != null && track.getContentTypeId().equalsIgnoreCase("110")) {
                            params = apiRequest.execute(new LiveRequest("" + track.getId(), false, true, false), context);
                        } else {
                            params = apiRequest.execute(new TrackRequest("" + track.getId(), false), context);
                        }

                        // An empty or absent body is reported and the track is skipped. With a
                        // body of length 0, the HTTP status is reported with sub code -1. With no
                        // body, offline gives (-1, -1), the "no internet connection" case of
                        // reportLoadError, and online gives (0, -1).
                        if (params.responseBody == null || params.responseBody.length() <= 0) {
                            if (params.responseBody != null) {
                                reportLoadError(params.statusCode, -1, 0);
                            } else {
                                if (!AppUtils2.isOnline()) {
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
                                JSONObject jsonObject = new JSONObject(params.responseBody);
                                // The stream URL is node.data.url. getString throws JSONException
                                // when a level is absent, which the catch below reports with sub
                                // code -3.
                                String handle1 = jsonObject.getJSONObject("node").getJSONObject("data").getString("url");

                                // An empty URL is reported with sub code -2 ("no url") and skipped
                                // forward with message 6.
                                if (TextUtils.isEmpty(handle1)) {
                                    reportLoadError(params.statusCode, -2, 0);
                                    sendState(5);
                                    sendMessage(6);
                                    return;
                                }
                                // optLong gives 0 when ttl is absent.
                                long ttl = jsonObject.getJSONObject("node").getJSONObject("data").optLong("ttl");
                                bundleHandle.put("handle", handle1);
                                bundleHandle.put("ttl", ttl);

                                // The values kept for the track are delivery id 0 and do-not-cache
                                // true.
                                bundleHandle.put("delivery_id", (long) 0);
                                bundleHandle.put("do_not_cache", Boolean.TRUE);
                            } catch (JSONException e) {
                                reportLoadError(params.statusCode, -3, 0);
                                AppLogger.logException(e);
                                sendError(PlayerError.DATA_ERROR);
                                return;
                            }
                        }
                    } catch (BaseAd e) {
                        // Request failures become messages: BaseAd gives DATA_ERROR, a parse
                        // failure SERVER_ERROR, an interrupted request a plain cancel, and a
                        // connection failure NO_CONNECTIVITY.
                        AppLogger.logException(e);
                        sendError(PlayerError.DATA_ERROR);
                        return;
                    } catch (ParseFailedException e) {
                        AppLogger.logException(e);
                        sendError(PlayerError.SERVER_ERROR);
                        return;
                    } catch (InterruptedRequestException e) {
                        AppLogger.logException(e);
                        sendState(5);
                        return;
                    } catch (ConnectionException e) {
                        AppLogger.logException(e);
                        sendError(PlayerError.NO_CONNECTIVITY);
                        return;
                    }

                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        sendState(5);
                        return;
                    }
                    // The resolved handle and its fetch time are written onto the queue's Track
                    // object and into channelCache, so the next load of this track can skip the
                    // request while the handle is fresh.
                    track.setMediaHandle((String) bundleHandle.get("handle"));
                    track.setDeliveryId((Long) bundleHandle.get("delivery_id"));
                    track.setDoNotCache((Boolean) bundleHandle.get("do_not_cache"));
                    if (bundleHandle.containsKey("file_size") && bundleHandle.get("file_size") != null) {
                        fileSize = ((long) bundleHandle.get("file_size"));
                    }
                    calendar = Calendar.getInstance();
                    track.setHandleFetchTime(calendar.getTimeInMillis());
                    cacheTrack(track);

                    long end1 = Calendar.getInstance().getTimeInMillis();
                    long total = end1 - start;
                    AppLogger.logInfo("MusicPlayer", "MusicPlayer Logs: Track: " + track.getId()
                            + " Load End : " + total);
                }
                if (Thread.currentThread().isInterrupted() || cancelled) {
                    sendState(5);
                    return;
                }
                // State 2 has no case in IncomingMessageHandler, so it ends there.
                sendState(2);
                if (TextUtils.isEmpty(track.getMediaHandle())) {
                    AppLogger.logDebug("PlayerService",
                            "No loading uri for media item: " + track.getId());
                    AppLogger.logInfo("Playing Audio URL", "Audio URL DATA_ERROR: TrackId "
                            + track.getId());
                    sendError(PlayerError.DATA_ERROR);
                    return;
                } else {
                    if (Thread.currentThread().isInterrupted() || cancelled) {
                        sendState(5);
                        return;
                    }
                    try {
                        // onPlaybackIdle readies the player for a new URL before the cast or local
                        // load.
                        if (mediaPlayer != null) {
                            mediaPlayer.onPlaybackIdle();
                        } else {
                            AppLogger.logInfo("PlayerService", "Current Player Null");
                        }
                        AppLogger.logInfo("PlayerService",
                                "Speedup = song URL" + track.getMediaHandle() + "  :: "
                                        + System.currentTimeMillis());
                        if (Thread.currentThread().isInterrupted() || cancelled) {
                            sendState(5);
                            return;
                        }
                        AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: MusicTrackLoaderTask1:");
                        loadCastTrack();
                        AppLogger.logInfo("Playing Audio URL", "Audio URL MESSAGE_PREPARED: "
                                + track.getMediaHandle());
                        if (Thread.currentThread().isInterrupted()) {
                            sendState(5);
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        // Errors while handing the URL on: IllegalArgumentException and
                        // SecurityException give SERVER_ERROR. An IllegalStateException sends
                        // state 4, which IncomingMessageHandler turns into error message 10. That
                        // message carries no error id, so getErrorById(0) makes it DATA_ERROR.
                        AppLogger.logException(e);
                        AppLogger.logInfo("Playing Audio URL", "Audio URL SERVER_ERROR: "
                                + track.getMediaHandle());
                        sendError(PlayerError.SERVER_ERROR);
                        return;
                    } catch (SecurityException e) {
                        AppLogger.logException(e);
                        AppLogger.logInfo("Playing Audio URL", "Audio URL SERVER_ERROR: "
                                + track.getMediaHandle());
                        sendError(PlayerError.SERVER_ERROR);
                        return;
                    } catch (IllegalStateException e) {
                        AppLogger.logException(e);
                        sendState(4);
                        return;
                    }
                }
            } catch (Exception e2) {
                AppLogger.logException(e2);
            }
        }
    }

    /**
     * Base of the loaders. Each message carries the loader's track as the serializable
     * "message_value", and handler is the IncomingMessageHandler of the load, which renumbers the
     * codes for PlayerHandler.
     */
    private abstract class PlayerTask implements Runnable {
        protected final Handler handler;
        protected final Track track;

        public PlayerTask(Handler handler, Track track) {
            this.handler = handler;
            this.track = track;
        }

        /**
         * Sends code 4 with the error id; a failure to send is ignored.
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
                    AppLogger.logInfo("", PlayerService.this.currentTrack.getId() + " Cancelled loading track ..... " + track.getId());
                    // For example, with currentTrack id 7 and a loader for track 5 that is still
                    // finishing, the old loader's cancel is dropped, so it cannot stop track 7's
                    // load.
                    if (PlayerService.this.currentTrack.getId() != track.getId()) {
                        return;
                    }
                } catch (Exception e) {
                    AppLogger.logDebug("PlayerService:1362", e.toString());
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
         * Unlike sendState, this sends for any track and lets an exception through to the caller.
         */
        protected void sendMessage(int what) {
            Message message = Message.obtain(handler, what);
            Bundle bundle = new Bundle();
            bundle.putSerializable("message_value", track);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    public interface LyricsCallback {
        void onLyricsFailed(String error);

        void onLyricsLoaded(String key, LyricsResult lyricsResult, long time);
    }

    public class TrackEntry {
        public String title;
        public long id;

        public TrackEntry(Track track) {
            title = track.getTitle();
            id = track.getId();
        }
    }

    /**
     * Translates playback engine messages into {@link PlayerHandler} messages.
     */
    private static class IncomingMessageHandler extends Handler {

        PlayerService service;

        /**
         * startLoadingTrack creates a new handler for each load. new Handler() binds it to the
         * Looper of the thread that calls startLoadingTrack.
         */
        private IncomingMessageHandler(PlayerService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message message) {

            // Messages are handled only while isRealUserCasting holds, and are dropped for video
            // or linear TV content, so those streams never drive the audio player state here.
            if (service.isRealUserCasting()) {
                if (service.isCurrentVideo() || service.isLinearTv())
                    return;
                Bundle data = message.getData();
                Message destinationMessage = Message.obtain(message);

                if (data != null) {
                    destinationMessage.setData(data);
                }

                // Engine codes are renumbered for PlayerHandler: 1 and 3 pass through, 4 becomes
                // 10 (error), 5 becomes 4 (cancelled), 6 becomes 11 (skip next) and 7 becomes 12
                // (skip previous). Any other code is dropped.
                // Each is handed on at once, not queued again: a track's end goes to PlayerHandler
                // directly, and must not overtake the same track's start.
                switch (message.what) {

                    case 1:
                        destinationMessage.what = 1;

                        if (service.playerHandler != null)
                            service.playerHandler.dispatchMessage(destinationMessage);

                        break;

                    case 3:
                        AppLogger.logInfo("onPrepared", " :::::::::::::::::::::::::::::::: onPrepared: MessagePrepared");
                        destinationMessage.what = 3;
                        if (service.playerHandler != null)
                            service.playerHandler.dispatchMessage(destinationMessage);
                        break;

                    case 4:
                        destinationMessage.what = 10;

                        if (service.playerHandler != null)
                            service.playerHandler.dispatchMessage(destinationMessage);
                        break;

                    case 5:
                        destinationMessage.what = 4;

                        if (service.playerHandler != null)
                            service.playerHandler.dispatchMessage(destinationMessage);
                        break;

                    case 6:
                        destinationMessage.what = 11;

                        // A skip sends the track_finished broadcast first, but only when the
                        // current track has a source track.
                        if (service.currentTrack != null) {
                            Track trackData = service.currentTrack.getSourceTrack();
                            if (trackData != null) {
                                try {
                                    Intent playIntent = new Intent();
                                    playIntent.setAction("track_finished");
                                    service.context.sendBroadcast(playIntent);

                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }
                            }
                        }

                        if (service.playerHandler != null)
                            service.playerHandler.dispatchMessage(destinationMessage);
                        break;

                    case 7:
                        destinationMessage.what = 12;

                        if (service.currentTrack != null) {
                            Track trackData = service.currentTrack.getSourceTrack();
                            if (trackData != null) {
                                try {
                                    Intent playIntent = new Intent();
                                    playIntent.setAction("track_finished");
                                    service.context.sendBroadcast(playIntent);

                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }
                            }
                        }

                        if (service.playerHandler != null)
                            service.playerHandler.dispatchMessage(destinationMessage);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies player messages to the service state and notifies the listeners.
     */
    private static class PlayerHandler extends Handler {

        PlayerService service;

        /**
         * Created in onCreate, so it handles messages on the main thread.
         */
        public PlayerHandler(PlayerService playerService) {
            this.service = playerService;
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (service.isRealUserCasting()) {
                    if (service.isCurrentVideo() || service.isLinearTv())
                        return;

                    Track currentTrack;
                    switch (message.what) {
                        // isCastActive is set here and in prepareAndPlay; the later prepared,
                        // cancel, completed, error and skip messages clear it.
                        case 1: // track initialized
                            service.playerState = PlayerState.INTIALIZED;
                            service.isCastActive = true;

                            currentTrack = (Track) message.getData().getSerializable("message_value");

                            for (PlayerListener listener : service.listeners) {
                                try {
                                    listener.onTrackCompleted(currentTrack);
                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }
                            }

                            // In music mode the queue index is saved, so the position can be
                            // restored later.
                            service.updateNotification();
                            if (service.playMode == PlayerMode.MUSIC)
                                service.appSettings.setLastQueuePosition(service.getCurrentPosition2());

                            break;

                        case 3: // track prepared
                            service.isCastActive = false;
                            // clearQueueState sets isStopping, so a prepared message that arrives
                            // after the service was told to stop does not start playback.
                            if (service.isStopping)
                                return;
                            if (service.audioFocusRequired) {
                                if (!AudioFocusController.hasFocus())
                                    return;
                            }
                            service.playerState = PlayerState.PLAYING;
                            PlaybackTracker.onPlaybackStarted();
                            try {
                                // Live radio starts the local player here only when there is no
                                // cast session. With castConnected, the local track is stopped
                                // instead.
                                if (service.playMode == PlayerMode.LIVE_STATION_RADIO && !service.isCastSessionActive() && !service.castConnected) {
                                    service.mediaPlayer.play();
                                } else if (service.playMode == PlayerMode.LIVE_STATION_RADIO && service.castConnected) {
                                    service.stopCurrentTrack();
                                }
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                            AppLogger.logMessage(" ::::::::::::::TrackPrepared:::::::::::::::::::: ");

                            // The neighbours are prefetched now, and again below on connections
                            // other than 2g.
                            service.loadNextTrack();

                            service.mediaPlayer.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);

                            service.updateNotification();

                            service.updateMediaSession();
                            // For a prepared ad, the quartile counter restarts, the impression
                            // goes to the ad SDK with the bundle kept from onAdLoaded, and the
                            // listeners get onAdBreak. None of the track steps below run for an
                            // ad.
                            if (service.adPlaying) {
                                service.adImpressionCount = 0;
                                Ad.trackImpression(adBundle);
                                AppLogger.logMessage(" Triton::::::::::::::Ad.trackImpression:::::::::::::::::::: ");
                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onAdBreak(service.adInfo);
                                    } catch (Exception ex) {
                                        AppLogger.logException(ex);
                                    }

                                }
                            } else {
                                // setTrackStarted opens the play session that reportPlayback later
                                // needs, and logs the start analytics.
                                service.setTrackStarted(true);
                                // loadTrackAd fetches the cached items for the track through
                                // dataManager; the answer comes back to onSuccess.
                                service.loadTrackAd();

                                if (service.playMode != PlayerMode.LIVE_STATION_RADIO && !AppUtils2.getNetworkType(MusicService.playerService.getApplicationContext()).equals("2g")) {
                                    service.loadNextTrack();
                                }

                                currentTrack = (Track) message.getData().getSerializable("message_value");

                                // With listeners, each gets onTrackPrepared. With none attached,
                                // outside live radio, the details are loaded directly so the
                                // notification and the pings still get them.
                                if (service.listeners != null && service.listeners.size() > 0) {

                                    for (PlayerListener listener : service.listeners) {
                                        try {
                                            listener.onTrackPrepared(currentTrack);
                                        } catch (Exception ex) {
                                            AppLogger.logException(ex);
                                        }
                                    }
                                } else if ((service.listeners == null || service.listeners.size() == 0) && service.getPlayMode() != PlayerMode.LIVE_STATION_RADIO)
                                    service.loadTrackDetails(currentTrack);

                                service.updateNotification();
                                service.notifyTrackStarted(currentTrack);

                                // store the playlist or album the track was played from
                                if (currentTrack.getTag() != null) {


                                    // Recently played: a user playlist or a PlaylistCM is saved as
                                    // "my_playlist". A MediaItem playlist or album with a non-zero
                                    // id is saved under its media type, and an album without a
                                    // title uses its album name.
                                    if (currentTrack.getTag() instanceof UserPlaylist) {
                                        UserPlaylist item = (UserPlaylist) currentTrack.getTag();

                                        if (item != null && item.getId() != 0L) {
                                            String title = item.getName();

                                            AudioCacheManager.saveRecentlyPlayed(service.context, "" + item.getId(), "my_playlist",
                                                    title, new HashMap<>(), currentTrack, "");
                                            AppLogger.logInfo("TAG RECENT::::::::::::", item.getName());
                                        }
                                    } else if (currentTrack.getTag() instanceof PlaylistCM) {
                                        PlaylistCM playlist = (PlaylistCM) currentTrack.getTag();

                                        if (playlist != null && playlist.getId() != 0L) {
                                            String title = playlist.getName();

                                            AudioCacheManager.saveRecentlyPlayed(service.context, "" + playlist.getId(), "my_playlist",
                                                    title, new HashMap<>(), currentTrack, "");
                                            AppLogger.logInfo("TAG RECENT::::::::::::", playlist.getName());
                                        }
                                    } else {

                                        MediaItem item = (MediaItem) currentTrack.getTag();

                                        if ((item != null && (item.getMediaType() == MediaType.PLAYLIST || item.getMediaType() == MediaType.ALBUM)) && item.getId() != 0L) {
                                            String title = item.getTitle();
                                            if (TextUtils.isEmpty(title) && item.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(item.getAlbumName())) {
                                                title = item.getAlbumName();
                                            }

                                            AudioCacheManager.saveRecentlyPlayed(service.context, "" + item.getId(), "" + item.getMediaType().toString(),
                                                    title, item.getMetadata(), currentTrack, item.getSource());
                                            AppLogger.logInfo("TAG RECENT::::::::::::", item.getTitle());
                                        } else if (item != null && item.getMediaType() == MediaType.ALBUM) {
                                            item.getId();
                                        }

                                    }
                                }
                                // Requests the next autoplay track for the end of the queue.
                                service.loadSimilarTracks2();
                                // A count-down that ended while the track was preparing pauses it
                                // now that it has started.
                                if (service.countDownFinished) {
                                    service.countDownFinished = false;

                                    service.pausePlayback2();
                                    for (PlayerListener listener : service.listeners) {
                                        try {
                                            listener.onTrackStarted(currentTrack);
                                        } catch (Exception ex) {
                                            AppLogger.logException(ex);
                                        }
                                    }
                                }
                            }
                            break;

                        case 4: // loading cancelled
                            service.isCastActive = false;
                            AppLogger.logMessage(" :::::::::::::::: MESSAGE_LOADING_TRACK_CANCELLED");
                            // A cancelled load during an ad ends the ad. The listeners hear
                            // onPlaybackStarted, the skipped ad counts as a track towards the next
                            // slot, and the real track is loaded again.
                            if (service.adPlaying) {
                                service.analyticsPending = true;
                                service.adPlaying = false;
                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onPlaybackStarted();
                                    } catch (Exception ex) {
                                        AppLogger.logException(ex);
                                    }
                                }
                                service.adSkipCount++;
                                service.startLoadingTrack();
                            } else {
                                // Otherwise the local player stops, and analyticsPending keeps the
                                // next reportPlayback from reporting until playback ticks again.
                                service.analyticsPending = true;

                                service.mediaPlayer.cancelLoading();

                                service.mediaPlayer.stop();

                                service.playerState = PlayerState.STOPPED;

                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onTrackChanged(service.currentTrack);
                                    } catch (Exception ex) {
                                        AppLogger.logException(ex);
                                    }
                                }

                                service.updateNotification();

                                service.mediaPlayer.updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                            }

                            break;

                        case 5: // track completed
                            try {
                                service.isCastActive = false;
                                // COMPLETED makes stopCurrentTrack report the play with
                                // onCompletion true, so the full duration is counted rather than
                                // the position.
                                service.playerState = PlayerState.COMPLETED;
                                currentTrack = (Track) message.getData().getSerializable("message_value");

                                try {
                                    for (PlayerListener listener : service.listeners) {
                                        try {
                                            listener.onTrackChanged(currentTrack);
                                        } catch (Exception ex) {
                                            AppLogger.logException(ex);
                                        }
                                    }
                                } catch (Exception exception) {
                                    AppLogger.logException(exception);
                                }

                                // in case of repeat.
                                if (service.playMode == PlayerMode.MUSIC
                                        && service.repeatMode == RepeatMode.REAPLAY_SONG) {
                                    // With repeat of one song the queue keeps its position, so
                                    // playCurrent loads the same track again; otherwise
                                    // prepareAndPlay moves to the next.
                                    service.stopCurrentTrack();
                                    service.playCurrent();
                                } else {
                                    service.stopCurrentTrack();
                                    service.prepareAndPlay();
                                }
                            } catch (Exception exception) {
                                AppLogger.logException(exception);
                            }
                            break;

                        case 2: // progress
                            // Buffering progress from onBufferingUpdate arrives in message.arg1. A
                            // listener's exception here ends the loop and reaches the outer catch.
                            for (PlayerListener listener : service.listeners) {
                                listener.onTrackProgress(null, message.arg1);
                            }
                            break;

                        case 7: // audio focus lost for a while
                            // A transient focus loss pauses playback that is playing or starting
                            // and sets awaitingAudioFocus. playCurrent then asks for focus again,
                            // and the gain message can resume.
                            if (service.playerState == PlayerState.PLAYING ||
                                    service.playerState == PlayerState.INTIALIZED ||
                                    service.playerState == PlayerState.PREPARED) {
                                AppLogger.logVerbose("PlayerService", "AUDIOFOCUS LOSS TRANSIENT - pausing");
                                service.pausePlayback2();
                                service.awaitingAudioFocus = true;
                                Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed");
                                service.sendBroadcast(intent);
                            }
                            break;

                        case 9: // audio focus lost
                            service.isCastActive = false;
                            if (service.playerState == PlayerState.PLAYING ||
                                    service.playerState == PlayerState.INTIALIZED ||
                                    service.playerState == PlayerState.PREPARED) {
                                AppLogger.logVerbose("PlayerService", "AUDIOFOCUS LOSS - stop playing.");
                                service.pausePlayback2();
                                service.awaitingAudioFocus = true;
                                Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed");
                                service.sendBroadcast(intent);
                            }
                            break;

                        case 8: // audio focus gained
                            // Resumes only playback that a focus loss paused. It does not resume
                            // while a cast connection is marked, or during an ad (isPausedByUser
                            // reports adPlaying).
                            if (service.awaitingAudioFocus && !service.castConnected) {
                                service.awaitingAudioFocus = false;
                                AppLogger.logVerbose("PlayerService", "AUDIOFOCUS GAIN - resuming play.");
                                if (!service.isPausedByUser()) {
                                    service.playCurrent();
                                }

                            }
                            break;

                        case 10: // playback error
                            service.isCastActive = false;
                            // The error id comes from the bundle. A message without one reads 0,
                            // which getErrorById turns into DATA_ERROR.
                            PlayerError error = PlayerError.getErrorById(message.getData().getInt("message_error_value"));

                            if (service.currentTrack.isLocal()) {
                                error = PlayerError.DATA_ERROR;
                            }
                            AppLogger
                                    .logDebug("PlayerService",
                                            "Player Error: " + error.toString());
                            service.analyticsPending = true;

                            service.mediaPlayer.stop();

                            service.playerState = PlayerState.STOPPED;

                            // Offline, a music track without a cached copy is loaded again through
                            // handleTrackError.
                            if (!AppUtils2.isOnline() && service.playMode == PlayerMode.MUSIC) {
                                if (AudioCacheManager.getTrackCacheState(service.context, "" + service.currentTrack.getId()) != CacheStateHolder.CacheState.CACHED) {
                                    service.handleTrackError(service.currentTrack);
                                }
                            }

                            AppLogger.logInfo("PlayerService", "An Error occured while playing: 0");

                            // Cleared so the player bar can report this error anew.
                            PlayerBarFragment.serverErrorReported = false;
                            for (PlayerListener listener : service.listeners) {
                                try {
                                    listener.onError2(error);
                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }
                            }

                            service.updateNotification();
                            service.mediaPlayer
                                    .updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);

                            break;

                        case 11: // skip to next track
                            // A skip forward from a loader: the track is stopped and
                            // prepareAndPlay moves on. If there is still no next track after that,
                            // the listeners get TRACK_SKIPPED.
                            service.isCastActive = false;
                            service.playerState = PlayerState.COMPLETED;
                            AppLogger.logMessage(" :::::::::::::::: MESSAGE_SKIP_CURRENT_TRACK");
                            currentTrack = (Track) message.getData().getSerializable("message_value");

                            for (PlayerListener listener : service.listeners) {
                                try {
                                    listener.onTrackChanged(currentTrack);
                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }
                            }
                            service.stopCurrentTrack();
                            service.prepareAndPlay();
                            if (!service.queue.hasNext()) {
                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onError2(PlayerError.TRACK_SKIPPED);
                                    } catch (Exception ex) {
                                        AppLogger.logException(ex);
                                    }
                                }
                            }
                            break;

                        case 12: // skip to previous track
                            // The same for a skip backwards, which moves with playPreviousTrack.
                            service.isCastActive = false;
                            service.playerState = PlayerState.COMPLETED;
                            AppLogger.logMessage(" :::::::::::::::: MESSAGE_SKIP_TO_PREVIOUS_TRACK");
                            currentTrack = (Track) message.getData().getSerializable("message_value");

                            for (PlayerListener listener : service.listeners) {
                                try {
                                    listener.onTrackChanged(currentTrack);
                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }
                            }
                            service.stopCurrentTrack();
                            service.playPreviousTrack();
                            if (!service.queue.hasPrevious()) {
                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onError2(PlayerError.TRACK_SKIPPED);
                                    } catch (Exception ex) {
                                        AppLogger.logException(ex);
                                    }
                                }
                            }
                            break;

                        case 6: // queue completed
                            service.isCastActive = false;

                            service.playerState = PlayerState.COMPLETED_QUEUE;

                            // When isQueueActive is false, listeners are told playback stopped,
                            // and the play mode decides whether to restart.
                            if (!service.isQueueActive()) {

                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onPlaybackStopped();
                                    } catch (Exception ex) {
                                        AppLogger.logException(ex);
                                    }
                                }
                                // Repeat ON restarts the whole queue when online: a five-track
                                // queue that ended is rebuilt from index 0 and its first track
                                // plays.
                                if (service.playMode == PlayerMode.MUSIC && service.repeatMode == RepeatMode.ON) {
                                    if (AppUtils2.isOnline()) {
                                        List<Track> tracks = service.queue.getTracks();
                                        service.queue = new PlayQueue(tracks, 0, service);
                                        service.playCurrent();
                                    }
                                } else if (service.playMode == PlayerMode.TOP_ARTISTS_RADIO || service.playMode == PlayerMode.DISCOVERY_MUSIC) {
                                    // Artist radio and discovery always restart their list when
                                    // online; offline, only the neighbours are prefetched.
                                    if (AppUtils2.isOnline()) {
                                        List<Track> tracks = service.queue.getTracks();
                                        service.queue = new PlayQueue(tracks, 0, service);
                                        service.playCurrent();
                                    } else {
                                        service.loadNextTrack();
                                    }
                                } else {
                                    service.loadNextTrack();
                                }
                            } else {
                                // When isQueueActive is true, the end of the queue is passed to
                                // handleQueueEnd instead.
                                service.handleQueueEnd();
                            }

                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception in a case is logged, and the rest of that case is skipped.
                AppLogger.logDebug("" + PlayerHandler.class.getName(), e.toString());
            }
        }
    }

    /**
     * Count of audio ads started by prepareTrack.
     */
    private static int playAttempts;
    /**
     * True once a track has played long enough: getMinPlayDuration in reportPlayback, or
     * getCacheThreshold in updatePlaybackTiming. An ad needs it (canPlayNext), and starting an ad
     * clears it.
     */
    private static boolean adPending;

    /**
     * Used by reportLoadError only. It is true after a "no internet connection" report, so further
     * such reports are dropped while the device stays offline.
     */
    public static boolean isCastEnabled = false;
    /**
     * A video intent waiting for the end of an ad; resumeQueue opens it once the ad completes.
     */
    public static Intent pendingIntent;
    /**
     * Lock held while a track is handed to the cast playback (prepareCastTrack,
     * prepareCastTrackDelayed).
     */
    public static final Object stateLock = new Object();
    /**
     * Static map from track id string to TrackInfo, holding the media handles already resolved;
     * onDestroy replaces it with an empty map.
     */
    private static HashMap<String, TrackInfo> channelCache = new HashMap<>();

    /**
     * Event bundle of the ad loaded last; the ad SDK's impression and quartile calls are given it.
     */
    static Bundle adBundle = null;
    /**
     * The neighbour prefetch started last (loadNextTrack).
     */
    PrefetchTask preloadTask;
    /**
     * The cast URL loader started last (scheduleTrackTask).
     */
    ChromecastLoader pendingTask;
    MusicTrackLoaderTask currentLoadTask;
    public Discover discover2;
    public Discover discover;
    private LiveStreamLoader currentLiveLoader;
    private Context context;
    private DataManager dataManager;
    /**
     * Read and written from loader, handler and UI threads, hence volatile.
     */
    private volatile PlayerState playerState;
    private volatile Track currentTrack;
    /**
     * The loader started by startLoadingTrack; cancelCurrentLoader cancels it.
     */
    private PlayerTask currentLoader;
    private PlayerHandler serviceHandler;
    /**
     * True while a ProgressUpdater runs. registerPlaybackTask and stopProgressUpdater use it so
     * that only one runs.
     */
    boolean hasPendingUpdate;
    private String sourceName;
    private CountDownReceiver countDownReceiver;
    private LiveRadioTask backgroundTask;
    /**
     * The live station being played. LiveRadioTask polls its details, and the cast device plays it
     * in live radio mode.
     */
    public Track currentChannel;
    private long bufferStartPosition;
    private ResetReceiver connectivityReceiver;
    private FavoriteReceiver favoriteReceiver;
    private int seekPosition;
    private ConnectivityReceiver connectivityReceiver2;
    private long castUpdateTime;
    private NetworkChangeReceiver networkChangeReceiver;
    private long castSeekTime;
    private MediaTrackDetails trackDetails;
    private AdRequestBuilder adRequest;
    private ChromeCastPlayback castPlayback;
    private AdLoader adManager;
    /**
     * Non-null while a cast session is started or resumed; isCastSessionActive is just this test.
     */
    private RemoteMediaClient castMediaClient;
    AppPreferences appSettings;
    private Object castCallback;
    private PlayerListener playerStateListener;
    private CastSession castClient;
    private LiveStationListener liveListener;
    private BroadcastReceiver serviceReceiver;
    public boolean isAdPlaying;
    public StreamCallback streamCallback;
    private boolean isPrepared2;
    private boolean isPrepared;
    public boolean isPlayerVisible;
    private IncomingMessageHandler handler;

    /**
     * List of listeners for the track playback state.
     */
    private Set<PlayerListener> listeners;
    /**
     * Session id of the play in progress, set by setTrackStarted. reportPlayback requires it and
     * clears it, so each play is reported at most once.
     */
    private String errorMessage;
    private String deviceId;

    /**
     * Current active player mode for this track.
     */
    private volatile PlayerMode playMode;
    private volatile RepeatMode repeatMode;

    private volatile boolean countDownFinished;
    /**
     * While shuffled, queue holds the shuffled copy and backupQueue the unshuffled order.
     */
    private boolean isShuffled;
    private PlayQueue queue;
    private PlayQueue backupQueue;
    /**
     * Id of the track last sent through reportPlayedTrack, or -1 when none has been sent.
     */
    private long lastPlayedPosition;
    /**
     * While true, reportPlayback skips its report. It is set on a cancel or an error, and cleared
     * when playback ticks or playCurrent runs.
     */
    private boolean analyticsPending;

    /**
     * Flag indicating whether we are currently stopping the player.
     */
    private volatile boolean isStopping;
    private boolean isNetworkOk;
    private boolean canShowNotification;
    private PlayerBarFragment playerBarFragment;
    /**
     * True while an ad plays in the player; isPausedByUser returns it.
     */
    private boolean adPlaying;
    /**
     * Tracks played since the last ad.
     */
    private int adSkipCount;
    /**
     * The audio ad to play next, from onAdLoaded; null once it has played or failed.
     */
    private AdItem adInfo;
    public boolean isCastActive;
    private boolean wifiLock;
    public boolean isAdPlaying2;
    private Intent lastIntent;
    private boolean bufferingPending;
    boolean castPlaybackStarted = false;
    private Track adTrack;
    private boolean isCastLoading;
    private boolean adClosed;
    public Handler uiHandler;
    Runnable prefetchRunnable;
    Runnable refreshRunnable;
    /**
     * Set by playCurrent once a queue with tracks is started; reportPlayback requires it.
     */
    private boolean castReady;
    /**
     * Ping of the current play, saved to preferences by updatePlaybackTiming and completed by
     * sendContentPing.
     */
    private ContentPingIxtania contentPing;
    private int bufferStartProgress;
    private int bufferEndProgress;
    /**
     * Running total of the played-second differences added by updatePlaybackTiming and
     * reportPlayback; it is sent as the ping's background duration.
     */
    private int backgroundPlayedMs;
    Runnable progressRunnable;

    /**
     * List of error listeners.
     */
    private Set<ErrorListener> errorListeners;
    /**
     * Stream opened on a decrypted temporary file, closed once that file is prepared.
     */
    private FileInputStream decryptedInput;
    private File cacheFile;
    /**
     * True when playback was paused because of a phone call, so that it is
     * resumed once the call is ended.
     */
    private boolean wasPlayingForCall;
    /**
     * Set while a call is active or audio focus was lost; playCurrent then asks for focus before
     * playing.
     */
    private boolean awaitingAudioFocus;
    /**
     * Phone State receiver: pauses playback when a call is active and resumes
     * it once the phone is idle again.
     */
    private BroadcastReceiver phoneStateReceiver;
    private Handler mainHandler;
    private Runnable pendingRunnable;
    private boolean castConnected;
    /**
     * saveCastResumeState stores the position here and the track id in castDuration; both are -1
     * until then.
     */
    public int castPosition;
    public long castDuration;
    /**
     * Set around stopCurrentTrack and reportPlayback while a cast session starts. reportPlayback
     * then does not count the play as CAST, and an open session that is not playing does not
     * replace the position and duration with the last cast values.
     */
    boolean castPending;
    /** The cast session */
    SessionManagerListener castSession;
    int castRetryCount;
    int castErrorCount;
    boolean isDownloading;
    /**
     * The next autoplay track found by onSuccess; loadSimilarTracks adds it to the queue and then
     * clears it.
     */
    private Track lastTrack;
    /**
     * With pendingQueue, pendingTitle and pendingArtist, this holds a play request that arrived
     * during an ad (setPendingTracks); resumeQueue replays it.
     */
    private PlayerMode pendingPlayMode;
    private List<Track> pendingQueue;
    private String pendingTitle;
    private String pendingArtist;
    /**
     * The lyrics thread started last; loadLyrics interrupts it before starting another.
     */
    private LyricsFetchThread loadState;
    /**
     * Lyrics keyed by lyrics path, so each track's lyrics are fetched once while the service
     * lives.
     */
    private HashMap<String, LyricsResult> streamCache;
    private int lyricsRequestCount;

	private PlayerHandler playerHandler;

	/**
	 * Cast values that reportPlayback falls back on. castState serves as both position and
	 * duration when the cast gives no position; bufferRetryCount serves as played time, with
	 * castState as the total. Both are reset to 0 after each report.
	 */
	int castState;

	int bufferRetryCount;

	private Object syncLock;

	private int backgroundStartTime;

	private int backgroundEndTime;

    /**
     * Number of ads played since the service was created or stopped. 0 selects the first
     * configured ad position and any other value the second; getAdRetryLimit caps it.
     */
    private static int retryCount = 0;

    private Object pendingObject;

    private String sourceScreen;

    private Track removedTrack;

    private boolean pausedByUser;
    boolean pendingPlay;
    private Object playerLock;
    private Object queueLock;
    private BroadcastReceiver stateReceiver;

    private boolean isTrackLoaded;
    public Handler playbackHandler;

    private boolean isPausedFromVideo;

    /**
     * Log tag for debugging
     */
    private static final String LOG_TAG = "PlayerService";
    private CastContext castContext;
    /**
     * The ProgressUpdater running now, if any.
     */
    private ProgressUpdater mediaListener;
    private boolean isServiceStarted;
    public QueueCallback playbackCallback;
    /**
     * Direction of the last move: true after playPreviousTrack, false after prepareAndPlay. A
     * skipped track goes on in the same direction.
     */
    private boolean isLoading;
    private int retryAttempt;
    private int lastPosition;
    CastPlaybackCallback musicStateTask;
    private CastPlaybackCallback liveStationStateTask;
    private String selectedSource;
    private boolean castLoaded;
    /**
     * Cast duration and position that updatePlaybackTiming uses when the local player reports
     * none.
     */
    int remoteDuration;
    int remotePosition;
    /**
     * Set by onMetadataChanged2 when the cast device moves to another item; the next playing state
     * then queues the following track on the device.
     */
    boolean castAutoAdvance;
    private String lastItemId;
    private HashMap<String, TrackEntry> queueEntries;
    private LiveRadioTask liveRadioUpdater;
    /**
     * File size used in onBufferingUpdate's bandwidth estimate.
     */
    private long fileSize;
    private BroadcastReceiver commandReceiver;
    private long bufferStartTime;
    private long bufferEndTime;
    private boolean widgetDisabled;
    /**
     * After a player error, the position and duration read as 0 until onPreparingStarted loads a
     * new stream.
     */
    private boolean playerErrorOccurred;
    private boolean bufferStartPending;
    private boolean bufferEndPending;
    private Intent widgetIntent;
    private boolean isPlayingTrackCalled;
    private boolean adFinished;
    private boolean pausedFromVideo;
    /**
     * Last positive duration and position read from the cast device; they are returned while the
     * session is open but not playing.
     */
    int lastCastDuration;
    int lastCastPosition;
    private NoisyAudioReceiver liveReceiver;
    private PlaybackHelper playerHelper;
    private Object syncObject;
    private MediaItem storedItem;
    /**
     * playCurrent takes its resume path only while this is false, and its load path clears it.
     */
    private boolean isCallActive;
    private boolean playRequested;
    private File localFile;
    int stateCode;
    private long lastUpdateTime;

    public static boolean isRunning;

    private boolean taskRemoved;

    private PlayerListener playerUpdateListener;

    /**
     * Session id of the live song being played. LiveRadioTask sets it in prepareSession and clears
     * it once the song is logged.
     */
    private String sessionId;

    private BroadcastReceiver playbackReceiver;

    private Object pendingResult;
    private String pendingSource;
    private String pendingUrl;
    private boolean isCastLoaded;
    public Discover currentDiscover;
    public Discover previousDiscover;
    private String stationId;
    private String currentSource;
    private boolean audioFocusRequired;
    private int adImpressionCount;

    /**
     * Fields are initialised here rather than where they are declared. The handlers built with new
     * Handler() bind to the Looper of the constructing thread, and Android creates a service on
     * the main thread.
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
        // The live radio loader hands its URL to the player on the thread the song loaders use.
        playbackHandler = uiHandler;
        // Despite its name, this connects the cast and loads the current track (playOrCast).
        // ChromecastLoader posts it for a track resolved with fromCast.
        prefetchRunnable = new Runnable() {
            @Override
            public void run() {
                playOrCast();
            }
        };
        // Loads the track whose URL the last ChromecastLoader resolved: currentTrack when the ids
        // match, else the queue's current track.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                ChromecastLoader loader = pendingTask;
                if (loader != null) {
                    try {
                        if (loader.track.getId() == currentTrack.getId()) {
                            prepareCastTrack(currentTrack);
                        } else {
                            prepareCastTrack(getCurrentQueueTrack());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }
            }
        };
        castReady = false;
        contentPing = null;
        bufferStartProgress = -1;
        bufferEndProgress = -1;
        backgroundPlayedMs = 0;
        // Records listened seconds every two seconds while scheduleUpdate keeps rescheduling it;
        // resetPlayback stops it.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    updatePlaybackTiming();
                    scheduleUpdate();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        };
        errorListeners = new HashSet<ErrorListener>();
        decryptedInput = null;
        cacheFile = null;
        wasPlayingForCall = false;
        awaitingAudioFocus = false;
        // Registered in onCreate for android.intent.action.PHONE_STATE. It reads the call state
        // from TelephonyManager rather than from the intent extras.
        phoneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        // Phone idle. Resume if playback was paused for the call.
                        awaitingAudioFocus = false;

                        if (wasPlayingForCall) {
                            playCurrent();
                        }
                        wasPlayingForCall = false;
                    } else {
                        // Phone in call. Pause.
                        try {
                            // Only playback that is running, locally or on the cast device, is
                            // paused, and that is remembered for the resume.
                            if (mediaPlayer.isPlaying() || isCastingPlaying()) {
                                pausePlayback2();
                                wasPlayingForCall = true;
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }

                        awaitingAudioFocus = true;
                    }
                } catch (Exception e) {
                    // When the call state cannot be read, both flags are cleared so playCurrent is
                    // not held back.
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
                    // backgroundTask is checked once a second; once it is null, the live details
                    // polling starts.
                    if (backgroundTask == null) {
                        onBackgroundTaskDone();
                    } else {
                        mainHandler.postDelayed(pendingRunnable, 1000L);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        };
        castConnected = false;
        castPosition = -1;
        castDuration = -1L;
        castPending = false;
        // Cast session events: a started or resumed session stores its media client and runs
        // onSessionReady, while an ended session or a failed start or resume runs onSessionClosed.
        castSession = new SessionManagerListener<CastSession>() {

            // Runs 500 ms after a session starts or resumes. A local current track stops, since
            // local files are not sent to the cast device (prepareTrack and findNextCastableTrack
            // skip them). A playing or paused track is reported with local positions before the
            // cast takes over. Then, in the music section, the queue's track is loaded on the cast
            // device.
            private void onSessionReady(final CastSession session) {

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Track track = getCurrentTrack();
                        if (track != null && track.isLocal()) {
                            pausePlayback2();
                            sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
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
                            castPending = true;
                            reportPlayback(false);
                            castPending = false;
                        }

                        if (!castConnected && HomeActivity.getCurrentSection() == MediaContentType.MUSIC) {
                            if (isCastLoading) {
                                // A URL that is still loading continues through ChromecastLoader
                                // with fromCast. Otherwise a stopped, playing or paused queue with
                                // tracks is loaded with playOrCast.
                                scheduleTrackTask(true, currentTrack);
                            } else if ((track != null && playerState == PlayerState.STOPPED) || playerState == PlayerState.PLAYING
                                    || playerState == PlayerState.PAUSED) {
                                if (getQueueSize() > 0) {

                                    playOrCast();
                                }
                            }

                        } else {
                            AppLogger.logInfo("PlayerService", "Casting Connect Call :: SKIP From Music");
                        }
                    }
                }, 500L);
            }

            // Ends cast use: cast playback stops, and local state resets if a track was active.
            // Clearing castMediaClient makes isCastSessionActive false for every later call.
            private void onSessionClosed() {
                AppLogger.logVerbose("PlayerService", "onDisconnected");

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

            // A failed resume, like a failed start, is treated as an ended session.
            @Override
            public void onSessionResumeFailed(CastSession session, int i) {
                Log.i("onSessionStarting", "Session :: onSessionResumeFailed");
                onSessionClosed();
            }


            @Override
            public void onSessionResumed(final CastSession session, boolean arg1) {
                try {
                    // The listener is registered again on a resumed session.
                    registerCastListener();
                    castMediaClient = session.getRemoteMediaClient();
                    // The session is stored on MusicService.playerService, not through this
                    // reference.
                    MusicService.playerService.castClient = session;
                } catch (Exception e) {
                    AppLogger.logException(e);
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
                castMediaClient = session.getRemoteMediaClient();
                MusicService.playerService.castClient = session;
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
        pendingPlayMode = null;
        pendingQueue = null;
        pendingTitle = null;
        pendingArtist = null;
        loadState = null;
        streamCache = new HashMap<>();
        lyricsRequestCount = 0;
    }

    /**
     * Handles a local track and returns false for any other, so the loader goes on with the stream
     * path. It returns true once the file, or an ad in its place, is playing. It also returns true
     * at once while a cast session is open, where nothing plays locally. On an exception it
     * returns false.
     */
    private boolean prepareTrack(MusicTrackLoaderTask loader, Track track) throws IOException {

        try {
            if (!track.isLocal()) {
                return false;
            }
            String trackPath = track.getMediaHandle();
            if (isCastSessionActive()) {
                return true;
            }
            if (canPlayNext()) {
                if (adInfo != null
                        && adInfo.getMediaUrl() != null && adInfo.getMediaUrl().length() > 0) {
                    try {
                        adPlaying = true;
                        loader.sendState(1);
                        adPending = false;
                        playAttempts++;
                        // The same ad routes as in the loader: with isPrepared the ad plays
                        // through playLocalFile, otherwise its URL is played here directly.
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
                                    AppLogger.logException(e);
                                }
                            }
                            loader.sendState(3);

                        }
                        refreshMediaState();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else if (playerBarFragment != null && playerBarFragment.canShowAd() && playerBarFragment.isInterstitialLoaded()) {
                    try {
                        adPlaying = true;
                        loader.sendState(1);
                        adPending = false;
                        playAttempts++;
                        mediaPlayer.onPlaybackIdle();
                        adTrack = new Track(0L, getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                                getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement), null, null, null, -1L, "");
                        adTrack.setDetails(null);
                        for (PlayerListener listener : listeners) {
                            try {
                                listener.onAdStarted();
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        adPlaying = false;
                        AppLogger.logException(e);
                    }
                }
            }

            // With no ad playing, the local file loads, after the track is counted towards the
            // next ad slot.
            if (!adPlaying) {
                loader.sendState(1);
                if (adPending || !isAudioAdPosition(0)) {
                    adSkipCount++;
                }
                File newFile = null;
                // Encrypted downloads are decrypted into a temporary file before playback.
                if ((trackPath).endsWith(StorageUtils.FileType.HGM.getFilesuffix())) {
                    // The decrypted copy is written next to the encrypted file with ".temp"
                    // appended, and played from there.
                    String outputFile = trackPath + ".temp";
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    FileEncryptor fileEncryption = new FileEncryptor(getApplicationContext());
                    fileEncryption.decrypt(trackPath, fos);

                    newFile = new File(outputFile);
                    decryptedInput = new FileInputStream(outputFile);
                } else {
                    newFile = new File(trackPath);
                }
                AppLogger.logInfo("newFile", "Local Music File path:" + newFile);
                {
                    loader.sendState(2);
                    initMediaPlayer();
                    mediaPlayer.onPlaybackIdle();
                    mediaPlayer.setUrl(newFile.getAbsolutePath());
                    mediaPlayer.onAudioSessionChanged(3);
                    mediaPlayer.setReadyListener(new OnPrepareListener() {
                        @Override
                        public void onPrepared(Object object) {

                            loader.sendState(3);
                            ExoMediaPlayer player = mediaPlayer;
                            if (player != null && !player.isPlaying()) {
                                try {
                                    mediaPlayer.resumeSafely();
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                            try {
                                if (decryptedInput != null) {
                                    decryptedInput.close();
                                }
                            } catch (IOException e) {
                                AppLogger.logException(e);
                            }

                        }
                    });
                    onPreparingStarted();
                }
                refreshMediaState();
            }
            return true;
        } catch (Exception e) {
            AppLogger.logException(e);
        } catch (Error e) {
            AppLogger.logErrorTrace(e);

        }


        return false;
    }

    private void pushQueueToCast(final List<Track> queue) {
        if (castPlayback != null && isCastingPlaying()) {
            castPlayback.loadQueue(queue);
        }
    }

    public static void stopCastPlayback() {
        try {
            CastSession session = CastContext.getSharedInstance(IxtaniaApplication.getAppContext()).getSessionManager().getCurrentCastSession();

            if (session != null) {
                RemoteMediaClient client = session.getRemoteMediaClient();
                if (client != null) {
                    try {
                        client.stop();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Comma separated ids of up to 20 queue tracks, starting from the last one.
     */
    private String buildRecentTrackIds() {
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
        if (queue == null || queue.size() == 0 || !isPlayingOrPaused()) {
            AppLogger.logInfo("loadSimilarTrack",
                    "loadSimilarTrack ::::::::::: Not added");
            return;
        }
        if (lastTrack == null) {
            return;
        }

        if (isQueueActive()) {
            return;
        }
        if (playMode == PlayerMode.MUSIC && repeatMode == RepeatMode.OFF) {

            ArrayList<Track> songsList = new ArrayList<>();
            songsList.add(lastTrack);
            setQueueFromTracks(songsList, 0, new QueueCallback() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onUpdated() {
                    addToQueue2(songsList);
                    MainActivity mainActivity = HomeActivity.instance;
                    if (mainActivity != null) {
                        PlayerBarFragment fragment = mainActivity.playerBar;
                        if (fragment != null) {
                            fragment.onQueueUpdated();
                        }
                    }
                    loadNextTrack();
                    notifyQueueChanged();
                    lastTrack = null;
                    AppLogger.logInfo("loadSimilarTrack",
                            "loadSimilarTrack ::::::::::: Added");

                }
            });
        }


    }

    private void cancelCurrentLoader() {
        if (currentLoader != null) {
            if (currentLoader instanceof MusicTrackLoaderTask) {
                ((MusicTrackLoaderTask) currentLoader).cancel();
            } else if (currentLoader instanceof LiveStreamLoader) {
                ((LiveStreamLoader) currentLoader).cancel();
            }
            handler.removeCallbacksAndMessages(null);
            currentLoader = null;
        }
    }

	private void reportPlayback(boolean onCompletion) {
		AppLogger.logMessage("Cast Cusrrent POs::::::::::"
				+ (currentTrack != null) + " :: " + (errorMessage != null)
				+ " ::: " + castReady + " ::: " + analyticsPending);
		resetPlayback();
		if (currentTrack != null && errorMessage != null && castReady
				&& !analyticsPending) {
			if (currentTrack.isReportExempt()) {

				AnalyticsTracker.logExemptTrack();
				return;
			}
			PlaybackMode mode;
			int playDuration;
			int currentPosition = getCurrentPosition();
			int totalDuration = getDuration();
			if (isCastSessionActive() && !castPending) {
				if (currentPosition > 0) {
					playDuration = currentPosition;
					mode = PlaybackMode.CAST;
				} else if (castState > 0) {
					// Without a local position the cast value stands for both
					totalDuration = castState;
					playDuration = castState;
					mode = PlaybackMode.CAST;
				} else {
					return;
				}
			} else if (bufferRetryCount > 0 && castState > 0) {
				playDuration = bufferRetryCount;
				totalDuration = castState;
				mode = PlaybackMode.CAST;

			} else {
				if (appSettings.isCachingEnabled()) {

					CacheStateHolder.CacheState value = AudioCacheManager.getTrackCacheState(context, ""
							+ currentTrack.getId());
					if (value == CacheStateHolder.CacheState.CACHED) {
						mode = PlaybackMode.CACHED;
						playDuration = currentPosition;
					} else if (currentPosition > 0) {
						try {
							playDuration = currentPosition;
							mode = PlaybackMode.STREAM;

						} catch (Exception e) {
							return;
						}
					} else {
						return;
					}

				} else {
					if (currentTrack.isCached()) {
						mode = PlaybackMode.CACHED;
						playDuration = currentPosition;
					} else {
						playDuration = currentPosition;
						mode = PlaybackMode.STREAM;

					}

				}
			}

			int playSeconds = playDuration / 1000;

			if (adPending == false && playSeconds >= appSettings.getMinPlayDuration()) {
				adPending = true;
			}
			AppLogger.logInfo("PlayerService", "playCurrentPostion Duration:"
					+ playSeconds);

			int duration = onCompletion && mediaPlayer != null ? totalDuration / 1000
					: playSeconds;
			AppLogger.logInfo("PlayerService", "playDuration:" + duration);
			if (backgroundStartTime != -1) {
				if (!IxtaniaApplication.isAppInForeground())
					backgroundEndTime = duration;

				backgroundPlayedMs += backgroundEndTime - backgroundStartTime;
			}

			AppLogger.logMessage("Background Playback Timing :: "
					+ backgroundStartTime + " :: " + backgroundEndTime + " :: "
					+ backgroundPlayedMs + " :: " + (totalDuration));
			backgroundStartTime = -1;
			backgroundEndTime = -1;

			AppLogger.logInfo("PlayerService", "delivery id:"
					+ currentTrack.getDeliveryId() + " id:" + currentTrack.getId() + " "
					+ mode);

			if (mediaPlayer != null) {
				if (duration <= (totalDuration) && duration > 0) {
					ContentPingIxtania contentPing = new ContentPingIxtania();
					contentPing.setTrack(currentTrack);
					if (playMode == PlayerMode.DISCOVERY_MUSIC) {
						contentPing.setSource("discovery");
					} else if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
						contentPing.setSource(TextUtils
								.isEmpty(currentTrack.getSource()) ? "on_demand_radio"
								: currentTrack.getSource());
					}
					contentPing.setContentId(currentTrack.getId() + "");
					contentPing.setTitle(currentTrack.getTitle());
					if (currentTrack.getAlbumId() != 0)
						contentPing.setAlbumId(currentTrack.getAlbumId() + "");
					contentPing.setAlbumName(currentTrack.getAlbumName());
					contentPing.setSecondsListened(duration);
					contentPing.setBackgroundDuration(backgroundPlayedMs);
					contentPing.setTotalDuration(totalDuration);
					contentPing.setContentType("music");
					if (mode == PlaybackMode.CACHED)
						contentPing.setStreamType("offline_stream");
					else
						contentPing.setStreamType("stream");
					if (currentTrack.details != null) {
						contentPing.setLanguage(currentTrack.details.getLanguage());
						contentPing.setGenre(currentTrack.details.getGenre());
						contentPing.setSinger(currentTrack.details.getArtistName());
						contentPing.setLyricist(currentTrack.details.getLyricist());
						contentPing.setCategory(currentTrack.details.getCategory());
					}

					int numeric = adClosed ? 1 : 0;
					contentPing.setAdClosed(numeric);
					adClosed = false;
					try {
						if (playMode == PlayerMode.MUSIC) {

							if (currentTrack.getTag() instanceof UserPlaylist) {
								UserPlaylist item = (UserPlaylist) currentTrack
										.getTag();
								contentPing.setPlaylistId(item.getId() + "");
								contentPing.setPlaylistName(item
										.getName() + "");
							} else if (currentTrack.getTag() instanceof PlaylistCM) {
								PlaylistCM item = (PlaylistCM) currentTrack
										.getTag();
								contentPing.setPlaylistId(item.getId() + "");
								contentPing.setPlaylistName(item.getName() + "");
							} else {
								MediaItem item = (MediaItem) currentTrack.getTag();
								if (item != null
										&& item.getMediaType() == MediaType.PLAYLIST) {
									contentPing.setPlaylistId(item.getId() + "");
									contentPing.setPlaylistName(item.getTitle() + "");
								} else if (item != null
										&& item.getMediaType() == MediaType.ALBUM
										&& item.getId() != 0) {
									contentPing.setAlbumId(item.getId() + "");
									contentPing.setAlbumName(item.getTitle());
								}
							}
							contentPing.setContentType("music");
						} else if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
							// Track Taping for On-demand RADIO
							if (duration * 1000 >= 120000) {
								reportPlayedTrack();
							}
							contentPing.setContentType("demand_radio");
						} else if (playMode == PlayerMode.DISCOVERY_MUSIC) {
							if (duration * 1000 >= 120000) {
								reportPlayedTrack();
							}
						}
					} catch (Exception e) {
						AppLogger.logException(e);
					}

					try {
						if (mode == PlaybackMode.CAST) {
							HashMap<String, String> contextMap = new HashMap<String, String>();
							ContentTracker.addCommonParams(
									getApplicationContext(), contextMap);
							if (currentTrack.getAlbumId() != 0)
								contextMap.put("album_id",
										String.valueOf(currentTrack.getAlbumId()));
							try {
								if (playMode == PlayerMode.MUSIC) {

									if (currentTrack.getTag() instanceof UserPlaylist) {
										UserPlaylist item = (UserPlaylist) currentTrack
												.getTag();
										contextMap.put("user_playlist_name",
												item.getName());
									} else if (currentTrack.getTag() instanceof PlaylistCM) {
										PlaylistCM item = (PlaylistCM) currentTrack
												.getTag();
										contextMap.put("user_playlist_name",
												item.getName());
									} else {
										MediaItem item = (MediaItem) currentTrack
												.getTag();
										if (item != null
												&& item.getMediaType() == MediaType.PLAYLIST) {
											contextMap.put("playlist_id",
													String.valueOf(item.getId()));
											contextMap.put("playlist_name",
													item.getTitle());
										} else if (item != null
												&& item.getMediaType() == MediaType.ALBUM
												&& item.getId() != 0) {
											contextMap.put("album_id",
													String.valueOf(item.getId()));
										}
									}

								} else if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
									// Track Taping for On-demand RADIO

									MediaItem item = (MediaItem) currentTrack
											.getTag();
									if (item != null) {
										AppLogger.logMessage("Media type :::::::::::::::::: "
												+ item.getMediaType());
										if (item.getMediaType() == MediaType.ARTIST_OLD) {
											contextMap.put("artist_id",
													String.valueOf(item.getId()));
										} else {
											contextMap.put(
													"on_demand_radio_id",
													String.valueOf(item.getId()));
											if (!TextUtils.isEmpty(item.getTitle()))
												contextMap.put(
														"on_demand_radio_name",
														item.getTitle());
										}
									}

								} else if (playMode == PlayerMode.DISCOVERY_MUSIC) {
									try {
										if (MusicService.playerService.discover2 != null) {
											contextMap.put("type",
													"Discover_hashtag");
											contextMap.put("name",
													MusicService.playerService.discover2.getName());
										} else if (MusicService.playerService.discover != null) {
											contextMap.put("type",
													"Discover_hashtag");
											contextMap.put("name",
													MusicService.playerService.discover.getName());
										} else {
											contextMap.put("type", "Discover");
										}
									} catch (Exception e) {
										AppLogger.logException(e);
									}

								}
							} catch (Exception e) {
								AppLogger.logException(e);
							}

							String source = currentTrack.getSourceSection();
							if(!TextUtils.isEmpty(source))
								source = source+","+currentTrack.getSource();
							else
								source = currentTrack.getSource();

							if (playMode == PlayerMode.DISCOVERY_MUSIC) {
								source = "discovery";
							} else if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
								if (!TextUtils.isEmpty(currentTrack.getSource()))
									source = currentTrack.getSource();
								else
									source = "on_demand_radio";
							}

							if (!TextUtils.isEmpty(source))
								contextMap.put("source", source);
							contextMap.put("cast_device", "chromecast");

							AppLogger.logInfo("PlayerService",
									"playCurrentPostion Duration:" + playDuration);
							long trackedDuration = onCompletion && mediaPlayer != null
									? totalDuration : playDuration;
							ContentTracker.trackContentPlay(currentTrack.getId(),
									ContentType.track,
									String.valueOf(currentTrack.getDeliveryId()),
									contextMap, trackedDuration, onCompletion);

						}

						try {
							contentPing.setSource(currentTrack.getSource());
							if (currentTrack.getPlayType() == 1) {
								contentPing.setPlayType(1);
							}

							contentPing.setLoadDuration(PlayerBarFragment
									.getTrackLoadDuration());
							if (!TextUtils.isEmpty(currentTrack.getCategory()))
								contentPing.setCategory(currentTrack.getCategory());
							dataManager.addEvent(context, contentPing);
							AppLogger.logMessage("Track Source :::"
									+ currentTrack.getSource());

							AudioCacheManager.addPlayedDuration(this,
									duration, 0);
							if (playMode != PlayerMode.TOP_ARTISTS_RADIO
									&& mode != PlaybackMode.CACHED) {
								if (playMode != PlayerMode.DISCOVERY_MUSIC
										&& (duration >= 1)) {
									AnalyticsTracker.logPlayEvent(context,
											AnalyticsTracker.STREAM_EVENT,
											currentTrack, duration,
											totalDuration,
											AnalyticsTracker.TYPE_SONG,
											AnalyticsTracker.MODE_ONLINE,
											backgroundPlayedMs);
									AnalyticsReporter
											.sendMediaStreamEventFromContentPing(contentPing);
								}

								if (playMode != PlayerMode.DISCOVERY_MUSIC
										&& (duration > 10)) {
									AppboyEvents.logPlayback(
											context,
											AppboyEvents.playedSongOnline,
											currentTrack);
									AppLogger.logInfoFlag(
											"Appboy Event posted."
													+ contentPing.getSummary(),
											false);

									AppsFlyerHelper.logStream(
											getApplicationContext(), "audio",
											String.valueOf(currentTrack.getId()),
											"online", duration);
									appSettings.incrementStreamCount();
									if (duration >= 30
											&& !appSettings.isFirstStreamTracked()) {
										AppsFlyerHelper.logContentEvent(
														getApplicationContext(),
														"first_stream",
														String.valueOf(currentTrack
																.getId()));
										appSettings.setFirstStreamTracked(true);
									}

									if (appSettings.getStreamCount() == 20) {
										AppsFlyerHelper.logEvent(
												getApplicationContext(),
												"stream_20");
									}
								}
							}
						} catch (Exception e) {

						}

					} catch (Exception e) {

					}
				}
			}

		}
		errorMessage = null;
		castState = 0;
		bufferRetryCount = 0;
	}

	private void loadCurrentTrack() {
		currentTrack = queue.getCurrentTrack();
	}

	private void logPlaybackEvents() {
		deviceId = AppUtils2.getDeviceId(getApplicationContext());
		String streamSource = "";
		PlaybackMode mode;
		if (isCastSessionActive() && !castPending) {
			mode = PlaybackMode.CAST;
		}

		else {
			if (appSettings.isCachingEnabled()) {
				CacheStateHolder.CacheState value = AudioCacheManager.getTrackCacheState(context, ""
						+ currentTrack.getId());
				if (value == CacheStateHolder.CacheState.CACHED) {
					mode = PlaybackMode.CACHED;
				} else {
					mode = PlaybackMode.STREAM;
				}
			} else {
				if (currentTrack.isCached()) {
					mode = PlaybackMode.CACHED;
				} else {
					mode = PlaybackMode.STREAM;
				}
			}

		}

		logStreamStats(false, mode == PlaybackMode.CACHED,
				currentTrack.getSource(),
				TextUtils.isEmpty(currentTrack.getSourceSection()) ? "" : currentTrack.getSourceSection(),
				currentTrack.getSourceTrack());

		AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: Posted GA event");

		Bundle params = new Bundle();
		if (mode == PlaybackMode.CACHED)
			params.putString("stream_type", "offline");
		else
			params.putString("stream_type", "online");

		params.putString("content_type", "song");
		params.putString("subscription_type",
				appSettings.getSubscriptionType());
		params.putString("app_version",
				DataManager.getAppVersionName(context));

		params.putString("content_id",
				String.valueOf(currentTrack.getId()));
		String section = currentTrack.getSource();
		String source = getAnalyticsSource(currentTrack, section);
		if (!TextUtils.isEmpty(source)
				&& (source.equals("radio_mood")
				|| source.equals("radio_artist")
				|| source.equals("radio_era")
				|| source.equals("recommended_songs") || source
					.equals("discover_player_right"))) {
			params.putString("source" + 1, source);
			AnalyticsHelper2.putSourceParams(params, currentTrack.getSourceList(), source);
		} else if (!TextUtils.isEmpty(source)
				&& (source.equals("notification")
				|| source.equals("discover") || source
					.equals("auto_play"))) {
			params.putString("source1", source);
		} else {
			AnalyticsHelper2.putSourceParams(params, currentTrack.getSourceList(),
					"");
		}

		if (appSettings.isLoggedIn())
			params.putString("login_type", "logged_in");
		else if (appSettings.getLoginStatus().equalsIgnoreCase(
				AppboyEvents.loggedOut))
			params.putString("login_type", "logged_out");
		else
			params.putString("login_type", "silent");

		AnalyticsHelper2.logBundle(context, params);
		AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: Posted FA event");
		if (playMode == PlayerMode.MUSIC) {
			if (currentTrack.getContentTypeId() != null
					&& currentTrack.getContentTypeId().equalsIgnoreCase("110")) {
				AnalyticsTracker.logContentPlayed(context,
						"Podcast",
						String.valueOf(currentTrack.getId()));
			} else
				AnalyticsTracker.logContentPlayed(context,
						"Audio",
						String.valueOf(currentTrack.getId()));
		} else {

			AnalyticsTracker.logContentPlayed(context,
					"Radio",
					String.valueOf(currentTrack.getId()));

		}

		// Apsalar Events
		if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
			// Apsalar Event for 'RPO'
			ApsalarEvents.logEvent(getApplicationContext(),
							"RPO");
			ApsalarEvents.logEvent(getApplicationContext(),
							"MPO");
			AppLogger.logInfoFlag("Apsalar Event posted. RPO",
					(currentTrack.isCached()));
		} else {
			// Apsalar Events for 'SPO'
			if (mode == PlaybackMode.CACHED) {
				ApsalarEvents.logEventWithValue(getApplicationContext(),
						"SPO",
						"Offline");
				ApsalarEvents.logEvent(getApplicationContext(),
								"MPO");
				AppLogger.logInfoFlag(
						"Apsalar Event posted. SPO Offline", true);
			} else {
				ApsalarEvents.logEventWithValue(getApplicationContext(),
						"SPO",
						"Online");
				ApsalarEvents.logEvent(getApplicationContext(),
								"MPO");
				AppLogger.logInfoFlag("Apsalar Event posted. SPO",
						(false));
			}
		}
		AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: Posted Apsalar event");
		String online = mode == PlaybackMode.CACHED ? "0" : "1";
		String contentId = "";
		String contentType = "";
		if (currentTrack.getTag() != null
				&& currentTrack.getTag() instanceof UserPlaylist) {
			UserPlaylist item = (UserPlaylist) currentTrack.getTag();
			contentId = item.getId() + "";
			contentType = "55555";
		}

		else if (currentTrack.getTag() != null
				&& currentTrack.getTag() instanceof PlaylistCM) {
			PlaylistCM item = (PlaylistCM) currentTrack.getTag();
			contentId = item.getId() + "";
			contentType = "55555";
		} else {
			MediaItem item = (MediaItem) currentTrack.getTag();
			if (item != null && item.getMediaType() == MediaType.PLAYLIST) {
				contentId = item.getId() + "";
				contentType = "55555";
			} else if (item != null && item.getMediaType() == MediaType.ALBUM
					&& item.getId() != 0) {
				contentId = item.getId() + "";
				contentType = "1";
			} else {
				if (currentTrack.getAlbumId() == 0) {
					contentId = "";
					contentType = "";
				} else {
					contentId = currentTrack.getAlbumId() + "";
					contentType = "1";
				}

			}
		}

		if (currentTrack.getSourceList() != null && currentTrack.getSourceList().size() > 0) {
			ArrayList<String> list;
			list = new ArrayList<String>();
			list.addAll(currentTrack.getSourceList());
			if (!TextUtils.isEmpty(source)
					&& (source.equals("radio_mood")
					|| source.equals("radio_artist")
					|| source.equals("radio_era") || source
						.equals("recommended_songs")
					|| source.equals("discover_player_right"))) {
				list.add(source);
			} else if (!TextUtils.isEmpty(source)
					&& (source.equals("notification")
					|| source.equals("discover") || source
						.equals("auto_play"))) {
				list.clear();
				list.add(source);
			}
			streamSource = AnalyticsTracker.toSourceString(list);
		} else if (!TextUtils.isEmpty(currentTrack.getSourcePath()))
			streamSource = currentTrack.getSourcePath();
		else if (!TextUtils.isEmpty(currentTrack.getSource()))
			streamSource = currentTrack.getSource();
		AnalyticsReporter.sendMediaStreamStartEvent(
				String.valueOf(currentTrack.getId()), contentId,
				"21", contentType, online,
				(int) (PlayerBarFragment.getTrackLoadDuration() / 1000L),
				streamSource);
	}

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
                MediaItem mediaItem = (MediaItem) track.getTag();
                if (mediaItem != null && mediaItem.isEra()) {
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
        if (currentTrack.getContentTypeId() != null && currentTrack.getContentTypeId().equalsIgnoreCase("110")) {
            contentType = "Podcast";
        } else {
            contentType = "Audio";
        }

        if (getPlayMode() != PlayerMode.MUSIC) {
            contentType = "Radio";
        }

        errorCode = "NA";
        subErrorCode = String.valueOf(extra);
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

        if (!currentTrack.isLocal()) {
            // Tracking Impression Event Stream Error
            if(currentTrack.getSourceList() != null && currentTrack.getSourceList().size() > 0){
                ArrayList<String> trackReferrers = new ArrayList<String>();
                trackReferrers.addAll(currentTrack.getSourceList());
                String source_2  = currentTrack.getSourceType();
                String analyticSource  = getAnalyticsSource(currentTrack, source_2);

                if (!TextUtils.isEmpty(analyticSource)) {
                    if (analyticSource.equals("radio_mood") || analyticSource.equals("radio_artist") || analyticSource.equals("radio_era") || analyticSource.equals("recommended_songs")
                            || analyticSource.equals("discover_player_right")) {
                        trackReferrers.add(analyticSource);
                    }
                    else if(!TextUtils.isEmpty(analyticSource) && (analyticSource.equals("notification") || analyticSource.equals("discover") || analyticSource.equals("auto_play"))){
                        trackReferrers.clear();
                        trackReferrers.add(analyticSource);
                    }
                }

                source = AnalyticsTracker.toSourceString(trackReferrers);
            } else if (!TextUtils.isEmpty(currentTrack.getSourceName())) {
                source = currentTrack.getSourceName();
            } else if (!TextUtils.isEmpty(currentTrack.getSourceType())) {
                source = currentTrack.getSourceType();
            }
            AnalyticsReporter.sendMediaStreamErrorEvent(String.valueOf(currentTrack.getId()), "21", itemType, albumId, errorCode, subErrorCode, source, connectivity, exoState);
        }

        // Tracking stream error event
        AnalyticsTracker.trackStreamError(fileType, contentType, currentTrack.getId(), typeAndStuff, sourceScreen, what, extra, exoState);

    }


    private void cancelPreload(boolean forceStop) {
        if (null != preloadTask) {
            preloadTask.cancel();
        }
    }

    private void pausePlaybackIfReady() {
        if (!AppUtils2.isCastSupported(context)) {
            return;
        }
        try {
            if (AudioFocusController.hasFocus() && isCastPlaying() && isCastReady()
                    && getCastMediaPlayer().getMediaStatus().getPlayerState() == 2) {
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

        if (playMode == PlayerMode.MUSIC || playMode == PlayerMode.TOP_ARTISTS_RADIO
                || playMode == PlayerMode.DISCOVERY_MUSIC) {
            if (null == castPlayback) {
                playOrCast();
            } else {
                AppLogger.logInfo("PlayerService", "Player Service Casting 1 :" + !isCurrentVideo()
                        + " ::: mPlayback:" + (null != castPlayback));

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

        if (null == castPlayback) {
            castPlayback = new ChromeCastPlayback();
        }
        castPlayback.connect();
        if (isPausedByUser()) {
            loadCastPlayback(castPlayback, true, true);
            castPlaybackStarted = false;
            return;
        }

        playerState = PlayerState.INTIALIZED;
        AppLogger.logVerbose("PlayerService", " Cast::::::::::::::::::::::::::: PlayCasting1:" + getCurrentTrack() + " ::: " + playMode + " ::: " + playerState);
        AppLogger.logInfo("PlayCasting", " :::::::::::::::::::::::::::::::::::::::::::::::::::::::: PlayCasting");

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
        synchronized (stateLock) {
            castPlaybackStarted = false;
            syncCastState();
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
            syncCastState();
            if (castPlayback != null) {
                final Track track = oldTrack;
                if (track != null && track.getMediaHandle() != null) {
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
        return MusicService.playerService != null && MusicService.playerService.getPlayMode() != null
                && MusicService.playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO;
    }

    /**
     * Stops and releases the local media player.
     */
    private void resetMediaPlayer() {
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    /**
     * Resumes the current track on the cast playback.
     */
    private void resumeCastPlayback() {
        if (AudioFocusController.hasFocus()) {
            castPlayback.playTrack(getCurrentTrack(), playMode == PlayerMode.LIVE_STATION_RADIO);
        }
    }

    private void refreshMediaState() {
        clearCastCallback();
        if (null != mediaPlayer) {
            mediaPlayer.setProgressListener(this);
            mediaPlayer.setEndListener(this);
            mediaPlayer.setErrorListener(this);
        }
    }

    private boolean isAudioAdPosition(int adIndex) {
        int adSkipCount = this.adSkipCount;
        if (adIndex != 0) {
            adSkipCount += adIndex;
        }

        try {
            int loginPagePosition = 4;
            AppLogger.logInfo("isAudioAdPosition", ":::::::::::::::::::::::::::::::::::::: adSkipCount:" + adSkipCount);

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
        if (isAdPlaying2) {
            if (!(getPlaybackState() == PlayerState.PAUSED || (getPlaybackState() == PlayerState.COMPLETED_QUEUE)) && (isPlayingOrPaused() || isPausedByUser() || isPreparing())) {
                AppLogger.logMessage(":::::::::::::::::stopNotification:::::::::::::::::::::: 0");
            } else {

                AppLogger.logMessage(":::::::::::::::::stopNotification:::::::::::::::::::::: 1");
                stopForeground(true);
            }
        } else {
            if (!isPlayingOrPaused()) {
                AppLogger.logMessage(":::::::::::::::::stopNotification:::::::::::::::::::::: 2");
                stopForeground(true);
            }
        }
    }

    private void fetchTrackDetails(final Track track, final int scrollTo) {
        if (this.appSettings.getLoginState() == 0 || this.appSettings.isOfflineMode()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
          @Override
          public void run() {
              ApiRequest apiRequest = new ApiRequest();
              try {
                  MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getTitle());
                  AppInfo session = DataManager.getInstance(PlayerService.this).getUserSession();
                  MediaRequest request = new MediaRequest(session.getApiUrl(), session.getAuthKey(), AppPreferences.getInstance(PlayerService.this).getUserId(), mediaItem, null, null, "english");
                  ApiRequest.RequestParams response = apiRequest.execute(request, PlayerService.this);
                  trackDetails = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(new JSONObject(response.responseBody).getJSONObject("response").toString(), MediaTrackDetails.class);
                  if (scrollTo != 0) {
                      updateNotification();
                  }
              } catch (Exception e) {
                  AppLogger.logException(e);
              }
          }
      });
    }

    private void startLoadingTrack() {
        cancelCurrentLoader();
        // A local track on a device that needs runtime permissions can only play once storage may be read
        if (playMode != PlayerMode.MUSIC || currentTrack == null || !currentTrack.isLocal() || !AppUtils2.isMarshmallowOrAbove() || AppUtils2.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            handler = new IncomingMessageHandler(this);
            isTrackLoaded = false;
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
                if (currentTrack == null) {
                    currentTrack = queue.getCurrentTrack();
                }
                currentLoader = new MusicTrackLoaderTask(handler, currentTrack);
            } else if (isCurrentVideo() || isLinearTv()) {
                AppUtils2.makeToast(getApplicationContext(), getString(com.ixtania.myplay.activimd.R.string.please_wait), Toast.LENGTH_SHORT).show();
                currentLoader = new LiveStreamLoader(handler, currentTrack);
            } else {
                currentLoader = new LiveStreamLoader(handler, currentTrack);
            }
            BackgroundExecutor.getInstance().execute(currentLoader);
        } else if (playerBarFragment != null) {
            playerBarFragment.showStoragePermissionDialog();
        } else {
            MainActivity mainActivity = HomeActivity.instance;
            if (mainActivity != null && mainActivity.playerBar != null) {
                mainActivity.playerBar.showStoragePermissionDialog();
            }
        }
    }

    private void scheduleTrackTask(boolean cache , Track track) {
        if (pendingTask != null) {
            pendingTask.cancelPreload();
        }
        pendingTask = new ChromecastLoader();
        pendingTask.setTrack(cache, track);
        BackgroundExecutor.getInstance().execute(pendingTask);
    }

    public void loadTrackDetails(final Track track) {
        try {
            if (track.isLocal()) {
                return;
            }
            MediaTrackDetails cachedDetails = null;
            if (currentTrack != null) {
                cachedDetails = currentTrack.details;
            }
            this.dataManager.clearAll();
            int fetchStatus = 0;
            String localPath = AudioCacheManager.getCachedResponse(getApplicationContext(), "" + track.getId());
            // A fully cached track is served from its stored response instead of the network
            if (AudioCacheManager.getTrackCacheState(getApplicationContext(), "" + track.getId()) == CacheStateHolder.CacheState.CACHED && !TextUtils.isEmpty(localPath)) {
                MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getTitle());
                mediaItem.setAlbumId(track.getAlbumId());
                MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                ApiRequest.RequestParams params = new ApiRequest.RequestParams();
                // The body holds the track's cached response text, and the status
                // is set to 200 as for a successful reply.
                params.responseBody = localPath;
                params.statusCode = 200;
                onSuccess(request.getOperationId(), request.parseResponse(params));
                if (getPlayMode() == PlayerMode.MUSIC || getPlayMode() == PlayerMode.DISCOVERY_MUSIC || getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || track.isMusicContent()) {
                    this.dataManager.fetchCachedItemsAsync(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString().toLowerCase(), this);
                }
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
                        this.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PlayerService.this.dataManager.fetchMediaItem(item, null, PlayerService.this);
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

    private void handleQueueEnd() {
        if (isQueueActive()) {
            prepareAndPlay();
        }
    }

    /**
     * Opens a new play session (errorMessage, which reportPlayback needs to report the play) and
     * resets playback on every call, even when started is false. Live
     * station radio is never logged. Local tracks log only local-play stats and return before
     * logPlaybackEvents. When started is true outside live radio, currentTrack must not be null.
     */
    private void setTrackStarted(boolean started) {
        this.errorMessage = DeviceInfo.getInstance(this.context).getSessionId();
        resetPlayback();
        AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: " + started);
        if (started && this.playMode != PlayerMode.LIVE_STATION_RADIO) {
            if (this.currentTrack.isLocal()) {
                AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: Local song played");
                AppboyEvents.setAttribute(this.context, AppboyEvents.playedLocalSong, "");
                AnalyticsHelper2.logStreamLocal(this.context);
                AppsFlyerHelper.logEvent(getApplicationContext(), "local_play");
                logStreamStats(true, false, this.currentTrack.getTitle(), !TextUtils.isEmpty(this.currentTrack.getAlbumName()) ? this.currentTrack.getAlbumName() : "", this.currentTrack.copy());
                return;
            }
            AppLogger.logMessage("startLoggingEvent :::::::::::::::::::::::::: Song played");
            logPlaybackEvents();
        }
    }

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
                        if (mediaPlayer == null) {
                            initMediaPlayer();
                        }
                        mediaPlayer.onPlaybackIdle();
                        mediaPlayer.setUrl(url);
                        mediaPlayer.onAudioSessionChanged(3);
                        if (Thread.currentThread().isInterrupted() || loader.cancelled) {
                            loader.sendState(5);
                            return;
                        }
                        try {
                            mediaPlayer.setReadyListener(new OnPrepareListener() {
                                @Override
                                public void onPrepared(Object object) {
                                    loader.sendState(3);
                                    AppLogger.logMessage("RadioTrackLoaderTask :::::::::::::: isPausedFromVideo :: " + isPausedFromVideo);
                                    if (mediaPlayer != null && !mediaPlayer.isPlaying() && !isPausedFromVideo) {
                                        try {
                                            AppLogger.logMessage("RadioTrackLoaderTask :::::::::::::: currentPlayer.start");
                                            mediaPlayer.resumeSafely();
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

    private void loadTrackAt(int position, boolean immediate, final MusicTrackLoaderTask loader, Track track) {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.release();
            this.mediaPlayer.onPlaybackIdle();
        }
        if (track == null) {
            return;
        }
        String musicUri = track.getMediaHandle();
        long trackId = track.getId();
        if (!TextUtils.isEmpty(musicUri)) {
            if (this.mediaPlayer == null) {
                initMediaPlayer();
            } else {
                this.mediaPlayer.onSeekRequest(trackId);
            }
            IllegalStateException stateError = null;
            try {
                this.mediaPlayer.setUrl(musicUri);
            } catch (Exception e) {
                try {
                    AppLogger.logException(e);
                    if (!immediate && Thread.currentThread().isInterrupted()) {
                        loader.sendState(5);
                        return;
                    }
                } catch (IllegalStateException e2) {
                    stateError = e2;
                }
            }
            if (stateError == null) {
                try {
                    if (this.mediaPlayer != null) {
                        this.mediaPlayer.onAudioSessionChanged(3);
                    }
                } catch (IllegalStateException e3) {
                    stateError = e3;
                }
            }
            if (stateError != null) {
                AppLogger.logException(stateError);
                if (!immediate && Thread.currentThread().isInterrupted()) {
                    loader.sendState(5);
                    return;
                }
            }
            try {
                onPreparingStarted();
                this.mediaPlayer.setReadyListener(new OnPrepareListener() {
                    @Override
                    public void onPrepared(Object object) {
                        try {
                            boolean isVideo = HomeActivity.instance != null && HomeActivity.instance.isVideoPlaying();
                            AppLogger.logInfo("IsVideo", "Is VideoPlaying: :: " + isVideo);
                            AppLogger.logInfo("onPrepared", " :::::::::::::::::::::::::::::::: onPrepared: -1");
                            if (loader != null) {
                                loader.sendState(3);
                            } else if (currentLoadTask != null) {
                                currentLoadTask.sendState(3);
                            }
                            if (mediaPlayer != null && !isVideo) {
                                try {
                                    mediaPlayer.resumeSafely();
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
                    loader.sendState(5);
                }
            }
        }
    }

    public void playRadioStation(List<Track> trackList, PlayerMode mode) {
        if (!AppUtils2.isNullOrEmpty(trackList)) {
            if (mode == PlayerMode.LIVE_STATION_RADIO || mode == PlayerMode.TOP_ARTISTS_RADIO) {
                if (mode == PlayerMode.LIVE_STATION_RADIO && trackList != null && trackList.size() > 0) {
                    startLiveRadioUpdater(trackList.get(0));
                } else {
                    stopLiveRadioUpdater();
                }

            }
        }
    }


    public void addToQueue2(List<Track> trackList) {
        queue.addTracks(trackList);
        pushQueueToCast(trackList);
        sendBroadcast(new Intent("action_add_to_queue_song"));
        loadNextTrack();
    }


    public boolean isQueueActive() {
        return queue != null && queue.hasNext();
    }

    public void logStreamStats(boolean isDownloadedTrack, boolean isOffline, String containerSource, String playlistSource, Track track) {
        String containerSourceLabel = getAnalyticsSource(track, containerSource);
        String playlistSourceLabel = "";
        if (!TextUtils.isEmpty(playlistSource))
            playlistSourceLabel = getAnalyticsSource(track, playlistSource);

        if (isOffline)
            AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.StreamCount.toString(), AnalyticsLabel.Offline.toString(), 0);
        else if (isDownloadedTrack) {
            AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.StreamCount.toString(), AnalyticsLabel.Local.toString(), 0);
        } else
            AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.StreamCount.toString(), AnalyticsLabel.Online.toString(), 0);

        String userType = AudioCacheUtils.isProUser(
                getApplicationContext())
                ? AnalyticsLabel.Pro.toString() : AnalyticsLabel.Free.toString();
        AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.ByUserType.toString(), userType, 0);
        AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.Source.toString(), containerSourceLabel, 0);
        if (!TextUtils.isEmpty(playlistSourceLabel))
            AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.Source.toString(), playlistSourceLabel, 0);

    }

    public void clearCastCallback() {
        if (castPlayback != null)
            castPlayback.setCallback(null);
    }

    /**
     * Handles addition of tracks to existing queue
     *
     * @param tracks
     */
    public void addToSecondaryQueue(List<Track> tracks) {
        if (isShuffleEnabled()) {
            if (backupQueue != null) {
                backupQueue.addTracks(tracks);
            }
        }
    }

    public void registerCastListener() {
        if (!AppUtils2.isCastSupported(context))
            return;
        try {
            castContext = CastContext.getSharedInstance(this);
            castContext.getSessionManager().addSessionManagerListener(castSession, CastSession.class);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError(String message) {
        if (!TextUtils.isEmpty(message)) {
            AppLogger.logInfo("onError", "onError::" + message);
        }
    }

    public boolean isPausedByUser() {
        return adPlaying;
    }

    public Track prefetchMediaUrl(Track track) throws InterruptedException {
        String url = AudioCacheManager.getCachedTrackPath(context, "" + track.getId());
        // a cached file is played directly unless casting
        boolean hasCache = !(TextUtils.isEmpty(url)) && !isCastSessionActive() && (new File(url)).exists();
        if (hasCache) {
            return track;
        } else {
            Calendar current = Calendar.getInstance();
            boolean isExpired = false;
            long ttl = 0;
            long duration = current.getTimeInMillis() - track.getHandleTtl();
            if (duration >= track.getHandleFetchTime()) {
                //expired, forced load
                isExpired = true;
            }
            if (TextUtils.isEmpty(track.getMediaHandle()) || isExpired) {
                //still no url or tracks are expired, check db
                PlayerService.TrackInfo cachedTrack = getCachedTrack(track);
                if (cachedTrack != null) {
                    track.setMediaHandle(cachedTrack.title);
                    track.setHandleFetchTime(cachedTrack.duration);
                    duration = current.getTimeInMillis() - track.getHandleTtl();
                    if (duration >= track.getHandleFetchTime()) {
                        //expired, forced load
                        isExpired = true;
                    } else {
                        isExpired = false;
                    }
                }
            }

            if (TextUtils.isEmpty(track.getMediaHandle()) || isExpired) {
                //no track url cached for this track yet
                try {
                    AppLogger.logVerbose(LOG_TAG, "Start prefetching Media handle for track: " + track.getId());
                    ApiRequest apiRequest = new ApiRequest();
                    ApiRequest.RequestParams trackDetails = null;
                    if (track.getContentTypeId() != null && track.getContentTypeId().equalsIgnoreCase("110")) {
                        LiveRequest radioRequest = new LiveRequest("" + track.getId(), false, true, false);
                        trackDetails = apiRequest.execute(radioRequest, context);
                    } else {
                        MediaRequest trackRequest = new MediaRequest("" + track.getId(), false);
                        trackDetails = apiRequest
                                .execute(trackRequest, context);
                    }

                    if (trackDetails.responseBody != null && trackDetails.responseBody.length() > 0) {
                        try {
                            JSONObject obj = new JSONObject(trackDetails.responseBody);
                            String trackUrl = obj.getJSONObject("node").getJSONObject("data").getString("url");
                            ttl = obj.getJSONObject("node").getJSONObject("data").optLong("ttl");
                            track.setMediaHandle(trackUrl);
                            track.setPlaybackPosition(0);
                            track.setHandleTtl(ttl);
                            track.setPrefetched(true);
                        } catch (JSONException jex) {
                            AppLogger.logException(jex);
                            return null;
                        } catch (Exception exception) {
                            AppLogger.logException(exception);
                            return null;
                        }
                    }
                } catch (BaseAd baseAd) {
                    AppLogger.logException(baseAd);
                    return null;
                } catch (ParseFailedException parseFailedException) {
                    AppLogger.logException(parseFailedException);
                    return null;
                } catch (InterruptedRequestException e) {
                    AppLogger.logException(e);
                    return null;
                } catch (ConnectionException e) {
                    AppLogger.logException(e);
                    return null;
                }

                //cache the new url
                track.setHandleFetchTime(Calendar.getInstance().getTimeInMillis());
                cacheTrack(track);
                return track;
            }
            return track;
        }
    }

    public void stopProgressUpdater() {
        if (!hasPendingUpdate)
            return;
        hasPendingUpdate = false;
        if (mediaListener != null)
            AppLogger.logMessage("----stopProgressUpdater --- " + !mediaListener.stopped);
        if (mediaListener != null && !mediaListener.stopped) {
            mediaListener.setStopped(true);
            mediaListener = null;
        }
    }

    public boolean isCastAvailable() {
        return false;
    }

    void playPreviousTrack() {
        if (isPlayerBarPlaying()) return;
        stopCurrentTrack();
        isLoading = true;
        currentTrack = queue.previous();
        if (currentTrack != null) {
            playCurrent();
        } else playerHandler.sendEmptyMessage(6);
    }

    public void switchToNextQueue() {
        try {
            isShuffled = false;
            backupQueue.setCurrentTrackById(queue.getCurrentTrack().getId());
            queue = backupQueue;
            queue.notifyChanged();
            checkCastQueue();
        } catch (Exception e) {
            AppLogger.logDebug(getClass().getName() + ":1211", e.toString());
        }
    }

    public boolean canPlayNext() {
        if (canPlayPrevious()) {
            updateAdRequest();
        }
        return
                adPending && (!appSettings.isLoggedIn() || appSettings.isAdsForLoggedInEnabled()) && isAudioAdPosition(0) && playMode != PlayerMode.LIVE_STATION_RADIO &&
                        !appSettings.isOfflineMode()
                        && retryCount < appSettings.getAdRetryLimit();
    }

    public boolean canPlayPrevious() {
        return (adPending || retryCount == 0) && (!appSettings.isLoggedIn() || appSettings.isAdsForLoggedInEnabled()) && (isAudioAdPosition(1) || adInfo == null) &&
                playMode != PlayerMode.LIVE_STATION_RADIO && !appSettings.isOfflineMode()
                && retryCount < appSettings.getAdRetryLimit();
    }

    public void seekCast(int mesc) {
        if (!AppUtils2.isCastSupported(context))
            return;
        if (isCastSessionActive() && isCastReady()) {
            castPlayback.seekTo(mesc);
        }
    }

    public void notifyPlaybackEnded() {
        if (isPausedByUser()) {
            adPlaying = false;
            // notify listeners
            for (PlayerListener listener : listeners) {
                try {
                    listener.onPlaybackStarted();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
            adInfo = null;
        }
    }

    public boolean isCastSessionActive() {
        try {
            return castMediaClient != null;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    public void notifyTrackPrepared() {
        PlayerService service = MusicService.playerService;
        if (service != null && service.listeners != null) {
            for (PlayerListener listener : service.listeners) {
                try {
                    listener.onTrackPrepared(currentTrack);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }

    }

    /**
     * Stop casting and return to a regular local playback.
     */
    public void stopCasting(boolean isLocalPlay) {
        AppLogger.logInfo("PlayCasting", " :::::::::::::::::::::::::::::::::::::::::::::::::::::::: StopCasting");
        if (AppUtils2.isCastSupported(context)) {
            try {
                if (isLocalPlay) {
                    AppLogger.logVerbose(LOG_TAG, "handleStopRequest: mState=" + castPlayback.getState());
                    castPlayback.stop(true);
                    castPlayback = null;
                    sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    loadNextTrack();
                } else if (castPlayback != null && isStopping && AudioFocusController.hasFocus()) {
                    AppLogger.logVerbose(LOG_TAG, "handleStopRequest: mState=" + castPlayback.getState());
                    castPlayback.stop(true);
                    castPlayback = null;
                } else if (castPlayback != null && isPlayingOrPaused() && AudioFocusController.hasFocus() && repeatMode == RepeatMode.OFF) {
                    int mState = castPlayback.getState();
                    AppLogger.logVerbose(LOG_TAG, "handleStopRequest: mState=" + mState);
                    castPlayback.stop(true);
                    castPlayback = null;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void removeCastQueueItems() {
        if (!AppUtils2.isCastSupported(context))
            return;
        if (isCastSessionActive() && playMode != PlayerMode.LIVE_STATION_RADIO) {
            try {
                MediaStatus status = getCastMediaPlayer().getMediaStatus();
                List<MediaQueueItem> mediaQueue = null;
                if (status == null) return;
                mediaQueue = status.getQueueItems();

                for (int i = 0; i < mediaQueue.size(); i++) {
                    MediaQueueItem qItem = mediaQueue.get(i);
                    if (qItem.getMedia() != null) {
                        getCastMediaPlayer().queueRemoveItem(qItem.getItemId(), qItem.getCustomData());
                        AppLogger.logInfo("removeSongs", "removeSongs: Removed Track:::" + qItem.getCustomData());
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    public boolean isCastPlaying() {
        if (!AppUtils2.isCastSupported(context))
            return false;
        try {
            return isCastSessionActive() && getCastMediaPlayer().isPlaying();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    public void addPlayerStateListener(PlayerListener listener) {
        this.listeners.add(listener);
        AppLogger.logInfo("RegisterPlayerState", "PlayerStateLisCount:" + listeners.size());
    }

    public Track moveTrack(int from, int to) {
        if (queue == null) return null;
        queue.moveTrack(from, to);
        loadNextTrack();
        notifyTrackChanged(currentTrack);
        try {
            // 3: playing, 2: paused
            MusicService.playerService.mediaPlayer.updatePlaybackState(isPlayingOrPaused() ? 3 : 2);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    public boolean isCastReady() {
        final boolean[] isReady = new boolean[1];
        if (!AppUtils2.isCastSupported(context))
            return false;
        try {
            HomeActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCastMediaPlayer().getCurrentItem() != null) {
                        isReady[0] = true;
                    }
                }
            });
            return isReady[0];
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    public void addErrorListener(ErrorListener listener) {
        this.errorListeners.add(listener);
    }

    public void removePlayerStateListener(PlayerListener listener) {
        this.listeners.remove(listener);
        AppLogger.logInfo("RegisterPlayerState", "PlayerStateLisCount 1:" + listeners.size());
    }

    /**
     * Check if the cast player is playing.
     *
     * @return True if the player is playing.
     */
    public boolean isPlayingOnCast() {
        try {
            return getCastMediaPlayer().isPlaying();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    public void removeErrorListener(ErrorListener listener) {
        this.errorListeners.remove(listener);
    }

    public void clearQueue2() {

        AppLogger.logInfo("clearQueue()", "clearQueue() Called :: " + queue.getCurrentPosition() + " ::: Play Mode:" + getPlayMode());
        if (appSettings != null) {
            appSettings.setSavedQueue("");
            appSettings.setSavedQueueSource("");
        }
        // The cast session state is read before the queues are cleared, and the cast session is
        // ended only if it was open at that point.
        boolean isSessionOpen = isCastSessionActive();
        if (queue != null) {
            queue.clear();
        }
        if (backupQueue != null) {
            backupQueue.clear();
        }
        if (isSessionOpen && castClient != null) {
            CastContext.getSharedInstance(this).getSessionManager().endCurrentSession(true);
            castClient = null;
        }
    }

    public void unregisterCastListener() {
        if (!AppUtils2.isCastSupported(context))
            return;
        try {
            SessionManager mCastSessionManager = castContext.getSessionManager();
            mCastSessionManager.removeSessionManagerListener(castSession, CastSession.class);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void updateAdRequest() {
        if (playerBarFragment != null) {
            playerBarFragment.loadInterstitial();
        }

        // Only request a new ad when none is pending and ads are allowed
        if (adInfo != null || (appSettings.isPremium() && !appSettings.isAdsEnabled())) {
            return;
        }

        adRequest.resetQueryParameters();
        AppLogger.logMessage(" Triton::::::::::::::Ad updateAdRequest.:::::::::::::::::::: ADSKIP::" + adSkipCount);
        adRequest.setHost("cmod542.live.streamtheworld.com");
        adRequest.addQueryParameter("at", "audio");
        adRequest.addQueryParameter("type", "midroll");

        adRequest.addQueryParameter("banners", "300x250,300x300,300x50,320x50,640x640");
        if (playerBarFragment != null && playerBarFragment.canShowAd()) {
            adRequest.addTtags(new String[]{"service:hungamamusicapp.new.foreground"});
        } else {
            adRequest.addTtags(new String[]{"service:hungamamusicapp.new"});
        }
        String stid_stn = "159813";
        if (TextUtils.isDigitsOnly(stid_stn)) {
            adRequest.addQueryParameter("stid", stid_stn);
        } else {
            adRequest.addQueryParameter("stn", stid_stn);
        }
        adRequest.build();
        adManager.load(adRequest);
    }

    public void setListener(PlayerListener listener) {
        this.playerStateListener = listener;
        clearQueue2();
    }

    /**
     * @return whether an ad is currently playing.
     */
    public boolean isAdFinished() {
        return isAdPlaying;
    }

    /**
     * Removes a track from the queue.
     *
     * @param pPosition : the index of the track to be removed.
     * @return the track that was removed
     */
    public Track removeTrack(int pPosition) {
        Track removedTrack = null;
        if (queue != null) {
            if (pPosition == queue.size() - 1) {
                stopCurrentTrack();
                removedTrack = queue.removeAt(pPosition);
                if (pPosition <= 0) {
                    playerState = PlayerState.STOPPED;
                }
                return removedTrack;
            } else {
                removedTrack = queue.removeAt(pPosition);
                loadSimilarTracks2();
            }
        }
        if (removedTrack != null) {
            updateNotification();
            Intent i = new Intent("TrackRemoved");
            i.putExtra("removedTrackid", "" + removedTrack.getId());
            sendBroadcast(i);
        }
        return removedTrack;
    }

    /**
     * Keeps the cast device's queue in line with the local queue.
     */
    public void checkCastQueue() {

        if (!AppUtils2.isOnline(context))
            return;
        if (getCastMediaPlayer() != null && (isCastReady() || isPlayingOnCast())) {

            try {
                MediaStatus mediaStatus = getCastMediaPlayer().getMediaStatus();
                List<MediaQueueItem> mediaQueueItems = (mediaStatus == null) ? null : mediaStatus.getQueueItems();
                int currentTrackPosition = mediaQueueItems.indexOf(getCastMediaPlayer().getCurrentItem());
                if (repeatMode == RepeatMode.REAPLAY_SONG) {
                    refreshCastQueue(mediaStatus, mediaQueueItems);
                } else if (!isQueueActive()) {
                    removeNextSongs(mediaStatus, mediaQueueItems);

                } else if (isQueueActive()
                        && mediaQueueItems.size() - 1 == currentTrackPosition) {
                    restartCurrentTrack();
                } else if (isQueueActive()
                        && mediaQueueItems.size() - 1 > currentTrackPosition) {
                    compareNextSongAndAppend(mediaStatus, mediaQueueItems);
                } else if (mediaQueueItems.size() - 1 == currentTrackPosition) {
                    isQueueActive();
                }
            } catch (Exception e) {
                // cast queue not available
            }
        }
    }

    /**
     * Removes all the tracks with the given IDs from the backup queue.
     *
     * @param pAggregatedTracks
     */
    public void removeTracksById(ArrayList<Long> pAggregatedTracks) {
        if (pAggregatedTracks != null && pAggregatedTracks.size() == 0) return;
        List<Track> tracksToRetain = new ArrayList<Track>();
        List<Track> queueTracks = backupQueue.getTracks();
        for (int i = 0; i < queueTracks.size(); i++) {
            Track track = queueTracks.get(i);
            if (!pAggregatedTracks.contains(track.getId()))
                tracksToRetain.add(track);
            else {
                pAggregatedTracks.remove(Long.valueOf(track.getId()));
            }

        }
        backupQueue.replaceTracks(tracksToRetain);
    }

    public void notifyQueueChanged() {
        ExoMediaPlayer player = mediaPlayer;
        if (player != null) {
            player.refreshPlaybackState();
        }

    }

    /**
     * Checks whether the item playing on the cast device is a linear TV stream.
     */
    public boolean isLinearTv() {
        boolean isLinearTV = false;
        if (!AppUtils2.isOnline(context)) return false;
        try {
            if (castMediaClient == null) return false;
            if (!isCastReady()) return false;
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
        try {
            MediaQueueItem mItem = getCastMediaPlayer().getCurrentItem();
            JSONObject json = mItem.getMedia().getCustomData();
            String contentId = json.get("itemId").toString();
            String isLinearTVValue = json.get("is_linear_tv").toString();
            if (!TextUtils.isEmpty(isLinearTVValue) && isLinearTVValue.equals("1")) {
                isLinearTV = true;
            }
            return isLinearTV;
        } catch (Exception e) {
            return false;
        }
    }

    public void updatePlaybackTiming() {
        int playCurrentPostion;
        int playDuration;
        LanguageConfig.PlaybackMode audioSrc;
        try {
            if (contentPing == null)
                contentPing = appSettings.getContentPing();
            if (mediaPlayer == null || currentTrack == null || contentPing == null || currentTrack.details == null) {
                return;
            }
            playCurrentPostion = getCurrentPosition();
            playDuration = getDuration();
            if (isCastingPlaying() && !castPending) {
                if (playCurrentPostion <= 0) {
                    // fall back to the values reported by the cast device
                    playCurrentPostion = remoteDuration;
                    if (playCurrentPostion <= 0) {
                        return;
                    }
                    playDuration = playCurrentPostion;
                }
                audioSrc = LanguageConfig.PlaybackMode.CAST;
            } else if (remotePosition > 0 && remoteDuration > 0) {
                playCurrentPostion = remotePosition;
                playDuration = remoteDuration;
                audioSrc = LanguageConfig.PlaybackMode.CAST;
            } else if (!appSettings.isCachingEnabled()) {
                if (currentTrack.isCached()) {
                    audioSrc = LanguageConfig.PlaybackMode.CACHED;
                } else {
                    audioSrc = LanguageConfig.PlaybackMode.STREAM;
                }
            } else {
                CacheStateHolder.CacheState state = AudioCacheManager.getTrackCacheState(context, "" + currentTrack.getId());
                if (state == CacheStateHolder.CacheState.CACHED) {
                    audioSrc = LanguageConfig.PlaybackMode.CACHED;
                } else {
                    if (playCurrentPostion <= 0) {
                        return;
                    }
                    audioSrc = LanguageConfig.PlaybackMode.STREAM;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return;
        }

        try {
            int playedSeconds = playCurrentPostion / 1000;
            if (!adPending && playedSeconds >= appSettings.getCacheThreshold()) {
                adPending = true;
            }

            AppLogger.logDebug("PlayerService", "playCurrentPostion Duration:" + playedSeconds);
            AppLogger.logDebug("PlayerService", "playDuration:" + playedSeconds);

            if (!IxtaniaApplication.isAppInForeground()) {
                if (backgroundStartTime != -1) {
                    backgroundEndTime = playedSeconds;
                    backgroundPlayedMs += (playedSeconds - backgroundStartTime);
                }
                backgroundStartTime = -1;
                backgroundEndTime = -1;
            } else {
                if (backgroundStartTime == -1) backgroundStartTime = playedSeconds;
                backgroundEndTime = playedSeconds;
                backgroundPlayedMs += (playedSeconds - backgroundStartTime);
                backgroundStartTime = playedSeconds;
            }

            AppLogger.logMessage("Background Playback Timing :: " + backgroundStartTime + " :: " + backgroundEndTime + " :: " + backgroundPlayedMs);

            final long deliveryID = currentTrack.getDeliveryId();
            final long cid = currentTrack.getId();
            AppLogger.logDebug("PlayerService", "delivery id:" + deliveryID + " id:" + cid + " " + audioSrc);

            if (mediaPlayer != null && playedSeconds <= playDuration && playedSeconds > 0) {
                if (audioSrc == LanguageConfig.PlaybackMode.CACHED) {
                    contentPing.setSource("offline_stream");
                } else {
                    contentPing.setSource("stream");
                }
                contentPing.setSecondsListened(playedSeconds);
                contentPing.setBackgroundDuration(backgroundPlayedMs);
                if (contentPing.getTotalDuration() == 0) {
                    contentPing.setTotalDuration(playDuration);
                }
                AppLogger.logDebug("PlayerService", "Stored PlayDuration:::" + playedSeconds + " :: totalDuration:" + playDuration);
                String contentPingString = GsonProvider
                        .getInstance()
                        .getGson(GsonProvider.DEFAULT_CONFIG)
                        .toJson(contentPing);
                appSettings.saveContentPing(contentPingString);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void closeAudioFx() {
        AppLogger.logMessage("AudioFx ::::::::::::: closeAudioFx 0");
        try {
            Intent closeSessionIntent = new Intent(
                    AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            closeSessionIntent.putExtra(
                    AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            closeSessionIntent
                    .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            sendBroadcast(closeSessionIntent);
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logMessage("AudioFx ::::::::::::: closeAudioFx 1");
        }
    }

    /**
     * If a track is found with the same ID in the queue, its favorite state
     * will update accordingly.
     *
     * @param pIsFavorite
     * @param pTrackId
     */
    public void updateFavoriteStates(
            boolean pIsFavorite,
            long pTrackId) {
        boolean trackFound = false;
        List<Track> queueTracks = getQueueTracks2();
        if (queueTracks == null || playMode != PlayerMode.MUSIC)
            return;
        for (int i = 0; i < queueTracks.size(); i++) {
            Track track = queueTracks.get(i);
            if (!track.isLocal()) {
                if (pTrackId == track.getId()) {
                    AppLogger.logDebug("updateFavoriteStatesInQueue",
                            "updateFavoriteStatesInQueue POS:" + i
                                    + "SetFavorite:" + pIsFavorite);
                    track.setFavorite(pIsFavorite);
                    AppLogger.logDebug("updateFavoriteStatesInQueue",
                            "updateFavoriteStatesInQueue POS:" + i
                                    + "SetFavorite:" + pIsFavorite);
                    trackFound = true;
                }
            }
        }
        if (trackFound) {

            updateMediaSession();
            notifyQueueChanged();
        }

    }

    /**
     * Checks whether the player is starting or prepared to start.
     *
     * @return
     */
    public boolean isPreparing() {
        return playerState == PlayerState.INTIALIZED
                || playerState == PlayerState.PREPARED;
    }

    /**
     * Refreshes the media session when a track is loaded.
     */
    public void restartPlayback() {
        if (currentTrack != null)
            super.updateMediaSession();
    }

    public boolean isAudioTrack() {
        if (AppUtils2.isOnline(context) == false) {
            return false;
        }
        boolean isAudioTrack = false;
        if (getCastMediaPlayer() == null || !(isCastReady() || isPlayingOnCast()))
            return false;
        try {

            MediaQueueItem mItem = getCastMediaPlayer().getCurrentItem();
            JSONObject json = mItem.getMedia().getCustomData();
            String isVideoValue = json.get("isVideo").toString();
            String contentId = json.get("itemId").toString();
            if (!TextUtils.isEmpty(isVideoValue) && isVideoValue.equals("0")) {
                isAudioTrack = true;
            }
        } catch (Exception e) {
            // item carries no audio/video flag
        }
        return isAudioTrack;
    }

    /**
     * After the end of the play queue is reached, this will reset the playlist
     * and plays the first track.
     */
    public void resetPlaylist() {
        stopCurrentTrack();
        queue = new PlayQueue(queue.getTracks(), 0, this);
        playCurrent();
        lastPlayedPosition = -1L;
        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                AnalyticsAction.Repeat.toString(), "", 0L);
    }

    /**
     * Reloads the current track if it is playing.
     */
    public void resumeIfPlaying() {
        if (currentTrack != null && playerState == PlayerState.PLAYING)
            handleTrackError(currentTrack);
    }

    public boolean isPlayPending() {
        return castConnected;
    }

    public void reportPlayedTrack() {
        if (currentTrack != null && currentTrack.getId() != lastPlayedPosition) {
            lastPlayedPosition = currentTrack.getId();
            if (dataManager == null)
                if (getApplicationContext() != null) {
                    dataManager = DataManager
                            .getInstance(getApplicationContext());
                }
            if (dataManager != null) {
                dataManager.registerDevice(Long.toString(currentTrack.getId()), "song", "musicstreaming", null);
            }
        }
    }

    public boolean isPlayingOrPaused() {
        return playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED || playerState == PlayerState.COMPLETED_QUEUE;
    }

    /**
     * Syncs the player's playback state with the local player state.
     */
    public void syncCastState() {
        if (mediaPlayer != null) {
            if (playerState == PlayerState.PLAYING) {
                mediaPlayer.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            } else if (playerState == PlayerState.PAUSED || playerState == PlayerState.STOPPED) {
                mediaPlayer.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        }
    }

    @Override
    public void onAdLoaded(AdLoader adLoader, final Bundle adEventBundle) {

        AppLogger.logMessage("Triton::::::::::::::onAdLoaded:::::::::::::::::: 4 ::: " + (adEventBundle == null));

        if (adEventBundle != null) {
            adBundle = adEventBundle;
            String mimeType = adEventBundle.getString("mime_type");
            AppLogger.logMessage("Triton::::::::::::::onAdLoaded:::::::::::::::::: 4 ::: mimeType " + mimeType);
            if (mimeType == null || mimeType.startsWith("video")) {
                return;
            } else if (mimeType.startsWith("audio")) {
                if (isPrepared) {
                    adInfo = new AdItem();
                    adInfo.setBundle(adEventBundle);
                    adInfo.setUrl(adEventBundle.getString("url"));
                    String cacheDirectory = AudioCacheUtils.getCacheDirectory();
                    File file = new File(cacheDirectory, "advertisement.ad");
                    final Track adTrack = new Track(0L, getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                            getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement),
                            getString(com.ixtania.myplay.activimd.R.string.txtAdvertisement), "", "", null, -1L, "");
                    adTrack.setMediaHandle(adEventBundle.getString("url"));

                    // Reuse the cached ad file only if it belongs to the same ad url
                    if (!file.exists() || TextUtils.isEmpty(appSettings.getLastAdUrl()) || !adEventBundle.getString("url").equals(appSettings.getLastAdUrl())) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadAdvertisement(adInfo);
                            }
                        }).start();
                    } else adInfo.setLocalPath(file.getAbsolutePath());
                } else {
                    adInfo = new AdItem();
                    adInfo.setBundle(adEventBundle);
                    adInfo.setUrl(adEventBundle.getString("url"));
                    adInfo.setLocalPath(adEventBundle.getString("url"));
                }

            }
        }
    }

    /**
     * Toggles the favorite state of the current track.
     */
    public void toggleFavorite() {
        if (currentTrack != null && !isPausedByUser() && isPlayingOrPaused() && !currentTrack.isLocal()) {
            boolean isFavorite = currentTrack.isFavorite();
            String podcastType = "podcast_track";
            if (isFavorite) {
                currentTrack.setFavorite(false);
                String mediaType = currentTrack.getContentTypeId() == null || !currentTrack.getContentTypeId().equals("110") ? "song" : podcastType;
                dataManager.removeFavourite(String.valueOf(currentTrack.getId()), mediaType, this);
            } else {
                currentTrack.setFavorite(true);
                String mediaType = currentTrack.getContentTypeId() == null || !currentTrack.getContentTypeId().equals("110") ? "song" : podcastType;
                dataManager.toggleFavourite(String.valueOf(currentTrack.getId()), mediaType, this);
            }
            updateMediaSession();
            notifyQueueChanged();
        }
    }

    public boolean isPlayingOrInitialized() {
        return playerState == PlayerState.PLAYING || playerState == PlayerState.INTIALIZED;
    }

    @Override
    public void onAdLoadingError(AdLoader adLoader, int errorCode) {
        AppLogger.logMessage("Triton::::::::::::::onAdLoadingError:::::::::::::::::: 4");
    }

    /**
     * Seeks 15 seconds forward, or to the end if less remains.
     */
    public void seekForward() {
        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 15000) {
            ExoMediaPlayer player = mediaPlayer;
            player.seekTo(player.getDuration());
        } else {
            ExoMediaPlayer player = mediaPlayer;
            player.seekTo(player.getCurrentPosition() + 15000);
        }
    }

    /**
     * Stores the current track and position.
     */
    public void saveCastResumeState() {
        Track track = getCurrentTrack();
        if (track != null) {
            castDuration = track.getId();
            castPosition = getCurrentPosition();
        }
    }

    @Override
    public void onComplete() {
        AppLogger.logDebug("Current Pos", "Cast Cusrrent POs::::::::::::::::" + getCurrentPosition());
        onCompletion(null);
    }

    /**
     * Seeks 15 seconds back, or to the start if less has been played.
     */
    public void seekBackward() {
        if (mediaPlayer.getCurrentPosition() <= 15000) {
            mediaPlayer.seekTo(0L);
        } else {
            ExoMediaPlayer player = mediaPlayer;
            player.seekTo(player.getCurrentPosition() - 15000);
        }
    }

    public boolean isAtQueueStart() {
        boolean atStart = true;
        try {
            if (queue.getCurrentPosition() != 0) {
                atStart = false;
            }
        } catch (Exception e) {
            // no queue yet
        }
        return atStart;
    }

    public void seekTo(int position) {
        if (isCastPlaying()) {
            seekCast(position);
        } else {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Switches to the next repeat mode; only music supports repeating.
     */
    public void cycleRepeatMode() {
        if (getPlayMode() == PlayerMode.MUSIC) {
            RepeatMode current = getPlaybackState2();
            if (current == RepeatMode.ON) {
                setRepeatMode(RepeatMode.OFF);
            } else if (current == RepeatMode.OFF) {
                setRepeatMode(RepeatMode.REAPLAY_SONG);
            } else {
                setRepeatMode(RepeatMode.ON);
            }
        } else if (getPlaybackState2() != RepeatMode.OFF) {
            setRepeatMode(RepeatMode.OFF);
        }
        notifyQueueChanged();
    }

    @Override
    public void onStateChanged(int state) {
        if (!AppUtils2.isOnline(context)) {
            return;
        }
        try {
            MainActivity activity = HomeActivity.instance;
            if (activity != null) {
                activity.updateCastState();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        if (MusicService.playerService.isCurrentVideo() || MusicService.playerService.isLinearTv()) {
            return;
        }
        AppLogger.logInfo("PlayerService", "State default : " + state);
        if (state == 1) {
            return;
        }
        if (state == 2) {
            if (isRealUserCasting() && playerState != PlayerState.PAUSED) {
                playerState = PlayerState.PAUSED;
                PlaybackTracker.trackPause();
                sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                updateNotification();
                mediaPlayer.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        } else if (state == 3) {
            if (isRealUserCasting()) {
                if (playerState != PlayerState.PLAYING) {
                    playerState = PlayerState.PLAYING;
                    PlaybackTracker.trackPlay();
                    if (playMode == PlayerMode.LIVE_STATION_RADIO) {
                        CastPlaybackCallback task = liveStationStateTask;
                        if (task != null) {
                            task.onStateChanged(3);
                        }
                    } else {
                        CastPlaybackCallback task = musicStateTask;
                        if (task != null) {
                            task.onStateChanged(3);
                        }
                    }
                    sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    updateNotification();
                }
                AppLogger.logDebug("isRealUserCasting", "isRealUserCasting::::::: True");
                if (playMode == PlayerMode.MUSIC && repeatMode == RepeatMode.REAPLAY_SONG && castAutoAdvance) {
                    Track track = getCurrentTrack();
                    castAutoAdvance = false;
                    if (track.getMediaHandle() != null && castPlayback != null && track != null && track.getMediaHandle() != null) {
                        prepareCastTrack(track);
                    }
                } else if (isQueueActive() && castAutoAdvance && isCastPlaying() && playMode != PlayerMode.LIVE_STATION_RADIO) {
                    Track track = getQueueTracks2().get(getCurrentPosition2() + 1);
                    castAutoAdvance = false;
                    if (track.getMediaHandle() != null) {
                        prepareCastTrack(track);
                    } else {
                        scheduleTrackTask(false, track);
                    }
                }
            } else {
                AppLogger.logDebug("isRealUserCasting", "isRealUserCasting::::::: False");
            }
        } else if (state != 4) {
            AppLogger.logInfo("PlayerService", "State default : " + state);
        }
    }

    /**
     * Checks whether the item on the cast device was sent from this device.
     */
    public boolean isRealUserCasting() {
        if (!AppUtils2.isOnline(context)) {
            return true;
        }
        boolean isSameSender = true;
        try {
            MediaInfo info = getCastMediaPlayer().getCurrentItem().getMedia();
            if (info != null) {
                isSameSender = AppUtils2.getDeviceId(getApplicationContext()).equals(AppUtils2.getSenderDeviceId(info));
            }
        } catch (Exception e) {
            // sender unknown, assume this device
        }
        return isSameSender;
    }

    public void toggleShuffle() {
        if (getPlayMode() == PlayerMode.MUSIC) {
            if (isShuffleEnabled()) {
                switchToNextQueue();
            } else {
                rebuildPlaylist();
            }
        } else if (isShuffleEnabled()) {
            switchToNextQueue();
        }
        updateQueue(queue.getTracks());
        notifyQueueChanged();
    }

    public void onMessage(String message) {
    }

    public void clearQueueState() {
        AppLogger.logInfo("PlayerService", "################# explicit stopping the service #################");
        cancelCurrentLoader();
        adPlaying = false;
        adInfo = null;
        isStopping = true;
        stopProgressUpdater();
        stopCurrentTrack();
        adSkipCount = 0;
        retryCount = 0;
        adPending = false;
        cancelNotificationUpdates();
        if (playMode == PlayerMode.MUSIC) {
            cancelPreload(true);
        }
        stopCastPlayback();
        updateWidget(true);
        stopSelf();
    }

    public boolean isPlayable() {
        return ((pendingQueue != null && pendingPlayMode != null) || pendingIntent != null)
                && IxtaniaApplication.isAppInForeground();
    }

    public void playTrack(Track track) {
        if (track == null) {
            return;
        }
        currentTrack = track;
        int index = queue.getTracks().indexOf(track);
        queue.setCurrentPosition(index);
        clearServiceIntent();
    }

    public void sendContentPing() {
        try {
            if (contentPing == null) {
                contentPing = appSettings.getContentPing();
            }
            if (contentPing != null && TextUtils.isEmpty(contentPing.getAlbumName()) && currentTrack.details != null) {
                contentPing.setAlbumName(currentTrack.details.getAlbumName());
                contentPing.setArtistName(currentTrack.details.getArtistName());
                contentPing.setGenre(currentTrack.details.getGenre());
                contentPing.setLanguage(currentTrack.details.getLanguage());
                contentPing.setLabel(currentTrack.details.getLabel());
                String saveString = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(contentPing);
                appSettings.saveContentPing(saveString);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onBufferingUpdate(Object source, int percent) {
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
                AppLogger.logDebug("PlayerService", "BANDWIDTH = " + bandwidth);
                if (bandwidth == 0L) {
                    appSettings.setBandwidth(271L);
                } else if (bandwidth > 0L) {
                    appSettings.setBandwidth(bandwidth);
                }
            }
        }
        try {
            Message message = Message.obtain(playerHandler, 2);
            message.arg1 = percent;
            message.sendToTarget();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public Track getPreviousTrack() {
        stopCurrentTrack();
        isPlayingTrackCalled = false;
        return (currentTrack = queue.previous());
    }

    public boolean isShuffleEnabled() {
        return isShuffled;
    }

    public void playTrackAt(Track track, int position) {
        if (track == null) {
            return;
        }
        currentTrack = track;
        queue.setCurrentPosition(position);
        clearServiceIntent();
    }

    public void syncWidgetService() {
        try {
            AppLogger.logMessage(" ::::::::::::::updatewidget:::::::::::::::::: " + widgetDisabled);
            if (widgetDisabled) {
                if (widgetIntent != null) {
                    stopService(widgetIntent);
                }
            } else {
                widgetIntent = new Intent(getBaseContext(), PlayerUpdateWidgetService.class);
                startService(widgetIntent);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onCompletion(Object source) {
        AppLogger.logDebug("DFP ::", "Interstitial :::::::: onClosed PlayerService : " + adPlaying);
        if (adPlaying) {
            adPlaying = false;
            adFinished = true;
            for (PlayerListener listener : listeners) {
                try {
                    listener.onAdCompleted();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
            PlayerBarFragment fragment = playerBarFragment;
            if (fragment != null && !fragment.isInterstitialShown()) {
                com.tritondigital.ads.Ad.trackVideoEvent(adBundle, "complete");
            }
            adInfo = null;
            adSkipCount = 0;
            if (isPlayable()) {
                try {
                    AppLogger.logDebug("onCompletion", "onCompletion:::::::::::::::::: 0");
                    boolean hadPendingIntent = pendingIntent != null;
                    resumeQueue();
                    AppLogger.logDebug("onCompletion", "onCompletion:::::::::::::::::: Started Play");
                    if (hadPendingIntent) {
                        stopCurrentTrack();
                        sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                        syncWidgetService();
                    }
                } catch (Exception ex) {
                    AppLogger.logDebug("onCompletion", "onCompletion:::::::::::::::::: Exception");
                    AppLogger.logException(ex);
                } catch (Error err) {
                    AppLogger.logDebug("onCompletion", "onCompletion:::::::::::::::::: Error");
                    AppLogger.logErrorTrace(err);
                }
            } else {
                AppLogger.logDebug("onCompletion", "onCompletion:::::::::::::::::: Not Play");
                clearSavedFields();
                resumeAfterAd();
            }
        } else {
            try {
                AppLogger.logDebug("onCompletion", "onCompletion:::::::::::::::::: Ads Not Playing");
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
        return (currentTrack = queue.next());
    }

    public void initPlayMode() {
        if (appSettings == null) {
            appSettings = AppPreferences.getInstance(getApplicationContext());
        }
        String mey = appSettings.getPlayMode();
        if (TextUtils.isEmpty(mey)) {
            playMode = PlayerMode.MUSIC;
        } else {
            if (mey.equals(PlayerMode.LIVE_STATION_RADIO.toString())) {
                playMode = PlayerMode.LIVE_STATION_RADIO;
            } else if (mey.equals(PlayerMode.DISCOVERY_MUSIC.toString())) {
                playMode = PlayerMode.DISCOVERY_MUSIC;
            } else if (mey.equals(PlayerMode.TOP_ARTISTS_RADIO.toString())) {
                playMode = PlayerMode.TOP_ARTISTS_RADIO;
            } else {
                playMode = PlayerMode.MUSIC;
            }
        }
        AppLogger.logDebug("PlayerService", "Test :::::::::::::::::: mPlayMode setDefaultPlayMode = " + playMode);
        mey = appSettings.getDiscoverJson();
        if (!TextUtils.isEmpty(mey) && playMode == PlayerMode.DISCOVERY_MUSIC) {
            discover = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(mey, Discover.class);
        }

        if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
            long id = appSettings.getTopArtistId();
            if (id != 0) {
                PlayerBarFragment.setTopArtistId(id);
                PlayerBarFragment.setSavedPlayMode(appSettings.getTopArtistPlayMode());
            }
        }
    }

    @Override
    public boolean onError(Object source, int what, int extra) {
        AppLogger.logMessage("onError :::::::::::::::::::::::::::: " + what + " :::: " + extra + " ::: " + isCastSessionActive());
        int position = getCurrentPosition();
        if (position > 0) {
            position /= 1000;
        }
        // error -38 is ignored while casting
        if (isCastSessionActive() && what == -38) {
            return true;
        }
        playerErrorOccurred = true;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        if (adPlaying) {
            for (PlayerListener listener : listeners) {
                try {
                    listener.onAdCompleted();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
            adSkipCount++;
            resumeAfterAd();
            adPlaying = false;
            adInfo = null;
            return true;
        }
        if (currentTrack != null && !currentTrack.isOffline()) {
            if (!AppUtils2.isOnline()) {
                reportLoadError(-1, -1, position);
            } else {
                reportLoadError(0, what, position);
            }
        } else {
            reportLoadError(0, what, position);
        }
        if (!AppUtils2.isOnline()) {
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
        if (!AppUtils2.isOnline(context))
            return false;
        if (getCastMediaPlayer() != null) {
            if (isPlayingOnCast() || getCastMediaPlayer().isPaused()) {
                try {
                    JSONObject js1 = getCastMediaPlayer().getCurrentItem().getMedia().getCustomData();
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
            if (getCurrentTrack().details == null) {
                getCurrentTrack().details = mTrackDetails;
            }
            if (!TextUtils.isEmpty(mTrackDetails.getImageUrl()) && TextUtils.isEmpty(getCurrentTrack().getImageUrl())) {
                if (queue.getCurrentTrack() != null)
                    queue.getCurrentTrack().setImageUrl(mTrackDetails.getImageUrl());
                currentTrack = queue.getCurrentTrack();
            }
        }
    }

    @TargetApi(9)
    public int getAudioSessionId() {
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                return mediaPlayer.getAudioSessionId();
            } catch (Exception ex) {
                AppLogger.logError("PlayerService:2044", ex.toString());
            }
            return 0;
        } else {
            return 0;
        }
    }

    public void updatePodcastDetails(Podcast podcasts) {
        if (getCurrentTrack() != null && getCurrentTrack().getId() == podcasts.getId()
                && !TextUtils.isEmpty(podcasts.getImageUrl()) && TextUtils.isEmpty(getCurrentTrack().getImageUrl())) {
            if (queue.getCurrentTrack() != null)
                queue.getCurrentTrack().setImageUrl(podcasts.getImageUrl());
            currentTrack = queue.getCurrentTrack();
        }
    }

    public void setPendingTitles(String pendingTitle, String pendingArtist) {
        this.pendingTitle = pendingTitle;
        this.pendingArtist = pendingArtist;
    }

    public int getCurrentPosition() {
        if (isCastingPlaying()) {
            try {
                long castPosition = getCastMediaPlayer().getApproximateStreamPosition();
                if (castPosition < getCastMediaPlayer().getStreamDuration()) {
                    if (castPosition > 0)
                        lastCastPosition = (int) castPosition;
                    return (int) castPosition;
                }
            } catch (Exception ex) {
                return 0;
            }
        } else {
            if (isCastSessionActive() && !castPending) {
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
            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                return mediaPlayer.getCurrentPosition();
            } else
                return mediaPlayer.getDuration();
        } catch (Exception e) {
            AppLogger.logException(e);
        } catch (Error e) {
            AppLogger.logErrorTrace(e);
        }
        return 0;
    }

    public void loadTrackAd() {
        if (currentTrack == null) {
            return;
        }
        if ((getPlayMode() == PlayerMode.MUSIC ||
                getPlayMode() == PlayerMode.DISCOVERY_MUSIC
                || getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || currentTrack.isMusicContent())) {
            if (currentTrack.getContentTypeId() != null && currentTrack.getContentTypeId().equalsIgnoreCase("" + 110)) {
                dataManager.fetchCachedItemsAsync(this, ("" + currentTrack.getId()), PlayerBarFragment.PODCAST_TRACK_TYPE, this);
            } else {
                dataManager.fetchCachedItemsAsync(this, ("" + currentTrack.getId()), PlayerBarFragment.SONG_TYPE, this);
            }
        }
    }

    public boolean setPendingTracks(List<Track> mTracks, PlayerMode mPlayerMode) {
        if (isPausedByUser()) {
            clearServiceIntent();
            pendingPlayMode = mPlayerMode;
            pendingQueue = mTracks;
            AppUtils2.makeToast(getApplicationContext(),
                    getApplicationContext().getString(com.ixtania.myplay.activimd.R.string.txt_playing_advertisement),
                    Toast.LENGTH_SHORT).show();
        } else {
            clearSavedFields();
        }
        return isPausedByUser();
    }

    public Track getCurrentTrack() {
        if (currentTrack == null && queue != null) {
            currentTrack = queue.getCurrentTrack();
        } else if (queue != null && queue.size() == 0) {
            currentTrack = null;
            return null;
        }
        return currentTrack;
    }

    public void loadLyrics(StreamCallback callback, long cuepoint) {
        if (streamCache == null) {
            streamCache = new HashMap<>();
        }
        try {
            Thread thread = this.loadState;
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        this.streamCallback = callback;
        if (currentTrack != null && currentTrack.details != null
                && !TextUtils.isEmpty(currentTrack.details.getLyricsUrl())) {
            String lyricsUrl = currentTrack.details.getLyricsUrl();
            LyricsResult result = streamCache.get(lyricsUrl);
            if (result != null && !TextUtils.isEmpty(result.text)) {
                StreamCallback cachedCallback = this.streamCallback;
                if (cachedCallback != null) {
                    cachedCallback.onLyricsLoaded(lyricsUrl, result, cuepoint);
                    this.streamCallback = null;
                    return;
                }
            }
            (this.loadState = new LyricsFetchThread(callback, lyricsUrl, currentTrack.getId())).start();
        } else {
            this.streamCallback.onLyricsFailed(null);
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        checkCastQueue();
        if (this.repeatMode == RepeatMode.OFF) {
            loadSimilarTracks2();
        }
    }

    public int getCurrentPosition2() {
        return queue.getCurrentPosition();
    }

    public void setPausedFromVideo(boolean pausedFromVideo) {
        AppLogger.logMessage("setPausedFromVideo ::::::::::::::::::::::: " + pausedFromVideo);
        this.pausedFromVideo = pausedFromVideo;
        if (!pausedFromVideo && adPlaying) {
            mediaPlayer.resumeSafely();
        }
    }

    public int getPlayingPosition() {
        return queue != null && isPlayingOrPaused()
                ? queue.getCurrentPosition() : -1;
    }

    public void loadSimilarTracks2() {
        if (playMode == PlayerMode.LIVE_STATION_RADIO || (queue == null || queue.size() == 0) || repeatMode != RepeatMode.OFF) {
            AppLogger.logDebug("loadSimilarTrack", "loadSimilarTrack ::::::::::: Not loaded 0");
            return;
        }
        lastTrack = null;
        if (appSettings.isAutoPlayEnabled()
                && !appSettings.isOfflineMode()
                && getPlayMode() == PlayerMode.MUSIC
                && currentTrack != null
                && !currentTrack.isLocal()
                ) {
            if (dataManager != null) {
                Track mTrack = getCurrentTrack();
                mTrack.getId();
                if (mTrack != null) {
                    dataManager.fetchTrackPlayback(mTrack, String.valueOf(1),
                            String.valueOf(1), buildRecentTrackIds(), this);
                }
            }
            AppLogger.logDebug("loadSimilarTrack", "loadSimilarTrack ::::::::::: Start Loading");
        } else {
            AppLogger.logDebug("loadSimilarTrack", "loadSimilarTrack ::::::::::: Not loaded 1");
        }
    }

    public void setPlayerBarFragment(PlayerBarFragment fragment) {
        playerBarFragment = fragment;
    }

    public int getDuration() {
        if (isCastingPlaying()) {
            try {
                int duration;
                if ((int) getCastMediaPlayer().getStreamDuration() > 0) {
                    duration = (int) getCastMediaPlayer().getStreamDuration();
                } else {
                    duration = 0;
                }
                if (duration > 0 && isCastSessionActive()) {
                    lastCastDuration = duration;
                }
                return duration;
            } catch (Exception ex) {
                return 0;
            }
        }
        if (isCastSessionActive() && !castPending) {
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
            if (mediaPlayer.getDuration() != -1) {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception | Error e) {
        }
        return duration;
    }

    public boolean isCastingPlaying() {
        return isCastSessionActive() && isPlayingOnCast();
    }

    public void setQueue(PlayQueue queue) {
        this.queue = queue;
        backupQueue = null;
        if (queue.size() == 0) {
            appSettings.setPlayMode("");
            playerState = PlayerState.IDLE;
            cancelNotificationUpdates();
            resetMediaPlayer();
        }
    }

    @Override
    public void onCreate() {
        MusicService.playerService = this;
        super.onCreate();
        AppLogger.logMessage(" ::::::::::::::::onCreate::::::::::::::::::");
        isCastActive = false;
        retryCount = 0;
        adPending = false;
        isStopping = false;
        adManager = new AdLoader();
        adManager.setListener(this);
        adRequest = new AdRequestBuilder(this);
        AppLogger.logMessage(" :::::::::::::::::::: LOAD:::::::::::::::::: 1");
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            awaitingAudioFocus = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;

        } catch (Exception e) {
            awaitingAudioFocus = false;
        }
        context = getApplicationContext();
        dataManager = DataManager.getInstance(getApplicationContext());
        appSettings = dataManager.getAppSettings();

        ImageLoader.getInstance(getApplicationContext());
        String playerModeValue = appSettings.getPlayMode();

        if (TextUtils.isEmpty(playerModeValue)) {
            playMode = PlayerMode.MUSIC;
        } else if (playerModeValue.equals(PlayerMode.LIVE_STATION_RADIO.toString())) {
            playMode = PlayerMode.LIVE_STATION_RADIO;
        } else if (playerModeValue.equals(PlayerMode.DISCOVERY_MUSIC.toString())) {
            playMode = PlayerMode.DISCOVERY_MUSIC;
        } else if (playerModeValue.equals(PlayerMode.TOP_ARTISTS_RADIO.toString())) {
            playMode = PlayerMode.TOP_ARTISTS_RADIO;
        } else {
            playMode = PlayerMode.MUSIC;
        }
        resetQueueIsEmpty();

        DataManager.getInstance(getApplicationContext()).getUserSession().refresh();

        // Pauses playback when the headphones are unplugged.
        final IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        liveReceiver = new NoisyAudioReceiver();
        registerReceiver(liveReceiver, noisyIntentFilter);

        playerHandler = new PlayerHandler(this);
        initMediaPlayer();
        countDownReceiver = new CountDownReceiver(this);
        registerReceiver(countDownReceiver, new IntentFilter("com.ixtania.myplay.activity.intent.action.count_down_finished"));
        AnalyticsTracker.startSession(this);

        try {
            final IntentFilter phoneStateFilter = new IntentFilter("android.intent.action.PHONE_STATE");
            registerReceiver(phoneStateReceiver, phoneStateFilter);
        } catch (Exception e) {
        }

        // connectivityReceiver listens for "action_close_app" and resets player state. The
        // receivers below pause on the favourite action and map the forward and rewind 15-second
        // actions to seekForward and seekBackward.
        connectivityReceiver = new ResetReceiver();
        IntentFilter i = new IntentFilter("action_close_app");
        registerReceiver(connectivityReceiver, i);

        favoriteReceiver = new FavoriteReceiver();
        connectivityReceiver2 = new ConnectivityReceiver();
        networkChangeReceiver = new NetworkChangeReceiver();
        i = new IntentFilter("com.ixtania.myplay.activity.intent.action.play_fav_clicked");
        registerReceiver(favoriteReceiver, i);
        i = new IntentFilter("com.ixtania.myplay.activity.intent.action.for_15_sec");
        registerReceiver(connectivityReceiver2, i);
        i = new IntentFilter("com.ixtania.myplay.activity.intent.action.rew_15_sec");
        registerReceiver(networkChangeReceiver, i);

        registerCastListener();
    }

    @Override
    public void onDestroy() {
        Log.d("91919191", "onDestroy:service ");
        streamCache = null;
        channelCache = new HashMap<String, TrackInfo>();
        if (playMode == PlayerMode.LIVE_STATION_RADIO) {
            stopLiveRadioUpdater();
        }
        try {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        } catch (Exception e) {
        }
        AnalyticsTracker.endSession(this);
        AppLogger.logVerbose("PlayerService", "Destroying the service.");
        stopCurrentTrack();
        PlayerAlarmReceiver.cancelAlarm(this);
        unregisterReceiver(countDownReceiver);
        countDownReceiver = null;

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (favoriteReceiver != null) {
            unregisterReceiver(favoriteReceiver);
        }
        if (connectivityReceiver2 != null) {
            unregisterReceiver(connectivityReceiver2);
        }
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        countDownReceiver = null;
        playerHandler.removeCallbacksAndMessages(null);
        playerHandler = null;
        clearCastCallback();
        MusicService.playerService = null;

        try {
            unregisterReceiver(liveReceiver);
        } catch (Exception e) {
        }

        AppLogger.logMessage(" ::::::::::::::onDestroy Playerservice:::::::::::::::::: ");
        if (widgetIntent != null) {
            stopService(widgetIntent);
        }
        try {
            resetMediaPlayer();
        } catch (Exception e) {
        }
        unregisterCastListener();
        updateWidget(true);
        super.onDestroy();
        try {
            mediaPlayer = null;
            dataManager = null;
            playerBarFragment = null;
            liveListener = null;
            discover = null;
            castMediaClient = null;
            context = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int code, ApiRequest.ErrorCode errorCode, String message) {
        AppLogger.logDebug("onFailure", "onFailure");

        if (code == 200051) {
            lastTrack = null;
        }
    }

    @Override
    public void onStart(int code) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logMessage(" ::::::::::::: onStartCommand :::::::::::: " + playerState);

        initPlayMode();

        return START_STICKY_COMPATIBILITY;
    }

    public void onSuccess(final int requestCode, final Map<String, Object> response) {
        boolean isFavorite = false;
        if (requestCode == 200051) {
            if (isQueueActive()) {
                return;
            }
            if (appSettings.isAutoPlayEnabled() && !appSettings.isPlaylistPlaying() && getPlayMode() == PlayerMode.MUSIC
                    && currentTrack != null && !currentTrack.isLocal()) {
                List similarTracks = (List) response.get("result_key_object_media_items");
                if (!AppUtils2.isNullOrEmpty(similarTracks) && similarTracks.size() > 0) {

                    MediaItem item = (MediaItem) similarTracks.get(0);
                    lastTrack = new Track(item.getId(), item.getTitle(), item.getAlbumId(), item.getAlbumName(),
                            item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getArtistId(),
                            ScreenSource.auto.toString());
                    if (item.getContentTypeId() != null && item.getContentTypeId().equalsIgnoreCase("110")) {
                        lastTrack.setContentTypeId(item.getContentTypeId());
                        lastTrack.setParentContentId(item.getParentContentId());
                        lastTrack.setAlbumName(item.getAlbumName());
                    }

                    lastTrack.setSourceTag("auto_play");

                    loadSimilarTracks();
                } else {
                    AppLogger.logInfo("AddSimilarSong", "Similar songs not found.");
                }
            }
        } else if (requestCode != 200202 && requestCode != 200201) {
            if (requestCode == 200423) {
                try {
                    boolean isSuccess = (Boolean) response.get("success");
                    long mId = (Long) response.get("content_id");
                    if (isSuccess) {
                        int favFlag = (int) response.get("user_fav");
                        if (favFlag != 0 && favFlag == 1) {
                            isFavorite = true;
                        }
                        if (getCurrentTrack().getId() == mId) {
                            getCurrentTrack().setFavorite(isFavorite);
                            updateFavoriteStates(isFavorite, getCurrentTrack().getId());
                        }

                        if (HomeActivity.instance != null && HomeActivity.instance.getCurrentFragment() != null) {
                            HomeActivity.instance.getCurrentFragment().onResponse(requestCode, response);
                        }
                    }

                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (requestCode == 200015) {
                AppLogger.logVerbose("PlayerService", "Success loading media details From Service");
                try {
                    MediaTrackDetails md = (MediaTrackDetails) response.get("response_key_media_details");
                    boolean isTrackFavorite = md.isFavorite();
                    getCurrentTrack().setFavorite(isTrackFavorite);
                    if (getCurrentTrack().details == null && getCurrentTrack() != null && getCurrentTrack().getId() == md.getId()) {
                        getCurrentTrack().details = md;
                        sendContentPing();
                    }
                    if (md != null) {
                        if (getCurrentTrack() != null && TextUtils.isEmpty(getCurrentTrack().getAlbumName())) {
                            getCurrentTrack().setAlbumName(md.getAlbumName());
                            getCurrentTrack().setAlbumId(md.getAlbumId());
                        }
                        if (TextUtils.isEmpty(ImageUrlBuilder.getImageUrl(getCurrentTrack().getImages()))
                                && !TextUtils.isEmpty(ImageUrlBuilder.getImageUrl(md.getImageUrl()))) {
                            getCurrentTrack().setImages(md.getImages());
                        }
                        updateMediaSession();
                    }
                } catch (Exception e) {
                    AppLogger.logDebug("PlayerBarFragment:2955", e.toString());
                } catch (Error e) {
                    AppLogger.logDebug("PlayerBarFragment:2955", e.toString());
                }
            }
        } else {
            if (HomeActivity.instance != null && HomeActivity.instance.getCurrentFragment() != null) {
                HomeActivity.instance.getCurrentFragment().onResponse(requestCode, response);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.logMessage(" ::::::::::::::onTaskRemoved:::::::::::::::::: Player");
        taskRemoved = true;
        stopForegroundIfIdle();
        super.onTaskRemoved(rootIntent);
    }

    public LiveStationDetails getLiveStationDetails() {
        try {
            return MusicService.playerService.liveRadioUpdater.lastDetails;
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }

    }

    void prepareAndPlay() {
        if (isPlayerBarPlaying()) {
            return;
        }
        isCastActive = true;
        stopCurrentTrack();
        isLoading = false;
        if (queue.hasNext()) {
            currentTrack = queue.next();
            if (currentTrack.isLocal() && isCastSessionActive()) {
                currentTrack = findNextCastableTrack();
                playTrack(currentTrack);
            }
            if (currentTrack != null) {
                playCurrent();
            } else {
                playerHandler.sendEmptyMessage(6);
            }

        } else {
            playerHandler.sendEmptyMessage(6);
        }
    }

    public void setLiveStationListener(LiveStationListener l) {
        this.liveListener = l;
    }

    public RepeatMode getPlaybackState2() {
        return repeatMode;
    }

    public void handleAudioFocus(final int focusChange) {
        try {
            if (HomeActivity.instance != null && HomeActivity.instance != null && HomeActivity.instance.getVideoView() != null) {
                if (HomeActivity.instance.getVideoView().isDraggableOpened()) {
                    HomeActivity.instance.handleAudioFocusChange(focusChange);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            AppLogger.logMessage(" ::::::::::::: onAudioFocusChange ::::::::::::::::::: " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Message.obtain(playerHandler, 7).sendToTarget();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Message.obtain(playerHandler, 8).sendToTarget();
                mediaPlayer.setVolume(1.0f);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Message.obtain(playerHandler, 9).sendToTarget();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // play at low volume
                mediaPlayer.setVolume(0.2f);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                mediaPlayer.setVolume(1.0f);
            }
        } catch (Exception e) {
            AppLogger.logDebug(getClass().getName() + ":605", e.toString());
        }
    }

    public void scheduleUpdate() {
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.postDelayed(progressRunnable, 2000L);

    }

    public TrackInfo getCachedTrack(Track track) {
        if (channelCache == null) {
            channelCache = new HashMap<String, PlayerService.TrackInfo>();
        }
        return channelCache.get("" + track.getId());
    }

    public void openAudioFx() {
        AppLogger.logMessage("AudioFx ::::::::::::: openAudioFx 0");
        try {
            Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
            intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
            intent.putExtra("android.media.extra.AUDIO_SESSION", getAudioSessionId());
            sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logMessage("AudioFx ::::::::::::: openAudioFx 1");
        }
    }

    public void pausePlayback2() {
        try {
            // This acts only from PLAYING; a paused, stopped or preparing player is left as it is.
            // PlaybackTracker.trackPause here pairs with PlaybackTracker.trackPlay in playCurrent's
            // resume path.
            if (playerState == PlayerState.PLAYING) {
                playerState = PlayerState.PAUSED;
                PlaybackTracker.trackPause();
                if (!isPlayingOnCast()) {
                    mediaPlayer.pause();
                }
                resetPlayback();
                stopProgressUpdater();
                updateNotification();
                mediaPlayer.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                syncWidgetService();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void startLiveRadioUpdater(Track track) {
        AppLogger.logMessage("----startLiveRadioUpdater --- ");
        if (isCastLoading) {
            isCastLoading = false;
        }
        stopLiveRadioUpdater();
        currentChannel = track;
        if (liveRadioUpdater != null && !liveRadioUpdater.isCancelled()) {
            liveRadioUpdater.lastDetails = null;
        }
        mainHandler.postDelayed(pendingRunnable, 1000L);

    }

    public Track getCurrentQueueTrack() {
        return queue != null ? queue.getCurrentTrack() : null;
    }

    public List<Track> getQueueTracks() {
        List<Track> queueTracks = new ArrayList<Track>();
        // While isShuffleEnabled() holds, the tracks come from backupQueue instead of queue. A missing
        // queue gives an empty list, never null.
        if (isShuffleEnabled()) {
            if (backupQueue != null) {
                queueTracks = backupQueue.getTracks();
            }
        } else {
            if (queue != null) {
                queueTracks = queue.getTracks();
            }
        }
        return queueTracks;
    }

    public Track findNextCastableTrack() {
        List<Track> tracks = getQueueTracks2();
        if (currentTrack != null && tracks != null && tracks.size() > 0) {
            int position = tracks.indexOf(currentTrack);

            for (int i = position; i < tracks.size(); i++) {
                final Track track = tracks.get(i);
                if (!track.isLocal()) {
                    AppLogger.logInfo("", "Skip Local Songs for Casting: IsLocal" + track.isLocal() + " :: Title:" + track.getTitle());
                    return track;
                } else {
                    AppLogger.logInfo("", "Skip Local Songs for Casting: IsLocal" + track.isLocal() + " :: Title:" + track.getTitle());
                }
            }
        }
        return null;
    }

    /**
     * Asks for music audio focus again where it was lost (a request is skipped while it is held),
     * and tells whether the app holds it now.
     */
    private boolean hasAudioFocus() {
        AudioFocusController.getInstance().requestFocus(LanguageConfig.levelOne, true);
        return AudioFocusController.hasFocus();
    }

    public void playCurrent() {
        try {
            if (isPlayerBarPlaying()) {
                return;
            }
            isStopping = false;
            // This blocks only while awaitingAudioFocus is set (a call or a focus loss) and focus,
            // asked for again, is not held. Then nothing below runs, including the queue load.
            if (awaitingAudioFocus && !hasAudioFocus()) {
                return;
            }
            if (HomeActivity.instance != null) {
                HomeActivity.instance.removeUpcomingCastTracks();
                HomeActivity.instance.refreshMiniPlayerBar();
                if (isCurrentVideo() || isLinearTv()) {
                    stopCastPlayback();
                    HomeActivity.instance.saveResumePosition(false);
                }
                if (HomeActivity.instance.getVideoView() != null && !HomeActivity.instance.getVideoView().isDraggableClosed()) {
                    isAdPlaying = true;
                    HomeActivity.instance.getVideoView().closeDraggablePanal();
                    isAdPlaying = false;
                }
                HomeActivity.instance.currentVideoItem = null;
            }

            if (castConnected) {
                return;
            }
            HomeActivity.setCurrentPlayerType(LanguageConfig.levelOne);
            clearServiceIntent();
            analyticsPending = false;
            AppLogger.logInfo("MediaTilesAdapter", "Play button click: PlayNow 16");

            AppLogger.logMessage(" ::::::::::::::Play:::::::::::::::::::: ");
            loadNextTrack();
            AppLogger.logInfo("MediaTilesAdapter", "Play button click: PlayNow 17");
            if (queue.size() > 0) {
                if (playerState == PlayerState.PAUSED && !isCallActive) {
                    if (playMode == PlayerMode.LIVE_STATION_RADIO) {
                        startPlayback(getQueueTracks2(), getCurrentPosition2(), PlayerMode.LIVE_STATION_RADIO);
                    } else {
                        playerState = PlayerState.PLAYING;
                        PlaybackTracker.trackPlay();
                        if (mediaPlayer != null) {
                            if (!isPlayingOnCast()) {
                                mediaPlayer.resumeSafely();
                            }
                        }
                        openAudioFx();
                        scheduleUpdate();
                        updateNotification();
                        mediaPlayer.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                        if (playMode == PlayerMode.MUSIC) {
                            loadSimilarTracks2();
                        }
                    }
                } else {
                    isCallActive = false;
                    if (playMode == PlayerMode.LIVE_STATION_RADIO) {
                        playRadioStation(getQueueTracks2(), PlayerMode.LIVE_STATION_RADIO);
                    }
                    currentTrack = queue.getCurrentTrack();
                    try {
                        AppLogger.logMessage("PlayNow ::::::::::::: 0");
                        ExoMediaPlayer player = mediaPlayer;
                        if (player != null && player.isPlaying() && !isPlayingOnCast()) {
                            AppLogger.logMessage("PlayNow ::::::::::::: 1");
                            mediaPlayer.pause();
                        }
                        AppLogger.logMessage("PlayNow ::::::::::::: 2");
                        startLoadingTrack();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                notifyTrackChanged(currentTrack);
                // This is set only when the queue had tracks; an empty queue leaves castReady
                // unchanged.
                castReady = true;
            }
            AppLogger.logInfo("MediaTilesAdapter", "Play button click: PlayNow 18");
        } catch (Exception e) {
        }
    }

    public boolean resumeQueue()
    {
        boolean isSuccess = false;

        MainActivity mainActivity = HomeActivity.instance;

        if ((mainActivity != null) && (mainActivity.playerBar != null) && ((pendingQueue != null) && (pendingPlayMode != null)))
        {
            isSuccess = true;

            mainHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if ((pendingPlayMode == PlayerMode.LIVE_STATION_RADIO) || (pendingPlayMode == PlayerMode.TOP_ARTISTS_RADIO))
                        {
                            HomeActivity.instance.playerBar.playRadio(pendingQueue, pendingPlayMode);
                        }
                        else
                        {
                            if (pendingPlayMode == PlayerMode.DISCOVERY_MUSIC)
                            {
                                HomeActivity.instance.playerBar.replaceQueue(pendingQueue, pendingPlayMode);
                            }
                            else if (pendingPlayMode == PlayerMode.MUSIC)
                            {
                                HomeActivity.instance.playerBar.playNow(pendingQueue, pendingTitle, pendingArtist);
                            }
                        }

                        clearSavedFields();
                    }
                    catch (Exception ex)
                    {
                        AppLogger.logException(ex);
                    }
                }
            }, 300);
        }
        else if (pendingIntent != null)
        {
            startVideoActivity(getApplicationContext(), pendingIntent);

            isSuccess = true;
        }

        AppLogger.logInfo("onCompletion", "onCompletion:::::::::::::::::: IsStarted:" + isSuccess);

        return isSuccess;
    }

    public boolean isPlayerStarted() {
        return castConnected;
    }

    public PlayerMode getPlayMode() {
        return this.playMode;
    }

    /**
     * Play discover songs
     *
     * @param list     {@link List}
     * @param playMode {@link PlayerMode}
     */
    public void playDiscoverySongs(List<Track> list, PlayerMode playMode) {
        if (!AppUtils2.isNullOrEmpty(list) && playMode == PlayerMode.DISCOVERY_MUSIC) {
            removeCastQueueItems();
            if (isPlayingOrPaused() || isPreparing()) {
                stopCurrentTrack();
                discover2 = null;
            }

            if ((this.playMode == PlayerMode.MUSIC) && isShuffleEnabled()) {
                switchToNextQueue();
            }
            AppLogger.logInfo("PlayerService", "Test :::::::::::::::::: mPlayMode playDiscoverySongs = " + playMode);
            this.playMode = playMode;
            initMediaPlayer();
            queue = new PlayQueue(list, 0, this);
            playCurrent();
        }
    }


    public void registerPlaybackTask()
    {
        if (hasPendingUpdate) {
            return;
        }

        hasPendingUpdate = true;

        if ((mediaListener != null) && !mediaListener.isStopped()) {
            mediaListener.setStopped(true);
        }

        mediaListener = new ProgressUpdater(this);
        BackgroundExecutor.execute(mediaListener);
    }

    /**
     * Get the current playing queue
     *
     * @return {@link PlayQueue}
     */
    public PlayQueue getPlaylist() {
        return queue;
    }

    /**
     * Skip to the requested index in the queue
     *
     * @param index int
     */
    public void skipToIndex(int index) {
        if (queue.size() > 0) {
            if (queue.getCurrentPosition() != index) {
                stopCurrentTrack();
                queue.setCurrentPosition(index);
                playCurrent();
            } else {
                if (!isPlayingOrPaused()) {
                    playCurrent();
                }
            }
        }
    }

    /**
     * Back up the current queue and rebuild the queue from that backup
     */
    public void rebuildPlaylist() {
        isShuffled = true;
        backupQueue = new PlayQueue(queue.getTracks(), queue.getCurrentPosition(), this);
        queue = PlayQueue.shuffled(backupQueue, this);
        checkCastQueue();
    }

    /**
     * Get the current queue tracks
     *
     * @return {@link List}
     */
    public List<Track> getQueueTracks2() {
        try {
            synchronized (queue) {
                if (queue != null) {
                    return queue.getTracks();
                }
            }
        } catch(Exception ex) {
        }
        return null;
    }

    /**
     * The player state that the screens, the notification and the cast code go by.
     */
    public PlayerState getPlaybackState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == PlayerState.PLAYING;
    }

    public int getQueueSize() {
        return queue != null ? queue.size() : 0;
    }

    /**
     * Inserts the tracks right after the current one, so they play next.
     */
    public void insertNext(List<Track> tracks) {
        if (queue == null) {
            return;
        }
        queue.insertNext(tracks);
        loadNextTrack();
    }

    /**
     * The remote media client of the connected cast session, or null while there is none.
     */
    public RemoteMediaClient getCastMediaPlayer() {
        return castMediaClient;
    }

    /**
     * True while a cast session is being set up.
     */
    public boolean isCastConnecting() {
        try {
            CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
            return session != null && session.isConnecting();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Replaces the queue with the tracks and plays them from startIndex in the given mode.
     * Discovery goes through playDiscoverySongs. Live station radio also starts polling the
     * station's live details; the other modes stop that polling.
     */
    public void startPlayback(List<Track> tracks, int startIndex, PlayerMode mode) {
        if (AppUtils2.isNullOrEmpty(tracks)) {
            return;
        }
        if (mode == PlayerMode.DISCOVERY_MUSIC) {
            playDiscoverySongs(tracks, mode);
            return;
        }
        if (isPlayingOrPaused() || isPreparing()) {
            stopCurrentTrack();
        }
        if (mode != PlayerMode.LIVE_STATION_RADIO) {
            stopLiveRadioUpdater();
        }
        playMode = mode;
        appSettings.setPlayMode(mode.toString());
        isShuffled = false;
        backupQueue = null;
        queue = new PlayQueue(tracks, startIndex, this);
        currentTrack = null;
        playRadioStation(tracks, mode);
        playCurrent();
    }

    /**
     * Stops the current track: its loader is cancelled, its play is reported and the local
     * player stops. The queue keeps its position, so playCurrent starts the track again.
     */
    public void stopCurrentTrack() {
        cancelCurrentLoader();
        if (currentTrack != null && (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED
                || playerState == PlayerState.COMPLETED)) {
            reportPlayback(playerState == PlayerState.COMPLETED);
        }
        resetPlayback();
        stopProgressUpdater();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }
        playerState = PlayerState.STOPPED;
        Track stopped = currentTrack;
        for (PlayerListener listener : listeners) {
            try {
                listener.onTrackStopped(stopped);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Starts loading the URL set on the media player; its ready listener is told once the track
     * can play. The session gets the current track's metadata first, which the player needs once
     * it is ready.
     */
    private void onPreparingStarted() {
        // A new stream loads: the error of the last one no longer holds its position and duration at 0.
        playerErrorOccurred = false;
        updateMediaSession();
        mediaPlayer.loadUrl(mediaPlayer.mediaUrl, true);
    }

    /**
     * Loads the current queue track, or the live station channel, on the cast device.
     *
     * @param autoPlay whether the device starts playing once the track is loaded
     * @param music    true for the queue track, false for the live station channel
     */
    private void loadCastPlayback(ChromeCastPlayback playback, boolean autoPlay, boolean music) {
        playback.setCallback(this);
        try {
            if (music) {
                Track track = getCurrentTrack();
                if (track != null) {
                    playback.loadMedia(track, autoPlay, "" + track.getId());
                }
            } else if (currentChannel != null) {
                playback.playTrack(currentChannel, true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Resolves the media handles of the tracks next to the current one in the background, so
     * that skipping to them starts sooner.
     */
    public void loadNextTrack() {
        if (queue == null) {
            return;
        }
        if (preloadTask != null) {
            preloadTask.cancel();
        }
        preloadTask = new PrefetchTask();
        BackgroundExecutor.getInstance().execute(preloadTask);
    }

    /**
     * Keeps the track's media handle and its fetch time for getCachedTrack.
     */
    private void cacheTrack(Track track) {
        if (channelCache == null) {
            channelCache = new HashMap<String, TrackInfo>();
        }
        channelCache.put("" + track.getId(), new TrackInfo(track));
    }

    /**
     * Plays the track from its copy in the audio cache when there is one and no cast session.
     *
     * @return true when a cached copy exists; without a cast session nothing more has to load
     */
    private boolean fetchTrackUrl(final MusicTrackLoaderTask loader, Track track) {
        String path = AudioCacheManager.getCachedTrackPath(context, "" + track.getId());
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        if (!isCastSessionActive()) {
            // The cached copy is kept encrypted: it plays from a decrypted temporary file.
            if (path.endsWith(StorageUtils.FileType.HGM.getFilesuffix())) {
                try (FileOutputStream output = new FileOutputStream(path + ".temp")) {
                    new FileEncryptor(getApplicationContext()).decrypt(path, output);
                } catch (IOException e) {
                    AppLogger.logException(e);
                    return false;
                }
                path += ".temp";
            }
            initMediaPlayer();
            loader.sendState(1);
            loader.sendState(2);
            mediaPlayer.setUrl(path);
            mediaPlayer.setReadyListener(new OnPrepareListener() {
                @Override
                public void onPrepared(Object source) {
                    loader.sendState(3);
                }
            });
            onPreparingStarted();
        }
        return true;
    }

    /**
     * Loads the track again after a playback error. Offline, a track that is not cached cannot
     * load, and its loader moves on to the next track.
     */
    private void handleTrackError(Track track) {
        currentTrack = track;
        startLoadingTrack();
    }

    /**
     * Reports the playing ad's quarters to the ad SDK: first quartile, midpoint and third
     * quartile, each once per ad (adImpressionCount restarts with every ad). The end of the ad is
     * reported as "complete" by onCompletion.
     */
    private void handleAdProgress(int percent) {
        String[] events = {"firstQuartile", "midpoint", "thirdQuartile"};
        while (adImpressionCount < events.length && percent >= (adImpressionCount + 1) * 25) {
            Ad.trackVideoEvent(adBundle, events[adImpressionCount]);
            adImpressionCount++;
        }
    }

    /**
     * True while the player bar shows an interstitial ad; playback waits until it is closed.
     */
    private boolean isPlayerBarPlaying() {
        return playerBarFragment != null && playerBarFragment.isInterstitialShown();
    }

    /**
     * Ends the ad that interrupted playback and loads the queue's current track.
     */
    public void resumeAfterAd() {
        notifyPlaybackEnded();
        currentTrack = queue != null ? queue.getCurrentTrack() : null;
        if (currentTrack != null) {
            startLoadingTrack();
        }
    }

    /**
     * Stops the periodic play-time recording (progressRunnable, started by scheduleUpdate).
     */
    private void resetPlayback() {
        mainHandler.removeCallbacks(progressRunnable);
    }

    /**
     * Stops polling the live station details. The song shown last is reported as played.
     */
    public void stopLiveRadioUpdater() {
        mainHandler.removeCallbacks(pendingRunnable);
        if (liveRadioUpdater != null) {
            liveRadioUpdater.cancel(true);
            liveRadioUpdater = null;
        }
    }

    /**
     * Starts polling the live details of currentChannel.
     */
    private void onBackgroundTaskDone() {
        if (currentChannel == null) {
            return;
        }
        liveRadioUpdater = new LiveRadioTask(this, currentChannel);
        BackgroundExecutor.getInstance().execute(liveRadioUpdater);
    }

    /**
     * Restores the saved queue while the queue is empty, for example when the service starts
     * again after the app was closed.
     */
    private void resetQueueIsEmpty() {
        if (queue == null || queue.size() == 0) {
            queue = dataManager.getStoredPlayingQueue(appSettings);
        }
    }

    /**
     * Drops the tracks and mode that setPendingTracks kept for after an ad.
     */
    private void clearSavedFields() {
        pendingQueue = null;
        pendingPlayMode = null;
        pendingTitle = null;
        pendingArtist = null;
    }

    /**
     * Drops the video intent waiting for the end of an ad.
     */
    private void clearServiceIntent() {
        pendingIntent = null;
    }

    /**
     * Tells the listeners that this track is now the current one.
     */
    private void notifyTrackChanged(Track track) {
        for (PlayerListener listener : listeners) {
            try {
                listener.onTrackChanged(track);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Tells the listeners that the prepared track has started playing, under both names the
     * screens hear it by (the bar's onStartPlayingTrack, the full player's onTrackStarted). A
     * listener may add or remove listeners as it hears it (the full player rebuilds its pages).
     * The track is the one the prepared message names, which the service's current track may no
     * longer be by the time the message is handled.
     */
    private void notifyTrackStarted(Track track) {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onStartPlayingTrack(track);
                listener.onTrackStarted(track);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Shows the player state in the notification: playing, or paused.
     */
    public void updateNotification() {
        if (playerState == PlayerState.PLAYING) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    /**
     * Turns the home-screen widget updates off (true, when the player stops) or on, and applies
     * that at once.
     */
    public void updateWidget(boolean disabled) {
        widgetDisabled = disabled;
        syncWidgetService();
    }

    /**
     * The cast device moved to another item, for example at the end of a track. The local queue
     * follows it, and the next playing state of the device queues the track after it.
     */
    @Override
    public void onMetadataChanged2(String mediaId) {
        try {
            long id = Long.parseLong(mediaId);
            if (queue != null && (currentTrack == null || currentTrack.getId() != id)) {
                queue.setCurrentTrackById(id);
                currentTrack = queue.getCurrentTrack();
                notifyTrackChanged(currentTrack);
                updateMediaSession();
            }
            castAutoAdvance = true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Repeat-one while casting: the cast queue repeats its current item.
     */
    private void refreshCastQueue(MediaStatus mediaStatus, List<MediaQueueItem> mediaQueueItems) {
        if (mediaStatus.getQueueRepeatMode() != MediaStatus.REPEAT_MODE_REPEAT_SINGLE) {
            getCastMediaPlayer().queueSetRepeatMode(MediaStatus.REPEAT_MODE_REPEAT_SINGLE, null);
        }
    }

    /**
     * The local queue has no more tracks: the items after the current one leave the cast queue.
     */
    private void removeNextSongs(MediaStatus mediaStatus, List<MediaQueueItem> mediaQueueItems) {
        int current = mediaQueueItems.indexOf(getCastMediaPlayer().getCurrentItem());
        if (current < 0 || current + 1 >= mediaQueueItems.size()) {
            return;
        }
        int[] itemIds = new int[mediaQueueItems.size() - current - 1];
        for (int i = current + 1; i < mediaQueueItems.size(); i++) {
            itemIds[i - current - 1] = mediaQueueItems.get(i).getItemId();
        }
        getCastMediaPlayer().queueRemoveItems(itemIds, null);
    }

    /**
     * The cast queue has items after the current one. Unless the first of them is the local next
     * track, they are replaced by that track.
     */
    private void compareNextSongAndAppend(MediaStatus mediaStatus, List<MediaQueueItem> mediaQueueItems) throws JSONException {
        Track next = queue != null ? queue.getNextTrack() : null;
        int current = mediaQueueItems.indexOf(getCastMediaPlayer().getCurrentItem());
        if (next == null || castPlayback == null || current < 0 || current + 1 >= mediaQueueItems.size()) {
            return;
        }
        MediaInfo info = mediaQueueItems.get(current + 1).getMedia();
        if (info != null && info.getCustomData() != null
                && String.valueOf(next.getId()).equals(info.getCustomData().optString("itemId"))) {
            return;
        }
        removeNextSongs(mediaStatus, mediaQueueItems);
        MediaInfo media = castPlayback.createMediaInfo(next, true, "" + next.getId());
        getCastMediaPlayer().queueAppendItem(new MediaQueueItem.Builder(media).build(), null);
    }

    /**
     * Downloads the audio ad into the cache directory. The ad then plays from that copy, and its
     * URL is kept so the copy is reused while the same ad comes back.
     */
    private void downloadAdvertisement(AdItem ad) {
        if (ad == null || TextUtils.isEmpty(ad.getCastUrl())) {
            return;
        }
        File file = new File(AudioCacheUtils.getCacheDirectory(), "advertisement.ad");
        try {
            Response response = ApiRequest.newClientBuilder().build()
                    .newCall(new Request.Builder().url(ad.getCastUrl()).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(response.body().bytes());
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            ad.setLocalPath(file.getAbsolutePath());
            appSettings.setLastAdUrl(ad.getCastUrl());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Opens the video player, home's video panel, on a video intent (extra_media_item_video with
     * its source extras). Playing audio is paused first, so audio and video do not play together.
     */
    public static void startVideoActivity(Context context, Intent intent) {
        PlayerService service = MusicService.playerService;
        if (service != null && service.isPlaying()) {
            service.pausePlayback2();
        }
        if (HomeActivity.instance != null && HomeActivity.instance.getVideoView() != null) {
            HomeActivity.instance.getVideoView().openVideo(intent);
        }
    }

    /**
     * Remove track at the requested index within the queue
     *
     * @param index int
     */
    public void removeTrackAt(int index) {
        if (queue.size() > 0) {
            stopCurrentTrack();
            queue.removeAt(index);
            playCurrent();
        }
    }
}
