/*
 * Shows a test's summary screen and prepares the test to be taken. It loads the test JSON from the
 * local test_json table, or from the server through ApiTask with request code 118 if there is no
 * stored row. parseTestJson then fills the header and section list, stores the test and its taken
 * id the first time it is seen, and extracts or downloads the test's image archive. The
 * Start/Resume button can ask for a language, then launches TestPlatform, marks the stored test as
 * started and finishes this screen. Every database query is keyed by test_id and by the beta_id
 * preference used as user_id.
 */
package com.TalviMex.android.BetterThink.test_platform;

import static com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel.ERROR;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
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

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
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

/**
 * API results arrive through onResult and view clicks through onClick; only the no-network image
 * registers this activity as its click listener, so a tap on it retries the fetch.
 */
public class TestInfo extends AppCompatActivity implements ApiCallback, View.OnClickListener {
    Intent startIntent;
    DatabaseManager dbHelper;
    View footerView;
    TextView instructionText, nameText, timeText, questionCountText, testInfoText;
    Toolbar toolbar;
    /**
     * imagesUrl holds the archive link from the JSON and may be cut down to its bare file name by
     * DownloadTask; storageDir is used as a path prefix, so file paths are built by plain string
     * concatenation with it.
     */
    String imagesUrl, zipName, storageDir;

    /**
     * enableBackButton is copied from the JSON and passed on to TestPlatform; resumeCount is the
     * number of resume_test rows for this test and user.
     */
    int sectionCount, enableBackButton, resumeCount;
    ListView sectionList;
    Button startButton;
    RelativeLayout testInfoLayout;
    ImageView noNetworkView;

    /**
     * The storage flags are written by checkStorage; downloadFailed is set on the background
     * thread and read in onPostExecute to choose between extracting the archive and showing an
     * error.
     */
    boolean storageReadable = false, storageWritable = false, downloadFailed;

    /**
     * Kept as a field so that a JSON parse failure can hand the same request parameters to the
     * error report.
     */
    FormBody.Builder requestParams;
    /**
     * testTakenId comes from ttaken_table when the test is already stored, and from the server
     * JSON otherwise.
     */
    String testTakenId, testId;

    ProgressDialog progressDialog;

    AlertDialog alertDialog;

    /**
     * Escapes a value as a quoted SQL string literal for the hand-built WHERE clauses, e.g. O'Neil
     * becomes 'O''Neil'. String.valueOf turns a null value into the text null, so a missing
     * preference still yields a literal instead of throwing.
     */
    private static String quoted(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds the TestPlatform intent from this screen's extras plus the parsed test data, then
     * starts it and finishes. languageFlag is true for the English choice and for tests started
     * without the language dialog. The button is disabled first so that a second tap cannot launch
     * the test twice.
     */
    private void startTest(boolean languageFlag) {
    CommonUtil.logMessage(ERROR, "inside", "startTest");
    startButton.setText("Please Wait..");
    startButton.setClickable(false);
    startIntent = new Intent(this, TestPlatform.class);
    startIntent.putExtra("test_id", testId);
    startIntent.putExtra("boolFlag", true);
    startIntent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
    startIntent.putExtra("lang", getIntent().getExtras().getInt("lang"));
    startIntent.putExtra("enable_back_button", enableBackButton);
    startIntent.putExtra("languageFlag", languageFlag);
    startIntent.putExtra("testattempted", "");
    startIntent.putExtra("main_cat_id",getIntent().getExtras().getString("main_cat_id")
            );
    startIntent.putExtra("ttaken_id", testTakenId);

    // Marks the stored test row as started half a second later, using the same user_id and test_id
    // pair the row was inserted with. The posted Runnable keeps a reference to the activity, so it
    // still runs after finish is called below.
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            ContentValues cv = new ContentValues();
            cv.put("test_started", 1);
            dbHelper.updateRecords("test_json", cv,
                    "user_id = " + quoted(PreferenceHelper.getString(TestInfo.this, "beta_id")) + " AND test_id = " + quoted(testId),
                    null);
        }
    }, 500);
    startActivity(startIntent);
    finish();
}

    /**
     * Reads the test JSON, whether cached or freshly fetched, and fills the screen. A missing key
     * throws JSONException, which shows a snackbar and sends an error report with code 118. Steps
     * after the failing key are skipped.
     */
    @SuppressLint("SetTextI18n")
    private void parseTestJson(String jsonString) {
        // Shown before parsing, so the layout stays visible even if a later key is missing.
        testInfoLayout.setVisibility(View.VISIBLE);

        try {
            JSONObject json = new JSONObject(jsonString);
            instructionText.setText(Html.fromHtml(json.getString("instruction")));
            long totalTime = json.getLong("total_time_in_sec");
            // The total time in seconds is passed as text to formatMinutes; the same formatted
            // value is both displayed and stored.
            String formattedTime = CommonUtil.formatMinutes("" + totalTime);
            String testName = json.getString("test_name");
            enableBackButton = json.getInt("enable_back_button");

            // totalquestions arrives as a string, so a non-numeric value throws
            // NumberFormatException and falls to the generic catch below.
            int totalQuestions = Integer.parseInt(json.getString("totalquestions"));

            CommonUtil.logMessage(ERROR, "pref_id ", getIntent().getExtras().getString("main_cat_id"));


            // the test is stored once, when it comes from the server
            boolean stored = dbHelper.countRows("test_json", "test_id = " + quoted(testId) + " AND user_id = " + quoted(PreferenceHelper.getString(this, "beta_id"))) > 0;
            // When the JSON came from the cache the row already exists, so it is not inserted a
            // second time.
            if (!stored)
                dbHelper.insertTestJson(PreferenceHelper.getString(this, "beta_id"), getIntent().getExtras().getString("main_cat_id"), testId, jsonString.toString(), 1, 1, testName, totalQuestions, formattedTime, json.getLong("total_time_in_sec"),
                        0, getIntent().getExtras().getInt("came_from_upcoming"), json.getInt("enable_back_button"));


            // Read after the insert, so a JSON without test_taken_id still leaves the test stored
            // but skips the ttaken row and all the UI set below.
            testTakenId = json.getString("test_taken_id");
            CommonUtil.logMessage(ERROR, "TestInfo", "ttakenid=" + testTakenId);


            // Guarded by the same flag, so the taken id is recorded once per test and user,
            // together with the test row.
            if (!stored)
                dbHelper.insertTtakenRecord(PreferenceHelper.getString(this, "beta_id"), testId, testTakenId);

            nameText.setText(testName);
            questionCountText.setText(String.valueOf(totalQuestions + " questions"));
            timeText.setText(formattedTime);
            JSONArray jsonArray = json.getJSONArray("sections");

            ArrayList<SectionData> sectionList = new ArrayList<>();

            // Each section becomes one list row labelled by its position, e.g. the second entry
            // named Maths becomes Sec 2: Maths. Its questions and correct values fill the row's
            // two value columns.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SectionData sectionData = new SectionData();
                sectionData.setName("Sec " + (i + 1) + ": " + jsonObject.getString("name"));
                String totalques = jsonObject.getString("questions");
                sectionData.setValue1(totalques);

                String marks = jsonObject.getString("correct");
                sectionData.setValue2(marks);

                String negMarks = jsonObject.getString("incorrect");
                sectionData.ignoreValue(negMarks);


                sectionList.add(sectionData);
            }

            SectionListAdapter adapter = new SectionListAdapter(this, sectionList);
            // this.sectionList is the ListView field; inside this method the local ArrayList of
            // the same name shadows it.
            this.sectionList.setAdapter(adapter);

            // An empty link means the test has no image archive, so nothing is downloaded or
            // extracted.
            imagesUrl = json.getString("test_images_link");

            if (!imagesUrl.equalsIgnoreCase("")) {
                // The archive's file name is the last path segment, e.g. a link ending in
                // /img/t12.zip gives t12.zip, which is then looked up under storageDir.
                String[] urlTokens = imagesUrl.split("/");
                final String imageName = urlTokens[urlTokens.length - 1];
                final String zipDir = storageDir;

                File testImages = new File(storageDir + imageName);

                // Already downloaded archives are only extracted, otherwise they are downloaded first
                if (testImages.exists()) {
                    // Extraction runs on its own thread so the UI is not blocked, and it unpacks
                    // into storageDir itself. An existing file of the final name can only come
                    // from a completed download, because DownloadTask renames its .part file last.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipExtractor extractor = new ZipExtractor(storageDir + imageName , zipDir);
                            extractor.extract();
                        }
                    });
                    thread.start();

                } else
                    new DownloadTask().execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.showSnackbar(testInfoLayout, "Something went wrong");
            // Uses the same request code 118 as the fetch.
            CommonUtil.sendErrorReport(this, 118, requestParams, jsonString, e);
        } catch (Exception e){
            // Other failures, such as a bad number or a missing extra, are only logged.
            CommonUtil.logMessage(ERROR,"TestInfo","e="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Requests the test JSON only when online; the loading dialog is tied to the task and
     * dismissed in onResult. Offline, the content is hidden and the no-network image is shown, and
     * tapping it calls this method again.
     */
    private void fetchTestJson() {
        if (NetworkChecker.getInstance(TestInfo.this).isOnline()) {
            requestParams = new FormBody.Builder();
            requestParams.add("test_id", testId);
            requestParams.add("isChallenge", "false");
            requestParams.add("user_id", PreferenceHelper.getString(this,"beta_id"));

            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            apiTask.configure(this, "https://services.testprep.example/app/exam_prep_app_upgraded/exam_prep.php/" + "test_json", requestParams, 118, this);
            CommonUtil.showLoading(this, apiTask, "Please wait...", false, false);
            testInfoLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            apiTask.execute();
        } else {
            testInfoLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        // Only request code 118 is handled. An empty result shows a dialog whose button closes
        // this screen; any other text is parsed.
        if (requestCode == 118) {
            if (result.toString().isEmpty()) {
                CommonUtil.showAlertDialog(this, "Information", "Something went wrong", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.alertDialog.dismiss();
                        finish();
                    }
                }, 1);
            } else {
                parseTestJson(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation to the closing transition that super started.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == noNetworkView.getId()) {
            fetchTestJson();
        }
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);
        String jsonString;

        CommonUtil.logMessage(ERROR, "TestInfo", "onCreate");

        String[] sectionName = new String[sectionCount];

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        testInfoLayout = (RelativeLayout) findViewById(R.id.testInfo);

        noNetworkView = (ImageView) findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Test Info");
        dbHelper = CommonUtil.getDatabase(this);
        progressDialog = new ProgressDialog(this);

        storageDir = CommonUtil.getAppDataDir(this);

        nameText = (TextView) findViewById(R.id.nametest);
        timeText = (TextView) findViewById(R.id.timetotal);
        questionCountText = (TextView) findViewById(R.id.questioncount);
        // Hidden from the start; parseTestJson still sets its text.
        questionCountText.setVisibility(View.GONE);

        CommonUtil.setViewTypeface(this, nameText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, timeText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, questionCountText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        sectionList = (ListView) findViewById(R.id.section_list);

        // Inflated without a parent because addFooterView attaches it to the list below.
        footerView = LayoutInflater.from(this).inflate(R.layout.test_info_footer, null);
        footerView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        startButton = footerView.findViewById(R.id.startbtn);
        // This label only lasts until the resume_test count below replaces it with Start or
        // Resume.
        startButton.setText(getIntent().getExtras().getString("btn"));
        CommonUtil.setViewTypeface(this, startButton, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
        instructionText = footerView.findViewById(R.id.markingScheme1);
        testInfoText = footerView.findViewById(R.id.test_info_txt);
        CommonUtil.setViewTypeface(this, testInfoText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, instructionText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        // Passing false for isSelectable keeps the footer from acting as a clickable list item.
        sectionList.addFooterView(footerView, null, false);

        testId = getIntent().getStringExtra("test_id");


        // A stored test is parsed straight from the database along with its saved taken id, so no
        // request is made. Otherwise fetchTestJson loads the test and parseTestJson stores it.
        int testcount = dbHelper.countRows("test_json", "test_id = " + quoted(testId) + " AND user_id = " + quoted(PreferenceHelper.getString(this, "beta_id")) + " ");
        CommonUtil.logMessage(ERROR, "testcount", "= " + testcount);
        if (testcount > 0) {
            jsonString = dbHelper.getFirstValue("test_json", "Jsonstring", "test_id = " + quoted(testId) + " AND user_id = " + quoted(PreferenceHelper.getString(this, "beta_id")));
            // Read before parseTestJson, which then overwrites it with the value inside the JSON.
            testTakenId = dbHelper.getFirstValue("ttaken_table", "ttaken_id", "test_id = " + quoted(testId) + " AND user_id = " + quoted(PreferenceHelper.getString(this, "beta_id")));
            parseTestJson(jsonString);
        } else {
            fetchTestJson();
        }
        // Counted whichever way the test was loaded; any saved resume row turns the button into
        // Resume.
        resumeCount = dbHelper.countRows("resume_test", "test_id = " + quoted(testId) + " AND user_id = " + quoted(PreferenceHelper.getString(this, "beta_id")));
        if (resumeCount <= 0) {
            startButton.setText("Start");
        } else {
            startButton.setText("Resume");
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // When the lang extra is 2, a dialog with English and Hindi buttons decides the
                // flag passed to startTest, and the cross only closes it. Any other value starts
                // directly, but only when a network is available.
                if (getIntent().getExtras().getInt("lang") == 2) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TestInfo.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.language_dialog, null);
                    CustomTextView cross_icon = (CustomTextView) dialogView.findViewById(R.id.cross_icon);
                    cross_icon.setTypeface(CommonUtil.getTypeface(TestInfo.this, CommonUtil.FontType.ICON_FONT));
                    Button english = (Button) dialogView.findViewById(R.id.english);
                    Button hindi = (Button) dialogView.findViewById(R.id.hindi);
                    dialogBuilder.setView(dialogView);
                    alertDialog = dialogBuilder.create();
                    // Neither back nor an outside touch dismisses it, so only its three buttons
                    // close it.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    cross_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    english.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            startTest(true);
                        }
                    });
                    hindi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            startTest(false);
                        }
                    });
                    alertDialog.show();
                } else {
                    if (CommonUtil.isNetworkAvailable(TestInfo.this))
                        startTest(true);
                    else
                        CommonUtil.showSnackbar(testInfoLayout, getString(R.string.no_network));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up closes the screen. False is returned for every item, so the normal menu handling
        // still proceeds.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * Downloads the image archive into storageDir on a background thread behind a horizontal
     * progress dialog, then extracts it or shows an error. Data goes to a .part file that is
     * renamed only after the whole stream has been read.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Nothing is downloaded unless external storage is mounted writable; otherwise
                // downloadFailed is set and an empty result is returned.
                checkStorage();
                if (storageReadable && storageWritable) {
                    URL url = new URL(BetterThink.serverUrl(imagesUrl));
                    long total = 0;

                    // getting file length
                    int lenghtOfFile = url.openConnection().getContentLength();

                    // input stream to read file
                    input = new BufferedInputStream(url.openStream());

                    String[] urlTokens = imagesUrl.split("/");
                    String imageName = urlTokens[urlTokens.length - 1];

                    // When the name contains .zip, imagesUrl is reduced to that file name, which
                    // onPostExecute appends to storageDir to find the archive.
                    if (imageName.contains(".zip")) {
                        imagesUrl = imageName;
                        zipName = imagesUrl;

                    }

                    File dir = new File(storageDir);

                    // Creates the directory tree on the first download.
                    if (!dir.isDirectory())
                        dir.mkdirs();

                    File partFile = new File(storageDir + imageName + ".part");
                    output = new FileOutputStream(partFile);

                    byte[] data = new byte[1024 * 4];

                    // Progress is a percentage of the reported length, e.g. 2048 of 8192 bytes
                    // gives 25. When no length is known the value is -1, so no progress is
                    // published.
                    while ((count = input.read(data)) != -1) {
                        total += count;

                        if (lenghtOfFile > 0)
                            publishProgress((int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    // The rename is the commit step: if it fails, the thrown exception sets
                    // downloadFailed and only the .part file remains.
                    if (!partFile.renameTo(new File(storageDir + imageName)))
                        throw new IOException("Could not store archive");
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("message", "success");
                    // onPostExecute decides by downloadFailed, not by this text.
                    return jsonObj.toString();
                } else {
                    downloadFailed = true;
                }
            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
            } finally {
                // Closing again in finally covers the error paths, where the streams were never
                // closed; failures while closing are ignored.
                try { if (output != null) output.close(); } catch (Exception ignored) { }
                try { if (input != null) input.close(); } catch (Exception ignored) { }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
                // Built from imagesUrl as doInBackground left it.
                final String zipPath = storageDir + imagesUrl;
                final String zipDir = storageDir;
                if (!downloadFailed) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipExtractor extractor = new ZipExtractor(zipPath, zipDir);
                            extractor.extract();
                        }
                    });
                    thread.start();
                } else {
                    CommonUtil.showAlertDialog(TestInfo.this, "Information", "Something went wrong", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                            finish();
                        }
                    }, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Receives the percentage published in doInBackground, from 0 to 100.
            progressDialog.setProgress((int) values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Please wait while we fetch test data");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Sets both flags from the external storage state. Only MEDIA_MOUNTED allows writing, so
     * read-only or unmounted storage stops the download.
     */
    protected void checkStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageReadable = true;
            storageWritable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageReadable = true;
            storageWritable = false;

        } else {
            // Something else is wrong. It may be one of many other states,
            // but all we need to know is we can neither read nor write
            storageReadable = false;
            storageWritable = false;
        }
    }
}
