/*
 * Builds the settings screen in code: four tap rows at the top and a ListView of three switches
 * filling the rest. Switch state lives in two places, AppPreferences and the switchStates map from
 * label to 1 or 0 that SettingsSwitchAdapter is given; readSwitchStates copies the preferences
 * into the map. Each start asks the server for the stream settings, stores what it returns in the
 * preferences and redraws the switches from them. Each toggle writes the preference and the map
 * first, then sends the new value to the server under that setting's own name.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MyStreamSettingsResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.LanguageSelectionActiviy;
import com.ixtania.myplay.activity.ui.PromoCodeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.dialog.LanguageDialog;
import com.ixtania.myplay.activity.ui.listing.SettingsSwitchAdapter;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings list: membership, content languages, app language and promo code rows, then the stream
 * settings as switches. A switch is saved in the preferences and sent to the server as a stream
 * setting; the stream settings are read from the server when the list opens.
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, ResponseListener {

    /**
     * The labels go to the adapter, key switchStates, and are the tag values onCheckedChanged
     * matches, so a label must read the same in every use.
     */
    static final String LABEL_AUTO_PLAY = "Auto play";
    static final String LABEL_VIDEO_AUTO_PLAY = "Video auto play";
    static final String LABEL_TRIVIA = "Song trivia";

    private DataManager dataManager;
    private AppPreferences preferences;
    private SettingsSwitchAdapter switchAdapter;
    private final List<String> labels = new ArrayList<>();
    private final Map<String, Integer> switchStates = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        preferences = dataManager.getAppSettings();
        labels.add(LABEL_AUTO_PLAY);
        labels.add(LABEL_VIDEO_AUTO_PLAY);
        labels.add(LABEL_TRIVIA);
        // Read before onCreateView builds the adapter, so the switches first show the stored
        // values until the server reply arrives.
        readSwitchStates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createRow(getString(R.string.premium_membership_title_new), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMembership();
            }
        }));
        root.addView(createRow("Content languages", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LanguageSelectionActiviy.class);
                intent.putExtra(LanguageSelectionActiviy.SCREEN_EXTRA, "setting");
                startActivity(intent);
            }
        }));
        root.addView(createRow("App language", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppLanguages();
            }
        }));
        root.addView(createRow(getString(R.string.promocode), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PromoCodeActivity.class));
            }
        }));
        ListView switchList = new ListView(getActivity());
        // The adapter gets this fragment as its check listener, so switch toggles reach
        // onCheckedChanged.
        switchAdapter = new SettingsSwitchAdapter(getActivity(), labels, switchStates, this, dataManager);
        switchList.setAdapter(switchAdapter);
        // Height 0 with weight 1 makes the list take all the height left under the four rows.
        root.addView(switchList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen reads the server values again; the
        // reply arrives in onSuccess.
        dataManager.fetchStreamSettings(this);
    }

    private View createRow(String title, View.OnClickListener listener) {
        TextView row = new TextView(getActivity());
        // 16 dp in pixels, for example 32 at density 2.0; the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(title);
        row.setOnClickListener(listener);
        return row;
    }

    /**
     * The app languages from the server; the one picked is kept as the app language.
     */
    private void showAppLanguages() {
        LanguageDialog dialog = new LanguageDialog(getActivity());
        dialog.setListener(new LanguageDialog.LanguageSelectedListener() {
            @Override
            public void onLanguageSelected(String displayName, String language, String id) {
                // Only the display name is stored here; language and id are not used.
                preferences.setAppLanguage(displayName);
                if (getActivity() != null) {
                    AppUtils2.makeToast(getActivity(), getString(R.string.message_language_selection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    private void openMembership() {
        // Inside SettingsActivity the membership screen is shown in place; from any other activity
        // SettingsActivity is opened with show_membership set.
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).showFragment(new MembershipFragment(), true);
        } else {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.putExtra("show_membership", true);
            startActivity(intent);
        }
    }

    private void readSwitchStates() {
        switchStates.put(LABEL_AUTO_PLAY, preferences.isAutoPlayEnabled() ? 1 : 0);
        switchStates.put(LABEL_VIDEO_AUTO_PLAY, preferences.isVideoAutoPlay() ? 1 : 0);
        switchStates.put(LABEL_TRIVIA, preferences.isTriviaEnabled() ? 1 : 0);
    }

    /**
     * Shown again over the home screen: the switches are read again from the preferences.
     */
    public void refreshState(boolean animate, boolean isBackFromOtherScreen) {
        // Returns when called before onCreate has set preferences.
        if (preferences == null) {
            return;
        }
        readSwitchStates();
        if (switchAdapter != null) {
            switchAdapter.notifyDataSetChanged();
        }
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).setToolbarTitle(getString(R.string.btn_app_settings));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The label comes from the button's tag, so each switch must carry its label as tag; an
        // unknown tag, null included, returns before anything is saved.
        String label = (String) button.getTag();
        String name;
        if (LABEL_AUTO_PLAY.equals(label)) {
            preferences.setAutoPlayEnabled(isChecked);
            name = "auto_play";
        } else if (LABEL_VIDEO_AUTO_PLAY.equals(label)) {
            preferences.setVideoAutoPlay(isChecked);
            name = "video_auto_play";
        } else if (LABEL_TRIVIA.equals(label)) {
            preferences.setTriviaEnabled(isChecked);
            name = "trivia";
        } else {
            return;
        }
        // The map is updated as well, so a redraw of the list before the next read keeps the new
        // state.
        switchStates.put(label, isChecked ? 1 : 0);
        // The server gets 1 or 0 under auto_play, video_auto_play or trivia; its reply also comes
        // to onSuccess, where any id but 200206 is ignored.
        dataManager.saveStreamSetting(this, name, isChecked ? 1 : 0);
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // The settings read from the server (200206) are stored, and the switches show them; a
        // setting the server holds none of keeps its stored value.
        if (requestId == 200206) {
            MyStreamSettingsResponse answer = (MyStreamSettingsResponse) response.get("result_key_my_stream_settings");
            MyStreamSettingsResponse.Settings settings = answer != null ? answer.getSettings() : null;
            if (settings != null) {
                if (settings.getAutoPlay() != null) {
                    // Only the value 1 means on; any other number turns the setting off.
                    preferences.setAutoPlayEnabled(settings.getAutoPlay() == 1);
                }
                if (settings.getVideoAutoPlay() != null) {
                    preferences.setVideoAutoPlay(settings.getVideoAutoPlay() == 1);
                }
                if (settings.getTrivia() != null) {
                    preferences.setTriviaEnabled(settings.getTrivia() == 1);
                }
            }
            // Runs even when the reply holds no settings, redrawing the switches from the stored
            // preferences.
            refreshState(false, false);
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
        // Failures of both the read and a save are only logged; after a failed save the preference
        // and switch stay as toggled.
        AppLogger.logDebug("SettingsFragment", "Stream settings request " + requestId + " failed: " + errorMessage);
    }
}
