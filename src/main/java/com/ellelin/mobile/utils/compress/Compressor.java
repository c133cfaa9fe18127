package com.ellelin.mobile.utils.compress;

/**
 * Interface of abstract compressor algorithms.
 *
 * @hide
 */
public interface Compressor {

    /**
     * Sets input data for compression.
     *
     * @param buf    The input data
     * @param offset The start offset of the data.
     * @param len    The length of data.
     */
    void setInput(byte[] buf, int offset, int len);

    /**
     * Tells that no more input follows, so the compressed data can be ended.
     */
    void finish();

    /**
     * Bytes-stream finished.
     *
     * @return if the end of the compressed data has been written out
     */
    boolean finished();

    /**
     * Returns if further data to compress required.
     * @return if input required
     */
    boolean needsInput();

    /**
     * Compress data.
     *
     * @param buf    The buffer for the compressed data.
     * @param offset The start offset in the buffer.
     * @param len    The maximum number of bytes to write.
     * @return the number of compressed bytes written.
     */
    int compress(byte[] buf, int offset, int len);

    /**
     *  Destroy instance of compressor.
     */
    void destroy();
}
