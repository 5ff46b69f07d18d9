package com.ixtania.myplay.activity.util;

/**
 * Told once a loaded item is ready to play.
 */
public interface OnPrepareListener {

    void onPrepared(Object source);
}
