/*
 * Lists SectionItem rows, each with a name and three values under three column titles, and reuses
 * row views through a SectionHolder stored in the view's tag. When the list has more than one
 * item, each row starts collapsed and its brief header toggles the detail area open and closed.
 * With a single item the header is hidden. The currentItem field is overwritten on every getView
 * call, so it only reflects the row being bound at that moment.
 */
package com.TalviMex.android.BetterThink.testplatform_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.ArrayList;

public class SectionAdapter extends BaseAdapter {
    ArrayList<SectionItem> items;
    Context context;
    /**
     * Shared scratch field that holds whichever item getView bound last; it is not tied to any one
     * row.
     */
    SectionItem currentItem;
    LayoutInflater inflater;


    public SectionAdapter(Context context, ArrayList<SectionItem> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Final copy of holder so the click listener created below can reach this row's views.
        final SectionHolder finalHolder;
        SectionHolder holder;

        // Lookups and the base fonts run only when a row is first inflated; recycled rows get
        // their holder back from the tag.
        if (convertView == null) {
            holder = new SectionHolder();
            convertView = inflater.inflate(R.layout.multiple_sections_new, parent,
                    false);
            holder.expandIndicator = (ImageView) convertView
                    .findViewById(R.id.expand_indicator);
            holder.sectionBrief = (RelativeLayout) convertView
                    .findViewById(R.id.section_brief);
            holder.sectionDetail = (RelativeLayout) convertView
                    .findViewById(R.id.section_detail);
            holder.sectionName = (CustomTextView) convertView
                    .findViewById(R.id.section_name);
            holder.titleCol1 = (CustomTextView) convertView
                    .findViewById(R.id.title_col1);
            holder.titleCol2 = (CustomTextView) convertView
                    .findViewById(R.id.title_col2);
            holder.titleCol3 = (CustomTextView) convertView
                    .findViewById(R.id.title_col3);
            holder.colVal1 = (CustomTextView) convertView
                    .findViewById(R.id.col_val1);
            holder.colVal2 = (CustomTextView) convertView
                    .findViewById(R.id.col_val2);
            holder.colVal3 = (CustomTextView) convertView
                    .findViewById(R.id.col_val3);

            // Titles keep this bold font. The name and the values get WEBLYSLEEK here, but every
            // bind below switches them to CALIBRI.
            holder.titleCol1.setFont(CommonUtil.FontType.WEBLYSLEEK_BOLD, 0);
            holder.titleCol2.setFont(CommonUtil.FontType.WEBLYSLEEK_BOLD, 0);
            holder.titleCol3.setFont(CommonUtil.FontType.WEBLYSLEEK_BOLD, 0);
            holder.sectionName.setFont(CommonUtil.FontType.WEBLYSLEEK, 0);
            holder.colVal1.setFont(CommonUtil.FontType.WEBLYSLEEK, 0);
            holder.colVal2.setFont(CommonUtil.FontType.WEBLYSLEEK, 0);
            holder.colVal3.setFont(CommonUtil.FontType.WEBLYSLEEK, 0);

            convertView.setTag(holder);

        } else {
            holder = (SectionHolder) convertView.getTag();
        }
        finalHolder = holder;
        currentItem = items.get(position);

        holder.sectionName.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.colVal1.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.colVal2.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.colVal3.setFont(CommonUtil.FontType.CALIBRI, 0);

        holder.sectionName.setText(currentItem.getName());
        holder.colVal1.setText(currentItem.getValue1());
        holder.colVal2.setText(currentItem.getValue2());
        holder.colVal3.setText(currentItem.getValue3());

        convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.mainBack));

        // value3 must be non-null because equalsIgnoreCase is called on it. A value of "8", in any
        // letter case, is shown as "one-fourth" in place of the raw text set just above.
        if (currentItem.getValue3().equalsIgnoreCase("8")) {
            holder.colVal3.setText("one-fourth");
        } else {
            holder.colVal3.setText(currentItem.getValue3());
        }

        // Detail is hidden on each bind, so a recycled row that was expanded comes back collapsed,
        // with the indicator showing it can open. Each bind sets a new listener in place of the
        // old one.
        if (items.size() > 1) {
            holder.sectionDetail.setVisibility(View.GONE);
            holder.expandIndicator.setVisibility(View.VISIBLE);
            holder.sectionBrief.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isShown is false when the detail or any ancestor is not visible. So a hidden
                    // detail is expanded and a shown one collapsed, and the indicator is hidden
                    // while the detail is open.
                    if (finalHolder.sectionDetail.isShown()) {
                        finalHolder.expandIndicator.setVisibility(View.VISIBLE);
                        CommonUtil.collapseView(finalHolder.sectionDetail);
                    } else {
                        finalHolder.expandIndicator.setVisibility(View.GONE);
                        CommonUtil.expandView(finalHolder.sectionDetail);
                    }
                }
            });
        } else {
            // With a single item the header row is hidden and the detail keeps whatever visibility
            // the layout or an earlier bind gave it.
            holder.sectionBrief.setVisibility(View.GONE);
        }

        return convertView;
    }

    class SectionHolder {
        ImageView expandIndicator;
        RelativeLayout sectionBrief, sectionDetail;
        CustomTextView sectionName, titleCol1, titleCol2, titleCol3, colVal1,
                colVal2, colVal3;
    }
}
