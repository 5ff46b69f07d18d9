/*
 * Offers a list of sleep timer lengths. A pick clears any pending alarm for PlayerAlarmReceiver,
 * schedules a new one unless "Off" was picked, and confirms the choice in a toast. The minutes
 * array and the labels built from it share indexes, so the clicked index selects both.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.util.PlayerAlarmReceiver;

/**
 * Sleep mode: the user picks a time, after which playback is paused (an alarm to
 * PlayerAlarmReceiver). Choosing again replaces the earlier timer; "Off" cancels it.
 */
public class SleepModeDialog extends DialogFragment {

    /**
     * Index 0 means no timer and is labelled "Off"; the others become labels such as "15 min".
     */
    private static final int[] MINUTES = {0, 15, 30, 45, 60, 90};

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
                        // The click may arrive after the fragment has left its activity; nothing
                        // is scheduled then.
                        if (getActivity() == null) {
                            return;
                        }
                        // The alarm goes to PlayerAlarmReceiver, whose count-down-finished
                        // broadcast pauses the player service.
                        PlayerAlarmReceiver.cancelAlarm(getActivity());
                        // The delay is in milliseconds from elapsed real time, e.g. index 2 is 30
                        // × 60000 = 1,800,000 ms. The wakeup type counts the time the device
                        // sleeps and wakes it to deliver the alarm.
                        if (MINUTES[which] > 0) {
                            ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).set(
                                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MINUTES[which] * 60000L,
                                    PendingIntent.getBroadcast(getActivity(), 0, new Intent(getActivity(), PlayerAlarmReceiver.class),
                                            PendingIntent.FLAG_IMMUTABLE));
                        }
                        Toast.makeText(getActivity(), getString(R.string.full_player_setting_menu_Sleep_Mode)
                                + ": " + labels[which], Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
