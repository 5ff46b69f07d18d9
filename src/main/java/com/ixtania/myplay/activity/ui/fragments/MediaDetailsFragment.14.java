package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.common.BackgroundExecutor;
import com.ixtania.myplay.activity.common.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen is used for showing information about media items like Albums,
 * Playlists, Tracks etc.
 */
public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener, PlayerService.PlayerCallbacks {

    private LinearLayout contentLayout;
    private LinearLayout bottomLayout;
    private GlymphTextView favIcon;
    private GlymphTextView secondaryGlyphView;
    private String firstLabel;
    private String secondLabel;
    private String thirdLabel;
    private View headerView2;
    public MediaItem mediaItem;
    private PlaylistCM playlistManager;
    public MediaSetDetails mediaSetDetails;
    public int firstIndex;
    public int secondIndex;
    private DetailsAdapter adapter2;
    View rootView;
    RecyclerView recyclerView;
    long startMillis;
    int counter;
    long lastMillis;
    private DataManager dataManager;
    private TextView infoTextView;
    public MediaTrackDetails trackDetails;
    public PodcastDetails podcastDetails;
    String firstExtra;
    String secondExtra;
    public int alphaValue = 255;
    private List<MediaItem> mediaItems = new ArrayList<>();
    private boolean isPlaylist;
    private ResponseListener responseListener;
    private boolean isFirstLoad;
    boolean stateFlag;

    /**
     * View types are plain instance ints rather than constants. The header, banner, ad and empty
     * types get their own holders, and everything else is a track row.
     */
    private class DetailsAdapter extends RecyclerView.Adapter {

        public int TYPE_HEADER = 1;
        public int TYPE_VIDEO = 3;
        public int TYPE_ALBUM_BANNER = 4;
        public int TYPE_EMPTY = 5;
        public int TYPE_PLAYLIST_BANNER = 6;
        public int TYPE_AD = 7;

        private class AdHolder extends RecyclerView.ViewHolder {
            public RelativeLayout adContainer;

            public AdHolder(View itemView) {
                super(itemView);

                adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);

            }
        }

        private class NoContentHolder extends RecyclerView.ViewHolder {

            public NoContentHolder(View itemView) {
                super(itemView);
                TextView tv = (TextView) itemView;
                // Shows the localised string only once playlistManager is set, and the literal "No
                // Content" before that.
                tv.setText(playlistManager != null ? getString(R.string.track_result_no_content) : "No Content");
            }

        }

        private class EmptyHolder extends RecyclerView.ViewHolder {

            public EmptyHolder(View itemView) {
                super(itemView);
            }

        }

        private class TrackHolder extends RecyclerView.ViewHolder {


            RelativeLayout trackContainer;
            TextView nameText;
            TextView subtitleText;
            ImageView playButton;
            CustomCacheStateProgressBar cacheProgressBar;
            GlymphTextView moreButton;
            ImageView dolbyIcon;


            public TrackHolder(View itemView) {
                super(itemView);

                trackContainer = (RelativeLayout) itemView.findViewById(R.id.media_details_track);
                moreButton = itemView.findViewById(R.id.player_queue_line_button_more);
                nameText = (TextView) itemView.findViewById(R.id.media_details_track_name);
                subtitleText = (TextView) itemView.findViewById(R.id.media_details_track_subtitle);
                playButton = (ImageView) itemView.findViewById(R.id.media_details_track_button_play);
                cacheProgressBar = (CustomCacheStateProgressBar) itemView
                        .findViewById(R.id.media_details_progress_cache_state);
                dolbyIcon = itemView.findViewById(R.id.imgDolby);
            }

        }

        private class AlbumHolder extends RecyclerView.ViewHolder {

            LinearLayout leftLayout;
            LinearLayout rightLayout;
            RelativeLayout leftContainer;
            RelativeLayout rightContainer;
            TextView titleText;
            ImageView leftImage;
            ImageView rightImage;
            ImageView leftPlayIcon;
            ImageView rightPlayIcon;
            TextView leftText;
            TextView rightText;
            TextView leftSubtitle;
            TextView rightSubtitle;

            View moreView;
            View lineView;

            public AlbumHolder(View itemView) {
                super(itemView);

                lineView = itemView.findViewById(R.id.relativelayout_player_queue_line);
                moreView = itemView.findViewById(R.id.text_more);
                // Album banners hide the "more" link, the play icons and the subtitles. Only
                // PlayableAlbumHolder shows "more" and the play icons.
                moreView.setVisibility(View.GONE);
                leftLayout = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightLayout = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftContainer = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightContainer = (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay2);
                leftPlayIcon.setVisibility(View.GONE);
                rightPlayIcon.setVisibility(View.GONE);
                leftText = (TextView) itemView.findViewById(R.id.tv1);
                rightText = (TextView) itemView.findViewById(R.id.tv2);
                leftSubtitle = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubtitle = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubtitle.setVisibility(View.GONE);
                rightSubtitle.setVisibility(View.GONE);

                int width = AppUtils2.getScreenWidth(getActivity());
                // The cast applies to getDimension before doubling, so the margin is truncated
                // first, then multiplied by 2.
                int margin = (int) getActivity().getResources().getDimension(R.dimen.margin_16dp) * 2;
                // Two square tiles share the screen width minus 16dp on each side, e.g. 1080px
                // wide with 16dp = 48px gives (1080 - 96) / 2 = 492px tall.
                int h = (width - margin) / 2;
                leftContainer.getLayoutParams().height = h;
                rightContainer.getLayoutParams().height = h;
            }
        }

        private class PlayableAlbumHolder extends RecyclerView.ViewHolder {

            LinearLayout leftLayout;
            LinearLayout rightLayout;
            RelativeLayout leftContainer;
            RelativeLayout rightContainer;
            TextView titleText;
            ImageView leftImage;
            ImageView rightImage;
            TextView leftText;
            TextView rightText;
            ImageView leftPlayIcon;
            ImageView rightPlayIcon;
            TextView leftSubtitle;
            TextView rightSubtitle;

            View moreView;

            public PlayableAlbumHolder(View itemView) {
                super(itemView);

                moreView = itemView.findViewById(R.id.text_more);
                moreView.setVisibility(View.VISIBLE);
                leftLayout = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightLayout = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftContainer = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightContainer = (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftText = (TextView) itemView.findViewById(R.id.tv1);
                rightText = (TextView) itemView.findViewById(R.id.tv2);
                leftPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay2);
                leftPlayIcon.setVisibility(View.VISIBLE);
                rightPlayIcon.setVisibility(View.VISIBLE);
                leftSubtitle = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubtitle = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubtitle.setVisibility(View.GONE);
                rightSubtitle.setVisibility(View.GONE);

                int width = AppUtils2.getScreenWidth(getActivity());
                int margin = (int) getActivity().getResources().getDimension(R.dimen.margin_16dp) * 2;
                int w = (width - margin) / 2;
                // 16:9 thumbnails
                int h = w * 9 / 16;
                leftContainer.getLayoutParams().height = h;
                rightContainer.getLayoutParams().height = h;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // Every header row wraps the one headerView2 instance, so the list can show only
                // one header at a time.
                return new EmptyHolder(headerView2);
            } else if (viewType == TYPE_VIDEO || viewType == TYPE_ALBUM_BANNER || viewType == TYPE_PLAYLIST_BANNER) {
                // Video rows use the playable 16:9 holder with play icons and "more" visible.
                // Album and playlist banners reuse the same layout as square tiles with those
                // views hidden.
                if (viewType == TYPE_VIDEO) {
                    return new PlayableAlbumHolder(
                            LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_album,
                                    parent, false));
                } else {
                    return new AlbumHolder(
                            LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_album,
                                    parent, false));
                }
            } else if (viewType == TYPE_AD) {

                // Inflated without a parent, so the ad root gets no layout params from the
                // RecyclerView.
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_listing_banner_ad, null);

                return new AdHolder(v);
            } else if (viewType == TYPE_EMPTY) {

                return new NoContentHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.text_layout, parent, false));
            } else {

                return new TrackHolder(LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_media_details_track_english, parent, false));
            }
        }

        /**
         * Returns the enclosing fragment. Inside the anonymous Runnable, this refers to the
         * Runnable and not the fragment.
         */
        MediaDetailsFragment getOuterFragment() {
            return MediaDetailsFragment.this;
        }

    }

    private class CachedPlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                // Only a non-playlist screen showing a PLAYLIST item reacts, and only to the
                // playlist_cached or track_cached actions.
                if (isPlaylist) {
                    return;
                }
                if (mediaItem.getMediaType() != MediaType.PLAYLIST) {
                    return;
                }

                // The empty branch lets the two matching actions fall through. Any other action
                // returns.
                if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.playlist_cached")
                        || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                } else {
                    return;
                }
                // Queued background work is cancelled before this job is queued, so back-to-back
                // cached broadcasts do not pile up caching passes.
                BackgroundExecutor.cancelAll();
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Bundle b = intent.getExtras();
                            // Broadcasts without extras, without a playlistId, or with id 0 are
                            // dropped. Only a broadcast for the playlist shown here starts
                            // caching.
                            if (b == null) {
                                return;
                            }
                            if (b.containsKey("playlistId")) {
                                long id = b.getLong("playlistId");
                                if (id == 0) {
                                    return;
                                }
                                // The adapter must exist, which means the list has been built,
                                // before the tracks can be read for caching.
                                if (mediaItem.getId() == id) {
                                    if (adapter2 != null) {

                                        ArrayList tracks = getTracks();

                                        // Runs on the background thread. The offline button is
                                        // then updated through runOnUiThread, because views may
                                        // only be touched on the main thread.
                                        AudioCacheManager.cacheMediaSet(getActivity(), tracks, mediaItem, mediaSetDetails);
                                        getOuterFragment().getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // isFirstLoad is true only while this one call runs
                                                    // and is reset right after, so later callers see
                                                    // false.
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
                            }

                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                });

            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        /**
         * Returns the enclosing fragment so the background job can reach its activity for the
         * main-thread post.
         */
        MediaDetailsFragment getOuterFragment() {
            return MediaDetailsFragment.this;
        }

    }

    /**
     * Refreshes the list when the music playback state changes.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only music-mode playback refreshes the list. PLAYING, PAUSED and STOPPED all redraw
            // every row, and other states are ignored.
            if (MusicService.instance != null && MusicService.instance.getPlayMode() == PlayerMode.MUSIC) {
                if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                    if (MusicService.instance.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    } else if (MusicService.instance.getPlaybackState() == PlayerService.PlayerState.PAUSED) {
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    } else if (MusicService.instance.getPlaybackState() == PlayerService.PlayerState.STOPPED) {
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    private static final class DownloadStateReceiver extends BroadcastReceiver {
        private final WeakReference<MediaDetailsFragment> outerRef;

        DownloadStateReceiver(MediaDetailsFragment outerRef) {
            // Held weakly so a registered receiver does not keep a destroyed fragment alive; every
            // use goes through outerRef.get() and stops once it returns null.
            this.outerRef = new WeakReference<>(outerRef);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if ("action_media_item__favorite_state_changed"
                        .equalsIgnoreCase(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    // The item and favourite flag come from the broadcast extras. A missing count
                    // reads as 0 and is handled below.
                    MediaItem mediaItem = (MediaItem) extras
                            .getSerializable("extra_media_item");

                    boolean isFavorite = extras
                            .getBoolean("extra_media_item_favorite_is_favorite");
                    int favoriteCount = extras.getInt(
                            "extra_media_item_favorite_count");

                    MediaDetailsFragment outerFragment = outerRef.get();
                    if (outerFragment == null) {
                        return;
                    }


                    // Without a count in the broadcast, derive it from the current track details
                    if (favoriteCount == 0) {
                        if (outerFragment.mediaItem.getMediaType() == MediaType.TRACK && outerFragment.trackDetails != null) {
                            if (isFavorite)
                                favoriteCount = outerFragment.trackDetails.getFavoriteCount() + 1;
                            else
                                favoriteCount = outerFragment.trackDetails.getFavoriteCount() - 1;
                        }
                    }


                    // Only a broadcast about this exact item, same id and same media type, updates
                    // the screen. Other items' favourite changes are ignored.
                    if (mediaItem.getId() == outerFragment.mediaItem.getId()
                            && mediaItem.getMediaType() == outerFragment.mediaItem.getMediaType()) {
                        try {
                            if (mediaItem.getMediaType() == MediaType.ALBUM
                                    || outerFragment.mediaItem
                                    .getMediaType() == MediaType.PLAYLIST) {
                                if (outerFragment.mediaSetDetails != null) {
                                    outerFragment.mediaSetDetails
                                            .setFavoriteCount(favoriteCount);
                                }
                            } else if (outerFragment.mediaItem
                                    .getMediaType() == MediaType.TRACK) {
                                // Throws if trackDetails is still null. The exception is logged by
                                // the surrounding catch, and the icon update below still runs
                                // because it has its own try block.
                                outerFragment.trackDetails.setFavoriteCount(favoriteCount);
                                outerFragment.trackDetails.setFavorite(isFavorite);

                            }
                        } catch (Exception e) {
                            AppUtils.logDebug(getClass().getName() + ":1511", e.toString());

                        }
                        // The icon and selected state follow isFavorite even if storing the count
                        // failed above. Both layouts are then re-enabled, whichever way the state
                        // went.
                        try {
                            if (isFavorite) {
                                outerFragment.favIcon.setImageResource(
                                        R.string.ic_favourite_outline_feel);
                                outerFragment.contentLayout.setSelected(true);
                                outerFragment.bottomLayout.setSelected(true);

                            } else {
                                outerFragment.favIcon.setImageResource(
                                        R.string.ic_favourite_white);
                                outerFragment.contentLayout.setSelected(false);
                                outerFragment.bottomLayout.setSelected(false);
                            }

                            outerFragment.contentLayout.setEnabled(true);
                            outerFragment.bottomLayout.setEnabled(true);


                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }

                    }
                }

            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

    }


    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            AppUtils.logInfo("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            // The list is redrawn only when the broadcast carries clearQueue = true and the
            // adapter exists. A missing extra counts as false.
            if (intent != null && intent.hasExtra("clearQueue") && intent.getBooleanExtra("clearQueue", false) && adapter2 != null) {
                adapter2.notifyDataSetChanged();
            }
        }

    }
}
