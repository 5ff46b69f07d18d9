/*
 * Drives drag-to-reorder and swipe-to-dismiss for a RecyclerView through ItemTouchHelper and
 * reports the results to an ItemMoveListener. Each step of a drag is forwarded as
 * onItemMoveAttempt. Meanwhile the fields dragging, fromPosition and toPosition record the whole
 * gesture, so a single onItemMoved(first source, last target) is sent when the item is dropped.
 * Swipes fade the row as it slides and end in onItemSwiped. Holders implementing
 * ItemTouchViewHolder are told when they are picked up and when their view is cleared.
 */
package com.ixtania.myplay.activity.util.dragtouch;

import android.graphics.Canvas;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activity.ui.listing.RecyclerItemTypes;

public class SwipeDragCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;
    private boolean swipeEnabled = true;
    /**
     * True from the DRAG state change until the next IDLE; onMove records positions only while it
     * is set.
     */
    private boolean dragging = false;
    /**
     * Adapter position where the current drag began, or -1 until that drag's first onMove; it and
     * toPosition are reset at the start of each drag.
     */
    private  int fromPosition = -1;
    private int toPosition = -1;
    public SwipeDragCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    /**
     * Long press never starts a drag, so a drag begins only when ItemTouchHelper.startDrag is
     * called for a holder.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // NonDraggableHolder rows get no flags at all. Grids may drag in four directions but get
        // no swipe flags, so onSwiped only fires in list layouts.
        if (viewHolder instanceof RecyclerItemTypes.NonDraggableHolder) {
            // Don't allow dragging or swiping
            return 0;
        } else {
            // Allow dragging, and swiping in lists
            if(recyclerView.getLayoutManager() instanceof GridLayoutManager)
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
            else
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }



    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Swipes are drawn here instead of by super: the row follows the finger and fades with
        // distance, alpha = 1 - |dX| / width. For a 400 px row moved 100 px left, alpha is 1 -
        // 100/400 = 0.75; at a full width it reaches 0.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * Read by ItemTouchHelper through isItemViewSwipeEnabled, so swiping can be switched off or on
     * while the callback is attached; grids never swipe either way.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        Log.d("43434343", "onMove: "+source.getAdapterPosition());
        Log.d("43434343", "onMove: "+source.getAdapterPosition());
        // Items only trade places with items of the same view type; false leaves the dragged item
        // where it is for that target.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if(dragging) {
            // Only the first move of a drag sets the start, while every move replaces the target,
            // so a drag from 2 over 3 to 4 ends with from 2 and to 4.
            if(fromPosition == -1)
            fromPosition = source.getAdapterPosition();
            toPosition = target.getAdapterPosition();
        }
        // Every accepted step is reported at once; its boolean answer does not change the true
        // returned below, which tells ItemTouchHelper the step took place.
        listener.onItemMoveAttempt(source.getAdapterPosition(),target.getAdapterPosition());
        return true;

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Passes the adapter position of the swiped row; this callback itself changes no data.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        System.out.println("onSelectedChanged ::::::::::::: "+actionState);
        // ItemTouchHelper passes no holder on IDLE, so only pick-ups reach onItemSelected; release
        // is reported through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        // Entering DRAG starts a new record, and the next IDLE after it sends one onItemMoved. If
        // the item is dropped without ever moving, both positions are still -1 when sent.
        if(actionState ==  ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true;
         fromPosition = -1;
             toPosition = -1;
        }
        else if(dragging && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onItemMoved(fromPosition,toPosition);
            dragging = false;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Alpha changed while swiping is restored so a returned or recycled row is not left faded.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

}
