/*
 * Shows the albums held in the offline audio cache in a RecyclerView, with search, a switch
 * between cache order and A-to-Z order, banner ad rows, a continue-listening strip and a go-pro
 * footer. onStart reads the cache on a background executor. On the UI thread it then fills
 * allMediaSets and the working mediaSets list, feeds the adapter and, for a logged-in user,
 * requests a listing that onSuccess places in the strip. AlbumCacheReceiver repeats that reload
 * whenever an album is cached or updated. AlbumsAdapter keeps its own copy of mediaSets with ad
 * placeholders inserted, so adapter positions differ from mediaSets indexes.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.OptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAlbumsFragment extends BaseDownloadFragment implements ResponseListener {

    /**
     * Built in initViews around mediaSets and refreshed from it; it is null before initViews runs,
     * which is why refreshAdapter and onStart check it.
     */
    private AlbumsAdapter adapter3;
    /**
     * True keeps albums in the order AudioCacheManager returns them; false means mediaSets has
     * been sorted by title, A to Z. onStart resets it to true on each start.
     */
    private boolean sortByRecent = true;

    /**
     * Ignores both arguments and works on the field mediaSets: in A-to-Z mode with a non-empty
     * list it re-sorts the list in place by title, ignoring case, so filtered results keep that
     * order. It does not notify the adapter itself. In recent mode the list keeps the order it was
     * filled in.
     */
    @Override
    void updateFilteredResults(ArrayList<MediaItem> mediaTracks, ArrayList<MediaSetDetails> mediaSets) {
        if(!sortByRecent&&this.mediaSets.size()>0){
            Collections.sort(this.mediaSets, new Comparator<MediaSetDetails>() {
                @Override
                public int compare(MediaSetDetails mediaItem1, MediaSetDetails mediaItem2) {
                    // A comparison that throws, such as on a null title, is logged and treated as
                    // equal, so the sort still finishes.
                    try {
                        return  mediaItem1.getTitle().compareToIgnoreCase(mediaItem2.getTitle());
                    }catch (Exception e){
                        AppLogger.logException(e);
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Creates a fresh mediaSets list and the adapter around it, so the adapter starts empty until
     * onStart loads the cache. The receiver is registered only when the field is null;
     * onDestroyView unregisters and nulls it, so each view lifetime registers once. Ends by
     * setting up search with the album hint.
     */
    @Override
    void initViews(View view) {
        mediaSets = new ArrayList<MediaSetDetails>();
        adapter3 = new AlbumsAdapter(mediaSets);
        getRecyclerView().setAdapter(adapter3);

        if (receiver == null) {
            receiver = new AlbumCacheReceiver();
            IntentFilter filters = new IntentFilter();
            // Either action triggers the same full reload in AlbumCacheReceiver.
            filters.addAction("com.ixtania.myplay.activity.intent.action.album_cached");
            filters.addAction("com.ixtania.myplay.activity.intent.action.album_updated");
            getContext().registerReceiver(receiver, filters);
        }
        searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_album));
        setupSearch();
    }

    /**
     * Shows a two-entry popup whose first entry names the order the user would switch to and whose
     * second opens settings.
     */
    @Override
    void onSortClicked(View anchorView) {
        String []options={getString(R.string.go_offline_option_sort_a_to_z),getString(R.string.go_offline_option_settings)};
        // In A-to-Z mode the first entry offers a return to recent order instead.
        if(!sortByRecent)
            options=new String[]{getString(R.string.go_offline_option_sort_recent),getString(R.string.go_offline_option_settings)};
        try {
            OptionsPopup2 optionsPopupTool = new OptionsPopup2(getActivity(), options, null, true);
            optionsPopupTool.setOptionSelectListener(new OptionsPopup2.OptionSelectListener() {
                @Override
                public void onItemSelected(String item) {

                }

                @Override
                public void onOptionSelected(int position) {
                    // Entry 0 toggles the order: from recent it sorts mediaSets in place and
                    // refreshes the adapter; from A to Z it restores mediaSets from allMediaSets
                    // and reruns the current search. Either way initAdapter then updates the sort
                    // button label.
                    if (position == 0) {
                        if(sortByRecent) {
                            sortByRecent = false;
                            if(mediaSets.size()>0){
                                Collections.sort(mediaSets, new Comparator<MediaSetDetails>() {
                                    @Override
                                    public int compare(MediaSetDetails mediaItem1, MediaSetDetails mediaItem2) {
                                        try {
                                            return  mediaItem1.getTitle().compareToIgnoreCase(mediaItem2.getTitle());
                                        }catch (Exception e){
                                            AppLogger.logException(e);
                                        }
                                        return 0;
                                    }
                                });
                            }
                            // With an empty list the adapter is left as it is and only the label
                            // changes.
                            if(mediaSets.size()>0){
                                adapter3.refreshItems(mediaSets);
                            }
                        }else {
                            sortByRecent = true;
                            // Copying from allMediaSets rather than sorting again is what restores
                            // recent order, because allMediaSets is never sorted here.
                            mediaSets.clear();
                            mediaSets.addAll(new ArrayList<MediaSetDetails>(allMediaSets));
                            startSearch();
                        }
                        initAdapter();
                    } else {
                        // Any position other than 0 opens settings with the load_save_offline flag
                        // set.
                        Intent i = new Intent(getActivity(), SettingsActivity.class);
                        i.putExtra("load_save_offline", true);
                        startActivity(i);
                    }
                }
            });
            optionsPopupTool.show(anchorView);
        }catch (Exception e){
            // A failure to build or show the popup is only logged, so the tap has no visible
            // effect.
            AppLogger.logException(e);
        }
    }

    /**
     * Only sets the sort button label to match sortByRecent; the adapter itself is untouched.
     */
    @Override
    void initAdapter() {
        if(sortByRecent){
            sortOptionButton.setText(R.string.sort_by_recent);
        }else {
            sortOptionButton.setText(R.string.sort_by_a_z);
        }
    }

    /**
     * Copies mediaSets into the adapter again, which re-inserts the ad placeholders, and redraws
     * every row.
     */
    @Override
    public void refreshAdapter() {
        if (adapter3 != null) {
            AppLogger.logInfo("DownloadMusicFragment", "DownloadsPlaylistsFragment playlistsAdapter");
            adapter3.refreshItems(mediaSets);
        }
    }

    /**
     * Unregisters before the view goes away so broadcasts stop touching this fragment's lists;
     * nulling the field lets initViews register again if the view is recreated.
     */
    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Adapter over items, a private copy of mediaSets with ad placeholders inserted. View types: 0
     * no-content heading, 1 album row, 2 go-pro footer, 3 banner ad, 4 continue-listening strip.
     * Album rows and ads come from items; the strip and the footer are extra positions after them.
     */
    private class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        /**
         * Indexes here are adapter positions with ads included; menu callbacks index this list,
         * not mediaSets.
         */
        private List<MediaSetDetails> items = new ArrayList<>();
        /**
         * Fetched again from ImageLoader.getInstance on each loadThumbnail call.
         */
        private ImageLoader imageLoader;
        /**
         * Set from onSuccess and handed on to the continue-listening adapter.
         */
        private HomeListingListener listener;
        private AdManager adHelper = null;
        /**
         * Titles starting with this mark a row as an ad placeholder; the digit after it picks the
         * ad spot.
         */
        private String adUnitIdPrefix = "ad_unit_id_";
        /**
         * Banner layouts by adapter position, so a rebind reuses the banner already loaded there
         * instead of loading another. Entries are keyed by position, not by spot, and are never
         * removed.
         */
        private HashMap<Integer, RelativeLayout> adLayouts = null;
        /**
         * Only the first listing is shown, in the continue-listening row.
         */
        private List<HomeListingData> homeListings = new ArrayList<>();
        /**
         * Count of cached tracks per album id; a missing key means the album has not been counted
         * yet. AlbumCacheReceiver clears it when the cache changes.
         */
        private HashMap<Long, Integer> offlineCounts = new HashMap<>();

        /**
         * Copies the initial list through setItems, so ad placeholders apply from the start.
         */
        AlbumsAdapter(List<MediaSetDetails> items) {
            setItems(items);
            adLayouts = new HashMap<>();
            adHelper = AdManager.getInstance(getActivity());
        }

        /**
         * Without ads (ads off, not shown to new users, or not logged in) the list is copied as
         * is, even when empty. With ads, a null or empty input clears the items and returns
         * early.
         */
        private void setItems(List<MediaSetDetails> items) {
            if (!AppLogger.canShowAds(getActivity()) || !AppLogger.shouldShowAdsForNewUsers(getActivity()) || !AppUtils2.isLoggedIn()) {
                this.items.clear();
                this.items.addAll(items);
                return;
            }

            if (items == null || items.size() <= 0) {
                this.items.clear();
                return;
            }
            this.items.clear();
            this.items.addAll(items);

            // Insert an ad placeholder entry every seven positions
            for (int i = 0; i <= this.items.size(); i += 7) {
                // The loop bound reads the size after each insertion and is inclusive, so a
                // placeholder can land at the very end. Example with 10 albums: i=0 inserts spot 1
                // (size 11), i=7 inserts spot 2 (size 12), i=14 exceeds 12 and stops, giving ad, 6
                // albums, ad, 4 albums. With 6 albums, the spot-2 placeholder is appended at index
                // 7.
                if (i == 0) {
                    MediaSetDetails item = new MediaSetDetails(0, "", "", adUnitIdPrefix + "1", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                    this.items.add(i, item);
                    continue;
                }
                // Only the placeholder at index 7 gets spot 2; index 14 and every later one use
                // spot 3.
                if (i <= 7) {
                    MediaSetDetails item = new MediaSetDetails(0, "", "", adUnitIdPrefix + "2", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                    this.items.add(i, item);
                } else {
                    MediaSetDetails item = new MediaSetDetails(0, "", "", adUnitIdPrefix + "3", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                    this.items.add(i, item);
                }
            }
        }

        /**
         * The heading case checks the fragment's mediaSets, not items. Positions inside items are
         * ads (3) or albums (1). The first position past items is the strip (4), or position 1
         * when items is empty since 0 is then the heading; anything later is the footer (2).
         * Example: 12 items with cache disabled gives 14 positions, where 12 is the strip and 13
         * the footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (mediaSets.size() == 0 && position == 0) {
                return 0;
            }
            if (items.size() > position) {
                // A null title counts as an album row, not an ad.
                if (items.get(position).getTitle() != null && items.get(position).getTitle().startsWith(adUnitIdPrefix)) {
                    return 3;
                }
                return 1;
            } else {
                if ((items.size() == 0 && position == 1) || items.size() == position) {
                    return 4;
                }
                return 2;
            }
        }

        /**
         * With cache enabled there is no go-pro footer. An empty list gives heading and strip (2),
         * plus the footer when cache is off (3). Otherwise it is items plus the strip (+1), plus
         * the footer when cache is off (+2).
         */
        @Override
        public int getItemCount() {

            if (items.size() == 0) {
                if (AudioCacheUtils.isCacheEnabled(getActivity())) {
                    return 2;
                }
                return 3;

            } else if (AudioCacheUtils.isCacheEnabled(getActivity())) {
                return items.size() + 1;
            } else if (items == null || items.size() <= 0) {
                return 0;
            } else {
                return items.size() + 2;
            }
        }

        /**
         * Entry point for new data: rebuilds items with placeholders, then redraws all rows, since
         * inserted ads shift every position.
         */
        public void refreshItems(List<MediaSetDetails> items) {
            setItems(items);
            notifyDataSetChanged();
        }

        /**
         * Binds by holder class rather than by view type, so the last branch receives every
         * remaining holder, which onCreateViewHolder only creates as a FooterViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof HeadingViewHolder) {
                ((HeadingViewHolder) holder).titleView.setText(getString(R.string.download_no_content_album));
            } else if (holder instanceof QueueItemViewHolder) {
                QueueItemViewHolder queueItemViewHolder = (QueueItemViewHolder) holder;
                // Holders are recycled, so each visual property is reset here before the row is
                // filled.
                queueItemViewHolder.imageView.setVisibility(View.VISIBLE);
                queueItemViewHolder.container.setBackgroundColor(AppUtils2.getThemeColor(getActivity(), R.attr.bgColor, R.color.application_background_grey));
                queueItemViewHolder.playButton.setSelected(false);
                MediaSetDetails item = items.get(position);

                // onClick reads these tags back; the more button reaches them by walking up to
                // this container.
                queueItemViewHolder.container.setTag(R.id.view_tag_view_holder, queueItemViewHolder);
                queueItemViewHolder.container.setTag(R.id.view_tag_object, item);
                queueItemViewHolder.container.setTag(R.id.view_tag_position, position);
                queueItemViewHolder.container.setOnClickListener(this);

                try {
                    if (item != null && item.getTitle() != null) {
                        queueItemViewHolder.topText.setText(item.getTitle());
                        AppUtils2.highlightSearchText(queueItemViewHolder.topText, searchQuery, getContext());
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                // Base text; loadOfflineCount may replace it with a version that adds the offline
                // count.
                queueItemViewHolder.typeAndNameText.setText(item.getNumberOfTracks()+ " Songs");
                AppUtils2.highlightSearchText(queueItemViewHolder.typeAndNameText, searchQuery, getContext());
                
                loadOfflineCount(item, queueItemViewHolder.typeAndNameText);
                
                // The placeholder is set first so a recycled row never shows the previous album's
                // art while the new image loads.
                queueItemViewHolder.imageView.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);
                loadThumbnail(item, queueItemViewHolder.imageView);

                queueItemViewHolder.moreButton.setVisibility(View.VISIBLE);
                queueItemViewHolder.moreButton.setOnClickListener(this);
                queueItemViewHolder.imageView.setTag(R.id.view_tag_position, position);
                PlayerService playerService = MusicService.playerService;
                if (playerService != null) {
                    playerService.getPlayingPosition();
                }
                // Album rows in this list show no play button, cache bar or disabled overlay.
                queueItemViewHolder.playButton.setVisibility(View.GONE);
                queueItemViewHolder.cacheStateBar.setVisibility(View.GONE);
                queueItemViewHolder.container.setEnabled(true);
                queueItemViewHolder.disableView.setVisibility(View.GONE);

            } else if (holder instanceof AdViewHolder) {
                // Ad rows read the placeholder to learn which spot to load.
                MediaSetDetails item = items.get(position);
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.adContainer.setVisibility(View.VISIBLE);
                RelativeLayout relativeLayout = null;
                if (adLayouts.containsKey(position)) {
                    relativeLayout = adLayouts.get(position);
                }
                // The first bind at a position builds a container, asks AdManager to load the
                // banner for the spot named by the placeholder's title suffix, and caches the
                // container.
                if (relativeLayout == null) {
                    relativeLayout = new RelativeLayout(getActivity());
                    if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + "1")) {
                        adHelper.loadBanner(getActivity(), relativeLayout, AdUnit.My_Playlist_Spot1);
                    } else if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + "2")) {
                        adHelper.loadBanner(getActivity(), relativeLayout, AdUnit.My_Playlist_Spot2);
                    } else if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + "3")) {
                        adHelper.loadBanner(getActivity(), relativeLayout, AdUnit.My_Playlist_Spot3);
                    }
                    adLayouts.put(position, relativeLayout);
                }

                // A cached banner may still sit inside an earlier holder, and a view can have only
                // one parent, so it is detached before being added here.
                if (relativeLayout.getParent() != null) {
                    ((RelativeLayout) relativeLayout.getParent()).removeView(relativeLayout);
                }
                adViewHolder.adContainer.removeAllViews();
                adViewHolder.adContainer.addView(relativeLayout);
            } else if (holder instanceof ContinueListeningViewHolder) {
                ContinueListeningViewHolder seeAllViewHolder = (ContinueListeningViewHolder) holder;
                // Without listings the strip's content is hidden, but the row still takes its
                // position.
                if (AppUtils2.isNullOrEmpty(homeListings)) {
                    View view = seeAllViewHolder.itemView.findViewById(R.id.ll_continue_listening);
                    view.setVisibility(View.GONE);
                } else {
                    HomeListingData data = homeListings.get(0);
                    View header = seeAllViewHolder.itemView.findViewById(R.id.ll_continue_listening);
                    header.setVisibility(View.VISIBLE);
                    seeAllViewHolder.setTitle(data.getTitle());

                    RecyclerView view = (RecyclerView) seeAllViewHolder.itemView.findViewById(R.id.recycler_view_continue_listening);
                    TextView textView = (TextView) seeAllViewHolder.itemView.findViewById(R.id.text_more);
                    // The more link ends up hidden either way; the else branch only adds a log of
                    // the content size.
                    if (data.isMoreHidden()) {
                        textView.setVisibility(View.GONE);
                    } else {
                        List contentlist = data.getContents();
                        AppLogger.logInfo("HomeListingAdapter", "Name:" + data.getTitle() + " :: Content Size:" + contentlist.size());
                        textView.setVisibility(View.GONE);
                    }
                    // A new horizontal layout manager is attached on every bind.
                    view.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                    RecyclerView.Adapter mAdpter = seeAllViewHolder.adapter;
                    // Reuses the adapter kept on the holder when it is a HomeListingAdapter3 and
                    // updates its data and listener; otherwise it attaches a new one with
                    // downloads shown.
                    if (mAdpter != null && mAdpter instanceof HomeListingAdapter3) {
                        HomeListingAdapter3 adapter = (HomeListingAdapter3) mAdpter;
                        AppLogger.logInfo("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        adapter.setListener(listener);
                        adapter.setListingData(data);
                    } else {
                        HomeListingAdapter3 adapter = new HomeListingAdapter3(getActivity(), data);
                        adapter.setShowDownload(true);
                        adapter.setListener(listener);
                        view.setAdapter(adapter);
                    }
                    AnalyticsHelper.trackBucketScroll(getActivity(), view, data.getTitle());
                }
            } else {
                // The pro button forwards upgrade taps to the fragment's message listener; each
                // bind replaces the click listener.
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                View v = footerViewHolder.footerView.findViewById(R.id.btn_pro);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageListener.onUpgrade();
                    }
                });
            }
        }
        
        /**
         * Prefers the set's own image URL. Otherwise it uses the first URL ImageUrlBuilder returns
         * for the image list, trying argument 2 first and 0 when that yields none. With neither,
         * the placeholder set in onBindViewHolder stays. A null set is ignored.
         */
        private void loadThumbnail(MediaSetDetails mediaSetDetail,ImageView view){
            if (mediaSetDetail!=null) {
                imageLoader = ImageLoader.getInstance(getActivity());
                String []artWorkUrls= ImageUrlBuilder.getImageUrls(mediaSetDetail.getImages(), 2, DataManager.getCachedDensityBucket());
                if (artWorkUrls == null || artWorkUrls.length == 0) {
                    artWorkUrls = ImageUrlBuilder.getImageUrls(mediaSetDetail.getImages(), 0, DataManager.getCachedDensityBucket());
                }
                if (getActivity() != null && !TextUtils.isEmpty(mediaSetDetail.getImageUrl())) {
                    imageLoader.loadImage(null, mediaSetDetail.getImageUrl(),view,R.drawable.background_media_details_playlist_inside_thumb);
                }
                else if (artWorkUrls != null&&artWorkUrls.length>0&&!TextUtils.isEmpty(artWorkUrls[0])) {
                    imageLoader.loadImage(null, artWorkUrls[0], view,R.drawable.background_media_details_playlist_inside_thumb);
                }
            }
        }

        /**
         * Shows "<tracks> Songs - <n> Offline" once the number of cached tracks is known. Example:
         * 12 tracks with 5 cached gives "12 Songs - 5 Offline". A stored count is used at once,
         * and a stored 0 leaves the plain "<tracks> Songs" text.
         */
        private void loadOfflineCount(final MediaSetDetails mediaSet,final TextView textView){
            // Marks which album the text view shows now, so a late result from the worker thread
            // is dropped if the row was recycled for another album.
            textView.setTag(mediaSet);
            if (offlineCounts.containsKey(mediaSet.getId())) {
                Integer count = offlineCounts.get(mediaSet.getId());
                if (count > 0) {
                    textView.setText(mediaSet.getNumberOfTracks() + " Songs - " + offlineCounts.get(mediaSet.getId()) + " Offline");
                }
            } else {
                // Count the cached tracks off the UI thread
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        int count = 0;
                        try {
                            AppLogger.logMessage("getDownloadCount ::: " + mediaSet.getTitle());
                            // Each track's cache state is looked up by its id as a string, and
                            // only CACHED counts.
                            List<Track> queue = mediaSet.getTracks(ScreenSource.offlinealbum.toString());
                            if (queue != null && queue.size() > 0) {
                                for (Track mediaItem : queue) {
                                    if (AudioCacheManager.getTrackCacheState(getContext(), String.valueOf(mediaItem.getId()))
                                            == CacheStateHolder.CacheState.CACHED) {
                                        count++;
                                    }
                                }
                            }

                            AppLogger.logMessage("getDownloadCount ::: " + mediaSet.getTitle() + " ::: " + count);
                            // Zero needs no UI update, since the row already shows the plain track
                            // count.
                            if (count > 0) {
                                final int offlineCount = count;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Identity check against the tag set above: the row is
                                        // updated only if it still shows this album.
                                        if (textView.getTag() == mediaSet) {
                                            updateSongCountText(textView, mediaSet.getNumberOfTracks(), offlineCount);
                                        }
                                    }
                                });
                            }
                            // Stored even when 0, so later binds of this album skip the thread.
                            offlineCounts.put(mediaSet.getId(), count);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }.start();
            }
        }

        /**
         * Posts the text change to the UI thread; when the caller is already on it, runOnUiThread
         * runs the task at once.
         */
        private void updateSongCountText(final TextView textView, final int songCount, final int count) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        textView.setText(songCount + " Songs - " + count + " Offline");
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
        }

        /**
         * Both branches build the same ALBUM MediaItem from the row's MediaSetDetails, with source
         * section download_albums and the offlinealbum screen source. The positions they pass on
         * are adapter positions, so ad rows are counted.
         */
        @Override
        public void onClick(View view) {
            // Hides the keyboard first, since the search box may still have focus.
            AppUtils2.hideSoftKeyboard(getActivity());
            int id = view.getId();
            if (id == R.id.relativelayout_player_queue_line) {
                int position = (Integer) view.getTag(R.id.view_tag_position);
                MediaSetDetails item = (MediaSetDetails) view.getTag(R.id.view_tag_object);
                MediaItem mediaItem = new MediaItem(item.getId(), item.getTitle(), "", "", item.getSubtitle(), item.getDescription(), MediaContentType.MUSIC.toString(), item.getNumberOfTracks(), item.getLanguage(), item.getPrimaryArtist(), 0, ScreenSource.offlinealbum.toString());
                mediaItem.setSourceSection("download_albums");
                mediaItem.setMediaType(MediaType.ALBUM);
                // Analytics receives a 1-based position.
                AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), AppUtils2.getAnalyticsId(mediaItem), AppUtils2.getContentName(mediaItem), position + 1);
                // Row taps go straight to the details handler, which works out the position among
                // album rows only.
                menuListener.onMediaItemOptionShowDetailsSelected(mediaItem, position);
            } else if (id == R.id.player_queue_line_button_more) {
                // The row container holding the tags sits three levels above the button
                RelativeLayout layout = (RelativeLayout) view.getParent().getParent().getParent();
                int position = (Integer) layout.getTag(R.id.view_tag_position);
                MediaSetDetails item = (MediaSetDetails) layout.getTag(R.id.view_tag_object);
                MediaItem mediaItem = new MediaItem(item.getId(), item.getTitle(), "", "", item.getSubtitle(), item.getDescription(), MediaContentType.MUSIC.toString(), item.getNumberOfTracks(), item.getLanguage(), item.getPrimaryArtist(), 0, ScreenSource.offlinealbum.toString());
                mediaItem.setSourceSection("download_albums");
                mediaItem.setMediaType(MediaType.ALBUM);
                MediaOptionsPopup2 menu;
                // The popup reports choices back through menuListener with this position, which
                // onMediaItemOptionAddToQueueSelected uses as an index into items.
                menu = new MediaOptionsPopup2(getActivity(), 1, mediaItem, position, menuListener, getActivity(), ScreenSource.offlinealbum.toString(), true);
                menu.showAsDialog(view);
                // Disabled while the popup is open so repeated taps cannot open a second one; the
                // dismiss callback enables it again.
                view.setEnabled(false);
                menu.setDismissCallback(new MediaOptionsPopup2.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        view.setEnabled(true);
                    }
                });
            }
        }

        /**
         * Copies the listings, then redraws only the continue-listening row.
         */
        public void setHomeListings(List<HomeListingData> homeListings) {
            this.homeListings = new ArrayList<>(homeListings);
            // getSafeItemCount ignores its argument and returns items.size(), or 1 when items is
            // empty, which matches the strip's position in getItemViewType. Example: 12 items
            // gives notifyItemChanged(12).
            int size = getSafeItemCount(4);
            if (size != -1) {
                notifyItemChanged(size);
            } else {
                notifyDataSetChanged();
            }
        }

        private int getSafeItemCount(final int test) {
            return (items != null && items.size() > 0) ? items.size() : 1;
        }

        public void setListener(HomeListingListener listener) {
            this.listener = listener;
        }

        /**
         * Maps view types to layouts; type 2 and any unknown type get the go-pro footer.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
                return new HeadingViewHolder(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloads, parent, false);
                return new QueueItemViewHolder(view);
            } else if (viewType == 3) {
                // Inflated without a parent, so the layout's root layout params are not applied.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.include_common_ads, null);
                return new AdViewHolder(view);
            } else if (viewType == 4) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
                ContinueListeningViewHolder continueListeningViewHolder = new ContinueListeningViewHolder(view);
                // Inflated without a parent, so full-width, wrap-height params are set explicitly.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return continueListeningViewHolder;
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_go_pro, parent, false);
                return new FooterViewHolder(view);
            }
        }

        /**
         * Receives row taps and choices made in MediaOptionsPopup2; only show details and add to
         * queue act here.
         */
        private MediaItemOptionListener menuListener = new MediaItemOptionListener() {
            @Override
            public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
                // Builds the album list for the details screen from album rows only, skipping ads,
                // heading, strip and footer, and finds the tapped album in it by id. Example: with
                // ads at 0 and 7, a tap at adapter position 8 gives index 6. If the id is not
                // found, the given position is kept; if ids repeat, the last match wins.
                ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                int itemPosition = position;
                for (int i = 0; i < items.size(); i++) {
                    if (getItemViewType(i) == 1) {
                        MediaSetDetails item = items.get(i);
                        MediaItem mediaItem1 = new MediaItem(item.getId(), item.getTitle(), "", "", item.getSubtitle(), item.getDescription(), MediaContentType.MUSIC.toString(), item.getNumberOfTracks(), item.getLanguage(), item.getPrimaryArtist(), 0, ScreenSource.offlinealbum.toString());
                        mediaItem1.setSourceSection("download_albums");
                        mediaItem1.setMediaType(MediaType.ALBUM);
                        mediaItems.add(mediaItem1);
                        if (mediaItem1.getId() == mediaItem.getId()) {
                            itemPosition = mediaItems.size() - 1;
                        }
                    }
                }
                // ContentFragment gets the tapped album, the offline flag, the source section and
                // the album list with the tapped index.
                Fragment contentFragment = new ContentFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
                bundle.putBoolean("EXTRA_IS_FROM_OFFLINE", true);
                bundle.putString("flurry_source_section", mediaItem.getSourceSection());
                bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItems);
                bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", itemPosition);
                contentFragment.setArguments(bundle);
                try {
                    // Skipped while the activity is finishing; the fragment is added over the
                    // browse container and put on the back stack.
                    if (!getActivity().isFinishing()) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
                                R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                        transaction.add(R.id.home_browse_by_fragmant_container, contentFragment, "MediaDetailsActivity");
                        transaction.addToBackStack("MediaDetailsActivity");
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity has saved its state, at the cost of the transaction not being
                        // restored.
                        transaction.commitAllowingStateLoss();
                        getActivity().findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                        HomeActivity.refreshHomeFragments();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {

            }

            @Override
            public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {

            }

            @Override
            public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {

            }

            // Uses the popup's adapter position as an index into items, so ad rows must be counted
            // in it. For albums, each track is tagged with the MediaItem, source section and album
            // name before it is queued. The set is then saved as JSON under its id and media type.
            // Nothing happens when the set has no tracks.
            @Override
            public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
                AppLogger.logInfo("DownloadsAlbumsFragment", "Add to queue: " + mediaItem.getId());
                MediaSetDetails details = items.get(position);
                if (details != null) {
                    List<Track> tracks = details.getTracks(ScreenSource.offlinealbum.toString());
                    if (tracks != null && tracks.size() > 0) {
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            // The MediaItem shared as the tracks' tag takes the album image.
                            mediaItem.setImageUrl(details.getImageUrl());
                            for (Track track : tracks) {
                                track.setTag(mediaItem);
                                track.setSourceSection("download_albums");
                                track.setAlbumName(details.getTitle());
                            }
                        }

                        getPlayerBar().addToQueue(tracks, null, ScreenSource.offlinealbum.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(),
                                mediaItem.getId() + "",
                                mediaItem.getMediaType().toString(),
                                GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(details)
                        );
                    }
                }
            }

            @Override
            public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {

            }

            @Override
            public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {

            }
        };

    }

    /**
     * Row views for one album, looked up once in list_item_downloads.
     */
    private class QueueItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView playButton;
        TextView topText;
        TextView typeAndNameText;
        ImageView imageView;
        GlymphTextView moreButton;
        CustomCacheStateProgressBar cacheStateBar;
        public View disableView;

        public QueueItemViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.relativelayout_player_queue_line);
            playButton = (ImageView) itemView.findViewById(R.id.media_details_track_button_play);
            topText = (TextView) itemView.findViewById(R.id.player_queue_line_top_text);
            typeAndNameText = (TextView) itemView.findViewById(R.id.player_queue_text_media_type_and_name);
            imageView = (ImageView) itemView.findViewById(R.id.player_queue_media_image);
            moreButton = (GlymphTextView) itemView.findViewById(R.id.player_queue_line_button_more);
            ProgressBar loadingBar = (ProgressBar) itemView.findViewById(R.id.player_queu_loading_indicator_handle);
            cacheStateBar = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);
            disableView = itemView.findViewById(R.id.view_disable);
        }
    }

    /**
     * Holder for the continue-listening strip; onBindViewHolder checks its adapter field for
     * reuse.
     */
    private class ContinueListeningViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView.Adapter adapter;

        public ContinueListeningViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the title view on each call.
         */
        public void setTitle(String title) {
            TextView text = (TextView) itemView.findViewById(R.id.text_title);
            text.setText(title);
        }
    }

    /**
     * Shows the no-content text while the fragment has no albums.
     */
    public class HeadingViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public HeadingViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_heading);
        }
    }

    /**
     * Go-pro footer; footerView is the whole row.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = itemView;
        }
    }

    /**
     * Row whose container receives the cached banner layout.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_common_ad);
        }
    }

    /**
     * Reloads cached albums on every start. The cache read runs on BackgroundExecutor, and the
     * list and adapter updates run on the UI thread. Both UI tasks are posted in order from the
     * same thread, so the count sent to the parent reflects the list just loaded.
     */
    @Override
    public void onStart() {
        super.onStart();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaSetDetails> loadedSets = AudioCacheManager.getCachedAlbums(getContext());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // allMediaSets keeps the cache order; mediaSets is a separate copy
                            // that sorting and search may change.
                            allMediaSets = loadedSets;
                            mediaSets.clear();
                            mediaSets.addAll(new ArrayList<MediaSetDetails>(allMediaSets));
                            if (adapter3 != null) {
                                adapter3.refreshItems(mediaSets);
                            }
                            if (AppUtils2.isLoggedIn()) {
                                // The response arrives in onSuccess and fills the
                                // continue-listening strip.
                                dataManager.fetchMediaByType(DownloadAlbumsFragment.this, MediaType.ALBUM, null);
                            }
                        }
                    });
                }
                // Each start returns to recent order, matching the unsorted list just loaded.
                sortByRecent = true;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reports this tab's album count to the parent; if there is no parent
                            // or it is not a DownloadSwipeFragment, the failure is only logged.
                            try {
                                ((DownloadSwipeFragment) getParentFragment()).onTabScrolled(2, mediaSets.size());
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart(int requestId) {

    }

    /**
     * Handles only request id 200457: the response sets HomeActivity as the strip's listener and
     * passes the listings to the adapter. A response of another type or a missing one is caught
     * and logged.
     */
    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        if (requestId == 200457) {
            try {
                HomeListingResponse listingsResponse = (HomeListingResponse) responseObjects.get("response");
                if (adapter3 != null) {
                    adapter3.setListener(((HomeActivity) getActivity()));
                    adapter3.setHomeListings(listingsResponse.getListings());
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String msg) {

    }

    /**
     * A receiver registered on a context runs on the main thread, so the cache read here blocks
     * that thread. It rebuilds both lists from the cache, clears offline counts so rows are
     * counted again, reruns the current search and, for a logged-in user, fetches the listing
     * again.
     */
    private class AlbumCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.album_cached") || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.album_updated")) {
                allMediaSets = AudioCacheManager.getCachedAlbums(getContext());
                mediaSets.clear();
                adapter3.offlineCounts.clear();
                mediaSets.addAll(new ArrayList<MediaSetDetails>(allMediaSets));
                startSearch();
                if (AppUtils2.isLoggedIn()) {
                    dataManager.fetchMediaByType(DownloadAlbumsFragment.this, MediaType.ALBUM, null);
                }
            }
        }
    }

    /**
     * Non-null exactly while registered by initViews; onDestroyView unregisters it and sets it
     * back to null.
     */
    private AlbumCacheReceiver receiver;

}
