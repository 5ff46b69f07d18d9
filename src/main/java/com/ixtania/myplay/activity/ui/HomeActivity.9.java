package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.core.BackgroundExecutor;
import com.ixtania.myplay.activity.core.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadSwipeFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeDirectionListener;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import com.ixtania.sdk.brandhub.ui.fragments.BrandFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends MainActivity implements ResponseListener,
		MediaItemOptionListener,
		MediaActionsFragment.MediaActionListener,
		BaseFragment.FragmentCallback, MediaDetailsOptionListener,
		HomeListingListener, ListingTabs.TabChangeListener, OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {
	private boolean fromNotification = false;
	private ConnectivityReceiver2 connectivityReceiver;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Current orientation handling state.
	 */
	private OrientationState orientationState;
	OrientationEventListener orientationListener;

	/**
	 * enum for orientation state that being currently handled based on devices
	 * default orientation.
	 * <ul>
	 * <li>
	 * {@link OrientationState#WATCH_FOR_LANDSCAPE_CHANGES}</li>
	 * <li>
	 * {@link OrientationState#SWITCH_FROM_LANDSCAPE_TO_STANDARD}</li>
	 * <li>
	 * {@link OrientationState#WATCH_FOR_POTRAIT_CHANGES}</li>
	 * <li>
	 * {@link OrientationState#SWITCH_FROM_POTRAIT_TO_STANDARD}</li>
	 * </ul>
	 */
	private enum OrientationState {
		WATCH_FOR_LANDSCAPE_CHANGES,
		SWITCH_FROM_LANDSCAPE_TO_STANDARD,
		WATCH_FOR_POTRAIT_CHANGES,
		SWITCH_FROM_POTRAIT_TO_STANDARD;
	}

	/**
	 * Runs the cache state task in the background when its broadcast arrives.
	 */
	private class CacheStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			HomeActivity activity = HomeActivity.this;
			BackgroundExecutor.execute(activity.new CacheStateTask(activity));
		}
	}

	private AdManager dataManager;
	@SuppressLint("InlinedApi")
	private static final int standardOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
	private AppPreferences appSettings;
	private boolean LOADING_INITIALLY = true;

	/**
	 * Vertical offset added to touch positions of the radial menu.
	 */
	private int currentTab;

	/**
	 * Horizontal offset added to touch positions of the radial menu.
	 */
	private int backStackCount2;

	public float scrollOffset;

	public int currentVideoPosition;
	private RadialButtonLayout radialMenu;
	private SwipeDirectionListener.SwipeDirection activeMenuButton;
	ViewPager viewPager;
	private VideoActivityView videoActivityView;
	public BaseFragment currentFragment2;
	private List<ContinueListeningItem> continueListeningItems = new ArrayList<>();
	public int backStackCount;
	float initialTranslation;
	float miniPlayerCenterY;
	private boolean isMiniPlayerShown;
	Runnable pendingRunnable;

	public void setContinueListeningItems(List<ContinueListeningItem> items) {
		continueListeningItems = items;
	}

	public void lockPortraitOrientation() {
		// The lock applies only when portrait is not already requested, and only then is the
		// orientation listener disabled.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (orientationListener != null) orientationListener.disable();
		}
	}

	public void unlockOrientationForVideo() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			VideoActivityView activityView = getVideoView();
			// Orientation is released only while the video panel is open.
			if (activityView != null && activityView.isDraggablePanelOpen()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	public void onBackStackChanged(boolean reset) {
		try {
			int backStackChanged = getSupportFragmentManager()
					.h();
			AppLogger.logInfo("HomeActivity", "back stack changed " + backStackChanged);
			AppLogger.logInfo("HomeActivity", "back stack fragmentCount " + backStackCount);
			// backStackChanged holds the new count and backStackCount the previous one. When a
			// non-empty stack becomes empty, navigation is rebuilt and the method returns before
			// backStackCount is updated or the tab-change broadcast is sent.
			if (backStackChanged == 0 && backStackCount > 0) {
				setUpNavigationFragment();
				AppLogger.logInfo("HomeActivity", "back stack setUpNavigationFragment");
				return;
			} else if (backStackChanged == 1 && backStackCount > 0) {
				resetHomeScreen();
				setHomeScreenVisible(true);
			}
			// Runs when entries were popped or a reset is requested. The name of the top entry is
			// used as the fragment tag, so every addToBackStack name must equal the tag added with
			// it.
			if (backStackCount > backStackChanged || reset) {
				String fragmentName = getSupportFragmentManager()
						.g(
								getSupportFragmentManager().h() - 1)
						.getName();
				AppLogger.logInfo("HomeActivity", "back stack name " + fragmentName);
				Fragment fragmentByTag = getSupportFragmentManager().f(fragmentName);
				showFragment(fragmentByTag);
				restoreTabSelection();
				if (fragmentByTag instanceof BrandFragment) {
					// Brand fragments that require full screen hide the bottom bar, and the sticky
					// banner is always hidden under a brand fragment.
					setBottomBarVisible(!((BrandFragment) fragmentByTag).isFullScreenRequired());
					setStickyBannerVisible(false);
					Bundle args = fragmentByTag.getArguments();
					// The brand banner loads only for a non-empty "ad_id" argument.
					if (args != null && args.containsKey("ad_id")) {
						String adId = args.getString("ad_id");
						if (!TextUtils.isEmpty(adId)) {
							loadBrandHubBanner(adId);
						}
					}
					// Brand fragments are popped again when ads may not be shown at all or not to
					// this user.
					if (!AppLogger.canShowAds(this) || !AppLogger.shouldShowAdsForNewUsers(this)) {
						popBrandFragments();
					}
				}
				else {
					setBottomBarVisible(true);
					setStickyBannerVisible(true);
					setBrandHubBannerVisible(false);
					refreshVideoViewMargin();
				}
			}
			
			// Kept as the previous count for the next call.
			backStackCount = backStackChanged;
			
			// Sent after every handled change except an emptied stack.
			sendBroadcast(new Intent("com.ixtania.myplay.activity.HOME_TAB_CHANGE"));
			
		} catch (Exception e) {
			AppLogger.logException(e);
		} catch (Error e) {
			AppLogger.logError(e);
		}

	}

	@Override
	public void refreshLayout() {
        super.refreshLayout();
	}

	public Menu getMenu() {
		return menu;
	}

	public void showMoreBucket(final HomeListingData data, final boolean fromRecommended, final boolean fromPodcast) {

		// When offline, the retry callback repeats this call with the same arguments. If showing
		// the error throws, the method carries on as if online.
		if (!AppUtils2.isOnline()) {
			try {
				MainActivity.ErrorCallback callback = new MainActivity.ErrorCallback() {
					@Override
					public void performAction() {
						showMoreBucket(data, fromRecommended, fromPodcast);
					}
				};
                showOfflineError(callback);
                return;
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		// Recommended buckets first switch the pager to page 1 with a smooth scroll.
		if (fromRecommended) {
			ViewPager pager = viewPager;
			if (pager != null) {
				pager.setCurrentItem(1, true);
			}
		}
		// data must be non-null, because its title is read here.
		AnalyticsTracker.trackEvent(AnalyticsCategory.MusicPage.toString(), AnalyticsAction.MoreButtonTapped.toString(), data.getTitle(), 0L);

		final MoreBucketFragment moreBucketFragment = new MoreBucketFragment();
		moreBucketFragment.setListener(this);
		Bundle bucketBundle = new Bundle();
		bucketBundle.putSerializable(
				"EXTRA_HOME_LISTING_DATA",
				data);
		bucketBundle.putBoolean(
				"EXTRA_IS_FROM_RECOMMENDED",
				fromRecommended);
		bucketBundle.putBoolean(
				"EXTRA_IS_FROM_PODCAST",
				fromPodcast);
		moreBucketFragment.setArguments(bucketBundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.b();
		fragmentTransaction.setCustomAnimations(
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit,
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit
					);
		fragmentTransaction.c(
				R.id.home_browse_by_fragmant_container,
				moreBucketFragment, "MoreBucketFragment");
		// The back stack name matches the tag so onBackStackChanged can find this fragment again.
		fragmentTransaction.addToBackStack("MoreBucketFragment");
		fragmentTransaction.j();

		findViewById(R.id.progressbar).setVisibility(
				View.GONE);
		findViewById(
				R.id.home_browse_by_fragmant_container)
				.setVisibility(View.VISIBLE);
		refreshHomeFragments();
	}

	public BaseFragment getCurrentFragment() {
		return currentFragment2;
	}

	public void requestRefresh() {
		doRefresh();
	}

	public void showOfflineFragment() {

		HomeActivity.refreshHomeActivity(this);
		findViewById(
				R.id.home_browse_by_fragmant_container)
				.setVisibility(View.VISIBLE);
		refreshHomeFragments();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.b();

		final DownloadSwipeFragment downloadSwipeFragment = new DownloadSwipeFragment();
		// The activity's own intent extras become the fragment arguments, so they may be null.
		Bundle bundle = getIntent().getExtras();
		downloadSwipeFragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit,
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit);
		fragmentTransaction.c(
				R.id.home_browse_by_fragmant_container,
				downloadSwipeFragment, "Offline");
		fragmentTransaction.addToBackStack("Offline");
		// The fragment is marked active before the commit.
		setActiveFragment(downloadSwipeFragment);
		fragmentTransaction.j();
		onFragmentOpened();
	}

	public VideoActivityView getVideoView() {
		return videoActivityView;
	}

	public void showPlaylistFragment(int playlistType) {
		HomeActivity.refreshHomeActivity(this);
		findViewById(
				R.id.home_browse_by_fragmant_container)
				.setVisibility(View.VISIBLE);
		refreshHomeFragments();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.b();

		PlaylistFragment playlistFragment = new PlaylistFragment();
		Bundle bundle = new Bundle();
		bundle.putString("flurry_source_section", ScreenSource2.myplaylist.toString());
		bundle.putInt(PlaylistFragment.EXTRA_PLAYLIST_TYPE, playlistType);
		playlistFragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit,
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit);
		fragmentTransaction.c(
				R.id.home_browse_by_fragmant_container,
				playlistFragment, "PlayListActivity");
		fragmentTransaction.addToBackStack("PlayListActivity");
		setActiveFragment(playlistFragment);
		fragmentTransaction.j();
	}

	public void openMediaItem(MediaItem mediaItem, boolean artistPageAutoPlay, ArrayList<MediaItem>
			mediaItems, int itemPosition, String section, HomeListingContent fragmentListingContent) {
		if (!AppUtils2.isOnline() && appSettings.shouldShowOfflineError()) {
			try {
				MainActivity.ErrorCallback callback = new MainActivity.ErrorCallback() {
					@Override
					public void performAction() {
						openMediaItem(mediaItem, artistPageAutoPlay, mediaItems, itemPosition, section, fragmentListingContent);
					}
				};
                showOfflineError(callback);
                return;
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		// Videos go straight to the player service, and no detail screen is pushed.
		if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
			Intent serviceIntent = new Intent();
			serviceIntent.putExtra(
					"extra_media_item_video",
					mediaItem);
			if (fromNotification) {
				serviceIntent.putExtra(
						"flurry_source_section",
						ScreenSource2.notification
								.toString());
				// fromNotification applies to one item only. It is cleared after use, so later
				// items report their own source section.
				fromNotification = false;
			} else
				serviceIntent.putExtra(
						"flurry_source_section",
						mediaItem.getSourceSection());
			serviceIntent.putExtra(
					"ixtania_source_section",
					ScreenSource2.video.toString());
			PlayerService.startPlayerService(this,
					serviceIntent);
		} else {
			// Auto-played tracks skip the detail screen and only play. Other types still open
			// details and are then played as well.
			if (artistPageAutoPlay && mediaItem.getMediaType() == MediaType.TRACK) {
				AppLogger.logInfo("Track Click", "Just Play Song");
			} else {
				Fragment contentFragment = new ContentFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"EXTRA_MEDIA_ITEM",
						mediaItem);
				bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItems);
				bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", itemPosition);
				bundle.putSerializable("EXTRA_MEDIA_ITEM_TYPE_ID", section);
                bundle.putSerializable("EXTRA_MEDIA_ITEM_HOME_LISTING_CONTENT", fragmentListingContent);


				if (fromNotification) {
					bundle.putString(
							"flurry_source_section",
							ScreenSource2.notification
									.toString());
					fromNotification = false;
				} else
					bundle.putString(
							"flurry_source_section",
							mediaItem.getSourceSection());

				contentFragment.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager()
						.b();
				transaction.setCustomAnimations(
								R.anim.screen_slide_bottom_enter,
								R.anim.screen_slide_bottom_exit,
								R.anim.screen_slide_bottom_enter,
								R.anim.screen_slide_bottom_exit
							);
				transaction.c(R.id.home_browse_by_fragmant_container,
						contentFragment, "MediaDetailsActivity");
				transaction.addToBackStack("MediaDetailsActivity");
				transaction.j();
				findViewById(R.id.progressbar)
						.setVisibility(View.GONE);
				onFragmentOpened();
				refreshHomeFragments();
			}
			if (artistPageAutoPlay) {
				playMediaItem(mediaItem);
				try {
					findViewById(R.id.progressbar).setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}
		}
	}

	public void initRadialMenu() {
		currentTab = 0;
	    radialMenu = (RadialButtonLayout) bottomLayout.findView(R.id.radialButtonLayout);
		View rlTouchView = bottomLayout.findView(R.id.rlTouchView);
		View ivBottom = bottomLayout.findView(R.id.ivBottom);


		if(ivBottom!=null)
		    ivBottom.setVisibility(View.VISIBLE);

		// ivBottom is made visible before its bounds are measured. Failures while measuring are
		// swallowed so the rest of the setup still runs.
		try {
			getViewScreenBounds(ivBottom);
			postTouchViewLayoutCapture();
		} catch (Exception e) {

		}

		// Without a radial menu no touch listener is attached, but the bounds above have already
		// been captured.
		if (radialMenu == null) return;

		int distance = radialMenu.getDistanceBetweenButtons1();
		int detectDistance = getResources().getDimensionPixelSize(R.dimen.mini_player_menu_detect1);
		// Diagonal swipes get a shorter upper limit, two thirds of the straight one: a
		// detectDistance of 90 px gives 60 px.
		int detectDistanceDiagonal = (int) (detectDistance / 1.5);

		rlTouchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppLogger.logInfo("SWIPE", "onTouch:::::: " + event.getAction() +" " + radialMenu.isExpanded() + " isTouch: " + isMiniPlayerShown);

				if (!radialMenu.isExpanded() && ivBottom != null && isTouchInsideView(ivBottom, event, rlTouchView)) {
					AppLogger.logInfo("SWIPE", "onTouch:::: ivBottom");
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							calculateTouchCoordinates();
							isMiniPlayerShown = true;
							// A press on ivBottom starts a long-press timer. Releasing cancels it
							// at ACTION_UP and opens the full player while the menu is still
							// collapsed, so a short tap opens the player and only a held press
							// runs pendingRunnable.
							mainHandler.postDelayed(pendingRunnable, ViewConfiguration.getLongPressTimeout());
								return true;
						case MotionEvent.ACTION_MOVE:
							return true;
						case MotionEvent.ACTION_UP:
							isMiniPlayerShown = false;
							AppLogger.logInfo("SWIPE", "onTouch:::::: 1 " + event.getAction() +" " + radialMenu.isExpanded() + " isTouch: " + isMiniPlayerShown);
							if(!radialMenu.isExpanded()) {
								if (playerBarFragment != null)
									playerBarFragment.openFullMusicPlayer(false);
							}
							mainHandler.removeCallbacks(pendingRunnable);
							return true;
						default:
							return false;
					}
				}

				// With the menu collapsed and the touch outside ivBottom, the event is not
				// consumed and reaches the views beneath.
				if (!radialMenu.isExpanded()) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						isMiniPlayerShown = false;
					}
					AppLogger.logInfo("SWIPE", "onTouch:::::: 2 " + event.getAction() + "  isTouch: " + isMiniPlayerShown);
					return false;
				}

				AppLogger.logInfo("SWIPE", "onTouch:::: rlMain");

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isMiniPlayerShown = true;
						AppLogger.logInfo("SWIPE", "onTouch:::::: " + event.getAction() +" " + "Open From Down");
						calculateTouchCoordinates();
						expandRadialMenu();
						return true;
					case MotionEvent.ACTION_MOVE:
						// Both start values at -1 mean no start point has been recorded, so the
						// move is ignored and left unconsumed.
						if (initialTranslation == -1 && miniPlayerCenterY == -1) return false;

						// The touch position is shifted by backStackCount2 and currentTab into the
						// same frame as the start point before the direction is measured.
						float endX = event.getX() + backStackCount2;
						float endY = event.getY() + currentTab;

						SwipeDirectionListener.SwipeDirection direction = SwipeDirectionListener.directionBetween(initialTranslation, miniPlayerCenterY, endX, endY);
						boolean isValidSwipe = false;
						if (direction == SwipeDirectionListener.SwipeDirection.up) {
							// Calculate the distance between the start and end
							float distanceY = miniPlayerCenterY - endY;

							// An upward swipe counts only inside an open window: farther than the
							// button spacing but short of detectDistance. With distance 40 and
							// detectDistance 90, a rise of 60 px selects a button; 30 or 100 px
							// does not.
							isValidSwipe = distanceY > distance && distanceY < detectDistance;
						} else {
							if (direction == SwipeDirectionListener.SwipeDirection.up_left) {
								isValidSwipe = initialTranslation - endX > distance && initialTranslation - endX < detectDistanceDiagonal;
							} else if (direction == SwipeDirectionListener.SwipeDirection.up_right) {
								isValidSwipe = endX - initialTranslation > distance && endX - initialTranslation < detectDistanceDiagonal;
							}
						}
						// Leaving the valid window clears the selection, so a release there passes
						// null to handleRadialAction.
						if (!isValidSwipe) {
							activeMenuButton = null;
							radialMenu.resetScales();
							AppLogger.logInfo("SWIPE", "onSwipe:::: R x1 : " + initialTranslation + " :: x2 :" + endX + " y1 : " + miniPlayerCenterY + " :: y2 :" + endY + " :: " + detectDistance);
							return false;
						} else {
							if (direction == SwipeDirectionListener.SwipeDirection.up) {
								// The button is scaled only when the direction first changes, so
								// repeated moves in the same direction don't scale it again.
								if (activeMenuButton == null || activeMenuButton != direction) {

									AppLogger.logInfo("SWIPE", "onSwipe: Selected : up");
									activeMenuButton = direction;
									radialMenu.scalePlayButton();
								}
								else {
									AppLogger.logInfo("SWIPE", "onSwipe: up");
								}
							} else if (direction == SwipeDirectionListener.SwipeDirection.up_left) {
								if (activeMenuButton == null || activeMenuButton != direction) {

									AppLogger.logInfo("SWIPE", "onSwipe: Selected : up_left");
									activeMenuButton = direction;
									radialMenu.scaleFavoriteButton();
								}
								else {
									AppLogger.logInfo("SWIPE", "onSwipe: up_left");
								}
							} else if (direction == SwipeDirectionListener.SwipeDirection.up_right) {
								if (activeMenuButton == null || activeMenuButton != direction) {
									AppLogger.logInfo("SWIPE", "onSwipe: Selected : up_right");
									activeMenuButton = direction;
									radialMenu.scaleNextButton();
								}
								else {
									AppLogger.logInfo("SWIPE", "onSwipe: up_right");
								}
							}
							else{
								AppLogger.logInfo("SWIPE", "onSwipe: " + direction.name());
							}
							AppLogger.logInfo("SWIPE", "onSwipe:::: x1 : " + initialTranslation + " :: x2 :" + endX + " y1 : " + miniPlayerCenterY + " :: y2 :" + endY + " :: " + direction.name());

						}
						return true;
					case MotionEvent.ACTION_UP:
						isMiniPlayerShown = false;
						AppLogger.logInfo("SWIPE", "onTouch:::::: 3 " + event.getAction() + "  isTouch: " + isMiniPlayerShown);

						if (radialMenu.isExpanded()) {
							// Releasing runs the action of the last selected button, then always
							// clears the selection and collapses the menu.
							handleRadialAction(activeMenuButton);
						}
						activeMenuButton = null;
						collapseRadialMenu();
						return true;
					default:
						return true;
				}
			}
		});


	}

	public void enableLandscapeOrientation() {
		setRequestedOrientation(standardOrientation);
		// The state is set before the listener is enabled. A missing listener is created through
		// enableOrientationListener(true).
		orientationState = OrientationState.WATCH_FOR_LANDSCAPE_CHANGES;
		if (orientationListener == null)
			enableOrientationListener(true);
		else
			orientationListener.enable();
	}

	public void onRadioItemClick(MediaItem mediaItem, MediaCategoryType mediaCategoryType) {
		if (!AppUtils2.isOnline() && appSettings.shouldShowOfflineError()) {
			try {
				MainActivity.ErrorCallback errorCallback = new MainActivity.ErrorCallback() {
					@Override
					public void performAction() {
						onRadioItemClick(mediaItem, mediaCategoryType);
					}
				};
                showOfflineError(errorCallback);
			} catch (Exception e) {
				AppLogger.logException(e);
			}
			// The return sits outside the try, so an offline call never proceeds, even if showing
			// the error fails.
			return;
		}

		// Only top artist radio and live stations are handled; any other category does nothing.
		if (mediaCategoryType == MediaCategoryType.TOP_ARTISTS_RADIO) {
			Map<String, String> eventParams = new HashMap<>();
			eventParams.put(AnalyticsKey2.ArtistName.toString(), mediaItem.getTitle());
			AnalyticsTracker.logEvent(AnalyticsEvent.TopArtistRadio.toString(), eventParams);

			// Artist items are marked as artist radio and handled as a category item. Other types
			// in this category open the artist detail instead.
			if (mediaItem.getMediaType() == MediaType.ARTIST) {
				mediaItem.setArtistRadio(true);
				onMediaCategoryItemClick(mediaItem, mediaCategoryType);
			} else {
				openArtistDetail(mediaItem);
			}

		} else if (mediaCategoryType == MediaCategoryType.LIVE_STATIONS) {
			Map<String, String> eventParams = new HashMap<>();
			eventParams.put(AnalyticsKey2.Title.toString(), mediaItem.getTitle());
			AnalyticsTracker.logEvent(AnalyticsEvent.LiveRadio.toString(), eventParams);

			onMediaCategoryItemClick(mediaItem, mediaCategoryType);

		}
	}
}
