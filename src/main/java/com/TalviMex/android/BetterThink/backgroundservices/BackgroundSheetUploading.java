/*
 * Handles background upload work, choosing one of three jobs from the "operation" extra: a chain
 * of answer sheets, a single sheet, or a chain of rating-center feedback items. Each job builds a
 * multipart form POST with user, test and app fields and a JPEG photo, then sends it
 * asynchronously through OkHttp. Every request takes its "token" header from
 * BetterThink.sessionToken, and every response writes its "token" header back into that shared
 * static. The chained jobs upload only the head of the list and recurse from the response callback
 * after a success, so items go one at a time in list order. Any failure ends the chain. The
 * single-sheet job writes the server's answer to the database and broadcasts the sheet.
 */
package com.TalviMex.android.BetterThink.backgroundservices;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.model.FeedbackItem;
import com.TalviMex.android.BetterThink.model.SheetData;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.broadcastreceiver.ActionReceiver;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.ImageUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSheetUploading extends IntentService{

    /**
     * Passed through BetterThink.serverUrl before each request; the raw value is what appears in
     * the log lines.
     */
    String uploadUrl = "https://cms.example/apps/upload_app/images_file.php?action=multiple_images";
    /**
     * A mutable copy of the intent's list, shrunk from the front by uploadSheets as each sheet
     * succeeds.
     */
    List<SheetData> pendingSheets;
    /**
     * Starts at "0" and is replaced by the server's image_row after each successful rating upload,
     * so the next item in the chain sends the value the server returned.
     */
    String imageRow = "0";

    /**
     * Assigned in onHandleIntent before any upload starts; uploadSingleSheet reads and writes
     * through it, including from its response callback.
     */
    DatabaseManager database = null;

    public BackgroundSheetUploading() {
        super("BackgroundSheetUploading");
    }

    /**
     * Does nothing when offline, and uploads only pendingSheets.get(0); the rest wait for the
     * response callback to continue the chain.
     */
    private void uploadSheets(final List<SheetData> pendingSheets) {

        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");



        if (NetworkChecker.getInstance(getApplicationContext()).isOnline()) {
            final SheetData sheet = pendingSheets.get(0);

            OkHttpClient client = new OkHttpClient();
            MultipartBody multipartBody = null;
            // Only the photo source differs between the branches: a 900 KB file is sent as the
            // compressed copy from ImageUtil, while a 500 KB file is sent as it is.
            if (CommonUtil.getFileSizeKb(sheet.getImagePath()) > 700) {//if the image is more than 700KB then compress it
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("user_id", sheet.getUserId());
                builder.addFormDataPart("test_id", sheet.getTestId());
                builder.addFormDataPart("sheet_no", sheet.getSheetNo());
                builder.addFormDataPart("paper_lot_id", sheet.getPaperLotId());
                builder.addFormDataPart("teacher_id", sheet.getTeacherId());
                builder.addFormDataPart("dev","1");
                builder.addFormDataPart("version", ""+CommonUtil.getAppVersionCode(getApplicationContext()));
                builder.addFormDataPart("platform", "android");
                builder.addFormDataPart("app_type", "bt");
                builder.addFormDataPart("app_flag", "17");
                builder.addFormDataPart("beta_idd", PreferenceHelper.getString(getApplicationContext(), "beta_id"));

                String photoFileName = sheet.getSheetNo() + ".jpg";

                MediaType MEDIA_TYPE_JPG_COMP = MediaType.parse("image/jpg");
                ImageUtil imageUtil = new ImageUtil();
                String photoPath = ImageUtil.compressImage(sheet.getImagePath());

                builder.addFormDataPart("photo", photoFileName, RequestBody.create(MEDIA_TYPE_JPG_COMP, new File(photoPath)));
                multipartBody = builder.build();
            }
            else{

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("user_id", sheet.getUserId());
                builder.addFormDataPart("test_id", sheet.getTestId());
                builder.addFormDataPart("sheet_no", sheet.getSheetNo());
                builder.addFormDataPart("paper_lot_id", sheet.getPaperLotId());
                builder.addFormDataPart("teacher_id", sheet.getTeacherId());
                builder.addFormDataPart("dev", "1");
                builder.addFormDataPart("version", "" + CommonUtil.getAppVersionCode(getApplicationContext()));
                builder.addFormDataPart("platform", "android");
                builder.addFormDataPart("app_type", "bt");
                builder.addFormDataPart("app_flag", "17");
                builder.addFormDataPart("beta_idd", PreferenceHelper.getString(getApplicationContext(), "beta_id"));

                String photoFileName = sheet.getSheetNo() + ".jpg";
                String photoPath = sheet.getImagePath();

                builder.addFormDataPart("photo", photoFileName, RequestBody.create(MEDIA_TYPE_JPG, new File(photoPath)));
                multipartBody = builder.build();
            }

            // These values exist only to build paramsFinal, which feeds the log line and the crash
            // report; the request itself uses multipartBody.
            String user_id = sheet.getUserId();
            String test_id = sheet.getTestId();
            String sheet_no = sheet.getSheetNo();
            String paper_lot_id = sheet.getPaperLotId();
            String teacher_id = sheet.getTeacherId();
            int version = CommonUtil.getAppVersionCode(getApplicationContext());
            String beta_idd =  PreferenceHelper.getString(getApplicationContext(), "beta_id");
            String photo_name = sheet.getSheetNo() + ".jpg";


            String paramsFinal = "user_id=" + user_id+ "&test_id=" + test_id+ "&sheet_no=" + sheet_no+
                    "&paper_lot_id=" + paper_lot_id+ "&teacher_id=" + teacher_id+ "&dev=" + 1+
                    "&version=" + version+ "&platform=" +"android"+ "&app_type=" + "bt"+
                    "&app_flag=" + "17"+ "&beta_idd=" + beta_idd + "&photo="+
                    photo_name+ RequestBody.create(MEDIA_TYPE_JPG, new File(sheet.getImagePath()));

            // The token is refreshed through CommonUtil.getToken right before it goes into the
            // header, because responses overwrite the shared value.
            BetterThink.sessionToken = CommonUtil.getToken(getApplicationContext(), BetterThink.sessionToken);

            Request.Builder aBuilder = new Request.Builder();
            aBuilder.url(BetterThink.serverUrl(uploadUrl));
            aBuilder.addHeader("token", BetterThink.sessionToken);
            aBuilder.post(multipartBody);
            Request request = aBuilder.build();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr upload sheet ", "url= " + uploadUrl + " params= " + paramsFinal);

            Call httpCall = client.newCall(request);
            // The sheet number must be numeric; Integer.parseInt throws NumberFormatException
            // otherwise, before the request is enqueued.
            onSheetStatus("Sheet"+sheet.getSheetNo(), Integer.parseInt(sheet.getSheetNo()));
            httpCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response httpResponse) throws IOException {
                onUploadStatus(Integer.parseInt(pendingSheets.get(0).getSheetNo()), "Upload complete something is wrong");
                    // Header returns null when the response carries no token, and that null is
                    // stored as the shared token for the next request.
                    BetterThink.sessionToken = httpResponse.header("token");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "cldr BG Sheets=", "header=" + (httpResponse.header("token") != null ? "received" : "missing"));
                    if (httpResponse.isSuccessful()) {

                        String responseData = httpResponse.body().string();
                        try {
                            JSONObject json = new JSONObject(
                                    responseData);
                            // Any other success value, or a non-2xx response, leaves the head in
                            // place and stops the chain, so the remaining sheets are not uploaded
                            // in this run.
                            if (json.getInt("success") == 1) {

                                pendingSheets.remove(0);
                                if (pendingSheets.size() > 0) {
                                    // When the sheet just sent already had a lot id above 0, the
                                    // rest keep their own; otherwise the server's new paper_lot_id
                                    // is stamped on every remaining sheet. For example, a first
                                    // sheet sent with "0" and a reply of "57" makes all later
                                    // sheets go up with "57".
                                    if (Integer.parseInt(sheet.getPaperLotId()) > 0)
                                        uploadSheets(pendingSheets);
                                    else {
                                        List<SheetData> finalSheetsList = new ArrayList<>();
                                        String paper_lot_id = json.getString("paper_lot_id");

                                        for (SheetData __sheet : pendingSheets) {
                                            __sheet.setPaperLotId(paper_lot_id);
                                            finalSheetsList.add(__sheet);
                                        }

                                        uploadSheets(finalSheetsList);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reports the logged parameter text together with the raw response
                            // body, so that a body that is not JSON can be inspected.
                            CommonUtil.sendCrashReport(getApplicationContext(), paramsFinal, responseData ,e);
                        }
                    } else
                    {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Response",
                                httpResponse.body().string());
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure also ends the chain: nothing re-enqueues the remaining
                    // sheets.
                    onUploadStatus(Integer.parseInt(pendingSheets.get(0).getSheetNo()),"Upload failed");
                }
            });
        }
    }

    // Renders the request body as text for logging
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final okio.Buffer buffer = new okio.Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "did not work";
        }
    }


    /**
     * Unlike the batch path, this method always sends the compressed copy of the image, whatever
     * its size.
     */
    private void uploadSingleSheet(final SheetData sheet) {

        MediaType MEDIA_TYPE_JPG_COMP = MediaType.parse("image/jpg");

        if (NetworkChecker.getInstance(getApplicationContext()).isOnline()) {

            // A lot id of "0" is looked up in tests_sheet for the same user and test, taking the
            // row's fourth column (index 3). If no row matches, the sheet keeps "0".
            if(Integer.parseInt(sheet.getPaperLotId()) == 0) {
                Cursor testCursor = database.rawQuery("select * from tests_sheet where user_id=? and test_id=?", new String[]{sheet.getUserId(), sheet.getTestId()});
                if(testCursor.moveToFirst()) {
                    sheet.setPaperLotId(testCursor.getString(3));
                }
                testCursor.close();
            }

            OkHttpClient client = new OkHttpClient();
            MultipartBody multipartBody = null;
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("user_id", sheet.getUserId());
            builder.addFormDataPart("test_id", sheet.getTestId());
            builder.addFormDataPart("sheet_no", sheet.getSheetNo());
            builder.addFormDataPart("paper_lot_id", sheet.getPaperLotId());
            builder.addFormDataPart("teacher_id", sheet.getTeacherId());
            builder.addFormDataPart("dev","1");
            builder.addFormDataPart("version", ""+CommonUtil.getAppVersionCode(getApplicationContext()));
            builder.addFormDataPart("platform", "android");
            builder.addFormDataPart("app_type", "bt");
            builder.addFormDataPart("app_flag", "17");
            builder.addFormDataPart("beta_idd", PreferenceHelper.getString(getApplicationContext(), "beta_id"));

            String photoFileName = sheet.getSheetNo() + ".jpg";

            MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
            ImageUtil imageUtil = new ImageUtil();
            String photoPath = ImageUtil.compressImage(sheet.getImagePath());

            builder.addFormDataPart("photo", photoFileName, RequestBody.create(MEDIA_TYPE_JPG_COMP, new File(photoPath)));
            multipartBody = builder.build();



            BetterThink.sessionToken = CommonUtil.getToken(getApplicationContext(), BetterThink.sessionToken);

            Request.Builder aBuilder = new Request.Builder();
            aBuilder.url(BetterThink.serverUrl(uploadUrl));
            aBuilder.addHeader("token", BetterThink.sessionToken);
            aBuilder.post(multipartBody);
            Request request = aBuilder.build();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr ", "upload single sheet url= " + uploadUrl + " params= " + bodyToString(request));

            Call httpCall = client.newCall(request);
            onSheetStatus("Sheet"+sheet.getSheetNo(), Integer.parseInt(sheet.getSheetNo()));
            httpCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response httpResponse) throws IOException {
                    // The body is read once into response, because an OkHttp body can be consumed
                    // only once, and both the status check and the JSON parse need it.
                    BetterThink.sessionToken = httpResponse.header("token");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "cldr BG Sheets=", "header=" + (httpResponse.header("token") != null ? "received" : "missing"));
                    String response = httpResponse.body().string();
                    // Reports completion only when the HTTP status and
                    // CommonUtil.isSuccessResponse both accept the reply.
                    if(httpResponse.isSuccessful() && CommonUtil.isSuccessResponse(response))
                        onUploadStatus(Integer.parseInt(sheet.getSheetNo()),"Upload complete");
                    else
                        onUploadStatus(Integer.parseInt(sheet.getSheetNo()), "Upload Failed");

                    if(httpResponse.isSuccessful()) {

                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                            // On success, the sheet is marked as uploaded ("1") and given the
                            // server's lot id, both are saved to the database, and the updated
                            // sheet is broadcast so receivers can refresh.
                            if (json.getInt("success") == 1 ) {
                                String paper_lot_id = json.getString("paper_lot_id");

                                sheet.setUploadStatus("1");
                                sheet.setPaperLotId(paper_lot_id);

                                database.updateUploadStatus(sheet);
                                database.updateLotId(sheet);

                                broadcastSheetUpdate(sheet);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            CommonUtil.sendCrashReport(getApplicationContext(), bodyToString(request), response, e1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    onUploadStatus(Integer.parseInt(sheet.getSheetNo()), "Upload failed");
                    // The unchanged sheet is still broadcast after a network failure, so receivers
                    // hear about the attempt even though nothing was saved.
                    broadcastSheetUpdate(sheet);
                }
            });
        }
    }

    public void onUploadStatus(int sheetno, String status) {

    }

    /**
     * Sends the sheet as the "data" extra under ActionReceiver.receiveAction in the default
     * category, which is the action receivers filter on.
     */
    public void broadcastSheetUpdate(SheetData sheet) {
        Intent broadcast = new Intent();
        broadcast.setAction(ActionReceiver.receiveAction);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("data", sheet);
        sendBroadcast(broadcast);
    }
    public void onSheetStatus(String status, int sheetno) {

    }

    /**
     * Uploads rating_center.get(0) only; the next item is sent from the callback after a success
     * reply, carrying the image_row that the reply returned.
     */
    public void uploadRatingCenter(final ArrayList<FeedbackItem> rating_center) {

        if(NetworkChecker.getInstance(getApplicationContext()).isOnline()) {
            MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
            String imgUrl="";
            final FeedbackItem item = rating_center.get(0);
            OkHttpClient client = new OkHttpClient();

            imgUrl=item.getImagePath();

            File photoFile=new File(imgUrl);
            String photoFileName = photoFile.getName();
            // Strips the last extension only when the dot is not the first character:
            // "/x/rating_12.png" gives "rating_12", which is uploaded as "rating_12.jpg", while
            // ".hidden" keeps its full name.
            int position = photoFileName.lastIndexOf(".");
            if (position > 0) {
                photoFileName = photoFileName.substring(0, position);
            }


            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("user_id",item.getUserId());
            builder.addFormDataPart("title",item.getTitle());
            builder.addFormDataPart("message", item.getMessage());
            builder.addFormDataPart("image_row", imageRow);

            // The file's base name joined with the current epoch milliseconds, for example
            // "rating_12" followed by the millisecond count.
            builder.addFormDataPart("timestamp", photoFileName + new Date().getTime());

            builder.addFormDataPart("type","3");
            builder.addFormDataPart("dev","1");
            builder.addFormDataPart("version", ""+CommonUtil.getAppVersionCode(getApplicationContext()));
            builder.addFormDataPart("platform", "android");
            builder.addFormDataPart("app_type", "bt");
            builder.addFormDataPart("app_flag", "17");
            builder.addFormDataPart("beta_idd", PreferenceHelper.getString(getApplicationContext(), "beta_id"));

            String photoFileNameUpload = photoFileName + ".jpg";

            //get and compress image to upload to server
            ImageUtil imageUtil = new ImageUtil();
            String photoPath = ImageUtil.compressImage(item.getImagePath());
            builder.addFormDataPart("photo", photoFileNameUpload, RequestBody.create(MEDIA_TYPE_JPG, new File(photoPath)));


            MultipartBody multipartBody = builder.build();

            BetterThink.sessionToken = CommonUtil.getToken(getApplicationContext(), BetterThink.sessionToken);

            Request.Builder aBuilder = new Request.Builder();

            String uploadUrl = "https://cms.example/apps/upload_app/images_file.php?action=rating_center";

            aBuilder.url(BetterThink.serverUrl(uploadUrl));
            aBuilder.addHeader("token", BetterThink.sessionToken);
            aBuilder.post(multipartBody);

            final Request request = aBuilder.build();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                    "CallAddr upload sheet ",
                    "url= " + this.uploadUrl + " params= " + bodyToString(request));



            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr rate  centre ", "START");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr rate  centre ", "url= " + uploadUrl );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr user_id=", item.getUserId() );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr title", item.getTitle() );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr message", item.getMessage() );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr image_row", imageRow );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr timestamp", photoFileName + new Date().getTime() );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr type", "3" );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr dev", "1" );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr version", ""+CommonUtil.getAppVersionCode(getApplicationContext()) );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr platform", "android" );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr app_type", "bt" );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr app_flag", "17" );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr beta_idd", PreferenceHelper.getString(getApplicationContext(), "beta_id") );
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CallAddr rate  centre ", "END");

            Call httpCall = client.newCall(request);
            httpCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response httpResponse) throws IOException {

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "response", ""+httpResponse.toString());
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "cldr BG Sheets=", "header=" + (httpResponse.header("token") != null ? "received" : "missing"));

                    BetterThink.sessionToken = httpResponse.header("token");
                    String responseData;

                    if (httpResponse.isSuccessful()) {

                        responseData = httpResponse.body().string();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            if (json.getInt("success") == 1) {
                                // Stored on the service instance so that the recursive call below
                                // puts it into the next item's form.
                                BackgroundSheetUploading.this.imageRow =  ""+json.getInt("image_row");


                                rating_center.remove(0);
                                if (rating_center.size() > 0) {
                                    uploadRatingCenter(rating_center);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.sendCrashReport(getApplicationContext(), bodyToString(request), responseData, e);

                        } catch (Exception e) {
                            StringWriter errors = new StringWriter();
                            e.printStackTrace(new PrintWriter(errors));
                        }
                    } else {
                        // The body is closed without being read so that OkHttp can release the
                        // connection; the chain stops here.
                        httpResponse.body().close();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
        } else
        {
            // This runs on the service's worker thread, which has no Looper for a Toast
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(this, "Network Unavailable", Toast.LENGTH_LONG).show());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must run before any upload, because uploadSingleSheet and its callback use database.
        database = CommonUtil.getDatabase(getApplicationContext());

        // The extra must be present; it is matched case-insensitively against the three known
        // operations, and any other value does nothing.
        String operation = intent.getStringExtra("operation");

        if (operation.equalsIgnoreCase("rate_center")) {
            ArrayList<FeedbackItem> ratingItems = (ArrayList) intent.getSerializableExtra("data");
            if(!ratingItems.isEmpty())
                uploadRatingCenter(ratingItems);
        }
        else
        if(operation.equalsIgnoreCase("upload_sheets")){
            List<SheetData> sheetsList = (List) intent.getSerializableExtra("data");
            // Copied into an ArrayList so that remove(0) in the upload callback works even if the
            // deserialized list is fixed-size.
            pendingSheets = new ArrayList<>(sheetsList);
            if(!pendingSheets.isEmpty())
            {
                // The service's worker thread has no Looper for a Toast
                int count = pendingSheets.size();
                // The count is captured in a local because the lambda runs later on the main
                // thread and needs an effectively final value.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(getApplicationContext(), "Service is started with the list of" + count, Toast.LENGTH_SHORT).show());
                uploadSheets(pendingSheets);
            }
        } else if(operation.equalsIgnoreCase("upload_single_sheet")) {
            SheetData sheet = (SheetData) intent.getSerializableExtra("data");
            if(sheet != null) {
                uploadSingleSheet(sheet);
            }
        }

    }

}
