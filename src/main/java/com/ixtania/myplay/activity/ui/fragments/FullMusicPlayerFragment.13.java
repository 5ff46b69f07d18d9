package com.ixtania.myplay.activity.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.RememberChoiceAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ConnectionHelper;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Full player screen that also listens to the player service, connectivity, the queue and several
 * holders. onSuccess dispatches server responses by their responseType.
 */
public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener, ServiceConnection, PlayerService.PlayerCallbacks,
		ConnectionHelper.ConnectionListener, ResponseListener, QueueAdapter.Listener, PlayerService.ErrorListener, PlayerService.LiveStationListener,
		SeekBar.OnSeekBarChangeListener, PlaybackListenerHolder.Listener, ActionListenerHolder.Listener, ShareListenerHolder.Listener {

    private PlayerStateReceiver blurLoader;
    public static int MOOD_PAGE;
    public static boolean isActive;
    /**
     * Static, so these values outlive a single fragment instance. In TOP_ARTISTS_RADIO mode
     * lastPlaybackTime is sent in place of a track id when registering a favorite.
     */
    private static long lastPlaybackTime, lastSeekTime;

    private FragmentActivity activity;

    private boolean isFavoriteUpdating;
    private GlymphTextView favoriteButton2;

    private DataManager dataManager;


    private Discover discover;
    private DiscoverSearchResultIndexer searchResultIndexer;

    public PlayerService playerService = null;

    private RememberChoiceAlertDialog menuController;


    private int queueEndBufferSize;
    /**
     * -1 means no queue index has been played yet.
     */
    int lastPlayedIndex = -1;

    private LocalBroadcastManager broadcastManager;

    private MusicCategoriesResponse categoriesResponse;

    boolean isSeeking = false;
    private ImageView albumArtView3;

    boolean isUiReady;
    Runnable pendingTask;
    boolean isScrolling;
    boolean isDragging;


    private MediaTrackDetails trackDetails = null;

    /**
     * Reacts to headset plug changes; only the unplug case does anything beyond logging.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The sticky broadcast delivered at registration is skipped, so only a real plug
            // change is acted on. A missing "state" extra yields -1, which matches neither case
            // and does nothing.
            if (action.equals(Intent.ACTION_HEADSET_PLUG) && !isInitialStickyBroadcast()) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        AppUtils.logVerbose("PlayerBarFragment", "Headset unplugged");
                        // Icon update and toast failures are logged and swallowed so the receiver
                        // never throws.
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
     * The outer catch swallows everything, so onResponseHandled runs only when no exception
     * escapes a branch and no branch returns early.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSuccess(int responseType, Map<String, Object> data) {
        // The progress bar is hidden first for every response type; a failure here does not stop
        // the dispatch.
        try {
            activity.findViewById(R.id.progressbar).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (responseType == 200015) {
                AppUtils.logVerbose("PlayerBarFragment", "Success loading media details");

                // At queue position 0 with a bound service, playback is paused and the method
                // returns, which also skips onResponseHandled.
                if (playerService != null && getQueuePosition() == 0) {
                    pausePlayback();
                    return;
                }
                try {
                    // May be null; every later use of trackDetails either checks it or falls into
                    // the null branch below.
                    trackDetails = (MediaTrackDetails) data.get("response_key_media_details");


                    persistRadioState();


                    if (playerService.getCurrentTrack().details == null && playerService.getCurrentTrack() != null) {

                        // Details are attached only when the ids match, so a response for a track
                        // that is no longer current is not stored on it.
                        if (playerService.getCurrentTrack().getId() == trackDetails.getId()) {
                            playerService.getCurrentTrack().details = trackDetails;
                        }

                    }

                    if (trackDetails != null) {

                        // Images are copied only when the current track has no usable image URL
                        // and the details do.
                        if (TextUtils.isEmpty(ImageUrlBuilder.getImageUrl(playerService.getCurrentTrack().getImageUrl())) && !TextUtils.isEmpty(ImageUrlBuilder.getImageUrl(trackDetails.getImageUrl()))) {
                            playerService.getCurrentTrack().setImages(trackDetails.getImages());
                        }
                        if (blurLoader != null)
                            blurLoader.setTrackDetails(trackDetails);


                    } else {

                        // With no details, the blur loader is refreshed once and dropped, so later
                        // responses skip it.
                        if (blurLoader != null) {
                            refreshVisibility();
                            blurLoader = null;
                        }

                    }

                    // UI updates run only while the fragment is attached and the activity is
                    // alive; playOrLoadQueue below runs either way.
                    if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {

                        if (playerService.getPlayMode() == PlayerMode.MUSIC) {
                            updateControlVisibility(trackDetails);
                        }


                        updateCacheState();
                    }

                    playOrLoadQueue();
                } catch (Exception e) {
                    // Errors as well as exceptions are caught here, so the dispatch still reaches
                    // onResponseHandled after a failed details update.
                    AppUtils.logDebug("PlayerBarFragment:2955", e.toString());

                } catch (Error e) {
                    AppUtils.logDebug("PlayerBarFragment:2955", e.toString());
                }

            } else if (responseType == 200202) {
                BaseIxtaniaResponse removeFavorite = (BaseIxtaniaResponse) data
                        .get("result_key_remove_from_favorite");
                // Remove-from-favorite response.
                Track track = playerService.getCurrentTrack();
                if (!isRemoving() && activity != null && !activity.isFinishing()) {
                    // Code 1 is success; any other code only shows an error toast naming the
                    // track.
                    if (removeFavorite.getCode() == 1) {
                        AppUtils2.makeToast(activity, removeFavorite.getMessage(), Toast.LENGTH_LONG).show();
                        MediaType type = MediaType.TRACK;


                        MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                                getTrackLabel(track), track.getBigImageUrl(), type.toString().toLowerCase(), 0, 0, track.getImages(),
                                track.getAlbumId(), track.sourcesection);
                        mediaItem.setSingleTrack(track.isSingleTrack());
                        if (track.isSingleTrack()) {
                            if (trackDetails != null)
                                AppboyEvents.logFavouritedEvent(getActivity(),
                                        AppboyEvents.favourited, type, trackDetails, track.getTag());
                        } else {
                            // For a track from a collection, album and playlist are reported with
                            // the TRACK type; other media types are passed as they are.
                            if (trackDetails != null)
                                AppboyEvents.logFavouritedEvent(getActivity(),
                                        AppboyEvents.favourited, track.getMediaType() != MediaType.ALBUM && track.getMediaType() != MediaType.PLAYLIST ? track.getMediaType() : type, trackDetails, track.getTag());

                        }
                        if (trackDetails != null) {
                            // The local count mirrors the server change and is carried in the
                            // broadcast below.
                            trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() - 1);
                        }
                        playerService.getCurrentTrack().setFavorite(false);
                        setTrackPlaying(false, playerService.getCurrentTrack());
                        // Local broadcast so other screens can update their favorite state for
                        // this item.
                        Intent intent = new Intent("action_media_item__favorite_state_changed");
                        Bundle extras = new Bundle();
                        extras.putSerializable("extra_media_item", mediaItem);
                        extras.putBoolean("extra_media_item_favorite_is_favorite", false);
                        extras.putBoolean("extra_media_item_favorite_is_podcast", true);
                        if (trackDetails != null)
                            extras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());

                        intent.putExtras(extras);
                        broadcastManager.sendBroadcast(intent);
                        if (playerService != null) {
                            playerService.updateNotification();
                        }
                    } else {
                        if (track != null && track.getTitle() != null) {
                            AppUtils2.makeToast(
                                    activity,
                                    getResources()
                                            .getString(R.string.favorite_error_removing,
                                                    track.getTitle()), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                // Re-enabled whatever the response code was.
                favoriteButton2.setClickable(true);


            } else if (responseType == 200201) {
                try {
                    BaseIxtaniaResponse addFavorite = (BaseIxtaniaResponse) data
                            .get("result_key_add_to_favorite");
                    Track track = playerService.getCurrentTrack();
                    if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {
                        if (addFavorite.getCode() == 1) {
                            AppUtils2.makeToast(activity, addFavorite.getMessage(), Toast.LENGTH_LONG).show();
                            // radio sub type reported with the event
                            String eRadio = null;

                            // eRadio stays null unless the source and tag identify mood, era or
                            // artist radio.
                            if (track.getSource().equals("mood_radio")) {
                                eRadio = "radio_mood";

                            } else if (track.getSource().equals("radio")) {
                                MediaItem mediaItem = (MediaItem) track.getTag();
                                if (mediaItem != null && mediaItem.isEraRadio()) {
                                    eRadio = "radio_era";
                                } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                    eRadio = "radio_artist";
                                }

                            } else if (track.getTag() != null && track.getSource().equals("Recently Played")) {
                                MediaItem mediaItem = (MediaItem) track.getTag();
                                if (mediaItem != null && mediaItem.isEraRadio()) {
                                    eRadio = "radio_era";
                                } else if (mediaItem != null && mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                    eRadio = "radio_artist";
                                }
                            }


                            if (track.isSingleTrack()) {
                                if (trackDetails != null) {
                                    // Content type "110" is reported as PODCAST, everything else
                                    // as TRACK.
                                    if (track.getContentType() != null && track.getContentType().equalsIgnoreCase("110")) {
                                        AppboyEvents.logMediaEvent(getActivity(),
                                                AppboyEvents.favourited, MediaType.PODCAST, trackDetails, track.getTag(), eRadio);
                                    } else {
                                        AppboyEvents.logMediaEvent(getActivity(),
                                                AppboyEvents.favourited,
                                                MediaType.TRACK, trackDetails, track.getTag(), eRadio);
                                    }
                                }

                            } else {

                                if (trackDetails != null) {
                                    // Album, artist and playlist become TRACK; otherwise content
                                    // type "110" becomes PODCAST, and anything else keeps the
                                    // track's own media type.
                                    AppboyEvents.logMediaEvent(getActivity(),
                                            AppboyEvents.favourited,
                                            track.getMediaType() == MediaType.ALBUM || track.getMediaType() == MediaType.ARTIST_OLD || track.getMediaType() == MediaType.PLAYLIST ? MediaType.TRACK : trackDetails.getContentType() != null && trackDetails.getContentType().equalsIgnoreCase("110") ? MediaType.PODCAST : track.getMediaType()
                                            , trackDetails, track.getTag(), eRadio);
                                }
                            }
                            // Local state and the broadcast change only when the details belong to
                            // the current track, so stale details are not incremented.
                            if (trackDetails != null && trackDetails.getId() == track.getId()) {
                                MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                                        getTrackLabel(track), track.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase(),
                                        0, 0, track.getImages(), track.getAlbumId(), track.getSource());
                                mediaItem.setSingleTrack(track.isSingleTrack());


                                // Caught separately so a failure updating local state still lets
                                // the broadcast go out.
                                try {
                                    trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() + 1);
                                    trackDetails.setFavorite(true);
                                    playerService.getCurrentTrack().setFavorite(true);
                                    setTrackPlaying(true, playerService.getCurrentTrack());
                                } catch (Exception e) {
                                    AppUtils.logDebug(this.getClass().getName() + ":3029", e.toString());
                                }
                                Intent intent = new Intent("action_media_item__favorite_state_changed");
                                Bundle extras = new Bundle();
                                extras.putSerializable("extra_media_item", mediaItem);
                                extras.putBoolean("extra_media_item_favorite_is_favorite", true);
                                if (trackDetails != null)
                                    extras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
                                intent.putExtras(extras);
                                broadcastManager.sendBroadcast(intent);
                                if (playerService != null) {
                                    playerService.updateNotification();

                                }
                            }

                            // Podcasts get a second broadcast with no media item, flagged as a
                            // podcast.
                            if (track != null && track.getContentType() != null && track.getContentType().equalsIgnoreCase("110")) {
                                Intent intent = new Intent("action_media_item__favorite_state_changed");
                                Bundle extras = new Bundle();
                                extras.putBoolean("extra_media_item_favorite_is_favorite", true);
                                extras.putBoolean("extra_media_item_favorite_is_podcast", true);
                                intent.putExtras(extras);
                                broadcastManager.sendBroadcast(intent);
                            }
                            // The id and type sent depend on mode: lastPlaybackTime with
                            // "ondemandradio" for top artists radio, the track id with "song"
                            // otherwise.
                            if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                                dataManager.registerDevice(lastPlaybackTime + "", "ondemandradio", "favorite", this);
                            } else {
                                dataManager.registerDevice(track.getId() + "", "song", "favorite", this);
                            }
                        } else {
                            if (track != null && track.getTitle() != null) {
                                AppUtils2.makeToast(activity,
										getResources().getString(R.string.favorite_error_saving,
														track.getTitle()), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached even when the handling above throws, because the inner catch swallows
                // it.
                favoriteButton2.setClickable(true);
            } else if (responseType == 200032) {
                try {
                    // Discover search results: the returned items are played through the player
                    // bar.
                    searchResultIndexer = (DiscoverSearchResultIndexer) data
                            .get("result_key_discover_search_result_indexer");
                    List<MediaItem> mediaItems = (List<MediaItem>) data.get("result_key_media_items");

                    // The feature flag is saved only the first time it is added.
                    Set<String> sharedPrefs = AppUtils2.getUsedFeatures();

                    if (!sharedPrefs.contains("discover_used")) {
                        sharedPrefs.add("discover_used");
                        AppUtils2.saveUsedFeatures(sharedPrefs);
                    }

                    // The previous discover copy must be kept in discover2 before discover is
                    // replaced; swapping these two steps would lose it.
                    if (MusicService.playerService != null && MusicService.playerService.discover != null) {
                        MusicService.playerService.discover2 = MusicService.playerService.discover.copy();
                    }

                    if (MusicService.playerService != null)
                        MusicService.playerService.discover = discover.copy();

                    // Requires the host to be MainActivity; any other host throws here and the
                    // exception is only logged.
                    PlayerBarFragment playerBarFragment = ((MainActivity) activity).getPlayerBarFragment();
                    if (playerBarFragment != null) {
                        playerBarFragment.setDiscover(discover);
                        // The result items are queued through the player bar in DISCOVERY_MUSIC
                        // mode.
                        playerBarFragment.playNow(AppUtils2.toTrackList(mediaItems, "discover_player_right"), PlayerMode.DISCOVERY_MUSIC);
                    }

                } catch (Exception e) {
                    AppUtils.logException(e);
                }


            } else if (responseType == 200414) {
                // Follow-artist response.
                try {
                    ArtistFollow artistFollow = (ArtistFollow) data.get("key_follow");
                    Track track = playerService.getCurrentTrack();
                    if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {


                        // Follow success is code 200, unlike the favorite responses, which use
                        // code 1.
                        if (artistFollow != null && artistFollow.getCode() == 200) {
                            AppUtils2.makeToast(activity, getResources().getString(R.string.follow_artist_toast_new) + " "
                                            + track.getArtistName(),
                                    Toast.LENGTH_LONG).show();
                            AppboyEvents.logMediaEvent(getActivity(), AppboyEvents.favourited, MediaType.ARTIST_OLD, null, track.getTag(), null);

                            // A successful follow also raises the favorite count and marks the
                            // current track as a favorite, but only when the details match it.
                            if (trackDetails != null && trackDetails.getId() == track.getId()) {
                                MediaItem artistItem = null;
                                // The artist item comes only from an ARTIST_OLD track whose tag is
                                // a MediaItem; otherwise the broadcast carries no artist extra.
                                if (track.getMediaType() == MediaType.ARTIST_OLD && track.getTag() != null && track.getTag() instanceof MediaItem) {
                                    artistItem = (MediaItem) track.getTag();
                                }
                                MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                                        getTrackLabel(track), track.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase(),
                                        0, 0, track.getImages(), track.getAlbumId(), track.getSource());
                                try {
                                    trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() + 1);
                                    trackDetails.setFavorite(true);
                                    playerService.getCurrentTrack().setFavorite(true);
                                    setTrackPlaying(true, playerService.getCurrentTrack());
                                } catch (Exception e) {
                                    AppUtils.logDebug(this.getClass().getName() + ":3029", e.toString());
                                }
                                Intent intent = new Intent("action_media_item__favorite_state_changed");
                                Bundle extras = new Bundle();
                                extras.putSerializable("extra_media_item", mediaItem);
                                if (artistItem != null) {
                                    extras.putSerializable("extra_media_item_artist", artistItem);
                                }
                                extras.putBoolean("extra_media_item_favorite_is_favorite", true);
                                if (trackDetails != null)
                                    extras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
                                intent.putExtras(extras);
                                broadcastManager.sendBroadcast(intent);
                                // The follow_artist analytics event is sent only when an artist
                                // item was found.
                                if (artistItem != null) {
                                    HashMap<String, String> extraParams = new HashMap<String, String>();
                                    extraParams.put("artist_name", artistItem.getTitle());
                                    ContentTracker.trackEvent("follow_artist", extraParams);
                                }
                            }
                            if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                                dataManager.registerDevice(lastPlaybackTime + "", "ondemandradio", "favorite", this);
                            } else {
                                dataManager.registerDevice(track.getId() + "", "song", "favorite", this);
                            }
                        } else {
                            if (track != null && track.getTitle() != null) {
                                AppUtils2.makeToast(activity,
										getResources().getString(R.string.follow_error_saving),
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                } catch (Exception e) {

                }
                favoriteButton2.setClickable(true);

            } else if (responseType == 200417) {
                try {
                    ArtistFollow artistFollow = (ArtistFollow) data.get("key_follow");
                    Track track = playerService.getCurrentTrack();

                    // Unlike follow, this branch does not check isDetached.
                    if (!isRemoving() && activity != null && !activity.isFinishing()) {
                        if (artistFollow != null && artistFollow.getCode() == 200) {
                            AppUtils2.makeToast(activity, getResources().getString(R.string.unfollow_artist_toast_new) + " " + track.getArtistName(),
                                    Toast.LENGTH_LONG).show();
                            MediaType type = track.getMediaType();
                            MediaItem artistItem = null;
                            if (type == MediaType.ARTIST_OLD && track.getTag() != null && track.getTag() instanceof MediaItem) {
                                artistItem = (MediaItem) track.getTag();
                            }
                            // Unlike follow, the state change and broadcast here do not require
                            // the details to match the current track.
                            MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                                    getTrackLabel(track), track.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase(),
                                    0, 0, track.getImages(), track.getAlbumId(), track.sourcesection);

                            AppboyEvents.logFavouritedEvent(getActivity(), AppboyEvents.favourited,
                                    MediaType.ARTIST_OLD, null, track.getTag());
                            if (trackDetails != null) {
                                trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() - 1);
                            }
                            // Mirrors the successful follow: the current track is un-favorited and
                            // the count goes down by one.
                            playerService.getCurrentTrack().setFavorite(false);
                            setTrackPlaying(false, playerService.getCurrentTrack());
                            Intent intent = new Intent("action_media_item__favorite_state_changed");
                            Bundle extras = new Bundle();
                            extras.putSerializable("extra_media_item", mediaItem);
                            if (artistItem != null) {
                                extras.putSerializable("extra_media_item_artist", artistItem);
                            }
                            extras.putBoolean("extra_media_item_favorite_is_favorite", false);
                            if (trackDetails != null)
                                extras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
                            intent.putExtras(extras);
                            broadcastManager.sendBroadcast(intent);

                        } else {
                            if (track != null && track.getTitle() != null) {
                                AppUtils2.makeToast(activity,
										getResources().getString(R.string.follow_error_removing),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                favoriteButton2.setClickable(true);

            } else if (responseType == 200423) {

                try {
                    // Re-enabled before parsing, so a malformed payload below cannot leave the
                    // button disabled.
                    favoriteButton2.setClickable(true);
                    // These unboxing casts throw on a missing or mistyped key; the catch below
                    // swallows that.
                    boolean success = (Boolean) data.get("success");
                    long content_id = (Long) data.get("content_id");
                    if (success) {
                        int user_fav = (Integer) data.get("user_fav");
                        boolean setFavorite = false;
                        // Only 1 marks a favorite; 0 and any other value leave it unmarked.
                        if (user_fav == 0) {
                            setFavorite = false;
                        } else if (user_fav == 1) {
                            setFavorite = true;
                        }

                        // Applied only if the response still matches the track now playing.
                        if (playerService.getCurrentTrack().getId() == content_id) {
                            boolean finalSetFavorite = setFavorite;
                            playerService.getCurrentTrack().setFavorite(finalSetFavorite);
                            updateFavoriteIcon();
                            setTrackPlaying(finalSetFavorite, playerService.getCurrentTrack());

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            
            // Runs after every branch unless an exception escaped or the early return for queue
            // position 0 was taken.
            onResponseHandled();
            
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public MusicCategoriesResponse getMusicCategoriesResponse() {
        return categoriesResponse;
    }

    /**
     * Falls back to the shared service's mode, then to MUSIC when neither service exists.
     */
    public PlayerMode getPlaybackType() {
        if (playerService != null) {
            return playerService.getPlayMode();
        }
        if (MusicService.playerService != null)
            return MusicService.playerService.getPlayMode();

        return PlayerMode.MUSIC;
    }
}
