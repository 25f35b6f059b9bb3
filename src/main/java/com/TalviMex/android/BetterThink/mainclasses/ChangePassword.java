/*
 * Lets a signed-in user change their password. submit checks the three fields against each other
 * and against the password saved in preferences, then performAction posts the change with request
 * code 111. The reply comes back to onResult, which on success saves the new password in
 * preferences, so later checks compare against it, and closes the screen from an alert. Failures
 * appear in snackbars on rootLayout, which onCreate must find before any of these run.
 * validateForm fills errors and submit reads it straight after, so the two must run in that order.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements ApiCallback {

    private static final int RC_CHANGE_PASSWORD = 111;

    EditText currentPasswordInput,newPasswordInput,confirmPasswordInput;
    CoordinatorLayout rootLayout;
    String endpointUrl;
    /**
     * Kept so onResult can attach the sent form to an error report.
     */
    FormBody.Builder requestParams;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Only the action "update", in any case, does anything. The user id comes from the beta_id
     * preference and the account type from account_type. The confirm field isn't sent, since
     * validateForm already required it to equal the new password.
     */
    private void performAction(String action){
        if(action.equalsIgnoreCase("update")){
            if(NetworkChecker.getInstance(this).isOnline()){
                String userId = PreferenceHelper.getString(this,"beta_id");
                requestParams = new FormBody.Builder();
                requestParams.add("user_id",userId);
                requestParams.add("password",currentPasswordInput.getText().toString());
                requestParams.add("new_password",newPasswordInput.getText().toString());
                requestParams.add("account_type",PreferenceHelper.getString(this,"account_type"));

                endpointUrl = "https://cms.learning-portal.example/apps/portal_app/portal_app_20.php/change_password";

                ApiTask task = BetterThink.getInstance().createApiTask();
                task.configure(this, endpointUrl, requestParams,RC_CHANGE_PASSWORD, this);
                CommonUtil.showLoading(this, task, "Please wait...", false, false);
                task.execute();
            }
            else{
                Snackbar snackbar = Snackbar.make(rootLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }

    /**
     * A success of 1 and any other value both return early, so the generic snackbar at the end is
     * reached only after an exception. The saved password is the trimmed confirm text, which
     * validation made equal to the trimmed new text.
     */
    @Override
    public void onResult(String response, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        Snackbar snackbar;
        try {
            JSONObject object = new JSONObject(response);
            if(object.getInt("success") == 1) {
                PreferenceHelper.putString(ChangePassword.this,"password",confirmPasswordInput.getText().toString().trim());
                String message = object.getString("message");
                CommonUtil.showAlertDialog(ChangePassword.this,"Information",message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtil.alertDialog.dismiss();
                                ChangePassword.this.finish();
                            }
                        }, 1);
                return;
            }
            else{
                snackbar = Snackbar.make(rootLayout, CommonUtil.getErrorMessage(response) , Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }
        } catch (JSONException je) {
            je.printStackTrace();
            // After the report, control falls through to the generic snackbar below.
            CommonUtil.sendErrorReport(this, requestCode, requestParams, response, je);
        }  catch (Exception e) {
            e.printStackTrace();

        }
        snackbar = Snackbar.make(rootLayout, "Something went wrong" , Snackbar.LENGTH_SHORT);
        snackbar.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        currentPasswordInput = (EditText)findViewById(R.id.input_current_password);
        newPasswordInput = (EditText)findViewById(R.id.input_password);
        confirmPasswordInput = (EditText)findViewById(R.id.input_confirm_password);
        rootLayout = (CoordinatorLayout)findViewById(R.id.Root);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret = false;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
        }
        return ret ? ret : super.onOptionsItemSelected(menuItem);
    }

   /**
    * Messages from the last validateForm call, in check order; submit shows only the first.
    */
   List<String> errors;

    /**
     * Every check runs even after one fails, so errors can hold several messages and focus ends on
     * the last failing field. Example: with the right current password and both new and confirm
     * equal to the saved password, the same-password check adds its message and clears the new
     * field. The match check then compares the emptied new field with the confirm text, adds
     * "Please check confirmed password" and clears confirm.
     */
    public boolean validateForm(){
        CommonUtil.cancelNotifications(this);
        boolean result = true;

        errors = new ArrayList<>();

        if (currentPasswordInput.getText().toString().trim().isEmpty()) {
            errors.add("Please enter current password");
            currentPasswordInput.requestFocus();
            result = false;

        }
        if (newPasswordInput.getText().toString().trim().isEmpty()) {
            errors.add("Please enter new password");
            newPasswordInput.requestFocus();
            result = false;
        }
        if (confirmPasswordInput.getText().toString().trim().isEmpty()) {
            errors.add("Please confirm password");
            confirmPasswordInput.setText("");
            confirmPasswordInput.requestFocus();
            result = false;
        }
        // The check is against the password stored in preferences, not the server, and only a
        // successful change updates that value.
        if (!currentPasswordInput.getText().toString().trim().equals(PreferenceHelper.getString(this,"password"))) {
            errors.add("Please enter valid current password");
            currentPasswordInput.requestFocus();
            result = false;

        }
        if (newPasswordInput.getText().toString().trim().equals(PreferenceHelper.getString(this,"password"))) {
            errors.add("Current Password & New Password can't be same");
            newPasswordInput.setText("");
            newPasswordInput.requestFocus();
            result = false;

        }
        if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            errors.add("Please check confirmed password");
            confirmPasswordInput.setText("");
            confirmPasswordInput.requestFocus();
            result = false;

        }

        return result;
    }

    /**
     * Sends only when every check passes. A false result always comes with at least one message in
     * errors, so get(0) has an element.
     */
    public void submit(View view) {
        if(validateForm()) {
            performAction("update");
        }
        else{
            int errorCount = errors.size();
            Snackbar snackbar = Snackbar.make(rootLayout, errors.get(0), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

}
