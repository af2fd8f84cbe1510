package com.android.billingclient.api;

/**
 * Stand-in for a completed purchase of Play Billing, which no registry here serves: it names
 * the product bought.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
