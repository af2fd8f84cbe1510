/*
 * Runs one level: builds a GameModel from preferences, advances it on each update while running,
 * and on each render draws grass, food, snake, stones, finish hole and walls on a grid of cells
 * one ninth of the renderer width wide. A command starts play from ready or paused and may turn
 * the snake. The game ends when the model's state becomes nonzero or no model exists, and render
 * then sends one result message to the receiver. onMessage routes every outgoing code to the
 * receiver except code 5, which plays a sound.
 */
package com.telmenex.knuckles_snake.screens;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import com.telmenex.knuckles_snake.data.MessageReceiver;
import com.telmenex.knuckles_snake.data.ui.GameHost;
import com.telmenex.knuckles_snake.data.graphics.Graphics;
import com.telmenex.knuckles_snake.data.graphics.Image;
import com.telmenex.knuckles_snake.models.core.LevelFactory;
import com.telmenex.knuckles_snake.models.game.GameModel;
import com.telmenex.knuckles_snake.models.grid.bonus.Bonus;
import com.telmenex.knuckles_snake.models.grid.food.Food;
import com.telmenex.knuckles_snake.models.grid.obstacle.Obstacle;
import com.telmenex.knuckles_snake.models.grid.snake.Segment;
import com.telmenex.knuckles_snake.models.grid.snake.Snake;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SpriteHolder;

import java.util.ArrayList;
import java.util.List;

public class GameScreen extends Screen implements MessageListener {
    public static final int STATE_GAME_OVER = 3;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_READY = 0;
    public static final int STATE_RUNNING = 1;
    private boolean finished = false;
    private GameModel world;
    public int state = STATE_READY;
    private final int cellSize;

    GameScreen(GameHost game, Context context, MessageReceiver receiver, int worldIndex, int missionIndex) {
        super(game, context, receiver);
        // Looper.prepare throws if the calling thread already has a Looper, so this constructor
        // must run on a thread that has none.
        Looper.prepare();
        world = new LevelFactory().createLevel(game.getPreferences(), worldIndex, missionIndex, this);
        // Integer division, e.g. a 720-pixel-wide renderer gives 80-pixel cells.
        cellSize = game.getRenderer().getWidth() / 9;
    }

    private void drawFinishHole(Bonus bonus, Graphics g) {
        if (bonus != null)
            g.drawImage(SpriteHolder.finishHoleSprite, bonus.column * cellSize, bonus.row * cellSize);
    }

    private void drawFood(Food food, Graphics g) {
        // A knuckleIndex of -1 marks bonus food. Any other value indexes the loaded knuckle
        // sprites.
        g.drawImageCentered(food.knuckleIndex == -1 ? SpriteHolder.bonusSprite : SpriteHolder.knucklesSprites.get(food.knuckleIndex), food.column * cellSize, food.row * cellSize, cellSize, cellSize);
    }

    private void drawSnakeHead(Snake snake, Graphics g) {
        int x = 0;
        int y = 0;
        Image snakeAtlas = SpriteHolder.snakeAtlas;
        // Segment 0 is the head; an empty segment list throws here and is caught by drawWorld.
        Segment head = snake.segments.get(0);
        // Atlas cell of the head for the current direction
        if (snake.direction == 0) {
            x = 80;
            y = 0;
        } else if (snake.direction == 1) {
            x = 80;
            y = 80;
        } else if (snake.direction == 2) {
            x = 160;
            y = 80;
        } else if (snake.direction == 3) {
            x = 160;
            y = 0;
        }
        // Copies an 81 by 81 region from an atlas laid out on an 80-pixel grid; a direction
        // outside 0 to 3 keeps region (0,0).
        g.drawRegion(snakeAtlas, head.column * cellSize, head.row * cellSize, x, y, 81, 81);
    }

    private void drawSnakeBody(Snake snake, Graphics g) {
        drawSnakeHead(snake, g);
        int x = 0;
        int y = 0;
        Image snakeAtlas = SpriteHolder.snakeAtlas;
        // Starts at 1 because the head was already drawn.
        for (int i = 1; i < snake.segments.size(); i++) {
            Segment segment = snake.segments.get(i);
            int type = segment.shape;
            // Atlas cell of the segment for its shape
            if (type == 1) {
                x = 0;
                y = 0;
            } else if (type == 3) {
                x = 400;
                y = 80;
            } else if (type == 4) {
                x = 400;
                y = 0;
            } else if (type == 5) {
                x = 480;
                y = 0;
            } else if (type == 6) {
                x = 480;
                y = 80;
            } else if (type == 7) {
                x = 320;
                y = 0;
            } else if (type == 8) {
                x = 240;
                y = 80;
            } else if (type == 9) {
                x = 320;
                y = 80;
            } else if (type == 10) {
                x = 240;
                y = 0;
            } else {
                // Shape 2 and every shape not listed above use this cell.
                x = 0;
                y = 80;
            }
            g.drawRegion(snakeAtlas, segment.column * cellSize, segment.row * cellSize, x, y, 81, 81);
        }
    }

    private void drawStones(ArrayList<Obstacle> obstacles, Graphics g) {
        for (int i = 0; i < obstacles.size(); i++) {
            Obstacle stone = obstacles.get(i);
            // stone.kind indexes stoneSprites by position; an out-of-range kind throws and ends
            // this frame's world drawing.
            g.drawImage(SpriteHolder.stoneSprites.get(stone.kind), stone.column * cellSize, stone.row * cellSize);
        }
    }

    private void drawRocks(ArrayList<Obstacle> walls, Graphics g) {
        for (int i = 0; i < walls.size(); i++) {
            Obstacle rock = walls.get(i);
            // Walls reuse the stone sprites, indexed the same way by kind.
            g.drawImage(SpriteHolder.stoneSprites.get(rock.kind), rock.column * cellSize, rock.row * cellSize);
        }
    }

    private void drawWorld(GameModel world) {
        Graphics g = this.game.getRenderer();
        Snake snake = world.snake;
        List<Food> foods = world.foods;
        ArrayList<Obstacle> obstacles = world.obstacles;
        ArrayList<Obstacle> walls = world.walls;
        Bonus bonus = world.bonus;
        // An exception, such as a missing sprite, is printed and skips the rest of this
        // frame's world drawing.
        try {
            if (foods.size() > 0) {
                for (Food food : foods) {
                    drawFood(food, g);
                }
            }
            // Later draws cover earlier ones: the snake covers food, stones and the finish hole
            // cover the snake, and walls are drawn on top.
            drawSnakeBody(snake, g);
            drawStones(obstacles, g);
            drawFinishHole(bonus, g);
            drawRocks(walls, g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleCommand(int command) {
        // Any command, including an unknown one, starts play from ready or paused; game over is
        // left unchanged.
        if (this.state == STATE_READY || this.state == STATE_PAUSED) {
            this.state = STATE_RUNNING;
        }
        switch (command) {
            case 1:
                this.world.snake.turnRight();
                this.world.resetStepAccumulator();
                return;
            case 2:
                this.world.snake.turnLeft();
                this.world.resetStepAccumulator();
                return;
            default:
                return;
        }
    }

    private void playSound(Object index) {
        try {
            // data must be an Integer index into the eat sounds; null, another type or an
            // out-of-range index throws and is printed. Volume comes from the stored sound
            // preference.
            AudioHolder.soundEffects.get((int) index).play(this.game.getPreferences().getFloat("FLOAT_SOUNDS_0_1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void render() {
        if (this.world != null) {
            // startFinish runs before drawing so the result message goes out on the first render
            // after the game ends.
            startFinish();
            this.game.getRenderer().drawImage(SpriteHolder.grassSprite, 0, 0);
            drawWorld(this.world);
            return;
        }
        // With no model nothing is drawn; update has already set game over, so the one-time
        // message is sent.
        sendGameOver();
    }

    public void pause() {
        // Other states stay unchanged.
        if (this.state == STATE_RUNNING) {
            this.state = STATE_PAUSED;
        }
    }

    public void resume() {
    }

    public void update(float deltaTime) {
        // A missing model forces game over, which sendGameOver needs before it sends anything.
        if (this.world == null) {
            this.state = STATE_GAME_OVER;
        } else if (this.state == STATE_RUNNING) {
            updateWorld(deltaTime);
        }
    }

    public void dispose() {
        // Sends the same code 4 that updateWorld sends when the game ends.
        onMessage(4, null);
    }

    private void sendGameOver() {
        // finished makes this send only once; key 2 carries -666 here, where startFinish puts the
        // score.
        if (this.state == STATE_GAME_OVER && !this.finished) {
            this.finished = true;
            SparseArray<Object> data = new SparseArray();
            data.put(2, -666);
            onMessage(2, data);
        }
    }

    private void startFinish() {
        // Setting the model's state to game over after sending stops this block from running on
        // later renders. Key 5 is true when the model's state equals 2.
        if (this.state == STATE_GAME_OVER && this.world.state != STATE_GAME_OVER) {
            SparseArray<Object> data = new SparseArray();
            data.put(5, this.world.state == STATE_PAUSED);
            data.put(2, this.world.score);
            data.put(3, this.world.foodEaten);
            onMessage(2, data);
            this.world.state = STATE_GAME_OVER;
        }
    }

    private void updateWorld(float deltaTime) {
        this.world.update(deltaTime);
        // Any nonzero model state ends the game; code 4 goes out at once, and the next render
        // sends score and food eaten through startFinish.
        if (this.world.state != 0) {
            this.state = STATE_GAME_OVER;
            onMessage(4, null);
        }
    }

    @Override
    public void onMessage(int cmd, Object data) {
        // Code 5 is handled here as a sound request. Every other code goes to the receiver.
        if (cmd != 5) {
            this.receiver.dispatch(cmd, data);
        } else {
            playSound(data);
        }
    }
}
