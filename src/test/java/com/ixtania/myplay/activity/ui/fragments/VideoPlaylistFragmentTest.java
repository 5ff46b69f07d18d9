/*
 * Opens the server's video playlist Videos of the Week (id 451) as its home tile would, then
 * checks the listing, the image, a row tap and the favourite button. It then plays the playlist
 * and steps through it with the media session's skip callbacks. Last, it plays a clip card from
 * the video tab's Road Clips tile. The tests that play video set the bindRealServices property
 * before starting home; after each test, closeHome destroys home and clears the static video queue
 * and that property.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class VideoPlaylistFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /**
     * Each test starts home itself, and openPlaylist reads it, so openPlaylist must run after that
     * start.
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

    /** The video listing's tile for the server's playlist "Videos of the Week" opens its page this way. */
    private View openPlaylist() {
        HomeActivity home = homeController.get();
        // Only the id, title and image URL are set on the tile; the image URL is the server's art
        // endpoint for playlist 451.
        HomeListingContent tile = new HomeListingContent();
        tile.setId(451);
        tile.setTitle("Videos of the Week");
        tile.setImageUrl(api.server().baseUrl() + "art?section=videoPlaylists&id=451");
        home.showVideoPlaylistDetails(tile, null, false);
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "VideoPlaylistDetailsFragment")).contains("First Light (Video)"));
        return SearchScreens.page(home, "VideoPlaylistDetailsFragment");
    }

    @Test
    public void videoPlaylistTileListsItsVideosAndFavouritesOnTheServer() {
        homeController = SearchScreens.startHome();
        View page = openPlaylist();
        // The server's playlist holds two videos, First Light (Video) and Neon Rain (Video), so
        // the page shows "2 Videos".
        assertTrue(SearchScreens.texts(page).contains("2 Videos"));
        // With fewer than four videos the playlist's own image is shown, behind the list.
        LocalApi.waitFor(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null);
        assertTrue(SearchScreens.texts(page).contains("First Light (Video)"));
        // The title is read without waiting, so the video panel's title must be set within the
        // tap.
        Tap.on(SearchScreens.row(page, "First Light (Video)").findViewById(R.id.iv_selector));
        assertEquals("First Light (Video)", ((TextView) homeController.get().findViewById(R.id.rlVideoViewMain).findViewById(R.id.text_title)).getText().toString());

        // The heart takes taps once the server's favourite state has set its icon.
        ImageView favourite = page.findViewById(R.id.iv_media_fav);
        LocalApi.waitFor(() -> favourite.getDrawable() != null);
        favourite.performClick();
        // The playlist's favourite on the server is the entry ending in ":451", the playlist id.
        LocalApi.waitFor(() -> api.server().state().favourites().stream().anyMatch(f -> f.endsWith(":451")));
    }

    /**
     * Play plays the playlist from its first video in home's video panel; the media session's next
     * and previous (the notification's buttons) move along the playlist while a video loads.
     */
    @Test
    public void playPlaysThePlaylistAndTheSessionsNextAndPreviousMoveInIt() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        homeController = SearchScreens.startHome();
        HomeActivity home = homeController.get();
        View page = openPlaylist();
        playUntil(() -> MusicService.playerService != null && home.getPlayerBar().isServiceConnected());
        // Reflection reads the service's private sessionCallback, so the test can call
        // onSkipToNext and onSkipToPrevious the way the notification's buttons do.
        Field field = MusicService.class.getDeclaredField("sessionCallback");
        field.setAccessible(true);
        MusicService.SessionCallback session = (MusicService.SessionCallback) field.get(MusicService.playerService);
        View panel = home.findViewById(R.id.rlVideoViewMain);

        // Read at once, with no time for a stream to arrive: each video is still loading.
        TextView title = panel.findViewById(R.id.text_title);
        page.findViewById(R.id.image_play).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The order is First Light (Video) at Play, then Neon Rain (Video) after next, then First
        // Light again after previous.
        assertEquals("First Light (Video)", title.getText().toString());
        session.onSkipToNext();
        assertEquals("Neon Rain (Video)", title.getText().toString());
        session.onSkipToPrevious();
        assertEquals("First Light (Video)", title.getText().toString());

        StyledPlayerView view = panel.findViewById(R.id.videoview_video_surface_view);
        playUntil(() -> view.getPlayer() != null && view.getPlayer().getCurrentPosition() > 0);
        // After stepping back, the stream that plays is First Light's, id 401, from the server's
        // audio endpoint with section=videos.
        assertEquals(api.server().baseUrl() + "audio?section=videos&id=401",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    /** On the video tab, a clip card of the playlist "Road Clips" plays its video in home's video panel. */
    @Test
    public void aClipCardOfAVideoPlaylistTilePlaysItsVideo() {
        System.setProperty("robolectric.bindRealServices", "true");
        homeController = SearchScreens.startHome();
        HomeActivity home = homeController.get();
        playUntil(() -> MusicService.playerService != null && home.getPlayerBar().isServiceConnected());
        home.findViewById(R.id.home_bottom_tab_video).performClick();
        // A "3 Videos" count on the tab shows its listing has arrived before the tile is searched.
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "tab_video")).contains("3 Videos"));

        View tile = SearchScreens.row(SearchScreens.page(home, "tab_video"), "Road Clips");
        ArrayList<View> cards = new ArrayList<>();
        // The search is limited to the Road Clips tile; FIND_VIEWS_WITH_TEXT matches text
        // containing the string, ignoring case, and the first match is tapped.
        tile.findViewsWithText(cards, "Neon Rain (Video)", View.FIND_VIEWS_WITH_TEXT);
        Tap.on(cards.get(0));
        StyledPlayerView view = home.findViewById(R.id.rlVideoViewMain).findViewById(R.id.videoview_video_surface_view);
        // This wait needs only a current media item, not a playback position as in the other
        // tests.
        playUntil(() -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null);
        // Neon Rain's stream is the audio endpoint with section=videos and id 402.
        assertEquals(api.server().baseUrl() + "audio?section=videos&id=402",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("Neon Rain (Video)", ((TextView) home.findViewById(R.id.rlVideoViewMain).findViewById(R.id.text_title)).getText().toString());
    }
}
