/*
 * Drives the sign-in screen against the fake server. A good password reaches home and stores the
 * student's ids, while a wrong one shows the server's own message. Empty fields are refused
 * without any request, and the push token Firebase issued is sent with the sign-in call. The logIn
 * override makes its callers wait until the server has recorded a student call, so they can read
 * server.calls right away.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fcm.MyFcmListenerService;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Signing in with a user name and password. */
public class LoginTest extends StartTest {

    /**
     * Without this wait, reading server.calls("student") straight after logIn could race the
     * background request and find it empty.
     */
    @Override
    protected LoginActivity logIn(String user, String password) throws Exception {
        LoginActivity login = super.logIn(user, password);
        await(() -> !server.calls("student").isEmpty());
        return login;
    }

    @Test
    public void studentSignsInAndReachesHome() throws Exception {
        LoginActivity login = logIn("ravi.kumar", "secret123");
        // The screen finishes once the reply is handled, and home is the next screen it opened.
        await(login::isFinishing);
        HomePage home = next(HomePage.class);
        assertTrue(shows(home, "Welcome Ravi Kumar"));
        // Both ids come from the server's reply, here 3001 and 5001.
        assertEquals("3001", PreferenceHelper.getString(app, "user_id"));
        assertEquals("5001", PreferenceHelper.getString(app, "beta_id"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = logIn("ravi.kumar", "wrong");
        await(() -> "Invalid username or password".equals(snackbar(login)));
        // A refused sign-in must leave the beta id unset.
        assertTrue(PreferenceHelper.getString(app, "beta_id").isEmpty());
    }

    @Test
    public void signInSendsThePushTokenFirebaseGaveTheDevice() throws Exception {
        // Firebase hands the device's token to the app's messaging service as it does on a device
        new FcmBroadcastProcessor(app).process(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "push-token-7").addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        // The broadcast processor only starts the messaging service, so the test takes that start
        // intent and runs the service with it until the token reaches preferences.
        Intent delivery = shadowOf((Application) app).getNextStartedService();
        Robolectric.buildService(MyFcmListenerService.class, delivery).create().startCommand(0, 1);
        await(() -> PreferenceHelper.getString(app, "fcm_token").equals("push-token-7"));

        LoginActivity login = logIn("ravi.kumar", "secret123");
        // The first student call carries the stored token in regId, which is why the token is
        // awaited before signing in.
        assertEquals("push-token-7", server.calls("student").get(0).field("regId"));
        await(login::isFinishing);
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        // With the intro marked as seen, launch opens sign-in directly.
        introSeen();
        LoginActivity login = (LoginActivity) launch();
        click(login, R.id.loginButton);
        // The user name is checked first, and the password message appears only once a name is
        // typed.
        await(() -> "Please enter your username/email".equals(snackbar(login)));
        type(login, R.id.input_email, "ravi.kumar");
        click(login, R.id.loginButton);
        await(() -> "Please enter password".equals(snackbar(login)));
        // Neither refused tap may reach the server.
        assertTrue(server.calls("student").isEmpty());
    }
}
