package com.telmenex.knuckles_snake.models.grid.food;

import com.telmenex.knuckles_snake.models.grid.Cell;

/**
 * lifetime is an absolute elapsed time, and 5 or less never expires (permanent food uses -1). A
 * wordIndex of -1 marks a special food.
 */
public class Food extends Cell {
    public int wordIndex, variant, points;
    public float lifetime;

    public Food(int column, int row, int wordIndex, int variant, int points, float lifetime) {
        super(column, row);
        this.wordIndex = wordIndex;
        this.variant = variant;
        this.points = points;
        this.lifetime = lifetime;
    }
}
