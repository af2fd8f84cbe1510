/*
 * Shows the end-of-game popup and records its effects. It reads the outcome from the extras and
 * builds the description while enforcing the per-game and per-day coin limits and a level bonus.
 * It then colours the popup by win or loss, shows the new total and saves statistics, progress and
 * the coin delta. The helpers share the coinsEarned and levelBonus fields, so showResults must
 * call them in its fixed order. The buttons replay the mission, open the next one, or exit to the
 * main menu.
 */
package com.telmenex.knuckles_snake.controllers.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

import java.util.ArrayList;

public class GameOverOrWonPopupFragment extends PageFragment implements View.OnClickListener {
    private TextView descriptionText, titleText, iconText1, iconText2, totalCoinsText;
    private LinearLayout background, nextMissionButton;
    /**
     * These defaults stay in place for any value readArguments fails to read; levelBonus is set
     * only by levelBonusText.
     */
    private int worldIndex = -1, missionIndex = -1, coinsEarned = 0, knucklesEaten = 0,
            timePlayed = 0, levelBonus;
    private boolean won = false;
    private UserRepository userData;
    private AuthManager authManager;
    private SettingsStore prefs;
    /**
     * Indexed by world; its last entry holds the newest unlocked mission of the last world, as
     * saveProgress and levelBonusText compare it.
     */
    private ArrayList<Integer> worldSaves;

    private void initViews(View fragmentRootView) {
        userData = getPageManager().getUserRepository();
        prefs = getPageManager().getPrefs();
        assert (fragmentRootView != null);
        fragmentRootView.findViewById(R.id.tryAgainLinLay).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.exitMenuLinLay).setOnClickListener(this);
        descriptionText = fragmentRootView.findViewById(R.id.gameDescription);
        titleText = fragmentRootView.findViewById(R.id.gameOverTitle);
        iconText1 = fragmentRootView.findViewById(R.id.gameOverIcon1);
        iconText2 = fragmentRootView.findViewById(R.id.gameOverIcon2);
        totalCoinsText = fragmentRootView.findViewById(R.id.totalCoinsCount);
        background = fragmentRootView.findViewById(R.id.gameOverBackground);
        nextMissionButton = fragmentRootView.findViewById(R.id.nextMissionLinLay);
        nextMissionButton.setOnClickListener(this);
    }

    /**
     * bindResults must run before saveProgress. levelBonusText compares against worldSaves before
     * saveProgress advances it, and saveProgress stores the coinsEarned that bindResults has
     * finalised.
     */
    private void showResults() {
        readArguments();
        bindResults();
        updateNextButton();
        saveProgress();
    }

    private void saveCoinsEnrichment(int number, int day) {
        // Example: a stored daily count of 620 is saved as 500.
        int n = (number > 500) ? 500 : number;     // The limit for the number of coins per day
        prefs.putInt("INT_DAY_COINS_ENRICHMENT", day);
        prefs.putInt("INT_COUNT_KN_COINS_ENRICHMENT", n);
    }

    private void openGameAgain(int worldIndex, int missionIndex) {
        getPageManager().getLockView().showWithMessage(getString(R.string.loading_title));
        // The unlocked knuckle and snake selections are refreshed from the current user before the
        // game is reopened.
        AppUtils.filterUnlockedKnuckles(prefs, userData.getCurrentUser().getKnuckles());
        AppUtils.filterUnlockedSnakes(prefs, userData.getCurrentUser().getSnakes());
        SparseArray<Object> args = new SparseArray<>();
        args.put(0, worldIndex);
        args.put(1, missionIndex);
        getPageManager().openPage("GameOverOrWonPopupFragment_openGameFr", args);
    }

    private void readArguments() {
        worldSaves = prefs.getIntList("INT_LIST_LOCAL_WORLDS_SAVES");

        try {
            // The keys are read in this order, so a missing or wrongly typed value ends the block
            // there. Example: if key 3 is missing, knucklesEaten, timePlayed and coinsEarned all
            // keep 0.
            won = ((boolean) getExtras().get(5));
            worldIndex = (int) getExtras().get(0);
            missionIndex = (int) getExtras().get(1);
            knucklesEaten = (int) getExtras().get(3);
            timePlayed = (int) getExtras().get(4);
            coinsEarned = (int) getExtras().get(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindResults() {
        // A negative worldIndex is a quick game, described without world or mission numbers.
        String gameDescription = (worldIndex > -1) ?
                String.format(getString(R.string.world_description), (worldIndex + 1),
                        (missionIndex + 1)) : getString(R.string.quick_game) + "\n\n";
        // calcCoinsBonus runs first and may lower coinsEarned, so endedDescription prints the
        // clamped coins, before the level bonus is added below.
        gameDescription += calcCoinsBonus();
        gameDescription += levelBonusText();
        gameDescription += endedDescription();
        descriptionText.setText(gameDescription);
        // Example: a win with 80 coins on the newest mission gives 80 plus a level bonus of 50, so
        // 130 is shown in the total and saved. On a loss both are 0, so nothing is added.
        coinsEarned = coinsEarned > 100 ? 100 : coinsEarned;
        levelBonus = levelBonus < 51 ? levelBonus : 49;
        coinsEarned += levelBonus;
        // The user's coins are added to only on a win; a loss shows the unchanged total.
        int totalCoins = (int) userData.getCurrentUser().getCoins();
        Drawable backgroundDrw;
        String iconString, titleString;
        int backgrId;
        if (won) {
            iconString = getString(R.string.game_won_icon);
            titleString = getString(R.string.you_won_title);
            backgrId = R.drawable.backgr_white_green_alpha_0_5_corner;
            totalCoins += coinsEarned;
        } else {
            iconString = getString(R.string.game_over_icon);
            titleString = getString(R.string.game_over_title);
            backgrId = R.drawable.backgr_white_red_alpha_0_5_corner;
        }
        // From Lollipop on, the drawable is loaded with the activity theme; older versions use the
        // theme-less overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            backgroundDrw = getResources().getDrawable(backgrId, this.getActivity().getTheme());
        else backgroundDrw = getResources().getDrawable(backgrId);

        iconText1.setText(iconString);
        iconText2.setText(iconString);
        titleText.setText(titleString);
        background.setBackground(backgroundDrw);
        totalCoinsText.setText(String.valueOf(totalCoins));
    }

    private void updateNextButton() {
        // The next-mission button is offered only after a won world mission, never after a quick
        // game or a loss.
        if ((worldIndex > -1 && won))
            nextMissionButton.setVisibility(View.VISIBLE);
        else
            nextMissionButton.setVisibility(View.GONE);
    }

    private void saveProgress() {
        // Time and knuckles count toward the totals whether the game was won or lost.
        prefs.addToInt("INT_TOTAL_TIME_PLAYED", timePlayed);
        prefs.addToInt("INT_KNUCKLES_EATED", knucklesEaten);
        if (won) {
            int savedMission;
            if (worldIndex > -1) {
                // Example: worldSaves [4, 2] and a win on world 1, mission 2 advances the last
                // entry to 3, saves the list and sets INT_MISSION_INDEX to 3. A win on world 0,
                // mission 1 sets INT_MISSION_INDEX to 2 and leaves the list alone.
                savedMission = missionIndex + 1;
                try {
                    if (worldIndex == worldSaves.size() - 1 &&
                            missionIndex == worldSaves.get(worldSaves.size() - 1)) { // newest unlocked mission completed
                        // unlock the next mission of the last world.
                        savedMission = worldSaves.get(worldSaves.size() - 1) + 1;
                        worldSaves.set(worldSaves.size() - 1, savedMission);
                        prefs.putIntList("INT_LIST_LOCAL_WORLDS_SAVES", worldSaves);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                prefs.putInt("INT_MISSION_INDEX", savedMission);
            }
            if (coinsEarned != 0) {
                // The coins are stored as a delta in prefs, and then the user is reloaded; if the
                // reload returns null, only a toast is shown.
                prefs.addToInt("INT_DELTA_COINS", coinsEarned);
                userData.loadUser(authManager.getUser(), result -> {
                    if (result == null)
                        getPageManager().showToast(getString(R.string.update_user_data_error));
                });
            }
        }
    }

    private String calcCoinsBonus() {
        String phrase = "";
        // A loss zeroes coinsEarned, and no limit text is added.
        if (!won) {
            coinsEarned = 0;
            return phrase;
        }
        if (coinsEarned > 0) {
            if (coinsEarned > 100) { // The limit for the number of coins per game
                coinsEarned = 100;
                phrase += getString(R.string.one_game_limit_coins);
            }

            int savedDay = prefs.getInt("INT_DAY_COINS_ENRICHMENT");
            int day = AppUtils.toDays((int) (System.currentTimeMillis() / 1000F));
            // A negative saved day counts as no record, and a new day restarts the daily count at
            // this game's coins.
            if (savedDay < 0 || day != savedDay) { // update day and coins
                saveCoinsEnrichment(coinsEarned, day);
            } else { // today
                // Example: 450 coins already counted today plus 80 earned gives 530, so
                // coinsEarned drops by 30 to 50, the limit text is added and 500 is stored.
                int n = prefs.getInt("INT_COUNT_KN_COINS_ENRICHMENT");
                n += coinsEarned;
                if (n > 500) {        // The limit for the number of coins per day
                    coinsEarned -= (n - 500);
                    phrase += getString(R.string.game_day_limit_coins);
                    saveCoinsEnrichment(500, day);
                } else {
                    saveCoinsEnrichment(n, day);
                }
            }
        }

        return phrase;
    }

    private String levelBonusText() {
        // Reset on each call, so it is 50 only for a win on the newest unlocked mission and 0
        // otherwise.
        levelBonus = 0;
        try {
            if (won)
                if (worldIndex == worldSaves.size() - 1 &&
                        missionIndex == worldSaves.get(worldSaves.size() - 1)) {
                    levelBonus = 50;
                    return String.format(getString(R.string.game_level_bonus_descr), levelBonus);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String endedDescription() {
        String bonusText = String.format(getString(R.string.game_ended_description),
                coinsEarned, AppUtils.formatTime(timePlayed), knucklesEaten);
        // The best record is only for quick games and is replaced only when beaten, not when it is
        // equalled.
        if (worldIndex < 0) { // quick game
            int bestRecord = prefs.getInt("INT_BEST_RECORD_KNUCKLES");
            if (knucklesEaten > bestRecord) {
                prefs.putInt("INT_BEST_RECORD_KNUCKLES", knucklesEaten);
                bonusText += getString(R.string.quick_game_new_record_descr);
            }
        }
        return bonusText;
    }

    @Override
    public void onClick(View v) {
        AudioHolder.clickSound.play(prefs.getFloat("FLOAT_SOUNDS_0_1"));
        switch (v.getId()) {
            case R.id.tryAgainLinLay:
                openGameAgain(worldIndex, missionIndex);
                break;
            case R.id.exitMenuLinLay:
                getPageManager().openPage("GameOverOrWonPopupFragment_exitMainMenu", null);
                break;
            case R.id.nextMissionLinLay:
                // The next mission is the current index plus one, in the same world.
                openGameAgain(worldIndex, missionIndex + 1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        // Results are counted once, when the popup is built, and not again each time it starts.
        authManager = getPageManager().getAuthManager();
        showResults();
        return view;
    }
}
