package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One login or sign-up step. The step's name and the caller's parameters are posted as a form;
 * the answer is {"response": {"code": String, "message": String, "email": String}}, where code
 * "200" means the step succeeded; a step that signs the user in adds "user_id" and "token".
 */
public class LoginRequest extends BaseRequest {

    private final Map<String, Object> params;
    private final IxtaniaLoginType loginType;
    private final boolean isSync;

    public LoginRequest(Context context, Map<String, Object> params, IxtaniaLoginType loginType, boolean isSync) {
        this.params = params;
        this.loginType = loginType;
        this.isSync = isSync;
    }

    /**
     * Sends the step at once and reports to the listener, for callers that do not run the request
     * through ApiRequest themselves.
     */
    public LoginRequest(Context context, Map<String, Object> params, IxtaniaLoginType loginType, boolean isSync,
                        ResponseListener listener) {
        this(context, params, loginType, isSync);
        new ApiRequest().execute(this, listener, context);
    }

    @Override
    public int getOperationId() {
        return 200451;
    }

    @Override
    public String getRequestBody() {
        // login_type and is_sync first, then each parameter as given; a null map adds none.
        StringBuilder body = new StringBuilder();
        body.append("login_type=").append(loginType).append("&is_sync=").append(isSync ? 1 : 0);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                body.append('&').append(IxtaniaApplication.urlEncode(entry.getKey())).append('=')
                        .append(IxtaniaApplication.urlEncode(String.valueOf(entry.getValue())));
            }
        }
        return body.toString();
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getServiceUrl(Context context) {
        return AppInfo.getInstance(context).getApiUrl() + "user/login?login_type=" + loginType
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
            JSONObject response = new JSONObject(params.responseBody).getJSONObject("response");
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("response_key_object_login_code", response.optString("code", ""));
            result.put("response_key_object_login_type", loginType);
            // Message and email go in only when the answer has them.
            if (response.has("message")) {
                result.put("message", response.optString("message"));
            }
            if (response.has("email")) {
                result.put("email", response.optString("email"));
            }
            if (response.has("user_id")) {
                result.put("user_id", response.optString("user_id"));
            }
            if (response.has("token")) {
                result.put("token", response.optString("token"));
            }
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
