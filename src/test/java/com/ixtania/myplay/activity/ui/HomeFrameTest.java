package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Home's frame: its bottom tabs and the side menu the profile tab opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeFrameTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void everyTabCanBeTappedInAnyOrderAndMusicShowsTheFeedAgain() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");

        for (int tab : new int[]{R.id.home_bottom_tab_video, R.id.home_bottom_tab_music, R.id.home_bottom_tab_radio,
                R.id.home_bottom_tab_search, R.id.home_bottom_tab_music, R.id.home_bottom_tab_download,
                R.id.home_bottom_tab_radio, R.id.home_bottom_tab_video, R.id.home_bottom_tab_music}) {
            Tap.on(home.findViewById(tab));
            // Past the music page's own delayed layout step (500 ms), which ran on a closed page.
            long until = System.currentTimeMillis() + 700;
            HomeScreen.await(() -> System.currentTimeMillis() > until);
        }

        HomeScreen.waitShown(home, "First Light");
    }

    @Test
    public void theProfileTabOpensTheSideMenuWithTheServersEntries() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");

        Tap.on(home.findViewById(R.id.home_bottom_tab_profile));

        awaitDrawn(home, () -> home.drawerLayout.isDrawerOpen(Gravity.END));
        View menu = home.findViewById(R.id.left_menu_container);
        List<String> entries = HomeScreen.shown(menu);
        assertTrue(entries.toString(), entries.containsAll(List.of("Coins: 0", "About MyPlay")));
        // Back closes the menu and leaves home as it was.
        home.onBackPressed();
        awaitDrawn(home, () -> !home.drawerLayout.isDrawerVisible(Gravity.END));
        assertTrue(!home.isFinishing());
    }

    /** Waits while the window's frames are drawn (the drawer slides as they are). */
    private static void awaitDrawn(HomeActivity home, BooleanSupplier condition) {
        HomeScreen.await(() -> {
            View window = home.getWindow().getDecorView();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            return condition.getAsBoolean();
        });
    }
}
