package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.shown;
import static com.ixtania.myplay.activity.ui.fragments.PlayerScreensTest.playsQueue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.edmodo.rangebar.RangeBar;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.ui.AlertActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;
import com.ixtania.myplay.activity.ui.dialog.DiscoveryTrendDialog;
import com.ixtania.myplay.activity.ui.dialog.LanguageDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mood radio: a notification's moods link (extra "mood_id", as AppboyEvents makes it from
 * moods/&lt;id&gt;) opens home on the radio tab, which plays the server's songs of that mood; the
 * full player's options page (DiscoveryOptionsFragment) replays the radio with the language
 * (LanguageDialogFragment) or era (RangeBar) the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<HomeActivity> homeController;

    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void closeHome() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (homeController != null) {
            homeController.pause().stop().destroy();
        }
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The radio's first song offers to trend it (DiscoveryTrendDialog). */
    @Test
    public void moodLinkPlaysTheMoodsSongsInDiscoveryMode() {
        openMoodRadio();
        playUntil(() -> ShadowDialog.getLatestDialog() instanceof DiscoveryTrendDialog);
    }

    /**
     * No screen of the app starts a discovery without a mood (mood tiles, moods links and the car's
     * mood radio all set one), so the test asks for one through the entry those use: HomeActivity's
     * discover search and categories, as openMoodDiscover calls them. The full player then shows
     * the options page; Hindi in the language dialog replays the radio with the Hindi songs.
     */
    @Test
    public void discoveryWithoutMoodShowsTheOptionsPageWhoseLanguageReplaysTheRadio() {
        DiscoveryOptionsFragment options = openOptionsOfRadioWithoutMood();
        // The moods the server sent with the categories.
        playUntil(() -> shown(options.getView()).containsAll(List.of("Happy", "Calm", "Party")));

        options.getView().findViewById(R.id.llLanguage).performClick();
        LanguageDialogFragment[] dialog = new LanguageDialogFragment[1];
        playUntil(() -> (dialog[0] = shownIn(options, LanguageDialogFragment.class)) != null);
        ListView languages = dialog[0].getView().findViewById(R.id.list_view);
        assertEquals("Hindi", languages.getAdapter().getItem(1));
        languages.performItemClick(null, 1, 1);
        assertEquals("Hindi", ((TextView) options.getView().findViewById(R.id.tvLanguage)).getText().toString());
        options.getView().findViewById(R.id.btnApply).performClick();

        assertPlays(104, 105, 106, 107);
    }

    /** The era the range bar's thumbs stand on (decades to 2000, then years) is the one asked for. */
    @Test
    public void theRangeBarsEraIsTheOneTheRadioPlays() {
        View options = openOptionsOfRadioWithoutMood().getView();

        // Ticks 1950..1990 by ten years (0-4), then 2000 onwards year by year: 27 is 2022.
        ((RangeBar) options.findViewById(R.id.rangebar1)).setThumbIndices(27, 27);
        assertEquals("2022", ((TextView) options.findViewById(R.id.discovery_era_time_from)).getText().toString());
        options.findViewById(R.id.btnApply).performClick();

        // The songs of the 2022 album.
        assertPlays(104, 105, 106, 107);
    }

    /** Starts the app, plays a discovery without mood (all the songs) and opens the full player's options page. */
    private DiscoveryOptionsFragment openOptionsOfRadioWithoutMood() {
        HomeActivity.instance = null;
        HomeActivity.exitingApp = false;
        OnApplicationStartsActivity launcher = Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        HomeActivity home = homeController.get();
        playUntil(() -> MusicService.playerService != null && home.getPlayerBar().isServiceConnected());

        DataManager.getInstance(home).fetchDiscoverSearch(null, null, home, Discover.newInstance());
        DataManager.getInstance(home).fetchMusicCategories(home);
        assertPlays(101, 102, 103, 104, 105, 106, 107);
        assertEquals(PlayerMode.DISCOVERY_MUSIC, MusicService.playerService.getPlayMode());

        home.findViewById(R.id.main_player_bar_handle).performClick();
        DiscoveryOptionsFragment[] options = new DiscoveryOptionsFragment[1];
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && (options[0] = shownIn(home.getPlayerBar().getFullPlayerFragment(), DiscoveryOptionsFragment.class)) != null);
        return options[0];
    }

    /** The child of the fragment, of the type, that shows its view; null while there is none. */
    private static <T extends Fragment> T shownIn(Fragment parent, Class<T> type) {
        if (parent.isAdded()) {
            for (Fragment child : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child) && child.getView() != null) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /** Opens the link to the party mood and waits for its radio. */
    private void openMoodRadio() {
        HomeActivity.instance = null;
        HomeActivity.exitingApp = false;
        // The notification's link: AlertActivity hands its extras on to the start of the app.
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, new Intent().putExtra("mood_id", "3")).setup().get();
        OnApplicationStartsActivity launcher = Robolectric.buildActivity(OnApplicationStartsActivity.class,
                shadowOf(alert).getNextStartedActivity()).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        HomeActivity home = homeController.get();
        playUntil(() -> MusicService.playerService != null && home.getPlayerBar().isServiceConnected());

        // Party: the songs of mood 3.
        assertPlays(102, 104);
        assertEquals(PlayerMode.DISCOVERY_MUSIC, MusicService.playerService.getPlayMode());
    }

    /**
     * Once the player service waits for the session to take the server's queue (as PlaybackTest
     * waits), lets it play, and checks it is the songs given.
     */
    private static void assertPlays(long... ids) {
        playUntil(() -> {
            try {
                Field pending = MusicService.class.getDeclaredField("pendingCallback");
                pending.setAccessible(true);
                return pending.get(MusicService.playerService) != null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        playsQueue(ids);
        List<Long> queue = new ArrayList<>();
        for (Track track : MusicService.playerService.getQueueTracks2()) {
            queue.add(track.getId());
        }
        assertEquals(Arrays.toString(ids), queue.toString());
    }
}
