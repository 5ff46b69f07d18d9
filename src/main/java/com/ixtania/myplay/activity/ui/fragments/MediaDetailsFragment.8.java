package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.stubs.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.InvalidDataException;
import com.ixtania.myplay.activity.stubs.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.PlaySource;
import com.ixtania.myplay.activity.util.SourceName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for a track, album, playlist or video. It receives data responses and music player
 * state callbacks.
 */
public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener, PlayerService.PlayerCallbacks {

    public ContentFragment playerController;
    private View headerView, headerView2, footerView;
    RecyclerView recyclerView;
    private ImageLoader imageLoader;

    /**
     * Alpha passed to the title views; starts fully opaque (255).
     */
    public int alpha = 255;

    public MediaItem mediaItem;
    private ColorDrawable headerBackground;
    public MediaSetDetails mediaSetDetails;
    public int selectedIndex;
    private String analyticsScreen;
    private String subSection;
    private String source;
    private String parentId;

    String sourceSection;
    boolean isLoading2;
    String contentTypeLabel;
    private String screenName;

    private View backgroundView;

    private View toolbarView;
    private boolean isFirstLoad;


    public int position;
    private DataManager dataManager;
    private DetailsAdapter adapter2;
    public MediaTrackDetails trackDetails;
    private List<MediaItem> mediaItems = new ArrayList<>();
    private FragmentManager fragmentManager;
    private d.m.a.a_2 broadcastManager;
    private String contentId;
    private DownloadStateReceiver adapter4;
    private LinearLayout contentLayout, bottomLayout;
    private Context context;
    private GlymphTextView favIcon, favIconTop;

    private boolean isLoaded = false;
    private OptionsPopup.OptionListener artworkLoader;
    private String pendingAction;
    String pendingTitle;
    private MediaItemOptionListener contentAdapter;
    private PlayStateReceiver playStateReceiver;
    private ClearQueueReceiver clearQueueReceiver;
    private PlaylistCM playlistManager;
    long mediaId;
    private boolean isPlaylist;

    private ResponseListener listener;
    public boolean isLoading;
    private boolean initialized;
    int pageIndex;
    List<Track> tracks;
    View contentView;

    /**
     * Wrapped in a Runnable so showing the loading bar can be posted for later.
     */
    Runnable showLoadingBarRunnable = new Runnable() {
        @Override
        public void run() {
            showLoadingBar();
        }
    };

    // Refreshes the track list when the music player starts, pauses or stops.
    class PlayStateReceiver extends BroadcastReceiver {

        /**
         * Every play-state broadcast in music mode refreshes the list, because PLAYING, PAUSED and
         * STOPPED all redraw the rows. Other states and other player modes are ignored. adapter2
         * is checked because onDestroy clears it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerService service = MusicService.playerService;
            if (service != null && service.getPlayMode() == PlayerMode.MUSIC
                    && intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                if (MusicService.playerService.getState() == PlayerService.PlayerState.PLAYING) {
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else if ((MusicService.playerService.getState() == PlayerService.PlayerState.PAUSED
                        || MusicService.playerService.getState() == PlayerService.PlayerState.STOPPED) && adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
        }
    }

    public void setMediaItemOptionListener(MediaItemOptionListener adapter) {
        contentAdapter = adapter;
    }

    public void setOptionListener(OptionsPopup.OptionListener popupWindow) {
        artworkLoader = popupWindow;
    }

    public void setToolbarView(View headerView) {
        this.toolbarView = headerView;
    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public void onPlaybackStateChanged(AdItem adItem) {

    }

    public void loadMediaDetails() {
        AppUtils.log("-------------------MediaDetailsActivity MediaDetailsFragment onStart Start---------------------");
        AnalyticsTracker.onStartSession(getActivity(), this);
        AnalyticsTracker.startScreenTimer();
        bindFavouriteViews();
        hideHeaderButtons();
        IntentFilter filter4 = new IntentFilter("action_media_item__favorite_state_changed");
        broadcastManager.c(adapter4, filter4);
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

            dataManager.getRelatedContent(this, mediaItem.getId() + "", section);
            dataManager.getMediaExtras(this, mediaItem.getId() + "", (mediaItem.getMediaType().toString()).toLowerCase());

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
                        jsonString = AudioCacheManager.getCachedTrackDetails(IxtaniaApplication.getContext(), mediaItem.getId() + "");
                    } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        jsonString = AudioCacheManager.getCachedAlbumDetails(IxtaniaApplication.getContext(), mediaItem.getId() + "");
                    } else {
                        // Cached playlist details are looked up only for playlists the user did
                        // not create. User playlists are read from local storage below if no
                        // cached copy matched.
                        if (!isPlaylist)
                            jsonString = AudioCacheManager.getCachedPlaylistDetails(IxtaniaApplication.getContext(), mediaItem.getId() + "");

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
                        } catch (InvalidDataException e) {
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
                                dataManager.getPlaylistTracks(this, playlistManager, 0, 1, 20);
                            }
                        } else {
                            dataManager.getMediaDetails(mediaItem, null, this);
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
                            dataManager.getPlaylistTracks(this, playlistManager, 0, 1, 20);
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
                        jsonString = AudioCacheManager.getCachedMediaDetails(IxtaniaApplication.getContext(), mediaItem.getId() + "", mediaItem.getMediaType());
                    }

                    if (TextUtils.isEmpty(jsonString)) {

                        dataManager.getMediaDetails(mediaItem, null, this);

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
                        } catch (InvalidDataException e) {
                            e.printStackTrace();
                            isOffline = true;
                        } catch (InterruptedRequestException e) {
                            e.printStackTrace();
                        }

                        // The cached copy could not be parsed, so load it from the server.
                        if (isOffline) {
                            dataManager.getMediaDetails(mediaItem, null, this);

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
        AppUtils.log("-------------------MediaDetailsActivity MediaDetailsFragment onStart Finish---------------------");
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
            int size = mediaSetDetails.getItems().size();
            for (int i = 0; i < size; i++) {
                ((MediaItem) mediaSetDetails.getItems().get(i)).setMediaContentType(MediaContentType.VIDEO);
                ((MediaItem) mediaSetDetails.getItems().get(i)).setMediaType(MediaType.VIDEO);
            }
            bundle.putSerializable("fragment_argument_media_items", (Serializable) mediaSetDetails.getItems());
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
            AppUtils.logError(MediaDetailsFragment.class.getName() + ":187", e.toString());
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
     * Requires non-null arguments holding a MediaItem under "argument_mediaitem"; otherwise this
     * method throws. playerController must be set before this runs, because it decides whether the
     * child or the activity fragment manager is used.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        AppUtils.log("-------------------MediaDetailsActivity MediaDetailsFragment onCreate Start---------------------");
        context = getActivity().getApplicationContext();
        dataManager = DataManager.getInstance(context);
        contentView = getActivity().findViewById(R.id.toolbar_shadow);

        if (playerController != null)
            fragmentManager = getChildFragmentManager();
        else
            fragmentManager = getActivity().getSupportFragmentManager();

        broadcastManager = d.m.a.a_2.b(context);
        adapter4 = new DownloadStateReceiver(this);
        Bundle arguments = getArguments();
        if (arguments.containsKey("code"))
            pendingAction = arguments.getString("code");
        if (arguments.containsKey("extra"))
            pendingTitle = arguments.getString("extra");

        mediaItem = (MediaItem) arguments.getSerializable("argument_mediaitem");
        contentId = mediaItem.getContentId();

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

        AnalyticsTracker.logScreenView(getActivity(), MediaDetailsFragment.class.getName());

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
            AppUtils2.onLowMemory();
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
                AppUtils2.runGarbageCollection();
            } catch (Exception e) {
                AppUtils.logException(e);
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
        artworkLoader = null;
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
        AnalyticsTracker2.endSession();

        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity!=null)
        mainActivity.setDetailsFragment(null);
        unregisterPlayerReceiver();
        tracks = null;
        playlistManager = null;
        super.onDestroyView();

    }
}
