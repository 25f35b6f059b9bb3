package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.PhaseData;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The answer-sheet upload of a writing test (TestPhases hosting UploadFragmentNew). */
public class SheetUploadTest extends StudentTest {

    private static PhaseData writingTest(String status) {
        PhaseData test = new PhaseData();
        test.setTestId("701");
        test.setTestName("IELTS Writing Task 2");
        test.setTestStatus(status);
        return test;
    }

    @Test
    public void aNewTestAsksForTheSheets() {
        signInStudent();
        Intent open = new Intent(app, TestPhases.class).putExtra("data", writingTest("")).putExtra("barcode", "1");
        TestPhases phases = Robolectric.buildActivity(TestPhases.class, open).setup().get();
        assertEquals("IELTS Writing Task 2", phases.getTitle().toString());
        assertEquals(View.VISIBLE, phases.findViewById(R.id.first_time_image).getVisibility());
    }
}
