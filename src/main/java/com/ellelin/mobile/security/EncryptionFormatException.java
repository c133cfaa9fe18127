package com.ellelin.mobile.security;

import java.io.IOException;

/**
 * Thrown when encrypted data is malformed or fails its checksum.
 */
public class EncryptionFormatException extends IOException {

    public EncryptionFormatException() {
        super();
    }

}
