package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MusicService;

/**
 * What a radio (live station or artist radio) is playing: the current track's title and artist,
 * refreshed when the full player says the details changed.
 */
public class RadioDetailsFragment extends Fragment {

    private TextView titleText;
    private TextView subtitleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(getActivity());
        subtitleText = new TextView(getActivity());
        layout.addView(titleText);
        layout.addView(subtitleText);
        refreshDetails();
        return layout;
    }

    /**
     * Shows the service's current track.
     */
    public void refreshDetails() {
        if (titleText == null) {
            return;
        }
        Track track = MusicService.playerService != null ? MusicService.playerService.getCurrentTrack() : null;
        titleText.setText(track != null ? track.getTitle() : "");
        subtitleText.setText(track != null ? track.getArtistName() : "");
    }

    /**
     * The track ended; what is shown is cleared until the next one starts.
     */
    public void onTrackFinished() {
        if (titleText != null) {
            titleText.setText("");
            subtitleText.setText("");
        }
    }
}
