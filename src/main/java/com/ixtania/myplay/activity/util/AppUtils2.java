package com.ixtania.myplay.activity.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemPlaylist;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Helpers the screens, adapters and the player share: network state, toasts and dialogs, screen
 * measures, toolbar styles, the texts of the selected language, conversions between the content
 * models, bitmaps, and a few app-wide flags.
 */
public class AppUtils2 {

    private static final String PREFS_NAME = "app_utils";
    private static final String KEY_TRACKED_EVENTS = "tracked_events";
    private static final String KEY_USED_FEATURES = "used_features";
    private static final String KEY_LIVE_CONTENT = "live_content";

    private static volatile boolean flag;
    private static volatile boolean videoTabSelected;
    private static volatile boolean appInBackground;
    private static volatile boolean noDataDialogShown;
    private static volatile boolean trackEnded;
    private static volatile boolean videoPlaying;
    private static volatile boolean adPlaying;
    private static long startTime = System.currentTimeMillis();

    private static Context appContext() {
        return IxtaniaApplication.getAppContext();
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance(appContext());
    }

    // Network state.

    public static boolean isOnline() {
        return isOnline(appContext());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType() {
        return getNetworkType(appContext());
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null ? manager.getNetworkOperatorName() : "";
    }

    // Toasts, messages and dialogs.

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, translateText(context, String.valueOf(text)), duration);
    }

    public static void showMessage(Context context, String message) {
        makeToast(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetworkDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(translateText(activity, "No internet connection. Please check your network and try again."))
                .setPositiveButton(translateText(activity, "OK"), null)
                .show();
    }

    public static void showOfflineDialog(Activity activity) {
        showOfflineDialog(activity, false);
    }

    /** Tells that the device is offline; closeScreen closes the activity when the dialog goes. */
    public static void showOfflineDialog(final Activity activity, final boolean closeScreen) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(translateText(activity, "You are offline. Only the music saved on this device can be played."))
                .setPositiveButton(translateText(activity, "OK"), null)
                .setOnDismissListener(dialog -> {
                    if (closeScreen) {
                        activity.finish();
                    }
                })
                .show();
    }

    /** A dialog with the message and an OK button that runs onConfirm. */
    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener onConfirm) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(translateText(activity, message))
                .setPositiveButton(translateText(activity, "OK"), onConfirm)
                .show();
    }

    /** A dialog with the message and an OK button that closes it. */
    public static void showMessageDialog(Activity activity, String message) {
        showConfirmDialog(activity, message, null);
    }

    public static void showLocalSongMessage(Context context) {
        showMessage(context, "This option is not available for songs on your device.");
    }

    public static void showSaveOfflineNotAllowed(Context context) {
        showMessage(context, "Saving for offline listening is not available.");
    }

    public static void showLoginPrompt(Context context) {
        showLoginPrompt(context, false);
    }

    /** Asks the user to log in; closeScreen finishes the calling activity afterwards. */
    public static void showLoginPrompt(Context context, boolean closeScreen) {
        showMessage(context, "Please log in to continue.");
        if (closeScreen && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void showLoginScreen(Activity activity) {
        showLoginPrompt(activity, false);
    }

    public static void handleMyPlaylistUnavailable(Activity activity) {
        showLoginPrompt(activity, false);
    }

    /** Shows the in-app prompt text for an event, e.g. after the third song saved offline. */
    public static void triggerInAppPrompt(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            showMessage(context, message);
        }
    }

    /**
     * Nothing is left to close here: the app's popups are focusable windows, which take the back
     * key and dismiss themselves before the activity's onBackPressed runs.
     */
    public static void dismissPopups() {
    }

    // Login and subscription.

    public static boolean isLoggedIn() {
        return prefs().isLoggedIn();
    }

    public static boolean isSubscribedUser() {
        return prefs().isSubscribed();
    }

    public static String getUserId(Context context) {
        return AppPreferences.getInstance(context).getUserId();
    }

    public static String getAuthToken(Context context) {
        return AppPreferences.getInstance(context).getAccessToken();
    }

    /** The partner's service id, the partner id stored with the partner token. */
    public static String getServiceId(Context context) {
        return AppPreferences.getInstance(context).getPartnerId();
    }

    public static boolean canOpenMyPlaylist() {
        return isLoggedIn();
    }

    public static boolean isSaveOfflineAllowed() {
        return prefs().isCachingEnabled();
    }

    /** Whether a track can be saved for offline listening here: the cache folder can be written. */
    public static boolean isActionAllowed() {
        return AudioCacheUtils.isCacheServiceAvailable(appContext());
    }

    /** SHA-256 of the text, in lower-case hex. */
    public static String hashAuth(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logException(e);
            return "";
        }
    }

    // Device.

    public static String getDeviceId() {
        return getDeviceId(appContext());
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getInstance(context).getHardwareId();
    }

    public static String getDeviceModel() {
        return DeviceInfo.getBuildModel();
    }

    public static String getPlatformName() {
        return "android";
    }

    public static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isAutoRotateEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean supportsAnimatorPause() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission() {
        return hasPermission(appContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    /** The last known position from the network provider, or null without permission or fix. */
    public static Location getLastLocation(Context context) {
        if (!hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager != null ? manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    // Cast.

    /** Google Cast needs the Play services on the device. */
    public static boolean isCastSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isHlsEnabled() {
        return prefs().isHlsEnabled();
    }

    public static String getVideoQuality() {
        String quality = prefs().getVideoQuality();
        return TextUtils.isEmpty(quality) ? "high" : quality;
    }

    /** Cast media for a video: its metadata, stream and the custom data the receiver reads back. */
    public static MediaInfo buildMediaInfo(int index, String title, String subtitle, int position, String url,
                                           String quality, String imageUrl, long id, Context context, String videoType) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title != null ? title : "");
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle != null ? subtitle : "");
        if (!TextUtils.isEmpty(imageUrl)) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        JSONObject customData = new JSONObject();
        try {
            customData.put("itemId", String.valueOf(id));
            customData.put("isVideo", "1");
            customData.put("tag", "Video");
            customData.put("index", index);
            customData.put("position", position);
            customData.put("quality", quality);
            customData.put("videoType", videoType);
            customData.put("DeviceId", getDeviceId(context));
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        String contentType = url != null && url.contains(".m3u8") ? "application/x-mpegURL" : "video/mp4";
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(metadata)
                .setCustomData(customData)
                .build();
    }

    /** The same, for a caller that passes the content id first and the album id before the image. */
    public static MediaInfo buildMediaInfo(int index, String contentId, String title, int position, String url,
                                           String quality, long albumId, String imageUrl, Context context, String videoType) {
        long id = albumId;
        try {
            id = Long.parseLong(contentId);
        } catch (NumberFormatException e) {
            // not a number: the album id stands for the item
        }
        return buildMediaInfo(index, title, "", position, url, quality, imageUrl, id, context, videoType);
    }
    public static String getContentId(MediaInfo info) {
        return readCustomData(info, "itemId");
    }

    public static String getSenderDeviceId(MediaInfo info) {
        return readCustomData(info, "DeviceId");
    }

    /** The id of the item the screen plays: the player's current track. */
    public static String getCurrentContentId(Context context) {
        Track track = com.ixtania.myplay.activity.player.MusicService.playerService != null
                ? com.ixtania.myplay.activity.player.MusicService.playerService.getCurrentTrack() : null;
        return track != null ? String.valueOf(track.getId()) : "";
    }

    private static String readCustomData(MediaInfo info, String key) {
        JSONObject data = info != null ? info.getCustomData() : null;
        return data != null ? data.optString(key, "") : "";
    }

    /** Whether the text has the form of an e-mail address. */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The device's advertising id as stored in the settings. */
    public static String getGadId(Context context) {
        return AppPreferences.getInstance(context).getGadId();
    }

    // Screen measures.

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return dimenByName(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimenByName(context, "navigation_bar_height");
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(context, 56);
    }

    /** Room left under lists for the mini player bar. */
    public static int getBottomPadding(Context context) {
        return dpToPx(context, 60);
    }

    public static int getBottomBarHeight(Context context) {
        return dpToPx(context, 56);
    }

    /** Side padding of the detail screens' rows. */
    public static int getPadding(Context context) {
        return dpToPx(context, 16);
    }

    /** Width the hiding scroll listeners leave out of the scroll range. */
    public static int getWidthOffset(Context context) {
        return getActionBarHeight(context);
    }

    /** The full player's artwork is square, as wide as the screen. */
    public static int getArtworkHeight(Context context) {
        return getScreenWidth(context);
    }

    /** Seconds between ad refreshes in the full player. */
    public static int getAdRefreshInterval(Context context) {
        return AppPreferences.getInstance(context).getAdRefreshInterval();
    }

    /** Seconds of play before the first ad slot of the player bar. */
    public static int getPlayerBarDelay(Context context) {
        return AppPreferences.getInstance(context).getPlayerBarAdDelay();
    }

    public static void updateDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        activity.getResources().getDisplayMetrics().setTo(metrics);
    }

    /** The system's dimension; with no context (a detached screen's) the system's own resources. */
    private static int dimenByName(Context context, String name) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // Windows, views and keyboards.

    public static void configureWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setupActivityWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The view's parent, or an empty group when it has none (its fragment's view was already taken
     * out), so that a screen detaching the view it keeps can always remove it.
     */
    public static ViewParent getParentView(View view) {
        return view.getParent() != null ? view.getParent() : new FrameLayout(view.getContext());
    }

    /** Drops the drawables and listeners of a view tree so that its bitmaps can be freed. */
    public static void unbindDrawables(View view) {
        unbindDrawables(view, Build.VERSION.SDK_INT);
    }

    public static void unbindDrawables(View view, int sdkInt) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i), sdkInt);
            }
            group.removeAllViews();
        }
    }

    public static void releaseViews(View view, int sdkInt) {
        unbindDrawables(view, sdkInt);
    }

    public static void releaseResources(Activity activity) {
        freeMemory();
    }

    public static void freeMemory() {
        System.gc();
    }

    public static void trimCaches(boolean memoryOnly) {
        Glide.get(appContext()).clearMemory();
        if (!memoryOnly) {
            new Thread(() -> Glide.get(appContext()).clearDiskCache()).start();
        }
    }

    /** Shortens a text view to maxLines and adds a link text that shows it all when tapped. */
    public static void makeTextViewResizable(final TextView textView, final int maxLines, final String expandText,
                                             final boolean viewMore) {
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (viewMore) {
            textView.setOnClickListener(v -> {
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setEllipsize(null);
                textView.setText((CharSequence) textView.getTag());
            });
        }
    }

    // Toolbars and theme colours.

    public static int getThemeColor(Context context, int attr, int defaultColorRes) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, ContextCompat.getColor(context, defaultColorRes));
        } finally {
            array.recycle();
        }
    }

    /** The toolbar over the theme's background image: transparent, white title and icons. */
    public static void applyThemedToolbar(Context context, Toolbar toolbar) {
        styleToolbar(toolbar, Color.TRANSPARENT, Color.WHITE);
    }

    /** The toolbar of the app's own colours. */
    public static void styleToolbar(Context context, Toolbar toolbar) {
        styleToolbar(toolbar, getThemeColor(context, android.R.attr.colorPrimary, android.R.color.white),
                getThemeColor(context, android.R.attr.textColorPrimary, android.R.color.black));
    }

    public static void applyLightToolbar(Context context, Toolbar toolbar) {
        styleToolbar(toolbar, Color.WHITE, Color.BLACK);
    }

    public static void applyDarkToolbar(Context context, Toolbar toolbar) {
        styleToolbar(toolbar, Color.BLACK, Color.WHITE);
    }

    /** Gives the activity's status bar the app's dark primary colour. */
    public static void updateStatusBarColor(Activity activity) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, com.ixtania.myplay.activimd.R.color.myPrimaryDarkColornew));
        }
    }

    private static void styleToolbar(Toolbar toolbar, int background, int foreground) {
        if (toolbar == null) {
            return;
        }
        toolbar.setBackgroundColor(background);
        toolbar.setTitleTextColor(foreground);
        toolbar.setSubtitleTextColor(foreground);
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation.mutate().setColorFilter(new PorterDuffColorFilter(foreground, PorterDuff.Mode.SRC_ATOP));
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setColorFilter(new PorterDuffColorFilter(foreground, PorterDuff.Mode.SRC_ATOP));
        }
    }

    public static void setActionBarTitle(Context context, ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(translateText(context, title));
        }
    }

    public static void updateActionBar(MainActivity activity) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
        }
    }

    /** Dialog views follow the app's font: the selected language's texts are applied to them. */
    public static void setupViewStyle(View view, Context context) {
        applyLanguageFont(view, context);
    }

    // Texts of the selected language.

    /**
     * The text in the selected language. The app holds no translation table: texts are shown as
     * the resources and the server give them. Callers also call it ahead of showing a text.
     */
    public static String translateText(Context context, String text) {
        return text;
    }

    public static void setLanguageText(Context context, TextView textView, String text) {
        if (textView != null) {
            textView.setText(translateText(context, text));
        }
    }

    /** Puts every text of a view tree in the selected language. */
    public static void applyLanguageFont(View view, Context context) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && !(text instanceof Spannable)) {
                textView.setText(translateText(context, text.toString()));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyLanguageFont(group.getChildAt(i), context);
            }
        }
    }

    /** Shows the text with the searched words in bold. */
    public static void highlightSearchText(TextView textView, String query, Context context) {
        if (textView == null || textView.getText() == null) {
            return;
        }
        String text = textView.getText().toString();
        if (TextUtils.isEmpty(query)) {
            textView.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerQuery);
        while (start >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerQuery, start + lowerQuery.length());
        }
        textView.setText(spannable);
    }

    // Formats.

    /** 1234 gives "1.2K", 2500000 gives "2.5M"; text that is not a number is returned as it is. */
    public static String formatCount(String count, int decimals) {
        long value;
        try {
            value = Long.parseLong(count.trim());
        } catch (Exception e) {
            return count;
        }
        if (value < 1000) {
            return String.valueOf(value);
        }
        String pattern = "%." + Math.max(decimals, 1) + "f%s";
        if (value < 1000000) {
            return String.format(Locale.US, pattern, value / 1000.0, "K");
        }
        return String.format(Locale.US, pattern, value / 1000000.0, "M");
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /** A server date "yyyy-MM-dd" as "dd MMM yyyy"; other text is returned as it is. */
    public static String formatDate(String date) {
        return reformatDate(date, "yyyy-MM-dd", "dd MMM yyyy");
    }

    /** A subscription date "yyyy-MM-dd HH:mm:ss" as "yyyy-MM-dd" for the analytics attributes. */
    public static String formatSubscriptionDate(String date) {
        return reformatDate(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    private static String reformatDate(String date, String from, String to) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            Date parsed = new SimpleDateFormat(from, Locale.US).parse(date);
            return new SimpleDateFormat(to, Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since the app started. */
    public static long getTimeDiff() {
        return System.currentTimeMillis() - startTime;
    }

    /** "morning", "afternoon", "evening" or "night". */
    public static String getTimeOfDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return "morning";
        } else if (hour >= 12 && hour < 17) {
            return "afternoon";
        } else if (hour >= 17 && hour < 21) {
            return "evening";
        }
        return "night";
    }

    // Collections.

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    // Content models.

    public static MediaItem toMediaItem(HomeListingContent content) {
        MediaItem item = new MediaItem(content.getId(), content.getTitle(), null, content.getSubtitle(),
                content.getImageUrl(), content.getImageUrl(), content.getType(), content.getTrackCount(), 0,
                null);
        item.setCategory(content.getCategory());
        item.setDescription(content.getDescription());
        item.setThumbnailUrl(content.getThumbnailUrl());
        item.setSourceSection(content.getSourceSection());
        item.setMediaType(MediaType.getMediaItemByName(content.getType()));
        // A listing key as type ("21" a song) names no media type: the type name does.
        if (item.getMediaType() == null) {
            item.setMediaType(MediaType.getMediaItemByName(content.getTypeName()));
        }
        // The section the screens open it in: videos and podcasts by their type, live radio as
        // radio, the rest as music.
        MediaType type = item.getMediaType();
        item.setMediaContentType(type == MediaType.VIDEO || type == MediaType.VIDEO_PLAYLIST ? MediaContentType.VIDEO
                : type == MediaType.PODCAST || type == MediaType.PODCAST_ALBUM ? MediaContentType.PODCAST
                : type == MediaType.LIVE ? MediaContentType.RADIO : MediaContentType.MUSIC);
        return item;
    }

    public static MediaItem toMediaItem(Track track) {
        MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, track.getAlbumId(),
                null);
        item.setImages(track.getImages());
        item.setMediaType(MediaType.TRACK);
        // A song is music: the option handlers and the details screen act on MUSIC.
        item.setMediaContentType(MediaContentType.MUSIC);
        return item;
    }

    public static MediaItem toMediaItem(MediaTrackDetails details) {
        MediaItem item = details.copy();
        item.setMediaType(MediaType.TRACK);
        return item;
    }

    public static MediaItem toMediaItem(MediaSetDetails details) {
        return new MediaItem(details);
    }

    public static Track toTrack(MediaItemPlaylist item) {
        return new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), null);
    }

    public static List<Track> toTrackList(List<MediaItem> items) {
        return toTrackList(items, null);
    }

    /** Tracks for the player; source names where they were started from. */
    public static List<Track> toTrackList(List<MediaItem> items, String source) {
        List<Track> tracks = new ArrayList<>();
        if (items == null) {
            return tracks;
        }
        for (MediaItem item : items) {
            Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                    item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), source);
            tracks.add(track);
        }
        return tracks;
    }

    /** The first item of a bucket, or the bucket itself when it has no items. */
    public static MediaItem getFirstMediaItem(HomeListingContent content) {
        List<HomeListingContent> items = content.getItems();
        return toMediaItem(isNullOrEmpty(items) ? content : items.get(0));
    }

    /**
     * The songs on the device (MediaStore's music files), newest first, each with the path of its
     * file, which is what the on-device list plays.
     */
    public static List<MediaItem> getDownloadedMediaItems(Context context) {
        List<MediaItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), null, null, MediaType.TRACK.name(), 0, 0L, null);
                item.setFilePath(cursor.getString(4));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public static boolean isArtist(MediaItem item) {
        return item != null && item.isArtist();
    }

    /** Radio and live items have no more-options menu. */
    public static boolean isMoreOptionsHidden(MediaItem item) {
        return item == null || item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.LIVE;
    }

    /** Items without a playable id (headers, ads) are skipped when casting the next video. */
    public static boolean shouldSkipItem(MediaItem item) {
        return item == null || item.getId() <= 0;
    }

    /** The live content last opened from home, kept for the live TV screen. */
    public static void saveLiveContent(HomeListingContent content) {
        store().edit().putString(KEY_LIVE_CONTENT, String.valueOf(content.getId())).apply();
    }

    public static String getAdImageUrl(AdItem ad) {
        if (ad == null || ad.getBundle() == null) {
            return null;
        }
        return ad.getBundle().getString("image");
    }

    // Analytics values.

    public static String getContentName(MediaItem item) {
        return item != null && item.getTitle() != null ? item.getTitle() : "";
    }

    public static String getContentName(HomeListingContent content) {
        return content != null && content.getTitle() != null ? content.getTitle() : "";
    }

    public static String getContentType(MediaItem item) {
        return item != null ? MediaType.getMediaItemName(item.getMediaType()) : "";
    }

    public static String getContentType(HomeListingContent content) {
        return content != null && content.getTypeName() != null ? content.getTypeName() : "";
    }

    public static String getAnalyticsId(MediaItem item) {
        return item != null ? String.valueOf(item.getId()) : "";
    }

    /** Reports the long-press menu opened on an item (menu: the LongPressMenu name). */
    public static void logLongPressEvent(Context context, String menu, MediaItem item) {
        AnalyticsTracker.logEvent(context, menu, itemParams(item));
    }

    public static void logCachingEvent(Context context, String section, MediaItem item) {
        Map<String, String> params = itemParams(item);
        params.put("source_section", section);
        AnalyticsTracker.logEvent(context, "SaveOffline", params);
    }

    /** Reports a download started from a screen (source: the LongPressMenu name). */
    public static void startDownload(Context context, String source, MediaItem item) {
        Map<String, String> params = itemParams(item);
        params.put("source", source);
        AnalyticsTracker.logEvent(context, "Download", params);
    }

    public static void onAddToQueue(MediaItem item) {
        AnalyticsTracker.logEvent("AddToQueue", itemParams(item));
    }

    private static Map<String, String> itemParams(MediaItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("content_type", getContentType(item));
        params.put("content_name", getContentName(item));
        params.put("content_id", getAnalyticsId(item));
        return params;
    }

    /** Event names already reported once (user attributes that are set only the first time). */
    public static Set<String> getTrackedEvents() {
        return new HashSet<>(store().getStringSet(KEY_TRACKED_EVENTS, new HashSet<>()));
    }

    public static void saveTrackedEvents(Set<String> events) {
        store().edit().putStringSet(KEY_TRACKED_EVENTS, new HashSet<>(events)).apply();
    }

    /** Features the user has tried (search, lyrics...), for the hints shown only once. */
    public static Set<String> getUsedFeatures() {
        return new HashSet<>(store().getStringSet(KEY_USED_FEATURES, new HashSet<>()));
    }

    public static void saveUsedFeatures(Set<String> features) {
        store().edit().putStringSet(KEY_USED_FEATURES, new HashSet<>(features)).apply();
    }

    /** Whether each play is pinged to the API's mediaEventv2.py (DataManager.sendPingEvent), as the app settings say. */
    public static boolean isPingEnabled() {
        return prefs().isPingEnabled();
    }

    public static boolean isVideoEnabled() {
        return true;
    }

    /** A linear TV channel plays again after it ended. */
    public static boolean isPlaybackEnabled() {
        return true;
    }

    // Bitmaps and images.

    public static void loadImage(String url, ImageView imageView) {
        if (imageView != null && !TextUtils.isEmpty(url)) {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
    }

    public static Bitmap decodeBitmapFromPath(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        return blurBitmap(bitmap, radius, appContext());
    }

    /** A box blur of the bitmap (a scaled-down copy, blurred in place). */
    public static Bitmap blurBitmap(Bitmap source, int radius, Context context) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, radius / 4);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int dy = -r; dy <= r; dy++) {
                    int yy = Math.min(height - 1, Math.max(0, y + dy));
                    for (int dx = -r; dx <= r; dx++) {
                        int xx = Math.min(width - 1, Math.max(0, x + dx));
                        int p = pixels[yy * width + xx];
                        a += p >>> 24;
                        red += (p >> 16) & 0xff;
                        green += (p >> 8) & 0xff;
                        blue += p & 0xff;
                        n++;
                    }
                }
                out[y * width + x] = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
            }
        }
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Lays the colour over the bitmap, in place. */
    public static void tintBitmap(Context context, Bitmap bitmap, int color) {
        if (bitmap == null || !bitmap.isMutable()) {
            return;
        }
        new Canvas(bitmap).drawColor(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void applyBlurTint(Context context, Bitmap bitmap, int color) {
        tintBitmap(context, bitmap, color);
    }

    public static Bitmap getCircularBitmap(Bitmap bitmap, Context context) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return roundBitmap(bitmap, size / 2f);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, Context context) {
        return roundBitmap(bitmap, dpToPx(context, 8));
    }

    private static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    // Links and sharing.

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** Deep links of the app's own scheme open in the app; the others in the browser. */
    public static void openDeepLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void shareContent(Context context, String subject, String text, String imageUrl,
                                    String contentId, String contentType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // App-wide state.

    public static void onActivityResumed(Activity activity) {
        appInBackground = false;
    }

    public static void setAppInBackground(boolean inBackground) {
        appInBackground = inBackground;
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    public static void setVideoTabSelected(boolean selected) {
        videoTabSelected = selected;
    }

    public static void setNoDataDialogShown(boolean shown) {
        noDataDialogShown = shown;
    }

    public static void setTrackEnded(boolean ended) {
        trackEnded = ended;
    }

    public static void setVideoPlaying(boolean playing) {
        videoPlaying = playing;
    }

    public static void setAdPlaying(boolean playing) {
        adPlaying = playing;
    }

    /** The update popup is shown only while the app is in front and no ad plays. */
    public static boolean canShowAppPopup() {
        return IxtaniaApplication.isAppInForeground() && !adPlaying;
    }

    /** The session restarts when the network comes back: the start time is taken again. */
    public static void refreshSession() {
        startTime = System.currentTimeMillis();
    }

    /** Before the home screen is reset: no dialog or flag of the old screen stays set. */
    public static void resetScreenState(Activity activity) {
        noDataDialogShown = false;
        flag = false;
    }

    /** After the home screen was reset: the home tab is the music tab. */
    public static void refreshScreenState(Activity activity) {
        videoTabSelected = false;
    }

    public static void resetState() {
        flag = false;
    }

    private static SharedPreferences store() {
        return appContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
