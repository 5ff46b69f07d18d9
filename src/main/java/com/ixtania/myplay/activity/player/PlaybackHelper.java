package com.ixtania.myplay.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixtania.myplay.activity.util.AppLogger;

/**
 * Binds screens to the PlayerService, so the service runs while they show it.
 */
public class PlaybackHelper {

    /**
     * A binding made by bindToService; pass it to unbindFromService to end it.
     */
    public static final class PlaybackHandle {
        private final Context context;
        private final ServiceConnection connection;

        private PlaybackHandle(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Starts the service if needed and binds the connection to it.
     *
     * @return the binding, or null when it could not be made
     */
    public static PlaybackHandle bindToService(Context context, ServiceConnection connection) {
        try {
            Context appContext = context.getApplicationContext();
            if (appContext.bindService(new Intent(appContext, PlayerService.class), connection,
                    Context.BIND_AUTO_CREATE)) {
                return new PlaybackHandle(appContext, connection);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Ends a binding; null does nothing.
     */
    public static void unbindFromService(PlaybackHandle handle) {
        if (handle == null) {
            return;
        }
        try {
            handle.context.unbindService(handle.connection);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
