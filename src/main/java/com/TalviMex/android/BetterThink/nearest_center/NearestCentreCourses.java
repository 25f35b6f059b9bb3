/*
 * Shows the courses offered at one centre and opens a fee dialog for a tapped course group.
 * fetchCourses sends the centre id from the launching intent with request id 148 and shows a
 * loading dialog. The result comes back through onResult, which either shows an error layer or
 * hands the response to parseCourses. parseCourses fills the adapter's items and attaches the
 * adapter to the RecyclerView. The same network layer view is shown by fetchCourses when offline,
 * by the broadcast receiver, and by onResult on an empty response. Its try-again button calls
 * fetchCourses again.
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
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.nearest_center.model.CourseGroup;
import com.TalviMex.android.BetterThink.nearest_center.adapter.CourseFeeAdapter;
import com.TalviMex.android.BetterThink.nearest_center.adapter.NearestCourseAdapter;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreCourses extends AppCompatActivity implements View.OnClickListener, ApiCallback, NearestCourseAdapter.OnCourseClickListener {
TextView enquiryText,noItemText,titleText,messageText,tryAgainButton;
    ImageView closeIcon,networkImage;
    RecyclerView coursesRecyclerView;
    LinearLayout parentLayout;
    /**
     * Replaced in onCreate by the "centre_id" intent extra and sent as the only request parameter.
     */
    private String centreId="";
    List<CourseGroup> courses=new ArrayList<>();
    NearestCourseAdapter adapter;
    LinearLayoutManager layoutManager;
    private int screenHeightPx;
    /**
     * Screen height in density-independent units. Example: 1920 px at density 3.0 gives 640. It is
     * passed to the adapter.
     */
    private int screenHeightDp;
    private AlertDialog feeDialog;
    /**
     * Kept as a field so an error report from parseCourses can include the parameters of the
     * request that produced the response.
     */
    FormBody.Builder requestParams;
/**
 * Error overlay whose image, title, message and button text are rewritten for each failure kind.
 */
View networkLayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_course_layout);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeightPx = metrics.heightPixels;
        DisplayMetrics displayMetrics =
                getResources().getDisplayMetrics();
        screenHeightDp = (int) (screenHeightPx / displayMetrics.density);

        enquiryText=(TextView)findViewById(R.id.enquiry);
        closeIcon=(ImageView) findViewById(R.id.close_icon);
        CommonUtil.setViewTypeface(this,enquiryText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD,1);
        closeIcon.setOnClickListener(this);
        noItemText=(TextView)findViewById(R.id.no_item_text);
        parentLayout=(LinearLayout)findViewById(R.id.parent);
        coursesRecyclerView=(RecyclerView)findViewById(R.id.course_recyclerView);
        centreId=getIntent().getStringExtra("centre_id");
        networkLayer=findViewById(R.id.network_layer2);

        networkImage=(ImageView)networkLayer.findViewById(R.id.image);
        tryAgainButton=(TextView)networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(this, tryAgainButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI,1);
        titleText=(TextView)networkLayer.findViewById(R.id.title);
        messageText=(TextView)networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);


        // Starts the request before the adapter and layout manager are created. parseCourses uses
        // both of them when the result arrives.
        fetchCourses();

        adapter= new NearestCourseAdapter(this,courses,screenHeightDp);
        layoutManager=new LinearLayoutManager(this);

    }

    /**
     * The receiver is registered in onResume and unregistered here. The try block catches the
     * exception thrown when it is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(connectionReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for broadcasts whose action is this exact string. The receiver checks the
        // same string again.
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection"));
        BetterThink.getInstance().logItemEvent("Nearest Centre Reviews");
    }



    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes any loading dialog and swaps the course list for the no-network layer.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection")){

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"here ","here ");
                CommonUtil.dismissDialogs();
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"visible","= "+networkLayer.getVisibility());
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection");
                tryAgainButton.setText("Try Again");



            }


        }
    };



    /**
     * Reached both from the system back key and from the close icon in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * The try-again button reuses fetchCourses, which checks connectivity and resets the layers
     * again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_icon:

                onBackPressed();
                break;


            case R.id.try_again:
                fetchCourses();
                break;
        }
    }




    private void parseCourses(int requestId, String response) {

        try {

            JSONObject mainobj=new JSONObject(response);

            // Only a success value of 1 fills the list. Any other value shows the response's
            // "message" text.
            if (mainobj.getInt("success")==1){

                JSONArray coursesArray=mainobj.getJSONArray("courses");

                adapter.items.clear();

                for (int i=0;i<coursesArray.length();i++){

                    JSONObject courseObject=coursesArray.getJSONObject(i);

                    CourseGroup courseGroup=new CourseGroup();

                    // The "coursesName" value is both the group's category and the key of the
                    // array holding that group's details. So {"coursesName":"X","X":[...]} yields
                    // category X with that array.
                    String categoryname=courseObject.getString("coursesName");

                    String category=courseObject.getString("coursesName");

                    courseGroup.setCategory(category);

                    JSONArray courseDetail=courseObject.getJSONArray(categoryname);
                             courseGroup.setCourses(courseDetail);


                    // Groups are appended to the adapter's own list, in response order.
                    adapter.items.add(courseGroup);





                }


                // The layout manager, adapter and click listener are attached only after a
                // successful parse, so the list stays empty on failure.
                coursesRecyclerView.setLayoutManager(layoutManager);
                coursesRecyclerView.setAdapter(adapter);
                adapter.setListener(this);

            }


            else {
                // Hides the course list and shows the server message.
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(mainobj.getString("message"));

            }


        }   catch (JSONException e){
            // JSON errors are also reported with the request id, parameters and raw response.
            // Other exceptions are only logged.
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"setResult ", "JSONException "+e.toString());
            CommonUtil.sendErrorReport(NearestCentreCourses.this,requestId,requestParams,response,e);
            parentLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.something_wrong);
            tryAgainButton.setText("Retry");
            messageText.setText("Please try again.");
            titleText.setText("Something went wrong");

        }catch (Exception e){

            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"setResult ", "exception "+e.toString());

        }



    }

    /**
     * Only request id 148 is handled, and success is not read; an empty response is the only
     * failure this method detects.
     */
    @Override
    public void onResult(String response, int requestCode, boolean success) {

        switch (requestCode){

            case 148:
                // An empty body shows the "Something went wrong" layer with a Retry button instead
                // of parsing.
                if (response.toString().isEmpty()){
                    CommonUtil.dismissDialogs();
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.something_wrong);
                    tryAgainButton.setText("Retry");
                    messageText.setText("Please try again.");
                    titleText.setText("Something went wrong");
                    parentLayout.setVisibility(View.GONE);
                    break;


                }

               else {
                    // Shows the list area and hides the error layer before parsing. If parsing
                    // then fails with a JSON error, the error layer is shown instead.
                    parentLayout.setVisibility(View.VISIBLE);
                    networkLayer.setVisibility(View.GONE);
                    CommonUtil.dismissDialogs();
                    parseCourses(requestCode,response);
                    break;

                }


        }
    }
    /**
     * Offline, no request is sent and the no-network layer is shown at once. Online, both layers
     * are hidden while the loading dialog runs.
     */
    private void fetchCourses() {

        if (NetworkChecker.getInstance(NearestCentreCourses.this).isOnline()){

            // Each attempt builds fresh parameters, so requestParams always matches the latest
            // request.
            requestParams= new FormBody.Builder();
            requestParams.add("centre_id",centreId);

            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(NearestCentreCourses.this,
                    "https://centres.example/app/common_services/module_centre_listing.php/centre_courses",
                    requestParams,
                    148,
                    NearestCentreCourses.this
            );
            parentLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            // The task is handed to the loading dialog before execute is called.
            CommonUtil.showLoading(NearestCentreCourses.this, task, "Please wait...", false, false);
            task.execute();
        }else {
            parentLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection");
            tryAgainButton.setText("Try Again");
        }




    }



    /**
     * The position indexes adapter.items and is also passed on as the colour column.
     */
    @Override
    public void onItemClick(View view, int position) {

        showCourseFeeDialog(adapter.items.get(position).getCategory(),adapter.items.get(position).getCourses(),position);
    }

    /**
     * Only one fee dialog exists at a time. Any showing dialog is dismissed first, and the field
     * is cleared even if that dismiss throws.
     */
    private void showCourseFeeDialog(String category, JSONArray courses, final int column) {
            try {
                if (feeDialog != null && feeDialog.isShowing()) {
                    feeDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                feeDialog = null;
            }
            try {


                AlertDialog.Builder builder = new AlertDialog.Builder(NearestCentreCourses.this);

                LayoutInflater inflater = LayoutInflater.from(this);
                final View dialogView = inflater.inflate(R.layout.course_fess_dialog_layout, null);

                ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.close_icon);
                TextView userName = (TextView) dialogView.findViewById(R.id.userName);
                ListView listView= (ListView) dialogView.findViewById(R.id.course_listview);
                // The dialog list is built from the tapped group's detail array and its category.
                CourseFeeAdapter courseFeeAdapter=new CourseFeeAdapter(NearestCentreCourses.this,courses,category);
                listView.setAdapter(courseFeeAdapter);

                // Reads the feeDialog field at click time, which holds the dialog created below.
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        feeDialog.dismiss();
                    }
                });
                userName.setText(category);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"col ", "col "+column);
                // Cycles through the first three adapter colours. Example: position 4 gives 4 % 3
                // = 1.
                userName.setBackgroundColor(ContextCompat.getColor(this, adapter.backgroundColors[(column % 3)]));


                builder.setView(dialogView);
                feeDialog = builder.create();

                // Neither outside taps nor back close the dialog, so the close icon is the only
                // way out.
                feeDialog.setCanceledOnTouchOutside(false);
                feeDialog.setCancelable(false);

                // The reveal runs from onShow so that the dialog view is on screen when
                // revealDialog reads the reveal view's size.
                feeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {



                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                            feeDialog.show();

                        } else {
                            revealDialog(dialogView,true,null);
                        }



                    }
                });


                feeDialog.show();

            } catch (Exception e) {

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"showDialogCourseFee ", "Exception "+e.toString());

            }
    }



    /**
     * Animates the view with id reveal inside the given view as a circle from its centre. open
     * grows the circle from zero; otherwise it shrinks and then dismisses the feeDialog field.
     */
    public void revealDialog(View view, boolean open, final AlertDialog dialog){


        final View myView=view.findViewById(R.id.reveal);

        int width=myView.getWidth();
        int height=myView.getHeight();

        // Half the diagonal, so the circle just reaches the corners. Example: 400x300 gives
        // sqrt(40000 + 22500) = 250. A view not yet laid out gives 0.
        float maxRadius=(float) Math.sqrt(width*width/4 + height*height/4);

        int cx=width /2 ;
        int cy=height / 2;
        Animator anim;
        // On open, the view is made visible right after the animator is created.
        if (open){

            anim=ViewAnimationUtils.createCircularReveal(myView,cx,cy,0f,maxRadius);
            myView.setVisibility(View.VISIBLE);

        }else
        {
            // Hiding waits for the animation end, then dismisses feeDialog and makes the view
            // invisible.
            anim=ViewAnimationUtils.createCircularReveal(myView,cx,cy,maxRadius,0f);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    feeDialog.dismiss();
                    myView.setVisibility(View.INVISIBLE);
                }
            });
        }

        anim.start();




    }



}
