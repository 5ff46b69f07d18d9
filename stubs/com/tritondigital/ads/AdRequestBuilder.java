// Stand-in for the Triton Digital ads SDK (not served by the registry): builds the ad request URL
// from the host and query parameters the app sets.
package com.tritondigital.ads;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdRequestBuilder {

    private String host;
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final List<String> ttags = new ArrayList<>();

    public AdRequestBuilder(Context context) {
    }

    public AdRequestBuilder resetQueryParameters() {
        queryParameters.clear();
        ttags.clear();
        return this;
    }

    public AdRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public AdRequestBuilder addQueryParameter(String name, String value) {
        queryParameters.put(name, value);
        return this;
    }

    public AdRequestBuilder addTtags(String[] tags) {
        for (String tag : tags) {
            ttags.add(tag);
        }
        return this;
    }

    public String build() {
        Uri.Builder uri = new Uri.Builder().scheme("https").authority(host).path("/ondemand/ars");
        for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (!ttags.isEmpty()) {
            uri.appendQueryParameter("ttag", android.text.TextUtils.join(",", ttags));
        }
        return uri.build().toString();
    }
}
