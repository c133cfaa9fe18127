/*
 * Maps an input of type F to a result of type T.
 */
package com.ellelin.mobile.sucre;

public interface Function<F, T> {

    T apply(F input);

}
