package com.ixtania.myplay.activity;

import android.os.Looper;

import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.data.audiocaching.CacheDatabase;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.ui.media.MediaBrowserHelper;
import com.ixtania.myplay.apiserver.ApiServer;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API server replacement on the port the app's settings name, for one test, and lets
 * the test wait for the app's background requests to come back on the main thread.
 */
public class LocalApi extends ExternalResource {

    private ApiServer server;

    @Override
    protected void before() throws Throwable {
        // Each test is a fresh start of the app: no settings or data manager from an earlier test.
        for (Class<?> singleton : new Class<?>[]{AppPreferences.class, DataManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field cache = CacheDatabase.class.getDeclaredField("instance");
        cache.setAccessible(true);
        if (cache.get(null) != null) {
            ((CacheDatabase) cache.get(null)).close();
            cache.set(null, null);
        }
        // Nor the background work of an earlier test: a player service's progress loop runs on the
        // shared pool until the service stops, and eight of them left the pool no thread.
        Field pool = BackgroundExecutor.class.getDeclaredField("executor");
        pool.setAccessible(true);
        if (pool.get(null) != null) {
            ((ExecutorService) pool.get(null)).shutdownNow();
            pool.set(null, null);
        }
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @Override
    protected void after() {
        // A song the test left playing stops, so its player sends no late state into the next test;
        // the service's static outlives this test's application.
        if (MusicService.playerService != null) {
            MusicService.playerService.stopCurrentTrack();
        }
        server.stop();
        // The media router outlives the test in a static, the system's router it wraps does not.
        androidx.mediarouter.media.MediaRouter.resetGlobalRouter();
        // A player service a test started keeps itself bound through its own browser: let it go.
        if (MusicService.playerService != null) {
            try {
                Field connection = MusicService.class.getDeclaredField("browserConnection");
                connection.setAccessible(true);
                MediaBrowserHelper browser = (MediaBrowserHelper) connection.get(MusicService.playerService);
                if (browser != null) {
                    browser.disconnect();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            MusicService.playerService = null;
        }
    }

    public ApiServer server() {
        return server;
    }

    /** From now on in this test, the server serves this catalogue file instead of its own. */
    public void serve(String catalogue) throws java.io.IOException {
        server.stop();
        System.setProperty("apiserver.catalogue", catalogue);
        try {
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
        } finally {
            System.clearProperty("apiserver.catalogue");
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
