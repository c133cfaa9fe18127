package com.ellelin.mobile.android.network;

import com.ellelin.mobile.network.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A POST whose body is multipart/form-data. Fields are written in the order they are added, and
 * closeBody ends the body and sets it as the content. The boundary is carried in the type.
 */
public class MultipartRequest extends HttpRequest {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final String boundary;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartRequest() {
        super("POST");
        boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        setType("multipart/form-data; boundary=" + boundary);
    }

    public void addFormField(String name, String value) throws IOException {
        writePartHeader("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write(value + LINE_END);
    }

    /**
     * The data is sent as a file part named after the field.
     */
    public void addBinaryField(String name, byte[] data) throws IOException {
        writePartHeader("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"" + LINE_END
                + "Content-Type: application/octet-stream" + LINE_END);
        body.write(data);
        write(LINE_END);
    }

    /**
     * Writes the closing boundary and makes the body the request content. Nothing may be added
     * afterwards.
     */
    public void closeBody() {
        try {
            write(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException ignored) {
            // A ByteArrayOutputStream does not fail.
        }
        setContent(body.toByteArray());
    }

    private void writePartHeader(String headers) throws IOException {
        write(TWO_HYPHENS + boundary + LINE_END + headers + LINE_END);
    }

    private void write(String text) throws IOException {
        body.write(text.getBytes("UTF-8"));
    }
}
