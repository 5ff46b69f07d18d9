/*
 * Lists the albums cached for offline playback in a RecyclerView and lets the user open, queue or
 * re-sort them. The list is filled from AudioCacheManager when the fragment starts and again when
 * an album-cached or album-updated broadcast arrives. Each load resets mediaSets from allMediaSets
 * and hands it to the inner adapter. The adapter copies that list, may insert ad placeholder rows,
 * and adds a listing row and, for non-pro users, an upgrade footer. When online, a media-by-type
 * request is sent, and its response fills the listing row through onSuccess.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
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
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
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

/**
 * Receives the listing request result as a ResponseListener, so the same fragment instance is
 * passed to dataManager.fetchMediaByType.
 */
public class DownloadAlbumsFragment2 extends BaseDownloadFragment implements ResponseListener {

    /**
     * Non-null only while registered: set in initViews and cleared in onDestroyView, so the
     * receiver is registered once per view.
     */
    private AlbumUpdateReceiver albumReceiver;
    /**
     * Created in initViews. Callbacks that can run before that check it for null.
     */
    private DownloadAlbumsAdapter adapter6;

    /**
     * Reorders mediaSets in place by title, ignoring case, but only in A–Z mode. In recent mode
     * the list keeps its load order. The comparator treats a pair as equal when comparing them
     * throws, for example on a null title. That exception is logged, and the sort still completes
     * instead of failing.
     */
    @Override
    void updateFilteredResults(ArrayList<MediaItem> filteredMediaItems, ArrayList<MediaSetDetails> filteredMediaSets) {

        if (!sortRecent && mediaSets.size() > 0) {
            Collections.sort(mediaSets, new Comparator<MediaSetDetails>() {
                @Override
                public int compare(MediaSetDetails o1, MediaSetDetails o2) {
                    int result = 0;
                    try {
                        String title1 = o1.getTitle();
                        String title2 = o2.getTitle();

                        result = title1.compareToIgnoreCase(title2);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    return result;
                }
            });
        }
    }

    /**
     * True keeps albums in the order the cache returns them; false means A–Z by title. onStart
     * resets it to true each time the fragment starts.
     */
    private boolean sortRecent = true;

    /**
     * Order matters: mediaSets must exist before the adapter is built from it. The receiver is
     * registered after the adapter exists, because onReceive uses adapter6 directly.
     */
    @Override
    void initViews(View v) {
        mediaSets = new ArrayList<>();

        adapter6 = new DownloadAlbumsAdapter(mediaSets);
        getRecyclerView().setAdapter(adapter6);
        // The null guard keeps a second initViews call from registering a second receiver before
        // onDestroyView has unregistered the first.
        if (albumReceiver == null) {
            albumReceiver = new AlbumUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.album_cached");
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.album_updated");
            getContext().registerReceiver(albumReceiver, intentFilter);
        }
        searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_Podcast));
        setupSearch();

    }

    /**
     * Shows a two-item popup. The first item toggles the sort mode and is labelled with the mode
     * the user would switch to; the second opens settings.
     */
    @Override
    void onSortClicked(View v) {
        String[] tempArray = new String[]{getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_settings)};
        if (!sortRecent) {
            tempArray = new String[]{getString(R.string.go_offline_option_sort_recent), getString(R.string.go_offline_option_settings)};
        }
        final String[] options = tempArray;
        try {
            OptionsPopup2 optionsPopup = new OptionsPopup2(getActivity(), options, null, true);
            optionsPopup.setOptionSelectListener(new OptionsPopup2.OptionSelectListener() {
                @Override
                public void onOptionSelected(int index) {

                    // Index 0 is always the sort toggle, whatever its label; any other index opens
                    // SettingsActivity with the load_save_offline flag.
                    if (index == 0) {
                        if (sortRecent) {
                            sortRecent = false;
                            // Sorting and the adapter refresh are skipped for an empty list. The
                            // comparator itself would handle empty input, so this only avoids
                            // needless work.
                            if (mediaSets.size() > 0) {
                                Collections.sort(mediaSets, new Comparator<MediaSetDetails>() {
                                    @Override
                                    public int compare(MediaSetDetails o1, MediaSetDetails o2) {
                                        int result = 0;
                                        try {
                                            String title1 = o1.getTitle();
                                            String title2 = o2.getTitle();

                                            result = title1.compareToIgnoreCase(title2);
                                        } catch (Exception e) {
                                            AppLogger.logException(e);
                                        }
                                        return result;
                                    }
                                });
                            }
                            if (mediaSets.size() > 0)
                                adapter6.updateAlbums(mediaSets);

                        } else {
                            // Returning to recent order cannot unsort the list. It rebuilds
                            // mediaSets from a fresh copy of allMediaSets, which still holds the
                            // cache's original order, and then reruns the search.
                            sortRecent = true;
                            mediaSets.clear();
                            mediaSets.addAll(new ArrayList<>(allMediaSets));
                            startSearch();
                        }
                        // Runs after either branch so the sort button label always shows the mode
                        // just chosen.
                        initAdapter();

                    } else {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemSelected(String item) {

                }
            });
            optionsPopup.show(v);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only sets the sort button label from sortRecent. The list data is refreshed elsewhere.
     */
    @Override
    void initAdapter() {

        if (sortRecent)
            sortOptionButton.setText(R.string.sort_by_recent);
        else sortOptionButton.setText(R.string.sort_by_a_z);
    }

    /**
     * Runs on the main thread, as registerReceiver was called without a handler. The cache is
     * therefore read synchronously here, unlike in onStart, which reads it on a background thread.
     */
    private class AlbumUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent in) {
            if (in.getAction().equals("com.ixtania.myplay.activity.intent.action.album_cached") ||
                    in.getAction().equals("com.ixtania.myplay.activity.intent.action.album_updated")) {
                // Replaces the master list first, so the later copy into mediaSets and any switch
                // back to recent order use the new cache contents.
                allMediaSets = AudioCacheManager.getCachedAlbums(getContext());

                mediaSets.clear();
                // Clearing the per-album offline counts makes each bound row count its cached
                // tracks again. Without this, a newly cached track would not change the count
                // shown.
                adapter6.downloadCounts.clear();
                mediaSets.addAll(new ArrayList<>(allMediaSets));
                startSearch();

                // The listing row is refetched only when online. Offline, it keeps whatever
                // listings it already had.
                if (AppUtils2.isOnline()) {
                    dataManager.fetchMediaByType(DownloadAlbumsFragment2.this, MediaType.PODCAST_ALBUM, null);
                }
            }
        }
    }

    /**
     * Passes mediaSets through populateAlbums again, so ad placeholders are rebuilt from scratch
     * rather than added on top of the old ones.
     */
    @Override
    public void refreshAdapter() {
        if (adapter6 != null) {
            AppLogger.logInfo("DownloadMusicFragment", "DownloadsPlaylistsFragment playlistsAdapter");
            adapter6.updateAlbums(mediaSets);
        }
    }

    /**
     * Unregisters before super.onDestroyView while getContext() is still valid. Nulling the field
     * lets the next initViews register a fresh receiver.
     */
    @Override
    public void onDestroyView() {
        if (albumReceiver != null) {
            getContext().unregisterReceiver(albumReceiver);
            albumReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Reads the cache off the main thread, then posts two tasks to the UI thread in order.
     * Activity.runOnUiThread posts from a background thread into the main queue, so the tab count
     * task runs after the list has been replaced and sees the new size.
     */
    @Override
    public void onStart() {
        super.onStart();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // getContext() is read on the worker thread. Both posts are guarded by
                // getActivity() != null, so the results are dropped if the fragment has detached
                // meanwhile.
                final List<MediaSetDetails> loadedSets = AudioCacheManager.getCachedAlbums(getContext());
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The master list takes the loaded list as is. mediaSets gets a
                            // separate copy, so sorting or filtering mediaSets never reorders
                            // allMediaSets.
                            allMediaSets = loadedSets;
                            mediaSets.clear();
                            mediaSets.addAll(new ArrayList<>(allMediaSets));
                            if (adapter6 != null)
                                adapter6.updateAlbums(mediaSets);
                            if (AppUtils2.isOnline()) {
                                dataManager.fetchMediaByType(DownloadAlbumsFragment2.this, MediaType.PODCAST_ALBUM, null);
                            }
                        }
                    });

                // This assignment runs on the worker thread, not inside a posted task, so it takes
                // effect before either UI task runs.
                sortRecent = true;

                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assumes the parent is a DownloadSwipeFragment. A wrong parent type
                            // or a null parent throws inside the try and is only logged.
                            try {
                                ((DownloadSwipeFragment) getParentFragment()).onTabScrolled(2, mediaSets.size());
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    });
            }
        });
    }

    /**
     * Row for view type 0, shown when mediaSets is empty; it displays the no-downloaded-albums
     * text.
     */
    public class HeadingViewHolder extends RecyclerView.ViewHolder {
        public final TextView heading;
        public HeadingViewHolder(View itemView) {
            super(itemView);
            heading = (TextView) itemView.findViewById(R.id.txt_heading);
        }
    }

    /**
     * Row for view type 2, the upgrade footer. The whole inflated view is kept so its pro button
     * can be found when bound.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View footerView;
        public FooterViewHolder(View itemView) {
            super(itemView);
            this.footerView = itemView;
        }
    }

    /**
     * Row for view type 4, a horizontal strip of the first listing. innerAdapter is read when
     * binding to decide whether an existing HomeListingAdapter3 can be reused.
     */
    private class ListingViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView.Adapter innerAdapter;

        public ListingViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String name) {
            TextView textTitle = itemView.findViewById(R.id.text_title);
            textTitle.setText(name);
        }
    }

    /**
     * Row for view type 1, one cached album. The container carries the view holder, album and
     * position as tags, which the click handler reads back.
     */
    private class DownloadItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView playButton;
        TextView topText, subtitleText;
        ImageView thumbnail;
        GlymphTextView moreButton;
        CustomCacheStateProgressBar cacheProgress;
        public View disabledOverlay;

        public DownloadItemViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.relativelayout_player_queue_line);
            playButton = v.findViewById(R.id.media_details_track_button_play);
            topText = v.findViewById(R.id.player_queue_line_top_text);
            subtitleText = v.findViewById(R.id.player_queue_text_media_type_and_name);
            thumbnail = v.findViewById(R.id.player_queue_media_image);
            moreButton = v.findViewById(R.id.player_queue_line_button_more);
            final ProgressBar loadingIndicator = v.findViewById(R.id.player_queu_loading_indicator_handle);
            cacheProgress = v.findViewById(R.id.player_queue_progress_cache_state);
            disabledOverlay = v.findViewById(R.id.view_disable);
        }
    }

    /**
     * Row for view type 3. The banner is not built here; onBindViewHolder puts a cached
     * RelativeLayout into adContainer.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;
        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.rl_common_ad);
        }
    }

    /**
     * Works on its own list, albums, which is mediaSets copied and possibly with ad placeholders
     * added. Adapter positions therefore index albums, not mediaSets. The rows after the albums
     * are the listing row and, for non-pro users, the footer. The adapter is also the click
     * listener for album rows and their more buttons.
     */
    private class DownloadAlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Owned by the adapter and refilled only by populateAlbums; it never aliases the list
         * passed in.
         */
        private List<MediaSetDetails> albums = new ArrayList<>();
        /**
         * Banner views keyed by adapter position, so each position loads its banner once and
         * reuses it when its row is rebound.
         */
        private HashMap<Integer, RelativeLayout> adLayouts = null;
        private ImageLoader imageLoader;
        private List<HomeListingData> listings = new ArrayList<>();
        private HomeListingListener listener;
        /**
         * Offline-track count per album id. A stored 0 still counts as known, so no new counting
         * thread is started for that album.
         */
        private HashMap<Long, Integer> downloadCounts = new HashMap<>();

        private AdManager adHelper;
        /**
         * A title starting with this prefix marks a placeholder row as an ad. The suffix 1, 2 or 3
         * picks the ad unit.
         */
        private String adUnitPrefix = "ad_unit_id_";

        /**
         * The albums field is initialised before this body runs, so populateAlbums can clear and
         * fill it here.
         */
        DownloadAlbumsAdapter(List<MediaSetDetails> albums) {
            populateAlbums(albums);
            this.adLayouts = new HashMap<>();
            adHelper = AdManager.getInstance(getActivity());
        }

        /**
         * Type codes: 0 empty heading, 1 album, 2 footer, 3 ad, 4 listing. The checks run in this
         * order, so the heading wins at position 0 whenever mediaSets is empty.
         */
        @Override
        public int getItemViewType(int position) {

            // Checks the fragment's mediaSets, not albums. Both are empty together, because
            // populateAlbums adds nothing, not even placeholders, for an empty input.
            if (mediaSets.size() == 0 && position == 0) {
                return 0;
            }
            // Item
            else if (position < albums.size()) {
                // Only placeholders have a title with the ad prefix. Real albums with a null title
                // fall through to type 1.
                MediaSetDetails setDetails = albums.get(position);
                if (setDetails.getTitle() != null && setDetails.getTitle().startsWith(adUnitPrefix)) {
                    return 3;
                } else {
                    return 1;
                }
            } else if ((albums.size() == 0 && position == 1) || albums.size() == position) {
                // This is the first row after the albums: position 1 when the list is empty (after
                // the heading), otherwise position albums.size(). Example: 12 entries put the
                // listing at 12.
                return 4;
            }
            // Footer
            else {
                // Anything left over is the footer. getItemCount only leaves room for it for
                // non-pro users.
                return 2;
            }

        }

        /**
         * Returns the listing row's position, matching getItemViewType: albums.size() when there
         * are albums, otherwise 1. The argument is not used.
         */
        private int safeItemCount(int pos) {
            return albums != null && albums.size() > 0 ? albums.size() : 1;
        }

        /**
         * Placeholders are inserted only when ads are allowed, the user qualifies and the device
         * is online. Otherwise albums becomes a plain copy of the input.
         */
        private void populateAlbums(List<MediaSetDetails> setDetailsList) {
            // The condition is checked again on every update, so going online or offline changes
            // whether placeholders appear on the next refresh.
            if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())
                    && AppUtils2.isOnline()) {
                albums.clear();
                if (setDetailsList != null && setDetailsList.size() > 0) {
                    albums.clear();
                    albums.addAll(setDetailsList);
                    // insert an ad placeholder entry every 7 positions
                    for (int i = 0; i <= albums.size(); i += 7) {
                        // Each insertion grows the list before the next bound check. Example with
                        // 10 albums: i=0 adds spot 1 (11 entries); i=7 adds spot 2 at index 7 (12
                        // entries); i=14 exceeds 12, so the loop stops. Spot 3 is used from index
                        // 14 onward.
                        if (i == 0) {
                            MediaSetDetails setDetails = new MediaSetDetails(0, "", "", adUnitPrefix + "1", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                            albums.add(i, setDetails);
                        } else if (i <= 7) {
                            MediaSetDetails setDetails = new MediaSetDetails(0, "", "", adUnitPrefix + "2", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                            albums.add(i, setDetails);
                        } else {
                            MediaSetDetails setDetails = new MediaSetDetails(0, "", "", adUnitPrefix + "3", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
                            albums.add(i, setDetails);
                        }
                    }
                }
            } else {
                // Without the ad conditions, a null input would throw here, whereas the ad branch
                // checks for null.
                albums.clear();
                albums.addAll(setDetailsList);
            }

        }

        /**
         * Example counts: with no albums, 2 rows for pro users (heading and listing) or 3 for
         * others (heading, listing and footer). With 12 entries, 13 for pro users or 14 for
         * others.
         */
        @Override
        public int getItemCount() {

            if (albums.size() == 0) {
                if (AudioCacheUtils.isProUser(getActivity()))
                    return 2;
                else return 3;
            }
            if (AudioCacheUtils.isProUser(getActivity()))
                return (albums.size() + 1);
            else return albums != null && albums.size() > 0 ? albums.size() + 2 : 0;
        }

        /**
         * notifyDataSetChanged is needed because placeholder insertion can move every row, so no
         * narrower notification would be correct.
         */
        public void updateAlbums(List<MediaSetDetails> albums) {
            populateAlbums(albums);
            notifyDataSetChanged();
        }

        public void setListener(HomeListingListener listener) {

            this.listener = listener;
        }

        /**
         * Dispatches on the holder class that onCreateViewHolder made for each type code. The
         * final else assumes a FooterViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeadingViewHolder) {
                HeadingViewHolder viewHolder = (HeadingViewHolder) holder;
                viewHolder.heading.setText(getString(R.string.download_no_content_album));
            } else if (holder instanceof DownloadItemViewHolder) {
                // Fields changed by earlier binds are reset first (thumbnail visibility,
                // background, play button state), because recycled holders keep their previous
                // values.
                DownloadItemViewHolder itemViewHolder = (DownloadItemViewHolder) holder;
                itemViewHolder.thumbnail.setVisibility(View.VISIBLE);
                itemViewHolder.container.setBackgroundColor(AppUtils2.getThemeColor(getActivity(), R.attr.bgColor, R.color.application_background_grey));
                itemViewHolder.playButton.setSelected(false);
                MediaSetDetails setDetails = albums.get(position);
                // These tags are the only link from a clicked view back to its album and adapter
                // position. The more button reads them from this container.
                itemViewHolder.container.setTag(R.id.view_tag_view_holder, itemViewHolder);
                itemViewHolder.container.setTag(R.id.view_tag_object, setDetails);
                itemViewHolder.container.setTag(R.id.view_tag_position, position);
                itemViewHolder.container.setOnClickListener(this);

                if (setDetails != null) {
                    try {
                        if (setDetails.getTitle() != null) {
                            itemViewHolder.topText.setText(setDetails.getTitle());
                            AppUtils2.highlightSearchText(itemViewHolder.topText, searchQuery, getContext());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                // Writes the plain track count first. loadDownloadCount may then replace it,
                // either at once from the cache or later from a worker thread.
                itemViewHolder.subtitleText.setText(setDetails.getNumberOfTracks() + " Songs");
                AppUtils2.highlightSearchText(itemViewHolder.subtitleText, searchQuery, getContext());
                loadDownloadCount(setDetails, itemViewHolder.subtitleText);
                // set default image
                itemViewHolder.thumbnail.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);

                // set URL image
                loadThumbnail(setDetails, itemViewHolder.thumbnail);

                itemViewHolder.moreButton.setVisibility(View.VISIBLE);
                itemViewHolder.moreButton.setOnClickListener(this);
                itemViewHolder.thumbnail.setTag(R.id.view_tag_position, position);

                PlayerService service = MusicService.playerService;
                if (service != null)
                    service.getPlayingPosition();

                // Download rows never show a play button or cache progress and are always enabled,
                // whatever a recycled holder showed before.
                itemViewHolder.playButton.setVisibility(View.GONE);
                itemViewHolder.cacheProgress.setVisibility(View.GONE);
                itemViewHolder.container.setEnabled(true);
                itemViewHolder.disabledOverlay.setVisibility(View.GONE);


            } else if (holder instanceof AdViewHolder) {

                // The placeholder's title picks the ad unit. A title with another suffix leaves
                // the layout empty, but it is still cached and shown.
                MediaSetDetails setDetails = albums.get(position);
                AdViewHolder itemViewHolder = (AdViewHolder) holder;
                itemViewHolder.adContainer.setVisibility(View.VISIBLE);
                RelativeLayout adLayout = null;
                // A banner already built for this position is reused, so rebinding does not
                // request a new ad.
                if (adLayouts.containsKey(position))
                    adLayout = adLayouts.get(position);
                if (adLayout == null) {
                    adLayout = new RelativeLayout(getActivity());
                    if (!TextUtils.isEmpty(setDetails.getTitle()) && setDetails.getTitle().equals(adUnitPrefix + "1"))
                        adHelper.loadBanner(getActivity(), adLayout, AdUnit.My_Playlist_Spot1);
                    else if (!TextUtils.isEmpty(setDetails.getTitle()) && setDetails.getTitle().equals(adUnitPrefix + "2"))
                        adHelper.loadBanner(getActivity(), adLayout, AdUnit.My_Playlist_Spot2);
                    else if (!TextUtils.isEmpty(setDetails.getTitle()) && setDetails.getTitle().equals(adUnitPrefix + "3"))
                        adHelper.loadBanner(getActivity(), adLayout, AdUnit.My_Playlist_Spot3);
                    // Cached under the row's position, so if placeholders move after a refresh,
                    // the old banner stays at its old position.
                    adLayouts.put(position, adLayout);
                }
                // A View can have only one parent, and addView throws if the banner is still in a
                // previously bound container, so it is detached first.
                if (adLayout.getParent() != null) {
                    ((RelativeLayout) adLayout.getParent()).removeView(adLayout);
                }
                itemViewHolder.adContainer.removeAllViews();
                itemViewHolder.adContainer.addView(adLayout);
            } else if (holder instanceof ListingViewHolder) {

                ListingViewHolder viewHolder = (ListingViewHolder) holder;
                // With no listings yet the section is hidden. setListings later refreshes this row
                // once the response arrives.
                if (AppUtils2.isNullOrEmpty(listings)) {
                    viewHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
                } else {
                    // Only the first listing is shown, even when the response holds several.
                    HomeListingData item = listings.get(0);
                    viewHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                    viewHolder.setTitle(item.getTitle());
                    RecyclerView recyclerView = viewHolder.itemView.findViewById(R.id.recycler_view_continue_listening);
                    TextView textMore = viewHolder.itemView.findViewById(R.id.text_more);
                    if (item.isMoreHidden()) {
                        textMore.setVisibility(View.GONE);
                    } else {
                        List mediaItems = item.getItems();
                        AppLogger.logInfo("HomeListingAdapter", "Name:" + item.getTitle() + " :: Content Size:" + mediaItems.size());
                        textMore.setVisibility(View.GONE);
                    }
                    // A new horizontal layout manager is set on every bind, replacing any earlier
                    // one.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));


                    // An existing inner adapter is updated in place. Otherwise a new one with
                    // downloads enabled is attached to the inner RecyclerView.
                    if (viewHolder.innerAdapter != null && viewHolder.innerAdapter instanceof HomeListingAdapter3) {
                        HomeListingAdapter3 adapter = (HomeListingAdapter3) viewHolder.innerAdapter;
                        AppLogger.logInfo("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        adapter.setListener(listener);
                        adapter.setListingData(item);
                    } else {
                        HomeListingAdapter3 adapter = new HomeListingAdapter3(getActivity(), item);
                        adapter.setShowDownload(true);
                        adapter.setListener(listener);

                        recyclerView.setAdapter(adapter);
                    }
                    AnalyticsHelper.trackBucketScroll(getActivity(), recyclerView, item.getTitle());
                }
            } else {
                // The upgrade button calls messageListener.onUpgrade. Its click listener is set
                // again on every bind.
                View footerView = ((FooterViewHolder) holder).footerView;
                footerView.findViewById(R.id.btn_pro).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageListener.onUpgrade();
                    }
                });
            }
        }

        /**
         * Handles both album-row and more-button clicks, telling them apart by view id. The
         * keyboard is hidden first, because the search box may still have focus.
         */
        @Override
        public void onClick(View v) {
            AppUtils2.hideSoftKeyboard(getActivity());


            switch (v.getId()) {
                case R.id.relativelayout_player_queue_line:
                    // The position includes placeholder rows, and analytics gets position+1.
                    // Example: the first album after a spot-1 placeholder is at position 1 and is
                    // reported as 2.
                    int position = (int) v.getTag(R.id.view_tag_position);
                    MediaSetDetails tag = (MediaSetDetails) v.getTag(R.id.view_tag_object);
                    // The row is opened as a podcast album with content type id 109, and the track
                    // count is passed for both count arguments.
                    MediaItem object = new MediaItem(tag.getId(), tag.getTitle(), "", "", tag.getImageUrl(),
                            tag.getBigImageUrl(), MediaContentType.MUSIC.toString(), tag.getNumberOfTracks(), tag.getNumberOfTracks(), tag.getImages(), 0, ScreenSource.offlinealbum.toString());
                    object.setScreenSource("download_albums");
                    object.setMediaType(MediaType.PODCAST_ALBUM);
                    object.setContentTypeId("109");
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(),
                            AppUtils2.getContentName(object),
                            AppUtils2.getContentType(object),
                            position + 1);
                    // The detail screen opens through the static HomeActivity.instance; when it is
                    // null the click only records analytics.
                    if (HomeActivity.instance != null)
                        HomeActivity.instance.openPodcastDetail(object, true);
                    break;
                case R.id.player_queue_line_button_more:
                    // Climbs three levels from the more button to the row container that holds the
                    // tags. This depends on how list_item_downloads nests the button.
                    RelativeLayout parent = (RelativeLayout) v.getParent().getParent().getParent();
                    final int position2 = (int) parent.getTag(R.id.view_tag_position);
                    final MediaSetDetails tag2 = (MediaSetDetails) parent.getTag(R.id.view_tag_object);
                    ScreenSource screenSource = ScreenSource.offlinealbum;
                    MediaItem object2 = new MediaItem(tag2.getId(), tag2.getTitle(), "", "", tag2.getImageUrl(),
                            tag2.getBigImageUrl(), MediaContentType.MUSIC.toString(), tag2.getNumberOfTracks(), tag2.getNumberOfTracks(), tag2.getImages(), 0, screenSource.toString());
                    object2.setScreenSource("download_albums");
                    // Unlike a row click, this item is typed ALBUM.
                    // onMediaItemOptionAddToQueueSelected checks for that type before tagging
                    // tracks.
                    object2.setMediaType(MediaType.ALBUM);
                    MediaOptionsPopup2 menu = new MediaOptionsPopup2(getActivity(), 1, object2, position2,
                            itemListener, getActivity(), screenSource.toString(), true);
                    menu.showAsDialog(v);
                    // The button stays disabled while the popup is open and is re-enabled by the
                    // dismiss callback, which blocks a second popup from a double tap.
                    v.setEnabled(false);
                    menu.setDismissCallback(new MediaOptionsPopup2.DismissCallback() {
                        @Override
                        public void onDismiss() {
                            v.setEnabled(true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        /**
         * Receives the popup's choices. Only show-details and add-to-queue do anything; every
         * other option is an empty method.
         */
        private MediaItemOptionListener itemListener = new MediaItemOptionListener() {
            @Override
            public void onMediaItemOptionShowDetailsSelected(MediaItem item, int position) {

                // Rebuilds podcast items for album rows only (type 1), skipping placeholders. The
                // item with the chosen id sets position to its 1-based index among real albums,
                // but only the clicked item is passed to the detail screen.
                ArrayList<MediaItem> playlist = new ArrayList<>();
                for (int i = 0; i < albums.size(); i++) {
                    if (getItemViewType(i) == 1) {

                        MediaSetDetails details = albums.get(i);

                        MediaItem mediaItem = new MediaItem(details.getId(), details.getTitle(), "", "", details.getImageUrl(),
                                details.getBigImageUrl(), MediaContentType.MUSIC.toString(), details.getNumberOfTracks(), details.getNumberOfTracks(), details.getImages(), 0, ScreenSource.offlinealbum.toString());
                        mediaItem.setScreenSource("download_albums");
                        mediaItem.setMediaType(MediaType.PODCAST_ALBUM);
                        mediaItem.setContentTypeId("109");
                        playlist.add(mediaItem);
                        if (mediaItem.getId() == item.getId()) {
                            position = playlist.size();
                        }
                    }
                }
                if (HomeActivity.instance != null)
                    HomeActivity.instance.openPodcastDetail(item, true);
            }

            @Override
            public void onMediaItemOptionPlayNextSelected(MediaItem item, int position) {

            }

            // Only acts when the album has cached tracks for the offline-album source. An empty or
            // null track list adds nothing and saves nothing.
            @Override
            public void onMediaItemOptionAddToQueueSelected(MediaItem item, int position) {
                AppLogger.logInfo("DownloadsAlbumsFragment", "Add to queue: " + item.getId());
                // Here position is the adapter position given to MediaOptionsPopup2, so it indexes
                // albums including ad placeholders.
                MediaSetDetails setDetails = albums.get(position);
                if (setDetails != null) {
                    List<Track> tracks = setDetails.getTracks(ScreenSource.offlinealbum.toString());
                    if (tracks != null && tracks.size() > 0) {
                        // Only ALBUM-typed items, as built by the more button, get artwork and
                        // have each track tagged with the item, screen source and album name
                        // before queuing.
                        if (item.getMediaType() == MediaType.ALBUM) {
                            item.setArtworkUrl(setDetails.getArtworkUrl());
                            for (Track track : tracks) {
                                track.setTag(item);
                                track.setScreenSource("download_albums");
                                track.setAlbumName(setDetails.getTitle());
                            }

                        }
                        // Queues the tracks through the player bar. The album details are then
                        // stored as JSON under the item id and media type.
                        getPlayerBar().addToQueue(tracks, null, ScreenSource.offlinealbum.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), item.getId() + "", item.getMediaType().toString(),
                                GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(setDetails));
                    }
                }
            }

            @Override
            public void onMediaItemOptionPlayNowSelected(MediaItem item, int position) {
            }

            @Override
            public void onMediaItemOptionShowVideoSelected(MediaItem item, int position) {
            }

            @Override
            public void onMediaItemOptionShareSelected(MediaItem item, int position) {
            }

            @Override
            public void onMediaItemOptionRemoveSelected(MediaItem item, int position) {
            }

            @Override
            public void onMediaItemOptionViewAlubmSelected(MediaItem item, int position) {
            }

            @Override
            public void onMediaItemOptionSaveOfflineSelected(MediaItem item, int position) {
            }
        };

        /**
         * Maps type codes back to holders. Ad and listing rows are inflated without a parent, so
         * their XML root layout params are not applied.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
                return new HeadingViewHolder(itemView);
            } else if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloads, parent, false);
                return new DownloadItemViewHolder(itemView);
            } else if (viewType == 3) {
                View adView = LayoutInflater.from(getActivity()).inflate(R.layout.include_common_ads, null);
                return new AdViewHolder(adView);
            } else if (viewType == 4) {
                // Because the listing is inflated without a parent, full-width layout params are
                // set by hand on the item view.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
                ListingViewHolder viewHolder = new ListingViewHolder(itemView);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return viewHolder;
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_go_pro, parent, false);
                return new FooterViewHolder(itemView);
            }
        }

        /**
         * Copies the list so later changes to the response list do not affect the adapter. Only
         * the listing row is redrawn, at the position safeItemCount returns.
         */
        public void setListings(List<HomeListingData> listings) {

            this.listings = new ArrayList<>(listings);
            final int position = safeItemCount(4);

            if (position != -1) {
                notifyItemChanged(position);
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * A cached count updates the subtitle at once and only when above zero. A miss starts a
         * thread that counts tracks whose cache state is CACHED and stores the count, including
         * zero. Example: 12 tracks with 5 cached shows "12 Songs - 5 Offline".
         */
        private void loadDownloadCount(MediaSetDetails album, final TextView subtitleText) {
            if (downloadCounts.containsKey(album.getId())) {
                if (downloadCounts.get(album.getId()) > 0) {
                    subtitleText.setText(album.getNumberOfTracks() + " Songs - " + String.valueOf(downloadCounts.get(album.getId())) + " Offline");
                }
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            AppLogger.logMessage("getDownloadCount ::: " + album.getTitle());
                            List<Track> tracks = album.getTracks(ScreenSource.offlinealbum.toString());
                            int count = 0;
                            if (tracks != null && tracks.size() > 0) {
                                for (Track track : tracks) {
                                    if (AudioCacheManager.getTrackCacheState(getContext(), String.valueOf(track.getId())) == CacheStateHolder.CacheState.CACHED) {
                                        ++count;
                                    }
                                }
                            }
                            AppLogger.logMessage("getDownloadCount ::: " + album.getTitle() + " ::: " + count);
                            // The subtitle changes only when some tracks are cached; a count of 0
                            // leaves the plain "N Songs" text.
                            if (count > 0) {
                                setCountText(subtitleText, album.getNumberOfTracks(), count);
                            }
                            // Stored after the text is posted, so a bind that happens before this
                            // line starts another count for the same album.
                            downloadCounts.put(album.getId(), count);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }.start();
            }
        }

        /**
         * Posts the text change to the main thread, because the count is computed on a worker
         * thread and views must be updated on the UI thread.
         */
        private void setCountText(final TextView subtitleText, final int songsCount, final int offlineCount) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        subtitleText.setText(songsCount + " Songs - " + offlineCount + " Offline");
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
        }

        /**
         * Source priority: a non-empty artwork URL first; otherwise the first image at size index
         * 2, then at index 0, then the plain image URL. When no source is usable, the default
         * drawable set just before this call stays.
         */
        private void loadThumbnail(MediaSetDetails setDetails, ImageView thumbnail) {
            if (setDetails != null) {
                imageLoader = ImageLoader.getInstance(getActivity());
                String[] mediaImagesArray = ImageUrlBuilder.getImageUrls(setDetails.getImages(), 2, DataManager.getCachedDensityBucket());

                if (mediaImagesArray == null || mediaImagesArray.length == 0) {
                    mediaImagesArray = ImageUrlBuilder.getImageUrls(setDetails.getImages(), 0, DataManager.getCachedDensityBucket());
                }
                // When both lookups return null, the array holds getImageUrl() even if that is
                // null. The isEmpty check on element 0 then skips loading.
                if (mediaImagesArray == null || (mediaImagesArray.length == 0 && setDetails.getImageUrl() != null)) {
                    mediaImagesArray = new String[]{setDetails.getImageUrl()};
                }
                if (getActivity() != null && !TextUtils.isEmpty(setDetails.getArtworkUrl())) {
                    imageLoader.loadImage(null, setDetails.getArtworkUrl(), thumbnail, R.drawable.background_media_details_playlist_inside_thumb);
                } else if (mediaImagesArray != null && mediaImagesArray.length > 0 && !TextUtils.isEmpty(mediaImagesArray[0])) {
                    imageLoader.loadImage(null, mediaImagesArray[0], thumbnail, R.drawable.background_media_details_playlist_inside_thumb);
                }
            }
        }
    }

    /**
     * Failures are ignored, so the listing row stays hidden or keeps its previous listings.
     */
    @Override
    public void onFailure(int requesCode, ApiRequest.ErrorCode errorCode, String message) {
    }

    @Override
    public void onStart(int requesCode) {
    }

    /**
     * Only request code 200457 is handled. Its "response" entry is cast to HomeListingResponse,
     * and any cast or null failure is logged rather than thrown.
     */
    @Override
    public void onSuccess(int requestCode, Map<String, Object> responseObjects) {
        if (requestCode == 200457) {
            try {
                HomeListingResponse listingResponse = (HomeListingResponse) responseObjects.get("response");
                if (adapter6 != null) {
                    // The hosting HomeActivity becomes the listener for the inner listing adapter,
                    // so the cast fails, and is only logged, under any other activity.
                    adapter6.setListener((HomeActivity) getActivity());
                    adapter6.setListings(listingResponse.getListings());
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }
}
