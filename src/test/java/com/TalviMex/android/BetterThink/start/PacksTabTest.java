/*
 * Takes Ravi's home screen into the test packs tab and the screens it leads to, against the fake
 * server. The tests check the fields the server received, such as exam level, topic and test id.
 * They also check that downloads land in the local test_json table and that taking a test goes
 * through TestInfo to TestPlatform.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.IeltsReportFragment;
import com.TalviMex.android.BetterThink.fragments.IeltsTestsFragment;
import com.TalviMex.android.BetterThink.fragments.PacksFragment;
import com.TalviMex.android.BetterThink.mainclasses.IeltsActivity;
import com.TalviMex.android.BetterThink.mainclasses.MyTests;
import com.TalviMex.android.BetterThink.mainclasses.TestDetails;
import com.TalviMex.android.BetterThink.mainclasses.TestNames;
import com.TalviMex.android.BetterThink.mainclasses.TestPhases;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.test_platform.TestPlatform;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import org.junit.Test;

/** The test packs tab, My tests, a pack's topics and tests, the IELTS pack. */
public class PacksTabTest extends HomeTabsTest {

    /** The packs tab of Ravi's home screen, loaded. */
    private View packs(HomePage home) throws InterruptedException {
        click(home, R.id.tests);
        View packs = page(home, PacksFragment.class);
        // The tab loads in the background, so waiting on a known pack keeps later taps from
        // hitting an empty list.
        await(() -> shows(packs, "IELTS Writing"));
        return packs;
    }

    @Test
    public void yourTestsListsTheUpcomingToDownloadAndTakeAndTheMissed() throws Exception {
        HomePage home = home();
        tap(packs(home), "Your Tests");
        MyTests mine = next(MyTests.class);
        await(() -> shows(mine, "PTE Full Mock Test"));

        View upcoming = rowOf(mine.getWindow().getDecorView(), "General Knowledge (English/Hindi)");
        assertTrue(upcoming.findViewById(R.id.download).isShown());
        upcoming.findViewById(R.id.download).performClick();
        // The download is done once exactly one row exists for test 102 and beta id 5001.
        await(() -> CommonUtil.getDatabase(app).countRows("test_json", "test_id = '102' AND user_id = '5001'") == 1);
        idle();
        // The row is looked up again after idle, because the list rebinds its views once the test
        // is stored.
        assertFalse(rowOf(mine.getWindow().getDecorView(), "General Knowledge (English/Hindi)").findViewById(R.id.download).isShown());
        tap(rowOf(mine.getWindow().getDecorView(), "General Knowledge (English/Hindi)"), "Take Test");
        // Checks the intent by class name and test id without running the info screen.
        Intent take = started();
        assertEquals(TestInfo.class.getName(), take.getComponent().getClassName());
        assertEquals("102", take.getStringExtra("test_id"));

        // the missed tests, reached from the start
        tap(mine, "MISSED");
        await(() -> shows(mine, "PTE Reading Practice"));
        // Index 1 is the second combine_data call, made when the missed tab was chosen, and it
        // asks with type 1.
        assertEquals("1", server.calls("combine_data").get(1).field("type"));
    }

    @Test
    public void aDownloadTappedOfflineIsOfferedAgainOnceOnline() throws Exception {
        HomePage home = home();
        tap(packs(home), "Your Tests");
        MyTests mine = next(MyTests.class);
        await(() -> shows(mine, "General Knowledge (English/Hindi)"));

        // While offline the tap must not store the test and the button stays. Back online, the
        // same tap downloads it.
        setOnline(false);
        rowOf(mine.getWindow().getDecorView(), "General Knowledge (English/Hindi)").findViewById(R.id.download).performClick();
        idle();
        assertTrue(rowOf(mine.getWindow().getDecorView(), "General Knowledge (English/Hindi)").findViewById(R.id.download).isShown());
        setOnline(true);
        rowOf(mine.getWindow().getDecorView(), "General Knowledge (English/Hindi)").findViewById(R.id.download).performClick();
        await(() -> CommonUtil.getDatabase(app).countRows("test_json", "test_id = '102' AND user_id = '5001'") == 1);
    }

    @Test
    public void aPackOpensItsTopicsBySectionAndATopicItsTestsWhichStart() throws Exception {
        HomePage home = home();
        tap(packs(home), "Aptitude");
        TestDetails pack = next(TestDetails.class);
        await(() -> shows(pack, "Aptitude Basics"));
        // The pack is requested by its id 601, sent as exam_level_id.
        assertEquals("601", server.calls("cat_details").get(0).field("exam_level_id"));
        // Topics are listed under section headings, here Practice and Drills.
        assertTrue(shows(pack, "Practice"));
        assertTrue(shows(pack, "Drills"));

        tap(pack, "Aptitude Basics");
        TestNames tests = next(TestNames.class);
        await(() -> shows(tests, "Aptitude Mock Test 1"));
        assertEquals("401", server.calls("topic_tests").get(0).field("topic_id"));

        // a test of the topic opens at its info screen and starts
        tap(rowOf(tests.getWindow().getDecorView(), "Aptitude Mock Test 1"), "Take Test");
        TestInfo info = next(TestInfo.class);
        await(() -> shows(info, "Aptitude Mock Test 1"));
        // The info screen fetches the test's data for 101 before start is pressed.
        assertEquals("101", server.calls("test_json").get(0).field("test_id"));
        click(info, R.id.startbtn);
        // Only the intent is checked, so the test platform itself is not run.
        assertEquals(TestPlatform.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theIeltsPackOpensTheReportsAndTheWritingTests() throws Exception {
        HomePage home = home();
        tap(packs(home), "IELTS Writing");
        IeltsActivity ielts = next(IeltsActivity.class);

        tap(ielts, "REPORTS");
        await(() -> shows(ielts, "Band 6.5"));
        // The report row's sheets button opens attempt 80022's report as a web page.
        rowOf(page(ielts, IeltsReportFragment.class), "IELTS Writing Task 1: Process diagram").findViewById(R.id.btn_sheets).performClick();
        WebLink report = next(WebLink.class);
        assertEquals(server.url() + "/ielts_report.php?ttaken_id=80022", report.getIntent().getStringExtra("link"));

        tap(ielts, "UPLOAD");
        await(() -> shows(ielts, "IELTS Writing Task 1: Line graph"));
        tap(page(ielts, IeltsTestsFragment.class), "IELTS Writing Task 1: Line graph");
        // the sheets of a submitted writing test: its lot with the teacher
        TestPhases sheets = next(TestPhases.class);
        await(() -> shows(sheets, "Submitted for checking"));
        // The lot and teacher numbers come from the fake server's record for this writing test.
        assertTrue(shows(sheets, "Lot 8002 is with teacher 610097"));
        // and a checked one's, with its band
        tap(page(ielts, IeltsTestsFragment.class), "IELTS Writing Task 1: Process diagram");
        TestPhases checked = next(TestPhases.class);
        await(() -> shows(checked, "Lot 8001 was checked by teacher 610097: Band 6.5"));
    }
}
