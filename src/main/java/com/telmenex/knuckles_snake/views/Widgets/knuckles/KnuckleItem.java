/*
 * Holds one tile's data: its index, ownership state, cost, image path, and the typefaces for the
 * cost and lock labels.
 */
package com.telmenex.knuckles_snake.views.Widgets.knuckles;

import android.graphics.Typeface;

/**
 * Data for one SnakeSelectorWidget tile. state is 0 for sale, 1 owned, 2 owned and selected.
 */
public class KnuckleItem
{
    public final int index;
    /**
     * The only field that is not final, so a tile's state can be changed in place while everything
     * else stays fixed.
     */
    public int state;
    public final Typeface costTypeface;
    public final Typeface lockTypeface;
    public final String imagePath;
    public final int cost;

    public KnuckleItem(int index, int state, Typeface costTypeface, Typeface lockTypeface, String imagePath, int cost)
    {
        this.index = index;
        this.state = state;
        this.costTypeface = costTypeface;
        this.lockTypeface = lockTypeface;
        this.imagePath = imagePath;
        this.cost = cost;
    }
}
