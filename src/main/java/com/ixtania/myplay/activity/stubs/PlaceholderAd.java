/*
 * Extends BaseAd; calling getCode throws a NullPointerException instead of returning a value.
 */
package com.ixtania.myplay.activity.stubs;

public class PlaceholderAd extends BaseAd {

    public int getCode() {
        throw null;
    }

}
