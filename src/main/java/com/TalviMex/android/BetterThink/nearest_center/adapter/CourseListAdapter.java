/*
 * Shows a mixed list of category headers and checkable courses built from CourseSelection items,
 * and writes each checkbox change back into the same objects. An item with a non-null detail is a
 * header (view type 1) showing the detail's title; any other item is a course row (view type 0)
 * with a name and a checkbox. The header-or-row decision is made once in the constructor and
 * stored in checkedStates, which getItemViewType and onBindViewHolder both read by position.
 */
package com.TalviMex.android.BetterThink.nearest_center.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.nearest_center.model.CourseSelection;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseListHolder> {

    /**
     * Holds the caller's list itself, and ticks change its elements, so the caller can read the
     * selections from it afterwards.
     */
    public List<CourseSelection> courses = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Parallel to courses: entry i is true when item i is a header. It is filled only in the
     * constructor, so courses must not gain or lose items later or positions will no longer match.
     */
    List<Boolean> checkedStates = new ArrayList<>();


    public CourseListAdapter(Context context, List<CourseSelection> courses) {
        this.courses = courses;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < this.courses.size(); i++) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "mListhandlerCourse ", "mListhandlerCourse="+
                    this.courses.get(i).getName() + " adapter s=" + this.courses.size());

            // For example, items [header, course, course] give the states [true, false, false].
            if(this.courses.get(i).getDetail() != null)
            {
                checkedStates.add(true);
            }
            else
            {
                checkedStates.add(false);
            }
        }
    }


    @Override
    public int getItemCount() {
        return courses.size();
    }


    @Override
    public void onBindViewHolder(final CourseListHolder holder, final int position) {
        final CourseSelection course = courses.get(position);
        // Header rows only get a title; course rows get a name and a checkbox.
        if (checkedStates.get(position)) {
            holder.categoryHeading.setText(course.getDetail().getTitle());
            holder.categoryHeading.setFont(CommonUtil.FontType.OSWALD, Typeface.BOLD);

        } else {
            holder.courseName.setText(course.getName());
            holder.courseName.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
            // The old listener is removed before setChecked, so restoring the state on a recycled
            // holder does not fire it and overwrite another course's checked value.
            holder.checkBox.setOnCheckedChangeListener(null);
            // getChecked returns a Boolean that is unboxed here, so each course row needs a
            // non-null checked value set beforehand.
            holder.checkBox.setChecked(course.getChecked()) ;

            // Captures this row's course, so a toggle writes straight into the model object.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "check_box ","getAdapterPosition="+holder.getAdapterPosition()+" check_box="+b);
                    course.setChecked(b);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 means header and 0 means course row; onCreateViewHolder and the holder constructor
        // switch on the same two numbers.
        return checkedStates.get(position) ? 1 : 0;
    }

    @Override
    public CourseListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        CourseListHolder vh;
        v = inflater.inflate(R.layout.course_list_row, parent, false);
        // Type 1 gets the header layout and type 0 the course row layout.
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.course_list_row, parent, false);
                break;

            case 1:
                v = inflater.inflate(R.layout.courselistheader, parent, false);
                break;
        }
        vh = new CourseListHolder(v, viewType);
        return vh;
    }

    /**
     * Each holder finds only the views of its own type: courseName and checkBox for type 0,
     * categoryHeading for type 1. The others stay null, so binding code must match the view type.
     */
    class CourseListHolder extends RecyclerView.ViewHolder {
        CustomTextView courseName;
        CheckBox checkBox;
        CustomTextView categoryHeading;


        public CourseListHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    courseName = (CustomTextView) itemView.findViewById(R.id.gk_heading);
                    checkBox = (CheckBox) itemView.findViewById(R.id.check_box);

                    break;
                case 1:
                    categoryHeading = (CustomTextView) itemView.findViewById(R.id.categoryheading);
                    // Header rows span the full width and wrap their height.
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    categoryHeading.setTextColor(Color.BLACK);
                    break;
            }
        }
    }


}
