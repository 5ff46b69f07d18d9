package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouter;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.settings.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.listeners.PlaybackEventListener;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.helpers.PlayerHelper;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectionHelper;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import com.ixtania.myplay.activity.util.SourceName;
import java.util.HashMap;
import java.util.Map;

/**
 * This will be the Full Player Fragment.
 */
public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener,
		ServiceConnection, PlayerService.PlayerCallbacks, ConnectionHelper.ConnectionListener, ResponseListener,
		PlayerGymModeFragment.GymModeListener, PlayerService.ErrorListener, PlayerService.LiveStationListener,
		SeekBar.OnSeekBarChangeListener, PlaybackListenerHolder.PlaybackListener,
		ActionListenerHolder.ActionListener, ShareListenerHolder.ShareListener {

    public static boolean isActive;
    /**
     * It is static, so the value is shared by every instance of this fragment.
     */
    private static long lastSeekTime;
    /**
     * It is static and shared by every instance. It is compared against pager pages to locate the
     * lyrics fragment.
     */
    public static int LYRICS_PAGE;
    private SongInfoFragment songInfoFragment;
    private TextView artistText;
    private ImageView albumArtView;
    private GlymphTextView favoriteButton;
    private Discover discover;
    PlayerGymModeFragment gymModeFragment;
    private GlymphTextView nextButtonView;
    LiveStationDetails liveStationDetails;
    private GlymphTextView loopButton;
    private LinearLayout adContainer;
    private TwoStatesButton lyricsButton;
    private String trackLabel;
    private Object mediaRouter;
    private FullPlayerPagerAdapter pagerAdapter;
    private ImageView fullPlayerTabImageView;
    private int slideDistance;
    private PlayerHelper playerHelper;
    private View rootView;
    private DiscoverSearchResultIndexer searchResultIndexer;
    private FragmentActivity activity;
    private DataManager dataManager;
    private AppPreferences preferences;
    private androidx.fragment.app.g fragmentManager;
    private ConnectionHelper connectionHelper;
    private RelativeLayout contentLayout;
    LiveStationDetails liveStationDetails2;
    private SeekBar progressSeekBar;
    private TextView currentTimeText;
    private boolean isFavoriteUpdating;
    private TextView durationView;
    private ActiveButton downloadButton;
    private GlymphTextView favoriteButton2;
    private boolean isPaused = false;
    /**
     * This is bound to the looper of the thread that constructs the fragment. Every runnable
     * posted through it runs on that thread.
     */
    Handler uiHandler = new Handler();
    private PlaybackEventListener playbackListener = null;

    /**
     * Instance of the service after the manager binded to it.
     */
    public PlayerService playerService = null;

    /**
     * Media details of the current playing track.
     */
    private MediaTrackDetails trackDetails = null;

    int lastPlayedIndex = -1;

    boolean handleExpanded = false;

    boolean isAdPlaying;
    boolean isRepeatRefreshing;
    boolean isDetailsLoaded;
    boolean isLikeRefreshing;
    boolean isDownloadRefreshing;
    boolean areControlsVisible;
    boolean isFavoriteAllowed;

    private MediaItemOptionListener addToQueueListener;
    private MediaItemOptionListener relatedVideosListener;
    long gymModeStartTime;

    private Runnable deferredRunnable;

    private boolean isDialogOpen;

    Runnable pendingRunnable;
    boolean isPending;
    boolean isDetailsVisible;
    Runnable retryRunnable;
    Runnable liveStationRadioRunnable;

    /**
     * This refreshes the play/pause icon and shows a toast when headphones are unplugged. Plugging
     * them in is only logged.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Registering for ACTION_HEADSET_PLUG delivers the last sticky broadcast at once.
                // Ignoring it keeps the toast from showing just because the receiver was
                // registered.
                if (isInitialStickyBroadcast()) {
                    // initial sticky broadcast of the headset receiver, we have no use for it
                    return;
                }
                // 0 means unplugged and 1 means plugged. A missing extra yields -1, which matches
                // neither case and is ignored.
                int headsetState = intent.getIntExtra("state", -1);
                switch (headsetState) {
                    case 0:
                        AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                        // Failures while refreshing the icon or showing the toast are logged, so
                        // onReceive never throws.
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

    /**
     * This keeps the play/pause icon in step with play-state broadcasts.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the one used by the sender exactly.
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                updatePlayPauseIcon();
            }
        }
    }

    /**
     * Maps a panel action code to the fragment shown in the additional container. It returns null
     * when nothing should open: the network prompt was shown, the current track is an ad, or the
     * code is unknown.
     */
    private Fragment createFragment(int action) {
        switch (action) {
            case 1000:
                // A true result from checkNetworkAndPrompt means the panel is not opened.
                if (checkNetworkAndPrompt(1015))
                    return null;
                songInfoFragment = new SongInfoFragment();
                Bundle infoArgs = new Bundle();
                infoArgs.putSerializable("fragment_argument_media_track_details", trackDetails);
                infoArgs.putSerializable("fragment_argument_track", playerService.getCurrentTrack());
                songInfoFragment.setArguments(infoArgs);
                songInfoFragment
                        .setCallback(new SongInfoFragment.SearchCallback() {
                            @Override
                            public void onSearch(String artist, String title) {
                                try {
									AnalyticsTracker2.flush();
                                    refreshVisibility();
                                    // Titles in the form "Name (digits)" are searched by the part
                                    // before the bracket. For "Song (123)", artistStarts = 5 and
                                    // artistEnds = 9, so "Song " is searched, trailing space
                                    // included. TextUtils.isDigitsOnly returns true for an empty
                                    // string, so "Song ()" also searches "Song ". Any other
                                    // bracket text is searched up to, but not including, the first
                                    // ")".
                                    if (artist.contains("(")) {
                                        int artistStarts = artist.indexOf("(");
                                        int artistEnds = artist.indexOf(")");
                                        // If ")" is missing or comes before "(", nothing is
                                        // searched and auto-dismiss is not set.
                                        if (artistEnds > artistStarts) {
                                            String songTitle = artist.substring(0, artistStarts);
                                            String artistName = artist.substring(artistStarts + 1,
                                                    artistEnds);
                                            // Auto-dismiss is set before the search starts.
                                            songInfoFragment.setAutoDismiss(true);
                                            if (TextUtils.isDigitsOnly(artistName)) {
                                                performSearch(songTitle);
                                            } else {
                                                performSearch(artist.substring(0, artist.indexOf(")")));
                                            }
                                        }
                                    } else {
                                        songInfoFragment.setAutoDismiss(true);
                                        performSearch(artist);
                                    }
                                } catch (Exception e) {
                                    AppUtils.logException(e);
                                }
                            }
                        });
                // Analytics failures are only logged. They never prevent the panel from being
                // returned.
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey2.TitleOfTheSong.toString(), playerService.getCurrentTrack().getTitle());
                    AnalyticsTracker.trackEvent(AnalyticsEvent.InfoTab.toString(), articleParams);
                } catch (Exception e) {
                    AppUtils.logDebug(FullMusicPlayerFragment.class.getName() + ":3275", e.toString());
                }
                songInfoFragment.setListener(null);
                return songInfoFragment;
            case 1001:
                // If this is an ad don't call anything from player service
                if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isAd())
                    return null;
                SimilarSongsFragment infoFragment2 = new SimilarSongsFragment();
                infoFragment2.setOptionListener(addToQueueListener);
                Track currentTrack = playerService.getCurrentTrack();
                Bundle arguments = new Bundle();
				// The track is passed through AudioCacheUtils.prepareTrack before being serialized
				// into the arguments. The fragment therefore receives it in that state.
				AudioCacheUtils.prepareTrack(currentTrack);
                arguments.putSerializable("fragment_argument_track", currentTrack);
                arguments.putString("flurry_sub_section_description",
                        SourceName.FullPlayerSimilarSongs.toString());
                infoFragment2.setArguments(arguments);
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey2.TitleOfTheSong.toString(), currentTrack.getTitle());
                    AnalyticsTracker.trackEvent(AnalyticsEvent.SimilarSongs.toString(), articleParams);
                } catch (Exception e) {
                    AppUtils.logDebug(FullMusicPlayerFragment.class.getName() + ":3298", e.toString());
                }
                return infoFragment2;
            case 1005:
                // If this is an ad don't call anything from player service
                if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isAd())
                    return null;
                // The ad check runs before the network check, so an ad never raises a network
                // prompt here.
                if (checkNetworkAndPrompt(1015))
                    return null;
                AlbumSongsFragment infoFragment3 = new AlbumSongsFragment();
                infoFragment3.setOptionListener(addToQueueListener);
                Bundle arguments3 = new Bundle();
                arguments3.putSerializable("fragment_argument_media_track_details", trackDetails);
                Track albumSongTrack = playerService.getCurrentTrack();
                AudioCacheUtils.prepareTrack(albumSongTrack);
                arguments3.putSerializable("fragment_argument_track", albumSongTrack);
                arguments3.putString("flurry_sub_section_description",
                        AnalyticsKey2.AlbumFullPlayer.toString());
                infoFragment3.setArguments(arguments3);
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    // The title comes from trackDetails, not the current track. If that throws,
                    // the catch below skips only the analytics event, and the panel still opens.
                    articleParams.put(AnalyticsKey2.TitleOfTheSong.toString(), trackDetails.getTitle());
                    AnalyticsTracker.trackEvent(AnalyticsEvent.AlbumSongs.toString(), articleParams);
                } catch (Exception e) {
                    AppUtils.logDebug(FullMusicPlayerFragment.class.getName() + ":3298", e.toString());
                }
                return infoFragment3;
            case 1002:
                // If this is an ad don't call anything from player service
                if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isAd())
                    return null;
                RelatedVideosFragment infoFragment4 = new RelatedVideosFragment();
                infoFragment4.setOptionListener(relatedVideosListener);
                infoFragment4.setShowHeader(true);
                Bundle arguments4 = new Bundle();
                arguments4.putSerializable("fragment_argument_track_details", trackDetails);
                arguments4.putString("fragment_argument_track_title", playerService
                        .getCurrentTrack().getTitle());
                arguments4.putString("flurry_sub_section_description",
                        SourceName.VideoRelatedAudio.toString());
                infoFragment4.setArguments(arguments4);
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.Title.toString(), playerService.getCurrentTrack().getTitle());
                    articleParams.put(AnalyticsKey.Type.toString(), AnalyticsKey.Music.toString());
                    AnalyticsTracker.trackEvent(AnalyticsEvent.RelatedVideos.toString(), articleParams);
                } catch (Exception e) {
                    AppUtils.logDebug(FullMusicPlayerFragment.class.getName() + ":3322", e.toString());
                }
                return infoFragment4;
            case 1003:
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.Title.toString(), playerService.getCurrentTrack().getTitle());
                    AnalyticsTracker.trackEvent(AnalyticsEvent.FullPlayerLyrics.toString(), articleParams);
                } catch (Exception e) {
                    AppUtils.logDebug(FullMusicPlayerFragment.class.getName() + ":3334", e.toString());
                }
                FullPlayerLyricsFragment infoFragment5 = new FullPlayerLyricsFragment();
                Track currentTrackLyrics = playerService.getCurrentTrack();
                Bundle arguments5 = new Bundle();
                arguments5.putSerializable("fragment_argument_track", currentTrackLyrics);
                infoFragment5.setLyricsButton(lyricsButton);
                infoFragment5.setArguments(arguments5);
                return infoFragment5;
            case 1004:
                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put(AnalyticsKey.Title.toString(), playerService.getCurrentTrack().getTitle());
                    AnalyticsTracker.trackEvent(AnalyticsEvent.FullPlayerTrivia.toString(), articleParams);
                } catch (Exception e) {
                    AppUtils.logDebug(FullMusicPlayerFragment.class.getName() + ":3354", e.toString());
                }
                Fragment infoFragment6 = new TriviaFragment();
                Track currentTrackNews = playerService.getCurrentTrack();
                Bundle arguments6 = new Bundle();
                arguments6.putSerializable("fragment_argument_track", currentTrackNews);
                infoFragment6.setArguments(arguments6);
                return infoFragment6;
        }
        return null;
    }

    private void startPlayback(final boolean ignorePausedByUser) {
        // This toggles play and pause. Unless ignorePausedByUser is set, a service that is playing
        // or paused gets paused. Only otherwise does playback start.
        if (!ignorePausedByUser && playerService != null && playerService.isPlayingOrPaused()) {
            playerService.pausePlayback();
        } else {
            // With streaming enabled, only cached tracks and ads play directly. Any other track
            // raises network prompt 1018 instead of playing. With streaming disabled, the current
            // track always plays.
            if (preferences.isStreamingEnabled()) {

                Track currentTrack = playerService.getCurrentTrack();
                if (currentTrack == null) {
                    return;
                }

                CacheStateHolder.CacheState cacheState =
                        AudioCacheManager.getCacheState(activity, currentTrack.getId() + "");
                if (cacheState == CacheStateHolder.CacheState.CACHED) {
                    playerService.playCurrent();
                } else {
                    if (currentTrack.isAd()) {
                        playerService.playCurrent();
                    } else {
                        checkNetworkAndPrompt(1018);
                    }
                }

            } else {
                playerService.playCurrent();
            }
        }
    }

    private void disableLyricsAutoRotate() {
        try {
            uiHandler.removeCallbacks(deferredRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.logInfo("FullMusicPlayer", "AutoLyrics::: disableLyricsAutoRotate "
				+ isDialogOpen);
    }

    private void pauseLyricsScroll() {
        LyricsFragment ourFrag;
        // The lyrics fragment is fetched only when the lyrics page is available.
        if (pagerAdapter != null && pagerAdapter.isPageAvailable(0, LYRICS_PAGE)) {
            ourFrag = pagerAdapter.getLyricsFragment();
            if (ourFrag != null) {
                ourFrag.pauseScroll();
            }
        }

    }

    /**
     * Disable or enable the control we wish to disable while playing an ad.
     */
    private void setControlsClickable(boolean adPlaying) {
        // Only loop and next are blocked during an ad. Null checks cover views that have not been
        // bound yet.
        if (adPlaying) {
            if (loopButton != null)
                loopButton.setClickable(false);
            if (nextButtonView != null)
                nextButtonView.setClickable(false);
        } else {
            if (loopButton != null) {
                loopButton.setClickable(true);

            }

            if (nextButtonView != null) {
                nextButtonView.setClickable(true);

            }
        }

    }

    private void startProgressUpdater() {
        AppUtils.logInfo("PlayerBarFragment", "startProgressUpdater");
        if (playerService != null) {
            playerService.registerPlaybackTask();
        }
        // The seek bar is enabled even when no service is bound.
        progressSeekBar.setEnabled(true);
    }

    private void updateLyricsButton(Track currentTrack) {
        // This makes favoriteButton2 unclickable for MUSIC and DISCOVERY_MUSIC playback, or for
        // local tracks. Nothing here makes it clickable again. currentTrack is only dereferenced
        // when the mode check fails, so a null track is tolerated in those two modes.
        if (getPlaybackType() == PlayerMode.MUSIC || getPlaybackType() == PlayerMode.DISCOVERY_MUSIC
                || currentTrack.isLocal()) {
            if (favoriteButton2 != null) {
                favoriteButton2.setClickable(false);

            }
        }
    }

    private void startLiveStationUpdater() {
        try {
            // The details are read from the radio fragment of MainActivity. A failed cast or a
            // missing fragment is caught and logged, and no updater is started.
            liveStationDetails = ((MainActivity) getActivity()).getRadioFragment().liveStationDetails;
            if (liveStationDetails != null) {
                // A separate copy is kept alongside the shared instance.
                liveStationDetails2 = liveStationDetails.copy();
            }
            // Stopping first clears any pending post and sets isDetailsVisible to false. It must
            // come before the flag is set to true below, or the flag would end up false.
            stopLiveStationUpdater();
            isDetailsVisible = true;
            uiHandler.removeCallbacks(liveStationRadioRunnable);
            updateLiveStationInfo(liveStationDetails, true);
            // The refresh runs again after 10 000 ms, that is 10 seconds.
            uiHandler.postDelayed(liveStationRadioRunnable, 10000L);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * The container is made visible before the fragment is placed in it under a fixed tag. A null
     * fragment leaves the container untouched. Any failure is logged rather than thrown.
     */
    private void openContentFor(int action) {
        try {
            AppUtils.logInfo("openConentFor", "Info call: openConentFor");
            Fragment fragment = createFragment(action);
            if (fragment != null) {

                View fullPlayerContainerView = rootView
                        .findViewById(com.ixtania.myplay.activimd.R.id.full_player_container_addtional);
                fullPlayerContainerView.setVisibility(View.VISIBLE);

                androidx.fragment.app.l removeContentTransaction = fragmentManager
                        .b();
                removeContentTransaction
						.c(com.ixtania.myplay.activimd.R.id.full_player_container_addtional,
								fragment,
								"drawer_content_action_button_fragment_tag");
                AppUtils.logInfo("openConentFor", "Info call: openConentFor");
                removeContentTransaction.i();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AppUtils.logException(exc);
        }

    }

    /**
     * In MUSIC mode the ads are refreshed. DISCOVERY_MUSIC does nothing. Every other mode
     * refreshes the radio details fragment, if one is registered under its tag.
     */
    private void refreshSectionDetails() {
        RadioDetailsFragment artistsFragment;
        if (getPlaybackType() == PlayerMode.MUSIC) {
            refreshAds();
        } else if (getPlaybackType() != PlayerMode.DISCOVERY_MUSIC) {
            artistsFragment = ((RadioDetailsFragment) fragmentManager.f(
                    "RadioDetailsFragment"));
            if (artistsFragment != null) {
                artistsFragment.refreshDetails();
            }

        }
    }

    private void startTrackUpdater() {
        try {
            // Stopping first leaves at most one pending retryRunnable. When the user has paused,
            // the updater stays stopped with isDetailsVisible false.
            stopTrackUpdater();
            if (playerService.isPausedByUser())
                return;
            isDetailsVisible = true;
            uiHandler.removeCallbacks(retryRunnable);
            setTrackInfo(playerService.getCurrentTrack(), true);
            // The next refresh is scheduled after 10 000 ms, that is 10 seconds. The track info is
            // shown immediately above rather than after the first delay.
            uiHandler.postDelayed(retryRunnable, 10000L);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void openGymMode() {
        // The start time is recorded in epoch milliseconds.
        gymModeStartTime = System.currentTimeMillis();
        gymModeFragment = new PlayerGymModeFragment();
        // Gym-mode play and pause only refresh the icon here. Next and previous are no-ops in this
        // callback.
        gymModeFragment.setListener(new PlayerGymModeFragment.GymModeCallback() {
            @Override
            public void onPlay() {
                updatePlayPauseIcon();
            }

            @Override
            public void onNext() {

            }

            @Override
            public void onPause() {
                updatePlayPauseIcon();
            }

            @Override
            public void onPrevious() {

            }
        });
        gymModeFragment.setParentListener(this);

        View fullPlayerContainerView = rootView
                .findViewById(com.ixtania.myplay.activimd.R.id.full_player_container_addtional);
        fullPlayerContainerView.setVisibility(View.VISIBLE);


        androidx.fragment.app.l removeContentTransaction = fragmentManager
                .b();
        removeContentTransaction
                .c(com.ixtania.myplay.activimd.R.id.full_player_container_addtional,
                        gymModeFragment, "PlayerGymModeFragment");
        removeContentTransaction.w(4097);
        removeContentTransaction.i();

    }

    private void openDownloadConnecting() {
        Track currentTrack = playerService.getCurrentTrack();

        if (currentTrack != null) {
            // Player info is refreshed before the media item is built from the current track.
            refreshPlayerInfo();
            MediaItem mediaItem = new MediaItem(currentTrack.getId(), currentTrack.getTitle(), currentTrack
                    .getAlbumName(), currentTrack.getArtistName(), getTrackLabel(currentTrack), currentTrack.getImageUrl(),
                    MediaType.TRACK.toString(), 0, 0, currentTrack.getBigImageUrl(), currentTrack.getAlbumId(),
                    currentTrack.getImages());
            Intent intent = new Intent(activity, DownloadConnectingActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing DownloadConnectingActivity in the task
            // instead of stacking another on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_media_item", mediaItem);
            startActivity(intent);
            // The download event is tracked only when a current track exists.
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put(AnalyticsKey2.TitleOfTheSong.toString(), currentTrack.getTitle());
            articleParams.put(AnalyticsKey2.SourceSection.toString(),
                    AnalyticsKey2.Fullplayer.toString());
            AnalyticsTracker.trackEvent(AnalyticsEvent.Download.toString(), articleParams);
        }

    }

    /**
     * Resume scrolling in the LyricsFragment.
     */
    private void resumeLyricsScroll() {
        LyricsFragment ourFrag;
        // This follows the same page check as pauseLyricsScroll.
        if (pagerAdapter != null && pagerAdapter.isPageAvailable(0, LYRICS_PAGE)) {
            ourFrag = pagerAdapter.getLyricsFragment();
            if (ourFrag != null) {
                ourFrag.resumeScroll();
            }
        }

    }

    /**
     * Add current song to download queue.
     */
    private void downloadTrack() {
        // The network check runs before the service check, so the prompt can appear even without a
        // bound service.
        if (checkNetworkAndPrompt(1012))
            return;

        if (playerService == null)
            return;

        try {
            openDownloadConnecting();
        } catch (Exception e2) {
            AppUtils.logException(e2);
        }
    }

    private void pauseProgressUpdater() {
        if (playerService != null) {
            playerService.stopProgressUpdater();
            // The seek bar is disabled only when a service is bound.
            progressSeekBar.setEnabled(false);
        }
    }

    private View getCurrentView() {
        if (pagerAdapter != null) {
            PlayerPageFragment currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment != null) {
                return currentFragment.getContentView();
            }
        }
        return null;
    }

    /**
     * The anchor stays disabled while the menu is shown so it cannot be opened twice. Dismissing
     * re-enables it and clears the dialog flag. If showing fails, the exception is logged and the
     * dialog flag is not set.
     */
    private void showMoreOptionsMenu(final View anchor) {
        try {
            final ActionListenerHolder actionMenu = new ActionListenerHolder(
                    activity, isRepeatRefreshing, isDetailsLoaded, isLikeRefreshing,
                    isFavoriteAllowed, isDownloadRefreshing, areControlsVisible);

            actionMenu.setListener(this);
            actionMenu.showAt(anchor);

            anchor.setEnabled(false);
            actionMenu.setDismissListener(new ActionListenerHolder.DismissListener() {

                @Override
                public void onDismiss() {
                    anchor.setEnabled(true);
                    setDialogOpen(false);
                }
            });
            setDialogOpen(true);
            AnalyticsTracker.trackAction(AnalyticsCategory.Player.toString(),
                    AnalyticsAction.ThreeDotsBottom.toString(), "", 0L);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * This clears the visibility flag and drops any pending live-station refresh. Errors are
     * logged.
     */
    private void stopLiveStationUpdater() {
        try {
            isDetailsVisible = false;
            uiHandler.removeCallbacks(liveStationRadioRunnable);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * returns current view layout
     */
    private RelativeLayout getCurrentLayout() {
        if (pagerAdapter != null) {
            PlayerPageFragment currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment != null) {
                return currentFragment.getContentLayout();
            }
        }
        return null;
    }

    /**
     * The same anchor and dialog-flag rules apply as for the more-options menu.
     */
    private void showSecondaryMenu(final View anchor) {
        try {
            ShareListenerHolder shareHolder = new ShareListenerHolder(activity);

            shareHolder.setListener(this);
            shareHolder.showAt(anchor);

            anchor.setEnabled(false);
            shareHolder.setDismissListener(new ShareListenerHolder.DismissListener() {

                @Override
                public void onDismiss() {
                    anchor.setEnabled(true);
                    setDialogOpen(false);
                }
            });
            setDialogOpen(true);

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * This clears the visibility flag and drops any pending track refresh. Errors are logged.
     */
    private void stopTrackUpdater() {
        try {
            isDetailsVisible = false;
            uiHandler.removeCallbacks(retryRunnable);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * The same anchor and dialog-flag rules apply. The artist entry needs loaded details that
     * report an artist, and the YouTube entry is offered only in DISCOVERY_MUSIC mode.
     */
    private void showTopOptionsMenu(final View anchor) {
        try {
            boolean isArtistAllowed = trackDetails != null && trackDetails.isArtistAvailable();
            boolean isYouTubeAllowed = getPlaybackType() != null && getPlaybackType() == PlayerMode.DISCOVERY_MUSIC;
            final PlaybackListenerHolder playbackListenerHolder = new PlaybackListenerHolder(activity, anchor, isArtistAllowed, isYouTubeAllowed);
            playbackListenerHolder.setListener(this);
            playbackListenerHolder.showAt(anchor);

            anchor.setEnabled(false);
            playbackListenerHolder.setDismissListener(new PlaybackListenerHolder.DismissListener() {

                @Override
                public void onDismiss() {
                    anchor.setEnabled(true);
                    setDialogOpen(false);
                }
            });
            setDialogOpen(true);
            AnalyticsTracker.trackAction(AnalyticsCategory.Player.toString(),
                    AnalyticsAction.ThreeDotsTop.toString(), "", 0L);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private MediaRouter getMediaRouter() {
        // The router is stored as Object and cast on read. A null field returns null, and a value
        // of another type throws ClassCastException.
        return (MediaRouter) mediaRouter;
    }
}
