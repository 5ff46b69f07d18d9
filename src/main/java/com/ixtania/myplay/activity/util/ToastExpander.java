/*
 * Keeps a Toast visible longer than the system durations by showing it again from a background
 * thread until the requested time has passed.
 */
package com.ixtania.myplay.activity.util;

import android.widget.Toast;

public class ToastExpander {


    /**
     * duration is in milliseconds; 0 still shows once, a negative value never shows.
     */
    public static void showFor(final Toast toast, final long duration) {
        toast.setDuration(Toast.LENGTH_SHORT);
        new Thread(new Runnable() {
            long elapsed = 0;

            @Override
            public void run() {
                try {
                    while (elapsed <= duration) {
                        long now = System.currentTimeMillis();
                        toast.show(); //show the toast
                        Thread.sleep(1750); //sleep slightly less than Toast.LENGTH_SHORT
                        // Wall-clock time, about 1750 ms a pass: for 5000 the loop runs at 0,
                        // ~1750 and ~3500, then stops at ~5250.
                        elapsed += System.currentTimeMillis() - now; //add the duration
                    }
                } catch (InterruptedException e) {

                    AppLogger.logDebug("ToastExpander", e.toString());

                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }).start();

    }
}
