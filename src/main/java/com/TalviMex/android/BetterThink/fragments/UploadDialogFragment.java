/*
 * Shows a dialog that uploads scanned sheets one at a time as multipart POST requests and reports
 * their progress. onCreateView takes the sheet list from the arguments and keeps in pendingSheets
 * only those the database does not record as uploaded, then starts the first upload. On a success
 * response, uploadCallback marks the head sheet uploaded in the database, removes it and starts
 * the next, so the sheets go in list order. Body progress, network results and sheet changes all
 * go through showStatus, which applies UI changes on the main thread. Failures and offline waits
 * reveal a retry button that resends the current head sheet, and the dismiss button calls a
 * listener set by the host.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.SheetData;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.ImageUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.TalviMex.android.BetterThink.util.ProgressRequestBody;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ProgressListener so the upload body can report percentages to onProgress, and
 * OnClickListener for the dismiss button.
 */
public class UploadDialogFragment extends DialogFragment implements ProgressRequestBody.ProgressListener, View.OnClickListener {

    private OkHttpClient httpClient;
    /**
     * Holds the most recently enqueued upload so onDestroyView can cancel it.
     */
    private Call currentCall;
    ImageView imageView;
    /**
     * sheets is the full list from the arguments and is used only for the total count.
     */
    List<SheetData> sheets;
    /**
     * Sheets still to send; element 0 is the one being uploaded, and it is removed only after the
     * server reports success.
     */
    List<SheetData> pendingSheets;
    ProgressBar progressBar;
    ProgressRequestBody currentFileBody;
    Button retryButton;
    Button dismissButton;
    TextView sheetsCountText;
    /**
     * Total of all sheets, already-uploaded ones included, so a counter reads like "Current Sheet:
     * 3/5".
     */
    String totalSheetsCount = "";
    TextView statusText;
    TextView percentageText;
    DatabaseManager database;

    /**
     * The last built form body, replaced on every upload attempt.
     */
    private RequestBody multipartBody;
    String uploadUrl = "";

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // Width is 80% of the screen, e.g. 1080 px gives 864 px, and -2 is WRAP_CONTENT for
            // the height.
            d.getWindow().setLayout((int) (width * 0.8f), -2);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Called only from onClick on the dismiss button, and may be null if the host never sets it.
     */
    DismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upload_dialog, container, false);

        getDialog().setTitle("Sheets Upload Status");

        Bundle bundle = getArguments();

        // Five-minute connect and read timeouts give large images time on slow links.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(5, TimeUnit.MINUTES);
        clientBuilder.readTimeout(5, TimeUnit.MINUTES);
        httpClient = clientBuilder.build();

        // The "data" argument must hold a List of SheetData, since the list is iterated without a
        // null check.
        sheets = (List<SheetData>) bundle.getSerializable("data");
        database = CommonUtil.getDatabase(getActivity());
        pendingSheets = new ArrayList<>();

        // Only sheets not yet stored as uploaded are sent
        for (SheetData sheet : sheets) {
            // A sheet counts as uploaded when its test id, user id and sheet number match a stored
            // upload.
            if (!database.hasUploadedSheet(sheet.getTestId(), sheet.getUserId(), sheet.getSheetNo()))
                pendingSheets.add(sheet);
        }

        imageView = view.findViewById(R.id.image_view);

        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        sheetsCountText = view.findViewById(R.id.tv_sheets);

        // Counts every sheet, not only the pending ones.
        totalSheetsCount = (sheets.size()) + "";
        statusText = view.findViewById(R.id.current_upload_status);
        percentageText = view.findViewById(R.id.current_progress_percentage);
        dismissButton = view.findViewById(R.id.btn_dismiss);
        retryButton = view.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry sends pendingSheets.get(0) again; after a failure the list still holds the
                // sheet that failed.
                if (pendingSheets != null)
                    uploadNextSheet();
            }
        });
        dismissButton.setOnClickListener(this);

        // With nothing pending, the dialog goes straight to the finished state: indicator 1 with
        // the completion text, then indicator 0 with "100" so the label shows 100%.
        if (pendingSheets != null) {
            if (pendingSheets.size() > 0)
                uploadNextSheet();
            else {
                showStatus(1,"All sheets are uploaded!","");
                showStatus(0,"","100");
                imageView.getLayoutParams().width = 200;
                imageView.getLayoutParams().height = 200;
                Glide.with(getContext()).load(R.drawable.done).into(imageView);
                sheetsCountText.setText("Current Sheet: "+totalSheetsCount+"/"+totalSheetsCount);
            }
        }

        return view;
    }

    /**
     * Sends the head of pendingSheets without removing it. It is called from onCreateView, the
     * retry button and uploadCallback, which runs on an OkHttp thread, so all UI work goes through
     * showStatus. An empty list makes get(0) throw, and the catch below logs that.
     */
    private void uploadNextSheet() {
        // A detached fragment has no Activity for the calls below, so the method stops here.
        if (getActivity() == null)
            return;
        try {
            SheetData currentSheet = pendingSheets.get(0);

            // Indicator 2 loads this sheet's image into the preview and sets the counter text.
            showStatus(2, "Current Sheet: " + currentSheet.getSheetNo() + "/" + totalSheetsCount, currentSheet.getImagePath());
            // The request carries the file returned by compressImage, not the original image.
            File file = new File(ImageUtil.getInstance().compressImage(currentSheet.getImagePath()));

            // This body calls onProgress while it is written out.
            currentFileBody = new ProgressRequestBody(file, "image/jpg", this);

            MultipartBody.Builder postBuilder = new MultipartBody.Builder();
            postBuilder.setType(MultipartBody.FORM);
            postBuilder.addFormDataPart("action", "multiple_images");
            postBuilder.addFormDataPart("user_id", currentSheet.getUserId());
            postBuilder.addFormDataPart("test_id", currentSheet.getTestId());
            postBuilder.addFormDataPart("sheet_no", currentSheet.getSheetNo());
            postBuilder.addFormDataPart("paper_lot_id", currentSheet.getPaperLotId());
            postBuilder.addFormDataPart("teacher_id", "610097");

            // The file part is named after the sheet number, e.g. sheet "3" is sent as "3.jpg".
            postBuilder.addFormDataPart("photo", currentSheet.getSheetNo() + ".jpg", currentFileBody);

            multipartBody = postBuilder.build();


            // A student_type of 1 selects the first endpoint; any other value selects the second.
            if (PreferenceHelper.getInt(getActivity(), "student_type") == 1) {
                uploadUrl = "https://demo.example/application/images_file.php?action=multiple_images";
            } else {
                uploadUrl = "https://cms.example/apps/sheets_app/images_file.php?action=multiple_images";
            }
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "url=", uploadUrl);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "action", "multiple_images");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "user_id", currentSheet.getUserId());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "test_id", currentSheet.getTestId());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "sheet_no", currentSheet.getSheetNo());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "teacher_id", "610097");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "paper_lot_id", currentSheet.getPaperLotId());

            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(BetterThink.serverUrl(uploadUrl));
            reqBuilder.post(multipartBody);
            Request request = reqBuilder.build();

            String status = "";
            // When offline, no request is made; the waiting status reveals the retry button, and
            // nothing in this class retries on its own.
            if (NetworkChecker.getInstance(getActivity()).isOnline()) {
                currentCall = httpClient.newCall(request);
                currentCall.enqueue(uploadCallback);
                status = "Uploading...";
            } else {
                status = "Waiting for network...";
            }
            // The status text must match the strings showStatus compares, e.g. "Uploading..."
            // hides the retry button.
            showStatus(1, status, "");

        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
            // the next sheets are sent from the upload's callback thread, which has no Looper for a Toast
            getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "Error Occured please close this app and open the screen again.", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Runs on an OkHttp worker thread; the next upload is started from here when a sheet succeeds.
     */
    Callback uploadCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String res = response.body().string();
            if (CommonUtil.isSuccessResponse(res)) {
                String paperLotId = "";
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(res);
                    // If parsing fails, paperLotId stays empty and the upload is still treated as
                    // a success.
                    paperLotId = jsonObject.getString("paper_lot_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showStatus(1, "Uploaded!", "");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Response", "Success");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Response", res);
                // The flag is set on the object before updateUploadStatus stores it.
                pendingSheets.get(0).setUploadStatus("1");
                try {
                    // Database update
                    database.updateUploadStatus(pendingSheets.get(0));
                    // The first sheet's response carries the lot id for the remaining sheets
                    if (Integer.parseInt(pendingSheets.get(0).getSheetNo()) == 1) {
                        // Every pending sheet, the head one included, takes the returned lot id,
                        // so later uploads send it as paper_lot_id.
                        for (int i = 0; i < pendingSheets.size(); i++) {
                            pendingSheets.get(i).setPaperLotId(paperLotId);
                        }
                        ContentValues uploadStatus = new ContentValues();
                        // This parses the response again; if "paper_lot_id" is missing it throws,
                        // the catch logs it, and the stored lot id is not updated.
                        uploadStatus.put("lot_id", new JSONObject(res).getString("paper_lot_id"));
                        database.updateTestSheets(pendingSheets.get(0).getTestId(), pendingSheets.get(0).getUserId(), uploadStatus);
                    }
                } catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
                }

                // The head is removed even when the database update above threw, so a success is
                // never resent.
                pendingSheets.remove(0);
                if (pendingSheets.size() > 0) {
                    uploadNextSheet();
                } else {
                    showStatus(1, "All sheets are uploaded!", "");
                }
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Response", "Failure");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Response", res);
                // The sheet stays at the head of the list, so retry resends it.
                showStatus(1, "Upload failed.", "");
            }

        }

        @Override
        public void onFailure(Call call, IOException e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Failure", "Image Upload Failed" + e.toString());
            // Network errors and cancelled calls both end here with the retry button shown.
            showStatus(1, "Upload failed.", "");
        }
    };

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
        showStatus(0, "", String.valueOf(progress));
        if (progress == 100) {
            showStatus(1, "Waiting for response...", "");
        }
    }

    /**
     * indicator 0 sets the percentage label from value, 1 sets the status line and adjusts buttons
     * by matching the exact text, and 2 loads the preview from value with status as the counter
     * text; other codes do nothing. The Activity is checked again inside the Runnable because the
     * fragment can detach before it runs.
     */
    void showStatus(final int indicator, final String status, final String value) {

        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                switch (indicator) {
                    case 0:
                        percentageText.setText(value + "%");
                        break;
                    case 1:
                        statusText.setText("Status: " + status);
                        // Completion is detected by comparing text, ignoring case, so callers must
                        // pass these exact strings.
                        if (status.equalsIgnoreCase("All sheets are uploaded!")) {
                            dismissButton.setVisibility(View.VISIBLE);
                            imageView.getLayoutParams().width = 200;
                            imageView.getLayoutParams().height = 200;
                            Glide.with(getContext()).load(R.drawable.done).into(imageView);
                            dismissButton.getLayoutParams().width = 250;
                            statusText.setVisibility(View.GONE);
                            percentageText.setVisibility(View.GONE);
                            sheetsCountText.setText("Uploaded Sheets " + totalSheetsCount);
                        } else if (status.equalsIgnoreCase("Waiting for network...") || status.equalsIgnoreCase("Upload failed.")) {
                            retryButton.setVisibility(View.VISIBLE);
                        } else if (status.equalsIgnoreCase("Uploading...")) {
                            if (retryButton.getVisibility() == View.VISIBLE)
                                retryButton.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        Glide.with(getContext()).load(value).into(imageView);
                        sheetsCountText.setText(status);
                        break;
                }
            }
        });
    }

    /**
     * Implemented by the host to react to the dismiss button.
     */
    public interface DismissListener {
        void dismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDestroyView() {
        // Cancels the latest upload so it stops once the view is gone.
        if (currentCall != null)
            currentCall.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the dismiss button is registered with this listener.
        if (v.getId() == R.id.btn_dismiss) {
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
        }
    }
}
