package com.ixtania.myplay.activity.ui.fragments;

import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.find;
import static com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragmentTest.playUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.Tap;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.ShareLyricsActivityNew;
import com.ixtania.myplay.activity.ui.ShareLyricsBgSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The lyrics page of the full player: the playing song's lyrics from the API server replacement,
 * timed (.lrc) or plain (.txt), and sharing chosen lines as an image.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    @Rule
    public final LocalApi api = new LocalApi();

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void startHome() {
        System.setProperty("robolectric.bindRealServices", "true");
        homeController = MediaDetailsFragmentTest.startHome();
        home = homeController.get();
    }

    @After
    public void closeHome() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        homeController.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
    }


    /**
     * Weekend Mix from its details; the user pauses its last song (106, a 3 s tone here) as it
     * starts, so that it is still the player's song when its lyrics come from the server.
     */
    private void playWeekendMixPausingItsLastSong() {
        View play = home.getPlayerBar().getView().findViewById(R.id.main_player_bar_button_play_handle);
        PlayerScreensTest.openWeekendMix(home).findViewById(R.id.image_play_top).performClick();
        PlayerScreensTest.playsQueue(() -> {
            if (MusicService.playerService.getCurrentTrack().getId() == 106) {
                new Handler(Looper.getMainLooper()).post(play::performClick);
            }
        }, 102, 104, 106);
    }

    /** The bar's handle opens the full player; returns its lyrics text once it shows the line. */
    private TextView lyricsPage(String line) {
        home.findViewById(R.id.main_player_bar_handle).performClick();
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() != null
                && home.getPlayerBar().getFullPlayerFragment().getView() != null);
        View full = home.getPlayerBar().getFullPlayerFragment().getView();
        playUntil(() -> full.findViewById(R.id.tvLyrics) != null
                && ((TextView) full.findViewById(R.id.tvLyrics)).getText().toString().contains(line));
        // The user swipes to the lyrics page.
        ViewPager pager = full.findViewById(R.id.viewpager1);
        View page = (View) full.findViewById(R.id.tvLyrics).getParent().getParent().getParent();
        for (int i = 0; i < pager.getAdapter().getCount() && page.getLeft() != pager.getScrollX(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return full.findViewById(R.id.tvLyrics);
    }

    @Test
    public void fullPlayerShowsTheTimedLyricsOfThePlayingSong() {
        playWeekendMixPausingItsLastSong();
        TextView lyrics = lyricsPage("Up on the rooftop");

        assertEquals(106, MusicService.playerService.getCurrentTrack().getId());
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        // The time tags are read, not shown: one line a row.
        assertTrue(lyrics.getText().toString(), lyrics.getText().toString().contains("Up on the rooftop\nThe night is ours"));
        assertFalse(lyrics.getText().toString(), lyrics.getText().toString().contains("[00:"));

        // Its play and back buttons show and take a tap; back closes the player.
        View page = (View) lyrics.getParent().getParent().getParent();
        Tap.on(page.findViewById(R.id.ivPlayFromLyrics));
        Tap.on(page.findViewById(R.id.ivBackArrow));
        playUntil(() -> home.getPlayerBar().getFullPlayerFragment() == null);
    }

    @Test
    public void plainLyricsShowAsTextWithTheirBlankLinesClosedUp() {
        // What the details screen's play button hands the bar (as PlayerScreensTest): a timed
        // song, then one with plain lyrics (.txt), which stays the current one.
        playUntil(() -> MusicService.playerService != null && home.getPlayerBar().isServiceConnected());
        home.getPlayerBar().playNow(Arrays.asList(new Track(101), new Track(103)), "test", "test", 0);
        PlayerScreensTest.playsQueue(101, 103);
        TextView lyrics = lyricsPage("Slow river rolling");

        assertEquals(View.VISIBLE, lyrics.getVisibility());
        assertTrue(lyrics.getText().toString(), lyrics.getText().toString().contains("Slow river rolling\nCarry me home"));
    }

    @Test
    // A phone's size: the share screen's square image leaves its buttons room below it.
    @Config(qualifiers = "w360dp-h640dp")
    public void chosenLinesAreSavedAsAnImageThatTheShareIntentCarries() throws Exception {
        playWeekendMixPausingItsLastSong();
        lyricsPage("Up on the rooftop");
        // One app on the device takes shared images; the saved image is written where the
        // gallery's new row points.
        String chat = "org.example.chat";
        PackageInfo info = new PackageInfo();
        info.packageName = chat;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = chat;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(home.getPackageManager()).installPackage(info);
        shadowOf(home.getPackageManager()).setApplicationIcon(chat, new ColorDrawable(Color.GREEN));
        ComponentName target = new ComponentName(chat, chat + ".ShareActivity");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(target, filter);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).setNextDatabaseIdForInserts(0);
        Uri saved = Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1");
        boolean[] closed = new boolean[1];
        ByteArrayOutputStream image = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        shadowOf(resolver).registerOutputStream(saved, image);

        // The lyrics page's share button, then the line the user ticks.
        for (Fragment page : home.getPlayerBar().getFullPlayerFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof LyricsFragment) {
                Tap.on(page.getView().findViewById(R.id.btnShare));
            }
        }
        Intent chooseLines = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareLyricsActivityNew.class.getName(), chooseLines.getComponent().getClassName());
        ShareLyricsActivityNew lines = Robolectric.buildActivity(ShareLyricsActivityNew.class, chooseLines).setup().get();
        // The line the player highlighted starts ticked; the user ticks the first line too.
        CheckBox first = (CheckBox) find(lines.getWindow().getDecorView(), "Up on the rooftop");
        if (!first.isChecked()) {
            first.performClick();
        }
        find(lines.getWindow().getDecorView(), "Share").performClick();

        // The backgrounds come from the server; the first is applied, then the image is shared.
        Intent chooseBackground = shadowOf(lines).getNextStartedActivity();
        ShareLyricsBgSelectionActivity background = Robolectric.buildActivity(ShareLyricsBgSelectionActivity.class,
                chooseBackground).setup().get();
        LocalApi.waitFor(() -> ((RecyclerView) background.findViewById(R.id.recycler_view_bg)).getAdapter() != null);
        assertTrue(((TextView) background.findViewById(R.id.tvLyrics)).getText().toString().startsWith("Up on the rooftop"));
        Tap.on(background.findViewById(R.id.btnShare));
        LocalApi.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
        apps.performItemClick(row, 0, 0);
        Intent sent = shadowOf(background).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(chat, sent.getPackage());
        assertEquals(saved, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.size() > 0);
        assertTrue(closed[0]);
    }
}
