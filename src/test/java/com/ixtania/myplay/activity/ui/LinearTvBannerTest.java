package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.LocalApi;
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

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The live TV screen's banner slot loads through AdManager (BannerLoader, BannerListener). Offline
 * the ads SDK answers that no ad could be had, and the slot is hidden rather than left empty.
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough for the whole channel list: on a shorter one the window, not in touch mode
// here, focuses the first clickable channel row and the list scrolls to it while the screen
// starts, which runs the clock past the banner's delayed load.
@Config(qualifiers = "h3000dp")
public class LinearTvBannerTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<LinearTvActivity> screen;

    /** Closes the screen, which hands the player type back to music (a static the next test reads). */
    @After
    public void notOnboarded() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setOnboardingCompleted(false);
    }

    @Test
    public void bannerSlotIsHiddenWhenNoAdLoads() throws Exception {
        // Ads are shown to onboarded users from their seventh start of the app on.
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setOnboardingCompleted(true);
        for (int start = 0; start < 7; start++) {
            preferences.incrementAppSessionCount();
        }
        screen = Robolectric.buildActivity(LinearTvActivity.class).setup();
        RelativeLayout slot = bannerSlot(screen.get());
        assertEquals(View.VISIBLE, ((View) slot.getParent()).getVisibility());

        // The load starts half a second after the screen opens.
        LocalApi.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((View) slot.getParent()).getVisibility() == View.GONE;
        });
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
    }

    /** A new user, onboarded at the first start of the app, is asked for no banner. */
    @Test
    public void aNewUserGetsNoBannerSlot() throws Exception {
        HomeScreen.open(null);
        screen = Robolectric.buildActivity(LinearTvActivity.class).setup();
        assertNull(bannerSlot(screen.get()));
    }

    /** The slot the portrait banner loads into, once the screen asks for one. */
    private static RelativeLayout bannerSlot(LinearTvActivity tv) throws ReflectiveOperationException {
        Field field = LinearTvActivity.class.getDeclaredField("portBannerAdView");
        field.setAccessible(true);
        return (RelativeLayout) field.get(tv);
    }
}
