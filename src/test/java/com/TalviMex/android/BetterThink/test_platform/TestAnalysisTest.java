/*
 * Takes test 104 from its code hub to its score card, then drives the analysis screen and the
 * comparison screen from there. scoredAttempt answers questions and has the attempt evaluated;
 * openAnalysis starts TestAnalysis from the card and takes its fragment and the interface_analysis
 * bridge. Because the analysis page runs no script here, pageShows repeats the bridge calls that
 * the page's show(i) makes, in the same order, and pageMovesTo also selects the question circle.
 * The tests check the circle backgrounds, the scripts the app sent (PageView.scripts), and the
 * server calls and data kept in the server.
 */
package com.TalviMex.android.BetterThink.test_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.mainclasses.BarcodeDetails;
import com.TalviMex.android.BetterThink.mainclasses.ComparisonScreen;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The analysis of a scored test and the comparison with its toppers, from the score card. The
 * analysis page (assets/analysis.html) is played by calling the bridge as the page does.
 */
public class TestAnalysisTest extends TestScreens {
    /**
     * The student's written answer to the fourth question; its newline must survive
     * JSONObject.quote in the evaluation JSON and in the script checks.
     */
    private static final String WRITTEN = "The town's cars carry most of it to work.\nBuses carry the rest.";
    /**
     * The model answer, used as the fourth correct answer and expected at the start of the
     * suggested-answer view.
     */
    private static final String MODEL = "Most people in the town travel to work by car.";

    /**
     * These three are set by openAnalysis and read by the helpers and tests after it.
     */
    private TestAnalysis analysis;
    private AnalysisFragment analysisFragment;
    private TestAnalysisJsBridge analysisPage;

    /** Takes test 104 from its book's code hub and has it scored: the first answer right, the second left, the third wrong, a written fourth. */
    private ScoreCard scoredAttempt() throws Exception {
        Intent hubIntent = new Intent(app, BarcodeDetails.class).putExtra("barcodeId", "CAM14-T1");
        BarcodeDetails hub = Robolectric.buildActivity(BarcodeDetails.class, hubIntent).setup().get();
        await(() -> hub.findViewById(R.id.content_layer).isShown());
        hub.findViewById(R.id.take_test_layer).performClick();
        // The hub's started Intent is popped and handed to TestScreens to begin the attempt.
        startTest(shadowOf(hub).getNextStartedActivity());
        tick(5);
        show(0, 0, 0);
        page.setSelectedOption("c");
        show(2, 1, 1);
        page.setSelectedOption("a");
        show(3, 2, 0);
        page.setSelectedOption(WRITTEN);
        // Each index of the arrays is one question: resultant 1, 0, 2, 2 gives Correct, Not
        // attempted, Incorrect, Incorrect through pageShows' label table. The written fourth
        // counts as incorrect until it is marked correct.
        Intent next = evaluate(1, 1, 2, 4, 1f, "{\"totalquestions\":4,\"resultant\":[1,0,2,2],"
                + "\"questionType\":[\"1\",\"1\",\"1\",\"3\"],\"questionId\":[\"5301\",\"5302\",\"5303\",\"5304\"],"
                + "\"ansArray\":[\"c\",\"u\",\"a\"," + JSONObject.quote(WRITTEN) + "],\"sectionId\":[1,2,2,3],\"timePerQuestion\":[3,0,2,9],"
                + "\"correctAns\":[\"c\",\"b\",\"b\",\"" + MODEL + "\"]}");
        // TestUploadMiddle is built from the evaluated Intent and leads to the score card that is
        // returned.
        return scoreCardAfter(Robolectric.buildActivity(TestUploadMiddle.class, next).setup().get());
    }

    /** Opens the analysis from the score card and lets its page load. */
    private void openAnalysis(ScoreCard card) {
        card.findViewById(R.id.analysis).performClick();
        analysis = Robolectric.buildActivity(TestAnalysis.class, shadowOf(card).getNextStartedActivity()).setup().get();
        idle();
        // The first fragment of the analysis screen is taken as the analysis fragment.
        analysisFragment = (AnalysisFragment) analysis.getSupportFragmentManager().getFragments().get(0);
        WebView web = analysisFragment.webView;
        assertEquals("file:///android_asset/analysis.html", shadowOf(web).getLastLoadedUrl());
        // Reports the asset as finished loading by calling the WebViewClient directly; the bridge
        // is looked up only after this.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/analysis.html");
        analysisPage = (TestAnalysisJsBridge) shadowOf(web).getJavascriptInterface("interface_analysis");
    }

    /** The page shows question i, as analysis.html's show(i) does with what the app pushed to it. */
    private void pageShows(int i) throws Exception {
        // Questions are flattened section by section in order, so index i lines up with
        // correctAnswers, userAnswers and resultCodes.
        JSONArray sections = analysisFragment.testJson.getJSONArray("sections");
        JSONArray questions = new JSONArray();
        for (int s = 0; s < sections.length(); s++) {
            JSONArray inSection = sections.getJSONObject(s).getJSONArray("question_array");
            for (int q = 0; q < inSection.length(); q++) {
                questions.put(inSection.getJSONObject(q));
            }
        }
        JSONObject question = questions.getJSONObject(i);
        int type = question.getInt("ques_type");
        String key = analysisFragment.correctAnswers[i];
        // Buttons, audio and components are hidden first, so what an earlier question showed does
        // not remain; only a type 3 question then gets its written answer.
        analysisPage.hideButtonsAudio();
        analysisPage.hideComponents();
        if (type == 3) {
            analysisPage.descriptiveQue(analysisFragment.userAnswers[i]);
        }
        analysisPage.setQueText((i + 1) + " of " + questions.length());
        // resultCodes[i] indexes the label array, so a code outside 0 to 2 would throw.
        analysisPage.setAnsStatusText(new String[] {"Not attempted", "Correct", "Incorrect"}[analysisFragment.resultCodes[i]],
                analysisFragment.userAnswers[i], type, key);
        analysisPage.videoUrl(question.optString("video_link"));
        // The third argument is the model answer only for a written question, and the
        // suggested-answer dialog reads it.
        analysisPage.audioUrls(question.optString("audio_url"), "", type == 3 ? key : "");
        analysisPage.setSolution(question.optString("solution"));
        // Back is enabled only after the first question and next only before the last; with four
        // questions, i = 3 disables next, which the first test checks.
        analysisPage.enableDisableBackButton(i > 0);
        analysisPage.enableDisableNextButton(i < questions.length() - 1);
        idle();
    }

    /** The page moves to question i (at the start, on next and back) and has the app select its circle. */
    private void pageMovesTo(int i) throws Exception {
        pageShows(i);
        // setClicksOnViews is what makes the app mark circle i as current; pageShows alone leaves
        // the circles as they were.
        analysisPage.setClicksOnViews(i);
        idle();
    }

    private TextView circle(int i) {
        // Circles are the question container's children in question order.
        return (TextView) analysis.questionContainer.getChildAt(i);
    }

    private static int background(View view) {
        // Compares backgrounds by the drawable resource they were created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theAnalysisShowsEachQuestionWithItsResultAndBothAnswers() throws Exception {
        openAnalysis(scoredAttempt());

        assertEquals("IELTS Academic Practice", analysis.getSupportActionBar().getTitle().toString());
        // The app joins each array with "|"; the correct answers end with a trailing "|" after
        // MODEL.
        assertTrue(PageView.scripts.contains("getAnsValues(" + JSONObject.quote("c|u|a|" + WRITTEN) + ")"));
        assertTrue(PageView.scripts.contains("getResultantArray('1|0|2|2')"));
        assertTrue(PageView.scripts.contains("getCorrectArray(" + JSONObject.quote("c|b|b|" + MODEL + "|") + ")"));
        assertEquals(4, analysis.questionContainer.getChildCount());
        assertEquals(R.drawable.correct_circle, background(circle(0)));
        assertEquals(R.drawable.unattempted_circle, background(circle(1)));
        assertEquals(R.drawable.incorrect_circle, background(circle(2)));
        pageMovesTo(0);
        assertEquals("1 of 4", text(analysis, R.id.question_no));
        assertEquals(R.drawable.correct_current_circle, background(circle(0)));
        assertEquals("The traveller asks for the way to the station to catch the 9 o'clock train.",
                text(analysis, R.id.solution).trim());

        analysis.nextButton.performClick();
        // Next only sends next() to the page; the move itself is replayed by pageMovesTo(1), after
        // which circle 0 drops back from current to plain correct.
        assertTrue(PageView.scripts.contains("next()"));
        pageMovesTo(1);
        assertEquals("2 of 4", text(analysis, R.id.question_no));
        assertEquals(R.drawable.correct_circle, background(circle(0)));
        circle(3).performClick();
        // A circle tap sends questionView with the question's index, here 3.
        assertTrue(PageView.scripts.contains("questionView(0,3)"));
        pageShows(3);
        assertEquals("4 of 4", text(analysis, R.id.question_no));
        assertEquals(WRITTEN, text(analysis, R.id.descriptiveAns));
        assertFalse(analysis.nextButton.isEnabled());
    }

    @Test
    public void theAnalysisPlaysTheVideoAndAudioOfAQuestionAndShowsTheSuggestedAnswer() throws Exception {
        // Every media source reports a 3000 ms duration with no preparation delay, so the player
        // can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openAnalysis(scoredAttempt());
        pageMovesTo(0);

        analysis.findViewById(R.id.video_txt).performClick();
        Intent video = shadowOf(analysis).getNextStartedActivity();
        assertEquals(VideoPlayerExo.class.getName(), video.getComponent().getClassName());
        assertEquals("https://media.examprep.example/files/solution_5301.mp4", video.getStringExtra("video_link"));
        File audio = new File(CommonUtil.getAppDataDir(app) + "onlinetest/104/conversation.wav");
        // The audio file arrives with the test's media in the background, so the test waits for it
        // before tapping.
        await(audio::exists);  // it came with the test's media
        analysis.findViewById(R.id.que_audio).performClick();
        await(() -> analysisFragment.mediaPlayer != null && analysisFragment.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(CommonUtil.getAppDataDir(app) + "/onlinetest/104/conversation.wav"),
                shadowOf(analysisFragment.mediaPlayer).getDataSource());
        assertTrue(analysis.findViewById(R.id.que_hide).isShown());

        circle(3).performClick();
        pageShows(3);
        // Moving to another question leaves the audio no longer playing.
        assertFalse(analysisFragment.mediaPlayer != null && analysisFragment.mediaPlayer.isPlaying());
        analysis.findViewById(R.id.suggested_answer).performClick();
        AlertDialog suggested = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Suggested Answer", shadowOf(suggested).getTitle().toString());
        // The suggested answer is loaded into helpWebView as data beginning with the model answer.
        assertTrue(shadowOf(analysisFragment.helpWebView).getLastLoadDataWithBaseURL().data.startsWith(MODEL));
    }

    @Test
    public void aReportedErrorInAQuestionIsSentOnceItSaysEnough() throws Exception {
        openAnalysis(scoredAttempt());
        pageMovesTo(0);
        analysis.findViewById(R.id.report_error).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();

        ((EditText) report.findViewById(R.id.etComment)).setText("Typo");
        report.findViewById(R.id.submit).performClick();
        // "Typo" has four characters, under the ten required, so an alert is shown and the report
        // dialog stays open.
        assertEquals("Minimum 10 characters required.", text(CommonUtil.alertDialog.findViewById(R.id.text)));
        assertTrue(report.isShowing());
        ((EditText) report.findViewById(R.id.etComment)).setText("Option (c) should say railway station");
        report.findViewById(R.id.submit).performClick();

        await(() -> "Thank you. Your report on question 1 of IELTS Academic Practice has been sent".equals(snackbar(analysis)));
        // Only the second, long enough comment is sent, so the server saw exactly one call.
        assertEquals(1, server.calls("mark_error_ques").size());
        JSONObject kept = server.tests.errorReports.get(0);
        assertEquals("5301", kept.getString("ques_id"));
        assertEquals("Option (c) should say railway station", kept.getString("comment"));
        assertEquals("100240", kept.getString("category"));
    }

    @Test
    public void aWrittenAnswerMarkedCorrectTurnsCorrectAndCountsInTheScore() throws Exception {
        ScoreCard card = scoredAttempt();
        // Before marking, the score is 1 of 5: only the first question counts.
        assertEquals("1 / 5", text(card, R.id.score_value));
        openAnalysis(card);
        pageMovesTo(2);
        // Question 3 is a wrong choice, and the mark-correct layer appears only for the written
        // fourth.
        assertFalse(analysis.markCorrectLayer.isShown());  // a wrong choice cannot be marked correct
        analysis.nextButton.performClick();
        pageMovesTo(3);
        assertTrue(analysis.markCorrectLayer.isShown());

        analysis.markCorrectHelp.performClick();
        // The help tip is the latest popup window of the application.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("If your answer conveys the same meaning, you can mark it as correct.", text(tip.getContentView()));
        analysis.markCorrectButton.performClick();
        await(() -> "Your answer to question 4 now counts as correct".equals(ShadowToast.getTextOfLatestToast()));

        // Marking correct closes the tip.
        assertFalse(tip.isShowing());
        assertTrue(PageView.scripts.contains("markAsCorrectQuestionView()"));
        assertEquals(R.drawable.correct_current_circle, background(circle(3)));
        assertEquals("5304", server.calls("markUrCorrect").get(0).field("question_id"));
        // Resuming the card makes it read the score again; 1 becomes 3 of 5, so the written
        // question is worth 2 marks, and the correct count goes from 1 to 2.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(card);  // back on the score card
        await(() -> text(card, R.id.score_value).equals("3 / 5"));
        assertEquals("Correct: 2", text(card, R.id.correct_val));
    }

    @Test
    public void aMarkTheServerRefusesClosesTheAnalysis() throws Exception {
        ScoreCard card = scoredAttempt();
        openAnalysis(card);
        pageMovesTo(3);
        // meanwhile a teacher has judged the answer right
        String attempt = card.getIntent().getStringExtra("ttaken_id");
        // The server's attempt record now has question 5304 answered "1", so the mark request
        // fails.
        server.tests.attempts.get(attempt).getJSONObject("result").getJSONObject("resume").getJSONObject("5304").put("answered", "1");

        analysis.markCorrectButton.performClick();
        await(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        View error = shadowOf(CommonUtil.alertDialog).getView();
        assertEquals("Something went wrong", text(error.findViewById(R.id.dialog_message)));
        // The error dialog's positive button closes the analysis, and the circle stays incorrect
        // and current.
        error.findViewById(R.id.dialog_pos_btn).performClick();

        assertTrue(analysis.isFinishing());
        assertEquals(R.drawable.incorrect_current_circle, background(circle(3)));
    }

    @Test
    public void comparingWithToppersShowsTheMentorsTheBandAndTheToppersScores() throws Exception {
        // The comparison screen needs a user id in the preferences.
        PreferenceHelper.putString(app, "user_id", "3001");
        ScoreCard card = scoredAttempt();
        card.findViewById(R.id.compare).performClick();

        // The compare button's started Intent is popped from the card and built into
        // ComparisonScreen.
        ComparisonScreen comparison = Robolectric.buildActivity(ComparisonScreen.class, shadowOf(card).getNextStartedActivity()).setup().get();
        // The container is shown only after the toppers' data has arrived.
        await(() -> comparison.findViewById(R.id.container).isShown());
        assertEquals("Suggested Mentors: Meera Iyer (Writing), Daniel Thomas (Speaking)", text(comparison, R.id.mentors));
        assertEquals("2", text(comparison, R.id.band_val));  // 1 mark of 5
        RecyclerView toppers = comparison.findViewById(R.id.top_scorers);
        assertEquals(3, toppers.getAdapter().getItemCount());
        // Asks the list for the view holder at position 0, the first topper's row.
        View first = toppers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("A", text(first.findViewById(R.id.letter)));
        assertEquals("Aditi Sharma", text(first.findViewById(R.id.name)));
        // The four score fields of the row are joined with spaces in a fixed order to compare them
        // in one check.
        assertEquals("8.5 8 7.5 7.5", text(first.findViewById(R.id.l)) + " " + text(first.findViewById(R.id.r)) + " "
                + text(first.findViewById(R.id.w)) + " " + text(first.findViewById(R.id.s)));
        // The toppers request names the same test, 104, that was taken.
        assertEquals("104", server.calls("topper_scorecard").get(0).field("test_id"));
    }
}
