/*
 * Runs a leave request form. On creation it fetches the user's batches and turns each one into a
 * checkbox, and it sets up two date picker dialogs that fill the From and To fields. runAction
 * builds the URL and form body for either the batch fetch (code 102) or the submission (code 107)
 * and runs an ApiTask, whose reply returns through onResult keyed by that code. Each checkbox
 * listener keeps selectedBatchIds in step with the ticked boxes, and Submit validates the fields
 * before calling runAction("send"). apiUrl and requestParams are shared fields that each runAction
 * call overwrites.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.Batch;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.parser.BatchParser;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLeaveForm extends AppCompatActivity implements View.OnClickListener, ApiCallback,
        View.OnFocusChangeListener {

    /**
     * Holds the body of the latest request; onResult also passes it to the error report, so it
     * must be set before a request starts.
     */
    FormBody.Builder requestParams;
    LinearLayout batchLayout;
    /**
     * Ids of the ticked batch checkboxes, kept as strings; each checkbox's change listener adds
     * and removes them, and on submit they are joined into batch_id.
     */
    ArrayList<String> selectedBatchIds;
    String apiUrl;
    EditText fromDateField;
    EditText toDateField;
    List<Batch> batchItems;
    EditText reasonField ;
    /**
     * Writes picked dates into the fields; inputDateFormat parses them back with the same
     * dd-MM-yyyy pattern, so the two patterns must stay in step.
     */
    private SimpleDateFormat displayDateFormat;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    SimpleDateFormat inputDateFormat ;
    /**
     * Pattern sent to the server: day-month-year text from a field is rewritten as year-month-day.
     */
    SimpleDateFormat apiDateFormat ;
    NestedScrollView rootScrollView;

    private View.OnClickListener CheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.apply_leave);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set just above; the up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateField = (EditText)findViewById(R.id.from_date);
        toDateField = (EditText)findViewById(R.id.to_date);

        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        batchLayout = findViewById(R.id.BatchLayout);
        rootScrollView = findViewById(R.id.mRoot);
        // Both a tap (onClick) and gaining focus (onFocusChange) open the matching picker.
        fromDateField.setOnClickListener(this);
        toDateField.setOnClickListener(this);
        selectedBatchIds = new ArrayList<String>();
        batchItems = new ArrayList<Batch>();
        selectedBatchIds = new ArrayList<String>();
        reasonField = findViewById(R.id.reason);

        // The pickers format into the fields through displayDateFormat, which is assigned above,
        // and they exist before any field can be tapped.
        setupDatePickers();

        inputDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Starts the batch fetch; the checkboxes appear only when onResult receives code 102.
        runAction("batch");

        fromDateField.setOnFocusChangeListener(this);
        toDateField.setOnFocusChangeListener(this);
    }



    /**
     * Builds one dialog per field, both opening on today's date. On API 22 and above they use the
     * device-default light alert theme, otherwise the default dialog theme. Each date-set listener
     * formats the chosen day into its own field, and one shared show listener hides the soft
     * keyboard whenever either dialog appears.
     */
    private void setupDatePickers() {

        Calendar newCalender = Calendar.getInstance();
        DialogInterface.OnShowListener ondListner = new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                CommonUtil.hideKeyboard(ApplyLeaveForm.this);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            fromDatePicker = new DatePickerDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                    new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {

                            Calendar newDate = Calendar.getInstance();
                            // monthOfYear is zero-based like Calendar.MONTH, so it is passed
                            // through unchanged; the current time of day is kept, but the day-only
                            // pattern drops it.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            fromDateField.setText(displayDateFormat.format(newDate.getTime()));

                        }


                    }, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH),
                    newCalender.get(Calendar.DAY_OF_MONTH));
        } else {
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateField.setText(displayDateFormat.format(newDate.getTime()));

                }

            }, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH),
                    newCalender.get(Calendar.DAY_OF_MONTH));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toDatePicker = new DatePickerDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                    new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {

                            Calendar newDate = Calendar.getInstance();
                            newDate.set(year, monthOfYear, dayOfMonth);
                            toDateField.setText(displayDateFormat.format(newDate.getTime()));

                        }

                    }, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH),
                    newCalender.get(Calendar.DAY_OF_MONTH));
        } else {
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    toDateField.setText(displayDateFormat.format(newDate.getTime()));

                }

            }, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH),
                    newCalender.get(Calendar.DAY_OF_MONTH));
        }

        fromDatePicker.setOnShowListener(ondListner);
        toDatePicker.setOnShowListener(ondListner);


    }

    /**
     * Checks, in order, batch, From date, To date, date order and reason, adding one message for
     * each failure. Only the first message is shown. If every check passes, it calls
     * runAction("send"), which checks again that at least one batch is ticked.
     */
    public void Submit(View view)
    {
        List<String> msgList = new ArrayList<String>();
        boolean flag = true;

        if(selectedBatchIds.toString().isEmpty())
        {
            msgList.add("Please select batch");
            flag = false;
        }

        if(fromDateField.getText().toString().isEmpty())
        {
            msgList.add("Please select Leave From date");
            flag = false ;
        }

        if(toDateField.getText().toString().isEmpty())
        {
            msgList.add("Please select Leave To date");
            flag = false ;
        }


        // If either field is empty or unparsable, parse throws and the order check is skipped; the
        // empty-field checks above already report that case. A From date on the 10th and a To date
        // on the 8th of the same month adds the ordering message.
        try {

            Date fromDate = inputDateFormat.parse(fromDateField.getText().toString());
            Date toDate = inputDateFormat.parse(toDateField.getText().toString());


            if (toDate.before(fromDate)) {

                flag = false;
                msgList.add("'To Date' can't be before 'From Date'");

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Trimming means a reason made only of spaces counts as empty.
        if(reasonField.getText().toString().trim().isEmpty())
        {
            msgList.add("Please specify the reason for leave");
            flag = false ;
        }

        if (flag) {
            runAction("send");
        }
        else
        {
            if(msgList.size() > 0)
            {
                // Only the first failure is shown, so the user fixes fields one at a time.
                CommonUtil.showSnackbarWithDuration(rootScrollView, msgList.get(0), true);
            }
            else
            {
                CommonUtil.showSnackbarWithDuration(rootScrollView, "All fields are mandatory.", true);
            }
        }
    }


    @Override
    public void onResult(String response, int requestCode, boolean requestSucceeded) {
        // Closes the loading dialog that runAction opened, whichever request finished.
        CommonUtil.dismissDialogs();
        switch (requestCode) {

            case 102:
                // Each batch becomes a checkbox whose view id is the batch id parsed as an
                // integer, so getId later yields the batch id again; a non-numeric id throws
                // NumberFormatException here.
                batchItems = BatchParser.parse(response);
                for (Batch batch : batchItems) {
                    CheckBox checkBox = new CheckBox(getApplicationContext());
                    checkBox.setText(batch.getName());
                    checkBox.setId(Integer.valueOf(batch.getId()));
                    checkBox.setTextColor(Color.parseColor("#808080"));
                    final float scale = getResources().getDisplayMetrics().density;
                    // Converts 10 dp to pixels with rounding: at density 2.0, 10 * 2 + 0.5 = 20.5,
                    // which truncates to 20 px.
                    int dpAsPixels = (int) (10 * scale + 0.5f);
                    checkBox.setPadding(checkBox.getPaddingLeft() + dpAsPixels,
                            checkBox.getPaddingTop(),
                            checkBox.getPaddingRight(),
                            checkBox.getPaddingBottom());
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not dp, so they do not scale with density.
                    layoutParams.topMargin = 5;
                    layoutParams.bottomMargin = 5;
                    checkBox.setButtonDrawable(R.drawable.custom_checkbox_selector);
                    batchLayout.addView(checkBox, layoutParams);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                // "" + id turns the view id back into the batch id string;
                                // remove(Object) drops the first equal string when the box is
                                // unticked.
                                selectedBatchIds.add("" + buttonView.getId());
                            } else {
                                selectedBatchIds.remove("" + buttonView.getId());
                            }
                        }
                    });

                }



                break;

            case 107:

                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // getInt throws JSONException if "success" is missing or not a number; the
                        // catch below reports it along with requestParams and the response.
                        int success = responseObj.getInt("success");
                        // Both branches show the server's message; only a non-zero success closes
                        // the form and opens LeaveStatus.
                        if (success == 0) {
                            Snackbar.make(rootScrollView,
                                    CommonUtil.getErrorMessage(response), Snackbar.LENGTH_SHORT).show();
                        }
                        else

                        {
                            Snackbar.make(rootScrollView,
                                    CommonUtil.getErrorMessage(response), Snackbar.LENGTH_SHORT).show();
                            // Finishing before starting LeaveStatus removes the form from the back
                            // stack, so Back from LeaveStatus does not return to it.
                            finish();
                            startActivity(new Intent(ApplyLeaveForm.this,
                                    LeaveStatus.class));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendErrorReport(ApplyLeaveForm.this, requestCode, requestParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                break;
        }
    }



    /**
     * Chooses the URL, body and request code by action, ignoring case. Any other action leaves
     * requestCode at 0 and reuses the apiUrl and requestParams from the previous call.
     */
    public void runAction(String action) {
        int requestCode = 0;
        if (action.equalsIgnoreCase("batch")) {

            requestCode = 102;
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PreferenceHelper.
                    getString(ApplyLeaveForm.this, "user_id"));

            apiUrl = "https://cms.portal.example/apps/leave_app/leave_app_20.php/student_batch";

        } else if(action.equalsIgnoreCase("send")) {
            try {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"batch","batch= " + selectedBatchIds.toString());
                // Returns before any request or loading dialog when no batch is ticked.
                if (selectedBatchIds.size() == 0) {
                    CommonUtil.showSnackbar(batchLayout, "Please select batch");
                    return;
                }
                FormBody.Builder params = new FormBody.Builder();
                params.add("user_id", PreferenceHelper.
                        getString(ApplyLeaveForm.this, "user_id"));
                // list text without its surrounding brackets
                params.add("batch_id", selectedBatchIds.toString().substring(1,
                        selectedBatchIds.toString().length() - 1));
                // The field text is parsed and reformatted; a parse failure jumps to the catch,
                // which shows a message and sends nothing.
                params.add("from_date", apiDateFormat.format(
                        inputDateFormat.parse(fromDateField.getText().toString())));
                params.add("to_date", apiDateFormat.format(
                        inputDateFormat.parse(toDateField.getText().toString())));
                params.add("reason", reasonField.getText().toString());
                // Assigned only after every parameter has been added, so a failure above leaves
                // requestParams as it was.
                requestParams = params;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                CommonUtil.showSnackbar(batchLayout, "Unable to submit leave request");
                return;
            }
            apiUrl = "https://cms.portal.example/apps/leave_app/leave_app_20.php/apply_leave";
            requestCode = 107;
        }

        // When offline, only a message is shown: no task is created and no loading dialog opens.
        if (NetworkChecker.getInstance(this).isOnline()) {
            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            apiTask.configure(this, apiUrl, requestParams, requestCode, this);
            // The loading dialog is given the task before execute; onResult dismisses it.
            CommonUtil.showLoading(this, apiTask, "Please wait...", false, false);
            apiTask.execute();
        } else {

            CommonUtil.showSnackbar(batchLayout, "Please check your internet connection");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {

        // The view is matched by id against each date field; other clicked views are ignored.
        if (v.getId() == fromDateField.getId()) {
            fromDatePicker.show();
        } else if (v.getId() == toDateField.getId()) {
            toDatePicker.show();
            CommonUtil.hideKeyboard(ApplyLeaveForm.this);

        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case android.R.id.home:
                finish();
                break;

        }
        // Returns true for every item, so any menu selection is reported as handled.
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus opens a picker; losing focus does nothing, which avoids reopening a
        // dialog when focus leaves the field.
        if (v.getId() == fromDateField.getId() && hasFocus) {
            fromDatePicker.show();
            CommonUtil.hideKeyboard(ApplyLeaveForm.this);
        } else if (v.getId() == toDateField.getId() && hasFocus) {
            toDatePicker.show();
            CommonUtil.hideKeyboard(ApplyLeaveForm.this);
        }

    }
}
