/*
 * Blocking cell. GameModel gives kind a random value from 0 to 4 when it places one.
 */
package com.telmenex.knuckles_snake.models.grid.obstacle;

import com.telmenex.knuckles_snake.models.grid.Cell;

public class Obstacle extends Cell {
    public int kind;

    public Obstacle(int column, int row, int kind) {
        super(column, row);
        this.kind = kind;
    }
}
