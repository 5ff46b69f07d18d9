/*
 * Generic envelope whose single payload Gson reads from the JSON key "response" and whose getter
 * returns it as it is.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The API's answer wrapping its data. */
public class IxtaniaResponse<T> implements Serializable {
    @SerializedName("response")
    private T response;

    public T getResponse() {
        return response;
    }
}
