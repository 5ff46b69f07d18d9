package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.content.Context;

import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.manager.DataManager;

import java.util.Map;

/**
 * The home screen's start-up work with the API: setting the shared managers up, registering the
 * device once, and getting the partner's token for a user signed in through a partner. The
 * answers are kept by the data manager; failures are only logged, the app goes on without them.
 */
public class StartupHelper {

    private static final String TAG = "StartupHelper";

    private StartupHelper() {
    }

    /** Sets up the data manager and the image loader ahead of the screen's first use. */
    public static void initialize(Context context, Activity activity) {
        DataManager.getInstance(context.getApplicationContext());
        ImageLoader.getInstance(context);
    }

    /** Registers this device with the API (done while the settings say it is not registered). */
    public static void registerDevice(Context context) {
        DataManager.getInstance(context).registerThisDevice(new LoggingListener("registerDevice"));
    }

    /** Gets a new partner token with the partner's app id and key (once a day). */
    public static void refreshPartnerToken(Context context, String appId, String appKey) {
        DataManager.getInstance(context).refreshPartnerToken(appId, appKey, new LoggingListener("refreshPartnerToken"));
    }

    /** Gets the partner token for the partner's service id. */
    public static void fetchPartnerToken(Context context, String serviceId) {
        DataManager.getInstance(context).fetchPartnerToken(serviceId, new LoggingListener("fetchPartnerToken"));
    }

    /** Logs how a start-up request ended. */
    private static class LoggingListener implements ResponseListener {
        private final String name;

        LoggingListener(String name) {
            this.name = name;
        }

        @Override
        public void onStart(int operationId) {
        }

        @Override
        public void onSuccess(int operationId, Map<String, Object> responseObjects) {
            AppLogger.logDebug(TAG, name + " done");
        }

        @Override
        public void onFailure(int operationId, ApiRequest.ErrorCode errorCode, String message) {
            AppLogger.logDebug(TAG, name + " failed: " + errorCode + " " + message);
        }
    }
}
