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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Issue 7, jobs 4-6: Version, Pool, FpsMeter, hashing. */
public class HelpersTest {

    @Test
    public void versions() {
        assertTrue(new Version("1.10").isMore(new Version("1.9")));
        assertFalse(new Version("1.9").isMore(new Version("1.10")));
        assertFalse(new Version("1.0").isMore(new Version("1")));
        assertTrue(new Version("2").isMore(new Version("1.99")));
        assertTrue(new Version("0.1").isMore(null));
        assertThrows(NumberFormatException.class, () -> new Version("1..2").isMore(new Version("1")));
        Version version = new Version();
        assertEquals("Version[version=0.0]", version.toString());
        version.date = 1234;
        assertEquals("Version[version=0.0, date=1234]", version.toString());
    }

    static final class Item implements Pool.PoolObject {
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
        assertSame(a, pool.obtain());
        assertSame(b, pool.obtain());
        assertEquals(1, a.resets);
        Item fresh = pool.obtain();
        assertNotSame(c, fresh);
        assertEquals(0, fresh.resets);
        assertThrows(IllegalArgumentException.class, () -> pool.free(null));

        ProfilingUtils.FpsMeter meter = new ProfilingUtils.FpsMeter(30);
        meter.tick(0, 16); // the first tick starts a period
        for (int i = 0; i < 30; i++) {
            meter.update(0, i < 20 ? 17 : 16); // 30 ticks, 500 ms
        }
        assertEquals(60, meter.get());
    }

    /** MurmurHash2 written from the algorithm, on 32-bit ints, as an independent reference. */
    static long murmur2(byte[] data, int seed) {
        final int m = 0x5bd1e995;
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int h = seed ^ data.length;
        while (in.remaining() >= 4) {
            int k = in.getInt() * m;
            k = (k ^ (k >>> 24)) * m;
            h = h * m ^ k;
        }
        int tail = 0;
        for (int i = in.remaining() - 1; i >= 0; i--) {
            tail = tail << 8 | (data[in.position() + i] & 0xff);
        }
        if (in.hasRemaining()) {
            h = (h ^ tail) * m;
        }
        h = (h ^ (h >>> 13)) * m;
        return (h ^ (h >>> 15)) & 0xffffffffL;
    }

    /** MurmurHash64A written from the algorithm, as an independent reference. */
    static long murmur64A(byte[] data, long seed) {
        final long m = 0xc6a4a7935bd1e995L;
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        long h = seed ^ (data.length * m);
        while (in.remaining() >= 8) {
            long k = in.getLong() * m;
            h = (h ^ (k ^ (k >>> 47)) * m) * m;
        }
        if (in.hasRemaining()) {
            long tail = 0;
            for (int i = in.remaining() - 1; i >= 0; i--) {
                tail = tail << 8 | (data[in.position() + i] & 0xff);
            }
            h = (h ^ tail) * m;
        }
        h = (h ^ (h >>> 47)) * m;
        return h ^ (h >>> 47);
    }

    @Test
    public void hashing() {
        // Published-style vectors, computed with the C reference of both functions.
        byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        assertEquals(556214736L, Murmur2.hash(fox, fox.length, 0));
        assertEquals(6163679885495272987L, Murmur2.hash64(fox, fox.length, 0));
        byte[] high = {1, 2, 3, 4, (byte) 0x80, (byte) 0xff, (byte) 0xfe};
        assertEquals(961377033L, Murmur2.hash(high, high.length, 0));
        for (String s : new String[] {"", "a", "ab", "abc", "abcd", "hello world", "Grüße, мир!", "12345678"}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            for (int seed : new int[] {0, 0x9747b28c}) {
                assertEquals(s, murmur2(b, seed), Murmur2.hash(b, b.length, seed & 0xffffffffL));
                assertEquals(s, murmur64A(b, seed & 0xffffffffL), Murmur2.hash64(b, b.length, seed & 0xffffffffL));
            }
        }

        assertEquals("900150983cd24fb0d6963f7d28e17f72", Crypto.md5Hex("abc"));
        assertEquals(Crypto.md5Hex("abcabc"), Crypto.getCRC("abc"));
    }
}
