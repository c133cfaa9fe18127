/*
 * Part of the HelpShift stand-in: the support agents' side of the service, which in the real one
 * is HelpShift's server. What an agent does here reaches the app as a server message would.
 */
package com.helpshift.support;

public final class SupportDesk {

    private SupportDesk() {
    }

    /** An agent replies to the active conversation. */
    public static void reply(String message) {
        Support.replied(message);
    }
}
