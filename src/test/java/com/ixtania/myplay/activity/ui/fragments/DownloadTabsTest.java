/*
 * Saves catalogue items offline through the home screen's save-offline option, runs the downloader
 * and checks what each Downloads tab then lists. Each test starts the app as the launcher does. It
 * hands an item to onMediaItemOptionSaveOfflineSelected and calls runDownloader. It waits for
 * AudioCacheManager to report the expected cache state, then opens the Downloads screen with
 * showOfflineFragment. Tabs are found as child fragments of the fragment tagged "Offline", and
 * their texts are read from each tab's RecyclerView. The last test binds the player service itself
 * before home starts, and its finally block clears the queue, unbinds and resets the system
 * property.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.data.audiocaching.SaveOfflineTest.runDownloader;
import static com.ixtania.myplay.activity.player.PlaybackTest.reportQueueChanged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackHelper;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;
import com.ixtania.myplay.activimd.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Downloads screen's tabs fill from the offline cache: what the home screen's save-offline
 * option saved (an album, a playlist, a video, songs) is listed in its tab, and the songs tab's
 * multi-delete removes the saved copy.
 */
@RunWith(RobolectricTestRunner.class)
// The home screen shares its height among its panes: a tall screen leaves the Downloads list room.
@Config(qualifiers = "h2000dp")
public class DownloadTabsTest {

    /**
     * Gives every test the local server that the downloads fetch from.
     */
    @Rule
    public final LocalApi api = new LocalApi();

    /** The tests save as a subscriber, whom the free limit does not stop. */
    @Before
    public void subscriber() throws ReflectiveOperationException {
        // Runs before each test, so every save below happens as a subscriber.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setSubscribed(true);
    }

    @Test
    public void aSavedAlbumIsListedInTheAlbumsTab() {
        HomeActivity home = startApp();
        // The position argument is 0 in every call; the item's type string and content type decide
        // which tab lists it.
        home.onMediaItemOptionSaveOfflineSelected(item(201, "Morning Lines", "album", MediaContentType.MUSIC), 0);
        // Downloads happen only when runDownloader is called, so the cache state is polled only
        // after it.
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getAlbumCacheState(home, "201") == CacheState.CACHED);

        home.showOfflineFragment();
        // Waits on the tab's shown texts, since the tab fills after the screen opens.
        LocalApi.waitFor(() -> tab(home, DownloadAlbumsFragment.class).contains("Morning Lines"));
    }

    @Test
    public void aSavedPlaylistIsListedInThePlaylistsTab() {
        HomeActivity home = startApp();
        home.onMediaItemOptionSaveOfflineSelected(item(302, "Easy Evening", "playlist", MediaContentType.MUSIC), 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getPlaylistCacheState(home, "302") == CacheState.CACHED);

        // From the Downloads tab's My Music, My collections opens the Downloads screen.
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        // showOfflineFragment is still called after the tab click, so the Downloads screen is open
        // whatever the tab shows first.
        home.showOfflineFragment();
        LocalApi.waitFor(() -> tab(home, DownloadPlaylistsFragment.class).contains("Easy Evening"));

        // Swiped to, its row's title opens its page of songs; Back comes back to the Downloads
        // screen, with no page added.
        ((ViewPager) home.getSupportFragmentManager().findFragmentByTag("Offline").getView().findViewById(R.id.pager)).setCurrentItem(1, false);
        // Tap.on clicks the first title view the list finds, the only saved playlist's row.
        Tap.on(fragment(home, DownloadPlaylistsFragment.class).getRecyclerView().findViewById(R.id.player_queue_line_top_text));
        // The page counts as loaded once its list, scrolled to the end, shows Slow River; the null
        // check covers polls before the page is added.
        LocalApi.waitFor(() -> SearchScreens.page(home, "MediaDetailsActivity") != null && scrolledToEnd(
                SearchScreens.page(home, "MediaDetailsActivity").findViewById(R.id.text_view_media_details_list)).contains("Slow River"));
        // After Back and an idle, the top back-stack entry must be "Offline", so opening the
        // playlist page left nothing extra on the stack.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offline", home.getSupportFragmentManager().getBackStackEntryAt(
                home.getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
    }

    @Test
    public void aSavedVideoIsListedInTheVideosTab() {
        HomeActivity home = startApp();
        // Saved with the VIDEO content type, so the next lines expect it in the music tab and not
        // in the songs tab.
        home.onMediaItemOptionSaveOfflineSelected(item(401, "First Light (Video)", "video", MediaContentType.VIDEO), 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getVideoCacheState(home, "401") == CacheState.CACHED);

        home.showOfflineFragment();
        LocalApi.waitFor(() -> tab(home, DownloadMusicFragment.class).contains("First Light (Video)"));
        // Read once right after the wait; the songs tab is already built when the music tab is.
        assertFalse(tab(home, OfflineSongsFragment.class).contains("First Light (Video)"));
    }

    /**
     * With caching off the tab lists every saved song, cached or on its way (the list has more rows
     * than the screen shows); a song whose download failed is no longer saved.
     */
    @Test
    public void aSongWhoseDownloadFailedIsNotListedInTheSongsTab() {
        HomeActivity home = startApp();
        home.onMediaItemOptionSaveOfflineSelected(item(101, "First Light", "track", MediaContentType.MUSIC), 0);
        // Id 999 is saved alongside 101; the wait below expects it to end NOT_CACHED while 101
        // ends CACHED.
        home.onMediaItemOptionSaveOfflineSelected(item(999, "Lost Song", "track", MediaContentType.MUSIC), 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "101") == CacheState.CACHED
                && AudioCacheManager.getTrackCacheState(home, "999") == CacheState.NOT_CACHED);

        home.showOfflineFragment();
        LocalApi.waitFor(() -> tab(home, OfflineSongsFragment.class).contains("First Light"));
        List<String> listed = new ArrayList<>();
        // Reads the adapter's items rather than shown texts, because the list can hold more rows
        // than the screen lays out.
        for (MediaItem song : fragment(home, OfflineSongsFragment.class).adapter.getItems()) {
            listed.add(song.getTitle());
        }
        // Exactly one title must remain, so a failed download leaves no row behind.
        assertEquals(Collections.singletonList("First Light"), listed);
    }

    @Test
    public void deletingTheSelectedSongRemovesItsFileAndEmptiesTheSongsTab() {
        HomeActivity home = startApp();
        home.onMediaItemOptionSaveOfflineSelected(item(101, "First Light", "track", MediaContentType.MUSIC), 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "101") == CacheState.CACHED);
        // The file path is taken while the song is cached, so its removal can be checked after the
        // delete.
        File stored = new File(AudioCacheManager.getCachedTrackPath(home, "101"));

        home.showOfflineFragment();
        LocalApi.waitFor(() -> tab(home, OfflineSongsFragment.class).contains("First Light"));
        BaseDownloadFragment songs = fragment(home, OfflineSongsFragment.class);
        // A long press on the first row selects it and shows the delete action checked below.
        songs.getRecyclerView().getChildAt(0).performLongClick();
        View delete = songs.getView().findViewById(R.id.txt_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The delete asks for confirmation; the latest alert dialog is that prompt, and its
        // positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the row to leave the tab, then checks the file, the cache state and the
        // downloaded list, all three cleared.
        LocalApi.waitFor(() -> !tab(home, OfflineSongsFragment.class).contains("First Light"));
        assertFalse(stored.exists());
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getTrackCacheState(home, "101"));
        assertTrue(AudioCacheManager.getDownloadedTracks(home).isEmpty());
    }

    /** The player service runs before the home screen starts, so the player bar is connected to it. */
    @Test
    public void playAllHandsTheCachedSongsToThePlayer() throws ReflectiveOperationException {
        // Set before binding so Robolectric starts the real service; the empty connection
        // callbacks only hold the binding open.
        System.setProperty("robolectric.bindRealServices", "true");
        PlaybackHelper.PlaybackHandle binding = PlaybackHelper.bindToService(RuntimeEnvironment.getApplication(),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                });
        try {
            // The service's static instance appears only after binding, so it is awaited before
            // home starts and then kept for the asserts.
            LocalApi.waitFor(() -> MusicService.playerService != null);
            PlayerService service = MusicService.playerService;
            HomeActivity home = startApp();
            home.onMediaItemOptionSaveOfflineSelected(item(101, "First Light", "track", MediaContentType.MUSIC), 0);
            runDownloader();
            LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "101") == CacheState.CACHED);

            home.showOfflineFragment();
            LocalApi.waitFor(() -> tab(home, OfflineSongsFragment.class).contains("First Light"));
            View playAll = fragment(home, OfflineSongsFragment.class).getView().findViewById(R.id.txt_play_all);
            assertEquals(View.VISIBLE, playAll.getVisibility());
            // Tap.on is used instead of performClick on the play-all view.
            Tap.on(playAll);
            shadowOf(Looper.getMainLooper()).idle();
            // Reports the queue change for track 101 to the service as PlaybackTest does; the
            // current track is read only after that.
            reportQueueChanged(service, 101);
            LocalApi.waitFor(() -> service.getCurrentTrack() != null);
            assertEquals(101, service.getCurrentTrack().getId());
        } finally {
            // The player's own stop, so no playback or retry state outlives the test.
            if (MusicService.playerService != null) {
                // Runs even when an assert fails; the null check covers a binding that never
                // produced the service.
                MusicService.playerService.clearQueueState();
            }
            // Unbinds, then idles the looper and clears the property so the next test starts
            // without the real-service setting.
            PlaybackHelper.unbindFromService(binding);
            shadowOf(Looper.getMainLooper()).idle();
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    /**
     * Starts the launcher and waits for the activity it starts, then builds HomeActivity from that
     * intent.
     */
    private HomeActivity startApp() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** An item of the catalogue as a home listing hands it to the save-offline option. */
    private static MediaItem item(long id, String title, String type, MediaContentType contentType) {
        // Every item shares the album title, artist and album id 201; only id, title, type and
        // content type differ between calls.
        MediaItem item = new MediaItem(id, title, "Morning Lines", "Asha Rao", null, null, type, 0, 201L, "home");
        item.setMediaContentType(contentType);
        return item;
    }



    /**
     * Returns the first child of the "Offline" screen that has the type and a view, or null when
     * the screen or the tab is not there yet.
     */
    private static <T extends BaseDownloadFragment> T fragment(HomeActivity home, Class<T> type) {
        Fragment screen = home.getSupportFragmentManager().findFragmentByTag("Offline");
        if (screen != null) {
            for (Fragment tab : screen.getChildFragmentManager().getFragments()) {
                if (type.isInstance(tab) && tab.getView() != null) {
                    return type.cast(tab);
                }
            }
        }
        return null;
    }

    /** The texts a tab of the Downloads screen shows. */
    private static List<String> tab(HomeActivity home, Class<? extends BaseDownloadFragment> type) {
        // Idles 20 ms first so pending layout runs; an absent tab yields an empty list, which lets
        // waits poll until it appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        BaseDownloadFragment tab = fragment(home, type);
        return tab != null ? texts(tab.getRecyclerView()) : new ArrayList<>();
    }

    /** The texts of a list scrolled to its last row. */
    private static List<String> scrolledToEnd(RecyclerView list) {
        // With no adapter the list scrolls to position 0; otherwise to the last row, and the idle
        // binds it before reading.
        list.scrollToPosition(list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return texts(list);
    }

    /**
     * Gathers non-empty TextView texts depth-first, skipping views that are not visible along with
     * their children; unlike SearchScreens.texts, this does not idle the looper.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
