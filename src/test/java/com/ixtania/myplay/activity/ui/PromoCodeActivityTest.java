/*
 * Tests the coupon screen. An empty code puts an error on the field. With a wrong code, a
 * signed-out user is first sent to LoginActivity for a result; once signUp has registered a user
 * and the login result comes back, the server's rejection shows in an alert. apply types a code
 * and taps Apply for both tests. signUp makes two DataManager login calls on one params map:
 * sign-up, then validation with the pin the LocalApi server kept for the email.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeActivityTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private static void apply(PromoCodeActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.edt_oupencode)).setText(code);
        Tap.on(activity.findViewById(R.id.btn_apply));
    }

    @Test
    public void anEmptyCodeIsRefusedOnTheField() {
        PromoCodeActivity activity = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();

        apply(activity, "");

        assertEquals("Please enter coupon code first",
                ((EditText) activity.findViewById(R.id.edt_oupencode)).getError().toString());
    }

    @Test
    public void aWrongCodeAsksForLoginThenShowsTheServersMessage() {
        PromoCodeActivity activity = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();

        apply(activity, "NOPE");

        // peek leaves the started intent in place; the next line removes it so it can be handed
        // back later.
        LocalApi.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // Sign-up runs before the result is returned, so when the screen resumes from login a user
        // id is already saved.
        signUp(activity, "ana@example.com");
        // The saved intent comes back with RESULT_OK, as if the login screen had finished with
        // success.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);

        LocalApi.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The coupon NOPE is not valid.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Signs up through DataManager, as the login screen does, confirming with the e-mailed pin and keeping the user id. */
    private void signUp(Context context, String email) {
        AtomicReference<Map<String, Object>> answer = new AtomicReference<>();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(int requestId, Map<String, Object> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
                throw new AssertionError(message);
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", "secret");
        DataManager.getInstance(context).login(listener, params, IxtaniaLoginType.myplay_signup);
        LocalApi.waitFor(() -> answer.get() != null);
        // The pin is read from the server's state for that email. The map still holds the email
        // and password, so validation sends all three.
        params.put("pin", api.server().state().pin(email));
        // Cleared so the next wait sees the validation's answer, not the sign-up's.
        answer.set(null);
        DataManager.getInstance(context).login(listener, params, IxtaniaLoginType.myplay_signup_validation);
        LocalApi.waitFor(() -> answer.get() != null);
        assertEquals("200", answer.get().get("response_key_object_login_code"));
        // Saved to preferences as the login screen would do.
        AppPreferences.getInstance(context).setUserId((String) answer.get().get("user_id"));
    }
}
