/*
 * Adapts a caller-supplied java.util.zip.Inflater to the Decompressor interface, forwarding each
 * call and turning format errors into IOException.
 */
package com.ellelin.mobile.utils.compress;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Android implementation of Decompressor interface. Uses java.util.zip.Inflater.
 *
 * @hide
 */
public class AndroidDecompressor implements Decompressor {

    private final Inflater inflater;

    public AndroidDecompressor(Inflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public void setInput(byte[] buf, int offset, int len) {
        inflater.setInput(buf, offset, len);
    }

    @Override
    public boolean finished() {
        // Also reports finished when a preset dictionary is needed, because this class offers no
        // way to set one; a read loop then stops instead of looping on zero-byte inflate results.
        return inflater.finished() || inflater.needsDictionary();
    }

    @Override
    public boolean needsInput() {
        return inflater.needsInput();
    }

    @Override
    public int decompress(byte[] buf, int offset, int len) throws IOException {
        try {
            return inflater.inflate(buf, offset, len);
        } catch (DataFormatException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void destroy() {
        inflater.end();
    }
}
