package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteActionProvider;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.ContainerFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionKey;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDetailsFragment extends BaseMediaFragment implements ResponseListener, PlayerService.PlayerCallbacks {
    private LinearLayout contentLayout;
    private LinearLayout bottomLayout;
    private GlymphTextView favIcon;
    private GlymphTextView favIconTop;
    private Context context;
    private CastStateReceiver castStateReceiver;
    private String screenName;
    private String sourceTitle;
    private View headerView2;
    private View footerView;
    public MediaItem mediaItem;
    public MediaSetDetails mediaSetDetails;
    public int screenOrientation;
    public ContainerFragment playerController;
    private ImageLoader imageLoader;
    private FragmentManager fragmentManager;
    long mediaId;
    int pageIndex;
    private PlayerStateReceiver playerReceiver;
    private DataManager dataManager;
    public MediaTrackDetails trackDetails;
    public int alpha = 255;
    private List<MediaItemDetail> mediaItemDetails = new ArrayList<>();
    private boolean isLoaded = false;
    String sourceSection;
    private boolean isPlaylist;
    private Handler handler;
    private int cachedParentValue;
    private ResponseListener listener;
    private boolean isDarkIcon;
    private boolean isFavoriteChecked;
    private Runnable loadingTimeoutRunnable;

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
                final ImageView imageView = (ImageView) this.headerView2.findViewById(com.facebook.R.id.image);
                // 0 is View.VISIBLE.
                imageView.setVisibility(0);
                this.imageLoader.load(this.mediaSetDetails.getArtworkUrl(), new ImageLoader.ImageLoadCallback2() {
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
                            AppUtils.logException(e2);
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
            if (this.mediaSetDetails.getTrackCount() == 1) {
                final ImageView imageView = (ImageView) this.headerView2.findViewById(com.facebook.R.id.image);
                imageView.setVisibility(0);
                if (imageUrls != null && imageUrls.length > 0 && !TextUtils.isEmpty(imageUrls[0])) {
                    this.imageLoader.load(imageUrls[0], new ImageLoader.ImageLoadCallback2() {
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
                                AppUtils.logException(e2);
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
                int rowWidth = displayMetrics.widthPixels - (AppUtils2.getSideMargin(getActivity()) * 2);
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
                    this.imageLoader.load(imageUrls[0], new ImageLoader.ImageLoadCallback2() {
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
                                AppUtils.logException(e3);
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
                final ImageView imageView = (ImageView) this.headerView2.findViewById(com.facebook.R.id.image);
                imageView.setVisibility(0);
                if (imageUrls != null && imageUrls.length > 0 && !TextUtils.isEmpty(imageUrls[0])) {
                    this.imageLoader.load(imageUrls[0], new ImageLoader.ImageLoadCallback2() {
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
                                AppUtils.logException(e3);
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
                int rowWidth = displayMetrics.widthPixels - (AppUtils2.getSideMargin(getActivity()) * 2);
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
                        this.imageLoader.load(imageUrls[0], new ImageLoader.ImageLoadCallback2() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                try {
                                    topLeft.setImageBitmap(bitmap);
                                    topLeft.setScaleType(ImageView.ScaleType.FIT_XY);
                                    MediaDetailsFragment.this.isLoaded = true;
                                    MediaDetailsFragment.this.applyPaletteColor(bitmap);
                                } catch (Exception e4) {
                                    AppUtils.logException(e4);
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
                            map.put(AnalyticsKey2.SourceSection.toString(), MediaDetailsFragment.this.sourceSection);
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
        final ImageView imageView = (ImageView) this.headerView2.findViewById(com.facebook.R.id.image);
        // Playlists hide the single image (8 is View.GONE) and use the grid layout instead.
        if (this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
            imageView.setVisibility(8);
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
            if (this.mediaItem.getTypeCode() != null && this.mediaItem.getTypeCode().equalsIgnoreCase("110")) {
                imageUrl = this.mediaItem.getImageUrl();
            }
        } else {
            String[] imageUrls = ImageUrlBuilder.getImageUrls(this.mediaItem.getImages(), 0, this.dataManager.getDensityBucket());
            if (imageUrls != null && imageUrls.length > 0) {
                imageUrl = imageUrls[0];
            }
            if (this.mediaItem.getTypeCode() != null && this.mediaItem.getTypeCode().equalsIgnoreCase("110")) {
                imageUrl = this.mediaItem.getImageUrl();
            }
        }
        this.imageLoader = ImageLoader.getInstance(getActivity());
        // Any request already tied to this view is cancelled before the new load starts.
        ImageLoader.getInstance(this.context).cancel(imageView);
        // No request is made for an empty URL, so the image view keeps whatever it showed before.
        if (this.context != null && this.mediaItem != null && imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance(this.context).load(imageUrl, new ImageLoader.ImageLoadCallback2() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    try {
                        imageView.setImageBitmap(bitmap);
                        MediaDetailsFragment.this.applyPaletteColor(bitmap);
                        MediaDetailsFragment.this.isLoaded = true;
                    } catch (Exception e2) {
                        AppUtils.logException(e2);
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
        if (mediaSetDetails.getReleaseYear() != null) {
            subtitle = mediaSetDetails.getReleaseYear() + " | ";
        }
        if (this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
            subtitle = "";
        }
        if (mediaSetDetails.getLanguage() != null) {
            subtitle = subtitle + mediaSetDetails.getLanguage() + " | ";
        }
        return subtitle + mediaSetDetails.getTrackCount() + " songs";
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
            this.headerView2.findViewById(com.ixtania.myplay.activimd.R.id.search_results_loading_bar_progress).setVisibility(0);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * When hosted inside a ContainerFragment, that container's arguments are used. Otherwise the
     * hosting activity's intent extras are used, which may be null.
     */
    private Bundle getFragmentArguments() {
        ContainerFragment container = this.playerController;
        if (container != null) {
            return container.getArguments();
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
            AppUtils.logException(e2);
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
     * call. Returns 0 when the parent is not a ContainerFragment.
     */
    private int getCachedParentValue() {
        int value = this.cachedParentValue;
        if (value > 0) {
            return value;
        }
        if (getParentFragment() != null && (getParentFragment() instanceof ContainerFragment)) {
            int parentValue = ((ContainerFragment) getParentFragment()).getParentValue();
            this.cachedParentValue = parentValue;
            return parentValue;
        }
        return 0;
    }
}
