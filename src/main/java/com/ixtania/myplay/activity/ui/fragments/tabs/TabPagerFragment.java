package com.ixtania.myplay.activity.ui.fragments.tabs;

import com.ixtania.myplay.activity.ui.fragments.BaseFragment;

/**
 * A screen of tabs in a pager; the shown page's screen is the one the home screen treats as
 * active.
 */
public abstract class TabPagerFragment extends BaseFragment {

    /**
     * The screen of the page shown now, or null.
     */
    public abstract BaseFragment getTabFragment();

    /**
     * The screen was shown again: the shown page loads its content again.
     */
    public abstract void onRefreshTab();
}
