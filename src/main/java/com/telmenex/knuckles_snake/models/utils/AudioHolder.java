/*
 * Static fields that hold the background music player and sound effects so any code can reach the
 * same loaded instances.
 */
package com.telmenex.knuckles_snake.models.utils;

import com.telmenex.knuckles_snake.data.activity.Music;
import com.telmenex.knuckles_snake.data.activity.Sound;

import java.util.ArrayList;

public class AudioHolder {
    public static Music musicPlayer;
    public static Sound coinSound;
    public static Sound clickSound;
    public static ArrayList<Sound> soundEffects;
}
