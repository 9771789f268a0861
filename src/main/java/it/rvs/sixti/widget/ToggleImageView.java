/*
 * Keeps an on/off flag, starting off, and two image resources. performClick flips the flag and
 * then calls updateImage before the normal click handling. setImageResource(int, int) stores both
 * images and shows the one for the current state.
 */
package it.rvs.sixti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with an on and an off image. It starts off, and every tap switches the state and the
 * image shown. Click listeners set by callers still run, after the switch.
 */
public class ToggleImageView extends ImageView {

	private boolean mOn;
	/**
	 * 0 means no image has been given for that state.
	 */
	private int mOnRes;
	private int mOffRes;

	public ToggleImageView(Context context) {
		super(context);
		// Being clickable lets taps reach performClick even when no click listener has been set.
		setClickable(true);
	}

	public ToggleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public ToggleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	/**
	 * Sets the image of each state and shows the one of the current state.
	 */
	public void setImageResource(int onRes, int offRes) {
		mOnRes = onRes;
		mOffRes = offRes;
		updateImage();
	}

	public boolean isOn() {
		return mOn;
	}

	@Override
	public boolean performClick() {
		// The flag flips before the superclass runs the click listeners, so a listener calling
		// isOn() sees the new state.
		mOn = !mOn;
		updateImage();
		return super.performClick();
	}

	private void updateImage() {
		int res = mOn ? mOnRes : mOffRes;
		// A resource of 0 is skipped, so until the images are given, the image from the layout
		// stays.
		if (res != 0) {
			setImageResource(res);
		}
	}
}
