/*
 * Plays song 101, First Light, in the real player service, opens the full player from the bar's
 * handle, picks Trivia from its more menu and checks the facts that the panel shows. startHome and
 * closeHome bracket each test with the bindRealServices property and home's lifecycle, which ends
 * with pause, stop and destroy in that order. The helpers playUntil, shown and playsQueue come
 * from the other fragment tests.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.shown;
import static com.ixtania.myplay.activity.ui.fragments.PlayerScreensTest.playsQueue;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The full player's trivia (its "more" menu): the server's trivia for the playing song. */
@RunWith(RobolectricTestRunner.class)
public class TriviaTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<HomeActivity> homeController;

    @Before
    public void startHome() {
        // Set before home is created and cleared only after it is destroyed, so home's whole
        // lifecycle sees the same value.
        System.setProperty("robolectric.bindRealServices", "true");
        homeController = MediaDetailsFragmentTest.startHome();
    }

    @After
    public void closeHome() {
        // A second of looper time lets pending work run before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        homeController.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void fullPlayersTriviaShowsTheServersFactsOfThePlayingSong() {
        HomeActivity home = homeController.get();
        // playNow is called only once both the static service and the bar's connection are up.
        playUntil(() -> MusicService.playerService != null && home.getPlayerBar().isServiceConnected());
        home.getPlayerBar().playNow(Arrays.asList(new Track(101)), "test", "test", 0);
        // Waits until the service plays the queue holding only 101.
        playsQueue(101);
        home.findViewById(R.id.main_player_bar_handle).performClick();
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && home.getPlayerBar().getFullPlayerFragment().getView() != null);
        View full = home.getPlayerBar().getFullPlayerFragment().getView();

        // The menu offers trivia once the song's details are in.
        playUntil(() -> MusicService.playerService.getCurrentTrack().details != null);
        full.findViewById(R.id.main_player_content_actions_bar_button_more).performClick();
        // Robolectric keeps the last shown PopupMenu. The loop takes the item titled Trivia, the
        // last one if several match, and trivia stays null if none does.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem trivia = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if ("Trivia".equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) {
                trivia = menu.getMenu().getItem(i);
            }
        }
        // The shadow's listener is called directly with the item, as a tap on that item would call
        // it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(trivia);

        View panel = full.findViewById(R.id.full_player_container_addtional);
        // Waits for the mood line, then asserts all three facts against one read of the panel.
        playUntil(() -> shown(panel).contains("A happy Pop song"));
        List<String> texts = shown(panel);
        // First Light's: its album, its artist's other songs, its mood and genre.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("From the album Morning Lines (2021)",
                "Asha Rao sings 2 more songs here", "A happy Pop song")));
    }
}
