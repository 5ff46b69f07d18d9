/*
 * Asks the renewal endpoint to change auto-renewal for one order. When the reply concerns the
 * user's current subscription order, the returned flag is copied into AppPreferences.
 * getServiceUrl builds the GET query from the constructor values, and parseResponse reads
 * response.auto_renew and response.order_id.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoRenewalRequest extends BaseRequest {

    private final Context context;
    private final String baseUrl;
    private final String orderId;
    private final String autoRenew;

    /**
     * autoRenew is sent exactly as given in the auto_renewal query parameter; no conversion
     * happens here.
     */
    public AutoRenewalRequest(Context context,String baseUrl,String orderId,String autoRenew) {
        super();
        this.context = context;
        this.baseUrl = baseUrl;
        this.orderId = orderId;
        this.autoRenew = autoRenew;
    }

    @Override
    public int getOperationId() {
        return 200066;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getServiceUrl(Context context) {
        // Example: baseUrl B, orderId 77 and autoRenew "1" give
        // B/renewal/manage_autorenewal.php?order_id=77&auto_renewal=1&otype=s. The values are not
        // URL-encoded.
        String request = baseUrl+"/renewal/manage_autorenewal.php?order_id="+orderId+"&auto_renewal="+autoRenew+"&otype=s";
        return request;
    }

    @Override
    public String getCacheKey() {
        return orderId;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException {
        // A null params, an empty body or a JSON error all return this empty map rather than
        // throwing.
        Map<String, Object> result = new HashMap<String, Object>();

        if (params != null) {
            String stringBody = params.responseBody;

            if (!TextUtils.isEmpty(stringBody)) {

                try {

                    JSONObject jsonObject = new JSONObject(stringBody).getJSONObject("response");
                    // getInt and getString throw JSONException when a field is absent or of the
                    // wrong type, which leaves the map empty.
                    int auto_renewal = jsonObject.getInt("auto_renew");
                    String order_id = jsonObject.getString("order_id");

                    AppPreferences appPreferences = AppPreferences.getInstance(context);

                    String user_order_id = appPreferences.getSubscriptionOrderId();

                    // Only a matching order updates the stored flag, with 1 mapped to true and any
                    // other number to false. The result map is filled either way.
                    if(user_order_id.equals(order_id))
                        appPreferences.setAutoRenewal(auto_renewal==1);

                    result.put("auto_renew", auto_renewal);
                    result.put("order_id", order_id);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return result;
    }
}
