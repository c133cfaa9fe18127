/*
 * Returns MD5-based hex strings for text: md5Hex feeds the string once, and getCRC feeds the same
 * string twice into one digest.
 */
package com.ellelin.mobile.utils.security;

/**
 * Wrapper on concrete algorithms
 *
 * @hide
 */
public final class Crypto {

    public static String md5Hex(String str)  {
        MD5 md5 = new MD5();
        md5.update(str);
        return md5.asHex();
    }

    public static String getCRC(String str) {
        MD5 md5 = new MD5();
        md5.update(str);
        md5.update(str);
        return md5.asHex();
    }
}
