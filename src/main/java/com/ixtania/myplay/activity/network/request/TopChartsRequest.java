/*
 * Fetches the top charts by GET from the charts/top path, built on urlTemplate with the user id as
 * a query parameter. The JSON answer is parsed into the HomeListingResponse model, the same one
 * used for home listings, and returned under "response". Everything the request needs is fixed at
 * construction, so the same instance can rebuild its URL at any time.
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
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The top charts.
 */
public class TopChartsRequest extends BaseRequest {

    /**
     * Base or template handed to RequestHelper.url together with the charts/top path.
     */
    private final String urlTemplate;
    private final String userId;

    public TopChartsRequest(String urlTemplate, String userId) {
        this.urlTemplate = urlTemplate;
        this.userId = userId;
    }

    @Override
    public int getOperationId() {
        return 200487;
    }

    @Override
    public String getServiceUrl(Context context) {
        // user_id is added after the path is resolved, so it is the last query parameter.
        return RequestHelper.add(RequestHelper.url(context, urlTemplate, "charts/top"), "user_id", userId);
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
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // Gson maps fields by name. Keys unknown to HomeListingResponse are ignored, and
            // fields missing from the answer keep their defaults.
            result.put("response", gson.fromJson(body, HomeListingResponse.class));
            return result;
        } catch (Exception e) {
            // Malformed JSON ends here and is reported as ParseFailedException after logging.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
