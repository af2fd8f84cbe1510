/*
 * Grid column and row; base of Segment, Food, Obstacle and Bonus.
 */
package com.telmenex.knuckles_snake.models.grid;

public class Cell {
    public int column;
    public int row;

    public Cell(int column, int row){
        this.column = column;
        this.row = row;
    }
}
