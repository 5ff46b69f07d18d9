package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.VersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.manager.ContentManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageSizeProvider;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeListingFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AnalyticsEvents;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.EventLogger;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.PlaySection;
import com.ixtania.myplay.activity.util.PlaybackUtils;
import com.ixtania.myplay.activity.util.PlayerStates;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class HomeActivity extends MainActivity implements
		ResponseListener,
		MediaItemOptionListener,
		HomeListingFragment.ListingListener,
		BaseFragment.FragmentListener,
		MediaDetailsOptionListener,
		MediaActionListener,
		PlaybackUtils.Listener,
		OnBrandHubItemClickListener,
		f.e.a.a.a.a.a_2 {

	public static HomeActivity instance;
	public static boolean isAppForeground;
	public MediaItem currentMediaItem;
	private Context context;
	private AppPreferences appPreferences;
	private PlayerBarFragment playerBarFragment;
	private DataManager dataManager;
	private boolean subscriptionActive;
	protected HomeBottomTabBar bottomTabBar;
	private MediaActionsFragment mediaActionsFragment;
	private View contentView;
	private ContentManager contentManager;
	private LocalBroadcastManager localBroadcastManager;
	private Bundle savedState;
	public MediaItem selectedMediaItem;
	public Video currentVideo;
	public Object pendingObject;
	private PromoUnit promoUnit;
	private String playNextSource;
	private PromoUnit lastPromoUnit;
	private HomeController homeController;
	private DiscoverSearchResultIndexer searchResultIndexer;
	private boolean started = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MediaContentType contentType = MediaContentType.MUSIC;
	/**
	 * Starts on the music tab; starting artist radio switches it to radio.
	 */
	private int selectedTabId = R.id.home_bottom_tab_music;
	// Operation ids of the requests that are still running.
	private List<Integer> pendingRequests = new ArrayList<>();
	private boolean keepLoadingVisible = false;
	Runnable pendingAction;
	MediaContentType lastContentType;
	boolean contentPending;
	private boolean pendingRefresh;
	private boolean restoringState;
	private boolean playAfterQueueing;
	/**
	 * -5 means no details screen is waiting to be opened after play.
	 */
	private int detailsPosition;
	private BroadcastReceiver receiver;
	public boolean startCastSession;
	public List<MediaItem> playlistItems;
	private List<ContinueListeningItem> continueListeningItems;
	Runnable delayedTask;

	private enum OrientationState {
		WATCH_FOR_LANDSCAPE_CHANGES,
		SWITCH_FROM_LANDSCAPE_TO_STANDARD,
		WATCH_FOR_POTRAIT_CHANGES,
		SWITCH_FROM_POTRAIT_TO_STANDARD;
	}

	/**
	 * Flags that the home content should be refreshed when a refresh broadcast arrives.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		private RefreshReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver only raises the flag.
			HomeActivity.this.refreshRequested = true;
		}
	}

	/**
	 * Dispatches each finished request by its operation id. The outer try catches failures in any
	 * branch, such as a null map value or a failed cast, and logs them. Control then still reaches
	 * the pending-request bookkeeping at the end.
	 */
	@Override
	public void onSuccess(int operationId, Map<String, Object> responseObjects) {
		try {
			AppUtils.logMessage("1 HomeTime:   onSuccess" + operationId);
			if (operationId == 200075) {
				VersionCheckResponse response = (VersionCheckResponse) responseObjects.get("response_key_version_check");
				if (response != null) {
					appPreferences.setVersionChecked(true);
					// The dialog appears only when the server version differs, ignoring case, and
					// when the activity was not opened with the "mail" extra.
					if (!response.getVersion().equalsIgnoreCase(AppTracker.getAppInfo().getVersion())
							&& !getIntent().getBooleanExtra("mail", false)
							&& AppUtils2.canShowAppPopup()) {
						showUpdateDialog();
					}
				}
			} else if (operationId == 200076) {
				NewVersionCheckResponse response = (NewVersionCheckResponse) responseObjects.get("response_key_version_check");
				if (response != null) {
					// A forced update leaves the version unmarked as checked, so the check
					// repeats. Non-forced updates are marked once.
					if (!response.isForceUpdate()) {
						appPreferences.setVersionChecked(true);
					}
					if (!getIntent().getBooleanExtra("mail", false)
							&& AppUtils2.canShowAppPopup()) {
						showNewVersionDialog(response);
					}
				}
			} else if (operationId == 200015) {
				// The progress bar lookup is guarded so a layout without it does not abort the
				// media reply.
				try {
					findViewById(R.id.progressbar).setVisibility(View.GONE);
				} catch (Exception e) {
				}
				try {
					AppUtils.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess 4");
					MediaItem mediaItem = (MediaItem) responseObjects.get("response_key_media_item");
					if (mediaItem != null) {
						MediaType mediaType = mediaItem.getMediaType();
						if (mediaType == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST
								|| mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
							MediaSetDetails details = (MediaSetDetails) responseObjects.get("response_key_media_details");
							PlayerOption playerOption = (PlayerOption) responseObjects.get("response_key_player_option");
							AppUtils.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess 5");
							List<Track> tracks;
							// The track list key is the recently-played section only when the item
							// came from there. Every other case, including an empty section, reads
							// the music list.
							if (!TextUtils.isEmpty(mediaItem.getSourceSection())) {
								String sourceSection = mediaItem.getSourceSection();
								PlaySection recentlyPlayed = PlaySection.RecentlyPlayed;
								if (sourceSection.equals(recentlyPlayed.toString())) {
									tracks = details.getTracks(recentlyPlayed.toString());
								} else {
									tracks = details.getTracks(ScreenSource2.music.toString());
								}
							} else {
								tracks = details.getTracks(ScreenSource2.music.toString());
							}
							if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
								mediaItem.setPlaylistInfo(details.getPlaylistInfo());
								for (Track track : tracks) {
									track.setParentItem(mediaItem);
									track.setScreenSource("music_home");
									track.setImageUrl(details.getImageUrl());
								}
							} else if (mediaItem.getMediaType() == MediaType.ALBUM) {
								for (Track track : tracks) {
									track.setParentItem(mediaItem);
									track.setAlbumName(details.getAlbumName());
									track.setScreenSource("music_home");
									track.setImageUrl(details.getImageUrl());
								}
							} else if (mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
								for (Track track : tracks) {
									track.setParentItem(mediaItem);
									track.setAlbumName(details.getAlbumName());
									track.setScreenSource("music_home");
									track.setImageUrl(details.getImageUrl());
								}
							}
							AppUtils.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess 6");
							// The source defaults to MusicNew and changes only for items from the
							// recently-played section.
							String source = SourceName.MusicNew.toString();
							if (!TextUtils.isEmpty(mediaItem.getSourceSection())) {
								String sourceSection = mediaItem.getSourceSection();
								PlaySection recentlyPlayed = PlaySection.RecentlyPlayed;
								if (sourceSection.equals(recentlyPlayed.toString())) {
									source = recentlyPlayed.toString();
								}
							}
							// Each play option stores the fetched details through
							// AudioCacheManager.saveMediaDetails once the tracks are handed to the
							// player bar. Save-offline does not.
							if (playerOption == PlayerOption.OPTION_PLAY_NOW) {
								AppUtils.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess OPTION_PLAY_NOW");
								playerBarFragment.playNow(tracks, null, source);
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(),
										mediaItem.getMediaType().toString(),
										GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(details));
							} else if (playerOption == PlayerOption.OPTION_PLAY_NOW_AND_OPEN) {
								AppUtils.logDebug("MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_PLAY_NOW_AND_OPEN");
								playerBarFragment.playNow(tracks, null, source);
								int position = detailsPosition;
								// -5 marks "no details screen requested". Resetting it afterwards
								// makes the details open once per stored position, not on every
								// later play-and-open reply.
								if (position != -5) {
									onMediaItemOptionShowDetailsSelected(mediaItem, position);
									detailsPosition = -5;
								}
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(),
										mediaItem.getMediaType().toString(),
										GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(details));
							} else if (playerOption == PlayerOption.OPTION_PLAY_NEXT) {
								AppUtils.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess OPTION_PLAY_NEXT");
								// Play-next is credited to the playNextSource field, not to the
								// source worked out above.
								playerBarFragment.playNext(tracks, playNextSource);
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(),
										mediaItem.getMediaType().toString(),
										GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(details));
							} else if (playerOption == PlayerOption.OPTION_ADD_TO_QUEUE) {
								AppUtils.logDebug("MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_ADD_TO_QUEUE");
								// playAfterQueueing is a one-shot flag. The tracks are inserted
								// after the current one and the first of them starts at once, then
								// the flag clears. An empty track list makes get(0) throw, and the
								// catch below logs it.
								if (playAfterQueueing) {
									AppUtils.logDebug("MediaTilesAdapter",
											"Play button click: Media detail OnSuccess " + MusicService.playerService.getCurrentTrackList());
									playerBarFragment.playNext(tracks, source);
									MusicService.playerService.playTrack(tracks.get(0));
									AppUtils.logDebug("MediaTilesAdapter",
											"Play button click: Media detail OnSuccess " + MusicService.playerService.getCurrentTrackList());
									playAfterQueueing = false;
								} else {
									playerBarFragment.addToQueue(tracks, null, source);
								}
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(),
										mediaItem.getMediaType().toString(),
										GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(details));
							} else if (playerOption == PlayerOption.OPTION_SAVE_OFFLINE) {
								// Saving only makes sense while at least one track is not cached yet.
								boolean hasUncachedTrack = false;
								// The loop stops at the first track still marked NOT_CACHED. An
								// empty track list leaves hasUncachedTrack false, so the user gets
								// the "already offline" toast and nothing is saved.
								for (Track track : tracks) {
									if (AudioCacheManager2.getCacheState("" + track.getId())
											== CacheStateHolder.CacheState.NOT_CACHED) {
										hasUncachedTrack = true;
										break;
									}
								}
								if (!hasUncachedTrack) {
									if (mediaItem.getMediaType() == MediaType.ALBUM) {
										AppUtils2.makeToast(context,
												getResources().getString(R.string.already_offline_message_album), 0)
												.show();
									} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
										AppUtils2.makeToast(context,
												getResources().getString(R.string.already_offline_message_playlist), 0)
												.show();
									} else if (mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
										AppUtils2.makeToast(context,
												getResources().getString(R.string.already_offline_message_podcast), 0)
												.show();
									}
								} else {
									if (mediaItem.getMediaType() == MediaType.ALBUM
											|| mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
										for (Track track : tracks) {
											track.setParentItem(mediaItem);
										}
									}
									if (!TextUtils.isEmpty(mediaItem.getCategory())) {
										for (Track track : tracks) {
											track.setCategory(mediaItem.getCategory());
										}
									}
									// The details carry the item's media type into
									// saveTracksOffline.
									details.setMediaType(mediaItem.getMediaType());
									AudioCacheUtils.saveTracksOffline(this, tracks, details);
								}
							}
						}
					}
				} catch (Exception e) {
					AppUtils.logError(getClass().getName() + ":438", e.toString());
				}
				// keepLoadingVisible lets a caller keep the spinner up after the details arrive.
				if (!keepLoadingVisible) {
					hideLoading();
				}
			} else if (operationId == 200073) {
				SubscriptionStatusResponse response = (SubscriptionStatusResponse) responseObjects.get("response_key_subscription_check");
				// A subscription status of 1 is the only one acted on here. Once
				// subscriptionActive is true it is not reset in this method.
				if (response != null && response.getSubscription() != null && response.getSubscription().getStatus() == 1) {
					if (!subscriptionActive && appPreferences.isSubscribed()) {
						subscriptionActive = true;
					}
					if (!appPreferences.getPartnerId().isEmpty() && subscriptionActive) {
						HashMap userProperties = new HashMap<>();
						userProperties.put("Tata_sky_Pro",
								AppPreferences.getInstance(IxtaniaApplication.getContext()).getPartnerName() + " "
										+ AppPreferences.getInstance(IxtaniaApplication.getContext()).getPartnerPlan());
						AnalyticsEvents.Tracker.setUserProperties(userProperties);
					}
				}
			} else if (operationId == 200063) {
				try {
					List tracks = (List) responseObjects.get("result_key_object_tracks");
					MediaItem mediaItem = (MediaItem) responseObjects.get("result_key_object_media_item");
					// Unboxing a missing favorite flag throws, and the empty catch below swallows
					// it. The radio then does not start, but loading is still hidden.
					int userFavorite = (Integer) responseObjects.get("result_key_object_user_favorite");
					Map imageMap = mediaItem.getImageMap();
					// A missing image map is rebuilt with one image under "image_100x100". The
					// image URL is tried first, then the thumbnail. An existing map is never
					// replaced, and with neither URL the map stays null.
					if (imageMap == null && !TextUtils.isEmpty(mediaItem.getImageUrl())) {
						List images = new ArrayList<>();
						images.add(mediaItem.getImageUrl());
						imageMap = new HashMap<>();
						imageMap.put("image_100x100", images);
						mediaItem.setImageMap(imageMap);
					} else if (imageMap == null && !TextUtils.isEmpty(mediaItem.getThumbnailUrl())) {
						List images = new ArrayList<>();
						images.add(mediaItem.getThumbnailUrl());
						imageMap = new HashMap<>();
						imageMap.put("image_100x100", images);
						mediaItem.setImageMap(imageMap);
					}
					String sourceSection = mediaItem.getSourceSection();
					for (Track track : (List<Track>) tracks) {
						track.setParentItem(mediaItem);
						track.sourcesection = sourceSection;
						track.setScreenSource(mediaItem.getScreenSource());
					}
					PlayerBarFragment.setArtistId(mediaItem.getId());
					PlayerBarFragment.setUserFavorite(userFavorite);
					getPlayerBar().playRadio(tracks, PlayerMode.TOP_ARTISTS_RADIO);
					// Starting artist radio moves the remembered tab to radio.
					selectedTabId = R.id.home_bottom_tab_radio;
					AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
							GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaItem));
					AudioCacheManager.saveRecentlyPlayed(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
							mediaItem.getTitle(), imageMap, null, null);
				} catch (Exception e) {
				}
				hideLoading();
			} else if (operationId == 200064) {
				try {
					MediaItem mediaItem = (MediaItem) responseObjects.get("result_key_object_media_item");
					if (mediaItem != null) {
						openMediaItemDetails(mediaItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoading();
			} else if (operationId == 200019) {
				try {
					// promoUnit and lastPromoUnit are taken from the same response key.
					contentPending = true;
					promoUnit = (PromoUnit) responseObjects.get("response_key_user_detail");
					lastPromoUnit = (PromoUnit) responseObjects.get("response_key_user_detail");
					showPromoUnit(promoUnit);
				} catch (Exception e) {
				}
			} else if (operationId == 200043) {
				AppUtils.logDebug("API Call", "API call3");
				Video video = (Video) responseObjects.get("response_key_video_streaming_adp");
				// The cast image is chosen in order: the first built URL, then getImageUrl, then
				// the thumbnail. A null or empty array from buildImageUrls counts as "" and moves
				// on to the fallback.
				String[] imageUrls = ImageUrlBuilder.buildImageUrls(currentMediaItem.getImageData(), 1,
						ImageSizeProvider.getImageSize());
				String imageUrl;
				if (imageUrls != null && imageUrls.length > 0) {
					imageUrl = imageUrls[0];
				} else {
					imageUrl = "";
				}
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = currentMediaItem.getImageUrl();
				}
				String castImageUrl = TextUtils.isEmpty(imageUrl) ? currentMediaItem.getThumbnailUrl() : imageUrl;
				// indexOf gives -1 when the item is not in playlistItems, and that value is passed
				// on unchanged. A null currentMediaItem, playlistItems or video throws into the
				// outer catch.
				MediaInfo mediaInfo = AppUtils2.buildMediaInfo(playlistItems.indexOf(currentMediaItem),
						currentMediaItem.getTitle(), currentMediaItem.getAlbumName(), 0, video.getVideoUrl(),
						AppUtils2.getVideoQuality(), castImageUrl, currentMediaItem.getId(), this,
						video.getVideoType());
				hideLoading();
				// startCastSession is one-shot. The first video starts a remote session at
				// position 0 with autoplay, and later videos are appended to the cast queue.
				if (startCastSession) {
					loadRemoteMedia(0, true, mediaInfo);
					startCastSession = false;
				} else {
					try {
						JSONObject customData = new JSONObject();
						customData.put("itemId", "" + currentMediaItem.getId());
						customData.put("isVideo", "1");
						customData.put("videoPos", playlistItems.indexOf(currentMediaItem));
						MediaQueueItem.Builder builder = new MediaQueueItem.Builder(mediaInfo);
						getCastManager().appendToQueue(builder.build(), null);
						setCastState(PlayerStates.CAST_PLAYING);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				updateCastControls();
			} else if (operationId == 200068) {
				AppUtils.logDebug("API Call", "API call3");
				Video video = (Video) responseObjects.get("response_key_video_streaming_adp_ixtania");
				// Same flow as the branch above; only the response key differs.
				String[] imageUrls = ImageUrlBuilder.buildImageUrls(currentMediaItem.getImageData(), 1,
						ImageSizeProvider.getImageSize());
				String imageUrl;
				if (imageUrls != null && imageUrls.length > 0) {
					imageUrl = imageUrls[0];
				} else {
					imageUrl = "";
				}
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = currentMediaItem.getImageUrl();
				}
				String castImageUrl = TextUtils.isEmpty(imageUrl) ? currentMediaItem.getThumbnailUrl() : imageUrl;
				MediaInfo mediaInfo = AppUtils2.buildMediaInfo(playlistItems.indexOf(currentMediaItem),
						currentMediaItem.getTitle(), currentMediaItem.getAlbumName(), 0, video.getVideoUrl(),
						AppUtils2.getVideoQuality(), castImageUrl, currentMediaItem.getId(), this,
						video.getVideoType());
				hideLoading();
				if (startCastSession) {
					loadRemoteMedia(0, true, mediaInfo);
					startCastSession = false;
				} else {
					try {
						JSONObject customData = new JSONObject();
						customData.put("itemId", "" + currentMediaItem.getId());
						customData.put("isVideo", "1");
						customData.put("videoPos", playlistItems.indexOf(currentMediaItem));
						MediaQueueItem.Builder builder = new MediaQueueItem.Builder(mediaInfo);
						getCastManager().appendToQueue(builder.build(), null);
						setCastState(PlayerStates.CAST_PLAYING);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				updateCastControls();
			} else if (operationId == 200070) {
				// Every home content fragment gets the same list reference.
				continueListeningItems = (List) responseObjects.get("result_key_stream_history");
				List<HomeContentFragment> fragments = getHomeContentFragments();
				if (fragments != null) {
					for (HomeContentFragment fragment : fragments) {
						fragment.setContinueListeningItems(continueListeningItems);
					}
				}
			} else if (operationId == 200421) {
				try {
					searchResultIndexer = (DiscoverSearchResultIndexer) responseObjects.get("result_key_discover_search_result_indexer");
					Discover discover = (Discover) responseObjects.get("result_key_discover_items");
					List mediaItems = (List) responseObjects.get("result_key_media_items");
					if (AppUtils2.isEmpty(mediaItems)) {
						AppUtils2.makeToast(this,
								getString(R.string.discovery_results_error_message_no_results), 0).show();
					} else {
						PlayerService service = MusicService.playerService;
						if (service != null) {
							// The current discover is copied into lastDiscover before it is
							// overwritten, so the previous selection stays available.
							Discover currentDiscover = service.discover;
							if (currentDiscover != null) {
								service.lastDiscover = currentDiscover.copy();
							}
						}
						PlayerService playerService = MusicService.playerService;
						if (playerService != null) {
							// A null discover throws here into the catch below, after lastDiscover
							// was already updated.
							playerService.discover = discover.copy();
						}
						mainPlayerBar.setDiscover(discover);
						mainPlayerBar.playTracks(toTrackList(mediaItems), PlayerMode.DISCOVERY_MUSIC);
					}
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			} else if (operationId == 200422) {
				try {
					// A missing "success" value throws on unboxing and is logged by the catch
					// below.
					if ((Boolean) responseObjects.get("success")) {
						ArrayList videos = (ArrayList) responseObjects.get("video_list");
						int action = (Integer) responseObjects.get("action");
						String contentId;
						// A non-String content id falls back to "". An empty or null id leaves
						// each item's own content id in place.
						try {
							contentId = (String) responseObjects.get("content_id");
						} catch (Exception e) {
							e.printStackTrace();
							contentId = "";
						}
						for (MediaItem item : (ArrayList<MediaItem>) videos) {
							if (!TextUtils.isEmpty(contentId)) {
								item.setContentId(contentId);
							}
							item.screensource = ScreenSource2.video_playlist.toString();
							item.setSource("video_playlist");
						}
						// Action 4 saves the videos offline. Action 1 replaces the queue and plays
						// from play_pos. Action 2 appends to the queue and restarts at the current
						// position.
						if (action == 4) {
							String response = (String) responseObjects.get("response");
							if (!TextUtils.isEmpty(response)) {
								try {
									AudioCacheUtils.saveVideosOffline(this, videos, response);
								} catch (Exception e) {
									AppUtils.logException(e);
								}
							}
						} else if (action == 1) {
							int playPosition = (Integer) responseObjects.get("play_pos");
							PlayerQueueManager.clear();
							PlayerQueueManager.addAll(videos);
							// A negative play_pos still replaces the queue but starts no playback.
							if (playPosition >= 0) {
								PlayerQueueManager.getInstance().setCurrentPosition(playPosition);
								Intent intent = new Intent();
								intent.putExtra("extra_media_item_video", PlayerQueueManager.getVideo(playPosition));
								intent.putExtra("play_from_position", true);
								ScreenSource2 videoPlaylist = ScreenSource2.video_playlist;
								intent.putExtra("flurry_source_section", videoPlaylist.toString());
								intent.putExtra("ixtania_source_section", videoPlaylist.toString());
								PlayerService.startVideoPlayback(this, intent);
							}
						} else if (action == 2) {
							PlayerQueueManager.addAll(videos);
							AppUtils2.makeToast(this, getString(R.string.video_add_to_queue_msg), 0).show();
							int currentPosition = PlayerQueueManager.getInstance().getCurrentPosition();
							// Playback restarts only when a video view exists and is not dragged
							// open, and only when no remote cast playback is running.
							if (currentPosition >= 0) {
								HomeActivity activity = instance;
								if (activity != null && activity.getVideoView() != null
										&& !instance.getVideoView().isDraggableOpened()) {
									if (isCastConnected() && isRemotePlaybackActive()) {
										return;
									}
									PlayerQueueManager.getInstance().setCurrentPosition(currentPosition);
									Intent intent = new Intent();
									intent.putExtra("extra_media_item_video", PlayerQueueManager.getMediaItem(currentPosition));
									intent.putExtra("play_from_position", true);
									ScreenSource2 videoPlaylist = ScreenSource2.video_playlist;
									intent.putExtra("flurry_source_section", videoPlaylist.toString());
									intent.putExtra("ixtania_source_section", videoPlaylist.toString());
									PlayerService.startVideoPlayback(this, intent);
								}
							}
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			} else if (operationId == 200414) {
				try {
					ArtistFollow follow = (ArtistFollow) responseObjects.get("key_follow");
					String operation = (String) responseObjects.get("key_operation");
					MediaItem mediaItem = (MediaItem) responseObjects.get("key_media_item");
					((Integer) responseObjects.get("key_position")).intValue();
					// Only code 200 counts as a successful follow. On any other result the item's
					// favorite flag is set back to false.
					if (follow != null && follow.getCode() == 200) {
						mediaItem.setFavorite(true);
						AppboyEvents.trackFollow(this, AppboyEvents.ARTIST_SOURCE, mediaItem.getMediaType(), null,
								mediaItem, null);
						String displayName = mediaItem.getDisplayName();
						String artistName = TextUtils.isEmpty(displayName) ? mediaItem.getTitle() : displayName;
						AppUtils2.makeToast(this,
								getResources().getString(R.string.follow_artist_toast_new) + " " + artistName, 1)
								.show();
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle bundle = new Bundle();
						bundle.putSerializable("extra_media_item", mediaItem);
						bundle.putSerializable("extra_media_item_artist", mediaItem);
						bundle.putBoolean("extra_media_item_favorite_is_favorite", true);
						// The broadcast carries a favorite count of 0 for artist follows.
						bundle.putInt("extra_media_item_favorite_count", 0);
						intent.putExtras(bundle);
						localBroadcastManager.sendBroadcast(intent);
						AppTracker.trackEvent("" + mediaItem.getId(), "ondemandradio", "favorite", this);
						HashMap<String, String> params = new HashMap<>();
						params.put("artist_name", mediaItem.getTitle());
						EventLogger.logEvent("follow_artist", params);
					} else {
						mediaItem.setFavorite(false);
						AppUtils2.makeToast(this,
								getResources().getString(R.string.follow_error_saving), 1)
								.show();
					}
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			} else if (operationId == 200417) {
				try {
					ArtistFollow follow = (ArtistFollow) responseObjects.get("key_follow");
					String operation = (String) responseObjects.get("key_operation");
					MediaItem mediaItem = (MediaItem) responseObjects.get("key_media_item");
					((Integer) responseObjects.get("key_position")).intValue();
					// Only code 200 counts as a successful unfollow. Otherwise the item stays
					// marked as favorite.
					if (follow != null && follow.getCode() == 200) {
						mediaItem.setFavorite(false);
						AppboyEvents.trackUnfollow(this, AppboyEvents.ARTIST_SOURCE, mediaItem.getMediaType(), null,
								mediaItem);
						String displayName = mediaItem.getDisplayName();
						String artistName = TextUtils.isEmpty(displayName) ? mediaItem.getTitle() : displayName;
						AppUtils2.makeToast(this,
								getResources().getString(R.string.unfollow_artist_toast_new) + " " + artistName, 1)
								.show();
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle bundle = new Bundle();
						bundle.putSerializable("extra_media_item", mediaItem);
						bundle.putSerializable("extra_media_item_artist", mediaItem);
						bundle.putBoolean("extra_media_item_favorite_is_favorite", false);
						bundle.putInt("extra_media_item_favorite_count", 0);
						intent.putExtras(bundle);
						localBroadcastManager.sendBroadcast(intent);
					} else {
						mediaItem.setFavorite(true);
						AppUtils2.makeToast(this,
								getResources().getString(R.string.follow_error_removing), 1)
								.show();
					}
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			} else if (operationId == 200463) {
				String response = (String) responseObjects.get("response");
				// The user is synced again unless the server confirmed a user id.
				boolean syncAgain = true;
				try {
					JSONObject jsonResponse = new JSONObject(response);
					if (jsonResponse.optInt("status", 0) == 1) {
						// If "data" is missing, optJSONObject returns null and this line throws.
						// The catch below then leaves syncAgain true, so the user is synced again
						// after the date is stored.
						if (!TextUtils.isEmpty(jsonResponse.optJSONObject("data").optString("UserId", ""))) {
							String deviceId = AppUtils2.getDeviceId(getApplicationContext());
							AppTracker.syncUser(this, deviceId);
							syncAgain = false;
						}
						// The vendor attributes and events are sent whenever status is 1, whether
						// or not a user id came back. They have their own try so an analytics
						// failure is logged here.
						try {
							AppboyEvents.setCustomAttribute(this, AnalyticsEvents.Keys.VENDOR_ID,
									appPreferences.getVendorId());
							AppboyEvents.setCustomAttribute(this, AnalyticsEvents.Keys.VENDOR_PLAN,
									appPreferences.getVendorPlan());
							HashMap<String, String> eventParams = new HashMap<>();
							eventParams.put(AnalyticsEvents.Keys.PARAM_SOURCE, AnalyticsEvents.Keys.SOURCE_VALUE);
							eventParams.put(AnalyticsEvents.Keys.PARAM_TYPE, AnalyticsEvents.Keys.TYPE_VALUE);
							AppboyEvents.logEvent(this, AnalyticsEvents.Keys.EVENT_VENDOR_LOGIN, eventParams);
							HashMap<String, Object> trackerParams = new HashMap<>();
							trackerParams.put(AnalyticsEvents.Keys.PARAM_SOURCE, AnalyticsEvents.Keys.SOURCE_VALUE);
							trackerParams.put(AnalyticsEvents.Keys.PARAM_TYPE, AnalyticsEvents.Keys.TYPE_VALUE);
							AnalyticsEvents.Tracker.trackEvent(new AnalyticsEvents.Event("vendor_Pro", trackerParams));
						} catch (Exception e) {
							AppUtils.logException(e);
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e);
				}
				// The check date is written whatever the response held, including an unparsable
				// one. It is stored as two-digit day, month and year separated by hyphens.
				appPreferences.setVendorCheckDate(AppUtils2.formatDate(System.currentTimeMillis(), "dd-MM-yy"));
				if (syncAgain) {
					String deviceId = AppUtils2.getDeviceId(getApplicationContext());
					AppTracker.syncUser(this, deviceId);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		// Integer.valueOf makes this remove the operation id by value. A plain int would call
		// remove(int index) and drop whatever sits at that position. This runs after the outer
		// try, so a branch that threw still has its id cleared.
		if (pendingRequests != null) {
			pendingRequests.remove(Integer.valueOf(operationId));
			// The spinner is hidden only once every tracked request has answered and nothing asked
			// to keep it. For example, with ids 200015 and 200070 pending, the first reply removes
			// 200015, the list still holds one id, and loading stays visible.
			if (pendingRequests.isEmpty() && !keepLoadingVisible) {
				hideLoading();
			}
		}
	}
}
