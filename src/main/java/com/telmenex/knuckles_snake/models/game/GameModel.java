/*
 * Holds the board for one round and advances it on a fixed time step. update adds frame time to an
 * accumulator and moves the snake once per stepInterval. It checks pickups after each move and
 * ends the round when the head leaves the grid or hits the body or an obstacle. Spawning first
 * rebuilds the isOccupied mask with updateOccupied, then picks an unmarked cell with
 * randomFreeCell. Subclasses override reset and onPickup to place and refill items, and each
 * change is pushed to the listener as a numbered message.
 */
package com.telmenex.knuckles_snake.models.game;

import android.graphics.Point;

import com.telmenex.knuckles_snake.screens.MessageListener;
import com.telmenex.knuckles_snake.models.core.KnucklesLevelData;
import com.telmenex.knuckles_snake.models.core.LevelFactory.LevelParams;
import com.telmenex.knuckles_snake.models.grid.Cell;
import com.telmenex.knuckles_snake.models.grid.bonus.Bonus;
import com.telmenex.knuckles_snake.models.grid.food.Food;
import com.telmenex.knuckles_snake.models.grid.obstacle.Obstacle;
import com.telmenex.knuckles_snake.models.grid.snake.Segment;
import com.telmenex.knuckles_snake.models.grid.snake.Snake;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GameModel {
    /**
     * Message codes: 0 food count, 1 score, 3 whole seconds, 4 board changed, 5 eaten food's sound
     * index.
     */
    protected MessageListener listener;
    public Snake snake;

    protected int columns=9, rows=14;
    /**
     * Unspent frame time; each stepInterval of it buys one move.
     */
    private volatile float stepAccumulator = 0;
    private volatile float elapsedTime = 0;
    private boolean[][] isOccupied;
    
    /**
     * This field is static, so all GameModel instances share it. reset sets it to 0.9, and
     * subclasses shrink it.
     */
    protected static volatile float stepInterval;
    protected Segment head;

	public ArrayList<Food> foods;
	// 0 - playing, 1 - game over, 2 - won
	public int state;
    public ArrayList<Obstacle> obstacles, walls;
	
	public Bonus bonus;
	protected Random random = new Random();

	private int soundCount;
	private ArrayList<String> knuckles;

	/**
	 * knuckles, soundCount and listener are assigned before reset() because reset is overridable
	 * and subclass resets spawn food and send messages that use them.
	 */
	public GameModel(LevelParams params) {
        knuckles = params.lockList;
        // Capped at 12. addFood draws a sound index below this, so openSounds must be at least 1 or
        // nextInt throws.
        soundCount = (params.openSounds <= 12 ? params.openSounds : 12);
        listener = params.host;
        reset();
	}

	private void checkHeadCollisions() {
        if (foods != null && foods.size() > 0) {
            Food food;
            // The break is required. onPickup removes the food from the list, and advancing this
            // iterator afterwards would throw ConcurrentModificationException.
            for (Iterator<Food> iter = foods.iterator(); iter.hasNext(); ) {
                food = iter.next();
                if (head.column == food.column && head.row == food.row) {
                    onPickup(food);
                    break;
                }
            }
        }

        if (bonus != null && head.column == bonus.column && head.row == bonus.row) { // czyli head.collides(bonus).
            onPickup(bonus);
        }
	}

    /**
     * The mask marks the head and its in-bounds neighbours, so nothing spawns on or beside the
     * head. It also marks the body, foods and obstacles, but not the bonus.
     */
    private void updateOccupied() {
        int i, j, v, size = snake.segments.size();
        for (i=0; i<columns; i++) for (j=0; j<rows; j++) isOccupied[i][j] = false;

        //head and around
        isOccupied[head.column][head.row] = true;
        if (head.column > 0) {isOccupied[-1+head.column][head.row] = true;}
        if (head.column < columns-1) {isOccupied[1+head.column][head.row] = true;}
        if (head.row > 0) {isOccupied[head.column][-1+head.row] = true;}
        if (head.row < rows-1) {isOccupied[head.column][1+head.row] = true;}

        for (i=1; i<size; i++) {
            Segment s = snake.segments.get(i);
            isOccupied[s.column][s.row] = true;
        }

        v = foods.size();
        for (i=0; i<v; i++) {
            Cell f = foods.get(i);
            isOccupied[f.column][f.row] = true;
        }

        v = obstacles.size();
        for (i=0; i<v; i++) {
            Cell o = obstacles.get(i);
            isOccupied[o.column][o.row] = true;
        }
    }

    private void expireItems() {
        Food f;
        for (int i = 0; i<foods.size(); i++) {
            f = foods.get(i);
            // Expired food is replaced by a fresh 12-second food, so the food count holds.
            if (f.lifetime>5 && elapsedTime > f.lifetime) {
                removeFood(new Point(f.column, f.row));
                spawnTimedFood();
            }
        }

        if (bonus != null && bonus.expiry>5 && elapsedTime>bonus.expiry) {
            removeBonus();
            spawnTimedBonus();
        }
    }

    private volatile int lastElapsedSecond=0;
    /**
     * The message fires only when the whole second changes. For example, moving from 2.9 to 3.1
     * sends 3 once.
     */
    private void reportTime() {
        if (lastElapsedSecond != (int)elapsedTime) {
            lastElapsedSecond = (int)elapsedTime;
            listener.onMessage(3, lastElapsedSecond);
        }
    }

    private void buildWalls() {
        // With 9 columns, i 0..8 gives row 14 and i 9..17 gives row 15, just outside the grid, so
        // isOccupied and isGameOver never see walls.
        for (int i = 0; i<(columns<<1); i++) {
            int s = i/columns;
            walls.add(new Obstacle(i%columns, rows+s, random.nextInt(5)));
        }
    }

    public void reset() {
        createSnake(); state = 0;
        head = snake.segments.get(0); stepInterval = 0.9f;
        foods = new ArrayList<Food>(); obstacles = new ArrayList<Obstacle>(); walls = new ArrayList<Obstacle>();
        buildWalls(); isOccupied = new boolean[columns][rows]; notifyChanged();
	}

	public void update(float deltaTime) {
        if (state != 0) { return; }

        elapsedTime += deltaTime; reportTime(); expireItems();
        stepAccumulator += deltaTime;

        // For example, with an interval of 0.9, an accumulator of 0.5 and a delta of 1.5, the
        // total is 2.0, giving two moves with 0.2 left. The break drops any remaining moves after
        // a game over.
        while (stepAccumulator > stepInterval) {
            stepAccumulator -= stepInterval;
            advanceSnake();

            if(isGameOver()) { gameOver(); break; }
        }
    }

    public void spawnObstacles(int number) {
        // The mask is rebuilt first so randomFreeCell sees the current board.
        updateOccupied();
        for (int i=0; i<number; i++) { addObstacle(randomFreeCell()); }
    }

    public void removeFood(Point point) {
        if (foods.size()>0) {
            for (int i = 0; i <foods.size(); i++) {
                Food f = foods.get(i);
                if (f.column == point.x && f.row == point.y) {
                    listener.onMessage(5, f.soundIndex);
                    foods.remove(i); isOccupied[point.x][point.y] = false;
                    break;
                }
            }
        }
        notifyChanged();
    }

    /**
     * knuckles must be non-empty. Points come from the chosen knuckle's tier.
     */
    public void addFood(Point point, float expire) {
        int knuckle = random.nextInt(knuckles.size());
        Food f = new Food(point.x, point.y, knuckle, random.nextInt(soundCount), KnucklesLevelData.tierOfList(knuckles, knuckle), expire);
        isOccupied[point.x][point.y] = true; foods.add(f);
        notifyChanged();
    }

    public void onPickup(Cell entity) {
        if (entity instanceof Food) { // czyli eaten == food
            // The pre-increment means the first food sends 1, and subclasses see the updated
            // count.
            listener.onMessage(0, ++foodEaten);
            snake.grow(); removeFood(new Point(entity.column, entity.row));
        } else if (entity instanceof Bonus) { // czyli head.collides(bonus).
            win(); removeBonus();
        }
    }

    public void notifyChanged() {
        listener.onMessage(4, null);
    }

    public void spawnFood(float expire) {
        //spawning 1 food
        updateOccupied();
        for (int i=0; i<1; i++) { addFood(randomFreeCell(), expire); }
    }

    public void addObstacle(Point point) {
        Obstacle o = new Obstacle(point.x, point.y, random.nextInt(5));
        isOccupied[point.x][point.y] = true;
        obstacles.add(o); notifyChanged();
    }

    public void placeBonus(Point goToPoint, float expiry) {
        bonus = new Bonus(goToPoint.x, goToPoint.y, expiry); notifyChanged();
    }
	
	protected void advanceSnake() {
        // move mutates segment 0 in place, so head tracks it without reassignment. Collisions are
        // checked at the new position.
        snake.move(); notifyChanged(); checkHeadCollisions();
	}

	public void spawnBonus(float expire) {
        updateOccupied(); placeBonus(randomFreeCell(), expire);
	}

	public boolean isGameOver() {
        int size = snake.segments.size();
        if (head.column<0 || head.column>columns-1 || head.row<0 || head.row>rows-1) {return true;}
        // The loop starts at 1 because segment 0 is the head itself.
        for (int i=1; i<size; i++) {
            Segment s = snake.segments.get(i);
            if (s.column == head.column && s.row == head.row) {return true;}
        }
        for (int i=0; i<obstacles.size(); i++) {
            Obstacle o = obstacles.get(i);
            if (head.column == o.column && head.row == o.row) {return true;}
        }
        return false;
    }
	
	public void spawnPermanentFood() {
		spawnFood(-1);
	}

    public void spawnTimedFood() {
        spawnFood(elapsedTime+12);
    }

    public void spawnTimedBonus() {
        spawnBonus(elapsedTime+12);
    }
	
	public void removeBonus() {
		bonus = null; notifyChanged();
	}
	
	/**
	 * This is rejection sampling: it needs at least one unmarked cell or it never returns.
	 */
	public Point randomFreeCell() {
		int c, r;
		do {
			c = random.nextInt(columns);
			r = random.nextInt(rows);
		} while (isOccupied[c][r]);
		
		return new Point(c, r);

	}

    public void createSnake() {
        snake = new Snake();
    }

    /**
     * Any positive delta in the next update then exceeds stepInterval and moves at once.
     */
    public void resetStepAccumulator() {stepAccumulator=stepInterval;}

    public int score = 0, foodEaten = 0;

    public void gameOver() {
        state = 1; notifyChanged();
    }

    public void win() {
        state = 2; notifyChanged();
    }
}
