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

import java.util.Map;

/**
 * One server request: where it goes, how it is sent, and how its answer becomes the result map
 * that ApiRequest hands to the listener's onSuccess.
 */
public abstract class BaseRequest {

    /**
     * The id the listener's callbacks carry for this request.
     */
    public abstract int getOperationId();

    /**
     * The full URL the request is sent to.
     */
    public abstract String getServiceUrl(Context context);

    public abstract HttpMethod getRequestMethod();

    /**
     * The body of a POST; null for a request without a body.
     */
    public abstract String getRequestBody();

    /**
     * The key the answer is kept under, so that it can stand in for the server's answer when the
     * server cannot be reached. Null keeps nothing.
     */
    public String getCacheKey() {
        return null;
    }

    /**
     * Reads the server's answer (or a stored one) into the result map. Runs on a background
     * thread.
     */
    public abstract Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException;
}
