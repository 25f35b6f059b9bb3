package com.TalviMex.android.BetterThink.test_platform;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.R;

/**
 * Rebuilds the question circles for {@link TestAnalysisJsBridge}
 */
class QuestionCirclesUpdater implements Runnable {
    final int[] status;
    final int first;
    final int second;
    final int third;
    final int current;
    final TestAnalysisJsBridge bridge;

    /**
     * @param bridge  owning bridge
     * @param status  status array
     * @param current index of the current question
     * @param first   value passed on when a circle is clicked
     * @param second  value passed on when a circle is clicked
     * @param third   value passed on when a circle is clicked
     */
    QuestionCirclesUpdater(TestAnalysisJsBridge bridge, int[] status, int current, int first, int second, int third) {
        this.bridge = bridge;
        this.status = status;
        this.current = current;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        ((TestAnalysis) bridge.host.getActivity()).questionContainer.removeAllViews();
        for (int jk = 0; jk < status.length; jk++) {
            int color;
            Drawable background = null;

            if (status[jk] == 1) {
                if (jk == current) {

                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.correct_current_circle);
                    color = Color.parseColor("#ffffff");

                } else {
                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.correct_circle);
                    color = Color.parseColor("#2b8928");

                }
            } else if (status[jk] == 2) {
                if (jk == current) {
                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.incorrect_current_circle);
                    color = Color.parseColor("#ffffff");

                } else {
                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.incorrect_circle);
                    color = Color.parseColor("#e94949");

                }

            } else if (status[jk] == 0) {
                if (jk == current) {
                    color = Color.parseColor("#444444");
                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.unattempted_current_circle);

                } else {
                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.unattempted_circle);
                    color = Color.parseColor("#c7c7c7");
                }
            } else {
                color = Color.parseColor("#000000");
            }


            TextView ques = new TextView(bridge.host.getActivity());

            ques.setTextColor(color);

            if (Build.VERSION.SDK_INT >= 16) {
                ques.setBackground(background);
            } else {
                ques.setBackgroundDrawable(background);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(70, 70);
            params.setMargins(5, 5, 5, 5);
            ques.setText((jk + 1) + "");
            ques.setPadding(5, 5, 5, 5);
            ques.setGravity(Gravity.CENTER);
            ques.setLayoutParams(params);

            ((TestAnalysis) bridge.host.getActivity()).questionContainer.addView(ques);
            ques.setOnClickListener(new QuestionCircleClickListener(this, jk));

        }
    }
}
