/*
 * Tests rating a faculty member. rateFaculty signs in, opens the feedback list, picks a batch in
 * its spinner and taps a faculty row, then builds the rating form from the intent the list
 * started. One test submits five stars and checks the request and that the form closes. The other
 * walks through the form's checks: a missing rating is refused, and so is a rating of three with
 * no suggestion.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends StudentTest {

    /** The rating form of the faculty at a row of the batch chosen in the faculty list. */
    private FeedbackForm rateFaculty(int batch, int row) throws InterruptedException {
        signInStudent();
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        Spinner batches = feedback.findViewById(R.id.spinner);
        // The spinner fills from the server, so selecting before its three batches arrive would
        // have nothing to pick.
        await(() -> batches.getAdapter() != null && batches.getCount() == 3);
        shows(feedback, "");
        batches.setSelection(batch);
        RecyclerView faculty = feedback.findViewById(R.id.FeedbackRecycler);
        // Waiting for a known name and exactly two rows ensures the chosen batch's list is bound
        // before a row is tapped by index.
        await(() -> shows(feedback, "Anita Sharma") && faculty.getChildCount() == 2);
        faculty.getChildAt(row).performClick();
        // Robolectric launches no activity itself, so the form is built from the intent the list
        // recorded as started.
        return Robolectric.buildActivity(FeedbackForm.class, shadowOf(feedback).getNextStartedActivity()).setup().get();
    }

    @Test
    public void facultyOfChosenBatchIsRated() throws Exception {
        FeedbackForm form = rateFaculty(1, 1);
        assertEquals("Vikram Rao", form.getTitle().toString());
        ((RatingBar) form.findViewById(R.id.customRatingBar)).setRating(5);
        form.findViewById(R.id.feedback_form_submit).performClick();

        await(() -> "Thanks for rating Vikram Rao".equals(snackbar(form)));
        BackendServer.Call rating = server.calls("feedback").get(0);
        // Spinner index 1 is sent as batch id 12, and row 1 stands for faculty 702. The float
        // rating 5 goes out as the string 5.0.
        assertEquals("12", server.calls("student_faculty").get(0).field("batch_id"));
        assertEquals("702", rating.field("faculty_id"));
        assertEquals("5.0", rating.field("rating"));
        // Idling two seconds of virtual time lets the form's delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(form.isFinishing());
    }

    @Test
    public void threeStarsOrFewerNeedASuggestion() throws Exception {
        FeedbackForm form = rateFaculty(1, 0);
        form.findViewById(R.id.feedback_form_submit).performClick();
        assertTrue(shows(form, "Please provide rating"));

        ((RatingBar) form.findViewById(R.id.customRatingBar)).setRating(3);
        form.findViewById(R.id.feedback_form_submit).performClick();
        // Three stars with an empty suggestion is refused and nothing is sent. Once text is typed,
        // the same rating goes through, and the text is sent as comment.
        assertTrue(shows(form, "Please write your suggestion"));
        assertTrue(server.calls("feedback").isEmpty());

        ((EditText) form.findViewById(R.id.message)).setText("More speaking practice");
        form.findViewById(R.id.feedback_form_submit).performClick();
        await(() -> "Thanks for rating Anita Sharma".equals(snackbar(form)));
        assertEquals("More speaking practice", server.calls("feedback").get(0).field("comment"));
    }
}
