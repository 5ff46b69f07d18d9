/*
 * Checks under Robolectric that the home screen's music feed shows what the local API server
 * serves, on first launch and again after the served catalogue changes. The first test follows the
 * real start path: it sets up the launcher activity, takes the intent that activity starts next,
 * and builds HomeActivity from it. The second test edits a copy of the bundled catalogue, points
 * the LocalApi rule at the new file, then refreshes the feed fragment and detaches and re-attaches
 * it. Both tests read the screen through shown, which moves the main looper on a little and then
 * collects the text of every visible TextView under the window.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.apiserver.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * The rule provides the server the app talks to; the second test calls serve with a rewritten
     * catalogue file so that later requests get the change.
     */
    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void homeShowsTheMusicFeedFromTheServer() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        // peekNextStartedActivity only looks at the intent without taking it, so
        // getNextStartedActivity below can still hand that same intent to HomeActivity.
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        // Building home from the launcher's intent rather than a bare one gives it whatever extras
        // the start path put there.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();

        // The first bucket of the server's home listing and its first song.
        LocalApi.waitFor(() -> shown(home).contains("Songs"));
        // The list's toString is the failure message, so a failed check prints every text that was
        // on screen.
        assertTrue(shown(home).toString(), shown(home).contains("First Light"));
    }

    /**
     * A pull to refresh shows the server's feed as it is now; so does the feed's view when it goes
     * and comes back (the fragment manager detaches and attaches the same fragment).
     */
    @Test
    public void aRefreshAndANewViewOfTheFeedShowTheServersFeedAsItIsNow() throws Exception {
        HomeActivity home = SearchScreens.startHome().get();
        LocalApi.waitFor(() -> shown(home).contains("First Light"));

        // Only the first song is renamed, so the refreshed feed can be told apart from the one
        // already shown.
        JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        catalogue.getAsJsonArray("songs").get(0).getAsJsonObject().addProperty("content_title", "Daybreak");
        // The edited catalogue goes to a temporary file, removed when the JVM exits, because serve
        // takes a file path.
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        api.serve(file.getPath());
        // The music tab's fragment is looked up by its tag and onRefresh is called directly, as a
        // pull to refresh would call it.
        HomeContentFragment feed = (HomeContentFragment) home.getSupportFragmentManager().findFragmentByTag("tab_music");
        feed.onRefresh();
        LocalApi.waitFor(() -> shown(home).contains("Daybreak"));

        // commitNow runs each transaction at once, so the view is torn down and rebuilt before the
        // wait, and the rebuilt view must still show the renamed song.
        home.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();
        LocalApi.waitFor(() -> shown(home).contains("Daybreak"));
    }

    /** Lets the frames pass (the list lays out its rows on a frame), then reads the texts shown. */
    private static List<String> shown(HomeActivity home) {
        // idleFor advances the paused main looper by 20 ms and runs what became due, so a row
        // layout posted for a later frame has run before the texts are read; each poll inside
        // waitFor moves time on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return texts(home.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first, parent before children; a view that is not VISIBLE is skipped
     * along with its whole subtree, and a TextView with empty text adds nothing.
     */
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
