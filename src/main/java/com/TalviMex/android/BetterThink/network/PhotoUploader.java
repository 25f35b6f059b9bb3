package com.TalviMex.android.BetterThink.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.mainclasses.MyProfile;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.ImageUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.TalviMex.android.BetterThink.util.ProgressRequestBody;
import com.facebook.o;

import f.a0;
import f.c0;
import f.e_2;
import f.f_2;
import f.w;
import f.x;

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
    protected String uploadUrl = "https://edu-portal.example/app/common_services/module_student_records.php/photo_change_request";
    private w multipartBody;
    private String fileName;
    private ProgressRequestBody requestBody;
    private x client;
    a0 request;
    String imagePath,betaId;

    public PhotoUploader(Context context,String imagePath,String Id) {
        progressDialog = new ProgressDialog(context);
        this.context = context;
        progressDialog.setCancelable(false);
        this.imagePath=imagePath;
        this.betaId=Id;

        progressDialog.setMessage("Uploading image");

        x.b_2 builder = new x.b_2();
        builder.a(5, TimeUnit.MINUTES);
        builder.b(5,TimeUnit.MINUTES);
        client = builder.a();
        if(!imagePath.equalsIgnoreCase("")) {
            String[] bits = imagePath.split("/");
            this.fileName = bits[bits.length - 1];
        }

    }

    /**
     * This method use to initiate upload task
     * Calls {@link x} object to initiate asynchronous task
     */
    public void upload(){


        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"upload image", "="+betaId+" src="+imagePath+" name="+fileName);
            ImageUtil.getInstance();
            File uploadFile = new File(ImageUtil.compressImage(imagePath));

            requestBody = new ProgressRequestBody(uploadFile, "image/jpg", this);



            w.a_2 requestBodyBuilder = new w.a_2();
            requestBodyBuilder.a(w.f_4);
            requestBodyBuilder.a("action", "multiple_images");
            requestBodyBuilder.a("beta_id", betaId);
            requestBodyBuilder.a("type", "3");
            requestBodyBuilder.a("dev","1");
            requestBodyBuilder.a("version",CommonUtil.getAppVersionCode(context)+"");
            requestBodyBuilder.a("platform","android");
            requestBodyBuilder.a("app_type","bt");
            requestBodyBuilder.a("app_flag","17");
            requestBodyBuilder.a("beta_idd",PreferenceHelper.getString(context,"beta_id"));
            requestBodyBuilder.a("photo", fileName+".jpg", requestBody);
            multipartBody = requestBodyBuilder.a();

            String parameters = "action=multiple_images&beta_id"+betaId+"&type=3&dev1&version"+CommonUtil.getAppVersionCode(context)+"&platformandroid&app_typebt&app_flag17&beta_idd"+PreferenceHelper.getString(context,"beta_id")+"&photo="+fileName+".jpg";

            BetterThink.currentTitle = CommonUtil.getToken(context, BetterThink.currentTitle);

            a0.a_2 requestBuilder = new a0.a_2();
            requestBuilder.b(uploadUrl);
            requestBuilder.a("token", BetterThink.currentTitle);
            requestBuilder.a(multipartBody);
            request = requestBuilder.a();


            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"CallAddr send photo " , "url= "+uploadUrl+" params= "+parameters);

            if(NetworkChecker.getInstance(context).isOnline())
            {
                CommonUtil.showLoading(context,null,"loading",false,false);
                client.a(request).a(new f_2() {
                    @Override
                    public void a(e_2 call, IOException e) {
                        CommonUtil.dismissDialogs();
                        CommonUtil.showSnackbar(MyProfile.parentLayout,"Something went wrong");
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Failure","Image Upload Failed");
                    }

                    @Override
                    public void a(e_2 call, c0 response) throws IOException {
                        CommonUtil.dismissDialogs();

                        String resp_str=response.a().g();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response",resp_str);
                        BetterThink.currentTitle = response.b("token");

                        if(response.toString().isEmpty())
                            CommonUtil.showSnackbar(MyProfile.parentLayout,"Something went wrong");
                        else {
                            String resp = "";
                            try {
                                JSONObject jsonObject = new JSONObject(resp_str);
                                resp = jsonObject.getString("message");
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    CommonUtil.showSnackbar(MyProfile.parentLayout,resp);
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response","success");
                                    ((MyProfile) context).loadProfile("1");
                                } else {
                                    CommonUtil.showSnackbar(MyProfile.parentLayout,resp);
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response","Failure");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonUtil.sendCrashReport(o.e(),uploadUrl,parameters,e);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                });
            }

        }catch(Exception e){
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Error", Log.getStackTraceString(e));
            Toast.makeText(context, "Error Occured please close this app and open the screen again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgress(int percent) {
    }
}
