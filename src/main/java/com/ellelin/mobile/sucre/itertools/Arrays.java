/*
 * Static helpers that walk an array in index order and apply a Predicate or Consumer to each
 * element, plus varargs packaging and a null-or-empty check.
 */
package com.ellelin.mobile.sucre.itertools;

import com.ellelin.mobile.sucre.Predicate;
import com.ellelin.mobile.sucre.function.Consumer;

public class Arrays {



    public static <T> boolean any(T[] array, Predicate<T> selector){
        boolean accumulator = false;
        for (T t : array) {
            // The OR does not short-circuit, so the predicate runs on every element even after a
            // match; an empty array gives false.
            accumulator = accumulator | selector.matching(t);
        }
        return accumulator;
    }

    public static <T>  boolean all(T[] array, Predicate<T> selector){
        boolean accumulator = true;
        for (T t : array) {
            accumulator = accumulator & selector.matching(t);
        }
        // An empty array returns false even though the accumulator starts true; as in any, every
        // element is tested.
        return !(array.length == 0) && accumulator;
    }



    /**
     * @return first element matching the predicate or null, if there is none.
     */
    public static <T> T findOne(T[] array, Predicate<T> predicate) {
        T item;
        for (int i = 0, sz = array.length; i < sz; i++) {
            if(predicate.matching( item = array[i] )) return item ;
        }
        return null;
    }


    public static <T> void map(T[] array, final Consumer<T> consumer) {
        final int length = array.length;

        for(int i = 0 ; i < length; i++){
            consumer.consume(array[i]);
        }
    }


    /**
     * Returns the varargs array itself, so the caller gets the array the language builds for the
     * call.
     */
    public static <T> T[] array(T... array){
        return array;
    }


    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
