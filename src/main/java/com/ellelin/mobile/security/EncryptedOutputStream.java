/*
 * Buffers everything written. On close it pads the data, fills in a header, encrypts it with AES
 * and writes it to the wrapped stream in one go. Nothing reaches the target before close, flush
 * does nothing, and close also closes the target.
 */
package com.ellelin.mobile.security;

import com.ellelin.mobile.utils.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class EncryptedOutputStream extends OutputStream {

    private static final int DECRYPTED_HEADER_SIZE = 16 + 4;

    private final OutputStream os;

    private final ByteArrayOutputStream bos;

    // - - - - -

    public EncryptedOutputStream(final OutputStream os) throws IOException {
        this.os = os;
        this.bos = new ByteArrayOutputStream();
        // Reserve 20 zero bytes at the front; close overwrites them with the payload length and
        // MD5 digest.
        for (int i = 0; i < DECRYPTED_HEADER_SIZE; i++) {
            this.bos.write(0);
        }
    }

    // - - - - -

    @Override
    public void write(final int b) throws IOException {
        this.bos.write(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        this.bos.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
    }

    @Override
    public void close() throws IOException {
        final Random rand = new Random();

        final int size = this.bos.size();
        // Bytes needed to reach the next multiple of 16: for 5 payload bytes size is 25, and (-25)
        // & 15 is 7, giving 32.
        int addSize = (-size) & 15;
        while (addSize > 0) {
            this.bos.write(0);
            addSize--;
        }
        final byte[] data = this.bos.toByteArray();

        final ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(headerBytes);
        // size was taken before padding, so this stores the real payload length (25 - 20 = 5), not
        // the padded one.
        dos.writeInt(size - DECRYPTED_HEADER_SIZE);
        final MD5 md5 = new MD5();
        md5.update(data, DECRYPTED_HEADER_SIZE, data.length - DECRYPTED_HEADER_SIZE);
        dos.write(md5.finish());
        System.arraycopy(headerBytes.toByteArray(), 0, data, 0, DECRYPTED_HEADER_SIZE);

        // The nanosecond clock value seeds the key generator and is written out so the reader can
        // rebuild the same key.
        final long iv = System.nanoTime();
        rand.setSeed(iv);
        final byte[] key = new byte[16];
        rand.nextBytes(key);
        final AESLightEngine aes = new AESLightEngine();
        aes.init(true, key);

        for (int i = 0; i < data.length; i += 16) {
            aes.processBlock(data, i, data, i);
        }

        final DataOutputStream out = new DataOutputStream(this.os);
        // Output order is ciphertext length, seed, then ciphertext.
        out.writeInt(data.length);
        out.writeLong(iv);
        out.write(data);
        out.close();
    }

}
