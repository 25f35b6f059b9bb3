/*
 * Shows course categories as coloured tiles and reports tile taps to an OnCourseClickListener.
 * Each tile's height is a third of the grid height given at construction, and backgrounds cycle
 * through three colours by position.
 */
package com.TalviMex.android.BetterThink.nearest_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.nearest_center.model.CourseGroup;

import java.util.ArrayList;
import java.util.List;

public class NearestCourseAdapter extends RecyclerView.Adapter<NearestCourseAdapter.CourseViewHolder> {
    Context context;
    LayoutInflater inflater;
    private OnCourseClickListener listener;
    public List<CourseGroup> items = new ArrayList<>();
    public int[] backgroundColors = {R.color.colorBG1, R.color.colorBG2, R.color.colorBG3};
    int gridHeight;

    /**
     * gridHeight is used as a pixel height in the tile layout params.
     */
    public NearestCourseAdapter(Context context, List<CourseGroup> nearby, int gridHeight) {
        this.context = context;
        this.items = nearby;
        this.gridHeight = gridHeight;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnCourseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final CourseViewHolder holder, final int position) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // For example, a gridHeight of 900 gives tiles 300 px tall, each with 15 px margins on
        // every side.
        param.height = gridHeight / 3;
        param.setMargins(15, 15, 15, 15);
        holder.container.setLayoutParams(param);
        holder.nameText.setText(items.get(position).getCategory());
        // position % 3 cycles the colours: positions 0, 3 and 6 get colorBG1, and position 4 gets
        // colorBG2.
        holder.cardLayout.setBackgroundColor(ContextCompat.getColor(context, backgroundColors[position % 3]));
        // A new listener is set on each bind and captures the bound position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CourseViewHolder vh;
        View v = inflater.inflate(R.layout.nearest_centre_course_row, parent, false);
        vh = new CourseViewHolder(v);

        return vh;

    }

    public interface OnCourseClickListener {
        void onItemClick(View view, int position);
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameText;
        RelativeLayout cardLayout;

        public CourseViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.course_item_name);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.relative);
        }
    }
}
