package com.ellelin.mobile.utils.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest, fed in parts. Strings are fed as UTF-8. finish and asHex end the digest and start a
 * new, empty one.
 *
 * @hide
 */
public final class MD5 {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private final MessageDigest digest;

    public MD5() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(String str) {
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = str.getBytes();
        }
        digest.update(bytes);
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /**
     * @return the 16-byte digest
     */
    public byte[] finish() {
        return digest.digest();
    }

    /**
     * @return the digest as 32 lowercase hex digits
     */
    public String asHex() {
        byte[] bytes = finish();
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX_DIGITS[(bytes[i] >>> 4) & 0xf];
            hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(hex);
    }
}
