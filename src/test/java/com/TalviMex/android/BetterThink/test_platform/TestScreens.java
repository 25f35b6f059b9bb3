package com.TalviMex.android.BetterThink.test_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.ServerTest;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Opens the test screens as the app does. Under Robolectric the WebView runs no JavaScript, so
 * the tests play the test page (assets/index.html): {@link PageView} keeps the JavaScript the app
 * sends it, and the tests call the bridge as the page does.
 */
@Config(shadows = TestScreens.PageView.class)
public abstract class TestScreens extends ServerTest {

    /** The WebView, keeping each "javascript:" URL the app loads into the page. */
    @Implements(WebView.class)
    public static class PageView extends ShadowWebView {
        public static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (url.startsWith("javascript:")) {
                scripts.add(url.substring("javascript:".length()));
            }
            super.loadUrl(url);
        }
    }

    protected TestPlatform player;
    protected TestTakingFragment fragment;
    protected JavascriptBridge page;

    @Before
    public void newPage() {
        PageView.scripts.clear();
        CommonUtil.alertDialog = null;  // CommonUtil keeps the last dialog of an earlier test
        signIn("ravi.kumar", "5001");
    }

    protected static Intent infoIntent(String testId, int lang) {
        // as the test lists open it (OpenInfoRunnable)
        return new Intent().putExtra("test_id", testId).putExtra("lang", lang).putExtra("isMock", 0)
                .putExtra("main_cat_id", "100240").putExtra("came_from_upcoming", 0)
                .putExtra("no_entry_in_database", true).putExtra("main_cat_name", "Mock tests");
    }

    /** Opens a test's info screen and waits for the test to be shown. */
    protected TestInfo openInfo(String testId, int lang) throws InterruptedException {
        return openInfo(infoIntent(testId, lang));
    }

    protected TestInfo openInfo(Intent intent) throws InterruptedException {
        TestInfo info = Robolectric.buildActivity(TestInfo.class, intent.setClass(app, TestInfo.class)).setup().get();
        await(() -> text(info, R.id.nametest).length() > 0);
        return info;
    }

    /** Starts a test from its info screen, past the start dialog, with the test page loaded. */
    protected void startTest(String testId) throws InterruptedException {
        startTest(infoIntent(testId, 1));
    }

    protected void startTest(Intent infoIntent) throws InterruptedException {
        TestInfo info = openInfo(infoIntent);
        info.findViewById(R.id.startbtn).performClick();
        play(shadowOf(info).getNextStartedActivity());
    }

    /** Opens the test player as asked, taps "Start Now" and lets the page load. */
    protected void play(Intent intent) {
        player = Robolectric.buildActivity(TestPlatform.class, intent).setup().get();
        fragment = (TestTakingFragment) player.getSupportFragmentManager().findFragmentByTag("TestView");
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start Now", ((TextView) start.findViewById(R.id.dialog_pos_btn)).getText().toString());
        start.findViewById(R.id.dialog_pos_btn).performClick();
        assertEquals("file:///android_asset/index.html", shadowOf(fragment.webView).getLastLoadedUrl());
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, "file:///android_asset/index.html");
        page = (JavascriptBridge) shadowOf(fragment.webView).getJavascriptInterface("interface_obj");
    }

    /** The page moves to a question (index in the whole test, section, index in the section). */
    protected void show(int index, int section, int inSection) {
        page.saveInDB(index, section, inSection);
        page.setQueText((index + 1) + " of " + fragment.totalQuestions);
        idle();
    }

    protected void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Evaluates from the menu and confirms; the page then computes the result, as index.html does. */
    protected Intent evaluate(int correct, int unattempted, int wrong, int total, float score, String details) {
        shadowOf(player).clickMenuItem(R.id.evaluate_test);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want to evaluate this test?", text(confirm.findViewById(R.id.dialog_message)));
        confirm.findViewById(R.id.dialog_pos_btn).performClick();
        idle();
        assertTrue(PageView.scripts.contains("calculateResult()"));
        page.saveTestInfo(correct, unattempted, wrong, total, 100 * correct / total, score);
        idle();
        assertTrue(PageView.scripts.contains("saveTestDetails()"));
        page.saveTestDetails(details);
        return shadowOf(player).getNextStartedActivity();
    }

    /** TestUploadMiddle tells the result after the upload; on success it leads to the score card. */
    protected ScoreCard scoreCardAfter(TestUploadMiddle upload) throws Exception {
        runQueuedUpload();
        await(() -> text(upload, R.id.redirecting_txt).equals("Redirecting to Scorecard..."));
        tick(2);
        Intent next = shadowOf(upload).getNextStartedActivity();
        ScoreCard card = Robolectric.buildActivity(ScoreCard.class, next).setup().get();
        await(() -> card.findViewById(R.id.card).isShown());
        return card;
    }
}
