/*
 * Drives the settings screen against the local server that the LocalApi rule provides. One test
 * flips the first switch and checks both the server's stream settings and the local preference.
 * One saves stream settings on the server before any screen opens and checks that a screen reached
 * from home shows them. One picks a language from a dialog list. Lists fill only after server
 * answers and layout passes, so each test polls with LocalApi.waitFor and idles the main looper.
 * Two private depth-first searches, find by view type and text by exact label, locate the views.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final LocalApi api = new LocalApi();

    /**
     * Builds SettingsActivity with isAudioSetting set to true and runs it through setup; the third
     * test builds its activity from the intent HomeActivity started instead of calling this.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("isAudioSetting", true)).setup().get();
    }

    @Test
    public void aSwitchIsSavedAsAStreamSettingOnTheServer() {
        SettingsActivity settings = open();
        // The switches list is taken before its rows exist; the wait below fills it.
        ListView switches = find(settings.findViewById(R.id.main_fragmant_container), ListView.class);
        LocalApi.waitFor(() -> {
            // Idling inside the condition lets posted layout and server callbacks run between
            // checks, in 50 ms steps, so the child count can grow while the wait polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return switches.getChildCount() > 0;
        });
        // The first row's switch is the one checked against the auto_play key and
        // isAutoPlayEnabled below.
        CompoundButton autoPlay = find(switches.getChildAt(0), CompoundButton.class);
        boolean wasOn = autoPlay.isChecked();

        autoPlay.performClick();

        // The server keeps the flag as a string, so the expected value is the opposite of the old
        // state: wasOn false, click, expect "1"; wasOn true, expect "0".
        String expected = wasOn ? "0" : "1";
        LocalApi.waitFor(() -> expected.equals(api.server().state().streamSettings().get("auto_play")));
        // Checked only once the server holds the value, so the local preference is read after the
        // save round trip.
        assertEquals(!wasOn, AppPreferences.getInstance(settings).isAutoPlayEnabled());
    }

    /** A new install's switches show the stream settings the server holds (saved from another install). */
    @Test
    // A tall screen shows all three switches.
    @Config(qualifiers = "h2000dp")
    public void aNewInstallShowsTheServersStreamSettings() throws Exception {
        // Calls the server's save endpoint directly with auto_play off and the other two on;
        // openStream sends the request and close discards the answer.
        new URL(api.server().baseUrl() + "user/settings/save_mystream_settings?auto_play=0&video_auto_play=1&trivia=1")
                .openStream().close();
        Bundle extras = new Bundle();
        extras.putBoolean("settings", true);
        // Home opened with the settings extra starts SettingsActivity itself; HomeScreen.started
        // returns that intent, which is then built here.
        HomeActivity home = HomeScreen.open(extras);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                HomeScreen.started(home, SettingsActivity.class)).setup().get();
        ListView switches = find(settings.findViewById(R.id.main_fragmant_container), ListView.class);

        // Refilled on every poll so entries from a half-laid-out list are dropped; the wait ends
        // only on false, true, true, the 0, 1, 1 saved above in row order.
        List<Boolean> shown = new ArrayList<>();
        LocalApi.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shown.clear();
            for (int i = 0; i < switches.getChildCount(); i++) {
                shown.add(find(switches.getChildAt(i), CompoundButton.class).isChecked());
            }
            return shown.equals(List.of(false, true, true));
        });
    }

    @Test
    public void theAppLanguagePickedFromTheServersListIsKept() {
        SettingsActivity settings = open();
        // Found by exact text; clicking it shows the dialog that ShadowDialog.getLatestDialog
        // returns next.
        TextView row = text(settings.findViewById(R.id.main_fragmant_container), "App language");
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.app_language_recycleView);
        // Waits for more than one row so the list holds the server's entries before Hindi is
        // looked up.
        LocalApi.waitFor(() -> languages.getChildCount() > 1);

        TextView hindi = text(languages, "Hindi");
        hindi.performClick();

        assertEquals("Hindi", AppPreferences.getInstance(settings).getAppLanguage());
        // Picking a language must also close the dialog.
        assertEquals(false, dialog.isShowing());
        // Sets the stored language back to empty after the asserts; an assert failure above skips
        // this line.
        AppPreferences.getInstance(settings).setAppLanguage("");
    }

    /**
     * Returns the first view of the type in depth-first order, the root itself included, or null.
     * It idles the main looper on every call, recursive ones too, so pending layout runs before
     * the children are read.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView text(View view, String text) {
        // contentEquals needs an exact match of the whole text; unlike find, this does not idle
        // the looper.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
