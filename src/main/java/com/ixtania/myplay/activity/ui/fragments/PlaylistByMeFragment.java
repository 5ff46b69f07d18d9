/*
 * Lists the user's created playlists and acts on them through the row options. refreshList reads
 * the rows on a background thread through loadItems, which also refills playlistsById. It then
 * hands them to showItems on the main thread, which swaps in an empty-state adapter when there are
 * none. The queue, play and save-offline options go through getTracks, which gathers a playlist's
 * tracks from the offline store or, failing that, from the server page by page before running the
 * chosen action. Subclasses change the rows by overriding loadItems and getSourceSection.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistTrack;
import com.ixtania.myplay.activity.playlist.UserPlaylistTracklistStatus;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter2;
import com.ixtania.myplay.activity.ui.listing.MediaItemListAdapter;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "By me" tab of the playlists hub: the playlists the user created, read from the offline
 * store. A tap opens the playlist; the options queue it, save it offline or open it.
 */
public class PlaylistByMeFragment extends Fragment implements MediaItemOptionListener {

    private View rootView;
    private RecyclerView recyclerView;
    private MediaItemListAdapter adapter;
    /**
     * Media type stamped on each row by loadItems; setMediaType changes it for the next refresh.
     */
    private MediaType mediaType = MediaType.PLAYLIST;
    /**
     * The stored playlists behind the rows, by id, to reach their tracks.
     */
    protected final Map<Long, PlaylistCM> playlistsById = new HashMap<>();

    /**
     * The media type given to the rows (PLAYLIST for the playlists hub).
     */
    public void setMediaType(MediaType mediaType, String subType) {
        this.mediaType = mediaType;
    }

    public MediaItemListAdapter getAdapter() {
        return adapter;
    }

    /**
     * The screen source of the rows, for analytics and the details screen.
     */
    protected String getSourceSection() {
        return "my_playlist_me";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_favorite, container, false);
        recyclerView = rootView.findViewById(R.id.favorite_playlist_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty and is filled by showItems once refreshList has read the
        // playlists; it reports the source section from getSourceSection, so a subclass's value
        // applies.
        adapter = new MediaItemListAdapter(new ArrayList<MediaItem>(), getActivity(), this, null, null, true, getSourceSection());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is read again every time the fragment starts, so playlists created or saved
        // elsewhere appear on return.
        refreshList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views and adapter are dropped here; showItems, showProgress and onPlaylistEdited check
        // for null because a background read or a rename notice can arrive after this.
        adapter = null;
        recyclerView = null;
        rootView = null;
    }

    /**
     * Reads the playlists again off the main thread and shows them.
     */
    public void refreshList() {
        if (getActivity() == null) {
            return;
        }
        // The application context is taken now, on the main thread, so the background read does
        // not depend on the fragment staying attached.
        final android.content.Context context = getActivity().getApplicationContext();
        showProgress(true);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> items = new ArrayList<>();
                // A failed read is logged and shows as an empty list, which brings up the
                // empty-state adapter.
                try {
                    items.addAll(loadItems(context));
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                // If the fragment was detached while reading, the result is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showItems(items);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs off the main thread: the user's own playlists.
     */
    protected List<MediaItem> loadItems(android.content.Context context) {
        List<MediaItem> items = new ArrayList<>();
        // Cleared and refilled on the background thread on each refresh; getTracks reads it on the
        // main thread to find a row's stored playlist.
        playlistsById.clear();
        for (PlaylistCM playlist : AudioCacheManager.getPlaylists(context, null)) {
            MediaItem item = new MediaItem(playlist);
            item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
            item.setMediaType(mediaType);
            item.setSourceSection(getSourceSection());
            playlistsById.put(playlist.getId(), playlist);
            items.add(item);
        }
        return items;
    }

    private void showItems(List<MediaItem> items) {
        showProgress(false);
        if (recyclerView == null || adapter == null) {
            return;
        }
        // With no playlists, the list shows a message adapter, plus the hub's cached home listings
        // when there are any and the host is a HomeActivity.
        if (items.isEmpty()) {
            HomeListingAdapter2 emptyAdapter = new HomeListingAdapter2(getActivity(),
                    getString(R.string.txt_no_search_result_alert_msg_playlist));
            recyclerView.setAdapter(emptyAdapter);
            if (PlaylistsFragment.getCachedHomeResponse() != null && getActivity() instanceof HomeActivity) {
                emptyAdapter.setHomeListingListener((HomeActivity) getActivity());
                emptyAdapter.setListingItems(PlaylistsFragment.getCachedHomeResponse().getListings());
            }
        } else {
            adapter.setMediaItems(items);
            // Restores the list adapter if an earlier empty result had replaced it.
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
            onHomeListingLoaded();
        }
    }

    private void showProgress(boolean show) {
        if (rootView != null) {
            rootView.findViewById(R.id.progress_bar).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The playlists hub has its home listings: they are shown after the playlists.
     */
    public void onHomeListingLoaded() {
        if (adapter != null && PlaylistsFragment.getCachedHomeResponse() != null && getActivity() instanceof HomeActivity) {
            adapter.setHomeActivity((HomeActivity) getActivity());
            adapter.setHomeData(PlaylistsFragment.getCachedHomeResponse().getListings());
        }
    }

    /**
     * A playlist was renamed elsewhere: its row takes the new name.
     */
    public void onPlaylistEdited(long playlistId, String playlistName) {
        if (adapter == null) {
            return;
        }
        List<MediaItem> items = adapter.getMediaItems();
        // Only the first row with the id is renamed and redrawn.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == playlistId) {
                items.get(i).setTitle(playlistName);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /** What is done with a playlist's tracks once they are loaded. */
    private interface TracksAction {
        /**
         * Called with the gathered tracks, which may be an empty list.
         */
        void run(List<Track> tracks);
    }

    /**
     * Hands the playlist's tracks to the action: those of its stored details, or else the
     * server's, twenty at a time. A playlist saved offline (the All tab's) hands on the tracks
     * saved with it.
     */
    private void getTracks(MediaItem item, final TracksAction action) {
        // Rows of created playlists are found in the map filled by the last loadItems; rows absent
        // from it are treated as offline.
        final PlaylistCM playlist = playlistsById.get(item.getId());
        // With no stored playlist for the row, as for the All tab's offline rows, the tracks of
        // every cached playlist with the same id are handed on, possibly an empty list.
        if (playlist == null) {
            List<Track> saved = new ArrayList<Track>();
            for (MediaSetDetails offline : AudioCacheManager.getCachedPlaylists(getActivity())) {
                if (offline.getId() == item.getId() && offline.getTracks() != null) {
                    saved.addAll(offline.getTracks());
                }
            }
            action.run(saved);
            return;
        }
        // Stored details are read by the playlist id; when they exist, the server is not asked.
        MediaSetDetails details = AudioCacheManager.getUserPlaylistDetails(getActivity(), String.valueOf(playlist.getId()));
        // The playlist's items are replaced by those of its stored details, or cleared when it has
        // none, before any server page is added.
        playlist.setItems(details != null ? details.getPlaylistItems() : null);
        if (details != null) {
            action.run(playlist.getTracks());
            return;
        }
        // Server fallback: asks for 20 tracks starting at position 1; each page is appended to the
        // playlist, and the next request starts after the items held so far.
        DataManager.getInstance(getActivity()).fetchPlaylistContent(new ResponseListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(int requestId, Map<String, Object> response) {
                UserPlaylistTracklistStatus page = (UserPlaylistTracklistStatus) response.get("response_key_track_list");
                // Tracks of this page only; a missing page or track list yields none, which ends
                // the loop.
                ArrayList<PlaylistItemCM> items = new ArrayList<>();
                if (page != null && page.getData() != null && page.getData().getTracks() != null) {
                    for (UserPlaylistTrack track : page.getData().getTracks()) {
                        items.add(new PlaylistItemCM(track));
                    }
                }
                playlist.addItems(items);
                // Another page is requested while the page was not empty and the server's total
                // exceeds the items held: with a total of 45, pages start at 1, 21 and 41, and the
                // action runs after the third, holding 45.
                if (!items.isEmpty() && page.getData().getTotalCount() != null
                        && page.getData().getTotalCount() > playlist.getItems().size()) {
                    DataManager.getInstance(getActivity()).fetchPlaylistContent(this, playlist, 0, playlist.getItems().size() + 1, 20);
                } else if (getActivity() != null) {
                    action.run(playlist.getTracks());
                }
            }

            @Override
            public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
                if (getActivity() != null) {
                    // A failed request hands the action an empty list, which queue and play ignore
                    // and save-offline reports with a toast; tracks from earlier pages are not
                    // passed on.
                    action.run(new ArrayList<Track>());
                }
            }
        }, playlist, 0, 1, 20);
    }

    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Fragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        // Created playlists open as user playlists; any other row, such as an offline one, opens
        // as offline content.
        if (mediaItem.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
            args.putBoolean("isfrom_user_playlist", true);
        } else {
            args.putBoolean("EXTRA_IS_FROM_OFFLINE", true);
        }
        args.putString("flurry_source_section", getSourceSection());
        // A copy of all current rows goes along with the tapped position.
        args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", new ArrayList<>(adapter.getMediaItems()));
        args.putSerializable("EXTRA_MEDIA_ITEM_POS", position);
        fragment.setArguments(args);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        // Added over the current screen rather than replacing it, and put on the back stack so
        // back closes the details.
        transaction.add(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivity");
        transaction.addToBackStack("MediaDetailsActivity");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
        getTracks(mediaItem, new TracksAction() {
            @Override
            public void run(List<Track> tracks) {
                // Tracks are queued only when there are some and the host is a MainActivity with a
                // player bar; otherwise nothing happens.
                if (!tracks.isEmpty() && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).playerBar != null) {
                    ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, getSourceSection());
                }
            }
        });
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
        getTracks(mediaItem, new TracksAction() {
            @Override
            public void run(List<Track> tracks) {
                // Same conditions as the queue option; playNow gets the tracks with this screen's
                // source section.
                if (!tracks.isEmpty() && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).playerBar != null) {
                    ((MainActivity) getActivity()).playerBar.playNow(tracks, null, getSourceSection());
                }
            }
        });
    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
        getTracks(mediaItem, new TracksAction() {
            @Override
            public void run(List<Track> tracks) {
                // An empty result, including a failed or empty fetch, shows the no-content toast
                // instead of saving.
                if (tracks.isEmpty()) {
                    AppUtils2.makeToast(getActivity(), getString(R.string.track_result_no_content), Toast.LENGTH_SHORT).show();
                } else {
                    AudioCacheUtils.saveTracksOffline(getActivity(), tracks, null);
                }
            }
        });
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
    }
}
