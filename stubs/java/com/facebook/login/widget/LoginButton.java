/*
 * Stand-in for the Facebook SDK's LoginButton (see README: Facebook sign-in). A click logs in the
 * Facebook account of this device (LoginManager.deviceUser): on the main thread the registered
 * callback gets onSuccess with that user's token, or onCancel when the device has no Facebook
 * account.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null) {
            // The button is never attached to a window, so View.post would never run
            new Handler(Looper.getMainLooper()).post(() -> {
                if (LoginManager.deviceUser == null) {
                    callback.onCancel();
                } else {
                    String id = LoginManager.deviceUser.optString("id");
                    callback.onSuccess(new LoginResult(new AccessToken("fb-token-" + id, id)));
                }
            });
        }
        return true;
    }
}
