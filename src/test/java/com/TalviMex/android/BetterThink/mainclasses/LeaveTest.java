/*
 * Tests the leave records and the leave application of a signed-in student. openLeaveRecords
 * builds the records screen and waits for its list. openForm taps apply, which finishes the
 * records screen and starts the form, whose batch check boxes load from the server. pickDate sets
 * a field through the date dialog that the field opens. The tests check the listed record, the
 * sent request and the refreshed list, and the form's checks on the reason and on date order.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LeaveTest extends StudentTest {

    private LeaveStatus openLeaveRecords() throws InterruptedException {
        LeaveStatus records = Robolectric.buildActivity(LeaveStatus.class).setup().get();
        // Waiting on both a single leave_record call and a batch name on screen ensures that one
        // request was made and its answer was bound.
        await(() -> server.calls("leave_record").size() == 1 && shows(records, "IELTS Morning"));
        return records;
    }

    /** The leave form, opened from the records' apply button, with its batches loaded. */
    private ApplyLeaveForm openForm(LeaveStatus records) throws InterruptedException {
        records.findViewById(R.id.applyLeave).performClick();
        // The records screen finishes as it opens the form. Going back therefore means a fresh
        // records screen, which the apply test builds from the form's next intent.
        assertTrue(records.isFinishing());
        ApplyLeaveForm form = Robolectric.buildActivity(ApplyLeaveForm.class, shadowOf(records).getNextStartedActivity()).setup().get();
        LinearLayout batches = form.findViewById(R.id.BatchLayout);
        // Two check boxes mean both of the student's batches have loaded, and the tests pick one
        // by child index.
        await(() -> batches.getChildCount() == 2);
        return form;
    }

    private static void pickDate(ApplyLeaveForm form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        // The field's click opens the latest dialog, a date picker. Confirming it and idling the
        // main looper lets the chosen date reach the field.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, as in DatePicker, so month 1 is the second month.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leaveRecordsAreListed() throws Exception {
        signInStudent();
        LeaveStatus records = openLeaveRecords();

        // The sample record is listed with its date range, its status and its month label.
        assertTrue(shows(records, "23 Dec 2024 - 24 Dec 2024"));
        assertTrue(shows(records, "Approved"));
        assertTrue(shows(records, "Dec"));
    }

    @Test
    public void appliedLeaveIsSentAndListed() throws Exception {
        signInStudent();
        ApplyLeaveForm form = openForm(openLeaveRecords());
        ((CheckBox) ((LinearLayout) form.findViewById(R.id.BatchLayout)).getChildAt(1)).performClick();
        pickDate(form, R.id.from_date, 2025, 1, 10);
        pickDate(form, R.id.to_date, 2025, 1, 12);
        ((EditText) form.findViewById(R.id.reason)).setText("Sister's wedding");
        form.findViewById(R.id.apply_leave_submit).performClick();

        // After a successful submit the form finishes and starts a records screen, which must list
        // the new leave as pending.
        await(form::isFinishing);
        BackendServer.Call sent = server.calls("apply_leave").get(0);
        assertEquals("3001", sent.field("user_id"));
        assertEquals("15", sent.field("batch_id"));
        // Picker month index 1 arrives as month 02 in the request and is listed as Feb.
        assertEquals("2025-02-10", sent.field("from_date"));
        assertEquals("2025-02-12", sent.field("to_date"));
        Intent next = shadowOf(form).getNextStartedActivity();
        LeaveStatus records = Robolectric.buildActivity(LeaveStatus.class, next).setup().get();
        await(() -> shows(records, "10 Feb 2025 - 12 Feb 2025"));
        assertTrue(shows(records, "Spoken Evening"));
        assertTrue(shows(records, "Pending"));
    }

    @Test
    public void leaveNeedsReasonAndEndNotBeforeStart() throws Exception {
        signInStudent();
        ApplyLeaveForm form = openForm(openLeaveRecords());
        ((CheckBox) ((LinearLayout) form.findViewById(R.id.BatchLayout)).getChildAt(0)).performClick();
        pickDate(form, R.id.from_date, 2025, 1, 10);
        pickDate(form, R.id.to_date, 2025, 1, 12);
        form.findViewById(R.id.apply_leave_submit).performClick();
        // With a batch and dates set but no reason, the reason message shows first.
        assertTrue(shows(form, "Please specify the reason for leave"));

        ((EditText) form.findViewById(R.id.reason)).setText("Exam at university");
        // Moving the end date two days before the start triggers the order message, and neither
        // attempt sends a request.
        pickDate(form, R.id.to_date, 2025, 1, 8);
        form.findViewById(R.id.apply_leave_submit).performClick();
        assertTrue(shows(form, "'To Date' can't be before 'From Date'"));
        assertTrue(server.calls("apply_leave").isEmpty());
    }
}
