package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.api.ApiRequest;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.MusicServiceHelper;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.PlayerMenu;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.dialog.SleepModeDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;

// Full-screen music player screen.
public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener, ServiceConnection, PlayerService.PlayerListener,
        ActivityHelper.ConnectionListener, ResponseListener, QueueAdapter.Listener, PlayerService.ErrorListener, PlayerService.LiveStationListener, SeekBar.OnSeekBarChangeListener,
        ActionListenerHolder.Listener, PlaybackListenerHolder.Listener, ShareListenerHolder.Listener {

    /**
     * Shared by every instance of this screen. It is recycled in onDestroyView only when
     * instanceCount drops to zero, so a second open player keeps drawing it.
     */
    private static BitmapDrawable sharedBackground;
    /**
     * When set, the next onResume that is not in the background shows the player bar once and then
     * clears this flag and playerBarWasShown.
     */
    public static boolean pendingPlayerBarRestore;
    private static boolean playerBarWasShown;
    /**
     * Incremented in onCreate and decremented in onDestroyView. The shared background is freed
     * when it reaches zero, so those two calls must stay paired.
     */
    static int instanceCount;

    private ActiveButton         downloadButton;
    private          ActiveButton         actionButton;

    private AppCompatImageButton appCompatImageButton;
    private          AppCompatImageButton nextButton;

    private          ImageView albumArtView2;
    private          ImageView albumArtView3;
    private          RelativeLayout   coverLayout;

    private          TextView                  artistText;
    private          TextView                  titleText;
    private          TextView                  statusText;
    private          SeekBar                   progressSeekBar;
    private          TextView                  durationView;
    private          TextView                  currentTimeText;

    private PlayerStateReceiver blurLoader;
    private          ActiveButton             equalizerButton;
    private FragmentManager               childFragmentMgr;
    private DataManager                   dataManager;
    private          ActiveButton             downloadButton2;
    private ActivityHelper                appConfig;
    private FullPlayerPagerAdapter pagerAdapter;
    private View contentView;
    private LocalBroadcastManager broadcastManager;
    private          GlymphTextView           loopButton;
    private          RelativeLayout   adContainer2;
    private          Bitmap           artistBitmap;
    private          RelativeLayout   contentLayout;

    Handler uiHandler = new Handler();
    private ViewGroup                contentContainer;
    private LinearLayout             contentActionsLayout;
    private FragmentActivity activity;
    private          RelativeLayout playerBarLayout;
    private AppPreferences  preferences;
    private          GlymphTextView           favoriteButton2;
    private          TwoStatesButton          lyricsButton;
    private          TwoStatesButton          triviaButton;

    private MusicServiceHelper.ServiceToken playbackListener    = null;
    private ViewPager viewPager;

    public PlayerService             playerService                = null;
    private MediaTrackDetails        trackDetails                 = null;
    private LinearLayout             controlsContainer;
    Handler adHandler = new Handler();
    private RelativeLayout cacheContainer;
    private HeadsetPlugReceiver headsetReceiver;
    private Discover                 discover;
    private FavoriteStateReceiver favoriteStateReceiver;
    private String topArtistTitle;
    public boolean viewCreated = false;
    private RememberChoiceAlertDialog menuController;
    private GlymphTextView           favoriteButton;
    PlayerMenu menuHelper;
    private View rootView;

    private TrackReloadReceiver trackReloadReceiver;

    private          Object       mediaRouteSelector;

    private LinearLayout         adContainer;

    private View overlayView;
    private GlymphTextView gymModeTextView;
    private GlymphTextView nextButtonView;
    private Object mediaRouter;
    private Object castButtonHolder;
    private PlayStateReceiver playStateReceiver;
    boolean isCastConnected;
    CustomCacheStateProgressBar cacheProgressBar;
    ProgressBar loadingBar;
    ProgressBar bufferProgressBar;
    private boolean isSeeking;
    private String analyticsScreenName = null;
    private String searchAction = "No search action selected";
    boolean initialized = false;
    int selectedIndex = -1;
    boolean stateChanged = false;
    boolean isActionInProgress;
    boolean isCastActive;
    boolean refreshRequested;
    boolean reloadRequested;
    String currentMediaId;
    Runnable updateRunnable;
    boolean updatePending;

    /**
     * Reports headset plug changes. Only unplugging refreshes the play/pause icon and shows a
     * toast.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Registering for the sticky ACTION_HEADSET_PLUG delivers the last broadcast at
                // once. Ignoring that replay keeps a toast from appearing just because the screen
                // was opened.
                if (isInitialStickyBroadcast()) {

                } else {
                    // The state extra is 0 for unplugged and 1 for plugged. A missing extra gives
                    // -1, which the default branch ignores.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                            try {
                                updatePlayPauseIcon();
                                Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                            break;
                        case 1:
                            AppUtils.logVerbose("PlayerBarFragment", "Headset plugged");
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }


    /**
     * Registered for three actions in onResume, but it only reacts to play_state_changed. The
     * video start and end actions reach it and do nothing.
     */
    class PlayStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed"))
            {
                updatePlayPauseIcon();
            }
        }
    }

    private boolean isQueueButtonClicked = false, isPaused = false;

    private String liveRadioTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        AppUtils.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onCreateView");
        childFragmentMgr = getChildFragmentManager();
        // Lets the hardware volume keys adjust the music stream while this screen is shown.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        favoriteStateReceiver = new FavoriteStateReceiver(this);
        trackReloadReceiver = new TrackReloadReceiver();
        Resources res = getResources();
        String radioTitle = res.getString(R.string.live_radio_blue_title);
        AppUtils2.prepareText(activity, radioTitle);
        liveRadioTitle = radioTitle;
        String artistTitle = res.getString(R.string.radio_top_artist_radio);
        AppUtils2.prepareText(activity, artistTitle);
        topArtistTitle = artistTitle;

        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered once per onCreate. onStop unregisters it inside a try, so a later onStop
        // after a restart without a new onCreate does not crash on the second unregister.
        activity.registerReceiver(headsetReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        ((MainActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(true);
        preferences = AppPreferences.getInstance(getActivity());
        View createdView = inflater.inflate(R.layout.fragment_full_music_player, container, false);
        rootView = createdView;
        initViews();
        // Kept true until the first onPause. Until then, onServiceConnected skips refreshPlayerUi
        // and loadAlbumArt, because bindPlayerView has just drawn the view. After a pause, the
        // next onStart redraws it.
        isCastConnected = true;
        PlayerService service = MusicService.playerService;
        if (service != null) {
            playerService = service;
            if (service.getPlayMode() == PlayerMode.MUSIC) {
                bindPlayerView(rootView);
                initialized = true;
            } else {
                bindPlayerView(rootView);
                initialized = true;
            }
        } else {
            bindPlayerView(rootView);
            initialized = true;
        }

        restoreRadioDetails();
        AnalyticsTracker2.startScreen("full_player");
        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (rootView != null && adContainer2 != null)
            AdManager.destroyBanner(FullMusicPlayerFragment.class, adContainer2);

        if(rootView!=null)
        {
            try {
                int sdkVersion = Build.VERSION.SDK_INT;
                String version = "" + sdkVersion;
                int versionNumber = Integer.parseInt(version);
                AppUtils2.releaseViews(rootView,versionNumber);
            }
            catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }

        // Drops references to views, the activity and helpers. A callback that arrives after this
        // finds these fields null.
        artistBitmap = null;
        coverLayout = null;
        playerService = null;
        playerBarLayout = null;
        bufferProgressBar = null;
        loadingBar = null;
        albumArtView2 = null;
        albumArtView3 = null;
        contentView = null;
        currentMediaId = null;
        loopButton = null;
        nextButtonView = null;
        contentContainer = null;
        activity = null;
        rootView = null;
        dataManager = null;
        cacheProgressBar = null;
        triviaButton = null;
        lyricsButton = null;
        progressSeekBar = null;
        broadcastManager = null;
        contentLayout = null;
        currentTimeText = null;
        durationView = null;
        artistText = null;
        cacheContainer = null;
        titleText = null;
        statusText = null;
        favoriteButton = null;
        contentActionsLayout = null;
        equalizerButton = null;
        trackDetails = null;
        mediaRouter = null;
        controlsContainer = null;
        adContainer = null;
        favoriteButton2 = null;
        gymModeTextView = null;
        castButtonHolder = null;
        childFragmentMgr = null;
        downloadButton = null;
        actionButton = null;
        appCompatImageButton = null;
        nextButton = null;
        discover = null;
        mediaRouteSelector = null;
        downloadButton2 = null;
        headsetReceiver = null;
        menuHelper = null;
        searchAction = null;
        favoriteStateReceiver = null;
        liveRadioTitle = null;
        topArtistTitle = null;
        adHandler = null;
    }

    @Override
    public void onDestroyView() {
        // Ends the analytics screen at most once. Clearing the name stops a repeated call from
        // ending it again.
        if (!TextUtils.isEmpty(analyticsScreenName)) {
            AnalyticsTracker2.endScreen(analyticsScreenName);
            analyticsScreenName = null;
        }
        AnalyticsTracker2.flushScreens();
        AppUtils.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onDestoryView");
        disableLyricsAutoRotate();
        stopTrackUpdater();
        stopLiveStationUpdater();
        viewCreated = false;

        // The adapter is detached from the pager before its pages are destroyed, so the pager does
        // not ask for pages that are being torn down.
        if (pagerAdapter != null) {
            try {
                viewPager.setAdapter(null);
                pagerAdapter.destroyPages();
                pagerAdapter = null;
                viewPager = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        clearSession();
        // The count is decremented before the check below, so the last instance to go is the one
        // that recycles the shared bitmap.
        instanceCount--;
        // The state listener must be removed here, because onServiceDisconnected sets
        // playerService to null next.
        if (playerService != null) {
            playerService.removePlayerStateListener(this);
        }
        // Called with null to reuse its cleanup. It removes the error listener and clears
        // playerService, and it tolerates a service that is already null.
        onServiceDisconnected(null);
        // The shared background bitmap is recycled once the last player instance is gone
        if (instanceCount == 0)
            if (sharedBackground != null &&
                    sharedBackground.getBitmap() != null &&
                    !sharedBackground.getBitmap().isRecycled()
            ) {
                sharedBackground.getBitmap().recycle();

                sharedBackground = null;
            }
        resetFavoriteAndTeardown();
        super.onDestroyView();
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMsg) {
        try {
            if (requestId == 200015) {
                AppUtils.logVerbose("PlayerBarFragment", "Failed loading media details: " + errorCode.toString() + " " + errorMsg);
                resetPlayerState();
                // refreshVisibility runs only once per loader. Clearing blurLoader stops a later
                // failure from repeating it.
                if (blurLoader != null) {
                    refreshVisibility();
                    blurLoader = null;
                }
            } else if (requestId == 200201 ||
                    requestId == 200414) {
                AppUtils.logVerbose("PlayerBarFragment", "Failed Adding to Favorites");
                // The favorite button was made unclickable while the request ran. It is re-enabled
                // on failure so the user can try again.
                favoriteButton2.setClickable(true);
                hideLoadingDialog();
            } else if (requestId == 200202 ||
                    requestId == 200417) {
                AppUtils.logVerbose("PlayerBarFragment", "Failed Removing from favorites");
                favoriteButton2.setClickable(true);
                hideLoadingDialog();
            } else if (requestId == 200014) {
                hideLoadingDialog();
            } else if (requestId == 200423) {
                favoriteButton2.setClickable(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onItemSelected(String menuItem) {
        try {
            String audioSettings = activity.getString(R.string.full_player_setting_menu_Audio_Settings);
            String equalizer = activity.getString(R.string.full_player_setting_menu_Equalizer_Settings);
            String sleepMode = activity.getString(R.string.full_player_setting_menu_Sleep_Mode);
            String gymMode = activity.getString(R.string.full_player_setting_menu_Gym_Mode);
            String downMp3 = activity.getString(R.string.full_player_setting_menu_Download_Mp3);
            String trendIt = activity.getString(R.string.full_player_setting_menu_Trend_This);

            // Menu entries are matched by their localized label text, so the menu must show
            // exactly these string resources.
            if (menuItem.equals(audioSettings)) {

                // The action runs only when checkNetworkAndPrompt returns false.
                if (!checkNetworkAndPrompt(1015)) {
                    openAudioSettings();

                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.ThreeDotsTop.toString(), AnalyticsLabel.AudioSettings.toString(), 0L);
                }

            } else if (menuItem.equals(equalizer)) {
                reloadPlayer();
                AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.ThreeDotsTop.toString(), AnalyticsLabel.EqualizerSettings.toString(), 0L);

            } else if (menuItem.equals(sleepMode)) {
                DialogFragment dialog = SleepModeDialog.newInstance();

                dialog.show(getFragmentManager(), "ShareDialogFragment");

                // DialogFragment.show only commits a transaction, so the dialog may not exist yet.
                // The cancel listener is attached only when it already does.
                if (dialog.getDialog() != null) {
                    dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });
                    setDialogOpen(false);
                }

                logSleepModeEvent();
                AnalyticsTracker.trackAppEvent(AnalyticsEventName.SleepModeUsed.toString());

                AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.ThreeDotsTop.toString(), AnalyticsLabel.SleepMode.toString(), 0L);
            } else if (menuItem.equals(gymMode)) {
                AnalyticsTracker.trackAppEvent(AnalyticsEventName.GymModeUsed.toString());
                onSleepModeClicked();

                AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.ThreeDotsTop.toString(), AnalyticsLabel.GymMode.toString(), 0L);

            } else if (menuItem.equals(downMp3)) {
                // showLocalSongMessage returning true ends the action, so local songs are neither
                // downloaded nor trended.
                if (showLocalSongMessage()){
                    return;
                }
                downloadTrack();

            } else if (menuItem.equals(trendIt)) {
                if (showLocalSongMessage()) {
                    return;
                }
                if (!checkNetworkAndPrompt(1017)) {

                    Intent intenta = null;
                    Track track = playerService.getCurrentTrack();
                    if (track != null) {
                        // The media type is passed as the lowercase enum name, for example
                        // "track".
                        MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(),
                                track.getArtistName(), getTrackLabel(track), track.getImageUrl(),
                                MediaType.TRACK.name().toLowerCase(), 0, 0, track.getImages(), track.getAlbumId(), track.getCategory());
                        intenta = new Intent(getActivity(), TrendNowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_data_media_item", mediaItem);
                        intenta.putExtras(bundle);
                        // The hashtag is added only in discovery mode and only when it is not
                        // empty.
                        if (playerService != null && playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC && discover != null && !TextUtils.isEmpty(discover.getHashTag())) {
                            intenta.putExtra("hashTag", discover.getHashTag());
                        }
                        startActivity(intenta);
                    }


                }

            }

        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }


    @Override
    public void onPause() {

        // If the view was never bound, none of the listeners or ads below were set up. Only the
        // base class runs.
        if (!initialized) {
            super.onPause();
            return;
        }


        if (rootView != null && adContainer2 != null)
            AdManager.pauseBanner(FullMusicPlayerFragment.class, adContainer2);
        // Set while paused and cleared again in onResume.
        isSeeking = true;
        isCastConnected = false;
        isActionInProgress = false;
        // The helper is detached and stopped here, and onResume builds a fresh one. This keeps its
        // callbacks from reaching a paused screen.
        if (appConfig != null) {
            appConfig.setListener(null);
            appConfig.stop();
        }
        appConfig = null;
        if (playerService != null) {
            playerService.removeErrorListener(this);
        }
        super.onPause();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While a drag is in progress, isCastActive is true and no seek happens per step. The
        // single seek is made in onStopTrackingTouch. Only user changes made outside a drag seek
        // here.
        if (fromUser && !isCastActive) {
            seekToProgress(seekBar);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Seekbar.toString(), "", 0L);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Returns before any ad, receiver or listener setup when the view was never bound,
        // matching the early return in onPause.
        if (!initialized) {
            return;
        }

        if (rootView != null && adContainer2 != null)
            AdManager.resumeBanner(FullMusicPlayerFragment.class, adContainer2);
        isSeeking = false;
        appConfig = new ActivityHelper(200);
        appConfig.setListener(this);
        try {
            // Registered only once. onStop unregisters it and sets it to null, so the next
            // onResume registers it again.
            if (playStateReceiver == null) {
                playStateReceiver = new PlayStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.ixtania.myplay.activity.intent.action.play_state_changed");
                filter.addAction("com.ixtania.myplay.activity.intent.action.video_player_start");
                filter.addAction("com.ixtania.myplay.activity.intent.action.video_player_end");
                activity.registerReceiver(playStateReceiver, filter);
            }
        } catch (Exception | Error e) {
        }

        if (playerService != null) {
            playerService.addErrorListener(this);
        }

        // While MainActivity is in the background, the player bar restore and the progress updater
        // are deferred to a later resume.
        if (activity != null && ((MainActivity) activity).isInBackground) {
            return;
        }
        try {
            // The flag is cleared after the bar is shown, so the restore happens once.
            if (pendingPlayerBarRestore) {
                showPlayerBar(false);
                pendingPlayerBarRestore = false;
                playerBarWasShown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startProgressUpdater();
    }


    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        // The binder arguments are ignored because onStart also calls this method directly with
        // nulls. The service is read from the static MusicService field.
        playerService = MusicService.playerService;
        playerService.addPlayerStateListener(this);
        playerService.addErrorListener(this);
        // Becomes true only after a pause. See the comment where isCastConnected is set in
        // onCreateView.
        if (!isCastConnected) {
            refreshPlayerUi();
            loadAlbumArt(false);
        }

        restoreRadioDetails();
        registerRouteCallback();
    }
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        AppUtils.logVerbose("PlayerBarFragment", "Player bar disconnected from service.");

        // playerService may already be null, for example when onDestroyView calls this after an
        // earlier disconnect.
        try {
            playerService.removeErrorListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerService = null;
    }

    @Override
    public void onStart() {
        if (!initialized) {
            super.onStart();
            return;
        }
        try {
            super.onStart();
            isActionInProgress = false;
            // Binds only once. onStop unbinds and clears the token, so each start binds again.
            if (playbackListener == null) {
                playbackListener = MusicServiceHelper.bindToService(activity, this);
            }
            IntentFilter favoriteFilter = new IntentFilter("action_media_item__favorite_state_changed");
            broadcastManager.registerReceiver(favoriteStateReceiver, favoriteFilter);
            IntentFilter trackFilter = new IntentFilter("action_media_detail_reloaded");
            broadcastManager.registerReceiver(trackReloadReceiver, trackFilter);
            // Called directly so listeners and UI are wired even when the binding callback is not
            // delivered for this start.
            onServiceConnected(null, null);
        } catch (Exception | Error e) {
        }
    }

    @Override
    public void onStart(int requestId) {
        // Request callbacks can arrive after the screen has gone. UI work is skipped when the
        // fragment is detached or removing, or the activity is missing or finishing.
        if (isDetached() || isRemoving()) {
            return;
        }

        if (null == activity) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (requestId == 200015) {
            AppUtils.logVerbose("PlayerBarFragment", "Loading media details");
            resetPlayerState();
        } else if (requestId == 200201) {
            AppUtils.logVerbose("PlayerBarFragment", "Adding to Favorites");
        } else if (requestId == 200202) {
            AppUtils.logVerbose("PlayerBarFragment", "Removing from favorites");
        } else if (requestId == 200014) {
            showLoadingDialog(R.string.application_dialog_loading_content);
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks a drag in progress so onProgressChanged does not seek on every step.
        isCastActive = true;
    }

    @Override
    public void onStop() {

        AppUtils.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onStop");
        // The token is cleared after unbinding, so the next onStart creates a new binding.
        MusicServiceHelper.unbindFromService(playbackListener);
        playbackListener = null;
        broadcastManager.unregisterReceiver(favoriteStateReceiver);
        broadcastManager.unregisterReceiver(trackReloadReceiver);
        try {
            // Throws if the receiver is no longer registered. The exception is ignored.
            activity.unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
        }
        try {
            if (playStateReceiver != null) {
                activity.unregisterReceiver(playStateReceiver);
                playStateReceiver = null;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        setExpandHandleVisible(true);
        super.onStop();
        AnalyticsTracker.endSession(activity);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The drag is over, so the seek is made once at the final position.
        isCastActive = false;
        seekToProgress(seekBar);
    }

}
