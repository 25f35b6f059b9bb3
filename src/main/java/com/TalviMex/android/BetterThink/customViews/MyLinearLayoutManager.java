/*
 * Sizes its RecyclerView from its items by measuring every adapter item in onMeasure. onMeasure
 * fetches, binds and measures each item in turn through measureChild, which writes the
 * margin-inclusive size into the shared childSize array and hands the view back to the recycler.
 * Sizes add up along the list's axis, and the first item sets the cross size. An EXACTLY spec from
 * the parent overrides either result.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {


    /**
     * Scratch output of measureChild, reused for every item: index 0 holds measured width plus
     * left and right margins, index 1 measured height plus top and bottom margins.
     */
    private int[] childSize = new int[2];


    public MyLinearLayoutManager(Context ctx, int orientation, boolean reverseLayout){
        super(ctx, orientation, reverseLayout);
    }

    // It measures its children itself, so RecyclerView's own measuring of a wrap_content list stays off
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    /**
     * Padding is subtracted from the parent spec before it is combined with the child's own layout
     * width and height, so match_parent children fill the space inside the padding. The view is
     * recycled right after measuring, so no measured child stays attached to the list.
     */
    private void measureChild(RecyclerView.Recycler recycler, int i, int widthSpec,int heightSpec, int[] widthAndHeight){

        View child =recycler.getViewForPosition(i);
        recycler.bindViewToPosition(child, i);

        if(child != null){
            RecyclerView.LayoutParams ps =(RecyclerView.LayoutParams) child.getLayoutParams();

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), ps.width);

            int childHeightSpace = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), ps.height);

            child.measure(childWidthSpec, childHeightSpace);

            widthAndHeight[0] = child.getMeasuredWidth() + ps.leftMargin + ps.rightMargin;

            widthAndHeight[1] = child.getMeasuredHeight() + ps.bottomMargin +ps.topMargin;

            recycler.recycleView(child);
        }
    }

    @Override
    public void onMeasure (RecyclerView.Recycler recycler,
                           RecyclerView.State state,
                           int widthSpec,
                           int heightSpec){

        int widthMode = View.MeasureSpec.getMode(widthSpec);

        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);

        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width= 0;

        int height = 0;

        // Every adapter item is measured, not only the visible ones, so the cost grows with the
        // item count; with zero items both sizes stay 0.
        int count = getItemCount();

        // Sum the children along the orientation; the first child gives the cross size
        for(int i = 0; i < count; i++ ){

            // 0 is LinearLayoutManager.HORIZONTAL: widths add up and the parent's height spec
            // passes through. Example: items 100, 120 and 80 wide, the first 50 tall, give 300 by
            // 50 before the EXACTLY checks.
            if(getOrientation() == 0){

                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, childSize);

                width += childSize[0];

                if(i == 0){
                    height = childSize[1];
                }
            }else{

                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

                height += childSize[1];

                if(i == 0){
                    width = childSize[0];
                }

            }

        }

        // Only EXACTLY takes the parent's size; AT_MOST and UNSPECIFIED keep the summed size, even
        // when it is larger than an AT_MOST limit.
        width = widthMode == View.MeasureSpec.EXACTLY ? widthSize : width;

        height = heightMode == View.MeasureSpec.EXACTLY ? heightSize :height;

        setMeasuredDimension(width, height);
    }

}
