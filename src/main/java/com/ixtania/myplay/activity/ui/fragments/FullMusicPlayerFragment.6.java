package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.dialog.DiscoveryTrendDialog;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityReceiver;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import java.net.HttpURLConnection;

/**
 * Full-screen music player. It reacts to the player service, connectivity, seek bar, pager pages
 * and the action, playback and share listener holders through the interfaces listed here.
 */
public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener,
        ServiceConnection, PlayerService.PlayerCallbacks, ConnectivityReceiver.ConnectionListener, ResponseListener,
        PlayerPageFragment.Callback, PlayerService.ErrorListener, PlayerService.LiveStationListener,
        SeekBar.OnSeekBarChangeListener, ActionListenerHolder.Listener,
        PlaybackListenerHolder.Listener, ShareListenerHolder.Listener {

    public static boolean isSeeking;
    static int activeInstanceCount;
    private static long lastSeekTime;
    public static int LYRICS_PAGE;
    public static int PLAYER_PAGE;
    private RelativeLayout playerBarLayout;
    private LinearLayout contentActionsLayout;
    private TextView titleText;
    private TextView artistText;
    boolean isExpanded;
    private TextView statusText;
    private GlymphTextView favoriteButton;
    private Discover discover;
    private GlymphTextView gymModeTextView;
    private LinearLayout controlsContainer;
    private GlymphTextView nextButtonView;
    private LinearLayout adContainer;
    /**
     * Kept as Object and read back as a MediaRouteButton through getCastButton.
     */
    private Object castButtonHolder;
    private ViewPager viewPager;
    private FullPlayerPagerAdapter pagerAdapter;
    CustomCacheStateProgressBar cacheProgressBar;
    private ImageView albumArtView;
    private RememberChoiceAlertDialog menuController;
    private View rootView;
    private DiscoverSearchResultIndexer searchResultIndexer;
    private FragmentActivity activity;
    private DataManager dataManager;
    ProgressBar loadingBar;
    private AppPreferences preferences;
    private RelativeLayout contentLayout;
    private SeekBar progressSeekBar;
    private TextView currentTimeText;
    private boolean isInitialized;
    private TextView durationView;
    DiscoveryTrendDialog menuHelper;
    private ActiveButton equalizerButton;
    private ActiveButton actionButton;
    private ActiveButton downloadButton;
    private GlymphTextView favoriteButton2;
    private RelativeLayout cacheContainer;
    private boolean isPaused = false;
    public PlayerService playerService = null;
    private MediaTrackDetails trackDetails = null;
    int lastPlayedIndex = -1;
    boolean isFavoriteUpdating = false;
    boolean isDialogShown;
    PlayerMode currentMode;
    Runnable pendingRunnable;

    /**
     * Broadcast receiver that is waiting for headset plugged notification.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Check if received intent is headset plugged intent.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && !isInitialStickyBroadcast()) {
                // The platform sends 0 for unplugged and 1 for plugged; -1 is used only when the
                // extra is missing, and it falls through to the default branch without action.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                        try {
                            // Exceptions while updating the icon are logged, so the receiver never
                            // throws out of onReceive.
                            updatePlayPauseIcon();
                            Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            AppUtils.logException(e);
                        }
                        break;
                    case 1:
                        AppUtils.logVerbose("PlayerBarFragment", "Headset plugged");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dims the action views while playback is paused by the user or a local track is loaded.
     */
    private void updateActionsAlpha() {
        // The service reference is read once, so a concurrent reset of the field cannot null it
        // between the checks and the calls.
        final PlayerService service = playerService;
        float alpha = 1.0f;
        if( service != null && contentActionsLayout != null ) {
            // && binds tighter than ||, so actions dim when playback is paused by the user, or
            // when a current track exists and is local.
            boolean isDisabled = service.isPausedByUser() ||
                    service.getCurrentTrack() != null && service.getCurrentTrack().isLocal();
            // Dimmed actions use 30% opacity; with no service or no actions layout the views stay
            // fully opaque.
            alpha = isDisabled ? 0.3f : 1.0f;
        }
        setViewAlpha(contentActionsLayout, alpha);
        setViewAlpha(cacheContainer, alpha);
        setViewAlpha(favoriteButton2, alpha);
    }

    private void showDiscoveryTrendDialog() {
        try {
            // A dialog cannot be shown on a finishing activity, so the method stops here.
            if (getActivity().isFinishing()) {
                return;
            }

            if (!preferences.isDiscoveryTrendEnabled()) {
                return;
            }

            if (!preferences.shouldShowDiscoveryTrend()) {
                return;
            }

            // The dialog is built and shown through runOnUiThread, because window operations must
            // run on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (discover != null && !TextUtils.isEmpty(discover.getName())) {

                            // An earlier trend dialog still on screen is dismissed first, so two
                            // never stack.
                            if (menuHelper != null && menuHelper.isShowing()) {
                                menuHelper.dismiss();
                            }
                            menuHelper = new DiscoveryTrendDialog(activity,
                                    playerService.getCurrentTrack());
                            menuHelper.setCancelable(true);
                            // The transparent window background leaves only the dialog's own
                            // layout visible, without the default frame.
                            menuHelper.getWindow().setBackgroundDrawable(
                                    new ColorDrawable(Color.TRANSPARENT));
                            // The flag is cleared before showing, so the trend dialog appears at
                            // most once until the preference is set again elsewhere.
                            preferences.setShowDiscoveryTrend(false);
                            menuHelper.show();
                            // Marked open here; only the cancel listener below sets it back to
                            // false.
                            setDialogOpen(true);
                            menuHelper
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            setDialogOpen(false);
                                        }
                                    });
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });


        }catch (Exception e){

        }
    }

    private void updateComponentsVisibility() {
        // -- initializes the components visibility for music or radio playback.
        if( currentMode == playerService.getPlayMode() ) {
            AppUtils.logInfo("FullMusicPlayerFragment", "updateComponentsVisibility:: UI aleady updated for " + currentMode.name());
            return;
        }

        if( playerService.getPlayMode() == PlayerMode.MUSIC ) {
            if (statusText.getVisibility() != View.GONE) {
                statusText.setVisibility(View.GONE);
            }
            if (progressSeekBar.getVisibility() != View.VISIBLE) {
                progressSeekBar.setVisibility(View.VISIBLE);
            }
            if (contentActionsLayout.getVisibility() != View.VISIBLE) {
                contentActionsLayout.setVisibility(View.VISIBLE);
            }
            if (cacheContainer.getVisibility() != View.VISIBLE) {
                cacheContainer.setVisibility(View.VISIBLE);
            }
            if (playerBarLayout.getVisibility() != View.VISIBLE) {
                playerBarLayout.setVisibility(View.VISIBLE);
            }

            if (equalizerButton.getVisibility() != View.VISIBLE) {
                equalizerButton.setVisibility(View.VISIBLE);
            }

            if (( (View) favoriteButton2.getParent()).getVisibility() != View.VISIBLE) {
                ( (View) favoriteButton2.getParent()).setVisibility(View.VISIBLE);
            }
            if (gymModeTextView.getVisibility() != View.GONE) {
                gymModeTextView.setVisibility(View.GONE);
            }

            if (contentLayout.getVisibility() != View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            if (currentTimeText.getVisibility() != View.VISIBLE) {
                currentTimeText.setVisibility(View.VISIBLE);
            }

            if (durationView.getVisibility() != View.VISIBLE) {
                durationView.setVisibility(View.VISIBLE);
            }

            if (controlsContainer.getVisibility() != View.VISIBLE) {
                controlsContainer.setVisibility(View.VISIBLE);
            }

            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }

            if (contentActionsLayout.getVisibility() != View.VISIBLE) {
                contentActionsLayout.setVisibility(View.VISIBLE);
            }

            updateControlButtons();


        } else {

            // INVISIBLE rather than GONE keeps the seek bar's space in the layout, so the views
            // around it do not shift between modes.
            if (progressSeekBar.getVisibility() != View.INVISIBLE) {
                progressSeekBar.setVisibility(View.INVISIBLE);
            }

            if (contentLayout.getVisibility() != View.GONE) {
                contentLayout.setVisibility(View.GONE);
            }

            if (currentTimeText.getVisibility() != View.GONE) {
                currentTimeText.setVisibility(View.GONE);
            }

            if (durationView.getVisibility() != View.GONE) {
                durationView.setVisibility(View.GONE);
            }

            if (contentActionsLayout.getVisibility() != View.VISIBLE) {
                contentActionsLayout.setVisibility(View.VISIBLE);
            }

            if (adContainer.getVisibility() != View.GONE) {
                adContainer.setVisibility(View.GONE);
            }

            updateControlButtons();

            // Live station radio has no seeking or queue, so favourite, content actions and
            // controls are hidden and the status line is shown instead.
            if (getPlaybackType() == PlayerMode.LIVE_STATION_RADIO) {
                if (equalizerButton.getVisibility() != View.VISIBLE) {
                    equalizerButton.setVisibility(View.VISIBLE);
                }

                if (gymModeTextView.getVisibility() != View.GONE) {
                    gymModeTextView.setVisibility(View.GONE);
                }

                if (( (View) favoriteButton2.getParent()).getVisibility() != View.GONE) {
                    ( (View) favoriteButton2.getParent()).setVisibility(View.GONE);
                }

                if (favoriteButton.getVisibility() != View.GONE) {
                    favoriteButton.setVisibility(View.GONE);
                }

                if (contentActionsLayout.getVisibility() != View.GONE) {
                    contentActionsLayout.setVisibility(View.GONE);
                }

                if (statusText.getVisibility() != View.VISIBLE) {
                    statusText.setVisibility(View.VISIBLE);
                }

                if (controlsContainer.getVisibility() != View.GONE) {
                    controlsContainer.setVisibility(View.GONE);
                }

            } else {

                if (contentActionsLayout.getVisibility() != View.VISIBLE) {
                    contentActionsLayout.setVisibility(View.VISIBLE);
                }

                if (equalizerButton.getVisibility() != View.VISIBLE) {
                    equalizerButton.setVisibility(View.VISIBLE);
                }

                if (gymModeTextView.getVisibility() != View.VISIBLE) {
                    gymModeTextView.setVisibility(View.VISIBLE);
                }

                if (controlsContainer.getVisibility() != View.VISIBLE) {
                    controlsContainer.setVisibility(View.VISIBLE);
                }
                if (playerBarLayout.getVisibility() != View.VISIBLE) {
                    playerBarLayout.setVisibility(View.VISIBLE);
                }

                if (cacheContainer.getVisibility() != View.VISIBLE) {
                    cacheContainer.setVisibility(View.VISIBLE);
                }

                if (( (View) favoriteButton2.getParent()).getVisibility() != View.VISIBLE) {
                    ( (View) favoriteButton2.getParent()).setVisibility(View.VISIBLE);
                }
            }
            // These two checks run after the live/other branch and override its favourite and
            // status settings for top-artists radio and discovery music.
            if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                if (favoriteButton.getVisibility() != View.GONE) {
                    favoriteButton.setVisibility(View.GONE);
                }
                if (statusText.getVisibility() != View.VISIBLE) {
                    statusText.setVisibility(View.VISIBLE);
                }
            }
            if (getPlaybackType() == PlayerMode.DISCOVERY_MUSIC) {
                if (statusText.getVisibility() != View.GONE) {
                    statusText.setVisibility(View.GONE);
                }
                if (favoriteButton.getVisibility() != View.VISIBLE) {
                    favoriteButton.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Returns the current track information.
     */
    private MediaTrackDetails getMediaTrackDetails( Track currentTrack ) {
        MediaTrackDetails mediaTrackDetails = null;

        try {

            // Local tracks have no server details, so null is returned; null is also returned when
            // any step throws.
            if (currentTrack.isLocal()) {
                return mediaTrackDetails;
            }
            MediaRequest request;
            boolean offlineRequestFetchedFromDB = false;
            String cachedFilePath = AudioCacheManager.getCachedTrackDetails(activity,
                    "" + currentTrack.getId(), MediaType.TRACK);
            // use offline audio caching request object
            CacheState cacheState = AudioCacheManager.getTrackCacheState(getActivity(), "" + currentTrack.getId());
            // The cached response is used only when the track is fully CACHED and a non-empty path
            // came back. It is parsed as if the server had answered with HTTP 200, so no request
            // is made.
            if (cacheState == CacheState.CACHED && cachedFilePath != null && cachedFilePath.length() > 0) {
                MediaItem mediaItem = new MediaItem(currentTrack.getId(), null, null, null, null, null,
                        MediaType.TRACK.toString(), 0, currentTrack.getImageUrl(), currentTrack.getBigImageUrl());
                mediaItem.setImageUrl(currentTrack.getImageUrl());
                mediaItem.setImages(currentTrack.getImages());
                request = new MediaRequest("", "", "", mediaItem, null, null);
                ApiRequest.RequestParams params = new ApiRequest.RequestParams();
                params.response = cachedFilePath;
                params.responseCode = HttpURLConnection.HTTP_OK;
                mediaTrackDetails = (MediaTrackDetails)request
                        .parseResponse(params).get("response_key_media_details");
                offlineRequestFetchedFromDB = true;
            }
            // Reached when the track is not fully cached or the path is null or empty; the fetch
            // still receives cachedFilePath as it stands.
            if (!offlineRequestFetchedFromDB) {
                MediaItem mediaItem = new MediaItem(currentTrack.getId(), null, null, null, null, null,
                        MediaType.TRACK.toString(), 0, currentTrack.getImageUrl(), currentTrack.getBigImageUrl());
                mediaItem.setImageUrl(currentTrack.getImageUrl());
                mediaItem.setImages(currentTrack.getImages());
                request = new MediaRequest(mediaItem, null, false);
                mediaTrackDetails = (MediaTrackDetails)request.fetchResponse(cachedFilePath)
                        .get("response_key_media_details");
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaTrackDetails;
    }

    private void updatePlayerButtons( boolean refreshList ) {
        if ( playerService != null ) {

            // Live station radio deactivates both download and action buttons whatever the queue
            // holds.
            if( getPlaybackType() == PlayerMode.LIVE_STATION_RADIO ) {
                downloadButton.deactivate();
                actionButton.deactivate();
            } else {
                // Discovery and top-artists radio always offer download and never the action
                // button.
                if(getPlaybackType() == PlayerMode.DISCOVERY_MUSIC || getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {

                    if (downloadButton.getVisibility() != View.VISIBLE) {
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                    downloadButton.activate();
                    actionButton.deactivate();
                } else {
                    if (downloadButton.getVisibility() != View.VISIBLE) {
                        downloadButton.setVisibility(View.VISIBLE);
                    }

                    if (actionButton.getVisibility() != View.VISIBLE) {
                        actionButton.setVisibility(View.VISIBLE);
                    }

                    if( playerService.isQueueActive() ) {
                        actionButton.activate();
                    } else {
                        actionButton.deactivate();
                    }

                    if( playerService.hasMoreTracks() ) {
                        downloadButton.activate();
                    } else {
                        downloadButton.deactivate();
                    }

                    // Next is enabled only when the queue holds at least two tracks; an empty or
                    // one-track queue disables it.
                    if(playerService.getQueueTracks2().size()<=1) {
                        nextButtonView.setEnabled(false);
                    } else {
                        nextButtonView.setEnabled(true);
                    }
                }
            }

            // This second pass overrides the per-mode choices above while a track is playing,
            // paused or preparing. The action button stays active only for MUSIC with an active
            // queue. Download stays active for any mode other than live radio with more tracks, so
            // DISCOVERY_MUSIC and TOP_ARTISTS_RADIO lose the unconditional activation when nothing
            // follows.
            if ( playerService.isPlayingOrPaused() || playerService.isPreparing() ) {
                if((getPlaybackType() == PlayerMode.MUSIC) && playerService.isQueueActive() ) {
                    actionButton.activate();
                } else {
                    actionButton.deactivate();
                }

                if((getPlaybackType() != PlayerMode.LIVE_STATION_RADIO) && playerService.hasMoreTracks() ) {
                    downloadButton.activate();
                } else {
                    downloadButton.deactivate();
                }
            }

            // Other screens that show the queue are told to refresh through this broadcast.
            if ( refreshList ) {
                // Update queue in player bar content list
                activity.sendBroadcast( new Intent( "com.ixtania.myplay.activity.player.player_queue_updated" ) );
            }
        }
    }
    

    private void refreshDiscover() {
        // Old results are cleared before the new fetch; this fragment receives the response as the
        // listener.
        discover.setResults(null);
        dataManager.fetchDiscoverContent(discover, searchResultIndexer, this);
    }

    /**
     * Sets the track info (title, artist, album name)
     */
    private void setTrackInfo(Track nowPlaying, boolean setStatus) {

        if (nowPlaying != null) {
            try {

                String title = nowPlaying.getTitle();
                String artist= nowPlaying.getArtistName();
                // Worked example: artist "A" and album "B" give "A | B"; an empty or null artist
                // gives only "B".
                String artistSep = TextUtils.isEmpty(artist) ? nowPlaying.getAlbumName() : (artist + " | " + nowPlaying.getAlbumName());

                titleText.setText(title);
                artistText.setText(artistSep);
                updateExplicitBadge(nowPlaying);

                // true shows the "now playing" text, false the "coming up next" text.
                if( setStatus ) {
                    statusText.setText(R.string.text_now_playling);
                } else {
                    statusText.setText(R.string.text_coming_up_next);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        }
    }

    /**
     * Returns the track name, taken from the loaded track details when they belong to the track.
     *
     * @param nowPlaying
     * @return
     */
    private String getTrackName( Track nowPlaying ) {

        String trackName;

        // Details are used only when they belong to this track (same id) and the track carries no
        // tag; in every other case the track's own label is returned.
        if( trackDetails != null && nowPlaying.getId() == trackDetails.getId() && nowPlaying.getTag() == null ) {
            trackName = ImageUrlBuilder.buildLabel(trackDetails.getTitle());
        } else {
            trackName = nowPlaying.getLabel();
        }

        return trackName;
    }

    /**
     * Updates the lyrics and player pages once the lyrics page is available.
     */
    private void updatePagerState() {
        // Runs only when the adapter has LYRICS_PAGE at position 0.
        if (pagerAdapter != null && pagerAdapter.isPageAt(0, LYRICS_PAGE)) {

            resumeLyricsScroll();

            pagerAdapter.setExpanded( true );

            // If we're currently in lyrics or player page
            if( pagerAdapter.getPageId(viewPager.getCurrentItem()) == LYRICS_PAGE ||
                    pagerAdapter.getPageId(viewPager.getCurrentItem()) == PLAYER_PAGE ) {

                scrollToCurrentPage( false );
                updateMetadataContentLayout( true );

            }
        }
    }

    /**
     * Returns track label based on some general conditions.
     * @param nowPlaying
     * @return
     */
    private String getTrackLabel( Track nowPlaying ) {
        return getTrackName( nowPlaying );
    }

    /**
     * Updates playback cached states.
     */
    private void updateCacheState() {
        // Read once into a local for the same reason as in updateActionsAlpha.
        PlayerService service = this.playerService;
        if( service == null ) {
            return;
        }

        final Track currentTrack = service.getCurrentTrack();
        if( currentTrack == null ) {
            return;
        }

        updateFavoriteIcon();
        CacheState cacheState = AudioCacheManager.getTrackCacheState(activity, "" + currentTrack.getId());
        // Cache UI is updated only for MUSIC, DISCOVERY_MUSIC and TOP_ARTISTS_RADIO; other modes
        // leave it unchanged.
        if( service.getPlayMode() == PlayerMode.MUSIC || service.getPlayMode() == PlayerMode.DISCOVERY_MUSIC || service.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO ) {
            cacheProgressBar.setNotCachedStateVisibility(true);
            if( cacheState == CacheState.CACHED ) {
                // The container tag holds true for cached, null while queued or caching, and false
                // for not cached.
                cacheContainer.setTag(true);
            } else if( cacheState == CacheState.QUEUED ) {
                // A queued track shows only the progress ring, set to its current cache progress.
                cacheProgressBar.showProgressOnly(true);
                cacheContainer.setTag(null);
                cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + currentTrack.getId()));
            } else if( cacheState == CacheState.CACHING ) {
                cacheContainer.setTag(null);
                cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + currentTrack.getId()));
            } else {
                cacheProgressBar.showProgressOnly(false);
                cacheContainer.setTag(false);
            }
            // The state is applied after the progress values, for every cache state.
            cacheProgressBar.setCacheState(cacheState);
        }
    }
    
    
    private void updatePlayPauseIcon() {
        
        PlayerService service = this.playerService;
        if( service == null ) {
            return;
        }
        
        Track currentTrack = service.getCurrentTrack();
        if( currentTrack == null ) {
            return;
        }

        // The equalizer button serves as the play/pause control on this screen.
        ImageButton playPauseButton = equalizerButton;
        PlayerMode playbackType = getPlaybackType();

        AppUtils.logInfo("PlayerbarFragment","PlayerbarFragment updatePlayPauseIcon::::"+playbackType.name()+" State::"+playerService.getPlaybackState());
        // Offline mode, local tracks and streamed tracks use the same mapping. PLAYING shows stop
        // for live radio and pause otherwise, unselected. COMPLETED with no more tracks, or
        // COMPLETED_QUEUE, shows repeat. Every other state shows play. The button is selected
        // whenever playback is not running.
        if (preferences.isOfflineMode() || currentTrack.isLocal()) {
            if (playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                if (playbackType == PlayerMode.LIVE_STATION_RADIO) {
                    animateImageChange(activity, playPauseButton, R.drawable.ic_mini_player_stop,
                            PlayerBarFragment.STOP_STATE);
                } else {
                    animateImageChange(activity, playPauseButton, R.drawable.icon_pause_new,
                            PlayerBarFragment.PAUSE_STATE);
                }
            	playPauseButton.setSelected(false);
            }else if ((playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED
    				&& !playerService.hasMoreTracks())
    				|| playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE) {
    			animateImageChange(activity, playPauseButton,
    					R.drawable.icon_main_player_repeat_white, PlayerBarFragment.REPEAT_STATE);
    			playPauseButton.setSelected(true);
    		} else {
    			animateImageChange(activity, playPauseButton, R.drawable.icon_play_new,
    					PlayerBarFragment.PLAY_STATE); 
    			playPauseButton.setSelected(true);
    		}
        } else {

            // Differentiate player states
            if (playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                if (playbackType == PlayerMode.LIVE_STATION_RADIO) {
                    animateImageChange(activity, playPauseButton, R.drawable.ic_mini_player_stop,
                            PlayerBarFragment.STOP_STATE);
                } else {
                    animateImageChange(activity, playPauseButton, R.drawable.icon_pause_new,
                            PlayerBarFragment.PAUSE_STATE);
                }
            	playPauseButton.setSelected(false);
            } else if ((playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED
    				&& !playerService.hasMoreTracks())
    				|| playerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE) {
            	animateImageChange(activity, playPauseButton,
    					R.drawable.icon_main_player_repeat_white, PlayerBarFragment.REPEAT_STATE);
            	playPauseButton.setSelected(true);
    		} else {
                animateImageChange(activity, playPauseButton, R.drawable.icon_play_new,
                        PlayerBarFragment.PLAY_STATE);
                playPauseButton.setSelected(true);
            }
        }

    }

    /**
     * A holder of another type throws ClassCastException here; null is returned unchanged.
     */
    private MediaRouteButton getCastButton(){
        return (MediaRouteButton) castButtonHolder;
    }

    /**
     * Clears player states
     */
    private void clearPlayer() {

        AppUtils.logInfo("PlayerBarFragment", "CLEAR PLAYER");

        try{
            // Progress and the buffered (secondary) progress both return to zero, and seeking is
            // re-enabled for the next track.
            progressSeekBar.setProgress(0);
            progressSeekBar.setSecondaryProgress(0);
            progressSeekBar.setEnabled(true);
            // set time text to 0
            durationView.setText( "00:00" );
            currentTimeText.setText("00:00");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading bar for the current playback type while the player initializes,
     * otherwise the seek bar.
     */
    private void updateProgressBars() {

        final ProgressBar smallLoadingBar = (ProgressBar) rootView
                .findViewById(R.id.pbPlayHorizontal);
        final ProgressBar bigLoadingBar = (ProgressBar) rootView
                .findViewById(R.id.pbPlayHorizontal1);

        // Before Lollipop the indeterminate drawable is tinted with a colour filter. SRC_IN keeps
        // the drawable's shape and replaces its colour. Later versions are left as they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    smallLoadingBar
                        .getIndeterminateDrawable()
                        .setColorFilter(
                                getResources().getColor(R.color.player_progress_bar_color),
                                PorterDuff.Mode.SRC_IN);

        }

        // This local shadows the loadingBar field, which this method never touches. MUSIC uses the
        // small bar and other modes the big one; the unused bar is hidden.
        ProgressBar loadingBar = smallLoadingBar;

        if (getPlaybackType() == PlayerMode.MUSIC) {
            if (bigLoadingBar.getVisibility() != View.INVISIBLE) {
                bigLoadingBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (smallLoadingBar.getVisibility() != View.INVISIBLE) {
                smallLoadingBar.setVisibility(View.INVISIBLE);
            }

            loadingBar = bigLoadingBar;
        }

            // In both branches the loading bar shows, and the seek bar hides, only while the
            // service state is INTIALIZED; otherwise the seek bar is visible.
            if ( playerService != null && playerService.isPausedByUser() ) {
                loadingBar.setVisibility(View.INVISIBLE);

                progressSeekBar.setVisibility(View.VISIBLE);

                if( MusicService.playerService.getPlaybackState() ==
                        PlayerService.PlayerState.INTIALIZED ) {
                    loadingBar.setVisibility(View.VISIBLE);
                    progressSeekBar.setVisibility(View.INVISIBLE);
                }

            } else {

                if( playerService != null){

                    if( MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED ) {
                        loadingBar.setVisibility(View.VISIBLE);
                        progressSeekBar.setVisibility(View.INVISIBLE);
                    } else {
                        loadingBar.setVisibility(View.INVISIBLE);
                        progressSeekBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingBar.setVisibility(View.INVISIBLE);
                    progressSeekBar.setVisibility(View.VISIBLE);
                }
            }

    }

}
