/*
 * Subclasses the framework gallery and adds an overload of setOnItemSelectedListener that takes
 * this class's listener type. The overload wraps that listener in a framework listener, which
 * forwards each call with the gallery as parent. Only one listener is active at a time: setting
 * another replaces the wrapper.
 */
package it.rvs.sixti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

/**
 * Base of the app's gallery: the framework's {@link android.widget.Gallery} does the scrolling and
 * the selection, and this class reports selection changes through its own listener type, with
 * the gallery itself as parent.
 *
 * @param <T> the adapter type the gallery is used with
 */
public abstract class GalleryAdapterView<T extends SpinnerAdapter> extends android.widget.Gallery {

	/**
	 * Selection callbacks of the gallery, as {@link AdapterView.OnItemSelectedListener} but with
	 * the gallery as parent.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(GalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(GalleryAdapterView<?> parent);
	}

	public GalleryAdapterView(Context context) {
		super(context);
	}

	public GalleryAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adapts listener to the framework's selection listener. A null listener removes it.
	 */
	public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
		if (listener == null) {
			// The cast picks the framework overload. With two setOnItemSelectedListener overloads,
			// a bare null would not compile as an ambiguous call.
			super.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) null);
			return;
		}
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This passes the outer instance instead of parent. The framework reports this
				// same gallery as parent, but typed as a plain AdapterView.
				listener.onItemSelected(GalleryAdapterView.this, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(GalleryAdapterView.this);
			}
		});
	}
}
