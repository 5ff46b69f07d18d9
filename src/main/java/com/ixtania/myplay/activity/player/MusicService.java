package com.ixtania.myplay.activity.player;

import android.app.Notification;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheColumns;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.player.notification.PlayerNotificationManager;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistTrack;
import com.ixtania.myplay.activity.playlist.UserPlaylistTracklistStatus;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LinearTvActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.media.MediaBrowserHelper;
import com.ixtania.myplay.activity.ui.media.PackageValidator;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.ApsalarEvents;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As a MediaBrowserServiceCompat, the framework calls onGetRoot(), onLoadChildren() and onSearch()
 * for connected browsers. The session created in onCreate() receives transport commands through
 * SessionCallback.
 */
public class MusicService extends MediaBrowserServiceCompat {
    /**
     * Created in onCreate() with a PlaybackListener. The notification builders read its current
     * metadata, and onSeekTo() seeks it directly.
     */
    public ExoMediaPlayer mediaPlayer;
    private static final String TAG = MusicService.class.getSimpleName();
    /**
     * Static and public, and nothing in this class assigns it, so most uses check it for null
     * first. A null value makes play requests and skips do nothing.
     */
    public static PlayerService playerService;
    /**
     * Created in onCreate() and released in onDestroy(). Its token is published with
     * setSessionToken(), and browsers and controllers see its queue, flags, metadata and playback
     * state.
     */
    private MediaSessionCompat mediaSession;
    private PlayerNotificationManager notificationManager;
    /**
     * NotificationUpdater.onPlaying() sets this after calling startForegroundService(), and
     * onStopped() resets it. The service is therefore started again on the first playing state
     * after each stop.
     */
    private boolean foregroundStarted;
    private PackageValidator callerValidator;
    /**
     * Assigned by the PlaybackListener constructor, not here. cancelNotificationUpdates() uses it
     * to leave the foreground state.
     */
    private PlaybackListener.NotificationUpdater notificationUpdater;
    /**
     * Tracks loaded most recently by an album, playlist, search or playlist-track loader. The
     * numeric branch of onPlayFromMediaId() searches it. The anonymous queue callbacks read this
     * field when they run, not when they are created, so a later load that reassigns it changes
     * what a waiting callback plays.
     */
    private List<Track> queueTracks;
    /**
     * Local copy of the queue last handed to the session. setQueue(), setQueueFromTracks(),
     * addNextInQueue() and updateQueue() replace it. onPlay() needs it non-empty, and
     * onSkipToQueueItem() turns a queue id into an index by its order.
     */
    private List<MediaSessionCompat.QueueItem> queueItems = new ArrayList();
    /**
     * Built by setupBrowserConnection() in onCreate(). Every queue method calls createQueueItems()
     * on it, so none of them may run before onCreate().
     */
    private MediaBrowserHelper browserConnection;
    /**
     * onSkipToNext() and onSkipToPrevious() set this so that further skips are dropped while one
     * is in flight. Nothing in this class sets it back to false; the field is public, so other
     * code can.
     */
    public boolean skipPending = false;
    /**
     * Null until the first Home, Radio or Playlists listing arrives. Those listings replace it
     * with a new map, and GenreBucketListener adds to the current one.
     */
    private HashMap<String, HomeListingContent> homeContentMap = null;
    /**
     * Maps the prefixed media ids from the browse lists to their items. onPlayFromMediaId() resolves selections
     * through it.
     */
    HashMap<String, MediaItem> mediaItemMap = new HashMap<>();
    /**
     * Stored by resetQueue(). ControllerCallback.onQueueChanged() calls its onCleared() when an
     * empty queue is reported and then nulls it, so it runs at most once per reset.
     */
    public QueueCallback queueEmptyCallback;
    /**
     * Read only for the log line in onGetRoot().
     */
    boolean ready = false;
    /**
     * Browse path as a list of tags, with the last entry on top. pushSource() appends,
     * replaceSource() cuts back to an earlier copy of the tag before appending, and a root load
     * clears it. getCurrentSource() reads the top for click analytics, and loaders hand the whole
     * list to tracks through setSourceList().
     */
    private ArrayList<String> sourceStack = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the service. updateNotificationDelayed() uses it for the 100 ms notification
     * refresh.
     */
    Handler handler = new Handler();

    /**
     * Set by setQueue(), setQueueFromTracks() and addNextInQueue(). cancelPendingCallback() runs
     * its onUpdated() once onQueueChanged() reports a non-empty queue. A newer queue call
     * overwrites a callback that has not yet fired, and that earlier callback then never runs.
     */
    private QueueCallback pendingCallback;

    /**
     * Browser connection to PlayerService. Once connected, it copies PlayerService's current queue
     * into this service's session, so a browser that arrives during playback sees that queue.
     */
    private class ServiceBrowserConnection extends MediaBrowserHelper {

        private ServiceBrowserConnection(Context context) {
            super(context, PlayerService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
            AppLogger.logMessage("MusicService MediaBrowserConnection ::::::::::: onConnected");
            // Nothing is copied when playerService is still null or its queue is empty; the
            // session queue then stays as it was.
            if (playerService != null) {
                List<Track> queueTracks2 = playerService.getQueueTracks2();
                if (queueTracks2 != null && queueTracks2.size() > 0) {
                    // setQueue() stores this callback as pendingCallback, so its onUpdated() logs
                    // only after onQueueChanged() reports the non-empty queue.
                    setQueue(queueTracks2, new QueueCallback() {
                        @Override
                        public void onCleared() {

                        }

                        public void onUpdated() {
                            AppLogger.logInfo("PlayerService", "OnQueueAddUpdateSuccessfully FirstTime");
                        }
                    });
                }
            }
        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            // Only the base handling runs here. This connection is used for its controller
            // callback and createQueueItems(), not for browsing children.
            super.onChildrenLoaded(parentId, children);
        }
    }

    /**
     * Items of the last My Music list in display order. "pos" in onPlayFromMediaId() indexes into it.
     */
    List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    /**
     * Filled by addRecentlyPlayed() with the continue-listening entries, of which at most the
     * first six become Home rows.
     */
    private List<ContinueListeningItem> continueItems = new ArrayList<>();


    /**
     * Receives ExoMediaPlayer callbacks and copies them into the session and the notification.
     * When enabled is false, only playback state still reaches the session; metadata and
     * notification updates are skipped.
     */
    public class PlaybackListener extends PlaybackInfoListener {
        boolean enabled = true;

        /**
         * Each new listener replaces the service-wide notificationUpdater.
         * cancelNotificationUpdates() therefore stops the updater of the listener built last.
         */
        public PlaybackListener(boolean enabled) {
            notificationUpdater = new NotificationUpdater();
            this.enabled = enabled;
        }

        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata, final long duration) {
            if (!enabled)
                return;

            // The metadata is set at once without art, then artwork loads asynchronously and the
            // metadata is set again with the bitmap. The two try blocks are separate, so a failure
            // to set the first metadata does not stop the artwork load.
            try {
                mediaSession.setMetadata(metadata);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            try {

                // Cached tracks take their art from the local image path through ImageLoader.
                // Other tracks take a remote URL through Glide.
                Track track = playerService.getCurrentTrack();
                String trackUrl = null;
                if (track.isCached()) {

                    final String localArtworkUrl = track.getLocalImagePath();
                    loadLocalArtwork(localArtworkUrl, metadata);
                } else {
                    if (TextUtils.isEmpty(trackUrl)) {
                        if (playerService != null && playerService.getCurrentTrack() != null) {
                            // The small image URL comes first and the medium one is the fallback;
                            // a track with only a medium image uses that one. When both are empty,
                            // no load starts and the session keeps the metadata without art that
                            // was set above.
                            trackUrl = ImageUrlBuilder.getSmallImageUrl(track.getImages());
                            if (TextUtils.isEmpty(trackUrl)) {
                                trackUrl = ImageUrlBuilder.getMediumImageUrl(track.getImages());
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(trackUrl)) {
                        loadRemoteArtwork(trackUrl, metadata);
                    }
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }

        @Override
        public void onPlaybackCompleted() {
            super.onPlaybackCompleted();
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // The state reaches the session before the enabled check, so controllers see it even
            // when the listener is disabled.
            mediaSession.setPlaybackState(state);
            if (!enabled)
                return;
            // STOPPED ends the foreground bookkeeping, PAUSED refreshes the notification after 100
            // ms, and PLAYING builds the notification and enters the foreground. Any other state,
            // such as buffering, leaves the notification as it is.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_STOPPED:
                    notificationUpdater.onStopped(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    notificationUpdater.updateNotificationDelayed(state);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    notificationUpdater.onPlaying(state);
                    break;
            }

        }

        /**
         * Glide decodes the URL into a Bitmap and calls onResourceReady() when it is done. The
         * bitmap is added to a builder seeded with the metadata passed in, and the result is set
         * on the session.
         */
        private void loadRemoteArtwork(String trackUrl, final MediaMetadataCompat metadata) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(trackUrl)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            try {
                                MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder(metadata);
                                // This key is the value of
                                // MediaMetadataCompat.METADATA_KEY_ALBUM_ART, which controllers
                                // read as album art.
                                metaDataBuilder.putBitmap("android.media.metadata.ALBUM_ART", resource);
                                mediaSession.setMetadata(metaDataBuilder.build());
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            } catch (Error e) {
                                // Errors such as OutOfMemoryError while attaching the bitmap are
                                // logged here rather than thrown out of the Glide callback.
                                AppLogger.logErrorTrace(e);
                            }
                        }
                    });
        }

        /**
         * Loads a cached track's artwork from local storage and applies it the same way as
         * loadRemoteArtwork(). On failure, onFailed() does nothing, so the metadata without art
         * stays.
         */
        private void loadLocalArtwork(String localArtworkUrl, final MediaMetadataCompat metadata) {
            ImageLoader.getInstance(getApplicationContext()).loadImage(localArtworkUrl, new ImageLoader.ImageLoadCallback2() {
                @Override
                public void onLoaded(Bitmap bitmap) {

                    try {
                        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder(metadata);
                        metaDataBuilder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
                        mediaSession.setMetadata(metaDataBuilder.build());
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    } catch (Error e) {
                        AppLogger.logErrorTrace(e);
                    }
                }

                @Override
                public void onFailed(Drawable errorDrawable) {

                }
            }, getApplicationContext());
        }

        /**
         * Drives the foreground notification from playback states. Every notification it posts
         * uses id 412, so each one replaces the one before.
         */
        class NotificationUpdater {

            /**
             * The notification is built from the player's current metadata, the new state and the
             * session token before foreground state changes, so a build failure skips both steps
             * and is only logged.
             */
            private void onPlaying(PlaybackStateCompat state) {

                try {
                    Notification notification = notificationManager.createNotification(mediaPlayer.getMetadata(), state, getSessionToken());
                    if (!foregroundStarted) {
                        // Starting the service against itself keeps it running after browsers
                        // unbind. Android then expects startForeground() soon afterwards, and the
                        // next step makes that call.
                        ContextCompat.startForegroundService(MusicService.this, new Intent(MusicService.this, MusicService.class));
                        foregroundStarted = true;
                    }
                    // Runs on every playing state, not only the first, so the foreground
                    // notification is refreshed with the latest metadata and state.
                    startForeground(412, notification);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            private void onStopped(PlaybackStateCompat state) {
                // Only the flag is cleared. The notification and the foreground state stay until
                // stopNotification() runs through cancelNotificationUpdates().
                foregroundStarted = false;
            }

            private void stopNotification() {
                // Passing true also removes the notification.
                stopForeground(true);

            }

            /**
             * Waits 100 ms and reads mediaPlayer.getMetadata() when the Runnable runs, so the
             * paused notification shows the metadata current at that moment. It calls notify()
             * rather than startForeground(), which leaves the foreground state unchanged.
             */
            private void updateNotificationDelayed(final PlaybackStateCompat state) {
                try {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same id 412 as onPlaying(), so this replaces the foreground
                            // notification in place.
                            Notification notification = notificationManager.createNotification(mediaPlayer.getMetadata(), state, getSessionToken());
                            notificationManager.getNotificationManager().notify(412, notification);

                        }

                    }, 100L);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            }
        }
    }


    /**
     * Group title and analytics bucket for the recently played rows on Home and for every search
     * suggestion row.
     */
    private static final String BUCKET_RECENTLY_PLAYED = "Recently Played";

    /**
     * Receives transport commands sent to the session. Skips, seeks and onPlay() reach the audio
     * player only with levelOne or with no HomeActivity instance. Visible levelTwo video takes
     * skips, and levelTwo and levelThree take play and pause.
     */
    public class SessionCallback extends MediaSessionCompat.Callback {
        private MediaMetadataCompat metadata;

        /**
         * Reads the local queueItems copy, not the session's queue.
         */
        private boolean hasQueueItems() {
            return !queueItems.isEmpty();
        }


        @Override
        public void onSkipToNext() {
            // With levelTwo and the video player showing, the skip goes to the video view and
            // never to audio. The view acts only while a video or ad plays or the next video
            // loads, and only while the draggable player is open.
            if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() == LanguageConfig.levelTwo
                    && HomeActivity.instance.isVideoPlayerVisible()) {
                VideoActivityView videoLayout = HomeActivity.instance.getVideoView();
                if (videoLayout != null) {
                    if ((videoLayout.isVideoPlaying() || videoLayout.adHandler.isAdPlaying || videoLayout.isLoadingNextVideo())
                            && !videoLayout.isDraggableClosed()) {
                        videoLayout.nextPlayButtonPerform();
                    }
                }
                return;
            } else if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() != LanguageConfig.levelOne) {
                // Any other type that is not levelOne ignores the skip. With no HomeActivity
                // instance, the audio path below still runs.
                return;
            }
            // Skipping needs an active queue, playback not paused by the user, and a mode other
            // than live station radio, which LiveStationListener starts with a one-track queue.
            if (playerService != null && !playerService.isPausedByUser() && playerService.getPlayMode() != PlayerMode.LIVE_STATION_RADIO && playerService.isQueueActive()) {
                AppLogger.logInfo("onSkipToNext", "onSkipTo :::: Next1 :::: " + skipPending);

                // && binds tighter than ||, so this reads (playerService != null && state ==
                // INTIALIZED) || skipPending. A skip while the player is still initialising, or
                // while an earlier skip is pending, is dropped.
                if (playerService != null && playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED || skipPending) {
                    AppLogger.logInfo("onSkipToNext", "onSkipTo :::: Next :::: " + playerService.getPlaybackState() + " " + skipPending);
                    return;
                }
                AppLogger.logInfo("onSkipToNext", "onSkipTo :::: Next :::: Next");
                // Set before the calls, so skip events that arrive while the next track starts are
                // ignored. getNextTrack() moves the queue position, and playCurrent() plays the
                // track there.
                skipPending = true;
                playerService.getNextTrack();
                playerService.playCurrent();
            }
        }

        @Override
        public void onSkipToPrevious() {

            if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() == LanguageConfig.levelTwo
                    && HomeActivity.instance.isVideoPlayerVisible()) {
                VideoActivityView videoLayout = HomeActivity.instance.getVideoView();
                if (videoLayout != null) {
                    if ((videoLayout.isVideoPlaying() || videoLayout.adHandler.isAdPlaying || videoLayout.isLoadingNextVideo())
                            && !videoLayout.isDraggableClosed()) {
                        videoLayout.previousPlayButtonPerform();
                    }
                }
                return;
            } else if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() != LanguageConfig.levelOne) {
                return;
            }
            // Routed like onSkipToNext(), but the audio path requires PlayerMode.MUSIC. Previous
            // is therefore ignored in any other mode, such as TOP_ARTISTS_RADIO or
            // DISCOVERY_MUSIC, not only in live station radio.
            if (playerService != null && !playerService.isPausedByUser() && playerService.getPlayMode() == PlayerMode.MUSIC && playerService.isQueueActive()) {
                AppLogger.logInfo("onSkipToNext", "onSkipTo :::: Previous :::: " + skipPending);
                // The same guard as in onSkipToNext(), written as its negation: the skip goes
                // ahead only when the player is not initialising and no skip is pending.
                if (!(playerService != null && playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED) && !skipPending) {
                    AppLogger.logInfo("onSkipToNext", "onSkipTo :::: Previous :::: Prev");
                    skipPending = true;
                    playerService.getPreviousTrack();
                    playerService.playCurrent();
                } else {
                    AppLogger.logInfo("onSkipToNext", "onSkipTo :::: Previous :::: " + playerService.getPlaybackState() + " " + skipPending);
                }
            }
        }

        @Override
        public void onStop() {
            // Only deactivates the session; the player itself is not stopped here.
            mediaSession.setActive(false);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            super.onSkipToQueueItem(id);
            AppLogger.logVerbose(TAG, "onSkipToQueueItem id = [" + id + "]");
            // The request is ignored when the local copy is empty or there is no player to move.
            if (AppUtils2.isNullOrEmpty(queueItems) || playerService == null) {
                return;
            }
            for (int i = 0; i < queueItems.size(); i++) {
                // The matching index is passed straight to skipToIndex, so queueItems must be
                // in the same order as the player's queue. An id with no match is ignored.
                if (queueItems.get(i).getQueueId() == id) {
                    AppLogger.logVerbose(TAG, "onSkipToQueueItem position = [" + i + "]");
                    playerService.skipToIndex(i);
                    return;
                }
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            //do nothing
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description, int index) {
            //do nothing
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
            AppLogger.logVerbose(TAG, "onCommand command = [" + command + "], extras = [" + extras + "], cb = [" + cb + "]");
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            AppLogger.logMessage("action = [" + action + "], extras = [" + extras + "]");
            // Three custom action names map to player toggles, and any other name is ignored.
            // action must not be null, because equals() is called on it.
            if (action.equals("custom.action.FAVOURITE")) {
                if (playerService != null) {
                    playerService.toggleFavorite();
                }
            } else if (action.equals("custom.action.REPEAT")) {
                if (playerService != null) {
                    playerService.cycleRepeatMode();
                }

            } else if (action.equals("custom.action.SHUFFLE")) {
                if (playerService != null) {
                    playerService.toggleShuffle();
                }

            }
        }


        @Override
        public void onFastForward() {
            // Only logs and defers to the base class; fast-forward is not handled here.
            AppLogger.logInfo("onFastForward", "onFastForward::: 1: ");
            super.onFastForward();

        }


        @Override
        public void onPause() {
            // levelThree goes to LinearTvActivity. levelTwo goes to the video view's play button,
            // which is pressed only when no ad plays, no next video loads and the video player is
            // available. Any other type pauses audio unless the user has already paused it.
            if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() == LanguageConfig.levelThree) {
                if (LinearTvActivity.instance != null) {
                    LinearTvActivity.instance.clickPlayPause();
                }
            } else if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() == LanguageConfig.levelTwo) {
                VideoActivityView videoLayout = HomeActivity.instance.getVideoView();
                if (videoLayout != null && !videoLayout.isDraggableClosed()) {
                    if (!videoLayout.adHandler.isAdPlaying && !videoLayout.isLoadingNextVideo() && videoLayout.isVideoPlayerAvailable()) {
                        videoLayout.playButtonPerform();
                    }
                }
            } else {
                if (playerService != null && !playerService.isPausedByUser()) {
                    playerService.pausePlayback2();
                }
            }
        }

        @Override
        public void onPlay() {
            // Routed like onPause(), but levelThree calls performPlayPauseClick() instead of
            // clickPlayPause(). The audio branch also needs queue items, and levelOne or no
            // HomeActivity instance.
            if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() == LanguageConfig.levelThree) {
                if (LinearTvActivity.instance != null) {
                    LinearTvActivity.instance.performPlayPauseClick();
                }
            } else if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() == LanguageConfig.levelTwo) {
                VideoActivityView videoLayout = HomeActivity.instance.getVideoView();
                if (videoLayout != null && !videoLayout.isDraggableClosed()) {
                    if (!videoLayout.adHandler.isAdPlaying && !videoLayout.isLoadingNextVideo() && videoLayout.isVideoPlayerAvailable()) {
                        videoLayout.playButtonPerform();
                    }
                }
            } else {
                // An empty local queue has nothing to resume, so play is ignored.
                if (!hasQueueItems()) {
                    return;
                }
                if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() != LanguageConfig.levelOne) {
                    return;
                }
                if (playerService != null && !playerService.isPausedByUser()) {
                    playerService.playCurrent();
                }
                Log.d(TAG, "onPlayFromMediaId: MediaSession active");
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Dispatches on the id prefix written by the browse loaders, and each branch resolves
            // the id through homeContentMap, mediaItemMap or both. An id that matches no prefix
            // must parse as a long, or Long.parseLong() throws NumberFormatException in the last
            // branch.
            super.onPlayFromMediaId(mediaId, extras);
            Log.d(TAG, "mediaId = [" + mediaId + "], extras = [" + extras + "]");
            // A live station plays only when its id is in either map. The station id is the third
            // underscore-separated part: "live_radio_4521" splits into "live", "radio" and "4521",
            // so station "4521" is requested.
            if (mediaId.startsWith("live_radio")) {
                if ((homeContentMap != null && homeContentMap.containsKey(mediaId)) || mediaItemMap.containsKey(mediaId)) {
                    int position = 0;
                    // When extras are missing, the click event gets position 0 and an empty
                    // bucket; every branch below uses the same defaults.
                    if (extras != null && extras.containsKey("pos")) {
                        position = extras.getInt("pos");
                    }
                    String bucket = "";
                    if (extras != null && extras.containsKey("bucket")) {
                        bucket = extras.getString("bucket");
                    }
                    AnalyticsTracker.trackContentClick(getCurrentSource(), bucket, "Radio", position);
                    new LiveStationListener(mediaId.split("_")[2]);
                }
            } else if (mediaId.startsWith("artist")) {
                int position = 0;
                if (extras != null && extras.containsKey("pos")) {
                    position = extras.getInt("pos");
                }
                String bucket = "";
                if (extras != null && extras.containsKey("bucket")) {
                    bucket = extras.getString("bucket");
                }
                // Unlike the live radio branch, the click is tracked before the lookup, so it is
                // logged even when the id is in neither map.
                AnalyticsTracker.trackContentClick(getCurrentSource(), bucket, "Artist", position);
                // homeContentMap wins when both maps hold the id. The radio request starts inside
                // the listener's constructor.
                if (homeContentMap != null && homeContentMap.containsKey(mediaId)) {

                    new ArtistTopRadioListener(homeContentMap.get(mediaId), null);


                } else if (mediaItemMap != null && mediaItemMap.containsKey(mediaId)) {
                    new ArtistTopRadioListener(null, mediaItemMap.get(mediaId));
                }

            } else if (mediaId.startsWith("era_radio")) {
                int position = 0;
                if (extras != null && extras.containsKey("pos")) {
                    position = extras.getInt("pos");
                }
                String bucket = "";
                if (extras != null && extras.containsKey("bucket")) {
                    bucket = extras.getString("bucket");
                }
                AnalyticsTracker.trackContentClick(getCurrentSource(), bucket, "Radio", position);
                // Era radio uses ArtistRadioListener, which forces the ARTIST type and the radio
                // flag on home content.
                if (homeContentMap != null && homeContentMap.containsKey(mediaId)) {
                    new ArtistRadioListener(homeContentMap.get(mediaId), null);
                } else if (mediaItemMap.containsKey(mediaId)) {
                    new ArtistRadioListener(null, mediaItemMap.get(mediaId));
                }


            } else if (mediaId.startsWith("mood")) {
                // Moods resolve only through homeContentMap and log no click event.
                if (homeContentMap != null && homeContentMap.containsKey(mediaId)) {

                    new MoodRadioListener(homeContentMap.get(mediaId));

                }
            } else if (mediaId.startsWith("my_playlist_")) {
                // User playlists resolve only through mediaItemMap, where the created and
                // downloaded playlist lists store them.
                int position = 0;
                if (extras != null && extras.containsKey("pos")) {
                    position = extras.getInt("pos");
                }
                String bucket = "";
                if (extras != null && extras.containsKey("bucket")) {
                    bucket = extras.getString("bucket");
                }
                AnalyticsTracker.trackContentClick(getCurrentSource(), bucket, "Playlist", position);
                if (mediaItemMap != null && mediaItemMap.containsKey(mediaId)) {
                    new PlaylistTracksListener(mediaItemMap.get(mediaId));
                }
            } else if (mediaId.startsWith("album") || mediaId.startsWith("playlist")) {
                // The analytics label follows the prefix: "playlist_88" is logged as "Playlist"
                // and "album_12" as "Album".
                String cat = mediaId.startsWith("playlist") ? "Playlist" : "Album";
                int position = 0;
                if (extras != null && extras.containsKey("pos")) {
                    position = extras.getInt("pos");
                }
                String bucket = "";
                if (extras != null && extras.containsKey("bucket")) {
                    bucket = extras.getString("bucket");
                }
                AnalyticsTracker.trackContentClick(getCurrentSource(), bucket, cat, position);
                if (homeContentMap != null && homeContentMap.containsKey(mediaId)) {

                    new AlbumPlaylistListener(homeContentMap.get(mediaId), null);

                } else if (mediaItemMap.containsKey(mediaId)) {
                    new AlbumPlaylistListener(null, mediaItemMap.get(mediaId));
                }
            } else if (mediaId.startsWith("song")) {
                // A song plays only when the list that showed it stored it in mediaItemMap.
                if (mediaItemMap.containsKey(mediaId)) {
                    int position = 0;
                    if (extras != null && extras.containsKey("pos")) {
                        position = extras.getInt("pos");
                    }
                    String bucket = "";
                    if (extras != null && extras.containsKey("bucket")) {
                        bucket = extras.getString("bucket");
                    }

                    Track track = null;
                    ArrayList<Track> tracks = new ArrayList<Track>();
                    boolean needToAddQueue = false;
                    if (extras != null && extras.containsKey("need_to_add_queue")) {
                        needToAddQueue = extras.getBoolean("need_to_add_queue", false);
                    }

                    // A Track is rebuilt for every entry of mediaItems, so the whole last My Music
                    // list is queued and pos picks the start. For example, pos 3 in a list of 10
                    // queues all 10 tracks and starts at index 3. The click is logged once, at the
                    // matching index, and an empty mediaItems gives an empty list that
                    // playTracksFrom() ignores.
                    if (needToAddQueue) {
                        for (int i = 0; mediaItems != null && i < mediaItems.size(); i++) {
                            MediaItem mediaItem = mediaItems.get(i);
                            track = new Track(mediaItem.getId(), mediaItem.getTitle(),
                                    mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                    mediaItem.getImages(), mediaItem.getCategory(), mediaItem.getSourceSection());
                            track.setSourceList(sourceStack);
                            track.setContentInfo(mediaItem.getContentInfo());
                            tracks.add(track);

                            if (i == position) {
                                AnalyticsTracker.trackContentClick(getCurrentSource(), bucket, "Song", position);
                            }
                        }
                    } else {
                        // Without the flag, only the selected song is queued and play starts at
                        // its index 0.
                        MediaItem mediaItem = mediaItemMap.get(mediaId);
                        track = new Track(mediaItem.getId(), mediaItem.getTitle(),
                                mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                mediaItem.getImages(), mediaItem.getCategory(), mediaItem.getSourceSection());
                        tracks.add(track);

                        track.setContentInfo(mediaItem.getContentInfo());
                        track.setSourceList(sourceStack);
                        position = 0;
                    }
                    // Replaces the player's queue and starts playback at position through
                    // PlayTracksCallback.
                    playTracksFrom(tracks, position);


                }

            } else {
                // Bare numeric ids come from AlbumTracksListener, whose tracks are still in
                // queueTracks. With no tracks there, nothing plays.
                if (AppUtils2.isNullOrEmpty(queueTracks)) {
                    return;
                }
                for (int i = 0; i < queueTracks.size(); i++) {
                    // The first track with that id is the one played. No match leaves playback
                    // unchanged.
                    if (queueTracks.get(i).getId() == Long.parseLong(mediaId)) {
                        if (playerService != null) {
                            // Current playback, including any cast playback, is stopped before the
                            // queue is replaced, so the old track does not keep playing.
                            if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                                PlayerService.stopCastPlayback();
                                playerService.stopCurrentTrack();
                                playerService.notifyPlaybackEnded();
                            }
                            // 7 combines the three MediaSessionCompat handling flags: media
                            // buttons, transport controls and queue commands. The radio loaders
                            // set 3, which leaves out queue commands.
                            mediaSession.setFlags(7);
                            final int index = i;
                            // The player's queue is cleared first. Its onCleared() then sets the
                            // tracks with the chosen index, and the inner onUpdated() starts MUSIC
                            // playback from that index.
                            playerService.resetQueue(new QueueCallback() {
                                @Override
                                public void onCleared() {
                                    if (playerService != null) {
                                        playerService.setQueueFromTracks(queueTracks, index, new QueueCallback() {
                                            @Override
                                            public void onCleared() {

                                            }

                                            public void onUpdated() {
                                                if (playerService != null) {
                                                    playerService.startPlayback(queueTracks, index, PlayerMode.MUSIC);
                                                }
                                            }

                                        });
                                    }
                                }

                                @Override
                                public void onUpdated() {

                                }
                            });
                        }
                        return;
                    }
                }
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            AppLogger.logVerbose(TAG, "onPlayFromSearch query = [" + query + "], extras = [" + extras + "]");
            // With no Result to fill, search() takes the play path: SearchResultListener fetches
            // songs for the query and starts playing them.
            search(query, extras, null);

        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);
            // Only logs; playing from a URI is not handled.
            AppLogger.logVerbose(TAG, "onPlayFromUri uri = [" + uri + "], extras = [" + extras + "]");
        }

        @Override
        public void onPrepare() {
            if (queueItems.isEmpty()) {
            }
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            queueItems.remove(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            mediaSession.setQueue(queueItems);
        }

        @Override
        public void onSeekTo(long pos) {
            // Seeks reach audio only with levelOne or with no HomeActivity instance. They go to
            // mediaPlayer directly, not through playerService.
            if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() != LanguageConfig.levelOne) {
                return;
            }
            mediaPlayer.seekTo(pos);
        }

        @Override
        public void onSetRating(RatingCompat rating) {
            // Ratings are only logged and are not stored.
            AppLogger.logInfo("onSetRating", "onSetRating::: ");
        }

        @Override
        public void onSetRating(RatingCompat rating, Bundle extras) {
            AppLogger.logInfo("onSetRating", "onSetRating::: 1: ");
        }


    }

    /**
     * Does nothing for an empty list or a missing player. Otherwise it stops current and cast
     * playback, sets flag 7 and clears the player's queue, and PlayTracksCallback carries the
     * tracks and start position to the next steps.
     */
    private void playTracksFrom(ArrayList<Track> tracks, final int position) {
        if (!AppUtils2.isNullOrEmpty(tracks) && playerService != null) {

            if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                PlayerService.stopCastPlayback();
                playerService.stopCurrentTrack();
                playerService.notifyPlaybackEnded();
            }
            mediaSession.setFlags(7);
            playerService.resetQueue(new PlayTracksCallback(tracks, position));

        }


    }

    private void replaceSource(String tag) {
        // The stack is cut back to the last copy of the tag before the tag is pushed again, so
        // returning to a section does not stack it twice. For example, ["android_auto_home",
        // "songs", "favorited"] with tag "songs" loses indexes 2 and 1 and ends as
        // ["android_auto_home", "songs"].
        if (sourceStack != null && sourceStack.size() > 0) {
            if (sourceStack.contains(tag)) {

                int index = sourceStack.lastIndexOf(tag);
                if (index != -1) {
                    // Removal runs from the top down to index, so the indexes still to be removed
                    // stay valid while entries are deleted.
                    for (int i = (sourceStack.size() - 1); i >= index; i--) {
                        sourceStack.remove(i);
                    }
                }
                AppLogger.logMessage("SourceManager :::: Removed ::: " + sourceStack.size());
            }
        }

        pushSource(tag);
    }

    /**
     * Answers a Result with a new empty list so the browser stops waiting. Loaders use it for
     * missing data and for unexpected request ids.
     */
    final void sendEmptyResult(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();
        result.sendResult(mediaItems);
    }

    private void pushSource(String tag) {
        // The stack is created on first use. Duplicate tags are allowed here, unlike in
        // replaceSource().
        if (sourceStack == null) {
            sourceStack = new ArrayList<>();
        }
        sourceStack.add(tag);
        AppLogger.logMessage("SourceManager :::: Added ::: " + sourceStack.size());
    }


    /**
     * The constructor starts the Home request, and onSuccess() or onFailure() answers the detached
     * Result. Recently played rows come first, then each listing as its own group.
     */
    private class FeaturedListener implements ResponseListener {
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public FeaturedListener(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            DataManager.getInstance(getApplicationContext()).fetchFeaturedContent(this, 1);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            // Only the response for request id 200462 is read; a success with any other id gets an
            // empty list.
            if (requestId == 200462) {
                HomeListingResponse homeListingResponse = (HomeListingResponse) response.get("response");
                if (homeListingResponse != null) {
                    List<HomeListingData> content = homeListingResponse.getListings();
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                    // Each listing replaces homeContentMap with a fresh map, so ids from an
                    // earlier listing no longer resolve in onPlayFromMediaId() or GenreBucketListener.
                    homeContentMap = new HashMap<>();
                    // Adds up to six recent items before the listings, so they head the Home page.
                    addRecentlyPlayed(items);

                    for (int i = 0; i < content.size(); i++) {
                        HomeListingData homeListingData = content.get(i);
                        List<HomeListingContent> contents = homeListingData.getContents();
                        if (contents != null && contents.size() > 0) {
                            for (int j = 0; j < contents.size(); j++) {
                                HomeListingContent homeListingContent = contents.get(j);

                                String prefix = "";
                                // Content type "1" maps to album_, "playlist" to playlist_ and
                                // "artist_detail" to artist_. These prefixes pick the branch in
                                // onPlayFromMediaId(). Other types get no prefix.
                                if (homeListingContent.getType().equals("1")) {
                                    prefix = "album_";
                                } else if (homeListingContent.getType().equals("playlist")) {
                                    prefix = "playlist_";
                                } else if (homeListingContent.getType().equals("artist_detail")) {
                                    prefix = "artist_";
                                }
                                // Home items are playable, not browsable, so selecting one goes to
                                // onPlayFromMediaId() and never opens a child list. The listing
                                // title becomes their group.
                                MediaBrowserCompat.MediaItem mediaItem = buildTrackItem(prefix + homeListingContent.getId(), homeListingContent.getTitle(), Uri.parse(homeListingContent.getImageUrl()), homeListingData.getTitle());
                                Bundle bundle = mediaItem.getDescription().getExtras();
                                if (bundle != null) {
                                    // pos is the index within its own bucket, not within the whole
                                    // list. For example, the second item of any bucket gets pos 1.
                                    // The keys match the ones onPlayFromMediaId() reads for click analytics.
                                    bundle.putInt("pos", j);

                                    bundle.putString("bucket", homeListingData.getTitle());
                                } else {
                                    bundle = new Bundle();
                                    bundle.putInt("pos", j);
                                }
                                items.add(mediaItem);
                                // Stored under the same prefixed id the item carries. An item
                                // whose type gets no prefix has a bare numeric id, which
                                // onPlayFromMediaId() sends to its last branch against queueTracks
                                // rather than to this map.
                                homeContentMap.put(prefix + homeListingContent.getId(), homeListingContent);

                            }
                        }

                    }

                    result.sendResult(items);


                } else {
                    sendEmptyResult(result);

                }
            } else {
                sendEmptyResult(result);
            }
        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            if (requestId == 200012) {
                sendEmptyResult(result);
            }
        }
    }

    /**
     * Builds the Radio page. Unlike the Home listing, the prefix comes from the listing's type,
     * not each content's type. Listings of type artist and contents of type mood are left out.
     */
    private class RadioListListener implements ResponseListener {
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public RadioListListener(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            DataManager.getInstance(getApplicationContext()).fetchMediaByTypeList(this, 1);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            // Only request id 200410 is read; other successes get an empty list.
            if (requestId == 200410) {
                HomeListingResponse homeListingResponse = (HomeListingResponse) response.get("response");
                if (homeListingResponse != null) {
                    List<HomeListingData> content = homeListingResponse.getListings();
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                    homeContentMap = new HashMap<>();
                    for (int i = 0; i < content.size(); i++) {
                        HomeListingData homeListingData = content.get(i);

                        List<HomeListingContent> contents = homeListingData.getContents();
                        if (contents != null && contents.size() > 0) {
                            for (int j = 0; j < contents.size(); j++) {
                                HomeListingContent homeListingContent = contents.get(j);
                                String prefix = "";

                                // For example, content 77 in a "live_radio" listing becomes
                                // "live_radio_77", which onPlayFromMediaId() hands to
                                // LiveStationListener as station "77".
                                if (homeListingData.getType().equals("live_radio")) {
                                    prefix = "live_radio_";
                                } else if (homeListingData.getType().equals("era_radio")) {
                                    prefix = "era_radio_";
                                } else if (homeListingData.getType().equals("artist") || homeListingContent.getType().equals("mood")) {
                                    continue;
                                }
                                // Listings of other types keep a bare id with no prefix.
                                MediaBrowserCompat.MediaItem mediaItem = buildGroupedItem(prefix + homeListingContent.getId(), homeListingContent.getTitle(), Uri.parse(homeListingContent.getImageUrl()), homeListingData.getTitle());
                                Bundle bundle = mediaItem.getDescription().getExtras();
                                if (bundle != null) {
                                    bundle.putInt("pos", j);
                                    bundle.putString("bucket", homeListingData.getTitle());
                                } else {
                                    bundle = new Bundle();
                                    bundle.putInt("pos", j);
                                }
                                items.add(mediaItem);
                                homeContentMap.put(prefix + homeListingContent.getId(), homeListingContent);

                            }
                        }

                    }

                    result.sendResult(items);
                } else {
                    sendEmptyResult(result);
                }
            } else {
                sendEmptyResult(result);

            }
        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            if (requestId == 200012) {
                sendEmptyResult(result);
            }
        }
    }

    /**
     * Builds the Playlists page as browsable tiles. Genre bucket listings are skipped, and browse
     * bucket items get bundled icons when their browse key has one.
     */
    private class GenreCategoriesListener implements ResponseListener {
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public GenreCategoriesListener(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            DataManager.getInstance(getApplicationContext()).fetchGenreCategories(this, 1);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200418) {
                HomeListingResponse homeListingResponse = (HomeListingResponse) response.get("response");
                if (homeListingResponse != null) {
                    List<HomeListingData> content = homeListingResponse.getListings();
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                    homeContentMap = new HashMap<>();
                    for (int i = 0; i < content.size(); i++) {
                        HomeListingData homeListingData = content.get(i);
                        // Listings of type genreBucketList are left out entirely; the comparison
                        // ignores case.
                        if (content.get(i).getType().equalsIgnoreCase("genreBucketList")) {
                            continue;
                        }
                        String prefix = "";

                        // Items of browse bucket lists get the "browseBucketList_" prefix. When
                        // the item is opened, onLoadChildren() routes that prefix to GenreBucketListener.
                        if (content.get(i).getType().equalsIgnoreCase("browseBucketList")) {
                            prefix = "browseBucketList_";

                        }

                        // Browse keys that have a bundled drawable. The map is rebuilt for each
                        // listing, and keys match exactly: "Party" finds nothing and keeps the
                        // remote image.
                        HashMap<String, Integer> images = new HashMap<String, Integer>();

                        images.put("party", R.drawable.ic_playlists_browse_party);
                        images.put("love", R.drawable.ic_playlists_browse_love);
                        images.put("chill", R.drawable.ic_playlists_browse_chill);
                        images.put("workout", R.drawable.ic_playlists_browse_workout);
                        images.put("classics", R.drawable.ic_playlists_browse_classics);
                        images.put("travel", R.drawable.ic_playlists_browse_travel);
                        images.put("happy", R.drawable.ic_playlists_browse_happy);
                        images.put("meditation", R.drawable.ic_playlists_browse_meditation);
                        images.put("instrumental", R.drawable.ic_playlists_browse_instrumental);

                        List<HomeListingContent> contents = homeListingData.getContents();
                        if (contents != null && contents.size() > 0) {
                            for (int j = 0; j < contents.size(); j++) {
                                HomeListingContent homeListingContent = contents.get(j);
                                Uri uri = Uri.parse(homeListingContent.getImageUrl());
                                if (content.get(i).getType().equalsIgnoreCase("browseBucketList")) {
                                    if (!TextUtils.isEmpty(homeListingContent.getBrowseKey()) && images.containsKey(homeListingContent.getBrowseKey())) {
                                        // The bundled drawable's android.resource URI replaces the
                                        // remote image only for browse bucket items whose key is
                                        // listed.
                                        uri = getResourceUri(getApplicationContext(), images.get(homeListingContent.getBrowseKey()));
                                    }
                                }
                                // Browsable with grid hints, so choosing a tile calls
                                // onLoadChildren() with this id. "browseBucketList_..." ids go to
                                // GenreBucketListener, and bare ids go to BucketListener.
                                items.add(buildBrowsableItem(prefix + homeListingContent.getId(), homeListingContent.getTitle(), uri, homeListingData.getTitle(), true));
                                homeContentMap.put(prefix + homeListingContent.getId(), homeListingContent);
                            }
                        }
                    }

                    result.sendResult(items);

                } else {
                    sendEmptyResult(result);
                }
            } else {
                sendEmptyResult(result);
            }
        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            // Only a failure of this listener's own request answers the Result with an empty list.
            if (requestId == 200418) {
                sendEmptyResult(result);
            }
        }
    }

    /**
     * Lists a bucket whose id arrived as the parent id. Every tile it sends is browsable, so
     * opening one comes back through onLoadChildren().
     */
    private class BucketListener implements ResponseListener {
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public BucketListener(String query, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            // The parent id itself is sent as the bucket query.
            DataManager.getInstance(getApplicationContext()).fetchUserBucket(this, 1, query);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {

            // Only request id 200405 is read. Empty or missing contents give an empty list.
            if (requestId == 200405) {
                BucketViewItem bucketViewItem = (BucketViewItem) response.get("response");
                if (bucketViewItem != null) {
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                    List<HomeListingContent> contents = bucketViewItem.getContents();
                    if (contents != null && contents.size() > 0) {
                        for (int j = 0; j < contents.size(); j++) {
                            HomeListingContent homeListingContent = contents.get(j);
                            String prefix = "";
                            // Album contents get album_, playlists get playlist_, and anything
                            // else keeps a bare id.
                            if (homeListingContent.getType().equals("1")) {
                                prefix = "album_";
                            } else if (homeListingContent.getType().equals("playlist")) {
                                prefix = "playlist_";
                            }

                            // These items are browsable, so selecting one comes back through onLoadChildren().
                            // album_ and playlist_ ids go to AlbumTracksListener, and unprefixed
                            // ids come back to BucketListener.
                            MediaBrowserCompat.MediaItem mediaItem = buildBrowsableItem(prefix + homeListingContent.getId(), homeListingContent.getTitle(), Uri.parse(homeListingContent.getImageUrl()), null, true);

                            items.add(mediaItem);
                        }
                        result.sendResult(items);
                    } else {
                        sendEmptyResult(result);

                    }

                } else {
                    sendEmptyResult(result);

                }

            } else {
                sendEmptyResult(result);

            }
        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            if (requestId == 200012) {
                sendEmptyResult(result);

            }

        }
    }

    /**
     * Opens a genre or browse bucket chosen on the Playlists page. The constructor looks the id up
     * in homeContentMap, pushes a source tag and requests the bucket. onSuccess() then lists its
     * albums and playlists as playable items.
     */
    private class GenreBucketListener implements ResponseListener {
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;
        String groupTitle = "";

        public GenreBucketListener(String query, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            // Precondition: query must be a key stored in homeContentMap by an earlier listing.
            // Otherwise an empty result is sent.
            HomeListingContent homeListingContent = homeContentMap != null ? homeContentMap.get(query) : null;
            if (homeListingContent == null) {
                sendEmptyResult(result);
                return;
            }
            DataManager dataManager = DataManager.getInstance(getApplicationContext());
            String browse = "";
            // Genre buckets send their genre id and browse buckets their browse key. Any other
            // type sends an empty key, and the group title then holds only the content title.
            if (homeListingContent.getType().equals("genreBucketList")) {
                browse = homeListingContent.getGenreId();
                groupTitle = "Playlist_Listing_Genres_";
            }  else if (homeListingContent.getType().equals("browseBucketList")) {
                browse = homeListingContent.getBrowseKey();
                groupTitle = "Playlist_Listing_Browse_";
            }
            // For example, browse content titled "Party" gives groupTitle
            // "Playlist_Listing_Browse_Party" and pushes "Playlist_Listing_Browse_Party_Listing".
            groupTitle += homeListingContent.getTitle();
            pushSource(groupTitle + "_Listing");
            dataManager.fetchGenreBucket(this, 1, homeListingContent.getType(), browse);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200405) {
                BucketViewItem bucketViewItem = (BucketViewItem) response.get("response");
                if (bucketViewItem != null) {
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();


                    List<HomeListingContent> contents = bucketViewItem.getContents();
                    if (contents != null && contents.size() > 0) {

                        for (int i = 0; i < contents.size(); i++) {
                            HomeListingContent homeListingContent = contents.get(i);

                            String prefix = "";
                            if (homeListingContent.getType().equals("1")) {
                                prefix = "album_";
                            } else if (homeListingContent.getType().equals("playlist")) {
                                prefix = "playlist_";
                            }

                            // Playable, not browsable. Choosing one goes to the album/playlist
                            // branch of onPlayFromMediaId(), which finds it in homeContentMap
                            // because the next step adds it there. pos is the index within this
                            // bucket, and bucket is groupTitle.
                            MediaBrowserCompat.MediaItem mediaItem = buildTrackItem(prefix + homeListingContent.getId(), homeListingContent.getTitle(), Uri.parse(homeListingContent.getImageUrl()), null);
                            Bundle bundle = mediaItem.getDescription().getExtras();
                            if (bundle != null) {
                                bundle.putInt("pos", i);
                                bundle.putString("bucket", groupTitle);
                            } else {
                                bundle = new Bundle();
                                bundle.putInt("pos", i);
                            }

                            items.add(mediaItem);
                            // Added to the current map rather than a new one, so the Playlists
                            // entries stored earlier still resolve.
                            homeContentMap.put(prefix + homeListingContent.getId(), homeListingContent);
                        }
                        result.sendResult(items);
                    } else {
                        sendEmptyResult(result);

                    }
                } else {
                    sendEmptyResult(result);

                }

            } else {
                sendEmptyResult(result);

            }
        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            // A failure for this request id answers with an empty list.
            if (requestId == 200405) {
                sendEmptyResult(result);
            }

        }
    }

    /**
     * Lists the tracks of an album or playlist opened from a browsable tile. The part after the
     * first underscore is parsed as a long, so "album_12" requests album 12. A non-numeric id
     * throws NumberFormatException from the constructor.
     */
    private class AlbumTracksListener implements ResponseListener {
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public AlbumTracksListener(String query, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            DataManager dataManager = DataManager.getInstance(getApplicationContext());
            MediaItem mediaItem = null;
            if (query.startsWith("album_")) {
                // A stub MediaItem that carries only the id and the type.
                mediaItem = new MediaItem(Long.parseLong(query.split("_")[1]), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0L, "");
            } else if (query.startsWith("playlist_")) {
                mediaItem = new MediaItem(Long.parseLong(query.split("_")[1]), "", "", "", "", "", MediaType.PLAYLIST.toString(), 0, 0L, "");
            }

            if (mediaItem != null) {
                dataManager.fetchMediaItem(mediaItem, null, this);
            } else {
                // An id with neither prefix is answered at once with an empty list.
                sendEmptyResult(result);
            }
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            // Only request id 200015 is read. Missing details or an empty track list give an empty
            // list.
            if (requestId == 200015) {
                MediaSetDetails mediaSetDetails = (MediaSetDetails) response.get("response_key_media_details");
                if (mediaSetDetails != null) {
                    // queueTracks is kept so that onPlayFromMediaId() can find the plain numeric ids listed here.
                    // Any later load that reassigns queueTracks breaks that lookup for this
                    // listing.
                    queueTracks = mediaSetDetails.getTracks("");

                    if (!AppUtils2.isNullOrEmpty(queueTracks)) {
                        List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                        for (int i = 0; i < queueTracks.size(); i++) {
                            Track track = queueTracks.get(i);
                            // The child id is the bare track id with no prefix. onPlayFromMediaId() handles it in
                            // its final numeric branch.
                            items.add(buildPlayableItem(track.getId() + "", track.getTitle(), Uri.parse(ImageUrlBuilder.getSmallImageUrl(track.getImages()))));

                        }

                        result.sendResult(items);
                    } else {
                        sendEmptyResult(result);

                    }

                } else {
                    sendEmptyResult(result);

                }

            } else {
                sendEmptyResult(result);

            }
        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            if (requestId == 200012) {
                sendEmptyResult(result);
            }

        }
    }

    /**
     * Answers a browser search with playable suggestions. The query length is passed as a string
     * next to the query. onSuccess() maps each suggestion's media type to the prefix that
     * onPlayFromMediaId() expects and records the item in mediaItemMap.
     */
    private class SuggestionListener implements ResponseListener {
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public SuggestionListener(String query, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            DataManager.getInstance(getApplicationContext()).searchSuggestions(query, String.valueOf(query.length()), this, false, false);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200022) {
                try {

                    String searchKey = (String) response.get("query");
                    boolean fromInstantSearch;
                    try {
                        // Casting a missing value to boolean throws NullPointerException on
                        // unboxing, and the catch turns that into false.
                        fromInstantSearch = (boolean) response.get("fromInstantSearch");
                    } catch (Exception e) {
                        e.printStackTrace();
                        fromInstantSearch = false;
                    }
                    String message = "";
                    try {
                        message = (String) response.get("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String instantKeys = searchKey.trim();
                    // A blank or whitespace-only query reports zero results and sends an empty
                    // list.
                    if (TextUtils.isEmpty(instantKeys) || TextUtils.isEmpty(searchKey)) {
                        AnalyticsReporter.searchResultPopulated(searchKey, "0");
                        sendEmptyResult(result);
                        return;
                    }
                    if (!searchKey.trim().equals(instantKeys)) {
                        AnalyticsReporter.searchResultPopulated(searchKey, "0");
                        return;
                    }
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();

                    List<MediaItem> results = (List<MediaItem>) response.get("result_key_list_suggested_keywords");
                    // results must not be null; otherwise size() throws and the outer catch sends
                    // an empty list.
                    if (results.size() > 0) {
                        if (!TextUtils.isEmpty(searchKey)) {
                            // Instant-search responses are not saved to search history or sent as
                            // a keyword event. Both kinds still count as a populated search.
                            if (!fromInstantSearch) {
                                AudioCacheManager.saveSearchKeyword(getApplicationContext(), searchKey.trim());
                                HashMap<String, String> map = new HashMap<>();
                                map.put("keyword", searchKey.trim());
                                ContentTracker.trackEvent("search", map);
                            }
                        }
                        AnalyticsTracker.trackSearch(searchKey);
                        AnalyticsReporter.searchResultPopulated(searchKey, "1");
                    } else {
                        AnalyticsReporter.searchResultPopulated(searchKey, "0");
                    }

                    DataManager dataManager = DataManager.getInstance(getApplicationContext());
                    for (int i = 0; i < results.size(); i++) {
                        MediaItem mediaItem = results.get(i);
                        // The result as the item the branches below read.
                        ContinueListeningItem continueListeningItem = new ContinueListeningItem(mediaItem.getId(),
                                String.valueOf(mediaItem.getMediaType()), mediaItem.getTitle(), mediaItem.getImages());
                        String artUrl = "";
                        // Takes the first URL for the device density bucket, and falls back to the
                        // item's image URL when there is none.
                        String[] artworkUrls = ImageUrlBuilder.getImageUrls(mediaItem.getImages(), 0, dataManager.getDensityBucket());
                        if (artworkUrls != null && artworkUrls.length > 0) {
                            artUrl = artworkUrls[0];
                        }
                        if (TextUtils.isEmpty(artUrl)) {
                            artUrl = mediaItem.getImageUrl();
                        }
                        // ALBUM maps to album_, PLAYLIST and MY_PLAYLIST to playlist_, LIVE to
                        // live_radio_, ARTIST to artist_ and ARTIST_OLD to era_radio_. For
                        // example, an ARTIST result with id 9 becomes "artist_9" and plays through
                        // ArtistTopRadioListener.
                        String prefix = "album_";
                        MediaItem item = mediaItem;
                        if (continueListeningItem.getMediaType() == MediaType.ALBUM) {
                            prefix = "album_";
                            item = new MediaItem(continueListeningItem.getId(), continueListeningItem.getTitle(),
                                    continueListeningItem.getTitle(), null, null, null,
                                    MediaType.ALBUM.toString(), 0, 0, continueListeningItem.getCategory(), 0L, ScreenSource.recently_played.toString());
                            item.setSource("recently_played");
                        } else if (continueListeningItem.getMediaType() == MediaType.PLAYLIST || continueListeningItem.getMediaType() == MediaType.MY_PLAYLIST) {
                            prefix = "playlist_";
                            item = new MediaItem(continueListeningItem.getId(), continueListeningItem.getTitle(),
                                    continueListeningItem.getTitle(), null, null, null,
                                    MediaType.PLAYLIST.toString(), 0, 0, continueListeningItem.getCategory(), 0L, ScreenSource.recently_played.toString());
                            item.setArtworkUrl(continueListeningItem.getPlaylistImageUrl());
                            item.setSource("recently_played");
                        } else if (continueListeningItem.getMediaType() == MediaType.LIVE || continueListeningItem.getMediaType() == MediaType.ARTIST || continueListeningItem.getMediaType() == MediaType.ARTIST_OLD) {
                            prefix = "live_radio_";
                            item = new MediaItem(continueListeningItem.getId(), continueListeningItem.getTitle(),
                                    continueListeningItem.getTitle(), null, null, null,
                                    continueListeningItem.getMediaType().toString(), 0, 0, continueListeningItem.getCategory(), 0L, ScreenSource.recently_played.toString());
                            item.setSource("recently_played");
                            if (continueListeningItem.getMediaType() == MediaType.ARTIST) {
                                prefix = "artist_";
                            } else if (continueListeningItem.getMediaType() == MediaType.ARTIST_OLD) {
                                prefix = "era_radio_";
                            }
                        } else if (continueListeningItem.getMediaType() == MediaType.TRACK) {
                            // A song plays on its own, as the "song" ids of the other lists.
                            prefix = "song";
                        } else {
                            // No route plays another type (a video, say): the car's list leaves it out.
                            continue;
                        }
                        AppLogger.logDebug("continue", "mediaid: " + prefix + continueListeningItem.getId() + " type:" + continueListeningItem.getMediaType().toString());
                        items.add(buildTrackItem(prefix + continueListeningItem.getId(), continueListeningItem.getTitle(), Uri.parse(artUrl), BUCKET_RECENTLY_PLAYED));
                        // Entries are added to the existing map without clearing it, so ids from
                        // earlier lists still resolve.
                        mediaItemMap.put(prefix + continueListeningItem.getId(), item);
                    }

                    if (result != null) {
                        result.sendResult(items);

                    }


                } catch (Exception e) {
                    AppLogger.logException(e);
                    sendEmptyResult(result);
                }
            }
        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            sendEmptyResult(result);
        }

    }

    /**
     * Plays search results directly and sends no browse result. On success it converts the songs
     * into queueTracks and starts MUSIC playback from index 0.
     */
    private class SearchResultListener implements ResponseListener {

        public SearchResultListener(String query) {
            DataManager.getInstance(getApplicationContext()).fetchPlayableStream(query, "Song", String.valueOf(1), String.valueOf(30), this, "21", false);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200023) {
                // A toast response ends handling without touching the queue or playback.
                if (response.containsKey("response_key_toast")) {
                    return;
                }
                SearchResponse searchResponse = (SearchResponse) response.get("response_key_search");
                String query = (String) response.get("response_key_query");
                String searchType = (String) response.get("response_key_type");
                String searchTypeId = (String) response.get("response_key_type_id");
                searchResponse.setQuery(query);
                searchResponse.setType(searchType);
                searchResponse.setTypeId(searchTypeId);
                List<MediaItem> list = searchResponse.getMediaItems();
                if (!AppUtils2.isNullOrEmpty(list)) {

                    // Replaces queueTracks, which the callbacks below read when they run.
                    queueTracks = AppUtils2.toTrackList(list);
                    if (!AppUtils2.isNullOrEmpty(queueTracks) && playerService != null) {

                        // Current and cast playback stop before the player's queue is cleared.
                        if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                            PlayerService.stopCastPlayback();
                            playerService.stopCurrentTrack();
                            playerService.notifyPlaybackEnded();
                        }
                        mediaSession.setFlags(7);
                        playerService.resetQueue(new QueueCallback() {
                            @Override
                            public void onCleared() {
                                if (playerService != null) {
                                    playerService.setQueueFromTracks(queueTracks, 0, new QueueCallback() {
                                        @Override
                                        public void onCleared() {

                                        }

                                        public void onUpdated() {
                                            if (playerService != null) {
                                                playerService.startPlayback(queueTracks, 0, PlayerMode.MUSIC);
                                            }
                                        }

                                    });
                                }
                            }

                            @Override
                            public void onUpdated() {

                            }
                        });
                    }
                }


            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {

        }
    }

    /**
     * Builds My Music > Artists. It calls fetchPlayHistory() with 0 and 100, and each returned
     * item becomes a playable item with the "artist" prefix.
     */
    private class FavoriteArtistsListener implements ResponseListener {

        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public FavoriteArtistsListener(String sub, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            DataManager dataManager = DataManager.getInstance(getApplicationContext());
            AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
            String userId = appPreferences.getUserId();
            dataManager.fetchPlayHistory(this, 0, 100);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200456) {
                List<MediaItem> mediaItems = null;
                try {
                    // A failed cast is logged and leaves the list null, which gives an empty
                    // result.
                    mediaItems = (List<MediaItem>) response.get("result_key_profile_favorite_media_items");
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                List<Track> tracks = new ArrayList<Track>();
                tracks.clear();

                if (mediaItemMap != null) {
                    // Clears every entry, including recents and search suggestions, so only this
                    // list's ids resolve until another list adds more.
                    mediaItemMap.clear();
                }


                if (mediaItems != null) {
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                    int pos = 0;
                    for (MediaItem payload : mediaItems) {
                        MediaType itemType = payload.getMediaType();
                        if (itemType == MediaType.ARTIST) {
                            // Artist entries are marked as radio content.
                            payload.setMediaContentType(MediaContentType.RADIO);
                        }
                        // Ids are "artist" plus the id with no underscore. They still match
                        // startsWith("artist") in onPlayFromMediaId(), which resolves them through mediaItemMap.
                        MediaBrowserCompat.MediaItem mediaItem = buildPlayableItem("artist" + payload.getId(), payload.getTitle(), Uri.parse(ImageUrlBuilder.getArtistImageUrl(payload.getImages())));
                        Bundle bundle = mediaItem.getDescription().getExtras();
                        if (bundle != null) {
                            bundle.putInt("pos", pos);
                            bundle.putBoolean("need_to_add_queue", true);
                            bundle.putString("bucket", "My Music Artists");
                        } else {
                            bundle = new Bundle();
                            bundle.putInt("pos", pos);
                        }
                        items.add(mediaItem);
                        pos++;
                        mediaItemMap.put("artist" + payload.getId(), payload);
                    }
                    // Replaced in the same order as the pos values, so each pos sent with these
                    // items is an index into mediaItems.
                    MusicService.this.mediaItems.clear();
                    MusicService.this.mediaItems.addAll(mediaItems);
                    result.sendResult(items);
                } else {
                    sendEmptyResult(result);
                }

            } else {
                sendEmptyResult(result);
            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            if (requestId == 200456) {
                sendEmptyResult(result);
            }
        }

    }

    /**
     * Builds My Music > Favorited Playlist from the playlists fetched for the stored user id with
     * 0 and 100. Each becomes a playable playlist_ item.
     */
    private class FavoritePlaylistsListener implements ResponseListener {

        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public FavoritePlaylistsListener(String sub, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            DataManager dataManager = DataManager.getInstance(getApplicationContext());
            AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
            String userId = appPreferences.getUserId();
            dataManager.fetchMediaDetails(getApplicationContext(), MediaType.PLAYLIST, userId, 0, 100, this);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200097) {
                List<MediaItem> mediaItems = null;
                try {
                    ProfileFavoriteMediaItems profileFavoriteMediaItems = (ProfileFavoriteMediaItems) response.get("result_key_profile_favorite_media_items");
                    // A null response object throws here and is logged; the list stays null and
                    // the result is empty.
                    mediaItems = profileFavoriteMediaItems.mediaItems;
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                List<Track> tracks = new ArrayList<Track>();
                tracks.clear();

                if (mediaItemMap != null) {
                    // The whole map is cleared before this list's ids are added, as in the artist
                    // list.
                    mediaItemMap.clear();
                }


                if (mediaItems != null) {
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                    int pos = 0;
                    for (MediaItem payload : mediaItems) {
                        MediaType itemType = payload.getMediaType();
                        if (itemType == MediaType.ARTIST) {
                            payload.setMediaContentType(MediaContentType.RADIO);
                        }
                        payload.setSource("my_favorites_artists");

                        // playlist_ ids reach the album/playlist branch of onPlayFromMediaId(). Since
                        // homeContentMap will not hold them, they resolve through mediaItemMap.
                        MediaBrowserCompat.MediaItem mediaItem = buildPlayableItem("playlist_" + payload.getId(), payload.getTitle(), Uri.parse(ImageUrlBuilder.getSmallImageUrl(payload.getImages())));
                        Bundle bundle = mediaItem.getDescription().getExtras();
                        if (bundle != null) {
                            bundle.putInt("pos", pos);
                            bundle.putBoolean("need_to_add_queue", true);
                            bundle.putString("bucket", "Favorited Playlist");
                        } else {
                            bundle = new Bundle();
                            bundle.putInt("pos", pos);
                        }
                        items.add(mediaItem);
                        pos++;
                        mediaItemMap.put("playlist_" + payload.getId(), payload);
                    }
                    // Replaced in pos order, so each pos sent with these items is an index into
                    // mediaItems.
                    MusicService.this.mediaItems.clear();
                    MusicService.this.mediaItems.addAll(mediaItems);
                    result.sendResult(items);
                } else {
                    sendEmptyResult(result);
                }

            } else {
                sendEmptyResult(result);
            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            if (requestId == 200012) {
                sendEmptyResult(result);
            }
        }

    }

    /**
     * Builds My Music > Created Playlist from locally stored playlists, with no network request.
     * The Result is answered inside the constructor, after onLoadChildren() has already detached
     * it.
     */
    private class CreatedPlaylistsLoader {

        public CreatedPlaylistsLoader(String sub, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            if (mediaItemMap != null) {
                mediaItemMap.clear();
            }

            List<PlaylistCM> createdplayList = AudioCacheManager.getPlaylists(getApplicationContext(), null);

            List<MediaItem> mediaItems = new ArrayList<>();
            if (!AppUtils2.isNullOrEmpty(createdplayList)) {
                for (PlaylistCM item : createdplayList) {
                    Map<String, List<String>> artworkUrls = null;
                    // The images from getImages(6) become the playlist art under image_100x100
                    // when there are any. A playlist without images keeps null images and later
                    // gets the bundled default tile.
                    if (item.getImages(6).size() > 0) {
                        artworkUrls = new HashMap<String, List<String>>();
                        artworkUrls.put("image_100x100", item.getImages(6));
                    }
                    MediaItem mediaItem = new MediaItem(item.getId(), item.getName(), null, null, null, item.getDescription(), MediaType.PLAYLIST.name().toLowerCase(),
                            0, 0L, ScreenSource.my_playlist_me.toString());
                    mediaItem.setSource("my_playlist_me");
                    mediaItem.setMediaType(MediaType.PLAYLIST);
                    mediaItem.setImages(artworkUrls);
                    mediaItem.setTrackCount((int) item.getTrackCount());
                    mediaItem.setMediaContentType(MediaContentType.MUSIC);
                    mediaItem.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
                    mediaItems.add(mediaItem);

                }
            }

            List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
            int pos = 0;
            for (MediaItem payload : mediaItems) {
                payload.setSource("my_favorites_artists");
                // An empty medium URL falls back to the bundled default tile resource.
                String finalArtworkUrl = ImageUrlBuilder.getMediumImageUrl(payload.getImages());
                Uri uri = null;
                if (TextUtils.isEmpty(finalArtworkUrl)) {
                    uri = getResourceUri(getApplicationContext(), R.drawable.background_home_tile_album_default);
                } else {
                    uri = Uri.parse(finalArtworkUrl);
                }
                // my_playlist_ ids reach the PlaylistTracksListener branch of onPlayFromMediaId().
                MediaBrowserCompat.MediaItem mediaItem = buildPlayableItem("my_playlist_" + payload.getId(), payload.getTitle(),
                        uri);
                Bundle bundle = mediaItem.getDescription().getExtras();
                if (bundle != null) {
                    bundle.putInt("pos", pos);
                    bundle.putBoolean("need_to_add_queue", true);
                    bundle.putString("bucket", "Created Playlist");
                } else {
                    bundle = new Bundle();
                    bundle.putInt("pos", pos);
                }
                items.add(mediaItem);
                pos++;
                mediaItemMap.put("my_playlist_" + payload.getId(), payload);
            }

            // Replaced in pos order, so each pos sent with these items is an index into
            // mediaItems.
            MusicService.this.mediaItems.clear();
            MusicService.this.mediaItems.addAll(mediaItems);

            result.sendResult(items);


        }

    }

    /**
     * Builds My Music > Downloaded Playlist from two local sources, cached playlist details and
     * created playlists, and answers synchronously. Unlike the created list, it adds to
     * mediaItemMap without clearing it first.
     */
    private class DownloadedPlaylistsLoader {

        public DownloadedPlaylistsLoader(String sub, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            List<MediaItem> combinedList = new ArrayList<>();

            for (MediaSetDetails mediaSetDetails : AudioCacheManager.getCachedPlaylists(getApplicationContext())) {

                MediaItem mediaItem = new MediaItem(mediaSetDetails);
                mediaItem.screensource = ScreenSource.my_playlist_downloads.toString();
                mediaItem.setSource("my_playlist_downloads");
                mediaItem.setPlaylistType(MediaItem.USER_OFFLINE_PLAYLIST);
                mediaItem.setMediaType(MediaType.PLAYLIST);
                combinedList.add(mediaItem);
            }


            // The selection matches rows whose value in the named CacheColumns column equals the
            // CACHED state name.
            List<PlaylistCM> playList = AudioCacheManager.getPlaylists(getApplicationContext(), CacheColumns.TABLE_COLUMNS[3][6] + "='" + CacheStateHolder.CacheState.CACHED.toString() + "'");
            for (PlaylistCM playlist : playList) {
                MediaItem mediaItem = new MediaItem(playlist);
                mediaItem.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
                mediaItem.screensource = ScreenSource.my_playlist_downloads.toString();
                mediaItem.setSource("my_playlist_downloads");
                mediaItem.setMediaType(MediaType.PLAYLIST);
                combinedList.add(mediaItem);
            }

            List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
            int pos = 0;
            for (MediaItem payload : combinedList) {
                Map<String, List<String>> url = payload.getImages();
                // Tries getImageUrls() with 2, then with 0 when that gives nothing. A stored
                // artwork URL wins over both, and when all are empty the bundled default tile is
                // used.
                String[] artworkUrl = ImageUrlBuilder.getImageUrls(url, 2, DataManager.getCachedDensityBucket());
                if (artworkUrl == null || artworkUrl.length == 0) {
                    artworkUrl = ImageUrlBuilder.getImageUrls(payload.getImages(), 0, DataManager.getCachedDensityBucket());
                }
                String finalArtworkUrl = null;
                if (!TextUtils.isEmpty(payload.getArtworkUrl())) {
                    finalArtworkUrl = payload.getArtworkUrl();
                } else if (artworkUrl != null && artworkUrl.length > 0 && !TextUtils.isEmpty(artworkUrl[0])) {
                    finalArtworkUrl = artworkUrl[0];
                } else {
                    finalArtworkUrl = "";
                }
                Uri uri = null;
                if (TextUtils.isEmpty(finalArtworkUrl)) {
                    uri = getResourceUri(getApplicationContext(), R.drawable.background_home_tile_album_default);
                } else {
                    uri = Uri.parse(finalArtworkUrl);
                }
                MediaBrowserCompat.MediaItem mediaItem = buildPlayableItem("my_playlist_" + payload.getId(), payload.getTitle(), uri);
                Bundle bundle = mediaItem.getDescription().getExtras();
                if (bundle != null) {
                    bundle.putInt("pos", pos);
                    bundle.putBoolean("need_to_add_queue", true);
                    bundle.putString("bucket", "Downloaded Playlist");
                } else {
                    bundle = new Bundle();
                    bundle.putInt("pos", pos);
                }
                items.add(mediaItem);
                pos++;
                mediaItemMap.put("my_playlist_" + payload.getId(), payload);
            }

            // Replaced in pos order, so each pos sent with these items is an index into
            // mediaItems.
            mediaItems.clear();
            mediaItems.addAll(combinedList);
            result.sendResult(items);
        }

    }

    /**
     * Builds My Music > Favorited songs from the tracks fetched for the stored user id with 0 and
     * 100. Each becomes a playable song item recorded in mediaItemMap.
     */
    private class FavoriteSongsListener implements ResponseListener {
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public FavoriteSongsListener(String sub, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
            DataManager dataManager = DataManager.getInstance(getApplicationContext());
            AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
            String userId = appPreferences.getUserId();
            dataManager.fetchMediaDetails(getApplicationContext(), MediaType.TRACK, userId, 0, 100, this);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200097) {
                List<MediaItem> mediaItems = null;
                try {
                    ProfileFavoriteMediaItems profileFavoriteMediaItems = (ProfileFavoriteMediaItems) response.get("result_key_profile_favorite_media_items");
                    mediaItems = profileFavoriteMediaItems.mediaItems;
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                List<Track> tracks = new ArrayList<Track>();
                tracks.clear();

                if (mediaItemMap != null) {
                    // The map is cleared before this list's ids are added, as in the other
                    // favourites lists.
                    mediaItemMap.clear();
                }


                if (mediaItems != null) {
                    List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                    int pos = 0;
                    for (MediaItem payload : mediaItems) {
                        MediaType itemType = payload.getMediaType();
                        if (itemType == MediaType.ARTIST) {
                            payload.setMediaContentType(MediaContentType.RADIO);
                        }
                        payload.setSource("my_favorites_artists");

                        // song ids with need_to_add_queue make onPlayFromMediaId() queue the whole favourites
                        // list, starting at the chosen index.
                        MediaBrowserCompat.MediaItem mediaItem = buildTrackItem("song" + payload.getId(), payload.getTitle(), Uri.parse(ImageUrlBuilder.getSmallImageUrl(payload.getImages())), null);
                        Bundle bundle = mediaItem.getDescription().getExtras();
                        if (bundle != null) {
                            bundle.putInt("pos", pos);
                            bundle.putBoolean("need_to_add_queue", true);
                            bundle.putString("bucket", "Favorited Songs");
                        } else {
                            bundle = new Bundle();
                            bundle.putInt("pos", pos);
                        }
                        items.add(mediaItem);
                        pos++;
                        mediaItemMap.put("song" + payload.getId(), payload);
                    }
                    // Kept in step with pos, so a chosen song queues this whole list from its
                    // index.
                    MusicService.this.mediaItems.clear();
                    MusicService.this.mediaItems.addAll(mediaItems);

                    result.sendResult(items);


                } else {
                    sendEmptyResult(result);

                }

            } else {
                sendEmptyResult(result);

            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
            if (requestId == 200012) {
                sendEmptyResult(result);
            }
        }

    }

    /**
     * Called when the session reports a non-empty queue. The field is cleared before onUpdated()
     * runs, so a callback that queues again and stores a new pendingCallback does not have it
     * erased.
     */
    private void cancelPendingCallback() {

        if (pendingCallback != null) {
            QueueCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onUpdated();
        }


    }


    /**
     * A null Result means a play request, so SearchResultListener plays the matches; otherwise
     * SuggestionListener answers the Result. It returns true either way.
     */
    private boolean search(String query, Bundle extras, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.e("doSearch", query + "");
        if (result == null) {
            new SearchResultListener(query);

        } else {
            new SuggestionListener(query, result);
        }

        return true;
    }

    /**
     * Downloaded songs are read on a new thread, so the cache query does not run on the caller's
     * thread. The loader answers the detached Result when it finishes.
     */
    private void loadSongs(String query, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        Thread thread = new Thread(new DownloadedSongsLoader(result));
        thread.start();
    }

    /**
     * Plays a user playlist. Cached details are used at once. Otherwise tracks are fetched in
     * pages of 20 until the total count is reached; the playlist is then saved to the cache and
     * playback starts.
     */
    private class PlaylistTracksListener implements ResponseListener {
        private int loadedCount = 0;
        private DataManager dataManager = DataManager.getInstance(getApplicationContext());

        public PlaylistTracksListener(MediaItem item) {
            // The playlist is looked up in the local cache by its id first.
            MediaSetDetails result = AudioCacheManager.getUserPlaylistDetails(getApplicationContext(), "" + item.getId());
            PlaylistCM playlist = new PlaylistCM(item.getId(), item.getTitle(), ContentType.playlist);

            if (result != null) {

                ArrayList<PlaylistItemCM> items = result.getPlaylistItems();
                if (items == null) {
                    items = new ArrayList<PlaylistItemCM>();
                }
                // A new list each time, so queueTracks holds only this playlist.
                queueTracks = new ArrayList<Track>();
                for (final PlaylistItemCM payload : items) {
                    queueTracks.add(new Track(payload, playlist));
                }


                // An empty playlist or a missing player leaves playback as it is.
                if (!AppUtils2.isNullOrEmpty(queueTracks) && playerService != null) {

                    if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                        PlayerService.stopCastPlayback();
                        playerService.stopCurrentTrack();
                        playerService.notifyPlaybackEnded();
                    }
                    mediaSession.setFlags(7);
                    playerService.resetQueue(new QueueCallback() {
                        @Override
                        public void onCleared() {
                            if (playerService != null) {
                                playerService.setQueueFromTracks(queueTracks, 0, new QueueCallback() {
                                    @Override
                                    public void onCleared() {

                                    }

                                    public void onUpdated() {
                                        if (playerService != null) {
                                            playerService.startPlayback(queueTracks, 0, PlayerMode.MUSIC);
                                        }
                                    }

                                });
                            }
                        }

                        @Override
                        public void onUpdated() {

                        }
                    });
                }

            } else {
                // The first page uses action 1, starts at item 1 and asks for 20 items. Action 1
                // later tells onSuccess() to play once all pages are in.
                dataManager.fetchPlaylistContent(this, playlist, 1, 1, 20);
            }


        }

        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            // Only tracklist responses for request id 200400 with status 200 are handled; failures
            // are ignored.
            if (requestId == 200400) {
                RequestMethod method = (RequestMethod) response.get("method");
                if (method == RequestMethod.TRACKLIST) {
                    PlaylistCM playlistTracks = (PlaylistCM) response.get("response_key_playist");
                    UserPlaylistTracklistStatus trackListStatus = (UserPlaylistTracklistStatus) response.get("response_key_track_list");
                    int action = (int) response.get("response_key_action");
                    if (trackListStatus != null && trackListStatus.getStatusCode() == 200) {
                        try {
                            if (trackListStatus.getData() == null) {
                                return;
                            }

                            // The first page starts a new queueTracks, and later pages append to
                            // it.
                            if (loadedCount == 0) {
                                queueTracks = new ArrayList<Track>();
                            }

                            ArrayList<PlaylistItemCM> items = new ArrayList<PlaylistItemCM>();
                            if (trackListStatus.getData().getTracks() != null) {
                                for (final UserPlaylistTrack payload : trackListStatus.getData().getTracks()) {
                                    PlaylistItemCM payloadPlaylist = new PlaylistItemCM(payload);
                                    queueTracks.add(new Track(payloadPlaylist, playlistTracks));
                                    items.add(payloadPlaylist);
                                }
                                playlistTracks.setItems(items);

                                // The running count of received tracks sets both the next start
                                // index and the stop condition.
                                loadedCount = loadedCount + trackListStatus.getData().getTracks().size();
                            }


                            // For example, with a total of 45: after 20 tracks the next request
                            // starts at 21, after 40 it starts at 41, and after the last 5 the
                            // count reaches 45 and the playlist is saved.
                            if (trackListStatus.getData().getTotalCount() > loadedCount) {
                                dataManager.fetchPlaylistContent(this, playlistTracks, action, loadedCount + 1, 20);
                            } else {
                                // Details are built from the response playlist. Up to six track
                                // ids are stored as images under image_500x500, and the result is
                                // saved as JSON, so the next request for this playlist is answered
                                // from the cache.
                                MediaSetDetails result = new MediaSetDetails(playlistTracks, true);
                                ArrayList imageIds = new ArrayList<>();

                                for (PlaylistItemCM item : playlistTracks.getItems()) {
                                    imageIds.add(item.getTrackId());
                                    // Stops after six ids.
                                    if (imageIds.size() >= 6) {
                                        break;
                                    }
                                }
                                if (imageIds.size() > 0) {
                                    Map imageIdsMap = new HashMap<>();
                                    imageIdsMap.put("image_500x500", imageIds);
                                    result.setImages(imageIdsMap);
                                }

                                result.setNumberOfTracks(playlistTracks.getItems().size());
                                Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                                AudioCacheManager.savePlaylistDetails(getApplicationContext(), playlistTracks.getId() + "", null, gson.toJson(result), false);
                                // Only action 1, which the constructor's first request carries
                                // through the pages, plays; any other action only saves.
                                if (action == 1) {
                                    for (Track track : queueTracks) {
                                        // Each track is tagged with the playlist and the
                                        // my_playlist_me source before playback.
                                        track.setPlaylist(playlistTracks);
                                        track.sourcesection = ScreenSource.my_playlist_me.toString();
                                        track.setSource("my_playlist_me");
                                    }
                                    if (!AppUtils2.isNullOrEmpty(queueTracks) && playerService != null) {

                                        if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                                            PlayerService.stopCastPlayback();
                                            playerService.stopCurrentTrack();
                                            playerService.notifyPlaybackEnded();
                                        }
                                        mediaSession.setFlags(7);
                                        playerService.resetQueue(new QueueCallback() {
                                            @Override
                                            public void onCleared() {
                                                if (playerService != null) {
                                                    playerService.setQueueFromTracks(queueTracks, 0, new QueueCallback() {
                                                        @Override
                                                        public void onCleared() {

                                                        }

                                                        public void onUpdated() {
                                                            if (playerService != null) {
                                                                playerService.startPlayback(queueTracks, 0, PlayerMode.MUSIC);
                                                            }
                                                        }

                                                    });
                                                }
                                            }

                                            @Override
                                            public void onUpdated() {

                                            }
                                        });
                                    }
                                    // Logged whenever action 1 completes, including when the queue
                                    // turned out empty.
                                    ApsalarEvents.logEventWithValue(getApplicationContext(), "PLC", "Played");
                                }


                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        }


    }

    /**
     * Plays an album or playlist. It uses the given MediaItem, or converts the home content when
     * none is given, and requests the details. Nothing is requested when the conversion gives
     * null.
     */
    private class AlbumPlaylistListener implements ResponseListener {
        private MediaItem mediaItem;

        public AlbumPlaylistListener(HomeListingContent homeListingContent, MediaItem mediaItem) {
            DataManager dataManager = DataManager.getInstance(getApplicationContext());
            this.mediaItem = mediaItem;
            if (mediaItem == null) {
                this.mediaItem = AppUtils2.toMediaItem(homeListingContent);
            }
            MediaItem item = this.mediaItem;

            if (item != null) {
                dataManager.fetchMediaItem(item, null, this);
            }
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            // Only request id 200015 with details present is handled; failures are ignored.
            if (requestId == 200015) {
                MediaSetDetails result = (MediaSetDetails) response.get("response_key_media_details");
                if (result != null) {
                    // Items from recents keep the recently played section on their tracks; all
                    // others are tagged with the music screen.
                    if (!TextUtils.isEmpty(mediaItem.getSourceSection()) && mediaItem.getSourceSection().equals(AnalyticsCategory.RecentlyPlayed.toString())) {
                        queueTracks = result.getTracks(AnalyticsCategory.RecentlyPlayed.toString());

                    } else {
                        queueTracks = result.getTracks(ScreenSource.music.toString());

                    }
                    if (!AppUtils2.isNullOrEmpty(queueTracks) && playerService != null) {

                        // Playlists also take the result's artwork, and albums set the album id on
                        // each track. Both tag each track with the item, the container title and
                        // the source stack.
                        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            this.mediaItem.setArtworkUrl(result.getArtworkUrl());
                            for (Track track : queueTracks) {
                                track.setTag(mediaItem);
                                track.setSource("music_home");
                                track.setContainerTitle(result.getTitle());
                                track.setSourceList(sourceStack);
                            }
                        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {

                            for (Track track : queueTracks) {
                                track.setTag(mediaItem);
                                track.setAlbumId(result.getId());
                                track.setSource("music_home");
                                track.setContainerTitle(result.getTitle());
                                track.setSourceList(sourceStack);
                            }

                        }

                        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                        // The details are cached under the item's id and type before the queue is
                        // replaced.
                        AudioCacheManager.saveMediaDetails(getApplicationContext(), mediaItem.getId() + "", mediaItem.getMediaType().toString(), gson.toJson(result));
                        if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                            PlayerService.stopCastPlayback();
                            playerService.stopCurrentTrack();
                            playerService.notifyPlaybackEnded();
                        }
                        mediaSession.setFlags(7);
                        // Clears the player's queue, then sets these tracks from index 0 and
                        // starts MUSIC playback once that update is reported.
                        playerService.resetQueue(new QueueCallback() {
                            @Override
                            public void onCleared() {
                                if (MusicService.this.playerService != null) {
                                    MusicService.this.playerService.setQueueFromTracks(queueTracks, 0, new QueueCallback() {
                                        @Override
                                        public void onCleared() {

                                        }

                                        public void onUpdated() {
                                            if (playerService != null) {
                                                playerService.startPlayback(queueTracks, 0, PlayerMode.MUSIC);
                                            }
                                        }

                                    });
                                }
                            }

                            @Override
                            public void onUpdated() {

                            }
                        });
                    }

                }
            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {

        }


    }

    /**
     * Starts a mood radio. The constructor builds a Discover object holding the mood and requests
     * discover results for the mood id. On success the player's discover objects are swapped, and
     * the results play in DISCOVERY_MUSIC mode.
     */
    private class MoodRadioListener implements ResponseListener {
        public MoodRadioListener(HomeListingContent homeListingContent) {
            Mood mood = new Mood((int) homeListingContent.getId(), homeListingContent.getTitle(), "", "");

            Discover discoverItem = Discover.newInstance();

            discoverItem.setMood(mood);
            discoverItem.setName(getResources().getString(R.string.editore_categories_title));

            DataManager.getInstance(getApplicationContext()).fetchDiscoverSearch(String.valueOf(homeListingContent.getId()), null, this, discoverItem);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200421) {
                try {

                    Discover discover = (Discover) response.get("result_key_discover_items");
                    List<MediaItem> tracksList = (List<MediaItem>) response.get("result_key_media_items");
                    if (!AppUtils2.isNullOrEmpty(tracksList)) {
                        // The player's previous discover object is kept in discover2 before the
                        // new one replaces it; both are copies.
                        if (playerService != null && playerService.discover != null) {
                            playerService.discover2 = playerService.discover.copy();
                        }
                        if (playerService != null) {
                            playerService.discover = discover.copy();
                        }


                        if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                            PlayerService.stopCastPlayback();
                            playerService.stopCurrentTrack();
                            playerService.notifyPlaybackEnded();
                        }

                        // 3 keeps media-button and transport-control handling but leaves out queue
                        // commands for this radio queue.
                        mediaSession.setFlags(3);
                        // Results are converted to tracks before the reset, so the callback plays
                        // a fixed list.
                        final List<Track> tracks = HomeActivity.toMoodRadioTracks(tracksList);
                        playerService.resetQueue(new QueueCallback() {
                            @Override
                            public void onCleared() {
                                if (MusicService.this.playerService != null) {
                                    // Plays straight after the clear, with no separate queue
                                    // update step.
                                    playerService.playDiscoverySongs(tracks, PlayerMode.DISCOVERY_MUSIC);
                                }
                            }

                            @Override
                            public void onUpdated() {

                            }
                        });
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {

        }
    }

    /**
     * Starts an artist or era radio. Home content is converted and forced to the ARTIST type with
     * the radio flag, while a given MediaItem is used as it is. The source section is set to radio
     * and a track list is requested.
     */
    private class ArtistRadioListener implements ResponseListener {
        public ArtistRadioListener(HomeListingContent homeListingContent, MediaItem mediaItem) {
            if (mediaItem == null) {
                mediaItem = AppUtils2.toMediaItem(homeListingContent);

                mediaItem.setMediaType(MediaType.ARTIST);
                mediaItem.setRadio(true);
            }
            mediaItem.setSourceSection(ScreenSource.radio.toString());
            DataManager.getInstance(getApplicationContext()).fetchTrackList(mediaItem, this);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            // Only request id 200063 is handled. Any exception, such as a missing favourite value
            // failing to unbox or a null track list, is logged and nothing plays.
            if (requestId == 200063) {
                try {

                    List<Track> tracks = (List<Track>) response.get("result_key_object_tracks");
                    MediaItem mediaItem = (MediaItem) response.get("result_key_object_media_item");
                    int isFavorited = (int) response.get("result_key_object_user_favorite");
                    if (mediaItem != null) {
                        // Records the artist id and the favourite value for the player bar.
                        PlayerBarFragment.setTopArtistId(mediaItem.getId());
                        PlayerBarFragment.setSavedPlayMode(isFavorited);
                        Map<String, List<String>> artworkUrls = mediaItem.getImages();
                        // With no image map, the image URL, or else the big image URL, is wrapped
                        // as a one-entry image_100x100 list, so the saved entries carry art.
                        if (artworkUrls == null && !TextUtils.isEmpty(mediaItem.getImageUrl())) {
                            List<String> imageId = new ArrayList<String>();
                            imageId.add(mediaItem.getImageUrl());
                            artworkUrls = new HashMap<String, List<String>>();
                            artworkUrls.put("image_100x100", imageId);
                            mediaItem.setImages(artworkUrls);
                        } else if (artworkUrls == null && !TextUtils.isEmpty(mediaItem.getBigImageUrl())) {
                            List<String> imageId = new ArrayList<String>();
                            imageId.add(mediaItem.getBigImageUrl());
                            artworkUrls = new HashMap<String, List<String>>();
                            artworkUrls.put("image_100x100", imageId);
                            mediaItem.setImages(artworkUrls);
                        }

                        String sourceSection = mediaItem.getSourceSection();
                        // Each track carries the artist item, its section and source, and the
                        // current source stack.
                        for (Track track : tracks) {
                            track.setTag(mediaItem);
                            track.sourcesection = sourceSection;
                            track.setSource(mediaItem.getSource());
                            track.setSourceList(sourceStack);
                        }

                        if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                            PlayerService.stopCastPlayback();
                            playerService.stopCurrentTrack();
                            playerService.notifyPlaybackEnded();
                        }

                        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                        // Saved to the details cache and to recently played before playback
                        // starts.
                        AudioCacheManager.saveMediaDetails(getApplicationContext(), mediaItem.getId() + "", mediaItem.getMediaType().toString(), gson.toJson(mediaItem));
                        AudioCacheManager.saveRecentlyPlayed(getApplicationContext(), mediaItem.getId() + "", mediaItem.getMediaType().toString(), mediaItem.getTitle(), artworkUrls, null, null);

                        mediaSession.setFlags(3);
                        final List<Track> trackQueue = tracks;
                        // Plays in TOP_ARTISTS_RADIO mode right after the clear, with no separate
                        // queue update.
                        playerService.resetQueue(new QueueCallback() {
                            @Override
                            public void onCleared() {
                                if (MusicService.this.playerService != null) {
                                    MusicService.this.playerService.startPlayback(trackQueue, 0, PlayerMode.TOP_ARTISTS_RADIO);
                                }
                            }

                            @Override
                            public void onUpdated() {

                            }
                        });

                    }


                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {

        }
    }

    /**
     * Follows the same flow as ArtistRadioListener, except that home content is converted without
     * forcing the ARTIST type or the radio flag.
     */
    private class ArtistTopRadioListener implements ResponseListener {
        public ArtistTopRadioListener(HomeListingContent homeListingContent, MediaItem mediaItem) {
            if (mediaItem == null) {
                mediaItem = AppUtils2.toMediaItem(homeListingContent);
            }
            mediaItem.setSourceSection(ScreenSource.radio.toString());
            DataManager.getInstance(getApplicationContext()).fetchTrackList(mediaItem, this);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            if (requestId == 200063) {
                try {

                    List<Track> tracks = (List<Track>) response.get("result_key_object_tracks");
                    MediaItem mediaItem = (MediaItem) response.get("result_key_object_media_item");
                    int isFavorited = (int) response.get("result_key_object_user_favorite");
                    if (mediaItem != null) {
                        PlayerBarFragment.setTopArtistId(mediaItem.getId());
                        PlayerBarFragment.setSavedPlayMode(isFavorited);
                        Map<String, List<String>> artworkUrls = mediaItem.getImages();
                        if (artworkUrls == null && !TextUtils.isEmpty(mediaItem.getImageUrl())) {
                            List<String> imageId = new ArrayList<String>();
                            imageId.add(mediaItem.getImageUrl());
                            artworkUrls = new HashMap<String, List<String>>();
                            artworkUrls.put("image_100x100", imageId);
                            mediaItem.setImages(artworkUrls);
                        } else if (artworkUrls == null && !TextUtils.isEmpty(mediaItem.getBigImageUrl())) {
                            List<String> imageId = new ArrayList<String>();
                            imageId.add(mediaItem.getBigImageUrl());
                            artworkUrls = new HashMap<String, List<String>>();
                            artworkUrls.put("image_100x100", imageId);
                            mediaItem.setImages(artworkUrls);
                        }

                        String sourceSection = mediaItem.getSourceSection();
                        for (Track track : tracks) {
                            track.setTag(mediaItem);
                            track.sourcesection = sourceSection;
                            track.setSource(mediaItem.getSource());
                            track.setSourceList(sourceStack);
                        }

                        if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                            PlayerService.stopCastPlayback();
                            playerService.stopCurrentTrack();
                            playerService.notifyPlaybackEnded();
                        }

                        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                        AudioCacheManager.saveMediaDetails(getApplicationContext(), mediaItem.getId() + "", mediaItem.getMediaType().toString(), gson.toJson(mediaItem));
                        AudioCacheManager.saveRecentlyPlayed(getApplicationContext(), mediaItem.getId() + "", mediaItem.getMediaType().toString(), mediaItem.getTitle(), artworkUrls, null, null);

                        mediaSession.setFlags(3);
                        final List<Track> trackQueue = tracks;
                        playerService.resetQueue(new QueueCallback() {
                            @Override
                            public void onCleared() {
                                if (MusicService.this.playerService != null) {
                                    MusicService.this.playerService.startPlayback(trackQueue, 0, PlayerMode.TOP_ARTISTS_RADIO);
                                }
                            }

                            @Override
                            public void onUpdated() {

                            }
                        });

                    }


                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {

        }
    }

    /**
     * Plays a live station. The constructor requests the station details, and onSuccess() builds a
     * one-track queue with the chosen stream URL and plays it in LIVE_STATION_RADIO mode.
     */
    private class LiveStationListener implements ResponseListener {

        public LiveStationListener(String stationId) {
            DataManager.getInstance(getApplicationContext()).fetchStationDetails(stationId, this);
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {

            if (requestId == 200064) {
                try {
                    MediaItem item = (MediaItem) response.get("result_key_object_media_item");
                    if (item != null) {
                        // The response item must be a LiveStation; otherwise the catch logs the
                        // ClassCastException and nothing plays.
                        LiveStation mediaItem = (LiveStation) item;
                        Track track = new Track(mediaItem.getId(), mediaItem.getTitle(),
                                mediaItem.getSubtitle(), null, mediaItem.getImageUrl(),
                                mediaItem.getImageUrl(), item.getImages(), item.getCategory(), item.getSourceSection());
                        track.setSource(item.getSource());
                        track.setDescription(mediaItem.getDescription());

                        // With high quality on, the HD URL is preferred, then the high-quality
                        // URL. When high quality is off, or both are empty, the standard stream
                        // URL is used.
                        boolean isHighQuality = AudioCacheUtils.isHighQualityEnabled(getApplicationContext());
                        if (isHighQuality && !TextUtils.isEmpty(mediaItem.getHdUrl())) {
                            track.setMediaHandle(mediaItem.getHdUrl());
                        } else if (isHighQuality && !TextUtils.isEmpty(mediaItem.getHighQualityUrl())) {
                            track.setMediaHandle(mediaItem.getHighQualityUrl());
                        } else {
                            track.setMediaHandle(mediaItem.getStreamUrl());
                        }

                        List<Track> tracks = new ArrayList<Track>();
                        tracks.add(track);

                        for (Track track1 : tracks) {
                            track1.setTag(mediaItem);
                            track1.setSourceList(sourceStack);
                        }

                        if (playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.IDLE) {
                            PlayerService.stopCastPlayback();
                            playerService.stopCurrentTrack();
                            playerService.notifyPlaybackEnded();
                        }

                        // Flag 3 leaves queue commands out. The single track and the
                        // LIVE_STATION_RADIO mode make onSkipToNext() ignore skips.
                        mediaSession.setFlags(3);
                        final List<Track> trackQueue = tracks;

                        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                        // Saved as LIVE type to the details cache and to recently played.
                        AudioCacheManager.saveMediaDetails(getApplicationContext(), mediaItem.getId() + "", MediaType.LIVE.toString(), gson.toJson(mediaItem));
                        AudioCacheManager.saveRecentlyPlayed(getApplicationContext(), mediaItem.getId() + "", MediaType.LIVE.toString(), mediaItem.getTitle(), mediaItem.getImages(), null, null);
                        playerService.resetQueue(new QueueCallback() {
                            @Override
                            public void onCleared() {
                                if (MusicService.this.playerService != null) {
                                    MusicService.this.playerService.startPlayback(trackQueue, 0, PlayerMode.LIVE_STATION_RADIO);
                                }
                            }

                            @Override
                            public void onUpdated() {

                            }
                        });
                    }


                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

        }

        @Override
        public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        }

    }

    /**
     * Builds the children for parentMediaId. "root" gives the four top sections, "empty" gives an
     * empty list, and the fixed "MEDIA_ID_..." ids give the My Music tree. Ids starting with
     * album_/playlist_ or genreBucketList/browseBucketList get their own loaders. Any other id
     * falls through to BucketListener. Branches that answer from a loader or a network callback
     * call detach() first; branches that answer immediately do not.
     */
    @Override
    public void onLoadChildren(String parentMediaId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The root page needs a stored user id. With one, the source stack is reset, four sections
        // are sent and the session state is set to NONE.
        if (parentMediaId.equals("root")) {

            AppPreferences appPreferences = AppPreferences.getInstance(this);
            String userid = appPreferences.getUserId();
            if (!TextUtils.isEmpty(userid)) {

                clearSourceStack();
                List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                items.add(buildBrowsableItem("Home", "Home", getResourceUri(getApplicationContext(), R.drawable.ic_auto_music), null, true));
                items.add(buildBrowsableItem("Radio", "Radio", getResourceUri(getApplicationContext(), R.drawable.ic_auto_radio), null, true));
                items.add(buildBrowsableItem("Playlists", "Playlists", getResourceUri(getApplicationContext(), R.drawable.ic_auto_playlist), null, true));
                // My Music gets list-style hints; the other three get grid hints.
                items.add(buildBrowsableItem("My music", "My Music", getResourceUri(getApplicationContext(), R.drawable.download), null, false));

                result.sendResult(items);
                PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_NONE, 0, 0f);
                PlaybackStateCompat playbackState = playbackStateBuilder.build();
                mediaSession.setPlaybackState(playbackState);
            } else {
                // Without a user, a null list is sent, which MediaBrowserServiceCompat treats as a
                // load error. The session shows an error state with code 3,
                // ERROR_CODE_AUTHENTICATION_EXPIRED, and a message asking the user to open the
                // phone app.
                result.sendResult(null);
                PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_ERROR, 0, 0f);
                playbackStateBuilder.setErrorMessage(3, "Launch the Melodia Music App on your phone to start syncing your favourite songs to your car");
                PlaybackStateCompat playbackState = playbackStateBuilder.build();
                mediaSession.setPlaybackState(playbackState);
            }

        } else if (parentMediaId.equals("Home")) {

            result.detach();
            // Home pushes its tag instead of replacing it, so repeated visits stack until a root
            // load clears them.
            pushSource("android_auto_home");
            new FeaturedListener(parentMediaId, result);

        } else if (parentMediaId.equals("My music")) {
            // Fixed pages such as My Music answer at once with browsable entries and need no
            // detach.
            replaceSource("android_auto_my_music");
            List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
            items.add(buildBrowsableItem("MEDIA_ID_MY_MUSIC_PLAYLIST", "Playlist", null, null, false));
            items.add(buildBrowsableItem("MEDIA_ID_MY_MUSIC_SONGS", "Songs", null, null, false));
            items.add(buildBrowsableItem("MEDIA_ID_MY_MUSIC_ARTISTS", "Artists", null, null, true));
            result.sendResult(items);
        } else if (parentMediaId.equals("MEDIA_ID_MY_MUSIC_PLAYLIST")) {
            replaceSource("playlist");
            List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
            items.add(buildBrowsableItem("MEDIA_ID_MY_MUSIC_PLAYLIST_DOWNLOADED", "Downloaded Playlist", null, null, true));
            items.add(buildBrowsableItem("MEDIA_ID_MY_MUSIC_PLAYLIST_FAVORITED", "Favorited Playlist", null, null, true));
            items.add(buildBrowsableItem("MEDIA_ID_MY_MUSIC_PLAYLIST_CREATED", "Created Playlist", null, null, true));
            result.sendResult(items);

        } else if (parentMediaId.equals("MEDIA_ID_MY_MUSIC_SONGS")) {
            replaceSource("songs");
            // Cleared on entering Songs, so a song queue is not built from the previous list until
            // a songs list refills it.
            if (mediaItems != null) {
                mediaItems.clear();
            }
            List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
            items.add(buildBrowsableItem("MEDIA_ID_MY_MUSIC_SONGS_DOWNLOADED", "Downloaded songs", null, null, true));
            items.add(buildBrowsableItem("MEDIA_ID_MY_MUSIC_SONGS_FAVORITED", "Favorited songs", null, null, true));
            result.sendResult(items);
        } else if (parentMediaId.equals("MEDIA_ID_MY_MUSIC_ARTISTS")) {
            replaceSource("artists");
            result.detach();
            new FavoriteArtistsListener(parentMediaId, result);
        } else if (parentMediaId.equals("MEDIA_ID_MY_MUSIC_PLAYLIST_DOWNLOADED")) {
            result.detach();
            // The playlist and song branches share the "downloaded" and "favorited" tags, so
            // replaceSource() cuts back to whichever copy was pushed last.
            replaceSource("downloaded");
            new DownloadedPlaylistsLoader(parentMediaId, result);
        } else if (parentMediaId.equals("MEDIA_ID_MY_MUSIC_PLAYLIST_FAVORITED")) {
            result.detach();
            replaceSource("favorited");
            new FavoritePlaylistsListener(parentMediaId, result);
        } else if (parentMediaId.equals("MEDIA_ID_MY_MUSIC_PLAYLIST_CREATED")) {
            result.detach();
            replaceSource("created");
            new CreatedPlaylistsLoader(parentMediaId, result);
        } else if (parentMediaId.equals("MEDIA_ID_MY_MUSIC_SONGS_DOWNLOADED")) {

            result.detach();
            replaceSource("downloaded");
            // Downloaded songs are read on a background thread, which answers the Result.
            loadSongs(parentMediaId, result);
        } else if (parentMediaId.equals("MEDIA_ID_MY_MUSIC_SONGS_FAVORITED")) {

            result.detach();
            replaceSource("favorited");
            new FavoriteSongsListener(parentMediaId, result);
        } else if (parentMediaId.equals("Radio")) {
            result.detach();
            pushSource("android_auto_radio");
            new RadioListListener(parentMediaId, result);

        } else if (parentMediaId.equals("Playlists")) {
            result.detach();
            pushSource("android_auto_playlists");
            new GenreCategoriesListener(parentMediaId, result);


        } else if (parentMediaId.equals("empty")) {
            // The "empty" root given to unknown or non-car clients always has no children.
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
        } else if (parentMediaId.startsWith("album_") || parentMediaId.startsWith("playlist_")) {
            // Album and playlist tiles from bucket pages open as track lists whose bare ids play
            // through the numeric branch of onPlayFromMediaId().
            result.detach();
            new AlbumTracksListener(parentMediaId, result);
        } else if (parentMediaId.startsWith("genreBucketList") || parentMediaId.startsWith("browseBucketList")) {
            result.detach();
            new GenreBucketListener(parentMediaId, result);

        } else {
            // Any other id, including bare ids from the Playlists page, is treated as a bucket
            // query.
            result.detach();
            new BucketListener(parentMediaId, result);
        }

    }


    /**
     * Runs on the thread started by loadSongs(). Its own mediaItems field hides the service's
     * list, which is why the copy at the end names MusicService.this.
     */
    class DownloadedSongsLoader implements Runnable {
        List<MediaItem> mediaItems = null;
        MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

        public DownloadedSongsLoader(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
            this.result = result;
        }

        @Override
        public void run() {
            // The selection compares the named CacheColumns column with the CACHED state name.
            mediaItems = AudioCacheManager.getCachedTracks(getApplicationContext(), CacheColumns.TABLE_COLUMNS[3][6] + "='" + CacheStateHolder.CacheState.CACHED.toString() + "'");
            MediaItem mediaItem = new MediaItem();
            // "Downloads" becomes the bucket for every row.
            mediaItem.setTitle("Downloads");

            if (!AppUtils2.isNullOrEmpty(mediaItems)) {

                MediaItem item = null;
                List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();
                int position = 0;
                for (int i = 0; i < mediaItems.size(); i++) {
                    item = mediaItems.get(i);
                    // Tracks are marked as offline songs before they are stored in mediaItemMap.
                    if (item.getMediaType() == MediaType.TRACK) {
                        item.setPlaylistType(MediaItem.USER_OFFLINE_SONGS);
                    }


                    // song ids with need_to_add_queue ask onPlayFromMediaId() to queue the whole list, starting at
                    // the chosen pos.
                    MediaBrowserCompat.MediaItem mediaItem2 = buildPlayableItem("song" + item.getId(), item.getTitle(), Uri.parse(ImageUrlBuilder.getSmallImageUrl(item.getImages())));
                    Bundle bundle = mediaItem2.getDescription().getExtras();
                    if (bundle != null) {
                        bundle.putInt("pos", position);
                        bundle.putBoolean("need_to_add_queue", true);
                        bundle.putString("bucket", mediaItem.getTitle());
                    } else {
                        bundle = new Bundle();
                        bundle.putInt("pos", position);
                    }
                    items.add(mediaItem2);

                    position++;
                    mediaItemMap.put("song" + item.getId(), item);
                }
                // The service's list is replaced in pos order, so choosing a song queues all
                // downloaded songs from its index.
                MusicService.this.mediaItems.clear();
                MusicService.this.mediaItems.addAll(mediaItems);
                result.sendResult(items);

            } else {
                // No cached tracks gives an empty list.
                sendEmptyResult(result);

            }

        }
    }

    /**
     * Second and third steps of a play request. After the player's queue is cleared, it sets the
     * tracks with the start position, and once that update is reported it starts MUSIC playback
     * from the same position.
     */
    class PlayTracksCallback implements QueueCallback {
        private final List<Track> tracks;
        private final int position;

        PlayTracksCallback(List<Track> tracks, int position) {
            this.tracks = tracks;
            this.position = position;
        }

        @Override
        public void onCleared() {
            if (playerService != null) {
                playerService.setQueueFromTracks(tracks, position, new QueueCallback() {
                    @Override
                    public void onCleared() {

                    }

                    @Override
                    public void onUpdated() {
                        if (playerService != null) {
                            playerService.startPlayback(tracks, position, PlayerMode.MUSIC);
                        }
                    }
                });
            }
        }

        @Override
        public void onUpdated() {

        }
    }

    /**
     * An existing empty stack is left as it is, and a missing one is never created.
     */
    private void clearSourceStack() {
        if (sourceStack != null && sourceStack.size() > 0) {
            sourceStack.clear();
        }
    }

    /**
     * Sets content-style hints: grid when isBrowsable is true, list otherwise. isBrowsable only
     * chooses the style, because the item is marked browsable either way. A null icon or an empty
     * group title leaves that field out.
     */
    private MediaBrowserCompat.MediaItem buildBrowsableItem(String mediaId, String title, Uri iconUri, String groupTitle, boolean isBrowsable) {


        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(mediaId);
        builder.setTitle(title);
        if (iconUri != null) {
            builder.setIconUri(iconUri);
        }
        Bundle bundle = new Bundle();

        // 2 = grid item style, 1 = list item style
        if (isBrowsable) {
            bundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);
            bundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);
        } else {
            bundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
            bundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        }
        if (!TextUtils.isEmpty(groupTitle)) {
            // Clients that honour content style hints show items sharing this title under one
            // header.
            bundle.putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", groupTitle);
        }
        builder.setExtras(bundle);

        // Flag 1 is MediaBrowserCompat.MediaItem.FLAG_BROWSABLE, so selecting this item opens its
        // children through onLoadChildren().
        return new MediaBrowserCompat.MediaItem(builder.build(), 1);
    }

    /**
     * A playable item with an empty extras bundle and no style hints. Callers read the bundle back
     * through getDescription().getExtras() to add pos, bucket and need_to_add_queue.
     */
    private MediaBrowserCompat.MediaItem buildPlayableItem(String mediaId, String title, Uri iconUri) {


        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(mediaId);
        builder.setTitle(title);
        if (iconUri != null) {
            builder.setIconUri(iconUri);
        }
        Bundle bundle = new Bundle();

        builder.setExtras(bundle);

        // Flag 2 is MediaBrowserCompat.MediaItem.FLAG_PLAYABLE, so selecting this item goes to the
        // session callback rather than to onLoadChildren().
        return new MediaBrowserCompat.MediaItem(builder.build(), 2);
    }

    /**
     * Builds the same playable item as buildGroupedItem(): an optional icon and, when groupTitle
     * is not empty, a group title hint.
     */
    final MediaBrowserCompat.MediaItem buildTrackItem(String mediaId, String title, Uri iconUri, String groupTitle) {


        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(mediaId);
        builder.setTitle(title);
        if (iconUri != null) {
            builder.setIconUri(iconUri);
        }
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(groupTitle)) {
            bundle.putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", groupTitle);
        }
        builder.setExtras(bundle);

        return new MediaBrowserCompat.MediaItem(builder.build(), 2);
    }

    private MediaBrowserCompat.MediaItem buildGroupedItem(String mediaId, String title, Uri iconUri, String groupTitle) {


        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(mediaId);
        builder.setTitle(title);
        if (iconUri != null) {
            builder.setIconUri(iconUri);
        }
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(groupTitle)) {
            bundle.putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", groupTitle);
        }
        builder.setExtras(bundle);

        return new MediaBrowserCompat.MediaItem(builder.build(), 2);
    }

    /**
     * Returns the top of the stack, or an empty string when the stack is missing or empty.
     */
    private String getCurrentSource() {
        String source = "";
        if (sourceStack != null && sourceStack.size() > 0) {
            source = sourceStack.get(sourceStack.size() - 1);
        }
        return source;
    }

    public static final Uri
    getResourceUri(Context context, int resId) throws Resources.NotFoundException {
        Resources res = context.getResources();
        return Uri.parse("android.resource://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId) + '/' + res.getResourceEntryName(resId));
    }


    /**
     * Creates the PlayerService connection and registers the controller callback before
     * connecting, so queue changes reported after connecting reach it.
     */
    private void setupBrowserConnection() {

        browserConnection = new ServiceBrowserConnection(MusicService.this);
        browserConnection.registerCallback(new ControllerCallback());
        connectBrowser();
    }


    /**
     * True only when the UI mode type is UI_MODE_TYPE_CAR.
     */
    public static boolean isCarMode(Context applicationContext) {
        UiModeManager manager = (UiModeManager) applicationContext.getSystemService(Context.UI_MODE_SERVICE);

        if (manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            AppLogger.logVerbose(TAG, "Running in Car mode");
            return true;
        } else {
            AppLogger.logVerbose(TAG, "Running on a non-Car mode");
        }

        return false;
    }

    /**
     * Adds up to six continue-listening entries to the Home list and records each under its
     * prefixed id in mediaItemMap. Any exception is printed and ends the loop; the entries already
     * added stay.
     */
    private void addRecentlyPlayed(List<MediaBrowserCompat.MediaItem> items) {
        try {
            continueItems = AudioCacheManager.getContinueListeningItems();

            if (continueItems != null && continueItems.size() > 0) {

                int max = continueItems.size();
                // For example, 9 entries give 6 rows and 4 entries give 4 rows.
                if (max >= 6) {
                    max = 6;
                }

                for (int i = 0; i < max; i++) {
                    ContinueListeningItem continueListeningItem = continueItems.get(i);
                    String artUrl = "";
                    MediaItem mediaItem = null;
                    // Types other than album, playlist, radio and song keep the album_ prefix and
                    // store a null entry in mediaItemMap.
                    String prefix = "album_";
                    // Albums and songs share the art and item setup; only the prefix differs, with
                    // "song" and no underscore for tracks.
                    if (continueListeningItem.getMediaType() == MediaType.ALBUM || continueListeningItem.getMediaType() == MediaType.TRACK) {
                        if (continueListeningItem.getMediaType() == MediaType.TRACK) {
                            prefix = "song";
                        }
                        if (continueListeningItem.getImageData() != null) {
                            artUrl = ImageUrlBuilder.getMediumImageUrl(continueListeningItem.getImageData());
                        }
                        mediaItem = new MediaItem(continueListeningItem.getId(), continueListeningItem.getTitle(),
                                continueListeningItem.getTitle(), null, null, null,
                                continueListeningItem.getMediaType().toString(), 0, 0, continueListeningItem.getCategory(), 0L, ScreenSource.recently_played.toString());
                        mediaItem.setSource("recently_played");
                    } else if (continueListeningItem.getMediaType() == MediaType.PLAYLIST || continueListeningItem.getMediaType() == MediaType.MY_PLAYLIST) {
                        prefix = "playlist_";
                        // Playlists prefer their stored playlist image URL and fall back to the
                        // first density URL from the image data.
                        artUrl = continueListeningItem.getPlaylistImageUrl();
                        if (TextUtils.isEmpty(artUrl) && continueListeningItem.getImageData() != null) {
                            String urlArr[] = ImageUrlBuilder.getImageUrls(continueListeningItem.getImageData(), 0, DataManager.getCachedDensityBucket());
                            if (urlArr != null && urlArr.length > 0) {
                                artUrl = urlArr[0];
                            }
                        }
                        mediaItem = new MediaItem(continueListeningItem.getId(), continueListeningItem.getTitle(),
                                continueListeningItem.getTitle(), null, null, null,
                                MediaType.PLAYLIST.toString(), 0, 0, continueListeningItem.getCategory(), 0L, ScreenSource.recently_played.toString());
                        mediaItem.setArtworkUrl(continueListeningItem.getPlaylistImageUrl());
                        mediaItem.setSource("recently_played");
                    } else if (continueListeningItem.getMediaType() == MediaType.LIVE || continueListeningItem.getMediaType() == MediaType.ARTIST || continueListeningItem.getMediaType() == MediaType.ARTIST_OLD) {
                        if (continueListeningItem.getImageData() != null) {
                            artUrl = ImageUrlBuilder.getMediumImageUrl(continueListeningItem.getImageData());
                        }
                        mediaItem = new MediaItem(continueListeningItem.getId(), continueListeningItem.getTitle(),
                                continueListeningItem.getTitle(), null, null, null,
                                continueListeningItem.getMediaType().toString(), 0, 0, continueListeningItem.getCategory(), 0L, ScreenSource.recently_played.toString());
                        mediaItem.setSource("recently_played");

                        // Radio-type recents get live_radio_ by default. ARTIST becomes era_radio_
                        // and ARTIST_OLD becomes artist_ with the artist image. These prefixes
                        // decide which branch of onPlayFromMediaId() plays the item.
                        prefix = "live_radio_";
                        if (continueListeningItem.getMediaType() == MediaType.ARTIST) {
                            prefix = "era_radio_";
                        } else if (continueListeningItem.getMediaType() == MediaType.ARTIST_OLD) {
                            prefix = "artist_";
                            if (continueListeningItem.getImageData() != null) {
                                artUrl = ImageUrlBuilder.getArtistImageUrl(continueListeningItem.getImageData());
                            }
                        }

                    } else {
                        if (continueListeningItem.getImageData() != null) {
                            artUrl = ImageUrlBuilder.getMediumImageUrl(continueListeningItem.getImageData());
                        }
                    }
                    MediaBrowserCompat.MediaItem mediaItem2 = buildTrackItem(prefix + continueListeningItem.getId(), continueListeningItem.getTitle(), Uri.parse(artUrl), BUCKET_RECENTLY_PLAYED);
                    Bundle bundle = mediaItem2.getDescription().getExtras();
                    if (bundle != null) {
                        // pos is the row index among the recents, from 0 to 5.
                        bundle.putInt("pos", i);
                        bundle.putString("bucket", BUCKET_RECENTLY_PLAYED);
                    } else {
                        bundle = new Bundle();
                        bundle.putInt("pos", i);
                    }

                    items.add(mediaItem2);
                    AppLogger.logDebug("continue", "mediaid: " + prefix + continueListeningItem.getId() + " type:" + continueListeningItem.getMediaType().toString());
                    mediaItemMap.put(prefix + continueListeningItem.getId(), mediaItem);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectBrowser() {
        browserConnection.connect();

    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Callers that fail package validation get the "empty" root, so they can connect and send
        // transport controls but browse nothing. Allowed callers get the full "root" tree only in
        // car mode, with an extra saying content style hints are supported.
        AppLogger.logVerbose(TAG, "OnGetRoot: clientPackageName=" + clientPackageName
                + "; clientUid=" + clientUid + " ; rootHints=" + rootHints + " :: " + this.ready);
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (!callerValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            AppLogger.logInfo(TAG, "OnGetRoot: Browsing NOT ALLOWED for unknown caller. Returning empty browser root so all apps can use MediaController."
                    + clientPackageName);
            return new MediaBrowserServiceCompat.BrowserRoot("empty", null);
        }


        if (isCarMode(getApplicationContext())) {
            Bundle extras = new Bundle();
            extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
            return new MediaBrowserServiceCompat.BrowserRoot("root", extras);
        }
        return new MediaBrowserServiceCompat.BrowserRoot("empty", null);

    }

    /**
     * Builds metadata for playerService's current track, activates the session if needed, and
     * hands the same metadata to the player for its notifications. A missing playerService throws
     * inside the try and is only logged.
     */
    public void updateMediaSession() {
        try {
            MediaMetadataCompat metadataCompat = MediaBrowserHelper.createMetadata(playerService.getCurrentTrack());
            mediaSession.setMetadata(metadataCompat);
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }
            mediaPlayer.setCurrentMetadata(metadataCompat);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Does the same as updateMediaSession() for a given track, after nulling the session
     * callback's stored metadata.
     */
    protected void updateMetadata(Track track) {
        if (this.sessionCallback != null) {
            this.sessionCallback.metadata = null;
        }

        try {
            MediaMetadataCompat metadataCompat = MediaBrowserHelper.createMetadata(track);
            mediaSession.setMetadata(metadataCompat);
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }
            mediaPlayer.setCurrentMetadata(metadataCompat);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Rebuilds the session metadata from playerService's current track through
     * updateMediaSession(), after dropping the callback's stored metadata.
     */
    protected void clearMetadata() {
        if (this.sessionCallback != null) {
            this.sessionCallback.metadata = null;
        }
        updateMediaSession();

    }


    /**
     * Registered on browserConnection, and it is what completes this service's queue calls. Only
     * queue changes are acted on.
     */
    private class ControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
            AppLogger.logInfo("Music Service", "MusicService onQueueChanged:" + queue.size());
            // A non-empty queue completes the pending setQueue(), setQueueFromTracks() or
            // addNextInQueue() call. An empty one completes resetQueue() once and then drops its
            // callback.
            if (queue.size() > 0) {
                cancelPendingCallback();
            } else {
                if (queueEmptyCallback != null) {
                    queueEmptyCallback.onCleared();
                }
                queueEmptyCallback = null;
            }
        }
    }

    /**
     * Stores callback as pendingCallback and inserts the tracks after the playing item of the
     * session's current queue. With no current queue, the new items alone become the queue. An
     * empty track list sends nothing, so the callback waits for a later queue change.
     */
    public void addNextInQueue(List<Track> tracks, QueueCallback callback) {
        this.pendingCallback = callback;
        this.queueItems = browserConnection.createQueueItems(tracks);
        if (queueItems.size() > 0) {

            if (mediaSession != null && mediaSession.getController() != null) {
                List<MediaSessionCompat.QueueItem> itemqueueItems = mediaSession.getController().getQueue();
                if (itemqueueItems != null && itemqueueItems.size() > 0) {
                    // New items are inserted right after the playing position in the list from
                    // mediaSession.getController().getQueue(). For example, with 5 items and playing position 2, the
                    // new items start at index 3. queueItems then holds the whole combined list.
                    itemqueueItems.addAll(playerService.getPlayingPosition() + 1, queueItems);
                    queueItems = itemqueueItems;
                }
            }
            // This sits inside the size check, so an empty list leaves the session queue
            // unchanged.
            mediaSession.setQueue(queueItems);
        }

    }

    /**
     * Leaves the foreground state and removes the notification through the current updater.
     */
    public void cancelNotificationUpdates() {
        if (notificationUpdater != null) {
            notificationUpdater.stopNotification();
        }
    }

    /**
     * Both this and hideNotification() pass a flag to updateNotification(), true here and false
     * there. Neither does anything before onCreate() builds the manager.
     */
    public void showNotification() {
        if (notificationManager != null) {
            notificationManager.updateNotification(true);
        }
    }

    public void hideNotification() {
        if (notificationManager != null) {
            notificationManager.updateNotification(false);
        }
    }

    /**
     * Replaces the session queue with these tracks and titles it "Queue", with no callback. An
     * empty list, or a missing session controller, leaves the session queue unchanged even though
     * queueItems is still replaced.
     */
    protected void updateQueue(List<Track> playlistTracks) {
        this.queueItems = browserConnection.createQueueItems(playlistTracks);
        if (queueItems.size() > 0) {

            if (mediaSession != null && mediaSession.getController() != null) {
                mediaSession.setQueueTitle("Queue");
                mediaSession.setQueue(queueItems);

            }
        }

    }

    /**
     * Stores callback as pendingCallback and appends the new items after the session's current
     * queue. For example, 3 queued items and 5 new tracks give 8 items, with the new ones at
     * indexes 3 to 7. An empty track list sends nothing.
     */
    public void setQueueFromTracks(List<Track> playlistTracks, final int startPosition, QueueCallback callback) {
        this.pendingCallback = callback;
        this.queueItems = browserConnection.createQueueItems(playlistTracks);
        if (queueItems.size() > 0) {

            if (mediaSession != null && mediaSession.getController() != null) {
                List<MediaSessionCompat.QueueItem> itemqueueItems = mediaSession.getController().getQueue();
                if (itemqueueItems != null && itemqueueItems.size() > 0) {
                    queueItems.addAll(0, itemqueueItems);
                }
            }
            mediaSession.setQueueTitle("Queue");
            mediaSession.setQueue(queueItems);
        }


    }

    /**
     * Replaces the session queue outright with these tracks and ignores what was queued. An empty
     * list leaves the queue as it was, and the callback waits.
     */
    public void setQueue(List<Track> playlistTracks, QueueCallback callback) {
        this.pendingCallback = callback;
        this.queueItems = browserConnection.createQueueItems(playlistTracks);
        if (queueItems.size() > 0) {
            mediaSession.setQueue(queueItems);

        }
    }

    /**
     * Only drops the foreground notification and leaves the foreground state.
     */
    public void onQueueCleared() {
        cancelNotificationUpdates();
    }

    /**
     * Returns true only when the session already has no queue items. It returns false both when it
     * issues the clear and when the session or its controller is missing. The clear itself completes later
     * through onQueueChanged with an empty queue.
     */
    public boolean clearQueue() {
        // A missing session or controller returns false without clearing anything.
        if (mediaSession != null && mediaSession.getController() != null) {
            List<MediaSessionCompat.QueueItem> queueItems = mediaSession.getController().getQueue();
            if (queueItems != null && queueItems.size() > 0) {
                // Sends an empty list; onQueueChanged() then completes the reset.
                mediaSession.setQueue(new ArrayList<MediaSessionCompat.QueueItem>());
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the session queue, then calls callback.onCleared(): at once when the queue is already
     * empty, otherwise when the session reports the empty queue (through queueEmptyCallback).
     */
    public void resetQueue(QueueCallback callback) {
        // The callback is stored before clearing, so the empty-queue report finds it. On the
        // immediate path it is nulled before onCleared(), so a later empty report cannot run it
        // again.
        queueEmptyCallback = callback;
        if (clearQueue()) {
            queueEmptyCallback = null;
            callback.onCleared();
        }
    }


    /**
     * @param query  A suggestion query string
     * @param extras A Bundle of extras applicable to this query.
     * @param result Returns a list of results for the given query
     */
    @Override
    public void onSearch(String query, Bundle extras, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        AppLogger.logMessage("onSearch ::: query = [" + query + "], extras = [" + extras + "], result = [" + result + "]");
        // Detached before the asynchronous suggestion request, and SuggestionListener answers it.
        result.detach();
        search(query, extras, result);


    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logMessage("onBind :::::::::: " + intent.getAction());
        return super.onBind(intent);

    }

    @Override
    public void onCreate() {
        // Order matters here. The session and its callback exist before the token is published.
        // The notification manager exists before the player, whose listener builds notifications.
        // The browser connection comes last, because its connect callback reads playerService and
        // sets this session's queue.
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        sessionCallback = new SessionCallback();
        callerValidator = new PackageValidator(this);
        mediaSession.setCallback(sessionCallback);//set callbacks for keycode events

        // Flag 7 as in onPlayFromMediaId(): media buttons, transport controls and queue commands.
        mediaSession.setFlags(7);
        // The session token must be set during onCreate() so that browsers can connect.
        setSessionToken(mediaSession.getSessionToken());

        AppPreferences.getInstance(getApplicationContext()).loadSettings();
        notificationManager = new PlayerNotificationManager(this);

        mediaPlayer = new ExoMediaPlayer(this, new PlaybackListener(true));
        Log.d(TAG, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");

        // Only obtains the shared instance; the return value is not kept.
        AudioFocusController.getInstance();


        setupBrowserConnection();

    }

    @Override
    public void onDestroy() {
        // Teardown runs as browser connection, notification manager, player, and the session last.
        disconnectBrowser();
        notificationManager.onDestroy();

        mediaPlayer.release();
        mediaSession.release();

        //destroy and free used resources
        Log.d(TAG, "onDestroy: MediaPlayerAdapter stopped, and MediaSession released");
    }

    private void disconnectBrowser() {
        //Disconnects any active browser controller
        browserConnection.disconnect();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the service when the app's task is removed from recents.
        stopSelf();
    }

    /**
     * Created in onCreate(). updateMetadata() and clearMetadata() check it for null before using
     * it.
     */
    private SessionCallback sessionCallback;


}
