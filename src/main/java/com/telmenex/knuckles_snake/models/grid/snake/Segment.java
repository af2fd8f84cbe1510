/*
 * One snake cell. Snake.move recomputes shape for the head and tail and copies it along the body.
 */
package com.telmenex.knuckles_snake.models.grid.snake;

import com.telmenex.knuckles_snake.models.grid.Cell;

public class Segment extends Cell
{
    public int shape;

    public Segment(int column, int row, int shape) {
        super(column, row);
        this.shape = shape;
    }
}
