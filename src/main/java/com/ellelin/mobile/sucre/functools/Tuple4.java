/*
 * Adds a fourth final field on top of the triple, so a Tuple4 can also be passed wherever a Tuple3
 * or Tuple2 is expected.
 */
package com.ellelin.mobile.sucre.functools;

import com.ellelin.mobile.sucre.Strings;

public class Tuple4<U,V,Z,X> extends Tuple3<U,V,Z>{
    public final X $4;

    public Tuple4(U first, V second, Z third, X fourth) {
        super(first, second, third);
        this.$4 = fourth;
    }

    @Override
    public String toString() {
        return Strings.format("({}, {}, {}, {})", $1, $2, $3, $4);
    }
}
