package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.CommunicationManager;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.operations.playlist.PlaylistOperationMethod;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistTrack;
import com.ixtania.myplay.activity.playlist.UserPlaylistTracklistStatus;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.ArtworkLoader;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionKey;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.SourceType;
import com.moengage.widgets.NudgeView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaDetailsFragment extends BaseNotifyFragment
		implements ResponseListener, PlayerService.PlayerCallbacks {

	class ClearQueueReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logInfo("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
			// Only a clearQueue extra set to true refreshes the list.
			if (intent != null && intent.hasExtra("clearQueue")) {
				boolean isExpand = intent.getBooleanExtra("clearQueue", false);
				if (isExpand) {

					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
				}
			}
		}
	}

	class PlayStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			PlayerService service = MusicService.playerService;
			if (service != null) {
				// Refreshes only in MUSIC mode and for the play-state action. Playing, paused and
				// stopped all redraw the list; other states are ignored.
				if (service.getPlayMode() == PlayerMode.MUSIC) {
					if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
						if (MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
							if (adapter2 != null) {
								adapter2.notifyDataSetChanged();
							}
						} else if (MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PAUSED
								|| MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.STOPPED) {

							if (adapter2 != null) {
								adapter2.notifyDataSetChanged();
							}

						}
					}
				}
			}


		}
	}

	private String pendingTitle;
	private LinearLayout headerLayout;
	private LinearLayout tabsContainer;
	private GlymphTextView favIconTop;
	private GlymphTextView downloadIconTop;
	private Context context;
	private d.m.a.a_2 broadcastManager;
	private DownloadStateReceiver downloadStateReceiver;
	private String subSection;
	private String source;
	private String screenName;
	private String analyticsScreen;
	private View topBarView;
	private View headerView;
	private View footerView;
	private String pendingAction;
	String screenSource;
	private OptionsPopup.Callback optionsCallback;
	private View toolbarView;
	public MediaItem mediaItem;
	private PlaylistCM userPlaylist;
	public MediaSetDetails mediaSetDetails;
	private ViewGroup cacheStateContainer;
	public int position;
	private ViewGroup rootContainer;
	public int itemIndex;
	private ArtworkLoader artworkLoader;
	public ContentFragment playerController;
	private ColorDrawable headerBackground;
	public boolean isSelectable;
	private ImageLoader imageLoader;
	public boolean isActive;
	private DetailsAdapter adapter2;
	View rootView;
	RecyclerView recyclerView;
	private androidx.fragment.app.g_2 fragmentManager;
	long mediaId;
	int pageIndex;
	private ContentUpdateReceiver contentUpdateReceiver;
	long lastRefreshTime;
	List<Track> tracks;
	private NudgeView nudgeView;
	private View backgroundView;
	private DataManager dataManager;
	private TextView titleView;
	private TextView headerTitleView;
	public MediaTrackDetails trackDetails;
	public PodcastDetails podcastDetails;
	String contentTypeLabel;
	String contentIdLabel;
	private ClearQueueReceiver clearQueueReceiver;
	public int alpha = 255;
	boolean isRequestInProgress = false;
	private List<MediaItem> mediaItems = new ArrayList<>();
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			showLoadingBar();
		}
	};
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		// -1 differs from any non-negative bar height, so the first layout pass always applies the
		// padding. Later passes touch the view only when the height changed, which avoids a fresh
		// layout pass on every callback.
		private int lastPadding = -1;

		@Override
		public void onGlobalLayout() {
			final int padding = AppUtils2
					.getNavigationBarHeight(getActivity());
			if (footerView != null && padding != lastPadding) {
				footerView.setPadding(0, 0, 0, padding);
				lastPadding = padding;
			}
		}
	};
	private List<MediaItemDetail> mediaItemDetails = new ArrayList<>();
	private boolean isLoaded = false;
	private boolean initialized = false;
	private int lastPosition = 1;
	private int playlistTrackCount = 0;
	String sourceSection = "";
	private String parentId = "";
	String containerId = "";
	private PlayStateReceiver playStateReceiver = null;
	private boolean isPlaylist = false;
	private Handler handler = new Handler();
	private int cachedParentValue = -1;
	private int loadedTrackCount = 0;
	private ResponseListener playlistTracksListener;
	private boolean isRefreshed = false;
	private boolean isRegistered = false;
	private Track currentTrack = null;
	boolean isEmptyAllowed = false;
	boolean isLoading2 = true;
	private Runnable subtitleRunnable;

	public MediaDetailsFragment() {
		// Loads the playlist tracks page by page, then caches them when requested
		playlistTracksListener = new ResponseListener() {
			@Override
			public void onFailure(int operationId, CommunicationManager.ErrorType errorType, String errorMessage) {
				hideLoadingDialog();
			}

			@Override
			public void onStart(int operationId) {
				showLoadingDialog(0);
			}

			@Override
			public void onSuccess(int operationId, Map<String, Object> responseObjects) {
				PlaylistOperationMethod method = (PlaylistOperationMethod) responseObjects.get("method");
				// The dialog is hidden on every page, since each follow-up request shows it again
				// in onStart.
				hideLoadingDialog();
				if (method == PlaylistOperationMethod.TRACKLIST) {
					PlaylistCM playlist = (PlaylistCM) responseObjects.get("response_key_playist");
					UserPlaylistTracklistStatus status = (UserPlaylistTracklistStatus) responseObjects.get("response_key_track_list");
					// The action is passed unchanged into every follow-up page request, so the
					// final page still knows whether to cache (action 3).
					int action = (Integer) responseObjects.get("response_key_action");
					// Only a 200 status is processed. Any other code leaves the list unchanged.
					if (status.getCode().intValue() == 200) {
						try {
							if (status.getData() != null) {
								ArrayList<PlaylistItemCM> items = new ArrayList<>();
								if (status.getData().getTracks() != null) {
									for (UserPlaylistTrack track : status.getData().getTracks()) {
										PlaylistItemCM item = new PlaylistItemCM(track);
										// Tracks from every page are appended to the shared list,
										// which makeOfflineAvailable later reads in full.
										tracks.add(new Track(item, playlist));
										items.add(item);
									}
									playlist.addItems(items);
									loadedTrackCount = loadedTrackCount + status.getData().getTracks().size();
								}
								// Paging rule: while the server total exceeds what has arrived,
								// fetch the next page of 20 starting one past the loaded count.
								// With 45 tracks, pages start at 1, 21 and 41, and the loop stops
								// once 45 are loaded. The early return means caching only happens
								// after the last page.
								if (status.getData().getTotalCount().intValue() > loadedTrackCount) {
									dataManager.loadPlaylistTracks(playlistTracksListener, playlist, action, loadedTrackCount + 1, 20);
									return;
								}
								if (action == 3) {
									makeOfflineAvailable(playlist);
								}
							}
						} catch (Exception e) {
							AppUtils.logException(e);
						}
					}
				}
			}
		};
		// Alternates the subtitle between the play/favorite counts and the plain subtitle
		subtitleRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					String subtitle = "";
					// Each run flips isLoading2, so the subtitle alternates between the counts
					// view and the plain contentIdLabel. The next switch is scheduled at the end
					// of run().
					if (isLoading2) {
						isLoading2 = false;
						// Play counts are shown only for tracks, but favorite counts are shown for
						// every media type. With 1200 plays and 35 favorites the text is the two
						// formatted counts joined as "... Plays | ... Favorites".
						if (mediaItem.getMediaType() == MediaType.TRACK) {
							String itemId = String.valueOf(mediaItem.getId());
							Enum mediaType = mediaItem.getMediaType();
							int playCount = AudioCacheManager.getPlayCount(itemId,
									mediaType.toString().toLowerCase());
							if (playCount > 0) {
								subtitle = AppUtils2.formatCount(String.valueOf(playCount), 0) + " Plays";
							}
						}
						int favoriteCount = AudioCacheManager.getFavoriteCount(String.valueOf(mediaItem.getId()),
								mediaItem.getMediaType().toString().toLowerCase());
						if (favoriteCount > 0) {
							if (!TextUtils.isEmpty(subtitle)) {
								subtitle = subtitle + " | ";
							}
							subtitle = subtitle + AppUtils2.formatCount(String.valueOf(favoriteCount), 0) + " Favorites";
						}
						// When both counts are zero, the counts phase falls back to the plain
						// label, so the text does not go blank.
						if (TextUtils.isEmpty(subtitle)) {
							subtitle = contentIdLabel;
						}
					} else {
						isLoading2 = true;
						subtitle = contentIdLabel;
					}
					if (titleView != null) {
						titleView.setText(subtitle);
						if (!TextUtils.isEmpty(subtitle)) {
							if (titleView.getVisibility() != View.VISIBLE) {
								titleView.setVisibility(View.VISIBLE);
							}
						} else if (titleView.getVisibility() != View.GONE) {
							titleView.setVisibility(View.GONE);
						}
					}
					scheduleLoadingTimeout();
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			}
		};
	}

	private void setupPlaylist(MediaSetDetails data, PlaylistCM userPlaylist) {
		ArrayList<String> artworkList = new ArrayList<>();
		List<Track> tracks = new ArrayList<>();
		this.userPlaylist = userPlaylist;

		ArrayList<PlaylistItemCM> songs = data.getPlaylistItems();
		if (songs == null) {
			songs = new ArrayList<>();
		}
		// The server track count, when positive, overrides the number of items received. It is
		// captured here, before line 335 overwrites the details' count with the received size.
		playlistTrackCount = songs.size();

		if (data.getTrackCount() > 0) {
			playlistTrackCount = data.getTrackCount();
		}
		updateTitleSubtitle(mediaItem.getTitle(), "", alpha);
		updateTitleTextColor(alpha);
		// Once details are already showing, the mapping and cache-state pass below is skipped, and
		// only the song count text is refreshed.
		if (adapter2 != null && mediaItemDetails.size() != 0) {
			adapter2.appendTracks(tracks);
			updateSongCountText();
			return;
		}

		for (PlaylistItemCM song : songs) {
			Track track = new Track(song, this.userPlaylist);
			track.setExtraData(song.getExtraData());
			tracks.add(track);

			// At most six artwork URLs are collected, under the image_500x500 key.
			if (artworkList.size() < 6) {
				artworkList.add(song.getImageUrl());
			}
		}
		this.userPlaylist.setItems(songs);
		this.mediaSetDetails = data;

		data.setTrackCount(songs.size());

		mediaSetDetails.setTracks(tracks);

		// Existing images are replaced only when at least one song supplied artwork.
		if (artworkList.size() > 0) {
            Map<String, List<String>> map = new HashMap<>();
			map.put("image_500x500", artworkList);
			mediaSetDetails.setImages(map);
		}

		// The playlist is marked cached only when every expected track has arrived and each one is
		// individually CACHED. If the server reports 30 but only 20 are loaded, the state is left
		// alone.
		if (playlistTrackCount > 0 && !AppUtils2.isListEmpty(this.userPlaylist.getItems()) && playlistTrackCount == this.userPlaylist.getItems().size()) {
			boolean tracksCached = true;
			for (PlaylistItemCM songs2 : this.userPlaylist.getItems()) {
				// The trackId is turned into a string because cache state is keyed by string id.
				if (AudioCacheManager.getTrackCacheState(getContext(), songs2.getTrackId() + "") != CacheStateHolder.CacheState.CACHED) {
					tracksCached = false;
					break;
				}
			}

			if (tracksCached) {
				// Writes the playlist state only when it differs from CACHED.
				if (AudioCacheManager.getPlaylistCacheState(getContext(), this.userPlaylist.getId() + "") != CacheStateHolder.CacheState.CACHED) {
					AudioCacheManager.setPlaylistCacheState(getContext(), this.userPlaylist.getId() + "", CacheStateHolder.CacheState.CACHED, null);
				}
			}
		}
		showMediaSetDetails(mediaSetDetails);

		updateOfflineButtonState();

	}

	/**
	 * The activity toolbar title is set only when no player controller hosts this fragment.
	 */
	private void notifyActivityTitle(String title) {
		if (playerController == null) {
			((MainActivity) getActivity()).setToolbarTitle(title);
		}
	}

	/* Mark every item of the list as coming from the music videos section */
	private void markAsMusicVideos(List<MediaItem> items) {
		if (items != null && items.size() > 0) {
			for (MediaItem item : items) {
				item.setScreenSource(SourceType.musicvideos.toString());
			}
		}
	}

	private void updateTopActionButtons(int i) {
		try {
			// Nothing changes until the tabs' top offset has been measured (positive). When i
			// equals that value, the sticky bar is hidden and alpha becomes 0.
			if (getCachedParentValue() > 0) {
				if (i > getCachedParentValue()) {

					// Visibility is checked before it is set, to avoid repeated view updates on
					// each call.
					if (rootContainer != null && rootContainer.getVisibility() != View.VISIBLE) {
						rootContainer.setVisibility(View.VISIBLE);
						topBarView.findViewById(R.id.viewStickBg).setVisibility(View.VISIBLE);
					}
				} else {
					if (rootContainer != null && rootContainer.getVisibility() != View.GONE) {
						rootContainer.setVisibility(View.GONE);
						topBarView.findViewById(R.id.viewStickBg).setVisibility(View.GONE);
					}
				}


				if (getCachedParentValue() > i) {
					alpha = 255;
					if (titleView != null) {
						titleView.setTextColor(AppUtils2.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white));
						Log.d("52525252", "displayTopActionButtons:1 " );
					}
				} else {
					alpha = 0;
					if (titleView != null) {
						titleView.setTextColor(getActivity().getResources().getColor(R.color.white));
						Log.d("52525252", "displayTopActionButtons:0 " );
					}

				}
				if (headerBackground != null) {
					headerBackground.setAlpha(alpha);
					applyHeaderBackground(headerBackground, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void attachTrackSource(Track track) {
        if(track != null){
			// A track carries either the user playlist or the media item as its source, never
			// both.
			if (isPlaylist) {

				track.setPlaylist(userPlaylist);
			} else {

				track.setMediaItem(mediaItem);
			}
		}
    }

	/* Load image from url into the given ImageView */
	private void loadImage(String url, ImageView target) {
		try {
			// Empty URLs are skipped. Errors as well as Exceptions are caught and logged, so a
			// failed image load does not propagate.
			if (!TextUtils.isEmpty(url)) {
				imageLoader.displayImage(null, url, target,-1);
			}
		} catch (Exception e) {
			AppUtils.logDebug(MediaDetailsFragment.class + ":701", e.toString());
		} catch (Error e) {
			AppUtils.logDebug(MediaDetailsFragment.class + ":701", e.toString());
		}
	}

	/* Store the title and subtitle and show them in the header */
	private void setTitles(String title, String subtitle) {
		// These labels are kept for the subtitle runnable, which switches back to contentIdLabel.
		contentTypeLabel = title;
		contentIdLabel = subtitle;
		setHeaderTexts(title, subtitle);
		updateSubtitle();
		scheduleLoadingTimeout();
	}

	private void cacheTracks(PlaylistCM cm,List<Track> tracks) {
		MediaSetDetails mediaSetDetails = new MediaSetDetails(cm, false);
		// An empty or null track list caches nothing.
		if (!AppUtils2.isListEmpty(tracks)) {
			AudioCacheUtils.cacheTracks(getActivity(), tracks, mediaSetDetails);
		}
	}

	/* Show the title, and the subtitle only when there is one */
	private void setHeaderTexts(String title, String subtitle) {
		// Both views must exist. An empty subtitle hides its view instead of showing blank text.
		if (headerTitleView != null && titleView != null) {
			headerTitleView.setText(title);
			if (TextUtils.isEmpty(subtitle)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(subtitle);
			}
		}
	}

	private void makeOfflineAvailable(final PlaylistCM userPlaylist) {
		if (tracks.size() > 0) {
			boolean isAllDownloaded = true;
			for (Iterator<Track> iterator = tracks.iterator(); iterator.hasNext(); ) {
				// Only NOT_CACHED counts as missing. Any other state counts as already downloaded.
				if (AudioCacheManager2.getCacheState("" + iterator.next().getId()) == CacheStateHolder.CacheState.NOT_CACHED) {
					isAllDownloaded = false;
					break;
				}
			}

			// Playlist and source section are attached to every track before the early return, so
			// they are set even when nothing is cached.
			for (Track track : tracks) {
				track.setPlaylist(userPlaylist);
				track.setSourceSection(track.sourcesection = sourceSection);
			}

			if (isAllDownloaded) {
				AppUtils2.makeToast(
						getActivity(),
						getResources()
								.getString(R.string.already_offline_message_playlist),
						0).show();

				return;
			}
			cacheTracks(userPlaylist,tracks);
		}
	}

	private void notifyParentTabPosition() {
		if (getParentFragment() != null && getParentFragment() instanceof ContentFragment) {
			((ContentFragment) getParentFragment()).setTabsTop(cachedParentValue);
		}
	}

	/* Mark the list as empty and refresh the adapter */
	private void showNoContent() {
		String[] messages = {"No Content"};

		if (userPlaylist != null) {
			messages[0] = getString(R.string.track_result_no_content);
		}
		isEmptyAllowed = true;
		if (adapter2 != null) {
			adapter2.notifyDataSetChanged();
		}
	}

	private void layoutHeaderViews() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// The header is a square of the screen width minus the padding on both sides, e.g. 1080 px
		// with 40 px padding gives 1000. Tabs and the cache bar then take 1000 - 20 = 980.
		int WidthLayout = (int) displayMetrics.widthPixels - (AppUtils2.getPadding(getActivity()) * 2);
		LinearLayout linearPlayList = (LinearLayout) headerView.findViewById(R.id.ll_playlist_images);
		ImageView image = (ImageView) headerView.findViewById(com.facebook.R.id.image);
		RelativeLayout rl_header = (RelativeLayout) headerView.findViewById(R.id.rl_header);
		image.getLayoutParams().width = WidthLayout;
		image.getLayoutParams().height = WidthLayout;
		rl_header.getLayoutParams().width = WidthLayout;
		rl_header.getLayoutParams().height = WidthLayout;

		cacheStateContainer.getLayoutParams().width = (int) WidthLayout - AppUtils2.getPadding(getActivity()) / 2;
		ViewGroup ll_TabsTop_bg = (ViewGroup) topBarView.findViewById(R.id.ll_TabsTop_bg);
		ll_TabsTop_bg.getLayoutParams().width = (int) WidthLayout - AppUtils2.getPadding(getActivity()) / 2;

		final LinearLayout tabsLayout = (LinearLayout) headerView.findViewById(R.id.ll_Tabs);
		android.view.ViewGroup.LayoutParams parm_frame = tabsLayout.getLayoutParams();
		parm_frame.width = (int) WidthLayout - AppUtils2.getPadding(getActivity()) / 2;
		// Posting defers the read of getTop() until after layout. The offset is measured only
		// while it is still unset (<= 0), and the parent is told only about a positive value.
		tabsLayout.post(new Runnable() {

			@Override
			public void run() {
				if (cachedParentValue <= 0) {
					cachedParentValue = tabsLayout.getTop();
					if (cachedParentValue > 0) {
						notifyParentTabPosition();
					}


				}
				AppUtils.logInfo("top", "top::" + cachedParentValue);

				// Applies the initial top-bar state using offset 1.
				updateTopActionButtons(1);
			}
		});

		linearPlayList.getLayoutParams().width = (int) WidthLayout;
		linearPlayList.getLayoutParams().height = (int) WidthLayout;

		final View playlistButton = headerView
				.findViewById(R.id.main_player_content_actions_bar_button_playlist);

		// The sticky top-bar button forwards to the header button, so both share one click
		// handler.
		View button_playlist_bottomParallex=topBarView.findViewById(R.id.main_player_content_actions_bar_button_playlistTop);
		button_playlist_bottomParallex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playlistButton.performClick();
			}
		});

		playlistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Adding to a playlist needs a connection. When offline, only the no-network
				// message is shown.
				if (AppUtils2.isOnline()) {
					try {
						// Albums and playlists send all tracks of the current container. Any other
						// item is wrapped as a single Track built from mediaItem.
						if (mediaItem.getMediaType() == MediaType.ALBUM
								|| mediaItem.getMediaType() == MediaType.PLAYLIST) {

							refreshPlayerSession(mediaSetDetails.getTracks(containerId));
							showPlaylistDialog(mediaSetDetails.getTracks(containerId));
						} else {
							Track addItem = new Track(mediaItem.getId(),
									mediaItem.getTitle(), mediaItem.getAlbumName(),
									mediaItem.getArtistName(), mediaItem.getImageUrl(),
									mediaItem.getBigImageUrl(), mediaItem.getImages(),
									mediaItem.getAlbumId(), mediaItem.getTrackUrl());
							List<Track> currentPlaylist = new ArrayList<Track>();
							currentPlaylist.add(addItem);
							refreshPlayerSession(currentPlaylist);
							showPlaylistDialog(currentPlaylist);
						}
						Map<String, String> infoMap = new HashMap<String, String>();
						infoMap.put(AnalyticsKey2.SourceSection.toString(),
								sourceSection);
						infoMap.put(
								ActionKey.ActionTaken
										.toString(),
								ActionKey.AddToPlaylist.toString());
						AnalyticsTracker2.logEvent(screenName,
								infoMap);
					} catch (Exception e) {
						AppUtils.logDebug(
								getClass().getName() + ":1316",
								e.toString());
					}
				} else {
					AppUtils2.showNoNetworkMessage(getActivity());
				}
			}
		});
	}

}
