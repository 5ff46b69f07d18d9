/*
 * Builds the info panel in code from the arguments. When a details object is present, it supplies
 * the title and seven more rows; otherwise the track supplies the title, album and artist. addRow
 * skips empty values and makes a row tappable when it is given a search title. A tap reports the
 * row text and the song title to the SearchCallback set through setCallback. With auto-dismiss
 * set, onPause removes the panel through its fragment manager.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;

/**
 * The full player's "info" panel: the playing track's album, artist, music director, lyricist,
 * genre, label and release year. Tapping a name searches for it through the search callback.
 */
public class SongInfoFragment extends Fragment {

    /**
     * Receives the tapped name and the track's title.
     */
    public interface SearchCallback {
        void onSearch(String artist, String title);
    }

    /**
     * Read at tap time, so a callback set after the view is built still takes effect; while it is
     * null, taps do nothing.
     */
    private SearchCallback callback;
    private MediaItemOptionListener listener;
    private boolean autoDismiss;

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    public void setListener(MediaItemOptionListener listener) {
        this.listener = listener;
    }

    /**
     * With auto-dismiss on, the panel removes itself once the user leaves it (for the search
     * results).
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A clickable root consumes touches on its empty space, so they do not reach the views
        // behind the panel.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setClickable(true);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels and truncates the result: at density 2.0 the padding is 32 px,
        // and at 1.5 it is 24 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        scrollView.addView(layout);

        MediaTrackDetails details = (MediaTrackDetails) getArguments().getSerializable("fragment_argument_media_track_details");
        Track track = (Track) getArguments().getSerializable("fragment_argument_track");
        // The title comes from the details first, then from the track, and falls back to an empty
        // string, which addRow then skips.
        String title = details != null ? details.getTitle() : (track != null ? track.getTitle() : "");
        addRow(layout, title, null);
        if (details != null) {
            // The album, artist, music director and lyricist rows search with the song title; the
            // title, genre, label and release year rows are plain text.
            addRow(layout, details.getAlbumName(), title);
            addRow(layout, details.getArtistName(), title);
            addRow(layout, details.getMusicDirector(), title);
            addRow(layout, details.getLyricist(), title);
            addRow(layout, details.getGenre(), null);
            addRow(layout, details.getLabel(), null);
            addRow(layout, details.getReleaseYear(), null);
        } else if (track != null) {
            addRow(layout, track.getAlbumName(), title);
            addRow(layout, track.getArtistName(), title);
        }
        return scrollView;
    }

    /**
     * Adds a row for text; with searchTitle set the row is tappable and searches for the text.
     */
    private void addRow(LinearLayout layout, final String text, final String searchTitle) {
        // TextUtils.isEmpty is true for null and for an empty string, so neither value adds a row.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView row = new TextView(getActivity());
        row.setText(text);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        if (searchTitle != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onSearch(text, searchTitle);
                    }
                }
            });
        }
        layout.addView(row);
    }

    @Override
    public void onPause() {
        super.onPause();
        // commitAllowingStateLoss does not throw when the activity has already saved its state. In
        // that case the removal can be lost if that saved state is later restored.
        if (autoDismiss && isAdded() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
