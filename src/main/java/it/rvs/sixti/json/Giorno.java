/*
 * One day parsed from a date string. The raw text is kept alongside a calendar built from it with
 * the Italian locale, and the day, month and year accessors read that calendar. Both factories
 * read a string, from an object field or from an array slot, and share the constructor. The
 * constructor wraps any parse failure in a JSONException that includes the offending text.
 */
package it.rvs.sixti.json;

import it.rvs.sixti.Constants;
import it.rvs.sixti.utils.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Giorno implements Serializable, IJSON
{
	private static final long serialVersionUID = -3084958052840935399L;
	private String data;
	private Calendar _data;
	
	public String getData() { return this.data; }
	public Calendar get_data() { return this._data; }
	
	public int getDay() { return _data.get(Calendar.DAY_OF_MONTH); }
	/**
	 * Zero-based, like Calendar.MONTH: January is 0.
	 */
	public int getMonth() { return _data.get(Calendar.MONTH); }
	public int getYear() { return _data.get(Calendar.YEAR); }
		
	private Giorno(String _d) throws JSONException
	{
		this.data = _d;
		try
		{
			this._data = new GregorianCalendar(Locale.ITALY);
			this._data.setTime(DateUtils.parse(this.data));
		}
		catch(Exception e) { throw new JSONException(String.format(Locale.ITALIAN, "Invalid Date Format [%s] [%s]", _d, e.getMessage())); }
	}
	
	public static Giorno factory(JSONObject jso, String name) throws JSONException
	{
		return new Giorno(jso.getString(name));
	}
	
	public static Giorno factory(JSONArray jsa, int pos) throws JSONException
	{
		return new Giorno(jsa.getString(pos));
	}

	@Override public boolean isValid() { return data != null; }
	
	/**
	 * Uses the zero-based month as an index into Constants.MESI. If the month falls outside that
	 * array, the number itself is returned as text.
	 */
	public String getMonthName() { return getMonth() >= 0 && getMonth() < Constants.MESI.length ? Constants.MESI[getMonth()] : String.valueOf(getMonth()); }
	
}
