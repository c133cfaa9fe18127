package com.ellelin.mobile.android.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.ellelin.mobile.sound.Sound;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AndroidSoundPlayer {

	/**
	 * At most 32 sounds can play at the same time.
	 */
	private static final int STREAMS = 32;
	private SoundPool soundPool;
	private AssetManager assets;
	private boolean paused;
	private Map<Integer, AssetFileDescriptor> loadingMap = new HashMap<>();

	public AndroidSoundPlayer(AssetManager assets) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool.Builder()
				.setMaxStreams(STREAMS)
				.build();
		} else {
			soundPool = new SoundPool(STREAMS, AudioManager.STREAM_MUSIC, 1);
		}
		// Close the asset descriptor once its sample has finished loading
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if(loadingMap.containsKey(sampleId)){
                    try{
                        loadingMap.get(sampleId).close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    } finally{
                        loadingMap.remove(sampleId);
                    }
                }
            }
        });
		this.assets = assets;
	}

	/**
	 * Load sound from assets. In case of an I/O error will return STUB sound.
	 *
	 * @param filename path to sound file relative to APK assets root
	 * @return loaded sound or STUB sound in case of an I/O error
	 */
    public Sound loadSound(String filename) {
        Sound result = AndroidSound.STUB;
        try {
            AssetFileDescriptor fd = assets.openFd(filename);
            AndroidSound sound = new AndroidSound(this, soundPool.load(fd, 0));
            result = sound;
            loadingMap.put(sound.id,fd);
        } catch (IOException ignore) { /*  Stub sound is returned on I/O error */}
        return result;
    }

	void unloadSound(int id) {
		soundPool.unload(id);
	}

	/**
	 * Returns 0 while paused or when play throws. SoundPool also uses 0 for failure.
	 */
	int playSound(int id, int priority, int repeat) {
		int streamId = 0;
		try{
			// Full volume on both channels at normal speed.
			streamId = paused ? 0 : soundPool.play(id, 1, 1, priority, repeat, 1);
		}catch (Exception ignored){}
		return streamId;
	}

	public void setVolume(int streamId, float left, float right) {
		soundPool.setVolume(streamId, left, right);
	}

	public void setPriority(int streamId, int priority) {
		soundPool.setPriority(streamId, priority);
	}

	public void stop(int streamId) {
		try{
			soundPool.stop(streamId);
		}catch (Exception ignored){}
	}

	/**
	 * autoPause pauses every active stream. autoResume resumes only those streams.
	 */
	public void onSuspend() {
		paused = true;
		soundPool.autoPause();
	}

	public void onResume() {
		paused = false;
		soundPool.autoResume();
	}

	/**
	 * Pause does not silence sound effects. Only suspend does.
	 */
	public void onPause() {
	}

	public void onUnpause() {
	}
}
