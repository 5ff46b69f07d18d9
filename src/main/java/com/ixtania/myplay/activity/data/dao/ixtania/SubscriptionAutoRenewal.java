/*
 * Carries the auto-renewal status as a plain int with a message; neither has a setter, and this
 * class gives the status values no meaning.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The auto-renewal state of a subscription. */
public class SubscriptionAutoRenewal implements Serializable {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
