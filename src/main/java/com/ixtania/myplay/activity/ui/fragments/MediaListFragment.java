package com.ixtania.myplay.activity.ui.fragments;

/**
 * A screen listing media items that reloads its list on request.
 */
public abstract class MediaListFragment extends BaseFragment {

    /**
     * Loads the list again.
     */
    public abstract void refreshListing();
}
