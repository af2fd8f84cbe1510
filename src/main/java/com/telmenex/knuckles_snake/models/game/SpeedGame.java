/*
 * Places one permanent food at reset and another after each food eaten. Every tenth food shortens
 * stepInterval by 0.05 while it stays above zero.
 */
package com.telmenex.knuckles_snake.models.game;

import com.telmenex.knuckles_snake.models.core.LevelFactory.LevelParams;
import com.telmenex.knuckles_snake.models.grid.Cell;
import com.telmenex.knuckles_snake.models.grid.food.Food;

public class SpeedGame extends GameModel {
	public SpeedGame(LevelParams params) {
		super(params);
	}
	
	@Override
	public void reset() {
        super.reset();
        spawnPermanentFood();
	}
	
	@Override
	public void update(float deltaTime) {
        super.update(deltaTime);
	}

    @Override
    public void onPickup(Cell entity) {
        super.onPickup(entity);

        if (entity instanceof Food) {
            if (foodEaten%10 == 0 && stepInterval - 0.05f > 0) {
                stepInterval -= 0.05f;
            }

            spawnPermanentFood();
        }
    }
}
