/*
 * Shows lyrics for the player service's current track and keeps the line being sung highlighted
 * and scrolled into view. registerLyricsListener asks PlayerService for lyrics. A result for the
 * current track is either shown as plain text or parsed into timed LyricLines, which are laid out
 * between blank padding rows. startLrcPlay then runs a Timer whose LrcTask polls the playback
 * position every 800 ms and highlights through highlightLineAt and seekToLine. Touching the scroll
 * view pauses the timer and shows a play option and the time of the top line; timed play resumes
 * 1.5 s after the last touch or when play is pressed.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.ShareLyricsActivityNew;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.lyrics.LyricLine;
import com.ixtania.myplay.activity.util.lyrics.LyricsParser;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LyricsFragment extends Fragment {


    private LinearLayout shareButton;
    private View lyricsButton;
    private TextView timeText, lyricsText, lyricsNotAvailableText;
    private ViewGroup playOptionLayout;
    private View rootView;
    private NestedScrollView scrollView;
    /**
     * Parsed timed lines; an index here matches a key in lineOffsets and the order of rows in
     * lyricsText.
     */
    List<LyricLine> lyricLines;
    private Timer lrcTimer;
    private TimerTask lrcTask;
    /**
     * Blank rows put above and below the lyrics, half of linesPerScreen (5 when it is 10).
     */
    int paddingLines;

    /**
     * Each row's height is the scroll view's height divided by this, so 10 rows fill the view.
     */
    private int linesPerScreen = 10;
    private int viewHeight = 0;
    /**
     * Stays 0 until the scroll view is measured; every division by it is guarded by a check for 0.
     */
    private int lineHeight = 0;

    private int scrollIntervalMs = 800;
    /**
     * Character offset in lyricsText for each parsed line, keyed by the line index written as a
     * string.
     */
    private HashMap<String, Integer> lineOffsets = new HashMap();
    String currentLyrics = "";
    /**
     * True for plain-text lyrics or after a failed load; the scroll, highlight and timer methods
     * then return early.
     */
    boolean lyricsUnavailable = false;
    PlayerService.LyricsResult lyricsData = null;
    /**
     * Index of the highlighted line, -1 before any; seekToLine redraws only when it changes, and
     * the share screen receives it.
     */
    int currentLine = -1;
    private Handler handler = new Handler();
    /**
     * Set by touch down or move and cleared by cancelScrollStop; while true, the timer task skips
     * highlighting.
     */
    private boolean userScrolling = false;



    private void hidePlayOption() {
        AppLogger.logDebug("Lyrics Fragment", "Scroll:::: hidePlayOption");
        if(playOptionLayout.getVisibility() != View.GONE) {
            AppLogger.logDebug("Lyrics Fragment", "Scroll:::: visiblePlayOption");
            playOptionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, and initViews runs only once. When the
        // view is reused it is detached from its old parent first, because a view can have only
        // one parent.
        if ((this.rootView == null)) {
            rootView = inflater.inflate(R.layout.fragment_player_lyrics_new, container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) AppUtils2.getParentView(rootView);
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews() {

        int height = AppUtils2.getScreenHeight(getActivity());
        View llDetails = rootView.findViewById(R.id.llDetails);
        final ViewGroup.LayoutParams layoutParams = llDetails.getLayoutParams();
        // The details block is sized to the screen height minus the status bar.
        layoutParams.height = height - AppUtils2.getStatusBarHeight(getActivity());

        scrollView = rootView.findViewById(R.id.sv);

        playOptionLayout = rootView.findViewById(R.id.rlLyricsPlay);
        playOptionLayout.setVisibility(View.GONE);
        timeText = rootView.findViewById(R.id.tvTime);

        lyricsText = rootView.findViewById(R.id.tvLyrics);

        lyricsNotAvailableText = rootView.findViewById(R.id.tvLyricsNotAvailalble);
        lyricsNotAvailableText.setVisibility(View.GONE);
        shareButton = rootView.findViewById(R.id.btnShare);



        lyricsText.setVisibility(View.GONE);


        // The post waits for layout, when the scroll view has a height; for example, a height of
        // 1000 px gives lineHeight 100, and every row is spaced to that height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                viewHeight = scrollView.getHeight();
                if (viewHeight > 0) {

                    lineHeight = viewHeight / linesPerScreen;
                    setLineSpacing(lyricsText, lineHeight);
                }
            }
        });

        // Lyrics are requested only when the current track has details; the getMedia result is not
        // used.
        if (MusicService.playerService != null && MusicService.playerService.getCurrentTrack() != null && MusicService.playerService.getCurrentTrack().details != null) {

            MusicService.playerService.getCurrentTrack().details.getMedia();
            registerLyricsListener();

        }
        rootView.findViewById(R.id.ivBackArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
                    ((FullMusicPlayerFragment) getParentFragment()).goBack();
                    AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(),
                            AnalyticsAction.Minimize.toString(),
                            "",
                            0);
                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text shared is the displayed text, padding newlines trimmed off.
                String ly = lyricsText.getText().toString().trim();
                if (TextUtils.isEmpty(ly)) {
                    AppUtils2.makeToast(getActivity(), "Lyrics not available.", Toast.LENGTH_SHORT).show();
                } else {
                    if(MusicService.playerService== null || MusicService.playerService.getCurrentTrack() == null)
                    {
                        AppUtils2.makeToast(getActivity(), "Lyrics not available.", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    AnalyticsTracker.trackEvent(AnalyticsCategory.DynamicLyrics.toString(),
                            AnalyticsAction.Share_Initiated.toString(),
                            "",
                            0);
                    Intent i = new Intent(getActivity(), ShareLyricsActivityNew.class);
                    i.putExtra("last_position",currentLine );
                    i.putExtra("track",MusicService.playerService.getCurrentTrack() );
                    i.putExtra("lyrics",ly);
                    startActivity(i);
                }
            }
        });
        setScrollListeners();

        rootView.findViewById(R.id.ivPlayFromLyrics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int scrollY = scrollView.getScrollY();
                    if (lineHeight > 0) {
                        int currentLine = 0;
                        if (scrollY > 0) {
                            currentLine = scrollY / lineHeight;
                        }
                        LyricLine l = lyricLines.get(currentLine);
                        if (getParentFragment() instanceof FullMusicPlayerFragment) {

                            ((FullMusicPlayerFragment) getParentFragment()).seekTo((int) l.timeMs);
                            cancelScrollStop();
                            startLrcPlay();

                            ContentTracker.trackEvent("lyrics_play", null);
                            AnalyticsTracker.trackEvent(AnalyticsCategory.DynamicLyrics.toString(),
                                    AnalyticsAction.Play.toString(),
                                    "",
                                    0);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posted by scheduleScrollStop; it ends the touch-scroll mode and resumes timed highlighting.
     */
    private Runnable stopScrollRunnable = new Runnable() {
        @Override
        public void run() {
            cancelScrollStop();
            startLrcPlay();
        }
    };

    private void registerLyricsListener() {

        if (MusicService.playerService != null && MusicService.playerService.getCurrentTrack() != null) {
            PlayerService p = MusicService.playerService;
            // Loading is asynchronous, so the callback checks again that a current track exists
            // before it uses the result.
            p.loadLyrics(new PlayerService.StreamCallback() {
                @Override
                public void onLyricsFailed(String error) {
                    showLyricsUnavailable();
                }

                @Override
                public void onLyricsLoaded(String encryptedUrl, PlayerService.LyricsResult ly, long contentId) {

                    if (MusicService.playerService == null || MusicService.playerService.getCurrentTrack() == null) {
                        return;
                    }

                    // A result for a track that is no longer current is dropped.
                    if (contentId == MusicService.playerService.getCurrentTrack().getId()) {
                        lyricsData = ly;
                        // isTextFile marks lyrics without timing, which loadLyrics shows as plain
                        // text.
                        lyricsUnavailable = ly.isTextFile;
                        currentLyrics = ly.text;
                        // Scrolls back to the top before the new text replaces the old.
                        android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofInt(scrollView, "scrollY", 0);
                        animator.setDuration(500L);
                        animator.start();

                        loadLyrics();
                        if (shareButton != null) {
                            shareButton.setEnabled(true);
                        }
                    }
                }
            }, p.getCurrentTrack().getId());

        }
    }

    private void loadLyrics() {
        String lr = currentLyrics;
        if (lyricsUnavailable) {
            stopLrcPlay();
            showPlainLyrics(lr);
            return;
        }
        LyricsParser parser = new LyricsParser();
        lyricLines = parser.parse(lr);
        // When parsing yields null, nothing is shown and the previous text stays.
        if (lyricLines == null) {

            return;
        }

        setLyricsText(lr);

            // The timer starts only while the parent is showing the lyrics page.
            if(getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment  && ((FullMusicPlayerFragment) getParentFragment()).isLyricsPageShown() ) {
                startLrcPlay();
            }

    }

    private void setLyricsText(String lr) {
        paddingLines = linesPerScreen / 2;

        String paddingText = "";
        // Adds paddingLines - 1 newlines (4 when padding is 5); the newline before the first lyric
        // line makes 5 blank rows.
        for (int i = 0; i < paddingLines; i++) {
            if ((i != 0)) {
                paddingText = paddingText + "\n";
            }
        }
        for (int i = 0; i < lyricLines.size(); i++) {
            // The offset is read before the separating newline is added, so it points at the
            // newline before line i. For example, the first line "Hello" gets offset 4, and
            // seekToLine's span of length + 1 covers "\nHello".
            lineOffsets.put(i + "", paddingText.length());

            LyricLine line = lyricLines.get(i);
            if (TextUtils.isEmpty(paddingText)) {
                paddingText = line.text;
            } else {
                paddingText = paddingText + "\n" + line.text;
            }

        }


        // Trailing blank rows let the last line scroll up to the middle row as well.
        for (int i = 0; i < paddingLines; i++) {
            paddingText = paddingText + "\n";
        }
        lyricsText.setText(paddingText);
        // Shown only once the view is measured; otherwise startLrcPlay makes it visible after
        // measuring.
        if (viewHeight > 0) {
            lyricsText.setVisibility(View.VISIBLE);
            lyricsNotAvailableText.setVisibility(View.GONE);
        }
    }

    private void showPlainLyrics(String lr) {
        paddingLines = linesPerScreen / 2;
        String sc = "";
        for (int i = 0; i < paddingLines; i++) {
            if ((i != 0)) {
                sc = sc + "\n";
            }
        }
        // Same layout as the timed case: 5 blank rows, the text, then 5 trailing newlines.
        sc = sc + "\n" + lr;
        for (int i = 0; i < paddingLines; i++) {
            sc = sc + "\n";
        }

        lyricsText.setText(sc);
        lyricsText.setVisibility(View.VISIBLE);
        lyricsNotAvailableText.setVisibility(View.GONE);

    }

    /**
     * Scroll event handling
     */
    private void setScrollListeners() {
        if (scrollView == null) return;
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scroll events count only during a touch-driven scroll, not during the animated
                // scrolls from seekToLine.
                if (lyricsUnavailable) return;

                if (userScrolling) {

                    updateTimeText();

                    scheduleScrollStop();

                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!lyricsUnavailable) {
                    switch (event.getAction()) {
                        case android.view.MotionEvent.ACTION_DOWN:
                        case android.view.MotionEvent.ACTION_MOVE:
                            // This runs before userScrolling is set, so the play option appears
                            // from the second touch event of a gesture on.
                            onUserTouchScroll();
                            userScrolling = true;
                            if (scrollView.getScrollY() > 0) {
                                updateTimeText();
                            }
                            scheduleScrollStop();
                            break;

                        case android.view.MotionEvent.ACTION_UP:
                            scheduleScrollStop();
                            break;
                    }
                }
                // Returning false lets the scroll view still handle the touch and scroll.
                return false;
            }
        });

    }

    class LrcTask extends TimerTask {
        long startTimeMs = -1;

        @Override
        public void run() {

            AppLogger.logDebug("LrcTask", "LyricsFragment:::: LrcTask");

            // Records the first run's wall-clock time.
            if (startTimeMs == -1)
                startTimeMs = System.currentTimeMillis();

            try {

                // Once the fragment is detached from its activity, the task cancels its own timer.
                if (getActivity() != null) {


                    if (!userScrolling) {
                        // Runs on the Timer thread; seekToLine moves the view changes to the UI
                        // thread.
                        long position = MusicService.playerService.getCurrentPosition();
                        highlightLineAt(position);
                    }
                } else {
                    stopLrcPlay();
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public void setLineSpacing(TextView textView, int targetHeight) {
        // getFontMetricsInt(null) gives the font's line height, and the difference is added as
        // extra spacing. For example, a target of 100 with a 40 px font adds 60.
        int neededInC = targetHeight - textView.getPaint().getFontMetricsInt(null);
        textView.setLineSpacing(neededInC, 1);
    }

    private void updateTimeText() {
        if (lyricsUnavailable) return;
        try {
            int scrollY = scrollView.getScrollY();
            if (scrollY > 0 && lineHeight > 0) {
                // Same index as the play button uses, so the time shown is the time play would
                // seek to. For example, 65000 ms is passed as 65 seconds.
                int position = scrollY / lineHeight;
                LyricLine line = lyricLines.get(position);

                timeText.setText(AppUtils2.formatDuration((int)(line.timeMs/1000)));
                AppLogger.logDebug("showTimeText", "showTimeText::: If");
            } else {
                AppLogger.logDebug("showTimeText", "showTimeText::: Else");
                // At the very top, or before measuring, the first line's time is shown.
                LyricLine line = lyricLines.get(0);
                timeText.setText(AppUtils2.formatDuration((int)(line.timeMs/1000)));

            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @TargetApi(11)
    private void seekToLine(int i, boolean fromTouch) {

        Log.i("NewActivity", "seekLrc ::: " + i);
        if (currentLine != i) {
            currentLine = i;
            // Built off the UI thread: a black span covering the preceding newline and the line,
            // over text drawn in gray1.
            int colorContext = lineOffsets.get("" + currentLine);
            LyricLine line = lyricLines.get(i);


            final int pos = i;
            try {
                // The substring is only logged; a span past the end of the text throws here and
                // skips the redraw.
                final String lastSubString = lyricsText.getText().toString().substring(colorContext, colorContext + line.text.length() + 1);
                Log.i("seekLrc", "Position:" + colorContext + " to " + line.text.length());
                Log.i("seekLrc", "Position:" + currentLine + " subString:" + lastSubString);

                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString redSpannable = new SpannableString(lyricsText.getText().toString());
                redSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), colorContext, colorContext + line.text.length() + 1, 0);
                builder.append(redSpannable);

                // Skipped while the user is scrolling, so a touch is never overridden by an
                // automatic scroll.
                if (getActivity() != null && !userScrolling) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getActivity() != null) {

                                    lyricsText.setTextColor(getActivity().getResources().getColor(R.color.gray1));
                                    lyricsText.setText(builder, TextView.BufferType.SPANNABLE);

                                    int newY = pos * lineHeight;


                                    android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofInt(scrollView, "scrollY", (int) newY);
                                    animator.setDuration(500L);
                                    animator.start();

                                }
                            } catch(Exception ignore) {
                            }

                        }

                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void scheduleScrollStop() {
        if (lyricsUnavailable) return;

        AppLogger.logDebug("Lyrics Fragment", "Scroll:::: startScrollRun");
        // Each call removes the pending resume and posts a new one. As a result, timed play
        // resumes 1.5 s after the last touch or scroll event.
        handler.removeCallbacks(stopScrollRunnable);
        if (userScrolling) {
            AppLogger.logDebug("Lyrics Fragment", "Scroll:::: needToStopScrolling:" + userScrolling);
            handler.postDelayed(stopScrollRunnable, 1500);
        }
    }

    private void cancelScrollStop() {
        handler.removeCallbacks(stopScrollRunnable);
        hidePlayOption();

        // Clearing this lets LrcTask and seekToLine highlight and scroll again.
        userScrolling = false;

        AppLogger.logDebug("Lyrics Fragment", "Scroll:::: stopScrollRun");

    }

    private void onUserTouchScroll() {
        if (lyricsUnavailable) return;
        if (userScrolling && playOptionLayout.getVisibility() != View.VISIBLE) {
            AppLogger.logDebug("Lyrics Fragment", "Scroll:::: visiblePlayOption");
            playOptionLayout.setVisibility(View.VISIBLE);
        }
        // The timer stops for as long as the user is scrolling.
        stopLrcPlay();
    }

    public void highlightLineAt(long timeMs) {
        if (lyricLines == null || lyricLines.size() == 0) return;

        for (int i = 0; i < lyricLines.size(); i++) {

            LyricLine current = lyricLines.get(i);
            LyricLine next = i + 1 == lyricLines.size() ? null : lyricLines.get(i + 1);

            if ((timeMs >= current.timeMs && next != null && timeMs < next.timeMs) || (timeMs > current.timeMs && next == null)) {
                seekToLine(i, false);
                break;
            }
        }
    }


    public void showLyricsUnavailable() {
        // Returns before initViews has created the views.
        if (lyricsNotAvailableText == null) return;
        if (lyricsText == null) return;

        try {
            // With this flag set, the scroll and start methods return early.
            lyricsUnavailable = true;
            stopLrcPlay();

            currentLyrics = "Lyrics not available";
            lyricsNotAvailableText.setText("Lyrics not available");
            lyricsNotAvailableText.setVisibility(View.VISIBLE);
            lyricsText.setVisibility(View.GONE);

            hidePlayOption();

            shareButton.setEnabled(false);
        }catch (Exception e){
            AppLogger.logException(e);
        }


    }


    /*---------- LRC Task Management ----------*/

    public void startLrcPlay() {
        if (lyricsUnavailable) return;

        // Needs parsed lines; the height is measured here if the post in initViews has not run
        // yet.
        if (lyricLines != null && lyricLines.size() > 0) {
            if (viewHeight == 0) {
                viewHeight = scrollView.getHeight();
                lineHeight = viewHeight / linesPerScreen;
                setLineSpacing(lyricsText, lineHeight);
            }
            lyricsText.setVisibility(View.VISIBLE);
            lyricsNotAvailableText.setVisibility(View.GONE);

            AppLogger.logDebug("LrcTask", "LyricsFragment:::::::::: startLrcPlay");
            // Cancelling first guarantees that only one timer runs; the first tick has no delay.
            stopLrcPlay();
            if (lrcTimer == null) {
                lrcTimer = new Timer();
                lrcTask = new LrcTask();
                lrcTimer.scheduleAtFixedRate(lrcTask, 0, scrollIntervalMs);
            }
        }
    }

    /**
     * This cancels a running timer even while lyricsUnavailable is set; only the log is skipped
     * then.
     */
    public void stopLrcPlay() {
        if (lrcTimer != null) {
            lrcTimer.cancel();
            lrcTimer = null;
        }
        if (lyricsUnavailable) return;
        AppLogger.logDebug("LrcTask", "LyricsFragment:::::::::: stopLrcPlay");
    }

    /*---------- Helpers ----------*/

    /**
     * The full player's lyrics button; it shows selected while these lyrics are on screen.
     */
    public void setLyricsButton(View lyricsButton) {
        this.lyricsButton = lyricsButton;
        if (lyricsButton != null) {
            lyricsButton.setSelected(true);
        }
    }

    public void refreshLyrics() {
        // Requests lyrics again for whatever track is current now.
        if (MusicService.playerService != null && MusicService.playerService.getCurrentTrack() != null && MusicService.playerService.getCurrentTrack().details != null) {

            MusicService.playerService.getCurrentTrack().details.getMedia();

            registerLyricsListener();

        }

    }


    @Override
    public void onDestroyView() {
        // Stopping the timer keeps the task from polling after the view is gone, and the lyrics
        // button is deselected.
        stopLrcPlay();
        if (lyricsButton != null) {
            lyricsButton.setSelected(false);
        }
        super.onDestroyView();

    }

}
