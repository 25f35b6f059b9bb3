/*
 * Signs a new student up and completes the mobile check screen. A +91 number gets a four-digit
 * code from the fake server, typed into otp_view. Other country codes go through Firebase phone
 * sign-in with a six-digit code in otp_view_six. Codes are read back from server.signIn.sentCodes
 * or PhoneAuthProvider.smsInbox rather than guessed. Success means reaching home with
 * mobile_verification set to 1.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.MobileVerificationNew;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.firebase.auth.PhoneAuthProvider;

import org.json.JSONObject;
import org.junit.Test;

/** Verifying the mobile number after signing up. */
public class MobileCheckTest extends StartTest {

    /**
     * Each test uses this to sign up with a fixed name and email and land on the mobile check that
     * sign-up opened.
     */
    private MobileVerificationNew signedUp(String search, String code, String mobile) throws Exception {
        signUp("Mina Patel", "mina.patel@example.com", search, code, mobile);
        awaitStarted();
        return next(MobileVerificationNew.class);
    }

    @Test
    public void indianNumberIsVerifiedWithTheFourDigitCodeTheServerSent() throws Exception {
        MobileVerificationNew check = signedUp("", "+91", "9123456780");
        // The code is sent in the background, so reading the map before this wait could return
        // null.
        await(() -> server.signIn.sentCodes.containsKey("9123456780"));
        typeCode(check, R.id.otp_view, server.signIn.sentCodes.get("9123456780"));
        awaitStarted();
        next(HomePage.class);
        assertEquals(1, PreferenceHelper.getInt(app, "mobile_verification"));
        // The newest account is the last entry in server.accounts, which is the one this sign-up
        // created.
        assertEquals(1, server.accounts.getJSONObject(server.accounts.length() - 1).getInt("mobile_verification"));
    }

    @Test
    public void otherNumbersAreVerifiedWithTheSixDigitCodeOfPhoneSignIn() throws Exception {
        MobileVerificationNew check = signedUp("kingdom", "+44", "7700900123");
        // The inbox is keyed by country code plus number, so +44 and 7700900123 give
        // +447700900123.
        await(() -> PhoneAuthProvider.smsInbox.containsKey("+447700900123"));
        // the student changes the number, then proves the new one
        click(check, R.id.change_number);
        click(check, R.id.relative_countryCode);
        pickCountry("kingdom", "+44");
        type(check, R.id.change_mobile_edit, "7700900456");
        click(check, R.id.send_otp_button);
        // The changed number is sent to phone sign-in too, because +44 was picked again.
        await(() -> PhoneAuthProvider.smsInbox.containsKey("+447700900456"));
        typeCode(check, R.id.otp_view_six, PhoneAuthProvider.smsInbox.get("+447700900456"));
        awaitStarted();
        next(HomePage.class);
        JSONObject account = server.accounts.getJSONObject(server.accounts.length() - 1);
        assertEquals("7700900456", account.getString("mobile"));
        assertEquals("+44", account.getString("country_code"));
        assertEquals(1, account.getInt("mobile_verification"));
    }

    @Test
    public void wrongCodeIsRefusedThenAChangedNumberGetsAResentCode() throws Exception {
        MobileVerificationNew check = signedUp("", "+91", "9123456780");
        await(() -> server.signIn.sentCodes.containsKey("9123456780"));
        String sent = server.signIn.sentCodes.get("9123456780");
        // Uses whichever of 0000 and 1111 differs from the sent code, so the typed code is wrong
        // whatever the server sent.
        typeCode(check, R.id.otp_view, sent.equals("0000") ? "1111" : "0000");
        await(() -> "Invalid code. Please check the code we sent you.".equals(snackbar(check)));

        click(check, R.id.change_number);
        type(check, R.id.change_mobile_edit, "9000012345");
        click(check, R.id.send_otp_button);
        await(() -> server.signIn.sentCodes.containsKey("9000012345"));
        click(check, R.id.resend_pin);
        // Three sends: one for the first number, one for the changed number, and one for the
        // resend.
        await(() -> server.calls("send_code").size() == 3);
        // The resend goes to the changed number, shown with its country code as +919000012345.
        assertTrue(shows(check, "+919000012345"));
        typeCode(check, R.id.otp_view, server.signIn.sentCodes.get("9000012345"));
        awaitStarted();
        next(HomePage.class);
        // The number stored after verification is the changed one, not the one given at sign-up.
        assertEquals("9000012345", PreferenceHelper.getString(app, "mobileno"));
    }
}
