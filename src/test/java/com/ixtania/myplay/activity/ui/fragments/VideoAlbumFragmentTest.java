/*
 * Opens a video album page the way a video's options popup does and checks the page's listing
 * against the server. It then plays song 101 and taps a video row while the song plays. The checks
 * are that the music pauses, that the video plays in home's video panel from the server's stream,
 * and that playing music again hides the panel. The test sets the bindRealServices property before
 * starting home; closeHome destroys home and clears the static video queue and that property.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class VideoAlbumFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /**
     * Set by the test after it sets the service property, and read by closeHome.
     */
    private ActivityController<HomeActivity> homeController;

    @After
    public void closeHome() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        homeController.pause().stop().destroy();
        // The video queue and the player service are statics the next test reads.
        PlayerQueueManager.clear();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void viewAlbumOfAVideoListsTheAlbumsVideosAndItsRowPlaysTheVideoPausingTheMusic() {
        System.setProperty("robolectric.bindRealServices", "true");
        homeController = SearchScreens.startHome();
        HomeActivity home = homeController.get();

        // A video's options popup asks for its album this way; the page gets only the album id.
        MediaItem video = new MediaItem(401, "First Light (Video)", "Morning Lines", "Asha Rao", "", "",
                MediaType.VIDEO.toString(), 0, 201, "search");
        video.setMediaContentType(MediaContentType.VIDEO);
        home.onMediaItemOptionViewAlubmSelected(video, 0);
        // "Open Road (Video)" is another video of this album; waiting for it shows the listing has
        // arrived.
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "VideoAlbumFragment")).contains("Open Road (Video)"));
        List<String> shown = SearchScreens.texts(SearchScreens.page(home, "VideoAlbumFragment"));
        assertTrue(shown.toString(), shown.contains("First Light (Video)") && shown.contains("Morning Lines"));
        // "Neon Rain (Video)" is a server video that is not in this album, so it must not be
        // listed.
        assertFalse(shown.toString(), shown.contains("Neon Rain (Video)"));

        // A song plays; as it starts, a tap on a row plays that video in home's video panel.
        View row = SearchScreens.row(SearchScreens.page(home, "VideoAlbumFragment"), "Open Road (Video)");
        playUntil(() -> MusicService.playerService != null && home.getPlayerBar().isServiceConnected());
        home.getPlayerBar().playNow(Collections.singletonList(new Track(101)), "test", "test", 0);
        // Records the service state right after the click. Only the first callback from playsQueue
        // clicks, so a repeated callback cannot tap twice.
        List<PlayerService.PlayerState> music = new ArrayList<>();
        PlayerScreensTest.playsQueue(() -> {
            if (music.isEmpty()) {
                row.performClick();
                music.add(MusicService.playerService.getPlaybackState());
            }
        }, 101);
        // The state read straight after the click is already PAUSED, so the music is paused within
        // the row's click.
        assertEquals(Collections.singletonList(PlayerService.PlayerState.PAUSED), music);

        View panel = home.findViewById(R.id.rlVideoViewMain);
        // The panel shows the tapped title before its player is checked.
        playUntil(() -> SearchScreens.texts(panel).contains("Open Road (Video)"));
        StyledPlayerView view = panel.findViewById(R.id.videoview_video_surface_view);
        // A positive position means the stream is actually playing, not just set.
        playUntil(() -> view.getPlayer() != null && view.getPlayer().getCurrentPosition() > 0);
        // Open Road's stream is the server's audio endpoint with section=videos and id 403.
        assertEquals(api.server().baseUrl() + "audio?section=videos&id=403",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        // Music played again closes the video.
        home.getPlayerBar().playNow(Collections.singletonList(new Track(102)), "test", "test", 0);
        PlayerScreensTest.playsQueue(102);
        // Track 102 played through the bar leaves the video panel GONE.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
