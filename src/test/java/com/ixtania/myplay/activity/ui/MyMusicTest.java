package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The My Music tab: the artists the server lists, and a follow that reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MyMusicTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /** Starts the app, opens the home screen as the launcher does, then signs in (as LoginActivity does). */
    static HomeActivity openHome() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        AppPreferences.getInstance(home).setLoggedIn(true);
        return home;
    }

    @After
    public void signOut() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoggedIn(false);
        prefs.setArtistFollowResponse("");
    }

    @Test
    public void myMusicListsTheServersArtistsAndATapFollowsOne() {
        HomeActivity home = openHome();
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        // The My Music page's own row (the home feed under it lists the artist too).
        LocalApi.waitFor(() -> SearchScreens.page(home, "tab_download") != null
                && textView(SearchScreens.page(home, "tab_download"), "Asha Rao") != null);

        View row = (View) textView(SearchScreens.page(home, "tab_download"), "Asha Rao").getParent();
        row.findViewById(R.id.iv_follow_state).performClick();

        LocalApi.waitFor(() -> api.server().state().followedArtists().contains(501L));
        LocalApi.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You now follow Asha Rao", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A guest's My Music lists no artists. Signed in on another screen and back, the artists row
     * shows the server's artists and its More opens the whole list.
     */
    @Test
    public void afterSigningInTheArtistsRowsMoreOpensTheArtistsList() {
        ActivityController<HomeActivity> screen = SearchScreens.startHome();
        HomeActivity home = screen.get();
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        // The page lays out its rows and has read the saved songs (its progress is gone).
        LocalApi.waitFor(() -> SearchScreens.page(home, "tab_download") != null
                && textView(SearchScreens.page(home, "tab_download"), "Artists") != null
                && SearchScreens.page(home, "tab_download").findViewById(R.id.rl_progress).getVisibility() == View.GONE);

        // The user signs in on the login screen and comes back.
        screen.pause().stop();
        AppPreferences.getInstance(home).setLoggedIn(true);
        screen.restart().resume();
        LocalApi.waitFor(() -> textView(SearchScreens.page(home, "tab_download"), "Asha Rao") != null);

        Tap.on(SearchScreens.row(SearchScreens.page(home, "tab_download"), "Asha Rao").findViewById(R.id.text_more));
        LocalApi.waitFor(() -> SearchScreens.page(home, "ArtistListFragment") != null
                && textView(SearchScreens.page(home, "ArtistListFragment"), "Asha Rao") != null);
    }

    /** The shown text view with this text, after the frames pass; null if none. */
    static TextView textView(HomeActivity home, String text) {
        return textView(home.getWindow().getDecorView(), text);
    }

    static TextView textView(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (View view : views(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        return null;
    }

    private static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return all;
        }
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }
}
