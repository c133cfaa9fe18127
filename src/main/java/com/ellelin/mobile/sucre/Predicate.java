/*
 * Base for boolean tests on a value, plus static combinators that build new predicates from
 * existing ones. Combinators keep a reference to the passed array and evaluate it left to right,
 * stopping at the first element that decides the result.
 */
package com.ellelin.mobile.sucre;

public abstract class Predicate<T> {

    public abstract boolean matching(final T object);

    // - - - - -

    public static <T> Predicate<T> OR(final Predicate<? super T>... predicates) {
        // OR is true at the first match; with no predicates it is false.
        final int length = predicates.length;
        return new Predicate<T>() {
            @Override
            public boolean matching(final T object) {
                for (int i = 0; i < length; i++) {
                    if (predicates[i].matching(object)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * NOR negates OR: false at the first match, true for an empty list.
     */
    public static <T> Predicate<T> NOR(final Predicate<? super T>... predicates) {
        final int length = predicates.length;
        return new Predicate<T>() {
            @Override
            public boolean matching(final T object) {
                for (int i = 0; i < length; i++) {
                    if (predicates[i].matching(object)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * AND fails at the first non-match and is true for an empty list. With tests x > 0 and x < 10,
     * 5 gives true, and 12 gives false at the second test.
     */
    public static <T> Predicate<T> AND(final Predicate<? super T>... predicates) {
        final int length = predicates.length;

        return new Predicate<T>() {
            @Override
            public boolean matching(final T object) {
                for (int i = 0; i < length; i++) {
                    if (!predicates[i].matching(object)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * NAND negates AND, so for the same tests 5 gives false and 12 gives true, while an empty list
     * gives false.
     */
    public static <T> Predicate<T> NAND(final Predicate<? super T>... predicates) {
        final int length = predicates.length;

        return new Predicate<T>() {
            @Override
            public boolean matching(final T object) {
                for (int i = 0; i < length; i++) {
                    if (!predicates[i].matching(object)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public static <T> Predicate<T> NOT(final Predicate<? super T> selector) {
        return new Predicate<T>() {
            @Override
            public boolean matching(final T object) {
                return !selector.matching(object);
            }
        };
    }

    /**
     * The class argument only fixes T; the result ignores its input.
     */
    public static <T> Predicate<T> FALSE(final Class<T> clazz) {
        return new Predicate<T>() {
            @Override
            public boolean matching(final T object) {
                return false;
            }
        };
    }

    public static <T> Predicate<T> TRUE(final Class<T> clazz) {
        return new Predicate<T>() {
            @Override
            public boolean matching(final T object) {
                return true;
            }
        };
    }

    /**
     * Uses Class.isInstance, so a null input gives false.
     */
    public static <T> Predicate<T> IS_A(final Class<T> clazz) {
        return new Predicate<T>() {
            @Override
            public boolean matching(final T object) {
                return clazz.isInstance(object);
            }
        };
    }

}
