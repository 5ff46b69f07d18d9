/*
 * Asks the server for a password reset mail by POSTing the email and a key as a form to serverUrl.
 * The reply is parsed into the shared base response type and stored under "response". The
 * constructor stores the three values and takes no Context.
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
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a password reset mail for an email address.
 */
public class PasswordResetRequest extends BaseRequest {

    private final String serverUrl;
    private final String key;
    private final String email;

    public PasswordResetRequest(String serverUrl, String key, String email) {
        this.serverUrl = serverUrl;
        this.key = key;
        this.email = email;
    }

    @Override
    public int getOperationId() {
        return 200496;
    }

    @Override
    public String getServiceUrl(Context context) {
        // No path or parameters are added. Every value travels in the body.
        return serverUrl;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        // The pairs go in name, value order: email first, then key.
        return RequestHelper.form("email", email, "key", key);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // This is read outside the try, so its exceptions are not wrapped.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // Only the fields of BaseIxtaniaResponse are read. An empty body gives null under
            // "response" rather than an exception.
            result.put("response", gson.fromJson(body, BaseIxtaniaResponse.class));
            return result;
        } catch (Exception e) {
            // The failure is logged, then replaced by a ParseFailedException with a fixed message.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
