// Stand-in for the MoEngage SDK (not served by the registry): the helpers the push code calls.
package com.moengage.core;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class MoEUtils {

    private MoEUtils() {
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The payload's top-level values as strings; null where the JSON cannot be read. */
    public static Bundle jsonToBundle(JSONObject json) {
        try {
            Bundle bundle = new Bundle();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, json.get(key).toString());
            }
            return bundle;
        } catch (JSONException e) {
            Logger.e("jsonToBundle() : ", e);
            return null;
        }
    }

    public static void dumpIntentExtras(String tag, Bundle extras) {
        for (String key : extras.keySet()) {
            Logger.v(tag + " " + key + " : " + extras.get(key));
        }
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }
}
