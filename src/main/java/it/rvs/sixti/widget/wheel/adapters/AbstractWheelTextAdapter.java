/*
 * Subclasses supply the count and each item's text. getItem builds or reuses a view from the item
 * layout and puts the text into the TextView chosen by getTextView. WheelView calls getItem for
 * every index, with a null convertView.
 */
package it.rvs.sixti.widget.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView as text. Each item view is inflated from the item layout, and the item's
 * text goes into the TextView with the item text resource id inside it, or into the item view
 * itself when that id is 0 and the view is a TextView.
 */
public abstract class AbstractWheelTextAdapter {
	private final LayoutInflater mInflater;
	private final int mItemResourceId;
	/**
	 * This is not final because setItemTextResource can change it. The change affects only views
	 * made afterwards.
	 */
	private int mItemTextResourceId;

	/**
	 * @param context the context used to inflate the items
	 * @param itemLayout the layout of one item
	 * @param itemTextId the id of the item's TextView, 0 when the item layout's root is the TextView
	 */
	protected AbstractWheelTextAdapter(Context context, int itemLayout, int itemTextId) {
		mInflater = LayoutInflater.from(context);
		mItemResourceId = itemLayout;
		mItemTextResourceId = itemTextId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	/**
	 * The view of the index-th item, made from convertView when it is given, else inflated into
	 * parent's layout params (not attached). Null outside 0..getItemsCount()-1.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Inflating with the parent but without attaching gives the view the parent's layout
		// params; WheelView adds it itself.
		View view = convertView != null ? convertView : mInflater.inflate(mItemResourceId, parent, false);
		TextView text = getTextView(view);
		if (text != null) {
			text.setText(getItemText(index));
		}
		return view;
	}

	private TextView getTextView(View view) {
		// The id is tried first. If it is 0, missing, or not a TextView, the root view is used
		// when it is a TextView.
		if (mItemTextResourceId != 0) {
			View v = view.findViewById(mItemTextResourceId);
			if (v instanceof TextView) {
				return (TextView) v;
			}
		}
		// When no TextView is found, the view is returned without text.
		return view instanceof TextView ? (TextView) view : null;
	}
}
