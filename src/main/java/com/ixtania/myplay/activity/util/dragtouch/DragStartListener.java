/*
 * Callback that is handed the RecyclerView view holder whose drag should start.
 */
package com.ixtania.myplay.activity.util.dragtouch;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
