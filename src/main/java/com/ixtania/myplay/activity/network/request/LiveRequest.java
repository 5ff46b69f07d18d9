/*
 * Builds the podcast stream address from the content id, the user id stored in preferences and
 * three flags, always on the API base with no template. Parsing walks the org.json tree directly
 * instead of mapping the body to a class. parseResponse returns null on an error status and the
 * two stream values on success; otherwise it throws ParseFailedException.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stream address of a podcast episode: {"node": {"data": {"url": String, "ttl": long}}}. The
 * player sends it with ApiRequest.execute(request, context) and reads the body itself;
 * parseResponse gives the same two values as "handle" and "ttl".
 */
public class LiveRequest extends BaseRequest {

    private final String contentId;
    /**
     * Each flag is sent as 1 or 0.
     */
    private final boolean download;
    private final boolean stream;
    private final boolean hd;

    public LiveRequest(String contentId, boolean download, boolean stream, boolean hd) {
        this.contentId = contentId;
        this.download = download;
        this.stream = stream;
        this.hd = hd;
    }

    @Override
    public int getOperationId() {
        return 200295;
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
        String userId = AppPreferences.getInstance(context).getUserId();
        // Example: download true, stream false and hd true give "&download=1&stream=0&hd=1". The
        // content id and user id are appended without encoding, and a null one becomes "null".
        return AppInfo.getInstance(context).getApiUrl() + "podcast/stream?content_id=" + contentId + "&user_id=" + userId
                + "&download=" + (download ? 1 : 0) + "&stream=" + (stream ? 1 : 0) + "&hd=" + (hd ? 1 : 0)
                + DeviceInfo.getCommonParams(context);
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
            // getJSONObject throws JSONException when "node" or "data" is missing or not an
            // object, which ends at the ParseFailedException below.
            JSONObject data = new JSONObject(params.responseBody).getJSONObject("node").getJSONObject("data");
            Map<String, Object> result = new HashMap<String, Object>();
            // "url" is required, so a missing one throws. "ttl" is optional: optLong gives 0 when
            // it is missing or not a number.
            result.put("handle", data.getString("url"));
            result.put("ttl", data.optLong("ttl"));
            return result;
        } catch (Exception e) {
            // Logged only; the caller gets ParseFailedException without the cause.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
