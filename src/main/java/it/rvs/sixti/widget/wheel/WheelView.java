/*
 * A ScrollView whose only child, mItems, holds one row per adapter item in adapter order, so a
 * row's position is its item index. setViewAdapter and setCurrentItem update the highlight through
 * updateItems and then ask scrollToCurrent to center the current row. That scroll runs at once
 * when the view is laid out, and otherwise from onLayout through mScrollPending. onMeasure sizes
 * the view from the first row's height when the parent does not fix it.
 */
package it.rvs.sixti.widget.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import it.rvs.sixti.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * A vertical, scrollable list of an adapter's items with one current item, which is highlighted
 * and scrolled to the middle. A tap on an item, or setCurrentItem, makes it current; when the
 * index changes the changing listeners are told (wheel, old index, new index). Without an exact
 * height the view is as tall as visibleItems rows.
 */
public class WheelView extends ScrollView {
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int CURRENT_ITEM_COLOR = 0x330057A8;

	/**
	 * The listeners run in the order they were added; the same listener added twice is told twice.
	 */
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private LinearLayout mItems;
	private AbstractWheelTextAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * These two fields carry a requested scroll and its style until doScroll runs, possibly on a
	 * later layout pass.
	 */
	private boolean mScrollPending = false;
	private boolean mScrollAnimated = false;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row's position in mItems is the adapter index because setViewAdapter adds the
			// rows in order.
			setCurrentItem(mItems.indexOfChild(v), true);
		}
	};

	/**
	 * The number of rows the view is tall when its height is not exact; at least 1.
	 */
	public void setVisibleItems(int count) {
		// A count of 0 or less becomes 1, so the measured height is never just the padding.
		mVisibleItems = Math.max(1, count);
		requestLayout();
	}

	/**
	 * Shows the adapter's items. The current index is kept, or moved to the last item when the
	 * new adapter has fewer; the listeners are not told of that.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		mItems.removeAllViews();
		// A null adapter counts as 0 items, so the loop is skipped and the rows stay empty.
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getItem(i, null, mItems);
			item.setOnClickListener(mItemClickListener);
			mItems.addView(item);
		}
		if (mCurrentItem >= count) {
			// If the current index is 7 and the new adapter has 5 items, it becomes 4; with 0
			// items it becomes 0.
			mCurrentItem = Math.max(0, count - 1);
		}
		updateItems();
		scrollToCurrent(false);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null) {
			mChangingListeners.add(listener);
		}
	}

	/**
	 * Removes every changing listener.
	 */
	public void clearChangingListener() {
		mChangingListeners.clear();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Makes the index-th item current and scrolls it to the middle, smoothly when animated. An
	 * index outside the adapter's items is ignored. The listeners are told only when the index
	 * changes.
	 */
	public void setCurrentItem(int index, boolean animated) {
		// With no adapter, every index is out of range and is ignored.
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		// Choosing the current item again tells no listener, but it still scrolls the item back to
		// the middle.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			updateItems();
			// The loop runs over a copy, so a listener may add or clear listeners during the
			// callback without breaking the loop.
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				l.onChanged(this, old, index);
			}
		}
		scrollToCurrent(animated);
	}

	private void updateItems() {
		for (int i = 0; i < mItems.getChildCount(); i++) {
			View item = mItems.getChildAt(i);
			item.setSelected(i == mCurrentItem);
			// The highlight replaces any background the row's own layout set, on every row, each
			// time.
			item.setBackgroundColor(i == mCurrentItem ? CURRENT_ITEM_COLOR : Color.TRANSPARENT);
		}
	}

	/**
	 * Scrolls now when the rows are laid out, else after the next layout.
	 */
	private void scrollToCurrent(boolean animated) {
		mScrollPending = true;
		mScrollAnimated = animated;
		// Offsets read before layout would be wrong, so when the view is hidden, not yet sized or
		// waiting for layout, only the pending flag is left for onLayout.
		if (getVisibility() == View.VISIBLE && getHeight() > 0 && !isLayoutRequested()) {
			doScroll();
		} else {
			requestLayout();
		}
	}

	private void doScroll() {
		// The flag is cleared first, so a later layout does not repeat the scroll, even when there
		// is no row to scroll to.
		mScrollPending = false;
		View item = mItems.getChildAt(mCurrentItem);
		if (item == null) {
			return;
		}
		// Here the row's center goes to the view's center. With mItems at 0, a row at 200 that is
		// 40 tall and a view 200 tall, y = 200 + 20 - 100 = 120. Rows near the top give a negative
		// y, which is clamped to 0.
		int y = mItems.getTop() + item.getTop() + item.getHeight() / 2 - getHeight() / 2;
		if (mScrollAnimated) {
			smoothScrollTo(0, Math.max(0, y));
		} else {
			scrollTo(0, Math.max(0, y));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A scroll asked for before layout runs here, once the rows have their positions.
		if (mScrollPending) {
			doScroll();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// Every row is taken to be as tall as the first. A 40-pixel row, 5 visible items and 10
		// pixels of padding top and bottom give 220; under AT_MOST 150 the height becomes 150.
		if (mode != MeasureSpec.EXACTLY && mItems.getChildCount() > 0) {
			int height = mItems.getChildAt(0).getMeasuredHeight() * mVisibleItems
					+ getPaddingTop() + getPaddingBottom();
			if (mode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}
}
