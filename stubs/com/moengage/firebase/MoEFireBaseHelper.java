// Stand-in for the MoEngage Firebase module (not served by the registry): passes a push token the
// app hands it on to the registered listeners.
package com.moengage.firebase;

import android.content.Context;

import com.moengage.firebase.listener.FirebaseEventListener;

import java.util.ArrayList;
import java.util.List;

public final class MoEFireBaseHelper {

    private static final MoEFireBaseHelper INSTANCE = new MoEFireBaseHelper();

    private final List<FirebaseEventListener> listeners = new ArrayList<>();

    private MoEFireBaseHelper() {
    }

    public static MoEFireBaseHelper getInstance() {
        return INSTANCE;
    }

    public void addEventListener(FirebaseEventListener listener) {
        listeners.add(listener);
    }

    public void passPushToken(Context context, String token) {
        for (FirebaseEventListener listener : listeners) {
            listener.onTokenAvailable(token);
        }
    }
}
