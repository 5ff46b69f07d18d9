/*
 * Plays one audio file, given by Uri, inside a dialog with a play/pause button, a seek bar and
 * title and album text from a MediaItem. onCreate builds the views, creates the MediaPlayer and
 * starts playback. progressUpdater then moves the seek bar every 100 ms through the shared Handler
 * until dismiss removes it. The seek bar works in percent (0 to 100), and two helpers convert
 * between percent and milliseconds in whole seconds. pausePlayback and resumePlayback go through
 * the play/pause button's click handler, with resumeAfterPause and pausedPosition remembering
 * whether and where to resume.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.LocalBrowserIntentReceiverActivity;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.io.IOException;

public class LocalPlayerDialog extends Dialog implements MediaPlayer.OnCompletionListener,SeekBar.OnSeekBarChangeListener {

    private Context context;
    private ImageView trackImage;
    private ImageView playPauseButton;
    private TextView songNameView;
    private TextView albumView;
    private MediaPlayer mediaPlayer;
    private String mediaUrl;
    private final Uri uri;
    private SeekBar seekBar;
    private MediaItem mediaItem;

    /**
     * Set on each pause and after each seek; pressing play seeks here first, so playback continues
     * from the last pause or seek point.
     */
    private int pausedPosition;

    private Handler handler = new Handler();

    public LocalPlayerDialog(Context context, Uri pathToSave, MediaItem item) {
        super(context);
        this.context = context;
        this.mediaItem = item;
        this.uri = pathToSave;
    }
    /**
     * reset lets the same player be prepared again, and prepare blocks until ready, so start can
     * follow at once. An error is only printed, which leaves the button icon and seek bar
     * unchanged.
     */
    private void startPlayback(){
        try {
            mediaPlayer.reset();
            // The Uri itself, so a content: file plays as a file: one does.
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.icon_pause_new_white);
            seekBar.setProgress(0);
            // A maximum of 100 matches the percent values from calculateProgress.
            seekBar.setMax(100);
            scheduleProgressUpdates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void dismiss() {

        // Callbacks are removed before the handler and player are set to null, because
        // progressUpdater reads both on each tick.
        handler.removeCallbacks(progressUpdater);
        mediaUrl = null;
        trackImage = null;
        playPauseButton = null;
        songNameView = null;
        albumView = null;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        mediaPlayer = null;
        seekBar = null;
        handler = null;

        super.dismiss();
    }
    /**
     * Reposts itself 100 ms after each run, so it keeps running until the callbacks are removed.
     */
    private Runnable progressUpdater=new Runnable() {
        @Override
        public void run() {
            final long totalDuration = mediaPlayer.getDuration();
            final long currentDuration = mediaPlayer.getCurrentPosition();
            final int progressPc = calculateProgress(currentDuration, totalDuration);
            seekBar.setProgress(progressPc);
            handler.postDelayed(this, 100);
        }
    };
    /**
     * Both times are cut to whole seconds before dividing: 45,600 ms of 180,300 ms gives 45 / 180
     * = 0.25, then 25.0 and a result of 25.
     */
    public int calculateProgress(long elapsedTime, long totalTime) {
        int progress;
        elapsedTime = (int) (elapsedTime / 1000);
        totalTime = (int) (totalTime / 1000);
        Double val = ((double)elapsedTime/ (double)totalTime) * 100;
        progress = val.intValue();
        return progress;
    }

    /**
     * Returns false when the package has no launch intent or starting it throws. On success the
     * dialog closes. The logo passes this app's own package name.
     */
    public boolean launchApp(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // CLEAR_TOP brings an existing instance of the launch activity forward by finishing
            // the activities above it, and NO_ANIMATION skips the transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
            dismiss();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Sets the flag only when something is actually playing, then reuses the button's click
     * handler so pausedPosition and the icon are updated the same way as for a tap.
     */
    public void pausePlayback() {
        if(mediaPlayer.isPlaying()) {
            resumeAfterPause = true;
            playPauseButton.performClick();
        }
    }

    public int calculateSeekPosition(int progress, int duration) {
        int seekto = 0;
        // Whole seconds again: progress 25 and a duration of 180,500 ms give 0.25 × 180 = 45.0,
        // then 45 × 1000 = 45,000 ms, so the result is always a whole second.
        seekto = (int)((progress / 100.0) * (duration/1000)) * 1000;

        return seekto;
    }
    boolean resumeAfterPause = false;
    public void resumePlayback() {
        // Resumes only after a pausePlayback that actually paused, and only if that pause came
        // after the 0 ms mark.
        if(!mediaPlayer.isPlaying() && resumeAfterPause && pausedPosition > 0) {
            resumeAfterPause = false;
            playPauseButton.performClick();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the file closes the dialog, which releases the player.
        dismiss();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_local_player);

        trackImage = (ImageView) findViewById(R.id.ivTrack);
        playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
        songNameView = (TextView) findViewById(R.id.tvSongName);
        albumView = (TextView) findViewById(R.id.tvAlbum);
        seekBar = (SeekBar)findViewById(R.id.seekbar_audio);
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        pausedPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.pause();
                        playPauseButton.setImageResource(R.drawable.icon_play_new_white);
                    }
                } else {
                    if (mediaPlayer != null) {
                        ((LocalBrowserIntentReceiverActivity)context).notifyPlaybackStarted();
                        // Seeking before start makes playback continue from the last pause or seek
                        // point, not from where the player stopped.
                        mediaPlayer.seekTo(pausedPosition);
                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.drawable.icon_pause_new_white);
                    }
                }
            }
        });
        findViewById(R.id.ivLogo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchApp(context, context.getPackageName());

            }
        });
        mediaUrl = uri.toString();
        String title = mediaItem.getTitle();
        songNameView.setText(title);
        String album = mediaItem.getAlbumName();
        albumView.setText(album);
        // Loads the image after the view has been laid out; the null check covers a dismiss that
        // happens before this runs. The image source comes from the item's file path.
        albumView.post(new Runnable() {

            @Override
            public void run() {
                if(trackImage != null) {
                    final String songThumbnailUrl = mediaItem.getFilePath();
                    AppUtils2.loadImage(songThumbnailUrl, trackImage);
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // Must come after the player is created and after the seek bar and button views are found,
        // because startPlayback uses all three.
        startPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic updates during a drag so the bar doesn't jump back under the user's
        // finger.
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            handler.removeCallbacks(progressUpdater);
            int totalDuration = mediaPlayer.getDuration();
            int currentPosition = calculateSeekPosition(seekBar.getProgress(), totalDuration);
            // The seek target is also kept as pausedPosition, so a later play press continues from
            // here; an IllegalStateException from the player is logged.
            mediaPlayer.seekTo(currentPosition);
            pausedPosition = currentPosition;
            scheduleProgressUpdates();
        } catch(IllegalStateException e) {
            AppLogger.logException(e);
        }
    }

    public void scheduleProgressUpdates() {
        // The first tick runs 100 ms after this call, and each tick schedules the next.
        handler.postDelayed(progressUpdater, 100);
    }
}
