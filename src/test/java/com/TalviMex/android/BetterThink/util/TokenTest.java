package com.TalviMex.android.BetterThink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void getTokenEncodesBetaIdThenUserNameThenTempNameThenGuest() {
        assertEquals(EDProcess.encKey("1340076"), CommonUtil.getToken(app, "held"));

        PreferenceHelper.putString(app, "temp_username", "typed@example.com");
        assertEquals(EDProcess.encKey("typed@example.com"), CommonUtil.getToken(app, ""));
        assertEquals("", PreferenceHelper.getString(app, "temp_username"));

        PreferenceHelper.putString(app, "user_name", "ravi");
        assertEquals(EDProcess.encKey("ravi"), CommonUtil.getToken(app, "held"));

        PreferenceHelper.putString(app, "beta_id", "5001");
        assertEquals(EDProcess.encKey("5001"), CommonUtil.getToken(app, ""));
        assertEquals("held", CommonUtil.getToken(app, "held"));
    }

    @Test
    public void tokensAreCheckedOnlyAfterSignIn() {
        assertTrue(CommonUtil.isValidToken(app, "anything"));

        PreferenceHelper.putString(app, "user_name", "ravi");
        PreferenceHelper.putString(app, "beta_id", "5001");
        assertTrue(CommonUtil.isValidToken(app, EDProcess.encKey("5001")));
        assertTrue(CommonUtil.isValidToken(app, EDProcess.encKey("ravi")));
        assertTrue(CommonUtil.isValidToken(app, null));
        assertFalse(CommonUtil.isValidToken(app, EDProcess.encKey("7002")));
    }
}
