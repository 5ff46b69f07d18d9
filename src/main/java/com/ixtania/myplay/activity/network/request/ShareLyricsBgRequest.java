/*
 * GETs the lyrics backgrounds endpoint and returns the raw response body, unparsed, under
 * "response". The class has no fields, so each instance makes the same request.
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
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The backgrounds a lyrics card can be shared on, as the JSON text of a list of ShareLyricsBg; the
 * caller keeps the text and reads it.
 */
public class ShareLyricsBgRequest extends BaseRequest {

    public ShareLyricsBgRequest() {
    }

    @Override
    public int getOperationId() {
        return 200454;
    }

    @Override
    public String getServiceUrl(Context context) {
        // An empty string is passed as the template where other requests pass an apiUrl, which
        // leaves the base address to RequestHelper.url.
        return RequestHelper.url(context, "", "lyrics/backgrounds");
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // RequestHelper.body runs outside the try, so exceptions it throws are not turned into
        // ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Map<String, Object> result = new HashMap<String, Object>();
            // No JSON check is made here; a malformed body is passed on as is and can only fail
            // where the caller decodes it.
            result.put("response", body);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
