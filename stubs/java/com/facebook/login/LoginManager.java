/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Login opens the stand-in login
 * screen (FacebookActivity) for result; its answer, through the CallbackManager, becomes the
 * current AccessToken and Profile and the FacebookCallback's outcome. Log out clears both.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
                if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onError(new FacebookException("Login failed with result " + resultCode));
                    return;
                }
                String userId = data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                Set<String> granted = new HashSet<>(data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
                String picture = data.getStringExtra(FacebookActivity.EXTRA_PICTURE);
                AccessToken accessToken = new AccessToken(token, userId, granted);
                AccessToken.setCurrentAccessToken(accessToken);
                // This stub sets the profile at once from the login screen's extras, whereas the
                // SDK fetches it from the Graph API after login. The LoginResult here also carries
                // no declined permissions.
                Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(FacebookActivity.EXTRA_FIRST_NAME),
                        data.getStringExtra(FacebookActivity.EXTRA_LAST_NAME), picture == null ? null : Uri.parse(picture)));
                callback.onSuccess(new LoginResult(accessToken, granted));
            }
        });
    }
}
