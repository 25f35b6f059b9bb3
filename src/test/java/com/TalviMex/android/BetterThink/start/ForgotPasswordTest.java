/*
 * Walks the forgot-password flow from the login screen. A code is requested for a mobile number or
 * an e-mail, the code the test server recorded in sentCodes is typed back, and a new password is
 * set. newPassword types the same password into both fields, confirms the success dialog and
 * returns the LoginActivity that follows. The tests then check which server account got the new
 * password and, in the mobile case, that signing in with it reaches the home.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.newotp.ChangePasswordOTP;
import com.TalviMex.android.BetterThink.newotp.LinkingAccountScreen;
import com.TalviMex.android.BetterThink.newotp.OTPVerification;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import org.junit.Test;

/** A forgotten password, reset by mobile or e-mail with the code the server sent. */
public class ForgotPasswordTest extends StartTest {

    /**
     * introSeen comes first so that launch opens LoginActivity; the cast fails on any other first
     * screen.
     */
    private OTPVerification forgotPasswordScreen() {
        introSeen();
        LoginActivity login = (LoginActivity) launch();
        click(login, R.id.forgotPassword);
        return next(OTPVerification.class);
    }

    private LoginActivity newPassword(ChangePasswordOTP reset, String password) throws Exception {
        type(reset, R.id.change_password_edit, password);
        type(reset, R.id.re_change_password_edit, password);
        click(reset, R.id.dialog_pos_btn);
        // The success dialog is reached through the static CommonUtil.alertDialog field, so the
        // wait checks that the field is set and showing before its button is clicked.
        await(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        CommonUtil.alertDialog.findViewById(R.id.dialog_pos_btn).performClick();
        return next(LoginActivity.class);
    }

    @Test
    public void byMobileTheChosenLinkedAccountGetsTheNewPasswordAndSignsIn() throws Exception {
        OTPVerification forgot = forgotPasswordScreen();
        type(forgot, R.id.entertext, "9876543210");
        click(forgot, R.id.resend_pin);
        await(() -> server.signIn.sentCodes.containsKey("9876543210"));
        // The code is read back from the server's sentCodes, keyed by the number it was sent to.
        typeCode(forgot, R.id.otp_view, server.signIn.sentCodes.get("9876543210"));
        awaitStarted();

        LinkingAccountScreen choice = next(LinkingAccountScreen.class);
        RecyclerView accounts = choice.findViewById(R.id.linked_recyclerView);
        // This number is shared by two accounts, so a choice of linked accounts appears. The rows
        // may come in either order, so the row showing ravi.kumar is picked by its text.
        assertEquals(2, accounts.getChildCount());
        View ravi = shows(accounts.getChildAt(0), "ravi.kumar") ? accounts.getChildAt(0) : accounts.getChildAt(1);
        ravi.performClick();
        LoginActivity login = newPassword(next(ChangePasswordOTP.class), "fresh2025");
        // Only account 5001 changes; account 5003, which shares the number, keeps its old
        // password.
        assertEquals("fresh2025", server.account("5001").getString("password"));
        assertEquals("free4ravi", server.account("5003").getString("password"));

        type(login, R.id.input_email, "ravi.kumar");
        type(login, R.id.input_password, "fresh2025");
        click(login, R.id.loginButton);
        grantAsked(login);
        awaitStarted();
        assertTrue(shows(next(HomePage.class), "Welcome Ravi Kumar"));
    }

    @Test
    public void byEmailAWrongCodeIsRefusedAndTheRightOneLeadsToTheOnlyAccount() throws Exception {
        OTPVerification forgot = forgotPasswordScreen();
        click(forgot, R.id.relative_email);
        type(forgot, R.id.eText, "asha.verma@example.com");
        click(forgot, R.id.resend_pin);
        await(() -> server.signIn.sentCodes.containsKey("asha.verma@example.com"));
        String sent = server.signIn.sentCodes.get("asha.verma@example.com");
        // Types whichever of 0000 and 1111 differs from the sent code. For example, if 0000 was
        // sent, 1111 goes in, so the wrong code can never match by chance.
        typeCode(forgot, R.id.otp_view, sent.equals("0000") ? "1111" : "0000");
        await(() -> "Invalid code. Please check the code we sent you.".equals(snackbar(forgot)));

        typeCode(forgot, R.id.otp_view, sent);
        awaitStarted();
        // The e-mail belongs to one account only, so no linked-account choice appears and the
        // reset screen follows the right code at once.
        newPassword(next(ChangePasswordOTP.class), "asha2025");
        assertEquals("asha2025", server.account("5002").getString("password"));
    }
}
