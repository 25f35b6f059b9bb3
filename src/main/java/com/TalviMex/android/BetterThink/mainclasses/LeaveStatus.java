/*
 * Lists the user's leave records fetched from the server and lets the user retry a failed load or
 * move to the leave application form. onCreate wires an initially empty LeaveRecordAdapter, and
 * then fetchLeaveRecords starts an ApiTask behind a loading dialog. The task reports back to
 * onResult, which either parses the JSON into LeaveRecord objects or switches the screen to an
 * error, empty or no-network view. The request parameters are kept in a field so onResult can pass
 * them to the error report. Tapping the no-network image or the error text runs the load again
 * through onClick.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.LeaveRecordAdapter;
import com.TalviMex.android.BetterThink.customViews.DividerItemDecoration;
import com.TalviMex.android.BetterThink.model.LeaveRecord;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveStatus extends AppCompatActivity implements ApiCallback, View.OnClickListener{

    RecyclerView recyclerView;
    List<LeaveRecord> leaveRecords;
    LeaveRecordAdapter adapter;
    String url;
    FormBody.Builder requestParams;
    TextView errorMessage, emptyView;
    ImageView noNetworkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noNetworkView = (ImageView) findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorMessage.setOnClickListener(this);
        // The recycler starts with an empty list, so it has an adapter before the network reply
        // arrives.
        leaveRecords = new ArrayList<>();
        adapter = new LeaveRecordAdapter(this, leaveRecords);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The load starts before emptyView is looked up. fetchLeaveRecords itself only touches
        // errorMessage, noNetworkView and recyclerView, which are already assigned.
        fetchLeaveRecords("load");
        Button applyLeave = (Button) findViewById(R.id.applyLeave);
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    /**
     * Closes this screen before opening ApplyLeaveForm, so pressing back from the form does not
     * return here. When offline, it stays on this screen and shows a short Snackbar instead.
     */
    public void applyLeave(View view) {
        if (CommonUtil.isNetworkAvailable(this)) {
            finish();
            startActivity(new Intent(this, ApplyLeaveForm.class));
        } else {
            Snackbar.make(recyclerView, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;
    }

    /**
     * Acts only when requestCallback equals "load", ignoring case; any other value does nothing.
     * The error text is hidden first so a retry starts from a cleared screen. When online, it
     * builds the FormBody.Builder parameters from the stored user_id, keeps them in requestParams, shows the
     * loading dialog tied to the task and runs it with request code 110, which comes back to
     * onResult as requestCode.
     */
    private void fetchLeaveRecords(String requestCallback) {
        if (requestCallback.equalsIgnoreCase("load")) {
            errorMessage.setVisibility(View.GONE);
            if (NetworkChecker.getInstance(this).isOnline()) {
                url = "https://cms.learning-portal.example/apps/mobile_app/mobile_app_20.php/leave_record";
                FormBody.Builder requestParams = new FormBody.Builder();
                requestParams.add("user_id", PreferenceHelper.getString(this, "user_id"));
                this.requestParams = requestParams;
                ApiTask task = BetterThink.getInstance().createApiTask();
                task.configure(this, url, this.requestParams, 110, this);
                CommonUtil.showLoading(this, task, "Please wait...", false, false);
                task.execute();
                noNetworkView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                // When offline, no request is made; the no-network image replaces the list and
                // becomes the tap target for a retry.
                noNetworkView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        // The loading dialog is dismissed first so it closes on every outcome. The reply is
        // handled when the request succeeded or the device is online now; otherwise the
        // no-network view is shown.
        CommonUtil.dismissDialogs();
        if (success || CommonUtil.isNetworkAvailable(this)) {
            if (!result.isEmpty()) {
                if (CommonUtil.isSuccessResponse(result)) {
                    // A fresh list replaces leaveRecords, so the adapter built in onCreate keeps
                    // its old list, and records appear only when a new adapter is created below.
                    // Every key in a detail object is optional, and a missing one leaves that
                    // LeaveRecord field unset. A missing details array or a non-integer status_val
                    // throws JSONException and skips the rest of the records.
                    leaveRecords = new ArrayList<>();
                    try {
                        JSONObject parentObj = new JSONObject(result);
                        JSONArray dataArray = parentObj.getJSONArray("details");
                        for (int i = 0; i < dataArray.length(); i++) {
                            LeaveRecord record = new LeaveRecord();
                            JSONObject dataObject = dataArray.getJSONObject(i);
                            if (dataObject.has("fromdate")) {
                                record.setFromDate(dataObject.getString("fromdate"));
                            }
                            if (dataObject.has("todate")) {
                                record.setToDate(dataObject.getString("todate"));
                            }
                            if (dataObject.has("status")) {
                                record.setStatus(dataObject.getString("status"));
                            }
                            if (dataObject.has("reason")) {
                                record.setReason(dataObject.getString("reason"));
                            }
                            if (dataObject.has("batch_name")) {
                                record.setBatchName(dataObject.getString("batch_name"));
                            }
                            if (dataObject.has("status_val")) {
                                record.setStatusVal(dataObject.getInt("status_val"));
                            }
                            if (dataObject.has("month")) {
                                record.setMonth(dataObject.getString("month"));
                            }
                            leaveRecords.add(record);
                        }
                        // With zero records, no adapter is swapped in and the list keeps what it
                        // showed before. Each non-empty reply sets a new adapter and layout
                        // manager and adds another divider decoration.
                        if (!leaveRecords.isEmpty()) {
                            adapter = new LeaveRecordAdapter(this, leaveRecords);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(this));
                            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures are logged and sent through sendErrorReport together with
                        // the request code, the parameters and the raw reply; other exceptions are
                        // only logged.
                        CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply with success 0 and error 1 shows the server message in
                        // errorMessage, which is clickable and retries the load. A reply with
                        // success 0 but no error 1 shows the message in emptyView instead. Any
                        // other success value changes nothing.
                        if (jsonObject.getInt("success") == 0) {
                            if (jsonObject.has("error") && (jsonObject.getInt("error") == 1)) {
                                errorMessage.setVisibility(View.VISIBLE);
                                errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An empty reply is treated like an error and shows the tappable retry text.
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-network image and the error text trigger a reload, matched by view id; other
        // clicks are ignored.
        if ((v.getId() == noNetworkView.getId()) || (v.getId() == errorMessage.getId())) {
            fetchLeaveRecords("load");
        }
    }
}
