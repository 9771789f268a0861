/*
 * Gives layouts a concrete, non-generic class for the gallery, fixing the adapter type to
 * SpinnerAdapter.
 */
package it.rvs.sixti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

/**
 * Horizontal gallery of the tariffs screen (the month picker), used from layouts as
 * it.rvs.sixti.widget.Gallery.
 */
public class Gallery extends GalleryAdapterView<SpinnerAdapter> {

	public Gallery(Context context) {
		super(context);
	}

	public Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Gallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
