package com.ixtania.myplay.activity.ui.listeners;

/**
 * Asked by a paged list for its next page when it is scrolled to the end.
 */
public interface LoadMoreListener {

    void loadMore();
}
