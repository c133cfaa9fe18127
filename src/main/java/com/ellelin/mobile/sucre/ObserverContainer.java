/*
 * Keeps observers in a list and notifies them from a snapshot array, so adding or removing
 * observers during a notification does not disturb that pass. destroy empties both the snapshot
 * and the list.
 */
package com.ellelin.mobile.sucre;

import com.ellelin.mobile.sucre.itertools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/> Use for better control on which observer is removed during notification
 * process
 */
@SuppressWarnings("ClassOnlyUsedInOnePackage")
public class ObserverContainer<T> implements Observable<T> {

    protected final List<Observer<T>> observers = new ArrayList<>();

    /**
     * Initial snapshot capacity. The array grows to the observer count when needed and never
     * shrinks.
     */
    private static final int ALTER_LIST_CAPACITY = 4;

    @SuppressWarnings("unchecked")
    protected Observer[] alterList = new Observer[ALTER_LIST_CAPACITY];

    // - - - - -

    @Override
    public void addObserver(final Observer<T> observer) {
        this.observers.add(observer);
    }

    @Override
    public void removeObserver(final Observer<T> observer) {
        this.observers.remove(observer);
    }

    @SuppressWarnings({ "unchecked", "rawtypes", "ForLoopReplaceableByForEach" })
    @Override
    public void notifyObservers(final T message) {
        final int observersSize = this.observers.size();

        if (observersSize > 0) {
            if (this.alterList.length < observersSize) {
                this.alterList = new Observer[observersSize];
            }

            // Copy before notifying: a removeObserver call from inside notify changes the list but
            // not this pass, which still reaches every observer present at its start.
            for (int i = 0; i < observersSize; i++) {
                this.alterList[i] = this.observers.get(i);
            }

            for (int i = 0; i < observersSize; i++) {
                final Observer<T> observer = this.alterList[i];

                // Skips empty slots, such as a null that was passed to addObserver.
                if (Option.some(observer)) {
                    observer.notify(message);

                    // Slots are cleared after use so the array does not keep references to
                    // observers.
                    this.alterList[i] = null;
                }
            }
        }
    }

    public void destroy() {
        if (!Arrays.isEmpty(this.alterList)) {
            for (int i = 0; i < this.alterList.length; i++) {
                this.alterList[i] = null;
            }
        }

        this.observers.clear();
    }

}
