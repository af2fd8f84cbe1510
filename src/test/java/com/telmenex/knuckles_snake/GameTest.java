/*
 * Plays games through the real UI. The tests cover a quick game, a won mission, the learning
 * pages, the in-game menu, early lifecycle calls and a world that cannot be built. They reach into
 * the running GameScreen and its world by reflection so that food, bonuses and obstacles can be
 * fixed before the start. A recording screen checks the order of lifecycle calls that the game
 * page makes.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.controllers.fragments.GameFragment;
import com.telmenex.knuckles_snake.controllers.fragments.GameOverOrWonPopupFragment;
import com.telmenex.knuckles_snake.controllers.fragments.LearningPopupFragment;
import com.telmenex.knuckles_snake.controllers.fragments.MenuGamePopupFragment;
import com.telmenex.knuckles_snake.controllers.fragments.ReadyGamePopupFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.MainMenuFragment;
import com.telmenex.knuckles_snake.data.activity.Music;
import com.telmenex.knuckles_snake.models.game.BonusGame;
import com.telmenex.knuckles_snake.models.game.GameModel;
import com.telmenex.knuckles_snake.models.game.ScoreGame;
import com.telmenex.knuckles_snake.models.grid.food.Food;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.screens.GameScreen;
import com.telmenex.knuckles_snake.screens.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameTest extends AppTestBase {

    private GameFragment game() {
        return (GameFragment) page();
    }

    private GameScreen screen() {
        return (GameScreen) game().getCurrentScreen();
    }

    private GameModel world() {
        // Reads GameScreen's private world field by reflection.
        return ReflectionHelpers.getField(screen(), "world");
    }

    /** Opens a game from the main menu and waits for its ready popup over a loaded level. */
    private void openGame(int button, boolean firstGame) {
        openMainMenuAsGuest();
        // true makes the learning popup appear before the ready popup.
        prefs().putBoolean("BOOL_IS_NEED_SHOW_LEARNING_PAGE", firstGame);
        click(button);
        // The game counts as loaded once the screen is a GameScreen and the lock overlay is
        // hidden.
        waitFor(() -> page() instanceof GameFragment && game().getCurrentScreen() instanceof GameScreen
                && !App.getInstance().getPageManager().getLockView().isShowing());
    }

    @Test
    public void quickGameRunsEatsTurnsAndEndsOnTheWall() {
        openGame(R.id.quickGame, false);
        assertTrue(popup() instanceof ReadyGamePopupFragment);
        assertEquals("Quick game", text(R.id.missionDescription));
        GameModel world = world();
        assertTrue(world instanceof BonusGame);
        // With no obstacles and a single known food, the first meal, its one coin and the later
        // end of the game are predictable.
        world.obstacles.clear();
        world.foods.clear();
        world.foods.add(new Food(4, 7, 0, 0, 1, -1));

        click(R.id.startBtn);
        waitFor(() -> "1".equals(text(R.id.knuckleEated)) && "1".equals(text(R.id.coinsCount)));
        // After one meal the snake has 4 segments.
        assertEquals(4, world.snake.segments.size());
        click(R.id.rotateLeft);
        // A left turn leaves the direction at 1.
        assertEquals(1, world.snake.direction);
        waitFor(() -> popup() instanceof GameOverOrWonPopupFragment);
        assertEquals("Game over", text(R.id.gameOverTitle));
        // Leaving the app and coming back does not count the game again.
        controller.pause().stop().restart().resume();
        assertFalse("0:00".equals(text(R.id.timeTV)));
        assertEquals(View.GONE, popup().getView().findViewById(R.id.nextMissionLinLay).getVisibility());

        String eaten = text(R.id.knuckleEated);
        click(R.id.exitMenuLinLay);
        waitFor(() -> page() instanceof MainMenuFragment);
        // On exit the totals are saved. A new guest's eaten total equals this one game's count,
        // which also becomes the quick game record.
        assertTrue(prefs().getInt("INT_TOTAL_TIME_PLAYED") > 0);
        assertEquals(eaten, String.valueOf(prefs().getInt("INT_KNUCKLES_EATED")));
        assertEquals(eaten, text(R.id.quickGameRecord));
    }

    @Test
    public void wonMissionUnlocksTheNextOneAndPaysTheLevelBonus() {
        openGame(R.id.goToAdventure, false);
        assertTrue(text(R.id.missionDescription).startsWith("World 1, mission 1"));
        assertTrue(world() instanceof ScoreGame);
        // A bonus at (4, 7) ends mission 1 as won. That pays 50 coins, saves world progress [1],
        // records a coin delta of 50, and the profile reaches 50 once the store catches up.
        world().placeBonus(new Point(4, 7), -1);
        click(R.id.startBtn);
        waitFor(() -> popup() instanceof GameOverOrWonPopupFragment);
        assertEquals("You won!", text(R.id.gameOverTitle));
        assertEquals("50", text(R.id.totalCoinsCount));
        assertEquals(Arrays.asList(1), prefs().getIntList("INT_LIST_LOCAL_WORLDS_SAVES"));
        assertEquals(50, prefs().getInt("INT_DELTA_COINS"));
        waitFor(() -> profile().getCoins() == 50);

        click(R.id.nextMissionLinLay);
        waitFor(() -> page() instanceof GameFragment && popup() instanceof ReadyGamePopupFragment);
        // The next game's extras hold mission index 1.
        assertEquals(1, page().getExtras().get(1));
    }

    @Test
    public void learningPopupShowsThreePagesOnTheFirstGameOnly() {
        openGame(R.id.quickGame, true);
        waitFor(() -> popup() instanceof LearningPopupFragment);
        assertEquals("Next", text(R.id.understandText));
        LearningPopupFragment learning = (LearningPopupFragment) popup();
        click(R.id.understandBtn);
        // currentPage is private and read by reflection. Pages 0 and 1 label the button "Next",
        // and page 2 labels it "Start".
        waitFor(() -> ReflectionHelpers.<Integer>getField(learning, "currentPage") == 1);
        assertEquals("Next", text(R.id.understandText));
        click(R.id.understandBtn);
        waitFor(() -> ReflectionHelpers.<Integer>getField(learning, "currentPage") == 2);
        assertEquals("Start", text(R.id.understandText));
        click(R.id.understandBtn);
        waitFor(() -> popup() instanceof ReadyGamePopupFragment);
        // Finishing the pages clears the flag, so later games skip them.
        assertFalse(prefs().getBoolean("BOOL_IS_NEED_SHOW_LEARNING_PAGE"));
    }

    @Test
    public void gameMenuContinuesRestartsAndExits() {
        openGame(R.id.quickGame, false);
        click(R.id.startBtn);
        waitFor(() -> popup() == null && screen().state == GameScreen.STATE_RUNNING);
        // The game's music player is kept so later steps can compare it by identity.
        Music gameMusic = AudioHolder.musicPlayer;
        assertTrue(track(gameMusic).isPlaying());
        click(R.id.menuBtn);
        assertTrue(popup() instanceof MenuGamePopupFragment);
        assertEquals(GameScreen.STATE_PAUSED, screen().state);
        click(R.id.continueLinLay);
        waitFor(() -> popup() == null && screen().state == GameScreen.STATE_RUNNING);

        // Back during a running game opens the same menu that the menu button opens.
        activity.onBackPressed();
        idle();
        assertTrue(popup() instanceof MenuGamePopupFragment);
        GameFragment first = game();
        click(R.id.tryAgainLinLay);
        // Trying again builds a new GameFragment with world extra -1 and a new music player that
        // is playing.
        waitFor(() -> page() != first && page() instanceof GameFragment && popup() instanceof ReadyGamePopupFragment);
        assertEquals(-1, page().getExtras().get(0));
        waitFor(() -> game().getCurrentScreen() instanceof GameScreen
                && !App.getInstance().getPageManager().getLockView().isShowing());
        Music againMusic = AudioHolder.musicPlayer;
        assertNotSame(gameMusic, againMusic);
        assertTrue(track(againMusic).isPlaying());

        click(R.id.startBtn);
        waitFor(() -> popup() == null);
        click(R.id.menuBtn);
        click(R.id.exitMenuLinLay);
        waitFor(() -> page() instanceof MainMenuFragment);
        // Going back to the main menu switches to another player and stops the game's one.
        assertNotSame(againMusic, AudioHolder.musicPlayer);
        assertFalse(track(againMusic).isPlaying());
        assertTrue(track(AudioHolder.musicPlayer).isPlaying());
    }

    /** Records the lifecycle calls the game page makes on a screen. */
    private static class RecordingScreen extends Screen {
        final List<String> calls = new ArrayList<>();

        RecordingScreen() {
            super(null, null, null);
        }

        @Override
        public void update(float deltaTime) {
        }

        @Override
        public void render() {
        }

        @Override
        public void handleCommand(int command) {
        }

        @Override
        public void pause() {
            calls.add("pause");
        }

        @Override
        public void resume() {
            calls.add("resume");
        }

        @Override
        public void dispose() {
            calls.add("dispose");
        }
    }

    @Test
    public void gamePageSurvivesAnEarlyPauseAndResumesItsNewScreen() {
        openMainMenuAsGuest();
        // Clicking without idle and then running one task at a time stops as soon as the
        // GameFragment exists, before its first layout.
        assertTrue(page().getView().findViewById(R.id.quickGame).performClick());
        while (!(page() instanceof GameFragment)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNull("not laid out yet", game().getCurrentScreen());
        // Pausing and resuming before layout must not fail while the view and screen are still
        // null.
        controller.pause().resume();
        waitFor(() -> game().getCurrentScreen() instanceof GameScreen);

        RecordingScreen first = new RecordingScreen();
        RecordingScreen second = new RecordingScreen();
        // Each setScreen resumes the new screen, then pauses and disposes the previous one. So
        // first records resume, pause, dispose, and second records resume, then pause and resume
        // from the activity.
        game().setScreen(first);
        game().setScreen(second);
        assertEquals(Arrays.asList("resume", "pause", "dispose"), first.calls);
        controller.pause().resume();
        assertEquals(Arrays.asList("resume", "pause", "resume"), second.calls);
    }

    @Test
    public void unknownLevelReportsTheWorldErrorAndReturnsToTheMenu() {
        openMainMenuAsGuest();
        // With a stored world index of 1, the quick game reports that the world cannot be built
        // and returns to the menu with extras set.
        prefs().putInt("INT_WORLD_INDEX", 1);
        click(R.id.quickGame);
        waitFor(() -> page() instanceof MainMenuFragment && page().getExtras().size() > 0);
        assertEquals("This world could not be created.", ShadowToast.getTextOfLatestToast());
    }
}
