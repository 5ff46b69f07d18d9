package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The backgrounds offered for sharing lyrics as an image:
 * {"response": [{"bg_color": String, "bg_img_path": String, "text_color": String}, ...]}. The
 * result map holds the whole body under "response", as the screen keeps it as its cache.
 */
public class HeaderBannerRequest extends BaseRequest {

    private String urlTemplate;
    private String language;

    /**
     * For reading a stored answer with parseResponse(String).
     */
    public HeaderBannerRequest() {
    }

    public HeaderBannerRequest(String urlTemplate, String language) {
        this.urlTemplate = urlTemplate;
        this.language = language;
    }

    /**
     * The result map of an answer body: the body under "response", or null for a body that is
     * not a JSON object with a "response" array.
     */
    public Map<String, Object> parseResponse(String body) {
        try {
            if (TextUtils.isEmpty(body) || new JSONObject(body).optJSONArray("response") == null) {
                return null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("response", body);
        return result;
    }

    @Override
    public int getOperationId() {
        return 200454;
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
        String url = urlTemplate;
        if (TextUtils.isEmpty(url)) {
            // No backgrounds template is stored; the API base with its path stands in.
            url = AppInfo.getInstance(context).getApiUrl() + "lyrics/backgrounds?language=@LANGUAGE@";
        }
        return url.replace("@LANGUAGE@", language != null ? language : "") + DeviceInfo.getCommonParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // An error status gives no result; ApiRequest reports it as a server error.
        if (params.statusCode >= 400) {
            return null;
        }
        Map<String, Object> result = parseResponse(params.responseBody);
        if (result == null) {
            throw new ParseFailedException();
        }
        return result;
    }
}
