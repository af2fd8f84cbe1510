/*
 * A playable sound that takes its volume on each play call.
 */
package com.telmenex.knuckles_snake.data.activity;

public interface Sound {
	public void play(float volume);
}
