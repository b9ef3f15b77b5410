/*
 * Stand-in for Facebook Login (com.facebook.android:facebook-login), which is not served here.
 * The Facebook login screen is absent: logInWithReadPermissions starts, for a result, an Intent
 * (ACTION_LOGIN) that carries nothing in, and the account comes back in the result Intent that the
 * app forwards to its CallbackManager:
 *   RESULT_OK with EXTRA_USER_ID, EXTRA_TOKEN, EXTRA_GRANTED_PERMISSIONS (string list) and
 *   EXTRA_PROFILE (a JSON object of the profile fields, e.g. first_name, last_name, email, name)
 *     -> onSuccess with a LoginResult (the requested permissions not granted are the declined ones);
 *   RESULT_CANCELED -> onCancel;
 *   RESULT_OK with EXTRA_ERROR, or without user id or token -> onError.
 * The stand-in makes up no account.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.stand_in.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_GRANTED_PERMISSIONS = "granted_permissions";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager INSTANCE = new LoginManager();

    /** The permissions of the login under way; the declined ones are those not granted. */
    private final Set<String> requestedPermissions = new LinkedHashSet<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions.clear();
        if (permissions != null) requestedPermissions.addAll(permissions);
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN), FacebookSdk.loginRequestCode());
        } catch (ActivityNotFoundException e) {
            Log.w("LoginManager", "no Facebook login screen", e);
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerCallback(FacebookSdk.loginRequestCode(),
                new CallbackManager.ResultHandler() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        if (error != null || userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            callback.onError(new FacebookException(error != null ? error : "Login result carries no account"));
            return;
        }
        Set<String> granted = new LinkedHashSet<>();
        List<String> grantedExtra = data.getStringArrayListExtra(EXTRA_GRANTED_PERMISSIONS);
        if (grantedExtra != null) granted.addAll(grantedExtra);
        Set<String> declined = new LinkedHashSet<>(requestedPermissions);
        declined.removeAll(granted);
        JSONObject profile;
        try {
            String profileExtra = data.getStringExtra(EXTRA_PROFILE);
            profile = profileExtra != null ? new JSONObject(profileExtra) : new JSONObject();
        } catch (JSONException e) {
            callback.onError(new FacebookException("Unreadable profile in the login result", e));
            return;
        }
        AccessToken accessToken = new AccessToken(token, userId, granted, declined, profile);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken, granted, declined));
    }
}
