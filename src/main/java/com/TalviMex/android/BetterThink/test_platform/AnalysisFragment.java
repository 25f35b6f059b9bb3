/*
 * Shows the analysis screen for one finished test. onCreateView binds the views and reads the test
 * id and attempted-data extras. onViewCreated configures the WebView, then initTestData loads the
 * stored test JSON from the local database. It rebuilds each question's user answer, result code
 * and correct answer, and the page receives them by JavaScript calls once analysis.html has
 * loaded. A strip of numbered circles in the hosting TestAnalysis activity mirrors resultCodes;
 * tapping a circle, or the activity's next and back buttons, moves the page through JavaScript
 * calls. Question audio and response audio play through a MediaPlayer prepared from an AsyncTask
 * with a once-a-second seek bar update, and the report and mark-correct requests return through
 * onResult, keyed by request code.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.TouchyWebView;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.tooltip.TooltipHelper;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for its own audio, video and passage views and also for
 * buttons that belong to TestAnalysis (next, back, mark correct, its help icon, report error). It
 * is also the ApiCallback for both server requests, so onClick switches on view id and onResult
 * switches on request code.
 */
public class AnalysisFragment extends Fragment implements View.OnClickListener, ApiCallback {

    /**
     * Static, so the value outlives this fragment instance. onResult sets it to true when the
     * server accepts a mark-as-correct request; nothing in this class resets it.
     */
    public static boolean markedCorrect;
    /**
     * The three arrays below are sized totalQuestions in initTestData and indexed by a question's
     * position across all sections. When they are rebuilt from the resume JSON, they are filled in
     * the order in which matches are found.
     */
    public String[] userAnswers;
    public String[] correctAnswers;
    public String[] questionIds;
    /**
     * Set by loadSection from the section's time_sec, so it holds the value of whichever section
     * was loaded last.
     */
    public long sectionTimeSec;
    public JSONObject testJson;
    public JSONObject resumeJson;
    /**
     * sectionsArray comes from the test JSON. questionArray holds the question_array of the
     * section loadSection read last, and it changes as a side effect whenever onClick or
     * questionsBeforeSection calls loadSection.
     */
    public JSONArray sectionsArray;
    public JSONArray questionArray;
    public DatabaseManager databaseManager;
    LinearLayout parentLayout;
    public RelativeLayout fracAnswerLayout;
    public TextView passageButton, videoTextView,
            solutionTextView;
    public Iterator<String> resumeKeys;
    public MediaPlayer mediaPlayer;

    public CardView solutionLayer, videoLayer;
    public EditText descriptiveAnswer;
    View rootView;
    public EditText numeratorInput, denominatorInput;
    public ProgressBar webProgress;
    public WebView helpWebView;
    public SeekBar audioSeekBar;
    public Button queAudioButton, queHideButton, yourResponseButton,
            yourResponseHideButton,
            suggestedAnswerButton;
    public TouchyWebView webView;
    public ScrollView parentScrollView;
    CardView questionLayer;
    /**
     * sectionCount and totalQuestions come from the test JSON in initTestData. questionsInSection
     * is overwritten by each loadSection call.
     */
    public int sectionCount, totalQuestions, pendingQuestion, questionsInSection;
    /**
     * answerString is the pipe-joined userAnswers that onPageFinished passes to the page.
     * questionId is the id of the question last chosen through selectQuestion, and both server
     * requests send it.
     */
    public String questionId, passageText, answerString, htmlPath, attemptedData, videoLink,
            queAudioUrl,
            responseAudioUrl, suggestedAnswer;
    /**
     * Filled by decodeAnswers with each question's Base64-decoded answer, in section then question
     * order.
     */
    public String[] decodedAnswers;
    /**
     * The circle styling reads 1 as correct, 2 as incorrect and 0 as unattempted. Any other value
     * leaves the circle without a colour or background from this code.
     */
    public int[] resultCodes;
    /**
     * Display numbers starting at 1. For example, totalQuestions 4 gives {1, 2, 3, 4}, and
     * showPassageDialog reads it for its title.
     */
    public int[] questionNumbers;
    FormBody.Builder requestParams;
    /**
     * resumeFlag is the number of resume_test rows for this test and user. answeredCounter is the
     * current question's index across all sections, computed in selectQuestion.
     */
    public int resumeFlag = 0, answeredCounter = 0, sectionQuestion = 0,
            questionStart = 0;
    /**
     * queAudioPlaying and responsePlaying record which audio was started last. The refresh logic
     * and the completion listener read them to decide which pair of show and hide buttons to swap
     * back.
     */
    public boolean languageToggled = false, skipInit = false, queAudioPlaying = false, isHtmlTest = false,
            responsePlaying = false, tooltipShown = false;
    AlertDialog fontDialog;
    /**
     * Both values are in milliseconds, as returned by MediaPlayer getDuration and
     * getCurrentPosition.
     */
    private int audioDuration = 0, audioPosition = 0;
    /**
     * Gates the progress runnable. onPrepared sets it to true, and stopAudio and playback
     * completion set it to false, which stops the runnable from scheduling its next tick.
     */
    private boolean audioActive = true;
    private ProgressAudioTask progressTask;
    /**
     * The index of the circle last tapped. A successful mark-as-correct response writes result
     * code 1 at this index.
     */
    private int selectedQuestionPosition;
    private AlertDialog reportDialog;
    public int currentSection;
    public String testId, userId;

    /**
     * Reads the player position and splits both the duration and the position into seconds,
     * minutes and hours. For example, audioDuration 125000 ms gives 5 s, 2 min and 0 h. The
     * do/while(false) body runs exactly once, so the return inside only ends the method early.
     */
    private void updateSeekProgress() {
        do {
            audioPosition = mediaPlayer.getCurrentPosition();
            System.out.println("duration - " + audioDuration + " current- "
                    + audioPosition);
            int durationSec, durationMin, durationHr;
            durationSec = (audioDuration / 1000) % 60;
            durationMin = ((audioDuration / (1000 * 60)) % 60);
            durationHr = ((audioDuration / (1000 * 60 * 60)) % 24);
            int currentSec, currentMin, currentHr;
            currentSec = (audioPosition / 1000) % 60;
            currentMin = ((audioPosition / (1000 * 60)) % 60);
            currentHr = ((audioPosition / (1000 * 60 * 60)) % 24);

            try {
                // The percentage played is computed with integer arithmetic. For example, position
                // 30000 of 120000 gives 25. When audioDuration is still 0, the division throws
                // ArithmeticException, and the empty catch below absorbs it.
                int value = (audioPosition * 100) / audioDuration;
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "Value: ", String.valueOf(value));
                if (audioSeekBar.getProgress() >= 100) {
                    return;
                }
            } catch (Exception e) {
            }

        } while (false);
    }

    /**
     * Reports an error in a question to the server
     *
     * @param ques_id
     * @param errorMessage
     */
    private void submitQuestionError(String ques_id, String errorMessage) {
        // Builds the form for an error report. Concatenating with "" turns a missing argument into
        // the text "null" instead of a null value. If getArguments() itself is null, the resulting
        // NullPointerException reaches the catch at the end and nothing is sent.
        try {
            requestParams = new FormBody.Builder();
            requestParams.add("whichCategory", getArguments().getString("main_cat_id") + "");
            requestParams.add("ques_id", ques_id);
            requestParams.add("comment", errorMessage);
            requestParams.add("ttakenid", getArguments().getString("ttaken_id") + "");
            requestParams.add("test_id", getArguments().getString("test_id") + "");
            requestParams.add("beta_id", PreferenceHelper.getString(getActivity(), "beta_id"));

            // The request goes out only when the device is online. Request code 176 routes the
            // response to the first case in onResult, which dismisses the loading dialog shown
            // here.
            if (NetworkChecker.getInstance(getActivity()).isOnline()) {
                ApiTask apiTask = BetterThink.getInstance().createApiTask();
                apiTask.configure(getActivity(), "https://services.examprep.example/app/common_services/mode_test_questions.php/mark_error_ques", requestParams, 176, this);
                CommonUtil.showLoading(getActivity(), apiTask, "Please wait...", true, false);
                apiTask.execute();
            } else {
                CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void markQuestionCorrect() {
        // Sends questionId, the question chosen by the last selectQuestion call, together with the
        // ttaken id and the stored beta_id as the user. The response arrives in onResult under
        // request code 166.
        try {
            requestParams = new FormBody.Builder();
            requestParams.add("question_id", questionId);
            requestParams.add("ttaken_id", getArguments().getString("ttaken_id") + "");
            requestParams.add("user_id", PreferenceHelper.getString(getActivity(), "beta_id"));

            if (NetworkChecker.getInstance(getActivity()).isOnline()) {
                ApiTask apiTask = BetterThink.getInstance().createApiTask();
                apiTask.configure(getActivity(), "https://services.examprep.example/app/exam_prep_app_upgraded/exam_prep.php/markUrCorrect", requestParams, 166, this);
                CommonUtil.showLoading(getActivity(), apiTask, "Please wait...", true, false);
                // Hides the content while the request runs. The 166 branch of onResult makes it
                // visible again as its first step, whatever the response holds. When offline, the
                // layout is never hidden.
                parentLayout.setVisibility(View.GONE);
                apiTask.execute();
            } else {
                CommonUtil.showShortToast(getActivity(), "Please check your internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // we are using this as a init method
    private void initTestData() {
        // Applies the stored font choice to the WebView before any page is loaded into it.
        applyFontSize();


        // A test id containing ".html" marks a plain HTML test. A null or empty id shows a message
        // and finishes the activity, but finish() does not return from this method, so the code
        // below still runs.
        if (testId != null && !testId.equals("")) {
            if (testId.contains(".html"))
                isHtmlTest = true;
        } else {
            CommonUtil.showSnackbar(parentLayout, "Invalid testId found");
            getActivity().finish();
        }
        // An HTML test only loads its file from the app data directory and returns. totalQuestions
        // therefore stays 0, no answer arrays are built, and onViewCreated creates no question
        // circles.
        if (isHtmlTest) {
            databaseManager.getFirstValue("test_list", "test_name", "test_id like "
                    + DatabaseUtils.sqlEscapeString(testId));

            htmlPath = CommonUtil.getAppDataDir(getActivity()) + File.separator + testId;
            webView.loadUrl("file://" + htmlPath);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                    "awa_data ",
                    htmlPath);

            return;
        }

        try {
            // Fetches the stored JSON for this test and for the user in the beta_id preference;
            // the test id is quoted with sqlEscapeString. A missing row or unparsable JSON is
            // caught, which leaves totalQuestions at 0 so the zero check below returns.
            String json = databaseManager.getFirstValue("test_json", "Jsonstring",
                    "test_id = " + DatabaseUtils.sqlEscapeString(testId) + " AND " + "user_id" + " = '"
                            + PreferenceHelper.getString(getActivity(),
                            "beta_id") + "'");
            testJson = new JSONObject(json);
            // The values read here and two lines down are discarded. A missing key still throws
            // JSONException and stops the block before totalQuestions or sectionsArray is
            // assigned.
            testJson.getString("test_name");
            totalQuestions = testJson.getInt("totalquestions");
            testJson.getLong("total_time_in_sec");
            sectionsArray = testJson.getJSONArray("sections");
            sectionCount = sectionsArray.length();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Numbers the questions from questionStart. For example, totalQuestions 3 gives
        // questionNumbers {1, 2, 3}.
        questionStart = 1;
        int count = questionStart;
        questionNumbers = new int[totalQuestions];
        for (int i = 0; i < questionNumbers.length; i++) {
            questionNumbers[i] = count++;
        }
        int questionEnd;
        // With no questions, the method stops here. userAnswers, resultCodes and the other arrays
        // stay unallocated, and the next and back listeners further down are never attached.
        if (totalQuestions == 0) {
            return;
        }
        questionEnd = questionNumbers[totalQuestions - 1];
        userAnswers = new String[totalQuestions];
        decodedAnswers = new String[totalQuestions];
        int[] inSectionCounter = new int[totalQuestions];
        resultCodes = new int[totalQuestions];
        correctAnswers = new String[totalQuestions];
        double[] time = new double[totalQuestions];
        double[] qDuration = new double[totalQuestions];
        int[] answerType = new int[totalQuestions];
        questionIds = new String[totalQuestions];
        String[] sectionName = new String[totalQuestions];

        ((TestAnalysis) getActivity()).backButton.setEnabled(false);
        ((TestAnalysis) getActivity()).nextButton.setEnabled(false);
        ((TestAnalysis) getActivity()).markCorrectButton.setOnClickListener(this);
        ((TestAnalysis) getActivity()).markCorrectHelp.setOnClickListener(this);
        ((TestAnalysis) getActivity()).reportErrorButton.setOnClickListener(this);


        // Needs sectionsArray and the decodedAnswers array allocated above, so it must run after
        // them. It also runs before the branch below, so decoding happens whichever path fills the
        // answers.
        decodeAnswers();

        // Unless skipInit is set, the view starts at section 0, question 0 and re-enables the
        // activity's next button, which was disabled above.
        if (skipInit == false) {
            currentSection = 0;
            sectionQuestion = 0;
            answeredCounter = 0;
            ((TestAnalysis) getActivity()).nextButton.setEnabled(true);
            // Non-empty attempted data means the answers are rebuilt from its "resume" object and
            // written to test_details. Otherwise they are read back from test_details rows saved
            // earlier.
            if (!attemptedData.equalsIgnoreCase("")) {
                for (int j = 0; j < totalQuestions; j++) {
                    // Every question starts as "u" with result 0, so a question absent from the
                    // resume JSON stays unattempted.
                    userAnswers[j] = "u";
                    resultCodes[j] = 0;
                }
                try {
                    // If the data does not parse, resumeJson keeps its previous value (null on a
                    // first run). A null value makes keys() throw NullPointerException inside the
                    // section loop, and the catch after that loop absorbs it.
                    resumeJson = new JSONObject(attemptedData)
                            .getJSONObject("resume");

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // q_counter counts matches found, not question positions, so results are packed in
                // match order. For example, if the resume JSON lacks the second question, the
                // third question's data lands at index 1.
                int q_counter = 0;

                try {
                    // loadSection(i) replaces questionArray with section i's questions. Each
                    // question then scans every resume key, and keys() is fetched again per
                    // question because each scan uses up the iterator.
                    for (int i = 0; i < sectionCount; i++) {
                        loadSection(i);
                        for (int k = 0; k < questionArray.length(); k++) {

                            resumeKeys = resumeJson
                                    .keys();
                            while (resumeKeys.hasNext()) {
                                try {
                                    String key = resumeKeys
                                            .next();
                                    JSONObject queJson = resumeJson
                                            .getJSONObject(key);

                                    if (questionArray.getJSONObject(k)
                                            .getString("question_id").equals(key)) {
                                        q_counter++;
                                        // Stored answers use "^" between parts. After replacement,
                                        // one leading and one trailing comma are removed. For
                                        // example, "^a^b^" becomes ",a,b," and then "a,b". An
                                        // answer of only "^" is empty after the first strip, so
                                        // the second charAt throws and the catch skips the rest of
                                        // that match, leaving the entry as "u".
                                        String ans = queJson.getString(
                                                "answer").replace("^", ",");
                                        if (ans.length() > 0) {
                                            if (ans.charAt(0) == ',') {
                                                ans = ans.substring(1);
                                            }
                                            if (ans.charAt(ans.length() - 1) == ',') {
                                                ans = ans.substring(0,
                                                        ans.length() - 1);
                                            }
                                        }
                                        userAnswers[q_counter - 1] = ans;

                                        // The "answered" field must be numeric. Non-numeric text
                                        // throws NumberFormatException, and the catch below skips
                                        // the rest of that question's fields.
                                        resultCodes[q_counter - 1] = Integer
                                                .parseInt(queJson
                                                        .getString("answered"));

                                        // The correct answer goes through the same "^" to ","
                                        // conversion and comma trimming as the user's answer
                                        // above.
                                        String correctAns = queJson.getString(
                                                "correct_ans")
                                                .replace("^", ",");

                                        if (correctAns.length() > 0) {
                                            if (correctAns.charAt(0) == ',') {
                                                correctAns = correctAns.substring(1);
                                            }
                                            if (correctAns.charAt(correctAns.length() - 1) == ',') {
                                                correctAns = correctAns.substring(
                                                        0,
                                                        correctAns.length() - 1);
                                            }
                                        }

                                        questionIds[q_counter - 1] = questionArray
                                                .getJSONObject(k)
                                                .getString("question_id");
                                        correctAnswers[q_counter - 1] = correctAns;
                                        // Saves one test_details row per matched question. The
                                        // else branch below reads these rows back on later visits.
                                        ContentValues contentValue = new ContentValues();
                                        contentValue.put("user_id", userId);
                                        contentValue.put("test_id", testId);
                                        contentValue.put("question_id", questionArray
                                                .getJSONObject(k).getString("question_id"));
                                        contentValue.put("answer_given", userAnswers[q_counter - 1]);
                                        contentValue.put("result", resultCodes[q_counter - 1]);
                                        databaseManager
                                                .insertRow("test_details", contentValue);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // Called once per section with the current section and question values,
                        // which are not changed inside this loop.
                        onSectionChanged(currentSection, sectionQuestion);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Joins the answers with "|" and drops the final separator. For example, {"a",
                // "u", "b,c"} gives "a|u|b,c". totalQuestions is at least 1 here, so the string is
                // never empty before the substring.
                answerString = "";
                for (int i = 0; i < userAnswers.length; i++) {
                    answerString += (userAnswers[i]) + "|";
                }
                answerString = answerString.substring(0,
                        answerString.length() - 1);
                // Loads the analysis page. The onPageFinished set up in onViewCreated then pushes
                // the test JSON, answers, result codes and correct answers into it.
                webView.loadUrl("file:///android_asset/analysis.html");
            } else {
                for (int i = 0; i < totalQuestions; i++) {
                    try {
                        // Each pass queries the whole answer_given column and takes element i, and
                        // the line below does the same for the result column. If fewer than i + 1
                        // rows exist, the index error is caught and that entry keeps its default
                        // (null answer, result 0).
                        userAnswers[i] = databaseManager
                                .queryStrings(false,
                                        "test_details",
                                        "answer_given",
                                        "test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = '" + userId + "'",
                                        null)[i];
                        String userResultCode = databaseManager
                                .queryStrings(false,
                                        "test_details",
                                        "result",
                                        "test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = '" + userId + "'",
                                        null)[i];
                        resultCodes[i] = Integer.parseInt(userResultCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // currentSection was set to 0 above, so this loads the first section's fields and
                // question array.
                loadSection(currentSection);
                onSectionChanged(currentSection, sectionQuestion);
            }
        }

        ((TestAnalysis) getActivity()).nextButton.setOnClickListener(this);
        ((TestAnalysis) getActivity()).backButton.setOnClickListener(this);
        // The activity's next and back buttons only reach this fragment's onClick once the
        // listeners just above are attached, which happens after the data is in place.
        passageButton.setVisibility(View.GONE);
        passageButton.setOnClickListener(this);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(true);

    }

    /**
     * Returns every circle to its unselected style from resultCodes, undoing the highlight
     * selectQuestion applied. It needs questionContainer to hold at least totalQuestions children,
     * as onViewCreated builds them.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void refreshQuestionCircles() {
        for (int l = 0; l < totalQuestions; l++) {
            TextView button = (TextView) ((TestAnalysis) getActivity()).questionContainer
                    .getChildAt(l);
            LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
                    getResources().getInteger(R.integer.circle_height_width),
                    getResources().getInteger(R.integer.circle_height_width));
            paramss.setMargins(5, 5, 5, 5);
            button.setText("" + (l + 1));
            button.setPadding(5, 5, 5, 5);
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(paramss);
            // Picks the circle's text colour and background from the result code.
            if (resultCodes[l] == 1) {
                button.setTextColor(Color.parseColor("#2b8928"));
                button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.correct_circle));
            } else if (resultCodes[l] == 2) {
                button.setTextColor(Color.parseColor("#e94949"));
                button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.incorrect_circle));
            } else if (resultCodes[l] == 0) {
                button.setTextColor(Color.parseColor("#c7c7c7"));
                button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.unattempted_circle));
            }
            button.setId(l);
            // These audio button resets sit inside the loop, but each one checks visibility first.
            // After the first pass they mostly find nothing to change, except that once
            // queAudioPlaying is cleared, later passes take the response-button branch.
            if (queAudioPlaying) {
                if (queHideButton.getVisibility() == View.VISIBLE) {

                    queHideButton.setVisibility(View.GONE);
                    queAudioButton.setVisibility(View.VISIBLE);
                    queAudioPlaying = false;
                }
            } else {
                if (yourResponseHideButton.getVisibility() == View.VISIBLE) {

                    yourResponseHideButton.setVisibility(View.GONE);
                    yourResponseButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closes any font dialog already showing, then checks the radio button matching the stored
     * "selected_font" value from 0 to 3. Any other stored value leaves none checked.
     */
    private void showFontDialog() {
        if (fontDialog != null && fontDialog.isShowing())
            fontDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.show_font_dialog, null);

        CustomTextView crossIcon = (CustomTextView) dialogView.findViewById(R.id.cross_icon);
        crossIcon.setFont(CommonUtil.FontType.AWESOME, 0);
        RadioGroup fontRadioGroup = (RadioGroup) dialogView.findViewById(R.id.font_group);
        RadioButton veryRadio = (RadioButton) dialogView.findViewById(R.id.very_small);
        RadioButton smallRadio = (RadioButton) dialogView.findViewById(R.id.small);
        RadioButton mediumRadio = (RadioButton) dialogView.findViewById(R.id.normal);
        RadioButton largeRadio = (RadioButton) dialogView.findViewById(R.id.large);

        int selectedFont = PreferenceHelper.getInt(getActivity(), "selected_font");
        if (selectedFont == 0) {
            veryRadio.setChecked(true);
        } else if (selectedFont == 1) {
            smallRadio.setChecked(true);
        } else if (selectedFont == 2) {
            mediumRadio.setChecked(true);
        } else if (selectedFont == 3) {
            largeRadio.setChecked(true);
        }
        builder.setView(dialogView);
        fontDialog = builder.create();

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontDialog.dismiss();
            }
        });

        fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the choice as 0 to 3, reapplies it at once and closes the dialog. For
                // example, choosing large stores 3, which applyFontSize maps to 150 percent text
                // zoom. An unknown id returns early and leaves the dialog open.
                switch (checkedId) {
                    case R.id.very_small:
                        PreferenceHelper.putInt(getActivity(), "selected_font", 0);
                        break;

                    case R.id.small:
                        PreferenceHelper.putInt(getActivity(), "selected_font", 1);
                        break;

                    case R.id.normal:
                        PreferenceHelper.putInt(getActivity(), "selected_font", 2);
                        break;

                    case R.id.large:
                        PreferenceHelper.putInt(getActivity(), "selected_font", 3);
                        break;

                    default:
                        return;
                }
                applyFontSize();
                fontDialog.dismiss();
            }
        });
        fontDialog.show();
    }

    private void showReportQuestionDialog() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                "showReportQuesDialog", "question report");
        // Without an attached activity, no dialog can be built, so the method does nothing.
        if (getActivity() == null) {
            return;
        }
        // Closes any earlier report dialog so only one exists at a time. The dialog is not
        // cancelable, so only the cross icon or a successful submit closes it.
        dismissReportDialog();
        AlertDialog.Builder builderPopup = new AlertDialog.Builder(getActivity());
        View popuplayout = LayoutInflater.from(getActivity()).inflate(R.layout.ques_report, null);
        TextView errorTitle = (TextView) popuplayout.findViewById(R.id.tVTitle);
        CommonUtil.setViewTypeface(getActivity(), errorTitle, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        errorTitle.setText("Error Report");
        ImageButton cross = (ImageButton) popuplayout.findViewById(R.id.iBCross);
        Button submitButton = (Button) popuplayout.findViewById(R.id.submit);
        CommonUtil.setViewTypeface(getActivity(), submitButton, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        final EditText comment = (EditText) popuplayout.findViewById(R.id.etComment);
        CommonUtil.setViewTypeface(getActivity(), comment, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        builderPopup.setCancelable(false);
        builderPopup.setView(popuplayout);
        reportDialog = builderPopup.create();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed comment must be at least 10 characters. For example, "wrong ans" has
                // 9 and is rejected with an alert. A valid comment is sent for questionId, the
                // question last chosen.
                if (comment.getText().toString().trim().length() < 10) {
                    CommonUtil.showSimpleAlert(getActivity(), "", "Minimum 10 characters required.");
                } else {
                    submitQuestionError(questionId, comment.getText().toString().trim());
                    dismissReportDialog();
                }
            }
        });
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissReportDialog();
            }
        });
        reportDialog.show();
    }

    @Override
    public void onPause() {
        // Stops and releases any playing audio before the fragment pauses. onStop repeats the
        // call.
        stopAudio();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds every view used later. The five audio and suggested-answer buttons start hidden
        // and are all routed to this fragment's onClick.
        rootView = inflater.inflate(R.layout.analysis_fragment, container, false);
        webProgress = (ProgressBar) rootView
                .findViewById(R.id.progress_web_testhistory);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.parent);
        webView = (TouchyWebView) rootView.findViewById(R.id.passWeb);
        parentScrollView = (ScrollView) rootView.findViewById(R.id.parentScrollView);

        questionLayer = (CardView) rootView.findViewById(R.id.question_layer);
        solutionTextView = (TextView) rootView.findViewById(R.id.solution);
        passageButton = (TextView) rootView.findViewById(R.id.passageViewButton);

        solutionLayer = (CardView) rootView.findViewById(R.id.solution_layer);
        videoLayer = (CardView) rootView.findViewById(R.id.video_layer);

        setHasOptionsMenu(true);

        videoTextView = (TextView) rootView.findViewById(R.id.video_txt);
        descriptiveAnswer = (EditText) rootView.findViewById(R.id.descriptiveAns);
        numeratorInput = (EditText) rootView.findViewById(R.id.numerator);
        fracAnswerLayout = (RelativeLayout) rootView.findViewById(R.id.fracans);
        denominatorInput = (EditText) rootView.findViewById(R.id.denominator);
        audioSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        queAudioButton = (Button) rootView.findViewById(R.id.que_audio);
        queHideButton = (Button) rootView.findViewById(R.id.que_hide);
        yourResponseButton = (Button) rootView.findViewById(R.id.your_response);
        yourResponseHideButton = (Button) rootView
                .findViewById(R.id.your_response_hide);
        suggestedAnswerButton = (Button) rootView.findViewById(R.id.suggested_answer);
        queAudioButton.setOnClickListener(this);
        queHideButton.setOnClickListener(this);
        yourResponseButton.setOnClickListener(this);
        yourResponseHideButton.setOnClickListener(this);
        suggestedAnswerButton.setOnClickListener(this);
        queAudioButton.setVisibility(View.GONE);
        queHideButton.setVisibility(View.GONE);
        yourResponseButton.setVisibility(View.GONE);
        yourResponseHideButton.setVisibility(View.GONE);
        suggestedAnswerButton.setVisibility(View.GONE);

        CommonUtil.setViewTypeface(getActivity(), numeratorInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(getActivity(), denominatorInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(getActivity(), descriptiveAnswer, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        databaseManager = CommonUtil.getDatabase(getActivity());

        videoTextView.setOnClickListener(this);
        // attemptedData is null when the intent has no "testattempted" extra. testId needs the
        // intent to carry extras, or getExtras() returns null and the call throws.
        attemptedData = getActivity().getIntent().getStringExtra(
                "testattempted");
        testId = getActivity().getIntent().getExtras().getString("test_id");
        userId = PreferenceHelper.getString(getActivity(), "beta_id");
        // Returning true consumes every touch, so the thumb cannot be dragged. The progress
        // listener below seeks only when a change is reported as coming from the user.
        audioSeekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        audioSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Seeks only for user changes while a player exists. The progress is
                        // treated as milliseconds, because the seek bar's maximum is set to the
                        // track duration.
                        if (fromUser && mediaPlayer != null) {
                            mediaPlayer.seekTo(progress);
                            updateSeekProgress();

                        }
                    }
                });
        return rootView;
    }

    public void loadQuestion(int section, int question, int qType) {
        // Asks the page to show a question in a section, then sets its label using the 1-based
        // question number and qType.
        webView.loadUrl("javascript:questionView(" + section + "," + question
                + ")");
        webView.loadUrl("javascript:setQueText(" + (question + 1) + ","
                + qType + ")");
    }

    public void selectQuestion(int position, TextView v) {
        // Records the tapped position and its question id. Both requests and the report dialog use
        // these until the next selection.
        selectedQuestionPosition = position;
        questionId = questionIds[position];
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "QueTracks", "selectedQuestionPosition=" + selectedQuestionPosition);
        tooltipShown = false;
        TooltipHelper.dismiss(getActivity());
        // Scrolls the strip so the tapped circle sits near the middle. For example, screen width
        // 1080 and circle width 100 give n = 10 and a jump of 1000, and a circle whose left edge
        // is at 1500 scrolls to 1500 - 500 + 50 = 1050. A zero width throws in the division, which
        // is caught, and n stays 0.
        int screenWidth = (getActivity().getResources().getDisplayMetrics().widthPixels);
        ((TestAnalysis) getActivity()).questionContainer.getWidth();
        int childWidth = ((TestAnalysis) getActivity()).questionContainer.getChildAt(0).getWidth();
        int n = 0;
        try {
            n = screenWidth / childWidth;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int horizontalJump = childWidth * n;
        int xOffset = ((TestAnalysis) getActivity()).questionContainer
                .getChildAt(position).getLeft() - horizontalJump / 2 + childWidth / 2;
        ((TestAnalysis) getActivity()).questionScroll.smoothScrollTo(xOffset, 0);
        // Applies the "current" variant of the circle background for the question's result code.
        // Older platforms use setBackgroundResource.
        if (resultCodes[position] == 1) {
            v.setTextColor(Color.WHITE);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackgroundResource(R.drawable.correct_current_circle);
            } else {
                v.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.correct_current_circle));
            }
        } else if (resultCodes[position] == 2) {
            v.setTextColor(Color.WHITE);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackgroundResource(R.drawable.incorrect_current_circle);
            } else {
                v.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.incorrect_current_circle));
            }
        } else if (resultCodes[position] == 0) {
            v.setTextColor(Color.DKGRAY);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackgroundResource(R.drawable.unattempted_current_circle);
            } else {
                v.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.unattempted_current_circle));
            }

        }
        // The position is treated as an offset within section 0. questionsBeforeSection(0) returns
        // totalQuestions minus all section counts, which is 0 when the counts add up to the total,
        // so answeredCounter then equals position.
        currentSection = 0;
        sectionQuestion = position;
        answeredCounter = questionsBeforeSection(currentSection)
                + sectionQuestion;
        // Moves the page to the selected question with the same kind of JavaScript calls as
        // loadQuestion. Here the label's second argument is totalQuestions.
        webView.loadUrl("javascript:updateSectionCounter(" + currentSection
                + ")");
        webView.loadUrl("javascript:questionInSection(" + currentSection + ")");

        webView.loadUrl("javascript:updateAnsCounter(" + answeredCounter + ")");

        webView.loadUrl("javascript:updateInSectionCounter(" + position + ")");
        webView.loadUrl("javascript:questionView(" + currentSection + ","
                + position + ")");
        webView.loadUrl("javascript:setQueText(" + (position + 1) + ","
                + totalQuestions + ")");
        ((TestAnalysis) getActivity()).viewPager.setCurrentItem(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the font menu. Its item opens showFontDialog through onOptionsItemSelected.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.font_menu, menu);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Configures the WebView, registers the JavaScript bridge, and sets a client that pushes
        // the data once the page loads. It then loads the data through initTestData and builds one
        // circle per question.
        super.onViewCreated(v, savedInstanceState);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Software rendering is applied on platforms where setLayerType exists. The same call
            // is repeated further down.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The page calls this bridge object under the name "interface_analysis". The bridge is
        // given both the activity and this fragment.
        webView.addJavascriptInterface(new TestAnalysisJsBridge(getActivity(), this),
                "interface_analysis");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.clearCache(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        // Consumes long presses, and setLongClickable(false) below does the same, so no text
        // selection or context menu appears.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        // This plain client is replaced by the one set further down, which logs console messages.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setLongClickable(false);

        webView.getSettings().setDomStorageEnabled(true);

        final WebSettings settingsAnalysis = webView.getSettings();

        // For API level 5 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

            // Each setting is looked up by name and invoked through reflection. If any name is
            // missing on the running platform, NoSuchMethodException skips every call after it in
            // this block, and the failure is only logged.
            try {

                Class[] parameterTypes = new Class[]{boolean.class};
                Method m = WebSettings.class.getMethod("setDomStorageEnabled",
                        parameterTypes);
                m.invoke(settingsAnalysis, new Object[]{Boolean.TRUE});

                Class[] parameterTypes1 = new Class[]{boolean.class};
                Method m1 = WebSettings.class.getMethod("setDatabaseEnabled",
                        parameterTypes1);
                m1.invoke(settingsAnalysis, new Object[]{Boolean.TRUE});

                Class[] parameterTypes2 = new Class[]{String.class};
                Method m2 = WebSettings.class.getMethod("setDatabasePath",
                        parameterTypes2);
                // The WebView database and cache paths are built from the package name under the
                // /data/data directory.
                m2.invoke(settingsAnalysis, new Object[]{"/data/data/"
                        + getActivity().getPackageName() + "/databases/"});

                Class[] parameterTypes3 = new Class[]{long.class};
                Method m3 = WebSettings.class.getMethod("setAppCacheMaxSize",
                        parameterTypes3);
                // 8 * 1024 * 1024 is 8,388,608 bytes, passed as the cache size limit.
                m3.invoke(settingsAnalysis, new Object[]{8 * 1024 * 1024});

                Class[] parameterTypes4 = new Class[]{String.class};
                Method m4 = WebSettings.class.getMethod("setAppCachePath",
                        parameterTypes4);
                m4.invoke(settingsAnalysis, new Object[]{"/data/data/"
                        + getActivity().getPackageName() + "/cache/"});

                Class[] parameterTypes5 = new Class[]{boolean.class};
                Method m5 = WebSettings.class.getMethod("setAppCacheEnabled",
                        parameterTypes5);
                m5.invoke(settingsAnalysis, new Object[]{Boolean.TRUE});

            } catch (NoSuchMethodException e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "Exception", "Reflection fail" + e.toString());

            } catch (InvocationTargetException e) {// Invoke failed
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "Exception", "Reflection fail" + e.toString());

            } catch (IllegalAccessException e) {// Method cannot be accessed
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "Exception", "Reflection fail" + e.toString());
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Builds the "|"-joined strings the page needs. resultcode gets no trailing
                // separator: for example, {1, 2, 0} gives "1|2|0". correctAns keeps one: for
                // example, {"a", "b"} gives "a|b|". For an HTML test, resultCodes is null and the
                // resulting exception is logged below.
                try {

                    String resultcode = "", correctAns = "";
                    for (int i = 0; i < resultCodes.length; i++) {
                        resultcode += (i == resultCodes.length - 1) ? (""
                                + resultCodes[i]) : (resultCodes[i] + "|");

                    }
                    for (int i = 0; i < correctAnswers.length; i++) {
                        correctAns += correctAnswers[i] + "|";
                    }

                    JSONObject formattedObject = testJson;

                    // The test JSON is placed straight into the script call, so its JSON text
                    // serves as a JavaScript object literal.
                    if (resumeFlag == 0) {
                        webView.loadUrl("javascript:getJsonWhole("
                                + formattedObject + ",false)");
                    } else {
                        webView.loadUrl("javascript:getJsonWhole("
                                + formattedObject + ",false)");
                    }
                    // JSONObject.quote escapes quotes and backslashes so the answers reach the
                    // page as a valid string literal. The result codes use plain single quotes,
                    // since they hold only digits and "|".
                    webView.loadUrl("javascript:getAnsValues("
                            + JSONObject.quote(answerString) + ")");
                    webView.loadUrl("javascript:getResultantArray('"
                            + resultcode + "')");
                    webView.loadUrl("javascript:getCorrectArray("
                            + JSONObject.quote(correctAns) + ")");
                    webView.loadUrl("javascript:toggleLanguage("
                            + languageToggled + ")");

                } catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "error", "="
                                    + e.toString());

                }

                // Hides the loading spinner whether or not pushing the data succeeded.
                webProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "error onreceive", "="
                                + description);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber,
                                         String sourceID) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "MyApplication", message + " -- From line " + lineNumber
                                + " of " + sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                String msg = "" + cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of " + cmsg.sourceId();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "MyApplication", msg);
                return true;
            }
        });
        // The descriptive and fraction answer inputs are always hidden on this screen.
        descriptiveAnswer.setVisibility(View.GONE);
        fracAnswerLayout.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // Counts resume_test rows for this test and user. onPageFinished reads the count when it
        // pushes the test JSON.
        resumeFlag = databaseManager.countRows("resume_test",
                "test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = '" + userId + "'");

        // initTestData runs only when attempted data is present. If the extra was missing,
        // attemptedData is null and isEmpty throws here.
        if (!attemptedData.isEmpty()) {
            initTestData();
        }
        ((TestAnalysis) getActivity()).questionContainer.removeAllViews();
        // Clears the activity's strip and adds one circle per question, with its index as view id.
        // refreshQuestionCircles and onResult find circles by that index.
        for (int i = 0; i < totalQuestions; i++) {
            final TextView tv = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getInteger(R.integer.circle_height_width), getResources().getInteger(R.integer.circle_height_width));
            params.setMargins(5, 5, 5, 5);
            tv.setText((i + 1) + "");
            tv.setPadding(5, 5, 5, 5);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(params);
            if (resultCodes[i] == 1) {
                tv.setTextColor(Color.parseColor("#2b8928"));
                tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.correct_circle));
            } else if (resultCodes[i] == 2) {
                tv.setTextColor(Color.parseColor("#e94949"));
                tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.incorrect_circle));
            } else if (resultCodes[i] == 0) {
                tv.setTextColor(Color.parseColor("#c7c7c7"));
                tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.unattempted_circle));
            }
            tv.setId(i);
            ((TestAnalysis) getActivity()).questionContainer.addView(tv);
            final int position = i;
            // On tap, audio stops and every circle is reset before the tapped one is highlighted.
            // Reversing the order would let the reset erase the new highlight.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopAudio();
                    refreshQuestionCircles();
                    selectQuestion(position, tv);
                }
            });
        }

        // Leaves the page's vertical scrollbar enabled after the circles are built.
        enableScrollbar();
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        // 176 is the error-report response and 166 the mark-as-correct response, matching the
        // codes passed to apiTask.configure.
        switch (requestCode) {
            case 176:
                CommonUtil.dismissDialogs();
                // An empty reply shows a generic message. Otherwise the server's message is shown
                // whether success is 1 or not.
                if (result.isEmpty()) {
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("success") == 1) {
                        CommonUtil.showSnackbar(parentLayout, json.getString("message"));
                    } else {
                        CommonUtil.showSnackbar(parentLayout, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    CommonUtil.sendErrorReport(getActivity(), requestCode, requestParams, result, e);
                } catch (Exception e) {
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    e.printStackTrace();
                }
                return;
            case 166:

                CommonUtil.dismissDialogs();
                // Brings back the content hidden in markQuestionCorrect. An empty reply shows an
                // alert whose button finishes the activity.
                parentLayout.setVisibility(View.VISIBLE);
                if (result.toString().isEmpty()) {
                    CommonUtil.showAlertDialogWithStyle(getActivity(), "Error", "Something went wrong", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1, 0);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // On success, the selected question's result code becomes 1. For example,
                    // position 4 with code 2 turns to code 1 and takes the correct style. The
                    // page, the circles and the selection highlight are then refreshed in that
                    // order.
                    if (json.getInt("success") == 1) {
                        markedCorrect = true;
                        CommonUtil.showShortToast(getActivity(), json.getString("message"));
                        parentLayout.setVisibility(View.VISIBLE);
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                                "MARK_AS_CORRECT", "selectedQuestionPosition=" + selectedQuestionPosition);
                        resultCodes[selectedQuestionPosition] = 1;
                        webView.loadUrl("javascript:markAsCorrectQuestionView()");
                        refreshQuestionCircles();
                        TextView button = (TextView) ((TestAnalysis) getActivity()).questionContainer
                                .getChildAt(selectedQuestionPosition);
                        selectQuestion(selectedQuestionPosition, button);
                    } else {
                        CommonUtil.showAlertDialogWithStyle(getActivity(), "Error", "Something went wrong", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtil.alertDialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendErrorReport(getActivity(), requestCode, requestParams, result, e);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Popup the PassageDialog
     *
     * @param string
     * @param tag
     */
    public void showPassageDialog(String string, String tag) {
        // Rewrites the HTML's paths to local files with replaceHtmlPaths and shows it in a new
        // zoomable WebView inside a cancelable dialog.
        String reftext = replaceHtmlPaths(string);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        helpWebView = new WebView(getActivity());
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        helpWebView.setLongClickable(false);
        helpWebView.getSettings().setLoadWithOverviewMode(true);
        helpWebView.getSettings().setUseWideViewPort(true);

        builder.setView(helpWebView);
        helpWebView.getSettings().setBuiltInZoomControls(true);

        // The content loads with an empty base URL and a "<br/>" appended at the end.
        helpWebView.loadDataWithBaseURL("", reftext + "<br/>", "text/html",
                null, "");
        // The listener is empty; the dialog's positive button closes the dialog on its own.
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog builderPopup = builder.create();
        // An empty tag titles the dialog with the current question's display number. For example,
        // answeredCounter 2 gives "Passage for Question No. 3". Otherwise the tag is the title,
        // such as "Suggested Answer".
        if(tag.isEmpty()) {
            builderPopup.setTitle("Passage for Question No. "
                    + questionNumbers[answeredCounter]);
        }else{
            builderPopup.setTitle(tag);
        }
        builderPopup.show();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops audio again after onPause. stopAudio does nothing when the player is already null.
        stopAudio();
    }

    /**
     * Hook with an empty body. initTestData calls it after each section is loaded.
     */
    public void onSectionChanged(int index, int questionNo) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home stops audio before going back; the font item opens the font dialog. Both cases
        // still return the superclass result.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                stopAudio();
                getActivity().onBackPressed();
                break;

            case R.id.font:
                showFontDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void playAudio(String url) {
        try {
            // Releases any previous player first, so only one MediaPlayer exists at a time. It
            // then shows the seek bar and creates a new player for the music stream.
            stopAudio();
            audioSeekBar.setVisibility(View.VISIBLE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Preparation starts only when online. Offline, the new player is left unprepared and
            // a message is shown.
            if (NetworkChecker.getInstance(getActivity()).isOnline()) {

                progressTask = new ProgressAudioTask();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "url",
                        url);

                String replaceChars = url;
                // A URL that starts with the fixed host prefix is redirected to the same path
                // under the app data directory. Any other URL passes through unchanged.
                replaceChars = replaceChars.replace("http://examprep.example",
                        CommonUtil.getAppDataDir(getActivity()));
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "url",
                        "replaceChars url= " + replaceChars);
                progressTask.execute(replaceChars);

            } else {
                CommonUtil
                        .showSnackbar(parentLayout,
                                "To Resume PTE tests good internet connection is required.");
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                    "Exception viewPte",
                    "" + e.toString());
        }
    }

    public String replaceHtmlPaths(String string) {
        // Replacements run in order. First, escaped quotes are turned into plain quotes, and
        // doubled or dot-dot "onlinetest" segments are collapsed to one.
        string = string.replace("\\\"", "\"");
        string = string.replace("\\'", "'");
        string = string.replace("\\'", "'");
        string = string.replace("/onlinetest/onlinetest", "/onlinetest");

        string = string.replace("/onlinetest/../..", "/onlinetest");
        string = string.replace("src=/", "src=file://"
                + CommonUtil.getAppDataDir(getActivity()));
        string = string.replace("src=http://www.examprep.example/", "src=file://"
                + CommonUtil.getAppDataDir(getActivity()));
        string = string.replace("src=/", "src=file://"
                + CommonUtil.getAppDataDir(getActivity()));
        string = string.replace("src=\"/", "src=\"file://"
                + CommonUtil.getAppDataDir(getActivity()));

        return string;
    }

    protected void loadSection(int index) {

        try {
            // An index beyond the array throws before the bounds check, and the catch keeps the
            // previous section's fields. Unread values here only confirm that keys exist; a
            // missing key skips the assignments after it.
            JSONObject sectionObj = sectionsArray.getJSONObject(index);
            if (index < sectionCount) {
                sectionObj.getString("name");
                sectionTimeSec = sectionObj.getLong("time_sec");
                sectionObj.getInt("section_no");
                sectionObj.getDouble("correct");
                sectionObj.getDouble("incorrect");
                CommonUtil.formatDuration(sectionTimeSec * 1000);
                // Sets questionsInSection and questionArray, which questionsBeforeSection and the
                // resume loop in initTestData read right after this call.
                questionsInSection = sectionObj.getInt("questions");
                questionArray = sectionObj.getJSONArray("question_array");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adjustQuestionHeight(final int height) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                "log", "QVH=called:" + height);
        // Does nothing before onCreateView has bound the question card.
        if (questionLayer == null)
            return;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                "log", "QVH=inside");

        try {
            // The layout change runs on the UI thread, and only below Lollipop. A height of 0 sets
            // 350 px, and any other value sets WRAP_CONTENT. With no attached activity,
            // getActivity() is null and the exception is logged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                                "log", "QVH=called:" + height + " less than LOLLIPOP");
                        ViewGroup.LayoutParams params = questionLayer.getLayoutParams();
                        params.height = height == 0 ? 350 : ViewGroup.LayoutParams.WRAP_CONTENT;
                        questionLayer.setLayoutParams(params);
                    }
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "log", "QVH=called:" + height + " run");
                }
            });
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                    "log", "QVH=Exception-" + e.toString());
        }
    }

    public int questionsBeforeSection(int upToSection) {
        // Subtracts the question counts of every section from the last one down to upToSection.
        // For example, sections of 5, 7 and 8 questions (20 in total) with upToSection 1 give 20 -
        // 8 - 7 = 5. As a side effect, the section fields are left holding upToSection's values.
        int startAt = totalQuestions;
        for (int i = sectionCount - 1; i >= upToSection; i--) {
            loadSection(i);
            startAt = startAt - questionsInSection;
        }
        return startAt;
    }

    @Override
    public void onClick(View v) {
        // Reloads the current section's fields before every click is handled, so section data is
        // current for each case.
        loadSection(currentSection);
        switch (v.getId()) {

            case R.id.video_txt:
                // Stops audio and swaps the question-audio show and hide buttons before opening
                // the video player with videoLink. The player opens only when online.
                stopAudio();
                if (queAudioButton.getVisibility() == View.VISIBLE) {
                    queAudioButton.setVisibility(View.GONE);

                    queHideButton.setVisibility(View.VISIBLE);
                } else {
                    if (queHideButton.getVisibility() == View.VISIBLE) {

                        queHideButton.setVisibility(View.GONE);

                        queAudioButton.setVisibility(View.VISIBLE);
                    }
                }
                if (NetworkChecker.getInstance(getActivity()).isOnline()) {

                    startActivity(new Intent(getActivity(),
                            VideoPlayerExo.class).putExtra("video_link",
                            videoLink));
                } else {
                    CommonUtil.showShortToast(getActivity(),
                            "Please check your internet connection");
                }
                break;

            case R.id.suggested_answer:
                // An empty suggestion does nothing; otherwise it is shown in the passage dialog
                // under that title.
                if (!suggestedAnswer.isEmpty()) {
                    showPassageDialog(suggestedAnswer,"Suggested Answer");

                }
                break;

            case R.id.next:
                // Next clears any tooltip, stops audio and resets the circles, and it enables the
                // activity's back button. The page itself moves to the next question through its
                // next() function.
                tooltipShown = false;
                TooltipHelper.dismiss(getActivity());
                stopAudio();
                refreshQuestionCircles();
                if (queHideButton.getVisibility() == View.VISIBLE) {

                    queHideButton.setVisibility(View.GONE);
                }
                if (yourResponseHideButton.getVisibility() == View.VISIBLE) {

                    yourResponseHideButton.setVisibility(View.GONE);
                }
                ((TestAnalysis) getActivity()).backButton.setEnabled(true);
                webView.loadUrl("javascript:next()");
                CommonUtil.cancelNotifications(getActivity());
                break;

            case R.id.passageViewButton:
                // Posting the call runs it on a later pass of the WebView's message loop instead
                // of inside the click.
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:showPassage()");
                    }
                });
                break;
            case R.id.back:
                tooltipShown = false;
                TooltipHelper.dismiss(getActivity());
                stopAudio();
                refreshQuestionCircles();
                if (queHideButton.getVisibility() == View.VISIBLE) {

                    queHideButton.setVisibility(View.GONE);
                }
                if (yourResponseHideButton.getVisibility() == View.VISIBLE) {

                    yourResponseHideButton.setVisibility(View.GONE);
                }
                webView.loadUrl("javascript:back()");
                CommonUtil.cancelNotifications(getActivity());
                break;

            case R.id.que_audio:
                if (NetworkChecker.getInstance(getActivity())
                        .isOnline()) {
                    // While question audio starts, its hide button and the response button are
                    // disabled. The progress runnable re-enables the hide button on its first
                    // tick, and the response button comes back on completion or on hide.
                    queHideButton.setEnabled(false);
                    yourResponseButton.setEnabled(false);
                    stopAudio();
                    playAudio(queAudioUrl);
                    queAudioPlaying = true;
                    queAudioButton.setVisibility(View.GONE);

                    queHideButton.setVisibility(View.VISIBLE);
                    if (yourResponseHideButton.getVisibility() == View.VISIBLE) {

                        yourResponseButton.setVisibility(View.VISIBLE);
                        yourResponseHideButton.setVisibility(View.GONE);
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout,
                            "Please check your internet connection");
                }
                break;

            case R.id.que_hide:
                // Hiding question audio stops playback, restores the play button and re-enables
                // the response button. It also collapses the response hide button if it is
                // showing.
                if (NetworkChecker.getInstance(getActivity())
                        .isOnline()) {
                    stopAudio();

                    queAudioButton.setVisibility(View.VISIBLE);
                    yourResponseButton.setEnabled(true);
                    queHideButton.setVisibility(View.GONE);
                    if (yourResponseHideButton.getVisibility() == View.VISIBLE) {

                        yourResponseHideButton.setVisibility(View.GONE);
                        yourResponseButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout,
                            "Please check your internet connection");
                }
                break;

            case R.id.your_response:
                if (NetworkChecker.getInstance(getActivity())
                        .isOnline()) {
                    // Starting the response audio disables the question-audio button and sets
                    // responsePlaying. While that flag is set, the progress runnable enables the
                    // response hide button.
                    queAudioButton.setEnabled(false);
                    stopAudio();
                    playAudio(responseAudioUrl);
                    responsePlaying = true;
                    yourResponseHideButton.setVisibility(View.VISIBLE);

                    yourResponseButton.setVisibility(View.GONE);

                    queHideButton.setVisibility(View.GONE);

                    queAudioButton.setVisibility(View.VISIBLE);

                } else {
                    CommonUtil.showSnackbar(parentLayout,
                            "Please check your internet connection");
                }
                break;

            case R.id.your_response_hide:
                // Hiding the response audio stops playback and puts both play buttons back in
                // view.
                if (NetworkChecker.getInstance(getActivity())
                        .isOnline()) {
                    stopAudio();
                    queAudioButton.setEnabled(true);
                    yourResponseHideButton.setVisibility(View.GONE);

                    yourResponseButton.setVisibility(View.VISIBLE);
                    queHideButton.setVisibility(View.GONE);

                    queAudioButton.setVisibility(View.VISIBLE);
                } else {
                    CommonUtil.showSnackbar(parentLayout,
                            "Please check your internet connection");
                }

                break;
            case R.id.report_error:
                // The log uses sectionQuestion as an index into questionIds, while the dialog
                // reports questionId.
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "reportQuestionQuery", " inSectionCounter=" + sectionQuestion + " quesid=" + questionIds[sectionQuestion]);
                showReportQuestionDialog();
                break;
            case R.id.mark_as_correct_help:
                TooltipHelper.dismiss(getActivity());
                // tooltipShown stops repeated taps from stacking tooltips. Each tap also schedules
                // a reset of the flag 3000 ms later, which matches the tooltip duration set here.
                if (!tooltipShown) {
                    TooltipHelper.Tooltip tooltip = null;
                    View targetView = null;
                    FragmentActivity tipContext = getActivity();
                    tooltip = new TooltipHelper.Tooltip(101);
                    targetView = ((TestAnalysis) getActivity()).markCorrectHelp;
                    tooltip.attachTo(targetView, TooltipHelper.TooltipGravity.BOTTOM);
                    TooltipHelper.TooltipConfig config = new TooltipHelper.TooltipConfig();
                    config.setArrow(true, false);
                    config.setShadow(true, false);
                    tooltip.setConfig(config, 3000);
                    tooltip.setShowDuration(800);
                    tooltip.setHideDuration(300);
                    tooltip.setText("If your answer conveys the same meaning, you can mark it as correct.");
                    tooltip.setStyle(R.style.ToolTipLayoutCustomStyle);
                    tooltip.setClickable(true);
                    tooltip.setOutsideTouchable(true);
                    tooltip.setAnimation(TooltipHelper.TooltipAnimation.DEFAULT);
                    tooltip.show();
                    TooltipHelper.create(tipContext, tooltip).show();
                    tooltipShown = true;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tooltipShown = false;
                    }
                }, 3000);
                break;
            case R.id.mark_as_correct:
                // Clears the help tooltip and sends the mark-correct request for questionId.
                tooltipShown = false;
                TooltipHelper.dismiss(getActivity());
                markQuestionCorrect();

                break;
        }
    }

    public void stopAudio() {

        try {
            // Stops playback if it is running, then releases the player and sets the field to
            // null. The progress runnable sees null and stops scheduling ticks.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                // Only when a preparation task exists: audioActive is cleared, the task is
                // cancelled and the seek bar goes back to 0.
                if (progressTask != null) {
                    audioActive = false;
                    progressTask.cancel(true);
                    audioSeekBar.setProgress(0);
                }
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                    "Exception ", "is " + e.toString());
        }

    }

    /**
     * doInBackground sets the data source and starts asynchronous preparation. onPrepared starts
     * playback and begins the one-second progress ticks, and onPostExecute attaches the completion
     * listener on the main thread. The task's result is always null.
     */
    private class ProgressAudioTask extends android.os.AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                // Nothing is prepared if the fragment is being removed or stopAudio has already
                // cleared the player.
                if (isRemoving() == false) {

                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        // Spaces are encoded as %20. For example, "a b.mp3" becomes "a%20b.mp3",
                        // and a null parameter becomes "".
                        String replaceString = params[0] != null ? params[0].replace(" ", "%20") : "";

                        mediaPlayer.setDataSource(BetterThink.serverUrl(replaceString));
                        mediaPlayer
                                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(MediaPlayer arg0) {
                                        arg0.start();
                                        // Playback starts as soon as preparation ends. The
                                        // duration in milliseconds becomes the seek bar maximum,
                                        // so positions map directly to progress: for example, in a
                                        // 90000 ms track, 45000 puts the thumb halfway.
                                        audioActive = true;
                                        if (mediaPlayer != null) {
                                            audioDuration = mediaPlayer
                                                    .getDuration();
                                        }
                                        if (mediaPlayer != null) {
                                            audioSeekBar.setMax(audioDuration);
                                            audioSeekBar.postDelayed(progressRunnable,
                                                    1000);

                                        }

                                    }
                                });
                        mediaPlayer.prepareAsync();
                    }
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs every 1000 ms while audioActive is true and a player exists. Each tick moves the
         * seek bar to the current position, enables the hide button for whichever audio is
         * playing, and calls updateSeekProgress.
         */
        private Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {

                if (true == audioActive) {
                    try {
                        if (audioSeekBar != null && mediaPlayer != null) {
                            audioSeekBar.setProgress(mediaPlayer
                                    .getCurrentPosition());

                            if (queAudioPlaying) {

                                queHideButton.setEnabled(true);
                            }
                            if (responsePlaying) {

                                yourResponseHideButton.setEnabled(true);
                            } else {
                                yourResponseHideButton.setEnabled(false);

                            }
                        }
                        if (mediaPlayer != null) {
                            audioSeekBar.postDelayed(progressRunnable, 1000);
                            updateSeekProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // The completion listener is attached only if the fragment is not being removed and a
            // player still exists.
            if (isRemoving() == false) {
                if (mediaPlayer != null) {
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    try {
                                        // On completion, ticks stop, the hide buttons swap back to
                                        // play buttons, and both play buttons are re-enabled. The
                                        // seek bar is set to full before the player is reset and
                                        // released. Any exception here is dropped.
                                        progressTask.cancel(true);
                                        audioActive = false;
                                        if (queAudioPlaying) {
                                            if (queHideButton.getVisibility() == View.VISIBLE) {

                                                queHideButton.setVisibility(View.GONE);

                                                queAudioButton.setVisibility(View.VISIBLE);
                                                queAudioPlaying = false;
                                            }

                                        } else {
                                            if (yourResponseHideButton.getVisibility() == View.VISIBLE) {

                                                yourResponseHideButton.setVisibility(View.GONE);
                                                yourResponseButton
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                        queAudioButton.setEnabled(true);
                                        yourResponseButton.setEnabled(true);
                                        audioSeekBar.setProgress(audioSeekBar.getMax());
                                        mediaPlayer.reset();
                                        mediaPlayer.release();
                                    } catch (Exception e) {
                                    }

                                }
                            });
                }
            }
        }

    }

    /**
     * dismiss the error report dialog
     */
    public void dismissReportDialog() {
        // Closes the dialog only if it is showing. The finally block clears the reference in every
        // case, so showReportQuestionDialog always builds a new one.
        try {
            if (null != reportDialog && reportDialog.isShowing()) {
                reportDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            reportDialog = null;
        }
    }

    public void decodeAnswers() {
        // Decodes each question's Base64 answer as UTF-8 and stores it in decodedAnswers in
        // section then question order. ans is declared outside the loop, so a failed decode stores
        // the previous question's text. More questions than the array length throw, and the outer
        // catch ends decoding there.
        try {

            String ans = "";
            int n = 0;
            for (int j = 0; j < sectionsArray.length(); j++) {
                JSONObject sectionObj = sectionsArray.getJSONObject(j);
                JSONArray questionArray = sectionObj
                        .getJSONArray("question_array");
                for (int q = 0; q < questionArray.length(); q++) {

                    try {
                        byte[] data = Base64.decode(
                                (questionArray.getJSONObject(q)
                                        .getString("answer")),
                                Base64.DEFAULT);
                        ans = new String(data, "UTF-8");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    decodedAnswers[n++] = ans;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyFontSize() {
        // The stored choice 0 to 3 sets a dimension-based default font size and a text zoom of 50,
        // 75, 100 or 150 percent. Any other value returns without recording that the user chose a
        // font.
        int fontSize = PreferenceHelper.getInt(getContext(), "selected_font");
        switch (fontSize) {
            case 0:
                webView.getSettings().setDefaultFontSize(
                        (int) getResources().getDimension(
                                R.dimen.very_small_size));
                webView.getSettings().setTextZoom(50);
                break;

            case 1:
                webView.getSettings().setDefaultFontSize(
                        (int) getResources().getDimension(
                                R.dimen.small_size));
                webView.getSettings().setTextZoom(75);
                break;

            case 2:
                webView.getSettings().setDefaultFontSize(
                        (int) getResources().getDimension(
                                R.dimen.normal_size));
                webView.getSettings().setTextZoom(100);
                break;

            case 3:
                webView.getSettings().setDefaultFontSize(
                        (int) getResources().getDimension(
                                R.dimen.large_size));

                webView.getSettings().setTextZoom(150);
                break;

            default:
                return;
        }
        PreferenceHelper.putBoolean(getActivity(), "user_Selected_font", true);
    }

    public void enableScrollbar() {
        // Keeps the page's vertical scrollbar enabled; initTestData already does this, and
        // onViewCreated calls this method after the circles are built.
        webView.setVerticalScrollBarEnabled(true);
    }
}
