package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactUsTest extends StudentTest {

    private EnquiryNew openContactUs() throws InterruptedException {
        EnquiryNew contact = Robolectric.buildActivity(EnquiryNew.class).setup().get();
        Spinner courses = contact.findViewById(R.id.course);
        await(() -> courses.getAdapter() != null && shows(contact, "Course"));
        return contact;
    }

    private static void type(EnquiryNew contact, int field, String text) {
        ((EditText) contact.findViewById(field)).setText(text);
    }

    @Test
    public void enquiryWithTenDigitNumberIsSentAndItsMessageReplacesTheForm() throws Exception {
        signInStudent();
        EnquiryNew contact = openContactUs();
        type(contact, R.id.contact_name, "Ravi");
        type(contact, R.id.contact_email, "ravi.kumar@example.com");
        type(contact, R.id.contact_number, "98765");
        type(contact, R.id.city, "Delhi");
        type(contact, R.id.message, "Weekend IELTS batches?");
        ((Spinner) contact.findViewById(R.id.course)).setSelection(1);
        contact.findViewById(R.id.submit_btn).performClick();
        assertTrue(shows(contact, "Please enter valid contact number."));
        assertTrue(server.calls("contactus").isEmpty());

        type(contact, R.id.contact_number, "9876543210");
        contact.findViewById(R.id.submit_btn).performClick();
        await(() -> shows(contact, "Thanks Ravi, our counsellor will call you on 9876543210."));
        BackendServer.Call enquiry = server.calls("contactus").get(0);
        assertEquals("11", enquiry.field("course"));
        assertEquals("Delhi", enquiry.field("city"));
        assertEquals("ravi.kumar@example.com", enquiry.field("email"));
        assertFalse(contact.findViewById(R.id.submit_btn).isShown());
    }

    @Test
    public void courseListIsFetchedOnceThenReadFromTheCache() throws Exception {
        openContactUs();
        EnquiryNew again = openContactUs();

        assertEquals(1, server.calls("filter").size());
        assertEquals(5, ((Spinner) again.findViewById(R.id.course)).getCount());
        assertEquals("GRE", ((Spinner) again.findViewById(R.id.course)).getItemAtPosition(4));
    }
}
