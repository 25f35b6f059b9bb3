/*
 * Shows a contact form whose course dropdown comes from a filter list, then sends the enquiry and
 * reports the outcome on the same screen. On create, sendRequest(1) either parses filters cached
 * in the DatabaseManager or fetches them, with the reply arriving as id 153. parseFilters caches a
 * fresh reply and rebuilds courseFilters, starting with a "Course" placeholder. Spinner positions
 * map one-to-one onto courseFilters, and the chosen entry's code becomes selectedCourseId.
 * Submitting checks the fields in order, then sendRequest(2) posts them with the reply arriving as
 * id 114, and onResult shows the server message in place of the contact block or the form.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.nearest_center.model.CourseSelection;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryNew extends AppCompatActivity implements View.OnClickListener, ApiCallback, AdapterView.OnItemSelectedListener {
    LinearLayout parentLayout, contactInfoLayout;
    EditText nameInput, phoneInput, messageInput, emailInput;
    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    FormBody.Builder formParams;
    /**
     * Starts as the device email, which is prefilled in the email box. Once the typed email passes
     * validation, it is replaced with that address, and that value is what gets sent.
     */
    String userEmail = "";
    Button submitButton;
    TextView emailTextView, phoneTextView, messageTextView;
    private EditText cityInput;
    private Spinner courseSpinner;
    private String[] courseNameArray;
    /**
     * Index 0 always holds the placeholder with an empty code, and later entries follow the
     * reply's order. So a list index here equals a spinner position.
     */
    private List<CourseSelection> courseFilters = new ArrayList<>();
    private String selectedCourseId = "";
    /**
     * Set only when a reply arrives from the network, so parseFilters caches that reply once and
     * never writes back data it read from the cache.
     */
    private boolean filtersPending = false;
    CustomTextView emailLink, phoneLink, centreList;
    DatabaseManager preferenceStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enqiry_new);
        preferenceStore = CommonUtil.getDatabase(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Enquiry");
        userEmail = CommonUtil.getDeviceEmail(this);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        contactInfoLayout = (LinearLayout) findViewById(R.id.contact_info);
        LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.details);
        nameInput = (EditText) findViewById(R.id.contact_name);
        phoneInput = (EditText) findViewById(R.id.contact_number);
        messageInput = (EditText) findViewById(R.id.message);
        emailInput = (EditText) findViewById(R.id.contact_email);
        emailInput.setText(userEmail);
        cityInput = (EditText) findViewById(R.id.city);
        courseSpinner = (Spinner) findViewById(R.id.course);
        emailLink = (CustomTextView) findViewById(R.id.email_1);
        phoneLink = (CustomTextView) findViewById(R.id.phone_1);
        emailTextView = (TextView) findViewById(R.id.email_tv);
        centreList = (CustomTextView) findViewById(R.id.no_item_text);
        phoneTextView = (TextView) findViewById(R.id.phone_tv);
        messageTextView = (TextView) findViewById(R.id.msg);
        emailTextView.setHighlightColor(0);
        phoneTextView.setHighlightColor(0);
        emailLink.setFont(CommonUtil.FontType.EXAMPREP, Typeface.NORMAL);
        phoneLink.setFont(CommonUtil.FontType.EXAMPREP, Typeface.NORMAL);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        sendRequest(1);
    }

    /**
     * Takes either a network reply or cached text in the same format. Filters are nested: a
     * "Filters" array of groups, each with a "filters" array of objects holding "filterID" and
     * "filterName". All groups are flattened into one list after the placeholder. For a reply with
     * two groups of three and two filters, courseFilters ends with six entries.
     */
    private void parseFilters(String result, int requestId) {
        try {
            JSONObject pack = new JSONObject(result);

            if (pack.getInt("success") == 1) {
                if (filtersPending) {
                    // Caching happens only when "success" is 1, so a failed reply is never stored
                    // and the next sendRequest(1) goes back to the network.
                    preferenceStore.setCacheData(7, "filters", result);
                    filtersPending = false;
                }
                JSONArray list = pack.getJSONArray("Filters");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Filter ", "M=" + list.toString());

                // Cleared first so that a second parse replaces the entries instead of appending
                // to them.
                courseFilters.clear();
                CourseSelection selection = new CourseSelection();
                selection.setCode("");
                selection.setName("Course");
                courseFilters.add(selection);

                for (int i_m = 0; i_m < list.length(); i_m++) {
                    JSONObject filterObject = list.getJSONObject(i_m);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Filter object ", "M=" + filterObject.toString());
                    JSONArray filterArray = filterObject.getJSONArray("filters");

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "filter jarray ", "I=" + filterArray.toString());

                    for (int i = 0; i < filterArray.length(); i++) {
                        JSONObject filter = filterArray.getJSONObject(i);
                        CourseSelection selection_i = new CourseSelection();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "filter jarray ", "fn=" + filter.getString("filterName") + " id=" + filter.getString("filterID"));
                        selection_i.setCode(filter.getString("filterID"));
                        selection_i.setName(filter.getString("filterName"));
                        courseFilters.add(selection_i);
                    }

                }
                populateCourseSpinner();
            } else {
                // On failure courseFilters is left untouched, so the spinner keeps its previous
                // contents.
                CommonUtil.showSnackbarWithDuration(parentLayout, CommonUtil.getErrorMessage(result), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception ", "Exception=" + e.toString());
            CommonUtil.sendErrorReport(this, requestId, formParams, result, e);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception ", "Exception=" + e.toString());

        }
    }

    /**
     * Names are copied in courseFilters order, so spinner position i shows courseFilters.get(i).
     */
    private void populateCourseSpinner() {
        courseNameArray = new String[courseFilters.size()];
        for (int i = 0; i < courseFilters.size(); i++) {
            courseNameArray[i] = courseFilters.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_course_item, courseNameArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_course_item);
        courseSpinner.setOnItemSelectedListener(this);
        courseSpinner.setAdapter(adapter);
    }


    @Override
    public void onResult(String result, int requestCode, boolean success) {

        CommonUtil.dismissDialogs();
        // An empty reply shows a generic error before the request id is checked, for both the
        // filter request and the submit request.
        if (result.isEmpty()) {
            CommonUtil.showSnackbar(parentLayout, "Something went wrong");
        } else {
            switch (requestCode) {
                case 114:
                    try {
                        JSONObject contactResult = new JSONObject(result);
                        // A "success" of 0 hides the contact block and shows the server message in
                        // the no_item_text view. Any other value replaces every input and the
                        // submit button with the message, so the form can't be submitted again.
                        if (contactResult.getInt("success") == 0) {
                            contactInfoLayout.setVisibility(View.GONE);
                            centreList.setVisibility(View.VISIBLE);
                            centreList.setText(contactResult.getString("message"));


                        } else {
                            messageTextView.setText(contactResult.getString("message"));
                            messageTextView.setVisibility(View.VISIBLE);
                            nameInput.setVisibility(View.GONE);
                            phoneInput.setVisibility(View.GONE);

                            messageInput.setVisibility(View.GONE);
                            emailInput.setVisibility(View.GONE);

                            cityInput.setVisibility(View.GONE);
                            courseSpinner.setVisibility(View.GONE);
                            submitButton.setVisibility(View.GONE);

                        }
                    } catch (JSONException e) {
                        CommonUtil.sendErrorReport(this, requestCode, formParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                case 153:
                    // Marks this reply as coming from the network so that parseFilters caches it.
                    filtersPending = true;
                    parseFilters(result, requestCode);
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Request 1 loads the course filters and request 2 submits the form; their replies reach
     * onResult as ids 153 and 114.
     */
    void sendRequest(int requestId) {
        // Course filters come from the local cache when they were stored before
        if (requestId == 1) {
            // While the cache returns non-empty text, no fetch happens and the cached filters are
            // parsed directly.
            String featuredPack = preferenceStore.getCacheData("filters");
            if (!TextUtils.isEmpty(featuredPack)) {
                filtersPending = false;
                parseFilters(featuredPack, requestId);
                return;
            }
        }
        if (NetworkChecker.getInstance(this).isOnline()) {
            // A fresh parameter set is made on each call, so the filter request sends no fields
            // and the submit request sends only the fields added below.
            formParams = new FormBody.Builder();
            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            switch (requestId) {

                case 1:
                    apiTask.configure(this, "https://learning-portal.example/api/api_init.php?api=filter&action=filters", formParams, 153, this);
                    break;
                case 2:
                    // onClick has already updated userEmail, so the address stored and sent is the
                    // one typed, not the device default.
                    PreferenceHelper.putString(this, "temp_username", userEmail);
                    formParams.add("user_id", PreferenceHelper.getString(this, "user_id"));
                    formParams.add("contact_name", "" + nameInput.getText().toString().trim());
                    formParams.add("contact_number", "" + phoneInput.getText().toString().trim());
                    formParams.add("message", "" + messageInput.getText().toString().trim());
                    formParams.add("email", userEmail);
                    formParams.add("city", "" + cityInput.getText().toString().trim());
                    formParams.add("course", selectedCourseId);
                    apiTask.configure(this, "https://cms.learning-portal.example/apps/mobile_app/mobile_app_20.php/contactus", formParams, 114, this);
                    break;
            }
            // The loading dialog is shown without a task attached; onResult dismisses it.
            CommonUtil.showLoading(this, null, "loading", false, false);
            apiTask.execute();
        } else {
            Snackbar.make(parentLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single message: name, email
     * format, phone of exactly 10 characters after trimming, city, a course other than the
     * placeholder, then message. For example, "98765 43210" trims to 11 characters and is
     * rejected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == submitButton.getId()) {
            if (nameInput.getText().toString().trim().length() == 0) {
                CommonUtil.showSnackbar(parentLayout, "Please enter your name.");
            } else if (emailInput.getText().toString().trim().isEmpty() || !emailPattern.matcher(emailInput.getText().toString().trim()).matches()) {
                CommonUtil.showSnackbar(parentLayout, "Please enter valid email.");
            } else {
                userEmail = emailInput.getText().toString().trim();
                if (phoneInput.getText().toString().trim().length() == 0) {
                    CommonUtil.showSnackbar(parentLayout, "Please enter your contact number.");
                } else if (phoneInput.getText().toString().trim().length() != 10) {
                    CommonUtil.showSnackbar(parentLayout, "Please enter valid contact number.");
                } else if (cityInput.getText().toString().trim().isEmpty()) {
                    CommonUtil.showSnackbar(parentLayout, "Please enter city.");
                } else if (TextUtils.isEmpty(selectedCourseId)) {
                    CommonUtil.showSnackbar(parentLayout, "Please select course.");
                } else if (messageInput.getText().toString().trim().isEmpty()) {
                    CommonUtil.showSnackbar(parentLayout, "Please enter message.");
                } else {
                    CommonUtil.cancelNotifications(this);
                    sendRequest(2);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = parent.getItemAtPosition(position).toString();
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "EN", "onItemSelected " + position + " id=" + courseFilters.get(position).getCode() + " name=" + courseFilters.get(position).getName());
        // The position indexes courseFilters directly, which relies on the spinner being built
        // from that list in the same order. The line below greys the shown selection while the
        // placeholder is chosen and makes it black otherwise.
        selectedCourseId = courseFilters.get(position).getCode();
        String name = courseFilters.get(position).getName();
        ((TextView) parent.getChildAt(0)).setTextColor(TextUtils.isEmpty(selectedCourseId) ? Color.GRAY : Color.BLACK);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and returning true stops further handling of the item.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
