/*
 * Wraps another response and replaces its body with the decompressed bytes, reading the zipped
 * body through CompressedInputStream with the given Decompressor. The content type is copied
 * unchanged. All work happens once in the constructor, and the getters just return the stored
 * fields.
 */
package com.ellelin.mobile.network;

import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.compress.CompressedInputStream;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class UnzippedHttpResponse implements HttpResponse {

    private final String contentType;

    private final byte[] bytes;

    private final int statusCode;

    private final String statusMessage;

    // - - - - -

    public UnzippedHttpResponse(final HttpResponse zippedResponse, final Decompressor decompressor) {
        this.contentType = zippedResponse.contentType();

        int code = zippedResponse.statusCode();
        String message = zippedResponse.statusMessage();

        byte[] data = zippedResponse.getResult();

        final CompressedInputStream is = new CompressedInputStream(new ByteArrayInputStream(data), decompressor);
        try {
            data = StreamUtils.streamToByteArray(is, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
            code = -1;
            message = e.toString();
        } finally {
            // Closed in finally so the stream is released whether decompression succeeds or fails.
            StreamUtils.close(is);
        }

        this.bytes = data;
        this.statusCode = code;
        this.statusMessage = message;
    }

    // - - - - -

    @Override
    public int statusCode() {
        return this.statusCode;
    }

    @Override
    public byte[] getResult() {
        return this.bytes;
    }

    @Override
    public String contentType() {
        return this.contentType;
    }

    @Override
    public String statusMessage() {
        return this.statusMessage;
    }

    @Override
    @Deprecated
    public String getResultAsString() {
        // Decodes with the platform default charset and returns null when decompression failed.
        return this.bytes == null ? null : new String(this.bytes);
    }

}
