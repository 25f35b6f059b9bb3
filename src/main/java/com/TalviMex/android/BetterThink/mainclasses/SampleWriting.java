/*
 * Shows a list of PDF entries passed in through the intent extra "list" and appends further pages
 * from the sample_writings endpoint as the user scrolls to the bottom. onScroll calls
 * loadNextPage, which clears hasMore and advances currentPage before sending the request. This
 * keeps repeated scroll callbacks from starting a second request. onResult appends the parsed
 * entries to pdfItems, which is the adapter's backing list. It also takes the page count from the
 * server, sets hasMore again and notifies the adapter.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.SampleWritingAdapter;
import com.TalviMex.android.BetterThink.model.PdfItem;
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

public class SampleWriting extends AppCompatActivity implements AbsListView.OnScrollListener, ApiCallback {

    List<PdfItem> pdfItems;
    ListView listView;
    SampleWritingAdapter adapter;
    ProgressBar progressBar;
    RelativeLayout parentLayout;
    FormBody.Builder params;
    /**
     * Acts as a guard: it is false while a page request is in flight, and it stays false after a
     * failed or rejected response, which stops further paging.
     */
    boolean hasMore = true;
    /**
     * Page 1 is the list from the intent. The default pageCount of 2 allows one more page request
     * until the server reports total_pages.
     */
    int currentPage = 1, pageCount = 2;

    public SampleWriting() {
        pdfItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_writing_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sample Writing");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.footer_progress);
        progressBar.setVisibility(View.GONE);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        listView = (ListView) findViewById(R.id.listView);
        if(getIntent().hasExtra("list")) {

            // The deserialized list becomes the adapter's backing list, so entries added in
            // onResult appear in the same ListView.
            pdfItems = (List<PdfItem>) getIntent().getExtras().getSerializable("list");
            adapter = new SampleWritingAdapter(this, pdfItems, pdfItems.size());
            listView.setAdapter(adapter);
            // The scroll listener is registered only when the list extra exists, so no paging
            // happens without the initial data.
            listView.setOnScrollListener(this);
        }
        else {
            Snackbar snackbar = Snackbar
                    .make(parentLayout, "Something went wrong", Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list is reached
        if (firstVisibleItem + visibleItemCount == totalItemCount && hasMore && pageCount > currentPage) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void loadNextPage() {
        params = new FormBody.Builder();
        params.add("user_id", PreferenceHelper.getString(this, "user_id"));
        // Asks for the page after the current one; currentPage itself advances only if the request
        // is actually sent.
        params.add("current_page", "" + (currentPage + 1));
        params.add("user_type", PreferenceHelper.getString(this, "account_type"));
        ApiTask mApiTask = BetterThink.getInstance().createApiTask();
        mApiTask.configure(this, "https://cms.example/apps/learning_app/learning_app_20.php/sample_writings", params, 136, this);
        NetworkChecker mNetworkChecker = NetworkChecker.getInstance(this);
        if (mNetworkChecker.isOnline()) {
            // When offline, neither hasMore nor currentPage changes, so reaching the end of the
            // list again retries the same page.
            hasMore = false;
            currentPage++;
            progressBar.setVisibility(View.VISIBLE);
            mApiTask.execute();

        } else {
            Snackbar snackbar = Snackbar
                    .make(parentLayout, "Connectivity Error", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean requestSucceeded) {
        // The footer spinner is hidden for every response, including empty and failed ones.
        progressBar.setVisibility(View.GONE);
        if (!(result.toString().isEmpty())) {
            try {
                JSONObject object = new JSONObject(result);
                int success = object.getInt("success");
                // On a server refusal, only the message is shown and hasMore stays false.
                if (success == 0) {
                    Snackbar snackbar = Snackbar
                            .make(parentLayout, object.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    // optInt keeps the previous pageCount when "total_pages" is absent.
                    pageCount = object.optInt("total_pages", pageCount);
                    hasMore = true;
                    JSONArray pdfs = object.getJSONArray("details");
                    // Each entry needs the keys id, pdf_description, pdf_link and pdf_name. A
                    // missing key throws JSONException, but entries added before it stay in the
                    // list.
                    for (int i = 0; i < pdfs.length(); i++) {
                        JSONObject pdf = pdfs.getJSONObject(i);
                        PdfItem pdfItem = new PdfItem();
                        pdfItem.setId(pdf.getInt("id"));
                        pdfItem.setDescription(pdf.getString("pdf_description"));
                        pdfItem.setLink(pdf.getString("pdf_link"));
                        pdfItem.setName(pdf.getString("pdf_name"));
                        pdfItems.add(pdfItem);
                    }

                    try {

                        // Any exception raised while notifying the adapter is discarded.
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){}
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The report carries the request code, the form parameters and the raw response.
                CommonUtil.sendErrorReport(this, requestCode, params, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
