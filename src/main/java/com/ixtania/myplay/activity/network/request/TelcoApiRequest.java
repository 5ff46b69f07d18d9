/*
 * Fetches, with a GET and no body, the JSON that the operator service returns at the URL given to
 * the constructor, and turns its "msisdn" and "imsi" strings into a result map. The getters supply
 * the operation id, address, method and body of the call. parseResponse then reads the answer
 * through RequestHelper.body and parses it with org.json.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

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

import org.json.JSONObject;

/**
 * Asks the operator service which mobile number (msisdn) and SIM (imsi) the connection belongs to.
 */
public class TelcoApiRequest extends BaseRequest {

    /**
     * Full address of the operator service, used exactly as given, with no path or query
     * parameters added.
     */
    private final String url;

    public TelcoApiRequest(Context context, String url) {
        this.url = url;
    }

    @Override
    public int getOperationId() {
        return 200488;
    }

    @Override
    public String getServiceUrl(Context context) {
        return url;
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
        // RequestHelper.body is called outside the try, so anything it throws reaches the caller
        // unchanged; only the parsing below is turned into ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Map<String, Object> result = new HashMap<String, Object>();
            JSONObject json = new JSONObject(body);
            // optString with an empty fallback makes a missing key and an empty value look the
            // same, so the checks below treat both alike.
            String msisdn = json.optString("msisdn", "");
            String imsi = json.optString("imsi", "");
            // A key is put only when its value is non-empty, so callers must treat a missing key
            // as unknown; for an answer {"msisdn":"123"} the map holds only response_key_msisdn.
            if (!TextUtils.isEmpty(msisdn)) {
                result.put("response_key_msisdn", msisdn);
            }
            if (!TextUtils.isEmpty(imsi)) {
                result.put("response_key_imsi", imsi);
            }
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
