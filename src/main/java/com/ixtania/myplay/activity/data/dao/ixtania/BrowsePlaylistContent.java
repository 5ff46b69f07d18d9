/*
 * Groups up to three HomeListingContent tiles as one row, and each slot has its own getter and
 * setter. setSource writes one source string to every tile present when it is called, so a tile
 * set afterwards is not marked.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A row of three playlist tiles. */
public class BrowsePlaylistContent implements Serializable {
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

    /** Marks each tile with where it is shown. */
    public void setSource(String source) {
        // A throwaway array lets one loop cover the three slots and skip the empty ones.
        for (HomeListingContent tile : new HomeListingContent[]{first, second, third}) {
            if (tile != null) {
                tile.setSource(source);
            }
        }
    }
}
