/*
 * Shows the rows of the download lists and handles taps, long presses and deletes on them. Rows
 * come from the downloaded list first, then from a copy of the suggestions, and getItem maps a
 * position onto one of the two. A long press turns on selection mode and marks the row; after
 * that, taps toggle rows until the set empties or clearSelection runs. Every change in the
 * selection is reported to the SelectionListener. deleteSelected removes the files of the marked
 * rows, rechecks the cache and empties the selection. Playback goes to the player bar for songs on
 * the device, and through the offline cache for the other modes.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the download tabs: saved songs (mode 0), saved videos (mode 3) and songs on the device
 * (mode 7). A tap plays the row; a long press starts the multi-select used by the delete bar,
 * where taps toggle rows. Suggested songs, when set, follow the downloaded rows.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final PlayerBarFragment playerBar;
    private List<MediaItem> items;
    private final List<MediaItem> suggestionItems = new ArrayList<>();
    /**
     * Selected rows are kept by id, so a mark stays on the same item when rows are rebound or
     * recycled. Only downloaded rows get here, because a long press on a suggestion does nothing.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    /**
     * This is true from the first long press until the selection empties or clearSelection runs.
     */
    private boolean selectionMode = false;
    /**
     * The mode decides the subtitle, where a deleted file is looked up and how a tap plays the
     * row.
     */
    private int mode;
    private String searchQuery = "";
    /**
     * Binding sets this when a downloaded row matches the service's current track. Binding never
     * sets it back to -1.
     */
    private long playingTrackId = -1;
    private long loadingTrackId = -1;
    private SelectionListener adapterListener;
    private HomeActivity homeActivity;

    public DownloadsAdapter(Activity activity, List<MediaItem> items, PlayerBarFragment playerBar, int mode) {
        this.activity = activity;
        // A null list becomes an empty one, so size and get calls never meet null.
        this.items = items != null ? items : new ArrayList<MediaItem>();
        this.playerBar = playerBar;
        this.mode = mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The listener is told the current selection count at once, so a new list starts with the
     * buttons of no selection (play-all).
     */
    public void setAdapterListener(SelectionListener adapterListener) {
        this.adapterListener = adapterListener;
        if (adapterListener != null) {
            adapterListener.onSelectionCountChanged(selectedIds.size());
        }
    }

    public void setActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items != null ? items : new ArrayList<MediaItem>();
        // The list is kept by reference, and deleteSelected removes rows from this same list.
        notifyDataSetChanged();
    }

    /**
     * Songs suggested under the downloads; tapping one opens it through the home activity.
     */
    public void setSuggestionItems(List<MediaItem> suggestions) {
        suggestionItems.clear();
        if (suggestions != null) {
            suggestionItems.addAll(suggestions);
        }
        notifyDataSetChanged();
    }

    /**
     * The number of downloaded rows, suggestions not counted.
     */
    public int getDataSize() {
        return items.size();
    }

    /**
     * The id of the row last drawn as playing, -1 for none.
     */
    public long getPlayingTrackId() {
        return playingTrackId;
    }

    public void setPlayingTrackId(long playingTrackId) {
        this.playingTrackId = playingTrackId;
    }

    /**
     * The id of the row waiting for its track to load, -1 for none.
     */
    public void setLoadingTrackId(long loadingTrackId) {
        this.loadingTrackId = loadingTrackId;
    }

    /**
     * Leaves selection mode and unmarks every row.
     */
    public void clearSelection() {
        // The redraw runs first, so no row stays highlighted. The listener then hears that the
        // mode ended and gets a count of 0.
        selectedIds.clear();
        selectionMode = false;
        notifyDataSetChanged();
        if (adapterListener != null) {
            adapterListener.onSelectionModeChanged();
            adapterListener.onSelectionCountChanged(0);
        }
    }

    /**
     * Deletes the selected rows: the file of a song on the device, or the saved copy of a song or
     * video, whose cache entry then goes back to not cached.
     */
    public void deleteSelected() {
        // The selected rows are gathered first, so the list is not changed while it is being
        // iterated.
        List<MediaItem> removed = new ArrayList<>();
        for (MediaItem item : items) {
            if (selectedIds.contains(item.getId())) {
                removed.add(item);
            }
        }
        for (MediaItem item : removed) {
            try {
                // A song on the device is deleted at its own file path. Cached songs and videos
                // are looked up by their id as a string.
                String path = mode == 7 ? item.getFilePath()
                        : AudioCacheManager.getCachedTrackPath(activity, String.valueOf(item.getId()));
                // An empty or null path is skipped, and the boolean result of delete is not
                // checked.
                if (!TextUtils.isEmpty(path)) {
                    new File(path).delete();
                }
            } catch (Exception e) {
                // A failure on one item is logged and the loop goes on with the rest.
                AppLogger.logException(e);
            }
        }
        // The cache status is rechecked only after the files are gone: the video check for mode 3,
        // the track check for other cached modes. Mode 7 has no cache entry to update.
        if (mode == 3) {
            AudioCacheManager.checkVideoTracksAvailability(activity);
        } else if (mode != 7) {
            AudioCacheManager.checkTracksAvailability(activity);
        }
        // Rows are removed from the list only after their files, and clearSelection then redraws
        // the list and reports a count of 0.
        items.removeAll(removed);
        clearSelection();
    }

    @Override
    public int getItemCount() {
        // For example, 3 downloads plus 2 suggestions gives 5 rows.
        return items.size() + suggestionItems.size();
    }

    private MediaItem getItem(int position) {
        // With 3 downloads, position 4 maps to suggestion index 4 - 3 = 1.
        return position < items.size() ? items.get(position) : suggestionItems.get(position - items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_downloads, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DownloadViewHolder row = (DownloadViewHolder) holder;
        final MediaItem item = getItem(position);
        // Any position past the downloaded rows is a suggestion.
        final boolean suggestion = position >= items.size();
        row.title.setText(item.getTitle());
        row.subtitle.setText(mode == 3 ? item.getAlbumName() : item.getArtistName());
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Glide.with(activity).load(item.getImageUrl()).into(row.image);
        } else {
            // The image is cleared so a recycled row does not keep the previous row's picture.
            row.image.setImageDrawable(null);
        }
        // Suggestions are never drawn as playing, even if their id matches the current track.
        boolean playing = !suggestion && isCurrentTrack(item.getId());
        if (playing) {
            playingTrackId = item.getId();
        }
        row.title.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
        row.loading.setVisibility(item.getId() == loadingTrackId ? View.VISIBLE : View.GONE);
        // The selected state comes from the id set, so it stays right after recycling.
        row.itemView.setSelected(selectedIds.contains(item.getId()));
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a suggestion opens its details, with a copy of all suggestions, even
                // while selection mode is on.
                if (suggestion) {
                    if (homeActivity != null) {
                        homeActivity.onShowDetails(item, false, new ArrayList<MediaItem>(suggestionItems));
                    }
                } else if (selectionMode) {
                    toggleSelection(item);
                } else {
                    play(item);
                }
            }
        });
        row.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so suggestions never start
                // selection mode.
                if (suggestion) {
                    return false;
                }
                // The listener hears that the mode started before the toggle reports the first
                // count.
                if (!selectionMode) {
                    selectionMode = true;
                    if (adapterListener != null) {
                        adapterListener.onSelectionModeChanged();
                    }
                }
                toggleSelection(item);
                return true;
            }
        });
    }

    /**
     * The current track is read from the static service instance. No service, no current track or
     * any exception counts as not playing.
     */
    private boolean isCurrentTrack(long id) {
        try {
            Track current = MusicService.playerService != null ? MusicService.playerService.getCurrentTrack() : null;
            return current != null && current.getId() == id;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * remove returns false when the id was absent, so the same call both unmarks and marks a row.
     */
    private void toggleSelection(MediaItem item) {
        if (!selectedIds.remove(item.getId())) {
            selectedIds.add(item.getId());
        }
        notifyDataSetChanged();
        // Unmarking the last row ends selection mode through clearSelection, which reports 0
        // instead of this count.
        if (selectedIds.isEmpty()) {
            clearSelection();
        } else if (adapterListener != null) {
            adapterListener.onSelectionCountChanged(selectedIds.size());
        }
    }

    private void play(MediaItem item) {
        // The loading indicator shows on this row at the next redraw and stays until another id is
        // set.
        loadingTrackId = item.getId();
        notifyDataSetChanged();
        if (mode == 7) {
            // A song on the device becomes a single-track queue that plays from its file, tagged
            // as the offline music screen with playback source 3.
            Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                    item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(),
                    ScreenSource.offlinemusic.toString());
            track.setFilePath(item.getFilePath());
            track.setPlaybackSource(3);
            List<Track> tracks = new ArrayList<>();
            tracks.add(track);
            if (playerBar != null) {
                playerBar.playNow(tracks, null, null);
            }
        } else {
            // Cached items are played by id, as VIDEO in mode 3 and as MUSIC otherwise.
            AudioCacheUtils.playOffline(activity, item.getId(),
                    mode == 3 ? MediaContentType.VIDEO : MediaContentType.MUSIC);
        }
    }

    /**
     * The row's views are looked up once, when the holder is created, and reused on each bind.
     */
    private static class DownloadViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView image;
        final View loading;

        DownloadViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.player_queue_line_top_text);
            subtitle = itemView.findViewById(R.id.player_queue_text_media_type_and_name);
            image = itemView.findViewById(R.id.player_queue_media_image);
            loading = itemView.findViewById(R.id.player_queu_loading_indicator_handle);
        }
    }

    /**
     * Told about the multi-select used to delete downloads.
     */
    public interface SelectionListener {

        /**
         * The number of selected rows changed; 0 means selection mode ended.
         */
        void onSelectionCountChanged(int selectionCount);

        void onSelectAll();

        /**
         * Selection mode started or ended.
         */
        void onSelectionModeChanged();
    }
}
