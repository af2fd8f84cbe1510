package com.telmenex.knuckles_snake.screens;

/**
 * Receives messages identified by a code.
 */
public interface MessageListener {
    /**
     * what selects the message kind. The type of data depends on it, and data may be null.
     */
    public void onMessage(int what, Object data);
}
