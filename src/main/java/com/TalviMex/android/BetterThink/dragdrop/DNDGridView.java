/*
 * Grid view set to three columns in both constructors that accepts only a DNDAdapter, whose drag
 * listeners reorder its items.
 */
package com.TalviMex.android.BetterThink.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DNDGridView extends GridView {
	public DNDGridView(Context context) {
		super(context);
		setNumColumns(3);
	}

	public DNDGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(3);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null also fails instanceof, so clearing the adapter with null throws.
		if (!(adapter instanceof DNDAdapter))
			throw new IllegalArgumentException("adapter must be an instance of DNDAdapter!");
		super.setAdapter(adapter);
	}
}
