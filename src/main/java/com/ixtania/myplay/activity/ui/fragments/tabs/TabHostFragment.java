package com.ixtania.myplay.activity.ui.fragments.tabs;

import com.ixtania.myplay.activity.ui.fragments.BaseFragment;

/**
 * A screen of tabs; the shown tab's screen is the one the home screen treats as active.
 */
public abstract class TabHostFragment extends BaseFragment {

    /**
     * The screen of the tab shown now, or null.
     */
    public abstract BaseFragment getTabFragment();

    /**
     * The screen was shown again: the shown tab resumes.
     */
    public abstract void onResumeTab();
}
