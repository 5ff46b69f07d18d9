/*
 * Posts a subscription change to the pay service as a form of user, token, status and billing
 * options, then decodes the reply into SubscriptionResponse. Every value is fixed at construction,
 * so sending the same instance again sends the identical form. The URL is built by plain
 * concatenation on payUrl rather than through RequestHelper.url.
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
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionType;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts or stops a subscription at the pay service. The pay service is a billing service: its
 * answer decides, and only a "status" of "1" counts as done.
 */
public class SubscribeRequest extends BaseRequest {

    private final String payUrl;
    private final String callbackUrl;
    private final String token;
    private final String userId;
    /**
     * The SubscriptionType selects the action and is sent as the "status" field.
     */
    private final SubscriptionType status;
    private final String bookingId;
    private final String recurringTag;
    private final String bundleId;
    /**
     * Goes into the form as 1 for true and 0 for false, not as a boolean word.
     */
    private final boolean elapsedTime;
    private final String elapsedTimeCycle;
    private final String carrierPaymentCycle;
    private final String promoSku;
    private final String promoShortDescription;

    public SubscribeRequest(Context context, String payUrl, String callbackUrl, String token, String userId,
                            SubscriptionType status, String authKey, String bookingId, String recurringTag,
                            String bundleId, boolean elapsedTime, String elapsedTimeCycle,
                            String carrierPaymentCycle, String promoSku, String promoShortDescription) {
        this.payUrl = payUrl;
        this.callbackUrl = callbackUrl;
        this.token = token;
        this.userId = userId;
        this.status = status;
        this.bookingId = bookingId;
        this.recurringTag = recurringTag;
        this.bundleId = bundleId;
        this.elapsedTime = elapsedTime;
        this.elapsedTimeCycle = elapsedTimeCycle;
        this.carrierPaymentCycle = carrierPaymentCycle;
        this.promoSku = promoSku;
        this.promoShortDescription = promoShortDescription;
    }

    @Override
    public int getOperationId() {
        return 200071;
    }

    @Override
    public String getServiceUrl(Context context) {
        // Plain concatenation: a payUrl ending in "/" yields "//subscribe", and a null payUrl
        // yields "null/subscribe".
        return payUrl + "/subscribe";
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        // The fields go in as name and value pairs in this order. Two differ from their field:
        // elapsedTime is sent as 1 or 0, and promoShortDescription goes out as
        // "promo_description".
        return RequestHelper.form("user_id", userId, "token", token, "status", status,
                "callback_url", callbackUrl, "booking_id", bookingId, "recurring_tag", recurringTag,
                "bundle_id", bundleId, "elapsed_time", elapsedTime ? 1 : 0, "elapsed_time_cycle", elapsedTimeCycle,
                "carrier_payment_cycle", carrierPaymentCycle, "promo_sku", promoSku,
                "promo_description", promoShortDescription);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // RequestHelper.body runs outside the try, so its exceptions are not turned into
        // ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // The reply is decoded without checking its content, so the caller reads the
            // SubscriptionResponse to learn the outcome.
            result.put("response_key_subscription", gson.fromJson(body, SubscriptionResponse.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
