/*
 * Wheel adapter over an inclusive integer range. Each position is an offset from minValue: find
 * turns a value into its position, and getItemValue and getItemText turn a position back into a
 * value.
 */
package it.rvs.sixti.adapter;

import android.content.Context;

import it.rvs.sixti.R;
import it.rvs.sixti.widget.wheel.adapters.AbstractWheelTextAdapter;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	// Values
	private int	minValue;
	private int	maxValue;

	public NumericWheelAdapter(Context context,  int minVal, int maxVal)
	{
		super(context, R.layout.wheel_item, 0);
		// The adapter writes each item's text into the tvItem view of the wheel_item layout.
		setItemTextResource(R.id.tvItem);
		setMinMax(minVal, maxVal);
	}

	/**
	 * For the range 2000 to 2010, find(2005) returns 5, while 1999 or 2011 return -1.
	 */
	public int find(int value) {
		return (value >= minValue && value <= maxValue) ? value - minValue : -1;
	}
	/**
	 * Text that Integer.valueOf cannot parse, or null, gives -1.
	 */
	public int find(String value) {
		try {
			int ii =  Integer.valueOf(value);
			return find(ii);
		} catch (Exception e) {
			return -1;
		}
		
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive at both ends, so 0 to 11 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return (index >= 0 && index < getItemsCount()) ? String.valueOf(minValue + index) : "";
	}

	public int getItemValue(int index) {
		// An out-of-range index falls back to minValue rather than failing.
		return (index >= 0 && index < getItemsCount()) ? minValue + index : minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * Reversed bounds are swapped. Equal bounds give a single-item wheel.
	 */
	public void setMinMax(int minVal, int maxVal) {
		if (minVal < maxVal) {
			minValue = minVal;
			maxValue = maxVal;
		} else {
			minValue = maxVal;
			maxValue = minVal;
		}
	}

	public int getMinValue() {
		return minValue;
	}
}
