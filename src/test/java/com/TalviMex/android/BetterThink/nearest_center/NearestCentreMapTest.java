/*
 * Checks the map opened from the nearest-centre list. The first test taps a row's location button.
 * It waits for the centre pins and drags the map, which shows a search button. Pressing that
 * button sends a second pin search, and the pins then change to the Mumbai area. The second test
 * opens the map straight from an intent bundle with coordinates and an empty course id. It taps a
 * pin's info window and expects a navigation intent aimed at the installed maps package. The drag
 * helper sends a whole touch gesture to the map view, so the map reacts as it would to a real
 * finger.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.TalviMex.android.BetterThink.R;

import java.util.Arrays;

import org.junit.Test;

public class NearestCentreMapTest extends CentreTest {

    @Test
    public void theMapShowsAPinPerCentreAndSearchesTheAreaItIsMovedTo() throws Exception {
        NearestCentreList list = openListNearPune();
        // The first row of the Pune list is the Deccan centre, and its location button leads to
        // the map screen.
        list.centreList.getChildAt(0).findViewById(R.id.gps_linear).performClick();
        NearestCentreMapActivity map = follow(list, NearestCentreMapActivity.class);
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Pins come in after the map loads, so the assertions below must wait for the Deccan
        // label.
        await(() -> texts(mapView).contains("BetterThink Deccan"));

        assertTrue(texts(mapView).containsAll(Arrays.asList("K1 Learning Shivajinagar", "The Prep Centre Kothrud",
                "The Prep Centre Aundh", "BetterThink Hadapsar")));
        // The search button is hidden until the map has been moved, so right after load it must
        // not be shown.
        assertFalse(map.findViewById(R.id.btn).isShown());

        // Moving the camera by 350 by 200 pixels is what reveals the search button.
        drag(mapView, 350, 200);
        assertTrue(map.findViewById(R.id.btn).isShown());
        map.findViewById(R.id.btn).performClick();
        await(() -> texts(mapView).contains("BetterThink Andheri"));

        // The search button fires a second pin request, at index 1, and its latitude must be
        // within 0.01 of 19.07, the area the drag moved to.
        assertEquals(19.07, Double.parseDouble(server.calls("mapPin").get(1).field("lat")), 0.01);
        assertTrue(texts(mapView).contains("K1 Learning Dadar"));
        // The new search replaces the old pins, so the Deccan pin is gone.
        assertFalse(texts(mapView).contains("BetterThink Deccan"));
    }

    @Test
    public void tappingAPinsWindowStartsNavigationThere() throws Exception {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // The maps package is installed on the shadow package manager so the navigation intent can
        // target it.
        shadowOf(app.getPackageManager()).installPackage(maps);
        Bundle data = new Bundle();
        data.putDouble("latNew", 18.5167);
        data.putDouble("lngNew", 73.8414);
        data.putString("courseId", "");
        NearestCentreMapActivity map = open(NearestCentreMapActivity.class, new Intent(app, NearestCentreMapActivity.class).putExtra("data", data));
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // A pin's window shows the centre name and its address on two lines, and it is matched by
        // that exact text.
        await(() -> withText(mapView, "BetterThink Deccan\n12 FC Road, Deccan, Pune") != null);

        withText(mapView, "BetterThink Deccan\n12 FC Road, Deccan, Pune").performClick();

        Intent navigation = shadowOf(map).getNextStartedActivity();
        // The navigation target is built from the latNew and lngNew extras, 18.5167 and 73.8414.
        assertEquals("google.navigation:q=18.5167,73.8414", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    /**
     * Sends a touch gesture that starts at 10,10 and ends at 10+dx, 10+dy. It has down, two move
     * and up events spaced 50 ms apart, so the view reads it as a drag and not a tap.
     */
    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The halfway move gives the gesture detector a step in between, so the scroll is seen in
        // two parts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }
}
