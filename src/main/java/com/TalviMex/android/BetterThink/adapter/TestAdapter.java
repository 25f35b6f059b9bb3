/*
 * Shows topics as RecyclerView rows with a colored side strip, the title, a summary of the test
 * and video counts, and a font icon. The strip colors come from six color resources resolved once
 * in the constructor. Row taps reach one optional listener with the adapter position.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.model.Topic;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class TestAdapter extends RecyclerView.Adapter<TestAdapter.TestViewHolder> {
    LayoutInflater inflater;
    TestClickListener listener;

    List<Topic> items;

    public TestAdapter(Context context, List<Topic> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;

        // The colors are resolved once so binding does not look up resources for each row; the
        // field is declared further down.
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

    public void setOnItemClickListener(TestClickListener listener) {
        this.listener = listener;
    }

    int[] colors;

    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        // position % 6 cycles the six colors: row 8 gets index 2, the third strip color.
        holder.stripView.setBackgroundColor(colors[position % 6]);
        holder.titleText.setText(items.get(position).getTitle());

        String backlog = "";
        int numberOfTests = items.get(position).getTestCount();

        // Always starts with the test count, even when it is 0, e.g. "0 Tests".
        backlog = backlog + numberOfTests + " Tests";


        // getVideoCount returns a string that must parse as an integer. Integer.parseInt throws
        // NumberFormatException on anything else, including null or blank.
        int numberOfVideo = Integer.parseInt(
                items.get(position).getVideoCount()
        );
        // The video part is added only for a positive count, so 3 tests and 2 videos read "3
        // Tests, 2 video(s)", while 0 videos leaves "3 Tests".
        if (numberOfVideo > 0) {
            backlog = backlog + ", " + items.get(position).getVideoCount() + " video(s)";
        }
        holder.testsText.setText(backlog);
        holder.iconText.setFont(
                CommonUtil.FontType.AWESOME, Typeface.NORMAL);
    }


    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_test, parent, false);
        return new TestViewHolder(view);
    }

    class TestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View stripView;
        TextView titleText, testsText;
        CustomTextView iconText;


        public TestViewHolder(View itemView) {
            super(itemView);

            // The whole row is tappable, and taps are ignored when no listener is set.
            itemView.setOnClickListener(this);

            stripView = itemView.findViewById(R.id.strip);
            titleText = (TextView) itemView.findViewById(R.id.Title);
            testsText = (TextView) itemView.findViewById(R.id.Tests);
            iconText = (CustomTextView) itemView.findViewById(R.id.icon);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface TestClickListener {
        void onItemClick(View v, int position);
    }
}
