/*
 * Backs a list of recently played items, turning each one into an album, playlist, radio/artist or
 * podcast card and sending taps on to the right screen. getItemViewType maps the item's media type
 * to a view-type number, onCreateViewHolder builds the matching holder for that number, and
 * onBindViewHolder calls the bind method for the same media type. Each bind method sets the title,
 * loads the poster through the shared ImageLoader, and attaches a click listener. That listener
 * logs analytics, builds a MediaItem and hands it to a listener or to HomeActivity. Both listeners
 * must be set before cards that use them are tapped.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageCornerHelper;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.xender_encryption.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ContinueListeningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Backing list, used directly and not copied, so the caller must notify the adapter after
     * changing it.
     */
    private List<ContinueListeningItem> items;
    /**
     * Gets album and non-personal playlist taps; it is called without a null check.
     */
    private MediaItemOptionListener mediaItemListener;
    /**
     * Gets taps on the user's own playlists (MY_PLAYLIST) and is called without a null check.
     */
    private MediaDetailsOptionListener playlistListener;
    private ImageLoader imageLoader;
    /**
     * Every image request from this adapter uses this one tag, ImageLoader.REQUEST_TAG.
     */
    private String imageTag;

    public ContinueListeningAdapter(Activity activity, List<ContinueListeningItem> items) {
        this.activity = activity;
        this.items = items;

        // A single loader instance is fetched once and shared by every bind method.
        imageLoader = ImageLoader.getInstance(activity);
        imageTag = ImageLoader.REQUEST_TAG;
    }

    @Override
    public int getItemCount() {
        AppLogger.logMessage("ContinueListeningAdapter Count :::::::::::::::::::::::: " + items.size());
        return items.size();
    }

    // 1: album, 2: playlist, 3: radio / artist, 4: podcast
    @Override
    public int getItemViewType(int position) {
        // For example, a MY_PLAYLIST item gives 2, so onCreateViewHolder inflates a
        // PlaylistViewHolder. Any media type not listed falls back to 1, the album layout.
        ContinueListeningItem item = items.get(position);
        switch (item.getMediaType()) {
            case ALBUM:
                return 1;
            case PLAYLIST:
            case MY_PLAYLIST:
                return 2;
            case LIVE:
            case ARTIST_OLD:
            case ARTIST:
                return 3;
            case PODCAST:
                return 4;
            default:
                return 1;
        }
    }

    public void setMediaItemListener(MediaItemOptionListener mediaItemListener) {
        this.mediaItemListener = mediaItemListener;
    }

    public void setPlaylistListener(MediaDetailsOptionListener playlistListener) {
        this.playlistListener = playlistListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each cast below depends on getItemViewType having picked the matching holder for the
        // same media type. An ALBUM item matches none of the later branches, so only bindAlbum
        // runs for it.
        ContinueListeningItem item = items.get(position);
        if (item.getMediaType() == MediaType.ALBUM) {
            bindAlbum((AlbumViewHolder) viewHolder, item, position);
        }
        if (item.getMediaType() == MediaType.PODCAST) {
            bindPodcast((PodcastViewHolder) viewHolder, item, position);

        } else if (item.getMediaType() == MediaType.PLAYLIST || item.getMediaType() == MediaType.MY_PLAYLIST) {
            bindPlaylist((PlaylistViewHolder) viewHolder, item, position);

        } else if (item.getMediaType() == MediaType.LIVE || item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
            bindRadio((RadioViewHolder) viewHolder, item, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The numbers here must match those returned by getItemViewType. A view type outside 1 to
        // 4 falls back to an album holder.
        switch (viewType) {
            case 1:
                return new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_album, viewGroup, false));
            case 2:
                return new PlaylistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_playlist, viewGroup, false));
            case 3:
                return new RadioViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_radio, viewGroup, false));
            case 4:
                // Podcasts reuse the album layout; their holder looks up the same view ids.
                return new PodcastViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_album, viewGroup, false));
            default:
                return new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_album, viewGroup, false));
        }

    }

    /**
     * Loads one playlist grid tile with a rounded corner at the given position. An empty URL or a
     * null activity leaves the tile untouched.
     */
    private void loadImage(String imageUrl, ImageView imageView, ImageCornerHelper.CornerPosition position) {

        try {
            if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                // Clears the old bitmap first so a recycled tile does not show a previous item's
                // image while the new one loads.
                imageView.setImageBitmap(null);
                imageLoader.loadCornerImage(null, imageUrl, imageView, -1, imageTag, position);
            }
        } catch (Exception e) {
            // Error is caught as well as Exception, so whatever the loader throws here is only
            // logged and does not escape the bind.
            AppLogger.logDebug(ContinueListeningAdapter.class + ":701", e.toString());
        } catch (Error error) {
            AppLogger.logDebug(ContinueListeningAdapter.class + ":701", error.toString());
        }
    }

    private void bindAlbum(AlbumViewHolder holder, final ContinueListeningItem item, final int position) {
        holder.titleView.setText(item.getTitle());

        try {
            // Without image data the URL is empty, and the else branch hands the loader a null URL
            // with the album placeholder.
            String posterUrl = item.getImageData() != null ?
                    ImageUrlBuilder.getImageUrl(item.getImageData()) : "";
            // Clears the recycled view before loading, so an old poster cannot stay visible.
            holder.posterView.setImageBitmap(null);
            if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                }, posterUrl, holder.posterView, R.drawable.background_home_tile_album_default, imageTag);
            } else {
                imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_home_tile_album_default, imageTag);
            }
        } catch (Error error) {
            AppLogger.logDebug(ContinueListeningAdapter.class + ":701", error.toString());
        }

        // A listener is set on every bind, replacing the one left by the holder's previous item.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.log("3131313131", "in");
                AnalyticsTracker.trackEvent
                        (AnalyticsCategory.RecentlyPlayed.toString(),
                                AnalyticsAction.TappedToOpen.toString(),
                                AnalyticsLabel.Album.toString(), 0L);
                // The MediaItem is built from the item's id, title and category, with the type
                // fixed to ALBUM and the recently-played screen source.
                MediaItem mediaItem = new MediaItem(
                        item.getId(), item.getTitle(),
                        item.getTitle(), null, null, null,
                        MediaType.ALBUM.toString(), 0,
                        0, item.getCategory(), 0L,
                        ScreenSource.recently_played.toString());
                mediaItem.setMediaContentType(MediaContentType.MUSIC);
                mediaItem.setSource("recently_played");
                // The position is reported 1-based, so the first card counts as 1.
                AnalyticsTracker.trackContentClick(
                        AnalyticsTracker2.getCurrentScreen(),
                        "Recently Played", "Album",
                        position + 1);
                // This throws if setMediaItemListener was not called before the tap.
                mediaItemListener.onMediaItemOptionShowDetailsSelected(mediaItem, position);
            }
        });

    }

    private void bindPodcast(PodcastViewHolder holder, final ContinueListeningItem item, final int position) {
        holder.titleView.setText(item.getTitle());

        try {
            // When image data is present, the item's content must be a PodcastDetails. A cast
            // failure here is an Exception, and only Error is caught around this block.
            String posterUrl = item.getImageData() != null ? ((PodcastDetails) item.getContent()).getInfo().getImageUrl() : "";

            holder.posterView.setImageBitmap(null);
            if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                }, posterUrl, holder.posterView, R.drawable.background_home_tile_album_default, imageTag);
            } else {
                imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_home_tile_album_default, imageTag);
            }
        } catch (Error error) {
            AppLogger.logDebug(ContinueListeningAdapter.class + ":701", error.toString());
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackEvent(AnalyticsCategory.RecentlyPlayed.toString(),
                        AnalyticsAction.TappedToOpen.toString(),
                        AnalyticsLabel.Album.toString(), 0L);
                MediaItem mediaItem = new MediaItem(
                        item.getId(), item.getTitle(),
                        item.getTitle(), null, null, null,
                        MediaType.PODCAST.toString(), 0,
                        0, item.getCategory(), 0L,
                        ScreenSource.recently_played.toString());
                mediaItem.setSource("recently_played");
                AnalyticsTracker.trackContentClick(
                        AnalyticsTracker2.getCurrentScreen(),
                        "Recently Played", "Album",
                        position + 1);
                // Without a live HomeActivity the tap only records analytics. Otherwise the
                // podcast opens with an empty list and this card's position.
                if (HomeActivity.instance != null) {
                    ArrayList<HomeListingContent> items = new ArrayList<>();
                    HomeActivity.instance.openContentWithList((PodcastDetails) item.getContent(), items, position);
                }
            }
        });

    }

    private void bindPlaylist(PlaylistViewHolder holder, final ContinueListeningItem item, final int position) {
        holder.titleView.setText(item.getTitle());

        try {
            // One of three cases is picked: a single playlist image URL shows one poster, image
            // data alone shows a grid of up to four tiles, and neither gives the placeholder
            // alone.
            String posterUrl = item.getPlaylistImageUrl();
            if (!TextUtils.isEmpty(posterUrl)) {
                // The tile grid is hidden so the single poster is not covered by tiles left from a
                // recycled card.
                holder.imagesLayout.setVisibility(View.GONE);
                holder.posterView.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    }, posterUrl, holder.posterView, R.drawable.background_media_details_playlist_inside_thumb, imageTag);
                } else {
                    imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_media_details_playlist_inside_thumb, imageTag);
                }
            } else if (item.getImageData() != null) {
                // no single poster: show up to four tiles in a grid
                String posterUrlArray[] = ImageUrlBuilder.getImageUrls(item.getImageData(), 0,
                        DataManager.getCachedDensityBucket());
                // The main poster is reset to the placeholder behind the grid.
                imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_media_details_playlist_inside_thumb, imageTag);
                holder.imagesLayout.setVisibility(View.VISIBLE);
                // Each tile loads only if the array is long enough. With two URLs, for example,
                // tile1 and tile2 load and tile3 and tile4 are cleared, so no tile keeps another
                // playlist's image.
                if (posterUrlArray != null && posterUrlArray.length > 0) {
                    loadImage(posterUrlArray[0], holder.tile1, ImageCornerHelper.CornerPosition.TOP_LEFT);
                } else {
                    holder.tile1.setImageBitmap(null);
                }

                if (posterUrlArray != null && posterUrlArray.length > 1) {
                    loadImage(posterUrlArray[1], holder.tile2, ImageCornerHelper.CornerPosition.TOP_RIGHT);
                } else {
                    holder.tile2.setImageBitmap(null);
                }

                if (posterUrlArray != null && posterUrlArray.length > 2) {
                    loadImage(posterUrlArray[2], holder.tile3, ImageCornerHelper.CornerPosition.BOTTOM_LEFT);
                } else {
                    holder.tile3.setImageBitmap(null);
                }

                if (posterUrlArray != null && posterUrlArray.length > 3) {
                    loadImage(posterUrlArray[3], holder.tile4, ImageCornerHelper.CornerPosition.BOTTOM_RIGHT);
                } else {
                    holder.tile4.setImageBitmap(null);
                }
            } else {
                // No image source at all: the grid is hidden and only the placeholder is
                // requested.
                holder.imagesLayout.setVisibility(View.GONE);
                imageLoader.loadImage(null, null, holder.posterView, R.drawable.background_media_details_playlist_inside_thumb, imageTag);
            }
        } catch (Error error) {
            AppLogger.logDebug(ContinueListeningAdapter.class + ":701", error.toString());
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bucket-tap event is sent on every tap, even when the playlist then turns out
                // to be unavailable.
                AnalyticsTracker.trackEvent(
                        AnalyticsCategory.MusicPage.toString(),
                        AnalyticsAction.BucketTapped.toString(),
                        ScreenSource.recently_played.toString(), 0L);

                if (item.getMediaType() == MediaType.MY_PLAYLIST) {

                    // When the user's playlist cannot be opened, the unavailable case is handed
                    // off and the method returns before the content click is tracked.
                    if (!AppUtils2.canOpenMyPlaylist()) {
                        AppUtils2.handleMyPlaylistUnavailable(activity);
                        return;
                    }
                    UserPlaylist loader = item.getPlaylist();
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(),
                            "Recently Played", "Playlist", position + 1);
                    // The stored UserPlaylist goes to playlistListener, not to mediaItemListener,
                    // and no MediaItem is built for it.
                    playlistListener.onShowDetailsSelected(loader, position);
                } else {
                    MediaItem mediaItem = new MediaItem(
                            item.getId(), item.getTitle(),
                            item.getTitle(), null, null, null,
                            MediaType.PLAYLIST.toString(),
                            0, 0, item.getCategory(), 0L,
                            ScreenSource.recently_played.toString());
                    mediaItem.setMediaContentType(MediaContentType.MUSIC);
                    // The single playlist image URL is passed on, so the details screen can reuse
                    // it.
                    mediaItem.setImageUrl(item.getPlaylistImageUrl());
                    mediaItem.setSource("recently_played");
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(),
                            "Recently Played", "Playlist", position + 1);
                    mediaItemListener.onMediaItemOptionShowDetailsSelected(mediaItem, position);
                }
            }
        });
    }

    private void bindRadio(RadioViewHolder holder, final ContinueListeningItem item, final int position) {
        holder.titleView.setText(item.getTitle());

        try {
            // ARTIST_OLD items build their URL with the artist-image builder and the others with
            // the general one. A null result, or no image data, leads to the placeholder branch.
            String posterUrl = item.getImageData() != null ? (item.getMediaType() == MediaType.ARTIST_OLD ?
                    ImageUrlBuilder.getArtistImageUrl(item.getImageData()) : ImageUrlBuilder.getImageUrl(item.getImageData())) : null;

            holder.posterView.setImageBitmap(null);
            // Artist items get a square artist placeholder; live radio gets the album tile
            // placeholder.
            int placeHolderId = (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) ? R.drawable.ic_default_artist_square : R.drawable.background_home_tile_album_default;
            if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                }, posterUrl, holder.posterView, placeHolderId, imageTag);
            } else {
                imageLoader.loadImage(null, null, holder.posterView, placeHolderId, imageTag);
            }
        } catch (Error error) {
            AppLogger.logDebug(ContinueListeningAdapter.class + ":701", error.toString());
        }

        // This click handler casts the activity to HomeActivity, so radio and artist cards need
        // the adapter to be built with a HomeActivity.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackEvent(AnalyticsCategory.RecentlyPlayed.toString(),
                        AnalyticsAction.TappedToOpen.toString(),
                        AnalyticsLabel.Radio.toString(), 0L);

                // The defaults cover live radio. Artist types switch both the analytics page label
                // and the category passed to onRadioItemClick.
                String page = "Radio";
                MediaCategoryType mediaType = MediaCategoryType.LIVE_STATIONS;
                if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
                    mediaType = MediaCategoryType.TOP_ARTISTS_RADIO;
                    page = "Artist";
                }
                // Unlike the other cards, the MediaItem type is the item's own media type, so
                // LIVE, ARTIST and ARTIST_OLD each keep their name.
                MediaItem mediaItem = new MediaItem(
                        item.getId(), item.getTitle(),
                        item.getTitle(), null, null, null,
                        item.getMediaType().toString(),
                        0, 0, item.getCategory(), 0L,
                        ScreenSource.recently_played.toString());
                mediaItem.setSource("recently_played");
                AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(),
                        "Recently Played", page, position + 1);
                ((HomeActivity) activity).onRadioItemClick(mediaItem, mediaType);
            }
        });
    }

    /**
     * The title, card and poster views are looked up once when the holder is created and reused on
     * each bind.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View cardView;
        ImageView posterView;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text_title);
            posterView = itemView.findViewById(R.id.iv_poster);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Besides the single poster, this holds the four-tile grid container shown when a playlist has
     * no single image.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View cardView;
        ImageView posterView;
        LinearLayout imagesLayout;
        ImageView tile1, tile2, tile3, tile4;

        public PlaylistViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text_title);
            posterView = itemView.findViewById(R.id.iv_poster);
            imagesLayout = itemView.findViewById(R.id.ll_images);
            tile1 = (ImageView) itemView
                    .findViewById(R.id.iv_playlist_tile1);
            tile2 = (ImageView) itemView
                    .findViewById(R.id.iv_playlist_tile2);
            tile3 = (ImageView) itemView
                    .findViewById(R.id.iv_playlist_tile3);
            tile4 = (ImageView) itemView
                    .findViewById(R.id.iv_playlist_tile4);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Used for live radio and artist items alike; only the placeholder and click target differ
     * between them.
     */
    private class RadioViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View cardView;
        ImageView posterView;

        public RadioViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text_title);
            posterView = itemView.findViewById(R.id.iv_poster);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Same view ids as AlbumViewHolder, since it is inflated from the album layout.
     */
    private class PodcastViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View cardView;
        ImageView posterView;

        public PodcastViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text_title);
            posterView = itemView.findViewById(R.id.iv_poster);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

}
