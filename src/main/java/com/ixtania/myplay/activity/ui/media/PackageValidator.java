package com.ixtania.myplay.activity.ui.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Decides which apps may browse the music service's content: this app, the system, and apps
 * allowed to control media sessions (such as the car and assistant apps that hold
 * MEDIA_CONTENT_CONTROL).
 */
public class PackageValidator {

    private final PackageManager packageManager;

    public PackageValidator(Context context) {
        packageManager = context.getPackageManager();
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        if (callingPackage == null || callingPackage.equals(context.getPackageName())) {
            return callingPackage != null;
        }
        return packageManager.checkPermission(Manifest.permission.MEDIA_CONTENT_CONTROL, callingPackage)
                == PackageManager.PERMISSION_GRANTED;
    }
}
