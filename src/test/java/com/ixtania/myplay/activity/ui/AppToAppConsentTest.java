package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.util.AppToAppConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppToAppConsentTest {

    @Test
    public void theConsentLinkOpensTheConsentScreenWhoseAnswerOpensTheLinkingStatus() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myplay://consent?response_type=code&state=s1"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(AppToAppConsent.class.getName(), target.activityInfo.name);

        AppToAppConsent consent = Robolectric.buildActivity(AppToAppConsent.class, link).setup().get();
        consent.findViewById(R.id.btn_accept_linking).performClick();

        Intent status = shadowOf(consent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, status.getAction());
        assertEquals("/spa/skill/account-linking-status.html", status.getData().getPath());
    }
}
