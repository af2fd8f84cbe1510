/*
 * Contract for the object that shows game screens: it swaps the current Screen for a new one and
 * hands out the shared settings store and renderer.
 */
package com.telmenex.knuckles_snake.data.ui;

import com.telmenex.knuckles_snake.data.graphics.Graphics;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.screens.Screen;

public interface GameHost
{
    /**
     * Replaces the current Screen with the provided screen.
     *
     * @param screen the screen to replace the current screen.
     */
    void setScreen(Screen screen);

    SettingsStore getPreferences();

    Graphics getRenderer();
}
