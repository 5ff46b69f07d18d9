package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The app's own links (ixtania://…), from another app or from a home banner, open what they name. */
@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {

    /**
     * The rule runs the local server the app talks to; waitFor and the recorded server state used
     * below come from it.
     */
    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void anAlbumLinkStartsTheAppAndOpensTheAlbum() {
        // Clearing these statics makes the receiver see no home screen up, so it starts the
        // launcher instead of forwarding to home; a value left by another test in the same run
        // would change that path.
        HomeActivity.instance = null;
        HomeActivity.exitingApp = false;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixtania://www.ixtania.com/album/morning-lines/201"));

        // The system hands the link to the app; with no home screen up yet, the app starts.
        BrowserIntentReceiverActivity receiver = Robolectric.buildActivity(BrowserIntentReceiverActivity.class,
                link.setComponent(receiverOf(link))).setup().get();
        // The launcher is built from the intent the receiver started, as the system would start
        // it.
        OnApplicationStartsActivity launcher = Robolectric.buildActivity(OnApplicationStartsActivity.class,
                shadowOf(receiver).getNextStartedActivity()).setup().get();
        // The launcher starts home only after its server calls finish, so the test polls until a
        // started activity appears.
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();

        // Once up, home takes the waiting link.
        opens(home, HomeScreen.started(home.get(), BrowserIntentReceiverActivity.class));
    }

    @Test
    public void theHomeBannerOpensTheAlbumItLinksTo() {
        ActivityController<HomeActivity> home = SearchScreens.startHome();
        HomeScreen.await(() -> home.get().findViewById(R.id.iv_promo) != null);

        Tap.on(home.get().findViewById(R.id.iv_promo));

        Intent link = shadowOf(home.get()).getNextStartedActivity();
        // A banner tap may start other activities first, so intents are drained until the first
        // ACTION_VIEW one, which is the banner's link.
        while (!Intent.ACTION_VIEW.equals(link.getAction())) {
            link = shadowOf(home.get()).getNextStartedActivity();
        }
        opens(home, link.setComponent(receiverOf(link)));
    }

    /** A podcasts bucket's link, /all/podcasts/<title>/<id>, hands home that bucket to open. */
    @Test
    public void aPodcastsBucketLinkNamesItsBucket() {
        // Home is running here, so the receiver forwards the bucket to it instead of starting the
        // launcher.
        SearchScreens.startHome();
        // The %20 in the title segment is decoded, so the forwarded bucket_title is "Top Shows"
        // and the last segment, 77, becomes bucket_id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixtania://www.ixtania.com/all/podcasts/Top%20Shows/77"));
        BrowserIntentReceiverActivity receiver = Robolectric.buildActivity(BrowserIntentReceiverActivity.class,
                link.setComponent(receiverOf(link))).setup().get();

        Intent routed = shadowOf(receiver).getNextStartedActivity();
        assertEquals("88", routed.getStringExtra("code"));
        assertEquals("Top Shows", routed.getStringExtra("bucket_title"));
        assertEquals("77", routed.getStringExtra("bucket_id"));
    }

    /** The app's screen the system hands the link to (the manifest's filter). */
    private static ComponentName receiverOf(Intent link) {
        // Resolving the bare link against the package manager checks the manifest filter itself;
        // the explicit component built from the match lets buildActivity start exactly that
        // screen.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(BrowserIntentReceiverActivity.class.getName(), info.activityInfo.name);
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The receiver hands the link to the running home screen, which opens the album "Morning Lines" (its songs). */
    private static void opens(ActivityController<HomeActivity> home, Intent link) {
        BrowserIntentReceiverActivity receiver = Robolectric.buildActivity(BrowserIntentReceiverActivity.class, link)
                .setup().get();
        // Pause, newIntent and resume repeat what a running activity goes through when a new
        // intent is delivered to it.
        home.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        // Its songs, from the server, as the user scrolls its page.
        Set<String> seen = new HashSet<>();
        // seen grows across polls because a list shows only some rows at a time, and each poll
        // scrolls further to reveal more titles.
        HomeScreen.await(() -> {
            View page = SearchScreens.page(home.get(), "MediaDetailsActivity");
            // Until the details page fragment exists, the progress bar is read instead, so the
            // poll keeps going without a null page.
            seen.addAll(HomeScreen.shown(page == null ? home.get().findViewById(R.id.progressbar) : scrolled(page)));
            return seen.containsAll(List.of("First Light", "Open Road", "Slow River"));
        });
    }

    /**
     * Walks the view tree depth-first, scrolling each RecyclerView down 100 pixels, and returns
     * the root unchanged so its shown titles can be read.
     */
    private static View scrolled(View view) {
        if (view instanceof RecyclerView) {
            view.scrollBy(0, 100);
        }
        // The instanceof check runs on every pass, so a view that is not a ViewGroup skips the
        // loop entirely.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scrolled(((ViewGroup) view).getChildAt(i));
        }
        return view;
    }
}
