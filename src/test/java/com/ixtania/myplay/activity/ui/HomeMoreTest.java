/*
 * Exercises the home screen with the real player service bound. A song tile or a station tile
 * starts playback, a played playlist comes back in the next start's continue-listening row, a
 * newer server version brings up the update dialog, a language-change broadcast restarts the app
 * through the launcher, and Back on the feed closes home. Before each test the bindRealServices
 * property is set; afterwards the main looper is idled, the property is cleared and
 * IxtaniaApplication.isColdStart is reset. Playback is observed by adding a listener to
 * MusicService.playerService that records the id of each track it starts.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackTest;
import com.ixtania.myplay.activity.player.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home feed's song tiles and continue-listening row, the update prompt, and the home screen's
 * restart and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /** The player bar binds the player service; bound services are real here. */
    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void clear() {
        // Runs the main looper's queued work before the property and the cold-start flag are
        // cleared, so it does not carry into the next test.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
        // Resets the flag that the update-prompt test sets to true.
        IxtaniaApplication.isColdStart = false;
    }

    @Test
    public void aSongTilePlaysTheSong() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");
        HomeScreen.await(() -> home.getPlayerBar().isServiceConnected());

        // Clicks the first TextView whose text is exactly First Light, searched depth first from
        // the window.
        find(home.getWindow().getDecorView(), "First Light").performClick();

        // The bucket's songs go to the player, from the tapped one.
        assertEquals(Long.valueOf(101), plays(101, 102, 103, 104, 105, 106).get(0));
    }

    @Test
    public void aPlaylistPlayedShowsInTheContinueListeningRowAtTheNextStart() {
        HomeActivity home = HomeScreen.open(null);
        View window = home.getWindow().getDecorView();
        // scrollFeed always returns true, so each poll scrolls every scrollable list 100 px down
        // and then checks whether the playlist's title is now in the tree.
        HomeScreen.await(() -> scrollFeed(window, 100) && find(window, "Weekend Mix") != null);
        find(window, "Weekend Mix").performClick();
        // Play once the playlist's songs from the server are listed.
        HomeScreen.await(() -> scrollFeed(window, 100) && find(window, "Open Road") != null
                && window.findViewById(R.id.image_play_top) != null && home.getPlayerBar().isServiceConnected());
        // After the play button is clicked, plays reports a queue of songs 102, 104 and 106 to the
        // service and waits until one of them starts.
        window.findViewById(R.id.image_play_top).performClick();
        plays(102, 104, 106);

        // A second HomeScreen.open stands for the app's next start, whose continue-listening row
        // must hold the played playlist.
        HomeActivity next = HomeScreen.open(null);

        // The row comes in above the buckets: the user scrolls up to it.
        HomeScreen.await(() -> scrollFeed(next.getWindow().getDecorView(), -100)
                && find(next.getWindow().getDecorView(), "Continue listening") != null);
        // rowOf climbs from the title to the view directly inside the feed's RecyclerView, so the
        // check sees only that row's texts.
        View row = rowOf(find(next.getWindow().getDecorView(), "Continue listening"));
        assertTrue(HomeScreen.shown(row).toString(), HomeScreen.shown(row).contains("Weekend Mix"));

        // Its tile opens the playlist's page.
        Tap.on(((View) find(row, "Weekend Mix").getParent()).findViewById(R.id.card_view));
        // Scrolling down until the playlist's song appears shows that the tile opened the
        // playlist's page.
        HomeScreen.await(() -> scrollFeed(next.getWindow().getDecorView(), 100)
                && find(next.getWindow().getDecorView(), "Open Road") != null);
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void aStationTileOfTheRadioTabPlaysTheStation() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");
        HomeScreen.await(() -> home.getPlayerBar().isServiceConnected());
        Tap.on(home.findViewById(R.id.home_bottom_tab_radio));
        // The listing's "Radio" row: the server's live stations.
        RecyclerView[] stations = new RecyclerView[1];
        // Each poll finds the radio page, the TextView reading Radio in its category list, that
        // row, and its station list; the wait ends once that list has at least one child laid out.
        HomeScreen.await(() -> {
            View radio = SearchScreens.page(home, "tab_radio");
            View row = radio == null ? null : find(radio.findViewById(R.id.category_radio_list), "Radio");
            stations[0] = row == null ? null : rowOf(row).findViewById(R.id.recycler_view_continue_listening);
            return stations[0] != null && stations[0].getChildCount() > 0;
        });

        List<Long> started = new ArrayList<>();
        // The listener is added before the tap so that the first track started is caught.
        MusicService.playerService.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                started.add(track.getId());
            }
        });

        Tap.on(stations[0].getChildAt(0).findViewById(R.id.card_view));

        // The station's details (its streams) come from the server, and it plays.
        HomeScreen.await(() -> !started.isEmpty());
        // The first station tile's id must be the one started, and its media handle must be the
        // live_radio stream URL for that id.
        assertEquals(Long.valueOf(601), started.get(0));
        assertTrue(MusicService.playerService.getCurrentTrack().getMediaHandle().contains("live_radio/stream?id=601"));
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdatePrompt() {
        // A newer server version and a cold start are both set before home opens; clear resets the
        // cold-start flag afterwards.
        api.server().state().setLatestAppVersion("99.0");
        IxtaniaApplication.isColdStart = true;

        HomeActivity home = HomeScreen.open(null);

        // Waits until the latest dialog Robolectric recorded is showing, then checks that its
        // texts include the new-version message.
        HomeScreen.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(HomeScreen.shown(prompt.getWindow().getDecorView()).contains(home.getString(R.string.new_version_message)));
    }

    @Test
    public void aLanguageChangeRestartsTheAppFromTheLauncher() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");
        // A home listing kept from an earlier run, in the old language.
        new HomeCacheStore(home).saveHomeCache("{\"response\":{}}", null);

        // The language-changed action is sent as a broadcast from home itself.
        home.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.language_changed"));

        // The home screen comes again (clearing the ones above it) only to schedule the launcher.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class,
                HomeScreen.started(home, HomeActivity.class)).setup().get();
        // The rebuilt home finishes at once; what it leaves behind is an alarm whose PendingIntent
        // starts OnApplicationStartsActivity with is_restart set to true.
        assertTrue(again.isFinishing());
        AlarmManager alarms = (AlarmManager) again.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's PendingIntent is unwrapped through its shadow to read the intent
        // it would fire.
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(OnApplicationStartsActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("is_restart", false));
        // The kept listing went, so the restarted home does not show it first.
        assertNull(new HomeCacheStore(home).readHomeCache());
    }

    @Test
    public void backOnTheHomeFeedWithNothingPlayingClosesTheApp() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");

        home.onBackPressed();

        // With nothing playing, Back on the feed finishes home instead of going to any other
        // screen.
        assertTrue(home.isFinishing());
    }

    /**
     * The songs the player service starts once it hears of the queue the bar gave its session (as
     * the system would tell it: PlaybackTest.reportQueueChanged).
     */
    private static List<Long> plays(long... queue) {
        // The listener is added before the queue change is reported, so a track that starts at
        // once is not missed.
        List<Long> started = new ArrayList<>();
        MusicService.playerService.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                started.add(track.getId());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackTest.reportQueueChanged(MusicService.playerService, queue);
        // Polls for up to 30 s of wall time. Each round advances the main looper by 100 ms and
        // sleeps 20 ms to give background threads time. An interrupt restores the flag and ends
        // the loop, which leaves the assertion to fail if nothing started.
        long end = System.currentTimeMillis() + 30_000;
        while (started.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        assertFalse("nothing played", started.isEmpty());
        // The ids are in the order the tracks started, so get(0) is the first one played.
        return started;
    }

    /** Scrolls the home feed a little (down for dy > 0, up for dy < 0), as the user does. */
    private static boolean scrollFeed(View view, int dy) {
        // canScrollVertically takes the sign of dy, so a list already at its end in that direction
        // is not moved, while lists nested inside it are still visited. The method returns true so
        // it can lead an && in a wait's condition.
        if (view instanceof RecyclerView && view.canScrollVertically(dy)) {
            view.scrollBy(0, dy);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollFeed(((ViewGroup) view).getChildAt(i), dy);
            }
        }
        return true;
    }

    /** The feed's row a view is in. */
    private static View rowOf(View view) {
        // The view must lie inside a RecyclerView; otherwise the climb reaches the top of the
        // tree, and casting a parent that is not a View fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; hidden
     * views are searched too, and null means none matched.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
