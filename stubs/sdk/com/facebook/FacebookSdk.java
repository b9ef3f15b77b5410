/*
 * Stand-in for the Facebook SDK core (com.facebook.android:facebook-core), which is not served
 * here. Initialising reaches no server; it records the application context and lets start-up run.
 * The request codes are the ones the Login and Share stand-ins start their result screens with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** First request code of the SDK's range; login uses it, share the next one. */
    static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;
    private static final int REQUEST_CODE_RANGE = 100;

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static int getCallbackRequestCodeOffset() {
        return CALLBACK_REQUEST_CODE_OFFSET;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET
                && requestCode < CALLBACK_REQUEST_CODE_OFFSET + REQUEST_CODE_RANGE;
    }

    /** Request code of the login screen. */
    public static int loginRequestCode() {
        return CALLBACK_REQUEST_CODE_OFFSET;
    }

    /** Request code of the share screen. */
    public static int shareRequestCode() {
        return CALLBACK_REQUEST_CODE_OFFSET + 1;
    }
}
