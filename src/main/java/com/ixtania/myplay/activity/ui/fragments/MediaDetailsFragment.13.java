package com.ixtania.myplay.activity.ui.fragments;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.callback.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.ScreenSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class responsible of showing media details.
 */
public class MediaDetailsFragment extends BaseNotifyFragment implements
        ResponseListener, PlayerService.PlayerCallbacks {
    private MyplayLoginFragment adapter4;
    private String screenName, subSection, source;
    private String parentId;
    long mediaId;
    int pageNumber;
    String sourceSection;
    private String landingSource;
    String containerId;
    private boolean isPlaylist;
    private OptionsPopup.OptionListener optionListener;
    private ResponseListener listener;
    /**
     * list of media item
     */
    private List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    long lastUpdateTime;
    public boolean isLoading;
    private androidx.fragment.app.g_2 fragmentManager;

    private DataManager dataManager;
    public ContentFragment contentFragment;

    View contentView;

    private PlaylistCM playlistManager;
    public int alpha = 255;
    /**
     * When run, this only shows the loading bar; whoever posts it decides the timing.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showLoadingBar();
        }
    };
    private LinearLayout contentLayout;
    private TextView titleView;
    private GlymphTextView favIcon, favIconTop;
    private View footerView, headerView;
    /**
     * List of media details items
     */
    private List<MediaItemDetail> mediaItemDetails = new ArrayList<MediaItemDetail>();
    private boolean isFirstLoad;

    public int selectedIndex;
    public int scrollOffset;
    private boolean isLoaded = false;

    // Media details
    public MediaItem mediaItem;
    public MediaTrackDetails trackDetails;
    public MediaSetDetails mediaSetDetails;

    RecyclerView recyclerView;

    /**
     * Adapter for the details list. Adapter position 0 is the header, so item rows read
     * mediaItemDetails at position - 1. The TYPE_ constants distinguish the row kinds.
     */
    private class DetailsAdapter extends RecyclerView.Adapter {
        public int TYPE_HEADER = 1;
        public int TYPE_ITEM = 2;
        public int TYPE_VIDEO = 3;
        public int TYPE_ALBUM_BANNER = 4;
        public int TYPE_EMPTY = 5;
        public int TYPE_PLAYLIST_BANNER = 6;
        public int TYPE_AD = 7;
        private HashMap<String, RelativeLayout> adLayouts;

        private class NoContentHolder extends RecyclerView.ViewHolder {
            public NoContentHolder(View heaerView) {
                super(heaerView);
                ((TextView) heaerView).setText(playlistManager != null ? getString(R.string.track_result_no_content) : "No Content");
            }
        }

        private class AdHolder extends RecyclerView.ViewHolder {
            public RelativeLayout adContainer;
            public AdHolder(View heaerView) {
                super(heaerView);
                // Holds the promo container that receives a cached banner layout on each bind.
                adContainer = (RelativeLayout) heaerView.findViewById(R.id.rl_promo_ad);
            }
        }

        private class EmptyHolder extends RecyclerView.ViewHolder {
            public EmptyHolder(View heaerView) {
                super(heaerView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The first row is the header, so list indices are shifted by one
            int index = position - 1;
            if (holder instanceof TrackHolder) {
                TrackHolder viewHolder = (TrackHolder) holder;
                AppUtils.logInfo("getView", "Details getView Start:" + index);

                // Icon and subtitle colour are set on every bind because holders are recycled
                // between rows.
                viewHolder.moreButton.setImageResource(R.string.abc_ic_menu_moreoverflow_mtrl_alpha_gray);
                viewHolder.subtitleText.setTextColor(getActivity().getResources().getColor(R.color.detail_track_subtitle));
                AppUtils.logDebug("position", "" + index);
                MediaItemDetail itemDetail = mediaItemDetails.get(index);
                // pos is the track's own position from the detail item, not the adapter index.
                // Non-track rows such as headers, banners and ads make the two differ. It is used
                // as the player start position and for paging.
                int pos = itemDetail.getPosition();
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
                } else if (!TextUtils.isEmpty(track.getSingers()) && mediaItem != null && mediaItem.getMediaType() == MediaType.ALBUM) {
                    viewHolder.subtitleText.setText(track.getSingers().trim());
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
                        && MusicService.playerService.getPlayerState() != PlayerService.PlayerState.COMPLETED_QUEUE) {
                    if (MusicService.playerService.getCurrentTrack() != null && MusicService.playerService.getCurrentTrack().getId() == track.getId()) {
                        if (MusicService.playerService.getPlayerState() == PlayerService.PlayerState.PLAYING) {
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
                            AppUtils2.showActionNotAllowed(getActivity());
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
                                    header_track.setSourceTitle((!TextUtils.isEmpty(mediaItem.getSourceTitle())) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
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
                                    header_track.setAlbumId(mediaSetDetails.getAlbumId());
                                    header_track.setScreenName(mediaItem.getScreenName());
                                    header_track.setSourceTitle((!TextUtils.isEmpty(mediaItem.getSourceTitle())) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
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
                                analyticsMap.put(AnalyticsKey2.TitleOfTheSong.toString(), track.getTitle());
                                // The key is the media type name, for example PLAYLIST or ALBUM,
                                // and the value is the page item's title.
                                analyticsMap.put(mediaItem.getMediaType().toString(), AppUtils2.getMediaItemTitle(mediaItem));
                                analyticsMap.put(AnalyticsKey2.Source.toString(), source);
                                analyticsMap.put(AnalyticsKey2.SubSection.toString(), subSection);

                                AnalyticsTracker.logEvent(AnalyticsEvent.SongSelectedForPlay.toString(), analyticsMap);
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }

                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                });
                viewHolder.playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            AppUtils.logWarning("MediaDetailsFragment", "Play button was clicked");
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
                            analyticsMap.put(AnalyticsKey2.TitleOfTheSong.toString(), track.getTitle());
                            analyticsMap.put(mediaItem.getMediaType().toString(), AppUtils2.getMediaItemTitle(mediaItem));
                            analyticsMap.put(AnalyticsKey2.Source.toString(), source);
                            analyticsMap.put(AnalyticsKey2.SubSection.toString(), subSection);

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
                                    track.setParent(playlistManager);
                                } else {
                                    track.setParent(mediaItem);
                                }
                                track.setSourceTitle(!TextUtils.isEmpty(mediaItem.getSourceTitle()) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
                                track.setSection(!TextUtils.isEmpty(mediaItem.getSection()) ? mediaItem.getSection() : "");
                                // sourceSection must be non-null here. This handler catches only
                                // Resources.NotFoundException, so any other exception leaves the
                                // click handler.
                                if (sourceSection.equals(ScreenSource.Search.toString())) {
                                    track.setSearchFlag(1);
                                }
                            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                track.setAlbumId(mediaSetDetails.getAlbumId());
                                track.setLandingSource(landingSource);
                                track.setSection(!TextUtils.isEmpty(mediaItem.getSection()) ? mediaItem.getSection() : "");
                                if (sourceSection.equals(ScreenSource.Search.toString())) {
                                    track.setSearchFlag(1);
                                }
                            } else {

                                track.setLandingSource(landingSource);
                                track.setSection(!TextUtils.isEmpty(mediaItem.getSection()) ? mediaItem.getSection() : "");
                                track.setScreenName(mediaItem.getScreenName());
                                track.setSourceTitle(!TextUtils.isEmpty(mediaItem.getSourceTitle()) ? mediaItem.getSourceTitle() : "");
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
                    AppUtils.logInfo("Detail", "Detail: getTrackCacheState Start :" + pos);
                    // The cache state is looked up by the track id as a string.
                    CacheStateHolder.CacheState cacheTrackState = AudioCacheManager2.getTrackCacheState("" + track.getId());
                    AppUtils.logInfo("Detail", "Detail: getTrackCacheState End :" + pos);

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

                    AppUtils.logInfo("Detail", "Detail: getTrackCacheState End :" + pos);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

                AppUtils.logInfo("getView", "Details getView End:" + pos);
                // Called on every track bind with the track's own position, not the adapter index.
                loadMoreIfLast(pos);
            } else if (holder instanceof MediaItemHolder) {
                MediaItemHolder viewHolder = (MediaItemHolder) holder;

                // A media row shows up to two items side by side. Each half is hidden when its
                // item is null, so a row with an odd count shows one card.
                final MediaItemDetail itemDetail = mediaItemDetails.get(index);
                String title = itemDetail.getHeaderText();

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
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getFirstIndex());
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
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getSecondIndex());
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
                String title = itemDetail.getHeaderText();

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
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getFirstIndex());
                            }
                        });
                        // The extra details area opens the same details as the card itself.
                        viewHolder.firstExtraDetails.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getFirstIndex());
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
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getSecondIndex());
                            }
                        });
                        viewHolder.secondExtraDetails.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onMediaItemOptionShowDetailsSelected(a, itemDetail.getSecondIndex());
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
                if (AppUtils.canShowAds(getActivity()) && AppUtils.shouldShowAdsForNewUsers(getActivity())) {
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
                    AppUtils.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (layout != null ? false : true) + " :: " + key);
                    if (layout == null) {
                        layout = new RelativeLayout(getActivity());
                        // Only a slot with no cached layout reads its AdUnit, so the item at this
                        // index must carry one when its ad row is first bound.
                        AdUnit unit = mediaItemDetails.get(index).getAdUnit();
                        AppUtils.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + key + " :: " + unit.get_ad_unit_id());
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
    }
}
