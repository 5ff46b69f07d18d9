package com.ixtania.myplay.activity.ui.media;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.media.MediaBrowserServiceCompat;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MediaMetadataFactory;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Connects a media browser to a media browser service and hands out a controller for the
 * service's session once connected. It also turns tracks into the metadata and queue items that
 * session shows.
 */
public abstract class MediaBrowserHelper {

    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;
    /**
     * Queue ids only need to be unique within a session, so they simply count up.
     */
    private long nextQueueId = 0;

    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    try {
                        mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
                        for (MediaControllerCompat.Callback callback : callbacks) {
                            mediaController.registerCallback(callback);
                        }
                        MediaBrowserHelper.this.onConnected(mediaController);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onConnectionSuspended() {
                    releaseController();
                }

                @Override
                public void onConnectionFailed() {
                    releaseController();
                }
            };

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    /**
     * Called once the browser is connected, with the controller of the service's session.
     */
    protected void onConnected(MediaControllerCompat mediaController) {
    }

    /**
     * Called with the children of a parent loaded through the browser.
     */
    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }

    public void connect() {
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass),
                    connectionCallback, null);
            mediaBrowser.connect();
        }
    }

    public void disconnect() {
        releaseController();
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
            mediaBrowser = null;
        }
    }

    /**
     * The callback also reaches a controller connected later.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback == null) {
            return;
        }
        callbacks.add(callback);
        if (mediaController != null) {
            mediaController.registerCallback(callback);
        }
    }

    private void releaseController() {
        if (mediaController != null) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                mediaController.unregisterCallback(callback);
            }
            mediaController = null;
        }
    }

    /**
     * The session metadata of a track: id, title, artist, album and artwork. A podcast track
     * (content type "110") also carries its content type under the key "110", which the
     * notification reads. The duration is added by the player once it knows it.
     */
    public static MediaMetadataCompat createMetadata(Track track) {
        if (track == null) {
            return null;
        }
        MediaMetadataCompat metadata = MediaMetadataFactory.build(String.valueOf(track.getId()), track.getTitle(),
                track.getArtistName(), track.getAlbumName(), "", 0, TimeUnit.MILLISECONDS,
                track.getImageUrl(), -1, "");
        if (!TextUtils.isEmpty(track.getContentTypeId())) {
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putString("110", track.getContentTypeId())
                    .build();
        }
        return metadata;
    }

    /**
     * One session queue item per track, in the same order; the media id is the track id.
     */
    public List<MediaSessionCompat.QueueItem> createQueueItems(List<Track> tracks) {
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
        if (tracks == null) {
            return items;
        }
        for (Track track : tracks) {
            MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                    .setMediaId(String.valueOf(track.getId()))
                    .setTitle(track.getTitle())
                    .setSubtitle(track.getArtistName())
                    .setDescription(track.getAlbumName());
            if (!TextUtils.isEmpty(track.getImageUrl())) {
                description.setIconUri(Uri.parse(track.getImageUrl()));
            }
            items.add(new MediaSessionCompat.QueueItem(description.build(), nextQueueId++));
        }
        return items;
    }
}
