/*
 * Loads files from the activity's assets either as MediaPlayer-backed music or as pooled sound
 * effects, and routes the hardware volume keys to the music stream.
 */
package com.telmenex.knuckles_snake.data.activity;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class AssetSoundFactory implements SoundFactory {
	private AssetManager assets;
	private SoundPool soundPool;

	public AssetSoundFactory(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.assets = activity.getAssets();
		// One pool shared by every created sound, playing at most 20 streams at once.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public Music loadMusic(String filename) {
		try {
			AssetFileDescriptor assetDescriptor = assets.openFd(filename);
			return new MusicTrack(assetDescriptor);

		} catch (IOException e) {
			// A failed load becomes an unchecked exception without the cause.
			throw new RuntimeException("Невозможно загрузить музыку '" + filename + "'");
		}
	}

	@Override
	public Sound createSound(String filename) {
		try {
			AssetFileDescriptor descriptor = assets.openFd(filename);
			// Priority argument 0; the returned id is what SoundEffect plays.
			int soundId = soundPool.load(descriptor, 0);
			descriptor.close();
			return new SoundEffect(soundPool, soundId);

		} catch (IOException e) {
			throw new RuntimeException("Невозможно загрузить звук '" + filename + "'");
		}
	}
}
