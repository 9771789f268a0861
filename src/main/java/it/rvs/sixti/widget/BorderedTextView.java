/*
 * Keeps four side flags and one shared Paint; setBorders changes the flags and onDraw paints a
 * filled strip BORDER_WIDTH pixels wide inside the view's edge for each flag that is set. All
 * three constructors prepare the paint, so inflated views and views built in code look the same.
 */
package it.rvs.sixti.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws a line along each of the sides chosen with
 * {@link #setBorders(boolean, boolean, boolean, boolean)}, over its content. No side is drawn by
 * default.
 */
public class BorderedTextView extends TextView {

	private static final int BORDER_COLOR = 0xFFBBBBBB;
	private static final float BORDER_WIDTH = 2f;

	private final Paint mPaint = new Paint();
	private boolean mLeft, mTop, mRight, mBottom;

	public BorderedTextView(Context context) {
		super(context);
		initPaint();
	}

	public BorderedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public BorderedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		mPaint.setColor(BORDER_COLOR);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Chooses the sides to draw and redraws the view if the choice changed.
	 */
	public void setBorders(boolean left, boolean top, boolean right, boolean bottom) {
		// Returning early skips a redraw when the sides are unchanged.
		if (left == mLeft && top == mTop && right == mRight && bottom == mBottom) {
			return;
		}
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The strips are drawn after the text, so they sit on top of it.
		super.onDraw(canvas);
		// The canvas is translated by the scroll offset, so the lines are placed from it.
		float l = getScrollX();
		float t = getScrollY();
		float r = l + getWidth();
		float b = t + getHeight();
		if (mLeft) {
			canvas.drawRect(l, t, l + BORDER_WIDTH, b, mPaint);
		}
		if (mTop) {
			canvas.drawRect(l, t, r, t + BORDER_WIDTH, mPaint);
		}
		if (mRight) {
			// The strips lie inside the bounds: with width 100 and no scroll the right strip spans
			// x 98 to 100.
			canvas.drawRect(r - BORDER_WIDTH, t, r, b, mPaint);
		}
		if (mBottom) {
			canvas.drawRect(l, b - BORDER_WIDTH, r, b, mPaint);
		}
	}
}
