/*
 * A month wheel: the parent supplies twelve positions, 0 to 11, and each one is displayed as the
 * matching name from Constants.MESI.
 */
package it.rvs.sixti.adapter;

import android.content.Context;

import it.rvs.sixti.Constants;

public class MothWheelAdapter extends NumericWheelAdapter {

	
	public MothWheelAdapter(Context context )
	{
		super(context, 0, 11);
	}

	@Override
	public CharSequence getItemText(int index) {
		return (index >= 0 && index < Constants.MESI.length) ? Constants.MESI[index] : "";

	}
	/**
	 * Converts a 1-based month number to a wheel position; for example "3" becomes 2. Non-numeric
	 * or out-of-range input gives -1.
	 */
	public int findByMonthNum(String value)
	{
		try {
			int i = Integer.valueOf(value) - 1;
			if(i >= 0 && i < Constants.MESI.length)
				return i;
		} catch (Exception e) {
		}
		return -1;
	}
	/**
	 * Matches the trimmed value exactly, including case, against the month names.
	 */
	public int find(String value) {

		if (value != null)
			for (int i = 0; i < Constants.MESI.length; i++) {
				if (Constants.MESI[i].equals(value.trim()))
					return i;
			}
		return -1;
	}

}
