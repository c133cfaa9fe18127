/*
 * Combines static null-check helpers with an abstract matcher. Constructing a subclass immediately
 * calls matchSome with the value, or matchNothing (a no-op unless overridden) when the value is
 * null.
 */
package com.ellelin.mobile.sucre;

/**
 * This class is alternate idiom to explicit null checking.
 * It provides a more semantical way to check
 * for null
 */
public abstract class Option<T> {

    private final T object;

    // - - - - -

    public static boolean none(final Object object) {
        return object == null;
    }

    public static boolean some(final Object object) {
        return object != null;
    }

    public static <T> T getOrElse(final T object, final T defaultValue) {
        return none(object) ? defaultValue : object;
    }

    /**
     * Throws a RuntimeException wrapping the given exception when the value is null; otherwise
     * returns it.
     */
    public static <T> T getOrElse(final T optional, final Exception throwable) {
        if (none(optional)) {
            throw new RuntimeException(throwable);
        }

        return optional;
    }

    // - - - - -

    public Option(final T object) {
        this.object = object;

        // Runs inside the superclass constructor, before subclass field initialisers, so matchSome
        // must not rely on subclass fields.
        match();
    }

    // - - - - -

    protected void matchNothing() {

    }

    protected abstract void matchSome(final T object);

    // - - - - -

    private void match() {
        if (some(this.object)) {
            matchSome(this.object);
        } else {
            matchNothing();
        }
    }

}
