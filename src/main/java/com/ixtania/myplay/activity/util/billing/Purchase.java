package com.ixtania.myplay.activity.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public class Purchase {

    /**
     * The item type and the purchased SKU.
     */
    String itemType, sku;

    /**
     * The original JSON.
     */
    String originalJson;

    /**
     * Constructor function.
     *
     * @param itemType         item type
     * @param jsonPurchaseInfo the JSON purchase info
     * @throws JSONException the JSON exception
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    /**
     * Gets the item type.
     *
     * @return the item type
     */
    public String getItemType() {
        return itemType;
    }

    /**
     * Gets the SKU.
     *
     * @return the SKU
     */
    public String getSku() {
        return sku;
    }
}
