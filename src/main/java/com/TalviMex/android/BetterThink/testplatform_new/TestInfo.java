/*
 * Shows a test's summary (name, total time, one row per section and a Start or Resume button) and
 * prepares its image archive before the test screen opens. onCreate parses a stored test JSON when
 * one exists for this user with test_started 0; otherwise it calls loadTestFromServer, whose reply
 * reaches onResult and then parseTestJson. parseTestJson saves the test to the database and fills
 * the list. Only the server path then requests the image archive, and onResult either extracts an
 * archive already in cacheDir or runs ImageDownloadTask, which downloads it and hands it to
 * ZipExtractor. The start button, after an optional language choice, calls startTest, which flags
 * the test as started and opens TestPlatform.
 */
package com.TalviMex.android.BetterThink.testplatform_new;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.test_platform.ZipExtractor;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.CommonUtil.FontType;
import com.TalviMex.android.BetterThink.util.CommonUtil.ViewType;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestInfo extends AppCompatActivity implements ApiCallback {

    View footerView;
    String testName, testId, testTakenId;
    int totalQuestions;
    /**
     * Directory prefix for the image archive and its extracted files; file names are appended to
     * it without a separator.
     */
    String cacheDir;
    boolean storageReadable = false, storageWritable = false;
    Button startButton;
    int resumeCount;
    FormBody.Builder requestParams;
    /**
     * Set by ImageDownloadTask on its background thread and read in onPostExecute to choose
     * between the error dialog and extraction.
     */
    boolean downloadFailed;
    JSONObject testJson;
    ListView sectionList;
    /**
     * imageLink starts as the full link from the image reply; during download, a name containing
     * .zip replaces it with the bare file name.
     */
    String imageLink, zipFileName, zipImagesUrl;
    DatabaseManager database;
    ImageView noNetworkView;
    TextView timeText, nameText, questionCountText, markingSchemeText;
    ApiTask testTask, imageTask;
    AlertDialog languageDialog;
    RelativeLayout contentLayout;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Built by startTest and also launched by the onResult branch that receives a new
     * test_taken_id.
     */
    Intent startIntent;
    String totalTimeText;

    @Override
    public void onBackPressed() {

        // Called right after super finishes the activity, so the exit uses the slide animation
        // instead of the default one.
        super.onBackPressed();

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info_new);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contentLayout = findViewById(R.id.testInfo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        final Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle("Test Info");

        noNetworkView = findViewById(R.id.no_network);
        // Tapping the no-network image retries the whole server load, which shows the image again
        // if the device is still offline.
        noNetworkView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadTestFromServer();
                    }
                }
        );

        database = CommonUtil.getDatabase(this);
        progressDialog = new ProgressDialog(this);

        cacheDir = CommonUtil.getAppDataDir(this);

        nameText = findViewById(R.id.nametest);
        timeText = findViewById(R.id.timetotal);
        questionCountText = findViewById(R.id.questioncount);
        questionCountText.setVisibility(View.GONE);

        CommonUtil.setViewTypeface(TestInfo.this, nameText, ViewType.TEXTVIEW, FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(TestInfo.this, timeText, ViewType.TEXTVIEW, FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(TestInfo.this, questionCountText, ViewType.TEXTVIEW, FontType.CALIBRI, 0);

        sectionList = findViewById(R.id.section_list);
        // The start button and the marking scheme sit in a separately inflated footer. It is added
        // as a non-selectable list footer, so it scrolls below the section rows.
        footerView = LayoutInflater.from(this).inflate(R.layout.test_info_footer, null);
        footerView.setBackgroundColor(getResources().getColor(R.color.white));
        startButton = footerView.findViewById(R.id.startbtn);
        // This label from the extras is replaced a few lines below by Start or Resume.
        startButton.setText(getIntent().getExtras().getString("btn"));

        CommonUtil.setViewTypeface(TestInfo.this, startButton, ViewType.BUTTON, FontType.CALIBRI, 0);

        markingSchemeText = footerView.findViewById(R.id.markingScheme1);
        CommonUtil.setViewTypeface(TestInfo.this, markingSchemeText, ViewType.TEXTVIEW, FontType.CALIBRI, 0);

        sectionList.addFooterView(footerView, null, false);

        testId = getIntent().getStringExtra("test_id");

        zipImagesUrl = "https://services.examprep.example/app/exam_prep_app_upgraded/exam_prep.php/zip_images";

        // use the stored test json if the test has not been started, else fetch it
        if (database.countRows("test_json", "test_id like '" + testId + "' AND user_id = '" + PreferenceHelper.getString(this, "beta_id") + "' AND test_started=0") > 0) {
            // Parsed with loadImages false, so this path makes no image request; only the server
            // reply in onResult passes true.
            parseTestJson(database.getFirstValue("test_json", "Jsonstring", "test_id like '" + testId + "' AND user_id = '" + PreferenceHelper.getString(this, "beta_id") + "' AND test_started=0"), false);
        } else {
            // Reached when no unstarted stored copy exists, which includes every visit after
            // startTest has set test_started to 1.
            loadTestFromServer();
        }

        //chk the button visibility
        resumeCount = database.countRows("resume_test", "test_id like '" + testId + "' AND user_id = '" + PreferenceHelper.getString(this, "beta_id") + "'");
        // Any resume_test row for this test and user makes the button read Resume; zero rows means
        // a fresh start.
        if (resumeCount <= 0) {
            startButton.setText("Start");
        } else {
            startButton.setText("Resume");
        }


        startButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the lang extra equals 2, a dialog offers a choice: English starts
                        // with languageFlag true, Hindi with false, and the cross icon only closes
                        // the dialog. Any other value starts directly with true.
                        if (getIntent().getExtras().getInt("lang") == 2){
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TestInfo.this);
                            View mView = getLayoutInflater().inflate(R.layout.language_dialog,null);
                            CustomTextView crossIcon = mView.findViewById(R.id.cross_icon);
                            crossIcon.setTypeface(CommonUtil.getTypeface(TestInfo.this,FontType.ICON_FONT));
                            Button englishButton = mView.findViewById(R.id.english);
                            Button hindiButton = mView.findViewById(R.id.hindi);
                            dialogBuilder.setView(mView);
                            languageDialog = dialogBuilder.create();
                            // The dialog cannot be dismissed by back or an outside touch, only by
                            // one of its three buttons.
                            languageDialog.setCancelable(false);
                            languageDialog.setCanceledOnTouchOutside(false);
                            crossIcon.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            languageDialog.dismiss();
                                        }
                                    }
                            );
                            englishButton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            languageDialog.dismiss();
                                            startTest(true);

                                        }
                                    }
                            );

                            hindiButton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            languageDialog.dismiss();
                                            startTest(false);
                                        }
                                    }
                            );
                            languageDialog.show();
                        }else{
                            startTest(true);
                        }
                    }
                }
        );

    }

    /**
     * Sets both flags from the external storage state: mounted gives read and write, mounted
     * read-only gives read only, and any other state gives neither. ImageDownloadTask proceeds
     * only when both are true.
     */
    protected void checkStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageWritable = true;
            storageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            storageReadable = true;
            storageWritable = false;
        } else {
            storageWritable = false;
            storageReadable = false;
        }
    }

    /**
     * Reads the summary fields, records the test and its test_taken_id in the database, then fills
     * the header and the section list. With loadImages true it also requests the image archive. A
     * missing or malformed field throws JSONException, which shows a snackbar and sends an error
     * report. A non-numeric count string throws NumberFormatException, which is only printed.
     */
    private void parseTestJson(String response, boolean loadImages) {
        JSONObject json = new JSONObject();
        try {
            testJson = new JSONObject(response);
            Integer totalSections = Integer.parseInt(testJson.getString("totalsections"));
            totalTimeText = CommonUtil.formatMinutes(testJson.getLong("total_time_in_sec") + "");
            testName = testJson.getString("test_name");
            totalQuestions = Integer.parseInt(testJson.getString("totalquestions"));
            Long totalDurationSec = testJson.getLong("total_time_in_sec");
            // The database rows are written before any view is filled, so a stored copy exists
            // even if reading the sections fails afterwards.
            testTakenId = testJson.getString("test_taken_id");

            //create the test entry
            database.insertTestJson(PreferenceHelper.getString(this, "beta_id"), getIntent().getExtras().getString(""), testId,
                    response.toString(), 1, 1, testName, totalQuestions,
                    totalTimeText, testJson.getLong("total_time_in_sec"), 0, getIntent().getExtras().getInt("came_from_upcoming"),testJson.getInt("enable_back_button"));
            //create ttaken entry
            database.insertTtakenRecord(PreferenceHelper.getString(this, "beta_id"), testId, testTakenId);

            nameText.setText(testName);
            questionCountText.setText(String.valueOf(totalQuestions) + " questions");
            timeText.setText(totalTimeText);

            JSONArray sections = testJson.getJSONArray("sections");

            ArrayList<SectionItem> data = new ArrayList<>();
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                SectionItem sectionItem = new SectionItem();
                // Sections are numbered from 1, so the first row is labelled 'Sec 1: ' followed by
                // its name.
                sectionItem.setName("Sec " + (i + 1) + ": " + section.getString("name"));
                sectionItem.setQuestions(section.getString("questions"));
                sectionItem.setSectionMarks(section.getString("section_marks"));
                sectionItem.setIncorrect(section.getString("incorrect"));
                sectionItem.setTime(CommonUtil.formatMinutes(section.getString("time_sec") + ""));
                data.add(sectionItem);
            }

            SectionAdapter adapter = new SectionAdapter(this, data);
            sectionList.setAdapter(adapter);
            // The image request sends the lang extra and the test id. When offline, the content is
            // hidden and the retry image is shown, and tapping it reloads the whole test rather
            // than only the images.
            if (loadImages) {
                requestParams = new FormBody.Builder();
                requestParams.add("lang_id", "" + getIntent().getExtras().getInt("lang"));
                requestParams.add("test_id", testId);
                if (NetworkChecker.getInstance(this).isOnline()) {
                    imageTask = new ApiTask();
                    imageTask.configure(this, zipImagesUrl, requestParams, 119, this);
                    imageTask.execute();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.showSnackbar(contentLayout, "Something went wrong");
            // Reported under the same code that loadTestFromServer uses, together with the latest
            // requestParams, which is still null when only the stored copy was parsed.
            CommonUtil.sendErrorReport(this, 118, requestParams, response, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the button and relabels it, so repeated taps cannot launch the test twice. It then
     * builds the TestPlatform intent from this screen's extras, sets test_started to 1 for this
     * user and test, opens the test and closes this screen. The flag stops onCreate from reusing
     * the stored JSON on a later visit.
     */
    private void startTest(boolean isEnglish) {
        startButton.setClickable(false);
        startButton.setText("Please Wait..");
        startIntent = new Intent(TestInfo.this, TestPlatform.class);
        startIntent.putExtra("test_id", testId);
        startIntent.putExtra("boolFlag", true);
        startIntent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
        startIntent.putExtra("lang", getIntent().getExtras().getInt("lang"));
        startIntent.putExtra("languageFlag",isEnglish);
        startIntent.putExtra("testattempted", "");
        startIntent.putExtra("", getIntent().getExtras().getString(""));
        startIntent.putExtra("ttaken_id", testTakenId);

        //set test start to true
        ContentValues testJsonValues = new ContentValues();
        testJsonValues.put("test_started", 1);
        database.updateRecords("test_json", testJsonValues, "user_id = '" + PreferenceHelper.getString(this, "beta_id") + "' AND test_id = '" + testId + "'", null);

        startActivity(startIntent);
        finish();
    }

    /**
     * Posts the test id, a false challenge flag and the user id; the reply arrives in onResult
     * with request code 118. The content and the retry image stay hidden while the loading
     * indicator runs.
     */
    private void loadTestFromServer() {
        if (NetworkChecker.getInstance(this).isOnline()) {

            requestParams = new FormBody.Builder();
            requestParams.add("test_id", testId);
            requestParams.add("isChallenge", "false");
            requestParams.add("user_id", PreferenceHelper.getString(this, "beta_id"));

            testTask = new ApiTask();
            testTask.configure(this, "https://services.examprep.example/app/exam_prep_app_upgraded/exam_prep.php/" + "test_json", requestParams, 118, this);
            contentLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            CommonUtil.showLoading(this, testTask, "loading", false, false);
            testTask.execute();
        } else {
            contentLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {
        // Any non-empty reply is parsed; an empty one ends in an error dialog whose button closes
        // the screen.
        if (requestCode == 118) {
            if (!response.toString().isEmpty()) {
                parseTestJson(response, true);
            } else {
                CommonUtil.showAlertDialog(TestInfo.this, "Error", "Something went wrong", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtil.alertDialog.dismiss();
                        finish();
                    }
                }, 1);
            }
        } else if (requestCode == 119) {
            // The content is shown again and the loading dialog dismissed whatever the reply
            // contains.
            contentLayout.setVisibility(View.VISIBLE);
            CommonUtil.dismissDialogs();
            if (!response.toString().isEmpty()) {

                try {
                    final JSONObject jobject = new JSONObject(response);

                    if (jobject.getInt("success") == 0) {
                        // A success of 0 whose message mentions 'No images' is passed over
                        // silently; any other message is shown after HTML decoding.
                        if (!jobject.getString("message").contains("No images")) {
                            CommonUtil.showSimpleAlert(TestInfo.this, "", "" + Html.fromHtml(jobject.getString("message")));
                        }
                    } else {

                        imageLink = jobject.getString("link");
                        String[] downloadBits = imageLink.split("/");
                        // The archive name is the last '/' segment of the link, so
                        // 'a/b/images.zip' gives 'images.zip', which is then looked up directly
                        // under cacheDir.
                        String zipFileName = downloadBits[downloadBits.length - 1];
                        File zipDir = new File(cacheDir + zipFileName);
                        // Downloads are written to a .part file and renamed only when complete, so
                        // an archive found under its final name is extracted without downloading
                        // it again.
                        if (zipDir.exists()) {
                            ZipExtractor zipExtractor = new ZipExtractor(cacheDir + zipFileName, cacheDir);
                            zipExtractor.extract();
                        } else {
                            new ImageDownloadTask().execute();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                CommonUtil.showAlertDialog(TestInfo.this, "Error", "Something went wrong", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtil.alertDialog.dismiss();
                        finish();
                    }
                }, 1);
            }
        } else if (requestCode == 174) {
            // On success, the returned test_taken_id replaces the current one and is recorded
            // before startIntent launches the test.
            contentLayout.setVisibility(View.VISIBLE);
            CommonUtil.dismissDialogs();
            if (!response.toString().isEmpty()) {
                try {
                    final JSONObject res = new JSONObject(response);
                    if (res.getInt("success") == 0) {
                        CommonUtil.showSimpleAlert(this, "", "" + Html.fromHtml(res.getString("message")));
                    } else {
                        testTakenId = res.getString("test_taken_id");
                        database.insertTtakenRecord(PreferenceHelper.getString(this, "beta_id"), testId, testTakenId);
                        startActivity(startIntent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtil.showAlertDialog(TestInfo.this, "Error", "Something went wrong", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtil.alertDialog.dismiss();
                        finish();
                    }
                }, 1);

            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the home action reopens HomePage with the
        // activities above it cleared; false is returned in both cases.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_home:
                Intent intent = new Intent(this, HomePage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return false;

    }

    /**
     * Downloads the archive at imageLink into cacheDir and reports percentage progress to
     * progressDialog. onPostExecute then extracts it on the main thread. Any failure sets
     * downloadFailed, which turns the result into an error dialog that closes the screen.
     */
    class ImageDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... f_url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                checkStorage();

                // Without both read and write access, the download is not attempted and the task
                // reports failure.
                if (!storageReadable || !storageWritable) {
                    downloadFailed = true;
                    return "";
                }

                int count;
                long total = 0;

                // The content length is read from one connection and the data from a second one. A
                // length of 0 or -1, which the server gives when the size is unknown, turns off
                // progress updates.
                URL url = new URL(imageLink);

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = url.openConnection().getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());

                String[] downloadBits = imageLink.split("/");
                String fileName = downloadBits[downloadBits.length - 1];

                // onPostExecute appends imageLink to cacheDir to find the archive, so this
                // replacement gives it the bare file name.
                if (fileName.contains(".zip")) {
                    imageLink = fileName;
                    zipFileName = imageLink;
                }
                // Output stream
                File dir = new File(cacheDir);
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
                // Bytes go to name.part first, and the rename after the copy makes the archive
                // appear under its real name only when it is complete.
                File partFile = new File(cacheDir + fileName + ".part");
                output = new FileOutputStream(partFile);

                byte data[] = new byte[4096];

                // Progress is total*100/length, computed with total as a long, so 2048 of 8192
                // bytes gives 25 and large files do not overflow int.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0)
                        publishProgress((int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // A failed rename is turned into an exception, so the catch below marks the
                // download as failed.
                if (!partFile.renameTo(new File(cacheDir + fileName)))
                    throw new IOException("Could not store archive");

                // The returned string is never read; onPostExecute decides by downloadFailed
                // alone.
                JSONObject res = new JSONObject();
                res.put("message", "success");

                return res.toString();


            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
            } finally {
                // These calls cover the paths where an exception skipped the closes above; closing
                // an already closed stream has no effect.
                try { if (output != null) output.close(); } catch (Exception ignored) { }
                try { if (input != null) input.close(); } catch (Exception ignored) { }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // The progress dialog is dismissed before either outcome, so it never stays above the
            // error dialog or the list.
            progressDialog.dismiss();

            if (downloadFailed) {
                CommonUtil.showAlertDialog(TestInfo.this, "Error", "Something went wrong", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtil.alertDialog.dismiss();
                        finish();
                    }
                }, 1);
                return;
            }
            String zipFile = cacheDir + imageLink;
            ZipExtractor zipExtractor = new ZipExtractor(zipFile, cacheDir);
            zipExtractor.extract();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage published by doInBackground, from 0 to 100.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Caching images");
            progressDialog.setCancelable(false);
            // The dialog is not shown while the activity is finishing, because showing a window on
            // a closing activity can fail.
            if (!isFinishing()) {
                progressDialog.show();
            }

        }
    }

}
