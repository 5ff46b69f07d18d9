/*
 * Shows one bucket's tiles in a two-column grid, fetching them from the server one page at a time.
 * onCreateView reads the bucket from the arguments, resets paging, sets up the grid and toolbar
 * and asks for page 1. loadMore chooses the podcast or genre request, and the ResponseListener
 * callbacks advance pageNumber and append tiles. The loading and hasMore flags, shared between
 * loadMore and the callbacks, keep at most one request in flight and stop paging after an empty
 * page or a failure.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter6;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tiles of one genre, browse or podcast-category bucket (the "EXTRA_HOME_LISTING_DATA"
 * argument, a HomeListingContent), loaded page by page as the grid is scrolled to its end.
 */
public class PlaylistBucketFragment extends BaseFragment implements ResponseListener {

    /**
     * Grid column count, also used for the tile width and the spacing decoration.
     */
    private static final int COLUMNS = 2;

    /**
     * The bucket's title; the tiles report it as their screen title.
     */
    public String title = "";

    private HomeListingContent bucket;
    private HomeListingListener listener;
    private HomeListingAdapter6 adapter;
    private ProgressBar progressBar;
    /**
     * Pages received so far; the next request asks for pageNumber + 1.
     */
    private int pageNumber = 0;
    private boolean loading;
    private boolean hasMore = true;

    public void setListener(HomeListingListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view starts again from page 1 with a new, empty adapter.
        pageNumber = 0;
        hasMore = true;
        loading = false;
        View rootView = inflater.inflate(R.layout.fragment_more_bucket, container, false);
        progressBar = rootView.findViewById(R.id.pbMoreList);
        rootView.findViewById(R.id.rl_more_bucket_ad).setVisibility(View.GONE);
        Bundle args = getArguments();
        // If the argument is missing or of another type, bucket is not set here; while it is null,
        // loadMore requests nothing.
        if (args != null && args.getSerializable("EXTRA_HOME_LISTING_DATA") instanceof HomeListingContent) {
            bucket = (HomeListingContent) args.getSerializable("EXTRA_HOME_LISTING_DATA");
            title = bucket.getTitle() != null ? bucket.getTitle() : "";
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.rvMoreList);
        int padding = (int) getResources().getDimension(R.dimen.content_padding);
        // Tile width is the screen width less one padding per gap, edges included, split across
        // the columns: a 1080-pixel screen with 30-pixel padding gives (1080 - 3 * 30) / 2 = 495.
        int tileSize = (AppUtils2.getScreenWidth(getActivity()) - (COLUMNS + 1) * padding) / COLUMNS;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new GridSpacingDecoration(COLUMNS, padding, true));
        adapter = new HomeListingAdapter6(this, getActivity(), bucket != null ? bucket.getType() : "",
                new ArrayList<HomeListingContent>(), tileSize);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        setupToolbar(rootView);
        // The screen name swaps spaces for underscores, so a title of Top Hits is tracked as
        // Bucket_Top_Hits; an empty title falls back to playlist_bucket.
        AnalyticsTracker2.trackScreen(TextUtils.isEmpty(title) ? "playlist_bucket" : "Bucket_" + title.replaceAll(" ", "_"));
        loadMore();
        return rootView;
    }

    private void setupToolbar(View rootView) {
        // Hides the activity's own toolbar while this screen shows its own; consumeBackPress
        // restores it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setToolbarVisible(false);
        }
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");
        ((LanguageTextView) toolbar.findViewById(R.id.header)).setText(title);
        toolbar.findViewById(R.id.header_sub).setVisibility(View.GONE);
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
        }
    }

    /**
     * Asks for the next page, unless one is on its way or the bucket has no more.
     */
    public void loadMore() {
        // Skipped while a request is in flight, after paging has stopped, without a bucket, or
        // once the fragment is detached; the flag set next is cleared only by onSuccess or
        // onFailure.
        if (bucket == null || loading || !hasMore || getActivity() == null) {
            return;
        }
        loading = true;
        DataManager dataManager = DataManager.getInstance(getActivity());
        // Both fetches get the next page number, the bucket type and its id as a string; only a
        // type of podcastCategoriesBucket, compared ignoring case, uses the podcast request.
        String key = String.valueOf(bucket.getId());
        if ("podcastCategoriesBucket".equalsIgnoreCase(bucket.getType())) {
            dataManager.fetchPodcastBucket(this, pageNumber + 1, bucket.getType(), key);
        } else {
            dataManager.fetchGenreBucket(this, pageNumber + 1, bucket.getType(), key);
        }
    }

    @Override
    public void onStart(int requestId) {
        // The spinner is shown only for the first page, so later pages load without covering the
        // grid.
        if (pageNumber == 0 && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        loading = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        BucketViewItem page = (BucketViewItem) response.get("response");
        List<HomeListingContent> contents = page != null ? page.getContents() : null;
        // An empty or missing page ends paging for this view; pageNumber is not advanced, so it
        // stays equal to the pages actually shown.
        if (contents == null || contents.isEmpty()) {
            hasMore = false;
            return;
        }
        pageNumber++;
        if (adapter != null) {
            adapter.addItems(contents);
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        loading = false;
        // A failure also ends paging, so the failed page is not asked for again until the view is
        // recreated.
        hasMore = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean consumeBackPress() {
        // Restores the activity toolbar hidden in setupToolbar, and returns false in every case.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetToolbar();
        }
        return false;
    }
}
