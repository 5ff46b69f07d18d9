/*
 * Shows a paged list of video listings in a RecyclerView with swipe-to-refresh, loading pages
 * through DataManager.fetchAlbumList and rendering them with HomeContentAdapter2. onCreateView
 * first replays a cached home response through responseCallback as page 1, then requests page 1
 * from the network; later pages are requested when the user scrolls to the end while currentPage
 * is below totalPages. currentPage, totalPages and isLoading are the shared paging state: the
 * callback raises currentPage from "page_number", onRefresh resets it to 0, and the scroll
 * listener checks isLoading before fetching. When the first page holds a single listing, alone or
 * after a promo unit, the promo factory opens it directly. The host activity is cast to
 * MainActivity throughout.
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

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.communication.ApiRequest.ErrorCode;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listing.HomeContentAdapter2;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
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

/**
 * Implements ResponseListener itself only for the recommendation results handled in its own
 * onSuccess; page loading goes through the separate responseCallback.
 */
public class VideoListingFragment extends BaseFragment implements ResponseListener,
        SwipeRefreshLayout.OnRefreshListener {

    private HomeContentAdapter2 adapter;
    /**
     * Highest page number received so far, 0 before any page; a success with currentPage 0
     * rebuilds the adapter instead of appending.
     */
    private int currentPage = 0;
    /**
     * Taken from the first page's response; paging stops once currentPage reaches it.
     */
    private int totalPages;
    private ProgressBar progressBar;
    private List<HomeListingData> listings = new ArrayList<>();
    private DataManager dataManager;
    /**
     * Passed to every fetch; it is nulled in onDestroyView together with dataManager.
     */
    private ResponseListener responseCallback;
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Set true when a next-page fetch starts and cleared on a page success, a page failure or a
     * refresh, so only one next-page request runs at a time.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout refreshLayout;
    private PromoUnit promoUnit;
    private HomeListingListener promoFactory;
    /**
     * Holds what openListing returned so that a single-listing page opens the listing at most once
     * per created view; onCreateView resets it to null.
     */
    private MoreBucketFragment2 promoView;
    public Toolbar toolbar;


    /**
     * The refresh listener is set before the try, so swipe-to-refresh keeps working even if the
     * styling calls throw; those exceptions are only logged.
     */
    private void configureRefresh(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this);
        try {
            refreshLayout.setColorScheme(android.R.color.holo_blue_light,
                    android.R.color.holo_orange_light, android.R.color.holo_green_light,
                    android.R.color.holo_red_light);

            refreshLayout.setDistanceToTriggerSync(200);
        } catch (final Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The image URL is chosen by the dark mode of the app settings, while the placeholder is
     * chosen by the dark mode of AppPreferences; an empty theme JSON hides the image.
     */
    private void loadThemeBackground(View rootView) {
        ImageView img_theme = rootView.findViewById(R.id.img_theme);

        String AppTheme = dataManager.getAppSettings().getThemeJson();
        if (!TextUtils.isEmpty(AppTheme)) {
            AppTheme appTheme = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(AppTheme, AppTheme.class);
            String url = dataManager.getAppSettings().isDarkMode() ? appTheme.getDarkImageUrl() : appTheme.getLightImageUrl();

            ImageLoader.getInstance(getActivity()).loadImage(null, url, img_theme, AppPreferences.getInstance(getActivity()).isDarkMode() ? R.drawable.bg_home_default_dark : R.drawable.bg_home_default, ImageLoader.REQUEST_TAG);
            img_theme.setVisibility(View.VISIBLE);
        } else {
            img_theme.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the activity toolbar and installs this fragment's own, whose back icon goes through
     * onBackPressed; the themed style is used only when a theme JSON is stored.
     */
    private void setupToolbar(View v) {
        ((MainActivity) getActivity()).setToolbarVisible(false);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");
        LanguageTextView header = (LanguageTextView) toolbar.findViewById(R.id.header);
        LanguageTextView header_sub = (LanguageTextView) toolbar.findViewById(R.id.header_sub);

        header.setText(getString(R.string.home_section_videos));
        header_sub.setVisibility(View.GONE);
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        if (!TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getThemeJson())) {
            AppUtils2.applyThemedToolbar(getActivity(), toolbar);
        } else {
            AppUtils2.styleToolbar(getActivity(), toolbar);
        }
        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
    }

    /**
     * Does nothing before the first page has created the adapter.
     */
    public void resumeAdapter() {
        if (adapter != null) adapter.insertAdItems();
    }

    public void updateVisibility(boolean isShowing, boolean anim) {

    }

    public void setPromoFactory(HomeListingListener factory) {
        promoFactory = factory;
    }

    /**
     * May be called before the view exists; the value is kept and applied when the first page
     * creates the adapter.
     */
    public void setPromoUnit(PromoUnit promoUnit) {
        this.promoUnit = promoUnit;
        if (adapter != null)
            adapter.setPromoUnit(promoUnit);
    }

    public void onResumeContent() {

    }

    public void onPauseContent() {

    }

    /**
     * Nulling dataManager makes page callbacks that arrive after the view is gone return at once,
     * because onSuccess and onFailure check it first.
     */
    @Override
    public void onDestroyView() {

        AnalyticsTracker2.endScreen();
        if (adapter != null) adapter.removeAdViews();
        responseCallback = null;
        dataManager = null;
        listings.clear();
        requestParams.clear();
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        onResumeContent();
        super.onResume();
    }

    @Override
    public void onPause() {
        onPauseContent();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads the listing again from its first page (a subscription or promo change).
     */
    public void refreshContent() {
        onRefresh();
    }

    /**
     * Drops the listing (the content language changed) and loads it anew.
     */
    public void clearContent() {
        onRefresh();
    }

    /**
     * Resetting currentPage to 0 makes the next page-1 success rebuild the adapter rather than
     * append. The spinner is hidden after one second whatever the fetch does, and with dataManager
     * null nothing is fetched.
     */
    @Override
    public void onRefresh() {
        isLoading = false;
        currentPage = 0;
        totalPages = 0;
        if (dataManager != null)
            dataManager.fetchAlbumList(responseCallback, 1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * DataManager is obtained here and again in onCreateView, since onDestroyView nulls it while
     * the fragment instance may be reused.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoading = false;
        currentPage = 0;
        ((MainActivity) getActivity()).resetToolbar();
        ((MainActivity) getActivity()).setBackButtonVisible(true);
        ((MainActivity) getActivity()).setDrawerEnabled(false);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearOrientationPending();
            ((HomeActivity) getActivity()).showDefaultScreen();
        }
        dataManager = DataManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_video_content_list, container,
                false);
        promoView = null;
        dataManager = DataManager.getInstance(getContext());
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_listView);
        // Places the refresh spinner at up to twice the action bar height.
        refreshLayout.setProgressViewOffset(false, 0,
                AppUtils2.getActionBarHeight(getActivity()) * 2);
        configureRefresh(refreshLayout);
        final View getErrorButton = rootView
                .findViewById(R.id.connection_error_empty_view_button_retry);
        // The retry button refetches page 1; currentPage is still 0 after a first-page failure, so
        // a success rebuilds the list and hides the error view.
        getErrorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dataManager.fetchAlbumList(responseCallback, 1);
            }
        });
        responseCallback = new ResponseListener() {
            public void onSuccess(int responseCode, Map<String, Object> songsList) {
                // Returns early once onDestroyView has run; only response code 200411 is handled
                // below.
                if (dataManager == null) return;
                progressBar.setVisibility(View.GONE);
                if (responseCode == 200411) {
                    HomeListingResponse response = (HomeListingResponse) songsList.get("response");
                    if (response != null) {
                        List<HomeListingData> data = response.getListings();

                        listings.addAll(new ArrayList<>(data));

                        // For each listing of type video_pl, removes contents whose item list has
                        // fewer than three entries; after a removal i-- keeps the index on the
                        // element that moved into place. Example: contents with 5, 2, 1 and 4
                        // items keep 5 and 4. Contents with a null item list are kept.
                        int k = 0;
                        while (k < data.size()) {

                            if (data.get(k).getType().equals("video_pl")) {
                                HomeListingData vdata = data.get(k);
                                if (vdata != null) {
                                    // drop video playlists with fewer than three items
                                    List<HomeListingContent> vitems = vdata.getContents();

                                    for (int i = 0; i < vitems.size(); i++) {
                                        HomeListingContent content = vitems.get(i);
                                        if (content != null && content.getItems() != null && content.getItems().size() < 3) {
                                            vitems.remove(content);
                                            i--;
                                        }
                                    }
                                }
                            }
                            k++;
                        }

                        // The first branch runs when nothing has loaded yet, or when page 1
                        // arrives again after the cached replay has set currentPage to 1. Example:
                        // cache replay with currentPage 0 builds the adapter and sets currentPage
                        // to 1; the network page 1 then matches the second condition and rebuilds
                        // the adapter with fresh data.
                        if (currentPage == 0
                                || (currentPage == 1 && (int) songsList.get("page_number") == 1)) {
                            try {
                                totalPages = response.getTotalPages();
                            } catch (Exception e) {
                                AppLogger.logException(e);
                                // With currentPage 0 this sets totalPages to 1, so after this page
                                // no further pages are requested.
                                totalPages = currentPage + 1;
                            }
                            LinearLayoutManager mRecyclerViewLayoutManager = new LinearLayoutManager(getContext());
                            recyclerView.setLayoutManager(mRecyclerViewLayoutManager);
                            // A new adapter replaces any previous one on each first-page arrival.
                            adapter = new HomeContentAdapter2(getActivity(), data, dataManager.getAppSettings().isVideoAutoPlay());
                            adapter.setContentListener(promoFactory);
                            if (promoUnit != null)
                                adapter.setPromoUnit(promoUnit);
                            recyclerView.setAdapter(adapter);
                            HomeActivity.dispatchToActivity(getActivity(), 0);
                            // Example: listings [promo_unit, X] or [X] open X through the promo
                            // factory; two listings whose first is not a promo unit open nothing.
                            if (data != null && (data.size() == 1 || data.size() == 2)) {
                                if ("promo_unit".equals(data.get(0).getType()) && data.size() == 2) {
                                    if (promoFactory != null && data.get(1) != null && promoView == null)
                                        promoView = promoFactory.openListing(data.get(1), "video");
                                } else if (data.size() == 1 && promoFactory != null && data.get(0) != null
                                        && promoView == null) {
                                    promoView = promoFactory.openListing(data.get(0), "video");
                                }
                            }
                            if (currentPage == 0) {
                                rootView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                            }
                        } else if ((int) songsList.get("page_number") > 1) {
                            adapter.addItems(data);
                        }
                        // currentPage only grows, so a repeated or late page never lowers it.
                        if ((int) songsList.get("page_number") > currentPage)
                            currentPage = (int) songsList.get("page_number");

                        isLoading = false;

                    }
                }

            }

            // The progress bar is shown only for a first-page load or for code 200402; the refresh
            // animation is stopped because the progress bar takes its place.
            public void onStart(int responseCode) {

                if ((responseCode == 200411 && currentPage == 0)
                        || responseCode == 200402) {
                    progressBar.setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);

                    // stop refresh animation
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                }

            }

            public void onFailure(int responseCode, ErrorCode errorCode, String response) {
                if (dataManager == null) return;
                // A failure with code 200402 triggers a fresh page-1 fetch.
                if (responseCode == 200402)
                    dataManager.fetchAlbumList(responseCallback, 1);
                else if (responseCode == 200411) {
                    // After a cached replay currentPage is 1, so a failed network page 1 leaves
                    // the cached list on screen and only clears isLoading.
                    if (currentPage == 0) {
                        progressBar.setVisibility(View.GONE);
                        rootView.findViewById(R.id.recyclerView).setVisibility(View.GONE);

                        // show the retry view when the first page fails
                        rootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);

                        // add error message in case of failure
                        TextView text_error = (TextView) rootView
                                .findViewById(R.id.text_error);
                        // The error text depends only on whether the error code is
                        // INTERNAL_SERVER_APPLICATION_ERROR; every other error shows the
                        // no-connectivity message.
                        if (errorCode == ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR) {
                            text_error.setText(getActivity().getString(
                                    R.string.application_error_msg_403));
                        } else {
                            text_error.setText(getActivity().getString(
                                    R.string.application_error_no_connectivity));
                        }
                    }
                    // Clearing the flag lets the scroll listener request the failed page again on
                    // the next idle scroll.
                    isLoading = false;
                }
            }

        };
        progressBar = (ProgressBar) rootView.findViewById(com.ixtania.myplay.activimd.R.id.progress_bar);

        // Must run after progressBar is assigned, because the replayed onSuccess hides it. A JSON
        // syntax error is logged and skipped, and the network fetch below runs either way.
        try {
            HomeCacheStore homeStore = new HomeCacheStore(
                    getContext().getApplicationContext());
            String cachedResponse = homeStore.readHomeCache();
            if (!TextUtils.isEmpty(cachedResponse)) {
                Type type = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
                }.getType();
                IxtaniaResponse<HomeListingResponse> ixtaniaHomeResponse = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(cachedResponse, type);
                if (ixtaniaHomeResponse != null) {
                    HomeListingResponse homeResponse = ixtaniaHomeResponse.getResponse();
                    Map<String, Object> songsResponseMap = new HashMap<String, Object>();
                    songsResponseMap.put("response", homeResponse);
                    songsResponseMap.put("page_number", 1);
                    responseCallback.onSuccess(200411, songsResponseMap);
                }
            }
        } catch (JsonSyntaxException e) {
            AppLogger.logException(e);
        }
        dataManager.fetchAlbumList(responseCallback, 1);

        recyclerView.setClipToPadding(false);
        // The bottom padding is applied after 500 ms; clipToPadding false lets items scroll
        // through that padded area.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), AppUtils2.getBottomPadding(getContext()));
            }
        }, 500);

        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onHidden() {
                if (HomeActivity.instance != null) HomeActivity.instance.clearOrientationFlag();
            }

            @Override
            public void onOffsetChanged(int y) {
                Log.i("onMoved", "onMoved:" + y);
                HomeActivity.dispatchToActivity(getActivity(), y);
            }

            @Override
            public void onShown() {
                if (HomeActivity.instance != null) HomeActivity.instance.clearOrientationPending();
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                try {
                    // Before the first page sets a layout manager, getLayoutManager returns null;
                    // the resulting exception is caught and logged.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {

                        int pastVisiblesItems, visibleItemCount, totalItemCount;

                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        visibleItemCount = recyclerView.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();

                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                        AppLogger.logMessage("onScrollStateChanged ::::::::: " + pastVisiblesItems + " " + visibleItemCount + " " + totalItemCount + " " + currentPage + " " + totalPages);
                        // Example: first visible position 17 with 3 children out of 20 items gives
                        // 20 ≥ 20; with currentPage 1 and totalPages 3, page 2 is fetched.
                        if (totalItemCount > 0 && (pastVisiblesItems + visibleItemCount) >= totalItemCount && currentPage < totalPages && dataManager != null) {
                            isLoading = true;
                            AppUtils2.makeToast(getActivity(), getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();
                            dataManager.fetchAlbumList(responseCallback, currentPage + 1);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                // Called after the paging check so that the base listener's behaviour still runs
                // for every state change.
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        AnalyticsTracker2.trackScreen("Video_Listing");
        loadThemeBackground(rootView);
        setupToolbar(rootView);
        return rootView;
    }

    @Override
    public void onFailure(int requestId, ErrorCode errorCode, String response) {

    }

    @Override
    public void onStart(int requestId) {

    }

    /**
     * Handles code 200409 with a non-empty bucket_id: listings with at least one content are kept,
     * all of them are marked recommended and the first kept one is also marked first. Example: A
     * with 0 contents, B with 2 and C with 1 give B (first) and C. The adapter must already exist.
     */
    @Override
    public void onSuccess(int requestId, Map<String, Object> songsList) {
        if (requestId == 200409) {
            HomeListingResponse response = (HomeListingResponse) songsList.get("response");
            String bucketId = (String) songsList.get("bucket_id");
            if (response != null && !TextUtils.isEmpty(bucketId)) {
                List<HomeListingData> data = response.getListings();
                List<HomeListingData> filteredData = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    HomeListingData listingData = data.get(i);
                    if (listingData != null && listingData.getContents() != null && listingData.getContents().size() > 0) {
                        if (filteredData.size() == 0) {
                            listingData.setFirst(true);
                        }
                        listingData.setRecommended(true);
                        filteredData.add(listingData);
                    }
                }
                adapter.addRecItems(filteredData);
            }
        }
    }

    /**
     * Returns true when it handled the back press. An open full player is closed unless it is
     * animating, and the press is consumed either way. Otherwise, with the queue view closed, it
     * pops the back stack, or removes this fragment when the stack is empty. It returns false when
     * the queue view is open, when there is no player bar, or on an exception.
     */
    @Override
    public boolean onBackPressed() {
        try {
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
                    ((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
                }
                return true;
            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isQueueViewOpen()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(this);
                    fragmentTransaction.commit();
                }
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
        return false;
    }
}
