package com.telmenex.knuckles_snake.models.utils;

import com.telmenex.knuckles_snake.data.graphics.Sprite;

import java.util.ArrayList;

/**
 * Process-wide static slots; every field is null until some code assigns it.
 */
public class SpriteHolder {
    public static Sprite knucklesSprite;
    public static Sprite snakeSprite;
    public static Sprite worldSprite;
    public static Sprite bonusSprite;
    public static ArrayList<Sprite> snakeSprites;
    public static ArrayList<Sprite> knucklesSprites;
}
