/*
 * Builds the trivia card in code as a vertical column: a heading, one line for each non-empty
 * track fact and each server trivia fact, then an OK button that closes it. The track and trivia
 * are fixed in the constructor and read once in onCreate. Either may be null, and missing parts
 * are skipped.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.TrackTrivia;

/**
 * The trivia card the mini player shows a while into a track: the track's title and artist with
 * the facts its details carry (music director, lyricist, genre, label, plays) and the server's
 * trivia for it.
 */
public class TrackTriviaDialog extends Dialog {

    private final TrackTrivia trivia;
    private final Track track;

    public TrackTriviaDialog(Activity activity, TrackTrivia trivia, Track track) {
        super(activity);
        this.trivia = trivia;
        this.track = track;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getContext());
        title.setText(getContext().getString(R.string.general_trivia));
        layout.addView(title);
        if (track != null) {
            addLine(layout, track.getTitle());
            addLine(layout, track.getArtistName());
            // Details may be absent; then only the title and artist appear.
            MediaTrackDetails details = track.details;
            if (details != null) {
                addLine(layout, details.getMusicDirector());
                addLine(layout, details.getLyricist());
                addLine(layout, details.getGenre());
                addLine(layout, details.getLabel());
                // A play count of zero or less is left out rather than shown as "0".
                if (details.getNumOfPlays() > 0) {
                    addLine(layout, String.valueOf(details.getNumOfPlays()));
                }
            }
        }
        // The facts the server told for the track (DataManager.fetchTrackInfo).
        if (trivia != null && trivia.getFacts() != null) {
            for (String fact : trivia.getFacts()) {
                addLine(layout, fact);
            }
        }
        Button ok = new Button(getContext());
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    /**
     * Null or empty text adds no line, so missing facts leave no blank rows.
     */
    private void addLine(LinearLayout layout, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView line = new TextView(getContext());
            line.setText(text);
            layout.addView(line);
        }
    }
}
