/*
 * Builds a GET request for artwork of one type and reads the answer into a map of size keys to URL
 * lists. The constructor fixes the base URL, type, aspect ratios and credentials. The three
 * setters change the image sizes and the colored and image-key flags; call them before
 * getServiceUrl, because the URL is put together from the fields each time it is asked for.
 * parseResponse returns that map under "response" for a status below 400, or throws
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
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Artwork of one type in the asked aspect ratios and sizes: {"response": {"<size key>": [url, ...]}}.
 */
public class ArtworkFetchRequest extends BaseRequest {

    /**
     * "artwork" is appended with nothing in between, so this base has to end with the path
     * separator.
     */
    private final String apiUrl;
    private final String type;
    private final String aspectRatios;
    private final String authKey;
    private final String userId;
    /**
     * Starts empty, so if the setter is never called the URL still carries "&image_sizes=" with no
     * value.
     */
    private String imageSizes = "";
    private boolean colored;
    private boolean imageKey;

    public ArtworkFetchRequest(String apiUrl, String type, String aspectRatios, String authKey, String userId) {
        this.apiUrl = apiUrl;
        this.type = type;
        this.aspectRatios = aspectRatios;
        this.authKey = authKey;
        this.userId = userId;
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    public void setImageSizes(String imageSizes) {
        this.imageSizes = imageSizes;
    }

    public void setImageKey(boolean imageKey) {
        this.imageKey = imageKey;
    }

    @Override
    public int getOperationId() {
        return 200285;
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
        // Only type goes through urlEncode; aspectRatios, imageSizes, userId and authKey go in as
        // given. Each flag becomes 1 or 0, so colored true and imageKey false give
        // "&colored=1&image_key=0".
        String url = apiUrl + "artwork?type=" + IxtaniaApplication.urlEncode(type) + "&aspect_ratios=" + aspectRatios
                + "&image_sizes=" + imageSizes + "&colored=" + (colored ? 1 : 0) + "&image_key=" + (imageKey ? 1 : 0)
                + "&user_id=" + userId + "&auth_key=" + authKey;
        return url + DeviceInfo.getCommonParams(context);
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
            // In this method "type" is this Gson type token, which hides the field of the same
            // name.
            Type type = new TypeToken<IxtaniaResponse<Map<String, List<String>>>>() {}.getType();
            IxtaniaResponse<Map<String, List<String>>> response = gson.fromJson(params.responseBody, type);
            // A body that Gson reads as null, or one without a "response", skips this block and
            // reaches the ParseFailedException below, just like a body that fails to parse.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            // Parse errors are only logged here; the throw after the block is what the caller
            // sees.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
