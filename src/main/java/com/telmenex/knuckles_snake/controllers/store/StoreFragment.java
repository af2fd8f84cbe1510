/*
 * Runs the coin store: a seek bar picks one of four coin packs, whose title, price and picture are
 * shown, alongside a remove-ads offer and a rewarded-ad button. Paid items go through
 * BillingManager.purchase. When its callback returns purchases, the matching product id becomes a
 * wallet update, coins for a pack or premium for remove-ads, and setResult marks the page as
 * changed. Product id strings tie together buySelectedCoins, the purchase callbacks and
 * loadPrices. Pack order 0 to 3 is shared by the seek bar, itemTitles, itemPrices, purchaseCodes
 * and purchaseImages, so these must stay in step. onCreateView loads images, binds views and
 * queries prices; the auth manager the click handlers use is fetched in onStart.
 */
package com.telmenex.knuckles_snake.controllers.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.controllers.App.AppActivity;
import com.telmenex.knuckles_snake.ads.AdController;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.billing.BillingManager;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

import java.util.ArrayList;

public class StoreFragment extends PageFragment implements View.OnClickListener
{

    private SettingsStore preferences;

    private LinearLayout removeAdsLayout;
    private ImageView purchaseImage;

    private TextView coinsCost;
    private TextView coinsTitle;
    private TextView removeAdsCost;

    private SeekBar priceSeekBar;

    /**
     * Placeholders shown until initLabels fills the titles and loadPrices fills the prices; slot i
     * belongs to pack i.
     */
    private String[] itemTitles = {"--", "--", "--", "--"};
    private String[] itemPrices = {"--", "--", "--", "--"};
    private String removeAdsPrice = "--";

    /**
     * One drawable per pack, loaded in onCreateView. The list can hold fewer than four if an asset
     * fails to load, which is why each lookup is wrapped in try.
     */
    private ArrayList<Drawable> purchaseImages;
    // Coin amounts of the packs, written in binary
    private final String[] purchaseCodes = new String[]{
            "111110100",
            "11111010000",
            "1001110001000",
            "100111000100000"
    };

    private UserRepository wallet;
    private BillingManager billing;
    private AuthManager account;
    private AdController rewardedAd;

    private Context context;

    private void bindViews(View view) {
        removeAdsLayout = view.findViewById(R.id.removeAdsBanners);
        removeAdsCost = view.findViewById(R.id.removeAdsCost);
        purchaseImage = view.findViewById(R.id.purchaseImageView);
        coinsTitle = view.findViewById(R.id.knucklecoinsTitle);
        coinsCost = view.findViewById(R.id.costCoins);
        priceSeekBar = view.findViewById(R.id.seekBarPrice);
        View buyButton = view.findViewById(R.id.buyBtn);

        buyButton.setOnClickListener(this);
        removeAdsLayout.setOnClickListener(this);
        view.findViewById(R.id.ads50CoinButton).setOnClickListener(this);

        // Moving the bar redraws the labels and the picture for the chosen pack; progress is used
        // directly as an index into the four-slot arrays.
        priceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showPriceLabels(progress);
                try {
                    purchaseImage.setImageDrawable(purchaseImages.get(progress));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The starting picture is pack 1's; the labels are set separately by initLabels from the
        // bar's actual progress.
        try {
            purchaseImage.setImageDrawable(purchaseImages.get(1));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Maps the seek bar position to a store product id; position 3 or higher falls to the last
     * case. With no signed-in user nothing is bought and an error toast is shown.
     */
    private void buySelectedCoins()
    {
        if (account.hasUser()) {
            String str;
            switch (priceSeekBar.getProgress()) {
                case 0:
                    str = "telmenex_add_500_coins";
                    break;
                case 1:
                    str = "telmenex_add_2000_coins";
                    break;
                case 2:
                    str = "telmenex_add_5000_coins";
                    break;
                default:
                    str = "telmenex_add_20000_coins";
                    break;
            }
            purchaseCoinProduct(str);
            return;
        }
        getPageManager().showToast(getString(R.string.user_not_signed_error));
    }

    /**
     * Credits the coins for pack i by parsing its purchaseCodes entry as base 2. setResult runs
     * whether or not the wallet update returned a result.
     */
    private void purchaseCoinPack(int i)
    {
        getPageManager().getLockView().show();
        wallet.addCoins(account.getUser(), Integer.parseInt(purchaseCodes[i], 2), result -> {
            if (result != null)
                getPageManager().showToast(getString(R.string.thanks_for_purshare));
            setResult(this);
            getPageManager().getLockView().hide();
        });
    }

    private void purchaseCoinProduct(String str) {
        getPageManager().getLockView().show();

        // A null list means no purchase came back, so only the lock is released.
        billing.purchase(str, itemList -> {
            if (itemList != null) {
                int packIndex = -1;
                // If several purchases come back, the last recognised product id decides the pack.
                // Unknown ids leave the index unchanged, and if it stays -1 no coins are added.
                for (Purchase purchase : (ArrayList<Purchase>) itemList) {
                    String sku = purchase.getSku();
                    switch (sku) {
                        case "telmenex_add_500_coins":
                            packIndex = 0;
                            break;
                        case "telmenex_add_2000_coins":
                            packIndex = 1;
                            break;
                        case "telmenex_add_5000_coins":
                            packIndex = 2;
                            break;
                        case "telmenex_add_20000_coins":
                            packIndex = 3;
                            break;
                        default:
                            break;
                    }
                }
                if (packIndex != -1)
                    purchaseCoinPack(packIndex);
            }
            getPageManager().getLockView().hide();
        });
    }

    /**
     * index must be within 0 to 3. The remove-ads price is redrawn here too because loadPrices
     * fills it in the same pass.
     */
    private void showPriceLabels(int index) {
        coinsCost.setText(itemPrices[index]);
        coinsTitle.setText(itemTitles[index]);
        removeAdsCost.setText(removeAdsPrice);
    }

    private void purchaseRemoveAds() {
        getPageManager().getLockView().show();

        // Only a returned purchase with the remove_ad_premium id unlocks premium, and the offer is
        // hidden once the wallet update returns a result.
        billing.purchase("remove_ad_premium", itemList -> {
            if (itemList != null) {
                for (Purchase purchase : (ArrayList<Purchase>) itemList) {
                    if (purchase.getSku().equals("remove_ad_premium")) {
                        getPageManager().getLockView().show();

                        wallet.unlockPremium(account.getUser(), result -> {
                            if (result != null) {
                                getPageManager().showToast(getString(R.string.thanks_for_purshare));
                                removeAdsLayout.setVisibility(View.GONE);
                            }
                            setResult(this);
                            getPageManager().getLockView().hide();
                        });

                        break;
                    }
                }
            }

            getPageManager().getLockView().hide();
        });
    }

    /**
     * Hides the remove-ads offer for premium users, fills the pack titles from string resources in
     * pack order, and shows the labels for the bar's current position. purchaseCodes is final, but
     * its entries can still be assigned.
     */
    private void initLabels() {
        if (wallet.getCurrentUser().getPremium())
            removeAdsLayout.setVisibility(View.GONE);
        else
            removeAdsLayout.setVisibility(View.VISIBLE);

        itemTitles[3] = getString(R.string.add_20000);
        itemTitles[2] = getString(R.string.add_5000);
        itemTitles[1] = getString(R.string.add_2000);
        itemTitles[0] = getString(R.string.add_500);
        purchaseCodes[3] = "100111000100000";
        purchaseCodes[2] = "1001110001000";
        purchaseCodes[1] = "11111010000";
        purchaseCodes[0] = "111110100";

        showPriceLabels(priceSeekBar.getProgress());
    }

    private void loadRewardedAd() {
        // The ad controller comes from the hosting activity, so the page manager's activity must
        // be an AppActivity or this cast throws. When the controller is null, showRewardedAd sets
        // no listener.
        rewardedAd = ((AppActivity) getPageManager().getActivity()).getAdManager();

        if (rewardedAd != null) {
            rewardedAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
    }

    private void showRewardedAd() {
        getPageManager().getLockView().show();

        if (rewardedAd != null) {
            // The listener reports either an error message or a reward amount. The lock is
            // released first; a message is shown as an error, and a nonzero reward is added to the
            // wallet as coins. A zero reward with no message does nothing more.
            rewardedAd.setListener((reward, message) -> {
                getPageManager().getLockView().hide();

                if (message != null) {
                    getPageManager().showToast(getString(R.string.ad_mob_reward_video_load_failed) + message);
                } else if (reward != 0) {
                    getPageManager().getLockView().show();

                    wallet.addCoins(account.getUser(), reward, result -> {
                        if (result != null)
                            getPageManager().showToast(getString(R.string.ad_mob_congritulations_reward));
                        setResult(this);
                        getPageManager().getLockView().hide();
                    });
                }
            });
        }
    }

    /**
     * Asks billing for product details and copies each known product's formatted price into its
     * slot by id, skipping unknown ids. The labels are redrawn afterwards so the prices appear
     * without the bar being moved.
     */
    private void loadPrices()
    {
        billing.querySkus(skuList -> {
            if (skuList != null) {
                try {
                    for (SkuDetails skuDetails : (ArrayList<SkuDetails>) skuList) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        if ("telmenex_add_500_coins".equals(sku)) {
                            itemPrices[0] = price;
                        } else if ("telmenex_add_2000_coins".equals(sku)) {
                            itemPrices[1] = price;
                        } else if ("telmenex_add_5000_coins".equals(sku)) {
                            itemPrices[2] = price;
                        } else if ("telmenex_add_20000_coins".equals(sku)) {
                            itemPrices[3] = price;
                        } else if ("remove_ad_premium".equals(sku)) {
                            removeAdsPrice = price;
                        }
                    }

                    showPriceLabels(priceSeekBar.getProgress());

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
        // Every store action needs the network. When checkNetwork returns false, the click only
        // plays the sound.
        if (AppUtils.checkNetwork(getActivity().getApplicationContext(), getPageManager())) {
            switch (view.getId()) {
                case R.id.ads50CoinButton:
                    showRewardedAd();
                    return;
                case R.id.buyBtn:
                    buySelectedCoins();
                    return;
                case R.id.removeAdsBanners:
                    purchaseRemoveAds();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        context = getActivity().getApplicationContext();

        wallet = getPageManager().getUserRepository();
        preferences = getPageManager().getPrefs();
        billing = getPageManager().getBillingManager();

        assert view != null;
        purchaseImages = new ArrayList<>();
        // Pack images are read from knuckle_purchase1.kns through knuckle_purchase4.kns in the
        // assets. Loading stops at the first failure, so the packs after it have no picture.
        for (int i = 1; i <= 4; i++) {
            try {
                purchaseImages.add(Drawable.createFromStream(context.getAssets().open("knuckle_purchase" + String.valueOf(i) + ".kns"), null));
            } catch (Exception exception) {
                exception.printStackTrace();
                break;
            }
        }

        // Images must exist before bindViews sets the first picture, and views must be bound
        // before initLabels and loadPrices write to them.
        bindViews(view);
        initLabels();
        loadRewardedAd();
        loadPrices();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        account = getPageManager().getAuthManager();
    }
}
