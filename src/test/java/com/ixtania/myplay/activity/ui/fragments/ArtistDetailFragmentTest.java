/*
 * Follows the search path to an artist's page on a tall screen, so more rows are laid out at once.
 * It starts the app through SearchScreens.startHome, opens the search tab and sends a search for
 * "dev". Then it taps the artist and checks the followers line and the similar artists at the
 * list's end. It checks the follow button against the server's followed set both ways, then opens
 * the top songs' see-all list. Each step finds a screen by its fragment tag and waits on the texts
 * it shows, since the local server answers asynchronously.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ArtistDetailFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void artistFoundBySearchShowsItsPageAndFollowsOnTheServer() {
        ActivityController<HomeActivity> controller = SearchScreens.startHome();
        HomeActivity home = controller.get();
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        // Waits for the search page's own content first, so the search intent reaches a page that
        // already exists.
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("First Light"));
        // newIntent hands ACTION_SEARCH with the query to the running home activity.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dev"));
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("Dev Malik"));

        // Tapping the artist's name opens the artist page, which lists the artist's songs and others.
        SearchScreens.tap(SearchScreens.page(home, "MainSearchActivity"), "Dev Malik");
        // The artist page counts as open once one of the artist's songs is shown.
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "ArtistDetailFragment")).contains("Neon Rain"));
        View artist = SearchScreens.page(home, "ArtistDetailFragment");
        assertEquals("860 Followers", ((TextView) artist.findViewById(R.id.txt_artist_followers)).getText().toString());
        RecyclerView list = artist.findViewById(R.id.artist_results_list);
        // The similar artists come in a later answer, at the list's end.
        LocalApi.waitFor(() -> {
            // Scrolling to the last position on every poll makes the list bind its final rows, and
            // recounting each time follows the list as the later answer adds rows.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return SearchScreens.texts(list).contains("Asha Rao");
        });

        Button follow = artist.findViewById(R.id.btn_follow);
        // The button is clicked only once it is both shown and enabled.
        LocalApi.waitFor(() -> follow.getVisibility() == View.VISIBLE && follow.isEnabled());
        follow.performClick();
        // Waiting for isEnabled as well as the server state keeps the second click from landing
        // before the button takes clicks again.
        LocalApi.waitFor(() -> api.server().state().followedArtists().contains(502L) && follow.isEnabled());
        assertEquals(home.getString(R.string.str_unfollow), follow.getText().toString());
        follow.performClick();
        // Unfollowing empties the set, since 502 is the only artist this test followed.
        LocalApi.waitFor(() -> api.server().state().followedArtists().isEmpty() && follow.isEnabled());
        assertEquals(home.getString(R.string.str_follow), follow.getText().toString());

        // "See all" of the top songs lists all the artist's songs.
        list.scrollToPosition(0);
        // Back at the top, the Top Songs header is laid out again; row then finds the list's
        // direct child holding that text, and its see-more view is tapped.
        LocalApi.waitFor(() -> SearchScreens.texts(list).contains("Top Songs"));
        Tap.on(SearchScreens.row(list, "Top Songs").findViewById(R.id.text_see_more));
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "ArtistMoreFragment")).contains("Neon Rain"));
        RecyclerView all = SearchScreens.page(home, "ArtistMoreFragment").findViewById(R.id.main_search_results_list);
        // Scrolled to the end once so the last song is bound; the wait then checks for it.
        all.scrollToPosition(all.getAdapter().getItemCount() - 1);
        LocalApi.waitFor(() -> SearchScreens.texts(all).contains("Evening Bells"));
    }
}
