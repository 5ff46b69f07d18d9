/*
 * Hands LocalBrowserIntentReceiverActivity an ACTION_VIEW intent for an audio content Uri, as a
 * file browser does. It then checks that the local player dialog names the file and shows the
 * pause icon (playing), and that the activity finishes once the clip has played out.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.ui.fragments.DownloadsMoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalBrowserIntentReceiverActivityTest {

    @Test
    public void anAudioFileFromAFileBrowserPlaysInTheLocalPlayerUntilItEnds() {
        // The device's media store holds the file (as DownloadsMoreTest sets it up); the browser hands its content: Uri.
        Robolectric.setupContentProvider(DownloadsMoreTest.DeviceMusic.class, MediaStore.AUTHORITY);
        // The file-name assertion depends on the registered provider answering for id 9001.
        Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 9001);
        // ShadowMediaPlayer can only prepare a data source that has media info. This one lasts
        // 3000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(song, "audio/mpeg");
        LocalBrowserIntentReceiverActivity activity =
                Robolectric.buildActivity(LocalBrowserIntentReceiverActivity.class, view).setup().get();

        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("street.mp3", ((TextView) player.findViewById(R.id.tvSongName)).getText().toString());
        assertEquals(R.drawable.icon_pause_new_white,
                shadowOf(((ImageView) player.findViewById(R.id.ivPlayPause)).getDrawable()).getCreatedFromResId());

        // Four seconds passes the 3 s duration, so playback completes and the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
    }
}
