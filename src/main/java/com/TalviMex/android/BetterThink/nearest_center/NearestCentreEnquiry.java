/*
 * Collects a name, mobile number, email and comment for an enquiry about one centre, checks them
 * locally and posts them as a form request. onCreate reads the centre id from the "centre_id"
 * intent extra and, for a logged-in user, fills in name and mobile from preferences. A Submit
 * click stores the trimmed fields, and validateInput returns the first failing field; only a full
 * pass reaches submitEnquiry, whose request code 149 makes onResult send the reply to
 * handleSubmitResponse. A shared network panel replaces the form when offline, on a connectivity
 * broadcast or on an empty reply.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreEnquiry extends AppCompatActivity implements View.OnClickListener, ApiCallback{

    TextView enquiryText;
    ImageView closeIcon;
    EditText nameEditText,mobileEditText,emailEditText,commentEditText;
    Button submitButton;
    TextView noItemText;
    View networkLayer;
    ImageView networkImage;
    /**
     * Kept as a field so the parse-failure error report in handleSubmitResponse can include the
     * parameters of the last request; rebuilt on every submitEnquiry call.
     */
    FormBody.Builder requestParams;
    private RelativeLayout parentLayout;
    TextView tryAgainText;
    TextView messageText;
    TextView titleText;
    /**
     * centreId is replaced in onCreate by the "centre_id" intent extra. The other four are filled
     * by onClick on each Submit press, not as the user types, so submitEnquiry and the Try Again
     * handler send whatever was captured at the last press.
     */
    String centreId = "";
    String customerName = "";
    String mobileNumber = "";
    String emailAddress = "";
    String comment = "";

    /**
     * Registered in onResume for broadcasts whose action is the literal connectivity message and
     * unregistered in onPause, so it changes the screen only while the activity is in the
     * foreground. On receipt it closes any loading dialog and swaps the form for the no-network
     * panel.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action, so this comparison repeats that match,
            // ignoring case, before touching the views.
            if (intent.getAction()
                    .equalsIgnoreCase("Please check your internet connection")) {

                CommonUtil.logMessage(CommonUtil.LogLevel.e,"here ","here ");
                CommonUtil.dismissDialogs();
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                CommonUtil.logMessage(CommonUtil.LogLevel.e,"visible","= "+networkLayer.getVisibility());
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection");
                tryAgainText.setText("Try Again");
            }
        }
    };

    // Returns "true" when all fields are valid, otherwise the code of the first invalid field.
    private String validateInput(String name,  String email, String mobile, String comments) {
        // The checks run in a fixed order: name, mobile, email, empty comment, then comment
        // length. The first failure returns at once, so each call reports only one code.
        String validateFlag = "true";
        Pattern pattern;
        // The email pattern comes from the string resource email_reg and is compiled on every
        // call; matches() requires the whole address to fit the pattern, not just part of it.
        final String EMAIL_PATTERN = getString(R.string.email_reg);
        pattern = Pattern.compile(EMAIL_PATTERN);

        if (name.length() == 0) {
            validateFlag = "1";
            return validateFlag;
        }

        // Only the length is checked, in the inclusive range 4 to 14, so an empty field fails
        // here. For example, "123" (length 3) returns "2" and "1234" passes; the characters
        // themselves are not inspected.
        if (mobile.length()<4 || mobile.length() >14) {
            validateFlag = "2";
            return validateFlag;
        }
        if (email.length() == 0 || !pattern.matcher(email).matches()) {
            validateFlag = "3";
            return validateFlag;
        }

        // An empty comment returns "4" before the length test, which gives it its own message even
        // though the range check below would also reject it.
        if (comments.length() == 0) {
            validateFlag = "4";
            return validateFlag;
        }

        // The limits are inclusive and apply after trimming: "abc" (3 characters) returns "5", a
        // 160-character comment passes and 161 characters returns "5".
        if(comments.length() < 4 || comments.length() > 160){
            validateFlag = "5";
            return validateFlag;
        }
        return validateFlag;
    }


    /**
     * Expects a JSON object with an integer "success" and a string "message". A success of 1 shows
     * a styled alert whose button dismisses it and finishes the activity; any other value shows a
     * plain alert with the server message and leaves the form open for another try.
     */
    private void handleSubmitResponse(int requestCode, String response){
        try {
            JSONObject resultObj = new JSONObject(response);
            final int success = resultObj.getInt("success");
            if (success == 1) {
                CommonUtil.showAlertDialogWithStyle(NearestCentreEnquiry.this, "", resultObj.getString("message"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                        finish();
                    }
                },1,0);
            }
            else {
                CommonUtil.showSimpleAlert(NearestCentreEnquiry.this,"",resultObj.getString("message"));
            }
        }catch (JSONException e){
            // A body that is not valid JSON or lacks either key lands here. The error report
            // receives the request code, the form parameters and the raw body, and the form stays
            // visible as onResult left it.
            CommonUtil.logMessage(CommonUtil.LogLevel.e,"JSONException", " here " +e.toString());
            CommonUtil.sendErrorReport(NearestCentreEnquiry.this,requestCode,requestParams,response,e);
        }
        catch (Exception e){
            // Any other failure is only logged, with no report and no message to the user.
            CommonUtil.logMessage(CommonUtil.LogLevel.e,"Exception"," here " +e.toString());
        }
    }

    private void submitEnquiry() {
        // Connectivity is checked before anything is built, so an offline tap sends nothing and
        // only shows the no-network panel.
        if (NetworkChecker.getInstance(NearestCentreEnquiry.this).isOnline()) {
            // The entered email is stored under "temp_username" before the request goes out,
            // whether or not the server later accepts the enquiry.
            PreferenceHelper.putString(NearestCentreEnquiry.this, "temp_username", emailAddress);
            // A new builder is made on each call, so parameters from an earlier attempt never pile
            // up.
            requestParams  = new FormBody.Builder();
            requestParams.add("centre_id", centreId);
            requestParams.add("name", customerName);
            requestParams.add("phone", mobileNumber);
            requestParams.add("email", emailAddress);
            requestParams.add("comment", comment);

            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            // Request code 149 is the value onResult switches on; changing it here without
            // changing the case there would leave the reply unhandled.
            apiTask.configure(NearestCentreEnquiry.this,  "https://learning.example/api/api_init.php?api=centreInformation&action=enquiry_submit", requestParams, 149, NearestCentreEnquiry.this);
            // The form and the network panel are both hidden while the loading dialog is up;
            // onResult brings back whichever one fits the reply.
            parentLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            CommonUtil.showLoading(NearestCentreEnquiry.this, apiTask, "Please wait...", false, false);
            apiTask.execute();
        }
        else {
            parentLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection");
            tryAgainText.setText("Try Again");
        }
    }


    @Override
    public void onResult(String response, int requestCode, boolean success) {

        switch (requestCode){
            case 149:
                // An empty body counts as a failure: the loading dialog closes and the Retry panel
                // appears. Tapping Retry goes to the try_again case in onClick, which resends the
                // stored values.
                if (response.toString().isEmpty()) {
                    CommonUtil.dismissDialogs();
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.something_wrong);
                    tryAgainText.setText("Retry");
                    messageText.setText("Please try again.");
                    titleText.setText("Something went wrong");
                    parentLayout.setVisibility(View.GONE);
                }
                else {
                    // The form is shown again before parsing, so a rejected enquiry leaves the
                    // entered values on screen for correction.
                    parentLayout.setVisibility(View.VISIBLE);
                    networkLayer.setVisibility(View.GONE);
                    CommonUtil.dismissDialogs();
                    handleSubmitResponse(requestCode,response);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_enquiry_layout);

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        enquiryText = (TextView) findViewById(R.id.enquiry);

        closeIcon = (ImageView) findViewById(R.id.close_icon);
        CommonUtil.setViewTypeface(NearestCentreEnquiry.this, enquiryText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 1);
        closeIcon.setOnClickListener(this);

        nameEditText = (EditText) findViewById(R.id.nameEdit);
        mobileEditText = (EditText) findViewById(R.id.mobileEdit);
        emailEditText = (EditText) findViewById(R.id.emailEdit);
        commentEditText = (EditText) findViewById(R.id.messageEdit);
        submitButton = (Button) findViewById(R.id.submitButton);

        Intent i = getIntent();
        // The centre id is read once here and sent unchanged with every submit from this screen.
        centreId = i.getStringExtra("centre_id");

        CommonUtil.setViewTypeface(NearestCentreEnquiry.this, nameEditText, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(NearestCentreEnquiry.this, mobileEditText, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(NearestCentreEnquiry.this, emailEditText, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(NearestCentreEnquiry.this, commentEditText, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);

        // Name and mobile are filled in only when a "user_id" preference is non-empty, and each is
        // copied only if its own stored value is non-empty. The email field is never filled in.
        if(!"".equals(PreferenceHelper.getString(NearestCentreEnquiry.this, "user_id")) ){
            if(!"".equals(PreferenceHelper.getString(NearestCentreEnquiry.this, "c_name")) ){
                nameEditText.setText(PreferenceHelper.getString(NearestCentreEnquiry.this, "c_name"));
            }
            if(!"".equals(PreferenceHelper.getString(NearestCentreEnquiry.this, "mobileno"))) {
                mobileEditText.setText(PreferenceHelper.getString(NearestCentreEnquiry.this, "mobileno"));
            }
        }

        noItemText = (TextView) findViewById(R.id.no_item_text);
        // The network panel is its own view, so its image, title, message and Try Again text are
        // looked up inside it rather than from the activity root.
        networkLayer = findViewById(R.id.network_layer);
        networkImage = networkLayer.findViewById(R.id.image);
        tryAgainText = networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(NearestCentreEnquiry.this, tryAgainText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch keeps onPause from crashing in that case.
        try{unregisterReceiver(connectionReceiver);}catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each resume registers the receiver once.
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection"));
        BetterThink.getInstance().logItemEvent("Nearest Centre Reviews");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_icon:
                onBackPressed();
                break;
            case R.id.submitButton: {
                // Values are trimmed before they are checked and stored, so a name made only of
                // spaces counts as empty and fails with code "1".
                customerName = nameEditText.getText().toString().trim();
                emailAddress = emailEditText.getText().toString().trim();
                mobileNumber = mobileEditText.getText().toString().trim();
                comment = commentEditText.getText().toString().trim();
                String validate = validateInput(customerName, emailAddress, mobileNumber, comment);
                // The codes are compared as strings. Each one moves focus to the failing field and
                // shows a snackbar on the form layout, and no request is sent.
                if (validate.equalsIgnoreCase("true")) {
                    submitEnquiry();
                } else {
                    if (validate.equalsIgnoreCase("1")) {
                        nameEditText.requestFocus();
                        CommonUtil.showSnackbar(parentLayout, "Please enter name");
                    } else if (validate.equalsIgnoreCase("3")) {
                        emailEditText.requestFocus();
                        CommonUtil.showSnackbar(parentLayout, "Please enter valid email");
                    } else if (validate.equalsIgnoreCase("2")) {
                        mobileEditText.requestFocus();
                        CommonUtil.showSnackbar(parentLayout, "Please enter valid mobile no.");
                    } else if (validate.equalsIgnoreCase("4")) {
                        commentEditText.requestFocus();
                        CommonUtil.showSnackbar(parentLayout, "Please enter your comment");
                    } else if (validate.equalsIgnoreCase("5")) {
                        commentEditText.requestFocus();
                        CommonUtil.showSnackbar(parentLayout, "Comment must be 4 to 160 characters");
                    }
                }
                break;
            }
            case R.id.try_again: {
                // Resubmit the previously validated values
                if (!customerName.isEmpty() && !mobileNumber.isEmpty() && !comment.isEmpty() && !emailAddress.isEmpty()) {
                    submitEnquiry();
                }
                break;
            }
        }
    }
}
