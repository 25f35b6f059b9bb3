/*
 * Presents three sort choices (nearest, rating, all) in a bottom sheet and reports the picked one
 * to a FilterListener as a string. The constructor turns the current filter string into a status
 * code; show() builds a fresh dialog, binds its views and highlights that code; a click dismisses
 * the dialog, recolours the options and calls the listener. highlightSelection uses views assigned
 * in show(), so show() must run before any highlight or click. Status is set only in the
 * constructor, so a second show() highlights the original choice, not the last click.
 */
package com.TalviMex.android.BetterThink.nearest_center.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FilterSheet implements View.OnClickListener {
    private Context context;
    /**
     * Recreated by each show() and set to null on dismiss.
     */
    private BottomSheetDialog dialog;
    private FilterListener listener;
    // 2 = nearest, 3 = rating, 4 = all
    private int status;
    /**
     * Assigned only in show(); null before it runs.
     */
    private TextView label,title, nearestOption,ratingOption,allOption;

    public FilterSheet(Context parnt, FilterListener listener, String filter) {
        this.context = parnt;
        this.listener = listener;
        this.status = 4;
        // Null, empty or unrecognised strings leave status 4; matching ignores case, so "Rating"
        // gives 3 and "NEAREST" gives 2.
        if (!(filter == null || filter.equalsIgnoreCase(""))) {
            if (filter.equalsIgnoreCase("nearest")) {
                this.status = 2;
            } else if (filter.equalsIgnoreCase("rating")) {
                this.status = 3;
            } else {
                this.status = 4;
            }
        }
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"NearestCentreFilterView","filterTag="+ filter +" status="+this.status);
    }

    /**
     * Marks one option with the selected colour and the other two with the unselected colour; any
     * code other than 2, 3 or 4 leaves all three unselected.
     */
    private void highlightSelection(int id) {

        switch (id) {
            case 2:
                 nearestOption.setTextColor(ContextCompat.getColor(this.context, R.color.selected_filter));
                 ratingOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                 allOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                break;
            case 3:
                nearestOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                ratingOption.setTextColor(ContextCompat.getColor(this.context, R.color.selected_filter));
                allOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                break;
            case 4:
                nearestOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                ratingOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                allOption.setTextColor(ContextCompat.getColor(this.context, R.color.selected_filter));
                break;
            default:
                nearestOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                ratingOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                allOption.setTextColor(ContextCompat.getColor(this.context, R.color.unselected_filter));
                break;
        }
    }

    private void dismissDialog() {
        // Any exception from dismissing is ignored, and finally clears the reference either way,
        // so a second call does nothing.
        try {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            this.dialog = null;
        }
    }

    public void show() {
        this.dialog = new BottomSheetDialog(this.context);
        // Inflated with no parent; setContentView on the dialog supplies the container.
        View view = LayoutInflater.from(this.context).inflate(R.layout.nearest_centre_bottom_dailog, null);
        this.dialog.setContentView(view);
        this.label = (TextView) view.findViewById(R.id.txt_label);
        this.title = (TextView) view.findViewById(R.id.txt);
        this.nearestOption = (TextView) view.findViewById(R.id.txt2);
        this.ratingOption = (TextView) view.findViewById(R.id.txt3);
        this.allOption = (TextView) view.findViewById(R.id.txt4);
        CommonUtil.setViewTypeface(this.context, this.label, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        CommonUtil.setViewTypeface(this.context, this.title, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this.context, this.nearestOption, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this.context, this.ratingOption, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this.context, this.allOption, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        // The title is clickable but has no case in onClick, so tapping it only closes the sheet
        // without calling the listener.
        this.title.setOnClickListener(this);
        this.nearestOption.setOnClickListener(this);
        this.ratingOption.setOnClickListener(this);
        this.allOption.setOnClickListener(this);
        // Shows the status from the constructor as selected when the sheet opens.
        highlightSelection(this.status);
        this.dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Dismissing clears only the dialog reference; the option views stay referenced, so the
        // recolouring below still acts on them.
        dismissDialog();
        switch (view.getId()) {
            case R.id.txt2:
                highlightSelection(2);
                // The listener gets "nearest", "rating" or "All"; passing any of these back into a
                // new FilterSheet yields the same status, since the constructor compares ignoring
                // case.
                this.listener.onFilterSelected("nearest");
                return;
            case R.id.txt3:
                highlightSelection(3);
                this.listener.onFilterSelected("rating");
                return;
            case R.id.txt4:
                highlightSelection(4);
                this.listener.onFilterSelected("All");
                return;
            default:
                return;
        }
    }

    /**
     * Callback that receives the chosen filter string once per option click.
     */
    public interface FilterListener {
        void onFilterSelected(String filterType);
    }

}
