/*
 * Drives playback on a Cast receiver through a RemoteMediaClient taken from the shared player
 * service in connect(). Most load, queue, pause, seek and stop calls use that client without a
 * null check, so connect() has to run before them. Tracks become MediaInfo objects that carry the
 * track id under itemIdKey in their custom data, and loadMedia sends one with a start position
 * chosen from the service's saved cast values or from the tracked currentPosition. Receiver
 * updates arrive through RemoteListener, are mapped to reported state numbers in
 * onRemoteStatusUpdated and are forwarded to the CastPlaybackCallback. updateMetadata keeps
 * mediaId in step with the receiver's current item, while the static MusicService.playerService is
 * read throughout as shared state.
 */
package com.ixtania.myplay.activity.util.cast;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays tracks on a Cast receiver through the remote media client.
 */
public class ChromeCastPlayback {
    private String TAG = "CastChromeCastPlayback";
    /**
     * Key under which the custom data built here stores the track id. updateMetadata reads it back
     * from the receiver's media info to learn which track is current.
     */
    private String itemIdKey = "itemId";
    /**
     * Last state number reported to the callback: 1 stopped, 2 paused, 3 playing, 6 buffering, as
     * set in onRemoteStatusUpdated, playTrack and stop.
     */
    private int playbackState;
    private RemoteMediaClient remoteMediaClient;
    private CastPlaybackCallback callback;
    /**
     * Start position passed to load(), and the value getPlaybackPosition returns while no session
     * is connected. It is written from listener callbacks, posted runnables and public methods.
     */
    private volatile int currentPosition;
    /**
     * Id of the track the receiver is taken to be playing. loadMedia keeps currentPosition only
     * when the same id is requested again, and seekTo does nothing but report an error while this
     * is null.
     */
    private volatile String mediaId;
    /**
     * Kept so that connect() and stop() can remove the same listener instance that was added.
     */
    private RemoteMediaClient.Listener remoteListener;
    /**
     * Content type for the next MediaInfo. buildMediaInfo overwrites it for each track, so it
     * reflects the last item built.
     */
    private String mimeType = "audio/mp3";
    /**
     * Set by playTrack(). When it is true and a track is not MP3, buildMediaInfo appends ";listen.mp3"
     * and changes the stream type. Idle and buffering updates are also handled differently.
     */
    boolean listenMode=false;
    /**
     * Set when the receiver reports that it is loading the next queue item. The next idle update
     * with reason 0 outside listen mode consumes it.
     */
    boolean autoPlayNext=false;

    /**
     * Sends the tracks to the receiver as a new queue starting at index 0 and position 0. It
     * returns without sending anything when the player service already holds a non-empty queue; a
     * failure while checking that queue is only printed, and loading then goes ahead.
     */
    public void loadQueue(List<Track> tracks) {
        try {
            if (MusicService.playerService != null) {
                List<Track> queueTracks = MusicService.playerService.getQueueTracks();
                if (queueTracks != null && queueTracks.size() > 0) {
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Tracks without a stream URL are dropped by buildQueueItems, so the queue can be shorter
        // than the list, and an empty list gives an empty array.
        MediaQueueItem[] items = buildQueueItems(tracks);
        try {
            remoteMediaClient.queueLoad(items, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one track to the end of the receiver queue, with the same early return as loadQueue
     * when the service queue is non-empty.
     */
    public void addToQueue(Track track) {
        try {
            if (MusicService.playerService != null) {
                List<Track> queueTracks = MusicService.playerService.getQueueTracks();
                if (queueTracks != null && queueTracks.size() > 0) {
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        JSONObject customData = new JSONObject();
        try {
            String mediaId = "" + track.getId();
            customData.put(itemIdKey, mediaId);
            customData.put("isVideo", "0");
            // Errors from building or appending the item are only printed and never reach the
            // callback.
            try {
                MediaInfo media = createMediaInfo(track, false, mediaId);
                MediaQueueItem.Builder queueItemBuilder = new MediaQueueItem.Builder(media);
                remoteMediaClient.queueAppendItem(queueItemBuilder.build(), customData);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Request a media to be loaded and played using the cast api.
     *
     * @param autoPlay:  whether to play immediately or load the media in a paused state
     */
    public void loadMedia(Track currentTrack, boolean autoPlay, String mediaId)
            throws JSONException {
        // A null track is rejected before any state changes. loadTrack and playTrack catch this
        // exception and pass its message to onError.
        if (currentTrack == null) {
            throw new IllegalArgumentException("Invalid mediaId " + mediaId);
        }
        // Start position used whenever the track is restarted from the beginning.
        int castPosition = 0;
        // Values other than -1 in the service's castDuration and castPosition mean saved cast
        // values are pending. This branch is skipped while the user has paused.
        if (MusicService.playerService != null && MusicService.playerService.castDuration != -1 && MusicService.playerService.castPosition != -1 && !MusicService.playerService.isPausedByUser()) {
            if (MusicService.playerService.getCurrentTrack() != null && TextUtils.equals(mediaId, "" + MusicService.playerService.castDuration)) {
                this.mediaId = currentTrack.getId() + "";
                currentPosition = MusicService.playerService.castPosition;
            } else if (!TextUtils.equals(mediaId, this.mediaId)) {
                AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: StartMediaToCast1:");
                this.mediaId = mediaId;
                currentPosition = castPosition;
            } else if (MusicService.playerService != null && MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED && MusicService.playerService.getPlaybackState2() != PlayerService.RepeatMode.OFF) {
                this.mediaId = mediaId;
                currentPosition = castPosition;
                AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: StartMediaToCast2:");
            }
            // Both values are reset to -1 so they are used once, and later calls fall through to
            // the id checks below.
            MusicService.playerService.castDuration = -1;
            MusicService.playerService.castPosition = -1;
        } else if (!TextUtils.equals(mediaId, this.mediaId)) {
            AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: StartMediaToCast1:");
            this.mediaId = mediaId;
            currentPosition = castPosition;
        } else if (MusicService.playerService != null && MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.INTIALIZED && MusicService.playerService.getPlaybackState2() != PlayerService.RepeatMode.OFF) {
            this.mediaId = mediaId;
            currentPosition = castPosition;
            AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: StartMediaToCast2:");
        }
        AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: StartMediaToCast3: mCurrentPosition:" + currentPosition);
        JSONObject customData = new JSONObject();
        customData.put(itemIdKey, mediaId);
        customData.put("isVideo", "0");
        // createMediaInfo builds its own custom data for the media, while the object above travels
        // with the load request itself.
        MediaInfo media = createMediaInfo(currentTrack, autoPlay, mediaId);
        // With autoPlay false the item is loaded paused at currentPosition.
        remoteMediaClient.load(media, autoPlay, currentPosition, customData);
    }

    /**
     * Loads the track on the receiver and starts it there. A failure goes to onError.
     */
    public void loadTrack(Track track) {
        try {
            loadMedia(track, true, "" + track.getId());
        } catch (JSONException | IllegalArgumentException e) {
            AppLogger.logVerbose(TAG, "Exception loading media ");
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * Builds one queue item for each track that has a stream URL, in list order.
     */
    private MediaQueueItem[] buildQueueItems(List<Track> tracks) {
        List<MediaQueueItem> queueItems = new ArrayList<>();
        try {
            for (int i = 0; i < tracks.size(); i++) {
                JSONObject customData = new JSONObject();
                customData.put(itemIdKey, tracks.get(i).getId());
                customData.put("isVideo", "0");
                MediaInfo media = buildMediaInfo(tracks.get(i), customData);
                if (media == null) {
                    AppLogger.logVerbose(TAG, "Skipping queue track without stream URL: " + tracks.get(i).getId());
                    continue;
                }
                queueItems.add(new MediaQueueItem.Builder(media).build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return queueItems.toArray(new MediaQueueItem[0]);
    }

    /**
     * Reads the track id from the receiver's current media custom data. When it differs from
     * mediaId, the method adopts it, tells the callback and then refreshes currentPosition. Media
     * without custom data or without the id key leaves the state unchanged.
     */
    private void updateMetadata() {
        try {
            String itemId = null;
            MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
            if (mediaInfo == null) {
                return;
            }
            JSONObject customData = mediaInfo.getCustomData();
            if (customData != null && customData.has(itemIdKey)) {
                itemId = customData.getString(itemIdKey);
            } else return;

            if (!TextUtils.equals(mediaId, itemId)) {
                mediaId = itemId;
                if (callback != null) {
                    callback.onMetadataChanged2(mediaId);
                }
                // While connected this reads the receiver's estimate; otherwise it only reassigns
                // the stored value.
                currentPosition = getPlaybackPosition();
            }
        } catch (JSONException e) {
            AppLogger.logVerbose(TAG, "Exception processing update metadata");
        }
    }

    /**
     * Maps each receiver status update to a reported state and forwards it to the callback.
     * Playing and paused run updateMetadata first, so onMetadataChanged2 for a new item comes
     * before onStateChanged.
     */
    private void onRemoteStatusUpdated() {

        int status = remoteMediaClient.getPlayerState();
        int idleReason = remoteMediaClient.getIdleReason();
        AppLogger.logVerbose(TAG, "onRemoteMediaPlayerStatusUpdatedNew " + status
                + " ::idleReason:" + idleReason
                + " ::IsPlaying::" + remoteMediaClient.isPlaying()
                + " ::Next:" + remoteMediaClient.isLoadingNextItem()
                + "  ::PlayState:" + MusicService.playerService.getPlaybackState());
        // The flag stays set until an idle update with reason 0 outside listen mode uses it.
        if(remoteMediaClient.isLoadingNextItem()){
            autoPlayNext = true;
        }
        // Receiver player states: 1 idle, 2 playing, 3 paused, 4 buffering.
        // Reported states: 1 stopped, 2 paused, 3 playing, 6 buffering.
        switch (status) {
            case 2: {
                playbackState = 3;
                updateMetadata();
                if (callback != null) {
                    callback.onStateChanged(playbackState);
                }
                break;
            }
            case 3: {
                playbackState = 2;
                updateMetadata();
                if (callback != null) {
                    callback.onStateChanged(playbackState);
                }
                break;
            }
            case 1: {
                // idle reason 1: playback finished, 0: no reason given
                if (idleReason == 1) {
                    // Completion is forwarded only when the service is not in the INTIALIZED
                    // state.
                    if (callback != null && MusicService.playerService != null && MusicService.playerService.getPlaybackState() != PlayerService.PlayerState.INTIALIZED) {
                        AppLogger.logVerbose(TAG, "onRemoteMediaPlayerStatusUpdatedNew onComplete Called");
                        callback.onComplete();
                    }
                }else if(idleReason == 0){
                    // In listen mode, an idle update with no reason counts as playing when the
                    // receiver reports a live stream. Otherwise only a log line is written.
                    if(listenMode){
                        boolean isPlaying = false;
                        try{
                            isPlaying = remoteMediaClient.isPlaying();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        boolean isLive =false;
                        try{
                            isLive= remoteMediaClient.isLiveStream();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (isLive) {
                            playbackState = 3;
                            updateMetadata();
                            if (callback != null) {
                                callback.onStateChanged(playbackState);
                            }
                        }
                        AppLogger.logVerbose(TAG, "onRemoteMediaPlayerStatusUpdatedNew " + status
                                + " :: idleReason:" + idleReason
                                + " :: IsPlaying:" + isPlaying
                                + " ::  IsLive:" +isLive);

                    }
                    else if (autoPlayNext && MusicService.playerService!=null && MusicService.playerService.uiHandler!=null) {

                        MusicService.playerService.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playbackState = 3;
                                AppLogger.logVerbose(TAG, "onRemoteMediaPlayerStatusUpdatedNew ::: State::: Playing");
                                updateMetadata();
                                if (callback != null) {
                                    callback.onStateChanged(playbackState);
                                }
                            }
                        }, 1000);
                        autoPlayNext = false;
                    }
                }
                break;
            }
            case 4: {
                boolean isLive =false;
                try{
                    isLive= remoteMediaClient.isLiveStream();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Buffering on a live stream in listen mode is reported as playing, and only when
                // the state is not already 3, so repeated buffering updates do not repeat the
                // callback. Any other buffering is reported as 6 each time.
                if (isLive && listenMode) {
                    if (playbackState != 3) {
                        playbackState = 3;
                        updateMetadata();
                        if (callback != null) {
                            callback.onStateChanged(playbackState);
                        }
                    }
                } else {
                    playbackState = 6;
                    if (callback != null) {
                        callback.onStateChanged(playbackState);
                    }
                }
                break;
            }

            default:
                AppLogger.logVerbose(TAG, "State default : " + status);
                break;
        }
    }

    /**
     * Wraps buildMediaInfo with fresh custom data holding mediaId, and returns null for a track
     * without a stream URL, just as buildMediaInfo does.
     */
    public MediaInfo createMediaInfo(Track track, boolean autoPlay, String mediaId) throws JSONException {

        JSONObject customData = new JSONObject();
        customData.put(itemIdKey, mediaId);
        customData.put("isVideo", "0");
        return buildMediaInfo(track, customData);
    }

    /**
     * @param track the track to cast
     * @param customData receiver data, extended with the device details
     * @return newly built {@link MediaInfo}, or null when the track has no stream URL
     */
    private MediaInfo buildMediaInfo(Track track, JSONObject customData) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

        // A null title becomes an empty string, and the album name fills the subtitle, album
        // artist and album title.
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, track.getTitle() == null ? "" : track.getTitle());

        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, track.getAlbumName());
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, track.getAlbumName());
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, track.getAlbumName());

        String imageUrl = null;
        // While the user has paused, the track's own image URL is used; otherwise getImageUrl
        // picks one from the image list.
        if (MusicService.playerService != null && MusicService.playerService.isPausedByUser()) {
            imageUrl = track.getImageUrl();
        } else {
            imageUrl = getImageUrl(track);
        }
        AppLogger.logMessage("Cast Image :::::::::::::::::::::::: " + imageUrl);
        if (imageUrl != null) {
            mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
            mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
            mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        // Adds the tag and device id to the caller's object, so the object passed in is changed.
        // Failures are ignored and the media is still built.
        if (customData != null) {
            try {
                customData.put("isVideo", "0");
                customData.put("tag", "Music");
                customData.put("DeviceId", AppUtils2.getDeviceId(IxtaniaApplication.getAppContext()));
            } catch (Exception e) {
            }
        }
        int stream_type = 1;
        String url = track.getMediaHandle();
        AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: toCastMediaMetadata :" + url);
        if (!TextUtils.isEmpty(url)) {
            // MP3 tracks ignore listen mode and keep the default stream type.
            if(track.isMp3()){
                mimeType = "audio/mp3";
            }else{
                mimeType = getStreamMimeType();
                if(listenMode){
                    // The contains check stops the suffix from being added twice, so a handle that
                    // already ends in ';listen.mp3' goes out unchanged.
                    if(!url.contains(";listen.mp3")){
                        url+=";listen.mp3";
                    }
                    mimeType = "audio/mpeg";
                    stream_type = 2;
                }
            }
            AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: toCastMediaMetadata :" + url);
            AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: stream_type :" + stream_type);
            MediaInfo.Builder castMediaBuilder = new MediaInfo.Builder(url);
            castMediaBuilder.setContentType(mimeType);
            castMediaBuilder.setStreamType(stream_type);
            castMediaBuilder.setMetadata(mediaMetadata);
            castMediaBuilder.setCustomData(customData);
            return castMediaBuilder.build();
        } else {
            return null;
        }
    }

    /**
     * Uses the details object's images only when details exist and the track has no image list of
     * its own; otherwise it uses the track's list, even if that list is null.
     */
    public static String getImageUrl(Track t) {
        String imageUrl = null;
        if (t.details != null && t.getImages() == null) {
            imageUrl = ImageUrlBuilder.getImageUrl(t.details.getImages());
        } else {
            imageUrl = ImageUrlBuilder.getImageUrl(t.getImages());
        }
        return imageUrl;
    }

    /**
     * Returns the HLS content type when the app setting enables HLS, and audio/mp3 otherwise.
     */
    private String getStreamMimeType() {
        String mime = "audio/mp3";
        if (AppUtils2.isHlsEnabled()) {
            mime = "application/x-mpegURL";
        }
        return mime;
    }

    public boolean isTrackLoadable(Track currentTrack, boolean hls) {
        return false;
    }

    /**
     * Uses the receiver's estimated position while a Cast session is connected, and the stored
     * currentPosition otherwise.
     */
    public int getPlaybackPosition() {
        return !isConnected() ? currentPosition : (int) remoteMediaClient.getApproximateStreamPosition();
    }

    public boolean isConnected() {
        // Reads the session from the shared CastContext on each call and does not look at
        // remoteMediaClient.
        CastSession castSession = com.google.android.gms.cast.framework.CastContext.getSharedInstance(IxtaniaApplication.getAppContext()).getSessionManager().getCurrentCastSession();
        return castSession != null && castSession.isConnected();
    }


    public int getState() {
        return playbackState;
    }

    /**
     * With an active media session it pauses the receiver and saves the position. Without one it
     * reloads the service's current track paused, and loadMedia starts it at currentPosition when
     * the id is unchanged.
     */
    public void pause() {
        try {
            if (remoteMediaClient.hasMediaSession()) {
                remoteMediaClient.pause();
                // Save the current position
                currentPosition = (int) remoteMediaClient.getApproximateStreamPosition();
            } else {
                Track track = getCurrentTrack();
                // Nothing happens when the service is neither playing nor paused.
                if (track == null) {
                    return;
                }
                // Reload the current track in a paused state
                loadMedia(track, false, "" + track.getId());
            }
        } catch (JSONException | IllegalArgumentException e) {
            AppLogger.logVerbose(TAG, "Exception pausing cast playback");
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * Sets listen mode before loading because buildMediaInfo reads it while building the request.
     * With a UI handler the load runs 1.5 seconds later on that handler, and otherwise at once on
     * the calling thread. Both paths report buffering (6) after load is requested and send any
     * exception to onError.
     */
    public void playTrack(final Track track, final boolean listen) {
        if (MusicService.playerService != null && MusicService.playerService.uiHandler != null) {
            listenMode = listen;
            AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: CastPlayBack play:");
            MusicService.playerService.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadMedia(track, true, "" + track.getId());
                        playbackState = 6;
                        if (callback != null) {
                            callback.onStateChanged(playbackState);
                        }
                    } catch (JSONException | IllegalArgumentException e) {
                        AppLogger.logVerbose(TAG, "Exception loading media ");
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                    } catch (Exception e) {
                        AppLogger.logVerbose(TAG, "Exception loading media ");
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                    }
                }
            }, 1500);
        } else {
            try {
                listenMode = listen;
                AppLogger.logVerbose(TAG, " Cast::::::::::::::::::::::::::: CastPlayBack play:");
                loadMedia(track, true, "" + track.getId());
                playbackState = 6;
                if (callback != null) {
                    callback.onStateChanged(playbackState);
                }
            } catch (JSONException | IllegalArgumentException e) {
                AppLogger.logVerbose(TAG, "Exception loading media ");
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            } catch (Exception e) {
                AppLogger.logVerbose(TAG, "Exception loading media ");
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }
    }


    public void seekTo(int position) {
        if (mediaId == null) {
            if (callback != null) {
                callback.onError("seekTo cannot be calling in the absence of mediaId.");
            }
            return;
        }
        try {
            if (remoteMediaClient.hasMediaSession()) {
                remoteMediaClient.seek(position);
                // The position is kept so that getPlaybackPosition has a value if the session
                // drops.
                currentPosition = position;
            } else {
                // Stored before the reload so it starts at the new position. For example,
                // seekTo(30000) with no session reloads the same track paused at 30000 when its id
                // equals mediaId and no saved cast values are pending.
                currentPosition = position;
                // Send message to the receiver app with an updated position
                Track track = getCurrentTrack();
                if (track == null) {
                    return;
                }
                loadMedia(track, false, "" + track.getId());
            }
        } catch (JSONException | IllegalArgumentException e) {
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    public void setCallback(CastPlaybackCallback callback) {
        AppLogger.logInfo("PlayerService", "Player Service Casting: callback : " + callback);
        this.callback = callback;
    }

    /**
     * Decides whether the next loadMedia for a given id keeps currentPosition or starts at 0.
     */
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Used by the next loadMedia when the id is unchanged and no saved cast values are pending.
     */
    public void setPosition(int position) {
        currentPosition = position;
    }

    /**
     * Forwards only metadata and status updates; the other notifications are ignored.
     */
    private class RemoteListener implements RemoteMediaClient.Listener {

        @Override
        public void onAdBreakStatusUpdated() {
        }

        @Override
        public void onMetadataUpdated() {
            Log.d(TAG, "RemoteMediaClient.onMetadataUpdated");
            updateMetadata();
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onStatusUpdated() {
            Log.d(TAG, "RemoteMediaClient.onStatusUpdated");
            onRemoteStatusUpdated();
        }
    }

    /**
     * Returns null unless the service is playing or paused, and that null makes pause and seekTo
     * return without reloading.
     */
    private Track getCurrentTrack() {
        if (MusicService.playerService != null && MusicService.playerService.isPlayingOrPaused()) {
            return MusicService.playerService.getCurrentTrack();
        }

        return null;
    }

    /**
     * Detaches the listener from any earlier client, then takes the client from the player service
     * and attaches a fresh listener. Without a service, remoteMediaClient keeps its earlier value
     * and the old listener stays removed.
     */
    public void connect() {
        try {
            if (remoteMediaClient != null && remoteListener != null) {
                remoteMediaClient.removeListener(remoteListener);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (MusicService.playerService != null) {
            try {
                remoteMediaClient = MusicService.playerService.getCastMediaPlayer();
                remoteMediaClient.addListener(remoteListener = new RemoteListener());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only detaches the listener and marks the state as stopped (1), and sends no request to the
     * receiver. connect() must run again before status updates are received.
     */
    public void stop(boolean notifyListeners) {
        remoteMediaClient.removeListener(remoteListener);
        playbackState = 1;
        if (notifyListeners && callback != null) {
            callback.onStateChanged(playbackState);
        }
    }
}
