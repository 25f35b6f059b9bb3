/*
 * Sends a forgot-password request, like ForgotPassword, but trims the input, stores it first and
 * uses a toolbar-less layout with a styled logo. forgotPassword checks for non-blank input.
 * performAction saves the trimmed name under "temp_username", then posts it with request code 113.
 * onResult shows the text from CommonUtil.getErrorMessage.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

public class ForgotPasswordNew extends AppCompatActivity implements ApiCallback {

    EditText emailInput;
    String url;
    FormBody.Builder params;
    private CustomTextView logoText;
    CoordinatorLayout rootLayout;

    public ForgotPasswordNew() {
        new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

            }
        };
    }

    private void performAction(String action) {
        // When offline, nothing is stored and only the snackbar appears.
        if (NetworkChecker.getInstance(ForgotPasswordNew.this).isOnline()) {

            if (action.equalsIgnoreCase("submit")) {
                // The name is saved before the request runs, so it stays stored even if the
                // request then fails.
                PreferenceHelper.putString(this,"temp_username",emailInput.getText().toString().trim());
                params = new FormBody.Builder();
                // The same trimmed text goes both to preferences and to the server.
                params.add("user_name", emailInput.getText().toString().trim());
                url = "https://cms.example/apps/learning_app/learning_app_20.php/forgot_password";
                ApiTask task = BetterThink.getInstance().createApiTask();
                task.configure(this, url, params, 113, this);
                CommonUtil.showLoading(ForgotPasswordNew.this, task, "Please wait...", false, false);
                task.execute();
            }
        } else {
            CommonUtil.showSnackbar(rootLayout, "Please check your internet connection");
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        // Every reply, success or failure, is shown in one short snackbar.
        final Snackbar snackbar = Snackbar.make(rootLayout, CommonUtil.getErrorMessage(result), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public void forgotPassword(View view) {
        if (isInputFilled()) {
            performAction("submit");
        } else {
            Snackbar snackbar = Snackbar.make(view, "Please enter your Username/Email", Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_new);
        logoText = (CustomTextView) findViewById(R.id.LogoFont);
        // The font is applied only when the inflated layout contains the LogoFont view.
        if (logoText != null) {
            logoText.setFont(CommonUtil.FontType.BT, 0);
        }

        emailInput = (EditText) findViewById(R.id.input_email);
        rootLayout = (CoordinatorLayout) findViewById(R.id.Root);
    }

    public boolean isInputFilled() {
        // Trimming first means input made only of spaces is treated as empty.
        return !emailInput.getText().toString().trim().isEmpty();
    }
}
