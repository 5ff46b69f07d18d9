// Stand-in for the MoEngage Xiaomi push module's receiver (not served by the registry), which its
// SDK declares in the app's manifest. The Xiaomi push service hands each message to it as the
// broadcast com.xiaomi.mipush.RECEIVE_MESSAGE, the message's content in the extra "content" and
// "notified" true when it is the tap on a notification the service showed. A message goes to
// MoEMiPushHelper to be shown when it is MoEngage's own (isFromMoEngagePlatform), a tap to
// MoEMiPushHelper.onNotificationClicked. (Kotlin, as the helper is: it compiles after javac,
// with it.)
package com.moengage.mi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.xiaomi.mipush.sdk.MiPushMessage

class MoEMiPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val message = MiPushMessage(intent.getStringExtra("content"))
        if (intent.getBooleanExtra("notified", false)) {
            MoEMiPushHelper.getInstance().onNotificationClicked(context, message)
        } else if (MoEMiPushHelper.getInstance().isFromMoEngagePlatform(message)) {
            MoEMiPushHelper.getInstance().passPushPayload(context, message)
        }
    }
}
