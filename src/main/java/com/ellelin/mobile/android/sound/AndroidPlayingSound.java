/*
 * Handle for one SoundPool stream started by AndroidSound; the volume, priority and stop calls
 * pass its stream ID to AndroidSoundPlayer. A paused player hands out stream ID 0, and these calls
 * pass it on unchanged.
 */
package com.ellelin.mobile.android.sound;

import com.ellelin.mobile.sound.PlayingSound;

class AndroidPlayingSound implements PlayingSound {
	private AndroidSoundPlayer androidSoundPlayer;
	private final int streamId;
	private final AndroidSound sound;

	public AndroidPlayingSound(AndroidSoundPlayer androidSoundPlayer, int streamId, AndroidSound androidSound) {
		this.androidSoundPlayer = androidSoundPlayer;
		this.streamId = streamId;
		this.sound = androidSound;
	}

	@Override public void setVolume(float left, float right) {
		androidSoundPlayer.setVolume(streamId, left, right);
	}

	@Override public void setPriority(int priority) {
		androidSoundPlayer.setPriority(streamId, priority);
	}

	@Override public void stop() {
		androidSoundPlayer.stop(streamId);
	}

	public int getStreamId() {
		return streamId;
	}
}
