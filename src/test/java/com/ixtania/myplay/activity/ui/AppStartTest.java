/*
 * Covers app start through OnApplicationStartsActivity. The launcher shows a loading status, takes
 * its settings from the local server, stores the home listing URL and starts HomeActivity. A home
 * started with finish_app closes at once. Plays stored by an earlier run are sent to the server as
 * soon as the launcher starts. With no active network the app turns offline, and content details
 * are refused with a no-connectivity dialog for a free user and for an ended subscription.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void launcherLoadsTheSettingsFromTheServerThenOpensHome() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();

        TextView status = launcher.findViewById(R.id.start_status);
        // The text is read right after setup, before the server has answered, so it must still
        // show the loading string.
        assertEquals(launcher.getString(R.string.loading), status.getText().toString());

        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        String homeUrl = AppPreferences.getInstance(launcher).getHomeListingUrl();
        // A home URL starting with the local server's base URL shows the setting came from the
        // server's answer; the URL is the assertion message on failure.
        assertTrue(homeUrl, homeUrl.startsWith(api.server().baseUrl()));
    }

    /** A home screen started to end the app (finish_app) closes at once. */
    @Test
    public void aHomeStartedToEndTheAppCloses() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        // finish_app is added to the very intent the launcher produced, so only that extra differs
        // from a normal start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity().putExtra("finish_app", true)).setup().get();
        assertTrue(home.isFinishing());
    }

    /** Plays kept from an earlier run are all reported at the next start, one after the other. */
    @Test
    public void playsKeptFromAnEarlierRunAreAllReportedAtTheStart() {
        List<ContentPingIxtania> kept = new ArrayList<>();
        for (String song : new String[]{"101", "104"}) {
            ContentPingIxtania play = new ContentPingIxtania();
            play.setContentId(song);
            play.setContentType("music");
            play.setStreamType("stream");
            play.setSecondsListened(30);
            kept.add(play);
        }
        // Storing the plays before the launcher exists stands in for plays kept by an earlier run.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).storeEvents(kept, false);

        Robolectric.buildActivity(OnApplicationStartsActivity.class).setup();

        // Reports arrive asynchronously, so the test waits for two, then sorts them so the
        // comparison does not depend on which arrived first.
        LocalApi.waitFor(() -> api.server().state().pings().size() >= 2);
        assertEquals(List.of("101 play 30", "104 play 30"),
                api.server().state().pings().stream().sorted().collect(Collectors.toList()));
    }

    /**
     * Started with no network, the app goes offline, where content opens only within a
     * subscription: a free user's and an ended subscription's are refused.
     */
    @Test
    public void offlineContentIsRefusedOutsideASubscription() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connectivity from its first check.
        shadowOf(network).setActiveNetworkInfo(null);
        HomeActivity home = HomeScreen.open(null);
        AppPreferences preferences = AppPreferences.getInstance(home);
        // Offline mode is set after home opens, so the test waits for the flag before asking for
        // content.
        HomeScreen.await(preferences::isOfflineMode);
        MediaItem song = new MediaItem(101, "First Light", "Morning Lines", "Asha Rao", null, null, "track", 0, 201L, "offlinesong");
        song.setMediaContentType(MediaContentType.MUSIC);

        assertRefused(home, song);
        // Marking the user subscribed with an ended subscription must still be refused, the second
        // case the test's comment names.
        preferences.setSubscribed(true);
        preferences.setSubscriptionEndDate("2020-01-31 00:00:00");
        assertRefused(home, song);
    }

    private static void assertRefused(HomeActivity home, MediaItem song) {
        // Asking for the song's details is what is refused: the latest dialog must carry the
        // no-connectivity message and no fragment tagged MediaDetailsActivity may be added.
        home.onMediaItemOptionShowDetailsSelected(song, 0);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.application_error_no_connectivity), shadowOf(refusal).getMessage().toString());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("MediaDetailsActivity"));
        // Dismissing closes this refusal before the next attempt shows its own.
        refusal.dismiss();
    }
}
