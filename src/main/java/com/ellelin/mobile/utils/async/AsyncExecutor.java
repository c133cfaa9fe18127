package com.ellelin.mobile.utils.async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks on background threads, never on the calling thread. Threads are shared by every
 * executor and do not keep the process alive.
 */
public class AsyncExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncExecutor");
            thread.setDaemon(true);
            return thread;
        }
    });

    public <T> Future<T> submit(final AsyncTask<T> task) {
        return executor.submit(new Callable<T>() {
            @Override
            public T call() {
                return task.call();
            }
        });
    }
}
