/*
 * Runs a password-recovery screen: the user enters a mobile number or email, receives a one-time
 * code and is then sent on to pick an account. Submitting on the change-number layer posts
 * forgot_password (request 169). On success the user id is kept and the OTP layer is shown, and
 * when CommonUtil.isNotIndiaCode holds, PhoneVerifier also sends a code. A four-digit code is
 * posted straight to verify_resend_code (145); a six-digit code is first checked by PhoneVerifier
 * and then posted to mobile_verify_fcm (168) through onAuthResult. The fields isdCode,
 * contactValue and userId carry the contact between these steps, and setLayoutState switches the
 * layers, the OTP views and the button.
 */
package com.TalviMex.android.BetterThink.newotp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.OtpView;
import com.TalviMex.android.BetterThink.customViews.OtpViewSix;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.newotp.auth.CountryPickerDialog;
import com.TalviMex.android.BetterThink.newotp.auth.PhoneVerifier;
import com.TalviMex.android.BetterThink.newotp.model.LinkingAccount;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, API callback, OTP view listener, country picker listener and
 * phone auth callback, so every result arrives in a method of this activity and reads the same
 * shared fields.
 */
public class OTPVerification extends AppCompatActivity implements View.OnClickListener,ApiCallback,OtpView.OtpListener,CountryPickerDialog.CountrySelectionListener,
        OtpViewSix.OtpSixListener, PhoneVerifier.AuthResultCallback {

    CoordinatorLayout parentLayout;
    LinearLayout otpLayer;
    /**
     * Two OTP entry views share the screen. Case 3 of setLayoutState shows exactly one of them:
     * the six-digit view when CommonUtil.isNotIndiaCode(isdCode) is true, the four-digit view
     * otherwise.
     */
    private OtpView otpView;
    private OtpViewSix otpViewSix;
    ImageView changeNumberIcon;
    /**
     * Filled in onResult from the details array of a successful 145 or 168 response, and passed to
     * the next screen as a Serializable extra.
     */
    List<LinkingAccount> accountList;
    /**
     * Image strings from the response's logos array, sent along with accountList as the listLogo
     * extra.
     */
    List<String> logoList;


    public RelativeLayout mobileLayout;
    public RelativeLayout emailLayout;
    public RelativeLayout countryCodeLayout;
    EditText emailInput;
    EditText mobileInput;

    public LinearLayout mobileToggleLayout;
    public LinearLayout emailToggleLayout;
    ImageView mobileIcon;
    ImageView emailIcon;
    TextView emailText;
    TextView countryCodeText;
    TextView autoVerifyText;

    /**
     * Holds the most recently built request body; onResult hands it to CommonUtil.sendErrorReport
     * when a response fails to parse, so it reflects whichever request was built last.
     */
    FormBody.Builder requestParams;
    /**
     * Sends, resends and checks codes on the six-digit path; its answers come back through
     * onAuthResult.
     */
    PhoneVerifier otpPresenter;

    TextView editedMobileText,mobileText;
    TextView autoVerifyLabel;
    TextView receiveOtpText,logoFontText;
    EditText otpEditText;
    private Button resendButton;
    RelativeLayout changeNumberLayer;
    /**
     * Country code of the contact. It is set from the picker text on submit, cleared to empty for
     * an email, and overwritten by onAuthResult when a code is sent. An empty value marks an email
     * contact, which case 10 of setLayoutState relies on.
     */
    String isdCode="";
    /**
     * The mobile number or email being recovered. It stays empty until a submit validates the
     * input, and is reset to empty when forgot_password is rejected.
     */
    String contactValue="";
    /**
     * Server user id from a successful forgot_password response; resendOtp returns at once while
     * it is empty.
     */
    private String userId="";

    /*Calling otp verify api hit*/
    private void requestMobileVerification(String isdCode,String mobile,String uid){
        if(NetworkChecker.getInstance(this).isOnline()){

            requestParams = new FormBody.Builder();
            requestParams.add("user_id" , userId);
            requestParams.add("uid" , uid);
            requestParams.add("username" , contactValue);
            requestParams.add("mobile" , mobile);
            requestParams.add("isd_code" , isdCode);

            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://services.example/app/common_services/module_forgot_password.php/mobile_verify_fcm", requestParams,
                    168,this);
            task.execute();

        }else {
            CommonUtil.showSnackbarWithDuration(parentLayout, getString(R.string.no_network), true);
        }
    }
    /*OTP Verification
    * this method is used to verify otp*/
    private void verifyOtp(String code) {

        // Sends the four-digit code the user typed, along with the stored contact, under request
        // code 145. Both phone and username carry contactValue, and the loading dialog shown below
        // is dismissed at the start of onResult.
        if(NetworkChecker.getInstance(this).isOnline()){

            requestParams = new FormBody.Builder();
            requestParams.add("user_id" , userId);
            requestParams.add("phone" , contactValue);
            requestParams.add("username" , contactValue);
            requestParams.add("isd_code" , isdCode);
            requestParams.add("code" , code);


            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://services.example/app/common_services/module_forgot_password.php/verify_resend_code", requestParams,
                    145,this);
            CommonUtil.showLoading(this,task,"Please wait...",false,false);
            task.execute();
        }else {
            CommonUtil.showSnackbarWithDuration(parentLayout, getString(R.string.no_network), true);
        }

    }
    /*This method is for handling layout actions*/
    private  void setLayoutState(int state){


        // Numbered states drive every visibility and button change, and several states call
        // others. States 1 and 2 also clear the OTP views, and state 2 also picks the OTP view and
        // enables the button. A number not listed matches no case and changes nothing.
        switch (state){
            case 1: /*Show the change number layer*/
                // Limits input length for the current isdCode. otpEditText is the same view as
                // mobileInput, because both are looked up by R.id.entertext.
                CommonUtil.applyLengthFilter(isdCode,otpEditText);
                otpLayer.setVisibility(View.GONE);
                resendButton.setText("Submit");
                changeNumberLayer.setVisibility(View.VISIBLE);
                // Clears any half-typed code so the OTP layer starts empty when it is shown again.
                setLayoutState(4);
                break;
            case 4: /*Reset the otp views*/
                if (otpViewSix != null) {
                    otpViewSix.clearOtp();
                }
                if (otpView != null) {
                    otpView.clearOtp();
                }
                break;
            case 2: /*Show the otp layer*/
                // Order matters: clear the codes, pick the four- or six-digit view for isdCode,
                // then enable the button so Resend OTP can be tapped.
                setLayoutState(4);
                setLayoutState(3);
                changeNumberLayer.setVisibility(View.GONE);
                resendButton.setText("Resend OTP");
                setLayoutState(6);

                otpLayer.setVisibility(View.VISIBLE);
                // The label changes only once a contact exists. For example, isdCode "+44" and
                // contactValue "7700900000" show "+447700900000", while an email shows alone
                // because its isdCode is empty.
                if (!contactValue.equalsIgnoreCase("")) {
                    editedMobileText.setText(isdCode + contactValue);
                }
                break;
            case 3: /*Choose the 6 or 4 digit otp view by isd code*/
                // When the condition holds, the six-digit view is shown and the inner break leaves
                // the switch; otherwise the four-digit view is used.
                if (CommonUtil.isNotIndiaCode(isdCode)) {
                    otpViewSix.setVisibility(View.VISIBLE);
                    otpView.setVisibility(View.GONE);
                    break;
                }
                otpViewSix.setVisibility(View.GONE);
                otpView.setVisibility(View.VISIBLE);
                break;
            case 5: /*Initial state*/
                editedMobileText.setText(isdCode+contactValue);
                // The button reads Resend OTP and is enabled only while the OTP layer is visible.
                // Otherwise it reads Submit for the change-number layer and keeps the disabled
                // look set in initViews.
                if (otpLayer.isShown()){
                    setLayoutState(6);
                    resendButton.setText("Resend OTP");
                }else{
                    resendButton.setText("Submit");
                }
                break;
            case 6: /*Enable the button*/
                resendButton.setEnabled(true);
                // View.setBackground exists from API 16, so older devices use the deprecated
                // setBackgroundDrawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    resendButton.setBackground(ContextCompat.getDrawable(this, R.drawable.submit_buttonstates));
                else
                    resendButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.submit_buttonstates));

                resendButton.setTextColor(ContextCompat.getColor(this,R.color.white));
                break;
            case 7: /*Disable the button*/
                // The disabled look pairs the disabled drawable with black text, the reverse of
                // case 6.
                resendButton.setEnabled(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    resendButton.setBackground(ContextCompat.getDrawable(this, R.drawable.submit_button_disable));
                else
                    resendButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.submit_button_disable));

                resendButton.setTextColor(ContextCompat.getColor(this,R.color.black));
                break;
            /*Mobile Email Dialog*/
            case 8: /*Mobile input*/
                // Shows the mobile input and highlights its tab while greying the email tab. Both
                // inputs are emptied so no text carries over between modes.
                mobileToggleLayout.setVisibility(View.VISIBLE);
                emailToggleLayout.setVisibility(View.GONE);
                mobileIcon.setImageResource(R.drawable.mobile_white);
                mobileText.setTextColor(ContextCompat.getColor(this,R.color.white));
                mobileLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.green_bg));
                emailIcon.setImageResource(R.drawable.email_black);
                emailText.setTextColor(ContextCompat.getColor(this,R.color.col444));
                emailLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.grey_link));
                emailInput.setText("");
                mobileInput.setText("");

                break;
            case 9: /*Email input*/
                // Mirror of case 8 for email input, and it also empties both fields.
                emailToggleLayout.setVisibility(View.VISIBLE);
                mobileToggleLayout.setVisibility(View.GONE);
                emailIcon.setImageResource(R.drawable.email_white);
                emailText.setTextColor(ContextCompat.getColor(this,R.color.white));
                emailLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.green_bg));
                mobileIcon.setImageResource(R.drawable.mobile_black);
                mobileText.setTextColor(ContextCompat.getColor(this,R.color.col444));
                mobileLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.grey_link));
                emailInput.setText("");
                mobileInput.setText("");
                break;
            case 10: /*Mobile or email input by isd code*/
                // An empty isdCode means the last submitted contact was an email, so the email tab
                // opens; any non-empty code opens the mobile tab.
                if (!isdCode.equalsIgnoreCase("")) {
                    setLayoutState(8);
                } else {
                    setLayoutState(9);
                }
                break;


        }

    }
    /*This method is for firebase verification*/
    private void checkFirebaseVerification() {

        // PhoneVerifier sends a code only when CommonUtil.isNotIndiaCode holds; for other codes
        // nothing is sent here and the four-digit view is used. The loading dialog opened with no
        // task is closed by dismissDialogs in onAuthResult on a non-success event, or in onResult
        // after request 168.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"checkFirebaseHitOrNot ","isd_code "+isdCode+" value="+contactValue);
        if(CommonUtil.isNotIndiaCode(isdCode)){
            /*Firebase verification start here*/
            otpPresenter.sendCode(isdCode, contactValue);
            CommonUtil.showLoading(this,null, "Please wait...", false, false);
        }
    }
    /*Initializing views*/
    private void initViews(){

        // Looks up the change-number layer's views, then wires their clicks, text watchers and
        // fonts.
        autoVerifyText = findViewById(R.id.text_autoVerify);
        mobileLayout = findViewById(R.id.relative_mobile);
        emailLayout = findViewById(R.id.relative_email);
        mobileToggleLayout = findViewById(R.id.linear_show_hide_mobile);
        emailToggleLayout = findViewById(R.id.linear_show_hide_email);
        mobileIcon = findViewById(R.id.mobile_icon);
        mobileText = findViewById(R.id.mobile_text);
        emailIcon = findViewById(R.id.email_icon);
        emailText = findViewById(R.id.email_text);
        countryCodeLayout = findViewById(R.id.relative_countryCode);
        // Searched inside countryCodeLayout rather than the whole layout.
        countryCodeText = countryCodeLayout.findViewById(R.id.countryCode);
        emailInput = findViewById(R.id.eText);
        mobileInput = findViewById(R.id.entertext);

        // Starts with the button disabled until an input passes validation. resendButton must
        // already be bound by onCreate before this runs.
        setLayoutState(7);

        /*Setting clicks on views*/
        countryCodeLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);

        /*Setting watchers on views*/
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks the number on every keystroke against the code shown in the picker
                // text, enabling the button only for a valid number. It then re-applies the length
                // limit for that code.
                if (CommonUtil.isValidPhone(countryCodeText.getText().toString().trim(),s.toString())) {
                    setLayoutState(6);
                } else {
                    setLayoutState(7);
                }
                CommonUtil.applyLengthFilter(countryCodeText.getText().toString().trim(),mobileInput);
            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"afterTextChanged ","s "+s.length());
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the button; the full email pattern check waits for
                // submit in onClick.
                if (s.length() > 0) {
                    setLayoutState(6);
                } else {
                    setLayoutState(7);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"afterTextChanged ","s "+s.length());
            }
        });

        /*Setting typefaces on views*/
        CommonUtil.setViewTypeface(this, autoVerifyText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(this, mobileText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI,1);
        CommonUtil.setViewTypeface(this, emailText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI,1);
        CommonUtil.setViewTypeface(this, countryCodeText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(this, mobileInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(this, emailInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(this, resendButton, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI,0);

    }

    /*Callback of firebase phone verification*/
    @Override
    public void onAuthResult(Boolean isSuccess, String message, String countryCode, String mobile) {
        // message carries the verified uid on success and an event name otherwise. The OTP views
        // are cleared in both cases, so a rejected code has to be retyped.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Mobile Verification ","getFireBasePhoneVerification(isSuccess,message,mobile)= "+isSuccess+","+message+
                " loading.isShown() ");
        setLayoutState(4);
        if (isSuccess) {
            // Posts the verified number; the loading dialog from the six-digit entry stays open
            // until onResult dismisses it.
            requestMobileVerification(countryCode,mobile,message);
        }else{
            CommonUtil.dismissDialogs();
            // Only the code-sent event updates isdCode and contactValue, to the values
            // PhoneVerifier reported. An unmatched message just closes the dialog without any
            // snackbar.
            if(message.equalsIgnoreCase("onCodeSent")){
                isdCode=countryCode;
                contactValue=mobile;
                CommonUtil.showSnackbar(parentLayout,"Code Sent Successfully");
            }else if(message.equalsIgnoreCase("onVerificationFailed")){
                CommonUtil.showWarningSnackbar(parentLayout,"Mobile Number is invalid. Please try again.");
            }else if(message.equalsIgnoreCase("failure")){
                CommonUtil.showWarningSnackbar(parentLayout,"Code Mismatch");
            }else if(message.equalsIgnoreCase("connection")){
                CommonUtil.showWarningSnackbar(parentLayout,getString(R.string.no_network));
            }

        }
    }
    /*This is a callback of country code selection*/
    @Override
    public void onCountrySelected(String getCountryCode) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"MobileEmailCallBack ","getCountryCode= "+getCountryCode);
        // Clears both inputs and disables the button, since a number typed for the previous code
        // would need rechecking for the new one.
        setLayoutState(3);
        countryCodeText.setText(getCountryCode);
        mobileInput.setText("");
        emailInput.setText("");
        setLayoutState(7);
    }
    /*Callback of the api requests*/
    @Override
    public void onResult(String result, int requestCode, boolean success) {
        // Every response closes any open dialog first. Request codes map to endpoints: 144
        // send_code, 145 verify_resend_code, 168 mobile_verify_fcm and 169 forgot_password. Any
        // other code is ignored.
        CommonUtil.dismissDialogs();
        // An empty body shows a generic snackbar for every request code.
        if (result.isEmpty()) {
            Snackbar.make(parentLayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
        } else {
            JSONArray jsonArray;
            switch (requestCode) {
                case 145:
                case 168:
                    try {
                        // Clears the entered code whatever the outcome, so a rejected code must be
                        // retyped.
                        setLayoutState(4);
                        JSONObject jsonObject=new JSONObject(result);
                        if (jsonObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Html.fromHtml with flags exists from API 24. Concatenating with
                                // an empty string turns the styled text into a plain String for
                                // the snackbar.
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message"),Html.FROM_HTML_MODE_LEGACY));
                            }else{
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message")));

                            }

                        }else{
                            /*Getting logo list*/
                            logoList=new ArrayList<>();
                            jsonArray = jsonObject.getJSONArray("logos");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject uidObject = jsonArray.getJSONObject(i);
                                logoList.add(uidObject.getString("image"));
                            }
                            /*Getting list of different different uids*/
                            accountList = new ArrayList<>();
                            // jsonArray is reused for details, so the navigation check below
                            // counts accounts, not logos.
                            jsonArray = jsonObject.getJSONArray("details");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                LinkingAccount account = new LinkingAccount();
                                JSONObject uidObject = jsonArray.getJSONObject(i);
                                account.setUsername(uidObject.getString("username"));
                                account.setName(uidObject.getString("name"));
                                account.setLogo(uidObject.getString("logo"));
                                account.setBetaId(uidObject.getString("beta_id"));
                                account.setPaid(uidObject.getInt("paid"));
                                accountList.add(account);

                            }
                            /*Navigating to next screen*/
                            if (jsonArray.length() == 1) {
                                startActivity(new Intent(this, ChangePasswordOTP.class)
                                        .putExtra("position", 0).putExtra("list", (Serializable) accountList).putExtra("listLogo",(Serializable)logoList));
                            } else {

                                startActivity(new Intent(this, LinkingAccountScreen.class)
                                        .putExtra("value", contactValue).putExtra("list", (Serializable) accountList).putExtra("listLogo",(Serializable)logoList));

                            }
                            // Closes this screen so pressing back on the next one does not return
                            // here.
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reports the raw response together with requestParams, which holds the
                        // body of the last request built.
                        CommonUtil.sendErrorReport(this,requestCode,requestParams,result,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtil.hideKeyboard(this);
                    break;
                case 169:
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {

                            // Starts PhoneVerifier with the isdCode and contactValue set on
                            // submit. It then stores the returned numeric user_id as a string and
                            // shows the OTP layer through setMobileEmailValue.
                            checkFirebaseVerification();
                            setMobileEmailValue(contactValue,isdCode,""+jsonObject.getInt("user_id"));
                        }else{
                            // On rejection the contact is forgotten, so onBackPressed goes to
                            // login instead of reopening the OTP layer.
                            contactValue="";
                            emailInput.setText("");
                            mobileInput.setText("");
                            CommonUtil.showWarningSnackbar(parentLayout, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showShortToast(this, "Something went wrong");
                        CommonUtil.sendErrorReport(this,requestCode,requestParams,result,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"CommonMobileEmailDialog ","Exception= "+e.toString());

                    }
                    CommonUtil.hideKeyboard(this);
                    break;
                case 144:
                    try {
                        JSONObject jsonResponse = new JSONObject(result);
                        if (jsonResponse.getInt("success") == 1) {
                            CommonUtil.showShortToast(this, jsonResponse.getString("message"));
                            // A code sent by the server reopens the OTP layer, which also clears
                            // old digits and enables the button.
                            setLayoutState(2);

                        } else {
                            CommonUtil.showShortToast(this, jsonResponse.getString("message"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showShortToast(this, "Something went wrong");
                        CommonUtil.sendErrorReport(this,requestCode,requestParams,result,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showShortToast(this, "Something went wrong");
                    }
                    break;
            }
        }

    }
    /*Calling forgot password api here*/
    public void requestForgotPassword(String finalValue,String code){

        // Starts recovery under request code 169 with the contact and its country code, which is
        // empty for an email; the response is handled in onResult.
        CommonUtil.hideKeyboard(this);
        if (NetworkChecker.getInstance(this).isOnline()) {

            /*request parameters*/
            requestParams = new FormBody.Builder();
            requestParams.add("username", finalValue);
            requestParams.add("isd_code", code);

            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://services.example/app/common_services/module_forgot_password.php/forgot_password", requestParams,
                    169,this);
            task.execute();
            CommonUtil.showLoading(this,task,"Please wait...",false,false);
        } else {
            CommonUtil.showWarningSnackbar(parentLayout, "Please check your internet connection");
        }
    }
    @Override
    public void onBackPressed() {
        /*This method handles the onBackPressed of a activity*/
        Intent intent;
        // From the OTP layer, back always goes to LoginActivity. From the change-number layer,
        // back returns to the OTP layer when a contact is already stored, and goes to login only
        // when none is.
        if (otpLayer.isShown()){
            intent = new Intent(this, LoginActivity.class);

        }else {
            if(!contactValue.equalsIgnoreCase("")){
                setLayoutState(2);
                return;
            }
            intent = new Intent(this, LoginActivity.class);
        }
        // Location values are read from preferences into the intent before PreferenceHelper.logout
        // runs.
        startActivity(intent.putExtra("latitude", PreferenceHelper.getString(this, "latitude"))
                .putExtra("longitude", PreferenceHelper.getString(this, "longitude")));
        PreferenceHelper.logout(this);
        finish();

    }
    /*This method is callback of Mobile email dialog*/
    public void setMobileEmailValue(String getValue,String mobileCode, String user_id) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ForgotPass ","getMobileEmailValue value="+getValue+" isd_code= "+mobileCode+" user_id "+user_id);
        // Keeps the server user id that resendOtp and verifyOtp send. getValue and mobileCode are
        // only logged, because contactValue and isdCode were already set on submit.
        userId=user_id;
        emailInput.setText("");
        // The switch is skipped when the OTP layer is already visible, so its current state is not
        // reset.
        if (!otpLayer.isShown()) { /*set state if linear is hided*/
            setLayoutState(2);

        }

    }
    /*This is a callback of 4 digit otp view*/
    @Override
    public void onFourDigitOtpEntered(String otp) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"String OTP","="+otp.length());
        // Acts only on a complete four-digit code; shorter partial values are ignored.
        if(otp.length()==4){
            verifyOtp(otp);
        }
    }
    /*This is a callback of 6 digit otp view*/
    @Override
    public void onSixDigitOtpEntered(String otp) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"String Six OTP","="+otp.length());
        // Six digits go to PhoneVerifier rather than the server. The result arrives in
        // onAuthResult, which posts request 168 on success.
        if(otp.length()==6){
            CommonUtil.showLoading(this,null, "Please wait...", false, false);
            otpPresenter.verifyCode(otp);
        }
    }
    @Override
    public void onClick(View view) {
        // Hides the keyboard first for every tap.
        CommonUtil.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.resend_pin:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"OTPVer","change_number_layer="+changeNumberLayer.isShown());
                // The same button acts as Submit while the change-number layer is shown and as
                // Resend OTP otherwise, matching the text set by setLayoutState.
                if(changeNumberLayer.isShown()){
                    CommonUtil.hideKeyboard(this);
                    // isdCode is taken from the picker text before validation, so the phone check
                    // uses the code the user sees.
                    isdCode=countryCodeText.getText().toString().trim();
                    if(mobileToggleLayout.isShown()){
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Pos button ","linear_show_hide_mobile "+mobileToggleLayout.isShown());
                        if (mobileInput.getText().toString().trim().length() <= 0) {
                            CommonUtil.showSnackbar(parentLayout, "Please enter mobile number");
                            return;
                        }

                        if (!CommonUtil.isValidPhone(isdCode, mobileInput.getText().toString().trim())) {
                            CommonUtil.hideKeyboard(this);
                            CommonUtil.showWarningSnackbar(parentLayout, "Please enter valid mobile number");
                            return;
                        }

                        contactValue=mobileInput.getText().toString().trim();
                    }

                    if(emailToggleLayout.isShown()){
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Pos button ","linear_show_hide_email "+emailToggleLayout.isShown());
                        if (emailInput.getText().toString().trim().length() <= 0) {
                            CommonUtil.showSnackbar(parentLayout, "Please enter email address");
                            return;
                        }

                        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                            CommonUtil.showWarningSnackbar(parentLayout, "Please enter valid email address");
                            return;
                        }

                        contactValue=emailInput.getText().toString().trim();
                        // Clearing isdCode marks the contact as an email for setLayoutState(10)
                        // and for the OTP label.
                        isdCode="";
                    }
                    requestForgotPassword(contactValue,isdCode);

                }else{

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"OTPVer","Resend OTP");
                    resendOtp();
                    CommonUtil.hideKeyboard(this);
                }

                break;
            case R.id.change_number:
                CommonUtil.showKeyboard(this, otpEditText);
                // Shows the change-number layer, opens the tab that matches the current contact
                // type, then clears the codes again. State 10 empties both inputs as well.
                setLayoutState(1);
                setLayoutState(10);
                setLayoutState(4);
                break;
            /*Cases for mobile and email layer*/
            case R.id.relative_countryCode:
                // The chosen code comes back through onCountrySelected.
                new CountryPickerDialog(this,  this).show();
                break;
            case R.id.relative_mobile:
                // Only a change of tab resets the inputs and disables the button; tapping the tab
                // that is already active does nothing.
                if (!mobileToggleLayout.isShown()) {
                    setLayoutState(8);
                    setLayoutState(7);
                }
                break;
            case R.id.relative_email:
                if (!emailToggleLayout.isShown()) {
                    setLayoutState(9);
                    setLayoutState(7);
                }
                break;


        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verification);
        // PhoneVerifier gets this activity as its callback before any code can be sent.
        otpPresenter = new PhoneVerifier(this, this);

        parentLayout = findViewById(R.id.parent);
        otpLayer=findViewById(R.id.otp_layer);
        changeNumberLayer=findViewById(R.id.change_number_layer);
        otpView = findViewById(R.id.otp_view);
        otpViewSix = findViewById(R.id.otp_view_six);
        // Both OTP views report entered codes back to this activity.
        otpView.setCustomInterface(this);
        otpViewSix.setCustomInterface(this);
        CommonUtil.showKeyboard(this,otpView);
        CommonUtil.showKeyboard(this,otpViewSix);

        // Uses the same id as mobileInput in initViews, so both fields hold one view; the mobile
        // length filter is set here once.
        otpEditText=(EditText) findViewById(R.id.entertext);
        CommonUtil.setMobileLengthFilter(otpEditText);
        resendButton=(Button)findViewById(R.id.resend_pin);
        editedMobileText=(TextView)findViewById(R.id.edited_mobile_text);
        autoVerifyLabel=(TextView)findViewById(R.id.text_autoVerify);
        receiveOtpText=(TextView)findViewById(R.id.text_receive_otp);
        logoFontText=(TextView)findViewById(R.id.LogoFont);
        changeNumberIcon=(ImageView)findViewById(R.id.change_number);

        resendButton.setOnClickListener(this);
        changeNumberIcon.setOnClickListener(this);
        CommonUtil.setViewTypeface(OTPVerification.this,otpEditText, CommonUtil.ViewType.EDITTEXT,CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(OTPVerification.this,editedMobileText, CommonUtil.ViewType.TEXTVIEW,CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(OTPVerification.this,autoVerifyLabel, CommonUtil.ViewType.TEXTVIEW,CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(OTPVerification.this,receiveOtpText, CommonUtil.ViewType.TEXTVIEW,CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(OTPVerification.this,logoFontText, CommonUtil.ViewType.TEXTVIEW,CommonUtil.FontType.BT,0);

        // initViews must follow the lookups above because it styles resendButton.
        // setLayoutState(5) comes last because it reads otpLayer, editedMobileText and the button.
        initViews();
        setLayoutState(5);

    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /*Otp resending*/
    void resendOtp(){
        // Does nothing until forgot_password has returned a user id and a contact is stored. When
        // CommonUtil.isNotIndiaCode holds, PhoneVerifier resends if the OTP layer is visible and
        // sends a fresh code otherwise, with no loading dialog. Other codes post send_code under
        // request 144.
        if (userId==null ||userId.equalsIgnoreCase("")) {
            return;
        }
        if (contactValue == null ||contactValue.equalsIgnoreCase("")) {
            return;
        }
        if (NetworkChecker.getInstance(this).isOnline()) {
            requestParams = new FormBody.Builder();
            ApiTask task = BetterThink.getInstance().createApiTask();
            if(CommonUtil.isNotIndiaCode(isdCode)){
                /*Firebase verification start here*/
                if(otpLayer.isShown()){
                    otpPresenter.resendCode(isdCode,contactValue);
                }else {
                    otpPresenter.sendCode(isdCode, contactValue);
                }

            }else{
                requestParams.add("user_id" , userId);
                requestParams.add("phone" , contactValue);
                requestParams.add("isd_code" , isdCode);
                task.configure(this, "https://services.example/app/common_services/module_forgot_password.php/send_code", requestParams,
                        144,this);
                CommonUtil.showLoading(this,task,"Please wait...",false,false);
                task.execute();
            }

        }else {
            // When offline, only a snackbar is shown and no code is sent.
            Snackbar.make(parentLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
        }


    }

}
