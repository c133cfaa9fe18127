/*
 * Adapts a caller-supplied java.util.zip.Deflater to the Compressor interface. Every method
 * forwards straight to the matching Deflater call, so input, finish and output order follow
 * Deflater's own rules.
 */
package com.ellelin.mobile.utils.compress;

import java.util.zip.Deflater;

/**
 * Android implementation of Compressor interface. Uses java.util.zip.Deflater.
 *
 * @hide
 */
public class AndroidCompressor implements Compressor {

    private final Deflater deflater;

    public AndroidCompressor(Deflater deflater) {
        this.deflater = deflater;
    }

    @Override
    public void setInput(byte[] buf, int offset, int len) {
        deflater.setInput(buf, offset, len);
    }

    @Override
    public void finish() {
        deflater.finish();
    }

    @Override
    public boolean finished() {
        return deflater.finished();
    }

    @Override
    public boolean needsInput() {
        return deflater.needsInput();
    }

    @Override
    public int compress(byte[] buf, int offset, int len) {
        return deflater.deflate(buf, offset, len);
    }

    @Override
    public void destroy() {
        // Deflater.end frees its native memory, so the wrapped deflater cannot be used after this
        // call.
        deflater.end();
    }
}
