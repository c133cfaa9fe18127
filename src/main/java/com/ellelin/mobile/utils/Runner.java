package com.ellelin.mobile.utils;

/**
 * Runs a Runnable on some thread, e.g. the rendering thread. See {@link RenderingThreadRunner}.
 */
public interface Runner {

    void run(Runnable runnable);

}
