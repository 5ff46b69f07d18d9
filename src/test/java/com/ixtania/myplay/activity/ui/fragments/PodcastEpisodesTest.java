/*
 * Plays episodes of the server's show Studio Talk (id 701, with episodes 711 "Writing a song" and
 * 712 "In the studio") through a real PlayerService. bindPlayer binds that service before each
 * test and unbindPlayer releases it after. The playing tests open the show's page in home and act
 * on it. They then pump the main looper with playUntil while the list from started records which
 * track ids the service begins; reportQueueChanged, borrowed from PlaybackTest, is given the queue
 * ids. A third test asks DataManager directly for the show's artist info. Every test reads the
 * service from the static MusicService.playerService, so bindPlayer must have run first.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.data.audiocaching.SaveOfflineTest.runDownloader;
import static com.ixtania.myplay.activity.player.PlaybackTest.reportQueueChanged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackHelper;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SearchScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A podcast show's episodes played through the player service, which is bound as in PlaybackTest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PodcastEpisodesTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /**
     * Handle returned by bindToService, which unbindPlayer passes back after each test.
     */
    private PlaybackHelper.PlaybackHandle binding;

    @Before
    public void bindPlayer() {
        // Set before binding and cleared only in unbindPlayer, so the property holds for the whole
        // test; the other player tests set it the same way.
        System.setProperty("robolectric.bindRealServices", "true");
        // Both callbacks are empty because the tests reach the service through the static
        // MusicService.playerService, not through the binder.
        binding = PlaybackHelper.bindToService(RuntimeEnvironment.getApplication(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // Every test reads the service from this static field, so setup waits until it is set.
        LocalApi.waitFor(() -> MusicService.playerService != null);
    }

    @After
    public void unbindPlayer() {
        PlaybackHelper.unbindFromService(binding);
        // Idling after the unbind runs whatever the unbind left queued on the main looper while
        // the property still holds.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void aTappedEpisodePlaysInTheServiceAndAnotherIsQueuedAfterIt() {
        HomeActivity home = SearchScreens.startHome().get();
        openStudioTalk(home);

        SearchScreens.tap(SearchScreens.page(home, "PodcastDetailFragment"), "In the studio");
        PlayerService service = MusicService.playerService;
        // Registered before playUntil advances the looper, so starts that happen while it runs are
        // recorded.
        List<Long> started = started(service);
        reportQueueChanged(service, 711, 712);
        playUntil(() -> !started.isEmpty());
        // The tapped episode, 712, is the one that plays, even though the queue ids passed are 711
        // and 712. Its media handle names the episodes section with that id.
        assertEquals(712, service.getCurrentTrack().getId());
        assertTrue(service.getCurrentTrack().getMediaHandle(), service.getCurrentTrack().getMediaHandle().contains("section=episodes&id=712"));

        // The episode menu's "add to queue" puts the episode after those queued.
        PodcastDetailFragment page = (PodcastDetailFragment) home.getSupportFragmentManager().findFragmentByTag("PodcastDetailFragment");
        // The queue length before adding is the index the added episode should take: with n
        // queued, it lands at position n.
        int queued = service.getQueueSize();
        // Each row keeps its MediaItem as the view_tag_object tag on its line view. This reads
        // "Writing a song" (711) in the same form the page holds it.
        MediaItem first = (MediaItem) SearchScreens.row(page.getView(), "Writing a song")
                .findViewById(R.id.linearlayout_search_result_line).getTag(R.id.view_tag_object);
        // Called directly on the fragment rather than through the popup.
        page.onAddToQueue(first);
        reportQueueChanged(service, 711);
        playUntil(() -> service.getQueueSize() == queued + 1);
        // The add is checked twice: first by the queue growing by one, then by the id at index
        // queued.
        assertEquals(first.getId(), service.getQueueTracks().get(queued).getId());
    }

    @Test
    public void playAfterTheDownloadFilterPlaysTheSavedEpisode() {
        HomeActivity home = SearchScreens.startHome().get();
        openStudioTalk(home);
        // One episode saved; the "Download" filter then lists only it, and Play plays that one.
        View page = SearchScreens.page(home, "PodcastDetailFragment");
        // The row's cache-state control starts saving the episode, and runDownloader, from
        // SaveOfflineTest, then carries out the download.
        Tap.on(SearchScreens.row(page, "Writing a song").findViewById(R.id.media_details_progress_cache_state));
        runDownloader();
        // The saved state is looked up by the episode id as a string, "711".
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "711") == CacheState.CACHED);

        Tap.on(page.findViewById(R.id.podcast_episodes_icon));
        // Robolectric's shadow application keeps the latest popup window, so its content can be
        // searched for the filter entry.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        LocalApi.waitFor(() -> MediaDetailsFragmentTest.find(popup, "Download") != null);
        Tap.on(MediaDetailsFragmentTest.find(popup, "Download"));
        // Once the filter applies, the unsaved episode 712, "In the studio", is gone from the
        // page.
        LocalApi.waitFor(() -> !SearchScreens.texts(page).contains("In the studio"));
        PlayerService service = MusicService.playerService;
        List<Long> started = started(service);
        Tap.on(page.findViewById(R.id.btn_play));
        reportQueueChanged(service, 711);
        playUntil(() -> !started.isEmpty());
        // Exactly one start, of 711: Play plays only what the filtered list holds, and the queue
        // ends with one track.
        assertEquals(List.of(711L), started);
        assertEquals(1, service.getQueueSize());
    }

    @Test
    public void artistInfoAskedWithTheShowsIdGivesItsPresenter() {
        // A one-slot array lets the anonymous listener hand back its result, because a captured
        // local must be effectively final.
        Map<String, Object>[] answer = new Map[1];
        // The show's id 701 is passed where an artist id is asked for; onFailure records nothing,
        // so a failed request leaves answer[0] null and the wait below gets no answer.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).fetchArtistInfo(701, new ResponseListener() {
            @Override
            public void onStart(int operationId) {
            }

            @Override
            public void onSuccess(int operationId, Map<String, Object> responseObjects) {
                answer[0] = responseObjects;
            }

            @Override
            public void onFailure(int operationId, ApiRequest.ErrorCode errorCode, String errorMessage) {
            }
        });
        LocalApi.waitFor(() -> answer[0] != null);
        // The answer holds an ArtistDetail under result_key_object_media_items, and its name is
        // the show's presenter.
        assertEquals("Asha Rao", ((ArtistDetail) answer[0].get("result_key_object_media_items")).getName());
    }

    /** Opens the server's show "Studio Talk" from home, and waits for its episodes. */
    private static void openStudioTalk(HomeActivity home) {
        // The item carries the show's id 701, which the favourite and artist checks match, and is
        // marked PODCAST both in its media type string and in its content type.
        MediaItem show = new MediaItem(701, "Studio Talk", "", "Asha Rao", "", "", MediaType.PODCAST_ALBUM.toString(), 2, 0, "home");
        show.setMediaContentType(MediaContentType.PODCAST);
        home.openPodcastDetail(show, false);
        LocalApi.waitFor(() -> SearchScreens.texts(SearchScreens.page(home, "PodcastDetailFragment")).contains("Writing a song"));
    }

    /**
     * The ids of the tracks the service starts from now on. A tone ends in a moment here: its start
     * is recorded as it happens (as PlaybackTest does).
     */
    private static List<Long> started(PlayerService service) {
        // The list is filled from the service's callbacks and read by the test between looper
        // steps; the listener is never removed, so it keeps recording for the rest of the test.
        List<Long> started = new ArrayList<>();
        service.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                started.add(track.getId());
            }
        });
        return started;
    }

    private static void playUntil(BooleanSupplier condition) {
        // A 30-second wall-clock limit applies. Each pass advances the main looper by 100 ms of
        // looper time and sleeps 20 ms of real time, so work done off the main thread also gets to
        // run.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without failing, and the interrupt flag is
                // restored for the caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
