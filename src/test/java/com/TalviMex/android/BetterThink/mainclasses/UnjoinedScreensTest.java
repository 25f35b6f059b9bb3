/*
 * Opens activities straight from Robolectric, with no other screen leading to them, and checks
 * that each still does its job. The checks read shadow state: the WebView's last load, the media
 * player's source, the recorder's output path, dialogs and snackbars, and the calls the test
 * backend recorded. Time-driven steps are run by idling the main looper for set durations.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The screens that nothing starts (README: the reached screens they repeat) still do their jobs. */
public class UnjoinedScreensTest extends StudentTest {

    @Test
    public void offerPageLoadsItsLinkOrItsHtml() {
        // The link names another host, but the assertion expects the test server's base with the
        // same path. The test passes only when the page is loaded from server.url().
        Intent offer = new Intent(app, WebViewOffer.class).putExtra("link", "https://portal.example/offers/diwali.html")
                .putExtra("header_txt", "Diwali offer").putExtra("is_header", 1).putExtra("ttaken_id", "77");
        WebViewOffer page = Robolectric.buildActivity(WebViewOffer.class, offer).setup().get();
        assertEquals("Diwali offer", page.getTitle().toString());
        assertEquals(server.url() + "/offers/diwali.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // A link that is HTML markup, together with the audio flag, is loaded as data rather than
        // as a URL. Idling runs the queued main-thread work before the shadow is read.
        Intent html = new Intent(app, WebViewOffer.class).putExtra("link", "<p>Listen again</p>").putExtra("audio", "1");
        WebViewOffer audio = Robolectric.buildActivity(WebViewOffer.class, html).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<p>Listen again</p>", shadowOf((WebView) audio.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void spokenQuizPlaysTheQuestionThenBeepsAndRecordsTheAnswer() throws Exception {
        // Every media source reports a length of 2000 ms and no preparation delay, so the clip's
        // end comes at a known time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        NotifcationQuiz quiz = Robolectric.buildActivity(NotifcationQuiz.class).setup().get();
        shadowOf(quiz.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Submit starts the question audio, and its source must be the quiz clip on the test
        // server.
        quiz.findViewById(R.id.submit).performClick();
        await(() -> quiz.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(server.url() + "/onlinetest/121900/35.mp3"), shadowOf(quiz.mediaPlayer).getDataSource());

        // 2100 ms passes the end of the 2000 ms clip. Three more seconds make the timer visible,
        // and one more second gives the recorder its output file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.timer).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(quiz.recorder).getOutputPath().endsWith("pte_rec/test/test.3gp"));

        // Stopping drops the recorder, which leaves the field null, and hides the timer again.
        quiz.findViewById(R.id.stop).performClick();
        assertNull(quiz.recorder);
        assertEquals(View.GONE, quiz.findViewById(R.id.timer).getVisibility());
    }

    @Test
    public void olderInboxConfirmsADeleteAndStaysEmpty() throws Exception {
        Notifications inbox = Robolectric.buildActivity(Notifications.class).setup().get();
        // Delete asks for confirmation. After it is accepted, the list still shows its empty text.
        inbox.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive).performClick();
        assertTrue(shows(inbox, "No record found"));
    }

    @Test
    public void centreReviewsAreListed() throws Exception {
        // The centre id and name arrive as extras. The name becomes the title, and the id selects
        // the reviews.
        Intent open = new Intent(app, CenterReviews.class).putExtra("center_id", "101").putExtra("centre_name", "BetterThink Deccan");
        CenterReviews reviews = Robolectric.buildActivity(CenterReviews.class, open).setup().get();
        await(() -> shows(reviews, "great teachers and mock tests"));

        assertEquals("BetterThink Deccan", reviews.getTitle().toString());
        assertTrue(shows(reviews, "Rohan Joshi"));
        RecyclerView list = reviews.findViewById(R.id.common_recycler);
        // The second row's rating must be exactly 4, with a delta of 0. This needs at least two
        // rows laid out.
        assertEquals(4f, ((RatingBar) list.getChildAt(1).findViewById(R.id.rating_bar)).getRating(), 0);
    }

    @Test
    public void olderForgotPasswordScreensSendTheUserName() throws Exception {
        // The older screen answers with a message that shows the account's email. The newer one
        // reports an unknown name.
        ForgotPassword older = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        ((EditText) older.findViewById(R.id.input_email)).setText("ravi.kumar");
        older.findViewById(R.id.forgot_password_submit).performClick();
        await(() -> "We have sent a link to reset your password to ravi.kumar@example.com".equals(snackbar(older)));

        ForgotPasswordNew newer = Robolectric.buildActivity(ForgotPasswordNew.class).setup().get();
        ((EditText) newer.findViewById(R.id.input_email)).setText("nobody");
        newer.findViewById(R.id.forgot_password_submit).performClick();
        await(() -> "No account found for nobody".equals(snackbar(newer)));
        // The newer screen makes the second forgot_password call, because the older screen made
        // the first.
        assertEquals("nobody", server.calls("forgot_password").get(1).field("user_name"));
    }
}
