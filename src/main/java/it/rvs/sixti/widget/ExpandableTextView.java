/*
 * Keeps the full text in mFullText and hands TextView only the part the current state allows, via
 * shownText. setText takes new full text from callers. toggle flips mExpanded after asking the
 * listener, then pushes the new shown text straight to the superclass. The expanded state survives
 * setText, so new text set while expanded is shown whole.
 */
package it.rvs.sixti.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView with two states. Collapsed (the initial state) it shows the text cut to
 * {@link #COLLAPSED_LENGTH} characters followed by an ellipsis; expanded it shows the whole text.
 * A click on the handle view toggles the state, and the listener may refuse each change.
 */
public class ExpandableTextView extends TextView {

	/**
	 * Callbacks around a state change. The onBefore methods run first, and returning false leaves
	 * the state unchanged; onExpand and onCollapse run after the change.
	 */
	public interface ExpandableTextViewListener {
		void onExpand();

		void onCollapse();

		boolean onBeforeExpand();

		boolean onBeforeCollapse();
	}

	/** Characters shown while collapsed, ellipsis excluded. */
	public static final int COLLAPSED_LENGTH = 200;

	private static final String ELLIPSIS = "\u2026";

	// No initializers: TextView's constructor already calls setText, before field initializers run.
	private CharSequence mFullText;
	private CharSequence mShownText;
	private boolean mExpanded;
	private ExpandableTextViewListener mListener;

	private View.OnClickListener mHandleClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toggle();
		}
	};

	public ExpandableTextView(Context context) {
		super(context);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(ExpandableTextViewListener listener) {
		mListener = listener;
	}

	/**
	 * A click on handle toggles the text. A null handle is ignored.
	 */
	public void setHandle(View handle) {
		if (handle != null) {
			handle.setOnClickListener(mHandleClick);
		}
	}

	/**
	 * Keeps text as the full text and shows the part the current state allows. TextView itself may
	 * pass back the text shown (for instance when it rebuilds its buffer): that does not replace
	 * the full text.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// The match compares plain string content, so spans are ignored. When the text passed in
		// equals the text now shown, mFullText is kept and only the shown text is passed on.
		boolean internal = mShownText != null && text != null
				&& TextUtils.equals(text.toString(), mShownText.toString());
		if (!internal) {
			mFullText = text;
			mShownText = shownText();
		}
		// A null mShownText happens only when the text is null, and then the text goes through
		// unchanged.
		super.setText(mShownText == null ? text : mShownText, type);
	}

	private CharSequence shownText() {
		// A 150-character text is shown whole in either state. A 250-character text collapses to
		// its first 200 characters plus the ellipsis, 201 characters in all.
		if (mFullText == null || mExpanded || mFullText.length() <= COLLAPSED_LENGTH) {
			return mFullText;
		}
		return TextUtils.concat(mFullText.subSequence(0, COLLAPSED_LENGTH), ELLIPSIS);
	}

	private void toggle() {
		boolean expand = !mExpanded;
		if (mListener != null
				&& !(expand ? mListener.onBeforeExpand() : mListener.onBeforeCollapse())) {
			return;
		}
		mExpanded = expand;
		mShownText = shownText();
		// This calls the superclass directly, which skips the override's check of the incoming
		// text and leaves mFullText alone.
		super.setText(mShownText, BufferType.NORMAL);
		if (mListener != null) {
			if (expand) {
				mListener.onExpand();
			} else {
				mListener.onCollapse();
			}
		}
	}
}
