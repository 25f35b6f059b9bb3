/*
 * Stand-in for Play services' GoogleSignInApi (play-services-auth; see README: Google sign-in).
 * The sign-in Intent opens the stand-in SignInHubActivity, which returns the device's account in
 * its result extras; getSignInResultFromIntent rebuilds the account from them.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    String EXTRA_SIGN_IN_ACCOUNT = "signInAccount";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    final class Impl implements GoogleSignInApi {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("email"), data.getStringExtra("name"));
            return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
        }
    }
}
