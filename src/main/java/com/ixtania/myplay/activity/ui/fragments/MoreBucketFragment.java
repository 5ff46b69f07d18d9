/*
 * Shows the contents of one home-listing bucket as a paged grid and keeps artist favorite flags in
 * step with app-wide broadcasts. onCreate reads the listing data and the recommended/podcast flags
 * from the arguments and registers a local broadcast receiver. onCreateView resets paging, builds
 * the grid and sends the first page request. The data layer reports back through the
 * ResponseListener callbacks under two request IDs, and each response appends items and advances
 * pageIndex. onContentLoaded either asks for the next page or hands content to the listener, and
 * pendingContent carries one piece of content across that round trip. onDestroy unregisters the
 * receiver and drops the view and adapter references.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.MoreListingAdapter;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GridSpacingDecoration;
import com.ixtania.myplay.activity.util.HidingScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreBucketFragment extends BaseFragment implements ResponseListener {
    private View rootView;
    private FavoriteStateReceiver receiver;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private Activity activity;
    private DataManager dataManager;
    private ProgressBar progressBar;
    public Toolbar toolbar;
    private HomeListingData listingData;
    public String bucketTitle;
    /**
     * Counts pages already appended to the adapter; every request asks for pageIndex + 1, so the
     * first request is for page 1. onCreateView resets it to 0.
     */
    private int pageIndex = 0;
    private MoreListingAdapter adapter;
    private RecyclerView recyclerView;
    private HomeListingListener listener;
    /**
     * Set when onContentLoaded starts a page request and cleared by onSuccess or onFailure, so a
     * second request cannot start while one is in flight.
     */
    private boolean loading = false;
    /**
     * Becomes false after an empty or null response, an exception while handling a response, or
     * any failure. After that onContentLoaded passes content straight to the listener instead of
     * fetching more.
     */
    private boolean hasMore = true;
    /**
     * The first content handed to onContentLoaded while this is null. Items from the next response
     * are added to it, it is delivered to the listener once that response or failure arrives, and
     * then it is cleared.
     */
    private HomeListingContent pendingContent = null;


    /**
     * Both flags come from the arguments in onCreate and pick which DataManager fetch is used for
     * every page.
     */
    private boolean fromRecommended = false;
    private boolean fromPodcast = false;

    public MoreBucketFragment() {
    }


    /**
     * Depends on activity and dataManager already being set, as onCreateView does before calling
     * it. Without the EXTRA_HOME_LISTING_DATA argument nothing is built, so recyclerView and
     * adapter stay null.
     */
    private void initList() {
        progressBar = rootView.findViewById(R.id.pbMoreList);
        RelativeLayout adLayout = rootView.findViewById(R.id.rl_more_bucket_ad);
        adLayout.setVisibility(View.GONE);
        Bundle args = getArguments();
        if (args != null && args.containsKey("EXTRA_HOME_LISTING_DATA")) {
            listingData = (HomeListingData) args.getSerializable("EXTRA_HOME_LISTING_DATA");
            bucketTitle = listingData.getTitle();
            listingData.getBucketId();
            recyclerView = rootView.findViewById(R.id.rvMoreList);
            // Artist buckets use three columns; every other type uses two.
            int cols = 2;
            String type = listingData.getType();
            if (type.equals("artist") || type.equals("artist_detail")) {
                cols = 3;
            }

            int tileWidth = AppUtils2.getScreenWidth(activity);
            // There are cols + 1 gaps because every column has a left gap and the grid also has a
            // right edge. For example, a width of 1080 with padding 16 and 2 columns gives 1080 -
            // 3*16 = 1032, so each tile is 516 wide.
            tileWidth -= ((cols + 1) * (int) getActivity().getResources().getDimension(R.dimen.content_padding)); //cols+1 we have to include right padding
            tileWidth = tileWidth / cols;

            GridLayoutManager mLayoutManager = new GridLayoutManager(activity, cols, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            int padding_grid = (int) getResources().getDimension(R.dimen.content_padding);
            GridSpacingDecoration grid_decor = new GridSpacingDecoration(cols, padding_grid, true);
            recyclerView.addItemDecoration(grid_decor);
            adapter = new MoreListingAdapter(this, activity, type, new ArrayList<HomeListingContent>(), tileWidth);
            adapter.setItemClickListener(listener);
            recyclerView.setAdapter(adapter);
            recyclerView.setClipToPadding(false);
            // Posting defers the hook until the RecyclerView has been attached and laid out.
            recyclerView.post(new Runnable() {

                @Override
                public void run() {
                    onListReady();
                }
            });

            // A title of "Top Hits" yields "Bucket_More_Top_Hits"; an empty or null title falls
            // back to "music_more".
            String trackName = TextUtils.isEmpty(bucketTitle) ? "music_more" : "Bucket_More_" + bucketTitle.replaceAll(" ", "_");
            recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true, trackName) {

                @Override
                public void onOffsetChanged(int dy) {
                    Log.i("onMoved", "onMoved:" + dy);

                }

                @Override
                public void onHidden() {
                }

                @Override
                public void onShown() {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    // Passes the fragment's own recyclerView field to the superclass rather than
                    // the callback argument.
                    super.onScrollStateChanged(MoreBucketFragment.this.recyclerView, scrollState);
                }

            });

            // Podcast bucket types use a separate request when opened from the podcast section
            if (fromRecommended) {
                // Recommended buckets page by recommendation id and type, 10 items per page, and
                // ignore the bucket id.
                dataManager.fetchMediaInfoByType(this, listingData.getRecommendationId(), pageIndex + 1, 10, listingData.getRecommendationType());
            } else if (listingData.getType().equalsIgnoreCase("podcastCategoriesBucket") || listingData.getType().equalsIgnoreCase("110") || listingData.getType().equalsIgnoreCase("109")) {
                // For the podcast bucket types, only a fragment opened from the podcast section
                // uses the typed page request; every other case uses fetchUserBucket.
                if (!fromPodcast)
                    dataManager.fetchUserBucket(this, pageIndex + 1, listingData.getBucketId());
                else
                    dataManager.fetchUserBucketPage(this, pageIndex + 1, listingData.getBucketId(), listingData.getType());
            } else {
                dataManager.fetchUserBucket(this, pageIndex + 1, listingData.getBucketId());
            }
        }
    }

    /**
     * Registers for both the base favorite action and its playlist-suffixed form. onReceive acts
     * only on the base action, so playlist broadcasts arrive but change nothing.
     */
    private void registerReceiver() {
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        receiver = new FavoriteStateReceiver();
        IntentFilter intentFilter = new IntentFilter("action_media_item__favorite_state_changed");
        intentFilter.addAction("action_media_item__favorite_state_changed_" + MediaType.PLAYLIST.toString());
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Hides the activity toolbar and installs this fragment's own toolbar titled with bucketTitle.
     * A failed cast to MainActivity in the first step is printed and skipped. Runs from
     * onCreateView and refreshToolbar, and ends by calling onListReady.
     */
    private void setupToolbar() {
        try {
            ((MainActivity) getActivity()).setToolbarVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar = rootView.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");
        LanguageTextView headerLangTextView = toolbar.findViewById(R.id.header);
        LanguageTextView headerSubLangTextView = toolbar.findViewById(R.id.header_sub);


        headerLangTextView.setText(bucketTitle);
        headerSubLangTextView.setVisibility(View.GONE);

        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppUtils2.styleToolbar(getActivity(), toolbar);
        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
        onListReady();
    }

    /**
     * A page is fetched only when the adapter already holds items, more pages may exist, at least
     * one page has loaded and no request is running. For example, after page 1 loads (pageIndex
     * 1), a call asks for page 2 and keeps content as pendingContent. While a request is running
     * the call only stores pendingContent if none is pending. Once hasMore is false, the content
     * goes straight to the listener.
     */
    public void onContentLoaded(HomeListingContent content) {
        if (pendingContent == null) {
            pendingContent = content;
        }
        if (adapter != null && adapter.getItemCount() > 0 && hasMore && pageIndex != 0 && !loading) {
            loading = true;
            AppUtils2.makeToast(activity, getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();
            if (fromRecommended) {
                dataManager.fetchMediaInfoByType(this, listingData.getRecommendationId(), pageIndex + 1, 10, listingData.getRecommendationType());
            } else if (listingData.getType().equalsIgnoreCase("podcastCategoriesBucket") || listingData.getType().equalsIgnoreCase("110") || listingData.getType().equalsIgnoreCase("109")) {
                if (!fromPodcast)
                    dataManager.fetchUserBucket(this, pageIndex + 1, listingData.getBucketId());
                else
                    dataManager.fetchUserBucketPage(this, pageIndex + 1, listingData.getBucketId(), listingData.getType());
            } else {
                dataManager.fetchUserBucket(this, pageIndex + 1, listingData.getBucketId());
            }
        } else if (!hasMore) {
            if (listener != null) {
                listener.onContentClick(content);
            }
        }
    }

    /**
     * Empty hook. initList posts it after layout and setupToolbar calls it at its end.
     */
    public void onListReady() {
    }

    /**
     * Reacts only to favorite changes for artist items that did not come from the favorites
     * screen, then updates the matching grid items.
     */
    private class FavoriteStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {

                Bundle intentExtras = intent.getExtras();

                // Changes made on the favorites screen itself are ignored here.
                if (!intentExtras.getBoolean("extra_is_from_favorite_screen", false)) {

                    MediaItem mediaItem = (MediaItem) intentExtras
                            .getSerializable("extra_media_item");
                    // A broadcast without a media item is ignored.
                    if (mediaItem == null) {
                        return;
                    }

                    if (mediaItem.getMediaType() == MediaType.ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {

                        // The returned flag is discarded; updateFavoriteState reads the state from
                        // the media item itself.
                        intentExtras.getBoolean("extra_media_item_favorite_is_favorite");
                        updateFavoriteState(mediaItem);
                    }
                }
            }

        }
    }

    /**
     * Every adapter item whose id equals the item's id (compared with ==) gets favorite state 1 or
     * 0, and then the whole list is redrawn. Any exception, such as from a null adapter after
     * onDestroy, is logged.
     */
    public void updateFavoriteState(MediaItem item) {
        try {
            List<HomeListingContent> holderList = (List<HomeListingContent>) adapter.getItems();
            for (HomeListingContent contentHolder : holderList) {
                if (item.getId() == contentHolder.getId()) {
                    contentHolder.setFavoriteState(item.isFavorite() ? 1 : 0);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Takes effect on the grid only if set before onCreateView, because initList passes the
     * current listener to the adapter when it is created.
     */
    public void setListener(HomeListingListener listener) {
        this.listener = listener;
    }

    /**
     * Both flags are ignored; this only rebuilds the toolbar.
     */
    public void refreshToolbar(boolean isShowVoltLogo, boolean isRefreshEnable) {
        setupToolbar();
    }


    /**
     * Casts the host to MainActivity without a check, so the host must be a MainActivity. The
     * receiver registered here is unregistered in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).onFragmentOpened();
        ((MainActivity) getActivity()).hideHomeIcons();
        ((MainActivity) getActivity()).setTabsVisible(false);

        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearOrientationPending();
            ((HomeActivity) getActivity()).showDefaultScreen();
        }

        registerReceiver();
        AnalyticsTracker.trackScreen(getActivity(), MoreBucketFragment.class.getName());

        try {
            Bundle args = getArguments();
            if (args != null && args.containsKey("EXTRA_HOME_LISTING_DATA")) {
                listingData = (HomeListingData) args.getSerializable("EXTRA_HOME_LISTING_DATA");
                bucketTitle = listingData.getTitle();

                activity = getActivity();
                if (bucketTitle != null && activity != null) {
                    // The translated text is discarded here; the next line translates the title
                    // again for the action bar.
                    AppUtils2.translateText(activity, bucketTitle);
                    ((MainActivity) getActivity()).setActionBarTitle(AppUtils2.translateText(activity, bucketTitle), "");
                    ((MainActivity) getActivity()).mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    ((MainActivity) getActivity()).setDrawerEnabled(false);
                }
            }
            // Both flags keep their false default when the key is absent.
            if (args != null && args.containsKey("EXTRA_IS_FROM_RECOMMENDED")) {
                fromRecommended = args.getBoolean("EXTRA_IS_FROM_RECOMMENDED", false);
            }
            if (args != null && args.containsKey("EXTRA_IS_FROM_PODCAST")) {
                fromPodcast = args.getBoolean("EXTRA_IS_FROM_PODCAST", false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Paging state is reset so that a recreated view starts again from page 1. activity and
     * dataManager must be set before initList uses them, and setupToolbar runs after initList
     * because it uses bucketTitle.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageIndex = 0;
        hasMore = true;
        loading = false;
        rootView = inflater.inflate(R.layout.fragment_more_bucket, container, false);
        activity = getActivity();
        dataManager = DataManager.getInstance(activity);
        initList();

        // Uses the same trace name rule as the scroll listener in initList; onDestroyView stops
        // the trace.
        String track = TextUtils.isEmpty(bucketTitle) ? "music_more" : "Bucket_More_" + bucketTitle.replaceAll(" ", "_");
        AnalyticsTracker2.startTrace(track);

        setupToolbar();
        return rootView;
    }

    /**
     * The adapter is nulled here, so a response that arrives later returns early in onSuccess
     * instead of touching released views.
     */
    public void onDestroy() {
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        dataManager = null;
        bucketTitle = null;
        rootView = null;
        activity = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        progressBar = null;
        recyclerView = null;
        listener = null;
        super.onDestroy();
    }

    /**
     * Ends the trace started in onCreateView.
     */
    public void onDestroyView() {
        AnalyticsTracker2.stopTrace();
        super.onDestroyView();
    }

    @Override
    public void onStart(int requestId) {
        try {
            // The spinner is shown only for the first page; later pages are signalled by the toast
            // in onContentLoaded.
            if (requestId == 200405) {
                if (pageIndex == 0)
                    progressBar.setVisibility(View.VISIBLE);
            } else if (requestId == 200457) {
                if (pageIndex == 0)
                    progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        if (requestId == 200405) {

            try {
                if (adapter == null) // response may arrive after the fragment is destroyed
                    return;
                progressBar.setVisibility(View.GONE);
                // This request ID returns a BucketViewItem under the "response" key.
                BucketViewItem listingData = (BucketViewItem) responseObjects.get("response");
                if (listingData != null) {
                    List<HomeListingContent> listingContents = listingData.getContents();
                    // A non-empty page is appended and advances pageIndex. An empty page ends
                    // paging.
                    if (listingContents != null && listingContents.size() > 0) {
                        adapter.addItems(listingContents);
                        pageIndex++;
                        // Fill the pending preview up to 10 items
                        if (pendingContent != null && pendingContent.getItems() != null) {
                            // Tops the preview up to at most 10 items. For example, a preview
                            // holding 7 items with a 5-item page gains the first 3 items and then
                            // stops.
                            for (int i = 0; i < listingContents.size() && pendingContent.getItems().size() < 10; i++) {
                                pendingContent.getItems().add(listingContents.get(i));
                            }
                        }
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
                // The pending content is delivered whether or not the page had items, and then
                // cleared.
                if (pendingContent != null) {
                    if (listener != null) {
                        listener.onContentClick(pendingContent);
                    }
                }
                pendingContent = null;

            } catch (Exception e) {
                // A malformed response ends paging. The loading flag is still cleared below
                // because that step sits outside the try block.
                hasMore = false;
                e.printStackTrace();
            }

            loading = false;
        } else if (requestId == 200457) {

            try {
                if (adapter == null) // response may arrive after the fragment is destroyed
                    return;
                progressBar.setVisibility(View.GONE);
                HomeListingResponse listingData = (HomeListingResponse) responseObjects.get("response");
                if (listingData != null) {
                    // Only the first listing's contents are used. An empty listings list throws,
                    // and the catch ends paging.
                    List<HomeListingContent> listingContents = listingData.getListings().get(0).getContents();
                    if (listingContents != null && listingContents.size() > 0) {
                        adapter.addItems(listingContents);
                        pageIndex++;
                        // Fill the pending preview up to 10 items
                        if (pendingContent != null && pendingContent.getItems() != null) {
                            for (int i = 0; i < listingContents.size() && pendingContent.getItems().size() < 10; i++) {
                                pendingContent.getItems().add(listingContents.get(i));
                            }
                        }
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
                if (pendingContent != null) {
                    if (listener != null) {
                        listener.onContentClick(pendingContent);
                    }
                }
                pendingContent = null;

            } catch (Exception e) {
                hasMore = false;
                e.printStackTrace();
            }

            loading = false;
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        // Any failure ends paging for this view and still delivers pending content, so the
        // listener is always answered.
        if (requestId == 200405 || requestId == 200457) {

            loading = false;
            hasMore = false;
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            if (pendingContent != null) {
                if (listener != null) {
                    listener.onContentClick(pendingContent);
                }
            }
            pendingContent = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up item acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        try {

            // While the full player is open, back closes it unless it is animating, and the press
            // is consumed either way.
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
                    ((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
                }
                return true;
            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()) {
                // Otherwise, with a settled player bar, back pops the back stack or, if the stack
                // is empty, removes this fragment directly. With no player bar, while it animates,
                // or after an exception, false is returned.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                } else {
                    androidx.fragment.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                    trans.remove(this);
                    trans.commit();
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session every time the fragment starts.
        AnalyticsTracker.startSession();
    }

    @Override
    protected void hideAdView() {
        super.hideAdView();
        // Needs rootView, so this only works between onCreateView and onDestroy.
        RelativeLayout adLayout = rootView.findViewById(R.id.rl_more_bucket_ad);
        adLayout.setVisibility(View.GONE);
    }

}
