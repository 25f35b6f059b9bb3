/*
 * Lets the user set a new password for an account chosen on the previous screen, sends it to the
 * server, and returns to the login screen on success. onCreate reads the chosen index, the account
 * list and the logo URL list from the launching intent. It then shows either the chosen account's
 * logo or every logo, and keeps the submit button disabled until the first password field has
 * text. A submit click validates both fields, submitPasswordChange posts the request with request
 * code 167, and onResult reads the JSON reply. The fields position, accounts and requestParams are
 * shared by these steps, and onCreate relies on the intent extras being present.
 */
package com.TalviMex.android.BetterThink.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.newotp.model.LinkingAccount;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import okhttp3.FormBody;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordOTP extends AppCompatActivity implements View.OnClickListener, ApiCallback {
    LinearLayout scrollLayout;
    EditText passwordEdit, confirmPasswordEdit;
    TextView changePasswordText, autoChangeText;
    Button submitButton;
    CoordinatorLayout parentLayout;
    private CustomTextView logoFont;
    FormBody.Builder requestParams;
    List<LinkingAccount> accounts;
    List<String> logoUrls;
    int position;

    /**
     * Internet Check
     */
    BroadcastReceiver internetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose action matches the filter string registered in onResume,
            // ignoring case, show the warning. The receiver listens only between onResume and
            // onPause.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection")) {
                CommonUtil.showWarningSnackbar(parentLayout, "Please check your internet connection");
            }
        }
    };

    /**
     * Inflates one logo row, loads the logo URL of the account at the given index into it with
     * Glide, and appends the row to the scroll container. onCreate uses it when only the chosen
     * account is shown.
     */
    private void addAccountLogo(int position) {
        View logoLayout = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView logoText = logoLayout.findViewById(R.id.centre_logo_change);
        Glide.with(this)
                .load(accounts.get(position).getLogoUrl())
                .into(logoText);

        scrollLayout.addView(logoLayout);
    }

    /**
     * Builds the same row as addAccountLogo, but the image comes from logoUrls. The index here
     * points into logoUrls, not into accounts, and onCreate calls this once per URL.
     */
    private void addLogo(int position) {
        View logoLayout = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView logoText = logoLayout.findViewById(R.id.centre_logo_change);
        Glide.with(this)
                .load(logoUrls.get(position))
                .into(logoText);

        scrollLayout.addView(logoLayout);
    }


    /**
     * Enable and disable the password change button
     */
    private void updateSubmitButton(int length) {
        // Zero disables the button and shows the disabled drawable; any other value enables it.
        // Callers pass 0 or 1 as a flag rather than a real text length.
        if (length == 0) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_link));
            // API 16 and above use setBackground, and older devices fall back to the deprecated
            // setBackgroundDrawable. Either call replaces the grey colour set just above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                submitButton.setBackground(ContextCompat.getDrawable(this, R.drawable.submit_button_disable));
            } else //noinspection deprecation
                submitButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.submit_button_disable));
        } else {
            submitButton.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                submitButton.setBackground(ContextCompat.getDrawable(this, R.drawable.submit_buttonstates));
            } else //noinspection deprecation
                submitButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.submit_buttonstates));
            // Only the enabled branch sets the text colour; disabling leaves the button's current
            // text colour unchanged.
            submitButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Builds the form body from the chosen account's number and the untrimmed first password
     * field, then starts the request with a loading dialog tied to the task. The reply arrives in
     * onResult with request code 167.
     */
    private void submitPasswordChange() {
        CommonUtil.cancelNotifications(this);
        // requestParams is kept in a field so onResult can attach it to an error report when the
        // reply cannot be parsed.
        requestParams = new FormBody.Builder();
        requestParams.add("beta_id", accounts.get(position).getAccountNumber());
        requestParams.add("password", passwordEdit.getText().toString());

        if (NetworkChecker.getInstance(this).isOnline()) {
            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            apiTask.configure(this, "https://services.example/app/common_services/module_forgot_password.php" + "/change_password", requestParams, 167, this);
            apiTask.execute();
            CommonUtil.showLoading(this, apiTask, "Please wait...", false, false);
        } else {
            CommonUtil.showWarningSnackbar(parentLayout, "Please check your internet connection");
        }
    }

    /**
     * Handles the result of the change password request
     */
    @Override
    public void onResult(String result, int requestCode, boolean requestSucceeded) {
        // Closes the loading dialog opened in submitPasswordChange before any outcome is shown.
        CommonUtil.dismissDialogs();
        // An empty reply shows a generic warning and is not parsed.
        if (result.isEmpty()) {
            CommonUtil.showWarningSnackbar(parentLayout, "Something went wrong");
        } else {
            if (requestCode == 167) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int success = jsonObject.getInt("success");
                    // A success value of 0 shows the server's message and leaves the user on this
                    // screen to try again. Any other value is handled as success.
                    if (success == 0) {
                        CommonUtil.showSimpleAlert(this, "", jsonObject.getString("message"));
                    } else {
                        String message = jsonObject.getString("message");
                        // The message may hold HTML, and concatenating the rendered Spanned with
                        // an empty string turns it into plain text. Dismissing the alert opens
                        // LoginActivity with CLEAR_TOP and NEW_TASK, then finishes this screen.
                        CommonUtil.showAlertDialogWithStyle(this, "", "" + Html.fromHtml(message), v -> {
                            if (CommonUtil.alertDialog != null) CommonUtil.alertDialog.dismiss();
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                        }, 1, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "ChangePasswordOTP ", "Exception " + e.toString());
                    // Only JSON failures send an error report, which carries the request
                    // parameters and the raw reply. Other exceptions are only logged.
                    CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "ChangePasswordOTP ", "Exception " + e.toString());
                }
            }
        }

    }

    //This Function has click events for all clickable UI elements
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_pos_btn:
                CommonUtil.cancelNotifications(this);

                // The checks run in order and stop at the first failure, focusing that field:
                // empty new password, fewer than 6 characters after trimming, empty confirmation,
                // then a mismatch. For example, "  abc12  " trims to 5 characters and is rejected.
                // "abcdef" with the confirmation "abcdef " passes the length checks but fails the
                // match, because equals compares the untrimmed text.
                if (passwordEdit.getText().toString().trim().length() == 0) {
                    CommonUtil.showSnackbar(parentLayout, getString(R.string.new_pwd));
                    passwordEdit.requestFocus();
                } else if (passwordEdit.getText().toString().trim().length() < 6) {
                    passwordEdit.requestFocus();
                    CommonUtil.showSnackbar(parentLayout, "Password must be at least 6 characters long.");
                } else if (confirmPasswordEdit.getText().toString().trim().length() == 0) {
                    confirmPasswordEdit.requestFocus();
                    CommonUtil.showSnackbar(parentLayout, getString(R.string.confirm_pwd));
                } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    confirmPasswordEdit.requestFocus();
                    CommonUtil.showSnackbar(parentLayout, "Please check confirmed password");
                } else {
                    //If all the details are present proceed with the password change
                    if (NetworkChecker.getInstance(this).isOnline()) {
                        submitPasswordChange();
                    } else {
                        CommonUtil.showWarningSnackbar(parentLayout, "Please check your internet connection");
                    }
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_otp);

        //Get previous intent value
        if (getIntent().hasExtra("position")) {
            // The position extra also gates reading both lists. The code below this block
            // dereferences accounts and logoUrls either way, so the launching intent has to supply
            // all three extras.
            position = getIntent().getExtras().getInt("position");
            accounts = (List<LinkingAccount>) getIntent().getSerializableExtra("list");
            logoUrls = (List<String>) getIntent().getSerializableExtra("listLogo");
        }
        logoFont = findViewById(R.id.LogoFont);
        if (null != logoFont)
            logoFont.setFont(CommonUtil.FontType.BT, 0);
        changePasswordText = findViewById(R.id.text_change_password);
        autoChangeText = findViewById(R.id.text_auto_change);
        scrollLayout = findViewById(R.id.linear_scroll);
        parentLayout = findViewById(R.id.parent);
        passwordEdit = findViewById(R.id.change_password_edit);
        confirmPasswordEdit = findViewById(R.id.re_change_password_edit);
        submitButton = findViewById(R.id.dialog_pos_btn);
        submitButton.setOnClickListener(this);

        //Update up the Disabled Button in the Initial State
        updateSubmitButton(0);
        // getPosition() on the chosen account picks the layout. A value of 1 shows only that
        // account's logo; any other value adds one row per URL in logoUrls, whatever position is.
        if (accounts.get(position).getPosition() == 1)
            addAccountLogo(position);
        else {
            for (int i = 0; i < logoUrls.size(); i++) {
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "change_password_edit ", "position " + position + " listLogo.size() " + logoUrls.size());
                addLogo(i);
            }
        }

        // The same test as above picks the message: one account for a value of 1, all accounts
        // otherwise.
        if (accounts.get(position).getPosition() == 1)
            autoChangeText.setText("This will reset the password of below account.");
        else
            autoChangeText.setText("This will reset the password for all your Brightpath related accounts");
        //Typefaces for all the UI Elements
        CommonUtil.setViewTypeface(this, changePasswordText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 1);
        CommonUtil.setViewTypeface(this, autoChangeText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        CommonUtil.setViewTypeface(this, passwordEdit, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 1);
        CommonUtil.setViewTypeface(this, confirmPasswordEdit, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 1);
        CommonUtil.setViewTypeface(this, submitButton, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, 0);

        //Add text change listener to edit text
        passwordEdit.addTextChangedListener(new PasswordTextWatcher());
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the call is wrapped and the error is only printed.
            unregisterReceiver(internetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Registering here pairs with unregistering in onPause, so the receiver listens only while
        // the screen is in the foreground.
        super.onResume();
        //Registering receiver intent
        registerReceiver(internetReceiver, new IntentFilter("Please check your internet connection"));
    }

    /**
     * Keeps the submit button in step with the first password field: enabled when it holds any
     * text, even spaces, and disabled when empty. The confirmation field is not watched.
     */
    class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) updateSubmitButton(1);
            else updateSubmitButton(0);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
