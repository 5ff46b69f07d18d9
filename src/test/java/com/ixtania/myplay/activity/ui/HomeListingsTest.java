/*
 * Drives the listings that the bottom tabs and notification extras open over HomeActivity, against
 * the local API server, under Robolectric. Each test opens home through HomeScreen.open, with or
 * without a Bundle of extras, then reads the fragments the support fragment manager holds. page
 * finds a fragment by tag and more finds one by class; both return its view or null, so a wait can
 * poll until the page appears or goes. Some tests first rewrite or refuse what the server answers,
 * and two hold the background pool to make a reply come late. The test that binds the player
 * service sets robolectric.bindRealServices and clears it in a finally block.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.network.request.AnalyticsEvent;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.apiserver.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/** The listings the bottom tabs and notifications open over the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeListingsTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /**
     * On a catalogue of ten videos the Videos bucket shows More; after its page and Back, a video
     * tile opens home's video panel at its height and plays.
     */
    @Test
    public void theVideoTabListsItsBucketsAndAfterTheVideosMorePageATileOpensThePanel() throws Exception {
        // Starts from the bundled catalogue and appends seven copies of its second video, each
        // with its own title, to reach the ten videos the More page counts later.
        JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        String[] titles = {"Lantern Walk (Live)", "Harbour Lights (Video)", "Paper Kites (Video)", "Salt Air (Video)",
                "Quiet Hours (Video)", "Tin Roof (Video)", "Lake Sky (Video)"};
        for (int i = 0; i < titles.length; i++) {
            JsonObject video = catalogue.getAsJsonArray("videos").get(1).getAsJsonObject().deepCopy();
            // Ids run from 404 to 410 as i goes from 0 to 6, so no copy shares an id with the
            // video it was copied from.
            video.addProperty("id", 404 + i);
            video.addProperty("content_title", titles[i]);
            catalogue.getAsJsonArray("videos").add(video);
        }
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        api.serve(file.getPath());
        // Bound services are real only while this property is set; the finally block clears it so
        // that later tests in the same JVM are not affected.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            HomeActivity home = HomeScreen.open(null);
            HomeScreen.waitShown(home, "First Light");
            // The player bar's service connection is waited for before any tapping, since the
            // video tile later plays through it.
            HomeScreen.await(() -> home.getPlayerBar().isServiceConnected());

            Tap.on(home.findViewById(R.id.home_bottom_tab_video));

            HomeScreen.waitShown(() -> page(home, "tab_video"), "Videos");
            // The bucket's tiles lay out: the server's first video.
            HomeScreen.waitShown(() -> page(home, "tab_video"), "First Light (Video)");
            // The server's playlist "Videos of the Week" holds two videos: fewer than three, so its tile is left out.
            assertFalse(HomeScreen.shown(page(home, "tab_video")).contains("Videos of the Week"));

            // SearchScreens.row finds the row titled Videos, and its text_more view is that
            // bucket's More link.
            Tap.on(SearchScreens.row(page(home, "tab_video"), "Videos").findViewById(R.id.text_more));
            // The page of all ten videos: the first row shows, the rest below it.
            HomeScreen.waitShown(() -> more(home, MoreBucketFragment2.class), "First Light (Video)");
            RecyclerView all = more(home, MoreBucketFragment2.class).findViewById(R.id.rvMoreList);
            // The adapter holds all ten videos, although only the first row is on screen.
            assertEquals(10, all.getAdapter().getItemCount());
            // The user scrolls down the page. The rows it brings in look their cache state up in the
            // background; here, as it often is on a phone, the lookup ends after the page is laid out.
            CountDownLatch busy = HomeScreen.holdBackgroundPool();
            // Scrolls by three page heights so that the rows at the end of the list come in while
            // their lookups are held.
            all.scrollBy(0, 3 * all.getHeight());
            // Waiting for the layout pass while the pool is still held makes sure the lookups end
            // after the page is laid out.
            HomeScreen.await(() -> !home.getWindow().getDecorView().isLayoutRequested());
            HomeScreen.releaseBackgroundPool(busy);
            HomeScreen.waitShown(() -> more(home, MoreBucketFragment2.class), "Lake Sky (Video)");
            // Back removes the More page. The wait for its fragment to go comes before the tile
            // search, so the tile found belongs to the tab's own page.
            home.onBackPressed();
            HomeScreen.await(() -> more(home, MoreBucketFragment2.class) == null);
            HomeScreen.waitShown(() -> page(home, "tab_video"), "First Light (Video)");

            ArrayList<View> tile = new ArrayList<>();
            // findViewsWithText collects every view under the page whose text matches, in tree
            // order; the first one is tapped.
            page(home, "tab_video").findViewsWithText(tile, "First Light (Video)", View.FIND_VIEWS_WITH_TEXT);
            Tap.on(tile.get(0));
            View panel = home.findViewById(R.id.rlVideoViewMain);
            StyledPlayerView player = panel.findViewById(R.id.videoview_video_surface_view);
            // The player must exist and its position must have moved past zero, which shows the
            // stream is actually playing rather than only loading.
            HomeScreen.await(() -> player.getPlayer() != null && player.getPlayer().getCurrentPosition() > 0);
            // A positive height shows the panel was laid out at a real size, not left collapsed.
            assertTrue(panel.getHeight() > 0);
            assertEquals("First Light (Video)", ((TextView) panel.findViewById(R.id.text_title)).getText().toString());
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    /** The server refuses a video's stream: the panel its tile opened closes again. */
    @Test
    public void aVideoTileWhoseStreamTheServerRefusesClosesThePanelAgain() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");
        Tap.on(home.findViewById(R.id.home_bottom_tab_video));
        HomeScreen.waitShown(() -> page(home, "tab_video"), "First Light (Video)");
        // The AnalyticsEvent for id 401 is built only to read the URL the app would request;
        // cutting off the server's base URL leaves the path that refuse takes.
        String stream = new AnalyticsEvent("401", false).getServiceUrl(home);
        api.server().refuse(stream.substring(api.server().baseUrl().length()));

        ArrayList<View> tile = new ArrayList<>();
        page(home, "tab_video").findViewsWithText(tile, "First Light (Video)", View.FIND_VIEWS_WITH_TEXT);
        Tap.on(tile.get(0));
        View panel = home.findViewById(R.id.rlVideoViewMain);
        assertEquals("First Light (Video)", ((TextView) panel.findViewById(R.id.text_title)).getText().toString());
        // The panel first shows the tapped video's title, then must go GONE once the refused
        // request fails, with no next-video load left pending.
        HomeScreen.await(() -> panel.getVisibility() == View.GONE);
        assertFalse(home.getVideoView().isLoadingNextVideo());
    }

    /**
     * The 3000 dp tall screen lets the listing lay out every row at once, so each row's views
     * exist to be searched.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void theRadioTabOpensTheRadioListing() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");

        home.findViewById(R.id.home_bottom_tab_radio).performClick();

        HomeScreen.await(() -> page(home, "tab_radio") != null);
        Fragment radio = home.getSupportFragmentManager().findFragmentByTag("tab_radio");
        // Being added is not enough; the radio fragment must also be resumed.
        assertTrue(radio instanceof RadioListingFragment && radio.isResumed());
        // The listing it asks for (section "home") holds the server's live stations: a "Radio" row
        // (beside the toolbar's "Radio") of its two stations.
        HomeScreen.await(() -> Collections.frequency(HomeScreen.shown(page(home, "tab_radio")), "Radio") == 2);
        // Searches the listing's rows for the one titled Radio and takes its inner station list.
        // If more than one row matches, the last one wins; if none does, stations stays null.
        RecyclerView rows = page(home, "tab_radio").findViewById(R.id.category_radio_list);
        RecyclerView stations = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.text_title);
            if (title != null && "Radio".contentEquals(title.getText())) {
                stations = rows.getChildAt(i).findViewById(R.id.recycler_view_continue_listening);
            }
        }
        // Two items, matching the two live stations the server lists.
        assertEquals(2, stations.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void aPlaylistsNotificationOpensThePlaylistPageWhichStaysOpen() {
        // The playlist_page extra alone sends home to the playlists listing, which is found by the
        // tag CategoryPlaylistFragment.
        Bundle extras = new Bundle();
        extras.putBoolean("playlist_page", true);

        HomeActivity home = HomeScreen.open(extras);

        HomeScreen.waitShown(() -> page(home, "CategoryPlaylistFragment"), "Playlists");
        // Past the second after which the home screen lets an expanded player bar go back.
        long until = System.currentTimeMillis() + 2000;
        HomeScreen.await(() -> System.currentTimeMillis() > until);
        // Once those two seconds have passed, the listing must still be there and still show its
        // title.
        assertTrue(HomeScreen.shown(page(home, "CategoryPlaylistFragment")).contains("Playlists"));
        // Its list from the server's playlist categories: the genres and the playlists.
        HomeScreen.waitShown(() -> page(home, "CategoryPlaylistFragment"), "Genres");
        HomeScreen.waitShown(() -> page(home, "CategoryPlaylistFragment"), "Weekend Mix");
    }

    @Test
    public void backFromAPageOpenedInThePlaylistsListingReturnsToTheListing() {
        Bundle extras = new Bundle();
        extras.putBoolean("playlist_page", true);
        // The one-element array lets the lambda pass the found row out, since a captured local
        // must be effectively final.
        HomeActivity home = HomeScreen.open(extras);
        // The user scrolls the listing down to the playlist's whole row.
        View[] row = new View[1];
        // Each poll looks the row up again. If its bottom lies within its parent's height, the row
        // is wholly in view; otherwise every scrollable list on the page moves 50 px and the poll
        // tries again. While the page is still null, scrollDown gets null and does nothing.
        HomeScreen.await(() -> {
            row[0] = page(home, "CategoryPlaylistFragment") == null ? null
                    : SearchScreens.row(page(home, "CategoryPlaylistFragment"), "Weekend Mix");
            if (row[0] != null && row[0].getBottom() <= ((View) row[0].getParent()).getHeight()) {
                return true;
            }
            scrollDown(page(home, "CategoryPlaylistFragment"));
            return false;
        });

        // SearchScreens.tap presses the playlist's text inside the row that was found.
        SearchScreens.tap(row[0], "Weekend Mix");
        // The page, over the listing, shows its title.
        HomeScreen.await(() -> page(home, "MediaDetailsActivity") != null && "Weekend Mix".contentEquals(
                ((TextView) page(home, "MediaDetailsActivity").findViewById(R.id.header)).getText()));
        // Back pops the details page, and the listing under it must still show the same playlist.
        home.onBackPressed();

        HomeScreen.await(() -> page(home, "MediaDetailsActivity") == null);
        HomeScreen.waitShown(() -> page(home, "CategoryPlaylistFragment"), "Weekend Mix");
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void aPodcastsNotificationOpensThePodcastCategoriesFilledFromTheServer() {
        Bundle extras = new Bundle();
        extras.putBoolean("podcasts", true);

        HomeActivity home = HomeScreen.open(extras);

        // The podcasts extra opens the podcast categories page, whose list comes from the server.
        HomeScreen.waitShown(() -> page(home, "CategoryPodcasttFragment"), "Studio Talk");
    }

    /** The server refuses the podcast list: the page says so, and its spinner stops. */
    @Test
    public void aPodcastsNotificationWhoseListTheServerRefusesShowsTheErrorInsteadOfTheSpinner() {
        // Refuses this exact request path, with its empty language parameter, before home opens,
        // so the page's first load fails.
        api.server().refuse("podcast/list?store_id=0&page=1&language=");
        Bundle extras = new Bundle();
        extras.putBoolean("podcasts", true);

        HomeActivity home = HomeScreen.open(extras);

        HomeScreen.waitShown(() -> page(home, "CategoryPodcasttFragment"), "You are not allowed to see this content.");
        // The error layout is visible and the progress bar is GONE, not just covered by the error.
        assertEquals(View.VISIBLE, page(home, "CategoryPodcasttFragment").findViewById(R.id.ll_error).getVisibility());
        assertEquals(View.GONE, page(home, "CategoryPodcasttFragment").findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aHomeMoreNotificationOpensTheWholeBucket() {
        Bundle extras = new Bundle();
        extras.putBoolean("home_more", true);
        // home_more, together with a content type, a bucket id and a title, opens the whole bucket
        // in a MoreBucketFragment.
        extras.putString("content_type", "album");
        extras.putString("bucket_id", "albums");
        extras.putString("bucket_title", "Albums");

        HomeActivity home = HomeScreen.open(extras);

        HomeScreen.waitShown(() -> more(home, MoreBucketFragment.class), "Morning Lines");
    }

    @Test
    public void aVideoMoreNotificationOpensTheVideosOfTheVideoSection() {
        // video_more with the same keys opens MoreBucketFragment2 instead, which shows the given
        // title and the server's videos.
        Bundle extras = new Bundle();
        extras.putBoolean("video_more", true);
        extras.putString("content_type", "video");
        extras.putString("bucket_id", "videos");
        extras.putString("bucket_title", "All videos");

        HomeActivity home = HomeScreen.open(extras);

        HomeScreen.waitShown(() -> more(home, MoreBucketFragment2.class), "All videos");
        HomeScreen.waitShown(() -> more(home, MoreBucketFragment2.class), "First Light (Video)");
    }

    /**
     * Recurses through the whole tree and scrolls every RecyclerView that can still go down by 50
     * px, lists nested inside other lists included; a list already at its end is left alone, but
     * its children are still visited.
     */
    private static void scrollDown(View view) {
        if (view instanceof RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, 50);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scrollDown(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Returns the view of the first fragment of the given class in the manager's current list, or
     * null when there is none or its view has not been created yet.
     */
    private static View more(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Returns null both when no fragment has the tag and when it has no view yet, so a caller can
     * poll for a page to appear or go.
     */
    private static View page(HomeActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }
}
