/*
 * Builds the Cast framework's options: media options with a custom image picker, no notification
 * options and an expanded-controller activity, plus the receiver application id read from a string
 * resource. No additional session providers are supplied. The nested picker chooses which of a
 * media item's images to show based on the requested image type.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.ui.ExpandedControlsActivity;

import java.util.List;

/**
 * Provides Cast Options to be used with the CastContext, as well as the
 * SessionProviders to be used. Also, defines an ImagePicker to be used
 * by the Framework.
 */
public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        CastMediaOptions.Builder mediaOptions = new CastMediaOptions.Builder();
        mediaOptions.setImagePicker(new WebImageProvider());
        // Passing null turns off the framework's media notification.
        mediaOptions.setNotificationOptions(null);
        mediaOptions.setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName());
        CastMediaOptions castMediaOptions = mediaOptions.build();

        CastOptions.Builder options = new CastOptions.Builder();
        options.setReceiverApplicationId(context.getString(R.string.crome_cast_app_id));
        options.setCastMediaOptions(castMediaOptions);

        return options.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    private static class WebImageProvider extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, int type) {
            if (mediaMetadata != null) {
                if (mediaMetadata.hasImages()) {
                    List<WebImage> images = mediaMetadata.getImages();
                    // A single image is returned for every type; otherwise type 0 gets the first
                    // image and any other type gets the second.
                    if (images.size() == 1) {
                        return images.get(0);
                    } else {
                        if (type == 0) {
                            return images.get(0);
                        } else {
                            return images.get(1);
                        }
                    }
                }
            }
            // Missing metadata or metadata without images yields null, so the framework gets no
            // image.
            return null;
        }
    }
}
