/*
 * Shows one home-screen section (a HomeListingData) as a RecyclerView of tiles, using a single
 * layout for the whole list that is chosen from the listing's type string. getItemViewType turns
 * that type into a view-type code, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder sends each position to a bind method that first fetches the item through
 * getContent. The flags showFavorite, showDownload and textColor are read in the holder
 * constructors as well as during binding, so holders created before a setter call keep the earlier
 * layout choices. Taps go either to the HomeListingListener or to the static
 * HomeActivity.instance. Download controls read the cache state from AudioCacheManager or
 * AudioCacheManager2 once at bind time and again on each click.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomAllFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.CustomFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.AnalyticsTracker;

public class HomeListingAdapter3 extends RecyclerView.Adapter {

    /**
     * Zero means "keep the layout's own title colour". It is applied only in the constructors of
     * the album, podcast-category, song, radio-category and artist holders, so a change reaches
     * only holders inflated after the change.
     */
    private int textColor = 0;
    private Activity activity;
    /**
     * Stays null until setListener is called. While it is null, album, podcast, artist, radio,
     * mood and song tiles ignore taps, even those whose handlers open content through
     * HomeActivity.instance. Podcast-category tiles do not check it at all.
     */
    private HomeListingListener listener;
    /**
     * Read only by PodcastViewHolder, to choose a black title when dark mode is off.
     */
    private AppPreferences appSettings;
    /**
     * Must be non-null, and so must its type: getItemCount, getItemViewType and several bind
     * branches dereference both with no check.
     */
    private HomeListingData listingData;
    /**
     * Read both when holders are created (to show or hide the favourite view) and on every bind
     * (to fill it).
     */
    private boolean showFavorite = false;
    /**
     * Turns on the per-tile offline-download control. Holder constructors also read it to size
     * that control.
     */
    private boolean showDownload = false;

    private ImageLoader imageLoader;
    /**
     * Passed as the tag argument to every loadImage call this adapter makes.
     */
    private String imageCacheKey;

    /**
     * The listener and the display flags are not set here. Callers set them through the setters,
     * before the first layout if the holder constructors are to see them.
     */
    public HomeListingAdapter3(Activity activity, HomeListingData listingData) {
        this.activity = activity;
        this.listingData = listingData;

        imageLoader = ImageLoader.getInstance(activity);
        imageCacheKey = ImageLoader.REQUEST_TAG;
        appSettings = AppPreferences.getInstance(activity);
    }

    // Returns the item at the position, tagged with its source section and box title
    private HomeListingContent getContent(int position) {

        // These defaults hold unless the listing is recommended and the item's type matches one of
        // the four cases below.
        String sourceSection = ScreenSource.music.toString();
        String boxTitle = "music_home";
        // A non-empty contents list takes precedence over items. Because getItemCount counts
        // contents whenever it is non-null, the items branch is only reached when contents is
        // null.
        if (listingData.getContents() != null && listingData.getContents().size() > 0) {
            // This changes the shared list element in place rather than a copy. Every bind
            // rewrites its parent title, its sibling list, its source section and its box title.
            // The unchecked cast requires every element to be a HomeListingContent.
            HomeListingContent content = (HomeListingContent) listingData.getContents().get(position);
            content.setParentTitle(listingData.getTitle());
            content.setItems(listingData.getContents());

            // Tagging depends on both the item's own type and listingData.isRecommended(). For
            // example, an item of type "playlist" in a recommended listing gets
            // recommended_playlist and "recommended_playlists"; the same item in a listing that is
            // not recommended gets music and "music_home".
            if (content.getType() != null && content.getType().equals("1") && listingData.isRecommended()) {
                sourceSection = ScreenSource.recommended_album.toString();
                boxTitle = "recommended_albums";
            } else if (content.getType() != null && content.getType().equals("playlist") && listingData.isRecommended()) {
                sourceSection = ScreenSource.recommended_playlist.toString();
                boxTitle = "recommended_playlists";
            } else if (content.getType() != null && content.getType().equals("artist_detail") && listingData.isRecommended()) {
                sourceSection = ScreenSource.recommended_artist_radio.toString();
                boxTitle = "recommended_artists";
            } else if (content.getType() != null && content.getType().equals("21") && listingData.isRecommended()) {
                sourceSection = ScreenSource.recommended_song.toString();
                boxTitle = "recommended_songs";
            } else {
                boxTitle = "music_home";
                sourceSection = ScreenSource.music.toString();
            }
            // These values are stored on the item itself, so the click handlers and
            // openContentWithList later receive an item that already carries them.
            content.setSourceSection(sourceSection);
            content.setBoxTitle(boxTitle);
            return content;
        } else if (listingData.getItems() != null && listingData.getItems().size() > 0) {
            HomeListingContent content = (HomeListingContent) listingData.getItems().get(position);
            content.setParentTitle(listingData.getTitle());
            content.setItems(listingData.getItems());

            if (content.getType() != null && content.getType().equals("1") && listingData.isRecommended()) {
                sourceSection = ScreenSource.recommended_album.toString();
                boxTitle = "recommended_albums";
            } else if (content.getType() != null && content.getType().equals("playlist") && listingData.isRecommended()) {
                sourceSection = ScreenSource.recommended_playlist.toString();
                boxTitle = "recommended_playlists";
            } else if (content.getType() != null && content.getType().equals("artist_detail") && listingData.isRecommended()) {
                sourceSection = ScreenSource.recommended_artist_radio.toString();
                boxTitle = "recommended_artists";
            } else if (content.getType() != null && content.getType().equals("21") && listingData.isRecommended()) {
                sourceSection = ScreenSource.recommended_song.toString();
                boxTitle = "recommended_songs";
            } else {
                boxTitle = "music_home";
                sourceSection = ScreenSource.music.toString();
            }
            content.setSourceSection(sourceSection);
            content.setBoxTitle(boxTitle);
            return content;
        }


        // Reached when both lists are null or empty. Every bind method returns early on null,
        // which leaves a recycled holder showing whatever it displayed before.
        return null;
    }

    /**
     * Fills an album-style tile: title, poster, tap handling, the optional favourite control and
     * the optional offline-download control.
     */
    private void bindAlbumViewHolder(AlbumViewHolder holder, int position) {
        final HomeListingContent content = getContent(position);
        if (content == null) {
            return;
        }
        holder.titleView.setText(content.getTitle());
        try {
            String url = content.getImageUrl();
            // Holders are recycled, so the previous row's bitmap is cleared before the new image
            // is requested.
            holder.posterImage.setImageBitmap(null);

            // Both callbacks are empty, so this load does nothing extra whether it succeeds or
            // fails.
            if (activity != null && !TextUtils.isEmpty(url)) {
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                                  @Override
                                  public void onSuccess() {
                                  }

                                  @Override
                                  public void onError() {

                                  }
                              },
                        url, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            } else {
                // With no activity or no URL, the loader gets a null callback, a null URL and the
                // default album drawable.
                imageLoader.loadImage(null,
                        null, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            }
        } catch (Error e) {
            AppLogger.logDebug(HomeListingAdapter3.class + ":701", e.toString());
        }

        // The handler captures content and position as they were at bind time, and reports
        // position + 1 to analytics, so the first tile is reported as 1.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The analytics label comes from the item's type, compared without regard to
                    // case: "110" gives "Episode", "109" gives "Podcast", and anything else,
                    // including null, gives "Album".
                    String contentType = "Album";
                    if (content.getType() != null && content.getType().equalsIgnoreCase("110")) {
                        contentType = "Episode";
                    }else if (content.getType() != null && content.getType().equalsIgnoreCase("109")) {
                        contentType = "Podcast";
                    }
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getLabel(), contentType, position + 1);
                    if (HomeActivity.instance != null) {
                        // Opens the item through the activity, passing the listing's contents list
                        // together with this index.
                        HomeActivity.instance.openContentWithList(content, listingData.getContents(), position);
                    }
                }
            }
        });

        // A tap on the title goes through the card's click, so both areas run the same analytics
        // and navigation.
        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.cardView.performClick();
                AppLogger.logWarning("alex dl", "44");
            }
        });

        // favoriteView can exist in a layout that is not being shown. This fills it only when
        // favourites are enabled.
        if (showFavorite && holder.favoriteView != null) {
            MediaType type = MediaType.ALBUM;
            // The media type comes from the listing's type, not the item's: a "playlist" listing
            // binds PLAYLIST, and every other listing binds ALBUM.
            if (listingData.getType().equals("playlist")) {
                type = MediaType.PLAYLIST;
            }
            holder.favoriteView.setData(content, null, type, position);
        }

        if (showDownload) {
            try {

                if (activity != null) {
                    CacheState cacheState = null;
                    // The lookup depends on the listing type: "1" and "109" query album state,
                    // "playlist" queries playlist state, and anything else queries track state.
                    // All three take the item id turned into a string.
                    if (listingData.getType().equals("1") || listingData.getType().equals("109")) {
                        cacheState = AudioCacheManager.getAlbumCacheState(activity, "" + content.getId());
                    } else if (listingData.getType().equals("playlist")) {
                        cacheState = AudioCacheManager.getPlaylistCacheState(activity, "" + content.getId());
                    } else {
                        cacheState = AudioCacheManager2.getTrackCacheState("" + content.getId());
                    }
                    // A NOT_CACHED tile gets the download-circle drawable id through
                    // setDefaultWhiteColor. Every other state gets Color.WHITE through the same
                    // int parameter.
                    if (cacheState == CacheState.NOT_CACHED) {
                        holder.cacheProgress.setDefaultWhiteColor(R.drawable.background_download_circle, true);
                    } else {
                        holder.cacheProgress.setDefaultWhiteColor(Color.WHITE, true);
                    }

                    holder.cacheProgress.setNotCachedStateVisibility(true);
                    holder.cacheProgress.setisDefualtImageGray(false);

                    // The control is always set up with MediaType.TRACK and zero counts, whatever
                    // the listing type.
                    holder.cacheProgress.setData(content.getId(), 0, 0, false, MediaType.TRACK);
                    holder.cacheProgress.showProgressOnly(true);

                    try {
                        // Failures while setting the state or registering the click are caught
                        // here and printed, so the control is still made visible below.
                        holder.cacheProgress.setCacheState(cacheState);
                        holder.cacheProgress.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppLogger.logWarning("alex dl", "1");
                                // The state is read again on click because the value captured at
                                // bind time may be out of date once a download has progressed.
                                CacheState clickCacheState = null;
                                if (listingData.getType().equals("1")) {
                                    clickCacheState = AudioCacheManager.getAlbumCacheState(activity, "" + content.getId());
                                } else if (listingData.getType().equals("playlist")) {
                                    clickCacheState = AudioCacheManager.getPlaylistCacheState(activity, "" + content.getId());
                                } else {
                                    clickCacheState = AudioCacheManager2.getTrackCacheState("" + content.getId());
                                }
                                // Without a live HomeActivity instance that has a player service,
                                // a tap does nothing.
                                if (HomeActivity.instance != null && HomeActivity.instance.getPlayerService() != null) {
                                    // When everything is already cached, only playlists act, and
                                    // only if the playlist has grown. For example, trackCount 12
                                    // with 9 tracks cached starts onSaveOffline for the rest; 12
                                    // with 12 cached does nothing.
                                    if (clickCacheState == CacheState.CACHED) {
                                        if (listingData.getType().equals("playlist")) {
                                            if (content.getTrackCount() > AudioCacheManager.getPlaylistCachedCount(activity, "" + content.getId())) {
                                                MediaItem tempItem = AppUtils2.toMediaItem(content);
                                                if (tempItem != null) {
                                                    if (showDownload) {
                                                        // The offline source is re-labelled from the current
                                                        // analytics screen: "download_albums" gives
                                                        // "download_recommended_album", "download_playlists"
                                                        // gives "download_recommended_playlist", and any
                                                        // other screen leaves the source that toMediaItem
                                                        // produced.
                                                        String screen = AnalyticsTracker2.getCurrentScreen();
                                                        if (!TextUtils.isEmpty(screen) && screen.equals("download_albums")) {
                                                            tempItem.setSource("download_recommended_album");
                                                        } else if (!TextUtils.isEmpty(screen) && screen.equals("download_playlists")) {
                                                            tempItem.setSource("download_recommended_playlist");
                                                        }
                                                    }
                                                    HomeActivity.instance.onSaveOffline(tempItem);
                                                }
                                            }
                                        }
                                    } else if (clickCacheState == CacheState.NOT_CACHED) {
                                        holder.cacheProgress.setDefaultWhiteColor(Color.WHITE, false);
                                        MediaItem tempItem = AppUtils2.toMediaItem(content);
                                        if (tempItem != null) {
                                            if (showDownload) {
                                                String screen = AnalyticsTracker2.getCurrentScreen();
                                                if (!TextUtils.isEmpty(screen) && screen.equals("download_albums")) {
                                                    tempItem.setSource("download_recommended_album");
                                                } else if (!TextUtils.isEmpty(screen) && screen.equals("download_playlists")) {
                                                    tempItem.setSource("download_recommended_playlist");
                                                }
                                            }
                                            HomeActivity.instance.onSaveOffline(tempItem);
                                        }
                                    }
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Shown only when an activity is present.
                    holder.cacheProgress.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {
            // With downloads off, the control is hidden, which also resets a recycled holder that
            // had shown it.
            holder.cacheProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Fills an artist tile: title, poster, the follow button and tap handling. Taps go only
     * through the listener.
     */
    private void bindArtistViewHolder(ArtistViewHolder holder, int position) {
        final HomeListingContent content = getContent(position);
        if (content == null) {
            return;
        }
        holder.titleView.setText(content.getTitle());
        // The poster is requested here with the album placeholder. The block further down requests
        // it again, choosing the placeholder by listing type.
        try {
            String url = content.getImageUrl();
            holder.posterImage.setImageBitmap(null);

            if (activity != null && !TextUtils.isEmpty(url)) {
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                                  @Override
                                  public void onSuccess() {
                                  }

                                  @Override
                                  public void onError() {

                                  }
                              },
                        url, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            } else {
                imageLoader.loadImage(null,
                        null, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            }
        } catch (Error e) {
            AppLogger.logDebug(HomeListingAdapter3.class + ":701", e.toString());
        }
        // Binds the follow control to the artist id with MediaType.ARTIST_OLD.
        holder.followView.setData(content.getId(),
                MediaType.ARTIST_OLD);
        holder.followView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The follow state is refreshed from FavoriteArtistService at the moment of the
                // tap. If the artist is already followed, the handler returns at once, so this
                // button can follow an artist but never unfollow one.
                int followState = FavoriteArtistService.isFollowed(content.getId() + "") ? 1 : 0;
                content.setFollowState(followState);
                int c = content.getFollowState();
                if (c == 1) {
                    return;
                }

                // Past the early return, the state is 0, so it flips to 1 and the followed icon is
                // set before HomeActivity is told about the change.
                c = content.getFollowState() == 0 ? 1 : 0;
                content.setFollowState(c);
                if (content.getFollowState() == 1) {
                    holder.followView.setImageResource(R.drawable.ic_artist_followed);
                } else {
                    holder.followView.setImageResource(R.drawable.ic_artist_add_follow);
                }

                MediaItem tempItem = AppUtils2.toMediaItem(content);
                if (HomeActivity.instance != null) {
                    // The activity receives the MediaItem form of the artist and this tile's
                    // bind-time position.
                    HomeActivity.instance.toggleArtistFollow(tempItem, position);
                }
            }
        });

        // For an "artist" listing, this uses the loader overload that takes the activity and the
        // artist placeholder. Other listings keep the album placeholder.
        try {
            String url = content.getImageUrl();
            holder.posterImage.setImageBitmap(null);

            if (activity != null && !TextUtils.isEmpty(url)) {
                if (listingData.getType().equals("artist")) {
                    imageLoader.loadImage(activity, new ImageLoader.ImageLoadCallback() {
                                      @Override
                                      public void onSuccess() {
                                      }

                                      @Override
                                      public void onError() {

                                      }
                                  },
                            url, holder.posterImage, R.drawable.ic_artist_default, imageCacheKey);
                } else {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                                      @Override
                                      public void onSuccess() {
                                      }

                                      @Override
                                      public void onError() {

                                      }
                                  },
                            url, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
                }

            } else {
                // Without a URL, the placeholder is set directly on the ImageView instead of going
                // through the loader.
                if (listingData.getType().equals("artist")) {
                    holder.posterImage.setImageResource(R.drawable.ic_artist_default);
                } else {
                    holder.posterImage.setImageResource(R.drawable.background_home_tile_album_default);
                }
            }
        } catch (Error e) {
            AppLogger.logDebug(HomeListingAdapter3.class + ":701", e.toString());
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Analytics records "Artist" with the 1-based position; the listener then
                    // handles navigation.
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getLabel(), "Artist", position + 1);
                    listener.onContentClick(content);
                }
            }
        });

        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.cardView.performClick();
                AppLogger.logWarning("alex dl", "55");
            }
        });

    }

    /**
     * Mood tiles have no title. The tap target is the selector overlay image, not a card.
     */
    private void bindMoodViewHolder(MoodViewHolder holder, int position) {
        final HomeListingContent content = getContent(position);
        if (content == null) {
            return;
        }
        try {
            String url = content.getImageUrl();
            holder.posterImage.setImageBitmap(null);

            if (activity != null && !TextUtils.isEmpty(url)) {
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                                  @Override
                                  public void onSuccess() {
                                  }

                                  @Override
                                  public void onError() {

                                  }
                              },
                        url, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            } else {
                imageLoader.loadImage(null,
                        null, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            }

            // Registering the click sits inside the same try block, so it happens only if the
            // image request did not throw an Error.
            holder.selectorImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Mood taps are reported to analytics as "Radio".
                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getLabel(), "Radio", position + 1);
                        listener.onContentClick(content);
                    }
                }
            });
        } catch (Error e) {
            AppLogger.logDebug(HomeListingAdapter3.class + ":701", e.toString());
        }
    }

    /**
     * Fills a radio-category tile. Placeholder choice follows the listing type, as in the artist
     * binder, and taps are reported as "Radio" through the listener.
     */
    private void bindRadioCategoryViewHolder(RadioCategoryViewHolder holder, int position) {
        final HomeListingContent content = getContent(position);
        if (content == null) {
            return;
        }
        holder.titleView.setText(content.getTitle());
        try {
            String url = content.getImageUrl();
            holder.posterImage.setImageBitmap(null);

            if (activity != null && !TextUtils.isEmpty(url)) {
                if (listingData.getType().equals("artist")) {
                    imageLoader.loadImage(activity, new ImageLoader.ImageLoadCallback() {
                                      @Override
                                      public void onSuccess() {
                                      }

                                      @Override
                                      public void onError() {

                                      }
                                  },
                            url, holder.posterImage, R.drawable.ic_artist_default, imageCacheKey);
                } else {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                                      @Override
                                      public void onSuccess() {
                                      }

                                      @Override
                                      public void onError() {

                                      }
                                  },
                            url, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
                }
            } else {
                if (listingData.getType().equals("artist")) {
                    holder.posterImage.setImageResource(R.drawable.ic_artist_default);
                } else {
                    holder.posterImage.setImageResource(R.drawable.background_home_tile_album_default);
                }
            }
        } catch (Error e) {
            AppLogger.logDebug(HomeListingAdapter3.class + ":701", e.toString());
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getLabel(), "Radio", position + 1);
                    listener.onContentClick(content);
                }
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.cardView.performClick();
                AppLogger.logWarning("alex dl", "66");
            }
        });
    }

    /**
     * Fills a song tile. Besides the title, poster and tap, it switches between a plain play
     * button and a download control depending on showDownload and on whether the layout has a play
     * button.
     */
    private void bindSongViewHolder(SongViewHolder holder, int position) {
        final HomeListingContent content = getContent(position);
        if (content == null) {
            return;
        }
        holder.titleView.setText(content.getTitle());
        try {
            String url = content.getImageUrl();
            holder.posterImage.setImageBitmap(null);

            if (activity != null && !TextUtils.isEmpty(url)) {
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                                  @Override
                                  public void onSuccess() {
                                  }

                                  @Override
                                  public void onError() {

                                  }
                              },
                        url, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            } else {
                imageLoader.loadImage(null,
                        null, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            }
        } catch (Error e) {
            AppLogger.logDebug(HomeListingAdapter3.class + ":701", e.toString());
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Song taps are reported to analytics with the label "Album".
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getLabel(), "Album", position + 1);
                    listener.onContentClick(content);
                }
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.cardView.performClick();
                AppLogger.logWarning("alex dl", "11");
            }
        });

        // Songs always bind their favourite control as MediaType.TRACK.
        if (showFavorite && holder.favoriteView != null) {
            holder.favoriteView.setData(content, null, MediaType.TRACK, position);
        }

        // The download branch needs both the flag and a play button in the inflated layout.
        if (showDownload && holder.playButton != null) {
            try {

                if (activity != null) {
                    // Songs check only track cache state, whatever the listing type.
                    CacheState cacheState =
                            AudioCacheManager2.getTrackCacheState("" + content.getId());

                    holder.cacheProgress.setWhiteIconOnly(true);
                    if (cacheState == CacheState.NOT_CACHED) {
                        holder.cacheProgress.setDefaultWhiteColor(R.drawable.background_download_circle, true);
                    } else {
                        holder.cacheProgress.setDefaultWhiteColor(Color.WHITE, true);
                    }

                    holder.cacheProgress.setNotCachedStateVisibility(true);
                    holder.cacheProgress.setisDefualtImageGray(false);

                    holder.cacheProgress.setData(content.getId(), 0, 0, false, MediaType.TRACK);
                    holder.cacheProgress.showProgressOnly(true);

                    try {
                        holder.cacheProgress.setCacheState(cacheState);
                        holder.cacheProgress.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppLogger.logWarning("alex dl", "3");
                                CacheState clickCacheState = null;
                                clickCacheState = AudioCacheManager2.getTrackCacheState("" + content.getId());

                                if (HomeActivity.instance != null && HomeActivity.instance.getPlayerService() != null) {
                                    // Only an uncached track reacts: the icon turns white and
                                    // playContent runs, which, for a non-local track, passes it to
                                    // AudioCacheUtils.saveOffline rather than starting playback.
                                    if (clickCacheState == CacheState.NOT_CACHED) {
                                        holder.cacheProgress.setDefaultWhiteColor(Color.WHITE, false);
                                        playContent(content, position);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The download control takes the play button's place while downloads are
                    // enabled.
                    holder.playButton.setVisibility(View.GONE);
                    holder.cacheProgress.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                AppLogger.logException(e);
            }

            // On a play-button tap, a cached track plays from the cache through the player
            // service, while an uncached one goes to playContent. Any other state does nothing.
            holder.playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CacheState clickCacheState =
                            AudioCacheManager2.getTrackCacheState("" + content.getId());

                    if (HomeActivity.instance != null && HomeActivity.instance.getPlayerService() != null) {
                        if (clickCacheState == CacheState.CACHED) {
                            AudioCacheUtils.playCachedTrack(activity, content.getId(), HomeActivity.instance.getPlayerService());
                        } else if (clickCacheState == CacheState.NOT_CACHED) {
                            playContent(content, position);
                        }
                    }
                }
            });
        } else {
            // The play button comes back only when favourites are off, because SongViewHolder
            // hides it whenever the favourite view is shown.
            if (!showFavorite) {
                holder.playButton.setVisibility(View.VISIBLE);
            }

            holder.cacheProgress.setVisibility(View.GONE);

        }
    }

    /**
     * Fills a podcast-category tile, which has a title and a coloured card but no poster image.
     */
    private void bindPodcastCategoryViewHolder(PodcastCategoryViewHolder holder, int position) {
        final HomeListingContent content = getContent(position);
        if (content == null) {
            return;
        }
        holder.titleView.setText(content.getTitle());
        try {
            content.getImageUrl();
            // Color.parseColor throws on a missing or badly formed colour string. The multi-catch
            // logs that, and the card keeps whatever colour the recycled holder had.
            holder.cardView.setCardBackgroundColor(Color.parseColor(content.getBackgroundColor()));
        } catch (Exception | Error error) {
            AppLogger.logDebug(HomeListingAdapter3.class + ":701", error.toString());
        }

        // Unlike the other tiles, this one opens content through HomeActivity even when no
        // listener is set.
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getLabel(), "Podcast_Category", position + 1);
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.openContentWithList(content, listingData.getContents(), position);
                }
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.cardView.performClick();
                AppLogger.logWarning("alex dl", "22");
            }
        });
    }

    /**
     * Fills a podcast tile: title, poster with a fallback when loading fails, tap handling, the
     * favourite control and the download control. Download state lookup follows podcast listing
     * types.
     */
    private void bindPodcastViewHolder(PodcastViewHolder holder, int position) {
        final HomeListingContent content = getContent(position);
        if (content == null) {
            return;
        }
        holder.titleView.setText(content.getTitle());
        try {
            String url = content.getImageUrl();
            holder.posterImage.setImageBitmap(null);

            if (activity != null && !TextUtils.isEmpty(url)) {
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                                  @Override
                                  public void onSuccess() {
                                  }

                                  @Override
                                  public void onError() {

                                      // If the request fails, the loader is called again with a
                                      // null URL so the default drawable goes back on the
                                      // ImageView.
                                      imageLoader.loadImage(null,
                                              null, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);

                                  }
                              },
                        url, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            } else {
                imageLoader.loadImage(null,
                        null, holder.posterImage, R.drawable.background_home_tile_album_default, imageCacheKey);
            }
        } catch (Error e) {
            AppLogger.logDebug(HomeListingAdapter3.class + ":701", e.toString());
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Analytics records "Podcast" with the 1-based position.
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getLabel(), "Podcast", position + 1);
                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.openContentWithList(content, listingData.getContents(), position);
                    }
                }
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.cardView.performClick();
                AppLogger.logWarning("alex dl", "33");
            }
        });

        if (showFavorite && holder.favoriteView != null) {
            // The favourite type starts as PODCAST. An item type of "109" (case-insensitive)
            // switches it to PODCAST_ALBUM, and a "playlist" listing overrides both with PLAYLIST.
            MediaType type = MediaType.PODCAST;
            if (content.getType() != null && content.getType().equalsIgnoreCase("110")) {
                type = MediaType.PODCAST;
            }else if (content.getType() != null && content.getType().equalsIgnoreCase("109")) {
                type = MediaType.PODCAST_ALBUM;
            }
            if (listingData.getType().equals("playlist")) {
                type = MediaType.PLAYLIST;
            }
            holder.favoriteView.setData(content, null, type, position);
        }

        if (showDownload) {
            try {

                if (activity != null) {
                    CacheState cacheState = null;
                    // Album cache state is used for a "podcast_album_detail" listing, playlist
                    // state for "playlist", and track state for everything else, both here and in
                    // the click handler.
                    if (listingData.getType().equals("podcast_album_detail")) {
                        cacheState = AudioCacheManager.getAlbumCacheState(activity, "" + content.getId());
                    } else if (listingData.getType().equals("playlist")) {
                        cacheState = AudioCacheManager.getPlaylistCacheState(activity, "" + content.getId());
                    } else {
                        cacheState = AudioCacheManager2.getTrackCacheState("" + content.getId());
                    }
                    if (cacheState == CacheState.NOT_CACHED) {
                        holder.cacheProgress.setDefaultWhiteColor(R.drawable.background_download_circle, true);
                    } else {
                        holder.cacheProgress.setDefaultWhiteColor(Color.WHITE, true);
                    }

                    holder.cacheProgress.setNotCachedStateVisibility(true);
                    holder.cacheProgress.setisDefualtImageGray(false);

                    holder.cacheProgress.setData(content.getId(), 0, 0, false, MediaType.TRACK);
                    holder.cacheProgress.showProgressOnly(true);

                    try {
                        holder.cacheProgress.setCacheState(cacheState);
                        holder.cacheProgress.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppLogger.logWarning("alex dl", "2");
                                CacheState clickCacheState = null;
                                if (listingData.getType().equals("podcast_album_detail")) {
                                    clickCacheState = AudioCacheManager.getAlbumCacheState(activity, "" + content.getId());
                                } else if (listingData.getType().equals("playlist")) {
                                    clickCacheState = AudioCacheManager.getPlaylistCacheState(activity, "" + content.getId());
                                } else {
                                    clickCacheState = AudioCacheManager2.getTrackCacheState("" + content.getId());
                                }
                                if (HomeActivity.instance != null && HomeActivity.instance.getPlayerService() != null) {
                                    // Same click rules as album tiles: a cached playlist that has
                                    // more tracks than are cached is saved again, and an uncached
                                    // item is saved once its source label has been set from the
                                    // current screen.
                                    if (clickCacheState == CacheState.CACHED) {
                                        if (listingData.getType().equals("playlist")) {
                                            if (content.getTrackCount() > AudioCacheManager.getPlaylistCachedCount(activity, "" + content.getId())) {
                                                MediaItem tempItem = AppUtils2.toMediaItem(content);
                                                if (tempItem != null) {
                                                    if (showDownload) {
                                                        String screen = AnalyticsTracker2.getCurrentScreen();
                                                        if (!TextUtils.isEmpty(screen) && screen.equals("download_albums")) {
                                                            tempItem.setSource("download_recommended_album");
                                                        } else if (!TextUtils.isEmpty(screen) && screen.equals("download_playlists")) {
                                                            tempItem.setSource("download_recommended_playlist");
                                                        }
                                                    }
                                                    HomeActivity.instance.onSaveOffline(tempItem);
                                                }
                                            }
                                        }
                                    } else if (clickCacheState == CacheState.NOT_CACHED) {
                                        holder.cacheProgress.setDefaultWhiteColor(Color.WHITE, false);
                                        MediaItem tempItem = AppUtils2.toMediaItem(content);
                                        if (tempItem != null) {
                                            if (showDownload) {
                                                String screen = AnalyticsTracker2.getCurrentScreen();
                                                if (!TextUtils.isEmpty(screen) && screen.equals("download_albums")) {
                                                    tempItem.setSource("download_recommended_album");
                                                } else if (!TextUtils.isEmpty(screen) && screen.equals("download_playlists")) {
                                                    tempItem.setSource("download_recommended_playlist");
                                                }
                                            }
                                            HomeActivity.instance.onSaveOffline(tempItem);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // As with album tiles, the control becomes visible only when an activity is
                    // present.
                    holder.cacheProgress.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {
            holder.cacheProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is refreshed here. The new value reaches rows on their next bind, and reaches
     * favourite visibility only in holders created afterwards.
     */
    public void setShowFavorite(boolean showFavorite) {
        this.showFavorite = showFavorite;
    }

    /**
     * As with setShowFavorite, no refresh is triggered. Holders already inflated keep the control
     * size chosen when they were built.
     */
    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    @Override
    public int getItemCount() {

        // The contents list, when it is non-null, decides the count even if it is empty, which
        // matches the list getContent reads first.
        if (listingData.getContents() != null) {
            return listingData.getContents().size();
        } else if (listingData.getItems() != null) {
            return listingData.getItems().size();
        }
        return 0;
    }

    // View type is chosen by the listing's type, not by the single item
    @Override
    public int getItemViewType(int position) {
        // Every position returns the same code because the code depends only on the listing. For
        // example, "userMydownload" gives 6 (song tile), "podcast_track_detail" gives 7 (podcast
        // tile), and any unrecognised type gives 1 (album tile). Code 2 is never produced.
        if (listingData.getType().equals("live_radio")) {
            return 3;
        } else if (listingData.getType().equals("artist")) {
            return 4;
        } else if (listingData.getType().equals("moodsBucketList")) {
            return 5;
        } else if (listingData.getType().equals("21") ||
                listingData.getType().equals("userMydownload")) {
            return 6;
        } else if (listingData.getType().equals("110") ||
                listingData.getType().equals("109") ||
                listingData.getType().equals("podcast_detail") ||
                listingData.getType().equals("podcast_album_detail") ||
                listingData.getType().equals("podcast_track_detail")) {
            return 7;
        } else if (listingData.getType().equals("podcastCategoriesBucket")) {
            return 8;
        } else {
            return 1;
        }
    }

    /**
     * A local track cannot be cached from here. The user gets a message instead, and all other
     * tracks go to AudioCacheUtils.saveOffline.
     */
    public void playContent(HomeListingContent content, int position) {

        // The Track is built from the MediaItem form of the content, so the item and the track
        // share id, titles, images and album id.
        MediaItem _item = AppUtils2.toMediaItem(content);

        Track mediaTrack;

        mediaTrack = new Track(_item.getId(), _item.getTitle(), _item.getAlbumName(), _item.getArtistName(),
                _item.getImageUrl(), _item.getBigImageUrl(), _item.getImages(), _item.getAlbumId(), (String) _item.getTag());
        // Track.isLocal decides the path: local tracks only get an informational dialog, and
        // nothing is saved.
        if (mediaTrack.isLocal()) {
            try {
                // The dialog is skipped when the activity is finishing, because it cannot be shown
                // on a window that is going away. Failures while building it are logged instead of
                // thrown.
                if (!activity.isFinishing()) {
                    CustomAlertDialog alert = new CustomAlertDialog(activity);
                    String strMessageInfo = activity.getResources().getString(R.string.local_song_message);
                    AppUtils2.translateText(activity, strMessageInfo);
                    alert.setMessage(strMessageInfo);
                    String strOk = activity.getResources().getString(R.string.ok);
                    AppUtils2.translateText(activity, strOk);
                    alert.setNegativeButton(strOk, null);
                    alert.show();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {

            Track mediaTrackPlay = mediaTrack.copy();
            // The source label is set only when downloads are enabled. The "download_songs" screen
            // gives "download_recommended_song", and every other screen gives
            // "recommendation_my_music". Both the track copy and the item get the same value.
            if (showDownload) {
                String screen = AnalyticsTracker2.getCurrentScreen();
                if (!TextUtils.isEmpty(screen) && screen.equals("download_songs")) {
                    mediaTrackPlay.setSource("download_recommended_song");
                    _item.setSource("download_recommended_song");
                } else {
                    mediaTrackPlay.setSource("recommendation_my_music");
                    _item.setSource("recommendation_my_music");
                }
            }
            // The saved track is always tagged with the queue source section, whatever section the
            // tile came from.
            mediaTrackPlay.sourcesection = ScreenSource.queue.toString();
            AudioCacheUtils.saveOffline(activity, _item, mediaTrackPlay);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the same list-wide code as onCreateViewHolder, so each cast matches the
        // holder type that was inflated for it. A code with no case here is left unbound.
        switch (getItemViewType(position)) {
            case 1:
                bindAlbumViewHolder(((AlbumViewHolder) holder), position);
                break;
            case 3:
                bindRadioCategoryViewHolder(((RadioCategoryViewHolder) holder), position);
                break;
            case 4:
                bindArtistViewHolder(((ArtistViewHolder) holder), position);
                break;
            case 5:
                bindMoodViewHolder(((MoodViewHolder) holder), position);
                break;
            case 6:
                bindSongViewHolder(((SongViewHolder) holder), position);
                break;
            case 7:
                bindPodcastViewHolder(((PodcastViewHolder) holder), position);
                break;
            case 8:
                bindPodcastCategoryViewHolder(((PodcastCategoryViewHolder) holder), position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each code maps to its own layout and holder class. The default case inflates the album
        // layout, so an unrecognised code still produces a usable holder.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new AlbumViewHolder(LayoutInflater.from(activity).inflate(
                        R.layout.item_home_listing_album, parent, false));
                break;
            case 3:
                viewHolder = new RadioCategoryViewHolder(LayoutInflater.from(activity).inflate(
                        R.layout.item_home_listing_category_radio, parent, false));
                break;
            case 4:
                viewHolder = new ArtistViewHolder(LayoutInflater.from(activity).inflate(
                        R.layout.item_home_listing_category_artist_radio, parent, false));
                break;
            case 5:
                viewHolder = new MoodViewHolder(LayoutInflater.from(activity).inflate(
                        R.layout.item_home_listing_mood, parent, false));
                break;
            case 6:
                viewHolder = new SongViewHolder(LayoutInflater.from(activity).inflate(
                        R.layout.item_home_listing_song, parent, false));
                break;
            case 7:
                viewHolder = new PodcastViewHolder(LayoutInflater.from(activity).inflate(
                        R.layout.item_home_listing_podcast, parent, false));
                break;
            case 8:
                viewHolder = new PodcastCategoryViewHolder(LayoutInflater.from(activity).inflate(
                        R.layout.item_home_listing_podcast_category, parent, false));
                break;
            default:
                viewHolder = new AlbumViewHolder(LayoutInflater.from(activity).inflate(
                        R.layout.item_home_listing_album, parent, false));
                break;
        }
        return viewHolder;
    }

    public void setListingData(HomeListingData listingData) {
        // The full refresh is needed because a new listing can change the list-wide view type, and
        // with it every row's layout.
        this.listingData = listingData;
        notifyDataSetChanged();
    }

    public void setListener(HomeListingListener listener) {
        this.listener = listener;
    }

    /**
     * Holds an album tile's views. At construction it reads the adapter's textColor, showDownload
     * and showFavorite, so those settings are fixed for the life of the holder.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView titleView;
        ImageView posterImage;
        CustomCacheStateProgressBar cacheProgress;
        View cardView;
        CustomAllFavoriteView favoriteView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            ImageView selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            cardView = itemView.findViewById(R.id.card_view);
            cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);
            if (textColor != 0) {
                titleView.setTextColor(textColor);
            }


            if (showDownload) {
                // The download control is resized only when downloads are on at inflation time.
                cacheProgress.setSize((int) activity.getResources().getDimension(R.dimen.my_play_offline_button_size));
            }

            favoriteView = (CustomAllFavoriteView) itemView.findViewById(R.id.customFavoriteView);
            favoriteView.setMediaFavouriteIcons();
            if (favoriteView != null) {
                // The favourite view's visibility is decided here once. Binding only fills it with
                // data.
                if (showFavorite) {
                    favoriteView.setVisibility(View.VISIBLE);
                } else {
                    favoriteView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Holds a podcast tile's views. It shows the podcast badge and sets a black title in light
     * mode instead of applying textColor, and otherwise follows the album holder's rules.
     */
    private class PodcastViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView titleView;
        ImageView posterImage;
        CustomCacheStateProgressBar cacheProgress;
        View cardView;
        CustomAllFavoriteView favoriteView;
        ImageView podcastIcon;

        public PodcastViewHolder(View itemView) {
            super(itemView);
            titleView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            ImageView selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            cardView = itemView.findViewById(R.id.card_view);
            podcastIcon = (ImageView) itemView.findViewById(R.id.iv_podcast);
            // The badge is forced visible on every podcast tile, whatever its visibility in the
            // layout.
            podcastIcon.setVisibility(View.VISIBLE);
            cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);

            if (!appSettings.isDarkMode()) {
                // In dark mode the title keeps the layout's own colour.
                titleView.setTextColor(itemView.getResources().getColor(com.ixtania.myplay.activimd.R.color.colorBlack));
            }

            if (showDownload) {
                cacheProgress.setSize((int) activity.getResources().getDimension(R.dimen.my_play_offline_button_size));
            }

            favoriteView = (CustomAllFavoriteView) itemView.findViewById(R.id.customFavoriteView);
            favoriteView.setMediaFavouriteIcons();
            if (favoriteView != null) {
                if (showFavorite) {
                    favoriteView.setVisibility(View.VISIBLE);
                } else {
                    favoriteView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Holds only a title and the CardView whose background colour is set during binding.
     */
    private class PodcastCategoryViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView titleView;
        CardView cardView;

        public PodcastCategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            if (textColor != 0) {
                titleView.setTextColor(textColor);
            }
        }
    }

    /**
     * Holds a song tile's views, including the play button that alternates with the download
     * control.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView titleView;
        ImageView posterImage;
        CustomCacheStateProgressBar cacheProgress;
        View playButton;
        View cardView;
        CustomAllFavoriteView favoriteView;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            ImageView selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            playButton = (View) itemView.findViewById(R.id.iv_play);
            cardView = itemView.findViewById(R.id.card_view);
            cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);


            if (showDownload) {
                cacheProgress.setSize((int) activity.getResources().getDimension(R.dimen.my_play_offline_button_size));
            }

            if (textColor != 0) {
                titleView.setTextColor(textColor);
            }

            favoriteView = (CustomAllFavoriteView) itemView.findViewById(R.id.customFavoriteView);
            favoriteView.setMediaFavouriteIcons();
            if (favoriteView != null) {
                // With favourites on, the favourite view replaces both the play button and the
                // download control from the moment the holder is created.
                if (showFavorite) {
                    favoriteView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    cacheProgress.setVisibility(View.GONE);
                } else {
                    favoriteView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Holds only the poster and the selector overlay, which receives mood taps.
     */
    private class MoodViewHolder extends RecyclerView.ViewHolder {
        ImageView posterImage;
        ImageView selectorImage;

        public MoodViewHolder(View itemView) {
            super(itemView);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
        }
    }

    /**
     * Holds a radio-category tile's title, poster and card, and applies textColor when it is set.
     */
    private class RadioCategoryViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView titleView;
        ImageView posterImage;
        View cardView;

        public RadioCategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            cardView = itemView.findViewById(R.id.card_view);

            if (textColor != 0) {
                titleView.setTextColor(textColor);
            }
        }
    }

    /**
     * Holds an artist tile, whose square poster area is sized from the screen width when the
     * holder is created.
     */
    private class ArtistViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView titleView;
        ImageView posterImage;
        View cardView;
        CustomFavoriteView followView;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            titleView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            followView = (CustomFavoriteView) itemView.findViewById(R.id.iv_follow_state);
            cardView = itemView.findViewById(R.id.card_view);
            // Square tile sized so that about 3.5 tiles fit across the screen
            int size = (int) ((AppUtils2.getScreenWidth(activity) -
                    (int) activity.getResources().getDimension(R.dimen.content_padding)) / 3.5) - ((int) activity.getResources().getDimension(R.dimen.margin_4dp) * 2);
            RelativeLayout rlParent = (RelativeLayout) (itemView.findViewById(R.id.rlParent));
            rlParent.getLayoutParams().height = size;
            rlParent.getLayoutParams().width = size;
            // The title gets the same width as the tile so that long names wrap or clip within it.
            titleView.getLayoutParams().width = size;
            if (textColor != 0) {
                titleView.setTextColor(textColor);
            }
            // The follow control is forced visible on every artist tile.
            followView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only holders constructed after this call pick up the colour. Zero leaves the layout's colour
     * unchanged.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
