/*
 * Groups the Play Games features behind one object. The constructor creates a single
 * GooglePlayServicesHelper and hands it to Profile, Achievements and Leaderboards, so all three
 * share one client and one sign-in state. Each public method forwards to one of these parts.
 */
package com.ellelin.mobile.api.social;

import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;

public final class SocialGamingNetworkSdk {
    private final GooglePlayServicesHelper mHelper;
    private final Leaderboards leaderboards;
    private final Achievements achievements;
    private final Profile profile;

    public SocialGamingNetworkSdk() {
        // The context must be a BaseActivity at construction, otherwise the cast throws; the
        // helper reads the same context in its own constructor.
        BaseActivity activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        // The helper is built first because the other three take it as a constructor argument.
        this.mHelper = new GooglePlayServicesHelper();
        this.profile = new Profile(mHelper);
        this.achievements = new Achievements(activity, mHelper);
        this.leaderboards = new Leaderboards(activity, mHelper);
    }

    public void displayAchievements() {
        achievements.display();
    }

    public void displayLeaderboards(String id) {
        leaderboards.display(id);
    }

    public void forceLoadAchievements() {
        achievements.forceLoad();
    }

    public void forceLoadLeaderboards() {
        leaderboards.forceLoad();
    }

    public int getAchievementsProgress(String id, int stepCount) {
        return achievements.getProgress(id, stepCount);
    }

    public int getLeaderboardsProgress(String id) {
        return leaderboards.getProgress(id);
    }

    public String getProfileFirstName() {
        return profile.getFirstName();
    }

    public String getProfileId() {
        return profile.getId();
    }

    public String getProfileLastName() {
        return profile.getFirstName();
    }

    public void incrementAchievements(String id, int stepAmount, int stepCount) {
        achievements.increment(id, stepAmount, stepCount);
    }

    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    public void signIn(SignInListener listener) {
        // Sign-in goes through the helper's user-initiated flow, which may open a resolution
        // screen even after automatic sign-in has been turned off.
        mHelper.beginUserInitiatedSignIn(listener);
    }

    public void signOut() {
        mHelper.signOut();
    }

    public void submitLeaderboardsScore(String id, int score) {
        leaderboards.submitScore(id, score);
    }

    public void unlockAchievements(String id) {
        achievements.unlock(id);
    }

    public void updateStatus() {
        //TODO: Implement
    }
}
