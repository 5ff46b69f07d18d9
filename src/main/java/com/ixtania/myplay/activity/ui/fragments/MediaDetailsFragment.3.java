package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.palette.graphics.Palette;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.common.ResponseListener;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.managers.content.model.ContentLoader;
import com.ixtania.myplay.activity.common.BackgroundExecutor;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionKey;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.ScreenSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment responsible for showing a media item details.
 *
 */
public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener, PlayerService.PlayerCallbacks {

    private Context context;
    private View backgroundView;
    private TextView titleView;
    private DataManager dataManager;

    private TextView emptyMessageView;
    private ImageLoader imageLoader;
    private GlymphTextView favIcon,favIconTop;
    private Handler handler;

    private boolean isPlaylist;


    private OptionsPopup.OptionListener optionListener;

    /**
     * returns the media item given to the fragment
     */
    public MediaItem mediaItem;
    /**
     * The Media Set Details containing the content this fragment shows.
     */
    public MediaSetDetails mediaSetDetails;

    public PodcastDetails podcastDetails;
    String sourceSection;
    private String subSection;
    String containerId;
    private String parentId;
    private String source;
    private String screenName;
    public int position;

    private ResponseListener listener;

    public ContentFragment playerController;

    public int selectedIndex;
    private boolean isFirstLoad;
    private LinearLayout contentLayout;
    private LinearLayout bottomLayout;
    private View headerView;
    private View headerView2;
    private View footerView;

    private androidx.fragment.app.g_2 fragmentManager;

    /**
     * This is the toolbar alpha. It starts fully opaque (0xff), and updateSubtitle switches the
     * title color only when it is exactly 0x00.
     */
    public int alpha = 0xff;



    /**
     * Refreshes the track list when the player queue gets cleared.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            AppUtils.logInfo("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null) {
                // The track list is refreshed only when the intent carries clearQueue set to true.
                // Any other intent is ignored.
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

    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            showLoadingBar();
        }
    };

    private List<MediaItemDetail> mediaItemDetails = new ArrayList<MediaItemDetail>();

    private boolean isLoaded = false;

    private boolean initialized = false;

    int pageIndex;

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
                        AppUtils.logException(e);
                    }


                }
            });
        }   catch (Exception e){
            AppUtils.logException(e);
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
                                                        AppUtils.logException(e);
                                                    }


                                                }
                                            });
                                    }
                                }
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }


                        }
                    });
                }
            }
        } catch (Exception e) {

            AppUtils.logException(e);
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

    String contentIdLabel;
    private String sourceLabel;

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
                                AppUtils.logException(e);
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

                    eventValues.put(AnalyticsKey2.SourceSection.toString(), sourceSection);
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
                    item.setCollectionTitle(title);
                    item.setContentTypeId(mediaItem.getContentTypeId());
                    // This requires an attached activity. A playlist item passed in the launching
                    // intent under "EXTRA_PLAYLIST_ITEM" is attached to the track only when
                    // present.
                    ContentLoader loader = (ContentLoader) getActivity().getIntent().
                            getSerializableExtra("EXTRA_PLAYLIST_ITEM");
                    if (loader != null) {
                        item.setPlaylistItem(loader);
                    }
                    item.setSourceLabel(sourceLabel);


                    List<Track> tempList = new ArrayList<Track>();
                    tempList.add(item);
                    showTracksInPlayer(tempList, screenName, sourceSection, 0);

                    Map<String, String> eventValues = new HashMap<>();
                    eventValues.put(AnalyticsKey2.TitleOfTheSong.toString(), mediaItem.getTitle());
                    eventValues.put(mediaItem.getMediaType().toString(), AppUtils2.getMediaItemLabel(mediaItem));
                    // This reads the field, not the source parameter of setupPlayButton, which
                    // shadows it inside this method.
                    eventValues.put(AnalyticsKey2.Source.toString(), MediaDetailsFragment.this.source);
                    eventValues.put(AnalyticsKey2.SubSection.toString(), subSection);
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
                        + AppUtils2.formatLabel(context, mediaItem.getTrackCount() < 2 ? getString(R.string.search_results_layout_bottom_text_for_track) : getString(R.string.home_music_tile_playlist_decription_songs_amount));
            } else {

                String text = mediaSetDetails.getNumberOfTracks() + " "
                        + AppUtils2.formatLabel(context, mediaSetDetails.getNumberOfTracks() < 2 ? getString(R.string.search_results_layout_bottom_text_for_track) : getString(R.string.home_music_tile_playlist_decription_songs_amount));

            }

        }
    }

    private PlaylistCM playlistManager;


    private void cacheMediaDetails() {
        try {

            // Playlists are stored from playlistManager under the "my_playlist" type. Other items
            // store mediaSetDetails under their media type name. Both are keyed by the item id as
            // a string.
            if (isPlaylist) {
                String playListJsonString = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_TYPE)
                        .toJson(playlistManager);
                AudioCacheManager.saveMediaDetails(getActivity(), mediaItem.getId() + "",
                        "my_playlist", playListJsonString);
            } else {
                String mediaSetJsonString = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_TYPE)
                        .toJson(mediaSetDetails);
                AudioCacheManager.saveMediaDetails(getActivity(), mediaItem.getId() + "",
                        mediaItem.getMediaType().toString(),
                        mediaSetJsonString);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }


    /**
     * Loads the artwork of the given item into the given image view.
     */
    private void loadItemArt(final MediaItem item, final ImageView imageView) {
        try {
            String address = "";
            int defaultImageResId = 0;
            if (item.getImageData() != null) {
                if (item.getMediaType() == MediaType.VIDEO) {
                    String[] address1 = ImageUrlBuilder.getImageUrls(item.getImageData(), 1, DataManager.getCachedDensityBucket());
                    if (address1 != null && address1.length > 0) {
                        address = address1[0];
                    }
                    if (TextUtils.isEmpty(address))
                        address = item.getImageUrl();
                    if (TextUtils.isEmpty(address))
                        address = item.getBigImageUrl();


                    defaultImageResId = R.drawable.background_home_tile_video_default;
                } else {

                    String addressX3 = ImageUrlBuilder.getImageUrl(item.getImageData());

                    if (item.getMediaType() == MediaType.PLAYLIST && !TextUtils.isEmpty(item.getPlaylistArtworkUrl())) {
                        addressX3 = item.getPlaylistArtworkUrl();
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
            }, address, imageView, defaultImageResId, ImageLoader.DEFAULT_OPTIONS);
        } catch (Error e) {

            AppUtils.logDebug(MediaDetailsFragment.class + ":701", e.toString());

        }
    }

    private DetailsAdapter adapter2;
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
                    AppUtils.logException(e);
                }

            }
        },250);
    }


}
