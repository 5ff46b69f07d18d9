package com.ixtania.myplay.activity.manager.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;

/**
 * The session with the API: the base URLs of its services and the key the requests send, and the
 * app's own version. All service URLs grow from one base URL, the string resource api_base_url,
 * and the API hosts some requests name in full are sent there too (toServiceUrl), so pointing
 * that one setting elsewhere moves the whole app.
 */
public class AppInfo {

    private static AppInfo instance;

    private final Context context;
    private String baseUrl;

    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo(context.getApplicationContext());
        }
        return instance;
    }

    private AppInfo(Context context) {
        this.context = context;
        refresh();
    }

    /** Reads the base URL setting again. */
    public void refresh() {
        String url = context.getString(R.string.api_base_url);
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /**
     * The address a request for url goes to: a URL that names one of the API's own hosts
     * (api_hosts) keeps its path and query under the base URL; any other URL is left as it is.
     */
    public String toServiceUrl(URL url) {
        for (String host : context.getResources().getStringArray(R.array.api_hosts)) {
            if (host.equalsIgnoreCase(url.getHost())) {
                return baseUrl + url.getFile().replaceFirst("^/", "");
            }
        }
        return url.toString();
    }

    /** The API's base; request paths are appended to it ("user/favorite/..."). */
    public String getApiUrl() {
        return baseUrl;
    }

    public String getContentUrl() {
        return baseUrl + "content/";
    }

    /** The pay pages; callers append "?auth=..." or "/recharge?...". */
    public String getPayUrl() {
        return baseUrl + "pay";
    }

    /** Download and delivery status; like the pay URL, callers append the query. */
    public String getDownloadUrl() {
        return baseUrl + "download";
    }

    public String getActivityUrl() {
        return baseUrl + "activity/";
    }

    public String getAffiliateUrl() {
        return baseUrl + "affiliate/";
    }

    public String getCouponUrl() {
        return baseUrl + "coupon/";
    }

    /** The key the content and user requests send: this device's hardware id. */
    public String getAuthKey() {
        return DeviceInfo.getInstance(context).getHardwareId();
    }

    /** The app's version code. */
    public String getAppCode() {
        PackageInfo info = packageInfo();
        return info != null ? String.valueOf(info.versionCode) : "0";
    }

    /** The app's version name. */
    public String getAppVersion() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The message of a device offer response: "message" at the top or in "response"; empty when
     * the body holds none.
     */
    public String parseOfferMessage(String body, Context context) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject response = json.optJSONObject("response");
            if (response != null && response.has("message")) {
                return response.optString("message", "");
            }
            return json.optString("message", "");
        } catch (JSONException e) {
            AppLogger.logException(e);
            return "";
        }
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
