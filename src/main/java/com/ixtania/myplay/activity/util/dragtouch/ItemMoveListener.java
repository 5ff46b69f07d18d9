/*
 * Receives reorder and swipe events, by adapter position, from SwipeDragCallback.
 */
package com.ixtania.myplay.activity.util.dragtouch;

public interface ItemMoveListener {
    void onItemMoved(int from, int to);

    boolean onItemMoveAttempt(int from, int to);

    void onItemSwiped(int to);

}
