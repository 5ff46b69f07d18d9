package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlaybackTracker;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.cast.ChromeCastPlayback;
import com.tritondigital.ads.AdLoader;
import com.tritondigital.ads.AdRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Manages playback of a single or a sequence of tracks.
 */
public class PlayerService extends MusicService implements MediaControlListener,
        PlayerCallback, MessageCallback, CastPlaybackCallback, ResponseListener, AdLoader.AdLoaderListener {
    private static boolean adPending;
    static Bundle adBundle = null;
    MusicStateTask musicStateTask;
    private LiveStationStateTask liveStationStateTask;
    private Context context;
    private DataManager dataManager;
    private volatile PlayerState playerState;
    private volatile Track currentTrack;
    private String selectedSource;
    private PlayerService.PlaybackHandler playbackHandler;
    private FavoriteReceiver favoriteReceiver;
    private ServiceReceiver serviceReceiver;
    private MediaTrackDetails trackDetails;
    private AdRequestBuilder adRequest;
    private ChromeCastPlayback castPlayback;
    private AdLoader adManager;
    private Object castMediaClient;
    AppPreferences appSettings;
    private Object syncLock;
    private Object castClient;
    private boolean isPrepared;
    private volatile PlayerMode playMode;
    private volatile RepeatMode repeatMode;
    private PlayQueue queue;
    private PlayQueue backupQueue;
    private long lastPlayedPosition;
    private PlayerBarFragment playerBarFragment;
    private int adSkipCount;
    private AdItem adInfo;
    public boolean isAdPlaying;
    private boolean castLoaded;
    private ContentPingIxtania contentPing;
    private int backgroundStartTime;
    private int backgroundEndTime;
    private int backgroundPlayedMs;
    private boolean castConnected;
    public int castPosition;
    public long castDuration;
    boolean castPending;
    com.google.android.gms.cast.framework.r castSession;
    int remoteDuration;
    int remotePosition;
    boolean castAutoAdvance;
    private Track lastTrack;
    private String lastItemId;
    private HashMap<String, QueueEntry> queueEntries;

    /**
     * Listener which gets notified when the button for favorites was pressed
     * from the headset.
     */
    private class FavoriteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logDebug("onReceive", "onReceive");
            PlayerService.this.toggleFavorite();
        }

    }

    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails details);
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    private static final class CountDownReceiver extends BroadcastReceiver {

        /**
         * The weak reference keeps this receiver from holding the service alive; once it is gone,
         * broadcasts are ignored.
         */
        private final WeakReference<PlayerService> serviceRef;

        CountDownReceiver(PlayerService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // check if notification is relevant for service
            if (intent.getAction().equalsIgnoreCase("com.ixtania.myplay.activity.intent.action.count_down_finished")) {
                // if so then verify the service is still alive (it isn't null)
                PlayerService service = serviceRef.get();
                if (service != null) {
                    // execute service operations
                    if (service.isPlayingOrPaused()) {
                        // A playing or paused player is paused and listeners are told.
                        service.pausePlayback2();
                        service.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else if (service.isPreparing()) {
                        // While preparing there is nothing to pause yet, so only the flag is set.
                        service.countDownFinished = true;
                    }
                }
            }
        }

    }

    public interface PlayerStateListener {
        void onPlayerEvent(PlayerService.PlayerEvent event);

        void onStartLoadingTrack(Track track);

        void onStartPlayingTrack(Track track);

        void onPlayerStopped();

        void onQueueUpdated();

        void onAdBreak(AdItem adItem);

        void onQueueCompleted();

        void onTrackLoadingError(Track track, int errorCode);

        void onFinishPlayingTrack(Track track);

        void onTrackSwitched(Track track);
    }

    public enum RepeatMode {
        OFF,
        ON,
        REAPLAY_SONG
    }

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

    public void updateAdRequest() {
        if (playerBarFragment != null) {
            playerBarFragment.loadSplashInterstitial();
        }

        // Only request a new ad when none is pending and ads are allowed
        if (adInfo != null || (appSettings.isAdFree() && !appSettings.shouldShowAds())) {
            return;
        }

        adRequest.resetQueryParameters();
        AppLogger.logMessage(" Triton::::::::::::::Ad updateAdRequest.:::::::::::::::::::: ADSKIP::" + adSkipCount);
        adRequest.setHost("cmod542.live.streamtheworld.com");
        adRequest.addQueryParameter("at", "audio");
        adRequest.addQueryParameter("type", "midroll");

        adRequest.addQueryParameter("banners", "300x250,300x300,300x50,320x50,640x640");
        // The foreground tag is used only when the player bar reports it can show ads.
        if (playerBarFragment != null && playerBarFragment.canShowAds()) {
            adRequest.addTtags(new String[]{"service:hungamamusicapp.new.foreground"});
        } else {
            adRequest.addTtags(new String[]{"service:hungamamusicapp.new"});
        }
        String stid_stn = "159813";
        // A digits-only value is sent as stid, anything else as stn. The fixed value here is all
        // digits, so stid is what is sent.
        if (TextUtils.isDigitsOnly(stid_stn)) {
            adRequest.addQueryParameter("stid", stid_stn);
        } else {
            adRequest.addQueryParameter("stn", stid_stn);
        }
        adRequest.build();
        adManager.load(adRequest);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
        // Assigning a listener also calls clearQueue2, so this is more than a plain setter.
        clearQueue2();
    }

    /**
     * @return whether an ad is currently playing.
     */
    public boolean isAdFinished() {
        // Returns isAdPlaying unchanged: true means an ad is playing.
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
            // Removing the last index stops the current track and returns early, without the
            // notification update or the TrackRemoved broadcast.
            if (pPosition == queue.getLastIndex()) {
                stopCurrentTrack();
                removedTrack = queue.removeAt(pPosition);
                // With an index of zero or less, nothing remains to play, so the state becomes
                // STOPPED.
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

        if (!AppUtils2.isNetworkAvailable(context))
            return;
        if (getCastMediaPlayer() != null && (isCastReady() || isPlayingOnCast())) {

            try {
                MediaStatus mediaStatus = getCastMediaPlayer().getMediaStatus();
                List<MediaQueueItem> mediaQueueItems = (mediaStatus == null) ? null : mediaStatus.getQueueItems();
                // A null media status leaves the list null, so indexOf throws and the catch below
                // ends the sync. A current item missing from the list gives -1.
                int currentTrackPosition = mediaQueueItems.indexOf(getCastMediaPlayer().getCurrentItem());
                // Single-song repeat is handled first. Then, with no more local tracks, the
                // following items are removed from the device. With the device at its last item
                // while local tracks remain, the current track is restarted. With items after the
                // current one, the next song is compared and appended.
                if (repeatMode == RepeatMode.REAPLAY_SONG) {
                    refreshCastQueue(mediaStatus, mediaQueueItems);
                } else if (!hasMoreTracks()) {
                    removeNextSongs(mediaStatus, mediaQueueItems);

                } else if (hasMoreTracks()
                        && mediaQueueItems.size() - 1 == currentTrackPosition) {
                    restartCurrentTrack();
                } else if (hasMoreTracks()
                        && mediaQueueItems.size() - 1 > currentTrackPosition) {
                    compareNextSongAndAppend(mediaStatus, mediaQueueItems);
                } else if (mediaQueueItems.size() - 1 == currentTrackPosition) {
                    hasMoreTracks();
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
        // Only an empty list returns early. The caller's list is consumed: on return it holds just
        // the ids that matched no track.
        if (pAggregatedTracks != null && pAggregatedTracks.size() == 0) return;
        List<Track> tracksToRetain = new ArrayList<Track>();
        List<Track> queueTracks = backupQueue.getTracks();
        for (int i = 0; i < queueTracks.size(); i++) {
            Track track = queueTracks.get(i);
            if (!pAggregatedTracks.contains(track.getId()))
                tracksToRetain.add(track);
            else {
                // Boxing the id picks remove(Object), so the id value leaves the list rather than
                // an element at some index. Because each matched id is dropped, an id listed once
                // removes only the first queued track carrying it. For example, ids [5, 5, 7]
                // against queue tracks [5, 5, 5, 8] keep [5, 8] and leave [7] in the list.
                pAggregatedTracks.remove(Long.valueOf(track.getId()));
            }

        }
        backupQueue.replaceTracks(tracksToRetain);
    }

    public void notifyQueueChanged() {
        // The field is copied first so the null check and the call use the same player.
        PlaybackController player = mediaPlayer;
        if (player != null) {
            player.refreshQueue();
        }

    }

    /**
     * Checks whether the item playing on the cast device is a linear TV stream.
     */
    public boolean isLinearTv() {
        boolean isLinearTV = false;
        if (!AppUtils2.isNetworkAvailable(context)) return false;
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
            // Only the exact value "1" counts. A missing key throws and yields false.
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
            // The ping is created from preferences on first use; if that gives null, nothing is
            // recorded.
            if (contentPing == null)
                contentPing = appSettings.createContentPing();
            if (mediaPlayer == null || currentTrack == null || contentPing == null || currentTrack.details == null) {
                return;
            }
            playCurrentPostion = getCurrentPosition();
            playDuration = getDuration();
            if (isCastingPlaying() && !castPending) {
                // A cast session that reports no local position falls back to remoteDuration,
                // which then serves as both position and duration. Without a positive value
                // nothing is recorded.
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
                // With caching off, the track's own cached flag decides the source. Otherwise the
                // cache manager's state for the track id decides it.
                if (currentTrack.isCached()) {
                    audioSrc = LanguageConfig.PlaybackMode.CACHED;
                } else {
                    audioSrc = LanguageConfig.PlaybackMode.STREAM;
                }
            } else {
                CacheStateHolder.CacheState state = AudioCacheManager.getCacheState(context, "" + currentTrack.getId());
                if (state == CacheStateHolder.CacheState.CACHED) {
                    audioSrc = LanguageConfig.PlaybackMode.CACHED;
                } else {
                    // A stream that has not started yet is not recorded.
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
            // Positions are in milliseconds; 95,400 becomes 95 seconds.
            int playedSeconds = playCurrentPostion / 1000;
            // adPending is static, so it is shared by every instance, and it is only ever set
            // here, never cleared.
            if (!adPending && playedSeconds >= appSettings.getCacheThreshold()) {
                adPending = true;
            }

            AppLogger.logDebug("PlayerService", "playCurrentPostion Duration:" + playedSeconds);
            AppLogger.logDebug("PlayerService", "playDuration:" + playedSeconds);

            // The counter is kept in seconds, since it is built from playedSeconds. Each
            // foreground sample adds the seconds since the previous sample. The first background
            // sample adds the seconds since the last foreground sample, then both marks are
            // cleared, so later background samples add nothing. Foreground samples at 10 and 25
            // add 0 and 15; a background sample at 40 adds 15 more.
            if (IxtaniaApplication.isInBackground()) {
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

            // Only a positive played-seconds value no larger than playDuration is stored.
            if (mediaPlayer != null && playedSeconds <= playDuration && playedSeconds > 0) {
                if (audioSrc == LanguageConfig.PlaybackMode.CACHED) {
                    contentPing.setSource("offline_stream");
                } else {
                    contentPing.setSource("stream");
                }
                contentPing.setPlayedDuration(playedSeconds);
                contentPing.setBackgroundPlayed(backgroundPlayedMs);
                // The total duration is written once; later calls keep the first non-zero value.
                if (contentPing.getTotalDuration() == 0) {
                    contentPing.setTotalDuration(playDuration);
                }
                AppLogger.logDebug("PlayerService", "Stored PlayDuration:::" + playedSeconds + " :: totalDuration:" + playDuration);
                String contentPingString = GsonProvider
                        .getInstance()
                        .getGsonFor(GsonProvider.CONTENT_PING_TYPE)
                        .toJson(contentPing);
                // The serialized ping replaces the previously saved one on each call.
                appSettings.saveContentPingJson(contentPingString);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void closeAudioFx() {
        AppLogger.logMessage("AudioFx ::::::::::::: closeAudioFx 0");
        try {
            // Tells audio effect apps that this package's session id has closed.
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
        // Favorite states are updated only in music mode.
        if (queueTracks == null || playMode != PlayerMode.MUSIC)
            return;
        for (int i = 0; i < queueTracks.size(); i++) {
            Track track = queueTracks.get(i);
            if (!track.isLocalTrack()) {
                // Every queued copy of the id is updated, not just the first.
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
        if (AppUtils2.isNetworkAvailable(context) == false) {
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
            // Only the exact value "0" counts as audio. A missing flag leaves the result false.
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
        // Clearing the last reported id lets the first track be reported again, even if it was the
        // last one reported.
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
        // lastPlayedPosition holds a track id, not a position. The same track id is reported only
        // once in a row.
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
        // A completed queue counts as playing or paused here.
        return playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED || playerState == PlayerState.COMPLETED_QUEUE;
    }

    /**
     * Syncs the player's playback state with the local player state.
     */
    public void syncCastState() {
        if (mediaPlayer != null) {
            if (playerState == PlayerState.PLAYING) {
                mediaPlayer.updatePlaybackState(3);
            } else if (playerState == PlayerState.PAUSED || playerState == PlayerState.STOPPED) {
                // STOPPED is sent with the same code as PAUSED; other states send nothing.
                mediaPlayer.updatePlaybackState(2);
            }
        }
    }

    @Override
    public void onAdLoaded(AdLoader adLoader, final Bundle adEventBundle) {

        AppLogger.logMessage("Triton::::::::::::::onAdLoaded:::::::::::::::::: 4 ::: " + (adEventBundle == null));

        if (adEventBundle != null) {
            // The bundle is kept before the mime check, so video and null-mime bundles replace it
            // as well.
            adBundle = adEventBundle;
            String mimeType = adEventBundle.getString("mime_type");
            AppLogger.logMessage("Triton::::::::::::::onAdLoaded:::::::::::::::::: 4 ::: mimeType " + mimeType);
            // Only audio ads are played; a missing mime type is treated like video and ignored.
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
                    adTrack.setUrl(adEventBundle.getString("url"));

                    // Reuse the cached ad file only if it belongs to the same ad url
                    if (!file.exists() || TextUtils.isEmpty(appSettings.getLastAdUrl()) || !adEventBundle.getString("url").equals(appSettings.getLastAdUrl())) {
                        // The runnable reads the adInfo field when it runs, so a newer ad loaded
                        // meanwhile is the one passed on.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadAdvertisement(adTrack, adInfo);
                            }
                        }).start();
                    } else adInfo.setLocalPath(file.getAbsolutePath());
                } else {
                    // Before the player is prepared nothing is downloaded; the remote url doubles
                    // as the local path.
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
        // Ads, local tracks and a player that is neither playing nor paused are left unchanged.
        if (currentTrack != null && !isAdTrack() && isPlayingOrPaused() && !currentTrack.isLocalTrack()) {
            boolean isFavorite = currentTrack.isFavorite();
            String podcastType = "podcast_track";
            if (isFavorite) {
                // The local flag flips before the server request, so the session and queue show
                // the new state at once.
                currentTrack.setFavorite(false);
                // Category id "110" is sent as podcast_track; anything else, including null, is
                // sent as song.
                String mediaType = currentTrack.getCategoryId() == null || !currentTrack.getCategoryId().equals("110") ? "song" : podcastType;
                dataManager.removeFromFavorites(String.valueOf(currentTrack.getId()), mediaType, this);
            } else {
                currentTrack.setFavorite(true);
                String mediaType = currentTrack.getCategoryId() == null || !currentTrack.getCategoryId().equals("110") ? "song" : podcastType;
                dataManager.addToFavorites(String.valueOf(currentTrack.getId()), mediaType, this);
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
        // With duration 200,000 and position 190,000, less than 15,000 remains, so the player
        // seeks to 200,000.
        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 15000) {
            PlaybackController player = mediaPlayer;
            player.seekTo(player.getDuration());
        } else {
            PlaybackController player = mediaPlayer;
            player.seekTo(player.getCurrentPosition() + 15000);
        }
    }

    /**
     * Stores the current track and position.
     */
    public void saveCastResumeState() {
        Track track = getCurrentTrack();
        if (track != null) {
            // castDuration is given the track id, not a duration.
            castDuration = track.getId();
            castPosition = getCurrentPosition();
        }
    }

    @Override
    public void onComplete() {
        AppLogger.logDebug("Current Pos", "Cast Cusrrent POs::::::::::::::::" + getCurrentPosition());
        onPrepared(null);
    }

    /**
     * Seeks 15 seconds back, or to the start if less has been played.
     */
    public void seekBackward() {
        // A position of 10,000 seeks to 0; a position of 40,000 seeks to 25,000.
        if (mediaPlayer.getCurrentPosition() <= 15000) {
            mediaPlayer.seekTo(0L);
        } else {
            PlaybackController player = mediaPlayer;
            player.seekTo(player.getCurrentPosition() - 15000);
        }
    }

    public boolean isAtQueueStart() {
        boolean atStart = true;
        try {
            // A missing queue throws here, and that case counts as the start.
            if (queue.getCurrentPosition() != 0) {
                atStart = false;
            }
        } catch (Exception e) {
            // no queue yet
        }
        return atStart;
    }

    public void seekTo(int position) {
        if (isCasting()) {
            seekCast(position);
        } else {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Switches to the next repeat mode; only music supports repeating.
     */
    public void cycleRepeatMode() {
        // Music cycles OFF, then REAPLAY_SONG, then ON, then back to OFF.
        if (getPlayMode() == PlayerMode.MUSIC) {
            RepeatMode current = getRepeatMode();
            if (current == RepeatMode.ON) {
                setRepeatMode(RepeatMode.OFF);
            } else if (current == RepeatMode.OFF) {
                setRepeatMode(RepeatMode.REAPLAY_SONG);
            } else {
                setRepeatMode(RepeatMode.ON);
            }
        } else if (getRepeatMode() != RepeatMode.OFF) {
            setRepeatMode(RepeatMode.OFF);
        }
        notifyQueueChanged();
    }

    @Override
    public void onCastStateChanged(int state) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            return;
        }
        try {
            MainActivity activity = HomeActivity.instance;
            if (activity != null) {
                activity.refreshCastState();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Video and linear TV items on the cast device do not change the local player state.
        if (MusicService.playerService.isVideoOnCast() || MusicService.playerService.isLinearTv()) {
            return;
        }
        AppLogger.logInfo("PlayerService", "State default : " + state);
        if (state == 1) {
            return;
        }
        if (state == 2) {
            // Cast state 2 maps to PAUSED and state 3 to PLAYING, but only for items sent from
            // this device and only on an actual change.
            if (isRealUserCasting() && playerState != PlayerState.PAUSED) {
                playerState = PlayerState.PAUSED;
                PlaybackTracker.trackPause();
                sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                updateNotification();
                mediaPlayer.updatePlaybackState(2);
            }
        } else if (state == 3) {
            if (isRealUserCasting()) {
                if (playerState != PlayerState.PLAYING) {
                    playerState = PlayerState.PLAYING;
                    PlaybackTracker.trackPlay();
                    if (playMode == PlayerMode.LIVE_STATION_RADIO) {
                        // The live station task is notified in live radio mode, the music task in
                        // every other mode.
                        StateTask task = liveStationStateTask;
                        if (task != null) {
                            task.onStateChanged(3);
                        }
                    } else {
                        StateTask task = musicStateTask;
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
                    // The flag is cleared before loading, so one playing state change triggers at
                    // most one replay or advance.
                    castAutoAdvance = false;
                    if (track.getStreamUrl() != null && castPlayback != null && track != null && track.getStreamUrl() != null) {
                        replayCastTrack(track);
                    }
                } else if (hasMoreTracks() && castAutoAdvance && isCasting() && playMode != PlayerMode.LIVE_STATION_RADIO) {
                    // The next track is the one after the queue position. When it has no stream
                    // url yet, it goes through the track task instead.
                    Track track = getQueueTracks2().get(getQueuePosition() + 1);
                    castAutoAdvance = false;
                    if (track.getStreamUrl() != null) {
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
        if (!AppUtils2.isNetworkAvailable(context)) {
            return true;
        }
        // Offline, with no media, or on any error, the item is taken as sent from this device.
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
}
