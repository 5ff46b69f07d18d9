package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.data.audiocaching.SaveOfflineTest.runDownloader;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.find;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.scrollFeed;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The full player's pages, opened as the user does (home tile, details, play, the bar's handle):
 * the queue page, the panels of its "more" menu (similar songs, album songs, info, videos), its
 * settings menu (gym mode, sleep mode), and play/pause of the bar and the full player.
 */
@RunWith(RobolectricTestRunner.class)
public class FullPlayerPagesTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void startHome() {
        System.setProperty("robolectric.bindRealServices", "true");
        homeController = MediaDetailsFragmentTest.startHome();
        home = homeController.get();
    }

    @After
    public void closeHome() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        homeController.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Plays the "Weekend Mix" playlist (songs 102, 104, 106) from its details and opens the full player. */
    private View openFullPlayer() {
        PlayerScreensTest.playWeekendMix(home);
        // The songs are short: the queue ends, the last one (Rooftop) staying with its details from the server.
        playUntil(() -> MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE
                && MusicService.playerService.getCurrentTrack().details != null);
        home.findViewById(R.id.main_player_bar_handle).performClick();
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && home.getPlayerBar().getFullPlayerFragment().getView() != null);
        return home.getPlayerBar().getFullPlayerFragment().getView();
    }

    @Test
    public void queuePageListsTheQueueAndATapPlaysThatTrack() {
        View full = openFullPlayer();
        ViewPager pager = full.findViewById(R.id.viewpager1);
        // The user swipes to the last page, the queue (shown at the playing song), and scrolls up.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Set<String> seen = new HashSet<>();
        LocalApi.waitFor(() -> {
            seen.addAll(shown(pager));
            return seen.contains("Open Road") || !scrollUp(pager);
        });
        assertTrue(seen.toString(), seen.containsAll(List.of("Open Road", "Neon Rain", "Rooftop")));

        List<Long> started = started();
        // The tap lands on the row the title is in.
        ((View) find(pager, "Neon Rain").getParent()).performClick();
        // The queue had ended: only the tap starts Neon Rain again.
        playUntil(() -> started.contains(104L));
    }

    /** As the second song starts (tapped in the queue), the full player's previous plays the song before. */
    @Test
    public void previousPlaysTheSongBefore() {
        assertEquals(List.of(104L, 102L), previousAsNeonRainStarts(openFullPlayer(), () -> { }));
    }

    /** Offline, the full player's previous plays the song before that is saved on the phone. */
    @Test
    public void previousOfflinePlaysTheSavedSongBefore() {
        View full = openFullPlayer();
        MediaItem saved = new MediaItem(102, "Open Road", "Morning Lines", "Asha Rao", null, null, "track", 0, 201L, "home");
        saved.setMediaContentType(MediaContentType.MUSIC);
        home.onMediaItemOptionSaveOfflineSelected(saved, 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "102") == CacheState.CACHED);

        assertEquals(List.of(104L, 102L),
                previousAsNeonRainStarts(full, () -> AppPreferences.getInstance(home).setOfflineMode(true)));
    }

    /**
     * Taps Neon Rain (104) in the queue; as it starts, runs beforePrevious and taps previous. Gives
     * the first two songs started.
     */
    private List<Long> previousAsNeonRainStarts(View full, Runnable beforePrevious) {
        View previous = full.findViewById(R.id.main_player_bar_button_previous);
        List<Long> started = new ArrayList<>();
        MusicService.playerService.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                started.add(track.getId());
                if (track.getId() == 104) {
                    beforePrevious.run();
                    // Right after the other listeners (the full player's own) have heard of it.
                    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(previous::performClick);
                }
            }
        });
        ViewPager pager = full.findViewById(R.id.viewpager1);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        LocalApi.waitFor(() -> shown(pager).contains("Neon Rain") || !scrollUp(pager));
        ((View) find(pager, "Neon Rain").getParent()).performClick();

        playUntil(() -> started.size() >= 2);
        return started.subList(0, 2);
    }

    /** "More", then "Similar": the panel lists the server's songs like the playing one (Rooftop). */
    @Test
    public void similarSongsPanelFillsFromTheServer() {
        View full = openFullPlayer();
        fromMore(full, home.getString(R.string.player_more_menu_similar));
        Set<String> panel = panel(full, "First Light");
        assertTrue(panel.toString(), panel.contains("First Light") && !panel.contains("Rooftop"));
    }

    /** "More", then "Album": the panel lists the songs of the playing song's album (City Lights). */
    @Test
    public void albumPanelListsTheAlbumsSongsFromTheServer() {
        View full = openFullPlayer();
        fromMore(full, home.getString(R.string.player_more_menu_album));
        Set<String> panel = panel(full, "Rooftop");
        assertTrue(panel.toString(), panel.containsAll(List.of("Neon Rain", "Quiet Street", "Rooftop")));
        assertFalse(panel.toString(), panel.contains("First Light"));
    }

    /** "More", then "Info": the panel shows the playing song's details from the server. */
    @Test
    public void infoPanelShowsTheSongsDetailsFromTheServer() {
        View full = openFullPlayer();
        fromMore(full, home.getString(R.string.video_player_info_page_top_row_upper_text));
        Set<String> panel = panel(full, "Dev Malik");
        assertTrue(panel.toString(), panel.containsAll(List.of("Rooftop", "City Lights", "Dev Malik")));
    }

    /** "More", then "Videos": the panel lists the server's videos of the playing song's artist. */
    @Test
    public void videosPanelListsRelatedVideosFromTheServer() {
        View full = openFullPlayer();
        fromMore(full, home.getString(R.string.search_results_layout_bottom_text_for_video));
        Set<String> panel = panel(full, "Neon Rain (Video)");
        assertTrue(panel.toString(), panel.contains("Neon Rain (Video)") && !panel.contains("First Light (Video)"));
    }

    /** Settings, "Gym mode": its large play/pause pauses the service, its exit closes it. */
    @Test
    public void gymModePausesFromItsButtonAndCloses() {
        View full = openFullPlayer();
        full.findViewById(R.id.main_player_bar_button_settings).performClick();
        pick(home.getString(R.string.full_player_setting_menu_Gym_Mode));
        shadowOf(Looper.getMainLooper()).idle();
        View gym = full.findViewById(R.id.full_player_container_addtional);
        List<PlayerService.PlayerState> states = new ArrayList<>();
        MusicService.playerService.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                if (states.isEmpty()) {
                    gym.findViewById(R.id.main_player_bar_button_play).performClick();
                    states.add(MusicService.playerService.getPlaybackState());
                }
            }
        });
        home.getPlayerBar().playAtPosition(0);
        playUntil(() -> !states.isEmpty());
        assertEquals(List.of(PlayerService.PlayerState.PAUSED), states);
        gym.findViewById(R.id.player_gym_mode_exit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, gym.findViewById(R.id.player_gym_mode_exit_button));
    }

    /** The mini bar's play/pause pauses the service as a song plays, then the full player's does. */
    @Test
    public void barAndFullPlayerPlayPausePauseTheService() {
        View full = openFullPlayer();
        View barButton = home.getPlayerBar().getView().findViewById(R.id.main_player_bar_button_play_handle);
        View fullButton = full.findViewById(R.id.main_player_bar_button_play);
        PlayerService service = MusicService.playerService;
        List<String> states = new ArrayList<>();
        service.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                // The service tells its listeners in no set order: this runs right after them all,
                // the bar and the full player having shown the start too.
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                    if (!states.isEmpty() || service.getPlaybackState() != PlayerService.PlayerState.PLAYING) {
                        return;
                    }
                    states.add("icon " + (barButton.isSelected() ? "play" : "pause"));
                    barButton.performClick();
                    PlayerService.PlayerState paused = service.getPlaybackState();
                    Handler main = new Handler(Looper.getMainLooper());
                    // The player screens hear of a pause by broadcast, after the tap.
                    main.post(() -> states.add(paused + " icon " + (barButton.isSelected() ? "play" : "pause")));
                    // Played on from the full player, its button pauses it again.
                    main.post(() -> {
                        fullButton.performClick();
                        PlayerService.PlayerState resumed = service.getPlaybackState();
                        fullButton.performClick();
                        PlayerService.PlayerState pausedAgain = service.getPlaybackState();
                        main.post(() -> states.add(resumed + " " + pausedAgain + " icon " + (fullButton.isSelected() ? "play" : "pause")));
                    });
                });
            }
        });
        // The queue has ended: the bar's button plays it again from the start. The player here
        // reaches a tone's end some 30 ms of the clock after its start, paused or not: small steps
        // let the taps above land before that end.
        barButton.performClick();
        playUntil(() -> states.size() == 3, Duration.ofMillis(5));
        assertEquals(List.of("icon pause", "PAUSED icon play", "PLAYING PAUSED icon play"), states);
    }

    /**
     * Settings, "Sleep Mode", 15 minutes: the alarm is set for then; when the time has passed and
     * the system fires it, its receiver tells the player service the count-down finished (the
     * service's receiver pauses a playing song; the tones here end before that broadcast arrives).
     */
    @Test
    public void sleepTimerSetsTheAlarmWhoseEndReachesThePlayerService() {
        View full = openFullPlayer();
        full.findViewById(R.id.main_player_bar_button_settings).performClick();
        pick(home.getString(R.string.full_player_setting_menu_Sleep_Mode));
        shadowOf(Looper.getMainLooper()).idle();
        long chosen = SystemClock.elapsedRealtime();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(chosen + Duration.ofMinutes(15).toMillis(), alarm.getTriggerAtMs());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        alarms.fireAlarm(alarm);
        String countDown = "com.ixtania.myplay.activity.intent.action.count_down_finished";
        LocalApi.waitFor(() -> shadowOf(home.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> countDown.equals(intent.getAction())));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** The ids of the songs the service starts from now on. */
    private static List<Long> started() {
        List<Long> started = new ArrayList<>();
        MusicService.playerService.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                started.add(track.getId());
            }
        });
        return started;
    }

    /** Opens the "more" menu until it offers the entry (it does once the song's details are in), and picks it. */
    private static void fromMore(View full, String title) {
        playUntil(() -> {
            full.findViewById(R.id.main_player_content_actions_bar_button_more).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            boolean offered = popup != null && item(popup, title) != null;
            if (popup != null && !offered) {
                popup.dismiss();
            }
            return offered;
        });
        pick(title);
    }

    /** The texts of the opened panel, scrolled through until the given one shows. */
    private static Set<String> panel(View full, String until) {
        View panel = full.findViewById(R.id.full_player_container_addtional);
        Set<String> seen = new HashSet<>();
        LocalApi.waitFor(() -> {
            seen.addAll(shown(panel));
            return seen.contains(until) || !scrollFeed(panel);
        });
        return seen;
    }

    /** Scrolls the lists in the view up a little, as the user does. */
    private static boolean scrollUp(View view) {
        if (view instanceof RecyclerView && view.canScrollVertically(-1)) {
            view.scrollBy(0, -100);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollUp(((ViewGroup) view).getChildAt(i));
            }
        }
        return true;
    }

    private static MenuItem item(PopupMenu popup, String title) {
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                return popup.getMenu().getItem(i);
            }
        }
        return null;
    }

    /** Picks the entry of the latest popup menu with the given title. */
    private static void pick(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = item(popup, title);
        assertTrue(title + " not offered", item != null);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }
}
