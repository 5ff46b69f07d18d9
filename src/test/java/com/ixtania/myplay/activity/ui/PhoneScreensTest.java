/*
 * Walks a new user's path from the home screen on a 360 by 740 dp phone. It opens each bottom tab,
 * the profile drawer, an artist page, a playlist page, a song's options dialog, the mini player
 * and the full player in turn, and runs assertUsable over each one once it shows. assertUsable
 * walks the view tree with check, which flags a clickable view or a non-empty text that has 0 px,
 * lies outside the window (unless a scrolling container holds it), or whose tap at its visible
 * centre goes to an unrelated clickable view found by taker. Each screen is left with Back, and
 * the test waits for the fragment back stack to empty, so the next tap starts from home. The
 * LocalApi rule serves the data.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A new user's way in by touch on a phone of 360 by 740 dp, from the start: each screen's controls
 * and texts have a size, lie on the screen (or in a list that scrolls to them) and take a finger's
 * tap where they show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneScreensTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /** The player's service runs, as on a phone. */
    @Before
    public void bindServices() {
        // Robolectric reads this property when the activity binds the player's service.
        // unbindServices clears it after each test so it does not carry into other test classes in
        // the same process.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void unbindServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void everyScreenWithinThreeTouchesOfTheStartCanBeUsed() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");
        // The later play step needs the player bar to be connected to the service, so the test
        // waits for that here first.
        HomeScreen.await(() -> home.getPlayerBar().isServiceConnected());
        View bar = home.findViewById(R.id.home_bottom_tab_bar);
        assertUsable("tabs", bar);
        assertUsable("home", home.findViewById(R.id.home_browse_by_fragmant_container));

        // Each row holds the tab's view id, the tag SearchScreens.page finds the opened page by,
        // and a text that shows only once that page has loaded its data.
        Object[][] tabs = {{R.id.home_bottom_tab_search, "MainSearchActivity", "First Light"},
                {R.id.home_bottom_tab_radio, "tab_radio", "Asha Rao"},
                {R.id.home_bottom_tab_video, "tab_video", "First Light (Video)"},
                {R.id.home_bottom_tab_download, "tab_download", "My playlists"}};
        for (Object[] tab : tabs) {
            Tap.on(home.findViewById((Integer) tab[0]));
            // A supplier is passed, not a view, because the page is looked up afresh on each poll
            // and may not exist yet right after the tap.
            HomeScreen.waitShown(() -> SearchScreens.page(home, (String) tab[1]), (String) tab[2]);
            assertUsable((String) tab[1], SearchScreens.page(home, (String) tab[1]));
            assertUsable("tabs", bar);
            home.onBackPressed();
            // Waiting for an empty back stack means the tab's page has been popped, so the next
            // tab does not open on top of it.
            HomeScreen.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
        }

        // The profile tab slides the menu in (a drawer moves on as the screen draws its frames);
        // Back shuts it.
        View menu = home.findViewById(R.id.left_menu_container);
        DrawerLayout drawer = (DrawerLayout) menu.getParent();
        Tap.on(home.findViewById(R.id.home_bottom_tab_profile));
        HomeScreen.await(() -> {
            // computeScroll advances the drawer's slide by one step, as a drawn frame would.
            // Without it the poll would see the drawer stuck part way in.
            drawer.computeScroll();
            // Fully open: the menu's right edge is not past the drawer's width.
            return drawer.isDrawerVisible(menu) && menu.getLeft() + menu.getWidth() <= drawer.getWidth();
        });
        assertUsable("profile", menu);
        // A one-element array lets the anonymous listener write to it. It starts as SETTLING so
        // the close wait cannot pass on the initial value before the listener reports IDLE.
        int[] drawerState = {DrawerLayout.STATE_SETTLING};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        home.onBackPressed();
        HomeScreen.await(() -> {
            drawer.computeScroll();
            // Requiring IDLE as well means the close animation has finished, not just that the
            // menu has left the view.
            return !drawer.isDrawerVisible(menu) && drawerState[0] == DrawerLayout.STATE_IDLE;
        });

        // An artist's tile on the feed opens the artist's page.
        RecyclerView feed = home.findViewById(R.id.home_browse_by_fragmant_container).findViewById(R.id.recyclerView);
        tapTile(feed, "Asha Rao");
        HomeScreen.waitShown(() -> SearchScreens.page(home, "ArtistDetailFragment"), "First Light");
        assertUsable("artist", SearchScreens.page(home, "ArtistDetailFragment"));
        home.onBackPressed();
        HomeScreen.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);

        // A playlist's tile opens its page, whose play button plays it in the mini player, whose
        // handle opens the full player.
        tapTile(feed, "Weekend Mix");
        HomeScreen.waitShown(() -> SearchScreens.page(home, "MediaDetailsActivity"), "Open Road");
        assertUsable("playlist", SearchScreens.page(home, "MediaDetailsActivity"));
        // A song's More there opens its options.
        Tap.on(SearchScreens.row(SearchScreens.page(home, "MediaDetailsActivity"), "Open Road")
                .findViewById(R.id.player_queue_line_button_more));
        Dialog options = ShadowDialog.getLatestDialog();
        assertUsable("options", options.getWindow().getDecorView());
        options.dismiss();
        Tap.on(SearchScreens.page(home, "MediaDetailsActivity").findViewById(R.id.image_play));
        // The system's media session hands the queue to the service (Robolectric has none).
        PlaybackTest.reportQueueChanged(MusicService.playerService, 102, 104, 106);
        HomeScreen.await(() -> home.findViewById(R.id.mini_music_player).isShown());
        assertUsable("mini player", home.findViewById(R.id.mini_music_player));
        Tap.on(home.findViewById(R.id.main_player_bar_handle));
        // Both are needed because the fragment can exist before its view is created, and
        // assertUsable needs the view.
        HomeScreen.await(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && home.getPlayerBar().getFullPlayerFragment().getView() != null);
        assertUsable("full player", home.getPlayerBar().getFullPlayerFragment().getView());
    }

    /** Scrolls the feed down to the tile titled title and taps it. */
    private static void tapTile(RecyclerView feed, String title) {
        ArrayList<View> found = new ArrayList<>();
        // The found list is kept across polls. The feed scrolls 100 px only while nothing has
        // matched, so a tile 350 px below the fold is reached after a few polls, once its row is
        // bound.
        HomeScreen.await(() -> {
            // FIND_VIEWS_WITH_TEXT matches views whose text contains title, ignoring case;
            // found.get(0) takes the first match.
            feed.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (found.isEmpty()) {
                feed.scrollBy(0, 100);
            }
            return !found.isEmpty();
        });
        View tile = found.get(0);
        // The match is a text inside the card, so the loop climbs ancestors until one holds a
        // card_view in its subtree, and that card is tapped.
        while (tile.findViewById(R.id.card_view) == null) {
            tile = (View) tile.getParent();
        }
        Tap.on(tile.findViewById(R.id.card_view));
    }

    /** Fails on a shown control or text under scope that is 0 px, off the screen or under another control. */
    private static void assertUsable(String screen, View scope) {
        HomeScreen.shown(scope);
        List<String> faults = new ArrayList<>();
        // The root view is passed as the window so the cover check also sees views outside scope,
        // such as the tab bar overlaying it.
        check(scope, scope.getRootView(), faults);
        // On failure the message gives the screen name, then one described fault per line.
        assertTrue(screen + ":\n" + String.join("\n", faults), faults.isEmpty());
    }

    private static void check(View view, View window, List<String> faults) {
        // isShown is false for a view whose own visibility or any ancestor's is not VISIBLE, so a
        // hidden subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Only controls, meaning views with click listeners, get the cover check; non-empty texts
        // are checked only for size and position.
        boolean control = view.hasOnClickListeners();
        if (control || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            Rect seen = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add("0 px: " + describe(view));
            } else if (!view.getGlobalVisibleRect(seen)) {
                if (!inScrollingList(view)) {
                    faults.add("off the screen: " + describe(view));
                }
            } else if (control) {
                // The probe is the centre of the visible part, so a view half scrolled off is
                // tested where a finger can still reach it.
                View taker = taker(window, seen.centerX(), seen.centerY());
                // A taker that is the view itself, an ancestor or a descendant counts as the same
                // control. An example is a clickable row whose clickable child takes the tap.
                if (taker != null && taker != view && !within(taker, view) && !within(view, taker)) {
                    faults.add("covered by " + describe(taker) + ": " + describe(view));
                }
            }
        }
        // Recursion goes on after a fault, so one failure message lists every fault in the
        // subtree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                check(group.getChildAt(i), window, faults);
            }
        }
    }

    /** The view that takes a tap at x, y: the topmost clickable one there. */
    private static View taker(View view, int x, int y) {
        Rect seen = new Rect();
        // A view that is not VISIBLE, or whose visible rect misses the point, cannot take the tap,
        // and neither can its subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(seen) || !seen.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first because later children draw on top. If a
            // button and a clickable overlay share the spot, the overlay is returned.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taker = taker(group.getChildAt(i), x, y);
                if (taker != null) {
                    return taker;
                }
            }
        }
        // Null lets the caller's loop try the next sibling below, or fall back to a clickable
        // parent.
        return view.isClickable() ? view : null;
    }

    private static boolean inScrollingList(View view) {
        // The walk ends at the view root, whose parent is not a View.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof RecyclerView || parent instanceof AbsListView || parent instanceof ScrollView
                    || parent instanceof NestedScrollView || parent instanceof HorizontalScrollView
                    || parent instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    private static boolean within(View view, View ancestor) {
        // Only strict ancestors count; a view is not within itself.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String describe(View view) {
        // Views with an id of 0 or below, such as View.NO_ID, get no resource name, because
        // getResourceEntryName would throw on them.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        int[] at = new int[2];
        // Window coordinates make each fault read as a place on the phone's screen.
        view.getLocationInWindow(at);
        return view.getClass().getSimpleName() + " " + name + text + " at " + at[0] + "," + at[1]
                + " " + view.getWidth() + "x" + view.getHeight();
    }
}
