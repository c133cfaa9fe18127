/*
 * Tests the package's helpers: Strings for formatting, joining, padding and splitting, Lists and
 * Arrays operations driven by Predicate and Function, Preconditions, ObserverContainer, Callbacks
 * and the tuples' toString. Three shared fixtures, EVEN, BIG and NEG, feed the collection and
 * predicate checks. Most cases pin an edge: escapes and bad indexes in format, null and empty
 * inputs, trailing empty fields, and observers removed while being notified.
 */
package com.ellelin.mobile.sucre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ellelin.mobile.sucre.functools.Tuple2;
import com.ellelin.mobile.sucre.functools.Tuple3;
import com.ellelin.mobile.sucre.functools.Tuple4;
import com.ellelin.mobile.sucre.itertools.Arrays;
import com.ellelin.mobile.sucre.itertools.Lists;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Strings, collections and predicates, observers and callbacks. */
public class HelpersTest {

    /**
     * EVEN and BIG overlap only at 4 within 1 to 4, which is what tells AND, OR, NAND and NOR
     * apart below.
     */
    private static final Predicate<Integer> EVEN = new Predicate<Integer>() {
        @Override
        public boolean matching(Integer i) {
            return i % 2 == 0;
        }
    };
    private static final Predicate<Integer> BIG = new Predicate<Integer>() {
        @Override
        public boolean matching(Integer i) {
            return i > 2;
        }
    };
    /**
     * Negating reverses the order, so max by NEG picks the smallest element and min the largest.
     */
    private static final Function<Integer, Integer> NEG = i -> -i;

    @Test
    public void strings() {
        // Bare {} takes arguments in sequence, independent of indexed ones, and a backslash
        // escapes a brace: {} gives a, {1} b, the escaped {x} stays, the next {} gives b, and {0}
        // gives a.
        assertEquals("a b {x} b a", Strings.format("{} {1} \\{x\\} {} {0}", "a", "b"));
        assertEquals("1, 2, 3", Strings.join(", ", 1, 2, 3));
        assertEquals("x-y", Strings.join("-", java.util.Arrays.asList("x", "y")));
        assertEquals("xy", Strings.join(new String[] {"x", "y"}));
        assertEquals("x/y", Strings.join(new String[] {"x", "y"}, "/"));
        // A null array joins to the empty string rather than failing.
        assertEquals("", Strings.join((String[]) null, "/"));
        assertEquals("ababab", Strings.replicate("ab", 3));
        assertEquals("007", Strings.paddLeft("7", '0', 3));
        assertEquals("7..", Strings.paddRight("7", '.', 3));
        // Groups are counted from the right: 1234567 becomes 1, 234, 567; with a length that is an
        // exact multiple, as below, no separator leads.
        assertEquals("1 234 567", Strings.separate("1234567", " ", 3));
        assertEquals("123 456", Strings.separate("123456", " ", 3));
        assertEquals("a+b+c", Strings.gsub("a--b--c", "--", "+"));
        // Only null and "" count as empty; a space does not.
        assertTrue(Strings.isEmpty(null) && Strings.isEmpty("") && !Strings.isEmpty(" "));
        assertTrue(Strings.equals("a", "a") && !Strings.equals("a", "b"));
        assertArrayEquals(new String[] {"a", "b"}, Strings.splitChar("a,b", ','));
        // A regex character is split on as itself.
        assertArrayEquals(new String[] {"1", "2", "3"}, Strings.splitChar("1.2.3", '.'));
        // Trailing empty fields are kept, unlike String.split, which drops them.
        assertArrayEquals(new String[] {"a", "", ""}, Strings.splitChar("a||", '|'));
    }

    @Test
    public void stringErrors() {
        IndexOutOfBoundsException index = assertThrows(IndexOutOfBoundsException.class,
                () -> Strings.format("x{1}", "a"));
        assertTrue(index.getMessage().endsWith("x{1}\n  ^"));
        // A brace holding something other than a number is rejected.
        assertThrows(IllegalArgumentException.class, () -> Strings.format("{a}", "a"));
        assertThrows(IllegalArgumentException.class, () -> Strings.replicate("a", -1));
    }

    @Test
    public void collectionsAndPredicates() throws Exception {
        // Copied into an ArrayList because deleteIf below removes from it in place, which the
        // fixed-size list from Arrays.asList does not allow.
        List<Integer> list = new ArrayList<>(java.util.Arrays.asList(1, 2, 3, 4));
        assertEquals(java.util.Arrays.asList(2, 4), Lists.select(list, EVEN));
        assertTrue(Lists.any(list, EVEN));
        assertFalse(Lists.all(list, EVEN));
        // all on an empty list is false, not vacuously true.
        assertFalse(Lists.all(new ArrayList<Integer>(), EVEN));
        assertEquals((Integer) 5, Lists.exactOneOrNull(java.util.Arrays.asList(5)));
        assertNull(Lists.exactOneOrNull(new ArrayList<Integer>()));
        // More than one element throws; exactly one returns it and none returns null.
        assertThrows(Exception.class, () -> Lists.exactOneOrNull(list));
        assertEquals(java.util.Arrays.asList(-1, -2, -3, -4), Lists.map(list, NEG));
        // Keys are -1 to -4; the largest key, -1, belongs to element 1.
        assertEquals((Integer) 1, Lists.max(list, NEG));
        assertEquals((Integer) 4, Lists.min(list, NEG));
        assertEquals((Integer) 3, Lists.findOne(list, BIG));
        assertEquals(java.util.Arrays.asList(3, 4), Lists.filter(list, BIG));
        // One line per element: a space, '>', its index, a space, then the mapped value.
        assertEquals(" >0 -1\n >1 -2\n", Lists.toString(list.subList(0, 2), i -> String.valueOf(-i)));
        assertEquals(2, Lists.count(list, EVEN));
        final List<Integer> seen = new ArrayList<>();
        Lists.foreach(list, seen::add);
        assertEquals(list, seen);
        Lists.deleteIf(list, EVEN);
        assertEquals(java.util.Arrays.asList(1, 3), list);

        Integer[] array = {1, 2, 3};
        assertTrue(Arrays.any(array, EVEN));
        assertFalse(Arrays.all(array, EVEN));
        assertEquals((Integer) 3, Arrays.findOne(array, BIG));
        seen.clear();
        Arrays.map(array, seen::add);
        assertEquals(java.util.Arrays.asList(array), seen);
        // A null array counts as empty.
        assertTrue(Arrays.isEmpty(new Integer[0]) && Arrays.isEmpty(null) && !Arrays.isEmpty(array));

        assertTrue(Predicate.OR(EVEN, BIG).matching(3) && !Predicate.OR(EVEN, BIG).matching(1));
        assertTrue(Predicate.NOR(EVEN, BIG).matching(1) && !Predicate.NOR(EVEN, BIG).matching(2));
        assertTrue(Predicate.AND(EVEN, BIG).matching(4) && !Predicate.AND(EVEN, BIG).matching(2));
        // NAND(2): EVEN holds and BIG fails, so true; at 4 both hold, so false.
        assertTrue(Predicate.NAND(EVEN, BIG).matching(2) && !Predicate.NAND(EVEN, BIG).matching(4));
        assertTrue(Predicate.NOT(EVEN).matching(1) && !Predicate.NOT(EVEN).matching(2));
        @SuppressWarnings({"rawtypes", "unchecked"})
        Predicate<Object> isString = (Predicate) Predicate.IS_A(String.class);
        assertTrue(isString.matching("s") && !isString.matching(1));
        assertEquals("d", Option.getOrElse(null, "d"));
        assertEquals("v", Option.getOrElse("v", "d"));
    }

    @Test
    public void preconditions() {
        assertEquals("stop", assertThrows(RuntimeException.class, () -> Preconditions.stopIf(true, "stop")).getMessage());
        Preconditions.stopIf(false, "stop");
        assertEquals("v", Preconditions.checkNotNull("v", "null"));
        assertEquals("null", assertThrows(RuntimeException.class, () -> Preconditions.checkNotNull(null, "null")).getMessage());
        List<String> none = null;
        // With rescue on, a null List comes back as an empty ArrayList.
        assertEquals(new ArrayList<String>(), Preconditions.checkNotNull(none, "null", true));
        assertThrows(RuntimeException.class, () -> Preconditions.checkNotNull(none, "null", false));
        assertEquals("null Rescue unsupported", assertThrows(RuntimeException.class,
                () -> Preconditions.checkNotNull((String) null, "null", true)).getMessage());
    }

    @Test
    public void observersAndCallbacks() {
        final ObserverContainer<String> container = new ObserverContainer<>();
        final List<String> got = new ArrayList<>();
        // Five observers; observer 1 removes itself during its first notification.
        for (int i = 0; i < 5; i++) {
            final int n = i;
            container.addObserver(new Observer<String>() {
                @Override
                public void notify(String message) {
                    got.add(n + message);
                    if (n == 1) {
                        container.removeObserver(this);
                    }
                }
            });
        }
        container.notifyObservers("a");
        container.notifyObservers("b");
        // Removal during a round skips no one else in it ("2a" follows "1a") and takes effect from
        // the next round.
        assertEquals(java.util.Arrays.asList("0a", "1a", "2a", "3a", "4a", "0b", "2b", "3b", "4b"), got);
        // After destroy, no observer is notified, so the count stays 9.
        container.destroy();
        container.notifyObservers("c");
        assertEquals(9, got.size());

        final StringBuilder order = new StringBuilder();
        // Callbacks run in the order given; DO_NOTHING adds nothing.
        Callbacks.of(() -> order.append(1), () -> order.append(2), Callbacks.DO_NOTHING).call();
        assertEquals("12", order.toString());
        assertEquals("(a, 1)", new Tuple2<>("a", 1).toString());
        assertEquals("(a, 1, b)", new Tuple3<>("a", 1, "b").toString());
        assertEquals("(a, 1, null, 2.5)", new Tuple4<>("a", 1, null, 2.5).toString());
    }
}
