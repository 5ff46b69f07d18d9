/*
 * Builds and posts the media-style playback notification for the music service. It picks the
 * title, text, action buttons and artwork from the static player service's current track, play
 * mode and queue state. createNotification stores the latest metadata, playback state and session
 * token, then buildNotification assembles a builder from them. updateNotification replays those
 * stored values, so it does nothing until createNotification has run once. Artwork starts as a
 * cached or default bitmap, and background tasks later swap in the real image and re-post the same
 * notification id, through startForeground or a plain notify.
 */
package com.ixtania.myplay.activity.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LinearTvActivity;
import com.ixtania.myplay.activity.ui.AlertActivity;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LanguageConfig;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Keeps playback-related notifications up to date.
 */
public class PlayerNotificationManager {
    private static final String TAG = "a";
    /**
     * Every cancel, notify, startForeground and artwork re-post in this class uses this one id, so
     * each post replaces the same single notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 412;
    private static final int REQUEST_CODE = 501;
    /**
     * Used both to build every notification and to look up the channel in createChannel; a
     * different value would make the system create and show a separate channel on Oreo and later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.ixtania.myplay.activity.player.channel1";
    /**
     * Keyed by track id. Holds only the bitmap of the most recently cached track id.
     */
    private HashMap<Long, Bitmap> bitmapCache = new HashMap();
    private final MusicService service;
    private final NotificationManager notificationManager;
    /**
     * Holds the builder from the latest buildNotification; the delayed runnable in
     * updateNotification builds from this field when it fires, not when it is scheduled.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationCompat.Action pauseAction;
    private NotificationCompat.Action playAction;
    private NotificationCompat.Action nextAction, previousAction;
    /**
     * These three hold the last arguments passed to createNotification; updateNotification
     * rebuilds from them and returns early while any of them is still null.
     */
    private MediaSessionCompat.Token sessionToken;
    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;
    /**
     * Only the network artwork load is kept here, so a newer load can cancel an older one;
     * local-file loads in loadFallbackArtwork are not tracked or cancelled.
     */
    private AsyncTask<Void, Void, Bitmap> artworkTask;

    /**
     * The actions built here are starting values: buildNotification replaces the previous, play,
     * pause and next actions on every build, with icons chosen from the player state at that
     * moment.
     */
    public PlayerNotificationManager(MusicService musicService) {
        this.service = musicService;
        notificationManager =
                (NotificationManager)
                        musicService.getSystemService(Context.NOTIFICATION_SERVICE);
        playAction =
                new NotificationCompat.Action(
                        R.drawable.icon_play_new,
                        musicService.getString(R.string.label_play),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                musicService, PlaybackStateCompat.ACTION_PLAY));
        pauseAction =
                new NotificationCompat.Action(
                        R.drawable.icon_pause_new,
                        musicService.getString(R.string.label_pause),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                musicService, PlaybackStateCompat.ACTION_PAUSE));

        int dtlPrIcon;
        boolean isPreviousDisabled = false;

        // The previous icon is grey only when a player service exists and reports the queue at its
        // start; with no player service it stays white.
        if (null != MusicService.playerService && MusicService.playerService.isAtQueueStart()) {
            isPreviousDisabled = true;
        }

        if (isPreviousDisabled) {
            dtlPrIcon = R.drawable.icon_prev_new_gray;
        } else {
            dtlPrIcon = R.drawable.icon_prev_new_white;
        }

        nextAction =
                new NotificationCompat.Action(
                        R.drawable.icon_next_new_white,
                        musicService.getString(R.string.label_next),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                musicService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction =
                new NotificationCompat.Action(
                        dtlPrIcon,
                        musicService.getString(R.string.label_previous),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                musicService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // Cancel any leftover player notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getActiveNotifications needs API 23, hence the version guard; only entries whose id
            // equals NOTIFICATION_ID are cancelled, so other notifications from the app stay.
            if (notificationManager.getActiveNotifications().length > 0) {
                for (StatusBarNotification notificationTmp : notificationManager.getActiveNotifications()) {
                    if (notificationTmp.getId() == NOTIFICATION_ID) {
                        notificationManager.cancel(notificationTmp.getId());
                    }
                }
            }
        }
    }

    /**
     * Records the three inputs for later updateNotification calls, then builds and returns the
     * Notification without posting it; showing it is left to the caller.
     */
    public Notification createNotification(
            MediaMetadataCompat mediaMetadata,
            PlaybackStateCompat playbackState,
            MediaSessionCompat.Token token) {
        this.metadata = mediaMetadata;
        this.playbackState = playbackState;
        this.sessionToken = token;
        boolean isPlaying = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
        // The player service's own state overrides the session state when it is available. For
        // example, a session state of PLAYING while the player service reports PAUSED gives
        // isPlaying false, so the play button is shown.
        if (MusicService.playerService != null) {
            isPlaying = MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING;
        }
        // contentType stays empty unless the metadata has key "110". buildNotification compares it
        // with "110" to add the 15-second rewind and forward buttons, drop the favourite button
        // and change the compact layout.
        String contentType = "";
        if (mediaMetadata.containsKey("110")) {
            contentType = mediaMetadata.getString("110");
        }
        return buildNotification(playbackState, token, isPlaying, mediaMetadata.getDescription(), contentType).build();
    }

    /**
     * buildNotification method Build a new notification according to the current state of the
     * MediaSession.
     */
    private NotificationCompat.Builder buildNotification(
            PlaybackStateCompat state,
            MediaSessionCompat.Token token,
            boolean isPlaying,
            MediaDescriptionCompat description,
            String contentType) {
        // Create the (mandatory) notification channel when running on Android Oreo.
        if (supportsNotificationChannels()) {
            // Runs on every build, but createChannel creates the channel only once and reuses it
            // afterwards.
            createChannel();
        }
        AppLogger.logInfo("NotificationManager", "buildNotification:" + state.getState());
        // count becomes 1 only when no cached bitmap exists for the current track and the default
        // tile image is used instead. The network download further down starts only in that case,
        // so a track whose art is already cached is not fetched again.
        int count = 0;
        Bitmap artworkIcon = null;
        artworkIcon = loadCachedArtwork();
        if (artworkIcon == null) {
            artworkIcon =
                    BitmapFactory.decodeResource(
                            service.getResources(), R.drawable.background_home_tile_album_default);
            count = 1;
        }
        // The description's title feeds subText and its subtitle feeds header; they become the
        // displayed title and text only in the last branch, or as fallbacks in the other two.
        final String subText =
                description.getTitle() != null ? description.getTitle().toString() : "";
        final String header = description.getSubtitle() != null ? description.getSubtitle().toString() : "";

        NotificationCompat.Builder builder;
        boolean isTrack = false;
        // Live radio branch: the title starts as the current track's title, or subText when there
        // is no track, and the text starts as the localized live radio label.
        if (null != MusicService.playerService && MusicService.playerService.getPlayMode()
                == PlayerMode.LIVE_STATION_RADIO) {
            Track track = MusicService.playerService.getCurrentTrack();
            String title = subText;
            if (track != null) {
                title = track.getTitle();
            }
            String activeStation;
            activeStation = this.service.getResources().getString(R.string.live_radio_blue_title);

            // With both station details and a current channel, a track titled "Song" gives the
            // text "<live radio label> - Song", and the channel's title becomes the content title.
            // Without them, the track title stays the title and the label alone is the text.
            if (MusicService.playerService.getLiveStationDetails() != null && MusicService.playerService.currentChannel != null) {
                activeStation = activeStation + " - " + title;

                title = MusicService.playerService.currentChannel.getTitle();
            }

            builder = new NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID);
            builder.setColorized(true);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentIntent(contentIntent());
            builder.setContentTitle(title);
            builder.setContentText(activeStation);
            builder.setLargeIcon(artworkIcon);
            builder.setVibrate(new long[]{0});

        } else if (null != MusicService.playerService && MusicService.playerService.getCurrentTrack() != null) {
            // For a non-radio track the text falls back from artist name to album name to the
            // session subtitle; isEmpty treats both null and "" as missing, so either moves on to
            // the next choice.
            Track track = MusicService.playerService.getCurrentTrack();
            String title = track.getTitle();
            String pgm_actors = track.getArtistName();
            if (TextUtils.isEmpty(pgm_actors)) {
                pgm_actors = track.getAlbumName();
            }

            if (TextUtils.isEmpty(pgm_actors)) {
                pgm_actors = header;
            }
            // When the player service reports a pause by the user, both title and text are
            // replaced with "Advertisement", whatever the track data says.
            if (MusicService.playerService.isPausedByUser()) {
                title = "Advertisement";
                pgm_actors = title;
            }
            // Marks the track branch; only this branch can receive the favourite button further
            // down.
            isTrack = true;
            builder = new NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID);
            builder.setColorized(true);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentIntent(contentIntent());
            builder.setContentTitle(title);
            builder.setContentText(pgm_actors);
            builder.setLargeIcon(artworkIcon);
            builder.setVibrate(new long[]{0});
        } else {
            // With no player service or no current track, the title and text come straight from
            // the media description.
            builder = new NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID);
            builder.setColorized(true);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentIntent(contentIntent());
            builder.setContentTitle(subText);
            builder.setContentText(header);
            builder.setLargeIcon(artworkIcon);
            builder.setVibrate(new long[]{0});
        }
        notificationBuilder = builder;
        // Swiping the notification away sends a media-button STOP to the service.
        notificationBuilder.setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service, PlaybackStateCompat.ACTION_STOP));
        // 1 is the public visibility level, so the full content is shown on a secure lock screen.
        notificationBuilder.setVisibility(1);

        notificationBuilder.setShowWhen(false);

        // The rewind button is added before all others, so it takes action index 0, which the
        // "110" compact layout below relies on.
        if (contentType.equalsIgnoreCase("110")) {
            Intent deleteIntentRwd15Sec = new Intent();
            deleteIntentRwd15Sec.setAction("com.ixtania.myplay.activity.intent.action.rew_15_sec");
            // Request code 12346 and a distinct action keep this broadcast apart from the forward
            // and favourite ones; FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
            // refreshes its extras.
            PendingIntent pendingIntentRwd15Sec = PendingIntent.getBroadcast(service,
                    12346, deleteIntentRwd15Sec, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_podcast_rew_15_secs, service.getString(R.string.label_rewind_15_secs), pendingIntentRwd15Sec);
        }

        int icon;

        // Previous is white only in MUSIC mode when not at the queue start; live radio, other
        // modes and a missing player service all get grey. The button sends SKIP_TO_PREVIOUS in
        // every case; only its icon changes.
        icon = R.drawable.icon_prev_new_gray;
        if (null != MusicService.playerService && !MusicService.playerService.isAtQueueStart()
                && MusicService.playerService.getPlayMode() == PlayerMode.MUSIC) {
            icon = R.drawable.icon_prev_new_white;
        }

        previousAction =
                new NotificationCompat.Action(
                        icon,
                        service.getString(R.string.label_previous),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        notificationBuilder.addAction(previousAction);
        // pst stays null without a player service; the replay-icon check below also requires the
        // service, so it never sees the null.
        PlayerService.PlayerState pst = null;
        if (MusicService.playerService != null) {
            PlayerService.PlayerState tmpPst = MusicService.playerService.getPlaybackState();
            pst = tmpPst;
            AppLogger.logInfo("PlayerService.State", "PlayerService.State Noti :::" + pst.toString());
        }
        // The replay icon needs all four conditions; excluding PAUSED keeps the normal play icon
        // after a pause even when the queue is inactive. With no player service, playAction keeps
        // whatever icon it already had.
        if (MusicService.playerService != null) {
            // At the end of the queue with repeat off, the play button shows a replay icon.
            if (!isPlaying && !MusicService.playerService.isQueueActive() && MusicService.playerService.getPlaybackState2() == PlayerService.RepeatMode.OFF && pst != PlayerService.PlayerState.PAUSED) {
                playAction = new NotificationCompat.Action(
                        R.drawable.icon_widget_player_repeat_white,
                        service.getString(R.string.label_play),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
            } else {
                playAction = new NotificationCompat.Action(
                        R.drawable.icon_play_new,
                        service.getString(R.string.label_play),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
            }
        }

        // In live radio the pause slot shows a stop icon, but its intent is still ACTION_PAUSE.
        if (MusicService.playerService != null && MusicService.playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
            pauseAction = new NotificationCompat.Action(
                    R.drawable.ic_mini_player_stop,
                    service.getString(R.string.label_pause),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));
        } else {
            pauseAction =
                    new NotificationCompat.Action(
                            R.drawable.icon_pause_new,
                            service.getString(R.string.label_pause),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));
        }
        // Only one of pause or play is added, so the toggle fills a single slot: index 2 when the
        // rewind button is present, otherwise index 1.
        notificationBuilder.addAction(isPlaying ? pauseAction : playAction);

        // Next is grey when the queue is inactive or in live radio; with no player service it
        // stays white. Its intent is SKIP_TO_NEXT either way.
        if (MusicService.playerService != null && (!MusicService.playerService.isQueueActive() || MusicService.playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO)) {
            icon = R.drawable.icon_next_new_gray;
        } else {
            icon = R.drawable.icon_next_new_white;
        }

        nextAction =
                new NotificationCompat.Action(
                        icon,
                        service.getString(R.string.label_next),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        notificationBuilder.addAction(nextAction);


        new NotificationCompat.Action(
                R.drawable.ic_podcast_forward_15_secs,
                service.getString(R.string.label_rewind_15_secs),
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service,
                        PlaybackStateCompat.ACTION_FAST_FORWARD));
        // The forward button follows next, giving the "110" layout rewind, previous, toggle, next
        // and forward at indexes 0 to 4.
        if (contentType.equalsIgnoreCase("110")) {
            Intent deleteIntentFwd15Sec = new Intent();
            deleteIntentFwd15Sec.setAction("com.ixtania.myplay.activity.intent.action.for_15_sec");
            PendingIntent pendingIntentFor15Sec = PendingIntent.getBroadcast(service, 12345, deleteIntentFwd15Sec, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_podcast_forward_15_secs, service.getString(R.string.label_forward_15_secs), pendingIntentFor15Sec);
        }

        // The favourite icon turns blue when the current track is marked favourite; the button is
        // added only for track content whose type is not "110".
        if (isTrack) {
            int favIcon = R.drawable.icon_main_player_favorites_white;
            if (MusicService.playerService != null && MusicService.playerService.getCurrentTrack() != null && MusicService.playerService.getCurrentTrack().isFavorite()) {
                favIcon = R.drawable.icon_main_player_favorites_blue;
            }
            Intent deleteIntent = new Intent();
            deleteIntent.setAction("com.ixtania.myplay.activity.intent.action.play_fav_clicked");
            // This shares request code 12345 with the forward broadcast, but the different intent
            // actions make them separate PendingIntents.
            PendingIntent dismissIntent = PendingIntent.getBroadcast(service, 12345, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (!contentType.equalsIgnoreCase("110")) {
                notificationBuilder.addAction(favIcon, service.getString(R.string.label_favorite), dismissIntent);
            }

        }
        // Compact view picks action indexes: for "110" that is 0, 2, 4, meaning rewind, play/pause
        // and forward. Otherwise 0, 1, 2 means previous, play/pause and next, with the favourite
        // at index 3 shown only in the expanded view.
        if (contentType.equalsIgnoreCase("110")) {
            notificationBuilder.setStyle(
                    new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(token)
                            .setShowActionsInCompactView(0, 2, 4)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(
                                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                                            service,
                                            PlaybackStateCompat.ACTION_STOP)));
        } else {
            notificationBuilder.setStyle(
                    new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(token)
                            .setShowActionsInCompactView(0, 1, 2)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(
                                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                                            service,
                                            PlaybackStateCompat.ACTION_STOP)));
        }

        if (TextUtils.isEmpty(null)) {
            // Local tracks decode their art from the local image path on every build. Remote
            // tracks try the large image URL, then the small one, then, only for "110" content,
            // the track's own image URL.
            if (MusicService.playerService != null && MusicService.playerService.getCurrentTrack() != null) {
                Track track = MusicService.playerService.getCurrentTrack();
                if (track.isLocal()) {
                    loadFallbackArtwork(track.getId(), track.getLocalImagePath(), isPlaying, notificationBuilder);
                } else {
                    String url = ImageUrlBuilder.getImageUrl(track.getImages());
                    if (TextUtils.isEmpty(url)) {
                        url = ImageUrlBuilder.getSmallImageUrl(track.getImages());
                    }
                    if (TextUtils.isEmpty(url)) {
                        if (contentType.equalsIgnoreCase("110")) {
                            url = track.getImageUrl();
                        }
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // The remote download starts only when the default image was used above;
                        // if no URL is found, the default image stays.
                        if (count == 1) {
                            AppLogger.logInfo("Notification", "Notification Img Url:::::: " + url);
                            loadArtworkAsync(track.getId(), url, notificationBuilder, state, token, isPlaying, description);
                        }
                    }
                }
            }
        }
        return notificationBuilder;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
    }

    /**
     * Holds the last runnable posted by updateNotification, so the next call can remove it before
     * it fires.
     */
    Runnable pendingUpdate;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * posted runnables run on that thread.
     */
    Handler handler = new Handler();

    /**
     * Debounces re-posting. While playing, two calls one second apart remove the first runnable,
     * so only the second posts, two seconds after it was made. When not playing, the delay is
     * zero, but the post still runs later on the handler's thread.
     */
    public void updateNotification(boolean isPlaying) {
        try {
            if (notificationBuilder == null || notificationManager == null || metadata == null || playbackState == null || sessionToken == null) {
                return;
            }
            if (pendingUpdate != null && handler != null)
                handler.removeCallbacks(pendingUpdate);
            // Rebuilding through createNotification refreshes notificationBuilder, which the
            // runnable reads when it fires. It may also start a new artwork load that posts on its
            // own.
            createNotification(metadata, playbackState, sessionToken);
            handler.postDelayed(pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The foreground-or-notify choice uses the player state when the runnable
                        // runs, not the isPlaying value passed to updateNotification.
                        if (null != MusicService.playerService && MusicService.playerService
                                .getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                            MusicService.playerService.startForeground(NOTIFICATION_ID, notificationBuilder.build());
                        } else {
                            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }
            }, isPlaying ? 2000 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a bitmap only when the cache's single entry belongs to the current track's id; with
     * no player service or no current track it returns null.
     */
    private Bitmap loadCachedArtwork() {
        try {
            if (null != MusicService.playerService && MusicService.playerService.getCurrentTrack() != null) {
                return bitmapCache.get(MusicService.playerService.getCurrentTrack().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Tries the dark vibrant, dark muted, muted and light muted swatches in that order. If none
     * exists, or Palette throws, it uses the dark_full_player_bg colour resource.
     */
    private int pickDominantColor(Bitmap bitmap) {
        int rgb = 0;
        try {
            Palette palette = Palette.from(bitmap).generate();
            Palette.Swatch swatch = palette.getDarkVibrantSwatch();
            if (swatch == null) {
                swatch = palette.getDarkMutedSwatch();
            }
            if (swatch == null) {
                swatch = palette.getMutedSwatch();
            }

            if (swatch == null) {
                swatch = palette.getLightMutedSwatch();
            }

            if (swatch == null) {
                rgb = service.getResources().getColor(R.color.dark_full_player_bg);
            } else {
                rgb = swatch.getRgb();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            rgb = service.getResources().getColor(R.color.dark_full_player_bg);
        }
        return rgb;
    }

    private boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True only when a LinearTvActivity instance exists and is not paused; a missing instance
     * counts as not visible.
     */
    private boolean isLinearTvVisible() {
        if (null != LinearTvActivity.instance) {
            return !LinearTvActivity.instance.isPaused;
        } else
            return false;
    }

    /**
     * createChannel method Create a Notifications Channel, which is required for Android Oreo
     * notifications.
     */
    private void createChannel() {
        // An existing channel is reused untouched, so the settings below apply only when the
        // channel is first created.
        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            CharSequence name = "MediaSession";
            // The user-visible description of the channel.
            String description = "MediaSession and MediaPlayer";
            // Low importance lets the notification appear without sound; vibration is also turned
            // off below.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            try {
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{Long.valueOf("0")});
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            notificationManager.createNotificationChannel(mChannel);
            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }
    }

    /**
     * A user pause gives an empty Intent. So does a HomeActivity instance whose current player
     * type is levelThree while linear TV is not visible. In every other case a tap opens
     * AlertActivity.
     */
    private PendingIntent contentIntent() {
        Intent openUI =
                new Intent(service, AlertActivity.class);
        if (null != MusicService.playerService && MusicService.playerService.isPausedByUser()) {
            openUI = new Intent();
            AppLogger.logInfo("Notification", "MusicNotification Intent: Blank");
        } else {
            if ((null != HomeActivity.instance) && (HomeActivity.getCurrentPlayerType() == LanguageConfig.levelThree) && !isLinearTvVisible()) {
                openUI = new Intent();
                AppLogger.logInfo("Notification", "MusicNotification Intent: Blank");
            } else {
                AppLogger.logInfo("Notification", "MusicNotification Intent: AlertActivity");
            }
        }
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent before creating this one, so the tap target follows the latest choice.
        return PendingIntent.getActivity(
                service,
                REQUEST_CODE,
                openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Downloads remote artwork off the main thread, then sets it as the large icon on the builder
     * captured at build time and re-posts under NOTIFICATION_ID.
     */
    private void loadArtworkAsync(final long key, final String url, final NotificationCompat.Builder builder, final PlaybackStateCompat state, final MediaSessionCompat.Token token, final boolean isPlaying, final MediaDescriptionCompat description) {
        // Cancelling the older task keeps its result out of onPostExecute, since a cancelled
        // AsyncTask delivers to onCancelled instead.
        if (artworkTask != null && !artworkTask.isCancelled()) {
            artworkTask.cancel(true);
        }
        artworkTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void[] params) {
                Bitmap bitmap = null;
                // Glide's submit returns a future, and get blocks this background thread until the
                // image loads. A failure is caught and leaves null, so nothing is posted.
                Future<Bitmap> bImageFuture = Glide.with(service.getApplicationContext())
                        .asBitmap()
                        .load(url)
                        .submit();
                try {
                    bitmap = bImageFuture.get();
                    pickDominantColor(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap mmBitmap) {
                if (mmBitmap != null) {
                    try {
                        // Cached and posted only while the track that started the load is still
                        // the current track.
                        if (null == MusicService.playerService || MusicService.playerService.getCurrentTrack() == null
                                || MusicService.playerService.getCurrentTrack().getId() != key) {
                            return;
                        }
                        // Caching before posting lets the next rebuild find this bitmap through
                        // loadCachedArtwork, so count stays 0 and no second download starts.
                        cacheBitmap(key, mmBitmap);
                        builder.setLargeIcon(mmBitmap);
                        // isPlaying is the value captured when the notification was built.
                        // startForeground is used only while it was playing and a player service
                        // exists; otherwise a plain notify updates the notification.
                        if (isPlaying) {
                            if (null != MusicService.playerService) {
                                MusicService.playerService.startForeground(NOTIFICATION_ID, builder.build());
                            } else {
                                notificationManager.notify(NOTIFICATION_ID, builder.build());
                            }

                        } else {
                            notificationManager.notify(NOTIFICATION_ID, builder.build());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        };
        artworkTask.execute();
    }

    /**
     * Decodes a local track's art from its stored path through ImageLoader. If that yields null or
     * throws, it loads the default tile drawable through Glide. The result is cached and posted
     * without checking that the track is still current.
     */
    private void loadFallbackArtwork(final long key, final String value, final boolean isPlaying, final NotificationCompat.Builder builder) {
        AsyncTask<Void, Void, Bitmap> asynctask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void[] params) {
                Bitmap decodedBitmap = null;
                try {
                    decodedBitmap = ImageLoader.getInstance(service.getApplicationContext()).getBitmap(value);
                    if (decodedBitmap != null) {
                        pickDominantColor(decodedBitmap);
                        return decodedBitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    decodedBitmap = Glide.with(service.getApplicationContext()).asBitmap().load(R.drawable.background_home_tile_album_default).submit().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return decodedBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap mmBitmap) {
                if (mmBitmap != null) {
                    try {
                        cacheBitmap(key, mmBitmap);
                        builder.setLargeIcon(mmBitmap);

                        if (isPlaying) {
                            if (null != MusicService.playerService) {
                                MusicService.playerService.startForeground(NOTIFICATION_ID, builder.build());
                            } else {
                                notificationManager.notify(NOTIFICATION_ID, builder.build());
                            }

                        } else {
                            notificationManager.notify(NOTIFICATION_ID, builder.build());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        };

        asynctask.execute();
    }

    /**
     * Skips caching entirely while the player service reports a pause by the user. It also needs a
     * current track and a bitmap with positive width. A new key clears the map first, so at most
     * one entry remains; the same key just overwrites its bitmap.
     */
    private void cacheBitmap(final long key, final Bitmap bitmap) {
        try {
            if (null != MusicService.playerService && MusicService.playerService.isPausedByUser()) {
                return;
            }
            if (null != MusicService.playerService && MusicService.playerService.getCurrentTrack() != null && bitmap != null && bitmap.getWidth() > 0) {
                if (!bitmapCache.containsKey(key)) {
                    bitmapCache.clear();
                }
                bitmapCache.put(key, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
