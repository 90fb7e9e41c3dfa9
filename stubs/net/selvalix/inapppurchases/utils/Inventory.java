// Stand-in for Google Play's in-app billing helper, not the real service: what the stand-in IabHelper's query returns.
package net.selvalix.inapppurchases.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    /** @return the details of the SKU, or null if the query returned none for it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /** @return the purchase of the SKU, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    void addPurchase(String sku, Purchase purchase) {
        purchases.put(sku, purchase);
    }
}
