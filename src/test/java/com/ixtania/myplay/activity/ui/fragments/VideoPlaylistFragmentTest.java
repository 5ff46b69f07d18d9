package com.ixtania.myplay.activity.ui.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class VideoPlaylistFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void videoPlaylistTileListsItsVideosAndFavouritesOnTheServer() {
        HomeActivity home = SearchScreens.startHome().get();

        // A video playlist tile of the video listing opens the playlist page this way.
        HomeListingContent tile = new HomeListingContent();
        tile.setId(451);
        tile.setTitle("Videos of the Week");
        tile.setImageUrl(api.server().baseUrl() + "art?section=videoPlaylists&id=451");
        home.showVideoPlaylistDetails(tile, null, false);
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "VideoPlaylistDetailsFragment")).contains("First Light (Video)"));
        assertTrue(SearchScreens.texts(SearchScreens.page(home, "VideoPlaylistDetailsFragment")).contains("2 Videos"));

        View page = SearchScreens.page(home, "VideoPlaylistDetailsFragment");
        // With fewer than four videos the playlist's own image is shown, behind the list.
        LocalApi.waitFor(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null);
        assertTrue(SearchScreens.texts(page).contains("First Light (Video)"));
        page.findViewById(R.id.iv_media_fav).performClick();
        LocalApi.waitFor(() -> api.server().state().favourites().stream().anyMatch(f -> f.endsWith(":451")));
    }
}
