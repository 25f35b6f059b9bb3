/*
 * Checks the student schedule screen: the sessions it lists, the rating dialog a session opens,
 * and retrying after a failed load. openSchedule signs in and waits until a known session title
 * appears, and rateFirstSession opens the dialog of the first row; the rating tests go through
 * both. Results are read from the server's recorded schedule and schedule_feedback calls and from
 * the latest toast. The retry test swaps the schedule endpoint for a failing one and restores the
 * saved one before tapping the error.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyScheduleTest extends StudentTest {

    private MySchedule openSchedule() throws InterruptedException {
        signInStudent();
        MySchedule schedule = Robolectric.buildActivity(MySchedule.class).setup().get();
        // "Writing task 2" appearing is taken as the sign that the schedule list has loaded.
        await(() -> shows(schedule, "Writing task 2"));
        return schedule;
    }

    /** The rating dialog of the first session. */
    private static Dialog rateFirstSession(MySchedule schedule) {
        // Relies on the first row being laid out as child 0 of the recycler.
        RecyclerView list = schedule.findViewById(R.id.myScheduleRecycler);
        list.getChildAt(0).findViewById(R.id.rate_it).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void scheduleListsSessionsWithDatesTestsAndStates() throws Exception {
        MySchedule schedule = openSchedule();

        assertTrue(shows(schedule, "Reading: matching headings"));
        assertTrue(shows(schedule, "06 Jan 2025"));
        assertTrue(shows(schedule, "Reading Test 4"));
        assertTrue(shows(schedule, "Rate it"));
        assertTrue(shows(schedule, "Upcoming"));
        RecyclerView list = schedule.findViewById(R.id.myScheduleRecycler);
        // The third row's rate button is disabled, unlike the first row's, which the rating tests
        // click.
        assertFalse(list.getChildAt(2).findViewById(R.id.rate_it).isEnabled());
    }

    @Test
    public void ratedSessionIsSentAndListReloads() throws Exception {
        MySchedule schedule = openSchedule();
        Dialog dialog = rateFirstSession(schedule);
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.description)).setText("Clear examples");
        dialog.findViewById(R.id.submit).performClick();

        RecyclerView list = schedule.findViewById(R.id.myScheduleRecycler);
        // The reloaded list shows the rated session without its rate button
        await(() -> server.calls("schedule").size() == 2 && shows(schedule, "Writing task 2")
                && list.getChildAt(0).findViewById(R.id.rate_it).getVisibility() == View.GONE);
        BackendServer.Call rating = server.calls("schedule_feedback").get(0);
        // The RatingBar's float is sent in its string form, so setRating(4) arrives as "4.0".
        assertEquals("4.0", rating.field("rating"));
        assertEquals("701", rating.field("faculty_id"));
        assertEquals("31", rating.field("topic_id"));
        assertEquals("12", rating.field("batch_id"));
        assertEquals("2025-01-06", rating.field("date"));
        assertEquals("Thanks for rating \"Reading: matching headings\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingNeedsStarsAndReview() throws Exception {
        MySchedule schedule = openSchedule();
        Dialog dialog = rateFirstSession(schedule);
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Please give rating", ShadowToast.getTextOfLatestToast());

        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2);
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Please give review", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(server.calls("schedule_feedback").isEmpty());
    }

    @Test
    public void tappingTheErrorRetriesAndShowsTheSchedule() throws Exception {
        signInStudent();
        // Keeps the real schedule handler so it can be put back after the failure.
        BackendServer.Endpoint schedule = server.endpoint("schedule");
        // Every schedule call now answers with a failure that carries this message and an error of
        // 1.
        server.on("schedule", call -> BackendServer.failure("Schedule is being updated").put("error", 1));
        MySchedule screen = Robolectric.buildActivity(MySchedule.class).setup().get();
        await(() -> shows(screen, "Schedule is being updated"));

        server.on("schedule", schedule);
        // Tapping the shown error triggers a second schedule call, which now succeeds.
        screen.findViewById(R.id.error_message).performClick();
        await(() -> server.calls("schedule").size() == 2 && shows(screen, "Writing task 2"));
    }
}
