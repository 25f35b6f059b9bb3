/*
 * Tests the change-password form of a signed-in student. fill types the three fields and submits
 * them, and each test then checks what the screen shows and what reached the server. On success,
 * the new password must appear in the request, in the server's account and in local preferences.
 * On failure, three validation messages must appear in turn and no request may be sent.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordTest extends StudentTest {

    /** Fills the form and submits it, once the message of the last try has gone, as a user reads it first. */
    private static void fill(ChangePassword screen, String current, String password, String confirmation) throws InterruptedException {
        // Waiting for the snackbar to go keeps a message from the previous submit from being read
        // as this one's result. The validation test relies on this because it submits three times
        // in a row.
        await(() -> snackbar(screen) == null);
        ((EditText) screen.findViewById(R.id.input_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        ((EditText) screen.findViewById(R.id.input_confirm_password)).setText(confirmation);
        screen.findViewById(R.id.change_password_submit).performClick();
    }

    @Test
    public void newPasswordIsSentAndStored() throws Exception {
        signInStudent();
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        fill(screen, "secret123", "better2025", "better2025");

        // The success message shows in a dialog held in a static field of the utility class, so
        // the test polls that field rather than the screen.
        await(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        assertTrue(shows(CommonUtil.alertDialog.getWindow().getDecorView(), "Your password has been changed"));
        BackendServer.Call sent = server.calls("change_password").get(0);
        assertEquals("5001", sent.field("user_id"));
        assertEquals("better2025", sent.field("new_password"));
        // The new password is read back from both the server account and preferences, which proves
        // both sides were updated.
        assertEquals("better2025", server.account("5001").getString("password"));
        assertEquals("better2025", PreferenceHelper.getString(app, "password"));
    }

    @Test
    public void currentMustMatchNewMustDifferAndConfirmationMustAgree() throws Exception {
        signInStudent();
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // The failing cases run in order: a wrong current password, a new password equal to the
        // current one (secret123), and a confirmation that differs.
        fill(screen, "wrong", "better2025", "better2025");
        assertTrue(shows(screen, "Please enter valid current password"));
        fill(screen, "secret123", "secret123", "secret123");
        assertTrue(shows(screen, "Current Password & New Password can't be same"));
        fill(screen, "secret123", "better2025", "better2026");
        assertTrue(shows(screen, "Please check confirmed password"));
        // None of the three reached the server, so validation happens before any request is made.
        assertTrue(server.calls("change_password").isEmpty());
    }
}
