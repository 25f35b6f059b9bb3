/*
 * Checks the feedback tab of HomePage for paid and free students: which rows each account type
 * sees, which form each row opens, and what each form sends to and stores on the test server.
 * Before sign-in, location is set up on the shadow LocationManager. The centres row then either
 * reaches NearestCentreList with a known position or asks for location to be turned on. The last
 * test builds the Choose screen directly for both account types, switching the stored account_type
 * preference between the two builds.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RatingBar;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.Choose;
import com.TalviMex.android.BetterThink.mainclasses.Feedback;
import com.TalviMex.android.BetterThink.mainclasses.MessageToCEO;
import com.TalviMex.android.BetterThink.mainclasses.RateCenter;
import com.TalviMex.android.BetterThink.mainclasses.RateYourCenter;
import com.TalviMex.android.BetterThink.nearest_center.NearestCentreList;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The feedback tab (with its way to the nearest centres) and the Choose hub. */
public class FeedbackTabTest extends SignedInTest {

    /**
     * Clicks the feedback tab first so the row is on the shown page. It is used before every row
     * tap, so each form is reached the same way even after an earlier form was opened.
     */
    private static void tapRow(HomePage home, int row) {
        click(home, R.id.feedback);
        click(home, row);
    }

    @Test
    public void paidStudentRatesTheCentreAndReachesTheOtherForms() throws Exception {
        // The paid account sees Message to the CEO but not the centres row, the reverse of what
        // the free account sees below.
        HomePage home = signInAs("ravi.kumar", "secret123");
        click(home, R.id.feedback);
        assertTrue(shows(home, "Message to the CEO"));
        assertFalse(shows(home, "BetterThink centres near you"));

        tapRow(home, R.id.rate_center_row);
        RateYourCenter rate = next(RateYourCenter.class);
        ((RatingBar) rate.findViewById(R.id.customRatingBar)).setRating(5);
        click(rate, R.id.btn_submit);
        await(() -> "Thanks for rating BetterThink Deccan 5 stars".equals(snackbar(rate)));
        assertEquals("101", server.calls("feedbacks").get(0).field("center_id"));
        // Two seconds of main-looper time let the delayed close after the snackbar run; only after
        // that is the screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(rate.isFinishing());

        tapRow(home, R.id.file_complaint_row);
        RateCenter complaint = next(RateCenter.class);
        assertEquals("Helpdesk", complaint.getTitle().toString());
        tapRow(home, R.id.rate_faculty_row);
        next(Feedback.class);
        tapRow(home, R.id.msg_to_ceo_row);
        MessageToCEO ceo = next(MessageToCEO.class);
        // Only the suggestion is typed at first. The empty subject is refused on the client, so no
        // messageCEO call is made until the subject is filled in.
        type(ceo, R.id.ed_suggestion, "The library closes too early.");
        click(ceo, R.id.message_ceo_submit);
        assertTrue(shows(ceo, "Please enter subject"));
        assertTrue(server.calls("messageCEO").isEmpty());
        type(ceo, R.id.ed_subject, "Library hours");
        click(ceo, R.id.message_ceo_submit);
        await(() -> "Your message \"Library hours\" has been sent to the CEO".equals(snackbar(ceo)));
        // The message is kept under account 5001, the paid student signed in above.
        JSONObject kept = server.account("5001").getJSONArray("messages_to_ceo").getJSONObject(0);
        assertEquals("Library hours", kept.getString("subject"));
        assertEquals("The library closes too early.", kept.getString("message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ceo.isFinishing());
    }

    @Test
    public void freeStudentsFeedbackIsKept() throws Exception {
        // The free account's feedback row opens RateCenter, and what is typed there is kept under
        // account 5003.
        HomePage home = signInAs("ravi.free", "free4ravi");
        tapRow(home, R.id.feedback_row);
        RateCenter feedback = next(RateCenter.class);
        type(feedback, R.id.input_title, "Timetable");
        type(feedback, R.id.input_message, "Please add weekend batches");
        click(feedback, R.id.submit);
        await(() -> "Thanks. Your feedback on Timetable has been received".equals(snackbar(feedback)));
        JSONObject kept = server.account("5003").getJSONArray("feedback").getJSONObject(0);
        assertEquals("Timetable", kept.getString("title"));
        assertEquals("Please add weekend batches", kept.getString("message"));
    }

    @Test
    public void freeStudentFindsTheCentresNearThemFromTheCentresRow() throws Exception {
        // Location and GPS are enabled before sign-in, with a last known GPS fix at 18.5204,
        // 73.8567 stamped with the current time, so the centre list has a position to read.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        HomePage home = signInAs("ravi.free", "free4ravi");
        click(home, R.id.feedback);
        assertTrue(shows(home, "Feedback"));
        assertFalse(shows(home, "Message to the CEO"));
        assertFalse(shows(home, "Rate your centre"));

        tapRow(home, R.id.bt_centers_row);
        NearestCentreList centres = next(NearestCentreList.class);
        // Once the asked permission is granted, the centerListing call carries the fix's latitude
        // as the string "18.5204", and the listed centres include BetterThink Deccan.
        grantAsked(centres);
        await(() -> !server.calls("centerListing").isEmpty());
        assertEquals("18.5204", server.calls("centerListing").get(0).field("lat"));
        await(() -> shows(centres, "BetterThink Deccan"));
    }

    @Test
    public void withLocationOffTheCentresRowAsksToTurnItOn() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location, GPS and the network provider are all turned off, so tapping the centres row
        // shows a dialog instead of opening the list.
        shadowOf(locations).setLocationEnabled(false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomePage home = signInAs("ravi.free", "free4ravi");
        tapRow(home, R.id.bt_centers_row);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "Turn on location to find the centres near you."));
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void chooseHubOpensTheFormsOfTheAccountType() throws Exception {
        // Choose is built directly with the stored paid sign-in. Its four rows must start, in
        // order, Feedback, MessageToCEO, RateYourCenter and RateCenter.
        storeSignedIn();
        Choose paid = Robolectric.buildActivity(Choose.class).setup().get();
        int[] rows = {R.id.firstRow, R.id.secondRow, R.id.thirddRow, R.id.fourthRow};
        Class<?>[] screens = {Feedback.class, MessageToCEO.class, RateYourCenter.class, RateCenter.class};
        for (int i = 0; i < rows.length; i++) {
            click(paid, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        }
        // With account_type set to "0", the next Choose is a free one: its fourth row is hidden
        // and its third row opens RateCenter instead of RateYourCenter.
        PreferenceHelper.putString(app, "account_type", "0");
        Choose free = Robolectric.buildActivity(Choose.class).setup().get();
        assertFalse(free.findViewById(R.id.fourthRow).isShown());
        click(free, R.id.thirddRow);
        assertEquals(RateCenter.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
    }
}
