/*
 * Shows the scorecard of a finished diagnostic test and clears this test's locally stored rows for
 * the current user. onCreate reads the test id and taken id from the intent extras, deletes the
 * user's rows for that test from six tables, and then posts a scorecard request. The reply comes
 * back to onResult under request code 120, which fills the card, the percentage chart and the
 * recommendation, and writes completion flags to test_info and test_details. An empty reply, a
 * reply without success 1, or a parse error switches to the no-result view, whose retry button
 * sends the request again. The centre button opens the nearest-centre list with the last GPS fix.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import at.grabner.circleprogress.CircleProgressView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.location.GpsHelper;
import com.TalviMex.android.BetterThink.nearest_center.NearestCentreList;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticResultSheet extends AppCompatActivity implements View.OnClickListener, ApiCallback {

    /**
     * Created in onCreate, created again in onRestart, and replaced on every centre-button click.
     */
    GpsHelper locator;
    CircleProgressView chartView;
    private TextView testNameView , recommendedCourseView, dateView;
    private TextView correctValueView, incorrectValueView, attemptedValueView, scoreView;
    /**
     * Raw score text from the reply, rendered as HTML; it is set to the empty string when the
     * reply has no score key.
     */
    String score;
    /**
     * Stay at 0.0 until a location fix is read in onClick; they keep the last fix for later
     * clicks.
     */
    private double latitude;
    private double longitude;
    /**
     * Filled from the intent extras in onCreate and sent as the testid and test_ttaken_id form
     * fields.
     */
    String testId = "", takenId = "";
    Bundle extras;
    DatabaseManager database;
    Button retryButton;
    LinearLayout centreButton;
    RelativeLayout noResultView, recommendationsView;
    /**
     * Kept as a field so that the JSON error path in onResult can attach the same parameters to
     * its error report.
     */
    FormBody.Builder requestParams;
    CardView resultCard;
    Toolbar toolbar;

    /**
     * Builds the WHERE clause shared by every delete and update here; each value is quoted by
     * sqlEscapeString, so test "42" and user "7" give test_id = '42' AND user_id = '7', and a null
     * value becomes the quoted text 'null'.
     */
    private static String testUserSelection(String testIdValue, String userId) {
        return "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testIdValue))
                + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
    }

    /**
     * Swaps the result card for the no-result view and wires retry to resend the scorecard
     * request; each call replaces the previous retry listener, so repeated failures never stack
     * listeners.
     */
    private void showNoResult() {
        resultCard.setVisibility(View.GONE);
        noResultView.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestScorecard();
            }
        });
    }

    /**
     * Posts the scorecard form for the current user (beta_id preference) and this test. Request
     * code 120 is the only code onResult handles. When offline, no request is made, and the
     * no-result view keeps whatever visibility it had.
     */
    private void requestScorecard() {
        requestParams = new FormBody.Builder();
        requestParams.add("action", "scorecard");
        requestParams.add("userid", PreferenceHelper.getString(DiagnosticResultSheet.this, "beta_id"));
        requestParams.add("testid", testId);
        requestParams.add("test_taken_id", takenId);
        requestParams.add("diagnostic","2");

        if (NetworkChecker.getInstance(this).isOnline()) {
            ApiTask resultTask = BetterThink.getInstance().createApiTask();
            resultTask.configure(DiagnosticResultSheet.this, "https://cms.testprep.example/apps/prep_app/prep_app_20.php/scorecard", requestParams, 120, this);
            resultTask.execute();
            // The loading dialog is tied to the task; onResult closes it through dismissDialogs on
            // both the non-empty and the empty path.
            CommonUtil.showLoading(this, resultTask, "Please wait...", false, false);
        } else {
            resultCard.setVisibility(View.GONE);
            CommonUtil.showSnackbar(resultCard, "Please check your internet connection");
        }
    }

    @Override
    public void onResult(String msg, int requestCode, boolean success) {
        switch (requestCode) {
            case 120:
                if (msg != null && msg.length() != 0) {
                    resultCard.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    try {
                        CommonUtil.dismissDialogs();
                        JSONObject allObjData = new JSONObject(msg);

                        // Only success equal to 1 counts as a result; any other value shows the
                        // no-result view.
                        int successCnt = allObjData.getInt("success");
                        if (successCnt == 1) {

                            JSONObject allObjData1 = allObjData.getJSONObject("Score_Card");

                            // correct and wrong arrive as strings and are parsed to int, while
                            // total_attempted is read as an int directly.
                            int correctCnt = Integer.parseInt(allObjData1.getString("correct"));
                            if(allObjData1.has("score")){
                                score=(allObjData1.getString("score"));
                            } else {
                                score = "";
                            }
                            String ttaken_id = allObjData1.getString("ttaken_id");

                            double total_marks = allObjData1.getDouble("total_marks");
                            Double totalMarks = Double.valueOf(total_marks);

                            int wrongCnt = Integer.parseInt(allObjData1.getString("wrong"));
                            int total_attempted = allObjData1.getInt("total_attempted");

                            testNameView.setText(allObjData1.getString("test_name"));

                            // test_add is shown in readable form here and also stored unformatted
                            // as stamptime further down.
                            String date = allObjData1.getString("test_add");
                            String dateToShow = CommonUtil.formatDateReadable(date);
                            dateView.setText(dateToShow);
                            float percentage = (float) allObjData1.getDouble("percentage");

                            correctValueView.setText(correctCnt + "");
                            incorrectValueView.setText(wrongCnt + "");
                            // Shows attempted against the total, for example 18 attempted of 25
                            // questions gives "18 of 25".
                            attemptedValueView.setText(total_attempted + " of " + allObjData1.getInt("total_questions"));

                            scoreView.setText(Html.fromHtml(score));

                            // The chart is shown only when show_percentage is 1. The float is
                            // printed and split at the dot: 72.5 gives ["72","5"], so 72.5 is
                            // animated; 80.0 gives ["80","0"], so 80 is parsed back and animated.
                            if (allObjData1.getInt("show_percentage") == 1) {
                                String[] strChartValues = String.valueOf(percentage).split("\\.");
                                if(!strChartValues[1].equalsIgnoreCase("0")){
                                    chartView.setValueAnimated(percentage);
                                }
                                else{
                                    chartView.setValueAnimated(Float.parseFloat(strChartValues[0]));
                                }

                                chartView.setVisibility(View.VISIBLE);
                            } else {
                                chartView.setVisibility(View.GONE);
                            }
                            
                            // A non-empty recom_course shows the recommendation block, and
                            // dateView then shows the course duration in place of the test date
                            // set above.
                            if(allObjData1.has("recom_course") && !allObjData1.getString("recom_course").equalsIgnoreCase("")){
                                recommendationsView.setVisibility(View.VISIBLE);
                                recommendedCourseView.setText(allObjData1.getString("recom_course"));
                                dateView.setText("Duration: " + allObjData1.getString("course_date"));
                            }
                            else{
                                recommendationsView.setVisibility(View.GONE);
                            }

                            // test_details gets only the DTflag column, while test_info below also
                            // gets the attempt flag, the taken id and the timestamp.
                            ContentValues inProgressValue = new ContentValues();
                            inProgressValue.put("DTflag", "Y");


                            ContentValues contentValues = new ContentValues();
                            contentValues.put("DTflag", "Y");
                            contentValues.put("test_attempted", "Y");
                            contentValues.put("ttaken_id", ttaken_id);
                            contentValues.put("stamptime", allObjData1.getString("test_add"));
                            // The selection uses the test_id extra and the current beta_id
                            // preference, the same pair that onCreate used for its deletes.
                            database.updateRows("test_info", contentValues, testUserSelection(extras.getString("test_id"), PreferenceHelper.getString(getApplicationContext(), "beta_id")), null);

                            database.updateRows("test_details", inProgressValue, testUserSelection(extras.getString("test_id"), PreferenceHelper.getString(getApplicationContext(), "beta_id")), null);
                        } else {
                            showNoResult();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ChangePasswordOTP ", "Exception " + e.toString());
                        CommonUtil.sendErrorReport(this, requestCode, requestParams, msg, e);
                        showNoResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNoResult();
                    }

                } else {
                    CommonUtil.dismissDialogs();
                    showNoResult();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.centre_button:
                locator = new GpsHelper(DiagnosticResultSheet.this);
                if (locator.hasLocation()) {
                    latitude = locator.getLatitude();
                    longitude = locator.getLongitude();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "lat", "= "+latitude+" long= "+longitude);
                }
                startActivity(new Intent(DiagnosticResultSheet.this, NearestCentreList.class).putExtra("latitude", ""+latitude).putExtra("longitude", ""+longitude).putExtra("address",""));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostic_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        locator=new GpsHelper(this);

        resultCard = ((CardView) findViewById(R.id.card));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Scorecard");

        noResultView = ((RelativeLayout)findViewById(R.id.no_result));
        retryButton = ((Button) findViewById(R.id.retry));
        chartView = ((CircleProgressView) findViewById(R.id.chart_percentage));
        // The chart spins with no value until onResult animates a percentage or hides it.
        chartView.spin();
        chartView.setSeekModeEnabled(false);
        chartView.setBarColor(Color.parseColor("#3F9BDA"), Color.parseColor("#8E8AED"), Color.parseColor("#716ebd"));
        chartView.setAutoTextSize(false);
        testNameView = ((TextView) findViewById(R.id.test_name));
        recommendedCourseView = ((TextView) findViewById(R.id.text1));
        dateView = ((TextView) findViewById(R.id.text2));
        correctValueView = ((TextView) findViewById(R.id.correct_val));
        incorrectValueView = ((TextView) findViewById(R.id.incorrect_val));
        attemptedValueView = ((TextView) findViewById(R.id.attempted_val));
        scoreView=((TextView)findViewById(R.id.score_value));

       
        TextView scorepercent=(TextView)findViewById(R.id.score_txt);
        TextView corTxt=(TextView)findViewById(R.id.correct_txt);
        TextView incorTxt=(TextView)findViewById(R.id.incorrect_txt);
        TextView attemptTxt=(TextView)findViewById(R.id.attempted_txt);
       
       

        // The centre button is a LinearLayout. onClick matches it by its R.id.centre_button id.
        centreButton = (LinearLayout) findViewById(R.id.centre_button);
        recommendationsView = ((RelativeLayout) findViewById(R.id.recommendations));

        centreButton.setOnClickListener(this);
        database = CommonUtil.getDatabase(DiagnosticResultSheet.this);
        extras = getIntent().getExtras();
        testId = extras.getString("test_id");
        takenId = extras.getString("ttaken_id");

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "DiagnosticResultSheet", "test_id=" + testId + " ttaken_id=" + takenId);

        // Clear the locally stored data of this test for the current user
        database.deleteRows("test_json", testUserSelection(testId, PreferenceHelper.getString(this, "beta_id")), null);
        database.deleteRows("resume_test", testUserSelection(testId, PreferenceHelper.getString(this, "beta_id")), null);
        database.deleteRows("resume_question", testUserSelection(testId, PreferenceHelper.getString(this, "beta_id")), null);
        database.deleteRows("ttaken_table", testUserSelection(testId, PreferenceHelper.getString(this, "beta_id")), null);
        database.deleteRows("test_info", testUserSelection(testId, PreferenceHelper.getString(this, "beta_id")), null);
        database.deleteRows("test_details", testUserSelection(testId, PreferenceHelper.getString(this, "beta_id")), null);

        // The request is sent last, once the views, the database and both ids are ready.
        requestScorecard();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        locator=new GpsHelper(this);
    }
}
