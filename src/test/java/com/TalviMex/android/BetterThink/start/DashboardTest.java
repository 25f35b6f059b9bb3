/*
 * Tests the home dashboard for both paid and free students. They cover the skill rings, the
 * recommended tests with their download, take, resume and upload actions, the last pushed message,
 * and the contest promotion. Some tests first seed the local database or app data folder, so that
 * the dashboard finds notifications, downloaded media or half-taken tests on launch. Others sign
 * in as the free account to see the diagnostic test, the no-centre link and the city box that
 * leads to the nearest-centre list. Each action is checked by the activity it starts or the server
 * call it makes.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.mainclasses.TopWinner;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.nearest_center.NearestCentreList;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.test_platform.TestPlatform;
import com.TalviMex.android.BetterThink.test_platform.TestUploadMiddle;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import at.grabner.circleprogress.CircleProgressView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The dashboard, and the nearest centre from its city box. */
public class DashboardTest extends HomeTabsTest {

    /** The row of the dashboard's recommendations that shows this test. */
    private static View recommendation(HomePage home, String test) {
        return rowOf(home.findViewById(R.id.listview_recommend), test);
    }

    @Test
    public void dashboardRecommendsTestsToDownloadAndTake() throws Exception {
        storeSignedIn();
        // A message pushed earlier, kept by the push service
        ContentValues pushed = new ContentValues();
        pushed.put("notification_received_id", "5001");
        pushed.put("title", "Mock test results are out");
        pushed.put("message", "See your score card");
        pushed.put("date", "2024-03-05 10:00:00");
        pushed.put("type", 1);
        // A row in the Notifications table is what the dashboard shows as its last message.
        CommonUtil.getDatabase(app).insertRow("Notifications", pushed);
        HomePage home = (HomePage) launch();

        // Skills of the schedule's subjects and of the writing test marked, the tests to take next, the contest's leaders, the last message
        await(() -> shows(home, "Aptitude Mock Test 1"));
        assertTrue(shows(home, "PTE"));
        // The fourth paid ring shows the marked writing score, 72%, with the IELTS Writing skill
        // as its label.
        assertEquals("72%", ((CircleProgressView) home.findViewById(R.id.circle_4p)).getShownText());
        assertEquals("IELTS Writing", ((TextView) home.findViewById(R.id.tv_circle_4p)).getText().toString());
        assertTrue(shows(home, "Missed on 08 Jan 2024"));
        assertTrue(shows(home, "Missed on 15 Jan 2024"));
        assertTrue(shows(home, "Challenge Zone"));
        assertTrue(shows(home, "8.5"));
        assertTrue(shows(home, "Mock test results are out"));

        // The first is downloaded with its media, then taken
        View first = recommendation(home, "Aptitude Mock Test 1");
        first.findViewById(R.id.download).performClick();
        // Once the download finishes, the row changes its button to Take Test and hides the
        // download icon.
        await(() -> find(recommendation(home, "Aptitude Mock Test 1"), "Take Test") != null);
        assertFalse(recommendation(home, "Aptitude Mock Test 1").findViewById(R.id.download).isShown());
        // The media is saved in the app data folder as media_ plus the test id, here
        // media_101.zip.
        assertTrue(new File(CommonUtil.getAppDataDir(app) + "media_101.zip").exists());
        // The test download is made for the stored user, 5001.
        assertEquals("5001", server.calls("test_json").get(0).field("user_id"));
        tap(recommendation(home, "Aptitude Mock Test 1"), "Take Test");
        // the test's info screen, reached from the start
        TestInfo info = next(TestInfo.class);
        assertEquals("101", info.getIntent().getStringExtra("test_id"));

        // The Challenge Zone plays in the app, signed in
        tap(recommendation(home, "Challenge Zone"), "Play");
        Intent zone = started();
        assertEquals(WebLinkNew.class.getName(), zone.getComponent().getClassName());
        // The contest page is opened in the in-app web screen with auto login set to 1.
        assertEquals(1, zone.getIntExtra("get_auto_login", 0));

        // The last message opens the inbox
        forgetStarted();
        home.findViewById(R.id.notification_layer).performClick();
        assertEquals("com.TalviMex.android.BetterThink.mainclasses.NotificationActivity", started().getComponent().getClassName());
    }

    @Test
    public void aTestWhoseMediaIsOnTheDeviceLeavesTheNextDownloadFree() throws Exception {
        storeSignedIn();
        // the media of test 101, left on the device by an earlier download
        new File(CommonUtil.getAppDataDir(app)).mkdirs();
        // The zip is fetched from the test server and written where a download would leave it,
        // before the dashboard launches.
        try (InputStream media = new URL(server.url() + "/onlinetest/media_101.zip").openStream()) {
            Files.copy(media, Paths.get(CommonUtil.getAppDataDir(app) + "media_101.zip"));
        }
        HomePage home = (HomePage) launch();
        await(() -> shows(home, "Aptitude Mock Test 1"));

        recommendation(home, "Aptitude Mock Test 1").findViewById(R.id.download).performClick();
        await(() -> find(recommendation(home, "Aptitude Mock Test 1"), "Take Test") != null);
        recommendation(home, "IELTS Academic Practice").findViewById(R.id.download).performClick();
        await(() -> find(recommendation(home, "IELTS Academic Practice"), "Take Test") != null);
        // Each download still makes its own test_json call, one for each of the two tests, so the
        // count is 2.
        assertEquals(2, server.calls("test_json").size());
    }

    @Test
    public void aTestBegunResumesAndAFinishedOneUploads() throws Exception {
        storeSignedIn();
        // Test 101 was begun and left, test 104 finished but not uploaded (as the player leaves them)
        DatabaseManager database = CommonUtil.getDatabase(app);
        for (String test : new String[]{"101", "104"}) {
            // Both tests are stored as downloaded for user 5001, with the same values apart from
            // the id.
            database.insertTestJson("5001", "601", test, "{}", 1, 1, "Test " + test, 6, "10:00", 600, 1, 0, 1);
            // The taken record id is 7 followed by the test id, so 7101 and 7104, and these are
            // the ids the started intents must carry.
            database.insertTtakenRecord("5001", test, "7" + test);
            ContentValues answer = new ContentValues();
            answer.put("user_id", "5001");
            answer.put("test_id", test);
            // Only test 104 is marked finished, so its row offers Upload while test 101 offers
            // Resume.
            answer.put("test_clicked_as_finished", test.equals("104") ? "1" : "0");
            database.insertRow("resume_test", answer);
        }
        HomePage home = (HomePage) launch();
        await(() -> shows(home, "Resume") && shows(home, "Upload"));

        tap(recommendation(home, "Aptitude Mock Test 1"), "Resume");
        // Resuming reopens the test player with the stored taken id, 7101.
        Intent resume = started();
        assertEquals(TestPlatform.class.getName(), resume.getComponent().getClassName());
        assertEquals("7101", resume.getStringExtra("ttaken_id"));
        forgetStarted();
        tap(recommendation(home, "IELTS Academic Practice"), "Upload");
        Intent upload = started();
        // A finished test goes to the upload screen instead of the player, with taken id 7104.
        assertEquals(TestUploadMiddle.class.getName(), upload.getComponent().getClassName());
        assertEquals("7104", upload.getStringExtra("ttaken_id"));
    }

    @Test
    public void aStudentWithoutACentreFindsTheNearestFromTheCityBox() throws Exception {
        HomePage home = signInAs("ravi.free", "free4ravi");
        await(() -> shows(home, "Find your nearest centre"));
        assertTrue(shows(home, "No centre near you yet?"));

        AutoCompleteTextView city = home.findViewById(R.id.city);
        city.requestFocus();
        // The letters are appended one at a time, so the box sees three changes.
        for (String letter : new String[]{"M", "u", "m"}) {
            city.append(letter);
        }
        // a search for each letter typed, the last one's reply offered
        await(() -> server.calls("citySearch.php").size() == 3);
        // The suggestion adapter is set only after a reply, so the drop-down cannot be shown
        // before then.
        await(() -> city.getAdapter() != null);
        idle();
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Committing the completion picks the city as a tap on the suggestion would.
        city.onCommitCompletion(new CompletionInfo(0, 0, "Mumbai, Maharashtra"));
        click(home, R.id.go_nearest_center_btn);

        // the centres near the city, reached from the start
        NearestCentreList list = next(NearestCentreList.class);
        // The chosen city's latitude, 19.076, is passed to the list as a string, with a flag
        // saying the list came from the dashboard.
        assertEquals("19.076", list.getIntent().getStringExtra("latitude"));
        assertEquals("1", list.getIntent().getStringExtra("isCameFromDashboard"));
        grantAsked(list);
        await(() -> shows(list, "BetterThink Andheri"));
        // The third search carried all three letters typed, Mum.
        assertEquals("Mum", server.calls("citySearch.php").get(2).field("phrase"));
        assertEquals("Mumbai, Maharashtra", list.getIntent().getStringExtra("address"));
    }

    @Test
    public void aNewFreeStudentIsOfferedTheDiagnosticTestAndTheNoCentreLink() throws Exception {
        HomePage home = signInAs("ravi.free", "free4ravi");
        await(() -> shows(home, "Take the diagnostic test to find out where you stand"));

        click(home, R.id.no_center_btn);
        WebLink page = next(WebLink.class);
        // The no-centre button opens a server file in the web screen.
        assertEquals(server.url() + "/files/student.png", page.getIntent().getStringExtra("link"));

        click(home, R.id.diag_btn);
        TestInfo info = next(TestInfo.class);
        assertEquals("101", info.getIntent().getStringExtra("test_id"));
        // The diagnostic test is started without a local database entry, as the extra flag says.
        assertTrue(info.getIntent().getBooleanExtra("no_entry_in_database", false));
        // The diagnostic prompt hides once the test has been started from it.
        assertFalse(home.findViewById(R.id.diagnostic_layer).isShown());
    }

    @Test
    public void aFreeStudentSeesTheSkillsOfTheTestsTaken() throws Exception {
        // A submitted result for test 102 is set up before sign-in, so the dashboard treats that
        // test as taken.
        submitted("5003", "102", true);
        HomePage home = signInAs("ravi.free", "free4ravi");
        await(() -> home.findViewById(R.id.progress_layer_free).isShown());
        assertFalse(home.findViewById(R.id.progress_layer_paid).isShown());
        assertTrue(shows(home, "Aptitude"));
        // The first free ring shows the aptitude score from that result, 100%.
        assertEquals("100%", ((CircleProgressView) home.findViewById(R.id.circle_1f)).getShownText());
        // every ring has its skill's name, N/A where the student has taken none
        for (int ring : new int[]{R.id.circle_2f, R.id.circle_3f, R.id.circle_4f}) {
            assertEquals("N/A", ((CircleProgressView) home.findViewById(ring)).getShownText());
        }
        assertEquals("IELTS Writing", ((TextView) home.findViewById(R.id.tv_circle_4f)).getText().toString());
        // the test taken is no longer recommended
        assertTrue(shows(home, "Aptitude Mock Test 1"));
        // The general knowledge test, already taken, is left out of the recommendations.
        assertFalse(shows(home, "General Knowledge (English/Hindi)"));
    }

    @Test
    public void offlineTheDashboardReloadsOnceTheNetworkIsBack() throws Exception {
        storeSignedIn();
        setOnline(false);
        HomePage home = (HomePage) launch();
        // Offline, the dashboard shows only its reload tab and loads no recommendations.
        assertTrue(home.findViewById(R.id.reload_tab).isShown());
        assertFalse(shows(home, "Aptitude Mock Test 1"));

        setOnline(true);
        // The reload tab has to be tapped after the network returns, and the dashboard then loads
        // and hides the tab.
        click(home, R.id.reload_tab);
        await(() -> shows(home, "Aptitude Mock Test 1"));
        assertFalse(home.findViewById(R.id.reload_tab).isShown());
    }

    @Test
    public void thePromotionOfTheWinnersOpensTheirList() throws Exception {
        // the sign-in reply announces the contest's winners with the leader's photo
        signInAs("ravi.kumar", "secret123");
        // A one-element array lets the later lambda read the image found in the loop.
        ImageView[] promotion = new ImageView[1];
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Of the dialogs shown, the last one that is still showing and holds a promotion image
            // is kept.
            promotion[0] = dialog.isShowing() && dialog.findViewById(R.id.promotion_image) != null ? dialog.findViewById(R.id.promotion_image) : promotion[0];
        }
        // The leader's photo loads after the dialog opens, so the tap waits for the image.
        await(() -> promotion[0].getDrawable() != null);
        promotion[0].performClick();
        TopWinner winners = next(TopWinner.class);
        await(() -> shows(winners, "Meera Kulkarni"));
        // Opening the winners clears the show_promotional preference to 0.
        assertEquals(0, PreferenceHelper.getInt(app, "show_promotional"));
    }
}
