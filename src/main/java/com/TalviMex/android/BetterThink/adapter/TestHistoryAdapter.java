/*
 * Shows the user's test history rows in a RecyclerView and runs a per-row download of a test.
 * Tapping the download icon either opens the test info screen when the test JSON is already
 * stored, requests that JSON from the server, or, for items whose handle is not 1, opens the
 * item's link in a web screen. The server reply reaches onResult, is stored in the database with a
 * taken-test record, and its images link leads to a zip archive download into the app data
 * directory, followed by extraction on a separate thread. Progress and completion are written into
 * the row's TestHistoryItem flags and the row is re-bound, so onBindViewHolder derives button and
 * progress bar states from those flags. The isDownloading flag and the shared position and
 * selectedTestId fields track the single active download; restoreDownloadButton clears them on
 * failure and resetItemState with its callers on success.
 */
package com.TalviMex.android.BetterThink.adapter;

import okhttp3.FormBody;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.model.TestHistoryItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.test_platform.ZipExtractor;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.TestViewHolder> implements ApiCallback {
    Context context;
    List<TestHistoryItem> items;
    LayoutInflater inflater;
    DatabaseManager dbHelper;
    OnItemClickListener listener;
    /**
     * Set from test_images_link in the last server reply. DownloadTask replaces it with just the
     * archive file name when that name contains .zip, so onPostExecute can join it to storagePath.
     */
    private String imagesLink;
    private Intent testIntent;
    /**
     * Test id of the row whose download was last started. processTestResponse stores the reply
     * under this id, not under an id read from the reply.
     */
    public String selectedTestId;

    private DownloadTask downloadTask;

    /**
     * position is the row of the active download, separate from the bind parameter. onResult,
     * DownloadTask and processTestResponse all update that row through it, so it must not change
     * while isDownloading is true.
     */
    int requestType, position, mockFlag;


    /**
     * Set by checkExternalStorage and read by DownloadTask before it writes anything.
     */
    boolean storageReadable = false, storageWritable = false;
    FormBody.Builder requestParams;
    private String zipName, storagePath;
    /**
     * Loaded once from preferences under beta_id. It scopes every local table lookup and is sent
     * with the test request.
     */
    String userId = "";
    /**
     * Reset in onPreExecute and set in doInBackground on any error or unusable storage.
     * onPostExecute checks it to decide whether to extract.
     */
    boolean downloadFailed;

    public TestHistoryAdapter(List<TestHistoryItem> items, Context context) {
        this.items = items;
        dbHelper = CommonUtil.getDatabase(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Later code appends file names directly to this path, so it needs a trailing separator
        // for files to land inside the directory.
        this.storagePath = CommonUtil.getAppDataDir(context);

        userId = PreferenceHelper.getString(context, "beta_id");

    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.custom_row_history, parent, false);
        TestViewHolder holder = new TestViewHolder(v);

        return holder;

    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, final int position) {

        // Picks one of three circle colors by row, e.g. row 4 gives 4 % 3 = 1, purple.
        int radom = (position % 3);

        if (items.get(position).isInProgress()) {

            holder.progressBar.setVisibility(View.VISIBLE);

            if (items.get(position).isInProgress()) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.analysisButton.setVisibility(View.GONE);

                // A progress of zero or less has no percentage to show, so the bar spins
                // indeterminately.
                if (items.get(position).getProgress() <= 0) {
                    holder.progressBar.setIndeterminate(true);

                } else {
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(100);
                    holder.analysisButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressBar.setProgress(items.get(position).getProgress());
                    holder.progressBar.setIndeterminate(false);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(items.get(position).getProgress() + " %");
                    // At 99 percent or more the text and bar are hidden and the analysis button
                    // shown, so a reported 99 already ends the visible progress.
                    if (items.get(position).getProgress() >= 99) {
                        holder.textView.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.analysisButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        } else {
            holder.textView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.analysisButton.setVisibility(View.VISIBLE);
        }

        if (items.get(position).isDownloadVisible()) {

            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.downloadButton.setVisibility(View.GONE);
        }
        // For available tests, the label comes from resume_test. A stored row with
        // test_clicked_as_finished equal to "1" gives Upload, and any other stored row gives
        // Resume. Without a row, the item flags choose Analysis, then Locked, then Take Test.
        if (items.get(position).isTestAvailable()) {
            holder.analysisButton.setVisibility(View.VISIBLE);
            int count_result = dbHelper.countRows("resume_test", "test_id = '" + items.get(position).getTestId() + "' AND user_id = '" + userId + "'");
            if (count_result > 0) {
                String val = dbHelper.getFirstValue("resume_test", "test_clicked_as_finished", "test_id = '" + items.get(position).getTestId() + "' AND user_id = '" + userId + "'");
                if (val.equalsIgnoreCase("1")) {
                    holder.analysisButton.setText("Upload");
                } else {
                    holder.analysisButton.setText("Resume");
                }
            } else {

                holder.analysisButton.setText(items.get(position).isAnalysisAvailable() ? "Analysis" : items.get(position).isLocked() ? "Locked" : "Take Test");
            }

        } else {
            holder.analysisButton.setVisibility(View.GONE);
        }


        holder.titleView.setText(items.get(position).getTestName());
        holder.circleView.setText(String.valueOf(items.get(position).getTestName().charAt(0)));
        holder.scoreView.setVisibility(View.GONE);
        holder.dateView.setText(items.get(position).getDate());
        holder.questionCountView.setText(items.get(position).getTotalQuestions() + " Questions");
        int backDrawable = R.drawable.circle_orange_tests;
        switch (radom) {
            case 0:
                backDrawable = R.drawable.circle_orange_tests;
                break;
            case 1:
                backDrawable = R.drawable.circle_purple_tests;
                break;
            case 2:
                backDrawable = R.drawable.circle_maroon_tests;
                break;
        }
        holder.circleView.setBackgroundResource(backDrawable);
        // The click handler captures this bind's position and holder, so it acts on the item bound
        // at that time.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Handle 1 marks a downloadable test. Any other handle opens the item's link in
                // WebLink with its name and header flag.
                if (items.get(position).getHandle() == 1) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "IFFFFFF", "Handle==1");
                    selectedTestId = items.get(position).getTestId();
                    // Only one download may run at a time. A tap while isDownloading is set shows
                    // a toast and changes nothing else.
                    if (isDownloading) {
                        CommonUtil.showShortToast(context, "Please wait another test is downloading....");
                    } else {
                        isDownloading = true;
                        TestHistoryAdapter.this.position = position;
                        holder.analysisButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        // An existing test_json row for this test and user means the JSON was
                        // stored earlier, so the info screen opens with no network call.
                        int resultCount = dbHelper.countRows("test_json", "test_id = '" + items.get(position).getTestId() + "' AND user_id = '" + userId + "'");
                        if (resultCount <= 0) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ELSEEEEEE", "Count>0");
                            // When offline, restoreDownloadButton releases the lock and shows the
                            // icon again, so the user can tap once more.
                            if (NetworkChecker.getInstance(context).isOnline()) {
                                mockFlag = items.get(position).getIsMock();
                                requestType = 1;
                                holder.downloadButton.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.setIndeterminate(true);
                                requestParams = new FormBody.Builder();
                                requestParams.add("test_id", items.get(position).getTestId());
                                requestParams.add("isChallenge", "false");
                                requestParams.add("user_id", userId);
                                ApiTask apiTask = BetterThink.getInstance().createApiTask();
                                // Request code 118 routes the reply to the matching branch of
                                // onResult, with this adapter as the callback.
                                apiTask.configure(TestHistoryAdapter.this.context, "https://services.example/app/exam_prep_app_upgraded/exam_prep.php/" + "test_json", requestParams, 118, TestHistoryAdapter.this);
                                apiTask.execute();
                            } else {
                                restoreDownloadButton(position);
                            }
                        } else {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "IFFFFFF", "Count>0");
                            // Before TestInfo starts, the stored row's isMock is refreshed from
                            // the item and its language set to 1, matching the intent extras.
                            // restoreDownloadButton then releases the lock because nothing is
                            // fetched.
                            testIntent = new Intent(context, TestInfo.class);
                            testIntent.putExtra("btn", "Start");
                            testIntent.putExtra("test_id", "" + items.get(position).getTestId());
                            testIntent.putExtra("isMock", items.get(position).getIsMock());
                            testIntent.putExtra("lang", 1);
                            ContentValues cv = new ContentValues();
                            cv.put("isMock", Integer.valueOf(items.get(position).getIsMock()));
                            cv.put("language", "1");
                            dbHelper.updateRecords("test_json", cv, "test_id = '" + items.get(position).getTestId() + "' AND user_id = '" + userId + "'", null);
                            context.startActivity(testIntent);
                            restoreDownloadButton(position);
                        }
                    }
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ELSEEEE", "Handle===");
                    intent = new Intent(context, WebLink.class);
                    intent.putExtra("link", items.get(position).getLink());
                    intent.putExtra("header_txt", items.get(position).getTestName());
                    intent.putExtra("is_header", items.get(position).getIsHeader());
                    context.startActivity(intent);
                }

            }
        });


    }

    /** Stops a test download that is still running (the screen is leaving). */
    public void release() {
        // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute. As a result,
        // neither extraction nor resetItemState runs for a cancelled archive, and isDownloading
        // stays as it was.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Finds the row views once. The analysis button reports the holder's current adapter position,
     * so the listener gets the row's present index even after items shift.
     */
    class TestViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, scoreView, dateView, questionCountView, textView;
        ImageView downloadButton;
        TextView circleView;
        Button analysisButton;
        ProgressBar progressBar;

        public TestViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            textView = (TextView) itemView.findViewById(R.id.text);
            questionCountView = (TextView) itemView.findViewById(R.id.tv_question);
            downloadButton = (ImageView) itemView.findViewById(R.id.download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress);
            questionCountView.setVisibility(View.VISIBLE);
            circleView = (TextView) itemView.findViewById(R.id.circle);
            analysisButton = (Button) itemView.findViewById(R.id.analysis_btn);

            analysisButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemClickListener listener = getOuter().listener;
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

        }

        private TestHistoryAdapter getOuter() {
            return TestHistoryAdapter.this;
        }
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {
        // Only request code 118 is handled. An empty reply frees the row, and any other reply goes
        // to processTestResponse whatever the success flag says.
        if (requestCode == 118) {
            if (!response.toString().isEmpty()) {
                processTestResponse(response, requestCode);
            } else {
                restoreDownloadButton(position);
            }
        }
    }

    /**
     * Mounted gives read and write, mounted read-only gives read only, and any other state gives
     * neither.
     */
    protected void checkExternalStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageWritable = true;
            storageReadable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageReadable = true;
            storageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            storageReadable = storageWritable = false;
        }
    }

    /**
     * Downloads the archive named by imagesLink into storagePath and publishes percentages for the
     * active row. Once back on the main thread, it starts extraction and marks the row finished.
     * Success or failure travels through downloadFailed, not through the returned string.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {

            try {
                checkExternalStorage();
                if (storageReadable && storageWritable) {
                    int count;
                    long total = 0;

                    // The connection is used only to read the content length. The bytes themselves
                    // come through a separate url.openStream() call.
                    URL url = new URL(BetterThink.serverUrl(imagesLink));
                    URLConnection conection = url.openConnection();

                    // getting file length
                    int lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream());
                    try {

                    // The last path segment is the file name, e.g. a link ending in tests/t12.zip
                    // gives t12.zip. When it contains .zip, imagesLink becomes that name so
                    // onPostExecute can rebuild storagePath + imagesLink.
                    String[] temp = imagesLink.split("/");
                    String name = temp[temp.length - 1];

                    if (name.contains(".zip")) {
                        imagesLink = name;
                        zipName = imagesLink;
                    }

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "path", "path= " + storagePath);

                    File f = new File(storagePath);
                    if (!f.isDirectory()) {
                        f.mkdirs();

                    }
                    // Bytes go first to name.part and are renamed to name only after a full write.
                    // An interrupted download therefore never leaves a file under the final name,
                    // which processTestResponse would treat as already downloaded.
                    File partFile = new File(storagePath + name + ".part");
                    OutputStream output = new FileOutputStream(partFile);
                    try {
                    byte data[] = new byte[4096];

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0) {
                            // The percentage is computed in long before the cast, e.g. 3,000,000
                            // of 6,000,000 bytes gives 50. With an unknown length of -1, or a zero
                            // length, nothing is published.
                            publishProgress((int) (total * 100 / lenghtOfFile));
                        }

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    } finally {
                        // closing streams
                        output.close();
                    }
                    // A failed rename becomes an IOException, which the outer catch turns into
                    // downloadFailed.
                    if (!partFile.renameTo(new File(storagePath + name))) {
                        throw new IOException("Could not store archive");
                    }
                    } finally {
                        input.close();
                    }
                    JSONObject object = new JSONObject();
                    object.put("message", "success");
                    return object.toString();
                } else {
                    downloadFailed = true;
                    return "";
                }

            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // context is cast to Activity here, so the adapter must be built with an Activity.
                // Nothing changes while that activity is finishing.
                if (!((Activity) context).isFinishing()) {


                    final String filename = storagePath + imagesLink;
                    final String targetDir = storagePath;

                    // Unzipping runs on its own thread to keep the main thread free. The row is
                    // marked available right away, before extraction ends.
                    if (!downloadFailed) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ZipExtractor in = new ZipExtractor(filename, targetDir);
                                in.extract();

                            }
                        }).start();
                    }

                    // The row is marked available and the lock released whether or not the
                    // download failed.
                    resetItemState(position);
                    isDownloading = false;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared here so an earlier failure cannot block extraction of this download.
            downloadFailed = false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int new_progress = progress[0];
            updateDownloadProgress(position, progress[0]);
        }
    }

    /**
     * Parses the test reply and stores it with a taken-test record. It then extracts an archive
     * already on disk, starts a download, or finishes at once when the reply has no images link.
     */
    private void processTestResponse(String apiResponse, int requestCode) {
        if (context == null) {
            return;
        }
        JSONObject data;
        try {
            String jsonBlob;
            data = new JSONObject(apiResponse);
            String timeText = CommonUtil.formatMinutes("" + data.getLong("total_time_in_sec"));
            jsonBlob = apiResponse;
            String testName = data.getString("test_name");
            // totalquestions arrives as a string. A non-numeric value throws
            // NumberFormatException, which the general catch turns into a freed row.
            int totalQuestions = Integer.parseInt(data.getString("totalquestions"));
            int isMockTest = 1;
            int defaultLanguage = 1;
            long totalTimeSeconds = data.getLong("total_time_in_sec");
            int isBackEnabled = data.getInt("enable_back_button");

            // The row is keyed by userId, selectedTestId and the category of the item at the
            // active position.
            dbHelper.insertTestJson(userId, items.get(position).getCategoryId(), selectedTestId, jsonBlob, isMockTest, defaultLanguage,
                    testName, totalQuestions, timeText, totalTimeSeconds, 0, 0, isBackEnabled);

            String test_taken_id = data.getString("test_taken_id");
            dbHelper.insertTtakenRecord(userId, selectedTestId, test_taken_id);
            this.imagesLink = data.getString("test_images_link");
            if (!imagesLink.equalsIgnoreCase("")) {
                String[] temp1 = imagesLink.split("/");
                String fileName = temp1[temp1.length - 1];
                File file = new File(storagePath + fileName);

                // An archive already under its final name is only extracted, with no download. The
                // .part naming means only complete archives can match here.
                if (file.exists()) {
                    final String filename = storagePath + fileName;
                    final String targetDir = storagePath;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipExtractor in = new ZipExtractor(filename, targetDir);
                            in.extract();

                        }
                    }).start();
                    resetItemState(position);
                    isDownloading = false;
                } else {

                    downloadTask = new DownloadTask();
                    downloadTask.execute();
                }
            } else {
                // An empty images link means there is nothing to fetch, so the row is finished at
                // once.
                resetItemState(position);
                isDownloading = false;
            }
        } catch (
                JSONException e
                ) {
            // JSON errors are reported along with the request parameters and the reply. Both catch
            // branches free the row so the download can be retried.
            e.printStackTrace();
            CommonUtil.sendErrorReport(context, requestCode, requestParams, apiResponse, e);
            restoreDownloadButton(position);
        } catch (
                Exception e
                ) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Upcoming Adapter", "=" + e.toString());
            e.printStackTrace();
            restoreDownloadButton(position);
        }
    }

    private void updateDownloadProgress(int position, int progress) {
        // The guard skips updates when the list is null or empty.
        if (context == null || items == null || items.size() == 0) {
            return;
        }
        // Flags the row as downloading at the given percentage and hides its download and test
        // buttons. Only that row is re-bound.
        items.get(position).setInProgress(true);
        items.get(position).setProgress(progress);
        items.get(position).setDownloadVisible(false);
        items.get(position).setTestAvailable(false);
        notifyItemChanged(position);

    }

    /**
     * Set when a download starts. It is cleared by restoreDownloadButton, by onPostExecute, or
     * next to resetItemState in processTestResponse, and the click handler reads it.
     */
    public boolean isDownloading = false;

    /**
     * Failure path: releases the lock and brings back the download icon, leaving testAvailable as
     * it was.
     */
    private void restoreDownloadButton(int position) {
        isDownloading = false;
        items.get(position).setInProgress(false);
        items.get(position).setDownloadVisible(true);
        notifyItemChanged(position);
    }

    /**
     * Success path: hides the download icon and sets testAvailable so the analysis button shows,
     * then re-binds every row. Callers clear isDownloading themselves.
     */
    private void resetItemState(int position) {
        if (context != null && items != null && items.size() != 0) {
            items.get(position).setDownloadVisible(false);
            items.get(position).setInProgress(false);
            items.get(position).setTestAvailable(true);
            notifyDataSetChanged();
        }
    }
}
