package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.barcode.BarcodeBook;
import com.TalviMex.android.BetterThink.mainclasses.NotificationWebView;
import com.TalviMex.android.BetterThink.mainclasses.SampleWritingNew;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Screens of the home group that nothing starts (README: "Screens nothing starts") still do their job. */
public class UnjoinedHomeScreensTest extends StartTest {

    @Test
    public void sampleWritingsOfATypeOpenInTheApp() throws Exception {
        storeSignedIn();
        SampleWritingNew list = Robolectric.buildActivity(SampleWritingNew.class,
                new Intent(app, SampleWritingNew.class).putExtra("title", "Letters and essays").putExtra("id", "2")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler);
        await(() -> rows.getAdapter() != null && rows.getChildCount() == 3);
        assertTrue(shows(list, "Band 8 Task 1 Letter"));
        rows.getChildAt(0).performClick();
        NotificationWebView page = next(NotificationWebView.class);
        assertEquals(server.url() + "/files/sample_writing.pdf", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void testCodeScreenRefusesABadCode() throws Exception {
        storeSignedIn();
        BarcodeBook codes = Robolectric.buildActivity(BarcodeBook.class).setup().get();
        type(codes, R.id.ed_test_id, "12 34");
        click(codes, R.id.btn_search_sol);
        await(() -> "Please enter valid Test Id.".equals(snackbar(codes)));
    }
}
