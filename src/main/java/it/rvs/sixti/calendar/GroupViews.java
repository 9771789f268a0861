/*
 * Flattens a cell layout into one indexed list so the filling helpers can address cells by
 * position; the index is the only link between a cell and its meaning. Because Button extends
 * TextView, buttons inside the group also take an index.
 */
package it.rvs.sixti.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a grid: every TextView inside the given ViewGroup, collected depth-first in layout
 * order (a row's cells left to right, rows top to bottom). Views that are not TextViews, such as
 * ImageButtons, are skipped; nested ViewGroups are walked. The list is taken once, when built.
 */
public class GroupViews {
	private final List<TextView> mViews = new ArrayList<TextView>();

	public GroupViews(ViewGroup group) {
		// A null group gives an empty list: size() is 0 and every get returns null.
		if (group != null) {
			collect(group);
		}
	}

	private void collect(ViewGroup group) {
		// A nested group is walked fully before the next sibling is looked at, which yields the
		// depth-first order.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				mViews.add((TextView) child);
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child);
			}
		}
	}

	/**
	 * Number of TextViews found.
	 */
	public int size() {
		return mViews.size();
	}

	/**
	 * The index-th TextView in layout order, or null outside 0..size()-1.
	 */
	public TextView get(int index) {
		return index >= 0 && index < mViews.size() ? mViews.get(index) : null;
	}

	/**
	 * Writes a cell of a helper's grid: an enabled cell gets the listener, and only a cell with a
	 * listener is clickable.
	 */
	static void setCell(TextView cell, CharSequence text, boolean enabled, View.OnClickListener l) {
		cell.setText(text);
		cell.setEnabled(enabled);
		// setOnClickListener makes a view clickable, so clickable is set after it.
		cell.setOnClickListener(enabled ? l : null);
		cell.setClickable(enabled && l != null);
	}
}
