/*
 * Signs in, opens the scan tab, and feeds SimpleScannerActivity codes either typed or as decoded
 * QR results. Each code goes to the server's testid_barcode look-up and opens the BarcodeDetails
 * hub. The hub's cards open the solution, audio, test or writing sheets, or it forwards straight
 * to a score card or video, while url- codes go to a browser. hub() counts hubs opened, so each
 * call waits for its own look-up and must be called once per code.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.barcode.SimpleScannerActivity;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.mainclasses.BarcodeAudio;
import com.TalviMex.android.BetterThink.mainclasses.BarcodeDetails;
import com.TalviMex.android.BetterThink.mainclasses.BookSolution;
import com.TalviMex.android.BetterThink.mainclasses.TestPhases;
import com.TalviMex.android.BetterThink.model.PhaseData;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;

/** The scan tab, the test code and the code hub's cards. */
public class ScanTest extends SignedInTest {

    /**
     * The account decides what the hub unlocks, and the free account's parts are locked.
     */
    private SimpleScannerActivity openScanner(String user, String password) throws Exception {
        // sign-in asked for the camera (HomeShellTest: the tab asks when it was not granted)
        HomePage home = signInAs(user, password);
        click(home, R.id.home);
        return next(SimpleScannerActivity.class);
    }

    /** The code hub a code leads to, once the server has answered. */
    private int hubsOpened;

    /** The code hub, once the server has answered its look-up and the hub has shown the reply. */
    private BarcodeDetails hub() throws Exception {
        BarcodeDetails hub = next(BarcodeDetails.class);
        // The nth hub waits for at least n look-up calls, so an earlier reply cannot satisfy a
        // later hub.
        int opened = ++hubsOpened;
        // The hub is ready once it finishes by forwarding on, shows its content, or shows the
        // shared error dialog.
        await(() -> server.calls("testid_barcode").size() >= opened && (hub.isFinishing()
                || hub.findViewById(R.id.content_layer).isShown()
                || CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing()));
        return hub;
    }

    private static void scan(SimpleScannerActivity scanner, String code) {
        // Calls the scanner's result handler directly with a decoded QR text and no raw bytes or
        // points, bypassing the camera.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // idle runs the resulting work so the next screen has started before the caller checks.
        idle();
    }

    @Test
    public void typedCodeOpensTheHubWhoseCardsOpenEachPart() throws Exception {
        SimpleScannerActivity scanner = openScanner("ravi.kumar", "secret123");
        type(scanner, R.id.ed_test_id, "12 34");
        click(scanner, R.id.btn_search_sol);
        // A code containing a space is refused before any look-up.
        await(() -> "Please enter valid Test Id.".equals(snackbar(scanner)));

        type(scanner, R.id.ed_test_id, "CAM14-T1");
        click(scanner, R.id.btn_search_sol);
        BarcodeDetails hub = hub();
        assertEquals("Cambridge IELTS 14 - Test 1", hub.getTitle().toString());
        // The look-up sends the beta id stored at sign-in.
        assertEquals("5001", server.calls("testid_barcode").get(0).field("beta_id"));

        click(hub, R.id.book_sol_layer);
        assertEquals("801", next(BookSolution.class).getIntent().getStringExtra("test_id"));
        click(hub, R.id.audio_layer);
        assertEquals("802", next(BarcodeAudio.class).getIntent().getStringExtra("test_id"));
        click(hub, R.id.take_test_layer);
        TestInfo test = next(TestInfo.class);
        assertEquals("104", test.getIntent().getStringExtra("test_id"));
        assertEquals("100240", test.getIntent().getStringExtra("main_cat_id"));  // a wrong written answer may be marked correct
        // The test opened from the hub is marked as a mock.
        assertEquals(1, test.getIntent().getIntExtra("isMock", 0));
        click(hub, R.id.writing_sheets_layer);
        TestPhases sheets = next(TestPhases.class);
        assertEquals("701", ((PhaseData) sheets.getIntent().getSerializableExtra("data")).getTestId());
        assertEquals("IELTS Writing Task 1: Bar chart", sheets.getTitle().toString());
    }

    @Test
    public void scannedCodesOpenATakenTestsScoreCardAVideoOrABookPage() throws Exception {
        SimpleScannerActivity scanner = openScanner("ravi.kumar", "secret123");
        // Records attempt 70005 of test 101 by user 5001, so this code's look-up finds the test
        // already taken.
        server.tests.attempts.put("70005", new JSONObject().put("test_id", "101").put("user_id", "5001").put("result", new JSONObject()));
        scan(scanner, "APT-M1");
        // The scanner closes after a scan, and this hub forwards to the score card and finishes
        // itself.
        assertTrue(scanner.isFinishing());
        BarcodeDetails hub = hub();
        assertTrue(hub.isFinishing());
        assertEquals("70005", next(ScoreCard.class).getIntent().getStringExtra("ttaken_id"));

        scan(scanner, "CAM14-T2");
        click(hub(), R.id.writing_sheets_layer);
        ScoreCard writing = next(ScoreCard.class);
        assertEquals("80022", writing.getIntent().getStringExtra("ttaken_id"));
        // the writing test's band, as the teacher marked it
        await(() -> shows(writing, "Band 6.5"));
        assertTrue(shows(writing, "IELTS Writing Task 1: Process diagram"));

        // This numeric code leads to a video lesson, and its hub forwards to the player.
        scan(scanner, "4207");
        hub();
        assertEquals(server.url() + "/files/lesson.mp4", next(VideoPlayerExo.class).getIntent().getStringExtra("video_link"));

        // url- codes skip the hub: the rest opens in a browser with beta_id and callfrom=scan
        // appended.
        scan(scanner, "url-https://books.example/ielts14");
        Intent page = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://books.example/ielts14?beta_id=5001&callfrom=scan", page.getDataString());
        // a page address printed without its scheme
        scan(scanner, "url-books.example/ielts14");
        assertEquals("http://books.example/ielts14?beta_id=5001&callfrom=scan", shadowOf((Application) app).getNextStartedActivity().getDataString());
    }

    @Test
    public void lockedPartsSayWhyAndAnUnknownCodeClosesTheHub() throws Exception {
        SimpleScannerActivity scanner = openScanner("ravi.free", "free4ravi");
        scan(scanner, "CAM14-T1");
        BarcodeDetails hub = hub();
        click(hub, R.id.book_sol_layer);
        // For the free account the card stays locked and a snackbar says what opens it.
        await(() -> "Listen to every audio section to open the book solution".equals(snackbar(hub)));

        scan(scanner, "ZZ-99");
        BarcodeDetails unknown = hub();
        // The unknown code's message shows in CommonUtil's shared dialog, and its positive button
        // closes the hub.
        assertTrue(shows(CommonUtil.alertDialog.getWindow().getDecorView(), "No test found for the code ZZ-99"));
        CommonUtil.alertDialog.findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(unknown.isFinishing());
    }
}
