package com.ellelin.mobile.sucre;

import java.util.ArrayList;
import java.util.List;

/**
 * Preconditions provides static methods to check that a program
 * was called with valid arguments.
 */
public class Preconditions {

    /**
     * Checks a condition
     *
     * @param cond - condition to test
     * @param errorMessage - desired exception message
     */
    public static void stopIf(final boolean cond, final String errorMessage) {
        if (cond) {
            throw new RuntimeException(errorMessage);
        }
    }

    // - - - - - Internal - - - - -

    @SuppressWarnings("unused")
    public static void logIf(final boolean cond, final String message, final Class<?> clazz) {
    }

    @SuppressWarnings("unused")
    public static void logIf(final boolean cond, final String message) {
    }

    // - - - -

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null and
     * thrown exception otherwise
     * @param object - The object to test
     * @param errorMessage - desired exception message
     * @param <T> - Object type
     * @return input object
     */
    public static <T> T checkNotNull(final T object, final String errorMessage) {
        return checkNotNull(object, errorMessage, false);
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null and
     * thrown exception otherwise. If allowDefault is true, a null list is replaced by a new empty list;
     * for other types the rescue is unsupported and an exception is thrown.
     * @param object - The object to test
     * @param errorMessage - desired exception message
     * @param allowDefault - should be true if a null list should be replaced by a new empty list
     * @param <T> - Object type
     * @return input object if not null, new empty list for a rescued list
     */
    public static <T> T checkNotNull(final T object, final String errorMessage, final boolean allowDefault) {
        if (object == null && allowDefault) {
            return tryRescueNull(object, errorMessage);
        } else if (object == null) {
            throw new RuntimeException(errorMessage);
        }

        return object;
    }

    @SuppressWarnings("unchecked")
    public static <K, T extends List<K>> T checkNotNull(final T object, final String errorMessage, final boolean allowDefault) {
        if (object == null && allowDefault) {
            return (T)tryRescueNull(object, errorMessage);
        } else if (object == null) {
            throw new RuntimeException(errorMessage);
        }

        return object;
    }

    private static <T> T tryRescueNull(final T object, final String errorMessage) {
        throw new RuntimeException(errorMessage + " Rescue unsupported");
    }

    @SuppressWarnings("unchecked")
    private static <K, T extends List<K>> T tryRescueNull(final List<K> object, final String errorMessage) {
        return (T)new ArrayList<>();
    }

    public static <T> T defaultIfNull(final T object, final T defaultValue) {
        return object != null ? object : defaultValue;
    }

}
