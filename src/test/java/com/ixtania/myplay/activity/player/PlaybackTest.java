package com.ixtania.myplay.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaDescription;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService.PlayerState;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;
import com.ixtania.myplay.activity.ui.media.MediaBrowserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Playback through the player service as the player bar binds and feeds it: each track's stream
 * comes from the API server replacement (a short WAV tone) and plays through ExoPlayer. Bound
 * services are real here (robolectric.bindRealServices), because the service connects a media
 * browser to itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private PlayerService service;
    private PlaybackHelper.PlaybackHandle binding;

    /** Binds the player service as the player bar does; the service binds its own browser too. */
    @Before
    public void bindPlayer() {
        System.setProperty("robolectric.bindRealServices", "true");
        binding = PlaybackHelper.bindToService(RuntimeEnvironment.getApplication(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        LocalApi.waitFor(() -> MusicService.playerService != null);
        service = MusicService.playerService;
    }

    @After
    public void unbindPlayer() {
        PlaybackHelper.unbindFromService(binding);
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void queueFetchesEachStreamFromTheServerPlaysItPostsTheNotificationAndMovesOn() {
        playNow(new Track(101), new Track(102));

        playUntil(() -> service.getPlaybackState() == PlayerState.PLAYING);
        Track first = service.getCurrentTrack();
        assertEquals(101, first.getId());
        assertTrue(first.getMediaHandle(), first.getMediaHandle().startsWith(api.server().baseUrl() + "audio"));
        playUntil(() -> shadowOf(service).getLastForegroundNotification() != null);

        playUntil(() -> service.getCurrentTrack().getId() == 102
                && service.getPlaybackState() == PlayerState.PLAYING);
        playUntil(() -> service.getPlaybackState() == PlayerState.COMPLETED_QUEUE);
    }

    @Test
    public void carBrowserGetsTheRootAndTheHomeListingFromTheServer() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        List<String> children = new ArrayList<>();
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(context, new ComponentName(context, PlayerService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        browser[0].subscribe("Home", new MediaBrowserCompat.SubscriptionCallback() {
                            @Override
                            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                                for (MediaBrowserCompat.MediaItem item : items) {
                                    children.add(String.valueOf(item.getDescription().getTitle()));
                                }
                            }
                        });
                    }
                }, null);
        browser[0].connect();

        playUntil(() -> !children.isEmpty());
        assertEquals("root", browser[0].getRoot());
        assertTrue(children.toString(), children.contains("Morning Lines"));
    }

    /**
     * Lets the player run until the condition holds: the main looper's clock moves on with the
     * real time the player's threads take, for at most thirty seconds.
     */
    private static void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The queue the player bar plays (PlayerBarFragment.helperPlayNow): the session gets the
     * queue, and once its controller reports the change the service starts playback.
     */
    private void playNow(Track... tracks) {
        List<Track> queue = Arrays.asList(tracks);
        service.setQueueFromTracks(queue, 0, new QueueCallback() {
            @Override
            public void onCleared() {
            }

            @Override
            public void onUpdated() {
                service.startPlayback(queue, 0, PlayerMode.MUSIC);
            }
        });
        reportQueueChanged(queue);
    }

    /**
     * Robolectric has no system media session service, so a session's queue never reaches its
     * controllers; this tells the service's own browser controller, as the system would.
     */
    private void reportQueueChanged(List<Track> tracks) {
        try {
            Field connection = MusicService.class.getDeclaredField("browserConnection");
            connection.setAccessible(true);
            Field controller = MediaBrowserHelper.class.getDeclaredField("mediaController");
            controller.setAccessible(true);
            MediaController framework = (MediaController) ((MediaControllerCompat)
                    controller.get(connection.get(service))).getMediaController();
            List<MediaSession.QueueItem> queue = new ArrayList<>();
            for (Track track : tracks) {
                queue.add(new MediaSession.QueueItem(new MediaDescription.Builder()
                        .setMediaId(String.valueOf(track.getId())).build(), track.getId()));
            }
            for (MediaController.Callback callback : shadowOf(framework).getCallbacks()) {
                callback.onQueueChanged(queue);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
