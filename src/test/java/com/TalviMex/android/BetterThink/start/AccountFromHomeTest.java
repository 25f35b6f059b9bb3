/*
 * Drives the home screen's navigation drawer for a stored signed-in account. The first test
 * confirms sign-out in a dialog and checks that the server got the sign-out and the stored ids
 * were cleared. It then signs in again through the start screens. The second test opens each
 * drawer entry in turn, checking the screen started and, for three of them, that they ask the
 * server for their data. The third goes from the profile's leave record to the leave list and on
 * to the leave form.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.TalviMex.android.BetterThink.AfterSplashNew1;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.ApplyLeaveForm;
import com.TalviMex.android.BetterThink.mainclasses.ChangePassword;
import com.TalviMex.android.BetterThink.mainclasses.LeaveStatus;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.mainclasses.MyProfile;
import com.TalviMex.android.BetterThink.mainclasses.MySchedule;
import com.TalviMex.android.BetterThink.mainclasses.NotificationActivity;
import com.TalviMex.android.BetterThink.mainclasses.UploadCertificate;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the home drawer opens, and signing out. */
public class AccountFromHomeTest extends StartTest {

    @Test
    public void signOutFromTheDrawerThenInAgain() throws Exception {
        storeSignedIn();
        HomePage home = (HomePage) launch();
        drawerItem(home, R.id.nav_send);
        // Sign-out asks first, and the positive button confirms it.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(home::isFinishing);
        // The server records the id of the account that was signed out, here 3001.
        assertEquals("3001", server.signIn.signedOut.get(0));
        assertTrue(PreferenceHelper.getString(app, "beta_id").isEmpty());
        // Both the beta_id and user_id preferences must be emptied, or the next launch would count
        // as signed in.
        assertTrue(PreferenceHelper.getString(app, "user_id").isEmpty());

        // After sign-out the app goes back through the post-splash screen to the login screen, in
        // that order.
        next(AfterSplashNew1.class);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.input_email, "ravi.kumar");
        type(login, R.id.input_password, "secret123");
        click(login, R.id.loginButton);
        // The permission request raised at sign-in must be answered before the home screen starts.
        grantAsked(login);
        awaitStarted();
        assertTrue(shows(next(HomePage.class), "Welcome Ravi Kumar"));
    }

    @Test
    public void drawerOpensProfileCertificateScheduleNotificationsAndPasswordChange() throws Exception {
        storeSignedIn();
        HomePage home = (HomePage) launch();
        // These three arrays are parallel: entry i of items must open screen i and call endpoint
        // i.
        int[] items = {R.id.my_profile, R.id.upload_certi, R.id.schedule};
        Class<?>[] screens = {MyProfile.class, UploadCertificate.class, MySchedule.class};
        String[] asks = {"student_profile", "bt_certificate", "schedule"};
        for (int i = 0; i < items.length; i++) {
            drawerItem(home, items[i]);
            assertEquals(screens[i], next().getClass());
            // The endpoint is copied to a local variable because the lambda cannot capture the
            // changing loop index.
            String endpoint = asks[i];
            await(() -> !server.calls(endpoint).isEmpty());
        }
        // Notifications and password change need no server call here, so they are checked after
        // the loop.
        drawerItem(home, R.id.nav_notifications);
        assertTrue(shows(next(NotificationActivity.class), "No notifications"));
        drawerItem(home, R.id.nav_manage);
        next(ChangePassword.class);
    }

    @Test
    public void myProfileOpensTheLeaveRecordsAndFromThemTheLeaveForm() throws Exception {
        storeSignedIn();
        drawerItem(launch(), R.id.my_profile);
        MyProfile profile = next(MyProfile.class);
        // The profile content is hidden until its data arrives, and the leave record view cannot
        // be used before then.
        await(() -> profile.findViewById(R.id.content_layer).isShown());
        click(profile, R.id.leave_record_view);
        // The view_more link is looked up inside the leave record view, since it is that section's
        // link which opens the full list.
        profile.findViewById(R.id.leave_record_view).findViewById(R.id.view_more).performClick();
        LeaveStatus records = next(LeaveStatus.class);
        await(() -> shows(records, "20 Jan 2025 - 21 Jan 2025"));
        click(records, R.id.applyLeave);
        next(ApplyLeaveForm.class);
    }
}
