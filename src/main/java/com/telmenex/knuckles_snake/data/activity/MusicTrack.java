package com.telmenex.knuckles_snake.data.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicTrack implements MediaPlayer.OnCompletionListener, Music {

	/**
	 * The constructor sets this once it has prepared the player. stop() and the end of playback
	 * clear it, and play() prepares again whenever it is false.
	 */
	private boolean ready = false;
	private MediaPlayer track = new MediaPlayer();

	public MusicTrack(AssetFileDescriptor descriptor) {
		try {
			this.track.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			// The player no longer needs the descriptor once its source is set.
			descriptor.close();
			this.track.prepare();
			this.ready = true;
			this.track.setOnCompletionListener(this);
		} catch (Exception e) {
			// Any load failure releases the player and is rethrown unchecked, without the
			// original cause.
			this.track.release();
			throw new RuntimeException("Couldn't load music");
		}
	}

	@Override
	public void setVolume(float volume) {
		this.track.setVolume(volume, volume);
	}

	@Override
	public void setLooping(boolean looping) {
		this.track.setLooping(looping);
	}

	@Override
	public boolean play() {
		// Already playing counts as success and does not restart.
		if (this.track.isPlaying()) {
			return true;
		}
		try {
			synchronized (this) {
				if (!this.ready) {
					this.track.prepare();
				}
				this.track.start();
				return true;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void stop() {
		this.track.stop();
		synchronized (this) {
			this.ready = false;
		}
	}

	@Override
	public void pause() {
		this.track.pause();
	}

	@Override
	public boolean isStopped() {
		// True after stop() or a finished track, but not after pause().
		return !this.ready;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// A stopped player can be prepared again, so play() restarts a finished track.
		player.stop();
		synchronized (this) {
			this.ready = false;
		}
	}
}
