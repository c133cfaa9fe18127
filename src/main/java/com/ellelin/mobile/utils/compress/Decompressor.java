package com.ellelin.mobile.utils.compress;

import java.io.IOException;

/**
 * Interface of abstract decompressor algorithms.
 *
 * @hide
 */
public interface Decompressor {

    /**
     * Sets input data for decompression.
     *
     * @param buf    The input data
     * @param offset The start offset of the data.
     * @param len    The length of data.
     */
    void setInput(byte[] buf, int offset, int len);


    /**
     * Bytes-stream finished.
     *
     * @return if no more data can be decompressed
     */
    boolean finished();

    /**
     * Returns if further data to decompress required.
     * @return if input required
     */
    boolean needsInput();

    /**
     * Decompress data.
     *
     * @param buf    The buffer for the decompressed data.
     * @param offset The start offset in the buffer.
     * @param len    The maximum number of bytes to write.
     * @return the number of decompressed bytes written.
     */
    int decompress(byte[] buf, int offset, int len) throws IOException, CompressedFormatException;

    /**
     *  Destroy instance of decompressor.
     */
    void destroy();
}
