/*
 * Stand-in for the Facebook SDK's AccessToken. A token exists only when the Login stand-in read one
 * from the result of the Facebook login screen; it also keeps the profile fields that came with
 * that result, which GraphRequest's "me" request answers with.
 */
package com.facebook;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final JSONObject profile;

    public AccessToken(String token, String userId, Set<String> permissions,
                       Set<String> declinedPermissions, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions);
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    /** The profile fields delivered with the login result (may be empty, never null). */
    JSONObject getProfile() {
        return profile;
    }
}
