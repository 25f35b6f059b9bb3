/*
 * Shows tests as RecyclerView rows with a lettered colored circle, title, question count and
 * score, and gives each row one action. That action is either a test button or a video button that
 * opens the video player. The test button's label comes from the attempt count, saved-progress
 * rows in the local database and a locked flag. The database rows are filtered by the current user
 * id read from preferences, so labels reflect only that user's saved tests. Test button taps go to
 * one optional listener, which gets the adapter position.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.model.TestItem;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.util.List;

public class TestNameAdapter extends RecyclerView.Adapter<TestNameAdapter.TestNameViewHolder> {
    List<TestItem> items;
    LayoutInflater inflater;
    DatabaseManager database;
    TestNameClickListener listener;
    Context context;
    /**
     * Six strip colors, resolved once and indexed by position % 6.
     */
    int[] colors;

    public TestNameAdapter(List<TestItem> items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
        database = CommonUtil.getDatabase(context);
        colors = new int[]{ContextCompat.getColor(context,
                R.color.strip_color_first),
                ContextCompat.getColor(context,
                        R.color.strip_color_second),
                ContextCompat.getColor(context,
                        R.color.strip_color_third),
                ContextCompat.getColor(context,
                        R.color.strip_color_fourth),
                ContextCompat.getColor(context,
                        R.color.strip_color_fifth),
                ContextCompat.getColor(context,
                        R.color.strip_color_sixth)
        };

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(TestNameClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TestNameViewHolder holder, final int position) {
        // Each title must be non-empty, since its first character fills the circle.
        holder.circleText.setText(String.valueOf(items.get(position).getTitle().charAt(0)));
        holder.circleText.setBackgroundColor(colors[position % 6]);

        holder.titleText.setText(items.get(position).getTitle());
        holder.questionText.setText(" Question " + items.get(position).getQuestionCount());
        holder.scoreText.setText("Score " + items.get(position).getScore());

        // The attempt count is a string that must parse as an integer, and so must the finished
        // flag when present.
        int numberOfAttempts = Integer.parseInt(items.get(position).getAttemptCount());

        boolean isLocked;
        // A row is locked only when the flag is present and equals 1; a null flag means unlocked.
        isLocked = items.get(position).getFinishedFlag() != null && Integer.parseInt(items.get(position).getFinishedFlag()) == 1;

        // Both counts are queried on every bind. They match on the test id and on the user id
        // stored under beta_id, with values escaped through quote.
        int numberOfSavedTests = database.countRows("resume_test", "test_id like " +
                quote(items.get(position).getTestId()) + " AND user_id = " + quote(PreferenceHelper.getString(context, "beta_id")));
        int numberOfTakenTests = database.countRows("ttaken_table", "test_id = " + quote(items.get(position).getTestId()) + " AND user_id = " + quote(PreferenceHelper.getString(context, "beta_id")));


        // For example, attempts 0 with one saved row whose test_clicked_as_finished is "1" gives
        // Upload. Attempts 0, no saved row and flag 1 gives Locked. Any non-zero attempt count
        // gives Analysis.
        if (numberOfAttempts == 0) {
            // 1. Tests that have never been taken before by the user

            if (numberOfSavedTests > 0) {
                // a. Save test has been clicked
                String status = database.getFirstValue("resume_test",
                        "test_clicked_as_finished", "test_id = " + quote(items.get(position).getTestId()) + " AND user_id = " + quote(PreferenceHelper.getString(context, "beta_id")));

                // Compared with "1" ignoring case; any other stored value means the test can be
                // resumed.
                if (status.equalsIgnoreCase("1"))
                    holder.testButton.setText("Upload");
                else
                    holder.testButton.setText("Resume");
            } else {

                if (isLocked) {
                    holder.testButton.setText("Locked");
                } else {

                    holder.testButton.setText("Take Test");

                }

            }
        } else {

            holder.testButton.setText("Analysis");

        }
        // A non-blank video link turns the row into a video row: the test button and the row
        // layout are hidden and only the icon button shows.
        if (items.get(position).getVideoLink().toString().trim().isEmpty()) {
            holder.videoButton.setVisibility(View.GONE);
            holder.testButton.setVisibility(View.VISIBLE);
            holder.rowLayout.setVisibility(View.VISIBLE);

        } else {
            holder.videoButton.setVisibility(View.VISIBLE);
            holder.videoButton.setFont(
                    CommonUtil.FontType.AWESOME, Typeface.NORMAL);
            holder.testButton.setVisibility(View.GONE);

            holder.rowLayout.setVisibility(View.GONE);
            holder.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the link to VideoPlayerExo under the extra key video_link, using the
                    // position bound here.
                    context.startActivity(new Intent(context, VideoPlayerExo.class).
                            putExtra("video_link", items.get(position).getVideoLink()));
                }
            });
        }


    }

    @Override
    public TestNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_test_names, parent, false);
        return new TestNameViewHolder(view);
    }

    class TestNameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView circleText, titleText, scoreText, questionText;
        Button testButton;
        LinearLayout rowLayout;
        CustomTextView videoButton;

        public TestNameViewHolder(View itemView) {
            super(itemView);

            circleText = (TextView) itemView.findViewById(R.id.circle);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            questionText = (TextView) itemView.findViewById(R.id.tv_question);
            testButton = (Button) itemView.findViewById(R.id.testbtn);
            // Only the test button reports taps; the rest of the row is not clickable through this
            // holder.
            testButton.setOnClickListener(this);
            videoButton = (CustomTextView) itemView.findViewById(R.id.video);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.row);

        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface TestNameClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any quote inside it, and
     * String.valueOf turns null into the text null. Every value is therefore embedded as a SQL
     * string literal.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
