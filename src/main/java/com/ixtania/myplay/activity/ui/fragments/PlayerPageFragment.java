package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/**
 * The full player's centre page. It is see-through, so the artwork and controls of the full
 * player show behind it; its layout is where the full player puts a banner.
 */
public class PlayerPageFragment extends Fragment {

    private RelativeLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentLayout = new RelativeLayout(getActivity());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return contentLayout;
    }

    @Override
    public void onDestroyView() {
        contentLayout = null;
        super.onDestroyView();
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Back from another page of the full player returns to this one.
     */
    public void handleBackPress() {
        if (getParentFragment() instanceof FullMusicPlayerFragment) {
            ((FullMusicPlayerFragment) getParentFragment()).handleBackPress();
        }
    }
}
