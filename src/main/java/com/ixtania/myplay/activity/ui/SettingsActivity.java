package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.ui.fragments.MembershipFragment;
import com.ixtania.myplay.activity.ui.fragments.SettingsFragment;

/**
 * The settings screen. Extras pick what it opens on: show_membership shows the membership page,
 * show_languages and lang_selection open the content language screen; anything else shows the
 * settings list, which gets the extras (isAudioSetting, audio_download_quality,
 * video_download_quality, download_setting, load_save_offline) as its arguments.
 */
public class SettingsActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        initToolbar();
        showTitle(getString(R.string.btn_app_settings));
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra("show_languages", false) || intent.getBooleanExtra("lang_selection", false)) {
            openLanguages();
        }
        Fragment fragment;
        if (intent.getBooleanExtra("show_membership", false)) {
            fragment = new MembershipFragment();
        } else {
            fragment = new SettingsFragment();
        }
        fragment.setArguments(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        showFragment(fragment, false);
    }

    /**
     * Shows fragment in the screen's container; with addToBackStack, back returns to the list.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragmant_container, fragment);
        if (addToBackStack) {
            transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Opens the content language screen (at most three languages) as a settings change.
     */
    public void openLanguages() {
        Intent intent = new Intent(this, LanguageSelectionActiviy.class);
        intent.putExtra(LanguageSelectionActiviy.SCREEN_EXTRA, "setting");
        startActivity(intent);
    }

    public void setToolbarTitle(String title) {
        showTitle(title);
    }

    @Override
    protected void onResume() {
        IxtaniaApplication.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        IxtaniaApplication.activityPaused();
        super.onPause();
    }
}
