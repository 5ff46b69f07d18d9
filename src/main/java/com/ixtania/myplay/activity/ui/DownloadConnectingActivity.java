/*
 * Shows a waiting screen built in code, then on a first creation takes exactly one step. It closes
 * when there is no item, shows the no-network dialog and stays open when offline, starts login
 * when logged out, and otherwise opens the pay page. onActivityResult chains the two requests: a
 * successful login leads on to the pay page. Any other result closes the screen, saving the item
 * first only when the pay page answered RESULT_OK.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.util.AppUtils2;

/**
 * Starts the download (purchase) of a song or video, extra extra_media_item: the user logs in if
 * needed, then the pay page is opened for the item. The screen closes when the pay page returns;
 * only an answer that allows the download (RESULT_OK) saves the item on the device, through the
 * save-offline queue; an unpaid answer downloads nothing.
 */
public class DownloadConnectingActivity extends SecondaryActivity {

    /**
     * Request codes let onActivityResult tell the login result from the pay page's.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_PAY = 2;

    private MediaItem mediaItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaItem = (MediaItem) getIntent().getSerializableExtra("extra_media_item");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(mediaItem != null ? mediaItem.getTitle() : getString(R.string.general_download));
        root.addView(title);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.please_wait);
        root.addView(message);
        root.addView(new ProgressBar(this));
        setContentView(root);
        initToolbar();
        showTitle(getString(R.string.general_download));
        // After a re-creation, the login or pay page started earlier still delivers its result to
        // this new instance, so nothing is started again.
        if (savedInstanceState != null) {
            return;
        }
        if (mediaItem == null) {
            finish();
        } else if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(this);
        } else if (!AppUtils2.isLoggedIn()) {
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("login_source", "Download");
            login.putExtra("flurry_source", "Download");
            startActivityForResult(login, REQUEST_LOGIN);
        } else {
            openPayPage();
        }
    }

    /**
     * Called only once mediaItem is known to be non-null, right after the check in onCreate or
     * after a successful login.
     */
    private void openPayPage() {
        Intent pay = new Intent(this, IxtaniaPayActivity.class);
        // Source is "Download " followed by the item's media type.
        pay.putExtra("Source", "Download " + mediaItem.getMediaType());
        startActivityForResult(pay, REQUEST_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login is not REQUEST_PAY, so it falls through and just closes the
        // screen.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            openPayPage();
        } else {
            if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
                // Only a track gets a Track built from the item's fields; any other type, such as
                // a video, passes null and is saved from the MediaItem alone.
                Track track = mediaItem.getMediaType() != MediaType.TRACK ? null : new Track(mediaItem.getId(),
                        mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(),
                        mediaItem.getThumbnailUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
                AudioCacheUtils.saveOffline(this, mediaItem, track);
            }
            // Every result except a successful login ends here, including unknown request codes.
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Tells the application this screen is in the foreground; onPause reports the opposite.
        IxtaniaApplication.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        IxtaniaApplication.activityPaused();
        super.onPause();
    }
}
