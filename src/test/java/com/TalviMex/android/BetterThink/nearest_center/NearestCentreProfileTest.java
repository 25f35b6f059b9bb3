/*
 * Covers the centre profile and the screens it leads to. These are the courses with their fee
 * dialog, the enquiry form, facilities, reviews and testimonials, each opened with a centre_id
 * extra. The profile is reached from the list and also opened directly, and each test waits for
 * the loaded text before it asserts. The profile, enquiry and testimonial checks read the form
 * fields recorded for the centreInformation endpoint. The enquiry test also checks that nothing
 * reaches the server while a required field is empty.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.headerSlider.SliderLayout;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import backend.BackendServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NearestCentreProfileTest extends CentreTest {

    /**
     * Builds the intent for any centre screen, with the centre id as its only extra. The
     * testimonials test adds its own centre_type extra on top.
     */
    private Intent forCentre(Class<?> screen, String id) {
        return new Intent(app, screen).putExtra("centre_id", id);
    }

    @Test
    public void tappingACentreOpensItsProfile() throws Exception {
        NearestCentreList list = openListNearPune();
        // Tapping the row's body, the rl layout, opens the profile rather than the map.
        list.centreList.getChildAt(0).findViewById(R.id.rl).performClick();
        NearestCentreProfile profile = follow(list, NearestCentreProfile.class);
        await(() -> texts(screen(profile)).contains("BetterThink Deccan"));

        // The profile asks for the centre by the id of the first list row, 101.
        assertEquals("101", server.calls("centreInformation").get(0).field("centre_id"));
        assertTrue(texts(screen(profile)).containsAll(Arrays.asList("12 FC Road, Deccan, Pune", "Mon - Sat", "09:00 to 19:00",
                "Featured", "Courses and Fees", "Facilities", "Reviews", "Testimonials")));
        // Centre 101 has two images, so the header slider's adapter holds two pages.
        assertEquals(2, ((SliderLayout) profile.findViewById(R.id.slider)).viewPager.getAdapter().getCount());
        View map = profile.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The profile's small map shows one pin, whose window holds the name and address on two
        // lines.
        assertTrue(texts(map).contains("BetterThink Deccan\n12 FC Road, Deccan, Pune"));

        profile.findViewById(R.id.connect).performClick();
        // The connect button dials the centre's number through a tel: intent.
        assertEquals("tel:02025531234", shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void aProfileShowsOnlyTheSectionsTheCentreHas() throws Exception {
        // Centre 102 has courses and facilities but no reviews or testimonials, so only those two
        // sections should appear.
        NearestCentreProfile profile = open(NearestCentreProfile.class, forCentre(NearestCentreProfile.class, "102"));
        await(() -> texts(screen(profile)).contains("The Prep Centre Kothrud"));

        assertTrue(texts(screen(profile)).containsAll(Arrays.asList("Courses and Fees", "Facilities")));
        assertTrue(!texts(screen(profile)).contains("Reviews") && !texts(screen(profile)).contains("Testimonials"));
        // Centre 102 has no slider images, so the single centre image is shown in their place.
        assertTrue(profile.findViewById(R.id.centre_img).isShown());
    }

    @Test
    public void coursesAreListedAndATileShowsTheirFees() throws Exception {
        NearestCentreCourses courses = open(NearestCentreCourses.class, forCentre(NearestCentreCourses.class, "101"));
        await(() -> withText(screen(courses), "English Tests") != null);

        ((View) withText(screen(courses), "English Tests").getParent().getParent()).performClick();
        // The fee dialog fills in after a reply, so the wait covers both the dialog showing and
        // its fee text.
        await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("12,000 for 6 weeks"));

        // The dialog lists every test in the course with its fee and length, for example 10,500
        // for 4 weeks.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("IELTS", "PTE", "10,500 for 4 weeks")));
    }

    @Test
    public void anEnquiryWithoutANameIsRefusedAndAGoodOneIsSent() throws Exception {
        // The name is left empty on purpose. Every other required field is filled so that only the
        // name check can refuse the form.
        NearestCentreEnquiry enquiry = open(NearestCentreEnquiry.class, forCentre(NearestCentreEnquiry.class, "101"));
        ((EditText) enquiry.findViewById(R.id.mobileEdit)).setText("9876543210");
        ((EditText) enquiry.findViewById(R.id.emailEdit)).setText("ravi.kumar@example.com");
        ((EditText) enquiry.findViewById(R.id.messageEdit)).setText("Weekend IELTS batch?");

        enquiry.findViewById(R.id.submitButton).performClick();
        // The main looper is run so that the error message posted on refusal is shown before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(screen(enquiry)).contains("Please enter name"));
        // A refused form must send no request.
        assertTrue(server.calls("centreInformation").isEmpty());

        ((EditText) enquiry.findViewById(R.id.nameEdit)).setText("Ravi Kumar");
        enquiry.findViewById(R.id.submitButton).performClick();
        // A successful send ends in the shared CommonUtil alert dialog, so the test waits for that
        // to show.
        await(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());

        BackendServer.Call sent = server.calls("centreInformation").get(0);
        assertEquals("Ravi Kumar", sent.field("name"));
        assertEquals("9876543210", sent.field("phone"));
        // The message box is sent under the field name comment, not message.
        assertEquals("Weekend IELTS batch?", sent.field("comment"));
        assertTrue(texts(CommonUtil.alertDialog.getWindow().getDecorView())
                .contains("Thank you, Ravi Kumar. BetterThink Deccan will contact you soon."));
    }

    @Test
    public void facilitiesShowTheOnesTheCentreHas() throws Exception {
        NearestCentreFacilities facilities = open(NearestCentreFacilities.class, forCentre(NearestCentreFacilities.class, "101"));
        await(() -> withText(screen(facilities), "Wi-Fi") != null);

        RecyclerView grid = facilities.findViewById(R.id.facility_recyclerView);
        // The grid lists all nine facilities, not only the ones the centre has.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals(1f, withText(screen(facilities), "Smart Class").getAlpha(), 0);
        // A facility the centre has is drawn at full alpha, and one it lacks is dimmed to 0.35.
        assertEquals(0.35f, withText(screen(facilities), "Pick-up").getAlpha(), 0.001);
    }

    @Test
    public void reviewsAreListed() throws Exception {
        NearestCentreReviews reviews = open(NearestCentreReviews.class, forCentre(NearestCentreReviews.class, "101"));
        await(() -> texts(screen(reviews)).contains("Asha Patil"));

        assertTrue(texts(screen(reviews)).containsAll(Arrays.asList("Great teachers and mock tests", "Rohan Joshi", "Helpful staff")));
    }

    @Test
    public void testimonialsAreListedAndOneOpensInFull() throws Exception {
        // The centre_type extra is passed through to the request's type field, as checked below.
        Intent intent = forCentre(NearestCentreTestimonials.class, "101").putExtra("centre_type", "bt");
        NearestCentreTestimonials testimonials = open(NearestCentreTestimonials.class, intent);
        await(() -> withText(screen(testimonials), "Meera Kulkarni") != null);

        ((View) withText(screen(testimonials), "Meera Kulkarni").getParent()).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertEquals("bt", server.calls("centreInformation").get(0).field("type"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("I scored band 8 after the six-week course."));
    }
}
