/*
 * Shows one artist's page: a collapsing app bar with the artist image over a blurred,
 * gradient-tinted copy of it, the name, follower count and Follow and Radio buttons, above a
 * RecyclerView of songs, playlists, albums, podcasts, similar artists and banner ads. onCreate
 * reads the artist item and analytics sources from the arguments, onCreateView builds the views
 * and starts requests, and every response comes back through onSuccess or onFailure, chosen by
 * transaction id. The branch that receives an ArtistDetail fills the header and starts another
 * fetch, and the ArtistBucket branch flattens its sections through buildBucketItems into the list
 * that ArtistResultsAdapter renders. Row taps return to the fragment's MediaActionListener
 * methods, which open child fragments, start playback through the activity's player bar, or fetch
 * whole albums and playlists whose tracks are handled later in onSuccess. Follow state is kept in
 * step by a local broadcast that this fragment both sends and receives.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.communication.ApiRequest.ErrorCode;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistBucket;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Singer;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.ui.ArtistDetailActivity;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.SimilarArtistAdapter;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.MediaOptionsDialog;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.moengage.widgets.NudgeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistDetailFragment extends BaseFragment implements ResponseListener,
        View.OnClickListener, AppBarLayout.OnOffsetChangedListener, MediaActionsFragment.MediaActionListener {

    /**
     * Analytics source attached to tracks and child screens. onCreate replaces it with the
     * flurry_source_section argument when one is present, and playArtistRadio turns ad_deeplink
     * back into artist_detail after the first radio start.
     */
    String sourceSection = ScreenSource.artist_detail.toString();
    /**
     * Sub-source copied into tracks and child bundles. onShowDetails and onShowAlbum pass
     * sourceSection instead when this is empty.
     */
    String subSourceSection = "";
    /**
     * Registered with localBroadcastManager in onStart and unregistered in onStop, so follow-state
     * broadcasts reach this screen only while it is started.
     */
    private FavoriteStateReceiver favoriteReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private ViewGroup mainContainer;
    private AppBarLayout appBar;
    private DataManager dataManager;
    private ImageLoader imageLoader;
    private MediaItem artistItem = null;
    /**
     * Track the user tapped. It is held until the artist search response arrives, so onSuccess can
     * start the queue at that track's index, and it is cleared once the queue is built.
     */
    private MediaItem pendingTrack = null;
    /**
     * Header image URL chosen in initViews: the first URL from the item's image map for the device
     * density bucket, or else the item's plain image URL.
     */
    String artistImageUrl;
    private ArtistBucket artistBucket;
    private ArtistDetail artistDetail;
    private Button followButton;
    private Button radioButton;
    private ImageView artistImage;
    private RecyclerView resultsList;
    private ProgressBar progressBar;
    private LanguageTextView artistNameText;
    private LanguageTextView followersText;
    private ArtistResultsAdapter resultsAdapter;
    private String defaultImageKey;
    /**
     * URL last given to loadArtistImage. It travels with the blur task to applyBlurBackground and
     * is also passed on the fallback path in bindArtistDetail.
     */
    String blurImageUrl;
    LanguageTextView headerText;
    private AdManager bannerManager;
    /**
     * Label and icon handed to MediaOptionsDialog. The adapter's more-button handler rewrites both
     * for each opened row, and the icon becomes a check when the row's item is already cached.
     */
    private String saveOfflineLabel = "";
    private int saveOfflineIcon = R.string.ic_download;

    /**
     * Follow state reported by the user_fav response: 0 means not following and 1 means following.
     * updateFollowersCount uses it to decide whether a follow or unfollow broadcast changes the
     * displayed count.
     */
    private int followStatus = 0;
    /**
     * headerVisible and mainVisible record the last fade applied, so the offset listener starts an
     * animation only when a threshold is crossed and not on every scroll pixel.
     */
    private boolean headerVisible = false;
    private boolean mainVisible = true;
    /**
     * Notification launch flags and the content type read from the arguments. initViews uses them
     * to open a "more" screen or to start the artist radio automatically.
     */
    private boolean fromNotification = false;
    private boolean autoPlayRadio = false;
    private String contentType = "";
    public Toolbar toolbar;
    private NudgeView nudgeView;
    private CacheStateReceiver cacheReceiver;
    private View rootView;

    /**
     * Receives the bitmap that loadArtistImage requested at app bar size and runs a
     * BlurBackgroundTask for it on BackgroundExecutor, keeping the task in blurTask. A failed load
     * leaves the current app bar background as it is.
     */
    ImageLoader.ImageLoadCallback2 bitmapCallback = new ImageLoader.ImageLoadCallback2() {

        @Override
        public void onLoaded(Bitmap bitmap) {
            BackgroundExecutor.execute(blurTask = new BlurBackgroundTask(bitmap, blurImageUrl));
        }

        @Override
        public void onFailed(Drawable errorDrawable) {
        }
    };

    /**
     * Returns a copy of the bitmap with a vertical gradient painted over it, running from the
     * theme's artist mix colour at the top to the theme background colour at the bottom.
     * applyBlurBackground uses the result as the app bar background.
     */
    private Bitmap addGradientOverlay(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Drawing goes into a new ARGB_8888 bitmap of the same size, so the bitmap that was passed
        // in is not painted on.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        AppLogger.logMessage("BITmap:::::1");
        // The gradient spans the full bitmap height from y = 0 to y = height. CLAMP only matters
        // outside that range, which the drawn rectangle never reaches. AppUtils2.getThemeColor
        // falls back to the given colour resources when the attribute is not resolved.
        LinearGradient shader = new LinearGradient(0, 0, 0, height,
                AppUtils2.getThemeColor(getActivity(), R.attr.artist_detail_mix_color, R.color.artist_detail_blur_mix_color), AppUtils2.getThemeColor(getActivity(), R.attr.bgColor, R.color.white), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // SRC_OVER composites the gradient on top of the image. How much of the picture shows
        // through at each height therefore depends on the alpha of the two theme colours.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(0, 0, width, height, paint);

        AppLogger.logMessage("BITmap:::::2");

        return result;
    }

    /**
     * Most recent blur job started by bitmapCallback.
     */
    BlurBackgroundTask blurTask;

    /**
     * Constructor
     */
    public ArtistDetailFragment() {
        super();
        new Handler();
    }

    /**
     * Animates alpha from 0 to 1 for VISIBLE and from 1 to 0 for anything else. The view's
     * visibility property is not changed: fill-after keeps the final alpha, and that alone hides
     * or shows the view. A null view is ignored.
     */
    public static void fadeView(View view, long duration, int visibility) {
        if (view != null) {
            AlphaAnimation fade = visibility == View.VISIBLE ?
                    new AlphaAnimation(0.0f, 1.0f) :
                    new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(duration);
            fade.setFillAfter(true);
            view.startAnimation(fade);
        }
    }

    /**
     * Hides the bar only when it is VISIBLE, and showProgress below shows it only when it is GONE.
     * A bar in the INVISIBLE state is left alone by both.
     */
    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true applies the background used while the label reads Follow, and false applies the one
     * used while it reads Unfollow. Every caller sets the label and style together.
     */
    private void setFollowButtonStyle(boolean follow) {

        if (follow) {
            followButton.setBackgroundResource(R.drawable.background_artist_detail_btn);
        } else {
            followButton.setBackgroundResource(R.drawable.background_artist_detail_btn_unfollow);
        }
    }

    /**
     * Builds a placeholder row that has only an id, a title and a type. getItemViewType reads
     * these: id -1 with title "ad" becomes an ad row, id -1 with any other title becomes a section
     * title, and any other id becomes a content row.
     */
    private MediaItem createHeaderItem(String name, int id, MediaType type) {
        MediaItem item = new MediaItem(id, name, null,
                null, null, null, null, -1, -1, null);
        item.setMediaType(type);
        return item;
    }

    /**
     * Rows are appended here by buildBucketItems. onContentRefresh clears the list before
     * rebuilding, and onDestroy sets it to null, which the bucket branch of onSuccess checks
     * before building.
     */
    List<MediaItem> bucketItems = new ArrayList<>();
    /**
     * Cap on rows per section, shared by all sections. addSectionItems lowers it to the size of a
     * short section, so buildBucketItems sets it back to 4 after each section.
     */
    int maxItemsPerSection = 4;

    /**
     * Appends at most maxItemsPerSection items, tagged with the section type and the analytics
     * sources. For example, with 2 songs the cap drops to 2 and both are added; with 7 songs only
     * the first 4 are added.
     */
    private void addSectionItems(List<MediaItem> items, MediaType type) {
        if (items.size() < maxItemsPerSection)
            maxItemsPerSection = items.size();


        for (int i = 0; i < maxItemsPerSection; i++) {
            MediaItem item = items.get(i);
            item.setMediaType(type);
            item.screensource = sourceSection;
            item.subscreensource = subSourceSection;
            bucketItems.add(item);
        }
    }

    /**
     * Joins singer names with commas and no spaces, so A, B and C become "A,B,C". The list must
     * hold at least one singer; the only caller checks size > 0 first.
     */
    private String joinSingerNames(List<Singer> singers) {
        String names = singers.get(0).getName();
        for (int i = 1; i < singers.size(); i++) {
            Singer singer = singers.get(i);
            names = names + "," + singer.getName();
        }
        return names;
    }

    /**
     * Flattens the bucket into rows in a fixed order: songs, playlists, albums and podcasts, each
     * as a title row plus up to 4 items, then similar artists, then an optional bottom ad. "See
     * more" is shown when a section holds 4 or more items, so a section of exactly 4 shows it even
     * though every item fits.
     */
    private List<MediaItem> buildBucketItems(ArtistBucket bucket) {
        // Limits the "top" ad to one. It goes after the first non-empty section whose ad checks
        // pass, and later sections skip theirs.
        boolean oneAdShown = false;
        if (bucket.getSongs() != null && bucket.getSongs().size() > 0) {

            MediaType type = MediaType.TRACK;
            MediaItem header = createHeaderItem("Top Songs", -1, type);
            header.setShowMoreButton(bucket.getSongs().size() >= maxItemsPerSection);
            bucketItems.add(header);

            addSectionItems(bucket.getSongs(), type);

            if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
                MediaItem ad = createHeaderItem("ad", -1, type);
                ad.setAlbumName("top");
                bucketItems.add(ad);
                oneAdShown = true;
            }
        }

        // Reset because addSectionItems may have lowered the cap to the size of the songs list.
        maxItemsPerSection = 4;

        if (bucket.getPlaylists() != null && bucket.getPlaylists().size() > 0) {
            MediaType type = MediaType.PLAYLIST;
            MediaItem header = createHeaderItem("Top Playlists", -1, type);
            header.setShowMoreButton(bucket.getPlaylists().size() >= maxItemsPerSection);
            bucketItems.add(header);

            addSectionItems(bucket.getPlaylists(), type);

            if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity()) && !oneAdShown) {
                MediaItem ad = createHeaderItem("ad", -1, MediaType.TRACK);
                ad.setAlbumName("top");
                bucketItems.add(ad);
                oneAdShown = true;
            }
        }

        maxItemsPerSection = 4;

        if (bucket.getAlbums() != null && bucket.getAlbums().size() > 0) {
            MediaType type = MediaType.ALBUM;
            MediaItem header = createHeaderItem("Top Albums", -1, type);
            header.setShowMoreButton(bucket.getAlbums().size() >= maxItemsPerSection);
            bucketItems.add(header);

            addSectionItems(bucket.getAlbums(), type);

            if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity()) && !oneAdShown) {
                MediaItem ad = createHeaderItem("ad", -1, MediaType.TRACK);
                ad.setAlbumName("top");
                bucketItems.add(ad);
                oneAdShown = true;
            }
        }

        maxItemsPerSection = 4;

        if (bucket.getPodcasts() != null && bucket.getPodcasts().size() > 0) {
            MediaType type = MediaType.PODCAST;
            MediaItem header = createHeaderItem("Top Podcasts", -1, type);
            header.setShowMoreButton(bucket.getPodcasts().size() >= maxItemsPerSection);
            bucketItems.add(header);

            addSectionItems(bucket.getPodcasts(), type);

            // The podcast ad checks only canShowAds, not shouldShowAdsForNewUsers. It is the last
            // top-ad slot, so it does not update oneAdShown.
            if (AppLogger.canShowAds(getActivity()) && !oneAdShown) {
                MediaItem ad = createHeaderItem("ad", -1, type);
                ad.setAlbumName("top");
                bucketItems.add(ad);
            }
        }

        // Similar artists take two rows: a title row with id -1 and no See more link, then an item
        // with id 0. getItemViewType treats id 0 as a content row, and bindMediaItem, seeing
        // ARTIST_OLD, renders the horizontal similar-artist list there.
        if (bucket.getSimilarArtists() != null && bucket.getSimilarArtists().size() > 0) {
            MediaType listType = MediaType.ARTIST_OLD;
            MediaItem head = createHeaderItem("Similar Artist", -1, listType);
            head.setShowMoreButton(false);
            bucketItems.add(head);

            MediaItem header = createHeaderItem("Similar Artist", 0, listType);
            bucketItems.add(header);
        }

        // The bottom ad does not depend on oneAdShown. Its album name "bottom" makes the adapter
        // load the second banner unit instead of the first.
        if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity())) {
            MediaType type = MediaType.TRACK;
            MediaItem ad = createHeaderItem("ad", -1, type);
            ad.setAlbumName("bottom");
            bucketItems.add(ad);
        }
        maxItemsPerSection = 4;

        return bucketItems;
    }

    /**
     * Fades the main container out once the app bar is at least 40% collapsed and back in below
     * that. For example, with a scroll range of 300, an offset of -120 gives 0.4 and fades it out,
     * and returning to -90 gives 0.3 and fades it in.
     */
    private void updateMainAlpha(float alphaOffset) {
        if (alphaOffset >= 0.4f) {
            if (mainVisible) {
                fadeView(mainContainer, 200, View.INVISIBLE);
                mainVisible = false;
            }
        } else if (!mainVisible) {
            fadeView(mainContainer, 200, View.VISIBLE);
            mainVisible = true;
        }
    }

    /**
     * The toolbar title fades in only when the bar is at least 90% collapsed. With a 300 px range
     * that happens at an offset of -270 or beyond.
     */
    private void updateHeaderAlpha(float alphaOffset) {
        if (alphaOffset >= 0.9f) {
            if (!headerVisible) {
                fadeView(headerText, 200, View.VISIBLE);
                headerVisible = true;
            }
        } else if (headerVisible) {
            fadeView(headerText, 200, View.INVISIBLE);
            headerVisible = false;
        }
    }

    /**
     * Turns off the home toolbar divider and shadow, but only when the host is HomeActivity.
     * Exceptions are printed and otherwise ignored.
     */
    private void hideHomeBar() {
        try {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from the detail response: the name, the follower count, the round artist
     * image and the blurred app bar background. A null detail changes nothing. An Error during
     * image work, such as running out of memory, triggers garbage collection and leaves the header
     * partly bound.
     */
    private void bindArtistDetail(ArtistDetail artistDetailData) {

        if (artistDetailData != null) {
            try {
                // The name from the response is used only when the launching item had no title. It
                // is also written back into artistItem, so later toasts, bundles and analytics
                // carry it.
                if (TextUtils.isEmpty(artistItem.getTitle()) && !TextUtils.isEmpty(artistDetailData.getName())) {
                    artistNameText.setText(artistDetailData.getName().toUpperCase());
                    artistItem.setTitle(artistDetailData.getName());
                }

                // The count is shown only above 100. For example, 101 followers is formatted and
                // shown, while 100 hides the line.
                if (artistDetailData.getFollowersCount() > 100) {
                    followersText.setVisibility(View.VISIBLE);
                    followersText.setText(AppUtils2.formatCount(String.valueOf(artistDetailData.getFollowersCount()), 0) + " Followers");
                } else {
                    followersText.setVisibility(View.GONE);
                }

                String[] urls = ImageUrlBuilder.getImageUrls(artistDetailData.getImageUrlMap(), 4, dataManager.getDensityBucket());
                String imageUrl = "";
                if (urls != null && urls.length > 0) {
                    imageUrl = urls[0];
                }

                // The same URL is loaded twice: once into the small artist image, and once through
                // loadImage as the blurred app bar background.
                if (getActivity() != null && !TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(getActivity(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess() {
                        }
                    }, imageUrl, artistImage, R.drawable.ic_artist_default, defaultImageKey);

                    loadArtistImage(imageUrl);
                } else {
                    // With no usable URL, the default icon is shown and the bundled default blur
                    // drawable goes straight to applyBlurBackground, skipping the download and the
                    // blur task.
                    artistImage.setImageResource(R.drawable.ic_artist_default);
                    applyBlurBackground(null, getResources().getDrawable(R.drawable.ic_default_artist_square_blur), blurImageUrl);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            } catch (Error e) {
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }
    }

    /**
     * Looks up and sizes the header views, then starts the per-user follow request and the header
     * image loads. For notification launches it also schedules the delayed follow-up actions. It
     * needs dataManager and a non-null artistItem, both set in onCreate.
     */
    private void initViews(View view) {

        mainContainer = (ViewGroup) view.findViewById(com.ixtania.myplay.activimd.R.id.ll_main);

        appBar = (AppBarLayout) view.findViewById(R.id.main_appbar);
        appBar.addOnOffsetChangedListener(this);

        imageLoader = ImageLoader.getInstance(getActivity());

        // Sizes the square artist image. For example, with a 1080 px screen, 32 px content padding
        // and an 8 px margin: 1080 - 32 = 1048, 1048 / 3.5 gives 299, and 299 - 2 × 8 leaves 283
        // px per side.
        int horizontalMarginSize = AppUtils2.getScreenWidth(getActivity()) - (int) getActivity().getResources().getDimension(R.dimen.content_padding);

        int imageLength = ((int) (horizontalMarginSize / 3.5)) - ((int) getActivity().getResources().getDimension(R.dimen.margin_4dp)) * 2;

        artistNameText = (LanguageTextView) view.findViewById(R.id.txt_artist_name);
        followersText = (LanguageTextView) view.findViewById(R.id.txt_artist_followers);
        if (artistItem != null && !TextUtils.isEmpty(artistItem.getTitle())) {
            artistNameText.setText(artistItem.getTitle().toUpperCase());
        }

        radioButton = (Button) view.findViewById(R.id.btn_playradio);
        radioButton.setOnClickListener(this);

        Drawable radioIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_radio));
        DrawableCompat.setTint(radioIcon, getResources().getColor(R.color.white));
        radioButton.setCompoundDrawablesWithIntrinsicBounds(radioIcon, null, null, null);

        followButton = (Button) view.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_artist);

        artistImage = (ImageView) view.findViewById(R.id.iv_artist_image);
        artistImage.getLayoutParams().height = imageLength;
        artistImage.getLayoutParams().width = imageLength;

        // Requests this user's state for the artist. The response branch that reads user_fav shows
        // the Follow button with the matching label, so the button stays hidden until that answer
        // arrives.
        dataManager.fetchUserPlaylistBy(this, artistItem.getId() + "", MediaType.ARTIST.toString().toLowerCase());

        // Prefers the first density-matched URL from the item's image map and falls back to
        // getImageUrl when there is none.
        String[] urls = ImageUrlBuilder.getImageUrls(artistItem.getImages(), 0, dataManager.getDensityBucket());
        if (urls != null && urls.length > 0) {
            artistImageUrl = urls[0];
        }
        if (TextUtils.isEmpty(artistImageUrl)) {
            artistImageUrl = artistItem.getImageUrl();
        }
        // The same URL feeds both the blurred app bar background through loadArtistImage and the
        // small round image through loadImage.
        if (getActivity() != null && !TextUtils.isEmpty(artistImageUrl)) {
            loadArtistImage(artistImageUrl);
            imageLoader.loadImage(getActivity(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                }
            }, artistImageUrl, artistImage, R.drawable.ic_artist_default, defaultImageKey);

        } else {
            artistImage.setImageResource(R.drawable.ic_artist_default);
        }
        // For notification launches with a content type, the matching "more" screen opens after
        // 800 ms: song maps to Top Songs, album to Top Albums and playlist to Top Playlists. Any
        // other value opens nothing. The synthetic item carries the artist id, the title and the
        // type.
        if (fromNotification) {
            if (!TextUtils.isEmpty(contentType)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MediaType type = null;
                        String title = "Top Songs";
                        if (contentType.equals("song")) {
                            type = MediaType.TRACK;
                        } else if (contentType.equals("album")) {
                            type = MediaType.ALBUM;
                            title = "Top Albums";
                        } else if (contentType.equals("playlist")) {
                            type = MediaType.PLAYLIST;
                            title = "Top Playlists";
                        }
                        if (type != null) {
                            MediaItem item = new MediaItem(artistItem.getId(), title, "", "", "", "", type.toString(), 0, 0, sourceSection);
                            openArtistMore(item);
                        }
                    }
                }, 800);
            }
        }
        // For notification launches where isneedtoplay was false or missing, the artist radio
        // starts after a 200 ms delay.
        if (fromNotification) {
            if (!autoPlayRadio) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playArtistRadio();
                    }
                }, 200);
            }

        }
    }

    /**
     * Sets up only the list's layout manager. The adapter is attached later, when the bucket
     * response is turned into rows.
     */
    private void initResultsList(View view) {
        resultsList = (RecyclerView) view.findViewById(R.id.artist_results_list);
        LinearLayoutManager iManager = new LinearLayoutManager(getActivity());
        resultsList.setLayoutManager(iManager);
        resultsList.setClipToPadding(false);
    }

    /**
     * Opens ArtistMoreFragment for one section. The section type becomes a display name and a
     * type-id string; unlisted types keep their enum name with "0", and both artist types map to
     * "Artist" with "0". The fragment is added over this one with a back-stack entry, so Back
     * returns here, and this fragment receives its item clicks.
     */
    private void openArtistMore(MediaItem item) {
        String type = item.getMediaType().name();
        String typeId = "0";

        if (item.getMediaType() == MediaType.ALBUM) {
            typeId = "1";
            type = "Album";
        } else if (item.getMediaType() == MediaType.TRACK) {
            typeId = "21";
            type = "Song";
        } else if (item.getMediaType() == MediaType.PODCAST) {
            typeId = "110";
            type = "Podcast";
        } else if (item.getMediaType() == MediaType.VIDEO) {
            typeId = "22";
            type = "Videos";
        } else if (item.getMediaType() == MediaType.PLAYLIST) {
            typeId = "55555";
            type = "Playlist";
        } else if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
            type = "Artist";
        }

        String itemName = item.getTitle();
        if (TextUtils.isEmpty(itemName))
            itemName = "";

        Bundle blundle = new Bundle();
        blundle.putString("fragment_argument_type", type);
        blundle.putString("fragment_argument_name", itemName);
        blundle.putString("fragment_argument_type_id", typeId);
        blundle.putString("fragment_argument_artist_name", artistItem.getTitle());
        blundle.putString("fragment_argument_artist_id", String.valueOf(artistItem.getId()));
        blundle.putString("flurry_source_section", sourceSection);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        ArtistMoreFragment baseFragment = new ArtistMoreFragment();
        baseFragment.setArguments(blundle);
        baseFragment.setMediaClickListener(this);

        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, baseFragment,
                "ArtistMoreFragment");
        fragmentTransaction.addToBackStack("ArtistMoreFragment");
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state; in that case it can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Opens ContentFragment for an item. For anything other than video, the sibling list holds
     * only rows with a positive id and the same type as the tapped item, and pos is the tapped
     * item's index in it. For example, rows [title -1, song 5, song 9, ad -1] with song 9 tapped
     * give [5, 9] and pos 1.
     */
    @Override
    public void onShowDetails(MediaItem mediaItem, boolean isClickFromPlayDirect, ArrayList<MediaItem> mediaItems) {

        if (getActivity() == null) return;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment baseFragment = new ContentFragment();
        ArrayList<MediaItem> tabSongs = new ArrayList<>();
        int pos = 0;

        if (mediaItem.getMediaType() != MediaType.VIDEO) {
            for (int j = 0; j < mediaItems.size(); j++) {
                MediaItem mediaItem1 = mediaItems.get(j);
                if (mediaItem1.getId() > 0 && mediaItem1.getMediaType() == mediaItem.getMediaType()) {
                    tabSongs.add(mediaItem1);
                    if (mediaItem1.getId() == mediaItem.getId()) {
                        pos = tabSongs.size() - 1;
                    }
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        // The reported source depends on the item type: playlist, album, or song for everything
        // else.
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            bundle.putString("flurry_source_section", ScreenSource.artist_playlist.toString());
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            bundle.putString("flurry_source_section", ScreenSource.artist_album.toString());
        } else {
            bundle.putString("flurry_source_section", ScreenSource.artist_song.toString());
        }

        // Position and siblings are sent only when at least one row matched. Videos never build
        // the list, so the child screen gets only the single item.
        if (tabSongs.size() > 0) {
            bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", pos);
            bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", tabSongs);
        }
        bundle.putString("flurry_sub_source_section", !TextUtils.isEmpty(subSourceSection) ? subSourceSection : sourceSection);
        baseFragment.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, baseFragment,
                "MediaDetailsActivityArtist" + 111);
        fragmentTransaction.addToBackStack("MediaDetailsActivityArtist" + 111);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Routes a row tap by media type. It does nothing while HomeActivity.instance is null. Albums,
     * playlists and videos open detail screens with the full row list as siblings, LIVE goes to
     * the home radio handler, and ARTIST_OLD opens another artist page.
     */
    @Override
    public void onMediaItemClick(MediaItem item) {
        if (HomeActivity.instance == null) return;
        if (item.getMediaType() == MediaType.TRACK) {
            startTracking("artist_songs");
            CacheState state = getItemCacheState(item);
            item.setTrackingSection("artist_songs");
            // Track taps: when online, play; when offline with the track cached, play; when
            // offline and not cached, show the offline dialog instead.
            if (AppUtils2.isOnline() || state != CacheState.CACHED) {
                if (AppUtils2.isOnline()) {
                    onPlayNow(item);
                } else {
                    AppUtils2.showOfflineDialog(getActivity(), false);
                }
            } else {
                onPlayNow(item);
            }
        } else if (item.getMediaType() == MediaType.ALBUM) {
            startTracking("artist_albums");
            item.setArtistName(artistItem.getTitle());
            onShowDetails(item, false, (ArrayList<MediaItem>) mediaItems);
            item.setTrackingSection("artist_albums");
        } else if (item.getMediaType() == MediaType.LIVE) {
            HomeActivity.instance.onRadioItemClick(item, MediaCategoryType.LIVE_STATIONS);
        } else if (item.getMediaType() == MediaType.ARTIST_OLD) {
            onShowArtist(item);
        } else if (item.getMediaType() == MediaType.PLAYLIST) {
            startTracking("artist_playlists");
            item.setArtistName(artistItem.getTitle());
            item.setTrackingSection("artist_playlists");
            onShowDetails(item, false, (ArrayList<MediaItem>) mediaItems);
        } else if (item.getMediaType() == MediaType.VIDEO) {
            onShowDetails(item, false, (ArrayList<MediaItem>) mediaItems);
        }
    }

    /**
     * Ends the trace named by trackingTag, if any. startTracking calls it first, so at most one
     * trace started through these two methods runs at a time.
     */
    private void stopTracking() {
        if (!TextUtils.isEmpty(trackingTag)) {
            AnalyticsTracker2.stopTrace(trackingTag);
        }
    }


    private void startTracking(String tag) {
        stopTracking();
        trackingTag = tag;
        if (!TextUtils.isEmpty(trackingTag)) {
            AnalyticsTracker2.startTrace(trackingTag);
        }
    }// end method startTracking

    /**
     * Saves one track offline when its cache-state control is tapped. Unlike onSaveOffline, it
     * keeps the item's own screen source, clears the sub-source, and tags both the item and the
     * track with artistItem.
     */
    public void cacheTrack(MediaItem item) {
        Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
        track.setSubSourceSection("");
        track.setTag(item.tag = artistItem);
        AudioCacheUtils.saveOffline(getActivity(), item, track);
    }

    /**
     * Name of the trace currently started through startTracking.
     */
    private String trackingTag;

    /**
     * Looks up the cache state for tracks, albums, playlists and videos. Every other type returns
     * null, which callers treat as not cached.
     */
    CacheState getItemCacheState(MediaItem mediaItem) {
        CacheState state = null;
        if (mediaItem.getMediaType() == MediaType.TRACK) {
            state = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), "" + mediaItem.getId());
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            state = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(), "" + mediaItem.getId());
        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            state = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(), mediaItem.getId() + "");
        } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
            state = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(), mediaItem.getId() + "");
        }
        return state;
    }

    /**
     * For a track, opens ContentFragment for its album, built from the album id and the track's
     * images. Any other item opens VideoAlbumFragment with a video item carrying the album id and
     * the album name as the title; failures there are only logged.
     */
    @Override
    public void onShowAlbum(MediaItem item, boolean isClickFromPlayDirect) {
        if (item.getMediaType() == MediaType.TRACK) {
            MediaItem mediaItem = new MediaItem(item.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0, sourceSection);
            mediaItem.setMediaContentType(MediaContentType.MUSIC);
            mediaItem.setImages(item.getImages());
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Fragment baseFragment = new ContentFragment();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            mBundle.putString("flurry_source_section", sourceSection);
            mBundle.putString("flurry_sub_source_section", !TextUtils.isEmpty(subSourceSection) ? subSourceSection : sourceSection);
            baseFragment.setArguments(mBundle);
            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, baseFragment,
                    "MediaDetailsActivitySearch" + 111);
            fragmentTransaction.addToBackStack("MediaDetailsActivitySearch" + 111);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Fragment baseFragment = new VideoAlbumFragment();
            MediaItem item1 = new MediaItem(0, "", "",
                    "", "", "", MediaType.TRACK.toString(), 0, item.getAlbumId(), ScreenSource.artist_detail.toString());
            item1.setAlbumId(item.getAlbumId());
            item1.setMediaContentType(MediaContentType.VIDEO);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("EXTRA_MEDIA_ITEM", item1);
            mBundle.putString("title", item.getAlbumName());
            mBundle.putString("flurry_source_section", "");

            try {
                baseFragment.setArguments(mBundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                fragmentTransaction.add(R.id.home_browse_by_fragmant_container, baseFragment,
                        "VideoAlbumFragment");
                fragmentTransaction.addToBackStack("VideoAlbumFragment");
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Starts playing the artist's songs from the tapped track. Only music tracks are handled;
     * other items do nothing. The item is kept in pendingTrack and the first page of 40 artist
     * results is requested. Inside this branch the type is always TRACK, so the request goes out
     * as Song with the id string 21.
     */
    @Override
    public void onPlayNow(MediaItem item) {

        try {
            if (item.getMediaContentType() == MediaContentType.MUSIC && item.getMediaType() == MediaType.TRACK) {
                pendingTrack = item;

                String type = item.getMediaType().name();
                String typeId = "0";

                if (item.getMediaType() == MediaType.ALBUM) {
                    typeId = "1";
                    type = "Album";
                } else if (item.getMediaType() == MediaType.TRACK) {
                    typeId = "21";
                    type = "Song";
                } else if (item.getMediaType() == MediaType.VIDEO) {
                    typeId = "22";
                    type = "Videos";
                } else if (item.getMediaType() == MediaType.PLAYLIST) {
                    typeId = "55555";
                    type = "Playlist";
                } else if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
                    type = "Artist";
                }

                // The reply lands in the onSuccess branch that builds the queue from the search
                // response and starts it at pendingTrack's index.
                dataManager.requestArtistSearch(type, String.valueOf(1), String.valueOf(40), this, typeId, String.valueOf(artistItem.getId()));
            }
        } catch (Exception e) {
            AppLogger.logDebug(ArtistDetailFragment.class.getName() + ":1076", e.toString());
        }
    }

    /**
     * Saves an item offline. A music track is saved only when its state is null or NOT_CACHED;
     * otherwise a toast says it is already offline. Albums and playlists are fetched with
     * OPTION_SAVE_OFFLINE, and onSuccess saves their tracks. Non-music items are treated as video
     * and follow the same state check.
     */
    @Override
    public void onSaveOffline(MediaItem item) {
        if (item.getMediaContentType() == MediaContentType.MUSIC) {
            if (item.getMediaType() == MediaType.TRACK) {
                CacheState state = AudioCacheManager.getTrackCacheState(getActivity(), "" + item.getId());
                if (state == null || state == CacheState.NOT_CACHED) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), sourceSection);
                    track.setSubSourceSection(subSourceSection);
                    AudioCacheUtils.saveOffline(getActivity(), item, track);
                    AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuSong.toString(), item);
                } else {
                    AppUtils2.makeToast(getActivity(), getString(R.string.already_offline_message_song), Toast.LENGTH_SHORT).show();
                }

            } else if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
                dataManager.fetchMediaItem(item, PlayerOption.OPTION_SAVE_OFFLINE, this);
                if (item.getMediaType() == MediaType.ALBUM) {
                    AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuAlbum.toString(), item);
                } else {
                    AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuPlaylist.toString(), item);
                }
            }
        } else {
            CacheState state = AudioCacheManager.getVideoCacheState(getActivity(), "" + item.getId());
            if (state == null || state == CacheState.NOT_CACHED) {
                item.screensource = ScreenSource.artist_detail.toString();
                AudioCacheUtils.saveOffline(getActivity(), item, null);
                AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuVideo.toString(), item);
            } else {
                AppUtils2.makeToast(getActivity(), getString(R.string.already_offline_message_video), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens another artist's page from the similar-artist row. Inside ArtistDetailActivity it
     * starts a new activity, but only while HomeActivity.instance is set. Elsewhere it adds a new
     * ArtistDetailFragment on top. Either way the new page's source is similar_artist_detail and
     * this page's source becomes its sub-source.
     */
    @Override
    public void onShowArtist(MediaItem item) {
        startTracking("similar_artist");
        item.setTrackingSection("similar_artist");

        if (getActivity() instanceof ArtistDetailActivity) {
            if (HomeActivity.instance == null) return;

            Intent artistDetailIntent = new Intent(getActivity(), ArtistDetailActivity.class);
            artistDetailIntent.putExtra("EXTRA_MEDIAITEM_DATA", item);
            artistDetailIntent.putExtra("flurry_source_section", ScreenSource.similar_artist_detail.toString());
            artistDetailIntent.putExtra("flurry_sub_source_section", sourceSection);
            getActivity().startActivity(artistDetailIntent);
        } else {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            BaseFragment baseFragment = new ArtistDetailFragment();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("EXTRA_MEDIAITEM_DATA", item);
            mBundle.putString("flurry_source_section", ScreenSource.similar_artist_detail.toString());
            mBundle.putString("flurry_sub_source_section", sourceSection);
            baseFragment.setArguments(mBundle);
            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, baseFragment,
                    "ArtistDetailFragment");
            fragmentTransaction.addToBackStack("ArtistDetailFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * A music track is queued at once as a single Track. Other music items are fetched with
     * OPTION_ADD_TO_QUEUE and queued later in onSuccess. Non-music items are ignored, and any
     * exception, such as a host that is not a MainActivity, is silently dropped.
     */
    @Override
    public void onAddToQueue(MediaItem item) {

        try {
            if (item.getMediaContentType() == MediaContentType.MUSIC) {
                if (item.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), sourceSection);
                    track.setSubSourceSection(subSourceSection);
                    List<Track> tracks = new ArrayList<Track>();
                    tracks.add(track);
                    startTracking("artist_songs");
                    track.setTrackingSection("artist_songs");

                    ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);

                } else {
                    dataManager.fetchMediaItem(item, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the gradient-overlaid image as the app bar background on the UI thread, because the
     * blur task calls this from a background thread. The drawable must be a BitmapDrawable. The
     * new background fades in from 30% to full alpha over 500 ms.
     */
    void applyBlurBackground(Bitmap bitmap, final Drawable drawable, String imageUrl) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap background = addGradientOverlay(((BitmapDrawable) drawable).getBitmap());
                try {
                    // Newer SDK levels use setBackground; older ones use setBackgroundDrawable.
                    // Each clears the old background before setting the new one.
                    if (Build.VERSION.SDK_INT > 15) {
                        appBar.setBackground(null);
                        appBar.setBackground(new BitmapDrawable(background));
                    } else {
                        appBar.setBackgroundDrawable(null);
                        appBar.setBackgroundDrawable(new BitmapDrawable(background));
                    }
                    AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
                    animation.setDuration(500);
                    appBar.startAnimation(animation);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * Records the URL for the blur path and, 100 ms later, asks ImageLoader for a bitmap at the
     * app bar's current size; bitmapCallback then starts the blur. The delay gives the app bar
     * time to be laid out, since an unmeasured bar reports 0 × 0. An empty URL does nothing.
     */
    public void loadArtistImage(final String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            blurImageUrl = imageUrl;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int width = appBar.getWidth();
                        int height = appBar.getHeight();
                        if (width > height) {
                            ImageLoader.getInstance(getActivity()).loadBitmap(imageUrl, width, height, bitmapCallback);
                        } else {
                            ImageLoader.getInstance(getActivity()).loadBitmap(imageUrl, width, height, bitmapCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    /**
     * The offset runs from 0 when fully expanded to minus the total scroll range when collapsed,
     * so alphaOffset goes from 0 to 1 and drives both fades.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxOffset = appBarLayout.getTotalScrollRange();
        float alphaOffset = (float) Math.abs(offset) / (float) maxOffset;
        updateMainAlpha(alphaOffset);
        updateHeaderAlpha(alphaOffset);
    }

    /**
     * Radio starts the artist radio. Follow flips the label and style at once and disables the
     * button until a response re-enables it. The choice is made by comparing the current label
     * with the localized Follow string.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_playradio) {
            AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), AnalyticsAction.StartRadio.toString(), null, 0);
            playArtistRadio();
        } else if (id == R.id.btn_follow) {
            if (artistItem != null) {
                if (followButton.getText().equals(getActivity().getString(R.string.str_follow))) {
                    followButton.setEnabled(false);
                    followButton.setText(getActivity().getString(R.string.str_unfollow));
                    setFollowButtonStyle(false);
                    // Follow goes through fetchPlaybackUrl with the "set" operation, and unfollow
                    // below through fetchRecommendedItems with "del". onSuccess and onFailure undo
                    // the label change when the call fails.
                    dataManager.fetchPlaybackUrl(String.valueOf(artistItem.getId()), "set", this);
                    AppsFlyerHelper.trackFollow(getActivity().getApplicationContext(), "Artist", String.valueOf(artistItem.getId()));

                    AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), AnalyticsAction.FollowArtist.toString(), null, 0);
                } else {
                    setFollowButtonStyle(true);
                    followButton.setText(getActivity().getString(R.string.str_follow));
                    followButton.setEnabled(false);
                    dataManager.fetchRecommendedItems(artistItem, -1, "del", this);
                }
            }
        }
    }

    /**
     * Builds this screen's toolbar inside rootView, so it needs onCreateView to have run. The
     * title is the translated artist name, the background is the primary colour at zero alpha so
     * the app bar image shows through, and the back arrow calls onBackPressed. The toolbar is then
     * handed to the activity.
     */
    private void setupActionBar() {

        ((MainActivity) getActivity()).prepareToolbar();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment);

        toolbar.setTitle("");

        headerText = (LanguageTextView) toolbar.findViewById(R.id.header);
        final LanguageTextView headerTextSub = (LanguageTextView) toolbar.findViewById(R.id.header_sub);

        headerText.setVisibility(View.VISIBLE);
        headerTextSub.setVisibility(View.GONE);

        String title = "";
        if (artistItem != null && !TextUtils.isEmpty(artistItem.getTitle()))
            title = artistItem.getTitle();
        AppUtils2.translateText(getActivity(), title);
        headerText.setText(AppUtils2.translateText(getActivity(), title));
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.img_app_logo).setVisibility(View.GONE);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.myPrimaryColor));
        colorDrawable.setAlpha(0);
        hideHomeBar();
        toolbar.setBackground(colorDrawable);


        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Unless the bar is already collapsed, the title is hidden instantly with a 0 ms fade, and
        // updateHeaderAlpha reveals it later.
        if (!headerVisible) {
            fadeView(headerText, 0, View.INVISIBLE);
        } else {
            fadeView(headerText, 200, View.VISIBLE);
        }

        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
    }

    /**
     * Starts the artist radio through HomeActivity as a TOP_ARTISTS_RADIO item. Nothing happens
     * while HomeActivity.instance is null or the artist id is 0. The radio trace starts only when
     * the item has no tracking section or has music_home, so other sections are kept.
     */
    private void playArtistRadio() {
        if (HomeActivity.instance == null)
            return;
        if (artistItem.getId() != 0) {
            MediaCategoryType radioType = MediaCategoryType.TOP_ARTISTS_RADIO;
            artistItem.screensource = sourceSection;
            artistItem.setSubScreenSource(subSourceSection);

            if (TextUtils.isEmpty(artistItem.getTrackingSection()) || artistItem.getTrackingSection().equals("music_home")) {
                artistItem.setTrackingSection("artist_radio");
                startTracking("artist_radio");
            }

            HomeActivity.instance.onMediaCategoryItemClick(artistItem, radioType);
            // An ad_deeplink source is reported only for the first radio start. Later actions on
            // this page report artist_detail.
            if (sourceSection != null && sourceSection.equals(ScreenSource.ad_deeplink.toString())) {
                sourceSection = ScreenSource.artist_detail.toString();
            }
        }
    }

    /**
     * Runs before onCreateView. It tells the host a fragment has opened, caches the manager
     * singletons, reads the arguments, and registers the cache receiver with the activity. The
     * arguments must carry EXTRA_MEDIAITEM_DATA, because initViews and onCreateView dereference
     * artistItem.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).onFragmentOpened();
        ((MainActivity) getActivity()).setTabsVisible(false);
        ((MainActivity) getActivity()).setTabsVisible(false);

        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearOrientationPending();
            ((HomeActivity) getActivity()).showDefaultScreen();
        }

        bannerManager = AdManager.getInstance(getActivity());

        String resultLayoutBottomText = getResources()
                .getString(R.string.search_results_layout_bottom_text_album_playlist);
        AppUtils2.translateText(getActivity(), resultLayoutBottomText);
        resultsBottomText = resultLayoutBottomText;

        dataManager = DataManager.getInstance(getActivity());

        AnalyticsTracker.trackScreen(getActivity(), ArtistDetailFragment.class.getName());

        Bundle data = getArguments();
        if (data != null && data.containsKey("EXTRA_MEDIAITEM_DATA")) {
            artistItem = (MediaItem) data.getSerializable("EXTRA_MEDIAITEM_DATA");
        }
        if (data != null && data.containsKey("flurry_sub_source_section")) {
            subSourceSection = data.getString("flurry_sub_source_section");
        }
        if (data != null && data.containsKey("flurry_source_section")) {
            // isnotification and isneedtoplay are unboxed from Boolean, and moreContnetType is
            // read as-is, spelling included.
            sourceSection = (String) data.get("flurry_source_section");
        }
        if (data != null && data.containsKey("isnotification")) {
            fromNotification = (Boolean) data.get("isnotification");
        }
        if (data != null && data.containsKey("isneedtoplay")) {
            autoPlayRadio = (Boolean) data.get("isneedtoplay");
        }
        if (data != null && data.containsKey("moreContnetType")) {
            contentType = (String) data.get("moreContnetType");
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        favoriteReceiver = new FavoriteStateReceiver(this);

        // Registered only once per instance. onDestroy unregisters it from the activity and sets
        // it to null.
        if (cacheReceiver == null) {
            cacheReceiver = new CacheStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");

            filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
            filter.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");

            getActivity().registerReceiver(cacheReceiver, filter);
        }

        defaultImageKey = ImageLoader.REQUEST_TAG;
        // Any failure while setting up the toolbar here is caught and logged inside refreshScreen.
        refreshScreen(false, false);
    }

    /**
     * Listens for three cache actions but refreshes the list only on track_cached. A full
     * notifyDataSetChanged rebinds every row, so each cache-state control reads its state again.
     */
    class CacheStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            AppLogger.logMessage("========================= cachestateupdatereceived ========" + action);
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                if (resultsAdapter != null) {
                    resultsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Inflates the layout, builds the header and the list, and requests the artist info, whose
     * ArtistDetail reply starts the chain that fills the list. A separate trace name is used when
     * the source is recently_played.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_artist_detail_coordinator, container, false);
        initViews(rootView);
        initResultsList(rootView);
        dataManager.fetchArtistInfo(artistItem.getId(), this);

        nudgeView = (NudgeView) rootView.findViewById(R.id.nudge);

        if (!TextUtils.isEmpty(sourceSection) && sourceSection.equals(ScreenSource.recently_played.toString())) {
            AnalyticsTracker2.startTrace("Recently_played_radio_artist");
        } else {
            AnalyticsTracker2.startTrace("artist_detail");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The nudge view is set up again on each resume, against the current activity.
        nudgeView.initialiseNudgeView(getActivity());

    }

    /**
     * Drops list, adapter and header references and unregisters the cache receiver. bucketItems
     * becomes null, and a bucket response arriving later is skipped by the null check in
     * onSuccess.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        bucketItems.clear();
        bucketItems = null;
        resultsAdapter = null;
        imageLoader = null;
        resultsList = null;
        if (mediaItems != null)
            mediaItems = null;
        if (artistDetail != null)
            artistDetail = null;
        if (cacheReceiver != null) {
            getActivity().unregisterReceiver(cacheReceiver);
        }
        cacheReceiver = null;
        favoriteReceiver = null;
        resultsAdapter = null;
        imageLoader = null;
        localBroadcastManager = null;
        appBar = null;
    }

    @Override
    public void onDestroyView() {
        // Stops this fragment's own trace first, then every running trace.
        stopTracking();
        AnalyticsTracker2.stopAllTraces();
        super.onDestroyView();
    }

    /**
     * Re-enables the Follow button and undoes the optimistic label change: 200414 puts back Follow
     * and 200417 puts back Unfollow. Other ids only hide the progress bar.
     */
    @Override
    public void onFailure(int transactionId, ErrorCode errorType, String message) {

        followButton.setEnabled(true);
        if (transactionId == 200414) {
            followButton.setText(getActivity().getString(R.string.str_follow));
            setFollowButtonStyle(true);
        } else if (transactionId == 200417) {
            followButton.setText(getActivity().getString(R.string.str_unfollow));
            setFollowButtonStyle(false);
        }

        hideProgress();
    }

    /**
     * Updates the Follow button and follower count when any screen reports a favourite change for
     * this artist. It holds its parent weakly but reads the outer fragment's fields directly.
     */
    private class FavoriteStateReceiver extends BroadcastReceiver {

        private final WeakReference<ArtistDetailFragment> weakParent;

        FavoriteStateReceiver(ArtistDetailFragment parent) {
            weakParent = new WeakReference<>(parent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(action)) {
                    Bundle extras = intent.getExtras();
                    MediaItem mediaItem = (MediaItem) extras
                            .getSerializable("extra_media_item_artist");
                    boolean isFavorite = extras
                            .getBoolean("extra_media_item_favorite_is_favorite");
                    int favoriteCount = extras
                            .getInt("extra_media_item_favorite_count");

                    ArtistDetailFragment parent = weakParent.get();
                    // Only broadcasts for this fragment's artist id count. This fragment sends one
                    // itself after a successful follow or unfollow, so the count update happens
                    // here as well.
                    if (mediaItem.getId() == artistItem.getId() && isFavorite) {
                        updateFollowState("set");
                    } else if (mediaItem.getId() == artistItem.getId() && !isFavorite) {
                        updateFollowState("del");
                    }

                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter favoriteIntentFilter = new IntentFilter(
                "action_media_item__favorite_state_changed");
        localBroadcastManager.registerReceiver(favoriteReceiver,
                favoriteIntentFilter);
    }

    /**
     * Shows the progress bar when any request other than 200303 starts. onSuccess and onFailure
     * hide it again.
     */
    @Override
    public void onStart(int transactionId) {
        if (transactionId != 200303) {
            showProgress();
        } else if (transactionId == 200415) {
            showProgress();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        localBroadcastManager.unregisterReceiver(favoriteReceiver);
    }

    /**
     * Handles every request result by transaction id. The branches cover: the artist detail, the
     * content bucket, fetched album and playlist sets, the two follow operations, the user's
     * follow state, and the artist search used by onPlayNow. The progress bar is hidden at the end
     * unless a branch returns early.
     */
    @Override
    public void onSuccess(int transactionId, Map<String, Object> responseObjects) {

        if (transactionId == 200412) {
            artistDetail = (ArtistDetail) responseObjects.get("result_key_object_media_items");
            bindArtistDetail(artistDetail);

            // The bucket fetch starts only after the detail arrives, so the list always fills
            // after the header.
            dataManager.fetchArtistTracks(this, (int) artistItem.getId(), 0);

        } else if (transactionId == 200413) {
            artistBucket = (ArtistBucket) responseObjects.get("result_key_object_media_items");
            if (artistBucket != null && bucketItems != null) {
                mediaItems = buildBucketItems(artistBucket);
                // The adapter is created only once here. Later bucket responses rebuild mediaItems
                // but leave the existing adapter and its copied rows as they are.
                if (mediaItems != null && mediaItems.size() > 0 && resultsAdapter == null) {
                    resultsAdapter = new ArtistResultsAdapter(mediaItems);
                    resultsAdapter.setClickListener(this);
                    resultsList.setAdapter(resultsAdapter);
                }
            }
        } else if (transactionId == 200015) {
            try {
                MediaItem item = (MediaItem) responseObjects.get("response_key_media_item");

                // Only albums and playlists are handled. Each track is tagged with the set item,
                // the artist name and the sources before the player option is applied, and the
                // fetched details are saved as JSON for play now, play next and add to queue.
                if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
                    MediaSetDetails details = (MediaSetDetails) responseObjects.get("response_key_media_details");
                    PlayerOption playerOption = (PlayerOption) responseObjects.get("response_key_player_option");
                    List<Track> tracks = details.getTracks(sourceSection);

                    if (item.getMediaType() == MediaType.PLAYLIST) {
                        item.setTrackCount(details.getNumberOfTracks());

                        for (Track track : tracks) {
                            track.setTag(item);
                            track.setArtistName(artistItem.getTitle());
                            track.sourcesection = sourceSection;
                            track.subsourcesection = subSourceSection;
                            track.setTrackingSection("artist_playlists");
                        }
                        startTracking("artist_playlists");
                    } else if (item.getMediaType() == MediaType.ALBUM) {
                        for (Track track : tracks) {
                            track.setAlbumName(details.getTitle());
                            track.setArtistName(artistItem.getTitle());
                            track.setTag(item);
                            track.sourcesection = sourceSection;
                            track.subsourcesection = subSourceSection;
                            track.setTrackingSection("artist_albums");
                        }
                        startTracking("artist_albums");
                    }

                    if (playerOption == PlayerOption.OPTION_PLAY_NOW) {
                        ((MainActivity) getActivity()).playerBar.playNow(tracks, null,
                                ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), item.getId() + "", item.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(details));
                    } else if (playerOption == PlayerOption.OPTION_PLAY_NEXT) {
                        ((MainActivity) getActivity()).playerBar.playNext(tracks,
                                ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), item.getId() + "", item.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(details));
                    } else if (playerOption == PlayerOption.OPTION_ADD_TO_QUEUE) {
                        ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null,
                                ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), item.getId() + "", item.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(details));
                    } else if (playerOption == PlayerOption.OPTION_SAVE_OFFLINE) {
                        // allTracksCached becomes true as soon as one track reports NOT_CACHED. If
                        // it stays false, every track counts as already offline and only a toast
                        // is shown; otherwise all tracks are handed to saveTracksOffline together
                        // with the set details.
                        boolean allTracksCached = false;
                        for (Track track : tracks) {
                            CacheState state = AudioCacheManager2.getTrackCacheState(track.getId() + "");
                            if (state == CacheState.NOT_CACHED) {
                                allTracksCached = true;
                                break;
                            }
                        }
                        if (allTracksCached == false) {
                            if (item.getMediaType() == MediaType.ALBUM) {
                                AppUtils2.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_album), Toast.LENGTH_SHORT).show();
                            } else if (item.getMediaType() == MediaType.PLAYLIST) {
                                AppUtils2.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_playlist), Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            if (item.getMediaType() == MediaType.ALBUM) {
                                for (Track track : tracks) {
                                    track.setTag(item);
                                }
                            }
                            details.setMediaType(item.getMediaType());
                            AudioCacheUtils.saveTracksOffline(getActivity(), tracks, details);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logDebug(ArtistDetailFragment.class.getName() + ":679", e.toString());
            }

        } else if (transactionId == 200414) {
            try {
                followButton.setEnabled(true);
                ArtistFollow follow = (ArtistFollow) responseObjects.get("key_follow");
                String operation = (String) responseObjects.get("key_operation");

                if (follow != null && follow.getCode() == 200) {

                    AppboyEvents.logMediaEvent(getActivity(), AppboyEvents.favourited, artistItem.getMediaType(), null, artistItem, null);
                    // The toast prefers the artist name field and falls back to the title when it
                    // is empty.
                    String nameToShow = artistItem.getArtistName();
                    if (TextUtils.isEmpty(nameToShow))
                        nameToShow = artistItem.getTitle();
                    AppUtils2.makeToast(getActivity(), getResources().getString(R.string.follow_artist_toast_new) + " " + nameToShow, Toast.LENGTH_LONG).show();
                    Intent favoriteIntent = new Intent("action_media_item__favorite_state_changed");
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_media_item", artistItem);
                    extras.putSerializable("extra_media_item_artist", artistItem);
                    extras.putBoolean("extra_media_item_favorite_is_favorite", true);
                    extras.putInt("extra_media_item_favorite_count", 0);
                    favoriteIntent.putExtras(extras);
                    localBroadcastManager.sendBroadcast(favoriteIntent);

                    dataManager.registerDevice(artistItem.getId() + "", "ondemandradio", "favorite", this);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("artist_name", artistItem.getTitle());
                    ContentTracker.trackEvent("follow_artist", params);
                } else {
                    followButton.setText(getActivity().getString(R.string.str_follow));
                    AppUtils2.makeToast(getActivity(), getResources().getString(R.string.follow_error_saving), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        } else if (transactionId == 200417) {
            try {
                followButton.setEnabled(true);
                ArtistFollow follow = (ArtistFollow) responseObjects.get("key_follow");
                String operation = (String) responseObjects.get("key_operation");

                if (follow != null && follow.getCode() == 200) {

                    AppboyEvents.logUnfavourite(getActivity(), AppboyEvents.favourited, artistItem.getMediaType(), null, artistItem);
                    String nameToShow = artistItem.getArtistName();
                    if (TextUtils.isEmpty(nameToShow))
                        nameToShow = artistItem.getTitle();
                    AppUtils2.makeToast(getActivity(), getResources().getString(R.string.unfollow_artist_toast_new) + " " + nameToShow, Toast.LENGTH_LONG).show();
                    Intent favoriteIntent = new Intent("action_media_item__favorite_state_changed");
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_media_item", artistItem);
                    extras.putSerializable("extra_media_item_artist", artistItem);
                    extras.putBoolean("extra_media_item_favorite_is_favorite", false);
                    extras.putInt("extra_media_item_favorite_count", 0);
                    favoriteIntent.putExtras(extras);
                    localBroadcastManager.sendBroadcast(favoriteIntent);

                } else {
                    setFollowButtonStyle(false);
                    followButton.setText(getActivity().getString(R.string.str_unfollow));
                    AppUtils2.makeToast(getActivity(), getResources().getString(R.string.follow_error_removing), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        } else if (transactionId == 200423) {
            try {
                if ((Boolean) responseObjects.get("success")) {
                    followStatus = (int) responseObjects.get("user_fav");
                    if (followStatus == 0) {
                        followButton.setVisibility(View.VISIBLE);
                        followButton.setText(getActivity().getString(R.string.str_follow));
                        setFollowButtonStyle(true);
                    } else if (followStatus == 1) {
                        followButton.setVisibility(View.VISIBLE);
                        followButton.setText(getActivity().getString(R.string.str_unfollow));
                        setFollowButtonStyle(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (transactionId == 200415) {

            try {
                if (responseObjects.containsKey("response_key_toast")) {
                    AppUtils2.makeToast(getActivity(), "" + responseObjects.get("response_key_toast"), Toast.LENGTH_LONG).show();
                    hideProgress();
                    return;
                }

                SearchResponse searchResponse = (SearchResponse) responseObjects
                        .get("response_key_search");
                String type = (String) responseObjects.get("response_key_type");

                searchResponse.setType(type);

                List<MediaItem> items = searchResponse.getMediaItems();
                // Every result becomes a track tagged with the artist_songs section, and playback
                // starts at pendingTrack's index. For example, a tapped id found at index 3 of 40
                // starts there; if it is not found, playback starts at 0.
                if (items != null && items.size() != 0) {
                    List<Track> trackList = new ArrayList<Track>();
                    int position = 0;
                    for (int i = 0; i < items.size(); i++) {
                        MediaItem item = items.get(i);
                        if (pendingTrack != null && item.getId() == (pendingTrack.getId())) {
                            position = i;
                        }
                        Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), sourceSection);
                        track.setSubSourceSection(subSourceSection);
                        track.setTrackingSection("artist_songs");
                        trackList.add(track);
                    }

                    pendingTrack = null;
                    ((MainActivity) getActivity()).playerBar.playNow(trackList, null, sourceSection, position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideProgress();

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar();
    }

    /**
     * Both parameters are ignored. It refreshes the activity toolbar, then rebuilds this
     * fragment's toolbar, and logs any exception, including one thrown before the view exists.
     */
    public void refreshScreen(boolean isClickFromPlayDirect, boolean openOptionDialog) {
        try {
            ((MainActivity) getActivity()).refreshToolbar();
            refreshToolbar();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void refreshToolbar() {
        setupActionBar();
    }

    /**
     * Recomputes the displayed count from the detail and the initial followStatus. For example,
     * with 150 followers and followStatus 0, "set" shows 151; with followStatus 1, "set" keeps 150
     * because the server count already includes the user. "del" subtracts 1 only when followStatus
     * is 1. The result uses the same over-100 rule as bindArtistDetail.
     */
    public void updateFollowersCount(String operation) {
        int followerscount = 0;

        if (operation.equals("set") && artistDetail != null) {

            if (followStatus == 0) {
                followerscount = artistDetail.getFollowersCount() + 1;
            } else {
                followerscount = artistDetail.getFollowersCount();
            }

            if (followerscount > 100) {
                followersText.setVisibility(View.VISIBLE);
                followersText.setText(AppUtils2.formatCount(String.valueOf(followerscount), 0) + " Followers");
            } else {
                followersText.setVisibility(View.GONE);
            }
        } else if (operation.equals("del") && artistDetail != null) {
            if (followStatus == 1) {
                followerscount = artistDetail.getFollowersCount() - 1;
            } else {
                followerscount = artistDetail.getFollowersCount();
            }
            if (followerscount > 100) {
                followersText.setVisibility(View.VISIBLE);
                followersText.setText(AppUtils2.formatCount(String.valueOf(followerscount), 0) + " Followers");
            } else {
                followersText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the button for the operation ("del" means Follow, "set" means Unfollow), shows it, then
     * refreshes the count. Any other operation only reaches updateFollowersCount, which also
     * ignores it.
     */
    public void updateFollowState(String operation) {

        if (operation.equals("del")) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(getActivity().getString(R.string.str_follow));
            setFollowButtonStyle(true);
        } else if (operation.equals("set")) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(getActivity().getString(R.string.str_unfollow));
            setFollowButtonStyle(false);
        }
        updateFollowersCount(operation);
    }

    /**
     * Back first closes an open full player, returning true even while it is still animating.
     * Otherwise, when the player bar exists and is not animating, it pops the back stack if there
     * are entries, or removes this fragment. It returns false when the player bar is null or
     * animating, or when an exception occurs.
     */
    @Override
    public boolean onBackPressed() {
        try {
            PlayerBarFragment playerBar = ((MainActivity) getActivity()).playerBar;
            if (playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
                    ((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
                }
                return true;
            }
            MainActivity activity = (MainActivity) getActivity();
            if (activity.playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Requests the per-user follow state again, as initViews does, so the button matches the new
     * user.
     */
    @Override
    protected void onUserStatusChanged() {
        super.onUserStatusChanged();
        dataManager.fetchUserPlaylistBy(this, "" + artistItem.getId(), MediaType.ARTIST.toString().toLowerCase());
    }

    @Override
    protected void onUserDataRefreshed() {
        super.onUserDataRefreshed();
        dataManager.fetchUserPlaylistBy(this, "" + artistItem.getId(), MediaType.ARTIST.toString().toLowerCase());
    }

    /**
     * Clears bucketItems, rebuilds the rows from the last bucket and always attaches a fresh
     * adapter. This also resets the adapter's cached banner views.
     */
    @Override
    protected void onContentRefresh() {
        super.onContentRefresh();
        if (artistBucket != null) {
            bucketItems.clear();
            mediaItems = buildBucketItems(artistBucket);
            if (mediaItems != null && mediaItems.size() > 0) {
                resultsAdapter = new ArtistResultsAdapter(mediaItems);
                resultsAdapter.setClickListener(this);
                resultsList.setAdapter(resultsAdapter);
            }
        }
    }

    /**
     * Localized suffix shown after a playlist's track count, for example "12 " followed by this
     * text.
     */
    private String resultsBottomText;

    /**
     * The rows currently built. They are passed as the sibling list to onShowDetails; the adapter
     * keeps its own copy.
     */
    private List<MediaItem> mediaItems;

    /**
     * Scales the downloaded bitmap to the app bar width, crops the centre to the bar's size, blurs
     * it and hands the result to applyBlurBackground. It runs on BackgroundExecutor, and only the
     * final step moves to the UI thread.
     */
    private class BlurBackgroundTask implements Runnable {
        Bitmap bitmap;
        Bitmap originalBitmap;
        String imageUrl;

        public BlurBackgroundTask(Bitmap bitmap, String imageUrl) {
            this.bitmap = bitmap;
            this.originalBitmap = bitmap;
            this.imageUrl = imageUrl;
        }

        /**
         * Returns a drawable of the blurred crop, or null after an Error. For example, a 500 × 500
         * bitmap and a 1000 × 600 bar give a scale of 2, a 1000 × 1000 bitmap, and a crop at left
         * 0, top 200 of size 1000 × 600. Exceptions such as a bad crop rectangle propagate to run,
         * which logs them.
         */
        protected Drawable createBlurredDrawable(String... params) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int measuredWidth = appBar.getMeasuredWidth();
                int measuredHeight = appBar.getMeasuredHeight();
                float scale = (float) measuredWidth / width;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                int top = (bitmap.getHeight() - measuredHeight) / 2;
                int left = (bitmap.getWidth() - measuredWidth) / 2;
                Bitmap blurred = Bitmap.createBitmap(bitmap, left, top, measuredWidth, measuredHeight);
                bitmap = blurred;
                try {
                    // If blurring runs out of memory, garbage collection runs and the unblurred
                    // crop is used. Any other exception also falls back to the crop.
                    blurred = AppUtils2.blurBitmap(blurred, 25, getActivity());
                } catch (OutOfMemoryError e) {
                    System.gc();
                    System.runFinalization();
                    System.gc();
                } catch (Exception e) {
                    blurred = bitmap;
                }
                bitmap = blurred;
                return new BitmapDrawable(bitmap);
            } catch (Error e) {
                AppLogger.logErrorTrace(e);
                return null;
            }
        }

        /**
         * Applies only a non-null drawable, then drops both bitmap references so the task does not
         * keep them once it has finished.
         */
        @Override
        public void run() {
            try {
                Drawable drawable = createBlurredDrawable();
                if (drawable != null) {
                    applyBlurBackground(originalBitmap, drawable, imageUrl);
                }
                originalBitmap = null;
                bitmap = null;
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Renders the flattened rows as three view types and turns taps, cache-control clicks and
     * option-menu choices into calls on the fragment. Ad rows keep one banner view per position.
     */
    private class ArtistResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, MediaOptionsDialog.MediaOptionsListener {

        private MediaActionsFragment.MediaActionListener clickListener;

        public void setClickListener(MediaActionsFragment.MediaActionListener listener) {
            clickListener = listener;
        }

        List<MediaItem> items;

        /**
         * The row type is not stored: getItemViewType works it out from each item's id and title.
         */
        int TYPE_AD = 1;
        int TYPE_TITLE = 2;
        int TYPE_ITEM = 3;

        /**
         * An id of -1 with the title "ad" is an ad row, and an id of -1 with any other title is a
         * section title. Every other id, including 0 for the similar-artist row, is a content row.
         */
        @Override
        public int getItemViewType(int position) {
            MediaItem item = items.get(position);
            long id = item.getId();
            String name = item.getTitle();
            if (id == -1) {
                if (name.equals("ad")) {
                    return TYPE_AD;
                } else {
                    return TYPE_TITLE;
                }
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * The rows are copied, so later changes to the fragment's list do not reach this adapter.
         */
        public ArtistResultsAdapter(List<MediaItem> items) {
            this.items = new ArrayList<>(items);
            bannerViews = new HashMap<>();
        }

        /**
         * Bottom-padding handling for the last row in bindMediaItem, applied only while this is
         * true.
         */
        boolean paddingEnabled = false;

        /**
         * Chooses an action by comparing the chosen label with localized strings, so the dialog's
         * labels must match these resources. position indexes this adapter's rows, and the
         * analytics action name depends on the row's media type.
         */
        @Override
        public void onOptionSelected(int optionId, int position, boolean selected, String itemIndex) {
            if (getActivity() == null)
                return;
            String res_text_play = getActivity().getString(R.string.caching_text_play);
            String add_to_queue = getActivity().getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
            String big_image = getActivity().getString(R.string.media_details_custom_dialog_long_click_view_details);
            String download = getActivity().getString(R.string.general_download);
            String download_mp4 = getActivity().getString(R.string.general_download_mp4);
            String longpress_general_save_offline = getActivity().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
            String music_detail_3dot = getActivity().getString(R.string.music_detial_3dot_for_playnext);
            String music_detail_viewalbum = getActivity().getString(R.string.music_detial_3dot_for_viewalbum);
            String music_detail_add_to_playlist = getActivity().getString(R.string.more_menu_add_to_playlist);

            if (items == null || items.size() <= 0)
                return;
            try {
                MediaItem mediaItem = items.get(position);
                String res_name = AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    res_name = AnalyticsAction.SearchRecent3DotMenuAlbum.toString();
                } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                    res_name = AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    res_name = AnalyticsAction.SearchRecent3DotMenuPlaylists.toString();
                } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                    res_name = AnalyticsAction.SearchRecent3DotMenuVideo.toString();
                }

                if (mediaItem != null) {
                    if (itemIndex.equals(music_detail_add_to_playlist)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), res_name, AnalyticsLabel.AddtoPlaylist.toString(), 0);
                    } else if (itemIndex.equals(res_text_play)) {
                        // Play is not handled from this menu.
                    } else if (itemIndex.equals(download_mp4) || itemIndex.equals(download)) {
                        Intent intent = new Intent(getActivity(), DownloadConnectingActivity.class);
                        intent.putExtra("extra_media_item", mediaItem);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        Map<String, String> mediaMorePlaylist = new HashMap<String, String>();
                        mediaMorePlaylist.put(AnalyticsKey.TitleOfTheSong.toString(), mediaItem.getTitle());
                        mediaMorePlaylist.put(AnalyticsKey.SourceSection.toString(), AnalyticsKey.SearchResult.toString());
                        AnalyticsTracker.logEvent(AnalyticsEvent.Download.toString(), mediaMorePlaylist);
                    } else if (itemIndex.equals(add_to_queue)) {
                        onAddToQueue(mediaItem);
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), res_name, AnalyticsLabel.Addtoqueue.toString(), 0);

                    } else if (itemIndex.equals(big_image)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), res_name, AnalyticsLabel.ViewDetails.toString(), 0);
                        // Passes the fragment's full row list as siblings, as onMediaItemClick
                        // does.
                        onShowDetails(mediaItem, false, (ArrayList<MediaItem>) mediaItems);
                    } else if (itemIndex.equals(longpress_general_save_offline)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), res_name, AnalyticsLabel.Download.toString(), 0);
                        onSaveOffline(mediaItem);
                    } else if (itemIndex.equals(music_detail_3dot)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), res_name, AnalyticsLabel.PlayNext.toString(), 0);
                        // Play next applies only to tracks and queues them with the Search screen
                        // source.
                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                            Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
                            startTracking("artist_songs");
                            track.setTrackingSection("artist_songs");
                            List<Track> tracks = new ArrayList<Track>();
                            tracks.add(track);
                            ((MainActivity) getActivity()).playerBar.playNext(tracks, ScreenSource.Search.toString());
                        }
                    } else if (itemIndex.equals(music_detail_viewalbum)) {
                        AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), res_name, AnalyticsLabel.ViewAlbum.toString(), 0);
                        onShowAlbum(mediaItem, false);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }

        /**
         * Same lookup as getItemCacheState in the fragment; types other than the four listed
         * return null.
         */
        CacheState getCacheState(MediaItem mediaItem) {
            CacheState state = null;
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                state = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), "" + mediaItem.getId());
            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                state = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(), "" + mediaItem.getId());
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                state = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(), mediaItem.getId() + "");
            } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                state = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(), mediaItem.getId() + "");
            }
            return state;
        }

        /**
         * The See more link's tag holds the row position, set in onBindViewHolder. A click opens
         * the "more" screen for that title row's type, or shows the offline dialog when there is
         * no connection.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            TextView titleText, seeMoreText;
            RelativeLayout container;

            public TitleViewHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.text_title);
                seeMoreText = (TextView) view.findViewById(R.id.text_see_more);
                container = (RelativeLayout) view.findViewById(R.id.rl_main);
                seeMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showOfflineDialog(getActivity(), false);
                        } else {
                            int pos = ((int) v.getTag());
                            MediaItem item = items.get(pos);
                            openArtistMore(item);
                        }
                    }
                });
            }
        }

        /**
         * Holds every view of a content row. The same layout serves tracks, albums, playlists,
         * podcasts and the similar-artist strip, so bindMediaItem resets visibility on each bind.
         */
        public class MediaItemViewHolder extends RecyclerView.ViewHolder {
            TextView topText, englishText;
            GlymphTextView moreButton;
            public CustomCacheStateProgressBar cacheProgress;
            RelativeLayout rootLayout, adLayout;
            ImageView mediaImage, adImage;
            LanguageTextView mediaTypeText, aboutText;
            ImageButton playButton;
            LinearLayout rightButtons, contentLayout;
            RecyclerView similarList;

            View subTextLayout;

            public MediaItemViewHolder(View view) {
                super(view);
                similarList = (RecyclerView) view.findViewById(R.id.recycler_view_artist_similar);
                rootLayout = (RelativeLayout) view.findViewById(R.id.linearlayout_search_result_line);
                aboutText = (LanguageTextView) view.findViewById(R.id.txt_artist_about);
                moreButton = (GlymphTextView) view.findViewById(R.id.player_queue_line_button_more);
                adLayout = (RelativeLayout) view.findViewById(R.id.rl_search_ad);
                playButton = (ImageButton) view.findViewById(R.id.search_result_line_button_play);
                topText = (TextView) view.findViewById(R.id.search_result_line_top_text);
                englishText = (TextView) view.findViewById(R.id.search_result_text_media_type_and_name_english);
                mediaTypeText = (LanguageTextView) view.findViewById(R.id.search_result_text_media_type_and_name);
                adImage = (ImageView) view.findViewById(R.id.iv_media_search_result_advertisement);
                mediaImage = (ImageView) view.findViewById(R.id.search_result_media_image);
                contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                rightButtons = (LinearLayout) view.findViewById(R.id.ll_right_buttons);
                cacheProgress = (CustomCacheStateProgressBar) view.findViewById(R.id.media_details_progress_cache_state);
                subTextLayout = (View) view.findViewById(R.id.llSubText);
                view.setTag(this);
            }
        }

        MediaOptionsDialog optionsDialog;


        /**
         * Handles three click targets, chosen by view id: the cache-state control saves the track
         * in its tag when online; the more button opens the options dialog; and the row itself
         * forwards its item to clickListener.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.media_details_progress_cache_state == id) // cache now.
            {
                if (!AppUtils2.isOnline()) {
                    AppUtils2.showNoNetworkDialog(getActivity());
                } else {
                    try {
                        MediaItem item = (MediaItem) v.getTag();
                        cacheTrack(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (R.id.player_queue_line_button_more == id) // 3 dot
            {
                // Reads the item and position from the tags bindMediaItem sets on the row, which
                // requires the more button to sit exactly two levels inside that row.
                View view = (View) v.getParent();
                view = (View) view.getParent();
                MediaItem item = (MediaItem) view.getTag(R.id.view_tag_object);
                if (AppUtils2.isMoreOptionsHidden(item)) {
                    return;
                }
                int position = (int) view.getTag(R.id.view_tag_position);
                CacheState state = getCacheState(item);
                saveOfflineLabel = getActivity().getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
                if (state == CacheState.CACHED) {
                    saveOfflineIcon = R.string.ic_check;
                    AppLogger.logDebug("text_save_offline", saveOfflineLabel);

                } else
                    saveOfflineIcon = R.string.ic_download;
                if (item.getMediaType() == MediaType.VIDEO) {
                    optionsDialog = new MediaOptionsDialog(getActivity(), saveOfflineLabel, saveOfflineIcon, true, position, this, item.getMediaType(), true, state, item);
                } else {
                    optionsDialog = new MediaOptionsDialog(getActivity(), saveOfflineLabel, saveOfflineIcon, false, position, this, item.getMediaType(), true, state, item);
                }

                optionsDialog.setOutsideTouchable(true);
                optionsDialog.show(v);
                // The button stays disabled while the dialog is open, so a second tap cannot open
                // another; the dismiss listener enables it again.
                v.setEnabled(false);
                optionsDialog.setOnDismissListener(new MediaOptionsDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        v.setEnabled(true);
                    }
                });
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (R.id.linearlayout_search_result_line == id) {
                MediaItem mediaItem = (MediaItem) v.getTag(R.id.view_tag_object);
                clickListener.onMediaItemClick(mediaItem);
            }
        }

        /**
         * Banner views by adapter position. Recycled ad rows reuse the loaded banner instead of
         * requesting a new one.
         */
        private HashMap<Integer, RelativeLayout> bannerViews = null;

        /**
         * Binds a content row. A similar-artist item shows a horizontal SimilarArtistAdapter list
         * and returns early. Other types show the title, a subtitle built per type, the image and,
         * for tracks and podcasts, the cache-state control. The English-text setting decides which
         * of the two subtitle views is shown.
         */
        public void bindMediaItem(final int position, final ArtistDetailFragment.ArtistResultsAdapter.MediaItemViewHolder holder) {

            AppLogger.logInfo("MainSearchResult", "Search Adapter Start");

            // The visibility and listeners are reset first because recycled holders keep whatever
            // a previous row set.
            holder.adImage.setTag(R.string.key_placement, null);
            holder.rootLayout.setOnClickListener(this);
            holder.playButton.setOnClickListener(this);
            holder.playButton.setVisibility(View.GONE);
            holder.adImage.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
            holder.rightButtons.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.mediaImage.setVisibility(View.VISIBLE);

            MediaItem item = items.get(position);

            if (item.getMediaType() != null && item.getMediaType() == MediaType.ARTIST_OLD) {
                holder.similarList.setVisibility(View.VISIBLE);
                holder.rootLayout.setVisibility(View.GONE);
                holder.aboutText.setVisibility(View.GONE);
                holder.similarList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                // The strip shows the bucket's similar artists and sends their taps to the
                // fragment, which opens them through onShowArtist.
                SimilarArtistAdapter adapter = new SimilarArtistAdapter(getActivity(), artistBucket.getSimilarArtists(), MediaType.ARTIST.toString());
                adapter.setMediaClickListener(ArtistDetailFragment.this);
                holder.similarList.setAdapter(adapter);
                return;
            } else {
                holder.rootLayout.setVisibility(View.VISIBLE);
                holder.similarList.setVisibility(View.GONE);
                holder.aboutText.setVisibility(View.GONE);
                if (AppUtils2.isMoreOptionsHidden(item)) {
                    holder.moreButton.setOnClickListener(null);
                    holder.moreButton.setVisibility(View.GONE);
                } else {
                    holder.moreButton.setOnClickListener(this);
                    holder.moreButton.setVisibility(View.VISIBLE);
                }

                holder.rootLayout.setTag(R.id.view_tag_object, item);

                try {
                    holder.rootLayout.setTag(R.id.view_tag_position, position);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                CacheState cacheState = null;

                holder.cacheProgress.setVisibility(View.GONE);
                holder.topText.setText(item.getTitle());

                // The subtitle is "album | singers", or just one part when the other is missing.
                // For example, album X with singers A and B gives "X | A,B".
                if (item.getMediaType() == MediaType.TRACK || item.getMediaType() == MediaType.PODCAST) {
                    try {
                        holder.englishText.setText("");
                        holder.mediaTypeText.setText("");
                        holder.subTextLayout.setVisibility(View.VISIBLE);
                        holder.cacheProgress.setVisibility(View.VISIBLE);
                        holder.cacheProgress.setOnClickListener(this);
                        String text = "";
                        if (!TextUtils.isEmpty(item.getAlbumName()))
                            text = item.getAlbumName();
                        if (item.getSingers() != null && item.getSingers().size() > 0) {
                            if (!TextUtils.isEmpty(text))
                                text = text + " | ";
                            text = text + joinSingerNames(item.getSingers());
                        }
                        holder.mediaTypeText.setText(text);
                        holder.englishText.setText(text);
                        loadItemImage(holder, item);

                        // The cache state is only bound when the texts and image were bound.
                        try {
                            AppLogger.logInfo("Detail", "Detail: getTrackCacheState Start :" + position);
                            cacheState = AudioCacheManager2.getTrackCacheState(item.getId() + "");
                            AppLogger.logInfo("Detail", "Detail: getTrackCacheState End :" + position);
                            if (item != null) {
                                holder.cacheProgress.setTag(item);

                                // The ids passed to setData depend on whether artistItem is an
                                // album.
                                if (artistItem.getMediaType() == MediaType.ALBUM)
                                    holder.cacheProgress.setData(item.getId(), item.getId(), 0, false, MediaType.TRACK);
                                else
                                    holder.cacheProgress.setData(item.getId(), 0, item.getId(), false, MediaType.TRACK);
                            }

                            holder.cacheProgress.setNotCachedStateVisibility(true);
                            holder.cacheProgress.setisDefualtImageGray(true);
                            holder.cacheProgress.showProgressOnly(true);
                            holder.cacheProgress.setCacheState(cacheState);
                            AppLogger.logInfo("Detail", "Detail: getTrackCacheState End :" + position);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else if (item.getMediaType() == MediaType.ALBUM) {
                    try {
                        holder.englishText.setText("");
                        holder.mediaTypeText.setText("");
                        holder.subTextLayout.setVisibility(View.VISIBLE);
                        String text = "";

                        if (!TextUtils.isEmpty(item.getSubtitle()))
                            text = item.getSubtitle();
                        if (!TextUtils.isEmpty(item.getDescription())) {
                            if (!TextUtils.isEmpty(text))
                                text = text + " | ";
                            text = text + item.getDescription();
                        }

                        holder.mediaTypeText.setText(text);
                        holder.englishText.setText(text);
                        loadItemImage(holder, item);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else if (item.getMediaType() == MediaType.PLAYLIST) {
                    try {
                        holder.subTextLayout.setVisibility(View.VISIBLE);
                        holder.englishText.setText("");
                        holder.mediaTypeText.setText("");
                        // A track count of 0 leaves the playlist subtitle empty; otherwise it
                        // reads the count followed by resultsBottomText.
                        if (item.getTrackCount() == 0) {
                            holder.mediaTypeText.setText("");
                            holder.englishText.setText("");
                        } else {
                            holder.mediaTypeText.setText(item.getTrackCount() + " " + resultsBottomText);
                            holder.englishText.setText(item.getTrackCount() + " " + resultsBottomText);
                        }
                        loadItemImage(holder, item);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                if (dataManager.getAppSettings().isEnglishTextEnabled()) {
                    holder.englishText.setVisibility(View.VISIBLE);
                    holder.mediaTypeText.setVisibility(View.GONE);
                } else {
                    holder.englishText.setVisibility(View.GONE);
                    holder.mediaTypeText.setVisibility(View.VISIBLE);
                }
            }

            View view = holder.itemView;
            // When padding is enabled, the last row gets the bottom padding from getBottomPadding
            // and every other row mirrors its top padding at the bottom.
            if (paddingEnabled && position == getItemCount() - 1) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), AppUtils2.getBottomPadding(getActivity()));
            } else if (paddingEnabled) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingTop());
            }
            AppLogger.logInfo("MainSearchResult", "Search Adapter End");
        }

        /**
         * Loads a row image. A playlist with artwork uses that URL; otherwise the first density
         * URL from the image map is used, then the plain image URL, then the default tile when
         * neither exists. An exception also shows the default tile, and an Error only triggers
         * garbage collection.
         */
        public void loadItemImage(MediaItemViewHolder holder, MediaItem item) {
            try {
                String itemImageUrl = "";
                if (item.getMediaType() == MediaType.PLAYLIST && !TextUtils.isEmpty(item.getArtworkUrl())) {
                    itemImageUrl = item.getArtworkUrl();
                    ImageLoader.getInstance(getActivity()).loadImage(null, itemImageUrl, holder.mediaImage, R.drawable.background_home_tile_album_default);
                } else {
                    String[] urls = ImageUrlBuilder.getImageUrls(item.getImages(), 0, dataManager.getDensityBucket());
                    if (urls != null && urls.length > 0) {
                        itemImageUrl = urls[0];
                    }
                    if (TextUtils.isEmpty(itemImageUrl))
                        itemImageUrl = item.getImageUrl();
                    if (itemImageUrl != null && itemImageUrl.length() > 0)
                        ImageLoader.getInstance(getActivity()).loadImage(null, itemImageUrl, holder.mediaImage, R.drawable.background_home_tile_album_default);
                    else
                        ImageLoader.getInstance(getActivity()).loadImage(null, null, holder.mediaImage, R.drawable.background_home_tile_album_default);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
                ImageLoader.getInstance(getActivity()).loadImage(null, null, holder.mediaImage, R.drawable.background_home_tile_album_default);
            } catch (Error e) {
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout adContainer;

            public AdViewHolder(View view) {
                super(view);
                adContainer = (RelativeLayout) view.findViewById(R.id.rl_artist_ad);
            }
        }

        /**
         * Layouts are inflated without a parent, so their root layout parameters are not applied
         * by the inflater.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_AD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_artist_ads, null);
                return new AdViewHolder(view);
            } else if (viewType == TYPE_TITLE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_result_title, null);
                return new TitleViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media_artist_result_line, null);
                return new MediaItemViewHolder(view);
            }

        }

        /**
         * Dispatches by holder class. Content rows go to bindMediaItem. Ad rows put their cached
         * or new banner into the container. Title rows get their margins, title, See more
         * visibility and position tag. Exceptions are logged per row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            try {
                if (viewHolder instanceof MediaItemViewHolder) {
                    bindMediaItem(position, (MediaItemViewHolder) viewHolder);
                } else if (viewHolder instanceof AdViewHolder) {
                    MediaItem mediaItem = items.get(position);

                    AdViewHolder holder = (AdViewHolder) viewHolder;
                    holder.adContainer.setVisibility(View.VISIBLE);
                    RelativeLayout adviewMobile = null;
                    if (bannerViews.containsKey(position)) {
                        adviewMobile = bannerViews.get(position);
                    }
                    if (adviewMobile == null) {
                        adviewMobile = new RelativeLayout(getActivity());
                        // "top" loads the first artist banner unit and "bottom" the second. Any
                        // other value produces an empty banner view, which is still cached.
                        if (!TextUtils.isEmpty(mediaItem.getAlbumName()) && mediaItem.getAlbumName().equals("top")) {
                            bannerManager.loadBanner(getActivity(), adviewMobile,
                                    AdUnit.ArtistDetail_Listing_Banner1);
                        } else if (!TextUtils.isEmpty(mediaItem.getAlbumName()) && mediaItem.getAlbumName().equals("bottom")) {
                            bannerManager.loadBanner(getActivity(), adviewMobile,
                                    AdUnit.ArtistDetail_Listing_Banner2);
                        }
                        bannerViews.put(position, adviewMobile);
                    }

                    // A cached banner may still be attached to a previous holder's container; it
                    // is detached first, because a view with a parent cannot be added to another.
                    if (adviewMobile.getParent() != null)
                        ((RelativeLayout) adviewMobile.getParent()).removeView(adviewMobile);

                    holder.adContainer.removeAllViews();
                    holder.adContainer.addView(adviewMobile);

                } else if (viewHolder instanceof TitleViewHolder) {
                    // The first row gets a 10 dp top margin and later titles get 32 dp, separating
                    // sections; the side and bottom margins stay at 16 dp and 10 dp.
                    if (position == 0) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((TitleViewHolder) viewHolder).container.getLayoutParams();
                        params.setMargins(AppUtils2.dpToPx(getActivity(), 16), AppUtils2.dpToPx(getActivity(), 10), AppUtils2.dpToPx(getActivity(), 16), AppUtils2.dpToPx(getActivity(), 10));
                        ((TitleViewHolder) viewHolder).container.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((TitleViewHolder) viewHolder).container.getLayoutParams();
                        params.setMargins(AppUtils2.dpToPx(getActivity(), 16), AppUtils2.dpToPx(getActivity(), 32), AppUtils2.dpToPx(getActivity(), 16), AppUtils2.dpToPx(getActivity(), 10));
                        ((TitleViewHolder) viewHolder).container.setLayoutParams(params);
                    }
                    MediaItem mediaItem = items.get(position);
                    ((TitleViewHolder) viewHolder).seeMoreText.setTag(position);
                    String title = mediaItem.getTitle();
                    AppLogger.logInfo("MainSearch", "NeedToShowMoreButton:" + mediaItem.isShowMoreButton());
                    if (mediaItem.isShowMoreButton()) {
                        ((TitleViewHolder) viewHolder).seeMoreText.setVisibility(View.VISIBLE);
                    } else {
                        ((TitleViewHolder) viewHolder).seeMoreText.setVisibility(View.GONE);
                    }
                    ((TitleViewHolder) viewHolder).titleText.setText(title);
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        /**
         * Counts this adapter's copied rows, so it changes only when a new adapter is attached.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onItemSelected(String itemIndex) {
        }

    }


}
