/*
 * Sends a POST to user/login/provider on the API base URL of AppInfo, since the URL template
 * passed in is empty. The form body starts with login_type and then appends every entry of the
 * params map. parseResponse reads only the "code" field of the JSON answer and returns it as a
 * string. It returns the login type alongside it, so the caller can tell which provider the result
 * is for.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs the user in with an outside account (the provider's token and details in params):
 * "response_key_object_login_code" is "200" when signed in.
 */
public class ProviderLoginRequest extends BaseRequest {

    private final Map<String, Object> params;
    private final IxtaniaLoginType loginType;

    public ProviderLoginRequest(Context context, Map<String, Object> params, IxtaniaLoginType loginType) {
        this.params = params;
        this.loginType = loginType;
    }

    @Override
    public int getOperationId() {
        return 200451;
    }

    @Override
    public String getServiceUrl(Context context) {
        return RequestHelper.url(context, "", "user/login/provider");
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        // The login type goes in through String.valueOf, so the server receives its string form.
        // It is always the first pair.
        String body = RequestHelper.form("login_type", loginType);
        // A null map sends just the login_type pair. Otherwise each entry adds "&name=value" in
        // the map's iteration order, so {token: t1} gives login_type=...&token=t1.
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                body = body + "&" + RequestHelper.form(param.getKey(), param.getValue());
            }
        }
        return body;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        String body = RequestHelper.body(params);
        try {
            Map<String, Object> result = new HashMap<String, Object>();
            JSONObject json = new JSONObject(body);
            // optString gives "" when code is absent and the text form of a number otherwise, so a
            // numeric 200 and a string "200" both end up as "200". Malformed JSON throws from the
            // JSONObject constructor and becomes a ParseFailedException below.
            result.put("response_key_object_login_code", json.optString("code"));
            result.put("response_key_object_login_type", loginType);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
