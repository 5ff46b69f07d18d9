/*
 * Shows the user's playlists in a four-page ViewPager whose pages are child fragments, and keeps
 * the visible page's list current. onCreateView inflates the layout, registers two broadcast
 * receivers, then builds the pager and toolbar; setupViewPager also asks DataManager for the
 * playlist listing, and onSuccess stores the result in a static field and hands it to whichever
 * page fragments already exist. Page selection, cache broadcasts and refreshPlaylists all funnel
 * into refreshCurrentPage, which also switches the analytics screen name. onDestroyView
 * unregisters the receivers and releases the cache helper, and the user and content refresh hooks
 * rebuild the pager from scratch.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.PageIndicator.MagicIndicator;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.CacheHelper;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.FavoritePlaylistFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistAllFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistByMeFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistDownloadFragment;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;

import java.util.Map;

public class PlaylistsFragment extends BaseFragment implements ResponseListener {
    /**
     * Page indices used with getFragmentAt and currentPage; they only line up with the pages
     * because getItem picks the fragment type from pageTitles, whose order is all, by-me,
     * favorites, downloads.
     */
    public static int TAB_ALL = 0;
    public static int TAB_BY_ME = 1;
    public static int TAB_FAVORITES = 2;
    public static int TAB_DOWNLOADS = 3;
    /**
     * Argument key whose int value is the page to open; setupViewPager reads it and switches to
     * that page after a delay.
     */
    public static String REDIRECT_TO_KEY = "redirect_to";


    private ViewPager viewPager;

    private PagerIndicatorHelper tabIndicatorHelper;
    private android.view.View rootView;
    private MagicIndicator magicIndicator;
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
    private PlaylistPagerAdapter pagerAdapter;
    private DataManager mediaCacheManager;
    private CacheHelper cacheHelper;
    private PlaylistsFragment.CacheStateReceiver cacheStateReceiver;
    /**
     * Static, so it is shared by every instance and outlives this fragment's view; it is written
     * only in onSuccess and read through getCachedHomeResponse.
     */
    private static HomeListingResponse cachedHomeResponse;
    private PlaylistsFragment.PlaylistEditedReceiver playlistEditedReceiver;
    /**
     * Updated in onPageSelected; refreshCurrentPage branches on it, and any value other than 0, 1
     * or 2 falls into the downloads branch.
     */
    private int currentPage = TAB_ALL;
    /**
     * Remembered so trackScreen can end the previous analytics screen before starting the next
     * one.
     */
    private String currentScreenName = null;

    public Toolbar toolbar;

    /**
     * Checks run in a fixed order: an open full player is closed and the press is consumed; a
     * missing or animating player bar leaves the press unhandled; otherwise the back stack is
     * popped, or, when it is empty, this fragment removes itself.
     */
    @Override
    public boolean onBackPressed() {
        try {
            if (((com.ixtania.myplay.activity.ui.MainActivity) this.getActivity()).playerBar != null && ((com.ixtania.myplay.activity.ui.MainActivity) this.getActivity()).playerBar.isFullPlayerOpen()) {
                if (!((com.ixtania.myplay.activity.ui.MainActivity) this.getActivity()).playerBar.isAnimating()) {
                    ((com.ixtania.myplay.activity.ui.MainActivity) this.getActivity()).playerBar.closeFullMusicPlayer();
                }

                // Returns true even while the player is animating, so the press is swallowed
                // rather than falling through to popping the back stack mid-animation.
                return true;
            }

            if (((com.ixtania.myplay.activity.ui.MainActivity) this.getActivity()).playerBar == null || ((com.ixtania.myplay.activity.ui.MainActivity) this.getActivity()).playerBar.isAnimating()) {
                return false;
            }

            if (this.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager fm = this.getActivity().getSupportFragmentManager();
                fm.popBackStack();
                return true;
            }

            // Reached only when the back stack is empty, so the fragment takes itself off the
            // screen directly.
            FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
            return true;

        } catch (Exception e) {

            AppLogger.logException(e);
        }
        // Reached only when one of the steps above threw, for example a null activity after
        // detaching.
        return false;
    }

    public static final HomeListingResponse getCachedHomeResponse() {
        return cachedHomeResponse;
    }

    /**
     * Pushes a playlist rename into the pages that already exist; the favorites page is not told,
     * and the downloads page uses updateItemName instead of onPlaylistEdited.
     */
    private class PlaylistEditedReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent.getAction().equals("action_playlist_edited")) {
                long playlistId = intent.getLongExtra("extra_playlist_id", 0);
                String playlistName = intent.getStringExtra("extra_playlist_name");
                // A playlist id of 0 is the getLongExtra default, so a missing id or an empty name
                // means the broadcast is ignored.
                if (playlistId != 0 && !TextUtils.isEmpty(playlistName) && pagerAdapter != null) {

                    Fragment allFragment = pagerAdapter.getFragmentAt(TAB_ALL);
                    if (allFragment != null) {
                        ((PlaylistAllFragment) allFragment).onPlaylistEdited(playlistId, playlistName);
                    }
                    Fragment byMeFragment = pagerAdapter.getFragmentAt(TAB_BY_ME);
                    if (byMeFragment != null) {
                        ((PlaylistByMeFragment) byMeFragment).onPlaylistEdited(playlistId, playlistName);
                    }
                    Fragment downloadFragment = pagerAdapter.getFragmentAt(TAB_DOWNLOADS);
                    if (downloadFragment != null) {
                        ((PlaylistDownloadFragment) downloadFragment).updateItemName(playlistId, playlistName);
                    }
                }
            }
        }

    }

    /**
     * Five actions are registered for it in onCreateView, but only these three trigger a refresh;
     * the other two only produce the log line.
     */
    class CacheStateReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            AppLogger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());

            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.user_playlist_cached")
                    || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.playlist_cached")
                    || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {

                try {
                    // Wrapped because refreshCurrentPage casts and dereferences page fragments
                    // that may not exist yet.
                    refreshCurrentPage(true);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    /**
     * Called from onCreateView and from the three refresh hooks after they detach the old adapter,
     * so each call creates a new adapter with an empty fragment map and sends a new listing
     * request.
     */
    private void setupViewPager() {
        try {

            // Set up the view pager with the sections adapter.
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            magicIndicator = (MagicIndicator) rootView.findViewById(R.id.indicator);

            // Uses the child fragment manager so the page fragments belong to this fragment and go
            // away with it.
            pagerAdapter = new PlaylistPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int itemPosition) {
                    // Stored before refreshing so refreshCurrentPage acts on the page just
                    // selected.
                    currentPage = itemPosition;
                    try {
                        refreshCurrentPage(true);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
            // With four pages, a limit of 3 keeps every page alive once created, so getFragmentAt
            // keeps returning them after the user swipes away.
            viewPager.setOffscreenPageLimit(3);


            final Bundle arguments = getArguments();
            // Posting the switch with a delay gives the pager time to lay out and instantiate its
            // pages. Redirecting to tab 2 waits 500 ms, then setCurrentItem(2) fires
            // onPageSelected, which sets currentPage and refreshes that page.
            if (arguments != null && arguments.containsKey(REDIRECT_TO_KEY)) {
                final int tabIndex = arguments.getInt(REDIRECT_TO_KEY, 0);
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewPager.setCurrentItem(tabIndex);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }, 500);
            } else {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewPager.setCurrentItem(TAB_ALL);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }, 200);
            }
            // ViewPager does not call onPageSelected when the item does not change, so
            // setCurrentItem(TAB_ALL) on a pager already at 0 tracks nothing; the first page is
            // tracked here instead.
            trackScreen("my_playlist_all");

            tabIndicatorHelper = new PagerIndicatorHelper(getActivity());
            tabIndicatorHelper.attach(viewPager, magicIndicator);

            // The manager is nulled in onDestroyView, so it is fetched again when the view is
            // rebuilt.
            if (mediaCacheManager == null) {
                mediaCacheManager = DataManager.getInstance(getActivity().getApplicationContext());
            }
            // This fragment is the listener, so the result arrives in onSuccess and failures in
            // the empty onFailure.
            mediaCacheManager.fetchMediaByType(this, com.ixtania.myplay.activity.data.dao.ixtania.MediaType.PLAYLIST, null);
        } catch (Exception e) {

            AppLogger.logException(e);
        }
    }



    /**
     * Tracks the screen for the current page, then reloads it. With userTriggered true, the by-me
     * and favorites branches first check the fragment and its adapter and the downloads branch
     * checks the fragment; with false they call straight through. The all-pages branch has no null
     * check either way, so callers wrap the call in try/catch.
     */
    private void refreshCurrentPage(boolean userTriggered) {
        if (currentPage == TAB_ALL) {
            trackScreen("my_playlist_all");
            ((com.ixtania.myplay.activity.ui.fragments.PlaylistAllFragment) pagerAdapter.getFragmentAt(currentPage)).refreshList();
        } else if (currentPage == TAB_BY_ME) {
            trackScreen("my_playlist_me");
            PlaylistByMeFragment fragment = (PlaylistByMeFragment) pagerAdapter.getFragmentAt(currentPage);
            if (userTriggered) {
                if (fragment != null && fragment.getAdapter() != null) {
                    fragment.getAdapter().notifyDataSetChanged();
                    fragment.refreshList();
                }
            } else {
                fragment.refreshList();
            }
        } else if (currentPage == TAB_FAVORITES) {
            trackScreen("my_playlist_favorites");
            FavoritePlaylistFragment fragment = (FavoritePlaylistFragment) pagerAdapter.getFragmentAt(currentPage);
            if (userTriggered) {
                if (fragment != null && fragment.getAdapter() != null) {
                    fragment.getAdapter().notifyDataSetChanged();
                    fragment.refreshList();
                }
            } else {
                fragment.refreshList();
            }
        } else {
            // Any page index not matched above lands here; the downloads page clears its adapter's
            // ad layouts before loading again when userTriggered is true.
            trackScreen("my_playlist_downloads");
            PlaylistDownloadFragment fragment = (PlaylistDownloadFragment) pagerAdapter.getFragmentAt(currentPage);
            if (userTriggered) {
                if (fragment != null) {
                    fragment.clearAdapterAdLayouts();
                    fragment.loadPlaylistDownloads();
                }
            } else {
                fragment.loadPlaylistDownloads();
            }
        }
    }

    /**
     * Loads the shown tab's playlists again (a playlist was created or edited).
     */
    public void refreshPlaylists() {
        try {
            // Passes true so a page that is not yet instantiated is skipped rather than
            // dereferenced, except on the all-pages page.
            refreshCurrentPage(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void registerPlaylistReceiver() {
        // The null check stops a second registration when onCreateView runs again before the
        // receiver is unregistered.
        if (playlistEditedReceiver == null) {
            playlistEditedReceiver = new PlaylistEditedReceiver();
            getActivity().registerReceiver(playlistEditedReceiver, new IntentFilter("action_playlist_edited"));
        }
    }

    private void clearScreenTracking() {
        // The name is left in place; trackScreen overwrites it right after.
        if (!TextUtils.isEmpty(currentScreenName)) {
            AnalyticsTracker2.endScreen(currentScreenName);
        }
    }

    /**
     * Ends the previous screen before starting the new one, so switching from "my_playlist_all" to
     * "my_playlist_me" closes the first before opening the second.
     */
    private void trackScreen(String action) {
        clearScreenTracking();
        currentScreenName = action;
        if (!TextUtils.isEmpty(currentScreenName)) {
            AnalyticsTracker2.trackScreen(currentScreenName);
        }
    }

    private void unregisterPlaylistReceiver() {
        if (playlistEditedReceiver != null) {
            getActivity().unregisterReceiver(playlistEditedReceiver);
            // Nulled so registerPlaylistReceiver creates and registers a fresh receiver next time.
            playlistEditedReceiver = null;
        }
    }

    /**
     * The {@link PlaylistPagerAdapter} that will provide fragments for each of
     * the sections. We use a {@link FragmentPagerAdapter} derivative, which
     * will keep every loaded fragment in memory. If this becomes too memory
     * intensive, it may be best to switch to a
     * {@link androidx.fragment.app.FragmentStatePagerAdapter}.
     */
    private class PlaylistPagerAdapter extends FragmentPagerAdapter {
        /**
         * An array of titles for each tab.
         */
        private final String pageTitles[] = {
                getString(R.string.myplaylist_title_all),
                getString(R.string.myplaylist_title_byme),
                getString(R.string.myplaylist_title_favorite),
                getString(R.string.myplaylist_title_download)
        };

        /**
         * Filled when a page is instantiated, so lookups return null for any page not yet
         * instantiated here, and every caller must handle that.
         */
        SparseArray<Fragment> fragmentsByPosition = new SparseArray<Fragment>();

        public PlaylistPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The superclass may hand back a fragment the FragmentManager already holds, for example
         * after state restore, without calling getItem; recording it here keeps the map right in
         * that case too.
         */
        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentsByPosition.put(position, fragment);
            return fragment;
        }

        private Fragment getFragmentAt(int index) {
            // Returns null for a page not yet instantiated, which every caller of getFragmentAt
            // has to allow for.
            return fragmentsByPosition.get(index, null);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment type is chosen by comparing the page title with the string resources,
            // so the pageTitles order decides each page's content; a title matching none of the
            // first three gets a downloads page.
            if (getPageTitle(position).equals(getString(R.string.myplaylist_title_all))) {
                PlaylistAllFragment allFragment = new PlaylistAllFragment();
                fragmentsByPosition.put(position, allFragment);
                return allFragment;
            } else if (getPageTitle(position).equals(getString(R.string.myplaylist_title_byme))) {
                PlaylistByMeFragment byMeFragment = new PlaylistByMeFragment();
                byMeFragment.setMediaType(MediaType.PLAYLIST, null);
                fragmentsByPosition.put(position, byMeFragment);
                return byMeFragment;
            } else if (getPageTitle(position).equals(getString(R.string.myplaylist_title_favorite))) {
                FavoritePlaylistFragment favFragment = new FavoritePlaylistFragment();
                fragmentsByPosition.put(position, favFragment);
                return favFragment;
            } else {
                PlaylistDownloadFragment downloadFragment = new PlaylistDownloadFragment();
                fragmentsByPosition.put(position, downloadFragment);
                return downloadFragment;
            }
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 3 throw ArrayIndexOutOfBoundsException.
            return pageTitles[position];
        }
    }

    /**
     * Needs rootView from onCreateView and a MainActivity host; it fills the fragment's own
     * toolbar (main title set, sub title hidden, back icon) and then hands it to the activity.
     */
    private void setupToolbar() {
        ((MainActivity) this.getActivity()).prepareToolbar();
        this.toolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar_actionbar_fragment);
        this.toolbar.setTitle("");
        LanguageTextView rightTextTitle = (LanguageTextView) toolbar.findViewById(R.id.header);
        LanguageTextView leftTextTitle = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
        rightTextTitle.setText(getString(R.string.main_actionbar_settings_menu_item_my_playlists));
        leftTextTitle.setVisibility(View.GONE);
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);


        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        // The return value of onBackPressed is ignored here.
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through this fragment's own onBackPressed, so the player and back-stack
                // checks apply to the toolbar arrow too.
                onBackPressed();
            }
        });

        AppUtils2.styleToolbar(getActivity(), toolbar);
        ((com.ixtania.myplay.activity.ui.MainActivity) this.getActivity()).setFragmentToolbar(toolbar);
    }

    /**
     * Needs pagerAdapter, which exists only after setupViewPager has run; returns null for a page
     * not yet instantiated.
     */
    public Fragment getPageFragment(int pageIndex) {
        return pagerAdapter.getFragmentAt(pageIndex);
    }

    /**
     * Points the activity's main toolbar arrow at the activity's back handling; re-applied in
     * onResume and onTabVisible because other screens can replace the listener.
     */
    public void setBackNavigation() {
        ((MainActivity) this.getActivity()).mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {

                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * Re-applies the title, status bar colour, hidden home controls and back navigation, then
     * rebuilds the fragment toolbar, for when this screen is shown again.
     */
    public void onTabVisible(boolean animate, boolean isBackFromOtherScreen) {
        ((MainActivity) this.getActivity()).setActionBarTitle(getString(R.string.main_actionbar_settings_menu_item_my_playlists), "");
        AppUtils2.updateStatusBarColor((MainActivity) this.getActivity());
        this.hideHomeControls();
        this.setBackNavigation();
        setupToolbar();
    }

    /**
     * The cast to HomeActivity fails when the host is a different activity; the exception is only
     * printed.
     */
    public void hideHomeControls() {
        try {
            ((HomeActivity) getActivity()).setHomeControlsVisible(false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host must be a MainActivity, since every call here casts to it; the activity chrome is
     * set up before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((com.ixtania.myplay.activity.ui.MainActivity) this.getActivity()).resetToolbar();
        ((MainActivity) this.getActivity()).setBottomBarVisible(false);
        ((MainActivity) this.getActivity()).setDrawerIndicatorEnabled(false);

        // Fetched here and, if missing, again in onCreateView and setupViewPager, because
        // onDestroyView clears both fields.
        mediaCacheManager = DataManager.getInstance(getActivity().getApplicationContext());
        cacheHelper = CacheHelper.getInstance(getActivity());
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.main_actionbar_settings_menu_item_my_playlists), "");
        AppUtils2.updateStatusBarColor((MainActivity) getActivity());

        ((MainActivity) this.getActivity()).setBackButtonVisible(true);
        this.hideHomeControls();
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The locale is applied before inflating so the layout and getString use the chosen
        // language.
        AppPreferences.updateLocale(this.getMainActivity());
        this.rootView = inflater.inflate(R.layout.activity_playlists_new, container, false);

        if (cacheHelper == null) {
            cacheHelper = CacheHelper.getInstance(getActivity());
        }
        // The null check keeps a single registration, and the field is cleared in onDestroyView so
        // a rebuilt view registers again.
        if (cacheStateReceiver == null) {
            cacheStateReceiver = new CacheStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
            filter.addAction("com.ixtania.myplay.activity.intent.action.user_playlist_cached");
            filter.addAction("com.ixtania.myplay.activity.intent.action.playlist_cached");
            filter.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");
            filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
            getActivity().registerReceiver(cacheStateReceiver, filter);
        }
        registerPlaylistReceiver();

        // Both calls read rootView, so they must come after the inflate above.
        setupViewPager();
        setupToolbar();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the current analytics screen before the view is torn down.
        clearScreenTracking();
        super.onDestroyView();
        if (cacheStateReceiver != null) {
            getActivity().unregisterReceiver(cacheStateReceiver);
        }
        unregisterPlaylistReceiver();

        cacheStateReceiver = null;
        // Assumes cacheHelper is set, as onCreate and onCreateView guarantee; nulling it makes
        // onCreateView fetch a new one.
        cacheHelper.release();
        cacheHelper = null;
        mediaCacheManager = null;
        tabIndicatorHelper = null;
        viewPager = null;
    }

    /**
     * Failures are ignored, so cachedHomeResponse keeps its previous value.
     */
    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setBackNavigation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the analytics session that onStop closes, so each visible stretch of the fragment
        // is one session.
        AnalyticsTracker.startSession(getActivity(), this);
        AnalyticsTracker.startTimer();
        AnalyticsTracker.setScreenName("My Playlists");
    }

    /**
     * ResponseListener callback for request start; nothing is done here.
     */
    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.endSession(getActivity());
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // Only request 200457 is handled; its payload is read from the "response" key, stored
        // statically, then passed to each page that already exists, and a page created later has
        // to read getCachedHomeResponse itself.
        if (requestId == 200457) {
            try {
                cachedHomeResponse = (HomeListingResponse) response.get("response");
                if (pagerAdapter != null) {
                    Fragment allFragment = pagerAdapter.getFragmentAt(TAB_ALL);
                    if (allFragment != null) {
                        ((PlaylistAllFragment) allFragment).onHomeListingLoaded();
                    }
                    Fragment byMeFragment = pagerAdapter.getFragmentAt(TAB_BY_ME);
                    if (byMeFragment != null) {
                        ((PlaylistByMeFragment) byMeFragment).onHomeListingLoaded();
                    }
                    Fragment favoriteFragment = pagerAdapter.getFragmentAt(TAB_FAVORITES);
                    if (favoriteFragment != null) {
                        ((FavoritePlaylistFragment) favoriteFragment).refreshAdapterData();
                    }
                    Fragment downloadFragment = pagerAdapter.getFragmentAt(TAB_DOWNLOADS);
                    if (downloadFragment != null) {
                        ((PlaylistDownloadFragment) downloadFragment).refreshHomeListing();
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Detaching the adapter first drops the old pages before setupViewPager attaches a new adapter
     * and re-requests the listing.
     */
    @Override
    protected void onUserStatusChanged() {
        super.onUserStatusChanged();

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        setupViewPager();
    }

    /**
     * Same rebuild as onUserStatusChanged: adapter cleared, then the pager, indicator and listing
     * request are set up again.
     */
    @Override
    protected void onUserDataRefreshed() {
        super.onUserDataRefreshed();

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        setupViewPager();
    }

    /**
     * Same full rebuild, so every page is created again with current content.
     */
    @Override
    protected void onContentRefresh() {
        super.onContentRefresh();

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        setupViewPager();
    }

}
