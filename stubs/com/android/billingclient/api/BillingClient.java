package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the Play Billing client, which no registry here serves. There is no store here,
 * so billing answers "unavailable" (3): setup and product queries report it, and every purchase
 * ends unpaid. Only a test's call to approveNextPurchaseForTest() lets one purchase succeed.
 * Every answer reaches its listener later, from the main looper, as the store's would.
 */
public class BillingClient {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;

    private static boolean approveNextPurchase;

    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only; the game never calls it. Makes the next launchBillingFlow of any client
     * succeed: its listener then gets response 0 with an ArrayList holding one Purchase of the
     * launched product. Later purchases end unpaid again.
     */
    public static void approveNextPurchaseForTest() {
        approveNextPurchase = true;
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(BILLING_UNAVAILABLE));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        post(() -> listener.onSkuDetailsResponse(BILLING_UNAVAILABLE, null));
    }

    /**
     * Returns 0 when the purchase was approved for a test, and 3 otherwise. The outcome goes to
     * the client's PurchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (approveNextPurchase) {
            approveNextPurchase = false;
            ArrayList<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(params.sku));
            post(() -> purchasesListener.onPurchasesUpdated(OK, purchases));
            return OK;
        }
        post(() -> purchasesListener.onPurchasesUpdated(BILLING_UNAVAILABLE, null));
        return BILLING_UNAVAILABLE;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
