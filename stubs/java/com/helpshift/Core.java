/*
 * Stand-in for HelpShift's Core, the entry of the HelpShift support service: init, install with the
 * app's credentials, and the logged-in user. No network: it keeps what it was given in process.
 */
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

public final class Core {

    private static All provider;
    private static InstallConfig installConfig;
    private static String[] user;

    private Core() {
    }

    public static synchronized void init(All all) {
        provider = all;
    }

    /**
     * Needs init first. An empty api key, domain or app id is refused and leaves an earlier install
     * as it was.
     */
    public static synchronized void install(Application application, String apiKey, String domainName,
                                            String appId, InstallConfig config) throws InstallException {
        if (provider == null) {
            throw new IllegalStateException("Core.init must come before install");
        }
        if (isEmpty(apiKey) || isEmpty(domainName) || isEmpty(appId)) {
            throw new InstallException("api key, domain name and app id must not be empty");
        }
        installConfig = config;
    }

    public static synchronized void login(String identifier, String name, String email) {
        user = new String[]{identifier, name, email};
    }

    /** The config of the last successful install, or null. */
    public static synchronized InstallConfig getInstallConfig() {
        return installConfig;
    }

    /** {identifier, name, email} of the logged-in user, or null. */
    public static synchronized String[] getUser() {
        return user;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
