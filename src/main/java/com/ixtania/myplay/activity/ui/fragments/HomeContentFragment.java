/*
 * Shows the home feed as a list of rows in a RecyclerView, loading pages through DataManager into
 * one ResponseListener (contentCallback) that onCreateView builds for each new view. A page cached
 * by HomeCacheStore is fed into that listener first as page 1, and a page 1 from the network then
 * replaces its rows; scrolling to the end asks for the next page while currentPage is below
 * totalPages. Static lists of downloaded items and playlists fill the "userMydownload" and
 * "userMyplaylist" rows, and background tasks reload them and tell the adapter which row changed.
 * onDestroyView nulls contentManager and contentCallback, and callbacks and delayed tasks test for
 * that null before touching the view.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.listing.HomeContentAdapter;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself a ResponseListener, but its own onSuccess handles only code 200409
 * (carousel buckets) and its onFailure and onStart do nothing; feed pages go through
 * contentCallback instead.
 */
public class HomeContentFragment extends BaseNotifyFragment implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {
    /**
     * Set in onCreate, fetched again by loadThemeBackground if missing, and nulled in
     * onDestroyView; a null here is the sign that the view is gone.
     */
    private DataManager contentManager;
    private RecyclerView recyclerView;
    /**
     * Static and public, so every instance shares it; when non-empty it replaces the contents of
     * each "userMyplaylist" row a page brings, and onDestroyView clears it.
     */
    public static List<HomeListingContent> playlistContent = new ArrayList<>();
    private HomeContentAdapter homeAdapter;
    /**
     * Built anew in each onCreateView and nulled in onDestroyView, so a request made with it only
     * reaches a live view's code.
     */
    private ResponseListener contentCallback;
    private ProgressBar progressBar;

    /**
     * Highest page number received so far; 0 means nothing is shown yet, which decides whether a
     * failure shows the error view and whether an answer builds the first rows.
     */
    private int currentPage = 0;
    /**
     * Taken from the first page; more pages are asked for only while currentPage is below it.
     */
    private int totalPages;
    /**
     * Set when the next page is requested and cleared when a page or a 200403 failure comes back,
     * so an idle scroll does not request the same page twice.
     */
    private boolean isLoadingMore = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Gathers a copy of each page's listings before rec_user buckets are removed and carousels
     * filtered.
     */
    private List<HomeListingData> allListingData = new ArrayList<>();

    /**
     * Maps each rec_user bucket's id to the id of the bucket met just before it; for rows [a,
     * rec_user r] it holds r -> a.
     */
    private HashMap<String, String> contentBucketMap = new HashMap<>();

    private PromoUnit promoUnit;

    /**
     * Not reset on refresh, so a rec_user bucket first on page 2 maps to the last bucket of page
     * 1.
     */
    private String lastBucketId = "";

    /**
     * The last rec_user bucket taken out of a page, cleared on refresh and in each new view.
     */
    private HomeListingData recUserData = null;

    /**
     * True from onCreateView until the first 200403 answer reaches contentCallback.onSuccess.
     */
    private boolean isInitialLoad = false;

    private HomeListingListener homeListener;

    /**
     * Static and shared; when non-empty it fills each "userMydownload" row, and
     * refreshDownloadedContent clears and refills it in place.
     */
    private static List<HomeListingContent> downloadedContent = new ArrayList<>();

    private ImageView removeAdImage;

    /**
     * Kept here so an adapter built or refilled later still gets the items.
     */
    private List<ContinueListeningItem> continueListeningItems;

    /**
     * Keeps the list passed, not a copy, so refreshDownloadedContent and onDestroyView later clear
     * that same list.
     */
    public static void setDownloadItems(List<HomeListingContent> items) {
        HomeContentFragment.downloadedContent = items;
    }

    /**
     * Keeps the given list itself; refreshPlaylists later clears and refills whatever list this
     * holds, and may replace a null with a new list.
     */
    public static void setPlaylistItems(List<HomeListingContent> items) {
        HomeContentFragment.playlistContent = items;
    }

    public static List<HomeListingContent> getPlaylistItems() {
        return HomeContentFragment.playlistContent;
    }

    private void onRecUserChanged() {
    }

    /**
     * Registers this fragment for pull-to-refresh; colour and pull distance are set inside a try
     * so a failure there is only logged.
     */
    private void setupSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {

        swipeRefreshLayout.setOnRefreshListener(this);
        try {
            swipeRefreshLayout.setColorScheme(
                    android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light, android.R.color.holo_red_light);

            swipeRefreshLayout.setDistanceToTriggerSync(200);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Picks the dark or light background URL from the stored theme JSON by the settings' dark
     * mode, while the placeholder image follows the dark mode held in AppPreferences.
     */
    private void loadThemeBackground(View rootView) {
        // onCreate is not run again when only the view is rebuilt, so after onDestroyView nulled
        // the manager it is fetched here before the rest of onCreateView uses it.
        if (contentManager == null)
            contentManager = DataManager.getInstance(getContext());

        ImageView themeBackground = rootView.findViewById(R.id.img_theme);
        String jsonThemeInfo = contentManager.getAppSettings().getThemeJson();

        if (!TextUtils.isEmpty(jsonThemeInfo)) {
            AppTheme theme = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(jsonThemeInfo, AppTheme.class);

            String imageUrl = "";

            if (contentManager.getAppSettings().isDarkMode()) {
                imageUrl = theme.getDarkImageUrl();
            } else {
                imageUrl = theme.getLightImageUrl();
            }


            int defaultResId = R.drawable.bg_home_default;
            if (AppPreferences.getInstance(getActivity()).isDarkMode()) {
                defaultResId = R.drawable.bg_home_default_dark;
            }

            ImageLoader.getInstance(getActivity())
                    .loadImage(null, imageUrl, themeBackground, defaultResId,
                            ImageLoader.REQUEST_TAG);

        } else {
            // With no theme JSON the image view is hidden rather than showing a default drawable.
            themeBackground.setVisibility(View.GONE);
        }
    }

    /**
     * The button shows only when the subscription type is "free" (any case) and ads are to be
     * shown for new users; every other case hides it.
     */
    private void updateRemoveAdVisibility() {
        if (AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getSubscriptionType()
                .equalsIgnoreCase("free") && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
            removeAdImage.setVisibility(View.VISIBLE);
        } else {
            removeAdImage.setVisibility(View.GONE);
        }
    }

    /**
     * Starts paging over from page 1 and forgets the rec_user bucket; the answer reaches
     * contentCallback with currentPage 0, so it takes the first-page branch and refills the rows.
     */
    @Override
    public void onRefresh() {
        isLoadingMore = false;
        currentPage = 0;
        totalPages = 0;
        recUserData = null;
        if (contentManager != null) {
            contentManager.fetchAlbumsBy(contentCallback, 1);
        }
        // The spinner stops after one second whether or not the page has come back; onStart also
        // stops it when the progress bar takes over.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    public void startAutoScroll() {
        if (homeAdapter != null) {
            homeAdapter.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        if (homeAdapter != null) {
            homeAdapter.stopAutoScroll();
        }
    }

    public void setHomeListener(HomeListingListener homeListener) {
        this.homeListener = homeListener;
    }

    /**
     * Stored as well as passed on so an adapter built later by the first page gets it too.
     */
    public void setPromoUnit(PromoUnit promoUnit) {
        this.promoUnit = promoUnit;
        if (this.homeAdapter != null) {
            this.homeAdapter.setPromoUnit(promoUnit);
        }

    }

    /**
     * Copies the items into the kept list and hands the adapter the given list; any exception,
     * such as a null list, is logged and leaves the adapter as it was.
     */
    public void updateContinueListening(List<ContinueListeningItem> data) {
        try {
            if (continueListeningItems != null)
                continueListeningItems.clear();
            else
                continueListeningItems = new ArrayList<>();
            continueListeningItems.addAll(data);
            if (homeAdapter != null) {
                homeAdapter.updateContinueListening(data);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The continue-listening items, as updateContinueListening.
     */
    public void setContinueListeningItems(List<ContinueListeningItem> items) {
        // A null is passed on as an empty list, so the kept items and the row are emptied instead
        // of failing.
        updateContinueListening(items != null ? items : new ArrayList<ContinueListeningItem>());
    }

    /**
     * Shows or hides the continue-listening row.
     */
    public void setContinueListeningVisible(boolean visible) {
        if (homeAdapter != null) {
            homeAdapter.setContinueListeningVisible(visible);
        }
    }

    /**
     * Draws the feed again for the user as signed in now.
     */
    public void refreshContent() {
        // Falls back to false when contentManager is null, which it is once the view is destroyed.
        refreshContent(contentManager != null && contentManager.getAppSettings().isLoggedIn());
    }

    /**
     * The ads may show or not (a subscription changed): the remove-ad button follows.
     */
    public void refreshAds() {
        // The button exists only after onCreateView, so a call before that does nothing.
        if (removeAdImage != null) {
            updateRemoveAdVisibility();
        }
    }

    /**
     * Drops the feed (the content language changed); it loads anew from the first page.
     */
    public void clearContent() {
        // Resets paging to 0 so the next page-1 answer takes the first-page branch and, with
        // homeAdapter null, builds a new adapter.
        allListingData.clear();
        contentBucketMap.clear();
        currentPage = 0;
        totalPages = 0;
        // The next first page builds a new adapter.
        if (homeAdapter != null) {
            homeAdapter.destroy();
            homeAdapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        // With no live view, contentCallback is null and no request is made; the next onCreateView
        // loads the feed itself.
        if (contentManager != null && contentCallback != null) {
            contentManager.fetchAlbumsBy(contentCallback, 1);
        }
    }

    public void resumeAdapter() {
        if (homeAdapter != null) {
            this.homeAdapter.resume();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isLoadingMore = false;
        currentPage = 0;
        contentManager = DataManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View fragmentView = layoutInflater.inflate(R.layout.fragment_home_content_list, viewGroup, false);
        recyclerView = fragmentView.findViewById(R.id.recyclerView);

        swipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout_listView);
        // The pull-to-refresh spinner comes to rest twice the navigation bar's height down from
        // the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0, AppUtils2.getNavigationBarHeight(getActivity()) * 2);
        setupSwipeRefresh(swipeRefreshLayout);

        loadThemeBackground(fragmentView);
        isInitialLoad = true;
        // The retry button re-requests page 1 through the same callback, whose onStart hides the
        // error view again.
        fragmentView.findViewById(R.id.connection_error_empty_view_button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentManager.fetchAlbumsBy(contentCallback, 1);
            }
        });
        recUserData = null;
        // Captures fragmentView, so each view it finds belongs to the view that built this
        // callback.
        contentCallback = new ResponseListener() {
            @Override
            public void onFailure(final int responseCode, final ApiRequest.ErrorCode ResponseString, final String throwable) {
                // A 200402 failure, like a 200402 success, only asks for page 1 again.
                if (responseCode == 200402) {
                    contentManager.fetchAlbumsBy(contentCallback, 1);
                } else if (responseCode == 200403) {
                    // Only a failure before any page is shown swaps the list for the error view; a
                    // later page failure keeps the rows and just clears isLoadingMore so the next
                    // idle scroll can retry.
                    if (currentPage == 0) {
                        progressBar.setVisibility(View.GONE);

                        fragmentView.findViewById(R.id.recyclerView).setVisibility(View.GONE);
                        fragmentView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);

                        TextView errorView = fragmentView.findViewById(R.id.text_error);
                        // An application error from the server gets its own message; every other
                        // error code shows the no-connectivity text.
                        if (ResponseString == ApiRequest.ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR) {
                            errorView.setText(getActivity().getString(R.string.application_error_msg_403));
                        } else {
                            errorView.setText(getActivity().getString(R.string.application_error_no_connectivity));
                        }
                    }
                    isLoadingMore = false;
                }
            }

            @Override
            public void onStart(final int responseCode) {
                // The progress bar shows only for a first page or a 200402 request, so loading
                // further pages stays silent apart from the toast.
                if ((responseCode == 200403 && currentPage == 0) ||
                        responseCode == 200402) {
                    progressBar.setVisibility(View.VISIBLE);

                    fragmentView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(final int responseCode, final Map<String, Object> responseKeyToObjMap) {
                // contentManager is null once the view is destroyed (a tab page the back stack
                // took at once): an answer that comes afterwards has nothing to fill.
                if (contentManager == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);

                if (responseCode == 200402) {
                    contentManager.fetchAlbumsBy(contentCallback, 1);
                } else if (responseCode == 200403) {
                    // A 200403 answer carries the page's listings under "response" and its number
                    // under "page_number".
                    final HomeListingResponse response = (HomeListingResponse) responseKeyToObjMap.get("response");
                    if (response != null) {
                        List<HomeListingData> listingData = response.getListings();

                        // The copy is taken first, so allListingData keeps the rec_user buckets
                        // that the loop below takes out of listingData.
                        allListingData.addAll(new ArrayList<HomeListingData>(listingData));

                        for (int i = 0; i < listingData.size(); i++) {
                            // rec_user buckets leave the rows; each is remembered in recUserData
                            // and mapped in contentBucketMap to the bucket before it.
                            if (listingData.get(i).getType().equals("rec_user")) {
                                recUserData = listingData.remove(i);
                                contentBucketMap.put(recUserData.getId(), lastBucketId);
                                onRecUserChanged();
                                lastBucketId = recUserData.getId();
                                i--;
                            } else if (listingData.get(i).getType().equals("carousel")) {
                                // A carousel item with a comma list of ids is kept only if the
                                // list holds the country code, the region code or an empty entry;
                                // with country "US", "IN,US" stays and "IN,GB" is removed.
                                for (int j = 0; j < listingData.get(i).getContents().size(); j++) {
                                    if (listingData.get(i).getContents().get(j).getCarouselIds() != null) {
                                        List<String> carouselIds = Arrays.asList(listingData.get(i).getContents().get(j).getCarouselIds().split(","));
                                        if (carouselIds.size() > 0) {
                                            if (!(carouselIds.contains(AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getCountryCode()))
                                                    && !carouselIds.contains(AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getRegionCode())
                                                    && !carouselIds.contains("")) {
                                                listingData.get(i).getContents().remove(j);
                                                // Steps back after a removal so the item that moved
                                                // into slot j is checked too.
                                                j--;
                                            }
                                        }

                                    }
                                }
                            } else {
                                // Only buckets that are neither rec_user nor carousel move
                                // lastBucketId forward.
                                lastBucketId = listingData.get(i).getId();
                            }

                            // The downloads row takes the shared downloaded list only when that
                            // list has items; otherwise it keeps what the server sent.
                            if (listingData.get(i).getType().equals("userMydownload")) {
                                if (downloadedContent != null && downloadedContent.size() > 0) {
                                    listingData.get(i).setContents(downloadedContent);
                                }
                            }
                            if (listingData.get(i).getType().equals("userMyplaylist")) {
                                if (playlistContent != null && playlistContent.size() > 0) {
                                    listingData.get(i).setContents(playlistContent);
                                }
                            }
                        }
                        // Taken when nothing is shown yet, or when page 1 comes again while page 1
                        // is shown (the network page after the cached one); such a page replaces
                        // the rows.
                        if (currentPage == 0 || (((Integer) responseKeyToObjMap.get("page_number")).intValue() == 1 && currentPage == 1)) {
                            try {
                                // If the total cannot be read, one more than the current page is
                                // assumed: from currentPage 0 that is 1, and once currentPage
                                // becomes 1 the scroll check 1 < 1 stops further paging.
                                totalPages = response.getTotalPages();
                            } catch (Exception e) {
                                AppLogger.logException(e);
                                totalPages = currentPage + 1;
                            }
                            // Each first page sets a fresh layout manager before the adapter is
                            // set or refilled.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                            recyclerView.setLayoutManager(linearLayoutManager);

//                            carousel order
                            if (listingData.size() > 0 && !listingData.get(0).getType().equals("carousel")) {
                                HomeListingData carouselType = new HomeListingData();
                                carouselType.setType("carousel");
                                listingData.add(0, carouselType);
                            }
//                            brand order
                            if (listingData.size() > 1 && !listingData.get(1).getType().equals("brand_hub")) {
                                HomeListingData carouselType = new HomeListingData();
                                carouselType.setType("brand_hub");
                                listingData.add(1, carouselType);
                            }

                            if (homeAdapter == null) {

                                // The adapter gets the sign-in state as of now and this fragment;
                                // promo unit and continue-listening items stored earlier are
                                // applied before it is attached.
                                homeAdapter = new HomeContentAdapter(getActivity(), listingData, contentManager.getAppSettings().isLoggedIn(), HomeContentFragment.this);
                                homeAdapter.setListener(homeListener);
                                if (promoUnit != null) {
                                    homeAdapter.setPromoUnit(promoUnit);
                                }
                                if (continueListeningItems != null) {
                                    homeAdapter.updateContinueListening(continueListeningItems);
                                }

                                recyclerView.setAdapter(homeAdapter);
                            } else {
                                // A later first page (the network's after the cached one, or a
                                // refresh) takes the place of the rows shown; the promo unit and
                                // continue-listening items go back in as above.
                                homeAdapter.getItems().clear();
                                homeAdapter.getItems().addAll(listingData);
                                homeAdapter.notifyDataSetChanged();
                                if (promoUnit != null) {
                                    homeAdapter.setPromoUnit(promoUnit);
                                }
                                if (continueListeningItems != null) {
                                    homeAdapter.updateContinueListening(continueListeningItems);
                                }
                            }
                            // Runs only for the very first rows of a view, so with a cached page
                            // the launch intent is handled for the cache and not again for the
                            // network's page 1.
                            if (currentPage == 0) {
                                fragmentView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                                fragmentView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                                ((HomeActivity) getActivity()).handleLaunchIntent();
                            }
                            // An offset of 0 is passed to the activity, as the scroll listener
                            // passes each scroll offset.
                            HomeActivity.dispatchToActivity(getActivity(), 0);
                        } else if (((Integer) responseKeyToObjMap.get("page_number")).intValue() > 1) {
                            // Later pages are added after the rows shown; a page 1 that arrives
                            // once currentPage is 2 or more takes neither branch.
                            homeAdapter.appendItems(listingData);
                        }

                        // currentPage only moves forward, so a late answer for a lower page does
                        // not lower it.
                        if (((Integer) responseKeyToObjMap.get("page_number")).intValue() > currentPage) {
                            currentPage = (Integer) responseKeyToObjMap.get("page_number");
                        }

                        // Cleared only when the answer held a response; a page with a null
                        // response leaves the flag as it was.
                        isLoadingMore = false;
                    }
                    if (isInitialLoad)
                        isInitialLoad = false;
                }
            }
        };

        // Must be found before the cached page is fed in below, because contentCallback.onSuccess
        // hides it.
        progressBar = fragmentView.findViewById(com.ixtania.myplay.activimd.R.id.progress_bar);
        boolean isValidContent = false;
        try {
            // The cache is read and parsed here, before any request, so a cached feed can appear
            // at once.
            HomeCacheStore homeCacheStore = new HomeCacheStore(getContext().getApplicationContext());
            String jsonResponse = homeCacheStore.readHomeCache();
            if (!TextUtils.isEmpty(jsonResponse)) {
                IxtaniaResponse<HomeListingResponse> response = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(jsonResponse, new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
                }.getType());

                if (response != null && response.getResponse() != null) {
                    List<HomeListingData> listingData = response.getResponse().getListings();
                    if (listingData != null && listingData.size() > 0) {

                        // Cached buckets with no contents or of type "22" are dropped; each
                        // removal steps the index back so the next bucket is not skipped.
                        for (int i = 0; i < listingData.size(); i++) {
                            if (listingData.get(i).getContents() == null) {
                                listingData.remove(i);
                                i--;
                            } else if (listingData.get(i).getType().equals("22")) {
                                listingData.remove(i);
                                i--;
                            }
                        }
                    }

                }
                // Any parsed response counts, even with a null inner response; then onSuccess
                // finds no response, clears isInitialLoad and changes no rows.
                if (response != null) {
                    isValidContent = true;
                    // Send to the observer
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("response", response.getResponse());
                    // Fed as page 1 with code 200403, so it runs the same path as a network page
                    // and leaves currentPage at 1.
                    dataMap.put("page_number", 1);
                    contentCallback.onSuccess(200403, dataMap);
                }
            }
        } catch (JsonSyntaxException e) {
            AppLogger.logException(e);
        }

        // With no home sync token stored, trending searches are requested with the same callback
        // instead of a page.
        if (TextUtils.isEmpty(contentManager.getAppSettings().getHomeSyncToken())) {
            contentManager.fetchTrendingSearches(contentCallback);
        } else {
            if (isValidContent) {
                //cached content is already shown, refresh it after a short delay
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (contentManager != null) {
                            contentManager.fetchAlbumsBy(contentCallback, 1);
                        }
                    }
                }, 500);
            } else {
                //nothing in cache to show, so fetch albums immediately
                contentManager.fetchAlbumsBy(contentCallback, 1);
            }
        }

        // Together with the bottom padding set below, rows can scroll under the navigation bar and
        // the last row still ends above it.
        recyclerView.setClipToPadding(false);

        // The bottom padding is set to the navigation bar height half a second after the view is
        // built.
        recyclerView.postDelayed(() -> {
            if (recyclerView != null) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), AppUtils2.getNavigationBarHeight(getContext()));
            }
        }, 500);

        // Scroll offsets go to the activity; hiding and showing call into HomeActivity.instance
        // only while that static instance is set.
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onOffsetChanged(int dy) {
                Log.i("onMoved", "onMoved:" + dy);
                HomeActivity.dispatchToActivity(getActivity(), dy);
            }

            @Override
            public void onHidden() {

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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


                try {
                    // Asks for the next page when scrolling stops with the last row in view; first
                    // visible 8, 3 visible and 11 rows gives 11 >= 11, and with currentPage 1 of 3
                    // page 2 is requested.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingMore) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) HomeContentFragment.this.recyclerView.getLayoutManager();

                        int visibleItemCount = HomeContentFragment.this.recyclerView.getChildCount();

                        int totalItemCount = layoutManager.getItemCount();

                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                        AppLogger.logMessage("onScrollStateChanged ::::::::: " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount + " " + currentPage + " " + totalPages);

                        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && currentPage < totalPages) {
                            if (contentManager != null) {
                                isLoadingMore = true;

                                AppUtils2.makeToast(getActivity(), getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();

                                // currentPage advances only when the answer arrives, so the flag
                                // set above is what keeps a second idle scroll from asking for the
                                // same page.
                                contentManager.fetchAlbumsBy(contentCallback, (currentPage + 1));

                            }
                        }
                    }

                    // Image loads pause while the user drags and resume once scrolling stops; a
                    // settling scroll leaves them as they are.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ImageLoader.getInstance(getActivity())
                                .resumeRequests();
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        ImageLoader.getInstance(getActivity())
                                .pauseRequests();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                // Runs after the paging check, even when that check threw.
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Starts screen tracking that onDestroyView ends.
        AnalyticsTracker2.trackScreen("music_home");

        LinearLayout llRecommendedSlider = (LinearLayout) fragmentView.findViewById(R.id.llRecommendedSlider);
        // The slider area stays invisible, though it keeps its space, until
        // updateRecommendedSlider shows it.
        llRecommendedSlider.setVisibility(View.INVISIBLE);

        removeAdImage = (ImageView) fragmentView.findViewById(R.id.img_remove_ad);

        removeAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The sign-in state is read from AppPreferences and logged as text with the
                // button's source page.
                Boolean isLoggedIn = AppPreferences.getInstance(IxtaniaApplication.getAppContext()).isLoggedIn();


                Map<String, String> paramsBucket = new HashMap<String, String>();
                paramsBucket.put(AnalyticsKey.SourcePage.toString(), AnalyticsKey.removeAdButton.toString());
                paramsBucket.put(AnalyticsKey.LoggedIn.toString(), isLoggedIn.toString());
                AnalyticsTracker.logEvent(AnalyticsKey.removeAdButton.toString(), paramsBucket);


                Intent ixtaniaPayNavigatorIntent = new Intent(getContext(), IxtaniaPayActivity.class);
                ixtaniaPayNavigatorIntent.putExtra("is_trial", true);
                ixtaniaPayNavigatorIntent.putExtra("Source", "Subscribe Button");
                ixtaniaPayNavigatorIntent.putExtra("is_go_offline", false);
                ixtaniaPayNavigatorIntent.putExtra("is_from_no_internet_prompt", false);
                // Opens the pay screen as a trial, not offline, with request code 1001.
                startActivityForResult(ixtaniaPayNavigatorIntent, 1001);
            }
        });

        // The same test as updateRemoveAdVisibility, applied once the button is found.
        if (AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getSubscriptionType()
                .equalsIgnoreCase("free") && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
            removeAdImage.setVisibility(View.VISIBLE);
        } else {
            removeAdImage.setVisibility(View.GONE);
        }


        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        AnalyticsTracker2.endScreen();
        if (homeAdapter != null) {
            homeAdapter.destroy();
            // A new view of this fragment builds its adapter anew from the first page.
            homeAdapter = null;
        }
        currentPage = 0;
        contentCallback = null;
        contentManager = null;
        allListingData.clear();
        contentBucketMap.clear();
        downloadedContent.clear();
        playlistContent.clear();
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onFailure(int i, ApiRequest.ErrorCode n, String s) {

    }

    @Override
    public void onPause() {
        pauseAdapter();
        super.onPause();

    }

    @Override
    public void onResume() {
        resumeAdapter();
        super.onResume();
    }

    @Override
    public void onStart(int i) {

    }

    @Override
    public void onSuccess(int i, Map<String, Object> map) {
        if (i == 200409) {

            final HomeListingResponse response = (HomeListingResponse) map.get("response");
            String bucketId = (String) map.get("bucket_id");
            if (response != null && !TextUtils.isEmpty(bucketId)) {
                List<HomeListingData> listingData = response.getListings();
                List<HomeListingData> validListing = new ArrayList<>();
                for (int bc = 0; bc < listingData.size(); bc++) {
                    HomeListingData bucket = listingData.get(bc);
                    if (bucket != null && bucket.getContents() != null && bucket.getContents().size() > 0) {
                        if (validListing.size() == 0) {
                            bucket.setFirst(true);
                        }
                        bucket.setExpanded(true);
                        validListing.add(bucket);
                    }
                }
                homeAdapter.setCarouselItems(validListing);
            }
        }
    }

    /**
     * Public so code outside can pause the adapter as onPause does.
     */
    public void pauseAdapter() {
        if (homeAdapter != null) {
            this.homeAdapter.pause();
        }
    }

    /**
     * Shared between the background task and its UI runnable; hasItems is also used by
     * refreshPlaylists.
     */
    int downloadIndex = -1;
    boolean hasItems = false;

    /**
     * On the background executor it reloads downloaded items into the shared list and points the
     * "userMydownload" row at it, then on the UI thread updates just that row if it had items
     * before, or the whole content if not.
     */
    public void refreshDownloadedContent() {
        BackgroundExecutor.reset();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null)
                        return;
                    if (homeAdapter == null)
                        return;
                    List<HomeListingData> listingData = homeAdapter.getItems();
                    if (listingData != null && listingData.size() > 0) {
                        try {
                            List<HomeListingContent> homeListingContents = AudioCacheManager.getDownloadedItems(getActivity());
                            downloadedContent.clear();
                            downloadedContent.addAll(homeListingContents);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                        hasItems = false;
                        for (int i = 0; i < listingData.size(); i++) {
                            HomeListingData currentListing = listingData.get(i);
                            if (currentListing.getType().equals("userMydownload")) {
                                // Records whether the row had items before this update, which
                                // picks a single-row or full notify below.
                                hasItems = (currentListing.getContents() != null && currentListing.getContents().size() > 0);

                                // An empty download list sets the row's contents to null, and
                                // downloadIndex stays -1 so the whole content is notified.
                                if (downloadedContent != null) {
                                    if (downloadedContent.size() > 0) {
                                        currentListing.setContents(downloadedContent);
                                        downloadIndex = i;
                                    } else {
                                        currentListing.setContents(null);
                                    }

                                    break;
                                }

                            }
                        }
                    }
                    if (homeAdapter != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (homeAdapter != null) {
                                    // The index is reset after use so a later run that finds no
                                    // row does not reuse it.
                                    if (hasItems && downloadIndex > -1) {
                                        homeAdapter.notifyItemChanged(downloadIndex);
                                        downloadIndex = -1;
                                    } else {
                                        homeAdapter.notifyContentChanged();
                                    }
                                    hasItems = false;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                    downloadIndex = -1;
                }
            }
        });


    }

    /**
     * Kept between calls, so the last height stays in use when the bottom navigation position is
     * not above 0.
     */
    int sliderHeight;

    /**
     * The slider container's top padding is the slider height plus the navigation bar height plus
     * twice the margin, e.g. 300 + 48 + 2 × 12 = 372 px.
     */
    public void updateRecommendedSlider() {
        try {
            if (getActivity() == null)
                return;

            final int paddingDp = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_6dp);
            View sliderView = getView().findViewById(R.id.view_recommended_slider);
            final int totalHeight = HomeContentAdapter.getSliderHeight(getActivity()) + AppUtils2.getNavigationBarHeight(getActivity()) + paddingDp * 2;
            if (HomeActivity.instance != null && HomeActivity.instance.bottomNavPosition > 0) {
                sliderHeight = HomeActivity.instance.bottomNavPosition + paddingDp;
            }

            final LinearLayout sliderContainer = (LinearLayout) getView().findViewById(R.id.llRecommendedSlider);
            // The padding, height and visibility change run in a post on the container's queue,
            // after the values above are worked out.
            sliderContainer.post(new Runnable() {
                @Override
                public void run() {
                    sliderContainer.setPadding(0, totalHeight, 0, 0);

                    if (sliderHeight > 0)
                        sliderView.getLayoutParams().height = sliderHeight;
                    sliderContainer.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Does nothing until an adapter exists; otherwise it refreshes the activity and redraws the
     * rows for the given sign-in state.
     */
    public void refreshContent(boolean isRealUser) {
        AppLogger.logInfo("Refresh Content::", "HomeContentAdapter Fragment :: isRealUser " + isRealUser);
        if (homeAdapter != null) {
            HomeActivity.refreshHomeActivity(getActivity());
            homeAdapter.refresh(isRealUser);
            onRecUserChanged();
        }
    }

    int playlistIndex = -1;

    /**
     * Builds at most 20 playlist entries from the cached playlists, each titled with the "my
     * playlists" string and using one image URL for image, thumbnail and banner, then updates the
     * "userMyplaylist" row as refreshDownloadedContent does for downloads.
     */
    public void refreshPlaylists() {
        BackgroundExecutor.reset();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<HomeListingContent> playList = new ArrayList<>();
                try {
                    if (getActivity() == null)
                        return;
                    if (homeAdapter == null)
                        return;
                    List<HomeListingData> listingData = homeAdapter.getItems();
                    if (listingData != null && listingData.size() > 0) {
                        List<MediaSetDetails> data = new ArrayList<>();
                        for (PlaylistCM details : AudioCacheManager.getPlaylists(getActivity(), null)) {
                            MediaSetDetails mediaSetDetails = new MediaSetDetails(details, true);
                            HomeListingContent homeListingContent = new HomeListingContent();
                            homeListingContent.setId(mediaSetDetails.getId());
                            homeListingContent.setTitle(getResources().getString(R.string.main_actionbar_settings_menu_item_my_playlists));
                            String playlistImage = ImageUrlBuilder.getImageUrl(mediaSetDetails.getImages());
                            homeListingContent.setImageUrl(playlistImage);
                            homeListingContent.setThumbnailUrl(playlistImage);
                            homeListingContent.setBannerUrl(playlistImage);
                            homeListingContent.setDescription(mediaSetDetails.getDescription());
                            homeListingContent.setType("userMyplaylist");
                            playList.add(homeListingContent);
                            // The check follows the add, so the loop ends right after the 20th
                            // entry.
                            if (playList.size() == 20) {
                                break;
                            }
                        }

                        // setPlaylistItems may have stored null, so a new list is made before it
                        // is refilled in place.
                        if (playlistContent == null)
                            playlistContent = new ArrayList<>();
                        playlistContent.clear();
                        playlistContent.addAll(playList);

                        hasItems = false;
                        for (int i = 0; i < listingData.size(); i++) {
                            HomeListingData currentListing = listingData.get(i);
                            if (currentListing.getType().equals("userMyplaylist")) {
                                hasItems = (currentListing.getContents() != null && currentListing.getContents().size() > 0);

                                if (playlistContent != null) {
                                    if (playlistContent.size() > 0) {
                                        currentListing.setContents(playlistContent);
                                        playlistIndex = i;
                                    } else {
                                        currentListing.setContents(null);
                                    }

                                    break;
                                }

                            }
                        }

                        if (homeAdapter != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (homeAdapter != null) {
                                        if (hasItems && playlistIndex > -1) {
                                            homeAdapter.notifyItemChanged(playlistIndex);
                                            playlistIndex = -1;
                                        } else {
                                            homeAdapter.notifyContentChanged();
                                        }
                                        hasItems = false;
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any failure here is logged at debug level only, and the row keeps its old
                    // contents.
                    AppLogger.logDebug("DPF", "" + e.toString());
                }
            }
        });
    }

    /**
     * Redraws as signed in and rechecks the remove-ad button.
     */
    @Override
    protected void onLoginChanged() {
        super.onLoginChanged();
        refreshContent(true);
        updateRemoveAdVisibility();
    }

    /**
     * Passes the kept continue-listening items back through updateContinueListening, then redraws
     * as signed out and rechecks the remove-ad button.
     */
    @Override
    protected void onLogoutChanged() {
        super.onLogoutChanged();
        updateContinueListening(continueListeningItems);
        refreshContent(false);
        updateRemoveAdVisibility();

    }

    /**
     * Reloads the downloads row and rechecks the remove-ad button after the subscription changes.
     */
    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        refreshDownloadedContent();
        updateRemoveAdVisibility();
    }
}
