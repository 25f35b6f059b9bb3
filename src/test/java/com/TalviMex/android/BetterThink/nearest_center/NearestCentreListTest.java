/*
 * Tests the list of nearby centres as the backend returns them for a place, a typed city, a chosen
 * course, or the device's position. Each test opens the screen through CentreTest and checks both
 * the centre names shown and the fields of the centerListing calls the backend recorded, with
 * last() picking the newest call. chooseCourse ticks a course in the picker and waits for the
 * request it triggers.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.CityItem;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NearestCentreListTest extends CentreTest {

    @Test
    public void centresNearThePlaceAreListedAndTheNextPageLoadsAtTheEnd() throws Exception {
        NearestCentreList list = openListNearPune();

        // The dashboard's latitude string is sent unchanged as "lat".
        assertEquals("18.5204", server.calls("centerListing").get(0).field("lat"));
        assertEquals(Arrays.asList("BetterThink Deccan", "K1 Learning Shivajinagar", "The Prep Centre Kothrud"), centreNames(list));
        // The first card shows its distance as text.
        assertTrue(texts(list.centreList.getChildAt(0)).contains("1.7km"));

        // Scrolling far past the end asks for the next page. Five names means the three from the
        // first page plus two more.
        list.centreList.scrollBy(0, 3000);
        await(() -> centreNames(list).size() == 5);

        assertEquals("2", server.calls("centerListing").get(1).field("current_page"));
        assertEquals(Arrays.asList("The Prep Centre Aundh", "BetterThink Hadapsar"), centreNames(list).subList(3, 5));
    }

    @Test
    public void theNextPageAskedOfflineLoadsOnceTheNetworkIsBack() throws Exception {
        NearestCentreList list = openListNearPune();
        setOnline(false);
        list.centreList.scrollBy(0, 3000);
        // A scroll while offline sends nothing, so only the first call exists.
        assertEquals(1, server.calls("centerListing").size());

        setOnline(true);
        // Scrolling back up and down again brings the list to its end afresh, which asks for the
        // page again now that the network is back.
        list.centreList.scrollBy(0, -3000);
        list.centreList.scrollBy(0, 3000);
        await(() -> centreNames(list).size() == 5);
        assertEquals("2", server.calls("centerListing").get(1).field("current_page"));
    }

    @Test
    public void turningTheScreenKeepsTheCentresListed() throws Exception {
        grantLocation();
        Intent intent = new Intent(app, NearestCentreList.class).putExtra("isCameFromDashboard", "1")
                .putExtra("latitude", "18.5204").putExtra("longitude", "73.8567").putExtra("address", "Pune, Maharashtra");
        // The controller is kept so recreate() can tear the screen down and build it again.
        ActivityController<NearestCentreList> screen = Robolectric.buildActivity(NearestCentreList.class, intent).setup();
        await(() -> centreNames(screen.get()).size() == 3);

        // After the rebuild the same three centres must show.
        screen.recreate();
        await(() -> centreNames(screen.get()).size() == 3);
    }

    @Test
    public void typingACityOffersItAndPickingItListsItsCentres() throws Exception {
        NearestCentreList list = openListNearPune();
        AutoCompleteTextView city = list.findViewById(R.id.city);

        city.setText("");
        city.requestFocus();
        // The letters are typed one at a time, as a user would type them. The first citySearch
        // call carries "Mum", so the search runs before "b" is added.
        for (String letter : new String[]{"M", "u", "m"}) {
            city.append(letter);
        }
        await(() -> city.getAdapter() != null);
        city.append("b");
        assertEquals("Mumbai, Maharashtra", ((CityItem) city.getAdapter().getItem(0)).getName());
        // Robolectric reports the window hidden, so the filter does not open the drop-down itself
        city.showDropDown();
        // Idling runs the work the drop-down queued before the completion is committed.
        shadowOf(Looper.getMainLooper()).idle();
        // Committing the first entry sets the field's text to the city and lists that city's
        // centres.
        city.onCommitCompletion(new CompletionInfo(0, 0, "Mumbai, Maharashtra"));
        await(() -> centreNames(list).size() == 2);

        assertEquals("Mum", server.calls("citySearch.php").get(0).field("phrase"));
        assertEquals("Mumbai, Maharashtra", city.getText().toString());
        // The second listing call uses the chosen city's latitude instead of the dashboard's.
        assertEquals("19.076", server.calls("centerListing").get(1).field("lat"));
        assertEquals(Arrays.asList("BetterThink Andheri", "K1 Learning Dadar"), centreNames(list));
    }

    @Test
    public void clearingTheCityOrTheCourseResetsTheList() throws Exception {
        NearestCentreList list = openListNearPune();
        chooseCourse(list, "GMAT");

        // Clearing the course brings the three unfiltered centres back, with an empty course_id
        // and the placeholder text.
        list.findViewById(R.id.clear_all_course).performClick();
        await(() -> centreNames(list).size() == 3);
        assertEquals("", last("centerListing").field("course_id"));
        assertEquals("Select Course", ((TextView) list.findViewById(R.id.courseEdit)).getText().toString());

        // Clearing the city empties the list without a new wait and shows the prompt to enter a
        // location.
        list.findViewById(R.id.clear_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), centreNames(list));
        assertEquals("", ((TextView) list.findViewById(R.id.city)).getText().toString());
        assertTrue(texts(screen(list)).contains("Please enter location to find nearest centres"));
    }

    @Test
    public void choosingACourseListsOnlyCentresThatTeachIt() throws Exception {
        NearestCentreList list = openListNearPune();

        chooseCourse(list, "GMAT");

        // The chosen course's id is sent, and only one centre comes back.
        assertEquals("21", last("centerListing").field("course_id"));
        assertEquals(Collections.singletonList("The Prep Centre Kothrud"), centreNames(list));
        assertEquals("GMAT", ((TextView) list.findViewById(R.id.courseEdit)).getText().toString());
    }

    @Test
    public void sortingByRatingAsksTheServerAgainAndShowsItsOrder() throws Exception {
        NearestCentreList list = openListNearPune();

        // The floating button opens the sort dialog, where "Rating" is picked.
        list.findViewById(R.id.fab_button).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rating").performClick();
        // A second call is awaited along with three names, because the first page's three names
        // alone would pass at once.
        await(() -> server.calls("centerListing").size() == 2 && centreNames(list).size() == 3);

        assertEquals("rating", last("centerListing").field("sort"));
        assertEquals(Arrays.asList("K1 Learning Shivajinagar", "BetterThink Deccan", "The Prep Centre Aundh"), centreNames(list));
    }

    @Test
    public void sharingACentreHandsItsTextAndLinkToTheShareSheet() throws Exception {
        NearestCentreList list = openListNearPune();

        // The share icon on the first card starts a chooser that wraps an ACTION_SEND intent. Its
        // text is the name, the address and, after a newline, the centre's link.
        list.centreList.getChildAt(0).findViewById(R.id.shareIc).performClick();

        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("BetterThink Deccan, 12 FC Road, Deccan, Pune\nhttps://portal.example/centres/101", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAPlaceFromTheDashboardTheDevicePositionIsSearched() throws Exception {
        grantLocation();
        // The simulated fix is stamped with the current time. It is set before the screen opens,
        // which gets no place extras and so uses the device's position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.88);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);

        NearestCentreList list = open(NearestCentreList.class, new Intent(app, NearestCentreList.class));
        await(() -> centreNames(list).size() == 2);

        // The fix's coordinates are sent as "lat" and "lng".
        assertEquals("19.07", server.calls("centerListing").get(0).field("lat"));
        assertEquals("72.88", server.calls("centerListing").get(0).field("lng"));
    }

    @Test
    public void aPlaceWithoutCentresShowsTheServersMessage() throws Exception {
        grantLocation();
        // No centres are returned for these coordinates.
        Intent intent = new Intent(app, NearestCentreList.class).putExtra("isCameFromDashboard", "1")
                .putExtra("latitude", "9.0176").putExtra("longitude", "76.926").putExtra("address", "Punalur, Kerala");

        NearestCentreList list = open(NearestCentreList.class, intent);
        await(() -> texts(screen(list)).contains("No centres found near this location"));

        assertEquals(Collections.emptyList(), centreNames(list));
        // With nothing listed, the sort button stays disabled.
        assertTrue(!list.findViewById(R.id.fab_button).isEnabled());
    }

    /**
     * Counts the listing calls made so far, opens the course picker and waits until it shows the
     * course. It then ticks every laid-out row with that text and submits. It returns only after
     * exactly one more call and a non-empty list, so it suits only courses that some centre
     * teaches.
     */
    private void chooseCourse(NearestCentreList list, String course) throws InterruptedException {
        int calls = server.calls("centerListing").size();
        list.findViewById(R.id.courseEdit).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), course) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView courses = dialog.findViewById(R.id.common_list);
        // Only rows that are laid out are checked, so the course must be on one of the dialog's
        // visible rows.
        for (int i = 0; i < courses.getChildCount(); i++) {
            if (withText(courses.getChildAt(i), course) != null) {
                courses.getChildAt(i).findViewById(R.id.check_box).performClick();
            }
        }
        dialog.findViewById(R.id.submit).performClick();
        await(() -> server.calls("centerListing").size() == calls + 1 && !centreNames(list).isEmpty());
    }

    private backend.BackendServer.Call last(String endpoint) {
        // Returns the newest call to the endpoint. The list must not be empty, or get fails.
        return server.calls(endpoint).get(server.calls(endpoint).size() - 1);
    }
}
