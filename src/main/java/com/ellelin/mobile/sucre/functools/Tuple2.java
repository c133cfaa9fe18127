/*
 * Holds two values in public final fields and prints them as a parenthesised, comma-separated pair
 * through Strings.format.
 */
package com.ellelin.mobile.sucre.functools;

import com.ellelin.mobile.sucre.Strings;

public class Tuple2<U,V> {

    public final U $1;
    public final V $2;

    public Tuple2(U first, V second) {
        this.$1 = first;
        this.$2 = second;
    }

    @Override
    public String toString() {
        return Strings.format("({}, {})", $1, $2);
    }
}
