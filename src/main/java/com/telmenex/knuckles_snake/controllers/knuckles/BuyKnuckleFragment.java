/*
 * Shows one knuckle offered for sale and lets the player buy it with coins, add coins first, or
 * leave. onCreateView takes the KnuckleItem from the first extra, caches the repository and
 * settings, wires the three buttons and fills the display. onStart fetches the auth manager, which
 * buyKnuckle needs, so a purchase relies on the fragment having started. A successful purchase
 * debits the wallet, records the index in the LIST_KNUCKLES_LOCK setting, marks this page's result
 * and then opens the cancel page.
 */
package com.telmenex.knuckles_snake.controllers.knuckles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.views.Widgets.knuckles.KnuckleItem;

import java.io.IOException;

public class BuyKnuckleFragment extends PageFragment implements View.OnClickListener
{
    Context context;
    private SettingsStore preferences;

    KnuckleItem knuckle;

    private ImageView snakeImageView;
    private TextView totalCoinsView;
    private TextView needCoinsView;

    private AuthManager account;
    private UserRepository wallet;

    /**
     * Reads the image from the app assets at the knuckle's imagePath and shows its price. If the
     * asset can't be opened, the price text is skipped too because both calls sit in the same try.
     * The coin total below is always refreshed from the current user.
     */
    private void updateDisplay() {
        try {
            snakeImageView.setImageDrawable(Drawable.createFromStream(context.getAssets().open(knuckle.imagePath), null));
            needCoinsView.setText(String.valueOf(knuckle.cost));
        } catch (IOException e) {
            e.printStackTrace();
        }
        totalCoinsView.setText(String.valueOf(wallet.getCurrentUser().getCoins()));
    }

    private void buyKnuckle(PageManager.ResultCallback resultCallback) {
        // The balance is cast to int before comparing, so a knuckle costing exactly the balance
        // can be bought: 300 coins against a cost of 300 passes.
        if ((int) wallet.getCurrentUser().getCoins() < knuckle.cost) {
            getPageManager().showToast(getString(R.string.not_enough_coins));
        } else {
            getPageManager().getLockView().show();

            // The cost is passed negated so one call both adds the knuckle and takes the coins.
            wallet.addKnucklesAndCoins(account.getUser(), knuckle.index, -knuckle.cost, result -> {
                if (result != null) {
                    // Appending the index to LIST_KNUCKLES_LOCK puts the new knuckle into the list
                    // the selection grid reads as selected.
                    preferences.appendToStringList("LIST_KNUCKLES_LOCK", String.valueOf(knuckle.index));
                    getPageManager().showToast(getString(R.string.congritulations_buy));
                    setResult(this);
                }

                // The caller's callback runs on success and failure alike; a null result means the
                // purchase did not go through.
                resultCallback.onResult(result);

                getPageManager().getLockView().hide();
            });
        }
    }

    @Override
    public void onClick(View view) {

        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));

        switch (view.getId()) {
            case R.id.addCoinsLayout:
                // When the posted page returns a result, this page's result is marked and the
                // display is redrawn so the new coin total appears.
                getPageManager().postPage("BuyKnuckleFragment_addCoins", null, result -> {
                    if (result != null) {
                        setResult(this);
                        updateDisplay();
                    }
                });
                return;
            case R.id.buyBtn:
                buyKnuckle(result -> {
                    if (result != null) {
                        getPageManager().openPage("BuyKnuckleFragment_cancel", null);
                    }
                });
                return;
            case R.id.cancelBtn:
                getPageManager().openPage("BuyKnuckleFragment_cancel", null);
                return;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View view = super.onCreateView(inflater, container, arguments);

        context = getActivity().getApplicationContext();
        wallet = getPageManager().getUserRepository();
        preferences = getPageManager().getPrefs();
        // The first extra must be a KnuckleItem; the whole page is built from it.
        knuckle = (KnuckleItem) getExtras().get(0);

        assert view != null;

        totalCoinsView = view.findViewById(R.id.totalCoinsCount);
        needCoinsView = view.findViewById(R.id.needCoinsCount);
        snakeImageView = view.findViewById(R.id.snakeImage);

        view.findViewById(R.id.cancelBtn).setOnClickListener(this);
        view.findViewById(R.id.buyBtn).setOnClickListener(this);
        view.findViewById(R.id.addCoinsLayout).setOnClickListener(this);

        updateDisplay();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        account = getPageManager().getAuthManager();
    }

}
