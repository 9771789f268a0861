/*
 * Feeds a wheel picker from two parallel string arrays. Values are displayed, and keys are the
 * matching codes at the same index; the one-array constructor uses the same array for both.
 */
package it.rvs.sixti.adapter;

import android.content.Context;

import it.rvs.sixti.R;
import it.rvs.sixti.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter.
 */
public class WheelAdapter extends AbstractWheelTextAdapter {
	private String values[];
	private String keys[];

	public WheelAdapter(Context context, String[] items) {
		this(context, items, items);
	}

	public WheelAdapter(Context context, String[] values, String[] keys) {
		super(context, R.layout.wheel_item, 0);
		setItemTextResource(R.id.tvItem);
		// Null arrays or arrays of different lengths fail at once, since every index lookup
		// assumes both arrays line up.
		if (values != null && keys != null && keys.length == values.length) {
			this.keys = keys;
			this.values = values;
		} else {
			throw new RuntimeException("Keys and Values MUST have the same length");
		}
	}
	
	private CharSequence getValue(String array[], int index) {
		// Out-of-range indexes, including negative ones, return an empty string instead of
		// throwing.
		return index >= 0 && index < array.length ? array[index] : "";
	}
	
	private int find(String array[], String key, boolean ignoreCase) {
		for (int index = 0; index < array.length; index++) {
			// Stored entries are trimmed and null entries become "", but the search key is used as
			// given. A stored " ab " matches the key "ab" but not " ab". The first match wins, and
			// no match returns -1.
			if ((ignoreCase && trim(array[index]).equalsIgnoreCase(key))||
				(!ignoreCase && trim(array[index]).equals(key))) {
				return index;
			}
		}
		return -1;
	}
	
	private String trim(String s) {
		if (s == null) {
			return "";
		} else {
			return s.trim();
		}
	}

	@Override
	public int getItemsCount() {
		return values.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return getValue(values, index);
	}
	
	public CharSequence getItemKey(int index) {
		return getValue(keys, index);
	}
	
	public String[] getValues() {
		return values;
	}
	
	public String[] getKeys() {
		return keys;
	}
	
	public int findInValue(String value, boolean ignoreCase) {
		return find(values, value, ignoreCase);
	}
	
	public int findInKeys(String key, boolean ignoreCase) {
		return find(keys, key, ignoreCase);
	}
}
