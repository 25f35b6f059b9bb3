/*
 * Receives calls from the analysis page's JavaScript and applies them to the host AnalysisFragment
 * and its TestAnalysis activity. JavaScript interface calls arrive on a WebView background thread,
 * so methods that change views post a Runnable through runOnUiThread. The answer-recording methods
 * setSelectedOption, setCheckedOption and insertAns instead write straight into the host's
 * userAnswers and resultCodes arrays at host.answeredCounter on the calling thread. Question
 * circles are rebuilt by handing a QuestionCirclesUpdater to the UI thread, and setClicksOnViews
 * later finds a circle by its child index in questionContainer. timeCalculate and getexternalPath
 * return strings to the script synchronously.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalviMex.android.BetterThink.util.CommonUtil;

/**
 * Bridge methods called from the analysis WebView's JavaScript;
 * method names must match the ones used by the page scripts.
 */
public class TestAnalysisJsBridge {
    /**
     * The fragment whose views, audio state and answer arrays most methods read or update; its
     * activity is cast to TestAnalysis wherever activity-level views are needed.
     */
    AnalysisFragment host;
    /**
     * Used for toasts and HTML spannables, and cast to TestAnalysis in setAnsStatusText, so that
     * path needs the activity itself rather than an application context.
     */
    Context context;
    /**
     * The last toast shown, kept so the next showToast can cancel it and the new message replaces
     * it instead of queueing behind it.
     */
    Toast toast;
    /**
     * Text of the descriptive answer, captured by hideComponents just before that view is hidden.
     */
    String savedDescriptive;

    public TestAnalysisJsBridge(Context context, AnalysisFragment host) {
        this.context = context;
        this.host = host;
    }

    @JavascriptInterface
    public void showToast(String msg) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JavascriptInterface
    public void log(String msg) {
        // Concatenating with an empty string turns a null msg into the text null instead of
        // passing null on.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JS log", "" + msg);
    }

    @JavascriptInterface
    public void getArray(String[] arr) {
        // Logs only the array's length followed by 1; for example, three entries log as 3 1.
        log(arr.length + " 1");
    }

    @JavascriptInterface
    public void setQueText(final String cq) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TestAnalysis) host.getActivity()).questionNoView.setText(cq);
            }
        });
    }

    @JavascriptInterface
    public void videoUrl(final String vUrl) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A blank or whitespace-only URL hides the video layer and leaves videoLink as it
                // was, so videoLink changes only when a non-blank URL arrives.
                if (vUrl.trim().length() == 0) {
                    host.videoLayer.setVisibility(View.GONE);
                } else {
                    host.videoLayer.setVisibility(LinearLayout.VISIBLE);
                    host.videoLink = vUrl;
                }
            }
        });
    }

    @JavascriptInterface
    public void audioUrls(final String aUrl1, final String aUrl2, final String aUrl3) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each non-blank URL stores its link and shows its play button only when the
                // matching hide button is GONE, so at most one button of the pair is visible. For
                // example, aUrl1 present with queHideButton visible hides queAudioButton. The seek
                // bar is hidden for any present URL and may be reshown below.
                if (aUrl1.trim().length() != 0) {
                    host.queAudioUrl = aUrl1;
                    if (host.queHideButton.getVisibility() == View.GONE) {
                        host.queAudioButton.setVisibility(View.VISIBLE);
                    } else {
                        host.queAudioButton.setVisibility(View.GONE);
                    }
                    host.audioSeekBar.setVisibility(View.GONE);
                }
                if (aUrl2.trim().length() != 0) {
                    host.responseAudioUrl = aUrl2;
                    if (host.yourResponseHideButton.getVisibility() == View.GONE) {
                        host.yourResponseButton.setVisibility(View.VISIBLE);
                    } else {
                        host.yourResponseButton.setVisibility(View.GONE);
                    }
                    host.audioSeekBar.setVisibility(View.GONE);
                }
                // The third URL is only tested for blankness, to show its button.
                if (aUrl3.trim().length() != 0) {
                    host.suggestedAnswerButton.setVisibility(View.VISIBLE);
                    host.audioSeekBar.setVisibility(View.GONE);
                }
                try {

                    // The seek bar returns only while a player exists, has not reached its
                    // duration, and is playing; for example, position 12000 of 30000 ms while
                    // playing shows it, and a paused player hides it. Player queries that throw
                    // are caught and printed, leaving the visibilities set above in place.
                    if (host.mediaPlayer != null && host.mediaPlayer.getCurrentPosition() != host.mediaPlayer.getDuration()) {
                        if (host.mediaPlayer.isPlaying()) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "play", "= " + host.mediaPlayer.isPlaying());
                            host.audioSeekBar.setVisibility(View.VISIBLE);
                        } else {
                            host.audioSeekBar.setVisibility(View.GONE);
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "play else", "= " + host.mediaPlayer.isPlaying());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setSolution(final String solution) {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {

                // A blank solution hides the whole layer; otherwise the HTML becomes a spannable
                // built against solutionTextView before it is shown.
                if (solution.trim().length() == 0) {
                    host.solutionLayer.setVisibility(View.GONE);
                } else {
                    host.solutionLayer.setVisibility(View.VISIBLE);
                    host.solutionTextView.setText(CommonUtil.getHtmlSpannable(context, host.solutionTextView, solution));
                }
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String passage, final String correctAns) {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                host.showPassageDialog(passage, correctAns);
            }
        });
    }

    @JavascriptInterface
    public void setupFractionQue() {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Shows the fraction answer area and enables both inputs for entry.
                host.fracAnswerLayout.setVisibility(View.VISIBLE);
                host.numeratorInput.setEnabled(true);
                host.denominatorInput.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String text) {

        // The try covers only posting the Runnable, such as when getActivity returns null;
        // exceptions thrown later inside run() on the UI thread are not caught here.
        try {
            host.getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    host.descriptiveAnswer.setVisibility(View.VISIBLE);
                    host.descriptiveAnswer.setText(text);

                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue " + e.toString());
        }
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean Enabled) {

        // The back and next buttons sit on the activity, so both toggles cast it to TestAnalysis
        // and set the enabled state on the UI thread.
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((TestAnalysis) host.getActivity()).backButton.setEnabled(Enabled);


            }
        });
    }

    @JavascriptInterface
    public void enableDisableNextButton(final boolean Enabled) {

        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((TestAnalysis) host.getActivity()).nextButton.setEnabled(Enabled);

            }
        });
    }

    @JavascriptInterface
    public void setAnsStatusText(final String status, final String chosenAns, final int qid, final String correctAns) {

        try {

            host.getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JSIAnalysis", "setAnsStatusText");
                    // Without an arguments bundle nothing changes, not even suggestedAnswer.
                    if (host.getArguments() == null) {
                        return;
                    }
                    // Stored before the category checks, so it is set whatever the layer's
                    // visibility turns out to be.
                    host.suggestedAnswer = correctAns;
                    String categoryId = host.getArguments().getString("main_cat_id");
                    int cTest = host.getArguments().getInt("c_test");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JSIAnalysis", "category=" + categoryId + " C_TEST=" + cTest);
                    // The mark-correct layer shows only when all four conditions hold: status is
                    // Incorrect ignoring case, c_test is 1, qid is 3 or 76, and main_cat_id equals
                    // the literal. Every other case hides it, so each call resets the layer.
                    if (status.equalsIgnoreCase("Incorrect") && cTest == 1 && (qid == 3 || qid == 76) && "100240".equalsIgnoreCase(categoryId)) {

                        ((TestAnalysis) context).markCorrectLayer.setVisibility(View.VISIBLE);
                    } else {
                        ((TestAnalysis) context).markCorrectLayer.setVisibility(View.GONE);
                    }

                }
            });

        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void setClicksOnViews(final int postionOfQue) {
        host.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The child index equals the question index because QuestionCirclesUpdater clears
                // the container and then adds one circle per status entry in order. An index past
                // the last child makes getChildAt return null, and that null is passed to
                // selectQuestion.
                TextView et = (TextView) ((TestAnalysis) host.getActivity()).questionContainer
                        .getChildAt(postionOfQue);
                host.selectQuestion(postionOfQue, et);


            }
        });
    }

    @JavascriptInterface
    public void setSelectedOption(final String ans) {
        // Records the answer for the current question at host.answeredCounter, storing u for an
        // empty answer; this runs on the JavaScript thread and is not posted.
        if (ans.length() > 0) {
            host.userAnswers[host.answeredCounter] = ans;
        } else {
            host.userAnswers[host.answeredCounter] = "u";
        }
        // Result code 1 means the answer equals correctAnswers ignoring case, 2 means a mismatch,
        // and 0 means empty or u. For example, with correct answer B, an answer of b gives 1 and
        // an answer of c gives 2.
        if (ans.length() > 0 && !ans.equalsIgnoreCase("u")) {
            if (ans.equalsIgnoreCase(host.correctAnswers[host.answeredCounter]))
                host.resultCodes[host.answeredCounter] = 1;
            else
                host.resultCodes[host.answeredCounter] = 2;
        } else {
            host.resultCodes[host.answeredCounter] = 0;
        }
    }

    // Scrolls the question view back to the top
    @JavascriptInterface
    public void scroll() {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                host.parentScrollView.scrollTo(0, 0);
            }
        });
    }


    @JavascriptInterface
    public void setCheckedOption(final String ans) {
        // join the checked option characters with '^'
        char[] arr = ans.toCharArray();
        // Built one character at a time: acd becomes a^c^d, a single c stays c, and an empty
        // string stays empty.
        String temp = "";
        for (int i = 0; i < arr.length; i++) {
            if (i != 0)
                temp = temp.concat("^");
            temp = temp.concat(String.valueOf(arr[i]));
        }

        // Empty input is stored as u; otherwise the caret-joined form is stored, and that same
        // form is what gets compared with correctAnswers below.
        if (ans.length() > 0) {
            host.userAnswers[host.answeredCounter] = temp;
        } else {
            host.userAnswers[host.answeredCounter] = "u";

        }
        // Uses the same codes as setSelectedOption. An input of u gives temp u, which is stored as
        // u with result 0.
        if (temp.length() > 0 && !temp.equalsIgnoreCase("u")) {
            if (temp.equalsIgnoreCase(host.correctAnswers[host.answeredCounter]))
                host.resultCodes[host.answeredCounter] = 1;
            else
                host.resultCodes[host.answeredCounter] = 2;
        } else {
            host.resultCodes[host.answeredCounter] = 0;
        }
    }

    @JavascriptInterface
    public void setAllQueDrawables(final int[] status, final int correct, final int incorrect, final int notvisited, final int current) {
        try {
            // Exceptions while posting, such as from a null activity, are swallowed, and the
            // circles are then simply not rebuilt.
            host.getActivity().runOnUiThread(new QuestionCirclesUpdater(this, status, current, correct, incorrect, notvisited));
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void closeTest(final String msg) {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Shows the page's message in an alert whose button finishes the host activity.
                CommonUtil.showAlertDialog(host.getActivity(), "Information", msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        host.getActivity().finish();
                    }
                }, 0);
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        // Called directly on the JavaScript thread, not posted like closeTest.
        host.getActivity().finish();
    }

    @JavascriptInterface
    public void setTouchListeners() {
        host.enableScrollbar();
    }

    @JavascriptInterface
    public void hideButtonsAudio() {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The three audio buttons are null-checked, but passageButton is read directly, so
                // it must already exist.
                if (null != host.queAudioButton) {
                    host.queAudioButton.setVisibility(View.GONE);
                }
                if (null != host.yourResponseButton) {
                    host.yourResponseButton.setVisibility(View.GONE);
                }
                if (null != host.suggestedAnswerButton) {
                    host.suggestedAnswerButton.setVisibility(View.GONE);
                }
                if (host.passageButton.getVisibility() == View.VISIBLE) {
                    host.passageButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideComponents() {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Each view is hidden only if it is currently visible; the descriptive text is
                // saved before that view is hidden.
                if (host.descriptiveAnswer.getVisibility() == View.VISIBLE) {
                    savedDescriptive = host.descriptiveAnswer.getText().toString();
                    host.descriptiveAnswer.setVisibility(View.GONE);
                }
                if (host.fracAnswerLayout.getVisibility() == View.VISIBLE) {
                    host.fracAnswerLayout.setVisibility(View.GONE);
                }
                if (host.passageButton.getVisibility() == View.VISIBLE) {
                    host.passageButton.setVisibility(View.GONE);
                }
                if (host.audioSeekBar.getVisibility() == View.VISIBLE) {
                    host.audioSeekBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public String timeCalculate(long time) {
        // Returned synchronously to the script as a formatted string.
        return CommonUtil.formatDuration(time);
    }

    @JavascriptInterface
    public String getexternalPath() {
        // Returns the app data directory path to the script.
        return CommonUtil.getAppDataDir(host.getActivity());
    }

    @JavascriptInterface
    public void showPassageTextField() {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                host.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void setCardHeight(final int height) {
        // Logs, then forwards the height directly without posting to the UI thread.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setCardHeight", "interface");
        host.adjustQuestionHeight(height);

    }

    @JavascriptInterface
    public void insertAns(final String qans) {
        // Stores the raw answer at the current index without touching resultCodes, unlike
        // setSelectedOption.
        host.userAnswers[host.answeredCounter] = qans;


    }

}
