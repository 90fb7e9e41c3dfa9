// Stand-in for Google Play's in-app billing helper, not the real service: a product's details (its price string).
package net.selvalix.inapppurchases.utils;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
