package com.ellelin.mobile.utils;

/**
 * Compact wrapper for running in rendering thread. Requires initialization with a {@link Runner}.
 *
 */
public class RenderingThreadRunner {

    /**
     * Static, so init affects every instance. run throws until init has been given a non-null
     * runner.
     */
    private static Runner runner;

    public static void init(Runner runner){
        RenderingThreadRunner.runner = runner;
    }

    public void run(Runnable runnable) {
        if(runner == null)
            throw new RuntimeException("Runner is null");
        runner.run(runnable);
    }

}
