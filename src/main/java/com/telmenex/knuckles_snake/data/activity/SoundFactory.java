/*
 * Creates a playable sound from a file name.
 */
package com.telmenex.knuckles_snake.data.activity;

public interface SoundFactory {
	public Sound createSound(String filename);
}
