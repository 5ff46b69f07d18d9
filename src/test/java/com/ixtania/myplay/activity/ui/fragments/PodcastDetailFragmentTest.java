/*
 * Drives home from its search tab to a podcast show's page, then checks that page against the
 * local server from the LocalApi rule. A query arrives as a search intent, the show's row is
 * tapped, and the page's episodes, its list height and the effect of the follow button on the
 * server's favourites are checked. Each step waits for the text or state that the step before it
 * should produce.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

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
// A phone-sized screen: the show's header collapses above its episode list.
@Config(qualifiers = "w360dp-h640dp")
public class PodcastDetailFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void podcastFoundBySearchListsItsEpisodesAndFollowsOnTheServer() {
        ActivityController<HomeActivity> controller = SearchScreens.startHome();
        HomeActivity home = controller.get();
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("First Light"));
        // The query reaches the running home through newIntent as a standard ACTION_SEARCH intent
        // carrying SearchManager.QUERY, and it is sent only after the search page shows its first
        // listing.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "studio talk"));
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("Studio Talk"));

        // Tapping the show's row opens its page.
        Tap.on(SearchScreens.row(SearchScreens.page(home, "MainSearchActivity"), "Studio Talk")
                .findViewById(R.id.linearlayout_search_result_line));
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "PodcastDetailFragment")).contains("In the studio"));
        View page = SearchScreens.page(home, "PodcastDetailFragment");
        assertTrue(SearchScreens.texts(page).toString(), SearchScreens.texts(page).contains("Writing a song"));
        // With the phone-sized qualifier, the episode list must still get a positive height below
        // the header.
        assertTrue(page.findViewById(R.id.podcast_results_list).getHeight() > 0);

        Button follow = page.findViewById(R.id.btn_follow);
        // Follow is clicked only once it is enabled and shows the str_follow label.
        LocalApi.waitFor(() -> follow.isEnabled() && follow.getText().toString().equals(home.getString(R.string.str_follow)));
        follow.performClick();
        // Studio Talk's id is 701, so its favourite on the server is the entry ending in ":701".
        // The wait also needs the button enabled again.
        LocalApi.waitFor(() -> api.server().state().favourites().stream().anyMatch(f -> f.endsWith(":701")) && follow.isEnabled());
    }
}
