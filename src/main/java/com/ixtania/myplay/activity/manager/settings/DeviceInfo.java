package com.ixtania.myplay.activity.manager.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import java.util.UUID;

/**
 * The device the app runs on: its ids, model and system, and the query parameters that describe
 * it to the API.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private final Context context;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceInfo(Context context) {
        this.context = context;
    }

    /** The device's Android id, stable for this app on this device. */
    public String getHardwareId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** A new id for each play session (a song or a video played). */
    public String getSessionId() {
        return UUID.randomUUID().toString();
    }

    public String getUserId() {
        return AppPreferences.getInstance(context).getUserId();
    }

    public String getOsName() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null ? manager.getNetworkOperatorName() : "";
    }

    /** The HTTP user agent of the system; the handler is the caller's main-thread handler. */
    public String getUserAgent(Context context, Handler handler) {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    /** The Wi-Fi MAC address, as far as the system still gives it to apps. */
    public String getMacAddress(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
        return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
    }

    public static String getBuildProduct() {
        return Build.PRODUCT;
    }

    public static String getBuildDevice() {
        return Build.DEVICE;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    /** A value as it goes into a query string (URL-encoded, UTF-8). */
    public static String encode(String value) {
        return IxtaniaApplication.urlEncode(value);
    }

    /** The device part of a query: "&hardware_id=...&device_model=...&os_version=...". */
    public static String getDeviceParams(Context context) {
        return "&hardware_id=" + IxtaniaApplication.urlEncode(getInstance(context).getHardwareId())
                + "&device_model=" + IxtaniaApplication.urlEncode(getBuildModel())
                + "&os_version=" + IxtaniaApplication.urlEncode(Build.VERSION.RELEASE);
    }

    /** The parameters every user request carries: platform, app version and the device part. */
    public static String getCommonParams(Context context) {
        return "&device_os=android&app_version=" + AppInfo.getInstance(context).getAppCode()
                + getDeviceParams(context);
    }
}
