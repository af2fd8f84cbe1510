/*
 * Checks which game class createLevel builds for a world and mode pair, with defaults written
 * first and a callback that does nothing.
 */
package com.telmenex.knuckles_snake.models.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telmenex.knuckles_snake.models.game.BonusGame;
import com.telmenex.knuckles_snake.models.game.ScoreGame;
import com.telmenex.knuckles_snake.models.game.SpeedGame;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelFactoryTest {
    @Test
    public void levelTypeAndModePickTheGame() {
        SettingsStore prefs = new SettingsStore(RuntimeEnvironment.getApplication());
        prefs.setDefaults();
        LevelFactory factory = new LevelFactory();
        // -1 with -1 is the bonus game, and world 0 with mode 0 or 1 gives the score or the speed
        // game.
        assertEquals(BonusGame.class, factory.createLevel(prefs, -1, -1, (w, d) -> { }).getClass());
        assertEquals(ScoreGame.class, factory.createLevel(prefs, 0, 0, (w, d) -> { }).getClass());
        assertEquals(SpeedGame.class, factory.createLevel(prefs, 0, 1, (w, d) -> { }).getClass());
        // Mode 2, world 1 and world -2 each give null instead of a level.
        assertNull(factory.createLevel(prefs, 0, 2, (w, d) -> { }));
        assertNull(factory.createLevel(prefs, 1, 0, (w, d) -> { }));
        assertNull(factory.createLevel(prefs, -2, -1, (w, d) -> { }));
    }
}
