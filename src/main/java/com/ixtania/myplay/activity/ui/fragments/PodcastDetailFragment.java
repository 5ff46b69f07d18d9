/*
 * Shows one podcast show: a collapsing header with artwork, author, description, follow and play
 * buttons, a sortable, filterable episode list and paired rows of similar podcasts. onCreate reads
 * arguments and registers receivers; onCreateView builds views and requests details through
 * DataManager, or parses a cached response when offline. onSuccess branches on the integer request
 * id to bind details, build rows, update follow state, play or queue tracks and apply played
 * percentages. items, hiddenItems and similarItems are shared by these callbacks, the sort popup
 * and the adapter, which copies the row list, so adding or removing rows needs replaceItems or a
 * new adapter.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistBucket;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastSimilar;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.social.PodcastStreamDurations;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.request.StreamUrlRequest;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.ui.ArtistDetailActivity;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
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
import com.ixtania.myplay.activity.util.OptionsPopup;
import com.ixtania.myplay.activity.util.PlaySource;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as ResponseListener for every DataManager request it starts, as click listener for its
 * own buttons, as app-bar offset listener, as MediaActionListener for the episode adapter and the
 * similar-podcast adapters, and as OptionsPopup listener for the three-dot menu. All request
 * answers arrive in the one onSuccess, which tells them apart by the integer id passed with each
 * answer.
 */
public class PodcastDetailFragment extends BaseFragment implements ResponseListener, View.OnClickListener,
        AppBarLayout.OnOffsetChangedListener, MediaActionsFragment.MediaActionListener, AdapterView.OnItemClickListener,
        OptionsPopup.OptionListener {
    private ViewGroup mainLayout;
    private ViewGroup buttonsLayout;
    private AppBarLayout appBar;
    private ProgressBar progressBar;
    /**
     * Registered on the activity in onCreate only while still null, so a second onCreate on the
     * same instance does not register it twice; onDestroy unregisters it with the same activity.
     */
    private CacheStateReceiver cacheReceiver;
    /**
     * Header artwork URL; initViews fills it first from the item's image set and then from its
     * plain URL, and bindPodcastDetails uses the URL from the details only when both left it
     * empty.
     */
    String imageUrl;
    LanguageTextView headerText;
    LanguageTextView episodesText;
    private ImageView episodesIcon;
    private TextView moreText;
    private LocalBroadcastManager broadcastManager;
    private AdManager adManager;
    /**
     * Registered with the local broadcast manager in onStart and removed in onStop, so
     * follow-state updates arrive only while the fragment is started.
     */
    private FavoriteStateReceiver favoriteReceiver;
    /**
     * Registered with the application context in onCreate and unregistered with that same context
     * in onDestroy.
     */
    private DurationReceiver durationReceiver;
    /**
     * Last chosen popup row other than Date; it is handed to each new SortPopupAdapter so the
     * check mark reappears when the popup is opened again.
     */
    private int sortIndex;
    /**
     * Flipped by every tap on the Date row; it chooses the sort direction for the next tap and the
     * rotation of the row's arrow icon.
     */
    private boolean sortAscending;
    private ListPopupWindow sortPopup;
    OptionsPopup optionsMenu;
    View rootView;
    public Toolbar toolbar;
    private DataManager dataManager;
    private View fragmentView;
    private LanguageTextView podcastName;
    String fallbackUrl;
    private LanguageTextView artistName;
    private ImageLoader imageLoader;
    private ImageView artistImage;
    /**
     * Set to ImageLoader.REQUEST_TAG in onCreate and passed as the cache key whenever the header
     * artwork is loaded.
     */
    private String cacheKey;
    /**
     * Null until the details answer arrives and again after onDestroy; playEpisodes, the sort icon
     * and onContentRefresh all check it before use.
     */
    private PodcastDetails podcastDetails;
    private PodcastSimilar similarPodcasts;
    /**
     * Row model for the list: episode MediaItems first, then the MediaItemDetail pairs of similar
     * podcasts appended by the similar answer. Filters and sorts rearrange it in place and then
     * push a copy to the adapter.
     */
    private List<Object> items;
    /**
     * Episodes taken out of items by the Download or Unplayed filter; they are put back at the
     * front of items before the next filter runs or when All Episodes is chosen.
     */
    private List<Object> hiddenItems;
    /**
     * Similar podcasts as MediaItems; they feed the horizontal similar list in bindItem, and their
     * count sets how many tail rows of items the filters and sorts leave untouched.
     */
    List<MediaItem> similarItems;
    private RecyclerView episodesList;
    private PodcastDetailsAdapter adapter;
    private ProgressBar artistProgress;
    private Button playButton;
    private Button playButton1;
    private Button followButton;
    private Button followButton1;
    private MediaItem mediaItem = null;
    /**
     * Holds the user_fav value from the user-state answer: 0 leads to Follow, 1 to Unfollow, and
     * any other value leaves the buttons as they are.
     */
    private int userFavorite = 0;
    /**
     * The three flags below remember the state last chosen by the offset handlers, so a fade
     * starts only when a threshold is crossed and not on every scroll step.
     */
    private boolean headerShown = false;
    private boolean imageShown = true;
    /**
     * True while the collapsed-bar button row is hidden; it turns false when the collapse reaches
     * 0.8 and the row is shown.
     */
    private boolean buttonsShown = true;
    private boolean fromNotification = false;
    private boolean needToPlay = false;
    /**
     * Read from the "moreContnetType" argument; with fromNotification, the values "song", "album"
     * and "playlist" open the matching More screen shortly after the views are built.
     */
    private String moreContentType = "";
    /**
     * Name of the analytics trace now running; startTracking stops it before starting the next
     * one.
     */
    private String trackingId = null;
    /**
     * Replaced wholesale by the duration answer; keys are episode ids, and each entry gives
     * streamed and total duration.
     */
    private HashMap<Long, PodcastStreamDurations> durationMap = new HashMap<>();
    private String sourceSection = "";
    private String subSourceSection = "";
    /**
     * When set, the search answer starts playback at this item's position; every play path resets
     * it to null.
     */
    private MediaItem lastSelectedItem = null;
    /**
     * Collects episodes through addEpisodes; getEpisodes returns this same list and callers copy
     * it with addAll, so it must be cleared before a rebuild.
     */
    List<MediaItem> episodeItems = new ArrayList<>();
    /**
     * addEpisodes lowers it to the episode count when there are fewer than 4, and getEpisodes sets
     * it back to 4 at the end of each call.
     */
    int visibleCount = 4;

    public PodcastDetailFragment() {
        new Handler();
    }

    /**
     * Opens the playlist picker for the given tracks on this fragment's manager under the tag
     * PlaylistDialogFragment.
     */
    private void showPlaylistDialog(List<Track> tracks) {
        PlaylistDialog.newInstance(tracks, false, "").show(getFragmentManager(), "PlaylistDialogFragment");
    }

    /**
     * Changes visibility only from GONE to VISIBLE, so an INVISIBLE spinner stays as it is;
     * hideProgress mirrors this from VISIBLE to GONE.
     */
    private void showProgress() {
        if (artistProgress != null && artistProgress.getVisibility() == View.GONE) {
            artistProgress.setVisibility(View.VISIBLE);
        }
    }

    // Fades in when setVisible is View.VISIBLE, otherwise fades out.
    public static void fadeView(View v, long duration, int setVisible) {
        AlphaAnimation animation;
        if (v != null) {
            if (setVisible == View.VISIBLE) {
                animation = new AlphaAnimation(0.0f, 1.0f);
            } else {
                animation = new AlphaAnimation(1.0f, 0.0f);
            }

            animation.setDuration(duration);
            // Fill-after keeps the end alpha once the animation stops; the view's visibility is
            // never changed here, so without it a faded-out view would jump back to full opacity.
            // A duration of 0 applies the end state at once.
            animation.setFillAfter(true);
            v.startAnimation(animation);
        }
    }

    /**
     * Finds the first episode in podcastDetails with the broadcast id and passes the received
     * streamed-duration value to setPlayedPercent unchanged. The episode objects in podcastDetails
     * are the same instances held in items and in the adapter's copy, so a change plus a list
     * refresh is enough to show it.
     */
    private void updateStreamedDuration(long podcastId, long streamedDuration) {
        if (podcastDetails != null) {
            List<MediaItem> tracks = podcastDetails.getEpisodeList().getMediaItems();
            for (int i = 0; i < tracks.size(); i++) {
                MediaItem item = tracks.get(i);
                if (item.getId() == podcastId) {
                    item.setPlayedPercent(streamedDuration);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void setupToolbar() {
        // prepareToolbar is reached only when the host casts to MainActivity; any exception from
        // it is ignored and the fragment toolbar is still built.
        try {
            ((MainActivity) getActivity()).prepareToolbar();
        } catch (Exception e) {

        }
        toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");
        headerText = (LanguageTextView) toolbar.findViewById(R.id.header);
        TextView subHeaderText = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
        headerText.setVisibility(View.VISIBLE);
        subHeaderText.setVisibility(View.GONE);

        TextView tv = headerText;
        FragmentActivity activity = getActivity();
        FragmentActivity activity1 = getActivity();
        // The title falls back to an empty string when there is no item or it has no title; the
        // text shown is the translated form.
        String name = mediaItem != null && !TextUtils.isEmpty(mediaItem.getTitle()) ? mediaItem.getTitle() : "";
        AppUtils2.translateText(activity1, name);
        tv.setText(AppUtils2.translateText(activity, name));

        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.img_app_logo).setVisibility(View.GONE);

        // The toolbar starts with the primary colour at alpha 0, so it is fully see-through and
        // the app bar's artwork or gradient shows behind it.
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.myPrimaryColor));
        colorDrawable.setAlpha(0);
        updateHomeChrome();
        toolbar.setBackground(colorDrawable);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // When the toolbar is built in the expanded state the title is hidden at once (duration
        // 0); it fades in only if the bar was already collapsed past 0.9.
        if (!headerShown) {
            fadeView(headerText, 0, View.INVISIBLE);
        } else {
            fadeView(headerText, 200, View.VISIBLE);
        }

        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size and paints one rectangle over
     * it with a top-to-bottom linear gradient, from the theme's artist-detail mix colour to the
     * theme background colour. SRC_OVER lets the gradient colours' alpha decide how much of the
     * image still shows; with opaque colours the image is fully covered.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint();
        AppLogger.logMessage("BITmap:::::" + "1");

        paint.setShader(new LinearGradient(0, 0, 0, height, AppUtils2.getThemeColor(getActivity(), R.attr.artist_detail_mix_color, R.color.artist_detail_blur_mix_color), AppUtils2.getThemeColor(getActivity(), R.attr.bgColor, R.color.white), Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(0, 0, width, height, paint);
        AppLogger.logMessage("BITmap:::::" + "2");
        return backgroundBitmap;
    }

    /**
     * true gives both buttons, the expanded one and its collapsed-bar twin, the Follow background;
     * false gives both the unfollow background, so the two always match.
     */
    private void setFollowButtonStyle(boolean follow) {
        if (follow) {
            followButton.setBackgroundResource(R.drawable.background_artist_detail_btn);
            followButton1.setBackgroundResource(R.drawable.background_artist_detail_btn);
        } else {
            followButton.setBackgroundResource(R.drawable.background_artist_detail_btn_unfollow);
            followButton1.setBackgroundResource(R.drawable.background_artist_detail_btn_unfollow);
        }
    }

    /**
     * Stamps type and screen sources onto each item in place; these are the objects from
     * podcastDetails, so the change is visible there as well.
     */
    private void addEpisodes(List<MediaItem> mediaItems, MediaType type) {
        // With 3 episodes visibleCount drops from 4 to 3; with 4 or more it stays 4.
        if (mediaItems.size() < visibleCount) {
            visibleCount = mediaItems.size();
        }
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem item = mediaItems.get(i);
            item.setMediaType(type);
            item.screensource = sourceSection;
            item.subscreensource = subSourceSection;
            // This appends to episodeItems. Callers that rebuild must clear it first, as
            // onContentRefresh does.
            episodeItems.add(item);
        }
    }

    /**
     * Only when an episode list exists and holds at least one item are the episodes added,
     * content-loaded reported and the count label set, for example "1 Episode" or "12 Episodes",
     * with the sort icon made visible. In every case the shared episodeItems list is returned.
     */
    private List<MediaItem> getEpisodes(PodcastDetails podcastDetails) {
        if (podcastDetails.getEpisodeList() != null && podcastDetails.getEpisodeList().getMediaItems().size() > 0) {
            addEpisodes(podcastDetails.getEpisodeList().getMediaItems(), MediaType.PODCAST);
            AppLogger.notifyContentLoaded(getActivity());
            if (podcastDetails.getEpisodeList().getMediaItems().size() == 1) {
                episodesText.setText(String.format("%d Episode", podcastDetails.getEpisodeList().getMediaItems().size()));
            } else {
                episodesText.setText(String.format("%d Episodes", podcastDetails.getEpisodeList().getMediaItems().size()));
            }
            episodesIcon.setVisibility(View.VISIBLE);
        }
        visibleCount = 4;
        return episodeItems;
    }

    /**
     * At 70 % collapse or more the artwork block fades out, and below that it fades back in, each
     * at most once per crossing.
     */
    private void updateImageAlpha(float offset) {
        if (offset >= 0.7f) {
            if (imageShown) {
                fadeView(mainLayout, 200, View.INVISIBLE);
                imageShown = false;
            }
        } else {
            if (!imageShown) {
                fadeView(mainLayout, 200, View.VISIBLE);
                imageShown = true;
            }
        }
    }

    /**
     * At 80 % collapse or more the collapsed-bar button row is made visible and faded in; below
     * that it is set to GONE straight away and the fade-out is started.
     */
    private void updateButtonsAlpha(float offset) {
        if (offset >= 0.8f) {
            if (buttonsShown) {
                buttonsLayout.setVisibility(View.VISIBLE);
                fadeView(buttonsLayout, 200, View.VISIBLE);
                buttonsShown = false;
            }
        } else {
            if (!buttonsShown) {
                buttonsLayout.setVisibility(View.GONE);
                fadeView(buttonsLayout, 200, View.GONE);
                buttonsShown = true;
            }
        }
    }

    /**
     * The toolbar title fades in only at 90 % collapse or more, after the artwork (70 %) and the
     * button row (80 %) have already changed.
     */
    private void updateTitleAlpha(float offset) {
        if (offset >= 0.9f) {
            if (!headerShown) {
                fadeView(headerText, 200, View.VISIBLE);
                headerShown = true;
            }
        } else {
            if (headerShown) {
                fadeView(headerText, 200, View.INVISIBLE);
                headerShown = false;
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when expanded and minus the total scroll range when fully collapsed,
        // so this gives a fraction from 0 to 1. With a range of 600 and an offset of -450 the
        // fraction is 0.75: the artwork is hidden, while buttons and title keep their state.
        float offset = ((float) Math.abs(verticalOffset)) / appBarLayout.getTotalScrollRange();
        updateImageAlpha(offset);
        updateTitleAlpha(offset);
        updateButtonsAlpha(offset);
    }

    /**
     * In HomeActivity the bottom bar is updated with both flags false; with any other host nothing
     * happens, and exceptions are only printed.
     */
    private void updateHomeChrome() {

        try {
            if (getActivity() instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.updateBottomBar(false, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hideProgress() {
        if (artistProgress != null && artistProgress.getVisibility() == View.VISIBLE) {
            artistProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The title is copied from the details only when the passed item had none, and that item's
     * title is then set so later screens see it. Author and description go through the
     * podcast_artist_name format string. An Error thrown anywhere here is swallowed after asking
     * the VM to collect garbage and run finalizers.
     */
    private void bindPodcastDetails(final PodcastDetails podcastDetails) {
        if (podcastDetails != null) {
            try {
                if (TextUtils.isEmpty(mediaItem.getTitle()) && !TextUtils.isEmpty(podcastDetails.getInfo().getTitle())) {
                    podcastName.setText(podcastDetails.getInfo().getTitle().toUpperCase());
                    headerText.setText(podcastDetails.getInfo().getTitle().toUpperCase());
                    mediaItem.setTitle(podcastDetails.getInfo().getTitle());
                }
                if (podcastDetails.getInfo().getAuthor() != null && !TextUtils.isEmpty(podcastDetails.getInfo().getAuthor())) {
                    artistName.setText(getString(R.string.podcast_artist_name, podcastDetails.getInfo().getAuthor()));
                }

                if (podcastDetails.getInfo().getDescription() != null && !TextUtils.isEmpty(podcastDetails.getInfo().getDescription())) {
                    moreText.setText(getString(R.string.podcast_artist_name, podcastDetails.getInfo().getDescription()));
                    // A description longer than 100 characters after formatting is collapsed to
                    // two lines with a "More" link.
                    if (moreText.length() > 100) {
                        AppUtils2.makeTextViewResizable(moreText, 2, "More", true);
                    }
                }
                final String podcastImageUrl = podcastDetails.getInfo().getImageUrl();
                String imageUrl2 = podcastDetails.getInfo().getImageUrl();
                ImageUrlBuilder.getImageUrls(imageUrl2, 4, dataManager.getDensityBucket());
                // An artwork URL found in initViews keeps priority; the details' URL is used only
                // when none was found.
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = podcastImageUrl;
                }

                // The loads below run only when the details carry an image URL, even when imageUrl
                // came from the passed item.
                if (getActivity() != null && !TextUtils.isEmpty(podcastImageUrl)) {

                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    }, imageUrl, artistImage, R.drawable.background_home_tile_album_default, cacheKey);

                    // A second, separate bitmap load exists only to feed the palette gradient
                    // behind the app bar.
                    ImageLoader.getInstance(getContext()).loadBitmap(imageUrl, new ImageLoader.ImageLoadCallback2() {
                        @Override
                        public void onLoaded(Bitmap loadedImage) {
                            applyPaletteBackground(loadedImage);
                        }

                        @Override
                        public void onFailed(Drawable drawable) {
                        }
                    });

                } else {
                    // Without an activity or a details image, the artwork gets the default tile
                    // and the app bar gets a gradient built over the default music drawable.
                    artistImage.setImageResource(R.drawable.background_home_tile_album_default);
                    setBlurredBackground(null, getResources().getDrawable(R.drawable.ic_default_blur_music), fallbackUrl);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            } catch (Error error) {
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }
    }

    /**
     * Must run after onCreate, since it uses mediaItem and dataManager; mediaItem is dereferenced
     * without a null check further down. The square artwork side is (screen width − content
     * padding) / 3.5 minus two small margins: with 1080 px, 40 px padding and a 10 px margin, 1040
     * / 3.5 = 297, then 297 − 20 = 277 px.
     */
    private void initViews(View view) {
        rootView = view;

        mainLayout = (ViewGroup) view.findViewById(com.ixtania.myplay.activimd.R.id.ll_main);
        buttonsLayout = (ViewGroup) rootView.findViewById(R.id.ll_buttons);
        appBar = (AppBarLayout) rootView.findViewById(R.id.main_appbar);
        appBar.addOnOffsetChangedListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_podcast_details);
        imageLoader = ImageLoader.getInstance(getActivity());
        int screenWidth = AppUtils2.getScreenWidth(getActivity());
        Resources resources = getActivity().getResources();
        int padding = (int) resources.getDimension(R.dimen.content_padding);
        int width = (int) ((screenWidth - padding) / 3.5);
        int size = (int) getActivity().getResources().getDimension(R.dimen.margin_4dp);
        int imageWidth = width - size * 2;
        podcastName = (LanguageTextView) rootView.findViewById(R.id.podcast_name);
        artistName = (LanguageTextView) rootView.findViewById(R.id.artist_name);
        moreText = (TextView) rootView.findViewById(R.id.tv_podcast_more_text);
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getTitle())) {
            podcastName.setText(mediaItem.getTitle().toUpperCase());

            // When the passed item has a title, the toolbar title is set here already, before
            // setupToolbar runs from onViewCreated and looks headerText up again.
            headerText = (LanguageTextView) (toolbar = (Toolbar) view.findViewById(R.id.toolbar_actionbar_fragment)).findViewById(R.id.header);
            headerText.setText(mediaItem.getTitle().toUpperCase());
        }

        playButton = (Button) rootView.findViewById(R.id.btn_play);
        playButton1 = (Button) rootView.findViewById(R.id.btn_play1);
        playButton.setOnClickListener(this);
        playButton1.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_radio);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.white));
        followButton = (Button) rootView.findViewById(R.id.btn_follow);
        followButton1 = (Button) rootView.findViewById(R.id.btn_follow1);
        followButton.setOnClickListener(this);
        followButton1.setOnClickListener(this);
        artistProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_artist);
        artistImage = (ImageView) rootView.findViewById(R.id.iv_artist_image);
        artistImage.getLayoutParams().height = imageWidth;
        artistImage.getLayoutParams().width = imageWidth;
        // Asks DataManager, with this fragment as listener, for the user's state of this podcast
        // album; the same request is repeated by onUserStatusChanged and onUserDataRefreshed.
        dataManager.fetchUserPlaylistBy(this, "" + mediaItem.getId(), MediaType.PODCAST_ALBUM.toString().toLowerCase());
        // The first URL built from the item's image set, for size index 0 and the device density
        // bucket, wins; the item's plain image URL is the fallback.
        String[] imageUrls = ImageUrlBuilder.getImageUrls(mediaItem.getImages(), 0, dataManager.getDensityBucket());
        if (imageUrls != null && imageUrls.length > 0) {
            imageUrl = imageUrls[0];
        }

        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = mediaItem.getImageUrl();
        }
        if (getActivity() != null && !TextUtils.isEmpty(imageUrl)) {

            // The bitmap load also drives the palette gradient behind the app bar. loadImage
            // below sets the same view through the shared image cache.
            ImageLoader.getInstance(getContext()).loadBitmap(imageUrl, new ImageLoader.ImageLoadCallback2() {
                @Override
                public void onLoaded(Bitmap loadedImage) {
                    if (artistImage != null) {
                        artistImage.setImageBitmap(loadedImage);
                    }
                    applyPaletteBackground(loadedImage);
                }

                @Override
                public void onFailed(Drawable drawable) {
                    if (artistImage != null) {
                        artistImage.setImageResource(R.drawable.background_home_tile_album_default);
                    }
                }
            });

            imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                }
            }, imageUrl, artistImage, R.drawable.background_home_tile_album_default, cacheKey);
        } else {
            artistImage.setImageResource(R.drawable.background_home_tile_album_default);
        }

        // After 800 ms the More screen opens for the podcast id with "Top Songs", "Top Albums" or
        // "Top Playlists" as title; any other content type string opens nothing.
        if (fromNotification && !TextUtils.isEmpty(moreContentType)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String title = "Top Songs";
                    MediaType type;
                    if (moreContentType.equals("song")) {
                        type = MediaType.TRACK;
                    } else if (moreContentType.equals("album")) {
                        type = MediaType.ALBUM;
                        title = "Top Albums";
                    } else if (moreContentType.equals("playlist")) {
                        type = MediaType.PLAYLIST;
                        title = "Top Playlists";
                    } else {
                        type = null;
                    }

                    if (type != null) {
                        MediaItem moreItem = new MediaItem(mediaItem.getId(), title, "", "", "", "", type.toString(), 0, 0L,
                                sourceSection);
                        openMoreFragment(moreItem);
                    }
                }
            }, 800);

        }
        // playEpisodes returns without effect while items is still null; when fromNotification is
        // set, the details branch of onSuccess calls playEpisodes again once the rows exist.
        if (fromNotification && !needToPlay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playEpisodes();
                }
            }, 200);
        }
    }

    /**
     * Sets up the vertical episode list; its adapter is attached later by the details answer.
     * Turning off clip-to-padding lets rows scroll through the list's padding area.
     */
    private void initEpisodesList(View view) {

        episodesList = (RecyclerView) view.findViewById(R.id.podcast_results_list);
        episodesText = (LanguageTextView) view.findViewById(R.id.podcast_episodes_txt);
        episodesIcon = (ImageView) view.findViewById(R.id.podcast_episodes_icon);
        episodesIcon.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        episodesList.setLayoutManager(layoutManager);
        episodesList.setClipToPadding(false);
    }

    /**
     * Wraps the single track in a list for the playlist dialog; any exception is logged with a
     * fixed tag instead of being thrown.
     */
    private void addToPlaylist(Track track) {
        try {

            List<Track> tracks = new ArrayList<Track>();
            tracks.add(track);
            showPlaylistDialog(tracks);
        } catch (Exception e) {
            AppLogger.logDebug(PodcastDetailFragment.class.getName() + ":1316", e.toString());
        }
    }

    /**
     * Turns the item's media type into a display name and a content-type id for
     * ArtistMoreFragment; types not listed keep their enum name and "0", and artists keep "0". The
     * name argument is the passed item's title, while the artist name and id come from this
     * screen's podcast.
     */
    private void openMoreFragment(MediaItem mediaItem) {
        String mediaName = mediaItem.getMediaType().name();
        String contentId = "0";
        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            mediaName = "Album";
            contentId = "1";
        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
            mediaName = "Song";
            contentId = "21";
        } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
            mediaName = "Videos";
            contentId = "22";
        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            mediaName = "Playlist";
            contentId = "55555";
        } else if (mediaItem.getMediaType() == MediaType.ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
            mediaName = "Artist";
        }

        String artistName;
        artistName = mediaItem.getTitle();

        if (TextUtils.isEmpty(artistName)) {
            artistName = "";
        }
        Bundle bundle = new Bundle();
        bundle.putString("fragment_argument_type", mediaName);
        bundle.putString("fragment_argument_name", artistName);
        bundle.putString("fragment_argument_type_id", contentId);
        bundle.putString("fragment_argument_artist_name", this.mediaItem.getTitle());
        bundle.putString("fragment_argument_artist_id", String.valueOf(this.mediaItem.getId()));
        bundle.putString("flurry_source_section", sourceSection);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ArtistMoreFragment fragment = new ArtistMoreFragment();
        fragment.setArguments(bundle);
        fragment.setMediaClickListener(this);
        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter,
                R.anim.screen_slide_bottom_exit,
                R.anim.screen_slide_bottom_enter,
                R.anim.screen_slide_bottom_exit);
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "ArtistMoreFragment");
        fragmentTransaction.addToBackStack("ArtistMoreFragment");
        // Allowing state loss lets the transaction commit even after the activity has saved its
        // state, at the cost of it being lost if the activity is then restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds a TRACK MediaItem from the track; a content-type id of "110" switches its type to
     * PODCAST. The thumbnail entry is added only when this screen's own item, not the shared one,
     * is of type TRACK.
     */
    private void shareTrack(Track track) {

        DataManager dataManager = DataManager.getInstance(getContext());
        MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, 0, track.getParentId(), track.getAlbumId(), track.getScreenSource());
        mediaItem.setContentTypeId(track.getContentTypeId());
        if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {

            mediaItem.setContentTypeId(track.getContentTypeId());
            mediaItem.setMediaType(MediaType.PODCAST);
        }

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("title_data", mediaItem.getTitle());
        data.put("sub_title_data", mediaItem.getAlbumName());
        if (this.mediaItem.getMediaType() == MediaType.TRACK) {
            String[] imageUrls = ImageUrlBuilder.getImageUrls(mediaItem.getImages(), 2, dataManager.getDensityBucket());
            if (imageUrls != null && imageUrls.length > 0) {
                data.put("thumb_url_data", imageUrls[0]);
            }
        }

        data.put("media_type_data", mediaItem.getMediaType());
        data.put("track_number_data", mediaItem.getTrackNumber());
        data.put("content_id_data", mediaItem.getId());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ShareDialogFragment.newInstance(data, "").show(fragmentManager, "ShareDialogFragment");
    }

    /**
     * Without an activity nothing opens. For non-video items it builds a pager list of same-type
     * items with positive ids and notes the clicked item's place among them: clicking album 7 in
     * [album 3, track 4, album 7] gives [3, 7] and position 1. The pager extras are added only
     * when that list is not empty.
     */
    @Override
    public void onShowDetails(MediaItem item, boolean allItems, ArrayList<MediaItem> mediaItems) {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        ContentFragment fragment = new ContentFragment();
        ArrayList<MediaItem> sameTypeItems = new ArrayList<>();
        int position = 0;
        if (item.getMediaType() != MediaType.VIDEO) {
            for (int i = 0; i < mediaItems.size(); i++) {
                MediaItem listItem = mediaItems.get(i);
                if (listItem.getId() > 0L && listItem.getMediaType() == item.getMediaType()) {
                    sameTypeItems.add(listItem);
                    if (listItem.getId() == item.getId()) {
                        position = sameTypeItems.size() - 1;
                    }
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_MEDIA_ITEM", item);
        if (item.getMediaType() == MediaType.PODCAST) {
            bundle.putString("flurry_source_section", ScreenSource.podcast.toString());
        } else if (item.getMediaType() == MediaType.ALBUM) {
            bundle.putString("flurry_source_section", ScreenSource.artist_album.toString());
        } else {
            bundle.putString("flurry_source_section", ScreenSource.artist_song.toString());
        }
        if (sameTypeItems.size() > 0) {
            bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", position);
            bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", sameTypeItems);
        }
        // The sub-source falls back to the source section when no sub-source was passed in.
        bundle.putString("flurry_sub_source_section", !TextUtils.isEmpty(subSourceSection) ? subSourceSection : sourceSection);
        fragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter,
                R.anim.screen_slide_bottom_exit,
                R.anim.screen_slide_bottom_enter,
                R.anim.screen_slide_bottom_exit);
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivityArtist111");
        fragmentTransaction.addToBackStack("MediaDetailsActivityArtist111");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing unless HomeActivity.instance exists. Each branch starts the matching analytics
     * trace and tags the item's subsection before or after opening the next screen.
     */
    @Override
    public void onMediaItemClick(MediaItem item) {
        if (HomeActivity.instance != null) {
            if (item.getMediaType() == MediaType.TRACK) {
                startTracking("episode");
                CacheStateHolder.CacheState cache = getCacheState(item);
                item.setSubSection("episode");
                // A TRACK plays when online, or when offline but already cached; offline and not
                // cached shows the offline dialog instead.
                if (!AppUtils2.isOnline() && cache == CacheStateHolder.CacheState.CACHED) {
                    onPlayNow(item);
                } else if (AppUtils2.isOnline()) {
                    onPlayNow(item);
                } else {
                    AppUtils2.showOfflineDialog(getActivity(), false);
                }
            }
            if (item.getMediaType() == MediaType.PODCAST) {
                startTracking("episode");
                CacheStateHolder.CacheState cache = getCacheState(item);
                item.setSubSection("episode");
                // Both branches play the episode, so a PODCAST item is handed to onPlayNow
                // whatever its cache state or the network state.
                if (!AppUtils2.isOnline() && cache == CacheStateHolder.CacheState.CACHED) {
                    onPlayNow(item);
                } else {
                    onPlayNow(item);
                }
            } else if (item.getMediaType() == MediaType.ALBUM) {
                startTracking("artist_albums");
                item.setParentTitle(this.mediaItem.getTitle());
                onShowDetails(item, false, (ArrayList<MediaItem>) (ArrayList<?>) items);
                item.setSubSection("artist_albums");
            } else if (item.getMediaType() == MediaType.LIVE) {
                HomeActivity.instance.onRadioItemClick(item, MediaCategoryType.LIVE_STATIONS);
            } else if (item.getMediaType() == MediaType.ARTIST_OLD) {
                onShowArtist(item);
            } else if (item.getMediaType() == MediaType.PLAYLIST) {
                startTracking("artist_playlists");
                item.setParentTitle(this.mediaItem.getTitle());
                item.setSubSection("artist_playlists");
                onShowDetails(item, false, (ArrayList<MediaItem>) (ArrayList<?>) items);
            } else if (item.getMediaType() == MediaType.VIDEO) {
                onShowDetails(item, false, (ArrayList<MediaItem>) (ArrayList<?>) items);
            }
        }
    }

    /**
     * Tracks are tagged with this screen's item only when that item is a PLAYLIST or ALBUM;
     * otherwise they are queued untagged. Queuing needs both HomeActivity.instance and its player
     * bar.
     */
    public void queueTracks(List<Track> tracks, String section, String subSection) {
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            for (Track mTrack : tracks) {
                mTrack.setTag(mediaItem);
            }
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            for (Track mTrack : tracks) {
                mTrack.setTag(mediaItem);
            }
        }
        if (HomeActivity.instance != null && HomeActivity.instance.playerBar != null) {
            HomeActivity.instance.playerBar.addToQueue(tracks, section, subSection);
        }
    }

    /**
     * For a PODCAST item a music ALBUM item is built from its album id and opened in
     * ContentFragment; any other type opens VideoAlbumFragment with a video-content item that
     * carries the album id both in its constructor and through setAlbumId.
     */
    @Override
    public void onShowAlbum(MediaItem item, boolean allItems) {
        if (getActivity() == null) {
            return;
        }
        if (item.getMediaType() == MediaType.PODCAST) {

            MediaItem openMediaItem = new MediaItem(item.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0, sourceSection);
            openMediaItem.setMediaContentType(MediaContentType.MUSIC);
            openMediaItem.setCategory(item.getCategory());
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            ContentFragment fragment = new ContentFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIA_ITEM", openMediaItem);
            bundle.putString("flurry_source_section", sourceSection);
            bundle.putString("flurry_sub_source_section", TextUtils.isEmpty(subSourceSection) ? sourceSection : subSourceSection);
            fragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
                    R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivitySearch111");
            fragmentTransaction.addToBackStack("MediaDetailsActivitySearch111");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            VideoAlbumFragment fragment = new VideoAlbumFragment();
            MediaItem mediaItem = new MediaItem(0, "", "", "", "", "", MediaType.PODCAST.toString(), 0, item.getAlbumId(), ScreenSource.artist_detail.toString());
            mediaItem.setAlbumId(item.getAlbumId());
            mediaItem.setMediaContentType(MediaContentType.VIDEO);
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            bundle.putString("title", item.getAlbumName());
            bundle.putString("flurry_source_section", "");
            try {
                fragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit,
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit);
                fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "VideoAlbumFragment");
                fragmentTransaction.addToBackStack("VideoAlbumFragment");
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Acts only on MUSIC content and only when items has rows. Every MediaItem row becomes a
     * Track, MediaItemDetail rows are skipped, and playback starts at the clicked episode's
     * position; with no match it starts at 0. The details are saved under the first track's id,
     * and any exception is logged with a fixed tag.
     */
    @Override
    public void onPlayNow(MediaItem item) {
        try {
            if (item.getMediaContentType() == MediaContentType.MUSIC) {
                if (items == null || items.size() == 0) {
                    return;
                }
                List<Track> tracks = new ArrayList<Track>();

                int index = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof MediaItem) {
                        MediaItem mediaItem = (MediaItem) items.get(i);

                        if ((item != null) && (mediaItem.getId() == item.getId())) {
                            // The filters and sorts keep all MediaItem rows ahead of the
                            // MediaItemDetail rows, so the index in items equals the index in
                            // tracks: clicking the third episode gives index 2.
                            index = i;
                        }
                        Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), sourceSection);
                        track.setSubSourceSection(subSourceSection);
                        track.setPlaySection("episode");
                        track.setContentTypeId(mediaItem.getContentTypeId());
                        tracks.add(track);
                    }
                }
                lastSelectedItem = null;

                ((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection, index);
                AudioCacheManager.setPodcastQueue(true);
                AudioCacheManager.saveMediaDetails(getActivity(), tracks.get(0).getId() + "", MediaType.PODCAST.name(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(podcastDetails));
            }

        } catch (Exception e) {
            AppLogger.logDebug(PodcastDetailFragment.class.getName() + ":1076", e.toString());
        }
    }

    /**
     * Both the episode item and its Track are tagged with this screen's podcast item before being
     * handed to the offline saver, and the sub-source is left empty.
     */
    public void downloadTrack(MediaItem mediaItem) {
        final Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
        track.setSubSourceSection("");
        mediaItem.tag = this.mediaItem;
        track.setTag(this.mediaItem);
        AudioCacheUtils.saveOffline(getActivity(), mediaItem, track);
    }

    /**
     * MUSIC tracks are saved only when their cache state is null or NOT_CACHED, so cached or
     * partly cached tracks get the already-offline toast. Albums and playlists are fetched with
     * the save option and handled in onSuccess. Non-music items go through the video cache check.
     * MUSIC items of other types, such as PODCAST, are ignored here.
     */
    @Override
    public void onSaveOffline(MediaItem item) {
        if (item.getMediaContentType() == MediaContentType.MUSIC) {

            if (item.getMediaType() == MediaType.TRACK) {
                CacheStateHolder.CacheState cacheState = AudioCacheManager.getTrackCacheState(getActivity(), item.getId() + "");
                if (cacheState != null && cacheState != CacheStateHolder.CacheState.NOT_CACHED) {
                    AppUtils2.makeToast(getActivity(), getString(R.string.already_offline_message_song), Toast.LENGTH_SHORT).show();
                } else {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), sourceSection);
                    track.setSubSourceSection(subSourceSection);
                    AudioCacheUtils.saveOffline(getActivity(), item, track);
                    AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuSong.toString(), item);

                }
            } else if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
                dataManager.fetchMediaItem(item, PlayerOption.OPTION_SAVE_OFFLINE, this);
                if (item.getMediaType() == MediaType.ALBUM)
                    AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuAlbum.toString(), item);
                else
                    AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuPlaylist.toString(), item);
            }
        } else {
            CacheStateHolder.CacheState cacheState = AudioCacheManager.getVideoCacheState(getActivity(), item.getId() + "");
            if (cacheState != null && cacheState != CacheStateHolder.CacheState.NOT_CACHED) {
                AppUtils2.makeToast(getActivity(), getString(R.string.already_offline_message_video), Toast.LENGTH_SHORT).show();
            } else {
                item.screensource = ScreenSource.artist_detail.toString();
                AudioCacheUtils.saveOffline(getActivity(), item, null);
                AppUtils2.logLongPressEvent(getActivity(), LongPressMenu.LongPressMenuVideo.toString(), item);
            }
        }
    }

    /**
     * Inside ArtistDetailActivity a new activity is started, and only when HomeActivity.instance
     * exists; in any other host another PodcastDetailFragment is stacked with the item. In both
     * cases the current source becomes the new screen's sub-source.
     */
    @Override
    public void onShowArtist(MediaItem item) {
        startTracking("similar_artist");
        item.setSubSection("similar_artist");
        if (getActivity() instanceof ArtistDetailActivity) {
            if (HomeActivity.instance != null) {
                Intent intent = new Intent(getActivity(), ArtistDetailActivity.class);
                intent.putExtra("EXTRA_MEDIAITEM_DATA", item);
                intent.putExtra("flurry_source_section", ScreenSource.similar_artist_detail.toString());
                intent.putExtra("flurry_sub_source_section", sourceSection);
                getActivity().startActivity(intent);
            }
        } else {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            PodcastDetailFragment fragment = new PodcastDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIAITEM_DATA", item);
            bundle.putString("flurry_source_section", ScreenSource.similar_artist_detail.toString());
            bundle.putString("flurry_sub_source_section", sourceSection);
            fragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter,
                    R.anim.screen_slide_bottom_exit,
                    R.anim.screen_slide_bottom_enter,
                    R.anim.screen_slide_bottom_exit);
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "ArtistDetailFragment");
            fragmentTransaction.addToBackStack("ArtistDetailFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * PODCAST episodes are looked up in the track cache like TRACKs; types not listed return null,
     * which callers treat as not CACHED.
     */
    CacheStateHolder.CacheState getCacheState(MediaItem item) {
        CacheStateHolder.CacheState cacheState = null;
        if (item.getMediaType() == MediaType.TRACK) {
            cacheState = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), item.getId() + "");
        } else if (item.getMediaType() == MediaType.ALBUM) {
            cacheState = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(), item.getId() + "");
        } else if (item.getMediaType() == MediaType.PODCAST) {
            cacheState = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), item.getId() + "");
        } else if (item.getMediaType() == MediaType.PLAYLIST) {
            cacheState = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(), item.getId() + "");
        } else if (item.getMediaType() == MediaType.VIDEO) {
            cacheState = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(), item.getId() + "");
        }
        return cacheState;
    }

    /**
     * Needs an activity and MUSIC content. A PODCAST episode is queued directly as one Track;
     * other types are fetched with the add-to-queue option and queued when onSuccess receives
     * them. Exceptions are dropped without logging.
     */
    @Override
    public void onAddToQueue(MediaItem item) {
        try {
            if (getActivity() != null && item.getMediaContentType() == MediaContentType.MUSIC) {
                if (item.getMediaType() == MediaType.PODCAST) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), sourceSection);
                    track.setSubSourceSection(subSourceSection);
                    List<Track> tracks = new ArrayList<Track>();
                    tracks.add(track);
                    startTracking("podcast");
                    track.setPlaySection("podcast");
                    ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);

                } else {
                    dataManager.fetchMediaItem(item, PlayerOption.OPTION_ADD_TO_QUEUE, this);

                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onIndexSelected(Track track, int index) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The popup rows are built in a fixed order that getView and its row taps depend on: 0 and
        // 2 are headers, 1 is the Date toggle, and 3 to 5 are filters. The list-level click
        // listener only dismisses; each row's own listener does the work.
        if (id == R.id.podcast_episodes_icon) {
            sortPopup = new ListPopupWindow(getContext());
            sortPopup.setWidth(500);
            sortPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sortPopup.dismiss();
                }
            });
            List<String> modes = new ArrayList<>();
            modes.add("Sort By");
            modes.add("Date");
            modes.add("Filter");
            modes.add("All Episodes");
            modes.add("Download");
            modes.add("Unplayed");
            sortPopup.setAnchorView(view);
            SortPopupAdapter sortPopupAdapter = new SortPopupAdapter(getActivity(), modes, sortIndex, sortAscending);
            sortPopup.setAdapter(sortPopupAdapter);
            // The popup opens only when details exist and hold at least one episode.
            if (podcastDetails != null && podcastDetails.getEpisodeList().getMediaItems().size() > 0) {
                sortPopup.show();
            }
        } else if (id == R.id.btn_play || id == R.id.btn_play1) {
            playEpisodes();
        } else if (id == R.id.btn_follow || id == R.id.btn_follow1) {
            if (mediaItem != null) {
                // The current button text decides the action. Both buttons switch to the opposite
                // text and style before the request is sent, and are disabled until onSuccess or
                // onFailure enables them again and, on failure, restores the previous state.
                if (followButton.getText().equals(getActivity().getString(R.string.str_follow))) {
                    followButton.setEnabled(false);
                    followButton1.setEnabled(false);
                    followButton.setText(getActivity().getString(R.string.str_unfollow));
                    followButton1.setText(getActivity().getString(R.string.str_unfollow));
                    setFollowButtonStyle(false);
                    dataManager.toggleFavourite(String.valueOf(mediaItem.getId()), "podcast_album", this);
                    progressBar.setVisibility(View.VISIBLE);
                    AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), "podcast_album", String.valueOf(mediaItem.getId()));
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), AnalyticsAction.Favorite.toString(), null, 0L);
                } else {
                    setFollowButtonStyle(true);
                    followButton.setText(getActivity().getString(R.string.str_follow));
                    followButton1.setText(getActivity().getString(R.string.str_follow));
                    followButton.setEnabled(false);
                    followButton1.setEnabled(false);
                    dataManager.removeFavourite(String.valueOf(mediaItem.getId()), "podcast_album", this);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Casts the host to MainActivity without checking, so another host fails here. Arguments are
     * read once; absent keys leave the field defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarVisible(false);
        ((MainActivity) getActivity()).setTabsVisible(false);
        ((MainActivity) getActivity()).setDrawerEnabled(false);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideHomeTabs();
            ((HomeActivity) getActivity()).hideHomeHeader();
        }

        adManager = AdManager.getInstance(getActivity());
        AppUtils2.translateText(getActivity(), getResources().getString(R.string.search_results_layout_bottom_text_album_playlist));
        dataManager = DataManager.getInstance(getActivity());
        AnalyticsTracker.trackScreen(getActivity(), PodcastDetailFragment.class.getName());
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("EXTRA_MEDIAITEM_DATA")) {
            mediaItem = (MediaItem) bundle.getSerializable("EXTRA_MEDIAITEM_DATA");
        }
        if (bundle != null && bundle.containsKey("flurry_sub_source_section")) {
            subSourceSection = bundle.getString("flurry_sub_source_section");
        }

        if (bundle != null && bundle.containsKey("flurry_source_section")) {
            sourceSection = (String) bundle.get("flurry_source_section");
        }

        if (bundle != null && bundle.containsKey("isnotification")) {
            // The (boolean) casts unbox the stored value, so a key present with a non-Boolean
            // value throws ClassCastException.
            fromNotification = (boolean) bundle.get("isnotification");
        }
        if (bundle != null && bundle.containsKey("isneedtoplay")) {
            needToPlay = (boolean) bundle.get("isneedtoplay");
        }

        if (bundle != null && bundle.containsKey("moreContnetType")) {
            moreContentType = (String) bundle.get("moreContnetType");
        }

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        favoriteReceiver = new FavoriteStateReceiver(this);
        if (cacheReceiver == null) {
            cacheReceiver = new CacheStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");
            getActivity().registerReceiver(cacheReceiver, intentFilter);
        }

        cacheKey = ImageLoader.REQUEST_TAG;
        // fragmentView is not inflated yet at this point; setupToolbar reads it, and the exception
        // that follows is caught and logged inside refreshHeader. The fragment's own toolbar is
        // built from onViewCreated.
        refreshHeader(false, false);
        durationReceiver = new DurationReceiver();
        IntentFilter intentFilter = new IntentFilter("com.ixtania.myplay.activity.intent.action.podcast_duration_updated");
        IxtaniaApplication.getInstance().registerReceiver(durationReceiver, intentFilter);
    }

    /**
     * initViews and initEpisodesList must run before the request, because an answer touches
     * episodesList and episodesText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_podcast_details, container, false);
        initViews(fragmentView);
        initEpisodesList(fragmentView);
        if (AppUtils2.isOnline()) {
            dataManager.fetchStreamUrl(mediaItem, this);
        } else {
            // Offline, the cached response for this podcast id is parsed by a StreamUrlRequest and
            // fed straight into onSuccess with the same id the details branch handles, so the
            // screen is filled synchronously before onCreateView returns.
            String response = AudioCacheManager.getCachedResponse(IxtaniaApplication.getAppContext(), "" + mediaItem.getId());
            if (!TextUtils.isEmpty(response)) {
                StreamUrlRequest streamUrlRequest = new StreamUrlRequest(IxtaniaApplication.getAppContext(), mediaItem, AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getUserId(), AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getSessionId(), DeviceInfo.getInstance(IxtaniaApplication.getAppContext()).getHardwareId());
                try {
                    Map<String, Object> responseMap = null;
                    try {
                        responseMap = streamUrlRequest.parseResponse(response);
                    } catch (ResponseException e) {
                        e.printStackTrace();
                    } catch (PlaceholderAd e) {
                        e.printStackTrace();
                    }
                    // If parsing throws one of the two exceptions caught just above, responseMap
                    // is still null and onSuccess is not called.
                    if (responseMap != null) {
                        onSuccess(200466, responseMap);
                    }
                } catch (ParseFailedException e) {
                    e.printStackTrace();
                } catch (AuthException e) {
                    e.printStackTrace();
                } catch (ConnectionException e) {
                    e.printStackTrace();
                } catch (InterruptedRequestException e) {
                    e.printStackTrace();
                }
            }
        }
        // In the offline path this runs after onSuccess has already finished, so the spinner stays
        // visible until a later answer or failure hides it.
        progressBar.setVisibility(View.VISIBLE);

        // A distinct trace name is used when the screen was opened from recently played;
        // onDestroyView stops all traces.
        if (!TextUtils.isEmpty(sourceSection) && sourceSection.equals(ScreenSource.recently_played.toString())) {
            AnalyticsTracker2.startTrace("Recently_played_radio_artist");
        } else {
            AnalyticsTracker2.startTrace("podcast_detail");
        }

        return fragmentView;
    }

    /**
     * Lists and views are dropped so later use fails fast. Receivers are unregistered with the
     * context each was registered with; the activity is still attached here, since onDestroy runs
     * before onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        episodeItems.clear();
        episodeItems = null;
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        adapter = null;
        imageLoader = null;
        episodesList = null;

        if (items != null) {
            items = null;
        }

        if (podcastDetails != null) {
            podcastDetails = null;
        }
        if (cacheReceiver != null) {
            getActivity().unregisterReceiver(cacheReceiver);
        }
        if (durationReceiver != null) {
            IxtaniaApplication.getInstance().unregisterReceiver(durationReceiver);
        }

        cacheReceiver = null;
        favoriteReceiver = null;
        adapter = null;
        imageLoader = null;
        broadcastManager = null;
        appBar = null;
        durationMap = null;
        AppUtils2.releaseResources(HomeActivity.instance);
    }

    @Override
    public void onDestroyView() {
        stopTracking();
        AnalyticsTracker2.stopAllTraces();
        super.onDestroyView();
    }

    /**
     * Re-enables both follow buttons. For 200201, whose success branch reads the add-to-favorite
     * result, the buttons go back to Follow; for 200202 they go back to Unfollow, undoing what the
     * follow click set ahead of its request.
     */
    @Override
    public void onFailure(int i, ApiRequest.ErrorCode errorCode, String s) {
        progressBar.setVisibility(View.GONE);
        followButton.setEnabled(true);
        followButton1.setEnabled(true);
        if (i == 200201) {
            followButton.setText(getActivity().getString(R.string.str_follow));
            followButton1.setText(getActivity().getString(R.string.str_follow));
            setFollowButtonStyle(true);
        } else if (i == 200202) {
            followButton.setText(getActivity().getString(R.string.str_unfollow));
            followButton1.setText(getActivity().getString(R.string.str_unfollow));
            setFollowButtonStyle(false);
        }
        hideProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The fragment's own follow answers broadcast this action, so its receiver updates the buttons
     * for this screen as well as for any other listener.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("action_media_item__favorite_state_changed");
        broadcastManager.registerReceiver(favoriteReceiver, intentFilter);
    }

    /**
     * Called when a request starts; the artist spinner is shown for every id except 200303.
     */
    @Override
    public void onStart(int i) {
        if (i != 200303) {
            showProgress();
        } else if (i == 200415) {
            showProgress();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        broadcastManager.unregisterReceiver(favoriteReceiver);
    }

    /**
     * Stops the previous trace first, so only one named trace from this screen runs at a time; an
     * empty name starts nothing.
     */
    private void startTracking(String section) {
        stopTracking();
        trackingId = section;
        if (!TextUtils.isEmpty(trackingId)) {
            AnalyticsTracker2.startTrace(trackingId);
        }
    }

    private void stopTracking() {
        if (!TextUtils.isEmpty(trackingId)) {
            AnalyticsTracker2.stopTrace(trackingId);
        }
    }

    /**
     * Plays the episodes in the order now shown, from the first one, so after a sort the queue
     * follows the sort and episodes hidden by a filter are left out. playNow is called even when
     * no MediaItem rows exist; only saving the details needs at least one track.
     */
    private void playEpisodes() {
        if (items == null || items.size() == 0) {
            return;
        }
        List<Track> tracks = new ArrayList<Track>();
        if (podcastDetails != null) {
            // The loop runs over items and takes only the MediaItem entries, which are the
            // episodes currently shown.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof MediaItem) {
                    MediaItem mediaItem = (MediaItem) items.get(i);
                    Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), sourceSection);
                    track.setSubSourceSection(subSourceSection);
                    track.setPlaySection("episode");
                    track.setContentTypeId(mediaItem.getContentTypeId());
                    tracks.add(track);
                }
            }
            lastSelectedItem = null;
            ((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection, 0);
            AudioCacheManager.setPodcastQueue(true);
            if (tracks.size() > 0) {
                AudioCacheManager.saveMediaDetails(getActivity(), tracks.get(0).getId() + "", MediaType.PODCAST.name(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(podcastDetails));
            }
        }
    }

    @Override
    public void onSuccess(int i, Map<String, Object> map) {
        // Answers arriving after the fragment has left its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        if (i == 200466) {
            // After binding the header, another request is started and the spinner shown again for
            // it; it stays until a later answer or failure hides it.
            progressBar.setVisibility(View.GONE);
            podcastDetails = (PodcastDetails) map.get("result_key_object_media_items");
            bindPodcastDetails(podcastDetails);
            dataManager.fetchPlaylistMedia(mediaItem, this);
            progressBar.setVisibility(View.VISIBLE);
            if (podcastDetails != null) {
                // items is a new list here, so any similar rows appended by an earlier similar
                // answer are dropped.
                items = new ArrayList<>();
                items.addAll(getEpisodes(podcastDetails));
                // The adapter is created only once, also for a show with no episodes yet (the later
                // answers refresh it). A later call with details keeps the existing adapter and its
                // own copy of the list.
                if (items != null && adapter == null) {
                    adapter = new PodcastDetailsAdapter(items);
                    adapter.setListener(this);
                    episodesList.setAdapter(adapter);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            dataManager.fetchArtistInfo(mediaItem.getId(), this);
            // Playback on open from a notification starts here, once episode rows exist.
            if (fromNotification) {
                playEpisodes();
            }
        } else if (i == 200468) {
            progressBar.setVisibility(View.GONE);
            similarPodcasts = (PodcastSimilar) map.get("result_key_object_media_items");

            similarItems = new ArrayList<>();
            if (similarPodcasts != null) {
                for (Podcast similar : similarPodcasts.getPodcasts()) {
                    MediaItem mediaItem = new MediaItem(similar);
                    similarItems.add(mediaItem);
                }
                // Needs at least two similar podcasts. Each pass takes two: with five, the rows
                // become (p0, p1), (p2, p3) and (p4, none), because reading a sixth entry throws,
                // is logged, and the row is still added with only its first item. Only the row
                // built when i1 is 0 or 1, the first, gets the "You May Also Like" title without a
                // more link.
                if (similarPodcasts.getPodcasts() != null && similarPodcasts.getPodcasts().size() >= 2) {
                    // Consecutive similar podcasts are paired into two-column rows.
                    for (int i1 = 0; i1 < similarPodcasts.getPodcasts().size(); i1++) {
                        boolean needToAdd;
                        MediaItemDetail mediaItemDetail = new MediaItemDetail();
                        try {
                            MediaItem artistItem = new MediaItem((Podcast) similarPodcasts.getPodcasts().get(i1));
                            artistItem.setSectionName("You May Also Like");
                            mediaItemDetail.setFirstItem(artistItem);
                            mediaItemDetail.setMediaType(artistItem.getMediaType());
                            i1 = i1 + 1;
                            mediaItemDetail.setFirstPosition(i1);
                            needToAdd = true;
                        } catch (Exception e) {
                            AppLogger.logException(e);
                            needToAdd = false;
                        }

                        try {
                            MediaItem userArtistItem = new MediaItem((Podcast) similarPodcasts.getPodcasts().get(i1));
                            userArtistItem.setSectionName("You May Also Like");
                            mediaItemDetail.setSecondItem(userArtistItem);
                            mediaItemDetail.setSecondPosition(i1 + 1);
                            needToAdd = true;
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }

                        if (needToAdd) {
                            if (i1 == 0 || i1 == 1) {
                                mediaItemDetail.setTitle("You May Also Like");
                                mediaItemDetail.setShowMore(false);
                            }

                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            items.add(mediaItemDetail);
                        }
                    }
                    // The pair rows reach the screen only through replaceItems; without an adapter
                    // they remain only in items.
                    if (items.size() > 0 && adapter != null) {
                        adapter.replaceItems(items);
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (i == 200413) {
            ArtistBucket bucket = (ArtistBucket) map.get("result_key_object_media_items");
        } else if (i == 200015) {
            try {
                MediaItem selectedMediaItem = (MediaItem) map.get("response_key_media_item");
                if (selectedMediaItem.getMediaType() == MediaType.ALBUM || selectedMediaItem.getMediaType() == MediaType.PLAYLIST) {
                    MediaSetDetails mediaDetails = (MediaSetDetails) map.get("response_key_media_details");
                    PlayerOption option = (PlayerOption) map.get("response_key_player_option");
                    List<Track> tracks = mediaDetails.getTracks(sourceSection);
                    if (selectedMediaItem.getMediaType() == MediaType.PLAYLIST) {
                        selectedMediaItem.setTrackCount(mediaDetails.getNumberOfTracks());
                        for (Track track : tracks) {
                            track.setTag(selectedMediaItem);
                            track.setParentTitle(mediaItem.getTitle());
                            track.sourcesection = sourceSection;
                            track.subsourcesection = subSourceSection;
                            track.setPlaySection("artist_playlists");
                        }
                        startTracking("artist_playlists");
                    } else if (selectedMediaItem.getMediaType() == MediaType.ALBUM) {
                        for (Track track : tracks) {
                            track.setAlbumName(mediaDetails.getTitle());
                            track.setParentTitle(mediaItem.getTitle());
                            track.setTag(selectedMediaItem);
                            track.sourcesection = sourceSection;
                            track.subsourcesection = subSourceSection;
                            track.setPlaySection("artist_albums");
                        }
                        startTracking("artist_albums");
                    }

                    if (option == PlayerOption.OPTION_PLAY_NOW) {
                        ((MainActivity) getActivity()).playerBar.playNow(tracks, null, ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), "" + selectedMediaItem.getId(), selectedMediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(mediaDetails));
                    } else if (option == PlayerOption.OPTION_PLAY_NEXT) {
                        ((MainActivity) getActivity()).playerBar.playNext(tracks, ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), "" + selectedMediaItem.getId(), selectedMediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(mediaDetails));
                    } else if (option == PlayerOption.OPTION_ADD_TO_QUEUE) {
                        ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), "" + selectedMediaItem.getId(), selectedMediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(mediaDetails));
                    } else if (option == PlayerOption.OPTION_SAVE_OFFLINE) {

                        // Saving is only needed when at least one track is not cached yet.
                        boolean canSave = false;
                        Iterator<Track> iterator = tracks.iterator();
                        while (iterator.hasNext()) {
                            if (AudioCacheManager2.getTrackCacheState("" + iterator.next().getId()) == CacheStateHolder.CacheState.NOT_CACHED) {
                                canSave = true;
                                break;
                            }
                        }

                        if (!canSave) {
                            if (selectedMediaItem.getMediaType() == MediaType.ALBUM) {
                                AppUtils2.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_album), Toast.LENGTH_SHORT).show();
                            } else if (selectedMediaItem.getMediaType() == MediaType.PLAYLIST) {
                                AppUtils2.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_playlist), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (selectedMediaItem.getMediaType() == MediaType.ALBUM) {
                                for (Track mTrack : tracks) {
                                    mTrack.setTag(selectedMediaItem);
                                }
                            }
                            mediaDetails.setMediaType(selectedMediaItem.getMediaType());
                            AudioCacheUtils.saveTracksOffline(getActivity(), tracks, mediaDetails);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logDebug(PodcastDetailFragment.class.getName() + ":679", e.toString());
            }

        } else if (i == 200201) {
            try {
                progressBar.setVisibility(View.GONE);
                followButton.setEnabled(true);
                followButton1.setEnabled(true);

                BaseIxtaniaResponse ixtaniaResponse = (BaseIxtaniaResponse) map.get("result_key_add_to_favorite");
                // UI work and the success broadcast run only while the fragment is attached, not
                // being removed, and its activity is not finishing. A code of 1 counts as success.
                if (!isDetached() && !isRemoving() && getActivity() != null && !getActivity().isFinishing()) {
                    if (ixtaniaResponse != null && ixtaniaResponse.getCode() == 1) {
                        AppUtils2.makeToast(getActivity(), ixtaniaResponse.getMessage(), Toast.LENGTH_LONG).show();
                        AppboyEvents.logMediaEvent(getActivity(), AppboyEvents.favourited, mediaItem.getMediaType(), null, mediaItem, null);
                        Intent intent = new Intent("action_media_item__favorite_state_changed");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_media_item", mediaItem);
                        // The same item goes under both the item key and the artist key;
                        // FavoriteStateReceiver matches on the artist key's id.
                        bundle.putSerializable("extra_media_item_artist", mediaItem);
                        bundle.putBoolean("extra_media_item_favorite_is_favorite", true);
                        bundle.putInt("extra_media_item_favorite_count", 0);
                        intent.putExtras(bundle);
                        broadcastManager.sendBroadcast(intent);
                        // Success also registers the device for this id and logs a follow event
                        // under the podcast's title.
                        dataManager.registerDevice("" + mediaItem.getId(), "ondemandradio", "favorite", this);
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("artist_name", mediaItem.getTitle());
                        ContentTracker.trackEvent("follow_artist", map1);

                    } else {
                        followButton.setText(getActivity().getString(R.string.str_follow));
                        followButton1.setText(getActivity().getString(R.string.str_follow));
                        AppUtils2.makeToast(getActivity(), getResources().getString(R.string.favorite_error_saving, mediaItem.getTitle()), Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else if (i == 200202) {
            try {
                progressBar.setVisibility(View.GONE);
                followButton.setEnabled(true);
                followButton1.setEnabled(true);
                BaseIxtaniaResponse ixtaniaResponse = (BaseIxtaniaResponse) map.get("result_key_remove_from_favorite");
                if (ixtaniaResponse != null && ixtaniaResponse.getCode() == 1) {
                    AppUtils2.makeToast(getActivity(), ixtaniaResponse.getMessage(), Toast.LENGTH_LONG).show();
                    AppboyEvents.logFavouritedEvent(getActivity(), AppboyEvents.favourited, mediaItem.getMediaType(), null, mediaItem);
                    Intent intent = new Intent("action_media_item__favorite_state_changed");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_media_item", mediaItem);
                    bundle.putSerializable("extra_media_item_artist", mediaItem);
                    bundle.putBoolean("extra_media_item_favorite_is_favorite", false);
                    bundle.putInt("extra_media_item_favorite_count", 0);
                    intent.putExtras(bundle);
                    broadcastManager.sendBroadcast(intent);
                } else {
                    // On a failed removal the buttons return to Unfollow and a toast names the
                    // podcast; the success case broadcasts a not-favorite state.
                    setFollowButtonStyle(false);
                    followButton.setText(getActivity().getString(R.string.str_unfollow));
                    followButton1.setText(getActivity().getString(R.string.str_unfollow));
                    AppUtils2.makeToast(getActivity(), getResources().getString(R.string.favorite_error_removing, mediaItem.getTitle()), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else if (i == 200423) {
            try {
                // Both values are unboxed; a missing key throws a NullPointerException, which is
                // caught and printed, and the buttons keep their state.
                boolean check = (boolean) map.get("success");
                if (check) {
                    userFavorite = (int) map.get("user_fav");
                    if (userFavorite == 0) {
                        followButton.setVisibility(View.VISIBLE);
                        followButton1.setVisibility(View.VISIBLE);
                        followButton.setText(getActivity().getString(R.string.str_follow));
                        followButton1.setText(getActivity().getString(R.string.str_follow));
                        setFollowButtonStyle(true);
                    } else if (userFavorite == 1) {
                        followButton.setVisibility(View.VISIBLE);
                        followButton1.setVisibility(View.VISIBLE);
                        followButton.setText(getActivity().getString(R.string.str_unfollow));
                        followButton1.setText(getActivity().getString(R.string.str_unfollow));
                        setFollowButtonStyle(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i == 200415) {
            try {
                // When the map carries a toast entry, the artist spinner is hidden and nothing is
                // played.
                if (map.containsKey("response_key_toast")) {
                    AppUtils2.makeToast(getActivity(), "" + map.get("response_key_toast"), Toast.LENGTH_LONG);
                    hideProgress();
                    return;
                }
                SearchResponse searchResponse = (SearchResponse) map.get("response_key_search");
                searchResponse.setType((String) map.get("response_key_type"));
                List<MediaItem> mediaItems = searchResponse.getMediaItems();
                if (mediaItems != null && mediaItems.size() != 0) {
                    List<Track> tracks = new ArrayList<Track>();
                    int index = 0;
                    for (int i1 = 0; i1 < mediaItems.size(); i1++) {
                        MediaItem mediaItem = mediaItems.get(i1);
                        // Playback starts at lastSelectedItem's position in the results, or at 0
                        // when it is null or absent from them.
                        if (lastSelectedItem != null && (mediaItem.getId() == lastSelectedItem.getId())) {
                            index = i1;
                        }
                        Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), sourceSection);
                        track.setSubSourceSection(subSourceSection);
                        track.setPlaySection("artist_songs");
                        track.setContentTypeId(mediaItem.getContentTypeId());
                        tracks.add(track);
                    }
                    lastSelectedItem = null;
                    ((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection, index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i == 200470) {
            durationMap = (HashMap<Long, PodcastStreamDurations>) map.get("result_object_duration_list");
            try {
                for (Object object : (ArrayList) items) {
                    if (object instanceof MediaItem) {
                        MediaItem obj = (MediaItem) object;
                        if (durationMap != null && durationMap.containsKey(obj.getId())) {
                            PodcastStreamDurations stream = durationMap.get(obj.getId());
                            Long value;
                            // The two divisions by 1000 cancel, leaving streamed / total × 100: 90
                            // 000 streamed of 360 000 gives 25. String.valueOf then parseDouble
                            // accepts any numeric type. A total of 0 gives Infinity, which
                            // longValue turns into Long.MAX_VALUE, so bindItem shows Finished.
                            value = new Double(((Double.parseDouble(String.valueOf(stream.getStreamedDuration())) / 1000) / (Double.parseDouble(String.valueOf(stream.getTotalDuration())) / 1000) * 100)).longValue();
                            obj.setPlayedPercent(value);
                        }
                    }
                }

            } catch (Exception e) {
                // The list is refreshed even when the loop fails, for example when items is still
                // null.
                adapter.notifyDataSetChanged();
            }
            adapter.notifyDataSetChanged();
        }
        // Reached for every answer except the early returns above.
        hideProgress();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Runs after onCreateView has set fragmentView, which setupToolbar reads.
        setupToolbar();
    }

    /**
     * Posts to the UI thread, where runOnUiThread runs at once if already on it. The drawable must
     * be a BitmapDrawable, because of the cast below. The background is faded in from 0.3 alpha
     * over 500 ms.
     */
    void setBlurredBackground(final Bitmap loadedImage, final Drawable drawable, final String imageUrl2) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Bitmap bitmap = blurBitmap(((BitmapDrawable) drawable).getBitmap());

                try {
                    int sdk = Build.VERSION.SDK_INT;
                    // setBackground exists from API 16; older versions use the deprecated
                    // setBackgroundDrawable.
                    if (sdk > 15) {
                        appBar.setBackground(null);
                        appBar.setBackground(new BitmapDrawable(bitmap));
                    } else {
                        appBar.setBackgroundDrawable(null);
                        appBar.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                    AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
                    fadeIn.setDuration(500);
                    appBar.startAnimation(fadeIn);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * Slides in the episode detail screen with this fragment's root view and this fragment as the
     * calling fragment, using the manager this fragment belongs to.
     */
    public void showEpisodeDetails(MediaItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_MEDIA_ITEM", item);
        MediaDetailsFragment mediaDetailsFragment = new MediaDetailsFragment();
        mediaDetailsFragment.setRootView(rootView);
        mediaDetailsFragment.setArguments(bundle);
        mediaDetailsFragment.setCallingFragment(this);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter,
                R.anim.slide_left_exit,
                R.anim.slide_right_enter,
                R.anim.slide_right_exit);
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, mediaDetailsFragment, "detail");
        fragmentTransaction.addToBackStack("detail");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * An open full player is closed first, unless it is animating, and the press is consumed
     * either way. Otherwise, when the player bar is not animating, the top back-stack entry is
     * popped, which may be a screen stacked above this one, or this fragment is removed. While the
     * bar animates, or without a player bar, false is returned.
     */
    @Override
    public boolean onBackPressed() {
        try {
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.playerBar.closeFullMusicPlayer();
                }
                return true;
            }
            if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()) {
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
     * Tries the dominant, dark muted, muted and light muted swatches in that order, then a fixed
     * dark colour, and fades toward the dark or white background colour depending on dark mode.
     * Any exception, such as from a null activity after detach, is ignored.
     */
    private void applyPaletteBackground(Bitmap loadedImage) {
        try {
            Palette palette = Palette.from(loadedImage).generate();
            Palette.Swatch swatch = palette.getDominantSwatch();
            if (swatch == null) {
                swatch = palette.getDarkMutedSwatch();
            }
            if (swatch == null) {
                swatch = palette.getMutedSwatch();
            }
            if (swatch == null) {
                swatch = palette.getLightMutedSwatch();
            }
            int startColor = swatch == null ? getActivity().getResources().getColor(R.color.dark_full_player_bg) : swatch.getRgb();
            int endColor = AppPreferences.getInstance(getContext()).isDarkMode() ? getContext().getResources().getColor(R.color.bg_color_dark) : getContext().getResources().getColor(R.color.white);
            final int colors[] = {startColor, endColor};

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            appBar.setBackground(gradientDrawable);
        } catch (Exception e) {

        }
    }

    private void refreshToolbar() {
        setupToolbar();
    }

    /**
     * Without an activity nothing changes; otherwise both buttons are shown, with Unfollow text
     * and style when followed and Follow text and style when not.
     */
    public void setFollowState(boolean isFollowed) {
        if (getActivity() == null) return;
        if (!isFollowed) {
            followButton.setVisibility(View.VISIBLE);
            followButton1.setVisibility(View.VISIBLE);
            followButton.setText(getActivity().getString(R.string.str_follow));
            followButton1.setText(getActivity().getString(R.string.str_follow));
            setFollowButtonStyle(true);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton1.setVisibility(View.VISIBLE);
            followButton.setText(getActivity().getString(R.string.str_unfollow));
            followButton1.setText(getActivity().getString(R.string.str_unfollow));
            setFollowButtonStyle(false);
        }
    }

    /**
     * Refreshes the host toolbar, then rebuilds this fragment's toolbar; an exception from either
     * is logged and not thrown.
     */
    public void refreshHeader(boolean autoDownload, boolean withProgress) {
        try {
            ((MainActivity) getActivity()).refreshToolbar();
            refreshToolbar();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Compares the chosen label with the same string resources the options menu is built from, so
     * the labels must stay equal. Search-sourced tracks get the search flag first. The popup is
     * cancelled at the end, except when share or view details returns early offline, which leaves
     * it open.
     */
    @Override
    public void onLabelSelected(Track track, String label) {

        String title_download = getResources().getString(R.string.general_download);
        String title_playnext = getResources().getString(R.string.music_detial_3dot_for_playnext);
        String title_addQueue = getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
        String title_playlist = getResources().getString(R.string.more_menu_add_to_playlist);
        getResources().getString(R.string.music_detial_3dot_for_video);
        getResources().getString(R.string.full_player_setting_menu_Trend_This);
        String title_share = getResources().getString(R.string.video_player_setting_menu_share);
        String title_view_details = getResources().getString(R.string.media_details_custom_dialog_long_click_view_details);

        if (sourceSection != null && sourceSection.equals(ScreenSource.Search.toString())) {
            track.setSearchFlag(1);
        }
        if (label.equals(title_download)) {

            MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, 0, track.getParentId(), track.getAlbumId(), track.getScreenSource());

            Intent intent = new Intent(getContext(), DownloadConnectingActivity.class);
            intent.putExtra("extra_media_item", item);
            startActivity(intent);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(AnalyticsKey.TitleOfTheSong.toString(), track.getTitle());
            parameters.put(AnalyticsKey.SourceSection.toString(), sourceSection);
            AnalyticsTracker.logEvent(AnalyticsEvent.Download.toString(), parameters);
        } else if (label.equals(title_playnext)) {

            List<Track> tracks = new ArrayList<>();
            tracks.add(track);
            MainActivity mainActivity = HomeActivity.instance;
            if (mainActivity != null) {
                PlayerBarFragment barFragment = mainActivity.playerBar;
                if (barFragment != null) {
                    // Play next goes straight to the player bar, and only when
                    // HomeActivity.instance and its player bar both exist.
                    barFragment.playNext(tracks, "mFlurrySubSectionDescription");
                }
            }
        } else if (label.equals(title_addQueue)) {

            List<Track> tracks = new ArrayList<>();
            tracks.add(track);
            queueTracks(tracks, null, null);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(AnalyticsKey.TitleOfTheSong.toString(), track.getTitle());
            parameters.put(mediaItem.getMediaType().toString(), AppUtils2.getContentName(mediaItem));
            String source = PlaySource.TapOnAddToQueueInContextualMenu.toString();
            parameters.put(AnalyticsKey.Source.toString(), source);
            parameters.put(AnalyticsKey.SubSection.toString(), "mFlurrySubSectionDescription");
            AnalyticsTracker.logEvent(AnalyticsEvent.SongSelectedForPlay.toString(), parameters);

        } else if (label.equals(title_playlist)) {
            addToPlaylist(track);
        } else if (label.equals(title_share)) {
            if (!AppUtils2.isOnline()) {
                AppUtils2.showNoNetworkDialog(HomeActivity.instance);
                return;
            }
            shareTrack(track);
        } else if (label.equals(title_view_details)) {
            if (!AppUtils2.isOnline()) {
                AppUtils2.showNoNetworkDialog(HomeActivity.instance);
                return;
            }

            // The item is created as PODCAST and then set to TRACK with content-type id "110" and
            // MUSIC content before the detail screen opens.
            MediaItem item = new MediaItem(track.getId(), track.getTitle(), null, null, null, null, MediaType.PODCAST.toString(), 0, track.getAlbumId(), sourceSection);
            item.setAlbumId(track.getAlbumId());
            item.setMediaContentType(MediaContentType.MUSIC);
            item.setMediaType(MediaType.TRACK);
            item.setSectionName(track.getSectionTitle());
            item.setContentTypeId("110");
            item.setParentId(track.getParentId());
            showEpisodeDetails(item);
        }

        optionsMenu.cancelDialog();

    }

    @Override
    protected void onUserStatusChanged() {
        super.onUserStatusChanged();
        dataManager.fetchUserPlaylistBy(this, "" + mediaItem.getId(), MediaType.PODCAST_ALBUM.toString().toLowerCase());
    }

    @Override
    protected void onUserDataRefreshed() {
        super.onUserDataRefreshed();
        dataManager.fetchUserPlaylistBy(this, "" + mediaItem.getId(), MediaType.PODCAST_ALBUM.toString().toLowerCase());
    }

    /**
     * episodeItems is cleared first so getEpisodes does not add every episode twice. Similar rows
     * are lost along with the old items, and a new adapter is attached only when at least one row
     * remains.
     */
    @Override
    protected void onContentRefresh() {
        super.onContentRefresh();
        if (podcastDetails != null) {
            episodeItems.clear();
            items.clear();
            items.addAll(getEpisodes(podcastDetails));
            if (items != null && items.size() > 0) {
                adapter = new PodcastDetailsAdapter(items);
                adapter.setListener(this);
                episodesList.setAdapter(adapter);
            }
        }
    }

    /**
     * Rows by position: 0 "Sort By" and 2 "Filter" are bold headers that take no clicks, 1 "Date"
     * toggles the sort direction, and 3 to 5 are filters matched by their text in filterEpisodes.
     */
    public class SortPopupAdapter extends BaseAdapter {

        private boolean ascending;
        private List<String> options = new ArrayList<>();
        private Activity activity;
        private LayoutInflater inflater;
        private int selectedIndex;

        SortPopupAdapter(Activity context, List<String> options, int selectedIndex, boolean ascending) {
            this.activity = context;
            this.options = options;
            this.inflater = context.getLayoutInflater();
            this.selectedIndex = selectedIndex;
        }

        /**
         * offset is the number of tail rows left alone: with six similar podcasts it is 3,
         * matching three pair rows. similarItems is null until the similar answer arrives; the
         * resulting exception is caught below and the option has no effect.
         */
        private void filterEpisodes(String option) {
            try {
                if (hiddenItems == null) {
                    hiddenItems = new ArrayList<>();
                }

                List<MediaItem> mediaItems = new ArrayList<>();
                int offset = 0;
                if (similarItems.size() > 2) {
                    offset = similarItems.size() / 2;
                }

                // Hidden episodes go back to the front, not to their old places: after Download
                // hides e1 and e3 from [e1, e2, e3], All Episodes gives [e1, e3, e2].
                if (option.equalsIgnoreCase("All episodes")) {
                    items.addAll(0, hiddenItems);
                    adapter.replaceItems(items);
                    adapter.notifyDataSetChanged();
                    hiddenItems.clear();
                } else if (option.equalsIgnoreCase("Download")) {
                    if (hiddenItems.size() > 0) {
                        items.addAll(0, hiddenItems);
                        hiddenItems.clear();
                    }
                    // Keeps episodes whose cache state is null or anything other than NOT_CACHED.
                    // After a removal i steps back so the shifted entry is checked, and the bound
                    // is recomputed each pass as the list shrinks.
                    for (int i = 0; i < items.size() - offset; i++) {
                        CacheStateHolder.CacheState cacheState;
                        if (items.get(i) instanceof MediaItem) {
                            cacheState = AudioCacheManager2.getTrackCacheState(((MediaItem) items.get(i)).getId() + "");
                            if (cacheState != null && cacheState == CacheStateHolder.CacheState.NOT_CACHED) {
                                hiddenItems.add(items.get(i));
                                items.remove(i);
                                i--;
                            }
                        }
                    }
                    adapter.replaceItems(items);
                    adapter.notifyDataSetChanged();
                } else if (option.equalsIgnoreCase("unplayed")) {
                    if (hiddenItems.size() > 0) {
                        items.addAll(0, hiddenItems);
                        hiddenItems.clear();
                    }
                    for (int i = 0; i < items.size() - offset; i++) {
                        MediaItem item;
                        if (items.get(i) instanceof MediaItem) {
                            item = (MediaItem) items.get(i);
                            // Any played percentage above zero counts as played and hides the
                            // episode.
                            if (item.getPlayedPercent() > 0) {
                                hiddenItems.add(items.get(i));
                                items.remove(i);
                                i--;
                            }
                        }
                    }
                    adapter.replaceItems(items);
                    adapter.notifyDataSetChanged();
                } else if (option.equalsIgnoreCase("ascending")) {
                    // Collects the episode rows ahead of the untouched tail, sorts them with
                    // MediaItem.DateComparator, and writes them back over the first positions,
                    // leaving the pair rows in place.
                    for (int i = 0; i < items.size() - offset; i++) {
                        if (items.get(i) instanceof MediaItem) {
                            mediaItems.add((MediaItem) items.get(i));
                        }
                    }
                    Collections.sort(mediaItems, new MediaItem.DateComparator());

                    for (int i = 0; i < mediaItems.size(); i++) {
                        items.set(i, mediaItems.get(i));
                    }
                    adapter.replaceItems(items);
                    adapter.notifyDataSetChanged();
                } else if (option.equalsIgnoreCase("descending")) {
                    for (int i = 0; i < items.size() - offset; i++) {
                        if (items.get(i) instanceof MediaItem) {
                            mediaItems.add((MediaItem) items.get(i));
                        }
                    }
                    Collections.sort(mediaItems, new MediaItem.DateComparator());
                    // Descending is the comparator's order reversed.
                    Collections.reverse(mediaItems);
                    for (int i = 0; i < mediaItems.size(); i++) {
                        items.set(i, mediaItems.get(i));
                    }
                    adapter.replaceItems(items);
                    adapter.notifyDataSetChanged();
                }
                mediaItems.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getItem(int i) {
            return options.get(i);
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * All row setup, including the click listener, happens only when a new row view is
         * inflated; a reused view gets just its title. Every popup opening creates a new adapter,
         * so rows reflect the latest sortIndex and sortAscending.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            PopupItemHolder holder;
            if (view == null) {
                holder = new PopupItemHolder();
                view = inflater.inflate(R.layout.item_list_popup_window, null);
                holder.title = (TextView) view.findViewById(R.id.text_title);
                holder.icon = (ImageView) view.findViewById(R.id.button1);
                holder.check = (GlymphTextView) view.findViewById(R.id.button2);
                holder.root = (LinearLayout) view.findViewById(R.id.llmain);

                if (AppPreferences.getInstance(getContext()).isDarkMode()) {
                    holder.root.setBackgroundColor(getContext().getResources().getColor(R.color.dark_full_player_bg));
                    holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
                    holder.icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                    holder.check.setTextColor(getContext().getResources().getColor(R.color.white));
                }

                if (position == 0 || position == 2) {
                    holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
                    holder.root.setClickable(false);
                } else {
                    holder.root.setClickable(true);
                    // setForeground on a plain View exists from API 23, so older versions get no
                    // selection highlight.
                    if (Build.VERSION.SDK_INT >= 23) {
                        holder.root.setForeground(view.getContext().getResources().getDrawable(R.drawable.background_selection_dark));
                    }
                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap while sortAscending is true sets it false and runs the
                            // "ascending" branch; the next tap sets it true and runs "descending".
                            if (position == 1) {
                                if (sortAscending) {
                                    ascending = false;
                                    sortAscending = false;
                                    filterEpisodes("ascending");
                                } else {
                                    ascending = true;
                                    sortAscending = true;
                                    filterEpisodes("descending");
                                }
                            } else {
                                sortIndex = position;
                                selectedIndex = position;
                                // The row text is passed on: "All Episodes", "Download" and
                                // "Unplayed" match the filter branches because the comparison
                                // ignores case.
                                filterEpisodes(getItem(position));
                            }
                            sortPopup.dismiss();
                        }
                    });

                }
                if (selectedIndex == position) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                // The arrow on the Date row points one way (270°) while sortAscending is true and
                // the other way (90°) while false.
                if (position == 1) {
                    holder.icon.setVisibility(View.VISIBLE);
                    if (sortAscending) {
                        holder.icon.setRotation(270);
                    } else {
                        holder.icon.setRotation(90);
                    }
                } else {
                    holder.icon.setVisibility(View.GONE);
                }

                // The "Sort By" header never shows a check, even when selectedIndex is 0.
                if (position == 0) {
                    holder.check.setVisibility(View.GONE);
                }

                view.setTag(holder);
            } else {
                holder = (PopupItemHolder) view.getTag();
            }

            holder.title.setText(getItem(position));

            return view;
        }

        /**
         * Caches the row's views, stored as the row view's tag, so reused rows skip the lookups.
         */
        public class PopupItemHolder {
            private TextView title;
            private LinearLayout root;
            private ImageView icon;
            private GlymphTextView check;
        }
    }

    /**
     * Carries a podcast id as a string extra and a streamed duration defaulting to 0; a missing or
     * non-numeric id throws NumberFormatException from Long.parseLong inside onReceive.
     */
    private class DurationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logInfo("onReceive", "onReceive");
            long podcastId = Long.parseLong(intent.getStringExtra("extra_podcast_id"));
            long streamedDuration = intent.getLongExtra("extra_podcast_streamed_duration", 0);
            updateStreamedDuration(podcastId, streamedDuration);
        }
    }

    /**
     * As an inner class it compares against the enclosing fragment's mediaItem and calls its
     * setFollowState. Broadcasts for other ids are ignored, and exceptions such as missing extras
     * are logged.
     */
    private class FavoriteStateReceiver extends BroadcastReceiver {

        private final WeakReference<PodcastDetailFragment> mFragment;

        FavoriteStateReceiver(PodcastDetailFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    MediaItem artist = (MediaItem) bundle.getSerializable("extra_media_item_artist");
                    boolean isFavorite = bundle.getBoolean("extra_media_item_favorite_is_favorite");
                    bundle.getInt("extra_media_item_favorite_count");
                    PodcastDetailFragment fragment = mFragment.get();
                    if (artist != null && (artist.getId() == mediaItem.getId())) {
                        if (isFavorite) {
                            setFollowState(true);
                        } else {
                            setFollowState(false);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Three actions are registered, but only track_cached refreshes the list; the others are
     * logged only.
     */
    class CacheStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * View types: ad 1, title 2, pair row 3, episode 4. onCreateViewHolder makes title and pair
     * holders and gives every other type, ads included, the episode row layout.
     */
    private class PodcastDetailsAdapter extends RecyclerView.Adapter implements View.OnClickListener,
            MediaOptionsDialog.MediaOptionsListener {

        private MediaActionsFragment.MediaActionListener clickListener;
        int adViewType = 1;
        int titleViewType = 2;
        int detailViewType = 3;
        int itemViewType = 4;
        /**
         * Banner layouts kept per adapter position so a banner is not reloaded on every bind;
         * replaceItems starts a new map.
         */
        private HashMap<Integer, RelativeLayout> layoutCache = null;
        List<Object> listItems;

        /**
         * Copies the list, so later changes to the fragment's items are not seen until
         * replaceItems.
         */
        public PodcastDetailsAdapter(List<Object> items) {
            listItems = new ArrayList<>(items);
            layoutCache = new HashMap<Integer, RelativeLayout>();
        }

        /**
         * With an activity and a URL the image is loaded under the shared request tag; otherwise a
         * null URL is loaded so the view gets the default tile. Errors are caught and logged.
         */
        private void loadEpisodeImage(MediaItem dataItem, ImageView imageView) {
            try {
                String url = dataItem.getImageUrl();
                if (getActivity() != null && !TextUtils.isEmpty(url)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    }, url, imageView, R.drawable.background_home_tile_album_default, ImageLoader.REQUEST_TAG);
                } else {
                    imageLoader.loadImage(null, null, imageView, R.drawable.background_home_tile_album_default, null);
                }
            } catch (Error e) {
                AppLogger.logDebug(String.valueOf(PodcastDetailsAdapter.class) + ":701", e.toString());
            }
        }

        /**
         * Acts on the MediaItem at mediaItemPos in the adapter's copy; a pair row at that position
         * fails the cast, and the exception is logged. Play now does nothing, and play next acts
         * only on PODCAST items.
         */
        @Override
        public void onOptionSelected(int actionType, int mediaItemPos, boolean caller, String meu) {
            if (getActivity() != null) {
                String title_detail = getActivity().getString(R.string.caching_text_play);
                String title_addQueue = getActivity().getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
                String title_view_details = getActivity().getString(R.string.media_details_custom_dialog_long_click_view_details);
                String title_general_download = getActivity().getString(R.string.general_download);
                String title_general_download_mp4 = getActivity().getString(R.string.general_download_mp4);
                String title_save_offline = getActivity().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
                String title_playnext = getActivity().getString(R.string.music_detial_3dot_for_playnext);
                String title_viewalbum = getActivity().getString(R.string.music_detial_3dot_for_viewalbum);
                String title_playlist = getActivity().getString(R.string.more_menu_add_to_playlist);
                if (listItems != null && listItems.size() > 0) {
                    try {
                        MediaItem item = (MediaItem) listItems.get(mediaItemPos);

                        String events = AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                        if (item.getMediaType() == MediaType.ALBUM) {
                            events = AnalyticsAction.SearchRecent3DotMenuAlbum.toString();
                        } else if (item.getMediaType() == MediaType.TRACK) {
                            events = AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                        } else if (item.getMediaType() == MediaType.PLAYLIST) {
                            events = AnalyticsAction.SearchRecent3DotMenuPlaylists.toString();
                        } else if (item.getMediaType() == MediaType.VIDEO) {
                            events = AnalyticsAction.SearchRecent3DotMenuVideo.toString();
                        } else if (item.getMediaType() == MediaType.PODCAST) {
                            events = AnalyticsAction.SearchRecent3DotMenuVideo.toString();
                        }
                        if (item != null) {
                            if (meu.equals(title_playlist)) {
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), events, AnalyticsLabel.AddtoPlaylist.toString(), 0L);

                            } else if (meu.equals(title_detail)) {

                            } else if (meu.equals(title_general_download_mp4) || meu.equals(title_general_download)) {

                                Intent intent = new Intent(getActivity(), DownloadConnectingActivity.class);
                                intent.putExtra("extra_media_item", item);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                Map<String, String> parameters = new HashMap<String, String>();
                                parameters.put(AnalyticsKey.TitleOfTheSong.toString(), item.getTitle());
                                parameters.put(AnalyticsKey.SourceSection.toString(), AnalyticsKey.SearchResult.toString());
                                AnalyticsTracker.logEvent(AnalyticsEvent.Download.toString(), parameters);

                            } else if (meu.equals(title_addQueue)) {

                                onAddToQueue(item);
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), events, AnalyticsLabel.Addtoqueue.toString(), 0L);
                            } else if (meu.equals(title_view_details)) {
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), events, AnalyticsLabel.ViewDetails.toString(), 0L);
                                onShowDetails(item, false, (ArrayList<MediaItem>) (ArrayList<?>) items);
                            } else if (meu.equals(title_save_offline)) {
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), events, AnalyticsLabel.Download.toString(), 0L);
                                onSaveOffline(item);
                            } else if (meu.equals(title_playnext)) {
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), events, AnalyticsLabel.PlayNext.toString(), 0L);

                                if (item.getMediaType() == MediaType.PODCAST) {
                                    final Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());

                                    startTracking("podcast");
                                    track.setPlaySection("podcast");

                                    List<Track> tracks = new ArrayList<Track>();
                                    tracks.add(track);

                                    ((MainActivity) getActivity()).playerBar.playNext(tracks, ScreenSource.Search.toString());

                                }

                            } else if (meu.equals(title_viewalbum)) {
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), events, AnalyticsLabel.ViewAlbum.toString(), 0L);

                                onShowAlbum(item, false);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }
            }
        }

        /**
         * secs % 3600 gives the seconds past the last full hour. For 3725: remainder 125, seconds
         * 5, minutes 2, hours 1, giving "1 Hrs 02 min Left". For 300 the hour is "00", so "5 Mins
         * Left"; for 45 it gives "45 Sec Left".
         */
        public String formatRemaining(int secs) {
            int hours = (secs % 3600);
            int seconds = (hours % 60);
            int minutes = (int) Math.floor((hours / 60));
            int hours1 = (int) Math.floor((secs / 3600));

            String hoursStr = (hours1 < 10 ? "0" : "") + hours1;
            String minutesStr = (minutes < 10 ? "0" : "") + minutes;
            String secondsStr = (seconds < 10 ? "0" : "") + seconds;
            if (!TextUtils.isEmpty(hoursStr) && !hoursStr.equalsIgnoreCase("00")) {

                if (hoursStr.startsWith("0")) {
                    // A leading zero can exist only below 10, so removing every "0" leaves the
                    // single digit: "01" becomes "1".
                    hoursStr = hoursStr.replace("0", "");
                }
                return hoursStr + " Hrs " + minutesStr + " min Left";
            } else if (!TextUtils.isEmpty(minutesStr) && !minutesStr.equalsIgnoreCase("00")) {
                if (minutesStr.startsWith("0")) {
                    minutesStr = minutesStr.replace("0", "");
                }
                return minutesStr + " Mins Left";
            } else {
                return secondsStr + " Sec Left";
            }
        }

        public void bindItem(int position, final PodcastItemViewHolder holder) {

            if (getActivity() == null) return;

            AppLogger.logInfo("MainSearchResult", "Search Adapter Start");

            final MediaItem item = (MediaItem) listItems.get(position);
            // An episode row whose title equals "You May Also Like", ignoring case, becomes a
            // horizontal list over similarItems, and nothing else is bound for it.
            if (item.getTitle() != null && item.getTitle().equalsIgnoreCase("You May Also Like")) {
                holder.similarList.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
                holder.similarList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.HORIZONTAL, false));
                SimilarArtistAdapter similarArtistAdapter = new SimilarArtistAdapter(getActivity(), similarItems, MediaType.PODCAST.toString());
                similarArtistAdapter.setMediaClickListener(PodcastDetailFragment.this);
                holder.similarList.setAdapter(similarArtistAdapter);
                return;
            }
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.similarList.setVisibility(View.GONE);
            holder.titleText.setText(item.getTitle());
            holder.progressLayout.setVisibility(View.VISIBLE);
            Log.v("tester := ", "aefafeaef " + position);
            if (item.getPlayedPercent() > 0) {
                // 99 % or more shows Finished and a full bar. Otherwise the remaining time is
                // duration − duration × percent / 100: 1800 at 25 % gives 450 played and 1350
                // left, which formatRemaining shows as "22 Mins Left".
                if (item.getPlayedPercent() >= 99) {

                    holder.progressText.setText("Finished");
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(100);
                    Log.v("tester := ", "aefafeaef if");
                } else {
                    float p = item.getDuration() * item.getPlayedPercent() / 100;
                    Log.v("tester := ", formatRemaining((int) (item.getDuration() - p)));
                    Log.v("tester := ", item.getDuration() + " : " + item.getPlayedPercent() + " : " + p);

                    holder.progressText.setText(formatRemaining((int) (item.getDuration() - p)) + "");

                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress((int) item.getPlayedPercent());
                }
                if (AppPreferences.getInstance(getContext()).isDarkMode()) {
                    holder.progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.SRC_IN);
                    // Assumes a LayerDrawable with at least two layers: the first, the track, is
                    // tinted white and the second, the progress, gets the progress colour.
                    LayerDrawable dr = (LayerDrawable) holder.progressBar.getProgressDrawable();
                    Drawable d = dr.getDrawable(0);
                    Drawable d2 = dr.getDrawable(1);
                    d.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
                    d2.setColorFilter(ContextCompat.getColor(getContext(), R.color.progress), PorterDuff.Mode.SRC_IN);
                }
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemLayout.setOnClickListener(this);
            holder.optionsIcon.setOnClickListener(this);

            holder.cacheProgress.setVisibility(View.VISIBLE);
            holder.cacheProgress.setOnClickListener(this);

            String dateTxt = "-";
            String duration;
            try {
                dateTxt = AppUtils2.formatDate(item.getReleaseDate());
                duration = AppUtils2.formatDuration(item.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
                duration = "";
            }

            holder.dateText.setText(String.format("%s - %s", dateTxt, duration));
            AppLogger.logInfo("Detail", "getPodcastCacheState Start :" + position);
            CacheStateHolder.CacheState cacheState = AudioCacheManager2.getTrackCacheState(item.getId() + "");

            // The cache icon carries the episode as its tag, which onClick hands to downloadTrack.
            holder.cacheProgress.setTag(item);
            holder.cacheProgress.setData(item.getId(), 0L, item.getId(), false, MediaType.PODCAST);
            holder.cacheProgress.setNotCachedStateVisibility(true);
            holder.cacheProgress.setisDefualtImageGray(true);
            holder.cacheProgress.showProgressOnly(true);

            holder.cacheProgress.setCacheState(cacheState);
            AppLogger.logInfo("Detail", "Detail: getTrackCacheState End :" + position);

            // The row layout carries the item and its position as tags; the options icon reads the
            // item from its grandparent, so it must stay two levels below this layout.
            holder.itemLayout.setTag(R.id.view_tag_object, item);
            try {
                holder.itemLayout.setTag(R.id.view_tag_position, position);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            AppLogger.logInfo("MainSearchResult", "Search Adapter End");
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (listItems.get(position) instanceof MediaItem) {
                MediaItem item = (MediaItem) listItems.get(position);
                long mediaItemId = item.getId();
                String mediatTitle = item.getTitle();
                // An id of -1 marks a non-episode row: the title "ad" makes it an ad and any other
                // title a section title.
                if (mediaItemId == -1) {
                    if (mediatTitle.equals("ad")) {
                        return adViewType;
                    } else {
                        return titleViewType;
                    }
                } else {
                    return itemViewType;
                }
            } else if (listItems.get(position) instanceof MediaItemDetail) {
                return detailViewType;
            } else {
                return itemViewType;
            }
        }

        public void setListener(MediaActionsFragment.MediaActionListener listener) {
            clickListener = listener;
        }

        /**
         * Copies the list and drops cached banner layouts; the caller must still notify the
         * adapter.
         */
        public void replaceItems(List<Object> items) {
            this.listItems = new ArrayList<>(items);
            layoutCache = new HashMap<>();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // An exception while binding is logged and the row keeps whatever it showed before.
            try {
                if (holder instanceof PodcastItemViewHolder) {

                    bindItem(position, (PodcastItemViewHolder) holder);

                } else if (holder instanceof TitleViewHolder) {

                    TitleViewHolder viewHolder = (TitleViewHolder) holder;
                    // The first title row gets a 10 dp top margin, later ones 32 dp to set the
                    // sections apart.
                    if (position == 0) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
                        params.setMargins(AppUtils2.dpToPx(getActivity(), 16), AppUtils2.dpToPx(getActivity(), 10), AppUtils2.dpToPx(getActivity(), 16), AppUtils2.dpToPx(getActivity(), 10));
                        viewHolder.container.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
                        params.setMargins(AppUtils2.dpToPx(getActivity(), 16), AppUtils2.dpToPx(getActivity(), 32), AppUtils2.dpToPx(getActivity(), 16), AppUtils2.dpToPx(getActivity(), 10));
                        viewHolder.container.setLayoutParams(params);
                    }
                    MediaItem dataItem = (MediaItem) listItems.get(position);
                    viewHolder.seeMoreText.setTag(position);
                    String title = dataItem.getTitle();
                    AppLogger.logInfo("MainSearch", "NeedToShowMoreButton:" + dataItem.isShowMoreButton());
                    if (dataItem.isShowMoreButton()) {
                        viewHolder.seeMoreText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.seeMoreText.setVisibility(View.GONE);
                    }

                    viewHolder.titleText.setText(title);

                } else if (holder instanceof BannerViewHolder) {

                    MediaItem item = (MediaItem) listItems.get(position);
                    BannerViewHolder viewHolder = (BannerViewHolder) holder;
                    viewHolder.bannerContainer.setVisibility(View.VISIBLE);
                    RelativeLayout bannerLayout1 = null;
                    if (layoutCache.containsKey(position)) {
                        bannerLayout1 = layoutCache.get(position);
                    }
                    if (bannerLayout1 == null) {
                        bannerLayout1 = new RelativeLayout(getActivity());
                        if (!TextUtils.isEmpty(item.getAlbumName()) && (item.getAlbumName().equals("top"))) {
                            adManager.loadBanner(getActivity(), bannerLayout1, AdUnit.ArtistDetail_Listing_Banner1);
                        } else if (!TextUtils.isEmpty(item.getAlbumName()) && (item.getAlbumName().equals("bottom"))) {
                            adManager.loadBanner(getActivity(), bannerLayout1, AdUnit.ArtistDetail_Listing_Banner2);
                        }
                        layoutCache.put(position, bannerLayout1);
                    }

                    // A view can have only one parent, so a cached banner is detached from its old
                    // row before being added to this one.
                    if (bannerLayout1.getParent() != null) {
                        RelativeLayout p = (RelativeLayout) (bannerLayout1.getParent());
                        p.removeView(bannerLayout1);
                    }
                    viewHolder.bannerContainer.removeAllViews();
                    viewHolder.bannerContainer.addView(bannerLayout1);
                } else if (holder instanceof MediaDetailViewHolder) {

                    final MediaDetailViewHolder viewHolder = (MediaDetailViewHolder) holder;
                    final MediaItemDetail mediaItemDetail = (MediaItemDetail) listItems.get(position);

                    String title = mediaItemDetail.getTitle();
                    viewHolder.leftPlay.setBackground(getResources().getDrawable(R.drawable.voice_search_podcast));
                    viewHolder.leftPlay.setImageResource(0);
                    viewHolder.leftPlay.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(title)) {
                        viewHolder.titleText.setText(title);
                        viewHolder.titleText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.titleText.setVisibility(View.GONE);
                    }

                    if (mediaItemDetail.getFirstItem() != null) {

                        final MediaItem leftItem = mediaItemDetail.getFirstItem();
                        if (leftItem != null) {
                            viewHolder.leftPrimaryText.setText(leftItem.getTitle());
                            viewHolder.leftSubText.setVisibility(View.GONE);
                            loadEpisodeImage(leftItem, viewHolder.leftImage);
                            viewHolder.leftContainer.setVisibility(View.VISIBLE);
                            viewHolder.leftContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (HomeActivity.instance != null) {
                                        String screenName = AnalyticsTracker2.getCurrentScreen();
                                        List<MediaItem> li = podcastDetails.getEpisodeList().getMediaItems();
                                        // The reported position is the episode count minus the
                                        // adapter position: with 20 episodes the first pair row,
                                        // at position 20, reports 0.
                                        AnalyticsTracker.trackContentClick(screenName, "You may also like", "Podcast", li.size() - position);
                                        HomeActivity.instance.openPodcastDetail(leftItem, false);
                                    }
                                }
                            });
                        } else {
                            viewHolder.leftContainer.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.leftContainer.setVisibility(View.GONE);
                    }

                    if (mediaItemDetail.getSecondItem() != null) {
                        final MediaItem rightItem = mediaItemDetail.getSecondItem();
                        if (rightItem != null) {
                            viewHolder.rightPrimaryText.setText(rightItem.getTitle());

                            viewHolder.rightPlay.setBackground(getResources().getDrawable(R.drawable.voice_search_podcast));
                            viewHolder.rightPlay.setImageResource(0);
                            viewHolder.rightPlay.setVisibility(View.VISIBLE);
                            viewHolder.rightSubText.setVisibility(View.GONE);
                            loadEpisodeImage(rightItem, viewHolder.rightImage);
                            viewHolder.rightContainer.setVisibility(View.VISIBLE);
                            viewHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity activity = HomeActivity.instance;
                                    if (activity != null) {
                                        activity.openPodcastDetail(rightItem, false);
                                    }
                                }
                            });
                        } else {
                            viewHolder.rightContainer.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.rightContainer.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onClick(final View view) {
            int id = view.getId();
            // A download needs a connection; the item comes from the tag set in bindItem.
            if (id == R.id.media_details_progress_cache_state) {
                if (!AppUtils2.isOnline()) {
                    AppUtils2.showNoNetworkDialog(getActivity());
                    return;
                }
                try {
                    MediaItem item = (MediaItem) view.getTag();
                    downloadTrack(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (id == R.id.iv_options) {
                MediaItem item = (MediaItem) (((View) view.getParent().getParent()).getTag(R.id.view_tag_object));
                Track track;
                track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
                track.setContentTypeId(item.getContentTypeId());
                // The five labels and the five icon ids are matched by index and must stay in the
                // same order.
                String[] list = new String[5];
                list[0] = getResources().getString(R.string.music_detial_3dot_for_playnext);
                list[1] = getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
                list[2] = getResources().getString(R.string.more_menu_add_to_playlist);
                list[3] = getResources().getString(R.string.video_player_setting_menu_share);
                list[4] = getResources().getString(R.string.media_details_custom_dialog_long_click_view_details);

                optionsMenu = new OptionsPopup(getActivity(), list,
                        new int[]{R.string.drawable_next, R.string.drawable_add_to_queue,
                                R.string.drawable_add_to_playlist,
                                R.string.drawable_share, R.string.drawable_view_detail},
                        track, item);
                optionsMenu.setOptionListener(PodcastDetailFragment.this);
                optionsMenu.showAsDialog(view);
                // The icon stays disabled until the popup is dismissed, so a second tap cannot
                // open another popup.
                view.setEnabled(false);
                optionsMenu.setDismissListener(new OptionsPopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        try {
                            view.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            } else if (id == R.id.linearlayout_search_result_line) {
                // Row taps go to the fragment's onMediaItemClick, which addEpisodes has set up for
                // PODCAST-typed episodes.
                MediaItem item = (MediaItem) view.getTag(R.id.view_tag_object);
                clickListener.onMediaItemClick(item);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == titleViewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View view = inflater.inflate(R.layout.item_artist_result_title, null);
                return new TitleViewHolder(view);
            }
            if (viewType == detailViewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View view = inflater.inflate(R.layout.list_item_media_details_album, null);
                return new MediaDetailViewHolder(view);
            }
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.item_audio_podcast_details, null);
            return new PodcastItemViewHolder(view);
        }

        @Override
        public void onItemSelected(String s) {

        }

        private class MediaDetailViewHolder extends RecyclerView.ViewHolder {

            View lineLayout;
            View moreView;
            LinearLayout leftContainer;
            LinearLayout rightContainer;
            RelativeLayout leftCard;
            RelativeLayout rightCard;
            TextView titleText;
            ImageView leftImage;
            ImageView rightImage;
            ImageView leftPlay;
            ImageView rightPlay;
            TextView leftPrimaryText;
            TextView rightPrimaryText;
            TextView leftSubText;
            TextView rightSubText;

            public MediaDetailViewHolder(View itemView) {
                super(itemView);
                lineLayout = itemView.findViewById(R.id.relativelayout_player_queue_line);
                moreView = itemView.findViewById(R.id.text_more);
                moreView.setVisibility(View.GONE);
                leftContainer = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightContainer = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftCard = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightCard = (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftPlay = (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlay = (ImageView) itemView.findViewById(R.id.ivPlay2);

                leftPlay.setVisibility(View.GONE);
                rightPlay.setVisibility(View.GONE);

                leftPrimaryText = (TextView) itemView.findViewById(R.id.tv1);
                rightPrimaryText = (TextView) itemView.findViewById(R.id.tv2);
                leftSubText = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubText = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubText.setVisibility(View.GONE);
                rightSubText.setVisibility(View.GONE);

                int screenWidth = AppUtils2.getScreenWidth(getActivity());
                int dimen2 = (int) getActivity().getResources().getDimension(R.dimen.margin_16dp) * 2;
                // Card height is half the screen width after two side margins: a 1080 px screen
                // with 48 px margins gives (1080 − 96) / 2 = 492 px.
                int width = (screenWidth - dimen2) / 2;

                leftCard.getLayoutParams().height = width;
                rightCard.getLayoutParams().height = width;
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;
            TextView seeMoreText;
            RelativeLayout container;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                seeMoreText = (TextView) itemView.findViewById(R.id.text_see_more);
                container = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                seeMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!AppUtils2.isOnline()) {
                            AppUtils2.showOfflineDialog(getActivity(), false);
                            return;
                        }
                        // The position comes from the tag set in onBindViewHolder, so it reflects
                        // the last bind of this row.
                        int position = (int) view.getTag();
                        MediaItem dataItem = (MediaItem) listItems.get(position);
                        openMoreFragment(dataItem);
                    }
                });
            }
        }

        public class PodcastItemViewHolder extends RecyclerView.ViewHolder {

            LanguageTextView titleText;
            LinearLayout progressLayout;
            ProgressBar progressBar;
            LanguageTextView progressText;
            LanguageTextView dateText;
            GlymphTextView optionsIcon;
            CustomCacheStateProgressBar cacheProgress;
            RelativeLayout itemLayout;
            RecyclerView similarList;

            public PodcastItemViewHolder(View itemView) {
                super(itemView);
                titleText = (LanguageTextView) itemView.findViewById(R.id.podcast_text_title);
                progressLayout = (LinearLayout) itemView.findViewById(R.id.podcast_progress_layout);
                progressBar = (ProgressBar) itemView.findViewById(R.id.podcast_progress_bar);
                progressText = (LanguageTextView) itemView.findViewById(R.id.podcast_progress_text);
                dateText = (LanguageTextView) itemView.findViewById(R.id.podcast_text_date_and_time);
                optionsIcon = (GlymphTextView) itemView.findViewById(R.id.iv_options);
                cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.media_details_progress_cache_state);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.linearlayout_search_result_line);
                similarList = (RecyclerView) itemView.findViewById(R.id.recycler_view_podcast_similar);
                // The holder is stored as the item view's tag so code holding only the view can
                // reach it.
                itemView.setTag(this);
            }
        }

        /**
         * Holds the container that onBindViewHolder fills with a cached banner layout.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout bannerContainer;

            protected BannerViewHolder() {
                super(null);
            }
        }
    }
}
