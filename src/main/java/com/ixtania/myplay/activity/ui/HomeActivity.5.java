package com.ixtania.myplay.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.api.ApiRequest;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.DetailsFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.ListingFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.UserForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoListingFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.myplay.activity.util.TabSelectionHelper;
import com.ixtania.myplay.activity.util.cast.VideoPlayEventTracker;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import com.ixtania.sdk.brandhub.ui.fragments.BrandFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import thirdparty.sdk.api.core.app.host.ActivityCallback;

public class HomeActivity extends MainActivity implements ResponseListener,
        MediaItemOptionListener,
        ListingFragment.HomeListingListener,
        BaseFragment.FragmentCallback,
        MediaDetailsOptionListener,
        MediaActionListener,
        TabSelectionHelper.OnTabSelectedListener,
        OnBrandHubItemClickListener, ActivityCallback {

    public static HomeActivity instance;
    public static boolean isInForeground;
    public static boolean isAppForeground;
    public MediaItem currentMediaItem;
    private Context appContext;
    public MediaItem currentVideoItem;
    private AppPreferences appSettings;
    private String flurrySection;
    private String currentSection;
    private String sourceId;
    private int sourceIndex;
    public int currentVideoPosition;
    private ConfigChangeReceiver2 connectivityReceiver;
    protected HomeBottomTabBar bottomTabBar;
    /**
     * How we determine that we're switching from landscape to standard; and
     * from potrait to standard.
     */
    private OrientationState orientationState;
    OrientationEventListener orientationListener;
    private View contentView;
    public float scrollOffset;
    private HomeCacheStore homeCacheStore;
    private Bundle savedState;
    ViewPager viewPager;
    HomePagerAdapter homePagerAdapter;
    public Video currentVideo;
    private PromoUnit promoUnit;
    private String subSectionDescription;
    private PlaylistUpdateReceiver playlistReceiver;
    private CacheStateReceiver connectivityReceiver2;
    public BaseFragment currentFragment2;
    private String pendingBucketId;
    private DiscoverSearchResultIndexer searchResultIndexer;
    private boolean isLoaded = false;
    private boolean fromNotification = false;
    /**
     * Posted work runs on the main thread, where fragment transactions and view changes must
     * happen.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * current content type represents the latest tab tapped - defualt is Music
     */
    private MediaContentType currentContentType = MediaContentType.MUSIC;
    private boolean stateFlag = false;
    private boolean isFirstLaunch = true;
    private boolean isReady;
    private boolean isWaiting;
    private boolean contentRefreshNeeded;
    private boolean isRestored;
    public boolean isExpanded;
    public List<MediaItem> playlistItems;
    VideoPlayEventTracker mediaSessionHelper;
    public int castNextIndex;
    boolean nextVideoLoading;
    boolean distanceChanged;
    Runnable pendingRunnable;

    /**
     * The orientation state.
     */
    private enum OrientationState {
        /**
         * Each WATCH state leads only to its matching SWITCH state; a null state means the
         * listener ignores all readings.
         */
        WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD, WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    /**
     * Enable/diable a Orientation Event listener for detecting if the screen
     * orientation had changed due to the device orientation, and if its true
     * then cancel activity orientation locking (-1).
     */
    private void enableOrientationListener(boolean enable) {
        // The rate 3 is SensorManager.SENSOR_DELAY_NORMAL. A new listener replaces the field on
        // every call, and the callbacks disable whatever listener the field holds at that moment.
        orientationListener = new OrientationEventListener(this, 3) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Two-step hysteresis. From WATCH_FOR_LANDSCAPE_CHANGES, a reading of 60–120 or
                // 240–300 degrees moves to the switch state. Only a later reading of 40 or less,
                // or 320 or more, unlocks rotation. For example 90 then 10 unlocks, while a device
                // held at 50 never does. The gaps between the bands keep a wobble near one edge
                // from toggling the state.
                if (orientationState != null
                        && (orientationState == OrientationState.WATCH_FOR_LANDSCAPE_CHANGES)
                        && ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300))) {
                    // Possible landscape orientation.
                    orientationState = OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (orientationState != null
                        && (orientationState == OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD)
                        && ((orientation <= 40 || orientation >= 320))) {
                    // Switched from landscape, stop listening to changes.
                    if (AppUtils2.isAutoRotateEnabled(HomeActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // With a null state every branch below fails, so the listener does nothing
                        // further even before disable takes effect.
                        orientationState = null;
                        orientationListener.disable();
                    }
                } else if (orientationState != null
                        && (orientationState == OrientationState.WATCH_FOR_POTRAIT_CHANGES)
                        && ((orientation >= 300 && orientation <= 359) || (orientation >= 0 && orientation <= 45))) {
                    // Possible portrait orientation.
                    orientationState = OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD;
                } else if (orientationState != null
                        && (orientationState == OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD)
                        && ((orientation <= 300 && orientation >= 240) || (orientation <= 130 && orientation >= 60))) {
                    // Switched from portrait, stop listening to changes.
                    if (AppUtils2.isAutoRotateEnabled(HomeActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        orientationState = null;
                        orientationListener.disable();
                    }
                }
            }
        };
        // With false the new listener is stored but never enabled, so no orientation state changes
        // happen.
        if (enable) {
            orientationListener.enable();
        }
    }

    private void openWebGame() {
        // Cleared before handing off to the game screen.
        isLoaded = false;
        Intent intent = new Intent(this, WebViewGameActivity.class);
        // The session id is joined with "&" when the address already has a query, else with "?".
        // "g?x=1" becomes "g?x=1&session_id=S" and "g" becomes "g?session_id=S". pendingBucketId
        // must be non-null and is itself rewritten, so each call appends another session_id.
        if (pendingBucketId.contains("?")) {
            pendingBucketId = pendingBucketId
                    + "&session_id="
                    + AppPreferences.getInstance(getApplicationContext())
                    .getSessionId();
        } else {
            pendingBucketId = pendingBucketId
                    + "?session_id="
                    + AppPreferences.getInstance(getApplicationContext())
                    .getSessionId();
        }
        intent.putExtra("web_address", pendingBucketId);
        startActivity(intent);
    }

    private void loadCastItemDetails() {
        if (mediaSessionHelper == null) {
            try {
                // Runs only while mediaSessionHelper is null. Null custom data, a missing key or a
                // non-numeric DeliveryId throws before the helper is set, leaving it null so a
                // later call tries again.
                JSONObject data = getCastMediaInfo().getCustomData();
                String itemId = data.get("itemId").toString();
                String title = data.get("title").toString();
                String deveryId = data.get("DeliveryId").toString();
                if (!TextUtils.isEmpty(itemId)) {
                    mediaSessionHelper = VideoPlayEventTracker.getInstance(this);
                    mediaSessionHelper.trackPlay(itemId, title, Long.parseLong(deveryId));
                }
            } catch (Exception e) {

            }
        }
    }

    private void loadNextVideoForCast(final MediaInfo mediaInfo) {
        AppLogger.debug("NextVideoAdd", "NextVideoCast::::::::" + nextVideoLoading);
        // Guards against overlapping related-video fetches. The flag is cleared on both success
        // and failure, so one failed request does not block the next.
        if (nextVideoLoading) {
            return;
        }
        nextVideoLoading = true;
        AppLogger.debug("NextVideoAdd", "NextVideoCast::::::::" + nextVideoLoading + " ::: mCurruntVideoPosition:" + currentVideoPosition + " :: loadedCount:" + castNextIndex);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onStart(int index) {
                nextVideoLoading = true;
            }

            @Override
            public void onSuccess(int index, Map<String, Object> response) {
                List<MediaItem> mediaItem = (List<MediaItem>) response
                        .get("response_key_related_video");
                if (mediaItem != null && mediaItem.size() > 0) {
                    // Queue the first related video that isn't the current one.
                    for (int mediaCount = 0; mediaCount < mediaItem.size(); mediaCount++) {
                        final MediaItem item = mediaItem.get(mediaCount);
                        item.setSourceSection("video_similar");
                        if (item.getId() == currentVideoItem.getId()) {
                            continue;
                        } else {
                            AppLogger.debug("NextVideoAdd", "NextVideoCast::::::::" + nextVideoLoading + " ::: mCurruntVideoPosition:" + currentVideoPosition + " :: New Added :" + item.getTitle());
                            PlayerQueueManager.addItem(mediaItem.get(mediaCount));
                            playlistItems.clear();
                            playlistItems.addAll(PlayerQueueManager.getInstance().getItems());
                            break;
                        }
                    }

                    // The next index is one past the current position, so position 2 gives 3. If
                    // item 3 is to be skipped, currentVideoPosition itself advances to 3 and the
                    // index becomes 4. Only one item is skipped this way.
                    castNextIndex = currentVideoPosition + 1;
                    // Nothing is fetched when the current video is already last in the playlist.
                    if (castNextIndex < playlistItems.size()) {
                        currentMediaItem = playlistItems.get(castNextIndex);
                        if (AppUtils2.shouldSkipItem(currentMediaItem)) {
                            castNextIndex = ++currentVideoPosition + 1;
                            currentMediaItem = playlistItems.get(castNextIndex);
                        }
                        AppLogger.debug("NextVideoAdd", "NextVideoCast::" + currentMediaItem.getTitle());
                        if (!AppUtils2.shouldSkipItem(currentMediaItem) && currentMediaItem != null) {
                            dataManager.fetchItemStatus(currentMediaItem,
                                    sourceIndex, currentSection, sourceId, HomeActivity.this, flurrySection);
                        }
                    }
                }

                nextVideoLoading = false;
            }

            @Override
            public void onFailure(int requestId,
                                  ApiRequest.ErrorCode errorCode, String message) {
                nextVideoLoading = false;
            }
        };

        dataManager.fetchSimilarContent(null, currentVideoItem,
                responseListener, 1, "");
    }

    private void refreshForYouFragments() {
        for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
            if (getSupportFragmentManager().getFragments().get(i) instanceof UserForYouFragment) {
                ((UserForYouFragment) getSupportFragmentManager().getFragments().get(i)).refreshContent();
            }
        }
    }

    private void playLiveStation(MediaItem item) {
        PlayerBarFragment playerBar = playerBarFragment;
        // The player bar's last played item is cleared before playback switches to the station.
        if (playerBar != null) {
            playerBar.lastPlayedItem = null;
        }
        // The item must be a LiveStation; any other type fails this cast.
        LiveStation station = (LiveStation) item;
        Track track = new Track(station.getId(), station.getTitle(), station.getDescription(), null,
                station.getImageUrl(), station.getImageUrl(), item.getImages(), item.getAlbumId(), item.getMediaType());
        track.setSourceSection(item.getSourceSection());
        track.setStationType(station.getStationType());
        // Prefer the higher quality streams when audio caching allows it.
        if (AudioCacheManager.isCacheEnabled(appContext) && !TextUtils.isEmpty(station.getHighQualityUrl())) {
            track.setMediaHandle(station.getHighQualityUrl());
        } else if (AudioCacheManager.isCacheEnabled(appContext) && !TextUtils.isEmpty(station.getMediumQualityUrl())) {
            track.setMediaHandle(station.getMediumQualityUrl());
        } else {
            track.setMediaHandle(station.getStreamUrl());
        }
        List<Track> tracks = new ArrayList<>();
        tracks.add(track);
        for (Track stationTrack : tracks) {
            stationTrack.setMediaItem(station);
        }
        getPlayerService().playNow(tracks, PlayerMode.LIVE_STATION_RADIO);
        // Details and track info are both keyed by the station id as a string together with the
        // LIVE type.
        String stationId = "" + station.getId();
        AudioCacheUtils.saveMediaDetails(this, stationId, MediaType.LIVE.toString(),
                GsonProvider.getInstance().getGson(GsonProvider.DEFAULT).toJson(station));
        AudioCacheUtils.saveTrackInfo(this, "" + station.getId(), MediaType.LIVE.toString(), station.getTitle(),
                station.getImages(), null, null);
    }

    public static void refreshHomeFragments() {
        HomeActivity activity = instance;
        // Does nothing when no instance is set or it has no home fragments.
        if (activity != null) {
            List<HomeContentFragment> fragments = activity.getHomeFragments();
            if (fragments != null) {
                for (HomeContentFragment fragment : fragments) {
                    fragment.refreshContent();
                }
            }
        }
    }

    // To load next item in queue for cast
    private void loadQueueNextVideoForCast(final MediaInfo mediaInfo) {
        AppLogger.debug("NextVideoAdd", "FromQueueNextVideoCast::::::::" + nextVideoLoading);
        MediaItem queueMediaItem = null;
        try {
            queueMediaItem = PlayerQueueManager.getNextItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null next item, or an exception from the queue, falls back to fetching related videos.
        if (queueMediaItem == null) {
            // If Queue is empty
            loadNextVideoForCast(mediaInfo);
        } else {

            if (nextVideoLoading) {
                return;
            }
            AppLogger.debug("NextVideoAdd", "NextVideoCast::::::::" + nextVideoLoading + " ::: mCurruntVideoPosition:" + currentVideoPosition + " :: New Added1 :" + queueMediaItem.getTitle());
            nextVideoLoading = true;
            AppLogger.debug("NextVideoAdd", "FromQueueNextVideoCast::::::::" + nextVideoLoading + " ::: mCurruntVideoPosition:" + currentVideoPosition + " :: loadedCount:" + castNextIndex);
            // The item fetched is the playlist entry after currentVideoPosition, not the queue
            // item logged above. The loading flag is set and cleared within this one call.
            castNextIndex = currentVideoPosition + 1;
            if (castNextIndex < playlistItems.size()) {
                currentMediaItem = playlistItems.get(castNextIndex);
                AppLogger.debug("NextVideoAdd", "FromQueueNextVideoCast::" + currentMediaItem.getTitle());
                if (!AppUtils2.shouldSkipItem(currentMediaItem) && currentMediaItem != null) {
                    dataManager.fetchItemStatus(currentMediaItem,
                            sourceIndex, currentSection, sourceId, this, flurrySection);
                }
            }
            nextVideoLoading = false;
        }
    }

    private void openMoodDiscover(MediaItem item) {
        MusicCategoriesResponse categoriesResponse = homeCacheStore.getMusicCategoriesResponse();
        // The item id is narrowed to int for the Mood.
        Mood mood = new Mood((int) item.getId(), item.getTitle(), "", "");
        Discover discover = Discover.newInstance();
        discover.setMood(mood);
        discover.setTitle(getResources().getString(R.string.editore_categories_title));
        // With no connection in offline mode, the dialog is shown and nothing is fetched, even if
        // showing the dialog throws.
        if (!AppUtils2.isOnline() && appSettings.isOfflineMode()) {
            try {
                showOfflineDialog(new MainActivity.OfflineDialogListener() {
                });
                return;
            } catch (Exception e) {
                AppLogger.logException(e);
                return;
            }
        }
        dataManager.fetchDiscoverResults(String.valueOf(item.getId()), searchResultIndexer, this, discover);
        // Categories are requested only when none are cached, after the discover request has been
        // sent.
        if (categoriesResponse == null) {
            dataManager.fetchMusicCategories(this);
        }
    }

    /**
     * Pops the brand hub fragments from the top of the back stack, one at a time.
     */
    private void popBrandFragments() {
        try {
            // Stops when one back-stack entry or fewer remain, so the bottom entry is never taken,
            // or when the top entry is not a BrandFragment. The top fragment is looked up by using
            // the entry name as a tag, so brand fragments must be added with a matching tag and
            // back-stack name.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                String name = getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                AppLogger.debug("HomeActivity", "back stack name " + name);
                if (getSupportFragmentManager().findFragmentByTag(name) instanceof BrandFragment) {
                    // The back-stack call runs 200 ms after the check, and the next check runs 500
                    // ms after that, so each brand fragment in the chain takes about 700 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getSupportFragmentManager().l();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popBrandFragments();
                                    }
                                }, 500L);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    }, 200L);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Update the displayed fragment according to the selected tab.
     *
     * @param selectedTabIndex the id of the selected tab.
     * @return whether the tab was handled.
     */
    private boolean setRootFragment(int selectedTabIndex) {
        // Returns false for any id other than the video and radio tabs, so the caller can handle
        // it.
        AppLogger.info("showNoDataDialog ::::::::::::::::: onTabSelected " + selectedTabIndex);
        AppUtils2.setNoDataDialogShown(false);
        subSectionDescription = "No sub section description";
        switch (selectedTabIndex) {
            case R.id.home_bottom_tab_video:
                currentContentType = MediaContentType.VIDEO;
                updateToolbarDividerAndShadow(false, true);
                setTabsVisible(false);
                String sectionName = null;
                try {
                    subSectionDescription = SourceName.Video.toString();
                    sectionName = AnalyticsEvent.VideoSection.toString();
                } catch (Exception e) {
                }

                VideoListingFragment videoListingFragment = new VideoListingFragment();
                videoListingFragment.setPromoFactory(this);
                Bundle args = new Bundle();
                args.putSerializable("fragment_argument_media_content_type",
                        MediaContentType.VIDEO);
                args.putSerializable(
                        "fragment_argument_media_category_type",
                        MediaCategoryType.LATEST);
                args.putString("flurry_sub_section_description",
                        subSectionDescription);
                videoListingFragment.setArguments(args);
                videoListingFragment.setPromoUnit(promoUnit);

                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit, // exit
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit);
                // The tag and the back-stack name are the same string. The back-stack helpers rely
                // on this to find the top fragment by tag.
                transaction.c(R.id.home_browse_by_fragmant_container,
                        videoListingFragment, "tab_video");
                transaction.g("tab_video");
                transaction.j();
                findViewById(R.id.home_browse_by_fragmant_container)
                        .setVisibility(View.VISIBLE);
                refreshHomeFragments();

                if (!contentRefreshNeeded) {
                    videoListingFragment.setPromoUnit(promoUnit);
                }

                // The video hint is cleared only on exactly the second visit, and only while it is
                // still pending.
                if (appSettings.getVideoSectionVisits() == 2 && appSettings.isVideoHintPending()) {
                    appSettings.clearVideoHint();
                }
                String category = MediaCategoryType.NEW.toString();
                Map<String, String> params = new HashMap<String, String>();
                AppLogger.debug("HomeActivity", "TabSelected: " + category);
                params.put(AnalyticsKey2.TabSelected.toString(), category);
                AnalyticsTracker.logEvent(sectionName, params);
                handleVideoMoreIntent();
                break;
            case R.id.home_bottom_tab_radio:

                updateToolbarDividerAndShadow(false, true);
                setTabsVisible(false);
                RadioListingFragment radioListingFragment = new RadioListingFragment();
                radioListingFragment.setListingListener(this);

                FragmentTransaction transactionRadio = getSupportFragmentManager()
                        .beginTransaction();
                transactionRadio.setCustomAnimations(
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit, // exit
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit);
                transactionRadio.c(R.id.home_browse_by_fragmant_container,
                        radioListingFragment, "tab_radio");
                transactionRadio.g("tab_radio");
                transactionRadio.j();
                findViewById(R.id.home_browse_by_fragmant_container)
                        .setVisibility(View.VISIBLE);
                refreshHomeFragments();
                if (!contentRefreshNeeded) {
                    radioListingFragment.setPromoUnit(promoUnit);
                }
                // Open the radio item requested through the launching intent, if any.
                bottomTabBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isLiveRadio = getIntent().getBooleanExtra(
                                    "live_radio", false);
                            if (isLiveRadio
                                    || getIntent().getStringExtra("radio_id") != null
                                    || getIntent().getStringExtra("mood_id") != null
                                    || getIntent().getStringExtra("era_id") != null) {
                                try {
                                    if (getIntent().getStringExtra("radio_id") != null) {
                                        long radioId = Long.parseLong(getIntent()
                                                        .getStringExtra(
                                                                "radio_id"));
                                        // A zero id is ignored. A non-numeric id throws and is
                                        // caught, and the extras are still cleared.
                                        if (radioId != 0) {
                                            MediaItem mediaItem = new MediaItem(
                                                    radioId, "Live Radio", "",
                                                    "", "", "",
                                                    MediaType.LIVE.toString(), 0, 0L, ScreenSource2.ad_deeplink.toString());
                                            mediaItem
                                                    .setMediaContentType(MediaContentType.RADIO);
                                            onRadioItemClick(
                                                    mediaItem,
                                                    MediaCategoryType.LIVE_STATIONS);
                                        }
                                    } else if (getIntent().getStringExtra("mood_id") != null) {
                                        long radioId = Long.parseLong(getIntent()
                                                .getStringExtra("mood_id"));
                                        if (radioId != 0) {
                                            MediaItem mediaItem = new MediaItem(
                                                    radioId, "", "", "", "", "",
                                                    MediaType.DISCOVER.toString(),
                                                    0, 0L, ScreenSource2.ad_deeplink.toString());
                                            // A mood id opens mood discovery rather than a radio
                                            // station.
                                            openMoodDiscover(mediaItem);
                                        }
                                    } else if (getIntent().getStringExtra("era_id") != null) {
                                        long radioId = Long.parseLong(getIntent()
                                                .getStringExtra("era_id"));
                                        if (radioId != 0) {
                                            MediaItem mediaItem = new MediaItem(
                                                    radioId, "", "", "", "", "",
                                                    MediaType.ARTIST.toString(),
                                                    0, 0L, ScreenSource2.ad_deeplink.toString());
                                            // An era id is played as artist radio.
                                            mediaItem.setIsRadio(true);
                                            onRadioItemClick(
                                                    mediaItem,
                                                    MediaCategoryType.TOP_ARTISTS_RADIO);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Removing the extras keeps a later radio tab selection from
                                // opening the same item again.
                                getIntent().removeExtra("radio_id");
                                getIntent().removeExtra("mood_id");
                                getIntent().removeExtra("era_id");
                                getIntent().removeExtra("live_radio");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Moves the player bar and the content view up by the given distance.
     */
    private void translateBottomViews(int distance) {
        BaseFragment fragment = currentFragment2;
        // While a DetailsFragment is current, only a zero distance is applied, which resets both
        // views.
        if (fragment == null || !(fragment instanceof DetailsFragment) || distance == 0) {
            View container = playerBarContainer;
            AppLogger.debug("Distance", "Distance:::" + distance);
            if (container != null) {
                // A negative translation moves the views up, so a distance of 120 gives -120 px.
                // contentView moves only while it is visible.
                float translation = -distance;
                container.setTranslationY(translation);
                View view = contentView;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    contentView.setTranslationY(translation);
                }
            }
            if (distance == 0) {
                distanceChanged = false;
            } else {
                distanceChanged = false;
            }
        }
    }

    /**
     * Pops the popup fragments from the top of the back stack, one at a time.
     */
    private void popPopupFragments() {
        try {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 1) {
                String name = getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                AppLogger.debug("HomeActivity", "back stack name " + name);
                // Same rules as popBrandFragments, applied to PopupFragment entries.
                if (getSupportFragmentManager().findFragmentByTag(name) instanceof PopupFragment) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getSupportFragmentManager().l();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popPopupFragments();
                                    }
                                }, 500L);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    }, 200L);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
