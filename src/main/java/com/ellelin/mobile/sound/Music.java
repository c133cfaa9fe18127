package com.ellelin.mobile.sound;

/**
 * A music track. Only one track plays at a time.
 */
public interface Music {

    void play();

    void playLooped();

    void stop();

    void destroy();

    void setVolume(float left, float right);

}
