package com.ellelin.mobile.utils.async;

/**
 * Work to run on an {@link AsyncExecutor}.
 */
public interface AsyncTask<T> {

    T call();

}
