/*
 * Rebuilds the row of numbered question circles in the host activity's questionContainer;
 * TestAnalysisJsBridge.setAllQueDrawables posts it to the UI thread. run clears the container,
 * then adds one TextView per status entry, labelled i + 1. Each circle's background drawable and
 * text color come from its status code and from whether i equals current, and each gets a
 * QuestionCircleClickListener holding that index. The container is cleared first and circles are
 * added in order, so a child's index in questionContainer equals its question index.
 */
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
    /**
     * Codes 1, 2 and 0 select the correct, incorrect and unattempted drawables; any other value
     * gets black text and no background.
     */
    final int[] status;
    final int correct;
    final int incorrect;
    final int notVisited;
    /**
     * The circle at this index gets the current variant of its drawable; a value outside the array
     * highlights no circle.
     */
    final int current;
    final TestAnalysisJsBridge bridge;

    /**
     * @param bridge  owning bridge
     * @param status  status array
     * @param current index of the current question
     * @param correct    the page's correct argument to setAllQueDrawables (kept, not read)
     * @param incorrect  the page's incorrect argument to setAllQueDrawables (kept, not read)
     * @param notVisited the page's notvisited argument to setAllQueDrawables (kept, not read)
     */
    QuestionCirclesUpdater(TestAnalysisJsBridge bridge, int[] status, int current, int correct, int incorrect, int notVisited) {
        this.bridge = bridge;
        this.status = status;
        this.current = current;
        this.correct = correct;
        this.incorrect = incorrect;
        this.notVisited = notVisited;
    }

    @Override
    public void run() {
        ((TestAnalysis) bridge.host.getActivity()).questionContainer.removeAllViews();
        for (int i = 0; i < status.length; i++) {
            int color;
            Drawable background = null;

            // Example: status {1, 2, 0} with current 1 gives circle 1 correct_circle with #2b8928
            // text, circle 2 incorrect_current_circle with white text, and circle 3
            // unattempted_circle with #c7c7c7 text.
            if (status[i] == 1) {
                if (i == current) {

                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.correct_current_circle);
                    color = Color.parseColor("#ffffff");

                } else {
                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.correct_circle);
                    color = Color.parseColor("#2b8928");

                }
            } else if (status[i] == 2) {
                if (i == current) {
                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.incorrect_current_circle);
                    color = Color.parseColor("#ffffff");

                } else {
                    background = ContextCompat.getDrawable(bridge.host.getActivity(), R.drawable.incorrect_circle);
                    color = Color.parseColor("#e94949");

                }

            } else if (status[i] == 0) {
                if (i == current) {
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

            // setBackground exists from API 16 onward, and older devices use
            // setBackgroundDrawable; a null background leaves the view without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ques.setBackground(background);
            } else {
                ques.setBackgroundDrawable(background);
            }
            // Size and margins are raw pixels, not dp, so circles appear smaller on denser
            // screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(70, 70);
            params.setMargins(5, 5, 5, 5);
            ques.setText((i + 1) + "");
            ques.setPadding(5, 5, 5, 5);
            ques.setGravity(Gravity.CENTER);
            ques.setLayoutParams(params);

            ((TestAnalysis) bridge.host.getActivity()).questionContainer.addView(ques);
            // A click stops audio, refreshes the circles, and selects question i using this
            // TextView.
            ques.setOnClickListener(new QuestionCircleClickListener(this, i));

        }
    }
}
