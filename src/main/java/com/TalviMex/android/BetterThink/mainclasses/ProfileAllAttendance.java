/*
 * Shows the signed-in student's attendance, one batch at a time. onCreate reads a preselected
 * batch id from the intent and posts the stored "beta_id" to the attendance service. onResult
 * parses the batch list, fills the spinner and shows the chosen batch's records in the
 * RecyclerView. The spinner and showSelectedBatchAttendance drive each other through
 * selectedBatchId. Network loss, empty replies, server errors and bad JSON each swap the content
 * layer for the no-network image, the tap-to-retry error text or the no-item text, and both retry
 * views can start the fetch again.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.AttendanceRecordAdapter;
import com.TalviMex.android.BetterThink.model.AttendanceRecord;
import com.TalviMex.android.BetterThink.model.BatchItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.parser.JsonParser2;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.appbar.AppBarLayout;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAllAttendance extends AppCompatActivity implements ApiCallback,
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Spinner labels, built in onResult in the same order as batches, so a spinner position is
	 * also an index into batches.
	 */
	private String[] batchNames;
	/**
	 * Null until the first successful reply; onItemSelected and showSelectedBatchAttendance both
	 * index into it.
	 */
	List<BatchItem> batches;
	private TextView errorMessage;
	private TextView noRecordText;
	private TextView noItemText;
	private ImageView noNetworkImage;
	private RelativeLayout parentLayout;
	RecyclerView recyclerView;
	Spinner batchSpinner;
	/**
	 * Id of the batch to show, compared as a string with BatchItem ids; it starts from the
	 * "batch_pos" intent extra and is rewritten on every spinner selection.
	 */
	int selectedBatchId;
	private RelativeLayout contentLayer;
	private List<AttendanceRecord> attendanceList;
	/**
	 * Kept as a field so the JSON error path in onResult can attach the same parameters to its
	 * error report.
	 */
	FormBody.Builder requestParams;

	public ProfileAllAttendance() {
		new ArrayList<>();
	}

	/**
	 * Hides any old retry message, then either fires request 160 behind a loading dialog or shows
	 * the no-network image. The content layer is made visible before the reply so the list area is
	 * ready when onResult fills it.
	 */
	private void fetchAttendanceDetails() {
		errorMessage.setVisibility(View.GONE);
		if (NetworkChecker.getInstance(this).isOnline()) {
			requestParams = new FormBody.Builder();
			requestParams.add("beta_id",
					PreferenceHelper.getString(this, "beta_id"));

			ApiTask task = BetterThink.getInstance().createApiTask();
			task.configure(this,
					"https://portal.example/app/common_services/module_student_records.php/attendance_details",
					requestParams, 160, this);


			// Showing loading dialog initially
			CommonUtil.showLoading(this, task, "Please wait...", false, false);

			contentLayer.setVisibility(View.VISIBLE);
			noNetworkImage.setVisibility(View.GONE);
			noItemText.setVisibility(View.GONE);

			task.execute();
		} else {

			// Show the no network view
			contentLayer.setVisibility(View.GONE);
			noNetworkImage.setVisibility(View.VISIBLE);
			noItemText.setVisibility(View.GONE);

			// Show the network not available message
			CommonUtil.showSnackbar(parentLayout,
					"Please check your internet connection");
		}
	}

	/**
	 * Must run after setContentView because every lookup reads the inflated layout; the fetch
	 * starts last so all view fields are set before the callback uses them.
	 */
	private void initViews() {
		// Initiate action bar
		Toolbar toolbar = findViewById(R.id.toolbar);
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle("My Attendance Detail(s)");

		parentLayout = (RelativeLayout) findViewById(R.id.parent);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		batchSpinner = (Spinner) findViewById(R.id.spinner);
		contentLayer = (RelativeLayout) findViewById(R.id.content_layer);
		noNetworkImage = (ImageView) findViewById(R.id.no_network);
		errorMessage = (TextView) findViewById(R.id.error_message);
		noItemText = (TextView) findViewById(R.id.no_item_txt);
		noRecordText = (TextView) findViewById(R.id.no_record_txt);
		// Setting listener
		noNetworkImage.setOnClickListener(this);
		errorMessage.setOnClickListener(this);
		// Making request to get the attendance details
		fetchAttendanceDetails();
	}

	/**
	 * Scans every batch for the one whose id equals selectedBatchId, for example 42 matching the
	 * batch with id "42" at index 2. It moves the spinner there if needed, then shows that batch's
	 * records or "No record found.". If no id matches, nothing on screen changes, and any
	 * exception from the attendance JSON is printed with the views left as they were.
	 */
	private void showSelectedBatchAttendance() {
		try {
			for (int i = 0; i < batches.size(); i++) {
				if (String.valueOf(selectedBatchId).equalsIgnoreCase(batches.get(i).getId()) ) {
					// Parsed here only to count entries; JsonParser2 builds the records below.
					JSONArray attendance = new JSONArray(batches.get(i).getAttendanceJson());
					// Selecting fires onItemSelected, which comes back here
					if (batchSpinner.getSelectedItemPosition() != i)
						batchSpinner.setSelection(i);
					if (attendance.length() > 0) {
						recyclerView.setVisibility(View.VISIBLE);
						noNetworkImage.setVisibility(View.GONE);
						noItemText.setVisibility(View.GONE);
						noRecordText.setVisibility(View.GONE);
						attendanceList = JsonParser2.parseAttendance(batches.get(i).getAttendanceJson());
						CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Attendance",selectedBatchId+" : "+batches.get(i).getAttendanceJson());
						AttendanceRecordAdapter adapterAttendance = new AttendanceRecordAdapter(this,attendanceList);
						// A new adapter is set on each selection, replacing the previous batch's
						// list.
						recyclerView.setAdapter(adapterAttendance);
						recyclerView.setLayoutManager(new LinearLayoutManager(this));
						recyclerView.setHasFixedSize(true);
					} else {
						recyclerView.setVisibility(View.GONE);
						noNetworkImage.setVisibility(View.GONE);
						noItemText.setVisibility(View.GONE);
						noRecordText.setVisibility(View.VISIBLE);
						noRecordText.setText("No record found.");
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * This will load the batches in the spinner
	 */
	private void loadBatchSpinner() {
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item, batchNames);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		batchSpinner.setOnItemSelectedListener(this);
		batchSpinner.setAdapter(adapter);

	}

	/**
	 * Checks run in a fixed order: a failed call with no network shows the no-network image, an
	 * empty reply shows the tap-to-retry error, and only then is the JSON read. "success" 1 builds
	 * the spinner and list; an "error" of 1 shows the server message as tappable retry text, and
	 * any other failure shows it as plain no-item text.
	 */
	@Override
	public void onResult(String result, int requestCode, boolean success) {
		// Hide the loading bar
		CommonUtil.dismissDialogs();

		// Check if network is down
		if (!success && !CommonUtil.isNetworkAvailable(this)) {

			contentLayer.setVisibility(View.GONE);
			noNetworkImage.setVisibility(View.VISIBLE);
			noItemText.setVisibility(View.GONE);

			return;
		}

		if (result.isEmpty()) {
			if (requestCode == 160) {
				noItemText.setVisibility(View.GONE);
				contentLayer.setVisibility(View.GONE);
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText("Something went wrong. Tap to retry.");
			}
			return;
		}

		if (requestCode == 160) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("success") == 1) {
					contentLayer.setVisibility(View.VISIBLE);
					// Replaces the batch list on every successful fetch, so a retry rebuilds the
					// spinner from scratch.
					batches = JsonParser2.parseBatches(json
							.getString("batch"));

					// Create the batch_name array for spinner view
					batchNames = new String[batches.size()];
					for (int i = 0; i < batches.size(); i++) {
						batchNames[i] = batches.get(i).getName();
					}
					// Load up the spinner values
					loadBatchSpinner();
					// Show the attendance of the selected batch
					showSelectedBatchAttendance();
				} else {
					if (json.has("error") && json.getInt("error") == 1) {
						noItemText.setVisibility(View.GONE);
						contentLayer.setVisibility(View.GONE);
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText(Html.fromHtml(CommonUtil
								.getErrorMessage(result)));
					} else {
						noItemText.setText(Html.fromHtml(CommonUtil
								.getErrorMessage(result)));
						noItemText.setVisibility(View.VISIBLE);
						contentLayer.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON gets the retry text, an error report with the
				// request parameters and a snackbar.
				noItemText.setVisibility(View.GONE);
				contentLayer.setVisibility(View.GONE);
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(Html.fromHtml(CommonUtil
						.getErrorMessage(result)));

				e.printStackTrace();

				// Send error report
				CommonUtil.sendErrorReport(this, requestCode,
						requestParams, result, e);

				// Show the generic error message
				CommonUtil.showSnackbar(parentLayout,
						"Something went wrong");
			}
		}
	}

	/**
	 * Both retry views re-check connectivity first, so tapping while offline only shows a
	 * snackbar.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.no_network:
				if (NetworkChecker.getInstance(this).isOnline()) {
					fetchAttendanceDetails();

				} else {
					CommonUtil.showSnackbar(parentLayout,
							"Please check your internet connection");
				}
				break;

			case R.id.error_message:
				if (NetworkChecker.getInstance(this).isOnline()) {
					fetchAttendanceDetails();
				} else {
					CommonUtil.showSnackbar(parentLayout,
							"Please check your internet connection");
				}

				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_all_attendance);
		try {
			// If "batch_pos" is missing or not a number, parseInt throws NumberFormatException and
			// selectedBatchId stays 0.
			selectedBatchId = Integer.parseInt(getIntent().getStringExtra("batch_pos"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"selected_batch=",selectedBatchId+"");
		initViews();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String text = parent.getItemAtPosition(position).toString();
		// Maps the spinner position back to a batch id, which relies on batchNames and batches
		// sharing one order.
		selectedBatchId = Integer.parseInt(batches.get(position).getId());
		showSelectedBatchAttendance();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				CommonUtil.hideKeyboard(this);
				handled = true;
				break;
		}
		// True for the up arrow stops handling here; other items go to the default handling.
		return handled ? true : super.onOptionsItemSelected(item);
	}
}
