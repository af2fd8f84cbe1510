/*
 * Holds one row's data: its id, ownership state, price, image path, and the typefaces for the
 * price and the other label.
 */
package com.telmenex.knuckles_snake.views.Widgets.snakes;

import android.graphics.Typeface;

/**
 * Data for one SnakeSelector row. state is 0 for sale, 1 owned, 2 owned and selected.
 */
public class SnakeItem
{
    public final int id;
    /**
     * The only field that is not final, so a row's state can be changed in place while everything
     * else stays fixed.
     */
    public int state;
    public final Typeface costTypeface;
    public final Typeface typeface;
    public final String imagePath;
    public final int price;

    public SnakeItem(int id, int state, Typeface costTypeface, Typeface typeface, String imagePath, int price)
    {
        this.id = id;
        this.state = state;
        this.costTypeface = costTypeface;
        this.typeface = typeface;
        this.imagePath = imagePath;
        this.price = price;
    }
}
