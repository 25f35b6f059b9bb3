/*
 * Runs the sign-up screen, which collects a name, email, mobile number with country code and
 * password. A tap on the sign-up button runs validateForm, which checks the fields in a fixed
 * order and stops at the first failure. A valid form goes through handleAction, which posts the
 * form to the signup endpoint. onResult stores the account fields and the centre list from the
 * reply in preferences, then opens either mobile verification or the home page and closes this
 * screen. Latitude and longitude are kept in fields, filled from preferences in onCreate or by
 * onLocationChanged.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.gson.Gson;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.AfterSplashNew1;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.ShowHidePasswordEditText;
import com.TalviMex.android.BetterThink.location.GpsHelper;
import com.TalviMex.android.BetterThink.model.CentreItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.newotp.auth.CountryPickerDialog;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, API callback, location listener and country-picker listener, so
 * every event on this screen arrives at a method of this class.
 */
public class SignupActivityNew extends AppCompatActivity implements View.OnClickListener, ApiCallback, LocationListener, CountryPickerDialog.CountrySelectionListener {
    TextView signUpLabel;
    Button signUpButton;
    EditText nameInput;
    EditText emailInput;
    EditText mobileInput;
    ShowHidePasswordEditText passwordInput;
    CoordinatorLayout rootLayout;
    String apiUrl;
    /**
     * Kept as a field so that onResult can pass the sent form to sendErrorReport when the reply
     * cannot be parsed.
     */
    FormBody.Builder request;
    /**
     * Refilled by each validateForm run; it holds at most one message, because validation returns
     * at the first failed check.
     */
    List<String> errors;
    CustomTextView logoFont;

    /**
     * Starts empty and is replaced by stored coordinates in onCreate or by the value from
     * onLocationChanged.
     */
    String latitude = "";
    String longitude = "";
    RelativeLayout countryCodeLayout;
    TextView countryCodeText;

    LocationManager locationManager;

    /**
     * Only the action "send" does anything; any other string returns without effect.
     */
    private void handleAction(String action) {
        if (action.equalsIgnoreCase("send")) {
            // When offline, no request is built and only a snackbar is shown.
            if (NetworkChecker.getInstance(this).isOnline()) {

                // Stores the trimmed email as temp_username before the request goes out, so the
                // value is saved whether or not sign-up succeeds.
                PreferenceHelper.putString(this, "temp_username", emailInput.getText().toString().trim());
                apiUrl = "https://learning.example/api/api_init.php?api=student&action=signup";
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("name", nameInput.getText().toString().trim());
                builder.add("password", passwordInput.getText().toString().trim());
                builder.add("email", emailInput.getText().toString().trim());
                // regId is the previously stored fcm_token preference value, read at send time.
                builder.add("regId", PreferenceHelper.getString(this, "fcm_token"));
                builder.add("mobile", mobileInput.getText().toString().trim());
                request = builder;
                ApiTask task = BetterThink.getInstance().createApiTask();
                // Request code 124 is passed to the task, but onResult handles every reply the
                // same way whatever the code.
                task.configure(this, apiUrl, request, 124, this);
                // The loading dialog is shown with the task; onResult closes it through
                // dismissDialogs on every reply, including a null one.
                CommonUtil.showLoading(this, task, "Please wait...", false, false);
                task.execute();
            } else {
                Snackbar.make(rootLayout, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Must run after setContentView, because every lookup here reads views from the inflated
     * activity_signup_new layout.
     */
    private void setupViews() {
        logoFont = (CustomTextView) findViewById(R.id.LogoFont);
        // findViewById returns null when the id is absent, so the font is only set if the logo
        // view exists.
        if (logoFont != null) {
            logoFont.setFont(CommonUtil.FontType.BT, Typeface.NORMAL);
        }

        nameInput = (EditText) findViewById(R.id.input_name);
        emailInput = (EditText) findViewById(R.id.input_email);
        countryCodeLayout = (RelativeLayout) findViewById(R.id.relative_countryCode);
        // The code label is looked up inside the country code layout rather than from the activity
        // root.
        countryCodeText = (TextView) countryCodeLayout.findViewById(R.id.countryCode);
        mobileInput = (EditText) findViewById(R.id.input_mobile);

        CommonUtil.setMobileLengthFilter(mobileInput);

        passwordInput = (ShowHidePasswordEditText) findViewById(R.id.input_password);
        signUpLabel = (TextView) findViewById(R.id.sign_up_label);
        signUpButton = (Button) findViewById(R.id.sign_up);
        rootLayout = (CoordinatorLayout) findViewById(R.id.mRoot);

        // Both clicks go to onClick, which tells them apart by view id.
        countryCodeLayout.setOnClickListener(this);

        signUpButton.setOnClickListener(this);

        // Created here because validateForm clears and fills it, so setupViews must run before the
        // first button tap.
        errors = new ArrayList<>();

        CommonUtil.setViewTypeface(this, nameInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, emailInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, mobileInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, passwordInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, signUpLabel, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, signUpButton, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // +91 numbers are limited to 10 digits, other countries to 15
                if (countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")) {
                    // setFilters replaces every filter on the field, including the one set by
                    // setMobileLengthFilter, with this single length limit.
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(10);

                    mobileInput.setFilters(fArray);
                } else if (!countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(15);
                    mobileInput.setFilters(fArray);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Combining the text class with the password variation makes the field mask its
        // characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);

    }


    /**
     * True when either the GPS or the network provider is on; it needs locationManager, which
     * onCreate sets.
     */
    private boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Checks, in order, that the name is not empty, the email is present and well formed, the
     * mobile number is present with a valid length, and the password has at least 6 characters.
     * The first failure shows a snackbar, records its message and returns false.
     */
    private boolean validateForm() {
       // The keyboard is hidden before any snackbar is shown.
       CommonUtil.hideKeyboard(this);
        String message;
        errors.clear();

        if (nameInput.getText().toString().trim().isEmpty()) {
            message = "Please enter name";
            errors.add(message);
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (emailInput.getText().toString().trim().isEmpty()) {
            message = "Please enter email";
            errors.add(message);
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // The empty-email case has already returned above, so only the format test decides this
        // branch.
        if (!emailInput.getText().toString().trim().isEmpty() &&
                !isValidEmail(emailInput.getText().toString().trim())) {

            message = "Please enter valid email";
            errors.add(message);
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (mobileInput.getText().toString().trim().isEmpty()) {
            message = "Please enter mobile no.";
            errors.add(message);
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // +91 needs exactly 10 digits, and any other code needs 5 to 15. For example, "98765"
        // fails under +91 but passes under +44, while a 16-digit number fails under any code.
        if ((!countryCodeText.getText().toString().trim().equalsIgnoreCase("+91") && (mobileInput.getText().toString().trim().length() < 5
                || mobileInput.getText().toString().trim().length() > 15)) || (countryCodeText.getText().toString().trim().equalsIgnoreCase("+91") && mobileInput.getText().toString().trim().length() != 10)) {
            message = "Please enter valid mobile no.";
            errors.add(message);
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (passwordInput.getText().toString().trim().isEmpty()) {
            message = "Please enter password";
            errors.add(message);
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            return false;
        }

        // The length is measured after trimming, so " abcde " counts as 5 characters and is
        // rejected.
        if (passwordInput.getText().toString().trim().length() < 6) {
            message = "Enter atleast 6 characters";
            errors.add(message);
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            return false;

        }

        return true;
    }


    @Override
    public void onCountrySelected(String countryCode) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCountryCode ", "getCountryCode= " + countryCode);
        countryCodeText.setText(countryCode);

        mobileInput.setText("");
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        if (response == null) {
            return;
        }
        if (CommonUtil.isSuccessResponse(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The username and password saved are the values still in the inputs, not values
                // from the reply.
                PreferenceHelper.putString(this, "user_name", emailInput.getText().toString().trim());
                PreferenceHelper.putString(this, "password", passwordInput.getText().toString().trim());
                // account_type and beta_id are required, because getInt and getString throw when a
                // key is missing. The jump to the catch block then skips every later write and the
                // navigation, and account_type is saved as a string.
                PreferenceHelper.putString(this, "account_type", "" + jsonObject.getInt("account_type"));
                PreferenceHelper.putString(this, "beta_id", jsonObject.getString("beta_id"));
                // Optional keys are written only when the reply has them; when one is absent, no
                // write is made for it.
                if (jsonObject.has("user_id")) {
                    PreferenceHelper.putString(this, "user_id", jsonObject.getString("user_id"));
                }
                PreferenceHelper.putString(this, "c_name", nameInput.getText().toString());
                PreferenceHelper.putString(this, "mobileno", mobileInput.getText().toString().trim());
                PreferenceHelper.putString(this, "country_code", countryCodeText.getText().toString().trim());

                if (jsonObject.has("student_type")) {
                    PreferenceHelper.putInt(this, "student_type", jsonObject.getInt("student_type"));
                }
                if (jsonObject.has("city_show")) {
                    PreferenceHelper.putInt(this, "city_show", jsonObject.getInt("city_show"));
                }
                if (jsonObject.has("show_category")) {
                    PreferenceHelper.putInt(this, "show_category", jsonObject.getInt("show_category"));
                }

                if (jsonObject.has("user_type")) {
                    PreferenceHelper.putString(this, "user_type", jsonObject.getString("user_type"));
                }

                // Defaults to 0 when the reply lacks mobile_verification, and is always written,
                // so the routing check below always finds a value.
                int isVerified = 0;
                if (jsonObject.has("mobile_verification")) {
                    isVerified = jsonObject.getInt("mobile_verification");
                }

                PreferenceHelper.putInt(this, "mobile_verification", isVerified);

                if (jsonObject.has("no_center_text")) {
                    PreferenceHelper.putString(this, "no_center_text", jsonObject.getString("no_center_text"));
                }

                if (jsonObject.has("no_center_link")) {
                    PreferenceHelper.putString(this, "no_center_link", jsonObject.getString("no_center_link"));
                }

                if (jsonObject.has("no_center_button")) {
                    PreferenceHelper.putString(this, "no_center_button", jsonObject.getString("no_center_button"));
                }

                // Each centre must have address, image, name, rating and id. One missing key
                // throws, and that abandons the whole handler before the centres are stored or any
                // screen opens.
                List<CentreItem> centreItems = new ArrayList<>();
                if (jsonObject.has("center_list")) {
                    JSONArray centerLists = jsonObject.getJSONArray("center_list");
                    for (int i = 0; i < centerLists.length();i++) {
                        JSONObject object = centerLists.getJSONObject(i);
                        CentreItem item= new CentreItem();
                        item.setAddress(object.getString("address"));
                        item.setImage(object.getString("image"));
                        item.setName(object.getString("name"));
                        item.setRating(object.getString("rating"));
                        item.setId(object.getString("id"));
                        centreItems.add(item);
                    }

                }

                Gson jsonConverter = new Gson();

                // The list is saved as a JSON array string, which is "[]" when the reply has no
                // center_list.
                PreferenceHelper.putString(this, "centres", jsonConverter.toJson(centreItems));

                // Reads the value just stored. A 0 opens mobile verification, and any other value
                // opens the home page.
                if (PreferenceHelper.getInt(this, "mobile_verification") == 0) {
                    // setFlags replaces any existing flags with FLAG_ACTIVITY_CLEAR_TOP, and the
                    // intent also carries CATEGORY_HOME.
                    startActivity(new Intent(SignupActivityNew.this, MobileVerificationNew.class).addCategory(Intent.CATEGORY_HOME)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    startActivity(new Intent(SignupActivityNew.this, HomePage.class).addCategory(Intent.CATEGORY_HOME)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                // The student is in: the start screens beneath are done
                finish();
                // The static reference may already be null when that screen is gone, so it is
                // checked before finish is called.
                if (AfterSplashNew1.instance != null) {
                    AfterSplashNew1.instance.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The report carries the request code, the form that was sent and the raw reply,
                // so the failing input can be reproduced.
                CommonUtil.sendErrorReport(this, requestCode, request, response, e);
            }
        } else {
            if (response.isEmpty()) {
                response = "Network Problem...";
            } else {
                // A non-empty failure reply is reduced to its error message by getErrorMessage
                // before it is shown as a toast.
                response = CommonUtil.getErrorMessage(response);
            }
            Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_countryCode:

                // The dialog reports the chosen code back to onCountrySelected, because this
                // activity is passed in as its listener.
                new CountryPickerDialog(SignupActivityNew.this, SignupActivityNew.this).show();

                break;
            case R.id.sign_up:
                // Nothing is sent unless every check in validateForm passes.
                if (validateForm()) {
                    handleAction("send");
                } else {
                    if (!errors.isEmpty()) {
                        errors.size();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_new);
        setupViews();

        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        new GpsHelper(SignupActivityNew.this);
        // Stored coordinates, when present, replace the empty defaults before any location update
        // arrives.
        if ((PreferenceHelper.getString(this,"latitude")!="") && (PreferenceHelper.getString(this,"longitude")!=null))
        {latitude=PreferenceHelper.getString(this,"latitude");
            longitude=PreferenceHelper.getString(this,"longitude");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login Log = ", "" + latitude + " " + longitude);}
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are kept as decimal strings built by concatenation, for example 12.5 becomes
        // "12.5".
        latitude = location.getLatitude() + "";
        longitude = location.getLongitude() + "";
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 191 this only warns when neither the GPS nor the network provider is
        // enabled; the granted permissions themselves are not examined.
        if (requestCode == 191) {
            if (!isLocationEnabled()) {
                Toast.makeText(this, "GPS is not Enabled in your device", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
