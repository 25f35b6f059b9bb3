/*
 * Delivers push messages through the Firebase path and checks the notification each shows, the
 * screen its tap opens, and the inbox of kept messages. Pushes come in through push or
 * pushForRavi, and shown(title) finds the posted notification. Sending a notification's content
 * intent acts as the user's tap. The inbox tests keep messages with save set to 1, open the inbox
 * from the drawer, and act on RecyclerView rows found by title.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.MyProfile;
import com.TalviMex.android.BetterThink.mainclasses.MyTests;
import com.TalviMex.android.BetterThink.mainclasses.NotificationActivity;
import com.TalviMex.android.BetterThink.mainclasses.NotificationWebView;
import com.TalviMex.android.BetterThink.mainclasses.RateYourCenter;
import com.TalviMex.android.BetterThink.mainclasses.UploadCertificate;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push messages as Firebase delivers them, their notifications and the inbox. */
public class NotificationsTest extends SignedInTest {

    /** The user taps the notification: the screen it opens. */
    private Activity tap(String title) throws Exception {
        // Sending the pending intent starts its target screen, which next returns.
        shown(title).contentIntent.send();
        return next();
    }

    @Test
    public void aPushOfEachTypeIsShownAndOpensItsScreen() throws Exception {
        storeSignedIn();
        launch();
        // Each row holds the type, then the title, then key/value pairs of push data. Type 2,
        // which opens a browser, is checked in the next test.
        String[][] pushes = {
            {"0", "Diwali offer", "link", server.url() + "/mobile/offers.php"},
            {"1", "Welcome back"},
            {"3", "Your score card is ready", "cat_id", "601", "test_id", "101", "ttaken_id", "70001", "handle", "1", "cat_name", "Aptitude", "isMock", "1"},
            {"4", "New tests scheduled"},
            {"5", "Your certificate", "image_link", server.url() + "/files/certificate_5001.png"},
            {"6", "Try the GK test", "test_id", "102", "lang", "2", "isMock", "0", "cat_id", "601", "cat_name", "Aptitude"},
            {"7", "How was your class?"},
            {"8", "New resources", "tab", "4"},
            {"9", "Update your photo"},
            {"10", "Challenge of the week", "link", "/mobile/challenge_zone.php"},
        };
        // Kept in the same order as pushes, so screens[i] is the screen that type pushes[i][0]
        // must open.
        Class<?>[] screens = {NotificationWebView.class, HomePage.class, ScoreCard.class, MyTests.class, UploadCertificate.class,
            TestInfo.class, RateYourCenter.class, HomePage.class, MyProfile.class, WebLinkNew.class};
        for (int i = 0; i < pushes.length; i++) {
            // Drops the type and title. For the type 3 row, the 14 strings left form seven
            // key/value pairs.
            String[] more = java.util.Arrays.copyOfRange(pushes[i], 2, pushes[i].length);
            pushForRavi(pushes[i][0], pushes[i][1], more);
            Activity opened = tap(pushes[i][1]);
            assertEquals(pushes[i][1], screens[i], opened.getClass());
            // Every opened screen must receive the push title as its title extra.
            assertEquals(pushes[i][1], opened.getIntent().getStringExtra("title"));
            // Of the two pushes that open HomePage, only type 8 carries data (tab 4), so only that
            // one checks the pager moved to index 4.
            if (opened instanceof HomePage && pushes[i].length > 2) {
                assertEquals(4, ((HomePage) opened).viewPager.getCurrentItem());
            }
        }
    }

    @Test
    public void aBrowserPushAPicturePushAndOnesNotKeptOrForSomeoneElse() throws Exception {
        storeSignedIn();
        launch();
        // Type 2 carries an outside link. The user_id 5001 is the id sign-in stores as beta_id.
        push("type", "2", "title", "Read our blog", "message", "Five tips", "user_id", "5001", "link", "https://blog.example/tips");
        shown("Read our blog").contentIntent.send();
        // The tap opens the link with ACTION_VIEW in a browser rather than in an app screen.
        Intent browser = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://blog.example/tips", browser.getDataString());

        pushForRavi("1", "Toppers of the week", "image", server.url() + "/files/student.png");
        // An image extra attaches a picture to the notification, and without one no picture is
        // attached.
        assertTrue(shown("Toppers of the week").extras.containsKey(Notification.EXTRA_PICTURE));
        pushForRavi("1", "Class cancelled");
        assertFalse(shown("Class cancelled").extras.containsKey(Notification.EXTRA_PICTURE));

        // This push is saved for another user id, so it must not appear in Ravi's inbox.
        push("type", "1", "title", "For Asha", "message", "Hello", "user_id", "5002", "save", "1");
        pushForRavi("1", "Kept", "save", "1");
        // Waits for the last push to be posted before opening the inbox.
        shown("Kept");
        drawerItem((HomePage) launch(), R.id.nav_notifications);
        NotificationActivity inbox = next(NotificationActivity.class);
        assertTrue(shows(inbox, "Kept"));
        assertFalse(shows(inbox, "For Asha"));
        // This message had no save flag, so it is not kept.
        assertFalse(shows(inbox, "Class cancelled"));
    }

    /** The inbox row with this title. */
    private static View row(NotificationActivity inbox, String title) {
        // Only children currently laid out are searched, so a row scrolled off screen is reported
        // as not listed.
        RecyclerView rows = inbox.findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    @Test
    public void inboxListsKeptMessagesOpensThemAndDeletesTheChosenOnes() throws Exception {
        storeSignedIn();
        HomePage home = (HomePage) launch();
        // The assertion below expects the page to load from the fake server's address at this
        // path, not from the host written in the link.
        pushForRavi("0", "Diwali offer", "save", "1", "link", "https://portal.example/mobile/offers.php");
        pushForRavi("7", "How was your class?", "save", "1");
        pushForRavi("4", "New tests scheduled", "save", "1");
        // Waiting for the last of the three makes sure all of them were posted and saved.
        shown("New tests scheduled");

        drawerItem(home, R.id.nav_notifications);
        NotificationActivity inbox = next(NotificationActivity.class);
        row(inbox, "Diwali offer").performClick();
        NotificationWebView page = next(NotificationWebView.class);
        assertEquals("Diwali offer", page.getTitle().toString());
        assertEquals(server.url() + "/mobile/offers.php", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        row(inbox, "How was your class?").performClick();
        next(RateYourCenter.class);

        // After the long click, taps choose rows instead of opening them. The count below expects
        // Diwali offer and New tests scheduled to be deleted, leaving only How was your class?.
        row(inbox, "Diwali offer").performLongClick();
        row(inbox, "Diwali offer").performClick();
        row(inbox, "New tests scheduled").performClick();
        // the delete item of the inbox's action bar
        ((Toolbar) inbox.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Confirms the delete dialog, and idle lets the list refresh before it is counted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ((RecyclerView) inbox.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue(shows(inbox, "How was your class?"));
    }
}
