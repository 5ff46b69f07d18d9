package com.ixtania.myplay.activity.ui;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.CommunicationManager.RequestParams;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.stubs.InterruptedRequestException;
import com.ixtania.myplay.activity.stubs.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.communication.exceptions.RequestFailedException;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.settings.AppPreferences;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoListingFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.ixtania.myplay.activity.ui.fragments.PodcastCategoryFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistBucketFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeDirectionListener;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ToastExpander;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen shows the bottom tabs, the category screens in the browse container, the radial
 * menu over the mini player, and the new-version dialogs.
 */
public class HomeActivity extends MainActivity implements ResponseListener, MediaItemOptionListener,
        MediaActionsFragment.MediaActionListener, BaseFragment.FragmentListener, MediaDetailsOptionListener, HomeListingListener,
        ListingTabs.ListingTabsListener, OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {
    private AppPreferences appSettings;
    private RadialButtonLayout radialMenu;
    LinearLayout bottomContainer;
    private int currentTab;
    private int selectedTabId2;
    private MediaContentType currentContentType = MediaContentType.MUSIC;
    private boolean isFirstLaunch = true;
    private String subSectionDescription;
    private boolean contentRefreshNeeded;
    private boolean isMiniPlayerShown;
    private Context appContext;
    private VideoActivityView videoView;
    public static HomeActivity instance;
    private int backStackCount2;
    MediaContentType lastContentType;
    public float scrollOffset;
    private SwipeDirectionListener.SwipeDirection activeMenuButton;
    float initialTranslation, miniPlayerCenterY;
    Runnable pendingRunnable;
    private PromoUnit promoUnit;
    private List<ContinueListeningItem> continueListeningItems;
    private boolean dataStale;
    private CacheStateReceiver connectivityReceiver2;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }


    private void playOrShowDetails(String jsonURL, final MediaItem mediaItem, final boolean isMediaDetail, final boolean isPlayNow) {
        // The first check covers being offline with offline mode off. The second covers being
        // offline with offline mode on but locked. Both only show the connection dialog. Reaching
        // the else branch means the device is online, or offline mode is on and unlocked.
        if (!AppUtils2.isOnline() && !appSettings.isOfflineModeOn()) {
            showConnectionErrorDialog(new ErrorCallback() {
            });

        } else if (!AppUtils2.isOnline() && appSettings.isOfflineModeLocked()) {
            try {
                showConnectionErrorDialog(new ErrorCallback() {
                });
            } catch (Exception ex) {

                AppUtils.logException(ex);
            }

        } else {

            boolean fetchDetails = false;

            if (jsonURL != null && jsonURL.length() > 0) {
                fetchDetails = true;

                MediaRequest mediaDetailRequest = null;
                if (isMediaDetail) {
                    // The option depends on both flags: a detail play opens the player
                    // (PLAY_NOW_AND_OPEN), a plain play does not (PLAY_NOW), and whenever
                    // isPlayNow is false the item is queued.
                    mediaDetailRequest = new MediaRequest("", "", "", mediaItem, isPlayNow ? PlayerOption.OPTION_PLAY_NOW_AND_OPEN : PlayerOption.OPTION_ADD_TO_QUEUE, null);
                } else {
                    mediaDetailRequest = new MediaRequest("", "", "", mediaItem, isPlayNow ? PlayerOption.OPTION_PLAY_NOW : PlayerOption.OPTION_ADD_TO_QUEUE, null);
                }

                // The JSON is handed to the parser as a ready response with code 200, so onSuccess
                // runs without a network call. If parsing throws, the error is only printed, and
                // because fetchDetails is already true, no network request follows.
                try {
                    RequestParams params = new RequestParams();
                    params.response = jsonURL;
                    params.responseCode = 200;
                    onSuccess(mediaDetailRequest.getOperationId(), mediaDetailRequest.parseResponse(params));
                } catch (PlaceholderAd e) {
                    e.printStackTrace();
                } catch (RequestFailedException e) {
                    e.printStackTrace();
                } catch (ParseFailedException e) {
                    e.printStackTrace();
                } catch (InterruptedRequestException e) {
                    e.printStackTrace();
                }
            }
            AppUtils.logInfo("MediaTilesAdapter", "Play button click: showMediaDetails OnSuccess 3");
            // The details are fetched through dataManager only when no inline JSON was given (null
            // or empty jsonURL).
            if (!fetchDetails) {
                if (isMediaDetail) {
                    dataManager.getMediaDetails(mediaItem, isPlayNow ? PlayerOption.OPTION_PLAY_NOW_AND_OPEN : PlayerOption.OPTION_ADD_TO_QUEUE, this);
                } else {
                    dataManager.getMediaDetails(mediaItem, isPlayNow ? PlayerOption.OPTION_PLAY_NOW : PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }

            }
        }
    }

    private void handlePlayClick(int position, List<HomeListingContent> items, MediaItem selectItem) {
        try {

            // The position indexes the converted list, which keeps the order and size of items.
            List<MediaItem> list = new ArrayList<MediaItem>();

            for (HomeListingContent homeListingContent : items) {
                list.add(AppUtils2.toMediaItem(homeListingContent));
            }

            AppUtils.logMessage("handlePlayClick :::::::: " + position + " :::::: " + selectItem.getMediaType());

            // Only a TRACK selection starts playback. Other media types are converted and then
            // ignored.
            if (selectItem.getMediaType() == MediaType.TRACK) {
                List<Track> t = toTracks(list);
                playerBar.playTracks(t, null, SourceName.OfflineMusic.toString(), position);

            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void showCategoryPlaylistFragment() {
        PlaylistListingFragment mPlaylistListFragment = new PlaylistListingFragment();
        mPlaylistListFragment.setListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.b();
        ft.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
                R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        // The fragment tag and the back-stack name are the same string, so the fragment can be
        // found by tag and popped by that name.
        ft.c(R.id.home_browse_by_fragmant_container, mPlaylistListFragment, "CategoryPlaylistFragment");
        ft.g("CategoryPlaylistFragment");
        ft.j();

        // The progress bar is hidden after the transaction is committed, and the home fragments
        // are then refreshed.
        findViewById(R.id.progressbar).setVisibility(View.GONE);

        refreshHomeFragments();
    }

    private void showCategoryPodcastFragment() {
        PodcastCategoryFragment mPlaylistListFragment = new PodcastCategoryFragment();
        mPlaylistListFragment.setItemCallback(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.b();
        ft.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
                R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        ft.c(R.id.home_browse_by_fragmant_container, mPlaylistListFragment, "CategoryPodcasttFragment");
        ft.g("CategoryPodcasttFragment");
        ft.j();

        findViewById(R.id.progressbar).setVisibility(View.GONE);
        refreshHomeFragments();
    }

    private void showNewVersionDialog(final NewVersionCheckResponse response) {
        try {
            // No dialog is shown once the activity is finishing, because showing a dialog on a
            // window that is going away can throw.
            if (!isFinishing()) {
                CustomAlertDialog dialog = new CustomAlertDialog(this);

                String title = getResources().getString(R.string.new_version_title);
                AppUtils2.translateText(appContext, title);
                dialog.setTitle(title);

                String message = getResources().getString(R.string.new_version_message);
                AppUtils2.translateText(appContext, message);

                dialog.setMessage(message);
                // A mandatory update cannot be dismissed: it is not cancellable, it has no
                // negative button, and tapping upgrade finishes the activity after the store or
                // URL is opened.
                dialog.setCancelable(!response.isMandatory());
                String upgrade = getResources().getString(R.string.upgrade_now_button);
                AppUtils2.translateText(appContext, upgrade);
                dialog.setPositiveButton(upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Any update URL that does not start with "http" is replaced by the Play
                        // Store URL from resources.
                        if (!response.getUpdateUrl().startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_play_url)));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUpdateUrl()));
                            startActivity(intent);
                        }

                        if (response.isMandatory()) {
                            // The application must finish if an upgrade is mandatory
                            finish();
                        }
                    }
                });

                if (!response.isMandatory()) {
                    // We are here since we already know the update is optional, we can let the user close this dialog
                    String remindMeLater = getResources().getString(R.string.remind_me_later_button);
                    AppUtils2.translateText(appContext, remindMeLater);
                    dialog.setNegativeButton(remindMeLater, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                }

                dialog.show();
            }
        } catch (Exception | Error ex) {
            //ignore this exception
        }
    }

    private void applyPromoUnitToFragments() {
        List<HomeContentFragment> homeContentFragments = getHomeFragments();
        if (homeContentFragments != null) {
            for (HomeContentFragment homeContentFragment : homeContentFragments) {
                homeContentFragment.setPromoUnit(promoUnit);
            }
        }
        // Home fragments always get the promo unit. Video and radio listings get it only while no
        // content refresh is pending.
        if (!contentRefreshNeeded) {

            List<VideoListingFragment> listingFragments = getHomeListFragments();
            if (listingFragments != null) {
                for (
                        VideoListingFragment listingFragment : listingFragments) {
                    listingFragment.setPromoUnit(promoUnit);

                }
            }

            // The radio listing update is wrapped on its own, so a failure there cannot undo the
            // updates already made above.
            try {
                List<RadioListingFragment> radioListingFragments = getLoadedFragments();
                if (radioListingFragments != null) {
                    for (RadioListingFragment radioListingFragment : radioListingFragments) {
                        radioListingFragment.setPromoUnit(promoUnit);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private void collapseRadialMenu() {
        // expandRadialMenu uses the same main-button call to open the menu, so it acts as a
        // toggle. This guard keeps a collapse from reopening the menu.
        if (radialMenu.isExpanded()) {
            radialMenu.onMainButtonClick();
            setRadialMenuOpen(false);
            contentPanel.findView(R.id.viewMiniPlayerShadow).setVisibility(View.GONE);
        }
    }

    private void showFavoritesFragment() {
        FavoritesFragment mFavoritesFragment = new FavoritesFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().b();
        fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        fragmentTransaction.c(R.id.home_browse_by_fragmant_container, mFavoritesFragment, "FavoritesActivity");
        fragmentTransaction.g("FavoritesActivity");
        fragmentTransaction.j();

        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        onInnerScreenOpened();
        refreshHomeFragments();
    }

    private void showToast(String text) {
        // A null text shows nothing.
        if (null == text) return;
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        // The toast is held for 5000 ms instead of the standard LONG duration.
        ToastExpander.showFor(toast, 5000L);
    }

    private void openLoginScreen() {
        Intent intent;
        intent = new Intent(this, LoginActivity.class);
        intent.putExtra("login_source", "Mini Games");
        intent.putExtra("argument_home_activity", "home_activity");
        intent.putExtra("flurry_source", "Mini Games");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The login result comes back through onActivityResult with request code 1002.
        startActivityForResult(intent, 1002);
    }

    private void expandRadialMenu() {
        // The menu opens only while the mini player is shown and the menu is still closed.
        if (isMiniPlayerShown && !radialMenu.isExpanded()) {
            prepareForRadialMenu();
            radialMenu.onMainButtonClick();
            contentPanel.findView(R.id.viewMiniPlayerShadow).setVisibility(View.VISIBLE);
        }
    }

    private void selectMusicTab() {
        AppUtils2.setVideoTabSelected(false);
        subSectionDescription = "No sub section description";
        selectedTabId2 = R.id.home_bottom_tab_music;
        currentContentType = MediaContentType.MUSIC;
        updateToolbarDividerAndShadow(false, true);

        setBackButtonVisible(false);

        String sectionDescription = null;
        try {
            if (currentContentType == MediaContentType.VIDEO) {
                sectionDescription = AnalyticsEvent.VideoSection.toString();
            } else {
                subSectionDescription = SourceName.MusicNew.toString();
                sectionDescription = AnalyticsEvent.MusicSection.toString();
            }
        } catch (Exception e) {
        }
        HomeContentFragment mHomeContentFragment = new HomeContentFragment();
        mHomeContentFragment.updateContinueListening(continueListeningItems);
        mHomeContentFragment.setHomeListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().b();
        // The first music tab goes in without animation and without a back-stack entry, so Back
        // cannot pop the home screen to an empty container. Later selections animate and push a
        // "tab_music" entry.
        if (isFirstLaunch) {
            fragmentTransaction.c(R.id.home_browse_by_fragmant_container, mHomeContentFragment, "tab_music");
            isFirstLaunch = false;
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            fragmentTransaction.c(R.id.home_browse_by_fragmant_container, mHomeContentFragment, "tab_music");
            fragmentTransaction.g("tab_music");
        }
        fragmentTransaction.j();

        applyPromoUnitToFragments();
        setBottomBarVisible(true);

        int settingsGenreLanguageUpdateStatus = appSettings.getGenreLanguageUpdateStatus();
        // The genre/language update flag is cleared only when its status is 2 and an update is
        // still marked as needed.
        if (settingsGenreLanguageUpdateStatus == 2 && appSettings.isGenreLanguageUpdateNeeded()) {
            appSettings.clearGenreLanguageUpdate();
        }

        // Music tab analytics always report the NEW category.
        String selected = MediaCategoryType.NEW.toString();

        Map<String, String> params = new HashMap<String, String>();
        AppUtils.logInfo("HomeActivity", "TabSelected: " + selected);
        params.put(AnalyticsKey2.TabSelected.toString(), selected);
        AnalyticsTracker.logEvent(sectionDescription, params);

        handleHomeMoreIntent();
    }


    /**
     * Unlike showNewVersionDialog, this dialog is always cancellable, always offers "remind me
     * later" and always opens the Play Store URL.
     */
    private void showOptionalUpdateDialog() {
        try {
            if (!isFinishing()) {
                CustomAlertDialog dialog = new CustomAlertDialog(this);

                String title = getResources().getString(R.string.new_version_title);
                AppUtils2.translateText(appContext, title);
                dialog.setTitle(title);

                String message = getResources().getString(R.string.new_version_message);
                AppUtils2.translateText(appContext, message);

                dialog.setMessage(message).setCancelable(true);
                String upgrade = getResources().getString(R.string.upgrade_now_button);
                AppUtils2.translateText(appContext, upgrade);
                dialog.setPositiveButton(upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_play_url)));
                        startActivity(intent);

                    }
                });

                // We are here since we already know the update is optional, we can let the user close this dialog
                String remindMeLater = getResources().getString(R.string.remind_me_later_button);
                AppUtils2.translateText(appContext, remindMeLater);
                dialog.setNegativeButton(remindMeLater, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void showPlaylistBucketFragment(HomeListingContent bucket) {
        PlaylistBucketFragment mPlaylistBucketFragment = new PlaylistBucketFragment();
        mPlaylistBucketFragment.setListener(this);
        // Set the arguments required to open the playlist listing.
        Bundle fragmentArguments = new Bundle();
        // The bucket travels as a Serializable argument under this key, so HomeListingContent must
        // stay Serializable.
        fragmentArguments.putSerializable("EXTRA_HOME_LISTING_DATA", bucket);

        mPlaylistBucketFragment.setArguments(fragmentArguments);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.b();
        ft.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        ft.c(R.id.home_browse_by_fragmant_container, mPlaylistBucketFragment, "CategoryPlaylistBucketFragment");
        ft.g("CategoryPlaylistBucketFragment");
        ft.j();

        // This screen makes the container visible but, unlike the other category screens, does not
        // call refreshHomeFragments.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

    }

    public static void refreshHomeActivity(Context context) {
        // A null context, or any context other than HomeActivity, makes this call a no-op.
        if (context != null && context instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) context;
            homeActivity.clearOrientationPending();
            homeActivity.showDefaultScreen();
        }
    }

    private void refreshFragments() {
        // Refreshing is skipped until the static instance has been set.
        if (instance != null) {
            List<HomeContentFragment> homeContentFragments = getHomeFragments();
            if (homeContentFragments != null) {
                for (HomeContentFragment homeContentFragment : homeContentFragments) {
                    homeContentFragment.refreshContent();
                }
            }
        }
    }


    private void addMiniCastPlayer() {
        boolean isSupportCastPlayBack = false;

        try {

            bottomContainer = (LinearLayout) findViewById(R.id.llMiniCastPlayerBar);
            bottomContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(this);
            View miniCastPlayer = inflater.inflate(R.layout.include_mini_video_cast_player, bottomContainer, false);

            bottomContainer.addView(miniCastPlayer);
            styleMiniPlayer();
            isSupportCastPlayBack = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        // Cast support is stored only the first time. A failed inflation, whether it throws an
        // Exception or an Error, counts as unsupported.
        if (!appSettings.isCastingSupportSet()) {
            appSettings.setCastingSupported(isSupportCastPlayBack);
        }
        // updateCastState runs whether or not the cast bar could be inflated.
        updateCastState();
        AppUtils.logInfo("isCastingSupport", "IxtaniaApplication isCastingSupport:" + isSupportCastPlayBack);
    }

    private void onMiniPlayerHidden() {

    }

    private void postTouchViewLayoutCapture() {

        final View touchView = contentPanel.findView(R.id.rlTouchView);
        final View bottomView = contentPanel.findView(R.id.ivBottom);

        bottomView.post(new Runnable() {
            @Override
            public void run() {

                final int[] location = new int[2];
                bottomView.getLocationOnScreen(location);

                // The posted runnable runs after layout, when the view has a real size and screen
                // position. The centre uses integer division: x = 100 and width 61 give 100 + 30 =
                // 130.
                initialTranslation = location[0] + (bottomView.getWidth() / 2);
                miniPlayerCenterY = location[1] + (bottomView.getHeight() / 2);

                backStackCount2 = touchView.getLeft();

                // INVISIBLE keeps the view's layout space, so the measured centre stays valid
                // while the view is hidden.
                bottomView.setVisibility(View.INVISIBLE);
            }
        });


        touchView.post(new Runnable() {
            @Override
            public void run() {
                if (touchView.getTop() > 0) {
                    // currentTab records the touch view's top only once: the first time it is
                    // positive while currentTab is still 0.
                    if (currentTab == 0) {
                        currentTab = touchView.getTop();

                    }
                }
            }
        });
    }


    private void initVideoView() {

        // The layout is inflated without a parent and then attached to the draggable frame by
        // hand.
        View vieww = getLayoutInflater().inflate(R.layout.activity_video_main, null);

        FrameLayout frm = (FrameLayout) contentPanel.findView(R.id.fragm_draggable);
        frm.addView(vieww);
        videoView = new VideoActivityView();

        try {
            videoView.initialize(this, contentPanel.findView(R.id.rlVideoViewMain));
            // If initialize throws, the margin update is skipped and the error is only printed.
            updateVideoViewMargin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the same measurement as postTouchViewLayoutCapture, but it runs immediately instead
     * of after layout.
     */
    private void calculateTouchCoordinates() {
        try {
            // Coordinates are only calculated once.
            if (initialTranslation > 0 && miniPlayerCenterY > 0) return;

            final View touchView = contentPanel.findView(R.id.rlTouchView);
            final View bottomView = contentPanel.findView(R.id.ivBottom);

            final int[] location = new int[2];
            bottomView.getLocationOnScreen(location);

            initialTranslation = location[0] + (bottomView.getWidth() / 2);
            miniPlayerCenterY = location[1] + (bottomView.getHeight() / 2);

            backStackCount2 = touchView.getLeft();
            if (touchView.getTop() > 0 && currentTab == 0)
                currentTab = touchView.getTop();

            AppUtils.logInfo("calculateXY", "calculateXY::: X1:" + initialTranslation + " ::: Y1:" + miniPlayerCenterY + " :: Top:" + currentTab);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


}
