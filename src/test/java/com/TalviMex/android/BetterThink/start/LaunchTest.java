/*
 * Starts the app and checks which screen the launcher routes to, based on what is in preferences.
 * With nothing stored it shows the intro slides, and after the intro it shows sign-in. A
 * signed-out student who already saw the intro also goes to sign-in, a signed-in student goes
 * home, and a student whose verification flag is 0 goes to the mobile check.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.TalviMex.android.BetterThink.AfterSplashNew1;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.Sliders.Sliders;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.mainclasses.MobileVerificationNew;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import org.junit.Test;

/** The start, and the launcher's routing. */
public class LaunchTest extends StartTest {

    @Test
    public void firstStartShowsTheIntroWhichLeadsToSignIn() {
        Activity intro = launch();
        assertEquals(Sliders.class, intro.getClass());
        // Skip closes the intro, and the flow passes through AfterSplashNew1 before reaching
        // sign-in.
        click(intro, R.id.skip);
        assertTrue(intro.isFinishing());
        next(AfterSplashNew1.class);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(shows(login, "Forgot password?"));
    }

    @Test
    public void introDoneAfterItsSlidesThenLaterStartsGoStraightToSignIn() {
        Activity intro = launch();
        // Two taps on next walk the slides until the button reads DONE, and the third tap finishes
        // the intro.
        click(intro, R.id.next);
        click(intro, R.id.next);
        assertTrue(shows(intro, "DONE"));
        click(intro, R.id.next);
        assertTrue(intro.isFinishing());
        next(AfterSplashNew1.class);
        next(LoginActivity.class);

        // A second launch goes straight to sign-in, so finishing the intro must be remembered
        // across launches.
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void signedInStudentStartsAtHome() {
        storeSignedIn();
        HomePage home = (HomePage) launch();
        assertTrue(shows(home, "Welcome Ravi Kumar"));
    }

    @Test
    public void studentWhoseMobileIsNotVerifiedStartsAtTheMobileCheck() {
        storeSignedIn();
        // Overrides the flag storeSignedIn wrote, and 0 is the value that routes to the mobile
        // check.
        PreferenceHelper.putInt(app, "mobile_verification", 0);
        assertEquals(MobileVerificationNew.class, launch().getClass());
    }

    @Test
    public void signedOutStudentIsNotShownTheIntroAgain() {
        // Only this flag is set and no student is stored, so launch must skip the intro and land
        // on sign-in.
        PreferenceHelper.putBoolean(app, "login_first_tym", true);
        assertEquals(LoginActivity.class, launch().getClass());
    }
}
