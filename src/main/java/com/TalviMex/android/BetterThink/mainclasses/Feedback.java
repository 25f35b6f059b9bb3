/*
 * Lets a user pick one of their batches, lists the faculty for that batch, and opens a rating form
 * for the faculty member they tap. onResume asks for the batch list (request code 102). onResult
 * fills the spinner from that list. Each spinner selection stores selectedBatchId and asks for
 * that batch's faculty (request code 103), and onResult then rebuilds the recycler from the parsed
 * list. batches and batchLabels must stay aligned: when a "Select Batch" placeholder heads the
 * labels, every label index is one above its batch index.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.TeacherAdapter;
import com.TalviMex.android.BetterThink.model.Batch;
import com.TalviMex.android.BetterThink.model.Faculty;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.parser.BatchParser;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends AppCompatActivity implements ApiCallback, AdapterView.OnItemSelectedListener, TeacherAdapter.TeacherClickListener {

    RecyclerView feedbackRecycler;
    List<Faculty> faculties;
    TeacherAdapter facultyAdapter;
    TextView customerName;
    TextView batchTitle;
    Spinner batchSpinner;
    List<String> batchLabels;
    List<Batch> batches;
    ArrayAdapter<String> batchAdapter;
    /**
     * Empty until a batch is chosen in onItemSelected; sent as batch_id in the faculty request.
     */
    String selectedBatchId = "";
    /**
     * Holds the most recently built form so parseFaculties can attach it to an error report.
     */
    FormBody.Builder request;
    View rootView;
    /**
     * Counts selection callbacks while the placeholder is shown, so the spinner's first, automatic
     * selection can be skipped.
     */
    private int selectionCount = 0;

    /**
     * Builds the form for the given type, matched case-insensitively: "SpinnerList" sends only
     * user_id with code 102, "teachersList" adds batch_id with code 103. Only these two types are
     * handled, and the code routes the reply in onResult.
     */
    private void requestList(String type) {
        String URL = null;
        int requestCode = 0;

        if (type.equalsIgnoreCase("SpinnerList")) {
            request = new FormBody.Builder();
            request.add("user_id", PreferenceHelper.getString(this, "user_id"));
            URL = "https://cms.example/apps/learning_app/learning_app_20.php/student_batch";
            requestCode = 102;
        } else if (type.equalsIgnoreCase("teachersList")) {
            request = new FormBody.Builder();
            request.add("user_id", PreferenceHelper.getString(this, "user_id"));
            request.add("batch_id", selectedBatchId);
            URL = "https://cms.example/apps/learning_app/learning_app_20.php/student_faculty";
            requestCode = 103;
        }

        // When offline, the snackbar is shown and the activity finishes at once. onItemSelected
        // checks connectivity before calling here, so this branch is mostly reached from onResume.
        if (NetworkChecker.getInstance(this).isOnline()) {
            final ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, URL, request, requestCode, this);
            // The loading dialog is tied to the task and is closed by CommonUtil.dismissDialogs at
            // the top of onResult.
            CommonUtil.showLoading(this, task, "Please wait...", false, false);
            task.execute();
        } else {
            Snackbar.make(rootView, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from FeedbackForm, so the batch list and
        // spinner adapter are rebuilt each time.
        requestList("SpinnerList");
    }

    /**
     * The faculty list starts empty, and the list and its title stay hidden until a faculty
     * response arrives. The spinner listener is registered here so that adapters set later in
     * onResult report their selections to onItemSelected.
     */
    private void initViews() {

        customerName = (TextView) findViewById(R.id.CustomerName);
        batchTitle = (TextView) findViewById(R.id.SelectBatchTitle);

        customerName.setText(PreferenceHelper.getString(this, "c_name"));

        feedbackRecycler = (RecyclerView) findViewById(R.id.FeedbackRecycler);
        faculties = new ArrayList<>();
        facultyAdapter = new TeacherAdapter(Feedback.this, faculties);
        feedbackRecycler.setAdapter(facultyAdapter);
        feedbackRecycler.setLayoutManager(new LinearLayoutManager(Feedback.this));

        feedbackRecycler.setVisibility(View.GONE);
        batchTitle.setVisibility(View.GONE);

        batchSpinner = (Spinner) findViewById(R.id.spinner);

        batchSpinner.setOnItemSelectedListener(this);

    }

    /**
     * Returns an empty list when "success" is 0. In that case it also shows an alert whose button
     * closes the activity, plus a snackbar. Otherwise it builds one Faculty per entry of the
     * "faculty" array. name and id are set only when present, so missing keys leave the Faculty
     * defaults. On a JSONException it sends an error report with the request code, the last
     * request form and the raw response, and returns the items parsed so far. For example, a bad
     * third entry returns the first two.
     */
    public List<Faculty> parseFaculties(String facultyData, int requestCode) {
        List<Faculty> faculties = new ArrayList<>();

        JSONObject response;
        try {
            response = new JSONObject(facultyData);
            // A response without "success" makes getInt throw, which lands in the catch below.
            if (response.getInt("success") == 0) {
                CommonUtil.showAlertDialog(Feedback.this, "Information", CommonUtil.getErrorMessage(facultyData), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.alertDialog.dismiss();
                        finish();
                    }
                }, 1);
                CommonUtil.showSnackbar(feedbackRecycler, CommonUtil.getErrorMessage(facultyData));
                return faculties;
            }
            JSONArray resultData = response.getJSONArray("faculty");

            for (int i = 0; i < resultData.length(); i++) {
                JSONObject jsonObject = resultData.getJSONObject(i);

                Faculty facultyItem = new Faculty();

                if (jsonObject.has("name"))
                    facultyItem.setName(jsonObject.getString("name"));
                if (jsonObject.has("id"))
                    facultyItem.setId(jsonObject.getString("id"));

                faculties.add(facultyItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.sendErrorReport(Feedback.this, requestCode, request, facultyData, e);
        }
        return faculties;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the current faculties list; onResult replaces the list and the adapter
        // together, so they stay in step.
        final String facultyId = faculties.get(position).getId();
        final String facultyName = faculties.get(position).getName();
        Intent intent = new Intent(Feedback.this, FeedbackForm.class);
        // FeedbackForm.onCreate reads the "id" and "name" extras.
        intent.putExtra("id", facultyId);
        intent.putExtra("name", facultyName);
        startActivity(intent);
    }

    /**
     * Routes by request code; the success flag is not read. A batch failure shows an alert that
     * navigates back.
     */
    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        switch (requestCode) {
            case 102:
                if (CommonUtil.isSuccessResponse(result)) {
                    batches = BatchParser.parse(result);
                    // With two or more batches, "Select Batch" is put at index 0. For example,
                    // batches A,B give labels [Select Batch, A, B], and position 2 maps to
                    // batches[1] = B. With one batch there is no placeholder, and with none the
                    // label list is empty.
                    if (batches.size() > 1) {
                        batchLabels = new ArrayList<>();
                        batchLabels.add("Select Batch");
                        for (final Batch batch : batches) {
                            batchLabels.add(batch.getName());
                        }
                    } else {
                        batchLabels = new ArrayList<>();
                        for (final Batch batch : batches) {
                            batchLabels.add(batch.getName());
                        }
                    }
                    batchAdapter = new ArrayAdapter<>(Feedback.this, R.layout.spinner_item, batchLabels);
                    batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting a non-empty adapter makes the spinner report an initial selection.
                    // For a single batch, that selection loads its faculty without user input.
                    batchSpinner.setAdapter(batchAdapter);
                    batchAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showAlertDialog(Feedback.this, "", CommonUtil.getErrorMessage(result), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.dismissAlertDialog();
                            onBackPressed();
                        }
                    }, 1);
                    break;
                }
                break;
            case 103:
                // The list is revealed even when parsing fails, in which case it shows as empty.
                batchTitle.setVisibility(View.VISIBLE);
                feedbackRecycler.setVisibility(View.VISIBLE);

                faculties = parseFaculties(result, 103);
                facultyAdapter = new TeacherAdapter(Feedback.this, faculties);
                feedbackRecycler.setAdapter(facultyAdapter);
                feedbackRecycler.setLayoutManager(new LinearLayoutManager(Feedback.this));
                // The click listener must be set again because a new adapter is created for every
                // response.
                facultyAdapter.setOnItemClickListener(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rootView = findViewById(R.id.root);
        initViews();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The three branches follow the label layouts built in onResult: placeholder plus batches,
        // one batch, or none.
        if (batchLabels.size() > 1) {
            selectionCount++;
            // the first selection is the spinner's automatic one and is skipped
            if (selectionCount > 1) {
                // Picking the placeholder does nothing. Any other position is shifted down by one
                // to skip it when reading batches.
                if (!batchLabels.get(position).toString().equalsIgnoreCase("Select Batch")) {
                    selectedBatchId = this.batches.get(position - 1).getId();
                    if (NetworkChecker.getInstance(Feedback.this).isOnline()) {
                        requestList("teachersList");
                    } else {
                        Snackbar.make(rootView, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (batchLabels.size() == 1) {
            // With a single label, position 0 maps directly to batches[0].
            selectedBatchId = this.batches.get(position).getId();
            if (NetworkChecker.getInstance(Feedback.this).isOnline()) {
                requestList("teachersList");
            } else {
                Snackbar.make(rootView, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
            }
        } else if (batchLabels.size() == 0) {
            // Hides the list and swaps in an immutable empty list and a new adapter bound to it.
            batchTitle.setVisibility(View.GONE);
            feedbackRecycler.setVisibility(View.GONE);
            faculties = Collections.emptyList();
            facultyAdapter = new TeacherAdapter(Feedback.this, faculties);
            feedbackRecycler.setAdapter(facultyAdapter);
            feedbackRecycler.setLayoutManager(new LinearLayoutManager(Feedback.this));
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The toolbar's up arrow acts as back. The method returns true for every item, so no menu
        // item reaches the default handling.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }
}
