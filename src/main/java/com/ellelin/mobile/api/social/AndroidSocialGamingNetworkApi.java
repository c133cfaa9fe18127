/*
 * Static entry point to the social gaming features: init creates one SocialGamingNetworkSdk, and
 * every other method forwards to it unchanged. init must run first, while the context is a
 * BaseActivity, because each forwarding method dereferences sdk, which stays null until then.
 */
package com.ellelin.mobile.api.social;

public final class AndroidSocialGamingNetworkApi {

    private static AndroidSocialGamingNetworkApi instance = null;
    /**
     * Shared by all static methods; set once by init.
     */
    private static SocialGamingNetworkSdk sdk;

    private AndroidSocialGamingNetworkApi() {
    }

    public static void init() {
        // Later calls are ignored, so the sdk and its sign-in helper are built only once.
        if (instance == null) {
            instance = new AndroidSocialGamingNetworkApi();
            sdk = new SocialGamingNetworkSdk();
        }
    }

    public static void displayAchievements() {
        sdk.displayAchievements();
    }

    public static void displayLeaderboards(String id) {
        sdk.displayLeaderboards(id);
    }

    public static void forceLoadAchievements() {
        sdk.forceLoadAchievements();
    }

    public static void forceLoadLeaderboards() {
        sdk.forceLoadLeaderboards();
    }

    public static int getAchievementsProgress(String id, int stepCount) {
        return sdk.getAchievementsProgress(id, stepCount);
    }

    public static int getLeaderboardsProgress(String id) {
        return sdk.getLeaderboardsProgress(id);
    }

    public static String getProfileFirstName() {
        return sdk.getProfileFirstName();
    }

    public static String getProfileId() {
        return sdk.getProfileId();
    }

    public static String getProfileLastName() {
        return sdk.getProfileLastName();
    }

    public static void incrementAchievements(String id, int steps, int stepCount) {
        sdk.incrementAchievements(id, steps, stepCount);
    }

    public static boolean isSignedIn() {
        return sdk.isSignedIn();
    }

    public static void signIn(SignInListener listener) {
        sdk.signIn(listener);
    }

    public static void signOut() {
        sdk.signOut();
    }

    public static void submitLeaderboardsScore(String id, int score) {
        sdk.submitLeaderboardsScore(id, score);
    }

    public static void unlockAchievements(String id) {
        sdk.unlockAchievements(id);
    }

    public static void updateStatus() {
        sdk.updateStatus();
    }
}
