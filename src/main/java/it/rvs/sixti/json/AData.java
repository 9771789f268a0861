/*
 * Holds the list of selectable days carried by a date reply and answers lookups over it.
 * superFactory runs the shared header parsing before reading "giorni", so a reply missing action
 * fails before any day is parsed. Lookups by index, by Date and by year/month/day all walk the
 * same list. The min and max scans fall back to the current time when there are no days.
 */
package it.rvs.sixti.json;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AData extends AActionJSON implements IData
{
	private static final long serialVersionUID = -841171498597628565L;

	private List<Giorno> giorni;

	protected void superFactory(JSONObject jso) throws JSONException
	{
		super.baseFactory(jso);
		this.giorni = fillArray("giorni", jso);
	}
	
	/**
	 * Reads the field as an array of date strings. If that throws, the catch retries the field as
	 * a single date string, so a reply may send either form. An exception from the retry
	 * propagates to the caller.
	 */
	protected static List<Giorno> fillArray(String name, JSONObject jso) throws JSONException
	{
		JSONList<Giorno> lst = new JSONList<Giorno>();
		try
		{
			JSONArray jsa = jso.getJSONArray(name);
			for(int ii =0; ii < jsa.length(); ii++)
				lst.add(Giorno.factory(jsa, ii));
		}
		catch(Exception e) {lst.add(Giorno.factory(jso, name)); }
		return lst;
	}

	@Override public List<Giorno> getGiorni() { return this.giorni; }

	@Override public final boolean isDataValid() { return count() > 0; }
	@Override public int  count() { return giorni == null ? 0 : giorni.size(); }
	/**
	 * A position outside the list, or a missing list, gives null instead of throwing.
	 */
	@Override public Giorno getGiorno(int position) { return giorni == null || position < 0 || position >= giorni.size() ? null : giorni.get(position); }
	
	@Override 
	public Giorno getGiorno(Date dt)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		// Calendar.MONTH is zero-based and Giorno.getMonth reads the same field, so the two sides
		// compare consistently; for example, 15 March is matched with month 2.
		int i = containsDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return giorni == null || i < 0 || i >= giorni.size() ? null : giorni.get(i);
		
	}
	
	/**
	 * Linear search that returns the position of the first day with the same year, month and day,
	 * or -1. Time of day plays no part.
	 */
	@Override
	public int containsDate(int year, int month, int day)
	{
		if (giorni != null)
		{
			int ii = -1;
			for(Giorno gg: this.giorni)
			{
				++ii;
				if (gg.getYear() ==year && gg.getMonth() == month && gg.getDay() == day)
					return ii;
			}
		}
		return -1;
	}
	
	@Override
	public Date getMinDate()
	{
		Date ret = null;
		if (giorni != null)
		{
			// Keeps the earliest date seen. A later day is skipped, and an equal or earlier one
			// replaces it; for days 5, 3 and 7 the result goes 5, then 3, and stays 3.
			for(Giorno gg: this.giorni)
			{
				if (ret == null)
					ret = gg.get_data().getTime();
				else
					if (ret.before(gg.get_data().getTime()))
						continue;
					else
						ret = gg.get_data().getTime();
			}
		}
		// An empty or missing list yields the current time, so callers never get null.
		if (ret == null)
			ret = new Date();
		return ret;
	}
	
	@Override
	public Date getMaxDate()
	{
		Date ret = null;
		if (giorni != null)
		{
			// Mirror of getMinDate that keeps the latest date; for days 5, 3 and 7 the result goes
			// 5, stays 5, then becomes 7.
			for(Giorno gg: this.giorni)
			{
				if (ret == null)
					ret = gg.get_data().getTime();
				else
					if (ret.after(gg.get_data().getTime()))
						continue;
					else
						ret = gg.get_data().getTime();
			}
		}
		if (ret == null)
			ret = new Date();
		return ret;
	}

}
