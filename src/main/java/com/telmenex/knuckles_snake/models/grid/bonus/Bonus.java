/*
 * Cell with an absolute elapsed-time expiry. GameModel expires it only when expiry exceeds 5.
 */
package com.telmenex.knuckles_snake.models.grid.bonus;

import com.telmenex.knuckles_snake.models.grid.Cell;

public class Bonus extends Cell {
    public float expiry;

    public Bonus(int column, int row, float expiry) {
        super(column, row);
        this.expiry = expiry;
    }
}
