package com.ixtania.myplay.activity.ui.fragments;

/**
 * A home listing screen that loads its content when the home screen shows it again.
 */
public abstract class HomeListFragment extends BaseFragment {

    /**
     * Marks the screen as shown (loaded), so it keeps what it loads.
     */
    public abstract void setLoaded(boolean loaded);

    /**
     * Loads the screen's content.
     */
    public abstract void loadData();
}
