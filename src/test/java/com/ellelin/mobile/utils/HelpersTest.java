/*
 * Tests Version ordering and its toString, Pool reuse under a size cap, the FpsMeter rate from
 * frame times, Murmur2 hashes against fixed reference values, and the Crypto MD5 helpers.
 */
package com.ellelin.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ellelin.mobile.utils.security.Crypto;
import com.ellelin.mobile.utils.security.Murmur2;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Version, Pool, FpsMeter, hashing. */
public class HelpersTest {

    @Test
    public void versions() {
        // Components compare as numbers, so 10 beats 9 where a text comparison would not.
        assertTrue(new Version("1.10").isMore(new Version("1.9")));
        assertFalse(new Version("1.9").isMore(new Version("1.10")));
        // A trailing zero component makes no difference: 1.0 is not more than 1.
        assertFalse(new Version("1.0").isMore(new Version("1")));
        assertTrue(new Version("2").isMore(new Version("1.99")));
        // Any version is more than null.
        assertTrue(new Version("0.1").isMore(null));
        // An empty component fails to parse as a number.
        assertThrows(NumberFormatException.class, () -> new Version("1..2").isMore(new Version("1")));
        Version version = new Version();
        assertEquals("Version[version=0.0]", version.toString());
        // The date shows in toString only after it is set.
        version.date = 1234;
        assertEquals("Version[version=0.0, date=1234]", version.toString());
    }

    static final class Item implements Pool.PoolObject {
        /**
         * Counts reset calls, to tell reused objects from new ones.
         */
        int resets;

        @Override
        public void reset() {
            resets++;
        }

        @Override
        public void free() {
        }
    }

    @Test
    public void poolAndFpsMeter() {
        Pool<Item> pool = new Pool<Item>(2) {
            @Override
            protected Item newObject() {
                return new Item();
            }
        };
        Item a = pool.obtain(), b = pool.obtain(), c = pool.obtain();
        pool.free(a);
        pool.free(b);
        pool.free(c); // over max: reset, not kept
        assertEquals(1, c.resets);
        // Freed objects come back in the order they were freed.
        assertSame(a, pool.obtain());
        assertSame(b, pool.obtain());
        assertEquals(1, a.resets);
        // The pool is now empty and c was never kept, so a new object is made.
        Item fresh = pool.obtain();
        assertNotSame(c, fresh);
        assertEquals(0, fresh.resets);
        assertThrows(IllegalArgumentException.class, () -> pool.free(null));

        ProfilingUtils.FpsMeter meter = new ProfilingUtils.FpsMeter(30);
        meter.tick(0, 16); // the first tick starts a period
        for (int i = 0; i < 30; i++) {
            meter.update(0, i < 20 ? 17 : 16); // 30 ticks, 500 ms
        }
        // 20 ticks of 17 ms and 10 of 16 ms make 500 ms for 30 frames, so 60 per second.
        assertEquals(60, meter.get());
    }

    @Test
    public void hashing() {
        // Values of the C reference MurmurHash2 and MurmurHash64A: every tail length, high bytes, a seed.
        byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        assertEquals(556214736L, Murmur2.hash(fox, fox.length, 0));
        assertEquals(6163679885495272987L, Murmur2.hash64(fox, fox.length, 0));
        byte[] high = {1, 2, 3, 4, (byte) 0x80, (byte) 0xff, (byte) 0xfe};
        assertEquals(961377033L, Murmur2.hash(high, high.length, 0));
        assertEquals(5112202364514834419L, Murmur2.hash64(high, high.length, 0));
        long seed = 0x9747b28cL;
        assertEquals(498119513L, Murmur2.hash(high, high.length, seed));
        assertEquals(-1430621022019798038L, Murmur2.hash64(high, high.length, seed));
        byte[] h13 = {-1, -2, -3, -4, -5, -6, -7, -8, (byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84};
        assertEquals(3919675357L, Murmur2.hash(h13, h13.length, seed));
        assertEquals(6402369993703732200L, Murmur2.hash64(h13, h13.length, seed));
        // One-byte, two-byte and empty inputs with the seed.
        assertEquals(2731586172L, Murmur2.hash(new byte[] {'a'}, 1, seed));
        assertEquals(316155434L, Murmur2.hash(new byte[] {'a', 'b'}, 2, seed));
        assertEquals(275646681L, Murmur2.hash(new byte[0], 0, seed));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", Crypto.md5Hex("abc"));
        // getCRC of "abc" equals the MD5 hex of the string written twice.
        assertEquals(Crypto.md5Hex("abcabc"), Crypto.getCRC("abc"));
    }
}
