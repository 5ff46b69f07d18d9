package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A song's play is reported when it ends: the play ping to the API server replacement and the
 * end-of-play event to the analytics SDK, each with the song's id and the seconds played.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayReportTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<HomeActivity> homeController;

    @Before
    public void startHome() {
        System.setProperty("robolectric.bindRealServices", "true");
        homeController = MediaDetailsFragmentTest.startHome();
    }

    @After
    public void closeHome() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        homeController.pause().stop().destroy();
        MusicService.playerService = null;
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void eachSongPlayedThroughIsReportedWithItsIdAndSecondsPlayed() {
        // Weekend Mix's songs, three seconds each, play through one after the other.
        PlayerScreensTest.playWeekendMix(homeController.get());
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
