package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.ui.MainActivity;

import java.util.Map;

/**
 * Base of the screens shown inside the home activity. It tells the activity which screen is
 * active (FragmentListener), turns the fragment lifecycle into the onFragment* hooks, and gives
 * the screen the first say over a back press.
 */
public class BaseFragment extends Fragment {

    /**
     * Implemented by the activity hosting the screens.
     */
    public interface FragmentListener {

        /**
         * The given screen is now the one the user sees.
         */
        void setActiveFragment(BaseFragment baseFragment);
    }

    private FragmentListener fragmentListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            fragmentListener = (FragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        fragmentListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment stays behind the one on top, so it does not become the active one.
        if (fragmentListener != null && !isHidden()) {
            fragmentListener.setActiveFragment(this);
        }
        onResumeFragment();
    }

    @Override
    public void onPause() {
        onFragmentPaused();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHidden();
        } else {
            if (fragmentListener != null) {
                fragmentListener.setActiveFragment(this);
            }
            onFragmentShown();
        }
    }

    /**
     * The activity's back hook: called on a back press while this screen is active. Returns true
     * when the screen consumed it, so the activity does nothing more.
     */
    public boolean consumeBackPress() {
        return false;
    }

    /**
     * The screen's own back (its toolbar's back arrow), which may hand the press on to the
     * activity. Returns true when it handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Hands a response fetched for this screen to it, when it listens for responses.
     */
    public void onResponse(int requestCode, Map<String, Object> response) {
        if (this instanceof ResponseListener) {
            ((ResponseListener) this).onSuccess(requestCode, response);
        }
    }

    /**
     * Has the screen load its content again (onRefreshFragment).
     */
    public final void dispatchRefresh() {
        onRefreshFragment();
    }

    /**
     * Tells the screen the user signed in or out (onUserStatusChanged).
     */
    public final void dispatchUserStatusChanged() {
        onUserStatusChanged();
    }

    /**
     * Tells the screen the user's data was refreshed (onUserDataRefreshed).
     */
    public final void dispatchUserDataRefreshed() {
        onUserDataRefreshed();
    }

    /**
     * Has the screen rebuild what it shows (onContentRefresh).
     */
    public final void dispatchContentRefresh() {
        onContentRefresh();
    }

    /**
     * Hides the loading dialog of the hosting activity.
     */
    protected void hideLoading() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideLoadingDialog();
        }
    }

    /**
     * The view was created.
     */
    protected void onFragmentReady() {
    }

    /**
     * The fragment was shown again after being hidden.
     */
    protected void onFragmentShown() {
    }

    /**
     * The fragment was hidden under another one.
     */
    protected void onFragmentHidden() {
    }

    /**
     * The fragment resumed.
     */
    protected void onResumeFragment() {
    }

    /**
     * The fragment is pausing.
     */
    protected void onFragmentPaused() {
    }

    /**
     * The screen should load its content again.
     */
    protected void onRefreshFragment() {
    }

    /**
     * The user signed in or out.
     */
    protected void onUserStatusChanged() {
    }

    /**
     * The user's data (favourites, playlists) was refreshed.
     */
    protected void onUserDataRefreshed() {
    }

    /**
     * The content shown should be rebuilt from what the screen already holds.
     */
    protected void onContentRefresh() {
    }

    /**
     * Shows what was kept from the last load until fresh data arrives.
     */
    protected void loadCachedData() {
    }

    /**
     * Hides the screen's ad view, when ads are not to be shown.
     */
    protected void hideAdView() {
    }
}
