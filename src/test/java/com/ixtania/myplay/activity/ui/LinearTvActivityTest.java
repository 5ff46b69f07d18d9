/*
 * Opens live TV the way a code 76 alert does: the extras go onto the launcher's home intent, the
 * home screen is run until it starts LinearTvActivity, and the real player service is bound before
 * that screen is built. The screen's private player is then read through reflection, so its state
 * and stream URI can be checked. Teardown destroys the screen, unbinds the service and runs the
 * main looper, so the next test starts with no live screen or bound service.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackHelper;
import com.ixtania.myplay.activity.util.ExoTvVideoPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Live TV as a live TV alert (code 76) opens it from the home screen: the channels come from the
 * API server replacement's music TV bucket and the first one's stream plays; a tap on another
 * channel in the list plays that one, with its programme text.
 */
@RunWith(RobolectricTestRunner.class)
public class LinearTvActivityTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<LinearTvActivity> screen;

    /**
     * Null unless bindPlayer ran, which lets the teardown skip the unbind.
     */
    private PlaybackHelper.PlaybackHandle binding;

    /**
     * Closes the screen, which hands the player type back to music, and unbinds the player service.
     */
    @After
    public void closeScreen() {
        // The screen is still null when the test fails before building it.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (binding != null) {
            PlaybackHelper.unbindFromService(binding);
        }
        // Runs the callbacks that the destroy and unbind posted, so they don't spill into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the property that bindPlayer set, since system properties outlive the test within
        // the same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Binds the player service as the player bar does; the screen's player reports to it. */
    private void bindPlayer() {
        // Set before the bind call that it is meant to affect.
        System.setProperty("robolectric.bindRealServices", "true");
        // Both callbacks are left empty. Readiness is read from MusicService.playerService
        // instead.
        binding = PlaybackHelper.bindToService(RuntimeEnvironment.getApplication(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        LocalApi.waitFor(() -> MusicService.playerService != null);
    }

    /**
     * A tall screen lays out the whole channel list, so the second channel's row exists and can be
     * found by its text.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void liveTvAlertPlaysTheFirstChannelAndTheListsChannelOnTap() throws Exception {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Adds the same from_alert and code extras that a notification would bring to the home
        // screen.
        Intent alert = shadowOf(launcher).getNextStartedActivity().putExtra("from_alert", true).putExtra("code", "76");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, alert).setup().get();

        // The alert is handled on delayed posts, so the clock moves on while waiting.
        Intent[] started = new Intent[1];
        // Each pass moves the clock on by 100 ms and takes the next started activity. Any other
        // screen started on the way is consumed and skipped.
        LocalApi.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started[0] = shadowOf(home).getNextStartedActivity();
            return started[0] != null && started[0].getComponent().getClassName().equals(LinearTvActivity.class.getName());
        });
        // Bound before the screen is built, so its player has the service to report to.
        bindPlayer();
        screen = Robolectric.buildActivity(LinearTvActivity.class, started[0]).setup();
        LinearTvActivity tv = screen.get();

        TextView title = tv.findViewById(R.id.tvTvName);
        // The title stays empty until the channels arrive from the server.
        LocalApi.waitFor(() -> title.getText().length() > 0);
        assertEquals("First Light (Video)", title.getText().toString());
        // Reads the private playerController field by name, so renaming that field breaks this
        // test.
        Field controller = LinearTvActivity.class.getDeclaredField("playerController");
        controller.setAccessible(true);
        ExoTvVideoPlayer player = (ExoTvVideoPlayer) controller.get(tv);
        LocalApi.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Polls for STATE_READY or later. This also accepts STATE_ENDED, but not IDLE or
            // BUFFERING.
            return player.player != null && player.player.getPlaybackState() >= Player.STATE_READY;
        });
        assertEquals(null, player.player.getPlayerError());
        // The first channel's stream is id 401 in the videos section, served from the local
        // server's base URL.
        assertEquals(api.server().baseUrl() + "audio?section=videos&id=401",
                player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        TextView programme = tv.findViewById(R.id.tvTvDesc);
        assertEquals("Sunrise set from the rooftop", programme.getText().toString());

        View list = tv.findViewById(R.id.recyclerViewLinearTv);
        HomeScreen.waitShown(() -> list, "Neon Rain (Video)");
        SearchScreens.row(list, "Neon Rain (Video)").performClick();
        // The title and programme text change as soon as the row is clicked, while the stream
        // switch happens later. Hence the poll below for id 402.
        assertEquals("Neon Rain (Video)", title.getText().toString());
        assertEquals("Night drive through the city", programme.getText().toString());
        LocalApi.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player.player != null && player.player.getCurrentMediaItem().playbackProperties.uri.toString()
                    .equals(api.server().baseUrl() + "audio?section=videos&id=402");
        });
    }
}
