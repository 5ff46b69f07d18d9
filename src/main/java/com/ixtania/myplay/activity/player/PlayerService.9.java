package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixtania.myplay.activity.tasks.BackgroundExecutor;
import com.ixtania.myplay.activity.tasks.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.prefs.AppPreferences;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.analytics.AnalyticsTracker;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PlayerService extends MusicService implements
        MediaControlListener, PlayerCallback, MessageCallback, CastPlaybackCallback,
        ResponseListener, com.tritondigital.ads.b_2.a_2 {

    public static Intent pendingIntent;
    public Discover discover2;
    private volatile Track currentTrack;
    boolean hasPendingUpdate;
    private ResetReceiver resetReceiver;
    private long lastUpdateTime;
    AppPreferences appSettings;
    private Object syncLock;
    private ProgressUpdater mediaListener;
    private Object castClient;
    public StreamCallback streamCallback;

    private volatile PlayerMode playMode;

    private boolean isShuffled;
    private PlayQueue queue;
    private PlayQueue backupQueue;
    private volatile boolean isStopping;
    private AdItem adItem;
    private boolean isCallActive;
    private Handler mainHandler;
    private Runnable pendingRunnable;
    private boolean castConnected;
    /** The cast session */
    com.google.android.gms.cast.framework.r castSession;
    int castState;
    private Track lastTrack;
    private PlayerMode pendingPlayMode;
    private List<Track> pendingQueue;
    private String pendingTitle;
    private String pendingArtist;

    private HashMap<String, LyricsResult> streamCache;

    public boolean resumeQueue()
    {
        boolean isSuccess = false;

        MainActivity mainActivity = HomeActivity.instance;

        if ((mainActivity != null) && (mainActivity.playbackController != null) && ((pendingQueue != null) && (pendingPlayMode != null)))
        {
            isSuccess = true;

            // The replay runs 300 ms later and reads the pending fields when it runs, not now. A
            // true return means the replay was scheduled, not that playback began.
            mainHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if ((pendingPlayMode == PlayerMode.LIVE_STATION_RADIO) || (pendingPlayMode == PlayerMode.TOP_ARTISTS_RADIO))
                        {
                            HomeActivity.instance.playbackController.playRadioQueue(pendingQueue, pendingPlayMode);
                        }
                        else
                        {
                            if (pendingPlayMode == PlayerMode.DISCOVERY_MUSIC)
                            {
                                HomeActivity.instance.playbackController.playDiscoveryQueue(pendingQueue, pendingPlayMode);
                            }
                            else if (pendingPlayMode == PlayerMode.MUSIC)
                            {
                                HomeActivity.instance.playbackController.playMusicQueue(pendingQueue, pendingTitle, pendingArtist);
                            }
                        }

                        // Cleared only after a replay that did not throw, so a failed replay keeps
                        // the saved queue.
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
            // Reached only when there is no saved queue or the playback controller is not ready. A
            // saved queue takes precedence over a pending video intent.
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
        // An empty list, or any mode other than discovery, leaves the player unchanged.
        if (!AppUtils2.isEmpty(list) && playMode == PlayerMode.DISCOVERY_MUSIC) {
            removeCastQueueItems();
            if (isPlayingOrPaused() || isPreparing()) {
                // Playback stops before the mode and queue are replaced, so the old track does not
                // keep playing against the new queue.
                stopCurrentTrack();
                discover2 = null;
            }

            // This checks the old mode before it is overwritten below, so a running music queue is
            // switched away first.
            if ((this.playMode == PlayerMode.MUSIC) && isActive()) {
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
        // Only one progress task is started. The flag is set here but not cleared in this class.
        if (hasPendingUpdate) {
            return;
        }

        hasPendingUpdate = true;

        // Any updater still running is told to stop before its replacement starts, so two updaters
        // never run at once.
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
            // If the index is already current, the track restarts only when it is neither playing
            // nor paused. The index is passed to the queue as is, with no range check here.
            if (queue.getCurrentIndex() != index) {
                stopCurrentTrack();
                queue.setCurrentIndex(index);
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
        // The backup keeps the unshuffled order and the current index, so that order can be
        // restored later. The shuffle is built from the backup.
        backupQueue = new PlayQueue(queue.getTracks(), queue.getCurrentIndex(), this, true);
        queue = PlayQueue.shuffled(backupQueue, this);
        // The cast queue is checked only after the shuffled queue is in place, so any cast sync
        // uses the new order.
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
     * Remove track at the requested index within the queue
     *
     * @param index int
     */
    public void removeTrackAt(int index) {
        if (queue.size() > 0) {
            // Playback stops before removal, and then whatever track the queue marks current
            // afterwards is played.
            stopCurrentTrack();
            queue.removeTrack(index);
            playCurrent();
        }
    }

    public interface LiveStationListener
    {
        public void onLiveStationDetails(LiveStationDetails discoverLiveStationDetails);
    }

    public class TrackInfo
    {
        public String title;
        public long   duration;

        public TrackInfo(Track track)
        {
            title    = track.getTitle();
            duration = track.getDuration();
        }
    }

    /**
     * Called on the main thread, and only for the track whose id was requested.
     */
    public interface StreamCallback
    {
        void onLyricsLoaded(String streamUrl, LyricsResult result, long trackId);

        void onLyricsFailed(String streamUrl);

    }

    /**
     * isTextFile marks text that has had its line breaks normalised.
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
         private long   trackId;
         private String lyricsUrl;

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

                 // Each fetch builds its own client with 60-second connect and read timeouts.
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
                     Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
                     long timeTaken = System.currentTimeMillis()-startTime;
                     // Timing covers the call up to the response headers, before the body is read.
                     // The status code is logged but not checked, so an error body is treated like
                     // lyrics text.
                     AnalyticsTracker.trackApiResponse(lyricsUrl, response.code(),  timeTaken,"",false);
                     String responseStr = response.body().string();
                     Log.i("CallApiExecute", "CallApiExecute Response got");
            if (!TextUtils.isEmpty(responseStr))
            {
                // The ellipsis character and the Unicode replacement character are both turned
                // into three dots.
                String responseToParse = responseStr.replaceAll("…", "...").replaceAll("\ufffd", "...");

                // The cache key and the text-file flag come from the lyrics path of the track
                // playing now, not from lyricsUrl, so a track change during the download files the
                // text under the new track's path.
                final String streamKey = currentTrack.details.getLyricsPath();

                final LyricsResult lyricsResult = new LyricsResult();
                // Only paths containing ".txt" get the line-break cleanup below; any other text is
                // kept as downloaded.
                lyricsResult.isTextFile = streamKey.contains(".txt");

                if (lyricsResult.isTextFile)
                {
                    responseToParse = responseToParse.replaceAll("\r", "");
                    // Two passes are needed because one non-overlapping pass only halves a run of
                    // blank lines: three newlines become two after the first pass and one after
                    // the second. Runs of up to four newlines end up as a single one.
                    responseToParse = responseToParse.replaceAll("\n\n", "\n");
                    responseToParse = responseToParse.replaceAll("\n\n", "\n");
                    responseToParse = responseToParse.trim();
                }

                lyricsResult.text = responseToParse;
                // The result is cached even when the track has changed or the thread was
                // interrupted; only delivery to the callback is skipped.
                streamCache.put(streamKey, lyricsResult);

                // An interrupted thread still fills the cache but does not deliver.
                if (isInterrupted())
                {
                    AppLogger.logInfo("PlayerService", "Player Service::::: Song Interupted");
                }
                else if (streamCallback != null)
                {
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
                            // The track can change between the check on the fetch thread and this
                            // run on the main thread, so the id is checked again before
                            // delivering.
                            if (currentTrack != null && trackId == currentTrack.getId())
                            {
                                AppLogger.logInfo("PlayerService", "Player Service::::: Song Running1");
                                try
                                {
                                    streamCallback.onLyricsLoaded(lyricsUrl, lyricsResult, trackId);
                                    // The callback is one-shot: it is cleared after a delivery, so
                                    // a later fetch reports nothing unless a new callback is set.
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
                // An empty body is reported as a failure, subject to the same track check as a
                // success.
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
                     // A network failure is reported through onLyricsFailed, only if the same
                     // track is still playing.
                     Log.i("CallApiExecute", "Exception Message:"+e.getMessage());
                     AppLogger.logException(e);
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
                  // Any other exception here is only logged and the callback is not notified.
                  AppLogger.logException(ex);
              }
         }
     }

    private class NetworkChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppLogger.logInfo("onReceive", "onReceive");
            onNetworkChanged();
        }
    }

    private class NoisyAudioReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
            {
                if (MusicService.instance != null && MusicService.instance.isPlayingOrPaused()) {
                    // While casting, unplugging the headset does not pause, because audio plays on
                    // the remote device.
                    if(!MusicService.instance.isCastPlaying()) {
                        AppLogger.logInfo("ACTION_AUDIO_BECOMING_NOISY", "ACTION_AUDIO_BECOMING_NOISY:: Player Pause");
                        pausePlayback2();
                        // The broadcast lets other components refresh their play/pause state after
                        // the pause.
                        sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else {
                        AppLogger.logInfo("ACTION_AUDIO_BECOMING_NOISY", "ACTION_AUDIO_BECOMING_NOISY:: Player Not Pause because Cast Playing");

                    }
                }
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppLogger.logInfo("onReceive", "onReceive");
            onConnectivityChanged();
        }
    }

    private class FavoriteReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppLogger.logInfo("onReceive", "onReceive");
            pausePlayback();
        }
    }

    private class ResetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Clears the in-memory queue and the saved-queue flags for all three modes, so nothing
            // is restored later.
            clearQueueState();
            appSettings.setPlayerQueueSaved(false);
            appSettings.setRadioQueueSaved(false);
            appSettings.setDiscoveryQueueSaved(false);
        }
    }
}
