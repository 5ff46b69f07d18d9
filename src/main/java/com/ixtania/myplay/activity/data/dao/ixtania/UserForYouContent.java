/*
 * Keeps three listing entries in fixed, named slots that are set and read one at a time; nothing
 * checks them, so a slot stays null until its setter is called.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A row of three "for you" tiles. */
public class UserForYouContent implements Serializable {
    /**
     * Slot order is fixed by name only; nothing sorts the entries.
     */
    private HomeListingContent first;
    private HomeListingContent second;
    private HomeListingContent third;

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

    public HomeListingContent getThird() {
        return third;
    }

    public void setThird(HomeListingContent third) {
        this.third = third;
    }
}
