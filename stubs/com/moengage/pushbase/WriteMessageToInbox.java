// Stand-in for the MoEngage push module (not served by the registry): keeps a clicked message in
// the app's inbox, a private preferences file.
package com.moengage.pushbase;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class WriteMessageToInbox implements Runnable {

    private final Context context;
    private final Bundle message;

    public WriteMessageToInbox(Context context, Bundle message) {
        this.context = context.getApplicationContext();
        this.message = message;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            for (String key : message.keySet()) {
                json.put(key, String.valueOf(message.get(key)));
            }
        } catch (org.json.JSONException e) {
            return;
        }
        context.getSharedPreferences("moe_inbox", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(System.nanoTime()), json.toString()).apply();
    }
}
