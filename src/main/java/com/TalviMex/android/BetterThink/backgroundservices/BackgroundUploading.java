/*
 * Uploads locally stored test attempts that the server has not yet accepted, as background work
 * queued through enqueueUpload. onHandleWork selects the current beta_id's test_info rows whose
 * DTflag is not "Y". For each test it builds the JSON with CommonUtil.buildTestJson, posts it as a
 * form with the session token header, and hands the reply text to handleResponse. handleResponse
 * either flags the test's rows as uploaded or deletes all its local rows, so in both cases the
 * test drops out of the next run's selection, while any other outcome leaves it pending. Outcomes
 * are reported to the app as "TEST_UPLOADED" broadcasts whose "success" extra is "1", "0" or "3".
 */
package com.TalviMex.android.BetterThink.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundUploading extends JobIntentService {
    /**
     * Queues work on the JobIntentService under the fixed job id 7001; the platform requires every
     * enqueue for one service class to use the same id. startIntent is passed through, but
     * onHandleWork reads nothing from it.
     */
    public static void enqueueUpload(Context context, Intent startIntent) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "enqueueWork", "inside");
        enqueueWork(context, BackgroundUploading.class, 7001, startIntent);
    }

    /**
     * Working state shared by onHandleWork and handleResponse: database and betaId are set at the
     * start of each onHandleWork run, testId and result once per test.
     */
    String jsonPayload;
    String xml;
    String testId, result;
    String betaId;
    DatabaseManager database;

    /**
     * Parses the server reply for one test and updates the local tables; the whole body is
     * skipped, with no broadcast, when database is null or closed. success 1 marks the test_info
     * and test_details rows as uploaded, and success 0 deletes them along with the test's rows in
     * four more tables. Any other number changes nothing and sends nothing. A reply that is not a
     * JSON object, or that lacks "success" or "message", lands in the JSONException branch.
     */
    private void handleResponse(String response, String testId) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "resp", "resp= " + response);
        if (database != null && database.isOpen())
        try {
            JSONObject obj = new JSONObject(response);
            Intent i = null;
            if (obj.getInt("success") == 1) {
                ContentValues cv = new ContentValues();
                // DTflag "Y" is exactly what the pending-test query in onHandleWork excludes, so
                // this test is not sent again.
                cv.put("DTflag", "Y");
                cv.put("test_attempted", "Y");
                database.updateRows("test_info", cv, "test_id = '" + testId + "' AND user_id like '" + betaId + "'", null);
                ContentValues cv1 = new ContentValues();
                cv1.put("DTflag", "Y");
                database.updateRows("test_details", cv1, "test_id = '" + testId + "' AND user_id like '" + betaId + "'", null);
                i = new Intent("TEST_UPLOADED");
                i.putExtra("success", "1");
                i.putExtra("message", obj.getString("message"));
            } else if (obj.getInt("success") == 0) {
                // success 0: remove all locally stored data of this test
                database.deleteRows("test_json", "test_id = '" + testId + "' AND user_id= '" + betaId + "'", (String[]) null);
                database.deleteRows("resume_test", "test_id = '" + testId + "' AND user_id= '" + betaId + "'", (String[]) null);
                database.deleteRows("resume_question", "test_id = '" + testId + "' AND user_id= '" + betaId + "'", (String[]) null);
                database.deleteRows("test_info", "test_id = '" + testId + "' AND user_id= '" + betaId + "'", (String[]) null);
                database.deleteRows("test_details", "test_id = '" + testId + "' AND user_id= '" + betaId + "'", (String[]) null);
                database.deleteRows("ttaken_table", "test_id = '" + testId + "' AND user_id= '" + betaId + "'", (String[]) null);
                i = new Intent("TEST_UPLOADED");
                i.putExtra("success", "0");
                i.putExtra("message", obj.getString("message"));
            }
            if (i!=null)
            sendBroadcast(i);
        } catch (JSONException e) {
            // The token is cleared so the next request passes an empty token into
            // CommonUtil.getToken.
            BetterThink.sessionToken="";
            // A reply that is not the server's JSON (an error page) is a failed upload too
            Intent i = new Intent("TEST_UPLOADED");
            i.putExtra("success", "3");
            i.putExtra("message", "Something went wrong. Try Again.");
            sendBroadcast(i);
        }
    }

    @Override
    protected void onHandleWork(Intent startIntent) {
        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Background Uploading", "On Handled Event");

            database = CommonUtil.getDatabase(this);
            // betaId decides whose tests are uploaded; every query, update and delete below
            // filters user_id against it.
            betaId = PreferenceHelper.getString(getApplicationContext(), "beta_id");

            // Nothing is sent when this user has no test whose DTflag differs from "Y".
            if (database.countRows("test_info", "DTflag not like 'Y' AND user_id like '" + betaId + "'") > 0) {
                String testIdList[];
                String pref_id;
                testIdList = database.queryStrings(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id = '" + betaId + "'", "id");
                for (int i = 0; i < testIdList.length; i++) {

                    testId = testIdList[i];

                    // pref_id is the test's main_cat_id from test_json and key is its ttaken id;
                    // both travel with the upload as WhichCategory and ttakenid.
                    pref_id = database.getFirstValue("test_json", "main_cat_id", "test_id= '" + testId + "' AND user_id = '" + betaId + "'");
                    String key = database.getTtakenId(testIdList[i], betaId);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "pref", "= " + pref_id);
                    jsonPayload = CommonUtil.buildTestJson(getApplicationContext(), testId, 0, pref_id);

                    // A new OkHttpClient is created per test and the call is synchronous, so tests
                    // go out one after another in the order of testIdList.
                    OkHttpClient client = new OkHttpClient();
                    FormBody.Builder mRequestParams = new FormBody.Builder();
                    mRequestParams.add("uid", betaId);
                    mRequestParams.add("lang_id", "1");
                    mRequestParams.add("ttakenid", key);
                    mRequestParams.add("platform", "android");
                    mRequestParams.add("version", "" + CommonUtil.getAppVersionCode(getApplicationContext()));
                    mRequestParams.add("device_id", CommonUtil.getAndroidId(BackgroundUploading.this));
                    mRequestParams.add("WhichCategory", pref_id);
                    mRequestParams.add("app", "betterthink");
                    mRequestParams.add("app_type", "bt");
                    mRequestParams.add("dev", "1");
                    mRequestParams.add("beta_idd", betaId);
                    // The JSON is percent-encoded here and FormBody.add encodes the value again,
                    // so the server's form decoding yields the percent-encoded text rather than
                    // the raw JSON.
                    mRequestParams.add("json", URLEncoder.encode(jsonPayload, "utf-8"));

                    // Same parameters as the form, joined as a query string; it only feeds the log
                    // line below and the crash report.
                    String _data = "uid=" + betaId + "&lang_id=1&ttakenid=" + key
                            + "&platform=android&version=" + CommonUtil.getAppVersionCode(getApplicationContext())
                            + "&device_id=" + CommonUtil.getAndroidId(BackgroundUploading.this)
                            + "&WhichCategory=" + pref_id
                            + "&app=betterthink&app_type=bt&dev=1&beta_idd=" + betaId
                            + "&json=" + URLEncoder.encode(jsonPayload, "utf-8");
                    // The shared token is refreshed before each request and sent as the "token"
                    // header. It is then replaced by the reply's own "token" header, which OkHttp
                    // returns as null when the reply has none.
                    BetterThink.sessionToken = CommonUtil.getToken(this,BetterThink.sessionToken);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "process_gen",
                            "process_gen_urlhttps://services.testprep.example/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson uid= " + betaId +
                                    " pref_id= " + pref_id +
                                    " ttakenid= " + key +
                                    " XML= " + xml);

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "json ", URLEncoder.encode(jsonPayload, "utf-8"));
                    FormBody body = mRequestParams.build();
                    Request.Builder mRequestBuilder = new Request.Builder();
                    mRequestBuilder.url(BetterThink.serverUrl("https://services.testprep.example/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson"));
                    mRequestBuilder.addHeader("token", BetterThink.sessionToken);
                    mRequestBuilder.post(body);

                    Request request = mRequestBuilder.build();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BGU ", "url= https://services.testprep.example/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson"
                            + " params= " + _data);

                    try {
                        Response response = client.newCall(request).execute();
                        BetterThink.sessionToken = response.header("token");
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Background=", "Uploading header received");
                        // A non-2xx reply does not stop this test: its body is still read below
                        // and passed to handleResponse, which broadcasts "3" when that body is not
                        // JSON.
                        if (!response.isSuccessful()) {
                            result = response.toString();
                            if (result.equals("") || result.equals("null") || result.length() == 0) {
                                CommonUtil.showShortToast(getApplicationContext(),
                                        "Something went wrong. Try later.");
                                Intent intent = new Intent("TEST_UPLOADED");
                                intent.putExtra("success", "0");
                                intent.putExtra("message", "Something went wrong. Try later.");
                                sendBroadcast(intent);
                            }
                        }

                        result = response.body().string();
                    } catch (Exception e) {
                        BetterThink.sessionToken = "";
                        e.printStackTrace();
                        Intent intent = new Intent("TEST_UPLOADED");
                        intent.putExtra("success", "3");
                        intent.putExtra("message", "Something went wrong. Try Again.");
                        sendBroadcast(intent);
                        CommonUtil.sendCrashReport(getApplicationContext(), _data, result, e);
                        continue;
                    }
                    handleResponse(result, testId);
                }
            }

        } catch (Exception e) {
            BetterThink.sessionToken="";
            e.printStackTrace();
            Intent intent = new Intent("TEST_UPLOADED");
            intent.putExtra("success", "3");
            intent.putExtra("message", "Something went wrong. Try Again.");
            sendBroadcast(intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
