/*
 * Static fields that hold the loaded game images, single sprites and sprite lists, so any code can
 * share the same instances.
 */
package com.telmenex.knuckles_snake.models.utils;

import com.telmenex.knuckles_snake.data.graphics.Image;

import java.util.ArrayList;

public class SpriteHolder {
    public static Image finishHoleSprite;
    public static Image grassSprite;
    public static Image snakeAtlas;
    public static Image bonusSprite;
    public static ArrayList<Image> stoneSprites;
    public static ArrayList<Image> knucklesSprites;
}
