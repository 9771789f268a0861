/*
 * Holds a pair of integer bounds tagged with a caller-supplied key, plus a day-of-week enum
 * numbered from Sunday as 0 to Saturday as 6.
 */
package it.rvs.sixti.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MinMax implements Serializable, IJSON {

	public enum DAYS {
		SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3),
		THURSDAY(4), FRIDAY(5), SATURDAY(6);
		
		private int ord;

		private DAYS(int ord) {
			this.ord = ord;
		}

		/**
		 * @return the ord
		 */
		public int getOrd() {
			return ord;
		}
	}
	
	private static final long serialVersionUID = -2133819724531820606L;

	private int key;
	private int max;
	private int min;
	
	/**
	 * @return the key
	 */
	public int getKey() {
		return key;
	}

	/**
	 * @return the max
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @return the min
	 */
	public int getMin() {
		return min;
	}

	private MinMax(int _k) {
		key = _k;
		max = 0;
		min = 0;
	}
	
	public static MinMax factory(int key) {
		return new MinMax(key);
	}

	/**
	 * A null object yields min and max of 0. Otherwise each bound is read separately, so a missing
	 * or non-numeric "min" gives 0 while "max" is still read.
	 */
	public static MinMax factory(int key, JSONObject jso) throws JSONException {
		MinMax res = new MinMax(key);
		res.min = (jso == null) ? 0 : getInt(jso, "min"); 
		res.max = (jso != null) ? getInt(jso, "max") : 0;
		return res;
	}
	
	/**
	 * Swallows every lookup error and returns 0.
	 */
	private static int getInt(JSONObject jso, String name) {
		int res = 0;
		try {
			res = jso.getInt(name);
		} catch (Exception ex) {}
		
		return res;
	}

	@Override
	public boolean isValid() {
		return true;
	}


}
