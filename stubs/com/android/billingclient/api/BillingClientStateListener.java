package com.android.billingclient.api;

/**
 * Stand-in for the connection callbacks of Play Billing, which no registry here serves.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
