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

    Context context;
    TestViewFragment testActivity;
    Toast toast;
    String descriptiveText;

    public TestJsBridge(Context context, TestViewFragment testActivity) {
        this.context = context;
        this.testActivity = testActivity;
    }

    @JavascriptInterface
    public void saveTestDetails(int totalQuestions, int []resultant, String []questionType, String []questionId ,String []selectedOption
            , int []sectionIdArr, int []timePerQuestion, String []ansArray) {

        log("totalQuestions="+totalQuestions+" resultant="+resultant.length+", questionType="+questionType.length+
                ", questionId="+questionId.length+", selectedOption="+selectedOption.length+", sectionIdArr="+sectionIdArr.length+
                ", timePerQuestion"+timePerQuestion.length+", ansArray="+ansArray.length);

        testActivity.saveTestDetails(totalQuestions, resultant, questionType, questionId, selectedOption
                , sectionIdArr, timePerQuestion, ansArray);

    }

    @JavascriptInterface
    public void saveTestInfo(int notVisited, int notAnswered, int answered, int markForReview, int markedAnswered, float timeTaken) {

        if(testActivity.saveTestInfo(notVisited, notAnswered, answered, markForReview, markedAnswered, timeTaken)){
            testActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    testActivity.webView.loadUrl("javascript:saveTestDetails()");
                }
            });
        }

    }

    @JavascriptInterface
    public String timeCalculate(long milliseconds){
        return CommonUtil.formatDuration(milliseconds);
    }


    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String []selopt, boolean [] markQue) {
        testActivity.answers = selopt;
        testActivity.markedQuestions = markQue;
        log("setSelectedOptionsAndMarkQue inside");
    }


    @JavascriptInterface
    public void getArray(String []strArray) {
        log(strArray.length+"5");
    }

    @JavascriptInterface
    public void saveInDB(int ans_counter, int section_counter, int insection_counter){
        try {
            String userId = PreferenceHelper.getString(testActivity.getActivity(), "beta_id");
            ContentValues cv = new ContentValues();
            cv.put("ans_counter", ans_counter);
            cv.put("section_counter", section_counter);
            cv.put("insection_counter", insection_counter);
            testActivity.database
                    .update("resume_question", cv, "user_id= '" + userId + "' AND test_id= '" + testActivity.testId + "'", null);

            //assign values locally as well
            testActivity.answerCounter = ans_counter;
            testActivity.sectionCounter = section_counter;
            testActivity.inSectionCounter = insection_counter;
        }catch (Exception e){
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

        int state = testActivity.saveResumeAnswer(isQuestionSaved, sendAudioAvailableFlag, selOptions, markQue);

        if(saveMarkQue && state==1){
            finish();
        }
    }

    @JavascriptInterface
    public void insertAns(String textAns) {
        testActivity.answers[testActivity.answerCounter] = textAns;
        testActivity.saveResumeQuestion(testActivity.answerCounter);
    }



    /**
     * Set internal variable with selected option.
     */
    @JavascriptInterface
    public void setSelectedOption(String selopt) {
        if (selopt.length() > 0) {
            testActivity.answers[testActivity.answerCounter] = selopt;
        } else {
            testActivity.answers[testActivity.answerCounter] = "u";
        }
        // 1 = correct, 2 = wrong, 0 = not answered
        if (!testActivity.answers[testActivity.answerCounter].equalsIgnoreCase("u")) {
            if (selopt.equalsIgnoreCase(testActivity.decodedAnswers[testActivity.answerCounter])) {
                testActivity.answerStatus[testActivity.answerCounter] = 1;
            } else {
                testActivity.answerStatus[testActivity.answerCounter] = 2;
            }
        } else {
            testActivity.answerStatus[testActivity.answerCounter] = 0;
        }

        testActivity.saveResumeQuestion(testActivity.answerCounter);
    }



    @JavascriptInterface
    public void openSectionTrack(){
        log("openSectionTrack inside ");
    }

    @JavascriptInterface
    public void openQuestionTrack(int quesNo) {
        try {
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testActivity.showQuestionPalette(quesNo);
                }
            });

        } catch (Exception e) {
        }
    }


    @JavascriptInterface
    public void enableDisableBackButton(boolean canBack, boolean canNext) {
        final boolean finalCanBack = canBack;
        final boolean finalCanNext = canNext;
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                CommonUtil.logMessage(ERROR, "JS", "enableDisableBackButton next=" + finalCanNext+" back="+finalCanBack);
                if(testActivity.allowSectionSwitch == 0) {
                    testActivity.backButton.setEnabled(finalCanBack);
                    testActivity.isPaused = !finalCanBack;
                    testActivity.showSectionWarning = !finalCanNext;
                }
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(boolean enableDisable) {
        if (PreferenceHelper.getString(testActivity.getActivity(), "main_cat_id").equalsIgnoreCase("107197"))
            enableDisable = false;
        final boolean finalButtoFlag = enableDisable;
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testActivity.backButton.setEnabled(finalButtoFlag);
            }
        });
    }

    @JavascriptInterface
    public void setCheckedOption(String selopt) {
        char characters[] = selopt.toCharArray();
        String resant = "";
        for (int j = 0; j < characters.length; j++) {
            if (j == 0) {
                resant = resant.concat(String.valueOf(characters[j]));
            } else {
                resant = resant.concat("^");
                resant = resant.concat(String.valueOf(characters[j]));
            }
        }
        String resData;
        if (selopt.length() > 0) {
            testActivity.answers[testActivity.answerCounter] = resant;
        } else {
            testActivity.answers[testActivity.answerCounter] = "u";
        }
        resData = testActivity.answers[testActivity.answerCounter];
        if (!resData.equalsIgnoreCase("u")) {
            if (resData.equalsIgnoreCase(testActivity.decodedAnswers[testActivity.answerCounter])) {
                testActivity.answerStatus[testActivity.answerCounter] = 1;
            } else {
                testActivity.answerStatus[testActivity.answerCounter] = 2;
            }
        } else {
            testActivity.answerStatus[testActivity.answerCounter] = 0;
        }

        testActivity.saveResumeQuestion(testActivity.answerCounter);
    }


    @JavascriptInterface
    public void finish() {
        testActivity.getActivity().finish();
    }

    @JavascriptInterface
    public void closeTest(String message) {
        CommonUtil.showSingleButtonDialog(testActivity.getActivity(), "", message, v -> testActivity.getActivity().finish(), 0);
    }

    @JavascriptInterface
    public void finishInBetween() {
        if(testActivity.allowSectionSwitch == 0){
            CommonUtil.showDualButtonDialog(context, "", "The actual test takes you to first question of current section.", v -> {
                CommonUtil.dismissAlertDialog();
                testActivity.submitTest();
            }, v -> {
                CommonUtil.dismissAlertDialog();
                testActivity.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CommonUtil.logMessage(ERROR, "JS", "move_section="+testActivity.currentSection);
                        testActivity.webView.loadUrl("javascript:saveScore()");
                        testActivity.moveToSection(testActivity.currentSection);
                    }
                });
            }, 2, "No, submit the test", "Yes, move to first question", 0);

        }else if (!testActivity.submitDialog.isShowing()){
            testActivity.showSubmitDialog();
        }
    }

    @JavascriptInterface
    public void scroll() {
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testActivity.webView.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void quesNotVisited(int quesNo, int sectionId, int testId) {
        log("JavascriptInterface quesNotVisited " + quesNo + " section_id " + sectionId);
        try {
            final int finalQuesNo = quesNo;
            final int finalSectionId = sectionId;
            final int finalTestId = testId;
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testActivity.markQuestionNotVisited(finalQuesNo, finalSectionId, finalTestId);
                }
            });

        } catch (Exception e) {
            log("Exception: 6" + e.toString());
        }
    }
    @JavascriptInterface
    public void log(String message) {
        // Logcat truncates long entries, so print in chunks of 4000 characters
        if (message.length() > 4000) {
            for (int i = 0; i < message.length(); i += 4000) {
                Log.e("JS log", " " + (i + 4000 < message.length() ? message.substring(i, i + 4000) : message.substring(i, message.length())));
            }
        } else {
            Log.e("JS log", message);
        }
    }

    @JavascriptInterface
    public String getexternalPath() {
        return CommonUtil.getAppDataDir(testActivity.getActivity());
    }

    @JavascriptInterface
    public String getFractionAnswer() {
        String frac;
        String ans_num = testActivity.numeratorInput.getText().toString().trim();
        String ans_den = testActivity.denominatorInput.getText().toString().trim();

        frac = ans_num + "^" + ans_den;
        if (ans_num.length() == 0 && ans_den.length() == 0) {
            frac = "u";
        }
        return frac;
    }


    @JavascriptInterface
    public void setupFractionQue() {
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testActivity.fractionLayout.setVisibility(View.VISIBLE);
                testActivity.numeratorInput.setEnabled(true);
                testActivity.denominatorInput.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void checkAudio(String count) {
        final String finalAnswer = count;
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                CommonUtil.logMessage(ERROR, "checkAudio JI", "q="+ finalAnswer);
                testActivity.updateAudioSolution(finalAnswer);
            }
        });

    }

    @JavascriptInterface
    public void setNextButtonText(String buttonText) {
        final String finalButtonText = buttonText;
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!testActivity.nextButton.getText().toString().equalsIgnoreCase(finalButtonText)) {
                    testActivity.nextButton.setText(finalButtonText);
                }
            }
        });
    }

    @JavascriptInterface
    public void setQueText(String queText) {
        final String finalQueText = queText;
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testActivity.questionCounterView.setText(finalQueText);
            }
        });
    }

    @JavascriptInterface
    public void showPassageTextField() {
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testActivity.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JavascriptInterface
    public void setQuesMark(boolean isMarked) {
        final boolean Marked = isMarked;
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (Marked){
                    testActivity.markQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.red));
                }else{
                    testActivity.markQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.flag_color));
                }

            }
        });
    }

    @JavascriptInterface
    public String getGridQueAns() {
        String option;
        if (testActivity.gridAnswer.length() == 0) {
            option = "u";
        } else {
            option = testActivity.gridAnswer;
            testActivity.gridAnswer = "";
            testActivity.gridValue1 = "";
            testActivity.gridValue2 = "";
            testActivity.gridValue3 = "";
            testActivity.gridValue4 = "";
            log("grid ans = 5" + option);
        }
        return option;
    }

    @JavascriptInterface
    public void gridQue(String testJson, String selOption) {

        if (!"u".equals(selOption) && !"undefined".equals(selOption)) {

            for (int i = 0; i < selOption.length(); i++) {
                if (i == 0) {
                    testActivity.gridValue1 = selOption.substring(i, 1).toString();
                } else if (i == 1) {
                    testActivity.gridValue2 = selOption.substring(i, 2).toString();
                } else if (i == 2) {
                    testActivity.gridValue3 = selOption.substring(i, 3).toString();
                } else if (i == 3) {
                    testActivity.gridValue4 = selOption.substring(i).toString();
                }
            }
        }

        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testActivity.answerGridView.setVisibility(View.VISIBLE);
            }
        });
        try {
            JSONObject jsonObject = new JSONObject(testJson);
            testActivity.testJson = jsonObject;
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void descriptiveQue(String localImageString) {
        try {
            final String finalImageUrl = localImageString;
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testActivity.descriptiveAnswer.setVisibility(View.VISIBLE);
                    testActivity.descriptiveAnswer.setText(finalImageUrl);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue 2" + e.toString());
        }
    }
    @JavascriptInterface
    public void descriptiveQuePTE(String localImageString) {
        try {
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testActivity.backButton.setEnabled(false);
                    testActivity.optionMenuView.setEnabled(false);
                    testActivity.markQuestionButton.setEnabled(false);
                    testActivity.descriptiveAnswer.setMinLines(3);
                    testActivity.descriptiveAnswer.setVisibility(View.VISIBLE);
                    testActivity.descriptiveAnswer.setEnabled(false);
                    testActivity.showPteSpeakingAudio(localImageString);

                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void descriptiveQuePTEfor10(String timer) {
        try {
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testActivity.backButton.setEnabled(false);
                    testActivity.optionMenuView.setEnabled(false);
                    testActivity.markQuestionButton.setEnabled(false);
                    testActivity.descriptiveAnswer.setMinLines(3);
                    testActivity.descriptiveAnswer.setSingleLine(false);
                    testActivity.descriptiveAnswer.setVisibility(View.VISIBLE);
                    testActivity.descriptiveAnswer.setEnabled(false);
                    testActivity.startTenMinuteTimer(timer);
                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void descriptiveQuePTEforEssay(String timer) {
        try {
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testActivity.backButton.setEnabled(false);
                    testActivity.optionMenuView.setEnabled(false);
                    testActivity.markQuestionButton.setEnabled(false);
                    testActivity.descriptiveAnswer.setMinLines(3);
                    testActivity.descriptiveAnswer.setVisibility(View.VISIBLE);
                    testActivity.descriptiveAnswer.setEnabled(false);
                    testActivity.startTwentyMinuteTimer(timer);
                }
            });
        } catch (Exception e) {

        }
    }



    @JavascriptInterface
    public int getImageWH(String path) {
        int width = 0;
        try {
            log("uri " + path + " width " + CommonUtil.getImageWidth(path));
            width = CommonUtil.getImageWidth(path);
        } catch (Exception e) {
            log("Exception: 8" + e.toString());
        }
        return width;
    }

    @JavascriptInterface
    public String getDescriptiveAnswer(int quesCounter) {
        int queId = quesCounter;
        try {
            final int finalQueId = queId;
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String ans;
                    if (testActivity.descriptiveAnswer.getVisibility() == View.VISIBLE && testActivity.descriptiveAnswer.length() != 0) {
                        ans = testActivity.descriptiveAnswer.getText().toString().trim();
                        testActivity.webView.loadUrl("javascript:saveDescAnswer(" + finalQueId + "," + toJsString(ans) + ")");
                        testActivity.descriptiveAnswer.setText("");
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer 1" + e.toString());
        }
        return "u";
    }


    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    @JavascriptInterface
    public void setToolbarSubtitle(String subTitle) {
        try {
            final String finalSubTitle = subTitle;
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    TestViewFragment.testSubtitleView.setText("" + finalSubTitle);
                }
            });

        } catch (Exception e) {
            log("Exception: 6" + e.toString());
        }
    }

    @JavascriptInterface
    public void hideComponents() {
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (testActivity.descriptiveAnswer.getVisibility() == View.VISIBLE) {
                    descriptiveText = testActivity.descriptiveAnswer.getText().toString();
                    testActivity.descriptiveAnswer.setVisibility(View.GONE);
                }
                if (testActivity.answerGridView.getVisibility() == View.VISIBLE) {
                    testActivity.answerGridView.setVisibility(View.GONE);
                }
                if (testActivity.fractionLayout.getVisibility() == View.VISIBLE) {
                    testActivity.fractionLayout.setVisibility(View.GONE);
                }
                if (testActivity.passageButton.getVisibility() == View.VISIBLE) {
                    testActivity.passageButton.setVisibility(View.GONE);
                }
                if (testActivity.infoText.getVisibility() == View.VISIBLE) {
                    testActivity.infoText.setVisibility(View.GONE);
                }
                if (testActivity.chronometer.getVisibility() == View.VISIBLE) {
                    if(testActivity.chronometer.isActivated()) {
                        testActivity.chronometer.stop();
                        testActivity.chronometer.setVisibility(View.GONE);
                        testActivity.descriptiveAnswer.setEnabled(false);
                    }
                }
                if (testActivity.audioSeekBar.getVisibility() == View.VISIBLE) {
                    testActivity.audioSeekBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void jumpSection(int section, String sectionName, boolean isSpinner, int type) {
        int section_id = section;
        final boolean finalIsSpinner = isSpinner;
        final int finalSourceType = type;
        try {
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (finalIsSpinner) {
                        testActivity.sectionSpinner.setSelection(section_id);
                        testActivity.currentSection = section_id;
                        testActivity.isSpinnerJump = true;
                        testActivity.sectionJumpPending = true;
                        testActivity.questionTimes = 0;
                     } else {
                        log("jump " + finalSourceType);
                        testActivity.setSectionQuestionLimit(section_id);
                        testActivity.currentSection = section_id;
                        testActivity.sectionSpinner.setSelection(testActivity.currentSection);
                        testActivity.isSpinnerJump = false;
                    }
                }
            });

        } catch (Exception e) {
            log("Exception: " + e.toString());
        }

    }

    @JavascriptInterface
    public void setTouchListeners() {
        testActivity.enableScrollbar();

    }

    @JavascriptInterface
    public void playAudio(String soundpath){
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testActivity.audioSeekBar.setVisibility(View.VISIBLE);
                testActivity.backButton.setEnabled(false);
                testActivity.optionMenuView.setEnabled(false);
                testActivity.markQuestionButton.setEnabled(false);
                testActivity.showPteSpeakingAudio(soundpath);
            }
        });

    }

    @JavascriptInterface
    public void setupPteSpeaking(String soundpath){
        try {
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testActivity.audioSeekBar.setVisibility(View.VISIBLE);
                    testActivity.backButton.setEnabled(false);
                    testActivity.optionMenuView.setEnabled(false);
                    testActivity.markQuestionButton.setEnabled(false);
                    testActivity.recordingStarted=true;
                    testActivity.isExternalLink=true;
                    testActivity.showPteSpeakingAudio(soundpath);
                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setupPTECoditions() {
        try {
            testActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    testActivity.backButton.setEnabled(false);
                    testActivity.optionMenuView.setEnabled(false);
                    testActivity.markQuestionButton.setEnabled(false);
                    testActivity.scribblePadView.setEnabled(false);
                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void showPassageDialog(String htmlString) {
        final String finalHtmlString = htmlString;
        testActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                testActivity.showPassageDialog(finalHtmlString);
            }
        });
    }

}
