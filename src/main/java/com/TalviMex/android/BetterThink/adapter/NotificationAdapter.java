/*
 * Lists NotificationItem entries in a RecyclerView. Each row shows the title and description as
 * text and the title's first letter in a coloured circle. Tapping a row opens NotificationWebView
 * with that item's URL and title and a fromAnotherActivity flag set to true.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.mainclasses.NotificationWebView;
import com.TalviMex.android.BetterThink.model.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    List<NotificationItem> items = new ArrayList<>();
    Context context;
    /**
     * Circle backgrounds, used in turn by row position.
     */
    int[] circleColors = new int[]{
            R.drawable.new_circle_blue,
            R.drawable.new_circle_green,
            R.drawable.new_circle_orange,
            R.drawable.new_circle_red
    };
    LayoutInflater inflater;

    public NotificationAdapter(Context context, List<NotificationItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sample_writing_row, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // The row layout is the same one SampleWritingAdapter inflates, so its PDF icon is hidden
        // on every bind here.
        holder.pdfIconView.setVisibility(View.GONE);
        holder.pdfDescriptionView.setText(items.get(position).getDescription());
        holder.pdfNameView.setText(items.get(position).getTitle());
        // The title must be non-empty, since charAt(0) on an empty title throws.
        holder.circleView.setText(items.get(position).getTitle().charAt(0) + "");

        // Cycles through the four backgrounds: position 5 gives 5 % 4 = 1, the green circle.
        holder.circleView.setBackgroundResource(circleColors[position % circleColors.length]);

    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView circleView;
        TextView pdfNameView;
        TextView pdfDescriptionView;
        CustomTextView pdfIconView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            circleView = (TextView) itemView.findViewById(R.id.circle);
            pdfNameView = (TextView) itemView.findViewById(R.id.pdf_name);
            pdfDescriptionView = (TextView) itemView.findViewById(R.id.pdf_description);
            pdfIconView = (CustomTextView) itemView.findViewById(R.id.pdf_icon);
            // The item is read at the row's current adapter position at tap time, not the position
            // it was bound with. This keeps the extras matched to the row as it now sits in the
            // list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NotificationWebView.class);
                    intent.putExtra("url", items.get(getAdapterPosition()).getUrl());
                    intent.putExtra("title", items.get(getAdapterPosition()).getTitle());
                    intent.putExtra("fromAnotherActivity", true);
                    context.startActivity(intent);
                }
            });
        }
    }
}
