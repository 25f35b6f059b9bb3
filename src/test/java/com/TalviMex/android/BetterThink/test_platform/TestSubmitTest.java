/*
 * Robolectric tests of finishing a test. Each test evaluates from the player's menu, uploads
 * through TestUploadMiddle to the test server, and reads the score card or diagnostic sheet the
 * upload leads to. TestScreens.evaluate plays the page's replies to calculateResult() and
 * saveTestDetails() with the counts and JSON given here. scoreCardAfter runs the queued upload and
 * opens the next screen. Other tests cover uploads that start offline, fail, or finish while the
 * screen is stopped, spoken answers whose recordings must be sent before the result, and the way
 * from a diagnostic result to the list of nearest centres.
 */
package com.TalviMex.android.BetterThink.test_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.nearest_center.NearestCentreList;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class TestSubmitTest extends TestScreens {

    /** The page's details of test 102 (two questions of section 1) */
    private static String details102(String first, String second) {
        // The correct answers are "a" and "d"; each resultant entry is 1 when its answer matches
        // and 2 otherwise, so details102("b", "u") gives [2,2]. The time per question is fixed at
        // 4 and 6 seconds.
        return "{\"totalquestions\":2,\"resultant\":[" + (first.equals("a") ? 1 : 2) + "," + (second.equals("d") ? 1 : 2)
                + "],\"questionType\":[\"1\",\"1\"],\"questionId\":[\"5101\",\"5102\"],\"ansArray\":[\"" + first + "\",\"" + second
                + "\"],\"sectionId\":[1,1],\"timePerQuestion\":[4,6],\"correctAns\":[\"a\",\"d\"]}";
    }

    @Test
    public void anEvaluatedTestIsSavedUploadedAndScored() throws Exception {
        startTest("101");
        tick(5);
        show(0, 0, 0);
        page.setSelectedOption("b");
        show(1, 0, 1);
        page.setCheckedOption("ab");
        show(3, 1, 0);
        page.setSelectedOption("c");

        // Two correct, three unattempted and one wrong out of six, with a score of 2.75. evaluate
        // passes the percentage as 100 * 2 / 6, which is 33 in integer division.
        Intent next = evaluate(2, 3, 1, 6, 2.75f, "{\"totalquestions\":6,\"resultant\":[1,2,0,1,0,0],"
                + "\"questionType\":[\"1\",\"2\",\"10\",\"1\",\"11\",\"3\"],\"questionId\":[\"5011\",\"5012\",\"5013\",\"5021\",\"5022\",\"5023\"],"
                + "\"ansArray\":[\"b\",\"a^b\",\"u\",\"c\",\"u\",\"u\"],\"sectionId\":[1,1,1,2,2,2],\"timePerQuestion\":[2,1,0,2,0,0],"
                + "\"correctAns\":[\"b\",\"a^c\",\"3^4\",\"c\",\".125\",\"\"]}");
        // DTflag is "N" while the evaluated result waits for upload; after the score card it reads
        // "Y".
        assertEquals("N", DatabaseManager.getInstance(app).getFirstValue("test_info", "DTflag", "test_id = '101'"));
        TestUploadMiddle upload = Robolectric.buildActivity(TestUploadMiddle.class, next).setup().get();
        ScoreCard card = scoreCardAfter(upload);

        // The json field arrives URL-encoded, so it is decoded before it is parsed.
        JSONObject sent = new JSONObject(java.net.URLDecoder.decode(server.calls("SubmitTestJson").get(0).field("json"), "UTF-8"));
        assertEquals(6, sent.getJSONArray("questions").length());
        assertEquals("100240", server.calls("SubmitTestJson").get(0).field("WhichCategory"));
        assertEquals("2.75 / 9", text(card, R.id.score_value));
        assertEquals("Correct: 2", text(card, R.id.correct_val));
        assertEquals("Wrong: 1", text(card, R.id.incorrect_val));
        // Attempted is the total less the unattempted: 6 - 3 = 3.
        assertEquals("Attempted: 3 of 6", text(card, R.id.attempted_val));
        assertTrue(card.findViewById(R.id.analysis).isShown());
        assertFalse(card.findViewById(R.id.compare).isShown());  // test 101 has no toppers
        assertEquals("Y", DatabaseManager.getInstance(app).getFirstValue("test_info", "DTflag", "test_id = '101'"));
    }

    @Test
    public void aTestLeftUnsentIsUploadedLaterFromItsRow() throws Exception {
        startTest("102");
        show(0, 0, 0);
        page.setSelectedOption("a");
        show(1, 0, 1);
        page.setSelectedOption("d");
        // The device goes offline only after answering, so evaluation works locally but the upload
        // cannot start.
        setOnline(false);
        Intent next = evaluate(2, 0, 0, 2, 2f, details102("a", "d"));
        TestUploadMiddle offline = Robolectric.buildActivity(TestUploadMiddle.class, next).setup().get();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.findViewById(R.id.upload).isShown());
        // Finishing the screen leaves the result saved in the database but not sent.
        offline.finish();

        setOnline(true);
        // as the test list's Upload button opens it (UploadClickListener)
        Intent row = new Intent(app, TestUploadMiddle.class).putExtra("test_name", "General Knowledge (English/Hindi)")
                .putExtra("test_id", "102").putExtra("main_cat_id", "100240").putExtra("handle", 1)
                .putExtra("ttaken_id", DatabaseManager.getInstance(app).getFirstValue("ttaken_table", "ttaken_id", "test_id = '102'"))
                .putExtra("no_entry_in_database", false).putExtra("boolFlag", false).putExtra("lang", 1);
        // The ttaken_id read from ttaken_table ties this upload to the attempt saved while
        // offline.
        ScoreCard card = scoreCardAfter(Robolectric.buildActivity(TestUploadMiddle.class, row).setup().get());

        assertEquals("2 / 2", text(card, R.id.score_value));
        // A single SubmitTestJson call shows that the offline attempt sent nothing.
        assertEquals(1, server.calls("SubmitTestJson").size());
    }

    @Test
    public void aFailedUploadOffersARetry() throws Exception {
        startTest("102");
        show(0, 0, 0);
        page.setSelectedOption("b");
        Intent next = evaluate(0, 1, 1, 2, 0f, details102("b", "u"));
        // Submissions fail only from here on, after the result is already saved locally.
        server.tests.submissionsDown = true;
        TestUploadMiddle upload = Robolectric.buildActivity(TestUploadMiddle.class, next).setup().get();
        runQueuedUpload();
        // After the failure the upload screen shows its upload button again.
        await(() -> upload.findViewById(R.id.upload).isShown());
        assertEquals("Something went wrong. Try Again.", text(CommonUtil.alertDialog.findViewById(R.id.text)));

        server.tests.submissionsDown = false;
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        // The error dialog is dismissed first, then the upload is retried with submissions
        // working.
        upload.findViewById(R.id.upload).performClick();
        ScoreCard card = scoreCardAfter(upload);

        assertEquals("Wrong: 1", text(card, R.id.incorrect_val));
    }

    @Test
    public void aTestWithoutItsCategoryOffersARetry() throws Exception {
        // as a test push without its cat_id opens it
        Intent info = infoIntent("102", 1);
        // Without main_cat_id the upload fails and shows the same message as a server failure.
        info.removeExtra("main_cat_id");
        startTest(info);
        show(0, 0, 0);
        page.setSelectedOption("b");
        Intent next = evaluate(0, 1, 1, 2, 0f, details102("b", "u"));
        TestUploadMiddle upload = Robolectric.buildActivity(TestUploadMiddle.class, next).setup().get();
        runQueuedUpload();
        await(() -> upload.findViewById(R.id.upload).isShown());
        assertEquals("Something went wrong. Try Again.", text(CommonUtil.alertDialog.findViewById(R.id.text)));
    }

    @Test
    public void anUploadThatEndsWhileTheAppIsAwayLeadsOnOnReturn() throws Exception {
        startTest("102");
        show(0, 0, 0);
        page.setSelectedOption("b");
        ActivityController<TestUploadMiddle> upload = Robolectric.buildActivity(TestUploadMiddle.class,
                evaluate(0, 1, 1, 2, 0f, details102("b", "u"))).setup();
        // The screen is stopped before the queued upload runs, so the upload's result arrives
        // while it is in the background; start().resume() then brings it back, and it still moves
        // on.
        upload.pause().stop();
        runQueuedUpload();
        idle();

        upload.start().resume();
        await(() -> text(upload.get(), R.id.redirecting_txt).equals("Redirecting to Scorecard..."));
    }

    @Test
    public void aDiagnosticScoreCardNotReadyYetOffersARetry() throws Exception {
        startTest("102");
        Intent early = new Intent(app, DiagnosticResultSheet.class).putExtra("test_id", "102")
                .putExtra("ttaken_id", DatabaseManager.getInstance(app).getFirstValue("ttaken_table", "ttaken_id", "test_id = '102'"));
        // Opened right after the test starts, before any result is sent, the sheet shows retry and
        // keeps the card hidden.
        DiagnosticResultSheet sheet = Robolectric.buildActivity(DiagnosticResultSheet.class, early).setup().get();
        await(() -> sheet.findViewById(R.id.retry).isShown());
        assertFalse(sheet.findViewById(R.id.card).isShown());

        sheet.findViewById(R.id.retry).performClick();
        // Each retry tap asks the server for the scorecard once more, making two calls in all.
        await(() -> server.calls("scorecard").size() == 2);
    }

    /** Test 103's spoken question is answered; gives the folder of its recordings. */
    private String speak() throws Exception {
        // Every media source reports a 500 ms duration, so the question's audio plays to its end
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        startTest("103");
        // The player asks for RECORD_AUDIO first; granting it lets the recording go ahead.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        show(0, 0, 0);
        // The page's call is given the first question of the first section, as JSON read from the
        // fragment's sections.
        page.setupPteSpeaking(fragment.sections.getJSONObject(0).getJSONArray("question_array").getJSONObject(0).toString());
        await(() -> fragment.infoText.isShown());  // "Your recording will start in 3 seconds"
        tick(3);
        // The folder name joins test id 103 and the signed-in user id 5001.
        String folder = CommonUtil.getAppDataDir(app) + "pte_rec/103_5001/";
        assertTrue(PageView.scripts.contains("setAudioPath('" + folder + "')"));
        tick(5);  // the beep, then the microphone
        assertTrue(fragment.hasRecording);
        return folder;
    }

    @Test
    public void recordedAnswersAreUploadedBeforeTheResultIsComputed() throws Exception {
        String folder = speak();
        // Four bytes stand for the microphone's output, so the recording file exists when the test
        // is evaluated.
        Files.write(new File(folder + "5201.3gp").toPath(), new byte[] {0, 0, 0, 24});  // what the microphone took
        page.saveInDB(0, 0, 0);
        page.insertAns("5201.3gp");

        shadowOf(player).clickMenuItem(R.id.evaluate_test);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_pos_btn).performClick();
        // Right after confirming, calculateResult() has not been sent yet; it follows only once
        // the recordings upload ends.
        assertFalse(PageView.scripts.contains("calculateResult()"));
        await(() -> PageView.scripts.contains("calculateResult()"));

        BackendServer.Call upload = server.calls("pte_recordings.php").get(0);
        assertEquals("5001", upload.field("user_id"));
        // The server lists the recordings it received by ttaken_id, here just the one file.
        assertEquals(Collections.singletonList("5201.3gp"), server.tests.recordings.get(upload.field("ttaken_id")));
    }

    @Test
    public void recordingsTheServerRefusesAreReportedAndTheTestStaysOpen() throws Exception {
        speak();  // the microphone took nothing
        page.saveInDB(0, 0, 0);

        shadowOf(player).clickMenuItem(R.id.evaluate_test);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_pos_btn).performClick();
        // The loading dialog goes away once the recordings upload has ended, whatever the outcome.
        await(() -> CommonUtil.loadingDialog == null);

        assertEquals("Your recordings could not be submitted, please try again", snackbar(player));
        // The refused upload stops evaluation, so the page is never asked for the result.
        assertFalse(PageView.scripts.contains("calculateResult()"));
    }

    @Test
    public void aDiagnosticTestShowsItsCountsAndLeadsToTheNearestCentres() throws Exception {
        // as the dashboard's diagnostic button opens it (HomeFragment)
        startTest(infoIntent("102", 1).putExtra("came_from_upcoming", 1));
        show(0, 0, 0);
        page.setSelectedOption("b");
        TestUploadMiddle upload = Robolectric.buildActivity(TestUploadMiddle.class,
                evaluate(0, 1, 1, 2, 0f, details102("b", "u"))).setup().get();
        runQueuedUpload();
        await(() -> text(upload, R.id.redirecting_txt).equals("Redirecting to Scorecard..."));
        tick(2);
        Intent next = shadowOf(upload).getNextStartedActivity();
        assertEquals(DiagnosticResultSheet.class.getName(), next.getComponent().getClassName());
        DiagnosticResultSheet sheet = Robolectric.buildActivity(DiagnosticResultSheet.class, next).setup().get();
        await(() -> text(sheet, R.id.test_name).length() > 0);

        assertEquals("0", text(sheet, R.id.correct_val));
        assertEquals("1", text(sheet, R.id.incorrect_val));
        // One answered and one left unattempted give 2 - 1 = 1 attempted of 2.
        assertEquals("1 of 2", text(sheet, R.id.attempted_val));
        assertEquals("0 / 2", text(sheet, R.id.score_value));

        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.88);
        fix.setTime(System.currentTimeMillis());
        // With location permission granted and a GPS fix simulated, the centre button has a
        // location to send.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        sheet.findViewById(R.id.centre_button).performClick();
        Intent centres = shadowOf(sheet).getNextStartedActivity();
        assertEquals(NearestCentreList.class.getName(), centres.getComponent().getClassName());
        assertEquals("19.07", centres.getStringExtra("latitude"));
        // The coordinates travel as strings in the intent extras.
        assertEquals("72.88", centres.getStringExtra("longitude"));
        RecyclerView list = Robolectric.buildActivity(NearestCentreList.class, centres).setup().get().findViewById(R.id.centerList);
        // The list is filled after the centerListing call returns, so the test waits for it to
        // become visible with an adapter.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals("19.07", server.calls("centerListing").get(0).field("lat"));
        // The server's answer for these coordinates holds two centres.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
