/*
 * Takes a value of type T and returns nothing.
 */
package com.ellelin.mobile.sucre.function;

public interface Consumer<T> {

    void consume(T t);

}
