/*
 * Holds the subscriber's first name, last name and profile image string separately; nothing here
 * joins the names, and each getter may return null.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The user of a subscription. */
public class SubscriptionUser implements Serializable {
    private String firstName;
    private String lastName;
    private String profileImage;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
