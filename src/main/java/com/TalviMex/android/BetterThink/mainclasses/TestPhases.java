package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.UploadFragmentNew;
import com.TalviMex.android.BetterThink.model.PhaseData;

/**
 * The answer-sheet upload of a writing test. Opened with `data`, the test (a PhaseData), from the
 * writing tests, the IELTS upload tab and a test code's writing-sheets card (which adds `barcode`
 * "1"). It hosts UploadFragmentNew with the intent's extras as the fragment's arguments.
 */
public class TestPhases extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_phases);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        PhaseData test = (PhaseData) getIntent().getSerializableExtra("data");
        setTitle(test == null ? "" : test.getTitle());
        if (savedInstanceState == null) {
            UploadFragmentNew upload = new UploadFragmentNew();
            upload.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.phase_container, upload).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pickers the upload starts answer to the fragment through here
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
