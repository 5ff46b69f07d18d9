/*
 * Covers the playlists hub reached from the download tab, and the create and rename playlist
 * dialogs, against the LocalApi rule's server. The hub tests tap the download tab, "My playlists"
 * and "Favorite" in that order, waiting for each text before tapping it. They then expect either a
 * favourited playlist's title or the no-favourites message when the listing is refused. The dialog
 * tests check the server's stored names and the latest toast after saving. signOut resets the
 * login flag and the stored artist-follow response after each test.
 */
package com.ixtania.myplay.activity.ui;

import static com.ixtania.myplay.activity.ui.MyMusicTest.openHome;
import static com.ixtania.myplay.activity.ui.MyMusicTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.dialog.CreatePlaylistDialog;
import com.ixtania.myplay.activity.ui.dialog.EditPlaylistNameDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** The playlists hub from My Music, and creating and renaming a playlist of the user's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PlaylistsTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @After
    public void signOut() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoggedIn(false);
        prefs.setArtistFollowResponse("");
    }

    @Test
    public void theHubsFavouriteTabShowsThePlaylistsFavouritedOnTheServer() {
        HomeActivity home = openHome();
        // Success and failure both mark the request done. The test only waits for it to end, and
        // then judges the result by the title the tab shows.
        boolean[] done = new boolean[1];
        DataManager.getInstance(home).toggleFavourite("301", "playlist", new ResponseListener() {
            public void onStart(int id) {
            }

            public void onSuccess(int id, Map<String, Object> response) {
                done[0] = true;
            }

            public void onFailure(int id, ApiRequest.ErrorCode code, String message) {
                done[0] = true;
            }
        });
        // The favourite has to be on the server before the hub loads, or the Favorite tab would
        // have nothing to list.
        LocalApi.waitFor(() -> done[0]);

        home.findViewById(R.id.home_bottom_tab_download).performClick();
        LocalApi.waitFor(() -> textView(home, "My playlists") != null);
        textView(home, "My playlists").performClick();
        LocalApi.waitFor(() -> textView(home, "Favorite") != null);
        textView(home, "Favorite").performClick();

        LocalApi.waitFor(() -> textView(home, "Weekend Mix") != null);
    }

    @Test
    public void theHubsFavouriteTabSaysThereAreNoneWhenTheListingIsRefused() throws ReflectiveOperationException {
        // A fresh start of the app: no playlist listing kept from an earlier test. The user has no
        // favourite playlists, and the server refuses the hub's playlist listing.
        Field listing = PlaylistsFragment.class.getDeclaredField("cachedHomeResponse");
        // The field is private and static, so reflection is used. set(null, null) passes no
        // instance for a static field and clears the kept listing, so the hub must request it
        // again and meets the refusal.
        listing.setAccessible(true);
        listing.set(null, null);
        // The path is matched as written, including the empty user_id of a user who is not signed
        // in.
        api.server().refuse("user/recommended?store_id=0&user_id=&type=PLAYLIST&page=1");
        HomeActivity home = openHome();
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        LocalApi.waitFor(() -> textView(home, "My playlists") != null);
        textView(home, "My playlists").performClick();
        LocalApi.waitFor(() -> textView(home, "Favorite") != null);
        textView(home, "Favorite").performClick();

        // The message is read from the string resources, so the test follows its wording.
        LocalApi.waitFor(() -> textView(home, home.getString(R.string.playlist_no_content_favorite)) != null);
    }

    @Test
    public void aPlaylistIsCreatedThenRenamedOnTheServerAndShownByMe() {
        HomeActivity home = openHome();
        CreatePlaylistDialog create = new CreatePlaylistDialog(home);
        create.show();
        ((EditText) create.findViewById(R.id.play_list_edit_text)).setText("Road trip");
        create.findViewById(R.id.save_button).performClick();
        LocalApi.waitFor(() -> !create.isShowing());
        // After saving, the server holds exactly one name.
        assertEquals(Collections.singletonList("Road trip"), api.server().state().playlistNames());
        assertEquals("Playlist created.", ShadowToast.getTextOfLatestToast());

        home.showPlaylistFragment(PlaylistsFragment.TAB_BY_ME);
        LocalApi.waitFor(() -> textView(home, "Road trip") != null);

        // The first playlist in the local cache is the one just created, and it is handed to the
        // rename dialog.
        PlaylistCM playlist = AudioCacheManager.getPlaylists(home, null).get(0);
        EditPlaylistNameDialog rename = new EditPlaylistNameDialog(home, playlist, true);
        rename.show();
        ((EditText) rename.findViewById(R.id.play_list_edit_text)).setText("Long drive");
        rename.findViewById(R.id.save_button).performClick();
        LocalApi.waitFor(() -> !rename.isShowing());
        // Renaming replaces the stored name rather than adding a second one.
        assertEquals(Collections.singletonList("Long drive"), api.server().state().playlistNames());
        LocalApi.waitFor(() -> textView(home, "Long drive") != null);
    }

    @Test
    public void aBlankNameIsRefusedBeforeAnyRequest() {
        HomeActivity home = openHome();
        CreatePlaylistDialog create = new CreatePlaylistDialog(home);
        create.show();
        ((EditText) create.findViewById(R.id.play_list_edit_text)).setText("   ");
        // Three spaces count as blank.
        create.findViewById(R.id.save_button).performClick();

        // Nothing is awaited: the toast, the open dialog and the empty server list together show
        // that the name was refused before any request was sent.
        assertEquals("Please enter a playlist name.", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        assertTrue(api.server().state().playlistNames().isEmpty());
    }
}
