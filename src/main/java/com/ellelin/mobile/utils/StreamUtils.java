package com.ellelin.mobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    public static final byte[] EMPTY_BYTES = new byte[0];

    private static final int BUFFER_SIZE = 4096;

    private StreamUtils() {
    }

    /**
     * Reads the stream to its end. The stream is not closed.
     */
    public static byte[] streamToByteArray(final InputStream is) throws IOException {
        return streamToByteArray(is, BUFFER_SIZE);
    }

    /**
     * Reads the stream to its end. sizeHint is only the initial buffer size; the stream is not
     * closed.
     */
    public static byte[] streamToByteArray(final InputStream is, final int sizeHint) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(sizeHint, 32));
        final byte[] buf = new byte[BUFFER_SIZE];
        int len;
        while ((len = is.read(buf, 0, buf.length)) >= 0) {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * Closes quietly: a null stream is skipped and errors are ignored.
     */
    public static void close(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
