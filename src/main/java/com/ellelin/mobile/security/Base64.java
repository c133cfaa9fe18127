package com.ellelin.mobile.security;

/**
 * Base64 encoding.
 */
public final class Base64 {

    private static final char[] WEB_SAFE_ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private static final char PAD = '=';

    // - - - - -

    private Base64() {
    }

    /**
     * Encodes with the URL and file name safe alphabet ('-' and '_' instead of '+' and '/'), on
     * one line.
     *
     * @param padding true to pad the result with '=' to a multiple of 4 characters
     */
    public static String encodeWebSafe(final byte[] source, final boolean padding) {
        final StringBuilder sb = new StringBuilder((source.length + 2) / 3 * 4);
        int i = 0;
        for (; i + 2 < source.length; i += 3) {
            final int n = ((source[i] & 0xff) << 16) | ((source[i + 1] & 0xff) << 8) | (source[i + 2] & 0xff);
            sb.append(WEB_SAFE_ALPHABET[(n >>> 18) & 0x3f])
                .append(WEB_SAFE_ALPHABET[(n >>> 12) & 0x3f])
                .append(WEB_SAFE_ALPHABET[(n >>> 6) & 0x3f])
                .append(WEB_SAFE_ALPHABET[n & 0x3f]);
        }

        final int rest = source.length - i;
        if (rest == 1) {
            final int n = (source[i] & 0xff) << 16;
            sb.append(WEB_SAFE_ALPHABET[(n >>> 18) & 0x3f])
                .append(WEB_SAFE_ALPHABET[(n >>> 12) & 0x3f]);
            if (padding) {
                sb.append(PAD).append(PAD);
            }
        } else if (rest == 2) {
            final int n = ((source[i] & 0xff) << 16) | ((source[i + 1] & 0xff) << 8);
            sb.append(WEB_SAFE_ALPHABET[(n >>> 18) & 0x3f])
                .append(WEB_SAFE_ALPHABET[(n >>> 12) & 0x3f])
                .append(WEB_SAFE_ALPHABET[(n >>> 6) & 0x3f]);
            if (padding) {
                sb.append(PAD);
            }
        }

        return sb.toString();
    }

}
