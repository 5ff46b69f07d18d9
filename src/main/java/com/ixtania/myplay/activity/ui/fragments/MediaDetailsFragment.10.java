package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.operations.playlist.PlaylistMethod;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus;
import com.ixtania.myplay.activity.playlist.UserPlaylistTrack;
import com.ixtania.myplay.activity.playlist.UserPlaylistTracklistStatus;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.ScreenSource2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Fragment which displays detailed view of media element.
 */
public class MediaDetailsFragment extends BaseNotifyFragment
		implements ResponseListener, PlayerService.PlayerCallbacks {
	private String analyticsScreen;
	private LinearLayout contentLayout;
	private LinearLayout bottomLayout;
	private GlymphTextView favIcon;
	private GlymphTextView favIconTop;
	private Context context;
	private LocalBroadcastManager broadcastManager;
	private String screenName;
	private String screenTitle;
	private View headerView;
	private View headerView2;
	private View footerView;
	private String contentFeedId;
	private OptionsPopup.OptionListener optionListener;
	public MediaItem mediaItem;
	private PlaylistCM playlistManager;
	public MediaSetDetails mediaSetDetails;
	private ViewGroup containerView;
	public int scrollPosition;
	public int toolbarHeight;
	public ContentFragment playerController;
	public boolean isExpanded;
	private QueueAdapter adapter2;
	View rootView;
	RecyclerView recyclerView;
	private androidx.fragment.app.g_2 fragmentManager;
	long mediaId;
	int selectedIndex;
	long lastUpdateTime;
	List<Track> trackList;
	private DataManager dataManager;
	private TextView emptyMessageView;
	public MediaTrackDetails trackDetails;
	public PodcastDetails podcastDetails;
	String playerTitle;
	String playerSubtitle;
	private ClearQueueReceiver clearQueueReceiver;
	/**
	 * Title text alpha, from 0 to 255. It starts fully opaque and is passed to every title update.
	 */
	public int alpha = 255;
	boolean isLoading = false;
	private List<MediaItem> mediaItems = new ArrayList<>();
	/**
	 * Posted on handler and removed when a content or playlist reply arrives.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			MediaDetailsFragment.this.refreshContent();
		}
	};
	private List<MediaItemDetail> mediaItemDetails = new ArrayList<>();
	private boolean isLoaded = false;
	private int playlistTrackCount;
	String sourceSection;
	String containerId;
	private boolean hideSimilar;
	private Handler handler;
	private ResponseListener responseListener;
	private boolean isViewCreated;
	private Track currentTrack;
	private Runnable pendingTask;

	/**
	 * Refreshes the queue list only when the intent carries clearQueue set to true and the adapter
	 * exists.
	 */
	class ClearQueueReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logInfo("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
			if (intent != null && intent.hasExtra("clearQueue") && intent.getBooleanExtra("clearQueue", false)
					&& adapter2 != null) {
				adapter2.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Dispatches each server reply by its method id. Every path ends by hiding the loading dialog
	 * and bar.
	 */
	@Override
	public void onSuccess(int methodName, Map<String, Object> data) {
		try {
			AppUtils.logDebug("onSuccess", "onSuccess 1 :::::::::::: " + sourceSection);
			AppUtils.logDebug("1234141", "onSuccess 1 :::::::::::: " + methodName);
			if (methodName == 200466) {
				try {
					podcastDetails = (PodcastDetails) data.get("result_key_object_media_items");
					Podcast podcast = podcastDetails.getPodcast();

					// Only fields missing on the passed-in item are filled from the server reply.
					if (TextUtils.isEmpty(mediaItem.getTitle())) {
						mediaItem.setTitle(podcast.getTitle());
					}

					if (mediaItem.getImageUrl() == null && podcast.getImageUrl() != null) {
						mediaItem.setImageUrl(podcast.getImageUrl());
					}

					AnalyticsTracker.logScreenLoadTime(getActivity(), analyticsScreen,
							System.currentTimeMillis() - mediaId, mediaItem.getTitle());

					updateOfflineState();
					// The player title is recorded only while a player controller is attached.
					if (playerController != null)
						playerTitle = podcast.getTitle();
					// The add_to_queue argument starts playback as soon as details arrive.
					if (getFragmentArguments().getBoolean("add_to_queue",
							false))
						playPodcast(podcast);

					if (getFragmentArguments().getString("video_in_audio_content_id") != null) {
						updateTitleSubtitle(podcast.getTitle(), "", alpha);
					} else {
						updateTitleSubtitle(podcast.getTitle(),
								buildPodcastSubtitle(podcast), alpha);
					}
					updateTitleTextColor(alpha);
					PlayerService service = MusicService.service;
					// The player's copy is updated only when its current track has this podcast's
					// id.
					if (service != null && service.getCurrentTrack() != null
							&& MusicService.service.getCurrentTrack().getId() == podcast.getId()) {
						MusicService.service.updatePodcastDetails(podcast);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideLoadingBar();
				}
				hideLoadingBar();

			} else if (methodName == 200015) {
				// A reply cancels any pending refreshRunnable, so refreshContent does not run over
				// the data just received.
				handler.removeCallbacks(refreshRunnable);
				MediaItem item = (MediaItem) data.get("response_key_media_item");
				if (sourceSection != null && (sourceSection.equals(ScreenSource2.similaralbum.toString())
						|| sourceSection.equals(ScreenSource2.similarplaylist.toString()))) {
					// Elapsed time is truncated to whole seconds, so 4500 ms logs 4.
					// lastUpdateTime is then reset to 0.
					long diff = System.currentTimeMillis() - lastUpdateTime;
					long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
					String section = "";
					if (item.getMediaType() == MediaType.ALBUM) {
						section = "Similar tab Playlist details page";
					} else if (item.getMediaType() == MediaType.PLAYLIST) {
						section = "Similar tab Album details page";
					}

					AnalyticsTracker.logTimedEvent(section, AnalyticsAction.open.toString(), "", seconds);
					lastUpdateTime = 0L;
				}

				containerId = sourceSection;
				if (item != null) {
					if (item.getMediaType() == MediaType.ALBUM
							|| item.getMediaType() == MediaType.PLAYLIST) {
						try {
							mediaSetDetails = (MediaSetDetails) data.get("response_key_media_details");
							if (mediaSetDetails != null) {
								// When the title is empty, an album fills its album name and a
								// playlist fills its title.
								if (TextUtils.isEmpty(mediaItem.getTitle())) {
									if (item.getMediaType() == MediaType.ALBUM) {
										mediaItem.setAlbumName(mediaSetDetails.getTitle());
									} else {
										mediaItem.setTitle(mediaSetDetails.getTitle());
									}
								}
								if ((mediaItem.getImages() == null || mediaItem.getImages().size() == 0)
										&& mediaSetDetails.getImages() != null
										&& mediaSetDetails.getImages().size() > 0) {
									mediaItem.setImages(mediaSetDetails.getImages());
								}
								if (item.getMediaType() == MediaType.PLAYLIST) {
									mediaItem.setPlaylistInfo(mediaSetDetails.getPlaylistInfo());
								}
								// Details without a type take the requested item's type before
								// being shown.
								if (mediaSetDetails.getMediaType() == null) {
									mediaSetDetails.setMediaType(item.getMediaType());
								}
								showMediaSetDetails(mediaSetDetails);

								// For albums the title falls back from album name to item title to
								// set title. A non-empty set title always wins in the end. For
								// example, album name "A" with set title "B" gives "B".
								String title;
								if (item.getMediaType() == MediaType.ALBUM) {
									title = item.getAlbumName();
									if (TextUtils.isEmpty(title)) {
										title = item.getTitle();
									}
									if (TextUtils.isEmpty(title)) {
										title = mediaSetDetails.getTitle();
									}
								} else {
									title = item.getTitle();
								}
								if (!TextUtils.isEmpty(mediaSetDetails.getTitle())) {
									title = mediaSetDetails.getTitle();
								}
								AnalyticsTracker.logScreenLoadTime(getActivity(), analyticsScreen,
										System.currentTimeMillis() - mediaId, title);
								if (playerController != null)
									playerTitle = title;
								AppUtils.logDebug("onSuccess", "onSuccess 2");

								try {
									if (getFragmentArguments().getBoolean("add_to_queue", false))
										playMediaSetDetails(mediaSetDetails);
									// With a video-in-audio id the subtitle is built inline. A
									// playlist omits artist info, for example "release | 12
									// songs".
									if (getFragmentArguments().getString("video_in_audio_content_id") != null) {
										String albumSubtitle = mediaSetDetails.getArtistInfo() + " | "
												+ mediaSetDetails.getReleaseInfo() + " | "
												+ mediaSetDetails.getTrackCount() + " songs";
										updateTitleSubtitle(title, item.getMediaType() == MediaType.PLAYLIST
												? mediaSetDetails.getReleaseInfo() + " | "
												+ mediaSetDetails.getTrackCount() + " songs"
												: albumSubtitle, alpha);
									} else {
										updateTitleSubtitle(title, buildMediaSetSubtitle(mediaSetDetails), alpha);
									}
									updateTitleTextColor(alpha);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							updateOfflineButtonState();
						} catch (Exception e) {
							e.printStackTrace();
							hideLoadingBar();
						}
						updateActionButtons();
						// Similar media are requested only for albums and playlists, and only when
						// not hidden.
						if (!hideSimilar) {
							dataManager.getSimilarMedia(mediaItem, this);
						}
					} else if (item.getMediaType() == MediaType.TRACK
							|| item.getMediaType() == MediaType.PODCAST) {
						try {
							trackDetails = (MediaTrackDetails) data.get("response_key_media_details");
							if (TextUtils.isEmpty(mediaItem.getTitle())) {
								mediaItem.setTitle(trackDetails.getTitle());
								mediaItem.setImages(trackDetails.getImages());
							}

							// An album id of 0 is treated as unset and filled from the details.
							if (mediaItem.getAlbumId() == 0L && trackDetails.getAlbumId() != 0L) {
								mediaItem.setAlbumId(trackDetails.getAlbumId());
							}

							if ((mediaItem.getImages() == null || mediaItem.getImages().size() == 0)
									&& trackDetails.getImages() != null
									&& trackDetails.getImages().size() > 0) {
								mediaItem.setImages(trackDetails.getImages());
							}
							if (mediaItem.getImageUrl() == null) {
								mediaItem.setImageUrl(trackDetails.getImageUrl());
							}

							AnalyticsTracker.logScreenLoadTime(getActivity(), analyticsScreen,
									System.currentTimeMillis() - mediaId, item.getTitle());

							showTrackDetails(trackDetails);
							updateOfflineButtonState();
							if (playerController != null)
								playerTitle = trackDetails.getTitle();

							if (getFragmentArguments().getBoolean("add_to_queue",
									false))
								playTrackDetails(trackDetails);

							if (getFragmentArguments().getString("video_in_audio_content_id") != null) {
								updateTitleSubtitle(trackDetails.getTitle(), "", alpha);
							} else {
								updateTitleSubtitle(trackDetails.getTitle(),
										buildTrackSubtitle(trackDetails), alpha);
							}
							updateTitleTextColor(alpha);
							PlayerService service = MusicService.service;
							// Same rule for tracks: the player is updated only when the ids match.
							if (service != null && service.getCurrentTrack() != null
									&& MusicService.service.getCurrentTrack().getId() == trackDetails.getId()) {
								MusicService.service.updateTrackDetails(trackDetails);
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideLoadingBar();
						}
					}
					updateActionButtons();
				}
				((MainActivity) getActivity()).hideLoadingDialog();
				hideLoadingBar();

			} else if (methodName == 200400) {
				// A pending refresh is cancelled here as well, before the playlist reply is
				// handled.
				handler.removeCallbacks(refreshRunnable);
				PlaylistMethod method = (PlaylistMethod) data.get("method");
				if (method == PlaylistMethod.TRACKLIST) {
					playlistManager = (PlaylistCM) data.get("response_key_playist");
					UserPlaylistTracklistStatus tracklistStatus = (UserPlaylistTracklistStatus) data
							.get("response_key_track_list");
					// This is the server's total count, which can differ from the number of tracks
					// in this response.
					playlistTrackCount = tracklistStatus.getTracklist().getTotalCount();
					int action = (Integer) data.get("response_key_action");
					if (tracklistStatus.getStatusCode().intValue() == 200) {
						try {
							if (tracklistStatus.getTracklist() != null) {
								ArrayList<Track> tracks = new ArrayList<Track>();
								ArrayList<PlaylistItemCM> playlistItems = new ArrayList<PlaylistItemCM>();
								ArrayList<String> artwork = new ArrayList<String>();
								if (tracklistStatus.getTracklist().getTracks() != null) {
									for (UserPlaylistTrack userTrack : tracklistStatus.getTracklist().getTracks()) {
										PlaylistItemCM cmPlaylistItem = new PlaylistItemCM(userTrack);
										Track track = new Track(cmPlaylistItem, playlistManager);
										track.setPlaylistItemId(cmPlaylistItem.getPlaylistItemId());
										tracks.add(track);
										// Only the first six track image URLs are kept, stored as
										// the playlist's image_500x500 artwork.
										if (artwork.size() < 6) {
											artwork.add(cmPlaylistItem.getImageUrl());
										}
										playlistItems.add(cmPlaylistItem);
									}

									playlistManager.setItems(playlistItems);
									// Copies playlist item ids back onto the tracks by position.
									// This assumes getTracks() has the same order and at least the
									// same length as getItems().
									for (int i = 0; i < playlistManager.getItems().size(); i++) {
										((Track) playlistManager.getTracks().get(i))
												.setPlaylistItemId(playlistManager.getItems().get(i).getPlaylistItemId());
									}
								}
								// Only an action of 0 applies the tracklist and caches the
								// details. If the adapter and details already exist, only the
								// tracks are swapped; otherwise the details are built from the
								// playlist.
								if (action == 0) {
									if (adapter2 != null && mediaSetDetails != null) {
										adapter2.setTracks(tracks);
										updateSongCountText();
									} else {
										mediaSetDetails = new MediaSetDetails(playlistManager, true);
										if (artwork.size() > 0) {
											Map image500x500 = new HashMap<>();
											image500x500.put("image_500x500", artwork);
											mediaSetDetails.setImagesMap(image500x500);
										}
										showMediaSetDetails(mediaSetDetails);
										updateOfflineButtonState();
									}
									mediaSetDetails.setTotalTrackCount(playlistTrackCount);
									Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT);
									AudioCacheManager.savePlaylistDetails(getContext(), "" + playlistManager.getId(),
											null, gson.toJson(mediaSetDetails), false);
									// The playlist is marked CACHED only when the server total
									// equals the number of loaded items and every track is CACHED.
									// A partial load or any uncached track leaves its state
									// unchanged.
									if (playlistTrackCount > 0 && !AppUtils2.isEmpty(playlistManager.getItems())
											&& playlistTrackCount == playlistManager.getItems().size()) {
										boolean allCached = true;
										for (PlaylistItemCM pmc : playlistManager.getItems()) {
											if (AudioCacheManager.getCacheState(getContext(),
													String.valueOf(pmc.getTrackId())) != CacheStateHolder.CacheState.CACHED) {
												allCached = false;
												break;
											}
										}
										if (allCached)
											AudioCacheManager.updatePlaylistCacheState(getContext(),
													"" + playlistManager.getId(), CacheStateHolder.CacheState.CACHED, null);
									}
								}
							}
						} catch (Exception e) {
							AppUtils.logException(e);
							isLoading = false;
							onPostLoad();
						}
					}
					// Loading is cleared and onPostLoad runs for every tracklist reply, whatever
					// its status code.
					isLoading = false;
					onPostLoad();

				} else if (method == PlaylistMethod.DELETE) {
					headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
					UserPlaylistSetStatus setStatus = (UserPlaylistSetStatus) data.get("response_key_playist");
					// A 404 is handled the same as 200, so the track is also dropped locally.
					if (setStatus != null && (setStatus.getStatusCode().intValue() == 200
							|| setStatus.getStatusCode().intValue() == 404)) {
						try {
							if (currentTrack != null) {
								AppboyEvents.trackEvent(getActivity(), AppboyEvents.PLAYLIST_TRACK_REMOVED_EVENT,
										currentTrack.getTitle());
								// Only the first entry whose track id matches currentTrack is
								// removed. The same index is then removed from playlistManager's
								// items, which assumes both lists keep the same order.
								for (int i = 0; i < mediaItemDetails.size(); i++) {
									Track track = mediaItemDetails.get(i).getTrack();
									if (track != null && track.getId() == currentTrack.getId()) {
										mediaItemDetails.remove(i);
										adapter2.notifyDataSetChanged();
										playlistManager.getItems().remove(i);
										playlistManager.setItemCount(playlistManager.getItems().size());
										if (playlistManager.getItems().size() == 0) {
											showNoContent();
										}
										// Rebuilding the details from playlistManager makes the
										// saved JSON and the song count reflect the removal.
										mediaSetDetails = new MediaSetDetails(playlistManager, true);
										currentTrack = null;
										updateSongCountText();
										Intent intent = new Intent("action_playlist_item_create_state_changed");
										broadcastManager.sendBroadcast(intent);
										break;
									}
								}

								Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT);
								AudioCacheManager.savePlaylistDetails(getContext(), "" + playlistManager.getId(),
										null, gson.toJson(mediaSetDetails), true);
								updateOfflineButtonState();
							}
						} catch (Exception e) {
							AppUtils.logException(e);
						}
					}

				} else if (method == PlaylistMethod.UPDATE) {
					// The progress bar is hidden before the status check, so it clears on failure
					// too.
					headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
					UserPlaylistSetStatus setStatus = (UserPlaylistSetStatus) data.get("response_key_playist");
					String newName = (String) data.get("response_key_playistname");
					if (setStatus != null && setStatus.getStatusCode().intValue() == 200) {
						AudioCacheManager.updatePlaylistName(getContext(), String.valueOf(playlistManager.getId()),
								newName);
						playlistManager.setName(newName);
						setTitles(newName, "");
						if (playerController != null) {
							playerTitle = newName;
						}
						updateTitleTextColor(alpha);
						AppUtils2.makeToast(getActivity(),
								getActivity().getString(R.string.playlist_name_update),
								Toast.LENGTH_LONG).show();

						Intent intent = new Intent("action_playlist_edited");
						intent.putExtra("extra_playlist_id", playlistManager.getId());
						intent.putExtra("extra_playlist_name", newName);
						getContext().sendBroadcast(intent);
					} else {
						// On failure the title reverts to the name still held by playlistManager.
						setTitles(playlistManager.getName(), "");
						updateTitleTextColor(alpha);
						AppUtils2.makeToast(getActivity(),
								getActivity().getString(R.string.txt_error_playlist_edit),
								Toast.LENGTH_LONG).show();
					}
				}

			} else if (methodName == 200042) {
				try {
					mediaItems = (List<MediaItem>) data.get("response_key_related_video");
					showMediaItemsInView(mediaItems);
				} catch (Exception e) {
					AppUtils.logDebug(getClass().getName() + ":542", e.toString());
				}

			} else if (methodName == 200201) {
				BaseIxtaniaResponse response = (BaseIxtaniaResponse) data.get("result_key_add_to_favorite");
				if (response.getCode() == 1) {
					AppUtils2.makeToast(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
					int count;
					Object detail;
					if (mediaItem.getMediaType() == MediaType.ALBUM
							|| mediaItem.getMediaType() == MediaType.PLAYLIST) {
						// The broadcast count is the locally held count plus one, not a value
						// refetched from the server.
						count = mediaSetDetails.getFavoriteCount() + 1;
						detail = mediaSetDetails;
					} else if (mediaItem.getMediaType() == MediaType.TRACK) {
						count = trackDetails.getFavoriteCount() + 1;
						detail = trackDetails;
					} else {
						// Other media types send no analytics event and broadcast a count of 0.
						detail = null;
						count = 0;
					}
					if (detail != null) {
						AppboyEvents.trackMediaEvent(getActivity(), AppboyEvents.FAVORITE_EVENT,
								mediaItem.getMediaType(), detail, null, null);
					}

					Intent intent = new Intent("action_media_item__favorite_state_changed");
					Bundle bundle = new Bundle();
					bundle.putSerializable("extra_media_item", mediaItem);
					bundle.putBoolean("extra_media_item_favorite_is_favorite", true);
					bundle.putInt("extra_media_item_favorite_count", count);
					intent.putExtras(bundle);
					broadcastManager.sendBroadcast(intent);

					// User activity is posted only when a favourite is added, not when one is
					// removed.
					dataManager.postUserActivity("" + mediaItem.getId(), analyticsScreen, "favorite", this);
				} else {
					AppUtils2.makeToast(getActivity(),
							getResources().getString(R.string.favorite_error_saving, mediaItem.getTitle()),
							Toast.LENGTH_LONG).show();
				}

			} else if (methodName == 200202) {
				try {
					BaseIxtaniaResponse response = (BaseIxtaniaResponse) data.get("result_key_remove_from_favorite");
					if (response.getCode() == 1) {
						AppUtils2.makeToast(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();

						int count;
						Object detail;
						if (mediaItem.getMediaType() == MediaType.ALBUM
								|| mediaItem.getMediaType() == MediaType.PLAYLIST) {
							// Removal mirrors the add branch with the count lowered by one.
							count = mediaSetDetails.getFavoriteCount() - 1;
							detail = mediaSetDetails;
						} else if (mediaItem.getMediaType() == MediaType.TRACK) {
							count = trackDetails.getFavoriteCount() - 1;
							detail = trackDetails;
						} else {
							detail = null;
							count = 0;
						}
						if (detail != null) {
							AppboyEvents.trackMediaRemovalEvent(getActivity(), AppboyEvents.FAVORITE_EVENT,
									mediaItem.getMediaType(), detail, null);
						}

						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle bundle = new Bundle();
						bundle.putSerializable("extra_media_item", mediaItem);
						bundle.putBoolean("extra_media_item_favorite_is_favorite", false);
						bundle.putInt("extra_media_item_favorite_count", count);
						intent.putExtras(bundle);
						broadcastManager.sendBroadcast(intent);
					} else {
						AppUtils2.makeToast(getActivity(),
								getResources().getString(R.string.favorite_error_removing, mediaItem.getTitle()),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					AppUtils.logDebug(getClass().getName() + ":601", e.toString());
				}

			} else if (methodName == 200067) {
				List<MediaItem> mediaList = (List<MediaItem>) data.get("result_key_object_media_items");
				ArrayList<MediaItemDetail> adapterEntries = new ArrayList<MediaItemDetail>();
				// Similar items inherit this item's section name, id and source, with source
				// defaulting to an empty string.
				if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getSectionName())) {
					for (MediaItem child : mediaList) {
						child.setSectionName(mediaItem.getSectionName());
						child.setSectionId(mediaItem.getSectionId());
						child.setSectionSource(!TextUtils.isEmpty(mediaItem.getSectionSource())
								? mediaItem.getSectionSource() : "");
					}
				}
				// Fewer than two similar items clears the footer instead of showing a section.
				if (mediaList == null || mediaList.size() < 2) {
					((LinearLayout) footerView).removeAllViews();
				} else {
					String cName = "Similar Album";
					if (mediaItem != null && mediaItem.getMediaType() == MediaType.PLAYLIST) {
						cName = "Playlist You May Like";
					}

					// Each adapter entry holds two consecutive items of the list.
					int index = 0;
					// Each adapter entry pairs two consecutive items, with 1-based positions. For
					// five items the entries are (1,2), (3,4) and (5), where the last entry has no
					// second item because get(5) throws and is logged. Only the first entry, where
					// next is 1, gets the header title.
					while (index < mediaList.size()) {
						MediaItemDetail entry = new MediaItemDetail();
						boolean isSet;
						int next;
						try {
							MediaItem child = mediaList.get(index);
							child.setSectionName(cName);
							entry.setFirstItem(child);
							entry.setMediaType(child.getMediaType());
							next = index + 1;
							entry.setFirstPosition(next);
							isSet = true;
						} catch (Exception e) {
							AppUtils.logException(e);
							next = index;
							isSet = false;
						}
						try {
							MediaItem child = mediaList.get(next);
							child.setSectionName(cName);
							entry.setSecondItem(child);
							entry.setSecondPosition(next + 1);
							isSet = true;
						} catch (Exception e) {
							AppUtils.logException(e);
						}

						if (isSet) {
							if (next == 0 || next == 1) {
								entry.setHeaderTitle(cName);
								entry.setExpanded(false);
							}
							adapterEntries.add(entry);
						}
						index = next + 1;
					}

					if (adapterEntries.size() > 0) {
						adapter2.setMediaItemDetails(adapterEntries);
					}
				}

			} else {
				try {
					// The favourite state is applied only when the reply is flagged successful. A
					// missing flag throws on unboxing and is only logged.
					if (methodName == 200423 && (Boolean) data.get("success")) {
						updateFavouriteState((Integer) data.get("user_fav"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The loading dialog and bar are hidden after every branch.
			if (getActivity() != null)
				((MainActivity) getActivity()).hideLoadingDialog();
			hideLoadingBar();
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		// These run again outside the outer try, so the indicators also clear when a branch
		// throws.
		if (getActivity() != null)
			((MainActivity) getActivity()).hideLoadingDialog();
		hideLoadingBar();
	}
}
