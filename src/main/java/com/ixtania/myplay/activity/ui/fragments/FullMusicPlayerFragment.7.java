package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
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
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;

public class FullMusicPlayerFragment extends BaseNotifyFragment
        implements
        View.OnClickListener,
        ServiceConnection,
        PlayerService.PlayerCallbacks,
        ActivityHelper.ConnectionListener,
        ResponseListener,
        QueueAdapter.QueueListener,
        PlayerService.ErrorListener,
        PlayerService.LiveStationListener,
        SeekBar.OnSeekBarChangeListener,
        PlaybackListenerHolder.PlaybackListener,
        ActionListenerHolder.ActionListener,
        ShareListenerHolder.ShareListener {

    /**
     * Compared against pagerAdapter page types. These are mutable statics shared by all instances
     * and start at 0 until assigned.
     */
    public static int LYRICS_PAGE;
    public static int PLAYER_PAGE;
    public static int QUEUE_PAGE;
    public static int MOOD_PAGE;

    private boolean isPaused = false;
    public static boolean isActive;
    Handler uiHandler = new Handler();

    private static BitmapDrawable backgroundDrawable;

    private DataManager dataManager;

    LiveStationDetails liveStationDetails2;

    ProgressBar loadingBar;
    ProgressBar bufferProgressBar;
    int bottomBarHeight;

    public PlayerService playerService = null;

    private MediaTrackDetails trackDetails = null;

    LiveStationDetails liveStationDetails;
    private String liveRadioTitle;
    private String topArtistName;
    private ActivityHelper appConfig;
    private AppPreferences preferences;
    private FragmentActivity activity;

    private String analyticsScreenName = null;

    /*--------------------------------------
     * Player Views
     *--------------------------------------*/
    private SeekBar progressSeekBar;
    private boolean isSeeking;

    private TextView titleText;
    private TextView artistText;
    private GlymphTextView nextButtonView;
    private GlymphTextView favoriteButton;
    private View rootView;

    private GlymphTextView loopButton;
    private LinearLayout contentActionsLayout;
    private TextView durationView;

    private RememberChoiceAlertDialog menuController;

    int lastPlayedIndex = -1;

    private AppCompatImageButton backButton;

    private AppCompatImageButton nextButton;
    private ViewPager viewPager;
    private FullPlayerPagerAdapter pagerAdapter;
    private ImageView albumArtView2;
    private ImageView albumArtView3;
    private int slideDistance;
    private ViewGroup contentContainer;
    private View contentView;

    boolean isFavoriteUpdating = false;

    boolean isActionInProgress;
    private Object mediaRouteSelector;

    /**
     * The field is typed Object, so it must hold a MediaRouteSelector or this cast throws.
     */
    private MediaRouteSelector getMediaRouteSelector() {
        return ((MediaRouteSelector) mediaRouteSelector);
    }

    private Object mediaRouterCallback;

    /**
     * The field must hold a MediaRouter.Callback or this cast throws.
     */
    private MediaRouter.Callback getRouterCallback() {
        return ((MediaRouter.Callback) mediaRouterCallback);
    }

    boolean handleExpanded;
    boolean isCastActive;

    boolean isPlayerReady;

    /**
     * Static, so the pending-track state outlives any single fragment instance.
     */
    private static long pendingTrackId = 0;
    private static long pendingTrackStartMillis = 0;
    private static long lastSeekTime = 0;

    /**
     * Threshold in milliseconds used when deciding whether a seek counts as a played track.
     */
    private static final int TOTAL_DURATION_TIME = 120000; // 2 minutes

    private boolean isTransitioning ;

    private Runnable deferredRunnable;

    /**
     * Refreshes the play/pause icon and shows a toast when the headset is unplugged.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG is a sticky broadcast, so registering replays the last state at
            // once. Skipping the initial sticky delivery avoids a toast on registration.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && !isInitialStickyBroadcast()) {
                // 0 means unplugged and 1 means plugged; a missing extra reads as -1 and matches
                // neither case.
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
                }
            }
        }
    }

    /**
     * Refreshes the play/pause icon on the app's play-state-changed broadcast; other actions are
     * ignored.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                updatePlayPauseIcon();
            }
        }
    }


  /**
   * The pending id, start time and last seek time are static, so they are shared by every instance
   * of this fragment.
   */
  private void resetTrackState(Track track){
      trackDetails = null;
      liveStationDetails = null;
      // Set to true for every new track.
      isFavoriteUpdating = true;
      pendingTrackId = track.getId();
      pendingTrackStartMillis = System.currentTimeMillis();
      lastSeekTime = 0;
  }

  private void updateControlButtons(){
      if (getPlaybackType() == PlayerMode.MUSIC) {
          if (playerService.isActive()){
              nextButtonView.setTextColor(activity.getResources().getColor(R.color.white));
          }else {
              nextButtonView.setTextColor(activity.getResources().getColor(R.color.player_gray_icon_color));
          }

          // The repeat state is read from the service on each comparison; single-song repeat is
          // checked first.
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
        // Both the attached activity and the cached one must be present before any view is
        // touched.
        if(getActivity() == null || activity == null) {
            return;
        }
        PlayerMode mode = getPlaybackType();
        Track currentTrack = playerService.getCurrentTrack();

        updateExplicitBadge(currentTrack);

        // updateExplicitBadge is called before this check, so it also receives a null track.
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
          // With station details, the station name becomes the title and the artist line joins the
          // radio title and track title. For example, "Hits" and "Song" give "Hits - Song".
          if (liveStationDetails != null) {
              artist = liveRadioTitle + " - " + title;
              title = liveStationDetails.getName();
          }
      } else if (mode == PlayerMode.TOP_ARTISTS_RADIO) {
          title = topArtistName;
          artist = currentTrack.getTopArtistName();
          // Falls back to the plain artist name when the top-artist name is empty.
          if (TextUtils.isEmpty(artist))
              artist = currentTrack.getArtistName();
      } else if (mode == PlayerMode.DISCOVERY_MUSIC) {
          title = currentTrack.getTitle();
          artist = currentTrack.getArtistName();
      }

      AppUtils.logInfo("updateTitleText", "updateTitleText Called::::"+title);
        // An empty title clears the artist line too, even if an artist is known.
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
        // Only top-artist radio with loaded details is stored as JSON; any other state overwrites
        // the stored value with an empty string.
        if (trackDetails != null && getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
            Gson gson = GsonProvider.getInstance().createGson(GsonProvider.gsonConfig);
            preferences.saveTopArtistRadioJson(gson.toJson(trackDetails));
        } else {
            preferences.saveTopArtistRadioJson("");
        }
    }

    private void onTrackChanged2(Track currentTrack) {
        HomeActivity instance = HomeActivity.instance;
        if (instance != null) {
            instance.refreshMiniPlayerBar();
        }
        // Clears the previous track's details and stamps the new pending track before any view is
        // refreshed. A null track throws here.
        resetTrackState(currentTrack);
        updateComponentsVisibility();
        refreshPlayerViews();
        updatePlayPauseIcon();
        updateProgressBars();
        updateTitleText();
        updateCacheState();
        updatePlayerButtons(false);
        // Recorded after the views are updated, from the mode current at this point.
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

  PlayerMode  currentMode ;

    private void seekToProgress(SeekBar seekBar) {
        // While isPausedByUser is set, the seek is dropped so playback position stays where it is.
        if (playerService != null && playerService.isPausedByUser()) {
            return;
        }
        AppUtils.logVerbose("PlayerBarFragment", "Seek bar Alpha:" + progressSeekBar.getAlpha());
        // Seeking is ignored unless the seek bar is fully opaque, so a faded bar does not move
        // playback.
        if (progressSeekBar.getAlpha() != 1.0) return;
        try {
            if (playerService != null && playerService.isPlayingOrPaused()) {
                // Treats the seek bar progress as a percentage of the track. Dividing before
                // multiplying drops up to 99 ms. For example, a 215,000 ms track at progress 40
                // gives 2,150 * 40 = 86,000 ms.
                int progress = playerService.getDuration() / 100 * seekBar.getProgress();
                playerService.seekTo(progress);

                durationView.setText(AppUtils2.formatDuration(playerService.getDuration() / 1000));
                // A seek target of at least 120,000 ms counts as a played track and is reported to
                // the service.
                if (progress >= TOTAL_DURATION_TIME) {
                    playerService.reportPlayedTrack();
                }
            }
        } catch (Exception e) {

        }
    }

    private void onPlaybackStateChanged(Track except) {
        // A null track leaves every view unchanged.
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

        updatePlayerLayout(false);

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
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new FullPlayerPagerAdapter(getChildFragmentManager());
        pagerAdapter.resetPages(false);
        viewPager.setAdapter(pagerAdapter);


        // The flag is consumed once. After 500 ms the pager animates to its last page, unless
        // playback is paused by the user by then.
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
        contentView = rootView.findViewById(R.id.ivBottomShadow);
        // Vertical space between the artwork and the bottom bar. The page-scroll translations are
        // scaled by this value.
        slideDistance = (screenHeight - height - AppUtils2.getBottomBarHeight(getActivity()));

        contentContainer = rootView.findViewById(R.id.main_player_bar);
        contentContainer.getLayoutParams().height = AppUtils2.getBottomBarHeight(getActivity());
        llContrl.getLayoutParams().height = AppUtils2.getBottomBarHeight(getActivity());

        final RelativeLayout progressBarLayout = rootView.findViewById(R.id.main_player_bar);

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the pager cannot be swiped while
                // isPausedByUser is set.
                if (playerService != null && playerService.isPausedByUser()) {
                     AppUtils2.makeToast(getContext(), getContext().getString(R.string.txt_playing_advertisement), 0).show();
                     return true;
                }
                return false;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("Demo", "onPageScrollStateChanged :: state " + state);

                // Page-specific work runs only once scrolling settles, not on every drag frame.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    try {
                        int position = viewPager.getCurrentItem();
                        if (pagerAdapter.getPageType(position) == QUEUE_PAGE) {
                            updateBottomControls(false);
                            ((QueueFragment) pagerAdapter.getPage(position)).refreshQueue();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SwipeToPlayerQueue.toString(), "", 0);
                        }else if(pagerAdapter.getPageType(position) == LYRICS_PAGE){
                            disableLyricsAutoRotate();
                            updateBottomControls(false);
                            ContentTracker.trackContent("dynamic_lyrics", null);
                            pauseLyricsScroll();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SwipeToDynamicLyrics.toString(), "", 0);
                        }else if(pagerAdapter.getPageType(position) == MOOD_PAGE) {
                            updateBottomControls(false);
                            ((DiscoveryOptionsFragment) pagerAdapter.getPage(position)).refresh();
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

                // Vertical offset proportional to how far the pager has scrolled. With screen
                // height 1920, artwork 1080 and bottom bar 200, slideDistance is 640, so position
                // 1 at offset 0.5 gives 960.
                int value = (int) ((position + positionOffset) * slideDistance);
                // Falls from 1 to 0 as the drag to the next page progresses; the fades below use
                // it.
                float transval = 1-Math.abs(positionOffset);

                if(positionOffset > 0){
                    if(pagerAdapter.isPageOfType(position, LYRICS_PAGE)){
                        albumArtView3.setAlpha((float) (transval*1.5));
                        contentView.setAlpha((float) (transval*1.5));
                        AppUtils.logInfo("onPageScrolled", "ViewPager onPageScrolled: 1" );
                        updateHeaderAlpha(1-transval);
                    }else if(pagerAdapter.isPageOfType(position, PLAYER_PAGE)){
                        if (pagerAdapter.isPageOfType(position + 1, MOOD_PAGE)) {
                            progressBarLayout.setAlpha(transval);
                            llContrl.setAlpha(transval);
                        }
                        albumArtView3.setAlpha((float) ((1-transval)*1.5));
                        contentView.setAlpha((float) ((1-transval)*1.5));
                        AppUtils.logInfo("onPageScrolled", "ViewPager onPageScrolled: 2" );
                        updateHeaderAlpha(transval);
                    }
                    Log.i("Demo", "onPageScrolled:: position " + position + " :: positionOffset:" + positionOffset + " :: transValue:" + transval);
                }

                if (pagerAdapter.isPageOfType(position, PLAYER_PAGE)) {
                     // Settled on the player page: hide the dark overlays, show the header fully
                     // and close any open queue analytics source.
                     if (positionOffset == 0.0) {
                        if(!hasPendingUpdate){
                            value = -value;
                            albumArtView3.setAlpha(0);
                            contentView.setAlpha(0);
                            AppUtils.logInfo("onPageScrolled", "ViewPager onPageScrolled: 3 :: CurrentPOs:"+viewPager.getCurrentItem());
                            updateHeaderAlpha(1);
                        }
                       if(!TextUtils.isEmpty(analyticsScreenName)){
                           AnalyticsTracker2.endSource(analyticsScreenName);
                           analyticsScreenName = null;
                       }
                    } else if (positionOffset > 0.0) {
                        // This simplifies to (positionOffset - 1) * slideDistance. With
                        // slideDistance 640 and offset 0.25 it gives about -480, so the controls
                        // slide in from above as the next page arrives.
                        value = value - slideDistance * position - slideDistance;
                    }
                } else if (!pagerAdapter.isPageOfType(position, QUEUE_PAGE) && !pagerAdapter.isPageOfType(position, MOOD_PAGE)) {
                    value = -value;
                } else if (positionOffset == 0) {
                    value = 0;
                    if(pagerAdapter.isPageOfType(position, QUEUE_PAGE) && TextUtils.isEmpty(analyticsScreenName)){
                        analyticsScreenName = "player_queue";
                        AnalyticsTracker2.startSource(analyticsScreenName);
                    }
                }

                AppUtils.logMessage("FullPlayer Source :::::::: "+analyticsScreenName);
                Log.i("Demo", "onPageScrolled:: position " + position + " :: positionOffset:" + positionOffset + " :: value:" + value);
                // The content container moves half as far as the control row. Integer division
                // truncates toward zero.
                int halfValue = value != 0 ? value / 2 : value;
                // Translations are applied only mid-drag; at offset 0 the last applied translation
                // stays in place.
                if (positionOffset > 0) {
                    llContrl.setTranslationY(value);

                    contentContainer.setTranslationY(halfValue);

                    if (pagerAdapter.getPageType(position) == PLAYER_PAGE && pagerAdapter.getPageType(position + 1) == MOOD_PAGE) {
                        // Zero means not yet read; the dimension is resolved in pixels once and
                        // cached.
                        if (bottomBarHeight == 0) {
                            bottomBarHeight = (int) activity.getResources().getDimension(R.dimen.main_player_bar_height);
                        }

                        // This works out to bottomBarHeight * positionOffset. With a 168 px bar at
                        // offset 0.5, the actions layout moves down 84 px.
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

        scrollToCurrentPage(false);
        updateBottomControls(false);
        loadBackgroundImage();

        // Runs deferredRunnable 6 seconds after the pager is set up.
        uiHandler.postDelayed(deferredRunnable,6000);

    }


    /**
     * A null view is ignored.
     */
    private void setViewAlpha(View view,float aplpha){
        if(view!=null){
            view.setAlpha(aplpha);
        }
    }

    boolean hasPendingUpdate;

}
