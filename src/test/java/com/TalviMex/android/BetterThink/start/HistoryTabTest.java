/*
 * Checks the history tab of HomePage. Attempts submitted to the test server are listed a page at a
 * time, and each row's analysis button opens the screen for its kind of attempt. history switches
 * to the tab and returns HistoryFragment's list, and rows counts the adapter's items after idling.
 * One test takes a diagnostic test end to end through TestPlatform and its JavaScript bridge, so
 * the same attempt can then be opened from the history and from its topic's test list.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.HistoryFragment;
import com.TalviMex.android.BetterThink.fragments.PacksFragment;
import com.TalviMex.android.BetterThink.mainclasses.TestDetails;
import com.TalviMex.android.BetterThink.mainclasses.TestNames;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.test_platform.DiagnosticResultSheet;
import com.TalviMex.android.BetterThink.test_platform.JavascriptBridge;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestAnalysis;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.test_platform.TestPlatform;
import com.TalviMex.android.BetterThink.test_platform.TestTakingFragment;
import com.TalviMex.android.BetterThink.test_platform.TestUploadMiddle;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The history of tests taken. */
public class HistoryTabTest extends HomeTabsTest {

    private RecyclerView history(HomePage home) {
        click(home, R.id.history);
        return page(home, HistoryFragment.class).findViewById(R.id.HistoryFragmentRecycler);
    }

    @Test
    public void testsTakenComePageByPageAndOpenTheirScoreCard() throws Exception {
        // Nine attempts plus the latest make ten, more than the first page of eight holds, so
        // showing all of them needs the second page.
        for (String test : new String[]{"102", "103", "104", "102", "103", "104", "102", "103", "104"}) {
            submitted("5001", test, true);
        }
        String latest = submitted("5001", "102", true);
        HomePage home = home();
        RecyclerView list = history(home);
        await(() -> rows(list) == 8);

        // offline at the end of the first page: nothing more comes, and once online the second page does
        setOnline(false);
        // Scrolling to the end while offline leaves the list at eight rows.
        list.scrollBy(0, 4000);
        assertEquals(8, rows(list));
        setOnline(true);
        // After going back online, a small scroll back and a scroll to the end again give the list
        // a new reach of its end, after which the count grows to ten.
        list.scrollBy(0, -100);
        list.scrollBy(0, 4000);
        await(() -> rows(list) == 10);
        // The last combine_data call asks for current_page "2".
        assertEquals("2", server.calls("combine_data").get(server.calls("combine_data").size() - 1).field("current_page"));

        list.scrollToPosition(0);
        idle();
        // Position 0 holds the latest attempt, answered all right, so its score reads "2 / 2" and
        // its score card carries that attempt id.
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2 / 2", ((android.widget.TextView) newest.findViewById(R.id.tv_score)).getText().toString());
        newest.findViewById(R.id.analysis_btn).performClick();
        ScoreCard card = next(ScoreCard.class);
        assertEquals(latest, card.getIntent().getStringExtra("ttaken_id"));
        await(() -> shows(card, "Correct: 2"));
        // the analysis from the score card, reached from the start
        click(card, R.id.analysis);
        // started() only peeks at the intent, so TestAnalysis is checked without being launched.
        assertEquals(TestAnalysis.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aDiagnosticTestFromTheDashboardOpensItsSheetFromTheHistoryAndFromItsTopic() throws Exception {
        HomePage home = signInAs("ravi.free", "free4ravi");
        // the diagnostic test the dashboard offers, its first answer given
        click(home, R.id.diag_btn);
        TestInfo info = next(TestInfo.class);
        await(() -> shows(info, "Aptitude Mock Test 1"));
        click(info, R.id.startbtn);
        TestPlatform player = next(TestPlatform.class);
        // The player's first dialog is confirmed before the test view's fragment is looked up by
        // its "TestView" tag.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_pos_btn).performClick();
        TestTakingFragment test = (TestTakingFragment) player.getSupportFragmentManager().findFragmentByTag("TestView");
        // The page load is finished by hand so the bridge is in place. The bridge then records one
        // answer: question 0 answered "b".
        shadowOf(test.webView).getWebViewClient().onPageFinished(test.webView, "file:///android_asset/index.html");
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(test.webView).getJavascriptInterface("interface_obj");
        bridge.saveInDB(0, 0, 0);
        bridge.setSelectedOption("b");
        shadowOf(player).clickMenuItem(R.id.evaluate_test);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_pos_btn).performClick();
        // The evaluation data is passed straight to the bridge: six questions, of which only the
        // first, answered "b", is right according to the resultant array.
        bridge.saveTestInfo(1, 5, 0, 6, 16, 1f);
        bridge.saveTestDetails("{\"totalquestions\":6,\"resultant\":[1,0,0,0,0,0],\"questionType\":[\"1\",\"2\",\"10\",\"1\",\"11\",\"3\"],"
                + "\"questionId\":[\"5011\",\"5012\",\"5013\",\"5021\",\"5022\",\"5023\"],\"ansArray\":[\"b\",\"u\",\"u\",\"u\",\"u\",\"u\"],"
                + "\"sectionId\":[1,1,1,2,2,2],\"timePerQuestion\":[2,0,0,0,0,0],\"correctAns\":[\"b\",\"a^c\",\"3^4\",\"c\",\".125\",\"\"]}");
        TestUploadMiddle upload = next(TestUploadMiddle.class);
        // The upload is queued rather than sent at once; runQueuedUpload runs it, after which the
        // screen shows its redirect message.
        runQueuedUpload();
        await(() -> shows(upload, "Redirecting to Scorecard..."));
        // Two seconds of main-looper time let the redirect to DiagnosticResultSheet happen, and
        // the sheet then requests one scorecard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(DiagnosticResultSheet.class);
        await(() -> server.calls("scorecard").size() == 1);

        // in the history it opens its diagnostic sheet again
        RecyclerView list = history(home);
        // Three rows: the diagnostic just taken plus the two the free account already has in the
        // last test of this class.
        await(() -> rows(list) == 3);
        rowOf(list, "Aptitude Mock Test 1").findViewById(R.id.analysis_btn).performClick();
        Intent sheet = started();
        assertEquals(DiagnosticResultSheet.class.getName(), sheet.getComponent().getClassName());
        // The attempt id is taken from the SubmitTestJson call, so both ways of opening the sheet
        // must carry the id the upload used.
        String attempt = server.calls("SubmitTestJson").get(0).field("ttakenid");
        assertEquals(attempt, sheet.getStringExtra("ttaken_id"));
        // Clears the intent started from the history, so the next started() sees only what the
        // topic's test list starts.
        forgetStarted();

        // and from its topic's tests
        click(home, R.id.tests);
        await(() -> shows(home, "Aptitude"));
        tap(page(home, PacksFragment.class), "Aptitude");
        TestDetails pack = next(TestDetails.class);
        await(() -> shows(pack, "Aptitude Basics"));
        tap(pack, "Aptitude Basics");
        TestNames tests = next(TestNames.class);
        await(() -> shows(tests, "Aptitude Mock Test 1"));
        // The "Analysis" tap is confined to the row of this test, so it cannot land on another row
        // showing the same label.
        tap(rowOf(tests.getWindow().getDecorView(), "Aptitude Mock Test 1"), "Analysis");
        sheet = started();
        assertEquals(DiagnosticResultSheet.class.getName(), sheet.getComponent().getClassName());
        assertEquals(attempt, sheet.getStringExtra("ttaken_id"));
    }

    @Test
    public void aChallengePlayedOpensItsPageInTheApp() throws Exception {
        HomePage home = signInAs("ravi.free", "free4ravi");
        RecyclerView list = history(home);
        await(() -> rows(list) == 2);
        View played = rowOf(list, "Challenge Zone: Word ladders");
        // A challenge row's button reads "Scorecard" and opens WebLinkNew with the challenge
        // result link and the row's title as its header.
        assertEquals("Scorecard", ((android.widget.TextView) played.findViewById(R.id.analysis_btn)).getText().toString());

        played.findViewById(R.id.analysis_btn).performClick();
        WebLinkNew page = next(WebLinkNew.class);
        assertEquals(server.url() + "/mobile/challenge_zone.php?result=c32", page.getIntent().getStringExtra("link"));
        assertEquals("Challenge Zone: Word ladders", page.getIntent().getStringExtra("header_txt"));
    }
}
