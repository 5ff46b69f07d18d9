package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.ads.types.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackHelper;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;

public class FullMusicPlayerFragment extends BaseNotifyFragment
        implements View.OnClickListener, ServiceConnection, PlayerService.PlayerCallbacks,
        ActivityHelper.ConnectionListener, ResponseListener, QueueAdapter.QueueListener,
        PlayerService.ErrorListener, PlayerService.LiveStationListener,
        SeekBar.OnSeekBarChangeListener, PlaybackListenerHolder.PlaybackListener,
        ActionListenerHolder.ActionListener, ShareListenerHolder.ShareListener {

    public static boolean playbackErrorShown = false;

    private static BitmapDrawable backgroundDrawable = null;

    public static boolean isActive;

    private static boolean isPlayerHidden;

    private static long lastPlaybackTime;

    private static int favoriteState;

    static int activeInstanceCount = 0;

    public static int playerPage;

    private boolean isQueueButtonClicked = false;
    private boolean isPaused = false;

    Handler uiHandler = new Handler();
    private PlaybackHelper.PlaybackHandle playbackListener = null;

    public PlayerService playerService = null;
    private PlayStateReceiver playStateReceiver;
    private FavoriteStateReceiver favoriteStateReceiver;

    private FragmentActivity activity;
    private AppPreferences preferences;

    private View rootView;
    private RelativeLayout playerBarLayout;
    private LinearLayout contentActionsLayout;
    private RelativeLayout coverLayout;
    private TextView titleText;
    private TextView artistText;
    private TextView statusText;
    private ImageView albumArtView;
    private View dolbyDivider;
    private GlymphTextView favoriteButton;
    private GlymphTextView gymModeTextView;
    private LinearLayout adContainer;
    private TwoStatesButton lyricsButton, triviaButton;
    private LinearLayout  controlsContainer;


    private Discover discover;

    private ImageView albumArtView3;
    private RelativeLayout contentLayout, adContainer2;
    private Bitmap artistBitmap;
    String currentSongId;
    private String lastSongName;


    private SeekBar progressSeekBar;
    private TextView currentTimeText, durationView;
    private GlymphTextView nextButtonView, loopButton;
    private ActiveButton actionButton, downloadButton, downloadButton2, equalizerButton;
    private GlymphTextView favoriteButton2;
    private RelativeLayout cacheContainer;
    CustomCacheStateProgressBar cacheProgressBar;
    private MediaTrackDetails trackDetails = null;
    private RememberChoiceAlertDialog menuController;

    private AppCompatImageButton backButton, nextButton;
    ProgressBar loadingBar, bufferProgressBar;
    int lastPlayedIndex = -1, bottomBarHeight;

    private boolean isSeeking;
    Handler adHandler = new Handler();
    /**
     * Retry target for the delayed banner attempt. Exceptions are dropped, so a failed retry is
     * silent and posts nothing further unless showPlayerBar itself posts again.
     */
    Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (isVisible())
                    showPlayerBar(true);
            } catch (Exception ignored) {

            }
        }
    };

    boolean isCastConnected;

    boolean isFavoriteUpdating = false;

    boolean isCastActive;

    private View.OnClickListener clickListener;
    private MediaItemOptionListener mediaItemOptionListener;

    private boolean isDialogOpen;

    Runnable pendingRunnable;
    boolean isLayoutReady;

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver delivers
                // the last state at once; skipping that first delivery avoids a false "unplugged"
                // toast.
                if (!isInitialStickyBroadcast()) {
                    // -1 is the fallback when the extra is missing; it falls to the default case
                    // and does nothing.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0 /* is unplugged */:
                            AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                            try
                            {
                                updatePlayPauseIcon();
                                Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                            }catch (Exception e)
                            {
                                AppUtils.logException(e);
                            }
                            break;

                        case 1 /* is plugged */:
                            AppUtils.logVerbose("PlayerBarFragment", "Headset plugged");
                            break;

                        default:
                            break;
                    }
                }
            }
        }

    }

    private void showPlayerBar(boolean forceShow) {
        if (adContainer2 == null)
            adContainer2 = getCurrentLayout();
        try {
            // While seeking, with an empty queue, with drawer content showing or when the user
            // paused, the banner is not loaded; only refreshAds runs, and no retry is posted from
            // here.
            if (isSeeking || playerService.isQueueEmpty() || isDrawerContentVisible() || playerService.isPausedByUser()) {
                refreshAds();
                return;
            }

            AdManager adManager = AdManager.getInstance(activity);

            // Live station, top artists radio and discovery modes never get a banner in this
            // fragment, and no retry is scheduled for them.
            if (playerService != null && (playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO || playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC)) {
                return;
            }

            // Offline mode, caching-only mode and ad-free users also end here without a retry, so
            // the banner stays in whatever state it had.
            if (AudioCacheUtils.isOfflineModeEnabled(getActivity()) || AudioCacheUtils.isCachingOnlyMode(getActivity()) || preferences.isAdFree()) {
                return;
            }


            // Every condition must hold at once; if any fails, the else branch posts
            // adRefreshTask, which calls back in only while the fragment is visible.
            if (isVisible() && !this.isDetached() && !isPlayerHidden && (playerService == null || !playerService.isPausedByUser())) {

                if (adContainer2 == null)
                    adContainer2 = getCurrentLayout();
                adContainer2.setVisibility(View.VISIBLE);
                ((RelativeLayout) adContainer2.getParent().getParent()).setVisibility(View.VISIBLE);
                adManager.loadBanner(getActivity(), adContainer2, AdUnit.Music_Player);
                View currentView = getCurrentView();
                if (currentView != null) {
                    currentView.setVisibility(View.VISIBLE);
                    // Tapping the ad view forces an ad refresh instead of a normal click.
                    currentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshAds();
                        }
                    });
                }
                scheduleAdRefresh();
            } else {
                // Banner can't be shown right now, try again later
                adHandler.postDelayed(adRefreshTask, 5000);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        } catch (Error e) {
            AppUtils.logError(e);
        }
    }

    private void updateHeaderAlpha(float positionOffset) {
        try {
            AppUtils.logInfo("onPageScrolled", "ViewPager onPageScrolled: " + 6 + ":::::" + " " + positionOffset);

            if (durationView != null) {
                durationView.setAlpha(positionOffset);
            }
            currentTimeText.setAlpha(positionOffset);
            progressSeekBar.setAlpha(positionOffset);
            // Visibility changes only at the ends, 0 and 1; offsets in between keep the previous
            // visibility and only fade.
            if (positionOffset == 0) {
                progressSeekBar.setVisibility(View.GONE);
            } else if (positionOffset == 1) {
                progressSeekBar.setVisibility(View.VISIBLE);
            }

            coverLayout.setAlpha(positionOffset);

            // The bar height is read once and cached; 0 means not read yet.
            if (bottomBarHeight == 0)
                bottomBarHeight = (int) activity.getResources().getDimension(R.dimen.main_player_bar_height);

            // The cover slides up by the part of the bar height not yet revealed. With
            // positionOffset 0.25 and bottomBarHeight 100 px: percent = 75, height = 75,
            // translation = -75 px; at offset 1 the translation is 0.
            float percent = 100 * (1 - positionOffset);
            float height = (percent * bottomBarHeight / 100.0f);

            coverLayout.setTranslationY(-height);

            // The loading bars are looked up lazily because this can run before initViews has
            // bound them.
            if (this.loadingBar == null)
                this.loadingBar = rootView.findViewById(R.id.pbPlayHorizontal);

            if (bufferProgressBar == null)
                bufferProgressBar = rootView.findViewById(R.id.pbPlayHorizontal1);

            this.loadingBar.setAlpha(positionOffset);
            bufferProgressBar.setAlpha(positionOffset);
        } catch (Exception e) {

        }
    }

    private void showSeekButtons() {
        // Hides the views bound to the shuffle and loop ids and shows the two views bound to the
        // 15-second rewind and forward ids.
        nextButtonView.setVisibility(View.GONE);
        loopButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        coverLayout = rootView.findViewById(R.id.main_player_drawer_header_new);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.main_player_bar_progress_bar);

        progressSeekBar = (SeekBar) rootView.findViewById(R.id.main_player_bar_progress_bar_seek_bar);
        currentTimeText = (TextView) rootView.findViewById(R.id.main_player_bar_progress_bar_scale_text_current);
        durationView = (TextView) rootView.findViewById(R.id.main_player_bar_progress_bar_scale_text_length);
        nextButtonView = (GlymphTextView) rootView.findViewById(R.id.main_player_bar_button_shuffle);
        loopButton = (GlymphTextView) rootView.findViewById(R.id.main_player_bar_button_loop);
        nextButtonView.setOnClickListener(this);
        loopButton.setOnClickListener(this);

        equalizerButton = rootView.findViewById(R.id.main_player_bar_button_play);
        actionButton = rootView.findViewById(R.id.main_player_bar_button_previous);
        backButton = rootView.findViewById(R.id.main_player_bar_button_rew_15_secs);
        nextButton = rootView.findViewById(R.id.main_player_bar_button_forward_15_secs);

        downloadButton = rootView.findViewById(R.id.main_player_bar_button_next);
        favoriteButton2 = (GlymphTextView) rootView.findViewById(R.id.main_player_bar_button_add_to_favorites);
        favoriteButton2.setOnClickListener(this);
        rootView.findViewById(R.id.main_player_bar_button_add_to_favorites_parent).setOnClickListener(this);
        rootView.findViewById(R.id.main_player_bar_button_add_to_favorites_).setOnClickListener(this);
        downloadButton2 = rootView.findViewById(R.id.main_player_bar_button_settings);

        rootView.findViewById(R.id.rlExpandHandle).setOnClickListener(this);
        rootView.findViewById(R.id.ivDownArrow).setOnClickListener(this);

        // Progress values run from 0 to 99. Callers such as onAdEvent must pass values on that
        // scale; SeekBar clamps anything outside it.
        progressSeekBar.setMax(99);
        progressSeekBar.setOnSeekBarChangeListener(this);

        equalizerButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadButton2.setOnClickListener(this);

        equalizerButton.setSelected(false);

        cacheProgressBar = (CustomCacheStateProgressBar) rootView.findViewById(R.id.main_player_bar_progress_cache_state);
        cacheProgressBar.setWhiteIconOnly(true);
        cacheProgressBar.setNotCachedStateVisibility(true);
        cacheProgressBar.setCacheState(CacheStateHolder.CacheState.NOT_CACHED);
        cacheProgressBar.setProgress(0);

        contentActionsLayout = (LinearLayout) rootView.findViewById(R.id.main_player_content_actions);
        contentActionsLayout.setVisibility(View.INVISIBLE);

        titleText = (TextView) rootView.findViewById(R.id.main_player_content_info_bar_text_title_handle);
        statusText = rootView.findViewById(R.id.tvComingUpNextLbl);
        artistText = (TextView) rootView.findViewById(R.id.main_player_content_info_bar_text_additional_handle);
        albumArtView = (ImageView) rootView.findViewById(R.id.imgDolby);
        dolbyDivider = rootView.findViewById(R.id.dividerDolby);
        favoriteButton = (GlymphTextView) rootView.findViewById(R.id.main_player_content_info_bar_button_view_settings);
        favoriteButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_full_player_share).setOnClickListener(this);

        // Actions
        gymModeTextView = (GlymphTextView) rootView.findViewById(R.id.main_player_content_actions_bar_button_header_info);

        triviaButton = (TwoStatesButton) rootView.findViewById(R.id.main_player_content_actions_bar_button_trivia);
        adContainer = (LinearLayout) rootView.findViewById(R.id.main_player_content_actions_bar_button_more);
        controlsContainer = rootView.findViewById(R.id.main_player_content_actions_bar_button_playlist);
        lyricsButton = (TwoStatesButton) rootView.findViewById(R.id.main_player_content_actions_bar_button_lyrics);

        cacheContainer = rootView.findViewById(R.id.main_player_bar_button_rl_save_offline);
        cacheContainer.setVisibility(View.VISIBLE);

        playerBarLayout = rootView.findViewById(R.id.rl_progress_cache_state);
        playerBarLayout.setVisibility(View.VISIBLE);

        // Setup event listening
        gymModeTextView.setOnClickListener(this);
        controlsContainer.setOnClickListener(this);
        cacheContainer.setOnClickListener(this);


        // Initialize helper buttons
        gymModeTextView.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.VISIBLE);
        triviaButton.setVisibility(View.GONE);
        lyricsButton.setVisibility(View.GONE);

        // Initialize event tags
        triviaButton.setTag(Integer.valueOf(1004));
        lyricsButton.setTag(Integer.valueOf(1003));


        // EventListener
        adContainer.setOnClickListener(clickListener);
        triviaButton.setOnClickListener(clickListener);
        lyricsButton.setOnClickListener(clickListener);

        setupCastButton();



        // The fragment's discover wins when set; otherwise it takes the service's value.
        // bindPlayerView repeats this same sync.
        if (MusicService.instance != null && discover != null) {
            MusicService.instance.discover = discover;
        } else if (MusicService.instance != null && discover == null) {
            discover = MusicService.instance.discover;
        }
        setupViewPager();
    }

    private void setDialogOpen(boolean isOpen) {
        this.isDialogOpen = isOpen;
        AppUtils.logInfo("FullMusicPlayer","AutoLyrics:::isAnyDialogOpen : "+this.isDialogOpen);
    }

    /**
     * Binds the UI components of the full player view.
     */
    private void bindPlayerView(View parent) {
        try {
            // Starts with the panel at offset 0, so the view opens in its collapsed layout before
            // the delayed setup runs.
            onSlideOffset(false,0);
            GlymphTextView ivDownArrow = parent.findViewById(R.id.ivDownArrow);
            // The playback handle is created 500 ms later and only once. A second bind keeps the
            // existing handle.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null) {
                            if(playbackListener == null)
                                playbackListener = PlaybackHelper.create(activity, FullMusicPlayerFragment.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

            if (MusicService.instance != null)
                playerService = MusicService.instance;

            if (isCastConnected)
                loadAlbumArt(true);
            if (MusicService.instance != null && discover != null) {
                MusicService.instance.discover = discover;
            } else if (MusicService.instance != null && discover == null) {
                discover = MusicService.instance.discover;
            }
            Track track = playerService.getCurrentTrack();

            MediaTrackDetails details = null;
            if (track != null && track.details != null) {
                details = track.details;
            }

            // Details come from the track first, then from the lookup. A null result leaves the
            // previous trackDetails in place, so stale details can stay shown.
            if (details == null)
                details = getMediaTrackDetails(track);
            if (details != null)
                trackDetails = details;

            refreshPlayerUi();
            updateControlButtons();


            // Tracks whose type id is "110" (case-insensitive) get the seek controls; every other
            // track, including a null track, gets the standard controls.
            if (track != null && track.getTypeId() != null && track.getTypeId().equalsIgnoreCase("110")) {
                showSeekButtons();
            } else {
                showStandardControls();
            }


        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void setLastUpdateTime(long time) {
        lastPlaybackTime = time;
    }

    /**
     * Kept in a static field and also saved to preferences, so the value outlives this fragment.
     */
    public static void setPreferredMode(int mode) {
        favoriteState = mode;
        AppPreferences.getInstance(IxtaniaApplication.getContext()).setPreferredMode(favoriteState);
    }

    @Override
    public void onAdEvent(final int progress, final String positionString) {
        if (activity != null) {
            // The event can arrive off the main thread, so all view updates are posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Duration is shown only during an active cast session; it is divided by
                        // 1000 before formatting, so milliseconds become seconds.
                        if (playerService.getDuration() >= 0 && playerService.isCastSessionActive())
                            durationView
                                    .setText(AppUtils2.formatTime(playerService
                                            .getDuration() / 1000));
                        // Every "/" is removed, so "01:05/" becomes "01:05".
                        String convertTime = positionString.replace("/", "");
                        currentTimeText.setText(convertTime);
                        // While casting, the seek bar is not moved by these events.
                        if (!isCastActive && progressSeekBar != null)
                            progressSeekBar.setProgress(progress);
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * Returns true for any local track, even when no dialog appears (activity finishing or an
     * exception), so callers treat the local track as handled either way.
     */
    public boolean showLocalSongMessage() {
        if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal()) {
            try {
                if (!getActivity().isFinishing()) {
                    CustomAlertDialog customDialog = new CustomAlertDialog(activity);
                    String message = getResources().getString(R.string.local_song_message);
                    AppUtils2.prepareText(activity, message);
                    customDialog.setMessage(message);

                    String title = getResources().getString(R.string.ok);
                    AppUtils2.prepareText(activity, title);
                    customDialog.setNegativeButton(title, null);
                    customDialog.show();
                    setDialogOpen(true);
                    // isDialogOpen goes back to false only through this cancel listener.
                    customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });

                }

            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return true;
        }
        return false;
    }

    public void setArtistBitmap(Bitmap bitmap, String artistId) {
        // A null bitmap is ignored and the previous artist bitmap is kept. The bitmap is tinted in
        // place before it is stored.
        if (bitmap != null) {
            try {
                FragmentActivity activity = getActivity();
                AppUtils2.tintBitmap(activity, bitmap, getActivity().getResources().getColor(R.color.white_transparant_artist));
                this.artistBitmap = bitmap;
                loadBackgroundImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when there is no network, after the error has been shown; true means the caller
     * should stop.
     */
    public boolean checkNetworkAndPrompt(int item) {
        if (!AppUtils2.isNetworkAvailable()) {
            AppUtils2.showNetworkError(getActivity());
            return true;
        }

        return false;
    }

    @Override
    public void onError2(final PlayerService.PlaybackTrackEvent error) {
        AppUtils.logInfo("PlayerBarFragment", "An Error occured while playing: " + error.toString() + " :: " + playbackErrorShown);
        // Any playback error clears the pending favorite update flag.
        isFavoriteUpdating = false;

        if (error == PlayerService.PlaybackTrackEvent.NO_CONNECTIVITY) {
            // The connectivity error is shown only when HomeActivity has not already shown one.
            // This assumes the host activity is a MainActivity.
            if (!HomeActivity.isNoConnectivityShown) {
                ((MainActivity) activity).showConnectivityError(new MainActivity.ErrorCallback() {
                });
            }
        } else if (error == PlayerService.PlaybackTrackEvent.DATA_ERROR) {

        } else if (error == PlayerService.PlaybackTrackEvent.SERVER_ERROR) {
            // playbackErrorShown is static, so this reaction to a server error happens once across
            // all instances until something resets the flag.
            if (!playbackErrorShown) {
                playbackErrorShown = true;
                if (downloadButton != null) {
                    // Simulates a tap on the view bound to the next-button id.
                    downloadButton.performClick();
                }
                AppUtils.logInfo("PlayerBarFragment", "An Error occured while playing: 1");
            }
        }

        // These refreshes run for every error type, including DATA_ERROR, which has no other
        // handling.
        updateProgressBars();
        updatePlayPauseIcon();
    }

    public boolean handleBackPress() {
        // Returns true when the back press was used to scroll back to the current page, so the
        // host should not handle it further.
        if (isCurrentPageType()) {
            scrollToCurrentPage(true);
            return true;
        }
        return false;
    }

}
