package com.ixtania.myplay.activity.util;

/**
 * Told when the local player fails.
 */
public interface MediaControlListener {

    /**
     * @param source the failing player
     * @param what   error type
     * @param extra  extra error code, 0 when there is none
     * @return true when the error was handled
     */
    boolean onError(Object source, int what, int extra);
}
