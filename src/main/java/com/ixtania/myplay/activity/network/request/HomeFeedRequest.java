/*
 * Fetches the user's language ids from the "user/languages" endpoint and keeps the raw answer in
 * private shared preferences, so getCachedResponse can serve it later. getServiceUrl must run
 * before parseResponse on the same instance, because it is what hands over the context
 * parseResponse writes with; without it the answer is returned but not stored. The network path
 * and the cache path go through the same static parse, so a stored body reads back the same way it
 * was first accepted.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The ids of the languages the user chose on the server: {"response": [String, ...]}. The last
 * answer is kept, so that getCachedResponse can give it without a request.
 */
public class HomeFeedRequest extends BaseRequest {

    /**
     * Preference file and key holding the last raw body; getCachedResponse and parseResponse both
     * depend on these names matching.
     */
    private static final String PREFS_NAME = "home_feed_request";
    private static final String KEY_RESPONSE = "response";
    private final String apiUrl;
    private final String userId;
    /**
     * Application context set by getServiceUrl; it stays null until then, and it outlives any
     * activity context passed in.
     */
    private Context context;

    public HomeFeedRequest(String apiUrl, String userId) {
        this.apiUrl = apiUrl;
        this.userId = userId;
    }

    /**
     * The language ids of the last answer, or null when none has been kept.
     */
    public static ArrayList<String> getCachedResponse(Context context) {
        // A missing key gives null, and null or "" returns null before any parsing.
        String body = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_RESPONSE, null);
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        // The body is parsed again on every call, so each caller gets a newly built list.
        return parse(body);
    }

    private static ArrayList<String> parse(String body) {
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Type type = new TypeToken<IxtaniaResponse<ArrayList<String>>>() {}.getType();
            IxtaniaResponse<ArrayList<String>> response = gson.fromJson(body, type);
            // Null when the body is empty or has no "response". A JSON array of strings yields the
            // list, and "[]" yields an empty one.
            return response != null ? response.getResponse() : null;
        } catch (Exception e) {
            AppLogger.logException(e);
            // Malformed JSON is logged and treated like a missing answer, so callers only ever see
            // a list or null.
            return null;
        }
    }

    @Override
    public int getOperationId() {
        return 200408;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getServiceUrl(Context context) {
        // Kept for parseResponse, which stores the answer.
        this.context = context.getApplicationContext();
        // The user id is appended as given, without URL encoding.
        return apiUrl + "user/languages?user_id=" + userId + DeviceInfo.getCommonParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // An error status gives no result; ApiRequest reports it as a server error.
        if (params.statusCode >= 400) {
            return null;
        }
        ArrayList<String> languageIds = parse(params.responseBody);
        // Null covers malformed JSON, an empty body and a missing "response"; an empty list still
        // passes.
        if (languageIds == null) {
            throw new ParseFailedException();
        }
        if (context != null) {
            // Stored only after a successful parse, so the cache never holds a body
            // getCachedResponse would reject. apply writes in the background, and each later
            // answer overwrites the earlier one.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_RESPONSE, params.responseBody).apply();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("response", languageIds);
        return result;
    }
}
