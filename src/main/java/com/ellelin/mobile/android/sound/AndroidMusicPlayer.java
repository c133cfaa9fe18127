/*
 * Plays one music track at a time from APK assets through a single MediaPlayer, driven by the
 * tracks that loadMusic returns. Starting a track first stops the current one and releases its
 * player, then prepares a fresh player asynchronously, and onPrepared starts it. The suspended and
 * playOnResume flags connect the lifecycle calls: onSuspend releases the player and records
 * whether one existed, and once onResume has cleared the suspend, onUnpause rebuilds it. The
 * lifecycle, start/stop and MediaPlayer callback methods are synchronized on this object.
 */
package com.ellelin.mobile.android.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ellelin.mobile.sound.Music;

public class AndroidMusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * Returned by loadMusic when the asset can't be opened, so callers still get a Music whose
	 * calls do nothing.
	 */
	private static final Music stubMusic = new Music() {
		@Override public void play() {}
		@Override public void playLooped() {}
		@Override public void stop() {}
		@Override public void destroy() {}
		@Override public void setVolume(float left, float right) {}
	};
	private final AssetManager assets;
	private MediaPlayer player;
	/**
	 * While true there is no player, and start and stop only record in playOnResume whether music
	 * should come back.
	 */
	private boolean suspended = false;
	private boolean playOnResume = false;
	/**
	 * Set when a new player begins preparing; onPrepared starts playback only if it is still set,
	 * so a pause or stop during preparation keeps the track silent.
	 */
	private boolean playOnPrepared = false;
	private boolean looped;
	/**
	 * The current track, or null after stop; isPlaying compares against it by identity.
	 */
	private AndroidMusic music;

	public AndroidMusicPlayer(AssetManager assets) {
		this.assets = assets;
	}

	private boolean isPlaying(AndroidMusic androidMusic) {
		return music == androidMusic;
	}

	/**
	 * Any exception while opening the descriptor, such as a missing file, yields the shared silent
	 * stub rather than an error.
	 */
	public Music loadMusic(String filename) {
		Music music;
		try {
			music = new AndroidMusic(assets.openFd(filename));
		} catch (Exception ignore) {
			music = stubMusic;
		}
		return music;
	}

	/**
	 * Stopping first releases the old player, so a fresh one is built from this track's
	 * descriptor, at the track's stored volume.
	 */
	private synchronized void playMusic(AndroidMusic music, boolean looped) {
		stop();
		this.looped = looped;
		this.music = music;
		start();
	}

	/**
	 * Changes only the live player's volume and does nothing when there is no player; the track's
	 * stored volume is applied when the next player is built.
	 */
	public void setVolume(float left, float right) {
		if (player != null) {
			try {
				player.setVolume(left, right);
			} catch (Exception ignored) {}
		}
	}

	private synchronized void stopMusic(AndroidMusic music) {
		stop();
	}
	/**
	 * The field is nulled even if reset or release throws, so callers can rely on a null check
	 * afterwards.
	 */
	private void releasePlayer() {
		if(player != null) {
			try{
				player.reset();
				player.release();
			} catch (Exception ignored) {
			}
			player = null;
		}
	}

	private void createPlayer() {
		try {
			player = new MediaPlayer();
			// The descriptor's offset and length select this track's bytes inside the packed asset
			// file.
			player.setDataSource(music.fd.getFileDescriptor(), music.fd.getStartOffset(), music.fd.getLength());
			// Looping is not left to the player; onCompletion restarts a looped track.
			player.setLooping(false);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnPreparedListener(this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Every new player, also one built again after a suspend or an error, plays at the track's volume.
			player.setVolume(music.volumeLeft, music.volumeRight);
		} catch (Exception e) {
			// After a failed setup the player stays null, so the prepareAsync call in start throws
			// there and the exception is swallowed.
			releasePlayer();
		}
	}

	private synchronized void start() {
		try {
			// While suspended, only the wish to play is recorded; onUnpause calls start again
			// after onResume has cleared the flag.
			if (suspended) {
				playOnResume = true;
			} else {
				if (player == null) {
					createPlayer();
					playOnPrepared = true;
					player.prepareAsync();
				} else {
					// An existing player is rewound to 0 and restarted without preparing again.
					player.seekTo(0);
					player.start();
				}
			}
		} catch (Exception ignored) {}
	}

	private synchronized void stop() {
        try {
		    // With music cleared, isPlaying is false for every track, so AndroidMusic.setVolume
		    // only stores its values.
		    music = null;
		    if (suspended) {
			    // When suspended the player is already released, so only the pending resume is
			    // cancelled.
			    playOnResume = false;
		    } else if (player != null) {
			    releasePlayer();
		    }
		    playOnPrepared = false;
        } catch (Exception ignored) {
        }
    }

	public synchronized void onPause() {
		try {
			// Cancels any start still waiting on preparation or resume, so nothing plays until
			// onUnpause.
			playOnPrepared = false;
			playOnResume = false;
			if (player != null) {
				player.pause();
			}
		} catch (Exception e) {
		}
	}

	public synchronized void onUnpause() {
		try {
			if (player != null) {
				player.start();
			} else if (playOnResume) {
				start();
			}
		} catch (Exception e) {
		}
	}

	public synchronized void onSuspend() {
		try {
			if(!suspended) {
				// Records whether a player existed so onUnpause can rebuild it; the current track
				// stays in music.
				playOnResume = player != null;
				suspended = true;
				releasePlayer();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only clears the suspend; playback returns through onUnpause, which reads playOnResume.
	 */
	public synchronized void onResume() {
		try {
			if(suspended){
				suspended = false;
			}
		} catch (Exception e) {
		}
	}
	@Override public synchronized void onCompletion(MediaPlayer mp) {
        if(!suspended) {
            // A looped track restarts on the same player, or on a new one if that player was
            // released; a one-shot track's player is released when it ends.
            if (looped) {
               try{
                    if (player != null) {
                        player.start();
                    } else {
                        start();
                    }
                } catch (Exception ignored){
                }
            } else {
                releasePlayer();
            }
        }
	}

	@Override public synchronized void onPrepared(MediaPlayer mp) {
		try {
			if (playOnPrepared && player != null) {
				playOnPrepared = false;
				player.seekTo(0);
				player.start();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion; a
	 * looped track is rebuilt and started again.
	 */
	@Override public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		if (looped) {
			releasePlayer();
			start();
		}
		return true;
	}

	/**
	 * A track that owns its asset descriptor and its own volume; every call goes through the outer
	 * player, which sounds one track at a time.
	 */
	private class AndroidMusic implements Music {
		AssetFileDescriptor fd;
		private float volumeLeft;
		private float volumeRight;

		AndroidMusic(AssetFileDescriptor fd) {
			this.fd = fd;
			this.volumeLeft = 1;
			this.volumeRight = 1;
		}

		@Override public void play() {
			playMusic(this, false);
		}

		@Override public void playLooped() {
			playMusic(this, true);
		}

		@Override public void stop() {
			stopMusic(this);
		}

		@Override public void setVolume(float left, float right) {
			this.volumeLeft = left;
			this.volumeRight = right;
			// The volume is always stored for the next player, and it reaches the live player only
			// when this track is the current one.
			if(isPlaying(this)) {
				AndroidMusicPlayer.this.setVolume(left, right);
			}
		}

		@Override public void destroy() {
            try {
                fd.close();
            } catch (Exception ignored) {
            }
        }
	}
}
