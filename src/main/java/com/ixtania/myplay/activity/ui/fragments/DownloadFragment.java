package com.ixtania.myplay.activity.ui.fragments;

/**
 * A downloads screen that shows its lists in an inner screen.
 */
public abstract class DownloadFragment extends BaseFragment {

    /**
     * The inner screen shown now, or null.
     */
    public abstract BaseFragment getContentFragment();

    /**
     * The screen was shown again.
     */
    public abstract void onShown();
}
