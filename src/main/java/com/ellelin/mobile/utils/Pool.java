package com.ellelin.mobile.utils;

import java.util.LinkedList;

public abstract class Pool <T extends Pool.PoolObject> {
    public final int max;
    private final LinkedList<T> freeObjects;

    /** Creates a pool that keeps at most {@code max} free objects. */
    public Pool(int max) {
        this.max = max;
        this.freeObjects = new LinkedList<T>();
    }

    /** Creates a new instance of the object if no instances exist in the pool.
     * @return T - instance of PoolObject */
    protected abstract T newObject();

    /** Returns an instance from the pool if not empty, else a new object is created.
     * @return T - instance of PoolObject */
    public T obtain () {
        // pop takes from the head and free appends at the tail, so free objects are reused in
        // first-in, first-out order.
        return  freeObjects.isEmpty() ? newObject() : freeObjects.pop();
    }

    /** Puts the specified object in the pool, making it eligible to be returned by {@link #obtain()}. If the pool already contains
     * {@link #max} free objects, the specified object is reset but not added to the pool.
     *
     * @param object - should be instance of PoolObject */
    public void free (T object) {
        if (object == null) throw new IllegalArgumentException("object cannot be null.");

        // Objects beyond max are dropped but still reset. A max of 0 or less keeps nothing.
        // Freeing the same object twice queues it twice, so obtain can hand it out twice.
        if (freeObjects.size() < max) {
            freeObjects.add(object);
        }
        // Reset runs after queuing, so a pooled object is already reset before obtain can return
        // it.
        reset(object);
    }

    /**
     * Resets the object by calling {@link PoolObject#reset()}
     * @param object struct object
     */
    protected void reset(T object) {
        object.reset();
    }

    /** Removes all free objects from this pool. */
    public void clear () {
        // Only drops references. PoolObject.free() is not called on cleared objects.
        freeObjects.clear();
    }

    /**
     * Objects implementing this interface will have <code>reset()</code>
     * called when returned to the pool.
     */
    public interface PoolObject {

        /** Resets the object for reuse. Object references should be nulled and fields may be set to default values. */
        void reset ();

        /**
         * Final call method to free allocated resources
         */
        void free();
    }
}
