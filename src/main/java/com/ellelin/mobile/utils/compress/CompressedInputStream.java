package com.ellelin.mobile.utils.compress;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class represents InputStream that wraps arbitrary InputStream and
 * decompresses its input.
 *
 * @hide
 */
public class CompressedInputStream extends InputStream {

    private final InputStream stream;
    private final Decompressor decompressor;
    private byte[] buf = new byte[1024];
    private byte[] singleByteBuf;
    private byte[] skipBuf;
    private boolean isEof;

    /**
     * Constructs a new CompressedInputStream with specified
     * compressed stream and decompressor.
     *
     * @param stream        the source input stream
     * @param decompressor  the decompressor
     */
    public CompressedInputStream(InputStream stream, Decompressor decompressor) {
        this.stream = stream;
        this.decompressor = decompressor;
    }

    /**
     * Reads some bytes from the source stream.
     *
     * @throws EOFException if the source stream has ended
     * @throws IOException
     *
     */
    private void fill() throws IOException {
        int len = stream.read(buf, 0, buf.length);
        if (len < 0) {
            // The source ending before the decompressor finishes means truncated input, so read()
            // throws EOFException instead of returning -1.
            throw new EOFException();
        }
        decompressor.setInput(buf, 0, len);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        if (singleByteBuf == null) {
            singleByteBuf = new byte[1];
        }
        // The mask maps a byte to 0..255, so a 0xFF byte is not mistaken for end of stream.
        return read(singleByteBuf, 0, 1) < 0 ? -1 : singleByteBuf[0] & 0xff;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // The decompressor can use up input without producing output, so a zero count means retry,
        // not end of data.
        while (!decompressor.finished()) {
            if (decompressor.needsInput()) {
                fill();
            }
            int n = decompressor.decompress(b, off, len);
            if (n == 0) {
                continue;
            }
            return n;
        }
        isEof = true;
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long skip(long n) throws IOException {
        if (n < 0L) {
            throw new IOException();
        }
        if (skipBuf == null) {
            skipBuf = new byte[512];
        }
        int total = 0;
        // The request is capped at Integer.MAX_VALUE because the running total is an int.
        int max = (int) Math.min(n, Integer.MAX_VALUE);
        while (total < max) {
            int len = max - total;
            if (len > skipBuf.length) {
                len = skipBuf.length;
            }
            len = read(skipBuf, 0, len);
            if (len < 0) {
                isEof = true;
                break;
            }
            total += len;
        }
        return total;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        stream.close();
        decompressor.destroy();
    }

    @Override
    public int available() {
        // This is only a hint: it reports 1 until end of stream is seen, not the real number of
        // bytes.
        return isEof ? 0 : 1;
    }
}
