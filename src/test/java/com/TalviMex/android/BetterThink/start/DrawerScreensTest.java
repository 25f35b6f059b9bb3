/*
 * Drives the home screen's drawer into the course list, the sample writings and the contact form,
 * checking which screen each tap opens, what it loads and what the test server receives and keeps.
 * Each test starts from the HomePage that the @Before method launches, so every drawer tap begins
 * from the same signed-in home. Both contact-form tests go through openContactUs, which waits for
 * the course spinner to be filled before handing the form back.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.CourseDetails;
import com.TalviMex.android.BetterThink.mainclasses.CourseNames;
import com.TalviMex.android.BetterThink.mainclasses.EnquiryNew;
import com.TalviMex.android.BetterThink.mainclasses.NotificationWebView;
import com.TalviMex.android.BetterThink.mainclasses.SampleWritingNew;

import org.junit.Before;
import org.junit.Test;

/** What the home drawer opens beside the account: the courses, the sample writings and contact us. */
public class DrawerScreensTest extends StartTest {
    private HomePage home;

    /**
     * Runs before each test, so every test gets its own freshly launched home. The cast assumes
     * storeSignedIn makes launch land on HomePage; it fails on any other first screen.
     */
    @Before
    public void signedInHome() {
        storeSignedIn();
        home = (HomePage) launch();
    }

    /**
     * Returns only once the spinner has an adapter and the form shows "Course", because the course
     * list arrives asynchronously. Selecting or submitting before that would act on an empty
     * spinner.
     */
    private EnquiryNew openContactUs() throws InterruptedException {
        drawerItem(home, R.id.nav_contact_us);
        EnquiryNew contact = next(EnquiryNew.class);
        Spinner courses = contact.findViewById(R.id.course);
        await(() -> courses.getAdapter() != null && shows(contact, "Course"));
        return contact;
    }

    @Test
    public void choosingACourseOpensItsPage() throws Exception {
        drawerItem(home, R.id.nav_courses);
        CourseNames courses = next(CourseNames.class);
        RecyclerView list = courses.findViewById(R.id.recycler);
        // Row 3's title is checked before row 1 is clicked, which also confirms the list is laid
        // out, so the click lands on a real child.
        assertEquals("SPOKEN ENGLISH", ((TextView) list.getChildAt(3).findViewById(R.id.title)).getText().toString());

        list.getChildAt(1).performClick();

        CourseDetails page = next(CourseDetails.class);
        // The row's lowercase tab name "toefl" becomes the type parameter of the loaded details
        // URL, and its uppercase form becomes the page title.
        assertEquals("toefl", page.getIntent().getStringExtra("tabName"));
        assertEquals("TOEFL", page.getTitle().toString());
        assertEquals(server.url() + "/app/portal_app/details.php?type=toefl",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void sampleWritingsOpenInTheApp() throws Exception {
        drawerItem(home, R.id.nav_sample_writings);
        SampleWritingNew list = next(SampleWritingNew.class);
        RecyclerView rows = list.findViewById(R.id.recycler);
        // All five sample writings must be in the adapter before the title, a row's text and the
        // first row are used.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        assertEquals("Sample Writings", list.getSupportActionBar().getTitle().toString());
        assertTrue(shows(list, "Band 8 Task 1 Letter"));
        rows.getChildAt(0).performClick();
        NotificationWebView page = next(NotificationWebView.class);
        // The first row opens its PDF inside the app, passing the server-rooted file address as
        // the url extra of NotificationWebView.
        assertEquals(server.url() + "/files/sample_writing.pdf", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void enquiryWithTenDigitNumberIsSentAndItsMessageReplacesTheForm() throws Exception {
        EnquiryNew contact = openContactUs();
        type(contact, R.id.contact_name, "Ravi");
        type(contact, R.id.contact_email, "ravi.kumar@example.com");
        // A five-digit number is refused on the client: the message shows and no contactus call
        // reaches the server.
        type(contact, R.id.contact_number, "98765");
        type(contact, R.id.city, "Delhi");
        type(contact, R.id.message, "Weekend IELTS batches?");
        ((Spinner) contact.findViewById(R.id.course)).setSelection(1);
        contact.findViewById(R.id.submit_btn).performClick();
        assertTrue(shows(contact, "Please enter valid contact number."));
        assertTrue(server.calls("contactus").isEmpty());

        // Only the number is retyped. The name, email, city, message and course selection from the
        // refused try go out with the second submit.
        type(contact, R.id.contact_number, "9876543210");
        contact.findViewById(R.id.submit_btn).performClick();
        await(() -> shows(contact, "Thanks Ravi, our counsellor will call you on 9876543210."));
        BackendServer.Call enquiry = server.calls("contactus").get(0);
        // Spinner position 1 is sent as the course id "11", neither the position nor the course
        // name.
        assertEquals("11", enquiry.field("course"));
        assertEquals("Delhi", enquiry.field("city"));
        assertEquals("ravi.kumar@example.com", enquiry.field("email"));
        // The server files the enquiry under account 3001, the account the stored sign-in belongs
        // to.
        assertEquals("Weekend IELTS batches?", server.account("3001").getJSONArray("enquiries").getJSONObject(0).getString("message"));
        // Once the thank-you message shows, the submit button is no longer shown, since the
        // message replaces the form.
        assertFalse(contact.findViewById(R.id.submit_btn).isShown());
    }

    @Test
    public void courseListIsFetchedOnceThenReadFromTheCache() throws Exception {
        openContactUs();
        EnquiryNew again = openContactUs();

        // Two openings make one filter call: the second form reads the list the first one fetched,
        // and it still holds five entries with GRE at position 4.
        assertEquals(1, server.calls("filter").size());
        assertEquals(5, ((Spinner) again.findViewById(R.id.course)).getCount());
        assertEquals("GRE", ((Spinner) again.findViewById(R.id.course)).getItemAtPosition(4));
    }
}
