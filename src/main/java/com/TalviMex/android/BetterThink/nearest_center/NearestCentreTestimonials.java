/*
 * Shows a paged list of testimonials for one centre, chosen by the centre_id and centre_type
 * intent extras, and a detail dialog for the one tapped. loadTestimonials advances currentPage and
 * posts a form request with request code 155. onResult either shows an error state or hands the
 * body to parseResponse, which appends the entries to the adapter and re-enables canLoadMore. The
 * scroll listener asks for the next page once the last row comes into view, and canLoadMore keeps
 * two page requests from overlapping. A broadcast receiver, registered in onResume and removed in
 * onPause, shows the offline layer or a snackbar when a lost-connection broadcast arrives.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.nearest_center.adapter.TestimonialAdapter;
import com.TalviMex.android.BetterThink.nearest_center.model.OpeningHours;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreTestimonials extends AppCompatActivity implements ApiCallback, View.OnClickListener, TestimonialAdapter.OnItemClickListener {
    /**
     * Gate for paging: true only while no page request is in flight and the last one succeeded or
     * was rolled back. The scroll listener clears it before requesting, and it is set again on
     * success or failure.
     */
    boolean canLoadMore = false;
    TextView messageText;
    RecyclerView recyclerView;
    TextView enquiryText;
    TextView titleText;
    LinearLayoutManager layoutManager;
    /**
     * Kept as a field so that a JSON parse failure can send the exact parameters of the failed
     * request with its error report.
     */
    FormBody.Builder requestParams;
    ImageView closeIcon;
    RelativeLayout parentLayout;
    ImageView iconImage;
    TextView noItemText;
    TestimonialAdapter adapter;
    TextView tryAgainButton;
    View networkLayer;
    private String centreId = "";
    private String centreType = "";
    List<OpeningHours> testimonials = new ArrayList<>();

    /**
     * currentPage is the last page requested, or loaded once a response sets it. totalPages comes
     * from the server, and paging stops when the two are equal.
     */
    int currentPage = 0, totalPages = 1;
    private AlertDialog dialog;
    /**
     * Scroll metrics from the layout manager, refreshed on each downward scroll.
     */
    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;

    //call back from api
    @Override
    public void onResult(String result, int requestCode, boolean success) {
        // 155 is the request code loadTestimonials passes to ApiTask, so only responses to that
        // request are handled here.
        if (requestCode == 155) {
            // An empty body is treated as a failed request, whatever the success flag says.
            if (result.toString().isEmpty()) {
                int currentPage = this.currentPage;
                CommonUtil.dismissDialogs();
                // A failure on the first page replaces the list with a full-screen error and
                // resets the counter to 0, so Retry asks for page 1 again.
                if (currentPage == 1) {
                    networkLayer.setVisibility(View.VISIBLE);

                    iconImage.setImageResource(R.drawable.something_wrong);
                    tryAgainButton.setText("Retry");
                    messageText.setText("Please try again.");
                    titleText.setText("Something went wrong");

                    parentLayout.setVisibility(View.GONE);
                    this.currentPage = 0;

                } else {
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    // A failure on a later page rolls the counter back so the next scroll asks for
                    // the same page. For example, page 3 fails, currentPage goes from 3 to 2, and
                    // the next request increments it back to 3.
                    this.currentPage--;
                    canLoadMore = true;
                }
            } else {
                parentLayout.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                CommonUtil.dismissDialogs();
                parseResponse(requestCode, result);
            }
        }

    }

    // parses one page of testimonials into the adapter
    private void parseResponse(int requestCode, String result) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception at NotesFragment ", "setResult");

        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "try ", "setResult");
            /** Parsing logic */
            JSONObject jsonObject = new JSONObject(result);
            // A success value of 0 means no result. The server's message replaces the list, and
            // canLoadMore stays false, so no further pages are requested.
            int succ = jsonObject.getInt("success");
            if (succ == 0) {
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                String message = jsonObject.getString("message");
                noItemText.setText(message);
                return;

            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "else ", "setResult");

                // The page numbers reported by the server overwrite the local counter that
                // loadTestimonials incremented.
                totalPages = jsonObject.getInt("total_page");
                currentPage = jsonObject.getInt("current_page");
                JSONArray array = jsonObject.getJSONArray("testimonial");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObject = array.getJSONObject(i);

                    // OpeningHours is reused as a plain holder: name goes into dayLabel, image URL
                    // into openTime and message into closeTime. onItemClick reads them back with
                    // this same mapping.
                    OpeningHours review = new OpeningHours();
                    review.setDayLabel(jObject.getString("name"));
                    review.setOpenTime(jObject.getString("image"));
                    review.setCloseTime(jObject.getString("message"));

                    adapter.testimonials.add(review);

                }

                try {
                    // Only the first page wires up the layout manager, adapter, click listener and
                    // scroll listener. Later pages were already appended to the adapter's list, so
                    // they only need a refresh.
                    if (currentPage == 1) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "try ", "setResult" + currentPage);

                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        adapter.setListener(this);
                        recyclerView.addOnScrollListener(scrollListener);
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "else ", "setResult" + currentPage);

                        adapter.notifyDataSetChanged();
                    }
                    canLoadMore = true;
                    noItemText.setVisibility(View.GONE);
                } catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "excep=", e.toString());
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // JSON errors are reported together with the request parameters and the raw body;
            // other exceptions are only logged.
            CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " Parseing ", "exception " + e.toString());
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " Parseing ", "exception " + e.toString());
        }

    }


    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is the same one used by the IntentFilter registered in onResume,
            // compared without regard to case.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection")) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "here ", "here ");
                // If rows are already shown they are kept and only a snackbar appears. Otherwise
                // the offline layer replaces the list, and the counter resets to 0 so Try Again
                // requests page 1.
                if (testimonials.size() > 0) {
                    CommonUtil.showNoInternetSnackbar(parentLayout);
                } else {
                    currentPage = 0;
                    CommonUtil.dismissDialogs();
                    parentLayout.setVisibility(View.GONE);
                    noItemText.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "visible", "= " + networkLayer.getVisibility());
                    iconImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection");
                    tryAgainButton.setText("Try Again");
                }
            }

        }
    };
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls can trigger loading more.
            if (dy > 0) {

                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();

                if (canLoadMore) {
                    // This is true once the last row is on screen. For example, first visible 7
                    // plus 3 visible rows is 10, which is at least the total of 10, so the next
                    // page is requested.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        // Cleared before the request so further scroll events cannot start a
                        // second request for the same page.
                        canLoadMore = false;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "scroll", "current=" + currentPage + " total=" + totalPages);
                        // No request once the last page reported by the server has been loaded.
                        // canLoadMore then stays false.
                        if (currentPage != totalPages) {
                            loadTestimonials();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_testimonials);
        enquiryText = findViewById(R.id.enquiry);
        closeIcon = findViewById(R.id.close_icon);
        CommonUtil.setViewTypeface(this, enquiryText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 1);
        closeIcon.setOnClickListener(this);

        noItemText = findViewById(R.id.no_item_text);

        noItemText = findViewById(R.id.no_item_text);
        parentLayout = findViewById(R.id.parent);
        recyclerView = findViewById(R.id.testimonials_recyclerView);

        // getStringExtra returns null when an extra is missing, which replaces the empty-string
        // defaults.
        centreId = getIntent().getStringExtra("centre_id");
        centreType = getIntent().getStringExtra("centre_type");

        networkLayer = findViewById(R.id.network_layer2);
        iconImage = networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(this, tryAgainButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        titleText = networkLayer.findViewById(R.id.title);
        messageText = networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        loadTestimonials();
        adapter=new TestimonialAdapter(this,testimonials);
        layoutManager = new LinearLayoutManager(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_icon: {
                onBackPressed();
                break;

            }
            // Both Retry and Try Again end up here. Because the counter was reset to 0, the
            // request is for page 1.
            case R.id.try_again: {
                loadTestimonials();

            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so the exception is caught and only printed.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter action is the same string the receiver checks in onReceive.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection"));
        BetterThink.getInstance().logItemEvent("Nearest Centre Reviews");
    }

    public void loadTestimonials() {
        requestParams = new FormBody.Builder();
        requestParams.add("centre_id", centreId);
        requestParams.add("type", centreType);
        // Pre-increment, so the page sent is one past the last loaded. After page 2 has loaded,
        // the request sends "3".
        requestParams.add("current_page", "" + (++currentPage));
        if (NetworkChecker.getInstance(this).isOnline()) {
            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            apiTask.configure(this, "https://learning-portal.example/api/api_init.php?api=centreInformation&action=testimonials", requestParams, 155, this);
            parentLayout.setVisibility(View.VISIBLE);
            networkLayer.setVisibility(View.GONE);
            String message = "loading";
            // The first page hides the list and shows "Please wait...". Later pages keep the
            // existing rows visible behind the loading indicator.
            if (currentPage == 1) {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                message = "Please wait...";
            } else {
                noItemText.setVisibility(View.GONE);
            }
            CommonUtil.showLoading(this, apiTask, message, false, false);

            apiTask.execute();
        } else if (testimonials.size() > 0) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "pos", "if");
            CommonUtil.showNoInternetSnackbar(parentLayout);
            currentPage--;
            canLoadMore = true;
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "pos", "else");
            currentPage = 0;
            parentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection");
            tryAgainButton.setText("Try Again");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void onItemClick(View view, int position) {
        // Reads the holder fields back with the mapping from parseResponse: openTime is the image,
        // dayLabel the name and closeTime the message.
        showTestimonialDialog(adapter.testimonials.get(position).getOpenTime(),adapter.testimonials.get(position).getDayLabel(),adapter.testimonials.get(position).getCloseTime());
    }

    private void showTestimonialDialog(String image, String name, String message){
        try{
            // Any dialog still open is dismissed first; the finally block clears the reference
            // even if dismiss throws.
            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            dialog=null;
        }
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.testimonial_dialog_layout, null);
        ImageView closeIcon=dialogView.findViewById(R.id.close_icon);
        TextView userName=dialogView.findViewById(R.id.userName);
        TextView userMessage=dialogView.findViewById(R.id.userMessage);
        final ImageView userImage=dialogView.findViewById(R.id.userImage);
        CommonUtil.setViewTypeface(this, userName, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 1);
        CommonUtil.setViewTypeface(this, userMessage, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        userName.setText(name);
        userMessage.setText(message);

        // Glide loads the image URL as a bitmap, centre-cropped, and shows the no-image icon while
        // loading and on error.
        BitmapTypeRequest<String> thumbNailGlide = Glide.with(this).load(image).asBitmap();
        thumbNailGlide.centerCrop();
        thumbNailGlide.placeholder(R.drawable.no_image_icon);
        thumbNailGlide.error(R.drawable.no_image_icon);
        thumbNailGlide.into(new BitmapImageViewTarget(userImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // The bitmap is wrapped in a circular drawable instead of being set directly,
                // which gives a round avatar.
                RoundedBitmapDrawable roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                roundedBitmapDrawable.setCircular(true);
                userImage.setImageDrawable(roundedBitmapDrawable);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not cancelable by back press or outside touch, so this icon is the
                // only way to close it.
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // ViewAnimationUtils.createCircularReveal exists only from API 21 (Lollipop), so
                // the reveal animation is used only there.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                    dialog.show();
                else
                    animateReveal(dialogView, true, null);
            }
        });
        dialog.show();
    }

    public void animateReveal(View view, boolean isVisible, AlertDialog finalAlertDialog) {
        View rootView = view.findViewById(R.id.reveal);
        int totalWidth = rootView.getWidth();
        int totalHeight = rootView.getHeight();
        // The reveal radius is half the view's diagonal, the distance from the centre to a corner.
        // For a 400 by 300 view, 40000 + 22500 = 62500, its square root is 250, and the centre is
        // at (200, 150).
        int width = totalWidth * totalWidth / 4 + totalHeight * totalHeight / 4;
        float height = (float) Math.sqrt(width);
        int x = totalWidth / 2;
        int y = totalHeight / 2;

        Animator animator;
        // Showing grows the circle from 0 to the radius. Hiding shrinks it back to 0, then
        // dismisses the given dialog and hides the view; that dialog argument is used only when
        // hiding.
        if (isVisible) {
            animator = ViewAnimationUtils.createCircularReveal(rootView, x, y, 0, height);
            // The view is made visible as the reveal animator is created, so the circle grows over
            // content that is on screen.
            rootView.setVisibility(View.VISIBLE);
        } else {
            animator = ViewAnimationUtils.createCircularReveal(rootView, x, y, height, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finalAlertDialog.dismiss();
                    rootView.setVisibility(View.INVISIBLE);
                }
            });
        }
        animator.start();
    }
}
