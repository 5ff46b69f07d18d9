/*
 * Shows a paged list of content items for one listing passed in the fragment arguments, loading
 * pages through DataManager and appending them to a HomeListingAdapter5. onCreate reads the
 * arguments and the recommended flag and prepares the host activity; onCreateView then resets
 * paging state, builds the list and toolbar and requests the first page. Results arrive through
 * the ResponseListener callbacks onStart, onSuccess and onFailure, which share pageNumber,
 * isLoading and hasMore with loadMore to decide whether another page may be requested. onDestroy
 * drops view and data references and releases the adapter.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter5;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment that shows the full, paged list of items of the passed video bucket.
 * */
public class MoreBucketFragment2 extends BaseFragment implements ResponseListener {

	/**
	 * Obtained in onCreateView from the host activity and cleared in onDestroy.
	 */
	private DataManager dataManager;
	
	private Activity activity;

	private View rootView;

    public Toolbar toolbar;

	private RecyclerView	recyclerView;

	private HomeListingAdapter5 adapter;

	private ProgressBar progressBar;

	/**
	 * Listing taken from the EXTRA_HOME_LISTING_DATA argument; its type, content id, media type
	 * and media id decide which request is made and how rows are shown.
	 */
	private HomeListingData listingData;

	/**
	 * Content id used by loadMore for bucket pages; the first request in setupListing reads it
	 * from listingData directly.
	 */
	private String			contentId	= "";

	/**
	 * Section sent with bucket page requests; overwritten from EXTRA_HOME_LISTING_SECTION whenever
	 * listing data is present, and becomes null if that key is missing.
	 */
	private String			section		= "video";

	/**
	 * Click listener handed to the adapter once in setupListing, so setCallback must run before
	 * onCreateView for clicks to reach it.
	 */
	private HomeListingListener callback;

	/**
	 * Number of non-empty pages appended so far; requests ask for pageNumber+1, so after two
	 * non-empty responses it is 2 and the next request asks for page 3.
	 */
	private int pageNumber = 0;

	/**
	 * Keeps loadMore from starting a second request while one is outstanding; cleared by onSuccess
	 * and onFailure.
	 */
	private boolean isLoading = false;

    /**
     * Turned false by an empty, null, failed or throwing response; after that loadMore requests
     * nothing until the view is recreated.
     */
    private boolean hasMore	= true;

    /**
     * Header text; comes from the listing data, or from the first response when that is empty.
     */
    String title;

	/**
	 * True only for listing type "video_pl"; selects the playlist screen source and source type
	 * for each item.
	 */
	boolean isPlaylist = false;

	/**
	 * Set in onCreate, which runs before onCreateView, so the first request already knows it; when
	 * true, pages of 10 come from fetchMediaInfoByType instead of fetchUserBucketPage.
	 */
	private boolean isFromRecommended = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance can outlive its view, so paging is reset here so that a recreated
        // view starts again at page 1 with an empty adapter.
        pageNumber = 0;
        hasMore = true;
        isLoading = false;
		rootView = inflater.inflate(R.layout.fragment_more_video_bucket, container, false);
        // activity is assigned before setupListing, which needs it for the layout manager and
        // adapter.
        dataManager = DataManager.getInstance(activity = getActivity());
        setupListing();
        // An empty or null title gives "video_more"; a title of "Top Picks" gives
        // "Bucket_More_Top_Picks".
        AnalyticsTracker2.trackScreen(TextUtils.isEmpty(title) ? "video_more" : "Bucket_More_"+title.replaceAll(" ", "_"));
        setupToolbar();
		return rootView;
	}
	
	/**
	 * Setup list UI elements.
	 */
    private void setupListing() {
        progressBar = rootView.findViewById(R.id.pbMoreList);
        final RelativeLayout moreBucketAd = rootView.findViewById(R.id.rl_more_bucket_ad);
        // The ad container starts hidden; hideAdView hides the same container.
        moreBucketAd.setVisibility(View.GONE);
        Bundle bundle = this.getArguments();
        // Without the listing argument nothing below runs: recyclerView and adapter stay null, no
        // request is made, and onSuccess returns early.
        if(bundle != null && bundle.containsKey("EXTRA_HOME_LISTING_DATA")){
            listingData = (HomeListingData) bundle.getSerializable("EXTRA_HOME_LISTING_DATA");
            section = (String) bundle.getSerializable("EXTRA_HOME_LISTING_SECTION");
            title = listingData.getTitle();
            contentId = listingData.getContentId();
            recyclerView = rootView.findViewById(R.id.rvMoreList);
            isPlaylist = listingData.getType().equals("video_pl");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(linearLayoutManager);
            // The adapter starts empty and is filled page by page in onSuccess.
            adapter = new HomeListingAdapter5(MoreBucketFragment2.this, activity, listingData.getType(), new ArrayList<>());
            adapter.setContentClickListener(callback);
            recyclerView.setAdapter(adapter);
            recyclerView.setClipToPadding(false);
            // Posting defers onLayoutReady until the RecyclerView has been attached and laid out.
            recyclerView.post(new Runnable() {

                @Override
                public void run() {
                    onLayoutReady();

                }
            });
            String screenName = TextUtils.isEmpty(title) ? "video_more" : "Bucket_More_"+title.replaceAll(" ", "_");
            // The hide, show and offset hooks only log or do nothing; the base listener receives
            // screenName.
            recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true, screenName) {
                @Override
                public void onHidden() {
                }

                @Override
                public void onOffsetChanged(int verticalOffset) {
                    Log.i("onMoved", "onMoved:" + verticalOffset);

                }

                @Override
                public void onShown() {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(MoreBucketFragment2.this.recyclerView, newState);
                }
            });
            // First page request: pageNumber was reset to 0, so this asks for page 1.
            if(isFromRecommended)
                dataManager.fetchMediaInfoByType(this, listingData.getMediaType(), pageNumber+1, 10, listingData.getMediaId());
            else dataManager.fetchUserBucketPage(this, pageNumber+1, listingData.getContentId(), section);
        }
	}

    public void setCallback(HomeListingListener callback) {
        this.callback = callback;
    }

    /**
     * Hides the activity's own toolbar and installs this layout's toolbar with the title and a
     * back arrow that runs onBackPressed; onSuccess calls it again when the title only arrives
     * with the response.
     */
    private void setupToolbar() {
        ((MainActivity)getActivity()).setToolbarVisible(false);
        toolbar = rootView.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");
        LanguageTextView header = toolbar.findViewById(R.id.header);
        LanguageTextView header_sub = toolbar.findViewById(R.id.header_sub);
        header.setText(title);
        header_sub.setVisibility(View.GONE);
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppUtils2.styleToolbar(getActivity(), toolbar);
        ((MainActivity)getActivity()).setFragmentToolbar(toolbar);

	}

	public void refreshHeader(boolean showMoreIcon, boolean showLikeIcon) {
    }

	public void onLayoutReady() {
	}

	@Override
	public void onStart(int requestType) {

		try {
            // The spinner shows only for the first page; later pages are announced by the toast in
            // loadMore.
            if (requestType == 200405 && pageNumber == 0) {
				progressBar.setVisibility(View.VISIBLE);
			}else if (requestType == 200457 && pageNumber == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }

		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onSuccess(int requestType, Map<String, Object> responseObjects) {
        // 200405 delivers a bucket page, 200457 a content listing page.
        if(requestType == 200405){
            try {
                // adapter is null when the arguments had no listing data or after onDestroy;
                // returning here skips the reset of isLoading at the end of the branch.
                if(adapter == null)
                    return;
                progressBar.setVisibility(View.GONE);
                BucketViewItem item = (BucketViewItem) responseObjects.get("response");
                if(item != null){
                    // The response supplies the title only when the arguments gave none, and the
                    // toolbar is rebuilt to show it.
                    if(TextUtils.isEmpty(title)){
                        title = item.getBucketName();
                        refreshHeader(false, false);
                        setupToolbar();
                    }
                    List<HomeListingContent> bucketItems = item.getContents();
                    // pageNumber advances only when items were added; an empty or missing contents
                    // list ends paging instead.
                    if (bucketItems != null && bucketItems.size() > 0) {
                        // Each item is tagged with the bucket name and source info before the
                        // adapter receives it.
                        for (HomeListingContent obj : bucketItems) {
                            obj.setBucketName(item.getBucketName());
                            if(isPlaylist){
                                obj.setScreenSource(ScreenSource.video_playlist_more.toString());
                                obj.setSourceType("video_playlist");
                            }else {
                                obj.setSourceType("video_more");
                                obj.setScreenSource(ScreenSource.video_bucket_more.toString());
                            }
                        }
                        adapter.addItems(bucketItems);
                        pageNumber++;
                    }else {
                        hasMore = false;
                    }
                }else {
                    hasMore = false;
                }
            }catch (Exception e){
                // Any exception while reading the response also ends paging.
                hasMore = false;
                e.printStackTrace();
            }
            isLoading = false;
        }else if(requestType == 200457){
            try {
                if(adapter == null)
                    return;
                progressBar.setVisibility(View.GONE);
                HomeListingResponse response = (HomeListingResponse) responseObjects.get("response");
                if(response != null){
                    if(TextUtils.isEmpty(title)){
                        // An empty listings list throws here and the catch ends paging; this
                        // branch calls refreshHeader but not setupToolbar.
                        title = response.getListings().get(0).getTitle();
                        refreshHeader(false, false);
                    }
                    List<HomeListingContent> bucketItems = response.getListings().get(0).getItems();
                    if (bucketItems != null && bucketItems.size() > 0) {
                        for (HomeListingContent obj : bucketItems) {
                            obj.setBucketName(response.getListings().get(0).getTitle());
	                        if(isPlaylist){
		                        obj.setScreenSource(ScreenSource.video_playlist_more.toString());
		                        obj.setSourceType("video_playlist");
	                        }else {
		                        obj.setSourceType("video_more");
		                        obj.setScreenSource(ScreenSource.video_bucket_more.toString());
	                        }
                        }
                        adapter.addItems(bucketItems);
                        pageNumber++;
                    }else {
                        hasMore = false;
                    }
                }else {
                    hasMore = false;
                }
            }catch (Exception e){
                hasMore = false;
                e.printStackTrace();
            }
            isLoading = false;
        }

	}

	/**
	 * Requests the next page once the first page has been loaded.
	 */
	public void loadMore() {
		// Needs at least one loaded page, items in the adapter and more pages expected, so the
		// first page always comes from setupListing.
		if(adapter != null && adapter.getItemCount() > 0 && hasMore && pageNumber != 0) {
			if(!isLoading){
				isLoading = true;
				AppUtils2.makeToast(activity, getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();
				// Same request choice as setupListing, but the bucket path uses the stored
				// contentId.
				if(isFromRecommended)
                    dataManager.fetchMediaInfoByType(this, listingData.getMediaType(), pageNumber+1, 10, listingData.getMediaId());
                else dataManager.fetchUserBucketPage(this, pageNumber+1, contentId, section);
			}
		}
	}

	/**
	 * An open full player takes the back press first, then the back stack is popped, and only with
	 * an empty back stack is this fragment removed; returns false when playerBar is null or
	 * animating, or when an exception is caught.
	 */
	@Override
	public boolean onBackPressed() {

		try {
			if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
				if (!((MainActivity) getActivity()).playerBar.handleBackPressed()) {
					((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
				}
				return true;
			}else if(((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()){

                if ( getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }

				androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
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
	public void onFailure(int requestType, ApiRequest.ErrorCode errorCode, String errorMessage) {
		// Any failure ends paging; progressBar may be null before the view exists or after
		// onDestroy.
		if (requestType == 200405 || requestType == 200457) {
            isLoading = false;
            hasMore = false;
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requires the host to be a MainActivity; the HomeActivity calls run only when it is also
		// that type.
		super.onCreate(savedInstanceState);
		((MainActivity)getActivity()).onFragmentOpened();
		((MainActivity)getActivity()).refreshToolbar();
		((MainActivity)getActivity()).setOptionsMenuVisible(false);
		if (getActivity() != null && getActivity() instanceof HomeActivity){
			((HomeActivity) getActivity()).clearOrientationPending();
			((HomeActivity) getActivity()).showDefaultScreen();
		}

        AnalyticsTracker.trackScreen(getActivity(), MoreBucketFragment2.class.getName());
        try {
            Bundle bundle = this.getArguments();
            if(bundle != null && bundle.containsKey("EXTRA_HOME_LISTING_DATA")){
                listingData = (HomeListingData) bundle.getSerializable("EXTRA_HOME_LISTING_DATA");
                section = (String) bundle.getSerializable("EXTRA_HOME_LISTING_SECTION");

                title = listingData.getTitle();
                activity = getActivity();

                if (title != null && activity != null) {
                    AppUtils2.translateText(activity, title);
                    ((MainActivity)getActivity()).setActionBarTitle(AppUtils2.translateText(activity, title), "");
                    ((MainActivity)getActivity()).mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    ((MainActivity)getActivity()).setDrawerIndicatorEnabled(false);
                }

                // onLayoutReady also runs here, before any view has been created.
                onLayoutReady();
            }

            // The recommended flag is read even when the listing data is absent.
            if(bundle != null && bundle.containsKey("EXTRA_IS_FROM_RECOMMENDED")){
                isFromRecommended = bundle.getBoolean("EXTRA_IS_FROM_RECOMMENDED", false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
	}

	@Override
	public void onDestroy() {
		// References are dropped so the destroyed fragment does not keep the activity or views
		// alive; the adapter is released before its reference is cleared.
		dataManager = null;
		title = null;
		rootView = null;
		activity = null;
		if(adapter != null) adapter.release();
		adapter = null;
		progressBar = null;
		recyclerView = null;
		callback = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
        // Ends the analytics screen begun by trackScreen in onCreateView.
        AnalyticsTracker2.endScreen();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();
        // A new analytics session is started on every fragment start.
        AnalyticsTracker.startSession();
	}

    @Override
    protected void hideAdView() {
        super.hideAdView();
        // Uses rootView, which is null after onDestroy.
        final RelativeLayout moreBucketAd = rootView.findViewById(R.id.rl_more_bucket_ad);
        moreBucketAd.setVisibility(View.GONE);
    }
}
