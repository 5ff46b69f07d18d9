package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The listings the bottom tabs and notifications open over the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeListingsTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void theVideoTabListsTheServersVideoBucketsDroppingShortVideoPlaylists() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");

        home.findViewById(R.id.home_bottom_tab_video).performClick();

        HomeScreen.waitShown(() -> page(home, "tab_video"), "Videos");
        // The server's one video playlist holds two videos: fewer than three, so it is left out.
        assertFalse(HomeScreen.shown(page(home, "tab_video")).contains("Video playlists"));
    }

    @Test
    public void theRadioTabOpensTheRadioListing() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");

        home.findViewById(R.id.home_bottom_tab_radio).performClick();

        HomeScreen.await(() -> page(home, "tab_radio") != null);
        Fragment radio = home.getSupportFragmentManager().findFragmentByTag("tab_radio");
        assertTrue(radio instanceof RadioListingFragment && radio.isResumed());
    }

    @Test
    public void aPlaylistsNotificationOpensThePlaylistPageWhichStaysOpen() {
        Bundle extras = new Bundle();
        extras.putBoolean("playlist_page", true);

        HomeActivity home = HomeScreen.open(extras);

        HomeScreen.waitShown(() -> page(home, "CategoryPlaylistFragment"), "Playlists");
        // Past the second after which the home screen lets an expanded player bar go back.
        long until = System.currentTimeMillis() + 2000;
        HomeScreen.await(() -> System.currentTimeMillis() > until);
        assertTrue(HomeScreen.shown(page(home, "CategoryPlaylistFragment")).contains("Playlists"));
    }

    private static View page(HomeActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }
}
