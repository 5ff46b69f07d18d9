/*
 * Checks where HomeActivity sends the user for each set of notification extras, and how its back
 * stack and bottom tabs recover after Back. Each test opens home through HomeScreen.open, with or
 * without extras, and then watches either the intents home started, the support fragment manager's
 * back-stack count, or the views of the fragments it holds. The test that signs the user in relies
 * on the @After method to sign the user out again.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.UserForYouFragment;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/** A notification's extras, handed on by AlertActivity, open what the home screen routes them to. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoutesTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void aPromoCodeNotificationOpensThePromoCodeScreenWithItsCoupon() {
        Bundle extras = new Bundle();
        extras.putBoolean("Promo_Code", true);
        extras.putString("coupon_code", "WELCOME");

        HomeActivity home = HomeScreen.open(extras);

        // HomeScreen.started gives the intent home started for PromoCodeActivity, and the coupon
        // code must reach that intent unchanged.
        Intent promo = HomeScreen.started(home, PromoCodeActivity.class);
        assertEquals("WELCOME", promo.getStringExtra("coupon_code"));
    }

    @Test
    public void theForYouNotificationShowsTheForYouPageFilledFromTheServer() {
        Bundle extras = new Bundle();
        extras.putBoolean("foryou", true);

        HomeActivity home = HomeScreen.open(extras);
        // Waits until the view pager exists and is on its first page.
        HomeScreen.await(() -> home.viewPager != null && home.viewPager.getCurrentItem() == 0);

        // For a signed-in user (as the login screen leaves the settings) the for-you page loads
        // when the device's connection changes.
        AppPreferences.getInstance(home).setLoggedIn(true);
        // The page shows no text before the connectivity broadcast, so any text seen later comes
        // from the load that the broadcast triggers.
        assertTrue(HomeScreen.shown(forYouPage(home)).isEmpty());
        home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));

        // The server's first recommended bucket.
        HomeScreen.waitShown(() -> forYouPage(home), "Songs");

        // A show's page opened on the feed hides home's pages; Back from it shows them again.
        home.viewPager.setCurrentItem(1);
        // Opens a show's details page directly with a MediaItem. One back-stack entry confirms the
        // page was pushed; Back must pop it and leave the for-you page shown again.
        home.openPodcastDetail(new MediaItem(701, "Studio Talk", "", "Asha Rao", "", "", "podcast_album", 2, 0, "home"), false);
        HomeScreen.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1);
        home.onBackPressed();
        HomeScreen.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertTrue(forYouPage(home).isShown());
    }

    @Test
    public void aTabLeftByBackShowsMusicSelectedAndOpensItsPageAgain() {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");
        HomeBottomTabBar bar = home.findViewById(R.id.home_bottom_tab_bar);

        // Each tab, its page's tag and a text its page shows (from the server, where it loads a listing).
        Object[][] tabs = {{R.id.home_bottom_tab_search, "MainSearchActivity", "First Light"},
                {R.id.home_bottom_tab_radio, "tab_radio", "Asha Rao"},
                {R.id.home_bottom_tab_video, "tab_video", "First Light (Video)"},
                {R.id.home_bottom_tab_download, "tab_download", "My playlists"}};
        // Each tab is opened and left twice, so the second round checks that a page popped once
        // can be opened again. After each Back the stack must be empty and music selected, both in
        // the bar's state and on the music tab's view.
        for (Object[] tab : tabs) {
            for (int round = 0; round < 2; round++) {
                Tap.on(home.findViewById((Integer) tab[0]));
                HomeScreen.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1
                        && SearchScreens.texts(SearchScreens.page(home, (String) tab[1])).contains(tab[2]));
                home.onBackPressed();
                HomeScreen.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
                assertEquals(R.id.home_bottom_tab_music, bar.getSelectedTabId());
                assertTrue(home.findViewById(R.id.home_bottom_tab_music).isSelected());
            }
        }
    }

    @Test
    public void backFromTheRadioTabBeforeItsListingArrivesKeepsTheHomeScreen() throws InterruptedException {
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "First Light");
        // The radio listing is slow to come: every background thread is busy while the user taps
        // Radio and goes back.
        CountDownLatch busy = HomeScreen.holdBackgroundPool();
        Tap.on(home.findViewById(R.id.home_bottom_tab_radio));
        // Back is pressed as soon as the radio page is on the stack, while the held pool keeps its
        // listing from loading.
        HomeScreen.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1);
        home.onBackPressed();
        HomeScreen.await(() -> home.getSupportFragmentManager().findFragmentByTag("tab_radio") == null);

        // The listing comes after the page is gone.
        HomeScreen.releaseBackgroundPool(busy);
        // After the late listing arrives, home must still show the feed, with an empty stack and
        // music selected.
        HomeScreen.waitShown(home, "First Light");
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(home.findViewById(R.id.home_bottom_tab_music).isSelected());
    }

    @After
    public void signOut() {
        // Clears the signed-in flag that the for-you test sets, so the next test starts signed
        // out.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(false);
    }

    /**
     * Returns the view of the first UserForYouFragment among the manager's fragments, or null when
     * there is none or its view has not been created yet.
     */
    private static View forYouPage(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserForYouFragment) {
                return fragment.getView();
            }
        }
        return null;
    }
}
