/*
 * Runs the test-upload screen. It queues a background upload as soon as it opens, then waits for a
 * "TEST_UPLOADED" broadcast that carries a "success" code. The receiver is registered in onCreate
 * and removed in onDestroy, and a result that arrives while paused is held until onResume. A
 * code of "1" leads, after a short pause, to ScoreCard or DiagnosticResultSheet with the launch
 * extras passed on. A code of "0" closes the screen after a dialog, and any other code shows a
 * dialog and brings back the upload button for a retry.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.backgroundservices.BackgroundUploading;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

public class TestUploadMiddle extends AppCompatActivity implements View.OnClickListener {
    TextView testNameText;
    TextView redirectingText;
    Button uploadButton;
    ProgressBar progressBar;
    DatabaseManager database;
    Toolbar toolbar;
    boolean paused = true;
    Intent pendingResult;

    /**
     * Reacts to the upload result. The "message" extra supplies the dialog text for every outcome
     * except success.
     */
    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (paused) {
                pendingResult = intent;
                return;
            }
            intent.getAction();
            String success = intent.getExtras().getString("success");

            // On "0" the upload is not retried here: dismissing the dialog also finishes the
            // activity.
            if (success.equalsIgnoreCase("0")) {
                CommonUtil.showAlertDialog(TestUploadMiddle.this, "Information", intent.getExtras().getString("message"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.alertDialog.dismiss();
                        finish();
                    }
                }, 1);
            } else if (success.equalsIgnoreCase("1")) {
                // With a 2000 ms total and a 1000 ms interval, onTick runs at the start and again
                // near one second, and onFinish runs at two seconds. Setting the same visibility
                // on the second tick changes nothing.
                new CountDownTimer(2000, 1000) {

                    @Override
                    public void onTick(long l) {
                        redirectingText.setVisibility(View.VISIBLE);
                        redirectingText.setText("Redirecting to Scorecard...");
                        uploadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        testNameText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        Intent intent;
                        // Reads came_from_upcoming for the row with this test_id and the stored
                        // beta_id. Both values are quoted with sqlEscapeString, and the stored
                        // value must parse as an integer. A value of 0 opens ScoreCard, and any
                        // other number opens DiagnosticResultSheet.
                        if (Integer.parseInt(database.getFirstValue("test_json",
                                "came_from_upcoming",
                                "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getExtras().getString("test_id")))
                                        + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(PreferenceHelper.getString(TestUploadMiddle.this, "beta_id"))))) == 0) {
                            intent = new Intent(TestUploadMiddle.this, ScoreCard.class);
                        } else {
                            intent = new Intent(TestUploadMiddle.this, DiagnosticResultSheet.class);
                        }
                        // Passes the launch extras on unchanged. On this path no_entry_in_database
                        // and boolFlag are always false.
                        intent.putExtra("handle", getIntent().getExtras().getInt("handle"));
                        intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                        intent.putExtra("test_id", getIntent().getExtras().getString("test_id"));
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ttaken", "uploadmiddle= " + getIntent().getExtras().getString("ttaken_id"));
                        intent.putExtra("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
                        intent.putExtra("ttaken_id", getIntent().getExtras().getString("ttaken_id"));
                        intent.putExtra("no_entry_in_database", false);
                        intent.putExtra("boolFlag", false);
                        intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
                        startActivity(intent);
                        finish();
                    }
                }.start();
            } else {
                // For any code other than "0" or "1", the activity stays open and the upload
                // button is shown again so the user can retry.
                CommonUtil.showAlertDialog(TestUploadMiddle.this, "Information", intent.getExtras().getString("message"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.alertDialog.dismiss();
                    }
                }, 1);
                uploadButton.setVisibility(View.VISIBLE);
                redirectingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * An empty body swallows the back key, so only the toolbar home button can close the screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Queues the upload only when a network is available. Hiding the button afterwards stops a
     * second upload from being queued until a failure result shows the button again.
     */
    private void uploadTest() {
        if (NetworkChecker.getInstance(this).isOnline()) {
            redirectingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            redirectingText.setText(Html.fromHtml("<h2>"
                    + " Please wait...."
                    + "</h2>" + " <br> Your test is being submitted"));

            // The service intent carries no extras of its own.
            BackgroundUploading.enqueueUpload(this, new Intent(this, BackgroundUploading.class));

            uploadButton.setVisibility(View.GONE);
        } else {
            // While offline nothing is queued, and the button stays available for another try.
            uploadButton.setVisibility(View.VISIBLE);
            CommonUtil.showShortToast(this, "Please check your internet connection");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_upload_middle_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Upload Test");
        testNameText = findViewById(R.id.text1);
        uploadButton = findViewById(R.id.upload);
        progressBar = findViewById(R.id.progress);
        redirectingText = findViewById(R.id.redirecting_txt);
        redirectingText.setVisibility(View.GONE);
        uploadButton.setOnClickListener(this);
        database = CommonUtil.getDatabase(this);
        testNameText.setText(getIntent().getExtras().getString("test_name"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TEST_UPLOADED");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The registration
        // pairs with the unregister in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(resultReceiver, intentFilter);
        // The upload starts at once, so the button is needed only after an offline attempt or a
        // failed result.
        uploadTest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload:
                uploadTest();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Clears the shared title before closing the screen.
                BetterThink.sessionToken = "";
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, and catching that keeps
        // onDestroy from crashing.
        try {
            unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingResult != null) {
            Intent result = pendingResult;
            pendingResult = null;
            resultReceiver.onReceive(this, result);
        }
    }
}
