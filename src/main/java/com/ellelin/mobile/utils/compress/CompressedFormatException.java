package com.ellelin.mobile.utils.compress;

import java.io.IOException;

/**
 * Thrown when compressed data is malformed.
 *
 * @hide
 */
public class CompressedFormatException extends IOException {

    public CompressedFormatException() {
        super();
    }
}
