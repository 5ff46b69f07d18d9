/*
 * Drives the language picker as the settings open it after the app's start, against the local API
 * server. One test checks the picker's two refusals (accepting with nothing picked, picking a
 * fourth) and that three picks reach the server in tile order; the other picks one language and
 * checks that the home feed follows it. Each test first clears every tile that shows as already
 * selected, so both start from zero picks.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActiviyTest {

    @Rule
    public final LocalApi api = new LocalApi();

    @Test
    public void atMostThreeLanguagesAndTheChoiceIsSaved() {
        LanguageSelectionActiviy activity = openWithNoneSelected();
        RecyclerView list = activity.findViewById(R.id.language_recyclerview);
        // With no tile picked, Accept is refused and a dialog gives the reason.
        activity.findViewById(R.id.btnAccept).performClick();
        assertEquals("Please select at least one language.", latestMessage());

        // Clicks tiles 0 to 3. The fourth click is over the limit of three, so the latest dialog
        // is the refusal, and only tiles 0 to 2 stay picked.
        for (int i = 0; i < 4; i++) {
            tile(list, i).performClick();
        }
        assertEquals("You can select up to three languages.", latestMessage());
        activity.findViewById(R.id.btnAccept).performClick();

        // The choice is saved to the server off the main thread, so the test polls the server's
        // state before reading it.
        LocalApi.waitFor(() -> api.server().state().languages().size() == 3);
        // Tiles 0, 1 and 2 are saved as ids "1", "2" and "3", in the order they were tapped.
        assertEquals(Arrays.asList("1", "2", "3"), api.server().state().languages());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHomeFeedHoldsWhatIsInThePickedLanguage() {
        LanguageSelectionActiviy activity = openWithNoneSelected();
        // Tile 1 is the one the server then records as "2".
        tile(activity.findViewById(R.id.language_recyclerview), 1).performClick();
        activity.findViewById(R.id.btnAccept).performClick();
        LocalApi.waitFor(() -> api.server().state().languages().equals(Arrays.asList("2")));

        // Hindi: Dev Malik's songs, not Asha Rao's (English).
        HomeActivity home = HomeScreen.open(null);
        HomeScreen.waitShown(home, "Neon Rain");
        assertFalse(HomeScreen.shown(home).contains("First Light"));
    }

    /** The language screen as the settings open it, after the app's start, with no language selected. */
    private static LanguageSelectionActiviy openWithNoneSelected() {
        // The app's start stores the server's URL templates.
        OnApplicationStartsActivity launcher = Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();
        // A started next screen means the launcher has finished its start work, which the language
        // request relies on.
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("show_languages", true)).setup().get();
        // The show_languages extra makes the settings start the picker at once, so the intent is
        // taken without waiting.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageSelectionActiviy.class.getName(), intent.getComponent().getClassName());
        LanguageSelectionActiviy activity = Robolectric.buildActivity(LanguageSelectionActiviy.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.language_recyclerview);
        // tile() reads rows by child index, so the test waits until all four rows are laid out;
        // with fewer rows, getChildAt would return null.
        LocalApi.waitFor(() -> list.getChildCount() == 4);

        for (int i = 0; i < 4; i++) {
            // A visible select mark means the tile is already picked; a click on it unpicks it.
            if (list.getChildAt(i).findViewById(R.id.img_language_select).getVisibility() == View.VISIBLE) {
                tile(list, i).performClick();
            }
        }
        return activity;
    }

    private static View tile(RecyclerView list, int position) {
        // Child index equals list position only while every row is on screen from the top.
        return list.getChildAt(position).findViewById(R.id.rl_img);
    }

    private static String latestMessage() {
        // Fails with a NullPointerException if no alert dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
