/*
 * Goes through the home shell of the stored signed-in student in one sequence: the dashboard, the
 * drawer and its profile picture, each bottom tab, the toolbar item, the camera-gated scan tab and
 * the exit on a second back press. Each tab click is checked against viewPager's current item, 1
 * to 4, before that tab's content is awaited.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.barcode.SimpleScannerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home shell of a signed-in student. */
public class HomeShellTest extends StartTest {

    @Test
    public void drawerTabsMenuItemAndBackTwice() throws Exception {
        storeSignedIn();
        HomePage home = (HomePage) launch();
        // The dashboard: a skill of each subject of the student's schedule (none scored yet)
        await(() -> shows(home, "Aptitude") && shows(home, "PTE"));

        openDrawer(home);
        assertTrue(shows(home, "Ravi Kumar"));
        // The drawer requests the picture: the wait passes once any files call path ends with
        // profile_5001.png.
        await(() -> server.calls("files").stream().anyMatch(call -> call.path.endsWith("/profile_5001.png")));
        closeDrawer(home);

        click(home, R.id.tests);
        // Each tab sets the pager index directly on click; only its content is awaited.
        assertEquals(1, home.viewPager.getCurrentItem());
        await(() -> shows(home, "Your Tests"));
        click(home, R.id.history);
        assertEquals(2, home.viewPager.getCurrentItem());
        await(() -> shows(home, "You have not taken a test yet"));
        click(home, R.id.feedback);
        assertEquals(3, home.viewPager.getCurrentItem());
        assertTrue(shows(home, "Rate a faculty"));
        click(home, R.id.resources);
        assertEquals(4, home.viewPager.getCurrentItem());
        await(() -> shows(home, "Sample writings"));

        // The toolbar's item brings the dashboard back
        shadowOf(home).clickMenuItem(R.id.menu_item_barcode_book);
        // The barcode menu item moves the pager back to index 0, the dashboard.
        assertEquals(0, home.viewPager.getCurrentItem());

        // The scan tab asks for the camera, then opens the scanner
        click(home, R.id.home);
        // The scanner is started only after the camera permission asked for here is granted.
        grantAsked(home);
        assertEquals(SimpleScannerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the exit toast and leaves the home open; the second one
        // finishes it.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
