package com.ellelin.mobile.utils.compress;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents OutputStream that wraps arbitrary OutputStream and
 * compresses its output.
 *
 * @hide
 */
public class CompressedOutputStream extends OutputStream {
    private final OutputStream stream;
    private final Compressor compressor;
    private byte[] buf = new byte[1024];
    private byte[] singleByteBuf;

    /**
     * Constructs a new CompressedOutputStream with specified
     * target stream and compressor.
     *
     * @param stream
     *            the target output stream
     * @param compressor
     *            the compressor
     */
    public CompressedOutputStream(OutputStream stream, Compressor compressor) {
        this.stream = stream;
        this.compressor = compressor;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note that only 8 lower bits are compressed; higher 24 bits are ignored.
     */
    @Override
    public void write(int b) throws IOException {
        if (singleByteBuf == null) {
            singleByteBuf = new byte[1];
        }
        singleByteBuf[0] = (byte)(b & 0xff);
        write(singleByteBuf, 0, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Zero-length writes never touch the compressor.
        if (len != 0) {
            compressor.setInput(b, off, len);
            // Drain until the compressor asks for input again. Deflater keeps a reference to the
            // caller's array, so all of b must be consumed before returning.
            while (true) {
                if (compressor.needsInput()) {
                    break;
                }
                compress();
            }
        }
    }

    /**
     * Finishes compression and writes all remaining compressed data
     * to the target stream without closing it.
     *
     * @throws IOException if an I/O error has occurred
     */
    public void finish() throws IOException {
        // Once finished, further calls do nothing, so close() after finish() writes no second
        // trailer.
        if (!compressor.finished()) {
            compressor.finish();
            while (true) {
                if (compressor.finished()) {
                    break;
                }
                compress();
            }
        }
    }

    /**
     * Compresses input and writes compressed data to the target stream.
     *
     * @throws IOException if an I/O error has occurred
     */
    private void compress() throws IOException {
        // A zero count is normal while the compressor is still buffering, and nothing is written
        // then.
        int len = compressor.compress(buf, 0, buf.length);
        if (len > 0) {
            stream.write(buf, 0, len);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        try {
            // The compressor and target are released even when finishing fails; the error still
            // reaches the caller.
            finish();
        } finally {
            compressor.destroy();
            stream.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() throws IOException {
        // This flushes only the target. Data still held inside the compressor is not forced out.
        stream.flush();
    }
}
