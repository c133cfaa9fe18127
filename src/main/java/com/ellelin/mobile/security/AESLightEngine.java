package com.ellelin.mobile.security;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on single 16-byte blocks, with no chaining and no padding.
 */
public class AESLightEngine {

    private static final int BLOCK_SIZE = 16;

    private Cipher cipher;

    // - - - - -

    /**
     * @param encrypt true to encrypt, false to decrypt
     * @param key 16, 24 or 32 bytes
     */
    public void init(final boolean encrypt, final byte[] key) {
        try {
            this.cipher = Cipher.getInstance("AES/ECB/NoPadding");
            this.cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Processes the block at in[inOff] into out[outOff]. in and out may be the same array.
     */
    public void processBlock(final byte[] in, final int inOff, final byte[] out, final int outOff) {
        try {
            this.cipher.doFinal(in, inOff, BLOCK_SIZE, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

}
