/*
 * Confirmation popup for buying one snake, which arrives as the first extra. onCreateView reads
 * the item, wires three buttons, draws a preview strip from the item's sprite sheet and shows the
 * player's coins next to the price. Buying checks the balance locally, then asks the user
 * repository to add the snake and deduct its price while the page manager's lock view is shown. On
 * success the snake id is appended to the LIST_SNAKES_LOCK preference list and the page result is
 * set before the popup closes. Topping up coins goes through another popup and refreshes the
 * counters when it reports success.
 */
package com.telmenex.knuckles_snake.controllers.popups;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.graphics.AndroidGraphics;
import com.telmenex.knuckles_snake.data.graphics.Graphics;
import com.telmenex.knuckles_snake.data.graphics.Image;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.views.Widgets.snakes.SnakeItem;

public class BuySnakeFragment extends PageFragment implements View.OnClickListener{
    Context context;

    private UserRepository profile;
    private AuthManager authManager;
    private SettingsStore preferences;
    private TextView totalCoinsText;
    private TextView needCoinsText;
    private ImageView snakeImage;
    SnakeItem snakeItem;

    public BuySnakeFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity().getApplicationContext();
        profile = getPageManager().getUserRepository();
        preferences = getPageManager().getPrefs();
        // The caller must put a SnakeItem at key 0 of the extras, or this cast fails;
        // drawSnakeImage, updateCoinsText and buySnake all read this item.
        snakeItem = (SnakeItem) getExtras().get(0);
        assert view != null;
        totalCoinsText = view.findViewById(R.id.totalCoinsCount);
        needCoinsText = view.findViewById(R.id.needCoinsCount);
        snakeImage = view.findViewById(R.id.snakeImage);

        view.findViewById(R.id.cancelBtn).setOnClickListener(this);
        view.findViewById(R.id.buyBtn).setOnClickListener(this);
        view.findViewById(R.id.addCoinsLayout).setOnClickListener(this);

        drawSnakeImage(snakeItem.imagePath);
        updateCoinsText();
        return view;
    }

    private void updateCoinsText() {
        totalCoinsText.setText(String.valueOf(profile.getCurrentUser().getCoins()));
        needCoinsText.setText(String.valueOf(snakeItem.price));
    }

    private void buySnake(PageManager.ResultCallback callback){
        // Coins are cast to int before the comparison, e.g. 50 coins against a price of 100 shows
        // the toast and returns without calling the repository or the callback.
        if((int) profile.getCurrentUser().getCoins() < snakeItem.price){
            getPageManager().showToast(getString(R.string.not_enough_coins));
            return;
        }
        // The lock view stays up until the repository answers and is hidden in its callback
        // whether or not the result is null.
        getPageManager().getLockView().show();
        // The price is passed negated, so the call that grants the snake also deducts its cost;
        // only a non-null result is treated as success.
        profile.addSnakesAndCoins(authManager.getUser(), snakeItem.id, -snakeItem.price, success -> {
            if (success != null) {
                // Appending the id to LIST_SNAKES_LOCK makes the new snake count as selected on
                // the select screen, which builds its states from the same list.
                preferences.appendToStringList("LIST_SNAKES_LOCK", String.valueOf(snakeItem.id));

                getPageManager().showToast(getString(R.string.congritulations_buy_snake));
                setResult(this);
            }
            // The caller's callback runs for both outcomes and receives null on failure.
            callback.onResult(success);
            getPageManager().getLockView().hide();
        });
    }

    // Composes the snake preview from cells of the sprite sheet
    private void drawSnakeImage(String img){
        // The bitmap is 400 by 80 pixels.
        Bitmap mapBitmap = Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_4444);
        AndroidGraphics androidGraphics = new AndroidGraphics(this.context.getAssets(), mapBitmap);
        Image imageSnakeSpritesheet =  androidGraphics.loadImage(img, Graphics.PixelFormat.ARGB4444);

        androidGraphics.drawRegion(imageSnakeSpritesheet, 0, 0,
                80, 80, 81, 81);

        // The loop passes 80, 160 and 240 as the first coordinate, so with the calls using 0 and
        // 320 the five draws step by 80 across the 400-pixel width.
        for( int i = 1; i<4; i++){
            androidGraphics.drawRegion(imageSnakeSpritesheet,  80*i, 0,
                    0, 0, 81, 81);
        }
        androidGraphics.drawRegion(imageSnakeSpritesheet, 320, 0,
                320, 0, 81, 81);
        snakeImage.setImageBitmap(mapBitmap);
    }

    @Override
    public void onClick(View view) {
        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
        switch (view.getId()){
            case R.id.cancelBtn:
                getPageManager().openPage("BuySnakePopupFragment_cancel", null);
                break;

            case R.id.buyBtn:
                // The popup closes only on a non-null result; with too few coins buySnake returns
                // before calling back, so the popup stays open.
                buySnake(success -> {
                    if(success != null){
                        getPageManager().openPage("BuySnakePopupFragment_cancel", null);
                    }
                });
                break;

            case R.id.addCoinsLayout:
                // A non-null result from the add-coins popup sets this page's result as well and
                // rereads the balance into both counters.
                getPageManager().postPage("BuySnakePopupFragment_addCoins", null, success -> {
                    if (success != null) {
                        setResult(this);
                        updateCoinsText();
                    }
                });
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // authManager is only assigned here, so buySnake depends on onStart having run before the
        // buy button is pressed.
        authManager = getPageManager().getAuthManager();
    }
}
