/*
 * Stand-in for the Facebook SDK's com.facebook.ProfileTracker: tracks from construction until
 * stopTracking and reports each later change of the current profile.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);

    public void stopTracking() {
        tracking.remove(this);
    }

    static void changed(Profile oldProfile, Profile newProfile) {
        for (ProfileTracker tracker : new ArrayList<>(tracking)) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
