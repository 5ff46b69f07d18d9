/*
 * Robolectric tests of the Downloads screen's other lists, each run under the LocalApi rule and
 * checked by polling with LocalApi.waitFor. The on-device test swaps in a fake media-store
 * provider. The podcast and songs tests save items through the app's own flows, run the downloader
 * and poll the cache state before opening the Downloads screen. tab() turns the screen's pager to
 * a position and reads the texts of the tab that fragment() finds among its children. The sorting
 * test reads the list's order through titles(), which first lets the main looper run.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.data.audiocaching.SaveOfflineTest.runDownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;
import com.ixtania.myplay.activimd.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Downloads screen's other lists: the songs on the device, the saved podcast episodes and
 * podcasts, and the songs tab's search and sort.
 */
@RunWith(RobolectricTestRunner.class)
// The home screen shares its height among its panes: a tall screen leaves the Downloads list room.
@Config(qualifiers = "h2000dp")
public class DownloadsMoreTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /** The device's media store, as this test sets it up: one music file. */
    public static class DeviceMusic extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The test's last assertion expects the _data value to become the listed item's file
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "album", "artist", "_data", "_display_name"});
            cursor.addRow(new Object[]{9001L, "Street Song", "Home Tapes", "A Busker", "/sdcard/Music/street.mp3", "street.mp3"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Writes change nothing: delete and update report zero rows affected.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theOnDeviceScreenListsTheMediaStoresMusic() {
        // Registered under MediaStore.AUTHORITY before the screen opens, so the screen's
        // media-store queries reach DeviceMusic.
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
        // Granted before the screen opens, since it reads the device's music store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        HomeActivity home = SearchScreens.startHome().get();

        home.openOnDeviceMusic();
        // The page tagged "on_device" must exist before the cast below, and its list must fill
        // before the item is read.
        LocalApi.waitFor(() -> SearchScreens.page(home, "on_device") != null);
        DownloadsOnDeviceFragment onDevice = (DownloadsOnDeviceFragment) home.getSupportFragmentManager().findFragmentByTag("on_device");
        LocalApi.waitFor(() -> SearchScreens.texts(onDevice.getRecyclerView()).contains("Street Song"));
        // Its songs play from their files.
        assertEquals("/sdcard/Music/street.mp3", onDevice.mediaItems.get(0).getFilePath());
    }

    @Test
    public void aSavedPodcastEpisodeIsListedInTheEpisodesTab() {
        HomeActivity home = SearchScreens.startHome().get();
        MediaItem show = new MediaItem(701, "Studio Talk", "", "Asha Rao", "", "", MediaType.PODCAST_ALBUM.toString(), 2, 0, "home");
        show.setMediaContentType(MediaContentType.PODCAST);
        home.openPodcastDetail(show, false);
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "PodcastDetailFragment")).contains("Writing a song"));
        // Tapping the episode row's cache-state control starts saving that one episode.
        SearchScreens.row(SearchScreens.page(home, "PodcastDetailFragment"), "Writing a song")
                .findViewById(R.id.media_details_progress_cache_state).performClick();
        runDownloader();
        // The episode's state is checked as a track, under id "711", not as part of the show.
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "711") == CacheState.CACHED);

        home.showOfflineFragment();
        // Position 4 is the episodes tab.
        LocalApi.waitFor(() -> tab(home, 4, PodcastEpisodesTabFragment.class).contains("Writing a song"));
    }

    @Test
    public void aSavedPodcastIsListedInThePodcastsTab() {
        HomeActivity home = SearchScreens.startHome().get();
        // Saved as a whole "podcast_album", so its state is checked at album level under the
        // show's id 701.
        home.onSaveOffline(item(701, "Studio Talk", "podcast_album"));
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getAlbumCacheState(home, "701") == CacheState.CACHED);

        home.showOfflineFragment();
        // Position 5 is the podcasts tab.
        LocalApi.waitFor(() -> tab(home, 5, DownloadAlbumsFragment2.class).contains("Studio Talk"));
    }

    /**
     * A free user's songs list newest first; a search keeps the matching one, A to Z orders them by
     * title, Album by their albums' names.
     */
    @Test
    public void theSongsTabIsSearchedAndSorted() {
        HomeActivity home = SearchScreens.startHome().get();
        home.onMediaItemOptionSaveOfflineSelected(item(101, "First Light", "track"), 0);
        // The catalogue puts "Neon Rain" on "City Lights", which sorts before "Morning Lines".
        MediaItem neonRain = item(104, "Neon Rain", "track");
        neonRain.setAlbumName("City Lights");
        home.onMediaItemOptionSaveOfflineSelected(neonRain, 0);
        runDownloader();
        // Waiting for both songs before opening the screen lets the list show them together.
        LocalApi.waitFor(() -> AudioCacheManager.getCachedTracks(home).size() == 2);
        home.showOfflineFragment();
        LocalApi.waitFor(() -> tab(home, 0, OfflineSongsFragment.class).contains("First Light"));
        OfflineSongsFragment songs = fragment(home, OfflineSongsFragment.class);
        // Newest first: Neon Rain, saved second, heads the list.
        assertEquals(Arrays.asList("Neon Rain", "First Light"), titles(songs));

        songs.getView().findViewById(R.id.txt_sort_option).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(R.id.listview_hd_options);
        // The first entry is checked before the tap, so a reordered menu fails here rather than
        // sorting by the wrong key.
        assertEquals(home.getString(R.string.go_offline_option_sort_a_to_z), options.getAdapter().getItem(0));
        options.performItemClick(null, 0, 0);
        LocalApi.waitFor(() -> titles(songs).equals(Arrays.asList("First Light", "Neon Rain")));

        songs.getView().findViewById(R.id.txt_sort_option).performClick();
        // Each tap on the sort control opens a new popup, so the latest one is fetched again.
        options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview_hd_options);
        assertEquals(home.getString(R.string.go_offline_option_sort_album), options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        // "City Lights" sorts before "Morning Lines", so Neon Rain comes first, the reverse of the
        // A to Z order above.
        LocalApi.waitFor(() -> titles(songs).equals(Arrays.asList("Neon Rain", "First Light")));

        // The lower-case "rain" still keeps "Neon Rain", so the search ignores case; "First Light"
        // does not contain it.
        songs.searchBox.setText("rain");
        LocalApi.waitFor(() -> titles(songs).equals(Arrays.asList("Neon Rain")));
    }

    private static MediaItem item(long id, String title, String type) {
        // Every helper item shares the album "Morning Lines" and the artist, so the sort tests
        // must set a different album name themselves.
        MediaItem item = new MediaItem(id, title, "Morning Lines", "Asha Rao", null, null, type, 0, 201L, "home");
        item.setMediaContentType(MediaContentType.MUSIC);
        return item;
    }

    private static List<String> titles(BaseDownloadFragment tab) {
        // Idling the main looper for 20 ms lets pending sort and search updates reach the adapter;
        // callers poll this through waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> titles = new ArrayList<>();
        for (MediaItem song : tab.adapter.getItems()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /**
     * Returns the first child of the "Offline" screen of the given type whose view has been
     * created, or null when the screen or such a tab is absent.
     */
    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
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

    /** The texts of the Downloads screen's tab at this place, turned to as a swipe does. */
    private static List<String> tab(HomeActivity home, int position, Class<? extends BaseDownloadFragment> type) {
        Fragment screen = home.getSupportFragmentManager().findFragmentByTag("Offline");
        // An empty list instead of null lets a waiting contains() check just fail and retry.
        if (screen == null || screen.getView() == null) {
            return new ArrayList<>();
        }
        ((ViewPager) screen.getView().findViewById(R.id.pager)).setCurrentItem(position, false);
        BaseDownloadFragment tab = fragment(home, type);
        return tab != null ? SearchScreens.texts(tab.getRecyclerView()) : new ArrayList<>();
    }
}
