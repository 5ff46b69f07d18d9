/*
 * Fetches the listing for one content type and returns it as a HomeListingResponse. The URL comes
 * from a stored template with @TYPE@, @USER_ID@ and @LANGUAGE_ID@ placeholders. If no template is
 * set, a default path on the API base is used, read through AppInfo at call time. The auth key is
 * appended after the placeholders are filled. Unlike most requests here, no device common
 * parameters are added. parseResponse returns the listing under "response", or throws
 * ParseFailedException.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The listing of one content type: {"response": HomeListingResponse}.
 */
public class ContentDetailsRequest extends BaseRequest {

    /**
     * Null or empty selects the default template. Otherwise the template must already contain a
     * query, because "&auth_key=" is appended to it.
     */
    private final String urlTemplate;
    private final String authKey;
    private final String userId;
    private final String contentType;

    public ContentDetailsRequest(Context context, String urlTemplate, String authKey, String userId, String contentType) {
        this.urlTemplate = urlTemplate;
        this.authKey = authKey;
        this.userId = userId;
        this.contentType = contentType;
    }

    @Override
    public int getOperationId() {
        return 200288;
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
            // No content details template is stored; the API base with its path stands in.
            url = AppInfo.getInstance(context).getApiUrl() + "content/details?type=@TYPE@&user_id=@USER_ID@";
        }
        // Each placeholder is replaced wherever it appears, and only the type is URL-encoded. The
        // default template has no @LANGUAGE_ID@, so language codes reach the URL only through a
        // stored template that contains it. With type "music" and user "7", the default gives
        // apiUrl + "content/details?type=music&user_id=7&auth_key=" + authKey.
        return url.replace("@TYPE@", IxtaniaApplication.urlEncode(contentType))
                .replace("@USER_ID@", userId)
                .replace("@LANGUAGE_ID@", DataManager.getInstance(context).getLanguageCodes())
                + "&auth_key=" + authKey;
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
            Type type = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {}.getType();
            IxtaniaResponse<HomeListingResponse> response = gson.fromJson(params.responseBody, type);
            // A null body or a null "response" falls through to the ParseFailedException below
            // rather than giving an empty result.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
