/*
 * Keeps only a page number and a page size; the slot in a cell is always the slot at page *
 * pageSize + cell index. Callers move with nextPage or prevPage and then call fillTime to redraw;
 * getOrario maps a clicked cell's text back to its slot.
 */
package it.rvs.sixti.calendar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import it.rvs.sixti.json.IOra;
import it.rvs.sixti.json.Orario;

/**
 * Fills a grid of time cells from an IOra, one page at a time. A page holds as many slots as the
 * grid has cells (all the TextViews of GroupViews, in layout order); until the first fillTime the
 * page size is DEFAULT_PAGE_SIZE, the 7 x 5 cells of the time layout. Each slot's cell shows its
 * time in the colour IOra.getColor gives; spare cells are blank, disabled and not clickable.
 */
public class TimeFillingHelper {
	public static final int DEFAULT_PAGE_SIZE = 35;

	private final IOra mData;
	private final View.OnClickListener mListener;
	private final boolean mClickable;
	private int mPageSize = DEFAULT_PAGE_SIZE;
	private int mPage = 0;

	/**
	 * @param data the slots
	 * @param l the listener of the slot cells
	 * @param clickable true sets l on the slot cells and makes them clickable; false leaves them
	 *        enabled but without listener and not clickable
	 */
	public TimeFillingHelper(IOra data, View.OnClickListener l, boolean clickable) {
		mData = data;
		mListener = l;
		mClickable = clickable;
	}

	private int count() {
		return mData == null ? 0 : mData.count();
	}

	/**
	 * True when slots follow the current page.
	 */
	public boolean hasNext() {
		// With 35 cells and 40 slots, page 0 has a next (35 < 40) and page 1 does not (70 < 40
		// fails).
		return (mPage + 1) * mPageSize < count();
	}

	/**
	 * True when the current page is not the first.
	 */
	public boolean hasPrev() {
		return mPage > 0;
	}

	/**
	 * Moves to the next page; does nothing on the last one.
	 */
	public void nextPage() {
		if (hasNext()) {
			mPage++;
		}
	}

	/**
	 * Moves to the previous page; does nothing on the first one.
	 */
	public void prevPage() {
		if (hasPrev()) {
			mPage--;
		}
	}

	/**
	 * Writes the current page into the grid. The grid's size becomes the page size; the page is
	 * moved back if it no longer holds any slot.
	 */
	public void fillTime(Context context, GroupViews views) {
		if (views.size() > 0 && views.size() != mPageSize) {
			mPageSize = views.size();
			// Keeps the page within the slots after a size change; with 50 slots and a page of 20,
			// page 3 would start at 60, so it steps back to page 2, which starts at 40.
			while (mPage > 0 && mPage * mPageSize >= count()) {
				mPage--;
			}
		}
		for (int i = 0; i < views.size(); i++) {
			TextView cell = views.get(i);
			Orario o = mData == null ? null : mData.get(mPage * mPageSize + i);
			if (o != null) {
				// The colour is set only for a slot; a blank cell keeps its earlier colour but has
				// no text to show it.
				cell.setTextColor(mData.getColor(o));
			}
			GroupViews.setCell(cell, o == null ? "" : o.getOrario(), o != null, mClickable ? mListener : null);
		}
	}

	/**
	 * The first slot, on any page, whose time equals the text (both trimmed); null if none.
	 */
	public Orario getOrario(String text) {
		if (text == null || mData == null) {
			return null;
		}
		String t = text.trim();
		// Searches every slot, not only the current page, so a time found on two pages resolves to
		// the earlier one.
		for (int i = 0; i < mData.count(); i++) {
			Orario o = mData.get(i);
			if (o != null && o.getOrario() != null && o.getOrario().trim().equals(t)) {
				return o;
			}
		}
		return null;
	}
}
