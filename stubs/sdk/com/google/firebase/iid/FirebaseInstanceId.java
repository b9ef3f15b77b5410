/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not served here.
 * No push service is reached: each install gets one instance id and one token, made the first time
 * they are asked for and kept (in the app's SharedPreferences) until deleteInstanceId() drops them;
 * the next request then makes a new pair. Requests answer through completed Tasks.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.stand_in";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** Used when no application context can be found; then the pair lasts for the process. */
    private String memoryId;
    private String memoryToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The install's id and token, made on first use. */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = prefs();
        String id = prefs != null ? prefs.getString(KEY_ID, null) : memoryId;
        String token = prefs != null ? prefs.getString(KEY_TOKEN, null) : memoryToken;
        if (id == null || token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            token = id + ":" + UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
            } else {
                memoryId = id;
                memoryToken = token;
            }
        }
        final String resultId = id;
        final String resultToken = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return resultId;
            }

            @Override
            public String getToken() {
                return resultToken;
            }
        });
    }

    /** Drops the install's id and token; the next getInstanceId() makes new ones. */
    public synchronized void deleteInstanceId() throws IOException {
        memoryId = null;
        memoryToken = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().clear().commit();
    }

    private static SharedPreferences prefs() {
        Context context = applicationContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    /**
     * The SDK finds its application by itself (the real one through a manifest provider); the
     * stand-in asks the framework for the running application.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
