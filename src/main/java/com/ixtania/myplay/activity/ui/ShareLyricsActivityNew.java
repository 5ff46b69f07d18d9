/*
 * Builds one checkbox per non-blank lyrics line and caps how many can be ticked; the share button
 * joins the ticked lines with newlines and hands them, with the track, to the background picker.
 * The static instance points at the live screen from onCreate until its onDestroy.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of sharing lyrics: the user ticks the lines to share (up to MAX_LINES; the line
 * highlighted in the player, "last_position", starts ticked), then picks a background in
 * ShareLyricsBgSelectionActivity, which finishes this screen once the share is sent.
 * Extras: "lyrics" (the text), "track", "last_position".
 */
public class ShareLyricsActivityNew extends AppCompatActivity {

    private static final int MAX_LINES = 4;

    /**
     * Set only after the lyrics check passes, so a screen that finishes at once never becomes the
     * instance.
     */
    public static ShareLyricsActivityNew instance;

    private final List<CheckBox> lineBoxes = new ArrayList<CheckBox>();
    private Track track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Missing extras or empty lyrics close the screen before any view is built.
        String lyrics = extras != null ? extras.getString("lyrics") : null;
        if (TextUtils.isEmpty(lyrics)) {
            finish();
            return;
        }
        instance = this;
        track = (Track) extras.getSerializable("track");
        int lastPosition = extras.getInt("last_position", -1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(lines);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // index counts only the non-blank lines, and last_position is matched against that count:
        // with lyrics "a\n\nb" and last_position 1, line "b" starts ticked. The default -1 ticks
        // none.
        int index = 0;
        for (String line : lyrics.split("\n")) {
            if (TextUtils.isEmpty(line.trim())) {
                continue;
            }
            final CheckBox box = new CheckBox(this);
            box.setText(line.trim());
            box.setChecked(index == lastPosition);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box is already toggled when the click arrives, so the count includes it:
                    // a fifth tick gives 5 > 4 and is undone, while unticking is never blocked.
                    if (box.isChecked() && getSelectedLines().size() > MAX_LINES) {
                        box.setChecked(false);
                    }
                }
            });
            lineBoxes.add(box);
            lines.addView(box);
            index++;
        }

        Button next = new Button(this);
        next.setText(R.string.main_actionbar_share);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selected = getSelectedLines();
                // With nothing ticked the picker is not opened.
                if (selected.isEmpty()) {
                    Toast.makeText(ShareLyricsActivityNew.this, "Lyrics not available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ShareLyricsActivityNew.this, ShareLyricsBgSelectionActivity.class);
                // The lines go on trimmed and in screen order, one per row.
                intent.putExtra("lyrics", TextUtils.join("\n", selected));
                intent.putExtra("track", track);
                startActivity(intent);
            }
        });
        root.addView(next);
        setContentView(root);
    }

    private List<String> getSelectedLines() {
        List<String> selected = new ArrayList<String>();
        for (CheckBox box : lineBoxes) {
            if (box.isChecked()) {
                selected.add(box.getText().toString());
            }
        }
        return selected;
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still refers to this screen, so a newer screen's reference survives
        // an older one's destroy.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
