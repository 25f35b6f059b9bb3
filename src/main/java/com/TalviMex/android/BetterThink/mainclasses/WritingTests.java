/*
 * Lists writing tests page by page in a RecyclerView. onCreate wires the adapter to the tests list
 * and adds a scroll listener, then requests the first page. requestTests posts the user id and the
 * next page number with request code 125, and onResult reads the page counters and appends each
 * "details" entry as a PhaseData. The scroll listener asks for the next page when the end of the
 * list is visible and canLoadMore is set, and canLoadMore stops one scroll from firing overlapping
 * requests. Clicking an item opens TestPhases with that entry.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.WritingTestAdapter;
import com.TalviMex.android.BetterThink.model.PhaseData;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritingTests extends AppCompatActivity implements ApiCallback, WritingTestAdapter.OnItemClickListener {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    WritingTestAdapter adapter;
    List<PhaseData> tests;
    /**
     * Kept so a parsing failure in onResult can send it with the error report.
     */
    FormBody.Builder pendingRequest;
    String requestUrl;

    /**
     * currentPage 0 means no page has been loaded yet; totalPages starts at 3 and is replaced by
     * the first response.
     */
    int currentPage = 0, totalPages = 3;
    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;
    boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_writing_tests);
        recyclerView = findViewById(R.id.recycler);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        tests = new ArrayList<>();
        setTitle("IELTS Writing Task");
        layoutManager = new LinearLayoutManager(this);
        adapter = new WritingTestAdapter(this, tests);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        requestTests("Load");
    }


    /**
     * Only the task "load" does anything, compared case-insensitively, so both onCreate's "Load"
     * and the scroll listener's "load" match.
     */
    private void requestTests(String task) {

        if (task.equalsIgnoreCase("load")) {

            requestUrl = "https://cms.app.example/apps/betterthink_app/betterthink_app_20.php/test_lists";

            FormBody.Builder params = new FormBody.Builder();
            params.add("user_id", PreferenceHelper.getString(this, "beta_id"));
            // The next page is requested: before any response this sends "1", and after the server
            // reports current_page 2 it sends "3".
            params.add("current_page", "" + (currentPage + 1));
            pendingRequest = params;

            if (NetworkChecker.getInstance(this).isOnline()) {

                ApiTask apiTask = BetterThink.getInstance().createApiTask();
                apiTask.configure(this, requestUrl, pendingRequest, 125, this);
                CommonUtil.showLoading(this, apiTask, "Please wait...", false, false);
                apiTask.execute();

            } else {
                // When offline, no request is sent and no message is shown; re-enabling
                // canLoadMore lets the next downward scroll try again.
                canLoadMore = true;
            }
        }
    }


    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();


        if (!TextUtils.isEmpty(result)) {

            if (CommonUtil.isSuccessResponse(result)) {


                try {
                    JSONObject response = new JSONObject(result);

                    currentPage = response.getInt("current_page");
                    totalPages = response.getInt("total_pages");


                    JSONArray detailsArray = response.getJSONArray("details");
                    for (int i = 0; i < detailsArray.length(); i++) {
                        JSONObject testObj = detailsArray.getJSONObject(i);
                        PhaseData test = new PhaseData();
                        // Each field is copied only when its key is present; missing ones keep the
                        // PhaseData defaults.
                        if (testObj.has("test_id")) {
                            test.setTestId(testObj.getString("test_id"));
                        }
                        if (testObj.has("test_name")) {
                            test.setTestName(testObj.getString("test_name"));
                        }
                        if (testObj.has("product_id")) {
                            test.setProductId(testObj.getString("product_id"));
                        }
                        if (testObj.has("ttaken_id")) {
                            test.setTestTakenId(testObj.getString("ttaken_id"));
                        }
                        if (testObj.has("test_code")) {
                            test.setTestCode(testObj.getString("test_code"));
                        }
                        if (testObj.has("test_status")) {
                            test.setTestStatus(testObj.getString("test_status"));
                        }
                        // Entries are appended, so pages build up in the order they arrive.
                        tests.add(test);

                    }
                } catch (JSONException jse) {
                    jse.printStackTrace();
                    CommonUtil.sendErrorReport(this, requestCode, pendingRequest, result, jse);

                }
            } else {
                Toast.makeText(this, CommonUtil.getErrorMessage(result), Toast.LENGTH_SHORT).show();
            }
        }

        // While the list is still empty, canLoadMore keeps its current value; once any item
        // exists, each result re-enables loading.
        if (!tests.isEmpty()) {
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(this);
            canLoadMore = true;
        }

    }

    // Requests the next page once the list is scrolled to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();
                if (canLoadMore && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    canLoadMore = false;
                    if (currentPage != totalPages)
                        requestTests("load");

                }
            }
        }
    };


    @Override
    public void onItemClick(View view, int position) {
        Intent testPhases = new Intent(this, TestPhases.class);
        // PhaseData is sent as the "data" extra, so it must be Serializable or Parcelable for this
        // call to compile.
        testPhases.putExtra("data", tests.get(position));
        startActivity(testPhases);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button goes straight to the default back behaviour and the event is
                // reported as handled.
                super.onBackPressed();
                handled = true;
                break;
        }
        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
