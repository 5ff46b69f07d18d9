/*
 * Checks that a push message arriving as the Xiaomi receive-message broadcast reaches the user
 * through MoEngage, whether as a notification the app posts or as a tap the push service has
 * already handled. Each test sends the broadcast with xiaomiDelivers, which also runs the main
 * looper so the receiver's work is finished before anything is asserted. The started intent is
 * then followed into PushTracker by assertOpensTheScreenItNames. A payload whose push_from is not
 * MoEngage's is expected to post nothing.
 */
package com.ixtania.myplay.activity.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.moengage.pushbase.activities.PushTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages as the Xiaomi push service hands them to the receiver the manifest declares, which
 * passes them to MoEMiPushHelper; the app has started (IxtaniaApplication set MoEngage up).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * The JSON carries the push_from marker, a title, the alert text and a fully qualified
     * activity name; assertOpensTheScreenItNames expects a tap to reach that activity with the
     * title as the gcm_title extra.
     */
    private static final String PAYLOAD = "{\"push_from\": \"moengage\", \"gcm_title\": \"New this week\","
            + " \"gcm_alert\": \"Songs for the weekend\", \"gcm_activityName\": \"" + SettingsActivity.class.getName() + "\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushedMessagePostsANotificationWhoseTapOpensTheScreenItNames() throws PendingIntent.CanceledException {
        // Swapping the push_from value makes the payload foreign. The zero count that follows
        // shows it was dropped, so index 0 after the second delivery can only be the MoEngage
        // notification.
        xiaomiDelivers(PAYLOAD.replace("\"moengage\"", "\"xiaomi\""), false);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        xiaomiDelivers(PAYLOAD, false);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("New this week", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Songs for the weekend", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());

        // Sending the content intent stands in for the user's tap; the shadow application records
        // the activity it starts.
        shown.contentIntent.send();
        assertOpensTheScreenItNames(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTapOnTheXiaomiServicesNotificationOpensTheScreenItNames() {
        // With notified set, the push service has shown the notification and reported a tap. No
        // posted notification is involved, only the activity the receiver starts.
        xiaomiDelivers(PAYLOAD, true);
        assertOpensTheScreenItNames(shadowOf(app).getNextStartedActivity());
    }

    private void xiaomiDelivers(String content, boolean tapped) {
        // setPackage limits the broadcast to this app, so the receiver declared in its manifest
        // gets the content and notified extras.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", content).putExtra("notified", tapped));
        // idle delivers the queued broadcast and runs whatever it posts to the main thread;
        // without it the assertions would run before the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tap goes to the click tracker, which opens the screen the payload names, with the payload. */
    private static void assertOpensTheScreenItNames(Intent tap) {
        assertEquals(PushTracker.class.getName(), tap.getComponent().getClassName());
        // create() runs the tracker's onCreate with the tap intent, which is where it starts the
        // target screen, so no later lifecycle step is needed.
        PushTracker tracker = Robolectric.buildActivity(PushTracker.class, tap).create().get();
        Intent opened = shadowOf(tracker).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("New this week", opened.getStringExtra("gcm_title"));
    }
}
