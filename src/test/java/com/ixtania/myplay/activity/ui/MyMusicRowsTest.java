/*
 * Checks the My Music rows for a signed-in user from MyMusicTest.openHome. A save offline is made
 * through HomeActivity's option handler and carried out by SaveOfflineTest's runDownloader, and
 * the cached song then shows in My Music with suggestions in the last row. A second test makes 21
 * saves against the limit of 20 and expects the twenty-first to be refused with a toast.
 */
package com.ixtania.myplay.activity.ui;

import static com.ixtania.myplay.activity.data.audiocaching.SaveOfflineTest.runDownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * My Music's rows: the songs saved offline ("recently downloaded") and the songs you may like,
 * shown while the saved songs are under the free limit the app settings give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MyMusicRowsTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void aSavedSongIsRecentlyDownloadedAndOtherSongsAreSuggested() {
        HomeActivity home = MyMusicTest.openHome();
        // The limit is taken from the settings the app loaded at start.
        assertEquals(20, AppPreferences.getInstance(home).getCacheLimit());
        MediaItem song = new MediaItem(101, "First Light", "Morning Lines", "Asha Rao", null, null, "track", 0, 201L, "home");
        song.setMediaContentType(MediaContentType.MUSIC);
        // This only queues the save. runDownloader then performs it, which is why the test waits
        // for the CACHED state.
        home.onMediaItemOptionSaveOfflineSelected(song, 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "101") == CacheState.CACHED);

        home.findViewById(R.id.home_bottom_tab_download).performClick();
        LocalApi.waitFor(() -> myMusic(home).contains("First Light"));

        // The suggestions are the list's last row, once they came: scrolled to, as the user does.
        RecyclerView list = SearchScreens.page(home, "tab_download").findViewById(R.id.recyclerViewMyMusic);
        // Each pass scrolls to the current last position. The suggestions row is added late, and
        // the list lays out only the rows in view.
        LocalApi.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return myMusic(home).containsAll(List.of("Songs you may like", "Open Road"));
        });
    }

    /** The free limit the settings give stops a free user's twenty-first save, and says so in the settings' words. */
    @Test
    public void aFreeUserSavesNoMoreSongsThanTheLimit() {
        HomeActivity home = MyMusicTest.openHome();
        // Ids 1001 to 1021 make 21 saves. The first 20 are accepted and 1021 is refused.
        for (int id = 1001; id <= 1021; id++) {
            MediaItem song = new MediaItem(id, "Song " + id, "Morning Lines", "Asha Rao", null, null, "track", 0, 201L, "home");
            song.setMediaContentType(MediaContentType.MUSIC);
            home.onMediaItemOptionSaveOfflineSelected(song, 0);
        }
        // Counts 20 even without running the downloader, so the accepted saves count toward the
        // limit.
        assertEquals(20, AudioCacheManager.getDownloadedTracks(home).size());
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getTrackCacheState(home, "1021"));
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Free users save up to 20 songs. Subscribe to save more.", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> myMusic(HomeActivity home) {
        View page = SearchScreens.page(home, "tab_download");
        // Returns an empty list while the tab's page doesn't exist yet, so the polling callers
        // keep waiting instead of failing.
        return page == null ? List.of() : SearchScreens.texts(page);
    }
}
