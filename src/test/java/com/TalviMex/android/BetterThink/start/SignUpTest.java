/*
 * Drives the sign-up form from the launcher through StartTest.signUp, then checks either the
 * account the server created together with the preferences the app stored, or the form's refusal
 * before anything is sent.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.TalviMex.android.BetterThink.mainclasses.MobileVerificationNew;
import com.TalviMex.android.BetterThink.mainclasses.SignupActivityNew;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;

/** Signing up. */
public class SignUpTest extends StartTest {

    @Test
    public void newStudentSignsUpWithACountryCodeAndIsAskedToVerify() throws Exception {
        // "+44" is not "+91", so signUp opens the country picker, searches "kingdom" and taps the
        // "+44" row before typing the mobile number.
        SignupActivityNew form = signUp("Mina Patel", "mina.patel@example.com", "kingdom", "+44", "7700900123");
        await(form::isFinishing);
        // The newly created account is taken to be the last one in the server's list.
        JSONObject account = server.accounts.getJSONObject(server.accounts.length() - 1);
        assertEquals("mina.patel@example.com", account.getString("email"));
        assertEquals("7700900123", account.getString("mobile"));
        assertEquals(account.getString("user_id"), PreferenceHelper.getString(app, "user_id"));
        assertEquals("+44", PreferenceHelper.getString(app, "country_code"));
        MobileVerificationNew check = next(MobileVerificationNew.class);
        // The code and the number are expected joined with no space between them.
        assertTrue(shows(check, "+447700900123"));
    }

    @Test
    public void shortMobileNumberIsRefused() throws Exception {
        // With "+91" the picker is skipped, so the empty search is never used.
        SignupActivityNew form = signUp("Mina Patel", "mina.patel@example.com", "", "+91", "98765");
        await(() -> "Please enter valid mobile no.".equals(snackbar(form)));
        // An empty call list shows the five-digit number was refused on the device.
        assertTrue(server.calls("student").isEmpty());
    }
}
