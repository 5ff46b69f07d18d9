/*
 * Plays a list of live TV channels, either in an embedded ExoPlayer view or on a Google Cast
 * receiver, with a scrolling channel list under the player. onCreate builds the views, takes a
 * screen wake lock and sets up Cast, and initViews asks DataManager for the first page of
 * channels. onSuccess fills ChannelAdapter and picks a channel; playChannel then calls
 * startVideoPlayback, which loads the stream on the Cast RemoteMediaClient or prepares the local
 * player. Cast session callbacks and CastMediaListener feed updatePlaybackState and the on-screen
 * controls. The current channel, media info and analytics JSON are shared with
 * HomeActivity.instance and kept in static fields. Scrolling shrinks and lifts the player, and
 * orientation changes switch between the portrait layout and a full-screen landscape one.
 */
package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.AudioFocusController;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteActionProvider;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ExoTvVideoPlayer;
import com.ixtania.myplay.activity.util.HidingScrollListener2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LocaleHelper;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.ResizeTransformer;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.SessionHelper;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the share, full-screen and play/pause buttons as the click listener, and receives
 * DataManager request callbacks (onStart, onSuccess, onFailure) as the ResponseListener.
 */
public class LinearTvActivity extends SecondaryActivity
        implements View.OnClickListener, ResponseListener {
    /**
     * Requested orientation for leaving full screen. From GINGERBREAD on it is the sensor variant,
     * so the device may be held either way up while portrait stays locked.
     */
    @SuppressLint("InlinedApi")
    private static final int PORTRAIT_ORIENTATION;
    /**
     * Requested orientation for full screen, chosen by the same API-level rule as the portrait
     * value.
     */
    @SuppressLint("InlinedApi")
    private static final int LANDSCAPE_ORIENTATION;

    static {
        PORTRAIT_ORIENTATION = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        LANDSCAPE_ORIENTATION = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public static String selectedChannelId;
    /**
     * Analytics JSON for the Cast stream being timed. updatePlaybackState creates it on PLAYING
     * when it is null or holds another content id, and reportPlaybackStats sends it and clears it.
     * It is static so that the static reportPlaybackStats can reach it.
     */
    public static JSONObject playbackStats = null;
    /**
     * Set in onCreate and cleared in onDestroy, so other classes see the running screen only while
     * it exists.
     */
    public static LinearTvActivity instance;
    /**
     * When Cast pauses, stopPosition keeps the stream position and seekPosition counts the seconds
     * spent paused, using seekTicker. When Cast resumes with both above zero, seekToPosition runs,
     * and then both are reset to 0.
     */
    int stopPosition = 0, seekPosition = 0;
    /**
     * Adds one second per run and posts itself again. Removing the callback first keeps at most
     * one copy pending; updatePlaybackState stops the loop when Cast reports playing.
     */
    Runnable seekTicker = new Runnable() {
        @Override
        public void run() {
            seekPosition++;
            handler.removeCallbacks(seekTicker);
            handler.postDelayed(seekTicker, 1000);
        }
    };
    /**
     * Runs every 5 s while local playback is tracked. recordPlayDuration adds the time since
     * playStartTime, then trackPlaybackStart posts this runnable again and resets playStartTime.
     * The loop ends in stopPlaybackTracking and onDestroy.
     */
    Runnable trackingTicker = new Runnable() {
        @Override
        public void run() {
            recordPlayDuration();
            trackPlaybackStart();
        }
    };
    /**
     * Id of the item on the Cast receiver, taken from getLinearTvId. It is empty when no linear TV
     * item is casting.
     */
    String currentLinearTvId;
    public boolean isPaused = false;
    AppCompatActivity activity;
    Video currentVideo;
    /**
     * Cast MediaInfo for the current channel, stored as Object and read through getMediaInfo.
     * startVideoPlayback builds it, and it is exchanged with HomeActivity as pendingResult.
     */
    Object mediaInfo;
    public ImageButton playPauseButton;
    MediaItem currentMediaItem;
    /**
     * Cast RemoteMediaClient, CastContext and CastSession, stored as Object and cast back by
     * getCastMedia, getCastContext and getCastSession.
     */
    public Object castRemoteClient, castContext, castSession;
    /**
     * Stream position and duration captured in onSessionEnding, before the session goes away.
     */
    protected long castApproxDuration, castStreamDuration;
    /**
     * These two flags make the scroll listener rewrite the action bar only once per fade-in or
     * fade-out of the big title, not on every scroll event.
     */
    boolean isTitleCollapsed = false;
    boolean isTitleExpanded = false;
    /**
     * Position in adapter contents of the selected channel; -1 means none yet. Several Cast paths
     * use it as a guard before replaying.
     */
    int channelIndex = -1;
    ChannelAdapter adapter;
    private View backgroundView,
            bottomShadowView, portBannerLayout, blankViewLayout;
    private RelativeLayout backgroundImageLayout, portBannerContainer, portBannerAdView, landBannerContainer,
            landBannerAdView;
    /**
     * All four are set once in initViews from the screen width and are used by the scroll listener
     * and the layout code.
     */
    private int playerWidth, playerHeight, topPortionHeight, playerMargin;
    private Toolbar toolbar;
    private GlymphTextView shareButton, fullScreenButton;
    private ProgressBar progressBar;
    private ExoTvVideoPlayer playerController;
    private PlayerService playerService;
    private TextView titleText, descriptionText;
    private LinearLayout titleLayout;
    private ResizeTransformer motionHelper;
    /**
     * Hides the player controls 4 s after restartHideTimer.
     */
    private CountDownTimer hideTimer;
    private OrientationState orientationState;
    private OrientationEventListener orientationListener;
    private DataManager dataManager;
    private View moreProgressView;
    private AudioBecomingNoisyReceiver audioNoisyReceiver;
    /**
     * Keeps onApplicationDisconnected from running twice, since the ended, resume-failed and
     * start-failed callbacks all call it. The 500 ms follow-up clears it again.
     */
    private boolean isDisconnecting = false;
    /**
     * Set in onPause if the local player was playing, and in startPlayback; onResume restarts the
     * player when it is true.
     */
    private boolean wasPlayingOnPause = false;
    private PowerManager.WakeLock wakeLock;
    /**
     * Each holds the single pending runnable of its kind. A new one removes the earlier one from
     * the handler first.
     */
    private Runnable delayedRunnable, bannerRunnable;

    private Handler handler = new Handler();
    /**
     * Count of channel pages loaded so far. Requests ask for pageNumber + 1, and 0 means the first
     * page has not yet arrived.
     */
    private int pageNumber = 0;
    /**
     * Set to false once a page comes back empty or null, or parsing fails; loadMoreIfNeeded then
     * stops asking.
     */
    private boolean hasMorePages = true;
    /**
     * Prevents overlapping page requests; cleared when a page response is handled in onSuccess.
     */
    private boolean isFetchingMore = false;
    private boolean isApiCalling = false;
    private boolean fullScreenEnabled = false;
    private String screenName = "Lineartv";

    /**
     * Bucket id sent with each channel-page request, together with screenName.
     */
    private String bucketId = "51";

    /**
     * These three hold the player's vertical translation, width and height, captured just before
     * the landscape layout and put back by the portrait layout.
     */
    private float savedPlayerAlpha = 0;
    private int savedPlayerWidth = 0;
    private int savedPlayerHeight = 0;
    /**
     * How many channel rows fit below the player. It is measured after the first layout and stays
     * -1 until then. ChannelAdapter pads its row count up to this value.
     */
    private int visibleItemCount = -1;

    /**
     * True between beginPlaybackTracking and stopMusicTv, so the stop work runs once per start.
     */
    private boolean isStreamStarted = false;

    public LinearTvActivity() {
    }

    /**
     * Wall-clock start of the stretch of play being measured; reset by each trackPlaybackStart.
     */
    private long playStartTime = 0;

    /**
     * Local play time added up for the current channel, reset when trackPlaybackStart sees a new
     * content id.
     */
    private long totalPlayedMillis = 0;

    /**
     * Set when a channel is picked. buildPlaybackJson stores the whole seconds since then as
     * KEY_LOAD_TIME.
     */
    private long contentStartTime = 0;

    /**
     * Content id seen by the last trackPlaybackStart; a different id starts a new analytics
     * record.
     */
    private long lastContentId = -1;

    /**
     * String form of the analytics JSON for local playback. recordPlayDuration adds the duration
     * to it and saves it.
     */
    private String playbackJson = null;

    /**
     * Set at the first Cast BUFFERING state and cleared when PLAYING uses it for the load time.
     */
    private long bufferStartTime = 0;
    private HidingScrollListener2 scrollListener;
    private Object sessionListener;
    private CastConnectionListener mediaListener;
    private Object mediaRouter;
    private Object routeSelector;
    private Object routeCallback;
    private CastDevice castDevice;
    private Object castMediaListener;
    /**
     * Three-state record of the background music: null means not recorded yet. syncCastState
     * records it once, and onDestroy resumes music only when it is FALSE.
     */
    private Boolean wasPausedOnCast = null;

    /**
     * Asks the Cast client while a Cast session is connected, and the local player otherwise.
     */
    private boolean isVideoPlaying() {
        if (isCastConnected()) {
            return isCastPlaying();
        } else {
            return playerController.isPlaying();
        }
    }

    /**
     * Shows the icon 200 ms later. Any pending update is cancelled first, so a burst of Cast
     * status changes leaves only the last icon.
     */
    private void schedulePlayIcon(boolean isPlay) {
        if (delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    setPlayIcon(false, isPlay);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        };
        handler.postDelayed(delayedRunnable, 200);
    }

    /**
     * True only when the play/pause button carries TAG_IS_REPEAT set to true; setRepeatTag writes
     * that tag.
     */
    private boolean isRepeatTagged() {
        return playPauseButton != null && playPauseButton.getTag(R.string.TAG_IS_REPEAT) != null
                && (boolean) playPauseButton.getTag(R.string.TAG_IS_REPEAT);
    }

    /**
     * Called from CastMediaListener.onStatusUpdated and needs a non-null castRemoteClient. It
     * reads the state, idle reason and approximate position from the remote client and keeps the
     * pause counter, icons and Cast analytics in step.
     */
    private void updatePlaybackState() {
        int playbackState = getCastMedia().getPlayerState();
        int idleReason = getCastMedia().getIdleReason();
        int pos = (int) getCastMedia().getApproximateStreamPosition();
        // Cast player states: 1 idle, 2 playing, 3 paused, 4 buffering
        switch (playbackState) {
            case 1:
                // Idle reasons are only logged; idle changes nothing else.
                if (idleReason == 1) {
                    AppLogger.logVerbose("LinearTvActivity", "LinearTv updatePlaybackState IDLE_REASON_FINISHED");
                } else if (idleReason == 0) {
                    AppLogger.logVerbose("LinearTvActivity", "LinearTv updatePlaybackState IDLE_REASON_NONE");
                }
                break;
            case 3:
                // Starts a paused stretch: the counter starts from 0, the position is kept and the
                // play icon is shown.
                seekPosition = 0;
                stopPosition = pos;
                schedulePlayIcon(true);
                handler.postDelayed(seekTicker, 1000);

                AppLogger.logVerbose("LinearTvActivity", "LinearTv updatePlaybackState PLAYER_STATE_PAUSED:: " + pos);
                break;
            case 2:
                // Stops the pause counter. If a pause was timed, for example 12 seconds after a
                // pause at 300, seekToPosition(12) runs.
                handler.removeCallbacks(seekTicker);
                AppLogger.logVerbose("LinearTvActivity", "LinearTv updatePlaybackState PLAYER_STATE_PLAYING:: " + pos + " :: stopPos:" + stopPosition + " :: seek:" + seekPosition);
                schedulePlayIcon(false);
                if (seekPosition > 0 && stopPosition > 0) {
                    long seek = seekPosition;
                    seekToPosition(seek);
                }
                try {
                    // Starts one analytics record per content id. If the stats already hold id 10
                    // and id 10 plays again, nothing happens; a switch to id 11 builds a new
                    // record and sends the start events.
                    if (playbackStats == null || playbackStats.getLong(AnalyticsHelper.KEY_CONTENT_ID) != currentMediaItem.getId()) {
                        playbackStats = buildPlaybackJson();
                        playbackStats.put(AnalyticsHelper.KEY_START_TIME, System.currentTimeMillis());
                        // Overwrites the load time from buildPlaybackJson with the buffering wait.
                        // For example, buffering that began 3.8 s earlier gives 3, since integer
                        // division drops the fraction.
                        if (bufferStartTime != 0) {
                            playbackStats.put(AnalyticsHelper.KEY_LOAD_TIME, (int) ((System.currentTimeMillis() - bufferStartTime) / 1000));
                            bufferStartTime = 0;
                        }
                        AnalyticsHelper.trackContentStart(getApplicationContext(), AnalyticsHelper.TYPE_LINEAR_TV, String.valueOf(currentMediaItem.getId()));
                        AnalyticsReporter.sendMediaStreamStartEvent(String.valueOf(currentMediaItem.getId()),
                                "", "108",
                                "", "1",
                                playbackStats.getInt(AnalyticsHelper.KEY_LOAD_TIME),
                                playbackStats.getString(AnalyticsHelper.KEY_SESSION_ID));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                stopPosition = 0;
                seekPosition = 0;
                // Pauses the background music service while the stream plays on Cast.
                syncCastState();
                break;
            case 4:
                AppLogger.logVerbose("LinearTvActivity", "LinearTv updatePlaybackState PLAYER_STATE_BUFFERING");
                // Buffering closes the current record: it is reported and cleared, so the next
                // PLAYING starts a new one.
                reportPlaybackStats(LinearTvActivity.this);
                // Keeps only the first buffering start, so repeated BUFFERING updates do not
                // shorten the measured wait.
                if (bufferStartTime == 0) {
                    bufferStartTime = System.currentTimeMillis();
                }
                break;
            default:
                AppLogger.logVerbose("LinearTvActivity", "LinearTv updatePlaybackState Default: " + playbackState);
        }

    }

    /**
     * The portrait banner lives in portBannerLayout, which is also row 1 of the channel list.
     */
    private void setupPortraitBanner() {
        if (AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this)) {
            portBannerContainer = portBannerLayout.findViewById(R.id.rlBannerAdPort);
            portBannerAdView = portBannerLayout.findViewById(R.id.rl_ad_banner_port);
            loadBannerAd(portBannerAdView, AdUnit.LinearTv_Portrait_Banner, false);
        }
    }

    /**
     * Does nothing if the view already has a child, meaning an ad is present. Otherwise it posts a
     * BannerLoader after 500 ms and cancels any pending one. Portrait and landscape share
     * bannerRunnable, so starting one cancels the other's pending load. When ads may not show, the
     * view is hidden.
     */
    private void loadBannerAd(RelativeLayout adView, AdUnit adUnit, boolean showBackground) {
        getActivity();
        AdManager adManager = AdManager.getInstance(this);
        if (AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this)) {
            if (bannerRunnable != null) handler.removeCallbacks(bannerRunnable);
            if (adView.getChildCount() > 0) return;
            bannerRunnable = new BannerLoader(this, adView, showBackground, adManager, adUnit);
            handler.postDelayed(bannerRunnable, 500);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * While the large title block is visible, the action bar shows the section name. Once the
     * block has faded to alpha 0, or in full screen, the action bar shows the channel title and
     * description instead.
     */
    final void updateTitleText() {
        if (currentMediaItem != null) {
            titleText.setText(currentMediaItem.getTitle());
            descriptionText.setText(currentMediaItem.getDescription());
            if (titleLayout.getAlpha() == 0f || fullScreenEnabled) {
                setActionBarTexts(titleText.getText().toString().trim(),
                        descriptionText.getText().toString().trim());
            } else {
                setActionBarTexts(getString(R.string.home_section_linear_tv), "");
            }
        }
    }

    /**
     * The landscape banner views are found in the activity layout, not in the list row.
     */
    private void setupLandscapeBanner() {
        if (AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this)) {
            landBannerContainer = findViewById(R.id.rlBannerAdLand1);
            landBannerAdView = findViewById(R.id.rl_ad_banner_Land1);
            loadBannerAd(landBannerAdView, AdUnit.LinearTv_Landscape_Banner, true);
        }
    }

    /**
     * Adds time only while the local player is playing. For example, a playStartTime 5 s ago adds
     * 5000, and KEY_DURATION becomes totalPlayedMillis / 1000 in whole seconds. The JSON with the
     * duration is saved to app settings, and JSON errors are logged.
     */
    private void recordPlayDuration() {
        if (playerController != null && playerController.isPlaying()) {
            totalPlayedMillis += (System.currentTimeMillis() - playStartTime);
            try {
                JSONObject obj = new JSONObject(playbackJson);
                obj.put(AnalyticsHelper.KEY_DURATION, (int) (totalPlayedMillis / 1000));
                dataManager.getAppSettings().savePlaybackJson(obj.toString());
                AppLogger.logMessage("VideoPlayDuration :::::::::::: "
                        + dataManager.getAppSettings().getLastPlaybackJson());

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        // Pauses the background music service on every tick, even when nothing was added.
        syncCastState();
        AppLogger.logMessage("VideoPlayDuration :::::::::::: " + totalPlayedMillis);
    }

    /**
     * Does nothing without a session or remote client. Otherwise it loads the current MediaInfo on
     * the receiver from position (milliseconds in RemoteMediaClient.load), playing at once if
     * autoPlay is set.
     */
    private void loadCastMedia(int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteClient = getCastSession().getRemoteMediaClient();
        if (remoteClient == null) {
            return;
        }
        remoteClient.load(getMediaInfo(), autoPlay, position);
    }

    /**
     * Index -1 becomes 0. Choosing the channel already playing only shows a toast. Callers that
     * must replay (playContentById, onSuccess, the Cast disconnect path) clear currentMediaItem
     * first to skip that check.
     */
    private void playChannel(int index) {
        if (index == -1) index = 0;
        HomeListingContent linearTv = adapter.getContent(index);
        if (currentMediaItem != null && linearTv != null && currentMediaItem.getId() == linearTv.getId()) {
            AppUtils2.makeToast(this, getResources().getString(R.string.txt_video_already_playing), Toast.LENGTH_SHORT).show();
            return;
        } else if (channelIndex != -1 && currentMediaItem != null) {
            onVideoCompleted(null);
        }
        AnalyticsTracker.trackEvent(AnalyticsCategory.LinearTV.toString(), AnalyticsAction.Channels.toString(), linearTv.getTitle(), 0);
        channelIndex = index;
        AppPreferences appSettings = dataManager.getAppSettings();
        this.currentMediaItem = AppUtils2.toMediaItem(linearTv);
        updateTitleText();
        // Falls back to "high" quality when none is stored.
        if (TextUtils.isEmpty(appSettings.getVideoQuality())) {
            appSettings.setVideoQuality("high");
        }
        setPlayIcon(false, false);
        playPauseButton.setVisibility(View.GONE);
        // The stream URL comes straight from the listing's media URL, with no extra request.
        currentVideo = new Video(linearTv.getMediaUrl(), 0, MediaType.TRACK.toString().toLowerCase(), 0, 0, 0, 0);
        isApiCalling = false;
        AppLogger.logInfo("isAPIcallingForURL", "isAPIcallingForURL:" + isApiCalling + " Onsuccess");
        String content_id = String.valueOf(currentMediaItem.getId());
        if (!TextUtils.isEmpty(content_id) && content_id.equals(currentMediaItem.getId() + "") && currentVideo != null) {
            // Marks the load start for KEY_LOAD_TIME and redraws the list so the new row is
            // highlighted.
            contentStartTime = System.currentTimeMillis();
            adapter.notifyDataSetChanged();
            startVideoPlayback();
        } else {
            AppLogger.logInfo("isAPIcallingForURL", "Video Change");
        }
    }

    /**
     * Asks DataManager for the item's stream, sending bandwidth, carrier and quality. The answer
     * comes back in onSuccess under key 200068, which sets currentVideo and calls
     * startVideoPlayback.
     */
    private void startCastStream() {
        AppPreferences appSettings = dataManager.getAppSettings();
        updateTitleText();
        int bandWidth = VideoActivityView.getNetworkBandwidth(activity);
        String carriarName = AppUtils2.getOperatorName(getApplicationContext());
        String quality = appSettings.getVideoQuality();
        if (TextUtils.isEmpty(quality)) {
            quality = "high";
            appSettings.setVideoQuality(quality);
        }
        dataManager.fetchItemStatus(currentMediaItem, bandWidth, carriarName, quality, this, null);
    }

    /**
     * Marks the music service as paused by video. If it is preparing, playing or prepared, its
     * state is recorded once in wasPausedOnCast, and it is paused unless its state reads PAUSED.
     */
    final void syncCastState() {
        if (playerService != null) {
            playerService.setPausedFromVideo(true);
            if (playerService.isPreparing()
                    || playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING
                    || playerService.getPlaybackState() == PlayerService.PlayerState.PREPARED) {
                if (playerService.getPlaybackState() == PlayerService.PlayerState.PAUSED) {
                    if (wasPausedOnCast == null)
                        wasPausedOnCast = Boolean.TRUE;
                } else {
                    if (wasPausedOnCast == null)
                        wasPausedOnCast = Boolean.FALSE;
                    playerService.pausePlayback2();
                }
            }
        }
    }

    /**
     * Only pauses, and only when a channel is loaded and the receiver has a media session.
     */
    private void toggleCastPlayback() {
        if (mediaInfo != null && currentMediaItem != null && channelIndex != -1
                && ((com.google.android.gms.cast.framework.media.RemoteMediaClient) castRemoteClient).hasMediaSession()) {
            ((com.google.android.gms.cast.framework.media.RemoteMediaClient) castRemoteClient).pause();
        }
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Searches linearly for the first row with this id. It returns false when none matches, and
     * onSuccess then plays channel 0. currentMediaItem is cleared so playChannel does not treat
     * the match as already playing.
     */
    private boolean playContentById(long mContentId) {
        int matchedIndex = -1;
        try {
            List<HomeListingContent> contents = adapter.getContents();
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).getId() == mContentId) {
                    matchedIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (matchedIndex > -1) {
            this.currentMediaItem = null;
            playChannel(matchedIndex);
            return true;
        }
        return false;
    }

    /**
     * Pauses the music service and stops the local player before building MediaInfo, so two
     * streams never run together. An empty video URL falls back to the fallback URL.
     */
    private void startVideoPlayback() {
        syncCastState();
        if (playerController != null) {
            playerController.stopPlayer();
        }
        String videoUrl = currentVideo.getVideoUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = currentVideo.getFallbackUrl();
        }
        mediaInfo = AppUtils2.buildMediaInfo(channelIndex, currentMediaItem.getTitle(), currentMediaItem.getDescription(), 0,
                videoUrl,
                AppUtils2.getPlatformName(), currentMediaItem.getImageUrl(), currentMediaItem.getId(), activity,
                currentVideo.getPosterUrl());
        updateCastingViews();
        HomeActivity.setCurrentPlayerType(LanguageConfig.levelThree);
        // When casting, HomeActivity's currentVideoItem is cleared and this screen's state is
        // copied there, then the stream is loaded from 0 with autoplay. Otherwise the local player
        // prepares the URL and starts.
        if (isCastConnected()) {
            if (HomeActivity.instance != null) {
                HomeActivity.instance.currentVideoItem = null;
            }

            shareStateWithHome();
            loadCastMedia(0, true);
        } else {
            if (playerController != null) {
                playerController.preparePlayer(videoUrl, true);
            }
        }
    }

    /**
     * Sends playbackStats to both analytics sinks, then clears it even after a JSON error, so each
     * record is sent at most once. The duration is the time since KEY_START_TIME in whole seconds;
     * a start 90.4 s ago gives 90. Carrier and network are copied only when present, since
     * buildPlaybackJson may leave them out.
     */
    public final static void reportPlaybackStats(Context ctx) {
        if (playbackStats == null) return;

        try {
            HashMap<String, Object> mPlayerDataMap = new HashMap<>();
            mPlayerDataMap.put(AnalyticsHelper.KEY_SESSION_ID, playbackStats.getString(AnalyticsHelper.KEY_SESSION_ID));
            mPlayerDataMap.put(AnalyticsHelper.KEY_DEVICE_ID, playbackStats.getString(AnalyticsHelper.KEY_DEVICE_ID));
            mPlayerDataMap.put(AnalyticsHelper.KEY_CONTENT_ID, playbackStats.getLong(AnalyticsHelper.KEY_CONTENT_ID));
            mPlayerDataMap.put(AnalyticsHelper.KEY_CATEGORY, playbackStats.getString(AnalyticsHelper.KEY_CATEGORY));
            mPlayerDataMap.put(AnalyticsHelper.KEY_DESCRIPTION, playbackStats.getString(AnalyticsHelper.KEY_DESCRIPTION));
            mPlayerDataMap.put(AnalyticsHelper.KEY_USER_TYPE, playbackStats.getString(AnalyticsHelper.KEY_USER_TYPE));
            if (playbackStats.has(AnalyticsHelper.KEY_CARRIER))
                mPlayerDataMap.put(AnalyticsHelper.KEY_CARRIER, playbackStats.getString(AnalyticsHelper.KEY_CARRIER));
            mPlayerDataMap.put(AnalyticsHelper.KEY_ADS_STATUS, playbackStats.getString(AnalyticsHelper.KEY_ADS_STATUS));
            mPlayerDataMap.put(AnalyticsHelper.KEY_SOURCE, playbackStats.getString(AnalyticsHelper.KEY_SOURCE));
            if (playbackStats.has(AnalyticsHelper.KEY_NETWORK))
                mPlayerDataMap.put(AnalyticsHelper.KEY_NETWORK, playbackStats.getString(AnalyticsHelper.KEY_NETWORK));
            mPlayerDataMap.put(AnalyticsHelper.KEY_MANUFACTURER, playbackStats.getString(AnalyticsHelper.KEY_MANUFACTURER));
            mPlayerDataMap.put(AnalyticsHelper.KEY_CONTENT_TYPE, playbackStats.getString(AnalyticsHelper.KEY_CONTENT_TYPE));

            mPlayerDataMap.put(AnalyticsHelper.KEY_DURATION, (int) ((System.currentTimeMillis() - playbackStats.getLong(AnalyticsHelper.KEY_START_TIME)) / 1000));
            AnalyticsHelper.sendEvent(ctx.getApplicationContext(), AnalyticsHelper.EVENT_VIDEO_PLAYED, mPlayerDataMap);

            String trackId = String.valueOf(playbackStats.getLong(AnalyticsHelper.KEY_CONTENT_ID));
            AnalyticsReporter.sendMediaStreamEvent(trackId,
                    "", "108",
                    "", "1", (Integer) mPlayerDataMap.get(AnalyticsHelper.KEY_DURATION), playbackStats.getInt(AnalyticsHelper.KEY_LOAD_TIME), playbackStats.getString(AnalyticsHelper.KEY_SESSION_ID));
        } catch (JSONException e) {
            AppLogger.logException(e);
        }

        playbackStats = null;
    }

    /**
     * Posts the 5 s tracking tick. When the content id differs from the last call, the total is
     * reset, a new JSON is built and the start events are sent. Resetting playStartTime at the end
     * makes the next recordPlayDuration count only from now; ticks at 5 s and 10 s each add about
     * 5000 ms.
     */
    private void trackPlaybackStart() {
        if (handler != null) {
            handler.postDelayed(trackingTicker, 5000);
        }
        if (currentMediaItem != null && (lastContentId != currentMediaItem.getId())) {
            totalPlayedMillis = 0L;
            try {
                JSONObject obj = buildPlaybackJson();
                playbackJson = obj.toString();
                AnalyticsHelper.trackContentStart(getApplicationContext(), AnalyticsHelper.TYPE_LINEAR_TV, String.valueOf(currentMediaItem.getId()));
                AnalyticsReporter.sendMediaStreamStartEvent(String.valueOf(currentMediaItem.getId()),
                        "", "108",
                        "", "1",
                        obj.getInt(AnalyticsHelper.KEY_LOAD_TIME), obj.getString(AnalyticsHelper.KEY_SESSION_ID));
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
        if (currentMediaItem != null) {
            lastContentId = currentMediaItem.getId();
        }
        playStartTime = System.currentTimeMillis();
    }

    /**
     * Nulls the lock after release, so onResume creates a new one.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
                wakeLock = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties and hides the portrait banner only when an ad view is present. Errors are printed
     * and ignored.
     */
    final void clearPortraitBanner() {
        try {
            portBannerContainer = portBannerLayout.findViewById(R.id.rlBannerAdPort);
            portBannerAdView = portBannerLayout.findViewById(R.id.rl_ad_banner_port);
            if (portBannerAdView.getChildCount() > 0) {
                portBannerAdView.removeAllViewsInLayout();
                portBannerAdView.removeAllViews();
                portBannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the portrait case, for the banner views in the activity layout.
     */
    final void clearLandscapeBanner() {

        try {
            landBannerContainer = findViewById(R.id.rlBannerAdLand1);
            landBannerAdView = findViewById(R.id.rl_ad_banner_Land1);
            if (landBannerAdView.getChildCount() > 0) {
                landBannerAdView.removeAllViewsInLayout();
                landBannerAdView.removeAllViews();
                landBannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the same lazily created listener that initCastManager added. It is skipped when Cast
     * setup failed and castContext is null.
     */
    private void removeCastListener() {
        try {
            if (getCastContext() != null) {
                getCastContext().getSessionManager().removeSessionManagerListener(getSessionListener(), com.google.android.gms.cast.framework.CastSession.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void acquireWakeLock() {
        try {
            // A screen-bright wake lock acquired without a timeout. It is released in onPause
            // and acquired again in onResume.
            wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Music:Tv wake lock");
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every toolbar child with id ll_media_detail_header. i-- re-checks the slot a removal
     * filled, so two matching views side by side are both removed.
     */
    private void resetHeader() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof LinearLayout && v.getId() == R.id.ll_media_detail_header) {
                toolbar.removeViewAt(i);
                i--;
            }
        }
        setHeaderTitle(getString(R.string.home_section_linear_tv), "");
    }

    /**
     * Fades from transparent at the top to endColor at the bottom. setBackground needs API 16, and
     * older versions use the deprecated setter.
     */
    private void setGradientBackground(int endColor) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.TRANSPARENT, endColor});
        gd.setCornerRadius(0f);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            bottomShadowView.setBackground(gd);
        } else {
            bottomShadowView.setBackgroundDrawable(gd);
        }
    }

    /**
     * Copies the channel index, item, video and MediaInfo to HomeActivity. restoreFromHome reads
     * them back when this screen opens while the same channel is casting.
     */
    final void shareStateWithHome() {
        if (HomeActivity.instance != null) {
            HomeActivity.instance.linearTvIndex = channelIndex;
            HomeActivity.instance.selectedMediaItem = currentMediaItem;
            HomeActivity.instance.currentVideo = currentVideo;
            HomeActivity.instance.pendingResult = mediaInfo;
        }
    }

    /**
     * Releases the wake lock, then the player. Failures are logged, and the method returns false
     * on every path.
     */
    private boolean releaseVideoPlayer() {
        try {
            releaseWakeLock();
            playerController.releasePlayer();
            AppLogger.logInfo("New Video", "New Video Play: 3");
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logInfo("New Video", "New Video Play: 5");
        }
        AppLogger.logInfo("New Video", "New Video Play: 6");
        return false;
    }

    /**
     * Positions above 2 are reduced by 2, so 10 becomes 8. With a media session and MediaInfo
     * present, the channel is loaded again from position 0 with autoplay. The reduced value
     * appears only in the log line.
     */
    private void seekToPosition(long seekPosition) {
        if (seekPosition > 2) {
            seekPosition = seekPosition - 2;
        }
        try {
            if (getCastMedia().hasMediaSession()) {
                AppLogger.logVerbose("LinearTvActivity", "LinearTv updatePlaybackState seekPosition:: " + (stopPosition + seekPosition));

                if (mediaInfo != null) {
                    loadCastMedia(0, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private com.google.android.gms.cast.framework.CastSession getCastSession() {
        return (com.google.android.gms.cast.framework.CastSession) castSession;
    }

    /**
     * Builds the analytics record from currentMediaItem, so that item must be set. Plan type
     * defaults to "Free"; an active free trial wins over a subscription, which gives "PRO".
     * Carrier and network are added only when non-empty. Load time is the whole seconds since
     * contentStartTime, and any exception is logged while the partly filled object is returned.
     */
    private JSONObject buildPlaybackJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(AnalyticsHelper.KEY_SESSION_ID, AnalyticsHelper.formatSessionId(AnalyticsHelper.getSessionId()));
            obj.put(AnalyticsHelper.KEY_DEVICE_ID, AnalyticsHelper.getDeviceId());
            obj.put(AnalyticsHelper.KEY_CONTENT_ID, currentMediaItem.getId());
            obj.put(AnalyticsHelper.KEY_CATEGORY, currentMediaItem.getCategory());
            obj.put(AnalyticsHelper.KEY_DESCRIPTION, currentMediaItem.getDescription());
            obj.put(AnalyticsHelper.KEY_TITLE, currentMediaItem.getTitle());
            obj.put(AnalyticsHelper.KEY_USER_ID, AnalyticsHelper.formatUserId(AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getUserId()));
            String planType = "Free";
            AppPreferences appSettings = dataManager.getAppSettings();
            if (appSettings != null & appSettings.isFreeTrialActive()) {
                planType = "Free Trial";
            } else if (appSettings != null && appSettings.isSubscribed()) {
                planType = "PRO";
            }
            obj.put(AnalyticsHelper.KEY_USER_TYPE, planType);
            String carrierName = AppUtils2.getOperatorName(getApplicationContext());
            if (!TextUtils.isEmpty(carrierName)) {
                obj.put(AnalyticsHelper.KEY_CARRIER, carrierName);
            }

            boolean enabled = appSettings != null;
            if (appSettings.isAdsEnabled() & enabled) {
                obj.put(AnalyticsHelper.KEY_ADS_STATUS, AnalyticsHelper.ADS_ON);
            } else {
                obj.put(AnalyticsHelper.KEY_ADS_STATUS, AnalyticsHelper.ADS_OFF);
            }
            obj.put(AnalyticsHelper.KEY_SOURCE, AnalyticsHelper.SOURCE_APP);
            if (!TextUtils.isEmpty(dataManager.getDeviceInfo().getCarrierName())) {
                obj.put(AnalyticsHelper.KEY_NETWORK, dataManager.getDeviceInfo().getCarrierName());
            }
            obj.put(AnalyticsHelper.KEY_MANUFACTURER, Build.MANUFACTURER);
            obj.put(AnalyticsHelper.KEY_CONTENT_TYPE, AnalyticsHelper.TYPE_LINEAR_TV);
            obj.put(AnalyticsHelper.KEY_LOAD_TIME, (int) ((System.currentTimeMillis() - contentStartTime) / 1000));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return obj;
    }

    /**
     * The toolbar's navigation (up) icon acts like the back key.
     */
    private void setupToolbarNavigation() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MediaRouteSelector getRouteSelector() {
        return (MediaRouteSelector) routeSelector;
    }

    private MediaRouter getMediaRouter() {
        return (MediaRouter) mediaRouter;
    }

    /**
     * Runs only when the Cast receiver holds a linear TV item. HomeActivity's saved index,
     * MediaInfo and video are adopted only when its saved item id equals the cast item id. If no
     * channel index results, a ContentLoader runs on BackgroundExecutor after a reset.
     */
    private void restoreFromHome() {
        currentLinearTvId = getLinearTvId();
        if (TextUtils.isEmpty(currentLinearTvId)) return;
        if (HomeActivity.instance != null) {
            this.currentMediaItem = HomeActivity.instance.selectedMediaItem;
            if (currentMediaItem != null && currentLinearTvId.equals(currentMediaItem.getId() + "")) {
                this.channelIndex = HomeActivity.instance.linearTvIndex;
                this.mediaInfo = HomeActivity.instance.pendingResult;
                this.currentVideo = HomeActivity.instance.currentVideo;
                updateTitleText();
                updateCastingViews();
                syncCastState();
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        if (channelIndex == -1) {
            BackgroundExecutor.reset();
            BackgroundExecutor.execute(new ContentLoader(LinearTvActivity.this));
        }
    }

    private MediaRouter.Callback getRouteCallback() {
        return (MediaRouter.Callback) routeCallback;
    }

    /**
     * Replaces any earlier scroll listener, so only one resizes the player. In full screen the
     * base scroll handling is skipped.
     */
    private void setupRecyclerScroll() {
        RelativeLayout playerBlankView = findViewById(R.id.rlPlayer);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewLinearTv);
        final int statusHeight = AppUtils2.getStatusBarHeight(this);
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView.addOnScrollListener(scrollListener = new HidingScrollListener2(this, playerHeight, playerBlankView.getLayoutParams().height) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.i("onMoved", "onScrolled :::::: dx " + dx + " dy:" + dy + " :: isLandScapeModeOpen:" + isFullScreenMode() + " Total Scrolled:" + scrollListener.getTotalDy());
                if (!isFullScreenMode()) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!isFullScreenMode()) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrollPercentChanged(int percentage) {
                // Maps scroll percentage to player size and offset. With playerMargin 64 at 50%,
                // the width change is 32 and the height change 48; resizeBy takes height first.
                if (isFullScreenMode()) return;
                int newWidth = playerMargin * percentage / 100;
                int newHeight = newWidth * 3 / 2;
                Log.i("onMoved", "onMoved::::::" + newWidth + " Width:" + newHeight + " :: percentage:" + percentage);
                motionHelper.resizeBy(newHeight, newWidth);
                // With topPortionHeight 288 and a 24 px status bar at 50%, the shift is 132; it is
                // capped at 264 so the player stops under the status bar.
                int transite = (topPortionHeight - statusHeight) * percentage / 100;
                if (transite > (topPortionHeight - statusHeight)) {
                    transite = (topPortionHeight - statusHeight);
                }
                Log.i("onMoved", "onMoved: transite:" + transite);
                motionHelper.setTranslationY2(-transite);
                backgroundImageLayout.setTranslationY(-transite);
                float newAlpha = 1;
                // At 0% the background and shadow are hidden and the title stays fully opaque
                // (newAlpha 1).
                if (percentage == 0) {
                    backgroundView.setAlpha(percentage);
                    bottomShadowView.setAlpha(percentage);
                } else if (percentage > 0) {
                    // Background alpha follows the percentage (20% gives 0.2), while the title
                    // fades three times faster: 20% gives 0.4, and from 34% it is clamped to 0.
                    float alpha = Float.parseFloat(percentage + "");
                    alpha = alpha / 100;
                    Log.i("onMoved", "onMoved: Alpha:" + alpha);
                    backgroundView.setAlpha(alpha);
                    bottomShadowView.setAlpha(alpha);
                    newAlpha = 1 - (3f * alpha);
                    if (newAlpha < 0) {
                        newAlpha = 0;
                    }
                }
                titleLayout.setAlpha(newAlpha);
                // Swaps the action bar text once per transition, using the two flags, rather than
                // on every scroll event.
                if (newAlpha == 0) {
                    if (!isTitleCollapsed) {
                        setActionBarTexts(titleText.getText().toString().trim(), descriptionText.getText().toString().trim());
                        isTitleCollapsed = true;
                        isTitleExpanded = false;
                    }
                } else {
                    if (!isTitleExpanded) {
                        setActionBarTexts(getString(R.string.home_section_linear_tv), "");
                        isTitleExpanded = true;
                        isTitleCollapsed = false;
                    }

                }
            }
        });
    }

    /**
     * Creates the listener once and returns the same instance afterwards, because
     * removeSessionManagerListener must get the object that was added.
     */
    private com.google.android.gms.cast.framework.SessionManagerListener getSessionListener() {
        if (sessionListener != null) {
            AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: mSessionManagerListener1");
            return (com.google.android.gms.cast.framework.SessionManagerListener) sessionListener;
        }
        sessionListener = new com.google.android.gms.cast.framework.SessionManagerListener<com.google.android.gms.cast.framework.CastSession>() {

            @Override
            public void onSessionEnded(com.google.android.gms.cast.framework.CastSession session, int error) {
                AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionEnded");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(com.google.android.gms.cast.framework.CastSession session, boolean wasSuspended) {
                try {
                    // Stores the client and session before onApplicationConnected, since
                    // isCastPlaying and loadCastMedia read castSession.
                    castRemoteClient = session.getRemoteMediaClient();
                    castSession = session;
                    AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionResumed");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionResumed Exce");
                }
                onApplicationConnected(session);

            }

            @Override
            public void onSessionResumeFailed(com.google.android.gms.cast.framework.CastSession session, int error) {
                AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionResumeFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(com.google.android.gms.cast.framework.CastSession session, String sessionId) {
                try {
                    castRemoteClient = session.getRemoteMediaClient();
                    castSession = session;
                    AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionStarted");
                    // A new session may already be playing a linear TV item, so this screen's
                    // state is restored from HomeActivity before the connect handling.
                    restoreFromHome();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionStarted Exception");
                }
                onApplicationConnected(session);

            }

            @Override
            public void onSessionStartFailed(com.google.android.gms.cast.framework.CastSession session, int error) {
                AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionStartFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(com.google.android.gms.cast.framework.CastSession session) {
                Log.i("onSessionStarting", "onSessionStarting");
                AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionStarting");
            }

            @Override
            public void onSessionEnding(com.google.android.gms.cast.framework.CastSession session) {
                // Captures the position and duration while the remote client can still be read.
                if (session != null && session.getRemoteMediaClient() != null) {
                    com.google.android.gms.cast.framework.media.RemoteMediaClient castRemoteMediaClient = session.getRemoteMediaClient();
                    castApproxDuration = castRemoteMediaClient.getApproximateStreamPosition();
                    castStreamDuration = castRemoteMediaClient.getStreamDuration();
                    Log.i("onSessionEnding", "onSessionEnding :: " + session.getSessionId()
                            + " ::: StreamDuration:" + castRemoteMediaClient.getStreamDuration() +
                            " :: ApproxDuration:" + castRemoteMediaClient.getApproximateStreamPosition());
                    AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionEnding");
                }
            }

            @Override
            public void onSessionResuming(com.google.android.gms.cast.framework.CastSession session, String sessionId) {
                Log.i("onSessionResuming", "onSessionResuming");
                AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionResuming");
            }

            @Override
            public void onSessionSuspended(com.google.android.gms.cast.framework.CastSession session, int reason) {
                Log.i("onSessionSuspended", "onSessionSuspended");
                AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSessionSuspended");
            }

            // Registers a new CastMediaListener on the session's client. If a channel is selected
            // and MediaInfo exists, startVideoPlayback then moves it onto the receiver, since a
            // session is now connected.
            private void onApplicationConnected(com.google.android.gms.cast.framework.CastSession session) {

                castRemoteClient = session.getRemoteMediaClient();
                castMediaListener = new CastMediaListener();
                registerMediaCallback();

                AppLogger.logInfo("LinearTvActivity", "Cast ::::::::::::::::::::: onApplicationConnected");
                if (HomeActivity.instance != null) {
                    if (HomeActivity.instance.getVideoView() != null) {
                        HomeActivity.instance.getVideoView().updateCastIconColor();
                    }
                }
                if (mediaListener != null) {
                    mediaListener.onCastReady();
                }
                if (mediaInfo != null && currentMediaItem != null && channelIndex != -1) {
                    startVideoPlayback();
                }
            }

            // Runs once per disconnect because of isDisconnecting. It unregisters the media
            // listener, refreshes HomeActivity's player bar and resume position, reports Cast
            // stats and updates the views.
            private void onApplicationDisconnected() {
                if (isDisconnecting) {
                    AppLogger.logInfo("LinearTvActivity", "Cast ::::::::::::::::::::: onDisconnected Already");
                    return;
                }
                isDisconnecting = true;
                if (castRemoteClient != null && castMediaListener != null) {
                    unregisterMediaCallback();
                }

                AppLogger.logInfo("LinearTvActivity", "Cast ::::::::::::::::::::: onDisconnected");
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.refreshMiniPlayerBar();
                    HomeActivity.instance.saveResumePosition(false);
                }
                reportPlaybackStats(LinearTvActivity.this);

                updateCastingViews();
                restartHideTimer();
                // After 500 ms the flag is cleared and playback goes back to local. A valid
                // channelIndex is replayed with currentMediaItem cleared to skip the
                // already-playing toast; otherwise startCastStream asks for the stream again.
                // getItemCount includes the two header rows and padding rows.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDisconnecting = false;
                        if (channelIndex >= 0 && adapter.getItemCount() > channelIndex) {
                            currentMediaItem = null;
                            playChannel(channelIndex);
                        } else {
                            startCastStream();
                        }
                    }
                }, 500);
            }
        };
        AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: mSessionManagerListener");
        return (com.google.android.gms.cast.framework.SessionManagerListener) sessionListener;
    }


    /**
     * Used when initCastManager finds a session already open. It wires the client and listener
     * like onApplicationConnected but does not restart playback.
     */
    private void setUpRemoteMedia() {
        try {
            castRemoteClient = getCastSession().getRemoteMediaClient();
            castMediaListener = new CastMediaListener();
            registerMediaCallback();

            AppLogger.logVerbose("LinearTvActivity", "Cast ::::::::::::::::::::: onApplicationConnected");
            if (HomeActivity.instance != null) {
                if (HomeActivity.instance.getVideoView() != null) {
                    HomeActivity.instance.getVideoView().updateCastIconColor();
                }
            }
            if (mediaListener != null) {
                mediaListener.onCastReady();
            }
            AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: setUpRemoteMedia");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar follows the controls only in full screen; in portrait it stays shown.
     */
    private void setControlsVisibility(int visibility) {
        fullScreenButton.setVisibility(visibility);
        shareButton.setVisibility(visibility);
        findViewById(R.id.ivShadowForTouch).setVisibility(visibility);
        if (fullScreenEnabled) {
            toolbar.setVisibility(visibility);
        }
    }

    /**
     * Portrait draws the layout behind the status bar. Landscape also lays out behind the
     * navigation bar, in immersive mode. A square display changes nothing.
     */
    private void applyOrientationUi() {
        if (AppUtils2.isImmersiveSupported()) {
            if (getOrientationMode() == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (getOrientationMode() == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private com.google.android.gms.cast.framework.media.RemoteMediaClient.Listener getCastMediaListener() {
        return (com.google.android.gms.cast.framework.media.RemoteMediaClient.Listener) castMediaListener;
    }

    /**
     * Hides the navigation and status bars. With IMMERSIVE, not sticky, a swipe brings the bars
     * back until the flags are set again, which updateControlsVisibility does in landscape.
     */
    private void enterImmersiveMode() {
        if (AppUtils2.isImmersiveSupported()) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            logImmersiveMode();
        }
    }

    /**
     * Unlocks rotation once the user has turned the device to match a forced orientation and then
     * back. After enterFullScreen, a reading in 60–120 or 240–300 degrees arms the switch, and a
     * later reading of at most 40 or at least 320 releases the lock. The portrait path mirrors
     * this. With auto-rotate off, the lock stays and the listener keeps running.
     */
    private void startOrientationListener(boolean start) {
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Example: the user taps full screen holding the phone upright (0). Turning to 90
                // moves to SWITCH_FROM_LANDSCAPE_TO_STANDARD, and turning back to 10 sets
                // UNSPECIFIED and disables the listener.
                if (orientationState != null && orientationState == OrientationState.WATCH_FOR_LANDSCAPE_CHANGES
                        && ((orientation >= 60 && orientation <= 120)
                        || (orientation >= 240 && orientation <= 300))) {
                    orientationState = OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (orientationState != null && orientationState == OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD
                        && (orientation <= 40 || orientation >= 320)) {
                    if (AppUtils2.isAutoRotateEnabled(LinearTvActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        orientationState = null;
                        orientationListener.disable();
                    }
                } else if (orientationState != null && orientationState == OrientationState.WATCH_FOR_POTRAIT_CHANGES
                        && ((orientation >= 300 && orientation <= 359) || (orientation >= 0 && orientation <= 45))) {
                    orientationState = OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD;
                } else if (orientationState != null && orientationState == OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD &&
                        ((orientation <= 300 && orientation >= 240) || (orientation <= 130 && orientation >= 60))) {
                    if (AppUtils2.isAutoRotateEnabled(LinearTvActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        orientationState = null;
                        orientationListener.disable();
                    }
                }
            }
        };
        if (start) {
            orientationListener.enable();
        }
    }

    private void initViews() {
        // Both rows are inflated once and given to ChannelAdapter as the single views for list
        // rows 1 and 0.
        portBannerLayout = LayoutInflater.from(this).inflate(R.layout.list_item_linear_tv_banner, null, false);
        blankViewLayout = LayoutInflater.from(this).inflate(R.layout.list_item_linear_tv_blank_view, null, false);

        this.dataManager = DataManager.getInstance(activity);
        moreProgressView = findViewById(R.id.pbMoreList);
        shareButton = (GlymphTextView) findViewById(R.id.btn_video_share);
        shareButton.setOnClickListener(this);
        fullScreenButton = (GlymphTextView) findViewById(R.id.btn_full_screen);
        fullScreenButton.setOnClickListener(this);
        playPauseButton = (ImageButton) findViewById(R.id.button_video_player_play_pause);
        progressBar = findViewById(R.id.pbVideo);
        playPauseButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tvTvName);
        descriptionText = (TextView) findViewById(R.id.tvTvDesc);
        titleLayout = (LinearLayout) findViewById(R.id.llTitle);
        backgroundView = (View) findViewById(R.id.ivBg);
        backgroundView.setAlpha(0);
        bottomShadowView = (View) findViewById(R.id.ivBottomShadow);
        bottomShadowView.setAlpha(0);
        int dimen8 = (int) getResources().getDimension(R.dimen.margin_8dp);
        // player_margin counted on both sides.
        playerMargin = ((int) getResources().getDimension(R.dimen.player_margin)) * 2;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewLinearTv);
        int screenWidth = AppUtils2.getScreenWidth(this);
        // Layout math from the screen width. At width 1080, totalHeight is 1296, the player is
        // 1080 by 720 and topPortionHeight is (1296 - 720) / 2 = 288.
        int totalHeight = (int) (screenWidth * 1.2);
        // The blank first row is this tall, so the first channel row starts under the header area.
        int hRemaining = totalHeight - AppUtils2.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.content_padding_8);
        RelativeLayout rl_blank_view = blankViewLayout.findViewById(R.id.rlBlankView);
        rl_blank_view.getLayoutParams().height = hRemaining;
        backgroundImageLayout = findViewById(R.id.rlBackgroundImage);
        backgroundImageLayout.getLayoutParams().height = totalHeight;
        backgroundImageLayout.getLayoutParams().width = screenWidth;
        findViewById(R.id.rlTopPortion).getLayoutParams().height = totalHeight;
        RelativeLayout playerBlankView = findViewById(R.id.rlPlayer);
        playerWidth = screenWidth;
        playerHeight = playerWidth * 2 / 3;
        // The player box is narrower by playerMargin and keeps a 3:2 ratio: (1080 - m) * 2 / 3
        // high.
        playerBlankView.getLayoutParams().height = (screenWidth - playerMargin) * 2 / 3;
        playerBlankView.getLayoutParams().width = screenWidth - playerMargin;
        titleLayout.getLayoutParams().height = totalHeight - playerBlankView.getLayoutParams().width;
        topPortionHeight = (totalHeight - playerHeight) / 2;
        motionHelper = new ResizeTransformer(playerBlankView, ((View) playerBlankView.getParent()), playerWidth, playerHeight);
        int mWidth = (AppUtils2.getScreenWidth(this)
                - (int) getResources().getDimension(R.dimen.content_padding_8) * 2
                - dimen8 * 2) / 1;

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is built before visibleItemCount is measured, so its constructor sees -1 and
        // adds no padding rows.
        recyclerView.setAdapter(adapter = new ChannelAdapter(this, mWidth));
        recyclerView.setClipToPadding(false);
        setupRecyclerScroll();
        // A single 4 s countdown that hides the controls only if they are showing and nothing is
        // casting. Ticks do nothing.
        hideTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (playPauseButton != null && findViewById(R.id.ivShadowForTouch).getVisibility() == View.VISIBLE) {
                    if (!isCastConnected()) {
                        updateControlsVisibility(false);
                    }
                }
                cancelHideTimer();
            }
        };

        setGradientBackground(getResources().getColor(R.color.white));
        // The player must exist before the first page arrives, because onSuccess may start a
        // channel at once.
        initVideoPlayer();

        // The first request asks for page 1, since pageNumber is still 0.
        dataManager.fetchPlaylistTracks(this, pageNumber + 1, bucketId, screenName);
        setupPortraitBanner();
        final ImageView posterTemp = (ImageView) findViewById(R.id.iv_poster_temp);
        // Runs after layout, once the poster row height is known. On a 2000 px screen with a 720
        // px player and 160 px rows, visibleItemCount is 8.
        posterTemp.post(new Runnable() {
            @Override
            public void run() {
                int height = posterTemp.getLayoutParams().height;
                int heightRemaining = AppUtils2.getScreenHeight(LinearTvActivity.this) - playerHeight;
                visibleItemCount = heightRemaining / height;

            }
        });
    }

    /**
     * Builds the ExoPlayer wrapper with a listener from MusicService.playerService. If that
     * service is null, the exception is logged and playerController stays null.
     */
    private void initVideoPlayer() {
        try {
            RelativeLayout videoSabContainer = findViewById(R.id.rlTopPortion);
            StyledPlayerView videoSurfaceView = (StyledPlayerView) findViewById(R.id.videoview_video_surface_view);
            playerController = new ExoTvVideoPlayer(MusicService.playerService.new PlaybackListener(false));
            playerController.initialize(videoSurfaceView, activity, videoSabContainer);
            videoSurfaceView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Writes to the header and header_sub views inside the custom action bar view. An empty
     * description hides the subtitle line.
     */
    private void setActionBarTexts(String title, String description) {
        if (Build.VERSION.SDK_INT >= 16) {
            final TextView mHeader = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.header);
            final TextView mHeaderSub = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.header_sub);

            if (mHeader != null) {
                mHeader.setText(title);
                mHeader.invalidate();
                mHeader.requestLayout();
            }

            if (mHeaderSub != null) {
                if (TextUtils.isEmpty(description)) {
                    mHeaderSub.setVisibility(View.GONE);
                } else {
                    mHeaderSub.setText(description);
                    mHeaderSub.setVisibility(View.VISIBLE);
                }
                mHeaderSub.invalidate();
            }
            getSupportActionBar().getCustomView().invalidate();
            getSupportActionBar().getCustomView().requestLayout();

        }

    }

    /**
     * Cancels the 5 s tick first so no further tick runs, then records the last stretch of play.
     */
    private void stopPlaybackTracking() {
        if (handler != null) {
            handler.removeCallbacks(trackingTicker);
        }
        recordPlayDuration();
    }

    /**
     * While casting and the receiver plays, the cast logo replaces the video, the local player is
     * paused and the controls are shown. Otherwise both casting views are hidden.
     */
    final void updateCastingViews() {
        View castingView = findViewById(R.id.rlCasting);
        View logoCasting = findViewById(R.id.view_logo_casting);
        if (isCastConnected() && isCastPlaying()) {
            castingView.setVisibility(View.GONE);
            logoCasting.setVisibility(View.VISIBLE);
            if (playerController.isPlaying()) {
                playerController.pausePlayback();
                setPlayIcon(false, false);
            }
            updateControlsVisibility(true);
        } else {
            castingView.setVisibility(View.GONE);
            logoCasting.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the Cast receiver holds a linear TV item.
     */
    public boolean hasLinearTvId() {
        return !TextUtils.isEmpty(getLinearTvId());
    }

    public void restartHideTimer() {
        cancelHideTimer();
        if (hideTimer != null) {
            hideTimer.start();
        }
    }

    public void onStopPlayback() {
    }

    /**
     * Requests the next page only when online, with at least 12 rows (including the two header
     * rows and padding), more pages expected, the first page loaded and no request in flight.
     */
    public void loadMoreIfNeeded() {
        if (AppUtils2.isOnline()) {
            if (adapter != null && adapter.getItemCount() >= 12 && hasMorePages && pageNumber != 0 && !isFetchingMore) {
                isFetchingMore = true;
                AppUtils2.makeToast(activity, getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();
                dataManager.fetchPlaylistTracks(this, pageNumber + 1, bucketId, screenName);
            }
        }
    }

    /**
     * Chooses the layout from the display size, not from the configuration. Portrait puts back the
     * saved player size and offset; any other shape takes the full-screen branch.
     */
    public void applyLayoutForOrientation() {
        if (getOrientationMode() == Configuration.ORIENTATION_PORTRAIT) {
            clearLandscapeBanner();
            setupPortraitBanner();
            motionHelper.forceSize(savedPlayerWidth, savedPlayerHeight);
            motionHelper.setTranslationY2(savedPlayerAlpha);
            findViewById(R.id.rlTopPortion).setBackgroundColor(Color.TRANSPARENT);
            fullScreenButton.setImageResource(R.string.icon_full_screen_white);
            applyOrientationUi();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.myTextPrimaryColor));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.myPrimaryDarkColornew));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            findViewById(R.id.statusBarBackgroundLinearLayout).getLayoutParams().height = AppUtils2.getStatusBarHeight(this);
            setFullScreen(false);
            updateTitleText();
            toolbar.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list redraws 100 ms later so row heights settle after the layout change.
                    adapter.notifyDataSetChanged();
                }
            }, 100);
        } else {
            clearPortraitBanner();
            setupLandscapeBanner();
            findViewById(R.id.rlTopPortion).setBackgroundColor(Color.BLACK);
            // Saves the portrait size and offset before setSize replaces them; otherwise portrait
            // would come back at full-screen size.
            savedPlayerAlpha = motionHelper.getTranslationY2();
            RelativeLayout.LayoutParams params = motionHelper.getLayoutParams();
            savedPlayerWidth = params.width;
            savedPlayerHeight = params.height;
            setFullScreen(true);
            // Adds the navigation bar so the player spans the whole width. At 1920 + 126, the
            // player is 2046 by 1364.
            int fullWidth = AppUtils2.getScreenWidth(this) + AppUtils2.getNavigationBarHeight(this);
            int fullHeight = fullWidth * 2 / 3;
            motionHelper.setTranslationY2(0);
            motionHelper.setSize(fullWidth, fullHeight);
            fullScreenButton.setImageResource(R.string.icon_small_screen_white);
            enterImmersiveMode();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            findViewById(R.id.statusBarBackgroundLinearLayout).getLayoutParams().height = 0;
            updateTitleText();

            RecyclerView recyclerView = findViewById(R.id.recyclerViewLinearTv);
            recyclerView.invalidate();
            recyclerView.requestLayout();
            // Reapplies the hidden state when the controls are not showing.
            if (findViewById(R.id.ivShadowForTouch).getVisibility() != View.VISIBLE) {
                updateControlsVisibility(false);
            }
        }
    }

    /**
     * Shows the player view, or a default image in its place.
     */
    public void setVideoVisibleState(boolean isVideo) {
        AppLogger.logInfo("updateVideoVisibility", "updateVideoVisibility ::: " + isVideo);
        StyledPlayerView playerView = (StyledPlayerView) findViewById(R.id.videoview_video_surface_view);
        View logoView = findViewById(R.id.view_logo);
        if (isVideo) {
            playerView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
            ((ImageView) logoView).setImageResource(R.drawable.background_home_tile_video_default);
        }
    }

    /**
     * Treats a hidden progress bar as "loaded".
     */
    public boolean isVideoLoaded() {
        return findViewById(R.id.pbVideo).getVisibility() != View.VISIBLE;
    }

    /**
     * Ends tracking for the channel (stopMusicTv receives the player duration) and shows the
     * repeat icon with the repeat tag set. The next play/pause click then restarts the stream
     * through the repeat branch of onClick.
     */
    public void onVideoCompleted(MediaPlayer mp) {
        try {
            AppUtils2.setVideoPlaying(true);
            stopMusicTv(true, playerController.getDuration());
            if (playPauseButton != null) {
                setPlayIcon(false, true);
            }
            setRepeatTag(false);
            setPlayIcon(true, false);
            setRepeatTag(true);
            updateControlsVisibility(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Goes through the button's click handler, so pausing also stops tracking. It does nothing
     * unless the local player is playing.
     */
    public void clickPlayPause() {
        if (playerController.isPlaying()) {
            this.playPauseButton.performClick();
        }
    }

    /**
     * The repeat icon takes precedence. Otherwise isPlay true shows the play icon (currently
     * paused) and false shows the pause icon.
     */
    public void setPlayIcon(boolean isRepeat, boolean isPlay) {
        int resId = isRepeat ? R.drawable.icon_widget_player_repeat_white :
                isPlay ? R.drawable.icon_play_new : R.drawable.icon_pause_new;
        playPauseButton.setImageResource(resId);
    }

    /**
     * Returns early when Cast is unsupported, leaving the router fields null; onPause, onResume
     * and the menu use the same check. If Cast setup throws, Cast is marked uninitialised and
     * castContext is dropped, so getCastContext returns null.
     */
    public void initCastManager() {
        AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: InitilizeCastManager");
        if (!AppUtils2.isCastSupported(this)) {
            return;
        }

        mediaRouter = MediaRouter.getInstance(getApplicationContext());
        routeSelector = new MediaRouteSelector.Builder().addControlCategory(com.google.android.gms.cast.CastMediaControlIntent.categoryForCast(getResources().getString(R.string.crome_cast_app_id))).build();
        routeCallback = new RouteCallback();
        try {
            castContext = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this);
            getCastContext().getSessionManager().addSessionManagerListener(getSessionListener(), com.google.android.gms.cast.framework.CastSession.class);
            this.castSession = getCastContext().getSessionManager().getCurrentCastSession();
            if (this.castSession != null) {
                setUpRemoteMedia();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataManager.getAppSettings().setCastInitialized(false);
            this.castContext = null;
        }
    }

    /**
     * Exceptions are printed and ignored, including the case where no remote client exists.
     */
    public void unregisterMediaCallback() {
        try {
            com.google.android.gms.cast.framework.media.RemoteMediaClient remoteClient = getCastMedia();
            remoteClient.removeListener(getCastMediaListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerMediaCallback() {
        try {
            com.google.android.gms.cast.framework.media.RemoteMediaClient remoteClient = getCastMedia();
            remoteClient.addListener(getCastMediaListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the paused-from-video flag that syncCastState sets, but only when the service has
     * started a player.
     */
    void pausePlayerService() {
        if (playerService != null) {
            if (playerService.isPlayerStarted()) {
                playerService.setPausedFromVideo(false);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the app's chosen locale applies to this screen.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    public void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    public void performPlayPauseClick() {
        this.playPauseButton.performClick();
    }

    public void setFullScreen(boolean fullScreenEnabled) {
        this.fullScreenEnabled = fullScreenEnabled;
    }

    /**
     * Picks the icon first. When idle it is repeat if tagged, else play. When something plays and
     * the receiver holds a linear TV item, show is forced to true so the controls stay up while
     * casting.
     */
    public void updateControlsVisibility(boolean show) {
        try {
            if (!isVideoPlaying()) {
                if (isRepeatTagged()) {
                    setPlayIcon(true, false);
                } else {
                    setPlayIcon(false, true);
                }
            } else {
                if (hasLinearTvId()) {
                    setPlayIcon(false, !isCastPlaying());
                    show = true;
                }
            }
            if (show) {
                setPlayButtonVisibility(View.VISIBLE);
                // Landscape reapplies immersive flags in both branches, because a swipe may have
                // cleared them.
                if (getOrientationMode() == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    enterImmersiveMode();
                }
                setControlsVisibility(View.VISIBLE);
            } else {
                setPlayButtonVisibility(View.GONE);
                if (getOrientationMode() == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    enterImmersiveMode();
                }
                setControlsVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "itemId" from the cast item's custom data only when "is_linear_tv" reads "1". For
     * example, {itemId: 42, is_linear_tv: "1"} gives "42". No client, no current item or a missing
     * key gives "".
     */
    public String getLinearTvId() {

        try {
            if (castRemoteClient == null) return "";
            if (!isCastSessionActive()) return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        try {
            JSONObject jsonData = getCastMedia().getCurrentItem().getMedia().getCustomData();
            String linearTvId = jsonData.get("itemId").toString();
            String linearTvFlag = jsonData.get("is_linear_tv").toString();
            boolean isLinear = !TextUtils.isEmpty(linearTvFlag) && linearTvFlag.equals("1");
            return isLinear ? linearTvId : "";
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Releases any orientation lock so the sensor decides again.
     */
    public void restoreOrientation() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void setPlayButtonVisibility(int visibility) {
        playPauseButton.setVisibility(visibility);
    }

    public void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Compares the display width and height. Equal sides give ORIENTATION_SQUARE.
     */
    public int getOrientationMode() {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        int orientation;
        if (mDisplay.getWidth() == mDisplay.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (mDisplay.getWidth() < mDisplay.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    public void setRepeatTag(boolean isRepeat) {
        playPauseButton.setTag(R.string.TAG_IS_REPEAT, isRepeat);
    }

    public MediaInfo getMediaInfo() {
        return (MediaInfo) mediaInfo;
    }

    public com.google.android.gms.cast.framework.CastContext getCastContext() {
        return (com.google.android.gms.cast.framework.CastContext) castContext;
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen. Otherwise tracking for the channel is
        // ended before the screen closes.
        if (isFullScreenMode()) exitFullScreen();
        else {
            if (channelIndex != -1 && currentMediaItem != null) {
                onVideoCompleted(null);
                updateControlsVisibility(false);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Full screen toggles by requesting an orientation; the layout itself changes in
        // onConfigurationChanged.
        if (id == R.id.btn_full_screen) {
            if (isFullScreenMode()) {
                this.exitFullScreen();
            } else {
                AnalyticsTracker.trackEvent(AnalyticsCategory.LinearTV.toString(), AnalyticsAction.FullPlayer.toString(), null, 0);
                this.enterFullScreen();
            }
        } else if (id == R.id.btn_video_share) {
            if (currentMediaItem != null) {
                AnalyticsTracker.trackEvent(AnalyticsCategory.LinearTV.toString(), AnalyticsAction.Share.toString(), null, 0L);
                // Builds the share link from the lowercased title and the id, with spaces turned
                // into hyphens, so "Top Hits" with id 7 gives the path part top-hits/7/.
                String name = currentMediaItem.getTitle().trim().toLowerCase();
                name = "https://www.musicstream.example/live-tv/" + name + "/" + currentMediaItem.getId() + "/";
                name = name.replaceAll(" ", "-");
                String shareText = "Check out this, " + name + ": " + currentMediaItem.getTitle() + " on MusicStream. Get the app on www.musicstream.example now.";
                AppUtils2.shareContent(getActivity(), "", shareText, null, null, null);
            } else {
                AppLogger.logInfo("onClick", "Share Click: Media Item Not available");
            }
        } else if (id == R.id.button_video_player_play_pause) {
            // Repeat branch. When offline it shows the login prompt and returns, but if the prompt
            // throws it carries on. Otherwise it seeks to 0 and rebuilds playback only when the
            // player has been released.
            if (playerController != null && playPauseButton.getTag(R.string.TAG_IS_REPEAT) != null
                    && (boolean) playPauseButton.getTag(R.string.TAG_IS_REPEAT)) {

                if (!AppUtils2.isOnline()) {
                    try {
                        AppUtils2.showLoginPrompt(activity, false);
                        return;
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                playerController.seekTo(0L);
                if (AppUtils2.isPlaybackEnabled()) {
                    if (currentVideo != null) {
                        setVideoVisibleState(true);
                        setRepeatTag(false);
                        if (!playerController.hasPlayer()) {
                            startVideoPlayback();
                        }
                    }
                }
                setPlayIcon(false, false);
                onStopPlayback();
                setRepeatTag(false);
            } else {
                // Normal branch. Pausing goes to the receiver for a cast linear TV item, and
                // otherwise stops tracking and pauses the local player. Resuming also pauses the
                // music service.
                if (isVideoPlaying()) {
                    if (hasLinearTvId()) {
                        toggleCastPlayback();
                    } else {
                        stopPlaybackTracking();
                        playerController.pausePlayback();
                    }
                    setPlayIcon(false, true);
                } else if (!isVideoPlaying()) {
                    if (!AppUtils2.isOnline()) {
                        try {
                            AppUtils2.showLoginPrompt(activity, false);
                            return;
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                    startPlayback();
                    setPlayIcon(false, false);
                    syncCastState();
                }
            }
            // Every play/pause click restarts the 4 s hide countdown.
            restartHideTimer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.logInfo("LinearTv ", "LinearTv onConfigurationChanged ::::::::: " + newConfig.orientation);
        // Landscape while already full screen is skipped, so the saved portrait size is not
        // overwritten with full-screen values.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isFullScreenMode()) {
                applyLayoutForOrientation();
            }
        } else {
            applyLayoutForOrientation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linear_tv);
        // instance is replaced so only the newest screen is reachable.
        instance = null;
        instance = this;
        playerService = MusicService.playerService;
        activity = this;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        HomeActivity.setCurrentPlayerType(LanguageConfig.levelThree);
        // initToolbar comes from the superclass and must run before getSupportActionBar is used.
        initToolbar();
        Drawable upArrow = getResources().getDrawable(R.drawable.back_material_btn);
        upArrow.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setupToolbarNavigation();
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        resetHeader();
        AppUtils2.configureWindow(this);
        AnalyticsTracker2.trackScreen("music_tv");
        // initViews sets dataManager and the player, which the wake lock, Cast setup and catch
        // paths below rely on.
        initViews();
        acquireWakeLock();
        initCastManager();
        if (AudioFocusController.getInstance() != null) {
            AudioFocusController.getInstance().requestFocus(LanguageConfig.levelThree, true);
        }

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        audioNoisyReceiver = new AudioBecomingNoisyReceiver();
        // Unregistered in onDestroy.
        registerReceiver(audioNoisyReceiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (!AppUtils2.isCastSupported(this)) {
            return true;
        }
        try {
            inflater.inflate(R.menu.menu_search_actionbar1, menu);
            CustomMediaRouteActionProvider provider = (CustomMediaRouteActionProvider) androidx.core.view.MenuItemCompat.getActionProvider
                    (menu.findItem(R.id.media_route_menu_item));
            // Uses the selector built in initCastManager.
            provider.setRouteSelector(getRouteSelector());

            // Recolours the route button 500 ms later, giving the provider time to create it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (provider != null && provider.getMediaRouteButton() != null) {
                        CustomMediaRouteButton routeButton = (CustomMediaRouteButton) provider.getMediaRouteButton();
                        routeButton.setColor(R.color.white);
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The stopped state is reported after super.onDestroy. The noisy receiver is unregistered at
        // most once, because the field is nulled.
        super.onDestroy();
        if (playerController != null) {
            playerController.updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }
        try {
            if (audioNoisyReceiver != null) {
                unregisterReceiver(audioNoisyReceiver);
            }
            audioNoisyReceiver = null;
        } catch (Exception e) {
        }
        try {
            if (delayedRunnable != null) {
                handler.removeCallbacks(delayedRunnable);
                delayedRunnable = null;
            }
            handler.removeCallbacks(trackingTicker);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        unregisterMediaCallback();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        AnalyticsTracker2.endScreen();
        // The player type is reset only when nothing is casting, so a cast stream stays marked as
        // the active player.
        if (!isCastPlaying()) {
            HomeActivity.setCurrentPlayerType(LanguageConfig.levelOne);
        }
        instance = null;
        removeCastListener();
        pausePlayerService();
        // Resumes the music service only if this screen paused it while it was playing
        // (wasPausedOnCast is FALSE), nothing is casting, HomeActivity's player bar exists, the
        // service is PAUSED and the draggable video view is closed.
        if (!isCastPlaying() && HomeActivity.instance != null && HomeActivity.instance.playerBarFragment != null && playerService != null && playerService.getPlaybackState() != PlayerService.PlayerState.STOPPED && playerService.getPlaybackState() == PlayerService.PlayerState.PAUSED && HomeActivity.instance.getVideoView() != null && !HomeActivity.instance.getVideoView().isDraggableOpened()) {
            if (wasPausedOnCast != null) {
                if (!wasPausedOnCast) {
                    playerService.playCurrent();
                    wasPausedOnCast = false;
                }

            }
        }

        // The player and wake lock are released last, after the callbacks are removed.
        releaseVideoPlayer();
    }

    @Override
    public void onFailure(int key, ApiRequest.ErrorCode errorCode, String userMessage) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    protected void onPause() {
        // Stops route discovery and releases the wake lock. A local stream is paused and its
        // playing state remembered; a cast stream keeps running.
        super.onPause();
        try {
            if (AppUtils2.isCastSupported(this))
                getMediaRouter().removeCallback(getRouteCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
        isPaused = true;
        releaseWakeLock();

        IxtaniaApplication.activityPaused();
        if (playerController != null) {
            if (!isCastConnected()) {
                wasPlayingOnPause = playerController.isPlaying();
                playerController.pausePlayback();
            }
        }
        PlayerService service = MusicService.playerService;
        if (service != null) {
            service.updateMediaSession();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Restarts route discovery, takes a new wake lock if onPause released it, and restarts the
        // local player if it was playing when paused.
        super.onResume();
        SessionHelper.getInstance(getBaseContext()).onResume();
        try {
            if (AppUtils2.isCastSupported(this))
                getMediaRouter().addCallback(getRouteSelector(), getRouteCallback(),
                        MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isPaused = false;
        if (wakeLock == null) {
            acquireWakeLock();
        }

        IxtaniaApplication.activityResumed();

        if (playerController != null) {
            if (wasPlayingOnPause) {
                playerController.retry();
                wasPlayingOnPause = false;
            }
        }
        PlayerService service = MusicService.playerService;
        if (service != null) {
            service.updateMediaSession();
        }
    }

    @Override
    public void onStart(int key) {
        try {
            // Key 200453 on the first page shows the list spinner; key 200068 marks a stream
            // request in flight.
            if (key == 200453 && pageNumber == 0) {
                moreProgressView.setVisibility(View.VISIBLE);
            } else if (key == 200068) {
                isApiCalling = true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionHelper.getInstance(getBaseContext()).onStop();
    }

    @Override
    public void onSuccess(int key, Map<String, Object> data) {
        // Handles a channel page. Each item gets the bucket name and source tags, and the active
        // item is the one whose id matches the cast item.
        if (key == 200453) {
            try {
                if (adapter == null) return;
                moreProgressView.setVisibility(View.GONE);

                currentLinearTvId = getLinearTvId();
                BucketViewItem bucketItem = (BucketViewItem) data.get("response");
                if (bucketItem != null) {
                    List<HomeListingContent> contents = bucketItem.getContents();
                    if (contents != null && contents.size() > 0) {
                        HomeListingContent activeContent = null;
                        for (HomeListingContent obj : contents) {
                            obj.setBucketName(bucketItem.getBucketName());
                            obj.setSource("music_tv");
                            obj.setScreenSource(ScreenSource.musicTv.toString());
                            String title = obj.getMediaUrl();
                            // A media URL of the form "url|Label" gives the row label "Label".
                            if (!TextUtils.isEmpty(title) && title.contains("|")) {
                                String[] split = title.split("\\|");
                                if (split.length > 1) {
                                    obj.setLabel(split[1]);
                                }
                            }
                            if (!TextUtils.isEmpty(currentLinearTvId) && currentLinearTvId.equals(obj.getId() + "")) {
                                activeContent = obj;
                            }
                        }
                        Bundle bundle = getIntent().getExtras();
                        long mContentId = -1;
                        if (bundle != null && bundle.containsKey("content_id")) {
                            mContentId = bundle.getLong("content_id");
                        }
                        adapter.addContents(contents);
                        // First page only. Unless a linear TV item is already casting, the
                        // intent's content_id plays, or channel 0 if that id is absent or not
                        // found. When one is casting, its row is restored without restarting the
                        // stream.
                        if (pageNumber == 0) {
                            if (!isCastConnected() || !isCastPlaying() || !hasLinearTvId()) {
                                boolean needDefault = true;
                                if (mContentId > -1) {
                                    needDefault = !playContentById(mContentId);
                                }
                                if (needDefault) {
                                    this.currentMediaItem = null;
                                    playChannel(0);
                                }
                            } else if (activeContent != null) {
                                this.currentVideo = new Video(activeContent.getMediaUrl(), 0, MediaType.TRACK.toString().toLowerCase(), 0, 0, 0, 0);
                                restoreFromHome();
                            }
                            // The orientation lock is released 500 ms after the first page is
                            // handled.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restoreOrientation();
                                }
                            }, 500);

                        }
                        // Counts only non-empty pages. An empty or null page, or an exception,
                        // ends paging.
                        pageNumber++;
                    } else {
                        hasMorePages = false;
                    }
                } else {
                    hasMorePages = false;
                }
            } catch (Exception e) {
                hasMorePages = false;
                e.printStackTrace();
            }
            isFetchingMore = false;
        } else if (key == 200068) {
            setPlayIcon(false, false);
            playPauseButton.setVisibility(View.GONE);
            currentVideo = (Video) data.get("response_key_video_streaming_adp_ixtania");
            isApiCalling = false;
            AppLogger.logInfo("isAPIcallingForURL", "isAPIcallingForURL:" + isApiCalling + " Onsuccess");
            String content_id = (String) data.get("content_id");
            if (!TextUtils.isEmpty(content_id) && content_id.equals(currentMediaItem.getId() + "") && currentVideo != null) {
                startVideoPlayback();
            } else {
                AppLogger.logInfo("isAPIcallingForURL", "Video Change");
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        SessionHelper.getInstance(getBaseContext()).onUserLeave(true, this);
        super.onUserLeaveHint();
    }

    public com.google.android.gms.cast.framework.media.RemoteMediaClient getCastMedia() {
        return (com.google.android.gms.cast.framework.media.RemoteMediaClient) castRemoteClient;
    }

    public void onPlaybackReady() {
    }

    /**
     * The landscape request leads to onConfigurationChanged and then the full-screen layout. The
     * orientation listener later unlocks rotation once the user turns the device.
     */
    public void enterFullScreen() {
        setRequestedOrientation(LANDSCAPE_ORIENTATION);
        orientationState = OrientationState.WATCH_FOR_LANDSCAPE_CHANGES;
        if (orientationListener == null) {
            startOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    public void exitFullScreen() {
        setRequestedOrientation(PORTRAIT_ORIENTATION);
        orientationState = OrientationState.WATCH_FOR_POTRAIT_CHANGES;
        if (orientationListener == null) {
            startOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Marks the stream as wanted so onResume restarts it. Casting reloads the channel on the
     * receiver; local playback retries the player. A fixed portrait lock becomes SENSOR so turning
     * the device works.
     */
    public void startPlayback() {
        wasPlayingOnPause = true;
        if (playerController != null) {
            setVideoVisibleState(true);
            if (isCastConnected()) {
                if (currentVideo != null && mediaInfo != null) {
                    loadCastMedia(0, true);
                }
            } else {
                playerController.retry();
            }
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            setRepeatTag(false);
            setPlayIcon(false, false);
        }
        onStopPlayback();
    }

    /**
     * Starts a measured stretch and the 5 s tick, and allows the next stopMusicTv to run.
     */
    public void beginPlaybackTracking() {
        playStartTime = System.currentTimeMillis();
        trackPlaybackStart();
        isStreamStarted = true;
    }

    public void onVideoReady() {
    }

    /**
     * Runs once per beginPlaybackTracking: it records the final stretch and asks DataManager to
     * send the last stream event.
     */
    public void stopMusicTv(boolean isEvent, int reason) {
        if (!isStreamStarted) return;
        isStreamStarted = false;
        stopPlaybackTracking();
        AppLogger.logMessage(" :::::::::::::: stop Music TV ::::::::::::::: ");
        dataManager.sendLastVideoPlayedStreamEvent();
    }

    /**
     * Asks the shared CastContext each time rather than the castSession field. Cast being
     * unsupported or any exception gives false.
     */
    public boolean isCastConnected() {
        if (!AppUtils2.isCastSupported(this)) {
            return false;
        }

        try {
            com.google.android.gms.cast.framework.Session session = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this).getSessionManager()
                    .getCurrentCastSession();
            return session != null && session.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads castSession, so it is false until a session is stored. A null session or client throws
     * and gives false.
     */
    public boolean isCastPlaying() {
        if (!AppUtils2.isCastSupported(this)) {
            return false;
        }
        try {
            return isCastConnected() && getCastSession().getRemoteMediaClient().isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tests whether the IMMERSIVE_STICKY bit is set in the current flags; OR-ing leaves the value
     * unchanged only when it is.
     */
    public void logImmersiveMode() {
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        boolean isImmersiveModeEnabled = ((flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == flag);

        if (isImmersiveModeEnabled) {
            AppLogger.logInfo("LinearTvActivity", "Turning immersive mode mode off. ");
        } else {
            AppLogger.logInfo("LinearTvActivity", "Turning immersive mode mode on.");
        }
    }

    /**
     * The one-element array lets the inner Runnable write the result. Called on the main thread,
     * runOnUiThread runs it at once, before the return. A null HomeActivity.instance throws, which
     * is logged, and the result is false.
     */
    public boolean isCastSessionActive() {
        final boolean[] isActive = new boolean[1];
        if (!AppUtils2.isCastSupported(this)) return false;
        try {
            HomeActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCastMedia().getCurrentItem() != null) {
                        isActive[0] = true;
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
            isActive[0] = false;
        }
        return isActive[0];
    }

    public boolean isFullScreenMode() {
        return fullScreenEnabled;
    }

    public interface CastConnectionListener {
        void onCastReady();
    }

    /**
     * Keeps castDevice in step with the selected route, and clears it when the route is
     * unselected.
     */
    private class RouteCallback extends MediaRouter.Callback {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d("LinearTvActivity", "onRouteSelected");
            castDevice = CastDevice.getFromBundle(info.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d("LinearTvActivity", "onRouteUnselected: info=" + info);
            castDevice = null;
        }
    }

    /**
     * Receives the RemoteMediaClient updates registered in registerMediaCallback.
     */
    private class CastMediaListener implements com.google.android.gms.cast.framework.media.RemoteMediaClient.Listener {
        @Override
        public void onStatusUpdated() {
            AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onStatusUpdated " + LinearTvActivity.this.isCastPlaying());
            PlayerService service = MusicService.playerService;

            // Whether music is playing is read before any state changes below.
            boolean isMusicPlaying = (service != null && (service.isPlaying() || MusicService.playerService.isPreparing()));
            if (isCastPlaying()) {
                updateCastingViews();
            }
            AppLogger.logInfo("onQueueStatusUpdated", "LinearTv:Cast loadRemoteMedia1" + " onStatusUpdated:::");
            if (HomeActivity.instance != null) {
                if (HomeActivity.instance.remoteMediaLoading) {
                    HomeActivity.instance.remoteMediaLoading = false;
                }
            }
            // Updates the pause counter, icons and Cast analytics for the new receiver state.
            updatePlaybackState();
            // Hides HomeActivity's mini player while music is idle and either its player is active
            // or a linear TV item is casting.
            if (HomeActivity.instance != null && HomeActivity.instance.playerBarFragment != null && !isMusicPlaying) {

                if (HomeActivity.instance.isPlayerActive() || hasLinearTvId()) {
                    HomeActivity.instance.playerBarFragment.hideMiniPlayer();
                }
            }
            AppLogger.logInfo("CastMediaClientListener", "CastMediaClientListener ::::: :: isMusicPlaying:" + isMusicPlaying);
        }

        @Override
        public void onMetadataUpdated() {
            AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onMetadataUpdated");
            AppLogger.logInfo("CastMediaClientListener", "CastMediaClientListener ::::: onMetadataUpdated");
            if (HomeActivity.instance != null && HomeActivity.instance.playerBarFragment != null) {
                if (HomeActivity.instance.isPlayerActive() || hasLinearTvId()) {
                    HomeActivity.instance.playerBarFragment.hideMiniPlayer();
                }
            }
        }

        @Override
        public void onPreloadStatusUpdated() {
            AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onPreloadStatusUpdated " + LinearTvActivity.this.isCastPlaying());
            AppLogger.logInfo("CastMediaClientListener", "CastMediaClientListener ::::: onPreloadStatusUpdated");
        }

        @Override
        public void onQueueStatusUpdated() {
            AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onQueueStatusUpdated " + LinearTvActivity.this.isCastPlaying());
            AppLogger.logInfo("CastMediaClientListener", "CastMediaClientListener ::::: onQueueStatusUpdated");
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            AppLogger.logInfo("MainActivity", "LinearTv:Cast ::: onSendingRemoteMediaRequest");
        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
    }

    /**
     * Row 0 is the blank spacer, row 1 the banner and rows 2 onward the channels, at content index
     * position - 2. The count is padded to visibleItemCount: 3 channels with 8 visible give 10
     * rows, and rows 5–9 find no content and are blanked.
     */
    public class ChannelAdapter extends RecyclerView.Adapter {
        private Activity context;
        private List<HomeListingContent> contents = new ArrayList<HomeListingContent>();

        private ImageLoader imageLoader;

        private int itemCount = 0;
        private int minVisibleItems = 7;

        private String imageCacheKey;

        /**
         * imageWidth is not stored. visibleItemCount is still -1 here, so no padding is added
         * until addContents.
         */
        public ChannelAdapter(Activity context, int imageWidth) {
            this.context = context;
            itemCount = contents.size();
            minVisibleItems = visibleItemCount;
            if (itemCount < minVisibleItems) {
                itemCount = minVisibleItems;
            }
            imageLoader = ImageLoader.getInstance(context);
            imageCacheKey = ImageLoader.REQUEST_TAG;
        }

        /**
         * Returns the content at the specified position.
         */
        private HomeListingContent getContent(int position) {
            return contents.get(position);
        }

        /**
         * Returns the thumbnail's Url of the specified content.
         */
        private String getImageUrl(HomeListingContent homeItem) {
            return homeItem.getThumbnailUrl();
        }

        /**
         * Converts the row position to a content index. A missing index throws and the catch
         * blanks the row and removes its click handler. The selected channel gets the theme's
         * selection colour.
         */
        private void bindChannel(ChannelViewHolder holder, final int position) {
            final int i = position - 2;
            try {
                final HomeListingContent content = getContent(i);
                content.setScreenSource(ScreenSource.video_bucket_more.toString());
                content.setSource("video_more");
                if (content != null) {
                    if (currentMediaItem != null) {
                        if (currentMediaItem.getId() == (content.getId())) {
                            holder.mainLayout.setBackgroundColor(AppUtils2.getThemeColor(context, R.attr.video_select_color, R.color.white));
                        } else {
                            holder.mainLayout.setBackgroundColor(AppUtils2.getThemeColor(LinearTvActivity.this.getActivity(), R.attr.bgColor, R.color.white));
                        }
                    } else {
                        holder.mainLayout.setBackgroundColor(AppUtils2.getThemeColor(LinearTvActivity.this.getActivity(), R.attr.bgColor, R.color.white));
                    }
                    holder.titleView.setText(content.getTitle());
                    holder.subtitleView.setText(content.getSubtitle());
                    holder.posterView.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.VISIBLE);

                    try {
                        String thumbnailUrl = getImageUrl(content);

                        // Clears the old bitmap so a recycled row does not show the previous
                        // poster while the new one loads. An empty URL loads the default image.
                        holder.posterView.setImageBitmap(null);
                        if ((context != null) && (!TextUtils.isEmpty(thumbnailUrl))) {
                            imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                }
                            }, thumbnailUrl, holder.posterView, R.drawable.background_home_tile_video_default, imageCacheKey);
                        } else {
                            imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_home_tile_video_default, imageCacheKey);
                        }
                    } catch (Error e) {
                        AppLogger.logDebug(String.valueOf(getClass()) + ":701", e.toString());
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // When offline, a click shows the login prompt instead of switching
                            // channel, unless the prompt throws.
                            if (!AppUtils2.isOnline()) {
                                try {
                                    AppUtils2.showLoginPrompt(context, false);
                                    return;
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                            playChannel(i);

                            AnalyticsTracker.trackContentClick(AnalyticsHelper.getDeviceId(), content.getTypeName(), "Music TV", (i + 1));
                        }
                    });
                }
            } catch (Exception e) {
                holder.titleView.setText("");
                holder.subtitleView.setText("");
                holder.posterView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.dividerView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Adds the spacer and banner rows to the padded channel count.
            return itemCount + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 3;
            } else if (position == 1) {
                return 2;
            } else {
                return 1;
            }
        }

        public List<HomeListingContent> getContents() {
            return contents;
        }

        public boolean isValidPosition(int position) {
            try {
                if (position > 0 && position < contents.size()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Appends a copy of the list, then pads the count again with the value visibleItemCount
         * has now.
         */
        public void addContents(List<HomeListingContent> moreContents) {
            contents.addAll(new ArrayList<HomeListingContent>(moreContents));
            itemCount = contents.size();
            minVisibleItems = visibleItemCount;
            if (itemCount < minVisibleItems) {
                itemCount = minVisibleItems;
            }
            this.notifyDataSetChanged();
        }

        /**
         * Binding the last row, padding rows included, asks for the next page.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ChannelViewHolder) {
                bindChannel((ChannelViewHolder) holder, position);
            }
            int count = getItemCount();
            if (count > 0 && position == count - 1) {
                loadMoreIfNeeded();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Banner and spacer rows always reuse the single views inflated in initViews.
            if (viewType == 1) {
                return new ChannelViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.item_linear_tv_new, parent, false));
            } else if (viewType == 2) {
                return new BannerViewHolder(portBannerLayout);
            } else {
                return new BlankViewHolder(blankViewLayout);
            }

        }

        private class BlankViewHolder extends RecyclerView.ViewHolder {
            public BlankViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class BannerViewHolder extends RecyclerView.ViewHolder {
            public BannerViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class ChannelViewHolder extends RecyclerView.ViewHolder {
            View mainLayout, dividerView;

            TextView titleView, subtitleView;

            ImageView posterView;


            public ChannelViewHolder(View view) {
                super(view);

                mainLayout = view.findViewById(R.id.llMain);
                titleView = (TextView) view.findViewById(R.id.tvTitle);
                subtitleView = (TextView) view.findViewById(R.id.tvSubTitle);
                posterView = (ImageView) view.findViewById(R.id.iv_poster);
                dividerView = view.findViewById(R.id.viewDivider);
            }

        }

    }

    /**
     * The stages used by the orientation listener: watch for the device to reach the forced
     * orientation, then for it to return to the standard one.
     */
    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD

    }

    /**
     * When audio output switches away from headphones, local playback is paused through the
     * play/pause button.
     */
    private class AudioBecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) return;
            if (playerController != null)
                LinearTvActivity.this.clickPlayPause();
        }
    }
}
