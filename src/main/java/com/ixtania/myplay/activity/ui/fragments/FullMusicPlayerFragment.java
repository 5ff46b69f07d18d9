/*
 * Runs the expanded player screen. It binds to the shared player service, copies the service's
 * track, state, queue and mode into the views, and turns taps, seek-bar drags and menu choices
 * into service calls. onAttach and onCreate set up the activity, data manager and receivers, and
 * onCreateView inflates the layout and binds it through initViews and bindPlayerView. onStart and
 * onResume attach the service, receivers and banner, and onPause, onStop, onDestroyView and
 * onDestroy undo that work. Service callbacks and network answers (onSuccess and onFailure, keyed
 * by request id) refresh the views through shared helpers, and a pager holds an optional lyrics
 * page, the player page and a queue or mood page.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayQueue;
import com.ixtania.myplay.activity.player.PlaybackHelper;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.DiscoveryTrendDialog;
import com.ixtania.myplay.activity.ui.dialog.InfoDialog;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.dialog.SleepModeDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.PlayerWidget;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsSource;
import com.ixtania.myplay.activity.util.AnalyticsTerm;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.OptionsPopup3;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.SessionHelper;
import com.ixtania.myplay.activity.util.SettingsHelper;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the player service (state, errors, live station details),
 * the connection helper, the seek bar, the queue adapter and three popup menus. All of their
 * callbacks therefore arrive in this one fragment and work on the same fields, so a change to one
 * handler can affect state that the others read.
 */
public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener, ServiceConnection,
        PlayerService.PlayerListener, ActivityHelper.ConnectionListener, ResponseListener, QueueAdapter.QueueListener,
        PlayerService.ErrorListener, PlayerService.LiveStationListener, SeekBar.OnSeekBarChangeListener,
        PlaybackListenerHolder.PlaybackListener, ActionListenerHolder.ActionListener, ShareListenerHolder.ShareListener {

    // The root view of the fragment
    private View rootView;
    // The fragment's content view
    private View contentView;

    /**
     * Shown and hidden together with albumArtView by updateExplicitBadge. Both are visible only
     * when the track's explicit status equals 1, and both are gone for a null track, a null status
     * or any other value.
     */
    private View dolbyDivider;

    /**
     * Elapsed-time text. It is written from whole seconds through AppUtils2.formatDuration, reset
     * to "00:00" by clearPlayer and faded together with the seek bar by updateHeaderAlpha while
     * the pager scrolls.
     */
    private TextView currentTimeText;

    /**
     * Track length text, set from playerService.getDuration() divided by 1000; for example 215000
     * ms becomes 215 seconds before formatting. updateComponentsVisibility hides it outside music
     * mode.
     */
    private TextView durationView;

    /**
     * Bound to the imgDolby view in initViews. updateExplicitBadge is the only code here that
     * shows or hides it, using the same rule as dolbyDivider.
     */
    private ImageView albumArtView;

    /**
     * Looked up lazily by updateHeaderAlpha from pbPlayHorizontal, the same small bar that
     * updateProgressBars uses in music mode. It stays null until the first header fade.
     */
    ProgressBar loadingBar;

    /**
     * Looked up lazily by updateHeaderAlpha from pbPlayHorizontal1, the larger bar that
     * updateProgressBars uses outside music mode.
     */
    ProgressBar bufferProgressBar;

    /*--------------------------------------
     * Player Views
     *--------------------------------------*/
    private SeekBar progressSeekBar;

    private String playerTitle;

    private String playerSubtitle;

    /**
     * Rewind and forward views (the rew_15_secs and forward_15_secs ids). showSeekButtons shows
     * them in place of shuffle and loop for content type "110", and showStandardControls hides
     * them again for every other track.
     */
    private AppCompatImageButton backButton;
    private AppCompatImageButton nextButton;

    /**
     * Title line of the header. updateTitleText, setTrackInfo and updateLiveStationInfo all write
     * it, so the text shown is whichever of them ran last.
     */
    private TextView titleText;

    /**
     * Second header line: the artist for music, "label - track" for live radio, and "artist |
     * album" when setTrackInfo writes it.
     */
    private TextView artistText;

    // References to the activity's UI fields
    private TwoStatesButton triviaButton, lyricsButton;

    /**
     * Bound to the play button id. updatePlayPauseIcon draws play, pause, stop or repeat on it and
     * sets its selected flag, which onClick passes to startPlayback to choose between pausing and
     * playing.
     */
    private ActiveButton equalizerButton;
    private ActiveButton queueButton;
    private ActiveButton moreButton;

    /**
     * Row of content actions. initViews hides it, updateComponentsVisibility shows it for the
     * mode, and the slide towards the mood page moves it down by part of the bottom-bar height.
     */
    private LinearLayout contentActionsLayout;
    /**
     * Page type codes returned by FullPlayerPagerAdapter.getPageType and tested by isPageOfType.
     * They are types, not positions: the lyrics page can be inserted or removed at index 0, so the
     * player page sits at index 0 or 1.
     */
    public static int LYRICS_PAGE = 0, PLAYER_PAGE = 1, QUEUE_PAGE = 2;
    public static int MOOD_PAGE = 3;

    static {
        TwoStatesActiveButton.State state = TwoStatesActiveButton.State.ACTIVE;
        int shiftedValue = 2 >> 4;
    }

    /**
     * Bound to the more-actions view. Its clicks go through clickListener, which opens the
     * more-options popup for this id. updateComponentsVisibility shows it in music mode and hides
     * it in the other modes.
     */
    private LinearLayout adContainer;

    /**
     * Bound to the info-bar settings view, which opens the radio or track menu. Its clickable flag
     * also works as a lock: the favorite handler returns while it is false, and the previous and
     * next handlers set it back to true.
     */
    private GlymphTextView favoriteButton;
    /**
     * Favorite heart. updateFavoriteIcon picks its icon and selected flag, the tap handler reads
     * selected to choose between adding and removing, and each request answer or favorite
     * broadcast makes it clickable again.
     */
    private GlymphTextView favoriteButton2;


    /**
     * Repeat button. updateControlButtons shows the icon for ON, REAPLAY_SONG or off and disables
     * the button outside music mode.
     */
    private GlymphTextView loopButton;
    /**
     * Bound to the shuffle id. updateControlButtons paints its text white when shuffle is on and
     * gray when it is off or the mode isn't music.
     */
    private GlymphTextView nextButtonView;
    /**
     * Bound to the header-info action. It is shown for top artists and discovery modes, hidden for
     * music and live radio, and opens song info while playing or paused.
     */
    private GlymphTextView gymModeTextView;

    /**
     * Header block above the controls. updateHeaderAlpha fades it and lifts it by up to one
     * bottom-bar height as the pager moves between pages.
     */
    private RelativeLayout coverLayout;
    private RelativeLayout artLayout;

    private ViewPager viewPager;
    /**
     * Shows "now playing" or "coming up next". It is visible in the radio modes, where the
     * 10-second rotation runnables flip its text.
     */
    private TextView statusText;
    /**
     * Created once per view in setupViewPager and set to null in onDestroyView, which is why
     * nearly every method that uses it checks for null first.
     */
    private FullPlayerPagerAdapter pagerAdapter;
    /**
     * Background layer (ivDark) behind the player. It holds the tinted artist bitmap or the
     * default blur image, and its alpha follows the pager when leaving or reaching the player
     * page.
     */
    private ImageView albumArtView3;
    /**
     * Artwork image (ivArtwork). loadAlbumArt fills it directly or with a fade, and shows the
     * default tile when loading fails.
     */
    private ImageView albumArtView2;
    /**
     * Confirmation dialog shown before opening the equalizer, only while the equalizer alert
     * preference is on.
     */
    private RememberChoiceAlertDialog menuController;
    private Bitmap bitmap;
    private PlayerStateReceiver blurLoader;
    /**
     * Registered on the local broadcast manager in onStart and removed in onStop, so it receives
     * reloaded details only while the fragment is started.
     */
    private TrackReloadReceiver trackReloadReceiver;
    /**
     * Created and registered with the activity in onResume only while null, then unregistered and
     * set to null in onStop. This keeps at most one instance registered across resume cycles.
     */
    private PlayStateReceiver playStateReceiver;

    /**
     * Bound to the previous-track button id. updatePlayerButtons activates it only in music mode
     * with an active queue.
     */
    private ActiveButton actionButton;
    /**
     * Progress row (seek bar and times). updateComponentsVisibility shows it in music mode and
     * removes it in the other modes.
     */
    private RelativeLayout contentLayout;
    /**
     * Bound to the add-to-playlist action. It is gone for live station radio and visible for the
     * other modes.
     */
    private LinearLayout controlsContainer;
    /**
     * Row holding the cache-state progress. It is made visible for music, top artists and
     * discovery.
     */
    private RelativeLayout playerBarLayout;
    /**
     * Bound to main_player_bar. setupViewPager sizes it to the bottom-bar height, and the pager
     * callbacks move it by half of what the control row moves.
     */
    private ViewGroup contentContainer;

    public static boolean isActive;
    public static boolean isPlayerOpen;
    private static boolean isPlayerRestored;
    private static int lastPlayedPosition;

    /**
     * Incremented in onCreate and decremented in onDestroyView. backgroundDrawable is recycled
     * only once this count is back to zero.
     */
    static int activeInstanceCount;

    private static long lastAdRefreshTime;
    private static long lastTrackChangeTime;

    /**
     * lastPlaybackTime holds the id of the track whose counters updatePlayedInfoBar last drew, and
     * is sent as the content id for top artists favorites. lastSeekTime holds the load time in
     * milliseconds measured by onTrackStarted.
     */
    private static long lastPlaybackTime, lastSeekTime;

    /**
     * Pixel height of the main_player_bar_height dimension, read lazily by the pager and header
     * code. 0 means it hasn't been read yet.
     */
    private int bottomBarHeight;
    boolean isPlayerLoaded;
    /**
     * Kept from the discover response and passed back to fetchDiscoverContent in refreshDiscover.
     */
    private DiscoverSearchResultIndexer searchResultIndexer;
    /**
     * Music categories. onAttach loads them from HomeCacheStore when setCategoriesResponse hasn't
     * supplied any.
     */
    private MusicCategoriesResponse categoriesResponse;

    /**
     * Each is read once by refreshPlayerUi to pick the ActionDone analytics value and cleared
     * there. With both false the value reported is Drag.
     */
    private boolean isQueueButtonClicked = false;
    private boolean isPaused = false;

    // The manager to communicate with fragment's level
    private FragmentManager fragmentManager;

    /**
     * Local broadcast manager for the favorite-state and reloaded-details intents. Favorite
     * changes made on this screen are sent through it, and FavoriteStateReceiver hears them here
     * as well.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Runs the progress, info-rotation, lyrics switch-back and bottom-controls tasks.
     * resetFavoriteAndTeardown removes everything still pending on it when the view is destroyed.
     */
    Handler uiHandler = new Handler();

	/**
	 * The activity which holds this fragment.
	 */
	private FragmentActivity activity;

    /**
     * Set in onAttach from the data manager's settings and replaced in onCreateView by
     * AppPreferences.getInstance.
     */
    private AppPreferences preferences;

    /**
     * Discovery settings. initViews and bindPlayerView sync it with
     * MusicService.playerService.discover, taking the service's copy when this field is null.
     */
    private Discover discover;

    /**
     * Created with 200 in onResume and stopped and cleared in onPause. The previous button calls
     * notifyAction(100002) on it, which comes back here as onConnectionRestored.
     */
    private ActivityHelper appConfig;

    /**
     * Discovery trend dialog. A dialog that is already showing is dismissed before a new one is
     * created.
     */
    DiscoveryTrendDialog menuHelper;

    /**
     * liveStationDetails holds the latest station info. liveStationDetails2 is the copy used for
     * the "coming up next" side of the rotation.
     */
    LiveStationDetails liveStationDetails;
    LiveStationDetails liveStationDetails2;
    String pendingAction;
    boolean isLoading;
    int currentPage;
    boolean isRadioMode;
    /**
     * True from onPause to onResume. While it is set, showPlayerBar restarts the refresh cycle
     * instead of loading a banner.
     */
    private boolean isSeeking;

    /**
     * Binding handle; null means not bound. onStart and the delayed task in bindPlayerView bind
     * only while it is null, and onStop unbinds and clears it.
     */
    private PlaybackHelper.PlaybackHandle playbackListener = null;

    /**
     * Instance of the service after the manager binded to it.
     */
    public PlayerService playerService = null;

    // The data manager
    private DataManager dataManager;

    /**
     * Media details of the current playing track.
     */
    private MediaTrackDetails trackDetails = null;

    /**
     * Name of the screen being timed while the queue page is shown. The timing ends when the pager
     * settles back on the player page or when the view is destroyed.
     */
    private String analyticsScreenName = null;

    /**
     * A track with this id is dropped from the next list passed to the three-argument playTracks,
     * after which the field is cleared.
     */
    public Track pendingTrack = null;
    /**
     * Start index, holding a value only during addTracksToQueue.
     */
    int queueStartIndex = 0;
    /**
     * Sent with every search started from this screen through performSearch.
     */
    private String searchAction = "No search action selected";
    /**
     * True between onCreateView and onDestroyView.
     */
    public boolean viewCreated = false;
    /**
     * Set by onCreateView. Until then onStart, onResume and onPause only call super and skip their
     * own work.
     */
    boolean initialized = false;
    /**
     * Hides the banner, then schedules adRefreshTask to show a fresh one after the ad refresh
     * interval. refreshAds runs it at once and scheduleAdRefresh runs it after a delay.
     */
    Runnable adRefreshRunnable = new Runnable() {

        @Override
        public void run() {

            // The banner view's parent and grandparent are hidden. If the layout lacks them, the
            // cast throws and the exception is only logged.
            if (adContainer2 != null) {
                try {
                    if (rootView != null) {
                        ((RelativeLayout) adContainer2.getParent()).setVisibility(View.INVISIBLE);

                    }
                    ((RelativeLayout) adContainer2.getParent().getParent()).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            if (getActivity() != null) {
                // The interval is in seconds; for example 30 gives a 30000 ms delay. Removing the
                // task first keeps at most one adRefreshTask pending.
                int adRefreshInterval = AppUtils2.getAdRefreshInterval(getActivity());
                AppLogger.logMessage("adRefreshInterval ::::::: " + adRefreshInterval);
                adHandler.removeCallbacks(adRefreshTask);
                adHandler.postDelayed(adRefreshTask, adRefreshInterval * 1000);


            }
        }
    };
    /**
     * scheduleAdRefresh stores the ad refresh interval here, in seconds. It holds -1 until then.
     */
    int lastPlayedIndex = -1;
    /**
     * adRefreshHandler only posts adRefreshRunnable from scheduleAdRefresh. adHandler runs the
     * banner tasks and is set to null in onDestroy, which is why resetFavoriteAndTeardown checks
     * it.
     */
    Handler adRefreshHandler = new Handler();
    Handler adHandler = new Handler();

    /**
     * Shows the banner again when the fragment is visible. Any exception raised while doing so is
     * dropped.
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

    /**
     * Busy flag for track changes. It is set when a skip or load is requested (resetTrackState,
     * the skip handlers, onTrackCompleted while not playing) and cleared by onTrackStarted,
     * onTrackChanged, onPlaybackStopped and onError2. While set, previous, next and the content
     * buttons answer "Please wait...".
     */
    boolean isFavoriteUpdating = false;
    /**
     * Set by the previous and next handlers and cleared by onTrackStarted, onStart and onPause.
     * While set, clickListener shows "Please wait..." instead of opening content.
     */
    boolean isActionInProgress;
    /**
     * Cleared by setExpandHandleVisible and read by onSlideOffset to decide whether the handle has
     * to collapse.
     */
    boolean handleExpanded;
    /**
     * True while the user drags the seek bar, from onStartTrackingTouch to onStopTrackingTouch.
     * onAdEvent then leaves the bar's progress alone, and onProgressChanged doesn't seek.
     */
    boolean isCastActive;
    boolean isRepeatRefreshing;
    /**
     * Menu flags set by updateControlVisibility and passed to ActionListenerHolder in
     * showMoreOptionsMenu, where they choose which entries the popup offers.
     */
    boolean isDetailsLoaded;
    boolean isLikeRefreshing;
    boolean isDownloadRefreshing;
    boolean areControlsVisible;

	/**
	 * Copied from trackDetails.isFavoriteEnabled() by updateControlVisibility and passed to the
	 * more-options menu.
	 */
	boolean isFavoriteAllowed = true;

	/**
	 * Shared handler for the trivia, lyrics and more-actions views. It refuses while
	 * isPausedByUser() is true, waits while a skip is pending or the service is initializing, and
	 * ignores local files. It prompts when offline, and otherwise opens the popup or the content
	 * page named by the view's tag.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppLogger.logInfo("openConentFor", "Info call: onCreateView");
			// While isPausedByUser() is true the tap only shows the txt_playing_advertisement
			// toast and returns.
			if (playerService != null) {
				PlayerService service = playerService;
				if (service.isPausedByUser()) {
					AppUtils2.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The action runs only when the shared service is absent or past INTIALIZED and no
			// skip or action is pending. Every other case falls through to the "Please wait..."
			// toast at the end.
			PlayerService musicService = MusicService.playerService;
			if (musicService == null
					|| (musicService.getPlaybackState() != PlayerService.PlayerState.INTIALIZED)) {

				if (!isFavoriteUpdating && !isActionInProgress) {
					if (playerService != null && playerService.getCurrentTrack() != null
							&& playerService.getCurrentTrack().isLocal()) {
						return;
					}
					// checkNetworkAndPrompt shows the no-network dialog and returns true when
					// offline, so an offline tap stops here.
					if (checkNetworkAndPrompt(1015)) {
						return;
					}
					isActionInProgress = false;

					if (v.getId() == R.id.main_player_content_actions_bar_button_more) {
						if (!checkNetworkAndPrompt(1015)) {
							showMoreOptionsMenu(v);
						}
					} else {

						isPlayerLoaded = true;

						// A second network check through the data manager chooses between opening
						// the content and showing the no-internet dialog.
						if (dataManager.isNetworkAvailable()) {
							isPlayerLoaded = false;
							// The tag holds the content code set in initViews, 1004 for trivia and
							// 1003 for lyrics, which createFragment turns into a child fragment.
							openContentFor((Integer) v.getTag());

						} else {
							LinearLayout v1 = (LinearLayout) v;

							((MainActivity) activity).showNoInternetDialog(new MainActivity.ErrorCallback() {});
						}
						isPlayerLoaded = true;
					}
					return;
				}
			}

			AppUtils2.makeToast(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Option handler given to the similar-songs and album-songs pages. It turns the chosen media
	 * item into tracks and hands them to the player bar, either queued, played next or played now.
	 */
	private MediaItemOptionListener addToQueueListener = new MediaItemOptionListener() {

		@Override
		public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
			if (mediaItem.getMediaType() == MediaType.TRACK) {
				// Add to queue wraps the single track and uses the three-argument playTracks,
				// which requires a subscription or an active free trial.
				Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
						mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
						mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
				track.setTag(mediaItem.getTag());
				List<Track> tracks = new ArrayList<>();
				tracks.add(track);
				playTracks(tracks, null, ScreenSource.FullPlayer.toString());
			}
		}

		@Override
		public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
			if (mediaItem.getMediaType() == MediaType.TRACK) {
				// Play next goes through the two-argument playTracks, which needs a network or
				// offline mode.
				Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
						mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
						mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
				track.setTag(mediaItem.getTag());
				List<Track> tracks = new ArrayList<>();
				tracks.add(track);
				playTracks(tracks, ScreenSource.FullPlayer.toString());
			}
		}

		@Override
		public void onMediaItemOptionPlayNowSelected(final MediaItem mediaItem, int position) {
			if (mediaItem.getMediaType() == MediaType.TRACK) {
				// Play now depends on which page is open in the drawer container. Similar songs
				// fetch the item's album first, while album songs use the list already shown.
				Fragment fragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
				if (fragment instanceof SimilarSongsFragment) {
					// Only the album id is known here, so the other fields are empty, and the
					// "similar_player" tag and playersimilar source mark where the request came
					// from.
					MediaItem albumItem = new MediaItem(mediaItem.getAlbumId(), "", "", "", "", "",
							MediaType.ALBUM.toString(), 0, 0L, ScreenSource.playersimilar.toString());
					albumItem.setTag("similar_player");
					albumItem.setMediaContentType(MediaContentType.MUSIC);
					if (TextUtils.isEmpty(null)) {
						dataManager.fetchMediaItem(albumItem, null, new ResponseListener() {

							// Index of the track with the given id, or 0 when it is not in the list.
							private int findTrackPosition(List<Track> tracks, long trackId) {
								int trackPosition = 0;
								for (int i = 0; i < tracks.size(); i++) {
									if (trackId == tracks.get(i).getId()) {
										trackPosition = i;
										break;
									}
								}
								return trackPosition;
							}

							@Override
							public void onFailure(int operationId, ApiRequest.ErrorCode errorType, String errorMessage) {}

							@Override
							public void onStart(int operationId) {
								// The toast is skipped once the fragment is detached, because
								// getString needs an attached fragment.
								if (FullMusicPlayerFragment.this.isAdded()) {
									AppUtils2.makeToast(FullMusicPlayerFragment.this.getActivity(),
											FullMusicPlayerFragment.this.getString(R.string.please_wait),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(int operationId, Map<String, Object> responseObjects) {
								// Only album and playlist answers are queued; answers of any other
								// type are ignored.
								MediaItem item = (MediaItem) responseObjects.get("response_key_media_item");
								String source = ScreenSource.playersimilar.toString();
								if (item != null) {
									if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
										try {
											MediaSetDetails details = (MediaSetDetails) responseObjects.get("response_key_media_details");
											if (details != null) {
												// Playlist tracks keep the item as their tag. Album
												// tracks also get the album id, and the second
												// setTag replaces the item with the string
												// "similar_player".
												List<Track> tracks = details.getTracks(source);
												if (item.getMediaType() == MediaType.PLAYLIST) {
													for (Track track : tracks) {
														track.setTag(item);
														track.setSource(ScreenSource.similar_tab.toString());
													}
												} else if (item.getMediaType() == MediaType.ALBUM) {
													for (Track track : tracks) {
														track.setTag(item);
														track.setAlbumId(details.getId());
														track.setSource(ScreenSource.similar_tab.toString());
														track.setTag("similar_player");
													}
												}
												// The whole list is queued and playback starts at
												// the tapped song, found by id. For example, a song
												// at index 4 starts there, and an id not in the list
												// starts at 0.
												addTracksToQueue(tracks, null, source, findTrackPosition(tracks, mediaItem.getId()));
											}
										} catch (Exception e) {
											e.printStackTrace();
											// A cast or parse failure hides any loading dialog
											// instead of queuing anything.
											hideLoadingDialog();
										}
									}
								}
							}
						});
					}
				} else if (fragment instanceof AlbumSongsFragment) {
					// Every media item on the album page becomes a track, and playback starts at
					// the tapped position.
					AlbumSongsFragment albumTracksFragment = (AlbumSongsFragment) fragment;
					List<MediaItem> mediaItems = albumTracksFragment.mediaItems;
					if (mediaItems != null && mediaItems.size() != 0) {
						List<Track> tracks = new ArrayList<>();
						for (int i = 0; i < mediaItems.size(); i++) {
							MediaItem item = mediaItems.get(i);
							Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(),
									item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(),
									item.getImages(), item.getAlbumId(), item.getSource());
							track.setTag(item.getTag());
							tracks.add(track);
						}
						if (tracks.size() > 0) {
							addTracksToQueue(tracks, null, ScreenSource.FullPlayer.toString(), position);
							if (albumTracksFragment.albumDetails != null) {
								// The album details are also saved in the audio cache as JSON,
								// keyed by the album id.
								AudioCacheManager.saveMediaDetails(getActivity(),
										"" + albumTracksFragment.albumDetails.getAlbumId(), MediaType.ALBUM.toString(),
										GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG)
												.toJson(albumTracksFragment.albumDetails));
							}
						}
					}
				}
			}
		}

		@Override
		public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
			// Music tracks are saved with a built track carrying the item's extra data, and albums
			// and playlists without one. Any other content is saved as well but logged as a video.
			AppLogger.logInfo("PlayerBarFragment", "Save Offline: " + mediaItem.getId());
			if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
				if (mediaItem.getMediaType() == MediaType.TRACK) {
					Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
							mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
							mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
					track.setExtraData(mediaItem.getExtraData());
					AudioCacheUtils.saveOffline(activity, mediaItem, track);
					AppUtils2.logLongPressEvent(activity, LongPressMenu.LongPressMenuSong.toString(), mediaItem);
				} else if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
					AudioCacheUtils.saveOffline(activity, mediaItem, null);
					if (mediaItem.getMediaType() == MediaType.ALBUM) {
						AppUtils2.logLongPressEvent(activity, LongPressMenu.LongPressMenuAlbum.toString(), mediaItem);
					} else {
						AppUtils2.logLongPressEvent(activity, LongPressMenu.LongPressMenuPlaylist.toString(), mediaItem);
					}
				}
			} else {
				AudioCacheUtils.saveOffline(activity, mediaItem, null);
				AppUtils2.logLongPressEvent(activity, LongPressMenu.LongPressMenuVideo.toString(), mediaItem);
			}
		}

		@Override
		public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
			try {
				// Details are shown only when HomeActivity.instance exists, even if the host
				// activity can show them itself. The analytics event is sent only in that case.
				if (HomeActivity.instance != null && getActivity() != null) {
					if (getActivity() instanceof ListingTabs.TabListener) {
						((ListingTabs.TabListener) getActivity()).onItemOptionSelected(-1, mediaItem,
								getString(R.string.media_details_custom_dialog_long_click_view_details));
					} else {
						HomeActivity.instance.onItemOptionSelected(-1, mediaItem,
								getString(R.string.media_details_custom_dialog_long_click_view_details));
					}
					AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
							AnalyticsAction.ThreeDotsBottom.toString(),
							AnalyticsLabel.ViewDetails.toString(), 0L);
				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}

		@Override
		public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {}
	};

	/**
	 * Option handler for the related-videos page. Only save offline and show details do anything,
	 * and only for VIDEO items.
	 */
	private MediaItemOptionListener relatedVideosListener = new MediaItemOptionListener() {

		@Override
		public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
			if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
				AudioCacheUtils.saveOffline(activity, mediaItem, null);
				AppUtils2.logLongPressEvent(activity, LongPressMenu.LongPressMenuVideo.toString(), mediaItem);
			}
		}

		@Override
		public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
			if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
				try {
					// The full player view is hidden and back is pressed before the video starts.
					activity.findViewById(R.id.full_music_player).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				goBack();
				Fragment fragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
				List<MediaItem> videos = new ArrayList<>();
				if (fragment instanceof RelatedVideosFragment) {
					videos = ((RelatedVideosFragment) fragment).videoItems;
				}
				// On a landscape tablet the position is lowered by one before it indexes the video
				// list; for example 3 becomes 2.
				if (AppUtils2.isTablet(getActivity()) && AppUtils2.isLandscape(getActivity())) {
					position--;
				}
				MainActivity mainActivity = HomeActivity.instance;
				// An open video player takes the whole related list. Otherwise the video activity
				// is started with the item, its position and the playervideos source.
				if (mainActivity != null && mainActivity.isVideoPlayerOpen()) {
					HomeActivity.instance.playVideos(videos, position);
				} else {
					Intent intent = new Intent();
					intent.putExtra("extra_media_item_video", mediaItem);
					intent.putExtra("ixtania_source_section", ScreenSource.playervideos.toString());
					intent.putExtra("flurry_source_section", ScreenSource.playervideos.toString());
					intent.putExtra("extra_media_pos_video", position);
					PlayerService.startVideoActivity(activity, intent);
				}
			}
		}

		@Override
		public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {}
	};

    /**
     * Set by progressRunnable and setVisibleToUser. setupViewPager consumes it and scrolls to the
     * last page 500 ms after the pager is built.
     */
    private boolean isTransitioning;
    long listeningStartTime;
    String playSource;

    int selectedPosition = -1;

    Runnable flipRunnable;
    private int seekPosition;
    /**
     * Mode the views were last laid out for. onTrackChanged2 sets it after
     * updateComponentsVisibility, which skips its work while this equals the service's mode.
     */
    PlayerMode currentMode;

	/**
	 * Switches the pager from the lyrics page back to the first page while a track is playing.
	 */
	private Runnable deferredRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// All conditions must hold: playing, pager ready, lyrics page at index 0, pager on
				// index 1 (the player page when lyrics exist) and isDialogOpen false. An open menu
				// or dialog therefore keeps the pager where it is.
				if (playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING
						&& viewPager != null && pagerAdapter != null
						&& pagerAdapter.getPageType(0) == LYRICS_PAGE
						&& viewPager.getCurrentItem() == 1
						&& !isDialogOpen) {
					viewPager.setCurrentItem(0, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    /**
     * True between onResume and onPause.
     */
    public static boolean isFullPlayerVisible;

	/**
	 * Refreshes the info bar and repeats every 6 s while music or discovery is playing or paused
	 * with a non-empty queue. scheduleDelayedTask starts it and setExpandHandleVisible cancels it.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				updatePlayedInfoBar();

				// Removing every pending copy before re-posting merges the chains that repeated
				// scheduleDelayedTask calls may have started into a single one.
				uiHandler.removeCallbacks(this);

				if ((getPlaybackType() == PlayerMode.MUSIC || getPlaybackType() == PlayerMode.DISCOVERY_MUSIC) && playerService != null && playerService.getQueueSize() > 0 && playerService.isPlayingOrPaused()) {
					isTransitioning = true;
					uiHandler.postDelayed(this, 6000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    boolean isLyricsShown;
    boolean isTriviaShown;
    Runnable hideControlsRunnable;
    Runnable updateRunnable;

    /**
     * Shared by every instance of this screen. It is recycled in onDestroyView only when
     * activeInstanceCount drops to zero, so a second open player keeps drawing it.
     */
    private static BitmapDrawable backgroundDrawable;

    /**
     * Banner host, taken lazily from the player page's content layout. AdManager pauses, resumes
     * and destroys the banner inside it together with the fragment.
     */
    private RelativeLayout adContainer2;
    private long lastListeningSaveTime;
    /**
     * Cache-state progress. updateCacheState sets its state and percentage, and the save-offline
     * tap shows its progress ring.
     */
    CustomCacheStateProgressBar cacheProgressBar;
    /**
     * Created and registered on the activity in onCreate, and unregistered in onStop.
     */
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * CastDevice of the selected route, set and cleared by MediaRouterCallback.
     */
    private Object castDevice;
    /**
     * MediaRouter kept as Object and cast back by getMediaRouter. It stays null until
     * setupCastButton runs on a device with cast support.
     */
    private Object mediaRouter;
    private Object castSession;
    private Object castContext;
    private Object remoteMediaClient;


    /**
     * Shows a toast and redraws the play icon when a headset is unplugged; plugging one in is only
     * logged.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset-plug broadcast is sticky, so registering replays the current state.
                // That replay is skipped so that registering doesn't show a toast.
                if (!this.isInitialStickyBroadcast()) {
                    // 0 means unplugged and 1 plugged. -1, used when the extra is missing, matches
                    // neither case.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            AppLogger.logVerbose("PlayerBarFragment", "Headset unplugged");
                            try {
                                updatePlayPauseIcon();
                                Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                            break;
                        case 1:
                            AppLogger.logVerbose("PlayerBarFragment", "Headset plugged");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Redraws the play icon when another screen broadcasts a play-state change. onResume also
     * registers it for the two video actions, which it ignores.
     */
    class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed"))
                updatePlayPauseIcon();
        }
    }


    /**
     * Set by onError2 on the first SERVER_ERROR, so later server errors skip the automatic
     * next-track click. Nothing in this class clears it.
     */
    public static boolean playbackErrorShown = false;

	private String imageUrl;
	private String pageTitle;

    /**
     * MediaRouteButton stored as Object. showCastButton and hideCastButton look it up if it is
     * still null.
     */
    private Object castButtonHolder;

	boolean isLiveStationLoading;
	private boolean isFullPlayerAdLoading;
	private ActiveButton likeButton;
	private ActiveButton shareButton;

    /**
     * Save-offline button. Its tag carries the cache state for the click handler: true when
     * cached, false when not cached, null while queued or caching.
     */
    private RelativeLayout cacheContainer;

	boolean isWebViewerCalled = false;
	boolean isWebViewResumed = false;
	boolean isVideoShown = false;
	boolean isFirstLaunch = true;
	boolean isCastConnected = false;
	long gymModeStartTime = 0;
	/**
	 * Key of the last artwork loadAlbumArt requested, either a media handle or a label. A request
	 * with the same key returns early.
	 */
	String currentMediaId = "";
	/**
	 * Last background colour. 0 means none yet, so applyPaletteColor sets the first colour
	 * directly instead of animating.
	 */
	private int lastBackgroundColor = 0;

	private int lastSavedPosition = 0;

	/**
	 * True while a popup or dialog from this screen is up. deferredRunnable doesn't move the pager
	 * while it is set.
	 */
	private boolean isDialogOpen = false;

	/**
	 * Posted 500 ms after lyrics load, by rescheduleRefresh. It re-applies the bottom-control
	 * layout and clears hasPendingUpdate.
	 */
	Runnable pendingRunnable = new Runnable() {
		@Override
		public void run() {
			AppLogger.logInfo("setTransitForMuysicDelay", "setTransitForMuysicDelay");
			updateBottomControls(false);
			hasPendingUpdate = false;
		}
	};

	/**
	 * While true, onPageScrolled leaves the background layers alone when the pager settles on the
	 * player page.
	 */
	boolean hasPendingUpdate = false;
	/**
	 * Which side of the 10-second rotation is showing: true is now playing, false is coming up
	 * next.
	 */
	boolean isDetailsVisible = false;

	/**
	 * Alternates the shown track info every 10 seconds while top artists radio plays.
	 */
	Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (playerService != null && playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
					// Each run flips the side: now playing shows the current track, and coming up
					// next shows getCurrentQueueTrack. A mode change stops the rotation.
					if (isDetailsVisible) {
						isDetailsVisible = false;
						setTrackInfo(playerService.getCurrentQueueTrack(), false);
					} else {
						isDetailsVisible = true;
						setTrackInfo(playerService.getCurrentTrack(), true);
					}
					uiHandler.postDelayed(retryRunnable, 10000L);
				} else {
					uiHandler.removeCallbacks(retryRunnable);
				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
	};

	/**
	 * Alternates the shown live station info every 10 seconds while live station radio plays.
	 */
	Runnable liveStationRadioRunnable = new Runnable() {
		@Override
		public void run() {
			try {

				if (playerService != null && playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
					if (isDetailsVisible) {
						try {
							isDetailsVisible = false;
							isLiveStationLoading = false;
							// Coming up next prefers the copy's current details and falls back to
							// the latest details' current details.
							if (liveStationDetails2 != null && liveStationDetails2.getCurrentDetails() != null)
								updateLiveStationInfo(liveStationDetails2.getCurrentDetails(), false);
							else {

								LiveStationDetails details = liveStationDetails.getCurrentDetails();
								if (details != null)
									updateLiveStationInfo(details, false);
							}
						} catch (Exception e) {
							AppLogger.logException(e);
						}
					} else {
						try {
							isDetailsVisible = true;
							updateLiveStationInfo(liveStationDetails, true);
						} catch (Exception e) {
							AppLogger.logException(e);
						}
					}
					uiHandler.postDelayed(liveStationRadioRunnable, 10000L);
				} else {
					uiHandler.removeCallbacks(liveStationRadioRunnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    /**
     * Static favorite state for modes outside music. setPreferredMode stores and persists it, and
     * the value 1 makes updateFavoriteIcon draw the selected heart.
     */
    private static int favoriteState;

    private String currentTitle;

    /**
     * Tinted artist bitmap or the player bar's blurred art. loadBackgroundImage draws it and
     * clearArtistImage drops it.
     */
    private          Bitmap           artistBitmap;

    boolean hasLoadedDetails;



    /**
     * Fills the background layer. The held artist bitmap comes first, set on the UI thread.
     * Otherwise the player bar's blurred bitmap is tinted with white_transparant_artist and kept
     * for next time. Without a player bar, the default blur image is used.
     */
    private void loadBackgroundImage() {
        try {
            if (albumArtView3 == null) {
                return;
            }

            if(artistBitmap !=null){
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           try {
                               albumArtView3.setImageBitmap(artistBitmap);
                           }catch (Exception e){
                               AppLogger.logException(e);
                           }
                        }
                    });
                }
            }else {
                // A player bar that has no blurred bitmap leaves the layer unchanged.
                PlayerBarFragment playerBarFragment = HomeActivity.instance.playerBarFragment;

                if(playerBarFragment!=null){
                    Bitmap blurBitmap = playerBarFragment.getBlurBitmap();
                    if(blurBitmap!=null){
                        AppUtils2.applyBlurTint(getActivity(), blurBitmap, getActivity().getResources().getColor(R.color.white_transparant_artist));
                        artistBitmap = blurBitmap;
                        albumArtView3.setImageBitmap(blurBitmap);
                    }

                }
                else {

                    setDefaultBackground();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Show bitmap on an ImageView with fade in/out animation
     */
    public static void fadeInBitmap(final Context context, final ImageView view, final Bitmap bitmap ) {
        try {
            // The old image fades out in 50 ms, the bitmap is swapped when that ends, and the new
            // image fades in over 2000 ms.
            Animation animationFadeOut = AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_out);
            animationFadeOut.setDuration(50);
            final Animation animationFadeln = AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_in);
            animationFadeln.setDuration(2000);
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setImageBitmap(bitmap);
                    animationFadeln.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    view.startAnimation(animationFadeln);
                }
            });
            view.startAnimation(animationFadeOut);
        }catch (Exception e){
            AppLogger.logException(e);
        }

    }


    private void setDefaultBackground() {
        if (albumArtView3 != null) {
            albumArtView3.setImageResource(R.drawable.ic_default_blur_music);
        }
    }

    /**
     * Derives the colours from the default tile image, so the background matches the placeholder
     * artwork.
     */
    private void applyDefaultPalette() {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(
                activity.getResources(),
                R.drawable.background_home_tile_album_default
        );
        applyPaletteColor(defaultBitmap);
    }


    /**
     * Decides whether the pager has a lyrics page. Live radio and cached music tracks leave the
     * pages as they are. A missing adapter or details, or no network, removes the lyrics page.
     * Otherwise lyrics are requested, and the page is added or refreshed when the answer still
     * matches.
     */
    private void playOrLoadQueue() {
        if (getPlaybackType() == PlayerMode.LIVE_STATION_RADIO) {
            return;
        }
        if (getPlaybackType() == PlayerMode.MUSIC && playerService != null
                && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isCached()) {
            return;
        }
        if (pagerAdapter == null || trackDetails == null || TextUtils.isEmpty(String.valueOf(trackDetails.getId()))
                || !AppUtils2.isOnline()) {
            pagerAdapter.removePlaceholderPage(true);
        } else {
            playerService.loadLyrics(new PlayerService.StreamCallback() {
                @Override
                public void onLyricsLoaded(String trackId, PlayerService.LyricsResult result, long streamId) {
                    // Answers for a track that is no longer current are dropped.
                    if (playerService.getCurrentTrack() == null || streamId != playerService.getCurrentTrack().getId()) {
                        return;
                    }
                    // Stops onPageScrolled from blanking the background until pendingRunnable
                    // runs.
                    hasPendingUpdate = true;
                    // The answer must also match the held details' id, compared as strings, before
                    // a lyrics page is added or refreshed; otherwise the page is removed.
                    if (pagerAdapter == null || trackDetails == null || TextUtils.isEmpty(String.valueOf(trackDetails.getId()))
                            || !String.valueOf(trackDetails.getId()).equals(String.valueOf(streamId))) {
                        pagerAdapter.removePlaceholderPage(true);
                    } else {
                        LyricsFragment placeholderFragment = pagerAdapter.getPlaceholderFragment();
                        if (placeholderFragment == null) {
                            // prependPlaceholderPage(true) keeps the visible page in place by
                            // moving the current index up by one.
                            pagerAdapter.prependPlaceholderPage(true);
                        } else {
                            placeholderFragment.refreshLyrics();
                        }
                        rescheduleRefresh();
                    }
                }

                @Override
                public void onLyricsFailed(String trackId) {
                    pagerAdapter.removePlaceholderPage(true);
                }
            }, playerService.getCurrentTrack().getId());
        }

    }

    /**
     * Shows the explicit mark only for status 1. Null tracks and any other status hide both views.
     */
    private void updateExplicitBadge(Track track) {
        if (track == null || track.getExplicitStatus() == null || track.getExplicitStatus() != 1) {
            dolbyDivider.setVisibility(View.GONE);
            albumArtView.setVisibility(View.GONE);
        } else {
            dolbyDivider.setVisibility(View.VISIBLE);
            albumArtView.setVisibility(View.VISIBLE);
        }
    }


    private void setTrackPlaying(boolean play, Track track) {
        // Passes the new favorite state and the track id to the service.
        playerService.updateFavoriteStates(play, track.getId());
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void openEqualizer() {


        int currentapiVersion = Build.VERSION.SDK_INT;
        AppLogger.logMessage("------------------- "+currentapiVersion);

        // SDK 9 is the oldest level for which the audio-effect panel intent is sent.
        if (currentapiVersion >= 9) {

            try
            {

                // The panel gets the service's audio session id and this package name. When no
                // activity can show the panel, the start call throws and the exception is ignored,
                // so the tap does nothing.
                final Intent effects = new Intent(
                        AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                        playerService.getAudioSessionId());
                effects.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
                        activity.getPackageName());
                startActivityForResult(effects, 1);
            }
            catch (Exception e)
            {

            }

        }


    }

    private void resizePlayerBar() {
        try {
            if (activity == null || rootView == null) {
                return;
            }

            activity.getResources().getDimensionPixelSize(R.dimen.main_player_bar_height);
            // The player bar and the rl3Dot row both take AppUtils2.getBottomPadding as their
            // height.
            int newHeightDp = AppUtils2.getBottomPadding(getActivity());

            RelativeLayout playerBar = (RelativeLayout) rootView.findViewById(R.id.main_player_bar);
            ViewGroup.LayoutParams layoutParams = playerBar.getLayoutParams();
            layoutParams.height = newHeightDp;


            ViewGroup llBottomContainer = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
            ViewGroup.LayoutParams layoutParams1 = llBottomContainer.getLayoutParams();
            layoutParams1.height = newHeightDp;

        } catch (Exception e) {
        }
    }


    /**
     * Sets the more-menu flags from the held trackDetails, not from the argument. Favorite-allowed
     * comes from isFavoriteEnabled, and the like and download flags from their settings. Trivia
     * and lyrics buttons end up gone either way, and a subscribed user gets every flag false.
     */
    private void updateControlVisibility(MediaTrackDetails media) {
        try {

            isDetailsLoaded = true;
            isLikeRefreshing = false;
            isDownloadRefreshing = false;
            areControlsVisible = true;
            isFavoriteAllowed = trackDetails.isFavoriteEnabled();


            if (trackDetails.isLikeEnabled()) {
                isLikeRefreshing = true;
                lyricsButton.setVisibility(View.GONE);
            } else {
                isLikeRefreshing = false;
                lyricsButton.setVisibility(View.GONE);
            }


            if (trackDetails.isDownloadEnabled()) {
                isDownloadRefreshing = true;
                triviaButton.setVisibility(View.GONE);
            } else {
                isDownloadRefreshing = false;
                triviaButton.setVisibility(View.GONE);
            }


            if (preferences.isSubscribed()) {

                isDownloadRefreshing = false;
                areControlsVisible = false;
                isLikeRefreshing = false;
                isDetailsLoaded = false;
                triviaButton.setVisibility(View.GONE);
                lyricsButton.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            AppLogger.logDebug(FullMusicPlayerFragment.class.getName() + ":3191", e.toString());
        }


    }

    private void applyPaletteColor(Bitmap bitmap) {
        try {
            // Swatch fallback order: dark vibrant, dark muted, muted, light muted, and then the
            // dark_full_player_bg colour.
            Palette palette = Palette.from(bitmap).generate();

            Palette.Swatch dominantSwatch = palette.getDarkVibrantSwatch();

            if (dominantSwatch == null)
                dominantSwatch = palette.getDarkMutedSwatch();

            if (dominantSwatch == null)
                dominantSwatch = palette.getMutedSwatch();

            if (dominantSwatch == null)
                dominantSwatch = palette.getLightMutedSwatch();

            int dominantColor = dominantSwatch == null
                    ? getActivity().getResources().getColor(R.color.dark_full_player_bg)
                    : dominantSwatch.getRgb();

            View rootLayout = rootView.findViewById(R.id.main_player);

            // A colour of 0 leaves the background unchanged. The first real colour is set at once,
            // and later ones animate from the previous colour.
            if (dominantColor != 0) {

                if (lastBackgroundColor != 0) {
                    animateBackgroundColor(rootLayout, lastBackgroundColor, dominantColor);
                } else {
                    rootLayout.setBackgroundColor(dominantColor);
                }
                applyShadowGradient(dominantColor);
            }

            lastBackgroundColor = dominantColor;
        } catch (Exception e) {
            AppLogger.logException(e);
            // On failure both gradients are drawn with colour 0, which is fully transparent.
            applyShadowGradient(0);
        }
    }


    /**
     * Full refresh after binding or seeking. It stops the service's live radio updater, loads
     * details, redraws progress, titles, controls, cache state and pager, and logs the full-player
     * analytics event.
     */
    private void refreshPlayerUi() {

        stopPlayerService();
        // Details are loaded for every mode except live station radio, whose info comes from
        // onLiveStationDetails.
        if (playerService.getPlayMode() != PlayerMode.LIVE_STATION_RADIO) {
            loadTrackDetails(playerService.getCurrentTrack());
        }
        if (playerService != null && playerService.isPlayingOrPaused()
                && playerService.getPlayMode() == PlayerMode.MUSIC) {

            startProgressUpdater();

            durationView.setText(AppUtils2.formatDuration(playerService.getDuration() / 1000));
            try {
                int current = playerService.getCurrentPosition();
                if (current >= 0) {
                    currentTimeText.setText(AppUtils2.formatDuration(current / 1000));
                    // Percentage of the track played; for example 45000 of 180000 ms gives 25.
                    float percentageValue = ((float) current / playerService.getDuration() * 100);
                    progressSeekBar.setProgress((int) percentageValue);
                } else {
                    currentTimeText.setText("00:00");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            clearPlayer();
        }


        // Details already attached to the music track are reused, so the menu flags are set
        // without a new request.
        if (playerService != null && playerService.getPlayMode() == PlayerMode.MUSIC && playerService.getCurrentTrack() != null
                && playerService.getCurrentTrack().details != null) {
            trackDetails = playerService.getCurrentTrack().details;
            updateControlVisibility(trackDetails);
        }


        updateTitleText();

        if (playerService != null) {
            if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
                startTrackUpdater();

            } else if (playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
                startLiveStationUpdater();

            }
        }

        updateCacheState();
        // The alpha update waits 500 ms, so it runs after the other refreshes below.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateViewsAlpha();
            }
        }, 500);
        updateComponentsVisibility();
        updatePlayPauseIcon();
        updateProgressBars();

        updatePlayerButtons(false);

        // While isPausedByUser() is true and ad info exists, non-live modes show the expand
        // handle. Otherwise music schedules the info-bar refresh.
        if (playerService.isPausedByUser()) {
            if (playerService.getAdInfo() != null && getPlaybackType() != PlayerMode.LIVE_STATION_RADIO) {
                setExpandHandleVisible(true);
                updateViewsAlpha();
            }
        } else {
            if (getPlaybackType() == PlayerMode.MUSIC) {
                scheduleDelayedTask();
            }
        }

        resizePlayerBar();

        if (playerService != null && !playerService.isPausedByUser()) {
            checkCastAvailability();
        }

        if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO || getPlaybackType() == PlayerMode.LIVE_STATION_RADIO) {
            RadioDetailsFragment details = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");

            if (details != null) {
                details.refreshDetails();
            }
        }


        // Global broadcast telling other components that the player drawer is open.
        Intent intent = new Intent();
        intent.setAction("playerdraweropen");
        intent.putExtra("isDrawerOpen", true);
        activity.sendBroadcast(intent);

        // Both radio modes report Radio. An unknown mode or a missing service reports "No type".
        String typeValue = "";
        if (playerService != null) {
            PlayerMode mode = playerService.getPlayMode();

            if (mode == PlayerMode.MUSIC)
                typeValue = AnalyticsKey.Music.toString();
            else if (mode == PlayerMode.LIVE_STATION_RADIO)
                typeValue = AnalyticsKey.Radio.toString();
            else if (mode == PlayerMode.TOP_ARTISTS_RADIO)
                typeValue = AnalyticsKey.Radio.toString();
            else if (mode == PlayerMode.DISCOVERY_MUSIC)
                typeValue = AnalyticsKey.DiscoveryMusic.toString();
            else
                typeValue = "No type";
        } else {
            typeValue = "No type";
        }

        AppLogger.logInfo("onPanelExpand", "onPanelExpand: 4");

        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsKey.Type.toString(), typeValue);
        if (isQueueButtonClicked) {
            isQueueButtonClicked = false;
            params.put(AnalyticsKey.ActionDone.toString(), AnalyticsKey.QueueButtonClicked.toString());
        } else if (isPaused) {
            isPaused = false;
            params.put(AnalyticsKey.ActionDone.toString(), AnalyticsKey.TextButtonClicked.toString());
        } else {
            params.put(AnalyticsKey.ActionDone.toString(), AnalyticsKey.Drag.toString());
        }

        AnalyticsTracker.logEvent(AnalyticsEvent.FullPlayer.toString(), params);

        AppLogger.logInfo("onPanelExpand", "onPanelExpand: 5");


        AppLogger.logInfo("onPanelExpand", "onPanelExpand: 13");
        // The pager state and the lyrics-page decision run last, once details and mode are
        // settled.
        updatePagerState();
        playOrLoadQueue();

    }



    /**
     * Draws the heart. Music, discovery, top artists and live station tracks use the service
     * track's favorite flag. Other modes keep the selected look when favoriteState is 1 or the
     * button is already selected.
     */
    private void updateFavoriteIcon() {

        // Placeholder with id 0, so isLiveStation can be read when the service has no track.
        Track track = new Track(0);

        if (MusicService.playerService != null && MusicService.playerService.getCurrentTrack() != null) {
            track = MusicService.playerService.getCurrentTrack();
        }
        if (getPlaybackType() == PlayerMode.MUSIC || getPlaybackType() == PlayerMode.DISCOVERY_MUSIC
                || getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO || track.isLiveStation()) {

            boolean isFavorite = false;
            if (playerService != null) {
                isFavorite = playerService.getCurrentTrack().isFavorite();
            }

            if (isFavorite) {
                favoriteButton2.setImageResource(R.string.icon_main_player_favorites_blue);
                favoriteButton2.setSelected(true);
            } else {
                favoriteButton2.setImageResource(R.string.icon_main_player_favorites_white);
                favoriteButton2.setSelected(false);
            }


        } else {
            if (favoriteState != 1 && !favoriteButton2.isSelected()) {
                favoriteButton2.setImageResource(R.string.icon_main_player_favorites_white);
                favoriteButton2.setSelected(false);
            } else {
                favoriteButton2.setImageResource(R.string.icon_main_player_favorites_blue);
                favoriteButton2.setSelected(true);
            }
        }
    }


    private void clearSession() {
        // Clears the data manager; onDestroyView calls this.
        dataManager.clearAll();
    }

    /**
     * Top artists radio restores its details from the JSON that persistRadioState saved. An empty
     * string or a parse failure leaves trackDetails unchanged.
     */
    private void restoreRadioDetails() {
        if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
            String savedDetails = AppPreferences.getInstance(getActivity()).getTopArtistDetails();
            if (!TextUtils.isEmpty(savedDetails)) {
                try {
                    trackDetails = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG)
                            .fromJson(savedDetails, MediaTrackDetails.class);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Animates between two colours over 250 ms with an ARGB evaluator. Equal colours do nothing,
     * and if the animation fails the target colour is set directly.
     */
    private void animateBackgroundColor(final View view, int fromColor, int toColor) {
        if (fromColor == toColor) return;

        try {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new androidx.vectordrawable.graphics.drawable.ArgbEvaluator(), fromColor, toColor);
            colorAnimation.setDuration(250);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int color = (Integer) animator.getAnimatedValue();
                    view.setBackgroundColor(color);
                }
            });
            colorAnimation.start();
        } catch (Exception e) {
            view.setBackgroundColor(toColor); // fallback
        }
    }

    private static long lastInfoBarUpdateTime;

    /**
     * Screen height minus artwork height minus bottom-bar height; for example 1920 - 900 - 300 =
     * 720 px. The pager scroll moves the bottom controls by multiples of this value.
     */
    private int slideDistance;

    /**
     * Same view as albumArtView3 (ivDark). updateBottomControls reads its alpha to tell whether
     * the player-page layout is already applied.
     */
    private ImageView artistImageView;

    /**
     * Holds the translated "number of plays" label, read from resources on first use.
     */
    String currentSongId;
    boolean isReceiversRegistered = false;

    private Runnable runnable;
    private boolean isViewReady;

    /**
     * Gym mode child fragment. closeGymModeFragment clears its listeners before removing it.
     */
    PlayerGymModeFragment gymModeFragment;

    boolean isAutoOpenedPopupWindow;
    boolean hasPendingUpdateFlag;

    /**
     * Run every 6 s by progressRunnable, it alternates the header. One run hides the title row and
     * writes the play and favorite counts, and the next run shows the title again. With no playing
     * index the title is shown.
     */
    private void updatePlayedInfoBar() {
        try {
            if (currentSongId == null) {
                String playsLabel = getResources().getString(R.string.media_details_no_of_play);
                AppUtils2.translateText(activity, playsLabel);
                currentSongId = playsLabel;
            }

            int currentIndex = getCurrentIndex();
            RelativeLayout rlExpandHandleFavorite =
                    (RelativeLayout) rootView.findViewById(R.id.rlExpandHandleFavorite);
            RelativeLayout rlExpandHandleTitle =
                    (RelativeLayout) rootView.findViewById(R.id.rlExpandHandleTitle);

            if (currentIndex != -1) {
                if (rlExpandHandleTitle.getVisibility() == View.VISIBLE) {
                    if (trackDetails != null) {
                        rlExpandHandleTitle.setVisibility(View.INVISIBLE);
                        rlExpandHandleFavorite.setVisibility(View.INVISIBLE);

                        // Refresh the counters only for live radio or when the details changed.
                        if (getPlaybackType() == PlayerMode.LIVE_STATION_RADIO || lastPlaybackTime != trackDetails.getId()) {
                            lastPlaybackTime = trackDetails.getId();

                            String totalPlayed = "" + trackDetails.getNumOfPlays();
                            String totalFavorites = "" + trackDetails.getFavoriteCount();

                            TextView playedTextView = (TextView) rootView.findViewById(
                                    R.id.main_player_content_info_bar_text_played);
                            TextView playedTextView1 = (TextView) rootView.findViewById(
                                    R.id.main_player_content_info_bar_text_played1);
                            TextView favTextView =
                                    (TextView) rootView.findViewById(R.id.main_player_content_info_bar_text_favorite);

                            AppLogger.logInfo("value", "totalPlayed value:" + totalPlayed);
                            // Counts longer than three characters go through formatCount, for
                            // example "12345"; "999" stays as it is.
                            if (totalFavorites.length() > 3) {
                                totalFavorites = AppUtils2.formatCount(totalFavorites, 0);
                            }
                            if (totalPlayed.length() > 3) {
                                totalPlayed = AppUtils2.formatCount(totalPlayed, 0);
                                AppLogger.logInfo("value", "totalPlayed value new:" + totalPlayed);
                            }

                            playedTextView1.setText(currentSongId);
                            playedTextView.setText(totalPlayed);
                            favTextView.setText("" + totalFavorites);
                            rlExpandHandleFavorite.invalidate();
                            rlExpandHandleTitle.invalidate();
                        }
                    }
                } else {
                    rlExpandHandleTitle.setVisibility(View.VISIBLE);
                    rlExpandHandleFavorite.setVisibility(View.INVISIBLE);
                }
            } else {
                if (rlExpandHandleTitle.getVisibility() != View.VISIBLE) {
                    rlExpandHandleTitle.setVisibility(View.VISIBLE);
                    rlExpandHandleFavorite.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls to the player page, which is index 1 when a lyrics page exists and index 0
     * otherwise.
     */
    private void scrollToCurrentPage(boolean animate) {
        if (pagerAdapter == null) {
            return;
        }
        final int targetPage = pagerAdapter.findPlayerPageIndex();
        viewPager.setCurrentItem(targetPage, animate);
    }

    /**
     * On the player page the controls are lifted: contentContainer by half the slide distance and
     * rl3Dot by all of it (-360 and -720 for 720), and the background layers are hidden. Other
     * pages reset the offsets and show the layers. Without force, a layout already in place is
     * left alone.
     */
    private void updateBottomControls(boolean force) {
        try {
            ViewGroup rl3Dot = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
            if (pagerAdapter.isPageOfType(viewPager.getCurrentItem(), PLAYER_PAGE)){
                if (force || artistImageView.getAlpha() != 0.0f) {
                    contentContainer.setTranslationY(-(slideDistance / 2));
                    rl3Dot.setTranslationY(-slideDistance);
                    artistImageView.setAlpha(0.0f);
                    contentView.setAlpha(0.0f);

                    AppLogger.logInfo("onPageScrolled", "ViewPager onPageScrolled: 4");
                    updateHeaderAlpha(1.0f);
                }
            } else {
                if (!force && contentContainer.getAlpha() == 0.0f) {
                    return;
                }
                contentContainer.setTranslationY(0.0f);
                rl3Dot.setTranslationY(0);
                artistImageView.setAlpha(1f);
                contentView.setAlpha(1.0f);
                AppLogger.logInfo("onPageScrolled", "ViewPager onPageScrolled: 5");
                updateHeaderAlpha(0.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyShadowGradient(int backColor) {
        // The top shadow fades from the colour down to transparent, and the bottom one from
        // transparent up to the colour.
        GradientDrawable gradientDrawableDown =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {
                                backColor, 0x00000000
                        });
        GradientDrawable gradientDrawableUp =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {
                                0x00000000, backColor
                        });
        gradientDrawableUp.setCornerRadius(0f);
        if (rootView != null) {
            View bottomShadowView = rootView.findViewById(R.id.ivBottomShadow);
            View topShadowView = rootView.findViewById(R.id.ivTopShadow);
            // setBackground exists from API 16, the first level above ICE_CREAM_SANDWICH_MR1;
            // older levels use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                bottomShadowView.setBackground(gradientDrawableUp);
                topShadowView.setBackground(gradientDrawableDown);
            } else {
                bottomShadowView.setBackgroundDrawable(gradientDrawableUp);
                topShadowView.setBackgroundDrawable(gradientDrawableDown);
            }
        }
    }

    /**
     * Drops the drawer content and clears the detail flags. It is used when details start or fail
     * to load and when a track completes.
     */
    private void resetPlayerState() {
        removeActionButtonFragment(false);
        hasPendingUpdate = false;
        isDetailsLoaded = false;
        isDetailsVisible = false;
        isLikeRefreshing = false;
    }

    /**
     * Cancelling before posting means several lyrics answers within 500 ms lead to a single run.
     */
    private void rescheduleRefresh() {
        uiHandler.removeCallbacks(pendingRunnable);
        uiHandler.postDelayed(pendingRunnable, 500);
    }

    /**
     * Opens the add-to-playlist dialog for the current track when the user is logged in, and asks
     * for login otherwise.
     */
    private void showAddToPlaylistDialog() {
        try {
            if (dataManager.isUserLoggedIn()) {
                // Show the dialog for adding the current track to a playlist.
                List<Track> trackList = new ArrayList<>();
                trackList.add(playerService.getCurrentTrack());
                PlaylistDialog playlistDialog = PlaylistDialog
                        .newInstance(trackList, false, ScreenSource.FullPlayer.toString());

                String trackSource = null;
                Track currentTrack = playerService.getCurrentTrack();
                if (currentTrack != null) {
                    // Source reported with the dialog: mood radio gives radio_mood; radio or
                    // recently played items give radio_era or radio_artist from the tagged item;
                    // anything else gives full_player.
                    if (currentTrack.getSource().equals("mood_radio")) {
                        trackSource = "radio_mood";
                    }
                    // Radio
                    else if (currentTrack.getSource().equals("radio")) {
                        MediaItem mediaItem = (MediaItem) currentTrack.getTag();
                        if (mediaItem != null && mediaItem.isEra()) {
                            trackSource = "radio_era";
                        } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                            trackSource = "radio_artist";
                        }
                    } else if (currentTrack.getTag() != null
                            && currentTrack.getSource().equals("Recently Played")) {
                        MediaItem mediaItem = (MediaItem) currentTrack.getTag();
                        if (mediaItem != null && mediaItem.isEra()) {
                            trackSource = "radio_era";
                        } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                            trackSource = "radio_artist";
                        }
                    }

                }

                if (TextUtils.isEmpty(trackSource)) {
                    trackSource = "full_player";
                }

                // The source is added to the argument bundle that newInstance created.
                Bundle bundle = playlistDialog.getArguments();
                bundle.putString("extra_screen_source", trackSource);
                playlistDialog.setArguments(bundle);

                playlistDialog.setCallback(new PlaylistDialog.Callback() {
                    @Override
                    public void onDone() {
                        setDialogOpen(false);
                    }

                    @Override
                    public void onDismiss() {
                        setDialogOpen(false);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
                playlistDialog.show(fragmentManager, "PlaylistDialogFragment");
                // Marks a dialog as open, so the lyrics switch-back doesn't move the pager
                // underneath it.
                setDialogOpen(true);
            } else {
                ((MainActivity) activity).requestLogin(new MainActivity.ErrorCallback() {

                });
            }

        } catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Shows the cast button only with cast support, isPausedByUser() false, cast not disabled in
     * preferences and a route available for the selector (flags 3). In every other case the button
     * is hidden.
     */
    private void checkCastAvailability() {
        if(AppUtils2.isCastSupported(activity)) {
            try {
                if (!playerService.isPausedByUser()&&!preferences.isCastDisabled()) {
                    if (!getMediaRouter().isRouteAvailable(getMediaRouteSelector(), 3)) {
                        hideCastButton();
                    } else {
                        if (AppUtils2.isCastSupported(getActivity())) {
                            showCastButton();
                        } else {
                            hideCastButton();
                        }
                    }
                }else{
                    hideCastButton();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }


    /**
     * Only an offset strictly between 0 and 1 collapses an expanded handle, so bindPlayerView's
     * call with 0 has no effect.
     */
    private void onSlideOffset(boolean isExpanded, float slideOffset) {
        AppLogger.logInfo("slideOffset", "slideOffset:" +slideOffset);
        if (slideOffset != 1.0 && slideOffset != 0.0) {
            if (handleExpanded) {
                setExpandHandleVisible(false);
            }
        }
    }


    /**
     * Posted by scheduleAutoHide after the player bar delay. It shows the banner only while the
     * fragment is visible.
     */
    Runnable showPlayerBarRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (FullMusicPlayerFragment.this.isVisible()) showPlayerBar(true);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Runs adRefreshRunnable at once, with a single pending copy. That hides the banner and
     * schedules the next showing.
     */
    private void refreshAds() {
        AppLogger.logMessage("adRefreshInterval ::::::: 0");
        try {
            adHandler.removeCallbacks(adRefreshRunnable);
            adHandler.post(adRefreshRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConfirmDialog(){

        try{
            // With the alert preference on, a dialog asks first, and its positive button resets
            // the session and opens the equalizer. Otherwise both happen directly.
            if(preferences!=null&&preferences.isEqualizerAlertEnabled()) {
                if (!getActivity().isFinishing()) {
                    menuController = new RememberChoiceAlertDialog(getActivity());
                    menuController.setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SessionHelper.getInstance(getActivity()).reset();
                            openEqualizer();
                        }
                    });

                    menuController.setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    menuController.show();
                    menuController.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });
                    setDialogOpen(true);
                }
            }else{
                    SessionHelper.getInstance(getActivity()).reset();
                    openEqualizer();
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Removes a visible gym-mode fragment with the slide animation after unhooking its listeners.
     * It then logs the minutes since gymModeStartTime whenever that value is non-zero.
     */
    private void closeGymModeFragment() {

        Fragment gymPlayerFragment=fragmentManager.findFragmentByTag("PlayerGymModeFragment");

        if (gymPlayerFragment != null&&gymPlayerFragment.isVisible()) {
            gymModeFragment=(PlayerGymModeFragment)gymPlayerFragment;
            gymModeFragment.setParentListener(null);
            gymModeFragment.setListener(null);
            FragmentTransaction b = fragmentManager.beginTransaction();
            b.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit, R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit);
            b.remove(gymPlayerFragment);
            b.commit();
        }

        if(gymModeStartTime!=0) {
            // Whole minutes; for example 150000 ms gives 2.
            int minutes = (int) ((System.currentTimeMillis() - gymModeStartTime) / 60000);
            Map<String, String> params = new HashMap<>();
            params.put(AnalyticsEventName.TimeOfDay.toString(), AppUtils2.getTimeOfDay());
            params.put(AnalyticsEventName.Duration.toString(), minutes + "");
            AnalyticsTracker.logEvent(AnalyticsEventName.GymModeUsed.toString(), params);
        }
    }

    /**
     * Stores the interval in lastPlayedIndex and posts adRefreshRunnable that many seconds later;
     * for example 45 gives 45000 ms.
     */
    private void scheduleAdRefresh() {
        lastPlayedIndex = AppUtils2.getAdRefreshInterval(getActivity());
        adRefreshHandler.postDelayed(adRefreshRunnable, (lastPlayedIndex) * 1000);
    }

    private void removeActionButtonFragment(boolean checkForPrevious) {
       try{
           FragmentTransaction transaction = fragmentManager.beginTransaction();
           Fragment fragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
           // Similar songs or song info stay open while the service is INTIALIZED and
           // isPausedByUser() is false. Otherwise the drawer fragment is removed and its container
           // hidden.
           if (!playerService.isPausedByUser() && playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED
                   && (fragment != null && (fragment instanceof SimilarSongsFragment || fragment instanceof SongInfoFragment))) {
               return;
           }
           if (fragment != null) {
               transaction.remove(fragment);
               // commitAllowingStateLoss lets the removal go through even after the activity has
               // saved its state.
               transaction.commitAllowingStateLoss();
               rootView.findViewById(R.id.full_player_container_addtional).setVisibility(View.GONE);
           }
       }catch (Exception e){
           e.printStackTrace();
       }

    }

    /**
     * Schedules the work that follows a track start. Music shows the banner after the player bar
     * delay (30 s when there is no activity) and starts the info-bar refresh, and discovery only
     * starts the refresh. The radio modes show the title handle and refresh the radio details
     * page.
     */
    private void scheduleAutoHide() {
        int adSlot1Duration = getActivity() != null ? AppUtils2.getPlayerBarDelay(getActivity()) : 30;

        adHandler.removeCallbacks(showPlayerBarRunnable);
        if (getPlaybackType() == PlayerMode.MUSIC) {
            adHandler.postDelayed(showPlayerBarRunnable, adSlot1Duration * 1000);
            scheduleDelayedTask();
        } else if (getPlaybackType() == PlayerMode.DISCOVERY_MUSIC) {
            scheduleDelayedTask();
        }
        else if(getPlaybackType() == PlayerMode.LIVE_STATION_RADIO||getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO){
            setExpandHandleVisible(true);
            RadioDetailsFragment radioDetailsFragment = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");
            if (radioDetailsFragment != null) {
                radioDetailsFragment.refreshDetails();
            }
        }
    }

    /**
     * Kept so its search callback can mark it as auto-dismissing.
     */
    private SongInfoFragment songInfoFragment;
    private String trackLabel;
    private ImageView fullPlayerTabImageView;

    /**
     * Bound to the next-track button id. onError2 clicks it on the first server error.
     */
    private ActiveButton         downloadButton;

    boolean isAdPlaying;
    boolean isPending;

    /**
     * Maps a content code to a child fragment: 1000 song info, 1001 similar songs, 1005 album
     * songs, 1002 related videos, 1003 lyrics, 1004 trivia. It returns null for other codes, when
     * offline where that is checked, and for an ad track with 1001, 1005 or 1002. Analytics
     * failures are logged and don't stop the fragment.
     */
    private Fragment createFragment(int action) {
        switch (action) {
            case 1000:
                if (checkNetworkAndPrompt(1015))
                    return null;
                songInfoFragment = new SongInfoFragment();
                Bundle infoArgs = new Bundle();
                infoArgs.putSerializable("fragment_argument_media_track_details", trackDetails);
                infoArgs.putSerializable("fragment_argument_track", playerService.getCurrentTrack());
                songInfoFragment.setArguments(infoArgs);
                songInfoFragment
                        .setCallback(new SongInfoFragment.SearchCallback() {
                            @Override
                            public void onSearch(String artist, String title) {
                                try {
									AnalyticsTracker2.flushScreens();
                                    refreshVisibility();
                                    // A bracketed part is read as a name. "Song (Artist)" has "("
                                    // at 5 and ")" at 12, giving "Song " and "Artist". A
                                    // digits-only name such as "Song (2019)" searches "Song ", any
                                    // other name searches "Song (Artist", and a ")" before "("
                                    // searches nothing.
                                    if (artist.contains("(")) {
                                        int artistStarts = artist.indexOf("(");
                                        int artistEnds = artist.indexOf(")");
                                        if (artistEnds > artistStarts) {
                                            String songTitle = artist.substring(0, artistStarts);
                                            String artistName = artist.substring(artistStarts + 1,
                                                    artistEnds);
                                            songInfoFragment.setAutoDismiss(true);
                                            if (TextUtils.isDigitsOnly(artistName)) {
                                                performSearch(songTitle);
                                            } else {
                                                performSearch(artist.substring(0, artist.indexOf(")")));
                                            }
                                        }
                                    } else {
                                        songInfoFragment.setAutoDismiss(true);
                                        performSearch(artist);
                                    }
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                        });
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.TitleOfTheSong.toString(), playerService.getCurrentTrack().getTitle());
                    AnalyticsTracker.logEvent(AnalyticsEvent.InfoTab.toString(), articleParams);
                } catch (Exception e) {
                    AppLogger.logDebug(FullMusicPlayerFragment.class.getName() + ":3275", e.toString());
                }
                // The info page gets no listener.
                songInfoFragment.setListener(null);
                return songInfoFragment;
            case 1001:
                // If this is an ad don't call anything from player service
                if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isAd())
                    return null;
                SimilarSongsFragment infoFragment2 = new SimilarSongsFragment();
                infoFragment2.setOptionListener(addToQueueListener);
                Track currentTrack = playerService.getCurrentTrack();
                Bundle arguments = new Bundle();
				AudioCacheUtils.prepareTrack(currentTrack);
                arguments.putSerializable("fragment_argument_track", currentTrack);
                arguments.putString("flurry_sub_section_description",
                        SourceName.FullPlayerSimilarSongs.toString());
                infoFragment2.setArguments(arguments);
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.TitleOfTheSong.toString(), currentTrack.getTitle());
                    AnalyticsTracker.logEvent(AnalyticsEvent.SimilarSongs.toString(), articleParams);
                } catch (Exception e) {
                    AppLogger.logDebug(FullMusicPlayerFragment.class.getName() + ":3298", e.toString());
                }
                return infoFragment2;
            case 1005:
                // If this is an ad don't call anything from player service
                if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isAd())
                    return null;
                if (checkNetworkAndPrompt(1015))
                    return null;
                AlbumSongsFragment infoFragment3 = new AlbumSongsFragment();
                infoFragment3.setOptionListener(addToQueueListener);
                Bundle arguments3 = new Bundle();
                arguments3.putSerializable("fragment_argument_media_track_details", trackDetails);
                Track albumSongTrack = playerService.getCurrentTrack();
                AudioCacheUtils.prepareTrack(albumSongTrack);
                arguments3.putSerializable("fragment_argument_track", albumSongTrack);
                arguments3.putString("flurry_sub_section_description",
                        AnalyticsKey.AlbumFullPlayer.toString());
                infoFragment3.setArguments(arguments3);
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.TitleOfTheSong.toString(), trackDetails.getTitle());
                    AnalyticsTracker.logEvent(AnalyticsEvent.AlbumSongs.toString(), articleParams);
                } catch (Exception e) {
                    AppLogger.logDebug(FullMusicPlayerFragment.class.getName() + ":3298", e.toString());
                }
                return infoFragment3;
            case 1002:
                // If this is an ad don't call anything from player service
                if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isAd())
                    return null;
                RelatedVideosFragment infoFragment4 = new RelatedVideosFragment();
                infoFragment4.setOptionListener(relatedVideosListener);
                infoFragment4.setShowHeader(true);
                Bundle arguments4 = new Bundle();
                arguments4.putSerializable("fragment_argument_track_details", trackDetails);
                arguments4.putString("fragment_argument_track_title", playerService
                        .getCurrentTrack().getTitle());
                arguments4.putString("flurry_sub_section_description",
                        SourceName.VideoRelatedAudio.toString());
                infoFragment4.setArguments(arguments4);
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.Title.toString(), playerService.getCurrentTrack().getTitle());
                    articleParams.put(AnalyticsKey.Type.toString(), AnalyticsKey.Music.toString());
                    AnalyticsTracker.logEvent(AnalyticsEvent.RelatedVideos.toString(), articleParams);
                } catch (Exception e) {
                    AppLogger.logDebug(FullMusicPlayerFragment.class.getName() + ":3322", e.toString());
                }
                return infoFragment4;
            case 1003:
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.Title.toString(), playerService.getCurrentTrack().getTitle());
                    AnalyticsTracker.logEvent(AnalyticsEvent.FullPlayerLyrics.toString(), articleParams);
                } catch (Exception e) {
                    AppLogger.logDebug(FullMusicPlayerFragment.class.getName() + ":3334", e.toString());
                }
                LyricsFragment infoFragment5 = new LyricsFragment();
                Track currentTrackLyrics = playerService.getCurrentTrack();
                Bundle arguments5 = new Bundle();
                arguments5.putSerializable("fragment_argument_track", currentTrackLyrics);
                infoFragment5.setLyricsButton(lyricsButton);
                infoFragment5.setArguments(arguments5);
                return infoFragment5;
            case 1004:
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.Title.toString(), playerService.getCurrentTrack().getTitle());
                    AnalyticsTracker.logEvent(AnalyticsEvent.FullPlayerTrivia.toString(), articleParams);
                } catch (Exception e) {
                    AppLogger.logDebug(FullMusicPlayerFragment.class.getName() + ":3354", e.toString());
                }
                Fragment infoFragment6 = new TriviaFragment();
                Track currentTrackNews = playerService.getCurrentTrack();
                Bundle arguments6 = new Bundle();
                arguments6.putSerializable("fragment_argument_track", currentTrackNews);
                infoFragment6.setArguments(arguments6);
                return infoFragment6;
        }
        return null;
    }

    private void startPlayback(final boolean ignorePausedByUser) {
        // ignorePausedByUser comes from the play button's selected flag, which updatePlayPauseIcon
        // clears only while PLAYING. A tap while playing therefore pauses, and in other states it
        // goes to the play branch.
        if (!ignorePausedByUser && playerService != null && playerService.isPlayingOrPaused()) {
            playerService.pausePlayback2();
        } else {
            // With streaming enabled, only cached tracks and ads play directly. Any other track
            // plays only when online and otherwise raises network prompt 1018. With streaming
            // disabled, the current track always plays.
            if (preferences.isStreamingEnabled()) {

                Track currentTrack = playerService.getCurrentTrack();
                if (currentTrack == null) {
                    return;
                }

                CacheStateHolder.CacheState cacheState =
                        AudioCacheManager.getTrackCacheState(activity, currentTrack.getId() + "");
                if (cacheState == CacheStateHolder.CacheState.CACHED) {
                    playerService.playCurrent();
                } else {
                    if (currentTrack.isAd()) {
                        playerService.playCurrent();
                    } else {
                        if (!checkNetworkAndPrompt(1018)) {
                            playerService.playCurrent();
                        }
                    }
                }

            } else {
                playerService.playCurrent();
            }
        }
    }

    /**
     * Cancels the pending switch back to the lyrics page. It is used when the user moves pages,
     * taps cast, or the view is destroyed.
     */
    private void disableLyricsAutoRotate() {
        try {
            uiHandler.removeCallbacks(deferredRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.logInfo("FullMusicPlayer", "AutoLyrics::: disableLyricsAutoRotate "
				+ isDialogOpen);
    }

    /**
     * Stops the lyrics page's line-sync playback when a lyrics page sits at index 0.
     */
    private void pauseLyricsScroll() {
        LyricsFragment ourFrag;
        if (pagerAdapter != null && pagerAdapter.isPageOfType(0, LYRICS_PAGE)) {
            ourFrag = pagerAdapter.getPlaceholderFragment();
            if (ourFrag != null) {
                ourFrag.stopLrcPlay();
            }
        }

    }

    /**
     * Disable or enable the control we wish to disable while playing an ad.
     */
    private void setControlsClickable(boolean adPlaying) {
        // true disables loop and shuffle and false enables them. onAdBreak passes true and
        // onPlaybackStarted passes false.
        if (adPlaying) {
            if (loopButton != null)
                loopButton.setClickable(false);
            if (nextButtonView != null)
                nextButtonView.setClickable(false);
        } else {
            if (loopButton != null) {
                loopButton.setClickable(true);

            }

            if (nextButtonView != null) {
                nextButtonView.setClickable(true);

            }
        }

    }

    /**
     * Starts the service's progress task and enables the seek bar; pauseProgressUpdater undoes
     * both.
     */
    private void startProgressUpdater() {
        AppLogger.logInfo("PlayerBarFragment", "startProgressUpdater");
        if (playerService != null) {
            playerService.registerPlaybackTask();
        }
        progressSeekBar.setEnabled(true);
    }

    /**
     * Makes the heart unclickable for music, discovery or local tracks, until a request answer or
     * a favorite broadcast enables it again.
     */
    private void updateLyricsButton(Track currentTrack) {
        if (getPlaybackType() == PlayerMode.MUSIC || getPlaybackType() == PlayerMode.DISCOVERY_MUSIC
                || currentTrack.isLocal()) {
            if (favoriteButton2 != null) {
                favoriteButton2.setClickable(false);

            }
        }
    }

    /**
     * Starts the live station rotation. It takes the details from the radio fragment, copies them
     * for the coming-up-next side, shows now playing at once and schedules the first flip 10 s
     * later.
     */
    private void startLiveStationUpdater() {
        try {
            liveStationDetails = ((MainActivity) getActivity()).getRadioFragment().liveStationDetails;
            if (liveStationDetails != null) {
                liveStationDetails2 = liveStationDetails.copy();
            }
            // Stopping first leaves a single pending rotation.
            stopLiveStationUpdater();
            isDetailsVisible = true;
            uiHandler.removeCallbacks(liveStationRadioRunnable);
            updateLiveStationInfo(liveStationDetails, true);
            uiHandler.postDelayed(liveStationRadioRunnable, 10000L);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Adds the fragment for the code into the extra container under the drawer tag, which
     * isDrawerContentVisible and removeActionButtonFragment look up.
     */
    private void openContentFor(int action) {
        try {
            AppLogger.logInfo("openConentFor", "Info call: openConentFor");
            Fragment fragment = createFragment(action);
            if (fragment != null) {

                View fullPlayerContainerView = rootView
                        .findViewById(com.ixtania.myplay.activimd.R.id.full_player_container_addtional);
                fullPlayerContainerView.setVisibility(View.VISIBLE);

                FragmentTransaction removeContentTransaction = fragmentManager
                        .beginTransaction();
                removeContentTransaction
						.add(com.ixtania.myplay.activimd.R.id.full_player_container_addtional,
								fragment,
								"drawer_content_action_button_fragment_tag");
                AppLogger.logInfo("openConentFor", "Info call: openConentFor");
                removeContentTransaction.commit();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AppLogger.logException(exc);
        }

    }

    /**
     * Music refreshes the banner, discovery does nothing, and the radio modes refresh the radio
     * details page.
     */
    private void refreshSectionDetails() {
        RadioDetailsFragment artistsFragment;
        if (getPlaybackType() == PlayerMode.MUSIC) {
            refreshAds();
        } else if (getPlaybackType() != PlayerMode.DISCOVERY_MUSIC) {
            artistsFragment = ((RadioDetailsFragment) fragmentManager.findFragmentByTag(
                    "RadioDetailsFragment"));
            if (artistsFragment != null) {
                artistsFragment.refreshDetails();
            }

        }
    }

    /**
     * Starts the top artists rotation with now playing unless isPausedByUser() is true. The first
     * flip comes 10 s later.
     */
    private void startTrackUpdater() {
        try {
            stopTrackUpdater();
            if (playerService.isPausedByUser())
                return;
            isDetailsVisible = true;
            uiHandler.removeCallbacks(retryRunnable);
            setTrackInfo(playerService.getCurrentTrack(), true);
            uiHandler.postDelayed(retryRunnable, 10000L);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void openGymMode() {
        // The start time feeds the minutes logged when gym mode closes.
        gymModeStartTime = System.currentTimeMillis();
        gymModeFragment = new PlayerGymModeFragment();
        gymModeFragment.setListener(new PlayerGymModeFragment.GymModeCallback() {
            @Override
            public void onPlay() {
                updatePlayPauseIcon();
            }

            @Override
            public void onNext() {

            }

            @Override
            public void onPause() {
                updatePlayPauseIcon();
            }

            @Override
            public void onPrevious() {

            }
        });
        gymModeFragment.setParentListener(this);

        View fullPlayerContainerView = rootView
                .findViewById(com.ixtania.myplay.activimd.R.id.full_player_container_addtional);
        fullPlayerContainerView.setVisibility(View.VISIBLE);


        FragmentTransaction removeContentTransaction = fragmentManager
                .beginTransaction();
        removeContentTransaction
                .add(com.ixtania.myplay.activimd.R.id.full_player_container_addtional,
                        gymModeFragment, "PlayerGymModeFragment");
        removeContentTransaction.setTransition(4097);
        removeContentTransaction.commit();

    }

    /**
     * Opens the download flow for the current track. Gym mode is closed first, and the download is
     * logged with the track title.
     */
    private void openDownloadConnecting() {
        Track currentTrack = playerService.getCurrentTrack();

        if (currentTrack != null) {
            refreshPlayerInfo();
            MediaItem mediaItem = new MediaItem(currentTrack.getId(), currentTrack.getTitle(), currentTrack
                    .getAlbumName(), currentTrack.getArtistName(), getTrackLabel(currentTrack), currentTrack.getImageUrl(),
                    MediaType.TRACK.toString(), 0, 0, currentTrack.getImages(), currentTrack.getAlbumId(),
                    currentTrack.getBigImageUrl());
            Intent intent = new Intent(activity, DownloadConnectingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_media_item", mediaItem);
            startActivity(intent);
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put(AnalyticsKey.TitleOfTheSong.toString(), currentTrack.getTitle());
            articleParams.put(AnalyticsKey.SourceSection.toString(),
                    AnalyticsKey.Fullplayer.toString());
            AnalyticsTracker.logEvent(AnalyticsEvent.Download.toString(), articleParams);
        }

    }

    /**
     * Resume scrolling in the LyricsFragment.
     */
    private void resumeLyricsScroll() {
        LyricsFragment ourFrag;
        if (pagerAdapter != null && pagerAdapter.isPageOfType(0, LYRICS_PAGE)) {
            ourFrag = pagerAdapter.getPlaceholderFragment();
            if (ourFrag != null) {
                ourFrag.startLrcPlay();
            }
        }

    }

    /**
     * Add current song to download queue.
     */
    private void downloadTrack() {
        // Network is checked first, then the service. Failures while opening the flow are logged.
        if (checkNetworkAndPrompt(1012))
            return;

        if (playerService == null)
            return;

        try {
            openDownloadConnecting();
        } catch (Exception e2) {
            AppLogger.logException(e2);
        }
    }

    private void pauseProgressUpdater() {
        if (playerService != null) {
            playerService.stopProgressUpdater();
            progressSeekBar.setEnabled(false);
        }
    }

    /**
     * The player page's content layout, which hosts the banner. It is null before that page
     * exists.
     */
    private View getCurrentView() {
        if (pagerAdapter != null) {
            PlayerPageFragment currentFragment = pagerAdapter.getPlayerFragment();
            if (currentFragment != null) {
                return currentFragment.getContentLayout();
            }
        }
        return null;
    }

    /**
     * The anchor stays disabled while the popup is up so it can't open twice, and isDialogOpen
     * keeps the pager still until the popup closes.
     */
    private void showMoreOptionsMenu(final View anchor) {
        try {
            final ActionListenerHolder actionMenu = new ActionListenerHolder(
                    activity, isRepeatRefreshing, isDetailsLoaded, isLikeRefreshing,
                    isFavoriteAllowed, isDownloadRefreshing, areControlsVisible);

            actionMenu.setListener(this);
            actionMenu.showAt(anchor);

            anchor.setEnabled(false);
            actionMenu.setDismissListener(new ActionListenerHolder.DismissListener() {

                @Override
                public void onDismiss() {
                    anchor.setEnabled(true);
                    setDialogOpen(false);
                }
            });
            setDialogOpen(true);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                    AnalyticsAction.ThreeDotsBottom.toString(), "", 0L);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stops the live station rotation and resets it to the now-playing side.
     */
    private void stopLiveStationUpdater() {
        try {
            isDetailsVisible = false;
            uiHandler.removeCallbacks(liveStationRadioRunnable);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * returns current view layout
     */
    private RelativeLayout getCurrentLayout() {
        // Same lookup as getCurrentView, typed as RelativeLayout so the banner code can use it as
        // a container.
        if (pagerAdapter != null) {
            PlayerPageFragment currentFragment = pagerAdapter.getPlayerFragment();
            if (currentFragment != null) {
                return currentFragment.getContentLayout();
            }
        }
        return null;
    }

    /**
     * Share-style popup for the radio modes, with the same anchor and dialog handling as the other
     * menus.
     */
    private void showSecondaryMenu(final View anchor) {
        try {
            ShareListenerHolder shareHolder = new ShareListenerHolder(activity);

            shareHolder.setListener(this);
            shareHolder.showAt(anchor);

            anchor.setEnabled(false);
            shareHolder.setDismissListener(new ShareListenerHolder.DismissListener() {

                @Override
                public void onDismiss() {
                    anchor.setEnabled(true);
                    setDialogOpen(false);
                }
            });
            setDialogOpen(true);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stops the top artists rotation and resets it to the now-playing side.
     */
    private void stopTrackUpdater() {
        try {
            isDetailsVisible = false;
            uiHandler.removeCallbacks(retryRunnable);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The playing track's options ("View album", "Trend this") under its header; the choice goes
     * to onItemSelected, as the top menu's does. The anchor is enabled again when it closes.
     */
    private void showTrackOptions(final View anchor) {
        // A null current track gives the popup a null item.
        Track track = playerService.getCurrentTrack();
        OptionsPopup3 popup = new OptionsPopup3(activity, 1, false, track != null ? AppUtils2.toMediaItem(track) : null);
        popup.setSelectionListener(new OptionsPopup3.OptionSelectedListener() {
            @Override
            public void onItemSelected(String option) {
                FullMusicPlayerFragment.this.onItemSelected(option);
            }
        });
        popup.showDialog(anchor);
        anchor.setEnabled(false);
    }

    private void showTopOptionsMenu(final View anchor) {
        try {
            // The artist entry needs details that report an artist, and the YouTube entry is
            // offered only in discovery mode.
            boolean isArtistAllowed = trackDetails != null && trackDetails.isArtistAvailable();
            boolean isYouTubeAllowed = getPlaybackType() != null && getPlaybackType() == PlayerMode.DISCOVERY_MUSIC;
            final PlaybackListenerHolder playbackListenerHolder = new PlaybackListenerHolder(activity, anchor, isArtistAllowed, isYouTubeAllowed);
            playbackListenerHolder.setListener(this);
            playbackListenerHolder.showAt(anchor);

            anchor.setEnabled(false);
            playbackListenerHolder.setDismissListener(new PlaybackListenerHolder.DismissListener() {

                @Override
                public void onDismiss() {
                    anchor.setEnabled(true);
                    setDialogOpen(false);
                }
            });
            setDialogOpen(true);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                    AnalyticsAction.ThreeDotsTop.toString(), "", 0L);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private MediaRouter getMediaRouter() {
        return (MediaRouter) mediaRouter;
    }

    /**
     * Dims the action views while playback is paused by the user or a local track is loaded.
     */
    private void updateViewsAlpha() {
        final PlayerService service = playerService;
        // Full opacity is the default, so the views return to normal when the service or the
        // actions row is missing.
        float alpha = 1.0f;
        if( service != null && contentActionsLayout != null ) {
            boolean isDisabled = service.isPausedByUser() ||
                    service.getCurrentTrack() != null && service.getCurrentTrack().isLocal();
            // Dimmed to 0.3 while isPausedByUser() is true or the track is local.
            alpha = isDisabled ? 0.3f : 1.0f;
        }
        setViewAlpha(contentActionsLayout, alpha);
        setViewAlpha(cacheContainer, alpha);
        setViewAlpha(favoriteButton2, alpha);
    }

    private void showPlaybackDialog() {
        try {
            // Shown at most once per preference flag, because the flag is cleared right before the
            // dialog appears. A discover with no name shows nothing.
            if (getActivity().isFinishing()) {
                return;
            }

            if (!preferences.isDiscoveryTrendEnabled()) {
                return;
            }

            if (!preferences.shouldShowDiscoveryTrend()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (discover != null && !TextUtils.isEmpty(discover.getName())) {

                            if (menuHelper != null && menuHelper.isShowing()) {
                                menuHelper.dismiss();
                            }
                            menuHelper = new DiscoveryTrendDialog(activity,
                                    playerService.getCurrentTrack());
                            menuHelper.setCancelable(true);
                            menuHelper.getWindow().setBackgroundDrawable(
                                    new ColorDrawable(Color.TRANSPARENT));
                            preferences.setShouldShowDiscoveryTrend(false);
                            menuHelper.show();
                            setDialogOpen(true);
                            menuHelper
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            setDialogOpen(false);
                                        }
                                    });
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });


        }catch (Exception e){

        }
    }

    private void updateComponentsVisibility() {
        // -- initializes the components visibility for music or radio playback.
        if( currentMode == playerService.getPlayMode() ) {
            AppLogger.logInfo("FullMusicPlayerFragment", "updateComponentsVisibility:: UI aleady updated for " + currentMode.name());
            return;
        }

        // Music hides the status text and gym action, and shows the seek bar, times, actions,
        // cache row, controls and banner row. Each change is guarded by a visibility check, so
        // views already in place aren't touched.
        if( playerService.getPlayMode() == PlayerMode.MUSIC ) {
            if (statusText.getVisibility() != View.GONE) {
                statusText.setVisibility(View.GONE);
            }
            if (progressSeekBar.getVisibility() != View.VISIBLE) {
                progressSeekBar.setVisibility(View.VISIBLE);
            }
            if (contentActionsLayout.getVisibility() != View.VISIBLE) {
                contentActionsLayout.setVisibility(View.VISIBLE);
            }
            if (cacheContainer.getVisibility() != View.VISIBLE) {
                cacheContainer.setVisibility(View.VISIBLE);
            }
            if (playerBarLayout.getVisibility() != View.VISIBLE) {
                playerBarLayout.setVisibility(View.VISIBLE);
            }

            if (equalizerButton.getVisibility() != View.VISIBLE) {
                equalizerButton.setVisibility(View.VISIBLE);
            }

            if (( (View) favoriteButton2.getParent()).getVisibility() != View.VISIBLE) {
                ( (View) favoriteButton2.getParent()).setVisibility(View.VISIBLE);
            }
            if (gymModeTextView.getVisibility() != View.GONE) {
                gymModeTextView.setVisibility(View.GONE);
            }

            if (contentLayout.getVisibility() != View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            if (currentTimeText.getVisibility() != View.VISIBLE) {
                currentTimeText.setVisibility(View.VISIBLE);
            }

            if (durationView.getVisibility() != View.VISIBLE) {
                durationView.setVisibility(View.VISIBLE);
            }

            if (controlsContainer.getVisibility() != View.VISIBLE) {
                controlsContainer.setVisibility(View.VISIBLE);
            }

            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }

            if (contentActionsLayout.getVisibility() != View.VISIBLE) {
                contentActionsLayout.setVisibility(View.VISIBLE);
            }

            updateControlButtons();


        } else {

            // The other modes hide the seek bar (keeping its space), the progress row, the times
            // and the banner row.
            if (progressSeekBar.getVisibility() != View.INVISIBLE) {
                progressSeekBar.setVisibility(View.INVISIBLE);
            }

            if (contentLayout.getVisibility() != View.GONE) {
                contentLayout.setVisibility(View.GONE);
            }

            if (currentTimeText.getVisibility() != View.GONE) {
                currentTimeText.setVisibility(View.GONE);
            }

            if (durationView.getVisibility() != View.GONE) {
                durationView.setVisibility(View.GONE);
            }

            if (contentActionsLayout.getVisibility() != View.VISIBLE) {
                contentActionsLayout.setVisibility(View.VISIBLE);
            }

            if (adContainer.getVisibility() != View.GONE) {
                adContainer.setVisibility(View.GONE);
            }

            updateControlButtons();

            // Live station also hides the favorite row, options button, actions and playlist
            // control, and shows the status text.
            if (getPlaybackType() == PlayerMode.LIVE_STATION_RADIO) {
                if (equalizerButton.getVisibility() != View.VISIBLE) {
                    equalizerButton.setVisibility(View.VISIBLE);
                }

                if (gymModeTextView.getVisibility() != View.GONE) {
                    gymModeTextView.setVisibility(View.GONE);
                }

                if (( (View) favoriteButton2.getParent()).getVisibility() != View.GONE) {
                    ( (View) favoriteButton2.getParent()).setVisibility(View.GONE);
                }

                if (favoriteButton.getVisibility() != View.GONE) {
                    favoriteButton.setVisibility(View.GONE);
                }

                if (contentActionsLayout.getVisibility() != View.GONE) {
                    contentActionsLayout.setVisibility(View.GONE);
                }

                if (statusText.getVisibility() != View.VISIBLE) {
                    statusText.setVisibility(View.VISIBLE);
                }

                if (controlsContainer.getVisibility() != View.GONE) {
                    controlsContainer.setVisibility(View.GONE);
                }

            } else {

                // Top artists and discovery show the actions, gym action, controls, cache row and
                // favorite row.
                if (contentActionsLayout.getVisibility() != View.VISIBLE) {
                    contentActionsLayout.setVisibility(View.VISIBLE);
                }

                if (equalizerButton.getVisibility() != View.VISIBLE) {
                    equalizerButton.setVisibility(View.VISIBLE);
                }

                if (gymModeTextView.getVisibility() != View.VISIBLE) {
                    gymModeTextView.setVisibility(View.VISIBLE);
                }

                if (controlsContainer.getVisibility() != View.VISIBLE) {
                    controlsContainer.setVisibility(View.VISIBLE);
                }
                if (playerBarLayout.getVisibility() != View.VISIBLE) {
                    playerBarLayout.setVisibility(View.VISIBLE);
                }

                if (cacheContainer.getVisibility() != View.VISIBLE) {
                    cacheContainer.setVisibility(View.VISIBLE);
                }

                if (( (View) favoriteButton2.getParent()).getVisibility() != View.VISIBLE) {
                    ( (View) favoriteButton2.getParent()).setVisibility(View.VISIBLE);
                }
            }
            // Top artists hides the options button and shows the status line; discovery does the
            // reverse.
            if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                if (favoriteButton.getVisibility() != View.GONE) {
                    favoriteButton.setVisibility(View.GONE);
                }
                if (statusText.getVisibility() != View.VISIBLE) {
                    statusText.setVisibility(View.VISIBLE);
                }
            }
            if (getPlaybackType() == PlayerMode.DISCOVERY_MUSIC) {
                if (statusText.getVisibility() != View.GONE) {
                    statusText.setVisibility(View.GONE);
                }
                if (favoriteButton.getVisibility() != View.VISIBLE) {
                    favoriteButton.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Returns the current track information.
     */
    private MediaTrackDetails getMediaTrackDetails( Track currentTrack ) {
        MediaTrackDetails mediaTrackDetails = null;

        try {

            if (currentTrack.isLocal()) {
                return mediaTrackDetails;
            }
            MediaRequest request;
            boolean offlineRequestFetchedFromDB = false;
            // A cached track's details come from parsing the cached response as a 200 answer.
            // Otherwise fetchResponse is called with the same cached path. Local tracks and
            // failures return null.
            String cachedFilePath = AudioCacheManager.getCachedResponse(activity,
                    "" + currentTrack.getId());
            // use offline audio caching request object
            CacheState cacheState = AudioCacheManager.getTrackCacheState(getActivity(), "" + currentTrack.getId());
            if (cacheState == CacheState.CACHED && cachedFilePath != null && cachedFilePath.length() > 0) {
                MediaItem mediaItem = new MediaItem(currentTrack.getId(), null, null, null, null, null,
                        MediaType.TRACK.toString(), 0, currentTrack.getImageUrl(), currentTrack.getBigImageUrl());
                mediaItem.setImageUrl(currentTrack.getImageUrl());
                mediaItem.setImages(currentTrack.getImages());
                request = new MediaRequest("", "", "", mediaItem, null, null);
                ApiRequest.RequestParams params = new ApiRequest.RequestParams();
                params.responseBody = cachedFilePath;
                params.statusCode = HttpURLConnection.HTTP_OK;
                mediaTrackDetails = (MediaTrackDetails)request
                        .parseResponse(params).get("response_key_media_details");
                offlineRequestFetchedFromDB = true;
            }
            if (!offlineRequestFetchedFromDB) {
                MediaItem mediaItem = new MediaItem(currentTrack.getId(), null, null, null, null, null,
                        MediaType.TRACK.toString(), 0, currentTrack.getImageUrl(), currentTrack.getBigImageUrl());
                mediaItem.setImageUrl(currentTrack.getImageUrl());
                mediaItem.setImages(currentTrack.getImages());
                request = new MediaRequest(mediaItem, null, false);
                mediaTrackDetails = (MediaTrackDetails)request.fetchResponse(cachedFilePath)
                        .get("response_key_media_details");
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaTrackDetails;
    }

    /**
     * Enables previous and next per mode. Live radio disables both, discovery and top artists
     * enable next only, and music ties both to isQueueActive and disables shuffle with one track
     * or fewer. While playing, paused or preparing, the two are set again from mode and queue
     * state.
     */
    private void updatePlayerButtons( boolean refreshList ) {
        if ( playerService != null ) {

            if( getPlaybackType() == PlayerMode.LIVE_STATION_RADIO ) {
                downloadButton.deactivate();
                actionButton.deactivate();
            } else {
                if(getPlaybackType() == PlayerMode.DISCOVERY_MUSIC || getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {

                    if (downloadButton.getVisibility() != View.VISIBLE) {
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                    downloadButton.activate();
                    actionButton.deactivate();
                } else {
                    if (downloadButton.getVisibility() != View.VISIBLE) {
                        downloadButton.setVisibility(View.VISIBLE);
                    }

                    if (actionButton.getVisibility() != View.VISIBLE) {
                        actionButton.setVisibility(View.VISIBLE);
                    }

                    if( playerService.isQueueActive() ) {
                        actionButton.activate();
                    } else {
                        actionButton.deactivate();
                    }

                    if( playerService.isQueueActive() ) {
                        downloadButton.activate();
                    } else {
                        downloadButton.deactivate();
                    }

                    if(playerService.getQueueTracks2().size()<=1) {
                        nextButtonView.setEnabled(false);
                    } else {
                        nextButtonView.setEnabled(true);
                    }
                }
            }

            if ( playerService.isPlayingOrPaused() || playerService.isPreparing() ) {
                if((getPlaybackType() == PlayerMode.MUSIC) && playerService.isQueueActive() ) {
                    actionButton.activate();
                } else {
                    actionButton.deactivate();
                }

                if((getPlaybackType() != PlayerMode.LIVE_STATION_RADIO) && playerService.isQueueActive() ) {
                    downloadButton.activate();
                } else {
                    downloadButton.deactivate();
                }
            }

            // refreshList also broadcasts the queue change to the player bar's list.
            if ( refreshList ) {
                // Update queue in player bar content list
                activity.sendBroadcast( new Intent( "com.ixtania.myplay.activity.player.player_queue_updated" ) );
            }
        }
    }
    

    private void refreshDiscover() {
        // Results are cleared before the new fetch, and the answer comes back to this fragment's
        // onSuccess.
        discover.setResults(null);
        dataManager.fetchDiscoverContent(discover, searchResultIndexer, this);
    }

    /**
     * Sets the track info (title, artist, album name)
     */
    private void setTrackInfo(Track nowPlaying, boolean setStatus) {

        if (nowPlaying != null) {
            try {

                String title = nowPlaying.getTitle();
                String artist= nowPlaying.getArtistName();
                // For example "Adele | 25", or just the album when the artist is empty.
                String artistSep = TextUtils.isEmpty(artist) ? nowPlaying.getAlbumName() : (artist + " | " + nowPlaying.getAlbumName());

                titleText.setText(title);
                artistText.setText(artistSep);
                updateExplicitBadge(nowPlaying);

                if( setStatus ) {
                    statusText.setText(R.string.text_now_playling);
                } else {
                    statusText.setText(R.string.text_coming_up_next);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }
    }

    /**
     * Returns the track name, taken from the loaded track details when they belong to the track.
     *
     * @param nowPlaying
     * @return
     */
    private String getTrackName( Track nowPlaying ) {

        String trackName;

        // The details title is used only for the same id and an untagged track; tagged tracks use
        // their own label.
        if( trackDetails != null && nowPlaying.getId() == trackDetails.getId() && nowPlaying.getTag() == null ) {
            trackName = ImageUrlBuilder.buildLabel(trackDetails.getTitle());
        } else {
            trackName = nowPlaying.getLabel();
        }

        return trackName;
    }

    /**
     * Updates the lyrics and player pages once the lyrics page is available.
     */
    private void updatePagerState() {
        if (pagerAdapter != null && pagerAdapter.isPageOfType(0, LYRICS_PAGE)) {

            // Runs only with a lyrics page at index 0. It resumes the lyrics sync, sets
            // isTransitioning, and from the lyrics or player page snaps to the player page with
            // the layout forced.
            resumeLyricsScroll();

            setVisibleToUser( true );

            // If we're currently in lyrics or player page
            if( pagerAdapter.getPageType(viewPager.getCurrentItem()) == LYRICS_PAGE ||
                    pagerAdapter.getPageType(viewPager.getCurrentItem()) == PLAYER_PAGE ) {

                scrollToCurrentPage( false );
                updateBottomControls( true );

            }
        }
    }

    /**
     * Returns track label based on some general conditions.
     * @param nowPlaying
     * @return
     */
    private String getTrackLabel( Track nowPlaying ) {
        return getTrackName( nowPlaying );
    }

    /**
     * Updates playback cached states.
     */
    private void updateCacheState() {
        PlayerService service = this.playerService;
        if( service == null ) {
            return;
        }

        final Track currentTrack = service.getCurrentTrack();
        if( currentTrack == null ) {
            return;
        }

        // Live radio gets no cache display here; the other three modes set the tag and progress.
        updateFavoriteIcon();
        CacheState cacheState = AudioCacheManager.getTrackCacheState(activity, "" + currentTrack.getId());
        if( service.getPlayMode() == PlayerMode.MUSIC || service.getPlayMode() == PlayerMode.DISCOVERY_MUSIC || service.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO ) {
            cacheProgressBar.setNotCachedStateVisibility(true);
            if( cacheState == CacheState.CACHED ) {
                cacheContainer.setTag(true);
            } else if( cacheState == CacheState.QUEUED ) {
                // Queued shows the progress ring alone, and caching only updates the percentage.
                cacheProgressBar.showProgressOnly(true);
                cacheContainer.setTag(null);
                cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + currentTrack.getId()));
            } else if( cacheState == CacheState.CACHING ) {
                cacheContainer.setTag(null);
                cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + currentTrack.getId()));
            } else {
                cacheProgressBar.showProgressOnly(false);
                cacheContainer.setTag(false);
            }
            cacheProgressBar.setCacheState(cacheState);
        }
    }
    
    
    private void updatePlayPauseIcon() {
        
        PlayerService service = this.playerService;
        if( service == null ) {
            return;
        }
        
        Track currentTrack = service.getCurrentTrack();
        if( currentTrack == null ) {
            return;
        }

        // PLAYING shows pause (stop for live radio) and clears selected. A finished queue shows
        // repeat, and anything else shows play; both of those set selected.
        ImageButton playPauseButton = equalizerButton;
        PlayerMode playbackType = getPlaybackType();

        AppLogger.logInfo("PlayerbarFragment","PlayerbarFragment updatePlayPauseIcon::::"+playbackType.name()+" State::"+playerService.getPlaybackState());
        // The offline-or-local branch draws the same icons as the online branch.
        if (preferences.isOfflineMode() || currentTrack.isLocal()) {
            if (playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                if (playbackType == PlayerMode.LIVE_STATION_RADIO) {
                    animateImageChange(activity, playPauseButton, R.drawable.ic_mini_player_stop,
                            PlayerBarFragment.STOP_STATE);
                } else {
                    animateImageChange(activity, playPauseButton, R.drawable.icon_pause_new,
                            PlayerBarFragment.PAUSE_STATE);
                }
            	playPauseButton.setSelected(false);
            }else if ((playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED
    				&& !playerService.isQueueActive())
    				|| playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE) {
    			animateImageChange(activity, playPauseButton,
    					R.drawable.icon_main_player_repeat_white, PlayerBarFragment.REPEAT_STATE);
    			playPauseButton.setSelected(true);
    		} else {
    			animateImageChange(activity, playPauseButton, R.drawable.icon_play_new,
    					PlayerBarFragment.PLAY_STATE); 
    			playPauseButton.setSelected(true);
    		}
        } else {

            // Differentiate player states
            if (playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                if (playbackType == PlayerMode.LIVE_STATION_RADIO) {
                    animateImageChange(activity, playPauseButton, R.drawable.ic_mini_player_stop,
                            PlayerBarFragment.STOP_STATE);
                } else {
                    animateImageChange(activity, playPauseButton, R.drawable.icon_pause_new,
                            PlayerBarFragment.PAUSE_STATE);
                }
            	playPauseButton.setSelected(false);
            } else if ((playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED
    				&& !playerService.isQueueActive())
    				|| playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE) {
            	animateImageChange(activity, playPauseButton,
    					R.drawable.icon_main_player_repeat_white, PlayerBarFragment.REPEAT_STATE);
            	playPauseButton.setSelected(true);
    		} else {
                animateImageChange(activity, playPauseButton, R.drawable.icon_play_new,
                        PlayerBarFragment.PLAY_STATE);
                playPauseButton.setSelected(true);
            }
        }

    }

    private MediaRouteButton getCastButton(){
        return (MediaRouteButton) castButtonHolder;
    }

    /**
     * Clears player states
     */
    private void clearPlayer() {

        AppLogger.logInfo("PlayerBarFragment", "CLEAR PLAYER");

        try{
            // The seek bar is left enabled after the reset.
            progressSeekBar.setProgress(0);
            progressSeekBar.setSecondaryProgress(0);
            progressSeekBar.setEnabled(true);
            // set time text to 0
            durationView.setText( "00:00" );
            currentTimeText.setText("00:00");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading bar for the current playback type while the player initializes,
     * otherwise the seek bar.
     */
    private void updateProgressBars() {

        final ProgressBar smallLoadingBar = (ProgressBar) rootView
                .findViewById(R.id.pbPlayHorizontal);
        final ProgressBar bigLoadingBar = (ProgressBar) rootView
                .findViewById(R.id.pbPlayHorizontal1);

        // Before Lollipop the small bar's spinner is tinted with player_progress_bar_color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    smallLoadingBar
                        .getIndeterminateDrawable()
                        .setColorFilter(
                                getResources().getColor(R.color.player_progress_bar_color),
                                PorterDuff.Mode.SRC_IN);

        }

        ProgressBar loadingBar = smallLoadingBar;

        // Music uses the small bar and hides the large one; other modes do the reverse.
        if (getPlaybackType() == PlayerMode.MUSIC) {
            if (bigLoadingBar.getVisibility() != View.INVISIBLE) {
                bigLoadingBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (smallLoadingBar.getVisibility() != View.INVISIBLE) {
                smallLoadingBar.setVisibility(View.INVISIBLE);
            }

            loadingBar = bigLoadingBar;
        }

            // While the service is INTIALIZED the loading bar replaces the seek bar; otherwise the
            // seek bar shows.
            if ( playerService != null && playerService.isPausedByUser() ) {
                loadingBar.setVisibility(View.INVISIBLE);

                progressSeekBar.setVisibility(View.VISIBLE);

                if( MusicService.playerService.getPlaybackState() ==
                        PlayerService.PlayerState.INTIALIZED ) {
                    loadingBar.setVisibility(View.VISIBLE);
                    progressSeekBar.setVisibility(View.INVISIBLE);
                }

            } else {

                if( playerService != null){

                    if( MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED ) {
                        loadingBar.setVisibility(View.VISIBLE);
                        progressSeekBar.setVisibility(View.INVISIBLE);
                    } else {
                        loadingBar.setVisibility(View.INVISIBLE);
                        progressSeekBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingBar.setVisibility(View.INVISIBLE);
                    progressSeekBar.setVisibility(View.VISIBLE);
                }
            }

    }

    /**
     * Translated in onCreate; updateTitleText uses it for live radio and top artists.
     */
    private String liveRadioTitle;

    private String topArtistTitle;

    /**
     * Cast selector built in setupCastButton and held as Object.
     */
    private          Object       mediaRouteSelector;

    private MediaRouteSelector getMediaRouteSelector() {
        return ((MediaRouteSelector) mediaRouteSelector);
    }

    private Object mediaRouterCallback;

    private MediaRouter.Callback getRouterCallback() {
        return ((MediaRouter.Callback) mediaRouterCallback);
    }

    /**
     * Id and start time of the track requested by resetTrackState. onTrackStarted measures the
     * load time from them and resets both to 0.
     */
    private static long pendingTrackId;

    private static long pendingTrackStartMillis = 0;

    /**
     * A seek reaching 120000 ms or more reports the track as played.
     */
    private static final int TOTAL_DURATION_TIME = 120000;


  /**
   * Clears the held details and marks a change as pending before the new track's views are drawn.
   */
  private void resetTrackState(Track track){
      trackDetails = null;
      liveStationDetails = null;
      isFavoriteUpdating = true;
      pendingTrackId = track.getId();
      pendingTrackStartMillis = System.currentTimeMillis();
      lastSeekTime = 0;
  }

  private void updateControlButtons(){
      // Music paints shuffle white when on and gray when off, and shows the loop icon for
      // REAPLAY_SONG, ON or off. Other modes disable and gray both buttons.
      if (getPlaybackType() == PlayerMode.MUSIC) {
          if (playerService.isShuffleEnabled()){
              nextButtonView.setTextColor(activity.getResources().getColor(R.color.white));
          }else {
              nextButtonView.setTextColor(activity.getResources().getColor(R.color.player_gray_icon_color));
          }

          if(playerService.getPlaybackState2() == PlayerService.RepeatMode.REAPLAY_SONG) {
              loopButton.setImageResource(R.string.icon_main_player_loop_single_blue);
          }else if(playerService.getPlaybackState2() == PlayerService.RepeatMode.ON) {
              loopButton.setImageResource(R.string.icon_main_player_loop_blue);
          }else {
              loopButton.setImageResource(R.string.icon_main_player_loop_white);
          }

          loopButton.setTextColor(activity.getResources().getColor(R.color.white));
          nextButtonView.setEnabled(true);
          loopButton.setEnabled(true);
      }else {
          nextButtonView.setEnabled(false);
          loopButton.setEnabled(false);
          nextButtonView.setTextColor(activity.getResources().getColor(R.color.player_gray_icon_color));
          loopButton.setImageResource(R.string.icon_main_player_loop_white);
          loopButton.setTextColor(activity.getResources().getColor(R.color.player_gray_icon_color));
      }
  }

   private void updateTitleText() {
        if(getActivity() == null || activity == null) {
            return;
        }
        // Per mode: music and discovery show title and artist; live radio shows the station name
        // with "label - track"; top artists shows its fixed label with the top artist name,
        // falling back to the artist.
        PlayerMode mode = getPlaybackType();
        Track currentTrack = playerService.getCurrentTrack();

        updateExplicitBadge(currentTrack);

        if (currentTrack == null) {
            titleText.setText("");
            artistText.setText("");
            return;
        }

      String title = "", artist = "";

      if (mode == PlayerMode.MUSIC) {
          title = currentTrack.getTitle();
          artist = currentTrack.getArtistName();
      } else if (mode == PlayerMode.LIVE_STATION_RADIO) {
          title = currentTrack.getTitle();
          artist = liveRadioTitle;
          if (liveStationDetails != null) {
              // For example, title "Song" becomes the artist line "label - Song", and the station
              // name becomes the title.
              artist = liveRadioTitle + " - " + title;
              title = liveStationDetails.getName();
          }
      } else if (mode == PlayerMode.TOP_ARTISTS_RADIO) {
          title = topArtistTitle;
          artist = currentTrack.getTopArtistName();
          if (TextUtils.isEmpty(artist))
              artist = currentTrack.getArtistName();
      } else if (mode == PlayerMode.DISCOVERY_MUSIC) {
          title = currentTrack.getTitle();
          artist = currentTrack.getArtistName();
      }

      AppLogger.logInfo("updateTitleText", "updateTitleText Called::::"+title);
        // An empty title blanks both lines.
        if (TextUtils.isEmpty(title)) {
            titleText.setText("");
            artistText.setText("");
        } else {
            titleText.setText(title);
            if (!TextUtils.isEmpty(artist)){
                artistText.setText(artist);
            }else{
                artistText.setText("");
            }
        }
    }

    private void persistRadioState() {
        // Top artists details are saved as JSON for restoreRadioDetails. Other modes store an
        // empty string, which the restore skips.
        if (trackDetails != null && getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            preferences.setTopArtistDetails(gson.toJson(trackDetails));
        } else {
            preferences.setTopArtistDetails("");
        }
    }

    private void onTrackChanged2(Track currentTrack) {
        HomeActivity instance = HomeActivity.instance;
        if (instance != null) {
            instance.refreshMiniPlayerBar();
        }
        // State is reset before the views are redrawn, so the busy flag and the cleared details
        // apply to them.
        resetTrackState(currentTrack);
        updateComponentsVisibility();
        refreshPlayerViews();
        updatePlayPauseIcon();
        updateProgressBars();
        updateTitleText();
        updateCacheState();
        updatePlayerButtons(false);
        // Set after updateComponentsVisibility, so that call still compares with the previous mode
        // and re-lays out the views after a mode change.
        currentMode = getPlaybackType();

        updateLyricsButton(currentTrack);
        updatePagerState();

        // content type "110" uses back/forward buttons instead of next/loop
        if (currentTrack.getContentTypeId() != null &&
                currentTrack.getContentTypeId().equalsIgnoreCase("110")) {
            showSeekButtons();
        } else {
            showStandardControls();
        }

    }

    private void showStandardControls() {
        loopButton.setVisibility(View.VISIBLE);
        nextButtonView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    private void seekToProgress(SeekBar seekBar) {
        // No seeking while isPausedByUser() is true, or while the pager has faded the seek bar
        // below full alpha.
        if (playerService != null && playerService.isPausedByUser()) {
            return;
        }
        AppLogger.logVerbose("PlayerBarFragment", "Seek bar Alpha:" + progressSeekBar.getAlpha());
        if (progressSeekBar.getAlpha() != 1.0) return;
        try {
            if (playerService != null && playerService.isPlayingOrPaused()) {
                // The duration is divided by 100 and multiplied by the progress. For example,
                // 240000 ms and 50 give 2400 * 50 = 120000 ms, which reaches TOTAL_DURATION_TIME
                // and reports the play.
                int progress = playerService.getDuration() / 100 * seekBar.getProgress();
                playerService.seekTo(progress);

                durationView.setText(AppUtils2.formatDuration(playerService.getDuration() / 1000));
                if (progress >= TOTAL_DURATION_TIME) {
                    playerService.reportPlayedTrack();
                }
            }
        } catch (Exception e) {

        }
    }

    private void onPlaybackStateChanged(Track except) {
        // A null track is ignored.
        if (except == null) {
            return;
        }
        HomeActivity instance = HomeActivity.instance;
        if (instance != null) {
            instance.refreshMiniPlayerBar();
        }
        updatePlayPauseIcon();
        updateProgressBars();
        PlayerMode mode = getPlaybackType();

        updateBottomControls(false);

        // Music rewrites the duration and updates the dimming; discovery may show the trend
        // dialog.
        if (mode == PlayerMode.MUSIC) {
            durationView.setText(AppUtils2.formatDuration(playerService.getDuration() / 1000));
            durationView.setText(AppUtils2.formatDuration(playerService.getDuration() / 1000));
            updateViewsAlpha();
        } else if (mode == PlayerMode.DISCOVERY_MUSIC) {
            showPlaybackDialog();
        }
    }

    private void setupViewPager() {
        viewPager = rootView.findViewById(R.id.viewpager1);
        // At most three pages exist, so a limit of 3 keeps all of them created while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new FullPlayerPagerAdapter(getChildFragmentManager());
        // Built without lyrics; playOrLoadQueue adds the lyrics page later.
        pagerAdapter.resetPages(false);
        viewPager.setAdapter(pagerAdapter);


        // A pending transition scrolls to the last page after 500 ms, unless isPausedByUser() is
        // true by then.
        if(isTransitioning){
            isTransitioning = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(playerService != null && playerService.isPausedByUser()) {
                        return;
                    }

                    try{
                        viewPager.setCurrentItem(pagerAdapter.getCount()-1, true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 500);
        }

        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager, true);
        final ViewGroup llContrl = rootView.findViewById(R.id.rl3Dot);

        int screenHeight = AppUtils2.getScreenHeight(getActivity());
        int height = AppUtils2.getArtworkHeight(getActivity());
        albumArtView2 = rootView.findViewById(R.id.ivArtwork);
        ViewGroup muslic = rootView.findViewById(R.id.rlArtwork);
        muslic.getLayoutParams().height = height;
        albumArtView3 = rootView.findViewById(R.id.ivDark);
        artistImageView = rootView.findViewById(R.id.ivDark);
        contentView = rootView.findViewById(R.id.ivBottomShadow);
        // Distance the bottom controls slide; for example 1920 - 900 - 300 = 720 px.
        slideDistance = (screenHeight - height - AppUtils2.getBottomBarHeight(getActivity()));

        contentContainer = rootView.findViewById(R.id.main_player_bar);
        contentContainer.getLayoutParams().height = AppUtils2.getBottomBarHeight(getActivity());
        llContrl.getLayoutParams().height = AppUtils2.getBottomBarHeight(getActivity());

        final RelativeLayout progressBarLayout = rootView.findViewById(R.id.main_player_bar);

        // While isPausedByUser() is true, touches are consumed and the txt_playing_advertisement
        // toast is shown.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (playerService != null && playerService.isPausedByUser()) {
                     AppUtils2.makeToast(getContext(), getContext().getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
                     return true;
                }
                return false;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("Demo", "onPageScrollStateChanged :: state " + state);

                // When scrolling stops, the new page is set up. The queue page is refreshed. On
                // the lyrics page the auto-rotate is cancelled and the sync paused. The mood
                // options page is refreshed, and on the player page the lyrics sync resumes.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    try {
                        int position = viewPager.getCurrentItem();
                        if (pagerAdapter.getPageType(position) == QUEUE_PAGE) {
                            updateBottomControls(false);
                            ((QueuePageFragment) pagerAdapter.getItem(position)).refreshQueue();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SwipeToPlayerQueue.toString(), "", 0);
                        }else if(pagerAdapter.getPageType(position) == LYRICS_PAGE){
                            disableLyricsAutoRotate();
                            updateBottomControls(false);
                            ContentTracker.trackEvent("dynamic_lyrics", null);
                            pauseLyricsScroll();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SwipeToDynamicLyrics.toString(), "", 0);
                        }else if(pagerAdapter.getPageType(position) == MOOD_PAGE) {
                            updateBottomControls(false);
                            ((DiscoveryOptionsFragment) pagerAdapter.getItem(position)).refresh();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SwipeToMoodOptions.toString(), "", 0);
                        } else {
                            updateBottomControls(false);
                            resumeLyricsScroll();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(pagerAdapter == null) return;
                if (!pagerAdapter.hasMultiplePages()) return;

                // value is the scroll position in pixels; for example position 0, offset 0.5 and a
                // 720 px slide give 360, with transval 0.5.
                int value = (int) ((position + positionOffset) * slideDistance);
                float transval = 1-Math.abs(positionOffset);

                if(positionOffset > 0){
                    // Between lyrics and player the background fades at 1.5 times transval, for
                    // example 0.75 halfway, while the header fades in.
                    if(pagerAdapter.isPageOfType(position, LYRICS_PAGE)){
                        albumArtView3.setAlpha((float) (transval*1.5));
                        contentView.setAlpha((float) (transval*1.5));
                        AppLogger.logInfo("onPageScrolled", "ViewPager onPageScrolled: 1" );
                        updateHeaderAlpha(1-transval);
                    }else if(pagerAdapter.isPageOfType(position, PLAYER_PAGE)){
                        // Towards the mood page the bottom rows fade with transval.
                        if (pagerAdapter.isPageOfType(position + 1, MOOD_PAGE)) {
                            progressBarLayout.setAlpha(transval);
                            llContrl.setAlpha(transval);
                        }
                        albumArtView3.setAlpha((float) ((1-transval)*1.5));
                        contentView.setAlpha((float) ((1-transval)*1.5));
                        AppLogger.logInfo("onPageScrolled", "ViewPager onPageScrolled: 2" );
                        updateHeaderAlpha(transval);
                    }
                    Log.i("Demo", "onPageScrolled:: position " + position + " :: positionOffset:" + positionOffset + " :: transValue:" + transval);
                }

                if (pagerAdapter.isPageOfType(position, PLAYER_PAGE)) {
                     // Settling on the player page blanks the background unless lyrics just
                     // loaded, and ends the queue-screen timing.
                     if (positionOffset == 0.0) {
                        if(!hasPendingUpdate){
                            value = -value;
                            albumArtView3.setAlpha(0);
                            contentView.setAlpha(0);
                            AppLogger.logInfo("onPageScrolled", "ViewPager onPageScrolled: 3 :: CurrentPOs:"+viewPager.getCurrentItem());
                            updateHeaderAlpha(1);
                        }
                       if(!TextUtils.isEmpty(analyticsScreenName)){
                           AnalyticsTracker2.endScreen(analyticsScreenName);
                           analyticsScreenName = null;
                       }
                    } else if (positionOffset > 0.0) {
                        // Leaving the player page to the right, for example position 1 and offset
                        // 0.5: 1080 - 720 - 720 = -360.
                        value = value - slideDistance * position - slideDistance;
                    }
                } else if (!pagerAdapter.isPageOfType(position, QUEUE_PAGE) && !pagerAdapter.isPageOfType(position, MOOD_PAGE)) {
                    // On the lyrics page the value is negated, for example -360 halfway.
                    value = -value;
                } else if (positionOffset == 0) {
                    // Settled on queue or mood, the value becomes 0, and the queue page starts its
                    // screen timing.
                    value = 0;
                    if(pagerAdapter.isPageOfType(position, QUEUE_PAGE) && TextUtils.isEmpty(analyticsScreenName)){
                        analyticsScreenName = "player_queue";
                        AnalyticsTracker2.trackScreen(analyticsScreenName);
                    }
                }

                AppLogger.logMessage("FullPlayer Source :::::::: "+analyticsScreenName);
                Log.i("Demo", "onPageScrolled:: position " + position + " :: positionOffset:" + positionOffset + " :: value:" + value);
                // contentContainer moves half as far as the control row.
                int halfValue = value != 0 ? value / 2 : value;
                if (positionOffset > 0) {
                    llContrl.setTranslationY(value);

                    contentContainer.setTranslationY(halfValue);

                    if (pagerAdapter.getPageType(position) == PLAYER_PAGE && pagerAdapter.getPageType(position + 1) == MOOD_PAGE) {
                        if (bottomBarHeight == 0) {
                            bottomBarHeight = (int) activity.getResources().getDimension(R.dimen.main_player_bar_height);
                        }

                        // Towards mood, the actions row moves down by the scrolled share of the
                        // bar height; for example 50% of 200 px is 100 px.
                        float transvalueInPercent = (1 - transval) * 100;

                        float translationOnProgressBarLayout = (bottomBarHeight * transvalueInPercent) / 100;

                        contentActionsLayout.setTranslationY(translationOnProgressBarLayout);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("Demo", "onPageSelected :: position " + position);

            }
        });

        // The pager ends on the player page with the background loaded and the lyrics switch-back
        // queued for 6 s.
        scrollToCurrentPage(false);
        updateBottomControls(false);
        loadBackgroundImage();

        uiHandler.postDelayed(deferredRunnable,6000);

    }


    private void setViewAlpha(View view,float aplpha){
        if(view!=null){
            view.setAlpha(aplpha);
        }
    }

    private static boolean isPlayerHidden;

    public static int playerPage;
    private FavoriteStateReceiver favoriteStateReceiver;
    private String lastSongName;

    private          ActiveButton             downloadButton2;

    private MediaItemOptionListener mediaItemOptionListener;
    boolean isLayoutReady;

    /**
     * Loads the banner into the player page. Seeking, an empty queue, drawer content or
     * isPausedByUser() only restart the refresh cycle. Radio, discovery, offline, caching-only and
     * premium get no banner, and when the fragment isn't visible it retries in 5 s.
     */
    private void showPlayerBar(boolean forceShow) {
        if (adContainer2 == null)
            adContainer2 = getCurrentLayout();
        try {
            if (isSeeking || playerService.getQueueSize() == 0 || isDrawerContentVisible() || playerService.isPausedByUser()) {
                refreshAds();
                return;
            }

            AdManager adManager = AdManager.getInstance(activity);

            if (playerService != null && (playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO || playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC)) {
                return;
            }

            if (AudioCacheUtils.isOfflineMode(getActivity()) || AudioCacheUtils.isCachingOnlyMode(getActivity()) || preferences.isPremium()) {
                return;
            }


            if (isVisible() && !this.isDetached() && !isPlayerHidden && (playerService == null || !playerService.isPausedByUser())) {

                if (adContainer2 == null)
                    adContainer2 = getCurrentLayout();
                adContainer2.setVisibility(View.VISIBLE);
                ((RelativeLayout) adContainer2.getParent().getParent()).setVisibility(View.VISIBLE);
                // Tapping the player content refreshes the banner, and the next refresh is then
                // scheduled.
                adManager.loadBanner(getActivity(), adContainer2, AdUnit.Music_Player);
                View currentView = getCurrentView();
                if (currentView != null) {
                    currentView.setVisibility(View.VISIBLE);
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
            AppLogger.logException(e);
        } catch (Error e) {
            AppLogger.logErrorTrace(e);
        }
    }

    /**
     * positionOffset is a 0..1 visibility here. It sets the alpha of the times, seek bar, header
     * and loading bars; the seek bar is gone at 0 and visible at 1. The header rises by (1 -
     * value) bar heights; for example 0.25 with 200 px gives 150 px.
     */
    private void updateHeaderAlpha(float positionOffset) {
        try {
            AppLogger.logInfo("onPageScrolled", "ViewPager onPageScrolled: " + 6 + ":::::" + " " + positionOffset);

            if (durationView != null) {
                durationView.setAlpha(positionOffset);
            }
            currentTimeText.setAlpha(positionOffset);
            progressSeekBar.setAlpha(positionOffset);
            if (positionOffset == 0) {
                progressSeekBar.setVisibility(View.GONE);
            } else if (positionOffset == 1) {
                progressSeekBar.setVisibility(View.VISIBLE);
            }

            coverLayout.setAlpha(positionOffset);

            if (bottomBarHeight == 0)
                bottomBarHeight = (int) activity.getResources().getDimension(R.dimen.main_player_bar_height);

            float percent = 100 * (1 - positionOffset);
            float height = (percent * bottomBarHeight / 100.0f);

            coverLayout.setTranslationY(-height);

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
        nextButtonView.setVisibility(View.GONE);
        loopButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Binds views and listeners, then syncs discover with the service before setupViewPager,
     * because the adapter reads the mode and discover to choose its pages.
     */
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

        // Progress is a percentage from 0 to 99.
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
        // Hidden until updateComponentsVisibility shows it for the mode.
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



        if (MusicService.playerService != null && discover != null) {
            MusicService.playerService.discover = discover;
        } else if (MusicService.playerService != null && discover == null) {
            discover = MusicService.playerService.discover;
        }
        setupViewPager();
    }

    private void setDialogOpen(boolean isOpen) {
        this.isDialogOpen = isOpen;
        AppLogger.logInfo("FullMusicPlayer","AutoLyrics:::isAnyDialogOpen : "+this.isDialogOpen);
    }

    /**
     * Binds the UI components of the full player view.
     */
    private void bindPlayerView(View parent) {
        try {
            onSlideOffset(false,0);
            GlymphTextView ivDownArrow = parent.findViewById(R.id.ivDownArrow);
            // The service binding is delayed 500 ms and skipped when a handle already exists.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null) {
                            if(playbackListener == null)
                                playbackListener = PlaybackHelper.bindToService(activity, FullMusicPlayerFragment.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

            if (MusicService.playerService != null)
                playerService = MusicService.playerService;

            // onCreateView sets isCastConnected just before calling this, so the art is set
            // directly.
            if (isCastConnected)
                loadAlbumArt(true);
            if (MusicService.playerService != null && discover != null) {
                MusicService.playerService.discover = discover;
            } else if (MusicService.playerService != null && discover == null) {
                discover = MusicService.playerService.discover;
            }
            Track track = playerService.getCurrentTrack();

            MediaTrackDetails details = null;
            if (track != null && track.details != null) {
                details = track.details;
            }

            // Details fall back from the track's own details to getMediaTrackDetails.
            if (details == null)
                details = getMediaTrackDetails(track);
            if (details != null)
                trackDetails = details;

            refreshPlayerUi();
            updateControlButtons();


            if (track != null && track.getContentTypeId() != null && track.getContentTypeId().equalsIgnoreCase("110")) {
                showSeekButtons();
            } else {
                showStandardControls();
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sets the static id that updatePlayedInfoBar compares against.
     */
    public static void setLastUpdateTime(long time) {
        lastPlaybackTime = time;
    }

    /**
     * Persists the mode through the application preferences.
     */
    public static void setPreferredMode(int mode) {
        favoriteState = mode;
        AppPreferences.getInstance(IxtaniaApplication.getAppContext()).setPreferredMode(favoriteState);
    }

    @Override
    public void onAdEvent(final int progress, final String positionString) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The duration is written only during a cast session, the position string
                        // loses its slashes, and the progress is set unless a drag is in progress.
                        if (playerService.getDuration() >= 0 && playerService.isCastSessionActive())
                            durationView
                                    .setText(AppUtils2.formatDuration(playerService
                                            .getDuration() / 1000));
                        String convertTime = positionString.replace("/", "");
                        currentTimeText.setText(convertTime);
                        if (!isCastActive && progressSeekBar != null)
                            progressSeekBar.setProgress(progress);
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * Returns true for a local track whether or not the dialog could be shown, so callers stop.
     */
    public boolean showLocalSongMessage() {
        if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal()) {
            try {
                if (!getActivity().isFinishing()) {
                    CustomAlertDialog customDialog = new CustomAlertDialog(activity);
                    String message = getResources().getString(R.string.local_song_message);
                    AppUtils2.translateText(activity, message);
                    customDialog.setMessage(message);

                    String title = getResources().getString(R.string.ok);
                    AppUtils2.translateText(activity, title);
                    customDialog.setNegativeButton(title, null);
                    customDialog.show();
                    setDialogOpen(true);
                    customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });

                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
            return true;
        }
        return false;
    }

    public void setArtistBitmap(Bitmap bitmap, String artistId) {
        // Tints the bitmap, keeps it and redraws the background.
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
     * Returns true after showing the no-network dialog when offline; callers return on true.
     */
    public boolean checkNetworkAndPrompt(int item) {
        if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(getActivity());
            return true;
        }

        return false;
    }

    /**
     * The previous-track tap posts 100002 once the service has moved back: the song before plays
     * then. The player bar's own helper plays on when the network comes back.
     */
    @Override
    public void onConnectionRestored(int state) {
        if (state == 100002 && playerService != null) {
            playerService.playCurrent();
        }
    }

    /**
     * A connectivity error shows the no-internet dialog unless one is already shown, and a data
     * error does nothing. The first server error clicks next. In every case the progress bars and
     * the icon are redrawn.
     */
    @Override
    public void onError2(final PlayerService.PlayerError error) {
        AppLogger.logInfo("PlayerBarFragment", "An Error occured while playing: " + error.toString() + " :: " + playbackErrorShown);
        isFavoriteUpdating = false;

        if (error == PlayerService.PlayerError.NO_CONNECTIVITY) {
            if (!HomeActivity.isNoConnectivityShown) {
                ((MainActivity) activity).showNoInternetDialog(new MainActivity.ErrorCallback() {
                });
            }
        } else if (error == PlayerService.PlayerError.DATA_ERROR) {

        } else if (error == PlayerService.PlayerError.SERVER_ERROR) {
            if (!playbackErrorShown) {
                playbackErrorShown = true;
                if (downloadButton != null) {
                    downloadButton.performClick();
                }
                AppLogger.logInfo("PlayerBarFragment", "An Error occured while playing: 1");
            }
        }

        updateProgressBars();
        updatePlayPauseIcon();
    }

    public boolean handleBackPress() {
        // From another page, back returns to the player page and is consumed.
        if (isCurrentPageType()) {
            scrollToCurrentPage(true);
            return true;
        }
        return false;
    }

    private static long lastActionTime;
    private static long lastUpdateTime;
    boolean isQueueShown;
    private String songKey;
    private MediaItemOptionListener optionListener;

    public void animateImageChange(Context context, final ImageView imageView, int imageResId, final int playingState) {
        try {
            AppLogger.logDebug("ImageViewAnimatedChange", "Full ImageViewAnimatedChange:" + playingState + " changed");
            if (MusicService.playerService != null)
                AppLogger.logDebug("ImageViewAnimatedChange", "   : Player state:" + MusicService.playerService.getPlaybackState());

            applyImageWithFade(context, imageView, imageResId, playingState);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public boolean isLyricsPageShown() {
        try {
            if (viewPager != null && pagerAdapter != null && viewPager.getCurrentItem() == 0
                    && pagerAdapter.isPageOfType(0, LYRICS_PAGE)) {
                return true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void applyImageWithFade(Context context, final ImageView imageView, int imageResId, final int playingState) {
        // The tag under playing_state holds the last drawn state, so a repeated state does
        // nothing.
        if (imageView.getTag(R.id.playing_state) != null) {
            Integer path = (Integer) imageView.getTag(R.id.playing_state);
            if (path == playingState) {
                AppLogger.logDebug("ImageViewAnimatedChange","ImageViewAnimatedChange:" + path + "   ::: Already changed" );
                if (MusicService.playerService != null)
                    AppLogger.logDebug("ImageViewAnimatedChange","   : Player state:" + MusicService.playerService.getPlaybackState() );
                return;
            }
        }

        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOut.setDuration(200);

        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setDuration(200);

        AppLogger.logDebug("ImageViewAnimatedChange","ImageViewAnimatedChange:" + playingState + " changed");
        if (MusicService.playerService != null)
            AppLogger.logDebug("ImageViewAnimatedChange","   : Player state:" + MusicService.playerService.getPlaybackState() );

        imageView.setTag(R.id.playing_state, playingState);
        imageView.setImageResource(imageResId);
    }

    public PlayerPageFragment getCurrentPageFragment() {
        try {
            if (viewPager != null &&
                    pagerAdapter != null) {
                // Returns the player page only while the queue page is current, letting back close
                // the queue.
                if (pagerAdapter.getPageType(viewPager.getCurrentItem()) == QUEUE_PAGE) {
                    return pagerAdapter.getPlayerFragment();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setDiscover(Discover discover) {
        this.discover = discover;
    }

    @Override
    public void onTrackChanged(Track mediaItem) {
        // Music stops the progress task and top artists notifies the radio page. The details are
        // dropped so the next track loads its own.
        isFavoriteUpdating = false;
        AppLogger.logDebug("PlayerBarFragment", "Finished playing track: " + mediaItem.getId() );
        if (playerService == null) {
            return;
        }
        if (playerService.getPlayMode() == PlayerMode.MUSIC) {
            pauseProgressUpdater();
        } else if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
            RadioDetailsFragment myFragment = (RadioDetailsFragment) fragmentManager
                    .findFragmentByTag("RadioDetailsFragment");
            if (myFragment != null) {
                myFragment.onTrackFinished();
            }
        }

        updatePlayPauseIcon();
        refreshSectionDetails();
        refreshAds();

        liveStationDetails = null;
        trackDetails = null;

        liveStationDetails = null;
    }

    /**
     * Sets up the media router component.
     */
    public void setupCastButton() {

        // Without cast support the button is hidden. Otherwise the router, a selector for the cast
        // app id and the callback are built, and a click cancels the lyrics auto-rotate.
        boolean flag = AppUtils2.isCastSupported(activity);
        if (!flag)
            rootView.findViewById(R.id.media_route_button).setVisibility(View.GONE);

        else {
            try {
                castButtonHolder = rootView.findViewById(R.id.media_route_button);
                ((CustomMediaRouteButton) getCastButton()).setColor(R.color.white);
                CastButtonFactory.setUpMediaRouteButton(activity, getCastButton());
                mediaRouter = MediaRouter.getInstance(getActivity());

                mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString((R.string.crome_cast_app_id)))).build();

                mediaRouterCallback = new MediaRouterCallback();

                getCastButton().setRouteSelector(getMediaRouteSelector());

                getCastButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableLyricsAutoRotate();
                    }
                });
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }

    }

    public boolean isPlaybackActive() {
        if (playerService != null) {
            return playerService.isPlayingOrPaused();
        }
        return false;
    }

    public void playTracks(final List<Track> tracks, final String sourceId, final String sourceName) {
        // While isPausedByUser() is true outside music mode, the list starts at once as music from
        // index 0.
        if (playerService != null && playerService.isPausedByUser() && playerService.getPlayMode() != PlayerMode.MUSIC) {
            playerService.startPlayback(tracks, 0, PlayerMode.MUSIC);
            playerService.setPendingTitles(sourceId, sourceName);
            return;
        } else {

            List<Track> albumTracks = new ArrayList<>(tracks);
            // A track matching pendingTrack's id is removed from the copy.
            if (pendingTrack != null) {
                Track si = null;
                for (Track t : albumTracks) {
                    if (t.getId() == pendingTrack.getId()) {
                        si = t;
                        break;
                    }
                }
                if (si != null) {
                    albumTracks.remove(si);
                }
                pendingTrack = null;
            }
            // Queueing needs a subscription or an active free trial; otherwise the upgrade dialog
            // shows.
            boolean isFreeSubs = AppUtils2.isSubscribedUser() || preferences.isFreeTrialActive();
            if (!isFreeSubs) {

                ((MainActivity) activity).showUpgradeDialog(new MainActivity.ErrorCallback() {});

            } else {
                try {
                    final PlayerBarFragment fragment = ((MainActivity) activity).getPlayerBar();
                    if (fragment != null) {
                        fragment.addToQueue(albumTracks, sourceId, sourceName, false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setVisibleToUser(boolean visibleToUser) {
        // Sets isTransitioning, which setupViewPager reads.
        this.isTransitioning = visibleToUser;
    }

    public void setCategoriesResponse(MusicCategoriesResponse mResposne) {
        this.categoriesResponse = mResposne;
    }

    /**
     * Handling Back button press
     */
    public boolean handleBackPress2() {
        PlayerPageFragment pageFragment = getCurrentPageFragment();
        if (pageFragment != null) {
            pageFragment.handleBackPress();
            return true;
        }
        return false;
    }

    public void openAudioSettings() {
        Intent settingsIntent = new Intent(activity, SettingsActivity.class);
        settingsIntent.putExtra("isAudioSetting", true);
        startActivity(settingsIntent);
    }

    public void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void reloadPlayer() {
        // Goes through the equalizer confirmation.
        showConfirmDialog();
    }

    public void onSleepModeClicked() {
        // Logged under the trivia event with a "Gym Mode" value, after which gym mode opens.
        Map attribs = new HashMap<String, String>();
        attribs.put(AnalyticsKey.SleepMode.toString(), "Gym Mode");
        AnalyticsTracker.logEvent(AnalyticsEvent.FullPlayerTrivia.toString(), attribs);
        openGymMode();
    }

    @Override
    public void onPlaybackProgress(int i) {

    }

    public void onVideoClicked() {
        openContentFor(1002);
        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsLabel.Video.toString(), 0);
    }

    @Override
    public void onPlaybackUpdated() {
        // Closes gym mode.
        closeGymModeFragment();
    }

    public void onAlbumClicked() {
        openContentFor(1005);
        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsLabel.Album.toString(), 0);
    }

    public void clearArtistImage() {
        // Replaces the background with the plain tint colour.
        try {
            artistBitmap = null;

            ColorDrawable colorDrawable;
            colorDrawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.white_transparant_artist));
            albumArtView3.setImageDrawable(colorDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCommentsClicked() {
        // Opens comments for the current track when online, and logs the choice.
        if (!checkNetworkAndPrompt(1011)) {
            if (playerService != null) {
                Track checkedTrack = playerService.getCurrentTrack();
                if (checkedTrack != null) {
                    MediaItem item = new MediaItem(checkedTrack.getId(),
                            checkedTrack.getTitle(),
                            checkedTrack.getAlbumName(),
                            checkedTrack.getArtistName(),
                            getTrackLabel(checkedTrack), checkedTrack.getBigImageUrl(), MediaType.TRACK.name().toLowerCase(), 0
                    , 0, checkedTrack.getCategory(), checkedTrack.getAlbumId(), checkedTrack.getMoreInfo());
                    openComments(item);
                }
                refreshPlayerInfo();
            }
            Map attribs = new HashMap<String, String>();

            attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Comment.toString());

            AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                    AnalyticsAction.ThreeDotsBottom.toString(),
                    AnalyticsLabel.Comments.toString(), 0);
        }
    }

    public void pausePlayback() {
        // Stops the current track and tells the service playback ended.
        if (playerService != null) {
            playerService.stopCurrentTrack();
            playerService.notifyPlaybackEnded();
        }
    }

    @Override
    public void onTrackStarted(Track track) {
        AppLogger.logDebug("PlayerBarFragment", "Starts playing track: " + track.getId());
        // Load time and source for the requested track; for example, requested at 1000 and started
        // at 2500 gives 1500 ms. The source is Live Radio in that mode, and otherwise Local, MP3
        // for an mp3 handle, Offline, or HLS.
        if (pendingTrackId == track.getId()) {
            String source = (this.playerService == null || this.playerService.getPlayMode() != com.ixtania.myplay.activity.player.PlayerMode.LIVE_STATION_RADIO)
                    ? (track.isLocal()
                    ? "Local"
                    : ((!TextUtils.isEmpty(track.getMediaHandle()) && track.getMediaHandle().contains("mp3")) ? "MP3" : (track.isOffline() ? "Offline" : "HLS")))
                    : "Live Radio";
            lastSeekTime = System.currentTimeMillis() - pendingTrackStartMillis;
            AnalyticsTracker.logTrackLoadTime(getActivity(), source, lastSeekTime, track.getTitle());

        }
        // Both are reset so later starts aren't measured.
        pendingTrackId = 0L;
        pendingTrackStartMillis = 0L;

        if (HomeActivity.instance != null) {
            HomeActivity.instance.refreshMiniPlayerBar();
        }

        // The busy flags are cleared before the views refresh.
        isActionInProgress = false;
        isFavoriteUpdating = false;

        onPlaybackStateChanged(track);

        scheduleDelayedTask();
        scheduleAutoHide();
        refreshPlayerViews();

        if (pagerAdapter != null && pagerAdapter.getExtraFragment() != null) {
            pagerAdapter.getExtraFragment().onTrackStarted(track);
        }

        updateBottomControls(false);
    }

    public void onInfoClicked() {
        try {
            Map attribs = new HashMap<String, String>();
            attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Info.toString());
            AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);
            openContentFor(1000);

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }


    }

    public void showCastButton() {
        // Looks the button up if needed and shows it, only with cast support.
        if (AppUtils2.isCastSupported(activity)) {

            try {
                if (castButtonHolder == null)
                    if (rootView != null)
                        castButtonHolder = rootView.findViewById(R.id.media_route_button);
                getCastButton().setVisibility(View.VISIBLE);


            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void refreshVisibility() {
        try {
            // Closes gym mode and any drawer content.
            closeGymModeFragment();
            if (isDrawerContentVisible()) {
                removeActionButtonFragment(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLyricsClicked() {
        // Clicks the lyrics button, so clickListener opens code 1003.
        lyricsButton.performClick();
        Map attribs = new HashMap<String, String>();
        attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Lyrics.toString());
        AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);
    }

    public void refreshPlayerInfo() {
        closeGymModeFragment();

    }

    public void onShareClicked() {
        // Opens the share dialog for the current track when online. The service and the network
        // are both checked before the dialog is built.
        if (checkNetworkAndPrompt(1013)) {
            return;
        }
        if (playerService == null) {
            return;
        }
        if (dataManager.isNetworkAvailable()) {
            try {
                Track mediaItem = playerService.getCurrentTrack();
                Map<String, Object> valuesMap = new HashMap<String, Object>();
                valuesMap.put("title_data", mediaItem.getTitle());
                valuesMap.put("sub_title_data", mediaItem.getAlbumName());
                valuesMap.put("thumb_url_data",
                        ImageUrlBuilder.getSmallImageUrl(mediaItem.getImages()));
                valuesMap.put("media_type_data", MediaType.TRACK);
                valuesMap.put("content_id_data", mediaItem.getId());
                ShareDialogFragment dialog = ShareDialogFragment
                        .newInstance(valuesMap, ScreenSource.FullPlayer.toString());
                dialog.show(fragmentManager, "ShareDialogFragment");

                Map attribs = new HashMap<String, String>();

                attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Share.toString());
                AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);
                AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                        AnalyticsAction.ThreeDotsBottom.toString(),
                        AnalyticsLabel.Share.toString(), 0);
            } catch (Exception e) {
            }

        } else {
            AppUtils2.makeToast(activity,
                    getResources().getString(R.string.player_error_no_connectivity), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void onSimilarClicked() {
        Map attribs = new HashMap<String, String>();

        attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Similar.toString());


        AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);
        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsLabel.Similar.toString(), 0);
        openContentFor(1001);
    }

    public void onTriviaClicked() {
        // Clicks the trivia button, so clickListener opens code 1004.
        triviaButton.performClick();
        Map attribs = new HashMap<String, String>();
        attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Trivia.toString());
        AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);

        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsLabel.Trivia.toString(), 0);


    }

    public void pauseMediaRouter() {
        // Removes the router callback added by registerRouteCallback.
        if (AppUtils2.isCastSupported(activity)) {
            if (mediaRouter != null) {
                getMediaRouter().removeCallback(getRouterCallback());
            }
        }
        super.onPause();
    }

    @Override
    public void onMenuItemSelected(String menuItem) {
        // Compares the choice with localized labels. Lyrics uses the literal "Lyrics", and video
        // is compared ignoring case.
        try {

            if (menuItem.equals(getString(R.string.main_actionbar_share))) {
                onShareClicked();
            } else if (menuItem.equals(getString(R.string.player_more_menu_similar))) {
                onSimilarClicked();
            } else if (menuItem.equals((getString(R.string.general_trivia)))) {
                onTriviaClicked();
            } else if (menuItem.equals(("Lyrics"))) {
                onLyricsClicked();
            } else if (menuItem.equals((getString(R.string.video_player_info_page_top_row_upper_text)))) {
                onInfoClicked();
            } else if (menuItem.equals((getString(R.string.comments_title)))) {
                onCommentsClicked();
            } else if (menuItem.toLowerCase().equalsIgnoreCase((getString(R.string.search_results_layout_bottom_text_for_video)))) {
                onVideoClicked();
            }else  if (menuItem.equals((getString(R.string.player_more_menu_album)))) {
                onAlbumClicked();
            } else if (menuItem.equals((getString(R.string.video_player_info_page_top_row_upper_text)))) {
                openContentFor(1000);
            } else if (menuItem.equals((getString(R.string.media_details_custom_dialog_long_click_view_details)))) {
                if (HomeActivity.instance != null && getActivity() != null) {

                    Track currentTrack = playerService.getCurrentTrack();

                    MediaItem mediaIt = new MediaItem(currentTrack.getId(),
                            currentTrack.getTitle(),
                            currentTrack.getAlbumName(),
                            currentTrack.getArtistName(),
                            currentTrack.getImageUrl(), currentTrack.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase()
                    , 0, 0, currentTrack.getCategory(), currentTrack.getAlbumId(), currentTrack.getMoreInfo());

                    mediaIt.setMediaContentType(MediaContentType.MUSIC);
                    mediaIt.setMediaType(MediaType.TRACK);
                    mediaIt.setArtworkUrl(currentTrack.getArtwork());
                    AnalyticsTracker2.flushScreens();

                    // The host activity takes the selection when it implements
                    // ListingTabs.TabListener. Otherwise it goes to HomeActivity.instance. Position
                    // -1 is passed because the item comes from no list.
                    if (getActivity() instanceof ListingTabs.TabListener) {
                        ((ListingTabs.TabListener) getActivity()).onItemOptionSelected(-1, mediaIt,
                                getString(R.string.media_details_custom_dialog_long_click_view_details));
                    } else
                        HomeActivity.instance.onItemOptionSelected(-1, mediaIt,
                                getString(R.string.media_details_custom_dialog_long_click_view_details));

                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                            AnalyticsAction.ThreeDotsBottom.toString(),
                            AnalyticsLabel.ViewDetails.toString(), 0);
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onInfoMenuSelected(String message) {
        // Only a live station tag with a description shows the info dialog.
        if (message.equals("Info")) {
            MediaItem mediaItem = (MediaItem) playerService.getCurrentTrack().getTag();
            if (mediaItem instanceof LiveStation) {
                String info = ((LiveStation) mediaItem).getDescription();
                if (info != null && !info.equals("")) {
                    try {
                        if (activity.isFinishing()) return;
                        InfoDialog dialog = new InfoDialog(activity, info);
                        dialog.setCancelable(false);
                        dialog.show();
                    } catch (Exception exception) {

                    }
                }
            }
        }
    }

    QueueAdapter queueAdapter;
    private PlayerWidget playerWidget;
    private PlayerService.PlayerListener playerEventListener = null;
    Runnable refreshRunnable;

    /**
     * Details are resolved in this order: the audio cache, then the held trackDetails with
     * the same id, then track.details. Each result is handed to onSuccess under
     * "response_key_media_details" as though the server had answered. Local files return before
     * any lookup, and any exception is swallowed.
     */
    public void loadTrackDetails(Track track) {
        try {
            if (track.isLocal()) {
                return;
            }
            boolean servedFromCache;
            this.dataManager.clearAll();
            String cachedDetails = AudioCacheManager.getCachedResponse(this.activity, new StringBuilder().append(track.getId()).toString());
            // A cached track takes its details from the audio cache instead of the server
            if (AudioCacheManager.getTrackCacheState(getActivity(), track.getId() + "") == CacheStateHolder.CacheState.CACHED && cachedDetails != null && cachedDetails.length() > 0) {
                MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getPlaylistId());
                mediaItem.setAlbumId(track.getAlbumId());
                MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                ApiRequest.RequestParams requestParams = new ApiRequest.RequestParams();
                requestParams.responseBody = cachedDetails;
                requestParams.statusCode = 200;
                onSuccess(request.getOperationId(), request.parseResponse(requestParams));
                servedFromCache = true;
            } else {
                servedFromCache = false;
            }
            if (!servedFromCache) {
                MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getPlaylistId());
                mediaItem.setAlbumId(track.getAlbumId());
                if (this.trackDetails != null && this.trackDetails.getId() == track.getId()) {
                    MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("response_key_media_details", this.trackDetails);
                    onSuccess(request.getOperationId(), hashMap);
                } else if (track.details != null) {
                    MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                    Map<String, Object> hashMap2 = new HashMap<>();
                    hashMap2.put("response_key_media_details", track.details);
                    onSuccess(request.getOperationId(), hashMap2);
                } else {
                    MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                    Map<String, Object> hashMap3 = new HashMap<>();
                    hashMap3.put("response_key_media_details", track.details);
                    onSuccess(request.getOperationId(), hashMap3);
                    if (this.uiHandler == null) {
                        return;
                    }
                }
            }
            // Album art loads after the details, except when the details were missing and
            // uiHandler is null.
            loadAlbumArt(false);
        } catch (Exception e) {
        }
    }

    public void registerRouteCallback() {
        // Adds the cast callback for the selector with flags 4.
        if (AppUtils2.isCastSupported(this.activity)) {
            MediaRouter mediaRouter = getMediaRouter();
            MediaRouteSelector mediaRouteSelector = getMediaRouteSelector();
            MediaRouter.Callback routerCallback = getRouterCallback();
            int i = 1 ^ 6;
            mediaRouter.addCallback(mediaRouteSelector, routerCallback, 4);
        }
    }

    public void logSleepModeEvent() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put(AnalyticsKey.SleepMode.toString(), "Sleep Mode");
        AnalyticsTracker.logEvent(AnalyticsKey.SleepMode.toString(), hashMap);
    }

    protected void openComments(MediaItem mediaItem) {
        // Comments screen, started from the application context with SINGLE_TOP and NO_ANIMATION.
        Intent intent = new Intent(this.activity.getApplicationContext(), CommentsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data_media_item", mediaItem);
        int i = 3 | 1;
        bundle.putBoolean("extra_data_do_show_title", true);
        bundle.putString("flurry_source_section", AnalyticsSource.FullPlayer.toString());
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }

    void scheduleDelayedTask() {
        // Starts the 6 s info-bar cycle for music and discovery.
        if (getPlaybackType() == PlayerMode.MUSIC || getPlaybackType() == PlayerMode.DISCOVERY_MUSIC) {
            this.uiHandler.postDelayed(this.progressRunnable, 6000);
        }
    }

    @Override
    public void onPlaybackEvent(int i) {
    }

    public void stopPlayerService() {
        // Stops only the service's live radio updater.
        if (this.playerService != null) {
            this.playerService.stopLiveRadioUpdater();
        }
    }

    public void runDeferredTask() {
        try {
            // After every answer, the lyrics switch-back is queued for 2 s.
            if (this.deferredRunnable != null) {
                this.uiHandler.postDelayed(this.deferredRunnable, 2000);
            }
        } catch (Exception e) {
        }
    }

    protected void performSearch(String query) {
        // HomeActivity restores search from the bundle; other activities open search with the
        // query.
        Bundle bundle = new Bundle();
        bundle.putString("fragment_argument_query", query);
        bundle.putString("fragment_argument_type", "");
        bundle.putString("fragment_argument_type_id", "0");
        bundle.putString("flurry_search_action_selected", this.searchAction);
        bundle.putBoolean("from_full_player", true);
        if (this.activity instanceof HomeActivity) {
            ((HomeActivity) this.activity).restoreStateAfterBack(bundle);
        } else {
            ((MainActivity) this.activity).openSearch(query, AnalyticsTerm.ActionBarSearch.toString(), false);
        }
    }

    public int getCurrentIndex() {
        // Returns -1 without a service.
        if (this.playerService != null) {
            return this.playerService.getPlayingPosition();
        }
        return -1;
    }

    void updateLiveStationInfo(LiveStationDetails liveStationDetails, boolean nowPlaying) {
        // nowPlaying true shows "now playing" and false shows "coming up next". The header is set
        // before the try, so it changes even when the details are null.
        if (nowPlaying) {
            this.statusText.setText(R.string.text_now_playling);
        } else {
            this.statusText.setText(R.string.text_coming_up_next);
        }
        try {
            // A track name of "no", in any case, counts as no info.
            if (liveStationDetails != null && !liveStationDetails.getTrackName().equalsIgnoreCase("no")) {
                Track currentTrack = this.playerService.getCurrentTrack();
                String title = liveStationDetails.getTrackName();
                String artist = liveStationDetails.getArtistName();
                if (TextUtils.isEmpty(artist)) {
                    artist = liveStationDetails.getArtistName();
                }
                this.titleText.setText(title);
                this.artistText.setText(artist);
                updateExplicitBadge(currentTrack);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onPlayerStateChanged(int i) {
        // Any state change reported here replays the current track.
        this.playerService.playCurrent();
    }

    @Override
    public void onAdStarted() {
    }

    public List<Track> getTrackList() {
        if (this.playerService != null) {
            return this.playerService.getQueueTracks2();
        }
        return null;
    }

    public void showSettingsMenu() {
        try {
            showTopOptionsMenu(this.rootView.findViewById(R.id.main_player_bar_button_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getQueuePosition() {
        // Returns the queue size, or 0 without a service.
        if (this.playerService != null) {
            return this.playerService.getQueueSize();
        }
        return 0;
    }

    public void playTracks(List<Track> tracks, String sourceSection) {
        // Play next needs a network or offline mode; otherwise the offline dialog shows.
        if (AppUtils2.isOnline() || this.preferences.isOfflineMode()) {
            try {
                ((MainActivity) this.activity).getPlayerBar().playNext(tracks, sourceSection);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        ((MainActivity) this.activity).showOfflineDialog(new MainActivity.ErrorCallback() {
        });
    }

    public void playMoodRadio() {
        try {
            // The last page is taken as the mood options page; another type throws and is logged.
            DiscoveryOptionsFragment discoveryOptionsFragment = (DiscoveryOptionsFragment) this.pagerAdapter.getItem(this.pagerAdapter.getCount() - 1);
            // Only a changed selection refetches discovery and returns to the player page.
            if (discoveryOptionsFragment.hasSelectionChanged()) {
                this.discover = discoveryOptionsFragment.getCurrentDiscover();
                AppUtils2.makeToast(this.activity, this.activity.getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                if (!(this.discover == null || this.discover.getMood() == null)) {
                    AnalyticsTracker.trackEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Mood.toString(), this.discover.getMood().getName(), 0L);
                }
                refreshDiscover();
                scrollToCurrentPage(true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public Discover getDiscover() {
        return this.discover;
    }

    public void addTracksToQueue(List<Track> tracks, String sourceName, String sourceSection, int position) {
        // queueStartIndex holds the start index only for the length of this call and is reset to 0
        // afterwards. Without a player bar, nothing is queued.
        this.queueStartIndex = position;
        PlayerBarFragment playerBar = ((MainActivity) this.activity).getPlayerBar();
        if (playerBar != null) {
            playerBar.playNow(tracks, sourceName, sourceSection, this.queueStartIndex);
        }
        this.queueStartIndex = 0;
    }

    @Override
    public void onPlaybackStarted() {
        AppLogger.logMessage("-------------onAdCompletion--------------");
        try {
            // Re-enables loop and shuffle, refreshes the banner unless isPausedByUser() is true,
            // refreshes top artists details, updates the dimming and checks cast.
            updatePlayPauseIcon();
            setControlsClickable(false);
            if (!(this.playerService == null || this.playerService.isPausedByUser())) {
                refreshAds();
            }
            if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                RadioDetailsFragment radioDetailsFragment = (RadioDetailsFragment) this.fragmentManager.findFragmentByTag("RadioDetailsFragment");
                if (radioDetailsFragment != null) {
                    radioDetailsFragment.refreshDetails();
                }
            }
            updateViewsAlpha();
            checkCastAvailability();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAdBreak(AdItem adItem) {
        // Marks ad playback, blanks progress, disables loop and shuffle and shows the handle.
        AppUtils2.setAdPlaying(true);
        if (HomeActivity.instance != null) {
            HomeActivity.instance.refreshMiniPlayerBar();
        }
        startProgressUpdater();
        updatePlayPauseIcon();
        clearPlayer();
        if (getPlaybackType() == PlayerMode.MUSIC) {
            updateViewsAlpha();
        }
        setControlsClickable(true);
        refreshSectionDetails();
        setExpandHandleVisible(true);
        updateProgressBars();
        int i = 1 >> 2;
        this.durationView.setText(AppUtils2.formatDuration(this.playerService.getDuration() / 1000));
        if (getPlaybackType() != PlayerMode.LIVE_STATION_RADIO) {
            updateViewsAlpha();
        }
        checkCastAvailability();
    }

    public void resetPlayback() {
        // Redraws the buttons and the queue list.
        updatePlayerButtons(false);
        if (this.queueAdapter != null) {
            this.queueAdapter.refreshQueue();
        }
    }

    void setExpandHandleVisible(boolean visible) {
        // Pending progress updates are cancelled and the handle is collapsed even when visible is
        // false. Only visible true swaps the handles, showing the title and hiding the favorite. If
        // either view is missing, the swap is skipped silently.
        this.uiHandler.removeCallbacks(this.progressRunnable);
        this.handleExpanded = false;
        if (visible) {
            try {
                RelativeLayout favoriteHandle = (RelativeLayout) this.rootView.findViewById(R.id.rlExpandHandleFavorite);
                ((RelativeLayout) this.rootView.findViewById(R.id.rlExpandHandleTitle)).setVisibility(View.VISIBLE);
                favoriteHandle.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Clears the busy flag, stops casting, blanks progress and passes the stop to the queue
        // page.
        this.isFavoriteUpdating = false;
        AppLogger.logInfo("PlayerBarFragment", "Done with the party, finished playing the queue.");
        if (this.playerService != null) {
            this.playerService.stopCasting(false);
        }
        clearPlayer();
        setExpandHandleVisible(true);
        if (!(this.pagerAdapter == null || this.pagerAdapter.getExtraFragment() == null)) {
            this.pagerAdapter.getExtraFragment().onPlaybackStopped();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the activity and the data manager; categories come from HomeCacheStore if none
        // were set.
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        this.dataManager = DataManager.getInstance(this.activity);
        try {
            if (this.categoriesResponse == null) {
                this.categoriesResponse = new HomeCacheStore(getActivity()).getMusicCategories();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.preferences = this.dataManager.getAppSettings();
    }

    private static long userId;
    private TwoStatesButton mWhySubscribeButton;
    private String fullPlayerScreenTitle;
    private boolean isServiceBound;
    private View v;

    @Override
    public void onClick(View v) {
        // While isPausedByUser() is true, only play (when PAUSED) and the handle respond; other
        // views show the txt_playing_advertisement toast.
        if (playerService != null && playerService.isPausedByUser()) {
            int i = v.getId();
            if (i == R.id.main_player_bar_button_play || i == R.id.main_player_bar_button_play_handle) {
                try {
                    if (playerService != null && playerService.getQueueSize() > 0) {
                        if (playerService.getPlaybackState() == PlayerService.PlayerState.PAUSED) {
                            startPlayback(v.isSelected());
                            activity.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                        } else {
                            AppUtils2.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (i == R.id.rlExpandHandle || i == R.id.main_player_bar_handle) {
                if (activity != null && !isCurrentPageType()) {
                    activity.onBackPressed();
                }
            } else {
                AppUtils2.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
            }
        } else {
            int i = v.getId();
            // The down arrow falls through to the final branch, which minimises the player.
            if (i != R.id.ivDownArrow) {
                if (i == R.id.rlExpandHandle || i == R.id.main_player_bar_handle) {
                    if (activity != null && !isCurrentPageType()) {
                        activity.onBackPressed();
                    }

                } else if (i == R.id.main_player_bar_button_play_handle || i == R.id.main_player_bar_button_play) {
                    try {
                        if (playerService != null && playerService.getQueueSize() > 0) {
                            // While isPlayerStarted() is true the tap does nothing.
                            if (playerService.isPlayerStarted()) {
                                return;
                            } else {
                                // A finished queue restarts the playlist instead of playing.
                                if (playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE) {
                                    playerService.resetPlaylist();
                                } else {
                                    startPlayback(v.isSelected());
                                }
                                // Other screens redraw their play icons from this broadcast.
                                activity.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else if (i == R.id.main_player_bar_button_rew_15_secs) {
                    //Rewind
                    if (MusicService.playerService != null) {

                        // The bar is nudged before refreshPlayerUi redraws it from the service;
                        // for example position 60000 and duration 240000 give (60000 - 15) * 100 /
                        // 240000 = 24.
                        playerService.seekBackward();

                        if (playerService.isPlayingOrPaused()) {
                            int progress = 0;
                            if (playerService.mediaPlayer.getCurrentPosition() > 15) {
                                progress = (playerService.mediaPlayer.getCurrentPosition() - 15) * 100 / playerService.mediaPlayer.getDuration();
                            }
                            progressSeekBar.setProgress(progress);
                        }
                        refreshPlayerUi();
                    }
                } else if (i == R.id.main_player_bar_button_forward_15_secs) {
                    //Forward
                    if (MusicService.playerService != null) {

                        playerService.seekForward();

                        if (playerService.isPlayingOrPaused()) {
                            int progress = 0;
                            if ((playerService.mediaPlayer.getDuration() - playerService.mediaPlayer.getCurrentPosition()) > 15) {
                                // For example (60000 + 15) * 100 / 240000 = 25.
                                progress = (playerService.mediaPlayer.getCurrentPosition() + 15) * 100 / playerService.mediaPlayer.getDuration();
                            }
                            progressSeekBar.setProgress(progress);
                        }
                        refreshPlayerUi();
                    }
                } else if (i == R.id.main_player_bar_button_previous) {
                    // Previous waits while the service is INTIALIZED or a change is pending.
                    if ((MusicService.playerService != null && MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED) || isFavoriteUpdating) {
                        AppUtils2.makeToast(activity, "Please wait...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isActionInProgress = true;
                    if (playerService != null && playerService.getQueueSize() > 0 && playerService.isQueueActive()) {
                        Track trk = null;
                        // Offline mode scans back for a local or cached track, for example from
                        // index 5 past an uncached 4 to a cached 3. When none is found, the
                        // local-song message shows.
                        if (preferences.isOfflineMode()) {
                            List<Track> tempList = getTrackList();
                            int index = -1;
                            for (int i1 = getCurrentIndex() - 1; i1 >= 0; i1--) {
                                Track curTrack = tempList.get(i1);
                                if (curTrack == null) {
                                    continue;
                                }
                                CacheStateHolder.CacheState cs = AudioCacheManager.getTrackCacheState(activity.getApplicationContext(), "" + curTrack.getId());
                                if (curTrack.isLocal() || cs == CacheStateHolder.CacheState.CACHED) {
                                    index = i1;
                                    break;
                                }
                            }
                            if (index != -1) {
                                playerService.skipToIndex(index);
                                isFavoriteUpdating = true;
                            } else {
                                if (playerService != null && isPlaybackActive()) {
                                    AppUtils2.showLocalSongMessage(getActivity());
                                }
                            }
                        } else {
                            trk = playerService.getPreviousTrack();
                        }

                        // Online, the previous track is loaded and notifyAction(100002) comes back
                        // through onConnectionRestored, which plays it. Offline, trk stays null.
                        if (trk != null) {
                            try {
                                isFavoriteUpdating = true;
                                favoriteButton.setClickable(true);
                                appConfig.notifyAction(100002);
                            } catch (Exception e) {
                                AppLogger.logError(FullMusicPlayerFragment.class.getName() + ":1139", e.toString());
                            }
                        }
                    }
                    AnalyticsTracker.logEvent(AnalyticsEventName.PrevFromFullPlayer.toString());
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SkipToPrevious.toString(), "", 0L);
                } else if (i == R.id.main_player_bar_button_next) {
                    if ((MusicService.playerService != null && MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED) || isFavoriteUpdating) {
                        AppUtils2.makeToast(activity, "Please wait...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    isActionInProgress = true;
                    // Next needs isQueueActive() as well as a non-empty queue, so at the end of
                    // the queue the tap only records analytics.
                    if (playerService != null && playerService.getQueueSize() > 0 && playerService.isQueueActive()) {
                        // Offline mode scans forward the same way; online, the next track is
                        // loaded and played at once.
                        if (preferences.isOfflineMode()) {
                            List<Track> tempList = getTrackList();
                            int index = -1;
                            for (int i1 = getCurrentIndex() + 1; i1 < tempList.size(); i1++) {
                                Track curTrack = tempList.get(i1);
                                if (curTrack == null) {
                                    continue;
                                }
                                CacheStateHolder.CacheState cs = AudioCacheManager.getTrackCacheState(activity.getApplicationContext(), "" + curTrack.getId());
                                if (curTrack.isLocal() || cs == CacheStateHolder.CacheState.CACHED) {
                                    index = i1;
                                    break;
                                }
                            }
                            if (index != -1) {
                                playerService.skipToIndex(index);
                                isFavoriteUpdating = true;
                            } else {
                                if (playerService != null && isPlaybackActive()) {
                                    AppUtils2.showLocalSongMessage(getActivity());
                                }
                            }
                        } else {
                            Track trk = playerService.getNextTrack();
                            if (trk != null) {
                                playerService.playCurrent();
                                isFavoriteUpdating = true;
                            }
                        }

                        favoriteButton.setClickable(true);
                    }

                    AnalyticsTracker.logEvent(AnalyticsEventName.NextFromFullPlayer.toString());
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SkipToNext.toString(), "", 0L);
                } else if (i == R.id.main_player_bar_button_loop) {
                    try {
                        AnalyticsTracker.logEvent(AnalyticsEventName.OnLoop.toString());
                        // The cycle is ON to OFF, OFF to REAPLAY_SONG, and anything else to ON.
                        // The first two also show a message before the toast.
                        PlayerService.RepeatMode repeat = playerService.getPlaybackState2();
                        String hint;
                        if (repeat == PlayerService.RepeatMode.ON) {
                            hint = getResources().getString(R.string.player_loop_mode_off);
                            AppUtils2.showMessage(activity, hint);
                            playerService.setRepeatMode(PlayerService.RepeatMode.OFF);
                        } else if (repeat == PlayerService.RepeatMode.OFF) {
                            hint = getResources().getString(R.string.player_loop_mode_replay_song);
                            AppUtils2.showMessage(activity, hint);
                            playerService.setRepeatMode(PlayerService.RepeatMode.REAPLAY_SONG);
                        } else {
                            hint = getResources().getString(R.string.player_loop_mode_on);
                            playerService.setRepeatMode(PlayerService.RepeatMode.ON);
                        }
                        updateControlButtons();
                        AppUtils2.makeToast(activity, hint, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                } else if (i == R.id.main_player_bar_button_shuffle) {
                    try {
                        AnalyticsTracker.logEvent(AnalyticsEventName.Shuffle.toString());
                        String trackhint;
                        // When isShuffleEnabled() is true, the tap switches shuffle off through
                        // switchToNextQueue. Otherwise it switches shuffle on by rebuilding the
                        // playlist.
                        if (playerService.isShuffleEnabled()) {
                            trackhint = getResources().getString(R.string.player_shuffle_mode_off);
                            AppUtils2.showMessage(activity, trackhint);
                            playerService.switchToNextQueue();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Shuffle.toString(), "", 0L);
                        } else {
                            trackhint = getResources().getString(R.string.player_shuffle_mode_on);
                            AppUtils2.showMessage(activity, trackhint);
                            playerService.rebuildPlaylist();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Shuffle.toString(), "", 0L);
                        }
                        updateControlButtons();
                        AppUtils2.makeToast(activity, trackhint, Toast.LENGTH_SHORT).show();
                        updatePlayerButtons(true);
                        // The queue page, when it is last, is refreshed.
                        if (pagerAdapter != null) {
                            int queuePosition = pagerAdapter.getCount() - 1;
                            if (pagerAdapter.getPageType(queuePosition) == QUEUE_PAGE) {
                                ((QueuePageFragment) pagerAdapter.getItem(queuePosition)).refreshQueue();
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                } else if (i == R.id.main_player_content_actions_bar_button_playlist) {
                    // Local tracks are ignored, and a network is needed.
                    if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal())
                        return;

                    if (checkNetworkAndPrompt(1014)) {
                        return;
                    }
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.AddToPlaylist.toString(), "", 0L);
                    showAddToPlaylistDialog();
                } else if (i == R.id.iv_full_player_share) {
                    onShareClicked();
                } else {
                    if (i == R.id.main_player_content_info_bar_button_view_settings) {
                        // startLiveStationUpdater runs for every mode here; its runnable removes
                        // itself on its first run when the mode isn't live station radio.
                        startLiveStationUpdater();
                        // Live station and top artists radio open the secondary menu. Every other
                        // mode opens the playing track's options.
                        if (getPlaybackType() == PlayerMode.LIVE_STATION_RADIO || getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                            showSecondaryMenu(v);
                        } else {
                            showTrackOptions(v);
                        }
                    } else if (i == R.id.main_player_bar_button_add_to_favorites_parent || i == R.id.main_player_bar_button_add_to_favorites_ || i == R.id.main_player_bar_button_add_to_favorites) {
                        if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal())
                            return;
                        // check network
                        if (!dataManager.isNetworkAvailable()) {
                            ((MainActivity) activity).showNoInternetDialog(new MainActivity.ErrorCallback() {});

                            return;
                        }

                        // The options button's clickable flag is checked here, and the previous
                        // and next handlers set it back. While it is false, further taps are
                        // ignored.
                        if (!favoriteButton.isClickable()) {
                            return;
                        }
                        // For the parent and underscore ids, v is pointed at favoriteButton2, so
                        // the selection check and the clickable lock below act on that button. For
                        // the plain add_to_favorites id, the tapped view itself is used.
                        if (i == R.id.main_player_bar_button_add_to_favorites_parent) {
                            v = favoriteButton2;
                        } else if (i == R.id.main_player_bar_button_add_to_favorites_) {
                            v = favoriteButton2;
                        }
                        if (checkNetworkAndPrompt(1010)) {
                            return;
                        }

                        if (dataManager.isNetworkAvailable()) {
                            try {
                                if (playerService != null) {
                                    v.setClickable(false);
                                    Track currentTrack = playerService.getCurrentTrack();
                                    // Selected means favorite, so the tap removes it. The icon
                                    // changes before the answer, and the flags on both track
                                    // references are set when details exist. Content type 110 uses
                                    // podcast_track and other tracks use song.
                                    if (v.isSelected()) {
                                        favoriteButton2.setImageResource(R.string.icon_main_player_favorites_white);
                                        if (trackDetails == null && currentTrack != null) {
                                            trackDetails = MusicService.playerService.getCurrentTrack().details;
                                        }
                                        if (trackDetails != null) {
                                            playerService.getCurrentTrack().setFavorite(false);
                                            MusicService.playerService.getCurrentTrack().setFavorite(false);

                                        }

                                        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Favorite.toString(), "", 0L);
                                        playerService.getCurrentTrack();
                                        if (currentTrack != null && currentTrack.getContentTypeId() != null && currentTrack.getContentTypeId().equalsIgnoreCase("110"))
                                            dataManager.removeFavourite(String.valueOf(currentTrack.getId()), "podcast_track", this);
                                        else if (currentTrack != null)
                                            dataManager.removeFavourite(String.valueOf(currentTrack.getId()), "song", this);

                                    } else {
                                        // Adding turns the icon blue at once, then calls
                                        // toggleFavourite with the same type rule and sends an
                                        // AppsFlyer event.
                                        favoriteButton2.setImageResource(R.string.icon_main_player_favorites_blue);
                                        if (trackDetails == null && currentTrack != null) {
                                            trackDetails = MusicService.playerService.getCurrentTrack().details;
                                        }
                                        if (trackDetails != null) {
                                            playerService.getCurrentTrack().setFavorite(true);
                                            MusicService.playerService.getCurrentTrack().setFavorite(true);
                                        }
                                        playerService.getCurrentTrack();
                                        if (currentTrack != null && getActivity() != null) {
                                            if (currentTrack.getContentTypeId() != null && currentTrack.getContentTypeId().equalsIgnoreCase("110")) {
                                                dataManager.toggleFavourite(String.valueOf(currentTrack.getId()), "podcast_track", this);
                                                AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), "podcast_track", String.valueOf(currentTrack.getId()));
                                            } else {
                                                dataManager.toggleFavourite(String.valueOf(currentTrack.getId()), "song", this);
                                                AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), "song", String.valueOf(currentTrack.getId()));
                                            }

                                        }
                                        (new SettingsHelper(activity)).setFavoritesChanged(true);
                                    }


                                    Map<String, String> newHashMap = new HashMap<String, String>();
                                    Enum mode = playerService.getPlayMode();
                                    newHashMap.put(AnalyticsKey.TitleContentID.toString(), playerService.getCurrentTrack().getTitle() + "_" + playerService.getCurrentTrack().getId());

                                    newHashMap.put(AnalyticsKey.Type.toString(), mode.toString());
                                    // Only the plain favorite id reports MiniPlayer as the source.
                                    if (i == R.id.main_player_bar_button_add_to_favorites) {
                                        newHashMap.put(AnalyticsKey.Source.toString(), SourceName.MiniPlayer.toString());
                                    }
                                    AnalyticsTracker.logEvent(AnalyticsEvent.FavoriteButton.toString(), newHashMap);

                                }
                            } catch (Exception e) {
                                AppLogger.logError(FullMusicPlayerFragment.class.getName() + ":1345", e.toString());
                            }
                        } else {
                            ((MainActivity) activity).showNoInternetDialog(new MainActivity.ErrorCallback() {});
                        }

                    } else if (i == R.id.player_gym_mode_exit_button) {
                        closeGymModeFragment();
                    } else if (i == R.id.main_player_bar_button_settings) {
                        showTopOptionsMenu(v);
                    } else if (i == R.id.main_player_bar_button_rl_save_offline) {
                        if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal())
                            return;
                        AppLogger.logDebug("Offline Tag", "view.getTag():" + v.getTag());
                        Object status = v.getTag();
                        // A null tag is refreshed through updateCacheState.
                        if (status == null) {
                            updateCacheState();
                            status = v.getTag();
                        }
                        // Only a not-cached track (tag false) is saved, and only when online.
                        if (playerService != null && status != null && !(Boolean) status && !checkNetworkAndPrompt(1016)) {
                            Track track = playerService.getCurrentTrack();
                            if (track != null) {
                                Track trackCopy = track.copy();
                                String radioSource = null;
                                MediaItem mediaItem;
                                if (track.getSource().equals("mood_radio")) {
                                    radioSource = "radio_mood";
                                } else if (track.getSource().equals("radio")) {
                                    mediaItem = (MediaItem) track.getTag();
                                    if (mediaItem != null && mediaItem.isEra()) {
                                        radioSource = "radio_era";
                                    } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                        radioSource = "radio_artist";
                                    }
                                } else if (track.getTag() != null && track.getSource().equals("Recently Played")) {
                                    mediaItem = (MediaItem) track.getTag();
                                    if (mediaItem != null && mediaItem.isEra()) {
                                        radioSource = "radio_era";
                                    } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                        radioSource = "radio_artist";
                                    }
                                }
                                trackCopy.setRadioSource(radioSource);
                                // The source section becomes fullplayer unless it came from
                                // discovery.
                                if (trackCopy.sourcesection == null || !trackCopy.sourcesection.equals(ScreenSource.discovery.toString())) {
                                    trackCopy.sourcesection = ScreenSource.fullplayer.toString();
                                }
                                mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), getTrackLabel(track), track.getBigImageUrl(), MediaType.TRACK.name().toLowerCase(), 0, 0, track.getImages(), track.getAlbumId(), track.getSource());
                                mediaItem.setContentTypeId(track.getContentTypeId());
                                AudioCacheUtils.saveOffline(activity, mediaItem, trackCopy);
                                // The progress ring shows at once while the download starts.
                                cacheProgressBar.showProgressOnly(true);
                                AppUtils2.startDownload(activity, LongPressMenu.FullPlayer.toString(), mediaItem);
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Downloads.toString(), "", 0L);
                            }
                        }

                    } else if (i == R.id.main_player_content_actions_bar_button_header_info
                            && (playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING
                            || playerService.getPlaybackState() == PlayerService.PlayerState.PAUSED)) {
                        // Song info opens only while playing or paused and with no drawer content
                        // open.
                        if (isDrawerContentVisible()) {
                            return;
                        }
                        openContentFor(1000);
                    }
                }
            }
            else {
                // Minimises only from the player page; other pages are left for back to handle.
                if (activity != null && !isCurrentPageType()) {
                    activity.onBackPressed();
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Minimize.toString(), "", 0L);
                }
            }

        }
    }

    /**
     * When set, onResume shows the banner once and clears the flag.
     */
    public static boolean pendingPlayerBarRestore;
    private static boolean playerBarWasShown;

    private View overlayView;
    boolean stateChanged = false;
    boolean refreshRequested;
    boolean reloadRequested;
    boolean updatePending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Counts the instance, uses the child manager for drawer fragments, points the volume keys
        // at music, creates the receivers and translated titles, and registers the headset
        // receiver.
        super.onCreate(savedInstanceState);
        activeInstanceCount++;
        AppLogger.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onCreateView");
        fragmentManager = getChildFragmentManager();
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        favoriteStateReceiver = new FavoriteStateReceiver(this);
        trackReloadReceiver = new TrackReloadReceiver();
        Resources res = getResources();
        String radioTitle = res.getString(R.string.live_radio_blue_title);
        AppUtils2.translateText(activity, radioTitle);
        liveRadioTitle = radioTitle;
        String artistTitle = res.getString(R.string.radio_top_artist_radio);
        AppUtils2.translateText(activity, artistTitle);
        topArtistTitle = artistTitle;

        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        activity.registerReceiver(headsetReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isCastConnected is set before binding. bindPlayerView then sets the art directly, and
        // onServiceConnected, called from onStart, skips a second refresh until onPause clears the
        // flag.
        viewCreated = true;
        ((MainActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(true);
        preferences = AppPreferences.getInstance(getActivity());
        View createdView = inflater.inflate(R.layout.fragment_full_music_player, container, false);
        rootView = createdView;
        initViews();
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

        // Top artists details are restored after binding.
        restoreRadioDetails();
        AnalyticsTracker2.trackScreen("full_player");
        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Destroys the banner and releases the views before dropping references; callbacks that
        // arrive later find nulls.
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
                AppLogger.logException(ex);
            }
        }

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
        fragmentManager = null;
        downloadButton = null;
        actionButton = null;
        backButton = null;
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
        // Ends the queue timing and flushes screens, stops the rotations and the lyrics
        // switch-back, destroys the pages, unhooks the service and recycles the shared bitmap when
        // this is the last instance.
        if (!TextUtils.isEmpty(analyticsScreenName)) {
            AnalyticsTracker2.endScreen(analyticsScreenName);
            analyticsScreenName = null;
        }
        AnalyticsTracker2.flushScreens();
        AppLogger.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onDestoryView");
        disableLyricsAutoRotate();
        stopTrackUpdater();
        stopLiveStationUpdater();
        viewCreated = false;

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
        activeInstanceCount--;
        if (playerService != null) {
            playerService.removePlayerStateListener(this);
        }
        onServiceDisconnected(null);
        // The shared background bitmap is recycled once the last player instance is gone
        if (activeInstanceCount == 0)
            if (backgroundDrawable != null &&
                    backgroundDrawable.getBitmap() != null &&
                    !backgroundDrawable.getBitmap().isRecycled()
            ) {
                backgroundDrawable.getBitmap().recycle();

                backgroundDrawable = null;
            }
        resetFavoriteAndTeardown();
        super.onDestroyView();
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMsg) {
        try {
            // A details failure clears the state. Favorite or follow failures re-enable the heart
            // and hide loading, and 200014 hides loading.
            if (requestId == 200015) {
                AppLogger.logVerbose("PlayerBarFragment", "Failed loading media details: " + errorCode.toString() + " " + errorMsg);
                resetPlayerState();
                if (blurLoader != null) {
                    refreshVisibility();
                    blurLoader = null;
                }
            } else if (requestId == 200201 ||
                    requestId == 200414) {
                AppLogger.logVerbose("PlayerBarFragment", "Failed Adding to Favorites");
                favoriteButton2.setClickable(true);
                hideLoadingDialog();
            } else if (requestId == 200202 ||
                    requestId == 200417) {
                AppLogger.logVerbose("PlayerBarFragment", "Failed Removing from favorites");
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
            // The labels are localized strings, compared one by one.
            String audioSettings = activity.getString(R.string.full_player_setting_menu_Audio_Settings);
            String equalizer = activity.getString(R.string.full_player_setting_menu_Equalizer_Settings);
            String sleepMode = activity.getString(R.string.full_player_setting_menu_Sleep_Mode);
            String gymMode = activity.getString(R.string.full_player_setting_menu_Gym_Mode);
            String downMp3 = activity.getString(R.string.full_player_setting_menu_Download_Mp3);
            String trendIt = activity.getString(R.string.full_player_setting_menu_Trend_This);

            if (menuItem.equals(audioSettings)) {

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

                if (dialog.getDialog() != null) {
                    dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });
                    // The sleep dialog marks no dialog as open.
                    setDialogOpen(false);
                }

                logSleepModeEvent();
                AnalyticsTracker.logEvent(AnalyticsEventName.SleepModeUsed.toString());

                AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.ThreeDotsTop.toString(), AnalyticsLabel.SleepMode.toString(), 0L);
            } else if (menuItem.equals(gymMode)) {
                AnalyticsTracker.logEvent(AnalyticsEventName.GymModeUsed.toString());
                onSleepModeClicked();

                AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.ThreeDotsTop.toString(), AnalyticsLabel.GymMode.toString(), 0L);

            } else if (menuItem.equals(downMp3)) {
                // Local tracks get the message instead.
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
                        MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(),
                                track.getArtistName(), getTrackLabel(track), track.getImageUrl(),
                                MediaType.TRACK.name().toLowerCase(), 0, 0, track.getImages(), track.getAlbumId(), track.getCategory());
                        intenta = new Intent(getActivity(), TrendNowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_data_media_item", mediaItem);
                        intenta.putExtras(bundle);
                        // Discovery with a hashtag passes it to the trend screen.
                        if (playerService != null && playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC && discover != null && !TextUtils.isEmpty(discover.getHashTag())) {
                            intenta.putExtra("hashTag", discover.getHashTag());
                        }
                        startActivity(intenta);
                    }


                }

            } else if (menuItem.equals(activity.getString(R.string.music_detial_3dot_for_viewalbum))) {
                onAlbumClicked();
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    @Override
    public void onPause() {
        // Only initialized instances pause the banner, block banner loads through isSeeking, clear
        // isCastConnected so the next connect refreshes, and stop the connection helper.
        isFullPlayerVisible = false;

        if (!initialized) {
            super.onPause();
            return;
        }


        if (rootView != null && adContainer2 != null)
            AdManager.pauseBanner(FullMusicPlayerFragment.class, adContainer2);
        isSeeking = true;
        isCastConnected = false;
        isActionInProgress = false;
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
        // Changes while dragging are skipped because isCastActive is true; the seek happens in
        // onStopTrackingTouch.
        if (fromUser && !isCastActive) {
            seekToProgress(seekBar);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Seekbar.toString(), "", 0L);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The visibility flag is set first; uninitialized instances stop there.
        isFullPlayerVisible = true;
        if (!initialized) {
            return;
        }

        if (rootView != null && adContainer2 != null)
            AdManager.resumeBanner(FullMusicPlayerFragment.class, adContainer2);
        isSeeking = false;
        // A new helper is created on each resume, with this fragment as listener.
        appConfig = new ActivityHelper(200);
        appConfig.setListener(this);
        try {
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

        // While the activity is in the background, the banner and progress work wait.
        if (activity != null && ((MainActivity) activity).isInBackground) {
            return;
        }
        try {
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
        // Reached from binding and from onStart with null arguments. It refreshes the views only
        // while isCastConnected is false.
        playerService = MusicService.playerService;
        playerService.addPlayerStateListener(this);
        playerService.addErrorListener(this);
        if (!isCastConnected) {
            refreshPlayerUi();
            loadAlbumArt(false);
        }

        restoreRadioDetails();
        registerRouteCallback();
    }
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Also called from onDestroyView with null. The listener removal throws when there is no
        // service, and the exception is logged.
        AppLogger.logVerbose("PlayerBarFragment", "Player bar disconnected from service.");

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
            // Binds if unbound, registers the local receivers and runs onServiceConnected
            // directly.
            isActionInProgress = false;
            if (playbackListener == null) {
                playbackListener = PlaybackHelper.bindToService(activity, this);
            }
            IntentFilter favoriteFilter = new IntentFilter("action_media_item__favorite_state_changed");
            broadcastManager.registerReceiver(favoriteStateReceiver, favoriteFilter);
            IntentFilter trackFilter = new IntentFilter("action_media_detail_reloaded");
            broadcastManager.registerReceiver(trackReloadReceiver, trackFilter);
            onServiceConnected(null, null);
        } catch (Exception | Error e) {
        }
    }

    @Override
    public void onStart(int requestId) {
        // Request-start callback: loading details clears the state, 200014 shows the loading
        // dialog, and the others are only logged.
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
            AppLogger.logVerbose("PlayerBarFragment", "Loading media details");
            resetPlayerState();
        } else if (requestId == 200201) {
            AppLogger.logVerbose("PlayerBarFragment", "Adding to Favorites");
        } else if (requestId == 200202) {
            AppLogger.logVerbose("PlayerBarFragment", "Removing from favorites");
        } else if (requestId == 200014) {
            showLoadingDialog(R.string.application_dialog_loading_content);
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks a drag as in progress.
        isCastActive = true;
    }

    @Override
    public void onStop() {

        AppLogger.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onStop");
        // Unbinds, unregisters the receivers, collapses the handle and ends the analytics session.
        PlaybackHelper.unbindFromService(playbackListener);
        playbackListener = null;
        broadcastManager.unregisterReceiver(favoriteStateReceiver);
        broadcastManager.unregisterReceiver(trackReloadReceiver);
        try {
            activity.unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
        }
        try {
            if (playStateReceiver != null) {
                activity.unregisterReceiver(playStateReceiver);
                playStateReceiver = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        setExpandHandleVisible(true);
        super.onStop();
        AnalyticsTracker.endSession(activity);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ends the drag and seeks to where it stopped.
        isCastActive = false;
        seekToProgress(seekBar);
    }


    private int queueEndBufferSize;

    boolean isUiReady;
    boolean isScrolling;
    boolean isDragging;

    @SuppressLint("NewApi")
    @Override
    public void onSuccess(int responseType, Map<String, Object> data) {
        try {
            // Hides the activity's progress bar on every answer.
            activity.findViewById(R.id.progressbar).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (responseType == 200015) {
                AppLogger.logVerbose("PlayerBarFragment", "Success loading media details");

                // An empty queue pauses and ignores the details.
                if (playerService != null && getQueuePosition() == 0) {
                    pausePlayback();
                    return;
                }
                try {
                    trackDetails = (MediaTrackDetails) data.get("response_key_media_details");


                    persistRadioState();


                    // The details are attached to the current track when its id matches.
                    if (playerService.getCurrentTrack().details == null && playerService.getCurrentTrack() != null) {

                        if (playerService.getCurrentTrack().getId() == trackDetails.getId()) {
                            playerService.getCurrentTrack().details = trackDetails;
                        }

                    }

                    if (trackDetails != null) {

                        // Missing track images are taken from the details.
                        if (TextUtils.isEmpty(ImageUrlBuilder.getImageUrl(playerService.getCurrentTrack().getImageUrl())) && !TextUtils.isEmpty(ImageUrlBuilder.getImageUrl(trackDetails.getImageUrl()))) {
                            playerService.getCurrentTrack().setImages(trackDetails.getImages());
                        }
                        if (blurLoader != null)
                            blurLoader.setTrackDetails(trackDetails);


                    } else {

                        if (blurLoader != null) {
                            refreshVisibility();
                            blurLoader = null;
                        }

                    }

                    // The views are updated only while attached and while the activity is alive.
                    if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {

                        if (playerService.getPlayMode() == PlayerMode.MUSIC) {
                            updateControlVisibility(trackDetails);
                        }


                        updateCacheState();
                    }

                    playOrLoadQueue();
                } catch (Exception e) {
                    AppLogger.logDebug("PlayerBarFragment:2955", e.toString());

                } catch (Error e) {
                    AppLogger.logDebug("PlayerBarFragment:2955", e.toString());
                }

            } else if (responseType == 200202) {
                BaseIxtaniaResponse removeFavorite = (BaseIxtaniaResponse) data
                        .get("result_key_remove_from_favorite");
                Track track = playerService.getCurrentTrack();
                if (!isRemoving() && activity != null && !activity.isFinishing()) {
                    // Code 1 is success. The count drops by one and the change is broadcast with
                    // the podcast flag true, so FavoriteStateReceiver takes its podcast branch.
                    if (removeFavorite.getCode() == 1) {
                        AppUtils2.makeToast(activity, removeFavorite.getMessage(), Toast.LENGTH_LONG).show();
                        MediaType type = MediaType.TRACK;


                        MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                                getTrackLabel(track), track.getBigImageUrl(), type.toString().toLowerCase(), 0, 0, track.getImages(),
                                track.getAlbumId(), track.sourcesection);
                        mediaItem.setSingleTrack(track.isSingleTrack());
                        if (track.isSingleTrack()) {
                            if (trackDetails != null)
                                AppboyEvents.logFavouritedEvent(getActivity(),
                                        AppboyEvents.favourited, type, trackDetails, track.getTag());
                        } else {
                            if (trackDetails != null)
                                AppboyEvents.logFavouritedEvent(getActivity(),
                                        AppboyEvents.favourited, track.getMediaType() != MediaType.ALBUM && track.getMediaType() != MediaType.PLAYLIST ? track.getMediaType() : type, trackDetails, track.getTag());

                        }
                        if (trackDetails != null) {
                            trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() - 1);
                        }
                        playerService.getCurrentTrack().setFavorite(false);
                        setTrackPlaying(false, playerService.getCurrentTrack());
                        Intent intent = new Intent("action_media_item__favorite_state_changed");
                        Bundle extras = new Bundle();
                        extras.putSerializable("extra_media_item", mediaItem);
                        extras.putBoolean("extra_media_item_favorite_is_favorite", false);
                        extras.putBoolean("extra_media_item_favorite_is_podcast", true);
                        if (trackDetails != null)
                            extras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());

                        intent.putExtras(extras);
                        broadcastManager.sendBroadcast(intent);
                        if (playerService != null) {
                            playerService.updateNotification();
                        }
                    } else {
                        if (track != null && track.getTitle() != null) {
                            AppUtils2.makeToast(
                                    activity,
                                    getResources()
                                            .getString(R.string.favorite_error_removing,
                                                    track.getTitle()), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                // The heart is re-enabled after any answer.
                favoriteButton2.setClickable(true);


            } else if (responseType == 200201) {
                try {
                    BaseIxtaniaResponse addFavorite = (BaseIxtaniaResponse) data
                            .get("result_key_add_to_favorite");
                    Track track = playerService.getCurrentTrack();
                    if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {
                        if (addFavorite.getCode() == 1) {
                            AppUtils2.makeToast(activity, addFavorite.getMessage(), Toast.LENGTH_LONG).show();
                            // radio sub type reported with the event
                            String eRadio = null;

                            // eRadio is derived the same way as in the playlist dialog: mood
                            // radio, era radio or artist radio.
                            if (track.getSource().equals("mood_radio")) {
                                eRadio = "radio_mood";

                            } else if (track.getSource().equals("radio")) {
                                MediaItem mediaItem = (MediaItem) track.getTag();
                                if (mediaItem != null && mediaItem.isEra()) {
                                    eRadio = "radio_era";
                                } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                    eRadio = "radio_artist";
                                }

                            } else if (track.getTag() != null && track.getSource().equals("Recently Played")) {
                                MediaItem mediaItem = (MediaItem) track.getTag();
                                if (mediaItem != null && mediaItem.isEra()) {
                                    eRadio = "radio_era";
                                } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                    eRadio = "radio_artist";
                                }
                            }


                            // Single tracks log PODCAST for content type 110 and TRACK otherwise.
                            // Other tracks map album, artist and playlist tracks to TRACK.
                            if (track.isSingleTrack()) {
                                if (trackDetails != null) {
                                    if (track.getContentTypeId() != null && track.getContentTypeId().equalsIgnoreCase("110")) {
                                        AppboyEvents.logMediaEvent(getActivity(),
                                                AppboyEvents.favourited, MediaType.PODCAST, trackDetails, track.getTag(), eRadio);
                                    } else {
                                        AppboyEvents.logMediaEvent(getActivity(),
                                                AppboyEvents.favourited,
                                                MediaType.TRACK, trackDetails, track.getTag(), eRadio);
                                    }
                                }

                            } else {

                                if (trackDetails != null) {
                                    AppboyEvents.logMediaEvent(getActivity(),
                                            AppboyEvents.favourited,
                                            track.getMediaType() == MediaType.ALBUM || track.getMediaType() == MediaType.ARTIST_OLD || track.getMediaType() == MediaType.PLAYLIST ? MediaType.TRACK : trackDetails.getContentTypeId() != null && trackDetails.getContentTypeId().equalsIgnoreCase("110") ? MediaType.PODCAST : track.getMediaType()
                                            , trackDetails, track.getTag(), eRadio);
                                }
                            }
                            // The count and flags change only when the held details match the
                            // track.
                            if (trackDetails != null && trackDetails.getId() == track.getId()) {
                                MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                                        getTrackLabel(track), track.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase(),
                                        0, 0, track.getImages(), track.getAlbumId(), track.getSource());
                                mediaItem.setSingleTrack(track.isSingleTrack());


                                try {
                                    trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() + 1);
                                    trackDetails.setFavorite(true);
                                    playerService.getCurrentTrack().setFavorite(true);
                                    setTrackPlaying(true, playerService.getCurrentTrack());
                                } catch (Exception e) {
                                    AppLogger.logDebug(this.getClass().getName() + ":3029", e.toString());
                                }
                                Intent intent = new Intent("action_media_item__favorite_state_changed");
                                Bundle extras = new Bundle();
                                extras.putSerializable("extra_media_item", mediaItem);
                                extras.putBoolean("extra_media_item_favorite_is_favorite", true);
                                if (trackDetails != null)
                                    extras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
                                intent.putExtras(extras);
                                broadcastManager.sendBroadcast(intent);
                                if (playerService != null) {
                                    playerService.updateNotification();

                                }
                            }

                            // Podcasts also send a podcast-flagged broadcast without a media item.
                            if (track != null && track.getContentTypeId() != null && track.getContentTypeId().equalsIgnoreCase("110")) {
                                Intent intent = new Intent("action_media_item__favorite_state_changed");
                                Bundle extras = new Bundle();
                                extras.putBoolean("extra_media_item_favorite_is_favorite", true);
                                extras.putBoolean("extra_media_item_favorite_is_podcast", true);
                                intent.putExtras(extras);
                                broadcastManager.sendBroadcast(intent);
                            }
                            // Top artists registers the stored id as ondemandradio; the other
                            // modes register the track id as song.
                            if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                                dataManager.registerDevice(lastPlaybackTime + "", "ondemandradio", "favorite", this);
                            } else {
                                dataManager.registerDevice(track.getId() + "", "song", "favorite", this);
                            }
                        } else {
                            if (track != null && track.getTitle() != null) {
                                AppUtils2.makeToast(activity,
										getResources().getString(R.string.favorite_error_saving,
														track.getTitle()), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                favoriteButton2.setClickable(true);
            } else if (responseType == 200032) {
                try {
                    searchResultIndexer = (DiscoverSearchResultIndexer) data
                            .get("result_key_discover_search_result_indexer");
                    List<MediaItem> mediaItems = (List<MediaItem>) data.get("result_key_media_items");

                    // Marks discovery as used, only once.
                    Set<String> sharedPrefs = AppUtils2.getUsedFeatures();

                    if (!sharedPrefs.contains("discover_used")) {
                        sharedPrefs.add("discover_used");
                        AppUtils2.saveUsedFeatures(sharedPrefs);
                    }

                    // The previous discover is kept as discover2 before the new one is copied to
                    // the service.
                    if (MusicService.playerService != null && MusicService.playerService.discover != null) {
                        MusicService.playerService.discover2 = MusicService.playerService.discover.copy();
                    }

                    if (MusicService.playerService != null)
                        MusicService.playerService.discover = discover.copy();

                    PlayerBarFragment playerBarFragment = ((MainActivity) activity).getPlayerBar();
                    if (playerBarFragment != null) {
                        playerBarFragment.setDiscover(discover);
                        // The results replace the queue in discovery mode.
                        playerBarFragment.replaceQueue(AppUtils2.toTrackList(mediaItems, "discover_player_right"), PlayerMode.DISCOVERY_MUSIC);
                    }

                } catch (Exception e) {
                    AppLogger.logException(e);
                }


            } else if (responseType == 200414) {
                try {
                    ArtistFollow artistFollow = (ArtistFollow) data.get("key_follow");
                    Track track = playerService.getCurrentTrack();
                    if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {


                        // Code 200 is success for a follow.
                        if (artistFollow != null && artistFollow.getCode() == 200) {
                            AppUtils2.makeToast(activity, getResources().getString(R.string.follow_artist_toast_new) + " "
                                            + track.getArtistName(),
                                    Toast.LENGTH_LONG).show();
                            AppboyEvents.logMediaEvent(getActivity(), AppboyEvents.favourited, MediaType.ARTIST_OLD, null, track.getTag(), null);

                            if (trackDetails != null && trackDetails.getId() == track.getId()) {
                                MediaItem artistItem = null;
                                if (track.getMediaType() == MediaType.ARTIST_OLD && track.getTag() != null && track.getTag() instanceof MediaItem) {
                                    artistItem = (MediaItem) track.getTag();
                                }
                                MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                                        getTrackLabel(track), track.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase(),
                                        0, 0, track.getImages(), track.getAlbumId(), track.getSource());
                                try {
                                    trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() + 1);
                                    trackDetails.setFavorite(true);
                                    playerService.getCurrentTrack().setFavorite(true);
                                    setTrackPlaying(true, playerService.getCurrentTrack());
                                } catch (Exception e) {
                                    AppLogger.logDebug(this.getClass().getName() + ":3029", e.toString());
                                }
                                Intent intent = new Intent("action_media_item__favorite_state_changed");
                                Bundle extras = new Bundle();
                                extras.putSerializable("extra_media_item", mediaItem);
                                if (artistItem != null) {
                                    extras.putSerializable("extra_media_item_artist", artistItem);
                                }
                                extras.putBoolean("extra_media_item_favorite_is_favorite", true);
                                if (trackDetails != null)
                                    extras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
                                intent.putExtras(extras);
                                broadcastManager.sendBroadcast(intent);
                                if (artistItem != null) {
                                    HashMap<String, String> extraParams = new HashMap<String, String>();
                                    extraParams.put("artist_name", artistItem.getTitle());
                                    ContentTracker.trackEvent("follow_artist", extraParams);
                                }
                            }
                            if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                                dataManager.registerDevice(lastPlaybackTime + "", "ondemandradio", "favorite", this);
                            } else {
                                dataManager.registerDevice(track.getId() + "", "song", "favorite", this);
                            }
                        } else {
                            if (track != null && track.getTitle() != null) {
                                AppUtils2.makeToast(activity,
										getResources().getString(R.string.follow_error_saving),
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                } catch (Exception e) {

                }
                favoriteButton2.setClickable(true);

            } else if (responseType == 200417) {
                try {
                    ArtistFollow artistFollow = (ArtistFollow) data.get("key_follow");
                    Track track = playerService.getCurrentTrack();

                    if (!isRemoving() && activity != null && !activity.isFinishing()) {
                        // A successful unfollow decrements the count and broadcasts the change,
                        // including the artist item when the track is tagged with one.
                        if (artistFollow != null && artistFollow.getCode() == 200) {
                            AppUtils2.makeToast(activity, getResources().getString(R.string.unfollow_artist_toast_new) + " " + track.getArtistName(),
                                    Toast.LENGTH_LONG).show();
                            MediaType type = track.getMediaType();
                            MediaItem artistItem = null;
                            if (type == MediaType.ARTIST_OLD && track.getTag() != null && track.getTag() instanceof MediaItem) {
                                artistItem = (MediaItem) track.getTag();
                            }
                            MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                                    getTrackLabel(track), track.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase(),
                                    0, 0, track.getImages(), track.getAlbumId(), track.sourcesection);

                            AppboyEvents.logFavouritedEvent(getActivity(), AppboyEvents.favourited,
                                    MediaType.ARTIST_OLD, null, track.getTag());
                            if (trackDetails != null) {
                                trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() - 1);
                            }
                            playerService.getCurrentTrack().setFavorite(false);
                            setTrackPlaying(false, playerService.getCurrentTrack());
                            Intent intent = new Intent("action_media_item__favorite_state_changed");
                            Bundle extras = new Bundle();
                            extras.putSerializable("extra_media_item", mediaItem);
                            if (artistItem != null) {
                                extras.putSerializable("extra_media_item_artist", artistItem);
                            }
                            extras.putBoolean("extra_media_item_favorite_is_favorite", false);
                            if (trackDetails != null)
                                extras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
                            intent.putExtras(extras);
                            broadcastManager.sendBroadcast(intent);

                        } else {
                            if (track != null && track.getTitle() != null) {
                                AppUtils2.makeToast(activity,
										getResources().getString(R.string.follow_error_removing),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                favoriteButton2.setClickable(true);

            } else if (responseType == 200423) {

                try {
                    favoriteButton2.setClickable(true);
                    // user_fav 1 means favorite and any other value means not. Only the current
                    // track is updated.
                    boolean success = (Boolean) data.get("success");
                    long content_id = (Long) data.get("content_id");
                    if (success) {
                        int user_fav = (Integer) data.get("user_fav");
                        boolean setFavorite = false;
                        if (user_fav == 0) {
                            setFavorite = false;
                        } else if (user_fav == 1) {
                            setFavorite = true;
                        }

                        if (playerService.getCurrentTrack().getId() == content_id) {
                            boolean finalSetFavorite = setFavorite;
                            playerService.getCurrentTrack().setFavorite(finalSetFavorite);
                            updateFavoriteIcon();
                            setTrackPlaying(finalSetFavorite, playerService.getCurrentTrack());

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            
            // Queues the lyrics switch-back after any answer.
            runDeferredTask();
            
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public MusicCategoriesResponse getMusicCategoriesResponse() {
        return categoriesResponse;
    }

    public PlayerMode getPlaybackType() {
        // Uses this fragment's service, then the shared service, then falls back to MUSIC.
        if (playerService != null) {
            return playerService.getPlayMode();
        }
        if (MusicService.playerService != null)
            return MusicService.playerService.getPlayMode();

        return PlayerMode.MUSIC;
    }


    private boolean isFullPlayerMenuOpen;

    @Override
    public void onLiveStationDetails(LiveStationDetails liveStationDetails) {
        try{
            // Stores the details. In live mode the title refreshes and the side currently showing
            // gets the new details; null clears the copy.
            this.liveStationDetails = liveStationDetails;
            if(liveStationDetails != null){
                if(getPlaybackType()== PlayerMode.LIVE_STATION_RADIO){
                    if (playerService != null) {
                        updateTitleText();
                        if(isDetailsVisible){
                            try {
                                updateLiveStationInfo(liveStationDetails,true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.liveStationDetails2 = liveStationDetails;
                        }else{
                            this.liveStationDetails2 = liveStationDetails;
                            if (liveStationDetails.getCurrentDetails() != null) {
                                updateLiveStationInfo(liveStationDetails.getCurrentDetails(),false);
                            }
                        }
                    }
                }
            }else{
                this.liveStationDetails2 =null;
            }
        }catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onTrackProgress(Track track, int progressPercentage) {
        // Secondary progress is the buffered percentage.
        if (this.progressSeekBar != null)
            this.progressSeekBar.setSecondaryProgress(progressPercentage);
    }

    public void hideCastButton() {
        // Looks the button up if needed and hides it.
        if (AppUtils2.isCastSupported(activity)) {
            try {
                if (castButtonHolder == null) {
                    View inflatedView = rootView;
                    if (inflatedView != null) {
                        castButtonHolder = inflatedView.findViewById(com.ixtania.myplay.activimd.R.id.media_route_button);
                    }
                }
                getCastButton().setVisibility(View.GONE);

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void seekTo(int position) {
        // A seek while paused also resumes playback.
        playerService.seekTo(position);
        // resume playback when seeking while paused
        if (playerService.getPlaybackState() == PlayerService.PlayerState.PAUSED) {
            playerService.playCurrent();
        }
    }


    public boolean isDrawerContentVisible() {
        try {
            // True when a fragment exists under the drawer tag.
            if (fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag") != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True while the pager shows a page other than the player page (lyrics, queue or moods), so
     * back or the handle first returns to the player page.
     */
    private boolean isCurrentPageType() {
        try {
            return viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 1
                    && !pagerAdapter.isPageOfType(viewPager.getCurrentItem(), PLAYER_PAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Refreshes what depends on the track itself: the favourite state and the album art.
     */
    private void refreshPlayerViews() {
        updateFavoriteIcon();
        loadAlbumArt(false);
    }

    /**
     * Last step of onDestroyView: clears the favourite and action flags and drops whatever the
     * handlers still have pending, so nothing runs against the destroyed views.
     */
    private void resetFavoriteAndTeardown() {
        isFavoriteUpdating = false;
        isActionInProgress = false;
        isLikeRefreshing = false;
        uiHandler.removeCallbacksAndMessages(null);
        adRefreshHandler.removeCallbacksAndMessages(null);
        // adHandler is null after onDestroy.
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Marks whether the full player was opened from a full-media ad; the arguments keep it.
     */
    public void setOpenedFromAd(boolean openedFromAd) {
        // Reuses the existing arguments or creates new ones.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putBoolean("opened_from_ad", openedFromAd);
        setArguments(arguments);
    }

    /**
     * Reads the queue again on the queue page, when there is one.
     */
    public void refreshQueue() {
        // Acts only when a queue page exists.
        if (pagerAdapter != null && pagerAdapter.getExtraFragment() != null) {
            pagerAdapter.getExtraFragment().refreshQueue();
        }
    }

    /**
     * Scrolls the pager to the queue page, when there is one.
     */
    public void showQueue() {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        // Scrolls to the first queue page found.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.isPageOfType(i, QUEUE_PAGE)) {
                viewPager.setCurrentItem(i, true);
                return;
            }
        }
    }

    /**
     * Returns from the queue page to the player page.
     */
    public void closeQueue() {
        if (isQueueOpen()) {
            scrollToCurrentPage(true);
        }
    }

    public boolean isQueueOpen() {
        return viewPager != null && pagerAdapter != null
                && pagerAdapter.isPageOfType(viewPager.getCurrentItem(), QUEUE_PAGE);
    }

    public boolean isMoodPageVisible() {
        try {
            if (viewPager != null && pagerAdapter != null
                    && pagerAdapter.isPageOfType(viewPager.getCurrentItem(), MOOD_PAGE)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the current track's album art into the background image view.
     *
     * @param direct sets the bitmap at once instead of fading it in
     */
    public void loadAlbumArt(boolean direct) {
        // Does nothing with an empty queue.
        if (this.playerService == null || this.playerService.getQueueTracks2() == null || this.playerService.getQueueSize() <= 0) {
            return;
        }
        try {
            Track currentTrack = this.playerService.getCurrentTrack();
            // The loader key comes from getTrackName.
            String imageUrl = getTrackName(currentTrack);
            if (currentTrack.isLocal()) {
                try {
                    // Local tracks load by media handle, and the same handle returns early.
                    if (currentMediaId.equals(currentTrack.getMediaHandle())) return;

                    currentMediaId = currentTrack.getMediaHandle();

                    ImageLoader.getInstance(activity).loadLocalImage(currentTrack.getMediaHandle(), new ImageLoader.ImageLoadCallback2() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (albumArtView2 != null) {

                                if (direct) {
                                    albumArtView2.setImageBitmap(bitmap);
                                } else {
                                    fadeInBitmap(getActivity(), albumArtView2, bitmap);
                                }

                            }
                            // The palette is applied even when the view is gone.
                            applyPaletteColor(bitmap);
                        }

                        @Override
                        public void onFailed(Drawable errorDrawable) {
                            if (albumArtView2 != null) {
                                albumArtView2.setImageResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                            }
                            setDefaultBackground();
                        }
                    }, getContext());
                } catch (OutOfMemoryError e) {
                    // the image is skipped when memory runs out
                }
            } else {

                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    try {
                        // The same key returns early, so the same art isn't loaded twice.
                        if (currentMediaId.equals((imageUrl + ""))) return;

                        currentMediaId = imageUrl;

                        ImageLoader.getInstance(activity).loadBitmap(imageUrl, new ImageLoader.ImageLoadCallback2() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if (albumArtView2 != null) {
                                    if (direct) {
                                        albumArtView2.setImageBitmap(bitmap);
                                    } else {
                                        fadeInBitmap(getActivity(), albumArtView2, bitmap);
                                    }

                                }
                                applyPaletteColor(bitmap);
                            }

                            @Override
                            public void onFailed(Drawable errorDrawable) {
                                if (albumArtView2 != null) {
                                    albumArtView2.setImageResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                                }
                                setDefaultBackground();
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        // the image is skipped when memory runs out
                    }
                } else {
                    // No image URL
                    albumArtView2.setImageResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                    // Without a key, the default tile, default background and default palette are
                    // used.
                    setDefaultBackground();
                    applyDefaultPalette();
                }
            }
        } catch (Exception e) {
            // image loading errors are ignored
        }
    }
    private ImageView contentImageView;

    /**
     * Pages of the full player: an optional lyrics page, the player page and then a queue or mood page.
     */
    class FullPlayerPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The list sets the page order, and getItem returns these same instances.
         */
        private List<Fragment> pages = new ArrayList<Fragment>();
        /**
         * The lyrics page, when present.
         */
        private LyricsFragment placeholderFragment;
        private PlayerPageFragment playerFragment;
        private DiscoveryOptionsFragment discoveryFragment;
        /**
         * The queue page in music mode.
         */
        private QueuePageFragment extraFragment;

        public void destroyExtraFragment() {
            if (extraFragment != null) {
                extraFragment.onDestroy();
                extraFragment = null;
            }
        }

        public QueuePageFragment getExtraFragment() {
            if (extraFragment != null) {
                return extraFragment;
            } else return null;
        }

        private void addPage(Fragment fragment) {
            pages.add(fragment);
        }

        public FullPlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance at that position.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public void resetPages(boolean isShowingLyrics) {
            // The helper pages and the list are cleared first.
            destroyTempFragment();
            removePlaceholderPage(false);
            destroyExtraFragment();
            destroyPlayerFragment();
            pages.clear();

            // Order: optional lyrics, then player, then queue in music mode or mood in discovery
            // mode when discover has no mood.
            if (isShowingLyrics) {
                LyricsFragment lyricsFragment = new LyricsFragment();
                placeholderFragment = lyricsFragment;
                addPage(lyricsFragment);
            }
            PlayerPageFragment playerPageFragment = new PlayerPageFragment();
            playerFragment = playerPageFragment;
            addPage(playerPageFragment);
            if (getPlaybackType() == com.ixtania.myplay.activity.player.PlayerMode.MUSIC) {
                QueuePageFragment queuePageFragment = new QueuePageFragment();
                extraFragment = queuePageFragment;
                addPage(queuePageFragment);
            } else if (getPlaybackType() == com.ixtania.myplay.activity.player.PlayerMode.DISCOVERY_MUSIC) {
                if (discover != null && discover.getMood() == null) {
                    DiscoveryOptionsFragment discoveryOptionsFragment = new DiscoveryOptionsFragment();
                    discoveryFragment = discoveryOptionsFragment;
                    addPage(discoveryOptionsFragment);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Calls onDestroyView on the lyrics, queue and mood pages, then clears the list.
         */
        public void destroyPages() {
            if(pages==null){
                return;
            }
            for (int i = 0; i < pages.size(); i++) {
                Fragment fragment = pages.get(i);
                if (fragment instanceof LyricsFragment) {
                    fragment.onDestroyView();
                } else if (fragment instanceof QueuePageFragment) {
                    fragment.onDestroyView();
                } else if (fragment instanceof DiscoveryOptionsFragment) {
                    fragment.onDestroyView();
                }
            }
            pages.clear();
        }

        public void destroyTempFragment() {
            if (discoveryFragment != null) {
                discoveryFragment.onDestroy();
                discoveryFragment = null;
            }
        }

        public void destroyPlayerFragment() {
            if (playerFragment != null) {
                playerFragment.onDestroy();
                playerFragment = null;
            }
        }

        public PlayerPageFragment getPlayerFragment() {
            if (playerFragment != null) {
                return playerFragment;
            } else return null;
        }

        public LyricsFragment getPlaceholderFragment() {
            try {
                if (pages.get(0) instanceof LyricsFragment) {
                    return (LyricsFragment) pages.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void prependPlaceholderPage(boolean move) {

            if (isPageOfType(0, LYRICS_PAGE)) {
                return;
            }
            // Needs at least one page. With move the visible page stays; for example the player
            // page at 0 becomes 1.
            if (pages.size() > 0) {
                LyricsFragment lyricsFragment = new LyricsFragment();
                placeholderFragment = lyricsFragment;
                pages.add(0, lyricsFragment);
                if (move) {
                    int index = viewPager.getCurrentItem();
                    notifyDataSetChanged();
                    viewPager.setCurrentItem(index + 1, false);
                }
            }
        }

        public void removePlaceholderPage(boolean move) {
            try {
                // With move the index drops by one, for example from 1 to 0.
                if (isPageOfType(0, LYRICS_PAGE)) {
                    if (placeholderFragment != null) {
                        placeholderFragment.onDestroyView();
                        placeholderFragment = null;
                    }
                    pages.remove(0);
                    if (move) {
                        int index = viewPager.getCurrentItem();
                        notifyDataSetChanged();
                        viewPager.setCurrentItem(index - 1, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on each notifyDataSetChanged, so
            // inserting or removing the lyrics page at index 0 shifts all positions.
            return POSITION_NONE;
        }


        @Override
        public void notifyDataSetChanged() {
            // Tabs show when there is more than one page. The left marker shows when lyrics come
            // first, and the right marker when queue or mood comes last.
            if (rootView != null) {
                if (pages.size() > 1) {
                    rootView.findViewById(com.ixtania.myplay.activimd.R.id.tab_layout).setVisibility(View.VISIBLE);
                    if (getPageType(0) == LYRICS_PAGE) {
                        rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewLeft).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewLeft).setVisibility(View.INVISIBLE);
                    }
                    if ((getPageType(getCount() - 1) == MOOD_PAGE) || (getPageType(getCount() - 1) == QUEUE_PAGE)) {
                        rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewRight).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewRight).setVisibility(View.INVISIBLE);
                    }
                } else {
                    rootView.findViewById(com.ixtania.myplay.activimd.R.id.tab_layout).setVisibility(View.GONE);
                    rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewRight).setVisibility(View.INVISIBLE);
                    rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewLeft).setVisibility(View.INVISIBLE);

                }
            }
            super.notifyDataSetChanged();
        }

        public boolean isPageOfType(int position, int type) {
            boolean boolType = false;
            // An out-of-range position or an unknown type gives false.
            try {
                if (type == LYRICS_PAGE) {
                    boolType = (pages.get(position) instanceof LyricsFragment);
                } else if (type == PLAYER_PAGE) {
                    boolType = (pages.get(position) instanceof PlayerPageFragment);
                } else if (type == QUEUE_PAGE) {
                    boolType = (pages.get(position) instanceof QueuePageFragment);
                } else if (type == MOOD_PAGE) {
                    boolType = (pages.get(position) instanceof DiscoveryOptionsFragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return boolType;
        }

        public int getPageType(int position) {
            // Returns -1 for an out-of-range position or an unknown page.
            int index = -1;
            if (pages.size() > position) {
                Fragment fragment = pages.get(position);
                if (fragment instanceof LyricsFragment) {
                    index = LYRICS_PAGE;
                } else if (fragment instanceof PlayerPageFragment) {
                    index = PLAYER_PAGE;
                } else if (fragment instanceof QueuePageFragment) {
                    index = QUEUE_PAGE;
                } else if (fragment instanceof DiscoveryOptionsFragment) {
                    index = MOOD_PAGE;
                }
            }
            return index;
        }

        public int findPlayerPageIndex() {
            // Returns 0 when there is no player page.
            if (pages == null) {
                return 0;
            }
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i) instanceof PlayerPageFragment) {
                    return i;
                }
            }
            return 0;
        }

        public boolean hasMultiplePages() {
            if (pages == null) {
                return false;
            }
            return pages.size() > 1;
        }
    }


    @Override
    public void onTrackCompleted(Track track) {
        if (track == null) {
            return;
        }
        try {
            // onTrackChanged2 runs first, then the mode-specific rotations.
            onTrackChanged2(track);
        } catch (Exception e) {
            AppLogger.logException(e);

        }
        try {
            // Not playing or paused marks the busy flag.
            if (!playerService.isPlayingOrPaused()) {
                isFavoriteUpdating =true;
            }
            resetPlayerState();
            if (playerService.getPlayMode() == com.ixtania.myplay.activity.player.PlayerMode.MUSIC) {
                setExpandHandleVisible(true);
                stopTrackUpdater();
            } else if (playerService.getPlayMode() == com.ixtania.myplay.activity.player.PlayerMode.LIVE_STATION_RADIO) {
                startLiveStationUpdater();
                stopTrackUpdater();
            } else if (playerService.getPlayMode() == com.ixtania.myplay.activity.player.PlayerMode.TOP_ARTISTS_RADIO) {
                startTrackUpdater();
                stopLiveStationUpdater();
            } else {
                stopTrackUpdater();
                stopTrackUpdater();
                stopLiveStationUpdater();
            }
            if ((pagerAdapter != null && pagerAdapter.getExtraFragment() != null)) {
                pagerAdapter.getExtraFragment().onTrackCompleted(track);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Number of media routes currently reported by the media router.
     **/
    private int routeCount;

    /**
     * Keeps routeCount and the cast button in step with added and removed routes, and stores the
     * CastDevice of the selected route.
     */
    private class MediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            AppLogger.logDebug("PlayerBarFragment", "MyMediaRouterCallback onRouteAdded");
            ++FullMusicPlayerFragment.this.routeCount;
            FullMusicPlayerFragment.this.showCastButton();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            AppLogger.logDebug("PlayerBarFragment", "MyMediaRouterCallback onRouteRemoved");
            --FullMusicPlayerFragment.this.routeCount;
            FullMusicPlayerFragment.this.hideCastButton();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            AppLogger.logDebug("PlayerBarFragment", "MyMediaRouterCallback onRouteSelected");
            FullMusicPlayerFragment.this.castDevice = CastDevice.getFromBundle(info.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            AppLogger.logDebug("PlayerBarFragment",
                    "MyMediaRouterCallback onRouteUnselected: info=" + info);
            FullMusicPlayerFragment.this.castDevice = null;
        }
    }

    /**
     * Listens for favorite state changes and updates the player, the cached response and the queue.
     * Holds the fragment through a weak reference.
     */
    private static final class FavoriteStateReceiver extends BroadcastReceiver {
        private final WeakReference<FullMusicPlayerFragment> fragmentRef;

        FavoriteStateReceiver(FullMusicPlayerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void saveFavoriteToCache(Context context, MediaItem mediaItem, boolean favorite) {
            // The cached JSON keeps its content under catalog.content or under response, and
            // user_fav is updated only if present.
            try {
                String data = AudioCacheManager.getCachedResponse(context, mediaItem.getId() + "");
                JSONObject jsonMainNode = new JSONObject(data);
                JSONObject Fjson;
                if (jsonMainNode.has("catalog")) {
                    Fjson = jsonMainNode.getJSONObject("catalog").getJSONObject("content");
                } else {
                    Fjson = jsonMainNode.getJSONObject("response");
                }
                if (Fjson.has("user_fav")) {
                    Fjson.put("user_fav", favorite ? 1 : 0);
                }
                AudioCacheManager.saveCachedResponse(context, mediaItem.getId() + "", null, jsonMainNode.toString(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    MediaItem media = (MediaItem) bundle.getSerializable("extra_media_item");
                    boolean added = bundle.getBoolean("extra_media_item_favorite_is_favorite");
                    boolean isPodcast = bundle.getBoolean("extra_media_item_favorite_is_podcast");
                    int favoritesCount = bundle.getInt("extra_media_item_favorite_count");
                    // The cache is updated before the weak reference is checked, so it is written
                    // even after the fragment is gone.
                    saveFavoriteToCache(context, media, added);

                    FullMusicPlayerFragment root = fragmentRef.get();
                    if (root == null) return;

                    if (isPodcast) {
                        // podcast
                        if (added) {
                            root.favoriteButton2.setSelected(true);
                            root.trackDetails.setFavorite(true);
                            if (root.getPlaybackType() != PlayerMode.MUSIC && !media.isVideo()) {
                                FullMusicPlayerFragment.setPreferredMode(1);
                            }
                            try {
                                if (MusicService.playerService != null) {
                                    MusicService.playerService.getCurrentTrack().setFavorite(true);
                                    if (MusicService.playerService.getCurrentTrack().details != null)
                                        MusicService.playerService.getCurrentTrack().details.setFavorite(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            root.favoriteButton2.setSelected(false);
                            root.trackDetails.setFavorite(false);
                            if (root.getPlaybackType() != PlayerMode.MUSIC && !media.isVideo()) {
                                FullMusicPlayerFragment.setPreferredMode(0);
                            }
                            try {
                                if (MusicService.playerService != null) {
                                    MusicService.playerService.getCurrentTrack().setFavorite(false);
                                    if (MusicService.playerService.getCurrentTrack().details != null)
                                        MusicService.playerService.getCurrentTrack().details.setFavorite(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        root.favoriteButton2.setClickable(true);
                    } else {
                        // Artist items compare against the static id, and other items against the
                        // details id.
                        long lastPlaybackTime = media != null && media.getMediaType() == MediaType.ARTIST_OLD ?
                                FullMusicPlayerFragment.lastPlaybackTime : root.trackDetails.getId();
                        if (root.trackDetails != null && lastPlaybackTime == (media.getId())) {
                            root.getResources();
                            // A count of 0 means the count is derived as plus or minus one, for
                            // example 41 to 42.
                            if (favoritesCount == 0) {
                                if (added) {
                                    favoritesCount = root.trackDetails.getFavoriteCount() + 1;
                                } else {
                                    favoritesCount = root.trackDetails.getFavoriteCount() - 1;
                                }
                            }
                            root.trackDetails.setFavoriteCount(favoritesCount);
                            if (added) {
                                root.favoriteButton2.setSelected(true);
                                root.trackDetails.setFavorite(true);
                                if (root.getPlaybackType() != PlayerMode.MUSIC && !media.isVideo()) {
                                    FullMusicPlayerFragment.setPreferredMode(1);
                                }
                                try {
                                    if (MusicService.playerService != null) {
                                        MusicService.playerService.getCurrentTrack().setFavorite(true);
                                        if (MusicService.playerService.getCurrentTrack().details != null)
                                            MusicService.playerService.getCurrentTrack().details.setFavorite(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                root.favoriteButton2.setSelected(false);
                                root.trackDetails.setFavorite(false);
                                if (root.getPlaybackType() != PlayerMode.MUSIC && !media.isVideo()) {
                                    FullMusicPlayerFragment.setPreferredMode(0);
                                }
                                try {
                                    if (MusicService.playerService != null) {
                                        MusicService.playerService.getCurrentTrack().setFavorite(false);
                                        if (MusicService.playerService.getCurrentTrack().details != null)
                                            MusicService.playerService.getCurrentTrack().details.setFavorite(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            root.favoriteButton2.setClickable(true);
                        }
                        Track track = new Track(media.getId(), media.getTitle(), media.getAlbumName(), media.getArtistName(),
                                media.getImageUrl(), media.getBigImageUrl(), media.getImages(), media.getAlbumId(),
                                media.getSource());


                        PlayQueue queue = root.playerService.getPlaylist();

                        List<Track> playlist = root.getTrackList();
                        // indexOf uses Track.equals, and the matching entry in the service queue
                        // is updated.
                        if (playlist != null && playlist.indexOf(track) != -1) {
                            Track trackItem = queue.getTrack(playlist.indexOf(track));

                            if (added) {
                                trackItem.setFavorite(true);
                                if (trackItem.details != null)
                                    trackItem.details.setFavorite(true);
                            } else {
                                trackItem.setFavorite(false);
                                if (trackItem.details != null)
                                    trackItem.details.setFavorite(false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public class TrackReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            try {
                MediaTrackDetails details = (MediaTrackDetails) i.getSerializableExtra(("response_key_media_details"));
                // Replaces the track in the queue, and swaps the held details when the ids match.
                if (details != null) {
                    //replace the reloaded track in the play queue
                    Track track = new Track(details.getId(), details.getTitle(), details.getAlbumName(), details.getArtistName(), details.getImageUrl(), details.getBigImageUrl(), details.getImages(), details.getAlbumId(), details.source);
                    try {
                        if (MusicService.playerService != null) {
                            MusicService.playerService.getPlaylist().replaceTrack(track);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (FullMusicPlayerFragment.this.trackDetails != null && details.getId() == FullMusicPlayerFragment.this.trackDetails.getId()) {
                        FullMusicPlayerFragment.this.trackDetails = details;
                        updateTitleText();
                    }

                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }
}
