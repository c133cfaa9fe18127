package com.ellelin.mobile.sucre.itertools;

/**
 * Does something with each element, as in Lists.foreach.
 */
public interface Processor<T> {

    void apply(T t);

}
