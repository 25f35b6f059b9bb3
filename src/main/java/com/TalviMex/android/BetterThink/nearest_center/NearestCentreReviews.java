/*
 * Shows a centre's reviews as a paged list that loads more as the user scrolls. onCreate reads the
 * centre id and asks for the first page. requestReviews posts the centre id and the next page
 * number through an ApiTask, or shows an offline state. onResult passes replies with request code
 * 154 to parseResponse, which adds the reviews to the adapter and re-enables scroll loading. The
 * fields currentPage, totalPages and canLoadMore are shared by the scroll listener, retries and
 * error paths, and a receiver registered in onResume and removed in onPause reacts to connectivity
 * broadcasts.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.nearest_center.model.ContactInfo;
import com.TalviMex.android.BetterThink.nearest_center.adapter.ReviewAdapter;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreReviews extends AppCompatActivity implements View.OnClickListener, ApiCallback {

    RelativeLayout parentLayout;
    ImageView networkImage, closeIcon;
    View networkLayer;
    TextView tryAgainText, networkTitle, networkMessage, noItemText,enquiryText;
    RecyclerView reviewRecyclerView;
    ReviewAdapter reviewAdapter;
    LinearLayoutManager layoutManager;

    /**
     * Sent as the centre_id form field with every page request and read once from the launching
     * intent in onCreate.
     */
    private String centreId = "";

    /**
     * Only its size is read here, to choose between a snackbar, when reviews are already shown,
     * and the full-screen offline layer.
     */
    List<ContactInfo> reviewList = new ArrayList<>();

    /**
     * currentPage is the last page asked for or received, and totalPages comes from the server;
     * scrolling stops requesting once they are equal. The other three are scratch values that the
     * scroll listener overwrites on each scroll.
     */
    int currentPage = 0, totalPages = 1, visibleItemCount = 0, totalItemCount = 0, firstVisibleItem = 0;
    /**
     * Rebuilt on every request and kept so parseResponse can attach the sent parameters to an
     * error report.
     */
    FormBody.Builder requestParams;
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Intents are matched on the same action string that onResume registers in the filter,
            // compared without regard to case.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection")) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "here ","here ");
                if (reviewList.size() > 0) {
                    CommonUtil.showNoInternetSnackbar(parentLayout);
                } else {
                    // With nothing on screen the page counter is set to 1, but the Try Again
                    // handler resets it to 0 before asking again.
                    currentPage = 1;
                    CommonUtil.dismissDialogs();
                    parentLayout.setVisibility(View.GONE);
                    noItemText.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "visible", "= " + networkLayer.getVisibility());
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    networkTitle.setText("Oops!");
                    networkMessage.setText("Please check your internet connection");
                    tryAgainText.setText("Try Again");
                }
            }
        }
    };

    /**
     * Acts as a one-shot latch: it is cleared as soon as a next-page request is triggered and set
     * again only after a page is parsed or a failed page is rolled back, so one scroll can't queue
     * duplicate requests.
     */
    boolean canLoadMore = false;

    // Requests the next page once the list is scrolled down to its end.
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls can reach the end of the list, so upward scrolls are ignored.
            if (dy > 0) {
                visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.getChildCount();
                if (canLoadMore) {
                    // The first visible position plus the number of attached children reaching the
                    // item count means the last item is showing; for example 15 + 5 >= 20 triggers
                    // a load.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        canLoadMore = false;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "scroll", "current=" + currentPage + " total=" + totalPages);
                        // When the server's current page equals its total pages there is nothing
                        // more to fetch, and canLoadMore stays false.
                        if (currentPage != totalPages) {
                            requestReviews();
                        }
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_reviews);

        enquiryText = (TextView) findViewById(R.id.enquiry);
        closeIcon = (ImageView) findViewById(R.id.close_icon);
        CommonUtil.setViewTypeface(this, enquiryText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.BOLD);

        closeIcon.setOnClickListener(this);

        noItemText = (TextView) findViewById(R.id.no_item_text);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        reviewRecyclerView = (RecyclerView) findViewById(R.id.review_recyclerView);
        centreId = getIntent().getStringExtra("centre_id");


        networkLayer = findViewById(R.id.network_layer2);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainText = (TextView) networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(this, tryAgainText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);

        networkTitle = (TextView) networkLayer.findViewById(R.id.title);
        networkMessage = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainText.setOnClickListener(this);

        // The first page is requested before the adapter and layout manager below are built; the
        // recycler view gets them only when parseResponse handles page 1.
        requestReviews();

        reviewAdapter = new ReviewAdapter(this, reviewList);
        layoutManager = new LinearLayoutManager(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again:
                // Reset to 0 because requestReviews pre-increments, so the retry asks for page 1
                // again.
                currentPage = 0;
                requestReviews();
                break;
            case R.id.close_icon:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        // Only replies tagged with the request code that requestReviews passes to the ApiTask are
        // handled.
        if (requestCode == 154) {
            CommonUtil.dismissDialogs();
            if (result.toString().isEmpty()) {
                // A failed first page replaces the whole screen with the error layer; a failed
                // later page keeps the list visible.
                if (currentPage == 1) {
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.something_wrong);
                    tryAgainText.setText("Retry");
                    networkMessage.setText("Please try again.");
                    networkTitle.setText("Something went wrong");
                    parentLayout.setVisibility(View.GONE);
                } else {
                    // Rolls back the increment done in requestReviews: if page 3 of 3 failed, the
                    // counter returns to 2 and canLoadMore is set again, so the next scroll to the
                    // end asks for page 3 once more.
                    currentPage--;
                    canLoadMore = true;
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                }
            } else {
                parentLayout.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                parseResponse(requestCode, result);
            }
        }
    }

    /**
     * Parses the JSON reply: a success value of 0 shows the server's message in place of the list,
     * and any other value adds the review array to the adapter.
     */
    private void parseResponse(int apiNo, String result) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception at NotesFragment ", "setResult");
        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "try ", "setResult");
            JSONObject main = new JSONObject(result);
            int res = main.getInt("success");
            if (res == 0) {
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                String s = main.getString("message");
                noItemText.setText(s);
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "else ", "setResult");
                // The server's page values replace the local counter, so the page number used by
                // the next request follows the reply.
                totalPages = main.getInt("total_pages");
                currentPage = main.getInt("current_page");
                JSONArray arr = main.getJSONArray("review");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject review = arr.getJSONObject(i);
                    ContactInfo reviewItem = new ContactInfo();
                    // Each review's fields are stored through ContactInfo's setters as they stand:
                    // name via setPhone, user_image via setCentreCode, posted_on via setEmail,
                    // rating via setWebsite and comment via setContactPerson.
                    reviewItem.setPhone(review.getString("name"));
                    reviewItem.setCentreCode(review.getString("user_image"));
                    reviewItem.setEmail(review.getString("posted_on"));
                    reviewItem.setWebsite(review.getString("rating"));
                    reviewItem.setContactPerson(review.getString("comment"));
                    reviewAdapter.reviews.add(reviewItem);

                }
                try {
                    // Page 1 wires the layout manager, adapter and scroll listener and shows the
                    // list; later pages only refresh the adapter.
                    if (currentPage == 1) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "try ", "setResult" + currentPage);
                        reviewRecyclerView.setLayoutManager(layoutManager);
                        reviewRecyclerView.setAdapter(reviewAdapter);
                        reviewRecyclerView.addOnScrollListener(scrollListener);
                        reviewRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "else ", "setResult" + currentPage);
                        reviewAdapter.notifyDataSetChanged();
                    }
                    // Re-enabled only after a page has been shown, which lets the scroll listener
                    // ask for the next one.
                    canLoadMore = true;
                    noItemText.setVisibility(View.GONE);

                } catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "excep=", e.toString());
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // A malformed reply is reported along with the request parameters and raw result, then
            // handled like an empty reply.
            CommonUtil.sendErrorReport(this, apiNo, requestParams, result, e);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " Parseing ", "exception " + e.toString());
            if (currentPage == 1) {
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.something_wrong);
                tryAgainText.setText("Retry");
                networkMessage.setText("Please try again.");
                networkTitle.setText("Something went wrong");
                parentLayout.setVisibility(View.GONE);
            } else {
                currentPage--;
                canLoadMore = true;
                CommonUtil.showSnackbar(parentLayout, "Something went wrong");
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " Parseing ", "exception " + e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver isn't registered, so any exception is
            // caught and its stack trace printed.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed on each pause, so broadcasts arrive only while the
        // screen is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection"));
        BetterThink.getInstance().trackScreenView("Nearest Centre Reviews");
    }

    /**
     * Asks for the next page of reviews. Online, it starts the task behind a loading dialog that
     * is dismissed in onResult; offline, it undoes the page step.
     */
    public void requestReviews() {
        requestParams = new FormBody.Builder();
        requestParams.add("centre_id", centreId);
        // Pre-increments before sending, so a counter of 0 requests page 1 and a counter of 2
        // requests page 3.
        requestParams.add("current_page", "" + (++currentPage));

        if (NetworkChecker.getInstance(this).isOnline()) {
            ApiTask task = BetterThink.getInstance().createApiTask();
            task
                    .configure(this, "https://api.example/api/api_init.php?api=centreInformation&action=review", requestParams, 154, this);

            parentLayout.setVisibility(View.VISIBLE);
            networkLayer.setVisibility(View.GONE);
            // On the first page the list is hidden until parseResponse fills it and makes it
            // visible.
            if (currentPage == 1) {
                reviewRecyclerView.setVisibility(View.GONE);
            }
            noItemText.setVisibility(View.GONE);
            CommonUtil.showLoading(this, task, "Please wait...", false,
                    false);
            task.execute(new String[0]);
        } else {
            // Offline with reviews already shown, the page step is undone and canLoadMore set so a
            // later scroll retries the same page.
            if (reviewList.size() > 0) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "pos", "if");
                currentPage--;
                canLoadMore = true;
                CommonUtil.showNoInternetSnackbar(parentLayout);
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "pos", "else");
                // Offline with nothing loaded, the counter goes back to 0 so Try Again or the next
                // call requests page 1.
                currentPage = 0;
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                networkTitle.setText("Oops!");
                networkMessage.setText("Please check your internet connection");
                tryAgainText.setText("Try Again");
            }
        }
    }
}
