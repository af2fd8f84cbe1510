package com.telmenex.knuckles_snake.models.grid.food;

import com.telmenex.knuckles_snake.models.grid.Cell;

/**
 * lifetime is an absolute elapsed time, and 5 or less never expires (permanent food uses -1). A
 * knuckleIndex of -1 marks a special food.
 */
public class Food extends Cell {
    public int knuckleIndex, soundIndex, points;
    public float lifetime;

    public Food(int column, int row, int knuckleIndex, int soundIndex, int points, float lifetime) {
        super(column, row);
        this.knuckleIndex = knuckleIndex;
        this.soundIndex = soundIndex;
        this.points = points;
        this.lifetime = lifetime;
    }
}
