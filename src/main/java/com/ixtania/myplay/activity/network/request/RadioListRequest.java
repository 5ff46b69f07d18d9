/*
 * Fetches the radio listing for one type with a GET and no body. The URL comes from the radio URL
 * template via RequestHelper.url, with type and language added as query parameters in that order.
 * parseResponse checks the answer with RequestHelper.body, decodes it into a HomeListingResponse
 * and returns it with a fixed page number.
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
 * The radio listing of a type, from the radio category URL template.
 */
public class RadioListRequest extends BaseRequest {

    /**
     * A stored template, a base URL ending in "/", or empty. For a template the "radio/list" path
     * is not used and the placeholders are filled instead.
     */
    private final String urlTemplate;
    private final String type;
    private final String language;

    public RadioListRequest(String urlTemplate, String type, String language) {
        this.urlTemplate = urlTemplate;
        this.type = type;
        this.language = language;
    }

    @Override
    public int getOperationId() {
        return 200410;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, urlTemplate, "radio/list");
        // A null type or language is still sent, with an empty value, because RequestHelper.encode
        // turns null into "".
        url = RequestHelper.add(url, "type", type);
        return RequestHelper.add(url, "language", language);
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
            result.put("response", gson.fromJson(body, HomeListingResponse.class));
            // Always 1: this listing takes no page parameter, so the answer is reported as the
            // first page, under the same "page_number" key the paged listings use.
            result.put("page_number", 1);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
