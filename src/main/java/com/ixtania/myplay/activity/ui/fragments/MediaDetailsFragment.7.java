package com.ixtania.myplay.activity.ui.fragments;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.listeners.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.EditPlaylistNameDialog;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionKey;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.OptionsUtil;
import com.ixtania.myplay.activity.util.PopupOptionsMenu;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.share.ShareDialogFragment;
import com.ixtania.myplay.activity.player.PlayerService.PlayerCallbacks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Details screen for one media item (track, album, playlist or other content) that also receives
 * responses through ResponseListener and player events through PlayerCallbacks.
 */
public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener, PlayerCallbacks {
    public MediaItem mediaItem;
    private String containerTitle;
    long mediaId;
    int pageIndex;
    private boolean isFirstLoad;
    private ResponseListener listener;
    RecyclerView recyclerView;
    private DownloadStateReceiver adapter4;
    private List<MediaItemDetail> mediaItemDetails = new ArrayList<>();
    /**
     * Posted to show the loading bar; it only shows the bar and loads nothing itself.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
                            showLoadingBar();
        }
    };
    private boolean isLoaded = false;
    private ViewGroup rootContainer;
    private String screenName;
    long lastUpdateTime;
    private boolean initialized = false;
    private Context context;
    View contentView;
    private GlymphTextView favIconTop;
    private boolean isPlaylist;
    private PlaylistCM playlistManager;
    private String parentId;
    private OptionsUtil.OptionListener optionListener;
    private DataManager dataManager;
    private TextView titleView;
    public MediaSetDetails mediaSetDetails;
    public int position;


    List<Track> tracks;

    public ContentFragment playerController;

    private TextView emptyMessageView;
    public int selectedIndex;
    public MediaTrackDetails trackDetails;
    public PodcastDetails podcastDetails;
    public int alpha = 255;
    String sourceSection;
    private List<MediaItem> mediaItems = new ArrayList<>();
    private LinearLayout contentLayout;
    private LinearLayout secondaryLayout;
    private View headerView;
    private View footerView;
    String containerId;
    private FragmentManager hostFragmentManager;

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
                    if (!TextUtils.isEmpty(mediaSetDetails.getPlaylistName())){
                        mediaItem.setPlaylistName(mediaSetDetails.getPlaylistName());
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
                AppUtils.logException(e);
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
                mediaItem= AppUtils2.trackDetailsToMediaItem(trackDetails);
            }else if (mediaSetDetails!=null){
                mediaItem= AppUtils2.setDetailsToMediaItem(mediaSetDetails);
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
                    if (!TextUtils.isEmpty(containerTitle)) {
                        if (containerTitle.toLowerCase().contains("top")) {
                            containerName = containerTitle;
                        }
                    }
                    // Add to queue applies only to music. A single track is built from mediaItem,
                    // while an album or playlist queues every track of the loaded set.
                    if (item.equals(strAddToQueue)) {
                        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                            if (mediaItem.getMediaType() == MediaType.TRACK) {
                                Track addToQueueTrack = new Track(mediaItem.getId(),
                                        mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),
                                        mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getThumbnailUrl(),
                                        mediaItem.getAlbumId(), mediaItem.getMetadata());
                                // Source name falls back to the track details when mediaItem has
                                // none. The tag falls back to an empty string, unlike play next,
                                // which copies the tag as it is.
                                addToQueueTrack.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName())?mediaItem.getSourceName():trackDetails.getSourceName());
                                addToQueueTrack.setTag(!TextUtils.isEmpty(mediaItem.getTag())?mediaItem.getTag():"");
                                addToQueueTrack.setParentId(parentId); addToQueueTrack.setSource(mediaItem.getSource());
                                // Queued tracks opened from search carry the search flag and the
                                // container title, so later reporting can tell them apart.
                                if (sourceSection.equals(ScreenSource.Search.toString())){
                                    addToQueueTrack.setSearchFlag(1);
                                    addToQueueTrack.setContainerTitle(containerTitle);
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
                                    mediaItem.setPlaylistName(mediaSetDetails.getPlaylistName());
                                    for (Track track : tracks) {
                                        attachTrackSource(track);
                                        track.setContainerTitle(containerTitle);
                                        track.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName())?mediaItem.getSourceName():mediaSetDetails.getSourceName());
                                        track.setTag(!TextUtils.isEmpty(mediaItem.getTag())?mediaItem.getTag():"");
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
                                        track.setContainerTitle(containerTitle);
                                        // Album tracks also take the album name from the set
                                        // details, replacing whatever each track carried.
                                        track.setAlbumName(mediaSetDetails.getAlbumName());
                                        track.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName())?mediaItem.getSourceName():mediaSetDetails.getSourceName());
                                        track.setTag(!TextUtils.isEmpty(mediaItem.getTag())?mediaItem.getTag():"");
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
                                        mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getThumbnailUrl(),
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
                                        addToNextTrack.setContainerTitle(containerTitle);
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
                                    mediaItem.setPlaylistName(mediaSetDetails.getPlaylistName());
                                    for (Track track : tracks) {
                                        attachTrackSource(track);
                                        track.setParentId(parentId); track.setSource(mediaItem.getSource());
                                        track.setTag(mediaItem.getTag());
                                        if (sourceSection.equals(ScreenSource.Search.toString())){
                                            track.setSearchFlag(1);
                                            track.setContainerTitle(containerTitle);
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
                                            track.setContainerTitle(containerTitle);
                                        }
                                        // Album name is applied after the search stamping, for
                                        // every track regardless of source.
                                        track.setAlbumName(mediaSetDetails.getAlbumName());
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
                        if (!AppUtils2.isNetworkAvailable()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        ((MainActivity)getActivity()).activityLaunched=true;
                        Intent intent = new Intent(context, TrendNowActivity.class);
                        intent.putExtra("extra_data_media_item",
                                mediaItem);
                        getActivity().startActivity(intent);

                    } else if (item.equals(strDownload)) {
                        if (!AppUtils2.isNetworkAvailable()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        ((MainActivity)getActivity()).activityLaunched=true;
                        Intent intent = new Intent(context, DownloadConnectingActivity.class);
                        intent.putExtra("extra_media_item",
                                mediaItem);
                        getActivity().startActivity(intent);
                    } else if (item.equals(strVideo)) {
                        if (!AppUtils2.isNetworkAvailable()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        handleMediaAction();
                    } else if (item.equals(strShare)) {
                        if (!AppUtils2.isNetworkAvailable()) {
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
                        props.put(AnalyticsKey2.SourceSection.toString(), sourceSection);
                        props.put(ActionKey.ActionTaken.toString(), ActionKey.Share.toString());
                        AnalyticsTracker.trackEventWithProperties(screenName, props);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        ShareDialogFragment.newInstance(map, screenName).show(fragmentManager,
                                "ShareDialogFragment");
                    } else if (item.equals(strViewComments)) {
                        if (!AppUtils2.isNetworkAvailable()) {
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
                        if (!AppUtils2.isNetworkAvailable()) {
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
                        if (!AppUtils2.isNetworkAvailable()) {
                            AppUtils2.showNoNetworkDialog(getActivity());
                            return;
                        }
                        EditPlaylistNameDialog dialog = new EditPlaylistNameDialog(getActivity(), playlistManager, true);
                        dialog.show();
                    }

                } catch (Exception e) {
                    AppUtils.logException(e);
                }

            }

            @Override
            public void onPositionSelected(int position) {
            }
        });
        popup.show(view);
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
}
