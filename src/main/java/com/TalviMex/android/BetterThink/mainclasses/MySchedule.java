/*
 * Shows the signed-in user's class schedule in a list and lets the user rate a session. onCreate
 * binds the views, sets up an empty list and calls loadSchedule, which posts the stored user id
 * and account type as request 108. Every reply comes back through onResult, which switches on that
 * request id. Tapping a row's rate control calls onRateClick, whose dialog posts request 132; a
 * successful reply to that clears the list and reloads it. Each request overwrites the shared
 * fields requestParams and scheduleUrl, and scheduleItems must hold the rows the adapter shows,
 * because onRateClick reads them by adapter position.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.ScheduleAdapter2;
import com.TalviMex.android.BetterThink.model.ScheduleItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySchedule extends AppCompatActivity implements ApiCallback, ScheduleAdapter2.ScheduleRateClickListener, View.OnClickListener
{
    String scheduleUrl;
    /**
     * Parameters of the most recent request. onResult passes them to error reports, so after a
     * rating submission they describe that request, not the schedule load.
     */
    FormBody.Builder requestParams;
    /**
     * Rows currently shown. Its size decides whether an offline state appears as a toast over the
     * existing rows or as the full-screen no-network image.
     */
    List<ScheduleItem> scheduleItems ;
    TextView emptyView ;
    ScheduleAdapter2 scheduleAdapter ;
    RecyclerView recyclerView;
    ImageView noNetworkView ;
    TextView errorMessageView ;

    /**
     * Hides any earlier error text first, so a retry starts clean. When online it builds the
     * request, shows a loading dialog tied to the task and runs it; onResult dismisses that
     * dialog. When offline with rows present it only shows a toast, so the old list stays visible.
     * With no rows it shows the no-network image, and tapping that image retries through onClick.
     */
    private void loadSchedule()
    {
        errorMessageView.setVisibility(View.GONE);

        if(NetworkChecker.getInstance(this).isOnline())
        {
            requestParams = new FormBody.Builder() ;
            requestParams.add("user_id",PreferenceHelper.getString(this,"user_id"));
            requestParams.add("user_type",PreferenceHelper.getString(this,"account_type"));
            scheduleUrl = "https://cms.backend.example/apps/learning_app/learning_app_20.php/schedule";
            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            // Id 108 is the key onResult switches on to parse the schedule reply, so it must match
            // the case label there.
            apiTask.configure(MySchedule.this,scheduleUrl,requestParams, 108,this);
            CommonUtil.showLoading(this,apiTask,"Please wait...",false,false);
            apiTask.execute();
            noNetworkView.setVisibility(View.GONE);
        }
        else
        {
            if (scheduleItems.size() > 0)
                CommonUtil.showShortToast(this,getString(R.string.no_network));

            else
                noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a rating dialog for the row at position. The dialog is filled from that item's note
     * (the batch name) and tag (the faculty name), as stored by onResult.
     */
    @Override
    public void onRateClick(View view, final int position)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.session_rating_dialog,null);
        TextView sessionName = (TextView) dialogView.findViewById(R.id.session_name);
        TextView teacherName = (TextView) dialogView.findViewById(R.id.teacher_name);
        ImageView cross = (ImageView) dialogView.findViewById(R.id.close);
        final RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.rating_bar);
        final EditText descriptionEditText = (EditText) dialogView.findViewById(R.id.description);
        Button submit = (Button) dialogView.findViewById(R.id.submit);
        sessionName.setText(scheduleItems.get(position).getNote());
        teacherName.setText(scheduleItems.get(position).getTag());
        alertDialogBuilder.setView(dialogView);

        // create alert dialog
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        if(!alertDialog.isShowing())
            alertDialog.show();

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits only when both a non-zero rating and non-empty review text are given.
                // Otherwise a toast asks for the missing one and the dialog stays open for another
                // try.
                if(ratingBar.getRating()==0) CommonUtil.showShortToast(MySchedule.this,"Please give rating");
                else if(descriptionEditText.getText().toString().length()==0) CommonUtil.showShortToast(MySchedule.this,"Please give review");
                else
                {
                    alertDialog.dismiss();
                    // The ids are read back through the getters onResult used to store them:
                    // faculty_id is kept in date, topic_id in body, batch_id in category and the
                    // session date in source. Changing one side of that mapping requires changing
                    // the other. topic_id and date are empty strings when the schedule reply
                    // lacked them.
                    requestParams = new FormBody.Builder();
                    requestParams.add("user_id",PreferenceHelper.getString(MySchedule.this,"user_id"));
                    // getRating returns a float, so for example four stars is sent as the text
                    // 4.0.
                    requestParams.add("rating",ratingBar.getRating()+"");
                    requestParams.add("message",descriptionEditText.getText().toString());
                    requestParams.add("faculty_id",scheduleItems.get(position).getDate());
                    requestParams.add("topic_id",scheduleItems.get(position).getBody());
                    requestParams.add("batch_id",scheduleItems.get(position).getCategory());
                    requestParams.add("date",scheduleItems.get(position).getSource());
                    scheduleUrl = "https://cms.backend.example/apps/learning_app/learning_app_20.php/schedule_feedback";
                    ApiTask apiTask = BetterThink.getInstance().createApiTask();
                    // Id 132 routes the reply to the rating-submission branch of onResult.
                    apiTask.configure(MySchedule.this,scheduleUrl,requestParams,132,MySchedule.this);
                    CommonUtil.showLoading(MySchedule.this,apiTask,"Please wait...",false,false);
                    apiTask.execute();
                }
            }
        });
    }

    /**
     * Dismisses the loading dialog first for every reply, then branches on the request id that was
     * given to ApiTask.configure.
     */
    @Override
    public void onResult(String sourceString, int requestCode, boolean success)
    {
        CommonUtil.dismissDialogs();

        switch (requestCode)
        {
            // schedule list
            case 108:

                // A failed request while the device has no network is handled like
                // the offline path of loadSchedule. It shows a toast over existing rows, or the
                // no-network image when there are none.
                if(!success && !CommonUtil.isNetworkAvailable(this))
                {
                    if(scheduleItems.size() > 0)
                        CommonUtil.showShortToast(this,getString(R.string.no_network));
                    else
                        noNetworkView.setVisibility(View.VISIBLE);
                }

                else
                {
                    // An empty body hides the list and shows the error text. That text is tappable
                    // and retries the load through onClick.
                    if(sourceString.isEmpty())
                    {
                        emptyView.setVisibility(View.GONE);
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(Html.fromHtml(CommonUtil.getErrorMessage(sourceString)));
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }

                    if(CommonUtil.isSuccessResponse(sourceString))
                    {
                        try
                        {
                            // Builds a fresh list, so a parse failure partway through leaves
                            // scheduleItems and the adapter untouched. Every field read with
                            // getString or getInt is required; a missing one throws JSONException
                            // and the whole reply is dropped to the catch below.
                            JSONObject jsonObject = new JSONObject(sourceString);
                            List<ScheduleItem> testAllList = new ArrayList<>();
                            JSONArray array = jsonObject.getJSONArray("schedule");
                            for(int i=0;i<array.length();i++)
                            {
                                ScheduleItem item = new ScheduleItem();
                                JSONObject object = array.getJSONObject(i);
                                item.setTitle(object.getString("Topic"));
                                item.setSummary(object.getString("session_date"));
                                item.setRating(object.getInt("rating_alert"));
                                item.setCategory(object.getString("batch_id"));
                                item.setNote(object.getString("batch_name"));
                                item.setDate(object.getString("faculty_id"));
                                item.setTag(object.getString("faculty_name"));

                                if (object.has("date"))
                                    item.setSource(object.getString("date"));

                                else
                                    item.setSource("");

                                if (object.has("topic_id"))
                                    item.setBody(object.getString("topic_id"));

                                else
                                    item.setBody("");

                                // When test_name is an object, it holds names under the keys "1"
                                // to "n". They are joined in key order with newlines between them
                                // and none at the end, so {"1":"A","2":"B"} gives A, a newline,
                                // then B. Any other type leaves the keyword unset.
                                if (object.has("test_name")) {
                                    if (object.get("test_name") instanceof JSONObject) {
                                        JSONObject testNameJsonObject = object.getJSONObject("test_name");
                                        int length = testNameJsonObject.length();
                                        String tName = "";
                                        for (int j = 1; j <= testNameJsonObject.length(); j++) {
                                            String name = testNameJsonObject.getString(String.valueOf(j));
                                            if (length == j)
                                                tName = tName + name;
                                            else
                                                tName = tName + name + "\n";
                                        }

                                        item.setKeyword(tName);
                                    }
                                }
                                testAllList.add(item);
                            }
                            // Only a non-empty result replaces the list. A new adapter is built
                            // around it, so the shown rows and the positions onRateClick receives
                            // come from the same list. An empty array leaves whatever was shown
                            // before.
                            if(testAllList.size()>0)
                            {
                                scheduleItems = testAllList ;
                                scheduleAdapter = new ScheduleAdapter2(this,scheduleItems);
                                recyclerView.setAdapter(scheduleAdapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                                scheduleAdapter.setOnRateClickListener(this);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            }
                        }
                        catch (JSONException e)
                        {
                            // The stack trace is captured as text for the log line, while the
                            // report carries the request parameters and the raw reply.
                            StringWriter stringWriter = new StringWriter();
                            e.printStackTrace(new PrintWriter(stringWriter));
                            String stackTrace = stringWriter.toString();
                            CommonUtil.sendErrorReport(MySchedule.this,requestCode,requestParams,sourceString,e);
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Error",stackTrace);
                        }
                    }
                    else
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(sourceString);
                            // Only success equal to 0 changes the screen. An error value of 1
                            // shows the tappable error text; any other error value, or no error
                            // key, shows the message in the empty view instead. Both cases hide
                            // the list.
                            if (jsonObject.getInt("success") == 0)
                            {
                                if (jsonObject.has("error"))
                                {
                                    if (jsonObject.getInt("error") == 1)
                                    {
                                        emptyView.setVisibility(View.GONE);
                                        errorMessageView.setVisibility(View.VISIBLE);
                                        errorMessageView.setText(Html.fromHtml(CommonUtil.getErrorMessage(sourceString)));
                                        recyclerView.setVisibility(View.GONE);
                                    }

                                    else
                                    {
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(sourceString)));
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(sourceString)));
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            CommonUtil.sendErrorReport(MySchedule.this,requestCode,requestParams,sourceString,e);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            // rating submission
            case 132:

                // An empty reply gets only a toast, since the dialog was already dismissed on
                // submit.
                if(sourceString.toString().isEmpty())
                    CommonUtil.showShortToast(this, CommonUtil.getErrorMessage(sourceString)) ;
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(sourceString);
                        if(jsonObject.getInt("success")==1)
                        {
                            // Clearing first makes loadSchedule treat the screen as empty. If the
                            // network dropped meanwhile, it then shows the no-network image rather
                            // than a toast over stale rows.
                            scheduleItems.clear();
                            scheduleAdapter.notifyDataSetChanged();
                            loadSchedule();
                            CommonUtil.showShortToast(this,jsonObject.getString("message"));
                        }
                        else CommonUtil.showShortToast(this,jsonObject.getString("message"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        CommonUtil.sendErrorReport(MySchedule.this,requestCode,requestParams,sourceString,e);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
        }
    }


    /**
     * onCreate registers both the no-network image and the error text with this listener, so
     * tapping either one retries the load.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == noNetworkView.getId() || view.getId() == errorMessageView.getId())
            loadSchedule();
    }

    /**
     * The list and an adapter over it must exist before loadSchedule runs, because its offline
     * branch reads scheduleItems.size() and onResult may replace the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Schedule");

        recyclerView = (RecyclerView)findViewById(R.id.myScheduleRecycler);
        scheduleItems = new ArrayList<>();
        scheduleAdapter = new ScheduleAdapter2(this,scheduleItems);
        recyclerView.setAdapter(scheduleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = (TextView) findViewById(R.id.empty_view);
        noNetworkView = (ImageView) findViewById(R.id.no_network) ;
        noNetworkView.setOnClickListener(this);
        errorMessageView = (TextView) findViewById(R.id.error_message);
        errorMessageView.setOnClickListener(this);
        loadSchedule();

    }

    /**
     * The toolbar's home item goes straight to the superclass back handling; other items fall
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
                super.onBackPressed();
                handled = true;
                break;
            default:
                break;
        }

        if(handled)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }
}
