package com.ixtania.myplay.activity.data.audiocaching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackHelper;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlaybackTest;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.QueueCallback;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;
import com.ixtania.myplay.activity.ui.fragments.OfflineSongsFragment;
import com.ixtania.myplay.xender_encryption.FileDownloadService;
import com.ixtania.myplay.xender_encryption.FileEncryptor;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Saving a song offline from the home screen's save-offline option: the downloader service gets
 * its stream from the API server replacement and hands it to FileDownloadService, which keeps it
 * encrypted; it is marked cached, and the Downloads screen's songs tab lists it.
 */
@RunWith(RobolectricTestRunner.class)
// The home screen shares its height among its panes: a tall screen leaves the Downloads list room.
@Config(qualifiers = "h2000dp")
public class SaveOfflineTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /** The tests save as a subscriber, whom the free limit does not stop. */
    @Before
    public void subscriber() throws ReflectiveOperationException {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setSubscribed(true);
    }

    @Test
    public void aSavedSongIsStoredEncryptedMarkedCachedAndListedInTheDownloadsSongsTab() throws Exception {
        HomeActivity home = startApp();
        home.onMediaItemOptionSaveOfflineSelected(song(101, "First Light"), 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "101") == CacheState.CACHED);

        // Stored by the first commit's downloader (FileDownloadService, then FileEncryptTask), under its name.
        File stored = new File(AudioCacheManager.getCachedTrackPath(home, "101"));
        assertEquals(new File(AudioCacheUtils.getCacheDirectory(), "audio_101_hun.hgm"), stored);
        byte[] served = fetch(api.server().baseUrl() + "audio?section=songs&id=101");
        assertFalse(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").contains("RIFF"));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        new FileEncryptor(home).decrypt(stored.getPath(), plain);
        assertArrayEquals(served, plain.toByteArray());

        home.showOfflineFragment();
        LocalApi.waitFor(() -> songsTab(home).contains("First Light"));
        // Saved with the screen open (in no saved playlist), the songs tab reloads to list it.
        home.onMediaItemOptionSaveOfflineSelected(song(102, "Open Road"), 0);
        runDownloader();
        LocalApi.waitFor(() -> songsTab(home).contains("Open Road"));
    }

    @Test
    public void aSongTheServerHasNoStreamForIsLeftNotCachedWithNoFile() throws Exception {
        HomeActivity home = startApp();
        home.onMediaItemOptionSaveOfflineSelected(song(999, "Lost Song"), 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "999") == CacheState.NOT_CACHED
                && !DownloaderService.isWorking());

        assertNull(AudioCacheManager.getCachedTrackPath(home, "999"));
        assertEquals(0, new File(AudioCacheUtils.getCacheDirectory()).list().length);
        assertTrue(AudioCacheManager.getCachedTracks(home).isEmpty());
    }

    @Test
    public void theCachedCopyPlaysWithTheServerGone() throws Exception {
        HomeActivity home = startApp();
        home.onMediaItemOptionSaveOfflineSelected(song(101, "First Light"), 0);
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "101") == CacheState.CACHED);
        api.server().stop();

        // Bound services are real here, as in PlaybackTest: the service connects a browser to itself.
        System.setProperty("robolectric.bindRealServices", "true");
        PlaybackHelper.PlaybackHandle binding = PlaybackHelper.bindToService(home, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        try {
            LocalApi.waitFor(() -> MusicService.playerService != null);
            PlayerService service = MusicService.playerService;
            // A tone ends in a moment here: its start is recorded as it happens (as PlaybackTest does).
            List<Long> started = new ArrayList<>();
            service.addPlayerStateListener(new PlayerService.PlayerListener() {
                @Override
                public void onStartPlayingTrack(Track track) {
                    started.add(track.getId());
                }
            });
            playNow(service, new Track(101));
            playUntil(() -> !started.isEmpty());
            assertEquals(101, service.getCurrentTrack().getId());
        } finally {
            PlaybackHelper.unbindFromService(binding);
            shadowOf(Looper.getMainLooper()).idle();
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    /** A song's download (as from the full player) goes on only when the pay page's answer allows it. */
    @Test
    public void aDownloadGoesOnOnlyWhenThePayPageAllowsIt() {
        HomeActivity home = startApp();
        AppPreferences prefs = AppPreferences.getInstance(home);
        prefs.setLoggedIn(true);
        prefs.setSubscribed(false);
        assertEquals(Activity.RESULT_CANCELED, download(song(101, "First Light")));
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getTrackCacheState(home, "101"));

        prefs.setSubscribed(true);
        assertEquals(Activity.RESULT_OK, download(song(101, "First Light")));
        runDownloader();
        LocalApi.waitFor(() -> AudioCacheManager.getTrackCacheState(home, "101") == CacheState.CACHED);
        prefs.setLoggedIn(false);
    }

    /** Opens the download screen for the item and answers it with the pay page's answer, which it returns. */
    private static int download(MediaItem item) {
        DownloadConnectingActivity connecting = Robolectric.buildActivity(DownloadConnectingActivity.class,
                new Intent().putExtra("extra_media_item", item)).setup().get();
        ShadowActivity.IntentForResult pay = shadowOf(connecting).getNextStartedActivityForResult();
        IxtaniaPayActivity payPage = Robolectric.buildActivity(IxtaniaPayActivity.class, pay.intent).setup().get();
        int answer = shadowOf(payPage).getResultCode();
        shadowOf(connecting).receiveResult(pay.intent, answer, null);
        assertTrue(connecting.isFinishing());
        return answer;
    }

    private HomeActivity startApp() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** A song of the catalogue as the home listing hands it to the save-offline option. */
    private static MediaItem song(long id, String title) {
        MediaItem item = new MediaItem(id, title, "Morning Lines", "Asha Rao", null, null, "track", 0, 201L, "home");
        item.setMediaContentType(MediaContentType.MUSIC);
        return item;
    }

    /**
     * Robolectric records started services without running them: run the downloader, and the
     * FileDownloadService it hands each track to, as the system would, until the downloader is done.
     */
    public static void runDownloader() {
        boolean[] downloader = new boolean[1];
        LocalApi.waitFor(() -> {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String service = started.getComponent().getClassName();
                if (!downloader[0] && service.equals(DownloaderService.class.getName())) {
                    Robolectric.buildService(DownloaderService.class, started).create().startCommand(0, 1);
                    downloader[0] = true;
                } else if (service.equals(FileDownloadService.class.getName())) {
                    Robolectric.buildService(FileDownloadService.class, started).create().startCommand(0, 1);
                }
            }
            return downloader[0] && !DownloaderService.isWorking();
        });
    }

    /** Lets the player run with the main looper's clock following real time, for at most thirty seconds. */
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
     * The queue the player bar plays (as in PlaybackTest): Robolectric has no system media session
     * service, so the session's queue change is told to the service's own browser controller.
     */
    private static void playNow(PlayerService service, Track track) throws ReflectiveOperationException {
        List<Track> queue = Collections.singletonList(track);
        service.setQueueFromTracks(queue, 0, new QueueCallback() {
            @Override
            public void onCleared() {
            }

            @Override
            public void onUpdated() {
                service.startPlayback(queue, 0, PlayerMode.MUSIC);
            }
        });
        PlaybackTest.reportQueueChanged(service, track.getId());
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }


    /** The texts the Downloads screen's songs tab shows (the home feed underneath lists the same songs). */
    private static List<String> songsTab(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Fragment screen = home.getSupportFragmentManager().findFragmentByTag("Offline");
        if (screen != null) {
            for (Fragment tab : screen.getChildFragmentManager().getFragments()) {
                if (tab instanceof OfflineSongsFragment && tab.getView() != null) {
                    return texts(tab.getView());
                }
            }
        }
        return new ArrayList<>();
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
