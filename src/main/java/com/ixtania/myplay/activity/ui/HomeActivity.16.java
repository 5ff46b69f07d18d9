package com.ixtania.myplay.activity.ui;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.manager.CacheManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.prefs.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoAlbumFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.analytics.AnalyticsTracker;
import com.ixtania.myplay.activity.util.analytics.IxtaniaAnalytics;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends MainActivity implements ResponseListener, MediaItemOptionListener,
        MediaActionsFragment.MediaActionListener, BaseFragment.FragmentCallback, MediaDetailsOptionListener, HomeListingListener,
        ListingTabs.TabListener, OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {

	private Context appContext;
	private AppPreferences appSettings;
	private PlayerBarFragment playerBarFragment;
	private CacheManager cacheManager;
	protected HomeBottomTabBar bottomTabBar;
	/**
	 * Tab to return to when the storage permission is denied.
	 */
	private int previousTabId;
	private Bundle savedState;

	private String lastFragmentTag;
	private CacheStateReceiver cacheStateReceiver;

	private VideoActivityView videoView;
	public float dragStartY;

	/**
	 * Defaults to music until an intent supplies activity_extra_media_content_type.
	 */
	private MediaContentType currentContentType=MediaContentType.MUSIC;

	/**
	 * Defaults to the music tab and is replaced by activity_extra_default_opened_tab_position from
	 * a new intent.
	 */
	private int selectedTabId = R.id.home_bottom_tab_music;
	private boolean isFirstLaunch = true;

	private boolean alertLaunched = false;
	private boolean fromNotification = false;

	String alertCode;
	MediaContentType lastContentType;


	public float scrollOffset;
	public boolean isPaused;
	private int mediaIndex;
	private boolean alertMarked;
	Runnable pendingRunnable;

	private enum OrientationWatchState {
		WATCH_FOR_LANDSCAPE_CHANGES,
		SWITCH_FROM_LANDSCAPE_TO_STANDARD,
		WATCH_FOR_POTRAIT_CHANGES,
		SWITCH_FROM_POTRAIT_TO_STANDARD
	}

	@Override
	protected void onNewIntent(Intent intent) {
		AppUtils.logMessage("---------------onNewIntent---------------");

		try {

			// A search is sent to the fragment at the top of the back stack and ends the call.
			// With an empty back stack, getBackStackEntryAt(-1) throws, the exception is
			// swallowed, and the intent is then handled as a regular launch.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				String query = intent.getStringExtra(SearchManager.QUERY);
				FragmentManager.BackStackEntry lastBackStackEntry = getSupportFragmentManager().getBackStackEntryAt(
                        getSupportFragmentManager().getBackStackEntryCount() - 1);
				String tag = lastBackStackEntry.getName();
				AppUtils.logInfo("HomeActivity", "back stack name " + tag);
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (fragment instanceof MediaActionsFragment) {
					((MediaActionsFragment) fragment).performSearch(query, "", null);
				} else if (fragment instanceof SearchResultsFragment) {
					SearchResultsFragment searchFragment = ((SearchResultsFragment) fragment);
					searchFragment.startSearching(query, true);
				}
				return;
			}
		} catch (Exception e) {
		}

		// Later reads go through getIntent(), so the new intent must replace the old one first.
		setIntent(intent);
		if (getIntent().getExtras() != null) {


			Bundle arguments = getIntent().getExtras();
			if (arguments != null && arguments.containsKey("tatasky_token")) {
				String tatasky_token = arguments.getString("tatasky_token");
				if (arguments.containsKey("tatasky_sub_id")) {
					String tatasky_sub_id = arguments.getString("tatasky_sub_id");
					dataManager.fetchSubscriptionStatus(this,
                            tatasky_token, tatasky_sub_id);
				}
			}

			// from_alert feeds both alertLaunched and fromNotification.
			alertLaunched = getIntent().getExtras().getBoolean("from_alert", false);
			fromNotification = alertLaunched;
			boolean isFromAppboyPush = getIntent().getExtras().getBoolean("is_from_appboy_notification", false);

			AppUtils.logMessage("Is from Appboy Push ::: " + isFromAppboyPush);

			// The Appboy push flag wins over from_alert for the launch source. Either way the full
			// player is closed so the target screen is visible.
			if(isFromAppboyPush) {
				AnalyticsTracker.setLaunchSource("notification");
				IxtaniaAnalytics.sendAppLaunchEvent();

				if(playerBarFragment != null && playerBarFragment.isFullPlayerVisible()) {
					AppUtils.logVerbose("onNewIntent ::: ", "From Notification - Close Full Player");
					playerBarFragment.closeFullMusicPlayer();
				}
			} else if(fromNotification) {
				AnalyticsTracker.setLaunchSource("deeplink");
				IxtaniaAnalytics.sendAppLaunchEvent();

				if(playerBarFragment != null && playerBarFragment.isFullPlayerVisible()) {
					AppUtils.logVerbose("onNewIntent ::: ", "From Deeplink - Close Full Player");
					playerBarFragment.closeFullMusicPlayer();
				}
			}

			// These exit flags are checked in order and the first match returns, so a later flag
			// is ignored when an earlier one is set.
			if (intent.getBooleanExtra("finish_all", false)) {
				super.finish();

				return;
			}
			if (intent.getBooleanExtra("finish_restart", false)) {
				restartApplication();
				return;
			}
			if (intent.getBooleanExtra("finish_app", false)) {
				playerBarFragment.pausePlayback();
				appSettings.setMusicPlaying(false);
				appSettings.setVideoPlaying(false);
				appSettings.setRadioPlaying(false);

				super.onBackPressed();
				finish();
				return;
			}
			
			if (intent != null) {

				Bundle extras = intent.getExtras();
				alertCode = extras.getString("code");
				lastContentType = (MediaContentType) extras.getSerializable("activity_extra_media_content_type");

				AppUtils.logVerbose("Alert Code", alertCode + " + "
                        + lastContentType);
				
				if (extras != null) {

					// "donothing" returns before content type, tab, browse-by and panel handling,
					// so super.onNewIntent is skipped and the action bar title is not reset.
					if (extras.containsKey("donothing")) {
						return;
					}


					if (extras.containsKey("activity_extra_media_content_type")) {
						currentContentType = (MediaContentType) extras.getSerializable("activity_extra_media_content_type");
					}
					
					if (extras.containsKey("activity_extra_default_opened_tab_position")) {

                        getIntent().putExtra("activity_extra_default_opened_tab_position",
								extras.getInt("activity_extra_default_opened_tab_position"));

						// The tab from the intent also becomes selectedTabId, which is kept for
						// when the tab bar does not exist yet.
						selectedTabId = extras.getInt("activity_extra_default_opened_tab_position");

                        AppUtils.logInfo("HomeActivity", "TabSelected onNewIntent: " + selectedTabId);

						if (bottomTabBar != null) {
							bottomTabBar.selectTab(selectedTabId, false);
						}
					}
					if (extras.getBoolean("activity_extra_open_browse_by", false)) {

                        getIntent().putExtra("activity_extra_open_browse_by",
                                true);

					} else if(extras.getString("browse_by_content_type") != null && extras.getString("browse_by_content_type").equals("1")){
						extras.remove("browse_by_content_type");
                        getIntent().putExtra("activity_extra_open_browse_by",
                                true);
					}

					if(extras.getBoolean("show_languages", false)){
						getIntent().putExtra("show_languages", true);
					}

                    AppUtils.logMessage("arguments AlertActivity.ALERT_MARK ::::::::: " + extras.getBoolean("from_alert", false));

					if (extras.getBoolean("from_alert", false)) {
						isRegularLaunch = false;
						alertMarked = true;
                        getIntent().removeExtra("mail");
                    }

                    AppUtils.logMessage("NOTIFICATION_MAIL ::::::::: " + extras.getBoolean("mail", false));

					if (extras.getBoolean("mail", false)) {
                        getIntent().putExtra("mail",
                                extras.getBoolean("mail", false));
					}

				}
			}

            AppUtils.logMessage("NOTIFICATION_MAIL ::::::::: " + getIntent().getBooleanExtra("mail", false));
		}

		// lastContentType and alertCode are fields. When the new intent has no extras, the values
		// from the previous intent decide here. A known non-video type with a code other than "8"
		// minimizes the panel at once. A code alone minimizes it after 500 ms. Neither value means
		// a plain relaunch.
		if(lastContentType!=null && alertCode!=null){
			if (lastContentType != MediaContentType.VIDEO && !alertCode.equalsIgnoreCase("8")) {
				if (videoView != null && videoView.isDraggablePanelOpen()) {
					videoView.minimizeDragabblePanel();
				}
			}
		}
			else if(alertCode != null){
				if (!alertCode.equalsIgnoreCase("8")) {
					if (videoView != null && videoView.isDraggablePanelOpen()) {
						videoView.minimizeDragabblePanelWithDelay(500);

					}
				}
		}
		else {
				// For a plain relaunch, an open panel is minimized when online and closed when
				// offline, and then the first page is selected.
				if (videoView != null && videoView.isDraggablePanelOpen()) {

					if(AppUtils2.isOnline()){
						videoView.minimizeDragabblePanelWithDelay(500);
					}else if(!videoView.isDraggableClosed()){
						videoView. closeDraggablePanal();
					}


				}
			
			selectPageOne();
		}

		ActionBar actionBar = getSupportActionBar();
		AppUtils2.setActionBarTitle(appContext, actionBar,"");
		super.onNewIntent(intent);
	}

	

	@Override
	protected void onPause() {
		// Set before any other pause work so code reading isPaused sees the pause at once.
		isPaused = true;
        AppUtils.logMessage("onPause HomeScreen");
        IxtaniaApplication.activityPaused();
		// Background work is paused before super.onPause.
		pauseBackgroundWork();

		super.onPause();

		// The mini player callback runs after super.onPause when the mini player is hidden.
		if (miniPlayer != null && isMiniPlayerHidden()) {
			onMiniPlayerHidden();
		}

		if (videoView != null)
            AppUtils.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView
                    .isDraggableClosed());

		// && binds tighter than ||, so each clause carries its own null check. The video is paused
		// only if it is playing, an ad is playing or the next video is loading, and only while the
		// draggable panel is not closed.
		if (videoView != null && videoView.isVideoPlaying() || videoView != null && videoView.adHandler.isAdPlaying || videoView != null && videoView
				.isLoadingNextVideo()) {

			if (!videoView.isDraggableClosed()) {
                AppUtils.logMessage("onPause HomeScreen ::::::::::::: 1");
				videoView.onPause();
			}
		}
	}

	/**
	 * Set elsewhere when the storage request is made, and cleared after each result.
	 */
	private boolean isPermissionDialogShown;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Storage permission request
		if (requestCode == 10001) {
			for (int i = 0; i < grantResults.length; i++) {
				AppUtils.logMessage(" :::>>>> " + grantResults[i]);
				// 0 is PackageManager.PERMISSION_GRANTED. Each result is handled on its own: a
				// grant opens on-device music, and a denial switches back to the tab that was
				// selected before.
				if (grantResults[i] == 0) {
					openOnDeviceMusic();
				} else {
					bottomTabBar.selectTab(previousTabId);
					try {
						if (AppUtils2.isAtLeastMarshmallow()) {
							// When no rationale should be shown, only the system settings can
							// grant the permission, so the dialog links to this app's details
							// page.
							if (!shouldShowRequestPermissionRationale(permissions[i])) {
								if (!isFinishing()) {
									CustomAlertDialog dialog = new CustomAlertDialog(this);
									dialog.setTitle(R.string.text_permission_required);
									dialog.setMessage(getString(R.string.permission_storage_message_settings));
									dialog.setPositiveButton(R.string.btn_app_settings,
											new DialogInterface.OnClickListener() {
										@Override
										@TargetApi(23)
										public void onClick(DialogInterface dialogInterface, int which) {
											Intent intent = new Intent();
											intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
											intent.setData(Uri.fromParts("package", HomeActivity.this.getPackageName(),
													null));
											HomeActivity.this.startActivity(intent);
										}
									});
									dialog.show();
								}
							} else if (isPermissionDialogShown && !isFinishing()) {
								CustomAlertDialog dialog = new CustomAlertDialog(this);
								dialog.setTitle(R.string.text_permission_required);
								dialog.setMessage(getString(R.string.permission_storage_title)
										+ ": "
										+ getString(R.string.permission_storage_message));
								dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									@TargetApi(23)
									public void onClick(DialogInterface dialogInterface, int which) {}
								});
								dialog.show();
							}
						}
					} catch (Exception e) {
						AppUtils.logException(e);
					}
				}
			}
			// Reset after every storage result, so the explanation dialog shows at most once per
			// request.
			isPermissionDialogShown = false;
		}
	}

	@Override
	public void onMediaItemOptionSaveOfflineSelected(MediaItem item, int position) {
        AppUtils.logInfo("HomeActivity", "Save Offline: " + item.getId());
		// A music track is cached directly from its own fields. Albums and playlists first need
		// player URLs, which are fetched with this activity as the listener. Other music media
		// types do nothing.
		if (item.getMediaContentType() == MediaContentType.MUSIC) {
			if (item.getMediaType() == MediaType.TRACK) {
				AudioCacheUtils.saveOffline(HomeActivity.this, item, new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item
						.getImageUrl(), item.getThumbnailUrl(), item.getBigImageUrl(), item.getAlbumId(), item.getSource()));
				AppUtils2.trackLongPressEvent(HomeActivity.this,
						LongPressMenu.LongPressMenuSong.toString(), item);
			} else if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
                dataManager
						.fetchPlayerUrl(item, PlayerOption.OPTION_SAVE_OFFLINE, HomeActivity.this);
				if (item.getMediaType() == MediaType.ALBUM) {
					AppUtils2.trackLongPressEvent(HomeActivity.this,
							LongPressMenu.LongPressMenuAlbum.toString(), item);
				} else {
					AppUtils2.trackLongPressEvent(HomeActivity.this,
							LongPressMenu.LongPressMenuPlaylist.toString(), item);
				}
			}
		} else {

			// Long-press analytics are skipped for items coming from similar videos in the video
			// player. A null source still counts.
			if(item.getSource()==null || !item.getSource().equals(AnalyticsCategory.VideoPlayerSimilar.toString())) {
				AppUtils2.trackLongPressEvent(HomeActivity.this,
						LongPressMenu.LongPressMenuVideo.toString(), item);
			}
			// A video without a screen source is recorded as coming from the video screen.
			if (TextUtils.isEmpty(item.screensource)) {
				item.screensource = ScreenSource2.video.toString();
			}

			AudioCacheUtils.saveOffline(HomeActivity.this, item, null);

		}
	}

	@Override
	public void onMediaItemOptionShareSelected(MediaItem item, int position) {
		// When the video panel is open, the panel's own share dialog handles the item instead.
		if (item != null && item.getMediaType() == MediaType.VIDEO) {
			if (videoView != null && videoView.isDraggablePanelOpen()) {
				videoView. openShareDialog(item);
				return;
			}
		}

		// Sharing a single video needs no connection check, but a video playlist requires one. A
		// null item or any other type does nothing.
		if (item != null && item.getMediaType() == MediaType.VIDEO) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("title_data", item.getTitle());
			data.put("sub_title_data",
					item.getAlbumName());
			data.put("thumb_url_data",
					item.getThumbnailUrl());
			data.put("media_type_data",
					MediaType.VIDEO);
			data.put("content_id_data",
					item.getId());
			data.put("flurry_source_section",
					AnalyticsCategory.VideoPlayer.toString());
			ShareDialogFragment fragment = ShareDialogFragment.newInstance(
					data, AnalyticsCategory.VideoPlayer.toString());
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragment.show(fragmentManager, "ShareDialogFragment");
		} else if (item != null && item.getMediaType() == MediaType.VIDEO_PLAYLIST) {
			if(!AppUtils2.isOnline()){
				AppUtils.logWarning("checkcheck","/4");
				AppUtils2.showNoConnectionMessage(this);
			}else{
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("title_data", item.getTitle());
				data.put("sub_title_data",
						item.getAlbumName());
				String[] thumbUrls = ImageUrlBuilder
						.getImageUrls(item.getImages(), 0,
								dataManager.getImageSize());
				// The first image URL serves as the thumbnail, and the key is left out when there
				// is none.
				if (thumbUrls != null && thumbUrls.length > 0) {
					data.put("thumb_url_data", thumbUrls[0]);
				}
				data.put("media_type_data", item.getMediaType());
				data.put("track_number_data",
						item.getTrackNumber());
				data.put("content_id_data", item.getId());
				FragmentManager fragmentManager = getSupportFragmentManager();
				ShareDialogFragment fragment = ShareDialogFragment
						.newInstance(data, "");
				fragment.show(fragmentManager, "ShareDialogFragment");
			}

		}
	}
	
	@Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem item, int position) {
        String log = "Show Details first: " + item;
        AppUtils.logInfo("HomeActivity", log != null ? "" + item.getId() : "");

        AlertActivity.isShowing = false;

        // appSettings may still be null here, so the data manager and settings are fetched on
        // demand before the offline checks use them.
        if (appSettings == null) {
            appContext = getApplicationContext();
            if (dataManager == null) {
                dataManager = DataManager.getInstance(appContext);
            }
            appSettings = dataManager.getAppSettings();
        }

        // Offline without offline mode, or offline with expired offline content, stops here. The
        // progress bar is hidden in both cases.
        if (!AppUtils2.isOnline() && !appSettings.isOfflineModeEnabled()) {
            showNoInternetDialog(new ErrorCallback() {
                @Override
                public void onCancelClicked() {
                }
            });
            // The progress bar may be absent from the current layout. The resulting exception is
            // ignored.
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }catch (Exception e){

            }

            return;
        } else if (!AppUtils2.isOnline() && appSettings.isOfflineContentExpired()) {
                showNoInternetDialog(new ErrorCallback() {

                    @Override
                    public void onCancelClicked() {

                    }
                });
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }catch (Exception e){

            }
                return;
        }

        try {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }catch (Exception e){

        }
        openMediaItem(item, position);

    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem item, int position) {


        Fragment fragment = new VideoAlbumFragment();

        // This item carries only the album id and source. The fragment opens the album from them.
        MediaItem mediaItem = new MediaItem(0L, "", "", "", "", "",
                MediaType.TRACK.toString(), 0, item.getAlbumId(), item.getSource());

        mediaItem.setAlbumId(item.getAlbumId());

        // Marked as video so the album fragment treats it as a video album.
        mediaItem.setMediaContentType(MediaContentType.VIDEO);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        bundle.putString("title", item.getAlbumName());
        bundle.putString("flurry_source_section", "");

			try {
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
						 R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit);
				transaction.c(R.id.home_browse_by_fragmant_container, fragment,"VideoAlbumFragment");
				transaction.g("VideoAlbumFragment");
				transaction.j();
				// The container is shown and home fragments are refreshed only if the transaction
				// calls above did not throw.
				findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
				onChildFragmentAdded();
				refreshHomeFragments();

			} catch (Exception e) {
				AppUtils.logException(e);
			}

    }

	@Override
	public void onMediaItemOptionShowVideoSelected(MediaItem item, int position) {
	}
}
