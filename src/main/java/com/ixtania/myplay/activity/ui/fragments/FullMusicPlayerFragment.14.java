package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.playback.PlaybackListener;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.helpers.PlayerViewHelper;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import java.util.ArrayList;
import java.util.List;

public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener, ServiceConnection, PlayerService.PlayerCallbacks,
        ActivityHelper.ConnectionListener, ResponseListener, QueueAdapter.OnQueueItemSelectedListener, PlayerService.ErrorListener, PlayerService.LiveStationListener,
        SeekBar.OnSeekBarChangeListener, PlaybackListenerHolder.Listener, ActionListenerHolder.Listener, ShareListenerHolder.Listener {

    public static boolean isActive;

    private boolean isQueueButtonClicked = false;
    private boolean isPaused = false;
    private static long lastPlaybackTime;
    public static int LYRICS_PAGE;
    public static int PLAYER_PAGE;
    public static int QUEUE_PAGE;
    public static int MOOD_PAGE;
    Handler uiHandler = new Handler();
    private Object castButtonHolder;

    public PlayerService playerService = null;
    int lastPlayedIndex = -1;

    boolean isFavoriteUpdating = false;

    private TextView titleText;
    private PlayerInfoFragment playerInfoFragment;
    private Discover discover;
    private View rootView;
    private View overlayView;
    private FragmentActivity activity;
    ProgressBar loadingProgress;
    ProgressBar bufferingProgress;
    private ActivityHelper activityHelper;
    private PlayerViewHelper viewHelper;
    private SeekBar progressSeekBar;
    private AppCompatImageButton actionButton;
    private ActiveButton activeButton;
    private MediaTrackDetails trackDetails = null;
    boolean isDetailsVisible;
    Runnable pendingRunnable;

    private LinearLayout adContainer;
    private RelativeLayout contentLayout;
    boolean isActionInProgress;

    boolean handleExpanded;
    private String sourceName;

    LiveStationDetails liveStationDetails;
    LiveStationDetails liveStationDetails2;

    private boolean isFullPlayerMenuOpen;

    @Override
    public void onLiveStationDetails(LiveStationDetails liveStationDetails) {
        // The latest details are always stored. The UI changes only in LIVE_STATION_RADIO mode
        // with a bound service. When details are shown, the whole object is used. Otherwise only
        // the song details are used, and only when present. Null details also clear
        // liveStationDetails2.
        try{
            this.liveStationDetails = liveStationDetails;
            if(liveStationDetails != null){
                if(getPlaybackType()== PlayerMode.LIVE_STATION_RADIO){
                    if (playerService != null) {
                        updateTitleText();
                        if(isDetailsVisible){
                            try {
                                updateLiveStationInfo(liveStationDetails,true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.liveStationDetails2 = liveStationDetails;
                        }else{
                            this.liveStationDetails2 = liveStationDetails;
                            if (liveStationDetails.getSongDetails() != null) {
                                updateLiveStationInfo(liveStationDetails.getSongDetails(),false);
                            }
                        }
                    }
                }
            }else{
                this.liveStationDetails2 =null;
            }
        }catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onTrackProgress(Track track, int progressPercentage) {
        // The percentage goes to the secondary progress, so the primary progress, the play
        // position, is left alone.
        if (this.progressSeekBar != null)
            this.progressSeekBar.setSecondaryProgress(progressPercentage);
    }

    public void hideCastButton() {
        if (AppUtils2.isCastSupported(activity)) {
            try {
                // The cast button view is looked up once from rootView and then reused. This
                // happens only when cast is supported.
                if (castButtonHolder == null) {
                    View inflatedView = rootView;
                    if (inflatedView != null) {
                        castButtonHolder = inflatedView.findViewById(com.ixtania.myplay.activimd.R.id.media_route_button);
                    }
                }
                getCastButton().setVisibility(View.GONE);

            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Requires a bound playerService. Seeking while paused also resumes playback.
     */
    public void seekTo(int position) {
        playerService.seekTo(position);
        // resume playback when seeking while paused
        if (playerService.getState() == PlayerService.PlayerState.PAUSED) {
            playerService.play();
        }
    }

    public void updateCacheState() {
        try {
            // Cache state applies only to MUSIC, DISCOVERY_MUSIC and TOP_ARTISTS_RADIO with known
            // track details. The track id is used as a string key. The cacheContainer tag is true
            // when cached, null while queued or caching, and false otherwise.
            if (this.trackDetails != null && (getPlaybackType() == com.ixtania.myplay.activity.player.PlayerMode.MUSIC ||
                    getPlaybackType() == com.ixtania.myplay.activity.player.PlayerMode.DISCOVERY_MUSIC || getPlaybackType() == com.ixtania.myplay.activity.player.PlayerMode.TOP_ARTISTS_RADIO)) {
                CacheStateHolder.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity, "" + trackDetails.getId());
                AppUtils.logMessage("-------SaveOffline-------- " + cacheState);
                if (cacheState != null) {
                    this.cacheProgressBar.setCacheState(cacheState);
                    if (cacheState == CacheStateHolder.CacheState.CACHED) {
                        this.cacheContainer.setTag(true);
                    } else if (cacheState == CacheStateHolder.CacheState.QUEUED) {
                        this.cacheProgressBar.showProgressOnly(true);
                        this.cacheContainer.setTag(null);
                        this.cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + trackDetails.getId()));

                    } else if (cacheState == CacheStateHolder.CacheState.CACHING) {
                        this.cacheContainer.setTag(null);
                        this.cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + trackDetails.getId()));
                    } else {
                        this.cacheProgressBar.showProgressOnly(false);
                        this.cacheContainer.setTag(false);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onTrackStarted(Track track) {
        AppUtils.logDebug("PlayerBarFragment", "Starts playing track: " + track.getId());
        // Playback start is reported only for the track that was marked pending, and the delay is
        // measured from pendingTrackStartMillis. Example: marked at 10 000 ms, started at 10 450
        // ms, reports 450 ms. The source is "Live Radio" in LIVE_STATION_RADIO mode. Otherwise it
        // is "Local" for local tracks, then "MP3" if the media URL contains "mp3", then "Offline",
        // else "HLS".
        if (pendingTrackId == track.getId()) {
            String source = (this.playerService == null || this.playerService.getPlayMode() != com.ixtania.myplay.activity.player.PlayerMode.LIVE_STATION_RADIO)
                    ? (track.isLocal()
                    ? "Local"
                    : ((!TextUtils.isEmpty(track.getMediaUrl()) && track.getMediaUrl().contains("mp3")) ? "MP3" : (track.isOffline() ? "Offline" : "HLS")))
                    : "Live Radio";
            lastSeekTime = System.currentTimeMillis() - pendingTrackStartMillis;
            AnalyticsTracker.trackPlaybackStart(getActivity(), source, lastSeekTime, track.getTitle());

        }
        // Cleared on every start, so a second start of the same track is not reported until a new
        // pending id is set.
        pendingTrackId = 0L;
        pendingTrackStartMillis = 0L;

        if (HomeActivity.instance != null) {
            HomeActivity.instance.refreshMiniPlayerBar();
        }

        // Flags held during a user action or favourite change are released once a track starts.
        isActionInProgress = false;
        isFavoriteUpdating = false;

        onPlaybackStateChanged(track);

        scheduleDelayedTask();
        scheduleAutoHide();
        refreshPlayerViews();

        // The queue page, when present, gets the same start event.
        if (pagerAdapter != null && pagerAdapter.getExtraFragment() != null) {
            pagerAdapter.getExtraFragment().onTrackStarted(track);
        }

        updateBottomControls(false);
    }


    public boolean isDrawerContentVisible() {
        try {
            // Any exception counts as not visible.
            if (fragmentManager.f("drawer_content_action_button_fragment_tag") != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isMoodPageVisible() {
        try {
            if (viewPager != null && pagerAdapter != null
                    && pagerAdapter.isPageOfType(viewPager.getCurrentItem(), MOOD_PAGE)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private PlaybackListener playbackListener = null;
    /**
     * Static, so the pending id, start time and last delay are shared by every instance of this
     * fragment.
     */
    private static long pendingTrackId;
    private static long pendingTrackStartMillis;
    private static long lastSeekTime;

    /**
     * Loads the current track's album art into the background image view.
     *
     * @param direct sets the bitmap at once instead of fading it in
     */
    public void loadAlbumArt(boolean direct) {
        // Nothing is loaded without a bound service or with an empty queue.
        if (this.playerService == null || this.playerService.getQueueTracks2() == null || this.playerService.getQueueSize() <= 0) {
            return;
        }
        try {
            Track currentTrack = this.playerService.getCurrentTrack();
            String imageUrl = getTrackName(currentTrack);
            if (currentTrack.isLocal()) {
                try {
                    // currentMediaId keeps the last requested key: the media URL for local tracks
                    // and the image URL otherwise. A repeated key returns early, so the same art
                    // is not reloaded or faded in again.
                    if (currentMediaId.equals(currentTrack.getMediaUrl())) return;

                    currentMediaId = currentTrack.getMediaUrl();

                    ImageLoader.getInstance(activity).loadLocalImage(currentTrack.getMediaUrl(), new ImageLoader.ImageLoadCallback2() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (albumArtView2 != null) {

                                if (direct) {
                                    albumArtView2.setImageBitmap(bitmap);
                                } else {
                                    fadeInBitmap(getActivity(), albumArtView2, bitmap);
                                }

                            }
                            // The palette is applied even when the image view is gone.
                            applyPaletteColor(bitmap);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // On failure the default tile and default background are shown. The
                            // palette is not reset here.
                            if (albumArtView2 != null) {
                                albumArtView2.setImageResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                            }
                            setDefaultBackground();
                        }
                    }, getContext());
                } catch (OutOfMemoryError e) {
                    // the image is skipped when memory runs out
                }
            } else {

                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    try {
                        if (currentMediaId.equals((imageUrl + ""))) return;

                        currentMediaId = imageUrl;

                        ImageLoader.getInstance(activity).loadImage(imageUrl, new ImageLoader.ImageLoadCallback2() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                if (albumArtView2 != null) {
                                    if (direct) {
                                        albumArtView2.setImageBitmap(bitmap);
                                    } else {
                                        fadeInBitmap(getActivity(), albumArtView2, bitmap);
                                    }

                                }
                                applyPaletteColor(bitmap);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                if (albumArtView2 != null) {
                                    albumArtView2.setImageResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                                }
                                setDefaultBackground();
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        // the image is skipped when memory runs out
                    }
                } else {
                    // No image URL
                    albumArtView2.setImageResource(com.ixtania.myplay.activimd.R.drawable.background_home_tile_album_default);
                    setDefaultBackground();
                    applyDefaultPalette();
                }
            }
        } catch (Exception e) {
            // image loading errors are ignored
        }
    }


    String currentMediaId;

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG is sticky, so registering the receiver delivers the last
                // state at once. Skipping that first delivery avoids a toast on every
                // registration.
                if (isInitialStickyBroadcast()) return;
                // The extra is 0 for unplugged and 1 for plugged. When it is missing, -1 falls
                // through the switch and nothing happens.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                        try {
                            updatePlayPauseIcon();
                            Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        break;
                    case 1:
                        AppUtils.logVerbose("PlayerBarFragment", "Headset plugged");
                        break;

                }
            }
        }
    }

    class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                updatePlayPauseIcon();
            }
        }
    }

    private FullPlayerPagerAdapter pagerAdapter;
    private ImageView albumArtView2;
    private ImageView contentImageView;
    private androidx.fragment.app.g_2 fragmentManager;
    private ViewPager viewPager;
    private RelativeLayout cacheContainer;
    CustomCacheStateProgressBar cacheProgressBar;

    /**
     * Pages of the full player: an optional lyrics page, the player page and then a queue or mood page.
     */
    class FullPlayerPagerAdapter extends androidx.fragment.app.k {
        private List<Fragment> pages = new ArrayList<Fragment>();
        private LyricsFragment placeholderFragment;
        private PlayerPageFragment playerFragment;
        private DiscoveryOptionsFragment discoveryFragment;
        private QueuePageFragment extraFragment;

        public void destroyExtraFragment() {
            if (extraFragment != null) {
                extraFragment.onDestroy();
                extraFragment = null;
            }
        }

        public QueuePageFragment getExtraFragment() {
            if (extraFragment != null) {
                return extraFragment;
            } else return null;
        }

        private void addPage(Fragment fragment) {
            pages.add(fragment);
        }

        public FullPlayerPagerAdapter(androidx.fragment.app.g_2 fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Old fragments are destroyed and the list cleared before it is rebuilt. Order: lyrics
         * first (optional), then the player page, then a queue page for MUSIC. For
         * DISCOVERY_MUSIC, the discovery options page is added only when discover has no mood.
         * Other modes get no third page. Example: MUSIC with lyrics gives Lyrics, Player, Queue,
         * with the player at index 1.
         */
        public void resetPages(boolean isShowingLyrics) {
            destroyTempFragment();
            removePlaceholderPage(false);
            destroyExtraFragment();
            destroyPlayerFragment();
            pages.clear();

            if (isShowingLyrics) {
                LyricsFragment lyricsFragment = new LyricsFragment();
                placeholderFragment = lyricsFragment;
                addPage(lyricsFragment);
            }
            PlayerPageFragment playerPageFragment = new PlayerPageFragment();
            playerFragment = playerPageFragment;
            addPage(playerPageFragment);
            if (getPlaybackType() == com.ixtania.myplay.activity.player.PlayerMode.MUSIC) {
                QueuePageFragment queuePageFragment = new QueuePageFragment();
                extraFragment = queuePageFragment;
                addPage(queuePageFragment);
            } else if (getPlaybackType() == com.ixtania.myplay.activity.player.PlayerMode.DISCOVERY_MUSIC) {
                if (discover != null && discover.getMood() == null) {
                    DiscoveryOptionsFragment discoveryOptionsFragment = new DiscoveryOptionsFragment();
                    discoveryFragment = discoveryOptionsFragment;
                    addPage(discoveryOptionsFragment);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Only lyrics, queue and discovery pages get onDestroyView. The player page is only
         * removed from the list.
         */
        public void destroyPages() {
            if(pages==null){
                return;
            }
            for (int i = 0; i < pages.size(); i++) {
                Fragment fragment = pages.get(i);
                if (fragment instanceof LyricsFragment) {
                    fragment.onDestroyView();
                } else if (fragment instanceof QueuePageFragment) {
                    fragment.onDestroyView();
                } else if (fragment instanceof DiscoveryOptionsFragment) {
                    fragment.onDestroyView();
                }
            }
            pages.clear();
        }

        public void destroyTempFragment() {
            if (discoveryFragment != null) {
                discoveryFragment.onDestroy();
                discoveryFragment = null;
            }
        }

        public void destroyPlayerFragment() {
            if (playerFragment != null) {
                playerFragment.onDestroy();
                playerFragment = null;
            }
        }

        public PlayerPageFragment getPlayerFragment() {
            if (playerFragment != null) {
                return playerFragment;
            } else return null;
        }

        /**
         * Returns the first page only when it is lyrics. An empty list ends up as null through the
         * caught exception.
         */
        public LyricsFragment getPlaceholderFragment() {
            try {
                if (pages.get(0) instanceof LyricsFragment) {
                    return (LyricsFragment) pages.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Does nothing if lyrics is already at index 0 or the list is empty. With move, the
         * current item is shifted by one so the same page stays on screen: index 1 becomes 2.
         * notifyDataSetChanged runs before setCurrentItem so the pager already knows the new
         * count. Without move, the adapter is not notified here.
         */
        public void prependPlaceholderPage(boolean move) {

            if (isPageOfType(0, LYRICS_PAGE)) {
                return;
            }
            if (pages.size() > 0) {
                LyricsFragment lyricsFragment = new LyricsFragment();
                placeholderFragment = lyricsFragment;
                pages.add(0, lyricsFragment);
                if (move) {
                    int index = viewPager.getCurrentItem();
                    notifyDataSetChanged();
                    viewPager.setCurrentItem(index + 1, false);
                }
            }
        }

        /**
         * Inverse of prependPlaceholderPage. With move, the current item shifts back by one, e.g.
         * 2 becomes 1. Any exception, such as an empty list, is printed and the pages are left as
         * they were.
         */
        public void removePlaceholderPage(boolean move) {
            try {
                if (isPageOfType(0, LYRICS_PAGE)) {
                    if (placeholderFragment != null) {
                        placeholderFragment.onDestroyView();
                        placeholderFragment = null;
                    }
                    pages.remove(0);
                    if (move) {
                        int index = viewPager.getCurrentItem();
                        notifyDataSetChanged();
                        viewPager.setCurrentItem(index - 1, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged.
         * This is needed because the lyrics page is inserted and removed at index 0, which shifts
         * the position of every other page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        @Override
        public void notifyDataSetChanged() {
            if (rootView != null) {
                if (pages.size() > 1) {
                    rootView.findViewById(com.ixtania.myplay.activimd.R.id.tab_layout).setVisibility(View.VISIBLE);
                    if (getPageType(0) == LYRICS_PAGE) {
                        rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewLeft).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewLeft).setVisibility(View.INVISIBLE);
                    }
                    if ((getPageType(getCount() - 1) == MOOD_PAGE) || (getPageType(getCount() - 1) == QUEUE_PAGE)) {
                        rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewRight).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewRight).setVisibility(View.INVISIBLE);
                    }
                } else {
                    rootView.findViewById(com.ixtania.myplay.activimd.R.id.tab_layout).setVisibility(View.GONE);
                    rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewRight).setVisibility(View.INVISIBLE);
                    rootView.findViewById(com.ixtania.myplay.activimd.R.id.viewLeft).setVisibility(View.INVISIBLE);

                }
            }
            super.notifyDataSetChanged();
        }

        /**
         * An out-of-range position or an unknown type gives false.
         */
        public boolean isPageOfType(int position, int type) {
            boolean boolType = false;
            try {
                if (type == LYRICS_PAGE) {
                    boolType = (pages.get(position) instanceof LyricsFragment);
                } else if (type == PLAYER_PAGE) {
                    boolType = (pages.get(position) instanceof PlayerPageFragment);
                } else if (type == QUEUE_PAGE) {
                    boolType = (pages.get(position) instanceof QueuePageFragment);
                } else if (type == MOOD_PAGE) {
                    boolType = (pages.get(position) instanceof DiscoveryOptionsFragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return boolType;
        }

        /**
         * Returns -1 for a position past the end or an unrecognised fragment.
         */
        public int getPageType(int position) {
            int index = -1;
            if (pages.size() > position) {
                Fragment fragment = pages.get(position);
                if (fragment instanceof LyricsFragment) {
                    index = LYRICS_PAGE;
                } else if (fragment instanceof PlayerPageFragment) {
                    index = PLAYER_PAGE;
                } else if (fragment instanceof QueuePageFragment) {
                    index = QUEUE_PAGE;
                } else if (fragment instanceof DiscoveryOptionsFragment) {
                    index = MOOD_PAGE;
                }
            }
            return index;
        }

        /**
         * Falls back to 0 when no player page exists.
         */
        public int findPlayerPageIndex() {
            if (pages == null) {
                return 0;
            }
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i) instanceof PlayerPageFragment) {
                    return i;
                }
            }
            return 0;
        }

        public boolean hasMultiplePages() {
            if (pages == null) {
                return false;
            }
            return pages.size() > 1;
        }
    }


    /**
     * A null track is ignored. The track change runs in its own try block, so a failure there does
     * not stop the updaters from being switched below.
     */
    @Override
    public void onTrackCompleted(Track track) {
        if (track == null) {
            return;
        }
        try {
            onTrackChanged2(track);
        } catch (Exception e) {
            AppUtils.logException(e);

        }
        try {
            // Set when the service is neither playing nor paused. onTrackStarted clears it.
            if (!playerService.isPlayingOrPaused()) {
                isFavoriteUpdating =true;
            }
            resetPlayerState();
            // Per mode: MUSIC shows the expand handle and stops the track updater. Live radio
            // starts the live updater. Top artists radio runs the track updater instead of the
            // live one. Other modes stop both.
            if (playerService.getPlayMode() == com.ixtania.myplay.activity.player.PlayerMode.MUSIC) {
                setExpandHandleVisible(true);
                stopTrackUpdater();
            } else if (playerService.getPlayMode() == com.ixtania.myplay.activity.player.PlayerMode.LIVE_STATION_RADIO) {
                startLiveStationUpdater();
                stopTrackUpdater();
            } else if (playerService.getPlayMode() == com.ixtania.myplay.activity.player.PlayerMode.TOP_ARTISTS_RADIO) {
                startTrackUpdater();
                stopLiveStationUpdater();
            } else {
                stopTrackUpdater();
                stopTrackUpdater();
                stopLiveStationUpdater();
            }
            if ((pagerAdapter != null && pagerAdapter.getExtraFragment() != null)) {
                pagerAdapter.getExtraFragment().onTrackCompleted(track);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

}
