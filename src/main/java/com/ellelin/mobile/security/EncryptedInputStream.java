/*
 * Reads what EncryptedOutputStream writes: an int length, a long seed, then that many bytes. The
 * constructor decrypts the whole payload and checks it against the MD5 in its header. Reads are
 * then served from memory.
 */
package com.ellelin.mobile.security;

import com.ellelin.mobile.utils.security.MD5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class EncryptedInputStream extends FilterInputStream {

    private static final int DECRYPTED_HEADER_SIZE = 16 + 4;

    public EncryptedInputStream(final InputStream is) throws IOException {
        super(null);
        final DataInputStream dis = new DataInputStream(is);
        int size = dis.readInt();
        final long iv = dis.readLong();

        final byte[] data = new byte[size];
        dis.readFully(data);

        // Ciphertext length must be a multiple of the 16-byte AES block; for example 32 passes and
        // 30 is rejected.
        if ((size & 0xf) != 0) {
            throw new EncryptionFormatException();
        }

        final Random rand = new Random(iv);
        final byte[] key = new byte[16];
        rand.nextBytes(key);
        final AESLightEngine aes = new AESLightEngine();
        aes.init(false, key);

        for (int i = 0; i < data.length; i += 16) {
            aes.processBlock(data, i, data, i);
        }

        // Decrypted layout is a 4-byte payload length, then 16 MD5 bytes over everything after
        // byte 20 (padding included), then the payload.
        final DataInputStream header = new DataInputStream(new ByteArrayInputStream(data));
        size = header.readInt();
        final MD5 md5 = new MD5();
        md5.update(data, DECRYPTED_HEADER_SIZE, data.length - DECRYPTED_HEADER_SIZE);
        final byte[] crc = md5.finish();
        for (int i = 0; i < 16; i++) {
            if ((crc[i] & 0xff) != header.read()) {
                throw new EncryptionFormatException();
            }
        }

        // Only the real payload is exposed, dropping header and padding; size 5 in a 32-byte
        // buffer yields bytes 20 to 24.
        this.in = new ByteArrayInputStream(data, DECRYPTED_HEADER_SIZE, size);
    }

}
