package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.units.AdUnit;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener, PlayerService.TrackStateListener {

	/**
	 * The context associated.
	 */
	private Context context;
	private String screenName;
	private String sourceLabel;

	/**
	 * Media item from which to get the content type.
	 */
	public MediaItem mediaItem;

	private ClearQueueReceiver clearQueueReceiver;
	public MediaSetDetails mediaSetDetails;
	private DataManager dataManager;
	public MediaTrackDetails trackDetails;
	public PodcastDetails podcastDetails;

	public ContentFragment playerController;
	public int alpha = 255;
	private ViewGroup cacheStateContainer;
	boolean isRequestInProgress = false;
	private List<MediaItem> mediaItems = new ArrayList<MediaItem>();
	public boolean isLoading;
	private PlaylistCM playlistManager;
	private GlymphTextView favIconTop;

	private View headerView;
	private View headerView2;
	private View footerView;
	private int lastPosition;
	int pageIndex;
	long mediaId;
	long requestTime;
	String containerId;
	String contentIdLabel;
	private String pendingAction;
	/**
	 * Posted to show the loading bar, for example when a request takes time.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			showLoadingBar();
		}
	};

	private boolean isPlaylist;
	private boolean isFirstLoad;
	private ResponseListener responseListener;

	/**
	 * Sets the save-offline buttons from the current cache state. The button tag carries the click
	 * meaning: TRUE means everything is saved (show the "already offline" dialog, or open offline
	 * media for a track), FALSE means start saving, and null means saving is in progress, so
	 * clicks do nothing. Any exception here is only logged.
	 */
	public void updateOfflineState() {

		try {
			LinearLayout linearLayoutTop = (LinearLayout) headerView.findViewById(R.id.rl_media_details_save_offline_top);
			final LinearLayout offlineButton = (LinearLayout) headerView2.findViewById(R.id.rl_media_details_save_offline);
			offlineButton.setTag(Boolean.valueOf(false));

			LanguageTextView languageTextView = (LanguageTextView) offlineButton.findViewById(R.id.media_details_text_cache_state);

			CustomCacheStateProgressBar customCacheStateProgressBarTop = (CustomCacheStateProgressBar) cacheStateContainer.findViewById(R.id.media_details_progress_cache_state_top);
			customCacheStateProgressBarTop.setNotCachedStateVisibility(true);

			CustomCacheStateProgressBar customCacheStateProgressBar = (CustomCacheStateProgressBar) offlineButton.findViewById(R.id.media_details_progress_cache_state);
			customCacheStateProgressBar.setNotCachedStateVisibility(true);

			CacheState state = null;
			boolean cached = false;
			if (mediaItem.getMediaType() == MediaType.TRACK) {
				// A track's cache state is keyed by the podcast episode id, not the media item id,
				// so podcastDetails and its episode must be loaded first.
				state = AudioCacheManager.getTrackCacheState(context, podcastDetails.getEpisode().getId() + "");
				if (state == CacheState.CACHED) {
					offlineButton.setTag(Boolean.valueOf(true));
					AppUtils2.setText(context, languageTextView, getResources()
							.getString(R.string.caching_text_play_offline_capital));
				} else if (state == CacheState.CACHING || state == CacheState.QUEUED) {
					offlineButton.setTag(null);
					AppUtils2.setText(context, languageTextView, getResources().getString(R.string.caching_text_saving_capital));
				}
				customCacheStateProgressBar.setCacheState(state);
				customCacheStateProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(context, podcastDetails.getEpisode().getId() + ""));

				customCacheStateProgressBarTop.setCacheState(state);
				customCacheStateProgressBarTop.setProgress(AudioCacheManager.getTrackCacheProgress(context, podcastDetails.getEpisode().getId() + ""));

			} else if (mediaItem.getMediaType() == MediaType.ALBUM) {
				state = AudioCacheManager.getAlbumCacheState(context, mediaItem.getId() + "");
				if (state == CacheState.CACHED) {
					// A CACHED album with fewer saved tracks than its track count is shown as
					// PARTIAL, and the tag stays FALSE so a click saves the rest.
					if (AudioCacheManager.getAlbumCachedCount(context, mediaItem.getId() + "") >= mediaItem.getTrackCount()) {
						offlineButton.setTag(Boolean.valueOf(true));
					} else {
						state = CacheState.PARTIAL;
						offlineButton.setTag(Boolean.valueOf(cached));
					}
					AppUtils2.setText(context, languageTextView, getResources()
							.getString(R.string.caching_text_play_offline_capital));
				} else if (state == CacheState.CACHING || state == CacheState.QUEUED) {
					offlineButton.setTag(null);
					AppUtils2.setText(context, languageTextView, getResources().getString(R.string.caching_text_saving_capital));
				}
				customCacheStateProgressBar.setCacheCountVisibility(true);
				customCacheStateProgressBarTop.setCacheCountVisibility(true);
				// The cached count overrides the state above: any saved track switches the label
				// to "play offline", and the progress bars show CACHED only when the count reaches
				// the track count.
				int cacheCount = AudioCacheManager.getAlbumCachedCount(context, mediaItem.getId() + "");
				if (cacheCount > 0) {
					AppUtils2.setText(context, languageTextView, getResources()
							.getString(R.string.caching_text_play_offline_capital));
					if (cacheCount >= mediaItem.getTrackCount()) {
						offlineButton.setTag(Boolean.valueOf(true));
						customCacheStateProgressBar.setCacheState(CacheState.CACHED);
						customCacheStateProgressBarTop.setCacheState(CacheState.CACHED);
					} else {
						state = CacheState.PARTIAL;
						offlineButton.setTag(Boolean.valueOf(cached));
						customCacheStateProgressBar.setCacheState(state);
						customCacheStateProgressBarTop.setCacheState(state);
					}
				} else {
					customCacheStateProgressBar.setCacheState(state);
					customCacheStateProgressBarTop.setCacheState(state);
				}

			} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
				if (isPlaylist) {
					state = AudioCacheManager.getMyPlaylistCacheState(context, mediaItem.getId() + "");
				} else {
					state = AudioCacheManager.getPlaylistCacheState(context, mediaItem.getId() + "");
				}

				if (isPlaylist) {
					if (playlistManager.getTrackList() == null || playlistManager.getTrackList().size() == 0) {
						customCacheStateProgressBarTop.setVisibility(View.GONE);
						customCacheStateProgressBar.setVisibility(View.GONE);
					} else {
						customCacheStateProgressBarTop.setVisibility(View.VISIBLE);
						customCacheStateProgressBar.setVisibility(View.VISIBLE);
					}
				} else {
					// A server playlist with no tracks hides both bars and returns early. Click
					// listeners are then not attached and any pending action is not run.
					if (mediaSetDetails.getNumberOfTracks() == 0) {
						customCacheStateProgressBarTop.setVisibility(View.GONE);
						customCacheStateProgressBar.setVisibility(View.GONE);
						return;
					} else {
						customCacheStateProgressBarTop.setVisibility(View.VISIBLE);
						customCacheStateProgressBar.setVisibility(View.VISIBLE);
					}

				}

				if (state == CacheState.CACHED) {

					if (AudioCacheManager.getPlaylistCachedCount(context, mediaItem.getId() + "") >= mediaItem.getTrackCount()) {
						offlineButton.setTag(Boolean.valueOf(true));
					} else {
						if (isPlaylist) {
							boolean acachecd = true;
							// For the user's own playlist, a track still caching counts as saved
							// here. Only a NOT_CACHED track makes the playlist PARTIAL.
							if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
								for (MediaItemDetail itemdetail : mediaItemDetails) {
									Track song = itemdetail.track;
									if (song != null) {
										if (AudioCacheManager2.getTrackCacheState(song.getId() + "") == CacheState.NOT_CACHED) {
											acachecd = false;
											break;
										}
									}

								}
							}

							if (acachecd) {
								state = CacheState.CACHED;
								offlineButton.setTag(Boolean.valueOf(true));
							} else {
								state = CacheState.PARTIAL;
								offlineButton.setTag(Boolean.valueOf(false));
							}
						} else {
							state = CacheState.PARTIAL;
							offlineButton.setTag(Boolean.valueOf(cached));
						}

					}
					AppUtils2.setText(context, languageTextView, getResources()
							.getString(R.string.caching_text_play_offline_capital));
				} else if (state == CacheState.CACHING || state == CacheState.QUEUED) {
					if (isPlaylist) {
						boolean acachecd = true;
						// In the CACHING or QUEUED branch the check is stricter: any track that is
						// not CACHED yet makes the playlist PARTIAL.
						if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
							for (MediaItemDetail itemdetail : mediaItemDetails) {
								Track song = itemdetail.track;
								if (song != null) {
									if (AudioCacheManager2.getTrackCacheState(song.getId() + "") != CacheState.CACHED) {
										acachecd = false;
										break;
									}
								}

							}
						}

						if (acachecd) {
							state = CacheState.CACHED;
							offlineButton.setTag(Boolean.valueOf(true));
						} else {
							state = CacheState.PARTIAL;
							offlineButton.setTag(Boolean.valueOf(false));
						}
					} else {
						offlineButton.setTag(null);
						AppUtils2.setText(context, languageTextView, getResources()
								.getString(R.string.caching_text_saving_capital));
					}
				}
				customCacheStateProgressBar.setCacheCountVisibility(true);
				customCacheStateProgressBarTop.setCacheCountVisibility(true);
				customCacheStateProgressBar.setCacheState(state);
				customCacheStateProgressBarTop.setCacheState(state);
				// Server playlists that are not fully saved are cached automatically, except on
				// the first load.
				if (isPlaylist == false && state != CacheState.CACHED && !isFirstLoad) {
					cachePlaylistTracks();
				}
			}
			// The top button mirrors the lower button's tag and delegates clicks to it, so both
			// follow the same rules.
			linearLayoutTop.setTag(offlineButton.getTag());

			linearLayoutTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					offlineButton.performClick();
				}
			});

			offlineButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked before the tag is read, so an offline click never starts caching.
					if (!AppUtils2.isOnline()) {
						AppUtils2.showNoNetworkDialog(getActivity());
						return;
					}
					try {

						if (v.getTag() != null) {
							boolean isAllCached = (Boolean) v.getTag();

							if (!isAllCached) {
								if (isPlaylist) {
									loadNextTracks();
								} else {
									startCaching(v, mediaItem, mediaSetDetails, trackDetails, false);
								}
							} else {

								if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
									if (!getActivity().isFinishing()) {
										CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
										if (mediaItem.getMediaType() == MediaType.ALBUM) {
											alertDialog.setMessage(R.string.already_offline_message_album);
										} else {
											alertDialog.setMessage(R.string.already_offline_message_playlist);
										}
										alertDialog.setNegativeButton(R.string.ok, null);
										alertDialog.show();
									}

								} else {
									AudioCacheUtils.openOfflineMedia(getActivity(), mediaItem.getId(), MediaContentType.MUSIC);
								}
							}
						}
					} catch (Exception e) {
						AppUtils.logException(e);
					}

				}
			});
			// Carries out a pending request to save offline once the state is known.
			if (pendingAction != null && "49".equals(pendingAction)) {
				if (state != null && (state != CacheState.CACHED)) {
					// Cleared before the click so the pending request runs only once. It is
					// skipped while the state is unknown or already CACHED.
					pendingAction = null;
					offlineButton.performClick();
				}

			}

		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	private List<MediaItemDetail> mediaItemDetails = new ArrayList<MediaItemDetail>();

	@Override
	public void onTrackPrepared(Track track) {
		// The adapter exists only after details are shown. Until then, prepared-track events are
		// ignored.
		if (adapter2 != null) {
			adapter2.notifyDataSetChanged();
		}

	}

	/**
	 * Builds the detail rows from the set: tracks first, then videos paired two per row. A null
	 * set resets the list to empty.
	 */
	public void populateItems(MediaSetDetails mediaSetDetails) {
		if (mediaSetDetails == null) {
			mediaItemDetails = new ArrayList<>();
		} else {
			try {
				// Refilling is skipped when more details are listed than the set has tracks. A
				// failure reading the tracks is only logged, and filling goes on.
				if (mediaItemDetails.size() > mediaSetDetails.getTracks().size()) {
					return;
				}
			} catch (Exception e) {
				AppUtils.logException(e);
			}

			mediaSetDetails.fillTrackDetails(containerId, mediaItemDetails);
		}

		if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getSource())) {
			for (MediaItemDetail mediaItemDetail : mediaItemDetails) {

				Track track = mediaItemDetail.track;
				if (track != null) {
					// Every track takes the media item's source, so later playback and caching
					// carry the same origin.
					track.setSource(!TextUtils.isEmpty(mediaItem.getSource()) ? mediaItem.getSource() : "");
				}
			}
		}

		if (mediaSetDetails != null) {
			List<MediaItem> videoList = mediaSetDetails.getVideos();


			if (videoList != null && videoList.size() > 0) {
				// Videos are paired two per row: the extra i++ plus the loop step advance by two.
				// For example, 5 videos give rows (1,2), (3,4) and (5), with 1-based positions.
				for (int i = 0; i < videoList.size(); i++) {
					MediaItemDetail detail = new MediaItemDetail();
					boolean videoAdded = false;
					try {
						MediaItem item = videoList.get(i);
						item.setMediaType(MediaType.VIDEO);
						item.setSection("Music Videos");
						detail.setFirstVideo(item);
						detail.setMediaType(item.getMediaType());
						detail.setFirstPosition(i + 1);
						i++;
						videoAdded = true;
					} catch (Exception e) {
						AppUtils.logException(e);
					}
					try {
						if (videoList != null && i < videoList.size()) {
							MediaItem item1 = videoList.get(i);
							item1.setMediaType(MediaType.VIDEO);
							item1.setSection("Music Videos");
							detail.setSecondVideo(item1);
							detail.setSecondPosition(i + 1);
							videoAdded = true;
						}
					} catch (Exception e) {
						AppUtils.logException(e);
					}

					if (videoAdded) {
						// After the first pairing i is 1 (or 0 if the first video failed), so only
						// the first video row shows the section title.
						if (i == 0 || i == 1) {
							detail.setSectionTitle("Music Videos");
							detail.setShowSectionTitle(true);
						}
						mediaItemDetails.add(detail);
					}
				}

			}
		}

	}

	boolean isEmptyAllowed;
	private DetailsAdapter adapter2;
	public int position;
	public int scrollPosition;


	class ClearQueueReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logInfo("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
			// Rows are redrawn only when the broadcast explicitly reports a cleared queue.
			if (intent != null && intent.hasExtra("clearQueue")) {
				if (intent.getBooleanExtra("clearQueue", false) && adapter2 != null) {
					adapter2.notifyDataSetChanged();

				}
			}
		}
	}

	@Override
	protected void onSubscriptionChanged() {
		super.onSubscriptionChanged();
		try {
			// A subscription change can alter offline access, so the button state and the loaded
			// details are rendered again.
			updateOfflineButtonState();
			if (mediaSetDetails != null)
				showMediaSetDetails(mediaSetDetails);
			else if (trackDetails != null)
				showTrackDetails(trackDetails);
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	public void enqueueTracks(List<Track> tracks, String mediaLabel, String playingContextLabel) {

		// The queued playlist takes the title from the loaded set details. Album and playlist
		// tracks get their source attached before queuing.
		if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
			mediaItem.setTitle(mediaSetDetails.getTitle());
			for (Track track : tracks) {
				attachTrackSource(track);
			}
		} else if (mediaItem.getMediaType() == MediaType.ALBUM) {
			for (Track track : tracks) {
				attachTrackSource(track);
			}
		}
		((MainActivity) getActivity()).playerBar.addToQueue(tracks, mediaLabel, playingContextLabel);
		// Media details are cached only after the tracks have been handed to the player queue.
		if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
			cacheMediaDetails();
		}
	}

	/**
	 * Row 0 is always the header. Later rows are tracks, videos, banners, ads or the empty state,
	 * decided per entry in mediaItemDetails.
	 */
	private class DetailsAdapter extends RecyclerView.Adapter {
		public int TYPE_HEADER = 1;
		public int TYPE_ITEM = 2;
		public int TYPE_VIDEO = 3;
		public int TYPE_ALBUM_BANNER = 4;
		public int TYPE_EMPTY = 5;
		public int TYPE_PLAYLIST_BANNER = 6;
		public int TYPE_AD = 7;
		private HashMap<String, RelativeLayout> adLayouts = null;

		private class AdHolder extends RecyclerView.ViewHolder {

			public RelativeLayout adContainer;

			public AdHolder(View v) {
				super(v);
				adContainer = (RelativeLayout) v.findViewById(R.id.rl_promo_ad);
			}
		}

		public DetailsAdapter(MediaSetDetails mediaSetDetails) {
			adLayouts = new HashMap<String, RelativeLayout>();
		}

		/**
		 * Appends to the fragment's shared detail list and redraws every row.
		 */
		public void addItems(ArrayList<MediaItemDetail> mediaItems) {
			mediaItemDetails.addAll(mediaItems);
			notifyDataSetChanged();
		}

		public void setShowLoader(boolean b) {
		}

		private void appendTracks(List<Track> trackList) {
			if (trackList != null && trackList.size() > 0) {
				List<MediaItemDetail> tempDetails = new ArrayList<MediaItemDetail>();

				// Estimates how many track rows are already listed by removing one banner row for
				// every eight entries. For example, 16 entries give 16 - 16/8 + 1 = 15, and an
				// empty list gives 1, so the first banner follows the seventh appended track (1 +
				// 6 = 7).
				int actualSize = mediaItemDetails.size() - (mediaItemDetails.size() / 8) + 1;
				// Numbering continues from the tracks already loaded, so positions stay
				// consecutive across pages.
				int startIndex = getTracks().size();
				for (int i = 0; i < trackList.size(); i++) {
					MediaItemDetail mediaItemDetail = new MediaItemDetail();
					mediaItemDetail.setTrack(trackList.get(i));
					mediaItemDetail.setTrackPosition(startIndex + i);
					mediaItemDetail.setMediaType(trackList.get(i).getMediaType());
					tempDetails.add(mediaItemDetail);
					// A banner slot follows every seventh position.
					if (((actualSize + i)) % 7 == 0) {
						if (mediaItem.getMediaType() == MediaType.ALBUM) {
							MediaItemDetail itemDetail = new MediaItemDetail();
							itemDetail.setAdUnit(AdUnit.Album_Detail_Banner);
							tempDetails.add(itemDetail);
						} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
							MediaItemDetail itemDetail = new MediaItemDetail();
							itemDetail.setAdUnit(AdUnit.Playlist_Detail_Banner);
							tempDetails.add(itemDetail);
						}
					}

				}
				if (tempDetails.size() > 0) {
					mediaItemDetails.addAll(tempDetails);
				}

				notifyDataSetChanged();

			}

		}

		@Override
		public int getItemCount() {
			int size;
			if (isPlaylist) {
				if (mediaItemDetails == null) {
					size = 1;
				} else if (mediaItemDetails.size() == 0) {
					if (isEmptyAllowed) {
						// An empty playlist shows the header plus one empty-state row only when
						// empty is allowed. Otherwise only the header is shown.
						size = 2;
					} else {
						size = 1;
					}
				} else {
					// One extra slot for the header at adapter position 0. Item positions map to
					// mediaItemDetails at position - 1.
					size = mediaItemDetails.size() + 1;
				}
			} else {
				if (mediaItemDetails == null) {
					size = 1;
				} else {
					size = mediaItemDetails.size() + 1;
				}
			}
			return size;
		}

		@Override
		public int getItemViewType(final int position) {
			if (position == 0) {
				return TYPE_HEADER;
			} else if ((isEmptyAllowed && mediaItemDetails == null)) {
				return TYPE_EMPTY;
			} else if (mediaItemDetails.size() == 0) {
				return TYPE_EMPTY;
			} else {
				MediaItemDetail mediaItemDetail = mediaItemDetails.get(position - 1);
				if (mediaItemDetail != null) {
					if (mediaItemDetail.getTrack() != null) {
						return TYPE_ITEM;
					} else if (mediaItemDetail.getAdUnit() != null) {
						return TYPE_AD;
					} else if (mediaItemDetail.getMediaType() == MediaType.ALBUM) {
						return TYPE_ALBUM_BANNER;
					} else if (mediaItemDetail.getMediaType() == MediaType.PLAYLIST) {
						return TYPE_PLAYLIST_BANNER;
					} else if (mediaItemDetail.getMediaType() == MediaType.VIDEO) {
						return TYPE_VIDEO;
					}
				}

			}
			// Null details and details matching no known type are drawn as track rows.
			return TYPE_ITEM;
		}

		private void loadMoreIfLast(final int position) {
			// Prevents a second page request while one is still pending.
			if (isRequestInProgress) {
				return;
			}
			if (isPlaylist) {
				final ArrayList<Track> tracks = getTracks();
				final int count = tracks.size();
				if (count > 0) {
					int lastIndex = count - 1;
					// Only playlists page. The next page starts at the count of loaded tracks when
					// the given position equals the last track index.
					if (position == lastIndex) {
						loadTracksAt(tracks.size());
					}
				}
			}

		}


	}


}
