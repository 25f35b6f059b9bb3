package com.TalviMex.android.BetterThink.dragdrop;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

public abstract class DNDAdapter extends ArrayAdapter {
	public ArrayList items;
	private boolean customItems = false;

	public DNDAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void bindDragListeners(final int position, final View tile) {
		if(tile.getTag() == null)
			tile.setTag(new PositionTag(position));
		else
			((PositionTag)tile.getTag()).position = position;

		tile.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("position", ((PositionTag) tile.getTag()).position);

				ClipData dragData = ClipData.newIntent("data", intent);
				tile.startDrag(dragData,
						new View.DragShadowBuilder(v),	//screenshot of view
						v,								//local data
						0);								//flag
				return true;
			}
		});

		tile.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				final int action = event.getAction();
				switch(action) {
					// This case is called as soon as the drag-shadow has been created and the drag event
					// will start being tracked by the current view.
					case DragEvent.ACTION_DRAG_STARTED:
						break;

					case DragEvent.ACTION_DRAG_LOCATION:
						break;
					// Called when the drag shadow enters another tile; scrolls the grid
					// when that tile lies near the visible edge.
					case DragEvent.ACTION_DRAG_ENTERED:
						GridView grid = (GridView) v.getParent();
						int pos = ((PositionTag)v.getTag()).position;
						if(pos > grid.getLastVisiblePosition() - grid.getNumColumns())
							grid.smoothScrollByOffset(1);
						if(pos < grid.getFirstVisiblePosition() + grid.getNumColumns())
							grid.smoothScrollByOffset(-1);
						break;

					// This case is called when the drag-shadow is released over a View, and as soon as the
					// drag-event has completed.
					case DragEvent.ACTION_DROP:
						Intent intent = event.getClipData().getItemAt(0).getIntent();
						int fromPos = intent.getIntExtra("position", -1);
						if(fromPos < 0) return false;

						Object item;
						if(customItems)
							item = items.get(fromPos);
						else
							item = getItem(fromPos);

						if(customItems) {
							items.remove(fromPos);
							items.add(((PositionTag)v.getTag()).position, item);
						} else {
							remove(item);
							insert(item, ((PositionTag)v.getTag()).position);
						}
						notifyDataSetChanged();
						break;

					case DragEvent.ACTION_DRAG_ENDED:
						break;
					default:                
						return false;
				}

				return true;
			}
		});
	}

	public void setItems(ArrayList items) {
		this.customItems = true;
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return customItems ? items.size() : super.getCount();
	}
}
