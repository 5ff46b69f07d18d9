/*
 * Tests the redeem screens. The first reaches RedeemActivity from the launcher through
 * HomeActivity with alert extras. The second has RedeemActivityNew confirm an unverified email
 * with the code the LocalApi server sent, then open the rewards page in WebviewNativeActivity. The
 * third refuses an empty email. The tests set the login flag and email in AppPreferences, and
 * logOut clears them after each test so the next starts signed out.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @After
    public void logOut() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setLoggedIn(false);
        preferences.setUserEmail("");
        preferences.setVerifiedEmail("");
    }

    @Test
    public void homeOpensTheRedeemScreenFromAnAlert() {
        OnApplicationStartsActivity launcher = Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        // The launcher starts its next screen later, so the test waits for it. That intent is
        // reused below, with the alert's extras added, so home starts as the launcher would start
        // it.
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity().putExtra("from_alert", true).putExtra("rewards", true);
        // The field is static, so it keeps whatever an earlier test left; it is set false before
        // home is built.
        HomeActivity.exitingApp = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        // The alert's extras are read on a delayed post.
        LocalApi.waitFor(() -> {
            // Each poll runs 200 ms of the main looper's fake time, so the delayed post runs;
            // polling stops once home has started a screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RedeemActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent home started, so the redeem screen gets the same extras.
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class, next).setup().get();
        redeem.findViewById(R.id.btn_apply).performClick();
        assertEquals("Please enter coupon code first",
                ((EditText) redeem.findViewById(R.id.edt_oupencode)).getError().toString());
    }

    @Test
    public void anUnverifiedEmailIsConfirmedByCodeThenTheCoinsPageOpensInTheWebView() {
        String email = "ben@example.com";
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Signed in with an email that is not yet verified, since logOut left the verified email
        // empty.
        preferences.setLoggedIn(true);
        preferences.setUserEmail(email);

        RedeemActivityNew rewards = Robolectric.buildActivity(RedeemActivityNew.class).setup().get();

        // Both are awaited: the code dialog on screen and the code stored on the server for this
        // email.
        LocalApi.waitFor(() -> ShadowDialog.getLatestDialog() != null && api.server().state().emailCode(email) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.otp_view)).setText(api.server().state().emailCode(email));
        otp.findViewById(R.id.button_register).performClick();

        LocalApi.waitFor(() -> shadowOf(rewards).peekNextStartedActivity() != null);
        // The confirmed code saves the email as verified.
        assertEquals(email, preferences.getVerifiedEmail());
        Intent web = shadowOf(rewards).getNextStartedActivity();
        assertEquals(WebviewNativeActivity.class.getName(), web.getComponent().getClassName());
        // The coins page of the user the app names.
        assertEquals(api.server().baseUrl() + "user/rewards?user_id=" + preferences.getUserId(), web.getStringExtra("url"));
        // Rewards closes itself once it has opened the web view.
        assertTrue(rewards.isFinishing());
    }

    @Test
    public void anEmptyEmailIsRefused() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        RedeemActivityNew rewards = Robolectric.buildActivity(RedeemActivityNew.class).setup().get();

        // The email field is left empty, so the toast comes from the screen's own check.
        rewards.findViewById(R.id.button_verify).performClick();

        assertEquals("Please enter valid Email ID.", ShadowToast.getTextOfLatestToast());
    }
}
