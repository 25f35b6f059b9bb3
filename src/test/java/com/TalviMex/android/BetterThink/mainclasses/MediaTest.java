/*
 * Tests the media screens on top of MediaScreensTest, which supplies three-second media and a
 * signed-in student. The screens covered are the book solution that pages through questions, the
 * audio sections screen with its rules on order and replay, the screen of parts within a section,
 * and the video player that returns a result when done. Screens are built by hand from the intents
 * that earlier screens recorded as started, and results are fed back with receiveResult, since
 * Robolectric opens no activity itself. Time passes only when the main looper is idled, and
 * dialogs are read through ShadowDialog.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Book solutions, audio sections and their parts, and the video player. */
public class MediaTest extends MediaScreensTest {

    /** The audio test 802 as a test code's audio card hands it to its sections. */
    private Intent audioSections() throws Exception {
        // Passes the whole entry 802 of the audio data as av_data, together with its name and id.
        JSONObject audio = new JSONObject(BackendServer.read("media/audio.json")).getJSONObject("802");
        return new Intent(app, BarcodeAudio.class).putExtra("av_data", audio.toString())
                .putExtra("test_name", audio.getString("test_name")).putExtra("test_id", "802");
    }

    /**
     * Returns the HTML last loaded into the web view, or an empty string before any load, so polls
     * can call contains without a null check.
     */
    private static String page(BookSolution solution) {
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) solution.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        return shown == null ? "" : shown.data;
    }

    @Test
    public void bookSolutionExplainsEachQuestionWithItsAudioAndVideo() throws Exception {
        JSONObject test = new JSONObject(BackendServer.read("media/solutions.json")).getJSONObject("801");
        // The card copies the test's fields as strings and adds type 0 and success 1. Its qids
        // give the grid its three circles.
        JSONObject card = new JSONObject().put("type", 0).put("success", 1).put("test_id", "801");
        for (String key : new String[]{"test_name", "num_ques", "maxscore", "total_time", "qids"}) {
            card.put(key, test.getString(key));
        }
        Intent open = new Intent(app, BookSolution.class).putExtra("data", card.toString()).putExtra("test_id", "801");
        BookSolution solution = Robolectric.buildActivity(BookSolution.class, open).setup().get();
        RecyclerView grid = solution.findViewById(R.id.ques_recycler);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Tapping the second circle fetches question 4102. Next and back then step through
        // questions 3, 2 and 1.
        row(grid, 1).findViewById(R.id.ques_circle).performClick();
        await(() -> page(solution).contains("Question 2"));
        assertEquals("4102", server.calls("question_detail").get(0).field("question_id"));
        // The audio bar stays hidden until the play button is pressed.
        assertEquals(View.GONE, solution.findViewById(R.id.audio_layer).getVisibility());
        solution.findViewById(R.id.next_layer).performClick();
        await(() -> page(solution).contains("Question 3"));
        solution.findViewById(R.id.back_layer).performClick();
        await(() -> page(solution).contains("Question 2"));
        solution.findViewById(R.id.back_layer).performClick();
        await(() -> page(solution).contains("Question 1"));
        // The figure link in the page is resolved against the test server's address.
        assertTrue(page(solution).contains(server.url() + "/files/solution_figure.png"));

        solution.findViewById(R.id.ButtonTestPlayPause).performClick();
        assertEquals(View.VISIBLE, solution.findViewById(R.id.audio_layer).getVisibility());
        solution.findViewById(R.id.video_fab).performClick();
        Intent video = shadowOf(solution).getNextStartedActivity();
        assertEquals(VideoPlayerExo.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url() + "/files/lesson.mp4", video.getStringExtra("video_link"));
    }

    /** How many of the dialogs shown so far said this (open or closed since). */
    private static long said(String text) {
        // Counts every dialog shown so far, closed ones included, that has a dialog_message view.
        // This lets a test see that the same message was shown twice.
        return ShadowDialog.getShownDialogs().stream().map(dialog -> (TextView) dialog.findViewById(R.id.dialog_message))
                .filter(message -> message != null && text.contentEquals(message.getText())).count();
    }

    @Test
    public void audioSectionsAndTheSectionOfPartsPlayInTurnAndOpenTheSolutionAtTheEnd() throws Exception {
        ActivityController<BarcodeAudio> screen = Robolectric.buildActivity(BarcodeAudio.class, audioSections()).setup();
        BarcodeAudio sections = screen.get();
        RecyclerView rows = sections.findViewById(R.id.audio_recycler);
        // Row 2 is refused before row 1 has been heard.
        row(rows, 2).performClick();
        assertTrue(dialogShows("The section can only be played sequentially."));
        tapInDialog("OK");

        row(rows, 1).performClick();
        await(() -> shows(sections, "Section 1"));
        // Playing row 1 to its end marks it heard. Tapping it again is then refused, and row 2 now
        // opens the screen of parts.
        playToTheEnd();
        row(rows, 1).performClick();
        assertTrue(dialogShows("You have already listened this section"));
        tapInDialog("OK");

        // the section of parts: each part and its questions play one after another
        row(rows, 2).performClick();
        BarcodeAudioDetail parts = Robolectric.buildActivity(BarcodeAudioDetail.class, shadowOf(sections).getNextStartedActivity()).setup().get();
        RecyclerView circles = parts.findViewById(R.id.rec_quesList);
        // The parts screen asks before it starts. Yes plays the first part, then each question
        // circle plays in turn and its played count becomes 1.
        assertTrue(dialogShows("Are you ready to begin?"));
        tapInDialog("Yes");
        await(() -> shows(parts, "Questions 11 and 12: choose A, B or C"));
        playToTheEnd();
        for (int question : new int[]{1, 2}) {
            row(circles, question).performClick();
            playToTheEnd();
            assertEquals(1, parts.partList.get(question).getPlayed());
        }
        // After the last question of a part the screen offers the next part, and its single
        // question at circle 4 ends the section.
        assertTrue(dialogShows("Do you want to continue to the next part?"));
        tapInDialog("Yes");
        await(() -> shows(parts, "Question 13: complete the notes"));
        playToTheEnd();
        row(circles, 4).performClick();
        playToTheEnd();
        assertTrue(dialogShows("Section completed, Move to next section?"));
        tapInDialog("OK");
        assertTrue(parts.isFinishing());
        screen.pause().resume();
        // Pausing and resuming after the parts close must not yet ask for the solution, because
        // the video section is still unheard.
        assertEquals(0, server.calls("enable_solution").size());

        // the last section's video; the screen asks for the solution on its result and again as it resumes
        row(rows, 3).performClick();
        // Row 3 starts the video for a result. Four seconds outlast the three-second media, and
        // the player's result is then handed back between pause and resume, as the platform would
        // do.
        Intent video = shadowOf(sections).getNextStartedActivityForResult().intent;
        VideoPlayerExo player = Robolectric.buildActivity(VideoPlayerExo.class, video).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.pause();
        shadowOf(sections).receiveResult(video, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        screen.resume();
        String open = "You have listened to every section. The book solution of Cambridge IELTS 14 - Listening Test 2 is now open.";
        // The open message must appear twice, once on the result and once on resume. The second
        // enable_solution call carries beta_id 5001.
        await(() -> said(open) == 2);
        assertEquals("5001", server.calls("enable_solution").get(1).field("beta_id"));
        tapInDialog("OK");
        assertTrue(sections.isFinishing());
    }

    @Test
    public void aPracticeSectionOffersItsTranscriptOnceHeardAndAQuestionWithoutExplanationSaysSo() throws Exception {
        BarcodeAudio sections = Robolectric.buildActivity(BarcodeAudio.class, audioSections()).setup().get();
        RecyclerView rows = sections.findViewById(R.id.audio_recycler);
        // Before the practice row has been heard, its menu leaves the transcript hidden. After the
        // row plays, the same menu shows the transcript, and back returns to the list.
        row(rows, 0).findViewById(R.id.menu_ic).performClick();
        assertEquals(View.GONE, sections.findViewById(R.id.transcript_web).getVisibility());
        row(rows, 0).performClick();
        await(() -> shows(sections, "Practice"));
        playToTheEnd();
        row(rows, 0).findViewById(R.id.menu_ic).performClick();
        WebView transcript = sections.findViewById(R.id.transcript_web);
        assertEquals(View.VISIBLE, transcript.getVisibility());
        assertEquals("<p>Receptionist: Good morning, Riverside Hotel.</p>", shadowOf(transcript).getLastLoadDataWithBaseURL().data);
        sections.onBackPressed();
        assertEquals(View.VISIBLE, rows.getVisibility());

        // The card's only question id, 9999, has no explanation, so the screen shows its error
        // message instead of a page.
        JSONObject card = new JSONObject().put("test_name", "Reading Test 9").put("num_ques", "1").put("maxscore", "1")
                .put("total_time", "20").put("qids", "9999");
        Intent open = new Intent(app, BookSolution.class).putExtra("data", card.toString()).putExtra("test_id", "801");
        BookSolution solution = Robolectric.buildActivity(BookSolution.class, open).setup().get();
        row(solution.findViewById(R.id.ques_recycler), 0).findViewById(R.id.ques_circle).performClick();
        await(() -> solution.findViewById(R.id.error_message).isShown());
        assertTrue(shows(solution, "No explanation for this question yet"));
    }

    @Test
    public void videoPlaysItsLinkAndReturnsToItsCallerAtTheEnd() {
        // Asks the player to close after completion and passes pos 2. After one second of
        // three-second media the player is still open; after four it has finished with RESULT_OK
        // and returns the same pos.
        Intent open = new Intent(app, VideoPlayerExo.class).putExtra("video_link", "https://media.example/files/lesson.mp4")
                .putExtra("isCloseAfterCompletion", true).putExtra("pos", 2);
        VideoPlayerExo player = Robolectric.buildActivity(VideoPlayerExo.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!player.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(2, shadowOf(player).getResultIntent().getIntExtra("pos", -1));
    }
}
