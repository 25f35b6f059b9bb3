/*
 * Collects a star rating and a text message and posts them as form data to one of two endpoints. A
 * tap on the submit button runs validateInput first. If the launching intent carries the extra
 * "back" equal to "1", onClick reads test, attempt and category ids from the local "notify_occur"
 * table, and sendFeedback then posts them to the test-rating endpoint. When online, sendFeedback
 * runs an ApiTask with request code 130, and onResult shows the server's message and starts a
 * countdown. The same "back" extra also decides where the Up button leads.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

public class RateYourCenter extends AppCompatActivity implements View.OnClickListener, ApiCallback {

    RatingBar ratingBar;
    EditText messageInput;
    String url;
    View rootView;
    FormBody.Builder params;
    Button submitButton;
    DatabaseManager db;
    /**
     * Filled only by onClick when "back" is "1" and read by sendFeedback, so onClick must set them
     * before it calls sendFeedback.
     */
    String testId, ttakenId, categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_your_center);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ratingBar = (RatingBar) findViewById(R.id.customRatingBar);
        messageInput = (EditText) findViewById(R.id.message);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        rootView = findViewById(R.id.root);
        setTitle(getString(R.string.rate_your_center));
        db = CommonUtil.getDatabase(this);
    }

    /**
     * The argument is compared to "Submit" ignoring case, so the "submit" passed by onClick
     * matches; any other value does nothing.
     */
    private void sendFeedback(String method) {
        if (method.equalsIgnoreCase("Submit")) {
            params = new FormBody.Builder();
            params.add("user_id", PreferenceHelper.getString(this, "user_id"));
            // The float rating is sent as text, for example 3.5 stars becomes "3.5".
            params.add("rating", "" + ratingBar.getRating());
            // The same message text is sent under two keys, "message" and "comment".
            params.add("message", messageInput.getText().toString());
            params.add("comment", messageInput.getText().toString());
            params.add("type", "1");
            params.add("center_id", PreferenceHelper.getString(this, "center_id"));
            // Only the "back" value "1" selects the test-rating endpoint with the three test
            // fields; a missing or different value posts to the general feedback endpoint.
            if (getIntent().hasExtra("back") && getIntent().getStringExtra("back").equalsIgnoreCase("1")) {
                params.add("test_id", testId);
                params.add("ttakenid", ttakenId);
                params.add("category_id", categoryId);
                url = "https://cms.example/apps/learning_app/learning_app_20.php/test_rating";
            } else {
                url = "https://cms.example/apps/learning_app/learning_app_20.php/feedbacks";
            }
            ApiTask mApiTask = BetterThink.getInstance().createApiTask();
            // Request code 130 must match the case handled in onResult.
            mApiTask.configure(this, url, params, 130, this);
            NetworkChecker mNetworkChecker = NetworkChecker.getInstance(this);
            if (mNetworkChecker.isOnline()) {
                // The loading dialog shown here is dismissed at the start of onResult.
                CommonUtil.showLoading(this, mApiTask, "Please wait...", false, true);
                mApiTask.execute();
            } else {
                // When offline nothing is sent and the inputs stay as they are, so the user can
                // tap submit again.
                Snackbar snackbar = Snackbar
                        .make(rootView, "Please check your internet connection", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        // TextUtils.isEmpty treats both null and "" as a failed request.
        if (TextUtils.isEmpty(result)) {
            CommonUtil.showSnackbarWithDuration(rootView, "Network Problem...", true);
        } else {
            switch (requestCode) {
                case 130:
                    // The response text goes through getErrorMessage and is shown whether the
                    // server reported success or failure.
                    CommonUtil.showSnackbarWithDuration(rootView,  CommonUtil.getErrorMessage(result), false);
                    CommonUtil.startCountdown(this, 1000, 1500);
                    break;


            }
        }

    }

    /**
     * A rating of 0 fails, and a rating of 3 or less also needs a non-blank message. For example,
     * 0 stars with an empty message fails both checks and shows the generic "Please fill all
     * fields"; 2.5 stars with text passes; 4 stars with an empty message passes.
     */
    private boolean validateInput() {
        CommonUtil.cancelNotifications(this);
        boolean isValid = true;
        List<String> toastList = new ArrayList<>();
        float rating = ratingBar.getRating();
        if (rating == 0) {
            toastList.add("Please provide rating.");
            isValid = false;
        }

        if (rating <= 3 && messageInput.getText().toString().trim().isEmpty()) {
            toastList.add("please write your suggestion.");
            isValid = false;
        }

        if (!toastList.isEmpty()) {
            if (toastList.size() == 1) {
                CommonUtil.showSnackbarWithDuration(rootView, toastList.get(0), true);
            } else {
                CommonUtil.showSnackbarWithDuration(rootView, "Please fill all fields", true);
            }
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        if(validateInput()) {

            if(getIntent().hasExtra("back") && getIntent().getStringExtra("back").equalsIgnoreCase("1")){

                // Each of the three columns is read by a separate query keyed on the stored
                // "beta_id" preference.
                testId = db.getFirstValue("notify_occur", "test_id", "user_id = '" + PreferenceHelper.getString(this, "beta_id") + "'");
                ttakenId = db.getFirstValue("notify_occur", "ttaken_id", "user_id = '" + PreferenceHelper.getString(this, "beta_id") + "'");
                categoryId = db.getFirstValue("notify_occur", "main_cat_id", "user_id = '" + PreferenceHelper.getString(this, "beta_id") + "'");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"data",ttakenId + " " + testId + " " + categoryId);
            }
            sendFeedback("submit");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = false;
        // Up with "back" = "1" opens HomePage and finishes this screen. With "back" set to any
        // other value, flag stays false and the call falls through to super. With no "back" extra,
        // Up acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            if (getIntent().hasExtra("back")) {
                if (getIntent().getStringExtra("back").equalsIgnoreCase("1")) {
                    startActivity(new Intent(this, HomePage.class));
                    finish();
                    flag = true;
                }
            } else {
                super.onBackPressed();
                flag = true;
            }
        }
        if (!flag) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }
}
