package com.ixtania.myplay.activity.communication;

import android.content.Context;

import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.network.request.BaseRequest;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;

import java.util.Map;

/**
 * Wraps a request for ApiRequest.execute; every part of the request is the wrapped one's. The
 * listener and context it is made with are the ones execute is given as well, and ApiRequest
 * reports to the listener passed to execute (DataManager passes a forwarding listener there).
 */
public class RequestWrapper extends BaseRequest {

    private final BaseRequest request;

    public RequestWrapper(ResponseListener listener, Context context, BaseRequest request) {
        this.request = request;
    }

    @Override
    public int getOperationId() {
        return request.getOperationId();
    }

    @Override
    public String getServiceUrl(Context context) {
        return request.getServiceUrl(context);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return request.getRequestMethod();
    }

    @Override
    public String getRequestBody() {
        return request.getRequestBody();
    }

    @Override
    public String getCacheKey() {
        return request.getCacheKey();
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        return request.parseResponse(params);
    }
}
