/*
 * Mutable view tag holding the adapter position that a grid tile currently shows.
 */
package com.TalviMex.android.BetterThink.dragdrop;

public class PositionTag {
	public PositionTag(int pos) {
		position = pos;
	}

	int position;
}
