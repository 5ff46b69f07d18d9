package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

/**
 * "Trend this": posts what the user is listening to. The item comes in "extra_data_media_item",
 * an optional "hashTag" (the discovery mood's tag) is added; the post goes out through the
 * apps the user shares with, and the screen closes.
 */
public class TrendNowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaItem mediaItem = (MediaItem) getIntent().getSerializableExtra("extra_data_media_item");
        if (mediaItem == null) {
            finish();
            return;
        }
        StringBuilder text = new StringBuilder(mediaItem.getTitle() != null ? mediaItem.getTitle() : "");
        if (!TextUtils.isEmpty(mediaItem.getArtistName())) {
            text.append(" - ").append(mediaItem.getArtistName());
        }
        String hashTag = getIntent().getStringExtra("hashTag");
        if (!TextUtils.isEmpty(hashTag)) {
            text.append(' ').append(hashTag.startsWith("#") ? hashTag : "#" + hashTag);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.application_name));
        share.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(share, getString(R.string.full_player_setting_menu_Trend_This)));
        finish();
    }
}
