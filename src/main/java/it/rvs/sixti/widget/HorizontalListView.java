/*
 * Keeps one adapter and a DataSetObserver registered on it. Both setAdapter and any data change go
 * through fillRows, which throws away every child and asks the adapter for each row again. Rows
 * are never reused.
 */
package it.rvs.sixti.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows all the rows of a {@link ListAdapter} side by side, left to right, in a horizontal
 * LinearLayout. The rows are rebuilt when the adapter is set and whenever its data changes; there
 * is no recycling or scrolling, so it suits the few rows of the price lists.
 */
public class HorizontalListView extends LinearLayout {

	private ListAdapter mAdapter;

	private DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Replaces the rows with those of adapter; a null adapter leaves the view empty.
	 */
	public void setAdapter(ListAdapter adapter) {
		// The observer leaves the old adapter first, so that adapter's later changes no longer
		// rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRows();
	}

	private void fillRows() {
		// All children go first, so rebuilding never doubles the rows.
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// convertView is always null, so the adapter builds every row anew on each rebuild.
			addView(mAdapter.getView(i, null, this));
		}
	}
}
