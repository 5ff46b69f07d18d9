/*
 * Follows a badge from the first played song of a new account. signUp registers on the login
 * screen with the pin the local server recorded. Handing a play to DataManager.addEvent brings the
 * server's badge, which the app shows in BadgesAndCoinsActivity. The badge is reported seen and
 * closes once four seconds pass on the main looper. The profile opened with the badges flag then
 * lists it. The @After method clears the logged-in flag the sign-up sets.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BadgesAndCoinsActivityTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @After
    public void signOut() {
        // Runs after each test and clears the logged-in flag that signUp leaves set.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(false);
    }

    /**
     * A new account's first played song earns a badge: the play event's answer shows it over the
     * app, it is reported seen and closes after four seconds, and the profile's badges list it.
     */
    @Test
    public void aBadgeEarnedShowsItsNotificationAndTheProfileListsIt() {
        // A fresh account makes this play its first, which is what earns the "First Play" badge.
        signUp("ana@example.com");
        HomeActivity home = HomeScreen.open(null);
        // The player hands each played track to addEvent.
        ContentPingIxtania played = new ContentPingIxtania();
        played.setContentId("101");
        played.setContentType("music");
        played.setStreamType("stream");
        played.setSecondsListened(30);
        DataManager.getInstance(home).addEvent(home, played);

        // HomeScreen.started waits until home starts the badge screen and returns the intent it
        // used.
        Intent shown = HomeScreen.started(home, BadgesAndCoinsActivity.class);
        BadgesAndCoinsActivity badge = Robolectric.buildActivity(BadgesAndCoinsActivity.class, shown).setup().get();
        assertEquals("First Play", ((TextView) badge.findViewById(R.id.coins_notification_text_top)).getText().toString());
        // The coins_image view holds the coin count as text.
        assertEquals("1", ((TextView) badge.findViewById(R.id.coins_image)).getText().toString());
        // The server records an alert seen as type:id:seen once the app reports the badge was
        // viewed.
        LocalApi.waitFor(() -> api.server().state().badgeAlerts().contains("music:101:seen"));
        // The play earned the account its coin.
        assertEquals(1, api.server().state().coins(AppPreferences.getInstance(home).getUserId()));
        // Advancing the main looper five seconds passes the four-second close timer, so the badge
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(badge.isFinishing());

        // The badges flag opens home on the profile's badges list, which waitShown polls until
        // "First Play" appears.
        Bundle badgesAlert = new Bundle();
        badgesAlert.putBoolean("badges", true);
        HomeScreen.waitShown(HomeScreen.open(badgesAlert), "First Play");
    }

    /** Signs up on the login screen with the code the server "e-mailed" (as in LoginActivityTest). */
    private void signUp(String email) {
        LoginActivity signup = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switching to sign-up builds the sign-up form, whose button appears only afterwards.
        signup.findViewById(R.id.txt_sign_up1).performClick();
        LocalApi.waitFor(() -> signup.findViewById(R.id.login_ixtania_signup_button_login) != null);
        // The first two children of the container are the e-mail and password fields.
        LinearLayout fields = signup.findViewById(R.id.login_ixtania_signup_fields_container);
        ((EditText) fields.getChildAt(0)).setText(email);
        ((EditText) fields.getChildAt(1)).setText("secret");
        signup.findViewById(R.id.login_ixtania_signup_button_login).performClick();
        // Both must be ready: the verification dialog on screen and the pin the server issued for
        // the address.
        LocalApi.waitFor(() -> ShadowDialog.getLatestDialog() != null && api.server().state().pin(email) != null);
        Dialog verification = ShadowDialog.getLatestDialog();
        ((EditText) verification.findViewById(R.id.otp_view)).setText(api.server().state().pin(email));
        verification.findViewById(R.id.button_register).performClick();
        // The login screen finishes once registration succeeds.
        LocalApi.waitFor(signup::isFinishing);
    }
}
