/*
 * Sends telco payment details by GET to the telco/report path, built from the API base with pml,
 * operator and pmc as query parameters. The raw answer body is returned under "response" without
 * being parsed. The URL is rebuilt from the stored fields each time getServiceUrl is called, so
 * the instance holds no other state.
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
 * Reports the operator details of a telco payment to the API; nobody listens for the answer.
 */
public class TelcoRequest extends BaseRequest {

    /**
     * Base API address; RequestHelper.url combines it with the context and the telco/report path.
     */
    private final String apiUrl;
    private final String pml;
    private final String operator;
    private final String pmc;

    public TelcoRequest(String apiUrl, String pml, String operator, String pmc) {
        this.apiUrl = apiUrl;
        this.pml = pml;
        this.operator = operator;
        this.pmc = pmc;
    }

    @Override
    public int getOperationId() {
        return 200489;
    }

    @Override
    public String getServiceUrl(Context context) {
        // Each add returns a new string, so the result has to be reassigned; the parameters end up
        // in the order pml, operator, pmc.
        String url = RequestHelper.url(context, apiUrl, "telco/report");
        url = RequestHelper.add(url, "pml", pml);
        url = RequestHelper.add(url, "operator", operator);
        return RequestHelper.add(url, "pmc", pmc);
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
        String body = RequestHelper.body(params);
        try {
            Map<String, Object> result = new HashMap<String, Object>();
            // The body is stored as plain text, not checked as JSON, so any text the server sends
            // counts as a successful parse.
            result.put("response", body);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
