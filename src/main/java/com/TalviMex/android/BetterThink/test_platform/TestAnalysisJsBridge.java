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
    AnalysisFragment host;
    Context context;
    Toast toast;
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
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JS log", "" + msg);
    }

    @JavascriptInterface
    public void getArray(String[] arr) {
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
                if (vUrl.trim().length() == 0) {
                    host.videoLayout.setVisibility(View.GONE);
                } else {
                    host.videoLayout.setVisibility(LinearLayout.VISIBLE);
                    host.videoUrl = vUrl;
                }
            }
        });
    }

    @JavascriptInterface
    public void audioUrls(final String aUrl1, final String aUrl2, final String aUrl3) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aUrl1.trim().length() != 0) {
                    host.audioUrl1 = aUrl1;
                    if (host.audioLayout1.getVisibility() == View.GONE) {
                        host.audioButton1.setVisibility(View.VISIBLE);
                    } else {
                        host.audioButton1.setVisibility(View.GONE);
                    }
                    host.playIndicator.setVisibility(View.GONE);
                }
                if (aUrl2.trim().length() != 0) {
                    host.audioUrl2 = aUrl2;
                    if (host.audioLayout2.getVisibility() == View.GONE) {
                        host.audioButton2.setVisibility(View.VISIBLE);
                    } else {
                        host.audioButton2.setVisibility(View.GONE);
                    }
                    host.playIndicator.setVisibility(View.GONE);
                }
                if (aUrl3.trim().length() != 0) {
                    host.audioUrl3 = aUrl3;
                    host.audioButton3.setVisibility(View.GONE);
                    host.playIndicator.setVisibility(View.GONE);
                }
                try {

                    if (host.mediaPlayer != null && host.mediaPlayer.getCurrentPosition() != host.mediaPlayer.getDuration()) {
                        if (host.mediaPlayer.isPlaying()) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "play", "= " + host.mediaPlayer.isPlaying());
                            host.playIndicator.setVisibility(View.VISIBLE);
                        } else {
                            host.playIndicator.setVisibility(View.GONE);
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

                if (solution.trim().length() == 0) {
                    host.solutionLayout.setVisibility(View.GONE);
                } else {
                    host.solutionLayout.setVisibility(View.VISIBLE);
                    host.solutionText.setText(CommonUtil.getHtmlSpannable(context, host.solutionText, solution));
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
                host.fractionLayout.setVisibility(View.VISIBLE);
                host.fractionButton1.setEnabled(true);
                host.fractionButton2.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String text) {

        try {
            host.getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    host.descriptiveText.setVisibility(View.VISIBLE);
                    host.descriptiveText.setText(text);

                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue " + e.toString());
        }
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean Enabled) {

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
                    if (host.getArguments() == null) {
                        return;
                    }
                    host.statusText = correctAns;
                    host.categoryId = host.getArguments().getString("main_cat_id");
                    host.cTest = host.getArguments().getInt("c_test");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JSIAnalysis", "category=" + host.categoryId + " C_TEST=" + host.cTest);
                    if (status.equalsIgnoreCase("Incorrect") && host.cTest == 1 && (qid == 3 || qid == 76) && host.categoryId.equalsIgnoreCase("100240")) {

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
                TextView et = (TextView) ((TestAnalysis) host.getActivity()).questionContainer
                        .getChildAt(postionOfQue);
                host.onQuestionClicked(postionOfQue, et);


            }
        });
    }

    @JavascriptInterface
    public void setSelectedOption(final String ans) {
        if (ans.length() > 0) {
            host.selectedAnswers[host.currentQuestionIndex] = ans;
        } else {
            host.selectedAnswers[host.currentQuestionIndex] = "u";
        }
        if (!ans.equalsIgnoreCase("u")) {
            if (ans.equalsIgnoreCase(host.correctAnswers[host.currentQuestionIndex]))
                host.answerStatus[host.currentQuestionIndex] = 1;
            else
                host.answerStatus[host.currentQuestionIndex] = 2;
        } else {
            host.answerStatus[host.currentQuestionIndex] = 0;
        }
    }

    // Scrolls the question view back to the top
    @JavascriptInterface
    public void scroll() {
        host.scrollView.scrollTo(0, 0);
    }


    @JavascriptInterface
    public void setCheckedOption(final String ans) {
        // join the checked option characters with '^'
        char[] arr = ans.toCharArray();
        String temp = "";
        for (int i = 0; i < arr.length; i++) {
            if (i != 0)
                temp = temp.concat("^");
            temp = temp.concat(String.valueOf(arr[i]));
        }

        if (ans.length() > 0) {
            host.selectedAnswers[host.currentQuestionIndex] = temp;
        } else {
            host.selectedAnswers[host.currentQuestionIndex] = "u";

        }
        if (!temp.equalsIgnoreCase("u")) {
            if (temp.equalsIgnoreCase(host.correctAnswers[host.currentQuestionIndex]))
                host.answerStatus[host.currentQuestionIndex] = 1;
            else
                host.answerStatus[host.currentQuestionIndex] = 2;
        } else {
            host.answerStatus[host.currentQuestionIndex] = 0;
        }
    }

    @JavascriptInterface
    public void setAllQueDrawables(final int[] status, final int correct, final int incorrect, final int notvisited, final int current) {
        try {
            host.getActivity().runOnUiThread(new QuestionCirclesUpdater(this, status, current, correct, incorrect, notvisited));
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void closeTest(String msg) {
        CommonUtil.showMessageDialog(host.getActivity(), "Information", msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.getActivity().finish();
            }
        }, 0);
    }

    @JavascriptInterface
    public void finish() {
        host.getActivity().finish();
    }

    @JavascriptInterface
    public void setTouchListeners() {
        host.setupTouchListeners();
    }

    @JavascriptInterface
    public void hideButtonsAudio() {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (null != host.audioButton1) {
                    host.audioButton1.setVisibility(View.GONE);
                }
                if (null != host.audioButton2) {
                    host.audioButton2.setVisibility(View.GONE);
                }
                if (null != host.audioButton3) {
                    host.audioButton3.setVisibility(View.GONE);
                }
                if (host.passageLayout.getVisibility() == View.VISIBLE) {
                    host.passageLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideComponents() {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (host.descriptiveText.getVisibility() == View.VISIBLE) {
                    savedDescriptive = host.descriptiveText.getText().toString();
                    host.descriptiveText.setVisibility(View.GONE);
                }
                if (host.fractionLayout.getVisibility() == View.VISIBLE) {
                    host.fractionLayout.setVisibility(View.GONE);
                }
                if (host.passageLayout.getVisibility() == View.VISIBLE) {
                    host.passageLayout.setVisibility(View.GONE);
                }
                if (host.playIndicator.getVisibility() == View.VISIBLE) {
                    host.playIndicator.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public String timeCalculate(long time) {
        return CommonUtil.formatDuration(time);
    }

    @JavascriptInterface
    public String getexternalPath() {
        return CommonUtil.getAppDataDir(host.getActivity());
    }

    @JavascriptInterface
    public void showPassageTextField() {
        host.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void setCardHeight(final int height) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setCardHeight", "interface");
        host.setCardHeight(height);

    }

    @JavascriptInterface
    public void insertAns(final String qans) {
        host.selectedAnswers[host.currentQuestionIndex] = qans;


    }

}
