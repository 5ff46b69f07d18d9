package com.ixtania.myplay.activity.util;

import android.app.Application;

import com.ixtania.myplay.MoEngageFirebaseCallback;
import com.moengage.core.MoEngage;

import java.util.HashSet;

public class MoEngageInitializer {

    private static MoEngage moEngageInstance = null;

    /**
     * The instance is built on the first call only; later calls return it and ignore their
     * arguments. The Firebase callback is registered only during that first build.
     */
    public static MoEngage getInstance(Application application, com.moengage.core.g.i_2 inAppListener) {
        if (moEngageInstance == null) {
            MoEngage.Builder moEngageBuilder = new MoEngage.Builder(application, "YOUR_MOENGAGE_APP_ID");
            moEngageBuilder.h(inAppListener);
            moEngageBuilder.f(new com.moengage.core.g.e_2(false, new HashSet<>()));
            moEngageBuilder.g(new com.moengage.core.g.g_2(5, false));
            moEngageInstance = moEngageBuilder.build();
            com.moengage.firebase.a_2.e().c(new MoEngageFirebaseCallback());

            return moEngageInstance;
        }

        return moEngageInstance;
    }
}
