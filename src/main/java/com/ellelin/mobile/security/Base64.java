package com.ellelin.mobile.security;

/**
 * Base64 encoding.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Encodes with the URL and file name safe alphabet ('-' and '_' instead of '+' and '/'), on
     * one line.
     *
     * @param padding true to pad the result with '=' to a multiple of 4 characters
     */
    public static String encodeWebSafe(final byte[] source, final boolean padding) {
        final int flags = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP
                | (padding ? 0 : android.util.Base64.NO_PADDING);
        return android.util.Base64.encodeToString(source, flags);
    }

}
