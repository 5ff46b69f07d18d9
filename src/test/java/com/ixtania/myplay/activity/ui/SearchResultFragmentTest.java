package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.network.request.EventDetailsRequest;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SearchResultFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @After
    public void clearVideoQueue() {
        PlayerQueueManager.clear();
    }

    @Test
    public void searchTabListsTheServersMatchesForTheQuery() {
        ActivityController<HomeActivity> controller = SearchScreens.startHome();
        HomeActivity home = controller.get();

        // The search tab opens the search screen; with no query yet it lists all the server has.
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("First Light"));

        // The system search hands the query to the screen on top.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(home.getPackageName());
        assertEquals(HomeActivity.class.getName(), home.getPackageManager().resolveActivity(search, 0).activityInfo.name);
        controller.newIntent(search.putExtra(SearchManager.QUERY, "rain"));
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("Neon Rain"));
        List<String> shown = SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity"));
        assertFalse(shown.toString(), shown.contains("First Light"));
    }

    @Test
    public void queriesTypedInTheFieldListTheMatchesWhoseTitlesOpenThem() throws Exception {
        HomeActivity home = SearchScreens.startHome().get();
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("First Light"));

        // A video without an album has no subtitle; its title hands it to the video player's queue.
        type(home, "rain");
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("Neon Rain (Video)"));
        List<String> shown = SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity"));
        assertFalse(shown.toString(), shown.contains("null") || shown.contains("First Light"));
        SearchScreens.tap(SearchScreens.page(home, "MainSearchActivity"), "Neon Rain (Video)");
        assertEquals("Neon Rain (Video)", PlayerQueueManager.getCurrentItem().getTitle());
        // It plays in home's video panel.
        TextView playing = home.findViewById(R.id.rlVideoViewMain).findViewById(R.id.text_title);
        assertEquals("Neon Rain (Video)", playing.getText().toString());

        // No match: the server's message is shown.
        type(home, "no such song");
        LocalApi.waitFor(() -> "Nothing found for \"no such song\"".equals(ShadowToast.getTextOfLatestToast()));

        // After a server's empty answer without a message (the list shows the no-result row), a
        // search lists its matches again; an album's title opens its songs.
        ApiRequest.RequestParams answer = new ApiRequest.RequestParams();
        answer.responseBody = "{\"response\":{\"mediaItems\":[],\"totalCount\":0}}";
        Map<String, Object> empty = new EventDetailsRequest("", "zzz", "", "1", "30", "", "", "", null).parseResponse(answer);
        MediaActionsFragment search = (MediaActionsFragment) home.getSupportFragmentManager().findFragmentByTag("MainSearchActivity");
        ((SearchResultFragment) search.getChildFragmentManager().findFragmentById(R.id.main_fragmant_container)).onSuccess(200023, empty);
        type(home, "city");
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("City Lights"));
        SearchScreens.tap(SearchScreens.page(home, "MainSearchActivity"), "City Lights");
        showsAlbumSongs(home);

        // Back on the search screen (the first Back shrinks the open video panel to its bar, below
        // the field, which takes a tap), its field is the screen the activity works with; a song's
        // options open its album.
        home.onBackPressed();
        home.onBackPressed();
        LocalApi.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("MediaDetailsActivity") == null);
        assertSame(search.sectionFragment, home.currentFragment2);
        Tap.on(search.sectionFragment.getInputView());
        assertTrue(search.sectionFragment.getInputView().isFocused() && home.findViewById(R.id.rlVideoViewMain).getTop() >= search.sectionFragment.getInputView().getBottom());
        type(home, "quiet");
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("Quiet Street"));
        SearchScreens.row(SearchScreens.page(home, "MainSearchActivity"), "Quiet Street").findViewById(R.id.player_queue_line_button_more).performClick();
        SearchScreens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View album");
        showsAlbumSongs(home);
    }

    /** The album details of City Lights, under their title, list its songs, as the user scrolls them. */
    private static void showsAlbumSongs(HomeActivity home) {
        LocalApi.waitFor(() -> SearchScreens.page(home, "MediaDetailsActivity") != null && "City Lights".contentEquals(
                ((TextView) SearchScreens.page(home, "MediaDetailsActivity").findViewById(R.id.header)).getText()));
        RecyclerView songs = SearchScreens.page(home, "MediaDetailsActivity").findViewById(R.id.text_view_media_details_list);
        Set<String> seen = new HashSet<>();
        LocalApi.waitFor(() -> {
            songs.scrollBy(0, 200);
            seen.addAll(SearchScreens.texts(songs));
            return seen.containsAll(List.of("Neon Rain", "Rooftop"));
        });
    }

    /** Types query in the search screen's field and submits it from the keyboard. */
    private static void type(HomeActivity home, String query) {
        MediaActionsFragment search = (MediaActionsFragment) home.getSupportFragmentManager().findFragmentByTag("MainSearchActivity");
        EditText field = (EditText) search.sectionFragment.getInputView();
        assertTrue(field.isShown());
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
