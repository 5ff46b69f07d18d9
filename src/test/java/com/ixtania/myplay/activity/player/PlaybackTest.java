package com.ixtania.myplay.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Dialog;
import android.app.Notification;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaDescription;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.audiocaching.SaveOfflineTest;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService.PlayerState;
import com.ixtania.myplay.activity.player.PlayerService.RepeatMode;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;
import com.ixtania.myplay.activity.ui.media.MediaBrowserHelper;
import com.tritondigital.ads.AdLoader;
import com.tritondigital.ads.AdRequestBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        // A service of an earlier test may still be named here; wait for this test's own.
        MusicService.playerService = null;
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
        // The service's own browser keeps it bound here, so it goes too, and the service is destroyed.
        ((MediaBrowserHelper) field(MusicService.class, "browserConnection", service)).disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
        // A login (the car test's) outlives the test in the preferences.
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserId("");
        preferences.setAccessToken("");
        preferences.setLoggedIn(false);
    }

    @Test
    public void queueFetchesEachStreamFromTheServerPlaysItPostsTheNotificationAndMovesOn() {
        List<String> shown = new ArrayList<>();
        MediaControllerCompat session = new MediaControllerCompat(service, service.getSessionToken());
        service.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                Notification notification = shadowOf(service).getLastForegroundNotification();
                shown.add(track.getId() + " " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " " + session.getPlaybackState().getState());
            }
        });
        playNow(0, track(101, "First Light"), track(102, "Open Road"));

        playUntil(() -> service.getPlaybackState() == PlayerState.COMPLETED_QUEUE);
        assertEquals(Arrays.asList("101 First Light " + PlaybackStateCompat.STATE_PLAYING,
                "102 Open Road " + PlaybackStateCompat.STATE_PLAYING), shown);
        Track first = service.getQueueTracks2().get(0);
        assertTrue(first.getMediaHandle(), first.getMediaHandle().startsWith(api.server().baseUrl() + "audio"));
    }

    @Test
    public void nextPreviousAndSeekMoveThroughTheQueue() {
        List<Long> started = started(track -> {
            if (started().size() == 1) {
                session().onSkipToPrevious();
            } else if (started().size() == 2 && service.getNextTrack() != null) {
                service.playCurrent();
            } else if (started().size() == 3) {
                session().onSeekTo(2000);
                seekedTo = service.getCurrentPosition();
            }
        });
        playNow(1, track(101, "First Light"), track(102, "Open Road"), track(103, "Slow River"));

        playUntil(() -> service.getPlaybackState() == PlayerState.COMPLETED_QUEUE);
        assertEquals(Arrays.asList(102L, 101L, 102L, 103L), started);
        assertTrue(String.valueOf(seekedTo), seekedTo >= 2000);
    }

    @Test
    public void repeatingTheSongPlaysItAgainInsteadOfEndingTheQueue() {
        List<Long> started = started(track -> { });
        playNow(0, track(101, "First Light"));
        service.cycleRepeatMode();
        assertEquals(RepeatMode.REAPLAY_SONG, service.getPlaybackState2());

        playUntil(() -> started.size() >= 3);
        assertEquals(Arrays.asList(101L, 101L, 101L), started.subList(0, 3));
    }

    @Test
    public void shuffleKeepsThePlayingTrackFirstAndTurningItOffRestoresTheOrder() {
        List<Long> started = started(track -> { });
        playNow(0, track(101, "First Light"), track(102, "Open Road"), track(103, "Slow River"));
        playUntil(() -> !started.isEmpty());

        long playing = service.getCurrentTrack().getId();
        service.toggleShuffle();
        assertTrue(service.isShuffleEnabled());
        List<Long> shuffled = ids(service.getQueueTracks2());
        assertEquals(playing, (long) shuffled.get(0));
        assertTrue(shuffled.toString(), shuffled.containsAll(Arrays.asList(101L, 102L, 103L)));
        service.toggleShuffle();
        assertFalse(service.isShuffleEnabled());
        assertEquals(Arrays.asList(101L, 102L, 103L), ids(service.getQueueTracks2()));
    }

    @Test
    public void carBrowserGetsTheRootAndItsSectionsFromTheServer() {
        startApp();
        signUp("car@example.com");
        boolean[] saved = new boolean[1];
        DataManager.getInstance(RuntimeEnvironment.getApplication()).toggleFavourite("101", MediaType.TRACK.toString(),
                new ResponseListener() {
                    @Override
                    public void onStart(int requestId) {
                    }

                    @Override
                    public void onSuccess(int requestId, Map<String, Object> response) {
                        saved[0] = true;
                    }

                    @Override
                    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
                    }
                });
        LocalApi.waitFor(() -> saved[0]);
        Map<String, List<String>> tree = browse("root", "Home", "Radio", "Playlists", "MEDIA_ID_MY_MUSIC_SONGS_FAVORITED",
                "MEDIA_ID_MY_MUSIC_ARTISTS");

        assertEquals("root", browserRoot);
        assertEquals(Arrays.asList("Home", "Radio", "Playlists", "My Music"), tree.get("root"));
        assertTrue(tree.toString(), tree.get("Home").contains("Morning Lines"));
        assertTrue(tree.toString(), tree.get("Radio").contains("Pop Radio"));
        assertTrue(tree.toString(), tree.get("Playlists").contains("Weekend Mix"));
        assertEquals(Arrays.asList("First Light"), tree.get("MEDIA_ID_MY_MUSIC_SONGS_FAVORITED"));
        assertEquals(Arrays.asList("Asha Rao", "Dev Malik"), tree.get("MEDIA_ID_MY_MUSIC_ARTISTS"));
    }

    @Test
    public void voiceSearchPlaysTheSongsTheServerFinds() {
        startApp();
        session().onPlayFromSearch("First Light", new Bundle());

        LocalApi.waitFor(() -> field(MusicService.class, "pendingCallback", service) != null);
        reportQueueChanged(service, 101);
        playUntil(() -> service.getPlaybackState() == PlayerState.PLAYING);
        assertEquals("First Light", service.getQueueTracks2().get(0).getTitle());
    }

    /** A car's search (MusicService.onSearch) lists the server's suggestions; a song picked from them plays. */
    @Test
    public void carSearchListsTheSongAndPlaysIt() {
        startApp();
        List<MediaBrowserCompat.MediaItem> found = carSearch("Open Road");
        MediaBrowserCompat.MediaItem song = found.stream()
                .filter(item -> "Open Road".contentEquals(item.getDescription().getTitle())).findFirst().get();
        // Its video ("Open Road (Video)"), which no route of the service plays, is left out.
        assertFalse(found.toString(), found.stream().anyMatch(item -> item.getMediaId().equals("album_403")));

        session().onPlayFromMediaId(song.getMediaId(), song.getDescription().getExtras());
        reportQueueChanged(service, 102);
        playUntil(() -> service.getPlaybackState() == PlayerState.PLAYING);
        assertEquals("song102", song.getMediaId());
        assertEquals("Open Road", service.getCurrentTrack().getTitle());
    }

    /** A song saved offline is listed in the car's downloaded songs, and picked there it plays. */
    @Test
    public void aSongPickedFromTheCarsDownloadedSongsPlays() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(startApp()).getNextStartedActivity()).setup().get();
        MediaItem saved = new MediaItem(101, "First Light", "Morning Lines", "Asha Rao", null, null, "track", 0, 201L, "home");
        saved.setMediaContentType(MediaContentType.MUSIC);
        home.onMediaItemOptionSaveOfflineSelected(saved, 0);
        SaveOfflineTest.runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "101") == CacheState.CACHED);

        assertEquals(Arrays.asList("First Light"),
                browse("MEDIA_ID_MY_MUSIC_SONGS_DOWNLOADED").get("MEDIA_ID_MY_MUSIC_SONGS_DOWNLOADED"));
        MediaBrowserCompat.MediaItem song = browsedItems.get(0);
        List<Long> started = started(track -> { });
        session().onPlayFromMediaId(song.getMediaId(), song.getDescription().getExtras());
        reportQueueChanged(service, 101);
        playUntil(() -> !started.isEmpty());
        assertEquals(Arrays.asList(101L), started);
    }

    /**
     * Once the app settings give audio ads a limit, an audio ad is asked for as each song loads
     * (the ads stand-in has none to give, so the songs play on).
     */
    @Test
    public void anAudioAdIsAskedForAsEachSongLoads() throws Exception {
        startApp();
        List<String> adRequests = new ArrayList<>();
        AdLoader ads = new AdLoader() {
            @Override
            public void load(AdRequestBuilder request) {
                adRequests.add(request.build());
                super.load(request);
            }
        };
        ads.setListener(service);
        Field adManager = PlayerService.class.getDeclaredField("adManager");
        adManager.setAccessible(true);
        adManager.set(service, ads);
        playNow(0, track(101, "First Light"), track(102, "Open Road"));

        playUntil(() -> service.getPlaybackState() == PlayerState.COMPLETED_QUEUE);
        assertEquals(2, adRequests.size());
        assertTrue(adRequests.get(0), adRequests.get(0).contains("at=audio") && adRequests.get(0).contains("type=midroll"));
    }

    /**
     * A car's pick of a live station (MusicService.onPlayFromMediaId, "live_radio_<id>") goes to
     * its LiveStationListener: the station's details and stream come from the server, the player
     * plays the stream live and its now-playing poll names the song on now.
     */
    @Test
    public void liveStationPlaysTheServersStreamAndShowsTheSongOnNow() throws Exception {
        startApp();
        List<Track> started = new ArrayList<>();
        service.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                started.add(track);
            }
        });
        java.lang.reflect.Constructor<?> pick = Class.forName(MusicService.class.getName() + "$LiveStationListener")
                .getDeclaredConstructor(MusicService.class, String.class);
        pick.setAccessible(true);
        pick.newInstance(service, "601");

        playUntil(() -> service.getLiveStationDetails() != null);
        assertEquals("Pop Radio", started.get(0).getTitle());
        assertTrue(started.get(0).getMediaHandle().startsWith(api.server().baseUrl() + "live_radio/stream?id=601"));
        assertEquals(PlayerMode.LIVE_STATION_RADIO, service.getPlayMode());
        LiveStationDetails now = service.getLiveStationDetails();
        assertEquals(601L, now.getContentId());
        assertTrue(now.getTrackName(), Arrays.asList("First Light", "Open Road", "Rooftop").contains(now.getTrackName()));
    }

    private String browserRoot;
    /** The items of the listing browse got last, as the car holds them to play one. */
    private List<MediaBrowserCompat.MediaItem> browsedItems;
    private int seekedTo;
    private final List<Long> startedTracks = new ArrayList<>();

    /** The ids of the tracks the player started, as the screens hear of them; each start is also told to then. */
    private List<Long> started(java.util.function.Consumer<Track> then) {
        service.addPlayerStateListener(new PlayerService.PlayerListener() {
            @Override
            public void onStartPlayingTrack(Track track) {
                startedTracks.add(track.getId());
                new android.os.Handler(Looper.getMainLooper()).post(() -> then.accept(track));
            }
        });
        return startedTracks;
    }

    private List<Long> started() {
        return startedTracks;
    }

    /** Signs up on the login screen with the code the server e-mails; the car's root needs the user's id. */
    private void signUp(String email) {
        LoginActivity signup = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signup.findViewById(R.id.txt_sign_up1).performClick();
        LocalApi.waitFor(() -> signup.findViewById(R.id.login_ixtania_signup_button_login) != null);
        LinearLayout fields = signup.findViewById(R.id.login_ixtania_signup_fields_container);
        ((EditText) fields.getChildAt(0)).setText(email);
        ((EditText) fields.getChildAt(1)).setText("secret");
        signup.findViewById(R.id.login_ixtania_signup_button_login).performClick();
        LocalApi.waitFor(() -> ShadowDialog.getLatestDialog() != null && api.server().state().pin(email) != null);
        Dialog verification = ShadowDialog.getLatestDialog();
        ((EditText) verification.findViewById(R.id.otp_view)).setText(api.server().state().pin(email));
        verification.findViewById(R.id.button_register).performClick();
        LocalApi.waitFor(signup::isFinishing);
    }

    /** Starts the app as the user does, so its settings come from the server; gives the launcher. */
    private OnApplicationStartsActivity startApp() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return launcher;
    }

    /** Connects a car's media browser to the player service and lists the children of each id. */
    private Map<String, List<String>> browse(String... parentIds) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        Map<String, List<String>> tree = new HashMap<>();
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(context, new ComponentName(context, PlayerService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        browserRoot = browser[0].getRoot();
                        for (String parentId : parentIds) {
                            browser[0].subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
                                @Override
                                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                                    browsedItems = items;
                                    List<String> titles = new ArrayList<>();
                                    for (MediaBrowserCompat.MediaItem item : items) {
                                        titles.add(String.valueOf(item.getDescription().getTitle()));
                                    }
                                    tree.put(parentId, titles);
                                }
                            });
                        }
                    }
                }, null);
        browser[0].connect();
        playUntil(() -> tree.size() == parentIds.length);
        return tree;
    }

    /** Connects a car's media browser to the player service and searches it, as the car's search box does. */
    private List<MediaBrowserCompat.MediaItem> carSearch(String query) {
        Context context = RuntimeEnvironment.getApplication();
        List<List<MediaBrowserCompat.MediaItem>> found = new ArrayList<>();
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(context, new ComponentName(context, PlayerService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        browser[0].search(query, null, new MediaBrowserCompat.SearchCallback() {
                            @Override
                            public void onSearchResult(String query, Bundle extras, List<MediaBrowserCompat.MediaItem> items) {
                                found.add(items);
                            }
                        });
                    }
                }, null);
        browser[0].connect();
        playUntil(() -> !found.isEmpty());
        return found.get(0);
    }

    /** The media session's callback: what the system calls for the car, the notification and voice. */
    private MusicService.SessionCallback session() {
        return (MusicService.SessionCallback) field(MusicService.class, "sessionCallback", service);
    }

    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A track as the screens hand it to the player: id, title and source from a listing, no stream yet. */
    private static Track track(long id, String title) {
        Track track = new Track(id);
        track.setTitle(title);
        track.setSourceName("home");
        return track;
    }

    private static List<Long> ids(List<Track> tracks) {
        List<Long> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.getId());
        }
        return ids;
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
    private void playNow(int start, Track... tracks) {
        List<Track> queue = Arrays.asList(tracks);
        service.setQueueFromTracks(queue, start, new QueueCallback() {
            @Override
            public void onCleared() {
            }

            @Override
            public void onUpdated() {
                service.startPlayback(queue, start, PlayerMode.MUSIC);
            }
        });
        reportQueueChanged(service, queue.stream().mapToLong(Track::getId).toArray());
    }

    /**
     * Robolectric has no system media session service, so a session's queue never reaches its
     * controllers; this tells the service's own browser controller, as the system would, once the
     * service waits for it (its tracks may still be on their way from the server; at most 10 s).
     */
    public static void reportQueueChanged(PlayerService service, long... ids) {
        try {
            Field pending = MusicService.class.getDeclaredField("pendingCallback");
            pending.setAccessible(true);
            for (long end = System.currentTimeMillis() + 10_000; pending.get(service) == null
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            Field connection = MusicService.class.getDeclaredField("browserConnection");
            connection.setAccessible(true);
            Field controller = MediaBrowserHelper.class.getDeclaredField("mediaController");
            controller.setAccessible(true);
            MediaController framework = (MediaController) ((MediaControllerCompat)
                    controller.get(connection.get(service))).getMediaController();
            List<MediaSession.QueueItem> queue = new ArrayList<>();
            for (long id : ids) {
                queue.add(new MediaSession.QueueItem(new MediaDescription.Builder()
                        .setMediaId(String.valueOf(id)).build(), id));
            }
            for (MediaController.Callback callback : shadowOf(framework).getCallbacks()) {
                callback.onQueueChanged(queue);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
