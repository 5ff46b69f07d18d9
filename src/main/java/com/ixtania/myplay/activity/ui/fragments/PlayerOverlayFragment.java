package com.ixtania.myplay.activity.ui.fragments;

/**
 * A screen laid over the home content that the full player closes before it opens, so the
 * player is not hidden behind it.
 */
public class PlayerOverlayFragment extends BaseFragment {

    /**
     * Takes the overlay off the screen.
     */
    public void closeOverlay() {
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
