/*
 * Extends the pair with a third final field, reusing the parent constructor and overriding
 * toString so all three values print.
 */
package com.ellelin.mobile.sucre.functools;

import com.ellelin.mobile.sucre.Strings;

public class Tuple3<U,V,Z> extends Tuple2<U,V>{
    public final Z $3;

    public Tuple3(U first, V second, Z third) {
        super(first, second);
        this.$3 = third;
    }

    @Override
    public String toString() {
        return Strings.format("({}, {}, {})", $1, $2, $3);
    }
}
