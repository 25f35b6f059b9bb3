/*
 * Stand-in for the Facebook SDK's LoginManager (see README: Facebook sign-in). It holds the user
 * signed in to Facebook on this device (the Graph API's /me fields; null: the user cancels the
 * login).
 */
package com.facebook.login;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /** The Facebook account of this device, as /me answers for it; null when the user cancels. */
    public static JSONObject deviceUser = sampleUser();

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }

    private static JSONObject sampleUser() {
        try {
            return new JSONObject().put("id", "10150000000000001").put("name", "Facebook Student")
                    .put("email", "fb.student@example.com").put("gender", "female").put("is_verified", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
