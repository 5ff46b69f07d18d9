/*
 * Exercises the login screen against the local API server. An empty e-mail is refused, a sign-up
 * is confirmed with the PIN the server stored, and a wrong then a right password are tried. A
 * later app start keeps the session and saves the server's user id. Login state lives in
 * AppPreferences, which outlive each test, so the @After method resets it.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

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

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /**
     * Relies on the container's first child being the e-mail field and its second the password
     * field; reordering the layout breaks this.
     */
    private static void fill(LoginActivity activity, int fields, String email, String password) {
        LinearLayout container = activity.findViewById(fields);
        ((EditText) container.getChildAt(0)).setText(email);
        ((EditText) container.getChildAt(1)).setText(password);
    }

    private static void logIn(LoginActivity activity, String email, String password) {
        fill(activity, R.id.login_ixtania_login_fields_container, email, password);
        activity.findViewById(R.id.login_ixtania_login_button_login).performClick();
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnyRequest() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(activity, "", "secret");

        // Read right after the click with no wait, because the refusal happens on the main thread
        // before any request.
        assertEquals("Please enter E-mail.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpWithTheEmailedCodeThenOnlyTheRightPasswordLogsIn() {
        String email = "ana@example.com";
        LoginActivity signup = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up link swaps in the sign-up form; its button exists only after that, hence the
        // wait.
        signup.findViewById(R.id.txt_sign_up1).performClick();
        LocalApi.waitFor(() -> signup.findViewById(R.id.login_ixtania_signup_button_login) != null);
        fill(signup, R.id.login_ixtania_signup_fields_container, email, "secret");
        signup.findViewById(R.id.login_ixtania_signup_button_login).performClick();

        // Waits for both the verification dialog and the server's record of the PIN for this
        // e-mail, because the sign-up request is handled off the main thread.
        LocalApi.waitFor(() -> ShadowDialog.getLatestDialog() != null && api.server().state().pin(email) != null);
        Dialog verification = ShadowDialog.getLatestDialog();
        ((EditText) verification.findViewById(R.id.otp_view)).setText(api.server().state().pin(email));
        verification.findViewById(R.id.button_register).performClick();
        // The screen finishes once the server accepts the PIN.
        LocalApi.waitFor(signup::isFinishing);

        // Drops the flag that the sign-up set, so the login below is what sets it again.
        AppPreferences.getInstance(signup).setLoggedIn(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, email, "wrong");
        // A wrong password only shows a toast and leaves the screen open.
        LocalApi.waitFor(() -> "Wrong e-mail or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        logIn(login, email, "secret");
        LocalApi.waitFor(login::isFinishing);
        assertTrue(AppPreferences.getInstance(login).isLoggedIn());
        assertEquals(email, AppPreferences.getInstance(login).getUserEmail());

        // The next start keeps the user logged in, under the server's user id.
        HomeScreen.open(null);
        assertTrue(AppPreferences.getInstance(login).isLoggedIn());
        // The stored user id must match the one the server gave this e-mail.
        assertEquals(api.server().state().userId(email), AppPreferences.getInstance(login).getUserId());
    }

    /** The preferences outlive the test: the login goes with it. */
    @After
    public void logOut() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Reset with empty strings.
        preferences.setUserId("");
        preferences.setAccessToken("");
        preferences.setLoggedIn(false);
    }
}
