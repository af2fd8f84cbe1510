/*
 * Playback controls for a music track; play reports whether playback started.
 */
package com.telmenex.knuckles_snake.data.activity;

public interface Music {

	public void setVolume(float volume);

	public void setLooping(boolean looping);

	public boolean play();

	public void stop();

	public void pause();

	public boolean isStopped();
}
