/*
 * Computes MurmurHash2 values over the first length bytes of an array: hash gives a 32-bit result
 * held in a non-negative long, and hash64 gives a 64-bit one. Both read whole little-endian
 * blocks, fold in the leftover tail bytes, then scramble the state with final shifts and
 * multiplies. length must not exceed data.length.
 */
package com.ellelin.mobile.utils.security;

/**
 * MurmurHash2 implementations.
 *
 * @hide
 */
public class Murmur2 implements MurmurConstants {

    public static long hash(byte[] data, int length, long seed) {
        // Mixing constants.
        final long M = 0x5bd1e995L;
        final int R = 24;

        // Only the low 32 bits of the seed take part. Every later step masks with 0xffffffffL so
        // the long behaves like an unsigned 32-bit value.
        long h = (seed ^ length) & 0xffffffffL;
        int length4 = length >>> 2;

        for (int i = 0; i < length4; i++) {
            int i4 = i << 2;
            long k = (data[i4] & 0xff);
            k |= ((data[i4 + 1] & 0xff) << 8);
            k |= ((data[i4 + 2] & 0xff) << 16);
            k |= ((data[i4 + 3] & 0xff) << 24);
            k = k * M & 0xffffffffL;
            k ^= (k >>> R & 0xffffffffL);
            k = k * M & 0xffffffffL;
            h = (h * M & 0xffffffffL ^ k) & 0xffffffffL;
        }

        // Handle the last few bytes of the input array
        int n = length4 << 2;
        // The cases fall through on purpose. For a 3-byte tail, e.g. length 7 with n = 4, it XORs
        // bytes 6, 5 and 4, then multiplies once; a length that is a multiple of 4 skips this
        // block.
        switch (length & 3) {
            case 3:
                h ^= ((data[n + 2] & 0xff) << 16) & 0xffffffffL;
            case 2:
                h ^= ((data[n + 1] & 0xff) << 8) & 0xffffffffL;
            case 1:
                h ^= (data[n] & 0xff) & 0xffffffffL;
                h = h * M & 0xffffffffL;
        }

        h ^= (h >>> 13) & 0xffffffffL;
        h = h * M & 0xffffffffL;
        h ^= h >>> 15;

        return h;
    }

    // 64-bit variant (MurmurHash64A).
    public static long hash64(byte[] data, int length, long seed) {
        final long m64 = -4132994306676758123L;
        final int r = 47;
        // Long multiplication wraps modulo 2^64 here, and the 64-bit variant relies on that.
        long h = (seed & 0xffffffffL) ^ (length * m64);
        int length8 = length >> 3;
        for (int i = 0; i < length8; i++) {
            int i8 = i << 3;
            long k =
                    ((long)data[i8 + 0] & 0xff)
                            + (((long)data[i8 + 1] & 0xff)  << 8)
                            + (((long)data[i8 + 2] & 0xff)  << 16)
                            + (((long)data[i8 + 3] & 0xff)  << 24)
                            + (((long)data[i8 + 4] & 0xff)  << 32)
                            + (((long)data[i8 + 5] & 0xff)  << 40)
                            + (((long)data[i8 + 6] & 0xff)  << 48)
                            + (((long)data[i8 + 7] & 0xff)  << 56);
            k *= m64;
            k ^= k >>> r;
            k *= m64;
            h ^= k;
            h *= m64;
        }
        // length & ~7 is where the tail starts. For example, length 13 gives 8, and case 5 falls
        // through to read bytes 12 down to 8.
        switch (length & 7) {
            case 7:
                h ^= (long)(data[(length & ~7) + 6] & 0xff) << 48;
            case 6:
                h ^= (long)(data[(length & ~7) + 5] & 0xff) << 40;
            case 5:
                h ^= (long)(data[(length & ~7) + 4] & 0xff) << 32;
            case 4:
                h ^= (long)(data[(length & ~7) + 3] & 0xff) << 24;
            case 3:
                h ^= (long)(data[(length & ~7) + 2] & 0xff) << 16;
            case 2:
                h ^= (long)(data[(length & ~7) + 1] & 0xff) << 8;
            case 1:
                h ^= (long)(data[(length & ~7)] & 0xff);
                h *= m64;
        }
        h ^= h >>> r;
        h *= m64;
        h ^= h >>> r;
        return h;
    }
}
