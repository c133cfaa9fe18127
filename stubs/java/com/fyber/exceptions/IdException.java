/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.exceptions;

public class IdException extends Exception {
    public IdException(String message) {
        super(message);
    }
}
