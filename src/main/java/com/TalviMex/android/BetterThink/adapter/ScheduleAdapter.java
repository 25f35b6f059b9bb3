/*
 * Binds a list of RecommendationItem rows to schedule list rows, choosing each row's icon, labels
 * and click actions by the item's type and handle, and runs test downloads one at a time. A
 * download click stores clickedPosition and sets the shared downloading flag, then either opens
 * TestInfo when the test json is already stored or sends a request whose reply returns through
 * onResult. handleTestJson stores the json and the test taken id, then either unzips an image
 * archive already on disk or starts MaterialDownloadTask, which streams the archive to a .part
 * file, reports percent progress and unzips it on a background thread. Progress and completion are
 * written into the item at clickedPosition, and notifyDataSetChanged then makes getView redraw the
 * row from the item's flags.
 */
package com.TalviMex.android.BetterThink.adapter;

import okhttp3.FormBody;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.model.RecommendationItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.test_platform.ZipExtractor;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.FileDownloader;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAdapter extends BaseAdapter implements ApiCallback {

    /**
     * MaterialDownloadTask.onPostExecute and UploadClickListener cast this to Activity, so those
     * paths need an Activity context.
     */
    Context context;
    // The database handler variable
    DatabaseManager dbHelper;

    /**
     * Test id of the row whose download button was last clicked with handle 1; handleTestJson
     * stores the downloaded json under this id.
     */
    public String selectedTestId;
    /**
     * Read once in the constructor and used in every resume_test, test_json and ttaken_table
     * filter and in the request params.
     */
    String userId;

    /**
     * Built only when the clicked test's json is already stored, so TestInfo opens without a
     * download.
     */
    private Intent testIntent;

    // This variable is used to set a flag to indicate whether this is a mock test or not
    int mockFlag;

    /**
     * The constructor replaces this with the caller's list, so the caller and this adapter hold
     * the same item objects, and the download flags are written into those objects.
     */
    List<RecommendationItem> items = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Set to 1 when a test json request is sent.
     */
    int downloadState;

    // The download directory (where all the downloaded data will lie)
    private String downloadDir;
    /**
     * One flag for the whole adapter: it is set on a download click and cleared when the reply
     * fails, the archive is handled or the stored test opens. While it is true, any other download
     * click only shows a toast.
     */
    public boolean downloading = false;

    /**
     * Started only from handleTestJson, when the image archive is not yet in downloadDir.
     */
    private MaterialDownloadTask downloadTask;
    /**
     * Server path of the image archive from the test json. doInBackground cuts it to the bare file
     * name when that name contains .zip, and onPostExecute builds the local archive path from it.
     */
    private String imageLink;
    private String zipFileName;
    /**
     * Shared between onPreExecute, doInBackground and onPostExecute: it is reset before each run
     * and, when set, stops extraction.
     */
    boolean downloadFailed;
    /**
     * Row index of the download in progress; every progress and reset update goes to this index,
     * and the downloading guard stops a second click from moving it mid-download.
     */
    int clickedPosition;

    // External storage state flags
    boolean externalReadable = false;
    /**
     * Filled by updateStorageState before each archive download; the file is only written when
     * both are true.
     */
    boolean externalWritable = false;

    // Request params when the test json is to be downloaded
    FormBody.Builder requestParams;


    public ScheduleAdapter(Context context, List<RecommendationItem> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
        // get the database handler
        dbHelper = CommonUtil.getDatabase(context);
        // Empty-or-missing handling depends on PreferenceHelper; whatever comes back is used
        // unchanged in queries and request params.
        userId = PreferenceHelper.getString(context, "beta_id");

        // File names are appended straight to this string, as in downloadDir + "imgs.zip", with no
        // separator added.
        downloadDir = CommonUtil.getAppDataDir(context);
    }

    /**
     * Turns any value into a quoted, escaped SQL string literal through String.valueOf, so a null
     * id becomes the text 'null' rather than SQL NULL. Every where-clause built in this class goes
     * through it.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Parses the test json reply and stores it together with its test taken id for the clicked
     * item, then makes the images available. An empty test_images_link ends the download at once;
     * otherwise the link's last path segment is looked for in downloadDir. For example, link
     * a/b/imgs.zip checks downloadDir + imgs.zip and either unzips it or starts
     * MaterialDownloadTask to fetch it. On any failure the clicked row shows its download button
     * again.
     */
    private void handleTestJson(String response, int requestCode) {

        // Stores the test json, then extracts or downloads the test images
        try {

            JSONObject responseObj = new JSONObject(response);
            // The duration is kept twice: once formatted by formatMinutes and once as raw seconds
            // in the insert below.
            String time = CommonUtil.formatMinutes("" + responseObj.getLong("total_time_in_sec"));
            String testName = responseObj.getString("test_name");
            // The count arrives as a string; a non-numeric value throws NumberFormatException,
            // which lands in the generic catch and sends no error report.
            int totalQuestions = Integer.parseInt(responseObj.getString("totalquestions"));

            // Insert the json in the database
            dbHelper.insertTestJson(userId, items.get(clickedPosition).getMainCatId(),
                    selectedTestId, response.toString(), 1, 1,
                    testName, totalQuestions, time, responseObj.getLong("total_time_in_sec"), 0,
                    1, responseObj.getInt("enable_back_button"));

            // Store the test taken id in the taken table
            String ttaken_id = responseObj.getString("test_taken_id");
            dbHelper.insertTtakenRecord(userId, selectedTestId, ttaken_id);

            imageLink = responseObj.getString("test_images_link");
            if(!imageLink.equalsIgnoreCase("")){
                // First check if this link zip file already exists in our download path or not
                String[] strings = imageLink.split("/");
                final String fileName = strings[strings.length - 1];

                // If not then download it
                File file = new File(downloadDir + fileName);
                final String dir = downloadDir;
                // The archive is already on disk, so it is only extracted. The row is reset right
                // away and does not wait for the extraction thread.
                if(file.exists()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipExtractor extractor = new ZipExtractor(downloadDir + fileName, dir);
                            extractor.extract();
                        }
                    }).start();
                    resetItemState(clickedPosition);
                    downloading = false;
                }else {
                    // The task reads imageLink, downloadDir and clickedPosition from the adapter
                    // while it runs, not from values passed in.
                    downloadTask = new MaterialDownloadTask();
                    downloadTask.execute();
                }
            }else{
                resetItemState(clickedPosition);
                downloading = false;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.sendErrorReport(context, requestCode, requestParams, response, e);
            downloading = false;
            items.get(clickedPosition).setDownloadVisible(true);
            items.get(clickedPosition).setDownloading(false);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            downloading = false;
            items.get(clickedPosition).setDownloadVisible(true);
            items.get(clickedPosition).setDownloading(false);
            notifyDataSetChanged();
        }
    }

    /**
     * A mounted state makes storage readable and writable, a read-only mount makes it readable
     * only, and any other state makes it neither.
     */
    protected void updateStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalReadable = externalWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalReadable = true;
            externalWritable = false;
        } else {
            externalReadable = externalWritable = false;
        }
    }

    /**
     * Downloads the archive named by imageLink into downloadDir; the String params passed to
     * execute are not read. doInBackground runs off the UI thread, while onProgressUpdate and
     * onPostExecute run on it and update the item at clickedPosition.
     */
    class MaterialDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A percent from 0 to 100 computed in doInBackground, only published when the server
            // gave a content length.
            int value = values[0];

            setItemProgress(clickedPosition, value);

        }

        @Override
        protected void onPostExecute(String s) {
            // The result string is not used; the outcome is read from downloadFailed.
            super.onPostExecute(s);

            try {
                // This check is to ensure if the activity got finished before ending of asynctask
                if (!((Activity) context).isFinishing()) {

                    // Because doInBackground cut imageLink to the bare name for .zip files, link
                    // a/b/imgs.zip gives downloadDir + imgs.zip, the renamed archive.
                    final String fileName = downloadDir + imageLink;
                    final String dir = downloadDir;

                    // Unzip it in the folder with the downloaded file
                    if (!downloadFailed) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ZipExtractor zipExtractor = new ZipExtractor(fileName, dir);
                                zipExtractor.extract();
                            }
                        }).start();
                    }
                    // This runs whether or not the download failed, so the row switches to its
                    // take test state in both cases.
                    resetItemState(clickedPosition);
                    downloading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is an adapter field, so it has to be cleared here or an earlier failure
            // would block this run's extraction.
            downloadFailed = false;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Storage is checked at download time, not at construction, because it can be
                // unmounted in between.
                updateStorageState();
                if (externalReadable && externalWritable) {
                    int count;
                    long total = 0;
                    // BetterThink.serverUrl builds the full address from the relative imageLink.
                    URL url = new URL(BetterThink.serverUrl(imageLink));
                    URLConnection conection = url.openConnection();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int lenghtOfFile = conection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = null;
                    try {
                        String[] strings = imageLink.split("/");

                        String name = strings[strings.length - 1];
                        // Only .zip names rewrite imageLink, which is what onPostExecute uses to
                        // find the archive.
                        if (name.contains(".zip")) {
                            imageLink = name;
                            zipFileName = imageLink;
                        }

                        // Create all required folders
                        File dir = new File(downloadDir);
                        if (!dir.isDirectory()) {
                            // Create the structure dir if not
                            dir.mkdirs();
                        }

                        // Data goes to a .part file and is renamed only after a full copy. The
                        // exists() check in handleTestJson therefore only finds complete archives,
                        // and an interrupted download does not count as done.
                        File partFile = new File(downloadDir + name + ".part");
                        output = new FileOutputStream(partFile);

                        byte data[] = new byte[4096];

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            if (lenghtOfFile > 0) {
                                // Computed in long arithmetic; for example, 3000 bytes read of
                                // 12000 gives 100 * 3000 / 12000 = 25.
                                publishProgress((int) (100L * total / lenghtOfFile));
                            }
                            // writing data to file
                            output.write(data, 0, count);
                        }

                        // flushing output
                        output.flush();
                        // The stream has to be closed before renameTo; closing it again in finally
                        // has no effect on an already closed FileOutputStream.
                        output.close();
                        if (!partFile.renameTo(new File(downloadDir + name))) {
                            // This exception is caught below and sets downloadFailed, so no
                            // extraction follows.
                            throw new IOException("Could not store archive");
                        }
                    } finally {
                        // closing streams
                        if (output != null) {
                            output.close();
                        }
                        input.close();
                    }

                    // Any non-empty string marks success here; onPostExecute decides by
                    // downloadFailed only.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "success");

                    return jsonObject.toString();
                } else {
                    // There is some problem in storing the downloaded file
                    downloadFailed = true;
                }

            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
            }

            // Reached after a storage failure or any exception, both of which have already set
            // downloadFailed.
            return "";
        }
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {

        // 118 is the test json request
        if (requestCode == 118) {
            if (!response.toString().isEmpty()) {

                handleTestJson(response, requestCode);

            } else {
                // The failure reset also hides take test, unlike the catch paths in
                // handleTestJson.
                downloading = false;
                items.get(clickedPosition).setDownloadVisible(true);
                items.get(clickedPosition).setDownloading(false);
                items.get(clickedPosition).setTakeTestVisible(false);
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Marks the download finished for one row: the download button is hidden and take test is
     * shown. It does nothing for a null context or an empty list; otherwise position must be in
     * range.
     */
    private void resetItemState(int position) {
        if (context != null) {
            if (items != null && items.size() != 0) {
                items.get(position).setDownloadVisible(false);
                items.get(position).setDownloading(false);
                items.get(position).setTakeTestVisible(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts one row into its in-progress state with the given percent, hiding both buttons; getView
     * turns the percent into the progress bar state.
     */
    private void setItemProgress(int position, int progress) {
        if (context != null) {
            if (items != null && items.size() != 0) {
                items.get(position).setDownloading(true);
                items.get(position).setProgress(progress);
                items.get(position).setDownloadVisible(false);
                items.get(position).setTakeTestVisible(false);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, so a reused view keeps its ViewHolder in the tag, and every
        // visibility a type changes must be reset for other types.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommendation_schecule_row, parent, false);

            holder = new ViewHolder();
            holder.circleView = (TextView) convertView.findViewById(R.id.circle);
            holder.testNameView = (TextView) convertView.findViewById(R.id.test_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.test_status);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.test_description);

            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.monthView = (TextView) convertView.findViewById(R.id.tv_month);
            holder.calendarLayout = (LinearLayout) convertView.findViewById(R.id.calendar);
            holder.takeTestButton = (TextView) convertView.findViewById(R.id.take_test);
            holder.downloadButton = (ImageView) convertView.findViewById(R.id.download);

            holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.download_progress);
            holder.textView = (TextView) convertView.findViewById(R.id.text);

            holder.playButton = (TextView) convertView.findViewById(R.id.play_cz);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.testNameView.setText(items.get(position).getName());
        CommonUtil.setViewTypeface(context, holder.testNameView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);

        holder.statusView.setText(items.get(position).getStatus());
        // If no text then just remove this piece
        holder.statusView.setVisibility(items.get(position).getStatus().trim().isEmpty() ? View.GONE : View.VISIBLE);
        // Defaults for recycled rows; types 2 to 6 then hide or show these again.
        holder.descriptionView.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.GONE);
        holder.calendarLayout.setVisibility(View.VISIBLE);
        holder.dateView.setVisibility(View.VISIBLE);
        holder.monthView.setVisibility(View.VISIBLE);

        // Type 2 is homework material
        if (items.get(position).getType() == 2) {

            // In downloading material download progress will be shown and once downloaded
            // the progress will be hidden
            if (items.get(position).isDownloading()) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
                if (items.get(position).isDownloading()) {
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.takeTestButton.setVisibility(View.GONE);
                    if (items.get(position).getProgress() <= 0) {
                        holder.downloadProgress.setIndeterminate(true);
                    } else {
                        holder.downloadProgress.setIndeterminate(false);
                        holder.downloadProgress.setProgress(0);
                        holder.downloadProgress.setMax(100);
                        holder.takeTestButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);

                        holder.downloadProgress.setProgress(items.get(position).getProgress());
                        holder.downloadProgress.setIndeterminate(false);
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.textView.setText(items.get(position).getProgress() + " %");

                        // If download is complete then show the take test button
                        if (items.get(position).getProgress() >= 99) {
                            holder.textView.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.GONE);
                            holder.downloadProgress.setVisibility(View.GONE);
                            holder.takeTestButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                holder.textView.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.takeTestButton.setVisibility(View.VISIBLE);
            }

            // This runs after the progress block, so the item's downloadVisible flag decides the
            // download button's final visibility.
            if (items.get(position).isDownloadVisible()) {
                holder.downloadButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.GONE);
            }


            // For homework the take test will change as per the
            // status of the material resume, upload and take test
            if (items.get(position).isTakeTestVisible()) {
                holder.takeTestButton.setVisibility(View.VISIBLE);

                if (dbHelper.countRows("resume_test", "test_id = " + sqlLiteral(items.get(position).getTestId())
                        + " AND user_id = " + sqlLiteral(userId)) > 0) {
                    String value = dbHelper.getFirstValue("resume_test",
                            "test_clicked_as_finished",
                            "test_id = " + sqlLiteral(items.get(position).getTestId()) + " AND " +
                                    "user_id = " + sqlLiteral(userId));
                    // check if this was clicked as finished or not
                    if (value.equalsIgnoreCase("1")) {
                        holder.takeTestButton.setText("Upload");
                    } else {
                        holder.takeTestButton.setText("Resume");
                    }
                } else {
                    holder.takeTestButton.setText("Take Test");
                }

            } else {
                holder.takeTestButton.setVisibility(View.GONE);
            }

        }


        // A second type 2 pass sets the circle label and the take test click action; the block
        // above only chose visibility and text.
        if (items.get(position).getType() == 2) {
            holder.circleView.setText("HW");
            CommonUtil.setViewTypeface(context, holder.circleView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.BOLD);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.circleView.setBackground(ContextCompat.getDrawable(context, R.drawable.new_circle_green));
            } else {
                holder.circleView.setBackgroundResource(R.drawable.new_circle_green);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.calendarLayout.setBackground(null);
            } else {
                holder.calendarLayout.setBackgroundDrawable(null);
            }

            // Handle 0 opens the material as a web link
            if (items.get(position).getHandle() == 0) {
                holder.takeTestButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebLink.class);
                        intent.putExtra("link", items.get(position).getLink());
                        intent.putExtra("header_txt", items.get(position).getName());
                        intent.putExtra("is_header", items.get(position).getIsHeader());
                        context.startActivity(intent);
                    }
                });
            } else {
                // Now here if the test is resume or not that is checked

                if (dbHelper.countRows("resume_test", "test_id = " + sqlLiteral(items.get(position).getTestId()) + " AND user_id = " + sqlLiteral(userId)) > 0) {
                    String value = dbHelper.getFirstValue("resume_test", "test_clicked_as_finished", "test_id = " + sqlLiteral(items.get(position).getTestId()) + " AND user_id = " + sqlLiteral(userId));
                    if (value.equalsIgnoreCase("1")) {
                        holder.takeTestButton.setText("Upload");
                        holder.takeTestButton.setOnClickListener(new UploadClickListener(this, position));

                    } else {
                        holder.takeTestButton.setText("Resume");
                        holder.takeTestButton.setOnClickListener(new TestClickListener(this, position));
                    }
                } else {
                    holder.takeTestButton.setText("Take Test");
                    holder.takeTestButton.setOnClickListener(new InfoClickListener(this, position));
                }
            }

            holder.calendarLayout.setVisibility(View.GONE);
            holder.monthView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);

        } else if (items.get(position).getType() == 1) {

            // Type 1 rows keep the calendar and fill the date and month from the item.
            holder.circleView.setText("WS");
            CommonUtil.setViewTypeface(context, holder.circleView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.BOLD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.circleView.setBackground(ContextCompat.getDrawable(context, R.drawable.new_circle_blue));
            } else {
                holder.circleView.setBackgroundResource(R.drawable.new_circle_blue);
            }

            holder.dateView.setText(items.get(position).getDate());
            CommonUtil.setViewTypeface(context, holder.dateView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.BOLD);
            holder.monthView.setText(items.get(position).getMonth());
            CommonUtil.setViewTypeface(context, holder.monthView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        } else if (items.get(position).getType() == 3) {

            // Type 3 rows show only a fixed image in the circle, with no label and no date.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.calendarLayout.setBackground(null);
            } else {
                holder.calendarLayout.setBackgroundDrawable(null);
            }

            holder.circleView.setBackgroundResource(R.drawable.bt_50);
            holder.circleView.setText("");

            holder.dateView.setVisibility(View.GONE);
            holder.monthView.setVisibility(View.GONE);
        } else if (items.get(position).getType() == 4) {

            // Logs each type 4 bind at error level, with the item's name and position.
            com.TalviMex.android.BetterThink.util.CommonUtil.logMessage(com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel.ERROR,"position",items.get(position).getName() + " at "+position);
            holder.calendarLayout.setBackgroundResource(R.drawable.pdf);
            // charAt(0) throws StringIndexOutOfBoundsException for an empty name, and the same
            // holds for type 5.
            holder.circleView.setText("" + items.get(position).getName().charAt(0));

            holder.monthView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            holder.calendarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Building the FileDownloader is the whole action here; the file name is the
                    // link's last path segment, so a link a/b/notes.pdf gives notes.pdf.
                    if (NetworkChecker.getInstance(context).isOnline()) {
                        String[] strings = items.get(position).getLink().split("/");
                        String fileName = strings[strings.length - 1];
                        FileDownloader downloader = new FileDownloader(context, fileName, items.get(position).getLink());
                    } else {
                        CommonUtil.showShortToast(context, "Please check your internet connection");
                    }
                }
            });

        }else if(items.get(position).getType()==5){

            holder.calendarLayout.setBackgroundResource(R.drawable.video);
            holder.circleView.setText("" + items.get(position).getName().charAt(0));

            holder.monthView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            holder.calendarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkChecker.getInstance(context).isOnline()) {
                        // The item's link is passed as video_link; nothing is played when offline.
                        context.startActivity(new Intent(context, VideoPlayerExo.class).putExtra("video_link", items.get(position).getLink()));
                    } else {
                        CommonUtil.showShortToast(context, "Please check your internet connection");
                    }
                }
            });

        }else if (items.get(position).getType() == 6) {

            holder.circleView.setText("CZ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.circleView.setBackground(ContextCompat.getDrawable(context, R.drawable.new_circle_red));
            } else {
                holder.circleView.setBackgroundResource(R.drawable.new_circle_red);
            }

            holder.playButton.setVisibility(View.VISIBLE);
            holder.calendarLayout.setVisibility(View.GONE);
            holder.monthView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a fixed server page with get_auto_login set to 1; the item's own link
                    // is not used.
                    if (NetworkChecker.getInstance(context).isOnline()) {
                        Intent intent = new Intent(context, WebLinkNew.class);
                        intent.putExtra("link", "/mobile/challenge_zone.php");
                        intent.putExtra("header_txt", "Challange Zone");
                        intent.putExtra("get_auto_login", 1);
                        context.startActivity(intent);
                    } else {
                        CommonUtil.showShortToast(context, "Please check your internet connection");
                    }
                }
            });

        }

        // Set for every type. Only handle 1 goes through the download path; any other handle opens
        // the item link in WebLink.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.get(position).getHandle() == 1) {
                    selectedTestId = items.get(position).getTestId();

                    dbHelper.countRows("test_json", "user_id= " + sqlLiteral(userId));
                    // Only one test may download at a time across the whole list, because
                    // clickedPosition and the task fields are shared.
                    if (downloading) {
                        CommonUtil.showShortToast(context, "Please wait another test is downloading....");
                        return;
                    }

                    // Hide the buttons so that other tests are not
                    // downloaded at the same time
                    downloading = true;
                    // Saved before any request, so that onResult and the download task update this
                    // row.
                    clickedPosition = position;
                    holder.takeTestButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);

                    // A stored json means no download: the stored record's isMock and language are
                    // brought in line with this item, and TestInfo opens at once.
                    int count1 = dbHelper.countRows("test_json", "test_id = " + sqlLiteral(items.get(position).getTestId()) + " AND user_id = " + sqlLiteral(userId));
                    if (count1 > 0) {
                        testIntent = new Intent(context, TestInfo.class);
                        testIntent.putExtra("btn", "Start");
                        testIntent.putExtra("test_id", "" + items.get(position).getTestId());
                        testIntent.putExtra("isMock", items.get(position).getMockFlag());
                        testIntent.putExtra("lang", 1);

                        ContentValues values = new ContentValues();
                        values.put("isMock", items.get(position).getMockFlag());
                        values.put("language", "1");
                        dbHelper.updateRecords("test_json", values, "test_id = " + sqlLiteral(items.get(position).getTestId()) + " AND user_id = " + sqlLiteral(userId), null);

                        context.startActivity(testIntent);
                        // Clearing the flag and redrawing shows the buttons hidden above again.
                        downloading = false;
                        notifyDataSetChanged();
                        return;
                    }

                    // If the test is not downloaded then start with the downloading
                    if (NetworkChecker.getInstance(context).isOnline()) {
                        mockFlag = items.get(position).getMockFlag();
                        // The download state is for download of test
                        downloadState = 1;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        holder.downloadProgress.setIndeterminate(true);

                        requestParams = new FormBody.Builder();
                        requestParams.add("test_id", items.get(position).getTestId());
                        requestParams.add("isChallenge", "false");
                        requestParams.add("user_id", userId);

                        ApiTask apiTask = BetterThink.getInstance().createApiTask();
                        // Request code 118 sends the reply to the test json branch of onResult,
                        // with this adapter as the callback.
                        apiTask.configure(context, "https://services.prep-portal.example/app/exam_prep_app_upgraded/exam_prep.php/" + "test_json", requestParams, 118, ScheduleAdapter.this);
                        apiTask.execute();
                    } else {
                        // Offline: no request is made, and the redraw shows the hidden buttons
                        // again.
                        downloading = false;
                        notifyDataSetChanged();
                    }
                }else{
                    Intent intent = new Intent(context, WebLink.class);
                    intent.putExtra("link", items.get(position).getLink());
                    intent.putExtra("header_txt", items.get(position).getName());
                    intent.putExtra("is_header", items.get(position).getIsHeader());
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one row's views in its tag, so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView circleView;
        TextView testNameView;
        TextView statusView;
        TextView descriptionView;
        TextView dateView;
        TextView monthView;
        LinearLayout calendarLayout;
        TextView takeTestButton;
        ImageView downloadButton;
        ProgressBar downloadProgress;
        TextView textView;
        TextView playButton;
    }

}
