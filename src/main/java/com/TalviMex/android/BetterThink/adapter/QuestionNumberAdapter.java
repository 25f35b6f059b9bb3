/*
 * Shows a numbered circle for each question, labelled from 1, and highlights one selected position
 * when selection is enabled. selectItem turns selection on, records the position and redraws all
 * rows. Taps on a number are forwarded to the listener with the row's adapter position.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.Question;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class QuestionNumberAdapter extends RecyclerView.Adapter<QuestionNumberAdapter.QuestionViewHolder> {

    LayoutInflater inflater;
    List<Question> items;
    Context context;
    /**
     * A shared scratch field that each bind overwrites with a fresh drawable before use.
     */
    Drawable background;
    /**
     * Defaults to the first row, so when the constructor flag is true, row 0 is highlighted before
     * any selectItem call.
     */
    private int selectedPosition = 0;
    private boolean hasSelection;
    QuestionClickListener listener;

    public QuestionNumberAdapter(Context context, List<Question> items, boolean b) {
        this.items = items;
        this.hasSelection = b;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(QuestionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {

        // Both branches set the text color and the background, so a recycled holder never keeps
        // the other state.
        if (position == selectedPosition && hasSelection) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Position", position + " isSelected if=" + items.get(position).isSelected());
            background = ContextCompat.getDrawable(context, R.drawable.question_selected_circle);
            holder.numberText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Position", position + " isSelected else=" + items.get(position).isSelected());
            background = ContextCompat.getDrawable(context, R.drawable.question_no_selector);
            // A color state list lets the text color follow the view's state, as defined in that
            // selector resource.
            holder.numberText.setTextColor(context.getResources().getColorStateList(R.drawable.question_no_text_selector));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.numberText.setBackground(background);
        } else {
            holder.numberText.setBackgroundDrawable(background);
        }
        // Position 0 shows "1" and position 9 shows "10".
        holder.numberText.setText((position + 1) + "");

    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.question_numbers_row, parent, false);
        return new QuestionViewHolder(v);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView numberText;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.ques_circle);
            numberText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) during updates; it is passed
                // through unchanged.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface QuestionClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Turns selection on even if the adapter was created with it off; the full refresh removes the
     * old highlight.
     */
    public void selectItem(int position) {
        hasSelection = true;
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
