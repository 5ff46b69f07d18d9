package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.dialog.InfoDialog;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import com.ixtania.myplay.activity.util.ShareSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullMusicPlayerFragment extends BaseFragment
        implements View.OnClickListener,
        ServiceConnection,
        PlayerService.PlayerCallbacks,
        ActivityHelper.ConnectionListener, ResponseListener, QueueAdapter.ItemListener, PlayerService.ErrorListener, PlayerService.LiveStationListener, SeekBar.OnSeekBarChangeListener, PlaybackListenerHolder.Listener, ActionListenerHolder.Listener, ShareListenerHolder.Listener

{

    private static long lastActionTime;
    private static long lastUpdateTime;
    public static int LYRICS_PAGE;
    public static int QUEUE_PAGE;

    boolean hasPendingUpdate;
    private boolean isPlayerLoaded;
    boolean isFavoriteUpdating = false;
    private AppPreferences preferences;
    private FragmentActivity activity;
    private TrackReloadReceiver trackReloadReceiver;
    // The root view of the fragment
    private View rootView;
    // The data manager
    private DataManager dataManager;
    // References to the activity's UI fields
    private TwoStatesButton triviaButton, lyricsButton;
    // The fragment's content view
    private View contentView;
    // The manager to communicate with fragment's level
    private FragmentManager fragmentManager;
    private boolean isPaused = false;
    // Reference to the playing service
    public PlayerService playerService = null;
    private ImageView albumArtView;
    private ImageView albumArtView3;
    private Bitmap artistBitmap;
    private MediaTrackDetails trackDetails = null;
    public Track pendingTrack = null;
    int lastPlayedIndex = -1;
    boolean isActionInProgress;
    boolean isQueueShown;
    boolean isLyricsShown;
    boolean isTriviaShown;
    private Object castButtonHolder;
    private Object mediaRouter;
    private Object mediaRouteSelector;
    private Object mediaRouterCallback;
    private RememberChoiceAlertDialog menuController;
    private Object castDevice;
    private MusicCategoriesResponse categoriesResponse;
    private ViewPager viewPager;
    private FullPlayerPagerAdapter pagerAdapter;
    private LinearLayout controlsContainer;
    private Discover discover;
    LiveStationDetails liveStationDetails;
    private String songKey;
    private boolean isTransitioning;
    private View.OnClickListener clickListener;
    private MediaItemOptionListener optionListener;

    /**
     * Any exception from the image change is logged rather than thrown to the caller.
     */
    public void animateImageChange(Context context, final ImageView imageView, int imageResId, final int playingState) {
        try {
            AppUtils.logDebug("ImageViewAnimatedChange", "Full ImageViewAnimatedChange:" + playingState + " changed");
            if (MusicService.instance != null)
                AppUtils.logDebug("ImageViewAnimatedChange", "   : Player state:" + MusicService.instance.getPlayerState());

            applyImageWithFade(context, imageView, imageResId, playingState);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * True only when the pager sits on page 0 and the adapter reports page 0 as LYRICS_PAGE.
     * Missing views or any exception give false.
     */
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
        // The tag holds the last playing state applied to this view. The boxed tag is unboxed for
        // the comparison, so equal states match by value. A repeat call with the same state
        // returns here without touching the image.
        if (imageView.getTag(R.id.playing_state) != null) {
            Integer path = (Integer) imageView.getTag(R.id.playing_state);
            if (path == playingState) {
                AppUtils.logDebug("ImageViewAnimatedChange","ImageViewAnimatedChange:" + path + "   ::: Already changed" );
                if (MusicService.instance != null)
                    AppUtils.logDebug("ImageViewAnimatedChange","   : Player state:" + MusicService.instance.getPlayerState() );
                return;
            }
        }

        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOut.setDuration(200);

        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setDuration(200);

        AppUtils.logDebug("ImageViewAnimatedChange","ImageViewAnimatedChange:" + playingState + " changed");
        if (MusicService.instance != null)
            AppUtils.logDebug("ImageViewAnimatedChange","   : Player state:" + MusicService.instance.getPlayerState() );

        // The tag is written before the image so that the next call with this same state takes the
        // early return above.
        imageView.setTag(R.id.playing_state, playingState);
        imageView.setImageResource(imageResId);
    }

    /**
     * Returns the adapter's player fragment only while the current page is QUEUE_PAGE. On other
     * pages, or on any failure, it returns null.
     */
    public PlayerPageFragment getCurrentPageFragment() {
        try {
            if (viewPager != null &&
                    pagerAdapter != null) {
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
        isFavoriteUpdating = false;
        AppUtils.logDebug("PlayerBarFragment", "Finished playing track: " + mediaItem.getId() );
        if (playerService == null) {
            return;
        }
        // MUSIC mode pauses the progress updater. Top artists radio instead notifies the
        // RadioDetailsFragment found by that tag, if one is attached.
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
        // Cached details are dropped so that nothing from the previous track is reused after the
        // change.
        trackDetails = null;

        liveStationDetails = null;
    }

    /**
     * Sets up the media router component.
     */
    public void setupCastButton() {

        // On devices without cast support the button is hidden and nothing else is set up. During
        // setup any exception is logged, and the remaining steps are skipped.
        boolean flag = AppUtils2.isCastSupported(activity);
        if (!flag)
            rootView.findViewById(R.id.media_route_button).setVisibility(View.GONE);

        else {
            try {
                castButtonHolder = rootView.findViewById(R.id.media_route_button);
                ((CustomMediaRouteButton) getCastButton()).setColor(R.color.white);
                CastButtonFactory.setUpMediaRouteButton(activity, getCastButton());
                mediaRouter = MediaRouter.getInstance(getActivity());

                // The selector limits routes to cast devices that support the receiver app id
                // stored in the string resource.
                mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString((R.string.crome_cast_app_id)))).build();

                mediaRouterCallback = new RouteChangeCallback();

                getCastButton().setRouteSelector(getMediaRouteSelector());

                getCastButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the cast chooser turns off the lyrics auto-rotate.
                        disableLyricsAutoRotate();
                    }
                });
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        }

    }

    /**
     * Without a service this reports false.
     */
    public boolean isPlaybackActive() {
        if (playerService != null) {
            return playerService.isPlayingOrPaused();
        }
        return false;
    }

    /**
     * When the service is paused by the user and is not in MUSIC mode, the tracks replace playback
     * directly in MUSIC mode. That path skips both the subscription check and the queue. Otherwise
     * the tracks go to the player bar queue. The activity must be a MainActivity on that path,
     * since the casts here are not all inside a try.
     */
    public void playTracks(final List<Track> tracks, final String sourceId, final String sourceName) {
        if (playerService != null && playerService.isPausedByUser() && playerService.getPlayMode() != PlayerMode.MUSIC) {
            playerService.playTracks(tracks, PlayerMode.MUSIC);
            playerService.setSourceInfo(sourceId, sourceName);
            return;
        } else {

            // The list is copied so that removing the pending track never changes the caller's
            // list.
            List<Track> albumTracks = new ArrayList<>(tracks);
            // Only the first track whose id matches pendingTrack is dropped. pendingTrack is
            // cleared whether or not a match was found, so it affects a single call.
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
            // True for subscribed users or an active trial. Everyone else gets the upgrade dialog,
            // and nothing is queued.
            boolean isFreeSubs = AppUtils2.isSubscribedUser() || preferences.isTrialActive();
            if (!isFreeSubs) {

                ((MainActivity) activity).showUpgradeDialog(new MainActivity.ErrorCallback() {});

            } else {
                try {
                    final PlayerBarFragment fragment = ((MainActivity) activity).getPlayerBarFragment();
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
        this.isTransitioning = visibleToUser;
    }

    public void setCategoriesResponse(MusicCategoriesResponse mResposne) {
        this.categoriesResponse = mResposne;
    }

    /**
     * Handling Back button press
     */
    public boolean handleBackPress2() {
        // Back is consumed only when a current page fragment exists. A false return leaves
        // handling to the caller.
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
        showConfirmDialog();
    }

    public void onSleepModeClicked() {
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
        closeGymModeFragment();
    }

    public void onAlbumClicked() {
        openContentFor(1005);
        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsLabel.Album.toString(), 0);
    }

    public void clearArtistImage() {
        try {
            artistBitmap = null;

            ColorDrawable colorDrawable;
            // This needs an attached activity for the colour lookup. Failures are printed, and the
            // view keeps its previous image.
            colorDrawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.white_transparant_artist));
            albumArtView3.setImageDrawable(colorDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCommentsClicked() {
        // checkNetworkAndPrompt returns true when it has blocked the action, so the work runs only
        // on false. Analytics is logged whenever the check passes, even with no service or track.
        if (!checkNetworkAndPrompt(1011)) {
            if (playerService != null) {
                Track checkedTrack = playerService.getCurrentTrack();
                if (checkedTrack != null) {
                    MediaItem item = new MediaItem(checkedTrack.getId(),
                            checkedTrack.getTitle(),
                            checkedTrack.getAlbumName(),
                            checkedTrack.getArtistName(),
                            getTrackLabel(checkedTrack), checkedTrack.getBigImageUrl(), MediaType.TRACK.name().toLowerCase(), 0
                    , 0, checkedTrack.getAlbumId(), checkedTrack.getCategory(), checkedTrack.getMoreInfo());
                    openComments(item);
                }
                // This runs whenever the service exists, even if there was no current track to
                // comment on.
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

    /**
     * Stops the current track and then announces the end of playback. It does nothing when no
     * service is bound.
     */
    public void pausePlaybackOnly() {
        if (playerService != null) {
            playerService.stopCurrentTrack();
            playerService.notifyPlaybackEnded();
        }
    }

    @Override
    public void onTrackStarted(Track mediaItem) {
        updatePlayPauseIcon();
    }

    public void onInfoClicked() {
        try {
            Map attribs = new HashMap<String, String>();
            attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Info.toString());
            AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);
            openContentFor(1000);

        } catch (Exception ex) {
            AppUtils.logException(ex);
        }


    }

    /**
     * The button is looked up lazily when it is not cached yet and the root view exists. Any
     * failure while showing it is logged.
     */
    public void showCastButton() {
        if (AppUtils2.isCastSupported(activity)) {

            try {
                if (castButtonHolder == null)
                    if (rootView != null)
                        castButtonHolder = rootView.findViewById(R.id.media_route_button);
                getCastButton().setVisibility(View.VISIBLE);


            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Gym mode is always closed. The action button fragment is removed only while drawer content
     * is visible.
     */
    public void refreshVisibility() {
        try {
            closeGymModeFragment();
            if (isDrawerContentVisible()) {
                removeActionButtonFragment(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Going through performClick reuses the lyrics button's own click handling. The button must
     * already be bound.
     */
    public void onLyricsClicked() {
        lyricsButton.performClick();
        Map attribs = new HashMap<String, String>();
        attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Lyrics.toString());
        AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);
    }

    public void refreshPlayerInfo() {
        closeGymModeFragment();

    }

    /**
     * There are two network gates: the prompting check first, then DataManager with a long toast.
     * If the current track is missing, the code lands in the catch and no dialog is shown.
     */
    public void onShareClicked() {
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
                        ImageUrlBuilder.getThumbnailUrl(mediaItem.getImageUrls()));
                valuesMap.put("media_type_data", MediaType.TRACK);
                valuesMap.put("content_id_data", mediaItem.getId());
                ShareDialogFragment dialog = ShareDialogFragment
                        .newInstance(valuesMap, ShareSource.FullPlayer.toString());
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
        // Going through performClick reuses the trivia button's own click handling, the same way
        // the lyrics option does.
        triviaButton.performClick();
        Map attribs = new HashMap<String, String>();
        attribs.put(AnalyticsKey.OptionSelected.toString(), AnalyticsKey.Trivia.toString());
        AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), attribs);

        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsLabel.Trivia.toString(), 0);


    }

    /**
     * The route callback is removed only when cast is supported and a router was created.
     * super.onPause runs in every case.
     */
    public void pauseMediaRouter() {
        if (AppUtils2.isCastSupported(activity)) {
            if (mediaRouter != null) {
                getMediaRouter().removeCallback(getRouterCallback());
            }
        }
        super.onPause();
    }

    /**
     * Dispatches on the menu title, and the first matching branch wins. Titles are compared with
     * localized strings, except "Lyrics", which is matched literally. The video title is matched
     * without regard to case. Any exception is logged and the selection is dropped.
     */
    @Override
    public void onMenuItemSelected(String menuItem) {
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
                // View details needs HomeActivity.instance and an attached activity. It also
                // assumes the service and its current track are non-null. Failures end in the
                // catch below.
                if (HomeActivity.instance != null && getActivity() != null) {

                    Track currentTrack = playerService.getCurrentTrack();

                    MediaItem mediaIt = new MediaItem(currentTrack.getId(),
                            currentTrack.getTitle(),
                            currentTrack.getAlbumName(),
                            currentTrack.getArtistName(),
                            currentTrack.getImageUrl(), currentTrack.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase()
                    , 0, 0, currentTrack.getAlbumId(), currentTrack.getCategory(), currentTrack.getMoreInfo());

                    mediaIt.setMediaContentType(MediaContentType.MUSIC);
                    mediaIt.setMediaType(MediaType.TRACK);
                    mediaIt.setArtwork(currentTrack.getArtwork());
                    AnalyticsTracker2.resetScreenSource();

                    // The host activity takes the selection when it implements
                    // ListingTabs.Listener. Otherwise it goes to HomeActivity.instance. Position
                    // -1 is passed because the item comes from no list.
                    if (getActivity() instanceof ListingTabs.Listener) {
                        ((ListingTabs.Listener) getActivity()).onItemOptionSelected(-1, mediaIt,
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
            AppUtils.logException(e);
        }
    }

    /**
     * Reacts only to "Info". The current track's tag must be a MediaItem, or the cast throws. A
     * dialog is shown only for a LiveStation with a non-empty description.
     */
    @Override
    public void onInfoMenuSelected(String message) {
        if (message.equals("Info")) {
            MediaItem mediaItem = (MediaItem) playerService.getCurrentTrack().getTag();
            if (mediaItem instanceof LiveStation) {
                String info = ((LiveStation) mediaItem).getDescription();
                if (info != null && !info.equals("")) {
                    try {
                        // Showing a dialog on a finishing activity can fail, so the call stops
                        // here.
                        if (activity.isFinishing()) return;
                        InfoDialog dialog = new InfoDialog(activity, info);
                        // With cancelable off, back press and outside touches do not dismiss the
                        // dialog.
                        dialog.setCancelable(false);
                        dialog.show();
                    } catch (Exception exception) {

                    }
                }
            }
        }
    }

    /**
     * Listens for headset plug broadcasts while registered. The "state" extra is 0 for unplugged
     * and 1 for plugged. Any other value, including the -1 default when the extra is absent, is
     * ignored. The action must be non-null, or equals throws.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Android replays the last sticky headset broadcast as soon as the receiver
                // registers. Returning here keeps that replay from being treated as a fresh plug
                // or unplug.
                if (isInitialStickyBroadcast())
                    return;
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        AppUtils.logInfo("PlayerBarFragment", "Headset unplugged");
                        try {
                            updatePlayPauseIcon();
                            Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        break;
                    case 1:
                        AppUtils.logInfo("PlayerBarFragment", "Headset plugged");
                        break;
                }
            }
        }
    }
}
