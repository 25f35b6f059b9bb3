/*
 * Collects a subject and a message, posts them with the stored user_id, and then closes itself.
 * Submit checks the fields through validateInputs and the connection through NetworkChecker.
 * sendMessage then builds the FormBody.Builder parameters and runs an ApiTask with request code 112 behind a
 * loading dialog. onResult dismisses the dialog, shows the server's message in a Snackbar and
 * finishes the activity after a short delay.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

public class MessageToCEO extends AppCompatActivity implements ApiCallback {

    CoordinatorLayout rootLayout;
    EditText subjectField, messageField;
    String url;
    FormBody.Builder requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_to_ceo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rootLayout = (CoordinatorLayout) findViewById(R.id.Root);
        subjectField = (EditText) findViewById(R.id.ed_subject);
        messageField = (EditText) findViewById(R.id.ed_suggestion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, and only home acts, by going back.
        if(item.getItemId() == android.R.id.home)
            super.onBackPressed();
        return true;
    }

    View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public void Submit(View view) {
        if (validateInputs()) {
            if (NetworkChecker.getInstance(this).isOnline()) {
                // sendMessage compares ignoring case, so "submit" here matches its "Submit" check;
                // any other string would send nothing.
                sendMessage("submit");
            } else {
                CommonUtil.showSnackbar(rootLayout,"Please check your internet connection");
            }
        }
    }

    private void sendMessage(String requestCallback) {
        if (requestCallback.equalsIgnoreCase("Submit")) {
            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("user_id", PreferenceHelper.getString(this, "user_id"));
            requestParams.add("subject", subjectField.getText().toString());
            requestParams.add("message", messageField.getText().toString());
            this.requestParams = requestParams;
            url = "https://cms.learning-portal.example/apps/mobile_app/mobile_app_20.php/messageCEO";
            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, url, this.requestParams, 112, this);
            CommonUtil.showLoading(this, task, "Please wait...", false, true);
            task.execute();
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        // Success and failure take the same path: whatever text getErrorMessage extracts from the
        // reply is shown.
        String errorMessage = CommonUtil.getErrorMessage(result);
        Snackbar snackbar = Snackbar.make(rootLayout, errorMessage, Snackbar.LENGTH_SHORT);
        snackbar.show();

        // onFinish closes the activity 1500 ms after the reply, so the Snackbar appears before the
        // screen goes away; the 1000 ms ticks do nothing.
        CountDownTimer countDownTimer = new CountDownTimer(1500L, 1000L) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();
    }

    /**
     * Hides the keyboard before checking. Both fields are trimmed, so whitespace alone counts as
     * empty. The subject is checked before the message, so with both blank only "Please enter
     * subject" shows. Returns true only when both fields have text.
     */
    public boolean validateInputs() {
        CommonUtil.hideKeyboard(this);
        boolean valid = false;
        String message = "";
        if(subjectField.getText().toString().trim().isEmpty()) {
            message = "Please enter subject";
        } else if(messageField.getText().toString().trim().isEmpty()) {
            message = "Please enter your message";
        } else {
            valid = true;
        }
        if(!message.isEmpty()) {
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
        }
        return valid;
    }
}
