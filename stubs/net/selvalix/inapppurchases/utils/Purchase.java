// Stand-in for Google Play's in-app billing helper, not the real service: an owned SKU; only tests can make one exist.
package net.selvalix.inapppurchases.utils;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
