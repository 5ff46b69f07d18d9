package com.ixtania.myplay;

import android.app.Application;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixtania.myplay.activity.util.AppLogger;
import com.moengage.firebase.MoEFireBaseHelper;

/**
 * The app's push token: fetched from Firebase once MoEngage is set up, and passed to MoEngage,
 * whose listeners pass it on to the analytics SDK.
 */
public class MyFcmMessageListenerService {

    /**
     * Without a configured Firebase app (no google-services settings) there is no token; that is
     * logged and push stays off.
     */
    public static void initialize(final Application application) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult result) {
                    MoEFireBaseHelper.getInstance().passPushToken(application, result.getToken());
                }
            });
        } catch (IllegalStateException e) {
            AppLogger.logException(e);
        }
    }
}
