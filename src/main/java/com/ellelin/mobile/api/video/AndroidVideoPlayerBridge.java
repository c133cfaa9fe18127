/*
 * Declares the native callback that receives a finished video's result and extra text.
 */
package com.ellelin.mobile.api.video;

public class AndroidVideoPlayerBridge {
    public static native void onVideoResult(long ptr, String name, String extra);
}
