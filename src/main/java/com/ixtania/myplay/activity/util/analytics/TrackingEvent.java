package com.ixtania.myplay.activity.util.analytics;

import java.util.HashMap;

/**
 * The type Tracking event.
 */
public class TrackingEvent {

    private String name;

    private HashMap params;

    /**
     * Instantiates a new Tracking event.
     *
     * @param name   the name
     * @param params the params
     */
    public TrackingEvent(String name, HashMap<String, Object> params) {
        // The given map itself is kept, not a copy. getParams() returns that same map, so changes
        // made through either reference are shared.
        this.name = name;
        this.params = params;
    }

    /**
     * Gets params.
     *
     * @return the params
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

}
