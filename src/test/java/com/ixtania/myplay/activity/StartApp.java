/*
 * Walks the app's chain of screens under Robolectric and prints the visible text of each. The
 * LocalApi rule starts the API server replacement before start runs. start builds the launcher
 * activity, waits on the main looper for it to start another, and prints it, then builds the
 * started activity from its intent and repeats. launch turns an intent's component class name into
 * a set-up activity, and visibleTexts collects texts depth first, parents before children.
 */
package com.ixtania.myplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (README: the start command). Starts the API
 * server replacement, launches the launcher activity, follows each activity it starts, and prints
 * what each screen shows.
 * Not a test of its own: Surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Caps the walk, so screens that keep starting one another still end after five are printed.
     */
    private static final int MOST_SCREENS = 5;

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void start() {
        System.out.println("== API server replacement on " + api.server().baseUrl());
        Activity activity = Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        for (int screen = 0; activity != null && screen < MOST_SCREENS; screen++) {
            Activity shown = activity;
            try {
                // Waits up to LocalApi.waitFor's ten seconds; a timeout only means this is the
                // last screen, so the AssertionError is swallowed.
                LocalApi.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
            } catch (AssertionError stays) {
                // this screen starts no other
            }
            System.out.println("== Screen: " + shown.getClass().getSimpleName());
            for (String text : visibleTexts(shown.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            // Takes the intent that peekNextStartedActivity only looked at; null ends the loop.
            Intent next = shadowOf(shown).getNextStartedActivity();
            activity = next == null ? null : launch(next);
        }
    }

    private static Activity launch(Intent intent) {
        try {
            // A class that is not an Activity makes asSubclass throw ClassCastException, which is
            // not caught here.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
