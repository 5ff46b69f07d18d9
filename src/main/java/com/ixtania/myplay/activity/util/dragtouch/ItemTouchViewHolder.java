/*
 * Implemented by view holders that react when SwipeDragCallback picks them up and releases them.
 */
package com.ixtania.myplay.activity.util.dragtouch;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
