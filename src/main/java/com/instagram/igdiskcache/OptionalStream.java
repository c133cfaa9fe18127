/*
 * Wraps a possibly missing value: absent() and of() build instances, isPresent() reports whether
 * the value is non-null, and get() returns it or throws IllegalStateException.
 */
package com.instagram.igdiskcache;

// A class to wrap a nullable stream allowing it to be Optional<Stream> like.
public class OptionalStream<T> {
    private T mFileStream = null;

    private OptionalStream() {
    }

    private OptionalStream(final T fileStream) {
        mFileStream = fileStream;
    }

    public boolean isPresent() {
        return mFileStream != null;
    }

    public T get() {
        if (!isPresent()) {
            throw new IllegalStateException("OptionalStream.get() cannot be called on an absent value");
        }
        return mFileStream;
    }

    public static <T> OptionalStream<T> absent() {
        return new OptionalStream<T>();
    }

    /**
     * Passing null gives an instance that reports absent, the same as absent().
     */
    public static <T> OptionalStream<T> of(final T fileStream) {
        return new OptionalStream<T>(fileStream);
    }
}
