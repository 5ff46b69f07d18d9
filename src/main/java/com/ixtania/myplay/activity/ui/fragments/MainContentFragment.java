package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Home" page of the home pager (the other page is "For you"). The page itself is empty: the
 * screen of the selected bottom tab shows over it in the home container. Logout and language
 * changes reach the music home screens through it.
 */
public class MainContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * After a logout the music home screens show the signed-out content.
     */
    public void refreshAfterLogout() {
        for (HomeContentFragment fragment : getHomeContentFragments()) {
            fragment.refreshContent(false);
        }
    }

    /**
     * The music home screens drop what they show (the language changed).
     */
    public void clearContent() {
        for (HomeContentFragment fragment : getHomeContentFragments()) {
            fragment.clearContent();
        }
    }

    private List<HomeContentFragment> getHomeContentFragments() {
        List<HomeContentFragment> fragments = new ArrayList<HomeContentFragment>();
        if (getActivity() != null) {
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeContentFragment) {
                    fragments.add((HomeContentFragment) fragment);
                }
            }
        }
        return fragments;
    }
}
