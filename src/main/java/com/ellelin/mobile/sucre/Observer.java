/*
 * Receives each message of type T that it is notified with.
 */
package com.ellelin.mobile.sucre;

public interface Observer<T> {

    void notify(final T message);

}
