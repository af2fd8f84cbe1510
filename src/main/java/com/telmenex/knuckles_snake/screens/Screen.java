/*
 * Base for screens driven by a GameHost: holds the host, an Android context and the receiver for
 * outgoing messages, and declares the per-frame update and render calls plus command, pause,
 * resume and dispose hooks.
 */
package com.telmenex.knuckles_snake.screens;

import android.content.Context;

import com.telmenex.knuckles_snake.data.MessageReceiver;
import com.telmenex.knuckles_snake.data.ui.GameHost;

public abstract class Screen {

    protected final GameHost game;
    protected Context context;
    protected MessageReceiver receiver;

    public Screen(GameHost game, Context context, MessageReceiver receiver) {
        this.game = game;
        this.context = context;
        this.receiver = receiver;
    }

    public abstract void update(float deltaTime);
    public abstract void render();
    public abstract void handleCommand(int command);
    public abstract void pause();
    public abstract void resume();
    public abstract void dispose();
}
