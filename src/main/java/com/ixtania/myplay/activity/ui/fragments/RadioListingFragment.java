/*
 * Shows a radio listing: a cached listing response is shown first, then a fresh one is requested
 * from DataManager, and the response is flattened into rows for a RecyclerView. The "live_radio"
 * section is split into two-tile ContentRow rows, other sections stay as horizontal bucket rows,
 * and AdSlot rows are added when the ad checks pass. Binding the last row calls loadMoreIfNeeded,
 * which requests the next bucket page; onSuccess appends it and updates page, hasMoreContent and
 * loadingMore, so that only one page request runs at a time. A promo unit set from outside becomes
 * a row at the top, and back presses go to the player bar before the fragment back stack.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.ui.widgets.TitleTextView;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets network results through the ResponseListener callbacks (onStart, onSuccess, onFailure) and
 * pull-to-refresh through onRefresh; both paths end in the same page-1 listing request.
 */
public class RadioListingFragment extends BaseFragment implements ResponseListener, SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout refreshLayout;
	private ProgressBar progressBar;
	private RecyclerView recyclerView;
	private RadioListingAdapter adapter;
	/**
	 * Count of listing pages held: 0 until a radio section arrives, 1 after each full listing,
	 * then one more per appended page. loadMoreIfNeeded asks for page + 1 and does nothing while
	 * this is 0.
	 */
	private int page = 0;
	private PromoUnit promoUnit;
	private DataManager homeDataManager;
	/**
	 * Running zero-based index over every tile, continued across appended pages, so each tile
	 * keeps one fixed position for click analytics, which reports it plus one.
	 */
	private int itemCounter;
	/**
	 * Source value stamped on every tile's content before it is shown.
	 */
	private String contentType = ScreenSource.radio.toString();
	/**
	 * Radio section from the latest full listing; loadMoreIfNeeded reads its content count and
	 * bucket id.
	 */
	private HomeListingData listingData;
	/**
	 * True while a page request is in flight; loadMoreIfNeeded won't start another until onSuccess
	 * or onFailure clears it.
	 */
	private boolean loadingMore = false;
	/**
	 * Set only when the last batch had at least 10 items, which is taken to mean more may follow;
	 * cleared as soon as a page request starts.
	 */
	private boolean hasMoreContent = false;
	/**
	 * Replaced by the cursor of each full listing response and passed on with page requests.
	 */
	private String cursor = "radio";
	/**
	 * Cleared in onDestroy; onSuccess and onFailure check it so late responses don't touch a dead
	 * layout.
	 */
	private View rootView;

	public Toolbar toolbar;

	/**
	 * Given to every nested bucket adapter and called on tile clicks; it may be null, which the
	 * tile click path checks for.
	 */
	private HomeListingListener listingListener;
	/**
	 * Views are nulled in onDestroy, so a response that comes later must find nothing to hide.
	 */
	private void hideProgress() {
		if (progressBar == null) {
			return;
		}
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Order matters: an open full player takes the back press first (its own handler, else it
	 * closes) and the press is consumed. Otherwise, if the player bar exists and doesn't handle
	 * the press, one fragment back-stack entry is popped, or this fragment is removed when the
	 * stack is empty. It returns false when the bar is missing, when the bar's handler returns
	 * true, or when an exception is caught.
	 */
	@Override
	public boolean onBackPressed() {
		try {
			if (((MainActivity)getActivity()).playerBar != null && ((MainActivity)getActivity()).playerBar.isFullPlayerOpen()){
				if (!((MainActivity)getActivity()).playerBar.handleBackPressed()){
					((MainActivity)getActivity()).playerBar.closeFullMusicPlayer();
				}
				return true;
			}
			if (((MainActivity)getActivity()).playerBar != null && !((MainActivity)getActivity()).playerBar.handleBackPressed()){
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
	 * The list, refresh layout and scroll listener must be in place before the cached replay
	 * below, because onSuccess sets its adapter on recyclerView. homeDataManager must already come
	 * from onCreate.
	 */
	private void initViews(View root) {
		if (root != null) {
			progressBar = root.findViewById(R.id.progress_bar_radio);
			recyclerView = root.findViewById(R.id.category_radio_list);

			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(layoutManager);

			refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout_listView);
			// Sets the spinner's end offset to twice the action bar height, so it stops that far
			// down rather than at the top edge.
			refreshLayout.setProgressViewOffset(false, 0, AppUtils2.getActionBarHeight(getActivity())*2);
			configureRefresh(refreshLayout);

			recyclerView.setClipToPadding(false);
			root.findViewById(R.id.connection_error_empty_view_button_retry).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					retry();
				}
			});
			// Drops the list's top padding and keeps the side and bottom padding from the layout.
			recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
			// Passes list scroll events to HomeActivity: hide and show clear its orientation
			// state, and each offset delta goes to dispatchToActivity.
			recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
				@Override
				public void onHidden() {
					if (HomeActivity.instance != null) {
						HomeActivity.instance.clearOrientationFlag();
					}
				}

				@Override
				public void onOffsetChanged(int delta) {
					Log.i("onMoved", "onMoved:" + delta);
					HomeActivity.dispatchToActivity(RadioListingFragment.this.getActivity(), delta);
				}

				@Override
				public void onShown() {
					if (HomeActivity.instance != null) {
						HomeActivity.instance.clearOrientationPending();
					}
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}
			});
		}
		try {
			// Replays the cached listing through onSuccess with the id and page_number (1) of a
			// full listing, so rows show before the network answers. An empty cache skips this.
			// Malformed JSON is logged, and the fresh request below still runs because the catch
			// covers only this block.
			String cachedResponse = (new HomeCacheStore(getContext().getApplicationContext())).getCachedRadioListing();
			if(!TextUtils.isEmpty(cachedResponse)) {
				Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
				IxtaniaResponse<HomeListingResponse> response = gson.fromJson(cachedResponse, new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
				}.getType());
				if (response != null && response.getResponse() != null) {
					// The stored home listing count is updated only for a positive count; a zero
					// count leaves the earlier value.
					if(response.getResponse().getCount() > 0) {
						AppPreferences.getInstance(getActivity()).setHomeListingCount(String.valueOf(response.getResponse().getCount()));
					}
					Map<String, Object> successData= new HashMap<String, Object>();
					successData.put("response", response.getResponse());
					successData.put("page_number", 1);
					onSuccess(200410, successData);
				}
			}

		} catch (JsonSyntaxException exc) {
			AppLogger.logException(exc);
		}
		// Always requests page 1, even after a cached replay; the fresh response rebuilds the
		// adapter.
		homeDataManager.fetchMediaByTypeList(this, 1);
		loadTheme(root);
	}

	/**
	 * Sets this fragment as the refresh listener, then the four spinner colours and a 200-pixel
	 * pull distance to trigger; errors from those calls are logged and don't stop setup.
	 */
	private void configureRefresh(SwipeRefreshLayout refreshLayout) {
		refreshLayout.setOnRefreshListener(this);
		try {
			int color1 = android.R.color.holo_blue_light;
			int color2 = android.R.color.holo_orange_light;
			int color3 = android.R.color.holo_green_light;
			int color4 = android.R.color.holo_red_light;
			refreshLayout.setColorScheme(color1, color2, color3, color4);
			refreshLayout.setDistanceToTriggerSync(200);
		}catch(Exception e){
			AppLogger.logException(e);
		}
	}

	/**
	 * An empty theme JSON hides the theme image. Otherwise the dark or light image URL is picked
	 * by the settings' dark-mode flag, while the placeholder drawable is picked by the
	 * preferences' dark-mode flag, which is read separately.
	 */
	private void loadTheme(View root){
		ImageView themeView = (ImageView) root.findViewById(R.id.img_theme);
		String themeJson = homeDataManager.getAppSettings().getThemeJson();
		if (!TextUtils.isEmpty(themeJson)){
			Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
			AppTheme theme = gson.fromJson(themeJson, AppTheme.class);
			String themeUrl = homeDataManager.getAppSettings().isDarkMode() ? theme.getDarkImageUrl() : theme.getLightImageUrl();
			ImageLoader.getInstance(getActivity()).loadImage(null, themeUrl, themeView, AppPreferences.getInstance(getActivity()).isDarkMode() ? R.drawable.bg_home_default_dark : R.drawable.bg_home_default, ImageLoader.REQUEST_TAG);
			themeView.setVisibility(View.VISIBLE);
		} else {
			themeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the spinner only if it is fully GONE; an INVISIBLE spinner stays as it is.
	 */
	private void showProgress() {
		if (progressBar == null) {
			return;
		}
		if (progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the activity toolbar and sets up this layout's own toolbar: radio header, hidden
	 * sub-header, and a back icon that goes through onBackPressed. It gets themed styling when the
	 * preferences hold theme JSON and default styling otherwise, and is then handed to the
	 * activity.
	 */
	private void setupToolbar(View rootView) {
		((MainActivity) getActivity()).setToolbarVisible(false);
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment);
		toolbar.setTitle("");
		TextView headerTV = (LanguageTextView) toolbar.findViewById(R.id.header);
		TextView subHeaderTV = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
		headerTV.setText(getString(R.string.home_section_radio));
		subHeaderTV.setVisibility(View.GONE);
		toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);

		// Back navigation icon
		toolbar.setNavigationIcon(R.drawable.back_material_btn);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

	public void onVisibilityChanged(boolean visible, boolean animate) {

	}

	/**
	 * Refetches only once homeDataManager is set. The spinner is dismissed after a fixed 1000 ms
	 * whatever the request does; the null check covers a fragment that is already destroyed.
	 */
	@Override
	public void onRefresh() {
		if (homeDataManager != null) {
			retry();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null == refreshLayout) {
					return;
				}
				refreshLayout.setRefreshing(false);
			}
		}, 1000);
	}

	/**
	 * Example: radio section of 12 items, page 1, hasMoreContent true, nothing loading:
	 * loadingMore turns true, hasMoreContent false, a toast shows, and page 2 is requested for
	 * that bucket id with the current cursor. With 8 items, or page 0, it returns at once. The
	 * size check reads only the first page's contents, not the appended ones.
	 */
	public void loadMoreIfNeeded(HomeListingData data) {
		if (data == null) {
			return;
		}
		if (data.getContents().size() < 10) {
			return;
		}
		if (page == 0) {
			return;
		}
		if (!loadingMore && hasMoreContent) {
			loadingMore = true;
			hasMoreContent = false;
			AppUtils2.makeToast(getActivity(), getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();
			homeDataManager.fetchUserBucketPage(RadioListingFragment.this, page + 1, data.getBucketId(), cursor);
		}
	}

	/**
	 * Gets DataManager here because initViews, called from onCreateView, uses it at once. Also
	 * hides the drawer indicator and, in HomeActivity, shows its default screen.
	 */
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		((MainActivity) getActivity()).onFragmentOpened();
		((MainActivity) getActivity()).refreshToolbar();
		((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
		if (getActivity() != null && getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).clearOrientationPending();
			((HomeActivity) getActivity()).showDefaultScreen();
		}
		homeDataManager = DataManager.getInstance(getActivity());

		// Title and navigation setup on the main toolbar run in their own try, so a failure there
		// is logged and doesn't stop onCreate.
		try {

			if (getActivity() != null) {
				AppUtils2.translateText(getActivity(), "Radio");
				((MainActivity) getActivity()).setActionBarTitle(AppUtils2.translateText(getActivity(), "Radio"), "");
				((MainActivity) getActivity()).mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				((MainActivity) getActivity()).setOptionsMenuVisible(false);
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * initViews runs before setupToolbar, so the cached replay and the first request start before
	 * the toolbar is styled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_category_radio, container, false);
		initViews(rootView);
		setupToolbar(rootView);
		AnalyticsTracker2.trackScreen("Radio_Listing");
		return rootView;
	}

	/**
	 * Drops view references; responses that come later see null adapter or rootView and return
	 * early.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
		recyclerView = null;
		progressBar = null;
		rootView = null;
	}

	/**
	 * Ends the analytics screen opened by trackScreen in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		AnalyticsTracker2.endScreen();
		super.onDestroyView();
	}

	/**
	 * A failed page request clears both flags, so no more pages load until a new full listing sets
	 * hasMoreContent again. A failed full listing shows the error panel only when nothing is
	 * cached; with a cache, the replayed rows stay on screen.
	 */
	@Override
	public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
		hideProgress();
		if (requestId == 200405) {
			loadingMore = false;
			hasMoreContent = false;
			return;
		}
		if (getContext() == null || rootView == null) {
			return;
		}
		String cachedJson =(new HomeCacheStore(getContext().getApplicationContext())).getCachedRadioListing();
		if(!TextUtils.isEmpty(cachedJson)){
			return;
		};
		rootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
		TextView errorView = (TextView) rootView.findViewById(R.id.text_error);
		recyclerView.setVisibility(View.GONE);
		// An internal server application error gets its own message; every other error code shows
		// the no-connectivity text.
		if (errorCode == ApiRequest.ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR) {
			errorView.setText(getActivity().getString(R.string.application_error_msg_403));
		} else {
			errorView.setText(getActivity().getString(R.string.application_error_no_connectivity));
		}
	}

	/**
	 * Passes straight to the adapter, so it needs a listing to have been bound first.
	 */
	public void refreshAdLayout() {
		adapter.refreshAdSlots();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Any request that starts hides the error panel, so a retry clears an earlier failure message.
	 */
	@Override
	public void onStart(int requestId) {
		rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
	}

	/**
	 * Two response ids are handled: a full listing (also used for the cached replay), which
	 * rebuilds the adapter, and a bucket page, which appends rows.
	 */
	@Override
	public void onSuccess(int requestId, Map<String, Object> responseInfo) {
		hideProgress();

		if (requestId == 200410) {
			HomeListingResponse response = (HomeListingResponse) responseInfo.get("response");
			if (rootView == null) {
				return;
			}
			rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
			if (response != null) {
				// The cursor is kept for later page requests.
				cursor = response.getCursor();
				List<Object> objects = new ArrayList<Object>();
				List<HomeListingData> listingItems = response.getListings();
				HomeListingData radio = null;
				// The "live_radio" section is pulled out (the last one wins if there are several);
				// every other section stays as its own bucket row, in response order.
				for (HomeListingData item : listingItems) {
					if(item.getType().equals("live_radio")){
						radio = item;
					} else {
						objects.add(item);
					}
				}
				if (radio != null) {
					listingData = radio;
					// A full listing resets paging to page 1; more pages are allowed only when
					// this first batch has at least 10 items.
					page = 1;
					if (!AppUtils2.isNullOrEmpty(radio.getContents()) && radio.getContents().size() >= 10) {
						hasMoreContent = true;
					}
					// Two items or fewer stay as a single section row drawn as a horizontal
					// bucket, so they come after the other sections rather than as tile rows.
					if (radio.getContents().size() <= 2) {
						objects.add(radio);
					} else {
						// Pairs items into rows. Example, 5 items: rows (0,1), (2,3), (4,none),
						// with leftPosition 0, 2, 4 and rightPosition 1, 3; itemCounter ends at 5,
						// and the next page carries on from there.
						itemCounter = 0;
						List<HomeListingContent> leftContents = radio.getContents();
						ContentRow section = null;
						for (int i = 0; i < leftContents.size(); i = i + 2) {
							section = new ContentRow();
							section.leftContent = leftContents.get(i);
							section.leftContent.setSource(contentType);
							section.leftPosition = itemCounter;
							if (i + 1 < leftContents.size()) {
								itemCounter++;
								section.rightContent = leftContents.get(i + 1);
								section.rightContent.setSource(contentType);
								section.rightPosition = itemCounter;
							}
							section.section = radio;
							// Only the first row shows the section title, as a header above the
							// tiles.
							if (i == 0) {
								section.showHeader = true;
							}
							itemCounter++;
							objects.add(section);
						}
					}
				}
				// A banner slot goes at index 2 only when there are more than two rows, so it
				// never lands at the end of a short list.
				if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity()) && objects.size() > 2) {
					AdSlot slot = new AdSlot();
					slot.type = "banner";
					objects.add(2, slot);
				}
				// A square ad slot always goes last when ads are allowed.
				if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
					AdSlot slot = new AdSlot();
					slot.type = "square";
					objects.add(slot);
				}
				// Each full listing builds a new adapter, so pages appended earlier are dropped;
				// the stored promo unit is applied again.
				adapter = new RadioListingAdapter(getActivity(), objects);
				if(promoUnit != null){
					adapter.setPromoUnit(promoUnit);
				}
				recyclerView.setVisibility(View.VISIBLE);
				recyclerView.setAdapter(adapter);
			}
		} else if (requestId == 200405) {
			try {
				// Without an adapter (after onDestroy, or before any listing) the page is dropped.
				if(adapter == null) {
					return;
				}
				BucketViewItem response = (BucketViewItem) responseInfo.get("response");
				if (response != null) {
					List<HomeListingContent> contents = response.getContents();
					if (contents != null && contents.size() > 0) {
						ContentRow section = null;
						List<Object> _contents = new ArrayList<Object>();
						for (int i = 0; i < contents.size(); i = i + 2) {
							section = new ContentRow();
							section.leftContent = contents.get(i);
							section.leftContent.setSource(contentType);
							section.leftPosition = itemCounter;
							if (i + 1 < contents.size()) {
								itemCounter++;
								section.rightContent = contents.get(i + 1);
								section.rightContent.setSource(contentType);
								section.rightPosition = itemCounter;
							}
							itemCounter++;
							_contents.add(section);
						}
						// addItems appends at the end of the list, after any square ad slot
						// already there.
						adapter.addItems(_contents);
						// Counts the page, and allows another one only when this batch had at
						// least 10 items.
						page ++;
						if ((contents.size() >= 10 )) {
							hasMoreContent = true;
						}
					} else {
						hasMoreContent = false;
					}
				} else {
					hasMoreContent = false;
				}
			} catch (Exception e) {
				hasMoreContent = false;
				AppLogger.logException(e);
			}
			// Runs after every page response handled in this branch, including empty and failing
			// ones, so the next last-row bind can load again.
			loadingMore = false;
		}
	}

	/**
	 * Shows the spinner and requests page 1; the answer goes through onSuccess as a full listing,
	 * which rebuilds the adapter.
	 */
	public void retry() {
		showProgress();
		homeDataManager.fetchMediaByTypeList(this, 1);
	}

	/**
	 * Loads the listing again (a subscription or promo change).
	 */
	public void refreshContent() {
		if (homeDataManager != null) {
			retry();
		}
	}

	/**
	 * Drops the listing (the content language changed) and loads it anew.
	 */
	public void clearContent() {
		refreshContent();
	}

	public void setListingListener(HomeListingListener listener) {
		this.listingListener = listener;
	}

	/**
	 * Stores the promo so the next adapter gets it, and passes it to the current adapter. When the
	 * activity's reload is pending and ads are allowed, a null promo becomes a placeholder with id
	 * -1, which updatePromoRow treats like no promo and removes the row. This assumes the activity
	 * is a HomeActivity.
	 */
	public void setPromoUnit(PromoUnit promoUnit) {
		this.promoUnit = promoUnit;
		if(adapter != null) adapter.setPromoUnit(promoUnit);
		if(getActivity() != null && adapter != null) {
			if (promoUnit != null
					&& ((HomeActivity)getActivity()).isReloadPending()){
				adapter.setPromoUnit(promoUnit);
			} else if (promoUnit == null && ((HomeActivity)getActivity()).isReloadPending()) {
				if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
					PromoUnit emptyPromo = new PromoUnit(-1, null, null, null, null, null, null);
					adapter.setPromoUnit(emptyPromo);
				}
			} else adapter.setPromoUnit(promoUnit);
		}
	}

	/**
	 * Holds a mixed row list: ContentRow (tile pair), HomeListingData (promo row or horizontal
	 * bucket), and AdSlot. getItemViewType maps these to view types, and onBindViewHolder picks
	 * the binding by holder or item class.
	 */
	private class RadioListingAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		int tileSize;
		DisplayMetrics metrics;
		private Activity activity;
		private List<Object> items;
		private ImageLoader imageLoader;
		private AdManager adLoader;
		private PromoUnit promoUnit;
		private HomeListingData promoSection;
		private boolean impressionPending;
		/**
		 * Ad views cached by adapter position, so binding the same slot again reuses the loaded ad
		 * instead of asking for a new one.
		 */
		private HashMap<Integer, RelativeLayout> adLayouts = null;

		public RadioListingAdapter(Activity activity, List<Object> items) {
			super();
			this.activity = activity;
			this.items = items;
			this.imageLoader = ImageLoader.getInstance(activity);
			this.adLoader = AdManager.getInstance(activity);
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			adLayouts = new HashMap<Integer, RelativeLayout>();
			int leftRightPadding = (int) activity.getResources().getDimension(R.dimen.content_padding);
			// Splits the width left after side padding and one tile margin between two tiles.
			// Example: 1080 px screen, 24 px padding, 12 px margin gives (1080 − 48 − 12) / 2 =
			// 510 px per tile.
			tileSize = (metrics.widthPixels - leftRightPadding*2 - (int) activity.getResources()
					.getDimension(R.dimen.home_music_tile_margin)) / 2;
		}

		/**
		 * One row of two tiles with an optional header title; it sets itself as its view's tag.
		 */
		public class TilePairViewHolder extends RecyclerView.ViewHolder {

			TileViewHolder leftTile;
			TileViewHolder rightTile;
			TitleTextView title;

			public TilePairViewHolder(View v) {
				super(v);
				title = v.findViewById(R.id.text_title);
				leftTile = new TileViewHolder(v.findViewById(R.id.view_left_tile));
				rightTile = new TileViewHolder(v.findViewById(R.id.view_right_tile));
				v.setTag(this);
			}

			/**
			 * Plain references to the parts of one tile, looked up once per holder.
			 */
			class TileViewHolder {

				View root;
				ImageView image;
				View cardView;
				LanguageTextView titleView;
				RelativeLayout background;
				LanguageTextView descriptionView;

				public TileViewHolder(View itemView) {
					this.root = itemView;
					this.image = (ImageView) itemView.findViewById(R.id.home_music_tile_image);
					this.cardView = (View) itemView.findViewById(R.id.card_view);
					this.titleView = (LanguageTextView) itemView.findViewById(R.id.home_music_tile_title);
					this.background = (RelativeLayout) itemView.findViewById(R.id.rl_bg_song);
					this.descriptionView = (LanguageTextView) itemView.findViewById(R.id.home_music_tile_description);
					RelativeLayout tlNew = (RelativeLayout) itemView.findViewById(R.id.tl_new);
				}
			}
		}

		/**
		 * Holder for the promo banner image.
		 */
		public class PromoViewHolder extends RecyclerView.ViewHolder {
			public ImageView image;

			public PromoViewHolder(View itemView) {
				super(itemView);
				image = (ImageView) itemView.findViewById(R.id.iv_promo);
			}
		}

		/**
		 * Holder whose container gets a cached ad view at bind time.
		 */
		public class AdViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout container;

			public AdViewHolder(View itemView) {
				super(itemView);
				container = (RelativeLayout) itemView.findViewById(R.id.rl_artist_ad);
			}
		}

		/**
		 * Holder for a bucket row; setTitle2 looks up the title view on every call.
		 */
		private class ContentViewHolder extends RecyclerView.ViewHolder {

			public ContentViewHolder(View itemView) {
				super(itemView);
			}

			public void setTitle2(String title) {
				((TextView) itemView.findViewById(R.id.text_title)).setText(title);
			}

		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Returns 2 for a HomeListingData whose view type is 2 (promo), 3 for any other
		 * HomeListingData (bucket row), 4 for AdSlot, and 1 for anything else (ContentRow tile
		 * pairs).
		 */
		@Override
		public int getItemViewType(int position) {
			if (items.get(position) instanceof HomeListingData) {
				if (((HomeListingData)items.get(position)).getViewType() == 2) return 2;
				return 3;
			} else if (items.get(position) instanceof RadioListingFragment.AdSlot) {
				return 4;
			}
			return 1;
		}

		/**
		 * The promo image is the screen width minus two tile margins, with a height a quarter of
		 * that. Example: 1080 − 2 × 12 = 1056 wide, 264 high.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 2) {
				LayoutInflater liPromo = LayoutInflater.from(parent.getContext());
				View view = liPromo.inflate(R.layout.item_home_listing_promo_unit, null);
				PromoViewHolder promoVH = new PromoViewHolder(view);
				int promoWidth = (int) (HomeActivity.displayMetrics.widthPixels - activity.getResources().getDimension(R.dimen.home_music_tile_margin) * 2);
				promoVH.image.getLayoutParams().width = promoWidth;
				promoVH.image.getLayoutParams().height = promoWidth / 4;
				return promoVH;
			} else if (viewType == 4) {
				LayoutInflater liAd = LayoutInflater.from(getActivity());
				View view = liAd.inflate(R.layout.item_radio_listing_banner_ad, null);

				return new AdViewHolder(view);
			} else if (viewType == 1) {
				LayoutInflater liTile = LayoutInflater.from(parent.getContext());
				View tileView = liTile.inflate(R.layout.item_table_live_radio_new, null);

				LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) tileView.findViewById(R.id.view_left_tile).getLayoutParams();
				leftParams.width = tileSize;
				View leftRoot = tileView.findViewById(R.id.view_left_tile);
				leftRoot.setLayoutParams(leftParams);

				int imageSize = (int) (tileSize);
				RelativeLayout.LayoutParams leftTileParams = (RelativeLayout.LayoutParams) leftRoot.findViewById(R.id.home_music_tile_image).getLayoutParams();
				leftTileParams.height = imageSize;
				leftTileParams.width = imageSize;
				View leftTileImage = leftRoot.findViewById(R.id.home_music_tile_image);
				leftTileImage.setLayoutParams(leftTileParams);

				LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) tileView.findViewById(R.id.view_right_tile).getLayoutParams();
				rightParams.width = tileSize;
				View rightRoot = tileView.findViewById(R.id.view_right_tile);
				rightRoot.setLayoutParams(rightParams);
				RelativeLayout.LayoutParams rightTileParams = (RelativeLayout.LayoutParams) rightRoot.findViewById(R.id.home_music_tile_image).getLayoutParams();
				rightTileParams.height = imageSize;
				rightTileParams.width = imageSize;
				View rightTileImage = rightRoot.findViewById(R.id.home_music_tile_image);
				rightTileImage.setLayoutParams(rightTileParams);

				View tlNew = rightRoot.findViewById(R.id.tl_new);
				tlNew.getLayoutParams().height = imageSize;
				tlNew.getLayoutParams().width = imageSize;

				TilePairViewHolder viewHolder = new TilePairViewHolder(tileView);
				return viewHolder;
			} else {
				LayoutInflater li = LayoutInflater.from(parent.getContext());
				View view = li.inflate(R.layout.list_item_home_content_listing, null);
				ContentViewHolder viewHolder = new ContentViewHolder(view);
				view.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				return viewHolder;
			}
		}

		/**
		 * Starts a list if none exists, then redraws everything rather than only the new range.
		 */
		public void addItems(List<Object> items) {
			if (this.items == null) this.items = new ArrayList<Object>();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		/**
		 * Tags the card with the tile's global position and its content; onClick reads both. An
		 * empty URL, or no activity, loads only the default tile drawable.
		 */
		public void fillTile(TilePairViewHolder.TileViewHolder tile, final HomeListingContent item, final int position, final int itemPosition) {
			tile.titleView.setGravity(Gravity.LEFT);
			tile.titleView.setVisibility(View.VISIBLE);
			tile.descriptionView.setVisibility(View.GONE);
			tile.titleView.setMaxLines(1);
			tile.titleView.setText(item.getTitle());
			try {
				String url = item.getImageUrl();
				tile.cardView.setTag(R.id.view_tag_position, itemPosition);
				tile.cardView.setTag(item);

				if (activity != null && !TextUtils.isEmpty(url)) {
					imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
						@Override
						public void onSuccess() {
							tile.titleView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError() {

						}
					}, url, tile.image, R.drawable.background_home_tile_album_default, null);
				} else {
					imageLoader.loadImage(null, null, tile.image, R.drawable.background_home_tile_album_default, null);
				}
			} catch (Error e) {
				AppLogger.logDebug(RadioListingAdapter.class + ":701", e.toString());
			}
		}

		/**
		 * When ads are allowed and the list has no AdSlot, it inserts a banner at 2 (3 if the
		 * first row is a promo) when there are enough rows, plus a square at the end; a list that
		 * already has slots is left as it is. When ads aren't allowed, any slots are removed.
		 * adLayouts stays keyed by the old positions.
		 */
		public void refreshAdSlots() {
			if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
				List<Object> _items = new ArrayList<Object>();
				boolean set = false;
				for (Object item : items) {
					if (item instanceof AdSlot) {
						set = true;
					} else {
						_items.add(item);
					}
				}
				int pos = 2;
				if (items.get(0) instanceof HomeListingData && ((HomeListingData)items.get(0)).getViewType() == 2) pos = 3;
				if (!set) {
					if (_items.size() > pos) {
						AdSlot slot = new AdSlot();
						slot.type = "banner";
						_items.add(pos, slot);
					}
					if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
						AdSlot slot = new AdSlot();
						slot.type = "square";
						_items.add(slot);
					}
					items = _items;
					notifyDataSetChanged();
				}
			} else {
				List<Object> _items = new ArrayList<Object>();
				boolean set = false;
				for (Object item : items) {
					if (item instanceof AdSlot) {
						set = true;
					} else {
						_items.add(item);
					}
				}
				if (set) {
					items = _items;
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Stores the promo, then adds or removes the promo row to match it.
		 */
		public void setPromoUnit(PromoUnit promoUnit) {
			this.promoUnit = promoUnit;
			updatePromoRow();

		}

		/**
		 * One shared promoSection instance stands for the promo row, so indexOf can find it later
		 * for removal.
		 */
		private void updatePromoRow() {
			if (items != null && items.size() > 0) {
				if (promoSection == null) {
					promoSection = new HomeListingData();
					promoSection.setType("promo_unit");
				}
				// A real promo (id not -1) is shown only while the activity's reload is pending;
				// any other case removes an existing promo row.
				if (promoUnit != null && promoUnit.getId() != -1 && ((HomeActivity)activity).isReloadPending()) {
					// If the first row is neither a tile pair nor a section, or is already a promo
					// section (view type 2), row 0 is only redrawn and nothing is inserted.
					if (!(items.get(0) instanceof ContentRow) && !(items.get(0) instanceof HomeListingData)) {
						notifyItemChanged(0);
						return;
					}
					if (items.get(0) instanceof HomeListingData) {
						HomeListingData section = (HomeListingData)items.get(0);
						if (section.getViewType() == 2) {
							notifyItemChanged(0);
							return;
						}
					}
					items.add(0, promoSection);
					notifyItemInserted(0);
				} else {
					int pos = items.indexOf(promoSection);
					if (pos != -1) {
						items.remove(pos);
						notifyItemRemoved(pos);
					}
				}
			}
		}

		/**
		 * Binds by kind, then checks whether this is the last row. The promo branch returns early,
		 * so a promo row in last place never starts a page load.
		 */
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

			if (holder instanceof PromoViewHolder) {
				final PromoViewHolder promoHolder = (PromoViewHolder) holder;
				// Uses the first URL that ImageUrlBuilder gives for the promo images; an empty or
				// missing array leaves an empty URL and skips loading.
				String[] bannersArray = ImageUrlBuilder.getImageUrls(promoUnit.getImages(), 6, DataManager.getCachedDensityBucket());
				final String bannerUrl = (bannersArray != null) && (bannersArray.length > 0) ? bannersArray[0] : "";
				if (!TextUtils.isEmpty(bannerUrl) && activity != null && !activity.isFinishing()) {
					imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
						@Override
						public void onSuccess() {
							// The click handler is set only once the banner image has loaded; a
							// click opens the promo's deep link if there is one and logs a banner
							// click.
							promoHolder.image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (TextUtils.isEmpty(promoUnit.getLinkUrl())) {
										return;
									}
									AppUtils2.openDeepLink(activity, promoUnit.getLinkUrl());
									AnalyticsTracker.trackPromoUnitEvent(activity, promoUnit, "banner_click",
											"radio");
								}
							});
							if (impressionPending) {
								impressionPending = false;
								if (promoUnit != null && promoUnit.getId() != -1) {
									AnalyticsTracker.trackPromoUnitEvent(activity, promoUnit, "banner_view",
											"radio");
								}
							}
						}

						@Override
						public void onError() {

						}
					}, bannerUrl, promoHolder.image, R.drawable.background_home_tile_default, ImageLoader.REQUEST_TAG);
				}
				return;
			} else if (items.get(position) instanceof HomeListingData) {
				HomeListingData section = (HomeListingData)items.get(position);

				ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
				contentViewHolder.setTitle2(section.getTitle());
				RecyclerView recyclerView = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
				LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
				recyclerView.setLayoutManager(layoutManager);
				HomeListingAdapter adapter = new HomeListingAdapter(activity, section);
				adapter.setListener(listingListener);
				recyclerView.setAdapter(adapter);
				AnalyticsHelper.trackBucketScroll(activity, recyclerView, section.getTitle());
			} else if (items.get(position) instanceof RadioListingFragment.AdSlot) {
				final AdViewHolder adHolder = (AdViewHolder) holder;
				adHolder.container.setVisibility(View.VISIBLE);
				RelativeLayout adView = adLayouts.containsKey(position) ? adLayouts.get(position) : null;

				if (adView == null) {
					adView = new RelativeLayout(getActivity());
					AdUnit adUnit = null;
					if(((AdSlot)items.get(position)).type.equals("banner")) {
						adUnit = AdUnit.Radio_Listing_Banner;
					} else if (((AdSlot)items.get(position)).type.equals("square")) {
						adUnit = AdUnit.Radio_Listing_Square;
					}

					adLoader.loadBannerWithListener(activity, adView, adUnit, new AdManager.AdLoadListener() {
						@Override
						public void onloadcomplete(AdUnit adUnitType, RelativeLayout layout) {
							AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");
							if (activity != null) {
								if (adHolder.container != null) {
									int padding = (int) activity.getResources().getDimension(R.dimen.margin_16dp);
									adHolder.container.setPadding(0, padding, 0, 0);
								}
							}
						}

						@Override
						public void onloadfail(AdUnit adUnitType, RelativeLayout layout) {
							AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");
							if (adHolder.container != null) {
								adHolder.container.setPadding(0, 0, 0, 0);
							}
						}
					});
					adLayouts.put(position, adView);
				} else if (adView.getChildCount() > 0) {
					if (activity != null) {
						int padding = (int) activity.getResources().getDimension(R.dimen.margin_16dp);
						adHolder.container.setPadding(0, padding, 0, 0);
					}
				} else {
					adHolder.container.setPadding(0, 0, 0, 0);
				}
				// The ad view is detached from its old container first, because Android refuses to
				// add a view that already has a parent.
				if (adView.getParent() != null) {
					((RelativeLayout) adView.getParent()).removeView(adView);
				}
				adHolder.container.removeAllViews();
				adHolder.container.addView(adView);
			} else {

				// Tile pair row: the header shows only on the section's first row. A missing right
				// tile is made INVISIBLE, not GONE, so it keeps its width and the left tile stays
				// the same size.
				TilePairViewHolder viewHolder = holder instanceof TilePairViewHolder ? (TilePairViewHolder) holder : null;
				ContentRow item = (ContentRow) items.get(position);

				if (item.showHeader) {
					viewHolder.title.setText(item.section.getTitle());
					viewHolder.title.setVisibility(View.VISIBLE);
				} else {
					viewHolder.title.setVisibility(View.GONE);
				}
				if (item.leftContent != null) {
					bindTile(viewHolder.leftTile, item.leftContent, position, item.leftPosition);
				}
				if (item.rightContent != null) {
					viewHolder.rightTile.root.setVisibility(View.VISIBLE);
					bindTile(viewHolder.rightTile, item.rightContent, position, item.rightPosition);
				} else {
					viewHolder.rightTile.root.setVisibility(View.INVISIBLE);
				}
			}
			// Binding the last row is what triggers paging; loadMoreIfNeeded decides whether a
			// request actually goes out.
			int lastPos = getItemCount() - 1;
			if (lastPos >= 0 && position == lastPos) {
				loadMoreIfNeeded(listingData);
			}
		}

		/**
		 * Clicks on a card or tile image read the content and global position from the tags set in
		 * fillTile. Analytics gets the position plus one, and the content goes to the listener
		 * when both are present.
		 */
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.card_view:
				case R.id.home_music_tile_image: {
					try {
						HomeListingContent item = (HomeListingContent) view.getTag();
						try {
							int cp = (Integer)view.getTag(R.id.view_tag_position);
							AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(),"Live Radio", "Radio",cp+1);
						}catch (Exception e){
							e.printStackTrace();
						}
						if (RadioListingFragment.this.listingListener != null && item != null) {
							RadioListingFragment.this.listingListener.onContentClick(item);
						}
					} catch (Exception e) {
						AppLogger.logException(e);
					}
					break;
				}
			}
		}

		/**
		 * Resets every tile part on each bind because holders are recycled. The row two levels up
		 * is tagged as not an ad, and placement tags are cleared. The root's position tag is the
		 * adapter row, while the card's tag from fillTile is the global tile index.
		 */
		private void bindTile(TilePairViewHolder.TileViewHolder viewHolder, HomeListingContent item, int position, int itemPosition) {
			viewHolder.titleView.setGravity(Gravity.LEFT);
			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.cardView.setOnClickListener(this);
			viewHolder.cardView.setVisibility(View.VISIBLE);
			((LinearLayout)viewHolder.root.getParent().getParent()).setTag(R.string.key_is_ad, false);
			viewHolder.image.setTag(R.string.key_placement, null);
			viewHolder.cardView.setTag(R.string.key_placement, null);
			viewHolder.titleView.setGravity(Gravity.LEFT);
			viewHolder.titleView.setVisibility(View.VISIBLE);
			viewHolder.descriptionView.setVisibility(View.GONE);
			viewHolder.background.setVisibility(View.VISIBLE);
			fillTile(viewHolder, item, position, itemPosition);

			try {
				viewHolder.root.setTag(R.id.view_tag_object, item);
			} catch (Exception e) {
				AppLogger.logException(e);
			}

			try {
				viewHolder.root.setTag(R.id.view_tag_position, position);
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
	}

	/**
	 * One row of up to two tiles. The positions are global tile indexes from itemCounter, and
	 * section with showHeader lets the first row show the section title.
	 */
	class ContentRow {

		HomeListingContent leftContent;
		HomeListingContent rightContent;
		int leftPosition;
		int rightPosition;
		boolean showHeader = false;
		HomeListingData section;
	}

	/**
	 * type is "banner" or "square" and picks the ad unit when the slot is bound.
	 */
	class AdSlot {
		String type;
	}
}
