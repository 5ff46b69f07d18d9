package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.data.audiocaching.SaveOfflineTest.runDownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;
import com.ixtania.myplay.activity.ui.dialog.CreatePlaylistDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The details of a playlist opened from its home tile: the tracks come from the API server
 * replacement, play hands them to the player service, favourite changes the user's state there.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailsFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<HomeActivity> homeController;

    /** The player bar binds the player service; bound services are real here. */
    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void closeHome() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void playlistTileOpensTheTracksFromTheServerPlaysThemAndFavouritesThePlaylist() {
        homeController = startHome();
        View window = homeController.get().getWindow().getDecorView();
        LocalApi.waitFor(() -> shown(window).contains("Songs"));
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Weekend Mix"));

        find(window, "Weekend Mix").performClick();
        // The playlist's songs, from the server, as the user scrolls the details list.
        Set<String> seen = new HashSet<>();
        LocalApi.waitFor(() -> {
            scrollFeed(window);
            seen.addAll(shown(window));
            return seen.containsAll(List.of("Open Road", "Neon Rain"));
        });

        window.findViewById(R.id.image_play_top).performClick();
        List<Long> started = PlayerScreensTest.playsQueue(102, 104, 106);
        assertEquals(Long.valueOf(102), started.get(0));
        assertEquals(3, MusicService.playerService.getQueueSize());

        window.findViewById(R.id.button_media_favTop).performClick();
        LocalApi.waitFor(() -> api.server().state().favourites().contains("playlists:301"));
    }

    /** The user scrolls the playlist's details to their end: below the last song, the similar rows bind their art. */
    @Test
    public void playlistDetailsScrollToTheirEnd() {
        homeController = startHome();
        View window = homeController.get().getWindow().getDecorView();
        LocalApi.waitFor(() -> shown(window).contains("Songs"));
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Weekend Mix"));

        find(window, "Weekend Mix").performClick();
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Rooftop") && !canScrollDown(window));
    }

    /** A playlist the user made and left empty: its page, scrolled down, says there is nothing in it. */
    @Test
    public void anEmptyPlaylistsPageSaysItHasNoContent() {
        homeController = startHome();
        HomeActivity home = homeController.get();
        AppPreferences.getInstance(home).setLoggedIn(true);
        CreatePlaylistDialog create = new CreatePlaylistDialog(home);
        create.show();
        ((EditText) create.findViewById(R.id.play_list_edit_text)).setText("Road trip");
        create.findViewById(R.id.save_button).performClick();
        LocalApi.waitFor(() -> !create.isShowing());

        View window = home.getWindow().getDecorView();
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        LocalApi.waitFor(() -> shown(window).contains("My playlists"));
        find(window, "My playlists").performClick();
        LocalApi.waitFor(() -> shown(window).contains("Road trip"));
        SearchScreens.tap(window, "Road trip");
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("No content."));
    }

    private static boolean canScrollDown(View view) {
        if (view instanceof RecyclerView && view.canScrollVertically(1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (canScrollDown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A song's save button on the playlist's page saves the song for offline listening. */
    @Test
    public void aSongsSaveButtonOnThePlaylistPageSavesIt() {
        homeController = startHome();
        HomeActivity home = homeController.get();
        View window = home.getWindow().getDecorView();
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Weekend Mix"));
        find(window, "Weekend Mix").performClick();
        LocalApi.waitFor(() -> scrollFeed(window)
                && SearchScreens.row(SearchScreens.page(home, "MediaDetailsActivity"), "Open Road") != null);

        SearchScreens.row(SearchScreens.page(home, "MediaDetailsActivity"), "Open Road")
                .findViewById(R.id.media_details_progress_cache_state).performClick();
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "102") == CacheState.CACHED);
    }

    @Test
    public void albumTileOpensTheAlbumWithItsSongsFromTheServer() {
        homeController = startHome();
        HomeActivity home = homeController.get();
        View window = home.getWindow().getDecorView();
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Albums"));

        // The album's tile in the Albums bucket (the carousel above features it too).
        View albums = find(window, "Albums");
        while (find(albums, "Morning Lines") == null) {
            albums = (View) albums.getParent();
        }
        Tap.on(find(albums, "Morning Lines"));
        // The album's details screen, its last song from the server as the user scrolls it.
        LocalApi.waitFor(() -> scrollFeed(window) && home.getSupportFragmentManager().findFragmentByTag("MediaDetailsActivity") != null
                && shown(home.getSupportFragmentManager().findFragmentByTag("MediaDetailsActivity").getView()).contains("Slow River"));
    }

    /** The launcher loads the settings from the server and opens home, as the app starts. */
    static ActivityController<HomeActivity> startHome() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** Scrolls the home feed down a little, as the user does, to reach a lower bucket. */
    static boolean scrollFeed(View view) {
        if (view instanceof RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, 100);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollFeed(((ViewGroup) view).getChildAt(i));
            }
        }
        return true;
    }

    /** Lets the player run until the condition holds, the clock moving with real time. */
    static void playUntil(BooleanSupplier condition) {
        playUntil(condition, Duration.ofMillis(100));
    }

    /** As above, the clock moving by the given step between two looks at the condition. */
    static void playUntil(BooleanSupplier condition, Duration step) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the frames pass, then reads the texts shown. */
    static List<String> shown(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return texts(view);
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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
