package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheInfo;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsParam;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.SettingsHelper;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Fragment that shows the full music player and handles clicks on the player controls.
public class FullMusicPlayerFragment extends BaseNotifyFragment
        implements View.OnClickListener, ServiceConnection, PlayerService.PlayerStateListener,
        ActivityHelper.Callback, ResponseListener, PlayerOptionsFragment.OptionsListener,
        PlayerService.ErrorListener, PlayerService.LiveStationListener, SeekBar.OnSeekBarChangeListener,
        PlaybackListenerHolder.PlaybackListener, ActionListenerHolder.ActionListener, ShareListenerHolder.ShareListener {

    public static boolean isFullPlayerVisible;
    public static boolean isActive;
    private static long userId;
    private GlymphTextView favoriteButton;
    public static int PLAYER_PAGE;
    public static int QUEUE_PAGE;
    private RelativeLayout mPlayerBar;
    private LinearLayout mContentActionsBar;
    private TextView mSongName;
    private TextView mArtistName;
    private TextView mPlayerStatus;
    private GlymphTextView gymModeTextView;
    private TwoStatesButton mWhySubscribeButton;
    private LinearLayout adsLayout;
    private String fullPlayerScreenTitle;
    private FullPlayerPagerAdapter pagerAdapter;
    private RememberChoiceAlertDialog menuController;
    private FragmentActivity activity;
    private DataManager dataManager;
    private AppPreferences appPreferences;
    private ActivityHelper appConfig;
    LiveStationDetails liveStationDetails;
    private SeekBar mTimeLineSeek;
    private boolean isServiceBound;
    private TextView mPlayingDuration;
    private AppCompatImageButton mPlayerButtonPrevious;
    private AppCompatImageButton btnFullscreenNext;
    private RelativeLayout cacheStateLayout;
    private boolean isPaused = false;
    Handler mHandler = new Handler();
    public PlayerService mPlayerService = null;
    private MediaTrackDetails trackDetails = null;
    private String analyticsScreenName = null;
    CustomCacheStateProgressBar cacheProgressBar;
    private ImageView albumArtView3;
    int lastPlayedIndex = -1;
    boolean isFavoriteUpdating = false;
    boolean isActionInProgress;
    private HeadsetPlugReceiver headsetPlugReceiver;
    private PlayStateReceiver playStateReceiver;
    boolean handleExpanded;
    private View v;
    private MusicCategoriesResponse categoriesResponse;
    private View.OnClickListener clickListener;
    Runnable pendingRunnable;

    /**
     * Refreshes the play/pause icon and shows a toast when headphones are unplugged. Plug-in
     * events are only logged.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // HEADSET_PLUG is a sticky broadcast, so registering this receiver delivers the last
            // known state at once. Skipping that initial delivery keeps the toast and icon refresh
            // for real unplug events only.
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG") && !isInitialStickyBroadcast()) {
                // A state of 0 means unplugged and 1 means plugged. A missing extra gives -1,
                // which takes the plugged branch and does nothing.
                int state = intent.getIntExtra("state", -1);
                if (state != 0) {
                    if (state == 1) {
                        AppUtils.logInfo("PlayerBarFragment", "Headset plugged");
                    }
                } else {
                    AppUtils.logInfo("PlayerBarFragment", "Headset unplugged");
                    // Exceptions from the icon refresh or the toast are logged, so the receiver
                    // never throws.
                    try {
                        updatePlayPauseIcon();
                        Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the play/pause icon whenever this class or anything else broadcasts the
     * play-state-changed action.
     */
    class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                updatePlayPauseIcon();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // While the user has paused the service, only play and the expand handle act normally.
        // Every other control only shows the txt_playing_advertisement toast.
        if (mPlayerService != null && mPlayerService.isPausedByUser()) {
            int i = v.getId();
            if (i == R.id.main_player_bar_button_play || i == R.id.main_player_bar_button_play_handle) {
                try {
                    if (mPlayerService != null && !mPlayerService.isQueueEmpty()) {
                        // Playback resumes only from PAUSED. Any other state shows the toast
                        // instead.
                        if (mPlayerService.getPlaybackState() == PlayerService.PlayerState.PAUSED) {
                            startPlayback(v.isSelected());
                            // Any registered PlayStateReceiver listens for this action and
                            // refreshes the play/pause icon.
                            activity.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                        } else {
                            AppUtils2.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            } else if (i == R.id.rlExpandHandle || i == R.id.main_player_bar_handle) {
                // Going back happens only when isCurrentPageType() is false.
                if (activity != null && !isCurrentPageType()) {
                    activity.onBackPressed();
                }
            } else {
                AppUtils2.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
            }
        } else {
            int i = v.getId();
            // The down arrow takes the final else branch, which minimizes the player and records
            // the Minimize event.
            if (i != R.id.ivDownArrow) {
                if (i == R.id.rlExpandHandle || i == R.id.main_player_bar_handle) {
                    if (activity != null && !isCurrentPageType()) {
                        activity.onBackPressed();
                    }

                } else if (i == R.id.main_player_bar_button_play_handle || i == R.id.main_player_bar_button_play) {
                    try {
                        if (mPlayerService != null && !mPlayerService.isQueueEmpty()) {
                            // A tap while the player is already started is ignored, and no state
                            // broadcast is sent.
                            if (mPlayerService.isPlayerStarted()) {
                                return;
                            } else {
                                // A finished queue is reset rather than resumed. The state
                                // broadcast below is sent on both paths.
                                if (mPlayerService.getPlaybackState() == PlayerService.PlayerState.COMPLETED_QUEUE) {
                                    mPlayerService.resetPlaylist();
                                } else {
                                    startPlayback(v.isSelected());
                                }
                                activity.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                } else if (i == R.id.main_player_bar_button_rew_15_secs) {
                    //Rewind
                    if (MusicService.instance != null) {

                        mPlayerService.onNetworkChanged();

                        if (mPlayerService.isPlayingOrPaused()) {
                            int progress = 0;
                            // The seek bar is set to the rewound position as a percentage of the
                            // duration, using integer division. For example, position 60 with
                            // duration 200 gives (60 - 15) * 100 / 200 = 22. A position of 15 or
                            // less gives 0.
                            if (mPlayerService.player.getCurrentPosition() > 15) {
                                progress = (mPlayerService.player.getCurrentPosition() - 15) * 100 / mPlayerService.player.getDuration();
                            }
                            mTimeLineSeek.setProgress(progress);
                        }
                        refreshPlayerUi();
                    }
                } else if (i == R.id.main_player_bar_button_forward_15_secs) {
                    //Forward
                    if (MusicService.instance != null) {

                        mPlayerService.onConnectivityChanged();

                        if (mPlayerService.isPlayingOrPaused()) {
                            int progress = 0;
                            // The forward position is also a percentage of the duration. For
                            // example, position 60 with duration 200 gives 75 * 100 / 200 = 37.
                            // With 15 or less remaining, progress is set to 0.
                            if ((mPlayerService.player.getDuration() - mPlayerService.player.getCurrentPosition()) > 15) {
                                progress = (mPlayerService.player.getCurrentPosition() + 15) * 100 / mPlayerService.player.getDuration();
                            }
                            mTimeLineSeek.setProgress(progress);
                        }
                        refreshPlayerUi();
                    }
                } else if (i == R.id.main_player_bar_button_previous) {
                    // Skipping is refused while the service is still in the INTIALIZED state, or
                    // while isFavoriteUpdating is set by an earlier skip. Nothing in this handler
                    // clears that flag once it is set.
                    if ((MusicService.instance != null && MusicService.instance.getPlaybackState() == PlayerService.PlayerState.INTIALIZED) || isFavoriteUpdating) {
                        AppUtils2.makeToast(activity, "Please wait...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isActionInProgress = true;
                    if (mPlayerService != null && !mPlayerService.isQueueEmpty() && mPlayerService.isQueueActive()) {
                        Track trk = null;
                        if (appPreferences.isOfflineMode()) {
                            List<Track> tempList = getTrackList();
                            int index = -1;
                            // Offline mode scans backwards from the entry before the current one
                            // and stops at the first track that is local or fully cached. Null
                            // entries and uncached tracks are passed over.
                            for (int i1 = getCurrentIndex() - 1; i1 >= 0; i1--) {
                                Track curTrack = tempList.get(i1);
                                if (curTrack == null) {
                                    continue;
                                }
                                CacheInfo.CacheState cs = AudioCacheManager.getCacheState(activity.getApplicationContext(), "" + curTrack.getId());
                                if (curTrack.isLocal() || cs == CacheInfo.CacheState.CACHED) {
                                    index = i1;
                                    break;
                                }
                            }
                            // If no playable earlier track exists, the local-song message is
                            // shown, and only while playback is active.
                            if (index != -1) {
                                mPlayerService.removeTrackAt(index);
                                isFavoriteUpdating = true;
                            } else {
                                if (mPlayerService != null && isPlaybackActive()) {
                                    AppUtils2.showLocalSongMessage(getActivity());
                                }
                            }
                        } else {
                            trk = mPlayerService.getPreviousTrack();
                        }

                        // trk is set only on the online path. In offline mode this block never
                        // runs, so the favourite button is not re-enabled and action 100002 is not
                        // sent.
                        if (trk != null) {
                            try {
                                isFavoriteUpdating = true;
                                favoriteButton.setClickable(true);
                                appConfig.notifyAction(100002);
                            } catch (Exception e) {
                                AppUtils.logError(FullMusicPlayerFragment.class.getName() + ":1139", e.toString());
                            }
                        }
                    }
                    // Analytics are recorded even when the queue was empty and nothing changed.
                    // They are not recorded when the "Please wait" check returned early.
                    AnalyticsTracker.trackAction(AnalyticsEventName.PrevFromFullPlayer.toString());
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SkipToPrevious.toString(), "", 0L);
                } else if (i == R.id.main_player_bar_button_next) {
                    if ((MusicService.instance != null && MusicService.instance.getPlaybackState() == PlayerService.PlayerState.INTIALIZED) || isFavoriteUpdating) {
                        AppUtils2.makeToast(activity, "Please wait...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    isActionInProgress = true;
                    // Next needs hasMoreTracks() as well as a non-empty queue, so at the end of
                    // the queue the tap only records analytics.
                    if (mPlayerService != null && !mPlayerService.isQueueEmpty() && mPlayerService.hasMoreTracks()) {
                        if (appPreferences.isOfflineMode()) {
                            List<Track> tempList = getTrackList();
                            int index = -1;
                            // This mirrors the previous-track scan, going forward from the entry
                            // after the current one to the end of the list.
                            for (int i1 = getCurrentIndex() + 1; i1 < tempList.size(); i1++) {
                                Track curTrack = tempList.get(i1);
                                if (curTrack == null) {
                                    continue;
                                }
                                CacheInfo.CacheState cs = AudioCacheManager.getCacheState(activity.getApplicationContext(), "" + curTrack.getId());
                                if (curTrack.isLocal() || cs == CacheInfo.CacheState.CACHED) {
                                    index = i1;
                                    break;
                                }
                            }
                            if (index != -1) {
                                mPlayerService.removeTrackAt(index);
                                isFavoriteUpdating = true;
                            } else {
                                if (mPlayerService != null && isPlaybackActive()) {
                                    AppUtils2.showLocalSongMessage(getActivity());
                                }
                            }
                        } else {
                            // The service has to advance with getNextTrack before playCurrent
                            // plays the new entry. When it returns null, nothing plays and the
                            // flag stays unchanged.
                            Track trk = mPlayerService.getNextTrack();
                            if (trk != null) {
                                mPlayerService.playCurrent();
                                isFavoriteUpdating = true;
                            }
                        }

                        // This runs whenever the queue check passed, even when no new track was
                        // found.
                        favoriteButton.setClickable(true);
                    }

                    AnalyticsTracker.trackAction(AnalyticsEventName.NextFromFullPlayer.toString());
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SkipToNext.toString(), "", 0L);
                } else if (i == R.id.main_player_bar_button_loop) {
                    try {
                        AnalyticsTracker.trackAction(AnalyticsEventName.OnLoop.toString());
                        // Each tap moves the repeat mode one step: ON to OFF, OFF to REAPLAY_SONG,
                        // and anything else to ON. The toast appears in all three cases, but
                        // showMessage is skipped when switching to ON.
                        PlayerService.RepeatMode repeat = mPlayerService.getPlaybackState2();
                        String hint;
                        if (repeat == PlayerService.RepeatMode.ON) {
                            hint = getResources().getString(R.string.player_loop_mode_off);
                            AppUtils2.showMessage(activity, hint);
                            mPlayerService.setRepeatMode(PlayerService.RepeatMode.OFF);
                        } else if (repeat == PlayerService.RepeatMode.OFF) {
                            hint = getResources().getString(R.string.player_loop_mode_replay_song);
                            AppUtils2.showMessage(activity, hint);
                            mPlayerService.setRepeatMode(PlayerService.RepeatMode.REAPLAY_SONG);
                        } else {
                            hint = getResources().getString(R.string.player_loop_mode_on);
                            mPlayerService.setRepeatMode(PlayerService.RepeatMode.ON);
                        }
                        updateControlButtons();
                        AppUtils2.makeToast(activity, hint, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                } else if (i == R.id.main_player_bar_button_shuffle) {
                    try {
                        AnalyticsTracker.trackAction(AnalyticsEventName.Shuffle.toString());
                        String trackhint;
                        // When isActive() is true, the tap switches shuffle off through
                        // switchToNextQueue. Otherwise it switches shuffle on by rebuilding the
                        // playlist.
                        if (mPlayerService.isActive()) {
                            trackhint = getResources().getString(R.string.player_shuffle_mode_off);
                            AppUtils2.showMessage(activity, trackhint);
                            mPlayerService.switchToNextQueue();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Shuffle.toString(), "", 0L);
                        } else {
                            trackhint = getResources().getString(R.string.player_shuffle_mode_on);
                            AppUtils2.showMessage(activity, trackhint);
                            mPlayerService.rebuildPlaylist();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Shuffle.toString(), "", 0L);
                        }
                        updateControlButtons();
                        AppUtils2.makeToast(activity, trackhint, Toast.LENGTH_SHORT).show();
                        updatePlayerButtons(true);
                        if (pagerAdapter != null) {
                            // The queue page is expected to be the last pager page. It is
                            // refreshed only when that page's type is QUEUE_PAGE, and the cast
                            // assumes it holds a PlayerQueueFragment.
                            int queuePosition = pagerAdapter.getCount() - 1;
                            if (pagerAdapter.getPageType(queuePosition) == QUEUE_PAGE) {
                                ((PlayerQueueFragment) pagerAdapter.getFragment(queuePosition)).refreshQueue();
                            }
                        }
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                } else if (i == R.id.main_player_content_actions_bar_button_playlist) {
                    // Local tracks cannot be added to a playlist, so the tap is dropped without
                    // any message.
                    if (mPlayerService != null && mPlayerService.getCurrentTrack() != null && mPlayerService.getCurrentTrack().isLocal())
                        return;

                    // A true result from checkNetworkAndPrompt ends the click before the dialog is
                    // opened.
                    if (checkNetworkAndPrompt(1014)) {
                        return;
                    }
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.AddToPlaylist.toString(), "", 0L);
                    showAddToPlaylistDialog();
                } else if (i == R.id.iv_full_player_share) {
                    onShareClicked();
                } else {
                    if (i == R.id.main_player_content_info_bar_button_view_settings) {
                        startLiveStationUpdater();
                        // Live station and top artists radio open the secondary menu. Every other
                        // mode opens the top options menu.
                        if (getPlaybackType() == PlayerMode.LIVE_STATION_RADIO || getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                            showSecondaryMenu(v);
                        } else {
                            showTopOptionsMenu(v);
                        }
                    } else if (i == R.id.main_player_bar_button_add_to_favorites_parent || i == R.id.main_player_bar_button_add_to_favorites_ || i == R.id.main_player_bar_button_add_to_favorites) {
                        if (mPlayerService != null && mPlayerService.getCurrentTrack() != null && mPlayerService.getCurrentTrack().isLocal())
                            return;
                        // check network
                        if (!dataManager.isNetworkAvailable()) {
                            ((MainActivity) activity).showNoNetworkDialog(new MainActivity.ErrorCallback() {});

                            return;
                        }

                        // The favourite button's clickable flag locks out repeat taps. It is
                        // cleared before a favourite request is sent, and the previous and next
                        // handlers set it back. While it is false, further taps are ignored.
                        if (!favoriteButton.isClickable()) {
                            return;
                        }
                        // For the parent and underscore ids, v is pointed at favoriteButton, so
                        // the selection check and the clickable lock below act on that button. For
                        // the plain add_to_favorites id, the tapped view itself is used.
                        if (i == R.id.main_player_bar_button_add_to_favorites_parent) {
                            v = favoriteButton;
                        } else if (i == R.id.main_player_bar_button_add_to_favorites_) {
                            v = favoriteButton;
                        }
                        // This is a second network gate with its own code. It runs after the
                        // no-network dialog check above.
                        if (checkNetworkAndPrompt(1010)) {
                            return;
                        }

                        if (dataManager.isNetworkAvailable()) {
                            try {
                                if (mPlayerService != null) {
                                    v.setClickable(false);
                                    Track currentTrack = mPlayerService.getCurrentTrack();
                                    // A selected button means the track is already a favourite, so
                                    // this tap removes it. Otherwise it adds it. The icon changes
                                    // before the request is sent, not after the response.
                                    if (v.isSelected()) {
                                        favoriteButton.setImageResource(R.string.icon_main_player_favorites_white);
                                        if (trackDetails == null && currentTrack != null) {
                                            trackDetails = MusicService.instance.getCurrentTrack().details;
                                        }
                                        if (trackDetails != null) {
                                            mPlayerService.getCurrentTrack().setFavorite(false);
                                            MusicService.instance.getCurrentTrack().setFavorite(false);

                                        }

                                        AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Favorite.toString(), "", 0L);
                                        mPlayerService.getCurrentTrack();
                                        // Content type "110" is sent as "podcast_track". Every
                                        // other type, including null, is sent as "song".
                                        if (currentTrack != null && currentTrack.getContentType() != null && currentTrack.getContentType().equalsIgnoreCase("110"))
                                            dataManager.removeFavourite(String.valueOf(currentTrack.getId()), "podcast_track", this);
                                        else if (currentTrack != null)
                                            dataManager.removeFavourite(String.valueOf(currentTrack.getId()), "song", this);

                                    } else {
                                        favoriteButton.setImageResource(R.string.icon_main_player_favorites_blue);
                                        if (trackDetails == null && currentTrack != null) {
                                            trackDetails = MusicService.instance.getCurrentTrack().details;
                                        }
                                        // The favourite flag is set on both service track
                                        // references only when trackDetails is available.
                                        // Otherwise only the icon and the server request reflect
                                        // the change.
                                        if (trackDetails != null) {
                                            mPlayerService.getCurrentTrack().setFavorite(true);
                                            MusicService.instance.getCurrentTrack().setFavorite(true);
                                        }
                                        mPlayerService.getCurrentTrack();
                                        if (currentTrack != null && getActivity() != null) {
                                            if (currentTrack.getContentType() != null && currentTrack.getContentType().equalsIgnoreCase("110")) {
                                                dataManager.toggleFavourite(String.valueOf(currentTrack.getId()), "podcast_track", this);
                                                AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), "podcast_track", String.valueOf(userId));
                                            } else {
                                                dataManager.toggleFavourite(String.valueOf(currentTrack.getId()), "song", this);
                                                AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), "song", String.valueOf(userId));
                                            }

                                        }
                                        (new SettingsHelper(activity)).setFavoriteFlag(true);
                                    }


                                    Map<String, String> newHashMap = new HashMap<String, String>();
                                    Enum mode = mPlayerService.getPlayMode();
                                    // The title and id are joined with an underscore. For example,
                                    // title "Song" with id 42 gives "Song_42".
                                    newHashMap.put(AnalyticsParam.TitleContentID.toString(), mPlayerService.getCurrentTrack().getTitle() + "_" + mPlayerService.getCurrentTrack().getId());

                                    newHashMap.put(AnalyticsParam.Type.toString(), mode.toString());
                                    // Only the plain add_to_favorites id is tagged with the
                                    // MiniPlayer source. The other two ids send no Source param.
                                    if (i == R.id.main_player_bar_button_add_to_favorites) {
                                        newHashMap.put(AnalyticsParam.Source.toString(), SourceName.MiniPlayer.toString());
                                    }
                                    AnalyticsTracker.trackEventWithParams(AnalyticsEvent.FavoriteButton.toString(), newHashMap);

                                }
                            } catch (Exception e) {
                                AppUtils.logError(FullMusicPlayerFragment.class.getName() + ":1345", e.toString());
                            }
                        } else {
                            ((MainActivity) activity).showNoNetworkDialog(new MainActivity.ErrorCallback() {});
                        }

                    } else if (i == R.id.player_gym_mode_exit_button) {
                        closeGymModeFragment();
                    } else if (i == R.id.main_player_bar_button_settings) {
                        showTopOptionsMenu(v);
                    } else if (i == R.id.main_player_bar_button_rl_save_offline) {
                        if (mPlayerService != null && mPlayerService.getCurrentTrack() != null && mPlayerService.getCurrentTrack().isLocal())
                            return;
                        AppUtils.logDebug("Offline Tag", "view.getTag():" + v.getTag());
                        Object status = v.getTag();
                        // The tag holds a Boolean cache flag. When it is missing, updateCacheState
                        // is expected to set it. If it is still null afterwards, nothing is saved.
                        if (status == null) {
                            updateCacheState();
                            status = v.getTag();
                        }
                        // Saving starts only when the flag is false and the network check does not
                        // return true.
                        if (mPlayerService != null && status != null && !(Boolean) status && !checkNetworkAndPrompt(1016)) {
                            Track track = mPlayerService.getCurrentTrack();
                            if (track != null) {
                                Track trackCopy = track.copy();
                                String radioSource = null;
                                MediaItem mediaItem;
                                // "mood_radio" maps to radio_mood. "radio" and "Recently Played"
                                // map to radio_era or radio_artist depending on the attached
                                // MediaItem. Any other source, or a missing MediaItem, leaves
                                // radioSource null.
                                if (track.getSource().equals("mood_radio")) {
                                    radioSource = "radio_mood";
                                } else if (track.getSource().equals("radio")) {
                                    mediaItem = (MediaItem) track.getTag();
                                    if (mediaItem != null && mediaItem.isEraRadio()) {
                                        radioSource = "radio_era";
                                    } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                        radioSource = "radio_artist";
                                    }
                                } else if (track.getTag() != null && track.getSource().equals("Recently Played")) {
                                    mediaItem = (MediaItem) track.getTag();
                                    if (mediaItem != null && mediaItem.isEraRadio()) {
                                        radioSource = "radio_era";
                                    } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                        radioSource = "radio_artist";
                                    }
                                }
                                // The radio source and section are written to trackCopy, and the
                                // track object itself is left unchanged here.
                                trackCopy.setRadioSource(radioSource);
                                // A discovery section is kept. Any other or missing section is
                                // replaced with fullplayer.
                                if (trackCopy.sourcesection == null || !trackCopy.sourcesection.equals(ScreenSource.discovery.toString())) {
                                    trackCopy.sourcesection = ScreenSource.fullplayer.toString();
                                }
                                mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), getTrackLabel(track), track.getBigImageUrl(), MediaType.TRACK.name().toLowerCase(), 0, 0, track.getImages(), track.getAlbumId(), track.getSource());
                                mediaItem.setContentType(track.getContentType());
                                AudioCacheUtils.saveOfflineTrack(activity, mediaItem, trackCopy);
                                // The progress bar shows progress only until the download reports
                                // its cache state.
                                cacheProgressBar.showProgressOnly(true);
                                AppUtils2.startDownload(activity, LongPressMenu.FullPlayer.toString(), mediaItem);
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Downloads.toString(), "", 0L);
                            }
                        }

                    } else if (i == R.id.main_player_content_actions_bar_button_header_info
                            && (mPlayerService.getPlaybackState() == PlayerService.PlayerState.PLAYING
                            || mPlayerService.getPlaybackState() == PlayerService.PlayerState.PAUSED)) {
                        // When content info is blocked, the tap is ignored.
                        if (isContentInfoBlocked()) {
                            return;
                        }
                        openContentFor(1000);
                    }
                }
            }
            else {
                // Minimizing happens, and is recorded, only when isCurrentPageType() is false.
                if (activity != null && !isCurrentPageType()) {
                    activity.onBackPressed();
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.Minimize.toString(), "", 0L);
                }
            }

        }
    }
}
