package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertFalse;

import android.app.SearchManager;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SearchResultFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void searchTabListsTheServersMatchesForTheQuery() {
        ActivityController<HomeActivity> controller = SearchScreens.startHome();
        HomeActivity home = controller.get();

        // The search tab opens the search screen; with no query yet it lists all the server has.
        ((BottomNavigationView) home.findViewById(R.id.home_bottom_tab_bar)).setSelectedItemId(R.id.home_bottom_tab_search);
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("First Light"));

        // The system search hands the query to the screen on top.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "rain"));
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity")).contains("Neon Rain"));
        List<String> shown = SearchScreens.texts(SearchScreens.page(home, "MainSearchActivity"));
        assertFalse(shown.toString(), shown.contains("First Light"));
    }
}
