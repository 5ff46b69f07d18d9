package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;

/**
 * Loads images (artwork, posters, banners, artist pictures) from their URLs into views or as
 * bitmaps, through Glide. A view shows its placeholder until the image arrives and again when the
 * URL is empty or the load fails; a placeholder of 0 or less means none.
 */
public class ImageLoader {

    /**
     * The tag callers pass with a request. Glide ties each request to its view (a new load into a
     * view replaces the older one), so every caller uses this one group.
     */
    public static final String REQUEST_TAG = "image_request";

    /** Corner radius of the tiles of a 2x2 artwork mosaic, in dp. */
    private static final int CORNER_RADIUS_DP = 4;

    private static ImageLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Told whether an image reached its view. */
    public interface ImageLoadCallback {
        void onSuccess();

        void onError();
    }

    /** Handed a loaded bitmap (onLoaded), or told the load failed (onFailed). */
    public interface ImageLoadCallback2 {
        default void onLoaded(Bitmap bitmap) {
        }

        default void onFailed(Drawable errorDrawable) {
        }
    }

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    // ---- into views ----------------------------------------------------------------------

    public void loadImage(ImageLoadCallback callback, String url, ImageView view, int placeholderResId) {
        into(callback, url, view, placeholderResId, null, Mode.PLAIN, null);
    }

    public void loadImage(ImageLoadCallback callback, String url, ImageView view, int placeholderResId, String tag) {
        into(callback, url, view, placeholderResId, null, Mode.PLAIN, null);
    }

    /** As the others, with a drawable (such as a gradient) standing in until the image arrives. */
    public void loadImage(ImageLoadCallback callback, String url, ImageView view, Drawable placeholder, String tag) {
        into(callback, url, view, 0, placeholder, Mode.PLAIN, null);
    }

    /** An artist picture: cropped to a circle. */
    public void loadImage(Context context, ImageLoadCallback callback, String url, ImageView view, int placeholderResId, String tag) {
        into(callback, url, view, placeholderResId, null, Mode.CIRCLE, null);
    }

    public void displayVideoImage(String url, ImageView view, int placeholderResId) {
        loadImage(null, url, view, placeholderResId);
    }

    /** A tile of a 2x2 mosaic: cropped, with only its outer corner rounded. */
    public void loadCornerImage(ImageLoadCallback callback, String url, ImageView view, int placeholderResId, String tag,
                                ImageCornerHelper.CornerPosition position) {
        into(callback, url, view, placeholderResId, null, Mode.CORNER, position);
    }

    /** Stops the load into this view, if one is running. */
    public void cancel(ImageView view) {
        Glide.with(context).clear(view);
    }

    /** Holds back the loads not yet finished (while a list is flung). */
    public void pauseRequests() {
        Glide.with(context).pauseRequests();
    }

    public void resumeRequests() {
        Glide.with(context).resumeRequests();
    }

    // ---- as bitmaps ----------------------------------------------------------------------

    public void loadBitmap(String url, ImageLoadCallback2 callback) {
        loadBitmap(url, 0, 0, callback);
    }

    /** The image at url or at a local image file's path, as a bitmap. */
    public void loadImage(String url, ImageLoadCallback2 callback, Context context) {
        loadBitmap(url, 0, 0, callback);
    }

    /** The image at url as a bitmap of width x height, or of its own size when either is 0 or less. */
    public void loadBitmap(String url, int width, int height, final ImageLoadCallback2 callback) {
        if (TextUtils.isEmpty(url)) {
            deliverFailed(callback, null);
            return;
        }
        int w = width > 0 && height > 0 ? width : Target.SIZE_ORIGINAL;
        int h = width > 0 && height > 0 ? height : Target.SIZE_ORIGINAL;
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>(w, h) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                deliverLoaded(callback, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                deliverFailed(callback, errorDrawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * The artwork embedded in a local audio file (its path), read off the main thread; a file
     * without artwork fails.
     */
    public void loadLocalImage(final String path, final ImageLoadCallback2 callback, Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    byte[] art = retriever.getEmbeddedPicture();
                    if (art != null) {
                        bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            deliverLoaded(callback, result);
                        } else {
                            deliverFailed(callback, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * The image at url (or a local file path) as a bitmap, waiting for it; null when it cannot be
     * had. Not for the main thread.
     */
    public Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Glide.with(context).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }

    // ---- the work ------------------------------------------------------------------------

    private enum Mode { PLAIN, CIRCLE, CORNER }

    private void into(final ImageLoadCallback callback, String url, ImageView view, int placeholderResId,
                      Drawable placeholder, Mode mode, ImageCornerHelper.CornerPosition position) {
        if (view == null) {
            return;
        }
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(TextUtils.isEmpty(url) ? null : url);
        if (placeholder != null) {
            request = request.placeholder(placeholder).error(placeholder);
        } else if (placeholderResId > 0) {
            request = request.placeholder(placeholderResId).error(placeholderResId);
        }
        if (mode == Mode.CIRCLE) {
            request = request.circleCrop();
        } else if (mode == Mode.CORNER && position != null) {
            float radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
            request = request.transform(new CenterCrop(), new GranularRoundedCorners(
                    position == ImageCornerHelper.CornerPosition.TOP_LEFT ? radius : 0,
                    position == ImageCornerHelper.CornerPosition.TOP_RIGHT ? radius : 0,
                    position == ImageCornerHelper.CornerPosition.BOTTOM_RIGHT ? radius : 0,
                    position == ImageCornerHelper.CornerPosition.BOTTOM_LEFT ? radius : 0));
        }
        request.into(new BitmapImageViewTarget(view) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    private static void deliverLoaded(ImageLoadCallback2 callback, Bitmap bitmap) {
        if (callback != null) {
            callback.onLoaded(bitmap);
        }
    }

    private static void deliverFailed(ImageLoadCallback2 callback, Drawable errorDrawable) {
        if (callback != null) {
            callback.onFailed(errorDrawable);
        }
    }
}
