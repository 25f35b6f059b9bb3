/*
 * Uploads one image as a multipart form post, sending the file that ImageUtil.compressImage
 * returns together with fixed app fields and the given id. It then shows the server's message and,
 * on success, asks the MyProfile screen to reload. The constructor builds a client with
 * five-minute timeouts and takes the file name from the path. upload builds the request and
 * enqueues it only when NetworkChecker reports a connection. Both OkHttp callbacks pass their UI
 * work to the main thread through onMainThread, and the shared BetterThink.sessionToken is sent as
 * a header and then replaced by the response's token header.
 */
package com.TalviMex.android.BetterThink.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.mainclasses.MyProfile;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.ImageUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.TalviMex.android.BetterThink.util.ProgressRequestBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Custom class used to upload a profile image file to server
 * After a successful upload the {@link MyProfile} screen is asked to reload
 */
public class PhotoUploader implements ProgressRequestBody.ProgressListener {

    protected ProgressDialog progressDialog = null;
    protected Context context;
    /**
     * Passed through BetterThink.serverUrl before sending; the raw value is what the log and crash
     * reports show.
     */
    protected String uploadUrl = "https://edu-portal.example/app/common_services/module_student_records.php/photo_change_request";
    private MultipartBody multipartBody;
    /**
     * The last path segment of imagePath; it stays null when the path is empty.
     */
    private String fileName;
    /**
     * Wraps the file to upload and reports progress to this object's onProgress.
     */
    private ProgressRequestBody requestBody;
    private OkHttpClient client;
    Request request;
    String imagePath,betaId;

    /**
     * The context must be a MyProfile, because a successful upload casts it to one to reload the
     * profile.
     */
    public PhotoUploader(Context context,String imagePath,String Id) {
        progressDialog = new ProgressDialog(context);
        this.context = context;
        progressDialog.setCancelable(false);
        this.imagePath=imagePath;
        this.betaId=Id;

        progressDialog.setMessage("Uploading image");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.MINUTES);
        builder.readTimeout(5,TimeUnit.MINUTES);
        client = builder.build();
        // E.g. "/sdcard/DCIM/pic.jpg" yields "pic.jpg"; an empty path skips this step.
        if(!imagePath.equalsIgnoreCase("")) {
            String[] bits = imagePath.split("/");
            this.fileName = bits[bits.length - 1];
        }

    }

    /**
     * This method use to initiate upload task
     * Calls {@link OkHttpClient} object to initiate asynchronous task
     */
    public void upload(){


        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"upload image", "="+betaId+" src="+imagePath+" name="+fileName);
            ImageUtil.getInstance();
            // Uploads the file at the path that ImageUtil.compressImage returns for imagePath.
            File uploadFile = new File(ImageUtil.compressImage(imagePath));

            requestBody = new ProgressRequestBody(uploadFile, "image/jpg", this);



            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
            requestBodyBuilder.setType(MultipartBody.FORM);
            requestBodyBuilder.addFormDataPart("action", "multiple_images");
            requestBodyBuilder.addFormDataPart("beta_id", betaId);
            requestBodyBuilder.addFormDataPart("type", "3");
            requestBodyBuilder.addFormDataPart("dev","1");
            requestBodyBuilder.addFormDataPart("version",CommonUtil.getAppVersionCode(context)+"");
            requestBodyBuilder.addFormDataPart("platform","android");
            requestBodyBuilder.addFormDataPart("app_type","bt");
            requestBodyBuilder.addFormDataPart("app_flag","17");
            requestBodyBuilder.addFormDataPart("beta_idd",PreferenceHelper.getString(context,"beta_id"));
            // The part name adds ".jpg" to the file name, so "pic.jpg" is sent as "pic.jpg.jpg".
            requestBodyBuilder.addFormDataPart("photo", fileName+".jpg", requestBody);
            multipartBody = requestBodyBuilder.build();

            // A text copy of the fields, used only in the log line and crash reports; it is never
            // sent.
            String parameters = "action=multiple_images&beta_id"+betaId+"&type=3&dev1&version"+CommonUtil.getAppVersionCode(context)+"&platformandroid&app_typebt&app_flag17&beta_idd"+PreferenceHelper.getString(context,"beta_id")+"&photo="+fileName+".jpg";

            // Refreshes the shared token before it is put into the header.
            BetterThink.sessionToken = CommonUtil.getToken(context, BetterThink.sessionToken);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(BetterThink.serverUrl(uploadUrl));
            requestBuilder.addHeader("token", BetterThink.sessionToken);
            requestBuilder.post(multipartBody);
            request = requestBuilder.build();


            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"CallAddr send photo " , "url= "+uploadUrl+" params= "+parameters);

            // When offline, nothing is sent and no message is shown.
            if(NetworkChecker.getInstance(context).isOnline())
            {
                // Both callbacks below dismiss this indicator through CommonUtil.dismissDialogs.
                CommonUtil.showLoading(context,null,"loading",false,false);
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onMainThread(() -> {
                        CommonUtil.dismissDialogs();
                        CommonUtil.showSnackbar(MyProfile.parentLayout,"Something went wrong");
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Failure","Image Upload Failed");
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resp_str;
                        // A body that cannot be read is handled like a transport failure.
                        try {
                            resp_str=response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        // Replaced on the OkHttp thread; OkHttp gives null when the header is
                        // missing.
                        BetterThink.sessionToken = response.header("token");
                        onMainThread(() -> {
                        CommonUtil.dismissDialogs();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response",resp_str);

                        // An empty body gets a generic message instead of a JSON parse.
                        if(resp_str.isEmpty())
                            CommonUtil.showSnackbar(MyProfile.parentLayout,"Something went wrong");
                        else {
                            String resp = "";
                            try {
                                JSONObject jsonObject = new JSONObject(resp_str);
                                resp = jsonObject.getString("message");
                                // The server's message is shown either way; only success "1"
                                // reloads the profile.
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    CommonUtil.showSnackbar(MyProfile.parentLayout,resp);
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response","success");
                                    ((MyProfile) context).loadProfile("1");
                                } else {
                                    CommonUtil.showSnackbar(MyProfile.parentLayout,resp);
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response","Failure");
                                }
                            } catch (JSONException e) {
                                // A missing message or success key also lands here, because
                                // getString throws JSONException.
                                e.printStackTrace();
                                CommonUtil.sendCrashReport(context.getApplicationContext(),uploadUrl,parameters,e);
                            } catch (Exception ex) {
                                // Any other exception, such as a ClassCastException when the
                                // context is not a MyProfile, is only printed.
                                ex.printStackTrace();
                            }
                        }
                        });
                    }
                });
            }

        }catch(Exception e){
            // Any exception while preparing or enqueuing the request ends here with a log entry
            // and a toast, and nothing is sent.
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Error", Log.getStackTraceString(e));
            Toast.makeText(context, "Error Occured please close this app and open the screen again.", Toast.LENGTH_SHORT).show();
        }
    }

    /** The callbacks of OkHttp run on its own thread; the views and the profile reload need the main one. */
    private static void onMainThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * Upload progress is ignored.
     */
    @Override
    public void onProgress(int percent) {
    }
}
