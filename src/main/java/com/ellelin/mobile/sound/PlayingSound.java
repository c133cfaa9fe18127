package com.ellelin.mobile.sound;

/**
 * One playback of a Sound.
 */
public interface PlayingSound {

    void setVolume(float left, float right);

    void setPriority(int priority);

    void stop();

}
