/*
 * Stand-in for Facebook Share's ShareDialog (com.facebook.android:facebook-share), which is not
 * served here. The Facebook share screen is absent: show() starts, for a result, an Intent
 * (ACTION_SHARE) that carries nothing in, and the result Intent the app forwards to its
 * CallbackManager says whether the post was made:
 *   RESULT_OK with EXTRA_POSTED true (and EXTRA_POST_ID) -> onSuccess;
 *   RESULT_OK with EXTRA_ERROR -> onError;
 *   RESULT_CANCELED, or a result that says no post was made -> onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.stand_in.SHARE";
    public static final String EXTRA_POSTED = "posted";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerCallback(FacebookSdk.shareRequestCode(),
                new CallbackManager.ResultHandler() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
                        if (resultCode == Activity.RESULT_OK && error != null) {
                            callback.onError(new FacebookException(error));
                        } else if (resultCode == Activity.RESULT_OK && data != null
                                && data.getBooleanExtra(EXTRA_POSTED, false)) {
                            callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                        } else {
                            callback.onCancel();
                        }
                    }
                });
    }

    public void show(ShareContent content) {
        try {
            activity.startActivityForResult(new Intent(ACTION_SHARE), FacebookSdk.shareRequestCode());
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "no Facebook share screen", e);
        }
    }
}
