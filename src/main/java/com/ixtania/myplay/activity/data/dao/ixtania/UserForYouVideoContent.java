/*
 * Keeps two listing entries in fixed slots, set and read one at a time; a slot stays null until
 * set.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A row of two "for you" video tiles. */
public class UserForYouVideoContent implements Serializable {
    /**
     * Nothing here checks or orders them.
     */
    private HomeListingContent first;
    private HomeListingContent second;

    public HomeListingContent getFirst() {
        return first;
    }

    public void setFirst(HomeListingContent first) {
        this.first = first;
    }

    public HomeListingContent getSecond() {
        return second;
    }

    public void setSecond(HomeListingContent second) {
        this.second = second;
    }
}
