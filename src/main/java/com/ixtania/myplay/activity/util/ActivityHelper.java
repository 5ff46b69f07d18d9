package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.ixtania.myplay.activity.IxtaniaApplication;

/**
 * Tells a player screen, on the main thread and a short delay after the event, when the network
 * comes back after it was lost (so playback can go on), or when the screen itself posts an
 * action. A screen makes one when it resumes and stops it when it pauses.
 */
public class ActivityHelper {

    /** The state passed when the network came back. */
    public static final int STATE_CONNECTION_RESTORED = 100001;

    /** Hears of the events. */
    public interface ConnectionListener {
        /** The network came back (STATE_CONNECTION_RESTORED), or an action the screen posted. */
        default void onConnectionRestored(int state) {
        }
    }

    private final int delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionListener listener;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean networkLost;

    /** delayMillis: how long after an event the listener hears of it. */
    public ActivityHelper(int delayMillis) {
        this.delayMillis = delayMillis;
        try {
            connectivityManager = (ConnectivityManager) IxtaniaApplication.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    networkLost = true;
                }

                @Override
                public void onAvailable(Network network) {
                    if (networkLost) {
                        networkLost = false;
                        notifyAction(STATE_CONNECTION_RESTORED);
                    }
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            networkCallback = null;
            AppLogger.logException(e);
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /** Passes the action to the listener after the delay. */
    public void notifyAction(final int state) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectionListener current = listener;
                if (current != null) {
                    current.onConnectionRestored(state);
                }
            }
        }, delayMillis);
    }

    /** Stops watching the network and drops the events not yet passed on. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            networkCallback = null;
        }
    }
}
