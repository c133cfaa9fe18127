/*
 * Stand-in for the Facebook SDK's com.facebook.Profile: the user the stand-in login screen signed
 * in. Changing the current profile tells every ProfileTracker.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final Uri pictureUri;

    public Profile(String id, String firstName, String lastName, Uri pictureUri) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            ProfileTracker.changed(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** The picture the user chose on the login screen (one size only), or null. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri;
    }

    @Override
    public String toString() {
        return "Profile[" + id + ", " + firstName + " " + lastName + "]";
    }
}
