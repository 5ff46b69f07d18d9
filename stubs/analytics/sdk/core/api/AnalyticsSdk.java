// Stand-in for the analytics SDK (not served by the registry): keeps the session state the app
// gives it and writes every event to Android's log; nothing is uploaded. getInstance() before
// init() throws, as the app's comments expect.
package analytics.sdk.core.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import analytics.sdk.core.api.event.AnalyticsEvent;

/**
 * init() builds a new single instance on each call, so a second call drops the user and token set
 * before, and it ignores the application and debug arguments. login() keeps the number as the user
 * that track() adds to each log line until logout() clears it, and the lifecycle callbacks log
 * only each resumed screen's class name.
 */
public final class AnalyticsSdk {

    private static final String TAG = "AnalyticsSdk";
    private static AnalyticsSdk instance;

    private final String appKey;
    private final String vertical;
    private final String source;
    private String affiliateId;
    private String fcmToken;
    private String userId;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks();

    private AnalyticsSdk(String appKey, String vertical, String affiliateId, String source) {
        this.appKey = appKey;
        this.vertical = vertical;
        this.affiliateId = affiliateId;
        this.source = source;
    }

    public static synchronized void init(Application application, String appKey, String vertical,
                                         String affiliateId, String source, boolean debug) {
        instance = new AnalyticsSdk(appKey, vertical, affiliateId, source);
    }

    public static synchronized AnalyticsSdk getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AnalyticsSdk.init() has not been called");
        }
        return instance;
    }

    /** Always the same object, so unregistering it undoes the registration. */
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public void track(AnalyticsEvent event) {
        Log.d(TAG, event.getName() + " " + event.getValues() + " user=" + userId);
    }

    public void sendAppLaunch() {
        Log.d(TAG, "APP_LAUNCH vertical=" + vertical + " source=" + source + " affiliate=" + affiliateId);
    }

    public void login(String msisdn, String operator, String loginType) {
        userId = msisdn;
        Log.d(TAG, "LOGIN " + loginType + " operator=" + operator);
    }

    public void logout() {
        userId = null;
        Log.d(TAG, "LOGOUT");
    }

    public void setAffiliateId(String affiliateId) {
        this.affiliateId = affiliateId;
    }

    public void setFcmToken(String token) {
        this.fcmToken = token;
    }

    private static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "screen " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
