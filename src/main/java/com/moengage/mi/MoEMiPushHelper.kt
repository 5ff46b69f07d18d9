/*
 * Turns Xiaomi MiPush messages into the push pipeline's Bundle form: each entry point reads the
 * message content as JSON, converts it with MoEUtils.jsonToBundle and passes the Bundle to
 * PushManager. A lazily created singleton holds the helper and its listener set. Received payloads
 * are dropped while the SDK state reports disabled. Clicks are acted on only when PushManager
 * recognises the payload, and then lead to an inbox write and a PushTracker launch. Exceptions are
 * caught and logged rather than thrown to the caller.
 */
package com.moengage.mi

import android.content.Context
import android.content.Intent
import com.moe.pushlibrary.utils.MoEHelperUtils
import com.moengage.core.Logger
import com.moengage.core.MoEUtils
import com.moengage.core.executor.TaskManager
import com.moengage.mi.listener.PushEventListener
import com.moengage.mi.state.MiSdkState
import com.moengage.pushbase.PushManager
import com.moengage.pushbase.WriteMessageToInbox
import com.moengage.pushbase.activities.PushTracker
import com.xiaomi.mipush.sdk.MiPushMessage
import org.json.JSONObject
import java.util.HashSet

/**
 * @suppress
 */
class MoEMiPushHelper private constructor() {

    private val tag = "MiPush_2.2.00_MoEMiPushHelper"

    companion object {

        private var instance: MoEMiPushHelper? = null

        /**
         * Double-checked creation: the outer null check skips locking once the instance exists,
         * and the inner check stops two threads that both passed it from each building one.
         */
        fun getInstance(): MoEMiPushHelper {
            if (instance == null) {
                synchronized(MoEMiPushHelper::class.java) {
                    if (instance == null) {
                        instance = MoEMiPushHelper()
                    }
                }
            }
            // The cast only removes nullability, since the branch above has always assigned the
            // field by this point.
            return instance as MoEMiPushHelper
        }
    }

    /**
     * The registered listeners.
     */
    val listeners: MutableSet<PushEventListener> = HashSet()

    /**
     * Checks the components of the MiPush message and returns if it is mean't to be shown by push-ampLib
     * @param message
     * @return boolean value which returns if it is a PushAmp Message
     */
    fun isFromMoEngagePlatform(message: MiPushMessage): Boolean {
        try {
            val messageString = message.content
            // Empty content returns false before any JSON parsing is attempted.
            if (MoEUtils.isEmptyString(messageString)) {
                return false
            }
            // Malformed content makes the JSONObject constructor throw, which the catch turns into
            // a false result.
            val pushPayload = JSONObject(messageString)
            val messageBundle = MoEUtils.jsonToBundle(pushPayload)
            // A null Bundle from the conversion yields false instead of reaching PushManager.
            return messageBundle?.let {
                PushManager.getInstance().isFromMoEngagePlatform(it)
            } ?: false
        } catch (e: Exception) {
            Logger.e("$tag isFromMoEngagePlatform() : ", e)
        }
        return false
    }

    /**
     * This method is called when push notification is clicked from notification tray of device.
     * @param context: Context of application.
     * @param message: MiPush message.
     */
    fun onNotificationClicked(context: Context, message: MiPushMessage) {
        try {
            Logger.v("$tag onNotificationClicked() : Notification clicked Payload: $message")

            val messageString = message.content
            if (MoEUtils.isEmptyString(messageString)) {
                Logger.w("$tag onNotificationClicked() : Cannot show message, content is empty.")
                return
            }

            val pushPayload = JSONObject(messageString)
            // A failed conversion ends the click handling without logging.
            val messageBundle = MoEUtils.jsonToBundle(pushPayload) ?: return

            // Clicks on payloads PushManager does not recognise are ignored.
            if (PushManager.getInstance().isFromMoEngagePlatform(messageBundle)) {
                Logger.v("$tag onNotificationClicked() : Processing notification click.")
                MoEUtils.dumpIntentExtras(tag, messageBundle)
                val intent = MoEHelperUtils.getLauncherActivityIntent(context)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The receive time and source are added before the Bundle is passed to both the
                // inbox task and the tracker intent, so both are handed the stamped Bundle.
                messageBundle.putLong(
                    "MOE_MSG_RECEIVED_TIME",
                    MoEUtils.currentMillis()
                )
                messageBundle.putString("moe_push_source", "pushAmpPlus")
                TaskManager.getInstance().addTaskToQueue(WriteMessageToInbox(context, messageBundle))
                val trackNotificationClickIntent = Intent(context, PushTracker::class.java)
                // The action is set from the current time, so it changes from call to call as the
                // clock advances.
                trackNotificationClickIntent.action = MoEUtils.currentMillis().toString()
                // NEW_TASK is required because the given context may not be an Activity.
                trackNotificationClickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                trackNotificationClickIntent.putExtras(messageBundle)
                context.startActivity(trackNotificationClickIntent)
            }
        } catch (e: Exception) {
            Logger.e("$tag onNotificationClicked() : Exception: ", e)
        }
    }

    /**
     * This method is called when the push notification meant to be to be shown by PushAmp SDK comes
     * @param context
     * @param message
     */
    fun passPushPayload(context: Context, message: MiPushMessage) {
        try {
            Logger.v("$tag passPushPayload() : Will try to show push notification.")

            // When the SDK state is disabled, the payload is dropped before its content is parsed.
            if (MiSdkState.getInstance(context).getSdkStatus().isEnabled().not()) {
                Logger.v("$tag passPushPayload() : SDK Disabled.")
                return
            }

            val messageString = message.content
            if (MoEUtils.isEmptyString(messageString)) {
                Logger.w("$tag passPushPayload() : Cannot show message, content is empty.")
                return
            }
            val pushPayload = JSONObject(messageString)
            val messageBundle = MoEUtils.jsonToBundle(pushPayload) ?: return

            // The same source value set on clicks is stamped here before the Bundle is handed to
            // PushManager for display.
            messageBundle.putString("moe_push_source", "pushAmpPlus")
            PushManager.getInstance().handlePushPayload(context, messageBundle)
        } catch (e: Exception) {
            Logger.e("$tag passPushPayload() : ", e)
        }
    }
}
