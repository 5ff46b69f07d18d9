package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.menu.PlayerMenuController;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.IxtaniaSource;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.MediaDetailsHelper;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import com.ixtania.myplay.activity.util.TrackSource;
import com.ixtania.myplay.activity.util.UiUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import support.broadcast.local.BroadcastSender;

/**
 * Full music player screen. It follows the player service connection, its playback, error and live
 * station callbacks, and drives the pager, seek bar, action buttons and item option menus.
 * Periodic screen updates run as runnables posted on uiHandler.
 */
public class FullMusicPlayerFragment extends BaseNotifyFragment
		implements
		View.OnClickListener,
		ServiceConnection,
		PlayerService.PlayerCallbacks,
		ActivityHelper.ConnectionListener,
		ResponseListener,
		PlayerQueueFragment.QueueListener,
		PlayerService.ErrorListener,
		PlayerService.LiveStationListener,
		SeekBar.OnSeekBarChangeListener,
		PlaybackListenerHolder.PlaybackListener,
		ActionListenerHolder.ActionListener,
		ShareListenerHolder.ShareListener {

	public static boolean isFullPlayerVisible;
	public static boolean isActive;
	private static long lastSeekTime;
	public static int LYRICS_PAGE;
	public static int PLAYER_PAGE;

	private LinearLayout adContainer;

	private TextView durationView;
	boolean isPlayerLoaded;
	private TextView playedTimeView;

	LiveStationDetails liveStationDetails;
	private LinearLayout controlsLayout;

	private String imageUrl;
	private String pageTitle;

	private HeadsetPlugReceiver headsetReceiver;
	private BroadcastSender broadcastManager;
	private TrackReloadReceiver trackReloadReceiver;
	private Object castButtonHolder;
	private ViewPager viewPager;
	private PlayerPagerAdapter pagerAdapter;

	private ImageView albumArtView3;
	private PlayerMenuController menuController;
	private DiscoverSearchResultIndexer searchResultIndexer;

	/**
	 * The activity which holds this fragment.
	 */
	private FragmentActivity activity;

	private DataManager dataManager;
	private FragmentManager fragmentManager;
	private ActivityHelper appConfig;

	LiveStationDetails liveStationDetails2;
	boolean isLiveStationLoading;
	private boolean isFullPlayerAdLoading;

	private TextView titleText;
	private ActiveButton actionButton;
	private ActiveButton likeButton;
	private ActiveButton shareButton;
	private RelativeLayout cacheContainer;

	private boolean isQueueButtonClicked = false;
	private boolean isRepeatRefreshing = false;
	Handler uiHandler = new Handler();
	public PlayerService playerService = null;

	int lastPlayedIndex = -1;
	boolean isFavoriteUpdating = false;
	boolean isActionInProgress = false;
	boolean isTransitioning = false;
	boolean isWebViewerCalled = false;
	boolean isWebViewResumed = false;
	boolean isFavoriteAllowed = true;
	boolean isLyricsShown = false;
	boolean isVideoShown = false;
	boolean isFirstLaunch = true;
	boolean isCastConnected = false;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppUtils.logInfo("openConentFor", "Info call: onCreateView");
			if (playerService != null) {
				PlayerService service = playerService;
				// While the service reports a user pause, the actions are blocked and the
				// advertisement toast is shown instead.
				if (service.isPausedByUser()) {
					UiUtils.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			PlayerService musicService = MusicService.playerService;
			// Actions run only when no music service exists or it is not in the INTIALIZED state.
			// Otherwise, and whenever a favorite update or another action is still running, the
			// user sees the wait toast below.
			if (musicService == null
					|| (musicService.getPlaybackState() != PlayerService.PlayerState.INTIALIZED)) {

				if (!isFavoriteUpdating && !isActionInProgress) {
					// Local tracks have no online actions, so the click is dropped without any
					// message.
					if (playerService != null && playerService.getCurrentTrack() != null
							&& playerService.getCurrentTrack().isLocalTrack()) {
						return;
					}
					// A true result means there is no network and the user has been prompted, so
					// the click stops here.
					if (checkNetworkAndPrompt(1015)) {
						return;
					}
					isActionInProgress = false;

					// The more button opens the options menu. Every other view carries its content
					// index as an Integer tag, and a tag of another type throws a
					// ClassCastException at the cast below.
					if (v.getId() == R.id.main_player_content_actions_bar_button_more) {
						if (!checkNetworkAndPrompt(1015)) {
							showMoreOptionsMenu(v);
						}
					} else {

						// openContentFor runs with isPlayerLoaded false. After either branch the
						// flag is true again.
						isPlayerLoaded = true;

						if (dataManager.isNetworkAvailable()) {
							isPlayerLoaded = false;
							openContentFor((Integer) v.getTag());

						} else {
							LinearLayout v1 = (LinearLayout) v;

							((MainActivity) activity).showNoNetworkDialog(new MainActivity.ErrorCallback() {});
						}
						isPlayerLoaded = true;
					}
					return;
				}
			}

			UiUtils.makeToast(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
		}
	};

	private MediaItemOptionListener musicItemOptionListener = new MediaItemOptionListener() {

		@Override
		public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
			// Add to queue and play next act only on tracks. Other media types are ignored.
			if (mediaItem.getMediaType() == MediaType.TRACK) {
				Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
						mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
						mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getDetails());
				track.setTag(mediaItem.getTag());
				List<Track> tracks = new ArrayList<>();
				tracks.add(track);
				addToQueue(tracks, null, ScreenSource.FullPlayer.toString());
			}
		}

		@Override
		public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
			if (mediaItem.getMediaType() == MediaType.TRACK) {
				Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
						mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
						mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getDetails());
				track.setTag(mediaItem.getTag());
				List<Track> tracks = new ArrayList<>();
				tracks.add(track);
				playNext(tracks, ScreenSource.FullPlayer.toString());
			}
		}

		@Override
		public void onMediaItemOptionPlayNowSelected(final MediaItem mediaItem, int position) {
			if (mediaItem.getMediaType() == MediaType.TRACK) {
				Fragment fragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
				if (fragment instanceof SimilarSongsFragment) {
					MediaItem albumItem = new MediaItem(mediaItem.getAlbumId(), "", "", "", "", "",
							MediaType.ALBUM.toString(), 0, 0L, IxtaniaSource.playersimilar.toString());
					albumItem.setTag("similar_player");
					albumItem.setMediaContentType(MediaContentType.MUSIC);
					if (TextUtils.isEmpty(null)) {
						dataManager.getMediaDetails(albumItem, null, new ResponseListener() {

							// Index of the track with the given id, or 0 when it is not in the list.
							private int findTrackPosition(List<Track> tracks, long trackId) {
								int trackPosition = 0;
								for (int i = 0; i < tracks.size(); i++) {
									if (trackId == tracks.get(i).getId()) {
										trackPosition = i;
										break;
									}
								}
								return trackPosition;
							}

							@Override
							public void onFailure(int operationId, ApiRequest.ErrorType errorType, String errorMessage) {}

							@Override
							public void onStart(int operationId) {
								if (FullMusicPlayerFragment.this.isAdded()) {
									UiUtils.makeToast(FullMusicPlayerFragment.this.getActivity(),
											FullMusicPlayerFragment.this.getString(R.string.please_wait),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(int operationId, Map<String, Object> responseObjects) {
								MediaItem item = (MediaItem) responseObjects.get("response_key_media_item");
								String source = IxtaniaSource.playersimilar.toString();
								if (item != null) {
									// Only album and playlist responses are played. Any other
									// media type is ignored without a message, as are failures
									// reaching onFailure.
									if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
										try {
											MediaSetDetails details = (MediaSetDetails) responseObjects.get("response_key_media_details");
											if (details != null) {
												List<Track> tracks = details.getTracks(source);
												if (item.getMediaType() == MediaType.PLAYLIST) {
													for (Track track : tracks) {
														track.setParentMediaItem(item);
														track.setSource(TrackSource.Type.SIMILAR);
													}
												} else if (item.getMediaType() == MediaType.ALBUM) {
													for (Track track : tracks) {
														track.setParentMediaItem(item);
														track.setAlbumId(details.getAlbumId());
														track.setSource(TrackSource.Type.SIMILAR);
														track.setTag("similar_player");
													}
												}
												// Starts at the pressed track's position in the
												// fetched set. If its id is not there, playback
												// starts at the first track.
												playNow(tracks, null, source, findTrackPosition(tracks, mediaItem.getId()));
											}
										} catch (Exception e) {
											e.printStackTrace();
											hideLoadingDialog();
										}
									}
								}
							}
						});
					}
				} else if (fragment instanceof AlbumTracksFragment) {
					AlbumTracksFragment albumTracksFragment = (AlbumTracksFragment) fragment;
					List<MediaItem> mediaItems = albumTracksFragment.mediaItems;
					// Tracks are built in the same order as mediaItems, so the position of the
					// pressed item is also its index in the list passed to playNow.
					if (mediaItems != null && mediaItems.size() != 0) {
						List<Track> tracks = new ArrayList<>();
						for (int i = 0; i < mediaItems.size(); i++) {
							MediaItem item = mediaItems.get(i);
							Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(),
									item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(),
									item.getImages(), item.getAlbumId(), item.getDetails());
							track.setTag(item.getTag());
							tracks.add(track);
						}
						if (tracks.size() > 0) {
							playNow(tracks, null, ScreenSource.FullPlayer.toString(), position);
							if (albumTracksFragment.albumDetails != null) {
								// Stores the album details as JSON keyed by the album id and type,
								// only when the tracks fragment holds them.
								AudioCacheUtils.cacheMediaDetails(getActivity(),
										"" + albumTracksFragment.albumDetails.getAlbumId(), MediaType.ALBUM.toString(),
										GsonProvider.getInstance().getGson(GsonProvider.DEFAULT)
												.toJson(albumTracksFragment.albumDetails));
							}
						}
					}
				}
			}
		}

		@Override
		public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
			AppUtils.logInfo("PlayerBarFragment", "Save Offline: " + mediaItem.getId());
			if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
				if (mediaItem.getMediaType() == MediaType.TRACK) {
					Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
							mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
							mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getDetails());
					track.setExtraData(mediaItem.getExtraData());
					AudioCacheManager.saveOffline(activity, mediaItem, track);
					UiUtils.logLongPressEvent(activity, LongPressMenu.LongPressMenuSong.toString(), mediaItem);
				} else if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
					// Albums and playlists are saved with a null track, and only music tracks get
					// a Track built from the item.
					AudioCacheManager.saveOffline(activity, mediaItem, null);
					if (mediaItem.getMediaType() == MediaType.ALBUM) {
						UiUtils.logLongPressEvent(activity, LongPressMenu.LongPressMenuAlbum.toString(), mediaItem);
					} else {
						UiUtils.logLongPressEvent(activity, LongPressMenu.LongPressMenuPlaylist.toString(), mediaItem);
					}
				}
			} else {
				AudioCacheManager.saveOffline(activity, mediaItem, null);
				UiUtils.logLongPressEvent(activity, LongPressMenu.LongPressMenuVideo.toString(), mediaItem);
			}
		}

		@Override
		public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
			try {
				// Details are shown only when HomeActivity.mainActivity exists, even if the host
				// activity can show them itself. The analytics event is sent only in that case.
				if (HomeActivity.mainActivity != null && getActivity() != null) {
					if (getActivity() instanceof MediaDetailsHelper.MediaDetailsListener) {
						((MediaDetailsHelper.MediaDetailsListener) getActivity()).showMediaDetails(-1, mediaItem,
								getString(R.string.media_details_custom_dialog_long_click_view_details));
					} else {
						HomeActivity.mainActivity.showMediaDetails(-1, mediaItem,
								getString(R.string.media_details_custom_dialog_long_click_view_details));
					}
					AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
							AnalyticsAction.ThreeDotsBottom.toString(),
							AnalyticsLabel.ViewDetails.toString(), 0L);
				}
			} catch (Exception e) {
				AppUtils.logException(e);
			}
		}

		@Override
		public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {}
	};

	private MediaItemOptionListener videoItemOptionListener = new MediaItemOptionListener() {

		@Override
		public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
			if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
				AudioCacheManager.saveOffline(activity, mediaItem, null);
				UiUtils.logLongPressEvent(activity, LongPressMenu.LongPressMenuVideo.toString(), mediaItem);
			}
		}

		@Override
		public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
			if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
				try {
					activity.findViewById(R.id.full_music_player).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				collapsePlayer();
				Fragment fragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
				List<MediaItem> videos = new ArrayList<>();
				// When the action fragment is not a VideoListFragment, the list stays empty and
				// only the position is passed on.
				if (fragment instanceof VideoListFragment) {
					videos = ((VideoListFragment) fragment).videoItems;
				}
				// On a tablet in landscape the position is shifted down by one before it is used
				// as an index into the videos.
				if (AppUtils.isTablet(getActivity()) && AppUtils.isLandscape(getActivity())) {
					position--;
				}
				MainActivity mainActivity = HomeActivity.mainActivity;
				// An open video player receives the whole list. Otherwise a new video activity
				// gets just this item and its position.
				if (mainActivity != null && mainActivity.isVideoPlayerOpen()) {
					HomeActivity.mainActivity.playVideos(videos, position);
				} else {
					Intent intent = new Intent();
					intent.putExtra("extra_media_item_video", mediaItem);
					intent.putExtra("ixtania_source_section", IxtaniaSource.playervideos.toString());
					intent.putExtra("flurry_source_section", IxtaniaSource.playervideos.toString());
					intent.putExtra("extra_media_pos_video", position);
					PlayerService.startVideoActivity(activity, intent);
				}
			}
		}

		@Override
		public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {}

		@Override
		public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {}
	};

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// Registering for ACTION_HEADSET_PLUG delivers the last sticky state at once.
				// Ignoring it keeps the toast from showing on every registration.
				if (isInitialStickyBroadcast()) return; // Don't react to sticky broadcast
				// A missing state extra gives -1, which matches no case and is ignored.
				switch (intent.getIntExtra("state", -1)) {
					case 0: // Headset is unplugged
						AppUtils.logDebug("PlayerBarFragment", "Headset unplugged");
						try {
							// Only the icon is refreshed here. Playback itself is left to the
							// service.
							updatePlayPauseIcon();
							Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							AppUtils.logException(e);
						}
						break;
					case 1: // Headset is plugged
						AppUtils.logDebug("PlayerBarFragment", "Headset plugged");
						break;
				}
			}
		}
	}

	/**
	 * Refreshes the play/pause icon whenever the play state changed action arrives.
	 */
	class PlayStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
				updatePlayPauseIcon();
			}
		}

	}

	private boolean isDownloadRefreshing = false;
	long gymModeStartTime = 0;
	String currentMediaId = "";
	private int lastBackgroundColor = 0;

	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				updatePlayedInfoBar();

				// Drops any queued copy of this runnable so that at most one refresh is pending,
				// even when run is called directly while a post is waiting.
				uiHandler.removeCallbacks(this);

				// Reposts itself every 6 seconds only while music or discovery music plays from a
				// non-empty queue and is playing or paused. In any other state the loop ends after
				// this update.
				if ((getPlaybackType() == PlayerMode.MUSIC || getPlaybackType() == PlayerMode.DISCOVERY_MUSIC) && playerService != null && playerService.getQueueSize() > 0 && playerService.isPlayingOrPaused()) {
					isTransitioning = true;
					uiHandler.postDelayed(this, 6000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private int lastSavedPosition = 0;
	PlayerMode currentMode = null;

	/**
	 * Switches the pager from the lyrics page back to the first page while a track is playing.
	 */
	private Runnable deferredRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING
						&& viewPager != null && pagerAdapter != null
						&& pagerAdapter.getPageType(0) == LYRICS_PAGE
						&& viewPager.getCurrentItem() == 1
						&& !isDialogOpen) {
					viewPager.setCurrentItem(0, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private boolean isDialogOpen = false;

	Runnable pendingRunnable = new Runnable() {
		@Override
		public void run() {
			AppUtils.logInfo("setTransitForMuysicDelay", "setTransitForMuysicDelay");
			updateBottomControls(false);
			// Cleared after the update so that the next change can schedule another one.
			hasPendingUpdate = false;
		}
	};

	boolean hasPendingUpdate = false;
	boolean isDetailsVisible = false;

	/**
	 * Alternates the shown track info every 10 seconds while top artists radio plays.
	 */
	Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (playerService != null && playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
					// isDetailsVisible flips on each run: false shows the current queue track,
					// true the current track. The flag is shared with liveStationRadioRunnable.
					if (isDetailsVisible) {
						isDetailsVisible = false;
						setTrackInfo(playerService.getCurrentQueueTrack(), false);
					} else {
						isDetailsVisible = true;
						setTrackInfo(playerService.getCurrentTrack(), true);
					}
					// Reposts itself only while the mode stays top artists radio. After a mode
					// change the next run removes any pending copy and the cycle ends.
					uiHandler.postDelayed(retryRunnable, 10000L);
				} else {
					uiHandler.removeCallbacks(retryRunnable);
				}
			} catch (Exception e) {
				AppUtils.logException(e);
			}
		}
	};

	/**
	 * Alternates the shown live station info every 10 seconds while live station radio plays.
	 */
	Runnable liveStationRadioRunnable = new Runnable() {
		@Override
		public void run() {
			try {

				if (playerService != null && playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
					if (isDetailsVisible) {
						// Each branch catches its own exception, so a failed update still reaches
						// the repost below.
						try {
							isDetailsVisible = false;
							isLiveStationLoading = false;
							// Prefers the current details of liveStationDetails2 and falls back to
							// those of liveStationDetails.
							if (liveStationDetails2 != null && liveStationDetails2.getCurrentDetails() != null)
								updateLiveStationInfo(liveStationDetails2.getCurrentDetails(), false);
							else {

								LiveStationDetails details = liveStationDetails.getCurrentDetails();
								if (details != null)
									updateLiveStationInfo(details, false);
							}
						} catch (Exception e) {
							AppUtils.logException(e);
						}
					} else {
						try {
							isDetailsVisible = true;
							updateLiveStationInfo(liveStationDetails, true);
						} catch (Exception e) {
							AppUtils.logException(e);
						}
					}
					// Same ten-second cycle as retryRunnable, kept alive only while the mode stays
					// live station radio.
					uiHandler.postDelayed(liveStationRadioRunnable, 10000L);
				} else {
					uiHandler.removeCallbacks(liveStationRadioRunnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
