package com.TalviMex.android.BetterThink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import f.a0;
import f.c0;
import f.q;
import f.x;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class used perform common API request call
 * Accepts single {@link q.a_2} object
 * Also requires URL and callback {@link ApiCallback} to perform action after call complete
 */
public class ApiTask extends AsyncTask<String, Void, String> {
    ApiCallback callback;
    int serviceType;
    Context context;
    q.a_2 params;
    String url;
    String response = "";
    boolean success = true;

    private static x createClient() {
        x.b_2 builder = new x.b_2();
        builder.a(120, TimeUnit.SECONDS);
        builder.b(120, TimeUnit.SECONDS);
        x okHttpClient = builder.a();
        return okHttpClient;
    }

    private static String bodyToString(final a0 request){
        try {
            final a0 copy = request.f().a();
            final g.c_2 buffer = new g.c_2();
            copy.a().a(buffer);
            return buffer.A();
        } catch (final Exception e) {
            return "did not work";
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        x client = createClient();
        params.a("dev", "1");
        params.a("version", CommonUtil.getAppVersionCode(context) + "");
        params.a("device_id", CommonUtil.getAndroidId(context));
        params.a("platform", "android");
        params.a("app_type", "bt");
        params.a("app_flag", "17");
        params.a("domain_type", "1");
        params.a("device_details", CommonUtil.getDeviceInfo());
        params.a("account_type", PreferenceHelper.getString(context,"account_type"));
        params.a("user_type", PreferenceHelper.getString(context,"user_type"));
        if (124!=serviceType && 101!=serviceType && 162!=serviceType ) {
            params.a("user_idd", PreferenceHelper.getString(context,"user_id"));
            params.a("beta_idd", PreferenceHelper.getString(context,"beta_id"));
        }

        BetterThink.currentTitle = CommonUtil.getToken(context, BetterThink.currentTitle);
        q formBody = params.a();

        a0.a_2 request = new a0.a_2();
        request.b(url);
        request.a("token", BetterThink.currentTitle);
        request.a(formBody);

        a0 request1 = request.a();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"CallAddr "+serviceType  , "url= "+url+" \nparams= \n"+bodyToString(request1).replace("=",":").replace("&","\n"));

        try {
            c0 response = client.a(request1).g();
            BetterThink.currentTitle = response.b("token");
            if(serviceType == 124)
                BetterThink.currentTitle = "";
            if (!response.g() && response.c() == 200) {
                this.response = response.toString();
                if (!this.response.equals("") && !this.response.equals("null")) {
                    this.response.length();
                }
            }
            this.response = response.a().g();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return this.response;
    }

    public void configure(Context context, String url, q.a_2 params, int serviceType, ApiCallback callback) {
        this.context = context;
        this.params = params;
        this.url = url;
        this.callback = callback;
        this.serviceType = serviceType;
        this.success = true;

    }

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


        if (response != null && callback != null) {
            if (response.trim().equals("") || !isValidJson(response)) {


                if (CommonUtil.isValidToken(context, BetterThink.currentTitle)) {
                    callback.onResult(s, serviceType, success);
                } else {
                    callback.onResult("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", serviceType, success);
                }
            } else {
                if (CommonUtil.isValidToken(context, BetterThink.currentTitle)) {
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
