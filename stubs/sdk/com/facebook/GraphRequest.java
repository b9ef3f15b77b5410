/*
 * Stand-in for the Facebook SDK's GraphRequest, limited to the "me" request. No Graph API is
 * reached: the request answers with the profile fields that came with the access token's login
 * result (the "id" field is the token's user id), narrowed to the "fields" parameter when one is
 * set. executeAsync() answers on the main thread, as the real request does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) return new GraphResponse(null, "An access token is required");
        try {
            JSONObject all = new JSONObject(accessToken.getProfile().toString());
            all.put("id", accessToken.getUserId());
            String fields = parameters.getString("fields");
            if (fields == null || fields.trim().isEmpty()) return new GraphResponse(all, null);
            JSONObject picked = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (all.has(name)) picked.put(name, all.get(name));
            }
            return new GraphResponse(picked, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }

    /** Receives the "me" object (null on error) and the whole response. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
