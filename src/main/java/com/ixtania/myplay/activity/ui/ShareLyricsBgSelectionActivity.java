/*
 * Lets the user place lyrics on a chosen background in a square preview and then save or share the
 * composed image. Background definitions come from a per-device cache or the network, and both
 * routes end in onSuccess, which caches the JSON, parses it, shows the first entry and fills a
 * horizontal carousel; a six-column grid of the same entries can be opened over the preview. Save
 * and share both pass through startSave, which checks storage permission, sets isSaving and hands
 * SaveImageTask to a background executor, whose result returns through SaveCompleteTask.
 */
package com.ixtania.myplay.activity.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.ShareLyricsBg;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.request.HeaderBannerRequest;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LocaleHelper;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.ShareTargetAdapter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request type 200454 identifies the lyrics background request in onSuccess, onFailure and the
 * cache path, so the three must keep using the same value.
 */
public class ShareLyricsBgSelectionActivity extends AppCompatActivity implements ResponseListener {
    private Track track;
    private String lyricsText;
    private int imageWidth;
    private BackgroundAdapter carouselAdapter;
    private BackgroundAdapter gridAdapter;
    private View gridLayout;
    /**
     * Display name for the next stored image: "LyricsPic", the current epoch milliseconds, then
     * ".jpg". It is regenerated in onCreate and on every background change, so saving twice
     * without changing background reuses the same name.
     */
    String fileName ;
    /**
     * Set once a share intent has been started; onResume then closes this screen when the user
     * comes back.
     */
    boolean shareCompleted = false;
    /**
     * Guards against overlapping saves. It is set in startSave and cleared by SaveImageTask on the
     * background thread or by SaveCompleteTask on the UI thread.
     */
    boolean isSaving = false;
    /**
     * True while a background image download is in flight; showBackground refuses to switch until
     * it clears.
     */
    private boolean isBgLoading = false;
    /**
     * Written by SaveImageTask on the background thread and read by SaveCompleteTask after it is
     * posted to the UI thread.
     */
    Uri savedImageUri = null;
    /**
     * The save or share button last tapped, kept so a storage permission grant can replay that
     * tap.
     */
    private View pendingView = null;
    /**
     * Filled only by parseBackgrounds. Click positions from both adapters index into this list,
     * which works because each adapter holds a copy made in the same order.
     */
    private ArrayList<ShareLyricsBg> backgrounds = new ArrayList<ShareLyricsBg>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10001 is the request code startSave uses for WRITE_EXTERNAL_STORAGE. For each granted
        // result the pending tap is replayed after 500 ms, re-entering startSave now that the
        // permission is held, and pendingView is cleared so the replay runs once.
        switch (requestCode) {
            case 10001:
                for (int i = 0; i < grantResults.length; i++) {
                    AppLogger.logMessage(" :::>>>> " + grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED && pendingView != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pendingView.performClick();
                                pendingView = null;
                            }
                        }, 500);
                    }
                }
                break;
        }
    }

    /**
     * Each element of the "response" array becomes a ShareLyricsBg with id 0 and the bg_color,
     * bg_img_path and text_color strings. The opt getters return a default instead of throwing
     * when a key is absent.
     */
    private void parseBackgrounds(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("response");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String background_color = item.optString("bg_color");
                String background_image_url = item.optString("bg_img_path");
                String text_color = item.optString("text_color");
                ShareLyricsBg newBg = new ShareLyricsBg(0, background_color, background_image_url, text_color);
                backgrounds.add(newBg);
            }
            AppLogger.logInfo("JSONARRAY", "JsonArray:" + jsonArray.toString());

        } catch (Exception e) {
            // A parse error is only logged; entries added before it stay in the list.
            e.printStackTrace();
        }
        if ((backgrounds != null) && (backgrounds.size() >= 0)) {
            // The first entry is applied to the preview straight after parsing.
            showBackground(0);
        }
    }

    /**
     * Sends the image and lyrics directly to one chosen package. The application label is looked
     * up only for analytics, and a failed lookup is ignored so the share still goes ahead.
     */
    private void shareToApp(final Context context, final String packageName, final ResolveInfo resolveInfo, final String imagePath, final String lyricsText) {
        try {
            final PackageManager pm = getApplicationContext().getPackageManager();
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(packageName, 0);
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "");
                if (!TextUtils.isEmpty(applicationName)) {
                    AnalyticsTracker.trackEvent(AnalyticsCategory.DynamicLyrics.toString(),
                            AnalyticsAction.Share_ImageChosen.toString(), applicationName, 0);
                }
            } catch (Exception err) {
            }
            Uri iconUri = Uri.parse(imagePath);
            Intent sharingIntent = new Intent();
            sharingIntent.setPackage(packageName);
            sharingIntent.setAction(Intent.ACTION_SEND);
            // The receiving app gets read access to the image URI through this flag, and the
            // lyrics travel alongside as EXTRA_TEXT.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, lyricsText);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.application_name));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, iconUri);
            sharingIntent.setType("image/jpg");
            startActivity(sharingIntent);
            // Marks the flow done so onResume closes this screen, and the ShareLyricsActivityNew
            // instance is closed too if one exists.
            shareCompleted = true;
            if (ShareLyricsActivityNew.instance != null) {
                ShareLyricsActivityNew.instance.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-measures the view with its current measured size as AT_MOST bounds, lays it out at its
     * current position, then draws it into an ARGB_8888 bitmap of its width and height. The
     * translate undoes any scroll offset so the visible content lands at the bitmap origin. It
     * touches the view, so callers run it on the UI thread.
     */
    public static Bitmap captureView(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
        v.layout(v.getLeft(), v.getTop(), v.getMeasuredWidth() + v.getLeft(), v.getMeasuredHeight() + v.getTop());

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return b;
    }


    private void loadCachedBackgrounds() {
        DataManager manager = DataManager.getInstance(getApplicationContext());
        String deviceId = AppUtils2.getDeviceId();
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        String previousDeviceId = appPreferences.getLyricsBgCacheDeviceId();
        try {
            // The cache is used only when the current device ID and the stored one are both
            // non-empty and equal, and the cached JSON is non-empty. It then goes through
            // HeaderBannerRequest.parseResponse into onSuccess, just as a network reply would.
            if (!(TextUtils.isEmpty(deviceId))
                    && (!TextUtils.isEmpty(previousDeviceId))
                    && (deviceId.equals(previousDeviceId))) {
                String cachedLyricsBg = appPreferences.getCachedLyricsBg();
                if (!TextUtils.isEmpty(cachedLyricsBg)) {
                    HeaderBannerRequest request = new HeaderBannerRequest();
                    Map<String, Object> responseMap = request.parseResponse(cachedLyricsBg);
                    if (responseMap != null) {
                        onSuccess(200454, responseMap);
                        return;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whenever the cache is unusable, empty, unparsable or throws; the reply arrives
        // through this activity's ResponseListener methods.
        manager.requestShareLyricsBackgrounds(this);
    }

    private void startSave(final RelativeLayout imageParent, boolean save) {
        // A second tap while a save is running is ignored; the flag is cleared only when the
        // background work ends.
        if (isSaving) {
            AppLogger.logInfo("ShareLyricsBgSelection", "Is Saving:::" + isSaving);
            return;
        }
        // Runs the runtime permission check when AppUtils2.isMarshmallowOrAbove() holds and the
        // SDK is below 29. The method returns without saving, and onRequestPermissionsResult later
        // replays pendingView.
        if (AppUtils2.isMarshmallowOrAbove() && android.os.Build.VERSION.SDK_INT < 29) {
            if (!AppUtils2.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    String permissions[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(permissions, 10001);
                } catch (Exception err) {
                    AppLogger.logException(err);
                }
                return;
            }
        }

        isSaving = true;
        // Cleared before the task starts so the only value SaveCompleteTask can see is the one
        // this run writes.
        savedImageUri = null;
        AppUtils2.makeToast(ShareLyricsBgSelectionActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        BackgroundExecutor.getInstance().execute(new SaveImageTask(ShareLyricsBgSelectionActivity.this, imageParent, save));

    }

    /**
     * Runs on the background executor. It inserts a MediaStore image row named fileName with PNG
     * type and streams the captured bitmap into it. It returns null when no row could be inserted.
     * The layout is captured on the UI thread, which owns it, while this thread waits.
     */
    Uri saveLayoutImage(final RelativeLayout imageLayout, boolean save) {
        Uri imageUri = null;
        FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return captureView(imageLayout);
            }
        });
        // Capturing a view must happen on the UI thread. runOnUiThread runs the task at once when
        // already on that thread, otherwise it posts it, and capture.get() blocks this background
        // thread until the bitmap is ready.
        runOnUiThread(capture);
        try {
            Bitmap bitmapImage = capture.get();
            ContentResolver resolver = getApplicationContext().getContentResolver();
            Uri imageCollection = null;
            // API 29 and later insert into the primary external volume's image collection; earlier
            // versions use the legacy EXTERNAL_CONTENT_URI.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                imageCollection = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            ContentValues newImageDetails = new ContentValues();
            newImageDetails.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);

            newImageDetails.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // imageUri is assigned as soon as the row is inserted, so an exception while opening
            // or writing the stream still returns that URI.
            imageUri = resolver.insert(imageCollection, newImageDetails);
            OutputStream imageOut = resolver.openOutputStream(imageUri);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, imageOut);
            imageOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }
        return imageUri;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_lyrics_bg_selection);
        // Without extras, or without a "lyrics" extra, the screen closes at once because there is
        // nothing to render.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("lyrics")) {
                lyricsText = extras.getString("lyrics");
            } else {
                finish();
                return;
            }
            // The player bar's blurred drawable becomes the page background when the home screen,
            // its player bar and the drawable all exist; otherwise the layout's own background
            // stays.
            if (HomeActivity.instance != null && HomeActivity.instance.playerBarFragment != null && HomeActivity.instance.playerBarFragment.getBlurDrawable() != null) {
                Drawable blurDrawable = HomeActivity.instance.playerBarFragment.getBlurDrawable();
                RelativeLayout llParent = (RelativeLayout) findViewById(R.id.llParent);
                // setBackground is used on API 16 and later, and the older setBackgroundDrawable
                // below that.
                if (Build.VERSION.SDK_INT > 15) {
                    llParent.setBackground(blurDrawable);
                } else {
                    llParent.setBackgroundDrawable(blurDrawable);
                }
            }
            // The track comes from the "track" extra, or else from the track the music service is
            // playing. If neither is available it stays null, and showShareDialog then fails
            // inside its own catch.
            if (extras.containsKey("track")) {
                track = (Track) extras.getSerializable("track");
            } else {
                if (MusicService.playerService != null) {
                    track = MusicService.playerService.getCurrentTrack();

                }
            }
        } else {
            finish();
            return;
        }
        Calendar cal = Calendar.getInstance();
        fileName = "LyricsPic" + cal.getTimeInMillis() + ".jpg";
        gridLayout = findViewById(R.id.viewGridLayout);
        // The background grid and the header share button both start hidden; the grid icon shows
        // them and ivClose hides them again.
        gridLayout.setVisibility(View.GONE);
        findViewById(R.id.btnShareHeader).setVisibility(View.GONE);
        ImageView ivGrid = (ImageView) findViewById(R.id.ivGrid);
        final RelativeLayout imageParent = (RelativeLayout) findViewById(R.id.rlImageParent);
        // Make the image area square once its width is known, then load the backgrounds
        imageParent.post(new Runnable() {
            @Override
            public void run() {
                imageWidth = imageParent.getWidth();
                imageParent.getLayoutParams().height = imageWidth;
                imageParent.getLayoutParams().width = imageWidth;
                imageParent.requestLayout();
                // Backgrounds are loaded only after imageWidth is known, because the carousel and
                // grid item sizes are derived from it.
                loadCachedBackgrounds();

            }
        });

        TextView tvLyrics = (TextView) findViewById(R.id.tvLyrics);
        tvLyrics.setVisibility(View.VISIBLE);
        tvLyrics.setText(lyricsText);


        findViewById(R.id.ivBackArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btnSaveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Remembered so that if startSave has to ask for storage permission, a grant can
                // replay this tap.
                pendingView = v;
                AnalyticsTracker.trackEvent(AnalyticsCategory.DynamicLyrics.toString(),
                        AnalyticsAction.Share_Save.toString(), "", 0);
                // true selects the save path: scan and confirmation toast instead of the share
                // dialog.
                startSave(imageParent, true);
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pendingView = v;
                // false selects the share path; the stored image's URI ends up in showShareDialog.
                startSave(imageParent, false);
            }
        });
        findViewById(R.id.btnShareHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pendingView = v;
                startSave(imageParent, false);
            }
        });

        ivGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundGrid();
                findViewById(R.id.btnShareHeader).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridLayout.setVisibility(View.GONE);
                findViewById(R.id.btnShareHeader).setVisibility(View.GONE);
            }
        });
    }

    /**
     * One adapter class serves both the carousel and the grid; the carousel flag picks which child
     * view gets sized. setItems and setItemSize must be called before the RecyclerView creates
     * views, because item count and dimensions come from them.
     */
    public static class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

        public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            public BackgroundViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.ivCarousal);
            }
        }

        private final ShareLyricsBgSelectionActivity activity;
        ArrayList<ShareLyricsBg> items = new ArrayList<>();
        private int itemCount = 0;
        private ImageLoader imageLoader;
        private int itemSize;
        private boolean carousel = false;

        public BackgroundAdapter(ShareLyricsBgSelectionActivity activity, boolean carousal) {
            this.activity = activity;
            this.imageLoader = ImageLoader.getInstance(activity);
            this.itemCount = 0;
            this.carousel = carousal;
        }

        public void setItems(final ArrayList<ShareLyricsBg> items) {
            // The adapter keeps its own copy, so later changes to the activity's list are not seen
            // until setItems is called again.
            this.items = new ArrayList<>(items);
            this.itemCount = this.items.size();
        }

        public void setItemSize(int itemSize) {
            this.itemSize = itemSize;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(final BackgroundViewHolder holder, int position) {
            ShareLyricsBg item = items.get(position);
            if (AppUtils2.isLollipopOrAbove()) {
                // Holders are recycled, so the previous item's picture is cleared first rather
                // than left visible while the new one loads.
                holder.image.setImageResource(android.R.color.transparent);
                if (!TextUtils.isEmpty(item.getBgColor())) {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(item.getBgColor()));
                    holder.image.setImageDrawable(colorDrawable);

                } else if (!TextUtils.isEmpty(item.getBgImagePath())) {
                    this.imageLoader.loadImage(null, item.getBgImagePath(), holder.image, R.drawable.background_home_tile_default);
                } else {
                    holder.image.setImageResource(R.drawable.background_home_tile_default);

                }
            } else {
                // Before Lollipop the thumbnail is a blurred bitmap: an itemSize square filled
                // with the colour, or the downloaded image scaled to itemSize by itemSize, each
                // blurred with radius 10.
                holder.image.setImageResource(android.R.color.transparent);
                if (!TextUtils.isEmpty(item.getBgColor())) {
                    try {
                        Bitmap b = Bitmap.createBitmap(itemSize, itemSize, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);
                        c.drawColor(Color.parseColor(item.getBgColor()));
                        Bitmap blurredBackgroundBitmap = AppUtils2.blurBitmap(b, 10);
                        holder.image.setImageBitmap(blurredBackgroundBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!TextUtils.isEmpty(item.getBgImagePath())) {
                    this.imageLoader.loadBitmap(item.getBgImagePath(), 0, 0, new ImageLoader.ImageLoadCallback2() {
                        @Override
                        public void onLoaded(Bitmap loadedImage) {
                            try {
                                Bitmap scaledImage = Bitmap.createScaledBitmap(loadedImage, itemSize, itemSize, false);
                                Bitmap blurredBackgroundBitmap = AppUtils2.blurBitmap(scaledImage, 10);
                                holder.image.setImageBitmap(blurredBackgroundBitmap);

                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }

                        @Override
                        public void onFailed(Drawable errorDrawable) {
                            holder.image.setImageResource(R.drawable.background_home_tile_default);

                        }
                    });
                } else {
                    holder.image.setImageResource(R.drawable.background_home_tile_default);

                }
            }

            // The position is stored in the tag and read back on click, then passed to
            // showBackground, which indexes the activity's backgrounds list in the same order.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    activity.showBackground(pos);
                }
            });
        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            // The item layout depends on the platform version; both versions expose ivCarousal and
            // a cardView container, which is a CardView on Lollipop and later and a LinearLayout
            // before.
            if (AppUtils2.isLollipopOrAbove()) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_lyrics_share_bg_card, parent, false);
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_lyrics_share_bg_card_pre_lolli, parent, false);
            }
            // In the carousel only the image is sized to itemSize; in the grid the card container
            // is sized instead.
            if (carousel) {
                ImageView card = (ImageView) itemView.findViewById(R.id.ivCarousal);
                card.getLayoutParams().height = (itemSize);
                card.getLayoutParams().width = (itemSize);
            } else {
                if (AppUtils2.isLollipopOrAbove()) {
                    CardView card = (CardView) itemView.findViewById(com.ixtania.myplay.activimd.R.id.cardView);
                    card.getLayoutParams().height = (itemSize);
                    card.getLayoutParams().width = (itemSize);
                } else {
                    LinearLayout card = (LinearLayout) itemView.findViewById(com.ixtania.myplay.activimd.R.id.cardView);
                    card.getLayoutParams().height = (itemSize);
                    card.getLayoutParams().width = (itemSize);
                }
            }
            BackgroundViewHolder viewHolder = new BackgroundViewHolder(itemView);
            return viewHolder;
        }
    }

    /**
     * The first call builds the horizontal carousel; later calls only refresh the existing
     * adapter.
     */
    private void showBackgroundCarousel() {
        ImageView ivGrid = (ImageView) findViewById(R.id.ivGrid);

        if (carouselAdapter == null) {
            // Each thumbnail is a tenth of the preview width, for example 1080 px gives 108 px,
            // and the grid icon is given the same square size.
            int itemSize = imageWidth / 10;
            ivGrid.getLayoutParams().height = (itemSize);
            ivGrid.getLayoutParams().width = (itemSize);
            ivGrid.requestLayout();
            carouselAdapter = new BackgroundAdapter(this, true);
            carouselAdapter.setItems(backgrounds);
            carouselAdapter.setItemSize(itemSize);

            RecyclerView recyclerView = findViewById(R.id.recycler_view_bg);
            // Right padding is set to one item plus two 4dp margins, for example 108 + 2 × 12 =
            // 132 px when the margin resolves to 12 px.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), itemSize + getResources().getDimensionPixelSize((R.dimen.margin_4dp)) * 2, recyclerView.getPaddingBottom());
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(carouselAdapter);
        } else {
            carouselAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call builds a six-column grid; later calls scroll it back to the top before
     * showing it again.
     */
    private void showBackgroundGrid() {
        if (gridAdapter == null) {
            // Items are a sixth of the preview width minus two margins, for example 1080 / 6 − 2 ×
            // 12 = 156 px when the margin resolves to 12 px.
            int itemSize = imageWidth / 6 - getResources().getDimensionPixelSize(R.dimen.margin_4dp) * 2;
            gridAdapter = new BackgroundAdapter(this, false);
            gridAdapter.setItems(backgrounds);
            gridAdapter.setItemSize(itemSize);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
            RecyclerView recyclerView = findViewById(R.id.recycler_view_bg_grid);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(gridAdapter);
            gridLayout.setVisibility(View.VISIBLE);
        } else {
            RecyclerView recyclerView = findViewById(R.id.recycler_view_bg_grid);
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
            gridLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(int requestType, ApiRequest.ErrorCode errorId, String reasonPhrase) {


        // Failing to load the backgrounds closes the screen, since there is nothing to choose
        // from.
        switch (requestType) {
            case 200454:
                AppUtils2.makeToast(this, getString(R.string.error_lyrics_bg_load), Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Opens ShareDialogFragment with the track's title, subtitle, small thumbnail, id and the
     * stored image URI string, then records analytics. Any exception, including one from a null
     * track, is caught and the dialog is simply not shown.
     */
    final void showShareDialog(final String imagePath) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Map<String, Object> map = new HashMap<>();
            map.put("title_data", track.getTitle());
            map.put("sub_title_data", track.getSubtitle());
            final String thumbUrl = ImageUrlBuilder.getSmallImageUrl(track.getImages());
            map.put("thumb_url_data", thumbUrl);
            map.put("media_type_data", MediaType.TRACK);
            map.put("content_id_data", track.getId());
            map.put("image_path_data", imagePath);

            DialogFragment shareDialog = ShareDialogFragment.newInstance(map, ScreenSource.FullPlayer.toString());
            shareDialog.show(fm, "ShareDialogFragment");

            Map<String, String> additionalInfo = new HashMap<>();
            additionalInfo.put(AnalyticsKey.OptionSelected.toString(),
                    AnalyticsKey.Share.toString());
            AnalyticsTracker.logEvent(AnalyticsKey.FullPlayerMore.toString(), additionalInfo);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                    AnalyticsAction.ThreeDotsBottom.toString(), AnalyticsLabel.Share.toString(), 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onSuccess(int requestType, Map<String, Object> response) {
        switch (requestType) {

            // The same handler serves the network reply and the cached copy. Caching the JSON
            // together with the current device ID is what lets loadCachedBackgrounds accept it on
            // a later visit.
            case 200454:
                try {
                    String jsonString = (String) response.get("response");
                    if (!TextUtils.isEmpty(jsonString)) {
                        String deviceId = AppUtils2.getDeviceId();
                        AppPreferences appPreferences = AppPreferences.getInstance(this);
                        appPreferences.setCachedLyricsBg(jsonString);
                        appPreferences.setLyricsBgCacheDeviceId(deviceId);

                        parseBackgrounds(jsonString);
                        showBackgroundCarousel();
                        // The controls container is revealed only after backgrounds exist, so save
                        // and share cannot be tapped before a background is applied.
                        findViewById(R.id.llView).setVisibility(View.VISIBLE);

                    } else {
                        // An empty reply is treated like a failure: error toast and close.
                        AppUtils2.makeToast(this, getString(R.string.error_lyrics_bg_load), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils2.makeToast(this, getString(R.string.error_lyrics_bg_load), Toast.LENGTH_SHORT).show();
                    finish();
                }


                break;
        }
    }

    @Override
    public void onStart(int requestType) {

    }

    /**
     * Only the save path is announced. API 19 and later broadcast a scan request for this URI;
     * older versions broadcast ACTION_MEDIA_MOUNTED for the whole external storage directory.
     */
    public void scanMedia(Uri imagePath, boolean save) {
        if (imagePath == null)
            return;

        if (!save) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(imagePath);
            sendBroadcast(intent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Collects the distinct packages that accept a text/plain ACTION_SEND. With more than one
     * package the user picks from a dialog; with exactly one it shares directly; with none nothing
     * happens.
     */
    public void showShareChooser(final String lyricsText, final String imagePath) {
        List<String> packageNames = new ArrayList<String>();
        PackageManager pm = this.getPackageManager();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resolveInfos = new ArrayList<>();
        List<ResolveInfo> activities = pm.queryIntentActivities(sendIntent, 0);
        resolveInfos.addAll(activities);
        if (!activities.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo ri : activities) {
                String pkg = ri.activityInfo.packageName;
                // Apps that declare several send activities appear once, because the list is keyed
                // by package name.
                if (!packageNames.contains(pkg)) {
                    packageNames.add(pkg);
                }
            }
        }

        if (packageNames.size() > 1) {

            ShareTargetAdapter adapter = new ShareTargetAdapter(this, android.R.layout.select_dialog_item, android.R.id.text1, packageNames);
            new AlertDialog.Builder(this).setTitle("Share with...").setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    shareToApp(ShareLyricsBgSelectionActivity.this, packageNames.get(item), resolveInfos.get(item), imagePath, lyricsText);
                }
            }).show();
        } else if (packageNames.size() == 1) {
            ResolveInfo info = activities.get(0);
            shareToApp(this, packageNames.get(0), info, imagePath, lyricsText);

        }
    }

    @Override
    public void onBackPressed() {
        // While the grid is open, back closes it through the same path as ivClose instead of
        // leaving the screen.
        if (gridLayout.getVisibility() == View.VISIBLE) {
            findViewById(R.id.ivClose).performClick();
        } else {
            super.onBackPressed();
        }
    }

    public void showBackground(final int position) {
        // Switching is refused while an image background is still downloading, so a late callback
        // cannot overwrite a newer choice.
        if (isBgLoading) {
            AppUtils2.makeToast(ShareLyricsBgSelectionActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        AnalyticsTracker.trackEvent(AnalyticsCategory.DynamicLyrics.toString(),
                AnalyticsAction.Share_ImageChosen.toString(), "", 0);
        ProgressBar progress = (ProgressBar) findViewById(R.id.pb);
        progress.setVisibility(View.GONE);
        TextView tvLyrics = (TextView) findViewById(R.id.tvLyrics);
        ShareLyricsBg item = backgrounds.get(position);
        // The text colour comes from the entry when set, otherwise white, so light text stays
        // readable on backgrounds that do not specify one.
        if (!TextUtils.isEmpty(item.getTextColor())) {
            int textColor = Color.parseColor(item.getTextColor());
            tvLyrics.setTextColor(textColor);
        } else {
            tvLyrics.setTextColor(getResources().getColor(R.color.white));
        }
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlImageParent);
        Calendar cal = Calendar.getInstance();
        // A fresh name is made for each background so a new look is not mistaken for an
        // already-stored file of the old one.
        fileName = "LyricsPic" + cal.getTimeInMillis() + ".jpg";
        if (!TextUtils.isEmpty(item.getBgColor())) {
            int bgColor = Color.parseColor(item.getBgColor());
            layout.setBackgroundColor(bgColor);
            isBgLoading = false;
        } else if (!TextUtils.isEmpty(item.getBgImagePath())) {
            // Save and share are disabled until the image arrives or fails, so an unfinished
            // background is never captured.
            setLoading(true);
            isBgLoading = true;
            ImageLoader.getInstance(this).loadBitmap(item.getBgImagePath(), new ImageLoader.ImageLoadCallback2() {
                @Override
                public void onLoaded(Bitmap loadedImage) {
                    try {
                        Drawable d = new BitmapDrawable(getResources(), loadedImage);
                        if (Build.VERSION.SDK_INT > 15) {
                            layout.setBackground(d);
                        } else {
                            layout.setBackgroundDrawable(d);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                    setLoading(false);
                    isBgLoading = false;

                }

                @Override
                public void onFailed(Drawable errorDrawable) {
                    setLoading(false);
                    isBgLoading = false;

                }
            });

        } else {
            isBgLoading = false;
            AppUtils2.makeToast(ShareLyricsBgSelectionActivity.this, "Error in setting background Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows or hides the progress bar and disables or enables the save, share and header share
     * buttons together.
     */
    private void setLoading(boolean loading) {
        ProgressBar progress = findViewById(R.id.pb);
        Button mBtnSaveImage = (Button) findViewById(R.id.btnSaveImage);
        LinearLayout mBtnshare = findViewById(R.id.btnShare);
        LinearLayout mBtnshareHeader = findViewById(R.id.btnShareHeader);
        if (loading) {
            progress.setVisibility(View.VISIBLE);
            mBtnshare.setEnabled(false);
            mBtnSaveImage.setEnabled(false);
            mBtnshareHeader.setEnabled(false);
        } else {
            progress.setVisibility(View.GONE);
            mBtnshare.setEnabled(true);
            mBtnSaveImage.setEnabled(true);
            mBtnshareHeader.setEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a share intent has been started, returning to this screen closes it.
        if (shareCompleted) {
            finish();
        }
    }
}
