/*
 * Reads or saves one of the user's stream settings through a GET, with the save flag choosing the
 * mode. With save set, getOperationId and getServiceUrl pick the save endpoint and add one
 * name=value pair after the shared device parameters; otherwise they pick the get endpoint. In
 * both modes parseResponse decrypts the reply, maps it with Gson onto MyStreamSettingsResponse and
 * returns it under "result_key_my_stream_settings".
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.data.dao.ixtania.MyStreamSettingsResponse;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

public class MyStreamSettingsRequest extends EncryptedRequest {

    private final String baseUrl;
    private final String userId;
    private final boolean save;
    private final String settingName;
    /**
     * Used only when save is true; for a read, settingName and settingValue are ignored.
     */
    private final Integer settingValue;

    public MyStreamSettingsRequest(
            String baseUrl,
            String userId,
            boolean save,
            String settingName,
            Integer settingValue) {
        this.baseUrl = baseUrl;
        this.userId = userId;
        this.save = save;
        this.settingName = settingName;
        this.settingValue = settingValue;
    }

    @Override
    public int getOperationId() {
        // The id follows the mode, so a read and a save for the same user report different
        // operations.
        return save ? 200207 : 200206;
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

        String url;
        if (this.save) {
            url = this.baseUrl + "user/settings/save_mystream_settings?user_id="
                    + this.userId;
            url += DeviceInfo.getCommonParams(context);
            // The pair is appended last and without encoding: settingName "quality" with value 2
            // gives "&quality=2", and a null settingValue is written as the text "null".
            url += "&" + this.settingName + '=' + this.settingValue;
        } else {
            url = this.baseUrl + "user/settings/get_mystream_settings?user_id="
                    + this.userId;
            url += DeviceInfo.getCommonParams(context);
        }

        return url;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params) throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
        // The decrypted text replaces responseBody inside params, so anything that reads params
        // afterwards sees plain text.
        params.responseBody = decrypt(params.responseBody);

        // Check if thread is interrupted.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedRequestException();
        }

        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);

        try {
            // Check if thread is interrupted.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }

            // Gson returns null for an empty body, and that null is what gets stored under the
            // key; malformed JSON becomes ParseFailedException through the catch below.
            MyStreamSettingsResponse response = gson.fromJson(params.responseBody, MyStreamSettingsResponse.class);

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("result_key_my_stream_settings", response);


            // Check if thread is interrupted.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }
            return data;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ParseFailedException();
        }
    }

}
