package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.SearchResultFragment;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen: holds the search field (a SectionFragment) and the results page (a
 * SearchResultFragment), and hands what the user does with a result to the activity, which must
 * implement MediaActionListener.
 */
public class MediaActionsFragment extends BaseFragment {

    /**
     * What the user asked to do with a media item shown on a listing or search screen.
     */
    public interface MediaActionListener {

        void onPlayNow(MediaItem item);

        void onAddToQueue(MediaItem item);

        void onSaveOffline(MediaItem item);

        void onShowArtist(MediaItem item);

        /**
         * The item itself was tapped.
         */
        void onMediaItemClick(MediaItem item);

        /**
         * Opens the details of item. isClickFromPlayDirect asks to start playing as well;
         * mediaItems is the list the item was picked from, or null.
         */
        void onShowDetails(MediaItem item, boolean isClickFromPlayDirect, ArrayList<MediaItem> mediaItems);

        /**
         * Opens the details of item, picked from no list.
         */
        default void onShowDetails(MediaItem item, boolean isClickFromPlayDirect) {
            onShowDetails(item, isClickFromPlayDirect, null);
        }

        /**
         * Opens the album of item. A listener that shows no albums ignores it.
         */
        default void onShowAlbum(MediaItem item, boolean isClickFromPlayDirect) {
        }

        /**
         * Plays the video item, with items as the list to play on from. A listener that plays no
         * videos ignores it.
         */
        default void onPlayVideo(MediaItem item, List<MediaItem> items, boolean isRepetation) {
        }
    }

    /**
     * The section page shown above the results: the search field.
     */
    public SectionFragment sectionFragment;
    private SearchResultFragment resultsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The section page (the search field) above the results page.
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // The screen is added over home's feed, so it paints the page's background.
        content.setBackgroundColor(AppUtils2.getThemeColor(inflater.getContext(), R.attr.bgColor, R.color.white));
        FrameLayout section = new FrameLayout(inflater.getContext());
        section.setId(R.id.search_section_container);
        content.addView(section, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.main_fragmant_container);
        content.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.main_fragmant_container);
        if (existing instanceof SearchResultFragment) {
            resultsFragment = (SearchResultFragment) existing;
            sectionFragment = (SectionFragment) getChildFragmentManager().findFragmentById(R.id.search_section_container);
        } else {
            resultsFragment = new SearchResultFragment();
            // The results page reads "fragment_argument_query", "fragment_argument_type"... from
            // the arguments given to this screen.
            resultsFragment.setArguments(getArguments());
            sectionFragment = new SectionFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.main_fragmant_container, resultsFragment)
                    .replace(R.id.search_section_container, sectionFragment)
                    .commitAllowingStateLoss();
        }
        if (getActivity() instanceof MediaActionListener) {
            resultsFragment.setListener((MediaActionListener) getActivity());
        }
    }

    /**
     * Searches query on the results page. searchType and typeId narrow the search; null or empty
     * searches everything.
     */
    public void performSearch(String query, String searchType, String typeId) {
        if (resultsFragment != null) {
            resultsFragment.search(query, searchType, typeId);
        }
    }

    /**
     * Brings the results page back to its state when the screen was opened: title, navigation
     * and toolbar.
     */
    public void resetState() {
        if (resultsFragment != null && resultsFragment.isAdded()) {
            resultsFragment.showFragment(false, true);
        }
    }
}
