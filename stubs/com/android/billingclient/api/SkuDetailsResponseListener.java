package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the product-query callback of Play Billing, which no registry here serves.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
