package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.TalviMex.android.BetterThink.AfterSplashNew1;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.Sliders.Sliders;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;

import org.junit.Test;

/** Job 1: the start. */
public class LaunchTest extends StartTest {

    @Test
    public void firstStartShowsTheIntroWhichLeadsToSignIn() {
        Activity intro = launch();
        assertEquals(Sliders.class, intro.getClass());
        click(intro, R.id.skip);
        assertTrue(intro.isFinishing());
        next(AfterSplashNew1.class);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(shows(login, "Forgot password?"));
    }

    @Test
    public void signedInStudentStartsAtHome() {
        storeSignedIn();
        HomePage home = (HomePage) launch();
        assertTrue(shows(home, "Welcome Ravi Kumar"));
    }
}
