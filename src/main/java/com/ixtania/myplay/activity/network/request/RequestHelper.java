package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;

/**
 * What the requests share: their URLs and form bodies, and the first look at an answer. A URL
 * template stored from the settings request has its placeholders filled; a base URL (ending in
 * "/") gets the endpoint's path; with neither, the path goes on the API base URL of AppInfo.
 */
final class RequestHelper {

    private RequestHelper() {
    }

    /**
     * The URL for an endpoint: the template filled when it is a template, base + path when it is
     * a base URL, AppInfo's API URL + path when it is empty.
     */
    static String url(Context context, String template, String path) {
        if (TextUtils.isEmpty(template)) {
            return AppInfo.getInstance(context).getApiUrl() + path;
        }
        if (template.endsWith("/")) {
            return template + path;
        }
        return fill(context, template);
    }

    /**
     * Fills the user, store and country placeholders of a stored template.
     */
    static String fill(Context context, String template) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        return template
                .replace("<user_id>", appPreferences.getUserId())
                .replace("@USER_ID@", appPreferences.getUserId())
                .replace("@STORE_ID@", appPreferences.getStoreId() + "")
                .replace("@COUNTRY_ID@", appPreferences.getCountryId());
    }

    /**
     * Appends one query parameter, URL-encoded; a null value is sent empty.
     */
    static String add(String url, String name, Object value) {
        return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + encode(value);
    }

    /**
     * A form body of name, value pairs: form("a", 1, "b", "x y") gives "a=1&b=x+y".
     */
    static String form(Object... namesAndValues) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(namesAndValues[i]).append('=').append(encode(namesAndValues[i + 1]));
        }
        return body.toString();
    }

    /**
     * The body of a good answer. An HTTP error status is a ResponseException, an empty body a
     * ParseFailedException.
     */
    static String body(RequestParams params) throws ResponseException, ParseFailedException {
        if (params.statusCode >= 400) {
            throw new ResponseException();
        }
        if (TextUtils.isEmpty(params.responseBody)) {
            throw new ParseFailedException("Empty response.");
        }
        return params.responseBody;
    }

    private static String encode(Object value) {
        return IxtaniaApplication.urlEncode(value == null ? "" : String.valueOf(value));
    }
}
