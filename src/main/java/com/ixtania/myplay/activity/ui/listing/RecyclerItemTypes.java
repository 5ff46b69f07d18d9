package com.ixtania.myplay.activity.ui.listing;

/**
 * Kinds of rows in the lists that can be reordered by dragging (util.dragtouch).
 */
public final class RecyclerItemTypes {

    private RecyclerItemTypes() {
    }

    /**
     * Implemented by view holders of rows that stay in place (headers, footers, ads): they can be
     * neither dragged nor swiped away.
     */
    public interface NonDraggableHolder {
    }
}
