/*
 * Posts a share to social/share with the network and message as form fields, and decodes the reply
 * into the shared base response type under "response". Both values are fixed at construction, so
 * the URL carries no parameters.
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
import com.ixtania.myplay.activity.data.dao.ixtania.SocialNetwork;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares a message to a social network on the user's behalf.
 */
public class SocialShareRequest extends BaseRequest {

    private final String message;
    private final SocialNetwork socialNetwork;

    public SocialShareRequest(Context context, String message, SocialNetwork socialNetwork) {
        this.message = message;
        this.socialNetwork = socialNetwork;
    }

    @Override
    public int getOperationId() {
        return 200490;
    }

    @Override
    public String getServiceUrl(Context context) {
        return RequestHelper.url(context, "", "social/share");
    }

    @Override
    public HttpMethod getRequestMethod() {
        // POST because the message travels in the form body rather than in the URL.
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        // The arguments alternate name and value: "network" gets the SocialNetwork value and
        // "message" the text; how the enum becomes text is up to RequestHelper.form.
        return RequestHelper.form("network", socialNetwork, "message", message);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // RequestHelper.body runs outside the try, so its exceptions pass up unchanged.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // Only the common base fields are decoded, and Gson ignores any other fields in the
            // reply. No status is checked here, so the caller must read the BaseIxtaniaResponse to
            // learn whether the share worked.
            result.put("response", gson.fromJson(body, BaseIxtaniaResponse.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
