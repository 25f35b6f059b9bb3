/*
 * Fetches the reviews for one centre from the server and lists them, or shows a tappable
 * no-network image. onCreate binds the views and calls loadReviews. loadReviews posts the intent's
 * center_id through an ApiTask with request code 142 and a loading dialog, and the task reports
 * back to onResult with this activity as the callback. onResult turns the JSON reply into
 * ReviewItem objects held in reviews and hands them to a ReviewAdapter, or shows an alert whose
 * button closes the activity. Tapping the no-network image calls loadReviews again, so a retry
 * repeats the whole request.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.ReviewAdapter;
import com.TalviMex.android.BetterThink.model.ReviewItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterReviews extends AppCompatActivity implements ApiCallback {

    /**
     * Request code given to the ApiTask, handed back to onResult and forwarded in error reports.
     */
    private static final int RC_CENTER_REVIEWS = 142;

    /**
     * Parsed reviews; onResult adds to this list and gives the same list to the adapter.
     */
    List<ReviewItem> reviews = new ArrayList<>();
    ReviewAdapter reviewsAdapter;
    RecyclerView reviewsList;
    Toolbar toolbar;
    ImageView noNetworkImage;
    /**
     * Kept as a field so onResult can include the sent parameters in an error report when parsing
     * fails.
     */
    FormBody.Builder requestParams;

    /**
     * The list is made visible right after the task starts, before any reply arrives, and onResult
     * may hide it again. Without a connection nothing is sent and only the image is shown.
     */
    private void loadReviews(){
        if(CommonUtil.isNetworkAvailable(this)) {
            requestParams = new FormBody.Builder();
            requestParams.add("center_id",getIntent().getStringExtra("center_id"));
            ApiTask task = BetterThink.getInstance().createApiTask();
            String centerReviewsEndpoint = "https://cms.learning-portal.example/apps/portal_app/portal_app_20.php/center_reviews";

            task.configure(this, centerReviewsEndpoint, requestParams,RC_CENTER_REVIEWS, this);
            // The loading dialog is shown before execute so that it exists when onResult calls
            // dismissDialogs.
            CommonUtil.showLoading(this, task, "Please wait...", false, false);
            task.execute();
            reviewsList.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
        }
        else{
            reviewsList.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reply is handled if the request succeeded or the device is online; otherwise the
     * no-network image is shown. Any success value other than 0 counts as success, so the reviews
     * array must then be present. Each review needs name, rating, image, date and review as
     * strings, and one missing key throws JSONException, so no review is shown.
     */
    @Override
    public void onResult(String response, int requestCode, boolean requestSucceeded) {
        CommonUtil.dismissDialogs();
        if(requestSucceeded || CommonUtil.isNetworkAvailable(this)) {
            // An empty body gets the generic alert; the trailing 1 is passed to showAlertDialog
            // unchanged.
            if(response.toString().isEmpty()){
                CommonUtil.showAlertDialog(CenterReviews.this,"Information","Something went wrong",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtil.alertDialog.dismiss();
                                CenterReviews.this.finish();

                            }
                        },1);
            }
            else {
                try {
                    JSONObject outerObject = new JSONObject(response);
                    int success = outerObject.getInt("success");

                    // Example: {"success":0,"message":"No reviews"} shows "No reviews" in an alert
                    // and closes the screen when its button is tapped.
                    if (success == 0) {
                        String message = outerObject.getString("message");
                        CommonUtil.showAlertDialog(CenterReviews.this,"Information",message,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.alertDialog.dismiss();
                                        CenterReviews.this.finish();

                                    }
                                },1);
                    } else {
                        JSONArray reviewsArray = outerObject.getJSONArray("reviews");

                        for (int i = 0; i < reviewsArray.length(); i++) {
                            JSONObject reviewObject = reviewsArray.getJSONObject(i);
                            ReviewItem review = new ReviewItem();

                            review.setName(reviewObject.getString("name"));
                            review.setRating(reviewObject.getString("rating"));
                            review.setImage(reviewObject.getString("image"));
                            review.setDate(reviewObject.getString("date"));
                            review.setReview(reviewObject.getString("review"));

                            reviews.add(review);
                        }
                        reviewsAdapter = new ReviewAdapter(CenterReviews.this, reviews);
                        reviewsList.setAdapter(reviewsAdapter);
                        // The layout manager is set after the adapter; the list is laid out once
                        // both are present.
                        reviewsList.setLayoutManager(new LinearLayoutManager(this));
                    }
                }catch(JSONException je) {
                    je.printStackTrace();
                    CommonUtil.showAlertDialog(CenterReviews.this,"Information","Something went wrong",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.alertDialog.dismiss();
                                    CenterReviews.this.finish();

                                }
                            },1);
                    // Sends the request code, the posted parameters and the raw response along
                    // with the exception.
                    CommonUtil.sendErrorReport(this, requestCode, requestParams, response, je);
                }
            }
        }
        else{
            reviewsList.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recycler);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the centre_name extra, while the request uses center_id, so the
        // caller must supply both.
        setTitle(getIntent().getStringExtra("centre_name"));

        reviewsList = (RecyclerView)findViewById(R.id.common_recycler);
        noNetworkImage=(ImageView)findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadReviews();
            }
        });
        loadReviews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret = false;
        switch (menuItem.getItemId()) {

            // The Up arrow acts like Back; other items go to the superclass.
            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
        }
        return ret ? ret : super.onOptionsItemSelected(menuItem);
    }
}
