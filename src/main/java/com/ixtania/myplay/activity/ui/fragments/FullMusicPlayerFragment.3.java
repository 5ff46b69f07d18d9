package com.ixtania.myplay.activity.ui.fragments;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Palette;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ConnectionHelper;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import java.util.HashMap;
import java.util.Map;

public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener,
        ServiceConnection, PlayerService.PlayerCallbacks, ConnectionHelper.ConnectionListener, ResponseListener,
        QueueFragment.QueueListener, PlayerService.ErrorListener, PlayerService.LiveStationListener,
        SeekBar.OnSeekBarChangeListener, PlaybackListenerHolder.PlaybackListener,
        ActionListenerHolder.ActionListener, ShareListenerHolder.ShareListener {

    public static boolean isActive;
    private static long lastPlaybackTime;
    private static int favoriteState;
    public static int PLAYER_PAGE;
    public static int QUEUE_PAGE;
    public static int MOOD_PAGE;

    private PlayerStateReceiver blurLoader;
    private ImageView albumArtView;
    private View dolbyDivider;
    private GlymphTextView gymModeTextView;
    private LinearLayout controlsContainer;
    private TwoStatesButton triviaButton;
    private LinearLayout adContainer;
    private TwoStatesButton lyricsButton;
    String screenName;
    private String currentTitle;
    private FullPlayerPagerAdapter pagerAdapter;
    private ImageView albumArtView3;
    private RememberChoiceAlertDialog menuController;
    private Bitmap artistBitmap;
    private View rootView;
    private FragmentActivity activity;
    private DataManager dataManager;
    ProgressBar loadingBar;
    private AppPreferences preferences;
    private FragmentManager fragmentManager;
    private SeekBar progressSeekBar;
    private TextView currentTimeText;
    private boolean isSeeking;
    private TextView durationView;
    private GlymphTextView favoriteButton2;
    private boolean isQueueButtonClicked = false;
    private boolean isPaused = false;
    Handler uiHandler = new Handler();
    public PlayerService playerService = null;
    private MediaTrackDetails trackDetails = null;
    int lastPlayedIndex = -1;
    boolean isFavoriteUpdating = false;
    boolean handleExpanded;
    boolean isDetailsLoaded;
    boolean isLikeRefreshing;
    boolean isDownloadRefreshing;
    boolean areControlsVisible;
    boolean isFavoriteAllowed;
    private int lastBackgroundColor;
    private int lastSavedPosition;
    Runnable pendingRunnable;
    boolean hasPendingUpdate;
    boolean hasLoadedDetails;

   /**
    * Only an unplug refreshes the play/pause icon and shows a toast. A plug is only logged.
    */
   private class HeadsetPlugReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
               // Ignore the sticky broadcast delivered right after registration.
               if (isInitialStickyBroadcast()) {
                   return;
               }
               // 0 is unplugged and 1 is plugged. -1 is the default when the extra is absent, and
               // it falls through the switch with no action.
               int state = intent.getIntExtra("state", -1);
               switch (state) {
                   case 0:
                       AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                       try
                       {
                           updatePlayPauseIcon();
                           Toast.makeText(context,"Headset unplugged",Toast.LENGTH_SHORT).show();
                       }
                       catch (Exception e)
                       {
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
     * Reuses the cached artistBitmap when there is one. Otherwise it borrows the player bar's
     * blurred bitmap. With no player bar it shows the default image, and with a player bar but no
     * blur bitmap it leaves the view unchanged.
     */
    private void loadBackgroundImage() {
        try {
            if (albumArtView3 == null) {
                return;
            }

            if(artistBitmap !=null){
                if(getActivity() != null){
                    // Nothing is shown if the fragment is detached, because the post needs an
                    // activity.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           try {
                               albumArtView3.setImageBitmap(artistBitmap);
                           }catch (Exception e){
                               AppUtils.logException(e);
                           }
                        }
                    });
                }
            }else {
                PlayerBarFragment playerBarFragment = HomeActivity.instance.playerBarFragment;

                if(playerBarFragment!=null){
                    Bitmap blurBitmap = playerBarFragment.getBlurBitmap();
                    if(blurBitmap!=null){
                        AppUtils2.applyBlurTint(getActivity(), blurBitmap, getActivity().getResources().getColor(R.color.white_transparant_artist));
                        // Cached so later calls take the first branch and do not ask the player
                        // bar again.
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
            AppUtils.logException(e);
        }

    }


    private void setDefaultBackground() {
        if (albumArtView3 != null) {
            albumArtView3.setImageResource(R.drawable.ic_default_blur_music);
        }
    }

    /**
     * Decodes the bundled default art so its background colour comes from the same palette logic
     * as real artwork.
     */
    private void applyDefaultPalette() {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(
                activity.getResources(),
                R.drawable.background_home_tile_album_default
        );
        applyPaletteColor(defaultBitmap);
    }


    /**
     * Skips live radio and cached music tracks. Otherwise it asks the service for the stream and,
     * depending on the result, adds, refreshes or removes the placeholder lyrics page.
     */
    private void playOrLoadQueue() {
        if (getPlaybackType() == PlayerMode.LIVE_STATION_RADIO) {
            return;
        }
        if (getPlaybackType() == PlayerMode.MUSIC && playerService != null
                && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isCached()) {
            return;
        }
        if (pagerAdapter == null || trackDetails == null || TextUtils.isEmpty(trackDetails.getTrackId())
                || !AppUtils2.isOnline()) {
            pagerAdapter.removePlaceholderPage(true);
        } else {
            playerService.resolveStreamUrl(new PlayerService.StreamCallback() {
                @Override
                public void onLyricsLoaded(String trackId, PlayerService.LyricsResult result, long streamId) {
                    // Drops late results: the callback only acts while the current track's id
                    // still equals the streamId it was requested for, so a response that arrives
                    // after a track change never touches the pager.
                    if (playerService.getCurrentTrack() == null || streamId != playerService.getCurrentTrack().getId()) {
                        return;
                    }
                    // This is set for any matching track, even when the placeholder page is
                    // removed just below.
                    hasPendingUpdate = true;
                    if (pagerAdapter == null || trackDetails == null || TextUtils.isEmpty(trackDetails.getTrackId())
                            || !trackDetails.getTrackId().equals(trackId)) {
                        pagerAdapter.removePlaceholderPage(true);
                    } else {
                        LyricsFragment placeholderFragment = pagerAdapter.getPlaceholderFragment();
                        if (placeholderFragment == null) {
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

    private void updateExplicitBadge(Track track) {
        // A boxed explicit status is checked for null before the != 1 comparison, so unboxing
        // cannot throw. Only a status of exactly 1 shows the badge; null or any other value hides
        // it.
        if (track == null || track.getExplicitStatus() == null || track.getExplicitStatus() != 1) {
            dolbyDivider.setVisibility(View.GONE);
            albumArtView.setVisibility(View.GONE);
        } else {
            dolbyDivider.setVisibility(View.VISIBLE);
            albumArtView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * track must be non-null; only its id is passed to the service.
     */
    private void setTrackPlaying(boolean play, Track track) {
        playerService.updateFavoriteStates(play, track.getId());
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void openEqualizer() {


        int currentapiVersion = Build.VERSION.SDK_INT;
        AppUtils.logMessage("------------------- "+currentapiVersion);

        if (currentapiVersion >= 9) {

            try
            {

                // Passing the audio session id and package name ties the system effects panel to
                // this player's session. If no app handles the intent, startActivityForResult
                // throws, and that exception is swallowed here.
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
            int newHeightDp = AppUtils2.getPlayerBarHeight(getActivity());

            RelativeLayout playerBar = (RelativeLayout) rootView.findViewById(R.id.main_player_bar);
            // The player bar and the rl3Dot container get the same height so they stay level.
            ViewGroup.LayoutParams layoutParams = playerBar.getLayoutParams();
            layoutParams.height = newHeightDp;


            ViewGroup llBottomContainer = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
            ViewGroup.LayoutParams layoutParams1 = llBottomContainer.getLayoutParams();
            layoutParams1.height = newHeightDp;

        } catch (Exception e) {
        }
    }


    /**
     * Both buttons end up GONE in every branch; only the flags differ. A subscribed user has all
     * four flags cleared.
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
            AppUtils.logDebug(FullMusicPlayerFragment.class.getName() + ":3191", e.toString());
        }


    }

    private void applyPaletteColor(Bitmap bitmap) {
        try {
            Palette palette = Palette.from(bitmap).generate();

            Palette.Swatch dominantSwatch = palette.getDarkVibrantSwatch();

            if (dominantSwatch == null)
                dominantSwatch = palette.getDarkMutedSwatch();

            if (dominantSwatch == null)
                dominantSwatch = palette.getMutedSwatch();

            if (dominantSwatch == null)
                dominantSwatch = palette.getLightMutedSwatch();

            // The swatch fallback order is dark vibrant, dark muted, muted, light muted, then the
            // dark_full_player_bg colour.
            int dominantColor = dominantSwatch == null
                    ? getActivity().getResources().getColor(R.color.dark_full_player_bg)
                    : dominantSwatch.getRgb();

            View rootLayout = rootView.findViewById(R.id.main_player);

            // A colour of 0 is never painted. lastBackgroundColor still becomes 0, so the next
            // real colour is set directly instead of animated.
            if (dominantColor != 0) {

                // The first colour after start has no previous colour to animate from, so it is
                // set directly.
                if (lastBackgroundColor != 0) {
                    animateBackgroundColor(rootLayout, lastBackgroundColor, dominantColor);
                } else {
                    rootLayout.setBackgroundColor(dominantColor);
                }
                applyShadowGradient(dominantColor);
            }

            lastBackgroundColor = dominantColor;
        } catch (Exception e) {
            AppUtils.logException(e);
            applyShadowGradient(0);
        }
    }


    private void refreshPlayerUi() {

        stopPlayerService();
        if (playerService.getPlayMode() != PlayerMode.LIVE_STATION_RADIO) {
            refreshCurrentTrack();
        }
        // Progress and times are filled in only for music that is playing or paused. Every other
        // case resets the player views.
        if (playerService != null && playerService.isPlayingOrPaused()
                && playerService.getPlayMode() == PlayerMode.MUSIC) {

            startProgressUpdater();

            // Positions and durations are in milliseconds and are shown in seconds. For example,
            // 215000 becomes 215 before formatting.
            durationView.setText(AppUtils2.formatDuration(playerService.getDuration() / 1000));
            try {
                int current = playerService.getCurrentPosition();
                if (current >= 0) {
                    currentTimeText.setText(AppUtils2.formatDuration(current / 1000));
                    // The division is done in float, so a zero duration does not throw
                    // ArithmeticException. For example, 45000 ms of 180000 ms gives 25.0, so
                    // progress is 25.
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


        // In modes other than MUSIC, trackDetails keeps whatever value it already had.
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
        // Alpha is updated 500 ms later, after the synchronous updates below have run.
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

        // When paused by the user with an ad loaded, the handle is shown, but not for live radio.
        // When not paused, the delayed task runs only for MUSIC.
        if (playerService.isPausedByUser()) {
            if (playerService.getCurrentAd() != null && getPlaybackType() != PlayerMode.LIVE_STATION_RADIO) {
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
            // This lookup only works if the tag matches the one the fragment was added with.
            RadioDetailsFragment details = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");

            if (details != null) {
                details.refreshDetails();
            }
        }


        // Tells receivers of "playerdraweropen" that the full player is now open.
        Intent intent = new Intent();
        intent.setAction("playerdraweropen");
        intent.putExtra("isDrawerOpen", true);
        activity.sendBroadcast(intent);

        String typeValue = "";
        if (playerService != null) {
            PlayerMode mode = playerService.getPlayMode();

            // Both radio modes are reported under the same Radio type.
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

        AppUtils.logInfo("onPanelExpand", "onPanelExpand: 4");

        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsKey.Type.toString(), typeValue);
        // ActionDone precedence is queue button, then pause, then drag. Each flag is cleared once
        // reported, so it counts for one expansion only.
        if (isQueueButtonClicked) {
            isQueueButtonClicked = false;
            params.put(AnalyticsKey.ActionDone.toString(), AnalyticsKey.QueueButtonClicked.toString());
        } else if (isPaused) {
            isPaused = false;
            params.put(AnalyticsKey.ActionDone.toString(), AnalyticsKey.TextButtonClicked.toString());
        } else {
            params.put(AnalyticsKey.ActionDone.toString(), AnalyticsKey.Drag.toString());
        }

        AnalyticsTracker.trackEvent(AnalyticsEvent.FullPlayer.toString(), params);

        AppUtils.logInfo("onPanelExpand", "onPanelExpand: 5");


        AppUtils.logInfo("onPanelExpand", "onPanelExpand: 13");
        // These two run last on purpose: playOrLoadQueue reads trackDetails, which is only
        // refreshed from the current track further up.
        refreshPanelState();
        playOrLoadQueue();

    }



    private void updateFavoriteIcon() {

        // The empty Track keeps the isLiveStation check below from meeting a null when
        // MusicService has no instance or no track.
        Track track = new Track("");

        if (MusicService.instance != null && MusicService.instance.getCurrentTrack() != null) {
            track = MusicService.instance.getCurrentTrack();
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
            // Outside the listed modes, a static favoriteState of 1 or an already selected button
            // keeps the icon blue.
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
        dataManager.clearAll();
    }

    /**
     * Only top artists radio restores saved details. Empty or unparsable JSON leaves trackDetails
     * as it was.
     */
    private void restoreRadioDetails() {
        if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
            String savedDetails = AppPreferences.getInstance(getActivity()).getSavedRadioDetails();
            if (!TextUtils.isEmpty(savedDetails)) {
                try {
                    trackDetails = GsonProvider.getInstance().getGson(GsonProvider.MEDIA_DETAILS_TYPE)
                            .fromJson(savedDetails, MediaTrackDetails.class);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Equal colours skip the animation. If the animator cannot be built or started, the final
     * colour is set at once.
     */
    private void animateBackgroundColor(final View view, int fromColor, int toColor) {
        if (fromColor == toColor) return;

        try {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new d.p.a.a.e_2(), fromColor, toColor);
            colorAnimation.setDuration(250);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The animated value is read back as an Integer and applied each frame for 250
                    // ms.
                    int color = (Integer) animator.getAnimatedValue();
                    view.setBackgroundColor(color);
                }
            });
            colorAnimation.start();
        } catch (Exception e) {
            view.setBackgroundColor(toColor); // fallback
        }
    }


}
