/*
 * Static front for email composing that holds one shared AndroidEmailSdk and forwards every call
 * to it. init must run before any other method, because until then provider is null and each call
 * would throw NullPointerException.
 */
package com.ellelin.mobile.api.email;

public final class AndroidEmailApi {

    private static AndroidEmailApi instance;
    private static AndroidEmailSdk provider;

    /**
     * Repeated calls keep the first instance and provider, so whatever was set through the setters
     * survives a second init.
     */
    public static void init() {
        if (instance == null) {
            instance = new AndroidEmailApi();
            provider = new AndroidEmailSdk();
        }
    }

    public static void addAttachment(String fileName, byte[] data) {
        provider.addAttachment(fileName, data);
    }

    public static boolean canSendEmail(String[] recipients) {
        return provider.canSendEmail(recipients);
    }

    public static void clean() {
        provider.clean();
    }

    public static void compose(ComposeListener listener) {
        provider.compose(listener);
    }

    public static void setMessage(String message) {
        provider.setMessage(message);
    }

    public static void setRecipients(String[] recipients) {
        provider.setRecipients(recipients);
    }

    public static void setSubject(String subject) {
        provider.setSubject(subject);
    }

}
