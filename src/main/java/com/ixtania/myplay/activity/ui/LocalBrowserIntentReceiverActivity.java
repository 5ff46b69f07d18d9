package com.ixtania.myplay.activity.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.ui.dialog.LocalPlayerDialog;

/**
 * Opened by another app (a file browser) with a VIEW intent for an audio file on the device:
 * plays the file in the LocalPlayerDialog and closes with it.
 */
public class LocalBrowserIntentReceiverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            finish();
            return;
        }
        String title = displayName(uri);
        MediaItem item = new MediaItem(0, title, "", "", null, null, MediaType.TRACK.toString(), 0, 0, "local_file");
        item.setFilePath(uri.toString());
        LocalPlayerDialog dialog = new LocalPlayerDialog(this, uri, item);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
        notifyPlaybackStarted();
    }

    /**
     * The file's name: for a content: Uri, the display name its provider gives; else (a file: Uri,
     * or a provider that gives none) the Uri's last segment.
     */
    private String displayName(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                int name = cursor != null ? cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) : -1;
                if (name >= 0 && cursor.moveToFirst() && !cursor.isNull(name)) {
                    return cursor.getString(name);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The file starts playing: the app's own player is paused so the two do not play together.
     */
    public void notifyPlaybackStarted() {
        if (MusicService.playerService != null && MusicService.playerService.isPlaying()) {
            MusicService.playerService.pausePlayback2();
        }
    }
}
