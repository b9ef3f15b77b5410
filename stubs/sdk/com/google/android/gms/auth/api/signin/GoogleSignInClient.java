/*
 * Stand-in for Google Sign-In's GoogleSignInClient: gives the Intent of the sign-in screen, which
 * carries nothing in (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
