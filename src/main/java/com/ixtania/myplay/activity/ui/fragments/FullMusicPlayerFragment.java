package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.listeners.PlaybackListener;
import com.ixtania.myplay.activity.ui.dialog.DiscoveryTrendDialog;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;

/**
 * Full-screen player screen; the fragment itself serves as the service connection, the seek-bar
 * listener and the player, error and live-station callback target.
 */
public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener, ServiceConnection,
        PlayerService.PlayerCallbacks, ActivityHelper.ConnectionListener, ResponseListener, PlayerActionsFragment.Callback,
        PlayerService.ErrorListener, PlayerService.LiveStationListener, SeekBar.OnSeekBarChangeListener,
        PlaybackListenerHolder.Listener, ActionListenerHolder.Listener, ShareListenerHolder.Listener {

    private View rootView;

    private View contentView;

    private View dolbyDivider;

    private TextView currentTimeText;

    private TextView durationView;

    private ImageView albumArtView;

    ProgressBar loadingBar;

    ProgressBar bufferProgressBar;

    private SeekBar progressSeekBar;

    private String playerTitle;

    private String playerSubtitle;

    private AppCompatImageButton backButton;
    private AppCompatImageButton nextButton;

    private TextView titleText;

    private TextView artistText;

    private TwoStatesButton lyricsButton;

    private ActiveButton equalizerButton;
    private ActiveButton queueButton;
    private ActiveButton moreButton;

    private LinearLayout contentActionsLayout;
    private TwoStatesButton triviaButton;
    /**
     * Page positions named for the lyrics, player, queue and mood pages. They are static and
     * non-final, so an assignment anywhere changes them for every instance.
     */
    public static int LYRICS_PAGE = 0, PLAYER_PAGE = 1, QUEUE_PAGE = 2;
    public static int MOOD_PAGE = 3;

    static {
        TwoStatesActiveButton.State state = TwoStatesActiveButton.State.ACTIVE;
        int shiftedValue = 2 >> 4;
    }

    private LinearLayout adContainer;

    private GlymphTextView favoriteButton;
    private GlymphTextView favoriteButton2;


    private GlymphTextView loopButton;
    private GlymphTextView nextButtonView;
    private GlymphTextView gymModeTextView;

    private RelativeLayout coverLayout;
    private RelativeLayout artLayout;

    private ViewPager viewPager;
    private TextView statusText;
    private FullPlayerPagerAdapter pagerAdapter;
    private ImageView albumArtView3;
    private ImageView albumArtView2;
    private RememberChoiceAlertDialog menuController;
    private Bitmap bitmap;
    private PlayerStateReceiver playerStateReceiver;
    private TrackReloadReceiver trackReloadReceiver;
    private PlayStateReceiver playStateReceiver;

    private ActiveButton actionButton;
    private RelativeLayout contentLayout;
    private LinearLayout controlsContainer;
    private RelativeLayout playerBarLayout;
    private ViewGroup containerView;

    /**
     * These statics are shared by every instance and outlive a single fragment, so a recreated
     * player sees the values left by the previous one.
     */
    public static boolean isActive;
    public static boolean isPlayerOpen;
    private static boolean isPlayerRestored;
    private static int lastPlayedPosition;
    static int playerOpenCount;
    private static long lastAdRefreshTime;
    private static long lastTrackChangeTime;
    private static long lastSeekTime;

    private int bottomBarHeight;
    boolean isPlayerLoaded;
    private DiscoverSearchResultIndexer searchResultIndexer;
    private MusicCategoriesResponse musicCategories;
    private PlayerInfoFragment playerInfoFragment;
    PlayerActionsFragment playerActionsFragment;

    private boolean isQueueButtonClicked = false;
    private boolean isPaused = false;
    private androidx.fragment.app.g_2 fragmentManager;

    private d.m.a.a_2 broadcastManager;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so its
     * runnables run on that thread.
     */
    Handler uiHandler = new Handler();

    private static long lastPlaybackTime;
    private FragmentActivity activity;
    private AppPreferences preferences;

    private Discover discover;

    private ActivityHelper appConfig;

    DiscoveryTrendDialog menuHelper;

    LiveStationDetails liveStationDetails;
    LiveStationDetails currentStationDetails;
    String pendingAction;
    boolean isLoading;
    int currentPage;
    boolean isRadioMode;
    private boolean isSeekBarTouched;

    private PlaybackListener playbackListener = null;

    public PlayerService playerService = null;
    private DataManager dataManager;

    private MediaTrackDetails trackDetails = null;

    private String analyticsScreenName = null;

    public Track pendingTrack = null;
    int queueStartIndex = 0;
    private String searchAction = "No search action selected";
    public boolean viewCreated = false;
    boolean initialized = false;
    /**
     * Hides the ad slot, then schedules the next ad reload on adHandler.
     */
    Runnable adRefreshRunnable = new Runnable() {

        @Override
        public void run() {

            if (adContainer2 != null) {
                try {
                    if (rootView != null) {
                        // The ad container's parent and grandparent are both cast to
                        // RelativeLayout. A parent of another type, or a missing grandparent, ends
                        // in the catch and is only logged.
                        RelativeLayout temp = (RelativeLayout) adContainer2.getParent();
                        ((RelativeLayout) temp).setVisibility(View.INVISIBLE);

                    }
                    RelativeLayout temp2 = (RelativeLayout) (adContainer2.getParent().getParent());
                    ((RelativeLayout) temp2).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }

            // A detached fragment has no activity, so no further reload is scheduled and the cycle
            // stops here.
            if (getActivity() != null) {
                int adRefreshInterval = AppUtils2.getAdRefreshInterval(getActivity());
                AppUtils.logMessage("adRefreshInterval ::::::: " + adRefreshInterval);
                // Clearing any pending task first keeps only one reload queued, however often this
                // runs.
                adHandler.removeCallbacks(adRefreshTask);
                // The interval is in seconds and is converted to milliseconds; for example, 30
                // gives a delay of 30000 ms.
                adHandler.postDelayed(adRefreshTask, adRefreshInterval * 1000);


            }
        }
    };
    /**
     * Stays -1 until an index is recorded.
     */
    int lastPlayedIndex = -1;
    /**
     * adRefreshTask is posted and removed only through adHandler, so removeCallbacks on any other
     * handler would not cancel it.
     */
    Handler adRefreshHandler = new Handler();
    Handler adHandler = new Handler();

    /**
     * Reloads the ad only while the fragment is visible, so a hidden player makes no ad request.
     * Any exception is dropped without logging.
     */
    Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {

                if (isVisible())
                    setupAdView(true);

            } catch (Exception e) {
            }
        }

    };

    boolean isFavoriteUpdating = false;
    boolean isActionInProgress;
    boolean handleExpanded;
    boolean isCastActive;
    boolean isRepeatRefreshing;
    boolean isDetailsLoaded;
    boolean isLikeRefreshing;
    boolean isDownloadRefreshing;
    boolean areControlsVisible;
    boolean isFavoriteAllowed;
    private View.OnClickListener clickListener;
    private MediaItemOptionListener addToQueueListener;
    private MediaItemOptionListener relatedVideosListener;
    private boolean isTransitioning;
    long listeningStartTime;
    String playSource;
    private int selectedPosition;
    Runnable flipRunnable;
    private int seekPosition;
    PlayerMode playerMode;
    private Runnable deferredRunnable;
    private boolean isFullPlayerVisible;
    Runnable progressRunnable;
    boolean isLyricsShown;
    boolean isTriviaShown;
    Runnable hideControlsRunnable;
    Runnable updateRunnable;

    private static BitmapDrawable backgroundDrawable;

    private RelativeLayout adContainer2;
    private long lastListeningSaveTime;
    CustomCacheStateProgressBar cacheProgressBar;
    private HeadsetPlugReceiver headsetReceiver;
    private Object castDevice;
    private Object mediaRouter;
    private Object castSession;
    private Object castContext;
    private Object remoteMediaClient;


    /**
     * Reacts only to headset plug changes. Only an unplug updates the play/pause icon and shows a
     * toast; a plug is just logged.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG is sticky, so registering redelivers the last state at once.
                // Skipping that initial delivery keeps a toast from appearing on every
                // registration.
                if (!this.isInitialStickyBroadcast()) {
                    // 0 means unplugged and 1 plugged. A missing extra falls back to -1, which
                    // matches no case and is ignored.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                            // A failure while updating the icon or showing the toast is logged so
                            // the broadcast does not crash the app.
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
                    }
                }
            }
        }
    }

    /**
     * Refreshes the play/pause icon when the play-state-changed action arrives; broadcasts with
     * any other action are ignored.
     */
    class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed"))
                updatePlayPauseIcon();
        }
    }


    public static boolean playbackErrorShown = false;

}
