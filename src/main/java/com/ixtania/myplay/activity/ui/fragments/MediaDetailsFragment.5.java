package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionKey;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.Analytics;
import com.moengage.widgets.NudgeView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for a single media item. It builds the header, list and cache-state views, plays
 * or queues content, and reports share and scroll analytics.
 */
public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener, PlayerService.PlayerCallbacks {

    private ClearQueueReceiver clearQueueReceiver;
    /**
     * Header background opacity from 0 to 255. It starts fully opaque, and applyHeaderBackground
     * passes it to the title color when the alpha is not forced.
     */
    public int alpha = 255;
    public MediaItem mediaItem;
    public MediaTrackDetails trackDetails;
    public PodcastDetails podcastDetails;
    private DataManager dataManager;
    int pageIndex;
    RecyclerView recyclerView;
    public int selectedIndex;
    public int position;
    /**
     * getMediaItems hands out this list itself, so callers that change it change the fragment's
     * list.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();

    String sourceSection;
    private String screenName;
    private String titleText;
    public ContentFragment playerController;
    private Context context;
    private List<MediaItemDetail> mediaItemDetails = new ArrayList<>();
    public boolean isLoading;
    private boolean isFirstLoad;
    private int headerOffset;

    private ColorDrawable headerBackground;
    private View backgroundView;

    private Handler handler;
    private Runnable loadingTimeoutRunnable;
    private boolean isLoaded = false;

    String pendingTitle;
    private String pendingSource;

    List<Track> tracks;

    private GlymphTextView favIcon;
    private GlymphTextView favIconTop;
    private ViewGroup rootContainer;
    private ViewGroup tabsTopContainer;
    private LinearLayout bottomLayout;
    private View headerView2;
    private View footerView;
    private boolean isPlaylist;
    String contentTypeLabel;
    String contentIdLabel;
    private View headerView;
    private DetailsAdapter adapter2;
    private ResponseListener responseListener;


    private OptionsPopup.OptionListener optionListener;
    private NudgeView nudgeView;


    @Override
    public void onTrackRemoved(Track track) {
    }

    /**
     * Refreshes the detail list when a "TrackRemoved" broadcast carries clearQueue=true. A missing
     * extra, a false extra or a null adapter leaves the list alone.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null) {
                if (intent.hasExtra("clearQueue")) {
                    if (intent.getBooleanExtra("clearQueue", false)) {
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                        }

                    }
                }
            }
        }

    }

    /**
     * Opens the share dialog. A logged-out user is sent to the login screen instead. Nothing
     * happens when there is no item or when the item is a playlist with zero tracks.
     */
    public void showShareDialog() {
        if (!AppUtils2.isUserLoggedIn()) {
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
            String[] imageUrlArray = ImageUrlBuilder.buildImageUrls(trackDetails.getImageUrl(), 2, dataManager.getDensityBucket());

            if (imageUrlArray != null && imageUrlArray.length > 0) {
                params.put("thumb_url_data", imageUrlArray[0]);
            }
        } else {
            String[] imageUrlArray = ImageUrlBuilder.buildImageUrls(mediaItem.getArtworkUrl(), 0, dataManager.getDensityBucket());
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

        trackingValueMap.put(AnalyticsKey2.SourceSection.toString(), sourceSection);
        trackingValueMap.put(ActionKey.ActionTaken.toString(), ActionKey.Share.toString());

        AnalyticsTracker.trackEvent(screenName, trackingValueMap);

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
        if (mediaTrackDetails != null && mediaItem.getContentType() == MediaContentType.MUSIC) {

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
                track.setStreamUrl(mediaTrackDetails.getStreamUrl());

            List<Track> tracks = new ArrayList<>();
            tracks.add(track);
            // Queue mode enqueues the track without interrupting playback. Without it, the track
            // replaces what is playing.
            if (getFragmentArguments().getBoolean("add_to_queue", false)) {
                if (((MainActivity) getActivity()).mediaPlayer.isReady()) {
                    ((MainActivity) getActivity()).mediaPlayer.enqueueTracks(tracks, null, sourceSection);
                    // About 400 ms after enqueueing, a non-empty pendingTitle is cleared and the
                    // player's pending queue is flushed once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(pendingTitle)) {
                                pendingTitle = null;
                                ((MainActivity) getActivity()).mediaPlayer.flushPendingQueue();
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
                ((MainActivity) getActivity()).mediaPlayer.playTracksNow(tracks, null, sourceSection);
        } else if (mediaTrackDetails != null && mediaItem.getContentType() == MediaContentType.MUSIC) {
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
                if (((MainActivity) getActivity()).mediaPlayer.isReady()) {
                    ((MainActivity) getActivity()).mediaPlayer.enqueueTracks(tracks, null, sourceSection);
                } else {
                    Handler delayHandler = new Handler();
                    // Polls every 1000 ms until the player reports ready, then enqueues once.
                    // There is no retry limit. An exception ends the polling, because the catch
                    // does not repost.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean is = ((MainActivity) getActivity()).mediaPlayer.isReady();
                                if (is)
                                    ((MainActivity) getActivity()).mediaPlayer.enqueueTracks(tracks, null, sourceSection);
                                else
                                    delayHandler.postDelayed(this, 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            } else
                ((MainActivity) getActivity()).mediaPlayer.playTracksNow(tracks, null, sourceSection);
            getFragmentArguments().remove("add_to_queue");
        }
    }

    /**
     * Podcast counterpart of playTrackDetails. It builds a PODCAST item from the episode and plays
     * it, or queues it when "add_to_queue" is set.
     */
    public void playPodcast(Podcast mediaTrackDetails) {
        if (mediaTrackDetails != null && mediaItem.getContentType() == MediaContentType.MUSIC) {

            mediaItem = new MediaItem(mediaTrackDetails.getId(),
                    mediaTrackDetails.getTitle(),
                    "mediaTrackDetails.getAlbumName()",
                    "",
                    mediaTrackDetails.getImageUrl(),
                    mediaTrackDetails.getImageUrl(),
                    MediaContentType.PODCAST.toString(),
                    0,
                    0,
                    sourceSection);


            // Subtitle example: podcast "Talk", author "B", 5 episodes gives "Talk | B | 5
            // podcast". Playlists drop the podcast name.
            String title2 = mediaTrackDetails.getPodcastName() + " | " + mediaTrackDetails.getAuthor() + " | " + mediaTrackDetails.getEpisodeCount() + " podcast";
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
                track.setStreamUrl(null);


        List<Track> tracks = new ArrayList<>();
        tracks.add(track);
        if (getFragmentArguments().getBoolean("add_to_queue", false)) {
            if (((MainActivity) getActivity()).mediaPlayer.isReady()) {
                ((MainActivity) getActivity()).mediaPlayer.enqueueTracks(tracks, null, sourceSection);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(pendingTitle)) {
                            pendingTitle = null;
                            ((MainActivity) getActivity()).mediaPlayer.flushPendingQueue();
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
                            boolean is = ((MainActivity) getActivity()).mediaPlayer.isReady();
                            if (is) {
                                ((MainActivity) getActivity()).mediaPlayer.enqueueTracks(tracks, null, sourceSection);
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(pendingTitle)) {
                                            pendingTitle = null;
                                            ((MainActivity) getActivity()).mediaPlayer.flushPendingQueue();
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
            ((MainActivity) getActivity()).mediaPlayer.playTracksNow(tracks, null, sourceSection);
    }

      else if (mediaTrackDetails != null && mediaItem.getContentType() == MediaContentType.MUSIC) {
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
            if (((MainActivity) getActivity()).mediaPlayer.isReady()) {
                ((MainActivity) getActivity()).mediaPlayer.enqueueTracks(tracks, null, sourceSection);
            } else {
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean is =  ((MainActivity) getActivity()).mediaPlayer.isReady();
                            if (is)
                                ((MainActivity) getActivity()).mediaPlayer.enqueueTracks(tracks, null, sourceSection);
                            else
                                delayHandler.postDelayed(this, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        } else
            ((MainActivity) getActivity()).mediaPlayer.playTracksNow(tracks, null, sourceSection);

        getFragmentArguments().remove("add_to_queue");
    }
    }

    /**
     * Builds the detail views. headerView must already be inflated, because the back button, list
     * and containers are all looked up in it.
     */
    public void setupViews(LayoutInflater inflater) {
        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView Start---------------------");


        // The list header and footer are only inflated for music and podcast content.
        if (mediaItem.getContentType() == MediaContentType.MUSIC || mediaItem.getContentType() == MediaContentType.PODCAST) {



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

        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 0---------------------");

            updateTitleTextColor(0);
            ((MainActivity) getActivity()).setToolbarVisible(true);
            ((MainActivity) getActivity()).setBottomBarVisible(true);
            recyclerView = (RecyclerView) headerView.findViewById(com.ixtania.myplay.activimd.R.id.text_view_media_details_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        tabsTopContainer = headerView.findViewById(com.ixtania.myplay.activimd.R.id.ll_TabsTop);
        rootContainer = headerView.findViewById(com.ixtania.myplay.activimd.R.id.rl_TabsTop);
        // The pinned top tab bar stays hidden until scrolling brings it in.
        rootContainer.setVisibility(View.GONE);
        // The adapter starts with no data and shows a loader row until the details arrive.
        adapter2 = new DetailsAdapter(null);
        adapter2.setShowLoader(true);
        recyclerView.setAdapter(adapter2);
        recyclerView.setVisibility(View.VISIBLE);

        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 1---------------------");

        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 2---------------------");
        // Header color comes from the theme's primary color attribute, with myPrimaryColor passed
        // as the color resource. It is applied fully opaque.
        headerBackground = new ColorDrawable(AppUtils2.resolveThemeColor(getActivity(), com.ixtania.myplay.activimd.R.attr.colorPrimary_attr, com.ixtania.myplay.activimd.R.color.myPrimaryColor));
        applyHeaderBackground(headerBackground, true);

        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 3---------------------");
        // The in-list cache bar and the pinned top one get identical settings. Both start as
        // NOT_CACHED for this item, so they look the same until a real state comes in.
        CustomCacheStateProgressBar cacheStateProgressBar = headerView2.findViewById(com.ixtania.myplay.activimd.R.id.media_details_progress_cache_state);
        cacheStateProgressBar.setBlackIconOnly(true);
        cacheStateProgressBar.setData(mediaItem.getId(), -1, -1, false, mediaItem.getMediaType());
        cacheStateProgressBar.setNotCachedStateVisibility(true);
        cacheStateProgressBar.setisDefualtImageGray(true);
        cacheStateProgressBar.setCacheState(CacheStateHolder.CacheState.NOT_CACHED);
        CustomCacheStateProgressBar cacheStateProgressBarTop = tabsTopContainer.findViewById(com.ixtania.myplay.activimd.R.id.media_details_progress_cache_state_top);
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
                        System.out.println(AnalyticsTracker2.logTag() + " HidingScrollListenerTab SCROLL_STATE_IDLE ::::" + wasDragging);
                        if (wasDragging && mediaItem != null) {
                            int lastVisiblePosition = AnalyticsHelper.findLastVisibleItem(recyclerView.getLayoutManager());
                            // Position 0 is never reported, and a position is not reported twice
                            // in a row. This keeps short drags near the top, and repeat drags,
                            // from sending duplicates.
                            if (lastCheckedPosition != lastVisiblePosition && lastVisiblePosition > 0) {
                                String source = null;
                                if (!TextUtils.isEmpty(sourceSection)) {
                                    if (sourceSection.equals(ScreenSource2.similaralbum.toString()))
                                        source = "Album_Details_Similar";
                                    else if (sourceSection.equals(ScreenSource2.similarplaylist.toString()))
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
                                    Analytics.trackScroll(source, lastVisiblePosition + 1);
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
                        AppUtils.logMessage(AnalyticsTracker2.logTag() + " HidingScrollListenerTab SCROLL_STATE_DRAGGING ::::" + wasDragging);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        AppUtils.logMessage(AnalyticsTracker2.logTag() + " HidingScrollListenerTab SCROLL_STATE_SETTLING ::::" + wasDragging);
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

        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 4---------------------");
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
            AppUtils2.handleError();
        }
        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 5---------------------");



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


        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView Finish---------------------");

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


}
