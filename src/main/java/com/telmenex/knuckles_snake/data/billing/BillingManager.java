/*
 * Wraps the Play billing client so a page can list the game's in-app products and buy one. The
 * constructor builds the client with this object as its purchase listener and starts connecting.
 * querySkus and purchase then send requests that answer asynchronously. A query reports straight
 * to the callback it was given. A purchase stores its callback in a field that onPurchasesUpdated
 * reads later, so only the latest purchase call's callback is ever answered.
 */
package com.telmenex.knuckles_snake.data.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.PageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing layer: wraps the Google Play billing client to query purchasable
 * SKUs and launch the purchase flow, returning results to the
 * {@link PageManager.ResultCallback} supplied at each call site.
 */
public class BillingManager
        implements BillingClientStateListener, PurchasesUpdatedListener
{
    private Activity activity;
    private PageManager host;
    private BillingClient billingClient;
    /**
     * Set by purchase and read by onPurchasesUpdated; a second purchase made before the first one
     * answers replaces it.
     */
    private PageManager.ResultCallback listener;

    /**
     * Creates a {@code BillingManager} bound to the given host page and
     * starts the connection of the billing client.
     *
     * @param host the page manager hosting this billing manager
     */
    public BillingManager(PageManager host)
    {
        this.host = host;
        activity = host.getActivity();
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(this)
                .build();
        // Connecting is asynchronous, and the setup and disconnect callbacks below take no action,
        // so nothing here waits for setup to finish before querySkus or purchase is called.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingServiceDisconnected()
    {

    }

    @Override
    public void onBillingSetupFinished(int responseCode)
    {

    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
    {
        // Code 0 with a list is the only success path; the purchases go to the stored callback
        // unchanged.
        if(responseCode == 0 && purchases != null)
        {
            listener.onResult(purchases);
            return;
        }
        // 1 means the user canceled the purchase; no error is shown then
        if(responseCode != 1)
            host.showToast(activity.getString(R.string.error_something));
        // Every other outcome, a cancel included, ends with null, so the caller always hears back.
        listener.onResult(null);
    }

    /**
     * Queries Google Play for the in-app products of this game, dispatching
     * the resulting details list to {@code onResult} on success.
     *
     * @param onResult the callback receiving the sku details list
     */
    public void querySkus(PageManager.ResultCallback onResult)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add("telmenex_add_500_coins");
        skuList.add("telmenex_add_2000_coins");
        skuList.add("telmenex_add_5000_coins");
        skuList.add("telmenex_add_20000_coins");
        skuList.add("remove_ad_premium");
        skuList.add("telmenex_donate_to_the_author");
        
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        // onResult runs only for code 0 with a non-null list; on any other answer it is not called
        // at all.
        billingClient.querySkuDetailsAsync(params.build(), (responseCode, skuDetailsList) -> {
            if(responseCode == 0 &&
                skuDetailsList != null)
                onResult.onResult(skuDetailsList);
        });
    }

    /**
     * Launches the Play Store purchase flow for the given in-app SKU.
     *
     * @param SkuId the Google Play SKU identifier for the item to purchase
     * @param onResult the callback receiving the purchases on success,
     *                 or {@code null} otherwise
     */
    public void purchase(String SkuId, PageManager.ResultCallback onResult)
    {
        // Keep reference to listener.
        listener = onResult;

        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSku(SkuId)
                .setType("inapp")
                .build();
        // Nothing is returned here; the result reaches onPurchasesUpdated through the listener set
        // in the constructor.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }


}
