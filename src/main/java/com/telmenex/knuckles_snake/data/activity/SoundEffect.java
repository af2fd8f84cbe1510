/*
 * Plays one loaded sample from a shared SoundPool by its id.
 */
package com.telmenex.knuckles_snake.data.activity;

import android.media.SoundPool;

public class SoundEffect implements Sound {
	private SoundPool pool;
	private int soundId;

	public SoundEffect(SoundPool pool, int soundId) {
		this.soundId = soundId;
		this.pool = pool;
	}

	@Override
	public void play(float volume) {
		// Same volume on both channels, priority 0, no looping and normal rate.
		pool.play(soundId, volume, volume, 0, 0, 1);
	}

}
