/*
 * Robolectric tests of the test info screen. Each test opens the screen through
 * TestScreens.openInfo, which waits until the test's name is filled in. The tests then read the
 * shown views and the calls the server recorded. The first test checks that a second opening reads
 * the saved test instead of asking the server again. The second follows a two-language test's
 * start button into the player and checks that the chosen language reaches the page.
 */
package com.TalviMex.android.BetterThink.test_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TestInfoTest extends TestScreens {

    @Test
    public void showsTheTestFromTheServerAndUnpacksItsMediaOnce() throws Exception {
        TestInfo info = openInfo("101", 1);

        assertEquals("Aptitude Mock Test 1", text(info, R.id.nametest));
        assertEquals("10 min", text(info, R.id.timetotal));
        ListView sections = info.findViewById(R.id.section_list);
        View first = sections.getAdapter().getView(0, null, sections);
        assertEquals("Sec 1: Quantitative Aptitude", text(first.findViewById(R.id.section_name)));
        assertEquals("3", text(first.findViewById(R.id.col_val1)));
        assertTrue(text(info, R.id.markingScheme1).startsWith("The test has two sections."));
        assertEquals("Start", text(info, R.id.startbtn));
        assertEquals("5001", server.calls("test_json").get(0).field("user_id"));
        File figure = new File(CommonUtil.getAppDataDir(app) + "onlinetest/101/primes.svg");
        // The media is unpacked off the main thread, so the test polls until the figure file
        // exists rather than checking at once.
        await(figure::exists);

        openInfo("101", 1);  // the second time, from the phone

        // One test_json call across both openings shows that the second screen used the test
        // stored by the first.
        assertEquals(1, server.calls("test_json").size());
        assertEquals(2, server.calls("media_101.zip").size());  // its length, then the zip
    }

    @Test
    public void aBilingualTestAsksForTheLanguage() throws Exception {
        TestInfo info = openInfo("102", 2);
        info.findViewById(R.id.startbtn).performClick();

        AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
        language.findViewById(R.id.hindi).performClick();

        Intent start = shadowOf(info).getNextStartedActivity();
        // The default passed here is true, so the check only passes if the Hindi choice actually
        // put false into the intent.
        assertFalse(start.getBooleanExtra("languageFlag", true));
        play(start);
        // Two seconds of main-looper time let the player's delayed startup work run before the
        // language toggle and script are checked.
        tick(2);
        assertTrue(fragment.getView().findViewById(R.id.language).isShown());
        assertTrue(PageView.scripts.contains("toggleLanguage(true)"));
    }
}
