package com.android.billingclient.api;

/**
 * Stand-in for the details of a product of Play Billing, which no registry here serves: its
 * name and its price as shown to the player.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
