package com.ixtania.myplay.activity.player;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

/**
 * Builds the media session metadata of a playing item.
 */
public class MediaMetadataFactory {

    /**
     * @param duration        the item's length in durationUnit; stored in ms
     * @param albumArtUri     artwork URL, or null or empty for none
     * @param albumArtResId   bundled artwork resource, -1 for none; the session takes artwork
     *                        by URI only, so it is not stored
     * @param albumArtResName bundled artwork resource name, empty for none; not stored either
     */
    public static MediaMetadataCompat build(String mediaId, String title, String artist, String album,
                                            String genre, long duration, TimeUnit durationUnit,
                                            String albumArtUri, int albumArtResId, String albumArtResName) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        TimeUnit.MILLISECONDS.convert(duration, durationUnit));
        if (!TextUtils.isEmpty(albumArtUri)) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri);
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, albumArtUri);
        }
        return builder.build();
    }
}
