/*
 * Collects a name, email, ten-character number and message for a branch named in the intent,
 * validates them, and posts them with the stored "beta_id" as user id. Submit runs validateForm,
 * which rebuilds the errors list, and only the first error is shown. A valid form is sent
 * asynchronously through an ApiTask with request id 114. onResult then shows the server's message
 * and clears the fields when "success" is non-zero.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryForm extends AppCompatActivity implements ApiCallback {

    EditText nameInput, subjectInput, messageInput, emailInput;
    List<String> errors;
    /**
     * Kept as a field so that onResult can include the sent parameters in an error report when the
     * reply can't be parsed.
     */
    FormBody.Builder formParams;
    RelativeLayout rootLayout;
    /**
     * Read from the "branch" extra and sent as "branch_id". It is null when the extra is absent.
     */
    String branchId;

    public EnquiryForm() {
        new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Only the action "send" builds a request, so any other action does nothing while online. When
     * offline, a snackbar is shown and nothing is queued.
     */
    private void sendEnquiry(String action) {
        if (NetworkChecker.getInstance(this).isOnline()) {
            if (action.equalsIgnoreCase("send")) {
                formParams = new FormBody.Builder();
                formParams.add("user_id", PreferenceHelper.getString(this, "beta_id"));
                formParams.add("name", nameInput.getText().toString());
                formParams.add("email", emailInput.getText().toString());
                formParams.add("message", messageInput.getText().toString());
                formParams.add("subject", subjectInput.getText().toString());
                formParams.add("branch_id", branchId);

                ApiTask apiTask = BetterThink.getInstance().createApiTask();
                apiTask.configure(this, "https://cms.learning-portal.example/apps/mobile_app/mobile_app_20.php/enquiryform", formParams, 114, this);

                // The loading dialog is shown before execute so that it stays up while the request
                // runs; onResult dismisses it.
                CommonUtil.showLoading(this, apiTask, "Please wait...", false, true);
                apiTask.execute();
            }
        } else {
            CommonUtil.showSnackbar(rootLayout, "Please check your internet connection");
        }
    }

    public static boolean isValidEmail(String target) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    private void bindViews() {
        nameInput = (EditText) findViewById(R.id.input_name);
        emailInput = (EditText) findViewById(R.id.input_email);
        subjectInput = (EditText) findViewById(R.id.input_subject);
        messageInput = (EditText) findViewById(R.id.input_message);
    }

    /**
     * Checks every field instead of stopping at the first failure. So errors can hold several
     * messages, and focus ends on the last failing field. An empty subject adds both the empty
     * message and the length message, because the number must be exactly 10 characters.
     */
    private boolean validateForm() {
        CommonUtil.cancelNotifications(this);
        boolean validate = true;
        errors = new ArrayList<>();
        if (nameInput.getText().toString().isEmpty()) {
            errors.add("Please enter name");
            nameInput.requestFocus();
            validate = false;
        }

        if (emailInput.getText().toString().isEmpty() || !isValidEmail(emailInput.getText().toString())) {
            errors.add("Please enter a valid email");
            emailInput.requestFocus();
            validate = false;
        }

        if (subjectInput.getText().toString().isEmpty()) {
            errors.add("Please enter a mobile no.");
            subjectInput.requestFocus();
            validate = false;
        }

        if (subjectInput.getText().toString().length() != 10) {
            errors.add("Please enter a valid mobile no.");
            subjectInput.requestFocus();
            validate = false;
        }

        if (messageInput.getText().toString().isEmpty()) {
            errors.add("Please enter message");
            messageInput.requestFocus();
            validate = false;
        }

        if (!isValidEmail(emailInput.getText().toString()) && !errors.contains("Please enter a valid email")) {
            errors.add("Please enter a valid email");
            emailInput.requestFocus();
            validate = false;
        }

        return validate;
    }

    public void Submit(View v) {
        if (validateForm()) {
            sendEnquiry("send");
        } else {
            // errors is non-empty whenever validateForm returns false, so index 0 exists. With an
            // empty name, for example, "Please enter name" is shown whatever else failed.
            int errorCount = errors.size();
            Snackbar.make(v, errors.get(0), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResult(final String result, int requestCode, boolean success) {
        // The dialog is dismissed first so that it closes whatever the reply. Both branches show
        // the server's message, but only a non-zero "success" also clears the form and moves focus
        // back to the name.
        CommonUtil.dismissDialogs();
        try {
            JSONObject resObj = new JSONObject(result);
            if (resObj.getInt("success") == 0) {
                Snackbar.make(rootLayout, CommonUtil.getErrorMessage(result), Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(rootLayout, CommonUtil.getErrorMessage(result), Snackbar.LENGTH_SHORT).show();
                nameInput.setText("");
                emailInput.setText("");
                messageInput.setText("");
                subjectInput.setText("");
                nameInput.requestFocus();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.sendErrorReport(this, requestCode, formParams, result, e);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_form);

        rootLayout = (RelativeLayout) findViewById(R.id.mRoot);
        // Both extras come from the launching screen, and the branch name becomes the title.
        branchId = getIntent().getStringExtra("branch");
        String branchName = getIntent().getStringExtra("name");

        setTitle(branchName);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Views are bound after setContentView, before any Submit tap can read them.
        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home triggers a back press here, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
