/*
 * Shows the playlist categories screen. Cached listing JSON is replayed first so content appears
 * at once, then page 1 is fetched over the network, and both paths feed one ResponseListener. That
 * listener turns the listings into a flat row list for PlaylistCategoryAdapter: genre buckets
 * become a title plus the bucket, and browse buckets become a title plus rows of up to three
 * playlists. A second action merges two-per-row recommended rows into the existing adapter.
 * currentPage is the shared state that decides whether the adapter is rebuilt and whether load and
 * error states are shown, while the retained fragment also manages the toolbar, theme background,
 * analytics screens and back handling.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest.ErrorCode;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.BrowsePlaylistContent;
import com.ixtania.myplay.activity.data.dao.ixtania.BrowseRecommendedPlaylist;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.PlaylistCategoryAdapter;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistListingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PlaylistCategoryAdapter.OnCategoryActionListener {

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PlaylistCategoryAdapter contentAdapter;
    private ProgressBar progressBar;
    private HomeListingListener adapterListener;

    /**
     * Highest page number delivered so far. 0 means nothing has been shown yet; only then do
     * onStart and onFailure change the progress and error views, and it is one of the two cases in
     * which onSuccess rebuilds the adapter.
     */
    private int currentPage = 0;
    /**
     * Total pages from the last rebuilding response, or currentPage + 1 when reading that value
     * throws.
     */
    private int totalPages;

    private ResponseListener responseListener;
    private DataManager dataManager;
    /**
     * Screen name currently tracked through startPageTracking; null or empty means none is open.
     */
    private String pageName = null;
    public Toolbar toolbar;

    private void configureSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(this);
        try {
            // The colour scheme and trigger distance are set inside a try, so a failure there is
            // logged without undoing the refresh listener set above.
            swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light, android.R.color.holo_red_light);
            swipeRefreshLayout.setDistanceToTriggerSync(200);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void stopPageTracking() {
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsTracker2.endScreen(pageName);
        }
    }

    private void startPageTracking(String pageName) {
        // Ends the previously tracked screen before recording the new one, so switching screens
        // always closes the earlier name first.
        stopPageTracking();
        this.pageName = pageName;
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsTracker2.trackScreen(this.pageName);
        }
    }

    private void loadThemeImage(View rootView) {
        ImageView bg = rootView.findViewById(R.id.img_theme);
        // The theme JSON comes from app settings. When it is present, the background URL is chosen
        // by the settings dark-mode flag, while the placeholder drawable follows the
        // AppPreferences dark-mode flag.
        String themeJson = dataManager.getAppSettings().getThemeJson();
        if (!TextUtils.isEmpty(themeJson)) {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            AppTheme theme = gson.fromJson(themeJson, AppTheme.class);
            String imageUrl = dataManager.getAppSettings().isDarkMode() ? theme.getDarkImageUrl() : theme.getLightImageUrl();
            ImageLoader.getInstance(getActivity())
                    .loadImage(null,
                            imageUrl,
                            bg,
                            AppPreferences.getInstance(getActivity()).isDarkMode() ? R.drawable.bg_home_default_dark : R.drawable.bg_home_default,
                            ImageLoader.REQUEST_TAG);
            bg.setVisibility(View.VISIBLE);
        } else {
            // Without a theme, the background image view is hidden entirely.
            bg.setVisibility(View.GONE);
        }
    }


    private void setupToolbar() {
        ((MainActivity) getActivity()).prepareToolbar();

        toolbar = rootView.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");

        TextView headerTextView = (LanguageTextView) toolbar.findViewById(R.id.header);
        TextView tss = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
        headerTextView.setText(getString(R.string.home_section_playlists));
        tss.setVisibility(View.GONE);

        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A non-empty theme in AppPreferences selects the themed toolbar styling; otherwise the
        // default styling is applied.
        if (!TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getThemeJson())) {
            AppUtils2.applyThemedToolbar(getActivity(), toolbar);
        } else {
            AppUtils2.styleToolbar(getActivity(), toolbar);
        }

        ((MainActivity)getActivity()).setFragmentToolbar(toolbar);
        // Closes any screen opened by onPlaylistOpened, so rebuilding the toolbar ends that
        // tracking.
        stopPageTracking();
    }

    public void setAdapterListener(HomeListingListener listener) {
        this.adapterListener = listener;
    }

    /**
     * Both flags are ignored; only the activity toolbar is prepared again.
     */
    public void onTitleUpdated(boolean changeColor, boolean hideToolbar) {
        AppLogger.logDebug("setTitle", "setTitle");
        ((MainActivity) getActivity()).prepareToolbar();
    }

    /**
     * Drops the categories (the content language changed) and loads them anew.
     */
    public void clearContent() {
        // Delegates to onRefresh, so the visible rows stay until the page 1 response rebuilds the
        // adapter.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the next page 1 response rebuild the adapter, and lets the listener
        // show the progress and error views again.
        currentPage = 0;
        if (dataManager != null) {
            dataManager.fetchGenreCategories(responseListener, 1);
        }
        // The spinner is stopped after a fixed 1000 ms, whether or not the fetch has finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).lockNavigation();
        ((MainActivity) getActivity()).collapseFullPlayer();
        ((MainActivity) getActivity()).setMiniPlayerVisible(false);
        if(getActivity()!=null && getActivity() instanceof HomeActivity){
            ((HomeActivity) getActivity()).clearOrientationPending();
            ((HomeActivity) getActivity()).showDefaultScreen();

        }
        currentPage = 0;
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        // Retaining the instance keeps dataManager, currentPage and pageName across configuration
        // changes, while onCreateView builds new views each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_playlist, container, false);
        // The listing screen is tracked directly here, separately from the pageName field.
        AnalyticsTracker2.trackScreen("Playlist_Listing");

        final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_listView);

        // The pull-to-refresh spinner is offset downward by twice the action bar height.
        swipeRefreshLayout.setProgressViewOffset(false, 0, AppUtils2.getActionBarHeight(getActivity()) * 2);
        configureSwipeRefresh(swipeRefreshLayout);

        rootView.findViewById(R.id.connection_error_empty_view_button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-requests page 1 without resetting currentPage. The error view is only
                // shown while currentPage is 0, so 0 is already the state it retries from.
                dataManager.fetchGenreCategories(responseListener, 1);
            }
        });

        // Must exist before the cache replay and the page 1 fetch below. loadCachedData and
        // onRefresh pass this field, so they see it only after the first onCreateView.
        responseListener = new ResponseListener() {

            @Override
            public void onFailure(int action, ErrorCode error, String message) {
                // Failure callbacks that arrive after the fragment is detached are ignored.
                if (getActivity() == null) return;
                if (action == 200418) {
                    // Errors replace the list only when nothing has been shown yet. Once cached or
                    // fetched data has raised currentPage, failures leave the rows on screen.
                    if (currentPage == 0) {
                        progressBar.setVisibility(View.GONE);
                        rootView.findViewById(R.id.recyclerView).setVisibility(View.GONE);
                        rootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                        TextView messageTextView = (TextView) rootView.findViewById(R.id.text_error);
                        // INTERNAL_SERVER_APPLICATION_ERROR gets its own message; every other
                        // error code shows the no-connectivity text.
                        if (error == ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR) {
                            messageTextView.setText(getActivity().getString(R.string.application_error_msg_403));
                        } else {
                            messageTextView.setText(getActivity().getString(R.string.application_error_no_connectivity));
                        }

                    }
                }
            }

            @Override
            public void onStart(int action) {
                if (action == 200418) {
                    // The progress bar appears only for a first load, so a reload over cached rows
                    // shows no spinner.
                    if (currentPage == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(int action, Map<String, Object> responseObjects) {
                // Hidden for every action, before the action code is checked.
                progressBar.setVisibility(View.GONE);
                if (action == 200418) {
                    HomeListingResponse homeResponse = (HomeListingResponse) responseObjects.get("response");
                    if (homeResponse != null) {
                        List<HomeListingData> hb = homeResponse.getListings();

                        List<Object> data = new ArrayList<>();
                        // Index where the small ad row is inserted: 0 until a genre bucket is
                        // seen, then 2. For listings [genre G, browse B with 4 items], the rows
                        // are [G title, G, B title, row(1-3), row(4)], and the ad lands at index
                        // 2, before B's title.
                        int adpost = 0;
                        for (int i = 0; i < hb.size(); i++) {
                            // Listings whose type matches neither bucket name (compared
                            // case-insensitively) add nothing to the rows.
                            if (hb.get(i).getType().equalsIgnoreCase("genreBucketList")) {
                                data.add(hb.get(i).getTitle());
                                data.add(hb.get(i));
                                for (HomeListingContent t : hb.get(i).getContents()) {
                                    t.setParentTitle(hb.get(i).getTitle());
                                }
                                adpost = 2;
                            } else if (hb.get(i).getType().equalsIgnoreCase("browseBucketList")) {
                                data.add(hb.get(i).getTitle());
                                List<HomeListingContent> content = hb.get(i).getContents();
                                int count = 0;
                                BrowsePlaylistContent browsePlaylistContent = null;
                                List<Object> browsePlaylistContents = new ArrayList<>();
                                // Items are packed into rows of three: count cycles 0, 1, 2, and a
                                // new BrowsePlaylistContent is added at 0 and filled at 1 and 2.
                                // Seven items give rows [1,2,3], [4,5,6] and [7], the last with
                                // only its first slot set.
                                for (HomeListingContent t : content) {
                                    t.setParentTitle(hb.get(i).getTitle());
                                    if (count == 0) {
                                        browsePlaylistContent = new BrowsePlaylistContent();
                                        browsePlaylistContent.setFirst(t);
                                        count++;
                                        browsePlaylistContents.add(browsePlaylistContent);
                                    } else if (count == 1) {
                                        browsePlaylistContent.setSecond(t);
                                        count++;
                                    } else if (count == 2) {
                                        browsePlaylistContent.setThird(t);
                                        count = 0;
                                    }
                                }
                                if (!AppUtils2.isNullOrEmpty(browsePlaylistContents)) {
                                    data.addAll(browsePlaylistContents);
                                }

                            }

                        }
                        if (AppLogger.canShowAds(getContext()) && AppLogger.shouldShowAdsForNewUsers(getContext())) {
                            // The small ad is inserted at adpost and the large ad is appended
                            // last, only when both ad checks pass.
                            data.add(adpost, "ad_unit");
                            data.add("ad_unit_large");
                        }
                        // The adapter is rebuilt for a first load, or for page 1 while on page 1.
                        // The cache replay always passes page 1, so the network page 1 that
                        // follows it, or a replay in a recreated view, still rebuilds.
                        if (currentPage == 0 || (currentPage == 1 && (int) responseObjects.get("page_number") == 1)) {
                            try {
                                totalPages = homeResponse.getTotalPages();
                            } catch (Exception ex) {
                                AppLogger.logException(ex);
                                // If reading the total pages throws, one more page than the
                                // current one is assumed.
                                totalPages = currentPage + 1;
                            }
                            LinearLayoutManager linearLayoutManager =
                                    new LinearLayoutManager(getContext());
                            recyclerView.setLayoutManager(linearLayoutManager);
                            // A new adapter is created on every rebuild, using the compact-layout
                            // flag from app settings.
                            contentAdapter = new PlaylistCategoryAdapter(getActivity(), data, dataManager.getAppSettings().isCompactLayout());
                            contentAdapter.setClickHandler(adapterListener);
                            recyclerView.setAdapter(contentAdapter);
                            contentAdapter.setActionListener(PlaylistListingFragment.this);
                            // Only a first load swaps the error view for the list and calls
                            // handleLaunchIntent, so the host must be a HomeActivity on this path.
                            if (currentPage == 0) {
                                rootView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                                ((HomeActivity) getActivity()).handleLaunchIntent();
                            }
                            // Playlist media is requested after each rebuild, with the result
                            // going to this same listener. The 200457 branch below relies on
                            // contentAdapter, which this branch creates.
                            dataManager.fetchMediaForPlayer(responseListener, MediaType.PLAYLIST, null);
                        }
                        // currentPage only moves forward; a lower or equal page number leaves it
                        // unchanged.
                        if ((int) responseObjects.get("page_number") > currentPage) {
                            currentPage = (int) responseObjects.get("page_number");
                        }
                    }
                } else if (action == 200457) {
                    // Any failure while merging these rows, including an empty listings list, is
                    // logged and leaves the adapter unchanged.
                    try {
                        List<Object> data = new ArrayList<>();
                        HomeListingResponse homeResponse = (HomeListingResponse) responseObjects.get("response");
                        List<HomeListingData> hb = homeResponse.getListings();
                        HomeListingData homeListingData = hb.get(0);
                        if (!AppUtils2.isNullOrEmpty(homeListingData.getContents())) {
                            data.add(homeListingData.getTitle());
                            List<HomeListingContent> content = homeListingData.getContents();
                            int count = 0;
                            BrowseRecommendedPlaylist browsePlaylistContent = null;
                            List<Object> browsePlaylistContents = new ArrayList<>();
                            int index = 0;
                            // Items are paired into two-column rows and given their zero-based
                            // index as position. Five items give rows [0,1], [2,3] and [4], the
                            // last with only its left slot set.
                            for (HomeListingContent t : content) {
                                t.setParentTitle(homeListingData.getTitle());
                                t.setPosition(index);
                                if (count == 0) {
                                    browsePlaylistContent = new BrowseRecommendedPlaylist();
                                    browsePlaylistContent.setLeft(t);
                                    count++;
                                    browsePlaylistContents.add(browsePlaylistContent);
                                } else if (count == 1) {
                                    browsePlaylistContent.setRight(t);
                                    count = 0;
                                }
                                index++;
                            }
                            if (!AppUtils2.isNullOrEmpty(browsePlaylistContents)) {
                                data.addAll(browsePlaylistContents);
                            }

                            // The rows go to the existing adapter; if no adapter has been created
                            // yet, they are dropped.
                            if (contentAdapter != null) {
                                contentAdapter.updateItems(data);
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            }
        };

        // The progress bar must be found before the cache replay below, because onSuccess hides
        // it.
        progressBar = (ProgressBar) rootView.findViewById(com.ixtania.myplay.activimd.R.id.progress_bar);

        // The cached listing JSON is replayed through the listener as page 1, so content appears
        // before the network response arrives.
        try {
            HomeCacheStore homeCacheStore = new HomeCacheStore(getContext().getApplicationContext());
            String homeData = homeCacheStore.readHomeCache();
            if (!TextUtils.isEmpty(homeData)) {
                Type listingType = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
                }.getType();
                Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                IxtaniaResponse<HomeListingResponse> homeListingResponse =
                        gson.fromJson(homeData, listingType);

                if (homeListingResponse != null && homeListingResponse.getResponse() != null) {
                    List<HomeListingData> homeListingData = homeListingResponse.getResponse().getListings();
                    if (homeListingData != null) {
                        if (homeListingData.size() > 0) {
                            // Listings with null contents or type "22" are removed, and i is
                            // decremented after each removal so the element shifted into slot i is
                            // still checked. For [A with null contents, B], A is removed, i goes
                            // to -1 then 0, and B is checked.
                            for (int i = 0; i < homeListingData.size(); i++) {
                                if (homeListingData.get(i).getContents() == null) {
                                    homeListingData.remove(i);
                                    i--;
                                } else if (homeListingData.get(i).getType().equals("22")) {
                                    homeListingData.remove(i);
                                    i--;
                                }
                            }
                        }
                    }

                }
                // A parsed response is replayed even when its inner response is null; onSuccess
                // then skips the listing branch.
                if (homeListingResponse != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("response", homeListingResponse.getResponse());
                    map.put("page_number", 1);
                    responseListener.onSuccess(200418, map);
                }
            }
        } catch (JsonSyntaxException e) {
            AppLogger.logException(e);
        }


        // Page 1 is always requested, and it replaces any cached rows when it arrives.
        dataManager.fetchGenreCategories(responseListener, 1);

        recyclerView.setClipToPadding(false);
        // clipToPadding is off so rows can scroll into the bottom padding. That padding comes from
        // AppUtils2.getBottomPadding and is applied after 500 ms.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), AppUtils2.getBottomPadding(getContext()));
            }
        }, 500);
        HidingScrollListener hidingScrollListener = new HidingScrollListener(getActivity(), true, "Playlist_Category") {
            // Holds the previous first visible position, so the carousel refresh runs once each
            // time position 1 becomes first rather than on every offset change while there.
            int lastFirstVisibleItem = -1;

            @Override
            public void onHidden() {
                // These callbacks go through the static HomeActivity.instance and do nothing when
                // it is null.
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.clearOrientationFlag();
                }
            }

            @Override
            public void onShown() {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.clearOrientationPending();
                }
            }

            @Override
            public void onOffsetChanged(int offset) {
                Log.i("onMoved", "onMoved:::::::" + offset);
                try {
                    int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    AppLogger.logInfo("firstVisibleItem", "firstVisibleItem :::::::: " + firstVisibleItem);
                    if ((firstVisibleItem == 1) && lastFirstVisibleItem != firstVisibleItem) {
                        AppLogger.logInfo("firstVisibleItem", "firstVisibleItem :::::::: Refresh");
                        if (contentAdapter != null) {
                            contentAdapter.refreshCarousel();
                        }
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                super.onScrollStateChanged(recyclerView1, newState);
            }
        };

        recyclerView.addOnScrollListener(hidingScrollListener);
        // Load theme from data manager
        loadThemeImage(rootView);
        setupToolbar();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Flushes the AnalyticsTracker2 screens before the view is torn down.
        AnalyticsTracker2.flushScreens();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the carousel when the screen resumes, if the adapter exists.
        if (contentAdapter != null) {
            contentAdapter.refreshCarousel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.startSession();
    }

    @Override
    public void onPlaylistOpened() {
        // Called through the adapter's action listener; startPageTracking ends any earlier screen
        // first.
        startPageTracking("playlist_page");
    }

    @Override
    public boolean onBackPressed() {

        try {
            // Back handling: the full player gets the press first, then the back stack is popped,
            // and otherwise this fragment is removed. It returns false when there is no player
            // bar, when the collapsed player consumed the press, or after a logged exception.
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
        return false;

    }

    @Override
    protected void loadCachedData() {
        // Repeats the cache replay from onCreateView. It uses responseListener, which is assigned
        // only once onCreateView has run.
        super.loadCachedData();


        try {
            HomeCacheStore homeCacheStore = new HomeCacheStore(getContext().getApplicationContext());
            String homeData = homeCacheStore.readHomeCache();
            if (!TextUtils.isEmpty(homeData)) {
                Type listingType = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
                }.getType();
                Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                IxtaniaResponse<HomeListingResponse> homeListingResponse =
                        gson.fromJson(homeData, listingType);

                if (homeListingResponse != null && homeListingResponse.getResponse() != null) {
                    List<HomeListingData> homeListingData = homeListingResponse.getResponse().getListings();
                    if (homeListingData != null) {
                        if (homeListingData.size() > 0) {
                            for (int i = 0; i < homeListingData.size(); i++) {
                                if (homeListingData.get(i).getContents() == null) {
                                    homeListingData.remove(i);
                                    i--;
                                } else if (homeListingData.get(i).getType().equals("22")) {
                                    homeListingData.remove(i);
                                    i--;
                                }
                            }
                        }
                    }

                }
                // The filtered response is passed as page 1, so the currentPage check in onSuccess
                // decides whether the adapter is rebuilt.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("response", homeListingResponse.getResponse());
                map.put("page_number", 1);
                responseListener.onSuccess(200418, map);
            }
        } catch (JsonSyntaxException e) {
            AppLogger.logException(e);
        }
    }
}
