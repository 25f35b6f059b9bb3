/*
 * Fetches sample writing entries of one type from the sample_writings endpoint and shows them in a
 * RecyclerView through NotificationAdapter. The type comes from the intent extra "id" and defaults
 * to "0". loadSamples sends the request when online, or else shows the no-network image. Tapping
 * that image or the error text calls loadSamples again. onResult routes offline failures, server
 * refusals and parse errors to the toast, image, snackbar or error text. On success it appends the
 * parsed entries to items and attaches a new adapter, divider and layout manager.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.NotificationAdapter;
import com.TalviMex.android.BetterThink.customViews.LineDividerDecoration;
import com.TalviMex.android.BetterThink.model.NotificationItem;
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

public class SampleWritingNew extends AppCompatActivity implements ApiCallback, View.OnClickListener {

    ImageView noNetworkImage;
    Toolbar toolbar;
    FormBody.Builder params;
    /**
     * Accumulates across loads and is never cleared, so a reload after a successful one adds the
     * entries again. Its size decides between a toast and the full-screen no-network image.
     */
    List<NotificationItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    TextView errorText;
    /**
     * Sent as the "type" form field; stays "0" when the intent has no "id" extra.
     */
    String typeId = "0";

    @Override
    public void onResult(String result, int requestCode, boolean requestSucceeded) {
        CommonUtil.dismissDialogs();
        // This branch runs only when the request failed and the device is offline. A failed
        // request with a network connection falls through to parsing the result.
        if (!requestSucceeded && !CommonUtil.isNetworkAvailable(this)) {

            // If rows are already shown, they stay visible and only a toast appears; with no rows,
            // the list is swapped for the tappable image.
            if (items.size() > 0)
                CommonUtil.showShortToast(this, getString(R.string.no_network));
            else {
                recyclerView.setVisibility(View.GONE);

                noNetworkImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (!(result.toString().isEmpty())) {
                try {
                    JSONObject object = new JSONObject(result);
                    int success = object.getInt("success");
                    if (success == 0) {
                        // A server "error" flag of 1 shows the message inline, rendered from HTML,
                        // in the tappable error text; any other refusal shows the "message" field
                        // in a snackbar.
                        if (object.has("error") && object.getInt("error") == 1) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));

                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(recyclerView, object.getString("message"), Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action", null);
                            snackbar.show();
                        }
                    } else {
                        // Each entry needs the keys description, name and link, or a JSONException
                        // ends parsing with the earlier entries already added.
                        JSONArray jsonArray = object.getJSONArray("details");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            NotificationItem item = new NotificationItem();
                            item.setDescription(jsonObject.getString("description"));
                            item.setName(jsonObject.getString("name"));
                            item.setLink(jsonObject.getString("link"));
                            items.add(item);
                        }

                        // A new adapter is built over the whole items list on every successful
                        // response.
                        NotificationAdapter adapter = new NotificationAdapter(this, items);
                        recyclerView.addItemDecoration(new LineDividerDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    }
                } catch (JSONException e) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                    CommonUtil.sendErrorReport(this, requestCode, params, result, e);
                } catch (Exception e) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                }
            } else {
                // An empty response also shows the error text, which the user can tap to retry.
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_writing_new);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sample Writings");
        if(getIntent().hasExtra("title")){
            // A "title" extra replaces the default title.
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }
        if(getIntent().hasExtra("id")){
            typeId = getIntent().getStringExtra("id");
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.error_message);
        errorText.setOnClickListener(this);
        // The first load runs after all views are bound, because loadSamples and onResult both use
        // them.
        loadSamples();
    }

    @Override
    public void onClick(View v) {
        // Only the no-network image and the error text are registered here, and both act as retry
        // buttons.
        if(v.getId() == noNetworkImage.getId() || v.getId() == errorText.getId()){
            loadSamples();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            flag = true;
        }

        // Returns false for every item other than Up, without passing it to super.
        return flag;
    }

    void loadSamples(){
        // The previous error is hidden before each attempt.
        errorText.setVisibility(View.GONE);
        if (NetworkChecker.getInstance(this).isOnline()) {

            params = new FormBody.Builder();
            params.add("user_id", PreferenceHelper.getString(this, "user_id"));
            params.add("type", typeId);
            ApiTask mApiTask = BetterThink.getInstance().createApiTask();
            mApiTask.configure(this, "https://cms.example/apps/learning_app/learning_app_20.php/sample_writings", params, 136, this);
            // The loading dialog is dismissed at the start of onResult.
            CommonUtil.showLoading(this, mApiTask, "Please wait...", false, false);
            mApiTask.execute();

            // The list is shown and the no-network image hidden as soon as the request starts,
            // before any response arrives.
            recyclerView.setVisibility(View.VISIBLE);

            noNetworkImage.setVisibility(View.GONE);
        } else {
            if (items.size() > 0)
                CommonUtil.showShortToast(this, getString(R.string.no_network));
            else {
                recyclerView.setVisibility(View.GONE);

                noNetworkImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
