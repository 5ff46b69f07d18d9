/*
 * Shows a news feed page inside the main activity. On creation it locks the activity's navigation,
 * collapses and hides the player, and on a HomeActivity also calls clearOrientationPending and
 * showDefaultScreen. The view is inflated from its layout, and a fragment toolbar is built on it
 * and handed to the activity. Back presses go first to the activity's player bar, then to the
 * fragment back stack, and finally remove this fragment.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

public class NewsFeedFragment extends BaseFragment {

    public Toolbar toolbar;
    View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getActivity() is cast to MainActivity without a check, so this fragment must be hosted
        // by a MainActivity. The HomeActivity calls below run only when the host is also that
        // subclass.
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).lockNavigation();
        ((MainActivity) getActivity()).collapseFullPlayer();
        ((MainActivity) getActivity()).setMiniPlayerVisible(false);
        if(getActivity()!=null && getActivity() instanceof HomeActivity){
            ((HomeActivity) getActivity()).clearOrientationPending();
            ((HomeActivity) getActivity()).showDefaultScreen();
        }
    }

    private void setupToolbar(View view) {
        // Returns before touching the toolbar when given a null view, which is what refreshToolbar
        // passes if onCreateView has not run yet.
        if (view == null) return;
        // Failures from prepareToolbar are swallowed, so the fragment's own toolbar is still
        // built.
        try {
            ((MainActivity) getActivity()).prepareToolbar();
        } catch (Exception ignored) {

        }
        toolbar = view.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");

        TextView headerTextView = (LanguageTextView) toolbar.findViewById(R.id.header);
        TextView tss = (LanguageTextView) toolbar.findViewById(R.id.header_sub);

        headerTextView.setText(getString(R.string.newsfeed_title));
        // Only the main header line carries text; the subtitle line is hidden and the text
        // container is made visible.
        tss.setVisibility(View.GONE);

        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow runs the same back handling as the system back key, and its
                // result is discarded.
                onBackPressed();
            }
        });
        AppUtils2.styleToolbar(getActivity(), toolbar);
        ((MainActivity)getActivity()).setFragmentToolbar(toolbar);
    }

    /**
     * Both flags are ignored; the toolbar is rebuilt from the stored content view.
     */
    public void refreshToolbar(boolean translitions,boolean show) {
        setupToolbar(contentView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       contentView=inflater.inflate(R.layout.fragment_braze_news_feed,container,false);
        getChildFragmentManager().beginTransaction().commitAllowingStateLoss();
        setupToolbar(contentView);
        return contentView;
    }

    @Override
    public boolean onBackPressed() {
        try {
            // When the full player is open, the player bar gets the back press first, and the
            // player is closed only if the bar did not consume it. Either way the press counts as
            // handled.
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
                if (!((MainActivity) getActivity()).playerBar.handleBackPressed()) {
                    ((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
                }
                return true;
            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.handleBackPressed()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Reached when there is no player bar, when the player bar consumed the press, or after a
        // logged exception.
        return false;
    }
}
