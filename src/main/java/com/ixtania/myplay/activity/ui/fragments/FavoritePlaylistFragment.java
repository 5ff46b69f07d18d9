/*
 * Shows the favorite playlists of the user id stored in app settings as a paged list, and lets the
 * user queue, save offline, open or unfavorite them. Lists are requested through DataManager with
 * this fragment as the ResponseListener. onSuccess keeps them in the favoriteItems list of the
 * CacheHelper store, which updateList, loadMore and the add/remove helpers all read. updateList
 * swaps between the item adapter and an empty-state HomeListingAdapter2. Long-press options on
 * albums and playlists fetch the full set first, and onSuccess then acts on its tracks according
 * to the returned PlayerOption. A local broadcast receiver keeps the list in step with favorite
 * changes made on other screens, and it is live from onCreate until onDestroy.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.manager.CacheHelper;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.listeners.LoadMoreListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter2;
import com.ixtania.myplay.activity.ui.listing.MediaItemListAdapter;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.SourceName;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host activity must be a MainActivity for the queue and play options, and a HomeActivity for
 * refreshAdapterData, because both are cast directly from getActivity().
 */
public class FavoritePlaylistFragment extends Fragment implements ResponseListener, LoadMoreListener, MediaItemOptionListener {
    private LocalBroadcastManager broadcastManager;
    private MediaItemListAdapter adapter;
    private RecyclerView recyclerView;
    private DataManager mediaManager;
    /**
     * Start value for paging; it is never changed, so loadMore adds the loaded item count to it to
     * form the next offset.
     */
    int page = 1;
    /**
     * Total number of favorites reported by the last list response; loadMore stops requesting
     * pages once the offset reaches it.
     */
    int totalCount = 0;
    /**
     * True while a load-more request is outstanding; it makes onSuccess append the page instead of
     * replacing the list, and it stops onStart(int) from showing the progress bar.
     */
    boolean loading = false;
    String profileId;
    private CacheHelper favoritesStore;
    /**
     * Item whose removal was last requested, read back when the removal response arrives; a second
     * removal sent before the first answer overwrites it.
     */
    MediaItem removeMediaItem;
    private ProgressBar progressBar;
    /**
     * Set once the end of the list is reached, so that loadMore schedules the delayed refresh only
     * once; requesting another page clears it.
     */
    boolean refreshPending = false;
    private View rootView;
    private AppPreferences userSettings;
    private FavoriteReceiver favoriteReceiver;

    /**
     * Needs rootView to be inflated first, since every view is looked up in it.
     */
    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.favorite_playlist_recycleView);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) recyclerView.setBackground(null);
        else
            recyclerView.setBackgroundDrawable(null);
        progressBar = rootView.findViewById(com.ixtania.myplay.activimd.R.id.progress_bar);
        recyclerView.setClipToPadding(false);
        // The adapter starts empty and in favorite mode; items arrive later through updateList,
        // and this fragment receives both its long-press options and its load-more calls.
        adapter = new MediaItemListAdapter(new ArrayList<MediaItem>(), getActivity(), null, null, null, true, "");
        adapter.setFavoriteMode(true);
        adapter.setMediaItemOptionListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(this);
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onHidden() {
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onOffsetChanged(int offset) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to be attached, because getActivity() supplies the context for the
        // DataManager, the broadcast manager and the store.
        mediaManager = DataManager.getInstance(getActivity().getApplicationContext());
        userSettings = mediaManager.getAppSettings();
        profileId = mediaManager.getAppSettings().getUserId();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        favoriteReceiver = new FavoriteReceiver();
        favoritesStore = CacheHelper.getInstance(getActivity());
        // The plain action carries single-item changes that are applied in place, while the action
        // with the playlist suffix triggers a full reload; both are handled in FavoriteReceiver.
        IntentFilter filter = new IntentFilter(
                "action_media_item__favorite_state_changed");
        filter.addAction("action_media_item__favorite_state_changed"
                + "_" + MediaType.PLAYLIST.toString());
        broadcastManager.registerReceiver(favoriteReceiver, filter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_favorite, container, false);
        // Obtained again here because onDestroyView clears the field, and a recreated view would
        // otherwise work with a null store.
        favoritesStore = CacheHelper.getInstance(getActivity());
        setupRecyclerView();
        return rootView;
    }


    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
        // A single track is built from the list item and queued at once; any other music item is
        // fetched first, and its tracks are queued in the OPTION_ADD_TO_QUEUE branch of onSuccess.
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                Track track;

                track = new Track(
                        mediaItem.getId(), mediaItem.getTitle(),
                        mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(),
                        mediaItem.getBigImageUrl(), mediaItem.getImages(),
                        mediaItem.getAlbumId(), ScreenSource.my_playlist_favorites.toString());
                track.setSource("my_playlist_favorites");
                List<Track> tracks = new ArrayList<Track>();
                tracks.add(track);
                ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null,
                        SourceName.MyFavorite.toString());
            } else {
                mediaManager.fetchMediaItem(mediaItem, PlayerOption.OPTION_ADD_TO_QUEUE, this);
            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {

    }

    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {

    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {

    }

    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
        // Checked before anything is stored, so an offline attempt leaves removeMediaItem
        // unchanged.
        if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(getActivity());
            return;
        }
        // Kept so the removal response handler knows which item to log, broadcast and drop from
        // the list.
        this.removeMediaItem = mediaItem;
        mediaManager.removeFavourite(String.valueOf(mediaItem.getId()), mediaItem.getMediaType().toString(), this);

    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
        AppLogger.logInfo("PlaylistFavoriteFragment", "Save Offline: " + mediaItem.getId());
        // Only music albums and playlists can be saved; the fetch returns to onSuccess with
        // OPTION_SAVE_OFFLINE, and the long-press analytics event is logged when the request is
        // made, not when the save happens.
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                mediaManager.fetchMediaItem(mediaItem, PlayerOption.OPTION_SAVE_OFFLINE, this);
                if (mediaItem.getMediaType() == MediaType.ALBUM)
                    AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuAlbum.toString(), mediaItem);
                else
                    AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuPlaylist.toString(), mediaItem);
            }
        }
    }

    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        AppLogger.logInfo("PlaylistFavoriteFragment", "Show Details: " + mediaItem.getId());
        if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(getActivity());
            return;
        }
        mediaItem.setScreenSource("my_playlist_favorites");
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            List<MediaItem> result = adapter.getMediaItems();
            List<MediaItem> requestedList = new ArrayList<>();
            // Skip placeholder entries and recompute the position within the remaining items
            for (int i = 0; i < result.size(); i++) {
                // An item is kept when its title is empty or lacks the placeholder prefix; for
                // example, with [A, placeholder, B] and B tapped at adapter position 2,
                // requestedList becomes [A, B] and position becomes 1.
                if (TextUtils.isEmpty(result.get(i).getTitle())
                        || !result.get(i).getTitle().startsWith(MediaItemListAdapter.PLACEHOLDER_TITLE_PREFIX)) {
                    requestedList.add(result.get(i));
                    if (result.get(i).getId() == mediaItem.getId()) {
                        position = requestedList.size() - 1;
                    }
                }
            }
            // The details screen receives the tapped item, the filtered list and the recomputed
            // index, so its position matches the list it was given.
            Fragment fragment = new ContentFragment();
            Bundle args = new Bundle();
            args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            args.putString("flurry_source_section", ScreenSource.my_playlist_favorites.toString());
            args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", (Serializable) requestedList);
            args.putSerializable("EXTRA_MEDIA_ITEM_POS", position);
            fragment.setArguments(args);
            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            // Added over the current screen and pushed on the back stack, so pressing back returns
            // here; commitAllowingStateLoss lets the commit run even after the activity has saved
            // its state.
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivitySearch111");
            fragmentTransaction.addToBackStack("MediaDetailsActivitySearch111");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showProgress() {
        // Only a GONE bar is shown, and hideProgress only hides a VISIBLE one, so a bar set to
        // INVISIBLE elsewhere is left as it is.
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {

    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the store's list to empty before dropping the reference, so onStart, finding no
        // items, requests the first page again when the view is rebuilt.
        if (favoritesStore != null)
            favoritesStore.favoriteItems = new ArrayList<MediaItem>();
        favoritesStore = null;
        adapter = null;
        recyclerView = null;
    }

    /**
     * notifyDataSetChanged is wrapped because adapter is null after onDestroyView; any exception
     * is logged rather than thrown.
     */
    public void refreshAdapter() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stays active while the view is
        // destroyed and rebuilt.
        broadcastManager.unregisterReceiver(favoriteReceiver);
    }

    public void removeFavoriteFromList(MediaItem mediaItem) {
        try {
            // List.remove matches by equals, so the item carried in a broadcast must be equal to
            // the stored entry to be removed.
            favoritesStore.favoriteItems.remove(mediaItem);
            ArrayList<MediaItem> array = new ArrayList<MediaItem>();
            array.clear();
            for (MediaItem item : favoritesStore.favoriteItems) {
                // The check tests the removed item's type: for a playlist every remaining entry is
                // copied, and otherwise the copy stays empty and updateList shows the empty state.
                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    array.add(item);
                }
            }
            // Exceptions are logged; this also covers a store cleared by onDestroyView when a
            // broadcast arrives before onDestroy.
            updateList(array);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
    public void addFavoriteToList(MediaItem item) {
        try {
            favoritesStore.favoriteItems.add(item);
            ArrayList<MediaItem> array = new ArrayList<MediaItem>();
            array.clear();
            for (MediaItem item2 : favoritesStore.favoriteItems) {
                // As in removeFavoriteFromList, the check uses the added item's type, so adding a
                // playlist copies the whole stored list.
                if (item.getMediaType() == MediaType.PLAYLIST) {
                    array.add(item2);
                }
            }

            updateList(array);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void updateList(List<MediaItem> result) {
        // A null or empty result puts in an empty-state adapter carrying the no-favorites message,
        // and refreshAdapterData then fills it with cached home listings.
        if (AppUtils2.isNullOrEmpty(result)) {
            HomeListingAdapter2 adapter = new HomeListingAdapter2(getActivity(), getString(R.string.playlist_no_content_favorite));
            adapter.setShowEmptyMessage(true);
            recyclerView.setAdapter(adapter);
            refreshAdapterData();
        } else {
            // The item adapter is attached again here because an earlier empty result may have
            // replaced it with the empty-state adapter.
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
            adapter.setMediaItems(result);
            favoritesStore.refresh();
        }
    }

    protected void showFetchingMessage() {
        AppUtils2.makeToast(getActivity(), getString(R.string.fetching_more),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(int requestType, Map<String, Object> response) {

        hideProgress();
        // This branch handles the favorite list response; a null store means the view is gone, so
        // the result is dropped and loading is reset.
        if (requestType == 200097) {
            if (favoritesStore == null) {
                loading = false;
                return;
            }
            try {
                ProfileFavoriteMediaItems result = (ProfileFavoriteMediaItems) response
                        .get("result_key_profile_favorite_media_items");
                // During load-more the new page is appended to the existing items; otherwise, as
                // for a first load or refreshList, the list is replaced.
                if (favoritesStore.favoriteItems != null
                        && loading) {
                    favoritesStore.favoriteItems.addAll(result.mediaItems);
                } else {
                    favoritesStore.favoriteItems = result.mediaItems;
                }
                totalCount = result.totalCount;
            } catch (Exception e) {
                AppLogger.logException(e);
                // A failed parse during load-more ends the load at once; on a first load the code
                // falls through, and the later checks handle the list as it stands.
                if (loading) {
                    hideProgress();
                    loading = false;
                    onLoadComplete();
                    return;
                }
            }
            MediaType type = (MediaType) response
                    .get("result_key_profile_leaderboard");
            // When not paging and the store holds no list, updateList receives null and shows the
            // empty state.
            if (!loading && favoritesStore.favoriteItems == null) {
                updateList(favoritesStore.favoriteItems);
                onLoadComplete();
            } else {

                // The favorited-items event is logged only for a non-empty playlist result, and
                // the setting flag then stops it from being logged again.
                if (favoritesStore.favoriteItems != null
                        && favoritesStore.favoriteItems.size() > 0
                        && type == MediaType.PLAYLIST) {
                    // The favorites event is reported only once
                    if (!userSettings.isFavoritesEventSent()) {
                        AppboyEvents.logFavouritedItems(getActivity(),
                                favoritesStore.favoriteItems,
                                "Playlist");
                        userSettings.setFavoritesEventSent(true);
                    }
                }
                // loading is cleared only after the list is updated, so an append that is still in
                // progress is not mistaken for a fresh load.
                updateList(favoritesStore.favoriteItems);
                loading = false;
                onLoadComplete();
            }

        } else if (requestType == 200202) {
            try {
                BaseIxtaniaResponse bhr = (BaseIxtaniaResponse) response
                        .get("result_key_remove_from_favorite");
                // A code of 1 is treated as a successful removal; any other code only shows an
                // error toast that names the item.
                if (bhr.getCode() == 1) {
                    if (removeMediaItem != null) {
                        AppboyEvents.logUnfavourite(getActivity(),
                                AppboyEvents.favourited,
                                removeMediaItem.getMediaType(),
                                removeMediaItem,
                                null);
                    }
                    // The broadcast is flagged as coming from the favorite screen, so other
                    // screens can update their favorite state while this fragment's own receiver
                    // ignores it and removes the item directly below.
                    Intent intent = new Intent("action_media_item__favorite_state_changed");
                    Bundle b = new Bundle();
                    b.putSerializable("extra_media_item", removeMediaItem);
                    b.putBoolean("extra_media_item_favorite_is_favorite", false);
                    b.putBoolean("extra_is_from_favorite_screen", true);
                    b.putInt("extra_media_item_favorite_count", 0);
                    intent.putExtras(b);
                    broadcastManager.sendBroadcast(intent);
                    removeFavoriteFromList(removeMediaItem);
                    AppUtils2.makeToast(getActivity(), bhr.getMessage(),
                            Toast.LENGTH_LONG).show();

                } else {
                    AppUtils2.makeToast(getActivity(),
                            getResources().getString(R.string.favorite_error_removing, removeMediaItem.getTitle()),
                            Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                AppLogger.logDebug(FavoritePlaylistFragment.class.getName() + ":601", e.toString());
            }

        } else if (requestType == 200015) {
            // This branch handles the full details fetched for a long-press option; the requested
            // PlayerOption comes back in the response.
            MediaItem mediaItem = (MediaItem) response.get("response_key_media_item");
            if (mediaItem.getMediaType() == MediaType.ALBUM
                    || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                MediaSetDetails mediaSetDetails = (MediaSetDetails) response
                        .get("response_key_media_details");
                PlayerOption option = (PlayerOption) response
                        .get("response_key_player_option");
                // Each track is tagged with its parent item and source; album tracks also take the
                // album title, and all tracks take the set's image.
                List<Track> trackList = mediaSetDetails.getTracks(ScreenSource.my_playlist_favorites.toString());

                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    // The playlist's track count is refreshed from the details, so the list item
                    // shows the fetched count.
                    mediaItem.setTrackCount(mediaSetDetails.getNumberOfTracks());
                    for (Track track : trackList) {
                        track.setTag(mediaItem);
                        track.setSource("my_playlist_favorites");
                        track.setImageUrl(mediaSetDetails.getImageUrl());
                    }
                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    for (Track track : trackList) {
                        track.setTag(mediaItem);
                        track.setAlbumName(mediaSetDetails.getTitle());
                        track.setSource("my_playlist_favorites");
                        track.setImageUrl(mediaSetDetails.getImageUrl());
                    }
                }
                // For play now, play next and add to queue the tracks go to the player bar, and
                // the serialized details are saved with AudioCacheManager under the item's id and
                // type.
                if (option == PlayerOption.OPTION_PLAY_NOW) {
                    ((MainActivity) getActivity()).playerBar.playNow(trackList, null,
                            ScreenSource.my_playlist_favorites.toString());

                    AudioCacheManager.saveMediaDetails(
                            getActivity(),
                            "" + mediaItem.getId(),
                            mediaItem.getMediaType().toString(),
                            GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(mediaSetDetails));
                } else if (option == PlayerOption.OPTION_PLAY_NEXT) {
                    ((MainActivity) getActivity()).playerBar.playNext(trackList, ScreenSource.my_playlist_favorites.toString());
                    AudioCacheManager.saveMediaDetails(
                            getActivity(),
                            "" + mediaItem.getId(),
                            mediaItem.getMediaType().toString(),
                            GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(mediaSetDetails));
                } else if (option == PlayerOption.OPTION_ADD_TO_QUEUE) {
                    ((MainActivity) getActivity()).playerBar.addToQueue(trackList, null,
                            ScreenSource.my_playlist_favorites.toString());
                    AudioCacheManager.saveMediaDetails(
                            getActivity(),
                            "" + mediaItem.getId(),
                            mediaItem.getMediaType().toString(),
                            GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(mediaSetDetails));
                } else if (option == PlayerOption.OPTION_SAVE_OFFLINE) {
                    // The set is saved again when any track is NOT_CACHED; for example, 10 tracks
                    // with 9 cached still send all 10 to saveTracksOffline.
                    boolean isAllCached = true;
                    for (Track track : trackList) {
                        if (AudioCacheManager2.getTrackCacheState("" + track.getId()) == CacheStateHolder.CacheState.NOT_CACHED) {
                            isAllCached = false;
                            break;
                        }
                    }
                    if (!isAllCached) {
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            for (Track track : trackList) {
                                track.setTag(mediaItem);
                            }
                        }
                        mediaSetDetails.setMediaType(mediaItem.getMediaType());
                        AudioCacheUtils.saveTracksOffline(getActivity(), trackList, mediaSetDetails);
                    } else {
                        // When every track is already cached, only a toast is shown, with the
                        // album or playlist wording chosen by type.
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            AppUtils2.makeToast(getActivity(),
                                    getResources().getString(R.string.already_offline_message_album), Toast.LENGTH_SHORT).show();
                        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            AppUtils2.makeToast(getActivity(),
                                    getResources().getString(R.string.already_offline_message_playlist), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onFailure(int requestType, ApiRequest.ErrorCode errorCode, String userMessage) {
        // Resetting loading lets the next scroll call to loadMore try the same page again.
        hideProgress();
        loading = false;
        onLoadComplete();
    }

    @Override
    public void onStart(int requestType) {
        // During load-more, progress is shown by the fetching toast instead of the bar.
        if (!loading) {
            showProgress();
        }
    }

    /**
     * Empty hook called when a load finishes or fails; subclasses can override it.
     */
    protected void onLoadComplete() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The first page is requested only when the store holds an empty list, so returning to a
        // screen with items does not refetch, and a null list also skips the fetch.
        if (favoritesStore != null
                && favoritesStore.favoriteItems != null) {
            if (favoritesStore.favoriteItems.size() == 0) {
                mediaManager.fetchMediaDetails(getActivity(), MediaType.PLAYLIST, profileId, page, 30,
                        this);
            }
        }
    }

    public void refreshAdapterData() {
        // With the empty-state adapter attached, its listener is set and it is filled with the
        // cached home listings from PlaylistsFragment, if there are any.
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof HomeListingAdapter2) {
            HomeListingAdapter2 adapter = (HomeListingAdapter2) recyclerView.getAdapter();
            adapter.setHomeListingListener((HomeActivity) getActivity());
            if (PlaylistsFragment.getCachedHomeResponse() != null) {
                adapter.setListingItems(PlaylistsFragment.getCachedHomeResponse().getListings());
            }
        } else if (refreshPending && adapter != null
                && PlaylistsFragment.getCachedHomeResponse() != null) {
            adapter.setHomeActivity((HomeActivity) getActivity());
            adapter.setHomeData(PlaylistsFragment.getCachedHomeResponse().getListings());
        }
    }

    @Override
    public void loadMore() {
        // loadMore does nothing while a page is outstanding, and it requires the store to be
        // non-null, so it must not be called after onDestroyView.
        if (!loading) {
            if (favoritesStore.favoriteItems != null) {
                // Fetch the next page while fewer items than the total are loaded
                if (page + favoritesStore.favoriteItems.size() < totalCount) {
                    mediaManager.fetchMediaDetails(getActivity(), MediaType.PLAYLIST, profileId, page + favoritesStore.favoriteItems.size(), 30,
                            this);
                    loading = true;
                    refreshPending = false;
                    showFetchingMessage();
                } else if (favoritesStore.favoriteItems.size() > 0 && !refreshPending) {
                    refreshPending = true;
                    // The 100 ms delay is posted on rootView, so refreshAdapterData runs on the
                    // main thread after the current scroll callback.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapterData();
                        }
                    }, 100);
                }
            }
        }
    }

    public MediaItemListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Loads the favorite playlists again from the first page.
     */
    public void refreshList() {
        // Clearing loading makes onSuccess replace the list instead of appending the first page to
        // the items already loaded.
        if (mediaManager != null && getActivity() != null) {
            loading = false;
            mediaManager.fetchMediaDetails(getActivity(), MediaType.PLAYLIST, profileId, 1, 30, this);
        }
    }

    /**
     * The broadcast extras are expected to be present; only the item, its favorite flag and the
     * favorite-screen flag are read.
     */
    private class FavoriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_media_item__favorite_state_changed"
                    .equalsIgnoreCase(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // Broadcasts sent by this screen's own removal are skipped, because onSuccess has
                // already updated the list.
                if (extras.getBoolean("extra_is_from_favorite_screen", false)) {
                    return;
                }
                MediaItem item = (MediaItem) extras
                        .getSerializable("extra_media_item");
                if (item == null)
                    return;
                // Only playlists are added or removed here, according to the favorite flag in the
                // broadcast.
                if (item.getMediaType() == MediaType.PLAYLIST) {
                    if (extras
                            .getBoolean("extra_media_item_favorite_is_favorite")) {
                        addFavoriteToList(item);
                    } else {
                        removeFavoriteFromList(item);
                    }
                }

            } else if (("action_media_item__favorite_state_changed" + "_" + MediaType.PLAYLIST
                    .toString()).equalsIgnoreCase(intent.getAction())) {
                // The suffixed action reloads from the first page with a fixed page size of 30.
                mediaManager.fetchMediaDetails(getActivity(), MediaType.PLAYLIST, profileId, 1, 30, FavoritePlaylistFragment.this);
            }
        }
    }
}
