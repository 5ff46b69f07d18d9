/*
 * Provides the shared list screen for the player's song panels. onCreateView builds a status line
 * over a RecyclerView and then calls the subclass's loadItems. The subclass answers, at once or
 * later, by passing the songs to showItems. showItems replaces mediaItems, which the adapter reads
 * on every call, and refreshes the rows. Taps and long-press menu choices go to the option
 * listener with the item and its row, and they are ignored while no listener is set.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of songs shown in the full player's extra panel (similar songs, the album's songs). A tap
 * plays the song; a long press offers add to queue, save offline and view details. What is done
 * is left to the option listener.
 */
abstract class SongListPageFragment extends Fragment {

    /**
     * showItems replaces this list rather than changing it. The adapter reads it afresh for every
     * count and bind, so a new list only needs notifyDataSetChanged.
     */
    public List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    private MediaItemOptionListener optionListener;
    private TextView emptyText;
    private SongAdapter adapter;

    public void setOptionListener(MediaItemOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Asks for the songs; the subclass calls showItems with them.
     */
    protected abstract void loadItems();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        emptyText = new TextView(getActivity());
        // The status line reads as loading until showItems first runs, and then it switches to the
        // no-content text.
        emptyText.setText(R.string.loading);
        root.addView(emptyText);
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SongAdapter();
        list.setAdapter(adapter);
        // A height of 0 with a weight of 1 lets the list take all the height that the status line
        // leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Called after the adapter exists, so a subclass that calls showItems synchronously, as
        // SimilarSongsFragment does for a missing track, still updates the views.
        loadItems();
        return root;
    }

    protected void showItems(List<MediaItem> items) {
        // Null becomes an empty list, so the count and the empty check never see null.
        mediaItems = items != null ? items : new ArrayList<MediaItem>();
        // Before the view is built, both views are null and only the list is stored.
        if (emptyText != null) {
            emptyText.setText(R.string.track_result_no_content);
            // The message shows only for an empty list and is hidden once there is at least one
            // song.
            emptyText.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showOptions(View anchor, final MediaItem item, final int position) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.getMenu().add(0, 1, 0, R.string.media_details_custom_dialog_long_click_add_to_queue);
        popup.getMenu().add(0, 2, 1, R.string.media_details_custom_dialog_long_click_general_save_offline);
        popup.getMenu().add(0, 3, 2, R.string.media_details_custom_dialog_long_click_view_details);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning true marks the menu click as handled even when no listener is set.
                if (optionListener == null) {
                    return true;
                }
                if (menuItem.getItemId() == 1) {
                    optionListener.onMediaItemOptionAddToQueueSelected(item, position);
                } else if (menuItem.getItemId() == 2) {
                    optionListener.onMediaItemOptionSaveOfflineSelected(item, position);
                } else {
                    optionListener.onMediaItemOptionShowDetailsSelected(item, position);
                }
                return true;
            }
        });
        popup.show();
    }

    private class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

        @Override
        public int getItemCount() {
            return mediaItems.size();
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(SongHolder holder, final int position) {
            // position is fixed when the row is bound. showItems rebinds every row through
            // notifyDataSetChanged, so the position matches the current list.
            final MediaItem item = mediaItems.get(position);
            holder.title.setText(item.getTitle());
            holder.subtitle.setText(item.getArtistName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) {
                        optionListener.onMediaItemOptionPlayNowSelected(item, position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptions(v, item, position);
                    // Returning true consumes the long press, so the row's tap listener does not
                    // also fire and start playback.
                    return true;
                }
            });
        }

        class SongHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView subtitle;

            SongHolder(View itemView) {
                super(itemView);
                // simple_list_item_2 carries the platform ids text1 and text2, which hold the
                // title and the artist name here.
                title = (TextView) itemView.findViewById(android.R.id.text1);
                subtitle = (TextView) itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
