package com.ixtania.myplay.activity.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayPingTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /** The player hands each played track to addEvent, as PlayerService does; the ping reaches the API server. */
    @Test
    public void aPlayedTrackIsPingedToTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        ContentPingIxtania contentPing = new ContentPingIxtania();
        contentPing.setContentId("101");
        contentPing.setTitle("First Light");
        contentPing.setAlbumId("201");
        contentPing.setSecondsListened(3);
        contentPing.setContentType("music");
        contentPing.setStreamType("stream");

        DataManager.getInstance(context).addEvent(context, contentPing);

        LocalApi.waitFor(() -> !api.server().state().pings().isEmpty());
        assertEquals("101 play 3", api.server().state().pings().get(0));
    }
}
