/*
 * Groups the three parts of a subscription status answer (plan, user and auto-renewal), each
 * returned as stored; any part never set is null, so callers check before reading its fields.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The user's subscription plan, user details and auto-renewal. */
public class SubscriptionStatusResponse implements Serializable {
    private SubscriptionPlan subscription;
    private SubscriptionUser user;
    private SubscriptionAutoRenewal autoRenewal;

    public SubscriptionPlan getSubscription() {
        return subscription;
    }

    public SubscriptionUser getUser() {
        return user;
    }

    public SubscriptionAutoRenewal getAutoRenewal() {
        return autoRenewal;
    }
}
