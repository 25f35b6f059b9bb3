/*
 * Shows a schedule of sessions as RecyclerView rows, each with a topic, an optional date header,
 * an optional test name and a status that decides how the rate button looks. The constructor marks
 * once, in list order, which items start a new date group, and binding only reads that flag.
 * Because the flags are computed only there, items added or reordered later keep their old flags.
 * Rate button taps go to one listener with the row's position.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.ScheduleItem;

import java.util.List;

public class ScheduleAdapter2 extends RecyclerView.Adapter<ScheduleAdapter2.ScheduleViewHolder> {
    List<ScheduleItem> items;
    ScheduleRateClickListener listener;
    /**
     * Summary of the last item that showed its date; it is used only while the constructor walks
     * the list.
     */
    String lastDate = "";
    Context context;

    public ScheduleAdapter2(Context context, List<ScheduleItem> items) {
        this.items = items;
        this.context = context;
        // Show the date only on the first item of each run of equal dates (the session date is
        // the item's summary; its date holds the faculty id, which the rating sends back)
        for (int i = 0; i < this.items.size(); i++)
        {
            // The comparison ignores case, and a null summary becomes the text "null". For
            // example, summaries "Mon 3", "mon 3", "Tue 4" give show, hide, show. Only adjacent
            // items are compared, so a date that reappears after another date is shown again.
            if ((items.get(i).getSummary()+"").toLowerCase().equalsIgnoreCase(lastDate))
            {
                items.get(i).setShowDate(false);
            } else {
                items.get(i).setShowDate(true);
                lastDate = items.get(i).getSummary()+"";
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnRateClickListener(ScheduleRateClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(final ScheduleViewHolder holder, final int position) {
        holder.topicText.setText(items.get(position).getTopic());
        // Visibility is set in both branches because recycled holders keep the state of the row
        // they showed before.
        if (!items.get(position).shouldShowDate())
        {
            holder.dateView.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
        } else {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.VISIBLE);
        }
        holder.dateText.setText(items.get(position).getSummary());
        // getTestName must not return null here; an empty name hides the line.
        if (items.get(position).getTestName().equals("")){
            holder.testNameText.setVisibility(View.GONE);
        } else {
            holder.testNameText.setVisibility(View.VISIBLE);
        }
        holder.testNameText.setText(items.get(position).getTestName());
        // Status 1 means done and rateable: a tick and an enabled "Rate it" button. Status 0 means
        // done: a tick and no button. Any other value means upcoming: the next icon and a disabled
        // button with no background.
        if(items.get(position).getStatus() == 1) {
            holder.statusImage.setImageResource(R.drawable.tick);
            holder.rateButton.setVisibility(View.VISIBLE);
            holder.rateButton.setEnabled(true);
            holder.rateButton.setText("Rate it");

            // setBackground exists only from API 16 (JELLY_BEAN), so older versions use
            // setBackgroundResource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.rateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_with_blue_stroke_btn_states));
            } else {
                holder.rateButton.setBackgroundResource(R.drawable.white_with_blue_stroke_btn_states);

            }

            holder.rateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_icon, 0, 0, 0);
        } else if (items.get(position).getStatus() == 0) {
            holder.statusImage.setImageResource(R.drawable.tick);
            holder.rateButton.setVisibility(View.GONE);
        } else {
            holder.statusImage.setImageResource(R.drawable.next);
            holder.rateButton.setVisibility(View.VISIBLE);
            holder.rateButton.setText("Upcoming");
            holder.rateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.upcoming, 0, 0, 0);
            holder.rateButton.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.rateButton.setBackground(null);
            } else {
                // Resource id 0 removes the background.
                holder.rateButton.setBackgroundResource(0);

            }

        }

        // A new listener is attached on every bind. It reports the position bound here, not the
        // holder's current adapter position.
        holder.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRateClick(v, position);
            }
        });


    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_row, parent, false);
        return new ScheduleViewHolder(view);
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView topicText;
        View dateView;
        Button rateButton;
        TextView testNameText;
        ImageView statusImage;

        public ScheduleViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.date_txt);
            topicText = (TextView) itemView.findViewById(R.id.topic_name);
            dateView = itemView.findViewById(R.id.date_view);
            rateButton = (Button) itemView.findViewById(R.id.rate_it);
            testNameText = (TextView) itemView.findViewById(R.id.test_name);
            statusImage = (ImageView) itemView.findViewById(R.id.status_img);

        }


    }

    public interface ScheduleRateClickListener {
        void onRateClick(View v, int position);

    }


}
