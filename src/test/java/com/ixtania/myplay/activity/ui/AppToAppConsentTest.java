package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppToAppConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppToAppConsentTest {

    @Test
    public void acceptAndDeclineEachOpenTheAnswerWithTheLinksState() {
        // Uri.encode keeps the redirect's own query, client=7, inside the single redirect_uri
        // parameter, so the answer can carry client alongside the added state and code.
        String link = "myplay://consent?response_type=code&state=s1&redirect_uri="
                + Uri.encode("https://pitangui.amazon.com/link?client=7");
        // The stored access token is what the accept answer sends back as code.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("token-1");

        Uri accepted = answer(link, R.id.btn_accept_linking).getData();
        assertEquals("pitangui.amazon.com", accepted.getHost());
        assertEquals("7", accepted.getQueryParameter("client"));
        assertEquals("s1", accepted.getQueryParameter("state"));
        assertEquals("token-1", accepted.getQueryParameter("code"));

        Uri declined = answer(link, R.id.btn_decline_linking).getData();
        assertEquals("s1", declined.getQueryParameter("state"));
        assertEquals("access_denied", declined.getQueryParameter("error"));
        assertNull(declined.getQueryParameter("code"));
    }

    @Test
    public void aLinkWithoutStateOrToAnotherAddressIsRefused() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("token-1");
        // The first link has no state; the second has state but redirects to a different host.
        for (String uri : new String[]{"myplay://consent?redirect_uri=https%3A%2F%2Fpitangui.amazon.com%2Flink",
                "myplay://consent?state=s1&redirect_uri=https%3A%2F%2Fskill.example%2Flink"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            AppToAppConsent consent = Robolectric.buildActivity(AppToAppConsent.class, link).setup().get();
            consent.findViewById(R.id.btn_accept_linking).performClick();

            // The link itself is the assertion message, naming which of the two failed.
            assertNull(uri, shadowOf(consent).getNextStartedActivity());
            assertTrue(consent.isFinishing());
        }
    }

    /** Opens the link as the system does (it resolves to the consent screen) and taps the button. */
    private static Intent answer(String uri, int button) {
        // The browsable category and the app's package make resolution match the manifest filter
        // the way a browser-opened link does, limited to this app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(AppToAppConsent.class.getName(), target.activityInfo.name);

        AppToAppConsent consent = Robolectric.buildActivity(AppToAppConsent.class, link).setup().get();
        consent.findViewById(button).performClick();
        // The button's answer is the started activity, which must be a VIEW intent on the redirect
        // address.
        Intent answer = shadowOf(consent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, answer.getAction());
        return answer;
    }
}
