/*
 * Connects the test page running in a WebView to the native test screen: the page calls these
 * JavascriptInterface methods to store answers, report counts and timing, and change native views.
 * Every method reaches into the shared TestViewFragment state, mainly answers, answerStatus,
 * decodedAnswers and answerCounter, so the page must point answerCounter at the current question
 * before any answer-saving call. View changes are posted to the UI thread with runOnUiThread,
 * because the WebView calls these methods on its own thread. Some methods call back into the page
 * with loadUrl("javascript:..."), so control can pass back and forth between the page and the
 * fragment.
 */
package com.TalviMex.android.BetterThink.testplatform_new;

import static com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel.ERROR;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import org.json.JSONObject;

/**
 * TestJsBridge
 *
 * This class allows JavaScript to communicate with the App
 */

public class TestJsBridge {

    /**
     * Context used for toasts, color lookups and the section dialog in finishInBetween.
     */
    Context context;
    /**
     * Fragment that owns the web view, the native controls and the answer arrays; nearly every
     * method reads or writes its fields directly.
     */
    TestViewFragment testFragment;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one.
     */
    Toast toast;
    /**
     * Text of the descriptive answer box, captured by hideComponents just before the box is
     * hidden.
     */
    String descriptiveText;

    /**
     * Keeps both references as given; the fragment must have its views and arrays set up before
     * the page calls any bridge method.
     */
    public TestJsBridge(Context context, TestViewFragment testFragment) {
        this.context = context;
        this.testFragment = testFragment;
    }

    /**
     * Logs the length of each array the page sends, then passes all of them unchanged to the
     * fragment, which stores the per-question results. The arrays are expected to line up by
     * question index, with totalQuestions as the count.
     */
    @JavascriptInterface
    public void saveTestDetails(int totalQuestions, int []resultant, String []questionType, String []questionId ,String []selectedOption
            , int []sectionIdArr, int []timePerQuestion, String []ansArray) {

        // Only the array lengths are logged, not their contents, so a mismatch in sizes shows up
        // in logcat without dumping every answer.
        log("totalQuestions="+totalQuestions+" resultant="+resultant.length+", questionType="+questionType.length+
                ", questionId="+questionId.length+", selectedOption="+selectedOption.length+", sectionIdArr="+sectionIdArr.length+
                ", timePerQuestion"+timePerQuestion.length+", ansArray="+ansArray.length);

        testFragment.saveTestDetails(totalQuestions, resultant, questionType, questionId, selectedOption
                , sectionIdArr, timePerQuestion, ansArray);

    }

    /**
     * Passes the summary counts and time taken to the fragment. Only when the fragment reports
     * success does it ask the page to run its saveTestDetails() function, which keeps the detail
     * save from running before the summary has been stored.
     */
    @JavascriptInterface
    public void saveTestInfo(int notVisited, int notAnswered, int answered, int markForReview, int markedAnswered, float timeTaken) {

        if(testFragment.saveTestInfo(notVisited, notAnswered, answered, markForReview, markedAnswered, timeTaken)){
            // loadUrl must run on the UI thread, so the call back into the page is posted there.
            testFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    testFragment.webView.loadUrl("javascript:saveTestDetails()");
                }
            });
        }

    }

    /**
     * Lets the page format a duration in milliseconds with the app's shared formatter, so the page
     * shows the same time format as the native screens.
     */
    @JavascriptInterface
    public String timeCalculate(long milliseconds){
        return CommonUtil.formatDuration(milliseconds);
    }


    /**
     * Replaces the fragment's answer and mark arrays with the arrays the page sends, so later
     * reads by answerCounter index use the page's values.
     */
    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String []selopt, boolean [] markQue) {
        testFragment.answers = selopt;
        testFragment.markedQuestions = markQue;
        log("setSelectedOptionsAndMarkQue inside");
    }


    /**
     * Only logs the array length followed by the digit 5 as a marker; the array itself is not
     * kept.
     */
    @JavascriptInterface
    public void getArray(String []strArray) {
        log(strArray.length+"5");
    }

    /**
     * Saves the resume position (answer, section and in-section counters) into the resume_question
     * row for the current user and test. The user id is read from the beta_id preference.
     */
    @JavascriptInterface
    public void saveInDB(int ans_counter, int section_counter, int insection_counter){
        try {
            String userId = PreferenceHelper.getString(testFragment.getActivity(), "beta_id");
            ContentValues cv = new ContentValues();
            cv.put("ans_counter", ans_counter);
            cv.put("section_counter", section_counter);
            cv.put("insection_counter", insection_counter);
            // The update runs before the fields are assigned. If it throws, the catch only logs,
            // and the fragment keeps its old counters, so the stored row and the in-memory
            // position stay the same.
            testFragment.database
                    .update("resume_question", cv, "user_id= '" + userId + "' AND test_id= '" + testFragment.testId + "'", null);

            //assign values locally as well
            testFragment.answerCounter = ans_counter;
            testFragment.sectionCounter = section_counter;
            testFragment.inSectionCounter = insection_counter;
        }catch (Exception e){
            // Failures are only logged; the page gets no result and is not told the save failed.
            log("Error in RESUME_QUESTION while saving 3");
        }
    }

    /**
     * Saves the answer of the current question and finishes the screen
     * when requested and the save returned 1.
     * @param isQuestionSaved
     * @param sendAudioAvailableFlag
     * @param selOptions
     * @param saveMarkQue
     * @param markQue
     */
    @JavascriptInterface
    public void saveScoreNew(String isQuestionSaved, boolean sendAudioAvailableFlag, String selOptions, boolean saveMarkQue, int markQue) {

        int state = testFragment.saveResumeAnswer(isQuestionSaved, sendAudioAvailableFlag, selOptions, markQue);

        // The screen is closed only when the caller asks for it and the fragment returns 1. Any
        // other state leaves the test open, even when saveMarkQue is true.
        if(saveMarkQue && state==1){
            finish();
        }
    }

    /**
     * Stores free-text answers at the current answerCounter slot and persists that slot for
     * resuming. Unlike setSelectedOption, it does not update answerStatus.
     */
    @JavascriptInterface
    public void insertAns(String textAns) {
        testFragment.answers[testFragment.answerCounter] = textAns;
        testFragment.saveResumeQuestion(testFragment.answerCounter);
    }



    /**
     * Set internal variable with selected option.
     */
    @JavascriptInterface
    public void setSelectedOption(String selopt) {
        // An empty selection is saved as "u", the marker used across this bridge for an unanswered
        // question.
        if (selopt.length() > 0) {
            testFragment.answers[testFragment.answerCounter] = selopt;
        } else {
            testFragment.answers[testFragment.answerCounter] = "u";
        }
        // 1 = correct, 2 = wrong, 0 = not answered
        if (!testFragment.answers[testFragment.answerCounter].equalsIgnoreCase("u")) {
            // The raw selection is compared with the decoded correct answer, ignoring case. For
            // example, "b" against "B" gives status 1, "c" against "B" gives 2, and an empty
            // selection gives 0.
            if (selopt.equalsIgnoreCase(testFragment.decodedAnswers[testFragment.answerCounter])) {
                testFragment.answerStatus[testFragment.answerCounter] = 1;
            } else {
                testFragment.answerStatus[testFragment.answerCounter] = 2;
            }
        } else {
            testFragment.answerStatus[testFragment.answerCounter] = 0;
        }

        // Saves only the current question's slot so the test can resume from this answer.
        testFragment.saveResumeQuestion(testFragment.answerCounter);
    }



    /**
     * Only logs; no native section view is opened here.
     */
    @JavascriptInterface
    public void openSectionTrack(){
        log("openSectionTrack inside ");
    }

    /**
     * Opens the question palette at the given question on the UI thread. Any exception thrown
     * while posting is swallowed without a log.
     */
    @JavascriptInterface
    public void openQuestionTrack(int quesNo) {
        try {
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testFragment.showQuestionPalette(quesNo);
                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Two-flag form used when section switching is not allowed (allowSectionSwitch == 0);
     * otherwise the UI-thread task does nothing.
     */
    @JavascriptInterface
    public void enableDisableBackButton(boolean canBack, boolean canNext) {
        final boolean finalCanBack = canBack;
        final boolean finalCanNext = canNext;
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                CommonUtil.logMessage(ERROR, "JS", "enableDisableBackButton next=" + finalCanNext+" back="+finalCanBack);
                if(testFragment.allowSectionSwitch == 0) {
                    testFragment.backButton.setEnabled(finalCanBack);
                    // A disabled back button also sets isPaused, and a disabled next button sets
                    // showSectionWarning. The page's two flags thus drive three pieces of fragment
                    // state.
                    testFragment.isPaused = !finalCanBack;
                    testFragment.showSectionWarning = !finalCanNext;
                }
            }
        });
    }

    /**
     * Single-flag form that enables or disables only the back button.
     */
    @JavascriptInterface
    public void enableDisableBackButton(boolean enableDisable) {
        // When the stored main_cat_id preference equals this fixed value, the back button is
        // always disabled, whatever the page asked for.
        if (PreferenceHelper.getString(testFragment.getActivity(), "main_cat_id").equalsIgnoreCase("107197"))
            enableDisable = false;
        final boolean finalButtoFlag = enableDisable;
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testFragment.backButton.setEnabled(finalButtoFlag);
            }
        });
    }

    /**
     * Handles multi-select answers. The selected option letters are joined with "^" before storing
     * and grading, so "ACD" becomes "A^C^D".
     */
    @JavascriptInterface
    public void setCheckedOption(String selopt) {
        char characters[] = selopt.toCharArray();
        String resant = "";
        // The first character is added as is, and each later one is preceded by "^", so no
        // separator leads or trails the result.
        for (int j = 0; j < characters.length; j++) {
            if (j == 0) {
                resant = resant.concat(String.valueOf(characters[j]));
            } else {
                resant = resant.concat("^");
                resant = resant.concat(String.valueOf(characters[j]));
            }
        }
        String resData;
        // An empty selection is stored as "u" instead of the joined string, which would also be
        // empty.
        if (selopt.length() > 0) {
            testFragment.answers[testFragment.answerCounter] = resant;
        } else {
            testFragment.answers[testFragment.answerCounter] = "u";
        }
        resData = testFragment.answers[testFragment.answerCounter];
        // Grades the joined string against the decoded answer, ignoring case. "A^C^D" matches only
        // a key written in the same order with "^" separators, and otherwise gets status 2.
        if (!resData.equalsIgnoreCase("u")) {
            if (resData.equalsIgnoreCase(testFragment.decodedAnswers[testFragment.answerCounter])) {
                testFragment.answerStatus[testFragment.answerCounter] = 1;
            } else {
                testFragment.answerStatus[testFragment.answerCounter] = 2;
            }
        } else {
            testFragment.answerStatus[testFragment.answerCounter] = 0;
        }

        testFragment.saveResumeQuestion(testFragment.answerCounter);
    }


    /**
     * Closes the hosting activity at once, with no further saving.
     */
    @JavascriptInterface
    public void finish() {
        testFragment.getActivity().finish();
    }

    /**
     * Shows the message in a one-button dialog whose button closes the activity.
     */
    @JavascriptInterface
    public void closeTest(String message) {
        CommonUtil.showSingleButtonDialog(testFragment.getActivity(), "", message, v -> testFragment.getActivity().finish(), 0);
    }

    /**
     * Called when the user leaves mid-test. Which dialog appears depends on whether the test
     * allows switching between sections.
     */
    @JavascriptInterface
    public void finishInBetween() {
        // Without section switching, the user chooses between submitting the test and going back
        // to the first question of the current section.
        if(testFragment.allowSectionSwitch == 0){
            CommonUtil.showDualButtonDialog(context, "", "The actual test takes you to first question of current section.", v -> {
                CommonUtil.dismissAlertDialog();
                testFragment.submitTest();
            }, v -> {
                CommonUtil.dismissAlertDialog();
                // Before moving, the page's saveScore() is run so the current answer is kept.
                // moveToSection is then given currentSection, which keeps the user in the same
                // section.
                testFragment.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CommonUtil.logMessage(ERROR, "JS", "move_section="+testFragment.currentSection);
                        testFragment.webView.loadUrl("javascript:saveScore()");
                        testFragment.moveToSection(testFragment.currentSection);
                    }
                });
            }, 2, "No, submit the test", "Yes, move to first question", 0);

        }else if (!testFragment.submitDialog.isShowing()){
            // With section switching allowed, the standard submit dialog is shown, but only if it
            // is not already on screen, so repeated calls do not stack dialogs.
            testFragment.showSubmitDialog();
        }
    }

    /**
     * Scrolls the web view back to its top-left corner, on the UI thread.
     */
    @JavascriptInterface
    public void scroll() {
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testFragment.webView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Marks a question as not visited in the fragment, identified by question number, section and
     * test. The work runs on the UI thread, and exceptions raised while posting are logged.
     */
    @JavascriptInterface
    public void quesNotVisited(int quesNo, int sectionId, int testId) {
        log("JavascriptInterface quesNotVisited " + quesNo + " section_id " + sectionId);
        try {
            final int finalQuesNo = quesNo;
            final int finalSectionId = sectionId;
            final int finalTestId = testId;
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testFragment.markQuestionNotVisited(finalQuesNo, finalSectionId, finalTestId);
                }
            });

        } catch (Exception e) {
            log("Exception: 6" + e.toString());
        }
    }
    /**
     * Logs to logcat at error level under the tag "JS log", used by both the page and this class.
     */
    @JavascriptInterface
    public void log(String message) {
        // Logcat truncates long entries, so print in chunks of 4000 characters
        if (message.length() > 4000) {
            // Splits long messages into 4000-character pieces. A 9000-character message gives
            // pieces at 0–4000, 4000–8000 and 8000–9000; the last one is cut at the message end.
            // Each piece gets a leading space.
            for (int i = 0; i < message.length(); i += 4000) {
                Log.e("JS log", " " + (i + 4000 < message.length() ? message.substring(i, i + 4000) : message.substring(i, message.length())));
            }
        } else {
            Log.e("JS log", message);
        }
    }

    /**
     * Returns the app data directory path so the page can build paths to local files.
     */
    @JavascriptInterface
    public String getexternalPath() {
        return CommonUtil.getAppDataDir(testFragment.getActivity());
    }

    /**
     * Reads the fraction inputs and returns "numerator^denominator" with spaces trimmed. For
     * example, 3 and 4 give "3^4".
     */
    @JavascriptInterface
    public String getFractionAnswer() {
        String frac;
        String ans_num = testFragment.numeratorInput.getText().toString().trim();
        String ans_den = testFragment.denominatorInput.getText().toString().trim();

        frac = ans_num + "^" + ans_den;
        // Only when both fields are empty is the answer "u". If just one is empty, the result
        // keeps a blank side, such as "3^".
        if (ans_num.length() == 0 && ans_den.length() == 0) {
            frac = "u";
        }
        return frac;
    }


    /**
     * Shows the fraction input row and enables both fields so the user can type a fraction answer.
     */
    @JavascriptInterface
    public void setupFractionQue() {
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testFragment.fractionLayout.setVisibility(View.VISIBLE);
                testFragment.numeratorInput.setEnabled(true);
                testFragment.denominatorInput.setEnabled(true);
            }
        });
    }

    /**
     * Passes the page's value to the fragment's audio-solution update on the UI thread, after
     * logging it.
     */
    @JavascriptInterface
    public void checkAudio(String count) {
        final String finalAnswer = count;
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                CommonUtil.logMessage(ERROR, "checkAudio JI", "q="+ finalAnswer);
                testFragment.updateAudioSolution(finalAnswer);
            }
        });

    }

    /**
     * Sets the next button label on the UI thread, skipping the update when the text already
     * matches, ignoring case.
     */
    @JavascriptInterface
    public void setNextButtonText(String buttonText) {
        final String finalButtonText = buttonText;
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The comparison avoids resetting text that has not changed when the page sends
                // the same label again.
                if (!testFragment.nextButton.getText().toString().equalsIgnoreCase(finalButtonText)) {
                    testFragment.nextButton.setText(finalButtonText);
                }
            }
        });
    }

    /**
     * Shows the page's question counter text in the native counter view.
     */
    @JavascriptInterface
    public void setQueText(String queText) {
        final String finalQueText = queText;
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testFragment.questionCounterView.setText(finalQueText);
            }
        });
    }

    /**
     * Makes the passage button visible; hideComponents hides it again before the next question.
     */
    @JavascriptInterface
    public void showPassageTextField() {
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testFragment.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows a long toast centred on the screen.
     */
    @JavascriptInterface
    public void showToast(String message) {
        // Cancels the previous toast so quick calls replace each other instead of queuing up.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Colors the mark button red when the question is marked, and in the flag color otherwise.
     */
    @JavascriptInterface
    public void setQuesMark(boolean isMarked) {
        final boolean Marked = isMarked;
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (Marked){
                    testFragment.markQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.red));
                }else{
                    testFragment.markQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.flag_color));
                }

            }
        });
    }

    /**
     * Returns the grid answer built on the native side, or "u" when there is none.
     */
    @JavascriptInterface
    public String getGridQueAns() {
        String option;
        if (testFragment.gridAnswer.length() == 0) {
            option = "u";
        } else {
            // The answer can be read only once: after it is read, the answer and all four grid
            // cell values are cleared, so a second call returns "u".
            option = testFragment.gridAnswer;
            testFragment.gridAnswer = "";
            testFragment.gridValue1 = "";
            testFragment.gridValue2 = "";
            testFragment.gridValue3 = "";
            testFragment.gridValue4 = "";
            log("grid ans = 5" + option);
        }
        return option;
    }

    /**
     * Prepares a grid question by preloading up to four cells from the previous selection, showing
     * the grid view and storing the question JSON in the fragment.
     */
    @JavascriptInterface
    public void gridQue(String testJson, String selOption) {

        // The strings "u" and "undefined" both mean no earlier selection, so the cells keep their
        // current values.
        if (!"u".equals(selOption) && !"undefined".equals(selOption)) {

            // Each of the first three cells takes one character. For example, "1234" fills the
            // cells with 1, 2, 3 and 4, and "12" fills only the first two.
            for (int i = 0; i < selOption.length(); i++) {
                if (i == 0) {
                    testFragment.gridValue1 = selOption.substring(i, 1).toString();
                } else if (i == 1) {
                    testFragment.gridValue2 = selOption.substring(i, 2).toString();
                } else if (i == 2) {
                    testFragment.gridValue3 = selOption.substring(i, 3).toString();
                } else if (i == 3) {
                    // The fourth cell takes the whole rest of the string, so "12345" puts "45"
                    // there.
                    testFragment.gridValue4 = selOption.substring(i).toString();
                }
            }
        }

        // The grid is shown even when there was no earlier selection.
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testFragment.answerGridView.setVisibility(View.VISIBLE);
            }
        });
        // If the JSON does not parse, the error is swallowed and the fragment keeps its previous
        // testJson.
        try {
            JSONObject jsonObject = new JSONObject(testJson);
            testFragment.testJson = jsonObject;
        } catch (Exception e) {
        }
    }

    /**
     * Shows the descriptive answer box and fills it with the given string, on the UI thread.
     * Exceptions raised while posting are logged.
     */
    @JavascriptInterface
    public void descriptiveQue(String localImageString) {
        try {
            final String finalImageUrl = localImageString;
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testFragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    testFragment.descriptiveAnswer.setText(finalImageUrl);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue 2" + e.toString());
        }
    }
    /**
     * Speaking-style setup: locks back, menu and mark controls, and shows a read-only answer box
     * of at least three lines. It then passes the path to showPteSpeakingAudio.
     */
    @JavascriptInterface
    public void descriptiveQuePTE(String localImageString) {
        try {
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testFragment.backButton.setEnabled(false);
                    testFragment.optionMenuView.setEnabled(false);
                    testFragment.markQuestionButton.setEnabled(false);
                    testFragment.descriptiveAnswer.setMinLines(3);
                    testFragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    testFragment.descriptiveAnswer.setEnabled(false);
                    testFragment.showPteSpeakingAudio(localImageString);

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Like the speaking setup, but the answer box is made multi-line. The fragment's ten-minute
     * timer is started with the page's timer value.
     */
    @JavascriptInterface
    public void descriptiveQuePTEfor10(String timer) {
        try {
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testFragment.backButton.setEnabled(false);
                    testFragment.optionMenuView.setEnabled(false);
                    testFragment.markQuestionButton.setEnabled(false);
                    testFragment.descriptiveAnswer.setMinLines(3);
                    testFragment.descriptiveAnswer.setSingleLine(false);
                    testFragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    testFragment.descriptiveAnswer.setEnabled(false);
                    testFragment.startTenMinuteTimer(timer);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same locking and read-only answer box as the other PTE setups, but starts the fragment's
     * twenty-minute timer with the given value.
     */
    @JavascriptInterface
    public void descriptiveQuePTEforEssay(String timer) {
        try {
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testFragment.backButton.setEnabled(false);
                    testFragment.optionMenuView.setEnabled(false);
                    testFragment.markQuestionButton.setEnabled(false);
                    testFragment.descriptiveAnswer.setMinLines(3);
                    testFragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    testFragment.descriptiveAnswer.setEnabled(false);
                    testFragment.startTwentyMinuteTimer(timer);
                }
            });
        } catch (Exception e) {

        }
    }



    /**
     * Returns the width of the image at the path so the page can lay it out; despite the name, no
     * height is returned.
     */
    @JavascriptInterface
    public int getImageWH(String path) {
        int width = 0;
        try {
            // The width is read once for the log and again for the return value.
            log("uri " + path + " width " + CommonUtil.getImageWidth(path));
            width = CommonUtil.getImageWidth(path);
        } catch (Exception e) {
            log("Exception: 8" + e.toString());
        }
        return width;
    }

    /**
     * Always returns "u" at once. The real answer reaches the page later through saveDescAnswer,
     * once the UI-thread task has run.
     */
    @JavascriptInterface
    public String getDescriptiveAnswer(int quesCounter) {
        int queId = quesCounter;
        try {
            final int finalQueId = queId;
            // The answer box can only be read on the UI thread, so the answer cannot be returned
            // directly and is pushed back to the page instead.
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String ans;
                    if (testFragment.descriptiveAnswer.getVisibility() == View.VISIBLE && testFragment.descriptiveAnswer.length() != 0) {
                        ans = testFragment.descriptiveAnswer.getText().toString().trim();
                        // The text is sent only when the box is visible and not empty, then the
                        // box is cleared. A later call for another question therefore starts
                        // empty, and an empty box sends nothing.
                        testFragment.webView.loadUrl("javascript:saveDescAnswer(" + finalQueId + "," + toJsString(ans) + ")");
                        testFragment.descriptiveAnswer.setText("");
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer 1" + e.toString());
        }
        return "u";
    }


    /**
     * Turns text into a JavaScript string literal for a javascript: URL. JSONObject.quote adds
     * quotes and escapes, and "%" is escaped because loadUrl would treat percent sequences as URL
     * encoding. U+2028 and U+2029 are escaped because older JavaScript rejects them raw inside
     * string literals.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * Sets the static toolbar subtitle view shared through TestViewFragment. Adding the value to
     * an empty string turns a null subtitle into the text "null".
     */
    @JavascriptInterface
    public void setToolbarSubtitle(String subTitle) {
        try {
            final String finalSubTitle = subTitle;
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    TestViewFragment.testSubtitleView.setText("" + finalSubTitle);
                }
            });

        } catch (Exception e) {
            log("Exception: 6" + e.toString());
        }
    }

    /**
     * Hides each question-type control that is visible, so the next question starts with only the
     * controls its own setup call shows again.
     */
    @JavascriptInterface
    public void hideComponents() {
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (testFragment.descriptiveAnswer.getVisibility() == View.VISIBLE) {
                    // The descriptive text is kept in descriptiveText before the box is hidden.
                    descriptiveText = testFragment.descriptiveAnswer.getText().toString();
                    testFragment.descriptiveAnswer.setVisibility(View.GONE);
                }
                if (testFragment.answerGridView.getVisibility() == View.VISIBLE) {
                    testFragment.answerGridView.setVisibility(View.GONE);
                }
                if (testFragment.fractionLayout.getVisibility() == View.VISIBLE) {
                    testFragment.fractionLayout.setVisibility(View.GONE);
                }
                if (testFragment.passageButton.getVisibility() == View.VISIBLE) {
                    testFragment.passageButton.setVisibility(View.GONE);
                }
                if (testFragment.infoText.getVisibility() == View.VISIBLE) {
                    testFragment.infoText.setVisibility(View.GONE);
                }
                // The chronometer is stopped and hidden only when it is also activated; in that
                // case the answer box is disabled too. A visible but inactive chronometer stays on
                // screen.
                if (testFragment.chronometer.getVisibility() == View.VISIBLE) {
                    if(testFragment.chronometer.isActivated()) {
                        testFragment.chronometer.stop();
                        testFragment.chronometer.setVisibility(View.GONE);
                        testFragment.descriptiveAnswer.setEnabled(false);
                    }
                }
                if (testFragment.audioSeekBar.getVisibility() == View.VISIBLE) {
                    testFragment.audioSeekBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Changes the current section in two ways. isSpinner says the jump came from the section
     * spinner, and the spinner is moved in both cases.
     */
    @JavascriptInterface
    public void jumpSection(int section, String sectionName, boolean isSpinner, int type) {
        int section_id = section;
        final boolean finalIsSpinner = isSpinner;
        final int finalSourceType = type;
        try {
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // A spinner jump sets the selection, records the section, flags a pending jump
                    // and resets questionTimes to 0. The section question limit is not recomputed
                    // on this path.
                    if (finalIsSpinner) {
                        testFragment.sectionSpinner.setSelection(section_id);
                        testFragment.currentSection = section_id;
                        testFragment.isSpinnerJump = true;
                        testFragment.sectionJumpPending = true;
                        testFragment.questionTimes = 0;
                     } else {
                        log("jump " + finalSourceType);
                        // A page-driven jump sets the question limit before currentSection
                        // changes, then syncs the spinner to the new section and clears
                        // isSpinnerJump.
                        testFragment.setSectionQuestionLimit(section_id);
                        testFragment.currentSection = section_id;
                        testFragment.sectionSpinner.setSelection(testFragment.currentSection);
                        testFragment.isSpinnerJump = false;
                    }
                }
            });

        } catch (Exception e) {
            log("Exception: " + e.toString());
        }

    }

    /**
     * Calls the fragment's enableScrollbar directly on the bridge thread, unlike most methods
     * here, which post to the UI thread.
     */
    @JavascriptInterface
    public void setTouchListeners() {
        testFragment.enableScrollbar();

    }

    /**
     * Shows the audio seek bar, locks back, menu and mark controls, and plays the given sound
     * through showPteSpeakingAudio.
     */
    @JavascriptInterface
    public void playAudio(String soundpath){
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testFragment.audioSeekBar.setVisibility(View.VISIBLE);
                testFragment.backButton.setEnabled(false);
                testFragment.optionMenuView.setEnabled(false);
                testFragment.markQuestionButton.setEnabled(false);
                testFragment.showPteSpeakingAudio(soundpath);
            }
        });

    }

    /**
     * Same as playAudio, but also sets recordingStarted and isExternalLink in the fragment before
     * starting audio. Exceptions raised while posting are swallowed.
     */
    @JavascriptInterface
    public void setupPteSpeaking(String soundpath){
        try {
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testFragment.audioSeekBar.setVisibility(View.VISIBLE);
                    testFragment.backButton.setEnabled(false);
                    testFragment.optionMenuView.setEnabled(false);
                    testFragment.markQuestionButton.setEnabled(false);
                    testFragment.recordingStarted=true;
                    testFragment.isExternalLink=true;
                    testFragment.showPteSpeakingAudio(soundpath);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Locks back, menu, mark and scribble pad controls for PTE questions without showing an answer
     * box or starting audio.
     */
    @JavascriptInterface
    public void setupPTECoditions() {
        try {
            testFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testFragment.backButton.setEnabled(false);
                    testFragment.optionMenuView.setEnabled(false);
                    testFragment.markQuestionButton.setEnabled(false);
                    testFragment.scribblePadView.setEnabled(false);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Passes the passage HTML to the fragment's dialog on the UI thread.
     */
    @JavascriptInterface
    public void showPassageDialog(String htmlString) {
        final String finalHtmlString = htmlString;
        testFragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testFragment.showPassageDialog(finalHtmlString);
            }
        });
    }

}
