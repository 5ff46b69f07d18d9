/*
 * Shows the podcast landing screen as a paged, pull-to-refresh RecyclerView of listing sections
 * fetched through DataManager. onCreateView builds the views, creates one ResponseListener and
 * requests the first page through loadMore. Every response then goes through that listener, which
 * filters the listings into the shared homelist and either builds a new HomeSectionAdapter (page
 * 1) or refreshes the existing one. The paging fields pageNumber, hasMore and currentPage are
 * shared by loadMore, onRefresh and the listener. The fragment is retained across configuration
 * changes, so this state survives when the view is recreated.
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.HomeSectionAdapter;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PodcastCategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HomeSectionAdapter.SectionListener {

    /**
     * Rebuilt on each page-1 response and holds the same list object as homelist, so appended
     * pages only need a notify.
     */
    private HomeSectionAdapter mAdapter;
    /**
     * Highest page_number reported by a response; 0 means nothing has loaded yet, which is what
     * makes onStart and onFailure use the full-screen progress and error views.
     */
    private int currentPage = 0;
    private ProgressBar progressBar;
    /**
     * Assigned in onCreateView before the first fetch; every podcast request in this fragment
     * passes this same listener.
     */
    private ResponseListener responseCallback;
    private DataManager dataManager;
    private HomeListingListener itemCallback;
    private String screenName = null;
    public Toolbar toolbar;
    private View rootView;
    /**
     * Accumulates matching listings across pages; replaced with a new list only by onRefresh.
     */
    private List<Object> homelist;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Taken from the response, or currentPage + 1 when reading it throws.
     */
    private int totalPages;
    /**
     * Next page to request; starts at 1 and is advanced by the response listener, not by loadMore.
     */
    private int pageNumber = 1;
    /**
     * Cleared once a response brings no listings, after which loadMore does nothing until
     * onRefresh sets it back.
     */
    private boolean hasMore = true;

    private void setupSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        swipeRefresh.setOnRefreshListener(this);
        // setColorScheme is deprecated, so it and the trigger distance are guarded; a failure is
        // logged and the refresh listener set above still works.
        try {
            swipeRefresh.setColorScheme(android.R.color.holo_blue_light,            // Color 1
                    android.R.color.holo_orange_light,          // Color 2
                    android.R.color.holo_green_light,           // Color 3
                    android.R.color.holo_red_light);
            swipeRefresh.setDistanceToTriggerSync(200);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void trackScreen() {
        // Nothing is tracked while screenName is null or empty.
        if (!TextUtils.isEmpty(screenName)) {
            AnalyticsTracker2.trackScreen(screenName);
        }
    }

    private void loadBackground(View view) {
        ImageView imgTheme = (ImageView) view.findViewById(R.id.img_theme);
        // With no stored theme JSON the background image is hidden; otherwise the URL is chosen by
        // the app-settings dark mode, while the placeholder drawable follows the AppPreferences
        // dark mode.
        String json = dataManager.getAppSettings().getThemeJson();
        if (!TextUtils.isEmpty(json)) {
            AppTheme homeBanner = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(json, AppTheme.class);
            boolean isNightMode = dataManager.getAppSettings().isDarkMode();
            String bgUrl = isNightMode ? homeBanner.getDarkImageUrl() : homeBanner.getLightImageUrl();
            ImageLoader.getInstance(getActivity()).loadImage(null, bgUrl, imgTheme, AppPreferences.getInstance(getActivity()).isDarkMode() ? R.drawable.bg_home_default_dark : R.drawable.bg_home_default, ImageLoader.REQUEST_TAG);
            imgTheme.setVisibility(View.VISIBLE);
        } else {
            imgTheme.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        ((MainActivity) getActivity()).prepareToolbar();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");

        LanguageTextView header = (LanguageTextView) toolbar.findViewById(R.id.header);
        LanguageTextView headerSub = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
        String title = getString(R.string.home_section_podcast);
        header.setText(title);
        headerSub.setVisibility(View.GONE);
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A stored theme JSON means a background image is drawn behind the toolbar, so the light
        // toolbar style is used; otherwise the dark one.
        if (!TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getThemeJson())) {
            AppUtils2.applyLightToolbar(getActivity(), toolbar);
        } else {
            AppUtils2.applyDarkToolbar(getActivity(), toolbar);
        }
        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
        trackScreen();
    }

    public void loadMore() {
        // Example: first call fetches page 1 silently; after a non-empty page 1 response
        // pageNumber is 2, so the next call shows the "fetching more" toast and requests page 2.
        if (hasMore) {
            if (pageNumber != 1) {
                AppUtils2.makeToast(getActivity(), getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();
            }
            dataManager.fetchPodcastList(responseCallback, pageNumber);
        }
    }

    public void setItemCallback(HomeListingListener itemCallback) {
        this.itemCallback = itemCallback;
    }

    @Override
    public void onRefresh() {
        // Resetting currentPage to 0 makes a failure during refresh show the full error view
        // again, and the fresh homelist drops earlier pages when page 1 arrives.
        currentPage = 0;
        homelist = new ArrayList<>();
        if (dataManager != null) {
            pageNumber=1;
            hasMore=true;
            dataManager.fetchPodcastList(responseCallback, 1);
        }
        // The spinner is hidden after one second whether or not the response has arrived; the
        // result is shown by the listener independently.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).onFragmentOpened();
        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        ((MainActivity) getActivity()).setDrawerEnabled(false);
        // The host is cast to MainActivity unconditionally above; only HomeActivity hosts get the
        // orientation and default-screen calls.
        if(getActivity()!=null && getActivity() instanceof HomeActivity){
            ((HomeActivity) getActivity()).clearOrientationPending();
            ((HomeActivity) getActivity()).showDefaultScreen();
        }
        currentPage = 0;
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        // Keeping the instance across configuration changes preserves homelist, paging fields and
        // mAdapter for the next onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_category_playlist, container, false);
        IxtaniaApplication.getInstance().setPodcastScreenActive(true);
        AnalyticsTracker2.trackScreen("Podcast_Landing_Screen");

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Only true when the retained instance recreates its view; the existing homelist is then
        // shown at once on the new RecyclerView instead of waiting for a response.
        if (mAdapter != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new HomeSectionAdapter(PodcastCategoryFragment.this, getActivity(), homelist, dataManager.getAppSettings().isCompactLayout());
            mAdapter.setListener(itemCallback);
            recyclerView.setAdapter(mAdapter);
            mAdapter.setContentListener(PodcastCategoryFragment.this);
        }
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_listView);
        // Places the refresh spinner twice the action bar height down so it clears the toolbar.
        swipeRefresh.setProgressViewOffset(false, 0, 2 * AppUtils2.getActionBarHeight(getActivity()));
        setupSwipeRefresh(swipeRefresh);

        rootView.findViewById(R.id.connection_error_empty_view_button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries page 1 but leaves pageNumber and hasMore as they are.
                dataManager.fetchPodcastList(responseCallback, 1);
            }
        });

        responseCallback = new ResponseListener() {
            @Override
            public void onStart(int requestId) {
                // Callbacks are filtered to request id 200465; other ids passed to this listener
                // are ignored.
                if (requestId == 200465) {
                    // Later pages load silently, so the full-screen progress only appears before
                    // any page has loaded.
                    if (currentPage == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
                if (requestId == 200465) {
                    // Failures after the first page are ignored, leaving the loaded list on
                    // screen.
                    if (currentPage == 0) {
                        // Show empty Message
                        progressBar.setVisibility(View.GONE);
                        rootView.findViewById(R.id.recyclerView).setVisibility(View.GONE);
                        rootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                        TextView textERROR = (TextView) rootView.findViewById(R.id.text_error);
                        // INTERNAL_SERVER_APPLICATION_ERROR gets the application-error text; every
                        // other error code is shown as no connectivity.
                        if (errorCode == ApiRequest.ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR) {
                            textERROR.setText(getActivity().getString(R.string.application_error_msg_403));
                        } else {
                            textERROR.setText(getActivity().getString(R.string.application_error_no_connectivity));
                        }
                    }
                }
            }

            @SuppressWarnings({"unchecked", "deprecation"})
            @Override
            public void onSuccess(int requestId, Map<String, Object> response) {
                // Hidden for every request id, before the id check.
                progressBar.setVisibility(View.GONE);
                if (requestId == 200465) {
                    // Pages accumulate: each response appends to homelist, which is replaced only
                    // on refresh, and the adapter shares that same list.
                    HomeListingResponse data = (HomeListingResponse) response.get("response");
                    if (data != null) {
                        List<HomeListingData> listings = data.getListings();
                        if(homelist==null){
                            homelist = new ArrayList<>();
                        }
                        if (listings != null) {

                            // Keep podcast category buckets (and bucket 110); other buckets are skipped
                            for (int i = 0; i < listings.size();i++) {
                                // Matching is case-insensitive; each content of a kept category
                                // bucket is given that bucket's title as its parent title.
                                if(listings.get(i).getBucketId().equalsIgnoreCase("podcastCategoriesBucket") || listings.get(i).getBucketId().equalsIgnoreCase("109")) {
                                    homelist.add(listings.get(i));
                                    for (HomeListingContent homeListingContent : listings.get(i).getContents()) {
                                        homeListingContent.setParentTitle(listings.get(i).getTitle());
                                    }
                                }else if(listings.get(i).getBucketId().equalsIgnoreCase("110")){
                                    List<HomeListingContent> contents = listings.get(i).getContents();
                                    homelist.add(listings.get(i));
                                }
                            }
                            try {
                                totalPages = data.getTotalPages();
                            } catch (Exception e) {
                                AppLogger.logException(e);
                                totalPages = currentPage + 1;
                            }
                            // Page 1 always gets a fresh layout manager and adapter bound to
                            // homelist; later pages only notify the existing adapter.
                            if (pageNumber == 1) {
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                                recyclerView.setLayoutManager(layoutManager);
                                mAdapter = new HomeSectionAdapter(PodcastCategoryFragment.this, getActivity(), homelist, dataManager.getAppSettings().isCompactLayout());
                                mAdapter.setListener(itemCallback);
                                recyclerView.setAdapter(mAdapter);
                                mAdapter.setContentListener(PodcastCategoryFragment.this);
                                // Only on the first successful load are the list made visible, the
                                // error view hidden and the launch intent handled.
                                if (currentPage == 0) {
                                    rootView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                                    ((HomeActivity) getActivity()).handleLaunchIntent();
                                }
                            } else {
                                mAdapter.setItems(homelist);
                                mAdapter.notifyDataSetChanged();
                            }
                            // pageNumber advances whenever the page had any listings, even if none
                            // matched the kept buckets; an empty listings array ends paging.
                            if (listings.size() > 0 && hasMore) {
                                pageNumber++;
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                        }else{
                            hasMore = false;
                        }
                        // Example: with currentPage 0 and page_number 1, currentPage becomes 1, so
                        // later onStart and onFailure calls skip the full-screen views.
                        if((Integer) response.get("page_number") >currentPage){
                            currentPage = (Integer) response.get("page_number");
                        }
                    }
                }
            }
        };

        // progressBar and responseCallback must both be set before loadMore, because the fetch
        // uses the listener and its onStart shows the progress bar.
        progressBar = (ProgressBar) rootView.findViewById(com.ixtania.myplay.activimd.R.id.progress_bar);
        // On a retained instance this requests pageNumber, the next unloaded page, not page 1.
        loadMore();
        // With clipping off, the bottom padding added after 500 ms lets the last rows scroll above
        // the navigation bar while content still draws under it.
        recyclerView.setClipToPadding(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), AppUtils2.getNavigationBarHeight(getContext()));
            }
        }, 500);

        HidingScrollListener scrollListener = new HidingScrollListener(getActivity(), true, "Podcast_Category") {
            // Starts at -1 so that the first time item 1 becomes the first visible row it counts
            // as a change.
            int lastPosition = -1;

            @Override
            public void onOffsetChanged(int distance) {
                Log.i("onMoved","onMoved:::::::"+distance);
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int viewPosition = layoutManager.findFirstVisibleItemPosition();
                    AppLogger.logInfo("firstVisibleItem", "firstVisibleItem :::::::: " + viewPosition);
                    // Refreshes only on arriving at position 1: moving 0 to 1 or 2 to 1 triggers
                    // it, staying at 1 does not.
                    if (viewPosition == 1 && lastPosition != viewPosition) {
                        AppLogger.logInfo("firstVisibleItem", "firstVisibleItem :::::::: Refresh");
                        if (mAdapter != null) {
                            mAdapter.refreshActiveRow();
                        }
                    }
                    lastPosition = viewPosition;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onShown() {
                // Uses the static HomeActivity instance rather than this fragment's host, and does
                // nothing when it is null.
                if (HomeActivity.instance != null)
                    HomeActivity.instance.clearOrientationPending();
            }

            @Override
            public void onHidden() {
                if (HomeActivity.instance != null)
                    HomeActivity.instance.clearOrientationFlag();
            }

            @Override
            public void onScrollStateChanged(RecyclerView re, int newState) {
                super.onScrollStateChanged(re, newState);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        loadBackground(rootView);
        setupToolbar();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Closes the analytics screen and clears the podcast-screen flag set in onCreateView.
        AnalyticsTracker2.endScreen();
        IxtaniaApplication.getInstance().setPodcastScreenActive(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until a first page has loaded, unless the retained instance already built one.
        if (mAdapter != null) {
            mAdapter.refreshActiveRow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.startSession();
    }

    @Override
    public boolean onBackPressed() {
        try {
            // An open drawer consumes the press; it is closed only if not mid-animation, so a
            // press during animation is swallowed.
            if (((MainActivity) getActivity()).drawer != null && ((MainActivity) getActivity()).drawer.isDrawerOpen()) {
                if (!((MainActivity) getActivity()).drawer.isDrawerAnimating()) {
                    ((MainActivity) getActivity()).drawer.closeDrawer();
                }
                return true;
            }

            // Off the root screen, the back stack is popped if it has entries; otherwise this
            // fragment removes itself.
            if (((MainActivity) getActivity()).drawer != null && !((MainActivity) getActivity()).drawer.isRootScreen()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    protected void onFragmentReady() {
        super.onFragmentReady();
    }
}
