/*
 * Base popup that shows a media item in a header with a title, a label and an image, and uses a
 * blurred copy of that image as the header background. Callers set the content view and then call
 * buildPopup, which throws if no view was set and runs the onCreateView hook first. bindItem
 * chooses a URL or fallback text by media type and calls loadImage, which asks ImageLoader for the
 * bitmap after 100 ms. The load callback shows the bitmap and starts BlurBackgroundTask on
 * BackgroundExecutor, which scales, crops and blurs the image and hands the result to
 * applyBlurredBackground on the UI thread. dismiss2 clears the header and closes the popup
 * together with the optional dialog.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

public class BasePopup {

    /*
     * A reference to the {@link Context} given on creating the popup.
     */
    protected Context context;

    /*
     * An optional dialog that is dismissed together with the popup.
     */
    protected Dialog dialog;

    /*
     * A reference to this popup window.
     */
    protected PopupWindow popupWindow;

    /*
     * Holds a reference to the content view of the popup display.
     */
    protected View contentView;

    /*
     * A drawable to be used as background of this popup.
     */
    protected Drawable background = null;

    /*
     * A reference to the Window Manager.
     */
    protected WindowManager windowManager;

    /*
     * Dismissable flag. By default it is true.
     */
    protected boolean dismissable = true;

    /**
     * Outside touches are consumed and dismiss the popup through dismiss2, so the header images
     * are cleared as well; all other touch events pass through to normal handling.
     */
    public BasePopup(Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(context);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss2();
                    return true;
                }
                return false;
            }
        });

        windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
    }

    /**
     * headerLayout and headerImage are assigned only by bindItem; before that they are null.
     */
    protected RelativeLayout headerLayout;
    ImageView headerImage;

    BlurBackgroundTask backgroundTask;

    /**
     * pendingUrl is the URL most recently passed to loadImage; shownUrl is set to it when a bitmap
     * loads and cleared when a load fails.
     */
    String pendingUrl;
    String shownUrl;


    private void clearHeaderImage() {
        try {
            // setBackground is available above ICE_CREAM_SANDWICH_MR1; older versions use the
            // deprecated setBackgroundDrawable.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                if (headerLayout != null) {
                    headerLayout.setBackground(null);
                }
            }
            else
            {
                if (headerLayout != null) {
                    headerLayout.setBackgroundDrawable(null);
                }
            }
            // If bindItem never ran, headerImage is null and this throws; the exception is caught
            // and logged after the layout background has already been cleared.
            headerImage.setImageBitmap(null);
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void dismiss2() {
        // The header is cleared before the windows close; the dialog is dismissed only if it is
        // showing.
        clearHeaderImage();

        if ( (popupWindow != null)) {
            popupWindow.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void bindItem(View contentView, MediaItem item) {
        // A null item returns before any view lookup, so the header fields keep their previous
        // values.
        if (item == null) {
            return;
        }
        ImageLoader.getInstance(context);
        headerLayout = (RelativeLayout) contentView.findViewById(R.id.ll_popup_header);
        headerLayout.setVisibility(View.VISIBLE);
        headerImage = (ImageView) contentView.findViewById(R.id.iv_popup_header);
        LanguageTextView title = contentView.findViewById(R.id.txt_popup_header_title);
        LanguageTextView label = contentView.findViewById(R.id.txt_popup_header_label);
        title.setSelected(true);
        label.setSelected(true);
        // Despite its name, url can end up holding a display name, playlist name or description as
        // a fallback; any non-empty result is passed to loadImage.
        String url = "";

        if (item.getMediaType() == MediaType.ALBUM) {

            // For albums the display name is tried first, then the first image URL returned by
            // ImageUrlBuilder for the cached density.
            url = item.getDisplayName();

            if (TextUtils.isEmpty(url)) {
                String density = DataManager.getCachedDensityBucket();
                String[] urls = ImageUrlBuilder.getImageUrls(item.getImages(), 2, density);
                if (urls != null && urls.length > 0) {
                    url = urls[0];
                }
            }
        }
        else if(item.getMediaType() == MediaType.PLAYLIST)
        {
            // For user-created playlists the order is playlist name, first image, description,
            // then display name.
            if (item.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
                if (!TextUtils.isEmpty(item.getPlaylistName())) {
                    url = item.getPlaylistName();
                } else {
                    String density = DataManager.getCachedDensityBucket();
                    String[] urls = ImageUrlBuilder.getImageUrls(item.getImages(), 5, density);
                    if (urls != null && urls.length > 0) {
                        url = urls[0];
                    } else {
                        if (!TextUtils.isEmpty(item.getDescription())) {
                            url = item.getDescription();
                        } else if (!TextUtils.isEmpty(item.getDisplayName())) {
                            url = item.getDisplayName();
                        }
                    }
                }
            }else if(item.getPlaylistType() == (MediaItem.USER_OFFLINE_PLAYLIST)){
                String density = DataManager.getCachedDensityBucket();
                String[] urls = ImageUrlBuilder.getImageUrls(item.getImages(), 2, density);
                if(urls==null || urls.length ==0){
                    urls = ImageUrlBuilder.getImageUrls(item.getImages(), 0, density);
                }
                if (urls != null && urls.length > 0) {
                    url = urls[0];
                }
            }else {
                if (!TextUtils.isEmpty(item.getPlaylistName())) {
                    url = item.getPlaylistName();
                } else if (!TextUtils.isEmpty(item.getDisplayName())) {
                    url = item.getDisplayName();
                } else {
                    String density = DataManager.getCachedDensityBucket();
                    String[] urls = ImageUrlBuilder.getImageUrls(item.getImages(), 2, density);
                    if (urls != null && urls.length > 0) {
                        url = urls[0];
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = item.getDisplayName();
                    }
                }
            }

        }
        else if ((item.getMediaType() == MediaType.VIDEO) || (item.getMediaContentType() == MediaContentType.VIDEO)) {

            if (item.hasArtwork()) {
                url = ImageUrlBuilder.getImageUrl(item.getImages());
            } else {
                String density = DataManager.getCachedDensityBucket();
                String[] urls = ImageUrlBuilder.getImageUrls(item.getImages(), 1, density);
                if (urls != null && urls.length > 0) {
                    url = urls[0];
                }
                if (TextUtils.isEmpty(url)) {
                    urls = ImageUrlBuilder.getImageUrls(item.getImages(), 0, density);
                    if (urls != null && urls.length > 0) {
                        url = urls[0];
                    }
                }

                if (TextUtils.isEmpty(url)) {
                    url = item.getDisplayName();
                }
            }

        } else if (item.getMediaType() == MediaType.TRACK) {
            // With artwork, the artwork URL is loaded into headerImage right away and is loaded
            // again through loadImage at the end of this method.
            if (item.hasArtwork()) {
                AppUtils2.loadImage(item.getArtworkUrl(),headerImage);
                url = item.getArtworkUrl();
            } else {
                String density = DataManager.getCachedDensityBucket();
                String[] urls = ImageUrlBuilder.getImageUrls(item.getImages(), 2, density);
                if (urls != null && urls.length > 0) {
                    url = urls[0];
                }
                if (TextUtils.isEmpty(url)) {
                    url = item.getDisplayName();
                }
            }
        } else if (item.getMediaType() == MediaType.PODCAST) {
            if (item.hasArtwork()) {
                AppUtils2.loadImage(item.getArtworkUrl(),headerImage);
                url = item.getArtworkUrl();

            } else {
                String density = DataManager.getCachedDensityBucket();
                String[] urls = ImageUrlBuilder.getImageUrls(item.getImages(), 2, density);
                if (urls != null && urls.length > 0) {
                    url = urls[0];
                }
                if (TextUtils.isEmpty(url)) {
                    url = item.getDisplayName();
                }
            }
        }

        // Albums show the title, or the subtitle when the title is empty, and hide the label.
        if (item.getMediaType() == MediaType.ALBUM) {
            String arName = item.getTitle();

            if (TextUtils.isEmpty(arName) && !TextUtils.isEmpty(item.getSubtitle())) {
                arName = item.getSubtitle();
            }

            title.setText(arName);
            title.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
        }
        else
        {
            String subTitle = item.getSubtitle();
            String aName = item.getTitle();
            // Other types show the subtitle as the title and the item title as the label; the
            // label is hidden when the item title is empty.
            title.setText(subTitle);
            label.setText(aName);
            if (TextUtils.isEmpty(aName)) {
                label.setVisibility(View.GONE);
            }
            else
            {
                title.setVisibility(View.VISIBLE);
                label.setVisibility(View.VISIBLE);
            }
        }

        if ((item.getMediaType() == MediaType.VIDEO) || (item.getMediaContentType() == MediaContentType.VIDEO)) {
            // The placeholder background remains visible behind headerImage until a bitmap
            // arrives.
            this.headerImage.setBackgroundResource(R.drawable.background_home_tile_video_default_small);
        } else {
            this.headerImage.setBackgroundResource(R.drawable.background_home_tile_album_default);
        }
        if ((item.getMediaType() == MediaType.VIDEO) || (item.getMediaContentType() == MediaContentType.VIDEO)) {
            // loadImage is reached only with a non-empty url.
            if (!TextUtils.isEmpty(url)) {
                loadImage(url, item);
            }
        }else {
            if (!TextUtils.isEmpty(url)) {
                loadImage(url, item);
            }
        }
    }

    /**
     * Runs when ImageLoader delivers a bitmap: it shows the bitmap center-cropped, starts the blur
     * on BackgroundExecutor with the current pendingUrl, and records that URL as shown.
     */
    ImageLoader.ImageLoadCallback2 imageCallback = new ImageLoader.ImageLoadCallback2() {
        @Override
        public void onLoaded(Bitmap bitmap) {
            headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            headerImage.setImageBitmap(bitmap);
            backgroundTask = new BlurBackgroundTask(bitmap,pendingUrl);
            BackgroundExecutor.execute(backgroundTask);
            shownUrl = pendingUrl;
        }

        @Override
        public void onFailed(Drawable drawable) {
            // On failure only shownUrl is cleared; headerImage keeps whatever it showed before,
            // such as the placeholder.
            shownUrl = null;
        }
    };

    /**
     * Called from BlurBackgroundTask on a background thread, so the view update is posted with
     * runOnUiThread; context must be an Activity or the cast throws.
     */
    void applyBlurredBackground(Bitmap originalBitmap,Drawable blurredBitmapDrawable,String imageUrl) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        headerLayout.setBackground(null);
                        headerLayout.setBackground(blurredBitmapDrawable);
                    }
                    else
                    {
                        headerLayout.setBackgroundDrawable(null);
                        headerLayout.setBackgroundDrawable(blurredBitmapDrawable);
                    }
                    // Fades the header from 30% to full opacity over 500 ms.
                    AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
                    aa.setDuration(500);
                    headerLayout.startAnimation(aa);
                }
                catch (Exception e)
                {
                    AppLogger.logException(e);
                }
            }
        });
    }


    public void loadImage(final String url, final MediaItem item) {
        // pendingUrl is set before the empty check, so an empty url still replaces the previous
        // value.
        pendingUrl = url;
        if(!TextUtils.isEmpty(url)) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, such as the UI thread; the load starts 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        headerLayout.getWidth();
                        headerLayout.getHeight();

                        // The measured size is only logged here; BlurBackgroundTask reads the
                        // header size again when it scales the image.
                        int desiredWidth = headerLayout.getMeasuredWidth();
                        int desiredHeight = headerLayout.getMeasuredHeight();

                        AppLogger.logInfo("Popup ","Width: "+desiredWidth+" Height:"+desiredHeight);

                        if(item.hasArtwork()) {
                            ImageLoader.getInstance(context).loadBitmap(url,0, 0,imageCallback);
                        }
                        else
                        {
                            ImageLoader.getInstance(context).loadBitmap(url,0, 0,imageCallback);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    protected void onCreateView() {
    }

    /**
     * Callers must call setContentView first. onCreateView runs before the window is configured,
     * so subclasses can prepare the content view in that hook.
     */
    protected void buildPopup() {
        if (contentView == null)
            throw new IllegalStateException("setContentView was not called with a view to display.");

        onCreateView();

        // A background drawable is always set, even an empty one; on older Android versions a
        // PopupWindow reacts to outside touches and the back key only when it has one.
        if (this.background == null) {
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.popupWindow.setBackgroundDrawable(background);
        }

        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // allow the popup to be dismissed when touched outside.
        this.popupWindow.setTouchable(true);
        // Being focusable and outside-touchable, the popup receives ACTION_OUTSIDE events, which
        // the touch interceptor from the constructor turns into dismiss2.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);

        this.popupWindow.setContentView(contentView);
    }

    /**
     * Use this method to set a view to be displayed inside in this popup
     * window.
     *
     * @param contentView - The view you want to appear in this popup window.
     */
    public void setContentView(View contentView) {
        // The field is what buildPopup checks, so giving the view only to the PopupWindow would
        // still make buildPopup throw.
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }


    /**
     * The listener runs whenever popupWindow is dismissed, including through dismiss2; dismissing
     * the dialog does not trigger it.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * Runs on BackgroundExecutor. scaledBitmap starts as the loaded bitmap and is replaced by each
     * processing step.
     */
    private class BlurBackgroundTask implements Runnable {

        Bitmap originalBitmap,scaledBitmap;
        String imageUrl;


        public BlurBackgroundTask(Bitmap originalBitmap,String imageUrl)
        {
            this.scaledBitmap =originalBitmap;
            this.originalBitmap = originalBitmap;
            this.imageUrl = imageUrl;
        }

        /**
         * Scales the bitmap so its width matches the header's measured width, then crops the
         * vertical center to the header height. Example: 400x400 into an 800x300 header scales by
         * 2.0 to 800x800, then crops 800x300 starting at y=(800-300)/2=250.
         */
        protected Drawable blurBitmap(String... params) {
            try {
                Bitmap bitmap = scaledBitmap,bitmap2=null;

                int oWidth = bitmap.getWidth();
                int oHeight = bitmap.getHeight();
                int dispWidth = headerLayout.getMeasuredWidth();
                int dispHeight = headerLayout.getMeasuredHeight();

                AppLogger.logInfo("Popup ","Width: "+headerLayout.getMeasuredWidth()+" Height:"+headerLayout.getMeasuredHeight());

                Bitmap bmp = bitmap;
                float xscale = ((float) dispWidth) / oWidth;
                float scaleToFit = xscale;
                Matrix scaleMatrix = new Matrix();

                scaleMatrix.postScale(scaleToFit, scaleToFit);

                scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, oWidth, oHeight, scaleMatrix, false);
                int startY = (scaledBitmap.getHeight() - dispHeight) / 2;
                int startX = (scaledBitmap.getWidth() - dispWidth) / 2;
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, startX, startY, dispWidth, dispHeight);

                // keep the cropped bitmap if blurring runs out of memory
                bitmap2 = scaledBitmap;
                try {
                    // Blurs with radius 25. On OutOfMemoryError or another exception the cropped,
                    // unblurred bitmap is used instead.
                    bitmap2 = AppUtils2.blurBitmap(scaledBitmap, 25, context);
                }
                catch (OutOfMemoryError ootm)
                {
                    // free memory after an out-of-memory error
                    System.gc();
                    System.runFinalization();
                    System.gc();
                }
                catch (Exception e)
                {
                    bitmap2 = scaledBitmap;
                }
                scaledBitmap = bitmap2;

                BitmapDrawable drawable = new BitmapDrawable(scaledBitmap);
                return drawable;
            }
            catch (Error error)
            {
                AppLogger.logErrorTrace(error);
            }
            return null;
        }

        @Override
        public void run() {
            try {
                Drawable drawable = blurBitmap();
                if (drawable != null) {
                    applyBlurredBackground(originalBitmap,drawable,imageUrl);
                }
                // References are dropped once the drawable has been handed off to the UI thread.
                originalBitmap = null;scaledBitmap = null;
            }
            catch (Exception e)
            {
                AppLogger.logException(e);
            }
        }
    }

}
