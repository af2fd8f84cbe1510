package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the purchase callback of Play Billing, which no registry here serves.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
