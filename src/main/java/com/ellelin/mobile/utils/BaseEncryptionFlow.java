/*
 * Builds layered streams in which data passes through compression and encryption around a
 * caller-supplied stream. On output, CompressedOutputStream wraps EncryptedOutputStream, so bytes
 * are compressed first and then encrypted before reaching os. On input, the order is reversed: the
 * bytes are decrypted, then decompressed.
 */
package com.ellelin.mobile.utils;

import com.ellelin.mobile.security.EncryptedInputStream;
import com.ellelin.mobile.security.EncryptedOutputStream;
import com.ellelin.mobile.utils.compress.CompressedInputStream;
import com.ellelin.mobile.utils.compress.CompressedOutputStream;
import com.ellelin.mobile.utils.compress.Compressor;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseEncryptionFlow {

    public static OutputStream encryptedCompressedOutput(OutputStream os, Compressor compressor) throws IOException {
        return new CompressedOutputStream( new EncryptedOutputStream(os) , compressor);
    }


    public static InputStream encryptedCompressedInput(InputStream is, Decompressor decompressor) throws IOException {
        return new CompressedInputStream(new EncryptedInputStream(is),decompressor);
    }
}
