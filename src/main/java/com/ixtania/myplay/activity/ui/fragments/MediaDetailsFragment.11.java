package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.callbacks.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateTracker;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.ActionKey;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.ScreenSource2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener,
        PlayerService.PlayerCallbacks {


    String contentTypeLabel;
    public MediaItem mediaItem;
    public int position;
    String sourceSection;
    String containerId;
    public ContentFragment playerController;
    public MediaSetDetails mediaSetDetails;
    public MediaTrackDetails trackDetails;
    private MediaItemOptionListener optionListener;
    private ResponseListener listener;
    private String parentId;
    private String screenName;
    private String headerTitle;

    private Context context;
    private List<MediaItemDetail> mediaItemDetails = new ArrayList<MediaItemDetail>();
    private boolean isPlaylist;
    private DataManager dataManager;
    private PlaylistCM playlistManager;

    private View headerView;
    private View headerView2;
    private View footerView;

    private View toolbarView;
    private TextView titleView;
    private GlymphTextView glymphTextView;
    private DetailsAdapter adapter2;
    /**
     * Starts fully opaque, which keeps the cast icon black until the toolbar fades.
     */
    public int alpha = 255;
    private boolean isDarkIcon;
    private ViewGroup cacheStateContainer;
    public boolean isLoading;
    private String pendingAction;

    private boolean isFirstLoad;

    long startTime;
    int itemCount;
    long endTime;

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshViews();
        }
    };

    public void openAlbumDetails() {
        try {
            Log.d("MediaDetailsFragment", "openalbumdetial: start");
            // A player controller opens the album when one is attached. Otherwise the host is
            // assumed to be MediaDetailsActivity, and a cast failure is caught and logged.
            if (playerController != null) {
                playerController.openAlbumDetails(mediaItem, optionListener);
            } else {
                Log.d("MediaDetailsFragment", "openalbumdetial: old");
                ((MediaDetailsActivity) getActivity()).openAlbumDetails(mediaItem, optionListener);
            }
            // Without a toolbar view of its own, the detail container is pushed down by the
            // activity's toolbar height so it is not drawn underneath it.
            if (toolbarView == null) {
                ((ViewGroup.MarginLayoutParams) ((FrameLayout) getActivity().findViewById(R.id.main_fragmant_container_media_detail)).getLayoutParams()).setMargins(0, ((MainActivity) getActivity()).getToolbarHeight(), 0, 0);
            }
        } catch (Exception e) {
            AppUtils.logError(MediaDetailsFragment.class.getName() + ":187", e.toString());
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
                dataManager.getTrackRelatedVideo(trackDetails, mediaItem, this);
            }
        }

        Map<String, String> maps = new HashMap<String, String>();

        maps.put(AnalyticsKey2.SourceSection.toString(), sourceSection);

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
                    track.setFromSearch(1);
                }
            }
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            for (Track track : listToPlay) {
                attachTrackSource(track);
                track.setParentId(TextUtils.isEmpty(parentId) ? "" : parentId);
                if (sourceSection != null && sourceSection.equals(ScreenSource.Search.toString())) {
                    track.setFromSearch(1);
                }
            }
        }
        // The player bar is created on demand, and playback starts only if it exists afterwards.
        if (((MainActivity) getActivity()).playerBar == null) {
            ((MainActivity) getActivity()).initPlayerBar();
        }
        if (((MainActivity) getActivity()).playerBar != null) {
            ((MainActivity) getActivity()).playerBar
                    .playTracks(listToPlay, trackDetailsSectionTitlei,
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
            AppUtils.logDebug("MediaDetailsFragment", "back stack MediaDetailsActivity::: reloadCastIcon");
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
                AppUtils.logException(e);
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
            dataManager.requestMediaDetails(this, "" + mediaItem.getId(), contentType);
        }
    }

    @Override
    protected void onLogoutChanged() {
        super.onLogoutChanged();
        if (!isPlaylist) {
            dataManager.requestMediaDetails(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString().toLowerCase());
        }
    }

    public void startCaching(View baseview,
                             MediaItem mediaItem, MediaSetDetails setDetails,
                             MediaTrackDetails mediaTrackDetails, boolean cacheSelection) {
        String source = contentTypeLabel;
        Track track = null;
        if (mediaTrackDetails != null) {
            source = "Song Detail";
            track = new Track(mediaTrackDetails.getId(), mediaTrackDetails.getTitle(), mediaTrackDetails.getAlbumName(), mediaTrackDetails.getSingers(), mediaTrackDetails.getImageUrl(), mediaTrackDetails.getBigImageUrl(), mediaTrackDetails.getTagLine(), mediaTrackDetails.getAlbumId(), "Song Detail");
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


                        if (sourceSection.equals(ScreenSource2.spotlight.toString())) {
                            source = "Spotlight";
                            items = "spotlight";
                        } else if (sourceSection.equals(ScreenSource2.recently_played.toString())) {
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
                            tracks.get(i).setMediaItem(mediaItem);
                            tracks.get(i).setSectionName(this.mediaItem.getSectionName());
                            tracks.get(i).setParentId(parentId);
                            tracks.get(i).setCacheSource(items);
                        }
                        // The set takes the item's media type before being handed to the cache,
                        // alongside tracks that now carry the item, section, parent id and cache
                        // source.
                        setDetails.setMediaType(mediaItem.getMediaType());
                        AudioCacheUtils.cacheTracks(getActivity(),
                                tracks,
                                setDetails);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            } else {
                AudioCacheUtils.cacheTrack(getActivity(), mediaItem, track);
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
                    if (playlistManager.getTrackList() == null || playlistManager.getTrackList().size() == 0) {
                        pb_caching_status.setVisibility(View.GONE);
                        pb_caching_status2.setVisibility(View.GONE);
                    } else {
                        pb_caching_status.setVisibility(View.VISIBLE);
                        pb_caching_status2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty server playlist hides both progress bars and returns at once, so no
                    // click handler or pending action is set up for it.
                    if (mediaSetDetails.getTrackCount() == 0) {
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
                                    if (itemDetail.track != null && (CacheStateTracker.getTrackState(itemDetail.track.getId() + "") == CacheStateHolder.CacheState.NOT_CACHED)) {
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
                                if (itemDetail.track != null && (CacheStateTracker.getTrackState(itemDetail.track.getId() + "") != CacheStateHolder.CacheState.CACHED)) {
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
                        AppUtils2.showNoConnectionDialog(getActivity());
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
                            AppUtils.logException(exception);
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
            AppUtils.logException(exception);
        }

    }

}
