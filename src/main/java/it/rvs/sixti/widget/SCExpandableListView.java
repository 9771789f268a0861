/*
 * Keeps a map of registered scrolling views. onInterceptTouchEvent decides on each ACTION_DOWN,
 * through startsInScrollingView, whether the gesture belongs to one of them. That choice holds
 * until ACTION_UP or ACTION_CANCEL, and while it holds the list never takes the events over. Other
 * gestures go to the normal ExpandableListView handling.
 */
package it.rvs.sixti.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.Map;

/**
 * ExpandableListView whose children may hold their own scrolling view (a service description).
 * The adapter registers those views with {@link #addScrollingView(String, View)}; a gesture that
 * starts inside one of them that can scroll is left to that view, so dragging on a description
 * scrolls the description and not the list.
 */
public class SCExpandableListView extends ExpandableListView {

	/**
	 * A map keyed by string lets an adapter register a view again under the same key when it
	 * rebinds, replacing the old one.
	 */
	private final Map<String, View> mScrollingViews = new HashMap<String, View>();
	private final Rect mTmpRect = new Rect();
	/**
	 * This is set on ACTION_DOWN and holds for the rest of the gesture, so a drag that starts in a
	 * description stays there even once it leaves its bounds.
	 */
	private boolean mChildGesture;

	public SCExpandableListView(Context context) {
		super(context);
	}

	public SCExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SCExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Registers v under key, replacing the view registered before under the same key. A null view
	 * is ignored.
	 */
	public void addScrollingView(String key, View v) {
		if (v != null) {
			mScrollingViews.put(key, v);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mChildGesture = startsInScrollingView(ev);
		}
		if (mChildGesture) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mChildGesture = false;
			}
			// Returning false here lets the child keep receiving the events. The flag is cleared
			// on UP or CANCEL so the next gesture is judged afresh.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startsInScrollingView(MotionEvent ev) {
		for (View v : mScrollingViews.values()) {
			// Registered views outlive their rows, so only those still shown in this list count.
			if (v.isShown() && isInThisList(v)
					&& (v.canScrollVertically(1) || v.canScrollVertically(-1))) {
				v.getDrawingRect(mTmpRect);
				// The drawing rect is in the view's own coordinates, while the event is in this
				// list's. The conversion needs v to be a descendant, which is why isInThisList is
				// checked first.
				offsetDescendantRectToMyCoords(v, mTmpRect);
				if (mTmpRect.contains((int) ev.getX(), (int) ev.getY())) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isInThisList(View v) {
		// This walks up the parent chain to this list. A view detached from its row has a null
		// parent, so it fails at once.
		ViewParent p = v.getParent();
		while (p != null) {
			if (p == this) {
				return true;
			}
			p = p.getParent();
		}
		return false;
	}
}
