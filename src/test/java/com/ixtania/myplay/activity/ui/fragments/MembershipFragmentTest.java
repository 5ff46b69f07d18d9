/*
 * Robolectric tests of the membership page that settings opens when its intent carries
 * "show_membership". The LocalApi rule supplies a local server whose state a test sets before
 * opening and checks afterwards. Subscriber tests open settings twice: the first opening is only
 * waited on until the app's preferences report the server's subscription, and the second then
 * shows the subscriber view.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MembershipFragmentTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /**
     * setup() drives the activity through its start-up lifecycle, so the returned activity already
     * has its views.
     */
    private static SettingsActivity openMembership() {
        Intent intent = new Intent().putExtra("show_membership", true);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void upgradeOpensThePayPageAndAnUnpaidAnswerKeepsTheFreeMembership() {
        // The app's preferences are one instance for the whole run: start from a new user's.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setSubscribed(false);
        SettingsActivity settings = openMembership();
        Tap.on(settings.findViewById(R.id.upgrade_button_subscribe));

        // This is null unless the tap started the pay page with startActivityForResult, so the
        // next line would then fail.
        ShadowActivity.IntentForResult pay = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(IxtaniaPayActivity.class.getName(), pay.intent.getComponent().getClassName());

        // A cancelled result with no data is what an unpaid answer looks like here.
        shadowOf(settings).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        LocalApi.waitFor(() -> settings.getSupportFragmentManager().getBackStackEntryCount() == 1);
        assertNotNull(settings.findViewById(R.id.upgrade_button_subscribe));
        // A null lookup means the subscriber's days counter is not in the view tree, so the free
        // page is the one showing.
        assertNull(settings.findViewById(R.id.txt_remaining_days));
        assertFalse(AppPreferences.getInstance(settings).isSubscribed());
    }

    @Test
    public void aSubscriberSeesTheDaysLeft() {
        api.server().state().setSubscribed(true);
        SettingsActivity first = openMembership();
        // This opening is only a way to load the subscription into the stored preferences.
        LocalApi.waitFor(() -> AppPreferences.getInstance(first).isSubscribed());

        SettingsActivity settings = openMembership();
        // The view can exist before its text arrives, so the wait also requires some text.
        LocalApi.waitFor(() -> settings.findViewById(R.id.txt_remaining_days) != null
                && ((TextView) settings.findViewById(R.id.txt_remaining_days)).length() > 0);
        // The expected string is the resource formatted with 30 days, which the local server's
        // subscription has to produce.
        assertEquals(settings.getString(R.string.membership_days_remaining, 30),
                ((TextView) settings.findViewById(R.id.txt_remaining_days)).getText().toString());
    }

    @Test
    public void aSubscriberTurnsTheAutoRenewalOff() {
        api.server().state().setSubscribed(true);
        // With auto-renewal on, the test expects the unsubscribe button to become visible.
        api.server().state().setAutoRenew(true);
        SettingsActivity first = openMembership();
        LocalApi.waitFor(() -> AppPreferences.getInstance(first).isSubscribed());

        SettingsActivity settings = openMembership();
        LocalApi.waitFor(() -> settings.findViewById(R.id.btn_unsubscribe) != null
                && settings.findViewById(R.id.btn_unsubscribe).getVisibility() == View.VISIBLE);
        Tap.on(settings.findViewById(R.id.btn_unsubscribe));

        LocalApi.waitFor(() -> settings.findViewById(R.id.btn_unsubscribe).getVisibility() == View.GONE);
        // The hidden button alone proves nothing about the server, so its stored flag is checked
        // too.
        assertFalse(api.server().state().autoRenews());
    }
}
