/*
 * Builds the live-station address for one radio and time window, and reads the answer into a list
 * of LiveStation. Unlike the other requests here, the user id comes from the constructor, while
 * store and country are still read from preferences at send time. parseResponse returns null on an
 * error status and the list under "result_key_object_media_items" on success; otherwise it throws
 * ParseFailedException.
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
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live radio stations (LIVERADIO_LIST template) of one radio between two times:
 * {"response": [LiveStation, ...]}.
 */
public class LiveRadioRequest extends BaseRequest {

    private final String urlTemplate;
    /**
     * Must be non-null, because String.replace throws NullPointerException on a null replacement.
     */
    private final String userId;
    private final long start;
    private final long end;
    /**
     * May be null; it is then sent as an empty value.
     */
    private final String radioId;

    public LiveRadioRequest(String urlTemplate, String userId, long start, long end, String radioId) {
        this.urlTemplate = urlTemplate;
        this.userId = userId;
        this.start = start;
        this.end = end;
        this.radioId = radioId;
    }

    @Override
    public int getOperationId() {
        return 200294;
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
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String url = urlTemplate;
        if (TextUtils.isEmpty(url)) {
            // Before the settings request has stored the template, the API base with the radio path
            // stands in.
            url = AppInfo.getInstance(context).getApiUrl()
                    + "radio/live?radio_id=@RADIO_ID@&start=@START@&end=@END@&user_id=@USER_ID@";
        }
        // None of the values is URL-encoded. Example: radioId "r1", start 100 and end 200 on the
        // fallback give "radio/live?radio_id=r1&start=100&end=200&user_id=<id>". @STORE_ID@ and
        // @COUNTRY_ID@ only take effect when a stored template contains them, since the fallback
        // has neither.
        return url.replace("@RADIO_ID@", radioId != null ? radioId : "")
                .replace("@START@", start + "")
                .replace("@END@", end + "")
                .replace("@USER_ID@", userId)
                .replace("@STORE_ID@", appPreferences.getStoreId() + "")
                .replace("@COUNTRY_ID@", appPreferences.getCountryId());
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // An error status gives no result; ApiRequest reports it as a server error.
        if (params.statusCode >= 400) {
            return null;
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            // The TypeToken subclass keeps List<LiveStation> as the generic argument, so Gson
            // builds LiveStation objects rather than maps.
            Type type = new TypeToken<IxtaniaResponse<List<LiveStation>>>() {}.getType();
            IxtaniaResponse<List<LiveStation>> response = gson.fromJson(params.responseBody, type);
            // An empty JSON array gives an empty list, which passes; only a null wrapper or a
            // missing "response" falls through.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                // This key differs from "response", so receivers of this result must read this
                // one.
                result.put("result_key_object_media_items", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Thrown alike for malformed JSON, an empty body or a missing "response".
        throw new ParseFailedException();
    }
}
