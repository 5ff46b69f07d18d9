package com.ixtania.myplay.activity.util.billing;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails implements Serializable {

    /**
     * The product type and product ID.
     */
    String type, productId;

    /**
     * The original JSON.
     */
    String originalJson;

    /**
     * Constructor function.
     *
     * @param itemType  item type
     * @param jsonSkuDetails the JSON SKU details
     * @throws JSONException the JSON exception
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        // The itemType argument is not stored; the type comes from the JSON "type" field.
        // Malformed JSON throws, while missing keys yield empty strings.
        this.originalJson = jsonSkuDetails;
        JSONObject o = new JSONObject(originalJson);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        String price = o.optString("price");
        String title = o.optString("title");
        String description = o.optString("description");
    }

    /**
     * Gets the product ID.
     *
     * @return the product ID
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Gets the product type.
     *
     * @return the product type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns a string representation.
     *
     * @return String representation.
     */
    @Override
    public String toString() {
        // This returns the raw JSON exactly as it was passed to the constructor.
        return "SkuDetails:" + originalJson;
    }
}
