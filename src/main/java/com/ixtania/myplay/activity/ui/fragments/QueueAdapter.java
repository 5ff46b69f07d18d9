package com.ixtania.myplay.activity.ui.fragments;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the play queue: title and artist, the playing track in bold. A tap is passed to the
 * listener with the row's position.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueHolder> {

    /**
     * Callbacks of the queue: a tapped row (onPlayerStateChanged), playback progress and events,
     * and a change that leaves the full player's extra panels stale (onPlaybackUpdated).
     */
    public interface QueueListener {
        void onPlaybackProgress(int progress);

        void onPlaybackUpdated();

        void onPlaybackEvent(int event);

        void onPlayerStateChanged(int position);
    }

    private final List<Track> tracks = new ArrayList<Track>();
    private int currentIndex = -1;
    private final QueueListener listener;

    public QueueAdapter(QueueListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given queue with the track at currentIndex as the playing one.
     */
    public void setQueue(List<Track> queue, int currentIndex) {
        tracks.clear();
        if (queue != null) {
            tracks.addAll(queue);
        }
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }

    /**
     * Reads the queue again from the player.
     */
    public void refreshQueue() {
        PlayerBarFragment playerBar = HomeActivity.instance != null ? HomeActivity.instance.getPlayerBar() : null;
        if (playerBar != null) {
            setQueue(playerBar.getCurrentPlayingList(), playerBar.getCurrentQueuePosition());
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueHolder holder, final int position) {
        Track track = tracks.get(position);
        holder.title.setText(track.getTitle());
        holder.subtitle.setText(track.getArtistName());
        holder.title.setTypeface(null, position == currentIndex ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayerStateChanged(position);
                }
            }
        });
    }

    static class QueueHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        QueueHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.text1);
            subtitle = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
