/*
 * Builds the trivia panel once per view. It shows a header, the track's title, and then the tag
 * line, credits and any play or favourite counts above zero from the track's details. Any facts
 * the server sends follow. The fetch starts inside onCreateView, and its callback appends each
 * fact to the same layout, after the earlier lines and in the order received. A failed request or
 * an empty answer leaves the local lines as they are.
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

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.TrackTrivia;
import com.ixtania.myplay.activity.manager.DataManager;

import java.util.Map;

/**
 * The full player's "trivia" panel for the track in "fragment_argument_track": the facts its
 * details carry, such as plays, favourites and comments, with the credits, then the server's
 * trivia for the track once it arrives.
 */
public class TriviaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setClickable(true);
        // Final because the response callback adds the server's facts to this layout after
        // onCreateView has returned.
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        scrollView.addView(layout);

        addLine(layout, getString(R.string.general_trivia));
        Track track = (Track) getArguments().getSerializable("fragment_argument_track");
        if (track != null) {
            addLine(layout, track.getTitle());
            MediaTrackDetails details = track.details;
            if (details != null) {
                addLine(layout, details.getTagLine());
                addLine(layout, details.getMusicDirector());
                addLine(layout, details.getLyricist());
                addLine(layout, details.getLabel());
                // Counts show as bare numbers and only when they are above zero, so a count of 0
                // adds no line.
                if (details.getNumOfPlays() > 0) {
                    addLine(layout, String.valueOf(details.getNumOfPlays()));
                }
                if (details.getFavoriteCount() > 0) {
                    addLine(layout, String.valueOf(details.getFavoriteCount()));
                }
            }
            // Sent every time the view is created, so recreating the view, for example after a
            // rotation, requests the trivia again.
            DataManager.getInstance(getActivity()).fetchTrackInfo(track, new ResponseListener() {
                @Override
                public void onStart(int requestId) {
                }

                @Override
                public void onSuccess(int requestId, Map<String, Object> response) {
                    TrackTrivia trivia = (TrackTrivia) response.get("result_key_object_track_trivia");
                    // getActivity() is null once the fragment is detached, and addLine needs the
                    // activity to create views, so a late answer is dropped.
                    if (trivia != null && trivia.getFacts() != null && getActivity() != null) {
                        for (String fact : trivia.getFacts()) {
                            addLine(layout, fact);
                        }
                    }
                }

                @Override
                public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
                }
            });
        }
        return scrollView;
    }

    private void addLine(LinearLayout layout, String text) {
        // Null and empty texts add no line, which covers missing details fields and empty facts.
        if (!TextUtils.isEmpty(text)) {
            TextView line = new TextView(getActivity());
            line.setText(text);
            layout.addView(line);
        }
    }
}
