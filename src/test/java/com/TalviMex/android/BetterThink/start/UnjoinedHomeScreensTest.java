package com.TalviMex.android.BetterThink.start;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.barcode.BarcodeBook;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Screens of the home group that nothing starts (README: "Screens nothing starts") still do their job. */
public class UnjoinedHomeScreensTest extends StartTest {

    @Test
    public void testCodeScreenRefusesABadCode() throws Exception {
        storeSignedIn();
        BarcodeBook codes = Robolectric.buildActivity(BarcodeBook.class).setup().get();
        type(codes, R.id.ed_test_id, "12 34");
        click(codes, R.id.btn_search_sol);
        await(() -> "Please enter valid Test Id.".equals(snackbar(codes)));
    }
}
