package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.audiofx.AudioEffect;
import android.os.Build;

import com.ixtania.myplay.activity.IxtaniaApplication;

/**
 * Facts about the device and the installed app that are the same for the whole run.
 */
public class DeviceUtils {

    /** Device models that get their own handling. */
    public enum DeviceModel {
        MOTOE4PLUS,
        OTHER
    }

    public static DeviceModel getDeviceModel() {
        String model = Build.MODEL != null ? Build.MODEL.toLowerCase().replace(" ", "") : "";
        if (model.contains("motoe(4)plus") || model.contains("motoe4plus")) {
            return DeviceModel.MOTOE4PLUS;
        }
        return DeviceModel.OTHER;
    }

    /** True when the app came preinstalled in the device's system image. */
    public static boolean isOemDevice() {
        ApplicationInfo info = applicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** True for a debuggable build of the app. */
    public static boolean isDebugMode() {
        ApplicationInfo info = applicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** "true" when the device has a Dolby audio effect. */
    public static String isDolbySupported() {
        try {
            for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
                if (descriptor.implementor != null && descriptor.implementor.toLowerCase().contains("dolby")) {
                    return "true";
                }
            }
        } catch (RuntimeException e) {
            AppLogger.logException(e);
        }
        return "false";
    }

    /** The app and device part of the device offer query: "&package=...&manufacturer=...&model=...". */
    public static String getDeviceQueryParams(String packageName) {
        return "&package=" + IxtaniaApplication.urlEncode(packageName)
                + "&manufacturer=" + IxtaniaApplication.urlEncode(Build.MANUFACTURER)
                + "&model=" + IxtaniaApplication.urlEncode(Build.MODEL);
    }

    private static ApplicationInfo applicationInfo() {
        IxtaniaApplication application = IxtaniaApplication.getInstance();
        if (application == null) {
            return null;
        }
        Context context = application.getApplicationContext();
        return context != null ? context.getApplicationInfo() : null;
    }
}
