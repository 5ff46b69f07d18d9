/*
 * Reports a badge-alert action for one piece of content to the server as a GET, and does not use
 * the reply. getServiceUrl puts the user id, the lower-cased type, the action and the content id
 * into the query, then the shared device parameters. parseResponse neither decrypts nor reads the
 * body: it only checks for interruption and returns an empty map.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class BadgeAlertRequest extends EncryptedRequest {

    private final String baseUrl;
    private final String userId;
    private final String contentId;
    private final String type;
    private final String action;

    public BadgeAlertRequest(
            String baseUrl,
            String tag,
            String userId,
            String contentId,
            String type,
            String action
    ) {
        this.baseUrl = baseUrl;
        this.userId = userId;
        this.contentId = contentId;
        // type must be non-null because it is lower-cased here; the other values are stored and
        // sent as given, without encoding.
        this.type = type.toLowerCase();
        this.action = action;

    }

    @Override
    public int getOperationId() {
        return 200303;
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

        String url = this.baseUrl;

        // Query order is user_id, type, action, content_id. For example, user 7, type "Album",
        // action "add" and content 42 give
        // "user/badge_alert?user_id=7&type=album&action=add&content_id=42" before the common
        // parameters.
        url += "user/badge_alert?user_id="
                + this.userId
                + "&type="
                + this.type
                + "&action="
                + this.action
                + "&content_id="
                + this.contentId;

        url += DeviceInfo.getCommonParams(context);

        return url;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params) throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {

        // On success callers always get this empty map; an interrupted thread yields
        // InterruptedRequestException instead.
        Map<String, Object> data = new HashMap<String, Object>();

        try {
            // Check if thread is interrupted.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ParseFailedException();
        }
        return data;
    }


}
