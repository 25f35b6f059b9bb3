/*
 * Verifies the user's phone number with a one-time code before opening HomePage. On start it reads
 * the stored number and country code, requests a code at once, and shows either code entry or, if
 * no number is stored, the change-number form. Numbers for which isNotIndiaCode is true go through
 * PhoneVerifier, whose onAuthResult callback either moves to code entry or passes a uid to a
 * server check; other numbers use two form-POST ApiTasks (send and verify), whose replies reach
 * onResult keyed by request code. The countryCode and mobileNumber fields are shared state:
 * sendOtp, showStep and the verify calls read them, and saveMobileNumber and onAuthResult
 * overwrite them.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.OtpView;
import com.TalviMex.android.BetterThink.customViews.OtpViewSix;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.newotp.auth.CountryPickerDialog;
import com.TalviMex.android.BetterThink.newotp.auth.PhoneVerifier;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerificationNew extends AppCompatActivity implements
        View.OnClickListener, ApiCallback, OtpView.OtpListener, PhoneVerifier.AuthResultCallback, OtpViewSix.OtpSixListener, CountryPickerDialog.CountrySelectionListener {

    /**
     * Rebuilt by each request method, so it holds the most recent request's form; onResult passes
     * it to sendErrorReport when a reply cannot be parsed.
     */
    FormBody.Builder requestParams;
    TextView textYourOtp, textReceiveOtp, textEnterMobOtp;
    TextView mobileText, resendPin, logoFont;
    ImageView changeNumberIcon;
    /**
     * Four-digit entry, reported through onFourDigitOtpEntered; used on the server path.
     */
    private OtpView otpView;
    /**
     * Six-digit entry, reported through onSixDigitOtpEntered; used on the PhoneVerifier path.
     */
    private OtpViewSix otpViewSix;
    LinearLayout otpLayer, changeNumberLayer, parentLayout;
    /**
     * Loaded from the "country_code" preference and replaced only by saveMobileNumber or an
     * onCodeSent result, never by the country picker alone.
     */
    private String countryCode;
    private RelativeLayout countryCodeLayout;
    private TextView countryCodeText;
    EditText mobileInput;
    Button sendOtpButton;
    PhoneVerifier otpController;
    /**
     * Loaded from the "mobileno" preference. An empty string means no number is stored, which
     * onCreate and onBackPressed treat as "show the change-number form".
     */
    String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_verification_new);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BT", "MobileVerificationNew inside");

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        otpLayer = (LinearLayout) findViewById(R.id.otp_layer);
        changeNumberLayer = (LinearLayout) findViewById(R.id.change_number_layer);


        otpView = (OtpView) findViewById(R.id.otp_view);
        otpViewSix = (OtpViewSix) findViewById(R.id.otp_view_six);
        // Both code views report completed input back to this activity.
        otpView.setCustomInterface(this);
        otpViewSix.setCustomInterface(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(otpView, 0);
        imm.showSoftInput(otpViewSix, 0);

        countryCodeLayout = (RelativeLayout) findViewById(R.id.relative_countryCode);
        countryCodeText = (TextView) countryCodeLayout.findViewById(R.id.countryCode);
        mobileInput = (EditText) findViewById(R.id.change_mobile_edit);
        resendPin = (TextView) findViewById(R.id.resend_pin);
        mobileText = (TextView) findViewById(R.id.mobile_text);
        textYourOtp = (TextView) findViewById(R.id.text_your_otp);
        textReceiveOtp = (TextView) findViewById(R.id.text_receive_otp);
        textEnterMobOtp = (TextView) findViewById(R.id.text_enter_mob_otp);
        logoFont = (TextView) findViewById(R.id.LogoFont);

        changeNumberIcon = (ImageView) findViewById(R.id.change_number);
        sendOtpButton = (Button) findViewById(R.id.send_otp_button);
        // Methods are called on mobileNumber below, so this relies on getString returning a
        // non-null value.
        mobileNumber = PreferenceHelper.getString(this, "mobileno");
        countryCode = PreferenceHelper.getString(this, "country_code");

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "MVN", "countryCode=" + countryCode + " mobile=" + mobileNumber);

        // otpController must exist before sendOtp runs, because the non-India branch of sendOtp
        // calls it directly.
        otpController = new PhoneVerifier(this, this);
        // Requests a code as soon as the screen opens; if no number is stored, sendOtp's length
        // check makes this a no-op.
        sendOtp(mobileNumber, false);

        // Opens on code entry, unless there is no number to send a code to.
        int currStep = 2;
        if (mobileNumber.equalsIgnoreCase("")) {
            currStep = 1;
        }
        showStep(currStep);

        CommonUtil.setViewTypeface(this, mobileInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, mobileText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, resendPin, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, textYourOtp, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, textReceiveOtp, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, textEnterMobOtp, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, logoFont, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BT, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, sendOtpButton, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        // Every click is routed to onClick, which branches on the view id.
        sendOtpButton.setOnClickListener(this);
        resendPin.setOnClickListener(this);
        changeNumberIcon.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);
    }

    void sendOtp(String mobiletext, boolean isResend) {
        // When offline, the user only sees a snackbar; no request is made and no step changes.
        if (!NetworkChecker.getInstance(this).isOnline()) {
            Snackbar.make(parentLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
        } else if (mobiletext.length() > 0) {

            // This branch sends the countryCode and mobileNumber fields, not the mobiletext
            // argument, so callers must update the fields first, as onClick does through
            // saveMobileNumber. No task is attached to the loading dialog here; it is dismissed
            // later in onAuthResult or onResult.
            if (CommonUtil.isNotIndiaCode(countryCode)) {
                if (isResend) {
                    otpController.resendCode(countryCode, mobileNumber);
                } else {
                    otpController.sendCode(countryCode, mobileNumber);
                }
                CommonUtil.showLoading(this, null, "Please wait...", false, false);
            } else {
                // Server path: posts the stored beta_id as user_id and the number as phone.
                // Request code 144 routes the reply to the first case in onResult.
                requestParams = new FormBody.Builder();
                requestParams.add("user_id", PreferenceHelper.getString(this, "beta_id"));
                requestParams.add("phone", mobiletext);
                ApiTask task = BetterThink.getInstance().createApiTask();
                task.configure(this, "https://cms.quizapp.example/apps/betterthink_app/betterthink_app_20.php/send_code",
                        requestParams, 144, this);
                CommonUtil.showLoading(this, task, "Please wait...", false, false);
                task.execute();
            }
        }
    }

    // 1: change-number form, 2: OTP entry, 3: clear the entered OTP only
    private void showStep(int step) {

        switch (step) {
            case 1:
                // The allowed input length depends on the country code currently shown in the
                // picker text, which may differ from the countryCode field.
                CommonUtil.applyLengthFilter(countryCodeText.getText().toString().trim(), mobileInput);
                otpLayer.setVisibility(View.GONE);
                changeNumberLayer.setVisibility(View.VISIBLE);
                // Clears both code views so digits typed earlier are not left behind when the user
                // returns to code entry.
                otpView.clearOtp();
                otpViewSix.clearOtp();
                break;

            case 2:
                otpViewSix.clearOtp();
                otpView.clearOtp();
                // Shows the same view that matches the path sendOtp used for this code: six digits
                // for PhoneVerifier, four for the server.
                if(CommonUtil.isNotIndiaCode(countryCode)){
                    otpViewSix.setVisibility(View.VISIBLE);
                    otpView.setVisibility(View.GONE);
                }else {
                    otpViewSix.setVisibility(View.GONE);
                    otpView.setVisibility(View.VISIBLE);
                }
                changeNumberLayer.setVisibility(View.GONE);
                otpLayer.setVisibility(View.VISIBLE);
                if (!mobileNumber.equalsIgnoreCase("")) {
                    // Shows the code and number joined with no separator; for example, "+44" and
                    // "7700900123" give "+447700900123".
                    mobileText.setText(countryCode + "" + mobileNumber);
                }
                break;

            case 3:
                // Step 3 changes only the code views and no visibility, so the user stays on code
                // entry after a rejected code.
                if (otpViewSix != null) {
                    otpViewSix.clearOtp();
                }
                if (otpView != null) {
                    otpView.clearOtp();
                }
                break;

        }
    }

    /**
     * Returns false when offline and leaves the fields and preferences unchanged. Otherwise it
     * writes both fields and both preferences, so a later sendOtp and a restart of this screen use
     * the new number.
     */
    public boolean saveMobileNumber(String code, String mobiletext) {
        if (!NetworkChecker.getInstance(this).isOnline()) {
            Snackbar.make(parentLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
            return false;
        } else {
            countryCode = code;
            mobileNumber = mobiletext;
            PreferenceHelper.putString(this, "mobileno", mobiletext);
            PreferenceHelper.putString(this, "country_code", code);
        }
        return true;
    }

    @Override
    public void onFourDigitOtpEntered(String otp) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "String OTP", "=" + otp.length());
        // Only a complete four-character code is sent for server verification; shorter input is
        // ignored.
        if (otp.length() == 4) {
            verifyOtpCode(otp);
        }
    }

    @Override
    public void onSixDigitOtpEntered(String otp) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "String OTP Six", "=" + otp.length());
        if (otp.length() == 6) {
            // The loading dialog shown here stays up through the onAuthResult success path and is
            // dismissed when onResult handles request 168.
            CommonUtil.showLoading(this, null, "Please wait...", false, false);
            otpController.verifyCode(otp);
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard for every click; change_number then shows it again for the number
        // field.
        CommonUtil.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.relative_countryCode:
                CountryPickerDialog countryPickerDialog = new CountryPickerDialog(this, this);
                countryPickerDialog.show();
                break;
            case R.id.change_number:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mobileInput, 0);
                showStep(1);
                break;
            case R.id.resend_pin:
                // Resending uses the stored number and the resend call on the PhoneVerifier path.
                sendOtp(mobileNumber, true);
                break;
            case R.id.send_otp_button:
                Snackbar snackbar;
                String mobi = mobileInput.getText().toString().trim();
                String code = countryCodeText.getText().toString().trim();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "send_otp_button", "mobi=" + mobi + " code=" + code);
                // Checks run in this order: country code present, number non-empty, number
                // different from the current one, then a length rule for the code.
                if (code.equalsIgnoreCase("")) {
                    snackbar = Snackbar.make(parentLayout,
                            "Please Select Country Code", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    if (mobi.length() <= 0) {
                        snackbar = Snackbar.make(parentLayout,
                                "Please Enter Valid Mobile Number", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else if (mobi.equalsIgnoreCase(mobileNumber)) {
                        snackbar = Snackbar.make(parentLayout,
                                "Please Enter Another Mobile Number", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        if (CommonUtil.isNotIndiaCode(code)) {
                            // Outside India, 5 to 15 characters inclusive pass: "12345" is
                            // accepted and "1234" is rejected. The inner break leaves the switch
                            // and skips the hideKeyboard call below.
                            if (mobi.length() >= 5 && mobi.length() <= 15) {
                                // sendOtp only runs if saveMobileNumber succeeded, because sendOtp
                                // reads the fields that saveMobileNumber sets.
                                if (saveMobileNumber(code, mobi)) {
                                    sendOtp(mobi, false);
                                }
                            } else {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Pos button ", "isOverseasPhone true");
                                snackbar = Snackbar.make(parentLayout,
                                        "Please Enter Valid Mobile Number", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                                break;
                            }
                        } else {
                            // India requires exactly ten characters: "9876543210" passes and a
                            // nine-character entry is rejected.
                            boolean isValidTenDigitNumber = mobi.length() == 10;
                            if (isValidTenDigitNumber) {
                                if (saveMobileNumber(code, mobi)) {
                                    sendOtp(mobi, false);
                                }
                            } else {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Pos button ", "isOverseasPhone false");
                                snackbar = Snackbar.make(parentLayout,
                                        "Please Enter Valid Mobile Number", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                                break;
                            }
                        }
                        CommonUtil.hideKeyboard(this);
                    }
                }
                break;
            case R.id.back_arrow:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    private void verifyOtpCode(String otp) {

        if (!NetworkChecker.getInstance(this).isOnline()) {
            Snackbar.make(parentLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
        } else {
            // Posts beta_id, the stored number and the code. Request code 145 routes the reply to
            // the second case in onResult.
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PreferenceHelper.getString(this, "beta_id"));
            requestParams.add("phone", mobileNumber);
            requestParams.add("code", otp);
            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://cms.quizapp.example/apps/betterthink_app/betterthink_app_20.php/verify_resend_code",
                    requestParams, 145, this);
            CommonUtil.showLoading(this, task, "Please wait...", false, false);
            task.execute();
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean requestSucceeded) {
        Intent intent;
        // Every reply first closes any loading dialog. An empty result then stops with a generic
        // message and no step change.
        CommonUtil.dismissDialogs();
        if (result.isEmpty()) {
            Snackbar.make(parentLayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
            return;
        }
        switch (requestCode) {
            case 144:
                try {
                    JSONObject obj = new JSONObject(result);
                    int success = obj.getInt("success");
                    String msg = obj.getString("message");

                    // A send succeeds only when success is 1. The step then moves to code entry,
                    // which is how the change-number form gives way to code entry after a new
                    // number is sent.
                    if (success == 1) {
                        CommonUtil.showShortToast(this, msg);
                        int currStep = 2;
                        showStep(currStep);
                    } else {
                        CommonUtil.showShortToast(this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showShortToast(this, "Something went wrong");
                    // Reports the reply together with the form of the latest request built, which
                    // for this case is the send-code form.
                    CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showShortToast(this, "Something went wrong");
                }
                break;

            case 145:
                try {
                    JSONObject obj = new JSONObject(result);
                    int success = obj.getInt("success");
                    String msg = obj.getString("message");

                    // Only success == 0 counts as a rejected code; any other value is treated as
                    // verified.
                    if (success == 0) {
                        int currStep = 3;
                        showStep(currStep);
                        CommonUtil.showSnackbar(parentLayout, msg);
                    } else {
                        CommonUtil.showShortToast(this, msg);
                        // Verified: the start goes straight home from now on
                        PreferenceHelper.putInt(this, "mobile_verification", 1);
                        intent = new Intent(this, HomePage.class)
                                .addCategory(Intent.CATEGORY_HOME)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Reply to verifyMobileWithServer; it is handled the same way as the server code check
            // in case 145.
            case 168:
                CommonUtil.dismissDialogs();
                try {
                    JSONObject obj = new JSONObject(result);
                    int success = obj.getInt("success");
                    String msg = obj.getString("message");

                    if (success == 0) {
                        int currStep = 3;
                        showStep(currStep);
                        CommonUtil.showSnackbar(parentLayout, msg);
                    } else {
                        CommonUtil.showShortToast(this, msg);
                        // Verified: the start goes straight home from now on
                        PreferenceHelper.putInt(this, "mobile_verification", 1);
                        intent = new Intent(this, HomePage.class)
                                .addCategory(Intent.CATEGORY_HOME)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Called from onAuthResult on success, with the message passed in as uid. Posts beta_id, uid,
     * mobile and isd_code with request code 168. It shows no loading dialog of its own; when
     * offline it shows a longer snackbar and sends nothing.
     */
    private void verifyMobileWithServer(String isdCode, String mobile, String uid) {

        if (!NetworkChecker.getInstance(this).isOnline()) {
            CommonUtil.showSnackbarWithDuration(parentLayout, getString(R.string.no_network), true);
        } else {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PreferenceHelper.getString(this, "beta_id"));
            requestParams.add("uid", uid);
            requestParams.add("mobile", mobile);
            requestParams.add("isd_code", isdCode);

            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://services.quizapp.example/app/common_services/module_forgot_password.php/mobile_verify_fcm",
                    requestParams, 168, this);

            task.execute();
        }
    }

    @Override
    public void onAuthResult(Boolean isSuccess, String message, String code, String mobile) {

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Mobile Verification ", "getFireBasePhoneVerification" + "(isSuccess,message,mobile)= " + isSuccess + "," + message + " loading.isShown() ");
        // On success the callback's message, code and mobile are forwarded to the server check;
        // the loading dialog is left open until onResult.
        if (isSuccess) {
            verifyMobileWithServer(code, mobile, message);
        } else {
            CommonUtil.dismissDialogs();
            // Messages are matched case-insensitively. "onCodeSent" arrives as a non-success
            // result but means the code went out, so the fields take the callback's code and
            // number and code entry is shown. An unmatched message only dismisses the loading
            // dialog.
            if(message.equalsIgnoreCase("onCodeSent")){
                countryCode = code;
                mobileNumber = mobile;
                showStep(2);
                CommonUtil.showSnackbar(parentLayout, "Code Sent Successfully");
            }else if(message.equalsIgnoreCase("onVerificationFailed")){
                CommonUtil.showWarningSnackbar(parentLayout, "Mobile Number is invalid. Please try again.");
            }else if(message.equalsIgnoreCase("failure")){
                CommonUtil.showWarningSnackbar(parentLayout, "Code Mismatch");
            }else if(message.equalsIgnoreCase("connection")){
                CommonUtil.showWarningSnackbar(parentLayout, getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onCountrySelected(String code) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "MVN getCountryCode ", "getCountryCode" + "= " + code);

        // Clears the typed number because the length filter depends on the code, so a number typed
        // under the previous code may no longer fit. The countryCode field is left unchanged until
        // the number is sent.
        countryCodeText.setText(code);
        mobileInput.setText("");
        CommonUtil.applyLengthFilter(countryCodeText.getText().toString().trim(), mobileInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // From code entry, back returns to LoginActivity with the stored latitude and longitude,
        // then logs out. The extras are read from preferences before PreferenceHelper.logout runs.
        if (otpLayer.isShown()) {
            startActivity(new Intent(MobileVerificationNew.this, LoginActivity.class)
                    .putExtra("latitude", PreferenceHelper.getString(this,"latitude"))
                    .putExtra("longitude", PreferenceHelper.getString(this,"longitude")));
            PreferenceHelper.logout(MobileVerificationNew.this);
            finish();
        } else {
            // From the change-number form, back returns to code entry when a number is already
            // stored; with no number, it leaves for login the same way as above.
            if (!mobileNumber.equalsIgnoreCase("")) {
                int currStep = 2;
                showStep(currStep);
            } else {
                startActivity(new Intent(MobileVerificationNew.this, LoginActivity.class)
                        .putExtra("latitude", PreferenceHelper.getString(this,"latitude"))
                        .putExtra("longitude", PreferenceHelper.getString(this,"longitude")));
                PreferenceHelper.logout(MobileVerificationNew.this);
                finish();
            }
        }
    }
}
