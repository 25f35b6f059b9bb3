/*
 * Robolectric tests that drive the app's catalogue screens against the test server started by
 * ServerTest. They check both what the screens show and which fields the requests carried. Each
 * test opens a screen, either as an activity or as a fragment hosted in a bare AppCompatActivity.
 * It then waits with await until the adapter holds the expected row count, and lays out rows to
 * read their text or click them. Started activities are read back from Robolectric's shadow, and
 * server.calls(action) returns the recorded requests of one action in order.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.IeltsReportFragment;
import com.TalviMex.android.BetterThink.fragments.IeltsTestsFragment;
import com.TalviMex.android.BetterThink.fragments.PendingFragment;
import com.TalviMex.android.BetterThink.model.PdfItem;
import com.TalviMex.android.BetterThink.model.PhaseData;
import com.TalviMex.android.BetterThink.model.Topic;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The test catalogue: missed tests, writing tests, sample writings, course pages, a topic's tests, winners. */
public class CatalogueTest extends StudentTest {

    @Before
    public void student() {
        // Every test starts signed in as the student; tests that need another account call signIn
        // over this one.
        signInStudent();
    }

    /** A tab of MyTests or IeltsActivity, in a screen of its own. */
    private static AppCompatActivity host(Fragment tab) {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow makes the fragment's views exist by the time host returns. A plain commit
        // would leave them for a later looper pass.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return screen;
    }

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static int rows(RecyclerView list) {
        // Gives zero before an adapter is set, so await can poll a list whose first reply has not
        // arrived yet.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row at a position, laid out on the screen. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only for positions it has laid out. The row is
        // therefore scrolled to, and the list measured and laid out at 480x400, before the lookup.
        // Without this, findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Topic aptitudeBasics() {
        // as TestDetails parses a topic of a pack's section
        Topic topic = new Topic();
        // Topic 401 has 3 tests. Its exam level id, 601, is expected back as main_cat_id when one
        // of its tests is started.
        topic.setTopicId("401");
        topic.setTopicName("Aptitude Basics");
        topic.setTests("3");
        topic.setExamLevelId("601");
        return topic;
    }

    @Test
    public void missedTestsComePageAfterPageAsTheListScrolls() throws Exception {
        PendingFragment missed = new PendingFragment();
        AppCompatActivity screen = host(missed);
        missed.loadPage();  // as MyTests does when its MISSED tab is chosen
        RecyclerView list = list(screen, R.id.PendingFragmentRecycler);
        // The first page holds 8 missed tests. The list stays empty until the reply lands.
        await(() -> rows(list) == 8);
        assertEquals("PTE Reading Practice", text(row(list, 0), R.id.tv_title));
        assertEquals("11 Mar 2024", text(row(list, 0), R.id.tv_date));

        // Scrolling far past the last row brings the end of the list into view, which loads the
        // next page: 2 more rows make 10.
        list.scrollBy(0, 4000);
        await(() -> rows(list) == 10);

        // The second combine_data request asks for page 2 and carries the signed-in user's id.
        assertEquals("2", server.calls("combine_data").get(1).field("current_page"));
        assertEquals("5001", server.calls("combine_data").get(1).field("user_id"));
        View last = row(list, 9);
        assertEquals("Aptitude Mock Test 1", text(last, R.id.tv_title));
        assertEquals("6 Questions", text(last, R.id.tv_question));
    }

    @Test
    public void withNothingMissedTheServersMessageShows() throws Exception {
        // This account has missed no tests, so the reply carries only a message, which the empty
        // view shows.
        signIn("asha.verma", "5002");
        PendingFragment missed = new PendingFragment();
        AppCompatActivity screen = host(missed);
        missed.loadPage();

        TextView empty = screen.findViewById(R.id.empty_view);
        await(() -> empty.isShown());
        assertEquals("You have not missed any test", empty.getText().toString());
    }

    @Test
    public void ieltsWritingTestsComePageAfterPageAndOpenTheSheetUpload() throws Exception {
        AppCompatActivity screen = host(new IeltsTestsFragment());
        RecyclerView list = list(screen, R.id.recycler);
        await(() -> rows(list) == 8);
        View chart = row(list, 0);
        // The date badge shows the day and the month on two lines.
        assertEquals("2\nApr", text(chart, R.id.tv_icon));
        assertEquals("IELTS Writing Task 1: Bar chart", text(chart, R.id.test_name));
        assertEquals("Submitted", text(row(list, 1), R.id.tv_test_status));

        list.scrollBy(0, 4000);
        // Page two adds 3 writing tests, 11 in all, and its request names course 3001.
        await(() -> rows(list) == 11);
        assertEquals("3001", server.calls("ielts_test_tab_details").get(1).field("cms_id"));

        // Row 10, the last one loaded, opens TestPhases with its PhaseData, for test 711.
        row(list, 10).performClick();
        Intent upload = shadowOf(screen).getNextStartedActivity();
        assertEquals(TestPhases.class.getName(), upload.getComponent().getClassName());
        assertEquals("711", ((PhaseData) upload.getSerializableExtra("data")).getTestId());
        assertTrue(screen.isFinishing());  // IeltsActivity closes behind the upload
    }

    @Test
    public void offlineTheWritingTestsLoadOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);
        // With every network removed, the fragment shows its no-network view instead of making a
        // request. The saved network and its info restore the connection afterwards.
        shadowOf(connectivity).clearAllNetworks();
        AppCompatActivity screen = host(new IeltsTestsFragment());
        View noNetwork = screen.findViewById(R.id.no_network);
        assertTrue(noNetwork.isShown());

        shadowOf(connectivity).addNetwork(network, info);
        // A tap on the no-network view retries the load, now that a network exists again.
        noNetwork.performClick();

        RecyclerView list = list(screen, R.id.recycler);
        await(() -> rows(list) == 8);
        assertFalse(noNetwork.isShown());
    }

    @Test
    public void writingReportsRefusedOnceComeFromTheFirstPageOnRetry() throws Exception {
        signIn("ravi.kumar", "5999");  // a sign-in the server does not know
        AppCompatActivity screen = host(new IeltsReportFragment());
        TextView error = screen.findViewById(R.id.error_message);
        // The server's refusal text is shown in the error view.
        await(() -> error.isShown());
        assertEquals("Please sign in again", error.getText().toString());

        signInStudent();
        // A tap on the error view retries, this time signed in with a known account.
        error.performClick();

        RecyclerView list = list(screen, R.id.recycler);
        await(() -> rows(list) == 1);
        assertEquals("IELTS Writing Task 1: Process diagram", text(row(list, 0), R.id.tv_title));
        // The second request still asks for page 1, since the first page was never received.
        assertEquals("1", server.calls("ielts_test_tab_details").get(1).field("current_page"));
    }

    @Test
    public void aWritingTaskOpensItsSheetUpload() throws Exception {
        WritingTests tasks = Robolectric.buildActivity(WritingTests.class).setup().get();
        RecyclerView list = list(tasks, R.id.recycler);
        await(() -> rows(list) == 8);
        assertEquals("IELTS Writing Task", tasks.getSupportActionBar().getTitle().toString());

        // Row 2's PhaseData carries its attempt id, 80022, and TestPhases takes its title from
        // that data.
        row(list, 2).performClick();

        Intent upload = shadowOf(tasks).getNextStartedActivity();
        PhaseData task = (PhaseData) upload.getSerializableExtra("data");
        assertEquals("IELTS Writing Task 1: Process diagram", task.getTitle());
        assertEquals("80022", task.getTtakenId());
        TestPhases phases = Robolectric.buildActivity(TestPhases.class, upload).setup().get();
        assertEquals("IELTS Writing Task 1: Process diagram", phases.getTitle().toString());
    }

    @Test
    public void sampleWritingsArePagedAndAPdfIsDownloadedOnce() throws Exception {
        // the first page, as a caller hands it over
        JSONArray seeded = new JSONArray(BackendServer.read("catalogue/sample_writings.json"));
        // Only the first 3 seeded samples are handed over, with links pointing at the server's
        // files path. So the first request the screen makes is for page 2.
        ArrayList<PdfItem> firstPage = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            JSONObject sample = seeded.getJSONObject(i);
            PdfItem pdf = new PdfItem();
            pdf.setId(sample.getInt("id"));
            pdf.setName(sample.getString("name"));
            pdf.setDescription(sample.getString("description"));
            pdf.setLink(server.url() + "/files/" + sample.getString("file"));
            firstPage.add(pdf);
        }
        SampleWriting samples = Robolectric.buildActivity(SampleWriting.class,
                new Intent(app, SampleWriting.class).putExtra("list", firstPage)).setup().get();
        ListView list = samples.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 5);  // the end of the list is in sight: page 2
        // The first recorded sample_writings request is already for page 2, and it is sent with
        // user id 3001.
        assertEquals("3001", server.calls("sample_writings").get(0).field("user_id"));
        assertEquals("2", server.calls("sample_writings").get(0).field("current_page"));

        // The file the first download should leave in the app data directory.
        File copy = new File(CommonUtil.getAppDataDir(samples) + "ACME-SampleWriting_Band 9 Task 1 Bar chart.pdf");
        list.getChildAt(0).findViewById(R.id.pdf_icon).performClick();
        await(() -> shadowOf(samples).peekNextStartedActivity() != null);
        assertTrue(copy.exists());
        assertEquals("application/pdf", shadowOf(samples).getNextStartedActivity().getType());
        int fetched = server.calls("files").size();  // its length, then the file

        list.getChildAt(0).findViewById(R.id.pdf_icon).performClick();  // opened from the phone

        assertEquals("application/pdf", shadowOf(samples).getNextStartedActivity().getType());
        // The second open fetched nothing: the count of files requests is unchanged, because the
        // copy already exists on the phone.
        assertEquals(fetched, server.calls("files").size());
    }

    @Test
    public void courseFeesLeadToTheBranchEnquiryForThatCourseAndCentre() throws Exception {
        // Two fee rows, built the way a caller passes them in the details extra.
        String fees = new JSONArray()
                .put(new JSONObject().put("subcoursename", "IELTS Academic").put("description", "Six weeks, weekday mornings").put("fee", "12,000"))
                .put(new JSONObject().put("subcoursename", "IELTS General").put("description", "Four weeks, weekends").put("fee", "10,500"))
                .toString();
        Intent open = new Intent(app, CourseFeeDetail.class).putExtra("course_name", "IELTS")
                .putExtra("centre_name", "BetterThink Deccan").putExtra("centre_id", "101").putExtra("details", fees);
        CourseFeeDetail detail = Robolectric.buildActivity(CourseFeeDetail.class, open).setup().get();
        RecyclerView list = list(detail, R.id.recycler);
        View general = row(list, 1);
        assertEquals("IELTS General", text(general, R.id.module_name));
        // The price shows the rupee sign, a space, and then the fee text exactly as given, comma
        // included.
        assertEquals("\u20B9 10,500", text(general, R.id.price));

        general.findViewById(R.id.btn_pay).performClick();

        Intent enquiry = shadowOf(detail).getNextStartedActivity();
        assertEquals("IELTS", enquiry.getStringExtra("course_name"));
        EnquiryForm form = Robolectric.buildActivity(EnquiryForm.class, enquiry).setup().get();
        assertEquals("BetterThink Deccan", form.getTitle().toString());
        ((EditText) form.findViewById(R.id.input_name)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.input_email)).setText("ravi.kumar@example.com");
        ((EditText) form.findViewById(R.id.input_subject)).setText("9876543210");
        ((EditText) form.findViewById(R.id.input_message)).setText("Is there an IELTS General batch in May?");
        // Submit is called directly with the form's root view, as the button's click would do.
        form.Submit(form.findViewById(R.id.mRoot));
        // The post is asynchronous, so the test waits until the server has recorded the request.
        await(() -> !server.calls("enquiryform").isEmpty());
        // The branch id comes from the centre_id extra that was passed two screens earlier.
        assertEquals("101", server.calls("enquiryform").get(0).field("branch_id"));
        assertEquals("Is there an IELTS General batch in May?", server.calls("enquiryform").get(0).field("message"));
    }

    @Test
    public void aTopicsTestStartsAtItsInfoScreen() throws Exception {
        TestNames names = Robolectric.buildActivity(TestNames.class,
                new Intent(app, TestNames.class).putExtra("topic", aptitudeBasics())).setup().get();
        RecyclerView list = list(names, R.id.recycler);
        // Three rows load, matching the topic's test count, and the request names topic 401.
        await(() -> rows(list) == 3);
        assertEquals("Aptitude Basics", names.getTitle().toString());
        View first = row(list, 0);
        assertEquals("Aptitude Mock Test 1", text(first, R.id.tv_title));
        assertEquals("Take Test", text(first, R.id.testbtn));
        assertEquals("401", server.calls("topic_tests").get(0).field("topic_id"));

        first.findViewById(R.id.testbtn).performClick();

        Intent start = shadowOf(names).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), start.getComponent().getClassName());
        TestInfo info = Robolectric.buildActivity(TestInfo.class, start).setup().get();
        // TestInfo fills in the name only after its own request returns, so the wait is for
        // non-empty text.
        await(() -> ((TextView) info.findViewById(R.id.nametest)).length() > 0);
        assertEquals("Aptitude Mock Test 1", ((TextView) info.findViewById(R.id.nametest)).getText().toString());
        assertEquals("601", start.getStringExtra("main_cat_id"));
    }

    @Test
    public void aClosedTestIsLockedAndATakenOneOpensItsScoreCard() throws Exception {
        // Ravi has submitted test 101 (an attempt the server scored)
        server.tests.attempts.put("70009", new JSONObject().put("test_id", "101").put("user_id", "5001")
                .put("result", new JSONObject().put("ttaken_id", "70009").put("marks", 7.5).put("total_marks", 9.0)));
        // The seeded attempt 70009 scored 7.5 out of 9.0, which the first row shows as "Score
        // 7.5/9".
        TestNames names = Robolectric.buildActivity(TestNames.class,
                new Intent(app, TestNames.class).putExtra("topic", aptitudeBasics())).setup().get();
        RecyclerView list = list(names, R.id.recycler);
        await(() -> rows(list) == 3);

        View closed = row(list, 2);
        // Row 2 is a closed test: its button reads Locked, and a tap only shows a toast.
        assertEquals("Locked", text(closed, R.id.testbtn));
        closed.findViewById(R.id.testbtn).performClick();
        assertNull(shadowOf(names).getNextStartedActivity());
        assertEquals("This test is closed", ShadowToast.getTextOfLatestToast());

        View taken = row(list, 0);
        assertEquals("Score 7.5/9", text(taken, R.id.tv_score));
        // The taken test's button opens its score card for attempt 70009, rather than starting the
        // test again.
        taken.findViewById(R.id.testbtn).performClick();
        Intent scoreCard = shadowOf(names).getNextStartedActivity();
        assertEquals(ScoreCard.class.getName(), scoreCard.getComponent().getClassName());
        assertEquals("70009", scoreCard.getStringExtra("ttaken_id"));
    }

    @Test
    public void theWinnersAreListedWithTheirPrizes() throws Exception {
        TopWinner winners = Robolectric.buildActivity(TopWinner.class).setup().get();
        RecyclerView list = list(winners, R.id.recycler);
        // Four winners are listed, each prize shown as the rupee sign and the amount.
        await(() -> rows(list) == 4);

        View first = row(list, 0);
        assertEquals("Meera Kulkarni", text(first, R.id.tv_winnername));
        assertEquals("\u20B9 5000", text(first, R.id.tv_money));
        // The request carries the signed-in user's id.
        assertEquals("5001", server.calls("top_winners").get(0).field("user_id"));
    }
}
