/*
 * Shows a paged list of one artist's media of a single content type and lets the user play, queue,
 * open, download or save the items. onCreateView inflates the view once and asks
 * DataManager.requestArtistSearch for the first 40 entries, with this fragment as the
 * ResponseListener. The onStart(int), onSuccess and onFailure callbacks then drive the loading
 * indicator and the shared items list. The nested SearchResultsAdapter reads items directly, but
 * its row count only changes when refreshItemCount copies the list size. Further pages are
 * requested when the last row is bound or when scrolling stops at the end, and isLoadingMore gates
 * these requests.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Singer;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter2;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.DecorationFactory;
import com.ixtania.myplay.activity.util.DecorationUtils;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArtistMoreFragment extends BaseFragment implements ResponseListener {
	CustomAlertDialog alertDialog;
	/**
	 * Allows one repeat of the first search when a Song search returns no items; onSuccess clears
	 * it before sending the repeat.
	 */
	private boolean firstSearchPending = true;
	/**
	 * True while a next-page request is outstanding. requestNextPage sets it, and onSuccess,
	 * onFailure and requestSearch clear it. It decides whether a response is appended to items or
	 * replaces them, and it blocks further paging while set.
	 */
	private boolean isLoadingMore = false;
	private Context appContext;
	private DataManager searchManager;
	/**
	 * Latest search response. Its total count, type and type id feed the next-page request, so
	 * paging reads it only after a first response has arrived.
	 */
	private SearchResponse searchResponse = null;
    public String contentType;
    public String titleName;
    public String artistName;
    public String contentTypeId;
    /**
     * Analytics source passed to every Track built here; it stays empty when the argument is
     * absent.
     */
    private String sourceSection = "";
    private String typeAndNameArtistText;
    private String albumPlaylistText;
    private String loadingText;
    private View loadingIndicator;
    /**
     * Cleared once a next page comes back empty, which stops maybeLoadMore for the rest of this
     * fragment instance.
     */
    private boolean needToLoadMoreData = true;
    SearchResultsAdapter adapter;
    MediaActionsFragment.MediaActionListener mediaActionListener;

    RecyclerView resultsList;
    RelativeLayout topBannerAd;

    private String artistId;
    /**
     * Shared by the fragment and the adapter. A first-page response replaces it and later pages
     * append to it; the adapter's count follows it only through refreshItemCount.
     */
    private List<MediaItem> items;
    private AdManager adManager;
    private CacheStateReceiver cacheStateReceiver;
    public Toolbar toolbar;
    /**
     * Kept across view recreation, so onCreateView can return the same populated list without
     * inflating or requesting again.
     */
    private View rootView;

    public ArtistMoreFragment() {
        new Handler();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the application context while fetching the DataManager singleton. The adapter
		// constructor reads appContext, so onCreate has to run before onCreateView builds the
		// adapter.
		searchManager = DataManager.getInstance(appContext = getActivity().getApplicationContext());
		String artistText = getResources().getString(R.string.search_result_line_type_and_name_artist);
		AppUtils2.translateText(appContext, artistText);
		typeAndNameArtistText = artistText;
		String playlistText = getResources().getString(R.string.search_results_layout_bottom_text_album_playlist);
		AppUtils2.translateText(appContext, playlistText);
		albumPlaylistText = playlistText;

		Bundle bd = getArguments();
		// The sub-source section is optional; the other argument keys are read unconditionally.
		if (bd != null && bd.containsKey("flurry_sub_source_section")) {
			sourceSection = bd.getString("flurry_sub_source_section");
		}
		contentType = bd.getString("fragment_argument_type");
		titleName = bd.getString("fragment_argument_name");
		artistId = bd.getString("fragment_argument_artist_id");
		contentTypeId = bd.getString("fragment_argument_type_id");
		artistName = bd.getString("fragment_argument_artist_name");
		// register the cache state receiver
		if (cacheStateReceiver == null) {
			cacheStateReceiver = new CacheStateReceiver();
			IntentFilter filterNew = new IntentFilter();
			filterNew.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
			filterNew.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
			filterNew.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");
			getActivity().registerReceiver(cacheStateReceiver, filterNew);
		}

		// The activity is cast to MainActivity here, and hideHomeChrome casts it to HomeActivity.
		// Any failure is logged and does not stop creation.
		try{
            //Handle Toolbar
			if (getActivity() != null){
				MainActivity activity = (MainActivity) getActivity();
				// getDisplayTitle falls back to the content type when no title name was passed.
				String title = getDisplayTitle();
				AppUtils2.translateText(getActivity(), title);
				activity.setActionBarTitle(AppUtils2.translateText(getActivity(), title), "");
				setupNavigationBack();
				AppUtils2.updateActionBar((MainActivity) getActivity());
                hideHomeChrome();
			}
		} catch (Exception ex) {
			AppLogger.logException(ex);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, argument parsing and the first request happen only for the first view. Later
        // calls reuse rootView as it is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_artist_more, container, false);

            adManager = AdManager.getInstance(getActivity());

            Bundle bd = getArguments();
            if (bd != null && bd.containsKey("flurry_sub_source_section")) {
                sourceSection = bd.getString("flurry_sub_source_section");
            }
            contentType = bd.getString("fragment_argument_type");
            titleName = bd.getString("fragment_argument_name");
            artistId = bd.getString("fragment_argument_artist_id");
            contentTypeId = bd.getString("fragment_argument_type_id");
            artistName = bd.getString("fragment_argument_artist_name");
            // Maps the content type to the plural noun used in the "loading more" toast. Any value
            // outside the listed six falls back to "songs".
            String contentTypeMessage = "";
            if (contentType.equals("Song")) {
                contentTypeMessage = "songs";
            } else if (contentType.equals("Playlist")) {
                contentTypeMessage = "playlists";
            } else if (contentType.equals("Videos")) {
                contentTypeMessage = "videos";
            } else if (contentType.equals("Album")) {
                contentTypeMessage = "albums";
            } else if (contentType.equals("Artist")) {
                contentTypeMessage = "artists";
            } else if (contentType.equals("Podcast")) {
                contentTypeMessage = "podcasts";
            } else {
                contentTypeMessage = "songs";
            }
            // Shown by onStart(int) as a toast whenever a next-page request begins.
            loadingText = AppUtils2.translateText(appContext,getResources().getString(R.string.search_results_loading_indicator_loading_more_text, contentTypeMessage));

            topBannerAd = (RelativeLayout) rootView.findViewById(R.id.rl_top_banner_ad);

            resultsList = (RecyclerView) rootView.findViewById(R.id.main_search_results_list);
            getParentFragment();
            LinearLayout lvsearchresultlist = (LinearLayout) rootView.findViewById(R.id.ll_search_main);
            AppUtils2.updateDisplayMetrics(getActivity());
            AppUtils2.updateDisplayMetrics(getActivity());

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            resultsList.setLayoutManager(llm);

            resultsList.setClipToPadding(false);
            resultsList.addOnScrollListener(new HidingScrollListener(getActivity()) {
                @Override
                public void onOffsetChanged(int offset) {

                }

                @Override
                public void onHidden() {

                }

                @Override
                public void onShown() {

                }
            });

            // Row dividers take their colour and height from the media-details resources.
            DecorationUtils.DecorationBuilder<DecorationFactory.DividerDecorationBuilder> dividerBuilder =
                    new DecorationFactory.DividerDecorationBuilder(getActivity());
            dividerBuilder.setColor(getResources().getColor(R.color.media_details_listview_seperator_color));
            dividerBuilder.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.media_details_seperetor_height));
            resultsList.addItemDecoration(((DecorationFactory.DividerDecorationBuilder) dividerBuilder).build());
            // setOnScrollListener uses a separate slot from addOnScrollListener, so both listeners
            // receive scroll events. This one drives paging.
            resultsList.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    // A page request is already in flight, so nothing is checked until its
                    // response clears the flag.
                    if (isLoadingMore) {
                        return;
                    }
                    try {
                        LinearLayoutManager listViewItems = (LinearLayoutManager) resultsList.getLayoutManager();
                        int currentVisibleItemCount = resultsList.getChildCount();
                        int totalItemCount = listViewItems.getItemCount();
                        int currentFirstVisibleItem = listViewItems.findFirstVisibleItemPosition();

                        AppLogger.logWarning("ArtistMoreFragment", "totalItemCount " + totalItemCount + " currentFirstVisibleItem " + currentFirstVisibleItem + " currentVisibleItemCount " + currentVisibleItemCount);
                        // 0: scrolling has stopped
                        if (scrollState == 0 && currentFirstVisibleItem > 0) {
                            AppLogger.logWarning("ArtistMoreFragment", "totalItemCount inner");

                            // True when the visible rows reach the end. Example: first visible 30
                            // plus 10 visible rows is 40, which is at least the 40 items, so the
                            // check passes.
                            boolean userWantsMoreItems = (currentFirstVisibleItem
                                    + currentVisibleItemCount >= totalItemCount) ? true : false;
                            // More pages are asked for only when items is non-empty, below the
                            // response's total count, and a multiple of 30 in size. Example: 60 of
                            // 200 qualifies, while 75 of 200 does not.
                            boolean moreItemsPossible = (!AppUtils2.isNullOrEmpty(items)
                                    && (items.size() < searchResponse.getTotalCount()) && (items.size() % 30 == 0)) ? true : false;

                            if (userWantsMoreItems && moreItemsPossible) {
                                AppLogger.logWarning("ArtistMoreFragment", "More Items are requested - throttling !!!");
                                requestNextPage();
                                updateListPadding();
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }

            });

            // The indicator is made visible right after the first request, just below.
            loadingIndicator = rootView.findViewById(R.id.main_search_results_loading_indicator);
            // Created empty before the adapter, so the adapter starts with a row count of 0.
            items = new ArrayList<MediaItem>();
	    adapter = new SearchResultsAdapter();
            adapter.setPortraitMode(true);
            resultsList.setAdapter(adapter);

            // A selected language other than 0 switches the inflated view to the language font.
            if(AppPreferences.getInstance(appContext).getSelectedLanguage() != 0){
                AppUtils2.applyLanguageFont(rootView, getActivity());
            }

            requestSearch(contentType, contentTypeId);
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
                ((ViewGroup) AppUtils2.getParentView(rootView)).removeView(rootView);
        }
        // Runs on both the fresh and the reused path, so the fragment toolbar is set up each time
        // a view is returned.
        setupToolbar();
        return rootView;
    }

	@Override
	protected void onFragmentShown() {
        super.onFragmentShown();
		// The ad slot is hidden first. It is shown only when both ad checks pass, and a banner is
		// loaded only into an empty slot, so showing the fragment again does not stack banners.
		// Otherwise the slot is emptied.
		RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.rl_mainsearch_ad1);
		rl.setVisibility(View.GONE);
		if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
			rl.setVisibility(View.VISIBLE);
			if (rl.getChildCount() == 0) {
				adManager.loadBanner(getActivity(), rl, AdUnit.More_Bucket_View_Top_Banner);
			}
		} else {
			rl.removeAllViews();
			rl.setVisibility(View.GONE);
        }
	}

	/**
	 * Called after each first-page response. Unlike onFragmentShown, it loads a banner without
	 * checking whether the slot already has one.
	 */
	private void showSearchAd() {
		if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
			RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.rl_mainsearch_ad1);
			rl.setVisibility(View.VISIBLE);
			AppLogger.logInfo("DFP", "Search_Result_Song");

			adManager.loadBanner(getActivity(), rl, AdUnit.More_Bucket_View_Top_Banner);
		}
	}

	/**
	 * The adapter is null after onDestroy, so late responses skip the refresh.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.refreshItemCount();
		}
	}

	/**
	 * Points the activity's main toolbar back button at the activity's own onBackPressed.
	 */
	private void setupNavigationBack() {
		((MainActivity) getActivity()).mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					getActivity().onBackPressed();
				} catch (Exception e) {
					AppLogger.logException(e);
				}
			}
		});
	}

	/**
	 * Configures the toolbar inside this fragment's layout and returns early when there is no
	 * view. The header shows the display title, the subheader is hidden, and back goes to this
	 * fragment's onBackPressed, which closes the full player or pops.
	 */
	private void setupToolbar() {
		if (rootView == null) {
			return;
		}
		((MainActivity) getActivity()).prepareToolbar();
		(toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment)).setTitle("");
		TextView header = (LanguageTextView) toolbar.findViewById(R.id.header);
		TextView headerSub = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
		header.setText(getDisplayTitle());
		headerSub.setVisibility(View.GONE);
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
	}

	/**
	 * Without a listener, row taps and most menu actions have no effect. Direct track playback and
	 * the download paths still work.
	 */
	public void setMediaClickListener(MediaActionsFragment.MediaActionListener listener) {
		mediaActionListener = listener;
	}

	/**
	 * Reapplies the activity action bar and the fragment toolbar together.
	 */
	public void updateToolbar(boolean visible, boolean animate) {
		((MainActivity) getActivity()).setActionBarTitle(getDisplayTitle(), "");
		setupNavigationBack();
		AppUtils2.updateActionBar((MainActivity) getActivity());
		hideHomeChrome();
		setupToolbar();
	}

	/**
	 * The activity is cast to HomeActivity. In any other host the exception is printed and the
	 * bottom bar is left unchanged.
	 */
	public void hideHomeChrome() {
		try {
			((HomeActivity) getActivity()).updateBottomBar(false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the bottom padding changes. Because clipToPadding is false, rows still scroll through
	 * the padded area.
	 */
	public void updateListPadding() {
		try {
			resultsList.setPadding(resultsList.getPaddingLeft(), resultsList.getPaddingTop(),
					resultsList.getPaddingRight(), AppUtils2.getBottomPadding(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the adapter and releases the fields. It then unregisters the cache receiver that
	 * onCreate registered on the same activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			resultsList.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resultsList = null;
		loadingIndicator = null;
		items = null;
		searchManager = null;
		topBannerAd = null;
        rootView = null;
        appContext = null;
		if (adManager != null)
			adManager.setEventListener(null);
		adManager = null;
		adapter = null;
		if (cacheStateReceiver != null)
			getActivity().unregisterReceiver(cacheStateReceiver);
		cacheStateReceiver = null;
	}

	/**
	 * Handles only the two request ids this fragment sends. After a failed first page, the list is
	 * cleared and the indicator hidden. isLoadingMore is reset in every case so paging can be
	 * tried again. An error dialog appears only when the request was not cancelled and a message
	 * came back.
	 */
	@Override
	public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
		if (requestId == 200415 || requestId == 200015) {
			if (!isLoadingMore) {
				if (!AppUtils2.isNullOrEmpty(items)) {
					items.clear();
					refreshAdapter();
				}
				if (loadingIndicator != null) {
					loadingIndicator.setVisibility(View.GONE);
				}
			}
			isLoadingMore = false;
			if (errorCode != ApiRequest.ErrorCode.OPERATION_CANCELLED) {
				if (!TextUtils.isEmpty(errorMessage)) {
					if (getActivity() != null){
						((MainActivity) getActivity()).showErrorDialog(new MainActivity.ErrorCallback() {
						});
					}
				}
			}
		}

	}

	/**
	 * Resumes the top banner under the adapter class key, then reapplies the bottom padding.
	 */
	@Override
	public void onResume() {
        super.onResume();
		if (topBannerAd != null){
			AdManager.resumeBanner(SearchResultsAdapter.class, topBannerAd);
		}

		updateListPadding();
	}

	@Override
	public void onStart() {
        super.onStart();
		AnalyticsTracker.startSession();
	}

	/**
	 * ResponseListener callback sent when a request begins. For a next page it shows the "loading
	 * more" toast. For a first page it empties the list and shows the indicator, so old rows never
	 * sit beside new ones.
	 */
	@Override
	public void onStart(int requestId) {
		if (requestId == 200415 || requestId == 200015) {
			if (isLoadingMore) {
				try {
					Toast t = AppUtils2.makeToast(getActivity(), loadingText, Toast.LENGTH_SHORT);
					t.show();
				} catch (Exception ex) {
					AppLogger.logException(ex);
				}
			} else {
				if (!AppUtils2.isNullOrEmpty(items)) {
					items.clear();
					try {
						if (adapter != null){
							adapter.refreshItemCount();
						}
					} catch (Exception e) {
						AppLogger.logException(e);
					}
				}
				if (loadingIndicator != null) {
					loadingIndicator.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Called when the last row is bound. Unlike the scroll listener, it skips the multiple-of-30
	 * check but stops once needToLoadMoreData is false. Example: 40 items of a total of 95
	 * triggers a request.
	 */
	private void maybeLoadMore() {
		if (isLoadingMore) {
			return;
		}
		if (resultsList == null) {
			return;
		}
		if (!needToLoadMoreData) {
			return;
		}
		if (adapter != null && adapter.getItemCount() > 0) {
			AppLogger.logWarning("ArtistMoreFragment", "totalItemCount inner");
			boolean moreItemsPossible = !AppUtils2.isNullOrEmpty(items)
					&& items.size() < searchResponse.getTotalCount();
			if (moreItemsPossible) {
				AppLogger.logWarning("ArtistMoreFragment", "More Items are requested - throttling !!!");
				requestNextPage();
				updateListPadding();
			}
		}
	}

	/**
	 * The value sent as the page is items.size() + 1, with a size of 40. With 40 items loaded this
	 * sends "41"; the first request sends "1". Type and type id come from the last response.
	 */
	private void requestNextPage() {
		int pageNumber = items.size() + 1;
		isLoadingMore = true;

			searchManager.requestArtistSearch(searchResponse.getType(), Integer.toString(pageNumber),
					Integer.toString(40), this,searchResponse.getTypeId(),artistId);
	}

	/**
	 * Id 200415 carries an artist search page; id 200015 carries a media item with its details.
	 * All exceptions are caught and logged at the end.
	 */
	@Override
	public void onSuccess(int requestId, Map<String, Object> dataMap) {
		try {
			if (requestId == 200415) {
				try{
					AppLogger.logMessage("-----------------Search result local list---------------"+ isLoadingMore);

					// A server message ends the load without touching items or searchResponse.
					if (dataMap.containsKey("response_key_toast")) {
						Toast t = AppUtils2.makeToast(getActivity(), dataMap.get("response_key_toast") + "", Toast.LENGTH_LONG);
						t.show();
						loadingIndicator.setVisibility(View.GONE);
						isLoadingMore = false;
						return;
					}

					// searchResponse is replaced by every page, and its type is overwritten with
					// the type string from the response map.
					searchResponse = (SearchResponse) dataMap.get("response_key_search");
					String mediaType = ((String) dataMap.get("response_key_type"));
					searchResponse.setType(mediaType);

					// Appending branch for a next page. An empty page clears needToLoadMoreData,
					// which halts maybeLoadMore.
					if (isLoadingMore) {
						isLoadingMore = false;
						List<MediaItem> newItems = ((SearchResponse) dataMap.get("response_key_search")).getMediaItems();
						if(newItems.size() == 0){
							needToLoadMoreData = false;
						}
						AppLogger.logInfo("Search More Fragment","New Data:"+newItems.size()+" :: needToLoadMoreData:"+needToLoadMoreData);
						items.size();
						items.addAll(newItems);
						refreshAdapter();
					} else {
						// First-page branch: items becomes the response's own list. If the
						// no-results adapter was installed earlier, SearchResultsAdapter is
						// attached again.
						items = searchResponse.getMediaItems();
						if (!AppUtils2.isNullOrEmpty(items)) {
							if (resultsList.getAdapter() != adapter) {
								resultsList.setAdapter(adapter);
							}
							adapter.refreshItemCount();
						} else {
							// region No results view
							String searchFor = "";
							 // Only an empty Song search is repeated, once, with the same type id.
							 // The message adapter is still installed now and replaced if the
							 // repeat returns items.
							 if (mediaType.equals("Song")) {
								searchFor = getString(R.string.txt_no_search_result_alert_msg_song);
								if (firstSearchPending) {
									firstSearchPending = false;
									requestSearch(mediaType, contentTypeId);
								}
							} else if (mediaType.equals("Playlist")) {
								searchFor = getString(R.string.txt_no_search_result_alert_msg_playlist);
							} else if (mediaType.equals("Videos")) {
								searchFor = getString(R.string.txt_no_search_result_alert_msg_video);
							} else if (mediaType.equals("Album")) {
								searchFor = getString(R.string.txt_no_search_result_alert_msg_album);
							} else if (mediaType.equals("Artist")) {
								searchFor = getString(R.string.txt_no_search_result_alert_msg_artist);
							} else if (mediaType.equals("Podcast")) {
								searchFor = getString(R.string.txt_no_search_result_alert_msg_podcast);
							}
							AppUtils2.translateText(getActivity(),searchFor);
							// With no results the list gets a HomeListingAdapter2 showing the
							// message. SearchResultsAdapter stays detached from resultsList until
							// a later first page with results attaches it again.
							HomeListingAdapter2 listingAdapter = new HomeListingAdapter2(searchFor);
							resultsList.setAdapter(listingAdapter);
							// endregion
						}
						// The banner load runs whether the page had results or not.
						showSearchAd();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any failure while reading a search page shows the non-cancelable no-results
					// dialog.
					showNoResultsDialog(false);
					return;
				}
				loadingIndicator.setVisibility(View.GONE);

			} else if (requestId == 200015) {
					MediaItem mediaItem = (MediaItem) dataMap.get("response_key_media_item");
					// Only playlist items are handled. Their tracks replace items as MediaItems of
					// type "track", with both counts set to 0.
					if (mediaItem != null && (mediaItem.getMediaType() == MediaType.PLAYLIST)) {
						try {
							MediaSetDetails moreOfMediaItem = (MediaSetDetails) dataMap.get("response_key_media_details");
							if (moreOfMediaItem != null) {
								List<Track> tracksList = moreOfMediaItem.getTracks(sourceSection);
								items = new ArrayList<MediaItem>();
								items.clear();
                                for (Track track : tracksList) {
                                    MediaItem item = new MediaItem(track.getId(),track.getTitle(),track.getAlbumName(),track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(), "track",0, 0, track.getImages(),track.getAlbumId(),track.getScreenSource());
                                    items.add(item);
                                }

								// With tracks, the current adapter is refreshed; an empty playlist
								// installs the message adapter instead.
								if (!AppUtils2.isNullOrEmpty(items)) {
                                    adapter.refreshItemCount();
								} else {
									String searchFor = getString(R.string.txt_no_search_result_alert_msg_playlist);
									AppUtils2.translateText(getActivity(),searchFor);
									HomeListingAdapter2 listingAdapter = new HomeListingAdapter2(searchFor);
									resultsList.setAdapter(listingAdapter);
								}
								loadingIndicator.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppLogger.logException(e);
							loadingIndicator.setVisibility(View.GONE);
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logException(e);
		}
	}

	/**
	 * If the full player is open, it is closed (unless it is animating) and the press is consumed.
	 * Otherwise, when the player bar exists and is not animating, the back stack is popped or, if
	 * empty, this fragment is removed. It returns false when the player bar is null, is animating,
	 * or an exception occurs.
	 */
	@Override
	public boolean onBackPressed() {
		try {
			if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
				if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
					((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
				}
				return true;
			}
			if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()) {
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getSupportFragmentManager().popBackStack();
					return true;
				}
				androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.remove(this);
				transaction.commit();
				return true;
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return false;
	}

	private String getDisplayTitle() {
		return TextUtils.isEmpty(titleName) ? contentType : titleName;
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps. Its OK button triggers the
	 * activity's back handling and falls back to cancelling the dialog if that throws.
	 */
	private void showNoResultsDialog(final boolean clearInputField) {
		try {
			if (isDetached() || getActivity() == null)
				return;

            String searchFor = getString(R.string.txt_no_search_result_alert_msg1);

			alertDialog = new CustomAlertDialog(getActivity());
			alertDialog.setMessage(searchFor);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						getActivity().onBackPressed();
					} catch (Exception e) {
						dialog.cancel();
					}
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			AppLogger.logException(e);

		}
	}

	/**
	 * Always asks for the first block of 40. Resetting isLoadingMore makes the response replace
	 * items rather than append.
	 */
	public void requestSearch(String mediaType, String mediaTypID) {
		isLoadingMore = false;
		searchManager.requestArtistSearch(mediaType, String.valueOf(1), String.valueOf(40), this, mediaTypID,artistId);
	}

	/**
	 * Joins names with a bare comma; for example, singers A and B give "A,B". The list must be
	 * non-empty, which bindItem checks before calling.
	 */
	private String joinSingerNames(List<Singer> singers) {
		StringBuilder builder = new StringBuilder();
		builder.append(singers.get(0).getName());
		for (int i = 1; i < singers.size(); i++) {
			builder.append(",");
			builder.append(singers.get(i).getName());
		}
		return builder.toString();
	}

	/**
	 * Saves the given item for offline use.
	 */
	public void cacheItem(MediaItem item) {
		// Builds a Track from the item's fields with an empty source section. It tags both the
		// item and the track with the item, then passes both to AudioCacheUtils.saveOffline.
		Track t = new Track(item.getId(),item.getTitle(),item.getAlbumName(),item.getArtistName(),item.getImageUrl(),item.getBigImageUrl(),item.getImages(),item.getAlbumId(),item.getScreenSource());
		t.setSourceSection("");
		item.tag = item;
		t.setTag(item);
		AudioCacheUtils.saveOffline(getActivity(), item, t);
	}

	/**
	 * Calls notifyDataSetChanged directly rather than refreshItemCount, so the row count stays the
	 * same. Rebinding rereads each track's cache state in bindItem.
	 */
	class CacheStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Every row uses the same view type. The row count is a snapshot kept in itemCount, not a live
	 * read of items.
	 */
	private class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
			View.OnClickListener, MediaOptionsDialog.MediaOptionsListener {

		MediaOptionsDialog menu;
		private int viewType = 1000;

		int itemCount = 0;
		private String saveOfflineLabel = "";
        private int iconRes = R.string.ic_download;

        /**
         * Reads appContext and items, so it depends on onCreate having run and on items being
         * created first.
         */
        public SearchResultsAdapter() {
			saveOfflineLabel = appContext
					.getResources()
					.getString(
							R.string.media_details_custom_dialog_long_click_general_save_offline);
			itemCount = AppUtils2.isNullOrEmpty(items) ? 0 : items.size();
		}

		@Override
		public void onItemSelected(String content) {
 		}

		@Override
		public int getItemViewType(int position) {
			return viewType;
		}

		@Override
		public int getItemCount() {
			return itemCount;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * When contentTypeId is "22" the video row layout is used, otherwise the artist row
		 * layout. Rows are inflated without a parent.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View rootView = null;
			if(contentTypeId.equals("22"))

			   rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_media_search_result_line_video, null);	
			else
			   rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_media_artist_result_line, null);

			return new SearchResultViewHolder(rootView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
			try {
 				if (viewholder instanceof SearchResultViewHolder) {
					bindItem(position, (SearchResultViewHolder) viewholder);
					int size = getItemCount();
					if (size > 0 && position == --size) {
						maybeLoadMore();
					}
 				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}

		/**
		 * Lists longer than 40 are cut to a 40-item window. Example with 100 items: position 10
		 * plays items 10 to 49 from index 0; position 90 gives remaining 10 and start 60, so items
		 * 60 to 99 play from index 30. Tracks are built with the "artist_songs" playing source.
		 * Any other type fetches the item's album and plays it from the selected track.
		 */
		private void playTrackAt(int position, List<MediaItem> list) {
			List<MediaItem> playList = list;
			if (list != null && list.size() - 1 >= position) {
				int index = 0;
				try {
					// play at most 40 tracks around the selected one
					if (list.size() > 40) {
						playList = new ArrayList<>();
						int end = position + 40;
						if (end < list.size()) {
							playList.addAll(list.subList(position, end));
							position = 0;
						} else {
							int remaining = list.size() - position;
							int start = position - (40 - remaining);
							playList.addAll(list.subList(start, start + 40));
							position = position - start;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final MediaItem selected = playList.get(position);
				if (selected.getMediaType() == MediaType.TRACK) {
					if (playList != null && playList.size() != 0) {
						List<Track> tracks = new ArrayList<>();
						for (; index < playList.size(); index++) {
							MediaItem listItem = playList.get(index);
							Track track = new Track(listItem.getId(), listItem.getTitle(), listItem.getAlbumName(), listItem.getArtistName(),
									listItem.getImageUrl(), listItem.getBigImageUrl(), listItem.getImages(), listItem.getAlbumId(), sourceSection);
							track.setSourceSection(sourceSection);
							track.setPlayingSource("artist_songs");
							tracks.add(track);
						}
						((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection, position);
					}
				} else {
					MediaItem albumItem = new MediaItem(selected.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0L, sourceSection);
					albumItem.setMediaContentType(MediaContentType.MUSIC);
					searchManager.fetchMediaItem(albumItem, null, new ResponseListener() {
						// Returns 0 when the id is not in the list, so playback starts at the
						// first track.
						private int findTrackIndex(List<Track> tracks, long trackId) {
							int found = 0;
							for (int i = 0; i < tracks.size(); i++) {
								if (trackId == tracks.get(i).getId()) {
									found = i;
									break;
								}
							}
							return found;
						}

						@Override
						public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
							List<Track> single = new ArrayList<>();
							Track track = new Track(selected.getId(), selected.getTitle(), selected.getAlbumName(), selected.getArtistName(),
									selected.getImageUrl(), selected.getBigImageUrl(), selected.getImages(), selected.getAlbumId(), selected.getScreenSource());
							single.add(track);
							((MainActivity) getActivity()).playerBar.playNow(single, null, sourceSection, 0);
						}

						@Override
						public void onStart(int requestId) {
							try {
								AppUtils2.makeToast(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								AppLogger.logException(e);
							}
						}

						@Override
						public void onSuccess(int requestId, Map<String, Object> dataMap) {
							MediaItem mediaItem = (MediaItem) dataMap.get("response_key_media_item");
							String source = sourceSection;
							if (mediaItem != null) {
								if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
									try {
										MediaSetDetails details = (MediaSetDetails) dataMap.get("response_key_media_details");
										if (details != null) {
											List<Track> tracks = details.getTracks(source);
											if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
												mediaItem.setTrackCount(details.getNumberOfTracks());
												for (Track track : tracks) {
													track.setTag(mediaItem);
													track.setArtistName(artistName);
												}
											} else if (mediaItem.getMediaType() == MediaType.ALBUM) {
												for (Track track : tracks) {
													track.setAlbumName(details.getTitle());
													track.setArtistName(artistName);
													track.setTag(mediaItem);
												}
											}
											((MainActivity) getActivity()).playerBar
													.playNow(tracks, null, source, findTrackIndex(tracks, selected.getId()));
										}
									} catch (Exception e) {
										AppLogger.logException(e);
									}
								}
							} else {
								List<Track> single = new ArrayList<>();
								Track track = new Track(selected.getId(), selected.getTitle(), selected.getAlbumName(), selected.getArtistName(),
										selected.getImageUrl(), selected.getBigImageUrl(), selected.getImages(), selected.getAlbumId(), selected.getScreenSource());
								single.add(track);
								((MainActivity) getActivity()).playerBar.playNow(single, null, sourceSection, 0);
							}
						}
					});
				}
			}
		}

		/**
		 * Returns null for any type other than track, album, playlist or video.
		 */
		CacheStateHolder.CacheState getCacheState(MediaItem item) {
			CacheStateHolder.CacheState cacheState = null;
			if(item.getMediaType() == MediaType.TRACK){
				cacheState = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), item.getId()+"");
 			}else if(item.getMediaType() == MediaType.ALBUM){
				cacheState = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(), item.getId()+"");
 			}else  if(item.getMediaType() == MediaType.PLAYLIST){
				cacheState = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(), item.getId() + "");
   			}else  if(item.getMediaType() == MediaType.VIDEO){
				cacheState = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(), item.getId() + "");
   			}
			return  cacheState;
		}
		
		/**
		 * Holders are recycled, so every shared view's visibility and listener is reset before the
		 * per-type branch. The object and position tags set here are what onClick reads later.
		 */
		public void bindItem(final int itemIndex, SearchResultViewHolder holder) {
			AppLogger.logInfo("MainSearchResult", "Search Adapter Start");
			holder.adImage.setTag(R.string.key_placement, null);
			holder.container.setOnClickListener(this);
			holder.playButton.setOnClickListener(this);
			holder.playButton.setVisibility(View.GONE);
			holder.adImage.setVisibility(View.GONE);
			holder.adContainer.setVisibility(View.GONE);

			holder.rightButtons.setVisibility(View.VISIBLE);

			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.VISIBLE);
			holder.cacheProgress.setVisibility(View.VISIBLE);
			
			final MediaItem item = items.get(itemIndex);
			// Artist rows have no options menu; the listener is removed along with the button.
			if (AppUtils2.isArtist(item)) {
				holder.moreButton.setOnClickListener(null);
				holder.moreButton.setVisibility(View.GONE);
			} else {
				holder.moreButton.setOnClickListener(this);
				holder.moreButton.setVisibility(View.VISIBLE);
			}
			holder.container.setTag(R.id.view_tag_object, item);
			try {
				holder.container.setTag(R.id.view_tag_position, itemIndex);
			} catch (Exception ex) {
				AppLogger.logException(ex);
			}

			AppLogger.logMessage("Search Result :::::::::::::: " + contentType + " :::::::: " + itemIndex + " :::::::: " + item.getTitle());

					holder.topText.setText(item.getTitle());

					// Track subtitle is "album | singers"; for example, album X with singers A and
					// B gives "X | A,B". Without an album it starts with " | ".
					if (item.getMediaType() == MediaType.TRACK) {
						try {
							String artistAlbumText = "";
							if (!TextUtils.isEmpty(item.getAlbumName())) {
								artistAlbumText = item.getAlbumName();
							}
							if (item.getSingers() != null && item.getSingers().size() > 0) {
								artistAlbumText += " | "
										+ joinSingerNames(item.getSingers());
							}
							holder.typeAndNameText.setText(artistAlbumText);
							holder.englishText.setText(artistAlbumText);
							holder.cacheProgress.setVisibility(View.VISIBLE);
							holder.cacheProgress.setOnClickListener(this);
							loadAlbumImage(holder, item);

							try {
								CacheStateHolder.CacheState cacheState = AudioCacheManager2.getTrackCacheState(item.getId() + "");
								if (item != null) {
									holder.cacheProgress.setTag(item);
									if (item.getMediaType() == MediaType.ALBUM) {
										holder.cacheProgress.setData(item.getId(),item.getId(),0, false, MediaType.TRACK);
 									} else {
										holder.cacheProgress.setData(item.getId(),0,item.getId(), false, MediaType.TRACK);
									}
								}
								// Configures the cache indicator to show only progress, with a
								// grey default image, and to show the not-cached state.
								holder.cacheProgress.setNotCachedStateVisibility(true);
								holder.cacheProgress.setisDefualtImageGray(true);
								holder.cacheProgress.showProgressOnly(true);
								holder.cacheProgress.setCacheState(cacheState);
							} catch (Exception ex) {
								AppLogger.logException(ex);
							}
						} catch (Exception ex) {
							AppLogger.logException(ex);
						}
					} else if (item.getMediaType() == MediaType.ALBUM) {
						try {
							String artistAlbumText = "";
							if (!TextUtils.isEmpty(item.getPrimaryInfo())) {
								artistAlbumText = item.getPrimaryInfo();
							}
							if (!TextUtils.isEmpty(item.getSecondaryInfo())) {
								artistAlbumText += " | "
										+ item.getSecondaryInfo();
							}
							holder.typeAndNameText.setText(artistAlbumText);
							holder.englishText.setText(artistAlbumText);
							loadAlbumImage(holder, item);
						} catch (Exception ex) {
							AppLogger.logException(ex);
						}
					} else if (item.getMediaType() == MediaType.PLAYLIST) {
						try {
							// Playlist subtitle is the track count followed by the translated
							// suffix, for example "12 " plus albumPlaylistText.
							holder.typeAndNameText.setText(item.getTrackCount() + " " + albumPlaylistText);
							holder.englishText.setText(item.getTrackCount()+" "+albumPlaylistText);
							loadAlbumImage(holder, item);
						} catch (Exception ex) {
							AppLogger.logException(ex);
						}
					} else if (AppUtils2.isArtist(item)) {
						try {
							holder.typeAndNameText.setText(typeAndNameArtistText);
							holder.englishText.setText(typeAndNameArtistText);
							loadArtistImage(holder, item);
						} catch (Exception ex) {
							AppLogger.logException(ex);
						}
					} else if (item.getMediaType() == MediaType.VIDEO) {
						try {
							// String.valueOf turns a null album name into the text "null".
							holder.typeAndNameText.setText(String.valueOf(item.getAlbumName()));
							holder.englishText.setText(String.valueOf(item.getAlbumName()));
							loadAlbumImage(holder, item);
						} catch (Exception ex) {
							AppLogger.logException(ex);
						}
					}
					// Exactly one of the two subtitle views stays visible, chosen by the app
					// setting.
					if(searchManager.getAppSettings().isEnglishTextEnabled()){
						holder.englishText.setVisibility(View.VISIBLE);
						holder.typeAndNameText.setVisibility(View.GONE);
					}else{
						holder.englishText.setVisibility(View.GONE);
						holder.typeAndNameText.setVisibility(View.VISIBLE);
					}
			AppLogger.logInfo("MainSearchResult", "Search Adapter End");
		}
		
		/**
		 * Caches the row's child views once per inflated row and stores itself as the root view's
		 * tag.
		 */
		public class SearchResultViewHolder extends RecyclerView.ViewHolder  {
			public CustomCacheStateProgressBar cacheProgress;

			RelativeLayout container;
 			RelativeLayout adContainer;
			ImageButton playButton;
			ImageView image;
			LinearLayout contentLayout;
			ImageView adImage;
			TextView topText;
			TextView englishText;
			LanguageTextView typeAndNameText;
 			LinearLayout rightButtons;
			GlymphTextView moreButton;

			public SearchResultViewHolder(View rootView) {
				super(rootView);
				container = (RelativeLayout) rootView.findViewById(R.id.linearlayout_search_result_line);
 				moreButton = (GlymphTextView) rootView.findViewById(R.id.player_queue_line_button_more);
 				adContainer = (RelativeLayout) rootView.findViewById(R.id.rl_search_ad);
				playButton = (ImageButton) rootView.findViewById(R.id.search_result_line_button_play);
				topText = (TextView) rootView.findViewById(R.id.search_result_line_top_text);
				englishText = (TextView) rootView.findViewById(R.id.search_result_text_media_type_and_name_english);
				typeAndNameText = (LanguageTextView) rootView.findViewById(R.id.search_result_text_media_type_and_name);
				adImage = (ImageView) rootView.findViewById(R.id.iv_media_search_result_advertisement);
				image = (ImageView) rootView.findViewById(R.id.search_result_media_image);
				contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
	
				rightButtons = (LinearLayout) rootView.findViewById(R.id.ll_right_buttons);
			
	cacheProgress = (CustomCacheStateProgressBar) rootView.findViewById(R.id.media_details_progress_cache_state);
				rootView.setTag(this);
			}
		}

		public void loadArtistImage(SearchResultViewHolder holder,
				MediaItem item) {
			// Picks an artist image from the item's image data and falls back to the plain image
			// URL. The bitmap is cropped to a centred square and rounded; on failure the default
			// artist drawable is shown.
			String mSize = ImageUrlBuilder.getImageSize(2,"");
			String imageForweb1 = ImageUrlBuilder.getArtistImageUrl(item.getImages(), mSize);

			if (TextUtils.isEmpty(imageForweb1)) {
                imageForweb1 = item.getImageUrl();
			}

			if (imageForweb1 != null && imageForweb1.length() > 0) {
				ImageLoader.getInstance(getActivity()).loadBitmap(imageForweb1, new ImageLoader.ImageLoadCallback2() {
					@Override
					public void onLoaded(Bitmap bitmap) {
						try {
							// crop to a centered square
							if (bitmap.getWidth() < bitmap.getHeight()) {
								int dimen = bitmap.getWidth();
								int diff = bitmap.getHeight() - dimen;
								bitmap = Bitmap.createBitmap(bitmap, 0, diff / 2,dimen, dimen);
							} else if (bitmap.getWidth() > bitmap.getHeight()) {
								int dimen = bitmap.getHeight();
								int diff = bitmap.getWidth() - dimen;
								bitmap = Bitmap.createBitmap(bitmap, diff / 2,0, dimen, dimen);
							}
							holder.image.setBackgroundResource(0);
							holder.image.setImageBitmap(AppUtils2.getRoundedBitmap(bitmap, getActivity()));
						} catch (Exception e) {
							AppLogger.logException(e);
						}
					}

					@Override
					public void onFailed(Drawable mPlaceHolderResId) {
						holder.image.setImageBitmap(null);
						holder.image.setBackgroundResource(R.drawable.ic_artist_default);
					}
				});

			} else {
				ImageLoader.getInstance(getActivity()).loadImage(null,null, holder.image, R.drawable.ic_artist_default);
			}
		}
		
		public void loadAlbumImage(SearchResultViewHolder holder,
				MediaItem item) {
			// Videos use the small square video placeholder; every other type uses the album tile
			// placeholder.
			final int defaultIconId = (item.getMediaType() != MediaType.VIDEO) ? R.drawable.background_home_tile_album_default
					: R.drawable.background_home_tile_video_default_small_square;
			try {
				// A playlist with artwork uses that URL directly. Other items derive a URL from
				// their image data by type.
				if ( item.getMediaType() == MediaType.PLAYLIST && !TextUtils.isEmpty(item.getArtworkUrl())) {
					
					ImageLoader.getInstance(getActivity()).loadImage(null,(item.getArtworkUrl()), holder.image, defaultIconId);
				} else {
					String imageForweb = "";

					if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {

						String mSize = ImageUrlBuilder.getImageSize(2, "");
						imageForweb = ImageUrlBuilder.getArtistImageUrl(item.getImages(), mSize);

					} else if (item.getMediaType() == MediaType.VIDEO) {
						String[] mImageURLs = ImageUrlBuilder.getVideoImageUrls(item.getImages());
						if(mImageURLs != null && mImageURLs.length > 0){
							imageForweb = mImageURLs[0];
						}
					} else {
						String mImages[] = ImageUrlBuilder.getImageUrls(item.getImages(), 0, searchManager.getDensityBucket());
						if(mImages != null && mImages.length > 0){
							imageForweb = mImages[0];
						}
					}
					
					// The plain image URL is used only when nothing could be derived from the
					// image data.
					if(!TextUtils.isEmpty(imageForweb)){

					}else {
						imageForweb = item.getImageUrl();
					}

					if (imageForweb != null && imageForweb.length() > 0) {

						if (item.getMediaType() == MediaType.VIDEO) {
							ImageLoader.getInstance(getActivity()).displayVideoImage(imageForweb, holder.image, defaultIconId);
						} else {
							ImageLoader.getInstance(getActivity()).loadImage(null, imageForweb, holder.image, defaultIconId);
						}
					} else {
						
						ImageLoader.getInstance(getActivity()).loadImage(null,null, holder.image, defaultIconId);
					}
				}
			} catch (Exception e) {
				AppLogger.logException(e);
				ImageLoader.getInstance(getActivity()).loadImage(null, null,holder.image, defaultIconId);
			} catch (Error e) {
				System.gc();
				System.runFinalization();
				System.gc();
			}
		}

		@Override
		public void onClick(View v) {
			// Records the "search_used" feature the first time any row control is tapped.
			Set<String> used = AppUtils2.getUsedFeatures();
			if (!used.contains("search_used")) {
				used.add("search_used");
				AppUtils2.saveUsedFeatures(used);
			}
			int id = v.getId();
			if (id == R.id.linearlayout_search_result_line) {
				MediaItem item = ((MediaItem) v.getTag(R.id.view_tag_object));	
				// An item titled exactly "no" does nothing when tapped.
				if (item != null && (!TextUtils.isEmpty(item.getTitle())) && item.getTitle().equals("no")) {
					return;
				}

				if (mediaActionListener != null) {
					// Artists are switched to ARTIST_OLD and stamped with the source section
					// before the artist screen opens.
					if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
						item.setMediaType(MediaType.ARTIST_OLD);
						item.screensource = sourceSection;
						mediaActionListener.onShowArtist(item);
					} else if (item.getMediaType() == MediaType.TRACK) {
						int itemPosition = (Integer) v.getTag(R.id.view_tag_position);
						AnalyticsTracker.trackEvent(AnalyticsCategory.Search.toString(), AnalyticsAction.SearchRecentTappedToPlay.toString(), AnalyticsLabel.Song.toString(), 0L);

						playTrackAt(itemPosition, items);
					} else {
						// Non-video items always open details. Videos open details only while the
						// player service reports that it is playing.
						PlayerService service = MusicService.playerService;
						if (service != null && service.isPlaying()) {
							mediaActionListener.onShowDetails(item, false,(ArrayList<MediaItem>) items);
						} else {

							if (item.getMediaType() != MediaType.VIDEO) {
								mediaActionListener.onShowDetails(item, false,(ArrayList<MediaItem>) items);
							}
						}
					}
				}
			} else if (id == R.id.search_result_line_button_play) {
				// The item tag is on the play button's grandparent.
				View itemView = (View) v.getParent();
				playItem((MediaItem) ((View) itemView.getParent()).getTag(R.id.view_tag_object));
			} 
			else if (id == R.id.player_queue_line_button_more) {
				// The row container is the more button's grandparent, and it holds the object and
				// position tags. A cached item gets the check icon, otherwise the download icon.
				// The button is disabled until the menu is dismissed, so a second menu cannot
				// open, and the keyboard is hidden.
				View itemView = (View) ((View) v.getParent()).getParent();
				MediaItem item = ((MediaItem) itemView.getTag(R.id.view_tag_object));
				if (AppUtils2.isArtist(item)) {
					return;
				}
				int playerPosition = (Integer) itemView.getTag(R.id.view_tag_position);
				CacheStateHolder.CacheState cacheState = getCacheState(item); 
				saveOfflineLabel = appContext.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
				if(cacheState == CacheStateHolder.CacheState.CACHED) {
					iconRes = R.string.ic_check;
					AppLogger.logDebug("text_save_offline", saveOfflineLabel);
				} else {
					iconRes = R.string.ic_download;
				}
				if (item.getMediaType() == MediaType.VIDEO) {
					menu = new MediaOptionsDialog(getActivity(),saveOfflineLabel,iconRes, true,playerPosition, this, item.getMediaType(),true,cacheState,item);
				} else {
					menu = new MediaOptionsDialog(getActivity(),saveOfflineLabel,iconRes, false,playerPosition, this,item.getMediaType(),true,cacheState,item);
				}
				menu.show(v);
				v.setEnabled(false);
				menu.setOnDismissListener(new MediaOptionsDialog.DismissListener() {
					@Override
					public void onDismiss() {
						v.setEnabled(true);
					}
				});

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				try {
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}catch (Exception ex){
					 AppLogger.logException(ex);
				}
					
			}   else if (id == R.id.media_details_progress_cache_state) {
				// Caching needs storage permission. Without it, permission is requested and the
				// tap is dropped. The item comes from the tag bindItem put on the indicator.
				if(!AppUtils2.hasStoragePermission()){
					AppUtils2.requestStoragePermission(getActivity());
					return;
				}
				try {
					MediaItem item = (MediaItem) (v.getTag());
					cacheItem(item);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			updateListPadding();
		}

		/**
		 * Videos are never sent to onPlayNow.
		 */
		private void playItem(MediaItem mediaItem) {
			if (mediaActionListener != null) {
				if (mediaItem.getMediaType() != MediaType.VIDEO) {
					mediaActionListener.onPlayNow(mediaItem);
				}
			}
		}

		public void setPortraitMode(boolean isPortrait) {
		}

		/**
		 * Must be called after any change to items. Example: after a page grows items from 40 to
		 * 80, the count becomes 80 and all rows rebind.
		 */
		public void refreshItemCount() {
			itemCount = AppUtils2.isNullOrEmpty(items) ? 0 : items.size();
			notifyDataSetChanged();
		}

        @Override
        public void onOptionSelected(int optionId, int position, boolean isSelected, final String title) {
            if (getActivity() == null) {
                return;
            }
            String play = getActivity().getString(R.string.caching_text_play);
            String addToQueue = getActivity().getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
            String viewDetails = getActivity().getString(R.string.media_details_custom_dialog_long_click_view_details);
            String download = getActivity().getString(R.string.general_download);
            String downloadMp4 = getActivity().getString(R.string.general_download_mp4);
            String saveOffline = getActivity().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
            String playNext = getActivity().getString(R.string.music_detial_3dot_for_playnext);
            String viewAlbum = getActivity().getString(R.string.music_detial_3dot_for_viewalbum);
            String addToPlaylist = getActivity().getString(R.string.more_menu_add_to_playlist);
            if (items == null || items.size() <= 0) {
                return;
            }
            try {
                MediaItem item = items.get(position);
                // The analytics action defaults to the songs variant and is replaced for albums,
                // playlists and videos.
                String action = AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                if (item.getMediaType() == MediaType.ALBUM) {
                    action = AnalyticsAction.SearchRecent3DotMenuAlbum.toString();
                } else if (item.getMediaType() == MediaType.TRACK) {
                    action = AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                } else if (item.getMediaType() == MediaType.PLAYLIST) {
                    action = AnalyticsAction.SearchRecent3DotMenuPlaylists.toString();
                } else if (item.getMediaType() == MediaType.VIDEO) {
                    action = AnalyticsAction.SearchRecent3DotMenuVideo.toString();
                }
                if (item == null) {
                    return;
                }
                if (title.equals(addToPlaylist)) {
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), action, AnalyticsLabel.AddtoPlaylist.toString(), 0L);
                } else if (title.equals(play)) {
                    playItem(item);
                } else if (!title.equals(downloadMp4) && !title.equals(download)) {
                    if (title.equals(addToQueue)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), action, AnalyticsLabel.Addtoqueue.toString(), 0L);
                        if (mediaActionListener != null) {
                            mediaActionListener.onAddToQueue(item);
                        }
                    } else if (title.equals(viewDetails)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), action, AnalyticsLabel.ViewDetails.toString(), 0L);
                        if (mediaActionListener != null) {
                            mediaActionListener.onShowDetails(item, false, (ArrayList<MediaItem>) items);
                        }
                    } else if (title.equals(saveOffline)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), action, AnalyticsLabel.Download.toString(), 0L);
                        if (mediaActionListener != null) {
                            mediaActionListener.onSaveOffline(item);
                        }
                    } else if (title.equals(playNext)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), action, AnalyticsLabel.PlayNext.toString(), 0L);
                        // Play Next applies only to tracks, as a one-track list.
                        if (item.getMediaType() == MediaType.TRACK) {
                            Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                                    item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
                            List<Track> tracks = new ArrayList<>();
                            tracks.add(track);
                            ((MainActivity) getActivity()).playerBar.playNext(tracks, sourceSection);
                        }
                    } else if (title.equals(viewAlbum)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), action, AnalyticsLabel.ViewAlbum.toString(), 0L);
                        if (mediaActionListener != null) {
                            mediaActionListener.onShowAlbum(item, false);
                        }
                    }
                } else {
                    Intent intent = new Intent(getActivity(), DownloadConnectingActivity.class);
                    intent.putExtra("extra_media_item", item);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    Map<String, String> map = new HashMap<>();
                    map.put(AnalyticsKey.TitleOfTheSong.toString(), item.getTitle());
                    map.put(AnalyticsKey.SourceSection.toString(), AnalyticsKey.SearchResult.toString());
                    AnalyticsTracker.logEvent(AnalyticsEvent.Download.toString(), map);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
	}
}
