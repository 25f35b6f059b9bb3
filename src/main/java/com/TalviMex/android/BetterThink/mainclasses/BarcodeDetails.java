/*
 * Shows what a scanned barcode unlocks. On each resume it posts the barcode id and the stored
 * beta_id to the server, and onResult passes a good reply to handleResponse. A reply with a video
 * link opens the video player and closes the screen. Otherwise the four-entry type array is stored
 * in the four JSONObject fields, which drive the four cards; each card is drawn active or dull by
 * its success flag. onClick and openNextScreen read those same fields later, so they rely on
 * handleResponse having run, and failures swap the content for tappable retry views.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.PhaseData;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cards and the two retry views, and as the ApiCallback for its
 * one request, so all results arrive in onResult.
 */
public class BarcodeDetails extends AppCompatActivity implements View.OnClickListener, ApiCallback {

    /**
     * Cards start with no listener; handleResponse attaches one only when the matching entry
     * carries the expected type code.
     */
    CardView  bookSolutionCard,  audioCard,  writingSheetsCard,  takeTestCard;
    LinearLayout contentLayer;
    private ImageView  bookSolutionIcon,  audioIcon,  writingSheetsIcon,  takeTestIcon;
    private TextView  bookSolutionText,  audioText,  writingSheetsText,  takeTestText;

    /**
     * Kept as a field so the JSON error path in onResult can pass the same form to
     * sendErrorReport.
     */
    FormBody.Builder requestParams;
    /**
     * Rebuilt on each successful reply whose writing entry has success 1, holding a single item;
     * read when the writing sheets card is tapped.
     */
    List<PhaseData> writingTests;
    RelativeLayout parentLayout;
    /**
     * These four entries come from fixed positions in the reply's type array and stay null until a
     * reply reaches that point.
     */
    private JSONObject bookSolutionData;
    private JSONObject audioData;
    private JSONObject writingData;
    private JSONObject takeTestData;
    private ImageView noNetworkView;
    private TextView errorMessageView;
    private TextView noItemText;
    /**
     * Sent as the testid form field and also used as the fallback test id for the book solution
     * screen.
     */
    private String barcodeId;

    /**
     * Filled from the reply's test_name, used as the toolbar title and passed on to the audio
     * screen.
     */
    String testName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_details);
        // Only the id and views are set up here; the request itself runs in onResume.
        barcodeId = getIntent().getStringExtra("barcodeId");
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up/home item is handled here; any other item falls through to the superclass.
        boolean b = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // The keyboard is hidden after the back action so it does not stay open over the
                // previous screen.
                CommonUtil.hideKeyboard(this);
                b = true;
                break;
        }
        return b ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means that returning from a test, score card or sheet redraws
        // the cards with fresh success and status flags.
        fetchBarcodeDetails();
    }

    public void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Left blank until a reply supplies test_name.
        setTitle("");

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        contentLayer = (LinearLayout) findViewById(R.id.content_layer);
        bookSolutionCard = (CardView) findViewById(R.id.book_sol_layer);
        audioCard = (CardView) findViewById(R.id.audio_layer);
        writingSheetsCard = (CardView) findViewById(R.id.writing_sheets_layer);
        takeTestCard = (CardView) findViewById(R.id.take_test_layer);
        bookSolutionIcon = (ImageView) findViewById(R.id.book_solution);
        audioIcon = (ImageView) findViewById(R.id.audio);
        writingSheetsIcon = (ImageView) findViewById(R.id.writing_sheets);
        takeTestIcon = (ImageView) findViewById(R.id.take_test);
        bookSolutionText = (TextView) findViewById(R.id.book_solution_text);
        audioText = (TextView) findViewById(R.id.audio_text);
        writingSheetsText = (TextView) findViewById(R.id.writing_sheets_text);
        takeTestText = (TextView) findViewById(R.id.take_test_text);
        noNetworkView = (ImageView) findViewById(R.id.no_network);
        errorMessageView = (TextView) findViewById(R.id.error_message);
        noItemText = (TextView) findViewById(R.id.no_item_txt);

        // Only the two retry views get listeners here; card listeners depend on the reply.
        noNetworkView.setOnClickListener(this);
        errorMessageView.setOnClickListener(this);

    }

    private void fetchBarcodeDetails() {

        // The error text is hidden first so that a retry started from it does not leave a stale
        // message showing.
        errorMessageView.setVisibility(View.GONE);

        if (NetworkChecker.getInstance(this).isOnline()) {
            // A new builder is made on each call so the form fields do not pile up across retries.
            requestParams = new FormBody.Builder();
            requestParams.add("testid",barcodeId);
            requestParams.add("beta_id", PreferenceHelper.getString(this, "beta_id"));

            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            // 165 is the request code for this call; onResult does nothing for any other code.
            apiTask.configure(this, "https://api.example/app/common_services/mode_test_questions.php/testid_barcode", requestParams, 165, this);
            // The loading dialog is tied to the task and is dismissed at the start of onResult.
            CommonUtil.showLoading(this, apiTask, "Please wait...", false, false);

            // The content stays hidden while loading; only handleResponse makes it visible again.
            contentLayer.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);

            apiTask.execute();
        } else {
            // Offline: the no-network image is shown and, when tapped, retries through onClick.
            contentLayer.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
        }
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {
        // The dialog is dismissed first so that every return path below leaves it closed.
        CommonUtil.dismissDialogs();
        // A failed call is shown as offline only when the device also has no network; a failure
        // while online goes on to the parsing below.
        if (!success && !CommonUtil.isNetworkAvailable(this) && requestCode == 165) {
            contentLayer.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            return;
        } else if ((response.isEmpty() && requestCode == 165)) {
            noItemText.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(CommonUtil.getErrorMessage(response));
            return;
        }
        if (requestCode == 165) {
            try {
                // The body is parsed before the success check, so a non-JSON body lands in the
                // JSONException catch, which also sends an error report.
                JSONObject jsonObjRecv = new JSONObject(response);
                if (CommonUtil.isSuccessResponse(response)) {
                    handleResponse(response);
                } else {
                    // With error equal to 1 the error view replaces the content; with any other
                    // value only the message text of noItemText is updated.
                    if (jsonObjRecv.has("error") && jsonObjRecv.getInt("error") == 1) {
                        noItemText.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                    } else {
                        noItemText.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                    }
                    // In both cases an alert shows the server message, and its button closes this
                    // screen.
                    CommonUtil.showAlertDialogWithStyle(BarcodeDetails.this, "", CommonUtil.getErrorMessage(response), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.dismissAlertDialog();
                            finish();
                        }
                    }, 0, 0);
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON shows the error view, reports the request form
                // and response, and shows a snackbar.
                noItemText.setVisibility(View.GONE);
                contentLayer.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.VISIBLE);
                errorMessageView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                e.printStackTrace();
                CommonUtil.sendErrorReport(BarcodeDetails.this, requestCode, requestParams, response, e);

                CommonUtil.showSnackbar(parentLayout, "Something went wrong");
            } catch (Exception e) {
                noItemText.setVisibility(View.GONE);
                contentLayer.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.VISIBLE);
                errorMessageView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                e.printStackTrace();

                CommonUtil.showSnackbar(parentLayout, "Something went wrong");
            }

        }
    }

    /**
     * Turns a success reply into either a jump to the video player, a jump into the test, the
     * four-card layout, or the no-item message. Any exception here, such as a missing key, falls
     * into the catch at the bottom.
     */
    public void handleResponse(String response) {

        try {
            JSONObject jsonObjRecv = new JSONObject(response);
            // A missing video_link counts as empty, which leads to the card layout.
            String videoLink = jsonObjRecv.has("video_link") ? jsonObjRecv.getString("video_link") : "";
            // A video link takes precedence over the type array, which is then not read at all.
            if (!TextUtils.isEmpty(videoLink)) {
                if (NetworkChecker.getInstance(this).isOnline()) {
                    Intent intent = new Intent(BarcodeDetails.this, VideoPlayerExo.class).putExtra("video_link", videoLink);
                    startActivity(intent);
                } else {
                    CommonUtil.showShortToast(this, "Please check your internet connection");
                }
                // finish runs whether or not the player started, so an offline user sees the toast
                // and leaves this screen.
                finish();
            } else {
                // getJSONArray throws when "type" is absent, which ends in the catch below.
                JSONArray dataArray = jsonObjRecv.getJSONArray("type");
                testName = jsonObjRecv.has("test_name") ? jsonObjRecv.getString("test_name") : "";
                setTitle(testName);
                if (dataArray.length() > 0) {

                    // Entries in order: book solution, test, audio, writing sheets
                    bookSolutionData = dataArray.getJSONObject(0);
                    // Index 1 is the test entry, not audio. The array must hold at least four
                    // entries: with fewer, getJSONObject throws and the catch shows the error
                    // view.
                    takeTestData = dataArray.getJSONObject(1);
                    audioData = dataArray.getJSONObject(2);
                    writingData = dataArray.getJSONObject(3);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success0=" + bookSolutionData.toString());
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success1=" + takeTestData.toString());
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ws=", "hit success2=" + audioData.toString());
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ws=", "hit success3=" + writingData.toString());

                    // Auto-open rule: a test entry such as {"success":1,"type":1,"c_test":"1"}
                    // opens the test at once and closes this screen without drawing the cards.
                    // c_test is compared as a string, ignoring case.
                    if (takeTestData.has("success") && takeTestData.getInt("success") == 1 && takeTestData.has("type") && takeTestData.getInt("type") == 1
                            && takeTestData.has("c_test") && takeTestData.getString("c_test").equalsIgnoreCase("1")) {

                        openNextScreen();
                        finish();

                    } else {

                        contentLayer.setVisibility(View.VISIBLE);

                        // Each card is filled only when its entry has the expected type code: 0
                        // for book solution, 1 for test, 2 for audio and 3 for writing sheets. A
                        // mismatched entry leaves the card at its layout defaults with no click
                        // listener.
                        if (bookSolutionData.has("type") && bookSolutionData.getInt("type") == 0) {

                            bookSolutionText.setText(bookSolutionData.has("type_name") ? bookSolutionData.getString("type_name") : "Book Solution");
                            if (bookSolutionData.has("success") && bookSolutionData.getInt("success") == 1) {
                                bookSolutionIcon.setImageResource(R.drawable.ic_barcode_bulb);
                                bookSolutionText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                            } else {
                                bookSolutionIcon.setImageResource(R.drawable.ic_barcode_bulb_dull);
                                bookSolutionText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                            }
                            // The listener is attached even for a dull card, so a tap can show the
                            // entry's disabled_message.
                            bookSolutionCard.setOnClickListener(this);
                        }

                        if (takeTestData.has("type") && takeTestData.getInt("type") == 1) {

                            takeTestText.setText(takeTestData.has("type_name") ? takeTestData.getString("type_name") : "Test");
                            if (takeTestData.has("success") && takeTestData.getInt("success") == 1) {
                                takeTestIcon.setImageResource(R.drawable.ic_barcode_take_test);
                                takeTestText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                            } else {
                                takeTestIcon.setImageResource(R.drawable.ic_barcode_take_test_dull);
                                takeTestText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                            }
                            takeTestCard.setOnClickListener(this);
                        }
                        // Same pattern as the cards above; the label falls back to "Audio" when
                        // type_name is missing.
                        if (audioData.has("type") && audioData.getInt("type") == 2) {
                            audioText.setText(audioData.has("type_name") ? audioData.getString("type_name") : "Audio");
                            if (audioData.has("success") && audioData.getInt("success") == 1) {
                                audioIcon.setImageResource(R.drawable.ic_barcode_audio);
                                audioText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                            } else {
                                audioIcon.setImageResource(R.drawable.ic_barcode_audio_dull);
                                audioText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                            }
                            audioCard.setOnClickListener(this);
                        }

                        if (writingData.has("type") && writingData.getInt("type") == 3) {
                            writingSheetsText.setText(writingData.has("type_name") ? writingData.getString("type_name") : "Writing Sheets");

                             if (writingData.has("success") && writingData.getInt("success") == 1) {
                                 CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ws=", "hit success0=" + writingData);
                                // A new list is made on each reply so a refetch does not add
                                // duplicates. The single item copies only the keys present; absent
                                // keys stay unset on the PhaseData.
                                writingTests = new ArrayList<>();
                                PhaseData item = new PhaseData();
                                if (writingData.has("test_id"))
                                    item.setTestId(writingData.getString("test_id"));
                                if (writingData.has("test_name"))
                                    item.setTestName(writingData.getString("test_name"));
                                if (writingData.has("product_id"))
                                    item.setProductId(writingData.getString("product_id"));

                                if (writingData.has("ttaken_id"))
                                    item.setTtakenId(writingData.getString("ttaken_id"));
                                if (writingData.has("test_code"))
                                    item.setTestCode(writingData.getString("test_code"));
                                if (writingData.has("test_status"))
                                    item.setTestStatus(writingData.getString("test_status"));
                                if (writingData.has("Schedule_day"))
                                    item.setScheduleDay(writingData.getString("Schedule_day"));
                                if (writingData.has("Schedule_month"))
                                    item.setScheduleMonth(writingData.getString("Schedule_month"));
                                // This list is filled only in the success-1 branch; in the dull
                                // branch it is not rebuilt.
                                writingTests.add(item);
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success=" + writingData);
                                writingSheetsIcon.setImageResource(R.drawable.ic_barcode_writing);
                                writingSheetsText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                            } else {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success else=" + writingData);
                                writingSheetsIcon.setImageResource(R.drawable.ic_barcode_writing_dull);
                                writingSheetsText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                            }
                            writingSheetsCard.setOnClickListener(this);
                        }
                    }

                } else {

                    // An empty type array shows the server message in noItemText in place of the
                    // cards.
                    noItemText.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                    noItemText.setVisibility(View.VISIBLE);
                    contentLayer.setVisibility(View.GONE);
                    errorMessageView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // This catches missing keys, wrong value types and a short type array alike, and shows
            // the tappable error text.
            noItemText.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
            e.printStackTrace();
            CommonUtil.showSnackbar(parentLayout, "Something went wrong");
        }
    }

    /**
     * Dispatches by view id. The retry views refetch when online, and the cards act on the stored
     * entries. Any exception, for example from a missing key, is only printed, so the tap has no
     * visible effect.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        try {
            switch (vid) {
                case R.id.no_network:
                    // The network check is repeated here so that an offline tap gives a snackbar
                    // instead of another failed fetch.
                    if (NetworkChecker.getInstance(this).isOnline()) {
                        fetchBarcodeDetails();
                    } else {
                        CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
                    }
                    break;
                case R.id.error_message:
                    if (NetworkChecker.getInstance(this).isOnline()) {
                        fetchBarcodeDetails();
                    } else {
                        CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
                    }
                    break;
                case R.id.audio_layer:
                    if (audioData.getInt("success") == 1) {
                        // The whole audio entry is passed as its JSON string, built by string
                        // concatenation.
                        startActivity(new Intent(BarcodeDetails.this, BarcodeAudio.class).putExtra("av_data", audioData + "").putExtra("test_name", testName).putExtra("test_id", audioData.getString("test_id")));
                    } else
                        CommonUtil.showSnackbar(parentLayout, audioData.getString("disabled_message"));
                    break;
                case R.id.book_sol_layer:
                    if (bookSolutionData.getInt("success") == 1) {
                        // When the entry has no test_id, the scanned barcodeId is sent as the test
                        // id.
                        startActivity(new Intent(BarcodeDetails.this, BookSolution.class).putExtra("data", bookSolutionData + "").putExtra("test_id", bookSolutionData.has("test_id") ? bookSolutionData.getString("test_id") : barcodeId));
                    } else
                        CommonUtil.showSnackbar(parentLayout, bookSolutionData.getString("disabled_message"));
                    break;
                case R.id.take_test_layer:
                    // The test card shares openNextScreen with the auto-open path in
                    // handleResponse.
                    openNextScreen();
                    break;
                case R.id.writing_sheets_layer:
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ws=", "hit=" + writingData.getInt("success"));
                    // With success 1, chk_status picks the action: 0 opens TestPhases with the
                    // single writing item, 1 shows sheet_message, and 2 opens ScoreCard. Any other
                    // value does nothing.
                    if (writingData.getInt("success") == 1) {
                        // This log line reads chk_status and lot_id with getInt, so both keys must
                        // be present or the tap ends in the catch.
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ws=", "chk=" + writingData.getInt("chk_status") + " lot=" + writingData.getInt("lot_id"));
                        if (writingData.getInt("chk_status") == 0) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ws=", "writingTestList =" + writingTests.size());
                            if (writingTests != null && writingTests.size() > 0) {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ws=", "writingTestList =" + writingTests.size());
                                Intent intent = new Intent(this, TestPhases.class);
                                intent.putExtra("data", writingTests.get(0));
                                // The barcode extra is the string "1", not an int.
                                intent.putExtra("barcode", "1");
                                startActivity(intent);
                            } else {
                                CommonUtil.showShortToast(this, "No data found.");
                            }
                        } else if (writingData.getInt("chk_status") == 1) {
                            CommonUtil.showSnackbar(parentLayout, writingData.getString("sheet_message"));
                        } else if (writingData.getInt("chk_status") == 2) {
                            // chk_status 2 opens the score card from the entry's ttaken_id,
                            // test_id and category_id, with lang fixed at 1.
                            Intent intent = new Intent(this, ScoreCard.class);
                            intent.putExtra("ttaken_id", writingData.getString("ttaken_id"));
                            intent.putExtra("test_id", writingData.getString("test_id"));
                            intent.putExtra("main_cat_id", writingData.getString("category_id"));
                            intent.putExtra("lang", 1);
                            if (writingData.has("handle"))
                                intent.putExtra("handle", writingData.getString("handle"));
                            // no_entry_in_database is passed as true on each screen this class
                            // opens for a test or score card.
                            intent.putExtra("no_entry_in_database", true);
                            startActivity(intent);
                        }
                    } else {
                        CommonUtil.showSnackbar(parentLayout, writingData.getString("disabled_message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen for the test entry. If success is not 1, it shows disabled_message. If
     * handle is 1, it opens ScoreCard when ttakenid is above zero and TestInfo otherwise. Any
     * other handle opens WebLink with the analysis link.
     */
    private void openNextScreen() {
        try {
            if (takeTestData.getInt("success") == 1) {
                if (takeTestData.getInt("handle") == 1) {
                    Intent intent;
                    // ttakenid is read as an int. For example, 42 leads to ScoreCard, while 0 or a
                    // negative value leads to TestInfo.
                    if (takeTestData.getInt("ttakenid") > 0) {

                        intent = new Intent(this, ScoreCard.class);
                        intent.putExtra("ttaken_id", takeTestData.getString("ttakenid"));
                        intent.putExtra("test_id", takeTestData.getString("testid"));
                        intent.putExtra("main_cat_id", takeTestData.getString("category_id"));
                        intent.putExtra("lang", 1);
                        if (takeTestData.has("handle"))
                            intent.putExtra("handle", takeTestData.getString("handle"));
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", takeTestData.getString("cat_name"));
                        // This reuses the key of the string put above, and Intent extras keep the
                        // last value, so ScoreCard receives handle as an int.
                        intent.putExtra("handle", takeTestData.getInt("handle"));
                        // ScoreCard receives isMock as a string, while the TestInfo branch below
                        // puts it as an int.
                        intent.putExtra("isMock", takeTestData.getString("isMock"));
                    } else {
                        intent = new Intent(this, TestInfo.class);
                        intent.putExtra("test_id", takeTestData.getString("testid"));
                        intent.putExtra("lang", 1);
                        intent.putExtra("isMock", takeTestData.getInt("isMock"));
                        intent.putExtra("main_cat_id", takeTestData.getString("category_id"));
                        // came_from_upcoming is always 0 from this screen.
                        intent.putExtra("came_from_upcoming", 0);
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", takeTestData.getString("cat_name"));

                    }
                    startActivity(intent);
                } else {
                    // Any handle other than 1 shows the analysis page in WebLink, titled with
                    // s_name.
                    Intent intent = new Intent(BarcodeDetails.this, WebLink.class);
                    intent.putExtra("header_txt", takeTestData.getString("s_name"));
                    // A missing analysis_link becomes an empty string and a missing is_header
                    // becomes 0; s_name has no fallback and must be present.
                    intent.putExtra("link", takeTestData.has("analysis_link") ? takeTestData.getString("analysis_link") : "");
                    intent.putExtra("is_header", takeTestData.has("is_header") ? takeTestData.getInt("is_header") : 0);
                    startActivity(intent);
                }
            } else {
                // disabled_message must be present too, or the call throws into the catch and
                // nothing is shown.
                CommonUtil.showSnackbar(parentLayout, takeTestData.getString("disabled_message"));
            }
        } catch (JSONException e) {
            // Errors are only printed, so a missing key leaves the user on this screen with no
            // feedback.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
