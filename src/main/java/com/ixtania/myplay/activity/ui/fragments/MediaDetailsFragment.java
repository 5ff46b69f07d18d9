package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus;
import com.ixtania.myplay.activity.playlist.UserPlaylistTrack;
import com.ixtania.myplay.activity.playlist.UserPlaylistTracklistStatus;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.EditPlaylistNameDialog;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageEditText;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.ActionKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.EventTracker;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.PlaySource;
import com.ixtania.myplay.activity.util.PopupOptionsMenu;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.SettingsHelper;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.moengage.widgets.NudgeView;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Fragment which displays detailed view of media element.
 * The screen is used for showing information about media items like Albums,
 * Playlists, Tracks etc.
 * <p>
 * Detail screen for a single media item. It builds the header, list and cache-state views, plays
 * or queues content, and reports share and scroll analytics.
 * Shows the details of an album, playlist, song or podcast, handles favourite toggling,
 * the cached-playlist receiver and queueing of tracks.
 * <p>
 * It reacts to API request callbacks through onStart(int) and onFailure, where the request codes
 * select the branch, and to player callbacks.
 */
@SuppressWarnings("deprecation")
public class MediaDetailsFragment extends BaseNotifyFragment
		implements ResponseListener, PlayerService.PlayerListener {

	/**
	 * Refreshes the track list when the player queue gets cleared.
	 */
	class ClearQueueReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.logInfo("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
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

	/**
	 * Refreshes the list when the music playback state changes.
	 */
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

	String pendingTitle;
	private LinearLayout contentLayout;
	private LinearLayout bottomLayout;
	private GlymphTextView favIconTop;
	private GlymphTextView favIcon;
	/**
	 * The context associated.
	 */
	private Context context;
	private LocalBroadcastManager broadcastManager;
	private DownloadStateReceiver adapter4;
	private String subSection;
	private String source;
	private String screenName;
	private String analyticsScreen;
	private View headerView;
	private View headerView2;
	private View footerView;
	private String pendingAction;
	String screenSource;
	private MediaItemOptionListener contentAdapter;
	private View toolbarView;
	/**
	 * Media item from which to get the content type.
	 */
	public MediaItem mediaItem;
	private PlaylistCM playlistManager;
    /**
     * The Media Set Details containing the content this fragment shows.
     */
    public MediaSetDetails mediaSetDetails;
	private ViewGroup cacheStateContainer;
	public int position;
	private ViewGroup rootContainer;
	public int itemIndex;
	private OptionsPopup.OptionListener optionListener;
	public ContentFragment playerController;
	private ColorDrawable headerBackground;
	public boolean isSelectable;
	private ImageLoader imageLoader;
	public boolean isActive;
	private DetailsAdapter adapter2;
	View rootView;
	private Fragment callingFragment;
	RecyclerView recyclerView;
	private FragmentManager fragmentManager;
	long mediaId;
	int pageIndex;
	private CachedPlaylistReceiver playerReceiver;
	long lastUpdateTime;
	List<Track> tracks;
	private NudgeView nudgeView;
	private View backgroundView;
	private DataManager dataManager;
	private TextView titleView;
	private TextView emptyMessageView;
	public MediaTrackDetails trackDetails;
	public PodcastDetails podcastDetails;
	String contentTypeLabel;
	String contentIdLabel;
	private ClearQueueReceiver clearQueueReceiver;
	/**
	 * Title text alpha, from 0 to 255. It starts fully opaque and is passed to every title update.
	 * Header background opacity from 0 to 255. It starts fully opaque, and applyHeaderBackground
	 * passes it to the title color when the alpha is not forced.
	 * Starts fully opaque, which keeps the cast icon black until the toolbar fades.
	 * This is the toolbar alpha. It starts fully opaque (0xff), and updateSubtitle switches the
	 * title color only when it is exactly 0x00.
	 */
	public int alpha = 255;
	boolean isRequestInProgress = false;
    /**
     * getMediaItems hands out this list itself, so callers that change it change the fragment's
     * list.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
	/**
	 * Posted to show the loading bar, for example when a request takes time.
	 */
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
    /**
     * List of media details items
     */
    private List<MediaItemDetail> mediaItemDetails = new ArrayList<MediaItemDetail>();
	private boolean isLoaded = false;
	private boolean initialized = false;
    /**
     * variable to hold the position for the set loads
     */
	private int lastPosition = 1;
    /**
     * hold the track count in case it's a a playlist
     */
	private int playlistTrackCount = 0;
	String sourceSection = "";
	private String parentId = "";
	String containerId = "";
	private PlayStateReceiver playStateReceiver = null;
	private boolean isPlaylist = false;
	private Handler handler = new Handler();
	private int cachedParentValue = -1;
	private int loadedTrackCount = 0;
	private ResponseListener listener;
	private boolean isRefreshed = false;
	private boolean isRegistered = false;
	private Track currentTrack = null;
	boolean isEmptyAllowed = false;
	boolean isLoading2 = true;
	private Runnable loadingTimeoutRunnable;
    private String sourceTitle;
    public int screenOrientation;
    private boolean isDarkIcon;
    private boolean isFavoriteChecked;
    public int selectedIndex;
    private boolean isFirstLoad;
    private String sourceLabel;
    private String analyticsSource;
    public boolean isLoading;
    int currentIndex;
    private String titleText;
    private int headerOffset;
    private String pendingSource;
    View contentView;
    boolean isLoadingMore = false;
    private String contentId;
	private String screenTitle;
	private String contentFeedId;
	private ViewGroup containerView;
	public int scrollPosition;
	public int toolbarHeight;
	public boolean isExpanded;
	String playerTitle;
	String playerSubtitle;
	private boolean hideSimilar;
	private boolean isViewCreated;
    private String headerTitle;
    private GlymphTextView glymphTextView;
    int itemCount;
    private String landingSource;
    public int scrollOffset;
    private String firstLabel;
    private String secondLabel;
    private String thirdLabel;
    public int firstIndex;
    public int secondIndex;
    int counter;
    private TextView infoTextView;
    String firstExtra;
    String secondExtra;
    boolean stateFlag;

	public MediaDetailsFragment() {
		// Loads the playlist tracks page by page, then caches them when requested
		listener = new ResponseListener() {
			@Override
			public void onFailure(int operationId, ApiRequest.ErrorCode errorType, String errorMessage) {
				hideLoadingDialog();
			}

			@Override
			public void onStart(int operationId) {
				showLoadingDialog(0);
			}

			@Override
			public void onSuccess(int operationId, Map<String, Object> responseObjects) {
				RequestMethod method = (RequestMethod) responseObjects.get("method");
				// The dialog is hidden on every page, since each follow-up request shows it again
				// in onStart.
				hideLoadingDialog();
				if (method == RequestMethod.TRACKLIST) {
					PlaylistCM playlist = (PlaylistCM) responseObjects.get("response_key_playist");
					UserPlaylistTracklistStatus status = (UserPlaylistTracklistStatus) responseObjects.get("response_key_track_list");
					// The action is passed unchanged into every follow-up page request, so the
					// final page still knows whether to cache (action 3).
					int action = (Integer) responseObjects.get("response_key_action");
					// Only a 200 status is processed. Any other code leaves the list unchanged.
					if (status.getStatusCode().intValue() == 200) {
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
									dataManager.fetchPlaylistContent(listener, playlist, action, loadedTrackCount + 1, 20);
									return;
								}
								if (action == 3) {
									makeOfflineAvailable(playlist);
								}
							}
						} catch (Exception e) {
							AppLogger.logException(e);
						}
					}
				}
			}
		};
		// Alternates the subtitle between the play/favorite counts and the plain subtitle
		loadingTimeoutRunnable = new Runnable() {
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
					AppLogger.logException(e);
				}
			}
		};
	}

	private void setupPlaylist(MediaSetDetails data, PlaylistCM userPlaylist) {
		ArrayList<String> artworkList = new ArrayList<>();
		List<Track> tracks = new ArrayList<>();
		this.playlistManager = userPlaylist;

		ArrayList<PlaylistItemCM> songs = data.getPlaylistItems();
		if (songs == null) {
			songs = new ArrayList<>();
		}
		// The server track count, when positive, overrides the number of items received. It is
		// captured here, before line 335 overwrites the details' count with the received size.
		playlistTrackCount = songs.size();

		if (data.getNumberOfTracks() > 0) {
			playlistTrackCount = data.getNumberOfTracks();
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
			Track track = new Track(song, this.playlistManager);
			track.setExtraData(song.getExtraData());
			tracks.add(track);

			// At most six artwork URLs are collected, under the image_500x500 key.
			if (artworkList.size() < 6) {
				artworkList.add(song.getImageUrl());
			}
		}
		this.playlistManager.setItems(songs);
		this.mediaSetDetails = data;

		data.setNumberOfTracks(songs.size());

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
		if (playlistTrackCount > 0 && !AppUtils2.isNullOrEmpty(this.playlistManager.getItems()) && playlistTrackCount == this.playlistManager.getItems().size()) {
			boolean tracksCached = true;
			for (PlaylistItemCM songs2 : this.playlistManager.getItems()) {
				// The trackId is turned into a string because cache state is keyed by string id.
				if (AudioCacheManager.getTrackCacheState(getContext(), songs2.getTrackId() + "") != CacheStateHolder.CacheState.CACHED) {
					tracksCached = false;
					break;
				}
			}

			if (tracksCached) {
				// Writes the playlist state only when it differs from CACHED.
				if (AudioCacheManager.getPlaylistCacheState(getContext(), this.playlistManager.getId() + "") != CacheStateHolder.CacheState.CACHED) {
					AudioCacheManager.updatePlaylistCacheState(getContext(), this.playlistManager.getId() + "", CacheStateHolder.CacheState.CACHED, null);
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
			((MainActivity) getActivity()).setActionBarTitle(title, "");
		}
	}

	/* Mark every item of the list as coming from the music videos section */
	private void markAsMusicVideos(List<MediaItem> items) {
		if (items != null && items.size() > 0) {
			for (MediaItem item : items) {
				item.setScreenSource(ScreenSource.musicvideos.toString());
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
						headerView.findViewById(R.id.viewStickBg).setVisibility(View.VISIBLE);
					}
				} else {
					if (rootContainer != null && rootContainer.getVisibility() != View.GONE) {
						rootContainer.setVisibility(View.GONE);
						headerView.findViewById(R.id.viewStickBg).setVisibility(View.GONE);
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

				track.setPlaylist(playlistManager);
			} else {

				track.setTag(mediaItem);
			}
		}
    }

	/* Load image from url into the given ImageView */
	private void loadImage(String url, ImageView target) {
		try {
			// Empty URLs are skipped. Errors as well as Exceptions are caught and logged, so a
			// failed image load does not propagate.
			if (!TextUtils.isEmpty(url)) {
				imageLoader.loadImage(null, url, target,-1);
			}
		} catch (Exception e) {
			AppLogger.logDebug(MediaDetailsFragment.class + ":701", e.toString());
		} catch (Error e) {
			AppLogger.logDebug(MediaDetailsFragment.class + ":701", e.toString());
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
		if (!AppUtils2.isNullOrEmpty(tracks)) {
			AudioCacheUtils.saveTracksOffline(getActivity(), tracks, mediaSetDetails);
		}
	}

	/* Show the title, and the subtitle only when there is one */
	private void setHeaderTexts(String title, String subtitle) {
		// Both views must exist. An empty subtitle hides its view instead of showing blank text.
		if (emptyMessageView != null && titleView != null) {
			emptyMessageView.setText(title);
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
				if (AudioCacheManager2.getTrackCacheState("" + iterator.next().getId()) == CacheStateHolder.CacheState.NOT_CACHED) {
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

		if (playlistManager != null) {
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
		LinearLayout linearPlayList = (LinearLayout) headerView2.findViewById(R.id.ll_playlist_images);
		ImageView image = (ImageView) headerView2.findViewById(R.id.image);
		RelativeLayout rl_header = (RelativeLayout) headerView2.findViewById(R.id.rl_header);
		image.getLayoutParams().width = WidthLayout;
		image.getLayoutParams().height = WidthLayout;
		rl_header.getLayoutParams().width = WidthLayout;
		rl_header.getLayoutParams().height = WidthLayout;

		cacheStateContainer.getLayoutParams().width = (int) WidthLayout - AppUtils2.getPadding(getActivity()) / 2;
		ViewGroup ll_TabsTop_bg = (ViewGroup) headerView.findViewById(R.id.ll_TabsTop_bg);
		ll_TabsTop_bg.getLayoutParams().width = (int) WidthLayout - AppUtils2.getPadding(getActivity()) / 2;

		final LinearLayout tabsLayout = (LinearLayout) headerView2.findViewById(R.id.ll_Tabs);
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
				AppLogger.logInfo("top", "top::" + cachedParentValue);

				// Applies the initial top-bar state using offset 1.
				updateTopActionButtons(1);
			}
		});

		linearPlayList.getLayoutParams().width = (int) WidthLayout;
		linearPlayList.getLayoutParams().height = (int) WidthLayout;

		final View playlistButton = headerView2
				.findViewById(R.id.main_player_content_actions_bar_button_playlist);

		// The sticky top-bar button forwards to the header button, so both share one click
		// handler.
		View button_playlist_bottomParallex=headerView.findViewById(R.id.main_player_content_actions_bar_button_playlistTop);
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
									mediaItem.getAlbumId(), mediaItem.getStreamUrl());
							List<Track> currentPlaylist = new ArrayList<Track>();
							currentPlaylist.add(addItem);
							refreshPlayerSession(currentPlaylist);
							showPlaylistDialog(currentPlaylist);
						}
						Map<String, String> infoMap = new HashMap<String, String>();
						infoMap.put(AnalyticsKey.SourceSection.toString(),
								sourceSection);
						infoMap.put(
								ActionKey.ActionTaken
										.toString(),
								ActionKey.AddToPlaylist.toString());
						AnalyticsTracker.logEvent(screenName,
								infoMap);
					} catch (Exception e) {
						AppLogger.logDebug(
								getClass().getName() + ":1316",
								e.toString());
					}
				} else {
					AppUtils2.showNoNetworkDialog(getActivity());
				}
			}
		});
	}

    /**
     * Picks the header artwork source. With mediaSetDetails present, a non-empty artwork URL wins
     * and the method returns early. Otherwise the image list decides: one track gives one image,
     * more tracks give a 2x2 grid. Without mediaSetDetails the same choice is made from mediaItem.
     */
    private void loadHeaderImages() {
        MediaSetDetails mediaSetDetails = this.mediaSetDetails;
        if (mediaSetDetails != null) {
            this.imageLoader = ImageLoader.getInstance(getActivity());
            if (!TextUtils.isEmpty(mediaSetDetails.getArtworkUrl())) {
                final ImageView imageView = (ImageView) this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.image);
                // 0 is View.VISIBLE.
                imageView.setVisibility(View.VISIBLE);
                this.imageLoader.loadBitmap(this.mediaSetDetails.getArtworkUrl(), new ImageLoader.ImageLoadCallback2() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        try {
                            // View.setBackground exists only from API 16, so older devices use the
                            // deprecated setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= 16) {
                                imageView.setBackground(new BitmapDrawable(MediaDetailsFragment.this.getActivity().getResources(), bitmap));
                                MediaDetailsFragment.this.isLoaded = true;
                            } else {
                                imageView.setBackgroundDrawable(new BitmapDrawable(MediaDetailsFragment.this.getActivity().getResources(), bitmap));
                                MediaDetailsFragment.this.isLoaded = true;
                            }
                            // The palette colour comes from the header bitmap, so it is applied
                            // only after a successful load.
                            MediaDetailsFragment.this.applyPaletteColor(bitmap);
                        } catch (Exception e2) {
                            AppLogger.logException(e2);
                        }
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                    }
                });
                return;
            }
            String[] imageUrls = ImageUrlBuilder.getImageUrls(this.mediaSetDetails.getImages(), 2, DataManager.getCachedDensityBucket());
            // A single-track set shows one image. The grid below is used for any other count,
            // including zero.
            if (this.mediaSetDetails.getNumberOfTracks() == 1) {
                final ImageView imageView = (ImageView) this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.image);
                imageView.setVisibility(View.VISIBLE);
                if (imageUrls != null && imageUrls.length > 0 && !TextUtils.isEmpty(imageUrls[0])) {
                    this.imageLoader.loadBitmap(imageUrls[0], new ImageLoader.ImageLoadCallback2() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            try {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    imageView.setBackground(new BitmapDrawable(MediaDetailsFragment.this.getActivity().getResources(), bitmap));
                                    MediaDetailsFragment.this.isLoaded = true;
                                } else {
                                    imageView.setBackgroundDrawable(new BitmapDrawable(MediaDetailsFragment.this.getActivity().getResources(), bitmap));
                                    MediaDetailsFragment.this.isLoaded = true;
                                }
                                MediaDetailsFragment.this.applyPaletteColor(bitmap);
                            } catch (Exception e2) {
                                AppLogger.logException(e2);
                            }
                        }

                        @Override
                        public void onFailed(Drawable drawable) {
                        }
                    });
                }
            } else {
                // Builds a 2x2 grid of artwork tiles
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Each tile is half of the width left after both side margins. For example, 1080
                // px with a 24 px margin gives rowWidth 1032 and cellSize 516. An odd rowWidth
                // loses one pixel to integer division.
                int rowWidth = displayMetrics.widthPixels - (AppUtils2.getPadding(getActivity()) * 2);
                int cellSize = rowWidth / 2;
                LinearLayout container = (LinearLayout) this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.ll_playlist_images);
                try {
                    // Clearing first keeps repeated calls from stacking extra rows into the same
                    // container.
                    container.removeAllViews();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // 1 is LinearLayout.VERTICAL, so the two rows stack top to bottom.
                container.setOrientation(1);
                LinearLayout topRow = new LinearLayout(getActivity());
                topRow.setLayoutParams(new LinearLayout.LayoutParams(rowWidth, cellSize));
                ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
                if (this.isPlaylist) {
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                }
                final ImageView topLeft = new ImageView(getActivity());
                // All four tiles share this one LayoutParams instance, so changing it resizes
                // every tile.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellSize, cellSize);
                topLeft.setLayoutParams(layoutParams);
                topLeft.setScaleType(scaleType);
                final ImageView topRight = new ImageView(getActivity());
                topRight.setLayoutParams(layoutParams);
                topRight.setScaleType(scaleType);
                topRow.addView(topLeft);
                topRow.addView(topRight);
                container.addView(topRow);
                container.setBackgroundResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                if (imageUrls != null && imageUrls.length > 0) {
                    // Only the top-left tile feeds applyPaletteColor. The other three go through
                    // loadImage and do not affect the palette.
                    this.imageLoader.loadBitmap(imageUrls[0], new ImageLoader.ImageLoadCallback2() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            try {
                                topLeft.setImageBitmap(bitmap);
                                // FIT_XY replaces the placeholder scale type only once a real
                                // bitmap has arrived.
                                topLeft.setScaleType(ImageView.ScaleType.FIT_XY);
                                MediaDetailsFragment.this.isLoaded = true;
                                MediaDetailsFragment.this.applyPaletteColor(bitmap);
                            } catch (Exception e3) {
                                AppLogger.logException(e3);
                            }
                        }

                        @Override
                        public void onFailed(Drawable drawable) {
                        }
                    });
                    // isLoaded is set as soon as a request is issued, before any bitmap arrives.
                    // It marks "a load was started", not "an image is shown".
                    this.isLoaded = true;
                } else {
                    // A missing URL leaves the tile empty over the default album background set on
                    // the container.
                    topLeft.setImageBitmap(null);
                }
                if (imageUrls != null && imageUrls.length > 1) {
                    loadImage(imageUrls[1], topRight);
                    this.isLoaded = true;
                } else {
                    topRight.setImageBitmap(null);
                }
                LinearLayout bottomRow = new LinearLayout(getActivity());
                bottomRow.setLayoutParams(new LinearLayout.LayoutParams(rowWidth, cellSize));
                final ImageView bottomLeft = new ImageView(getActivity());
                bottomLeft.setLayoutParams(layoutParams);
                bottomLeft.setScaleType(scaleType);
                final ImageView bottomRight = new ImageView(getActivity());
                bottomRight.setLayoutParams(layoutParams);
                bottomRight.setScaleType(scaleType);
                bottomRow.addView(bottomLeft);
                bottomRow.addView(bottomRight);
                container.addView(bottomRow);
                if (imageUrls != null && imageUrls.length > 2) {
                    loadImage(imageUrls[2], bottomLeft);
                    this.isLoaded = true;
                } else {
                    bottomLeft.setImageBitmap(null);
                }
                if (imageUrls != null && imageUrls.length > 3) {
                    loadImage(imageUrls[3], bottomRight);
                    this.isLoaded = true;
                } else {
                    bottomRight.setImageBitmap(null);
                }
            }
        } else {
            this.imageLoader = ImageLoader.getInstance(getActivity());
            String[] imageUrls = ImageUrlBuilder.getImageUrls(this.mediaItem.getImages(), 2, DataManager.getCachedDensityBucket());
            if (this.mediaItem.getTrackCount() == 1) {
                final ImageView imageView = (ImageView) this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.image);
                imageView.setVisibility(View.VISIBLE);
                if (imageUrls != null && imageUrls.length > 0 && !TextUtils.isEmpty(imageUrls[0])) {
                    this.imageLoader.loadBitmap(imageUrls[0], new ImageLoader.ImageLoadCallback2() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            try {
                                // The activity check skips drawing when the callback arrives after
                                // the fragment has left its activity. Without it, getResources
                                // would throw.
                                if (MediaDetailsFragment.this.getActivity() != null) {
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        imageView.setBackground(new BitmapDrawable(MediaDetailsFragment.this.getActivity().getResources(), bitmap));
                                        MediaDetailsFragment.this.isLoaded = true;
                                    } else {
                                        imageView.setBackgroundDrawable(new BitmapDrawable(MediaDetailsFragment.this.getActivity().getResources(), bitmap));
                                        MediaDetailsFragment.this.isLoaded = true;
                                    }
                                    MediaDetailsFragment.this.applyPaletteColor(bitmap);
                                }
                            } catch (Exception e3) {
                                AppLogger.logException(e3);
                            }
                        }

                        @Override
                        public void onFailed(Drawable drawable) {
                        }
                    });
                }
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int rowWidth = displayMetrics.widthPixels - (AppUtils2.getPadding(getActivity()) * 2);
                int cellSize = rowWidth / 2;
                LinearLayout container = (LinearLayout) this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.ll_playlist_images);
                try {
                    container.removeAllViews();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                container.setOrientation(1);
                ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
                if (this.isPlaylist) {
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                }
                LinearLayout topRow = new LinearLayout(getActivity());
                topRow.setLayoutParams(new LinearLayout.LayoutParams(rowWidth, cellSize));
                final ImageView topLeft = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellSize, cellSize);
                topLeft.setLayoutParams(layoutParams);
                topLeft.setScaleType(scaleType);
                final ImageView topRight = new ImageView(getActivity());
                topRight.setLayoutParams(layoutParams);
                topRight.setScaleType(scaleType);
                topRow.addView(topLeft);
                topRow.addView(topRight);
                container.addView(topRow);
                LinearLayout bottomRow = new LinearLayout(getActivity());
                bottomRow.setLayoutParams(new LinearLayout.LayoutParams(rowWidth, cellSize));
                final ImageView bottomLeft = new ImageView(getActivity());
                bottomLeft.setLayoutParams(layoutParams);
                bottomLeft.setScaleType(scaleType);
                final ImageView bottomRight = new ImageView(getActivity());
                bottomRight.setLayoutParams(layoutParams);
                bottomRight.setScaleType(scaleType);
                bottomRow.addView(bottomLeft);
                bottomRow.addView(bottomRight);
                container.addView(bottomRow);
                // The default background is set after both rows are added. It shows through any
                // tile left empty.
                container.setBackgroundResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                // In this branch tiles are filled only with two or more URLs. With a single URL
                // all four tiles stay empty and only the default background shows.
                if (imageUrls != null && imageUrls.length > 1) {
                    if (imageUrls != null && imageUrls.length > 0) {
                        this.imageLoader.loadBitmap(imageUrls[0], new ImageLoader.ImageLoadCallback2() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                try {
                                    topLeft.setImageBitmap(bitmap);
                                    topLeft.setScaleType(ImageView.ScaleType.FIT_XY);
                                    MediaDetailsFragment.this.isLoaded = true;
                                    MediaDetailsFragment.this.applyPaletteColor(bitmap);
                                } catch (Exception e4) {
                                    AppLogger.logException(e4);
                                }
                            }

                            @Override
                            public void onFailed(Drawable drawable) {
                            }
                        });
                        this.isLoaded = true;
                    } else {
                        topLeft.setImageBitmap(null);
                    }
                    if (imageUrls != null && imageUrls.length > 1) {
                        loadImage(imageUrls[1], topRight);
                        this.isLoaded = true;
                    } else {
                        topRight.setImageBitmap(null);
                    }
                    if (imageUrls != null && imageUrls.length > 2) {
                        loadImage(imageUrls[2], bottomLeft);
                        this.isLoaded = true;
                    } else {
                        bottomLeft.setImageBitmap(null);
                    }
                    if (imageUrls != null && imageUrls.length > 3) {
                        loadImage(imageUrls[3], bottomRight);
                        this.isLoaded = true;
                    } else {
                        bottomRight.setImageBitmap(null);
                    }
                }
            }
        }
    }

    // Plays the linked video once, shortly after the screen opens
    private void playVideoIfNeeded() {
        try {
            // Runs only when the arguments carry a video id and HomeActivity.isCastConnected is
            // false. The runnable then sets the flag to true, so later calls do not schedule it
            // again. A null arguments bundle throws here and is caught by the outer try.
            if (getFragmentArguments().getString("video_in_audio_content_id") != null && !HomeActivity.isCastConnected) {
                // The 200 ms delay lets the screen finish opening before the video action starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HomeActivity.isCastConnected = true;
                            Map<String, String> map = new HashMap<>();
                            // The analytics event is logged before checking whether any video
                            // exists, so it fires even when nothing plays.
                            map.put(AnalyticsKey.SourceSection.toString(), MediaDetailsFragment.this.sourceSection);
                            map.put(ActionKey.ActionTaken.toString(), ActionKey.Videos.toString());
                            AnalyticsTracker.logEvent(MediaDetailsFragment.this.screenName, map);
                            MediaTrackDetails mediaTrackDetails = MediaDetailsFragment.this.trackDetails;
                            // Returns unless either the track details or the set details report a
                            // video.
                            if (mediaTrackDetails == null || !mediaTrackDetails.hasVideo()) {
                                MediaSetDetails mediaSetDetails = MediaDetailsFragment.this.mediaSetDetails;
                                if (mediaSetDetails == null || !mediaSetDetails.hasVideo()) {
                                    return;
                                }
                            }
                            // Albums and playlists show related videos from mediaSetDetails.
                            // Tracks fetch media metadata with this fragment as the listener. Any
                            // other media type does nothing.
                            if (MediaDetailsFragment.this.mediaItem.getMediaType() != MediaType.ALBUM && MediaDetailsFragment.this.mediaItem.getMediaType() != MediaType.PLAYLIST) {
                                if (MediaDetailsFragment.this.mediaItem.getMediaType() == MediaType.TRACK) {
                                    MediaDetailsFragment.this.dataManager.fetchMediaMetadata(MediaDetailsFragment.this.trackDetails, MediaDetailsFragment.this.mediaItem, MediaDetailsFragment.this);
                                }
                            } else {
                                MediaDetailsFragment mediaDetailsFragment = MediaDetailsFragment.this;
                                mediaDetailsFragment.showVideoRelated(mediaDetailsFragment.mediaSetDetails);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }, 200L);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void loadSingleArtwork() {
        final ImageView imageView = (ImageView) this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.image);
        // Playlists hide the single image (8 is View.GONE) and use the grid layout instead.
        if (this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
            imageView.setVisibility(View.GONE);
            loadHeaderImages();
            return;
        }
        String imageUrl = "";
        if (this.mediaItem.getMediaType() == MediaType.TRACK) {
            // Tracks request image size 2 and other types size 0, both at the data manager's
            // density bucket.
            String[] imageUrls = ImageUrlBuilder.getImageUrls(this.mediaItem.getImages(), 2, this.dataManager.getDensityBucket());
            if (imageUrls != null && imageUrls.length > 0) {
                imageUrl = imageUrls[0];
            }
            // For type code "110" the item's own image URL replaces the one built from the image
            // list.
            if (this.mediaItem.getContentTypeId() != null && this.mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                imageUrl = this.mediaItem.getImageUrl();
            }
        } else {
            String[] imageUrls = ImageUrlBuilder.getImageUrls(this.mediaItem.getImages(), 0, this.dataManager.getDensityBucket());
            if (imageUrls != null && imageUrls.length > 0) {
                imageUrl = imageUrls[0];
            }
            if (this.mediaItem.getContentTypeId() != null && this.mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                imageUrl = this.mediaItem.getImageUrl();
            }
        }
        this.imageLoader = ImageLoader.getInstance(getActivity());
        // Any request already tied to this view is cancelled before the new load starts.
        ImageLoader.getInstance(this.context).cancel(imageView);
        // No request is made for an empty URL, so the image view keeps whatever it showed before.
        if (this.context != null && this.mediaItem != null && imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance(this.context).loadBitmap(imageUrl, new ImageLoader.ImageLoadCallback2() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    try {
                        imageView.setImageBitmap(bitmap);
                        MediaDetailsFragment.this.applyPaletteColor(bitmap);
                        MediaDetailsFragment.this.isLoaded = true;
                    } catch (Exception e2) {
                        AppLogger.logException(e2);
                    }
                }

                @Override
                public void onFailed(Drawable drawable) {
                    imageView.setImageBitmap(null);
                    // On failure the bitmap is cleared and the default album tile is shown
                    // instead.
                    imageView.setImageResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                }
            });
        }
    }

    /**
     * Builds "year | language | N songs". Playlists drop the year. For example, year 2015, Hindi
     * and 12 tracks give "2015 | Hindi | 12 songs"; a playlist gives "Hindi | 12 songs". The song
     * count is always appended, even when both fields are null.
     */
    private String buildDetailsSubtitle(MediaSetDetails mediaSetDetails) {
        String subtitle = "";
        if (mediaSetDetails.getYear() != null) {
            subtitle = mediaSetDetails.getYear() + " | ";
        }
        if (this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
            subtitle = "";
        }
        if (mediaSetDetails.getLanguage() != null) {
            subtitle = subtitle + mediaSetDetails.getLanguage() + " | ";
        }
        return subtitle + mediaSetDetails.getNumberOfTracks() + " songs";
    }

    /**
     * Builds "year | language" with no song count. With a year but no language the result is "2015
     * | ". With neither it is an empty string. Playlists drop the year.
     */
    private String buildTrackSubtitle(MediaTrackDetails mediaTrackDetails) {
        String subtitle = "";
        if (mediaTrackDetails.getReleaseYear() != null) {
            subtitle = mediaTrackDetails.getReleaseYear() + " | ";
        }
        if (this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
            subtitle = "";
        }
        if (mediaTrackDetails.getLanguage() != null) {
            subtitle = subtitle + mediaTrackDetails.getLanguage();
        }
        return subtitle;
    }

    private void showPlaylistDialog(List<Track> list) {
        // The dialog is shown only while the activity is alive and only for a non-empty track
        // list.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (list != null && list.size() > 0) {
                PlaylistDialog.newInstance(list, false, this.screenName).show(this.fragmentManager, "PlaylistDialogFragment");
            }
        }
    }

    /**
     * Same rule as buildTrackSubtitle, applied to the podcast's release year and language.
     */
    private String buildPodcastSubtitle(Podcast podcast) {
        String subtitle = "";
        if (podcast.getReleaseYear() != null) {
            subtitle = podcast.getReleaseYear() + " | ";
        }
        if (this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
            subtitle = "";
        }
        if (podcast.getLanguage() != null) {
            subtitle = subtitle + podcast.getLanguage();
        }
        return subtitle;
    }

    private void showLoadingBar() {
        try {
            // Any failure to find or show the bar is only printed and does not stop the caller.
            this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.search_results_loading_bar_progress).setVisibility(View.VISIBLE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void hideLoadingBar() {
        try {
            this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Rebinds the header's favourite buttons once details arrived; user playlists hide them.
     */
    private void updateActionButtons() {
        bindFavouriteViews();
        hideHeaderButtons();
    }

    /**
     * Marks every item as a video, in place, before the list goes to the video player.
     */
    private void setMediaType(List<MediaItem> mediaItems) {
        for (MediaItem item : mediaItems) {
            item.setMediaContentType(MediaContentType.VIDEO);
            item.setMediaType(MediaType.VIDEO);
        }
    }

    /**
     * After a failed request: the pending loading bar and the loading dialog go away.
     */
    private void onRequestFinished() {
        handler.removeCallbacks(refreshRunnable);
        hideLoadingBar();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideLoadingDialog();
        }
    }

    /**
     * When hosted inside a ContentFragment, that container's arguments are used. Otherwise the
     * hosting activity's intent extras are used, which may be null.
     */
    private Bundle getFragmentArguments() {
        ContentFragment container = this.playerController;
        if (container != null) {
            return container.getArguments();
        }
        // A page home adds without a host was handed its arguments itself.
        if (getArguments() != null) {
            return getArguments();
        }
        return getActivity().getIntent().getExtras();
    }

    private void scheduleLoadingTimeout() {
        cancelScrollHide();
        // cancelScrollHide runs first, then loadingTimeoutRunnable is posted to fire after 3000
        // ms.
        this.handler.postDelayed(this.loadingTimeoutRunnable, 3000L);
    }

    /**
     * Collects the tracks from mediaItemDetails in order and skips entries whose track is null.
     * Returns an empty list, never null, when there are no details.
     */
    private ArrayList<Track> getTracks() {
        ArrayList<Track> arrayList = new ArrayList<>();
        List<MediaItemDetail> list = this.mediaItemDetails;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < this.mediaItemDetails.size(); i++) {
                Track track = this.mediaItemDetails.get(i).getTrack();
                if (track != null) {
                    arrayList.add(track);
                }
            }
        }
        return arrayList;
    }

    private void unregisterPlayerReceiver() {
        // Playlists skip unregistering playerReceiver. Otherwise it is unregistered only while an
        // activity is attached and a receiver exists.
        if (this.isPlaylist) {
            return;
        }
        if (getActivity() != null && this.playerReceiver != null) {
            getActivity().unregisterReceiver(this.playerReceiver);
        }
    }

    // Switches the cast button between white and black as the header alpha crosses 160
    private void updateCastButtonColor() {
        int color;
        boolean darkIcon = this.isDarkIcon;

        // isDarkIcon acts as a latch, so the colour changes only when alpha crosses 160, not on
        // every scroll step. For example, alpha 200 to 150 sets white and flips the flag; 150 to
        // 100 does nothing; back to 170 sets black.
        if (!darkIcon && (this.alpha == 0 || this.alpha < 160)) {
            color = com.ixtania.myplay.activimd.R.color.white;
            // The flag flips before the menu lookup. If the lookup below fails, the colour is not
            // retried until the next crossing.
            this.isDarkIcon = true;
        } else if (darkIcon && this.alpha >= 160) {
            color = com.ixtania.myplay.activimd.R.color.black;
            this.isDarkIcon = false;
        } else {
            return;
        }

        MenuItem findItem = null;
        try {
            // The cast menu item comes from MediaDetailsActivity's menu when hosted there,
            // otherwise from HomeActivity.instance. Any lookup exception is logged and leaves
            // findItem null.
            if (getActivity() instanceof MediaDetailsActivity) {
                findItem = ((MediaDetailsActivity) getActivity()).getMenu().findItem(com.ixtania.myplay.activimd.R.id.media_route_menu_item);
            } else {
                findItem = HomeActivity.instance.getMenu().findItem(com.ixtania.myplay.activimd.R.id.media_route_menu_item);
            }
        } catch (Exception e2) {
            AppLogger.logException(e2);
        }

        if (findItem != null) {
            MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(findItem);

            // The route button is assumed to be a CustomMediaRouteButton, the only type that
            // accepts the colour resource.
            if (mediaRouteActionProvider != null && mediaRouteActionProvider.getMediaRouteButton() != null) {
                ((CustomMediaRouteButton) mediaRouteActionProvider.getMediaRouteButton()).setColor(color);
            }
        }
    }

    private void updateFavouriteState(int isFavourite) {
        // 1 means favourite and 0 means not. Any other value leaves both icons and the selected
        // state unchanged.
        if (isFavourite == 1) {
            this.favIcon.setImageResource(com.ixtania.myplay.activimd.R.string.ic_favourite_outline_feel);
            this.favIconTop.setImageResource(com.ixtania.myplay.activimd.R.string.ic_favourite_outline_feel);
            // The selected state of both layouts follows the icon so their drawable states match
            // the favourite status.
            this.contentLayout.setSelected(true);
            this.bottomLayout.setSelected(true);
        } else if (isFavourite == 0) {
            this.favIcon.setImageResource(com.ixtania.myplay.activimd.R.string.ic_favourite_white);
            this.favIconTop.setImageResource(com.ixtania.myplay.activimd.R.string.ic_favourite_white);
            this.contentLayout.setSelected(false);
            this.bottomLayout.setSelected(false);
        }
    }

    /**
     * Only a positive value is cached. A zero or negative parent value is fetched again on every
     * call. Returns 0 when the parent is not a ContentFragment.
     */
    private int getCachedParentValue() {
        int value = this.cachedParentValue;
        if (value > 0) {
            return value;
        }
        if (getParentFragment() != null && (getParentFragment() instanceof ContentFragment)) {
            int parentValue = ((ContentFragment) getParentFragment()).getParentValue();
            this.cachedParentValue = parentValue;
            return parentValue;
        }
        return 0;
    }

    private void applyPaletteColor(Bitmap bitmap){

        try{
            // Palette generates asynchronously, and the listener updates the header views when it
            // finishes. Exceptions are logged both around the request and inside the listener.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    try{
                        Palette.Swatch swatch=palette.getDarkVibrantSwatch();

                        // The swatch fallback order is dark vibrant, dark muted, muted, then light
                        // muted. If none exists, the play_btn_color_detail resource color is used.
                        if (swatch==null){
                            swatch=palette.getDarkMutedSwatch();
                        }if (swatch==null){
                            swatch=palette.getMutedSwatch();
                        }if (swatch==null){
                            swatch=palette.getLightMutedSwatch();
                        }
                        int color;
                        if (swatch == null){
                            color   = getActivity().getResources().getColor(R.color.play_btn_color_detail);
                        }else{
                            color   = swatch.getRgb();
                        }

                        // Both gradient stops use the same color, so the result is a solid fill.
                        // The 1000f corner radius rounds any button smaller than 2000 px fully at
                        // its ends.
                        GradientDrawable gd = new GradientDrawable(
                                GradientDrawable.Orientation.TL_BR,
                                new int[] {color ,color});
                        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT) ;
                        gd.setGradientRadius(1000f);
                        gd.setCornerRadius(1000f);
                        int sdk = android.os.Build.VERSION.SDK_INT;

                        RelativeLayout rlPlayBtn=headerView2.findViewById(R.id.rlPlayBtn);
                        RelativeLayout rlPlayBtnTop = headerView.findViewById(R.id.rlPlayBtn_top);
                        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                        // the deprecated setBackgroundDrawable.
                        if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            rlPlayBtn.setBackgroundDrawable(gd);
                            rlPlayBtnTop.setBackgroundDrawable(gd);
                        } else {
                            rlPlayBtn.setBackground(gd);
                            rlPlayBtnTop.setBackground(gd);
                        }
                        // pageIndex keeps the chosen palette color, and it is reused for the
                        // sticky header background and its shadow strip.
                        pageIndex = color;
                        headerView.findViewById(R.id.viewStickBg).setBackgroundColor(pageIndex);
                        LinearLayout llStickTopShadow=headerView.findViewById(R.id.llStickTopShadow);
                        llStickTopShadow.setBackgroundColor(pageIndex);
                    }catch (Exception e){
                        AppLogger.logException(e);
                    }


                }
            });
        }   catch (Exception e){
            AppLogger.logException(e);
        }


    }


    /**
     * This returns 0 both for a null or empty list and when no id matches, so a caller cannot tell
     * "not found" from "first item".
     */
    private int indexOfItem(List<MediaItem> mediaItems, MediaItem mediaItem) {
        if (mediaItems != null && mediaItems.size() > 0)
            for (int i = 0; i < mediaItems.size(); i++) {
                if (mediaItems.get(i).getId() == mediaItem.getId()) {
                    return i;
                }
            }
        return 0;
    }


    /**
     * This runs only for PLAYLIST items when isPlaylist is false. The cache check runs on a
     * background thread, and the button update is posted back to the UI thread.
     */
    private void cachePlaylistTracks() {
        try {
            if (!isPlaylist) {
                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    BackgroundExecutor.getInstance();
                    BackgroundExecutor.execute(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                if (adapter2 != null) {
                                    ArrayList<Track> tracks = getTracks();
                                    if (AudioCacheManager.isMediaCached(getActivity(), tracks, mediaItem, mediaSetDetails)) {
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    try {
                                                        // The flag is true only for the duration of this
                                                        // call, so updateOfflineButtonState sees first-load
                                                        // state, and it is false again afterwards.
                                                        isFirstLoad = true;
                                                        updateOfflineButtonState();
                                                        isFirstLoad = false;
                                                    } catch (Exception e) {
                                                        AppLogger.logException(e);
                                                    }


                                                }
                                            });
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }


                        }
                    });
                }
            }
        } catch (Exception e) {

            AppLogger.logException(e);
        }
    }

    /**
     * Controls the visibility of the song/album details layout
     */
    private void applyDetailsVisibility() {
        RelativeLayout RL_forAlbumPlaylistDetails = (RelativeLayout) headerView2
                .findViewById(R.id.relativelayout_panel_for_album_and_playlist);
        RelativeLayout RL_forSongDetails = (RelativeLayout) headerView2
                .findViewById(R.id.media_details_mid_right_song_details);

        // Below LL layouts are not in use, make them invisible.
        LinearLayout LL_forAlbumDetails = (LinearLayout) headerView2
                .findViewById(R.id.linearlayout_media_details_album_details_year_and_genre);
        LinearLayout LL_forSongDetails = (LinearLayout) headerView2
                .findViewById(R.id.linearlayout_media_details_song_details_year_and_genre);
        // Albums and playlists show the album/playlist panel. Every other type shows the song
        // details panel. The two year-and-genre layouts are hidden in all cases.
        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            LL_forAlbumDetails.setVisibility(View.GONE);
            LL_forSongDetails.setVisibility(View.GONE);
            RL_forSongDetails.setVisibility(View.GONE);
            RL_forAlbumPlaylistDetails.setVisibility(View.VISIBLE);

        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            LL_forAlbumDetails.setVisibility(View.GONE);
            LL_forSongDetails.setVisibility(View.GONE);
            RL_forSongDetails.setVisibility(View.GONE);
            RL_forAlbumPlaylistDetails.setVisibility(View.VISIBLE);
        } else {
            LL_forAlbumDetails.setVisibility(View.GONE);
            LL_forSongDetails.setVisibility(View.GONE);
            RL_forSongDetails.setVisibility(View.VISIBLE);
            RL_forAlbumPlaylistDetails.setVisibility(View.GONE);
        }

        // Content type ids "110" and "109" hide the song details panel whatever the media type
        // branch above chose.
        if (mediaItem.getContentTypeId() != null && (mediaItem.getContentTypeId().equalsIgnoreCase("110") || mediaItem.getContentTypeId().equalsIgnoreCase("109"))) {
            RL_forSongDetails.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the sub header text, colored according to the current toolbar alpha.
     */
    private void updateSubtitle() {
        if (!TextUtils.isEmpty(contentIdLabel) && titleView != null) {
            titleView.setText(contentIdLabel);
            titleView.setVisibility(View.VISIBLE);
            titleView.requestLayout();
            // An alpha of 0x00 means a transparent toolbar, so the text is white. Any other value
            // uses the theme's toolbar title color.
            if (alpha == 0x00)
                titleView.setTextColor(getActivity().getResources().getColor(R.color.white));
            else
                 titleView.setTextColor(AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white));
        }
    }


    /**
     * This depends on bindFavouriteViews having set contentLayout and bottomLayout. It hides both
     * favourite button layouts for playlists.
     */
    private void hideHeaderButtons() {
        if (isPlaylist) {
            contentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each view is looked up only while its field is null. The click listeners are set again on
     * every call. titleView and emptyMessageView need backgroundView, which is bound only when
     * headerView exists.
     */
    private void bindHeaderViews() {
        if (backgroundView == null) {
            if (headerView!=null)
            backgroundView = headerView.findViewById(R.id.ll_detail_page_header);
        }
        if (titleView == null) {
            titleView = (TextView) backgroundView.findViewById(R.id.header_sub);
        }
        if (emptyMessageView == null) {
            // Playlists use the header_playlist text view. All other items use the plain header
            // view.
            if (isPlaylist) {
                emptyMessageView = (TextView) backgroundView.findViewById(R.id.header_playlist);

            } else {
                emptyMessageView = (TextView) backgroundView.findViewById(R.id.header);
            }
            emptyMessageView.setVisibility(View.VISIBLE);

        }

        View shareImage = headerView.findViewById(R.id.iv_item_main_actionbar_share);
        View overflowImage = headerView.findViewById(R.id.iv_item_main_actionbar_menu);
        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        overflowImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOptionsMenu(v);
            }
        });
    }

    /**
     * This needs both headerView2 and headerView. It is skipped entirely when headerView2 is null,
     * which leaves the favourite fields unset.
     */
    private void bindFavouriteViews() {
        if (headerView2 != null) {
            favIcon = (GlymphTextView) headerView2.findViewById(R.id.iv_media_fav);
            contentLayout = (LinearLayout) headerView2.findViewById(R.id.button_media_fav);

            favIconTop = headerView.findViewById(R.id.iv_media_fav_top);
            bottomLayout = headerView.findViewById(R.id.button_media_favTop);
        }
    }

    private void setupPlayButton(String source) {
        // The single artwork is loaded only before initialization completes, so later calls only
        // rebind the click listeners.
        if (!initialized) {
            loadSingleArtwork();
        }
        ImageView imgPlay = (ImageView) headerView2.findViewById(R.id.image_play);
        ImageView imgPlayTop = (ImageView) headerView.findViewById(R.id.image_play_top);
        imgPlayTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top button forwards to the main one, so both share one click path and one
                // disable window.
                imgPlay.performClick();
            }
        });
        imgPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both play buttons stay disabled for 2000 ms, so repeated taps within that window
                // cannot queue the same tracks again. The handler must already be set when this
                // runs.
                imgPlay.setEnabled(false);
                imgPlayTop.setEnabled(false);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                imgPlay.setEnabled(true);
                                imgPlayTop.setEnabled(true);
                            }catch (Exception e){
                                AppLogger.logException(e);
                            }


                        }
                    }, 2000);

                String title = "";
                // Albums and playlists play their whole track list from the set details. Any other
                // type plays a single Track built from mediaItem.
                if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    // The item's collection title is preferred. The set details title is used only
                    // when the collection title is empty and details are loaded.
                    if (!TextUtils.isEmpty(mediaItem.getCollectionTitle())) {
                        title = mediaItem.getCollectionTitle();
                    }
                    if (TextUtils.isEmpty(title)) {
                        if (mediaSetDetails != null) {
                            title = mediaSetDetails.getTitle();
                        }
                    }
                    if (mediaSetDetails != null) {
                        List<Track> tracks = mediaSetDetails.getTracks(containerId, parentId, mediaItem.getSection(), title, mediaItem);
                        if (tracks != null)
                            showTracksInPlayer(mediaSetDetails.getTracks(containerId, parentId, mediaItem.getSection(), title, mediaItem), screenName, sourceSection, 0);
                    }

                    Map<String, String> eventValues = new HashMap<>();

                    eventValues.put(AnalyticsKey.SourceSection.toString(), sourceSection);
                    eventValues.put(ActionKey.ActionTaken.toString(), ActionKey.PlayAll.toString());
                    eventValues.put(ActionKey.PlayAllTapped.toString(), ActionKey.yes.toString());
                    AnalyticsTracker.logEvent(screenName, eventValues);

                    // sourceSection must be non-null here. A source label is used as the analytics
                    // label only if it contains "top", ignoring case. Otherwise the label is Album
                    // or Playlist by media type.
                    if (sourceSection.equals(ScreenSource.Search.toString())) {

                        String analyticLabel = null;


                        if (!TextUtils.isEmpty(sourceLabel) && sourceLabel.toLowerCase().contains("top")) {
                            analyticLabel = sourceLabel;
                        }
                        if (mediaItem.getMediaType() == MediaType.ALBUM)
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Search.toString(), AnalyticsAction.SearchRecentTappedToPlay.toString(), TextUtils.isEmpty(analyticLabel) ? AnalyticsLabel.Album.toString() : analyticLabel, 0);
                        else
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Search.toString(), AnalyticsAction.SearchRecentTappedToPlay.toString(), TextUtils.isEmpty(analyticLabel) ? AnalyticsLabel.Playlist.toString() : analyticLabel, 0);
                    }

                } else {

                    if (!TextUtils.isEmpty(mediaItem.getCollectionTitle())) {
                        title = mediaItem.getCollectionTitle();
                    }
                    Track item = new Track(mediaItem.getId(), mediaItem.getTitle(),
                            mediaItem.getAlbumName(), mediaItem.getArtistName(),
                            mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                            mediaItem.getImages(), mediaItem.getAlbumId(),sourceSection);
                    item.setSection(mediaItem.getSection());
                    item.setParentId(parentId);
                    item.setExtraInfo(mediaItem.getExtraInfo());
                    item.setContainerTitle(title);
                    item.setContentTypeId(mediaItem.getContentTypeId());
                    // This requires an attached activity. A playlist item passed in the launching
                    // intent under "EXTRA_PLAYLIST_ITEM" is attached to the track only when
                    // present.
                    UserPlaylist loader = (UserPlaylist) getActivity().getIntent().
                            getSerializableExtra("EXTRA_PLAYLIST_ITEM");
                    if (loader != null) {
                        item.setTag(loader);
                    }
                    item.setContainerTitle(sourceLabel);


                    List<Track> tempList = new ArrayList<Track>();
                    tempList.add(item);
                    showTracksInPlayer(tempList, screenName, sourceSection, 0);

                    Map<String, String> eventValues = new HashMap<>();
                    eventValues.put(AnalyticsKey.TitleOfTheSong.toString(), mediaItem.getTitle());
                    eventValues.put(mediaItem.getMediaType().toString(), AppUtils2.getContentName(mediaItem));
                    // This reads the field, not the source parameter of setupPlayButton, which
                    // shadows it inside this method.
                    eventValues.put(AnalyticsKey.Source.toString(), MediaDetailsFragment.this.source);
                    eventValues.put(AnalyticsKey.SubSection.toString(), subSection);
                    AnalyticsTracker.logEvent(AnalyticsEvent.SongSelectedForPlay.toString(), eventValues);
                }


            }
        });
    }

    private void refreshDetailsLayout(View view) {
        applyDetailsVisibility();
    }

    private void updateSongCountText() {
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {

            if (isPlaylist) {

                String text = mediaItem.getTrackCount() + " "
                        + AppUtils2.translateText(context, mediaItem.getTrackCount() < 2 ? getString(R.string.search_results_layout_bottom_text_for_track) : getString(R.string.home_music_tile_playlist_decription_songs_amount));
            } else {

                String text = mediaSetDetails.getNumberOfTracks() + " "
                        + AppUtils2.translateText(context, mediaSetDetails.getNumberOfTracks() < 2 ? getString(R.string.search_results_layout_bottom_text_for_track) : getString(R.string.home_music_tile_playlist_decription_songs_amount));

            }

        }
    }


    private void cacheMediaDetails() {
        try {

            // Playlists are stored from playlistManager under the "my_playlist" type. Other items
            // store mediaSetDetails under their media type name. Both are keyed by the item id as
            // a string.
            if (isPlaylist) {
                String playListJsonString = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG)
                        .toJson(playlistManager);
                AudioCacheManager.saveMediaDetails(getActivity(), mediaItem.getId() + "",
                        "my_playlist", playListJsonString);
            } else {
                String mediaSetJsonString = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG)
                        .toJson(mediaSetDetails);
                AudioCacheManager.saveMediaDetails(getActivity(), mediaItem.getId() + "",
                        mediaItem.getMediaType().toString(),
                        mediaSetJsonString);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    /**
     * Loads the artwork of the given item into the given image view.
     */
    private void loadItemArt(final MediaItem item, final ImageView imageView) {
        try {
            String address = "";
            int defaultImageResId = 0;
            if (item.getImages() != null) {
                if (item.getMediaType() == MediaType.VIDEO) {
                    String[] address1 = ImageUrlBuilder.getImageUrls(item.getImages(), 1, DataManager.getCachedDensityBucket());
                    if (address1 != null && address1.length > 0) {
                        address = address1[0];
                    }
                    if (TextUtils.isEmpty(address))
                        address = item.getImageUrl();
                    if (TextUtils.isEmpty(address))
                        address = item.getBigImageUrl();


                    defaultImageResId = R.drawable.background_home_tile_video_default;
                } else {

                    String addressX3 = ImageUrlBuilder.getImageUrl(item.getImages());

                    if (item.getMediaType() == MediaType.PLAYLIST && !TextUtils.isEmpty(item.getArtworkUrl())) {
                        addressX3 = item.getArtworkUrl();
                    }
                    address = addressX3;

                    defaultImageResId = R.drawable.background_home_tile_album_default;
                }
            } else {
                defaultImageResId = R.drawable.background_home_tile_album_default;
            }

            // With no activity or no address, only the placeholder drawable is shown, and no URL
            // is requested.
            if (getActivity() == null || TextUtils.isEmpty(address)) {
                imageLoader.loadImage(null, null, imageView, defaultImageResId, null);
                return;
            }
            imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            }, address, imageView, defaultImageResId, ImageLoader.REQUEST_TAG);
        } catch (Error e) {

            AppLogger.logDebug(MediaDetailsFragment.class + ":701", e.toString());

        }
    }
    private void inflateActionBarLayouts() {


        // Inflation is delayed by 250 ms, and it is skipped if headerView is still null when the
        // runnable runs. setupViews is called only after both layouts are inflated into the
        // header.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (headerView!=null){
                        RelativeLayout rl_detail_toolbar=headerView.findViewById(R.id.rl_detail_toolbar);
                        getLayoutInflater().inflate(R.layout.actionbar_header_detail_pager, rl_detail_toolbar, true);
                        RelativeLayout rl_TabsTop=headerView.findViewById(R.id.rl_TabsTop);
                        getLayoutInflater().inflate(R.layout.view_media_detail_top_actions, rl_TabsTop, true);
                        setupViews(getLayoutInflater());
                    }
                }catch (Exception e){
                    AppLogger.logException(e);
                }

            }
        },250);
    }

    private void showMediaSetDetails(MediaSetDetails details) {
        // Any exception here abandons the rest of the setup, including the click listeners
        // installed below.
        try {
            setupPlayButton(mediaItem.getTitle());
            refreshDetailsLayout(headerView2);
            populateItems(details);
            // A playlist with no songs says so under its header.
            if (mediaItemDetails.isEmpty()) {
                showNoContent();
            }

            adapter2 = new DetailsAdapter(details);
            adapter2.setShowLoader(true);
            recyclerView.setAdapter(adapter2);
            recyclerView.setVisibility(View.VISIBLE);
            // Posted so the scroll reset runs after the new adapter has been attached and laid
            // out. Scrolling before that would be overridden by the layout pass.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        recyclerView.scrollTo(0, 0);
                        recyclerView.scrollToPosition(0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } catch (Error e1) {
                        e1.printStackTrace();
                    }
                }
            });
            try {
                // A negative total count keeps the loading bar visible. Zero or more hides it.
                if (details.getNumberOfTracks() >= 0) {
                    headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                }
            } catch (Exception e1) {
                AppLogger.logException(e1);
            }
            LanguageTextView albumDetailsYear = (LanguageTextView) headerView2.findViewById(R.id.text_view_media_details_album_details_year);
            LanguageTextView albumDetailsGenre = (LanguageTextView) headerView2.findViewById(R.id.text_view_media_details_album_details_genre);
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                // A null year or genre leaves whatever text the view already had.
                if (details.getYear() != null)
                    albumDetailsYear.setText(details.getYear());
                if (details.getGenre() != null)
                    albumDetailsGenre.setText(details.getGenre());
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                updateSongCountText();

            }

            // The bottom bar forwards its taps to contentLayout, so both share one favourite
            // handler and one selected state.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentLayout.performClick();
                }
            });


            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (AppUtils2.isOnline()) {
                        try {
                            // A selected view is treated as already favourited, so the tap removes
                            // it; otherwise the tap adds it. The icons change before the server
                            // response arrives.
                            if (v.isSelected()) {
                                favIcon.setImageResource(R.string.ic_favourite_white);
                                favIconTop.setImageResource(R.string.ic_favourite_white);
                                // Both layouts are disabled right after the tap so a second tap
                                // cannot send a duplicate request. This method never re-enables
                                // them.
                                contentLayout.setEnabled(false);
                                bottomLayout.setEnabled(false);
                                // Content type "110" maps to "podcast_track" and "109" maps to
                                // "podcast_album". Any other id leaves analyticsScreen holding
                                // whatever value it already had.
                                if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                                    analyticsScreen = "podcast_track";
                                } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                    analyticsScreen = "podcast_album";
                                }
                                dataManager.removeFavourite(String.valueOf(mediaItem.getId()), analyticsScreen, MediaDetailsFragment.this);
                            } else {
                                favIcon.setImageResource(R.string.ic_favourite_outline_feel);
                                favIconTop.setImageResource(R.string.ic_favourite_outline_feel);
                                contentLayout.setEnabled(false);
                                bottomLayout.setEnabled(false);
                                if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                                    analyticsScreen = "podcast_track";
                                } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                    analyticsScreen = "podcast_album";
                                }
                                dataManager.toggleFavourite(String.valueOf(mediaItem.getId()), analyticsScreen, MediaDetailsFragment.this);

                                AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), analyticsScreen, String.valueOf(mediaItem.getId()));

                                SettingsHelper settingshelper = new SettingsHelper(context);
                                settingshelper.setFavoritesChanged(true);

                                Map<String, String> dataTitleFavorite = new HashMap<String, String>();
                                dataTitleFavorite.put(AnalyticsKey.TitleContentID.toString(), mediaItem.getTitle() + "_" + mediaItem.getId());
                                dataTitleFavorite.put(AnalyticsKey.Type.toString(), mediaItem.getMediaType().toString());
                                dataTitleFavorite.put(AnalyticsKey.Source.toString(), subSection);

                                AnalyticsTracker.logEvent(AnalyticsEvent.FavoriteButton.toString(), dataTitleFavorite);

                                // The same map is reused for the second event. Clearing it makes
                                // that event carry only the source section and the action.
                                dataTitleFavorite.clear();
                                dataTitleFavorite.put(AnalyticsKey.SourceSection.toString(), sourceSection);
                                dataTitleFavorite.put(ActionKey.ActionTaken.toString(), ActionKey.Favorite.toString());

                                AnalyticsTracker.logEvent(screenName, dataTitleFavorite);

                            }

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    } else {
                        AppUtils2.showOfflineDialog(getActivity());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTrackDetails(MediaTrackDetails trackDetails) {
        // Returns before any view is touched, so a null result leaves the header as it was.
        if (trackDetails == null) return;
        try {
            headerView2.findViewById(R.id.view_media_details_album_details_seperator1)
                    .setVisibility(View.GONE);
            setupPlayButton(mediaItem.getTitle());

            // Content types "110" and "109" use the podcast layout and hide the song layout. The
            // category value is always shown as "-".
            if (mediaItem.getContentTypeId() != null && (mediaItem.getContentTypeId().equalsIgnoreCase("110") || mediaItem.getContentTypeId().equalsIgnoreCase("109"))) {
                RelativeLayout podcast_details = (RelativeLayout) headerView2.findViewById((R.id.media_details_mid_right_podcast_details));
                RelativeLayout song_details = (RelativeLayout) headerView2.findViewById((R.id.media_details_mid_right_song_details));

                LanguageTextView lt_podcast_name = (LanguageTextView) headerView2.findViewById((R.id.lt_podcast_name));
                LanguageTextView lt_podcast_name_value = (LanguageTextView) headerView2.findViewById((R.id.lt_podcast_name_value));
                LanguageTextView lt_episode_name = (LanguageTextView) headerView2.findViewById((R.id.lt_episode_name));
                LanguageTextView lt_episode_name_value = (LanguageTextView) headerView2.findViewById((R.id.lt_episode_name_value));

                LanguageTextView lt_language = (LanguageTextView) headerView2.findViewById((R.id.lt_language));
                LanguageTextView lt_language_value = (LanguageTextView) headerView2.findViewById((R.id.lt_language_value));
                LanguageTextView lt_category = (LanguageTextView) headerView2.findViewById((R.id.lt_category));
                LanguageTextView lt_category_value = (LanguageTextView) headerView2.findViewById((R.id.lt_category_value));

                LanguageTextView lt_date_name = (LanguageTextView) headerView2.findViewById((R.id.lt_date));
                LanguageTextView lt_date_value = (LanguageTextView) headerView2.findViewById((R.id.lt_date_value));

                podcast_details.setVisibility(View.VISIBLE);
                song_details.setVisibility(View.GONE);


                lt_podcast_name_value.setText(trackDetails.getAlbumName());
                lt_episode_name_value.setText(trackDetails.getTitle());
                lt_language_value.setText(trackDetails.getLanguage());
                lt_category_value.setText("-");

                String final_date = AppUtils2.formatDate(trackDetails.getReleaseDate());
                lt_date_value.setText(final_date);

            } else {


                LanguageTextView textViewAlbum = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_album_name);
                LanguageTextView textViewYear = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_year);
                LanguageTextView textViewLanguage = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_language);

                LanguageTextView textView_media_details_song_details_music_by = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_music_by);

                LanguageTextView textViewSinger = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_singer_name);

                LanguageTextView textViewLiricist = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_lyricist_name);
                LanguageTextView textViewMusicLabel = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_music);
                LanguageTextView textViewSingerLabel = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_singer);
                LanguageTextView textViewLiricistLabel = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_lyricist);


                LanguageTextView textViewLabel = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_label);
                headerView2.findViewById(R.id.text_view_media_details_song_details_year_seperator)
                        .setVisibility(View.VISIBLE);

                textViewAlbum.setText(trackDetails.getAlbumName());
                textViewYear.setText(trackDetails.getReleaseYear());
                textViewLanguage.setText(trackDetails.getLanguage());
                // A null label leaves the label view's existing text in place.
                if (trackDetails.getLabel() != null) {
                    textViewLabel.setText(AppUtils2.translateText(context, getString(R.string.media_details_song_details_label)) + ": " + trackDetails.getLabel());
                }

                String musicBy = trackDetails.getMusicDirector();
                // A null or empty value hides both the value view and its caption. The same rule
                // applies to singers and lyricist below.
                if (!TextUtils.isEmpty(musicBy)) {
                    textView_media_details_song_details_music_by.setText(musicBy);
                } else {
                    textView_media_details_song_details_music_by.setVisibility(View.GONE);
                    textViewMusicLabel.setVisibility(View.GONE);
                }

                String singer = trackDetails.getArtistName();
                if (!TextUtils.isEmpty(singer)) {
                    textViewSinger.setText(singer);
                } else {
                    textViewSinger.setVisibility(View.GONE);
                    textViewSingerLabel.setVisibility(View.GONE);
                }
                String lyrics = trackDetails.getLyricist();
                if (!TextUtils.isEmpty(lyrics)) {
                    textViewLiricist.setText(lyrics);
                } else {
                    textViewLiricist.setVisibility(View.GONE);
                    textViewLiricistLabel.setVisibility(View.GONE);
                }
            }

            // Same forwarding as for media sets: the bottom bar triggers the contentLayout
            // handler.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    contentLayout.performClick();
                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (AppUtils2.isOnline()) {
                        if (v.isSelected()) {
                            favIcon.setImageResource(R.string.ic_favourite_white);
                            favIconTop.setImageResource(R.string.ic_favourite_white);
                            if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                                analyticsScreen = "podcast_track";
                            } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                analyticsScreen = "podcast_album";
                            }
                            dataManager.removeFavourite(String.valueOf(mediaItem.getId()), analyticsScreen, MediaDetailsFragment.this);
                        } else {
                            favIcon.setImageResource(R.string.ic_favourite_outline_feel);
                            favIconTop.setImageResource(R.string.ic_favourite_outline_feel);
                            if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                                analyticsScreen = "podcast_track";
                            } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                analyticsScreen = "podcast_album";
                            }
                            dataManager.toggleFavourite(String.valueOf(mediaItem.getId()), analyticsScreen, MediaDetailsFragment.this);
                            AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), analyticsScreen, String.valueOf(mediaItem.getId()));
                            SettingsHelper settingshelper = new SettingsHelper(context);
                            settingshelper.setFavoritesChanged(true);
                        }
                        // Unlike the media-set handler, this one disables the layouts after the
                        // request is sent, in both branches. It also logs no AnalyticsTracker
                        // events.
                        contentLayout.setEnabled(false);
                        bottomLayout.setEnabled(false);
                    } else {
                        AppUtils2.showOfflineDialog(getActivity());
                    }
                }
            });

            // Here the layout refresh runs after the fields are filled, whereas the media-set path
            // refreshes before populating.
            refreshDetailsLayout(headerView2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers at most one receiver: it does nothing when isPlaylist is set, when the item is not
     * a PLAYLIST, or when playerReceiver already exists. Without the null check, each call would
     * register another receiver for the same two actions.
     */
    private void registerPlaylistReceiver() {
        try {

            if (isPlaylist) {
                return;
            }
            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                if (getActivity() != null && playerReceiver == null) {
                    playerReceiver = new CachedPlaylistReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.ixtania.myplay.activity.intent.action.playlist_cached");
                    filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
                    getActivity().registerReceiver(playerReceiver, filter);

                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void onMediaItemsLoaded(List<MediaItem> items) {
    }

    public void loadMediaSet(final MediaSetDetails details) {
        try {
            final Handler h = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {

                        // Waits until the player is ready before queueing the tracks
                        if (((MainActivity) getActivity()).playerBar.isServiceConnected()) {
                            if (mediaItem.getMediaType() == MediaType.PLAYLIST)
                                mediaItem.setPlaylistContent(mediaSetDetails.getPlaylistContent());
                            List<Track> trackLists = details.getTracks(containerId);

                            for (Track track : trackLists) {
                                attachTrackSource(track);
                            }

                            ((MainActivity) getActivity()).playerBar.addToQueue(trackLists, null, sourceSection);
                            if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
                                cacheMediaDetails();
                            }
                        } else {
                            h.postDelayed(this, 1000);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // The first readiness check runs one second after this call, never immediately, so the
            // queueing always happens after the rest of this method has finished.
            h.postDelayed(r, 1000);


            // These keys are removed right away, before the delayed queueing has run. The runnable
            // does not read them, so removing them here does not change what gets queued.
            getFragmentArguments().remove("add_to_queue");
            getFragmentArguments().remove("extra");


            // For example, year "2019", genre "Pop" and 12 tracks give "2019 | Pop | 12 songs". A
            // null year or genre is concatenated as the text "null".
            String title = details.getYear() + " | " + details.getGenre() + " | " + details.getNumberOfTracks() + " songs";

            // Playlists drop the year, so the same data gives "Pop | 12 songs".
            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                title = details.getGenre() + " | " + details.getNumberOfTracks() + " songs";
            }


            setTitles(details.getTitle(), title);
            notifyActivityTitle("detailpage");
        } catch (Exception e) {
            AppLogger.logDebug("MediaDetailsFragment", e.toString());
        }
    }

    /**
     * Builds a TRACK-typed MediaItem from the track, with both counts set to 0, for the long-press
     * menu. It also tags the track with the screen source and parent id before caching.
     */
    public void onTrackLongPress(Track track) {
        track.getExtraInfo();
        MediaItem mYtem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, 0, track.getImages(),  track.getAlbumId(), track.getExtraInfo());
        mYtem.setThumbnailUrl(track.getThumbnailUrl());
        String screensource = "Song Detail";
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            screensource = "Playlist Detail";
            // For playlists this dereferences mediaSetDetails, so it must be non-null here.
            mYtem.setPlaylistName(mediaSetDetails.getTitle());
            track.setPlaylistName(mediaSetDetails.getTitle());
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            screensource = "Album Detail";
        }
        mYtem.screensource=screensource;

        // The track's album name comes from the media item, falling back to the set title. If the
        // media item's album name is empty, mediaSetDetails must be set.
        track.setAlbumName(!TextUtils.isEmpty(mediaItem.getAlbumName())? mediaItem.getAlbumName() : mediaSetDetails.getTitle());
        track.setSubtitle(!TextUtils.isEmpty(mediaItem.getSubtitle()) ? mediaItem.getSubtitle() : "");
        mYtem.tag = mediaItem;
        attachTrackSource(track);
        track.setParentId(parentId);
        track.sourcesection = screensource;

        // Album tracks go through the album cache as a one-element list with the album id
        // overwritten. Every other case, including an album whose details are not yet loaded, uses
        // the single-track cache.
        if (mediaSetDetails != null && mediaItem.getMediaType() == MediaType.ALBUM) {
            try {
                List<Track> trackLists = new ArrayList<>();
                track.setAlbumId(mediaItem.getAlbumId());
                trackLists.add(track);
                mediaSetDetails.setMediaType(mediaItem.getMediaType());
                AudioCacheUtils.saveTracksOffline(getActivity(), trackLists, mediaSetDetails);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {
            AudioCacheUtils.saveOffline(getActivity(), mYtem, track);
        }
        AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuSong.toString(), mYtem);

    }

    @Override
    public void onError2(PlayerService.PlayerError error) {
    }

    public void setHost(ContentFragment host) {
        playerController = host;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * The page these details were opened from (a podcast's page for one of its episodes).
     */
    public void setCallingFragment(Fragment callingFragment) {
        this.callingFragment = callingFragment;
    }

    /**
     * Does nothing when no playlist manager is set. Otherwise the track is kept in currentTrack
     * before the DELETE request is sent.
     */
    public void deleteFromPlaylist(Track obj) {
        if (playlistManager != null) {
            currentTrack = obj;
            dataManager.fetchTrackDetails(this, playlistManager.getId(), playlistManager.getName(),
                    String.valueOf(obj.getId()),
                    RequestMethod.DELETE);
        }
    }

    @Override
    public void onTrackChanged(Track track) {
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }
    /**
     * Item types other than ALBUM and PLAYLIST always report "song_detail", whatever the source
     * section.
     */
    private void reportScreenSource() {
        if (mediaItem.getMediaType() != MediaType.ALBUM && mediaItem.getMediaType() != MediaType.PLAYLIST) {
            AnalyticsTracker2.trackScreen("song_detail");
        } else if (!TextUtils.isEmpty(sourceSection)) {
            // Every spotlight case reports the same "spotlight" screen.
            if (sourceSection.equals(ScreenSource.spotlight.toString())) {
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    AnalyticsTracker2.trackScreen("spotlight");
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    AnalyticsTracker2.trackScreen("spotlight");
                } else {
                    AnalyticsTracker2.trackScreen("spotlight");
                }
            } else if (sourceSection.equals(ScreenSource.recommended_album.toString())) {
                AnalyticsTracker2.trackScreen("recommended_albums");

            } else if (sourceSection.equals(ScreenSource.recommended_playlist.toString())) {
                AnalyticsTracker2.trackScreen("recommended_playlists");

            } else if (sourceSection.equals(ScreenSource.recommended_song.toString())) {
                AnalyticsTracker2.trackScreen("recommended_songs");

            } else if (sourceSection.equals(ScreenSource.similaralbum.toString())) {
                AnalyticsTracker2.trackScreen("similar_album");

            } else if (sourceSection.equals(ScreenSource.similarplaylist.toString())) {
                AnalyticsTracker2.trackScreen("similar_playlist");
            } else if (sourceSection.equals(ScreenSource.recently_played.toString())) {
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    AnalyticsTracker2.trackScreen("Recently_played_album");
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    AnalyticsTracker2.trackScreen("Recently_played_playlist");
                } else {
                    AnalyticsTracker2.trackScreen("recently_played");
                }
            } else {

                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    AnalyticsTracker2.trackScreen("album_detail");
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    AnalyticsTracker2.trackScreen("playlist_detail");
                }
            }
        } else {

            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                AnalyticsTracker2.trackScreen("album_detail");
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                AnalyticsTracker2.trackScreen("playlist_detail");
            } else if (mediaItem.getMediaType() == MediaType.PODCAST || mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
                AnalyticsTracker2.trackScreen("podcast_detail");
            }
        }
    }


    @Override
    public void onTrackRemoved(Track track) {
    }

    /**
     * Opens the share dialog. A logged-out user is sent to the login screen instead. Nothing
     * happens when there is no item or when the item is a playlist with zero tracks.
     */
    public void showShareDialog() {
        if (!AppUtils2.isLoggedIn()) {
            AppUtils2.showLoginScreen(getActivity());
            return;
        }
        if (mediaItem == null) return;
        if (mediaItem.getMediaType() == MediaType.PLAYLIST && mediaItem.getTrackNumber() == 0)
            return;
        Map<String, Object> params = new HashMap<>();
        // Set title name
        if (mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName()))
            params.put("title_data", mediaItem.getAlbumName());
        else {
            params.put("title_data", mediaItem.getTitle());
        }
        // Set sub title name
        params.put("sub_title_data", mediaItem.getAlbumName());

        // Image url
        if (mediaItem.getMediaType() == MediaType.TRACK) {
            // Track shares need the loaded track details for artwork. Until they arrive the method
            // returns early, before the analytics event, so no share is recorded.
            if (trackDetails == null)
                return;
            // Tracks use image size index 2 from the track details. Other media use index 0 from
            // the item's artwork. In both cases only the first URL is shared, and only if one was
            // built.
            String[] imageUrlArray = ImageUrlBuilder.getImageUrls(trackDetails.getImageUrl(), 2, dataManager.getDensityBucket());

            if (imageUrlArray != null && imageUrlArray.length > 0) {
                params.put("thumb_url_data", imageUrlArray[0]);
            }
        } else {
            String[] imageUrlArray = ImageUrlBuilder.getImageUrls(mediaItem.getArtworkUrl(), 0, dataManager.getDensityBucket());
            if (imageUrlArray != null && imageUrlArray.length > 0) {
                params.put("thumb_url_data", imageUrlArray[0]);
            }
        }
        // Media type
        params.put("media_type_data", mediaItem.getMediaType());

        // TrackNumber
        params.put("track_number_data", mediaItem.getTrackNumber());

        // Content Id
        params.put("content_id_data", mediaItem.getId());


        // The share event is tracked before the dialog is shown, so it is counted even if the user
        // dismisses the dialog.
        Map<String, String> trackingValueMap = new HashMap<>();

        trackingValueMap.put(AnalyticsKey.SourceSection.toString(), sourceSection);
        trackingValueMap.put(ActionKey.ActionTaken.toString(), ActionKey.Share.toString());

        AnalyticsTracker.logEvent(screenName, trackingValueMap);

        final FragmentManager fragManager = getActivity().getSupportFragmentManager();
        ShareDialogFragment.newInstance(params, screenName).show(fragManager, "ShareDialogFragment");
    }

    protected void showFetchingToast() {
        AppUtils2.makeToast(getActivity(), getString(com.ixtania.myplay.activimd.R.string.fetching_more), Toast.LENGTH_SHORT).show();
    }

    /**
     * Drops a pending loading-timeout callback, so it never fires after the caller has taken over.
     */
    public void cancelScrollHide() {
        handler.removeCallbacks(loadingTimeoutRunnable);
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public View getContentView() {
        return headerView;
    }


    public String getPageTitle() {
        return contentTypeLabel;
    }


    protected void onPostLoad() {
    }


    /**
     * Plays the given track, or queues it when the "add_to_queue" argument is set. It only acts
     * for MUSIC content with non-null details. The current mediaItem is replaced with one built
     * from those details.
     */
    public void playTrackDetails(MediaTrackDetails mediaTrackDetails) {
        if (mediaTrackDetails != null && mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

            // The rebuilt item has an empty fourth field and a track number of 0, so later reads
            // of those fields see the defaults, not the original item's values.
            mediaItem = new MediaItem(mediaTrackDetails.getId(),
                    mediaTrackDetails.getTitle(),
                    mediaTrackDetails.getAlbumId(),
                    "",
                    mediaTrackDetails.getThumbnailUrl(),
                    mediaTrackDetails.getArtworkUrl(),
                    MediaContentType.MUSIC.toString(),
                    0,
                    mediaTrackDetails.getDuration(),
                    sourceSection);

            // Subtitle example: album "Hits", artist "A", 12 tracks gives "Hits | A | 12 songs".
            // Playlists drop the album part and give "A | 12 songs".
            String title2 = mediaTrackDetails.getAlbumName() + " | " + mediaTrackDetails.getArtistName() + " | " + mediaTrackDetails.getTrackCount() + " songs";
            if (mediaItem.getMediaType() == MediaType.PLAYLIST)
                title2 = mediaTrackDetails.getArtistName() + " | " + mediaTrackDetails.getTrackCount() + " songs";

            if (mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName()))
                setTitles(mediaItem.getAlbumName(), title2);
            else
                setTitles(mediaItem.getTitle(), title2);
            notifyActivityTitle("detailpage");
            Track track = new Track(
                    mediaItem.getId(),
                    mediaItem.getTitle(),
                    mediaItem.getAlbumName(),
                    mediaItem.getArtistName(),
                    mediaItem.getAlbumId(),
                    mediaItem.getImageUrl(),
                    mediaItem.getStreamUrl(),
                    mediaItem.getDuration(),
                    mediaItem.getLanguage());

            // The rebuilt item may have no stream URL. In that case the URL is taken from the
            // details, but only when both ids match, so another track's stream is never attached.
            if (mediaTrackDetails != null && mediaItem.getStreamUrl() == null && mediaItem.getId() == mediaTrackDetails.getId())
                track.setMediaHandle(mediaTrackDetails.getStreamUrl());

            List<Track> tracks = new ArrayList<>();
            tracks.add(track);
            // Queue mode enqueues the track without interrupting playback. Without it, the track
            // replaces what is playing.
            if (getFragmentArguments().getBoolean("add_to_queue", false)) {
                if (((MainActivity) getActivity()).playerBar.isServiceConnected()) {
                    ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
                    // About 400 ms after enqueueing, a non-empty pendingTitle is cleared and the
                    // player's pending queue is flushed once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(pendingTitle)) {
                                pendingTitle = null;
                                ((MainActivity) getActivity()).playerBar.playPendingTrack();
                            }
                        }
                    }, 400);
                } else {
                    // The player is not ready yet, so the enqueue is handed to
                    // PlaybackRetryRunnable, which first runs after 1000 ms.
                    Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new PlaybackRetryRunnable(this,tracks,delayHandler), 1000);
                }
                // The flag is consumed so that a later call on the same arguments plays
                // immediately instead of queueing again.
                getFragmentArguments().remove("add_to_queue");
            } else
                ((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection);
        } else if (mediaTrackDetails != null && mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            mediaItem = new MediaItem(
                    mediaTrackDetails.getId(),
                    mediaTrackDetails.getTitle(),
                    mediaTrackDetails.getAlbumId(),
                    "",
                    mediaTrackDetails.getThumbnailUrl(),
                    mediaTrackDetails.getArtworkUrl(),
                    MediaContentType.MUSIC.toString(),
                    0,
                    mediaTrackDetails.getDuration(),
                    sourceSection);
            Track track = new Track(
                    mediaItem.getId(),
                    mediaItem.getTitle(),
                    mediaItem.getAlbumName(),
                    mediaItem.getArtistName(),
                    mediaItem.getAlbumId(),
                    mediaItem.getImageUrl(),
                    mediaItem.getStreamUrl(),
                    mediaItem.getDuration(),
                    mediaItem.getLanguage());
            List<Track> tracks = new ArrayList<>();
            tracks.add(track);
            if (getFragmentArguments().getBoolean("add_to_queue", false)) {
                if (((MainActivity) getActivity()).playerBar.isServiceConnected()) {
                    ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
                } else {
                    Handler delayHandler = new Handler();
                    // Polls every 1000 ms until the player reports ready, then enqueues once.
                    // There is no retry limit. An exception ends the polling, because the catch
                    // does not repost.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean is = ((MainActivity) getActivity()).playerBar.isServiceConnected();
                                if (is)
                                    ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
                                else
                                    delayHandler.postDelayed(this, 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            } else
                ((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection);
            getFragmentArguments().remove("add_to_queue");
        }
    }

    /**
     * Podcast counterpart of playTrackDetails. It builds a PODCAST item from the episode and plays
     * it, or queues it when "add_to_queue" is set.
     */
    public void playPodcast(Podcast mediaTrackDetails) {
        if (mediaTrackDetails != null && mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

            mediaItem = new MediaItem(mediaTrackDetails.getId(),
                    mediaTrackDetails.getTitle(),
                    mediaTrackDetails.getTitle(),
                    "",
                    mediaTrackDetails.getImageUrl(),
                    mediaTrackDetails.getImageUrl(),
                    MediaContentType.PODCAST.toString(),
                    0,
                    0,
                    sourceSection);


            // Subtitle example: podcast "Talk", author "B", 5 episodes gives "Talk | B | 5
            // podcast". Playlists drop the podcast name.
            String title2 = mediaTrackDetails.getTitle() + " | " + mediaTrackDetails.getAuthor() + " | " + mediaTrackDetails.getEpisodeCount() + " podcast";
            if (mediaItem.getMediaType() == MediaType.PLAYLIST)
                title2 = mediaTrackDetails.getAuthor() + " | " + mediaTrackDetails.getEpisodeCount() + " podcast";

            if (mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName()))
                setTitles(mediaItem.getAlbumName(), title2);
            else

                setTitles(mediaItem.getTitle(), title2);
            notifyActivityTitle("detailpage");
            Track track = new Track(
                    mediaItem.getId(),
                    mediaItem.getTitle(),
                    mediaItem.getAlbumName(),
                    mediaItem.getArtistName(),
                    mediaItem.getAlbumId(),
                    mediaItem.getImageUrl(),
                    mediaItem.getStreamUrl(),
                    mediaItem.getDuration(),
                    mediaItem.getLanguage());

            if (mediaTrackDetails != null && mediaItem.getStreamUrl() == null && mediaItem.getId() == mediaTrackDetails.getId())
                track.setMediaHandle(null);


        List<Track> tracks = new ArrayList<>();
        tracks.add(track);
        if (getFragmentArguments().getBoolean("add_to_queue", false)) {
            if (((MainActivity) getActivity()).playerBar.isServiceConnected()) {
                ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(pendingTitle)) {
                            pendingTitle = null;
                            ((MainActivity) getActivity()).playerBar.playPendingTrack();
                        }
                    }
                }, 400);
            } else {
                // The player is not ready yet. This polls every 1000 ms, and once the player is
                // ready it enqueues the track and flushes the pending queue 400 ms later. An
                // exception stops the polling silently.
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean is = ((MainActivity) getActivity()).playerBar.isServiceConnected();
                            if (is) {
                                ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(pendingTitle)) {
                                            pendingTitle = null;
                                            ((MainActivity) getActivity()).playerBar.playPendingTrack();
                                        }
                                    }
                                }, 400);
                            } else
                                delayHandler.postDelayed(this, 1000);
                        } catch (Exception e) {

                        }
                    }
                }, 1000);
            }
            // The flag is consumed only in queue mode. After this, a repeat call plays right away.
            getFragmentArguments().remove("add_to_queue");
        } else
            ((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection);
    }

      else if (mediaTrackDetails != null && mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
        mediaItem = new MediaItem(
                mediaTrackDetails.getId(),
                mediaTrackDetails.getTitle(),
                "",
                mediaTrackDetails.getDescription(),
                mediaTrackDetails.getImageUrl(),
                mediaTrackDetails.getImageUrl(),
                MediaContentType.MUSIC.toString(),
                0,
                0,
                sourceSection);
        Track track = new Track(
                mediaItem.getId(),
                mediaItem.getTitle(),
                mediaItem.getAlbumName(),
                mediaItem.getArtistName(),
                mediaItem.getAlbumId(),
                mediaItem.getImageUrl(),
                mediaItem.getStreamUrl(),
                mediaItem.getDuration(),
                mediaItem.getLanguage());
        List<Track> tracks = new ArrayList<>();
        tracks.add(track);
        if (getFragmentArguments().getBoolean("add_to_queue", false)) {
            if (((MainActivity) getActivity()).playerBar.isServiceConnected()) {
                ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
            } else {
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean is =  ((MainActivity) getActivity()).playerBar.isServiceConnected();
                            if (is)
                                ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
                            else
                                delayHandler.postDelayed(this, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        } else
            ((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection);

        getFragmentArguments().remove("add_to_queue");
    }
    }

    /**
     * Builds the detail views. headerView must already be inflated, because the back button, list
     * and containers are all looked up in it.
     */
    public void setupViews(LayoutInflater inflater) {
        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView Start---------------------");


        // The list header and footer are only inflated for music and podcast content.
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC || mediaItem.getMediaContentType() == MediaContentType.PODCAST) {



            headerView2 = inflater.inflate(com.ixtania.myplay.activimd.R.layout.detail_header_new, recyclerView, false);
            footerView = inflater.inflate(com.ixtania.myplay.activimd.R.layout.music_detail_footer, recyclerView, false);

            ImageView ivBackBtn = headerView.findViewById(com.ixtania.myplay.activimd.R.id.ivBackBtn);
            nudgeView = headerView2.findViewById(com.ixtania.myplay.activimd.R.id.nudge);
            nudgeView.initialiseNudgeView(getActivity());
            ivBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
            bindHeaderViews();
        }
        View shareBtn = headerView.findViewById( com.ixtania.myplay.activimd.R.id.iv_item_main_actionbar_share);
        // Playlists get no share button in the header.
        if(isPlaylist){
            shareBtn.setVisibility(View.GONE);
        }
        else
        {
            shareBtn.setVisibility(View.VISIBLE);
        }
        // Cleared so that the load started at the end of this method is treated as a fresh one.
        isLoaded = false;

        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 0---------------------");

            updateTitleTextColor(0);
            ((MainActivity) getActivity()).setToolbarVisible(true);
            ((MainActivity) getActivity()).setBottomBarVisible(true);
            recyclerView = (RecyclerView) headerView.findViewById(com.ixtania.myplay.activimd.R.id.text_view_media_details_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        cacheStateContainer = headerView.findViewById(com.ixtania.myplay.activimd.R.id.ll_TabsTop);
        rootContainer = headerView.findViewById(com.ixtania.myplay.activimd.R.id.rl_TabsTop);
        // The pinned top tab bar stays hidden until scrolling brings it in.
        rootContainer.setVisibility(View.GONE);
        // The adapter starts with no data and shows a loader row until the details arrive.
        adapter2 = new DetailsAdapter(null);
        adapter2.setShowLoader(true);
        recyclerView.setAdapter(adapter2);
        recyclerView.setVisibility(View.VISIBLE);

        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 1---------------------");

        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 2---------------------");
        // Header color comes from the theme's primary color attribute, with myPrimaryColor passed
        // as the color resource. It is applied fully opaque.
        headerBackground = new ColorDrawable(AppUtils2.getThemeColor(getActivity(), com.ixtania.myplay.activimd.R.attr.colorPrimary_attr, com.ixtania.myplay.activimd.R.color.myPrimaryColor));
        applyHeaderBackground(headerBackground, true);

        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 3---------------------");
        // The in-list cache bar and the pinned top one get identical settings. Both start as
        // NOT_CACHED for this item, so they look the same until a real state comes in.
        CustomCacheStateProgressBar cacheStateProgressBar = headerView2.findViewById(com.ixtania.myplay.activimd.R.id.media_details_progress_cache_state);
        cacheStateProgressBar.setBlackIconOnly(true);
        cacheStateProgressBar.setData(mediaItem.getId(), -1, -1, false, mediaItem.getMediaType());
        cacheStateProgressBar.setNotCachedStateVisibility(true);
        cacheStateProgressBar.setisDefualtImageGray(true);
        cacheStateProgressBar.setCacheState(CacheStateHolder.CacheState.NOT_CACHED);
        CustomCacheStateProgressBar cacheStateProgressBarTop = cacheStateContainer.findViewById(com.ixtania.myplay.activimd.R.id.media_details_progress_cache_state_top);
        cacheStateProgressBarTop.setBlackIconOnly(true);
        cacheStateProgressBarTop.setData(mediaItem.getId(), -1, -1, false, mediaItem.getMediaType());
        cacheStateProgressBarTop.setNotCachedStateVisibility(true);
        cacheStateProgressBarTop.setisDefualtImageGray(true);
        cacheStateProgressBarTop.setCacheState(CacheStateHolder.CacheState.NOT_CACHED);

        // Keeps a running vertical offset for the top action buttons. Scroll depth is reported
        // only when the list comes to rest after a user drag.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean wasDragging = false;
            int lastCheckedPosition, offsetY;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On rest the buttons are refreshed again, so they match the final offset and not
                // just the last scroll delta.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateTopActionButtons(offsetY);
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println(AnalyticsTracker2.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_IDLE ::::" + wasDragging);
                        if (wasDragging && mediaItem != null) {
                            int lastVisiblePosition = AnalyticsHelper.getVisiblePosition(recyclerView.getLayoutManager());
                            // Position 0 is never reported, and a position is not reported twice
                            // in a row. This keeps short drags near the top, and repeat drags,
                            // from sending duplicates.
                            if (lastCheckedPosition != lastVisiblePosition && lastVisiblePosition > 0) {
                                String source = null;
                                if (!TextUtils.isEmpty(sourceSection)) {
                                    if (sourceSection.equals(ScreenSource.similaralbum.toString()))
                                        source = "Album_Details_Similar";
                                    else if (sourceSection.equals(ScreenSource.similarplaylist.toString()))
                                        source = "Playlist_Details_Similar";
                                }

                                // The similar-album and similar-playlist sources take priority.
                                // Otherwise the media type decides. Other types send no scroll
                                // event.
                                if(TextUtils.isEmpty(source)) {
                                    if (mediaItem.getMediaType() == MediaType.PLAYLIST)
                                        source = "playlist_detail";
                                    else if (mediaItem.getMediaType() == MediaType.ALBUM)
                                        source = "album_detail";
                                }
                                if (!TextUtils.isEmpty(source)) {
                                    // The reported depth is 1-based. A last visible position of 4
                                    // is sent as 5.
                                    AnalyticsTracker.trackScroll(source, lastVisiblePosition + 1);
                                    lastCheckedPosition = lastVisiblePosition;
                                }
                            }
                        }
                        // Cleared on every rest, so scrolls made by code with no drag are never
                        // reported.
                        wasDragging = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        wasDragging = true;
                        AppLogger.logMessage(AnalyticsTracker2.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_DRAGGING ::::" + wasDragging);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        AppLogger.logMessage(AnalyticsTracker2.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_SETTLING ::::" + wasDragging);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset adds each dy. Once it goes negative it is snapped to 0 on the next
                // event, ignoring that event's dy. For example, 10 with dy -30 gives -20, and the
                // next event gives 0.
                offsetY = (offsetY < 0) ? 0 : offsetY + dy;
                updateTopActionButtons(offsetY);
            }
        });

        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 4---------------------");
        try {
            // Registered at most once per fragment instance. Exceptions during registration are
            // ignored, and Errors go to handleError.
            if (clearQueueReceiver == null) {
                clearQueueReceiver = new ClearQueueReceiver();
                IntentFilter iFilter = new IntentFilter("TrackRemoved");
                getActivity().registerReceiver(clearQueueReceiver, iFilter);
            }
        } catch (Exception e) {

        } catch (Error e) {
            AppUtils2.freeMemory();
        }
        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 5---------------------");



        layoutHeaderViews();

        // Albums and playlists show three placeholder rows. They are the same "predisplay" item
        // with id 0, passed through the normal load path until the real list replaces them.
        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
            // Placeholder rows shown before the real list arrives
            List<MediaItem> itemList = new ArrayList<>();
            MediaType type = mediaItem.getMediaType() == MediaType.ALBUM ? MediaType.ALBUM : MediaType.PLAYLIST;
            MediaItem item = new MediaItem(0, "predisplay", "", "", "", "", type.name().toLowerCase(), 0, 0l, "");
            itemList.add(item);
            itemList.add(item);
            itemList.add(item);
            onMediaItemsLoaded(itemList);

        }

        // The list position is restored from the home screen's scroll state, with the float values
        // truncated to int. This only happens when hosted by HomeActivity and its instance exists.
        if(getActivity()!=null && getActivity() instanceof  HomeActivity) {
            HomeActivity activity = HomeActivity.instance;
            if (activity != null) {
                selectedIndex = (int) activity.scrollOffset;
                position = (int) activity.dragStartY;
            }
        }
        ((MainActivity)getActivity()).setBackPressListener(new MainActivity.BackPressListener() {
            @Override
            public void onBack() {
                updateCastButtonColor();
            }
        });
        reportScreenSource();

        registerPlaylistReceiver();


        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView Finish---------------------");

        // Runs last, so the adapter, receivers and header views all exist before the response
        // comes back.
        loadMediaDetails();

    }

    /**
     * With updateAlpha the fill is forced fully opaque and the title color is set from 0. Without
     * it, the title color follows the current alpha field.
     */
    public void applyHeaderBackground(ColorDrawable fill, boolean updateAlpha) {
        // Set alpha
        if (updateAlpha) {
            fill.setAlpha(255);
        }
        backgroundView.setBackgroundDrawable(fill);
        // Update the title color to match the background
        updateTitleTextColor(updateAlpha ? 0 : alpha);
    }

    public void updateHeader(MediaItem mediaItem) {
        try {
            String mediaTitle = "";
            // Album titles fall back from album name to item title to the set title. Other types
            // go straight to the set title when their own title is empty.
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                mediaTitle = mediaItem.getAlbumName();
                if (TextUtils.isEmpty(mediaTitle)) {
                    mediaTitle = mediaItem.getTitle();
                }
                if (TextUtils.isEmpty(mediaTitle)) {
                    mediaTitle = mediaSetDetails.getTitle();
                }
            } else {
                mediaTitle = mediaItem.getTitle();
            }
            if (TextUtils.isEmpty(mediaTitle)) {
                mediaTitle = mediaSetDetails.getTitle();
            }

            if (playerController != null) {
                contentTypeLabel = mediaTitle;
            }

            // Video-in-audio screens show "album | type | N songs", e.g. a set with 12 tracks ends
            // in "12 songs".
            if (getFragmentArguments().getString("video_in_audio_content_id") != null) {
                String albumName = mediaSetDetails.getTitle();
                String type = mediaSetDetails.getTypeName();
                String totalVideos = mediaSetDetails.getNumberOfTracks() + "";

                StringBuilder filterContent = new StringBuilder();
                filterContent.append(albumName);
                filterContent.append(" | ");
                filterContent.append(type);
                filterContent.append(" | ");
                filterContent.append(totalVideos).append(" songs");
                updateTitleSubtitle(mediaTitle, filterContent.toString(), alpha);
            } else {
                String details = buildDetailsSubtitle(mediaSetDetails);
                updateTitleSubtitle(mediaTitle, details, alpha);

            }

            updateTitleTextColor(alpha);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void updateTitleSubtitle(String title, String subTitle, int headerTransparency) {
        if (title != null) {
            try {
                // With exactly one back stack entry the title is left as it is. If the check
                // throws, the title is still set below.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    AppLogger.logDebug("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleSubtitle Skip");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLogger.logDebug("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleSubtitle");

            setTitles(title, subTitle);
            notifyActivityTitle("detailpage");
        }
    }

    public void updateTitleTextColor(int headerTransparency) {
        try {
            // Outside MediaDetailsActivity, a single back stack entry skips all styling and
            // listener setup below.
            if (!(getActivity() instanceof MediaDetailsActivity)
                    && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
                AppLogger.logDebug("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleTextColor1 Skip");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppLogger.logDebug("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleTextColor1");
            final LanguageEditText titleInput;
            final ImageView okButton;
            if (isPlaylist) {
                titleInput = (LanguageEditText) backgroundView.findViewById(R.id.header_playlist);
            } else
            {
                titleInput = ((LanguageEditText) backgroundView.findViewById(R.id.header));
            }
            final ImageView back = (ImageView) backgroundView.findViewById(R.id.ivBackBtn);

            final GlymphTextView actionbar_share = (GlymphTextView) backgroundView.findViewById(R.id.iv_item_main_actionbar_share);
            final GlymphTextView anyway_menu = (GlymphTextView) backgroundView.findViewById(R.id.iv_item_main_actionbar_menu);
            okButton = (ImageView) backgroundView.findViewById(R.id.imgok);

            // Only playlist titles are editable. An empty name or the unchanged name shows a toast
            // instead of sending an update.
            if(isPlaylist)
            {
            	titleInput.setEnabled(true);
            	titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            	    @Override
            	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	    	
            	    	String title = titleInput.getText().toString().trim();
            	    	if (!AppUtils2.isOnline()) {
            		    	  AppUtils2.showNoNetworkDialog(getActivity());
            		      }else if (isPlaylist) {
            		    	  {
            		    		  if (!TextUtils.isEmpty(title)) {
            			    		  if (title.equals(playlistManager.getName())) {
            			    			  AppUtils2.makeToast(getActivity(), getActivity().getResources().getString(R.string.playlist_no_update), Toast.LENGTH_SHORT).show();	
            			    		  }else {
            			    			  AppUtils2.hideSoftKeyboard(getActivity());
            			    			  dataManager.fetchTrackDetails(MediaDetailsFragment.this, playlistManager.getId(), title, "",RequestMethod.UPDATE);		
									}
            			    		  
            			    	  }else {
            			    		  AppUtils2.makeToast(getActivity(), getActivity().getResources().getString(R.string.txt_error_create_playlist_name), Toast.LENGTH_SHORT).show();
            			    	  }
            		    	  }
            		    	  
            		      }
            	    	// Returning false leaves the default editor action handling in place after
            	    	// the checks above.
            	    	return false;
            	          }
            	});
            	
            	(backgroundView.findViewById(R.id.imgok)).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                    	
                    	String title = titleInput.getText().toString().trim();
                    	if (!AppUtils2.isOnline()) {
                	    	  AppUtils2.showNoNetworkDialog(getActivity());
                	      }else if (isPlaylist) {
                	    	  if (TextUtils.isEmpty(title)) {
                	    		  AppUtils2.makeToast(getActivity(), getActivity().getResources().getString(R.string.txt_error_create_playlist_name), Toast.LENGTH_SHORT).show();
							}else if (title.equals(playlistManager.getName())) {
		    			  AppUtils2.makeToast(getActivity(), getActivity().getResources().getString(R.string.playlist_no_update), Toast.LENGTH_SHORT).show();	
		    		  	}else {
                	    	  AppUtils2.hideSoftKeyboard(getActivity());
                	    	  // Clearing focus closes editing on a button tap, which the keyboard
                	    	  // action path does not do.
                	    	  titleInput.clearFocus();
                	    	  dataManager.fetchTrackDetails(MediaDetailsFragment.this, playlistManager.getId(), title, "",RequestMethod.UPDATE);	
                	    	  }
                	    	}
                }});
            	
            		titleInput.addTextChangedListener(new TextWatcher() {

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// show the confirm button only while the name differs from the saved one
								try {
									if (okButton != null) {
										// Compares the untrimmed text while submitting trims it. A
										// name with only trailing spaces added shows the button,
										// but submitting reports no update.
										if (!playlistManager.getName().equals(s.toString())) {
											okButton.setVisibility(View.VISIBLE);
											
										}else {
											okButton.setVisibility(View.GONE);
										}
									}
								}catch (Exception e) {
									AppLogger.logException(e);
								}
							}
					});	
            	
               }          
            Drawable backArrowDrawable = getResources().getDrawable(R.drawable.back_material_btn);
            // Headers at 160 or more of 255 take the theme's toolbar title colour; lower values
            // fall back to plain white. The != 0 test adds nothing once >= 160 holds.
            if ((headerTransparency != 0 && headerTransparency >= 160)) {
                if (contentView != null) {

                    // The cast assumes a HomeActivity whenever contentView is set. Any other
                    // activity throws here, and the outer catch then skips the remaining colour
                    // changes.
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.updateToolbarDividerAndShadow(false, false);

                }

                titleInput.setTextColor(AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white));

                // mutate() gives this drawable its own state, so the colour filter does not tint
                // other users of the same back-arrow resource.
                backArrowDrawable.mutate().setColorFilter(AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white), PorterDuff.Mode.SRC_ATOP);

                actionbar_share.setTextColor((AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white)));
                anyway_menu.setTextColor((AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white)));


            } else {
                if (contentView != null) {

                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.updateToolbarDividerAndShadow(false, false);

                }

                titleInput.setTextColor(getResources().getColor(R.color.white));

                backArrowDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                actionbar_share.setTextColor(getResources().getColor(R.color.white));
                anyway_menu.setTextColor(getResources().getColor(R.color.white));

            }

            back.setImageDrawable(backArrowDrawable);
            updateCastButtonColor();
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }


    }


    public void loadNextTracks() {
        if (isPlaylist) {
            ArrayList<Track> arrayLocation = getTracks();
            // tracks is rebuilt as a fresh copy of the current list rather than appended to.
            tracks = new ArrayList<Track>();
            int loadedTracks = 0;
            if (arrayLocation != null) {
                loadedTracks = arrayLocation.size();
                // loadedTrackCount records how many tracks were already held before the next page is
                // requested.
                loadedTrackCount = loadedTracks;
                tracks.addAll(arrayLocation);
            }
            if (loadedTracks < playlistTrackCount) {
                // The sync uses a fresh playlist built from the media item's id and title,
                // carrying over the current metadata.
                PlaylistCM playlist = new PlaylistCM(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
                playlist.setMetadata(playlistManager.getMetadata());
                // Start positions are 1-based with pages of 20. With 20 of 45 tracks held, this
                // asks for tracks 21 to 40.
                dataManager.fetchPlaylistContent(listener, playlist, 3, loadedTracks + 1, 20);

            } else {
                // Every track is already loaded, so the whole playlist can be offered offline.
                makeOfflineAvailable(playlistManager);
            }
        }
    }

    /**
     * Requests the next page of playlist tracks unless a request is already running.
     */
    public void loadMoreTracks(int loadedTracks) {
        // Skips when a page is in flight, for non-playlists, or once every track is loaded.
        if (!isLoadingMore && isPlaylist && loadedTracks < playlistTrackCount) {
            // Here the start is offset by lastPosition instead of the +1 used in loadNextTracks.
            // With lastPosition 0 and 20 loaded, the page starts at 20.
            dataManager.fetchPlaylistContent(this, playlistManager, 0, lastPosition + loadedTracks, 20);
            // Set only after the request is issued. Nothing in this method clears it, so later
            // pages wait until it is reset.
            isLoadingMore = true;
            showFetchingToast();
        }
    }

    @Override
    public void onQueueUpdated() {
    }

    /**
     * Builds the three-dot menu for the current item and handles the chosen entry. The label and
     * icon arrays are parallel, so the label at index i is drawn with the icon at index i, and
     * both arrays must be edited together. A selection is recognised by comparing the chosen label
     * text to the same string resources, so a label shown here must come from the resource the
     * handler compares against.
     */
    public void showOptionsMenu(final View view) {
        String[] labels;
        int[] iconIds;
        // Menu contents depend on the media type. Playlists get a single entry when isPlaylist is
        // set. Tracks get play next, add to queue, an optional video entry, view album and share.
        // Any other type gets add to queue, an optional video entry, share and comments.
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            if (isPlaylist) {
                labels = new String[]{
                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                };
                iconIds = new int[]{
                        R.string.drawable_add_to_queue,
                };


                // Copies loaded set details onto mediaItem before the popup is built from it. Only
                // non-empty values overwrite, so an empty name, description or owner from the
                // server keeps what mediaItem already had.
                if (mediaSetDetails!=null){
                    if (!TextUtils.isEmpty(mediaSetDetails.getTitle())){
                        mediaItem.setPlaylistName(mediaSetDetails.getTitle());
                    }
                    if (!TextUtils.isEmpty(mediaSetDetails.getDescription())){
                        mediaItem.setDescription(mediaSetDetails.getDescription());
                    }
                    if (!TextUtils.isEmpty(mediaSetDetails.getOwnerName())){
                        mediaItem.setOwnerName(mediaSetDetails.getOwnerName());
                    }

                    // Images are replaced only when the set has a non-empty image URL and a
                    // non-null image list.
                    if (!TextUtils.isEmpty(mediaSetDetails.getImageUrl())){
                        if (mediaSetDetails.getImages()!=null){
                            mediaItem.setImages(mediaSetDetails.getImages());
                        }
                    }
                }
            }else {
                labels = new String[]{
                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                        getString(R.string.video_player_setting_menu_share),
                        getString(R.string.video_player_setting_menu_comments),
                };
                iconIds = new int[]{
                        R.string.drawable_add_to_queue,
                        R.string.drawable_share,
                        R.string.drawable_comment,
                };
            }
        } else if (mediaItem.getMediaType() == MediaType.TRACK) {

            labels = null;
            iconIds = null;
            // A failure while building the track menu is logged, and the method goes on to build
            // the popup with whatever arrays were set.
            try {
                // Video is offered when either the track details or the set details report a
                // video. Track details are checked first, but both branches build the same menu.
                if (trackDetails != null && trackDetails.hasVideo()){
                    labels = new String[]{
                            getString(R.string.music_detial_3dot_for_playnext),
                            getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                            getString(R.string.music_detial_3dot_for_video),
                            getString(R.string.music_detial_3dot_for_viewalbum),
                            getString(R.string.video_player_setting_menu_share),
                    };

                    iconIds = new int[]{
                            R.string.drawable_next,
                            R.string.drawable_add_to_queue,
                            R.string.drawable_video,
                            R.string.drawable_album,
                            R.string.drawable_share,
                    };
                }else if (mediaSetDetails!=null && mediaSetDetails.hasVideo()){
                    labels = new String[]{
                            getString(R.string.music_detial_3dot_for_playnext),
                            getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                            getString(R.string.music_detial_3dot_for_video),
                            getString(R.string.music_detial_3dot_for_viewalbum),
                            getString(R.string.video_player_setting_menu_share),
                    };

                    iconIds = new int[]{
                            R.string.drawable_next,
                            R.string.drawable_add_to_queue,
                            R.string.drawable_video,
                            R.string.drawable_album,
                            R.string.drawable_share,
                    };
                }else {
                    labels = new String[]{
                            getString(R.string.music_detial_3dot_for_playnext),
                            getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                            getString(R.string.music_detial_3dot_for_viewalbum),
                            getString(R.string.video_player_setting_menu_share),
                    };

                    iconIds = new int[]{
                            R.string.drawable_next,
                            R.string.drawable_add_to_queue,
                            R.string.drawable_album,
                            R.string.drawable_share,
                    };
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {
            // Same video rule as for tracks, with comments in place of play next and view album.
            if (trackDetails!=null && trackDetails.hasVideo()){
                labels = new String[]{
                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                        getString(R.string.music_detial_3dot_for_video),
                        getString(R.string.video_player_setting_menu_share),
                        getString(R.string.video_player_setting_menu_comments),
                };
                iconIds = new int[]{
                        R.string.drawable_add_to_queue,
                        R.string.drawable_video,
                        R.string.drawable_share,
                        R.string.drawable_comment,
                };
            } else if (mediaSetDetails!=null && mediaSetDetails.hasVideo()){
                labels = new String[]{
                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                        getString(R.string.music_detial_3dot_for_video),
                        getString(R.string.video_player_setting_menu_share),
                        getString(R.string.video_player_setting_menu_comments),
                };
                iconIds = new int[]{
                        R.string.drawable_add_to_queue,
                        R.string.drawable_video,
                        R.string.drawable_share,
                        R.string.drawable_comment,
                };
            }else {
                labels = new String[]{
                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                        getString(R.string.video_player_setting_menu_share),
                        getString(R.string.video_player_setting_menu_comments),
                };
                iconIds = new int[]{
                        R.string.drawable_add_to_queue,
                        R.string.drawable_share,
                        R.string.drawable_comment,
                };
            }

        }

        if (mediaItem == null){
            if (trackDetails!=null){
                mediaItem= AppUtils2.toMediaItem(trackDetails);
            }else if (mediaSetDetails!=null){
                mediaItem= AppUtils2.toMediaItem(mediaSetDetails);
            }
        }
        // mediaItem is passed to the popup along with the arrays.
        PopupOptionsMenu popup = new PopupOptionsMenu(getActivity(), labels, iconIds,null,mediaItem);

        // Every branch below reads the fields as they are at selection time, not as they were when
        // the menu opened.
        popup.setItemListener(new PopupOptionsMenu.ItemSelectionListener() {
            @Override
            public void onItemSelected(String item) {

                try {
                    // The selection can arrive after the activity has started finishing. getString
                    // and getResources below need an attached fragment, so the handler returns
                    // first.
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    // These strings are resolved again only to match the selected label against
                    // them. Some of them never appear in the arrays built above, so those branches
                    // are not reached from this menu.
                    final String strAddToQueue = getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
                    String strTrendThis = getString(R.string.full_player_setting_menu_Trend_This);
                    String strShare = getString(R.string.video_player_setting_menu_share);
                    String strViewComments = getString(R.string.video_player_setting_menu_comments);
                    String strVideo = getString(R.string.music_detial_3dot_for_video);
                    String strDownload = getString(R.string.general_download);
                    final String strPlayNext = getResources().getString(R.string.music_detial_3dot_for_playnext);
                    final String strViewAlbum = getResources().getString(R.string.music_detial_3dot_for_viewalbum);
                    final String strEditName = getResources().getString(R.string.media_details_custom_dialog_long_click_edit);
                    // containerName stays null unless the container title contains "top" in any
                    // case. For example, "Top 50 Hindi" becomes the analytics label "Top 50
                    // Hindi", while "Chill Mix" leaves it null and the generic Playlist or Album
                    // label is used.
                    String containerName = null;
                    if (!TextUtils.isEmpty(sourceLabel)) {
                        if (sourceLabel.toLowerCase().contains("top")) {
                            containerName = sourceLabel;
                        }
                    }
                    // Add to queue applies only to music. A single track is built from mediaItem,
                    // while an album or playlist queues every track of the loaded set.
                    if (item.equals(strAddToQueue)) {
                        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                            if (mediaItem.getMediaType() == MediaType.TRACK) {
                                Track addToQueueTrack = new Track(mediaItem.getId(),
                                        mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),
                                        mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(),
                                        mediaItem.getAlbumId(), mediaItem.getMetadata());
                                // Source name falls back to the track details when mediaItem has
                                // none. The tag falls back to an empty string, unlike play next,
                                // which copies the tag as it is.
                                addToQueueTrack.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName())?mediaItem.getSourceName():trackDetails.getSourceName());
                                addToQueueTrack.setTag(!TextUtils.isEmpty((String) mediaItem.getTag())?mediaItem.getTag():"");
                                addToQueueTrack.setParentId(parentId); addToQueueTrack.setSource(mediaItem.getSource());
                                // Queued tracks opened from search carry the search flag and the
                                // container title, so later reporting can tell them apart.
                                if (sourceSection.equals(ScreenSource.Search.toString())){
                                    addToQueueTrack.setSearchFlag(1);
                                    addToQueueTrack.setContainerTitle(sourceLabel);
                                }

                                List<Track> tracks = new ArrayList<>();
                                tracks.add(addToQueueTrack);
                                ((MainActivity)getActivity()).playerBar.addToQueue(tracks, null,sourceSection);

                            } else {
                                // Container tracks come from the loaded set details for
                                // containerId. Each one is stamped with the same parent id,
                                // source, tag and source name as a single track.
                                List<Track> tracks = mediaSetDetails.getTracks(containerId);

                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    mediaItem.setPlaylistName(mediaSetDetails.getTitle());
                                    for (Track track : tracks) {
                                        attachTrackSource(track);
                                        track.setContainerTitle(sourceLabel);
                                        track.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName())?mediaItem.getSourceName():mediaSetDetails.getSourceName());
                                        track.setTag(!TextUtils.isEmpty((String) mediaItem.getTag())?mediaItem.getTag():"");
                                        track.setParentId(parentId); track.setSource(mediaItem.getSource());
                                        if (sourceSection.equals(ScreenSource.Search.toString())){
                                            track.setSearchFlag(1);
                                        }
                                    }

                                    if (sourceSection.equals(ScreenSource.Search.toString())){
                                        AnalyticsTracker.trackEvent(AnalyticsCategory.Search.toString(),
                                                AnalyticsAction.SearchRecentTappedToPlay.toString(), TextUtils.isEmpty(containerName)? AnalyticsLabel.Playlist.toString():containerName, 0);
                                    }

                                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    for (Track track : tracks) {
                                        attachTrackSource(track);
                                        track.setContainerTitle(sourceLabel);
                                        // Album tracks also take the album name from the set
                                        // details, replacing whatever each track carried.
                                        track.setAlbumName(mediaSetDetails.getTitle());
                                        track.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName())?mediaItem.getSourceName():mediaSetDetails.getSourceName());
                                        track.setTag(!TextUtils.isEmpty((String) mediaItem.getTag())?mediaItem.getTag():"");
                                        track.setParentId(parentId); track.setSource(mediaItem.getSource());
                                        if (sourceSection.equals(ScreenSource.Search.toString())){
                                            track.setSearchFlag(1);
                                        }
                                    }

                                    if (sourceSection.equals(ScreenSource.Search.toString())){
                                        AnalyticsTracker.trackEvent(AnalyticsCategory.Search.toString(),
                                                AnalyticsAction.SearchRecentTappedToPlay.toString(), TextUtils.isEmpty(containerName)? AnalyticsLabel.Album.toString():containerName, 0);
                                    }
                                }
                                ((MainActivity)getActivity()).playerBar.addToQueue(tracks, null,sourceSection);

                                // The details are cached only after a whole container has been
                                // queued, not after a single track.
                                cacheMediaDetails();
                            }
                        }
                    }else if(item.equals(strPlayNext)) {
                        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                            if (mediaItem.getMediaType() == MediaType.TRACK) {
                                Track addToNextTrack = new Track(mediaItem.getId(),
                                        mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),
                                        mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(),
                                        mediaItem.getAlbumId(), mediaItem.getMetadata());
                                // Unlike add to queue, the tag here is copied without an
                                // empty-string fallback, and the source name is not set.
                                addToNextTrack.setParentId(parentId);addToNextTrack.setTag(mediaItem.getTag());
                                addToNextTrack.setSource(mediaItem.getSource());
                                addToNextTrack.setContentTypeId(mediaItem.getContentTypeId());
                                // Only the single-track play next checks sourceSection for null
                                // before comparing.
                                if (sourceSection!=null){
                                    if (sourceSection.equals(ScreenSource.Search.toString())){
                                        addToNextTrack.setSearchFlag(1);
                                        addToNextTrack.setContainerTitle(sourceLabel);
                                    }
                                }

                                List<Track> tracks = new ArrayList<>();
                                tracks.add(addToNextTrack);

                                ((MainActivity)getActivity()).playerBar.playNext(tracks,sourceSection);
                            } else {
                                // Play next stamps container tracks like add to queue does, but
                                // the container title is set only for search. For play next, that
                                // title goes on each track, not on the set.
                                List<Track> tracks = mediaSetDetails.getTracks(containerId);

                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    mediaItem.setPlaylistName(mediaSetDetails.getTitle());
                                    for (Track track : tracks) {
                                        attachTrackSource(track);
                                        track.setParentId(parentId); track.setSource(mediaItem.getSource());
                                        track.setTag(mediaItem.getTag());
                                        if (sourceSection.equals(ScreenSource.Search.toString())){
                                            track.setSearchFlag(1);
                                            track.setContainerTitle(sourceLabel);
                                        }
                                        attachTrackSource(track);
                                    }
                                    if (sourceSection.equals(ScreenSource.Search.toString())){
                                        AnalyticsTracker.trackEvent(AnalyticsCategory.Search.toString(),
                                                AnalyticsAction.SearchRecentTappedToPlay.toString(), TextUtils.isEmpty(containerName)? AnalyticsLabel.Playlist.toString():containerName, 0);
                                    }
                                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    for (Track track : tracks) {
                                        attachTrackSource(track);
                                        track.setParentId(parentId); track.setSource(mediaItem.getSource());
                                        track.setTag(mediaItem.getTag());
                                        if (sourceSection.equals(ScreenSource.Search.toString())){
                                            track.setSearchFlag(1);
                                            track.setContainerTitle(sourceLabel);
                                        }
                                        // Album name is applied after the search stamping, for
                                        // every track regardless of source.
                                        track.setAlbumName(mediaSetDetails.getTitle());
                                    }
                                    if (sourceSection.equals(ScreenSource.Search.toString())){
                                        AnalyticsTracker.trackEvent(AnalyticsCategory.Search.toString(),
                                                AnalyticsAction.SearchRecentTappedToPlay.toString(), TextUtils.isEmpty(containerName)? AnalyticsLabel.Album.toString():containerName, 0);
                                    }
                                }

                                ((MainActivity)getActivity()).playerBar.playNext(tracks,sourceSection);
                                cacheMediaDetails();

                            }
                        }
                    } else if (item.equals(strTrendThis)) {
                        // The entries that start network work stop here and show the no-network
                        // dialog when offline.
                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        ((MainActivity)getActivity()).activityLaunched=true;
                        Intent intent = new Intent(context, TrendNowActivity.class);
                        intent.putExtra("extra_data_media_item",
                                mediaItem);
                        getActivity().startActivity(intent);

                    } else if (item.equals(strDownload)) {
                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        ((MainActivity)getActivity()).activityLaunched=true;
                        Intent intent = new Intent(context, DownloadConnectingActivity.class);
                        intent.putExtra("extra_media_item",
                                mediaItem);
                        getActivity().startActivity(intent);
                    } else if (item.equals(strVideo)) {
                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        handleMediaAction();
                    } else if (item.equals(strShare)) {
                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        // Shared title is the album name for albums that have one, and the item
                        // title otherwise. The subtitle is always the album name, even when it is
                        // empty.
                        if (mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName())) {
                            map.put("title_data", mediaItem.getAlbumName());
                        } else {
                            map.put("title_data", mediaItem.getTitle());
                        }

                        map.put("sub_title_data", mediaItem.getAlbumName());
                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                            // Tracks take artwork from the track details at size index 2, while
                            // other types take it from mediaItem at index 0. Only the first URL is
                            // used, and the thumbnail key is left out when no URL comes back.
                            String[] albumArt = ImageUrlBuilder.getImageUrls(trackDetails.getImages(),
                                    2, dataManager
                                            .getDensityBucket());
                            if (albumArt != null && albumArt.length > 0) {
                                map.put("thumb_url_data", albumArt[0]);
                            }
                        } else {
                            String[] albumArt = ImageUrlBuilder.getImageUrls(mediaItem.getImages(),
                                    0, dataManager
                                            .getDensityBucket());
                            if (albumArt != null && albumArt.length > 0) {
                                map.put("thumb_url_data", albumArt[0]);
                            }
                        }
                        map.put("media_type_data", mediaItem.getMediaType());
                        map.put("track_number_data", mediaItem.getTrackNumber());
                        map.put("content_id_data", mediaItem.getId());

                        // The share event is sent before the dialog is shown, so it is counted
                        // even if the user then cancels the dialog.
                        Map<String, String> props = new HashMap<>();
                        props.put(AnalyticsKey.SourceSection.toString(), sourceSection);
                        props.put(ActionKey.ActionTaken.toString(), ActionKey.Share.toString());
                        AnalyticsTracker.logEvent(screenName, props);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        ShareDialogFragment.newInstance(map, screenName).show(fragmentManager,
                                "ShareDialogFragment");
                    } else if (item.equals(strViewComments)) {
                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            // Comments open only once the matching details have loaded and report
                            // a count of zero or more. Otherwise the tap does nothing.
                            if (mediaSetDetails!=null && mediaSetDetails.getCommentsCount() >= 0) {
                                openComments(mediaItem, (mediaSetDetails.getCommentsCount()));
                            }
                        } else if(mediaItem.getMediaType() == MediaType.TRACK){
                            if (trackDetails!=null && trackDetails.getCommentsCount() >= 0) {
                                openComments(mediaItem, (trackDetails.getCommentsCount()));
                            }
                        }
                    }else if (item.equals(strViewAlbum)) {
                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        // A null content type id goes straight to the album view.
                        if (mediaItem.getContentTypeId()!=null){
                            // content type "110" opens through the home screen instead of the album view
                            if (mediaItem.getContentTypeId().equalsIgnoreCase("110")){
                                // When HomeActivity.instance is null, the "110" case does nothing.
                                if (HomeActivity.instance!=null){
                                    HomeActivity.instance.openPodcastDetail(mediaItem,false);
                                }

                            }else {
                                openAlbumDetails();
                            }
                        }else {
                            openAlbumDetails();
                        }

                    }else if (item.equals(strEditName)){
                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        EditPlaylistNameDialog dialog = new EditPlaylistNameDialog(getActivity(), playlistManager, true);
                        dialog.show();
                    }

                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            }

            @Override
            public void onPositionSelected(int position) {
            }
        });
        popup.showAsDialog(view);
        // The anchor stays disabled while the popup is open, so repeated taps cannot open a second
        // popup on top of the first.
        view.setEnabled(false);
        // Re-enables the anchor on every dismissal, whether an item was chosen or the popup was
        // closed.
        popup.setDismissListener(new PopupOptionsMenu.DismissListener() {
            @Override
            public void onDismiss() {
                view.setEnabled(true);
            }
        });

    }

    public void setMediaItemOptionListener(MediaItemOptionListener adapter) {
        contentAdapter = adapter;
    }

    public void setOptionListener(OptionsPopup.OptionListener popupWindow) {
        optionListener = popupWindow;
    }

    public void setToolbarView(View headerView) {
        this.toolbarView = headerView;
    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public void onAdBreak(AdItem adItem) {

    }

    public void loadMediaDetails() {
        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onStart Start---------------------");
        AnalyticsTracker.startSession(getActivity(), this);
        AnalyticsTracker.startTimer();
        bindFavouriteViews();
        hideHeaderButtons();
        IntentFilter filter4 = new IntentFilter("action_media_item__favorite_state_changed");
        broadcastManager.registerReceiver(adapter4, filter4);
        // Returns early when hosted without a player controller and the activity's skipReload flag
        // is set, which openComments sets before leaving for the comments screen, so coming back
        // does not reload the details. The favourite-state receiver is registered above this
        // check, so it is registered even when the reload is skipped. The host activity must be a
        // MainActivity or the cast throws.
        if (playerController == null && ((MainActivity) getActivity()).skipReload) {
            return;
        }

        // Related content and extras are requested on every call for anything but a user playlist,
        // including calls where initialized is already true.
        if (!isPlaylist) {
            String section = mediaItem.getMediaType().toString().toLowerCase();
            // "110" marks a podcast track, "109" a podcast album.
            if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                section = "podcast_track";
            } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                section = "podcast_album";
            }

            dataManager.fetchUserPlaylistBy(this, mediaItem.getId() + "", section);
            dataManager.fetchMediaExtraInfo(mediaItem, this);

        }
        // The first pass loads details from cache or server. Later passes only redraw from
        // mediaSetDetails or trackDetails already held. Nothing in this method sets initialized.
        if (!initialized) {
            if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
                analyticsScreen = MediaContentType.VIDEO.toString();
            } else {
                boolean isOffline = false;
                mediaId = System.currentTimeMillis();
                if (getFragmentArguments() != null && getFragmentArguments().getBoolean("EXTRA_IS_FROM_OFFLINE", false)) {
                    String jsonString = null;
                    if (mediaItem.getMediaType() == MediaType.TRACK) {
                        jsonString = AudioCacheManager.getCachedResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "");
                    } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        jsonString = AudioCacheManager.getAlbumResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "");
                    } else {
                        // Cached playlist details are looked up only for playlists the user did
                        // not create. User playlists are read from local storage below if no
                        // cached copy matched.
                        if (!isPlaylist)
                            jsonString = AudioCacheManager.getPlaylistResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "");

                    }

                    // Here an interrupted request counts as handled and blocks the network
                    // fallback below. Parse, placeholder and invalid-data failures leave isOffline
                    // false and fall through to a fresh load.
                    if (!TextUtils.isEmpty(jsonString)) {
                        MediaRequest mediaRequest = new MediaRequest(mediaItem, null, false);
                        try {
                            Map<String, Object> map = mediaRequest.parseOfflineResponse(jsonString);
                            // The cached reply goes through the same onSuccess path a server reply
                            // uses, so the display code stays in one place.
                            onSuccess(200015, map);
                            isOffline = true;
                        } catch (ParseFailedException e) {
                            e.printStackTrace();
                        } catch (PlaceholderAd e) {
                            e.printStackTrace();
                        } catch (ConnectionException e) {
                            e.printStackTrace();
                        } catch (InterruptedRequestException e) {
                            e.printStackTrace();
                            isOffline = true;
                        }
                    }

                    if (!isOffline) {
                        // A user playlist uses its locally stored details when present. Otherwise
                        // its tracks are requested through a new PlaylistCM.
                        if (mediaItem.getMediaType() == MediaType.PLAYLIST && isPlaylist) {

                            MediaSetDetails mediaSetDetails2 = AudioCacheManager.getUserPlaylistDetails(getContext(), mediaItem.getId() + "");

                            if (mediaSetDetails2 != null) {

                                playlistManager = new PlaylistCM(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
                                setupPlaylist(mediaSetDetails2, playlistManager);
                            } else {
                                playlistManager = new PlaylistCM(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
                                dataManager.fetchPlaylistContent(this, playlistManager, 0, 1, 20);
                            }
                        } else {
                            dataManager.fetchMediaItem(mediaItem, null, this);
                        }

                    }
                } else if (getFragmentArguments() != null && isPlaylist) {
                    if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        MediaSetDetails mediaSetDetails1 = AudioCacheManager.getUserPlaylistDetails(getContext(), mediaItem.getId() + "");

                        if (mediaSetDetails1 != null) {
                            playlistManager = new PlaylistCM(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
                            setupPlaylist(mediaSetDetails1, playlistManager);
                        } else {
                            playlistManager = new PlaylistCM(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
                            dataManager.fetchPlaylistContent(this, playlistManager, 0, 1, 20);
                        }
                        updateTitleSubtitle(mediaItem.getTitle(), "", alpha);
                        updateTitleTextColor(alpha);
                    }

                } else {
                    String jsonString = null;
                    // jsonString is always null at this point, so only the media type decides
                    // whether the details cache is consulted. Types other than track, album and
                    // playlist always go straight to the server.
                    if (TextUtils.isEmpty(jsonString) && (mediaItem.getMediaType() == MediaType.TRACK || mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST)) {
                        jsonString = AudioCacheManager.getCachedMediaDetails(IxtaniaApplication.getAppContext(), mediaItem.getId() + "", mediaItem.getMediaType());
                    }

                    if (TextUtils.isEmpty(jsonString)) {

                        dataManager.fetchMediaItem(mediaItem, null, this);

                    } else {

                        MediaRequest mediaRequest = new MediaRequest(mediaItem, null, false);
                        // In this branch isOffline means "reload from the server": it is set for
                        // parse, placeholder and invalid-data failures but not for an interrupted
                        // request, which leaves the screen without a reload.
                        try {
                            Map<String, Object> map = mediaRequest.parseResponse(jsonString);
                            onSuccess(200015, map);

                        } catch (ParseFailedException e) {
                            e.printStackTrace();
                            isOffline = true;
                        } catch (PlaceholderAd e) {
                            e.printStackTrace();
                            isOffline = true;
                        } catch (ConnectionException e) {
                            e.printStackTrace();
                            isOffline = true;
                        } catch (InterruptedRequestException e) {
                            e.printStackTrace();
                        }

                        // The cached copy could not be parsed, so load it from the server.
                        if (isOffline) {
                            dataManager.fetchMediaItem(mediaItem, null, this);

                        }
                    }
                }

                // Tracks are reported under the screen name "song". Albums and playlists use their
                // media type name.
                if (mediaItem.getMediaType() == MediaType.TRACK) {
                    analyticsScreen = "song";
                } else {
                    analyticsScreen = mediaItem.getMediaType().toString();
                }
            }
        } else {
            // Video items match neither branch, so a repeat call for a video only updates the
            // source section.
            if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                analyticsScreen = mediaItem.getMediaType().toString();
                if (mediaSetDetails != null)
                    showMediaSetDetails(mediaSetDetails);
                updateOfflineButtonState();
            } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                analyticsScreen = "song";
                showTrackDetails(trackDetails);
                updateOfflineButtonState();

            }
        }
        // Runs on every call, so the tracker's source section is reset each time details load.
        AnalyticsTracker.setSourceSection(sourceSection);
        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onStart Finish---------------------");
    }

    /**
     * The selected item goes to CommentsActivity as a serializable extra, with request code 100
     * for the result. skipReload is set first so loadMediaDetails skips the reload on return.
     */
    public void openComments(MediaItem mItem, int index) {
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data_media_item", mItem);
        bundle.putBoolean("extra_data_do_show_title", false);

        bundle.putString("flurry_source_section", this.sourceSection);
        ((MainActivity) getActivity()).skipReload = true;


        intent = new Intent(getActivity().getApplicationContext(), CommentsActivity.class);
        intent.setFlags(0x00010000);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 100);

    }

    /**
     * Every related item is changed to VIDEO in place, so the caller's list is changed too. The
     * title comes from the media set if present, else from the track, else stays empty. Any
     * exception is logged and swallowed.
     */
    public void showVideoRelated(MediaSetDetails mediaSetDetails) {
        try {
            isLoading = true;
            Bundle bundle = new Bundle();
            int size = mediaSetDetails.getMediaItems().size();
            for (int i = 0; i < size; i++) {
                ((MediaItem) mediaSetDetails.getMediaItems().get(i)).setMediaContentType(MediaContentType.VIDEO);
                ((MediaItem) mediaSetDetails.getMediaItems().get(i)).setMediaType(MediaType.VIDEO);
            }
            bundle.putSerializable("fragment_argument_media_items", (Serializable) mediaSetDetails.getMediaItems());
            String title = "";
            if (this.mediaSetDetails != null)
                title = this.mediaSetDetails.getTitle();
            else if (trackDetails != null)
                title = trackDetails.getTitle();
            bundle.putString("title", title);
            bundle.putString("flurry_sub_section_description", SourceName.VideoRelatedAudio.toString());
            if (playerController != null)
                playerController.openVideoList(bundle, contentAdapter);
            else
                ((MediaDetailsActivity) getActivity()).openVideoList(bundle, contentAdapter);
            // Without a toolbar view, the detail container is pushed down by the toolbar height so
            // its top is not hidden.
            if (toolbarView == null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((FrameLayout) getActivity().
                        findViewById(R.id.main_fragmant_container_media_detail)).getLayoutParams();
                params.setMargins(0, ((MainActivity) getActivity()).getToolbarHeight(), 0, 0);
            }


        } catch (Exception e) {
            AppLogger.logError(MediaDetailsFragment.class.getName() + ":187", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackStopped() {

    }

    /**
     * Same as showVideoRelated, but the title comes only from trackDetails and exceptions are not
     * caught. The passed list is converted to VIDEO in place.
     */
    public void showMediaItems(List<MediaItem> mediaItems) {

        isLoading = true;
        Bundle bundle = new Bundle();
        int size = mediaItems.size();
        for (int i = 0; i < size; i++) {
            mediaItems.get(i).setMediaContentType(MediaContentType.VIDEO);
            mediaItems.get(i).setMediaType(MediaType.VIDEO);
        }
        bundle.putSerializable("fragment_argument_media_items", (Serializable) mediaItems);
        String title = "";
        if (trackDetails != null)
            title = trackDetails.getTitle();
        bundle.putString("title", title);
        if (playerController != null)
            playerController.openVideoList(bundle, contentAdapter);
        else
            ((MediaDetailsActivity) getActivity()).openVideoList(bundle, contentAdapter);
        if (toolbarView == null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((FrameLayout) getActivity().
                    findViewById(R.id.main_fragmant_container_media_detail)).getLayoutParams();
            params.setMargins(0, ((MainActivity) getActivity()).getToolbarHeight(), 0, 0);
        }
    }

    /**
     * Requires non-null arguments holding a MediaItem under "EXTRA_MEDIA_ITEM"; otherwise this
     * method throws. playerController must be set before this runs, because it decides whether the
     * child or the activity fragment manager is used.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreate Start---------------------");
        context = getActivity().getApplicationContext();
        dataManager = DataManager.getInstance(context);
        // Rows (similar items, artwork) can bind before any header artwork is loaded.
        imageLoader = ImageLoader.getInstance(getActivity());
        contentView = getActivity().findViewById(R.id.toolbar_shadow);

        if (playerController != null)
            fragmentManager = getChildFragmentManager();
        else
            fragmentManager = getActivity().getSupportFragmentManager();

        broadcastManager = LocalBroadcastManager.getInstance(context);
        adapter4 = new DownloadStateReceiver(this);
        Bundle arguments = getArguments();
        if (arguments.containsKey("code"))
            pendingAction = arguments.getString("code");
        if (arguments.containsKey("extra"))
            pendingTitle = arguments.getString("extra");

        mediaItem = (MediaItem) arguments.getSerializable("EXTRA_MEDIA_ITEM");
        contentId = String.valueOf(mediaItem.getId());

        sourceSection = arguments.getString("flurry_source_section");
        parentId = "";
        if (arguments.containsKey("flurry_sub_source_section"))
            parentId = arguments.getString("flurry_sub_source_section");

        isPlaylist = getArguments().getBoolean("isfrom_user_playlist", false);

        // A playlist the user created is handled as a user playlist even when the argument flag is
        // absent.
        if (!isPlaylist) {
            if (mediaItem.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
                isPlaylist = true;
            }
        }

        // Types other than album, playlist and track keep this default event name.
        screenName = "No Event Name";

        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            subSection = sourceSection;
            source = PlaySource.TapOnPlayAlbumPlaylistDetail.toString();
            screenName = sourceSection;
        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            subSection = sourceSection;
            source = PlaySource.TapOnPlayAlbumPlaylistDetail.toString();
            screenName = sourceSection;
        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
            subSection = sourceSection;
            source = PlaySource.TapOnPlaySongDetail.toString();
            screenName = sourceSection;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put(AnalyticsKey.SourceSection.toString(), sourceSection);

        String title = mediaItem.getTitle();
        // An album with an empty title is logged under its album name when that is non-empty.
        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            title = mediaItem.getTitle();
            if (TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(mediaItem.getAlbumName()))
                    title = mediaItem.getAlbumName();
            }
        }
        map.put(AnalyticsKey.Title.toString(), title);
        AnalyticsTracker.logEvent(screenName, map);

        AnalyticsTracker.trackScreen(getActivity(), MediaDetailsFragment.class.getName());

        if (MusicService.playerService != null) {
            MusicService.playerService.addPlayerStateListener(this);
        }
        try {
            // The receiver is created and registered only once. Exceptions are ignored, and an
            // Error triggers the app's low-memory handling.
            if (playStateReceiver == null) {
                playStateReceiver = new PlayStateReceiver();
                (getActivity()).registerReceiver(playStateReceiver, new IntentFilter("com.ixtania.myplay.activity.intent.action.play_state_changed"));
            }
        } catch (Exception e) {

        } catch (Error e){
            AppUtils2.freeMemory();
        }

        AppUtils2.setupActivityWindow(getActivity());
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        headerView = inflater.inflate(R.layout.fragment_media_details_optimized, container,
                false);
        inflateActionBarLayouts();
        return headerView;
    }

    /**
     * The banner is destroyed before super.onDestroy() because it needs headerView2, which is
     * cleared below. Unregistering throws IllegalArgumentException if a receiver was never
     * registered, so both calls are guarded.
     */
    @Override
    public void onDestroy() {
        if (headerView2 != null) {
            AdManager.destroyBanner(MediaDetailsFragment.class, (RelativeLayout) headerView2.findViewById(R.id.rl_ad_banner));
        }
        super.onDestroy();
        if (MusicService.playerService != null) {
            MusicService.playerService.removePlayerStateListener(this);
        }
        try {
            if (playStateReceiver != null) {
                (getActivity()).unregisterReceiver(playStateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (clearQueueReceiver != null) {
                (getActivity()).unregisterReceiver(clearQueueReceiver);
            }
        } catch (Exception e) {
        }

        if (headerView != null) {
            try {
                int sdkInt = Integer.parseInt("" + Build.VERSION.SDK_INT);
                AppUtils2.unbindDrawables(headerView, sdkInt);
                AppUtils2.freeMemory();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        try {
            // recyclerView may never have been set. The resulting exception is caught so the
            // teardown below still runs.
            recyclerView.setAdapter(null);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Dropping these references lets the views, context and adapters be collected. Callbacks
        // that arrive later must handle the nulls.
        headerView = null;
        toolbarView = null;
        headerView2 = null;
        footerView = null;
        recyclerView = null;
        dataManager = null;
        playerController = null;
        contentAdapter = null;
        optionListener = null;
        broadcastManager = null;
        contentLayout = null;
        bottomLayout = null;
        contentView = null;
        mediaItem = null;
        mediaSetDetails = null;
        favIcon = null;
        fragmentManager = null;
        imageLoader = null;
        context = null;
        headerBackground = null;
        adapter2 = null;
        adapter4 = null;
        backgroundView = null;
    }

    /**
     * onDestroyView runs before onDestroy. It removes the layout listener added in onCreate and
     * clears the activity's reference to this fragment. getActivity() may already be null here,
     * which the setDetailsFragment call guards against.
     */
    @Override
    public void onDestroyView() {
        AnalyticsTracker2.endScreen();
        AnalyticsTracker2.flushScreens();

        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity!=null)
        mainActivity.setDetailsFragment(null);
        unregisterPlayerReceiver();
        tracks = null;
        playlistManager = null;
        super.onDestroyView();

    }

    @Override
    public void onFailure(int requestCode, ApiRequest.ErrorCode error, String message) {
        try {

            if (requestCode == 200015) {
                AppLogger.logInfo("MediaDetailsFragment", "Failed loading media details");

                // Cancels the loading bar that onStart(200015) scheduled for 2 s later, so it
                // cannot appear after the failure.
                handler.removeCallbacks(refreshRunnable);
                headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                ((MainActivity) getActivity()).showErrorDialog(new MainActivity.ErrorCallback() {
                });
                this.showNoContent();
                if (footerView != null) {
                    ((LinearLayout) footerView).removeAllViews();
                }
            } else if (requestCode == 200041) {
                AppLogger.logInfo("MediaDetailsFragment", "Failed loading video streaming");
                ((MainActivity) getActivity()).showErrorDialog(new MainActivity.ErrorCallback() {
                });
            } else if (requestCode == 200042) {
                AppLogger.logInfo("MediaDetailsFragment", "Failed loading video related");
            } else if (requestCode == 200201) {
                // Both favorite branches enable these layouts again after the failed request.
                contentLayout.setEnabled(true);
                bottomLayout.setEnabled(true);
                AppLogger.logInfo("MediaDetailsFragment", "Failed add to favorite");
            } else if (requestCode == 200202) {
                contentLayout.setEnabled(true);
                bottomLayout.setEnabled(true);
                AppLogger.logInfo("MediaDetailsFragment", "Failed remove from favorite");
            } else if (requestCode == 200067) {
                ((LinearLayout) footerView).removeAllViews();
            } else if (requestCode == 200423) {
                // A failed 200423 request resets the favourite state to 0.
                this.updateFavouriteState(0);
            } else if (requestCode == 200400) {
                AppLogger.logInfo("MediaDetailsFragment", "Failed loading media details");
                // Cleared so the next onStart(200400) schedules the loading bar again.
                isRequestInProgress = false;
                isLoadingMore = false;
                handler.removeCallbacks(refreshRunnable);
                headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                this.onPostLoad();
                // A null message throws here. The catch logs it, and onRequestFinished still runs.
                if (message.equalsIgnoreCase("Problem while updating to playlist.")) {
                    setTitles(playlistManager.getName(), "");
                    updateTitleTextColor(alpha);
                } else if (message.equalsIgnoreCase("Unable to delete playlist.")) {
                    // Uses currentTrack before it is cleared below. If it is null, the exception
                    // is caught and no toast appears.
                    String translate = getResources().getString(R.string.playlist_item_error_removing, currentTrack.getTitle());
                    AppUtils2.makeToast(getActivity(), translate, Toast.LENGTH_LONG).show();
                    currentTrack = null;
                } else {
                    this.showNoContent();
                }
                ((MainActivity) getActivity()).showErrorDialog(new MainActivity.ErrorCallback() {
                });
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Runs on every failure, even when a branch above threw and was caught.
        onRequestFinished();

    }

    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), mediaItem.getTitle(), AppUtils2.getContentType(mediaItem), position);
        // Inside MediaDetailsActivity, that activity shows the item and nothing else runs here.
        if (getActivity() instanceof MediaDetailsActivity) {
            ((MediaDetailsActivity) getActivity()).showMediaItemDetails(mediaItem);
        } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
            mediaItem.setMediaContentType(MediaContentType.VIDEO);
            // Video playback needs a non-empty media set. With none, or with no HomeActivity
            // instance, the tap does nothing.
            if (this.mediaSetDetails != null && this.mediaSetDetails != null && this.mediaSetDetails.getMediaItems() != null && this.mediaSetDetails.getMediaItems().size() > 0) {
                try {

                    if (HomeActivity.instance != null) {

                        // Runs before the list is handed to the player.
                        setMediaType(this.mediaSetDetails.getMediaItems());
                        HomeActivity.instance.playPlaylist((ArrayList<MediaItem>) this.mediaSetDetails.getMediaItems(), indexOfItem(this.mediaSetDetails.getMediaItems(), mediaItem));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        } else {

            // Local index into the array built below, separate from the field. If no item matches,
            // it stays 0.
            int selectedIndex = 0;
            ArrayList<MediaItem> array = new ArrayList<MediaItem>();

            if (mediaItemDetails != null && mediaItemDetails.size() > 0) {

                // Flattens each detail into first item, then second item. The second is added only
                // when the first was added. Videos are left out. Example: details (A,B), (C,none),
                // (video,D) give [A,B,C], and D is dropped because its first item is a video.
                for (int i = 0; i < mediaItemDetails.size(); i++) {

                    MediaItemDetail mediaItemDetail = mediaItemDetails.get(i);
                    MediaItem track = mediaItemDetail.getFirstItem();
                    if (track != null && track.getMediaType() != MediaType.VIDEO) {

                        array.add(track);
                        if (track.getId() == mediaItem.getId()) {

                            selectedIndex = array.size() - 1;
                        }

                        MediaItem album = mediaItemDetail.getSecondItem();
                        if (album != null && album.getMediaType() != MediaType.VIDEO) {

                            array.add(album);
                            if (album.getId() == mediaItem.getId()) {

                                selectedIndex = array.size() - 1;
                            }
                        }
                    }
                }
            }

            final Fragment fragment = new ContentFragment();
            Bundle args = new Bundle();
            // Defaults to the similar-playlist source. Albums override it below.
            String sourceSection = ScreenSource.similarplaylist.toString();
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                sourceSection = ScreenSource.similaralbum.toString();
            }
            args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            args.putString("flurry_source_section", sourceSection);
            args.putString("flurry_sub_source_section", "");
            // Position and list are passed only when there is something to page through.
            if (array.size() > 0) {
                args.putSerializable("EXTRA_MEDIA_ITEM_POS", selectedIndex);
                args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", array);
            }
            fragment.setArguments(args);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            if (getActivity() instanceof MediaDetailsActivity) {
                transaction.add(R.id.main_fragmant_container_media_detail, fragment, "MediaDetailsActivity");
            } else if (getActivity() instanceof HomeActivity) {
                transaction.add(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivity");
            }
            // Named back-stack entry, so Back returns to this screen.
            transaction.addToBackStack("MediaDetailsActivity");
            transaction.commitAllowingStateLoss();


        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Scroll hiding must not fire while the fragment is paused.
        this.cancelScrollHide();

        // Pairs with resumeBanner in onResume. Both skip when the header view is not created yet.
        if (headerView2 != null)
            AdManager.pauseBanner(MediaDetailsFragment.class, (RelativeLayout) headerView2.findViewById(R.id.rl_ad_banner));

    }

    @Override
    public void onResume() {
        // Called before super.onResume().
        if (nudgeView != null)
            nudgeView.initialiseNudgeView(getActivity());
        AppLogger.logDebug("onResume:*", "count**");
        super.onResume();
        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment Resume Start---------------------");
        if (headerView2 != null)
            AdManager.resumeBanner(MediaDetailsFragment.class, (RelativeLayout) headerView2.findViewById(R.id.rl_ad_banner));
        AppLogger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment Resume Finish---------------------");
        // Re-armed on every resume.
        scheduleLoadingTimeout();

    }


    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * Request-start callback from ResponseListener, not the lifecycle onStart().
     */
    @Override
    public void onStart(int requestCode) {
        // Records when the latest request started.
        lastUpdateTime = System.currentTimeMillis();
        i.a.a.k.g();
        if (requestCode == 200015) {
            initialized = true;
            // The loading bar shows only if the request is still running after 2 s. onFailure
            // removes this callback.
            handler.postDelayed(refreshRunnable, 2000);
        } else if (requestCode == 200041) {
            ((MainActivity) getActivity()).showLoadingDialog(R.string.application_dialog_loading_content);
            initialized = true;
        } else if (requestCode == 200042) {
            ((MainActivity) getActivity()).showLoadingDialog(R.string.application_dialog_loading_content);
        } else if (requestCode == 200201) {

        } else if (requestCode == 200202) {

        } else if (requestCode == 200400) {
            initialized = true;
            // Takes 1 s here, and is skipped while a request is already marked in progress.
            if (!isRequestInProgress)
                handler.postDelayed(refreshRunnable, 1000);
        }
    }

    @Override
    public void onStop() {

        broadcastManager.unregisterReceiver(adapter4);

        super.onStop();

        AnalyticsTracker.endSession(getActivity());
    }

	/**
	 * Dispatches each server reply by its method id. Every path ends by hiding the loading dialog
	 * and bar.
	 */
	@Override
	public void onSuccess(int methodName, Map<String, Object> data) {
		try {
			AppLogger.logDebug("onSuccess", "onSuccess 1 :::::::::::: " + sourceSection);
			AppLogger.logDebug("1234141", "onSuccess 1 :::::::::::: " + methodName);
			if (methodName == 200466) {
				try {
					podcastDetails = (PodcastDetails) data.get("result_key_object_media_items");
					Podcast podcast = podcastDetails.getInfo();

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
					PlayerService service = MusicService.playerService;
					// The player's copy is updated only when its current track has this podcast's
					// id.
					if (service != null && service.getCurrentTrack() != null
							&& MusicService.playerService.getCurrentTrack().getId() == podcast.getId()) {
						MusicService.playerService.updatePodcastDetails(podcast);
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
				if (sourceSection != null && (sourceSection.equals(ScreenSource.similaralbum.toString())
						|| sourceSection.equals(ScreenSource.similarplaylist.toString()))) {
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

					AnalyticsTracker.trackEvent(section, AnalyticsAction.open.toString(), "", seconds);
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
								AppLogger.logDebug("onSuccess", "onSuccess 2");

								try {
									if (getFragmentArguments().getBoolean("add_to_queue", false))
										loadMediaSet(mediaSetDetails);
									// With a video-in-audio id the subtitle is built inline. A
									// playlist omits artist info, for example "release | 12
									// songs".
									if (getFragmentArguments().getString("video_in_audio_content_id") != null) {
										String albumSubtitle = mediaSetDetails.getPrimaryArtist() + " | "
												+ mediaSetDetails.getYear() + " | "
												+ mediaSetDetails.getNumberOfTracks() + " songs";
										updateTitleSubtitle(title, item.getMediaType() == MediaType.PLAYLIST
												? mediaSetDetails.getYear() + " | "
												+ mediaSetDetails.getNumberOfTracks() + " songs"
												: albumSubtitle, alpha);
									} else {
										updateTitleSubtitle(title, buildDetailsSubtitle(mediaSetDetails), alpha);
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
							dataManager.fetchAlbumMedia(mediaItem, this);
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
							PlayerService service = MusicService.playerService;
							// Same rule for tracks: the player is updated only when the ids match.
							if (service != null && service.getCurrentTrack() != null
									&& MusicService.playerService.getCurrentTrack().getId() == trackDetails.getId()) {
								MusicService.playerService.updateTrackDetails(trackDetails);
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
				RequestMethod method = (RequestMethod) data.get("method");
				if (method == RequestMethod.TRACKLIST) {
					playlistManager = (PlaylistCM) data.get("response_key_playist");
					UserPlaylistTracklistStatus tracklistStatus = (UserPlaylistTracklistStatus) data
							.get("response_key_track_list");
					// This is the server's total count, which can differ from the number of tracks
					// in this response.
					playlistTrackCount = tracklistStatus.getData().getTotalCount();
					int action = (Integer) data.get("response_key_action");
					if (tracklistStatus.getStatusCode().intValue() == 200) {
						try {
							if (tracklistStatus.getData() != null) {
								ArrayList<Track> tracks = new ArrayList<Track>();
								ArrayList<PlaylistItemCM> playlistItems = new ArrayList<PlaylistItemCM>();
								ArrayList<String> artwork = new ArrayList<String>();
								if (tracklistStatus.getData().getTracks() != null) {
									for (UserPlaylistTrack userTrack : tracklistStatus.getData().getTracks()) {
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
								// details. If the adapter and details already exist, the new
								// tracks are appended; otherwise the details are built from the
								// playlist.
								if (action == 0) {
									if (adapter2 != null && mediaSetDetails != null) {
										adapter2.appendTracks(tracks);
										updateSongCountText();
									} else {
										mediaSetDetails = new MediaSetDetails(playlistManager, true);
										if (artwork.size() > 0) {
											Map image500x500 = new HashMap<>();
											image500x500.put("image_500x500", artwork);
											mediaSetDetails.setImages(image500x500);
										}
										showMediaSetDetails(mediaSetDetails);
										updateOfflineButtonState();
									}
									mediaSetDetails.setNumberOfTracks(playlistTrackCount);
									Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
									AudioCacheManager.savePlaylistDetails(getContext(), "" + playlistManager.getId(),
											null, gson.toJson(mediaSetDetails), false);
									// The playlist is marked CACHED only when the server total
									// equals the number of loaded items and every track is CACHED.
									// A partial load or any uncached track leaves its state
									// unchanged.
									if (playlistTrackCount > 0 && !AppUtils2.isNullOrEmpty(playlistManager.getItems())
											&& playlistTrackCount == playlistManager.getItems().size()) {
										boolean allCached = true;
										for (PlaylistItemCM pmc : playlistManager.getItems()) {
											if (AudioCacheManager.getTrackCacheState(getContext(),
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
							AppLogger.logException(e);
							isLoading = false;
							onPostLoad();
						}
					}
					// Loading is cleared and onPostLoad runs for every tracklist reply, whatever
					// its status code.
					isLoading = false;
					isLoadingMore = false;
					onPostLoad();

				} else if (method == RequestMethod.DELETE) {
					headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
					UserPlaylistSetStatus setStatus = (UserPlaylistSetStatus) data.get("response_key_playist");
					// A 404 is handled the same as 200, so the track is also dropped locally.
					if (setStatus != null && (setStatus.getStatusCode().intValue() == 200
							|| setStatus.getStatusCode().intValue() == 404)) {
						try {
							if (currentTrack != null) {
								AppboyEvents.logEvent(getActivity(), AppboyEvents.removedFromPlaylist,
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

								Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
								AudioCacheManager.savePlaylistDetails(getContext(), "" + playlistManager.getId(),
										null, gson.toJson(mediaSetDetails), true);
								updateOfflineButtonState();
							}
						} catch (Exception e) {
							AppLogger.logException(e);
						}
					}

				} else if (method == RequestMethod.UPDATE) {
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
					showMediaItems(mediaItems);
				} catch (Exception e) {
					AppLogger.logDebug(getClass().getName() + ":542", e.toString());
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
						AppboyEvents.logMediaEvent(getActivity(), AppboyEvents.favourited,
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
					dataManager.registerDevice("" + mediaItem.getId(), analyticsScreen, "favorite", this);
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
							AppboyEvents.logUnfavourite(getActivity(), AppboyEvents.favourited,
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
					AppLogger.logDebug(getClass().getName() + ":601", e.toString());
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
							AppLogger.logException(e);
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
							AppLogger.logException(e);
						}

						if (isSet) {
							if (next == 0 || next == 1) {
								entry.setTitle(cName);
								entry.setExpanded(false);
							}
							adapterEntries.add(entry);
						}
						index = next + 1;
					}

					if (adapterEntries.size() > 0) {
						adapter2.addItems(adapterEntries);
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
			AppLogger.logException(e);
		}
		// These run again outside the outer try, so the indicators also clear when a branch
		// throws.
		if (getActivity() != null)
			((MainActivity) getActivity()).hideLoadingDialog();
		hideLoadingBar();
	}

    public void openAlbumDetails() {
        try {
            Log.d("MediaDetailsFragment", "openalbumdetial: start");
            // A player controller opens the album when one is attached. Otherwise the host is
            // assumed to be MediaDetailsActivity, and a cast failure is caught and logged.
            if (playerController != null) {
                playerController.openAlbumDetails(mediaItem, contentAdapter);
            } else {
                Log.d("MediaDetailsFragment", "openalbumdetial: old");
                ((MediaDetailsActivity) getActivity()).openAlbumDetails(mediaItem, contentAdapter);
            }
            // Without a toolbar view of its own, the detail container is pushed down by the
            // activity's toolbar height so it is not drawn underneath it.
            if (toolbarView == null) {
                ((ViewGroup.MarginLayoutParams) ((FrameLayout) getActivity().findViewById(R.id.main_fragmant_container_media_detail)).getLayoutParams()).setMargins(0, ((MainActivity) getActivity()).getToolbarHeight(), 0, 0);
            }
        } catch (Exception e) {
            AppLogger.logError(MediaDetailsFragment.class.getName() + ":187", e.toString());
            e.printStackTrace();
        }
    }

    public void handleMediaAction() {
        // Albums and playlists show related videos from the set details already loaded, while
        // tracks request them with this fragment as listener. The analytics event is logged for
        // every media type.
        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
            showVideoRelated(mediaSetDetails);
        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
            if (trackDetails != null && String.valueOf(trackDetails.getAlbumId()) != null) {
                dataManager.fetchMediaMetadata(trackDetails, mediaItem, this);
            }
        }

        Map<String, String> maps = new HashMap<String, String>();

        maps.put(AnalyticsKey.SourceSection.toString(), sourceSection);

        maps.put(ActionKey.ActionTaken.toString(), ActionKey.Videos.toString());

        AnalyticsTracker.logEvent(screenName, maps);

    }

    public void showTracksInPlayer(List<Track> listToPlay,
                                   String trackDetailsSectionTitlei, String trackSource, int position) {
        // Playlist and album tracks get a non-null parent id (an empty string when none is set)
        // and a source. Tracks opened from Search are also flagged with fromSearch 1 so playback
        // can be attributed to it.
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            if (mediaSetDetails != null) {
                mediaItem.setPlaylistName(mediaSetDetails.getTitle());
            }
            for (Track track : listToPlay) {
                track.setParentId(TextUtils.isEmpty(parentId) ? "" : parentId);
                attachTrackSource(track);
                if (sourceSection != null && sourceSection.equals(ScreenSource.Search.toString())) {
                    track.setSearchFlag(1);
                }
            }
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            for (Track track : listToPlay) {
                attachTrackSource(track);
                track.setParentId(TextUtils.isEmpty(parentId) ? "" : parentId);
                if (sourceSection != null && sourceSection.equals(ScreenSource.Search.toString())) {
                    track.setSearchFlag(1);
                }
            }
        }
        // The player bar is created on demand, and playback starts only if it exists afterwards.
        if (((MainActivity) getActivity()).playerBar == null) {
            ((MainActivity) getActivity()).initPlayerBar();
        }
        if (((MainActivity) getActivity()).playerBar != null) {
            ((MainActivity) getActivity()).playerBar
                    .playNow(listToPlay, trackDetailsSectionTitlei,
                            trackSource, position);
            // After playback starts, only albums and playlists have their details cached.
            if (mediaItem.getMediaType() != MediaType.PLAYLIST
                    && mediaItem.getMediaType() != MediaType.ALBUM) {

            } else {
                cacheMediaDetails();
            }
        }
        if (adapter2 != null) adapter2.notifyDataSetChanged();
    }

    @Override
    public void onTrackCompleted(Track track) {
        // The list is redrawn on each track change so its rows reflect the new player state.
        if (adapter2 != null) adapter2.notifyDataSetChanged();
    }

    @Override
    public void onTrackProgress(Track track, int progress) {

    }

    public void reloadCastIcon() {
        try {
            AppLogger.logDebug("MediaDetailsFragment", "back stack MediaDetailsActivity::: reloadCastIcon");
            MenuItem castMenu = null;

            // A failed menu lookup leaves castMenu null, and the outer catch then absorbs the
            // failure when the action provider is read.
            try {
                if (getActivity() instanceof MediaDetailsActivity)
                    castMenu = ((MediaDetailsActivity) getActivity()).getMenu().findItem(R.id.media_route_menu_item);
                else
                    castMenu = HomeActivity.instance.getMenu().
                            findItem(R.id.media_route_menu_item);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(castMenu);
            if (mediaRouteActionProvider.getMediaRouteButton() != null) {
                int color = R.color.black;
                // The cast icon turns white once the toolbar alpha drops below 160 and stays black
                // above that. For example, the default of 255 gives black and 100 gives white.
                if (alpha == 0 || alpha < 160) {

                    color = R.color.white;
                    isDarkIcon = true;
                }

                ((CustomMediaRouteButton) mediaRouteActionProvider.getMediaRouteButton()).setColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onLoginChanged() {
        super.onLoginChanged();
        // User playlists are not re-requested on login or logout; only server content is fetched
        // again.
        if (!isPlaylist) {
            // Content type ids "110" and "109" send podcast_track and podcast_album in place of
            // the media type name. The logout path below always sends the plain media type name.
            String contentType = mediaItem.getMediaType().toString().toLowerCase();
            if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                contentType = "podcast_track";
            } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                contentType = "podcast_album";
            }
            dataManager.fetchUserPlaylistBy(this, "" + mediaItem.getId(), contentType);
        }
    }

    @Override
    protected void onLogoutChanged() {
        super.onLogoutChanged();
        if (!isPlaylist) {
            dataManager.fetchUserPlaylistBy(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString().toLowerCase());
        }
    }

    public void startCaching(View baseview,
                             MediaItem mediaItem, MediaSetDetails setDetails,
                             MediaTrackDetails mediaTrackDetails, boolean cacheSelection) {
        String source = contentTypeLabel;
        Track track = null;
        if (mediaTrackDetails != null) {
            source = "Song Detail";
            track = new Track(mediaTrackDetails.getId(), mediaTrackDetails.getTitle(), mediaTrackDetails.getAlbumName(), mediaTrackDetails.getArtistName(), mediaTrackDetails.getImageUrl(), mediaTrackDetails.getBigImageUrl(), mediaTrackDetails.getImages(), mediaTrackDetails.getAlbumId(), "Song Detail");
            track.setCategory(mediaTrackDetails.getCategory());
        }

        // With cacheSelection set to true this method does nothing, though a track object may
        // already have been built above.
        if (!cacheSelection) {
            if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
                try {
                    String items = null;
                    if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        source = "Complete Playlist";
                        items = "complete_playlist";
                    } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        source = "Complete Album";
                        items = "complete_album";
                    }
                    if (!TextUtils.isEmpty(sourceSection)) {


                        if (sourceSection.equals(ScreenSource.spotlight.toString())) {
                            source = "Spotlight";
                            items = "spotlight";
                        } else if (sourceSection.equals(ScreenSource.recently_played.toString())) {
                            source = "Recently Played";
                            if (this.mediaItem.getMediaType() == MediaType.ALBUM)
                                items = "Recently_played_album";
                            else if (this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                items = "Recently_played_playlist";
                            } else
                                items = "recently_played";
                        }

                    }
                    // The source label selects which tracks getTracks returns, and items is stored
                    // as each track's cache source. Spotlight and recently-played sections replace
                    // the album or playlist defaults. If setDetails is null, the failure is caught
                    // and logged and nothing is cached.
                    List<Track> tracks = setDetails.getTracks(source);

                    if (tracks != null && tracks.size() > 0) {
                        for (int i = 0; i < tracks.size(); i++) {
                            tracks.get(i).setTag(mediaItem);
                            tracks.get(i).setSectionName(this.mediaItem.getSectionName());
                            tracks.get(i).setParentId(parentId);
                            tracks.get(i).setCacheSource(items);
                        }
                        // The set takes the item's media type before being handed to the cache,
                        // alongside tracks that now carry the item, section, parent id and cache
                        // source.
                        setDetails.setMediaType(mediaItem.getMediaType());
                        AudioCacheUtils.saveTracksOffline(getActivity(),
                                tracks,
                                setDetails);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else {
                AudioCacheUtils.saveOffline(getActivity(), mediaItem, track);
            }
            if (track != null) {
                AppUtils2.logCachingEvent(getActivity(), sourceSection, mediaItem);

            } else {
                AppUtils2.logCachingEvent(getActivity(), sourceSection, mediaItem);

            }
        }


    }


    public void refreshPlayerSession(List<Track> items) {
        ((MainActivity) getActivity()).playerBar = ((MainActivity) getActivity()).initPlayerBar();
    }

    public void updateOfflineButtonState() {
        try {
            // Set initial state of cache state progress bar

            LinearLayout topLayout = (LinearLayout) headerView.findViewById(R.id.rl_media_details_save_offline_top);
            LinearLayout cacheStateView = (LinearLayout) headerView2.findViewById(R.id.rl_media_details_save_offline);


            // The tag on this view is a three-way state that the click handler reads: true means
            // fully cached (albums and playlists show an "already offline" dialog, anything else
            // plays offline), false means not or only partly cached (a click starts caching), and
            // null means caching or queued (a click does nothing). It starts as false, so an
            // unrecognised state falls through to "start caching".
            cacheStateView.setTag(false);

            LanguageTextView txt_cache_state = (LanguageTextView) cacheStateView.findViewById(R.id.media_details_text_cache_state);

            CustomCacheStateProgressBar pb_caching_status2 = (CustomCacheStateProgressBar) cacheStateContainer.findViewById(R.id.media_details_progress_cache_state_top);
            pb_caching_status2.setNotCachedStateVisibility(true);

            CustomCacheStateProgressBar pb_caching_status = (CustomCacheStateProgressBar) cacheStateView.findViewById(R.id.media_details_progress_cache_state);
            pb_caching_status.setNotCachedStateVisibility(true);
            CacheStateHolder.CacheState cacheState2 = null;
            // The TRACK branch needs trackDetails to be set. If it is null, the outer catch logs
            // the failure and the listeners and pending action are left unchanged.
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                cacheState2 = AudioCacheManager.getTrackCacheState(context, trackDetails.getId() + "");

                if (cacheState2 == CacheStateHolder.CacheState.CACHED) {

                    // Highlighting Cache state button with on offline
                    cacheStateView.setTag(true);
                    AppUtils2.setLanguageText(context, txt_cache_state, getResources().getString(R.string.caching_text_play_offline_capital));

                } else if (cacheState2 == CacheStateHolder.CacheState.CACHING || cacheState2 == CacheStateHolder.CacheState.QUEUED) {
                    cacheStateView.setTag(null);
                    AppUtils2.setLanguageText(context, txt_cache_state, getResources().getString(R.string.caching_text_saving_capital));
                }


                //Set progress/state on cache state progress bar
                pb_caching_status.setCacheState(cacheState2);
                pb_caching_status.setProgress(AudioCacheManager.getTrackCacheProgress(context, trackDetails.getId() + ""));
                pb_caching_status2.setCacheState(cacheState2);
                pb_caching_status2.setProgress(AudioCacheManager.getTrackCacheProgress(context, trackDetails.getId() + ""));


            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                cacheState2 = AudioCacheManager.getAlbumCacheState(context, mediaItem.getId() + "");
                if (cacheState2 == CacheStateHolder.CacheState.CACHED) {

                    // A stored CACHED state is trusted only when the cached count reaches the
                    // album's track count. For example, 7 of 10 tracks gives PARTIAL and a false
                    // tag, so the next click caches the rest.
                    if (AudioCacheManager.getAlbumCachedCount(context, mediaItem.getId() + "") >= mediaItem.getTrackCount()) {
                        cacheStateView.setTag(true);
                    } else {
                        cacheStateView.setTag(false);
                        cacheState2 = CacheStateHolder.CacheState.PARTIAL;
                    }

                    // Highlighting Cache state button with on offline
                    AppUtils2.setLanguageText(context, txt_cache_state, getResources().getString(R.string.caching_text_play_offline_capital));

                } else if (cacheState2 == CacheStateHolder.CacheState.CACHING || cacheState2 == CacheStateHolder.CacheState.QUEUED) {
                    cacheStateView.setTag(null);
                    AppUtils2.setLanguageText(context, txt_cache_state, getResources().getString(R.string.caching_text_saving_capital));
                }


                // Show cache count on cache state progress bar
                pb_caching_status.setCacheCountVisibility(true);
                ((CustomCacheStateProgressBar) cacheStateContainer.findViewById(R.id.media_details_progress_cache_state_top)).setCacheCountVisibility(true);

                // This overrides the state chosen above whenever at least one track is cached,
                // even if the album is still CACHING. For example, 3 of 12 cached shows "play
                // offline", sets the bars to PARTIAL and sets a false tag. With no cached tracks,
                // the bars keep the manager's state.
                int cacheCount = AudioCacheManager.getAlbumCachedCount(context, mediaItem.getId() + "");
                if (cacheCount > 0) {
                    AppUtils2.setLanguageText(context, txt_cache_state, getResources().getString(R.string.caching_text_play_offline_capital));
                    // Ensure whether all tracks have been cached

                    if (cacheCount >= mediaItem.getTrackCount()) {
                        cacheStateView.setTag(true);
                        pb_caching_status.setCacheState(CacheStateHolder.CacheState.CACHED);
                        pb_caching_status2.setCacheState(CacheStateHolder.CacheState.CACHED);
                    } else {
                        cacheState2 = CacheStateHolder.CacheState.PARTIAL;
                        cacheStateView.setTag(false);
                        pb_caching_status.setCacheState(cacheState2);
                        pb_caching_status2.setCacheState(cacheState2);
                    }


                } else {
                    // If album doesnt have any cached track NOT_CACHED

                    pb_caching_status2.setCacheState(cacheState2);
                    pb_caching_status.setCacheState(cacheState2);
                }


            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {

                if (isPlaylist) {
                    cacheState2 = AudioCacheManager.getUserPlaylistCacheState(context, mediaItem.getId() + "");

                } else {
                    cacheState2 = AudioCacheManager.getPlaylistCacheState(context, mediaItem.getId() + "");

                }
                if (isPlaylist) {
                    if (playlistManager.getItems() == null || playlistManager.getItems().size() == 0) {
                        pb_caching_status.setVisibility(View.GONE);
                        pb_caching_status2.setVisibility(View.GONE);
                    } else {
                        pb_caching_status.setVisibility(View.VISIBLE);
                        pb_caching_status2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty server playlist hides both progress bars and returns at once, so no
                    // click handler or pending action is set up for it.
                    if (mediaSetDetails.getNumberOfTracks() == 0) {
                        pb_caching_status.setVisibility(View.GONE);
                        pb_caching_status2.setVisibility(View.GONE);
                        return;
                    } else {
                        pb_caching_status.setVisibility(View.VISIBLE);
                        pb_caching_status2.setVisibility(View.VISIBLE);
                    }
                }
                if (cacheState2 == CacheStateHolder.CacheState.CACHED) {
                    int cachedTrackCount = AudioCacheManager.getPlaylistCachedCount(context, mediaItem.getId() + "");
                    if (cachedTrackCount >= mediaItem.getTrackCount()) {
                        cacheStateView.setTag(true);
                    } else {
                        if (isPlaylist) {
                            // A user playlist counts as fully cached here unless some track is
                            // NOT_CACHED, so tracks still caching or queued do not stop it. An
                            // empty or null detail list leaves the flag true, which turns the
                            // state into CACHED.
                            boolean isFullyCached = true;
                            if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
                                for (MediaItemDetail itemDetail : mediaItemDetails) {
                                    if (itemDetail.track != null && (AudioCacheManager2.getTrackCacheState(itemDetail.track.getId() + "") == CacheStateHolder.CacheState.NOT_CACHED)) {
                                        isFullyCached = false;
                                        break;
                                    }
                                }
                            }
                            if (isFullyCached) {
                                cacheState2 = CacheStateHolder.CacheState.CACHED;
                                cacheStateView.setTag(true);
                            } else {
                                cacheState2 = CacheStateHolder.CacheState.PARTIAL;
                                cacheStateView.setTag(false);
                            }
                        } else {
                            cacheState2 = CacheStateHolder.CacheState.PARTIAL;
                            cacheStateView.setTag(false);
                        }
                    }
                    AppUtils2.setLanguageText(context, txt_cache_state, getResources().getString(R.string.caching_text_play_offline_capital));

                } else if (cacheState2 == CacheStateHolder.CacheState.CACHING || cacheState2 == CacheStateHolder.CacheState.QUEUED) {
                    if (isPlaylist) {
                        // This check is stricter than the one in the CACHED branch: any track not
                        // yet CACHED marks the playlist PARTIAL. An empty detail list still yields
                        // CACHED, and in this path the "saving" label is never set.
                        boolean isFullyCached = true;
                        if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
                            for (MediaItemDetail itemDetail : mediaItemDetails) {
                                if (itemDetail.track != null && (AudioCacheManager2.getTrackCacheState(itemDetail.track.getId() + "") != CacheStateHolder.CacheState.CACHED)) {
                                    isFullyCached = false;
                                    break;
                                }
                            }
                        }
                        if (isFullyCached) {
                            cacheState2 = CacheStateHolder.CacheState.CACHED;
                            cacheStateView.setTag(true);
                        } else {
                            cacheState2 = CacheStateHolder.CacheState.PARTIAL;
                            cacheStateView.setTag(false);
                        }
                    } else {
                        cacheStateView.setTag(null);
                        AppUtils2.setLanguageText(context, txt_cache_state, getResources().getString(R.string.caching_text_saving_capital));
                    }
                }
                // Show cache count on cache state progress bar
                pb_caching_status.setCacheCountVisibility(true);
                pb_caching_status2.setCacheCountVisibility(true);

                pb_caching_status.setCacheState(cacheState2);
                pb_caching_status2.setCacheState(cacheState2);

                // Only server playlists cache themselves on refresh, and only after the first load
                // and while not fully cached. User playlists wait for a click, which calls
                // loadNextTracks.
                if (!isPlaylist) {
                    if (cacheState2 != CacheStateHolder.CacheState.CACHED) {
                        // Cache all the tracks of playlist
                        if (!isFirstLoad)
                            cachePlaylistTracks();
                    }
                }
            }
            // This must stay after every branch above, because the top button mirrors whatever tag
            // the branches settled on. The early return for an empty server playlist skips this
            // line, the listeners and the pending action, so any listeners from an earlier call
            // stay in place.
            topLayout.setTag(cacheStateView.getTag());

            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cacheStateView.performClick();
                }
            });

            // This listener is attached again on every refresh and replaces the previous one, so
            // it always reads the latest state.
            cacheStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtils2.isOnline()) {
                        AppUtils2.showNoNetworkDialog(getActivity());
                    } else
                        try {
                            // A null tag means caching is already running, so the click is
                            // ignored. Offline users get the no-connection dialog before the tag
                            // is read.
                            if (v.getTag() != null) {
                                if ((Boolean) v.getTag()) {
                                    if (mediaItem.getMediaType() == MediaType.ALBUM
                                            || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                        // Call Dialog for playlist and album
                                        if (!getActivity().isFinishing()) {
                                            CustomAlertDialog alertDialog = new CustomAlertDialog(
                                                    getActivity());
                                            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                                alertDialog.setMessage(R.string.already_offline_message_album);
                                            } else {
                                                alertDialog.setMessage(R.string.already_offline_message_playlist);
                                            }
                                            alertDialog.setNegativeButton(R.string.ok, null);
                                            alertDialog.show();
                                        }
                                    } else {
                                        // Call Play offline method
                                        AudioCacheUtils.playOffline(getActivity(), mediaItem.getId(),
                                                MediaContentType.MUSIC);
                                    }


                                } else {
                                    if (isPlaylist) {
                                        loadNextTracks();
                                    } else {
                                        startCaching(v, mediaItem, mediaSetDetails, trackDetails, false);
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            AppLogger.logException(exception);
                        }

                }
            });

            // after handling internal state sections we need to check whether cache option need to be proceeded
            if (pendingAction != null) {
                // A pending "49" fires only once the cache state is known and not CACHED. It is
                // cleared before the click so a later refresh cannot replay it. Any other pending
                // value is kept untouched.
                if ("49".equals(pendingAction) && cacheState2 != null && cacheState2 != CacheStateHolder.CacheState.CACHED) {
                    pendingAction = null;
                    cacheStateView.performClick();
                }
            }

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }

    }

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
					AppUtils2.setLanguageText(context, languageTextView, getResources()
							.getString(R.string.caching_text_play_offline_capital));
				} else if (state == CacheState.CACHING || state == CacheState.QUEUED) {
					offlineButton.setTag(null);
					AppUtils2.setLanguageText(context, languageTextView, getResources().getString(R.string.caching_text_saving_capital));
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
					AppUtils2.setLanguageText(context, languageTextView, getResources()
							.getString(R.string.caching_text_play_offline_capital));
				} else if (state == CacheState.CACHING || state == CacheState.QUEUED) {
					offlineButton.setTag(null);
					AppUtils2.setLanguageText(context, languageTextView, getResources().getString(R.string.caching_text_saving_capital));
				}
				customCacheStateProgressBar.setCacheCountVisibility(true);
				customCacheStateProgressBarTop.setCacheCountVisibility(true);
				// The cached count overrides the state above: any saved track switches the label
				// to "play offline", and the progress bars show CACHED only when the count reaches
				// the track count.
				int cacheCount = AudioCacheManager.getAlbumCachedCount(context, mediaItem.getId() + "");
				if (cacheCount > 0) {
					AppUtils2.setLanguageText(context, languageTextView, getResources()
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
					state = AudioCacheManager.getUserPlaylistCacheState(context, mediaItem.getId() + "");
				} else {
					state = AudioCacheManager.getPlaylistCacheState(context, mediaItem.getId() + "");
				}

				if (isPlaylist) {
					if (playlistManager.getItems() == null || playlistManager.getItems().size() == 0) {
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
					AppUtils2.setLanguageText(context, languageTextView, getResources()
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
						AppUtils2.setLanguageText(context, languageTextView, getResources()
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
									AudioCacheUtils.playOffline(getActivity(), mediaItem.getId(), MediaContentType.MUSIC);
								}
							}
						}
					} catch (Exception e) {
						AppLogger.logException(e);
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
			AppLogger.logException(e);
		}
	}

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
				AppLogger.logException(e);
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
			List<MediaItem> videoList = mediaSetDetails.getMediaItems();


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
						detail.setFirstItem(item);
						detail.setMediaType(item.getMediaType());
						detail.setFirstPosition(i + 1);
						i++;
						videoAdded = true;
					} catch (Exception e) {
						AppLogger.logException(e);
					}
					try {
						if (videoList != null && i < videoList.size()) {
							MediaItem item1 = videoList.get(i);
							item1.setMediaType(MediaType.VIDEO);
							item1.setSection("Music Videos");
							detail.setSecondItem(item1);
							detail.setSecondPosition(i + 1);
							videoAdded = true;
						}
					} catch (Exception e) {
						AppLogger.logException(e);
					}

					if (videoAdded) {
						// After the first pairing i is 1 (or 0 if the first video failed), so only
						// the first video row shows the section title.
						if (i == 0 || i == 1) {
							detail.setTitle("Music Videos");
							detail.setShowSectionTitle(true);
						}
						mediaItemDetails.add(detail);
					}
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
			AppLogger.logException(e);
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
	 * Adapter position 0 is the header, so item rows read mediaItemDetails at position - 1. The
	 * TYPE_ constants distinguish the row kinds.
	 * View types are plain instance ints rather than constants. The header, banner, ad and empty
	 * types get their own holders, and everything else is a track row.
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
            public AdHolder(View heaerView) {
                super(heaerView);
                // Holds the promo container that receives a cached banner layout on each bind.
                adContainer = (RelativeLayout) heaerView.findViewById(R.id.rl_promo_ad);
            }
        }

        /**
         * A row of up to two album or playlist tiles under a header, as the list binds it.
         */
        private class MediaItemHolder extends AlbumHolder {
            final TextView headerText;
            final View firstContainer;
            final View secondContainer;
            final ImageView firstImage;
            final ImageView secondImage;
            final TextView firstTitle;
            final TextView secondTitle;
            final View firstPlaceholder;
            final View secondPlaceholder;

            MediaItemHolder(View itemView) {
                super(itemView);
                headerText = titleText;
                firstContainer = leftContainer;
                secondContainer = rightContainer;
                firstImage = leftImage;
                secondImage = rightImage;
                firstTitle = leftText;
                secondTitle = rightText;
                firstPlaceholder = leftPlayIcon;
                secondPlaceholder = rightPlayIcon;
            }
        }

        /**
         * A row of up to two playable (video) tiles under a header with a "more" action, each tile
         * with a subtitle area that opens its details, as the list binds it.
         */
        private class ExtendedItemHolder extends PlayableAlbumHolder {
            final TextView headerText;
            final View actionContainer;
            final View firstContainer;
            final View secondContainer;
            final ImageView firstImage;
            final ImageView secondImage;
            final TextView firstTitle;
            final TextView secondTitle;
            final View firstPlaceholder;
            final View secondPlaceholder;
            final View firstExtraDetails;
            final View secondExtraDetails;

            ExtendedItemHolder(View itemView) {
                super(itemView);
                headerText = titleText;
                actionContainer = moreView;
                firstContainer = leftContainer;
                secondContainer = rightContainer;
                firstImage = leftImage;
                secondImage = rightImage;
                firstTitle = leftText;
                secondTitle = rightText;
                firstPlaceholder = leftPlayIcon;
                secondPlaceholder = rightPlayIcon;
                firstExtraDetails = leftSubtitle;
                secondExtraDetails = rightSubtitle;
            }
        }

        private class NoContentHolder extends RecyclerView.ViewHolder {

            public NoContentHolder(View itemView) {
                super(itemView);
                TextView tv = (TextView) itemView;
                // Shows the localised string only once playlistManager is set, and the literal "No
                // Content" before that.
                tv.setText(playlistManager != null ? getString(R.string.track_result_no_content) : "No Content");
            }

        }

        private class EmptyHolder extends RecyclerView.ViewHolder {

            public EmptyHolder(View itemView) {
                super(itemView);
            }

        }

        private class TrackHolder extends RecyclerView.ViewHolder {


            RelativeLayout trackContainer;
            TextView nameText;
            TextView subtitleText;
            ImageView playButton;
            CustomCacheStateProgressBar cacheProgressBar;
            GlymphTextView moreButton;
            ImageView dolbyIcon;


            public TrackHolder(View itemView) {
                super(itemView);

                trackContainer = (RelativeLayout) itemView.findViewById(R.id.media_details_track);
                moreButton = itemView.findViewById(R.id.player_queue_line_button_more);
                nameText = (TextView) itemView.findViewById(R.id.media_details_track_name);
                subtitleText = (TextView) itemView.findViewById(R.id.media_details_track_subtitle);
                playButton = (ImageView) itemView.findViewById(R.id.media_details_track_button_play);
                cacheProgressBar = (CustomCacheStateProgressBar) itemView
                        .findViewById(R.id.media_details_progress_cache_state);
                dolbyIcon = itemView.findViewById(R.id.imgDolby);
            }

        }

        private class AlbumHolder extends RecyclerView.ViewHolder {

            LinearLayout leftLayout;
            LinearLayout rightLayout;
            RelativeLayout leftContainer;
            RelativeLayout rightContainer;
            TextView titleText;
            ImageView leftImage;
            ImageView rightImage;
            ImageView leftPlayIcon;
            ImageView rightPlayIcon;
            TextView leftText;
            TextView rightText;
            TextView leftSubtitle;
            TextView rightSubtitle;

            View moreView;
            View lineView;

            public AlbumHolder(View itemView) {
                super(itemView);

                lineView = itemView.findViewById(R.id.relativelayout_player_queue_line);
                moreView = itemView.findViewById(R.id.text_more);
                // Album banners hide the "more" link, the play icons and the subtitles. Only
                // PlayableAlbumHolder shows "more" and the play icons.
                moreView.setVisibility(View.GONE);
                leftLayout = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightLayout = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftContainer = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightContainer = (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay2);
                leftPlayIcon.setVisibility(View.GONE);
                rightPlayIcon.setVisibility(View.GONE);
                leftText = (TextView) itemView.findViewById(R.id.tv1);
                rightText = (TextView) itemView.findViewById(R.id.tv2);
                leftSubtitle = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubtitle = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubtitle.setVisibility(View.GONE);
                rightSubtitle.setVisibility(View.GONE);

                int width = AppUtils2.getScreenWidth(getActivity());
                // The cast applies to getDimension before doubling, so the margin is truncated
                // first, then multiplied by 2.
                int margin = (int) getActivity().getResources().getDimension(R.dimen.margin_16dp) * 2;
                // Two square tiles share the screen width minus 16dp on each side, e.g. 1080px
                // wide with 16dp = 48px gives (1080 - 96) / 2 = 492px tall.
                int h = (width - margin) / 2;
                leftContainer.getLayoutParams().height = h;
                rightContainer.getLayoutParams().height = h;
            }
        }

        private class PlayableAlbumHolder extends RecyclerView.ViewHolder {

            LinearLayout leftLayout;
            LinearLayout rightLayout;
            RelativeLayout leftContainer;
            RelativeLayout rightContainer;
            TextView titleText;
            ImageView leftImage;
            ImageView rightImage;
            TextView leftText;
            TextView rightText;
            ImageView leftPlayIcon;
            ImageView rightPlayIcon;
            TextView leftSubtitle;
            TextView rightSubtitle;

            View moreView;

            public PlayableAlbumHolder(View itemView) {
                super(itemView);

                moreView = itemView.findViewById(R.id.text_more);
                moreView.setVisibility(View.VISIBLE);
                leftLayout = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightLayout = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftContainer = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightContainer = (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftText = (TextView) itemView.findViewById(R.id.tv1);
                rightText = (TextView) itemView.findViewById(R.id.tv2);
                leftPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay2);
                leftPlayIcon.setVisibility(View.VISIBLE);
                rightPlayIcon.setVisibility(View.VISIBLE);
                leftSubtitle = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubtitle = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubtitle.setVisibility(View.GONE);
                rightSubtitle.setVisibility(View.GONE);

                int width = AppUtils2.getScreenWidth(getActivity());
                int margin = (int) getActivity().getResources().getDimension(R.dimen.margin_16dp) * 2;
                int w = (width - margin) / 2;
                // 16:9 thumbnails
                int h = w * 9 / 16;
                leftContainer.getLayoutParams().height = h;
                rightContainer.getLayoutParams().height = h;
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

		/**
		 * Replaces the listed tracks, and the banner rows between them, with the given ones.
		 */
		public void setTracks(ArrayList<Track> trackList) {
			mediaItemDetails.clear();
			appendTracks(trackList);
			notifyDataSetChanged();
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

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // Every header row wraps the one headerView2 instance, so the list can show only
                // one header at a time.
                return new EmptyHolder(headerView2);
            } else if (viewType == TYPE_VIDEO || viewType == TYPE_ALBUM_BANNER || viewType == TYPE_PLAYLIST_BANNER) {
                // Video rows use the playable 16:9 holder with play icons and "more" visible.
                // Album and playlist banners reuse the same layout as square tiles with those
                // views hidden.
                if (viewType == TYPE_VIDEO) {
                    return new ExtendedItemHolder(
                            LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_album,
                                    parent, false));
                } else {
                    return new MediaItemHolder(
                            LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_album,
                                    parent, false));
                }
            } else if (viewType == TYPE_AD) {

                // Inflated without a parent, so the ad root gets no layout params from the
                // RecyclerView.
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_listing_banner_ad, null);

                return new AdHolder(v);
            } else if (viewType == TYPE_EMPTY) {

                return new NoContentHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.text_layout, parent, false));
            } else {

                return new TrackHolder(LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_media_details_track_english, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The first row is the header, so list indices are shifted by one
            int index = position - 1;
            if (holder instanceof TrackHolder) {
                TrackHolder viewHolder = (TrackHolder) holder;
                AppLogger.logInfo("getView", "Details getView Start:" + index);

                // Icon and subtitle colour are set on every bind because holders are recycled
                // between rows.
                viewHolder.moreButton.setImageResource(R.string.abc_ic_menu_moreoverflow_mtrl_alpha_gray);
                viewHolder.subtitleText.setTextColor(getActivity().getResources().getColor(R.color.detail_track_subtitle));
                AppLogger.logDebug("position", "" + index);
                MediaItemDetail itemDetail = mediaItemDetails.get(index);
                // pos is the track's own position from the detail item, not the adapter index.
                // Non-track rows such as headers, banners and ads make the two differ. It is used
                // as the player start position and for paging.
                int pos = itemDetail.getTrackPosition();
                final Track track = itemDetail.getTrack();
                track.setScreenName(mediaItem.getScreenName());

                // The tag is the single source for the click handlers below, which find this
                // container via getParent().getParent(). Rows are recycled, so it must be reset on
                // every bind.
                viewHolder.trackContainer.setTag(R.id.view_tag_object, track);
                viewHolder.nameText.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(track.getTitle()))
                    viewHolder.nameText.setText(track.getTitle().trim());
                // Subtitle priority: album name on playlist pages. On album pages, singers, or the
                // artist name when singers is empty. Otherwise the subtitle is hidden.
                if (!TextUtils.isEmpty(track.getAlbumName()) && mediaItem != null && mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    viewHolder.subtitleText.setText(track.getAlbumName().trim());
                    viewHolder.subtitleText.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(track.getArtistName()) && mediaItem != null && mediaItem.getMediaType() == MediaType.ALBUM) {
                    viewHolder.subtitleText.setText(track.getArtistName().trim());
                    viewHolder.subtitleText.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(track.getArtistName()) && mediaItem != null && mediaItem.getMediaType() == MediaType.ALBUM) {
                        viewHolder.subtitleText.setText(track.getArtistName().trim());
                        viewHolder.subtitleText.setVisibility(View.VISIBLE);
                    } else
                        viewHolder.subtitleText.setVisibility(View.GONE);
                }
                // getDolbyFlag can be null, so it is checked before being compared with 1.
                if (track.getDolbyFlag() != null && track.getDolbyFlag() == 1) {
                    viewHolder.dolbyIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dolbyIcon.setVisibility(View.GONE);
                }

                // The equalizer icon shows only on the row whose id matches the player's current
                // track, while in MUSIC mode and with the queue not completed. It is animated
                // while PLAYING and a pause icon otherwise.
                if (MusicService.playerService != null && MusicService.playerService.getPlayMode() == PlayerMode.MUSIC
                        && MusicService.playerService.getPlaybackState() != PlayerService.PlayerState.COMPLETED_QUEUE) {
                    if (MusicService.playerService.getCurrentTrack() != null && MusicService.playerService.getCurrentTrack().getId() == track.getId()) {
                        if (MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                            final AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer_white_36dp);
                            viewHolder.playButton.setImageDrawable(drawable);
                            // An AnimationDrawable stays on its first frame until start() is
                            // called.
                            drawable.start();

                            viewHolder.playButton.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.playButton.setImageResource(R.drawable.ic_equalizer_pause);
                            viewHolder.playButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The drawable is cleared as well as hidden, so a recycled row does not
                        // keep an equalizer from the track it showed before.
                        viewHolder.playButton.setImageDrawable(null);
                        viewHolder.playButton.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.playButton.setImageDrawable(null);
                    viewHolder.playButton.setVisibility(View.GONE);
                }


                // A tap on the cache indicator opens the same menu as a long press on the track.
                // It does nothing but show a notice when AppUtils2.isActionAllowed() returns
                // false.
                viewHolder.cacheProgressBar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!AppUtils2.isActionAllowed()) {
                            AppUtils2.showSaveOfflineNotAllowed(getActivity());
                            return;
                        }
                        try {
                            View parent = (View) v.getParent().getParent();
                            Track track = (Track) parent.getTag(R.id.view_tag_object);
                            onTrackLongPress(track);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                viewHolder.trackContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Each track is copied before its source fields are set, so the items
                            // held in mediaItemDetails are not altered by a tap. Only PLAYLIST and
                            // ALBUM pages fill tracks2.
                            final ArrayList<Track> tracks = getTracks();

                            List<Track> tracks2 = new ArrayList<Track>();

                            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {

                                for (Track header_track : tracks) {//To set media type and source section

                                    header_track = header_track.copy();
                                    if (!TextUtils.isEmpty(landingSource))
                                        header_track.setLandingSource(landingSource);
                                    header_track.setScreenName(mediaItem.getScreenName());
                                    // When the page item has no source title, the title of the
                                    // loaded set details is used. An empty section becomes ""
                                    // rather than null.
                                    header_track.setContainerTitle((!TextUtils.isEmpty(mediaItem.getSourceTitle())) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
                                    header_track.setSection((!TextUtils.isEmpty(mediaItem.getSection())) ? mediaItem.getSection() : "");
                                    attachTrackSource(header_track);
                                    tracks2.add(header_track);
                                }

                            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                for (Track header_track : tracks) {//To set media type and source section
                                    header_track = header_track.copy();
                                    attachTrackSource(header_track);
                                    if (!TextUtils.isEmpty(landingSource))
                                        header_track.setLandingSource(landingSource);
                                    // Album plays stamp every copied track with the album id from
                                    // the loaded set details, so mediaSetDetails must already be
                                    // loaded.
                                    header_track.setAlbumId(mediaSetDetails.getId());
                                    header_track.setScreenName(mediaItem.getScreenName());
                                    header_track.setContainerTitle((!TextUtils.isEmpty(mediaItem.getSourceTitle())) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
                                    header_track.setSection((!TextUtils.isEmpty(mediaItem.getSection())) ? mediaItem.getSection() : "");

                                    tracks2.add(header_track);
                                }
                            }
                            // The whole list is sent with pos, so playback can start at the tapped
                            // track while the rest of the album or playlist follows it.
                            showTracksInPlayer(tracks2, null, sourceSection, pos);

                            // Analytics
                            try {
                                Map<String, String> analyticsMap = new HashMap<String, String>();
                                analyticsMap.put(AnalyticsKey.TitleOfTheSong.toString(), track.getTitle());
                                // The key is the media type name, for example PLAYLIST or ALBUM,
                                // and the value is the page item's title.
                                analyticsMap.put(mediaItem.getMediaType().toString(), AppUtils2.getContentName(mediaItem));
                                analyticsMap.put(AnalyticsKey.Source.toString(), source);
                                analyticsMap.put(AnalyticsKey.SubSection.toString(), subSection);

                                AnalyticsTracker.logEvent(AnalyticsEvent.SongSelectedForPlay.toString(), analyticsMap);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });
                viewHolder.playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            AppLogger.logWarning("MediaDetailsFragment", "Play button was clicked");
                            View parent = (View) v.getParent().getParent();
                            final Track track = (Track) parent.getTag(R.id.view_tag_object);
                            List<Track> listSendToPlay = null;
                            listSendToPlay = new ArrayList<Track>();
                            listSendToPlay.add(track);

                            // Tapping play on the track that is already current in music mode
                            // calls showTracksInPlayer with this row's pos. In every other case,
                            // including no player service, just this one track is enqueued.
                            if (MusicService.playerService != null && MusicService.playerService.getPlayMode() == PlayerMode.MUSIC) {
                                if (MusicService.playerService.getCurrentTrack() != null && MusicService.playerService.getCurrentTrack().getId() == track.getId()) {
                                    showTracksInPlayer(listSendToPlay, null, sourceSection, pos);
                                } else {
                                    enqueueTracks(listSendToPlay, null, null);
                                }
                            } else {
                                enqueueTracks(listSendToPlay, null, null);
                            }

                            // Analytics
                            Map<String, String> analyticsMap = new HashMap<String, String>();
                            analyticsMap.put(AnalyticsKey.TitleOfTheSong.toString(), track.getTitle());
                            analyticsMap.put(mediaItem.getMediaType().toString(), AppUtils2.getContentName(mediaItem));
                            analyticsMap.put(AnalyticsKey.Source.toString(), source);
                            analyticsMap.put(AnalyticsKey.SubSection.toString(), subSection);

                            AnalyticsTracker.logEvent(AnalyticsEvent.SongSelectedForPlay.toString(), analyticsMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try {
                            String[] more_menu;
                            int[] more_menu_icon;
                            // The track is read back from the tag on the row container. This works
                            // only while the more button stays a grandchild of trackContainer in
                            // the row layout; the play button and cache bar handlers depend on the
                            // same nesting.
                            final Track track = (Track) ((View) view.getParent().getParent()).getTag(R.id.view_tag_object);

                            // Each menu text array must match its icon array in length and order;
                            // entry i shows icon i. The video entry appears only when the track or
                            // the set has video. The delete entry appears only when a playlist
                            // manager is present.
                            if (trackDetails != null && trackDetails.hasVideo()) {
                                more_menu = new String[]{getResources().getString(R.string.music_detial_3dot_for_playnext), getString(R.string.media_details_custom_dialog_long_click_add_to_queue), getResources().getString(R.string.more_menu_add_to_playlist),
                                        getResources().getString(R.string.music_detial_3dot_for_video),
                                        getResources().getString(R.string.video_player_setting_menu_share),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_view_details)};
                                more_menu_icon = new int[]{R.string.drawable_next,
                                        R.string.drawable_add_to_queue,
                                        R.string.drawable_add_to_playlist,
                                        R.string.drawable_video,
                                        R.string.drawable_share,
                                        R.string.drawable_view_detail};
                            } else if (mediaSetDetails != null && mediaSetDetails.hasVideo()) {
                                more_menu = new String[]{getResources().getString(R.string.music_detial_3dot_for_playnext), getString(R.string.media_details_custom_dialog_long_click_add_to_queue), getResources().getString(R.string.more_menu_add_to_playlist),
                                        getResources().getString(R.string.music_detial_3dot_for_video),
                                        getResources().getString(R.string.video_player_setting_menu_share),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_view_details)};
                                more_menu_icon = new int[]{R.string.drawable_next,
                                        R.string.drawable_add_to_queue,
                                        R.string.drawable_add_to_playlist,
                                        R.string.drawable_video,
                                        R.string.drawable_share,
                                        R.string.drawable_view_detail};
                            } else {
                                if (playlistManager != null) {
                                    more_menu = new String[]{getResources().getString(R.string.music_detial_3dot_for_playnext), getString(R.string.media_details_custom_dialog_long_click_add_to_queue), getResources().getString(R.string.more_menu_add_to_playlist),
                                            getResources().getString(R.string.video_player_setting_menu_share),
                                            getResources().getString(R.string.media_details_custom_dialog_long_click_view_details),
                                            getResources().getString(R.string.media_details_custom_dialog_long_click_delete)};
                                    more_menu_icon = new int[]{R.string.drawable_next,
                                            R.string.drawable_add_to_queue,
                                            R.string.drawable_add_to_playlist,
                                            R.string.drawable_share,
                                            R.string.drawable_view_detail,
                                            R.string.icon_queue_delete_new};
                                } else {
                                    more_menu = new String[]{getResources().getString(R.string.music_detial_3dot_for_playnext), getString(R.string.media_details_custom_dialog_long_click_add_to_queue), getResources().getString(R.string.more_menu_add_to_playlist),
                                            getResources().getString(R.string.video_player_setting_menu_share),
                                            getResources().getString(R.string.media_details_custom_dialog_long_click_view_details)};
                                    more_menu_icon = new int[]{R.string.drawable_next,
                                            R.string.drawable_add_to_queue,
                                            R.string.drawable_add_to_playlist,
                                            R.string.drawable_share,
                                            R.string.drawable_view_detail};
                                }

                            }

                            // This local shadows the mediaItem field. From here to the end of the
                            // handler, mediaItem is the item converted from the tapped track, not
                            // the page's media item, and the PLAYLIST/ALBUM checks below test that
                            // converted item.
                            final MediaItem mediaItem = AppUtils2.toMediaItem(track);

                            mediaItem.setLandingSource(landingSource);
                            mediaItem.setScreenSource(mediaItem.getScreenName());
                            mediaItem.setExtraInfo(!TextUtils.isEmpty(track.getExtraInfo()) ? track.getExtraInfo() : "");

                            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                // On a playlist, the parent is the playlist manager when
                                // isPlaylist is set. Otherwise it is the converted media item.
                                if (isPlaylist) {
                                    track.setTag(playlistManager);
                                } else {
                                    track.setTag(mediaItem);
                                }
                                track.setContainerTitle(!TextUtils.isEmpty(mediaItem.getSourceTitle()) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
                                track.setSection(!TextUtils.isEmpty(mediaItem.getSection()) ? mediaItem.getSection() : "");
                                // sourceSection must be non-null here. This handler catches only
                                // Resources.NotFoundException, so any other exception leaves the
                                // click handler.
                                if (sourceSection.equals(ScreenSource.Search.toString())) {
                                    track.setSearchFlag(1);
                                }
                            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                track.setAlbumId(mediaSetDetails.getId());
                                track.setLandingSource(landingSource);
                                track.setSection(!TextUtils.isEmpty(mediaItem.getSection()) ? mediaItem.getSection() : "");
                                if (sourceSection.equals(ScreenSource.Search.toString())) {
                                    track.setSearchFlag(1);
                                }
                            } else {

                                track.setLandingSource(landingSource);
                                track.setSection(!TextUtils.isEmpty(mediaItem.getSection()) ? mediaItem.getSection() : "");
                                track.setScreenName(mediaItem.getScreenName());
                                track.setContainerTitle(!TextUtils.isEmpty(mediaItem.getSourceTitle()) ? mediaItem.getSourceTitle() : "");
                            }


                            final OptionsPopup mediaItemPopup = new OptionsPopup(getActivity(), more_menu, more_menu_icon, track, mediaItem);
                            mediaItemPopup.setOptionListener(optionListener);
                            mediaItemPopup.showAsDialog(view);
                            // The button stays disabled while the popup is open, so repeated taps
                            // cannot stack several dialogs. The dismiss listener turns it back on.
                            view.setEnabled(false);
                            mediaItemPopup.setDismissListener(new OptionsPopup.DismissListener() {

                                @Override
                                public void onDismiss() {
                                    try {
                                        view.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    AppLogger.logInfo("Detail", "Detail: getTrackCacheState Start :" + pos);
                    // The cache state is looked up by the track id as a string.
                    CacheStateHolder.CacheState cacheTrackState = AudioCacheManager2.getTrackCacheState("" + track.getId());
                    AppLogger.logInfo("Detail", "Detail: getTrackCacheState End :" + pos);

                    // The page's id is passed as the second id argument for albums and as the
                    // third for any other type, with 0 in the other slot. When mediaItem is null,
                    // setData is skipped and the bar keeps its earlier data.
                    if (mediaItem != null) {
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            viewHolder.cacheProgressBar.setData(track.getId(), mediaItem.getId(), 0L, false, MediaType.TRACK);
                        } else {
                            viewHolder.cacheProgressBar.setData(track.getId(), 0L, mediaItem.getId(), false, MediaType.TRACK);
                        }
                    }
                    viewHolder.cacheProgressBar.setNotCachedStateVisibility(true);
                    viewHolder.cacheProgressBar.setisDefualtImageGray(true);
                    viewHolder.cacheProgressBar.showProgressOnly(true);
                    viewHolder.cacheProgressBar.setCacheState(cacheTrackState);

                    AppLogger.logInfo("Detail", "Detail: getTrackCacheState End :" + pos);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                AppLogger.logInfo("getView", "Details getView End:" + pos);
                // Called on every track bind with the track's own position, not the adapter index.
                loadMoreIfLast(pos);
            } else if (holder instanceof MediaItemHolder) {
                MediaItemHolder viewHolder = (MediaItemHolder) holder;

                // A media row shows up to two items side by side. Each half is hidden when its
                // item is null, so a row with an odd count shows one card.
                final MediaItemDetail itemDetail = mediaItemDetails.get(index);
                String title = itemDetail.getTitle();

                if (!TextUtils.isEmpty(title)) {
                    viewHolder.headerText.setText(title);
                    viewHolder.headerText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.headerText.setVisibility(View.GONE);
                }

                if (itemDetail.getFirstItem() != null) {
                    final MediaItem a = itemDetail.getFirstItem();
                    if (a != null) {
                        viewHolder.firstTitle.setText(a.getTitle());
                        viewHolder.firstPlaceholder.setVisibility(View.GONE);
                        loadItemArt(a, viewHolder.firstImage);

                        viewHolder.firstContainer.setVisibility(View.VISIBLE);
                        viewHolder.firstContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The index passed is the item's index in its source list, not the
                                // adapter position.
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getFirstPosition());
                            }
                        });
                    } else {
                        viewHolder.firstContainer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.firstContainer.setVisibility(View.GONE);
                }
                if (itemDetail.getSecondItem() != null) {
                    final MediaItem a = itemDetail.getSecondItem();
                    if (a != null) {
                        viewHolder.secondTitle.setText(a.getTitle());
                        viewHolder.secondPlaceholder.setVisibility(View.GONE);
                        loadItemArt(a, viewHolder.secondImage);

                        viewHolder.secondContainer.setVisibility(View.VISIBLE);
                        viewHolder.secondContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getSecondPosition());
                            }
                        });
                    } else {
                        viewHolder.secondContainer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.secondContainer.setVisibility(View.GONE);
                }

            } else if (holder instanceof ExtendedItemHolder) {
                ExtendedItemHolder viewHolder = (ExtendedItemHolder) holder;

                final MediaItemDetail itemDetail = mediaItemDetails.get(index);
                String title = itemDetail.getTitle();

                if (!TextUtils.isEmpty(title)) {
                    viewHolder.headerText.setText(title);
                    viewHolder.headerText.setVisibility(View.VISIBLE);

                    // The action link can show only when the row has header text. Without a title,
                    // both the header and the action are hidden.
                    boolean isAction = itemDetail.hasAction();
                    if (isAction){
                        viewHolder.actionContainer.setVisibility(View.VISIBLE);
                        viewHolder.actionContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                handleMediaAction();
                            }
                        });
                    }else{
                        viewHolder.actionContainer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.actionContainer.setVisibility(View.GONE);
                    viewHolder.headerText.setVisibility(View.GONE);
                }

                if (itemDetail.getFirstItem() != null) {
                    final MediaItem a = itemDetail.getFirstItem();
                    if (a != null) {
                        viewHolder.firstTitle.setText(a.getTitle());
                        viewHolder.firstPlaceholder.setVisibility(View.GONE);
                        loadItemArt(a, viewHolder.firstImage);

                        viewHolder.firstContainer.setVisibility(View.VISIBLE);
                        viewHolder.firstContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getFirstPosition());
                            }
                        });
                        // The extra details area opens the same details as the card itself.
                        viewHolder.firstExtraDetails.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getFirstPosition());
                            }
                        });
                    } else {
                        viewHolder.firstContainer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.firstContainer.setVisibility(View.GONE);
                }
                if (itemDetail.getSecondItem() != null) {
                    final MediaItem a = itemDetail.getSecondItem();
                    if (a != null) {
                        viewHolder.secondTitle.setText(a.getTitle());
                        viewHolder.secondPlaceholder.setVisibility(View.GONE);
                        loadItemArt(a, viewHolder.secondImage);

                        viewHolder.secondContainer.setVisibility(View.VISIBLE);
                        viewHolder.secondContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getSecondPosition());
                            }
                        });
                        viewHolder.secondExtraDetails.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getSecondPosition());
                            }
                        });
                    } else {
                        viewHolder.secondContainer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.secondContainer.setVisibility(View.GONE);
                }
            } else if (holder instanceof AdHolder) {
                // Ads need both checks to pass. Otherwise the container is hidden but kept, so the
                // holder can show an ad when rebound later.
                if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
                    AdHolder viewHolder = (AdHolder) holder;
                    viewHolder.adContainer.setVisibility(View.VISIBLE);

                    // Banners are cached per list slot and loaded only once, so rebinding or
                    // scrolling back reuses the same view instead of requesting a new ad. For
                    // example, adapter position 5 gives index 4 and the key "ad_position_4".
                    String key = "ad_position_" + index;
                    RelativeLayout layout = null;
                    if (adLayouts.containsKey(key)) {
                        layout = adLayouts.get(key);
                    }
                    AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (layout != null ? false : true) + " :: " + key);
                    if (layout == null) {
                        layout = new RelativeLayout(getActivity());
                        // Only a slot with no cached layout reads its AdUnit, so the item at this
                        // index must carry one when its ad row is first bound.
                        AdUnit unit = mediaItemDetails.get(index).getAdUnit();
                        AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + key + " :: " + unit.get_ad_unit_id());
                        AdManager.getInstance(getActivity()).loadBanner(getActivity(), layout, unit);
                        adLayouts.put(key, layout);
                    }

                    // A cached banner may still sit inside the container of another recycled
                    // holder. A View can have only one parent, so it must be detached first, or
                    // addView below throws IllegalStateException.
                    if (layout.getParent() != null) {
                        RelativeLayout view = (RelativeLayout) layout.getParent();
                        view.removeView(layout);
                    }

                    // The recycled container may still hold the banner of a different slot, so it
                    // is emptied before the cached layout for this slot is added.
                    viewHolder.adContainer.removeAllViews();

                    viewHolder.adContainer.addView(layout);
                } else {
                    AdHolder viewHolder = (AdHolder) holder;
                    viewHolder.adContainer.setVisibility(View.GONE);
                }
            }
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
						loadMoreTracks(tracks.size());
					}
				}
			}

		}

        /**
         * Returns the enclosing fragment. Inside the anonymous Runnable, this refers to the
         * Runnable and not the fragment.
         */
        MediaDetailsFragment getOuterFragment() {
            return MediaDetailsFragment.this;
        }
	}

    private class CachedPlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                // Only a non-playlist screen showing a PLAYLIST item reacts, and only to the
                // playlist_cached or track_cached actions.
                if (isPlaylist) {
                    return;
                }
                if (mediaItem.getMediaType() != MediaType.PLAYLIST) {
                    return;
                }

                // The empty branch lets the two matching actions fall through. Any other action
                // returns.
                if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.playlist_cached")
                        || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                } else {
                    return;
                }
                // Queued background work is cancelled before this job is queued, so back-to-back
                // cached broadcasts do not pile up caching passes.
                BackgroundExecutor.reset();
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Bundle b = intent.getExtras();
                            // Broadcasts without extras, without a playlistId, or with id 0 are
                            // dropped. Only a broadcast for the playlist shown here starts
                            // caching.
                            if (b == null) {
                                return;
                            }
                            if (b.containsKey("playlistId")) {
                                long id = b.getLong("playlistId");
                                if (id == 0) {
                                    return;
                                }
                                // The adapter must exist, which means the list has been built,
                                // before the tracks can be read for caching.
                                if (mediaItem.getId() == id) {
                                    if (adapter2 != null) {

                                        ArrayList tracks = getTracks();

                                        // Runs on the background thread. The offline button is
                                        // then updated through runOnUiThread, because views may
                                        // only be touched on the main thread.
                                        AudioCacheManager.isMediaCached(getActivity(), tracks, mediaItem, mediaSetDetails);
                                        getOuterFragment().getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // isFirstLoad is true only while this one call runs
                                                    // and is reset right after, so later callers see
                                                    // false.
                                                    isFirstLoad = true;
                                                    updateOfflineButtonState();
                                                    isFirstLoad = false;
                                                } catch (Exception e) {
                                                    AppLogger.logException(e);
                                                }
                                            }
                                        });


                                    }
                                }
                            }

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        /**
         * Returns the enclosing fragment so the background job can reach its activity for the
         * main-thread post.
         */
        MediaDetailsFragment getOuterFragment() {
            return MediaDetailsFragment.this;
        }

    }

    private static final class DownloadStateReceiver extends BroadcastReceiver {
        private final WeakReference<MediaDetailsFragment> outerRef;

        DownloadStateReceiver(MediaDetailsFragment outerRef) {
            // Held weakly so a registered receiver does not keep a destroyed fragment alive; every
            // use goes through outerRef.get() and stops once it returns null.
            this.outerRef = new WeakReference<>(outerRef);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if ("action_media_item__favorite_state_changed"
                        .equalsIgnoreCase(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    // The item and favourite flag come from the broadcast extras. A missing count
                    // reads as 0 and is handled below.
                    MediaItem mediaItem = (MediaItem) extras
                            .getSerializable("extra_media_item");

                    boolean isFavorite = extras
                            .getBoolean("extra_media_item_favorite_is_favorite");
                    int favoriteCount = extras.getInt(
                            "extra_media_item_favorite_count");

                    MediaDetailsFragment outerFragment = outerRef.get();
                    if (outerFragment == null) {
                        return;
                    }


                    // Without a count in the broadcast, derive it from the current track details
                    if (favoriteCount == 0) {
                        if (outerFragment.mediaItem.getMediaType() == MediaType.TRACK && outerFragment.trackDetails != null) {
                            if (isFavorite)
                                favoriteCount = outerFragment.trackDetails.getFavoriteCount() + 1;
                            else
                                favoriteCount = outerFragment.trackDetails.getFavoriteCount() - 1;
                        }
                    }


                    // Only a broadcast about this exact item, same id and same media type, updates
                    // the screen. Other items' favourite changes are ignored.
                    if (mediaItem.getId() == outerFragment.mediaItem.getId()
                            && mediaItem.getMediaType() == outerFragment.mediaItem.getMediaType()) {
                        try {
                            if (mediaItem.getMediaType() == MediaType.ALBUM
                                    || outerFragment.mediaItem
                                    .getMediaType() == MediaType.PLAYLIST) {
                                if (outerFragment.mediaSetDetails != null) {
                                    outerFragment.mediaSetDetails
                                            .setFavoriteCount(favoriteCount);
                                }
                            } else if (outerFragment.mediaItem
                                    .getMediaType() == MediaType.TRACK) {
                                // Throws if trackDetails is still null. The exception is logged by
                                // the surrounding catch, and the icon update below still runs
                                // because it has its own try block.
                                outerFragment.trackDetails.setFavoriteCount(favoriteCount);
                                outerFragment.trackDetails.setFavorite(isFavorite);

                            }
                        } catch (Exception e) {
                            AppLogger.logDebug(getClass().getName() + ":1511", e.toString());

                        }
                        // The icon and selected state follow isFavorite even if storing the count
                        // failed above. Both layouts are then re-enabled, whichever way the state
                        // went.
                        try {
                            if (isFavorite) {
                                outerFragment.favIcon.setImageResource(
                                        R.string.ic_favourite_outline_feel);
                                outerFragment.contentLayout.setSelected(true);
                                outerFragment.bottomLayout.setSelected(true);

                            } else {
                                outerFragment.favIcon.setImageResource(
                                        R.string.ic_favourite_white);
                                outerFragment.contentLayout.setSelected(false);
                                outerFragment.bottomLayout.setSelected(false);
                            }

                            outerFragment.contentLayout.setEnabled(true);
                            outerFragment.bottomLayout.setEnabled(true);


                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }

                    }
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

    }
}
