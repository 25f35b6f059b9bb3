package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.HistoryFragment;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.test_platform.DiagnosticResultSheet;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestAnalysis;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: the history of tests taken. */
public class HistoryTabTest extends HomeTabsTest {

    private RecyclerView history(HomePage home) {
        click(home, R.id.history);
        return page(home, HistoryFragment.class).findViewById(R.id.HistoryFragmentRecycler);
    }

    @Test
    public void testsTakenComePageByPageAndOpenTheirScoreCardOrDiagnosticSheet() throws Exception {
        String diagnostic = submitted("5001", "104", false);
        // taken from the dashboard, whose tests end on the diagnostic sheet (as the upload opens it)
        storeSignedIn();
        Robolectric.buildActivity(DiagnosticResultSheet.class, new Intent(app, DiagnosticResultSheet.class)
                .putExtra("test_id", "104").putExtra("ttaken_id", diagnostic)).setup();
        await(() -> server.calls("scorecard").size() == 1);
        for (String test : new String[]{"102", "103", "104", "102", "103", "104", "102", "103"}) {
            submitted("5001", test, true);
        }
        String latest = submitted("5001", "102", true);
        HomePage home = home();
        RecyclerView list = history(home);
        await(() -> rows(list) == 8);

        list.scrollBy(0, 4000);
        await(() -> rows(list) == 10);
        assertEquals("2", server.calls("combine_data").get(server.calls("combine_data").size() - 1).field("current_page"));

        // the diagnostic attempt, taken first, is last
        list.scrollToPosition(9);
        idle();
        list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.analysis_btn).performClick();
        Intent sheet = started();
        assertEquals(DiagnosticResultSheet.class.getName(), sheet.getComponent().getClassName());
        assertEquals(diagnostic, sheet.getStringExtra("ttaken_id"));
        forgetStarted();

        list.scrollToPosition(0);
        idle();
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2 / 2", ((android.widget.TextView) newest.findViewById(R.id.tv_score)).getText().toString());
        assertTrue(((android.widget.TextView) newest.findViewById(R.id.tv_date)).getText().toString().startsWith("01 Mar 2024"));
        newest.findViewById(R.id.analysis_btn).performClick();
        ScoreCard card = next(ScoreCard.class);
        assertEquals(latest, card.getIntent().getStringExtra("ttaken_id"));
        await(() -> shows(card, "Correct: 2"));
        // the analysis from the score card, reached from the start
        click(card, R.id.analysis);
        assertEquals(TestAnalysis.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aChallengePlayedOpensItsPageInTheApp() throws Exception {
        HomePage home = signInAs("ravi.free", "free4ravi");
        RecyclerView list = history(home);
        await(() -> rows(list) == 2);
        View played = rowOf(list, "Challenge Zone: Word ladders");
        assertEquals("Scorecard", ((android.widget.TextView) played.findViewById(R.id.analysis_btn)).getText().toString());

        played.findViewById(R.id.analysis_btn).performClick();
        WebLinkNew page = next(WebLinkNew.class);
        assertEquals(server.url() + "/mobile/challenge_zone.php?result=c32", page.getIntent().getStringExtra("link"));
        assertEquals("Challenge Zone: Word ladders", page.getIntent().getStringExtra("header_txt"));
    }
}
