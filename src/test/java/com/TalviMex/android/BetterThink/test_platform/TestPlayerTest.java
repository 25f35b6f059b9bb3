/*
 * Robolectric tests of the test player, each started by TestScreens.startTest with the page
 * already loaded. The WebView runs no JavaScript, so the tests stand in for the page. They call
 * the JavascriptBridge methods the page would call and read back the scripts the app sent, from
 * PageView.scripts. The countdown is driven by advancing the main looper's clock with tick.
 * Answers are checked in the resume_test table, where an unanswered question reads "u", and on
 * screen through the fragment's views and the latest dialog.
 */
package com.TalviMex.android.BetterThink.test_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util2.NetworkMessages;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TestPlayerTest extends TestScreens {

    /**
     * Looks inside the fragment's view, so it only works after play has set fragment.
     */
    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * Robolectric's most recent AlertDialog, so each call after a new dialog opens returns that
     * new one.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The time left the action bar shows, give or take the second being counted */
    private static void assertTimeLeft(int seconds) {
        // The timer shows minutes and seconds split by a colon; for example "9:59" gives 9 * 60 +
        // 59 = 599.
        String[] shown = text(TestTakingFragment.questionTimerView).split(":");
        int left = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
        // The message carries the measured seconds, so a failure shows how far off the timer was.
        assertTrue(left + " s left", Math.abs(left - seconds) <= 1);
    }

    private String[] savedAnswers() {
        // One answer_given string per question for test 101, ordered by id, which here is the
        // order of the questions in the test.
        return DatabaseManager.getInstance(app).queryStrings(false, "resume_test", "answer_given", "test_id = '101'", "id");
    }

    @Test
    public void answersMarksPalettesAndTheCountdown() throws Exception {
        startTest("101");
        tick(1);
        // Test 101 lasts 10 minutes, so one second after the start 600 - 1 = 599 seconds are left.
        assertTimeLeft(599);

        show(0, 0, 0);
        page.setSelectedOption("b");
        // Marks the question in view, index 0, which the app passes to the page as mark(0,true).
        view(R.id.mark_question).performClick();
        show(3, 1, 0);
        page.setSelectedOption("c");  // judged by its own key, in the second section

        assertEquals("4 of 6", text(view(R.id.Question)));
        assertTrue(PageView.scripts.contains("mark(0,true)"));
        // Question 4 has index 3 in answerStates, which counts questions across the whole test.
        assertEquals(1, fragment.answerStates[3]);
        view(R.id.optionmenu).performClick();
        assertTrue(PageView.scripts.contains("sectionTrack()"));
        page.openSectionTrack();
        ListView sections = dialog().findViewById(R.id.dialog_list);
        View second = sections.getAdapter().getView(1, null, sections);
        // The second section's row counts one of its three questions attempted, since only
        // question 4 (index 3) was answered there.
        assertEquals("Attempted 1/3", text(second.findViewById(R.id.diagtext2)));
        shadowOf(sections).performItemClick(0);
        // The test makes the page's own call back to the app for section 0's question list.
        page.openQuestionTrack(0);
        assertTrue(view(R.id.quequestiondetail).isShown());
        ListView questions = view(R.id.quequestiondetail).findViewById(R.id.dialog_list);
        assertEquals(3, questions.getAdapter().getCount());
        shadowOf(questions).performItemClick(2);
        // Tapping the third row of section 0 asks the page for question 2 of section 0.
        assertTrue(PageView.scripts.contains("questionView(0,2)"));
        tick(59);
        // One second plus 59 more is 60 elapsed, so 600 - 60 = 540 seconds are left.
        assertTimeLeft(540);
        // The mark on question 1 leaves its saved answer "b" unchanged; every untouched question
        // stays "u".
        assertEquals(Arrays.asList("b", "u", "u", "c", "u", "u"), Arrays.asList(savedAnswers()));
    }

    @Test
    public void specialAnswersPassageFontAndScribblePad() throws Exception {
        startTest("101");
        tick(1);

        show(2, 0, 2);
        // The fraction boxes are shown, filled and read back through getFractionAnswer, which
        // joins the two parts with a caret, giving "3^4".
        page.setupFractionQue();
        ((EditText) view(R.id.numerator)).setText("3");
        ((EditText) view(R.id.denominator)).setText("4");
        page.setSelectedOption(page.getFractionAnswer());
        page.setupFractionQue();  // a fraction question shown next starts with empty boxes
        assertEquals("u", page.getFractionAnswer());
        show(4, 1, 1);
        // Sets up the grid answer for question 5022 with no answer yet ("u").
        page.gridQue("{\"question_id\":\"5022\"}", "u");
        view(R.id.txtanswergrid).performClick();
        AlertDialog grid = dialog();
        int[] columns = {R.id.col1, R.id.col2, R.id.col3, R.id.col4};
        int[] values = {R.id.decimal, R.id.option_1, R.id.option_2, R.id.option_5};
        // Each of the four grid columns gets one choice; together they save ".125" for question
        // index 4.
        for (int i = 0; i < 4; i++) {
            ((RadioGroup) grid.findViewById(columns[i])).check(values[i]);
        }
        grid.findViewById(R.id.submit_grid_answer).performClick();
        show(4, 1, 1);
        page.setSelectedOption(page.getGridQueAns());
        show(5, 1, 2);
        page.descriptiveQue("");
        ((EditText) view(R.id.descriptiveAns)).setText("A river runs to the sea.");
        // Reads the typed text for question index 5 and saves it as that question's answer.
        page.setSelectedOption(page.getDescriptiveAnswer(5));
        // Only the fraction, grid and descriptive questions were answered, so the other three keep
        // "u".
        assertEquals(Arrays.asList("u", "u", "3^4", "u", ".125", "A river runs to the sea."), Arrays.asList(savedAnswers()));

        show(3, 1, 0);
        page.showPassageTextField();
        idle();
        // The passage button only asks the page for the passage; the page's reply,
        // showPassageDialog, is played by the test on the next steps.
        view(R.id.passageViewButton).performClick();
        idle();
        assertTrue(PageView.scripts.contains("showPassage()"));
        page.showPassageDialog("<p>The river rises in the hills.</p>");
        idle();
        // The title numbers the question from its index: 3 + 1 = 4.
        assertEquals("Passage for Question No. 4", shadowOf(dialog()).getTitle().toString());

        shadowOf(player).clickMenuItem(R.id.font);
        dialog().findViewById(R.id.large).performClick();
        // Choosing the large font sets the WebView's text zoom to 150.
        assertEquals(150, fragment.webView.getSettings().getTextZoom());

        view(R.id.scribble_pad).performClick();
        DrawerLayout drawer = player.findViewById(R.id.test_platform_drawer_layout);
        tick(1);
        drawer.computeScroll();  // the screen draws the pad slid in
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void saveAndExitThenResumeAtTheSameQuestionAndTime() throws Exception {
        startTest("101");
        // Thirty seconds are spent before the test is saved.
        tick(30);
        show(1, 0, 1);
        // The multiple-choice answer "ac" is saved with a caret between the letters, "a^c", as the
        // resumed answer string shows.
        page.setCheckedOption("ac");
        view(R.id.mark_question).performClick();
        show(5, 1, 2);
        page.descriptiveQue("");
        ((EditText) view(R.id.descriptiveAns)).setText("It's the river's mouth.\nThe sea is near.");
        page.setSelectedOption(page.getDescriptiveAnswer(5));

        shadowOf(player).clickMenuItem(R.id.save_and_exit);
        assertEquals("Save & Resume the test anytime", text(dialog().findViewById(R.id.dialog_message)));
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(PageView.scripts.contains("saveAndExit()"));
        // These are the page's answers to saveAndExit(): the current position (question 1, section
        // 0, index 1) and the score.
        page.saveInDB(1, 0, 1);
        page.saveScoreNew("a^c", true, "5012", true, 4);
        assertTrue(player.isFinishing());

        TestInfo info = openInfo("101", 1);
        // With a saved state for test 101, the info screen offers Resume instead of Start.
        assertEquals("Resume", text(info, R.id.startbtn));
        info.findViewById(R.id.startbtn).performClick();
        // Clearing the scripts keeps only the ones the resumed player sends.
        PageView.scripts.clear();
        play(shadowOf(info).getNextStartedActivity());
        // the answers as one script string, the apostrophes and the line break kept
        assertTrue(PageView.scripts.contains("getAnsValues(\"u|a^c|u|u|u|It's the river's mouth.\\nThe sea is near.\")"));
        // Only question index 1 was marked, so only its entry is 1.
        assertTrue(PageView.scripts.contains("setMarkedQues('0|1|0|0|0|0|')"));
        tick(2);
        // The player reopens at question 1 of section 0, where the test was saved.
        assertTrue(PageView.scripts.contains("questionView(0, 1)"));
        // Thirty seconds before saving plus two after resuming give 600 - 32 = 568 seconds left.
        assertTimeLeft(568);
    }

    @Test
    public void offlineNextGoesOnOnlyOnceTheServerAnswersAgain() throws Exception {
        startTest("101");
        tick(10);
        // The device reports no network and the server is down, so the next tap cannot reach it.
        setOnline(false);
        server.tests.siteDown = true;

        fragment.nextButton.performClick();
        // The network dialog appears asynchronously, so the test waits until it is showing.
        await(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        assertEquals(NetworkMessages.networkProblemMessage, text(CommonUtil.alertDialog.findViewById(R.id.text)));
        String timeLeft = text(TestTakingFragment.questionTimerView);
        tick(20);
        assertEquals(timeLeft, text(TestTakingFragment.questionTimerView));  // the time stands still
        server.tests.siteDown = false;
        // With the server back, the retry button repeats the request that failed.
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        await(() -> PageView.scripts.contains("next()"));
        tick(1);

        // Ten seconds before the failure plus one after give 600 - 11 = 589; the twenty seconds of
        // the dialog are not counted.
        assertTimeLeft(589);
        assertEquals(2, server.calls("").size());
    }

    @Test
    public void nextWhileTheDeviceSeemsOfflineButTheServerAnswersKeepsOneCountdown() throws Exception {
        startTest("101");
        tick(10);
        // Only the device reports offline; the server still answers, so the next step goes
        // through.
        setOnline(false);

        fragment.nextButton.performClick();
        await(() -> PageView.scripts.contains("next()"));
        show(1, 0, 1);
        tick(10);

        // Question 1 is credited with the ten seconds spent on it, and the timer shows 600 - 20 =
        // 580, so the countdown moves one second per second, not faster.
        assertEquals(10, fragment.timeSpent[1]);
        assertTimeLeft(580);
    }

    @Test
    public void atTimeOutThePageIsAskedForTheResult() throws Exception {
        startTest("102");
        // After 121 seconds test 102 has timed out on its own, with no tap.
        tick(121);

        // The score is saved before the page is asked for the result.
        assertTrue(PageView.scripts.indexOf("calculateResult()") > PageView.scripts.indexOf("saveScore()"));
        assertFalse(fragment.nextButton.isEnabled());
    }

    @Test
    public void thePagesDialogsOpenOnTheScreensThread() throws Exception {
        startTest("101");
        // The call runs on a separate thread; join waits for it, and idle then runs what it posted
        // to the main looper.
        Thread bridgeThread = new Thread(page::finishInBetween);  // JavaScript calls come on a thread of their own
        bridgeThread.start();
        bridgeThread.join();
        idle();

        assertEquals("Want to evaluate this test?", text(dialog().findViewById(R.id.dialog_message)));
    }
}
