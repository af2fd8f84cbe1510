/*
 * Immutable holder for the asset image path, description text and typeface of one LearnWidget
 * page.
 */
package com.telmenex.knuckles_snake.views.Widgets.learn;

import android.graphics.Typeface;

public class LearnItem
{
    public final String imagePath;
    public final String description;
    public final Typeface typeface;

    public LearnItem(String imagePath, String description, Typeface typeface)
    {
        this.imagePath = imagePath;
        this.description = description;
        this.typeface = typeface;
    }
}
