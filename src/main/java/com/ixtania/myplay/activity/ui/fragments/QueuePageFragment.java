/*
 * Hosts the play queue in a bare RecyclerView and keeps it in step with the player bar. The
 * adapter's listener passes progress, update and event callbacks to the parent fragment when that
 * parent implements QueueAdapter.QueueListener, and turns a row tap into playAtPosition on the
 * player bar. refreshQueue reloads the rows through the adapter and then scrolls to the playing
 * position; the track and stop callbacks all just call it. The adapter and list exist only between
 * onCreateView and onDestroyView, and refreshQueue does nothing outside that span.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;

/**
 * The full player's queue page: the tracks queued for playback, the playing one marked. A tap
 * plays that track.
 */
public class QueuePageFragment extends Fragment {

    private QueueAdapter adapter;
    private RecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new RecyclerView(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QueueAdapter(new QueueAdapter.QueueListener() {
            @Override
            public void onPlaybackProgress(int progress) {
                // Each forwarded callback is dropped silently when there is no parent fragment or
                // the parent does not implement the listener.
                if (getParentFragment() instanceof QueueAdapter.QueueListener) {
                    ((QueueAdapter.QueueListener) getParentFragment()).onPlaybackProgress(progress);
                }
            }

            @Override
            public void onPlaybackUpdated() {
                if (getParentFragment() instanceof QueueAdapter.QueueListener) {
                    ((QueueAdapter.QueueListener) getParentFragment()).onPlaybackUpdated();
                }
            }

            @Override
            public void onPlaybackEvent(int event) {
                if (getParentFragment() instanceof QueueAdapter.QueueListener) {
                    ((QueueAdapter.QueueListener) getParentFragment()).onPlaybackEvent(event);
                }
            }

            @Override
            public void onPlayerStateChanged(int position) {
                // A tap first asks the player bar to play the tapped row, then reports an update
                // through the forwarding method above; with no player bar only the update is sent.
                PlayerBarFragment playerBar = getPlayerBar();
                if (playerBar != null) {
                    playerBar.playAtPosition(position);
                }
                onPlaybackUpdated();
            }
        });
        listView.setAdapter(adapter);
        // Runs after the adapter is set, so the list is filled at once; called before the
        // assignment, refreshQueue would return at its adapter check.
        refreshQueue();
        return listView;
    }

    @Override
    public void onDestroyView() {
        // Both are cleared so a refreshQueue call after the view is gone stops at the adapter
        // check instead of touching a detached list.
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    private PlayerBarFragment getPlayerBar() {
        return getActivity() instanceof com.ixtania.myplay.activity.ui.MainActivity
                ? ((com.ixtania.myplay.activity.ui.MainActivity) getActivity()).getPlayerBar() : null;
    }

    /**
     * Reads the queue again and scrolls to the playing track.
     */
    public void refreshQueue() {
        if (adapter == null) {
            return;
        }
        adapter.refreshQueue();
        PlayerBarFragment playerBar = getPlayerBar();
        // A position below zero, such as -1 when nothing is playing, skips the scroll.
        if (playerBar != null && listView != null && playerBar.getCurrentQueuePosition() >= 0) {
            listView.scrollToPosition(playerBar.getCurrentQueuePosition());
        }
    }

    public void onTrackStarted(Track track) {
        refreshQueue();
    }

    public void onTrackCompleted(Track track) {
        refreshQueue();
    }

    public void onPlaybackStopped() {
        refreshQueue();
    }
}
