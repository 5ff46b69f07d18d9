package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayQueue;
import com.ixtania.myplay.activity.player.PlaybackHelper;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.FullPlayerPagerAdapter;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import com.ixtania.myplay.activity.network.ResponseListener;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener, ServiceConnection,
        PlayerService.PlayerCallbacks, ActivityHelper.ConnectionListener, ResponseListener,
        QueueAdapter.Callback, PlayerService.ErrorListener, PlayerService.LiveStationListener,
        SeekBar.OnSeekBarChangeListener, PlaybackListenerHolder.Listener, ActionListenerHolder.Listener,
        ShareListenerHolder.Listener {

    public static boolean isActive;

    private ActiveButton downloadButton2;
    private ImageView albumArtView;
    private ImageView albumArtView3;
    private TextView titleText;
    private TextView artistText;
    private GlymphTextView favoriteButton2;
    private TextView statusText;
    private GlymphTextView nextButtonView;
    private LinearLayout contentActionsLayout;
    private ActiveButton actionButton;
    private ActiveButton equalizerButton;

    private boolean isQueueButtonClicked = false;
    private GlymphTextView loopButton;

    private boolean isPaused = false;

    private FullPlayerPagerAdapter pagerAdapter;
    private d.m.a.a_2 broadcastManager;
    private ActivityHelper appConfig;


    Handler uiHandler = new Handler();

    private int slideDistance;

    private PlaybackHelper.PlaybackListener playbackListener = null;

    public PlayerService playerService = null;

    /**
     * Details of the currently shown track.
     **/
    private MediaTrackDetails trackDetails = null;

    private String analyticsScreenName = null;
    private RememberChoiceAlertDialog menuController;
    int lastPlayedIndex = -1;

    boolean isFavoriteUpdating = false;

    boolean isActionInProgress;


    private Object castDevice;

    boolean isCastConnected;

    private boolean isSeeking;

    ProgressBar progressBar;

    /**
     * Number of media routes currently reported by the media router.
     **/
    private int routeCount;

    private class MediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            Logger.debug("PlayerBarFragment", "MyMediaRouterCallback onRouteAdded");
            // Each added route raises the count and shows the cast button.
            ++FullMusicPlayerFragment.this.routeCount;
            FullMusicPlayerFragment.this.showCastButton();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            Logger.debug("PlayerBarFragment", "MyMediaRouterCallback onRouteRemoved");
            --FullMusicPlayerFragment.this.routeCount;
            // The button is hidden on every removal, even when routeCount is still above zero.
            FullMusicPlayerFragment.this.hideCastButton();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Logger.debug("PlayerBarFragment", "MyMediaRouterCallback onRouteSelected");
            // The cast device is read from the selected route's extras and cleared again when the
            // route is unselected.
            FullMusicPlayerFragment.this.castDevice = CastDevice.getFromBundle(info.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Logger.debug("PlayerBarFragment",
                    "MyMediaRouterCallback onRouteUnselected: info=" + info);
            FullMusicPlayerFragment.this.castDevice = null;
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                /* ignore the sticky broadcast delivered when the receiver registers */
                if (isInitialStickyBroadcast()) {
                    return;
                }
                // A missing state extra reads as -1 and is ignored. 0 means unplugged and 1 means
                // plugged.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        Logger.debug("PlayerBarFragment", "Headset unplugged");
                        // Icon and toast failures are logged so the receiver returns normally.
                        try {
                            updatePlayPauseIcon();
                            Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        break;
                    case 1:
                        Logger.debug("PlayerBarFragment", "Headset plugged");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    class PlayStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the play state change action refreshes the icon; other actions are ignored.
            if(action.equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                updatePlayPauseIcon();
            }
        }
    };

    private static long lastPlaybackTime;
    private static long lastSeekTime;

    /**
     * Listens for favorite state changes and updates the player, the cached response and the queue.
     * Holds the fragment through a weak reference.
     */
    private static final class FavoriteStateReceiver extends BroadcastReceiver {
        /**
         * A weak reference keeps this static receiver from holding the fragment alive while
         * registered.
         */
        private final WeakReference<FullMusicPlayerFragment> fragmentRef;

        FavoriteStateReceiver(FullMusicPlayerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Cached responses come in two shapes: the fields sit under catalog.content or under
         * response. A missing cache entry or any parse failure is printed and skipped.
         */
        private void saveFavoriteToCache(Context context, MediaItem mediaItem, boolean favorite) {
            try {
                String data = AudioCacheManager.getCachedResponse(context, mediaItem.getId() + "");
                JSONObject jsonMainNode = new JSONObject(data);
                JSONObject Fjson;
                if (jsonMainNode.has("catalog")) {
                    Fjson = jsonMainNode.getJSONObject("catalog").getJSONObject("content");
                } else {
                    Fjson = jsonMainNode.getJSONObject("response");
                }
                // Only an existing user_fav key is flipped (1 or 0); the key is never added.
                if (Fjson.has("user_fav")) {
                    Fjson.put("user_fav", favorite ? 1 : 0);
                }
                AudioCacheManager.saveCachedResponse(context, mediaItem.getId() + "", null, jsonMainNode.toString(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared without regard to case.
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    MediaItem media = (MediaItem) bundle.getSerializable("extra_media_item");
                    boolean added = bundle.getBoolean("extra_media_item_favorite_is_favorite");
                    boolean isPodcast = bundle.getBoolean("extra_media_item_favorite_is_podcast");
                    int favoritesCount = bundle.getInt("extra_media_item_favorite_count");
                    // The cached response is rewritten before the fragment check, so it stays in
                    // step even after the fragment has been collected.
                    saveFavoriteToCache(context, media, added);

                    // The fragment may already be gone; then only the cache is updated.
                    FullMusicPlayerFragment root = fragmentRef.get();
                    if (root == null) return;

                    if (isPodcast) {
                        // podcast
                        if (added) {
                            root.favoriteButton2.setSelected(true);
                            root.trackDetails.setFavorite(true);
                            // The preferred mode is changed only outside MUSIC playback and never
                            // for video: 1 after adding a favorite, 0 after removing one.
                            if (root.getPlaybackType() != PlayerMode.MUSIC && !media.isVideo()) {
                                FullMusicPlayerFragment.setPreferredMode(1);
                            }
                            // The service's current track and its details get the same flag, so
                            // the state holds when the player reads it back. Failures here do not
                            // stop the button update.
                            try {
                                if (MusicService.playerService != null) {
                                    MusicService.playerService.getCurrentTrack().setFavorite(true);
                                    if (MusicService.playerService.getCurrentTrack().details != null)
                                        MusicService.playerService.getCurrentTrack().details.setFavorite(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            root.favoriteButton2.setSelected(false);
                            root.trackDetails.setFavorite(false);
                            if (root.getPlaybackType() != PlayerMode.MUSIC && !media.isVideo()) {
                                FullMusicPlayerFragment.setPreferredMode(0);
                            }
                            try {
                                if (MusicService.playerService != null) {
                                    MusicService.playerService.getCurrentTrack().setFavorite(false);
                                    if (MusicService.playerService.getCurrentTrack().details != null)
                                        MusicService.playerService.getCurrentTrack().details.setFavorite(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The button is made clickable again only after the new state is applied.
                        root.favoriteButton2.setClickable(true);
                    } else {
                        // For ARTIST_OLD items the broadcast id is matched against the static
                        // lastPlaybackTime; for every other type it is matched against the id of
                        // the track shown here.
                        long lastPlaybackTime = media != null && media.getMediaType() == MediaType.ARTIST_OLD ?
                                FullMusicPlayerFragment.lastPlaybackTime : root.trackDetails.getId();
                        // The player UI and details change only when the broadcast refers to the
                        // item being shown; the queue update below runs either way.
                        if (root.trackDetails != null && lastPlaybackTime == (media.getId())) {
                            root.getResources();
                            // A count of 0 means the sender gave no total, so it is derived from
                            // the shown count, e.g. 10 becomes 11 on add and 9 on remove.
                            if (favoritesCount == 0) {
                                if (added) {
                                    favoritesCount = root.trackDetails.getFavoriteCount() + 1;
                                } else {
                                    favoritesCount = root.trackDetails.getFavoriteCount() - 1;
                                }
                            }
                            root.trackDetails.setFavoriteCount(favoritesCount);
                            if (added) {
                                root.favoriteButton2.setSelected(true);
                                root.trackDetails.setFavorite(true);
                                if (root.getPlaybackType() != PlayerMode.MUSIC && !media.isVideo()) {
                                    FullMusicPlayerFragment.setPreferredMode(1);
                                }
                                try {
                                    if (MusicService.playerService != null) {
                                        MusicService.playerService.getCurrentTrack().setFavorite(true);
                                        if (MusicService.playerService.getCurrentTrack().details != null)
                                            MusicService.playerService.getCurrentTrack().details.setFavorite(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                root.favoriteButton2.setSelected(false);
                                root.trackDetails.setFavorite(false);
                                if (root.getPlaybackType() != PlayerMode.MUSIC && !media.isVideo()) {
                                    FullMusicPlayerFragment.setPreferredMode(0);
                                }
                                try {
                                    if (MusicService.playerService != null) {
                                        MusicService.playerService.getCurrentTrack().setFavorite(false);
                                        if (MusicService.playerService.getCurrentTrack().details != null)
                                            MusicService.playerService.getCurrentTrack().details.setFavorite(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            root.favoriteButton2.setClickable(true);
                        }
                        // This Track is built only to find the matching entry in the list; the
                        // favorite flag is set on the queued entry, not on this copy.
                        Track track = new Track(media.getId(), media.getTitle(), media.getAlbumName(), media.getArtistName(),
                                media.getImageUrl(), media.getBigImageUrl(), media.getImages(), media.getAlbumId(),
                                media.getSource());


                        PlayQueue queue = root.playerService.getPlaylist();

                        // The index found in getTrackList() is used to read from the play queue,
                        // so both must list tracks in the same order. indexOf matches by
                        // Track.equals.
                        List<Track> playlist = root.getTrackList();
                        if (playlist != null && playlist.indexOf(track) != -1) {
                            Track trackItem = queue.getTrack(playlist.indexOf(track));

                            if (added) {
                                trackItem.setFavorite(true);
                                if (trackItem.details != null)
                                    trackItem.details.setFavorite(true);
                            } else {
                                trackItem.setFavorite(false);
                                if (trackItem.details != null)
                                    trackItem.details.setFavorite(false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public class TrackReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            try {
                MediaTrackDetails details = (MediaTrackDetails) i.getSerializableExtra(("response_key_media_details"));
                // Without details in the intent nothing is changed.
                if (details != null) {
                    //replace the reloaded track in the play queue
                    Track track = new Track(details.getId(), details.getTitle(), details.getAlbumName(), details.getArtistName(), details.getImageUrl(), details.getBigImageUrl(), details.getImages(), details.getAlbumId(), details.source);
                    // A failure while replacing the queued track is printed, so the shown details
                    // can still refresh.
                    try {
                        if (MusicService.playerService != null) {
                            MusicService.playerService.getPlaylist().replaceTrack(track);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Details are swapped only when the reloaded track is the one on screen;
                    // otherwise only the queue copy is replaced.
                    if (FullMusicPlayerFragment.this.trackDetails != null && details.getId() == FullMusicPlayerFragment.this.trackDetails.getId()) {
                        FullMusicPlayerFragment.this.trackDetails = details;
                        updateTitleText();
                    }

                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
