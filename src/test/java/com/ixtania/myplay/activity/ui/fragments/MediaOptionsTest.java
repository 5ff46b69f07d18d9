package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.find;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.scrollFeed;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.shown;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackTest;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.SearchScreens;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.CreatePlaylistDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The option popups where the app opens them: the details screen's menu (PopupOptionsMenu) and its
 * add-to-playlist button (PlaylistDialog), a track row's three-dot (OptionsPopup), the full
 * player's track options (OptionsPopup3), a video row's options (MediaOptionsPopup2) and a video
 * playlist's menu (ThreeDotMenuPopup), on the server replacement's data and state.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaOptionsTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<HomeActivity> homeController;

    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void closeHome() {
        if (homeController != null) {
            // Home's own delayed layout work (the feed's bottom padding, 500 ms) runs while it lives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            homeController.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
        PlayerQueueManager.clear();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(false);
    }

    @Test
    public void detailsMenuAddsThePlaylistsSongsToThePlayingQueue() {
        View window = openWeekendMix();
        window.findViewById(R.id.image_play_top).performClick();
        PlayerScreensTest.playsQueue(102, 104, 106);

        window.findViewById(R.id.iv_item_main_actionbar_menu).performClick();
        choose(ShadowDialog.getLatestDialog(), "Add to queue");
        // The session tells the service its queue grew, as the system would.
        PlaybackTest.reportQueueChanged(MusicService.playerService, 102, 104, 106, 102, 104, 106);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Songs added to queue.", ShadowToast.getTextOfLatestToast());
        assertEquals(6, MusicService.playerService.getQueueSize());
    }

    @Test
    public void addToPlaylistFromDetailsPutsThePlaylistsSongsInTheUsersPlaylistOnTheServer() {
        View window = openWeekendMix();
        createPlaylist("Road trip");

        window.findViewById(R.id.main_player_content_actions_bar_button_playlistTop).performClick();
        LocalApi.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Road trip", pick.getListView().getAdapter().getItem(0));
        shadowOf(pick).clickOnItem(0);

        LocalApi.waitFor(() -> api.server().state().playlistSongs("Road trip").size() == 3);
        assertEquals(Arrays.asList(102L, 104L, 106L), api.server().state().playlistSongs("Road trip"));
    }

    /**
     * A song added to a new playlist from its row's options is in the playlist on the server and in
     * its details; the playlist's "By me" row queues it to play and saves it offline.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void aSongAddedToANewPlaylistShowsInItsDetailsAndItsRowPlaysAndSavesIt() {
        View window = openWeekendMix();
        HomeActivity home = homeController.get();
        createPlaylist("Road trip");

        Tap.on(optionsOf(inDetails(home, "Neon Rain"), R.id.player_queue_line_button_more));
        choose(ShadowDialog.getLatestDialog(), "Add to playlist");
        LocalApi.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        LocalApi.waitFor(() -> !api.server().state().playlistSongs("Road trip").isEmpty());
        assertEquals(Arrays.asList(104L), api.server().state().playlistSongs("Road trip"));

        home.onBackPressed();
        home.showPlaylistFragment(PlaylistsFragment.TAB_BY_ME);
        LocalApi.waitFor(() -> find(window, "Road trip") != null);
        View row = find(window, "Road trip");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Neon Rain"));

        home.onBackPressed();
        LocalApi.waitFor(() -> !shown(window).contains("Neon Rain"));
        rowOption(window, "Road trip", "Add to queue");
        // The session tells the service its queue changed, as the system would: the song is queued, then played.
        PlaybackTest.reportQueueChanged(MusicService.playerService, 104);
        assertEquals(Arrays.asList(104L), PlayerScreensTest.playsQueue(104));
        rowOption(window, "Road trip", "Save offline");
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "104") != CacheState.NOT_CACHED);
    }

    /** Home's Add to queue for an album it has not saved queues the album's songs from the server. */
    @Test
    public void homesAddToQueueForAnAlbumQueuesItsSongsFromTheServer() {
        homeController = startHome();
        MediaItem album = new MediaItem(201, "Morning Lines", "", "", null, null, "album", 0, 0L, "home");
        album.setMediaContentType(MediaContentType.MUSIC);
        homeController.get().onMediaItemOptionAddToQueueSelected(album, 0);
        LocalApi.waitFor(() -> MusicService.playerService != null);
        // The session tells the service its queue changed, as the system would: the songs are queued, then played.
        PlaybackTest.reportQueueChanged(MusicService.playerService, 101, 102, 103);
        assertEquals(Arrays.asList(101L), PlayerScreensTest.playsQueue(101, 102, 103));
        assertEquals(3, MusicService.playerService.getQueueSize());
    }

    /** A playlist saved offline is in the playlists' All tab, where its row's Add to queue plays its songs. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void anOfflinePlaylistsRowInTheAllTabQueuesItsSongs() {
        homeController = startHome();
        HomeActivity home = homeController.get();
        MediaItem playlist = new MediaItem(302, "Easy Evening", "", "", null, null, "playlist", 0, 0L, "home");
        playlist.setMediaContentType(MediaContentType.MUSIC);
        home.onMediaItemOptionSaveOfflineSelected(playlist, 0);
        LocalApi.waitFor(() -> AudioCacheManager.getPlaylistCacheState(home, "302") != CacheState.NOT_CACHED);

        home.showPlaylistFragment(PlaylistsFragment.TAB_ALL);
        LocalApi.waitFor(() -> SearchScreens.page(home, "PlayListActivity") != null
                && find(SearchScreens.page(home, "PlayListActivity"), "Easy Evening") != null);
        rowOption(SearchScreens.page(home, "PlayListActivity"), "Easy Evening", "Add to queue");
        LocalApi.waitFor(() -> MusicService.playerService != null);
        PlaybackTest.reportQueueChanged(MusicService.playerService, 103, 105);
        assertEquals(Arrays.asList(103L), PlayerScreensTest.playsQueue(103, 105));
        assertEquals(2, MusicService.playerService.getQueueSize());
    }

    /** Taps the option with this label in the options menu of the list row that shows the text. */
    private static void rowOption(View window, String row, String label) {
        optionsOf(find(window, row), R.id.player_queue_line_button_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = menu instanceof ListView ? (ListView) menu : menu.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), label) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + label + " in " + shown(menu));
    }

    /**
     * A track row's other options act on that song: Add to queue plays it after the ended queue,
     * Play next puts another right after it, Share offers it, View details opens its page, whose
     * View album opens the song's album.
     */
    @Test
    public void trackRowOptionsQueueShareAndOpenThatSong() {
        View window = openWeekendMix();
        HomeActivity home = homeController.get();
        window.findViewById(R.id.image_play_top).performClick();
        List<Long> started = PlayerScreensTest.playsQueue(102, 104, 106);
        PlayerService service = MusicService.playerService;
        playUntil(() -> service.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE);

        optionsOf(inDetails(home, "Neon Rain"), R.id.player_queue_line_button_more).performClick();
        choose(ShadowDialog.getLatestDialog(), "Add to queue");
        PlaybackTest.reportQueueChanged(service, 102, 104, 106, 104);
        playUntil(() -> started.size() == 4);
        assertEquals(104L, (long) started.get(3));

        optionsOf(inDetails(home, "Open Road"), R.id.player_queue_line_button_more).performClick();
        choose(ShadowDialog.getLatestDialog(), "Play next");
        playUntil(() -> started.size() == 5);
        assertEquals(102L, (long) started.get(4));
        assertEquals(4, service.getCurrentPosition2());

        optionsOf(inDetails(home, "Neon Rain"), R.id.player_queue_line_button_more).performClick();
        choose(ShadowDialog.getLatestDialog(), "Share");
        DialogFragment share = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        assertEquals("Neon Rain", ((Map<?, ?>) share.getArguments().getSerializable("share_data")).get("title_data"));
        share.dismiss();

        optionsOf(inDetails(home, "Neon Rain"), R.id.player_queue_line_button_more).performClick();
        choose(ShadowDialog.getLatestDialog(), "View details");
        // The song's page: its title, album, language and artist; its menu's View album opens the album's page.
        LocalApi.waitFor(() -> shown(window).containsAll(List.of("City Lights", "Hindi", "Dev Malik"))
                && "Neon Rain".contentEquals(((TextView) SearchScreens.page(home, "MediaDetailsActivity").findViewById(R.id.header)).getText()));
        SearchScreens.page(home, "MediaDetailsActivity").findViewById(R.id.iv_item_main_actionbar_menu).performClick();
        choose(ShadowDialog.getLatestDialog(), "View album");
        LocalApi.waitFor(() -> SearchScreens.page(home, "ContentFragment") != null
                && "City Lights".contentEquals(((TextView) SearchScreens.page(home, "ContentFragment").findViewById(R.id.header)).getText()));
    }

    @Test
    public void fullPlayersTrackOptionsOfferItsAlbumAndTrendTheSong() {
        View full = openFullPlayer();
        full.findViewById(R.id.main_player_content_info_bar_button_view_settings).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        List<String> offered = shown(options.getWindow().getDecorView());
        assertTrue(offered.toString(), offered.containsAll(List.of("View album", "Trend this")));

        choose(options, "Trend this");
        Intent trend = shadowOf(homeController.get()).getNextStartedActivity();
        while (!TrendNowActivity.class.getName().equals(trend.getComponent().getClassName())) {
            trend = shadowOf(homeController.get()).getNextStartedActivity();
        }
        assertEquals("Rooftop", ((MediaItem) trend.getSerializableExtra("extra_data_media_item")).getTitle());
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void videoRowOptionsQueueTheVideo() {
        homeController = SearchScreens.startHome();
        HomeActivity home = homeController.get();
        HomeListingContent tile = new HomeListingContent();
        tile.setId(451);
        tile.setTitle("Videos of the Week");
        home.showVideoPlaylistDetails(tile, null, false);
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "VideoPlaylistDetailsFragment")).contains("First Light (Video)"));

        Tap.on(optionsOf(find(SearchScreens.page(home, "VideoPlaylistDetailsFragment"), "First Light (Video)"), R.id.iv_options));
        choose(ShadowDialog.getLatestDialog(), "Add to queue");

        assertEquals("Video added to queue.", ShadowToast.getTextOfLatestToast());
        assertEquals("First Light (Video)", PlayerQueueManager.getItemAt(0).getTitle());
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void videoPlaylistMenuPlaysThePlaylistsFirstVideoInTheVideoPanel() {
        homeController = SearchScreens.startHome();
        HomeActivity home = homeController.get();
        // The tile as the server's video listing gives it: the playlist with its videos.
        HomeListingContent tile = new HomeListingContent();
        tile.setId(451);
        tile.setTitle("Videos of the Week");
        HomeListingContent first = new HomeListingContent();
        first.setId(401);
        tile.setItems(new ArrayList<>(List.of(first)));
        home.showVideoPlaylistDetails(tile, null, false);
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "VideoPlaylistDetailsFragment")).contains("First Light (Video)"));

        SearchScreens.page(home, "VideoPlaylistDetailsFragment").findViewById(R.id.ivMore).performClick();
        choose(ShadowDialog.getLatestDialog(), "Add to queue");

        StyledPlayerView view = home.findViewById(R.id.rlVideoViewMain).findViewById(R.id.videoview_video_surface_view);
        playUntil(() -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null);
        assertEquals(api.server().baseUrl() + "audio?section=videos&id=401",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    /** Plays "Weekend Mix" to its end (on Rooftop, of City Lights) and opens the full player from the bar. */
    private View openFullPlayer() {
        View window = openWeekendMix();
        HomeActivity home = homeController.get();
        window.findViewById(R.id.image_play_top).performClick();
        PlayerScreensTest.playsQueue(102, 104, 106);
        playUntil(() -> MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE
                && MusicService.playerService.getCurrentTrack().details != null);
        home.findViewById(R.id.main_player_bar_handle).performClick();
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && home.getPlayerBar().getFullPlayerFragment().getView() != null);
        return home.getPlayerBar().getFullPlayerFragment().getView();
    }

    /** A playlist of the signed-in user's, made from its dialog as on My Music. */
    private void createPlaylist(String name) {
        HomeActivity home = homeController.get();
        AppPreferences.getInstance(home).setLoggedIn(true);
        CreatePlaylistDialog create = new CreatePlaylistDialog(home);
        create.show();
        ((EditText) create.findViewById(R.id.play_list_edit_text)).setText(name);
        create.findViewById(R.id.save_button).performClick();
        LocalApi.waitFor(() -> !create.isShowing());
    }

    /** Home, then the "Weekend Mix" tile, until its songs from the server are listed. */
    private View openWeekendMix() {
        homeController = startHome();
        View window = homeController.get().getWindow().getDecorView();
        LocalApi.waitFor(() -> shown(window).contains("Songs"));
        LocalApi.waitFor(() -> scrollFeed(window) && shown(window).contains("Weekend Mix"));
        find(window, "Weekend Mix").performClick();
        Set<String> seen = new HashSet<>();
        LocalApi.waitFor(() -> {
            scrollFeed(window);
            seen.addAll(shown(window));
            return seen.containsAll(List.of("Open Road", "Neon Rain"));
        });
        return window;
    }

    /**
     * The details page's view of this text: its list scrolled (up, then down) until the row shows,
     * as the user does (the feed under the page and the player bar may show the title too).
     */
    static View inDetails(HomeActivity home, String text) {
        View[] found = new View[1];
        int[] direction = {-1};
        LocalApi.waitFor(() -> {
            RecyclerView list = SearchScreens.page(home, "MediaDetailsActivity").findViewById(R.id.text_view_media_details_list);
            found[0] = find(list, text);
            if (found[0] == null) {
                if (!list.canScrollVertically(direction[0])) {
                    direction[0] = -direction[0];
                }
                list.scrollBy(0, 100 * direction[0]);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The options button of the row that shows this view. */
    static View optionsOf(View shown, int buttonId) {
        View row = shown;
        while (row.findViewById(buttonId) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(buttonId);
    }

    /** Taps the option with this label in a popup's option list, as the user does. */
    static void choose(Dialog popup, String label) {
        View root = popup.getWindow().getDecorView();
        LocalApi.waitFor(() -> find(root, label) != null);
        ListView list = root.findViewById(R.id.listview_hd_options);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), label) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }
}
