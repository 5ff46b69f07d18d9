/*
 * Shows the user's downloaded playlists in a list and lets them open a playlist, add it to the
 * play queue or start an upgrade. On start, a background task rebuilds a list held by the shared
 * CacheHelper instance from two sources: cached media sets and user-created playlists marked as
 * cached. It then posts that list to the private adapter on the UI thread. The adapter copies the
 * list and, when ads are allowed and the device is online, inserts banner placeholder items. It
 * appends one extra row that shows the first cached home listing. Row taps and the more button go
 * through the adapter's click handler to a detail screen or an options popup, whose listener
 * queues tracks on the player bar taken from the host activity.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheColumns;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.CacheHelper;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.listing.EmptyMessageAdapter;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment holding the downloads list; onCreate must run before onCreateView because
 * setupRecyclerView reads the store obtained there.
 */
public class PlaylistDownloadFragment extends Fragment {
    /**
     * Shared CacheHelper instance whose playlistItems list is rebuilt by loadPlaylistDownloads and
     * copied into the adapter; onDestroy replaces that list and drops the reference.
     */
    private CacheHelper playlistDataStore;
    private RecyclerView recyclerView;
    private PlaylistDownloadAdapter adapter;
    private View rootView;
    private PlayerBarFragment playerBar;
    /**
     * Upgrade callback wired to the footer row's button; it forwards to onUpgradeRequested.
     */
    EmptyMessageAdapter.UpgradeListener upgradeListener = new EmptyMessageAdapter.UpgradeListener() {
        @Override
        public void onUpgrade() {
            onUpgradeRequested();
        }
    };

    /**
     * Binds the RecyclerView from the inflated root, seeds a new adapter with whatever the store
     * currently holds, attaches the cached home listings, and only then sets the adapter. The
     * items are reloaded later in onStart.
     */
    private void setupRecyclerView() {
        this.recyclerView = rootView.findViewById(R.id.download_playlist_recycleView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The scroll to the top is posted 100 ms later so it runs after the first layout pass; any
        // exception it raises is logged instead of propagating out of the posted Runnable.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    recyclerView.scrollToPosition(0);
                } catch (Exception e) {
                  AppLogger.logException(e);
                }
            }
        }, 100);
        recyclerView.setClipToPadding(false);
        adapter = new PlaylistDownloadAdapter();
        adapter.setItemsAndRefresh(playlistDataStore.playlistItems);
        refreshHomeListing();
        recyclerView.setAdapter(adapter);
    }
    /**
     * Starts the payment flow, but first shows the no-network dialog and returns if
     * AppUtils2.isOnline reports no connection, so the event is not logged and the activity is not
     * opened while offline.
     */
    private void onUpgradeRequested() {
        boolean isloggedIn = AppUtils2.isOnline();
        if (!isloggedIn) {
            AppUtils2.showNoNetworkDialog(getActivity());
            return;
        }

        // Boxed Boolean, so toString yields the text form of the login state placed in the
        // analytics map.
        Boolean isLoggedIn = AppPreferences.getInstance(getContext()).isLoggedIn();
        Map<String, String> flurryDataMap = new HashMap<String, String>();
        flurryDataMap.put(AnalyticsKey.SourcePage.toString(), AnalyticsKey.OfflineMusic.toString());
        flurryDataMap.put(AnalyticsKey.LoggedIn.toString(), isLoggedIn.toString());
        AnalyticsTracker.logEvent(AnalyticsKey.TapsOnUpgrade.toString(), flurryDataMap);

        // Opens IxtaniaPayActivity with a source label and the trial flag set, started for a
        // result under request code 1001.
        Intent upgradeIntent = new Intent(getActivity(), IxtaniaPayActivity.class);
        upgradeIntent.putExtra("Source", "Download Page");
        upgradeIntent.putExtra("is_trial", true);
        startActivityForResult(upgradeIntent, 1001);
    }
    /**
     * Player bar captured in onCreate; the add-to-queue option calls addToQueue on it.
     */
    PlayerBarFragment getPlayerBar() {
        return playerBar;
    }

    /**
     * Drops the adapter's cached banner layouts; the next bind of an ad row creates a new map and
     * loads fresh banners.
     */
    public void clearAdapterAdLayouts() {
        if (adapter != null) {
            adapter.clearAdLayouts();
        }
    }

    /**
     * Does nothing until both the adapter exists and PlaylistsFragment has a cached home response.
     */
    public void refreshHomeListing() {
        // The host activity is the listener only when it is a HomeActivity; otherwise no listener
        // is set.
        if (adapter != null && PlaylistsFragment.getCachedHomeResponse() != null) {
            adapter.setHomeListener(getActivity() instanceof HomeActivity ? (HomeActivity) getActivity() : null);
            adapter.setHomeListings(PlaylistsFragment.getCachedHomeResponse().getListings());
        }
    }

    /**
     * Renames the first adapter item whose id matches and redraws only that row. Adapter positions
     * match list indexes here because the extra listing row comes after every item. Ad
     * placeholders carry id 0, so an id of 0 would match the first banner instead.
     */
    public void updateItemName(long id, String name) {

        if (adapter == null || adapter.items == null) return;

        for (int i = 0; i < adapter.items.size(); i++) {

            if (adapter.items.get(i).getId() == id) {
                adapter.items.get(i).setTitle(name);
                // The local variable shadows the field with the same object typed as the base
                // adapter; the null check repeats the guard above.
                RecyclerView.Adapter adapter = this.adapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player bar comes from the host HomeActivity's field when the host is a HomeActivity.
        // Otherwise it comes from the static HomeActivity.instance, and it stays null if that is
        // null too.
        if (playerBar == null) {
            if (getActivity() instanceof HomeActivity)
                playerBar = ((HomeActivity) getActivity()).playerBarFragment;
            else {
                MainActivity mainActivity = HomeActivity.instance;
                if (mainActivity != null) {
                    playerBar = mainActivity.playerBar;
                }
            }
        }
        this.playlistDataStore = CacheHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_download, container, false);
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the store is shared, it is handed a fresh empty list rather than keeping this
        // screen's entries, so the next reader of playlistItems starts empty.
        this.playlistDataStore.playlistItems = new ArrayList<>();
        this.playlistDataStore = null;
        this.adapter = null;
        this.recyclerView = null;
        this.rootView = null;
        this.playerBar = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs a full reload each time the fragment becomes visible, so downloads finished
        // elsewhere appear when the user returns.
        loadPlaylistDownloads();
    }
    /**
     * Rebuilds the shared list off the UI thread, then posts it to the adapter. Offline media sets
     * are added first, then cached user-created playlists, so that is the order before ads are
     * inserted.
     */
    public void loadPlaylistDownloads() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first so that repeated starts do not pile up duplicate entries in
                    // the shared list.
                    playlistDataStore.playlistItems.clear();
                    AppLogger.logMessage("0 PlaylistDownloads::::::: " + playlistDataStore.playlistItems.size());
                    List<MediaSetDetails> mediaSetDetails = AudioCacheManager.getCachedPlaylists(getContext());
                    // Each cached media set becomes a playlist item tagged as a user offline
                    // playlist with the downloads screen source; these fields feed analytics and
                    // the detail screen flags.
                    for (MediaSetDetails setDetails : mediaSetDetails) {
                        MediaItem item = new MediaItem(setDetails);
                        item.screensource = ScreenSource.my_playlist_downloads.toString();
                        item.setSourceSection("my_playlist_downloads");
                        item.setPlaylistType(MediaItem.USER_OFFLINE_PLAYLIST);
                        item.setMediaType(MediaType.PLAYLIST);
                        playlistDataStore.playlistItems.add(item);
                    }

                    AppLogger.logMessage("1 PlaylistDownloads::::::: " + mediaSetDetails.size() + " :: " + playlistDataStore.playlistItems.size());
                    // The selection is a SQL condition built from the column name at
                    // TABLE_COLUMNS[3][6] compared with the quoted name of the CACHED state, so
                    // only playlists in that state are returned.
                    ArrayList<PlaylistCM> playlistCMS = AudioCacheManager.getPlaylists(getContext(), CacheColumns.TABLE_COLUMNS[3][6] + "='" + CacheStateHolder.CacheState.CACHED.toString() + "'");
                    for (PlaylistCM playlistCM : playlistCMS) {
                        MediaItem item = new MediaItem(playlistCM);
                        // User-created playlists get USER_CREATE_PLAYLIST. Based on this type, the
                        // detail screen receives isfrom_user_playlist instead of the offline flag,
                        // and the options popup hides delete.
                        item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
                        item.screensource = ScreenSource.my_playlist_downloads.toString();
                        item.setSourceSection("my_playlist_downloads");
                        item.setMediaType(MediaType.PLAYLIST);
                        playlistDataStore.playlistItems.add(item);
                    }
                    AppLogger.logMessage("PlaylistDownloads::::::: " + mediaSetDetails.size() + " :: " + playlistCMS.size() + " ::: " + playlistDataStore.playlistItems.size());
                } catch (Exception e){
                    AppLogger.logDebug("DPF",""+e.toString());
                }
                // Skipped when the fragment is detached. On the UI thread the adapter may already
                // be null after onDestroy, hence the second check before copying.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.setItemsAndRefresh(playlistDataStore.playlistItems);
                                // Tells the store's own listeners that the playlists changed, only
                                // after the adapter has its copy.
                                playlistDataStore.notifyPlaylistsChanged();
                            }
                        }
                    });

            }
        });


    }

    /**
     * Adapter over a private copy of the playlist items with ad placeholders mixed in. View type 0
     * is the empty message, 1 a playlist row, adViewType a banner, and 4 the home-listing row
     * placed just after the items. It is also the click listener for row containers and more
     * buttons.
     */
    private class PlaylistDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * View type for banner rows; getItemViewType returns it for items whose title starts with
         * adUnitPrefix.
         */
        int adViewType = 3;
        private AdManager adManager;
        private ImageLoader imageLoader;
        /**
         * Banner layouts keyed by adapter position, so scrolling a banner row back into view
         * reuses its loaded layout.
         */
        private HashMap<Integer, RelativeLayout> adLayouts;
        /**
         * Holds playlists plus ad placeholder items; indexes equal adapter positions, and the
         * extra home-listing row sits at index items.size().
         */
        public List<MediaItem> items;
        private List<HomeListingData> homeListings;
        private HomeListingListener homeListener;

        private String adUnitPrefix;
        private MediaItemOptionListener optionsListener;

        private PlaylistDownloadAdapter() {
            adManager = AdManager.getInstance(getActivity());
            adLayouts = new HashMap<>();
            items = new ArrayList<>();
            homeListings = new ArrayList<>();
            adUnitPrefix = "ad_unit_id_";
            // Receives the options chosen in MediaOptionsPopup2 and row taps routed from onClick;
            // only show-details and add-to-queue do anything here.
            optionsListener = new MediaItemOptionListener() {
                @Override
                public void onMediaItemOptionShowDetailsSelected(MediaItem item, int position) {
                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (adapter.getItemViewType(i) == 1) {
                            mediaItems.add(items.get(i));
                            if (items.get(i).getId() == item.getId()) {
                                // Example: items [ad, A, B] and a tap on B at adapter position 2
                                // give mediaItems [A, B] and position 1. If no id matches, the
                                // incoming position is passed on unchanged.
                                position = mediaItems.size() - 1;
                            }
                        }
                    }
                    Fragment contentFragment = new ContentFragment();
                    Bundle metaBundle = new Bundle();
                    metaBundle.putSerializable("EXTRA_MEDIA_ITEM", item);

                    if (item.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
                        metaBundle.putBoolean("isfrom_user_playlist", true);
                    } else {
                        metaBundle.putBoolean("EXTRA_IS_FROM_OFFLINE", true);
                    }
                    metaBundle.putString("flurry_source_section", item.getSourceSection());
                    metaBundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItems);
                    metaBundle.putSerializable("EXTRA_MEDIA_ITEM_POS", position);
                    contentFragment.setArguments(metaBundle);
                    try {
                        if (!getActivity().isFinishing()) {
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                            // Adds the detail fragment over the current screen in the browse
                            // container, slides it in from the bottom, and adds it to the back
                            // stack so Back removes it. commitAllowingStateLoss lets the commit go
                            // through even after state was saved.
                            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, contentFragment, "MediaDetailsActivity");
                            fragmentTransaction.addToBackStack("MediaDetailsActivity");
                            fragmentTransaction.commitAllowingStateLoss();
                            getActivity().findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                            HomeActivity.refreshHomeFragments();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMediaItemOptionPlayNextSelected(MediaItem item, int position) {

                }

                @Override
                public void onMediaItemOptionPlayNowSelected(MediaItem item, int position) {

                }

                @Override
                public void onMediaItemOptionAddToQueueSelected(MediaItem item, int position) {
                    AppLogger.logInfo("PlaylistDownloadFragment", "Add to queue: " + item.getId());
                    // Queues the playlist's tracks on the player bar when the item has any,
                    // tagging each track with the playlist and the download source. It also stores
                    // the item as JSON under its id and media type via AudioCacheManager.
                    AppUtils2.onAddToQueue(item);
                    if (item != null) {
                        List<Track> tracks = item.getTracks(ScreenSource.offlineplaylist.toString());
                        if (tracks != null && tracks.size() > 0) {
                            if (item.getMediaType() == MediaType.PLAYLIST) {
                                // For playlists the image list is cleared and the single image URL
                                // becomes the artwork, so queued tracks show the playlist cover.
                                item.setImages(null);
                                item.setArtworkUrl(item.getImageUrl());
                                for (Track t : tracks) {
                                    t.setTag(item);
                                    t.setSource("download_playlists");
                                    t.setPlaylistName(item.getTitle());
                                }
                            }
                            getPlayerBar().addToQueue(tracks, null, ScreenSource.offlineplaylist.toString());
                            AudioCacheManager.saveMediaDetails(getActivity(), item.getId() + "", item.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(item));
                        }
                    }
                }

                @Override
                public void onMediaItemOptionShowVideoSelected(MediaItem item, int position) {

                }

                @Override
                public void onMediaItemOptionViewAlubmSelected(MediaItem item, int position) {

                }

                @Override
                public void onMediaItemOptionRemoveSelected(MediaItem item, int position) {

                }

                @Override
                public void onMediaItemOptionSaveOfflineSelected(MediaItem item, int position) {

                }

                @Override
                public void onMediaItemOptionShareSelected(MediaItem item, int position) {

                }
            };
        }

        /**
         * Prefers the item's own image URL. Otherwise it uses the first URL from ImageUrlBuilder
         * for size argument 2, or for argument 0 when that list is empty. If neither gives a URL,
         * the placeholder set by the caller stays. The ImageLoader is fetched on every call.
         */
        private  void loadThumbnail(MediaItem item, ImageView thumbnail) {
            if (item != null) {
                imageLoader = ImageLoader.getInstance(getActivity());
                String[] imgSrcs = ImageUrlBuilder.getImageUrls(item.getImages(), 2, DataManager.getCachedDensityBucket());
                if (imgSrcs == null || imgSrcs.length == 0) {
                    imgSrcs = ImageUrlBuilder.getImageUrls(item.getImages(), 0, DataManager.getCachedDensityBucket());
                }
                if (getActivity() != null && !TextUtils.isEmpty(item.getImageUrl())) {
                    imageLoader.loadImage(null, item.getImageUrl(), thumbnail, R.drawable.background_media_details_playlist_inside_thumb);
                } else if (imgSrcs != null && imgSrcs.length > 0 && !TextUtils.isEmpty(imgSrcs[0])) {
                    imageLoader.loadImage(null, imgSrcs[0], thumbnail, R.drawable.background_media_details_playlist_inside_thumb);
                }
            }
        }

        /**
         * Ignores its argument: returns items.size(), or 1 when the list is null or empty. Both
         * equal the position that getItemViewType assigns to the home-listing row.
         */
        private int countItems(int forViewType) {
            int itemCount = items != null && items.size() > 0 ? items.size() : 1;
            return itemCount;
        }

        /**
         * Copies the given list into items. Ad placeholders are inserted only when AppLogger
         * allows ads, ads are allowed for new users, and the device is online.
         */
        private void setItems(List<MediaItem> items) {
            if (!AppLogger.canShowAds(getActivity()) || !AppLogger.shouldShowAdsForNewUsers(getActivity()) || !AppUtils2.isOnline()) {
                try {
                    this.items.clear();
                    // A null list makes addAll throw; the exception is logged and items stays
                    // cleared.
                    this.items.addAll(items);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                return;
            }

            if (items == null || items.size() <= 0) {
                this.items.clear();
                return;
            }

            // Example with 10 playlists: a slot-1 banner goes in at 0 (size 11), a slot-2 banner
            // at 7 (size 12), and the loop stops at 14. With 14 playlists a slot-3 banner also
            // goes in at 14. Indexes count the banners already inserted.
            int i = 0;
            this.items.clear();
            this.items.addAll(items);
            // Insert an ad placeholder item every 7 positions
            while (i <= this.items.size()) {

                if (i == 0) {
                    // Placeholder item with id 0 whose title, adUnitPrefix plus a slot number, is
                    // all that getItemViewType and onBindViewHolder read to recognise and place
                    // the banner.
                    MediaItem bannerAdMediaItem = new MediaItem(0L, adUnitPrefix + 1, "no", "no", "0", "0", "no", 0, 0L, ScreenSource.myplaylist.toString());
                    this.items.add(i, bannerAdMediaItem);
                } else if (i <= 7) {
                    MediaItem bannerAdMediaItem2 = new MediaItem(0L, adUnitPrefix + 2, "no", "no", "0", "0", "no", 0, 0L, ScreenSource.myplaylist.toString());
                    this.items.add(i, bannerAdMediaItem2);
                } else {
                    MediaItem bannerAdMediaItem3 = new MediaItem(0L, adUnitPrefix + 3, "no", "no", "0", "0", "no", 0, 0L, ScreenSource.myplaylist.toString());
                    this.items.add(i, bannerAdMediaItem3);
                }
                i = i + 7;
            }
        }

        /**
         * Two rows when there is nothing to show (the empty message and the listing row),
         * otherwise every item plus the listing row.
         */
        @Override
        public int getItemCount() {
            if (playlistDataStore == null || items == null) return 2;
            if(items.size() == 0){
                return  2;
            }else {
                return items.size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {

            if (items.size() == 0 && position == 0) {
                return 0;
            } else if ((items.size() == 0 && position == 1) || (items.size() == position)) {
                return 4;
            }
            String adkey = items.get(position).getTitle();

            if (adkey != null && adkey.startsWith(adUnitPrefix)) {
                return adViewType;
            } else {
                return 1;
            }
        }

        public void clearAdLayouts() {
            adLayouts = null;
        }

        public void setHomeListener(HomeListingListener homeListener) {
            this.homeListener = homeListener;
        }

        /**
         * Copies with ad insertion, then redraws everything, since placeholders shift every
         * position.
         */
        public void setItemsAndRefresh(List<MediaItem> items) {
            setItems(items);
            notifyDataSetChanged();
        }

        /**
         * Copies the listings and redraws only the listing row at the position from countItems.
         */
        public void setHomeListings(List<HomeListingData> homeListings) {
            this.homeListings = new ArrayList<>(homeListings);
            int position = countItems(4);
            if (position != -1) {
                notifyItemChanged(position);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Empty state: shows the no-downloads message.
            if (holder instanceof TextViewHolder) {
                TextViewHolder myVideoViewHolder = (TextViewHolder) holder;
                myVideoViewHolder.headingText.setText(getString(R.string.playlist_no_content_download));

            } else if (holder instanceof AdViewHolder) {
                MediaItem mediaItem = items.get(position);
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.adContainer.setVisibility(View.VISIBLE);
                RelativeLayout adLayout = null;

                // The map may have been nulled by clearAdLayouts, so it is recreated lazily here.
                if (adLayouts == null) {
                    adLayouts = new HashMap<>();
                }
                if (adLayouts.containsKey(position)) {
                    adLayout = adLayouts.get(position);
                }
                if (adLayout == null) {
                    adLayout = new RelativeLayout(getActivity());
                    // The slot number in the placeholder title picks which ad unit the banner
                    // loads, matching the slots set in setItems.
                    if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitPrefix + 1)) {
                        adManager.loadBanner(getActivity(), adLayout, AdUnit.My_Playlist_Spot1);
                    } else if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitPrefix + 2)) {
                        adManager.loadBanner(getActivity(), adLayout, AdUnit.My_Playlist_Spot2);
                    } else if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitPrefix + 3)) {
                        adManager.loadBanner(getActivity(), adLayout, AdUnit.My_Playlist_Spot3);
                    }
                    adLayouts.put(position, adLayout);
                }
                // A cached banner may still be attached to a recycled holder's container, and a
                // view can have only one parent, so it is detached before being added here.
                if (adLayout.getParent() != null) {
                    ((RelativeLayout) adLayout.getParent()).removeView(adLayout);
                }
                adHolder.adContainer.removeAllViews();
                adHolder.adContainer.addView(adLayout);
            } else if (holder instanceof DownloadItemViewHolder) {
                DownloadItemViewHolder lineViewHolder = (DownloadItemViewHolder) holder;
                // Recycled holders are reset to the visible, unselected state before binding so
                // that no state from a previous row carries over.
                lineViewHolder.divider.setVisibility(View.VISIBLE);

                lineViewHolder.mediaImage.setVisibility(View.VISIBLE);
                lineViewHolder.container.setBackgroundColor(AppUtils2.getThemeColor(getActivity(), R.attr.bgColor, R.color.application_background_grey));

                lineViewHolder.playButton.setSelected(false);

                MediaItem item = items.get(position);
                // Holder, item and position are stored as tags on the container; onClick reads
                // them back both from the container and, for the more button, from the ancestor
                // three levels up.
                lineViewHolder.container.setTag(R.id.view_tag_view_holder, lineViewHolder);
                lineViewHolder.container.setTag(R.id.view_tag_object, item);
                lineViewHolder.container.setTag(R.id.view_tag_position, position);
                lineViewHolder.container.setOnClickListener(this);
                if (item != null) {
                    try {
                        if (item.getTitle() != null)
                            lineViewHolder.topText.setText(item.getTitle());
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                // The secondary line shows the item's track count followed by "Songs".
                lineViewHolder.mediaTypeText.setText(item.getTrackCount() + " Songs");
                // The placeholder is set before loading so a recycled row does not briefly show
                // the previous playlist's image.
                lineViewHolder.mediaImage.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);
                loadThumbnail(item, lineViewHolder.mediaImage);

                lineViewHolder.moreButton.setVisibility(View.VISIBLE);
                lineViewHolder.moreButton.setOnClickListener(this);

                lineViewHolder.mediaImage.setTag(R.id.view_tag_position, position);
                PlayerService service = MusicService.playerService;
                if (service != null) {
                    service.getPlayingPosition();
                }

                // Play button and cache progress are hidden and the row is enabled, since every
                // listed playlist is already downloaded.
                lineViewHolder.playButton.setVisibility(View.GONE);
                lineViewHolder.cacheProgress.setVisibility(View.GONE);
                lineViewHolder.container.setEnabled(true);
                lineViewHolder.disableView.setVisibility(View.GONE);


            } else if (holder instanceof ContinueListeningViewHolder) {
                ContinueListeningViewHolder hHolder = (ContinueListeningViewHolder) holder;
                // With no cached listings the listing block is hidden and nothing else is bound.
                if (AppUtils2.isNullOrEmpty(homeListings)) {
                    hHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
                    return;
                }

                // Only the first home listing is shown in this row.
                HomeListingData homeListingData = homeListings.get(0);
                hHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                hHolder.setTitle(homeListingData.getTitle());
                RecyclerView recyclerView = hHolder.itemView.findViewById(R.id.recycler_view_continue_listening);
                TextView labelMore = hHolder.itemView.findViewById(R.id.text_more);
                final List contentList;
                // The "more" label ends up hidden in both branches; the content list is fetched
                // only to log its size.
                if (homeListingData.isMoreHidden()) {
                    labelMore.setVisibility(View.GONE);
                } else {
                    contentList = homeListingData.getContents();
                    AppLogger.logInfo("HomeListingAdapter", "Name:" + homeListingData.getTitle() + " :: Content Size:" + contentList.size());
                    labelMore.setVisibility(View.GONE);
                }
                int orientation = LinearLayoutManager.HORIZONTAL;
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), orientation, false));

                // Reuses an inner adapter when the holder carries one and updates its listener and
                // data. Otherwise it creates one with download display enabled and sets it on the
                // horizontal list.
                if (hHolder.innerAdapter != null && hHolder.innerAdapter instanceof HomeListingAdapter3) {
                    HomeListingAdapter3 adapter = (HomeListingAdapter3) hHolder.innerAdapter;
                    AppLogger.logInfo("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                    adapter.setListener(homeListener);
                    adapter.setListingData(homeListingData);
                } else {
                    HomeListingAdapter3 adapter = new HomeListingAdapter3(getActivity(), homeListingData);
                    adapter.setShowDownload(true);
                    adapter.setListener(homeListener);
                    recyclerView.setAdapter(adapter);
                }
                AnalyticsHelper.trackBucketScroll(getActivity(), recyclerView, homeListingData.getTitle());
            } else {
                // Any other holder is the upgrade footer, whose button goes through
                // upgradeListener to the payment flow.
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                View btnProgress = footerViewHolder.footerView.findViewById(R.id.btn_pro);
                btnProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeListener.onUpgrade();
                    }
                });
            }

        }

        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i != R.id.player_queue_line_button_more) {
                if (i == R.id.relativelayout_player_queue_line) {
                    final int position = (int) view.getTag(R.id.view_tag_position);
                    final MediaItem item = (MediaItem) view.getTag(R.id.view_tag_object);
                    // The type is forced to PLAYLIST before the item is used for analytics and
                    // details.
                    item.setMediaType(MediaType.PLAYLIST);
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), AppUtils2.getContentName(item), AppUtils2.getContentType(item), position + 1);
                    optionsListener.onMediaItemOptionShowDetailsSelected(item, position);

                    return;
                }
                return;
            }
            final View view2 = view;
            // The row container holding the tags sits three levels above the more button
            RelativeLayout parent = (RelativeLayout) view.getParent().getParent().getParent();
            final int position2 = (int) parent.getTag(R.id.view_tag_position);
            final MediaItem item2 = (MediaItem) parent.getTag(R.id.view_tag_object);
            item2.setMediaType(MediaType.PLAYLIST);
            // Delete is offered only for items that are not user-created playlists.
            boolean bshowDelete = item2.getPlaylistType() != MediaItem.USER_CREATE_PLAYLIST;
            MediaOptionsPopup2 menu = new MediaOptionsPopup2(getActivity(), 1, item2, position2, optionsListener, getActivity(), ScreenSource.offlineplaylist.toString(), true, bshowDelete);
            menu.showAsDialog(view2);
            // The button stays disabled while the popup is open, so repeated taps cannot stack
            // popups; the dismiss callback enables it again.
            view2.setEnabled(false);
            menu.setDismissCallback(new MediaOptionsPopup2.DismissCallback() {
                @Override
                public void onDismiss() {
                    view2.setEnabled(true);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
                return new TextViewHolder(itemView);
            } else if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloads, parent, false);
                return new DownloadItemViewHolder(itemView);
            } else if (viewType == adViewType) {
                // Inflated without a parent, so layout attributes from the XML root are not
                // applied.
                View adView = LayoutInflater.from(getActivity()).inflate(R.layout.include_common_ads, null);
                return new AdViewHolder(adView);
            } else if (viewType == 4) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
                ContinueListeningViewHolder viewHolder = new ContinueListeningViewHolder(itemView);
                // Also inflated without a parent, so it is given MATCH_PARENT width (-1) and
                // WRAP_CONTENT height (-2) explicitly.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                return viewHolder;
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_go_pro, parent, false);
                return new FooterViewHolder(itemView);
            }
        }

        public class TextViewHolder extends RecyclerView.ViewHolder {
            public final TextView headingText;
            public TextViewHolder(View itemView) {
                super(itemView);
                headingText=itemView.findViewById(R.id.txt_heading);

            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout adContainer;

            public AdViewHolder(View v) {
                super(v);
                adContainer = v.findViewById(R.id.rl_common_ad);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public View footerView;

            public FooterViewHolder(View v) {
                super(v);
                footerView = v;
            }
        }

        private class DownloadItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView topText;
            TextView mediaTypeText;
            ImageView mediaImage;
            GlymphTextView moreButton;
            ImageView playButton;
            CustomCacheStateProgressBar cacheProgress;
            public View disableView;
            View divider;

            /**
             * Looks up all row views once. container must have the
             * relativelayout_player_queue_line id, because onClick tells row taps apart by that
             * id.
             */
            public DownloadItemViewHolder(View view) {
                super(view);
                this.container = view.findViewById(R.id.relativelayout_player_queue_line);
                this.playButton = view.findViewById(R.id.media_details_track_button_play);
                this.topText = view.findViewById(R.id.player_queue_line_top_text);
                this.mediaTypeText = view.findViewById(R.id.player_queue_text_media_type_and_name);
                this.mediaImage = view.findViewById(R.id.player_queue_media_image);
                this.moreButton = view.findViewById(R.id.player_queue_line_button_more);
                ProgressBar spnrLoading = view.findViewById(R.id.player_queu_loading_indicator_handle);
                this.cacheProgress = view.findViewById(R.id.player_queue_progress_cache_state);
                disableView = view.findViewById(R.id.view_disable);
                divider = view.findViewById(R.id.divider);
            }


        }

        /**
         * Row hosting the horizontal home-listing list. innerAdapter lets a rebind update the
         * existing inner adapter instead of building a new one.
         */
        private class ContinueListeningViewHolder extends RecyclerView.ViewHolder {

            public RecyclerView.Adapter innerAdapter;

            public ContinueListeningViewHolder(View itemView) {
                super(itemView);

            }

            /**
             * Looks the title view up on each call rather than caching it.
             */
            public void setTitle(String title) {
                TextView textView = (TextView) itemView.findViewById(R.id.text_title);
                textView.setText(title);
            }
        }
    }
}
