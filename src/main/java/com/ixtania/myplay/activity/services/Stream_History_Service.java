/*
 * Sends the request through DataManager.fetchRecentlyPlayedList with a listener. The service stays
 * started until the listener hears success or failure, or until the call throws at once. Each of
 * these three paths calls stopSelf with this start's id.
 */
package com.ixtania.myplay.activity.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.Map;

/**
 * Asks the server for the user's stream history (the recently played list) in the background.
 * The service stops itself when the answer, or the failure, is in.
 */
public class Stream_History_Service extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        try {
            DataManager.getInstance(this).fetchRecentlyPlayedList(this, new ResponseListener() {
                // Nothing is done when the request begins, since only its end matters here.
                @Override
                public void onStart(int operationId) {
                }

                @Override
                public void onSuccess(int operationId, Map<String, Object> responseObjects) {
                    stopSelf(startId);
                }

                @Override
                public void onFailure(int operationId, ApiRequest.ErrorCode errorCode, String errorMessage) {
                    AppLogger.logMessage("stream history: " + errorMessage);
                    stopSelf(startId);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
            // Without this stop, a call that throws before any callback would leave the service
            // running.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
