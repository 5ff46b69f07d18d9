/*
 * Shows one media type's search results as a paged list and turns taps into playback, detail
 * screens, artist pages or an options menu. onCreateView reads the query, type, title and type id
 * from the fragment arguments, builds the RecyclerView and calls search, which asks DataManager
 * for the first 30 items with this fragment as the ResponseListener. onStart, onSuccess and
 * onFailure then fill, extend or clear the shared mediaItems list that the inner adapter reads by
 * position. The isLoadingMore flag tells those callbacks whether a response is a new result or a
 * page appended by requestNextPage. Row clicks and menu choices are passed to the
 * MediaActionListener set through setListener.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter2;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTerm;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.DecorationFactory;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsDialog;
import com.ixtania.myplay.activity.util.PlaySource;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.SourceName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the ResponseListener for its own search requests, so one set of callbacks handles both
 * first pages and appended pages, told apart only by isLoadingMore.
 */
public class SearchResultFragment extends BaseFragment implements ResponseListener {


    /**
     * Created once in onCreateView together with rootView and set to null in onDestroy;
     * updatePadding and the scroll listener read it.
     */
    RecyclerView recyclerView;
    /**
     * The result adapter. onSuccess can replace it on the RecyclerView with a HomeListingAdapter2
     * message when a search finds nothing, and puts it back when a later search has rows.
     */
    SearchResultAdapter adapter;
    /**
     * Filter value read from the arguments, such as "Song", "Playlist", "Videos", "Album" or
     * "Artist"; onCreateView maps it to the word in the loading text.
     */
    public String searchType;
    public String searchName;
    /**
     * When this equals "22", onCreateViewHolder inflates the video row layout instead of the
     * standard one.
     */
    public String searchTypeId;
    /**
     * Receives play, details, artist, album, queue and save-offline actions. When it is null those
     * actions are skipped, but the analytics events in onClick are still logged.
     */
    MediaActionsFragment.MediaActionListener listener;
    private View rootView;
    /**
     * Shared by the fragment and the adapter. The adapter reads it by position but caches its size
     * in itemCount, so every change must be followed by updateItemCount or refreshAdapter before
     * the list shows it. A new search replaces it and each next page is appended to it.
     */
    private List<MediaItem> mediaItems;
    /**
     * The raw query from the arguments. ContentTracker click events report it, and onSuccess hides
     * it behind a local variable of the same name.
     */
    private String query;
    private Context appContext;
    /**
     * Spinner shown while a first page loads; onSuccess and onFailure hide it again.
     */
    private View loadingIndicator;

    private String artistLabel;
    private String albumPlaylistLabel;
    private DataManager dataManager;
    /**
     * Toast text shown when an appended page starts loading, built in onCreateView from the plural
     * word for searchType.
     */
    private String loadingText;
    /**
     * True only between requestNextPage and the response to that request. While it is true,
     * checkLoadMore and the scroll listener send no request, and the callbacks append rows instead
     * of replacing them.
     */
    private boolean isLoadingMore = false;
    /**
     * Last successful search response. onSuccess copies the query, type and type id from the
     * result map into it, so requestNextPage can repeat the same search with a new offset.
     */
    private SearchResponse searchResponse = null;
    /**
     * Set to false when an appended page comes back empty, which stops checkLoadMore from asking
     * for more.
     */
    private boolean hasMoreData = true;
    /**
     * AdManager instance taken in onCreateView; onDestroy clears its event listener before
     * dropping it.
     */
    private AdManager cacheManager;
    /**
     * Lets an empty "Song" result be searched once more. It is set to false before that retry, so
     * a second empty result shows the message and does not search again.
     */
    private boolean retryAllowed = true;
    public Toolbar toolbar;
    /**
     * Called from onBindViewHolder when the last row is bound. It requests the next page only when
     * no load is running, the list exists, hasMoreData holds and fewer items are loaded than the
     * response's total count. For example, 30 loaded out of a total of 75 asks for items starting
     * at 31. Unlike the scroll listener, it does not require the loaded count to be a multiple of
     * 30.
     */
    private void checkLoadMore() {

        if (isLoadingMore){
            return;
        }

        if (recyclerView == null){
            return;
        }

        if (!hasMoreData){
            return;
        }

        if (adapter != null && adapter.getItemCount() > 0) {
            boolean needLoadMore;

            AppLogger.logWarning("SearchMoreFragment", "totalItemCount inner");

            needLoadMore = (AppUtils2.isNullOrEmpty(mediaItems) || mediaItems.size() >= searchResponse.getTotalCount()) ? false : true;

            if (needLoadMore) {
                AppLogger.logWarning("SearchMoreFragment", "More Items are requested - throttling !!!");

                requestNextPage();
                updatePadding();
            }
        }
    }

    /**
     * The toolbar and action bar title: the name argument when it is set, otherwise the type
     * string.
     */
    private String getSearchTitle(){

        if (TextUtils.isEmpty(searchName)) {
            return searchType;
        }

        return searchName;
    }

    /**
     * Binds mediaItems to rows, dispatches clicks on the row, play button and more button, and
     * acts as the MediaOptionsDialog listener for the menu those more buttons open.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, MediaOptionsDialog.MediaOptionsListener {

        /**
         * Every row reports this one view type, so all rows share a single holder pool and a
         * single layout choice.
         */
        private int viewType = 1000;
        /**
         * Snapshot of mediaItems.size() taken in the constructor and in updateItemCount.
         * getItemCount returns this number and not the live size, so rows added to the list appear
         * only after updateItemCount.
         */
        int itemCount = 0;
        /**
         * The dialog last opened from a more button. Its callbacks come back to onItemSelected and
         * onOptionSelected.
         */
        MediaOptionsDialog optionsDialog;
        /**
         * Recomputed each time a more button is tapped; the icon becomes ic_check for items whose
         * cache state is CACHED and ic_download otherwise.
         */
        private String saveOfflineLabel = "";
        private int saveOfflineIcon = R.string.ic_download;

        /**
         * Reads appContext and mediaItems, so it must be created after onCreate sets the context
         * and after onCreateView creates the list.
         */
        public SearchResultAdapter() {
            super();

            saveOfflineLabel = appContext.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
            itemCount = AppUtils2.isNullOrEmpty(mediaItems) ? 0 : mediaItems.size();
        }

        public void enableStableIds(boolean stable) {

        }

        /**
         * Takes a new size snapshot and rebinds every row, since notifyDataSetChanged carries no
         * position details.
         */
        public void updateItemCount() {
            itemCount = AppUtils2.isNullOrEmpty(mediaItems) ? 0 : mediaItems.size();
            notifyDataSetChanged();
        }

        /**
         * Holds the views of one result row. The container tag carries the item and its position
         * for the click handlers.
         */
        public class SearchResultViewHolder extends RecyclerView.ViewHolder {

            TextView topText, titleEnglish;
            ImageView image, adImage;
            RelativeLayout adLayout, container;
            GlymphTextView moreButton;
            ImageButton playButton;
            public CustomCacheStateProgressBar cacheProgress;
            LinearLayout contentLayout, rightButtons;
            LanguageTextView titleText;

            public SearchResultViewHolder(View view) {
                super(view);
                container = (RelativeLayout) view.findViewById(R.id.linearlayout_search_result_line);
                moreButton = (GlymphTextView) view.findViewById(R.id.player_queue_line_button_more);
                adLayout = (RelativeLayout) view.findViewById(R.id.rl_search_ad);
                playButton = (ImageButton) view.findViewById(R.id.search_result_line_button_play);

                topText = (TextView) view.findViewById(R.id.search_result_line_top_text);
                titleEnglish = (TextView) view.findViewById(R.id.search_result_text_media_type_and_name_english);
                titleText = (LanguageTextView) view.findViewById(R.id.search_result_text_media_type_and_name);
                adImage = (ImageView) view.findViewById(R.id.iv_media_search_result_advertisement);
                image = (ImageView) view.findViewById(R.id.search_result_media_image);
                contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                rightButtons = (LinearLayout) view.findViewById(R.id.ll_right_buttons);

                cacheProgress = (CustomCacheStateProgressBar) view.findViewById(R.id.search_result_progress_cache_state);

                // Keeps the holder on the row view as its plain tag; the item and position use
                // separate keyed tags on the container.
                view.setTag(this);

            }
        }

        /**
         * Uses the position as the id, so an id names a slot in the list and not a particular
         * item.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        /**
         * Fills one recycled row. It first resets every view that varies between items, then
         * writes the title, builds a type-specific subtitle and loads the image. Without the
         * reset, a row reused from an artist or ad entry would keep its hidden views or old
         * listeners.
         */
        public void bindItem(final int position, final SearchResultViewHolder holder) {

            AppLogger.logInfo("MainSearchResult", "Search Adapter Start");
            // Clears any placement set on the ad image by an earlier use of this recycled view.
            holder.adImage.setTag(R.string.key_placement, null);

            holder.container.setOnClickListener(this);
            holder.playButton.setOnClickListener(this);

            // Ad views and the play button start hidden for every row; content, image and
            // right-side buttons start visible.
            holder.playButton.setVisibility(View.GONE);
            holder.adImage.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);

            holder.rightButtons.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.cacheProgress.setVisibility(View.VISIBLE);

            final MediaItem mediaItem = mediaItems.get(position);

            // Artist rows get no more button and no listener; onClick also returns early for
            // artists that reach the more branch.
            if (AppUtils2.isArtist(mediaItem)) {

                holder.moreButton.setOnClickListener(null);
                holder.moreButton.setVisibility(View.GONE);

            } else {

                holder.moreButton.setOnClickListener(this);
                holder.moreButton.setVisibility(View.VISIBLE);

            }

            // The item and position tags are what onClick reads back; the play and more buttons
            // reach them through their grandparent view.
            holder.container.setTag(R.id.view_tag_object, mediaItem);

            try {

                holder.container.setTag(R.id.view_tag_position, position);

            } catch (Exception e) {

                AppLogger.logException(e);

            }

            String topString = "";

            AppLogger.logMessage("Search Result :::::::::::::: " + searchType + " :::::::: " + position + " :::::::: " + mediaItem.getTitle());

            holder.topText.setText(mediaItem.getTitle());

            // Track subtitle is "album | artist". For album "A" and artist "B" it becomes "A | B";
            // with no album name it becomes " | B".
            if (mediaItem.getMediaType() == MediaType.TRACK) {

                try {
                    if (!TextUtils.isEmpty(mediaItem.getAlbumName())) {
                        topString = mediaItem.getAlbumName();
                    }
                    if (!TextUtils.isEmpty(mediaItem.getArtistName())) {
                        topString += " | " + mediaItem.getArtistName();
                    }
                    holder.titleText.setText(topString);
                    holder.titleEnglish.setText(topString);
                    loadMediaImage(holder, mediaItem);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {

                // Album subtitle is "year | language", built the same way as the track subtitle,
                // so a missing year leaves a leading " | ".
                try {
                    if (!TextUtils.isEmpty(mediaItem.getReleaseYear())) {
                        topString = mediaItem.getReleaseYear();
                    }
                    if (!TextUtils.isEmpty(mediaItem.getLanguage())) {
                        topString += " | " + mediaItem.getLanguage();
                    }
                    holder.titleText.setText(topString);
                    holder.titleEnglish.setText(topString);
                    loadMediaImage(holder, mediaItem);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {

                try {
                    // Playlist subtitle is the track count followed by the translated label, for
                    // example 12 tracks gives "12 " plus the label.
                    topString = mediaItem.getTrackCount() + " " + albumPlaylistLabel;
                    holder.titleText.setText(topString);
                    holder.titleEnglish.setText(topString);
                    loadMediaImage(holder, mediaItem);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (AppUtils2.isArtist(mediaItem)) {

                try {
                    topString = artistLabel;
                    holder.titleText.setText(topString);
                    holder.titleEnglish.setText(topString);
                    // Both subtitle views are hidden for artists; the language switch below skips
                    // artists, so they stay hidden.
                    holder.titleText.setVisibility(View.GONE);
                    holder.titleEnglish.setVisibility(View.GONE);
                    loadArtistImage(holder, mediaItem);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            } else if (mediaItem.getMediaType() == MediaType.VIDEO) {

                try {
                    // Video subtitle is the album name, or empty when the item has none.
                    topString = mediaItem.getAlbumName() != null ? mediaItem.getAlbumName() : "";
                    holder.titleText.setText(topString);
                    holder.titleEnglish.setText(topString);
                    loadMediaImage(holder, mediaItem);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            }

            // Shows exactly one of the two subtitle views, the English TextView when the app
            // setting enables English text and the LanguageTextView otherwise.
            if (!AppUtils2.isArtist(mediaItem)) {

                boolean isLanguageSet = dataManager.getAppSettings().isEnglishTextEnabled();

                if (isLanguageSet) {

                    holder.titleEnglish.setVisibility(View.VISIBLE);
                    holder.titleText.setVisibility(View.GONE);

                } else {

                    holder.titleEnglish.setVisibility(View.GONE);
                    holder.titleText.setVisibility(View.VISIBLE);
                }

            }

            // The cache progress bar is made visible at the start and always hidden again here, so
            // rows never show it after binding.
            holder.cacheProgress.setVisibility(View.GONE);
            AppLogger.logInfo("MainSearchResult", "Search Adapter End");

        }

        /**
         * Picks an artist image URL through ImageUrlBuilder with a size string from
         * getImageSize(2, ""), falls back to the item's own image URL, and loads the bitmap itself
         * so it can crop it and make it round.
         */
        public void loadArtistImage(final SearchResultViewHolder holder, final MediaItem mediaItem) {

            String placeholder = ImageUrlBuilder.getImageSize(2, "");
            String url = ImageUrlBuilder.getArtistImageUrl(mediaItem.getImages(), placeholder);

            if (TextUtils.isEmpty(url)) {
                url = mediaItem.getImageUrl();
            }

            if (url != null && url.length() > 0) {

                ImageLoader.getInstance(getActivity()).loadBitmap(url, new ImageLoader.ImageLoadCallback2() {

                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        try {

                            // crop to a centred square
                            if (bitmap.getWidth() < bitmap.getHeight()) {
                                // Portrait image: keeps a square of the width's size from the
                                // vertical middle. For 200x300 the y offset is (300 - 200) / 2 =
                                // 50, giving a 200x200 square.
                                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
                            } else if (bitmap.getWidth() > bitmap.getHeight()) {
                                // Landscape image: keeps a square of the height's size from the
                                // horizontal middle. For 400x300 the x offset is 50, giving
                                // 300x300.
                                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                            }

                            // This clears the default artist background that onFailed may
                            // have set on a recycled row.
                            holder.image.setBackgroundResource(0);

                            // Turns the square into a circle through AppUtils2 before it is shown.
                            holder.image.setImageBitmap(AppUtils2.getCircularBitmap(bitmap, getActivity()));

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }

                    @Override
                    public void onFailed(Drawable errorDrawable) {
                        // Clears any bitmap from a previous item and shows the default artist
                        // drawable as the background.
                        holder.image.setImageBitmap(null);
                        holder.image.setBackgroundResource(R.drawable.ic_artist_default);
                    }
                });


            } else {
                // No URL at all: the loader gets a null URL together with the default artist
                // drawable.
                ImageLoader.getInstance(getActivity()).loadImage(null, null, holder.image, R.drawable.ic_artist_default);
            }
        }

        /**
         * Chooses a placeholder by type, then an image URL: artist images through the artist
         * builder, videos through the video URL list, everything else through getImageUrls with
         * the device density bucket. The first entry of an array is used, and the item's own image
         * URL is the fallback.
         */
        public void loadMediaImage(final SearchResultViewHolder holder, final MediaItem mediaItem) {

            // Videos fall back to the small video tile and every other type to the album tile.
            int placeholderRes = mediaItem.getMediaType() == MediaType.VIDEO ? R.drawable.background_home_tile_video_default_small : R.drawable.background_home_tile_album_default;

            try {

                String imageUrl = "";

                if (mediaItem.getMediaType() == MediaType.ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {

                    String placeholder = ImageUrlBuilder.getImageSize(2, "");

                    imageUrl = ImageUrlBuilder.getArtistImageUrl(mediaItem.getImages(), placeholder);

                } else if (mediaItem.getMediaType() == MediaType.VIDEO) {

                    String[] dim = ImageUrlBuilder.getVideoImageUrls(mediaItem.getImages());

                    imageUrl = dim != null && dim.length > 0 ? dim[0] : "";

                } else {

                    String[] dim = ImageUrlBuilder.getImageUrls(mediaItem.getImages(), 0, dataManager.getDensityBucket());
                    imageUrl = dim != null && dim.length > 0 ? dim[0] : "";

                }

                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = mediaItem.getImageUrl();
                }

                // Before loading, the old bitmap and any background are cleared, so a recycled row
                // shows neither the previous item's image nor the artist background that
                // loadArtistImage's onFailed sets.
                if (imageUrl != null && imageUrl.length() > 0) {

                    holder.image.setImageBitmap(null);
                    holder.image.setBackgroundResource(0);

                    // Videos go through displayVideoImage and other types through loadImage, both
                    // with the same placeholder.
                    if (mediaItem.getMediaType() == MediaType.VIDEO) {
                        ImageLoader.getInstance(getActivity()).displayVideoImage(imageUrl, holder.image, placeholderRes);
                    } else {
                        ImageLoader.getInstance(getActivity()).loadImage(null, imageUrl, holder.image, placeholderRes);
                    }

                } else {

                    ImageLoader.getInstance(getActivity()).loadImage(null, null, holder.image, placeholderRes);

                }

            } catch (Exception e) {
                // Any exception ends with the placeholder being loaded, so the row never keeps a
                // stale image.
                AppLogger.logException(e);
                ImageLoader.getInstance(getActivity()).loadImage(null, null, holder.image, placeholderRes);
            } catch (Error e) {
                // An Error is not logged. The method asks the VM to collect garbage and run
                // finalizers twice, and leaves the image view as it is.
                System.gc();
                System.runFinalization();
                System.gc();
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p1, int p2) {
            View mainLayout = null;

            // The layout depends only on the fragment's searchTypeId, not on the row, which
            // matches the single constant view type.
            if (searchTypeId.equals("22")){

                mainLayout = LayoutInflater.from(p1.getContext()).inflate(R.layout.list_item_media_search_result_line_video, null);

            } else {

                mainLayout = LayoutInflater.from(p1.getContext()).inflate(R.layout.list_item_media_search_result_line, null);

            }

            SearchResultViewHolder vh = new SearchResultViewHolder(mainLayout);

            return vh;
        }


        /**
         * Binds a row and, when it is the last one, asks checkLoadMore for the next page. With 30
         * rows, binding position 29 triggers the check. Exceptions are logged so that one bad item
         * does not end the bind.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

            try {

                if (viewHolder instanceof SearchResultViewHolder) {

                    bindItem(position, (SearchResultViewHolder) viewHolder);

                    final int itemCount = getItemCount();

                    if (itemCount > 0 && position == itemCount - 1){

                        checkLoadMore();
                    }
                }

            } catch (Exception ex) {

                AppLogger.logException(ex);
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * Plays a tapped track with its whole album as context. The index must be within the list,
         * so an index of 30 in a 30-item list returns. It builds an album MediaItem from the
         * track's album id and asks DataManager for the album's details. Success queues every
         * album track starting at the tapped one. Failure, or a response without an item, plays
         * only the tapped track.
         */
        private void playFromList(final int clickedItemIndex, List<MediaItem> mliList) {

            if (mliList == null || mliList.size() - 1 < clickedItemIndex) {
                return;
            }

            final MediaItem source = mliList.get(clickedItemIndex);

            // Only the album id, type, source and (next lines) content type id are filled; the
            // other fields are empty because the fetch needs only these to find the album.
            MediaItem clicked = new MediaItem(source.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0L, ScreenSource.search.toString());

            clicked.setContentTypeId(source.getContentTypeId());
            clicked.setMediaContentType(MediaContentType.MUSIC);

            dataManager.fetchMediaItem(clicked, null, new ResponseListener() {

                // Linear search by track id. It returns 0 when the id is absent, so playback then
                // starts at the first track. For ids [5, 9, 12] and trackId 9 it returns 1.
                private int findTrackIndex(List<Track> list, long trackId) {

                    int index = 0;

                    for (int i = 0; i < list.size(); i++) {

                        if (trackId == list.get(i).getId()) {

                            index = i;

                            break;
                        }
                    }

                    return index;
                }

                @Override
                public void onFailure(int responseCode, ApiRequest.ErrorCode errorCode, String response) {

                    // Fallback on a failed fetch: a one-track list built from the tapped row,
                    // played from index 0.
                    List<Track> list = new ArrayList<>();
                    list.add(new Track(source.getId(), source.getTitle(), source.getAlbumName(), source.getArtistName(), source.getImageUrl(), source.getBigImageUrl(), source.getImages(), source.getAlbumId(), source.getSourceSection()));
                    ((MainActivity) getActivity()).playerBar.playNow(list, null, ScreenSource.search.toString(), 0);
                }


                @Override
                public void onStart(int responseCode) {

                    try {

                        AppUtils2.makeToast(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {

                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onSuccess(int responseCode, Map<String, Object> result) {

                    // The fetched item decides the branch. Album and playlist details are turned
                    // into a track list; any other type plays nothing.
                    MediaItem clicked = (MediaItem) result.get("response_key_media_item");

                    // The same source string is passed to getTracks and to playNow as the list's
                    // cache key.
                    String cacheKey = ScreenSource.search.toString();

                    if (clicked != null) {

                        if (clicked.getMediaType() == MediaType.ALBUM || clicked.getMediaType() == MediaType.PLAYLIST) {

                            try {

                                MediaSetDetails clickedDetails = (MediaSetDetails) result.get("response_key_media_details");

                                if (clickedDetails != null) {

                                    List<Track> list = clickedDetails.getTracks(cacheKey);

                                    if (clicked.getMediaType() == MediaType.PLAYLIST) {

                                        // Playlist tracks are tagged with the playlist item, which
                                        // now carries its playlist info, and with the details'
                                        // source name.
                                        clicked.setPlaylistInfo(clickedDetails.getPlaylistInfo());

                                        for (Track track : list) {

                                            track.setTag(clicked);

                                            track.setSourceName(clickedDetails.getSourceName());
                                        }

                                    } else if (clicked.getMediaType() == MediaType.ALBUM) {

                                        // Album tracks take the album title from the details, the
                                        // source name and the album item as their tag.
                                        for (Track track : list) {

                                            track.setAlbumName(clickedDetails.getTitle());

                                            track.setSourceName(clickedDetails.getSourceName());

                                            track.setTag(clicked);
                                        }

                                    }

                                    ((MainActivity) getActivity()).playerBar.playNow(list, null, cacheKey, findTrackIndex(list, source.getId()));

                                }

                            } catch (Exception e) {

                                AppLogger.logException(e);
                            }
                        }

                    } else {

                        // The response had no item, so only the tapped track is played.
                        List<Track> list = new ArrayList<>();
                        Track track = new Track(source.getId(), source.getTitle(), source.getAlbumName(), source.getArtistName(), source.getImageUrl(), source.getBigImageUrl(), source.getImages(), source.getAlbumId(), source.getSourceSection());
                        list.add(track);

                        ((MainActivity) getActivity()).playerBar.playNow(list, null, ScreenSource.search.toString(), 0);

                    }
                }
            });

        }

        /**
         * Plays an item through the listener: videos with the whole result list, so the player has
         * the rest of the results, and other types alone through onPlayNow. Analytics are logged
         * only when a listener exists.
         */
        private void playMedia(MediaItem mediaItem) {
            if (listener != null) {
                if (mediaItem.getMediaType() == MediaType.VIDEO) {
                    listener.onPlayVideo(mediaItem, mediaItems, false);
                } else {
                    listener.onPlayNow(mediaItem);
                }

                if (mediaItem.getMediaType() == MediaType.VIDEO) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put(AnalyticsKey.Title.toString(), mediaItem.getTitle());
                    data.put(AnalyticsKey.SubSection.toString(), SourceName.SearchResults.toString());
                    AnalyticsTracker.logEvent(AnalyticsEvent.VideoSelected.toString(), data);

                } else {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put(AnalyticsKey.TitleOfTheSong.toString(), mediaItem.getTitle());
                    // The key is the media type's name, not a fixed AnalyticsKey.
                    data.put(mediaItem.getMediaType().toString(), AppUtils2.getContentName(mediaItem));
                    data.put(AnalyticsKey.Source.toString(), PlaySource.TapOnPlaySearchResult.toString());
                    data.put(AnalyticsKey.SubSection.toString(), SourceName.SearchResults.toString());
                    AnalyticsTracker.logEvent(AnalyticsEvent.SongSelectedForPlay.toString(), data);
                }

            }
        }

        /**
         * Handles clicks on the row container, the play button and the more button. The first
         * click of any kind also records "search_used" in the saved used-features set, and only
         * when the set lacks it, so it is written once.
         */
        @Override
        public void onClick(View v) {

            Set<String> searches = AppUtils2.getUsedFeatures();

            if (!searches.contains("search_used")) {

                searches.add("search_used");

                AppUtils2.saveUsedFeatures(searches);
            }

            switch (v.getId()) {

                case R.id.linearlayout_search_result_line:

                    // The item comes from the tag that bindItem set on the container.
                    final MediaItem mediaItem = (MediaItem) v.getTag(R.id.view_tag_object);

                    if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getTitle())) {

                        // Items whose title is exactly "no" are ignored, and no analytics are
                        // logged for them.
                        if (mediaItem.getTitle().equals("no")) {

                            return;
                        }
                    }

                    if (listener != null) {
                        int position = -1;
                        // Artists of either type are marked ARTIST_OLD and given the search screen
                        // source before onShowArtist. This changes the item inside mediaItems
                        // itself.
                        if (mediaItem.getMediaType() == MediaType.ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {

                            mediaItem.setMediaType(MediaType.ARTIST_OLD);

                            mediaItem.screensource = ScreenSource.search.toString();

                            listener.onShowArtist(mediaItem);
                            try {
                                // The position stays -1 when the tag cannot be read; the exception
                                // is logged and the click still goes on.
                                position =  (Integer) v.getTag(R.id.view_tag_position);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                            ContentTracker.trackSearchResultClick(mediaItem.getId(),ContentType.artist,query,position);

                        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                            int clickedItemIndex = (Integer) v.getTag(R.id.view_tag_position);
                            // Track items whose content type id is "109", in any letter case, open
                            // the podcast detail through the static HomeActivity instance when one
                            // exists. All other tracks play with their album through playFromList.
                            if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                if(HomeActivity.instance != null) {
                                    HomeActivity.instance.openPodcastDetail(mediaItem, false);
                                }
                                ContentTracker.trackSearchResultClick(mediaItem.getId(),ContentType.podcast,query,clickedItemIndex);
                            } else {
                                ContentTracker.trackSearchResultClick(mediaItem.getId(),ContentType.track,query,clickedItemIndex);
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Search.toString(), AnalyticsAction.SearchRecentTappedToPlay.toString(), AnalyticsLabel.Song.toString(), 0L);

                                playFromList(clickedItemIndex, mediaItems);
                            }

                        } else {
                            try {
                                position =  (Integer) v.getTag(R.id.view_tag_position);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                            // Albums, playlists and videos. While the shared player service is
                            // playing or paused every type opens its details. Otherwise videos
                            // play at once and the other types open their details, so video
                            // playback only starts when no audio session is active.
                            PlayerService mPlayerService = MusicService.playerService;
                            if (mPlayerService != null && mPlayerService.isPlayingOrPaused()) {
                                listener.onShowDetails(mediaItem, false);

                                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    ContentTracker.trackSearchResultClick(mediaItem.getId(), ContentType.album, query, position);
                                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    ContentTracker.trackSearchResultClick(mediaItem.getId(), ContentType.playlist, query, position);
                                } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                                    ContentTracker.trackSearchResultClick(mediaItem.getId(), ContentType.video, query, position);
                                }
                            } else {
                                if (mediaItem.getMediaType() != MediaType.VIDEO) {
                                    listener.onShowDetails(mediaItem, false);
                                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                        ContentTracker.trackSearchResultClick(mediaItem.getId(), ContentType.album, query, position);
                                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                        ContentTracker.trackSearchResultClick(mediaItem.getId(), ContentType.playlist, query, position);
                                    }
                                } else {
                                    listener.onPlayVideo(mediaItem, mediaItems, false);
                                    ContentTracker.trackSearchResultClick(mediaItem.getId(),ContentType.video,query,position);
                                }
                            }
                        }

                    }

                    // Video taps log VideoSelected whichever branch handled them.
                    if (mediaItem.getMediaType() == MediaType.VIDEO) {
                        Map<String, String> data = new HashMap<String, String>();
                        data.put(AnalyticsKey.Title.toString(), mediaItem.getTitle());
                        data.put(AnalyticsKey.SubSection.toString(), SourceName.SearchResults.toString());
                        AnalyticsTracker.logEvent(AnalyticsEvent.VideoSelected.toString(), data);
                    }

                    // A SearchResultTapped event needs a stored response with a non-blank query,
                    // so taps before the first successful search skip it.
                    if (searchResponse != null && searchResponse.getQuery() != null
                            && !searchResponse.getQuery().trim().equals("")) {

                        Map<String, String> data = new HashMap<String, String>();
                        data.put(AnalyticsTerm.SearchTerm.toString(), searchResponse.getQuery());
                        data.put(AnalyticsTerm.TitleOfResultTapped.toString(), mediaItem.getTitle());
                        data.put(AnalyticsTerm.TypeOfResultTaped.toString(), mediaItem.getMediaType().toString());

                        AnalyticsTracker.logEvent(AnalyticsTerm.SearchResultTapped.toString(), data);
                    }

                    Map<String, String> data = new HashMap<String, String>();
                    // The content type is checked before the media type, so any item with VIDEO
                    // content is reported as Video. Artists match none of the cases and send
                    // TileClicked without a Type entry.
                    if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
                        data.put(AnalyticsKey.Type.toString(), AnalyticsKey.Video.toString());
                    } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        data.put(AnalyticsKey.Type.toString(), AnalyticsKey.Album.toString());
                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        data.put(AnalyticsKey.Type.toString(), AnalyticsKey.Playlist.toString());
                    } else if (mediaItem.getMediaType() == MediaType.TRACK) {

                        data.put(AnalyticsKey.Type.toString(), AnalyticsKey.Song.toString());
                    }

                    data.put(AnalyticsKey.Section.toString(), AnalyticsTerm.Search.toString());
                    AnalyticsTracker.logEvent(AnalyticsEvent.TileClicked.toString(), data);

                    break;

                case R.id.search_result_line_button_play:

                    // The play button is expected two levels below the tagged container, so the
                    // item is read from its grandparent.
                    View parent = (View) v.getParent();
                    parent = (View) parent.getParent();

                    MediaItem item = (MediaItem) parent.getTag(R.id.view_tag_object);

                    playMedia(item);
                    break;

                case R.id.player_queue_line_button_more:

                    // The more button uses the same grandparent lookup for the item and its
                    // position tag.
                    parent = (View) v.getParent();
                    parent = (View) parent.getParent();

                    item = (MediaItem) parent.getTag(R.id.view_tag_object);

                    // Returning here also skips updatePadding at the end of onClick.
                    if (AppUtils2.isArtist(item)) {
                        return;
                    }

                    // This position goes into the dialog and comes back as childPosition in
                    // onOptionSelected, where it indexes mediaItems.
                    int pos = (Integer) parent.getTag(R.id.view_tag_position);

                    CacheStateHolder.CacheState cachedItem = getCacheState(item);

                    saveOfflineLabel = appContext.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);

                    // Only a CACHED state shows the check icon; every other state, and null for
                    // types without a cache lookup, shows the download icon.
                    if (cachedItem == CacheStateHolder.CacheState.CACHED) {

                        saveOfflineIcon = R.string.ic_check;

                        AppLogger.logDebug("text_save_offline", saveOfflineLabel);

                    } else {

                        saveOfflineIcon = R.string.ic_download;
                    }

                    // The two constructors differ only in the fourth argument, which is true for
                    // videos.
                    if (item.getMediaType() == MediaType.VIDEO) {
                        optionsDialog = new MediaOptionsDialog(getActivity(), saveOfflineLabel, saveOfflineIcon, true, pos, this, item.getMediaType(), true, cachedItem, item);
                    } else {
                        optionsDialog = new MediaOptionsDialog(getActivity(), saveOfflineLabel, saveOfflineIcon, false, pos, this, item.getMediaType(), true, cachedItem, item);
                    }

                    optionsDialog.show(v);

                    final View view1 = v;
                    // The button stays disabled until the dialog is dismissed, so it cannot open a
                    // second dialog while one is showing.
                    view1.setEnabled(false);

                    optionsDialog.setOnDismissListener(new MediaOptionsDialog.DismissListener() {

                        @Override
                        public void onDismiss() {

                            view1.setEnabled(true);
                        }
                    });

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    try {
                        // When the activity has no focused view, getCurrentFocus returns null; the
                        // resulting exception is logged and the menu stays open.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;

                default:
                    break;
            }
            // Bottom padding is recomputed after each handled click, since a click may start
            // playback.
            updatePadding();
        }

        /**
         * Looks up the cache state by item id as a string, for example id 123 becomes "123", using
         * the track, album, playlist or video lookup by type. Any other type returns null.
         */
        CacheStateHolder.CacheState getCacheState(MediaItem item) {
            CacheStateHolder.CacheState cachedItem = null;
            if (item.getMediaType() == MediaType.TRACK) {
                cachedItem = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), item.getId() + "");
            } else if (item.getMediaType() == MediaType.ALBUM) {
                cachedItem = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(), item.getId() + "");
            } else if (item.getMediaType() == MediaType.PLAYLIST) {
                cachedItem = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(), item.getId() + "");
            } else if (item.getMediaType() == MediaType.VIDEO) {
                cachedItem = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(), item.getId() + "");
            }
            return cachedItem;
        }

        /**
         * Logs which menu entry was picked, with search results as the source section.
         */
        @Override
        public void onItemSelected(String itemName) {
            Map<String, String> data = new HashMap<String, String>();
            data.put(AnalyticsKey.SourceSection.toString(), AnalyticsKey.SearchResult.toString());
            data.put(AnalyticsKey.OptionSelected.toString(), itemName);
            AnalyticsTracker.logEvent(AnalyticsEvent.ThreeDotsClicked.toString(), data);

        }


        /**
         * Acts on a menu choice by comparing its label with the localized strings, because the
         * dialog reports the label and not an id. The first matching branch wins, and a label that
         * matches none does nothing. childPosition indexes mediaItems, so an empty list ends here
         * without action.
         */
        @Override
        public void onOptionSelected(int groupId, int childPosition, boolean isSubMenu, String menuItemLabel) {

            if (getActivity() == null) {
                return;
            }

            String caching_text_play = getActivity().getString(R.string.caching_text_play);

            String media_details_custom_dialog_long_click_add_to_queue = getActivity().getString(R.string.media_details_custom_dialog_long_click_add_to_queue);

            String media_details_custom_dialog_long_click_view_details = getActivity().getString(R.string.media_details_custom_dialog_long_click_view_details);

            String media_details_custom_dialog_long_click_download = getActivity().getString(R.string.general_download);

            String media_details_custom_dialog_long_click_download_video = getActivity().getString(R.string.general_download_mp4);

            String general_download_pod = getActivity().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);

            String media_details_custom_dialog_long_click_playnext = getActivity().getString(R.string.music_detial_3dot_for_playnext);

            String media_details_custom_dialog_long_click_viewAlbum = getActivity().getString(R.string.music_detial_3dot_for_viewalbum);

            if (mediaItems != null && mediaItems.size() > 0) {

                try {
                    // childPosition is the row position given to MediaOptionsDialog from the row's
                    // position tag.
                    MediaItem mediaItem = mediaItems.get(childPosition);

                    if (mediaItem != null) {

                        // "Play" behaves like the row's play button, through playMedia.
                        if (menuItemLabel.equals(caching_text_play)) {

                            playMedia(mediaItem);

                        } else if (menuItemLabel.equals(media_details_custom_dialog_long_click_download_video) ||
                                menuItemLabel.equals(media_details_custom_dialog_long_click_download)) {

                            Intent connectingActivity = new Intent(getActivity(), DownloadConnectingActivity.class);
                            connectingActivity.putExtra("extra_media_item", mediaItem);
                            connectingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(connectingActivity);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put(AnalyticsKey.TitleOfTheSong.toString(), mediaItem.getTitle());
                            map.put(AnalyticsKey.SourceSection.toString(), AnalyticsKey.SearchResult.toString());
                            AnalyticsTracker.logEvent(AnalyticsEvent.Download.toString(), map);

                        } else if (menuItemLabel.equals(media_details_custom_dialog_long_click_add_to_queue)) {

                            if (listener != null) {
                                listener.onAddToQueue(mediaItem);
                                Map<String, String> data = new HashMap<String, String>();
                                data.put(AnalyticsKey.TitleOfTheSong.toString(), mediaItem.getTitle());
                                data.put(mediaItem.getMediaType().toString(), AppUtils2.getContentName(mediaItem));
                                data.put(AnalyticsKey.Source.toString(), PlaySource.TapOnAddToQueueInContextualMenu.toString());
                                data.put(AnalyticsKey.SubSection.toString(), SourceName.SearchResults.toString());
                                AnalyticsTracker.logEvent(AnalyticsEvent.SongSelectedForPlay.toString(), data);
                            }

                        } else if (menuItemLabel.equals(media_details_custom_dialog_long_click_view_details)) {

                            if (listener != null) {
                                listener.onShowDetails(mediaItem, false);
                            }

                        } else if (menuItemLabel.equals(general_download_pod)) {

                            if (listener != null) {
                                listener.onSaveOffline(mediaItem);
                            }

                        }else if (menuItemLabel.equals(media_details_custom_dialog_long_click_playnext)) {
                            // "Play next" acts only on tracks, building a one-track list for the
                            // player bar; other types are ignored.
                            if (mediaItem.getMediaType() == MediaType.TRACK) {
                                Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(),
                                        mediaItem.getAlbumId(), mediaItem.getSourceSection());

                                List<Track> list = new ArrayList<>();
                                list.add(track);
                                ((MainActivity) getActivity()).playerBar.playNext(list,ScreenSource.Search.toString());
                            }


                        }else if (menuItemLabel.equals(media_details_custom_dialog_long_click_viewAlbum)) {

                            if ( listener != null) {
                                listener.onShowAlbum(mediaItem, false);
                            }

                        }
                    }

                } catch (Exception e) {

                    AppLogger.logException(e);
                }
            }
        }
    }

    /**
     * Points the MainActivity toolbar's navigation button at the activity's back handling. The
     * cast requires the host to be a MainActivity.
     */
    private void setupNavigation() {
        ((MainActivity)getActivity()).mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }});
    }

    /**
     * Returns the list the adapter reads itself, not a copy, so changes made by a caller reach the
     * rows after the next count update.
     */
    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    /**
     * Starts a fresh search. It clears isLoadingMore so the callbacks replace rows instead of
     * appending them, URL-encodes the query as UTF-8 (for example "a b" becomes "a+b") and asks
     * for page "1" with limit "30". If encoding fails it returns without sending a request.
     */
    public void search(String query, String searchType, String typeId) {
        isLoadingMore = false;
        String encdquery = "";
        try {
            encdquery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        String page = String.valueOf(1);
        String limit = String.valueOf(30);
        dataManager.fetchPlayableStream(encdquery, searchType, page, limit, this, typeId, false);
    }

    /**
     * Must be set for row taps and menu choices to act; without it only analytics run.
     */
    public void setListener(MediaActionsFragment.MediaActionListener listener) {
        this.listener = listener;
    }

    /**
     * A search for query from the system's search (the home screen passes it on); showResults
     * brings the results page back to the front first.
     */
    public void startSearching(String query, boolean showResults) {
        // Bringing the page forward sets the titles and toolbar before the request goes out. The
        // search is sent with an empty type and a null type id.
        if (showResults) {
            showFragment(false, true);
        }
        search(query, "", null);
    }

    /**
     * Restores this page's titles, navigation, action bar state and its own toolbar on the host
     * activity.
     */
    public void showFragment(boolean stackByDefault, boolean dontStack) {

        ((MainActivity)getActivity()).setActionBarTitle(getSearchTitle(),"");
        setupNavigation();
        AppUtils2.updateActionBar((MainActivity)getActivity());
        updateHomeActivity();
        setupToolbar();

    }

    /**
     * Requires a HomeActivity host; any other host throws, and the exception is printed and
     * ignored.
     */
    public void updateHomeActivity() {

        try {

            ((HomeActivity)getActivity()).updateToolbarDividerAndShadow(false, true);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Sets appContext and dataManager, which onCreateView and the adapter need later, and loads
     * the artist and album/playlist labels. It then reads the arguments and sets the title when a
     * query is present. A missing arguments bundle throws, and the exception is logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();

        dataManager = DataManager.getInstance(appContext);

        String artistText = getResources().getString(R.string.search_result_line_type_and_name_artist);
        AppUtils2.translateText(appContext, artistText);
        artistLabel = artistText;
        String albumPlaylistText = getResources().getString(R.string.search_results_layout_bottom_text_album_playlist);
        AppUtils2.translateText(appContext, albumPlaylistText);
        albumPlaylistLabel = albumPlaylistText;

        try {

            Bundle bundle = getArguments();

            query = bundle.getString("fragment_argument_query");
            searchType = bundle.getString("fragment_argument_type");
            searchName = bundle.getString("fragment_argument_name");
            searchTypeId  = bundle.getString("fragment_argument_type_id");

            if (query != null && getActivity() != null) {

                String title = getSearchTitle();
                AppUtils2.translateText(getActivity(), title);
                ((MainActivity)getActivity()).setActionBarTitle(AppUtils2.translateText(getActivity(),title),"");
                setupNavigation();
                AppUtils2.updateActionBar((MainActivity)getActivity());
                updateHomeActivity();
            }

        } catch (Exception e) {

            AppLogger.logException(e);
        }
    }

    /**
     * Builds the view only on the first call. Later calls reuse rootView and detach it from its
     * old parent first, because a view can have only one parent at a time. Either way the fragment
     * toolbar is set up again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(rootView== null) {

            rootView = inflater.inflate(R.layout.search_result_fragment, container, false);

            cacheManager = AdManager.getInstance(getActivity());

            Bundle bundle = getArguments();

            query = bundle.getString("fragment_argument_query");
            searchType = bundle.getString("fragment_argument_type");
            searchName = bundle.getString("fragment_argument_name");
            searchTypeId = bundle.getString("fragment_argument_type_id");

            // Maps the type to the plural word for the loading text. "Song" and any unmatched type
            // give "songs", and for example "Videos" gives "videos".
            String requestType = "songs";

            if (!searchType.equals("Song")){
                if (searchType.equals("Playlist")) {
                    requestType = "playlists";
                } else if (searchType.equals("Videos")) {
                    requestType = "videos";
                } else if (searchType.equals("Album")) {
                    requestType = "albums";
                } else if (searchType.equals("Artist")) {
                    requestType = "artists";
                }
            }

            loadingText = AppUtils2.translateText(appContext, getResources().getString(R.string.search_results_loading_indicator_loading_more_text, requestType));

            recyclerView = (RecyclerView) rootView.findViewById(R.id.main_search_results_list);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(llm);

            // Lets rows scroll through the bottom padding that updatePadding sets, instead of
            // stopping above it.
            recyclerView.setClipToPadding(false);

            recyclerView.addOnScrollListener(new HidingScrollListener(getActivity()) {

                @Override
                public void onOffsetChanged(int distance) {
                }

                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {

                }
            });

            recyclerView.addItemDecoration(new DecorationFactory.DividerDecorationBuilder(getActivity())
                    .setColor(getResources().getColor(R.color.media_details_listview_seperator_color))
                    .setDividerHeight(getResources().getDimensionPixelSize(R.dimen.media_details_seperetor_height))
                    .build());

            // When scrolling stops with the first row off screen, this asks for more if the last
            // row is visible, the loaded count is below the total and the count is a multiple of
            // 30, which means the last page came back full. With 60 loaded, first visible 52 and 8
            // children, 52 + 8 >= 60, so with a total of 75 items from 61 are requested. With 45
            // loaded, 45 % 30 is 15 and nothing is asked.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    if (isLoadingMore) {
                        return;
                    }

                    try {

                        LinearLayoutManager llm = (LinearLayoutManager) SearchResultFragment.this.recyclerView.getLayoutManager();

                        int visibleItemCount = SearchResultFragment.this.recyclerView.getChildCount();
                        int totalItemCount = llm.getItemCount();
                        int currentFirstVisibleItem = llm.findFirstVisibleItemPosition();

                        boolean needLoadMore;
                        boolean isVisibleLastItem;

                        AppLogger.logWarning("SearchMoreFragment", "totalItemCount " + totalItemCount + " currentFirstVisibleItem " + currentFirstVisibleItem + " currentVisibleItemCount " + visibleItemCount);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                            if (currentFirstVisibleItem > 0) {

                                AppLogger.logWarning("SearchMoreFragment", "totalItemCount inner");

                                isVisibleLastItem = (currentFirstVisibleItem + visibleItemCount >= totalItemCount) ? true : false;

                                needLoadMore = (AppUtils2.isNullOrEmpty(mediaItems) || mediaItems.size() >= searchResponse.getTotalCount() || mediaItems.size() % 30 != 0) ? false : true;

                                if (isVisibleLastItem && needLoadMore) {

                                    AppLogger.logWarning("SearchMoreFragment", "More Items are requested - throttling !!!");

                                    requestNextPage();
                                    updatePadding();
                                }
                            }
                        }


                    } catch (Exception e) {

                        AppLogger.logException(e);
                    }
                }
            });

            loadingIndicator = rootView.findViewById(R.id.main_search_results_loading_indicator);

            // Created before the adapter, whose constructor reads its size.
            mediaItems = new ArrayList<MediaItem>();


            adapter = new SearchResultAdapter();

            adapter.enableStableIds(true);

            recyclerView.setAdapter(adapter);

            AppPreferences prefs = AppPreferences.getInstance(appContext);
            // A selected language other than 0 makes AppUtils2 apply the language font across the
            // inflated view.
            if (prefs.getSelectedLanguage() != 0) {
                AppUtils2.applyLanguageFont(rootView, getActivity());
            }
            // The spinner is shown right after the request is sent; onStart, onSuccess or
            // onFailure hide it.
            search(query, searchType, searchTypeId);
            loadingIndicator.setVisibility(View.VISIBLE);

        }else {

            ((ViewGroup)AppUtils2.getParentView(rootView)).removeView(rootView);
        }

        setupToolbar();

        return rootView;
    }

    private void clearResults() {


    }

    private void onResultsShown() {


    }

    /**
     * Null-safe wrapper used by the callbacks to push a changed list size to the adapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.updateItemCount();
        }
    }

    private void requestNextPage() {
        // the next page starts right after the items already loaded
        int size = mediaItems.size();
        // This flag is set before the request so that onStart and onSuccess treat the response as
        // an append and not a fresh result. It also blocks checkLoadMore and the scroll listener
        // from firing a second request. In this class search(), a 200023 onSuccess and a search
        // or playlist onFailure set it back to false.
        isLoadingMore = true;

        // Reuses the stored response's query, type and type id. The page argument is an item
        // offset, so with 30 items loaded it sends "31" with a limit of "30".
        dataManager.fetchPlayableStream(searchResponse.getQuery(), searchResponse.getType(), Integer.toString(size + 1), Integer.toString(30), this, searchResponse.getTypeId(), false);

    }

    @Override
    public void onPause() {
        AppLogger.logInfo("vmax::::::Search", SearchResultFragment.class.toString() + " onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.logInfo("vmax::::::Search", SearchResultFragment.class.toString() + " onResume");
        super.onResume();
        // The bottom padding is recomputed from AppUtils2 each time the page returns to the
        // foreground.
        updatePadding();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session every time the fragment becomes visible.
        AnalyticsTracker.startSession();

    }

    private void onLoadDone() {

    }

    /**
     * Handles failures of search (200023) and playlist (200015) requests only. A failed first page
     * empties the list and hides the spinner, while a failed appended page keeps the rows already
     * shown. In both cases the load flag is cleared, so scrolling can try again. An error dialog
     * opens only for failures that were not cancelled, that carry a response body and that arrive
     * while the fragment is attached.
     */
    @Override
    public void onFailure(int responseCode, ApiRequest.ErrorCode errorCode, String response) {
        if (responseCode == 200023 || responseCode == 200015) {

            if(!isLoadingMore) {
                if (!AppUtils2.isNullOrEmpty(mediaItems)) {
                    mediaItems.clear();
                    refreshAdapter();
                }

                clearResults();
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }

            }

            isLoadingMore = false;

            if (errorCode != ApiRequest.ErrorCode.OPERATION_CANCELLED) {

                if (!TextUtils.isEmpty(response)) {

                    if (getActivity() != null) {

                        ((MainActivity)getActivity()).showErrorDialog(new MainActivity.ErrorCallback() {
                        });
                    }
                }

            }
        }

    }

    /**
     * A starting appended page only shows the loading toast. A starting fresh search empties the
     * old rows, updates the adapter count so it never points past the cleared list, and shows the
     * spinner.
     */
    @Override
    public void onStart(int responseCode) {

        if (responseCode == 200023 || responseCode == 200015) {

            if (isLoadingMore) {

                try {

                    AppUtils2.makeToast(getActivity(), loadingText, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {

                    AppLogger.logException(e);
                }
            } else {

                if (!AppUtils2.isNullOrEmpty(mediaItems)) {

                    mediaItems.clear();

                    try {
                        if (adapter != null) {
                            adapter.updateItemCount();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int responseCode, final Map<String, Object> result) {

        // Search responses either append a page or replace the results; 200015 responses are
        // handled in the branch below.
        if (responseCode == 200023) {

            try {

                AppLogger.logMessage("-----------------Search result local list---------------"+isLoadingMore);

                // A toast entry in the result means there are no results to show: the message is
                // displayed, the load flag is cleared and the spinner hidden, and the list is left
                // as it was.
                if (result.containsKey("response_key_toast")) {

                    isLoadingMore = false;

                    AppUtils2.makeToast(getActivity(), "" + result.get("response_key_toast"), Toast.LENGTH_LONG).show();

                    onLoadDone();

                    loadingIndicator.setVisibility(View.GONE);

                    return;
                }

                // The query, type and type id come from the result map rather than the response
                // object, and are stored on it so requestNextPage repeats the same search.
                searchResponse = (SearchResponse)result.get("response_key_search");

                String query = (String) result.get("response_key_query");
                String type = (String) result.get("response_key_type");
                String typeId = (String) result.get("response_key_type_id");

                searchResponse.setQuery(query);
                searchResponse.setType(type);
                searchResponse.setTypeId(typeId);

                if(isLoadingMore){

                    isLoadingMore = false;

                    List<MediaItem> newData = searchResponse.getMediaItems();

                    // An empty appended page marks the end of the results.
                    if (newData.size() == 0) {
                        hasMoreData = false;
                    }

                    AppLogger.logInfo("Search More Fragment","New Data:"+newData.size()+" :: needToLoadMoreData:"+hasMoreData);

                    int positionStart = mediaItems.size();

                    mediaItems.addAll(newData);

                    refreshAdapter();

                }else {
                    // The response's own list becomes mediaItems, and later pages are appended to
                    // it.
                    mediaItems = searchResponse.getMediaItems();

                    if (!AppUtils2.isNullOrEmpty(mediaItems)) {
                        // An earlier empty result left the message adapter on the list.
                        if (recyclerView.getAdapter() != adapter) {
                            recyclerView.setAdapter(adapter);
                        }
                        adapter.updateItemCount();

                        onLoadDone();

                    } else {
                        onLoadDone();

                        String noPlaylistMessage = "";

                        // The type string picks the empty-result message. Only "Song" retries,
                        // once per fragment instance, through retryAllowed.
                        if (type.equals("Song")){

                            noPlaylistMessage = getString(R.string.txt_no_search_result_alert_msg_song);

                            if (retryAllowed){

                                retryAllowed = false;

                                // The retry sends the same query, type and type id, and search
                                // clears the load flag, so its response is treated as fresh again.
                                search(query, type, typeId);
                            }

                        } else if (type.equals("Playlist")){

                            noPlaylistMessage = getString(R.string.txt_no_search_result_alert_msg_playlist);

                        } else if (type.equals("Videos")){

                            noPlaylistMessage = getString(R.string.txt_no_search_result_alert_msg_video);


                        } else if (type.equals("Album")){

                            noPlaylistMessage = getString(R.string.txt_no_search_result_alert_msg_album);

                        } else if (type.equals("Artist")){

                            noPlaylistMessage = getString(R.string.txt_no_search_result_alert_msg_artist);

                        }

                        AppUtils2.translateText(getActivity(),noPlaylistMessage);
                        // This local adapter hides the field of the same name; the field keeps the
                        // result adapter for a later search.
                        HomeListingAdapter2 adapter = new HomeListingAdapter2(noPlaylistMessage);

                        recyclerView.setAdapter(adapter);


                    }

                    onResultsShown();
                }

                // NumberOfResults is the total loaded so far, so after a second page of 30 it
                // reports 60 and not 30.
                Map<String, String> map = new HashMap<>();
                map.put(AnalyticsTerm.SearchTerm.toString(), query);
                map.put(AnalyticsTerm.FilterValue.toString(), type);
                map.put(AnalyticsTerm.NumberOfResults.toString(), String.valueOf(mediaItems.size()));
                AnalyticsTracker.logEvent(AnalyticsTerm.Filter.toString(), map);

            } catch (Exception e) {

                e.printStackTrace();
                return;
            }

            try {

                // Reached after every 200023 response except the toast case and the exception
                // case, both of which return earlier.
                loadingIndicator.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logException(e);
            }

        } else {

            try {

                // A 200015 response whose item is a playlist replaces the rows with that
                // playlist's tracks, each wrapped as a "track" MediaItem. Responses about other
                // item types change nothing.
                if (responseCode == 200015) {

                    final MediaItem clicked = (MediaItem) result.get("response_key_media_item");

                    if (clicked != null && clicked.getMediaType() == MediaType.PLAYLIST) {
                        try {
                            MediaSetDetails clickedDetails = (MediaSetDetails) result.get("response_key_media_details");
                            if (clickedDetails != null) {
                                List<Track> playableItems = clickedDetails.getTracks(ScreenSource.search.toString());

                                // A new list replaces mediaItems before the tracks are added.
                                mediaItems = new ArrayList<MediaItem>();

                                mediaItems.clear();

                                for (Track track : playableItems) {
                                    MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(), "track", 0, 0, track.getImages(), track.getAlbumId(), track.getContentTypeId());
                                    mediaItems.add(item);
                                }

                                if (!AppUtils2.isNullOrEmpty(mediaItems)) {

                                    // The adapter count is updated before the spinner is hidden,
                                    // so the tracks show as soon as loading ends.
                                    adapter.updateItemCount();

                                    onLoadDone();

                                    loadingIndicator.setVisibility(View.GONE);

                                    return;
                                }

                                onLoadDone();
                                // An empty playlist shows the playlist message through a
                                // HomeListingAdapter2, as an empty search does.
                                String noPlaylistMessage = getString(R.string.txt_no_search_result_alert_msg_playlist);


                                AppUtils2.translateText(getActivity(),noPlaylistMessage);
                                HomeListingAdapter2 adapter = new HomeListingAdapter2(noPlaylistMessage);

                                recyclerView.setAdapter(adapter);

                                loadingIndicator.setVisibility(View.GONE);

                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.logException(e);
                            loadingIndicator.setVisibility(View.GONE);
                            return;
                        }
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Detaches the adapter and drops the view, list, manager and context references. The
     * AdManager's event listener is cleared before that reference goes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            recyclerView.setAdapter(null);

        } catch (Exception rr) {

            rr.printStackTrace();
        }

        recyclerView = null;
        loadingIndicator = null;
        mediaItems = null;
        dataManager = null;
        rootView = null;
        appContext = null;

        if(this.cacheManager != null) {
            this.cacheManager.setEventListener(null);
        }
        this.cacheManager = null;

        adapter = null;
    }

    /**
     * Does nothing before onCreateView has built the view. It hides the activity's toolbar and
     * installs the fragment's own toolbar with the search title, no subtitle and a back icon wired
     * to this fragment's onBackPressed.
     */
    public void setupToolbar() {

        if (rootView == null){
            return;
        }

        ((MainActivity) getActivity()).setToolbarVisible(false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment);

        toolbar.setTitle("");

        LanguageTextView headerTextView = (LanguageTextView) toolbar.findViewById(R.id.header);
        LanguageTextView headerSubTView = (LanguageTextView) toolbar.findViewById(R.id.header_sub);

        headerTextView.setText(getSearchTitle());

        headerSubTView.setVisibility(View.GONE);

        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        toolbar.setNavigationIcon(R.drawable.back_material_btn);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        AppUtils2.styleToolbar(getActivity(), toolbar);


        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);

    }

    /**
     * Keeps the left, top and right padding and replaces only the bottom with the value from
     * AppUtils2.getBottomPadding. Exceptions, such as a call with no list, are printed and
     * ignored.
     */
    public void updatePadding() {

        try {

            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(),
                    AppUtils2.getBottomPadding(getActivity()));

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * While the full player is open, back goes to the player first and closes it when the player
     * does not handle it. Otherwise, when the player bar is not animating, it pops the back stack,
     * or removes this fragment when the stack is empty. It returns false while the bar is
     * animating, when the bar is null, or when an exception occurs.
     */
    @Override
    public boolean onBackPressed() {

        try {

            if(((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()){

                if (!((MainActivity) getActivity()).playerBar.handleBackPressed()) {
                    ((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
                }

                return true;
            }

            if(((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()){

                if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){

                    getActivity().getSupportFragmentManager().popBackStack();

                    return true;
                }

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
                return true;
            }

        } catch (Exception e) {

            AppLogger.logException(e);
        }

        return false;
    }

    /**
     * Adds nothing to the base fragment's refresh.
     */
    @Override
    protected void onRefreshFragment() {
        super.onRefreshFragment();
    }
}
