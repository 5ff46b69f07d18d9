package com.ixtania.myplay.activity.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class VideoAlbumFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void viewAlbumOfAVideoListsTheAlbumsVideosAndOpensOne() {
        HomeActivity home = SearchScreens.startHome().get();

        // A video's options popup asks for its album this way; the page gets only the album id.
        MediaItem video = new MediaItem(401, "First Light (Video)", "Morning Lines", "Asha Rao", "", "",
                MediaType.VIDEO.toString(), 0, 201, "search");
        video.setMediaContentType(MediaContentType.VIDEO);
        home.onMediaItemOptionViewAlubmSelected(video, 0);
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "VideoAlbumFragment")).contains("Open Road (Video)"));
        List<String> shown = SearchScreens.texts(SearchScreens.page(home, "VideoAlbumFragment"));
        assertTrue(shown.toString(), shown.contains("First Light (Video)") && shown.contains("Morning Lines"));
        assertFalse(shown.toString(), shown.contains("Neon Rain (Video)"));

        // A tap on a row opens the video player with that video.
        SearchScreens.row(SearchScreens.page(home, "VideoAlbumFragment"), "Open Road (Video)").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(403, ((MediaItem) started.getSerializableExtra("extra_media_item_video")).getId());
    }
}
