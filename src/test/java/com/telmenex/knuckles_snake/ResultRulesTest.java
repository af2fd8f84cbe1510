/*
 * Checks the result popup's rewards by handing it a finished game directly through the page
 * manager instead of playing one. showResult packs the result into a SparseArray whose keys 0 to 5
 * hold world, mission, coins collected, knuckles eaten, seconds played and the won flag, opens the
 * popup with it and waits until it shows. exit leaves through the popup's exit row back to the
 * main menu. Preferences carry the daily coin count, its day stamp, the pending coin delta,
 * records and world saves that the popup updates.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.View;

import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.controllers.fragments.GameFragment;
import com.telmenex.knuckles_snake.controllers.fragments.GameOverOrWonPopupFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.MainMenuFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The result popup's rewards, as the game page hands a finished game to it. */
public class ResultRulesTest extends AppTestBase {

    private void showResult(int world, int mission, int coins, int eaten, int seconds, boolean won) {
        SparseArray<Object> result = new SparseArray<>();
        result.put(0, world);
        result.put(1, mission);
        result.put(2, coins);
        result.put(3, eaten);
        result.put(4, seconds);
        result.put(5, won);
        App.getInstance().getPageManager().openPage("GameFragment_openGameOverOrWonPage", result);
        waitFor(() -> popup() instanceof GameOverOrWonPopupFragment);
    }

    private void exit() {
        click(R.id.exitMenuLinLay);
        // Both must hold so that the next showResult starts from the menu with no popup left open.
        waitFor(() -> page() instanceof MainMenuFragment && popup() == null);
    }

    @Test
    public void coinsAreCappedPerGameAndPerDayAndPushedToTheProfile() {
        openMainMenuAsGuest();
        // World -1 with mission -1 is the pair that LevelFactory turns into a BonusGame.
        showResult(-1, -1, 150, 30, 60, true);
        // 150 collected coins are cut to the 100-per-game cap, and that capped 100 is also what
        // counts toward today's total.
        assertTrue(text(R.id.gameDescription).contains("At most 100 coins per game."));
        assertEquals("100", text(R.id.totalCoinsCount));
        assertEquals(100, prefs().getInt("INT_COUNT_KN_COINS_ENRICHMENT"));
        // The day stamp is whole days since the epoch: current milliseconds divided by 86400000.
        assertEquals(System.currentTimeMillis() / 86400000L, prefs().getInt("INT_DAY_COINS_ENRICHMENT"));
        waitFor(() -> profile().getCoins() == 100);
        exit();

        // With 450 already earned today, only 50 of the 80 collected fit under the 500 daily cap.
        prefs().putInt("INT_COUNT_KN_COINS_ENRICHMENT", 450);
        showResult(-1, -1, 80, 30, 60, true);
        assertTrue(text(R.id.gameDescription).contains("Daily limit of 500 coins reached."));
        // The shown total and the pending delta are both 150, the first game's 100 plus these 50.
        assertEquals("150", text(R.id.totalCoinsCount));
        assertEquals(500, prefs().getInt("INT_COUNT_KN_COINS_ENRICHMENT"));
        assertEquals(150, prefs().getInt("INT_DELTA_COINS"));
    }

    @Test
    public void lostGameEarnsNothingButCountsTimeKnucklesAndTheRecord() {
        openMainMenuAsGuest();
        // A lost game pays out none of its 40 coins, but the time, the knuckles eaten and the best
        // record still update.
        showResult(-1, -1, 40, 12, 90, false);
        assertEquals("Game over", text(R.id.gameOverTitle));
        assertTrue(text(R.id.gameDescription).contains("Coins: 0"));
        // Starting with no record, 12 knuckles counts as a new record.
        assertTrue(text(R.id.gameDescription).endsWith("New record!"));
        // A lost game hides the next-mission row.
        assertEquals(View.GONE, popup().getView().findViewById(R.id.nextMissionLinLay).getVisibility());
        assertEquals(12, prefs().getInt("INT_BEST_RECORD_KNUCKLES"));
        assertEquals(90, prefs().getInt("INT_TOTAL_TIME_PLAYED"));
        assertEquals(12, prefs().getInt("INT_KNUCKLES_EATED"));
        assertEquals(0, prefs().getInt("INT_DELTA_COINS"));

        click(R.id.tryAgainLinLay);
        waitFor(() -> page() instanceof GameFragment);
        // Try again restarts the same world, -1, which the game page carries as its first extra.
        assertEquals(-1, page().getExtras().get(0));
        // Waits for the game screen so that the test ends with a running game.
        waitFor(() -> ((GameFragment) page()).getCurrentScreen() != null);
    }

    @Test
    public void onlyTheNewestMissionPaysTheBonusAndUnlocksTheNext() {
        openMainMenuAsGuest();
        // Local saves already reach world 2, so world 0 mission 0 is not the newest and must earn
        // no mission bonus.
        prefs().putIntList("INT_LIST_LOCAL_WORLDS_SAVES", new ArrayList<>(Arrays.asList(2)));
        showResult(0, 0, 10, 5, 30, true);
        assertFalse(text(R.id.gameDescription).contains("Mission bonus"));
        assertEquals("10", text(R.id.totalCoinsCount));
        assertEquals(Arrays.asList(2), prefs().getIntList("INT_LIST_LOCAL_WORLDS_SAVES"));
        // The mission index still advances to 1, and the next-mission row shows even without the
        // bonus.
        assertEquals(1, prefs().getInt("INT_MISSION_INDEX"));
        assertEquals(View.VISIBLE, popup().getView().findViewById(R.id.nextMissionLinLay).getVisibility());
    }
}
