/*
 * A sample loaded into AndroidSoundPlayer's SoundPool and known by its sample ID; each play or
 * repeat starts a new stream and wraps it in an AndroidPlayingSound. STUB is what loading returns
 * on failure: its calls do nothing and return one shared silent handle.
 */
package com.ellelin.mobile.android.sound;

import com.ellelin.mobile.sound.PlayingSound;
import com.ellelin.mobile.sound.Sound;

public class AndroidSound implements Sound {

	private AndroidSoundPlayer androidSoundPlayer;
	int id;
	/**
	 * Used only by STUB, which has no player or sample.
	 */
	private AndroidSound(){}

	AndroidSound(AndroidSoundPlayer androidSoundPlayer, int id) {
		this.androidSoundPlayer = androidSoundPlayer;
		this.id = id;
	}

	@Override public PlayingSound play() {
		// Priority 0 and loop count 0 play the sample once.
		return new AndroidPlayingSound(androidSoundPlayer,androidSoundPlayer.playSound(id, 0, 0),this);
	}

	@Override public void destroy() {
		androidSoundPlayer.unloadSound(id);
	}

	@Override public PlayingSound repeat(int times) {
		// times is SoundPool's loop count, so 2 plays the sample three times and -1 loops until
		// stopped.
		return new AndroidPlayingSound(androidSoundPlayer,androidSoundPlayer.playSound(id, 0, times),this);
	}
    static AndroidSound STUB = new AndroidSound(){
        private PlayingSound sound = new PlayingSound() {
                @Override
                public void setVolume(float left, float right) {

                }

                @Override
                public void setPriority(int priority) {

                }

                @Override
                public void stop() {

                }
            };
        @Override
        public PlayingSound play() {
            return sound;
        }

        @Override
        public void destroy() {

        }

        @Override
        public PlayingSound repeat(int times) {
            return sound;
        }
    };
}
