package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.find;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.scrollFeed;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.ModuleUnavailableException;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.AudioFocusController;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackTest;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The mini player bar: home adds it and binds the player service for it (MainActivity.initPlayerBar);
 * the songs it is given play from the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    /** Home starts with the player bar, which binds the player service (real here). */
    @Before
    public void startHome() {
        System.setProperty("robolectric.bindRealServices", "true");
        homeController = MediaDetailsFragmentTest.startHome();
        home = homeController.get();
    }

    @After
    public void closeHome() {
        // Home's own delayed layout work (the feed's bottom padding, 500 ms) runs while it lives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        homeController.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Robolectric has no system media session service, so the queue the player bar gave the
     * session never reaches the service's own browser controller: this tells it, as the system
     * would (as PlaybackTest does), then lets the player run until it plays.
     */
    static List<Long> playsQueue(long... ids) {
        return playsQueue(null, ids);
    }

    /**
     * As above, recording each song the service starts (a tone here ends in a moment, so its start
     * is caught as it happens, as PlaybackTest does) and running onStart, if given, right then;
     * the clock then moves in small steps, so that what onStart does lands before the tone's end.
     */
    static List<Long> playsQueue(Runnable onStart, long... ids) {
        List<Long> started = new ArrayList<>();
        MusicService.playerService.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                started.add(track.getId());
                if (onStart != null) {
                    onStart.run();
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackTest.reportQueueChanged(MusicService.playerService, ids);
        shadowOf(Looper.getMainLooper()).idle();
        playUntil(() -> !started.isEmpty(), Duration.ofMillis(onStart == null ? 100 : 5));
        return started;
    }

    /**
     * The home feed's "Weekend Mix" tile, its details, play; the songs are short, so the playlist
     * ends on its last song (106), which stays the current one.
     */
    static void playWeekendMix(HomeActivity home) {
        openWeekendMix(home).findViewById(R.id.image_play_top).performClick();
        playsQueue(102, 104, 106);
    }

    /** The home feed's "Weekend Mix" tile, until its details list its songs; gives home's window. */
    static View openWeekendMix(HomeActivity home) {
        View window = home.getWindow().getDecorView();
        LocalApi.waitFor(() -> shown(window).contains("Songs"));
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Weekend Mix"));
        find(window, "Weekend Mix").performClick();
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Neon Rain"));
        return window;
    }

    /**
     * The full player over the playlist's details: a swipe off the player page brings the artist
     * image in, the shuffle button shows and takes a tap, and Back closes the player to the details.
     */
    @Test
    public void fullPlayerSwipesTakesAShuffleTapAndBackClosesItToTheDetails() {
        playWeekendMix(home);
        // The songs are short: the queue ends (as FullPlayerPagesTest), so no song change rebuilds the pages.
        playUntil(() -> MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE
                && MusicService.playerService.getCurrentTrack().details != null);
        home.findViewById(R.id.main_player_bar_handle).performClick();
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && home.getPlayerBar().getFullPlayerFragment().getView() != null);
        View full = home.getPlayerBar().getFullPlayerFragment().getView();
        ViewPager pager = full.findViewById(R.id.viewpager1);
        View artist = full.findViewById(R.id.ivDark);
        playUntil(() -> artist.getAlpha() == 0f);

        // The user swipes to the last page: the pager settles as its frames are drawn.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, true);
        View window = home.getWindow().getDecorView();
        playUntil(() -> {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            return artist.getAlpha() == 1f;
        });

        Tap.on(full.findViewById(R.id.main_player_bar_button_shuffle));
        assertEquals(home.getString(R.string.player_shuffle_mode_on), ShadowToast.getTextOfLatestToast());

        // The last page is the queue: Back leaves it first, then closes the player.
        home.onBackPressed();
        playUntil(() -> !home.getPlayerBar().isQueueViewOpen());
        home.onBackPressed();
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() == null);
        Fragment details = home.getSupportFragmentManager().findFragmentByTag("MediaDetailsActivity");
        assertTrue(String.valueOf(details), details != null && details.isVisible());
    }

    @Test
    public void playerBarBindsTheServiceAndPlaysTheQueueItIsGivenFromTheServer() {
        playUntil(() -> MusicService.playerService != null && home.getPlayerBar().isServiceConnected());
        // What the details screen's play button hands the bar (MediaDetailsFragment.showTracksInPlayer).
        home.getPlayerBar().playNow(Arrays.asList(new Track(101), new Track(102)), "test", "test", 0);
        playsQueue(101, 102);

        // A tone plays in a fraction of a second here: the queue may already be on its second track.
        Track playing = home.getPlayerBar().getPlayingTrack();
        assertTrue(String.valueOf(playing.getId()), playing.getId() == 101 || playing.getId() == 102);
        assertTrue(playing.getMediaHandle(), playing.getMediaHandle().startsWith(api.server().baseUrl() + "audio"));
    }

    /**
     * Home tile, details, play (as MediaDetailsFragmentTest), then the bar's handle: the full player
     * shows the playing track's title and its favourite tap reaches the server.
     */
    @Test
    public void barHandleOpensTheFullPlayerWithThePlayingTrackAndItsFavouriteReachesTheServer() {
        View window = home.getWindow().getDecorView();
        LocalApi.waitFor(() -> shown(window).contains("Songs"));
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Weekend Mix"));
        find(window, "Weekend Mix").performClick();
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Open Road"));
        window.findViewById(R.id.image_play_top).performClick();
        playsQueue(102, 104, 106);

        home.findViewById(R.id.main_player_bar_handle).performClick();
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && home.getPlayerBar().getFullPlayerFragment().getView() != null);
        View full = home.getPlayerBar().getFullPlayerFragment().getView();
        TextView title = full.findViewById(R.id.main_player_content_info_bar_text_title_handle);
        // The songs are short: whichever of the playlist's songs plays by now is the one shown.
        playUntil(() -> title.getText().toString().equals(MusicService.playerService.getCurrentTrack().getTitle()));
        assertTrue(title.getText().toString(), List.of("Open Road", "Neon Rain", "Rooftop").contains(title.getText().toString()));

        long playing = MusicService.playerService.getCurrentTrack().getId();
        full.findViewById(R.id.main_player_bar_button_add_to_favorites).performClick();
        LocalApi.waitFor(() -> api.server().state().favourites().contains("songs:" + playing));
    }

    /**
     * Another app takes the audio focus for good while a song plays: the player pauses; the bar's
     * play asks for the focus again and the song plays on.
     */
    @Test
    public void playAfterAnAudioFocusLossPlaysTheSongOn() throws ReflectiveOperationException {
        View window = openWeekendMix(home);
        View play = home.getPlayerBar().getView().findViewById(R.id.main_player_bar_button_play_handle);
        // The listener the app registered with the system for its focus.
        Field registered = AudioFocusController.class.getDeclaredField("focusListener");
        registered.setAccessible(true);
        AudioManager.OnAudioFocusChangeListener focus =
                (AudioManager.OnAudioFocusChangeListener) registered.get(AudioFocusController.getInstance());
        List<PlayerService.PlayerState> states = new ArrayList<>();

        window.findViewById(R.id.image_play_top).performClick();
        playsQueue(() -> {
            if (states.isEmpty()) {
                focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
                new Handler(Looper.getMainLooper()).post(() -> {
                    states.add(MusicService.playerService.getPlaybackState());
                    play.performClick();
                    states.add(MusicService.playerService.getPlaybackState());
                });
            }
        }, 102, 104, 106);
        playUntil(() -> states.size() == 2);
        assertEquals(List.of(PlayerService.PlayerState.PAUSED, PlayerService.PlayerState.PLAYING), states);
    }

    /**
     * The server refuses the first song's stream: the bar tells the user. The user plays the next
     * song from its row, and a seek (the notification's, as the system hands it to the session)
     * moves it.
     */
    @Test
    public void aSeekAfterARefusedStreamMovesTheSong() throws ReflectiveOperationException {
        api.server().refuse("audio.mp3?section=songs&id=102");
        View window = openWeekendMix(home);
        window.findViewById(R.id.image_play_top).performClick();
        PlaybackTest.reportQueueChanged(MusicService.playerService, 102, 104, 106);
        playUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You are not allowed to see this content."));
        ShadowDialog.getLatestDialog().cancel();

        Field callback = MusicService.class.getDeclaredField("sessionCallback");
        callback.setAccessible(true);
        MusicService.SessionCallback session = (MusicService.SessionCallback) callback.get(MusicService.playerService);
        List<Integer> seekedTo = new ArrayList<>();
        MediaOptionsTest.optionsOf(MediaOptionsTest.inDetails(home, "Neon Rain"), R.id.media_details_track).performClick();
        playsQueue(() -> {
            if (seekedTo.isEmpty()) {
                session.onSeekTo(2000);
                seekedTo.add(MusicService.playerService.getCurrentPosition());
            }
        }, 102, 104, 106);
        assertTrue(seekedTo.toString(), seekedTo.get(0) >= 2000);
    }

    /**
     * With Play services on the phone, the full player's cast button looks for the default media
     * receiver, and a cast session's setup (PlayerService.registerCastListener) takes the options
     * CastOptionsProvider gives: what is left to fail here is Play services' own cast module, which
     * only a device has.
     */
    @Test
    public void fullPlayersCastButtonLooksForTheReceiverAndASessionsSetupTakesTheOptions() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(home.getPackageManager()).installPackage(playServices);
        playWeekendMix(home);
        home.findViewById(R.id.main_player_bar_handle).performClick();
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && home.getPlayerBar().getFullPlayerFragment().getView() != null);

        MediaRouteButton cast = home.getPlayerBar().getFullPlayerFragment().getView().findViewById(R.id.media_route_button);
        assertTrue(String.valueOf(cast.getRouteSelector()), cast.getRouteSelector().hasControlCategory(
                CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)));
        RuntimeException setup = assertThrows(RuntimeException.class, () -> CastContext.getSharedInstance(home));
        assertTrue(String.valueOf(setup), setup.getCause() instanceof ModuleUnavailableException);
    }

    /**
     * A song's play is reported when it ends: the play ping to the API server replacement and the
     * end-of-play event to the analytics SDK, each with the song's id and the seconds played.
     */
    @Test
    public void eachSongPlayedThroughIsReportedWithItsIdAndSecondsPlayed() {
        // Weekend Mix's songs, three seconds each, play through one after the other.
        playWeekendMix(home);
        playUntil(() -> api.server().state().pings().size() >= 3);

        assertEquals(List.of("102 play 3", "104 play 3", "106 play 3"),
                api.server().state().pings().stream().sorted().collect(Collectors.toList()));
        List<String> streams = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsSdk")) {
            if (item.msg.startsWith("MEDIA_STREAM ")) {
                streams.add(item.msg.replaceAll(".*cid=(\\d+).*dur=(\\d+).*", "$1 $2"));
            }
        }
        assertEquals(List.of("102 3", "104 3", "106 3"), streams);
    }
}
