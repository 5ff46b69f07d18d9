// Stand-in for the MoEngage SDK (not served by the registry): the app's launcher intent.
package com.moe.pushlibrary.utils;

import android.content.Context;
import android.content.Intent;

public final class MoEHelperUtils {

    private MoEHelperUtils() {
    }

    public static Intent getLauncherActivityIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
