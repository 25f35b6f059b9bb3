/*
 * Lists one row per course in a JSON array, showing each course's "name" and its "fees" value
 * rendered as HTML. It is a ListView-style adapter: getView reuses row views and keeps their two
 * TextViews in a FeeHolder stored as the view's tag. The row count is read straight from the
 * array, so the array passed in is the live data source.
 */
package com.TalviMex.android.BetterThink.nearest_center.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import org.json.JSONArray;

public class CourseFeeAdapter extends BaseAdapter {
    JSONArray courses;
    LayoutInflater inflater;

    /**
     * The courses array must be non-null, because its length is logged here and read again by
     * getCount.
     */
    public CourseFeeAdapter(Context context, JSONArray courses, String language) {
        this.courses = courses;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " CourseListFeeAdapter "," courseArray "+courses.length());
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courses.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FeeHolder holder;
        if (view == null) {
            // Inflating with a null parent means the layout params on the row's root element are
            // not applied.
            view = inflater.inflate(R.layout.course_fee_row_layout, null);
            holder = new FeeHolder(view);
            view.setTag(holder);
        } else {
            holder = (FeeHolder) view.getTag();
        }
        // Both texts are cleared first, so a recycled row whose JSON read fails shows blanks
        // rather than the previous course's values.
        holder.nameView.setText("");
        holder.priceView.setText("");
        try {
            holder.nameView.setText(courses.getJSONObject(position).getString("name"));
            holder.priceView.setText(Html.fromHtml(courses.getJSONObject(position).getString("fees")));
        }
        catch (Exception e){
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getView ", " Exception " + e.toString());
        }
        return view;
    }

    /**
     * Finds the two TextViews once for each inflated row, so getView does not look them up again
     * on reuse.
     */
    public class FeeHolder {
        TextView nameView;
        TextView priceView;
        public FeeHolder(View v_core) {
            nameView = (TextView) v_core.findViewById(R.id.item_name);
            priceView = (TextView) v_core.findViewById(R.id.item_price);
        }
    }


}
