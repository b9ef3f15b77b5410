/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which is not served here.
 * The Google sign-in screen is absent: the app starts the client's sign-in Intent (ACTION_SIGN_IN,
 * carrying nothing in) for a result, and the account comes back in the result Intent it hands to
 * getSignedInAccountFromIntent: EXTRA_ID (required), EXTRA_GIVEN_NAME, EXTRA_FAMILY_NAME,
 * EXTRA_EMAIL and EXTRA_PHOTO_URL. A missing or empty result (a cancelled sign-in) gives a failed
 * Task with ApiException SIGN_IN_CANCELLED. The stand-in makes up no account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stand_in.SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_GIVEN_NAME = "given_name";
    public static final String EXTRA_FAMILY_NAME = "family_name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHOTO_URL = "photo_url";
    /** Status code of a cancelled sign-in, as Google Sign-In reports it. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data != null ? data.getStringExtra(EXTRA_ID) : null;
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        return Tasks.forResult(new GoogleSignInAccount(id,
                data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME),
                data.getStringExtra(EXTRA_EMAIL),
                photo != null ? Uri.parse(photo) : null));
    }
}
