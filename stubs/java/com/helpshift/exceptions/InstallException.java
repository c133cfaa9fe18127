/*
 * Stand-in for HelpShift's InstallException: Core.install refuses credentials with it.
 */
package com.helpshift.exceptions;

public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
