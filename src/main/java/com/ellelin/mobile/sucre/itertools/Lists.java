/*
 * Static helpers over java.util.List that select, filter, map, count, search and reduce elements
 * by index, using the Predicate, Function and Processor callbacks. Most helpers build and return a
 * new ArrayList, while filter with a target list and deleteIf change the list passed in.
 */
package com.ellelin.mobile.sucre.itertools;

import com.ellelin.mobile.sucre.Function;
import com.ellelin.mobile.sucre.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Lists {

    public static <T,V> List<V> select(List<? extends V> itr,Predicate<T> selector){
        int size=itr.size();
        List<V> selected = new ArrayList<V>(size);
        for(int i=0 ;i<size ; i++){
            V item = itr.get(i);
            // Unchecked cast of each element to the predicate's type; a mismatch surfaces only
            // inside the predicate.
            if(selector.matching((T)item)){
                selected.add(item);
            }
        }

        return selected;
    }
    
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean any(List<? extends T> list, Predicate<T> selector){
        boolean accumulator = false;
        // Unlike Arrays.any, the loop stops at the first match, so later elements are never passed
        // to the predicate.
        for(int i=0, size = list.size(); i<size && !accumulator ; i++){
            T t = list.get(i);
            accumulator = accumulator | selector.matching(t);
        }
        return accumulator;
    }

    public static <T>  boolean all(List<? extends T> list , Predicate<T> selector){
        boolean accumulator = true;
        int size = list.size();
        for(int i=0; i<size ; i++){
            T t = list.get(i);
            accumulator = accumulator & selector.matching(t);
        }
        return !(size == 0) && accumulator;
    }

    public static <T> T exactOneOrNull(List<T> list) throws Exception{
        // More than one element throws a plain Exception, zero elements gives null, and exactly
        // one gives that element.
        if(list.size() > 1)
            throw new Exception();

        return list.size() == 0 ? null : list.get(0);
    }


    /**
     * Unchecked cast of every element of list, added to casted.
     */
    public static <T> List<T> cast(List<?> list, List<T> casted){
        int size = list.size();
        for(int i=0 ;i<size;i++){
            T val = (T)list.get(i);
            casted.add(val);
        }
        return casted;
    }


    public static int max(int ... args){
        // With no arguments the result is Integer.MIN_VALUE; for example, max(3, 7, 5) returns 7.
        int max = Integer.MIN_VALUE;
        for(int i : args){
            if(max < i)
                max = i ;
        }
        return max;
    }


    public static <F,T> List<T> map(List<F> list, Function<F,T> function){
        int size=list.size();
        List<T> mappedList = new ArrayList<T>(size);
        for(int i=0 ;i<size ; i++){
            mappedList.add(function.apply(list.get(i)));
        }
        return mappedList;
    }

    /** compute and return just item with maximum computed value.
     *
     * @return null if list is empty.
     */
    public static <F,T extends Comparable<T>> F max(final List<F> list, Function<F,T> valueFunc){
        F val = null;
        if(list.isEmpty()){
            return val;
        }else{
            T maxValue = valueFunc.apply(list.get(0));
            val = list.get(0);
            int size = list.size();
            // The loop starts at 0, so the first element's value is computed twice; the strict
            // comparison keeps the earliest item among equal maxima.
            for(int i=0 ;i<size ; i++){
                T newMax = valueFunc.apply(list.get(i));
                if(maxValue.compareTo(newMax) < 0){
                    maxValue = newMax ;
                    val = list.get(i);
                }
            }
            return val;
        }
    }

    /** compute and return just item with minimum computed value.
     *
     * @return null if list is empty.
     */
    public static <F,T extends Comparable<T>> F min(final List<F> list, Function<F,T> valueFunc){
        F val = null;
        if(list.isEmpty()){
            return val;
        }else{
            T minValue = valueFunc.apply(list.get(0));
            val = list.get(0);
            int size = list.size();
            for(int i=0 ;i<size ; i++){
                T newMin = valueFunc.apply(list.get(i));
                // The comparison mirrors max: only a strictly smaller value replaces the current
                // one, so ties keep the earliest item.
                if(minValue.compareTo(newMin) > 0){
                    minValue = newMin ;
                    val = list.get(i);
                }
            }
            return val;
        }
    }

    /**
     * @return first element matching the predicate or null, if there is none.
     */
    public static <T> T findOne(List<T> list, Predicate<T> predicate) {
        T item;
        for (int i = 0, sz = list.size(); i < sz; i++) {
            if(predicate.matching( item = list.get(i) )) return item ;
        }
        return null;
    }


    /**
     * Appends the matching items of original to target in order and returns the same target list.
     */
    public static <T> List<T> filter(List<T> target, List<? extends T> original, Predicate<T> predicate){
        T item;
        for (int i = 0 , size = original.size(); i < size; i++) {
            item = original.get(i);
            if(predicate.matching(item)) target.add(item);
        }
        return target;
    }

    public static <T> void deleteIf(List<T> target, Predicate<T> predicate) {
        Iterator<T> it = target.iterator();
        T item;
        while(it.hasNext()){
            item = it.next();
            // Removes through the iterator so the list can change during the walk; the list's
            // iterator must support remove.
            if(predicate.matching(item)) it.remove();
        }
    }


    public static <T> List<T> filter(List<? extends T> original, Predicate<T> predicate){
        // Half the source size is only the starting capacity of the result, which grows if more
        // items match.
        return filter(new ArrayList<T>(original.size() / 2), original, predicate);
    }

    public static <T> List<T> list(Collection<T> objects) {
        // Copies the elements into a new LinkedList, so later changes to the result leave the
        // source collection untouched.
        return new LinkedList<T>(objects);
    }


    public static <T> void foreach(List<T> list, Processor<T> processor){
        for(int i = 0 , size = list.size(); i<size;i++){
            processor.apply(list.get(i));
        }
    }

    public static <T> String toString(List<? extends T> list, Function<T,String> rule) {
        StringBuilder stringBuilder = new StringBuilder();
        int size = list.size();
        for(int i = 0 ; i < size; i++){
            // Each element becomes one line of index and rendered text; for example, a list of "a"
            // and "b" gives " >0 a\n >1 b\n".
            stringBuilder.append(" >").append(i).append(" ").append(rule.apply(list.get(i))).append("\n");
        }
        return stringBuilder.toString();
    }


    public static <T> int count(List<? extends T> list, Predicate<T> predicate) {
        int count = 0;
        for(T t : list){
            if(predicate.matching(t)) count++;
        }
        return count;
    }
}
