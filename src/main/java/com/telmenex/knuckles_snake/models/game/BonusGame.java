/*
 * Runs a round that grows harder as food is eaten and ends in a bonus pickup. Each food adds its
 * points to the score, which is reported as message 1. Every fifth food shortens the step
 * interval. A new timed food is spawned after each food. The first nine foods each also add two
 * obstacles. From the tenth food on, a 1-in-100 roll may make the first food special. Any standing
 * bonus is cleared, and on multiples of five a timed bonus appears, whose pickup wins in
 * GameModel. reset starts with four obstacles and one food.
 */
package com.telmenex.knuckles_snake.models.game;

import com.telmenex.knuckles_snake.models.core.LevelFactory.LevelParams;
import com.telmenex.knuckles_snake.models.grid.Cell;
import com.telmenex.knuckles_snake.models.grid.food.Food;

public class BonusGame extends GameModel {
    private final int obstacleCount = 2;

	public BonusGame(LevelParams params) {
		super(params);
	}

    private void onFoodEaten(Cell entity) {
        if (entity instanceof Food) {
            score+=foodPoints(entity);
            listener.onMessage(1, score);
            // The check keeps stepInterval above zero, so GameModel.update cannot loop forever on
            // a zero interval.
            if (foodEaten%5 == 0 && stepInterval - 0.05f > 0) {
                stepInterval -= 0.05f; }
            spawnNextItems();
        }
    }

    /**
     * foodEaten has already been incremented by super.onPickup. For example, 16 gives (16-1)%5==0
     * and adds 5, while 15 gives 14%5=4 and adds nothing.
     */
    private int foodPoints(Cell entity) {
        int pts = ((Food)entity).points;
        return (foodEaten>14 && (foodEaten-1)%5 == 0 ? pts+5 : pts);
    }

    private void spawnNextItems() {
        spawnTimedFood();

        if (foodEaten <10) {
            spawnObstacles(obstacleCount);
        } else {
            rollSpecialFood();

            // A bonus lasts only until the next food. For example, it is spawned at 10 and cleared
            // at 11.
            if (bonus != null) { removeBonus(); }

            if (foodEaten%5==0 && bonus == null) {
                spawnTimedBonus();
            }
        }
    }

    // rare chance to turn the first food into a special one
    private void rollSpecialFood() {
        // Food at index 0 is the oldest food still in the list.
        if (random.nextInt(100) == 50 && foods.size()>0) {
            Food f = foods.get(0);
            f.points = 5;
            f.knuckleIndex = -1;
            notifyChanged();
        }
    }

    @Override
    public void reset() {
        super.reset();
        spawnObstacles(obstacleCount);
        spawnNextItems();
    }

	@Override
	public void update(float deltaTime) {
        super.update(deltaTime);
	}

    @Override
    public void onPickup(Cell entity) {
        super.onPickup(entity);
        // super.onPickup runs first, so foodEaten already counts this food.
        onFoodEaten(entity);
    }
}
