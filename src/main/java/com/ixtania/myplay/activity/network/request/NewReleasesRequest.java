/*
 * Fetches the new releases for a language with a GET that has no body, and returns the parsed
 * listing under the key "response". The address is built on urlTemplate when that has text,
 * otherwise on contentUrl, with "new_releases" and the language added. The constructor only stores
 * these values.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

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
 * The new releases in a language.
 */
public class NewReleasesRequest extends BaseRequest {

    /**
     * contentUrl is the fallback base. It is used only when urlTemplate is null or empty.
     */
    private final String contentUrl;
    private final String language;
    private final String urlTemplate;

    public NewReleasesRequest(Context context, String contentUrl, String authKey, String language, String urlTemplate) {
        this.contentUrl = contentUrl;
        this.language = language;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public int getOperationId() {
        return 200497;
    }

    @Override
    public String getServiceUrl(Context context) {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to contentUrl. A
        // template is used only if it has at least one character.
        String url = RequestHelper.url(context, TextUtils.isEmpty(urlTemplate) ? contentUrl : urlTemplate, "new_releases");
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
        // This is read outside the try, so its exceptions reach the caller as they are, not as a
        // ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // Gson returns null for an empty body instead of throwing, so "response" can hold null
            // here and a reader must check it. Malformed JSON throws and is handled below.
            result.put("response", gson.fromJson(body, HomeListingResponse.class));
            return result;
        } catch (Exception e) {
            // The failure is logged, then replaced by a ParseFailedException that carries only a
            // fixed message.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
