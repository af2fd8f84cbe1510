/*
 * Drives the knuckle and snake selector popups and the coin store from the main menu, and checks
 * selection rules, prices, purchases and what they write to the profile and preferences. tiles()
 * flattens the rows of the popup's TableLayout into one list in reading order, so a tile index
 * such as 13 names the fourteenth item. tap clicks that tile and runs the main looper. Coins come
 * from giveCoins, and paid items and ad rewards succeed only after the billing or ads test hooks
 * are armed.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.telmenex.knuckles_snake.controllers.knuckles.BuyKnuckleFragment;
import com.telmenex.knuckles_snake.controllers.knuckles.SelectKnucklesFragment;
import com.telmenex.knuckles_snake.controllers.popups.BuySnakeFragment;
import com.telmenex.knuckles_snake.controllers.popups.SelectSnakeFragment;
import com.telmenex.knuckles_snake.controllers.store.StoreFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ShopTest extends AppTestBase {

    /** The selector tiles of the open popup's table, in order. */
    private List<View> tiles() {
        TableLayout table = popup().getView().findViewById(R.id.tableLayout);
        List<View> tiles = new ArrayList<>();
        // Each table child is a row ViewGroup, and each row's own child count is used, so rows of
        // different lengths are all read in full.
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                tiles.add(row.getChildAt(c));
            }
        }
        return tiles;
    }

    private void tap(int tile) {
        // The click targets the tile's baseLayout view, and idle runs the main looper so the
        // resulting toast or popup is there before the next assertion.
        tiles().get(tile).findViewById(R.id.baseLayout).performClick();
        idle();
    }

    private int shown(int tile, int layout) {
        // Reads the visibility of one overlay, such as the cost or lock layout, inside the given
        // tile.
        return tiles().get(tile).findViewById(layout).getVisibility();
    }

    @Test
    public void knucklesToggleKeepOneSelectedAndBuyingTakesTheCost() {
        openMainMenuAsGuest();
        click(R.id.selectKnuckles);
        assertTrue(popup() instanceof SelectKnucklesFragment);
        // There are 25 knuckle tiles. Tile 0 is owned at the start, so it shows neither cost nor
        // lock, and tile 13 costs 111.
        assertEquals(25, tiles().size());
        assertEquals(View.GONE, shown(0, R.id.costLayout));
        assertEquals(View.GONE, shown(0, R.id.lockLayout));
        assertEquals("111", ((TextView) tiles().get(13).findViewById(R.id.costText)).getText().toString());

        // Tile 0 is the only selected knuckle, so deselecting it is refused with a toast.
        tap(0);
        assertEquals("Keep at least one knuckle selected.", ShadowToast.getTextOfLatestToast());
        // Tapping a tile that is not owned opens the buy popup instead of toggling it.
        tap(13);
        assertTrue(popup() instanceof BuyKnuckleFragment);
        assertEquals("111", text(R.id.needCoinsCount));
        click(R.id.buyBtn);
        assertEquals("Not enough coins.", ShadowToast.getTextOfLatestToast());

        giveCoins(500);
        // The purchase is saved after the app went to the background, so the popup waits there.
        assertTrue(popup().getView().findViewById(R.id.buyBtn).performClick());
        // Pause, stop with saved state, then restart and resume: the buy popup must still be there
        // afterwards.
        controller.pause().stop().saveInstanceState(new Bundle());
        idle();
        controller.restart().resume();
        assertTrue(popup() instanceof BuyKnuckleFragment);
        click(R.id.cancelBtn);
        waitFor(() -> popup() instanceof SelectKnucklesFragment);
        // The 500 coins minus the 111 cost leave 389.
        assertEquals(389, profile().getCoins());
        assertTrue(profile().getKnuckles().contains(13));
        // The stored selection holds ids as strings, and the bought knuckle joins it, so it is
        // selected as well as owned.
        assertTrue(prefs().getStringList("LIST_KNUCKLES_LOCK").contains("13"));
        assertEquals(View.GONE, shown(13, R.id.costLayout));
        // With 13 now selected as well, tile 0 can be deselected, and its lock overlay appears.
        tap(0);
        assertEquals(View.VISIBLE, shown(0, R.id.lockLayout));

        // Tile 20 opens its buy popup, and the popup's add-coins link leads on to the store.
        tap(20);
        click(R.id.addCoinsLayout);
        assertTrue(popup() instanceof StoreFragment);
    }

    @Test
    public void snakesToggleKeepOneSelectedAndBuyingTakesThePrice() {
        openMainMenuAsGuest();
        click(R.id.changeSnake);
        assertTrue(popup() instanceof SelectSnakeFragment);
        // There are 15 snake tiles, and the same keep-one rule applies to them.
        assertEquals(15, tiles().size());
        tap(0);
        assertEquals("Keep at least one snake selected.", ShadowToast.getTextOfLatestToast());
        tap(13);
        assertTrue(popup() instanceof BuySnakeFragment);
        // Snake 13 costs 1976.
        assertEquals("1976", text(R.id.needCoinsCount));
        click(R.id.buyBtn);
        assertEquals("Not enough coins.", ShadowToast.getTextOfLatestToast());

        giveCoins(2000);
        click(R.id.buyBtn);
        waitFor(() -> popup() instanceof SelectSnakeFragment);
        // 2000 minus the 1976 price leaves 24.
        assertEquals(24, profile().getCoins());
        assertTrue(profile().getSnakes().contains(13));
        assertTrue(prefs().getStringList("LIST_SNAKES_LOCK").contains("13"));
        assertEquals(View.GONE, shown(13, R.id.costLayout));
        // Once owned and selected, tile 13 shows neither cost nor lock.
        assertEquals(View.GONE, shown(13, R.id.lockLayout));
    }

    @Test
    public void storeSellsCoinPacksAndPremiumOnlyWhenPaidAndPaysForAds() {
        openMainMenuAsGuest();
        click(R.id.coinsLayout);
        assertTrue(popup() instanceof StoreFragment);
        SeekBar packs = popup().getView().findViewById(R.id.seekBarPrice);
        // The pack bar has four steps, 0 to 3, and step 2 is the 5000-coin pack, whose price text
        // is the placeholder --.
        assertEquals(3, packs.getMax());
        packs.setProgress(2);
        assertEquals("5000 coins", text(R.id.knucklecoinsTitle));
        assertEquals("--", text(R.id.costCoins));

        // An unapproved purchase fails and adds no coins.
        click(R.id.buyBtn);
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, profile().getCoins());
        BillingClient.approveNextPurchaseForTest();
        click(R.id.buyBtn);
        waitFor(() -> profile().getCoins() == 5000);

        BillingClient.approveNextPurchaseForTest();
        // After premium is bought, the remove-ads button is hidden in the store.
        click(R.id.removeAdsBanners);
        waitFor(() -> profile().getPremium());
        assertEquals(View.GONE, popup().getView().findViewById(R.id.removeAdsBanners).getVisibility());

        // A test ad paying 50 is delivered before the click, so watching it brings 5000 up to
        // 5050.
        MobileAds.getRewardedVideoAdInstance(activity).deliverTestAd(50);
        click(R.id.ads50CoinButton);
        waitFor(() -> profile().getCoins() == 5050);
        assertEquals("Coins added!", ShadowToast.getTextOfLatestToast());
    }
}
