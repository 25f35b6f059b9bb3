/*
 * Renders one profile_course_row per Course with up to three labeled fields: course name, end date
 * and batch name. For each field, onBindViewHolder shows or hides the label, the value and the
 * matching divider together, depending on whether the value is present, so a row lists only the
 * data the course has. The holder looks up its nine views once, and every bind applies the Calibri
 * typeface with argument 0 to all six text views. Row clicks reach the listener field with the
 * adapter position when that field is non-null.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.Course;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

/**
 * Course Adapter for the Profile section.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder>
{
    public List<Course> items;
    LayoutInflater inflater;
    Context context;

    public CourseAdapter(Context c, List<Course> list)
    {
        context = c;
        items = list;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position)
    {
        // A field counts as present only when it is non-null and non-empty, so a value of " "
        // still shows. Both branches set all three views because a recycled holder keeps the
        // visibility left by the last course it showed.
        if (items.get(position).getCourseName() != null && !items.get(position).getCourseName().isEmpty())
        {
            holder.labelOne.setVisibility(View.VISIBLE);
            holder.courseName.setVisibility(View.VISIBLE);
            holder.divider1.setVisibility(View.VISIBLE);
            holder.courseName.setText(items.get(position).getCourseName());
        }
        else
        {
            holder.labelOne.setVisibility(View.GONE);
            holder.courseName.setVisibility(View.GONE);
            holder.divider1.setVisibility(View.GONE);
        }

        // The same presence rule applied to the end date, controlling labelTwo and divider2.
        if (items.get(position).getEndDate() != null && !items.get(position).getEndDate().isEmpty())
        {
            holder.labelTwo.setVisibility(View.VISIBLE);
            holder.endDate.setVisibility(View.VISIBLE);
            holder.divider2.setVisibility(View.VISIBLE);
            holder.endDate.setText(items.get(position).getEndDate());
        }
        else
        {
            holder.labelTwo.setVisibility(View.GONE);
            holder.endDate.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.GONE);
        }

        // The same presence rule applied to the batch name, controlling labelThree and divider3.
        if (items.get(position).getBatchName() != null && !items.get(position).getBatchName().isEmpty())
        {
            holder.labelThree.setVisibility(View.VISIBLE);
            holder.batchName.setVisibility(View.VISIBLE);
            holder.divider3.setVisibility(View.VISIBLE);
            holder.batchName.setText(items.get(position).getBatchName());
        }
        else
        {
            holder.labelThree.setVisibility(View.GONE);
            holder.batchName.setVisibility(View.GONE);
            holder.divider3.setVisibility(View.GONE);
        }

        // The typeface is applied even to views that were just hidden, so they are already styled
        // when a later bind shows them again.
        CommonUtil.setViewTypeface(context, holder.labelOne, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.labelTwo, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.labelThree, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.courseName, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.batchName, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.endDate, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Each divider pairs with the field of the same number: v1 with course name, v2 with end
         * date and v3 with batch name.
         */
        View divider1, divider2, divider3;
        TextView labelOne, labelTwo, labelThree;
        TextView courseName, batchName, endDate;

        public CourseViewHolder(View itemView)
        {
            super(itemView);

            divider1 = itemView.findViewById(R.id.v1);
            divider2 = itemView.findViewById(R.id.v2);
            divider3 = itemView.findViewById(R.id.v3);
            labelOne = (TextView) itemView.findViewById(R.id.label_one);
            labelTwo = (TextView) itemView.findViewById(R.id.label_two);
            labelThree = (TextView) itemView.findViewById(R.id.label_three);
            courseName = (TextView) itemView.findViewById(R.id.course_name);
            batchName = (TextView) itemView.findViewById(R.id.batch_name);
            endDate = (TextView) itemView.findViewById(R.id.end_date);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null)
                    {
                        // The position is RecyclerView.NO_POSITION (-1) if the row's position is
                        // not settled after a data change.
                        listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.profile_course_row, parent, false);
        CourseViewHolder holder = new CourseViewHolder(view);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Item click listener.
     */
    private OnItemClickListener listener;
}
