/*
 * Sends a store purchase for checking by POSTing the user, product, transaction, renewal flag,
 * coupon and source as a form. The answer is parsed into a SubscriptionResponse under
 * "response_key_subscription". The address comes from urlTemplate, filled through
 * RequestHelper.fill, or, when that is empty, from the pay URL in AppInfo with "/payment/submit"
 * added. The seven string fields are set once and read again on each call.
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
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionResponse;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a store purchase to the pay service for checking. The pay service is a billing service:
 * its answer decides, and only a "status" of "1" counts as paid.
 */
public class PaymentSubmitRequest extends BaseRequest {

    /**
     * urlTemplate only decides the address. The other six fields are only sent in the body.
     */
    private final String urlTemplate;
    private final String skuCode;
    private final String transactionId;
    private final String autoRenew;
    private final String userId;
    private final String couponCode;
    private final String source;

    public PaymentSubmitRequest(String urlTemplate, String skuCode, String transactionId, String autoRenew,
                                String userId, String couponCode, String source) {
        this.urlTemplate = urlTemplate;
        this.skuCode = skuCode;
        this.transactionId = transactionId;
        this.autoRenew = autoRenew;
        this.userId = userId;
        this.couponCode = couponCode;
        this.source = source;
    }

    @Override
    public int getOperationId() {
        return 200495;
    }

    @Override
    public String getServiceUrl(Context context) {
        if (TextUtils.isEmpty(urlTemplate)) {
            return AppInfo.getInstance(context).getPayUrl() + "/payment/submit";
        }
        return RequestHelper.fill(context, urlTemplate);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        // These are six name and value pairs. autoRenew is already a string, so whatever text the
        // caller chose is sent as is.
        return RequestHelper.form("user_id", userId, "sku", skuCode, "transaction_id", transactionId,
                "auto_renew", autoRenew, "coupon_code", couponCode, "source", source);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // This is read outside the try, so its exceptions reach the caller unchanged.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // An empty body gives null under this key rather than an exception. No status is
            // checked in this method.
            result.put("response_key_subscription", gson.fromJson(body, SubscriptionResponse.class));
            return result;
        } catch (Exception e) {
            // The failure is logged and replaced by a ParseFailedException with a fixed message.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
