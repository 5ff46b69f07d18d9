package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void launcherLoadsTheSettingsFromTheServerThenOpensHome() {
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();

        assertSame(RuntimeEnvironment.getApplication(), IxtaniaApplication.getInstance());
        TextView status = launcher.findViewById(R.id.start_status);
        assertEquals(launcher.getString(R.string.loading), status.getText().toString());

        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        String homeUrl = AppPreferences.getInstance(launcher).getHomeListingUrl();
        assertTrue(homeUrl, homeUrl.startsWith(api.server().baseUrl()));
    }
}
