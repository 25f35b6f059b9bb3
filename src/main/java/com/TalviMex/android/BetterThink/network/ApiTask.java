/*
 * Posts a form to the server on a background thread, adding fixed app fields, device data and
 * stored account values, then hands the result to an ApiCallback on the UI thread. configure must
 * be called before execute, because doInBackground reads the context, params, url and service type
 * that it stores. The shared BetterThink.sessionToken goes into the request header and is replaced
 * by the response's token header. onPostExecute checks that token to decide whether the caller
 * gets the body or a fixed JSON error that reports unauthorized access.
 */
package com.TalviMex.android.BetterThink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class used perform common API request call
 * Accepts single {@link FormBody.Builder} object
 * Also requires URL and callback {@link ApiCallback} to perform action after call complete
 */
public class ApiTask extends AsyncTask<String, Void, String> {
    ApiCallback callback;
    int serviceType;
    Context context;
    FormBody.Builder params;
    String url;
    /**
     * Starts empty, so a request that throws returns an empty string rather than null.
     */
    String response = "";
    /**
     * Cleared only when the request throws; configure sets it back to true.
     */
    boolean success = true;

    /**
     * Builds a new client for each request, with two-minute connect and read timeouts.
     */
    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        return okHttpClient;
    }

    /**
     * Turns the form body into text for the log by writing a rebuilt request's body into a buffer;
     * any failure returns the placeholder text instead of throwing.
     */
    private static String bodyToString(final Request request){
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "did not work";
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        OkHttpClient client = createClient();
        // These fields are added to the caller's own builder, so each run adds them to that
        // builder again.
        params.add("dev", "1");
        params.add("version", CommonUtil.getAppVersionCode(context) + "");
        params.add("device_id", CommonUtil.getAndroidId(context));
        params.add("platform", "android");
        params.add("app_type", "bt");
        params.add("app_flag", "17");
        params.add("domain_type", "1");
        params.add("device_details", CommonUtil.getDeviceInfo());
        params.add("account_type", PreferenceHelper.getString(context,"account_type"));
        params.add("user_type", PreferenceHelper.getString(context,"user_type"));
        // Service types 124, 101 and 162 are sent without the stored user and beta ids.
        if (124!=serviceType && 101!=serviceType && 162!=serviceType ) {
            params.add("user_idd", PreferenceHelper.getString(context,"user_id"));
            params.add("beta_idd", PreferenceHelper.getString(context,"beta_id"));
        }

        // Refreshes the shared token before it is put into the header.
        BetterThink.sessionToken = CommonUtil.getToken(context, BetterThink.sessionToken);
        FormBody formBody = params.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(BetterThink.serverUrl(url));
        requestBuilder.addHeader("token", BetterThink.sessionToken);
        requestBuilder.post(formBody);

        Request request = requestBuilder.build();
                // Logs the URL and the form fields one per line, with '=' shown as ':'.
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"CallAddr "+serviceType  , "url= "+url+" \nparams= \n"+bodyToString(request).replace("=",":").replace("&","\n"));

        try {
            Response response = client.newCall(request).execute();
            // Each response's token header replaces the shared token; OkHttp returns null when the
            // header is absent.
            BetterThink.sessionToken = response.header("token");
            // Service type 124 clears the shared token after its call.
            if(serviceType == 124)
                BetterThink.sessionToken = "";
            if (!response.isSuccessful() && response.code() == 200) {
                this.response = response.toString();
                if (!this.response.equals("") && !this.response.equals("null")) {
                    this.response.length();
                }
            }
            // The body text becomes the result whatever the status code; only an exception leaves
            // it empty and sets success to false.
            this.response = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return this.response;
    }

    /**
     * Stores everything that doInBackground and onPostExecute read, so it must run before execute.
     */
    public void configure(Context context, String url, FormBody.Builder params, int serviceType, ApiCallback callback) {
        this.context = context;
        this.params = params;
        this.url = url;
        this.callback = callback;
        this.serviceType = serviceType;
        this.success = true;

    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array; e.g. "[1]"
     * passes and "ok" does not.
     */
    public boolean isValidJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            try {
                JSONArray jsonObject = new JSONArray(json);
            } catch (JSONException ex) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"CallAddr" , "service_type= "+serviceType+" result= " +s);


        // Nothing is reported when no callback is set.
        if (response != null && callback != null) {
            // Both branches act alike: the body reaches the caller only when the shared token is
            // valid, and otherwise a fixed error with success 0 replaces it, still carrying the
            // task's success flag.
            if (response.trim().equals("") || !isValidJson(response)) {


                if (CommonUtil.isValidToken(context, BetterThink.sessionToken)) {
                    callback.onResult(s, serviceType, success);
                } else {
                    callback.onResult("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", serviceType, success);
                }
            } else {
                if (CommonUtil.isValidToken(context, BetterThink.sessionToken)) {
                    // Only the log line tells the valid-JSON path apart from the other branch.
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "enc=", "=true");
                    callback.onResult(s, serviceType, success);
                }
                else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "enc=", "=false");
                    callback.onResult("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", serviceType, success);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
