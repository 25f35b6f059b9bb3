/*
 * Lets JavaScript in the test WebView drive the native test screen held by a TestTakingFragment,
 * through methods marked @JavascriptInterface. These calls arrive on a WebView background thread,
 * so methods that touch views post their work through the host activity's runOnUiThread. Answer
 * methods write straight into the host's arrays at index host.currentQuestion, grade against
 * correctAnswers where they do, and persist with saveCurrentAnswer. Values go back to the page
 * either as return values, with "u" meaning no answer, or by running page functions through
 * webView.loadUrl. The bridge's own state is the last toast and the text saved when the
 * descriptive field is hidden.
 */
package com.TalviMex.android.BetterThink.test_platform;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used as a interface to interact b/w the javascript and Android platform( question type related)
 */

public class JavascriptBridge {

    /**
     * Fragment whose views, answer arrays and save methods most bridge calls read or change; most
     * methods also need it attached, since they call host.getActivity().
     */
    TestTakingFragment host;
    /**
     * Context used for toasts, for the dialog in jumpSection and for colour lookups in
     * setQuesMark.
     */
    Context context;
    /**
     * Text of the descriptive answer field, captured by hideComponents just before that field is
     * hidden.
     */
    String savedDescriptiveText;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one.
     */
    Toast toast;

    /**
     * Only stores the two references and touches no views.
     */
    public JavascriptBridge(Context c, TestTakingFragment testInterface) {
        this.context = c;
        this.host = testInterface;
    }

    /**
     * Locks the back, option menu, mark and scribble controls for the current question. In this
     * class only the back button can be turned on again, through enableDisableBackButton.
     */
    @JavascriptInterface
    public void setupPTECoditions() {
        // The try covers only posting the Runnable, for example when getActivity() returns null.
        // Exceptions thrown inside run() happen later on the UI thread and are not caught here.
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.backButton.setEnabled(false);
                    host.optionMenuIcon.setEnabled(false);
                    host.markIcon.setEnabled(false);
                    host.scribbleIcon.setEnabled(false);
                }
            });
        } catch (Exception e) {

        }
    }



    /**
     * Cancelling the previous toast first makes rapid messages replace each other instead of
     * queueing one after another; each toast is centred on screen.
     */
    @JavascriptInterface
    public void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Stores the raw value as the current question's answer and saves it without grading. Unlike
     * setSelectedOption, an empty string is kept as it is rather than turned into "u", and
     * answerStates is left unchanged.
     */
    @JavascriptInterface
    public void insertAns(String val){
        host.answersGiven[host.currentQuestion] = val;
        host.saveCurrentAnswer(host.currentQuestion);
    }

    /**
     * Only logs how many elements arrived; nothing is stored.
     */
    @JavascriptInterface
    public void getArray(String[] arr) {
        log("" + arr.length);
    }

    /**
     * Records the resume position (answer index, section, index inside the section) for this user
     * and test in the resume_question table. It then moves the fragment's own cursor to the same
     * position, so later answer calls write to that question.
     */
    @JavascriptInterface
    public void saveInDB(int ansCounter, int sectionCounter, int inSection) {
        try {
            // The beta_id preference serves as the user_id in the where clause, together with the
            // host's testId.
            String user_id = PreferenceHelper.getString(host.getActivity(), "beta_id");
            ContentValues cv = new ContentValues();
            cv.put("ans_counter", ansCounter);
            cv.put("section_counter", sectionCounter);
            cv.put("insection_counter", inSection);
            host.database.updateRows("resume_question", cv,
                    "user_id= ? AND test_id= ?", new String[]{user_id, String.valueOf(host.testId)});
            // These fields change only after updateRows returns. If the preference read or the
            // update throws, the catch logs and the position stays as it was.
            host.currentQuestion = ansCounter;
            host.currentSection = sectionCounter;
            host.indexInSection = inSection;
        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }

    /**
     * Passes score, submitted flag, details and counter straight to host.saveAnswer. For example,
     * closeAfterSave=true with a result of 0 leaves the activity open.
     */
    @JavascriptInterface
    public void saveScoreNew(String score, boolean isSubmitted, String details, boolean closeAfterSave, int counter) {
        int result = host.saveAnswer(score, isSubmitted, details, counter);
        // The test screen is closed only when the score was saved successfully
        if (closeAfterSave && result == 1) {
            finish();
        }
    }

    /**
     * The string is shown as plain text in questionLabel; it is not parsed.
     */
    @JavascriptInterface
    public void setQueText(final String json) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.questionLabel.setText(json);
            }
        });
    }
    /**
     * testSubtitleView is reached statically through TestTakingFragment, so this writes to
     * whichever view that field holds at that moment. Appending "" turns a null from the page into
     * the text "null".
     */
    @JavascriptInterface
    public void setToolbarSubtitle(final String subTitle) {
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TestTakingFragment.testSubtitleView.setText(subTitle + "");
                }
            });
        } catch (Exception e) {
         log("Exception: " + e.toString());
        }
    }
    /**
     * Enters audio mode: back, option menu and mark are disabled and the seek bar is shown before
     * the string goes to host.playSpeakingAudio, so the controls are already locked when playback
     * starts.
     */
    @JavascriptInterface
    public void playAudio(final String json) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.backButton.setEnabled(false);
                host.audioSeekBar.setVisibility(View.VISIBLE);
                host.optionMenuIcon.setEnabled(false);
                host.markIcon.setEnabled(false);
                log("play_aud_jsIq=" + json);
                host.playSpeakingAudio(json);
            }
        });
    }
    /**
     * Logs the string, then forwards it to host.checkAudioUpdate on the UI thread.
     */
    @JavascriptInterface
    public void checkAudio(final String JIq) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("checkAudio JIq=" + JIq);
                host.checkAudioUpdate(JIq);
            }
        });
    }
    /**
     * The comparison ignores case, so "next" while the button shows "Next" leaves the label alone.
     * setText runs only when the words really differ.
     */
    @JavascriptInterface
    public void setNextButtonText(final String text) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!host.nextButton.getText().toString().equalsIgnoreCase(text)) {
                    host.nextButton.setText(text);
                }
            }
        });
    }

    /**
     * Shows an information dialog reading "Switching to " plus the section name, for example
     * "Switching to Reading". Its click handler dismisses the dialog through the static
     * CommonUtil.alertDialog.
     */
    @JavascriptInterface
    public void jumpSection(int sectionId, final String sectionName) {
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String sectionMsg = "Switching to "+sectionName;
                    CommonUtil.showAlertDialog(context, "Information",sectionMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 1);
                }
            });
        } catch (Exception e) {
            log("Exception: " + e.toString());
        }
    }
    /**
     * Reads the static TestTakingFragment.enableBackButton on the JavaScript thread and expects it
     * to be non-null. Any value other than "0" enables the button, so "1" and "" both enable it.
     */
    @JavascriptInterface
    public void enableDisableBackButton() {
        final boolean isBackActive = !TestTakingFragment.enableBackButton.equals("0");
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.backButton.setEnabled(isBackActive);
            }
        });
    }

    /**
     * Returns CommonUtil.formatDuration's text for the given value, so the page uses the app's
     * formatting.
     */
    @JavascriptInterface
    public String timeCalculate(long time) {
        return CommonUtil.formatDuration(time);
    }

    /**
     * Hides each answer widget a previous question may have shown, each one only if it is visible
     * now. The descriptive text is copied into savedDescriptiveText before its field is hidden.
     */
    @JavascriptInterface
    public void hideComponents() {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (host.descriptiveAnswer.getVisibility() == View.VISIBLE) {
                    savedDescriptiveText = host.descriptiveAnswer.getText().toString();
                    host.descriptiveAnswer.setVisibility(View.GONE);
                }
                if (host.answerGridButton.getVisibility() == View.VISIBLE) {
                    host.answerGridButton.setVisibility(View.GONE);
                }
                if (host.fractionLayout.getVisibility() == View.VISIBLE) {
                    host.fractionLayout.setVisibility(View.GONE);
                }
                if (host.passageButton.getVisibility() == View.VISIBLE) {
                    host.passageButton.setVisibility(View.GONE);
                }
                if (host.infoText.getVisibility() == View.VISIBLE) {
                    host.infoText.setVisibility(View.GONE);
                }
                // The chronometer is stopped and hidden only when it is both visible and
                // activated; a visible but inactive chronometer stays on screen. Stopping it also
                // disables the descriptive field, which the step above has already hidden if it
                // was visible.
                if (host.chronometer.getVisibility() == View.VISIBLE) {
                    if (host.chronometer.isActivated()) {
                        host.chronometer.stop();
                        host.chronometer.setVisibility(View.GONE);
                        host.descriptiveAnswer.setEnabled(false);
                    }
                }
                if (host.audioSeekBar.getVisibility() == View.VISIBLE)
                    host.audioSeekBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Scrolls the WebView back to its top-left corner on the UI thread.
     */
    @JavascriptInterface
    public void scroll() {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.webView.scrollTo(0, 0);
            }
        });
    }
    /**
     * Shows the passage button, the same button that hideComponents hides.
     */
    @JavascriptInterface
    public void showPassageTextField() {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Opens the host's section dialog on the UI thread.
     */
    @JavascriptInterface
    public void openSectionTrack() {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.showSectionDialog();
            }
        });
    }
    /**
     * Colours the mark icon red when marked and white otherwise. Only the colour changes;
     * markedQuestions is not touched here.
     */
    @JavascriptInterface
    public void setQuesMark(final boolean isMarked) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMarked) {
                    host.markIcon.setTextColor(ContextCompat.getColor(context, R.color.red));
                } else {
                    host.markIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }
        });
    }
    /**
     * Shows the host's question list for the given index. A failure to post the Runnable is
     * swallowed without logging.
     */
    @JavascriptInterface
    public void openQuestionTrack(final int currentQuestion) {
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.showQuestionList(currentQuestion);
                    Log.e("JSOQ", "openQuestionTrack ");
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Turns a multi-select answer into caret-separated characters, for example "ACD" becomes
     * "A^C^D", so each character counts as one option. An empty string becomes "u" with state 0.
     * Otherwise the joined form is compared with correctAnswers ignoring case, so "a^c^d" matches
     * a stored "A^C^D" but "C^A^D" does not, because order matters.
     */
    @JavascriptInterface
    public void setCheckedOption(String shortAns) {
        char[] arr = shortAns.toCharArray();
        String userSelectedOptions = "";
        for (int ind = 0; ind < arr.length; ind++) {
            // A caret goes before every character except the first, so there is no leading or
            // trailing separator.
            if (ind != 0) {
                userSelectedOptions = userSelectedOptions.concat("^");
            }
            userSelectedOptions = userSelectedOptions.concat(String.valueOf(arr[ind]));
        }
        if (shortAns.length() > 0) {
            host.answersGiven[host.currentQuestion] = userSelectedOptions;
        } else {
            host.answersGiven[host.currentQuestion] = "u";
        }
        // answer state: 1 = correct, 2 = wrong, 0 = not answered
        if (!host.answersGiven[host.currentQuestion].equalsIgnoreCase("u")) {
            if (userSelectedOptions.equalsIgnoreCase(host.correctAnswers[host.currentQuestion])) {
                host.answerStates[host.currentQuestion] = 1;
            } else {
                host.answerStates[host.currentQuestion] = 2;
            }
        } else {
            host.answerStates[host.currentQuestion] = 0;
        }
        // Persists the current question's answer once answerStates holds its grade.
        host.saveCurrentAnswer(host.currentQuestion);
    }

    /**
     * Replaces the host's answer and mark arrays with the ones from the page by assigning them.
     * Later writes by setSelectedOption and setCheckedOption go into this array, so its length
     * must cover every currentQuestion used afterwards.
     */
    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOptions, boolean[] _markedQuestions) {
        host.answersGiven = selectedOptions;
        host.markedQuestions = _markedQuestions;
    }

    /**
     * Single-choice version of setCheckedOption: the answer is stored as given, and an empty
     * string becomes "u". A match that ignores case gives state 1, for example "b" against "B",
     * and any other answer gives 2. A literal "u" or "U" sent by the page also counts as
     * unanswered (state 0), because the check uses equalsIgnoreCase.
     */
    @JavascriptInterface
    public void setSelectedOption(String ans) {
        if (ans.length() > 0) {
            host.answersGiven[host.currentQuestion] = ans;
        } else {
            host.answersGiven[host.currentQuestion] = "u";
        }
        // answer state: 1 = correct, 2 = wrong, 0 = not answered
        if (!host.answersGiven[host.currentQuestion].equalsIgnoreCase("u")) {
            if (ans.equalsIgnoreCase(host.correctAnswers[host.currentQuestion])) {
                host.answerStates[host.currentQuestion] = 1;
            } else {
                host.answerStates[host.currentQuestion] = 2;
            }
        } else {
            host.answerStates[host.currentQuestion] = 0;
        }
        host.saveCurrentAnswer(host.currentQuestion);
    }

    /**
     * Opens the submit dialog only when it is not already showing, so repeated calls do not stack
     * dialogs. submitDialog must already exist when this runs.
     */
    @JavascriptInterface
    public void finishInBetween() {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!host.submitDialog.isShowing()) {
                    host.showSubmitDialog();
                }
            }
        });
    }

    /**
     * Shows the fraction inputs empty and enabled, so text typed for an earlier fraction question
     * does not carry over.
     */
    @JavascriptInterface
    public void setupFractionQue() {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.fractionLayout.setVisibility(View.VISIBLE);
                host.numeratorInput.setText("");
                host.denominatorInput.setText("");
                host.numeratorInput.setEnabled(true);
                host.denominatorInput.setEnabled(true);
            }
        });
    }

    /**
     * Joins the trimmed numerator and denominator with a caret, for example "3" and "4" give
     * "3^4". Only when both are empty does it return "u"; one empty side still yields "3^" or
     * "^4". The inputs are read on the calling thread and the result is returned at once.
     */
    @JavascriptInterface
    public String getFractionAnswer() {
        String num = host.numeratorInput.getText().toString().trim();
        String denom = host.denominatorInput.getText().toString().trim();
        String ans = num + "^" + denom;
        if (num.length() == 0 && denom.length() == 0) {
            return "u";
        }
        return ans;
    }

    /**
     * Returns "u" at once; the recognised text goes to the page later through
     * savePTERecordingText(ansCounter, text), run on the UI thread. JSONObject.quote turns the
     * text into a quoted, escaped string literal. speechResult is cleared after sending so the
     * same text is not delivered twice, and nothing is sent while it is empty.
     */
    @JavascriptInterface
    public String getPTERecordingText(final int ansCounter) {
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host.speechResult.length() != 0) {
                        String tempResult = host.speechResult.trim();
                        host.webView.loadUrl("javascript:savePTERecordingText(" + ansCounter + "," + JSONObject.quote(tempResult) + ")");
                        host.speechResult = "";
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getPTERecordingText "+e.toString());
        }
        return ("u");
    }

    /**
     * Locks navigation, shows the descriptive field at least three lines tall but disabled, then
     * starts audio through playSpeakingAudio.
     */
    @JavascriptInterface
    public void descriptiveQuePTE(final String audioId) {
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.backButton.setEnabled(false);
                    host.optionMenuIcon.setEnabled(false);
                    host.markIcon.setEnabled(false);
                    host.descriptiveAnswer.setMinLines(3);
                    host.descriptiveAnswer.setVisibility(View.VISIBLE);
                    host.descriptiveAnswer.setEnabled(false);
                    host.playSpeakingAudio(audioId);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same setup as descriptiveQuePTE, but it also turns single-line mode off and starts
     * host.startSpeakingTimer instead of playing audio.
     */
    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String audioId) {
       try {
           host.getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   host.backButton.setEnabled(false);
                   host.optionMenuIcon.setEnabled(false);
                   host.markIcon.setEnabled(false);
                   host.descriptiveAnswer.setMinLines(3);
                   host.descriptiveAnswer.setSingleLine(false);
                   host.descriptiveAnswer.setVisibility(View.VISIBLE);
                   host.descriptiveAnswer.setEnabled(false);
                   host.startSpeakingTimer(audioId);
               }
           });
       } catch (Exception e) {

       }
    }
    /**
     * Same locked, disabled descriptive field, but the id goes to host.startDescriptiveTimer.
     * Single-line mode is left as it was.
     */
    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String audioId) {
       try {
           host.getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                 host.backButton.setEnabled(false);
                 host.optionMenuIcon.setEnabled(false);
                 host.markIcon.setEnabled(false);
                 host.descriptiveAnswer.setMinLines(3);
                 host.descriptiveAnswer.setVisibility(View.VISIBLE);
                 host.descriptiveAnswer.setEnabled(false);
                 host.startDescriptiveTimer(audioId);
               }
           });
       } catch (Exception e) {

       }
    }

    /**
     * Shows the descriptive field filled with the given text; whether it is enabled is left
     * unchanged.
     */
    @JavascriptInterface
    public void descriptiveQue(final String text) {
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.descriptiveAnswer.setVisibility(View.VISIBLE);
                    host.descriptiveAnswer.setText(text);
                }
            });
        } catch (Exception e) {
         log("Exception in descriptiveQue "+e.toString());
        }
    }
    /**
     * Prepares a speaking question. speechResult is cleared so getPTERecordingText cannot send an
     * earlier answer, isTimerRunning is set, navigation is locked and audio starts.
     */
    @JavascriptInterface
    public void setupPteSpeaking(final String json) {
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.audioSeekBar.setVisibility(View.VISIBLE);
                    host.backButton.setEnabled(false);
                    host.optionMenuIcon.setEnabled(false);
                    host.markIcon.setEnabled(false);
                    host.speechResult = "";
                    host.isTimerRunning = true;
                    host.playSpeakingAudio(json);

                }
            });
        } catch (Exception e) {

        }
    }
    /**
     * Answers in two ways. It posts a call to the page's saveDescAnswer(ansCounter, text) when the
     * field is visible and non-empty, and it returns the trimmed text at once, or "u" if that is
     * blank. The return value does not wait for the posted Runnable and is produced even when the
     * field is hidden.
     */
    @JavascriptInterface
    public String getDescriptiveAnswer(final int ansCounter) {
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host.descriptiveAnswer.getVisibility() == View.VISIBLE && host.descriptiveAnswer.length() != 0) {
                        String tempResult = host.descriptiveAnswer.getText().toString().trim();
                        host.webView.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(tempResult) + ")");
                        log("result= "+tempResult+" ,ansCounter"+ansCounter);
                    }
                }
            });
        } catch (Exception e) {
         log("Exception in getDescriptiveAnswer "+e.toString());
        }
        if (host.descriptiveAnswer.getText().toString().trim().length() > 0) {
            return (host.descriptiveAnswer.getText().toString().trim());
        }
        return ("u");
    }

    /**
     * A previous answer other than "u" or "undefined" (which must not be null) is split into
     * gridText1 to gridText4: one character each for the first three, and the rest of the string
     * for the fourth. For example "1234" gives "1", "2", "3", "4", and "12345" puts "45" in
     * gridText4. Fields past a shorter answer keep their old values.
     */
    @JavascriptInterface
    public void gridQue(String json, String priviousAns) {
        if (!"u".equals(priviousAns) && !"undefined".equals(priviousAns)) {
            int qLenght = priviousAns.length();
            for (int i = 0; i < qLenght; i++) {

                if (i == 0) {
                    host.gridText1 = priviousAns.substring(i, 1).toString();
                } else if (i == 1) {
                    host.gridText2 = priviousAns.substring(i, 2).toString();
                } else if (i == 2) {
                    host.gridText3 = priviousAns.substring(i, 3).toString();
                } else if (i == 3) {
                    host.gridText4 = priviousAns.substring(i).toString();
                }

            }
        }

        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.answerGridButton.setVisibility(View.VISIBLE);
            }
        });


        // JSON that fails to parse leaves host.testJson unchanged, and the error is dropped.
        try {
            JSONObject testJObj = new JSONObject(json);
            host.testJson = testJObj;
        } catch (Exception e) {

        }

    }

    /**
     * Hands out the host's grid answer once, then clears it and the four grid texts, so the next
     * call returns "u" until a new answer is built. An empty answer returns "u" without clearing
     * the texts.
     */
    @JavascriptInterface
    public String getGridQueAns() {
        if (host.gridAnswer.length() == 0) {
            return "u";
        }
        String result = host.gridAnswer;
        host.gridAnswer = "";
        host.gridText1 = "";
        host.gridText2 = "";
        host.gridText3 = "";
        host.gridText4 = "";
        log("grid ans = " + result);
        return result;
    }

    /**
     * Forwards the value to host.showPassageDialog on the UI thread.
     */
    @JavascriptInterface
    public void showPassageDialog(final String url) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               host.showPassageDialog(url);
            }
        });
    }

    /**
     * First step of the final save: the summary counts go to host.saveTestInfo. Only when that
     * returns true is the page's saveTestDetails() function run, on the UI thread, because WebView
     * calls belong there.
     */
    @JavascriptInterface
    public void saveTestInfo(final int correct, final int unattempted, final int wrong, final int totalQuestions, final int correctInPercent, final float testScore) {
      if(host.saveTestInfo(correct, unattempted, wrong,totalQuestions, correctInPercent, testScore)){
          host.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  host.webView.loadUrl("javascript:saveTestDetails()");
              }
          });
      }
    }

    /**
     * Parses totalquestions and seven arrays of per-question data. The "ansArray" key holds the
     * selected options, while "correctAns" fills the local ansArray. A missing key or bad JSON is
     * printed, and then host.saveTestDetails is not called; the array lengths are only logged.
     */
    @JavascriptInterface
    public void saveTestDetails(String json) {
       log("saveTestDetailsss mm3 object=" + json);
        try {
            JSONObject js = new JSONObject(json);
            int totalQuestion = js.getInt("totalquestions");
            int[]  resultant = CommonUtil.jsonToIntArray(js.getJSONArray("resultant"));
            String[] questionType = CommonUtil.jsonToStringArray(js.getJSONArray("questionType"));
            String[] questionId = CommonUtil.jsonToStringArray(js.getJSONArray("questionId"));
            String[] selectedOption = CommonUtil.jsonToStringArray(js.getJSONArray("ansArray"));
            int[] sectionIdArr = CommonUtil.jsonToIntArray(js.getJSONArray("sectionId"));
            int[] timePerQuestion = CommonUtil.jsonToIntArray(js.getJSONArray("timePerQuestion"));
            String[] ansArray = CommonUtil.jsonToStringArray(js.getJSONArray("correctAns"));
            log("saveTestDetailsss mm3 "+" totalQuestions="+totalQuestion
                    +" resultant="+resultant.length+", questionType="+questionType.length+", questionId="
                    +questionId.length+", selectedOption="+selectedOption.length+", sectionIdArr="+sectionIdArr.length
                    +", timePerQuestion"+timePerQuestion.length+", ansArray="+ansArray.length);

            host.saveTestDetails(totalQuestion, resultant, questionType, questionId, selectedOption, sectionIdArr, timePerQuestion, ansArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns CommonUtil's app data directory for the host activity to the page.
     */
    @JavascriptInterface
    public String getexternalPath() {
        return (CommonUtil.getAppDataDir(host.getActivity()));
    }

    /**
     * Closes the whole host activity, not only the fragment; saveScoreNew also uses it.
     */
    @JavascriptInterface
    public void finish() {
        host.getActivity().finish();
    }

    /**
     * Also callable from the page, so JavaScript and native messages share the "JS log" tag at
     * error level; appending "" logs a null as "null".
     */
    @JavascriptInterface
    public void log(String message) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JS log", message + "");
    }

    /**
     * Shows the message in a dialog whose button finishes the activity, so the test cannot go on
     * after it.
     */
    @JavascriptInterface
    public void closeTest(final String message) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showAlertDialog(host.getActivity(), "Information", message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        host.getActivity().finish();
                    }
                }, 0);
            }
        });
    }

    /**
     * When the main_cat_id preference equals the fixed value in the check, ignoring case, the back
     * button is disabled whatever the page sends. Otherwise isBackActive is applied. finalVal is
     * assigned twice, so it is not effectively final; it is copied into finalVal1 so the Runnable
     * can capture it.
     */
    @JavascriptInterface
    public void enableDisableBackButton(boolean isBackActive) {
        boolean finalVal = false;
        if(PreferenceHelper.getString(host.getActivity(), "main_cat_id").equalsIgnoreCase("107197")) {
            finalVal = false;
        } else {
            finalVal = isBackActive;
        }
        final boolean finalVal1 = finalVal;
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.backButton.setEnabled(finalVal1);
            }
        });
    }
}
