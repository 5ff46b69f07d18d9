package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.core.playlist.model.PlaylistItem;
import com.ixtania.myplay.activity.core.prefs.AppPreferences;
import com.ixtania.myplay.activity.data.audiocaching.CacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaOptionsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.TabListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.ActionHelper;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.analytics.ScreenAnalytics;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import com.ixtania.sdk.brandhub.ui.fragments.BrandFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen that opens the listing, artist, playlist and brand screens over
 * home_browse_by_fragmant_container, each added to the back stack under its own tag.
 */
public class HomeActivity extends MainActivity
        implements
        ResponseListener,
        MediaDetailsOptionListener,
        MediaOptionsFragment.MediaActionListener,
        BaseFragment.Listener,
        HomeListingListener,
        TabListener,
        ActionHelper.ActionListener,
        OnBrandHubItemClickListener,
        f.e.a.a.a.a.a_2
{
    /**
     * Read in showMiniCastPlayerBar to find the selected item's artwork.
     */
    public static HomeActivity instance;

    private AppPreferences appSettings;
    private PlayerBarFragment playerBarFragment;
    protected HomeBottomTabBar bottomTabBar;
    private HomeFragment homeFragment;
    public float scaleFactor;
    private d.m.a.a_2 broadcastManager;

    ViewPager viewPager;

    private RadialButtonLayout radialMenu;
    private int currentTab;
    private Fragment currentFragment;

    LinearLayout bottomContainer;

    public MediaItem selectedMediaItem;
    private HomeBroadcastReceiver broadcastReceiver;
    public BaseFragment activeFragment;
    private boolean fromNotification = false;
    /**
     * Tied to the main looper, so the delayed download-tab switch and the player-tab update run on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int selectedTabId = R.id.home_bottom_tab_music;
    private boolean isFirstLoad = true;
    MediaContentType mediaContentType;
    private List<ContinueListeningItem> continueListeningItems;
    int castState;
    Runnable pendingRunnable;

    /**
     * Returns null when offline and the error state was shown, so callers must handle a null
     * fragment.
     */
    public MoreBucketFragment openMoreListingFragment(HomeListingData homeListingData, String section, boolean isFromRecommended) {
        if (!AppUtils2.isConnected()) {
            try {
                // If showing the error state throws, the exception is only logged and the listing
                // still opens.
                showErrorState(new ErrorCallback() {});
                return null;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        // Recommended entries move the pager to its second page before the listing opens.
        if (viewPager != null && isFromRecommended) {
            viewPager.setCurrentItem(1);
        }

        // Track the more button tap
        if (!TextUtils.isEmpty(homeListingData.getTitle())) {

            AnalyticsTracker.trackEvent(AnalyticsCategory.MusicPage.toString(), AnalyticsAction.MoreButtonTapped.toString(), homeListingData.getTitle(), 0L);
        }

        MoreBucketFragment moreVideoFragments = new MoreBucketFragment();
        moreVideoFragments.setListener(this);
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_HOME_LISTING_DATA", homeListingData);
        arguments.putSerializable("EXTRA_HOME_LISTING_SECTION", section);
        arguments.putBoolean("EXTRA_IS_FROM_RECOMMENDED", isFromRecommended);

        moreVideoFragments.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.b();
        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);


        fragmentTransaction.c(R.id.home_browse_by_fragmant_container,
                moreVideoFragments, "MoreVideoBucketFragment");
        fragmentTransaction.addToBackStack("MoreVideoBucketFragment");
        fragmentTransaction.j();

        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

        refreshHomeFragments();

        return moreVideoFragments;
    }

    // Plays an artist radio or a live station
    public void onMediaCategoryItemClick(MediaItem mediaItem,MediaCategoryType type) {
        // Only artist radio and live station types act; any other type does nothing.
        try{
            if(type==MediaCategoryType.TOP_ARTISTS_RADIO){
                dataManager.getRadioDetails(mediaItem, this);
            }else if(type==MediaCategoryType.LIVE_STATIONS){
                playLiveStation(mediaItem);
            }
        }catch (Exception e){
            // On failure a LiveStation is played again directly. A live-station item of another
            // class is fetched by id instead. An artist radio failure does nothing more.
            if(mediaItem instanceof LiveStation) {
                playLiveStation(mediaItem);
            }else if(type==MediaCategoryType.LIVE_STATIONS){
                // The numeric id is turned into a string by concatenation.
                dataManager.getLiveStationDetails(""+mediaItem.getId(), mediaItem.getSourceSection(), mediaItem.getExtraData(), this);
            }

        }
    }
    @Override
    public void onSwitchTab(int tab) {
        super.onSwitchTab(tab);
    }


    public void openArtistDetail(MediaItem item) {
        // Offline blocks the screen only when the network check setting is on. Unlike the listing
        // screen, this returns even if showing the error state throws.
        if (!AppUtils2.isConnected() && appSettings.isNetworkCheckEnabled()) {
            try {
                showErrorState(new ErrorCallback() {});
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return;
        }
        Fragment fragment = new ArtistDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_MEDIAITEM_DATA", item);
        bundle.putString("flurry_source_section", item.getSourceSection());
        bundle.putBoolean("isnotification", this.fromNotification);
        // The artist page is asked to play when the intent has "artistpage". It is also asked when
        // it has "artistpagemore" together with a content_type, which is forwarded as
        // moreContnetType.
        boolean isneedtoplay = this.getIntent().getBooleanExtra("artistpage", false);
        if(getIntent().getBooleanExtra("artistpagemore",false)){
            // getExtras() is non-null here, since the boolean extra was just read as true from it.
            if(  this.getIntent().getExtras().containsKey("content_type")){
                bundle.putString("moreContnetType", this.getIntent().getStringExtra("content_type"));
                isneedtoplay=true;
            }


        }

        bundle.putBoolean("isneedtoplay", isneedtoplay);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.b();
        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);

        fragmentTransaction.c(R.id.home_browse_by_fragmant_container, fragment, "ArtistDetailFragment");
        fragmentTransaction.addToBackStack("ArtistDetailFragment");
        fragmentTransaction.j();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        hideSearchBar();
        refreshHomeFragments();
        // Cleared so only the first artist page opened after a notification gets isnotification
        // set.
        fromNotification = false;


    }

    @Override
    public void onPlaylistItemClick(PlaylistItem item, int sectionType) {
        // Offline here shows a dialog, not the error state used by the other screens.
        if (!AppUtils2.isConnected()) {
            AppUtils.info("checkcheck","/3");
            AppUtils2.showNoConnectionDialog(HomeActivity.this);
            return;
        }
        MediaItem mediaItem = null;
        PlaylistCM playlist = item.getPlaylist();
        Map<String, List<String>> images = null;
        // Images go under the "image_500x500" key only when getImages(6) returns any; otherwise
        // the item's image map stays null.
        if (playlist.getImages(6).size() > 0) {
            images = new HashMap<String, List<String>>();
            images.put("image_500x500", playlist.getImages(6));
        }
        mediaItem = new MediaItem(playlist.getId(), playlist.getName(), null,
                null, null, playlist.getDescription(), MediaType.PLAYLIST.toString().toLowerCase(), 0, 0L, ScreenSource2.myplaylist.toString());
        mediaItem.setSourceType("my_playlist");
        mediaItem.setMediaType(MediaType.PLAYLIST);
        mediaItem.setImages(images);
        // The track count is narrowed to int.
        mediaItem.setTrackCount((int) playlist.getTrackCount());
        mediaItem.setMediaContentType(MediaContentType.MUSIC);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().b();
        Fragment playlistTransactionFrgment;
        Bundle arguments = new Bundle();
        playlistTransactionFrgment = new MediaDetailsFragment();
        arguments.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        arguments.putString("flurry_source_section", ScreenSource2.recently_played.toString());
        arguments.putBoolean("isfrom_user_playlist", true);
        playlistTransactionFrgment.setArguments(arguments);

        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        fragmentTransaction.c(R.id.home_browse_by_fragmant_container, playlistTransactionFrgment, "MediaDetailsActivity");
        fragmentTransaction.addToBackStack("MediaDetailsActivity");
        fragmentTransaction.j();
        hideSearchBar();
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

        refreshHomeFragments();
    }



    // Hides the mini cast player bar
    public void refreshMiniPlayerBar() {
        // Does nothing until showMiniCastPlayerBar has looked up bottomContainer, and nothing
        // without a media service.
        if (mediaService != null) {
            if (bottomContainer != null) {
                onPlayerStateHook();
                currentFragment = getMiniVideoFragment();
                if (bottomContainer.getVisibility() != View.GONE) {
                    bottomContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showDefaultScreen() {
        translateBottomViews(0);
    }

    private boolean isLoading;

    public void showMiniCastPlayerBar() {

        // The container is looked up lazily once and reused afterwards.
        if (bottomContainer == null) {

            bottomContainer = (LinearLayout) findViewById(R.id.llMiniCastPlayerBar);

        }

        // The bar is shown only while the service exists and is bound.
        if (mediaService != null && isMediaServiceBound()) {
            isLoading = true;
            onPlayerStateHook();
            currentFragment = getMiniVideoFragment();
            if (currentFragment instanceof MiniControllerFragment) {
                // Artwork is loaded only for this cast state, and only from the static instance's
                // selected item when its image URL is non-empty.
                if (castState == LanguageConfig.levelThree) {

                    try {
                        // getView() may be null before the fragment's view exists; the resulting
                        // exception is caught below.
                        ImageView imageView = currentFragment.getView().findViewById(R.id.icon_view);
                        if (imageView != null) {
                            AppUtils.debug("MiniPlayerArtwork", "Image not already available");
                            if (instance != null && instance.selectedMediaItem != null) {
                                String artwork = instance.selectedMediaItem.getImageUrl();
                                AppUtils.debug("MiniPlayerArtwork", "Image not already available :: " + artwork);
                                if (!TextUtils.isEmpty(artwork)) {
                                    ImageLoader.getInstance(this).loadImage(null, artwork, imageView, R.drawable.ic_default_blur_music, null);
                                }
                            }
                        }else {
                            AppUtils.debug("MiniPlayerArtwork", "Image already available");
                        }

                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                }
            }
            // The container is made visible even when the artwork step failed, because that
            // failure is caught inside.
            if (bottomContainer.getVisibility() != View.VISIBLE) {
                bottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    public void selectDownloadTab() {

        // The tab id is recorded before the bar selects it. The offline screen opens 200 ms later
        // on the main thread.
        selectedTabId = R.id.home_bottom_tab_download;
        bottomTabBar.selectTab(R.id.home_bottom_tab_download, false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOfflineFragment();
            }
        }, 200L);

    }

    public void setStickyBannerVisible(boolean visible) {
        try
        {
            // A null mainFragment or a missing layout throws, and it is only logged. The banner
            // shows only when asked for and ads are both enabled and available.
            RelativeLayout layout = (RelativeLayout) mainFragment.findView(R.id.rl_ad_banner_sticky);

            if (visible && AppUtils.isAdEnabled(this) && AppUtils.isAdAvailable(this))
                layout.setVisibility(View.VISIBLE);
            else
                layout.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }
    }

    public void setBrandHubBannerVisible(boolean visible) {
        try
        {
            RelativeLayout layout = (RelativeLayout) mainFragment.findView(R.id.rl_ad_banner_brandhub);

            if (visible && AppUtils.isAdEnabled(this) && AppUtils.isAdAvailable(this))
                layout.setVisibility(View.VISIBLE);
            else
                layout.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }
    }

    /**
     * True only when a banner has children and is also visible.
     */
    public boolean isStickyOrBrandAdShown()
    {
        try
        {
            if (AppUtils.isAdEnabled(this) && AppUtils.isAdAvailable(this))
            {
                RelativeLayout layoutSticky = (RelativeLayout) mainFragment.findView(R.id.rl_ad_banner_sticky);
                RelativeLayout layoutBrandhub = (RelativeLayout) mainFragment.findView(R.id.rl_ad_banner_brandhub);

                if ((layoutSticky.getChildCount() > 0 && layoutSticky.getVisibility() == View.VISIBLE)
                    || (layoutBrandhub.getChildCount() > 0 && layoutBrandhub.getVisibility() == View.VISIBLE))
                    return true;
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }

        return false;
    }

    /**
     * Unlike isStickyOrBrandAdShown, this counts banner children whatever their visibility.
     */
    public boolean hasAdBannerContent()
    {
        try
        {
            if (AppUtils.isAdEnabled(this) && AppUtils.isAdAvailable(this))
            {
                RelativeLayout layoutSticky = (RelativeLayout) mainFragment.findView(R.id.rl_ad_banner_sticky);
                RelativeLayout layoutBrandhub = (RelativeLayout) mainFragment.findView(R.id.rl_ad_banner_brandhub);

                if (layoutSticky.getChildCount() > 0 || layoutBrandhub.getChildCount() > 0)
                    return true;
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }

        return false;
    }

    public void showBrandHubScreen(BrandFragment brandFragment, String title, boolean addToBackStack, String apiName, boolean isOnBoarding, String adId)
    {
        AppUtils.log("openBrandHubScreen :::::::::: " + brandFragment.isFullScreenRequired() + " :::::::: " + addToBackStack + " ::: " + adId);

        ScreenAnalytics.trackScreen(this, "brand");

        // Full-screen brand pages hide the bottom tab bar and the player bar.
        setBottomBarVisible(!brandFragment.isFullScreenRequired());

        // Existing arguments are kept, and ad_id is added to them or replaces an earlier value.
        Bundle arguments = brandFragment.getArguments();
        if (arguments == null)
        {
            arguments = new Bundle();
        }
        arguments.putString("ad_id", adId);
        brandFragment.setArguments(arguments);

        AnalyticsTracker2.track("brand_" + apiName);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().b();

        // Unlike the other screens, this one opens with no custom animations.
        fragmentTransaction.c(R.id.home_browse_by_fragmant_container, brandFragment, "BrandHubScreen");

        fragmentTransaction.addToBackStack("BrandHubScreen");
        fragmentTransaction.j();
        showHomeFragment();
        updateMenuState();

        loadBrandHubBanner(adId);
    }

    public void setBottomViewVisible(boolean isVisible) {

        View bottomTouchView = null;

        try {
            if (mainFragment != null) {
                bottomTouchView = mainFragment.findView(R.id.rlTouchView);
            }
            if (isVisible) {
                collapseRadialMenu();
                if (bottomTouchView != null) {
                    bottomTouchView.setVisibility(View.VISIBLE);
                }
                radialMenu.setVisibility(View.VISIBLE);
                this.mainFragment.findView(R.id.view_mini_music_player_back).setVisibility(View.VISIBLE);
                // The touch view layout is captured only when currentTab is zero or below.
                if (currentTab <= 0) {
                    postTouchViewLayoutCapture();
                }
            } else {
                collapseRadialMenu();
                if (bottomTouchView != null) {
                    bottomTouchView.setVisibility(View.GONE);
                }
                radialMenu.setVisibility(View.GONE);
                this.mainFragment.findView(R.id.view_mini_music_player_back).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        // Kept in its own try so a missing MusicService.instance cannot stop the tab update below.
        try {
            AppUtils.debug("BottomView", "BottomView isVisible : " + isVisible + " ::Loading " + MusicService.instance.isLoading());
            AppUtils.debug("BottomView", "BottomView isVisible : " + isVisible + " ::Size " + MusicService.instance.getQueueSize());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            // Precedence makes this (playerBarFragment != null && !isVisible) ? queueSize > 0 :
            // isVisible. Hiding with a queue of 3 still gives true, so the player tab stays;
            // hiding with an empty queue or no player bar fragment gives false.
            final boolean show = playerBarFragment != null && !isVisible ? playerBarFragment.getQueueSize() > 0 : isVisible;
            if (bottomTabBar != null) {
                Menu menu = bottomTabBar.getMenu();
                if (menu != null) {
                    final MenuItem playerItem = menu.findItem(R.id.home_bottom_tab_player);
                    if (playerItem != null) {
                        // Only the latest call takes effect: a task still pending from an earlier
                        // call is cancelled before the new one is posted.
                        if (hideTask != null) {
                            mainHandler.removeCallbacks(hideTask);
                        }
                        hideTask = new Runnable() {
                            @Override public void run() {
                                try {
                                    playerItem.setVisible(show);
                                    playerItem.setEnabled(false);
                                }catch (Exception ex){
                                    AppUtils.logException(ex);
                                }
                            }
                        };
                        // The tab item changes 1.5 seconds after this call, not at once. It is
                        // always disabled, whether shown or hidden.
                        mainHandler.postDelayed(hideTask, 1500L);
                    }
                }
            }
        }catch (Exception ex){
            AppUtils.logException(ex);
        }
    }


    /**
     * Holds the last posted player-tab update so the next setBottomViewVisible call can cancel it
     * before it runs.
     */
    private Runnable hideTask;

    /**
     * Shows or hides the tab bar and the player bar together.
     */
    public void setBottomBarVisible(boolean isVisible) {
        if (bottomTabBar != null) {
            bottomTabBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (playerBar != null) {
            if (isVisible) {
                playerBar.showPlayerBar(true);
            } else {
                playerBar.hidePlayerBar();
            }
        }
    }

    public void hideMiniPlayer() {
        collapseRadialMenu();
    }

    public void showToolbarIfNeeded() {
        try {
            // Shown when the pager is on its first page or the music tab is selected, with no
            // active fragment and no overlay. This method never hides the toolbar.
            if ((viewPager.getCurrentItem() == 0
                    || bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_music) && activeFragment == null
                    && !isOverlayShown()) {
                findViewById(R.id.toolbar_actionbar).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onMediaItemUpdated(final MediaItem item, boolean isAddToQueue) {
    }

    @Override
    public void playMediaItem(MediaItem item) {
        try {
            // Only music items are handled; anything else is silently ignored. A single track
            // plays directly as a one-item list, and other music types are fetched with the
            // play-now option.
            if (item.getMediaContentType() == MediaContentType.MUSIC) {
                if (item.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getAlbumId(), item.getDetails(), item.getSourceSection());
                    track.setExtraData(item.getExtraData());
                    List<Track> tracks = new ArrayList<Track>();
                    tracks.add(track);
                    try {
                        // A missing progress bar must not stop playback, so a failure here is
                        // swallowed.
                        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                    }catch (Exception ex){
                    }
                    playerBar.playTracks(tracks,null, item.getSourceSection());
                } else {
                    dataManager.getMediaDetails(item, PlayerOption.OPTION_PLAY_NOW, this);
                }
            }

        } catch (Exception e) {
            AppUtils.error(getClass().getName() + ":1076", e.toString());
        }
    }

    @Override
    public void saveItemOffline(MediaItem item) {
        AppUtils.debug("HomeActivity", "Save Offline: " + item.getId());
        if (item.getMediaContentType() == MediaContentType.MUSIC) {
            if (item.getMediaType() == MediaType.TRACK) {
                // A track whose content type id is "109" is retyped to PODCAST_ALBUM on the
                // caller's own item. It is fetched through the data manager and not cached
                // directly.
                if (item.getContentTypeId() != null && item.getContentTypeId().equalsIgnoreCase("109")) {
                    item.setMediaType(MediaType.PODCAST_ALBUM);
                    dataManager.getMediaDetails(item, PlayerOption.OPTION_SAVE_OFFLINE, this);
                } else {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getAlbumId(), item.getDetails(), item.getSourceSection());
                    track.setContentTypeId(item.getContentTypeId());
                    CacheManager.saveOffline(HomeActivity.this, item, track);
                    AppUtils2.trackLongPress(HomeActivity.this, LongPressMenu.LongPressMenuSong.toString(), item);
                }

            } else if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST || item.getMediaType() == MediaType.PODCAST_ALBUM) {
                dataManager.getMediaDetails(item, PlayerOption.OPTION_SAVE_OFFLINE, this);
                // PLAYLIST and PODCAST_ALBUM are both tracked as the playlist long-press entry.
                if (item.getMediaType() == MediaType.ALBUM)
                    AppUtils2.trackLongPress(HomeActivity.this, LongPressMenu.LongPressMenuAlbum.toString(), item);
                else
                    AppUtils2.trackLongPress(HomeActivity.this, LongPressMenu.LongPressMenuPlaylist.toString(), item);
            }
        } else {
            // Any non-music item is cached with no Track and tracked as a video long-press.
            CacheManager.saveOffline(HomeActivity.this, item, null);
            AppUtils2.trackLongPress(HomeActivity.this, LongPressMenu.LongPressMenuVideo.toString(), item);
        }

    }

}
