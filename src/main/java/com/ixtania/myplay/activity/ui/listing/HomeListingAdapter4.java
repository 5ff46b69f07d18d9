/*
 * Shows one home-screen bucket as a scrolling list of cards, either single videos or
 * video-playlist cards that preview up to three of the playlist's videos. The bucket's
 * `HomeListingData` supplies the rows, from its contents list when present and otherwise from its
 * items list. Its type picks one view type for every row. Binding tags each item with
 * screen-source and section strings that travel with it to analytics, the listener, option popups
 * and offline caching. Taps go to a `HomeListingListener`, and the download control on a video
 * card saves it offline through `cacheItem`. The display flags must be set before holders are
 * created, because the holder constructors read them.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAllFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.ThreeDotMenuPopup;

import java.util.List;

/**
 * Extends the raw `RecyclerView.Adapter`, so `onBindViewHolder` casts each holder to the concrete
 * class that `onCreateViewHolder` made for the same view type.
 */
public class HomeListingAdapter4 extends RecyclerView.Adapter {

    private Activity activity;
    private HomeListingData data;
    private ImageLoader imageLoader;
    /**
     * Passed as the last argument to every `loadImage` call in this adapter.
     */
    private String placeholderKey;
    private HomeListingListener listener;
    /**
     * These flags are read in two places: the `VideoViewHolder` constructor reads them when a
     * holder is built, and the bind methods read them on every bind.
     */
    private boolean showFavorites;
    private boolean showCacheState;
    private boolean hideOptions = false;
    private boolean showPlayButton;

    /**
     * By default favorites and the cache control are hidden and the play button is shown;
     * `hideOptions` starts false at its declaration.
     */
    public HomeListingAdapter4(Activity activity, HomeListingData data) {
        this.activity = activity;
        this.data = data;
        showFavorites = false;
        showCacheState = false;
        showPlayButton = true;
        imageLoader = ImageLoader.getInstance(activity);
        placeholderKey = ImageLoader.REQUEST_TAG;
    }

    // Returns the item at the position, tagged with the screen source of its bucket.
    private HomeListingContent getContentAt(int position) {
        // Non-recommended buckets, and recommended items whose type matches none of the checks
        // below, keep this default.
        String screenSource = ScreenSource.video_bucket.toString();

        // The contents list takes precedence: when it is non-null the items list is ignored, even
        // if it is empty. `getItemCount` uses the same order, so positions line up.
        if (data.getContents() != null) {
            // The list element itself is changed, so the bucket name and source tags stay on the
            // shared object after this call.
            HomeListingContent result = data.getContents().get(position);
            result.setBucketName(data.getTitle());

            // Example: an item of type "playlist" in a recommended bucket gets
            // `recommended_playlist`; the same item in a bucket that is not recommended keeps
            // `video_bucket`.
            if (result.getType().equals("1") && data.isRecommended()) {
                screenSource = ScreenSource.recommended_album.toString();
            } else if (result.getType().equals("playlist") && data.isRecommended()) {
                screenSource = ScreenSource.recommended_playlist.toString();
            }else if (result.getType().equals("artist_detail") && data.isRecommended()) {
                screenSource = ScreenSource.recommended_artist_radio.toString();
            }

            result.setScreenSource(screenSource);
            result.setSourceSection("Video_Listing");
            return result;
        } else if (data.getItems() != null) {
            HomeListingContent result = data.getItems().get(position);
            result.setBucketName(data.getTitle());

            if (result.getType().equals("1") && data.isRecommended()) {
                screenSource = ScreenSource.recommended_album.toString();
            } else if (result.getType().equals("playlist") && data.isRecommended()) {
                screenSource = ScreenSource.recommended_playlist.toString();
            }else if (result.getType().equals("artist_detail") && data.isRecommended()) {
                screenSource = ScreenSource.recommended_artist_radio.toString();
            }

            result.setScreenSource(screenSource);
            result.setSourceSection("Video_Listing");
            return result;
        }

        // Reached only when both lists are null, and then `getItemCount` is 0, so no bind asks for
        // a position.
        return null;
    }

    private void bindVideoItem(VideoViewHolder holder, final int position) {
        final HomeListingContent video = getContentAt(position);

        if (video == null)
            return;

        // Overwrites the screen source that `getContentAt` chose, so on a video card every item is
        // reported as `video_bucket`, whatever its recommended type.
        video.setScreenSource(ScreenSource.video_bucket.toString());
        video.setSourceSection("Video_Listing");
        holder.titleView.setText(video.getTitle());

        if (!TextUtils.isEmpty(video.getSubtitle())) {
            holder.subtitleView.setText(video.getSubtitle());
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else
            holder.subtitleView.setVisibility(View.GONE);

        // Fills the favorite control only when favorites are enabled; its visibility was already
        // fixed in the holder constructor.
        if(showFavorites  && holder.favoriteViewWidget != null){
            holder.favoriteViewWidget.setData(video, null, MediaType.VIDEO, position);
        }

        try {
            String posterUrl = video.getImageUrl();
            // Clears the recycled view's previous poster before the new load starts, so a reused
            // card never briefly shows another video's image.
            holder.posterView.setImageBitmap(null);

            if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                imageLoader.loadImage(new com.ixtania.myplay.activity.util.ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                }, posterUrl, holder.posterView,
                        R.drawable.background_home_tile_video_default, placeholderKey);
            } else {
                // With no URL or no activity, the poster gets the default tile both through the
                // loader and directly.
                imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_home_tile_video_default, placeholderKey);
                holder.posterView.setImageResource(R.drawable.background_home_tile_video_default);
            }

        } catch (Error e) {
            // Catches `Error`, not `Exception`, so a load failure thrown as an `Error` is logged
            // and the rest of the binding still runs.
            AppLogger.logError(HomeListingAdapter4.class + ":701", e.toString());
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener set the tap does nothing, and no analytics event is sent
                // either. The reported position is 1-based, so row 0 is sent as 1.
                if (listener != null) {
                    // Analytics event for the video click.
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(),
                            video.getLabel(), "Video", position + 1);
                    listener.onContentClick(video);
                }
            }
        });

        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title forwards to the card, so both run the same analytics and
                // listener path.
                holder.cardView.performClick();

            }
        });

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The popup works on a `MediaItem` copy built from the item, not on the
                // `HomeListingContent` itself.
                MediaItem videoItem = AppUtils2.toMediaItem(video);
                // The activity is cast to `HomeActivity` for two of the popup's arguments, so this
                // adapter must be hosted by a `HomeActivity` or the options tap throws.
                MediaOptionsPopup2 popup = new MediaOptionsPopup2(
                        activity, 1, videoItem,
                        position,
                        (HomeActivity) activity, (HomeActivity) activity, ScreenSource.video_bucket.toString(), false, true);
                popup.showAsDialog(view);
                // The button stays disabled until the popup is dismissed, so repeated taps cannot
                // open a second popup over the first.
                view.setEnabled(false);
                popup.setDismissCallback(new MediaOptionsPopup2.DismissCallback() {

                    @Override
                    public void onDismiss() {
                        view.setEnabled(true);
                    }
                });
            }
        });

        // The cache control is shown and wired only when enabled; otherwise it is hidden, so a
        // recycled card does not keep a control from an earlier bind.
        if (showCacheState) {

            try {
                if (activity != null) {
                    // The cache state is looked up by the video id turned into a string.
                    CacheState state = AudioCacheManager.getVideoCacheState(
                            activity, ""
                                    + video.getId());

                    // A video that is not cached shows the download-circle drawable; any other
                    // state passes -1 in its place.
                    if (state == CacheState.NOT_CACHED)
                        holder.cacheProgressBar.setDefaultWhiteColor(
                                R.drawable.background_download_circle, true);
                    else
                        holder.cacheProgressBar.setDefaultWhiteColor(-1, true);

                    holder.cacheProgressBar.setNotCachedStateVisibility(true);
                    holder.cacheProgressBar.setisDefualtImageGray(false);

                    holder.cacheProgressBar.setData(video.getId(), 0L, 0L, false,
                            MediaType.TRACK);
                    holder.cacheProgressBar.showProgressOnly(true);

                    try {
                        holder.cacheProgressBar.setCacheState(state);
                        // Any exception while setting the state or the listener is only printed,
                        // and the control is still made visible below.
                        holder.cacheProgressBar.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View view) {

                                // Reads the state again at tap time, because the video may have
                                // been cached or queued since this card was bound.
                                CacheState state = AudioCacheManager.getVideoCacheState(
                                        activity, ""
                                                + video.getId());
                                MainActivity mainActivity = HomeActivity.instance;
                                // Nothing happens if the home activity instance or its player
                                // service is not available yet.
                                if (mainActivity == null || mainActivity.getPlayerService() == null)
                                    return;


                                // Only a video that is not cached starts a download; taps in any
                                // other state are ignored.
                                if (state == CacheState.NOT_CACHED) {

                                    holder.cacheProgressBar.setDefaultWhiteColor(-1, false);
                                    cacheItem(video, position);
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    holder.cacheProgressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        } else
            holder.cacheProgressBar.setVisibility(View.GONE);
    }

    private void clearPlaylistCard(ImageView posterView, LanguageTextView titleView,
                                   LanguageTextView subtitleView, View cardView) {
        // Resets one preview card to the default tile, empty texts and no click action, because a
        // recycled holder may still show an item from a previous, longer playlist.
        imageLoader.loadImage(null, null, posterView, R.drawable.background_home_tile_video_default, placeholderKey);
        titleView.setText("");
        subtitleView.setText("");
        cardView.setOnClickListener(null);
    }

    private void bindPlaylistItem(PlaylistViewHolder holder, int position) {
        final HomeListingContent playlist = getContentAt(position);

        if (playlist == null)
            return;

        playlist.setScreenSource(ScreenSource.video_playlist.toString());
        playlist.setSourceSection("video_playlist");
        holder.playlistNameView.setText(playlist.getTitle());
        // The count comes from the playlist field, not the size of its item list. Example: a count
        // of 5 shows "5 Videos".
        holder.movieCountView.setText(playlist.getVideoCount() + " Videos");
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                MediaItem mediaItem = AppUtils2.toMediaItem(playlist);

                // The same `HomeActivity` cast as on video cards applies here. This popup also
                // offers the add-offline entry.
                ThreeDotMenuPopup popup = new ThreeDotMenuPopup(activity,
                        1,
                        mediaItem, playlist, position, (HomeActivity) activity, (HomeActivity) activity, ScreenSource.video_playlist.toString(),
                        false, true);
                popup.setShowAddOffline(true);
                popup.showDialog(view);
                view.setEnabled(false);

                popup.setDismissListener(new ThreeDotMenuPopup.MenuDismissListener() {

                    @Override
                    public void onDismiss() {
                        view.setEnabled(true);
                    }
                });
            }
        });

        // Only the first three entries are shown; a longer list is not read past index 2.
        List<HomeListingContent> list = playlist.getItems();

        // The three cards are cleared first, so a card with no item shows the default tile and
        // no title, and its click does nothing.
        clearPlaylistCard(holder.posterView, holder.titleView, holder.subtitleView, holder.cardLayout);
        clearPlaylistCard(holder.firstPosterView, holder.firstTitleView, holder.firstSubtitleView, holder.firstCardView);
        clearPlaylistCard(holder.secondPosterView, holder.secondTitleView, holder.secondSubtitleView, holder.secondCardView);

        // With no items only the name, count and options button are bound.
        if (AppUtils2.isNullOrEmpty(list))
            return;

        // Index 0 fills the main card (`cardLayout` with `posterView`, `titleView` and
        // `subtitleView`).
        final HomeListingContent firstItem = list.get(0);

        try {
            String posterUrl = firstItem.getImageUrl();
            holder.posterView.setImageBitmap(null);

            if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                imageLoader.loadImage(new com.ixtania.myplay.activity.util.ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                }, posterUrl, holder.posterView,
                        R.drawable.background_home_tile_video_default, placeholderKey);
            } else {
                imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_home_tile_video_default, placeholderKey);
            }

        } catch (Error e) {
            AppLogger.logError(HomeListingAdapter4.class + ":701", e.toString());
        }

        holder.titleView.setText(firstItem.getTitle());
        holder.subtitleView.setText(firstItem.getSubtitle());
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Analytics event for the playlist click.
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(),
                            playlist.getLabel(),
                            "Video Playlist",
                            position + 1);

                    // The listener gets the playlist, the tapped video and its index in the list
                    // (0 here). The trailing 1 is passed the same way from all three cards.
                    listener.onContentClicked(playlist, firstItem, 0, 1);
                }
            }
        });

        // When the list is empty this listener is not set again, but a leftover one only forwards
        // to `cardLayout`, whose listener was cleared above, so it does nothing.
        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                holder.cardLayout.performClick();

            }
        });

        // Index 1 goes to the views named "first" and index 2 to those named "second". The names
        // count the preview cards after the main one, not list positions. Example: a two-video
        // list fills the main and "first" cards, and the "second" card stays cleared.
        if (list.size() > 1) {
            final HomeListingContent secondItem = list.get(1);

            try {
                String posterUrl = secondItem.getImageUrl();
                holder.firstPosterView.setImageBitmap(null);

                if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                    imageLoader.loadImage(new com.ixtania.myplay.activity.util.ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    }, posterUrl, holder.firstPosterView,
                            R.drawable.background_home_tile_video_default, placeholderKey);
                } else {
                    imageLoader.loadImage(null, null, holder.firstPosterView, R.drawable.background_home_tile_video_default, placeholderKey);
                }


            } catch (Error e) {
                AppLogger.logError(HomeListingAdapter4.class + ":701", e.toString());
            }

            holder.firstTitleView.setText(secondItem.getTitle());
            holder.firstSubtitleView.setText(secondItem.getSubtitle());
            holder.firstCardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Unlike the main card, taps on the second and third previews send no
                        // analytics event.
                        listener.onContentClicked(playlist, secondItem, 1, 1);
                    }
                }
            });

            holder.firstTitleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    holder.firstCardView.performClick();

                }
            });

            if (list.size() > 2) {
                final HomeListingContent thirdItem = list.get(2);

                try {
                    String posterUrl = thirdItem.getImageUrl();
                    holder.secondPosterView.setImageBitmap(null);

                    if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                        imageLoader.loadImage(new com.ixtania.myplay.activity.util.ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onError() {
                            }

                            @Override
                            public void onSuccess() {
                            }
                        }, posterUrl, holder.secondPosterView,
                                R.drawable.background_home_tile_video_default, placeholderKey);
                    } else {
                        imageLoader.loadImage(null, null, holder.secondPosterView, R.drawable.background_home_tile_video_default, placeholderKey);
                    }


                } catch (Error e) {
                    AppLogger.logError(HomeListingAdapter4.class + ":701", e.toString());
                }

                holder.secondTitleView.setText(thirdItem.getTitle());
                holder.secondSubtitleView.setText(thirdItem.getSubtitle());
                holder.secondCardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onContentClicked(playlist, thirdItem, 2, 1);
                        }
                    }
                });

                holder.secondTitleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        holder.secondCardView.performClick();

                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Uses the same contents-before-items precedence as `getContentAt`, so every position it
        // reports can be looked up there.
        if (data.getContents() != null)
            return data.getContents().size();
        else if (data.getItems() != null)
            return data.getItems().size();

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the bucket's type, never on the row, so all rows share one
        // type: "22" gives 1, "video_pl" gives 3, and anything else falls back to 1.
        if (data.getType().equals("22")) {
            return 1;
        } else if (data.getType().equals("video_pl")) {
            return 3;
        }
        return 1;
    }

    /**
     * Saves a video offline after turning it into a `MediaItem`. It is called from the cache
     * control on video cards and is public, so it can be called from outside as well.
     */
    public void cacheItem(HomeListingContent video, int position) {
        MediaItem mediaItem = AppUtils2.toMediaItem(video);

        // An empty screen source on the converted item falls back to `video`.
        if (TextUtils.isEmpty(mediaItem.screensource))
            mediaItem.screensource = ScreenSource.video.toString();

        // A source name is set only when the cache control is enabled:
        // "download_recommended_video" when the current analytics screen is exactly
        // "download_video", otherwise "recommendation_my_music".
        if (showCacheState) {
            String screenName = AnalyticsTracker2.getCurrentScreen();

            if (!TextUtils.isEmpty(screenName)
                    && screenName.equals("download_video")) {
                mediaItem.setSourceName("download_recommended_video");
            } else {
                mediaItem.setSourceName("recommendation_my_music");
            }
        }

        // The item is passed to `AudioCacheUtils.saveOffline` with null as its third argument.
        AudioCacheUtils.saveOffline(activity, mediaItem, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // `getItemViewType` returns only 1 or 3, so the default branch, which binds nothing, is
        // not reached through it.
        final int viewType = getItemViewType(position);

        switch (viewType) {

            case 1:
                bindVideoItem((VideoViewHolder) holder, position);
                break;
            case 3:
                bindPlaylistItem((PlaylistViewHolder) holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_video, parent, false));
            case 3:
                return new PlaylistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_video_playlist, parent, false));
            // Unknown view types fall back to the video card, the same layout as type 1.
            default:
                return new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_video, parent, false));
        }
    }

    /**
     * Replaces the whole bucket and rebinds every row. Holders that already exist are reused, so
     * flags they read at creation are not applied again.
     */
    public void setData(HomeListingData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(HomeListingListener listener) {
        this.listener = listener;
    }

    /**
     * None of these setters calls `notify`, so a change shows only on rows bound afterwards, and
     * only for flags read at bind time.
     */
    public void setShowFavorites(boolean favorites) {
        this.showFavorites = favorites;
    }

    public void setShowCacheState(boolean cache) {
        this.showCacheState = cache;
    }

    public void setHideOptions(boolean hideOptions) {
        this.hideOptions = hideOptions;
    }

    public void setShowPlayButton(boolean playButton) {
        this.showPlayButton = playButton;
    }

    /**
     * Looks up its views once and applies the adapter's flags at construction. A holder built
     * before a flag changes keeps the old visibility.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView titleView;
        LanguageTextView subtitleView;
        ImageView posterView;
        GlymphTextView optionsButton;
        View cardView;
        View playButtonView;
        CustomAllFavoriteView favoriteViewWidget;
        CustomCacheStateProgressBar cacheProgressBar;


        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (LanguageTextView) itemView
                    .findViewById(R.id.text_title);
            subtitleView = (LanguageTextView) itemView
                    .findViewById(R.id.text_sub_title);
            posterView = (ImageView) itemView
                    .findViewById(R.id.iv_poster);
            optionsButton = (GlymphTextView) itemView.findViewById(R.id.iv_options);
            cardView = itemView.findViewById(R.id.card_view);
            cacheProgressBar = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);
            playButtonView = itemView.findViewById(R.id.ivPlay1);
            // `hideOptions` wins over the cache control: when both are set, only the options
            // button is hidden, and the crop scale and progress-bar size are not applied.
            if (hideOptions) {
                optionsButton.setVisibility(View.GONE);
            } else if (showCacheState) {
                optionsButton.setVisibility(View.GONE);
                posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cacheProgressBar.setSize((int) activity.getResources().getDimension(R.dimen.my_play_offline_button_size));
            }

            favoriteViewWidget = (CustomAllFavoriteView) itemView.findViewById(R.id.customFavoriteView);
            // The favorite icons are set up on every holder, even when favorites are hidden.
            favoriteViewWidget.setMediaFavouriteIcons();
            if(favoriteViewWidget != null) {
                if(showFavorites){
                    playButtonView.setVisibility(View.GONE);
                    favoriteViewWidget.setVisibility(View.VISIBLE);
                } else {
                    favoriteViewWidget.setVisibility(View.GONE);
                }
            }
            // This runs after the favorites block, so with both flags true the play button that
            // favorites hid becomes visible again.
            if(showPlayButton){
                playButtonView.setVisibility(View.VISIBLE);
            } else {
                playButtonView.setVisibility(View.GONE);
            }
            try {
                // Colors the options button from the `toolbar_title_color` theme attribute,
                // passing `black` as the other color; any exception is logged and construction
                // continues.
                optionsButton.setTextColor(AppUtils2.getThemeColor(activity, R.attr.toolbar_title_color, R.color.black));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * One main card plus two preview sub-layouts, each with its own title, subtitle, poster and
     * clickable card.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView playlistNameView;
        LanguageTextView movieCountView;
        GlymphTextView optionsButton;

        View cardLayout;
        LanguageTextView titleView;
        LanguageTextView subtitleView;
        ImageView posterView;

        View firstItemLayout;
        LanguageTextView firstTitleView;
        LanguageTextView firstSubtitleView;
        ImageView firstPosterView;
        View firstCardView;

        View secondItemLayout;
        LanguageTextView secondTitleView;
        LanguageTextView secondSubtitleView;
        ImageView secondPosterView;
        View secondCardView;

        View videoPlaylistLayout;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            playlistNameView = (LanguageTextView) itemView
                    .findViewById(R.id.tvPlaylistName);
            movieCountView = (LanguageTextView) itemView
                    .findViewById(R.id.tvMovieCount);
            optionsButton = (GlymphTextView) itemView
                    .findViewById(R.id.iv_options);
            cardLayout = itemView
                    .findViewById(R.id.llCardView);

            titleView = (LanguageTextView) itemView
                    .findViewById(R.id.text_title);
            subtitleView = (LanguageTextView) itemView
                    .findViewById(R.id.text_sub_title);
            posterView = (ImageView) itemView
                    .findViewById(R.id.iv_poster);
            firstItemLayout = itemView.findViewById(R.id.view2);
            secondItemLayout = itemView.findViewById(R.id.view3);


            // Both sub-layouts use the same view ids, so each lookup is scoped to its own
            // sub-layout rather than `itemView`; a lookup on `itemView` would give both sets the
            // same views.
            firstTitleView = (LanguageTextView) firstItemLayout
                    .findViewById(R.id.text_title1);
            firstSubtitleView = (LanguageTextView) firstItemLayout
                    .findViewById(R.id.text_sub_title1);
            firstPosterView = (ImageView) firstItemLayout
                    .findViewById(R.id.iv_poster1);
            firstCardView = firstItemLayout.findViewById(R.id.card_view);


            secondTitleView = (LanguageTextView) secondItemLayout
                    .findViewById(R.id.text_title1);
            secondSubtitleView = (LanguageTextView) secondItemLayout
                    .findViewById(R.id.text_sub_title1);
            secondPosterView = (ImageView) secondItemLayout
                    .findViewById(R.id.iv_poster1);
            secondCardView = secondItemLayout.findViewById(R.id.card_view);

            videoPlaylistLayout = itemView.findViewById(R.id.llVideoPlaylist);
            // Only dark mode changes the background; in light mode the layout keeps the background
            // it was inflated with.
            if (AppPreferences.getInstance(activity).isDarkMode()) {
                videoPlaylistLayout.setBackgroundResource(R.drawable.bg_video_pl_gray_round_dark);
            }
        }
    }
}
