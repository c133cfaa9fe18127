package com.ellelin.mobile.sound;

/**
 * A loaded sound sample. Each play gives a handle to that one playback.
 */
public interface Sound {

    PlayingSound play();

    /**
     * @param times how many extra times to play after the first; -1 loops until stopped
     */
    PlayingSound repeat(int times);

    void destroy();

}
