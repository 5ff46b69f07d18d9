package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalBrowserIntentReceiverActivityTest {

    @Test
    public void anAudioFileFromAFileBrowserPlaysInTheLocalPlayerUntilItEnds() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/Music/tone.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Music/tone.wav"), "audio/wav");
        LocalBrowserIntentReceiverActivity activity =
                Robolectric.buildActivity(LocalBrowserIntentReceiverActivity.class, view).setup().get();

        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("tone.wav", ((TextView) player.findViewById(R.id.tvSongName)).getText().toString());
        assertEquals(R.drawable.icon_pause_new_white,
                shadowOf(((ImageView) player.findViewById(R.id.ivPlayPause)).getDrawable()).getCreatedFromResId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
    }
}
