package com.ixtania.myplay.activity.util;

/**
 * Told when the local player has played its item to the end.
 */
public interface PlayerCallback {

    void onCompletion(Object source);
}
