/*
 * Hosts the downloads collection screen: a ViewPager with six tabs whose fragments the inner
 * adapter creates on demand and records by position. Selecting a page reports a tab event and a
 * tracked screen name, resets the layout translation of the recorded tabs and notifies the chosen
 * tab. Toolbar sort actions and parent pause reach the tab fragments through the same map.
 * Lifecycle order matters: onCreate loads the preferences that onCreateView's setup reads,
 * onActivityCreated builds the toolbar a second time through showCollections, and a 100 ms post
 * picks the start tab from the arguments.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.PageIndicator.MagicIndicator;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.PagerIndicatorHelper;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

public class DownloadSwipeFragment extends BaseFragment implements View.OnClickListener {
    public Toolbar toolbar;
    View swipeView;
    private MagicIndicator indicator;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private PagerIndicatorHelper indicatorBinder;
    View rootView;
    /**
     * Position of the last tab chosen through the page listener, taken from that tab's
     * getTabPosition. It is the start page passed to setupViewPager when the view is built.
     */
    private int currentTab = 0;

    public int getCurrentTab() {
        return currentTab;
    }

    public View getSwipeView() {
        return swipeView;
    }

    /**
     * Screen name currently tracked by AnalyticsTracker2. It stays null until setupViewPager sets
     * the songs screen.
     */
    private String pendingTab = null;

    /**
     * Ends tracking of the current screen without clearing the field. setPendingTab overwrites it
     * right after, and onDestroyView relies on it still holding the last name.
     */
    private void clearPendingTab() {
        if (!TextUtils.isEmpty(pendingTab)) {
            AnalyticsTracker2.endScreen(pendingTab);
        }
    }

    /**
     * Switches tracked screens in order: end the old one, store the new name, then start tracking
     * it. An empty or null name only ends the old screen.
     */
    private void setPendingTab(String pendingTab) {
        clearPendingTab();
        this.pendingTab = pendingTab;
        if (!TextUtils.isEmpty(pendingTab)) {
            AnalyticsTracker2.trackScreen(pendingTab);
        }
    }


    /**
     * Pager adapter that creates the download tab fragments and keeps them
     * by position.
     */
    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Tab titles in page order, so each index is the pager position: songs 0, playlists 1,
         * albums 2, videos 3, podcast episodes 4, podcast albums 5. selectTabFromArguments and
         * onPageSelected use these same numbers.
         */
        private final String[] titles;
        /**
         * Tab fragments keyed by position, filled as getItem creates them. A position the pager
         * has not yet instantiated has no entry.
         */
        SparseArray<Fragment> fragmentsByPosition;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.titles = new String[]{
                    getString(R.string.favorite_title_songs),
                    getString(R.string.favorite_title_playlists),
                    getString(R.string.favorite_title_albums),
                    getString(R.string.favorite_title_videos),
                    getString(R.string.favorite_title_podcast_epiosde),
                    getString(R.string.favorite_title_podcast_album)
            };
            fragmentsByPosition = new SparseArray<Fragment>();
        }

        /**
         * Returns null when no fragment has been created for the position.
         */
        private Fragment getFragmentAt(int position) {
            return fragmentsByPosition.get(position, null);
        }

        /**
         * Chooses the fragment class by comparing the page title with each title resource, not by
         * index, so the mapping follows the titles array. For index 3 the title is the videos
         * string, so a DownloadMusicFragment is built. Each new fragment is given its position and
         * stored in fragmentsByPosition before it is returned.
         */
        @Override
        public Fragment getItem(int index) {
            if (getPageTitle(index).equals(getString(R.string.favorite_title_songs))) {
                OfflineSongsFragment f = new OfflineSongsFragment();
                f.setTabPosition(index);
                fragmentsByPosition.put(index, f);
                return f;
            } else {
                if (getPageTitle(index).equals(getString(R.string.favorite_title_podcast_epiosde))) {
                    PodcastEpisodesTabFragment f = new PodcastEpisodesTabFragment();
                    f.setTabPosition(index);
                    fragmentsByPosition.put(index, f);
                    return f;
                } else if (getPageTitle(index).equals(getString(R.string.favorite_title_podcast_album))) {
                    DownloadAlbumsFragment2 f = new DownloadAlbumsFragment2();
                    f.setTabPosition(index);
                    fragmentsByPosition.put(index, f);
                    return f;
                } else if (getPageTitle(index).equals(getString(R.string.favorite_title_videos))){
                    DownloadMusicFragment f = new DownloadMusicFragment();
                    f.setTabPosition(index);
                    fragmentsByPosition.put(index, f);
                    return f;
                } else if (getPageTitle(index).equals(getString(R.string.downloads_tab_tile_on_device))){
                    DownloadsOnDeviceFragment f = new DownloadsOnDeviceFragment();
                    // This type takes its position through setListType rather than setTabPosition.
                    f.setListType(index);
                    fragmentsByPosition.put(index, f);
                    return f;
                } else if (getPageTitle(index).equals(getString(R.string.favorite_title_playlists))){
                    DownloadPlaylistsFragment f = new DownloadPlaylistsFragment();
                    f.setTabPosition(index);
                    fragmentsByPosition.put(index, f);
                    return f;
                } else if (getPageTitle(index).equals(getString(R.string.favorite_title_albums))) {
                    DownloadAlbumsFragment f = new DownloadAlbumsFragment();
                    f.setTabPosition(index);
                    fragmentsByPosition.put(index, f);
                    return f;
                } else {
                    DefaultTabFragment f = new DefaultTabFragment();
                    f.setTabPosition(index);
                    fragmentsByPosition.put(index, f);
                    return f;
                }
            }
        }

        @Override
        public int getCount() {
            // Six pages, one per entry in titles.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private AppPreferences userSession;
    private DataManager dataManager;

    /**
     * Initialize the view pager, the indicator and the offline message views.
     */
    private void setupViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        swipeView = rootView.findViewById(R.id.llMainDownloadSwipeView);
        // userSession comes from onCreate, which must have run first. The banner starts hidden on
        // both branches; this fragment becomes the close button's listener only when the message
        // is enabled.
        if (userSession.isOfflineTabMessageEnabled()) {
            rootView.findViewById(R.id.offline_tab_message).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_help_close).setOnClickListener(this);
        } else
            rootView.findViewById(R.id.offline_tab_message).setVisibility(View.GONE);

        // A failure while building the pager is printed and skipped, so the indicator and padding
        // steps still run.
        try {
            setupViewPager(currentTab);

        } catch (Exception e) {
            e.printStackTrace();
        }
        indicator = (MagicIndicator) rootView.findViewById(R.id.indicator);
        // initIndicator reads the viewPager field, so it must follow the findViewById above.
        initIndicator();

        // After 500 ms the pager's top padding is set to the banner's height when the message is
        // enabled, and to 0 otherwise. Left, right and bottom padding are kept.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userSession.isOfflineTabMessageEnabled()) {

                    viewPager.setPadding(viewPager.getPaddingLeft(), rootView.findViewById(R.id.offline_tab_message).getHeight(), viewPager.getPaddingRight(), viewPager.getPaddingBottom());
                } else
                    viewPager.setPadding(viewPager.getPaddingLeft(), 0, viewPager.getPaddingRight(), viewPager.getPaddingBottom());
            }
        }, 500);

    }

    private void initIndicator()
    {
        indicatorBinder = new PagerIndicatorHelper(getActivity());
        indicatorBinder.attach(viewPager,indicator);
    }

    /**
     * Opens the tab named by the first true flag, checked in the order below. With no arguments or
     * no flag, the pager stays on its start page. For example, download_videos opens page 3.
     */
    private void selectTabFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("download_songs", false)) {
            viewPager.setCurrentItem(0);
        } else if (arguments != null && arguments.getBoolean("download_videos", false)) {
            viewPager.setCurrentItem(3);
        } else if(arguments != null && arguments.getBoolean("download_playlist", false)) {
            viewPager.setCurrentItem(1);
        } else if(arguments != null && arguments.getBoolean("download_album", false)) {
            viewPager.setCurrentItem(2);
        } else if(arguments != null && arguments.getBoolean("download_podcast_epiosdes", false)) {
            viewPager.setCurrentItem(4);
        } else if(arguments != null && arguments.getBoolean("download_podcast_album", false)) {
            viewPager.setCurrentItem(5);
        }
    }

    /**
     * Add the pager adapter and a page change listener to the view pager.
     */
    private void setupViewPager(int pos) {
        try {
            // A new adapter is built on the child fragment manager, so the tab fragments belong to
            // this fragment.
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            // setCurrentItem below runs before the page listener is attached, so the first
            // selection fires no onPageSelected. The songs tab event and screen are recorded here
            // directly instead.
            AnalyticsTracker.trackEvent(AnalyticsCategory.Offline.toString(), AnalyticsAction.TabTapped.toString(), AnalyticsLabel.SongsTab.toString(), 0);
            setPendingTab("download_songs");
            // Keeps up to three pages on each side of the current one. From page 0, pages 0 to 3
            // are created and recorded, while pages 4 and 5 are created once the user moves
            // nearer.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(pos);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int position_offset_pix) {

                }


                @Override
                public void onPageSelected(int position) {
                    // Null if the pager has not created this page yet. In that case no tab event
                    // or notification is sent, but the toolbar and translations are still reset.
                    Fragment tab = pagerAdapter.getFragmentAt(position);
                    if (tab instanceof BaseDownloadFragment) {
                        String section = "";
                        // Each listed position swaps the tracked screen through setPendingTab. For
                        // a position not listed, the section label sent below stays empty.
                        if (position == 0) {
                            section = AnalyticsLabel.SongsTab.toString();
                            setPendingTab("download_songs");
                        } else if (position == 3) {
                            section = AnalyticsLabel.VideoTab.toString();
                            setPendingTab("download_video");
                        } else if (position == 1) {
                            section = AnalyticsLabel.PlaylistTab.toString();
                            setPendingTab("download_playlists");
                        } else if (position == 4) {
                            section = AnalyticsLabel.PodcastEpisodeTab.toString();
                            setPendingTab("download_episodes");
                        } else if (position == 5) {
                            section = AnalyticsLabel.PodcastAlbumATab.toString();
                            setPendingTab("download_podcasts");
                        } else if (position == 2) {
                            section = AnalyticsLabel.AlbumTab.toString();
                            setPendingTab("download_albums");
                        }
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Offline.toString(),
                                AnalyticsAction.TabTapped.toString(),
                                section, 0);
                        // currentTab changes only for BaseDownloadFragment tabs. It becomes the
                        // page restored by setupViewPager if the view is rebuilt.
                        currentTab = ((BaseDownloadFragment) tab).getTabPosition();
                        ((BaseDownloadFragment) tab).onTabSelected();
                    }
                    // Any page change brings the toolbar and swipe view back to their unscrolled
                    // place.
                    HomeActivity.showToolbar(getActivity());
                    View view = getSwipeView();
                    if (view != null)
                        view.setTranslationY(0);
                    // Clears the layout translation of the recorded tabs, not just the selected
                    // one, before the selected tab is told it is shown.
                    SparseArray<Fragment> fragmentsByPosition = pagerAdapter.fragmentsByPosition;
                    for (int i = 0; i < fragmentsByPosition.size(); i++) {
                        Fragment fragment = fragmentsByPosition.get(i);
                        if (fragment instanceof BaseDownloadFragment) {
                            BaseDownloadFragment fragmentContent =
                                    (BaseDownloadFragment) fragment;
                            fragmentContent.resetLayoutTranslation();
                        }
                    }
                    // onTabShown comes last, after the translations are reset.
                    if (tab instanceof BaseDownloadFragment)
                        ((BaseDownloadFragment) tab).onTabShown();


                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Does nothing until the adapter exists and has created at least one tab.
     */
    private void refreshTabs() {
        if (pagerAdapter == null || pagerAdapter.fragmentsByPosition == null || pagerAdapter.fragmentsByPosition.size() <= 0) {
            return;
        }
        SparseArray<Fragment> fragmentsByPosition = pagerAdapter.fragmentsByPosition;
        for (int i = 0; i < fragmentsByPosition.size(); i++) {
            Fragment fragment = fragmentsByPosition.get(i);
            if (fragment instanceof BaseDownloadFragment) {
                BaseDownloadFragment fragmentContent =
                        (BaseDownloadFragment) fragment;
                fragmentContent.resetLayoutTranslation();
            }
        }
    }

    /**
     * Stops tracking the current tab before the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // Ends tracking of the last screen before the view goes away.
        clearPendingTab();
        super.onDestroyView();
    }

    /**
     * Notify the tab fragments that this fragment is paused.
     */
    private void stopTabFragments() {

        // Returns early when called before the pager was built.
        if (pagerAdapter == null)
            return;
        if (pagerAdapter.fragmentsByPosition == null)
            return;
        SparseArray<Fragment> fragmentsByPosition = pagerAdapter.fragmentsByPosition;
        for (int i = 0; i < fragmentsByPosition.size(); i++) {
            Fragment fragment = fragmentsByPosition.get(i);
            // DownloadPlaylistsFragment and DownloadMusicFragment are tested before
            // BaseDownloadFragment, so a fragment matching an earlier check gets only that cast.
            // Each call has its own try, so one failing tab does not stop the rest.
            if (fragment instanceof DownloadPlaylistsFragment) {
                try {
                    ((DownloadPlaylistsFragment) fragment).onParentPaused();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (fragment instanceof DownloadMusicFragment) {
                try {
                    ((DownloadMusicFragment) fragment).onParentPaused();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (fragment instanceof BaseDownloadFragment) {
                try {
                    ((BaseDownloadFragment) fragment).onParentPaused();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            }
        }
    }

    /**
     * Runs twice per view: from onCreateView and again from showCollections through
     * onActivityCreated. It builds a back-arrow toolbar with the collections title and swaps in
     * the main action bar menu, with the news item hidden and a tinted filter item shown. It then
     * hands the toolbar to MainActivity.
     */
    private void setupToolbar() {
        ((MainActivity) getActivity()).prepareToolbar();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");
        TextView tvTitle = (LanguageTextView) toolbar.findViewById(R.id.header);
        TextView tvSubTitle = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
        tvTitle.setText(getString(R.string.main_actionbar_settings_menu_item_my_collections));
        tvSubTitle.setVisibility(View.GONE);
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Menu menu = toolbar.getMenu();

        // Clearing before inflating keeps the second call from adding the menu items again.
        if (menu != null) {
            menu.clear();
        }
        // Inflate your menu.
        toolbar.inflateMenu(R.menu.menu_main_actionbar);
        menu = toolbar.getMenu();
        if (menu != null) {
            try {
                // If the news item is not found, the exception is logged and the filter item is
                // left as inflated.
                menu.findItem(R.id.menu_item_news_feed).setVisible(false);
                MenuItem filterItem = menu.findItem(R.id.menu_item_main_actionbar_filter);
                if (filterItem != null) {
                    filterItem.setVisible(true);
                    Drawable mFilterItemDrawable = getResources().getDrawable(R.drawable.ic_offline_filter);
                    // mutate gives this drawable its own state, so the color filter does not tint
                    // other users of the same icon resource.
                    mFilterItemDrawable.mutate().setColorFilter(AppUtils2.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.black), PorterDuff.Mode.SRC_ATOP);
                    filterItem.setIcon(mFilterItemDrawable);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item is resolved to a view in the layout with the same id. When none
                        // exists, null is passed on to the tab's sort handler.
                        View view = rootView.findViewById(item.getItemId());
                        handleMenuAction(view);
                        return false;
                    }
                });

        // Change the color.

        if (!TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getThemeJson())) {
            // A stored theme JSON selects the themed style; otherwise the default styling applies.
            AppUtils2.applyThemedToolbar(getActivity(), toolbar);
        } else {
            AppUtils2.styleToolbar(getActivity(), toolbar);
        }
        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
    }


    /**
     * Routes a toolbar sort action to the fragment on the current page. Nothing happens if that
     * page has not been created or matches none of the listed types. DownloadsOnDeviceFragment is
     * the only type that uses showSortOptions instead of onSortClicked.
     */
    public void handleMenuAction(View view) {
        int currentItem = viewPager.getCurrentItem();
        Fragment fragmentAt = pagerAdapter.getFragmentAt(currentItem);
        if (fragmentAt instanceof OfflineSongsFragment) {
            ((OfflineSongsFragment) fragmentAt).onSortClicked(view);

        } else if (fragmentAt instanceof DownloadMusicFragment) {
            ((DownloadMusicFragment) fragmentAt).onSortClicked(view);
        } else if (fragmentAt instanceof DownloadPlaylistsFragment) {
            ((DownloadPlaylistsFragment) fragmentAt).onSortClicked(view);
        } else if (fragmentAt instanceof DownloadAlbumsFragment) {
            ((DownloadAlbumsFragment) fragmentAt).onSortClicked(view);
        } else if (fragmentAt instanceof DownloadAlbumsFragment2) {
            ((DownloadAlbumsFragment2) fragmentAt).onSortClicked(view);
        } else if (fragmentAt instanceof PodcastEpisodesTabFragment) {
            ((PodcastEpisodesTabFragment) fragmentAt).onSortClicked(view);
        } else if (fragmentAt instanceof DefaultTabFragment) {
            ((DefaultTabFragment) fragmentAt).onSortClicked(view);
        }else if (fragmentAt instanceof DownloadsOnDeviceFragment)
        {
            ((DownloadsOnDeviceFragment) fragmentAt).showSortOptions(view);
        }
    }

    /**
     * Brings the toolbar and swipe view back into place. Tab translations are reset only when the
     * swipe view exists.
     */
    public void resetTabView() {
        HomeActivity.showToolbar(getActivity());
        View view = getSwipeView();
        if (view != null) {
            view.setTranslationY(0);
            refreshTabs();
        }
    }

    /**
     * Created on the thread that builds the fragment, so resetBackRunnable runs on that thread's
     * looper.
     */
    Handler handler = new Handler();
    /**
     * Set by onBackPressed and cleared 700 ms later by resetBackRunnable.
     */
    boolean isBackHandled = false;
    /**
     * Reopens back handling 700 ms after onBackPressed accepted a press.
     */
    Runnable resetBackRunnable = new Runnable() {
        @Override
        public void run() {
            isBackHandled = false;
        }
    };

    /**
     * Points the main toolbar's navigation button at this fragment's onBackPressed. A click after
     * the fragment has left its activity is ignored.
     */
    public void setupNavigationClick() {
        ((MainActivity) getActivity()).mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Hides the home header and sets the main action bar title. Then, in that order, it installs
     * the navigation listener and this fragment's own toolbar.
     */
    public void showCollections(boolean profile, boolean hideProfile) {
        hideHomeHeader();
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.main_actionbar_settings_menu_item_my_collections), "");
        ((MainActivity) getActivity()).refreshToolbar();
        setupNavigationClick();
        setupToolbar();
    }

    /**
     * The cast fails when the host is not a HomeActivity. The exception is printed and the header
     * is left as it is.
     */
    public void hideHomeHeader() {
        try {
            ((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTabScrolled(int visibleMediaRows, int tabHeight) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView exists for setupToolbar.
        showCollections(false, false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_help_close:
                // Once the preference is off, later views of this screen do not register this
                // listener. The banner is hidden now and the top padding from setupViews's delayed
                // step is removed.
                userSession.setOfflineTabMessageEnabled(false);
                rootView.findViewById(R.id.offline_tab_message).setVisibility(View.GONE);
                viewPager.setPadding(viewPager.getPaddingLeft(), 0, viewPager.getPaddingRight(), viewPager.getPaddingBottom());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).onFragmentOpened();
        // userSession must be loaded here, before onCreateView, because setupViews reads it.
        dataManager = DataManager.getInstance(getActivity());
        userSession = dataManager.getAppSettings();
        AudioCacheUtils.initialize(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download_swipefragment, container, false);
        setupViews(rootView);
        // Posted 100 ms later, so the pager already has its adapter and listener, and a tab change
        // made here reaches onPageSelected.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                selectTabFromArguments();

            }
        }, 100);
        setupToolbar();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button is handled as back and consumed.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalls, on every resume, the main toolbar listener that showCollections first set.
        setupNavigationClick();
    }

    @Override
    public boolean onBackPressed() {
        try {
            // A second press within 700 ms is swallowed. A press at 0 ms and another at 300 ms
            // return true for the second without action, while a press at 800 ms is processed
            // normally.
            if (isBackHandled) return true;
            isBackHandled = true;
            // A failure clearing navigation is logged but does not stop the back handling.
            try {
                ((MainActivity) getActivity()).clearNavigation();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            handler.postDelayed(resetBackRunnable, 700);
            // With the full player open, back closes it unless it is mid-animation, and the press
            // is consumed either way; the collections screen stays.
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating())
                    ((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();

                return true;
            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()) {
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Reached when the player bar is missing, when the bar is animating with the full player
        // closed, or when an exception was thrown.
        return false;
    }

    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();

    }

    @Override
    protected void onFragmentHidden() {
        super.onFragmentHidden();
    }

    @Override
    protected void onFragmentPaused() {
        // Tabs are told the parent is paused before the base class handles the pause.
        stopTabFragments();
        super.onFragmentPaused();
    }
}
