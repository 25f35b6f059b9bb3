package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.test_platform.JavascriptBridge;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.test_platform.TestPlatform;
import com.TalviMex.android.BetterThink.test_platform.TestScreens;
import com.TalviMex.android.BetterThink.test_platform.TestTakingFragment;

import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A written answer with an apostrophe and a line break, left in a test and resumed from the dashboard. */
@Config(shadows = TestScreens.PageView.class)
public class WrittenAnswerTest extends HomeTabsTest {
    private TestPlatform player;

    private View aptitudeTest(HomePage home) {
        return rowOf(home.findViewById(R.id.listview_recommend), "Aptitude Mock Test 1");
    }

    /** Takes the test from its dashboard row: its info screen, "Start Now" and the page loaded (the test page's bridge). */
    private JavascriptBridge play(HomePage home) throws InterruptedException {
        tap(aptitudeTest(home), "Take Test");
        TestInfo info = next(TestInfo.class);
        await(() -> shows(info, "Aptitude Mock Test 1"));
        click(info, R.id.startbtn);
        player = next(TestPlatform.class);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_pos_btn).performClick();
        TestTakingFragment test = (TestTakingFragment) player.getSupportFragmentManager().findFragmentByTag("TestView");
        shadowOf(test.webView).getWebViewClient().onPageFinished(test.webView, "file:///android_asset/index.html");
        return (JavascriptBridge) shadowOf(test.webView).getJavascriptInterface("interface_obj");
    }

    @Test
    public void theAnswerReachesThePageAgainOnResume() throws Exception {
        HomePage home = home();
        await(() -> shows(home, "Aptitude Mock Test 1"));
        aptitudeTest(home).findViewById(R.id.download).performClick();
        await(() -> find(aptitudeTest(home), "Take Test") != null);
        JavascriptBridge page = play(home);

        String written = "It's the river's mouth.\nThe sea is near.";
        page.saveInDB(5, 1, 2);  // the page shows the written question
        page.descriptiveQue("");
        idle();
        type(player, R.id.descriptiveAns, written);
        page.setSelectedOption(page.getDescriptiveAnswer(5));
        shadowOf(player).clickMenuItem(R.id.save_and_exit);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_pos_btn).performClick();
        page.saveScoreNew(written, false, "5023", true, 3);

        TestScreens.PageView.scripts.clear();
        play(home);
        String sent = TestScreens.PageView.scripts.stream().filter(s -> s.startsWith("getAnsValues(")).findFirst().get();
        String value = sent.substring("getAnsValues(".length(), sent.length() - 1);
        // a script string: one line, read back as the answers kept
        assertFalse(value.contains("\n"));
        assertEquals("u|u|u|u|u|" + written, new JSONTokener(value).nextValue());
    }
}
