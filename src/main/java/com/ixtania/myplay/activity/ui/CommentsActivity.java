package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

/**
 * The comments on an item ("extra_data_media_item"), with the item's title on top when
 * "extra_data_do_show_title" is set. The app's server offers no comments, so the list says there
 * is no content. While it is open the mini player stays hidden.
 */
public class CommentsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaItem mediaItem = (MediaItem) getIntent().getSerializableExtra("extra_data_media_item");
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(getString(R.string.comments_title)
                + (mediaItem != null && getIntent().getBooleanExtra("extra_data_do_show_title", false)
                ? ": " + mediaItem.getTitle() : ""));
        layout.addView(title);
        TextView empty = new TextView(this);
        empty.setText(R.string.track_result_no_content);
        empty.setVisibility(View.VISIBLE);
        layout.addView(empty);
        setContentView(layout);
        setTitle(R.string.comments_title);
    }
}
