/*
 * Implements Function by returning its argument unchanged, the same reference included.
 */
package com.ellelin.mobile.sucre.functools;

import com.ellelin.mobile.sucre.Function;

public class Identity<T> implements Function<T,T> {

    @Override
    public T apply(T t) {
        return t;
    }
}
