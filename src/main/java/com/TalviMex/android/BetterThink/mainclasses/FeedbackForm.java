/*
 * Shows a rating bar and comment box for one faculty member, whose id and name arrive as intent
 * extras from the faculty list. submitForm validates the input and then sends user_id, comment,
 * faculty_id and rating with request code 104. onResult shows the server's message and closes the
 * screen 1.5 seconds later when "success" is positive.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackForm extends AppCompatActivity implements ApiCallback {

    EditText messageInput;
    RatingBar ratingBar;
    NestedScrollView mainView;
    FormBody.Builder request;
    String facultyName;
    String facultyId;

    /**
     * Hides the keyboard, then checks the input. A rating of 0 is refused. A rating of 3 or less
     * needs a non-blank comment, so 3 with only spaces is refused while 3.5 with an empty box
     * passes.
     */
    private boolean validateForm() {

        CommonUtil.hideKeyboard(FeedbackForm.this);

        if (ratingBar.getRating() == 0) {
            CommonUtil.showSnackbarWithDuration(mainView, "Please provide rating", true);
            return false;
        } else if (ratingBar.getRating() <= 3 && messageInput.getText().toString().trim().isEmpty()) {
            CommonUtil.showSnackbarWithDuration(mainView, "Please write your suggestion", true);
            return false;
        } else return true;
    }

    private void sendFeedback() {
        request = new FormBody.Builder();
        request.add("user_id", PreferenceHelper.getString(this, "user_id"));
        // The comment is sent untrimmed; trimming is used only for the blank check in
        // validateForm.
        request.add("comment", messageInput.getText().toString());
        request.add("faculty_id", facultyId);
        // The float rating becomes text such as "4.0".
        request.add("rating", String.valueOf(ratingBar.getRating()));

        if (NetworkChecker.getInstance(FeedbackForm.this).isOnline()) {
            final ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://cms.example/apps/learning_app/learning_app_20.php/feedback", request, 104, this);
            CommonUtil.showLoading(this, task, "Please wait...", true, false);
            task.execute();
        } else {
            Snackbar.make(mainView, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        // Only code 104 is handled. The snackbar shows the server's "message" whatever the
        // outcome.
        CommonUtil.dismissDialogs();
        switch (requestCode) {
            case 104:
                try {
                    final JSONObject object = new JSONObject(result);
                    final Snackbar snackbar = Snackbar.make(mainView, object.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                    // A refused rating stays on the form, with the server's reason
                    if (Integer.parseInt(object.getString("success")) > 0) new CountDownTimer(1500, 1000) {
                        public void onTick(final long millisUntilFinished) {
                        }

                        public void onFinish() {
                            finish();
                        }
                    }.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendErrorReport(this, requestCode, request, result, e);
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_form);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The faculty name becomes the screen title, and the id is kept for the request.
        facultyName = getIntent().getStringExtra("name");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainView = (NestedScrollView) findViewById(R.id.mainView);
        setTitle(facultyName);
        facultyId = getIntent().getStringExtra("id");
        ratingBar = (RatingBar) findViewById(R.id.customRatingBar);
        messageInput = (EditText) findViewById(R.id.message);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        // After the up arrow triggers back, the item is still passed on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    public void submitForm(View view) {
        if (validateForm()) {
            sendFeedback();
        }
    }
}
