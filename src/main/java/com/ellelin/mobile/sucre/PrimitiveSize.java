/*
 * Byte-size constants for Java primitives and a few bit limits. The sizeOf overloads answer from
 * the static type of a value or from a Class object.
 */
package com.ellelin.mobile.sucre;

import java.util.Map;

public class PrimitiveSize {

    public static final int sizeOfByte = 1;

    public static final int sizeOfShort = 2;

    public static final int sizeOfInt = 4;

    public static final int sizeOfFloat = sizeOfInt;

    public static final int sizeOfLong = 8;

    public static final int sizeOfDouble = sizeOfLong;

    /**
     * Used by sizeOf(Class) for every non-primitive class, arrays and boxed types included; for
     * example Integer.class gives 4.
     */
    public static final int sizeOfObject = 4;

    public static final int MAX_UNSIGNED_CHAR  = 0xFF;

    public static final int MAX_UNSIGNED_SHORT = 0xFFFF;

    /**
     * As a signed Java int this literal is -1; only its bit pattern is the unsigned maximum.
     */
    public static final int MAX_UNSIGNED_INT   = 0xFFFFFFFF;

    public static final int bitsInByte = 8;

    // - - - - -

    private static Map<Class<? extends Number>, Integer> primitiveSizeTable;

    // - - - - -

    public static int sizeOf(@SuppressWarnings("UnusedParameters")final byte arg) {
        // Each value overload ignores its argument, and the compiler picks one from the argument's
        // static type. A short gives 2, while a char widens to int and gives 4.
        return sizeOfByte;
    }

    public static int sizeOf(@SuppressWarnings("UnusedParameters")final int arg) {
        return sizeOfInt;
    }

    public static int sizeOf(@SuppressWarnings("UnusedParameters")final short arg) {
        return sizeOfShort;
    }

    public static int sizeOf(@SuppressWarnings("UnusedParameters")final float arg) {
        return sizeOfFloat;
    }

    public static int sizeOf(@SuppressWarnings("UnusedParameters")final long arg) {
        return sizeOfLong;
    }

    public static int sizeOf(@SuppressWarnings("UnusedParameters")final double arg) {
        return sizeOfDouble;
    }

    /**
     * Covers all eight primitive types plus void. Boolean counts as 1 byte, char as 2 (unlike the
     * char value overload), and void as 0.
     */
    public static int sizeOf(final Class<?> object) {
        int result;
        if (object.isPrimitive()) {
            if (object == byte.class) {
                result = sizeOfByte;
            } else if (object == boolean.class) {
                result = sizeOfByte;
            } else if (object == short.class) {
                result = sizeOfShort;
            } else if (object == int.class) {
                result = sizeOfInt;
            } else if (object == char.class) {
                result = sizeOfShort;
            } else if (object == long.class) {
                result = sizeOfLong;
            } else if (object == float.class) {
                result = sizeOfInt;
            } else if (object == double.class) {
                result = sizeOfLong;
            } else if (object == void.class) {
                result = 0;
            } else {
                throw new RuntimeException("Unknown primitive class: " + object.getSimpleName());
            }
        } else {
            result = sizeOfObject;
        }

        return result;
    }

}
