package com.ixtania.myplay.activity.player;

/**
 * Told when the media session queue has been cleared or has taken new items.
 */
public interface QueueCallback {

    void onCleared();

    void onUpdated();
}
