package com.telmenex.knuckles_snake.models.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.telmenex.knuckles_snake.models.core.LevelFactory;
import com.telmenex.knuckles_snake.models.grid.food.Food;
import com.telmenex.knuckles_snake.models.grid.snake.Segment;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GameModelTest {
    private final List<String> messages = new ArrayList<>();

    /** A level as the game screen makes it, with the random items cleared away. */
    private GameModel game(int levelType, int mode) {
        SettingsStore prefs = new SettingsStore(RuntimeEnvironment.getApplication());
        prefs.setDefaults();
        GameModel g = new LevelFactory().createLevel(prefs, levelType, mode, (what, data) -> messages.add(what + ":" + data));
        g.foods.clear();
        g.obstacles.clear();
        g.bonus = null;
        messages.clear();
        return g;
    }

    private static Segment head(GameModel g) {
        return g.snake.segments.get(0);
    }

    /** Puts the segments on the given (column, row) pairs, head first. */
    private static void place(GameModel g, int... cells) {
        for (int i = 0; i < cells.length / 2; i++) {
            g.snake.segments.get(i).column = cells[2 * i];
            g.snake.segments.get(i).row = cells[2 * i + 1];
        }
    }

    /** Exactly one step: a full accumulator plus a little time. */
    private static void step(GameModel g) {
        g.resetStepAccumulator();
        g.update(0.01f);
    }

    /** Puts one food worth the points right above the head and steps onto it (direction 0). */
    private static void eatAhead(GameModel g, int points) {
        g.foods.clear();
        g.obstacles.clear();
        g.bonus = null;
        g.addFood(new Point(head(g).column, head(g).row - 1), -1);
        g.foods.get(0).points = points;
        step(g);
    }

    private static float interval() {
        return ReflectionHelpers.<Float>getStaticField(GameModel.class, "stepInterval");
    }

    @Test
    public void stepsOnlyWhenTheAccumulatorExceedsTheInterval() {
        GameModel g = game(0, 0);
        g.update(0.9f);
        assertEquals("an exact match does not step", 8, head(g).row);
        g.update(0.05f);
        assertEquals(7, head(g).row);
        g.update(2.0f);
        assertEquals("2.05 holds two steps", 5, head(g).row);
        g.state = 1;
        g.update(5f);
        assertEquals("a finished game stands still", 5, head(g).row);
    }

    @Test
    public void eatingAFoodCountsGrowsAndScores() {
        for (int mode = 0; mode < 2; mode++) {
            GameModel g = game(0, mode);
            eatAhead(g, 3);
            assertEquals(1, g.foodEaten);
            assertTrue(messages.contains("0:1"));
            assertEquals(4, g.snake.segments.size());
            if (mode == 0) {
                assertEquals(3, g.score);
            } else {
                assertEquals("the speed game replaces it with a permanent food", 1, g.foods.size());
                assertEquals(-1f, g.foods.get(0).lifetime, 0f);
            }
        }
        GameModel b = game(-1, 0);
        eatAhead(b, 3);
        assertEquals(3, b.score);
        assertTrue(messages.containsAll(Arrays.asList("0:1", "1:3")));
        assertEquals("a timed food follows", 1, b.foods.size());
        assertTrue(b.foods.get(0).lifetime > 5);
        assertEquals("two obstacles per food below 10", 2, b.obstacles.size());
    }

    @Test
    public void spawnsAvoidTheSnakeTheCellsAroundTheHeadFoodAndObstacles() {
        GameModel g = game(0, 0);
        g.addObstacle(new Point(0, 0));
        g.addFood(new Point(1, 1), -1);
        // proposed cells: head, the four around it, tail, obstacle, food, then a free one;
        // the last two values are the food's knuckle and sound
        Integer[] proposals = {4, 8, 4, 7, 3, 8, 5, 8, 4, 9, 4, 10, 0, 0, 1, 1, 2, 2, 0, 0};
        ArrayDeque<Integer> queue = new ArrayDeque<>(Arrays.asList(proposals));
        ReflectionHelpers.setField(g, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return queue.isEmpty() ? 0 : queue.poll();
            }
        });
        g.spawnPermanentFood();
        Food f = g.foods.get(1);
        assertEquals(2, f.column);
        assertEquals(2, f.row);
    }

    @Test
    public void leavingTheGridHittingTheBodyOrAnObstacleEndsTheGame() {
        // cells, direction: towards the bottom, left, right and top edges
        int[][] edges = {{8, 12, 8, 11, 8, 10, 2}, {1, 0, 2, 0, 3, 0, 1}, {7, 0, 6, 0, 5, 0, 3}, {0, 1, 0, 2, 0, 3, 0}};
        for (int[] e : edges) {
            GameModel g = game(0, 0);
            place(g, Arrays.copyOf(e, 6));
            g.snake.direction = e[6];
            step(g);
            assertEquals("the corner cell is inside", 0, g.state);
            step(g);
            assertEquals("one further is outside", 1, g.state);
        }
        GameModel g = game(0, 0);
        g.snake.direction = 2;
        step(g);
        assertEquals("turning back into the body", 1, g.state);

        g = game(0, 0);
        g.addObstacle(new Point(4, 7));
        step(g);
        assertEquals(1, g.state);

        g = game(0, 0);
        g.snake.grow();
        place(g, 4, 8, 5, 8, 5, 9, 4, 9);
        g.snake.direction = 2;
        step(g);
        assertEquals("the cell the tail just left is free", 0, g.state);
    }

    @Test
    public void reachingTheBonusWins() {
        GameModel g = game(-1, 0);
        g.placeBonus(new Point(4, 7), -1);
        step(g);
        assertEquals(2, g.state);
        assertNull(g.bonus);
        g.update(5f);
        assertEquals(7, head(g).row);
    }

    @Test
    public void everyTenthFoodSpeedsUpScoreAndSpeedGames() {
        for (int mode = 0; mode < 2; mode++) {
            GameModel g = game(0, mode);
            g.foodEaten = 8;
            eatAhead(g, 1);
            assertEquals(0.9f, interval(), 1e-6f);
            eatAhead(g, 1);
            assertEquals(0.85f, interval(), 1e-6f);
        }
        GameModel g = game(0, 0);
        ReflectionHelpers.setStaticField(GameModel.class, "stepInterval", 0.05f);
        g.foodEaten = 19;
        eatAhead(g, 1);
        assertEquals("never reaches zero", 0.05f, interval(), 1e-6f);
    }

    @Test
    public void bonusGameSpeedsUpEveryFifthFoodAndPaysExtraOnSixteenTwentyOne() {
        GameModel g = game(-1, 0);
        g.foodEaten = 3;
        eatAhead(g, 2);
        assertEquals(0.9f, interval(), 1e-6f);
        eatAhead(g, 2);
        assertEquals(0.85f, interval(), 1e-6f);
        g.foodEaten = 10;
        g.score = 0;
        eatAhead(g, 2);
        assertEquals("11 is below the extra-points range", 2, g.score);
        g.foodEaten = 14;
        eatAhead(g, 2);
        assertEquals(4, g.score);
        assertEquals(0.80f, interval(), 1e-6f);
        eatAhead(g, 2);
        assertEquals("the 16th food earns 5 extra", 11, g.score);
    }
}
