package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.BadgesAndCoins;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BadgesAndCoinsActivityTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void theCoinsNotificationIsReportedSeenAndShowsForFourSeconds() {
        BadgesAndCoins coins = new Gson().fromJson("{\"topMessage\":\"You earned 10 coins\","
                + "\"bottomMessage\":\"Keep listening\",\"coins\":10,\"displayType\":2}", BadgesAndCoins.class);
        Intent intent = new Intent().putExtra(BadgesAndCoinsActivity.EXTRA_BADGES_AND_COINS, coins)
                .putExtra("content_id", "101").putExtra("type", "song");
        BadgesAndCoinsActivity activity = Robolectric.buildActivity(BadgesAndCoinsActivity.class, intent).setup().get();

        assertEquals("You earned 10 coins", ((TextView) activity.findViewById(R.id.coins_notification_text_top)).getText().toString());
        assertEquals("10", ((TextView) activity.findViewById(R.id.coins_image)).getText().toString());
        assertEquals("Keep listening", ((TextView) activity.findViewById(R.id.coins_notification_bottom_text)).getText().toString());
        assertFalse(activity.isFinishing());
        LocalApi.waitFor(() -> api.server().state().badgeAlerts().contains("song:101:seen"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
    }
}
