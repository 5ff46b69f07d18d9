/*
 * Sends a coupon code to the coupon service as a form-encoded POST and returns the service's
 * answer as a RedeemCouponResponse. The body carries the user id, coupon type, code, product id
 * and source. The URL repeats the user id and adds the device's common parameters. parseResponse
 * puts the parsed answer under "response_key_redeem_coupon" for a status below 400, or throws
 * ParseFailedException.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.RedeemCouponResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.RedeemCouponType;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Validates or redeems a coupon code for the user: {"response": RedeemCouponResponse}.
 */
public class CouponRequest extends BaseRequest {

    private final String couponUrl;
    private final String userId;
    /**
     * Goes into the body through string concatenation, so the service receives its toString text.
     */
    private final RedeemCouponType couponType;
    private final String couponCode;
    /**
     * Optional, like source; null is sent as an empty value.
     */
    private final String productId;
    private final String source;

    public CouponRequest(Context context, String couponUrl, String userId, RedeemCouponType couponType, String couponCode,
                         String productId, String source) {
        this.couponUrl = couponUrl;
        this.userId = userId;
        this.couponType = couponType;
        this.couponCode = couponCode;
        this.productId = productId;
        this.source = source;
    }

    @Override
    public int getOperationId() {
        return 200289;
    }

    @Override
    public String getRequestBody() {
        // Most values are URL-encoded, so a code containing "&" or "=" stays one field. With
        // productId and source both null, the body ends "&product_id=&source=", so both keys are
        // always present.
        return "user_id=" + IxtaniaApplication.urlEncode(userId) + "&type=" + couponType
                + "&coupon_code=" + IxtaniaApplication.urlEncode(couponCode)
                + "&product_id=" + IxtaniaApplication.urlEncode(productId != null ? productId : "")
                + "&source=" + IxtaniaApplication.urlEncode(source != null ? source : "");
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getServiceUrl(Context context) {
        // "redeem" is appended straight to couponUrl, so the base must end with the path
        // separator. Here userId is added without encoding, unlike in the body.
        return couponUrl + "redeem?user_id=" + userId + DeviceInfo.getCommonParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // An error status gives no result; ApiRequest reports it as a server error.
        if (params.statusCode >= 400) {
            return null;
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Type type = new TypeToken<IxtaniaResponse<RedeemCouponResponse>>() {}.getType();
            IxtaniaResponse<RedeemCouponResponse> response = gson.fromJson(params.responseBody, type);
            // A body that Gson reads as null, or one with no "response", does not count as a
            // success and reaches the throw below.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response_key_redeem_coupon", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
