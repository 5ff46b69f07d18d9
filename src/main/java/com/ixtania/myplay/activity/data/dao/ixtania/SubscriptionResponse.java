/*
 * Holds the subscribe request's status as a string rather than a number, together with a message;
 * both are read-only here.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The answer to a subscription request. */
public class SubscriptionResponse implements Serializable {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
