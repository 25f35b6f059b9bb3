/*
 * Stand-in for Play services' sign-in screen (SignInHubActivity, play-services-auth; see README:
 * Google sign-in): picks the device's Google account (GoogleSignInAccount.deviceAccount) and
 * returns it as RESULT_OK with the extras id, email and name, or RESULT_CANCELED when the device
 * has none.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignInAccount.deviceAccount;
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("id", account.getId())
                    .putExtra("email", account.getEmail()).putExtra("name", account.getDisplayName()));
        }
        finish();
    }
}
