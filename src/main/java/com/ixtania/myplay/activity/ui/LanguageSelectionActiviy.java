/*
 * Lets the user pick up to three content languages from a three-column grid and saves the choice.
 * On create it either starts a home feed request or, when a cached feed exists, goes straight to
 * requestLanguages. The success callback for request id 200408 may store preselected language ids
 * and chains into requestLanguages; the one for 200214 fills the grid through populateLanguages.
 * The nested adapter binds tiles whose taps go through toggleLanguage. The Accept button checks
 * the selection, reports analytics, stores it through DataManager, broadcasts a preference change
 * and finishes with RESULT_OK.
 */
package com.ixtania.myplay.activity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest.ErrorCode;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.Language;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.network.request.HomeFeedRequest;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LocaleHelper;
import com.ixtania.myplay.activity.util.EventTracker;
import com.ixtania.myplay.activity.util.analytics.MoEngageTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageSelectionActiviy extends AppCompatActivity implements ResponseListener {
    /**
     * Intent extra naming the calling screen; the code compares it with "onapp", "setting" and
     * "right_menu".
     */
    public static String SCREEN_EXTRA = "screen";
    /**
     * When this boolean extra is true, onCreate shows the message_language_selection toast.
     */
    public static String STORE_CHANGED_EXTRA = "is_store_changed";
    RecyclerView languageRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    LanguageAdapter adapter;
    /**
     * All languages offered in the grid, replaced by populateLanguages; adapter positions index
     * into this list.
     */
    private List<Language> languageItems;
    /**
     * Current picks, shared with LanguageAdapter; toggleLanguage keeps it at three entries or
     * fewer.
     */
    private List<Language> selectedLanguages;
    /**
     * Language id to name map loaded from DataManager in onCreate; it preselects tiles and
     * separates new picks from ones already saved.
     */
    private HashMap<String, String> savedLanguages;
    private DataManager appDataManager;
    private ProgressBar progressBar;
    /**
     * requestLanguages sets this to true again; onSuccess only populates the grid for request
     * 200214 while it is true.
     */
    public boolean languageRequestPending = true;
    /**
     * True while the home feed must be fetched; when it is false, a 200408 success does not chain
     * into requestLanguages.
     */
    public boolean sessionRequestPending = true;
    /**
     * Language ids from a 200408 success; when this list has entries, it decides the preselection
     * instead of savedLanguages.
     */
    private ArrayList<String> responseLanguageIds;
    private Bundle intentExtras;
    private String screenSource;
    /**
     * Set only after the grid is populated; the Accept button waits for it before saving or
     * cancelling.
     */
    private boolean languagesLoaded = false;

    public LanguageSelectionActiviy() {
    }

    /**
     * Adds or removes the language at position and reports the outcome to the tile: 1 for added, 0
     * for removed, -1 for refused. With three already picked, a fourth tap returns -1 and shows
     * the limit dialog, leaving the list unchanged; removal is always allowed.
     */
    private int toggleLanguage(int position) {
        int ret = 1;
        Language itemToToggle = this.languageItems.get(position);
        if (this.selectedLanguages.contains(itemToToggle)) {
            ret = 0;
            this.selectedLanguages.remove(itemToToggle);
        } else if (this.selectedLanguages.size() >= 3) {
            ret = -1;
            showMessageDialog("", getString(R.string.language_select_message));
        } else {
            this.selectedLanguages.add(itemToToggle);
        }
        return ret;
    }

    /**
     * Starts the config request with this activity as listener; its result arrives in onSuccess or
     * onFailure.
     */
    private void requestLanguages() {
        showProgress("");
        this.languageRequestPending = true;

        this.appDataManager.fetchAppConfig(this, this);
    }

    /**
     * A cached home feed response lets the activity skip the feed request and clear
     * sessionRequestPending. Otherwise the feed is fetched, and requestLanguages runs later from
     * onSuccess.
     */
    private void loadLanguages() {
        if (HomeFeedRequest.getCachedResponse(this) != null) {
            this.sessionRequestPending = false;
            requestLanguages();
            return;
        }
        showProgress("");
        this.sessionRequestPending = true;
        this.appDataManager.fetchHomeFeed(this);
    }

    /**
     * Image callbacks call this at any time; a null list, an out-of-range position or any
     * exception gives false rather than a crash.
     */
    private boolean isLanguageSelected(int position) {
        try {
            if (!(this.languageItems == null || this.languageItems.size() <= position)) {
                Language language = this.languageItems.get(position);
                if (language != null && this.selectedLanguages.contains(language)) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Replaces the language list with the result's "result_key_object_language_items" entry,
     * preselects languages, then builds a fresh adapter. Preselection comes from
     * responseLanguageIds when that list has entries, otherwise from the saved preference ids. For
     * example, saved ids "1" and "4" mark the languages with those ids as selected.
     */
    private void populateLanguages(Map<String, Object> result) {
        if (this.languageItems != null) {
            this.languageItems = (List) result.get("result_key_object_language_items");
            if (this.responseLanguageIds == null || this.responseLanguageIds.size() <= 0) {
                for (Language language : this.languageItems) {
                    if (this.savedLanguages.containsKey(language.getId())) {
                        this.selectedLanguages.add(language);
                    }
                }
            } else {
                for (Language language2 : this.languageItems) {
                    if (this.responseLanguageIds.indexOf(language2.getId()) != -1) {
                        this.selectedLanguages.add(language2);
                    }
                }
                HashMap<String, String> selectedHashMaps = new HashMap();
                String selecetedLanguageName = "";
                for (Language language3 : this.selectedLanguages) {
                    selectedHashMaps.put(language3.getId(), language3.getName());
                    if (TextUtils.isEmpty(selecetedLanguageName)) {
                        selecetedLanguageName = language3.getName();
                    } else {
                        selecetedLanguageName = selecetedLanguageName + "," + language3.getName();
                    }
                }
            }
            this.adapter = new LanguageAdapter(this, this.languageItems, this.selectedLanguages);
            this.languageRecyclerView.setAdapter(this.adapter);
        }
    }

    /**
     * Shows a cancelable dialog whose single OK button only dismisses it. Nothing is shown once
     * the activity is finishing, and any failure is logged instead of thrown.
     */
    private void showMessageDialog(String title, String message) {
        try {
            if (!isFinishing()) {
                CustomAlertDialog builder = new CustomAlertDialog(this);
                AppUtils2.translateText(this, title);
                builder.setTitle(title);
                AppUtils2.translateText(this, message);
                AlertDialog.Builder messageBuilder = builder.setMessage(message).setCancelable(true);
                String string = getString(R.string.exit_dialog_text_ok);
                AppUtils2.translateText(this, string);
                messageBuilder.setNegativeButton(string, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Wraps the base context with LocaleHelper.applyLocale before the activity uses it, so
     * resources resolve through the returned context.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    /**
     * Turns each colour string, such as "#FF0000", into a colour int in list order and uses them
     * for a top-to-bottom gradient with the margin_7dp corner radius. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    public GradientDrawable createGradient(List<String> colorcodes) {
        int pos = 0;
        int[] colors = new int[colorcodes.size()];
        for (String color_code : colorcodes) {
            // pos2 only advances the write index, so colors[i] holds the i-th code.
            int pos2 = pos + 1;
            colors[pos] = Color.parseColor(color_code);
            pos = pos2;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.margin_7dp));
        return gradientDrawable;
    }

    /**
     * Hides the bar only when it is currently VISIBLE (0); other states are left as they are.
     */
    public void hideProgress() {
        if (this.progressBar != null && this.progressBar.getVisibility() == 0) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress(String title) {
        try {
            // Shows the bar only from GONE (8), leaving an INVISIBLE bar as it is; failures are
            // ignored.
            if (!isFinishing() && this.progressBar != null && this.progressBar.getVisibility() == 8) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Request code 1001 comes from the Settings button of the no-connectivity dialog. Back from
     * system settings, loading restarts when the device is online; otherwise the activity closes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (AppUtils2.isOnline()) {
                loadLanguages();
            } else {
                finish();
            }
        }
    }

    public void onBackPressed() {
        // From the "onapp" source the screen closes with RESULT_CANCELED; other sources use the
        // default back handling.
        if (this.screenSource.equalsIgnoreCase("onapp")) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appDataManager = DataManager.getInstance(this);
        // The dark theme is set before setContentView so that the inflated layout uses it.
        if (this.appDataManager.getAppSettings().isDarkMode()) {
            setTheme(R.style.AppThemeLanguageDark);
        }
        setContentView(R.layout.activity_language_selection_activiy);
        // The collections are created before loadLanguages, since its callbacks and the adapter
        // read and write them.
        this.languageItems = new ArrayList();
        this.selectedLanguages = new ArrayList();
        this.savedLanguages = this.appDataManager.getLanguagePreferences();
        this.languageRecyclerView = (RecyclerView) findViewById(R.id.language_recyclerview);
        this.progressBar = (ProgressBar) findViewById(com.ixtania.myplay.activimd.R.id.progress_bar);
        // Three columns per row, matching the divide-by-three tile width in LanguageAdapter.
        this.layoutManager = new GridLayoutManager((Context) this, 3);
        this.languageRecyclerView.setLayoutManager(this.layoutManager);
        this.intentExtras = getIntent().getExtras();
        // screenSource later picks the analytics labels and the back behaviour.
        this.screenSource = this.intentExtras.getString(SCREEN_EXTRA);
        this.languageRecyclerView.setHasFixedSize(true);
        this.languageRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Loading starts before the Accept listener is attached; the listener checks
        // languagesLoaded, so an early tap only shows a please-wait toast.
        loadLanguages();
        ((Button) findViewById(R.id.btnAccept)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving requires a loaded, non-empty list. A loaded but empty list cancels, and a
                // tap before loading finishes shows a toast.
                if (LanguageSelectionActiviy.this.languagesLoaded && LanguageSelectionActiviy.this.languageItems != null && LanguageSelectionActiviy.this.languageItems.size() > 0) {
                    // At least one language must stay selected; the dialog keeps the screen open.
                    if (LanguageSelectionActiviy.this.selectedLanguages.size() < 1) {
                        LanguageSelectionActiviy.this.showMessageDialog("", LanguageSelectionActiviy.this.getString(R.string.min_language_select_message));
                        return;
                    }
                    LanguageSelectionActiviy.this.appDataManager.getAppSettings().setLanguageSelected(true);
                    HashMap<String, String> selectedHashMaps = new HashMap();
                    String selecetedLanguageName = "";
                    String selectedLanguageId = "";
                    // Stays true only if none of the picks was already saved. In that case
                    // updateUserLanguages is told so and the last sync time is reset to 0.
                    boolean i = true;
                    for (Language language : LanguageSelectionActiviy.this.selectedLanguages) {
                        selectedHashMaps.put(language.getId(), language.getName());
                        // Builds comma-joined names and ids in selection order; picking Hindi (id
                        // 1) then Tamil (id 3) gives "Hindi,Tamil" and "1,3".
                        if (TextUtils.isEmpty(selecetedLanguageName)) {
                            selecetedLanguageName = language.getName();
                            selectedLanguageId = language.getId();
                        } else {
                            selecetedLanguageName = selecetedLanguageName + "," + language.getName();
                            selectedLanguageId = selectedLanguageId + "," + language.getId();
                        }
                        String atrValue;
                        // Each language gets an analytics event when no language setting is stored
                        // yet, or when it is missing from the saved map. The action label is the
                        // Language category for the "setting" source and OnBoardingLanguage
                        // otherwise.
                        if (TextUtils.isEmpty(LanguageSelectionActiviy.this.appDataManager.getAppSettings().getLanguage())) {
                            atrValue = LanguageSelectionActiviy.this.screenSource.equals("setting") ? AnalyticsCategory.Language.toString() : AnalyticsAction.OnBoardingLanguage.toString();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Language.toString(), atrValue, language.getName(), 0L);
                        } else if (!LanguageSelectionActiviy.this.savedLanguages.containsKey(language.getId())) {
                            atrValue = LanguageSelectionActiviy.this.screenSource.equals("setting") ? AnalyticsCategory.Language.toString() : AnalyticsAction.OnBoardingLanguage.toString();
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Language.toString(), atrValue, language.getName(), 0L);
                        }
                        if (LanguageSelectionActiviy.this.savedLanguages.containsKey(language.getId())) {
                            i = false;
                        }
                    }
                    // Entries from settings and the right menu count as a settings change; every
                    // other source is reported as onboarding.
                    if (LanguageSelectionActiviy.this.screenSource.equals("setting") || LanguageSelectionActiviy.this.screenSource.equals("right_menu")) {
                        AppboyEvents.logEvent(LanguageSelectionActiviy.this, AppboyEvents.languageChanged, "");
                        EventTracker.trackLanguageSettingsChanged();
                        EventTracker.trackLanguagesSelected(selecetedLanguageName, "Settings");
                    } else {
                        EventTracker.trackLanguagesSelected(selecetedLanguageName, "Onboarding");
                    }
                    // The attribute update receives both the new map and the previously saved one,
                    // before saveLanguagePreferences stores the new map.
                    AppboyEvents.setLanguageAttributes(LanguageSelectionActiviy.this, selectedHashMaps, LanguageSelectionActiviy.this.savedLanguages);
                    HashMap<String, String> map = new HashMap();
                    ArrayList<String> langList = new ArrayList();
                    for (Language language2 : LanguageSelectionActiviy.this.selectedLanguages) {
                        langList.add(language2.getName());
                    }
                    // String.valueOf on the list gives its bracketed form, for example "[Hindi,
                    // Tamil]".
                    map.put("language_selected", String.valueOf(langList));
                    MoEngageTracker.setUserAttributes(map);
                    LanguageSelectionActiviy.this.appDataManager.saveLanguagePreferences(selectedHashMaps);
                    LanguageSelectionActiviy.this.appDataManager.updateUserLanguages(LanguageSelectionActiviy.this, selectedLanguageId, i);
                    if (i) {
                        LanguageSelectionActiviy.this.appDataManager.getAppSettings().setLastSyncTime(0);
                    }
                    // The broadcast tells listeners about the change and carries the comma-joined
                    // names; the result is then set to RESULT_OK.
                    Intent intent = new Intent();
                    intent.setAction("preference_change");
                    intent.putExtra("preference_change", true);
                    intent.putExtra("selectedLanguage", selecetedLanguageName);
                    LanguageSelectionActiviy.this.sendBroadcast(intent);
                    LanguageSelectionActiviy.this.setResult(RESULT_OK);
                    LanguageSelectionActiviy.this.finish();
                } else if (LanguageSelectionActiviy.this.languagesLoaded) {
                    LanguageSelectionActiviy.this.setResult(RESULT_CANCELED);
                    LanguageSelectionActiviy.this.finish();
                } else {
                    AppUtils2.makeToast(LanguageSelectionActiviy.this, LanguageSelectionActiviy.this.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (getIntent().getBooleanExtra(STORE_CHANGED_EXTRA, false)) {
            AppUtils2.makeToast(this, getString(R.string.message_language_selection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears and drops the lists and the map, and releases the view and adapter references. Image
     * callbacks that fire later go through isLanguageSelected, which treats the nulled lists as
     * unselected.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.languageRecyclerView = null;
        this.selectedLanguages.clear();
        this.selectedLanguages = null;
        this.savedLanguages.clear();
        this.savedLanguages = null;
        this.languageItems.clear();
        this.languageItems = null;
        this.adapter = null;
    }

    /**
     * A failed 200408 request is retried by fetching the app config directly. A failed 200214
     * request shows a dialog offering system settings (request code 1001) or cancelling the
     * screen.
     */
    public void onFailure(int requestId, ErrorCode errorCode, String errorMessage) {
        if (requestId == 200408) {
            this.appDataManager.fetchAppConfig(this, this);
        } else if (requestId == 200214) {
            try {
                hideProgress();
                if (!isFinishing()) {
                    CustomAlertDialog builder = new CustomAlertDialog(this);
                    // setCancelable(false) forces the user to choose one of the two buttons.
                    AlertDialog.Builder cancelable = builder.setMessage((int) R.string.language_screen_error_no_connectivity).setCancelable(false);
                    String string = getString(R.string.popup_button_settings);
                    AppUtils2.translateText(this, string);
                    AlertDialog.Builder positive = cancelable.setPositiveButton(string, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LanguageSelectionActiviy.this.startActivityForResult(new Intent("android.settings.SETTINGS"), 1001);
                            dialog.cancel();
                        }
                    });
                    string = getString(R.string.cancel);
                    AppUtils2.translateText(this, string);
                    positive.setNegativeButton(string, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LanguageSelectionActiviy.this.setResult(RESULT_CANCELED);
                            LanguageSelectionActiviy.this.finish();
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void onStart(int requestId) {
    }

    /**
     * A 200408 success while the feed is pending stores any "response" id list and chains into
     * requestLanguages. A 200214 success fills the grid, hides progress and unlocks the Accept
     * button through languagesLoaded. Exceptions, including a wrong result type, are logged.
     */
    public void onSuccess(int requestId, Map<String, Object> result) {
        try {
            if (requestId == 200408) {
                if (this.sessionRequestPending) {
                    if (result.containsKey("response")) {
                        this.responseLanguageIds = (ArrayList) result.get("response");
                    }
                    requestLanguages();
                }
            } else if (requestId == 200214 && this.languageRequestPending) {
                populateLanguages(result);
                hideProgress();
                this.languagesLoaded = true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds the language list to square tiles. It holds the activity's selectedLanguages list
     * itself rather than a copy, so toggles show up on rebind.
     */
    public class LanguageAdapter extends RecyclerView.Adapter {
        private Context context;
        private ImageLoader imageLoader;
        private List<Language> languages;
        private List<Language> selectedLanguages;
        DisplayMetrics displayMetrics;
        int tileWidth;

        public LanguageAdapter(Context context, List<Language> languages, List<Language> selectedLanguages) {
            this.context = context;
            this.languages = languages;
            this.imageLoader = ImageLoader.getInstance(context);
            this.selectedLanguages = selectedLanguages;
            // The metrics are filled from the context's display and then overwritten from the
            // activity's window manager; only the second fill reaches tileWidth.
            Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            this.displayMetrics = new DisplayMetrics();
            display.getMetrics(this.displayMetrics);
            LanguageSelectionActiviy.this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
            // Tile width is the screen width minus three language margins and one tile margin,
            // split three ways. With 1080 px, 72 px margins and a 30 px tile margin, that is (1080
            // - 216 - 30) / 3 = 278 px.
            this.tileWidth = ((this.displayMetrics.widthPixels - ((int) LanguageSelectionActiviy.this.getResources().getDimension(R.dimen.margin_language_24dp)) * 3) - ((int) LanguageSelectionActiviy.this.getResources().getDimension(R.dimen.home_music_tile_margin))) / 3;
            AppLogger.logMessage("Language tile width ::::::::::::::::::: " + this.tileWidth);
        }

        public int getItemCount() {
            return this.languages.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LanguageViewHolder languageHolder = (LanguageViewHolder) holder;
            languageHolder.bind((Language) this.languages.get(position), position);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.language_selection_child, parent, false));
        }

        /**
         * selectedIcon and unselectedIcon overlap in one tile; the title text shows when the icon
         * for the current state has not loaded.
         */
        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            ImageView selectedIcon;
            ImageView unselectedIcon;
            /**
             * The loaded flags let the click handler decide whether the title is needed after a
             * toggle.
             */
            boolean selectedImageLoaded = false;
            boolean unselectedImageLoaded = false;
            RelativeLayout tileContainer;
            LanguageTextView titleView;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                this.selectedIcon = (ImageView) itemView.findViewById(R.id.img_language_select);
                this.unselectedIcon = (ImageView) itemView.findViewById(R.id.img_language_unselect);
                this.titleView = (LanguageTextView) itemView.findViewById(R.id.text_title);
                this.tileContainer = (RelativeLayout) itemView.findViewById(R.id.rl_img);
                // The cast needs the tile container to sit in a LinearLayout. Width and height
                // both get tileWidth, which makes the tiles square.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.tileContainer.getLayoutParams();
                params.width = LanguageAdapter.this.tileWidth;
                params.height = LanguageAdapter.this.tileWidth;
                this.tileContainer.setLayoutParams(params);
            }

            /**
             * Starts both image loads, sets the title text and the starting icon visibility from
             * the selection list, and attaches the toggle click handler. Callbacks can arrive
             * after taps, so they check isLanguageSelected at that moment rather than the state at
             * bind time.
             */
            public void bind(Language language, final int position) {
                AppLogger.logDebug("Select", "" + language.getSelectedImageUrl());
                AppLogger.logDebug("UnSelect", "" + language.getUnselectedImageUrl());
                // The selected image uses a gradient from the language's colours as its
                // placeholder. On success the title hides only if the tile is selected; on error
                // it shows again.
                LanguageAdapter.this.imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                    public void onSuccess() {
                        LanguageViewHolder.this.selectedImageLoaded = true;
                        if (LanguageSelectionActiviy.this.isLanguageSelected(position)) {
                            LanguageViewHolder.this.titleView.setVisibility(View.GONE);
                        }
                    }

                    public void onError() {
                        if (LanguageSelectionActiviy.this.isLanguageSelected(position)) {
                            LanguageViewHolder.this.titleView.setVisibility(View.VISIBLE);
                        }
                    }
                }, language.getSelectedImageUrl(), this.selectedIcon, LanguageSelectionActiviy.this.createGradient(language.getGradientColors()), ImageLoader.REQUEST_TAG);
                // The unselected image works the same way with a fixed drawable placeholder, and
                // its callbacks act only while the tile is not selected.
                LanguageAdapter.this.imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                    public void onSuccess() {
                        LanguageViewHolder.this.unselectedImageLoaded = true;
                        if (!LanguageSelectionActiviy.this.isLanguageSelected(position)) {
                            LanguageViewHolder.this.titleView.setVisibility(View.GONE);
                        }
                    }

                    public void onError() {
                        if (!LanguageSelectionActiviy.this.isLanguageSelected(position)) {
                            LanguageViewHolder.this.titleView.setVisibility(View.VISIBLE);
                        }
                    }
                }, language.getUnselectedImageUrl(), this.unselectedIcon, (int) R.drawable.image_language_unselected, ImageLoader.REQUEST_TAG);
                this.titleView.setText(language.getName());
                // The holder is stored as the tag so the click listener can get it back from the
                // tapped view.
                this.tileContainer.setTag(this);
                // INVISIBLE keeps each icon's layout space, unlike GONE.
                if (LanguageSelectionActiviy.this.selectedLanguages.contains(language)) {
                    this.selectedIcon.setVisibility(View.VISIBLE);
                    this.unselectedIcon.setVisibility(View.INVISIBLE);
                } else {
                    this.selectedIcon.setVisibility(View.INVISIBLE);
                    this.unselectedIcon.setVisibility(View.VISIBLE);
                }
                this.tileContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        LanguageViewHolder holder = (LanguageViewHolder) v.getTag();
                        // getPosition gives the holder's position at tap time, so toggleLanguage
                        // indexes the language now shown in this tile.
                        int result = LanguageSelectionActiviy.this.toggleLanguage(getPosition());
                        // Result 0 shows the unselected icon and 1 the selected one; -1 leaves the
                        // tile unchanged because the limit dialog was already shown. The title
                        // appears only if the icon for the new state has not loaded.
                        if (result == 0) {
                            holder.selectedIcon.setVisibility(View.INVISIBLE);
                            holder.unselectedIcon.setVisibility(View.VISIBLE);
                            if (LanguageViewHolder.this.unselectedImageLoaded) {
                                LanguageViewHolder.this.titleView.setVisibility(View.GONE);
                            } else {
                                LanguageViewHolder.this.titleView.setVisibility(View.VISIBLE);
                            }
                        } else if (result == 1) {
                            holder.selectedIcon.setVisibility(View.VISIBLE);
                            holder.unselectedIcon.setVisibility(View.INVISIBLE);
                            if (LanguageViewHolder.this.selectedImageLoaded) {
                                LanguageViewHolder.this.titleView.setVisibility(View.GONE);
                            } else {
                                LanguageViewHolder.this.titleView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }
}
