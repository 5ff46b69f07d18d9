// Stand-in for the MoEngage SDK (not served by the registry): keeps the user's attributes and
// writes each call to the MoEngage log; nothing leaves the device.
package com.moe.pushlibrary;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.Properties;

import java.util.HashMap;
import java.util.Map;

public final class MoEHelper {

    private static MoEHelper instance;

    private final Map<String, Object> userAttributes = new HashMap<>();

    private MoEHelper() {
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper();
        }
        return instance;
    }

    public void setUniqueId(String uniqueId) {
        setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", uniqueId);
    }

    public void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
        Logger.v("setUserAttribute: " + name + " = " + value);
    }

    public void setFirstName(String firstName) {
        setUserAttribute("USER_ATTRIBUTE_USER_FIRST_NAME", firstName);
    }

    public void setNumber(String number) {
        setUserAttribute("USER_ATTRIBUTE_USER_MOBILE", number);
    }

    public void setEmail(String email) {
        setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", email);
    }

    /**
     * Only logs the event name and its attributes and stores nothing, where the MoEngage SDK
     * records the event to send it to MoEngage.
     */
    public void trackEvent(String eventName, Properties properties) {
        Logger.v("trackEvent: " + eventName + " " + properties.getAttributes());
    }
}
