/*
 * Each test marks the intro as seen, launches to the login screen and taps one provider's button.
 * reachesHome then checks that the first "student" call was a social_login naming that provider,
 * that the home screen greets the student, and that the name was stored as c_name. facebookUser
 * swaps the static LoginManager.deviceUser for one test and restores it in finally. Google goes
 * through a started picker screen whose result is handed back to the login screen by hand.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;

/** Signing in with Facebook, Twitter or Google (their stand-ins) through the server's social login. */
public class SocialSignInTest extends StartTest {

    private LoginActivity loginScreen() {
        // introSeen stores the current version code so the launcher leads past the intro; the cast
        // relies on the next screen being the login screen.
        introSeen();
        return (LoginActivity) launch();
    }

    /** The server's social login was asked with this provider and the student is home. */
    private HomePage reachesHome(String provider, String name) throws Exception {
        // The server's reply comes asynchronously, so the test waits for the next screen before
        // reading the calls; get(0) assumes the social login was the first "student" call.
        awaitStarted();
        BackendServer.Call call = server.calls("student").get(0);
        assertEquals("social_login", call.field("action"));
        assertEquals(provider, call.field("social_type"));
        HomePage home = next(HomePage.class);
        assertTrue(shows(home, "Welcome " + name));
        assertEquals(name, PreferenceHelper.getString(app, "c_name"));
        return home;
    }

    /** Facebook's user of this device is, for one test, this one (with this e-mail, or none). */
    private HomePage facebookUser(String name, String email, String shownName) throws Exception {
        JSONObject device = LoginManager.deviceUser;
        // Every key of the device user is replaced, so a blank e-mail really reaches the app as
        // blank.
        LoginManager.deviceUser = new JSONObject().put("id", "10150000000000002").put("name", name).put("email", email);
        try {
            click(loginScreen(), R.id.btn_fb);
            return reachesHome("facebook", shownName);
        } finally {
            // Restoring the static in finally keeps a failed assertion from leaking this user into
            // later tests.
            LoginManager.deviceUser = device;
        }
    }

    @Test
    public void facebookUserWithTheEmailOfAnAccountSignsIntoItAndTheSessionGoesOn() throws Exception {
        // The greeting reads "Ravi Kumar" although the Facebook name is "Ravi K", so the shown
        // name comes from the account matched by e-mail.
        HomePage home = facebookUser("Ravi K", "ravi.kumar@example.com", "Ravi Kumar");
        assertEquals("ravi.kumar", PreferenceHelper.getString(app, "user_name"));
        await(() -> shows(home, "Aptitude Mock Test 1"));
    }

    @Test
    public void facebookUserWithoutEmailGetsAnAccountAndTheSessionGoesOn() throws Exception {
        // With no e-mail there is no account to match, and the new account's home screen shows the
        // diagnostic-test prompt.
        HomePage home = facebookUser("Quiet Student", "", "Quiet Student");
        await(() -> shows(home, "Take the diagnostic test to find out where you stand"));
    }

    @Test
    public void facebook() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_fb);
        reachesHome("facebook", "Facebook Student");
    }

    @Test
    public void twitter() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.button_twitter);
        reachesHome("twitter", "Twitter Student");
    }

    @Test
    public void google() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.button_sign_in);
        // The request is peeked before next() pops it, because receiveResult must be given that
        // same Intent to match the request.
        Intent asked = shadowOf((Application) app).peekNextStartedActivity();
        Activity picker = next();
        // The picker's result code and Intent are passed back as the login screen's activity
        // result.
        shadowOf(login).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        reachesHome("gmail", "Google Student");
    }
}
