/*
 * Stand-in for the Facebook SDK's CallbackManager (see README: Facebook sign-in). The stand-in
 * login answers without an activity, so no result ever comes back through here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
