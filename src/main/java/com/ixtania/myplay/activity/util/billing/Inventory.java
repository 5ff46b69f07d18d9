package com.ixtania.myplay.activity.util.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    /**
     * The purchase map.
     */
    public Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    /**
     * Constructor function.
     */
    Inventory() {
    }

    /**
     * Add purchase.
     *
     * @param p the purchase
     */
    void addPurchase(Purchase p) {
        // Purchases are keyed by SKU, so a second purchase of the same SKU replaces the first.
        purchaseMap.put(p.getSku(), p);
    }

    /**
     * Add SKU.
     *
     * @param d the SKU details
     */
    void addSkuDetails(SkuDetails d) {
        // Details are keyed by product ID, so a later entry with the same ID replaces the earlier
        // one.
        skuDetailsMap.put(d.getProductId(), d);
    }

    /**
     * Gets all owned SKUs.
     *
     * @param itemType the item type
     * @return the all owned SKUs
     */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            // The item type must match exactly, and a purchase with a null item type throws. The
            // result follows HashMap order, not insertion order.
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    /**
     * Gets the SKU details.
     *
     * @param skuDetails the SKU
     * @return the SKU details
     */
    public SkuDetails getSkuDetails(String skuDetails) {
        // This returns null for a SKU whose details were never added.
        return skuDetailsMap.get(skuDetails);
    }
}
