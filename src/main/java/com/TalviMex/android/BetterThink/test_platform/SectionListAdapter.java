/*
 * Shows each SectionData as a row with a section name and two column values, reusing views through
 * a SectionViewHolder kept in the view's tag. When the list has more than one item, every bind
 * collapses the row's detail area, shows the expand indicator, and sets a click listener on the
 * brief header that expands or collapses the details through CommonUtil. With a single item, the
 * brief header is hidden and the detail layout is left as it is. Column titles keep the BEBAS font
 * set at inflation, while the name and values switch to CALIBRI on each bind.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.ArrayList;

public class SectionListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;

    /**
     * Held by reference; getCount and the single-item check both read its current size.
     */
    ArrayList<SectionData> items;

    public SectionListAdapter(Context context, ArrayList<SectionData> items) {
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

    /**
     * Scratch reference to the item being bound, overwritten on each getView call.
     */
    SectionData currentItem;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SectionViewHolder holder;
        if (convertView == null) {
            holder = new SectionViewHolder();
            convertView = inflater.inflate(R.layout.multiple_sections, null);
            holder.expandIndicator = (ImageView) convertView.findViewById(R.id.expand_indicator);
            holder.briefLayout = (RelativeLayout) convertView.findViewById(R.id.section_brief);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.section_detail);
            holder.sectionName = (CustomTextView) convertView.findViewById(R.id.section_name);
            holder.titleCol1 = (CustomTextView) convertView.findViewById(R.id.title_col1);
            holder.titleCol2 = (CustomTextView) convertView.findViewById(R.id.title_col2);
            holder.colVal1 = (CustomTextView) convertView.findViewById(R.id.col_val1);
            holder.colVal2 = (CustomTextView) convertView.findViewById(R.id.col_val2);
            // BEBAS is applied to all five text views once per inflated row.
            holder.titleCol1.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.titleCol2.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.sectionName.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.colVal1.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.colVal2.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }

        currentItem = items.get(position);
        // This replaces BEBAS on the name and both values at every bind, so only the two column
        // titles keep it.
        holder.sectionName.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        holder.colVal1.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        holder.colVal2.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        holder.sectionName.setText(currentItem.getName());
        holder.colVal1.setText(currentItem.getValue1());
        holder.colVal2.setText(currentItem.getValue2());

        convertView.setBackgroundColor(Color.WHITE);

        if (items.size() > 1) {

            // Every bind starts the row collapsed, so expansion is not kept per position when
            // views are recycled.
            holder.detailLayout.setVisibility(View.GONE);
            holder.expandIndicator.setVisibility(View.VISIBLE);

            // The listener captures this row's holder rather than the position and is replaced on
            // each bind, so a tap toggles the views of whichever item the row currently shows.
            final SectionViewHolder clickHolder = holder;

            holder.briefLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isShown is false when the detail layout or any ancestor is hidden. In that
                    // case the details expand and the indicator hides; otherwise the details
                    // collapse and the indicator returns.
                    if (clickHolder.detailLayout.isShown()) {
                        clickHolder.expandIndicator.setVisibility(View.VISIBLE);
                        CommonUtil.collapseView(clickHolder.detailLayout);
                    } else {
                        clickHolder.expandIndicator.setVisibility(View.GONE);
                        CommonUtil.expandView(clickHolder.detailLayout);
                    }
                }
            });

        } else {
            // With one section the header is hidden, and the detail layout keeps whatever
            // visibility it already had.
            holder.briefLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    class SectionViewHolder {
        CustomTextView titleCol1, titleCol2, colVal1, colVal2, sectionName;
        ImageView expandIndicator;
        RelativeLayout briefLayout, detailLayout;
    }
}
