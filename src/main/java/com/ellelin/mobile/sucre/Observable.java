/*
 * Holds Observer instances that notifyObservers hands each message to.
 */
package com.ellelin.mobile.sucre;

public interface Observable<T> {

    void addObserver(final Observer<T> observer);

    void removeObserver(final Observer<T> observer);

    void notifyObservers(final T message);

}
