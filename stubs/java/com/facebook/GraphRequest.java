/*
 * Stand-in for the Facebook SDK's GraphRequest (see README: Facebook sign-in). Only the "me"
 * request: executeAsync answers on the main thread with the fields of the user signed in to
 * Facebook on this device (LoginManager.deviceUser) whose token the request carries, as the
 * Graph API's /me would, or with an error when the token is not that user's.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public String getVersion() {
        return "v3.3";
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = LoginManager.deviceUser;
            if (accessToken == null || me == null || !me.optString("id").equals(accessToken.getUserId())) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token.")));
                return;
            }
            try {
                JSONObject object = new JSONObject(me.toString());
                callback.onCompleted(object, new GraphResponse(object, null));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
