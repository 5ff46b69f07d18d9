package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.MenuController;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.SessionHelper;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullMusicPlayerFragment
                              extends BaseNotifyFragment
                              implements  ActionListenerHolder.ActionListener,
                                          PlayerService.PlayerCallbacks,
                                          QueueAdapter.QueueListener,
                                          SeekBar.OnSeekBarChangeListener,
                                          ServiceConnection,
                                          PlaybackListenerHolder.PlaybackListener,
                                          View.OnClickListener,
                                          ActivityHelper.ConnectionListener,
                                          ShareListenerHolder.ShareListener,
                                          PlayerService.ErrorListener,
                                          PlayerService.LiveStationListener,
                                          ResponseListener
{
    public static boolean isActive = false;
    public static int PLAYER_PAGE;
    private static long lastInfoBarUpdateTime;

    private boolean isPaused = false;

    private HeadsetPlugReceiver headsetReceiver;
    private View rootView, contentView;

    private TextView titleText, subtitleText;

    private MenuController menuController;

    private DataManager dataManager;
    private AppPreferences preferences;
    private RelativeLayout cacheContainer, playerBarLayout;
    private ViewGroup contentContainer;

    private FragmentManager fragmentManager;
    private FragmentActivity activity;

    private int slideDistance;

    private ImageView artistImageView;

    String currentSongId;

    public PlayerService playerService = null;
    private MediaTrackDetails trackDetails = null;
    boolean isReceiversRegistered = false;
    ProgressBar loadingBar, bufferProgressBar;
    int lastPlayedIndex = -1;

    Handler adRefreshHandler = new Handler();
    Handler adHandler = new Handler();
    Handler uiHandler = new Handler();

    private Runnable runnable;
    private ViewPager viewPager;
    private FullPlayerPagerAdapter pagerAdapter;

    private long lastPlaybackTime;
    private boolean isViewReady;
    boolean handleExpanded;
    boolean isLikeRefreshing;
    boolean isDetailsVisible;
    boolean hasPendingUpdate;
    boolean isDetailsLoaded;
    QueueAdapter gymModeFragment;
    long gymModeStartTime;
    boolean isAutoOpenedPopupWindow;
    boolean hasPendingUpdateFlag;

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset-plug broadcast is sticky, so registering this receiver immediately
                // redelivers the last plug state. Returning here keeps that replay from showing a
                // false "Headset unplugged" toast.
                if (isInitialStickyBroadcast()) {
                    // Do not handle any sticky broadcasts.
                    return;
                }

                // The state extra is 0 when unplugged and 1 when plugged. The -1 fallback for a
                // missing extra falls into the default case, which does nothing.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                        try {
                            updatePlayPauseIcon();
                            Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT)
                                    .show();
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

    private void updatePlayedInfoBar() {
        try {
            // The plays label is resolved once and kept in currentSongId. Later calls reuse it
            // instead of reading the resource again.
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

            // An index of -1 means there is no current item, so the title row is shown and the
            // favorite row stays hidden.
            if (currentIndex != -1) {
                // Counters are written only while the title row is visible, and that branch hides
                // it. The next call with a valid index therefore takes the else branch and shows
                // the title again, so successive calls alternate between the two states.
                if (rlExpandHandleTitle.getVisibility() == View.VISIBLE) {
                    if (trackDetails != null) {
                        rlExpandHandleTitle.setVisibility(View.INVISIBLE);
                        rlExpandHandleFavorite.setVisibility(View.INVISIBLE);

                        // Refresh the counters only for live radio or when the details changed.
                        if (getPlaybackType() == PlayerMode.LIVE_STATION_RADIO || lastPlaybackTime != trackDetails.getId()) {
                            // This holds the details id, not a time. It keeps the same details
                            // from being rendered twice, but live station radio re-renders on
                            // every pass.
                            lastPlaybackTime = trackDetails.getId();

                            String totalPlayed = "" + trackDetails.getNumOfPlays();
                            String totalFavorites = "" + trackDetails.getNumOfFav();

                            TextView playedTextView = (TextView) rootView.findViewById(
                                    R.id.main_player_content_info_bar_text_played);
                            TextView playedTextView1 = (TextView) rootView.findViewById(
                                    R.id.main_player_content_info_bar_text_played1);
                            TextView favTextView =
                                    (TextView) rootView.findViewById(R.id.main_player_content_info_bar_text_favorite);

                            AppUtils.logInfo("value", "totalPlayed value:" + totalPlayed);
                            // Counts of four or more characters (1000 and up, e.g. "1234") are
                            // shortened with formatCount. Shorter counts are shown as they are.
                            if (totalFavorites.length() > 3) {
                                totalFavorites = AppUtils2.formatCount(totalFavorites, 0);
                            }
                            if (totalPlayed.length() > 3) {
                                totalPlayed = AppUtils2.formatCount(totalPlayed, 0);
                                AppUtils.logInfo("value", "totalPlayed value new:" + totalPlayed);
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

    private void scrollToCurrentPage(boolean animate) {
        // Does nothing until the adapter exists.
        if (pagerAdapter == null) {
            return;
        }
        final int targetPage = pagerAdapter.getPlayerPageIndex();
        viewPager.setCurrentItem(targetPage, animate);
    }

    /**
     * Without force, the method returns early when the target state already appears applied. On
     * the player page that is an artist image alpha of 0; elsewhere it is a fully transparent
     * contentContainer.
     */
    private void updateBottomControls(boolean force) {
        try {
            ViewGroup rl3Dot = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
            if (pagerAdapter.isPlayerPage(viewPager.getCurrentItem(), PLAYER_PAGE)){
                if (force || artistImageView.getAlpha() != 0.0f) {
                    // The content moves up half as far as the 3-dot row. For example, a
                    // slideDistance of 200 gives -100 and -200; because of integer division, 201
                    // also gives -100.
                    contentContainer.setTranslationY(-(slideDistance / 2));
                    rl3Dot.setTranslationY(-slideDistance);
                    artistImageView.setAlpha(0.0f);
                    contentView.setAlpha(0.0f);

                    AppUtils.logInfo("onPageScrolled", "ViewPager onPageScrolled: 4");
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
                AppUtils.logInfo("onPageScrolled", "ViewPager onPageScrolled: 5");
                updateHeaderAlpha(0.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both gradients run between backColor and fully transparent. The top shadow fades out
     * downward and the bottom shadow fades in toward the bottom edge.
     */
    private void applyShadowGradient(int backColor) {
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
            // setBackground exists only from API 16. ICE_CREAM_SANDWICH_MR1 is API 15, so older
            // devices use the deprecated setBackgroundDrawable.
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
     * Clears the detail flags so the next track's details load from scratch.
     */
    private void resetPlayerState() {
        removeActionButtonFragment(false);
        hasPendingUpdate = false;
        isDetailsLoaded = false;
        isDetailsVisible = false;
        isLikeRefreshing = false;
    }

    Runnable pendingRunnable;

    /**
     * Debounces refreshes: repeated calls within 500 ms collapse into one run, 500 ms after the
     * last call.
     */
    private void rescheduleRefresh() {
        uiHandler.removeCallbacks(pendingRunnable);
        uiHandler.postDelayed(pendingRunnable, 500);
    }

    private void showAddToPlaylistDialog() {
        try {
            // Logged-out users get a login request instead of the playlist dialog.
            if (dataManager.isUserLoggedIn()) {
                // Show the dialog for adding the current track to a playlist.
                List<Track> trackList = new ArrayList<>();
                trackList.add(playerService.getCurrentPlayingTrack());
                PlaylistDialog playlistDialog = PlaylistDialog
                        .newInstance(trackList, false, ScreenSource.FullPlayer.toString());

                // Maps the track's source to a screen source for the dialog. Anything unmatched,
                // including a radio item that is neither era nor artist, falls back to
                // "full_player".
                String trackSource = null;
                Track currentTrack = playerService.getCurrentPlayingTrack();
                if (currentTrack != null) {
                    if (currentTrack.getSource().equals("mood_radio")) {
                        trackSource = "radio_mood";
                    }
                    // Radio
                    else if (currentTrack.getSource().equals("radio")) {
                        MediaItem mediaItem = (MediaItem) currentTrack.getTag();
                        if (mediaItem != null && mediaItem.isEraItem()) {
                            trackSource = "radio_era";
                        } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                            trackSource = "radio_artist";
                        }
                    } else if (currentTrack.getTag() != null
                            && currentTrack.getSource().equals("Recently Played")) {
                        MediaItem mediaItem = (MediaItem) currentTrack.getTag();
                        if (mediaItem != null && mediaItem.isEraItem()) {
                            trackSource = "radio_era";
                        } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                            trackSource = "radio_artist";
                        }
                    }

                }

                if (TextUtils.isEmpty(trackSource)) {
                    trackSource = "full_player";
                }

                // Adds the resolved source to the dialog's existing arguments before it is shown.
                Bundle bundle = playlistDialog.getArguments();
                bundle.putString("extra_screen_source", trackSource);
                playlistDialog.setArguments(bundle);

                // Done and dismiss both clear the dialog-open flag. A failure leaves it set.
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
                setDialogOpen(true);
            } else {
                ((MainActivity) activity).requestLogin(new MainActivity.ErrorCallback() {

                });
            }

        } catch (Exception e){
            AppUtils.logException(e);
        }
    }

    private void checkCastAvailability() {
        // When cast is not supported, the button's current visibility is left unchanged.
        if(AppUtils2.isCastSupported(activity)) {
            try {
                // The cast button is shown only when no ad is playing, cast is not disabled in
                // preferences, a route is available and cast is enabled. Every other combination
                // hides it.
                if (!playerService.isAdPlaying()&&!preferences.isCastDisabled()) {
                    if (!getMediaRouter().isRouteAvailable(getMediaRouteSelector(), 3)) {
                        hideCastButton();
                    } else {
                        if (AppUtils2.isCastEnabled(getActivity())) {
                            showCastButton();
                        } else {
                            hideCastButton();
                        }
                    }
                }else{
                    hideCastButton();
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }


    private void onSlideOffset(boolean isExpanded, float slideOffset) {
        AppUtils.logInfo("slideOffset", "slideOffset:" +slideOffset);
        // The handle is hidden only mid-slide. A fully open (1.0) or fully closed (0.0) panel
        // leaves it as it is.
        if (slideOffset != 1.0 && slideOffset != 0.0) {
            if (handleExpanded) {
                setExpandHandleVisible(false);
            }
        }
    }


    Runnable showPlayerBarRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // This runs after a delay, so visibility is checked at run time. Any exception is
                // ignored.
                if (FullMusicPlayerFragment.this.isVisible()) showPlayerBar(true);
            } catch (Exception e) {
            }
        }
    };

    private void refreshAds() {
        AppUtils.logMessage("adRefreshInterval ::::::: 0");
        try {
            // Drops any queued refresh on adHandler before posting one to run immediately, so at
            // most one is pending there.
            adHandler.removeCallbacks(adRefreshRunnable);
            adHandler.post(adRefreshRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConfirmDialog(){

        try{
            // When the equalizer alert preference is off, or preferences is null, the equalizer
            // opens directly with no dialog.
            if(preferences!=null&&preferences.isEqualizerAlertEnabled()) {
                if (!getActivity().isFinishing()) {
                    menuController = new MenuController(getActivity());
                    menuController.setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The session is reset before the equalizer opens.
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
                    // Within this method, only cancelling the dialog clears the dialog-open flag.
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
            AppUtils.logException(e);
        }
    }

    private void closeGymModeFragment() {

        Fragment gymPlayerFragment=fragmentManager.findFragmentByTag("PlayerGymModeFragment");

        if (gymPlayerFragment != null&&gymPlayerFragment.isVisible()) {
            gymModeFragment=(QueueAdapter)gymPlayerFragment;
            // Listeners are detached before removal so the departing fragment no longer calls back
            // into this one.
            gymModeFragment.setActionListener(null);
            gymModeFragment.setPlaybackListener(null);
            FragmentTransaction b = fragmentManager.beginTransaction();
            b.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit, R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit);
            b.q(gymPlayerFragment);
            b.i();
        }

        // A start time of 0 means gym mode was never started, so nothing is logged. Minutes are
        // truncated; for example, 150000 ms logs 2.
        if(gymModeStartTime!=0) {
            int minutes = (int) ((System.currentTimeMillis() - gymModeStartTime) / 60000);
            Map<String, String> params = new HashMap<>();
            params.put(AnalyticsEventName.TimeOfDay.toString(), AppUtils2.getTimeOfDay());
            params.put(AnalyticsEventName.Duration.toString(), minutes + "");
            AnalyticsTracker.logEvent(AnalyticsEventName.GymModeUsed.toString(), params);
        }
    }

    private void scheduleAdRefresh() {
        // lastPlayedIndex is reused to hold the interval in seconds. For example, 30 posts the
        // refresh after 30000 ms.
        lastPlayedIndex = AppUtils2.getAdRefreshInterval(getActivity());
        adRefreshHandler.postDelayed(adRefreshRunnable, (lastPlayedIndex) * 1000);
    }

    private void removeActionButtonFragment(boolean checkForPrevious) {
       try{
           FragmentTransaction transaction = fragmentManager.beginTransaction();
           Fragment fragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
           // The action fragment is kept only when no ad is playing, the player is INTIALIZED and
           // the fragment is one of the two content action types. In every other case an existing
           // fragment is removed and the additional container is hidden.
           if (!playerService.isAdPlaying() && playerService.getState() == PlayerService.PlayerState.INTIALIZED
                   && (fragment != null && (fragment instanceof ContentActionFragment || fragment instanceof ContentActionDetailsFragment))) {
               return;
           }
           if (fragment != null) {
               transaction.q(fragment);
               transaction.j();
               rootView.findViewById(R.id.full_player_container_addtional).setVisibility(View.GONE);
           }
       }catch (Exception e){
           e.printStackTrace();
       }

    }

    private void scheduleAutoHide() {
        // Falls back to 30 seconds when the fragment is detached from its activity.
        int adSlot1Duration = getActivity() != null ? AppUtils2.getPlayerBarDelay(getActivity()) : 30;

        // Cancels any earlier pending show so only one is queued. Modes not listed below end up
        // with nothing scheduled.
        adHandler.removeCallbacks(showPlayerBarRunnable);
        if (getPlaybackType() == PlayerMode.MUSIC) {
            // Only MUSIC brings the player bar back after the delay. DISCOVERY_MUSIC runs just the
            // delayed task.
            adHandler.postDelayed(showPlayerBarRunnable, adSlot1Duration * 1000);
            scheduleDelayedTask();
        } else if (getPlaybackType() == PlayerMode.DISCOVERY_MUSIC) {
            scheduleDelayedTask();
        }
        else if(getPlaybackType() == PlayerMode.LIVE_STATION_RADIO||getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO){
            setExpandHandleVisible(true);
            // Radio details are refreshed only if that fragment is currently attached under its
            // tag.
            RadioDetailsFragment radioDetailsFragment = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");
            if (radioDetailsFragment != null) {
                radioDetailsFragment.refresh();
            }
        }
    }
}
