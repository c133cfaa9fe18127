/*
 * Stand-in for HelpShift's All, the provider that Core.init takes to bring in every part of the
 * HelpShift support service (here only Support).
 */
package com.helpshift;

public final class All {

    private static final All instance = new All();

    private All() {
    }

    public static All getInstance() {
        return instance;
    }
}
