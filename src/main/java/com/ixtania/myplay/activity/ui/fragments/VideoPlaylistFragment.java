/*
 * Shows a video playlist screen: a header with an image collage and play-all, favourite, more and
 * save-offline controls, followed by the playlist's videos and, when allowed, banner ads.
 * initViews reads the HomeListingContent from the arguments, builds the header and the adapter,
 * and either replays a stored response or asks DataManager for the details. Results return through
 * the ResponseListener callbacks, where onSuccess fills items, inserts the header and ad
 * placeholders, and hands a copy to VideoPlaylistAdapter. The items list is the shared source for
 * playback, header images and offline saving, and each of these rebuilds a MediaItem list through
 * collectMediaItems. Cache updates come from a registered broadcast receiver and from per-row
 * CacheStateLoader tasks, and their UI changes are posted through handler.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.network.request.AnalyticsEvent;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.ThreeDotMenuPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the details of a video playlist.
 */

public class VideoPlaylistFragment extends BaseFragment implements ResponseListener {
	
	/**
	 * Looked up again and restyled on every updateToolbar call, then handed to MainActivity as the
	 * fragment's toolbar.
	 */
	public Toolbar toolbar;
	
	/** The data manager. */
	private DataManager dataManager;
	private ProgressBar progressBar;
	/** The adapter. */
	private VideoPlaylistAdapter adapter;
	/** The ui listener. */
	private HomeListingListener uiListener;

	/**
	 * Placeholder inserted at index 0 of items by addAdPlaceholders; the adapter only checks the
	 * position, so this value is never compared.
	 */
	String headerTag = "DetailHeader";

	/**
	 * Index of the chosen video within the list returned by the last collectMediaItems call, not
	 * within items; it is -1 when there is no match, and the row click handler reads it right
	 * after that call.
	 */
	int selectedIndex = -1;
	
	/** The recycler view. */
	private RecyclerView recyclerView;
	
	/**
	 * The playlist being shown, taken from the arguments; its id keys every cache lookup and every
	 * request, so most methods assume initViews has set it.
	 */
	HomeListingContent content;
	
	/** The fragment's root view. */
	private View rootView;
	/** The activity. */
	private Activity activity;

	/** The title. */
	private String title;
	
	private String subtitle = "";
	
	private String sourceSection = "";
	
	/**
	 * True when the screen was opened from a push notification; the next successful details result
	 * with action 3 then auto-plays the list, and success or any failure clears the flag.
	 */
	private boolean fromNotification = false;
	
	/**
	 * Rows for the adapter: the header tag, MediaItem entries and HomeListingData ad placeholders;
	 * onSuccess replaces the whole list with the response list rather than appending to it.
	 */
	private ArrayList<Object> items = new ArrayList<>();

	/**
	 * 1 when the playlist is a favourite and 0 otherwise; updateFavoriteIcon picks the icon from
	 * it.
	 */
	private int favoriteState = 0;

	/**
	 * Starts true, so the favourite icon ignores taps until updateFavoriteIcon has run for the
	 * first time.
	 */
	private boolean favoritePending = true;

	/**
	 * Keeps one ad view per container name, so rebinding an ad row reuses the loaded banner
	 * instead of requesting a new one.
	 */
	private HashMap<String, RelativeLayout> adViewCache = new HashMap<String, RelativeLayout>();
	
	private AdManager adManager;
	
	private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Raw JSON of the last details result; both offline-save paths need it, and the save button
	 * does nothing while it is empty.
	 */
	private String response;

	private View headerView;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment; background work here and in CacheStateLoader sends its UI changes
	 * through it.
	 */
	Handler handler = new Handler();

	/**
	 * Flips favoriteState and the icon before the request is answered. onFailure resets the state
	 * to 0 for code 200201 and to 1 for 200202, which matches the add and remove results that
	 * onSuccess reads under those codes. Example: with state 0, a tap sets 1 and shows the blue
	 * icon, and a failed add brings back 0.
	 */
	private void toggleFavorite() {
		if (favoritePending)
			return;

		// updateFavoriteIcon, called just below, clears this again, and onSuccess clears it for
		// codes 200201 and 200202.
		favoritePending = true;

		if (favoriteState == 1) {
			favoriteState = 0;
			updateFavoriteIcon();
			dataManager.removeFavourite(content.getId() + "", "vplaylist", VideoPlaylistFragment.this);
		} else {
			favoriteState = 1;
			updateFavoriteIcon();
			dataManager.toggleFavourite(content.getId() + "", "vplaylist", VideoPlaylistFragment.this);
		}
	}

	/**
	 * Saves the current videos and the stored response for this playlist to the video cache on a
	 * new thread. It then posts updateOfflineButton to the handler, so the save-offline control is
	 * redrawn on the handler's thread. It runs after each details load with action 3 and on every
	 * video_track_cached broadcast. Failures are only printed.
	 */
	private void cacheTracksInBackground() {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// -1 selects nothing, so this call only gathers and stamps the MediaItems.
						ArrayList<MediaItem> mediaItems = collectMediaItems(-1);
						AudioCacheManager.saveVideoPlaylistTracks(activity, mediaItems, content.getId() + "", response);
						handler.post(new Runnable() {

							@Override
							public void run() {
								updateOfflineButton();
							}
						});
					}
					catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty or null URL leaves the view untouched; exceptions and errors from the loader are
	 * both logged and swallowed, so a failed image does not stop the header from building.
	 */
	private void loadImage(String imageUrl, ImageView imageView) {
		try {
			if (!TextUtils.isEmpty(imageUrl))
				ImageLoader.getInstance(getActivity()).loadImage(null, imageUrl, imageView, -1);
		} catch (Exception e) {
			AppLogger.logError(String.valueOf(VideoPlaylistFragment.class)+":701", e.toString());
		} catch (Error e) {
			AppLogger.logError(String.valueOf(VideoPlaylistFragment.class)+":701", e.toString());
		}
	}
	
	/**
	 * Gives every MediaItem in items the same stamping as collectMediaItems (this playlist's id,
	 * source section, category and name), but without a selection, and resets selectedIndex to -1.
	 * Notification autoplay uses it and always starts at index 0.
	 */
	private ArrayList<MediaItem> getMediaItemsWithSource()
	{
		selectedIndex = -1;
		ArrayList<MediaItem> mediaItems = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
		{
			if(items.get(i) instanceof MediaItem)
			{
				MediaItem mediaItem = ((MediaItem) items.get(i));
				mediaItem.setPlaylistId(content.getId() + "");
				mediaItem.screensource = sourceSection;
				mediaItem.setCategory(content.getCategory());
				mediaItem.setPlaylistName(content.getTitle());
				mediaItems.add(mediaItem);
			}
		}
		return mediaItems;
	}
	
	/**
	 * Returns only the MediaItem entries of items, in order, after stamping each one with playlist
	 * data, and sets selectedIndex to the first match of selectedMediaId within that filtered
	 * list. Example: items [header, A id 5, B id 7, ad, C id 9] with selectedMediaId 9 gives [A,
	 * B, C] and selectedIndex 2, even though C is at adapter position 4. Passing -1 leaves
	 * selectedIndex at -1. The items themselves are modified in place.
	 */
	private ArrayList<MediaItem> collectMediaItems(long selectedMediaId)
	{
		selectedIndex = -1;
		ArrayList<MediaItem> mediaItems = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
		{
			if(items.get(i) instanceof MediaItem)
			{
				MediaItem mediaItem = ((MediaItem) items.get(i));
				mediaItem.setPlaylistId(content.getId() + "");
				mediaItem.screensource = sourceSection;
				mediaItem.setCategory(content.getCategory());
				mediaItem.setPlaylistName(content.getTitle());
				mediaItems.add(mediaItem);
				// The selectedIndex == -1 check keeps the first match when the same id appears
				// twice.
				if (selectedMediaId != -1 && selectedIndex == -1 && ((MediaItem) items.get(i)).getId() == selectedMediaId)
				{
					selectedIndex = mediaItems.size() -1;
				}
			}
		}
		return mediaItems;
	}

	/**
	 * Receive the arguments from the activity and initialize the UI fields.
	 */
	private void initViews(LayoutInflater inflater) {
		// Without the EXTRA_HOME_LISTING_DATA argument, the list, the header and the requests are
		// never created; only the receiver setup still runs. onRefreshFragment calls this again,
		// which builds a new header and a new adapter.
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbDetailList);
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("EXTRA_HOME_LISTING_DATA")) {
			content = (HomeListingContent) arguments.getSerializable("EXTRA_HOME_LISTING_DATA");
			
			if(arguments.containsKey("flurry_source_section"))
				sourceSection = (String) arguments.get("flurry_source_section");
			
			//set isnotification from push notification
			if(arguments.containsKey("isnotification"))
				fromNotification = (boolean) arguments.get("isnotification");
			
			title = content.getTitle();

			if (TextUtils.isEmpty(content.getType())) {
				content.setType("video_pl");
			}

			recyclerView = (RecyclerView) rootView.findViewById(R.id.rvDetailList);
			
			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated once here; onCreateViewHolder wraps this same view for position 0.
	        headerView = li.inflate(R.layout.video_playlist_detail_header, null);
	        ImageView ivFav = (ImageView) headerView.findViewById(R.id.iv_media_fav);
	        ivFav.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleFavorite();
				}
			});
	        headerView.findViewById(R.id.ivMore).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View anchor) {
					MediaItem mediaItem = AppUtils2.toMediaItem(content);
					mediaItem.screensource = sourceSection;
					
					ThreeDotMenuPopup optionsPopup = new ThreeDotMenuPopup(activity, 1, mediaItem, content, 0, (HomeActivity)activity, (HomeActivity)activity, ScreenSource.video_playlist.toString(), false, false);
					optionsPopup.showDialog(anchor);
					anchor.setEnabled(false);
					optionsPopup.setDismissListener(new ThreeDotMenuPopup.MenuDismissListener() {
						
						@Override
						public void onDismiss() {
							anchor.setEnabled(true);
						}
					});
				}
			});
			// Stays hidden until onSuccess has a non-empty video list, so play-all cannot start an
			// empty playlist before data arrives.
			View playAllBtn = headerView.findViewById(R.id.image_play);
			playAllBtn.setVisibility(View.GONE);
			playAllBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (items != null && items.size() > 0) {
						ArrayList<MediaItem> mediaItems = collectMediaItems(-1);
						// Playback starts at index 0 of the MediaItem-only list, so the header and
						// ad rows are skipped.
						if (HomeActivity.instance != null) HomeActivity.instance.playPlaylist(mediaItems, 0);
					}
				}
			});
            
            RelativeLayout rlHeader = (RelativeLayout) headerView.findViewById(R.id.rl_header);
            int headerWidth = AppUtils2.getScreenWidth(getActivity());
            rlHeader.getLayoutParams().width = headerWidth;
            // Keeps the header at 16:9; for example, a width of 1080 gives a height of (int)(1080
            // / 1.7778) = 607.
            rlHeader.getLayoutParams().height = (int) (headerWidth / 1.7778);
			
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
			recyclerView.setLayoutManager(layoutManager);

			
			// Created empty; onSuccess fills it through addItems once a response has been parsed.
			adapter = new VideoPlaylistAdapter(activity, new ArrayList<Object>());
			
			adapter.setListener(uiListener);
			recyclerView.setAdapter(adapter);
			recyclerView.setClipToPadding(false);
			// Runs after the list is attached to the view; onReadyForDisplay has an empty body in
			// this class.
			recyclerView.post(new Runnable() {
				public void run() {
					onReadyForDisplay();
				}
			});
			// the saved response is shown first; the details are requested only when none is stored
			boolean callApi = true;
			try {
				String jsonResponse = AudioCacheManager.getVideoPlaylistResponse(getActivity(), content.getId() + "");
				// The stored JSON is parsed into temp and fed through onSuccess with 200422, the
				// code under which the details handler reads video_list, so a stored playlist is
				// shown by that same handler; if parsing throws, callApi stays true and a request
				// is made.
				if (!TextUtils.isEmpty(jsonResponse)) {
					Map<String, Object> temp = new HashMap<>();
					AnalyticsEvent analyticsEvent = new AnalyticsEvent();
					analyticsEvent.setAction(3);
					analyticsEvent.parseResponse(jsonResponse, temp);
					onSuccess(200422, temp);
					callApi = false;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			if (callApi) {
				dataManager.getVideoPlaylistDetails(this, content.getId() + "", "", 3);
			}
			// Requested here and again in onResumeFragment and onFragmentShown, whether or not a
			// stored response was found.
			dataManager.fetchUserPlaylistBy(this, content.getId() + "", "vplaylist");
		}
		// The field is kept until onDestroy, so a refresh through initViews does not register a
		// second receiver.
		if (cacheStateReceiver == null) {
			cacheStateReceiver = new CacheStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
			filter.addAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
			filter.addAction("com.ixtania.myplay.activity.intent.action.playlist_cached");
			getActivity().registerReceiver(cacheStateReceiver, filter);
		}
	}

	CacheStateReceiver cacheStateReceiver;

	/**
	 * Only video_track_cached leads to work: it re-saves the playlist in the background, which
	 * then refreshes the save-offline button. The other two registered actions are only logged.
	 */
	class CacheStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.logMessage("========================= VideoPlaylist CacheStateReceiver ========" + intent.getAction());
			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_track_cached")) {
				cacheTracksInBackground();
			}
		}
	}

	/**
	 * With four or more videos, the header shows a collage of the first four video images; with
	 * three or fewer, it shows the playlist's own image, found through rootView rather than
	 * headerView.
	 */
	private void loadHeaderImages() {
		ArrayList<MediaItem> mediaItems = collectMediaItems(-1);
		if (mediaItems.size() >= 4) {

			ImageView iv1 = (ImageView) headerView.findViewById(R.id.iv1);
			ImageView iv2 = (ImageView) headerView.findViewById(R.id.iv2);
			ImageView iv3 = (ImageView) headerView.findViewById(R.id.iv3);
			ImageView iv4 = (ImageView) headerView.findViewById(R.id.iv4);

			loadImage(mediaItems.get(0).getImageUrl(), iv1);
			loadImage(mediaItems.get(1).getImageUrl(), iv2);
			loadImage(mediaItems.get(2).getImageUrl(), iv3);
			loadImage(mediaItems.get(3).getImageUrl(), iv4);
		}
		else {
			ImageView image = (ImageView) rootView.findViewById(com.ixtania.myplay.activimd.R.id.image);
			loadImage(content.getImageUrl(), image);
		}
	}

	/**
	 * Inserts the header tag at 0. When both AppLogger checks allow ads, it also adds a banner
	 * placeholder at index 3 and a large placeholder at the end, each only while items has more
	 * than two entries. Example: [A, B, C] becomes [header, A, B, banner, C, large]; one video
	 * gives [header, A] with no ads; two videos give [header, A, B, banner, large]. This must run
	 * before adapter.addItems, which copies the list.
	 */
	private void addAdPlaceholders() {
		items.add(0, headerTag);
		if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
			HomeListingData bannerAd = new HomeListingData();
			bannerAd.setAdVisible(true);
			bannerAd.setContainerName("ad_unit_banner");
			bannerAd.setType("banner_ad");
			if (items.size() > 2) {
				items.add(3, bannerAd);
			}
			HomeListingData leaderBoardAd = new HomeListingData();
			leaderBoardAd.setAdVisible(true);
			leaderBoardAd.setContainerName("ad_unit_large");
			leaderBoardAd.setType("banner_ad");
			if (items.size() > 2) {
				items.add(items.size(), leaderBoardAd);
			}

		}
	}

	/**
	 * Shows NOT_CACHED first, then replaces it with the stored playlist state. The row's tag
	 * decides what a tap does: true means everything is saved and a message is shown, false starts
	 * a save, and null (CACHING or QUEUED) makes taps do nothing. A CACHED state with fewer saved
	 * videos than the list holds is shown as PARTIAL; for example, 3 saved out of 5 gives PARTIAL
	 * with tag false.
	 */
	private void updateOfflineButton() {
		try {
			LinearLayout rlSaveOffline = (LinearLayout) headerView.findViewById(R.id.rl_media_details_save_offline);
			rlSaveOffline.setTag(false);
			CustomCacheStateProgressBar cacheProgressBar = (CustomCacheStateProgressBar) rlSaveOffline.findViewById(R.id.media_details_progress_cache_state);
			cacheProgressBar.setNotCachedStateVisibility(true);
			CacheState cacheState = CacheState.NOT_CACHED;
			cacheProgressBar.setWhiteIconOnly(true);
			cacheProgressBar.setCacheCountVisibility(true);
			cacheProgressBar.setCacheState(cacheState);
			cacheState = AudioCacheManager.getVideoPlaylistCacheState(activity, content.getId() + "");
			if (cacheState == CacheState.CACHED) {
				int current = AudioCacheManager.getVideoPlaylistCachedCount(activity, content.getId() + "");
				ArrayList<MediaItem> mediaItems = collectMediaItems(-1);
				if (current < mediaItems.size()) {
					cacheState = CacheState.PARTIAL;
					rlSaveOffline.setTag(false);
				}
				else {
					rlSaveOffline.setTag(true);
				}
			}
			else if (cacheState == CacheState.CACHING || cacheState == CacheState.QUEUED) {
				rlSaveOffline.setTag(null);
			}

			cacheProgressBar.setCacheCountVisibility(true);
			cacheProgressBar.setCacheState(cacheState);

			rlSaveOffline.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The global permission is checked before the tag, so a disallowed save shows
					// its notice even when the playlist is already saved.
					if (com.ixtania.myplay.activity.util.AppUtils2.isSaveOfflineAllowed() == false) {
						com.ixtania.myplay.activity.util.AppUtils2.showSaveOfflineNotAllowed(getActivity());
						return;
					}
					try {
						if (v.getTag() != null) {
							if ((Boolean) v.getTag()) {
								// show message
								CustomAlertDialog d = new CustomAlertDialog(getActivity());
								d.setMessage(R.string.already_offline_message_playlist);
								d.setNegativeButton(R.string.ok, null);
								d.show();
							}
							else {
								// Without a stored response nothing is saved, so the button has no
								// effect until a details result has set response.
								if (!TextUtils.isEmpty(response)) {
									try {
										ArrayList<MediaItem> mediaItems = collectMediaItems(-1);
										AudioCacheUtils.saveVideosOffline(activity, mediaItems, response);
									}
									catch (Exception e) {
										AppLogger.logException(e);
									}
								}
							}
						}

					}
					catch (Exception e) {
						AppLogger.logException(e);
					}
				}
			});

		}
		catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Any favoriteState other than 0 shows the blue icon. favoritePending is cleared even when
	 * headerView is null, and this is what first lets toggleFavorite act.
	 */
	private void updateFavoriteIcon()
	{
		if(headerView!=null) {
			ImageView ivFav = (ImageView) headerView.findViewById(R.id.iv_media_fav);
			if (favoriteState == 0) {
				ivFav.setImageResource(R.drawable.icon_main_player_favorites_white);
			} else {
				ivFav.setImageResource(R.drawable.icon_main_player_favorites_blue);
			}
		}
		favoritePending = false;
	}

	/** Refreshes the toolbar. */
	public void refreshUi(boolean isOnResume, boolean isAfterDownload) {
		// Both flags are ignored; only the toolbar is refreshed.
		updateToolbar();
	}

	/**
	 * Needs rootView and a MainActivity host. It shows the playlist title and hides the subtitle
	 * line while the subtitle is empty, for example before the details supply "N Videos". The back
	 * arrow goes through onBackPressed, so an open full player is closed first.
	 */
	private void updateToolbar() {
		if (rootView == null)
			return;
		((MainActivity)getActivity()).prepareToolbar();
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment);
		toolbar.setTitle("");
		TextView textViewHeader = (LanguageTextView) toolbar.findViewById(R.id.header);
		TextView textViewHeaderSub = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
		textViewHeader.setText(title);
		if(TextUtils.isEmpty(subtitle))
			textViewHeaderSub.setVisibility(View.GONE);
		else
		{
			textViewHeaderSub.setText(subtitle);
			textViewHeaderSub.setVisibility(View.VISIBLE);
		}
		toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		toolbar.setNavigationIcon(R.drawable.back_material_btn);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		AppUtils2.styleToolbar(getActivity(), toolbar);
		((MainActivity)getActivity()).setFragmentToolbar(toolbar);
	}
	
	/**
	 * Setter for the UI interface.
	 * 
	 * @param listener
	 *            The implementation of the interface.
	 */
	public void setUiListener(HomeListingListener listener) {
		this.uiListener = listener;
	}
	
	public void onReadyForDisplay() {
	}
	// ------------------------------------------------------------------
	// Activity Related
	// ------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assumes the host is a MainActivity; the bottom tabs and search button are hidden only
		// when the host is also a HomeActivity.
		super.onCreate(savedInstanceState);
		((MainActivity) getActivity()).resetToolbar();
		((MainActivity) getActivity()).setToolbarVisible(false);
        ((MainActivity) getActivity()).setDrawerEnabled(false);
        if(getActivity() != null && getActivity() instanceof HomeActivity)
        {
        	((HomeActivity)getActivity()).hideBottomTabs();
        	((HomeActivity)getActivity()).hideSearchButton();
        }
        // Used only to broadcast favourite changes from onSuccess.
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        AnalyticsTracker.trackScreen(getActivity(), VideoPlaylistFragment.class.getName());
	}
        
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// activity, adManager and dataManager must be set before initViews, which uses them
		// directly or through the adapter.
		rootView = inflater.inflate(R.layout.fragment_video_playlist_details, container, false);
		activity = getActivity();
		adManager = AdManager.getInstance(activity);
		dataManager = DataManager.getInstance(activity);
		initViews(inflater);
		
		// screen tracking
		com.ixtania.myplay.activity.util.AnalyticsTracker2.trackScreen("video_playlist_details");
		
		// Runs after initViews so that the title from the arguments is shown; updateToolbar
		// returns early if there is no rootView.
		updateToolbar();

		return rootView;
	}

	@Override
	public void onDestroy() {
		
		try {
			// The receiver was registered on the activity, so it is unregistered there; an
			// exception, such as one for a receiver that is no longer registered, is only printed.
			if(cacheStateReceiver != null)
				getActivity().unregisterReceiver(cacheStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		cacheStateReceiver = null;
		
		dataManager = null;
		
		title = null;
		
		rootView = null;
		
		activity = null;
		
		// release clears the adapter's rows and drops its activity and loader, leaving the adapter
		// unusable; this is why onSuccess checks for a null adapter.
		if (adapter != null) adapter.release();
		adapter = null;

		progressBar = null;

		recyclerView = null;

		uiListener = null;

		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {

	    AnalyticsTracker2.endScreen();
	    
		super.onDestroyView();
	}
	
	@Override
	public void onFailure(int requestCode, ApiRequest.ErrorCode errorType, String message) {
		// Failures for 200201 and 200202 undo the change toggleFavorite made in advance, and
		// updateFavoriteIcon re-enables the icon.
		switch (requestCode) {
			case 200405:
				progressBar.setVisibility(View.GONE);
				break;
			case 200201:
				favoriteState = 0;
				updateFavoriteIcon();
				break;
			case 200202:
				favoriteState = 1;
				updateFavoriteIcon();
				break;
		}
		// Any failure, whatever its code, cancels a pending notification autoplay.
		fromNotification = false;
	}
	
	@Override
	public void onPause() {
        super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			if (title != null && activity != null) {
				updateToolbar();
				((MainActivity) getActivity()).setToolbarVisible(false);
			}

			onReadyForDisplay();
		}
		catch (Exception e) {
			AppLogger.logException(e);
		}
		AnalyticsTracker.startSession();

	}
	
	@Override
	public void onStart(int requestCode) {
		// Only 200422 shows the spinner; onSuccess hides it again for that code.
		switch (requestCode) {
			case 200422:
				try {
					progressBar.setVisibility(View.VISIBLE);
				}
				catch (Exception e) {
					AppLogger.logException(e);
				}
				break;
		}
	}

	@Override
	public void onSuccess(int requestCode, Map<String, Object> responseObjects) {
		switch (requestCode) {
			case 200422:
				try {
					// A result that arrives after onDestroy finds the adapter null and is dropped.
					if (adapter == null) return;
					progressBar.setVisibility(View.GONE);
					if ((boolean) responseObjects.get("success")) {
						// The response's own list becomes items, so the later header and ad
						// insertions change that list.
						items = (ArrayList<Object>) responseObjects.get("video_list");

						// Details from the response are merged in only when the arguments gave no
						// title.
						if (TextUtils.isEmpty(title)) {
							HomeListingContent newContent = (HomeListingContent) responseObjects.get("contentDetails");
							content.mergeDetails(content, newContent);
							title = content.getTitle();
						}
						// Counted before the header and ad placeholders are added, so a list of 5
						// reads "5 Videos" rather than 8.
						subtitle = items.size()+" Videos";
						refreshUi(false, false);
						
						
						
						int action = (int) responseObjects.get("action");
						response = (String) responseObjects.get("response");
						
						// Only action 3 fills the list; any other action updates the title and
						// subtitle but adds no rows.
						switch (action)
						{
							case 3:
								if(items !=null && items.size() > 0)
								{
									// The order matters: the placeholders go in first, addItems
									// copies the finished list, and then loadHeaderImages and
									// cacheTracksInBackground read the same items.
									addAdPlaceholders();
									adapter.addItems(items);
									loadHeaderImages();
									headerView.findViewById(R.id.image_play).setVisibility(View.VISIBLE);
									cacheTracksInBackground();
									
									if(fromNotification)
									{
										fromNotification = false;
										// The 500 ms delay lets the list render before playback
										// starts; playback uses the stamped MediaItems from index
										// 0.
										handler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												ArrayList<MediaItem> sourceListWithSource = getMediaItemsWithSource();
												if(HomeActivity.instance != null) HomeActivity.instance.playPlaylist(sourceListWithSource, 0);
											}
										}, 500);
											
									}
								}
								break;
							
							default:
								break;
						}
						
						fromNotification = false;
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 200423:
				try {
					if ((boolean) responseObjects.get("success")) {
						// favoriteState takes the value from user_fav, and updateFavoriteIcon
						// clears favoritePending, so taps on the icon start working.
						favoriteState = (int) responseObjects.get("user_fav");
						updateFavoriteIcon();
					}

				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 200201:
				BaseIxtaniaResponse response = (BaseIxtaniaResponse) responseObjects.get("result_key_add_to_favorite");
				// Code 1 counts as success: a toast, a media event and a local broadcast with the
				// favourite flag set to true. Any other code shows an error toast naming the
				// playlist.
				if (response.getCode() == 1) {
					AppUtils2.makeToast(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
					MediaItem item = AppUtils2.toMediaItem(content);
					AppboyEvents.logMediaEvent(getActivity(), AppboyEvents.favourited, item.getMediaType(), item, null, null);
					
					if (item != null){
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle extras = new Bundle();
						extras.putSerializable("extra_media_item", item);
						extras.putBoolean("extra_media_item_favorite_is_favorite", true);
						intent.putExtras(extras);
						localBroadcastManager.sendBroadcast(intent);
					}					
				} else {
					AppUtils2.makeToast(getActivity(), getResources().getString(R.string.favorite_error_saving, content.getTitle()), Toast.LENGTH_LONG).show();
				}
				favoritePending = false;
				break;
			case 200202:
				try {
					BaseIxtaniaResponse resp = (BaseIxtaniaResponse) responseObjects.get("result_key_remove_from_favorite");
					// Same as 200201, but the broadcast carries a favourite flag of false;
					// exceptions here are logged rather than thrown.
					if (resp.getCode() == 1) {
						AppUtils2.makeToast(getActivity(), resp.getMessage(), Toast.LENGTH_LONG).show();
						MediaItem item = AppUtils2.toMediaItem(content);
						if (item != null){
							Intent intent = new Intent("action_media_item__favorite_state_changed");
							Bundle extras = new Bundle();
							extras.putSerializable("extra_media_item", item);
							extras.putBoolean("extra_media_item_favorite_is_favorite", false);
							intent.putExtras(extras);
							localBroadcastManager.sendBroadcast(intent);
						}
						AppboyEvents.logUnfavourite(getActivity(), AppboyEvents.favourited, item.getMediaType(), item, null);
					} else {
						AppUtils2.makeToast(getActivity(), getResources().getString(R.string.favorite_error_removing, content.getTitle()), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					AppLogger.logError(VideoPlaylistFragment.class.getName()+":601", e.toString());
				}
				favoritePending = false;
				break;

			default:
				break;
		}
		
	}

	/**
	 * Adapter showing the playlist header, the videos and the ad banners.
	 */
	public class VideoPlaylistAdapter extends RecyclerView.Adapter {
		
		private Activity activity;

		private ImageLoader imageLoader;

		private String imageCacheKey;
		
		private ArrayList<Object> items = new ArrayList<Object>();

		/**
		 * The outer fragment, kept so that CacheStateLoader and SaveOfflineClickListener can reach
		 * its handler and content.
		 */
		VideoPlaylistFragment fragment;

		public VideoPlaylistAdapter(Activity activity, List<Object> objects) {
			fragment = VideoPlaylistFragment.this;
			this.activity = activity;
			// Copies objects, so later changes to the caller's list are not seen unless they come
			// through addItems.
			items = new ArrayList<Object>(objects);
			imageLoader = ImageLoader.getInstance(activity);
			imageCacheKey = ImageLoader.REQUEST_TAG;
		}
		
		private Object getItem(int position)
		{
			if(items != null){
				return items.get(position);
			}else{
				return null;
			}
		}

		/**
		 * Binds a MediaItem row: its text, poster, play and options taps and divider, and finally
		 * a background CacheStateLoader that fills in the cache indicator. The cast relies on
		 * getItemViewType sending only non-header, non-ad rows here.
		 */
		private void bindItem(ItemViewHolder holder, int position)
		{
			final MediaItem item = (MediaItem) getItem(position);
			item.screensource = sourceSection;
			if(item != null){
				holder.titleView.setText(item.getTitle());
				String subtitle = item.getSubtitle();
				if (!TextUtils.isEmpty(subtitle))
				{
					holder.subtitleView.setText(subtitle);
				}
				try
				{
					String posterUrl = item.getImageUrl();
					// Cleared first so a recycled row does not show the previous poster while the
					// new one loads; without a URL or an activity, the default tile image is
					// loaded instead.
					holder.posterView.setImageBitmap(null);
					if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                        imageLoader.loadImage(new com.ixtania.myplay.activity.util.ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        }, posterUrl, holder.posterView, R.drawable.background_home_tile_video_default, imageCacheKey);
                    } else {
                        imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_home_tile_video_default, null);
                    }
				} catch(Error e) {
					AppLogger.logError(String.valueOf(VideoPlaylistAdapter.class)+":701", e.toString());
				}
				
				holder.selectorView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// collectMediaItems sets selectedIndex to this item's place among the
						// videos only, so playback starts at the tapped video even with the header
						// and ads above it.
						ArrayList<MediaItem> sourceListWithSource = collectMediaItems(item.getId());
						if(HomeActivity.instance != null) HomeActivity.instance.playPlaylist(sourceListWithSource, selectedIndex);
					}
				});
				
				holder.optionsView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View view) {
						MediaOptionsPopup2 mediaOptionsPopup = new MediaOptionsPopup2(activity, 1, item, position, (HomeActivity) activity, (HomeActivity) activity, ScreenSource.video_bucket.toString(), false);
						mediaOptionsPopup.showAsDialog(view);
						// Disabled until the popup is dismissed, so repeated taps cannot open
						// several popups.
						view.setEnabled(false);
						mediaOptionsPopup.setDismissCallback(new MediaOptionsPopup2.DismissCallback() {
							
							@Override
							public void onDismiss() {
								view.setEnabled(true);
							}
						});
					}
				});
				
				// Set Divider
				boolean isHasNextItemAd = false;
				try {
					// Hides the divider above an ad row. For the last row, position + 1 is past
					// the end of the list, so items.get throws; the catch leaves the flag false
					// and the divider is shown.
					if (getItemViewType(position + 1) == VideoPlaylistAdapter.TYPE_AD) isHasNextItemAd = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (isHasNextItemAd) {
					holder.dividerView.setVisibility(View.INVISIBLE);
				}
				else {
					holder.dividerView.setVisibility(View.VISIBLE);
				}
				
				// The cache state is read away from the main thread; CacheStateLoader posts the
				// result back through the fragment's handler.
				BackgroundExecutor.execute(new CacheStateLoader(this, item, holder));
			}

		}

		@Override
		public int getItemCount() {
			return items.size();
		}
		
		
		private static final int TYPE_HEADER = 1;
		private static final int TYPE_ITEM = 2;
		private static final int TYPE_AD = 3;

		/**
		 * Position 0 is the header whatever it holds; HomeListingData rows are ads, and everything
		 * else, MediaItems included, is treated as a video item.
		 */
		@Override
		public int getItemViewType(int position) {
			// position 0 is allowed for header view
			if (position == 0)
				return TYPE_HEADER;
			else if (items.get(position) instanceof HomeListingData)
				return TYPE_AD;
			else
				return TYPE_ITEM;
		}
		
		/**
		 * Reset the adapter and it's depending objects, to release memory. Note: the adapter cannot be used after calling this
		 * method.
		 */
		public void release() {
			this.activity = null;

			if (items != null) {
				items.clear();
				notifyDataSetChanged();
			}
			this.imageLoader = null;
			this.imageCacheKey = null;
			
		}

		/**
		 * The listener is not used by this adapter.
		 * 
		 * @param uiListener
		 *            The listener.
		 */
		public void setListener(HomeListingListener uiListener) {
		}

		/**
		 * Appends a copy of objects to the existing rows and redraws the whole list.
		 */
		public void addItems(List<Object> objects) {
			this.items.addAll(new ArrayList<>(objects));

			notifyDataSetChanged();

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = getItemViewType(position);
			switch (viewType) {
				case TYPE_ITEM:
					bindItem((ItemViewHolder) holder, position);
					break;
				case TYPE_AD:
					// Each container name keeps one ad view in adViewCache: the first bind creates
					// and loads it, and later binds move it into this row's container.
					// "ad_unit_banner" maps to Video_Playlist_page_Banner, and any other name maps
					// to Video_Playlist_page_Banner1.
					HomeListingData mHomeListingData = (HomeListingData) items.get(position);

					if (mHomeListingData.isAdVisible()) {
						AdViewHolder adViewHolder = (AdViewHolder) holder;
						adViewHolder.adContainer.setVisibility(View.VISIBLE);

						String unitType = mHomeListingData.getContainerName();

						RelativeLayout adView = null;
						if (adViewCache.containsKey(unitType)) {
							adView = adViewCache.get(unitType);
						}
						AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (adView == null) + " :: " + unitType);
						if (adView == null) {

							adView = new RelativeLayout(activity);

							AdUnit adUnitType;
							if (unitType.equals("ad_unit_banner"))
								adUnitType = AdUnit.Video_Playlist_page_Banner;
							else
								adUnitType = AdUnit.Video_Playlist_page_Banner1;
							AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + unitType + " :: " + adUnitType.get_ad_unit_id());

							adManager.loadBannerWithListener(activity, adView, adUnitType, new AdManager.AdLoadListener() {

								@Override
								public void onloadfail(AdUnit get_ad_unit, RelativeLayout parent) {
									AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");

								}

								@Override
								public void onloadcomplete(AdUnit get_ad_unit, RelativeLayout Adparent) {
									AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");

								}
							});
							adViewCache.put(unitType, adView);
						}
						// A view can have only one parent, so the cached ad is detached from its
						// previous row before it is added here.
						if (adView.getParent() != null) {
							((RelativeLayout) adView.getParent()).removeView(adView);
						}
						adViewHolder.adContainer.removeAllViews();
						adViewHolder.adContainer.addView(adView);
					}
					break;
				default:
					break;
			}
		}

		@Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
				case TYPE_HEADER:
					// The header holder wraps the headerView built in initViews instead of
					// inflating a new one.
					return new HeaderViewHolder(headerView);
				case TYPE_ITEM:
					return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video_playlist_details, parent, false));
				case TYPE_AD:
					// The view is inflated without a parent, so its width and height are set
					// explicitly to fill the row.
					View adItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_banner_ad, null);
					AdViewHolder adViewHolder = new AdViewHolder(adItemView);
					adItemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
					return adViewHolder;
				default:
					ItemViewHolder vh = new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video_playlist_details, parent, false));
					return vh;
			}
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {
		    public HeaderViewHolder(View view) {
                super(view);
            }
        }
		
		/** Holds the UI view for 'Ad Banner Item' */
		public class AdViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout adContainer;

			public AdViewHolder(View view) {
				super(view);
				adContainer = (RelativeLayout) view.findViewById(R.id.rl_promo_ad);
			}

		}
		
		/** Holds the views of a video item. */
		class ItemViewHolder extends RecyclerView.ViewHolder {
			/** The title text view: Main title. */
			LanguageTextView titleView;

			LanguageTextView subtitleView;
			
			ImageView posterView;
			
			GlymphTextView optionsView;
			
			ImageView selectorView;
			
			View dividerView;

			public CustomCacheStateProgressBar cacheProgressBar;

			public ItemViewHolder(View view) {
				super(view);
				titleView = (LanguageTextView) view.findViewById(R.id.text_title);
				posterView = (ImageView) view.findViewById(R.id.iv_poster);
				optionsView = (GlymphTextView) view.findViewById(R.id.iv_options);
				selectorView = (ImageView) view.findViewById(R.id.iv_selector);
				RelativeLayout rlParent = (RelativeLayout) view.findViewById(R.id.rlParent);
				subtitleView = (LanguageTextView) view.findViewById(R.id.text_sub_title);
				dividerView = view.findViewById(R.id.viewDivider);

				cacheProgressBar = (CustomCacheStateProgressBar) view.findViewById(R.id.player_queue_progress_cache_state);
			}

		}

	}

	/**
	 * If the full player is open, closing it takes priority, and the press is consumed even while
	 * the player is animating. Otherwise, when the player bar exists and is not animating, it pops
	 * the back stack, or removes this fragment if the stack is empty. Returns false when the
	 * player bar is null, when the player bar is animating with the full player closed, or on an
	 * exception.
	 */
	@Override
	public boolean onBackPressed() {
		try {
			if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
					if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
					((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
					}
					return true;
			} else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()) {
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                } else {
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.remove(VideoPlaylistFragment.this).commit();
					return true;
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return false;
	}

	@Override
	protected void onResumeFragment() {
		super.onResumeFragment();
		// Asks for the user playlist data again each time the fragment resumes; assumes initViews
		// has set content.
		dataManager.fetchUserPlaylistBy(this, content.getId() + "", "vplaylist");
	}

	@Override
	protected void onFragmentShown() {
		super.onFragmentShown();
		dataManager.fetchUserPlaylistBy(this, content.getId() + "", "vplaylist");
	}

	@Override
	protected void onRefreshFragment() {
		super.onRefreshFragment();
		// Rebuilds the header, the adapter and the requests from the arguments; initViews does not
		// use the inflater, so null is passed, and the receiver is kept because its field is still
		// set.
		initViews(null);
	}
}
