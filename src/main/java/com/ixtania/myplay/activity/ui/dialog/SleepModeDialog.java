package com.ixtania.myplay.activity.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.player.MusicService;

/**
 * Sleep mode: the user picks a time, after which playback is paused. Choosing again replaces the
 * earlier timer; "Off" cancels it.
 */
public class SleepModeDialog extends DialogFragment {

    private static final int[] MINUTES = {0, 15, 30, 45, 60, 90};

    private static final Handler timerHandler = new Handler(Looper.getMainLooper());

    private static final Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            if (MusicService.playerService != null && MusicService.playerService.isPlaying()) {
                MusicService.playerService.pausePlayback2();
            }
        }
    };

    public static SleepModeDialog newInstance() {
        return new SleepModeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] labels = new String[MINUTES.length];
        labels[0] = "Off";
        for (int i = 1; i < MINUTES.length; i++) {
            labels[i] = MINUTES[i] + " min";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.full_player_setting_menu_Sleep_Mode)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        timerHandler.removeCallbacks(pauseRunnable);
                        if (MINUTES[which] > 0) {
                            timerHandler.postDelayed(pauseRunnable, MINUTES[which] * 60000L);
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.full_player_setting_menu_Sleep_Mode)
                                    + ": " + labels[which], Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
